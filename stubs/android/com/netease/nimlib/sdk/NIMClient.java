// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the SDK: its services, one instance each. There is no NetEase cloud here, so the
 * services work on this device alone (see each service).
 */
public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static boolean initialized;

    public static void initSDK() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static boolean notificationOn = true;

    /** Whether new messages show in the notification bar (off while a call screen is in front). */
    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static boolean isNotificationOn() {
        return notificationOn;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> cls) {
        Object service = services.get(cls);
        if (service == null) {
            if (cls == AuthService.class) service = new AuthService.Local();
            else if (cls == AuthServiceObserver.class) service = new AuthServiceObserver.Local();
            else if (cls == MsgService.class) service = new MsgService.Local();
            else if (cls == MsgServiceObserve.class) service = new MsgServiceObserve.Local();
            else throw new IllegalArgumentException("no such service: " + cls.getName());
            services.put(cls, service);
        }
        return (T) service;
    }
}
