/*
 * Wraps the remote-signing launch requests. Each public method builds a JSON or multipart payload,
 * enqueues a Retrofit call asynchronously and reports the outcome through a DataCallback, either
 * as the parsed result or as a message string. A response counts as success only when the HTTP
 * status is successful, the body is non-null and its code is "0"; otherwise the server's msg or a
 * fixed fallback text goes to onFailure. Several methods store their call in mCurrentCall so
 * cancleCurrentRequeest can cancel the latest one, and most of those callbacks stay silent after
 * cancellation. Two Timer-driven pollers, getWaitMsg and getCallInfo, repeat requests until
 * stopGetWaitMsg or stopGetCallinfo is called.
 */
package com.ellezo.remotesign.sign.launch.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ellezo.remotesign.bean.parameter.LaunchSignParameter;
import com.ellezo.remotesign.bean.parameter.LoginParameter;
import com.ellezo.remotesign.bean.parameter.ParameterUtils;
import com.ellezo.remotesign.bean.result.BankListResult;
import com.ellezo.remotesign.bean.result.CallinfoResult;
import com.ellezo.remotesign.bean.result.LoginResult;
import com.ellezo.remotesign.bean.result.NimTokenResult;
import com.ellezo.remotesign.bean.result.QuestionResult;
import com.ellezo.remotesign.bean.result.RuleResult;
import com.ellezo.remotesign.bean.result.SignFieldResult;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.bean.result.UploadSignImgResult;
import com.ellezo.remotesign.bean.result.WaitMsgResult;
import com.ellezo.remotesign.common.callback.DataCallback;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.ellezo.remotesign.utils.Commons;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LaunchSignModel {
    /**
     * Holds only the most recently started tracked call. Every tracked method overwrites it, so
     * cancleCurrentRequeest reaches just that one call, and the poll tasks also write it from
     * their Timer threads.
     */
    private Call mCurrentCall;
    /**
     * Timer for the getWaitMsg poll; it is cancelled but never set back to null, and getWaitMsg
     * replaces it on each start.
     */
    private Timer timer;
    /**
     * Timer and task for the call-info poll. Both are cancelled and set to null by
     * stopGetCallinfo, so a later getCallInfo starts from an empty state.
     */
    private Timer mCallTimer;
    private TimerTask mCallTask;

    /**
     * This call is not stored in mCurrentCall, so cancleCurrentRequeest has no effect on it.
     */
    public void getBankList(String assurerno, final DataCallback callback){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("assurerno", assurerno);
        RetrofitHelper.getInstance().create(RequestService.class).getBankInfo(jsonObject.toJSONString()).enqueue(new Callback<BankListResult>() {
            @Override
            public void onResponse(Call<BankListResult> call, Response<BankListResult> response) {
                BankListResult body = response.body();
                // When Commons.handleTokenResult reports the body as handled, this method still
                // calls onFailure with an empty message. The upload, rule and token methods
                // instead return without calling back at all.
                if (Commons.handleTokenResult(body)) {
                    callback.onFailure("");
                    return;
                }
                // Failure with a body uses the server's msg. For example, HTTP 200 with code "1"
                // passes that body's msg, while a null body passes the fixed fallback text.
                if (!response.isSuccessful() || body == null || !"0".equals(body.getCode())) {
                    callback.onFailure((body == null ? "获取银行信息失败，请稍后再试" : body.getMsg()));
                    return;
                }
                callback.onSuccess(body);
            }

            @Override
            public void onFailure(Call<BankListResult> call, Throwable t) {
                // Timeouts get their own message so the user is told to check the network; any
                // other throwable gets the generic failure text.
                if (t instanceof SocketTimeoutException) {
                    callback.onFailure("获取银行信息超时，请检查网络后重试");
                    return;
                }
                callback.onFailure("获取银行信息失败，请稍后再试");
            }
        });

    }

    public void getSignField(String bank_code, String business_type, final DataCallback<SignFieldResult> callback){
        // With an empty bank code or business type the method returns before any request, and the
        // callback is never invoked, so the caller gets neither success nor failure.
        if (TextUtils.isEmpty(bank_code) || TextUtils.isEmpty(business_type)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bankCode", bank_code);
        jsonObject.put("business_type", business_type);
        // Unlike getBankList, the JSONObject itself is handed to the service rather than its JSON
        // string.
        RetrofitHelper.getInstance().create(RequestService.class).getSignField(jsonObject).enqueue(new Callback<SignFieldResult>() {
            @Override
            public void onResponse(Call<SignFieldResult> call, Response<SignFieldResult> response) {
                SignFieldResult body = response.body();
                if (!response.isSuccessful() || body == null || !"0".equals(body.getCode())) {
                    callback.onFailure((body == null ? "获取面签配置信息失败，请稍后重试" : body.getMsg()));
                    return;
                }
                callback.onSuccess(body);
            }

            @Override
            public void onFailure(Call<SignFieldResult> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    callback.onFailure("获取面签配置信息超时，请检查网络后重试");
                    return;
                }
                callback.onFailure("获取面签配置信息失败，请稍后重试");
            }
        });
    }

    public void doSDKLogin(LaunchSignParameter parameter, final DataCallback<LoginResult> callback){
        // A null parameter returns silently with no callback.
        if (parameter == null) {
            return;
        }
        LoginParameter loginParameter = ParameterUtils.getLoginParameter(parameter);
        // Login uses the separate Retrofit instance from createLoginRetrofit, while every other
        // request here uses create.
        mCurrentCall = RetrofitHelper.getInstance().createLoginRetrofit(RequestService.class)
                .doLogin(loginParameter.toJson());
        mCurrentCall.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                LoginResult body = response.body();
                if (!response.isSuccessful() || body == null || !"0".equals(body.getCode())) {
                    callback.onFailure((body == null ? "获取用户配置信息失败，请稍后再试" : body.getMsg()));
                    return;
                }
                callback.onSuccess(body);
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // A call cancelled through cancleCurrentRequeest ends here without any callback,
                // so the UI is not shown an error for a deliberate cancel.
                if (call.isCanceled()) {
                    return;
                }
                if (t instanceof SocketTimeoutException) {
                    callback.onFailure("获取用户配置信息超时，请检查网络后重试");
                    return;
                }
                callback.onFailure("获取用户配置信息失败，请稍后重试");            }
        });

    }

    /**
     * 上传图片
     */
    public void uploadSignImg(String filepath, LaunchSignParameter parameter, String bankCode,
                              String businessType, SignFieldsResult fieldsResult,
                              final DataCallback callback){
        // An empty path or a file that does not exist returns without calling back.
        if (TextUtils.isEmpty(filepath)) {
            return;
        }
        //将图片转化为file
        File file=new File(filepath);//filePath 图片地址
        if (!file.exists()) {
            return;
        }
        // The image travels as the multipart part named "img". For that reason the parameter
        // builder gets a null file path and an empty base64 string.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =MultipartBody.Part.createFormData("img", file.getName(), requestFile);
        Map<String, RequestBody> param = ParameterUtils.getUploadSignImgParameter(parameter, bankCode, businessType, null,"", fieldsResult);
        mCurrentCall = RetrofitHelper.getInstance().create(RequestService.class).uploadSignImg(param, body);
        mCurrentCall.enqueue(new Callback<UploadSignImgResult>() {
            @Override
            public void onResponse(Call<UploadSignImgResult> call, Response<UploadSignImgResult> response) {
                UploadSignImgResult body = response.body();
                // If the token check handles the body, the callback is not invoked.
                if (Commons.handleTokenResult(body)) {
                    return;
                }
                if (!response.isSuccessful() || body == null || !"0".equals(body.getCode())) {
                    callback.onFailure((body == null ? "信息上传失败，请稍后重试" : body.getMsg()));
                    return;
                }
                callback.onSuccess(body);
            }

            @Override
            public void onFailure(Call<UploadSignImgResult> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (t instanceof SocketTimeoutException) {
                    callback.onFailure("信息上传超时，请检查网络后重试");
                    return;
                }
                callback.onFailure("信息上传失败，请稍后重试");
            }
        });
    }

    /**
     * 上传图片信息
     */
    public void uploadSignImg(String filePath, String polciesBase64, LaunchSignParameter parameter, String bankCode,
                              String businessType, SignFieldsResult fieldsResult,
                              final DataCallback callback){
        // This overload sends no file part. The file path and the base64 string are put into the
        // parameter map instead, and no existence or emptiness check is made before the request.
        Map<String, RequestBody> param = ParameterUtils.getUploadSignImgParameter(parameter, bankCode, businessType, filePath, polciesBase64, fieldsResult);
        mCurrentCall = RetrofitHelper.getInstance().create(RequestService.class).uploadSignImg(param);
        mCurrentCall.enqueue(new Callback<UploadSignImgResult>() {
            @Override
            public void onResponse(Call<UploadSignImgResult> call, Response<UploadSignImgResult> response) {
                UploadSignImgResult body = response.body();
                if (Commons.handleTokenResult(body)) {
                    return;
                }
                if (!response.isSuccessful() || body == null || !"0".equals(body.getCode())) {
                    callback.onFailure((body == null ? "信息上传失败，请稍后重试" : body.getMsg()));
                    return;
                }
                callback.onSuccess(body);
            }

            @Override
            public void onFailure(Call<UploadSignImgResult> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (t instanceof SocketTimeoutException) {
                    callback.onFailure("信息上传超时，请检查网络后重试");
                    return;
                }
                callback.onFailure("信息上传失败，请稍后重试");
            }
        });
    }

    /**
     * 获取面签规则
     * @param bankCode
     * @param callback
     */
    public void getSignRule(String bankCode, final DataCallback callback){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bankCode", bankCode);
        // The payload is the JSON text of the object; fastjson's toString yields the same text as
        // toJSONString.
        mCurrentCall = RetrofitHelper.getInstance().create(RequestService.class).getSignRule(jsonObject.toString());
        mCurrentCall.enqueue(new Callback<RuleResult>() {
            @Override
            public void onResponse(Call<RuleResult> call, Response<RuleResult> response) {
                RuleResult body = response.body();
                if (Commons.handleTokenResult(body)) {
                    return;
                }
                if (!response.isSuccessful() || body == null || !"0".equals(body.getCode())) {
                    callback.onFailure((body == null ? "获取面签规则失败，请稍后重试" : body.getMsg()));
                    return;
                }
                callback.onSuccess(body);
            }

            @Override
            public void onFailure(Call<RuleResult> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (t instanceof SocketTimeoutException) {
                    callback.onFailure("获取面签规则超时，请检查网络后重试");
                    return;
                }
                callback.onFailure("获取面签规则失败，请稍后重试");
            }
        });
    }

    /**
     * 获取云信token信息
     */
    public void getNimToken(final DataCallback<NimTokenResult> callback){
        JSONObject jsonObject = new JSONObject();
        // client_type is always sent as the number 1.
        jsonObject.put("client_type", 1);
        mCurrentCall = RetrofitHelper.getInstance().create(RequestService.class).getNimToken(jsonObject.toString());
        mCurrentCall.enqueue(new Callback<NimTokenResult>() {
            @Override
            public void onResponse(Call<NimTokenResult> call, Response<NimTokenResult> response) {
                NimTokenResult body = response.body();
                if (Commons.handleTokenResult(body)) {
                    return;
                }
                // This check also requires non-null data. A body with code "0" but no data still
                // goes to onFailure with its msg.
                if (!response.isSuccessful() || body == null || !"0".equals(body.getCode()) || body.getData() == null) {
                    callback.onFailure((body == null ? "获取认证信息失败，请稍后重试" : body.getMsg()));
                    return;
                }
                callback.onSuccess(body);
            }

            @Override
            public void onFailure(Call<NimTokenResult> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (t instanceof SocketTimeoutException) {
                    callback.onFailure("获取认证信息超时，请检查网络后重试");
                    return;
                }
                callback.onFailure("获取认证信息失败，请稍后重试");
            }
        });
    }

    /**
     * Cancels only the call currently held in mCurrentCall and leaves the field set. Requests that
     * are never stored there (bank list, sign field, sign info, question list) are not affected.
     */
    public void cancleCurrentRequeest(){
        if (mCurrentCall != null) {
            mCurrentCall.cancel();
        }

    }

    /**
     * 轮询获取面签信息
     * @param operatorId
     * @param channelId
     * @param signOn
     * @param callback
     */
    public void getWaitMsg(final int operatorId, final String channelId, final String signOn, final DataCallback<WaitMsgResult> callback){
        // Each call cancels any earlier Timer first, then creates a new Timer and replaces this
        // field; stopGetWaitMsg cancels only the Timer held here.
        stopGetWaitMsg();
        // A cancelled Timer rejects new tasks, so a fresh Timer is needed on every start.
        timer = new Timer();
        // Each run builds a new payload and a new call and reassigns mCurrentCall, so a later
        // cancleCurrentRequeest hits the newest poll request.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("operatorId", operatorId);
                jsonObject.put("channelId", channelId);
                jsonObject.put("signOn", signOn);
                // Because the run only enqueues and returns, a slow response can overlap the next
                // scheduled run.
                mCurrentCall = RetrofitHelper.getInstance().create(RequestService.class).getWaitMsg(jsonObject);
                mCurrentCall.enqueue(new Callback<WaitMsgResult>() {
                    @Override
                    public void onResponse(Call<WaitMsgResult> call, Response<WaitMsgResult> response) {
                        WaitMsgResult body = response.body();
                        if (!response.isSuccessful() || body == null || !"0".equals(body.getCode())) {
                            callback.onFailure((body == null ? "视频调查发起失败，请稍后重试" : body.getMsg()));
                            return;
                        }
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onFailure(Call<WaitMsgResult> call, Throwable t) {
                        if (t instanceof SocketTimeoutException) {
                            callback.onFailure("视频调查发起超时，请检查网络后重试");
                            return;
                        }
                        callback.onFailure("视频调查发起失败，请稍后重试");
                    }
                });
            }
        }, 2000, 30000);


    }

    /**
     * 定时轮询通话信息
     * @param signOn
     * @param signStatus
     * @param callback
     */
    public void getCallInfo(final String signOn, final int signStatus, final DataCallback<CallinfoResult> callback){
        // An empty signOn returns before stopGetCallinfo runs, so any poll already running keeps
        // going.
        if (TextUtils.isEmpty(signOn)) {
            return;
        }
        // Stopping first keeps only one call-info poll active, so repeated calls replace the old
        // poll instead of adding to it.
        stopGetCallinfo();
        mCallTimer = new Timer();
        mCallTask = new TimerTask() {
            @Override
            public void run() {
                doCallRequest(signOn, signStatus, callback);
            }
        };
        // A delay of 0 and a period of 10000 ms mean one request at once and then one every 10
        // seconds.
        mCallTimer.schedule(mCallTask, 0, 10000);


    }

    /**
     * 请求通话信息
     * @param signOn
     * @param signStatus
     * @param callback
     */
    public void doCallRequest(final String signOn, final int signStatus,final DataCallback<CallinfoResult> callback){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("signOn", signOn);
        jsonObject.put("signStatus", signStatus);
        mCurrentCall = RetrofitHelper.getInstance().create(RequestService.class).getCallInfo(jsonObject);
        mCurrentCall.enqueue(new Callback<CallinfoResult>() {
            @Override
            public void onResponse(Call<CallinfoResult> call, Response<CallinfoResult> response) {
                CallinfoResult body = response.body();
                // This logs every response at error level, including successful ones.
                Log.e("remotesign", "doCallRequest");
                if (!response.isSuccessful() || body == null || !"0".equals(body.getCode())) {
                    callback.onFailure((body == null ? "视频调查发起失败，请稍后重试" : body.getMsg()));
                    return;
                }
                callback.onSuccess(body);
            }

            @Override
            public void onFailure(Call<CallinfoResult> call, Throwable t) {
                // A cancelled call returns silently, matching the other tracked requests.
                if (call.isCanceled()) {
                    return;
                }
                if (t instanceof SocketTimeoutException) {
                    callback.onFailure("视频调查发起超时，请检查网络后重试");
                    return;
                }
                callback.onFailure("视频调查发起失败，请稍后重试");
            }
        });
    }

    /**
     * This method only cancels the Timer and does not touch mCurrentCall. A request already in
     * flight can still deliver its callback after the poll is stopped.
     */
    public void stopGetWaitMsg(){
        if (timer != null) {
            try {
                // Timer.cancel may be called more than once without harm, so repeated stop calls
                // are allowed.
                timer.cancel();
            } catch (Exception e) {
            }
        }
    }

    public void stopGetCallinfo(){
        // The task is cancelled before the timer so that it cannot run again even if the timer
        // reference were kept elsewhere.
        if (mCallTask != null) {
            mCallTask.cancel();
            mCallTask = null;
        }
        if(mCallTimer != null){
            try {
                mCallTimer.cancel();
                // purge drops the cancelled tasks from the timer's queue before the reference is
                // released. As with the wait poll, a call-info request already in flight is not
                // cancelled here.
                mCallTimer.purge();
                mCallTimer = null;
            }catch (Exception e){

            }

        }
    }

    /**
     * 获取面签相关信息
     * @param orderno
     * @param assurno
     * @param bankcode
     * @param usertype
     * @param clientIdcard
     * @param callback
     */
    public void getSignInfo(String orderno, String assurno, String bankcode, int usertype,
                            String clientIdcard, final DataCallback<String> callback){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderNo", orderno);
        jsonObject.put("assurerNo", assurno);
        jsonObject.put("bankCode", bankcode);
        jsonObject.put("userType", usertype);
        jsonObject.put("clientIdCard", clientIdcard);

        // The raw ResponseBody is used so that the full JSON text can be passed through on success
        // instead of a mapped bean.
        RetrofitHelper.getInstance().create(RequestService.class).getSignInfo(jsonObject).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try
                {
                    ResponseBody body = response.body();
                    if (body == null || !response.isSuccessful()) {
                        callback.onFailure("获取订单信息失败，请稍后再试");
                        return;
                    }
                    // ResponseBody.string reads and closes the body, so it can be read only once;
                    // an IOException here is caught below and reported as the generic failure.
                    String string = body.string();
                    // An empty body returns without calling back.
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    // Parse errors from a non-JSON body are also caught below and reported with
                    // the generic failure text.
                    org.json.JSONObject obj = new org.json.JSONObject(string);
                    // optString turns a numeric code into text. For example, {"code":0} gives "0"
                    // and succeeds, while a missing code gives "" and fails with the optString
                    // value of msg, which is empty when msg is missing.
                    if ("0".equals(obj.optString("code"))) {
                        // Success hands back the whole response text, not just a data field, so
                        // the caller parses it again.
                        callback.onSuccess(string);
                    } else {
                        callback.onFailure(obj.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure("获取订单信息失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    callback.onFailure("获取订单信息超时，请检查网络后重试");
                    return;
                }
                callback.onFailure("获取订单信息失败，请稍后再试");
            }
        });
    }

    /**
     * 获取问题列表
     * @param bankCode
     * @param coopCode
     * @param callback
     */
    public void getQuestionList(String bankCode, String coopCode, final DataCallback<QuestionResult> callback){

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bankCode", bankCode);
        jsonObject.put("coopCode", coopCode);
        RetrofitHelper.getInstance().create(RequestService.class).getQuestionList(jsonObject).enqueue(new Callback<QuestionResult>() {
            @Override
            public void onResponse(Call<QuestionResult> call, Response<QuestionResult> response) {

                QuestionResult body = response.body();
                // A null body gets the fallback text. A non-null body on an unsuccessful status
                // uses its msg.
                if (body == null || !response.isSuccessful()) {
                    callback.onFailure((body == null ? "获取问题类型失败，请稍后再试" : body.getMsg()));
                    return;
                }

                // The code check runs only after the body is known to be non-null, so getMsg
                // cannot be called on null here.
                if (!("0".equals(body.getCode()))) {
                    callback.onFailure(body.getMsg());
                } else {
                    callback.onSuccess(body);
                }


            }

            @Override
            public void onFailure(Call<QuestionResult> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    callback.onFailure("获取问题类型失败，请检查网络后重试");
                    return;
                }
                callback.onFailure("获取问题类型失败，请稍后再试");
            }
        });

    }
}
