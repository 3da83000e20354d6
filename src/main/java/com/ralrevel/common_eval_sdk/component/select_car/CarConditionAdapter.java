/*
 * Backs a grid of text chips in which at most one position is selected, drawn with its own
 * background and white text. The owner passes the labels and a width in dp, and getView turns that
 * width and a fixed 30 dp height into pixels using the screen density. setSelectPosition toggles:
 * choosing the selected position again clears it to -1. setItems replaces the list but keeps the
 * selection on the same label by searching the new list for it.
 */
package com.ralrevel.common_eval_sdk.component.select_car;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevel.common_eval_sdk.R;

import java.util.List;

class CarConditionAdapter extends BaseAdapter {
    private Context context_;
    private List<String> items_;
    private LayoutInflater inflater_;
    private int textViewWidth_;
    /**
     * -1 means nothing is selected; getItem turns it into an empty string.
     */
    private int selectPosition_ = -1;

    public CarConditionAdapter(Context context, List<String> items, int textViewWidth) {
        this.context_ = context;
        this.items_ = items;
        this.textViewWidth_ = textViewWidth;
        this.inflater_ = LayoutInflater.from(context);
    }

    /**
     * The selected label is remembered rather than its index, so swapping ["AT","MT"] with "MT"
     * selected (index 1) for ["MT"] leaves index 0 selected, and a label missing from the new list
     * gives -1.
     */
    public void setItems(List<String> items) {
        String lastSelectItem = null;
        if (selectPosition_ != -1) {
            lastSelectItem = items_.get(selectPosition_);
        }
        this.items_ = items;
        this.selectPosition_ = getPosition(lastSelectItem);
    }

    public int getCount() {
        return items_.size();
    }

    /**
     * A negative position such as the -1 "no selection" value returns an empty string instead of
     * indexing the list, so callers can read the selected label without checking first.
     */
    public String getItem(int position) {
        if (position < 0) {
            return "";
        } else {
            return items_.get(position);
        }
    }

    /**
     * A null item matches no non-null entry, so it yields -1.
     */
    private int getPosition(String item) {
        if (items_ == null) {
            return -1;
        }

        for (int i = 0; i < items_.size(); i++) {
            if (items_.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root is cast straight to TextView below, so the item layout's root must be a
            // TextView.
            convertView = inflater_.inflate(R.layout.common_eval_sdk_car_condition_item, null);
        }

        TextView tv = (TextView) convertView;
        tv.setText(getItem(position));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // With density 2.0 the width 70 becomes 140 px and the height 30 becomes 60 px; intValue
        // drops any fraction.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(getScale(textViewWidth_).intValue(),getScale(30).intValue());
        tv.setLayoutParams(lp);

        // Both branches set the background and colour because a recycled view may still carry the
        // other state.
        if (position == selectPosition_) {
            tv.setBackgroundResource(R.drawable.common_eval_sdk_radiob);
            tv.setTextColor(context_.getResources().getColor(R.color.white));
        } else {
            tv.setBackgroundResource(R.drawable.common_eval_sdk_radio_default);
            tv.setTextColor(context_.getResources().getColor(R.color.text2));
        }
        return convertView;
    }

    public int getSelectPosition() {
        return selectPosition_;
    }

    /**
     * Calling this with the current position clears the selection, which is how a second tap on a
     * chip deselects it.
     */
    public void setSelectPosition(int selectPosition) {
        if (selectPosition == selectPosition_) {
            this.selectPosition_ = -1;
        } else {
            this.selectPosition_ = selectPosition;
        }
        notifyDataSetChanged();
    }

    private float getDensity() {
        DisplayMetrics dm = context_.getResources().getDisplayMetrics();
        return dm.density;
    }

    private Float getScale(int params) {
        float density = getDensity();
        return params * density;
    }
}
