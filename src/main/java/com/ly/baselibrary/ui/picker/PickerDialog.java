/*
 * A single-column wheel dialog over a list of strings, wrapping OptionsPickerView. All
 * constructors end in the four-argument one; a PickerOkCallback is wrapped in a PickerCallback
 * whose cancel does nothing. index remembers the last confirmed or programmatic selection, with -1
 * meaning none, and setList resets it.
 */
package com.ly.baselibrary.ui.picker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.ly.baselibrary.R;

import java.util.List;

/**
 * 弹窗选择器
 */

public class PickerDialog {

    private TextView textTitle;
    private PickerCallback pickerCallback;
    private OptionsPickerView pickerView;
    /**
     * -1 until the user confirms or select is called; isSelect and getIndex read it.
     */
    private int index = -1;
    private List<String> mList;

    public PickerDialog(Context context, String title, List<String> list, PickerOkCallback pickerOkCallback) {
        this(context, title, list, new PickerCallback() {
            @Override
            public void ok(int index, String value) {
                pickerOkCallback.ok(index, value);
            }

            @Override
            public void cancel() {
            }
        });
    }

    public PickerDialog(Context context, List<String> list, PickerOkCallback pickerOkCallback) {
        this(context, null, list, pickerOkCallback);
    }

    public PickerDialog(Context context, List<String> list, PickerCallback pickerCallback) {
        this(context, null, list, pickerCallback);
    }

    public PickerDialog(Context context, String title, List<String> list, PickerCallback pickerCallback) {
        this.pickerCallback = pickerCallback;
        mList = list;
        pickerView = new OptionsPickerView<>(new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Stored before the callback runs, so getIndex called from inside the callback
                // already sees the new choice.
                index = options1;
                PickerDialog.this.pickerCallback.ok(options1, mList.get(options1));
            }
        }).setLayoutRes(R.layout.picker_layout, new CustomListener() {
            @Override
            public void customLayout(View v) {
                v.findViewById(R.id.text_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData leads to onOptionsSelect; the dialog closes afterwards either
                        // way.
                        pickerView.returnData();
                        pickerView.dismiss();
                    }
                });
                v.findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel notifies the callback before closing; with the PickerOkCallback
                        // constructors this does nothing.
                        PickerDialog.this.pickerCallback.cancel();
                        pickerView.dismiss();
                    }
                });
                textTitle = v.findViewById(R.id.text_title);
                textTitle.setText(title == null ? "" : title);
            }
        }).setContentTextSize(16).setTextColorCenter(0xFF3FB0FA).setTextColorOut(0xFFBBBBBB));
        pickerView.setPicker(mList);
    }

    public interface PickerOkCallback {
        void ok(int index, String data);
    }

    public interface PickerCallback {
        void ok(int index, String data);

        void cancel();
    }

    public void setList(List<String> list) {
        // Reset because an old position may not fit the new list.
        index = -1;
        mList = list;
        pickerView.setPicker(mList);
    }

    public void setTitle(String title) {
        textTitle.setText(title);
    }

    public int getIndex(){
        return index;
    }

    /**
     * The index is stored before the bounds check, but the wheel and the callback are only touched
     * when it is below the list size; a programmatic pick notifies the callback just as a user
     * confirm does.
     */
    public void select(int index) {
        this.index = index;
        if (index < mList.size()) {
            pickerView.setSelectOptions(index);
            pickerCallback.ok(index, mList.get(index));
        }
    }

    public boolean isSelect() {
        return index >= 0;
    }

    public void show() {
        pickerView.show();
    }

}
