package com.qualevel.facesignlibrary.core.context;

/**
 * The NIM account logged in on this device.
 */
public class AppContextHolder {
    private static String account;

    private AppContextHolder() {
    }

    public static void setAccount(String a) {
        account = a;
    }

    public static String getAccount() {
        return account;
    }
}
