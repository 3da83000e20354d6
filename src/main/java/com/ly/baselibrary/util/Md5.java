/*
 * Produces 32-character upper-case hex MD5 digests of strings. It also derives a password hash by
 * digesting a fixed salt, the password's own digest and a fixed key, in that order.
 */
package com.ly.baselibrary.util;

import java.security.MessageDigest;

/**
 * MD5加密工具
 */
public class Md5 {
    private static final String key = "KEY_PLACEHOLDER";

    /**
     * Digests the string's bytes in the platform default charset. Any exception is printed and an
     * empty string is returned; this includes the NullPointerException from a null argument.
     */
    public static String getMD5(String str) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(str.getBytes());
            result = bytesToHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Adding 256 maps a signed byte onto 0..255, so -1 becomes 255, which is "ff". Values
            // below 16 get a leading "0", so every byte yields exactly two hex digits.
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase();
    }


    public static String encrypt(String password) {

        String salt = "SALT_PLACEHOLDER";

        // The password is digested twice: its first digest sits between salt and key, and that
        // whole string is digested again.
        return getMD5(salt + getMD5(password) + key);
    }
}
