/*
 * Builds and sends http requests through one shared OkHttpClient that is created lazily under a
 * lock. A Link holds the state of one request (ordered params and headers, file parts, callbacks
 * and a save folder) until get(), post() or getFile() turns it into a Request. get() puts the
 * params in the query, post() picks a JSON, multipart or form body, and getFile() streams the
 * reply into a file. The call runs on OkHttp's threads, where the body is read. Results and
 * failures are then posted to the main-thread handler, and each outcome is also written to
 * AppLogger.
 */
package com.ly.baselibrary.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennetra.json.Json;
import com.ly.baselibrary.entity.NetBean;
import com.ly.baselibrary.entity.NetCallBack;
import com.ly.baselibrary.entity.ProgressCallBack;
import com.ly.baselibrary.entity.StringCallBack;
import com.ly.baselibrary.ui.AppLogger;
import com.ly.baselibrary.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Http over OkHttp. A Link collects the url, params, headers and callbacks, then one of get(),
 * post() or getFile() sends it. Every callback runs on the main thread. The server answers with
 * {code, msg, data}: the body goes to ok as text and to okBean as a NetBean, after the global
 * okBeanDealer has seen it. A network failure or an http status other than 2xx goes to error.
 */
public class LoeHttp {
    /**
     * Bound to the main looper, so every callback posted through it may touch views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built once by client() and reused by every Link, so all requests share its connection pool
     * and timeouts.
     */
    private static OkHttpClient client;
    private static NetCallBack okBeanDealer;

    /**
     * Only builds the shared client ahead of time; without this call, the first send builds it.
     */
    public static void init(Context context) {
        client();
    }

    /**
     * Synchronized so that two threads sending for the first time at the same moment still build
     * one client. Timeouts are 15 s to connect and 30 s for each read or write.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Runs on every NetBean before the request's own okBean.
     */
    public static void setOkBeanDealer(NetCallBack dealer) {
        okBeanDealer = dealer;
    }

    /**
     * Nothing is sent until get(), post() or getFile() is called on the returned Link.
     */
    public static Link link(String url) {
        return new Link(url);
    }

    /**
     * Downloads url into FileUtil.basePath (or the save dir). The download starts once the calling
     * chain has set its callbacks; ok gets the saved path.
     */
    public static Link getFile(String url) {
        final Link link = new Link(url);
        // Posting defers the send to a later turn of the main loop, so when this is called on the
        // main thread the chained ok, progress and error calls have already returned. Calling
        // getFile() on the returned Link as well would send a second request.
        handler.post(new Runnable() {
            @Override
            public void run() {
                link.getFile();
            }
        });
        return link;
    }

    public static class Link {
        private final String url;
        /**
         * Insertion order is kept, so query and form fields go out in the order they were given;
         * putting an existing key again keeps its first place with the new value.
         */
        private final Map<String, Object> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Each entry is {key, path}. The same key may be added more than once, and nothing is
         * checked until post() builds the body.
         */
        private final List<String[]> files = new ArrayList<>();
        private StringCallBack error;
        /**
         * Receives the body text, or, for a download, the saved file's absolute path.
         */
        private StringCallBack ok;
        private NetCallBack okBean;
        private ProgressCallBack progress;
        private String saveDir;

        Link(String url) {
            this.url = url;
        }

        /**
         * A null value is not sent.
         */
        public Link param(String key, Object value) {
            // Passing null clears a value set earlier, e.g. param("page", 1) then param("page",
            // null) sends no page at all.
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
            return this;
        }

        /**
         * A null map is ignored; each entry goes through param(key, value), so null values drop
         * out here too.
         */
        public Link param(Map<String, ?> map) {
            if (map != null) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    param(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * Each key is copied through param(key, json.opt(key)), so a null from opt drops that key.
         */
        public Link param(Json json) {
            if (json != null) {
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    param(key, json.opt(key));
                }
            }
            return this;
        }

        /**
         * Content-Type application/json makes post() send the params as a JSON body.
         */
        public Link header(String key, String value) {
            // A null value removes the header.
            if (value == null) {
                headers.remove(key);
            } else {
                headers.put(key, value);
            }
            return this;
        }

        /**
         * Attached files make post() send multipart/form-data.
         */
        public Link file(String key, String path) {
            files.add(new String[]{key, path});
            return this;
        }

        public Link error(StringCallBack error) {
            this.error = error;
            return this;
        }

        public Link ok(StringCallBack ok) {
            this.ok = ok;
            return this;
        }

        public Link okBean(NetCallBack okBean) {
            this.okBean = okBean;
            return this;
        }

        public Link progress(ProgressCallBack progress) {
            this.progress = progress;
            return this;
        }

        /**
         * The folder getFile() saves into.
         */
        public Link save(String dir) {
            this.saveDir = dir;
            return this;
        }

        /**
         * Params are appended after any query already in the url, each value through
         * String.valueOf, e.g. "/list?type=a" with param("page", 2) becomes "/list?type=a&page=2".
         * An unparsable url has already been reported by parsedUrl(), so nothing is sent.
         */
        public void get() {
            HttpUrl httpUrl = parsedUrl();
            if (httpUrl == null) {
                return;
            }
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            send(request(builder.build()).get().build(), false);
        }

        /**
         * body() chooses the body form; a bad url only reaches error.
         */
        public void post() {
            HttpUrl httpUrl = parsedUrl();
            if (httpUrl != null) {
                send(request(httpUrl).post(body()).build(), false);
            }
        }

        /**
         * Params are not added to the url here; only the headers go with the GET.
         */
        public void getFile() {
            HttpUrl httpUrl = parsedUrl();
            if (httpUrl != null) {
                send(request(httpUrl).get().build(), true);
            }
        }

        private HttpUrl parsedUrl() {
            // HttpUrl.parse returns null for anything that is not a well-formed http or https url.
            // The error callback then gets the message, and every caller stops.
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                fail("地址错误：" + url);
            }
            return httpUrl;
        }

        /**
         * Content-Type is left out because the RequestBody's media type supplies it.
         * addUnsafeNonAscii lets values with non-ASCII characters, such as Chinese text, through
         * where add() would throw.
         */
        private Request.Builder request(HttpUrl httpUrl) {
            Headers.Builder builder = new Headers.Builder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (!entry.getKey().equalsIgnoreCase("Content-Type")) {
                    builder.addUnsafeNonAscii(entry.getKey(), entry.getValue());
                }
            }
            return new Request.Builder().url(httpUrl).headers(builder.build());
        }

        /**
         * Matches case-insensitively. Returning an empty string when the header is absent lets
         * body() test it without a null check.
         */
        private String contentType() {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("Content-Type")) {
                    return entry.getValue();
                }
            }
            return "";
        }

        /**
         * A JSON content type wins even when files were added, so in that case the files are not
         * sent. With files, the params become text parts, and each file becomes a part whose type
         * is guessed from its name: "a.png" gives image/png, and an unknown extension gives
         * application/octet-stream. Otherwise the params go out url-encoded; with no params that
         * is an empty form, which is still a valid POST body.
         */
        private RequestBody body() {
            String contentType = contentType();
            if (contentType.toLowerCase().contains("application/json")) {
                // The header's own value, including any charset, is kept as the media type.
                return RequestBody.create(MediaType.parse(contentType), new Json(params).toString());
            }
            if (!files.isEmpty()) {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
                for (String[] file : files) {
                    File f = new File(file[1]);
                    String mime = URLConnection.guessContentTypeFromName(f.getName());
                    builder.addFormDataPart(file[0], f.getName(),
                            RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), f));
                }
                return builder.build();
            }
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return builder.build();
        }

        /**
         * Hands the body on as text (and as a NetBean), or, for a file, saves it and hands on its path.
         */
        private void send(Request request, final boolean toFile) {
            // enqueue returns at once. Both callbacks run on OkHttp's worker threads, so every
            // result reaches the main thread through handler or fail().
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail("网络连接失败：" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A non-2xx status reports only the code; the body is not read.
                        if (!response.isSuccessful()) {
                            fail("请求失败：" + response.code());
                            return;
                        }
                        // The body is read or saved here, off the main thread, because the finally
                        // block closes the response before the posted runnable runs.
                        final String text = toFile ? write(response.body(), response.request().url()) : response.body().string();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                log(text);
                                // ok runs first for both kinds of request. A download then stops,
                                // so okBeanDealer and okBean never see a file path.
                                if (ok != null) {
                                    ok.logic(text);
                                }
                                if (toFile) {
                                    return;
                                }
                                // The same NetBean instance goes first to okBeanDealer, then to
                                // okBean.
                                NetBean bean = new NetBean(text);
                                if (okBeanDealer != null) {
                                    okBeanDealer.result(bean);
                                }
                                if (okBean != null) {
                                    okBean.result(bean);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // An IOException while reading or saving lands here; a download's message
                        // is labelled differently from a failed read.
                        fail((toFile ? "下载失败：" : "网络连接失败：") + e.getMessage());
                    } finally {
                        // Closing in finally releases the connection on every path, including
                        // after an error status.
                        response.close();
                    }
                }
            });
        }

        /**
         * Saves the body as saveDir (or FileUtil.basePath) plus the last part of the url, reporting
         * progress on the main thread.
         */
        private String write(ResponseBody body, HttpUrl httpUrl) throws IOException {
            // saveDir, when set, replaces FileUtil.basePath.
            String dir = saveDir != null ? saveDir : FileUtil.basePath;
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            List<String> segments = httpUrl.pathSegments();
            String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
            // Empty names, and names that could point outside the folder, are replaced by the
            // current time in milliseconds. An existing file with the chosen name is overwritten.
            if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..")) {
                name = String.valueOf(System.currentTimeMillis());
            }
            File file = new File(folder, name);
            // contentLength() is -1 when the server sends no length. progress then gets -1 as its
            // total, and done never equals it.
            final long total = body.contentLength();
            long done = 0;
            long lastPost = 0;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.currentTimeMillis();
                    // Posts about once per 100 ms, plus the last chunk when the length is known.
                    // The first chunk always posts, since lastPost starts at 0. For example, a 1
                    // MB body read in 8 KB chunks takes 128 reads but gives only a few posts on a
                    // fast link.
                    if (progress != null && (now - lastPost > 100 || done == total)) {
                        lastPost = now;
                        // Copied into a final local because done keeps growing while the runnable
                        // waits.
                        final long current = done;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.onChange(total, current);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // A failed download leaves no partial file: the stream is closed, the file is
                // deleted and the exception is rethrown to send().
                out.close();
                file.delete();
                throw e;
            } finally {
                in.close();
            }
            out.close();
            return file.getAbsolutePath();
        }

        /**
         * Callable from OkHttp threads or from the main thread. The message is logged even when no
         * error callback is set.
         */
        private void fail(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    log(msg);
                    if (error != null) {
                        error.logic(msg);
                    }
                }
            });
        }

        /**
         * One AppLogger row per request: url, params and the result text.
         */
        private void log(String result) {
            // Called on the main thread for successes and failures alike.
            AppLogger.add(new Json().put("url", url).put("params", new Json(params).toString()).put("result", result));
        }
    }
}
