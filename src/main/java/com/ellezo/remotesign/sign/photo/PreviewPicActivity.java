/*
 * Shows a freshly captured photo and lets the user either retake it or confirm it for upload to
 * OSS. On confirm, an existing file is uploaded directly if access keys are already held in
 * SplashActivity's static fields. Otherwise the keys are first fetched from the server,
 * RSA-decrypted, stored in those fields, and then used for the upload. A progress dialog covers
 * the fetch-and-upload path, and the request and upload failure callbacks dismiss it and show an
 * error. The caller receives result 0 on retake, or -1 with the local path and the uploaded object
 * name on success.
 */
package com.ellezo.remotesign.sign.photo;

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

import com.alibaba.fastjson.JSONObject;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.SplashActivity;
import com.ellezo.remotesign.bean.result.ALiOssResult;
import com.ellezo.remotesign.common.view.BaseActivity;
import com.ellezo.remotesign.oss.OnOssUploadListener;
import com.ellezo.remotesign.oss.OssUploadHelper;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.ellezo.remotesign.utils.RSAUtils;
import com.netease.nim.avchatkit.common.util.ScreenUtil;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewPicActivity extends BaseActivity {

    private FrameLayout mBackFl;
    private ImageView mPicPreviewIv;
    private ImageView mReTakeIv;
    private ImageView mConfirmIv;

    private String picPath;
    private boolean isFront;
    /**
     * The decoded preview is kept in a field so onDestroy can recycle it.
     */
    private Bitmap bitmap;
    private Dialog mUploadDialog;//上传中提示
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mBackFl = findViewById(R.id.fl_preview_back);
        mPicPreviewIv = findViewById(R.id.iv_preview_picture);
        mReTakeIv = findViewById(R.id.iv_preview_retake);
        mConfirmIv = findViewById(R.id.iv_preview_confirm);
    }

    private void initData() {
        Intent intent = getIntent();
        picPath = intent.getStringExtra("photo_path");
        isFront = intent.getBooleanExtra("photo_direction", false);
        if (!TextUtils.isEmpty(picPath)) {
            bitmap = BitmapFactory.decodeFile(picPath);
            if (bitmap != null) {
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
                // Result code 0 equals Activity.RESULT_CANCELED, and no data intent is attached.
                setResult(0);
                finish();
            }
        });
        mConfirmIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(picPath);
                // If the file is missing, nothing happens: no dialog is shown and no result is
                // set.
                if (file.exists()) {
                    showUploadDialog();
                    // The keys live in static fields, so after one successful fetch, later
                    // confirms in the same process skip the network round trip.
                    if (TextUtils.isEmpty(SplashActivity.ALI_KEYID) || TextUtils.isEmpty(SplashActivity.ALI_KEYSECRET)) {
                        getALiKey(file.getAbsolutePath());
                    } else {
                        doOssUpload(file.getAbsolutePath());
                    }
                }
            }
        });
    }

    //获取OSSKey，上传身份证
    private void getALiKey(final String filePath) {
        // The request runs asynchronously through Retrofit, which on Android delivers callbacks on
        // the main thread, so they can touch the dialog directly.
        RetrofitHelper.getInstance().create(RequestService.class).getAliOss().enqueue(new Callback<ALiOssResult>() {
            @Override
            public void onResponse(Call<ALiOssResult> call, Response<ALiOssResult> response) {
                ALiOssResult resultBean = response.body();
                // Success requires an HTTP 2xx response, a parsed body and a business code of
                // exactly the string "0"; any other case takes the error branch.
                if (response.isSuccessful() && resultBean != null && "0".equals(resultBean.getCode())) {
                    if (resultBean.getData() != null) {
                        String data = resultBean.getData();
                        if (!TextUtils.isEmpty(data)) {
                            // The data field holds an RSA-encrypted JSON string, and its
                            // accessKeyID and accessKeySecret are stored before doOssUpload is
                            // called, so the upload can rely on them.
                            String decryptStr = RSAUtils.decryptWithRSA(data);
                            if (!TextUtils.isEmpty(decryptStr)) {
                                JSONObject jsonObject = JSONObject.parseObject(decryptStr);
                                if (jsonObject != null) {
                                    SplashActivity.ALI_KEYID = jsonObject.getString("accessKeyID");
                                    SplashActivity.ALI_KEYSECRET = jsonObject.getString("accessKeySecret");
                                    doOssUpload(filePath);
                                }
                            }
                        }
                    }
                } else {
                    dismissUploadDialog();
                    showErrorInfo("上传身份证失败，请重试！");
                }
            }

            @Override
            public void onFailure(Call<ALiOssResult> call, Throwable t) {
                dismissUploadDialog();
                showErrorInfo("上传身份证失败，请重试！");
            }
        });
    }


    /**
     * 上传图片
     */
    private void doOssUpload(final String path) {
        // An empty path returns immediately and triggers neither listener callback.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // OssUploadHelper reports through the listener: success delivers the name of the stored
        // object, and failure arrives through onDownloadFailed.
        new OssUploadHelper(this).OssUpload(path, new OnOssUploadListener() {
            @Override
            public void onUploadSuccess(String objectName) {
                dismissUploadDialog();
                Intent intent = new Intent();
                intent.putExtra("photo_path", path);
                intent.putExtra("photo_url", objectName);
                // -1 equals Activity.RESULT_OK, and the caller receives both the local path and
                // the remote object name.
                setResult(-1, intent);
                finish();
            }

            @Override
            public void onDownloadFailed() {
                dismissUploadDialog();
                showErrorInfo("上传身份证失败，请重试！");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory immediately, and clearing the field ensures nothing
        // touches the recycled bitmap afterwards.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // Dismissing a dialog that is still showing before the activity is destroyed avoids
        // leaking its window.
        dismissUploadDialog();
        mUploadDialog = null;
    }

    private void showUploadDialog(){
        // The dialog is built lazily on first use and then reused across later confirms.
        if (mUploadDialog == null) {
            initUploadDialog();
        }
        mUploadDialog.show();
        // The size is set after show(), which resizes the displayed window to 300 by 100 dp
        // converted to pixels.
        WindowManager.LayoutParams params = mUploadDialog.getWindow().getAttributes();
        params.height = ScreenUtil.dip2px(100);
        params.width = ScreenUtil.dip2px(300);
        mUploadDialog.getWindow().setAttributes(params);
    }

    private void initUploadDialog() {
        mUploadDialog = new Dialog(PreviewPicActivity.this);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mUploadDialog.getWindow() != null) {
            mUploadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = View.inflate(PreviewPicActivity.this, R.layout.dialog_upload, null);
        // Tapping this text only hides the dialog; the upload keeps running, and its callbacks
        // later call dismissUploadDialog, which tolerates a dialog that is already hidden.
        view.findViewById(R.id.tv_upload_idcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUploadDialog.dismiss();
            }
        });
        mUploadDialog.setContentView(view);
    }

    private void dismissUploadDialog(){
        // The isShowing check makes repeated calls harmless, for example when the user has already
        // closed the dialog or a callback runs twice.
        if (mUploadDialog != null && mUploadDialog.isShowing()) mUploadDialog.dismiss();
    }

}
