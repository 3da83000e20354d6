package com.ly.baselibrary.util;

import java.util.regex.Pattern;

/**
 * 表单校验
 */
public class FormCheckUtil {
    /**
     * 整段文本是否匹配正则，null 视为不匹配
     */
    public static boolean isRegMatches(String regex, CharSequence text) {
        return text != null && Pattern.matches(regex, text);
    }
}
