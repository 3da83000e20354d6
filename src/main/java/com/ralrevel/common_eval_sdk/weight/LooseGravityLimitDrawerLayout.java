package com.ralrevel.common_eval_sdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout that lets several drawers share one edge (a narrower one opening over a wider
 * one), which DrawerLayout's own measuring refuses. Measures like DrawerLayout otherwise: the
 * content fills the layout less its margins, each drawer gets its own width and the full height.
 */
public class LooseGravityLimitDrawerLayout extends DrawerLayout {

    public interface DrawerListener extends DrawerLayout.DrawerListener {
    }

    public LooseGravityLimitDrawerLayout(Context context) {
        super(context);
    }

    public LooseGravityLimitDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int gravity = GravityCompat.getAbsoluteGravity(lp.gravity, getLayoutDirection());
            if ((gravity & (Gravity.LEFT | Gravity.RIGHT)) == 0) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            } else {
                child.measure(
                        getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
            }
        }
    }
}
