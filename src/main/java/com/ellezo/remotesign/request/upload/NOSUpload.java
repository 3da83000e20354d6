/*
 * Process-wide singleton that uploads files to the server in resumable chunks. fileUploadInit asks
 * nos/init for a token, bucket and object name. putFileByHttps then starts a thread that posts the
 * file chunk by chunk to nos/upload, resuming from a given offset. After each chunk the server
 * returns the next offset; it is reported as a new context and the loop goes on until the whole
 * file is sent. Contexts can be saved per file path in SharedPreferences so a later call resumes.
 * The shared Config supplies the app key, accid and token, and must be set before init.
 */
package com.ellezo.remotesign.request.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.netease.cloud.nos.android.core.CallRet;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a video to the sign server's object store in resumable chunks: an upload is first
 * opened (nos/init gives the token, bucket and object), then the file is sent chunk by chunk
 * (nos/upload), each answer naming the offset to go on from (the checkpoint).
 */
public class NOSUpload {

    /**
     * Each request carries at most 524288 bytes. A 1,200,000-byte file goes as chunks at offsets
     * 0, 524288 and 1048576; the last chunk holds 151424 bytes.
     */
    private static final int CHUNK = 512 * 1024;
    private static NOSUpload instance;

    /**
     * Maps a file's absolute path to its last saved offset, stored as a string.
     */
    private final SharedPreferences contexts;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
    /**
     * Until setConfig is called, init sends null appKey and accid and an empty token header.
     */
    private Config config = new Config();

    public static class Config {
        public String appKey;
        public String accid;
        public String token;
    }

    /**
     * A running upload.
     */
    public static class UploadExecutor {
        private final Thread thread;
        /**
         * The field is volatile so the upload thread sees a cancel set from another thread. It is
         * checked only before each chunk, so a chunk already being sent still completes.
         */
        private volatile boolean canceled;

        UploadExecutor(Thread thread) {
            this.thread = thread;
        }

        /**
         * Waits for the upload thread to end. Its last callback is only posted to the main thread
         * by then, and may not have run yet.
         */
        public void join() throws InterruptedException {
            thread.join();
        }

        public void cancel() {
            canceled = true;
        }
    }

    private NOSUpload(Context context) {
        contexts = context.getSharedPreferences("nos_upload_context", Context.MODE_PRIVATE);
    }

    public static synchronized NOSUpload getInstace(Context context) {
        if (instance == null) {
            // The application context is stored so the singleton never keeps an Activity alive.
            instance = new NOSUpload(context.getApplicationContext());
        }
        return instance;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getUploadContext(File file) {
        return contexts.getString(file.getAbsolutePath(), null);
    }

    public void setUploadContext(File file, String context) {
        contexts.edit().putString(file.getAbsolutePath(), context).apply();
    }

    /** The callback, told on the main thread. */
    private static NOSUploadHandler.UploadCallback onMain(final NOSUploadHandler.UploadCallback c) {
        // Each callback is posted to the main looper, so the target runs on the main thread in the
        // order the events happened.
        final Handler main = new Handler(Looper.getMainLooper());
        return new NOSUploadHandler.UploadCallback() {
            public void onUploadContextCreate(final String oldContext, final String newContext) {
                main.post(() -> c.onUploadContextCreate(oldContext, newContext));
            }

            public void onProcess(final long current, final long total) {
                main.post(() -> c.onProcess(current, total));
            }

            public void onSuccess(final CallRet ret) {
                main.post(() -> c.onSuccess(ret));
            }

            public void onFailure(final CallRet ret) {
                main.post(() -> c.onFailure(ret));
            }

            public void onCanceled(final CallRet ret) {
                main.post(() -> c.onCanceled(ret));
            }
        };
    }

    private static String url(String path) {
        String base = RetrofitHelper.getBaseUrl();
        // Adds exactly one slash between base and path. A base ".../api" or ".../api/" with
        // "nos/init" gives ".../api/nos/init".
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    /**
     * Opens an upload of fileName as objectName; the callback is told on a background thread.
     */
    public void fileUploadInit(final String fileName, final String objectName, final int expireSec, final int type,
                               final String callbackUrl, String description, int watermarkId, String userDefInfo,
                               final NOSUploadHandler.UploadInitCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                body.put("fileName", fileName);
                body.put("objectName", objectName);
                body.put("expireSec", expireSec);
                body.put("type", type);
                body.put("callbackUrl", callbackUrl);
                body.put("appKey", config.appKey);
                body.put("accid", config.accid);
                Request request = new Request.Builder().url(url("nos/init"))
                        .header("token", config.token == null ? "" : config.token)
                        .post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build();
                try (Response response = client.newCall(request).execute()) {
                    // A body that is not JSON, or a missing body, throws here; the catch then
                    // reports onFail(-1, message).
                    JSONObject result = JSONObject.parseObject(response.body().string());
                    JSONObject data = result.getJSONObject("data");
                    if ("0".equals(result.getString("code")) && data != null) {
                        callback.onSuccess(data.getString("token"), data.getString("bucket"), data.getString("object"));
                    } else {
                        // The HTTP status is passed along with the server's msg, even when the
                        // status is 200 but the code is not "0".
                        callback.onFail(response.code(), result.getString("msg"));
                    }
                } catch (Exception e) {
                    // getMessage can be null; String.valueOf turns that into the text "null".
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Sends the file from the checkpoint context (from the start when null); the callback is told
     * on the main thread.
     */
    public UploadExecutor putFileByHttps(final File file, final String context, final String bucket, final String object,
                                         final String token, final NOSUploadHandler.UploadCallback target) {
        final NOSUploadHandler.UploadCallback callback = onMain(target);
        // The one-element array lets run() reach the executor created after the Runnable. It is
        // filled before start, so the thread never sees null.
        final UploadExecutor[] executor = new UploadExecutor[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long total = file.length();
                long offset = 0;
                try {
                    // A context that is not a number is ignored, and the upload restarts from
                    // offset 0.
                    offset = context == null ? 0 : Long.parseLong(context);
                } catch (NumberFormatException ignored) {
                }
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    byte[] buffer = new byte[CHUNK];
                    String last = null;
                    // A do-while loop, so an empty file still sends one request with 0 bytes and
                    // complete=true.
                    do {
                        if (executor[0].canceled) {
                            callback.onCanceled(new CallRet(0, "canceled"));
                            return;
                        }
                        in.seek(offset);
                        // At end of file read returns -1; max turns that into an empty body
                        // instead of a negative length.
                        int n = Math.max(0, in.read(buffer));
                        // Marks the chunk that reaches the end. For 1,200,000 bytes: 1048576 +
                        // 151424 = 1200000, which is >= total, so the third chunk sends
                        // complete=true.
                        boolean complete = offset + n >= total;
                        HttpUrl url = HttpUrl.parse(url("nos/upload")).newBuilder()
                                .addQueryParameter("bucket", bucket).addQueryParameter("object", object)
                                .addQueryParameter("offset", String.valueOf(offset))
                                .addQueryParameter("complete", String.valueOf(complete)).build();
                        Request request = new Request.Builder().url(url).header("x-nos-token", token == null ? "" : token)
                                .post(RequestBody.create(MediaType.parse("application/octet-stream"), buffer, 0, n)).build();
                        try (Response response = client.newCall(request).execute()) {
                            last = response.body().string();
                            JSONObject result = JSONObject.parseObject(last);
                            // Any code other than "0" stops the upload and passes the raw response
                            // text in the CallRet.
                            if (!"0".equals(result.getString("code"))) {
                                callback.onFailure(new CallRet(response.code(), last));
                                return;
                            }
                            // The next position comes from the server's answer, not from offset +
                            // n.
                            String next = result.getJSONObject("data").getString("offset");
                            // The old and new offsets are reported so the caller can save the new
                            // one with setUploadContext.
                            callback.onUploadContextCreate(String.valueOf(offset), next);
                            offset = Long.parseLong(next);
                        }
                        callback.onProcess(offset, total);
                    } while (offset < total);
                    callback.onSuccess(new CallRet(200, last));
                } catch (IOException | RuntimeException e) {
                    callback.onFailure(new CallRet(-1, String.valueOf(e.getMessage())));
                }
            }
        });
        // Assigned before start so the cancel check inside run() finds it.
        executor[0] = new UploadExecutor(thread);
        thread.start();
        return executor[0];
    }
}
