/*
 * Wraps Android Base64 with NO_WRAP, so the output is a single line. decode undoes the character
 * swap before decoding, so decode(encode(s)) returns s under the default charset.
 */
package com.ly.baselibrary.util;

import android.util.Base64;

/**
 * Base64 编解码，"+" 与 "/" 分别替换为 "*" 与 "$"
 */
public class NetS {
    public static String encode(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP)
                .replace("+", "*").replace("/", "$");
    }

    public static String decode(String str) {
        return new String(Base64.decode(str.replace("*", "+").replace("$", "/"), Base64.NO_WRAP));
    }
}
