/*
 * The base library picker is built once in the constructor, so show can reopen it. Each chosen
 * NetTime is handed on as a CustomTime.
 */
package com.ralrevel.common_eval_sdk.component.dialog;

import android.content.Context;

import com.ly.baselibrary.entity.NetTime;
import com.ralrevel.common_eval_sdk.util.CustomTime;

/**
 * The base library's time picker, answering with the SDK's CustomTime.
 */
public class PickerTimeDialog {

    public interface NetTimeCallback {
        void ok(CustomTime time);
    }

    public enum Type {
        /**
         * Each SDK type carries the library type it stands for, which the constructor passes to
         * the picker.
         */
        MONTH(com.ly.baselibrary.ui.picker.PickerTimeDialog.Type.DATE_WITHOUT_DAY);

        private final com.ly.baselibrary.ui.picker.PickerTimeDialog.Type type;

        Type(com.ly.baselibrary.ui.picker.PickerTimeDialog.Type type) {
            this.type = type;
        }
    }

    private final com.ly.baselibrary.ui.picker.PickerTimeDialog picker;

    public PickerTimeDialog(Context context, Type type, String title, final NetTimeCallback callback) {
        picker = new com.ly.baselibrary.ui.picker.PickerTimeDialog(context, type.type, title,
                new com.ly.baselibrary.ui.picker.PickerTimeDialog.NetTimeCallback() {
                    @Override
                    public void ok(NetTime time) {
                        // The conversion goes through toTimeMillis, so the caller gets the same
                        // instant and can use CustomTime's formats such as formatStaticMonth.
                        callback.ok(new CustomTime(time.toTimeMillis()));
                    }
                });
    }

    public void show() {
        picker.show();
    }
}
