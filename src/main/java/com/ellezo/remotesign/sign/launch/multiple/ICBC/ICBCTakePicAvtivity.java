/*
 * Shows a camera preview on a SurfaceView, captures a JPEG, crops it to its central 80% and saves
 * it to a file. It then opens ICBCPreviewPicActivity so the user can confirm and upload the photo.
 * The camera is opened when the surface is created and released when the surface or the activity
 * is destroyed. An orientation listener, enabled between onStart and onStop, keeps the camera's
 * JPEG rotation in step with how the device is held. When the preview returns RESULT_OK, the path,
 * URL, index and tag are posted as a TakePhotoMessage and also returned as this activity's result;
 * any other result deletes the saved file.
 */
package com.ellezo.remotesign.sign.launch.multiple.ICBC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.TTSCombine.FileUtil;
import com.ellezo.remotesign.common.callback.NoDoubleClickListener;
import com.ellezo.remotesign.message.TakePhotoMessage;
import com.ellezo.remotesign.utils.CameraSizeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * 照片拍摄页
 */
public class ICBCTakePicAvtivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = ICBCTakePicAvtivity.class.getSimpleName();
    /**
     * Used to start the preview screen for a result.
     */
    private final int REQUEST_CODE = 101;

    private SurfaceView mCameraSv;

    private FrameLayout mBackFl;
    private TextView mTitleTv;

    private ImageView mTakePhotoIv;

    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;

    private int index;
    private String tag;
    /**
     * Holds the last saved photo until the preview screen accepts it or it is deleted in
     * onActivityResult.
     */
    private String mPicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takephoto_icbc);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mCameraSv = (SurfaceView) findViewById(R.id.sv_takephoto_preview);
        mBackFl = (FrameLayout) findViewById(R.id.fl_takephoto_back);
        mTitleTv = (TextView) findViewById(R.id.tv_takephoto_title);
        mTakePhotoIv = (ImageView) findViewById(R.id.iv_takephoto_start);

        initSurfaceView();
    }

    private void initSurfaceView() {
        mSurfaceHolder = mCameraSv.getHolder();
        // Needed for camera preview on old Android versions; newer versions ignore it.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.setKeepScreenOn(true);
        // Registering the activity as the callback ties opening and releasing the camera to the
        // surface's lifetime.
        mSurfaceHolder.addCallback(this);
    }

    private void initData() {
        index = getIntent().getIntExtra("pic_index", 0);
        tag = getIntent().getStringExtra("pic_tag");
        // Created here because onCreate runs before onStart, so the field is set by the time
        // onStart enables it.
        orientationEventListener = new IOrientationEventListener(this);
    }

    private void initEvent() {
        mBackFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTakePhotoIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                takePhoto();
            }
        });
    }

    private void takePhoto() {
        // Taps are ignored while no camera is open, for example after opening failed.
        if (mCamera != null) {
            // Only the JPEG callback is supplied, so data holds compressed JPEG bytes.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // The crop trims 10% from every edge. For a 4000x3000 capture it starts at
                    // (400, 300) and keeps 3200x2400.
                    if (bitmap != null) {
                        //只截取中间的部分
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, (int)(bitmap.getWidth() * 0.1), (int)(bitmap.getHeight() * 0.1),
                                (int)(bitmap.getWidth() * 0.8), (int)(bitmap.getHeight() * 0.8));
                        if(newBitmap != null){
                            // Files are named by the current millisecond timestamp inside the
                            // directory FileUtil.getSDPath returns.
                            File photoFile = new File(FileUtil.getSDPath(ICBCTakePicAvtivity.this) + File.separator
                                    + System.currentTimeMillis() + ".jpg");
                            BufferedOutputStream bos = null;
                            try {
                                FileOutputStream fos = new FileOutputStream(photoFile);
                                bos = new BufferedOutputStream(fos);
                                // Quality 100 is the highest JPEG setting, chosen before the file
                                // is uploaded.
                                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush(); // 输出
                                bos.close(); // 关闭
                                // The path is recorded only after the write succeeds, and the
                                // preview opens only then, so a failed save just logs.
                                mPicPath = photoFile.getAbsolutePath();
                                startPreviewPicture(mPicPath);
                            } catch (Exception e) {
                                Log.d(TAG, "保存图片失败");
                            } finally {
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException e) {
                                        Log.d(TAG, "关闭文件失败");
                                    }
                                }
                                // Both bitmaps are recycled whether or not saving worked, because
                                // the saved file is what moves on.
                                bitmap.recycle();
                                newBitmap.recycle();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 预览照片
     * @param photoPath 照片路径
     */
    private void startPreviewPicture(String photoPath) {
        Intent intent = new Intent();
        intent.setClass(this, ICBCPreviewPicActivity.class);
        intent.putExtra("icbc_pic_index", index);
        intent.putExtra("photo_path", photoPath);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK comes only from a successful upload in the preview screen.
        if(resultCode == RESULT_OK){
            if(data != null){
                // The index is added to the returned intent, so this activity's caller gets it
                // along with photo_path and photo_url.
                data.putExtra("icbc_pic_index", index);

                String photoPath = data.getStringExtra("photo_path");
                String photoUrl = data.getStringExtra("photo_url");
                // EventBus subscribers and the activity result receive the same path, URL and
                // index.
                EventBus.getDefault().post(new TakePhotoMessage(true, photoPath, photoUrl, index, tag));
                setResult(RESULT_OK, data);
            }
            finish();
        } else {
            // A non-OK result covers Retake and the back button. The rejected file is deleted and
            // mPicPath cleared, so the next capture starts clean.
            if(!TextUtils.isEmpty(mPicPath)) {
                File file = new File(mPicPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            mPicPath = null;
        }
    }

    IOrientationEventListener orientationEventListener;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        // By this point onStop has already disabled the listener, except on the one model that
        // skips it.
        orientationEventListener = null;
    }

    //在activity的生命周期中加入方向监听，OPPO A59m 机型除外
    @Override
    protected void onStart() {
        super.onStart();
        // On the one device model named here, the listener is never enabled, so the JPEG rotation
        // is never updated.
        if (Build.MODEL.equals("OPPO A59m")) {
            return;
        }
        orientationEventListener.enable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.MODEL.equals("OPPO A59m")) {
            return;
        }
        orientationEventListener.disable();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void initCamera() {
        // Releases any camera that is still open before opening another, for example when the
        // surface is created again.
        if (mCamera != null) {
            releaseCamera();
        }

        // Camera.open opens the first back-facing camera and returns null if the device has none,
        // hence the toast.
        mCamera = Camera.open();
        if (mCamera == null) {
            Toast.makeText(ICBCTakePicAvtivity.this, "未能获取到相机！", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The preview display must be set before startPreview; an IOException here leaves the
            // camera open without a preview.
            mCamera.setPreviewDisplay(mSurfaceHolder);
            configCameraParams();
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * 配置相机参数
     */
    private void configCameraParams() {
        Camera.Parameters parameters = mCamera.getParameters();
        // 竖屏拍摄
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            parameters.set("orientation", "portrait");
            mCamera.setDisplayOrientation(90);
        } else {
            parameters.set("orientation", "landscape");
            mCamera.setDisplayOrientation(0);
        }

        // The capture size is picked by CameraSizeUtils from the supported picture sizes, with
        // 1080 as its target argument.
        Camera.Size captureSize = CameraSizeUtils.getPropPictureSize(parameters.getSupportedPictureSizes(), 1080);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The preview size is chosen from the supported preview sizes using the screen's pixel
        // dimensions.
        Camera.Size realSize = CameraSizeUtils.getCloselyPreSize(false, dm.heightPixels, dm.widthPixels,
                parameters.getSupportedPreviewSizes());
        parameters.setPictureSize(captureSize.width, captureSize.height);
        parameters.setPreviewSize(realSize.width, realSize.height);
        // 1.连续对焦
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        //2.设置参数之后需要再设置给相机
        mCamera.setParameters(parameters);
    }

    /**
     * 释放相机
     */
    private void releaseCamera() {
        // Clearing mCamera makes a second call a no-op, since surfaceDestroyed and onDestroy both
        // release the camera.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = null;

        //创建新的图片
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
        }
        if (resizedBitmap == null)
            resizedBitmap = bitmap;
        if (bitmap != resizedBitmap)
            bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * An inner, non-static class, so it can reach mCamera on the activity.
     */
    public class IOrientationEventListener extends OrientationEventListener {
        public IOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // 手机平放时，检测不到有效的角度
            if (ORIENTATION_UNKNOWN == orientation) {
                return;
            }

            Camera.CameraInfo info = new Camera.CameraInfo();

            // Always reads the info for camera id 0.
            Camera.getCameraInfo(0, info);

            // Rounds to the nearest multiple of 90: 130 gives 175/90 = 1, so 90, and 315 gives
            // 360. The % 360 below turns 360 back into 0.
            orientation = (orientation + 45) / 90 * 90;//取判断依据

            int rotation;

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                // Front camera: with a sensor orientation of 270 and a device angle of 90, (270 -
                // 90 + 360) % 360 = 180.
                rotation = (info.orientation - orientation + 360) % 360;
            } else {  // back-facing camera

                // Back camera: with a sensor orientation of 90 and a device angle of 360, (90 +
                // 360) % 360 = 90.
                rotation = (info.orientation + orientation) % 360;

            }

            Log.e("TAG", "orientation: " + orientation);


            // mCamera is null while the surface is gone, and updates are skipped then.
            if (mCamera != null) {
                //0度时也需要设置，以覆盖之前的角度

                Camera.Parameters parameters = mCamera.getParameters();
                // setRotation changes only how the captured JPEG is oriented, not the on-screen
                // preview.
                parameters.setRotation(rotation);
                mCamera.setParameters(parameters);
            }
        }
    }
}
