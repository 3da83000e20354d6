// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;

public interface MsgService {
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Sends through the cloud (the replacement server keeps it for the receiver); without a cloud it fails with 1000 (no network). */
    class Local implements MsgService {
        @Override
        public InvocationFuture<Void> sendMessage(final IMMessage message, boolean resend) {
            final Handler main = new Handler(Looper.getMainLooper());
            final RequestCallback<Void>[] callback = new RequestCallback[1];
            new Thread(() -> {
                int code = 200;
                try {
                    if (!NimCloud.present()) code = 1000;
                    else NimCloud.post("msg/send", new JSONObject().put("uuid", message.getUuid()).put("from", message.getFromAccount())
                            .put("to", message.getSessionId()).put("sessionType", String.valueOf(message.getSessionType()))
                            .put("type", message.getMsgType().getValue()).put("content", message.getContent()));
                } catch (NimCloud.CloudException e) {
                    code = e.code;
                } catch (Exception e) {
                    code = 1000;
                }
                final int result = code;
                main.post(() -> {
                    synchronized (callback) {
                        if (callback[0] == null) return;
                        if (result == 200) callback[0].onSuccess(null);
                        else callback[0].onFailed(result);
                    }
                });
            }).start();
            return cb -> {
                synchronized (callback) {
                    callback[0] = cb;
                }
            };
        }
    }
}
