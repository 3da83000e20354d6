/*
 * A three-level wheel dialog built from a JSON tree of "value", "label" and "children" nodes. The
 * constructor flattens it into list1, list2 and list3, aligned by index, and the picker fetches
 * lower columns through loadList2 and loadList3. Confirm calls returnData and then dismisses, and
 * every selection reaches the callback without any check on the codes.
 */
package com.ly.baselibrary.ui.picker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.ly.baselibrary.R;
import com.ly.baselibrary.entity.CodeBean;
import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

import java.util.ArrayList;

//  省市区弹窗选择器
public class PickerLocationDialog {

    public interface PickerLocationCallback {
        void ok(int index1, int index2, int index3, CodeBean codeBean1, CodeBean codeBean2, CodeBean codeBean3);
    }

    private OptionsPickerNetView pickerView;
    private ArrayList<CodeBean> list1 = new ArrayList<>();
    private ArrayList<ArrayList<CodeBean>> list2 = new ArrayList<>();
    /**
     * list3.get(i).get(j) holds the children of list2.get(i).get(j), which in turn is a child of
     * list1.get(i).
     */
    private ArrayList<ArrayList<ArrayList<CodeBean>>> list3 = new ArrayList<>();

    public PickerLocationDialog(Context context, JsonArray jsonArray, final PickerLocationCallback locationCallback) {
        for (int i = 0; i < jsonArray.length(); i++) {
            Json json = jsonArray.optJson(i);
            list1.add(new CodeBean(json.optString("value"), json.optString("label")));
            JsonArray children = json.optArray("children");

            ArrayList<CodeBean> childList = new ArrayList<>();
            ArrayList<ArrayList<CodeBean>> childList2 = new ArrayList<>();
            for (int j = 0; j < children.length(); j++) {
                Json json1 = children.optJson(j);
                childList.add(new CodeBean(json1.optString("value"), json1.optString("label")));

                JsonArray children2 = json1.optArray("children");
                ArrayList<CodeBean> childList2_1 = new ArrayList<>();
                for (int m = 0; m < children2.length(); m++) {
                    Json json2 = children2.optJson(m);
                    childList2_1.add(new CodeBean(json2.optString("value"), json2.optString("label")));
                }
                // Added even when empty so list3 keeps one entry per second-level node.
                childList2.add(childList2_1);
            }
            list2.add(childList);
            list3.add(childList2);
        }
        pickerView = new OptionsPickerNetView(new OptionsPickerNetView.Builder(context)
                .setLayoutRes(R.layout.picker_layout, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        v.findViewById(R.id.text_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Unlike the code-checking pickers, the dialog closes on every
                                // confirm.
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
                        ((TextView) v.findViewById(R.id.text_title)).setText("选择省市区");
                    }
                }).setContentTextSize(16).setTextColorCenter(0xFF5084FE).setTextColorOut(0xFFBBBBBB)) {
            @Override
            public void onSelect(int options1, int options2, int options3, CodeBean code1, CodeBean code2, CodeBean code3) {
                // Passes the chosen positions and beans straight through.
                locationCallback.ok(options1, options2, options3, code1, code2, code3);
            }

            @Override
            public void loadList2(int index1, CodeBean codeBean1, OptionsPickerNetView.OnLoadOkListener listener) {
                listener.onData(list2.get(index1));
            }

            @Override
            public void loadList3(int index1, int index2, CodeBean codeBean1, OptionsPickerNetView.OnLoadOkListener listener) {
                // Both indexes come from the wheels, so they stay within the lists built above.
                listener.onData(list3.get(index1).get(index2));
            }
        };
        // Starts with the first entry's children; an empty JSON array makes get(0) throw.
        pickerView.setPicker(list1, list2.get(0), list3.get(0).get(0));
    }

    public void show() {
        pickerView.show();
    }
}
