package com.ralrevel.common_eval_sdk.weight;

import android.content.Context;
import android.util.AttributeSet;

import com.ly.baselibrary.ui.SlideBarView;

/**
 * The base library's A-Z index bar, under the SDK's name.
 */
public class CommonEvalSdkSlideBarView extends SlideBarView {

    public interface OnLetterChangedListener extends SlideBarView.OnLetterChangedListener {
    }

    public CommonEvalSdkSlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
