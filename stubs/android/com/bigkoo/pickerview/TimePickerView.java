// Stand-in for Android-PickerView 3.x (not served on Maven Central): only the members this app calls.
// The custom layout holds six WheelViews: year, month, day, hour, minute, second. setType hides
// the ones not wanted; hidden wheels keep the value of the date last set.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private Context context;
        private OnTimeSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private int textSize = 18;
        private int colorCenter = 0xFF2A2A2A;
        private int colorOut = 0xFFA8A8A8;
        private boolean[] type = new boolean[]{true, true, true, true, true, true};
        private String[] labels = new String[]{"年", "月", "日", "时", "分", "秒"};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            this.layoutRes = res;
            this.customListener = listener;
            return this;
        }

        public Builder setContentSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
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

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    /**
     * Calendar fields of the six wheels, in wheel order.
     */
    private static final int[] FIELDS = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private OnTimeSelectListener listener;
    private List<WheelView> wheels;
    private String[] labels;

    public TimePickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        labels = builder.labels;
        wheels = initViews(builder.layoutRes, builder.customListener, builder.textSize, builder.colorCenter, builder.colorOut);
        wheels.get(0).setItems(numbers(START_YEAR, END_YEAR), labels[0]);
        wheels.get(1).setItems(numbers(1, 12), labels[1]);
        wheels.get(3).setItems(numbers(0, 23), labels[3]);
        wheels.get(4).setItems(numbers(0, 59), labels[4]);
        wheels.get(5).setItems(numbers(0, 59), labels[5]);
        for (int i = 0; i < 6; i++) {
            wheels.get(i).setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
        }
        WheelView.OnItemSelectedListener monthChange = new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        wheels.get(0).setOnItemSelectedListener(monthChange);
        wheels.get(1).setOnItemSelectedListener(monthChange);
        setDate(Calendar.getInstance());
    }

    private static List<Integer> numbers(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * The day wheel follows the month shown, e.g. 29 days for February 2024; the day is kept
     * where the new month has it, else it becomes the month's last.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(START_YEAR + wheels.get(0).getCurrentItem(), wheels.get(1).getCurrentItem(), 1);
        int day = wheels.get(2).getCurrentItem();
        wheels.get(2).setItems(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)), labels[2]);
        wheels.get(2).setCurrentItem(day);
    }

    public void setDate(Calendar date) {
        int year = Math.max(START_YEAR, Math.min(END_YEAR, date.get(Calendar.YEAR)));
        wheels.get(0).setCurrentItem(year - START_YEAR);
        wheels.get(1).setCurrentItem(date.get(Calendar.MONTH));
        updateDays();
        wheels.get(2).setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
        for (int i = 3; i < 6; i++) {
            wheels.get(i).setCurrentItem(date.get(FIELDS[i]));
        }
    }

    /**
     * Reports the date the wheels show now; the view argument is null.
     */
    public void returnData() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(START_YEAR + wheels.get(0).getCurrentItem(), wheels.get(1).getCurrentItem(), wheels.get(2).getCurrentItem() + 1,
                wheels.get(3).getCurrentItem(), wheels.get(4).getCurrentItem(), wheels.get(5).getCurrentItem());
        if (listener != null) {
            listener.onTimeSelect(calendar.getTime(), null);
        }
    }
}
