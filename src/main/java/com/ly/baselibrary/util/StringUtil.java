/*
 * Gathers string helpers: null and empty tests, lenient number parsing that falls back to 0, phone
 * masking and validation, money formatting with 万 and 亿 units, and dotted version comparison. It
 * also converts digits to Chinese numerals, sets and reads TextViews, and pretty-prints Json and
 * JsonArray trees with indentation. Decimal output goes through one shared "0.##" format.
 */
package com.ly.baselibrary.util;

import android.view.View;
import android.widget.TextView;

import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 字符串操作工具类
 */
public class StringUtil {

    /**
     * "0.##" keeps up to two decimals and drops trailing zeros, with DecimalFormat's default
     * HALF_EVEN rounding: 1.234 gives "1.23" and 3.0 gives "3".
     */
    private static DecimalFormat doubleFormat = new DecimalFormat("0.##");

    public static boolean isBlank(String s) {
        // Only null and "" count as blank; " " is not blank.
        return s == null || "".equals(s);
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * 以字符串字节绝对值之和为种子生成伪随机类
     *
     * @param str 种子
     * @return 伪随机类
     */
    public static Random random(String str) {
        // The seed is the sum of absolute byte values in the default charset, so "ab" and "ba"
        // both seed 97 + 98 = 195 and give the same sequence.
        int seed = 0;
        for (byte b : str.getBytes()) {
            if (b > 0) {
                seed += b;
            } else {
                seed += -b;
            }
        }
        return new Random(seed);
    }

    /**
     * object 转 long
     *
     * @param o object
     * @return long
     */
    public static long fl(Object o) {
        if (o == null) {
            return 0;
        }
        // The value goes through its string form. "12.9" fails Long.parseLong, so the double path
        // truncates it to 12; the text "null" or unparsable text gives 0.
        String value = o + "";
        if (value.equals("") || value.equals("null")) {
            return 0;
        }
        try {
            return Long.parseLong(value + "");
        } catch (Exception e) {
            try {
                return (long) Double.parseDouble(value + "");
            } catch (Exception e1) {
                return 0;
            }
        }
    }

    /**
     * 匿名手机号
     *
     * @param phone 手机号
     */
    public static String hidePhone(String phone) {
        // Keeps the first three and last four characters, so "13812345678" becomes "138****5678".
        // Input shorter than four characters throws.
        return phone.substring(0, 3) +
                "****" +
                phone.substring(phone.length() - 4, phone.length());
    }

    /**
     * 判断手机号
     *
     * @param phone 手机号
     */
    public static boolean isPhone(String phone) {
        // Requires exactly eleven digits, a leading 1, then 3 to 9: "13812345678" matches,
        // "12812345678" does not.
        return Pattern.compile("^(1[3-9][0-9])\\d{8}$").matcher(phone).matches();
    }

    /**
     * 键值对转字符串
     *
     * @param map 键值对
     * @return 拼接后的字符串
     */
    public static String fsMap(Map<String, Object> map) {
        StringBuilder result = new StringBuilder();
        String js = "";
        // Joins "key : value" pairs with newlines and no trailing newline, in the map's iteration
        // order.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.append(js);
            result.append(String.format("%s : %s", entry.getKey(), entry.getValue()));
            js = "\n";
        }
        return result.toString();
    }

    /**
     * 字符串转Double
     *
     * @param value 字符位数值
     */
    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 字符串转int
     *
     * @param value 字符串数值
     */
    public static int toInt(String value) {
        try {
            // Parses as a double and truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3.
            // Values beyond the int range clamp to its limits under Java's cast rules.
            return (int) Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * double显示小数点后两位
     *
     * @param money 金额
     */
    public static String formatDouble(double money) {
        return doubleFormat.format(money);
    }

    /**
     * double字符串显示小数点后两位
     *
     * @param money 金额
     */
    public static String formatDouble(String money) {
        return doubleFormat.format(toDouble(money));
    }

    /**
     * double显示小数点后两位，带单位
     *
     * @param money 金额
     */
    public static String formatMoneyAuto(double money) {
        // The 亿 branch needs a whole multiple of 1,000,000 of at least 10,000,000, so 15,000,000
        // gives "0.15亿". The 万 branch needs a multiple of 100 of at least 1,000, so 1,500 gives
        // "0.15万", while 1,550 gives "1550元".
        if (money % 1000000 == 0 && money >= 10000000) {
            return doubleFormat.format(money / 100000000) + "亿";
        } else if (money % 100 == 0 && money >= 1000) {
            return doubleFormat.format(money / 10000) + "万";
        } else {
            return doubleFormat.format(money) + "元";
        }
    }
    /**
     * double显示小数点后两位，带单位,不带元
     *
     * @param money 金额
     */
    public static String formatMoneyAutoDirect(double money) {
        // Same thresholds as formatMoneyAuto, without the "元" suffix.
        if (money % 1000000 == 0 && money >= 10000000) {
            return doubleFormat.format(money / 100000000) + "亿";
        } else if (money % 100 == 0 && money >= 1000) {
            return doubleFormat.format(money / 10000) + "万";
        } else {
            return doubleFormat.format(money);
        }
    }

    /**
     * double显示小数点后两位，带单位
     *
     * @param money 金额
     */
    public static String formatMoney(double money) {
        // The unit is chosen by size alone, so 123,456 gives "12.35万".
        if (money >= 100000000) {
            return doubleFormat.format(money / 100000000) + "亿";
        } else if (money >= 10000) {
            return doubleFormat.format(money / 10000) + "万";
        } else {
            return doubleFormat.format(money);
        }
    }

    /**
     * double显示小数点后两位
     *
     * @param money 金额
     */
    public static String formatDoubleW(double money) {
        // Divides by 10,000 with no unit added, so 25,000 gives "2.5".
        return doubleFormat.format(money / 10000);
    }

    /**
     * 版本号比较
     *
     * @param s1 原版本号
     * @param s2 新版本号
     * @return s2 比 s1 新时为 true，否则或解析失败时为 false
     */
    public static boolean testNewVersion(String s1, String s2) {
        // Compares the first, second and third dotted parts numerically, so ("1.2.9", "1.2.10") is
        // true. Fewer than three parts throw and give false unless an earlier part already
        // decides, as in ("1.2", "1.3").
        try {
            String[] version1Array = s1.split("\\.");
            String[] version2Array = s2.split("\\.");
            if (Integer.parseInt(version2Array[0]) < Integer.parseInt(version1Array[0])) {
                return false;
            } else if (Integer.parseInt(version2Array[0]) > Integer.parseInt(version1Array[0])) {
                return true;
            } else if (Integer.parseInt(version2Array[1]) < Integer.parseInt(version1Array[1])) {
                return false;
            } else if (Integer.parseInt(version2Array[1]) > Integer.parseInt(version1Array[1])) {
                return true;
            } else if (Integer.parseInt(version2Array[2]) > Integer.parseInt(version1Array[2])) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;

    }

    //阿拉伯数字转中文.....................

    private static final String[] CHINESE_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /**
     * Indexed by (place from the right − 2) % 8, so units cycle 十, 百, 千, 万, 十, 百, 千, 亿.
     */
    private static final String[] CHINESE_UNITS = {"十", "百", "千", "万", "十", "百", "千", "亿"};

    /**
     * 阿拉伯数字转中文
     *
     * @param num 阿拉伯数字
     * @return 中文
     */
    public static String numToCn(Object num) {
        StringBuilder result = new StringBuilder();
        // Expects a non-negative integer whose text is made of digits only.
        String str = num.toString();
        int n = str.length();
        if (n == 1 && str.charAt(0) == '0') {
            return CHINESE_DIGITS[0];
        }
        int[] numArray = new int[n];
        for (int i = 0; i < n; i++) {
            numArray[i] = str.charAt(i) - '0';
        }
        for (int i = 0; i < n; i++) {
            // temp is the 1-based place from the right; temp % 4 == 1 marks the ones, 万 and 亿
            // places.
            int temp = n - i;
            int current = numArray[i];
            // 开头的"一十"省略为"十"
            if ((current != 0 || (i < n - 1 && numArray[i + 1] != 0 && (temp % 4 != 1))) && !(i == 0 && temp % 4 == 2 && current == 1)) {
                result.append(CHINESE_DIGITS[current]);
            }
            // Units follow non-zero digits and always mark the 万 and 亿 places. 万 is skipped when
            // it and the three digits above it are all zero, so 100000000 gives "一亿" rather than
            // "一亿万".
            if (i < n - 1 && (current != 0 || (temp % 4 == 1 && !(temp % 8 == 5 && i >= 3 && numArray[i - 3] + numArray[i - 2] + numArray[i - 1] == 0)))) {
                result.append(CHINESE_UNITS[(temp - 2) % 8]);
            }
        }
        return result.toString();
    }

    public static void setText(View textView, Object... o) {
        // With a null or empty format only the first argument is shown, and null arguments are
        // replaced by "" inside the caller's array.
        setText(textView, null, o);
    }

    public static void setText(View textView, String value, Object... o) {
        if (textView != null) {
            if (value == null || value.isEmpty()) {
                value = "%s";
            }
            for (int i = 0; i < o.length; i++) {
                if (o[i] == null) {
                    o[i] = "";
                }
            }
            ((TextView) textView).setText(String.format(value, o));
        }
    }

    public static void setTextDouble(View textView, Object... o) {
        setTextDouble(textView, null, o);
    }

    public static void setTextDouble(View textView, String value, Object... o) {
        if (textView != null) {
            if (value == null || value.isEmpty()) {
                value = "%s";
            }
            for (int i = 0; i < o.length; i++) {
                // Each non-null argument is parsed as a double and formatted "0.##"; non-numeric
                // text throws NumberFormatException.
                o[i] = o[i] == null ? "" : formatDouble(Double.parseDouble(o[i] + ""));
            }
            ((TextView) textView).setText(String.format(value, o));
        }
    }

    public static void setTextVisible(View textView, Object... o) {
        setTextVisible(textView, null, o);
    }

    public static void setTextVisible(View textView, String value, Object... o) {
        if (textView != null) {
            if (value == null || value.isEmpty()) {
                // With no format and no arguments the view is hidden. Otherwise it is shown, but
                // hidden again if any argument is null or empty, and the text is still set.
                if (o.length == 0) {
                    textView.setVisibility(View.GONE);
                    return;
                }
                value = "%s";
            }
            textView.setVisibility(View.VISIBLE);
            for (int i = 0; i < o.length; i++) {
                if (o[i] == null || (o[i] + "").isEmpty()) {
                    o[i] = "";
                    textView.setVisibility(View.GONE);
                }
            }
            ((TextView) textView).setText(String.format(value, o));
        }
    }

    /**
     * Empty text gives 0; any other non-numeric text throws.
     */
    public static double getDouble(View textView) {
        String str = ((TextView) textView).getText().toString();
        if (!str.isEmpty()) {
            return Double.parseDouble(str);
        }
        return 0;
    }

    public static String getString(TextView textView) {
        // A null view yields null rather than throwing.
        return textView == null ? null : textView.getText().toString();
    }

    public static int getInt(View textView) {
        String str = ((TextView) textView).getText().toString();
        if (!str.isEmpty()) {
            // Empty text gives 0; decimal text such as "1.5" throws.
            return Integer.parseInt(str);
        }
        return 0;
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setVisible(View view, String value) {
        setVisible(view, !value.isEmpty());
    }

    /**
     * dmap键值对转字符串
     *
     * @param dmap dmap键值对
     * @return 拼接后的字符串
     */
    public static String stringMap(Map<String, Object> dmap) {
        StringBuilder result = new StringBuilder();
        String js = "    ";
        for (Map.Entry<String, Object> entry : dmap.entrySet()) {
            // Every entry, including the first, is indented four spaces, one entry per line.
            result.append(js + (String) entry.getKey() + " : " + entry.getValue());
            js = "\n    ";
        }
        return result.toString();
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 格式化Json
     */
    public static String formatJson(String json) {
        try {
            // Tries an object first, then an array, with "|" as the left margin; if neither
            // parses, "JSON格式错误" is returned.
            return formatJson(new Json(json), "|");
        } catch (Exception e) {
            try {
                return formatArray(new JsonArray(json), "|");
            } catch (Exception ei) {
                return "JSON格式错误";
            }
        }
    }

    /**
     * 格式化Json
     */
    public static String formatJson(Json json, String linePrefix) {
        final StringBuilder result = new StringBuilder();
        result.append(linePrefix + "{");
        String l = "";
        String fr = linePrefix + "    ";
        // Nested values indent four more spaces past linePrefix. Longs get an "L" suffix, values
        // of any other type are skipped, and an empty object prints as linePrefix + "{}".
        for (final Iterator<String> iter = json.keys(); iter.hasNext(); ) {
            l = "\n" + linePrefix;
            final String key = iter.next();
            final Object value = json.get(key);
            if (value instanceof Integer || value instanceof Double || value instanceof Boolean) {
                result.append("\n" + fr + "\"" + key + "\" : " + value);
            } else if (value instanceof Long) {
                result.append("\n" + fr + "\"" + key + "\" : " + value + "L");
            } else if (value instanceof String) {
                result.append("\n" + fr + "\"" + key + "\" : \"" + value + "\"");
            } else if (value instanceof Json) {
                result.append("\n" + fr + "\"" + key + "\" : \n" + formatJson((Json) value, fr));
            } else if (value instanceof JsonArray) {
                result.append("\n" + fr + "\"" + key + "\" : \n" + formatArray((JsonArray) value, fr));
            }
        }
        return result.append(l + "}").toString();
    }

    /**
     * 格式化Json
     */
    public static String formatArray(JsonArray jsonArray, String linePrefix) {
        final StringBuilder result = new StringBuilder();
        result.append(linePrefix + "[");
        String l = "";
        String fr = linePrefix + "    ";
        // The closing bracket gets its own line only for a non-empty array, so an empty one prints
        // as linePrefix + "[]".
        if (jsonArray.length() > 0) {
            l = "\n" + linePrefix;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            final Object value = jsonArray.get(i);
            if (value instanceof Integer || value instanceof Double || value instanceof Boolean) {
                result.append("\n" + fr + i + " : " + value);
            } else if (value instanceof Long) {
                result.append("\n" + fr + i + " : " + value + "L");
            } else if (value instanceof String) {
                result.append("\n" + fr + i + " : \"" + value + "\"");
            } else if (value instanceof Json) {
                result.append("\n" + fr + i + " : \n" + formatJson((Json) value, fr));
            } else if (value instanceof JsonArray) {
                result.append("\n" + fr + i + " : \n" + formatArray((JsonArray) value, fr));
            }
        }
        return result.append(l + "]").toString();
    }

    public static double limitDouble(double d, long b) {
        // Truncates toward zero at the precision given by b: (3.14159, 100) gives 314 / 100 =
        // 3.14, and (-3.149, 100) gives -3.14. A b of 0 yields NaN.
        return (long) (d * b) * 1.000 / b;
    }


}
