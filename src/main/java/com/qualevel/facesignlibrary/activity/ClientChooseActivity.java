/*
 * Lists the client types of the OrderConfig passed as "config" and opens ClientInputActivity for
 * the tapped type. It remembers that row's position in currentIndex so the returned result is
 * written back into the same ClientTypeBean. Each result replaces that type's clients and its
 * isComplete flag, then the row is redrawn. The next button moves on only when every type is
 * complete. It then starts YWBusinessFieldActivity with the same config object and the bank and
 * guarantee codes received in the launching intent.
 */
package com.qualevel.facesignlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.adapter.ClientTypeAdapter;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.bean.ClientBean;
import com.qualevel.facesignlibrary.bean.ClientTypeBean;
import com.qualevel.facesignlibrary.bean.OrderConfig;
import com.qualevel.facesignlibrary.utils.T;

import java.io.Serializable;
import java.util.List;

/**
 * First step of entering an order: the caller's client types, each completed on the client input
 * screen (ID-card photos), then the business fields. Leaving it returns "complete" false, which
 * closes the order screen that started it.
 */
public class ClientChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code of the client input screen; results that arrive with any other code are
     * ignored.
     */
    private static final int REQUEST_INPUT = 1;

    private ImageView backIcon;
    private TextView titleView;
    private RecyclerView typeList;
    private Button nextButton;
    private ClientTypeAdapter adapter;

    private OrderConfig orderConfig;
    private List<ClientTypeBean> clientTypes;
    private String bankCode;
    private String guaranteeCode;
    /**
     * Position of the type last opened for input; onActivityResult writes the result back to this
     * row, so it must stay unchanged between the launch and the result.
     */
    private int currentIndex;

    /**
     * Row taps pass the type's name and its current clients, so the input screen starts from what
     * was already entered for that type.
     */
    private ClientTypeAdapter.ClientTypeClickListener typeClickListener = new ClientTypeAdapter.ClientTypeClickListener() {
        @Override
        public void onItemClick(int position) {
            currentIndex = position;
            ClientTypeBean type = clientTypes.get(position);
            Intent intent = new Intent(ClientChooseActivity.this, ClientInputActivity.class);
            intent.putExtra("clientType", type.getClientTypeStr());
            intent.putExtra("clients", (Serializable) type.getClientInfoArray());
            startActivityForResult(intent, REQUEST_INPUT);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_client_choose;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Precondition: the launching intent carries "config"; bankCode and guaranteeCode may be
        // absent, and are then read as null and passed on as null.
        orderConfig = (OrderConfig) getIntent().getSerializableExtra("config");
        bankCode = getIntent().getStringExtra("bankCode");
        guaranteeCode = getIntent().getStringExtra("guaranteeCode");
        clientTypes = orderConfig.getClientTypeArray();
        initViews();
    }

    /**
     * Binds the title bar and the vertical type list; the adapter is built over clientTypes, and
     * notifyItemChanged in onActivityResult redraws an edited row.
     */
    public void initViews() {
        backIcon = findViewById(R.id.sdk_iv_back);
        titleView = findViewById(R.id.sdk_tv_title);
        typeList = findViewById(R.id.list_client_type);
        nextButton = findViewById(R.id.btn_next);
        titleView.setText("录入订单");
        backIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        typeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ClientTypeAdapter(this, clientTypes);
        typeList.setAdapter(adapter);
        adapter.setOnItemClickListener(typeClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The input screen returns the edited clients (ID-card photos, paths, labels) and whether
        // every one of them has both photos.
        if (requestCode == REQUEST_INPUT && resultCode == Activity.RESULT_OK && data != null) {
            ClientTypeBean type = clientTypes.get(currentIndex);
            type.setClientInfoArray((List<ClientBean>) data.getSerializableExtra("clients"));
            // A missing flag counts as incomplete, which keeps the next button blocked for this
            // type.
            type.isComplete = data.getBooleanExtra("inputResult", false);
            adapter.notifyItemChanged(currentIndex);
        }
    }

    /**
     * Used both for the system back and the title icon: it reports "complete" false with
     * RESULT_OK, so the caller tells cancelling apart by the extra, not by the result code.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("complete", false);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_next) {
            // Stops at the first incomplete type in list order and names only that one; an empty
            // list passes straight through to the next screen.
            for (ClientTypeBean type : clientTypes) {
                if (!type.isComplete) {
                    T.s("请完善" + type.getClientTypeStr() + "信息");
                    return;
                }
            }
            // The result is set but this activity is not finished here, so the caller sees
            // "complete" true only when this screen later closes; pressing back afterwards
            // overwrites it with false.
            Intent result = new Intent();
            result.putExtra("complete", true);
            setResult(Activity.RESULT_OK, result);
            // The config now carries the completed clients, which the order is built from.
            Intent intent = new Intent(this, YWBusinessFieldActivity.class);
            intent.putExtra("config", orderConfig);
            intent.putExtra("bankCode", bankCode);
            intent.putExtra("guaranteeCode", guaranteeCode);
            startActivity(intent);
        }
    }
}
