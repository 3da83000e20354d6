package com.qualevel.facesignlibrary.utils;

public class TextUtils {
    private TextUtils() {
    }

    /** True for null and for "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
