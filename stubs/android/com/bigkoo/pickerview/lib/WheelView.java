// Stand-in for Android-PickerView 3.x (not served on Maven Central): only the members this app calls.
// One column of a picker, drawn by the framework NumberPicker.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private List<?> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private int reported = 0;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWrapSelectorWheel(false);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // A fling passes many values: only the one the wheel stops on is reported.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    report();
                }
            }
        });
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    report();
                }
            }
        });
        setItems(items, "");
    }

    private void report() {
        if (getValue() != reported) {
            reported = getValue();
            if (listener != null) {
                listener.onItemSelected(reported);
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * An empty list shows one blank row; getCurrentItem() is then 0.
     */
    public void setItems(List<?> list, String label) {
        items = list == null ? new ArrayList<>() : list;
        String[] values = new String[Math.max(1, items.size())];
        values[0] = "";
        for (int i = 0; i < items.size(); i++) {
            values[i] = items.get(i) + (label == null ? "" : label);
        }
        // The old labels must go first, or a longer range indexes past their end.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        reported = getValue();
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(Math.max(0, Math.min(index, getMaxValue())));
        reported = getValue();
    }

    /**
     * The centre row keeps colorCenter, the rows drawn around it colorOut. Text colour and size
     * can only be set from Android 10 on; older systems keep the theme's.
     */
    public void setStyle(int textSizeSp, int colorCenter, int colorOut) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
        setTextColor(colorOut);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(colorCenter);
            }
        }
    }
}
