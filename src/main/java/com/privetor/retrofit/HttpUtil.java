/*
 * Wraps one lazily built Retrofit service that sends and receives plain strings. Static setters
 * change the base url, OkHttp client and interceptor list and clear the cached instance; the
 * params interceptor and failure message are instead read at each request. A Builder collects a
 * url, params and callbacks, resolves the url against an optional HttpTarget and merges params. It
 * then either enqueues the call or returns the Call to the caller. Replies reach the callbacks
 * through one Handler.
 */
package com.privetor.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.privetor.retrofit.interfaces.Failure;
import com.privetor.retrofit.interfaces.HttpTarget;
import com.privetor.retrofit.interfaces.ParamsInterceptor;
import com.privetor.retrofit.interfaces.Success;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit with String bodies. The static settings take effect on the next getInstance(). A
 * Builder sends one request; success and failure run on the main thread.
 */
public class HttpUtil {
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread OkHttp
     * answers on.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static String baseUrl = "http://localhost/";
    private static ParamsInterceptor paramsInterceptor;
    private static OkHttpClient client;
    private static final List<Interceptor> interceptors = new ArrayList<>();
    private static String message;
    private static HttpUtil instance;

    private final ApiInterface api;

    private HttpUtil() {
        // newBuilder keeps the given client's settings and its own interceptors; the listed
        // interceptors are appended after them.
        OkHttpClient.Builder builder = client != null ? client.newBuilder() : new OkHttpClient.Builder();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiInterface.class);
    }

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    public static synchronized void setBaseUrl(String url) {
        if (Util.isValid(url)) {
            baseUrl = url.endsWith("/") ? url : url + "/";
            // Clearing instance makes the next getInstance rebuild with this url; a Call already
            // made keeps the old one.
            instance = null;
        }
    }

    public static synchronized void setParamsInterceptor(ParamsInterceptor interceptor) {
        paramsInterceptor = interceptor;
    }

    public static synchronized void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
        instance = null;
    }

    public static synchronized void addInterceptors(List<Interceptor> list) {
        if (list != null) {
            // Interceptors only accumulate; adding the same one twice registers it twice.
            interceptors.addAll(list);
            instance = null;
        }
    }

    /**
     * The text failure gets instead of the exception's own message.
     */
    public static synchronized void message(String msg) {
        message = msg;
    }

    public static class Builder {
        private final String url;
        /**
         * Insertion order is kept, and a repeated key overwrites its earlier value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private HttpTarget target;
        private Success success;
        private Failure failure;

        public Builder(String url) {
            this.url = url;
        }

        /**
         * A null value is not sent.
         */
        public Builder params(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        public Builder paramsMap(Map<String, String> map) {
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Goes through params, so null values are dropped here too.
                    params(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * A relative url goes to the target's host, and the target's params are sent too.
         */
        public Builder target(HttpTarget target) {
            this.target = target;
            return this;
        }

        public Builder success(Success success) {
            this.success = success;
            return this;
        }

        public Builder failure(Failure failure) {
            this.failure = failure;
            return this;
        }

        public void get() {
            enqueue(callGet());
        }

        public void post() {
            enqueue(callPost());
        }

        public Call<String> callGet() {
            // getInstance is called each time, so a Call made after a settings change uses the
            // rebuilt client.
            return getInstance().api.get(fullUrl(), allParams(), new HashMap<String, String>());
        }

        public Call<String> callPost() {
            return getInstance().api.post(fullUrl(), allParams(), new HashMap<String, String>());
        }

        private String fullUrl() {
            // Absolute urls are sent as they are, even when a target is set.
            if (target == null || url.startsWith("http://") || url.startsWith("https://")) {
                return url;
            }
            String host = target.getHost();
            if (host.endsWith("/") && url.startsWith("/")) {
                return host + url.substring(1);
            }
            if (!host.endsWith("/") && !url.startsWith("/")) {
                return host + "/" + url;
            }
            return host + url;
        }

        private Map<String, String> allParams() {
            Map<String, String> all = new LinkedHashMap<>();
            if (target != null && target.getParams() != null) {
                // Target params go in first, so a builder param with the same key replaces the
                // target's value.
                all.putAll(target.getParams());
            }
            all.putAll(params);
            ParamsInterceptor interceptor = paramsInterceptor;
            if (interceptor != null) {
                // The interceptor sees the merged map and may replace it; any null values it
                // leaves are filtered out below.
                all = interceptor.intercept(all);
            }
            Map<String, String> sent = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : all.entrySet()) {
                if (entry.getValue() != null) {
                    sent.put(entry.getKey(), entry.getValue());
                }
            }
            return sent;
        }

        private void enqueue(Call<String> call) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // A null body reaches success as an empty string.
                        final String body = response.body() == null ? "" : response.body();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (success != null) {
                                    success.onSuccess(body);
                                }
                            }
                        });
                    } else {
                        // A non-2xx reply goes to failure with its http status and an
                        // HttpException wrapping the response.
                        fail(response.code(), response.message(), new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // No response at all, such as a network error or timeout, reports code -1.
                    fail(-1, t.getMessage(), t);
                }
            });
        }

        private void fail(final int code, String text, final Throwable e) {
            // Order of choice: the global message when Util.isValid accepts it, else the response
            // or exception text, else a fixed fallback text.
            final String msg = Util.isValid(message) ? message : Util.isValid(text) ? text : "网络错误";
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (failure != null) {
                        failure.onFailure(code, msg, e);
                    }
                }
            });
        }
    }
}
