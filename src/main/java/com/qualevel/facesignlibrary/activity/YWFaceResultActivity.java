/*
 * Shows the outcome of a liveness check passed in as JSON plus image bytes, and hands the uploaded
 * best image back to the caller. initData decodes the best image and calls parseResult. On success
 * parseResult saves the image to a file, uploads it and bills status 1. On failure it plays a
 * sound, animates the failure state, shows the returned text and bills status 0. When the upload
 * succeeds the URL and local path are kept, and the button labelled done returns them with
 * RESULT_OK. One MediaPlayer is reused for every sound and released on destroy.
 */
package com.qualevel.facesignlibrary.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.BitmapUtils;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.T;
import com.qualevel.facesignlibrary.widget.view.RotaterView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class YWFaceResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView resultText;
    private ImageView statusImage;
    private Button nextButton;
    private RotaterView rotater;

    /**
     * Holds an integer resultcode and a text result, both read in parseResult.
     */
    private String resultJson;
    /**
     * Decoded from the image_best entry. Stays null when the images map is missing or the entry is
     * absent or empty.
     */
    private Bitmap bestImage;
    private String orderNumber;
    /**
     * URL from the upload response, returned as photoPath together with localPhotoPath.
     */
    private String photoUrl;
    private String localPhotoPath;

    /**
     * Created on the first sound, reused after that, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * A resultcode equal to R.string.verify_success starts the upload and bills status 1 at once,
     * before the upload finishes. Any other code takes the failure path. Malformed JSON only
     * prints the stack trace and leaves the screen unchanged.
     */
    private void parseResult() {
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            int resultcode = jsonObject.getInt("resultcode");
            String result = jsonObject.getString("result");
            if(resultcode == R.string.verify_success){
                uploadImage();
                postBilling("1");
            } else {
                if (resultcode == R.string.liveness_detection_failed_not_video) {
                    playRawSound(R.raw.meglive_failed);
                } else if (resultcode == R.string.liveness_detection_failed_timeout) {
                    playRawSound(R.raw.meglive_failed);
                } else if (resultcode == R.string.liveness_detection_failed) {
                    playRawSound(R.raw.meglive_failed);
                } else {
                    playRawSound(R.raw.meglive_failed);
                }
                statusImage.setImageResource(R.drawable.liveness_result_fail);
                showResultAnimation(false);
                resultText.setText(result);
                postBilling("0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadImage(){
        onLoadingChanged(false);
        // The local path is recorded before the request, so it is already set when the success
        // callback enables returning it.
        File photoFile = saveBestImageToFile();
        localPhotoPath = photoFile.getPath();
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), photoFile);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file",photoFile.getName(),requestBody);
        HttpService.create().upload("upload/file",part)
                .subscribe(new BaseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        hideLoading();
                        L.d(jsonObject.toString());
                        // The response must contain a url string. It becomes photoPath in the
                        // result intent.
                        photoUrl = jsonObject.get("url").getAsString();
                        playRawSound(R.raw.meglive_success);
                        statusImage.setImageResource(R.drawable.liveness_result_success);
                        showResultAnimation(true);
                        // Only this callback sets the done label, and onClick relies on it to
                        // return the result. On error the label stays unchanged.
                        resultText.setText("验证成功");
                        nextButton.setText("完成");
                    }

                    @Override
                    public void onError(ApiException e) {
                        hideLoading();
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                        playRawSound(R.raw.meglive_failed);
                        statusImage.setImageResource(R.drawable.liveness_result_fail);
                        showResultAnimation(false);
                        resultText.setText("验证失败");
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_liveness_result_layout;
    }

    public void initViews() {
        resultText = findViewById(R.id.sdk_tv_result);
        statusImage = findViewById(R.id.sdk_result_status);
        nextButton = findViewById(R.id.sdk_result_next);
        rotater = findViewById(R.id.sdk_result_rotater);
        nextButton.setOnClickListener(this);
    }

    /**
     * 保存最佳图片
     */
    public File saveBestImageToFile() {
        // The file is named by the current time in milliseconds inside the app's external files
        // directory, so each run gets a new file name.
        File path = new File(getExternalFilesDir(null),
                new Date().getTime() + ".jpg");
        BitmapUtils.saveBitmap2file(this,bestImage, path, Bitmap.CompressFormat.PNG, 100);
        return path;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The action depends on the button text. The done label returns the URL and local path
        // with RESULT_OK, the retry label just closes, and any other text does nothing.
        if (v.getId() == R.id.sdk_result_next) {
            if(nextButton.getText().equals("完成")){
                Intent data = new Intent();
                data.putExtra("photoPath",photoUrl);
                data.putExtra("localPhotoPath",localPhotoPath);
                setResult(Activity.RESULT_OK,data);
                finish();
            } else if(nextButton.getText().equals("重新验证")){
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is null if no sound was ever played. Reset stops any playback before the
        // native resources are released.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    /**
     * Sweeps the ring's progress from 0 to 100 over 600 ms in the success or failure color, then
     * reveals the status icon with a scale animation. The icon is hidden first so it appears only
     * when the ring completes.
     */
    private void showResultAnimation(boolean success) {
        rotater.setColor(success ? 0xff4ae8ab : 0xfffe8c92);
        statusImage.setVisibility(View.INVISIBLE);
        statusImage.setImageResource(success ? R.drawable.liveness_result_success : R.drawable.liveness_result_fail);
        // ObjectAnimator drives the progress property by name, so RotaterView must have a
        // setProgress(int) setter for the sweep to show.
        ObjectAnimator animator = ObjectAnimator.ofInt(rotater, "progress", 0, 100);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(600);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Animation outinAnimation = AnimationUtils.loadAnimation(YWFaceResultActivity.this, R.anim.scale_outin);
                statusImage.startAnimation(outinAnimation);
                statusImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        orderNumber = getIntent().getStringExtra("orderNumber");
        resultJson = getIntent().getStringExtra("result");
        // Unchecked cast of the serializable extra. A missing map leaves bestData null.
        Map<String, byte[]> arrImages = (Map<String, byte[]>) getIntent().getSerializableExtra("images");
        byte[] bestData = null;
        if (arrImages != null)
            bestData = arrImages.get("image_best");
        if (bestData != null && bestData.length != 0)
            bestImage = BitmapFactory.decodeByteArray(bestData, 0, bestData.length);
        // Views must exist before parseResult, since both outcomes write into them.
        initViews();
        parseResult();
    }

    /**
     * Records the outcome for this order with type 7. Failures are logged and toasted but not
     * retried.
     */
    private void postBilling(String status){
        Map<String,String> params = new HashMap<>();
        params.put("orderNumber",orderNumber);
        params.put("status",status);
        params.put("type","7");
        HttpService.create()
                .post("call/record/save/billing",params)
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(String msg) {
                        L.d(msg);
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                    }
                });
    }

    /**
     * Resetting before each new source lets the same player be reused. The descriptor is closed in
     * finally once setDataSource has used it, and prepare runs synchronously before start. Any
     * failure is printed and the sound is skipped.
     */
    private void playRawSound(int resId) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer(); //创建多媒体播放的类
        }
        mediaPlayer.reset();
        try {
            AssetFileDescriptor fd = getResources().openRawResourceFd(resId);
            try {
                mediaPlayer.setDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength());//指定播放文件
            } finally {
                fd.close();
            }
            mediaPlayer.prepare(); //准备播放
            mediaPlayer.start(); //开始播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
