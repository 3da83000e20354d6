/*
 * Shows the offline sign-up screen for an order and, when submit is pressed, asks the server to
 * put the order into the signing queue. The face-view and order numbers come from the "fvNumber"
 * and "orderNumber" extras and are passed on under the same keys to YWMatchSignerActivity, which
 * reads them there. This screen finishes once the queue start succeeds.
 */
package com.qualevel.facesignlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.T;

import java.util.HashMap;
import java.util.Map;

public class YWOfflinesignActivity extends BaseActivity
        implements View.OnClickListener {

    private ImageView backView;

    private TextView titleText;

    private Button submitButton;

    private String orderNumber;

    private String faceviewNumber;

    /**
     * Posts both numbers to start queueing. On success the response's expected wait time goes
     * along as the "expectTime" extra and this screen closes. On error it stays open with a toast,
     * so submit can be pressed again.
     */
    private void startQueue() {
        Map<String, String> map = new HashMap<>();
        map.put("faceviewNumber", faceviewNumber);
        map.put("orderNumber", orderNumber);
        HttpService.create().post("call/process/queue/start", (Object) map)
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        L.d(jsonObject.toString());
                        Intent intent = new Intent(YWOfflinesignActivity.this, YWMatchSignerActivity.class);
                        intent.putExtra("fvNumber", faceviewNumber);
                        intent.putExtra("orderNumber", orderNumber);
                        intent.putExtra("expectTime", jsonObject.getString("expectedWaitTime"));
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e(e.getMessage());
                        T.s(e.getMessage());
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_ofline_sign_layout;
    }

    public void initViews() {
        backView = findViewById(R.id.sdk_iv_back);
        titleText = findViewById(R.id.sdk_tv_title);
        submitButton = findViewById(R.id.btn_submit);
        titleText.setText("线下申请流程");
        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_iv_back) {
            finish();
        }
        if (v.getId() == R.id.btn_submit) {
            startQueue();
        }
    }

    /**
     * Extras are read before initViews attaches the click listeners, so both numbers are set by
     * the time startQueue can send a request.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        faceviewNumber = getIntent().getStringExtra("fvNumber");
        orderNumber = getIntent().getStringExtra("orderNumber");
        initViews();
    }
}
