/*
 * Declares the presenter contract for the launch-sign flow: init receives the ILaunchSignView and
 * a LocationResultCallback, and the remaining methods cover SDK login, signature-image upload,
 * video and auto signing, calling, location, living detection and the sign-info, question, bank
 * and field lookups. Apart from saveLivingPicByICBC, which returns a String, every method is void,
 * so no other method hands a result back through its return value.
 */
package com.ellezo.remotesign.sign.launch.presenter;

import com.ellezo.remotesign.bean.parameter.LaunchSignParameter;
import com.ellezo.remotesign.bean.result.RuleResult;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.location.LocationResultCallback;
import com.ellezo.remotesign.sign.launch.view.ILaunchSignView;

public interface ILaunchSignPresenter {
    void init(ILaunchSignView view, LocationResultCallback callback);

    /**
     * doSDKLogin has two overloads: this one identifies the user by login name and ID card, and
     * the one below by phone alone. Both carry the auto-sign flag and the field result.
     */
    void doSDKLogin(LaunchSignParameter parameter, String loginUserName, String loginIdCard, boolean isAutoSign, SignFieldsResult fieldsResult);

    void uploadSignImg(String signImgPath, LaunchSignParameter parameter, String loginUserName, boolean isAutoSign, SignFieldsResult fieldsResult);

    /**
     * This overload of uploadSignImg adds a clientInfoJson string to the arguments taken by the
     * one above.
     */
    void uploadSignImg(String signImgPath, String clientInfoJson, LaunchSignParameter parameter, String loginUserName, boolean isAutoSign, SignFieldsResult fieldsResult);

    void doSDKLogin(LaunchSignParameter parameter, String phone, boolean autoSign, SignFieldsResult fieldsResult);

    void beginAutoSign();

    void beginVideoSign(String callId);

    void startLocation();

    void stopLocation();

    void stopGetWaitMsg();

    void stopCalling();

    void hangUP(boolean isCallEnd);

    void stopGetCallinfo();

    void cancleCurrentRequeest();

    void callVideo(String waitId);

    void callRefused(String waitId);

    void endVideoSign(boolean isDefaultAutoFinish, boolean waittingTimeout);

    void getCallInfo(String waitId, int waitTime);

    void handleLivingDetection();

    void getSignInfo(String idCard,String openId,String realName,int oaFlag,String scene);

    void getQuestionList(String phone,String idcard,boolean isFour);

    void getBankList(String signid);

    void getSignField(String realName,String openId);

    String saveLivingPicByICBC();

    void setRuleResult(RuleResult ruleResult);

    void handleLivingDetection(LaunchSignParameter launchSignParameter, String s);
}
