// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();

    /**
     * Logs in on this device only: an account and a token are needed (code 302, as the SDK's
     * "wrong account or token", when either is missing); the token was issued by the app's server.
     */
    class Local implements AuthService {
        private String account;

        @Override
        public InvocationFuture<LoginInfo> login(final LoginInfo info) {
            return new InvocationFuture<LoginInfo>() {
                @Override
                public void setCallback(final RequestCallback<LoginInfo> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
                                if (callback != null) callback.onFailed(302);
                            } else {
                                account = info.getAccount();
                                if (callback != null) callback.onSuccess(info);
                            }
                        }
                    });
                }
            };
        }

        @Override
        public void logout() {
            account = null;
        }

        /** The account logged in on this device (null: none). */
        public String getAccount() {
            return account;
        }

        private static boolean isEmpty(String s) {
            return s == null || s.isEmpty();
        }
    }
}
