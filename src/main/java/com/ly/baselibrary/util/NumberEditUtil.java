/*
 * Formats numbers with thousands separators and at most two decimals, truncating rather than
 * rounding, through one shared DecimalFormat. The EditText helper strips existing commas,
 * reformats the typed text in place and keeps the cursor at the same distance from the end.
 */
package com.ly.baselibrary.util;

import android.widget.EditText;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数字格式化工具
 */
public class NumberEditUtil {

    /**
     * RoundingMode.DOWN is set in the static block, so 1234.567 formats as "1,234.56" and 1234.0
     * as "1,234".
     */
    public final static DecimalFormat df = new DecimalFormat("#,###.##");

    static {
        df.setRoundingMode(RoundingMode.DOWN);
    }

    /**
     * 格式化
     *
     * @param numStr 字符串
     * @return 格式化后的字符串
     */
    public static String format(String numStr) {
        // A null or non-numeric string makes the parse throw, and the empty default is returned.
        String temp = "";
        try {
            temp = df.format(Double.parseDouble(numStr));
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * 格式化
     *
     * @param strNum 双精度
     * @return 格式化后的字符串
     */
    public static String format(double strNum) {
        String temp = "";
        try {
            temp = df.format(strNum);
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * 格式化，失败时返回 "0"
     *
     * @param s 字符串
     * @return 格式化后的字符串
     */
    public static String formatDefault(String s) {
        // Differs from format(String) only in returning "0" when parsing fails.
        String temp = "0";
        try {
            temp = df.format(Double.parseDouble(s));
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * 过滤输入框特殊字符，格式化数字，带“，”隔开
     *
     * @param editText   输入框
     * @param s          原字符串
     * @param start      开始
     * @param lengthNeed 结束
     */
    public static void filterNumber(EditText editText, CharSequence s, int start,
                                    int lengthNeed) {
        try {
            String endStr = "";
            CharSequence temp = s;
            // A trailing "." is kept so the user can go on typing decimals; df alone would turn
            // "1234." into "1,234". Empty input throws at charAt(-1) and is swallowed, leaving the
            // text untouched.
            if (temp.charAt(temp.length() - 1) == '.')
                endStr = ".";
            // Existing separators are removed before parsing, so "12,345" parses as 12345.
            String str = temp.toString().replace(",", "");
            str = df.format(Double.parseDouble(str)) + endStr;

            // The text is only rewritten when it changes, so running this again on already
            // formatted text does nothing.
            if (!str.equals(temp.toString())) {
                // This counts the characters after the edited range. For "12345" with start 4 and
                // lengthNeed 1, the count is 0, so the cursor lands at the end of "12,345", at 6.
                int selectionStart = temp.length() - start - lengthNeed;
                editText.setText(str);
                // 保持光标相对末尾的位置
                editText.setSelection(str.length() - selectionStart);
            }
        } catch (Exception e) {

        }

    }
}
