/*
 * ImageView that is clickable, dims to 60% while pressed or disabled, and measures itself as a
 * square as wide as its width spec once it holds a drawable.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AlphaRectImageView extends ImageView {
    /**
     * Kept for subclasses; this class only stores it.
     */
    protected Context mContext;

    public AlphaRectImageView(Context context) {
        super(context);
        init(context);
    }

    public AlphaRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public AlphaRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context){
        mContext = context;
        setClickable(true);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        setAlpha(pressed?0.6f:1f);
        super.dispatchSetPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setAlpha(enabled?1f:0.6f);
        super.setEnabled(enabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a drawable, normal ImageView measuring applies.
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The height spec is ignored: a width spec of 300 px gives a 300 by 300 view whatever
        // height the parent offers.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthSize,widthSize);
    }
}
