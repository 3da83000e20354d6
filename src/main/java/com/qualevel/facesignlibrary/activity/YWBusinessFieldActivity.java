/*
 * Collects values for an order's business fields, then either hands the order to a script-question
 * screen or submits it directly. initData reads the order config, bank code and guarantee code
 * from the launching intent, sets up the field list, loads the field definitions and requests a
 * repeat-submission token that it stores in SPUtils. The submit button copies each field's code
 * and value into the config and then asks for questions. A non-empty list opens
 * YWSpeechcraftActivity; an empty one posts the order built by buildOrderInput, stores the
 * returned order number and moves on to YWEnterOrderActivity.
 */
package com.qualevel.facesignlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.adapter.FieldAdapter;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.bean.BusinessField;
import com.qualevel.facesignlibrary.bean.ClientBean;
import com.qualevel.facesignlibrary.bean.ClientInputBean;
import com.qualevel.facesignlibrary.bean.ClientTypeBean;
import com.qualevel.facesignlibrary.bean.FieldBean;
import com.qualevel.facesignlibrary.bean.OrderConfig;
import com.qualevel.facesignlibrary.bean.OrderInputBean;
import com.qualevel.facesignlibrary.bean.QuestionListBean;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.KeyBoardUtils;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.SPUtils;
import com.qualevel.facesignlibrary.utils.T;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单提交业务字段录入
 */
public class YWBusinessFieldActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private TextView titleText;
    private RecyclerView fieldsList;
    private Button submitButton;
    /**
     * Field definitions shown by the adapter and read back on submit. It starts as the empty list
     * handed to FieldAdapter in initViews, and loadFields replaces it with the server's list.
     */
    private List<FieldBean> fieldBeans;
    /**
     * Order settings from the launching intent; onClick writes the entered business fields into it
     * before it is forwarded or submitted.
     */
    private OrderConfig orderConfig;
    private FieldAdapter fieldAdapter;
    /**
     * Both codes come from the intent. bankCode is part of the field and question URLs, and both
     * codes are sent with the order or passed on to the question screen.
     */
    private String bankCode;
    private String guaranteeCode;

    //create order
    private OrderInputBean buildOrderInput() {
        // Flattens every client of every client type into one ClientInputBean, each tagged with
        // its type's clientType. For example, two types holding one and two clients give three
        // entries. In this class the order is only submitted from here when no questions came
        // back, so the option answer list is left empty.
        OrderInputBean inputBean = new OrderInputBean();
        inputBean.setBusinessCode(orderConfig.getBusinessCode());
        inputBean.setGuaranteeCode(guaranteeCode);
        inputBean.setRemoteNumber(orderConfig.getOrderNumber());
        inputBean.setSdkKey(orderConfig.getLoginKey());
        inputBean.setLoanBank(bankCode);
        inputBean.setLoanNumber(orderConfig.getLoanMoney());
        inputBean.setBusinessField(orderConfig.getBusinessField());
        inputBean.setOptionAnswerList(new ArrayList<>());
        List<ClientTypeBean> clientTypeArray = orderConfig.getClientTypeArray();
        List<ClientInputBean> inputBeans = new ArrayList<>();
        for (int i = 0; i < clientTypeArray.size(); i++) {
            List<ClientBean> clientInfoArray = clientTypeArray.get(i).getClientInfoArray();
            for (int j = 0; j < clientInfoArray.size(); j++) {
                ClientInputBean clientInputBean = new ClientInputBean();
                clientInputBean.setClientType(clientTypeArray.get(i).getClientType());
                clientInputBean.setClientTypeName(clientInfoArray.get(j).typeName);
                clientInputBean.setClientName(clientInfoArray.get(j).getClientName());
                clientInputBean.setClientCardNo(clientInfoArray.get(j).getClientCardNo());
                clientInputBean.setIdCardFront(clientInfoArray.get(j).pathFront);
                clientInputBean.setIdCardBack(clientInfoArray.get(j).pathBack);
                clientInputBean.setRelationId(clientInfoArray.get(j).getRelationId());
                inputBeans.add(clientInputBean);
            }
        }
        inputBean.setClientList(inputBeans);
        L.d("创建订单-" + JSONObject.toJSONString(inputBean));
        return inputBean;
    }

    private void submitOrder() {
        // The loading state starts here, and hideLoading ends it in both callbacks.
        onLoadingChanged(false);
        HttpService.create().post("sdk/order/submit", buildOrderInput())
                .subscribe(new BaseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        L.d(jsonObject.toString());
                        hideLoading();
                        // The server's order number is saved under "orderNumber", the key
                        // YWChooseRobotSignActivity later reads from SPUtils.
                        SPUtils.put(YWBusinessFieldActivity.this, "orderNumber", jsonObject.get("orderNumber").getAsString());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("config", orderConfig);
                        // The config, now holding the business fields, goes to the next screen.
                        // finish then removes this screen, so pressing back does not return to the
                        // submitted form.
                        openActivity(YWEnterOrderActivity.class, bundle);
                        finish();
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                    }
                });
    }

    private void fetchAccessToken() {
        // Requests a token tied to order submission and stores it under "accessToken". It runs
        // alongside loadFields and starts no loading state of its own, and nothing in this class
        // reads the token.
        HttpService.create().get("common/repeat/token/ORDER_SUBMIT")
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        L.d("accessToken received");
                        SPUtils.put(YWBusinessFieldActivity.this, "accessToken", jsonObject.getString("accessToken"));
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                    }
                });
    }

    private void loadFields() {
        onLoadingChanged(false);
        // For example, bankCode B1 and business code C2 give order/get/field/B1/C2.
        String url = "order/get/field/" + bankCode + "/" + orderConfig.getBusinessCode();
        HttpService.create().get(url).subscribe(new BaseObserver<List<FieldBean>>() {
            @Override
            public void onSuccess(List<FieldBean> fieldBeans) {
                L.d(fieldBeans.toString());
                hideLoading();
                YWBusinessFieldActivity.this.fieldBeans.clear();
                // Points fieldBeans at the server's list, so onClick reads the same list the
                // adapter shows after updateFields.
                YWBusinessFieldActivity.this.fieldBeans = fieldBeans;
                fieldAdapter.updateFields(YWBusinessFieldActivity.this.fieldBeans);
            }

            @Override
            public void onError(ApiException e) {
                L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                T.s(e.getMessage());
                hideLoading();
            }
        });
    }

    private void loadQuestions() {
        onLoadingChanged(false);
        String url = "order/option/" + bankCode + "/" + orderConfig.getBusinessCode();
        HttpService.create().get(url).subscribe(new BaseObserver<List<QuestionListBean>>() {
            @Override
            public void onSuccess(List<QuestionListBean> questionListBeans) {
                L.d(questionListBeans.toString());
                hideLoading();
                // When there are questions, the order is not submitted here: the config, both
                // codes and the questions go to YWSpeechcraftActivity, and this screen stays open
                // underneath.
                if (questionListBeans.size() > 0) {
                    Intent intent = new Intent(YWBusinessFieldActivity.this, YWSpeechcraftActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("config", orderConfig);
                    intent.putExtra("bankCode", bankCode);
                    intent.putExtra("guaranteeCode", guaranteeCode);
                    bundle.putSerializable("questions", (Serializable) questionListBeans);
                    startActivity(intent.putExtras(bundle));
                } else {
                    // With no questions to answer, the order is submitted straight away.
                    submitOrder();
                }
            }

            @Override
            public void onError(ApiException e) {
                L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                T.s(e.getMessage());
                hideLoading();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_business_field_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The caller must supply these three extras, because loadFields builds its URL from
        // bankCode and the config right after this.
        orderConfig = (OrderConfig) getIntent().getSerializableExtra("config");
        bankCode = getIntent().getStringExtra("bankCode");
        guaranteeCode = getIntent().getStringExtra("guaranteeCode");
        // initViews must run before loadFields so that fieldBeans and fieldAdapter exist when the
        // request's callback uses them.
        initViews();
        loadFields();
        fetchAccessToken();
    }

    public void initViews() {
        backIcon = findViewById(R.id.sdk_iv_back);
        titleText = findViewById(R.id.sdk_tv_title);
        fieldsList = findViewById(R.id.fields_list);
        submitButton = findViewById(R.id.btn_submit);
        titleText.setText("录入订单");
        backIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        LinearLayoutManager orderLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        fieldBeans = new ArrayList<>();
        // The adapter starts on the same list object that fieldBeans refers to until loadFields
        // swaps it.
        fieldAdapter = new FieldAdapter(this, (ArrayList<FieldBean>) fieldBeans);
        fieldsList.setLayoutManager(orderLayoutManager);
        fieldsList.setAdapter(fieldAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            // Builds one code/value pair per field in list order and gives the config a new list,
            // so pressing submit again sends the latest values.
            List<BusinessField> businessFields = new ArrayList<>();
            for (int i = 0; i < fieldBeans.size(); i++) {
                BusinessField businessField = new BusinessField();
                businessField.setCode(fieldBeans.get(i).getFieldCode());
                businessField.setValue(fieldBeans.get(i).getValue());
                businessFields.add(businessField);
            }
            orderConfig.setBusinessField(businessFields);
            loadQuestions();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyBoardUtils.closeKeybord(submitButton, this);
        }
        return true;
    }
}
