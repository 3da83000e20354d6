package com.ralrevel.common_eval_sdk.weight;

import android.content.Context;
import android.util.AttributeSet;

import com.ly.baselibrary.ui.ClearEditText;

/**
 * The base library's edit text with a clear button, under the SDK's name.
 */
public class CommonEvalSdkClearEditText extends ClearEditText {

    public CommonEvalSdkClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
