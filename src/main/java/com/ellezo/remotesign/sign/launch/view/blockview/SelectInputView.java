/*
 * Shows one form field whose value is picked from a list, either a car chosen in SelectCarActivity
 * or an option list fetched from the server. A click on the text or the icon goes to
 * doSelectClick. The carType field opens the car screen, and its result comes back as a
 * SelectCarMessage through EventBus while the view is attached. Other fields use getSelectData,
 * which needs parameterJson built earlier by setInputInfo, fetches the list once and shows it in a
 * bottom popup that dims the activity window. Every path that picks a value writes it to the text
 * view, its tag and fieldInfo's input string, and all but the prefill in setInputInfo then notify
 * the input listener.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.SelectInputResult;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.message.SelectCarMessage;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.ellezo.remotesign.sign.cars.SelectCarActivity;
import com.ellezo.remotesign.sign.cars.view.OnAdapterClickListener;
import com.ellezo.remotesign.sign.launch.view.listener.OnInputListener;
import com.netease.nim.avchatkit.common.util.ScreenUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 下拉选择View
 */
public class SelectInputView extends RelativeLayout implements BlockChild {

    private TextView mSelectInputTv;//下拉选择文本框
    private SignFieldsResult.FieldInfo fieldInfo;//业务数据信息
    /**
     * Request body for the option query. It stays null until setInputInfo builds it, and while it
     * is null a click on a non-car field sends no request and shows nothing.
     */
    private JSONObject parameterJson;
    private Dialog mLoadingDialog;//加载数据框
    private PopupWindow mSelectDataPop = null; //下拉数据选择弹窗
    private RecyclerView mSelectDataRv;//下拉数据列表
    private SelectDataAdapter mSelectDataAdapter;//下拉数据列表适配器
    /**
     * Options from the last successful request. Once it holds at least one item, later clicks
     * reuse it and never query the server again.
     */
    private List<SelectInputResult.SelectData> mSelectList;
    private OnInputListener inputListener;//文本输入结束监听

    /**
     * fieldInfo is assigned before initView because initView reads it to fill the title and the
     * prompt text.
     */
    public SelectInputView(Context context, SignFieldsResult.FieldInfo fieldInfo) {
        super(context);
        this.fieldInfo = fieldInfo;
        initView(context);
    }

    /**
     * This and the next constructor leave fieldInfo null, so the layout's own texts stay and
     * doSelectClick ignores clicks.
     */
    public SelectInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * EventBus registration is tied to the window attachment, so only attached instances receive
     * SelectCarMessage; onDetachedFromWindow undoes it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.launch_item_selectinput, this, true);

        TextView mTitleTv = (TextView) findViewById(R.id.tv_launch_item_selectinput_title);
        mSelectInputTv = (TextView) findViewById(R.id.tv_launch_item_selectinput);

        if (fieldInfo != null) {
            mTitleTv.setText(fieldInfo.getFieldName());
            // The prompt is a fixed prefix plus the field name, and it stays until a value is
            // chosen or prefilled.
            mSelectInputTv.setText("请选择" + fieldInfo.getFieldName());
        }

        initListener();
    }

    /**
     * The icon and the text view share one click path, so both behave the same.
     */
    private void initListener() {
        findViewById(R.id.iv_launch_item_selectinput_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSelectClick();
            }
        });

        mSelectInputTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSelectClick();
            }
        });
    }

    private void doSelectClick() {
        if (fieldInfo != null) {
            // A carType field does not wait for an activity result. SelectCarActivity's choice
            // arrives later through onCarSelect.
            if ("carType".equals(fieldInfo.getFieldKey())) {//选择车辆类型
                Intent intent = new Intent();
                intent.setClass(getContext(), SelectCarActivity.class);
                getContext().startActivity(intent);
            } else {//下拉数据选择
                getSelectData();
            }
        }
    }

    private void getSelectData() {
        // Only a missing or empty cached list triggers a request, so a request that returned
        // nothing is retried on the next click.
        if (mSelectList == null || mSelectList.isEmpty()) {
            if (parameterJson != null) {
                showLoadingDialog(true);
                RetrofitHelper.getInstance()
                        .create(RequestService.class)
                        .getSelectList(parameterJson)
                        .enqueue(new Callback<SelectInputResult>() {
                            @Override
                            public void onResponse(Call<SelectInputResult> call, Response<SelectInputResult> response) {
                                // The loading dialog is hidden first in both callbacks, so it
                                // never stays up after a response or a failure.
                                showLoadingDialog(false);
                                if (response != null) {
                                    SelectInputResult selectInputResult = response.body();
                                    // Success needs three things at once: an HTTP success, a
                                    // non-null body and the business code "0". Otherwise the
                                    // server's message is shown, or a fixed text when there is no
                                    // body.
                                    if (response.isSuccessful() && selectInputResult != null &&
                                            "0".equals(selectInputResult.getCode())) {
                                        if (selectInputResult.getData() != null && !selectInputResult.getData().isEmpty()) {
                                            // Only a non-empty list is cached and shown. An empty
                                            // list leaves mSelectList as it was and just shows a
                                            // toast.
                                            mSelectList = selectInputResult.getData();
                                            showSelectDialog();
                                        } else {
                                            Toast.makeText(getContext(),
                                                    "获取数据为空",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getContext(),
                                                selectInputResult != null ? selectInputResult.getMsg() : "获取数据为空",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<SelectInputResult> call, Throwable t) {
                                showLoadingDialog(false);
                                Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else {
            showSelectDialog();
        }
    }

    /**
     * A new popup and a new adapter are built on every show, so the adapter always wraps the
     * current mSelectList. Setting it focusable and outside-touchable lets a tap outside dismiss
     * it, which runs onDismiss and restores the window alpha.
     */
    private void initSelectDataPop() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_show_select, null);

        mSelectDataPop = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mSelectDataPop.setOutsideTouchable(true);
        mSelectDataPop.setFocusable(true);
        // 响应菜单消失事件
        mSelectDataPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复主界面不变黑
                darkenBackground(1f);
            }
        });

        mSelectDataRv = (RecyclerView) contentView.findViewById(R.id.rv_selectbank_banks);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        mSelectDataRv.setLayoutManager(manager);
        mSelectDataAdapter = new SelectDataAdapter(mSelectList, getContext());
        mSelectDataAdapter.setOnItemClickListener(new OnAdapterClickListener() {
            @Override
            public void onItemClick(int position) {
                // The chosen option's data value goes to the shown text, the tag and fieldInfo.
                // The listener is told before the popup closes.
                mSelectInputTv.setText(mSelectList.get(position).getDataValue());
                mSelectInputTv.setTag(mSelectList.get(position).getDataValue());

                fieldInfo.setInputStr(mSelectList.get(position).getDataValue());

                if (inputListener != null) {
                    inputListener.onInputEnd();
                }

                mSelectDataPop.dismiss();
            }
        });
        mSelectDataRv.setAdapter(mSelectDataAdapter);
        mSelectDataRv.setItemAnimator(new DefaultItemAnimator());

    }

    private void showSelectDialog() {
        // The context must be an Activity that contains rl_sign_launch_main. The popup is anchored
        // at the bottom of that view, and the window is dimmed to 0.4 after it is shown.
        initSelectDataPop();
        mSelectDataPop.showAtLocation((View) ((Activity) getContext()).findViewById(R.id.rl_sign_launch_main),
                Gravity.BOTTOM, 0, 0);
        darkenBackground(0.4f);
    }

    private void showLoadingDialog(boolean show) {
        // The loading dialog is created once on first use and reused. It is a transparent,
        // untitled dialog that a tap outside cannot cancel.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(getContext());
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mLoadingDialog.getWindow() != null) {
                mLoadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            mLoadingDialog.setContentView(R.layout.dialog_loading);
        }

        if (show) {
            mLoadingDialog.show();
            if (mLoadingDialog.getWindow() != null) {
                WindowManager.LayoutParams params = mLoadingDialog.getWindow().getAttributes();
                // The 50dp square size is applied again after each show.
                params.height = ScreenUtil.dip2px(50);
                params.width = ScreenUtil.dip2px(50);
                mLoadingDialog.getWindow().setAttributes(params);
            }
        } else {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void setOnInputListener(OnInputListener onInputListener) {
        this.inputListener = onInputListener;
    }

    @Override
    public boolean isRequired() {
        // Without fieldInfo the field counts as optional.
        if (fieldInfo != null) {
            return fieldInfo.isFieldRequired();
        } else {
            return false;
        }
    }

    @Override
    public String getChildKey() {
        // Without fieldInfo the key is empty, which makes setInputInfo skip both value lookups.
        if (fieldInfo != null) {
            return fieldInfo.getFieldKey();
        } else {
            return "";
        }
    }

    @Override
    public String getInputInfo() {
        // Reads the value stored in fieldInfo, not the text view. It is set by a list pick, a car
        // pick or a prefill in setInputInfo.
        return fieldInfo.getInputStr();
    }

    @Override
    public void setInputInfo(String dataInfoJsonString) {
        try {
            // A malformed string throws here, and the catch below skips the whole method, so
            // neither parameterJson nor the text changes.
            org.json.JSONObject dataInfoJson = new org.json.JSONObject(dataInfoJsonString);

            //根据第三方输入数据组装下拉框查询参数
            if (parameterJson == null) {
                // parameterJson is built only once, on the first call with non-empty field URL
                // parameters, and later calls with other data do not rebuild it. The parameters
                // are read as a JSON array of SelectData entries.
                if (fieldInfo != null && !TextUtils.isEmpty(fieldInfo.getFieldUrlParames())) {
                    // The object is created before the array is parsed, so even an empty array
                    // leaves a non-null, empty body and clicks will send a request.
                    parameterJson = new JSONObject();
                    List<SelectInputResult.SelectData> mMGroup = JSONObject.parseArray(fieldInfo.getFieldUrlParames(), SelectInputResult.SelectData.class);
                    if (mMGroup != null && !mMGroup.isEmpty()) {
                        for (SelectInputResult.SelectData selectData : mMGroup) {
                            // Each key takes the caller's value when present and otherwise the
                            // entry's default. For example, the entry {dataKey "a", dataValue "1"}
                            // gives {"a":"x"} for input {"a":"x"} and {"a":"1"} for input {}.
                            if (dataInfoJson.has(selectData.getDataKey())) {
                                parameterJson.put(selectData.getDataKey(), dataInfoJson.get(selectData.getDataKey()));
                            } else {
                                parameterJson.put(selectData.getDataKey(), selectData.getDataValue());
                            }
                        }
                    }
                }
            }

            // A key found as is in the data wins over the dotted lookup below. A non-empty value
            // is stored the same way as a pick but does not notify the listener, and it makes the
            // text view unclickable.
            if (!TextUtils.isEmpty(getChildKey()) && dataInfoJson.has(getChildKey())) {
                String valueStr = dataInfoJson.getString(getChildKey());
                if (!TextUtils.isEmpty(valueStr)) {
                    mSelectInputTv.setText(valueStr);
                    mSelectInputTv.setTag(valueStr);

                    fieldInfo.setInputStr(valueStr);
                    mSelectInputTv.setClickable(false);
                }
            } else if (!TextUtils.isEmpty(getChildKey()) && getChildKey().contains(".")) {
                String[] keys = getChildKey().split("\\.");
                if (keys.length > 1 && dataInfoJson.has(keys[0])) {
                    org.json.JSONObject childObj = dataInfoJson.optJSONObject(keys[0]);
                    if (childObj != null && childObj.has(keys[1])) {
                        String valueStr = childObj.getString(keys[1]);
                        if (!TextUtils.isEmpty(valueStr)) {
                            mSelectInputTv.setText(valueStr);
                            mSelectInputTv.setTag(valueStr);

                            fieldInfo.setInputStr(valueStr);
                            mSelectInputTv.setClickable(false);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onCarSelect(SelectCarMessage selectCarMessage) {
        // Every attached instance receives each message, and only the carType field applies it.
        // The car name is stored like a list pick, and then the listener is notified.
        if (selectCarMessage != null && "carType".equals(fieldInfo.getFieldKey())) {
            mSelectInputTv.setText(selectCarMessage.getCarName());
            mSelectInputTv.setTag(selectCarMessage.getCarName());

            fieldInfo.setInputStr(selectCarMessage.getCarName());
            if (inputListener != null) {
                inputListener.onInputEnd();
            }
        }
    }

    /**
     * @param alpha 0.0-1.0
     */
    private void darkenBackground(Float alpha) {
        // The whole activity window's alpha is changed. It is 0.4 while the popup shows and 1 when
        // it is dismissed, and FLAG_DIM_BEHIND is added on each call.
        WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) getContext()).getWindow().setAttributes(lp);
    }

}
