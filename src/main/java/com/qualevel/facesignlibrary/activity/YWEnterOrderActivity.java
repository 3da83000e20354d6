/*
 * Entry screen for one face-signing order. initData reads the caller's OrderConfig and posts it to
 * "sdk/v1.2/enter". On success it logs into NIM, connects the WebSocket and stores the session. It
 * then either opens client entry (when no order number comes back) or loads the order and fills
 * three lists. Tapping a signer goes through permissions, location and an address upload, then
 * opens the queue or the offline-sign screen. Leaving through back or the back icon always runs
 * exitOrder, which reports per-signer results to FaceSignKit.
 */
package com.qualevel.facesignlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.qualevel.facesignlibrary.FaceSignKit;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.core.store.NimAuthStore;
import com.qualevel.facesignlibrary.core.context.AppContextHolder;
import com.qualevel.facesignlibrary.adapter.BusinessFieldAdapter;
import com.qualevel.facesignlibrary.adapter.ClientInfoAdapter;
import com.qualevel.facesignlibrary.adapter.FaceOrderAdapter;
import com.qualevel.facesignlibrary.avchat.config.SdkSettings;
import com.qualevel.facesignlibrary.permission.PermissionCallback;
import com.qualevel.facesignlibrary.permission.PermissionRequester;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.bean.BusinessField;
import com.qualevel.facesignlibrary.bean.OrderBean;
import com.qualevel.facesignlibrary.bean.OrderConfig;
import com.qualevel.facesignlibrary.bean.SignResultData;
import com.qualevel.facesignlibrary.bean.SysConfig;
import com.qualevel.facesignlibrary.c.WebSocketManager;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.LocationUtils;
import com.qualevel.facesignlibrary.utils.SPUtils;
import com.qualevel.facesignlibrary.utils.T;
import com.qualevel.facesignlibrary.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener, signer-item listener and PermissionCallback, so permission
 * results and list taps all come back into this class.
 */
public class YWEnterOrderActivity extends BaseActivity implements View.OnClickListener, FaceOrderAdapter.FaceOrderClickListener, PermissionCallback {
    private ImageView mBack;
    private TextView mTitle, mOrderNum, mOrderState, mRedo;
    private TextView mCreate;
    private TextView mCreateTimeTV, mBusinessSceneTV, mBankTV, mMoneyTV;
    private RecyclerView mFieldsList, mClientInfoList, mSignList;
    private LinearLayout mCreateLay;
    /**
     * Latest order from loadOrder; it stays null until the first load succeeds, and onClick for
     * sdk_create checks for that.
     */
    private OrderBean orderBean;
    private ClientInfoAdapter clientInfoAdapter;
    private FaceOrderAdapter faceOrderAdapter;
    /**
     * Copy of the order's faceview list. Row positions from onItemClick index into it, and
     * buildSignResult reads it.
     */
    private ArrayList<OrderBean.FaceOrder> faceOrders;
    private ArrayList<OrderBean.Client> clientList;
    private BusinessFieldAdapter businessFieldAdapter;
    private ArrayList<BusinessField> businessFields;
    private OrderConfig orderConfig;
    /**
     * Returned by the enter call and forwarded unchanged whenever ClientChooseActivity is
     * launched.
     */
    private String bankCode, guaranteeCode;
    /**
     * Set from the enter response, saved by saveSession and re-read from SPUtils in onRestart, so
     * it reflects the last stored value.
     */
    private String orderNumber;

    private PermissionRequester permissionHelper;
    /**
     * Built lazily by requestPermissions; getPermissions returns it and gives null before the
     * first signer tap.
     */
    private String[] permissions;

    /**
     * Runs only from onItemClick, which has already recorded faceviewNumber and specialFlag for
     * the later upload.
     */
    private void requestPermissions() {
        permissions = new String[]{
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO"
        };

        // The array is assigned first so that getPermissions, which the helper can reach through
        // this activity, returns the four permissions by the time the request runs.
        permissionHelper.requestPermissions();
    }

    @Override
    public void onPermissionGranted() {
        // Once permissions are granted, a location fix is requested; the result arrives in
        // locationCallback.
        onLoadingChanged(true);
        LocationUtils.getInstance(this).setLocationCallback(locationCallback).starLocation();
    }

    @Override
    public void onPermissionDenied() {
        T.s("获取所有必要权限失败，请前往设置中开启权限");
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    public int getRequestCode() {
        return 0;
    }

    /*界面布局*/
    @Override
    public int getLayoutId() {
        return R.layout.sdk_orderdetail_layout;
    }

    /**
     * Second step after permissions: a usable fix is uploaded, otherwise loading is stopped and a
     * failure dialog appears.
     */
    private LocationUtils.LocationCallback locationCallback = new LocationUtils.LocationCallback() {
        @Override
        public void callback(double longitude, double latitude, String address) {
            // -1 in either coordinate or an empty address counts as failure, so a fix without an
            // address never reaches uploadAddress.
            if (longitude != -1 && latitude != -1 && !TextUtils.isEmpty(address)) {
                uploadAddress(address, longitude, latitude);
            } else {
                hideLoading();
                LocationUtils.showFailedDialog(YWEnterOrderActivity.this);
            }
        }
    };

    @Override
    public void initData(Bundle savedInstanceState) {
        // The "config" extra is required: its toString, initViews and enterOrder all read it.
        orderConfig = (OrderConfig) getIntent().getSerializableExtra("config");
        L.d(orderConfig.toString());
        permissionHelper = new PermissionRequester(this, this);
        // Views must be bound before enterOrder, because its callbacks write into them through
        // loadOrder and showOrder.
        initViews();
        enterOrder();
    }

    /**
     * 登陆云信账号
     *
     * @param account 云信账号
     * @param token   云信账号token
     */
    private void loginNim(String account, String token) {
        LoginInfo info;
        // A non-empty server host from SdkSettings selects the two-argument LoginInfo; otherwise
        // an app key is passed explicitly.
        String backDoorServerHost = SdkSettings.getServerHost(this);
        if (TextUtils.isEmpty(backDoorServerHost)) {
            info = new LoginInfo(account, token, "YOUR_NIM_APP_KEY");
        } else {
            info = new LoginInfo(account, token);
        }
        // The result arrives asynchronously and enterOrder does not wait for it. On success the
        // account is published to AppContextHolder and the credentials to NimAuthStore; failures
        // are only logged.
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                L.d("NimLogin---" + loginInfo.toString());
                AppContextHolder.setAccount(loginInfo.getAccount());
                NimAuthStore.saveAccount(loginInfo.getAccount());
                NimAuthStore.saveToken(loginInfo.getToken());
            }

            @Override
            public void onFailed(int i) {
                L.e("NimFailedCode---" + i);
            }

            @Override
            public void onException(Throwable throwable) {
                L.e("NimErrorMsg---" + throwable.getMessage());
            }
        });
    }

    /**
     * 存储会话信息
     *
     * @param token     视频token
     * @param uid       websocket uid
     * @param yunxinAcc 云信账号
     * @param yunxinTk  云信token
     */
    private void saveSession(String token, String uid, String yunxinAcc, String yunxinTk) {
        // Every value lands in SPUtils under a fixed key. "orderNumber" is the key onRestart reads
        // back, and onDestroy clears the store.
        SPUtils.put(this, "token", token);
        SPUtils.put(this, "uid", uid);
        SPUtils.put(this, "nimAccount", yunxinAcc);
        SPUtils.put(this, "nimToken", yunxinTk);
        SPUtils.put(this, "orderNumber", orderNumber);
    }

    /**
     * 开始排队，成功后进入匹配页
     */
    private void startQueue(String faceviewNumber) {
        onLoadingChanged(false);
        Map<String, Object> params = new HashMap<>();
        params.put("faceviewNumber", faceviewNumber);
        params.put("orderNumber", orderNumber);
        // Queue start for the chosen signer. The response's expectedWaitTime is passed on as a
        // string extra, together with the same faceview and order numbers.
        HttpService.create().post("call/process/queue/start", (Object) params).subscribe(new BaseObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                L.d(json.toString());
                hideLoading();
                Intent intent = new Intent(YWEnterOrderActivity.this, YWMatchSignerActivity.class);
                intent.putExtra("fvNumber", faceviewNumber);
                intent.putExtra("orderNumber", orderNumber);
                intent.putExtra("expectTime", json.getString("expectedWaitTime"));
                startActivity(intent);
            }

            @Override
            public void onError(ApiException ex) {
                L.e(ex.getMessage());
                T.s(ex.getMessage());
                hideLoading();
            }
        });
    }

    /**
     * 定位回调
     */
    private void uploadAddress(String address, double longitude, double latitude) {
        onLoadingChanged(false);
        Map<String, Object> params = new HashMap<>();
        params.put("orderNumber", orderNumber);
        // faceviewNumber is the field set by onItemClick, not a parameter, so this request belongs
        // to the last tapped signer.
        params.put("faceviewNumber", faceviewNumber);
        params.put("address", address);
        params.put("latitude", "" + latitude);
        params.put("longitude", "" + longitude);
        HttpService.create().post("video/v2/address/upload", (Object) params).subscribe(new BaseObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                L.d(jsonObject.toString());
                // specialFlag 0 goes to queueing for a live match; any other value goes straight
                // to YWOfflinesignActivity without queueing.
                if (specialFlag == 0) {
                    startQueue(faceviewNumber);
                } else {
                    hideLoading();
                    Intent it = new Intent(YWEnterOrderActivity.this, YWOfflinesignActivity.class);
                    it.putExtra("fvNumber", faceviewNumber);
                    it.putExtra("orderNumber", orderNumber);
                    startActivity(it);
                }
            }

            @Override
            public void onError(ApiException ex) {
                L.e(ex.getMessage());
                T.s(ex.getMessage());
                hideLoading();
            }
        });
    }

    /**
     * Both fields are written together by onItemClick and read later in uploadAddress, after the
     * permission and location round trips.
     */
    private String faceviewNumber;
    private int specialFlag;

    /**
     * 初始化视图
     */
    public void initViews() {
        mBack = (ImageView) findViewById(R.id.sdk_iv_back);
        mTitle = (TextView) findViewById(R.id.sdk_tv_title);
        mOrderNum = (TextView) findViewById(R.id.sdk_order_num);
        mOrderState = (TextView) findViewById(R.id.sdk_order_state);
        mCreateTimeTV = (TextView) findViewById(R.id.tv_create_time);
        mBusinessSceneTV = (TextView) findViewById(R.id.tv_business_scene);
        mBankTV = (TextView) findViewById(R.id.tv_bank);
        mMoneyTV = (TextView) findViewById(R.id.tv_money);
        mFieldsList = (RecyclerView) findViewById(R.id.list_fields);
        mClientInfoList = (RecyclerView) findViewById(R.id.list_client_info);
        mSignList = (RecyclerView) findViewById(R.id.sdk_sign_list);
        mCreateLay = (LinearLayout) findViewById(R.id.sdk_layout_create);
        mRedo = (TextView) findViewById(R.id.sdk_order_redo);
        mCreate = (TextView) findViewById(R.id.sdk_create);

        // Until loadOrder replaces it, the header shows the caller's order number from the config.
        mOrderNum.setText(orderConfig.getOrderNumber());
        mBack.setOnClickListener(this);
        mCreate.setOnClickListener(this);
        mRedo.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 30101 is the request code used for both ClientChooseActivity launches. Only an OK result
        // whose "complete" extra is false closes this screen; a missing extra counts as true, and
        // null data leaves the screen open.
        if (requestCode == 30101) {
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null) {
                        boolean complete = data.getBooleanExtra("complete", true);
                        if (!complete) {
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitOrder();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Signing needs a loaded order, because the client list comes from orderBean; before the
        // first load the tap does nothing.
        if (i == R.id.sdk_create) {
            if (orderBean != null) {
                Intent it = new Intent(YWEnterOrderActivity.this, YWSignOrderActivity.class);
                it.putExtra("clients", orderBean.getClientList());
                it.putExtra("orderNumber", orderNumber);
                startActivity(it);
            }
        } else if (i == R.id.sdk_iv_back) {
            onBackPressed();
        } else if (i == R.id.sdk_order_redo) {
            // The action is chosen from the label showOrder wrote, so these three strings must
            // stay identical to the ones set there.
            TextView textView = (TextView) v;
            if (textView.getText().equals("删除订单")) {
                deleteOrder();
            } else if (textView.getText().equals("重新发起")) {
                reorder();
            } else if (textView.getText().equals("重新录单")) {
                // The same extras enterOrder sends when no order exists, using the same request
                // code, so onActivityResult treats both launches alike.
                Bundle bundle = new Bundle();
                bundle.putSerializable("config", orderConfig);
                bundle.putString("bankCode", bankCode);//银行code
                bundle.putString("guaranteeCode", guaranteeCode);//担保公司code
                Intent it = new Intent(YWEnterOrderActivity.this, ClientChooseActivity.class);
                it.putExtras(bundle);
                startActivityForResult(it, 30101);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what enterOrder set up: the socket from setUid, the NIM login from loginNim and
        // the values stored through SPUtils.
        WebSocketManager.disconnect();
        NIMClient.getService(AuthService.class).logout();
        SPUtils.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper gets the first chance to consume the result; only results it does not claim
        // fall through to the default handling.
        if (permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from a child screen reloads from the stored order number, so any status
        // change made there appears here. An empty value closes the screen.
        orderNumber = (String) SPUtils.get(this, "orderNumber", "");
        if (!TextUtils.isEmpty(orderNumber)) {
            //刷新状态
            loadOrder(orderNumber);
        } else {
            L.e("订单号为空");
            T.s("未查询到订单");
            finish();
        }
    }

    /**
     * 设置uid
     */
    private void setUid(String uid) {
        /*连接WebSocket*/
        WebSocketManager.connect(uid);
    }

    /**
     * 加载订单
     */
    private void loadOrder(String orderNumber) {
        onLoadingChanged(false);
        // The order number is appended straight into the path; the response is parsed as an
        // OrderBean.
        HttpService.create().get("sdk/order/get/" + orderNumber).subscribe(new BaseObserver<OrderBean>() {
            @Override
            public void onSuccess(OrderBean orderBean) {
                L.d(orderBean.toString());
                hideLoading();
                // The field is replaced before showOrder, which reads only the field, and the
                // access token is kept in SPUtils under "accessToken".
                YWEnterOrderActivity.this.orderBean = orderBean;
                String accessToken = orderBean.getAccessToken();
                SPUtils.put(YWEnterOrderActivity.this, "accessToken", accessToken);
                showOrder();
            }

            @Override
            public void onError(ApiException ex) {
                L.e("code-" + ex.getCode() + "---msg-" + ex.getMessage());
                T.s(ex.getMessage());
                hideLoading();
            }
        });
    }

    /*显示订单数据*/
    private void showOrder() {
        if (orderBean == null) {
            return;
        }
        mCreateTimeTV.setText(orderBean.getCreateTime());
        mOrderNum.setText(orderBean.getOrderNumber());
        mOrderState.setText(orderBean.getOrderStatusContent());
        mBusinessSceneTV.setText(orderBean.getBusinessCode());
        mBankTV.setText(orderBean.getLoanBank());
        mMoneyTV.setText(orderBean.getLoanNumber());

        // Status to action label: "1" or "2" gives delete, "3" gives re-enter, and "4" depends on
        // the approval result; any other status hides the action.
        if (orderBean.getOrderStatus().equals("1") || orderBean.getOrderStatus().equals("2")) {
            mRedo.setText("删除订单");
            mRedo.setVisibility(View.VISIBLE);
        } else if (orderBean.getOrderStatus().equals("3")) {
            mRedo.setText("重新录单");
            mRedo.setVisibility(View.VISIBLE);
        } else if (orderBean.getOrderStatus().equals("4")) {
            // With status "4", 不通过 offers re-initiate, 通过 offers re-enter, and any other result
            // hides the action.
            if (orderBean.getApproveResult().equals("不通过")) {
                mRedo.setText("重新发起");
                mRedo.setVisibility(View.VISIBLE);
            } else if (orderBean.getApproveResult().equals("通过")) {
                mRedo.setText("重新录单");
                mRedo.setVisibility(View.VISIBLE);
            } else {
                mRedo.setVisibility(View.GONE);
            }
        } else {
            mRedo.setVisibility(View.GONE);
        }
        /*业务字段*/
        businessFields = new ArrayList<>(orderBean.getBusinessField());
        businessFieldAdapter = new BusinessFieldAdapter(this, businessFields);
        LinearLayoutManager flLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mFieldsList.setLayoutManager(flLayoutManager);
        mFieldsList.setHasFixedSize(true);
        mFieldsList.setAdapter(businessFieldAdapter);

        /*客户端信息*/
        clientList = new ArrayList<>(orderBean.getClientList());
        LinearLayoutManager ciLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mClientInfoList.setLayoutManager(ciLayoutManager);
        mClientInfoList.setHasFixedSize(true);
        clientInfoAdapter = new ClientInfoAdapter(this, clientList);
        mClientInfoList.setAdapter(clientInfoAdapter);

        /*签署端信息*/
        faceOrders = new ArrayList<>(orderBean.getFaceviewList());
        faceOrderAdapter = new FaceOrderAdapter(this, faceOrders);
        LinearLayoutManager siLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSignList.setLayoutManager(siLayoutManager);
        mSignList.setHasFixedSize(true);
        mSignList.setAdapter(faceOrderAdapter);
        // Row taps come back to onItemClick, which looks up the row position in faceOrders, the
        // same list this adapter shows.
        faceOrderAdapter.setOnItemClickListener(this);
        // A faceview button value of "0" hides the create-signing area; any other value shows it.
        if (orderBean.getFaceviewButton().equals("0")) {
            mCreateLay.setVisibility(View.GONE);
        } else {
            mCreateLay.setVisibility(View.VISIBLE);
        }
    }

    private void deleteOrder() {
        onLoadingChanged(false);
        // On success, onClick(mBack) leads through onBackPressed to exitOrder, so deleting the
        // order also leaves the SDK.
        HttpService.create().get("order/delete/" + orderBean.getOrderNumber()).subscribe(new BaseObserver<String>() {
            @Override
            public void onSuccess(String data) {
                L.d(data);
                hideLoading();
                onClick(mBack);
            }

            @Override
            public void onError(ApiException ex) {
                L.e("code-" + ex.getCode() + "---msg-" + ex.getMessage());
                T.s(ex.getMessage());
                hideLoading();
            }
        });
    }

    private void quitSdk() {
        // Fire-and-forget: the result is only logged, and exitOrder continues without waiting for
        // it.
        HttpService.create().post("sdk/quit").subscribe(new BaseObserver<String>() {
            @Override
            public void onSuccess(String json) {
                L.d(json);
            }

            @Override
            public void onError(ApiException ex) {
                L.e(ex.getMessage());
            }
        });
    }

    private void reorder() {
        onLoadingChanged(false);
        // Same exit path as deleteOrder: success runs onClick(mBack), which ends in exitOrder.
        HttpService.create().get("video/reorder/" + orderBean.getOrderNumber()).subscribe(new BaseObserver<String>() {
            @Override
            public void onSuccess(String data) {
                L.d(data);
                hideLoading();
                onClick(mBack);
            }

            @Override
            public void onError(ApiException ex) {
                L.e("code-" + ex.getCode() + "---msg-" + ex.getMessage());
                T.s(ex.getMessage());
                hideLoading();
            }
        });
    }

    /**
     * Builds one or two result entries per signer, keyed by order number plus "-0" or "-1". It
     * returns null if showOrder never ran.
     */
    private SignResultData buildSignResult() {
        if (faceOrders != null) {
            SignResultData resultData = new SignResultData();
            List<SignResultData.ResultList> resultList = new ArrayList<>();
            for (int i = 0; i < faceOrders.size(); i++) {
                int personType = faceOrders.get(i).getFaceivewPersonType();
                // The status must be a numeric string, because Integer.valueOf parses it.
                int status = Integer.valueOf(faceOrders.get(i).getStatus());
                // Types 0 and 2 map to "-1" and type 3 to "-0". Type 1 yields both, each with its
                // own status, and unknown types add nothing. Example: order "A100", signers [type
                // 1 status "2", type 3 status "0"] gives A100-0/2, A100-1/2, A100-0/0.
                switch (personType) {
                    case 0: {
                        String numClient = orderNumber + "-1";
                        resultList.add(new SignResultData.ResultList(numClient, status));
                        break;
                    }
                    case 1: {
                        String numClient = orderNumber + "-0";
                        resultList.add(new SignResultData.ResultList(numClient, status));
                        String numGDR = orderNumber + "-1";
                        resultList.add(new SignResultData.ResultList(numGDR, status));
                        break;
                    }
                    case 2: {
                        String numClient = orderNumber + "-1";
                        resultList.add(new SignResultData.ResultList(numClient, status));
                        break;
                    }
                    case 3: {
                        String numClient = orderNumber + "-0";
                        resultList.add(new SignResultData.ResultList(numClient, status));
                        break;
                    }
                }
            }

            resultData.setSignList(resultList);
            return resultData;
        }
        return null;
    }

    private void enterOrder() {
        onLoadingChanged(false);
        String token = orderConfig.getLoginKey();
        Map<String, Object> params = new HashMap<>();
        params.put("remoteNumber", orderConfig.getOrderNumber());
        params.put("key", token);
        params.put("guarantee", orderConfig.getGuarantee());
        params.put("bank", orderConfig.getLoanBank());
        params.put("guaranteeCode", orderConfig.getGuaranteeCode());
        // Opens the session. The response carries the video token, WebSocket uid, NIM credentials
        // and the server's order number, which may differ from the caller's remoteNumber.
        HttpService.create().post("sdk/v1.2/enter", (Object) params).subscribe(new BaseObserver<SysConfig>() {
            @Override
            public void onSuccess(SysConfig config) {
                L.d(config.toString());
                String _videoToken = config.getToken();
                String _uid = config.getUid();
                String _yunxinAcc = config.getNeteaseAccount();
                String _yunxinToken = config.getNeteaseToken();
                orderNumber = config.getOrderNumber();
                bankCode = config.getBankCode();
                // These fields are set before the calls below, because saveSession stores
                // orderNumber and both branches use the codes.
                guaranteeCode = config.getGuaranteeCode();

                // 登陆云信账号
                loginNim(_yunxinAcc, _yunxinToken);
                // 连接websocket
                setUid(_uid);
                // 存储会话信息
                saveSession(_videoToken, _uid, _yunxinAcc, _yunxinToken);


                // 如果返回的订单号是空，则需要跳转到录入页； 否则加载订单
                if (TextUtils.isEmpty(orderNumber)) {
                    // An empty order number means no order exists yet, so the user first enters
                    // clients; the result returns under 30101.
                    Intent intent = new Intent(YWEnterOrderActivity.this, ClientChooseActivity.class);
                    intent.putExtra("config", orderConfig);
                    intent.putExtra("bankCode", bankCode);//银行code
                    intent.putExtra("guaranteeCode", guaranteeCode);//担保公司code
                    startActivityForResult(intent, 30101);
                } else {
                    loadOrder(orderNumber);
                }
            }

            @Override
            public void onError(ApiException ex) {
                L.e("code-" + ex.getCode() + "---msg-" + ex.getMessage());
                T.s(ex.getMessage());
                hideLoading();
            }
        });
    }

    private void exitOrder() {
        // Quit is sent first without waiting, then FaceSignKit receives buildSignResult as a JSON
        // string.
        quitSdk();
        FaceSignKit.exitOrder(this, JSON.toJSONString(buildSignResult()));
    }

    /**
     * 签署人条目点击：记录业务号后申请权限并定位
     */
    @Override
    public void onItemClick(View v, int position) {
        // The chosen signer is recorded before permissions are requested, because uploadAddress
        // reads these fields only after the permission and location steps.
        faceviewNumber = faceOrders.get(position).getFaceviewNumber();
        specialFlag = faceOrders.get(position).getIsSpecial();
        requestPermissions();
    }
}
