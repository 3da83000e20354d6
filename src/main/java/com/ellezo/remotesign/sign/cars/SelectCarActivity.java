/*
 * Car-model picker: brand, then series, then type, or a keyword search that leads straight to a
 * list of types. Every load goes through CarCallback, which hides the loading dialog and on
 * success calls show. show sets the level and title and refills the list shared with the adapter.
 * A click acts according to the current level. At the type level it posts "brand series spec" in a
 * SelectCarMessage and closes. Back moves up one level before leaving the screen.
 */
package com.ellezo.remotesign.sign.cars;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.BaseResult;
import com.ellezo.remotesign.bean.result.CarBandsResult;
import com.ellezo.remotesign.bean.result.CarSearchResult;
import com.ellezo.remotesign.bean.result.CarSeriesResult;
import com.ellezo.remotesign.bean.result.CarTypesResult;
import com.ellezo.remotesign.bean.result.SelectInputResult;
import com.ellezo.remotesign.common.view.BaseActivity;
import com.ellezo.remotesign.message.SelectCarMessage;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.ellezo.remotesign.sign.cars.view.OnAdapterClickListener;
import com.ellezo.remotesign.sign.launch.view.blockview.SelectDataAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 选择车型：品牌 → 车系 → 车型，或按关键字搜索车型。选中的车型以SelectCarMessage发出。
 */
public class SelectCarActivity extends BaseActivity {

    private static final int LEVEL_BRAND = 0;
    private static final int LEVEL_SERIES = 1;
    private static final int LEVEL_TYPE = 2;

    private TextView mTitleTv;
    private EditText mSearchEt;
    private RecyclerView mCarRv;

    /**
     * Changed only in show, when a load succeeds. After a failed load, the previous level and list
     * stay on screen.
     */
    private int level = LEVEL_BRAND;
    /**
     * Set when a brand is clicked, so back from the type list can reload that brand's series.
     */
    private String brandName;
    /**
     * The adapter is given this same list, so clearing and refilling it and then calling notify
     * updates the view.
     */
    private final List<SelectInputResult.SelectData> mShowList = new ArrayList<>();
    /**
     * Filled in the same order as mShowList at the type level, so a click position indexes both
     * lists.
     */
    private final List<CarTypesResult.CarType> mTypeList = new ArrayList<>();
    private SelectDataAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);
        mTitleTv = (TextView) findViewById(R.id.tv_selectcar_title);
        mSearchEt = (EditText) findViewById(R.id.et_selectcar_search);
        mCarRv = (RecyclerView) findViewById(R.id.rv_selectcar);
        mCarRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SelectDataAdapter(mShowList, this);
        mAdapter.setOnItemClickListener(new OnAdapterClickListener() {
            @Override
            public void onItemClick(int position) {
                onCarClick(position);
            }
        });
        mCarRv.setAdapter(mAdapter);
        findViewById(R.id.fl_selectcar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_selectcar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCars(mSearchEt.getText().toString().trim());
            }
        });
        // The screen opens on the brand list.
        getBrands();
    }

    private void onCarClick(int position) {
        // show puts the name into both key and value, so the value is the text the user clicked.
        String name = mShowList.get(position).getDataValue();
        if (level == LEVEL_BRAND) {
            brandName = name;
            getSeries(name);
        } else if (level == LEVEL_SERIES) {
            getTypes(name);
        } else {
            // The position is valid here because showTypes filled this list in the same order as
            // the rows shown.
            CarTypesResult.CarType type = mTypeList.get(position);
            // A type with brand "A", series "B" and spec "C" is posted as "A B C".
            EventBus.getDefault().post(new SelectCarMessage(type.getBrandName() + " " + type.getSeriesName() + " " + type.getSpecName()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // From a type list, back returns to the series of the last brand picked. If no brand was
        // picked, as after a search from the brand list, it goes to the brands instead.
        if (level == LEVEL_TYPE && !TextUtils.isEmpty(brandName)) {
            getSeries(brandName);
        } else if (level != LEVEL_BRAND) {
            getBrands();
        } else {
            // Only at the brand level does back leave the screen.
            super.onBackPressed();
        }
    }

    private void getBrands() {
        showLoadingDialog();
        RetrofitHelper.getInstance().create(RequestService.class).getCarBands().enqueue(new CarCallback<CarBandsResult>() {
            @Override
            void onResult(CarBandsResult result) {
                List<String> names = new ArrayList<>();
                for (CarBandsResult.CarBand band : result.getData()) {
                    names.add(band.getBrandName());
                }
                show(LEVEL_BRAND, "选择品牌", names);
            }
        });
    }

    private void getSeries(final String brand) {
        showLoadingDialog();
        RetrofitHelper.getInstance().create(RequestService.class).getCarSeries(brand).enqueue(new CarCallback<CarSeriesResult>() {
            @Override
            void onResult(CarSeriesResult result) {
                List<String> names = new ArrayList<>();
                for (CarSeriesResult.CarSeries series : result.getData()) {
                    names.add(series.getSeriesName());
                }
                // The series list uses the brand name as its title.
                show(LEVEL_SERIES, brand, names);
            }
        });
    }

    private void getTypes(final String series) {
        showLoadingDialog();
        RetrofitHelper.getInstance().create(RequestService.class).getCarTypes(series).enqueue(new CarCallback<CarTypesResult>() {
            @Override
            void onResult(CarTypesResult result) {
                showTypes(series, result.getData());
            }
        });
    }

    private void searchCars(String keyword) {
        // A blank keyword is rejected before any request is made.
        if (TextUtils.isEmpty(keyword)) {
            showErrorInfo("请输入车型关键字");
            return;
        }
        // The keyword is sent as a JSON object with a single "keyword" field.
        JSONObject search = new JSONObject();
        search.put("keyword", keyword);
        showLoadingDialog();
        RetrofitHelper.getInstance().create(RequestService.class).searchCarTypes(search).enqueue(new CarCallback<CarSearchResult>() {
            @Override
            void onResult(CarSearchResult result) {
                // Search results are shown at the type level, so a click on one selects it
                // directly.
                showTypes("搜索结果", result.getData());
            }
        });
    }

    private void showTypes(String title, List<CarTypesResult.CarType> types) {
        mTypeList.clear();
        mTypeList.addAll(types);
        List<String> names = new ArrayList<>();
        for (CarTypesResult.CarType type : types) {
            names.add(type.getSpecName());
        }
        show(LEVEL_TYPE, title, names);
    }

    /**
     * The level is set only here, after data arrives, so clicks always match the list being shown.
     */
    private void show(int level, String title, List<String> names) {
        this.level = level;
        mTitleTv.setText(title);
        mShowList.clear();
        for (String name : names) {
            SelectInputResult.SelectData data = new SelectInputResult.SelectData();
            data.setDataKey(name);
            data.setDataValue(name);
            mShowList.add(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hands on a usable result; a refusal or a failure shows its message.
     */
    private abstract class CarCallback<T extends BaseResult> implements Callback<T> {
        /**
         * Called only for an HTTP 2xx answer with a body whose code is "0".
         */
        abstract void onResult(T result);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            dismissLoadingDialog();
            T result = response.body();
            if (response.isSuccessful() && result != null && "0".equals(result.getCode())) {
                onResult(result);
            } else {
                // The server's msg is shown if a body came back, otherwise a fixed text. The level
                // and list stay as they were.
                showErrorInfo(result != null ? result.getMsg() : "获取车型数据失败，请稍后重试");
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            dismissLoadingDialog();
            showErrorInfo("获取车型数据失败，请稍后重试");
        }
    }
}
