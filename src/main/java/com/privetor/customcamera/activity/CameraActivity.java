/*
 * Runs a guided photo session over a list of CarPhotoInfo slots passed in the launching intent,
 * showing one slot at a time with its name, tips, guide overlay and legend. init reads the list
 * and the starting index, and setViewMode draws the current slot. checkButtonVisible then switches
 * between capture mode (live preview, shutter) and review mode (saved photo, retake). A shutter
 * click or an album pick saves through MediaHelp.savePhotoToOrder, and on success savePhoto stores
 * the new path and records the index in editMap. mIsSaving blocks finish while a save is running,
 * and finish returns the updated list plus the edited indices. SharedPreferences hold the camera
 * facing, the flash mode and the IDs whose legend has already been shown.
 */
package com.privetor.customcamera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hubert.library.Builder;
import com.app.hubert.library.Controller;
import com.app.hubert.library.NewbieGuide;
import com.app.hubert.library.OnGuideChangedListener;
import com.privetor.customcamera.CarPhotoInfo;
import com.privetor.customcamera.help.LegendHelp;
import com.privetor.customcamera.help.MediaHelp;
import com.privetor.customcamera.interfaces.CameraExceptionCallBack;
import com.privetor.customcamera.interfaces.CameraPreviewSizeCallback;
import com.privetor.customcamera.interfaces.DialogButtonClickListener;
import com.privetor.customcamera.interfaces.PhotoGetter;
import com.privetor.customcamera.util.CameraUtil;
import com.privetor.customcamera.util.FileUtil;
import com.privetor.customcamera.util.LoggerUtil;
import com.privetor.customcamera.util.SPUtil;
import com.privetor.customcamera.util.ToastUtil;
import com.privetor.customcamera.util.UIUtill;
import com.privetor.customcamera.util.Util;
import com.privetor.customcamera.util.image.ImageLoaderUtil;
import com.privetor.customcamera.util.image.ImageUtil;
import com.privetor.customcamera.view.CameraLayout;
import com.ralrevel.common_eval_sdk.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CameraActivity extends BaseActivity implements Camera.PictureCallback, View.OnClickListener {

    /**
     * Log tag for this screen's Log.d and Log.e calls.
     */
    private static final String TAG = "CameraActivity";

    /**
     * Holds the decoded camera frame shown in ivPhoto until the next capture; onDestroy drops the
     * reference.
     */
    private Bitmap mBitmap;
    private ImageView ivGuideLine;//引导线
    private PhotoView ivPhoto;//照片预览
    /**
     * Static, so it is shared by every instance and keeps its value when an intent arrives without
     * extras; every lookup into mListPhotos uses it, so it must stay within 0..size-1.
     */
    private static int mCurrentIndex;
    /**
     * The slots being photographed. finish returns this list, so paths written by setPathToList
     * reach the caller.
     */
    private List<CarPhotoInfo> mListPhotos = new ArrayList<>();
    private TextView tvName;//文字引导
    private TextView tvTips;
    /**
     * Set from the is_reject extra. When true the legend dialog opens directly on attach, and
     * checkButtonVisible skips the automatic legend check.
     */
    private boolean mIsReject;
    private RelativeLayout btnTakePic;//拍照按钮
    private RelativeLayout btnRetakePic;//重新拍照按钮
    private ImageView btnFlashLight;//闪光灯按钮
    private ImageView btnChangeFace;//相机正面反面按钮
    private TextView btnFinish;
    private ImageView btnSystemPhoto;
    private TextView btnPrePhoto;//上一步按钮
    private TextView btnNextPhoto;//下一步按钮
    private TextView tvIndex;//拍照的index
    private CameraLayout cameraLayout;
    private TextView tvRemindFocus;//改变基线的提示语
    /**
     * Cached SP_CAMERA_FONT_OK flag. It decides whether the switch-camera button is shown and
     * lowers the button count used to pick the first-run mask layout.
     */
    private boolean fontOk;
    private RelativeLayout rlChangeFace;
    private RelativeLayout rlFlashLight;
    private RelativeLayout rlLegend;
    private ImageView btnLegend;
    private FrameLayout flLayout;
    private RelativeLayout rlSystemPhoto;
    /**
     * When true, checkButtonVisible hides the capture controls and shows only previous, next and
     * finish navigation.
     */
    private boolean isFromPreview_;
    private LinearLayout leftLL;
    private RelativeLayout rightRl;

    @Override
    public int getLayoutID() {
        return R.layout.kdj_camera_layout_custom_camera2;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // API 19 and above get IMMERSIVE_STICKY on top of the fullscreen flags, so bars swiped in
        // hide again; older devices get the same flags without it.
        getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Starts each session with no edited indices, so finish reports only changes made on this
        // screen.
        editMap.clear();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mIsReject = intent.getBooleanExtra("is_reject", false);
            // Defaults to slot 0; onResume and setViewMode index the list with it at once, so the
            // photo_list extra must be non-empty.
            mCurrentIndex = intent.getIntExtra("current_index", 0);
            ArrayList<CarPhotoInfo> tempListPhotos = intent.getParcelableArrayListExtra("photo_list");
            if (tempListPhotos != null) {
                mListPhotos.clear();
                mListPhotos.addAll(tempListPhotos);
            }
        }
        //抓拍只用后置
        SPUtil.saveBoolean(mContext, "camera.facing.back2", true);

        // Views and listeners must exist before the font flag toggles rlChangeFace and before
        // setViewMode draws the first slot.
        initView();
        //字体加载完成才支持转换摄像头
        fontOk = SPUtil.loadBoolean(mContext, "SP_CAMERA_FONT_OK", true);
        if (fontOk) {//字体加载完成才支持转换摄像头
            rlChangeFace.setVisibility(View.VISIBLE);
        } else {
            rlChangeFace.setVisibility(View.GONE);
        }

        // Passes isTake = true with no path, so a slot that already has a photo opens in review
        // mode and an empty slot opens in capture mode.
        setViewMode(true, null);
        //设置屏幕亮度
        Util.changeAppBrightness(this, 255);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the preview each time the screen returns to the foreground, passing the current
        // slot's not_compress flag.
        cameraLayout.resetSurfaceView(mListPhotos.get(mCurrentIndex).isNot_compress());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Turns a stored JSON array string into a list of strings. Malformed JSON, including a missing
     * value, throws inside the constructor and yields an empty list.
     */
    private List<String> parseArray(String lastIds) {
        List<String> listIds = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(lastIds);
            for (int i = 0; i < jsonArray.length(); i++) {
                listIds.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listIds;
    }

    /**
     * Inverse of parseArray, used to write the seen-legend ID list back to SharedPreferences.
     */
    private String toJsonString(List<String> listIds) {
        JSONArray jsonArray = new JSONArray();
        for (String str : listIds) {
            jsonArray.put(str);
        }
        return jsonArray.toString();
    }

    /**
     * Set once the attach-time legend decision is done. checkButtonVisible only runs
     * checkAutoShowLegend after this is true.
     */
    private boolean mAttatchToWindow = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LoggerUtil.d("onAttachedToWindow", getClass().getSimpleName());
        // Slots without a sample image skip all legend logic but still count as attached.
        if (Util.isEmpty(mListPhotos.get(mCurrentIndex).getSimple_img())) {//没有图例的都不检查
            mAttatchToWindow = true;
            return;
        }
        // CAEMERA_TAKE_ID holds a JSON array of slot IDs whose legend has already been shown; an
        // empty list means the legend has never been shown.
        String lastIds = SPUtil.loadString(mContext, "CAEMERA_TAKE_ID", "");
        List<String> listIds = parseArray(lastIds);
        // On the very first run the NewbieGuide mask is shown instead. mAttatchToWindow is not set
        // on this branch, so checkButtonVisible will not run the auto check afterwards.
        if (listIds == null || listIds.size() == 0) {
            //第一次进入拍照
            showMaskOfLegendBtn();
        } else {//不是第一次
            // Rejected sessions show the legend every time; otherwise checkAutoShowLegend shows it
            // only for IDs not yet recorded.
            if (mIsReject) {//如果是驳回，直接显示
                showPictureLegend(false);
            } else {//自动判断是否要显示图例弹框
                checkAutoShowLegend();
            }
            mAttatchToWindow = true;
        }
    }

    private void initView() {
        flLayout = (FrameLayout) findViewById(R.id.fl_cl);
        //图例
        rlLegend = (RelativeLayout) findViewById(R.id.rl_picture_legend);
        btnLegend = (ImageView) findViewById(R.id.iv_picture_legend);
        btnLegend.setOnClickListener(this);
        //闪光灯
        rlFlashLight = (RelativeLayout) findViewById(R.id.rl_flashlight);
        btnFlashLight = (ImageView) findViewById(R.id.iv_flashlight);
        btnFlashLight.setOnClickListener(this);
        //相册
        rlSystemPhoto = (RelativeLayout) findViewById(R.id.rl_choose_photo);
        btnSystemPhoto = (ImageView) findViewById(R.id.choose_photo);
        btnSystemPhoto.setOnClickListener(this);
        //切换
        rlChangeFace = (RelativeLayout) findViewById(R.id.rl_changeface);
        btnChangeFace = (ImageView) findViewById(R.id.iv_facing);
        btnChangeFace.setOnClickListener(this);

        btnTakePic = (RelativeLayout) findViewById(R.id.shutter_camera);
        btnTakePic.setOnClickListener(this);

        btnRetakePic = (RelativeLayout) findViewById(R.id.re_camera);
        btnRetakePic.setOnClickListener(this);

        btnFinish = (TextView) findViewById(R.id.takepickure_finish);
        btnFinish.setOnClickListener(this);

        btnPrePhoto = (TextView) findViewById(R.id.take_pre);
        btnPrePhoto.setOnClickListener(this);

        btnNextPhoto = (TextView) findViewById(R.id.take_next);
        btnNextPhoto.setOnClickListener(this);

        ivPhoto = (PhotoView) findViewById(R.id.temp_img);

        ivGuideLine = (ImageView) findViewById(R.id.index_img);
        tvName = (TextView) findViewById(R.id.index_comments);
        tvTips = (TextView) findViewById(R.id.index_tips);
        tvIndex = (TextView) findViewById(R.id.index);

        tvRemindFocus = (TextView) findViewById(R.id.tv_remind_focusing);
        leftLL = (LinearLayout) findViewById(R.id.ll_left);
        rightRl = (RelativeLayout) findViewById(R.id.rl_right);
        //获取宽高
        int displayHeight = UIUtill.getDisplayHeight(mContext);
        // Width is the display height scaled by 3900/2925, which is 4/3. For example a 1080 px
        // height gives 1080*3900/2925 = 1440 px.
        int flWidth = Math.round(displayHeight * 3900 / 2925f);
        // Height is 3/4 of the width, so the frame starts at 4:3; with 1440 px width this gives
        // 1080 px.
        int flHeight = Math.round(flWidth * 3 / 4f);

        ViewGroup.LayoutParams params = flLayout.getLayoutParams();
        params.width = flWidth;
        params.height = flHeight;
        flLayout.setLayoutParams(params);

        //相机预览图
        cameraLayout = (CameraLayout) findViewById(R.id.camera_container);
        //设置相机 尺寸大小change监听
        cameraLayout.setSizeCallback(new CameraPreviewSizeCallback() {
            @Override
            public void setPreviewSize(int width, int height) {
                //获取宽高
                int displayHeight = UIUtill.getDisplayHeight(mContext);
                int flWidth = Math.round(displayHeight * 3900 / 2925f);
                // Once the camera reports its preview size, the height follows that preview's
                // aspect instead of 4:3. For a width of 1440 and a 1920x1080 preview the height is
                // 1440*1080/1920 = 810.
                int flHeight = Math.round(flWidth * height / (width * 1.0f));

                ViewGroup.LayoutParams params = flLayout.getLayoutParams();
                params.width = flWidth;
                params.height = flHeight;
                flLayout.setLayoutParams(params);
            }
        });
        cameraLayout.setExceptionCallBack(new CameraExceptionCallBack() {
            @Override
            public void exception(int error) {
                // On a camera open error, offers a dialog whose Settings button opens this app's
                // details page.
                UIUtill.showTextDialog("相机开启失败", "请到 设置-->权限管理 检查您的相机权限是否开启，然后重试操作", "设置", "取消", true, true, mContext, new DialogButtonClickListener() {
                    @Override
                    public void onYes() {
                        // NEW_TASK flag plus a package: URI opens the system app-details screen
                        // for this package.
                        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(mIntent);
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });
        //闪烁三次 提示对准基线
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        // With REVERSE mode and three repeats the 0-to-1 fade plays four one-second passes. When
        // it ends, the listener below removes the hint.
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        tvRemindFocus.startAnimation(animation);
        //调整完半透明提示消失
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvRemindFocus.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The side panels are hidden and all buttons are disabled until the photo is saved
        // (finishSavePhoto), its save fails, or the user confirms the retry dialog below. The last
        // two return to capture mode.
        if (id == btnTakePic.getId()) {//拍照
            // Panels hidden here come back in finishSavePhoto, in the save error callback, or in
            // the retry dialog's onYes.
            leftLL.setVisibility(View.INVISIBLE);
            rightRl.setVisibility(View.INVISIBLE);

            setButtonClickable(false);
            try {
                // This activity is the PictureCallback, so the captured bytes arrive in
                // onPictureTaken.
                CameraUtil.getInstance().doTakePic(this);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
                // If the capture call throws, the UI stays locked until the user confirms this
                // dialog; onYes restores panels, clears mIsSaving and returns to capture mode.
                UIUtill.showTextDialog("相机准备中，请稍候重试", "", "确定", "取消", false, true, mContext, new DialogButtonClickListener() {
                    @Override
                    public void onYes() {
                        leftLL.setVisibility(View.VISIBLE);
                        rightRl.setVisibility(View.VISIBLE);
                        mIsSaving = false;
                        checkButtonVisible(false);
                        setButtonClickable(true);
                        hideLoading();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        } else if (id == btnRetakePic.getId()) {//重新拍照
            // Leaves review mode without changing the stored path; the old photo stays until a new
            // save replaces it.
            CameraUtil.getInstance().startPreview();
            checkButtonVisible(false);
        } else if (id == btnLegend.getId()) {
            showPictureLegend(false);
        } else if (id == btnFlashLight.getId()) {
            setFlashLightMode();
        } else if (id == btnSystemPhoto.getId()) {
            CameraUtil.getInstance().doOpenSystemPhoto(this, new PhotoGetter.Result() {
                @Override
                public void result(String path) {
                    dealPhotoAlbumReturn(path);
                }
            });
        } else if (id == btnChangeFace.getId()) {
            // Toggles the stored facing value and applies it through changeCameraFace.
            boolean b = SPUtil.loadBoolean(mContext, "camera.facing.back2", true);
            changeCameraFace(!b);
        } else if (id == btnPrePhoto.getId()) {//上一个
            // Moving between slots always resets the facing preference to true, the same value
            // init stores.
            changeCameraFace(true);
            ivGuideLine.setImageBitmap(null);
            // Index never goes below 0, so pressing previous on the first slot just redraws it.
            mCurrentIndex = mCurrentIndex > 0 ? (mCurrentIndex - 1) : mCurrentIndex;
            setViewMode(true, null);
        } else if (id == btnNextPhoto.getId()) {//下一个
            changeCameraFace(true);
            // checkButtonVisible labels this button 确定 on the last slot and at optional
            // boundaries, and then it ends the session instead of advancing.
            if (btnNextPhoto.getText().toString().equals("确定")) {
                finish();
                return;
            }

            ivGuideLine.setImageBitmap(null);
            // On the last slot next finishes; otherwise it advances and redraws via setViewMode.
            if (mCurrentIndex != mListPhotos.size() - 1) {
                mCurrentIndex++;
                setViewMode(true, null);
            } else {
                finish();
            }
        } else if (id == btnFinish.getId()) {//拍照完成，返回
            finish();
        }
    }

    /**
     * 拍照成功后的回调
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Null or empty data is ignored, and the controls disabled by the shutter click are left
        // as they are.
        if (data != null && data.length > 0) {
            //显示照片，停止预览，显示按钮
            CameraUtil.getInstance().setPreview(false);
            ivPhoto.setVisibility(View.VISIBLE);

            BitmapFactory.Options options = MediaHelp.getPhotoOptions(camera, this);
            // Decode options come from MediaHelp based on the camera, so the preview bitmap may
            // differ from the saved bytes.
            mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            ivPhoto.setImageBitmap(mBitmap);

            LoggerUtil.d("CameraActivity", "开始-----处理相机返回的照片：" + (System.currentTimeMillis()));
            ToastUtil.show(mContext, getString(R.string.kdj_camera_str_handle_picture), Gravity.CENTER);
            // While mIsSaving is true, finish() refuses to close the screen. It is cleared in
            // savePhoto or when the save fails.
            mIsSaving = true;
            // Captures the slot index now, so the async save writes to the slot that was shot even
            // if mCurrentIndex changes before the callback.
            final int index = mCurrentIndex;
            CarPhotoInfo carPhotoInfo = mListPhotos.get(index);
            // The success callback restores the buttons and the side panels hidden when the
            // shutter was pressed. The error callback shows a toast and returns to capture mode.
            MediaHelp.savePhotoToOrder(mContext, data, carPhotoInfo, new MediaHelp.Callback() {
                @Override
                public void success(String path) {
                    savePhoto(index, path, true, false);
                }

                @Override
                public void error() {
                    ToastUtil.show(CameraActivity.this, "图片保存失败");
                    mIsSaving = false;
                    leftLL.setVisibility(View.VISIBLE);
                    rightRl.setVisibility(View.VISIBLE);
                    CameraUtil.getInstance().startPreview();
                    checkButtonVisible(false);
                    setButtonClickable(true);
                }
            });
            LoggerUtil.d("CameraActivity", "结束2-----处理相机返回的照片：" + (System.currentTimeMillis()));
        }
    }

    /**
     * 选择系统相册返回
     */
    private void dealPhotoAlbumReturn(String path) {
        // An empty path, such as a cancelled pick, leaves the screen unchanged.
        if (Util.isEmpty(path)) {
            return;
        }
        //显示照片，停止预览，显示按钮
        final int index = mCurrentIndex;
        ivPhoto.setVisibility(View.VISIBLE);
        ivGuideLine.setVisibility(View.INVISIBLE);
        ImageLoaderUtil.loadImage(mContext, "file://" + path, ivPhoto);
        ToastUtil.show(mContext, getString(R.string.kdj_camera_str_handle_picture), Gravity.CENTER);
        mIsSaving = true;
        CarPhotoInfo carPhotoInfo = mListPhotos.get(index);
        MediaHelp.savePhotoToOrder(mContext, path, carPhotoInfo, new MediaHelp.Callback() {
            @Override
            public void success(String path) {
                savePhoto(index, path, true, true);
            }

            @Override
            public void error() {
                // Only the saving flag is cleared here, because the album path does not hide
                // panels or disable buttons.
                ToastUtil.show(CameraActivity.this, "图片保存失败");
                mIsSaving = false;
            }
        });
    }

    /**
     * Stores the facing value, rebuilds the preview so it uses the new setting, and swaps the
     * button icon to match.
     */
    private void changeCameraFace(boolean save) {
        SPUtil.saveBoolean(mContext, "camera.facing.back2", save);
        cameraLayout.resetSurfaceView(mListPhotos.get(mCurrentIndex).isNot_compress());
        if (save) {
            btnChangeFace.setImageResource(R.drawable.kdj_camera_camera_front);
        } else {
            btnChangeFace.setImageResource(R.drawable.kdj_camera_camera_back);
        }
    }

    /**
     * 拍照时按钮不可点击
     */
    private void setButtonClickable(boolean bool) {
        // Covers all navigation and capture buttons but not flash, legend or switch-camera.
        btnPrePhoto.setClickable(bool);
        btnNextPhoto.setClickable(bool);
        btnFinish.setClickable(bool);
        btnSystemPhoto.setClickable(bool);
        btnTakePic.setClickable(bool);
        btnRetakePic.setClickable(bool);
    }

    /**
     * 第一次手动拍照图例按钮是否显示对应的图例蒙版
     */
    private void showMaskOfLegendBtn() {
            // alwaysShow(true) shows the guide on every call; the caller limits it to the first
            // run through the stored ID list.
            Builder builder = NewbieGuide.with(this)
                    .alwaysShow(true)
                    .setLabel("mask_btnlegend")
                    .setOnGuideChangedListener(new OnGuideChangedListener() {
                        @Override
                        public void onShowed(Controller controller) {

                        }

                        @Override
                        public void onRemoved(Controller controller) {
                            // When the mask is dismissed, the current ID is added once to the seen
                            // list and the legend dialog opens in first-mask mode.
                            String lastIds = SPUtil.loadString(mContext, "CAEMERA_TAKE_ID", "");
                            List<String> listIds = parseArray(lastIds);
                            if (listIds == null) {
                                listIds = new ArrayList<>();
                            }
                            String currentId = mListPhotos.get(mCurrentIndex).getId();
                            if (!listIds.contains(currentId)) {
                                listIds.add(currentId);
                            }
                            String jsonString = toJsonString(listIds);
                            SPUtil.saveString(mContext, "CAEMERA_TAKE_ID", jsonString);
                            //弹出图例
                            showPictureLegend(true);
                        }
                    });
            // The mask layout matches the visible button count: album adds one, a missing font
            // removes one.
            boolean isAllowLocal = mListPhotos.get(mCurrentIndex).isAllow_local();
            int count = isAllowLocal ? 4 : 3;
            count = fontOk ? count : (count - 1);
            // count - 1 is always 1, 2 or 3. For example allow_local with fontOk gives 4, which
            // selects button3; neither gives 2, which selects the plain layout.
            switch (count - 1) {
                case 3:
                    builder.setLayoutRes(R.layout.kdj_camera_mask_legend_button3);
                    break;
                case 2:
                    builder.setLayoutRes(R.layout.kdj_camera_mask_legend_button2);
                    break;
                case 1:
                    builder.setLayoutRes(R.layout.kdj_camera_mask_legend_button);
                    break;
            }
            builder.show();
    }

    //判断显示图例
    public void checkAutoShowLegend() {
        //判断这一阶段是不是第一次进入
        String lastIds = SPUtil.loadString(mContext, "CAEMERA_TAKE_ID", "");
        List<String> listIds = parseArray(lastIds);
        if (listIds == null) {
            listIds = new ArrayList<>();
        }
        String currentId = mListPhotos.get(mCurrentIndex).getId();
        // Each slot ID shows its legend automatically at most once across sessions, because the
        // list persists in SharedPreferences.
        if (listIds.contains(currentId)) {
            return;
        }
        listIds.add(currentId);
        String jsonString = toJsonString(listIds);
        SPUtil.saveString(mContext, "CAEMERA_TAKE_ID", jsonString);
        //弹出图例
        showPictureLegend(false);
    }

    private void setViewMode(boolean isTake, String path) {
        CarPhotoInfo carPhotoInfo = mListPhotos.get(mCurrentIndex);
        cameraLayout.resetSurfaceView(carPhotoInfo.isNot_compress());
        if (carPhotoInfo == null) {
            return;
        }
        if (isTake) {
            // A null path means "use the slot's stored path"; if that is empty too, the slot falls
            // back to capture mode.
            if (Util.isEmpty(path)) {
                path = carPhotoInfo.getPath();
            }
            Log.d(TAG, "setViewMode()" + path);
            if (Util.isEmpty(path)) {
                ivPhoto.setVisibility(View.GONE);
                isTake = false;
            } else {
                ivPhoto.setImageBitmap(null);
                // Remote paths load as they are, and local paths get the file URI prefix.
                ImageLoaderUtil.loadImage(mContext, path.startsWith("http") ? path : ImageUtil.FILE_URI_PREFIX + path, ivPhoto);
                ivPhoto.setVisibility(View.VISIBLE);
                //显示照片后，停止预览
                CameraUtil.getInstance().stopPreview();
            }
        }

        String comments = carPhotoInfo.getComments();
        tvName.setText(comments);
        tvIndex.setVisibility(View.VISIBLE);
        tvIndex.setText(MessageFormat.format("{0}/{1}", mCurrentIndex + 1, mListPhotos.size()));
        if (!Util.isEmpty(carPhotoInfo.getTips())) {
            String tips = carPhotoInfo.getTips();
            tvTips.setText(tips);

            // Tips flash three 300 ms passes between opaque and transparent to draw attention when
            // a slot opens.
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(300);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(2);
            animation.setRepeatMode(Animation.REVERSE);
            tvTips.startAnimation(animation);
        } else {
            tvTips.setText("");
        }
        // The legend button is shown only for slots with a sample image.
        rlLegend.setVisibility(Util.isEmpty(carPhotoInfo.getSimple_img()) ? View.GONE : View.VISIBLE);

        //加载guide图
        ivGuideLine.setImageBitmap(null);
        String guide_image = carPhotoInfo.getGuide_image();
        // Only http URLs load into the guide overlay; any other value leaves it cleared.
        if (guide_image != null && guide_image.startsWith("http")) {
            ImageLoaderUtil.loadImage(mContext, carPhotoInfo.getGuide_image(), ivGuideLine);
        }
        // 恢复闪光灯状态
        CameraUtil.getInstance().setFlashMode(mContext, btnFlashLight);
        // Must run last, because it decides the final visibility of the preview, photo and buttons
        // for this slot.
        checkButtonVisible(isTake);
    }

    private void checkButtonVisible(boolean isTake) {
        LoggerUtil.d("CameraActivity", "checkButtonVisible()  showPhoto=" + isTake);
        // In this branch capture, album, switch, flash and legend are all hidden and only
        // navigation remains; the method returns before the mode logic below.
        if (isFromPreview_) {
            findViewById(R.id.take_pickure_ll).setVisibility(View.INVISIBLE);
            rlSystemPhoto.setVisibility(View.GONE);
            rlChangeFace.setVisibility(View.GONE);
            rlFlashLight.setVisibility(View.GONE);
            rlLegend.setVisibility(View.GONE);
            if (mCurrentIndex > 0) {
                btnPrePhoto.setVisibility(View.VISIBLE);
            } else {
                btnPrePhoto.setVisibility(View.INVISIBLE);
            }

            if (mCurrentIndex != mListPhotos.size() - 1) {
                btnNextPhoto.setText("下一张");
                btnNextPhoto.setVisibility(View.VISIBLE);
                btnFinish.setVisibility(View.VISIBLE);
            } else {
                btnNextPhoto.setText("确定");
                btnNextPhoto.setVisibility(View.VISIBLE);
                btnFinish.setVisibility(View.GONE);
            }
            return;
        }
        CarPhotoInfo carPhotoInfo = mListPhotos.get(mCurrentIndex);
        // Previous is hidden on the first slot, and also when this slot and the one before it are
        // both optional.
        if (mCurrentIndex == 0) {
            btnPrePhoto.setVisibility(View.INVISIBLE);
        } else {
            btnPrePhoto.setVisibility(View.VISIBLE);
            if (carPhotoInfo.isOptional()) {
                //自己可选
                if (mListPhotos.get(mCurrentIndex - 1).isOptional()) {
                    //自己可选，上一个也可选
                    btnPrePhoto.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The last slot labels next as 确定 and hides finish. Before that, an optional slot followed
        // by an optional one, or a required slot followed by an optional one, does the same. For
        // example with three slots at index 1, a required slot with an optional next gets 确定.
        if (mCurrentIndex == (mListPhotos.size() - 1)) {
            btnNextPhoto.setText("确定");
            btnNextPhoto.setVisibility(View.VISIBLE);
            btnFinish.setVisibility(View.GONE);
        } else {
            btnFinish.setVisibility(View.VISIBLE);
            btnNextPhoto.setText("下一张");
            btnNextPhoto.setVisibility(View.VISIBLE);
            if (carPhotoInfo.isOptional()) {
                //自己可选
                if (mListPhotos.get(mCurrentIndex + 1).isOptional()) {
                    //自己可选，下一个也可选
                    btnFinish.setVisibility(View.INVISIBLE);
                    btnNextPhoto.setText("确定");
                    btnNextPhoto.setVisibility(View.VISIBLE);
                }
            } else {
                //自己必传
                if (mListPhotos.get(mCurrentIndex + 1).isOptional()) {
                    //自己必传，下一个可选
                    btnNextPhoto.setText("确定");
                    btnNextPhoto.setVisibility(View.VISIBLE);
                    btnFinish.setVisibility(View.INVISIBLE);
                }
            }
        }

        //重新拍照模式
        if (isTake) {
            // Review mode: the saved photo covers the hidden preview, and retake replaces the
            // shutter.
            btnFinish.setText("确定");
            ivGuideLine.setVisibility(View.INVISIBLE);
            rlLegend.setVisibility(View.GONE);
            rlFlashLight.setVisibility(View.GONE);
            if (fontOk) {
                rlChangeFace.setVisibility(View.GONE);
            }
            btnTakePic.setVisibility(View.INVISIBLE);
            btnRetakePic.setVisibility(View.VISIBLE);
            cameraLayout.setVisibility(View.INVISIBLE);
            ivPhoto.setVisibility(View.VISIBLE);
        } else {
            // Capture mode: live preview and guide overlay visible, and the legend shown only if a
            // sample image exists.
            btnFinish.setText("返回");
            rlLegend.setVisibility(Util.isEmpty(carPhotoInfo.getSimple_img()) ? View.GONE : View.VISIBLE);
            rlFlashLight.setVisibility(View.VISIBLE);
            if (fontOk) {
                rlChangeFace.setVisibility(View.VISIBLE);
            }
            btnTakePic.setVisibility(View.VISIBLE);
            btnRetakePic.setVisibility(View.INVISIBLE);
            cameraLayout.setVisibility(View.VISIBLE);
            ivGuideLine.setVisibility(View.VISIBLE);
            ivPhoto.setVisibility(View.GONE);
        }
        // Album access follows the slot's allow_local flag.
        if (mListPhotos.get(mCurrentIndex).isAllow_local()) {
            rlSystemPhoto.setVisibility(View.VISIBLE);
        } else {
            rlSystemPhoto.setVisibility(View.GONE);
        }
        // A slot that cannot be modified hides the capture controls group and the album button,
        // even if allow_local set it visible just above.
        if (!carPhotoInfo.isCan_modified()) {
            findViewById(R.id.take_pickure_ll).setVisibility(View.INVISIBLE);
            rlSystemPhoto.setVisibility(View.GONE);
        } else {
            findViewById(R.id.take_pickure_ll).setVisibility(View.VISIBLE);
        }
        // Each redraw after attach may open the legend for a slot ID not yet recorded.
        if (mAttatchToWindow && !mIsReject) {
            checkAutoShowLegend();
        }
    }

    private void showPictureLegend(boolean isFristMask) {
        // LegendHelp may return null, in which case nothing is shown.
        Dialog dialog = LegendHelp.getLegendDialog(this, mListPhotos.get(mCurrentIndex), isFristMask);
        if (dialog != null) {
            dialog.show();
        }
    }

    private void setFlashLightMode() {
        // 对闪光灯模式进行设置
        String fromMode = SPUtil.loadString(mContext, "camera.flash.light", "0");
        // Integer.parseInt throws if the stored value is not numeric.
        int toMode = Integer.parseInt(fromMode) + 1;
        // Cycles 0 to 1, then 1 to -1 (2 wraps), then -1 to 0. CameraUtil.setFlashMode reads the
        // new value and updates the icon.
        toMode = toMode > 1 ? -1 : toMode;
        SPUtil.saveString(mContext, "camera.flash.light", toMode);

        // 更新闪光状态
        CameraUtil.getInstance().setFlashMode(mContext, btnFlashLight);
    }

    private boolean mIsSaving;

    private HashMap<Integer, Integer> editMap = new HashMap<>();

    /**
     * Order matters: the path is stored first, then preview restarts, then the UI returns to
     * review mode with the new photo.
     */
    private void savePhoto(final int index, String path, boolean isShowResult, boolean isFromCameral) {
        setPathToList(index, path);
        CameraUtil.getInstance().startPreview();
        finishSavePhoto();
        mIsSaving = false;
    }

    /**
     * 把照片路径设置到LIst中，然后对图片处理，进行加签等操作
     */
    private void setPathToList(int index, String path) {
        CarPhotoInfo carPhotoInfo = mListPhotos.get(index);
        // The previous file for this slot is deleted before its path is replaced.
        FileUtil.deleteFile(carPhotoInfo.getPath());

        Log.d("CameraActivity", index + "----存储照片路径：" + path);
        // Updates the shared CarPhotoInfo in place and marks the index edited; the map key removes
        // duplicates, so retaking one slot reports it once.
        carPhotoInfo.setPath(path);

        //有保存数据
        editMap.put(index, index);
    }

    private void handleNextPhoto() {
    }

    /**
     * 不让下一张的时候 保存和结束
     */
    private void finishSavePhoto() {
        // Restores what the shutter click hid and disabled, then shows the slot in review mode.
        handleNextPhoto();
        leftLL.setVisibility(View.VISIBLE);
        rightRl.setVisibility(View.VISIBLE);
        mIsSaving = false;
        checkButtonVisible(true);
        setButtonClickable(true);
        hideLoading();
    }

    @Override
    public void finish() {
        // Leaving is refused while a save is running, so the result is never returned before the
        // new path is set.
        if (mIsSaving) {
            ToastUtil.show(mContext, "正在保存照片", Gravity.CENTER);
            return;
        }
        Log.d(TAG, "finish()：" + mListPhotos.toString());
        Intent intent = new Intent();
        // Returns the whole list with any updated paths, plus the edited indices as a Serializable
        // list in HashMap iteration order.
        intent.putExtra("photo_list", (ArrayList<CarPhotoInfo>) mListPhotos);
        List<Integer> t = new ArrayList<>();
        for (Integer integer : editMap.values()) {
            t.add(integer);
        }
        intent.putExtra("edit_index_list", (Serializable) t);
        setResult(RESULT_OK, intent);
        editMap.clear();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        mBitmap = null;
        super.onDestroy();
    }

    /**
     * Time of the last volume-key press that was acted on, used to ignore presses less than one
     * second apart.
     */
    long firstVolumeTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LoggerUtil.d("LegendHelp", "onKeyDown:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // A second press within 1000 ms is not consumed, so the system handles it as
                // usual.
                if (System.currentTimeMillis() - firstVolumeTime < 1000) {
                    return false;
                }
                firstVolumeTime = System.currentTimeMillis();
                LoggerUtil.d("CameraUtil", "KeyEvent.KEYCODE_VOLUME");
                // Volume keys act as the shutter in capture mode and as retake in review mode.
                if (btnTakePic.getVisibility() == View.VISIBLE)
                    onClick(btnTakePic);
                else if (btnRetakePic.getVisibility() == View.VISIBLE)
                    onClick(btnRetakePic);
                return true;
            // Mute is consumed without action, so it does not reach the system.
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                LoggerUtil.d("CameraUtil", "KeyEvent.KEYCODE_VOLUME_MUTE");

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
