/*
 * A GridView that measures itself tall enough to show all its rows, so it does not scroll on its
 * own, and that reports itself unfocused and turns down focus requests.
 */
package com.ralrevel.common_eval_sdk.weight;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

public class FullGridView extends GridView {
    public FullGridView(Context context) {
        super(context);
    }

    public FullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a very large height so every row is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Width is passed through unchanged. Shifting right by 2 keeps the cap within the size
        // bits of a MeasureSpec, since its top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    /**
     * Returns false without calling super, so focus requests through this overload never reach the
     * grid.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }
}
