/*
 * Runs the screen that launches a remote sign session. It copies the incoming SignParameter into a
 * LaunchSignParameter and builds one input block per sign field. It then collects a question type,
 * a camera side and a location fix before the launch button is enabled. Network work goes through
 * ILaunchSignPresenter, which calls back into the ILaunchSignView methods here to update bank
 * details, questions, dialogs and the next step. After launch, a liveness check chosen by the
 * presenter reports back through onActivityResult or an SDK callback and leads to an image upload
 * or an auto sign. checkButtonStatus recomputes the button from mLaunchParameter, locationStr and
 * isQuestionSelected after each change.
 */
package com.ellezo.remotesign.sign.launch.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.Address;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.ellezo.opencvface.opencv.EllezoFdActivity;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.parameter.LaunchSignParameter;
import com.ellezo.remotesign.bean.parameter.SignParameter;
import com.ellezo.remotesign.bean.result.BankListResult;
import com.ellezo.remotesign.bean.result.QuestionResult;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.common.callback.QuickClickListener;
import com.ellezo.remotesign.common.view.BaseActivity;
import com.ellezo.remotesign.common.view.UploadLogDialog;
import com.ellezo.remotesign.location.LocationResultCallback;
import com.ellezo.remotesign.message.SelectedIDPhotoMessage;
import com.ellezo.remotesign.message.SelectedPhotoMessage;
import com.ellezo.remotesign.message.SignSuccessMessage;
import com.ellezo.remotesign.sign.autosign.AutoSignActivity;
import com.ellezo.remotesign.sign.cars.view.OnAdapterClickListener;
import com.ellezo.remotesign.sign.launch.presenter.ILaunchSignPresenter;
import com.ellezo.remotesign.sign.launch.presenter.LaunchSignPresenterImpl;
import com.ellezo.remotesign.sign.launch.view.blockview.BlockFactory;
import com.ellezo.remotesign.sign.launch.view.blockview.BlockParent;
import com.ellezo.remotesign.sign.launch.view.listener.OnInputListener;
import com.ellezo.remotesign.sign.meglive.MegLiveHelper;
import com.ellezo.remotesign.sign.videosign.VideoSignActivity;
import com.ellezo.remotesign.utils.LocationServiceUtils;
import com.icbc.bas.face.acitivity.BASFaceActivity;
import com.icbc.bas.face.base.Result;
import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.defines.LiveCheckError;
import com.icbc.bas.face.main.BASFaceConfig;
import com.icbc.bas.face.utils.BASFaceHelper;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.netease.nim.avchatkit.common.util.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.qualevel.facesignlibrary.activity.ClientInputActivity;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the presenter's view and as a LocationResultCallback, so location fixes arrive in
 * onLocationSuccess and onLocationFailed on this same object.
 */
public class LaunchSignActivity extends BaseActivity implements ILaunchSignView, LocationResultCallback {

    private static final String TAG = "LaunchSignActivity";
    private LinearLayout mMoudleContainerLl;
    private TextView mBusinessNameTv;
    private RecyclerView mQuestionsRv;
    private TextView mSelectQuestionTv;
    private TextView mSelectCameraTv;
    private RelativeLayout mSelectQuestionRl;
    private RelativeLayout mSelectCameraRl;
    private Button mSignLaunchBtn;
    private TextView mLocationTv;
    private RelativeLayout mTitleRl;
    /**
     * These three views exist only after showSignLoadingDialog has built mSignDialog for the first
     * time; until then they are null, so showSignLoadingCandle expects the dialog to have been
     * shown once.
     */
    private TextView mLoadingInfoTv;
    private TextView mSignLoadingCancleBtn;
    private View mSignLoadingCancleLine;

    /**
     * Built lazily in showSignLoadingDialog and then reused for every later show, so its content
     * view and cancel handler are set up only once.
     */
    private Dialog mSignDialog;

    private QuestionAdapter mQuestionAdapter;
    private PopupWindow mSelectQuestionPop;
    private PopupWindow mSelectCameraPop;
    private ILaunchSignPresenter mLaunchSignPresenter;
    private List<QuestionResult.Question> mQuestionList;
    /**
     * Empty until a fix arrives and reset to empty on failure; checkLocation treats an empty
     * string as "no location", so this value is one of the gates for the launch button.
     */
    private String locationStr = "";
    private TextView bankNameTv;
    private TextView bankStatus;
    private SignFieldsResult signFieldsResult;
    private SignParameter outParameter;

    private final int REQUEST_CODE_PHOTO = 100;
    private final int REQUEST_CODE_PREVIEW = 101;
    private final int REQUEST_CODE_PHOTO_ICBC = 1000;
    private final int REQUEST_CODE_PREVIEW_ICBC = 1011;
    private final int REQUEST_CODE_CAR = 103;
    //人脸识别界面
    private final int REQUEST_CODE_FACE = 107;

    // 活体检测
    private final int REQUESTCODE_LIVINGDETECTION_ICBC = 110;
    /**
     * The liveness request code picked in doLivingDetectionByICBC decides the follow-up in
     * onActivityResult: the _ICBC code leads to beginAutoSign, the _OTHER code to an upload of the
     * captured image.
     */
    private final int REQUESTCODE_LIVINGDETECTION_OTHER = 111;

    private boolean isFrontLoaded = false;
    private boolean isBackLoaded = false;
    /**
     * Defaults to true and is changed only by the camera popup; it is read when face recognition,
     * auto sign or an upload starts, so the choice must be made before launching.
     */
    private boolean isFrontCamera = true;

    /**
     * Set once a question is picked or defaulted and never cleared; it is one of the three inputs
     * to checkButtonStatus.
     */
    private boolean isQuestionSelected = false;
    private List<String> mDataPicUrlList;
    private LaunchSignParameter mLaunchParameter;



    /**
     * Filled only from the reportOther object in updateSignInfo; while any of the three is null or
     * empty, locationValide lets the launch through without a geofence check.
     */
    private String signLongitude;
    private String signLatitude;
    private String signRadius;
    /**
     * Stored by updateAutoSignInfo and forwarded as nim_accid and nim_token by beginAutoSign, so
     * they are null if the presenter has not delivered them before auto sign starts.
     */
    private String accid;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole session, since face capture and signing run while the
        // user may not touch the device.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sign_launch);
        // Order matters: initView fills the view fields that later steps use, initPresenter must
        // run before initData because initData calls the presenter, and initEvent's first
        // checkButtonStatus needs the blocks that initData adds.
        initView();
        initPresenter();
        initData();
        initEvent();
        // Pairs with the unregister in onDestroy; registration is what lets reSetSignInfo receive
        // SignSuccessMessage events.
        EventBus.getDefault().register(this);
        mLocationTv.setText(getResources().getString(R.string.sign_loccation_locating));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location is restarted on every resume, so returning from the location settings or from a
        // child activity takes a fresh fix; with location services off the GPS dialog is shown
        // instead.
        startLocation();
    }

    private void startLocation() {
        if (LocationServiceUtils.isLocationOpen(this)) {
            mLaunchSignPresenter.startLocation();
        } else {
            showOpenLocationDialog();
        }
    }

    private void showOpenLocationDialog() {
        // Uses the two-argument error dialog with isOpenSet set to true, unlike the other error
        // paths in this class.
        showErrorDialog(getResources().getString(R.string.open_gps), true);

    }

    private void initView() {
        mTitleRl = (RelativeLayout) findViewById(R.id.sign_launch_title);
        mBusinessNameTv = (TextView) findViewById(R.id.tv_signlaunch_businessname);
        mSignLaunchBtn = (Button) findViewById(R.id.btn_launchsign_start);
        mLocationTv = (TextView) findViewById(R.id.tv_launchsign_location);
        mSelectQuestionRl = (RelativeLayout) findViewById(R.id.rl_signlaunch_select_question);
        mSelectQuestionTv = (TextView) findViewById(R.id.tv_signlaunch_select_question);
        mSelectCameraRl = (RelativeLayout) findViewById(R.id.rl_signlaunch_seleccamera);
        mSelectCameraTv = (TextView) findViewById(R.id.tv_signlaunch_selectcamera);
        bankNameTv = (TextView) findViewById(R.id.tv_launchsign_bankname);
        bankStatus = (TextView) findViewById(R.id.tv_launchsign_bankstatus);
        mMoudleContainerLl = (LinearLayout) findViewById(R.id.ll_launch_container);
    }

    private void initData() {
        // Without extras, or without a SignParameter under parameter_signlaunch, nothing is
        // copied, no bank info or question request is sent, and the blocks receive no input info.
        Bundle b = getIntent().getExtras();
        if (null != b) {
            String businessName = getIntent().getStringExtra("launch_businessname");
            mBusinessNameTv.setText(businessName);
            signFieldsResult = (SignFieldsResult) b.get("launch_sign_fields");
            outParameter = (SignParameter) b.get("parameter_signlaunch");
        }
        mLaunchParameter = new LaunchSignParameter();
        if (null != outParameter) {
            mLaunchParameter.setClientName(outParameter.getUserName());
            mLaunchParameter.setClientIdCard(outParameter.getIdCard());
            mLaunchParameter.setAssurerBankNo(outParameter.getAssurerNo());
            mLaunchParameter.setBankCode(outParameter.getBankCode());
            mLaunchParameter.setOrderNo(outParameter.getOrderNo());
            mLaunchParameter.setRegFrom(outParameter.getRegFrom());
            mLaunchParameter.setCarType(outParameter.getCarType());
            mLaunchParameter.setLoanAmount(outParameter.getLoanAmount());
            mLaunchParameter.setInstalmentNum(outParameter.getInstalmentNum());
            mLaunchParameter.setActualLoanAmount(outParameter.getActualLoanAmount());
            mLaunchParameter.setBusinessType(outParameter.getBusinessType());
            mLaunchParameter.setUserType(outParameter.getUserType());
            mLaunchParameter.setFromImageSign(outParameter.isFromImageSign());
            mLaunchParameter.setFirstMoney(outParameter.getFirstMoney());
            mLaunchParameter.setInstallmentMoney(outParameter.getInstallmentMoney());
            mLaunchParameter.setServiceFee(outParameter.getServiceFee());
            mLaunchParameter.setCarPrice(outParameter.getCarPrice());
            mLaunchParameter.setAuthTaskId(outParameter.getAuthTaskId());
            //根据传参获取银行详情以及问题列表
            mLaunchSignPresenter.getSignInfo(outParameter.getOrderNo(), outParameter.getAssurerNo(), outParameter.getBankCode(), outParameter.getUserType(), outParameter.getIdCard());
            // The last argument is true on this startup path and false on the tap path in
            // initEvent; the fetched list comes back through showDefaultQuestion or
            // updateQuestionList.
            mLaunchSignPresenter.getQuestionList(outParameter.getBankCode(), outParameter.getAssurerNo(),true);
        }

        if (null!=signFieldsResult && null!=signFieldsResult.getData()&& null!=signFieldsResult.getData().getFieldList()){
            for (SignFieldsResult.BlockInfo block : signFieldsResult.getData().getFieldList()) {
                // BlockFactory may return null for a field it cannot render; those fields are
                // skipped. Each block is both a BlockParent and a View, hence the cast when it is
                // added to the container.
                BlockParent blockParent = BlockFactory.createBlockParent(this, block);
                if (blockParent != null) {
                    if (null != outParameter) {
                        blockParent.setInputInfo(outParameter.toString());
                    }
                    // Every block re-runs checkButtonStatus when an input ends, so the button
                    // follows field validity as the user types.
                    blockParent.setOnItemInputListener(new OnInputListener() {
                        @Override
                        public void onInputEnd() {
                            checkButtonStatus();
                        }
                    });
                    mMoudleContainerLl.addView((View) blockParent);
                }
            }
        }
    }

    private void initEvent() {
        // First evaluation: with no blocks, no location yet or no question chosen, the button
        // starts disabled.
        checkButtonStatus();
        findViewById(R.id.fl_icbc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSelectQuestionRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != outParameter) {
                    // With a loaded list the popup opens at once; with an empty or missing list
                    // the tap triggers a fetch instead, and the popup opens later from
                    // updateQuestionList. Without outParameter the tap does nothing.
                    if (null != mQuestionList && !mQuestionList.isEmpty()) {
                        showSelectQuestionPop();
                    } else {
                        mLaunchSignPresenter.getQuestionList(outParameter.getBankCode(), outParameter.getAssurerNo(),false);
                    }
                }
            }
        });
        mSelectCameraRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectCameraPop();
            }
        });
        mSignLaunchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The geofence test runs only on click, not inside checkButtonStatus, so an
                // enabled button can still end in the out-of-range error dialog.
                if (locationValide()) {
                    doSDKLogin();
                }else {
                    showErrorDialog("当前位置不允许发起面签，请移动至允许范围内！");
                }
            }
        });
        mLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLaunchSignPresenter.startLocation();
            }
        });

        // Tapping the title opens the log upload dialog through QuickClickListener rather than a
        // plain click listener.
        mTitleRl.setOnClickListener(new QuickClickListener() {
            @Override
            public void onQuickClick(View v) {
                showUpLoadLogDialog();
            }
        });
    }

    private boolean locationValide() {
        // Builds the allowed circle from the server's latitude, longitude and range. For example
        // "30.5", "114.3" and "500" give center (30.5, 114.3) and radius 500. The device lat/lng
        // strings stored by onLocationSuccess form the second point, and
        // SpatialRelationUtil.isCircleContainsPoint decides. If any of the six values is null or
        // empty, the method returns true. The range must be a whole-number string, since
        // Integer.parseInt("500.5") throws NumberFormatException, and every coordinate must be
        // numeric for BigDecimal.
        if (null != signLongitude && !TextUtils.isEmpty(signLongitude)
                && null != signLatitude && !TextUtils.isEmpty(signLatitude)
                && null != signRadius && !TextUtils.isEmpty(signRadius)
                && null != mLaunchParameter && !TextUtils.isEmpty(mLaunchParameter.getLat())
                && !TextUtils.isEmpty(mLaunchParameter.getLng())
                ) {

            LatLng center = new LatLng(new BigDecimal(signLatitude).doubleValue(), new BigDecimal(signLongitude).doubleValue());
            return SpatialRelationUtil.isCircleContainsPoint(center, Integer.parseInt(signRadius), new LatLng(new BigDecimal(mLaunchParameter.getLat()).doubleValue(), new BigDecimal(mLaunchParameter.getLng()).doubleValue()));
        }
        return true;
    }

    private void showSelectQuestionPop() {
        // The popup is built on first use only; later calls reuse it, hide the keyboard, anchor it
        // at the bottom of the root layout and dim the window to 0.4, which its dismiss listener
        // restores to 1.
        if (null == mSelectQuestionPop) {
            initSelectQuestionPop();
        }
        hideInput(mBusinessNameTv);
        mSelectQuestionPop.showAtLocation((View) findViewById(R.id.rl_sign_launch_main), Gravity.BOTTOM, 0, 0);
        darkenBackground(0.4f);
    }

    private void initSelectQuestionPop() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_showquestion, null, false);
        mSelectQuestionPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSelectQuestionPop.setOutsideTouchable(true);
        mSelectQuestionPop.setFocusable(true);
        mSelectQuestionPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });

        mQuestionsRv = (RecyclerView) popView.findViewById(R.id.rv_selectbank_questions);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mQuestionsRv.setLayoutManager(manager);
        // The adapter is given the list held in mQuestionList at the moment the popup is first
        // built.
        mQuestionAdapter = new QuestionAdapter(mQuestionList, this);
        mQuestionAdapter.setOnItemClickListener(new OnAdapterClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position indexes mQuestionList. The chosen id goes into
                // mLaunchParameter, the question is marked selected and the button is rechecked.
                // Dismissing also triggers the un-dim listener.
                mSelectQuestionTv.setText(mQuestionList.get(position).getTypeName());
                mLaunchParameter.setQuestionTypeId(mQuestionList.get(position).getId());
                isQuestionSelected = true;
                checkButtonStatus();
                mSelectQuestionPop.dismiss();
            }
        });
        mQuestionsRv.setAdapter(mQuestionAdapter);
        // 设置增加或删除条目的动画
        mQuestionsRv.setItemAnimator(new DefaultItemAnimator());
    }

    private void showUpLoadLogDialog(){
        // The dialog needs the user name from outParameter, so no dialog appears when the screen
        // was opened without one.
        if (null!=outParameter){
            UploadLogDialog dialog = new UploadLogDialog(this,outParameter.getUserName());
            dialog.show();
        }
    }

    private void showSelectCameraPop() {
        if (null == mSelectCameraPop) {
            initSelectCameraPop();
        }
        hideInput(mBusinessNameTv);
        mSelectCameraPop.showAtLocation((View) findViewById(R.id.rl_sign_launch_main), Gravity.BOTTOM, 0, 0);
        darkenBackground(0.4f);
    }

    private void initSelectCameraPop() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_camera, null, false);
        //初始化控件
        popView.findViewById(R.id.rl_camera_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectCameraPop.dismiss();
                isFrontCamera = false;
                mSelectCameraTv.setText(getResources().getString(R.string.sign_launch_camera_back));
            }
        });
        popView.findViewById(R.id.rl_camera_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectCameraTv.setText(getResources().getString(R.string.sign_launch_camera_front));
                mSelectCameraPop.dismiss();
                isFrontCamera = true;

            }
        });
        mSelectCameraPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSelectCameraPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        mSelectCameraPop.setOutsideTouchable(true);
        mSelectCameraPop.setFocusable(true);
    }

    private void initPresenter() {
        mLaunchSignPresenter = new LaunchSignPresenterImpl();
        // The activity is passed twice; per the class declaration it is both the ILaunchSignView
        // and the LocationResultCallback.
        mLaunchSignPresenter.init(this, this);
    }

    private void darkenBackground(Float bgcolor) {
        // Changes the alpha of the whole activity window rather than a dim amount: 0.4 while a
        // popup is shown and 1 when it is dismissed. FLAG_DIM_BEHIND is added on every call.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are dispatched by request code; codes not listed here are ignored.
        switch (requestCode) {
            case REQUEST_CODE_FACE:
                // A face result counts only with result code 157 and a non-empty facepath extra. A
                // cancel closes the sign loading dialog, and any other result code leaves the
                // dialog as it is.
                if (resultCode == 157 && null != intent) {
                    String faceimgpath = intent.getStringExtra("facepath");
                    if (!TextUtils.isEmpty(faceimgpath)) {
                        updateSignParameter();
                        mLaunchSignPresenter.uploadSignImg(faceimgpath,mLaunchParameter, locationStr, isFrontCamera, signFieldsResult);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    dismissSignLoadingDialog();
                }
                break;
            // Turns the returned content Uri into a file path (the MediaStore DATA column, else a
            // copy in the cache) and posts it to EventBus subscribers. Code 121 below does the same
            // but posts a SelectedIDPhotoMessage.
            case 120:
                if (resultCode == RESULT_OK && null != intent) {
                    String imagePath = ClientInputActivity.getPathFromUri(this, intent.getData());
                    if (!TextUtils.isEmpty(imagePath)) {
                        EventBus.getDefault().post(new SelectedPhotoMessage(imagePath));
                    }
                }
                break;
            case 121:
                if (resultCode == RESULT_OK && null != intent) {
                    String imagePath = ClientInputActivity.getPathFromUri(this, intent.getData());
                    if (!TextUtils.isEmpty(imagePath)) {
                        EventBus.getDefault().post(new SelectedIDPhotoMessage(imagePath));
                    }
                }
                break;
            case REQUESTCODE_LIVINGDETECTION_ICBC:
                // On RESULT_OK the boolean extra bas_result_success decides; on failure the error
                // code, defaulting to 1000 when absent, is turned into text by LiveCheckError. A
                // non-OK result closes the loading dialog and shows the generic liveness failure
                // text.
                if (resultCode == RESULT_OK) {
                    boolean isSuccess = intent.getBooleanExtra("bas_result_success", false);
                    if (isSuccess) {
                        mLaunchSignPresenter.beginAutoSign();
                    } else {
                        int errorCode = intent.getIntExtra("bas_result_error_code", 1000);
                        intent.getStringExtra("bas_result_error_message");
                        showErrorDialog(String.format("错误信息: %s", LiveCheckError.getErrorDesc(errorCode)));
                    }
                } else {
                    dismissSignLoadingDialog();
                    showErrorDialog(getResources().getString(R.string.alive_failed));
                }
                break;
            case REQUESTCODE_LIVINGDETECTION_OTHER:
                // Same handling as the auto-sign liveness case, except that success uploads the
                // image found under result_image_path instead of starting auto sign.
                if (resultCode == RESULT_OK) {
                    boolean isSuccess = intent.getBooleanExtra("bas_result_success", false);
                    if (isSuccess) {
                        String faceimgpath = intent.getStringExtra("result_image_path");
                        mLaunchSignPresenter.uploadSignImg(faceimgpath,mLaunchParameter, locationStr, isFrontCamera, signFieldsResult);
                    } else {
                        int errorCode = intent.getIntExtra("bas_result_error_code", 1000);
                        intent.getStringExtra("bas_result_error_message");
                        showErrorDialog(String.format("错误信息: %s", LiveCheckError.getErrorDesc(errorCode)));
                    }
                } else {
                    dismissSignLoadingDialog();
                    showErrorDialog(getResources().getString(R.string.alive_failed));
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open question popup; only when it is not showing does the activity
        // handle back normally.
        if (null != mSelectQuestionPop
                && mSelectQuestionPop.isShowing()) {
            mSelectQuestionPop.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showLoading(boolean visiable) {
        // Maps to BaseActivity's generic loading dialog, which is separate from the sign progress
        // dialog mSignDialog.
        if (visiable) {
            showLoadingDialog();
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    public void showErrorDialog(String errorInfo) {
        // Both error dialog variants first close the sign loading dialog before showing the
        // message.
        dismissSignLoadingDialog();
        showErrorInfo(errorInfo);
    }

    @Override
    public void showErrorToast(String errorInfo) {
        if (!TextUtils.isEmpty(errorInfo)) {
            Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showErrorDialog(String errorInfo, boolean isOpenSet) {
        dismissSignLoadingDialog();
        showErrorInfo(errorInfo, isOpenSet);
    }

    @Override
    public void updatePopList(List<BankListResult.BankInfo> bankInfos) {
    }

    @Override
    public void showSignLoadingDialog() {
        if (null == mSignDialog) {
            mSignDialog = new Dialog(this);
            // Touches outside do not close the dialog; it ends through dismissSignLoadingDialog or
            // the flow that follows.
            mSignDialog.setCanceledOnTouchOutside(false);
            mSignDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mSignDialog.getWindow() != null) {
                mSignDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            View contentView = View.inflate(this, R.layout.dialog_sigin_begin, null);
            mLoadingInfoTv = (TextView) contentView.findViewById(R.id.tv_signlaunch_dialog_info);
            mSignLoadingCancleBtn = (TextView) contentView.findViewById(R.id.tv_signlaunch_cancle);
            mSignLoadingCancleLine = (View) contentView.findViewById(R.id.view_line);
            contentView.findViewById(R.id.tv_signlaunch_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel asks the presenter to drop the pending request and stop calling; it
                    // does not dismiss the dialog itself.
                    mLaunchSignPresenter.cancleCurrentRequeest();
                    mLaunchSignPresenter.stopCalling();
                }
            });
            mSignDialog.setContentView(contentView);
        }
        mSignDialog.show();
        // The cancel button and its divider are hidden on every show; the presenter reveals them
        // later through showSignLoadingCandle(true).
        mSignLoadingCancleBtn.setVisibility(View.GONE);
        mSignLoadingCancleLine.setVisibility(View.GONE);

        if (mSignDialog.getWindow() != null) {
            WindowManager.LayoutParams params = mSignDialog.getWindow().getAttributes();
            // The window is sized after show() to 300 by 190 dp, converted to pixels with
            // ScreenUtil.dip2px.
            params.height = ScreenUtil.dip2px(190);
            params.width = ScreenUtil.dip2px(300);
            mSignDialog.getWindow().setAttributes(params);
        }

    }

    @Override
    public void updateSignLoadingDialog(String dialogInfo) {
        // Text is only updated while the dialog is showing, so calls made before show() are
        // dropped.
        if (null != mSignDialog && mSignDialog.isShowing()) {
            mLoadingInfoTv.setText(dialogInfo);
        }
    }

    @Override
    public void showSignLoadingCandle(boolean isShow) {
        mSignLoadingCancleBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mSignLoadingCancleLine.setVisibility(isShow ? View.VISIBLE : View.GONE);

    }

    @Override
    public void dismissSignLoadingDialog() {
        if (null != mSignDialog && mSignDialog.isShowing()) {
            mSignDialog.dismiss();
        }
    }

    @Override
    public void updateBankStatus(boolean isOlineStatus) {
        bankStatus.setText(isOlineStatus ? R.string.sign_selectstatus_online : R.string.sign_selectstatus_offline);
        bankStatus.setTextColor(isOlineStatus ? getResources().getColor(R.color.bank_online) : getResources().getColor(R.color.bank_offline));
    }

    @Override
    public void beginVideoSign(String signOn, String bankCode) {
        // signOn is sent under call_account and bankCode under autosign_signon; the activity is
        // started without expecting a result.
        Intent intent = new Intent();
        intent.setClass(this, VideoSignActivity.class);
        intent.putExtra("call_account", signOn);
        intent.putExtra("autosign_signon", bankCode);
        startActivity(intent);
    }

    @Override
    public void updateAutoSignInfo(String accid, String token) {
        this.accid = accid;
        this.token  = token;
    }

    @Override
    public void beginAutoSign(String autoSignToken, String bankCode, int videoQuality) {
        // Besides the token and bank code, passes the camera choice, the NIM account and token
        // stored by updateAutoSignInfo, and the video quality from the presenter.
        Intent intent = new Intent();
        intent.setClass(this, AutoSignActivity.class);
        intent.putExtra("autosign_signon", autoSignToken);
        intent.putExtra("autosign_bankcode", bankCode);
        intent.putExtra("autosign_camera", isFrontCamera);
        intent.putExtra("nim_accid", accid);
        intent.putExtra("nim_token", token);
        intent.putExtra("video_quality",videoQuality);
        startActivity(intent);
    }

    @Override
    public void beginLivingDetection2(String livenessTestType) {
        // Auto-sign path: "1" and any unknown type skip liveness and start auto sign directly. "2"
        // runs the BASFace check, while "3" and "4" both run MegLive, each with isAutoSign true so
        // that success ends in beginAutoSign.
        switch (livenessTestType) {
            case "1":// 不做活体检测
                mLaunchSignPresenter.beginAutoSign();
                break;
            case "2":// 工行活体
                doLivingDetectionByICBC(true);
                break;
            case "3":// MegLive 活体
            case "4":
                doLivingDetectionByFacePlus(true);
                break;
            default:
                mLaunchSignPresenter.beginAutoSign();
                break;
        }
    }

    /**
     * 开始活体检测
     */
    @Override
    public void beginLivingDetection(String livenessTestType) {
        // Upload path: "1" and any unknown type upload with a null image and a null token. The
        // liveness types run with isAutoSign false, so success uploads the captured image instead
        // of starting auto sign.
        switch (livenessTestType) {
            case "1":// 不做活体检测
                mLaunchSignPresenter.uploadSignImg(null, null, mLaunchParameter, locationStr, isFrontCamera, signFieldsResult);
                break;
            case "2":// 工行活体
                doLivingDetectionByICBC(false);
                break;
            case "3":// MegLive 活体
            case "4":
                doLivingDetectionByFacePlus(false);
                break;
            default:
                mLaunchSignPresenter.uploadSignImg(null, null, mLaunchParameter, locationStr, isFrontCamera, signFieldsResult);
                break;
        }
    }

    @Override
    public void updateSignInfo(String signInfo) {
        // Expects text such as
        // {"data":{"bankName":"B","onlineStatus":true,"reportOther":{"range":"500"}}}. The bank
        // name shows as "B：" and is copied into mLaunchParameter, and the status follows
        // onlineStatus. Without a non-empty bankName the bank views are left alone.
        if (!TextUtils.isEmpty(signInfo)) {
            try {
                JSONObject jObj = new JSONObject(signInfo);
                if (jObj.has("data")) {
                    JSONObject dataObj = jObj.getJSONObject("data");
                    if (null != dataObj) {
                        if (!TextUtils.isEmpty(dataObj.optString("bankName"))) {
                            bankNameTv.setText(dataObj.optString("bankName") + "：");
                            mLaunchParameter.setBankName(dataObj.optString("bankName"));
                            bankStatus.setText(dataObj.optBoolean("onlineStatus") ? R.string.sign_selectstatus_online : R.string.sign_selectstatus_offline);
                            bankStatus.setTextColor(dataObj.optBoolean("onlineStatus") ? getResources().getColor(R.color.bank_online) : getResources().getColor(R.color.bank_offline));
                        }

                        // Every block in the container is handed the data object's JSON text,
                        // after the outParameter text it received in initData.
                        if (null != mMoudleContainerLl && mMoudleContainerLl.getChildCount() > 0) {
                            for (int i= 0;i < mMoudleContainerLl.getChildCount();i++) {
                                View v = mMoudleContainerLl.getChildAt(i);
                                if(v instanceof BlockParent){
                                    ( (BlockParent)v).setInputInfo(dataObj.toString());
                                }
                            }
                        }

                        // reportOther is optional, and each of its fields overwrites only when
                        // non-empty, so money values copied from outParameter survive missing or
                        // blank entries.
                        if (dataObj.has("reportOther")) {
                            JSONObject reportOjb = dataObj.optJSONObject("reportOther");
                            if (null != reportOjb) {
                                if (!TextUtils.isEmpty(reportOjb.optString("firstMoney"))) {
                                    mLaunchParameter.setFirstMoney(reportOjb.optString("firstMoney"));
                                }
                                if (!TextUtils.isEmpty(reportOjb.optString("installmentMoney"))) {
                                    mLaunchParameter.setInstallmentMoney(reportOjb.optString("installmentMoney"));
                                }

                                if (!TextUtils.isEmpty(reportOjb.optString("serviceFee"))) {
                                    mLaunchParameter.setServiceFee(reportOjb.optString("serviceFee"));
                                }

                                if (!TextUtils.isEmpty(reportOjb.optString("carPrice"))) {
                                    mLaunchParameter.setCarPrice(reportOjb.optString("carPrice"));
                                }

                                // These three values define the geofence that locationValide
                                // checks on launch.
                                if (!TextUtils.isEmpty(reportOjb.optString("longitude"))) {
                                    signLongitude = reportOjb.optString("longitude");
                                }

                                if (!TextUtils.isEmpty(reportOjb.optString("latitude"))) {
                                    signLatitude = reportOjb.optString("latitude");
                                }

                                if (!TextUtils.isEmpty(reportOjb.optString("range"))) {
                                    signRadius = reportOjb.optString("range");
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The button is rechecked even after a JSONException, but not at all when signInfo is
            // empty.
            checkButtonStatus();
        }
    }

    @Override
    public void showCallErrorDlalog() {
        // Closes both the sign loading dialog and any error dialog so the call error dialog is the
        // only one left. Confirming reopens the loading dialog and asks the presenter for call
        // info again with null and 0.
        dismissSignLoadingDialog();
        dissmissErrorDialog();
        final CallErrorDialog callErrorDialog = new CallErrorDialog(this);
        callErrorDialog.setConfirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callErrorDialog.dismiss();
                showSignLoadingDialog();
                updateSignLoadingDialog("正在重新发起面签");
                mLaunchSignPresenter.getCallInfo(null, 0);
            }
        });
        // Showing a dialog on a finishing activity is skipped, as its window may already be going
        // away.
        if (!isFinishing()) {
            callErrorDialog.show();
        }
    }

    private void updateSignParameter() {
    }

    /**
     * 工行活体检测
     */
    private void doLivingDetectionByICBC(final boolean isAutoSign) {
        // The config is a JSON string handed to BASFaceConfig, and the request code depends on
        // isAutoSign. The final outcome arrives in onActivityResult under that code.
        String config = "{\"motionCount\":3, \"motionWeight\": [0,1,1,1] , \"motionTimeout\":8,\"tipsEnable\":1,\"alignCountDownEnable\": 1, \"soundEnable\": 1, \"cameraFacing\":1, \"language\": 0}";
        Log.i(TAG, " config = " + config);
        BASFaceHelper.getInstance().startLiveCheckService(LaunchSignActivity.this,
                BASFaceActivity.class, new BASFaceConfig(config),
                isAutoSign ? REQUESTCODE_LIVINGDETECTION_ICBC : REQUESTCODE_LIVINGDETECTION_OTHER,
                new ILiveCheckCallback() {
                    @Override
                    public boolean onCaptureSuccess(Context context, final Result result) {
                        // onCaptureSuccess shows the captured image for confirmation. OK calls
                        // result.success() and Cancel calls result.fail(), and
                        // setCancelable(false) forces the user to choose one.
                        Bitmap bitmap = BitmapFactory.decodeFile(result.getImagePath());

                        ImageView iv = new ImageView(context);
                        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        iv.setPadding(0, ScreenUtil.dip2px(10), 0, 0);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        iv.setImageBitmap(bitmap);

                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 确认采集结果
                                result.success();
                                dialog.dismiss();
                            }
                        };

                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 放弃采集结果
                                result.fail();
                                dialog.dismiss();
                            }
                        };

                        AlertDialog.Builder builde = new AlertDialog.Builder(context);
                        builde.setTitle("采集结果").setView(iv)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, okListener)
                                .setNegativeButton(android.R.string.cancel, cancelListener)
                                .show();
                        return true;
                    }

                });
    }

    /**
     * MegLive 活体检测
     */
    private void doLivingDetectionByFacePlus(final boolean isAutoSign) {
        // Runs only with outParameter present; the manifest pack comes from it, and the biz token
        // is requested with the client name, ID card and a fresh random UUID for each attempt.
        if (null != outParameter) {
            MegLiveHelper.getInstance().setManifestPack(this, outParameter.getManifestPack()).getBizToken(this, "meglive", 1, mLaunchParameter.getClientName(), mLaunchParameter.getClientIdCard(), UUID.randomUUID().toString(), new DetectCallback() {
                @Override
                public void onDetectFinish(final String token, final int errorCode, final String message, final String data) {
                    // The SDK callback hops to the UI thread before touching views or the
                    // presenter.
                    LaunchSignActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs errorCode 1000 and non-empty data. The upload path
                            // then passes data and token along; any other outcome closes the
                            // loading dialog and shows a short toast.
                            if (errorCode == 1000 && !TextUtils.isEmpty(data)) {
                                if (isAutoSign) {
                                    mLaunchSignPresenter.beginAutoSign();
                                } else {
                                    mLaunchSignPresenter.uploadSignImg(data, token, mLaunchParameter, locationStr, isFrontCamera, signFieldsResult);
                                }

                            } else {
                                dismissSignLoadingDialog();
                                Toast.makeText(LaunchSignActivity.this, getResources().getString(R.string.alive_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 调用sdk登录
     */
    private void doSDKLogin() {
        // Hands the current parameter, location text, camera side and sign fields to the
        // presenter, which continues the launch from there.
        updateSignParameter();
        mLaunchSignPresenter.doSDKLogin(mLaunchParameter, locationStr, isFrontCamera, signFieldsResult);
    }

    private boolean checkButtonStatus() {
        // Enabled only when every block passes checkInput, a location string exists and a question
        // is selected. For example, valid blocks and a chosen question with locationStr "" give
        // false, and the button stays disabled.
        boolean canclick = false;
        boolean isInputDown = handleInputStatus();
        canclick = isInputDown && checkLocation() && isQuestionSelected;
        mSignLaunchBtn.setEnabled(canclick);
        return canclick;
    }

    private boolean checkLocation() {
        return !TextUtils.isEmpty(locationStr);
    }


    /**
     * 处理输入框状态
     */
    private boolean handleInputStatus() {
        // Stops at the first block whose checkInput fails, and ignores children that are not
        // BlockParent. An empty container returns false, so without field blocks the button never
        // enables.
        if (null != mMoudleContainerLl && mMoudleContainerLl.getChildCount() > 0) {
            for (int i = 0; i < mMoudleContainerLl.getChildCount(); i++) {
                View childView = mMoudleContainerLl.getChildAt(i);
                if (childView instanceof BlockParent) {
                    if (!((BlockParent) childView).checkInput()) return false;
                }
            }
            return true;
        }
        return false;
    }


    @Override
    public void startFaceRecognition() {
        Intent intent = new Intent();
        intent.setClass(this, EllezoFdActivity.class);
        // FDCameraIndex is 98 for the front camera and 99 for the back; the result returns under
        // REQUEST_CODE_FACE.
        intent.putExtra("FDCameraIndex", isFrontCamera ? 98 : 99);
        startActivityForResult(intent, REQUEST_CODE_FACE);
    }

    @Override
    public void updateQuestionList(List<QuestionResult.Question> questionList) {
        // Used on the tap path: the fetched list replaces mQuestionList and the popup opens
        // immediately.
        mQuestionList = questionList;
        showSelectQuestionPop();
    }

    @Override
    public void showDefaultQuestion(List<QuestionResult.Question> questionList) {
        // The first question is preselected and recorded as if the user had picked it; an empty
        // list leaves nothing selected and the button unchanged.
        mQuestionList = questionList;
        if (!mQuestionList.isEmpty()) {
            mSelectQuestionTv.setText(mQuestionList.get(0).getTypeName());
            mLaunchParameter.setQuestionTypeId(mQuestionList.get(0).getId());
            isQuestionSelected = true;
            checkButtonStatus();
        }
    }

    @Override
    public void onLocationSuccess(Address address, double lat, double lon) {
        // Location stops after the first fix. A null address keeps the previous state, while a
        // real one builds locationStr by plain concatenation, such as province "P", city "C",
        // district "D", street "S" giving "PCDS". Latitude and longitude are stored as
        // String.valueOf text.
        mLaunchSignPresenter.stopLocation();
        if (null != address) {
            locationStr = address.province + address.city + address.district + address.street;
            mLocationTv.setText(locationStr);
            mLaunchParameter.setProvince(address.province);
            mLaunchParameter.setCity(address.city);
            mLaunchParameter.setDistrict(address.district);
            mLaunchParameter.setLat(String.valueOf(lat));
            mLaunchParameter.setLng(String.valueOf(lon));
            mLaunchParameter.setSite(locationStr);
            checkButtonStatus();
        }

    }

    @Override
    public void onLocationFailed() {
        // Clears the text and every location field of mLaunchParameter, so checkLocation fails and
        // the button is disabled until a later fix succeeds.
        mLaunchSignPresenter.stopLocation();
        mLocationTv.setText(getResources().getString(R.string.sign_location_failed));
        locationStr = "";
        if (null != mLaunchParameter) {
            mLaunchParameter.setProvince("");
            mLaunchParameter.setCity("");
            mLaunchParameter.setDistrict("");
            mLaunchParameter.setLat("");
            mLaunchParameter.setLng("");
            mLaunchParameter.setSite("");
        }
        checkButtonStatus();
    }

    @Subscribe
    public void reSetSignInfo(SignSuccessMessage message) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Logs out of NIM and unregisters from EventBus, matching the registration in onCreate.
        NIMClient.getService(AuthService.class).logout();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * 判断输入是否只含字母、数字和汉字
     */
    public boolean checkInputProperty(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (s.matches("^[A-Za-z0-9\u4e00-\u9fa5]+$")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    public void hideInput(View v) {
        // Any view attached to this window supplies the token; callers here pass mBusinessNameTv.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     */
    public void showInput( View v) {
        // Requests the keyboard for the given view with no extra flags; nothing happens when the
        // input service is unavailable.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }
}
