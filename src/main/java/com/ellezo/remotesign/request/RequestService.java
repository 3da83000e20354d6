/*
 * Declares the server's HTTP calls as a Retrofit interface in which every method is a POST and
 * returns a Call that does nothing until the caller runs it with execute or enqueue. Methods that
 * take a JSON body send either a String or a fastjson JSONObject, and the response is converted
 * into a result bean; getSignInfo alone returns the raw ResponseBody, which its caller must read
 * and close. Multipart methods build parts from @PartMap entries, each keyed by part name, or from
 * a ready MultipartBody.Part, and the parts go out in parameter order. Both uploadSignImg
 * overloads share one path, with or without a file part, and updateOtherImg and uploadScreenShot
 * share another path but decode into different result types.
 */
package com.ellezo.remotesign.request;

import com.alibaba.fastjson.JSONObject;
import com.ellezo.remotesign.bean.result.ALiOssResult;
import com.ellezo.remotesign.bean.result.AutoSignSaveResult;
import com.ellezo.remotesign.bean.result.BankListResult;
import com.ellezo.remotesign.bean.result.BaseResult;
import com.ellezo.remotesign.bean.result.CallinfoResult;
import com.ellezo.remotesign.bean.result.CarBandsResult;
import com.ellezo.remotesign.bean.result.CarSearchResult;
import com.ellezo.remotesign.bean.result.CarSeriesResult;
import com.ellezo.remotesign.bean.result.CarTypesResult;
import com.ellezo.remotesign.bean.result.ChangePasswordResult;
import com.ellezo.remotesign.bean.result.ClientResult;
import com.ellezo.remotesign.bean.result.EsbOrgResult;
import com.ellezo.remotesign.bean.result.LoginResult;
import com.ellezo.remotesign.bean.result.NimTokenResult;
import com.ellezo.remotesign.bean.result.QuestionResult;
import com.ellezo.remotesign.bean.result.ReportResult;
import com.ellezo.remotesign.bean.result.RouteResult;
import com.ellezo.remotesign.bean.result.RuleResult;
import com.ellezo.remotesign.bean.result.SelectInputResult;
import com.ellezo.remotesign.bean.result.SignFieldResult;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.bean.result.SignQuestionResult;
import com.ellezo.remotesign.bean.result.UploadOtherResult;
import com.ellezo.remotesign.bean.result.UploadPhotoResult;
import com.ellezo.remotesign.bean.result.UploadSignImgResult;
import com.ellezo.remotesign.bean.result.UploadVideoResult;
import com.ellezo.remotesign.bean.result.WaitMsgResult;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * Paths begin with a slash, so Retrofit resolves them against the host root of the base URL and
 * drops any path the base URL has; a base whose path is /app/ still yields /api/client/carBrands.
 */
public interface RequestService {
    /**
     * With a Gson converter like the one RetrofitHelper installs, a String body is written as a
     * JSON string literal, so a value x goes out wrapped in quotes instead of as raw text;
     * getSignRule, getCarSeries, getCarTypes, updatePassword and getNimToken send their Strings
     * the same way.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/client/getNewBankInfo")
    Call<BankListResult> getBankInfo(@Body String lean);


    @Headers("Content-Type: application/json")
    @POST
    Call<EsbOrgResult> getOrg(@Url String url, @Body JSONObject data);


    @Headers("Content-Type: application/json")
    @POST
    Call<RouteResult> getRoute(@Url String url, @Body JSONObject data);


    @Headers("Content-Type: application/json")
    @POST("/api/client/getNewRule")
    Call<RuleResult> getSignRule(@Body String id);


    /**
     * This method has no body parameter, so Retrofit still sends the POST but with an empty
     * request body, and getAliOss does the same.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/client/carBrands")
    Call<CarBandsResult> getCarBands();


    /**
     * getCarSeries and getCarTypes both take a String named brandName and send it as the whole
     * body, with no field name around it.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/client/carSeries")
    Call<CarSeriesResult> getCarSeries(@Body String brandName);

    @Headers("Content-Type: application/json")
    @POST("/api/client/carSpecs")
    Call<CarTypesResult> getCarTypes(@Body String brandName);

    /**
     * fastjson's JSONObject implements Map, so Gson writes it as a JSON object built from its
     * entries, using the keys the caller put in.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/client/searchCars")
    Call<CarSearchResult> searchCarTypes(@Body JSONObject search);

    @Headers("Content-Type: application/json")
    @POST("/api/client/dictionary")
    Call<SelectInputResult> getSelectList(@Body JSONObject data);

    /**
     * getSignField and getSignFields call different paths and decode into different result beans,
     * so swapping them changes both the request and the parsing.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/client/getNewSignField")
    Call<SignFieldResult> getSignField(@Body JSONObject data);

    @Headers("Content-Type: application/json")
    @POST("/api/client/getSignFields")
    Call<SignFieldsResult> getSignFields(@Body JSONObject data);

    //用户登录
    @Headers("Content-Type: application/json")
    @POST("/api/client/doNewLogin")
    Call<LoginResult> doLogin(@Body JSONObject data);

    //获取验证码
    @Headers("Content-Type: application/json")
    @POST("/api/client/getAuthCode")
    Call<BaseResult> getAuthCode(@Body JSONObject data);

    //用户注册
    @Headers("Content-Type: application/json")
    @POST("/api/client/addSignClient")
    Call<BaseResult> addSignClient(@Body JSONObject data);

    //修改密码
    @Headers("Content-Type: application/json")
    @POST("/api/client/updatePassword")
    Call<ChangePasswordResult> updatePassword(@Body String data);

    //忘记密码
    @Headers("Content-Type: application/json")
    @POST("/api/client/getForgetPassword")
    Call<BaseResult> forgetPassword(@Body JSONObject data);

    //修改信息
    @Headers("Content-Type: application/json")
    @POST("/api/client/updateSignClient")
    Call<BaseResult> updateSignClient(@Body JSONObject data);

    //获取签约客户列表
    @Headers("Content-Type: application/json")
    @POST("/api/client/getSignClientList")
    Call<ClientResult> getClientList(@Body JSONObject data);

    //获取等待消息
    @Headers("Content-Type: application/json")
    @POST("/api/client/getWaitMsg")
    Call<WaitMsgResult> getWaitMsg(@Body JSONObject data);

    //获取问题分组
    @Headers("Content-Type: application/json")
    @POST("/api/client/groupingList")
    Call<QuestionResult> getQuestionList(@Body JSONObject data);

    //获取NimToken
    @Headers("Content-Type: application/json")
    @POST("/api/client/getNimToken")
    Call<NimTokenResult> getNimToken(@Body String data);

    //心跳并获取通话信息
    @Headers("Content-Type: application/json")
    @POST("/api/faceSign/appHeartbeat")
    Call<CallinfoResult> getCallInfo(@Body JSONObject data);

    //oss接口
    @Headers("Content-Type: application/json")
    @POST("/api/client/getAliOssEncrypt")
    Call<ALiOssResult> getAliOss();

    //用户图片上传
    @Multipart
    @POST("/api/report/uploadAppUser")
    Call<UploadSignImgResult> uploadSignImg(@PartMap Map<String, RequestBody> map, @Part MultipartBody.Part imgFront);

    //用户图片上传
    @Multipart
    @POST("/api/report/uploadAppUser")
    Call<UploadSignImgResult> uploadSignImg(@PartMap Map<String, RequestBody> map);

    //视频上传
    @Multipart
    @POST("/api/report/uploadAppNewSignVideo")
    Call<UploadVideoResult> uploadAutoVideo(@PartMap Map<String, RequestBody> map, @Part MultipartBody.Part imgFront);

    //图片上传
    @Multipart
    @POST("/api/report/uploadImg")
    Call<UploadOtherResult> updateOtherImg(@Part MultipartBody.Part file);


    //身份证识别
    @Multipart
    @POST("/api/report/ocrIdCard")
    Call<UploadPhotoResult> uploadIdCardPhoto(@PartMap Map<String, RequestBody> map, @Part MultipartBody.Part file);


    //日志上传
    @Multipart
    @POST("/api/file/uploadSignImg")
    Call<BaseResult> uploadUserLog(@Part("fileName") RequestBody fileName, @Part MultipartBody.Part file);

    //上传截图
    @Multipart
    @POST("/api/report/uploadImg")
    Call<BaseResult> uploadScreenShot(@Part MultipartBody.Part imgFront, @PartMap Map<String, RequestBody> map);

    //获取订单信息
    @Headers("Content-Type: application/json")
    @POST("/api/report/getOrderInfor")
    Call<ResponseBody> getSignInfo(@Body JSONObject data);


    //获取签约报告列表
    @Headers("Content-Type: application/json")
    @POST("/api/report/getClientSignReportList")
    Call<ReportResult> getSignReportList(@Body JSONObject data);

    //自动签问题
    @Headers("Content-Type: application/json")
    @POST("/api/report/getNewQuerySignQuestion")
    Call<SignQuestionResult> getAutoSignQuestion(@Body JSONObject data);

    //保存自动签结果
    @Headers("Content-Type: application/json")
    @POST("/api/report/saveAutoSignResult")
    Call<AutoSignSaveResult> saveAutoSignResult(@Body JSONObject data);
}
