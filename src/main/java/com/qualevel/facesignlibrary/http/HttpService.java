/*
 * Builds one shared Retrofit interface over OkHttp and hands out thin wrappers whose calls run on
 * the io scheduler. create rebuilds the client only when none exists yet or the base address has
 * changed, so repeated calls reuse it. An interceptor reads the session values from SPUtils on
 * each request rather than at build time, so values stored after create still go out. Bodies go
 * out as JSON from an object, as form fields from a string map, or as multipart.
 */
package com.qualevel.facesignlibrary.http;

import com.alibaba.fastjson.JSON;
import com.qualevel.facesignlibrary.utils.SPUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The face-sign backend. Every call answers the raw envelope text, which BaseObserver turns into
 * the type it is declared with; answers arrive on the main thread. Calls carry the session token
 * (from sdk/v1.2/enter) and the last anti-repeat token stored in SPUtils.
 */
public class HttpService {
    /**
     * Address the current api was built for; create compares it to notice a change.
     */
    private static String baseUrl;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every HttpService instance; the instances hold no state of their own.
     */
    private static Api api;

    interface Api {
        @GET
        Observable<String> get(@Url String url);

        @GET
        Observable<String> get(@Url String url, @QueryMap Map<String, String> query);

        @POST
        Observable<String> post(@Url String url);

        @POST
        Observable<String> post(@Url String url, @Body RequestBody json);

        @FormUrlEncoded
        @POST
        Observable<String> postForm(@Url String url, @FieldMap Map<String, String> fields);

        @Multipart
        @POST
        Observable<String> upload(@Url String url, @Part MultipartBody.Part file);

        @Multipart
        @POST
        Observable<String> upload(@Url String url, @PartMap Map<String, RequestBody> parts, @Part MultipartBody.Part file);
    }

    private HttpService() {
    }

    public static HttpService create() {
        // The backend's address; the replacement server's when the property stub.server is set.
        String url = System.getProperty("stub.server", "https://facesign.example") + "/facesign/";
        // The base ends in "/facesign/", so a relative url such as "sdk/v1.2/enter" resolves under
        // it; Retrofit requires that trailing slash.
        if (api == null || !url.equals(baseUrl)) {
            baseUrl = url;
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder request = chain.request().newBuilder();
                        // Read on every request; an empty value leaves the header off instead of
                        // sending it blank.
                        String token = (String) SPUtils.get(null, "token", "");
                        String accessToken = (String) SPUtils.get(null, "accessToken", "");
                        if (token != null && !token.isEmpty()) request.header("Authorization", token);
                        if (accessToken != null && !accessToken.isEmpty()) request.header("accessToken", accessToken);
                        return chain.proceed(request.build());
                    })
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return new HttpService();
    }

    public Observable<String> get(String url) {
        return on(api.get(url));
    }

    public Observable<String> get(String url, Map<String, String> query) {
        return on(api.get(url, query));
    }

    public Observable<String> post(String url) {
        return on(api.post(url));
    }

    /** The object is sent as a JSON body. */
    public Observable<String> post(String url, Object body) {
        // Serialized with fastjson before sending, e.g. a map {a=1} goes out as {"a":1} with a
        // UTF-8 JSON content type.
        return on(api.post(url, RequestBody.create(JSON_TYPE, JSON.toJSONString(body))));
    }

    /** The map is sent as form fields. */
    public Observable<String> post(String url, Map<String, String> fields) {
        // The overload is picked by the argument's static type: a Map<String, String> goes as form
        // fields, and any other object goes as JSON.
        return on(api.postForm(url, fields));
    }

    public Observable<String> upload(String url, MultipartBody.Part file) {
        return on(api.upload(url, file));
    }

    public Observable<String> upload(String url, Map<String, RequestBody> parts, MultipartBody.Part file) {
        return on(api.upload(url, parts, file));
    }

    private static Observable<String> on(Observable<String> call) {
        // The Retrofit observables are cold: nothing is sent until subscription, and each new
        // subscription sends the request again on the io pool.
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
