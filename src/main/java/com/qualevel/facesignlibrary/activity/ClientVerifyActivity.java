/*
 * Lists the clients of a face-sign order, takes each client through face checks and an optional
 * four-factor check, and creates the sign order once every client passes. On start it asks the
 * server whether four-factor applies and stores status, jump and specialSkip. It then sets each
 * client's starting state from status, and only after that builds the list adapter. A tap records
 * selectedIndex and opens a chain of screens under request codes 1 to 5, where each result handler
 * starts the next screen and results 3, 4 and 5 write into the client at selectedIndex. Submit
 * checks every client's state and, if all pass, posts the order with a type derived from the
 * clients' isSpecial flags.
 */
package com.qualevel.facesignlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.megvii.livenesslib.LivenessActivity;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.adapter.ClientVerifyAdapter;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.bean.FourElementBean;
import com.qualevel.facesignlibrary.bean.OrderBean;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.T;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签约流程客户列表页
 */
public class ClientVerifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private RecyclerView clientList;
    private Button submitButton;

    private String orderNumber;
    private String fvNumber;
    /**
     * Four-factor mode from the judge call: 0 starts clients at state 0, 1 starts them at state 10
     * and makes a face result other than 0 or 10 open the four-factor screen.
     */
    private int status;
    private int signType = 0; /*任一客户isSpecial时为1*/
    /**
     * jump and specialSkip come from the judge call and are passed on to VerificationActivity;
     * submit also reads them to decide whether a client at state 11 may pass.
     */
    private int jump;
    private int specialSkip;
    /**
     * Holds the result of the most recent face comparison, whichever client it was for; it is
     * copied to that client's isSpecial and forwarded to VerificationActivity at once.
     */
    private boolean isSpecialFace;

    /**
     * Deserialized from the intent; setupAdapter and the result handlers write the state and
     * isSpecial fields of its elements in place, and the adapter displays this same list.
     */
    private List<OrderBean.Client> clients;
    private ClientVerifyAdapter adapter;
    /**
     * Set only by a list tap and not changed while the chain of screens runs, so results 3, 4 and
     * 5 all apply to the client that was tapped.
     */
    private int selectedIndex;

    @Override
    public int getLayoutId() {
        return R.layout.activity_client_verify;
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.sdk_iv_back);
        titleView = (TextView) findViewById(R.id.sdk_tv_title);
        clientList = (RecyclerView) findViewById(R.id.list_clients);
        submitButton = (Button) findViewById(R.id.btn_submit);

        titleView.setText("身份认证");

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        clientList.setLayoutManager(layoutManager);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        orderNumber = getIntent().getStringExtra("orderNumber");
        fvNumber = getIntent().getStringExtra("fvNumber");
        clients = (List<OrderBean.Client>) getIntent().getSerializableExtra("clients");
        initViews();
        // The list only gets an adapter in setupAdapter once the judge call succeeds; if that call
        // fails, no adapter is set and no rows appear.
        judgeFourFactor();
    }

    /*创建面签单*/
    private void createSignOrder() {
        onLoadingChanged(false);
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("fvNumber", fvNumber);
        // type is 0 unless a submit has found a client with isSpecial set, in which case it is 1.
        requestMap.put("type", signType + "");
        HttpService.create().post("order/clients/create/sign", (Object) requestMap)
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        L.d(data);
                        T.s("面签单创建成功");
                        hideLoading();
                        // This screen is not finished, so it stays on the back stack under
                        // YWEnterOrderActivity.
                        Intent intent = new Intent(ClientVerifyActivity.this, YWEnterOrderActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                    }
                });
    }

    // 判断是否需要走四要素
    private void judgeFourFactor() {
        onLoadingChanged(false);
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("fvNumber", fvNumber);
        requestMap.put("orderNumber", orderNumber);
        HttpService.create().get("four/factor/judge/v1", requestMap)
                .subscribe(new BaseObserver<FourElementBean>() {
                    @Override
                    public void onSuccess(FourElementBean data) {
                        L.d("四要素验证", data.toString());
                        hideLoading();
                        // All three values are stored before setupAdapter runs, because it reads
                        // status and the later handlers read jump and specialSkip.
                        status = data.getStatus();
                        jump = data.getJump();
                        specialSkip = data.getSpecialSkip();
                        setupAdapter();
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                    }
                });
    }

    private void setupAdapter() {
        // A status other than 0 or 1 leaves each client's state as it arrived in the intent.
        for (int i = 0; i < clients.size(); i++) {
            // status为0时客户初始state为0
            if (status == 0) {
                clients.get(i).state = 0;
            }
            // status为1时客户初始state为10
            else if (status == 1) {
                clients.get(i).state = 10;
            }
        }
        adapter = new ClientVerifyAdapter(this, clients);
        clientList.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code starts the next step, so a step that returns anything other than
        // RESULT_OK ends the chain and leaves the client's state unchanged.
        if (resultCode == RESULT_OK) {
            // 面签提示页返回
            if (requestCode == 1) {
                Intent intent = new Intent(ClientVerifyActivity.this, LivenessActivity.class);
                startActivityForResult(intent, 2);
            }
            // 活体检测返回
            else if (requestCode == 2) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    Intent intent = new Intent(ClientVerifyActivity.this, YWFaceResultActivity.class);
                    intent.putExtra("result", result);
                    intent.putExtra("orderNumber", orderNumber);
                    // The liveness images are forwarded unchanged to the face result page.
                    Serializable serializable = data.getSerializableExtra("images");
                    intent.putExtra("images", serializable);
                    startActivityForResult(intent, 3);
                }
            }
            // 人脸结果页返回
            else if (requestCode == 3) {
                if (data != null) {
                    String photoPath = data.getStringExtra("photoPath");
                    String localPhotoPath = data.getStringExtra("localPhotoPath");
                    int clientId = clients.get(selectedIndex).getClientId();
                    Intent intent = new Intent(ClientVerifyActivity.this, YWFaceCompareActivity.class);
                    intent.putExtra("orderNumber", orderNumber);
                    intent.putExtra("localPhotoPath", localPhotoPath);
                    intent.putExtra("photoPath", photoPath);
                    intent.putExtra("fvNumber", fvNumber);
                    intent.putExtra("clientId", clientId);
                    intent.putExtra("status", status);
                    startActivityForResult(intent, 4);
                }
            }
            // 人脸比对返回
            else if (requestCode == 4) {
                if (data != null) {
                    isSpecialFace = data.getBooleanExtra("isSpecialFace", false);
                    int state = data.getIntExtra("state", 0);
                    // The comparison's state replaces the client's state; a missing extra gives 0,
                    // which a later tap treats as not yet verified.
                    clients.get(selectedIndex).state = state;
                    clients.get(selectedIndex).isSpecial = isSpecialFace;
                    adapter.notifyItemChanged(selectedIndex);
                    // Example: with status 1 and a returned state of 11, the four-factor screen
                    // opens at once; with a state of 10 or 0, or with status 0, it does not open
                    // and the row just redraws.
                    if (status == 1 && (state != 10 && state != 0)) {
                        Intent intent = new Intent(ClientVerifyActivity.this, VerificationActivity.class);
                        intent.putExtra("orderNumber", orderNumber);
                        intent.putExtra("fvNumber", fvNumber);
                        intent.putExtra("clientId", clients.get(selectedIndex).getClientId());
                        intent.putExtra("idCard", clients.get(selectedIndex).getClientCard());
                        intent.putExtra("userName", clients.get(selectedIndex).getUsername());
                        intent.putExtra("jump", jump);
                        intent.putExtra("isSpecialFace", isSpecialFace);
                        intent.putExtra("specialSkip", specialSkip);
                        L.d("jump=" + jump + ",isSpecialFace=" + isSpecialFace + ",specialSkip=" + specialSkip);
                        startActivityForResult(intent, 5);
                    }
                }
            }
            // 四要素认证返回
            else if (requestCode == 5) {
                if (data != null) {
                    // A missing state extra counts as 11, the same value the ignore button in
                    // VerificationActivity returns; a successful check returns 12.
                    int state = data.getIntExtra("state", 11);
                    clients.get(selectedIndex).state = state;
                    adapter.notifyItemChanged(selectedIndex);
                }
            }
        }
    }

    /*点击列表事件*/
    private ClientVerifyAdapter.ClientVerifyClickListener itemClickListener = index -> {
        // A tap on a row in any state other than 0, 10 or 11, such as 1 or 12, only updates
        // selectedIndex.
        selectedIndex = index;
        // 未认证
        if (clients.get(selectedIndex).state == 0 ||
                clients.get(selectedIndex).state == 10) {
            Intent intent = new Intent(ClientVerifyActivity.this, YWFaceNoticeActivity.class);
            startActivityForResult(intent, 1);
        }
        // 已验证但四要素未过
        else if (clients.get(selectedIndex).state == 11) {
            Intent intent = new Intent(ClientVerifyActivity.this, VerificationActivity.class);
            intent.putExtra("orderNumber", orderNumber);
            intent.putExtra("fvNumber", fvNumber);
            intent.putExtra("clientId", clients.get(selectedIndex).getClientId());
            intent.putExtra("idCard", clients.get(selectedIndex).getClientCard());
            intent.putExtra("userName", clients.get(selectedIndex).getUsername());
            intent.putExtra("jump", jump);
            // Here the special flag is read from the stored client and not from isSpecialFace,
            // because that field may hold another client's last comparison.
            intent.putExtra("isSpecialFace", clients.get(selectedIndex).isSpecial);
            intent.putExtra("specialSkip", specialSkip);
            startActivityForResult(intent, 5);
            L.d("clientId= " + clients.get(selectedIndex).getClientId());
        }
    };



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_submit) {
            // Submit needs every client at 1 or 12, or at 11 where skipping is allowed (jump
            // nonzero and not a special client with specialSkip 0). Any other state, including 0 and
            // 10, blocks submit with the same toast.
            for (OrderBean.Client client : clients) {
                // 状态1、12视为已完成
                if (client.state == 1 || client.state == 12) {
                    continue;
                }
                // 存在已验证但未完成四要素
                if (client.state == 11) {
                    if (jump == 0) {
                        T.s("您还有未认证的客户，请先完成认证");
                        return;
                    }
                    // isSpecial holds this client's own face comparison result.
                    if (client.isSpecial && specialSkip == 0) {
                        T.s("您还有未认证的客户，请先完成认证");
                        return;
                    }
                    continue;
                }
                // 存在未认证时
                T.s("您还有未认证的客户，请先完成认证");
                return;
            }

            // signType is only ever raised to 1 here, so once a submit finds a special client it
            // stays 1 on later taps.
            for (OrderBean.Client client : clients) {
                if (client.isSpecial) {
                    signType = 1;
                }
            }

            createSignOrder();
        }
    }
}
