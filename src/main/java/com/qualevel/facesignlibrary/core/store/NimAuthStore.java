/*
 * Keeps the account and the token as strings in a private preferences file, reached through
 * NIMManager's application context. Before NIMManager.initSDK has run, saves are dropped and reads
 * return null, just as they do for a value never saved.
 */
package com.qualevel.facesignlibrary.core.store;

import com.qualevel.facesignlibrary.NIMManager;

/**
 * The NIM account and token of the last login, kept for the SDK's auto login at the next start.
 */
public class NimAuthStore {
    private static final String FILE = "nim_auth";

    private NimAuthStore() {
    }

    public static void saveAccount(String account) {
        save("account", account);
    }

    public static void saveToken(String token) {
        save("token", token);
    }

    public static String getAccount() {
        return load("account");
    }

    public static String getToken() {
        return load("token");
    }

    private static void save(String key, String value) {
        // apply writes to disk asynchronously, but the in-memory preferences already hold the
        // value for the next load.
        if (NIMManager.getContext() == null) return;
        NIMManager.getContext().getSharedPreferences(FILE, 0).edit().putString(key, value).apply();
    }

    private static String load(String key) {
        if (NIMManager.getContext() == null) return null;
        return NIMManager.getContext().getSharedPreferences(FILE, 0).getString(key, null);
    }
}
