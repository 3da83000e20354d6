/*
 * Builds and caches the Retrofit clients used to call the server, all held in one shared instance.
 * create serves ordinary calls with 20-second timeouts, createUploadRetrofit serves uploads with
 * 160-second timeouts, and createLoginRetrofit builds a plain client on every call. The first two
 * share an interceptor that stamps each request with the current token, device details and the
 * assurer and order numbers, reading them from this object's fields when the request is sent. The
 * base URL lives in preferences, so setURL saves it there before rebuilding, and every client
 * delivers its callbacks on the main thread.
 */
package com.ellezo.remotesign.request;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ellezo.remotesign.utils.SpUtils;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    /**
     * Holds the last base URL read or set; getBaseUrl overwrites it from preferences on every
     * call.
     */
    private static String URL;
    /**
     * Created eagerly when the class loads, so every caller shares this instance along with its
     * token and numbers.
     */
    private static final RetrofitHelper INSTANCE = new RetrofitHelper();
    /**
     * Callbacks run on the main thread, as Retrofit runs them on Android (it does not detect
     * Android when the app is hosted on a JVM).
     */
    private static final Executor MAIN_THREAD = new Executor() {
        // The Handler is bound to the main looper, so each posted callback runs on the main
        // thread's queue.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
    /**
     * Built lazily by create and replaced by setURL and setToken; services created earlier keep
     * the instance they came from, including its old base URL.
     */
    private Retrofit retrofit;
    private Retrofit loginRetrofit;
    /**
     * Built lazily by createUploadRetrofit; setURL clears it so the next upload picks up the new
     * base URL.
     */
    private Retrofit uploadRetrofit;

    /**
     * Already carries the "Bearer " prefix added by setToken and is sent unchanged as
     * Authorization.
     */
    private String token;
    private String assurerNo;
    private String orderNo;

    /**
     * Saved first because createRetrofit reads the base URL back from preferences. uploadRetrofit
     * is dropped and rebuilt on next use with the new base URL.
     */
    public void setURL(String url) {
        this.URL = url;
        SpUtils.getInstance().setStringValue("sp_base_url", URL);
        retrofit = createRetrofit();
        uploadRetrofit = null;
    }

    /**
     * The interceptors read this field at send time, so the next request carries it without any
     * rebuild; setOrderNo works the same way.
     */
    public void setAssurerNo(String assurerNo) {
        this.assurerNo = assurerNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    private RetrofitHelper() {

    }

    public static RetrofitHelper getInstance() {
        return INSTANCE;
    }

    public <T> T create(final Class<T> service) {
        if (retrofit == null) {
            retrofit = createRetrofit();
        }
        return retrofit.create(service);
    }

    public <T> T createUploadRetrofit(final Class<T> service) {
        if (uploadRetrofit == null) {
            uploadRetrofit = createRetrofitForUpload();
        }
        return uploadRetrofit.create(service);
    }

    private Retrofit createRetrofitForUpload() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // header replaces any header of the same name, and each value is kept non-null
                // because OkHttp rejects null header values. With no token the Authorization
                // header reads "empty", and after setToken("abc") it reads "Bearer abc".
                Request.Builder newBuilder = request.newBuilder()
                        .header("Authorization", TextUtils.isEmpty(token) ? "empty" : token)
                        .header("brandInfo", Build.BOARD + "," + Build.MODEL)
                        .header("sysVersion", "API" + Build.VERSION.SDK_INT)
                        .header("sdkVersion", "3.2.1")
                        .header("assurerNo", TextUtils.isEmpty(assurerNo) ? "" : assurerNo)
                        .header("clientType", "5")
                        .header("orderNo", TextUtils.isEmpty(orderNo) ? "" : orderNo)
                        .method(request.method(), request.body());
                Request newRequest = newBuilder.build();
                return chain.proceed(newRequest);
            }
        });
        // uploads get a longer timeout than regular requests
        OkHttpClient okHttpClient = builder
                .connectTimeout(160L, TimeUnit.SECONDS)
                .readTimeout(160L, TimeUnit.SECONDS)
                .writeTimeout(160L, TimeUnit.SECONDS)
                .build();
        // The base URL is read from preferences once, when this instance is built, not on each
        // request.
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(okHttpClient)
                .build();
    }

    public <T> T createLoginRetrofit(final Class<T> service) {
        // Built anew on every call with no custom client, so these requests carry none of the
        // interceptor headers and use OkHttp's default timeouts.
        loginRetrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
        return loginRetrofit.create(service);
    }

    private Retrofit createRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Sets the same headers as the upload client; only the 20-second timeouts below
                // differ.
                Request.Builder newBuilder = request.newBuilder()
                        .header("Authorization", TextUtils.isEmpty(token) ? "empty" : token)
                        .header("brandInfo", Build.BOARD + "," + Build.MODEL)
                        .header("sysVersion", "API" + Build.VERSION.SDK_INT)
                        .header("sdkVersion", "3.2.1")
                        .header("assurerNo", TextUtils.isEmpty(assurerNo) ? "" : assurerNo)
                        .header("clientType", "5")
                        .header("orderNo", TextUtils.isEmpty(orderNo) ? "" : orderNo)
                        .method(request.method(), request.body());
                Request newRequest = newBuilder.build();
                return chain.proceed(newRequest);
            }
        });
        OkHttpClient okHttpClient = builder
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .client(okHttpClient)
                .build();
    }

    public void setToken(String token) {
        this.token = "Bearer " + token;
        // The interceptors read token at send time, so the upload client, which is not rebuilt
        // here, also sends the new value.
        retrofit = createRetrofit();
    }

    public static String getBaseUrl() {
        // A saved value wins. Otherwise the default comes from the stub.server property or a fixed
        // host, with a trailing slash added because Retrofit rejects a base URL whose path does
        // not end in one. A value saved by setURL is used exactly as given.
        URL = SpUtils.getInstance().getStringValue("sp_base_url", System.getProperty("stub.server", "https://sign.example") + "/");
        return URL;
    }
}
