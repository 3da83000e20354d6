package com.ly.baselibrary.ui.picker;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;
import com.ly.baselibrary.entity.CodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * An options picker of up to three linked columns whose lower columns are loaded on demand: when
 * column 1 stops on a row, loadList2 is asked for column 2, and column 2 likewise asks loadList3
 * for column 3. Answers may come later (from the network); an answer for a row that is no longer
 * chosen is dropped. The layout holds three WheelViews; a column whose list is null is hidden.
 */
public abstract class OptionsPickerNetView extends BasePickerView {

    public interface OnLoadOkListener {
        void onData(List<CodeBean> list);
    }

    public static class Builder {
        private Context context;
        private int layoutRes;
        private CustomListener customListener;
        private int textSize = 18;
        private int colorCenter = 0xFF2A2A2A;
        private int colorOut = 0xFFA8A8A8;

        public Builder(Context context) {
            this.context = context;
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

    private WheelView wheel1, wheel2, wheel3;
    private List<CodeBean> list1 = new ArrayList<>();
    private List<CodeBean> list2, list3;
    private int version2, version3;
    private boolean isLoaded;

    public OptionsPickerNetView(Builder builder) {
        super(builder.context);
        List<WheelView> wheels = initViews(builder.layoutRes, builder.customListener, builder.textSize, builder.colorCenter, builder.colorOut);
        wheel1 = wheels.get(0);
        wheel2 = wheels.get(1);
        wheel3 = wheels.get(2);
        wheel1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                load2(index);
            }
        });
        wheel2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                load3(wheel1.getCurrentItem(), index);
            }
        });
    }

    /**
     * Called by returnData with the chosen rows; the beans of unused or empty columns are null.
     */
    public abstract void onSelect(int options1, int options2, int options3, CodeBean code1, CodeBean code2, CodeBean code3);

    public abstract void loadList2(int index1, CodeBean codeBean1, OnLoadOkListener listener);

    public abstract void loadList3(int index1, int index2, CodeBean codeBean2, OnLoadOkListener listener);

    /**
     * list2 and list3 are the starting contents of columns 2 and 3, or null to leave the column
     * out. The columns are loaded for the first row when the picker is first shown.
     */
    public void setPicker(List<CodeBean> list1, List<CodeBean> list2, List<CodeBean> list3) {
        this.list1 = list1 == null ? new ArrayList<CodeBean>() : list1;
        this.list2 = list2;
        this.list3 = list3;
        wheel1.setItems(this.list1, "");
        wheel2.setVisibility(list2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(list3 == null ? View.GONE : View.VISIBLE);
        if (list2 != null) {
            wheel2.setItems(list2, "");
        }
        if (list3 != null) {
            wheel3.setItems(list3, "");
        }
        isLoaded = false;
    }

    private void load2(final int index1) {
        if (list2 == null || list1.isEmpty()) {
            return;
        }
        final int version = ++version2;
        // Whatever column 3 was loading belongs to the old row.
        version3++;
        loadList2(index1, list1.get(index1), new OnLoadOkListener() {
            @Override
            public void onData(List<CodeBean> list) {
                if (version != version2) {
                    return;
                }
                list2 = list == null ? new ArrayList<CodeBean>() : list;
                wheel2.setItems(list2, "");
                wheel2.setCurrentItem(0);
                load3(index1, 0);
            }
        });
    }

    private void load3(int index1, int index2) {
        if (list3 == null) {
            return;
        }
        final int version = ++version3;
        if (list2.isEmpty()) {
            list3 = new ArrayList<>();
            wheel3.setItems(list3, "");
            return;
        }
        loadList3(index1, index2, list2.get(index2), new OnLoadOkListener() {
            @Override
            public void onData(List<CodeBean> list) {
                if (version != version3) {
                    return;
                }
                list3 = list == null ? new ArrayList<CodeBean>() : list;
                wheel3.setItems(list3, "");
                wheel3.setCurrentItem(0);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        if (!isLoaded) {
            isLoaded = true;
            load2(wheel1.getCurrentItem());
        }
    }

    public void returnData() {
        int i1 = wheel1.getCurrentItem();
        int i2 = wheel2.getCurrentItem();
        int i3 = wheel3.getCurrentItem();
        onSelect(i1, i2, i3, item(list1, i1), item(list2, i2), item(list3, i3));
    }

    private static CodeBean item(List<CodeBean> list, int index) {
        return list == null || index >= list.size() ? null : list.get(index);
    }
}
