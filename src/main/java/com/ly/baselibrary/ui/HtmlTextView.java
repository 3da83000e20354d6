package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Keeps the text given in XML as a label and shows set() values after it in a colour, e.g. label
 * "退回原因：" and set("资料不全", "#ff4433") shows "退回原因：资料不全" with the reason in red.
 */
@SuppressLint("AppCompatCustomView")
public class HtmlTextView extends TextView {

    public enum Type {
        /**
         * Plain.
         */
        N,
        /**
         * Bold.
         */
        B
    }

    private String label;

    public HtmlTextView(Context context) {
        super(context);
        label = "";
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText().toString();
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = getText().toString();
    }

    public void set(String text) {
        set(text, "#333333");
    }

    public void set(String text, String color) {
        set(text, color, Type.N);
    }

    public void set(String text, String color, Type type) {
        String value = TextUtils.htmlEncode(text == null ? "" : text);
        if (type == Type.B) {
            value = "<b>" + value + "</b>";
        }
        setText(Html.fromHtml(TextUtils.htmlEncode(label) + "<font color=\"" + color + "\">" + value + "</font>"));
    }
}
