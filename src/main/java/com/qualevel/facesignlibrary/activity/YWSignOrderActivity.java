/*
 * Collects which of an order's clients will take part in the face-sign and submits that choice.
 * initData reads the order number, loads the order's client list and fetches a repeat-submit token
 * that is saved as "accessToken" via SPUtils. Tapping the signer field opens a CheckboxDialog over
 * the loaded list. Its submit callback rebuilds the chosen ids, chosen clients and label text from
 * each client's isChecked flag. The create button submits only when that label is non-empty; on
 * success it hands the selected clients, the order number and the returned face-view number to
 * ClientVerifyActivity.
 */
package com.qualevel.facesignlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.bean.ChooseFaceBean;
import com.qualevel.facesignlibrary.bean.OrderBean;
import com.qualevel.facesignlibrary.bean.SignClientBean;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.SPUtils;
import com.qualevel.facesignlibrary.utils.T;
import com.qualevel.facesignlibrary.utils.TextUtils;
import com.qualevel.facesignlibrary.widget.dialog.CheckboxDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YWSignOrderActivity extends BaseActivity
        implements View.OnClickListener {

    private ImageView backView;

    private TextView titleText;

    private TextView signerTypeText;

    private TextView createOrderButton;

    /**
     * Assigned by loadClients; the same list is handed to CheckboxDialog and read back by
     * signerTypeCallback through isChecked.
     */
    private List<OrderBean.Client> clientList;

    private List<OrderBean.Client> selectedClients;

    /**
     * Kept in step with selectedClients: both are cleared and refilled together in
     * signerTypeCallback.
     */
    private List<Integer> clientIds;

    private String orderNumber;

    private String faceviewNumber;

    /**
     * Clearing first makes each dialog submit replace the earlier choice instead of appending to
     * it. Example: with A checked, B unchecked and C checked, the ids become A's and C's and the
     * label reads "A、C". With nothing checked the label becomes empty, which blocks submission.
     */
    private CheckboxDialog.OnSubmitListener signerTypeCallback = new CheckboxDialog.OnSubmitListener() {
        @Override
        public void onSubmit() {
            clientIds.clear();
            selectedClients.clear();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < clientList.size(); i++) {
                OrderBean.Client client = clientList.get(i);
                if (client.isChecked) {
                    clientIds.add(client.getClientId());
                    selectedClients.add(client);
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    builder.append(client.getClientName());
                }
            }
            signerTypeText.setText(builder.toString());
        }
    };

    /**
     * Saves the returned token through SPUtils; this screen itself does not read it back.
     */
    private void fetchSubmitToken() {
        HttpService.create().get("common/repeat/token/FV_SUBMIT")
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        L.d("submit token received");
                        SPUtils.put(YWSignOrderActivity.this, "accessToken", jsonObject.getString("accessToken"));
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                    }
                });
    }

    /**
     * Shows loading while the list is fetched and hides it on both success and error.
     */
    private void loadClients() {
        showLoading();
        String url = "order/clients/list/client/" + orderNumber;
        HttpService.create().get(url)
                .subscribe(new BaseObserver<SignClientBean>() {
                    @Override
                    public void onSuccess(SignClientBean signClientBean) {
                        L.d(signClientBean.toString());
                        hideLoading();
                        clientList = signClientBean.getClientList();
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                    }
                });
    }

    /**
     * Sends the selected ids with sign pattern "1". The face-view number comes only from this
     * response. It is forwarded with the order number and the selected clients, passed as a
     * Serializable list, before this screen finishes. Errors leave the screen open with a toast.
     */
    private void submitSign() {
        onLoadingChanged(false);
        ChooseFaceBean bean = new ChooseFaceBean();
        bean.setClientIdList(clientIds);
        bean.setOrderNumber(orderNumber);
        bean.setSignPattern("1");
        HttpService.create().post("order/clients/submit/sign", bean)
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        L.d(jsonObject.toString());
                        hideLoading();
                        faceviewNumber = jsonObject.getString("faceviewNumber");
                        Intent intent = new Intent(YWSignOrderActivity.this, ClientVerifyActivity.class);
                        intent.putExtra("clients", (Serializable) selectedClients);
                        intent.putExtra("orderNumber", orderNumber);
                        intent.putExtra("fvNumber", faceviewNumber);
                        startActivity(intent);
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

    public void initViews() {
        backView = findViewById(R.id.sdk_iv_back);
        titleText = findViewById(R.id.sdk_tv_title);
        signerTypeText = findViewById(R.id.sdk_signer_type);
        createOrderButton = findViewById(R.id.sdk_create_signorder);
        titleText.setText("面签信息");
        backView.setOnClickListener(this);
        signerTypeText.setOnClickListener(this);
        createOrderButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_iv_back) {
            finish();
        } else if (v.getId() == R.id.sdk_signer_type) {
            CheckboxDialog checkboxDialog = new CheckboxDialog(this);
            checkboxDialog.setClients(clientList, signerTypeCallback);
            checkboxDialog.show();
            checkboxDialog.setupWindow();
        } else if (v.getId() == R.id.sdk_create_signorder) {
            // The label text serves as the selection check: it is empty before any dialog submit
            // and whenever the last submit had no client checked.
            if (TextUtils.isEmpty(signerTypeText.getText().toString())) {
                T.s(getString(R.string.sdk_select_signer_type));
            } else {
                submitSign();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_signorder_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        orderNumber = getIntent().getStringExtra("orderNumber");
        // Both lists are created before initViews enables clicks, because signerTypeCallback
        // clears them directly.
        clientIds = new ArrayList<>();
        selectedClients = new ArrayList<>();
        initViews();
        loadClients();
        fetchSubmitToken();
    }
}
