/*
 * A two-level wheel dialog built from a JSON tree of "value", "label" and "children" nodes. The
 * constructor copies the top level into list1 and each node's children into list2 at the same
 * index; the picker fetches the second column through loadList2. Confirming calls returnData,
 * which leads to onSelect, and the callback fires and the dialog closes only when the codes nest.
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

//  省市弹窗选择器
public class PickerCityDialog {

    public interface PickerCityCallback {
        void ok(int index1, int index2, CodeBean codeBean1, CodeBean codeBean2);
    }

    private OptionsPickerNetView pickerView;
    private ArrayList<CodeBean> list1 = new ArrayList<>();
    /**
     * list2.get(i) holds the children of list1.get(i), one entry per top-level node even when it
     * has no children.
     */
    private ArrayList<ArrayList<CodeBean>> list2 = new ArrayList<>();

    public PickerCityDialog(Context context, JsonArray jsonArray, final PickerCityCallback cityCallback) {
        for (int i = 0; i < jsonArray.length(); i++) {
            Json json = jsonArray.optJson(i);
            list1.add(new CodeBean(json.optString("value"), json.optString("label")));
            JsonArray children = json.optArray("children");

            ArrayList<CodeBean> childList = new ArrayList<>();
            for (int j = 0; j < children.length(); j++) {
                Json json1 = children.optJson(j);
                childList.add(new CodeBean(json1.optString("value"), json1.optString("label")));
            }
            list2.add(childList);
        }
        pickerView = new OptionsPickerNetView(new OptionsPickerNetView.Builder(context)
                .setLayoutRes(R.layout.picker_layout, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        v.findViewById(R.id.text_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Does not dismiss; onSelect closes the dialog only when the check
                                // passes.
                                pickerView.returnData();
                            }
                        });
                        v.findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pickerView.dismiss();
                            }
                        });
                        ((TextView) v.findViewById(R.id.text_title)).setText("选择城市");
                    }
                }).setContentTextSize(16).setTextColorCenter(0xFF5084FE).setTextColorOut(0xFFBBBBBB)) {
            @Override
            public void onSelect(int options1, int options2, int options3, CodeBean code1, CodeBean code2, CodeBean code3) {
                // The first code must equal the first two characters of the second, so "11" with
                // "1101" passes. There is no try here, so a second code shorter than two
                // characters throws from substring.
                if (code1.getCode().equals(code2.getCode().substring(0, 2))) {
                    cityCallback.ok(options1, options2, code1, code2);
                    pickerView.dismiss();
                }
            }

            @Override
            public void loadList2(int index1, CodeBean codeBean1, OptionsPickerNetView.OnLoadOkListener listener) {
                listener.onData(list2.get(index1));
            }

            // Left empty because this picker shows only two columns.
            @Override
            public void loadList3(int index1, int index2, CodeBean codeBean1, OptionsPickerNetView.OnLoadOkListener listener) {
            }
        };
        // Null for the third column keeps it unused; an empty JSON array makes get(0) throw.
        pickerView.setPicker(list1, list2.get(0), null);
    }

    public void show() {
        pickerView.show();
    }
}
