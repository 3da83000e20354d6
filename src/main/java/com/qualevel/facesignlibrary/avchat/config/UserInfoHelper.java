package com.qualevel.facesignlibrary.avchat.config;

/**
 * Names of NIM accounts. The library keeps no user cards, so an account shows as itself.
 */
public class UserInfoHelper {
    private UserInfoHelper() {
    }

    public static String getUserDisplayName(String account) {
        return account == null ? "" : account;
    }
}
