package com.ralrevel.common_eval_sdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ly.baselibrary.ui.form.FormView;

/**
 * The base library's form row (title and value), with a unit shown after the value.
 */
public class CommonEvalSdkFormView extends FormView {
    private TextView textTail;

    public CommonEvalSdkFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTail(String tail) {
        if (textTail == null) {
            textTail = new TextView(getContext());
            textTail.setGravity(Gravity.CENTER_VERTICAL);
            textTail.setPadding(0, 0, (int) (16 * getResources().getDisplayMetrics().density), 0);
            addView(textTail, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        textTail.setText(tail);
    }

    public void setSelection(int index) {
        getTextView().setSelection(index);
    }
}
