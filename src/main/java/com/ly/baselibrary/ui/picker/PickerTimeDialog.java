/*
 * Wraps the library's TimePickerView in a dialog whose wheels and layout come from a Type. The
 * chosen Date is turned into a NetTime for the callback. setTime and its helpers move the wheels
 * without firing the callback; only confirm does that.
 */
package com.ly.baselibrary.ui.picker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.ly.baselibrary.R;
import com.ly.baselibrary.entity.NetTime;

import java.util.Date;

/**
 * 弹窗选择器
 */

public class PickerTimeDialog {

    public interface NetTimeCallback {
        void ok(NetTime time);
    }

    public static enum Type {
        /**
         * Six flags passed to setType, one per wheel in the library's order of year, month, day,
         * hour, minute and second; DATE_WITHOUT_DAY shows only the first two.
         */
        DATE_TIME(R.layout.picker_date_time_layout, new boolean[]{true, true, true, true, true, true}),
        DATE(R.layout.picker_date_layout, new boolean[]{true, true, true, false, false, false}),
        TIME(R.layout.picker_time_layout, new boolean[]{false, false, false, true, true, true}),
        DATE_WITHOUT_DAY(R.layout.picker_date_without_day_layout, new boolean[]{true, true, false, false, false, false});

        Type(int layoutId, boolean[] types) {
            this.layoutId = layoutId;
            this.types = types;
        }

        private int layoutId;
        private boolean[] types;
    }

    private TextView textTitle;
    private NetTimeCallback callback;
    private TimePickerView pickerView;

    public PickerTimeDialog(Context context, NetTimeCallback netTimeCallback) {
        this(context, Type.DATE, "", netTimeCallback);
    }

    public PickerTimeDialog(Context context, String title, NetTimeCallback netTimeCallback) {
        this(context, Type.DATE, title, netTimeCallback);
    }

    public PickerTimeDialog(Context context, Type type, NetTimeCallback netTimeCallback) {
        this(context, type, "", netTimeCallback);
    }

    public PickerTimeDialog(Context context, Type type, String title, NetTimeCallback netTimeCallback) {
        callback = netTimeCallback;
        pickerView = new TimePickerView(new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The Date's millisecond value becomes a new NetTime.
                callback.ok(new NetTime(date.getTime()));
            }
        }).setLayoutRes(type.layoutId, new CustomListener() {
            @Override
            public void customLayout(View v) {
                v.findViewById(R.id.text_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickerView.returnData();
                        pickerView.dismiss();
                    }
                });
                v.findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickerView.dismiss();
                    }
                });
                textTitle = v.findViewById(R.id.text_title);
                // Null becomes an empty title.
                textTitle.setText(title == null ? "" : title);
            }
        }).setContentSize(16).setType(type.types)
                .setLabel("", "", "", "", "", "")
                .setTextColorCenter(0xFF5084FE).setTextColorOut(0xFFBBBBBB));
    }

    public void setTitle(String title) {
        textTitle.setText(title);
    }

    public void refreshTime() {
        setTime(new NetTime());
    }

    public void clearTime() {
        // A new NetTime with setDate(1) and hour, minute and second all set to 0.
        setTime(new NetTime().setDate(1).setHour(0).setMinute(0).setSecond(0));
    }

    public void setTime(NetTime netTime) {
        // Moves the wheels through the NetTime's Calendar; the callback is not called.
        pickerView.setDate(netTime.toCalendar());
    }

    public void show() {
        pickerView.show();
    }
}
