package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ly.baselibrary.R;

/**
 * Shows its label in front of whatever text is set: with label "VIN：", setText("LS5A") shows
 * "VIN：LS5A".
 */
@SuppressLint("AppCompatCustomView")
public class LabelTextView extends TextView {
    private String label;
    private CharSequence labelledText;

    public LabelTextView(Context context) {
        super(context);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);
        label = array.getString(R.styleable.LabelTextView_label);
        array.recycle();
        // The XML text was set before the label was known.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's constructor sets the text before label is assigned.
        // The framework sets the current, already labelled text again on some changes.
        if (label != null && text != labelledText) {
            text = label + (text == null ? "" : text);
        }
        super.setText(text, type);
        if (label != null) {
            labelledText = getText();
        }
    }
}
