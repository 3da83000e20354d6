/*
 * Toast helpers: l shows a long toast and s shows a short one. The overloads without a Context use
 * the one stored by init and do nothing before init or for null or empty text. The overloads that
 * take a Context show whatever text they are given.
 */
package com.qualevel.facesignlibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class T {
    private T() {
    }

    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void l(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    public static void s(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void l(String content) {
        if (mContext == null || TextUtils.isEmpty(content)) return;
        l(mContext, content);
    }

    public static void s(String content) {
        if (mContext == null || TextUtils.isEmpty(content)) return;
        s(mContext, content);
    }


}
