/*
 * Starts a remote-signing session by asking for runtime permissions, then validating the
 * SignParameter passed in the launching intent and fetching remote configuration before handing
 * off to LaunchSignActivity. Control runs onCreate, then the PermissionRequester callbacks, then
 * initData and handleParameter. A valid parameter fires two independent asynchronous requests: one
 * for the organisation configuration and one for encrypted object-storage keys. The organisation
 * chain goes getEsbOrg, handleOrgResult, getSignFields and handleRuleResult, which starts the next
 * screen and finishes this one. Any failure along that chain is reported through showErrorInfo.
 * State shared between callbacks lives in mSignParameter, mOrgResult and businessName, plus the
 * two public static key fields.
 */
package com.ellezo.remotesign;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ellezo.remotesign.bean.parameter.SignEnvironment;
import com.ellezo.remotesign.bean.parameter.SignParameter;
import com.ellezo.remotesign.bean.result.ALiOssResult;
import com.ellezo.remotesign.bean.result.EsbOrgResult;
import com.ellezo.remotesign.bean.result.SignFieldResult;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.common.view.BaseActivity;
import com.qualevel.facesignlibrary.permission.PermissionRequester;
import com.qualevel.facesignlibrary.permission.PermissionCallback;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.ellezo.remotesign.sign.launch.view.LaunchSignActivity;
import com.ellezo.remotesign.utils.RSAUtils;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own PermissionCallback: it supplies the permission list and request code, and
 * receives the granted or denied outcome that decides whether loading continues.
 */
public class SplashActivity extends BaseActivity implements PermissionCallback {

    /**
     * Written only by the getALiKey response handler, and only after a full successful decode, so
     * readers must allow for it not being filled yet. The request is asynchronous and the launch
     * of the next screen does not wait for it.
     */
    public static String ALI_KEYID = ""; // ali oss access keyid
    public static String ALI_KEYSECRET = ""; // ali oss access keysecret

    /**
     * Returned by getPermissions as the set the requester asks for; onPermissionGranted, and so
     * all data loading, depends on these being granted.
     */
    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    private static final int BASIC_PERMISSIONS_REQUESTCODE = 102;
    /**
     * Created in checkPermissions during onCreate, which must happen before
     * onRequestPermissionsResult runs, because that method dereferences it without a null check.
     */
    private PermissionRequester mPermissionHelper;
    /**
     * Read from the intent in initData and then read by every later step; it is null if the extra
     * is missing.
     */
    private SignParameter mSignParameter;
    /**
     * Holds the last successful organisation response so handleOrgResult can read it.
     */
    private EsbOrgResult mOrgResult;
    /**
     * Filled from the sign-fields response just before it is put into the launch intent.
     */
    private String businessName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // Nothing else is loaded here; initData runs only once onPermissionGranted is called back.
        checkPermissions();
    }

    private void checkPermissions() {

        mPermissionHelper = new PermissionRequester(this, this);
        mPermissionHelper.requestPermissions();
    }

    private void initData() {
        // When the intent carries no extras at all, this method does nothing, so neither a request
        // nor an error message follows.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // A wrongly typed extra throws ClassCastException and is shown as a parameter
                // error. A missing key gives null, which handleParameter reports with the same
                // message.
                mSignParameter = (SignParameter) bundle.get("parameter_signlaunch");
                handleParameter();
            } catch (Exception e) {
                showErrorInfo(getResources().getString(R.string.sign_parameter_error), true);
            }
        }
    }

    private void handleParameter() {
        if (mSignParameter != null) {
            // Required fields are checked in a fixed order, and only the first empty one is
            // reported. For example, if both user name and ID card are empty, only the user-name
            // message appears. Order number and business type are not checked here.
            if (TextUtils.isEmpty(mSignParameter.getUserName())) {
                showErrorInfo(getResources().getString(R.string.sign_parameter_need_username), true);
            } else if (TextUtils.isEmpty(mSignParameter.getIdCard())) {
                showErrorInfo(getResources().getString(R.string.sign_parameter_need_idcard), true);
            } else if (TextUtils.isEmpty(mSignParameter.getBankCode())) {
                showErrorInfo(getResources().getString(R.string.sign_parameter_need_bankcode), true);
            } else if (TextUtils.isEmpty(mSignParameter.getAssurerNo())) {
                showErrorInfo(getResources().getString(R.string.sign_parameter_need_assureno), true);
            } else if (TextUtils.isEmpty(mSignParameter.getRegFrom())) {
                showErrorInfo(getResources().getString(R.string.sign_parameter_need_regfrom), true);
            } else if (TextUtils.isEmpty(mSignParameter.getBaseEsb())) {
                showErrorInfo(getResources().getString(R.string.sign_parameter_need_esburl), true);
            } else {
                // The assurer and order numbers are handed to the shared RetrofitHelper instance
                // before either request below creates its service.
                RetrofitHelper.getInstance().setAssurerNo(mSignParameter.getAssurerNo());
                RetrofitHelper.getInstance().setOrderNo(mSignParameter.getOrderNo());
                //获取esb基本配置
                getEsbOrg();
                //获取阿里key
                getALiKey();
            }
        } else {
            showErrorInfo(getResources().getString(R.string.sign_parameter_error), true);
        }
    }

    /**
     * 获取阿里云OSS KEY
     */
    private void getALiKey() {
        // The keys are stored only when every check below passes: HTTP success, a non-null body,
        // code "0", non-empty data, a non-empty decrypted text and a parsed JSON object. Otherwise
        // the static fields keep whatever they held before.
        Call<ALiOssResult> call = RetrofitHelper.getInstance().create(RequestService.class).getAliOss();
        call.enqueue(new Callback<ALiOssResult>() {
            @Override
            public void onResponse(Call<ALiOssResult> call, Response<ALiOssResult> response) {
                ALiOssResult result = response.body();
                if (response.isSuccessful() && result != null && "0".equals(result.getCode())) {
                    if (result.getData() != null) {
                        String temp = result.getData();
                        if (!TextUtils.isEmpty(temp)) {
                            // The data field holds RSA-encrypted text. Once decrypted it is parsed
                            // as JSON carrying the accessKeyID and accessKeySecret entries read
                            // below.
                            String data = RSAUtils.decryptWithRSA(temp);
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject jsonObject = JSONObject.parseObject(data);
                                if (jsonObject != null) {
                                    SplashActivity.ALI_KEYID = jsonObject.getString("accessKeyID");
                                    SplashActivity.ALI_KEYSECRET = jsonObject.getString("accessKeySecret");
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ALiOssResult> call, Throwable t) {
            }
        });
    }

    /**
     * 获取esb机构
     */
    private void getEsbOrg() {
        if (mSignParameter != null) {
            JSONObject params = new JSONObject();
            // The organisation lookup is keyed only by the bank code.
            params.put("bankCode", mSignParameter.getBankCode());
            // The endpoint is the caller-supplied ESB base with the path appended. handleParameter
            // has already rejected an empty base before calling here.
            String url = (TextUtils.isEmpty(mSignParameter.getBaseEsb()) ? "http://signesb.example" : mSignParameter.getBaseEsb()) + "/sign/getOrg";
            RequestService requestService = RetrofitHelper.getInstance().create(RequestService.class);
            Call<EsbOrgResult> call = requestService.getOrg(url, params);
            call.enqueue(new Callback<EsbOrgResult>() {
                @Override
                public void onResponse(Call<EsbOrgResult> call, Response<EsbOrgResult> response) {
                    EsbOrgResult result = response.body();
                    // Success needs both an HTTP 2xx status and a body code of "0". A failed HTTP
                    // status usually leaves body() null, which selects the generic message. A body
                    // with another code shows the server's own msg instead.
                    if (response.isSuccessful() && result != null && "0".equals(result.getCode())) {
                        //成功
                        mOrgResult = result;
                        handleOrgResult();
                    } else {
                        showErrorInfo(result == null ? "获取基本配置失败，请稍后再试" : result.getMsg(), true);
                    }
                }

                @Override
                public void onFailure(Call<EsbOrgResult> call, Throwable t) {
                    // Timeouts get their own message telling the user to check the network. Every
                    // other transport failure gets the generic retry message.
                    if (t instanceof SocketTimeoutException) {
                        showErrorInfo("获取基本配置超时，请检查网络后再试", true);
                    } else {
                        showErrorInfo("获取基本配置失败，请稍后再试", true);
                    }
                }
            });
        } else {
            showErrorInfo(getResources().getString(R.string.sign_parameter_error), true);
        }
    }

    /**
     * 初始化esb url环境
     */
    private String getBaseEsb(SignEnvironment environment) {
        String status = "http://signesb.example";
        if (environment != null) {
            if (environment == SignEnvironment.TEST) {
                //测试
                status = "http://203.0.113.41:8998";
            } else if (environment == SignEnvironment.PRODUCTION) {
                //生产
            }
        }
        return status;
    }

    /**
     * 处理视讯基本配置结果
     */
    private void handleOrgResult() {
        // If the response data is null, the chain stops here without any message.
        if (mOrgResult != null) {
            if (mOrgResult.getData() != null) {
                // Only the exact string "1" allows signing to go on. Null, "0" or any other value
                // shows the cannot-sign error.
                String isNeedSign = mOrgResult.getData().getIsNeedSign();
                //判断是否能够视讯面签
                if ("1".equals(isNeedSign)) {
                    // The sign URL from the organisation response is given to RetrofitHelper
                    // before getSignFields creates its RequestService on the next line.
                    RetrofitHelper.getInstance().setURL(mOrgResult.getData().getSignUrl());
                    //可以视讯面签，获取面签配置
                    getSignFields(mSignParameter.getBankCode(), mSignParameter.getBusinessType());
                } else {
                    showErrorInfo(getResources().getString(R.string.sign_error_cannot), true);
                }
            }
        }
    }

    /**
     * 获取面签配置信息
     */
    private void getSignField(String bankCode, final int businessType) {
        JSONObject params = new JSONObject();
        params.put("bankCode", bankCode);
        params.put("businessType", businessType);
        RequestService requestService = RetrofitHelper.getInstance().create(RequestService.class);
        Call<SignFieldResult> call = requestService.getSignField(params);
        call.enqueue(new Callback<SignFieldResult>() {
            @Override
            public void onResponse(Call<SignFieldResult> call, Response<SignFieldResult> response) {
                SignFieldResult result = response.body();
                if (response.isSuccessful() && result != null && "0".equals(result.getCode())) {
                    //成功
                    handleRuleResult(result, businessType);
                } else {
                    showErrorInfo(result == null ? "获取面签配置失败，请稍后再试" : result.getMsg(), true);
                }
            }

            @Override
            public void onFailure(Call<SignFieldResult> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    showErrorInfo("获取面签配置超时，请检查网络后再试", true);
                } else {
                    showErrorInfo("获取面签配置失败，请稍后再试", true);
                }
            }
        });
    }

    /**
     * 获取面签配置信息
     */
    private void getSignFields(String bankCode, final int businessType) {
        // Requests the sign-field configuration for the given bank and business type, with the
        // same success, timeout and error rules as getEsbOrg.
        JSONObject params = new JSONObject();
        params.put("bankCode", bankCode);
        params.put("businessType", businessType);
        RequestService requestService = RetrofitHelper.getInstance().create(RequestService.class);
        Call<SignFieldsResult> call = requestService.getSignFields(params);
        call.enqueue(new Callback<SignFieldsResult>() {
            @Override
            public void onResponse(Call<SignFieldsResult> call, Response<SignFieldsResult> response) {
                SignFieldsResult result = response.body();
                // Only a 2xx response whose body has code "0" moves on to the launch. Otherwise
                // the server msg, or a generic message when there is no body, goes to
                // showErrorInfo.
                if (response.isSuccessful() && result != null && "0".equals(result.getCode())) {
                    //成功
                    handleRuleResult(result);
                } else {
                    showErrorInfo(result == null ? "获取面签配置失败，请稍后再试" : result.getMsg(), true);
                }
            }

            @Override
            public void onFailure(Call<SignFieldsResult> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    showErrorInfo("获取面签配置超时，请检查网络后再试", true);
                } else {
                    showErrorInfo("获取面签配置失败，请稍后再试", true);
                }
            }
        });
    }

    /**
     * 处理面签SignField结果信息
     */
    private void handleRuleResult(SignFieldResult result, int businessType) {
        if (result.getData() != null && !result.getData().isEmpty()) {
            Intent intent = new Intent();
            intent.setClass(this, LaunchSignActivity.class);
            intent.putExtra("launch_idcard", mSignParameter.getIdCard());
            intent.putExtra("launch_username", mSignParameter.getUserName());
            intent.putExtra("assurerNo", mSignParameter.getAssurerNo());
            intent.putExtra("launch_bank", mSignParameter.getBankCode());
            intent.putExtra("launch_orderno", mSignParameter.getOrderNo());
            intent.putExtra("launch_regfrom", mSignParameter.getRegFrom());
            intent.putExtra("launch_cartype", mSignParameter.getCarType());
            intent.putExtra("launch_loanamount", mSignParameter.getLoanAmount());
            intent.putExtra("launch_actualloanamount", mSignParameter.getActualLoanAmount());
            intent.putExtra("launch_instalmentnum", mSignParameter.getInstalmentNum());
            intent.putExtra("launch_businesstype", businessType);
            intent.putExtra("launch_usertype", mSignParameter.getUserType());
            intent.putExtra("launch_firstMoney", mSignParameter.getFirstMoney());
            intent.putExtra("launch_installmentMoney", mSignParameter.getInstallmentMoney());
            intent.putExtra("launch_serviceFee", mSignParameter.getServiceFee());
            intent.putExtra("launch_carPrice", mSignParameter.getCarPrice());
            intent.putExtra("launch_sign_field", getSignFiledByType(result, businessType));
            intent.putExtra("launch_businessname", businessName);
            intent.putExtra("launch_isfromimagesign", mSignParameter.isFromImageSign());
            intent.putExtra("launch_authtaskid", mSignParameter.getAuthTaskId());
            intent.putExtra("launch_manifestpack", mSignParameter.getManifestPack());
            startActivity(intent);
            finish();
        }
    }

    /**
     * 处理面签SignFields结果信息
     */
    private void handleRuleResult(SignFieldsResult result) {
        // If the response data is null, nothing is launched and no error is shown, so the user
        // stays on this screen.
        if (result.getData() != null && result.getData() != null) {
            Intent intent = new Intent();
            intent.setClass(this, LaunchSignActivity.class);
            Bundle bundle = new Bundle();
            // The whole result and the original parameter travel as Serializable extras.
            // LaunchSignActivity reads them under these two keys.
            bundle.putSerializable("launch_sign_fields", result);
            bundle.putSerializable("parameter_signlaunch", mSignParameter);
            intent.putExtras(bundle);
            // businessName is also sent as a separate string extra taken from the response data.
            businessName = result.getData().getBusinessName();
            intent.putExtra("launch_businessname", businessName);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so going back from the next
            // screen does not return here.
            finish();
        }
    }

    /**
     * 根据业务类型在面签配置里获取对应业务配置的面签字段类型
     */
    private String getSignFiledByType(SignFieldResult result, int businessType) {
        if (result != null && result.getData() != null) {
            for (SignFieldResult.SignField signField : result.getData()) {
                if (signField.getBusinessType() == businessType) {
                    businessName = signField.getBusinessName();
                    return signField.getFieldType();
                }
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that the helper recognises are consumed here. Any other result falls through to
        // the superclass handler.
        if (mPermissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getRequestCode() {
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        return BASIC_PERMISSIONS;
    }

    @Override
    public void onPermissionGranted() {
        // This is the only path into initData, so the parameter is never read unless permissions
        // are granted.
        initData();
    }

    @Override
    public void onPermissionDenied() {
        // Both buttons finish the activity. Confirm first opens the system app-details settings
        // page for this package, so after granting there the user has to start the flow again.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("请开启必要的权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                                .setData(Uri.fromParts("package", getPackageName(), null));
                        // NEW_TASK lets the settings page live on after this activity finishes
                        // straight after starting it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }
}
