/*
 * Presenter for starting a remote signing session: it takes view requests, runs them through
 * LaunchSignModel, and pushes results back to ILaunchSignView. The main path runs login, then
 * getSignRule, then either face recognition or liveness handling, then the image upload that
 * yields signOn, then getNimToken, initNimSDK and getCallInfo, whose status decides between a
 * meeting room, a liveness check or self-service signing. Values from earlier steps are kept in
 * fields and read by later ones: the login userId, the rule result, signOn, the camera choice and
 * the sign fields. init must run before any other method, because every other method uses the
 * view, model or NimManager it creates.
 */
package com.ellezo.remotesign.sign.launch.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.ellezo.remotesign.bean.parameter.CallParameter;
import com.ellezo.remotesign.bean.parameter.LaunchSignParameter;
import com.ellezo.remotesign.bean.result.BankListResult;
import com.ellezo.remotesign.bean.result.CallinfoResult;
import com.ellezo.remotesign.bean.result.LoginResult;
import com.ellezo.remotesign.bean.result.NimTokenResult;
import com.ellezo.remotesign.bean.result.QuestionResult;
import com.ellezo.remotesign.bean.result.RuleResult;
import com.ellezo.remotesign.bean.result.SignFieldResult;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.bean.result.SubmitSignResult;
import com.ellezo.remotesign.bean.result.UploadSignImgResult;
import com.ellezo.remotesign.bean.result.WaitMsgResult;
import com.ellezo.remotesign.common.callback.DataCallback;
import com.ellezo.remotesign.common.callback.JoinRoomCallback;
import com.ellezo.remotesign.location.BDLocationUtils;
import com.ellezo.remotesign.location.LocationResultCallback;
import com.ellezo.remotesign.location.MyLocationListener;
import com.ellezo.remotesign.message.QuitMessage;
import com.ellezo.remotesign.message.VideoEndMessage;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.ellezo.remotesign.sign.NimManager;
import com.ellezo.remotesign.sign.launch.model.LaunchSignModel;
import com.ellezo.remotesign.sign.launch.view.ILaunchSignView;
import com.ellezo.remotesign.utils.Commons;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.module.AVChatControllerCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import org.greenrobot.eventbus.EventBus;

public class LaunchSignPresenterImpl implements ILaunchSignPresenter {

    /**
     * Set in init and used by every callback to report progress and errors.
     */
    private ILaunchSignView mLaunchSignView;
    private LaunchSignModel mLaunchSignModel;
    private NimManager mNimManger;
    private LaunchSignParameter mParameter;

    /**
     * Read by callVideo and both sign-status handlers; each of those checks it for null before
     * use, and some reads fall back to empty values.
     */
    private SubmitSignResult mSubmitResult;
    /**
     * Filled by getSignRule or setRuleResult. handleCallStatus and both handleLivingDetection
     * overloads dereference it without a null check, so it must be set before they run.
     */
    private RuleResult mRuleResult;

    /**
     * Sign order number taken from the upload result. Later calls reuse it: getCallInfo when no
     * value is passed, stopCalling, getWaitMsg, beginVideoSign and beginAutoSign.
     */
    private String signOn;

    /**
     * Camera choice kept from doSDKLogin or uploadSignImg and passed on to NimManager.callVideo.
     */
    private boolean isFrontCamera = false;

    //调用百度服务
    private LocationClient mLocationClient = null;
    //自定义百度定位监听器
    private MyLocationListener myLocationListener = null;
    /**
     * Login id as a string, set after a successful login and sent with every image upload.
     */
    private String userId;

    /**
     * Guard for call-status polling. getCallInfo sets it to false and stopGetCallinfo sets it to
     * true, so a reply that arrives after polling was stopped is ignored.
     */
    private boolean isCallHandled = false;

    /**
     * Stays -1 until handleBankInfo copies the rule's robot quality. beginAutoSign always passes
     * the current value, so self-service signing started before any rule was handled receives -1.
     */
    private int mRobotQuality = -1;

    @Override
    public void init(ILaunchSignView launchSignView, LocationResultCallback listener) {
        this.mLaunchSignView = launchSignView;
        mNimManger = new NimManager(mLaunchSignView.getContext());
        mNimManger.setPresenter(this);
        initBDLocation(listener, launchSignView.getContext());
        mLaunchSignModel = new LaunchSignModel();
        NIMClient.initSDK();//初始化网易云SDK
    }

    @Override
    public void getSignField(String bankCode, String appVersion) {
        if (!TextUtils.isEmpty(bankCode)) {
            mLaunchSignView.showLoading(true);
            mLaunchSignModel.getSignField(bankCode, appVersion, new DataCallback<SignFieldResult>() {
                @Override
                public void onSuccess(SignFieldResult data) {
                    mLaunchSignView.showLoading(false);
                    if (data.getData() != null) {
                        data.getData().isEmpty();
                    }
                }

                @Override
                public void onFailure(String message) {
                    mLaunchSignView.showLoading(false);
                }
            });
        }
    }

    private SignFieldsResult signFieldsResult;

    @Override
    public void doSDKLogin(LaunchSignParameter parameter, String videoInfo, String photo,
                           boolean isFrontCamera, final SignFieldsResult signFieldsResult) {
        if (parameter != null) {
            mParameter = parameter;
            mLaunchSignView.showSignLoadingDialog();
            mLaunchSignView.updateSignLoadingDialog("正在上传人像照片");
            mLaunchSignModel.doSDKLogin(parameter, new DataCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult data) {
                    if (data != null) {
                        // The token goes to RetrofitHelper before the next request starts. When
                        // the result has no data the token becomes an empty string and the chain
                        // stops at that point.
                        RetrofitHelper.getInstance().setToken(data.getData() != null ?
                                data.getData().getToken() : "");
                        if (data.getData() != null) {
                            userId = String.valueOf(data.getData().getId());
                            uploadSignImg(photo, parameter, videoInfo, isFrontCamera, signFieldsResult);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    mLaunchSignView.dismissSignLoadingDialog();
                    mLaunchSignView.showErrorDialog(message);
                }
            });
        }
    }

    @Override
    public void doSDKLogin(LaunchSignParameter parameter, String videoInfo,
            boolean isFrontCamera, final SignFieldsResult signFieldsResult) {
        if (parameter != null) {
            mParameter = parameter;
            this.isFrontCamera = isFrontCamera;
            this.signFieldsResult = signFieldsResult;
            mLaunchSignView.showSignLoadingDialog();
            mLaunchSignView.updateSignLoadingDialog("正在为您接入面签");
            login(parameter, videoInfo);
        }
    }

    /**
     * After a successful login it records userId and asks for the sign rule of mParameter's bank
     * code. A null result, or a result without data, stops the chain with no message.
     */
    private void login(LaunchSignParameter parameter, String videoInfo) {
        mLaunchSignModel.doSDKLogin(parameter, new DataCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult data) {
                if (data != null) {
                    RetrofitHelper.getInstance().setToken(data.getData() != null ?
                            data.getData().getToken() : "");
                    if (data.getData() != null) {
                        userId = String.valueOf(data.getData().getId());
                        getSignRule(mParameter.getBankCode(), parameter, videoInfo);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                mLaunchSignView.dismissSignLoadingDialog();
                mLaunchSignView.showErrorDialog(message);
            }
        });
    }

    /**
     * 初始化百度定位
     */
    private void initBDLocation(LocationResultCallback listener, Context context) {
        // The client is built only when both a listener and a context are present. If it is not
        // built, mLocationClient stays null and startLocation and stopLocation do nothing. Using
        // the application context keeps the client from holding the screen's context.
        if (listener != null && context != null) {
            mLocationClient = new LocationClient(context.getApplicationContext());
            myLocationListener = new MyLocationListener(listener);
            mLocationClient.registerLocationListener(myLocationListener);
            mLocationClient.setLocOption(BDLocationUtils.getLocationOption());
        }
    }



    @Override
    public void startLocation() {
        if (mLocationClient != null) {
            mLocationClient.start();
        }
    }

    @Override
    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * 获取银行列表
     */
    @Override
    public void getBankList(String appVersion) {
        // An empty appVersion skips the request. On failure the error dialog appears only when the
        // message is non-empty.
        if (!TextUtils.isEmpty(appVersion)) {
            mLaunchSignView.showLoading(true);
            mLaunchSignModel.getBankList(appVersion, new DataCallback<BankListResult>() {
                @Override
                public void onSuccess(BankListResult data) {
                    mLaunchSignView.showLoading(false);
                    if (data != null) {
                        mLaunchSignView.updatePopList(data.getData());
                    }
                }

                @Override
                public void onFailure(String message) {
                    mLaunchSignView.showLoading(false);
                    if (!TextUtils.isEmpty(message)) {
                        mLaunchSignView.showErrorDialog(message);
                    }
                }
            });
        }
    }

    @Override
    public String saveLivingPicByICBC() {
        // Always returns an empty string.
        return "";
    }
    @Override
    public void uploadSignImg(String headImgPath, LaunchSignParameter parameter,
                              String videoInfo, boolean isFrontCamera, final SignFieldsResult signFieldsResult) {
        // Returns at once, with no callback, when the path is empty or parameter is null.
        if (!TextUtils.isEmpty(headImgPath) && parameter != null) {
            this.isFrontCamera = isFrontCamera;
            mNimManger.setIsFrontCamera(isFrontCamera);
            mLaunchSignModel.uploadSignImg(headImgPath, parameter, videoInfo, userId,
                    signFieldsResult, new DataCallback<UploadSignImgResult>() {
                        @Override
                        public void onSuccess(UploadSignImgResult data) {
                            Commons.deletePic(headImgPath);
                            if (data != null && data.getData() != null) {
                                signOn = data.getData().getSignOn();
                                if (mRuleResult != null && mRuleResult.getData() != null) {
                                    getNimToken();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            Commons.deletePic(headImgPath);
                            mLaunchSignView.showErrorDialog(message);
                        }
                    });
        }
    }


    @Override
    public void uploadSignImg(String faceImg, String heading, LaunchSignParameter parameter,
                              String videoInfo, boolean isFrontCamera, final SignFieldsResult signFieldsResult) {
        this.isFrontCamera = isFrontCamera;
        mLaunchSignView.updateSignLoadingDialog("正在上传人像照片");
        mNimManger.setIsFrontCamera(isFrontCamera);
        mLaunchSignModel.uploadSignImg(faceImg, heading, parameter, videoInfo, userId,
                signFieldsResult, new DataCallback<UploadSignImgResult>() {
                    @Override
                    public void onSuccess(UploadSignImgResult data) {
                        if (data != null && data.getData() != null) {
                            signOn = data.getData().getSignOn();
                            getNimToken();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        mLaunchSignView.showErrorDialog(message);
                    }
                });
    }

    @Override
    public void callVideo(String account) {
        if (!TextUtils.isEmpty(account)) {
            mLaunchSignView.updateSignLoadingDialog("正在与银行后台人员连接，请稍后");
            AVChatControllerCallback<AVChatData> callback = new
                    AVChatControllerCallback<AVChatData>() {
                        @Override
                        public void onSuccess(AVChatData avChatData) {
                            mNimManger.setAvChatData(avChatData);
                            //获取Socket排队信息
                            if (mSubmitResult != null && mSubmitResult.getData() != null
                                    && mSubmitResult.getData().getSocketClinetInfo() != null) {
                                getWaitMsg(mSubmitResult.getData().getSocketClinetInfo().getOperatorId(), avChatData);
                            }
                        }

                        @Override
                        public void onFailed(int i, String s) {
                            mLaunchSignView.showErrorDialog("发起呼叫失败，请稍后重试");
                        }
                    };
            // Builds the JSON payload for the call. Each field falls back to an empty string, or
            // to false for canAuto, when its source object is null.
            CallParameter callParameter = new CallParameter();
            callParameter.setCanAuto(mSubmitResult != null && mSubmitResult.getData().getSignRuleVo().isCanAuto());
            callParameter.setClientIdCard(mParameter != null ? mParameter.getClientIdCard() : "");
            callParameter.setClientName(mParameter != null ? mParameter.getClientName() : "");
            callParameter.setTimeout(mSubmitResult != null ?
                    mSubmitResult.getData().getSignRuleVo().getTimes() : "");
            callParameter.setCompany(mSubmitResult != null ? mParameter.getRegFrom() : "");
            callParameter.setLoanAmount(mParameter != null ? mParameter.getLoanAmount() : "");
            callParameter.setSignOn(mSubmitResult != null ?
                    mSubmitResult.getData().getSignOn() : "");
            mNimManger.callVideo(account, callback,
                    callParameter.toJsonString(), isFrontCamera);
        }
    }

    @Override
    public void getCallInfo(String signOn, int type) {
        mLaunchSignView.updateSignLoadingDialog("正在与银行后台人员连接，请稍后");
        mLaunchSignView.showSignLoadingCandle(true);
        this.isCallHandled = false;
        mLaunchSignModel.getCallInfo(TextUtils.isEmpty(signOn) ? this.signOn : signOn, type,
                new DataCallback<CallinfoResult>() {
                    @Override
                    public void onSuccess(CallinfoResult data) {
                        // Replies without data, or replies that arrive after stopGetCallinfo, are
                        // dropped.
                        if (data.getData() != null && !isCallHandled) {
                            handleCallStatus(data.getData());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        stopGetCallinfo();
                        mLaunchSignView.showCallErrorDlalog();
                    }
                });
    }

    /***
     * 状态为0时继续请求，其余状态停止请求
     * */
    private synchronized void handleCallStatus(CallinfoResult.CallinfoData data) {
        switch (data.getSignStatus()) {
            case 0: //未呼叫
                mLaunchSignView.updateSignLoadingDialog(data.getMsg());
                break;
            case 1: //呼叫被拒绝
                mLaunchSignModel.stopGetCallinfo();
                callRefused(data.getMsg());
                break;
            case 2:
                mLaunchSignModel.stopGetCallinfo();
                // Business pattern 0 goes to liveness handling, where an in-vivo value of "0"
                // leads to self-service signing anyway. Any other pattern starts self-service
                // signing directly.
                if (mRuleResult.getData().getBusinessPattern() == 0) { //视频面签模式
                    handleLivingDetection();
                } else { //自助面签
                    beginAutoSign();
                }
                break;
            case 3: //座席无坐席
                mLaunchSignModel.stopGetCallinfo();
                mLaunchSignView.showErrorDialog(TextUtils.isEmpty(data.getMsg()) ?
                        "当前客户经理无坐席，请稍后发起面签！" : data.getMsg());
                break;
            case 4: //开始面签
                mLaunchSignModel.stopGetCallinfo();
                // A status of 4 without a channel name cannot open a room, so an error is shown.
                if (!TextUtils.isEmpty(data.getChannelName())) {
                    beginSignByMeeting(data.getChannelName());
                } else {
                    mLaunchSignView.showErrorDialog("获取面签通道信息失败");
                }
                break;
        }
    }

    /**
     * A join failure cancels the call on the server before showing the message. For example, code
     * 5 with reason "x" gives "通话建立失败错误码：5错误原因：x". Code -33 leaves out the code part, and an empty
     * reason leaves out the reason part.
     */
    private void beginSignByMeeting(String room) {
        if (mNimManger != null) {
            mNimManger.joinRoom(room, new JoinRoomCallback() {
                @Override
                public void onJoinFailure(int errorCode, String errorStr) {
                    stopCalling();
                    mLaunchSignView.showErrorDialog("通话建立失败" +
                            (errorCode == -33 ? "" : "错误码：" + errorCode) +
                            (!TextUtils.isEmpty(errorStr) ? "错误原因：" + errorStr : ""));
                }
            });
        }
    }

    @Override
    public void stopGetWaitMsg() {
        mLaunchSignModel.stopGetWaitMsg();
    }

    @Override
    public void stopGetCallinfo() {
        isCallHandled = true;
        cancleCurrentRequeest();
        mLaunchSignModel.stopGetCallinfo();
    }

    @Override
    public void stopCalling() {
        // Sends a call request of type 1 for the current signOn. Meeting observers are
        // unregistered and polling stops only after the server accepts; a failure shows a toast
        // and leaves the call state unchanged.
        mLaunchSignModel.doCallRequest(signOn, 1, new DataCallback<CallinfoResult>() {
            @Override
            public void onSuccess(CallinfoResult data) {
                mNimManger.registerMeetingObserves(false);
                mLaunchSignModel.stopGetCallinfo();
                mLaunchSignView.dismissSignLoadingDialog();
            }

            @Override
            public void onFailure(String message) {
                mLaunchSignView.showErrorToast(TextUtils.isEmpty(message) ? "取消呼叫失败，请稍后重试" : message);
            }
        });
    }

    @Override
    public void beginVideoSign(String room) {
        mLaunchSignView.beginVideoSign(room, signOn);
        mLaunchSignView.dismissSignLoadingDialog();
    }

    @Override
    public void handleLivingDetection() {
        if (mRuleResult.getData() != null) {
            if ("0".equals(mRuleResult.getData().getInVivo())) {
                beginAutoSign();
            } else if ("1".equals(mRuleResult.getData().getInVivo()) && !TextUtils.isEmpty(mRuleResult.getData().getVivoType())) {
                mLaunchSignView.beginLivingDetection2(mRuleResult.getData().getVivoType());
            }
        } else {
            mLaunchSignView.showErrorDialog("未获取到面签规则，请稍后再试");
        }
    }
    @Override
    public void handleLivingDetection(LaunchSignParameter mParameter, String videoInfo) {
        if (mRuleResult.getData() != null) {
            if ("0".equals(mRuleResult.getData().getInVivo())) {
                uploadSignImg(null,null,mParameter,videoInfo, isFrontCamera,signFieldsResult);
            } else if ("1".equals(mRuleResult.getData().getInVivo()) && !TextUtils.isEmpty(mRuleResult.getData().getVivoType())) {
                mLaunchSignView.beginLivingDetection(mRuleResult.getData().getVivoType());
            }
        } else {
            mLaunchSignView.showErrorDialog("未获取到面签规则，请稍后再试");
        }
    }

    @Override
    public void beginAutoSign() {
        mLaunchSignView.dismissSignLoadingDialog();
        mLaunchSignView.beginAutoSign(TextUtils.isEmpty(signOn) ? "" : signOn,
                mParameter != null ? mParameter.getBankCode() : "", mRobotQuality);
    }

    @Override
    public void endVideoSign(boolean isSuccess, boolean isInterrupt) {
        EventBus.getDefault().post(new VideoEndMessage(isSuccess, isInterrupt));
    }

    @Override
    public void hangUP(boolean shouldNotify) {
        mLaunchSignView.dismissSignLoadingDialog();
        if (shouldNotify && mNimManger != null) {
            mNimManger.hangUp(new QuitMessage());
        }
    }

    @Override
    public void callRefused(String message) {
        mLaunchSignView.showErrorDialog(TextUtils.isEmpty(message) ? "当前客户经理繁忙，请稍后发起面签！" : message);
    }

    @Override
    public void cancleCurrentRequeest() {
        mLaunchSignModel.cancleCurrentRequeest();
    }

    @Override
    public void setRuleResult(RuleResult ruleResult) {
        this.mRuleResult = ruleResult;
    }

    @Override
    public void getQuestionList(String bankCode, String appVersion, final boolean isInit) {
        if (!TextUtils.isEmpty(bankCode)) {
            mLaunchSignView.showLoading(true);
            mLaunchSignModel.getQuestionList(bankCode, appVersion, new DataCallback<QuestionResult>() {
                @Override
                public void onSuccess(QuestionResult data) {
                    mLaunchSignView.showLoading(false);
                    if (data != null && data.getData() != null && !data.getData().isEmpty()) {
                        if (isInit) {
                            mLaunchSignView.showDefaultQuestion(data.getData());
                        } else {
                            mLaunchSignView.updateQuestionList(data.getData());
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    mLaunchSignView.showLoading(false);
                    if (!isInit) {
                        mLaunchSignView.showErrorDialog(message);
                    }
                }
            });
        }
    }


    /**
     * 获取银行规则
     */
    private void getSignRule(String bankCode, final LaunchSignParameter parameter,
                             final String videoInfo) {
        if (!TextUtils.isEmpty(bankCode)) {
            mLaunchSignModel.getSignRule(bankCode, new DataCallback<RuleResult>() {
                @Override
                public void onSuccess(RuleResult data) {
                    if (data != null) {
                        mRuleResult = data;
                        if (data.getData() != null) {
                            mLaunchSignView.updateBankStatus(data.getData().isOnlineStatus());
                        }
                        // parameter is dereferenced here, so the login chain depends on the
                        // non-null check in doSDKLogin.
                        if (parameter.isFromImageSign()) {
                            mLaunchSignView.beginLivingDetection("4");
                        } else {
                            handleBankInfo(data, parameter, videoInfo);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    mLaunchSignView.showErrorDialog(message);
                }
            });
        }
    }


    /**
     * Records the robot quality for beginAutoSign. Business pattern 0 asks the view to start face
     * recognition; any other pattern goes to liveness handling. Rule results without data do
     * nothing.
     */
    private void handleBankInfo(RuleResult data, LaunchSignParameter parameter, String videoInfo) {
        if (data.getData() != null) {
            mRobotQuality = data.getData().getRobotQuality();
            if (data.getData().getBusinessPattern() == 0) { //直接进入视频排队
                mLaunchSignView.startFaceRecognition();
            } else { //活体检测
                handleLivingDetection(parameter, videoInfo);
            }
        }
    }

    /**
     * Status "1" starts the NIM token fetch. Status "3" shows the no-seat error only when
     * self-service signing is not allowed. Status "0" and any unlisted status do nothing.
     */
    private void handleSignStatusResult() {
        if (mSubmitResult != null && mSubmitResult.getData() != null &&
                mSubmitResult.getData().getSignRuleVo() != null) {
            switch (mSubmitResult.getData().getSignRuleVo().getSignStatus()) {
                case "0": //商业银行不支持面签
                    break;
                case "1": //建立视频
                    getNimToken();
                    break;
                case "3": //直接返回无坐席
                    if (!mSubmitResult.getData().getSignRuleVo().isCanAuto()) {
                        mLaunchSignView.showErrorDialog("当前客户经理无坐席，请稍后发起面签！");
                    }
                    break;
            }
        }
    }

    /**
     * 处理面签状态结果，无坐席时可转入自助面签
     */
    public void handleSignStatusResult2() {
        if (mSubmitResult != null && mSubmitResult.getData() != null &&
                mSubmitResult.getData().getSignRuleVo() != null) {
            switch (mSubmitResult.getData().getSignRuleVo().getSignStatus()) {
                case "0": //商业银行不支持面签
                    beginAutoSign();
                    break;
                case "1": //建立视频
                    getNimToken();
                    break;
                case "3": //直接返回无坐席
                    if (mSubmitResult.getData().getSignRuleVo().isCanAuto()) {
                        beginAutoSign();
                    } else {
                        mLaunchSignView.showErrorDialog("当前客户经理无坐席，请稍后发起面签！");
                    }
                    break;
            }
        }
    }


    //获取云信信息
    private void getNimToken() {
        // The account and token go to the view before the NIM login, so the self-service path has
        // them even if the login is later rejected.
        mLaunchSignModel.getNimToken(new DataCallback<NimTokenResult>() {
            @Override
            public void onSuccess(NimTokenResult data) {
                if (data != null) {
                    mLaunchSignView.updateAutoSignInfo(data.getData().getAccount(), data.getData().getToken());
                    initNimSDK(data.getData().getAccount(), data.getData().getToken(), data.getData().getAppkey());
                }
            }

            @Override
            public void onFailure(String message) {
                mLaunchSignView.showErrorDialog(message);
            }
        });
    }


    //初始化云信Nim信息
    private void initNimSDK(String account, String token, String appKey) {
        // If the account, token or app key is empty, no login is attempted and no error is shown.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(appKey)) {
            LoginInfo info = new LoginInfo(account, token, appKey);
            RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    // After login succeeds the account is registered with AVChatKit, and
                    // call-status polling starts with the stored signOn and type 0.
                    AVChatKit.setAccount(loginInfo.getAccount());
                    getCallInfo(signOn, 0);
                }

                @Override
                public void onFailed(int i) {
                    mLaunchSignView.showErrorDialog("视频通话初始化失败，请稍后再试");
                }

                @Override
                public void onException(Throwable throwable) {
                    mLaunchSignView.showErrorDialog("视频通话初始化失败，请稍后再试");
                }
            };
            mNimManger.login(info, callback);
        }
    }

    /**
     * 获取排队信息
     */
    private void getWaitMsg(String operatorId, AVChatData avChatData) {
        try {
            int operatorId_ = Integer.parseInt(operatorId);
            String channelId = avChatData != null ? String.valueOf(avChatData.getChatId()) : "";
            mLaunchSignModel.getWaitMsg(operatorId_, channelId, signOn,
                    new DataCallback<WaitMsgResult>() {
                        @Override
                        public void onSuccess(WaitMsgResult data) {
                            if (data.getData() != null && !TextUtils.isEmpty(data.getData().getMsg())) {
                                mLaunchSignView.updateSignLoadingDialog(data.getData().getMsg());
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                        }
                    });
        } catch (Exception e) {
        }

    }

    @Override
    public void getSignInfo(String from, String name, String idCard, int type, String appVersion) {
        mLaunchSignView.showLoading(true);
        mLaunchSignModel.getSignInfo(from, name, idCard, type, appVersion, new DataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    mLaunchSignView.updateSignInfo(data);
                }
                mLaunchSignView.showLoading(false);
            }

            @Override
            public void onFailure(String message) {
                mLaunchSignView.showLoading(false);
                mLaunchSignView.showErrorDialog(TextUtils.isEmpty(message) ? "" : message, true);
            }
        });
    }
}
