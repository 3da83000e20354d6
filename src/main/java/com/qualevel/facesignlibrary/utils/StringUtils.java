package com.qualevel.facesignlibrary.utils;

public class StringUtils {
    private StringUtils() {
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }
}
