/*
 * Builds one mixed list for picking a car model: a header and a gear-type grid, a header and a
 * displacement grid, then the models grouped under year headers. The constructor collects the gear
 * types and the distinct, sorted displacements from the gear map and fills the rows. A chip click
 * updates the selection in the nested CarConditionAdapter, filters the models by the chosen gear
 * and displacement, rebuilds the rows and redraws. The displacement row rereads filterLiterList_
 * each time it is drawn, so choosing a gear narrows the displacement choices.
 */
package com.ralrevel.common_eval_sdk.component.select_car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.privetor.customcamera.util.Util;
import com.ralrevel.common_eval_sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CarModelAdapter extends BaseAdapter {
    /**
     * Row kinds stored in Item.type_; getViewTypeCount returns 4 to match, so the list only hands
     * back a recycled view of the same kind.
     */
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_GEAR = 2;
    private static final int TYPE_LITER = 3;

    private LayoutInflater mInflater_;
    private List<Item> mListData = new ArrayList<>();
    private ModelListInfo modelListInfo_;
    private List<String> gearList_;
    private List<String> literList_;
    private CarConditionAdapter gearAdapter_;
    private CarConditionAdapter literAdapter_;
    /**
     * Displacements offered in the grid: literList_ when no gear is chosen, otherwise the gear
     * map's list for that gear, held by reference.
     */
    private List<String> filterLiterList_;

    public CarModelAdapter(Context context, ModelListInfo modelListInfo) {
        mInflater_ = LayoutInflater.from(context);
        this.modelListInfo_ = modelListInfo;
        gearList_ = new ArrayList<>();
        literList_ = new ArrayList<>();
        Map<String, List<String>> gearMap = modelListInfo.getGearMap();
        Set<String> gearSet = gearMap.keySet();
        // Gears keep the map's key iteration order; no sort is applied to them.
        Iterator<String> iterator = gearSet.iterator();
        while (iterator.hasNext()) {
            String gearType = iterator.next();
            gearList_.add(gearType);
            List<String> literList = gearMap.get(gearType);
            Iterator<String> itLiter = literList.iterator();
            while (itLiter.hasNext()) {
                String liter = itLiter.next();
                // Displacements shared by several gears are added once: {AT:[1.5,2.0], MT:[1.5]}
                // gives [1.5, 2.0].
                if (literList_.contains(liter)) {
                    continue;
                }
                literList_.add(liter);
            }
        }

        // The sort compares strings, so "1.6" comes before "10".
        Collections.sort(literList_);
        filterLiterList_ = literList_;

        gearAdapter_ = new CarConditionAdapter(context, gearList_, 70);
        // Chip widths are 70 dp for gears and 50 dp for displacements.
        literAdapter_ = new CarConditionAdapter(context, filterLiterList_, 50);
        buildListData(this.modelListInfo_.getModelInfos());
    }

    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    public Object getItem(int position) {
        if (mListData == null || position < 0 || position >= getCount()) {
            return null ;
        }
        return mListData.get(position).value_ ;
    }

    public long getItemId(int position) {
        return position ;
    }

    /**
     * Only model rows react to clicks; headers and grid rows handle their own input or none.
     */
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM ;
    }

    public boolean areAllItemsEnabled() {
        return false ;
    }

    public int getItemViewType(int position) {
        // An out-of-range position falls back to 0, the category type.
        if (mListData == null || position < 0 || position >= getCount()) {
            return 0 ;
        }
        return (mListData.get(position).type_);
    }

    public int getViewTypeCount() {
        return 4 ;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch(type) {
            case TYPE_CATEGORY:
                ViewHolder holderForYear = null;
                if(convertView == null){
                    convertView = mInflater_.inflate(R.layout.common_eval_sdk_car_model_year,parent,false);
                    holderForYear = new ViewHolder();
                    holderForYear.tv = (TextView) convertView.findViewById(R.id.caryear);
                    convertView.setTag(holderForYear);
                }else{
                    holderForYear = (ViewHolder) convertView.getTag();
                }

                // Category values are strings, either a fixed label or a model year.
                holderForYear.tv.setText(getItem(position).toString());
                break;
            case TYPE_ITEM:
                ViewHolder holderForModel = null;
                if(convertView == null){
                    convertView = mInflater_.inflate(R.layout.common_eval_sdk_car_model_detail,parent, false);
                    holderForModel = new ViewHolder();
                    holderForModel.tv = (TextView) convertView.findViewById(R.id.cardetail);
                    convertView.setTag(holderForModel);
                }else{
                    holderForModel = (ViewHolder) convertView.getTag();
                }

                ModelInfo modelInfo = (ModelInfo)getItem(position);
                String textToShow = getTextToShow(modelInfo);
                holderForModel.tv.setText(textToShow);
                break;
            case TYPE_GEAR:
                // Grid rows ignore convertView and are inflated anew on every call, so each draw
                // binds the adapter and listener freshly.
                convertView = mInflater_.inflate(R.layout.common_eval_sdk_car_gear_condition_item, parent, false);
                final GridView gvGear = (GridView) convertView.findViewById(R.id.gv_gear);
                gvGear.setAdapter(gearAdapter_);
                gvGear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The toggle runs before the read, so a second tap on the same gear clears
                        // it and gearSelected becomes an empty string.
                        gearAdapter_.setSelectPosition(position);
                        int selectPositon = gearAdapter_.getSelectPosition();
                        String gearSelected = gearAdapter_.getItem(selectPositon);
                        int selectLiterPosition = literAdapter_.getSelectPosition();
                        String selectLiter = literAdapter_.getItem(selectLiterPosition);
                        // With a gear chosen, the displacement choices shrink to that gear's list;
                        // a selected displacement outside it is cleared, so choosing MT from
                        // {MT:[1.5]} while 2.0 is selected filters on MT alone.
                        if (Util.isNotEmpty(gearSelected)) {
                            Map<String, List<String>> gearMap = modelListInfo_.getGearMap();
                            filterLiterList_ = gearMap.get(gearSelected);
                            if (!filterLiterList_.contains(selectLiter)) {
                                literAdapter_.setSelectPosition(-1);
                                selectLiter = "";
                            }
                        } else {
                            // Without a gear, the full displacement list returns.
                            filterLiterList_ = literList_;
                        }
                        // buildListData places the new filterLiterList_ in the displacement row,
                        // and the next draw of that row passes it to literAdapter_.setItems.
                        List<ModelInfo> modelInfos = filterModelInfoList(modelListInfo_.getModelInfos(), gearSelected, selectLiter);
                        buildListData(modelInfos);
                        notifyDataSetChanged();
                    }
                });
                break;
            case TYPE_LITER:
                convertView = mInflater_.inflate(R.layout.common_eval_sdk_car_liter_condition_item, parent, false);
                final GridView gvLiter = (GridView) convertView.findViewById(R.id.gv_liter);
                // setItems keeps the displacement grid in step with the gear choice while mapping
                // the selected label into the new list.
                literAdapter_.setItems(filterLiterList_);
                gvLiter.setAdapter(literAdapter_);
                gvLiter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The gear is only read here; the displacement selection toggles just as
                        // the gear one does.
                        int selectGearPosition = gearAdapter_.getSelectPosition();
                        String selectGear = gearAdapter_.getItem(selectGearPosition);
                        literAdapter_.setSelectPosition(position);
                        int selectLiterPosition = literAdapter_.getSelectPosition();
                        String selectLiter = literAdapter_.getItem(selectLiterPosition);
                        List<ModelInfo> modelInfos = filterModelInfoList(modelListInfo_.getModelInfos(), selectGear, selectLiter);
                        buildListData(modelInfos);
                        notifyDataSetChanged();
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Caches the single TextView of a header or model row in the view's tag.
     */
    class ViewHolder {
        TextView tv ;
    }

    private static class Item {
        Object value_ ;
        int type_;

        Item(Object value, int type) {
            value_ = value ;
            type_ = type ;
        }
    }

    /**
     * When Util.isNotEmpty rejects a selection string, that field is not filtered; with both
     * rejected, every model is kept in its original order.
     */
    private List<ModelInfo> filterModelInfoList(List<ModelInfo> modelInfos, String gearSelected, String selectLiter) {
        List<ModelInfo> filterModelInfoList = new ArrayList<>();
        Iterator<ModelInfo> iterator = modelInfos.iterator();
        while (iterator.hasNext()) {
            ModelInfo modelInfo = iterator.next();
            if (Util.isNotEmpty(gearSelected)) {
                // equals is called on the model's own value, so a model with a null gear type here
                // would throw.
                if (!modelInfo.getGearType().equals(gearSelected)) {
                    continue;
                }
            }

            if (Util.isNotEmpty(selectLiter)) {
                if (!modelInfo.getLiter().equals(selectLiter)) {
                    continue;
                }
            }
            filterModelInfoList.add(modelInfo);
        }
        return filterModelInfoList;
    }

    /**
     * Clears and refills the rows: the first four are always the two headers and the two grids,
     * then the models. A year header is added only when the year differs from the previous
     * model's, so grouping relies on input already ordered by year; years [2019, 2019, 2020, 2019]
     * produce three headers.
     */
    private void buildListData(List<ModelInfo> modelInfos) {
        mListData.clear();
        mListData.add(new Item("手自动档", TYPE_CATEGORY));
        mListData.add(new Item(gearList_, TYPE_GEAR));
        mListData.add(new Item("排量", TYPE_CATEGORY));
        mListData.add(new Item(filterLiterList_, TYPE_LITER));
        // Starting from an empty string means the first model gets a header unless its own year is
        // empty.
        String yearPosition = "";
        Iterator<ModelInfo> it = modelInfos.iterator();
        while (it.hasNext()) {
            ModelInfo modelInfoObj = it.next();
            String year = modelInfoObj.getYear();
            if (!yearPosition.equals(year)) {
                mListData.add(new Item(year, TYPE_CATEGORY));
                yearPosition = year;
            }
            mListData.add(new Item(modelInfoObj, TYPE_ITEM));
        }
    }

    /**
     * A price of zero or less shows only the short name; otherwise the name, a space, the double
     * as Java prints it (12.0 stays "12.0") and a unit suffix.
     */
    private String getTextToShow(ModelInfo modelInfo) {
        String textShow = modelInfo.getSimpleName();
        double modelPrice = modelInfo.getPrice();
        if (modelPrice <= 0) {
            return textShow;
        }
        return new StringBuilder(textShow).append(" ").append(modelPrice).append(" 万元").toString();
    }

    /**
     * Adds the values up; an empty array gives 0.
     */
    private float getTextWidth(float[] widths) {
        float width = 0f;
        for (float aWidth : widths) {
            width += aWidth;
        }
        return width;
    }
}
