// Stand-in for Android-PickerView 3.x (not served on Maven Central): only the members this app calls.
// One column: the first WheelView of the custom layout; any further wheels are hidden.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private Context context;
        private OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private int textSize = 18;
        private int colorCenter = 0xFF2A2A2A;
        private int colorOut = 0xFFA8A8A8;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            this.layoutRes = res;
            this.customListener = listener;
            return this;
        }

        public Builder setContentTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            this.colorCenter = color;
            return this;
        }

        public Builder setTextColorOut(int color) {
            this.colorOut = color;
            return this;
        }
    }

    private OnOptionsSelectListener listener;
    private WheelView wheel;

    public OptionsPickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        List<WheelView> wheels = initViews(builder.layoutRes, builder.customListener, builder.textSize, builder.colorCenter, builder.colorOut);
        wheel = wheels.get(0);
        for (int i = 1; i < wheels.size(); i++) {
            wheels.get(i).setVisibility(View.GONE);
        }
    }

    public void setPicker(List<T> options) {
        // Each row shows the item's toString(). The library instead shows getPickerViewText() for
        // items that implement its IPickerViewData.
        wheel.setItems(options, "");
    }

    public void setSelectOptions(int option1) {
        wheel.setCurrentItem(option1);
    }

    /**
     * Reports the row the wheel shows now; the view argument is null.
     */
    public void returnData() {
        if (listener != null) {
            // The second and third indexes are always 0 here. The library reports the current row
            // of each of its three linked wheels.
            listener.onOptionsSelect(wheel.getCurrentItem(), 0, 0, null);
        }
    }
}
