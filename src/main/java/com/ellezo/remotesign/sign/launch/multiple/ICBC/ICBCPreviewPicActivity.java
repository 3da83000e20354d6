/*
 * Previews a photo taken elsewhere and, on confirm, uploads it as a multipart request, then hands
 * the local path and the server's image URL back to the caller. The path arrives in the
 * "photo_path" extra. Retake returns result code 0, while a successful upload returns RESULT_OK
 * with "photo_path" and "photo_url". A progress dialog that ignores outside touches is shown for
 * the length of the request and dismissed from both callbacks and from onDestroy. The decoded
 * preview bitmap is kept in a field so onDestroy can recycle it.
 */
package com.ellezo.remotesign.sign.launch.multiple.ICBC;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.UploadOtherResult;
import com.ellezo.remotesign.common.view.BaseActivity;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.netease.nim.avchatkit.common.util.ScreenUtil;

import java.io.File;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 照片预览以及上传
 */
public class ICBCPreviewPicActivity extends BaseActivity {

    private FrameLayout mBackFl;
    private ImageView mPicPreviewIv;
    private ImageView mConfirmIv;
    private ImageView mReTakeIv;

    /**
     * Null when no path was passed or decoding failed; otherwise owned by this activity until
     * onDestroy recycles it.
     */
    private Bitmap bitmap;
    private String picPath;
    private Dialog mUploadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture_icbc);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mBackFl = (FrameLayout) findViewById(R.id.fl_preview_back);
        mPicPreviewIv = (ImageView) findViewById(R.id.iv_preview_picture);
        mReTakeIv = (ImageView) findViewById(R.id.iv_preview_retake);
        mConfirmIv = (ImageView) findViewById(R.id.iv_preview_confirm);
    }

    private void initData() {
        picPath = getIntent().getStringExtra("photo_path");
        if(!TextUtils.isEmpty(picPath)){
            bitmap = BitmapFactory.decodeFile(picPath);
            if(bitmap != null){
                mPicPreviewIv.setImageBitmap(bitmap);
            }
        }
    }

    private void initEvent() {
        mBackFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mReTakeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 0 equals RESULT_CANCELED, the same result the back button gives;
                // ICBCTakePicAvtivity deletes the file for any non-OK result.
                setResult(0);
                finish();
            }
        });
        mConfirmIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(picPath);
                // If the file no longer exists, tapping confirm does nothing: no dialog and no
                // message.
                if(file.exists()){
                    showUploadDialog();
                    RequestBody icbcBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    // The file is sent as the form field "img", under its own file name.
                    MultipartBody.Part icbcPart = MultipartBody.Part.createFormData("img", file.getName(), icbcBody);
                    RetrofitHelper.getInstance().create(RequestService.class)
                            .updateOtherImg(icbcPart)
                            .enqueue(new Callback<UploadOtherResult>() {
                                @Override
                                public void onResponse(Call<UploadOtherResult> call, Response<UploadOtherResult> response) {
                                    dismissUploadDialog();
                                    UploadOtherResult baseResult = response.body();
                                    // Success needs all three: an HTTP 2xx status, a parsed body
                                    // and code "0". For example, HTTP 200 with code "1" goes to
                                    // the else branch and shows the server's msg.
                                    if (response.isSuccessful() && null != baseResult && "0".equals(baseResult.getCode())) {
                                        Intent intent = new Intent();
                                        intent.putExtra("photo_path", picPath);
                                        intent.putExtra("photo_url", baseResult.getData().getImgUrl());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        // Retrofit leaves body() null for non-2xx responses, so
                                        // those show this fixed message instead of a server
                                        // message.
                                        String msg = baseResult != null ? baseResult.getMsg() : "材料上传失败，请稍后重试";
                                        showErrorInfo(msg);
                                    }
                                }

                                @Override
                                public void onFailure(Call<UploadOtherResult> call, Throwable t) {
                                    dismissUploadDialog();
                                    // Only timeouts get their own message; any other failure, such
                                    // as no connection or an unparsable body, gets the generic
                                    // one.
                                    if(t instanceof SocketTimeoutException){
                                        showErrorInfo("材料上传超时，请检查网络后重试");
                                    } else{
                                        showErrorInfo("材料上传失败，请稍后重试");
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling releases the preview's pixel memory; clearing the field keeps it from being
        // reused.
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        dismissUploadDialog();
        // After this, a callback that arrives late finds mUploadDialog null, and
        // dismissUploadDialog does nothing.
        mUploadDialog = null;
    }

    /**
     * 显示上传照片的dialog
     */
    private void showUploadDialog() {
        if (mUploadDialog == null) {
            initUploadDialog();
        }
        mUploadDialog.show();

        // The size is applied after show() on every call: 300dp wide by 100dp tall, converted to
        // pixels by ScreenUtil.dip2px.
        if (mUploadDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = mUploadDialog.getWindow().getAttributes();
            layoutParams.height = ScreenUtil.dip2px(100f);
            layoutParams.width = ScreenUtil.dip2px(300f);
            mUploadDialog.getWindow().setAttributes(layoutParams);
        }
    }

    private void initUploadDialog() {
        mUploadDialog = new Dialog(this);
        mUploadDialog.setCanceledOnTouchOutside(false);
        // requestWindowFeature has to run before setContentView, which is why setContentView comes
        // last in this method.
        mUploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mUploadDialog.getWindow() != null) {
            // A transparent window background leaves the inflated layout to define the dialog's
            // visible shape.
            mUploadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View dialogView = View.inflate(this, R.layout.dialog_upload, null);
        dialogView.findViewById(R.id.tv_upload_idcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only hides the dialog; the upload keeps running and its callbacks
                // still run.
                ICBCPreviewPicActivity.this.mUploadDialog.dismiss();
            }
        });
        mUploadDialog.setContentView(dialogView);
    }

    /**
     * 关闭dialog
     */
    private void dismissUploadDialog() {
        // Guards both states where there is nothing to dismiss: before the first upload or after
        // onDestroy, and when the dialog is already hidden.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }
}
