/*
 * Collects a client's bank card number, bank name and phone, checks them with the passed name and
 * ID card against the server, and returns a state to the caller. The card number can be typed, and
 * the bank name is then looked up when the field loses focus. It can also be photographed:
 * openCamera picks a file path, the camera permission grant opens CaptureActivity, and the
 * captured image is compressed and uploaded for recognition, which fills both fields. Verify reads
 * every field back from the views, validates the values and posts them, and the dialog that
 * follows returns state 12 on success or 11 when the user ignores a failure.
 */
package com.qualevel.facesignlibrary.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.permission.PermissionRequester;
import com.qualevel.facesignlibrary.permission.PermissionCallback;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.camera.CaptureActivity;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.BitmapUtils;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.StringUtils;
import com.qualevel.facesignlibrary.utils.T;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VerificationActivity extends BaseActivity implements View.OnClickListener, PermissionCallback {

    private ImageView backButton;
    private TextView titleView;
    private TextView menuView;
    private TextView nameView;
    private TextView idCardView;
    private EditText bankCardEdit;
    private ImageView scanView;
    private TextView bankNameView;
    private TextView phoneView;
    private Button verifyButton;

    private int clientId;
    private String orderNumber;
    private String fvNumber;
    private String idCard;
    private String userName;
    private String bankCardNo;
    private String bankName;
    private String mobile;
    /**
     * jump, isSpecialFace and specialSkip together decide whether the skip menu and the failure
     * dialog's ignore button appear.
     */
    private int jump;
    private boolean isSpecialFace;
    private int specialSkip;
    /**
     * The path the camera writes to: openCamera chooses it before the permission request, and it
     * is kept in the saved instance state so the capture result can still find it after the
     * activity is recreated.
     */
    private String photoPath;
    private PermissionRequester capturePresenter;
    private String[] permissions = {"android.permission.CAMERA"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_verification;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing clientId becomes 0 and is still sent with the verify request.
        clientId = getIntent().getIntExtra("clientId", 0);
        orderNumber = getIntent().getStringExtra("orderNumber");
        fvNumber = getIntent().getStringExtra("fvNumber");
        idCard = getIntent().getStringExtra("idCard");
        userName = getIntent().getStringExtra("userName");
        jump = getIntent().getIntExtra("jump", 0);
        isSpecialFace = getIntent().getBooleanExtra("isSpecialFace", false);
        specialSkip = getIntent().getIntExtra("specialSkip", 0);
        L.d("jump-" + jump + ",isSpecialFace-" + isSpecialFace + ",specialSkip-" + specialSkip);
        capturePresenter = new PermissionRequester(this, this);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.sdk_iv_back);
        titleView = (TextView) findViewById(R.id.sdk_tv_title);
        menuView = (TextView) findViewById(R.id.sdk_tv_menu);
        nameView = (TextView) findViewById(R.id.tv_name);
        idCardView = (TextView) findViewById(R.id.tv_idcard);
        bankCardEdit = (EditText) findViewById(R.id.et_bank_card);
        scanView = (ImageView) findViewById(R.id.iv_scanf);
        bankNameView = (TextView) findViewById(R.id.tv_bank_name);
        phoneView = (TextView) findViewById(R.id.et_phone_num);
        verifyButton = (Button) findViewById(R.id.bt_verify);

        titleView.setText("四要素认证");
        menuView.setText("跳过");
        // Example: jump 1 with isSpecialFace true and specialSkip 0 hides skip; jump 1 with
        // isSpecialFace false shows it; any jump other than 1 hides it.
        if (jump == 1) {
            if (isSpecialFace && specialSkip == 0) {
                menuView.setVisibility(View.GONE);
            } else {
                menuView.setVisibility(View.VISIBLE);
            }
        } else {
            menuView.setVisibility(View.GONE);
        }

        // Name and ID card are shown from the extras and read back from these views when verify is
        // tapped.
        nameView.setText(userName);
        idCardView.setText(idCard);
        bankCardEdit.setOnFocusChangeListener(focusListener);
        bankCardEdit.addTextChangedListener(textWatcher);

        backButton.setOnClickListener(this);
        menuView.setOnClickListener(this);
        scanView.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Only request 1, the capture, is handled; storage is checked again here before
                // the photo file is read.
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    compressAndUpload(photoPath);
                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * True when the card number has changed since the last bank name lookup was sent.
     */
    private boolean bankCardChanged = false;

    private View.OnFocusChangeListener focusListener = (view, hasFocus) -> {
        if (!hasFocus && bankCardChanged) {
            // Example: leaving the field after typing 11 digits sends nothing and keeps the flag
            // set; adding a twelfth digit and leaving again sends the lookup and clears the flag.
            if (bankCardEdit.getText().length() >= 12) { // 简单的验证银行卡号长度
                queryBankName(bankCardEdit.getText().toString());
                bankCardChanged = false;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This also fires for the setText after OCR, so the OCR number is looked up again the
            // next time the field loses focus. Any bank name shown for the previous number is
            // cleared.
            bankCardChanged = true;
            bankNameView.setText("");
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Skip and back behave the same: no result is set, so the caller receives RESULT_CANCELED
        // and keeps the client's current state.
        if (id == R.id.sdk_iv_back || id == R.id.sdk_tv_menu) {
            finish();
        } else if (id == R.id.iv_scanf) {
            openCamera();
        } else if (id == R.id.bt_verify) {
            // Values are taken from the views, not from the lookup or OCR fields, so whatever is
            // on screen at tap time is what gets checked and sent.
            userName = nameView.getText().toString();
            idCard = idCardView.getText().toString();
            bankCardNo = bankCardEdit.getText().toString();
            bankName = bankNameView.getText().toString();
            mobile = phoneView.getText().toString();
            // validateInput returns true when a check fails, so the request is sent only when it
            // returns false.
            if (!validateInput()) {
                verifyFourFactor();
            }
        }
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    public int getRequestCode() {
        // Request code for the permission request, separate from activity request code 1, which is
        // used for the camera.
        return 0;
    }

    @Override
    public void onPermissionGranted() {
        // photoPath was set by openCamera just before the permission request.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("path", photoPath);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onPermissionDenied() {
    }

    private boolean validateInput() {
        // Checks run in this order and stop at the first failure, showing only that field's toast;
        // the phone number is checked for emptiness before its format.
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, getString(R.string.lender_name_empty), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (TextUtils.isEmpty(idCard)) {
            Toast.makeText(this, getString(R.string.idcard_empty), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (TextUtils.isEmpty(bankCardNo)) {
            Toast.makeText(this, getString(R.string.bankcard_number_empty), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (TextUtils.isEmpty(bankName)) {
            Toast.makeText(this, getString(R.string.bank_name_empty), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, getString(R.string.phone_number_empty), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (!StringUtils.isMobile(mobile)) {
            Toast.makeText(this, getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * 根据银行卡号查询银行名称
     */
    private void queryBankName(String bankCardNo) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("bankCardNo", bankCardNo); // 银行卡号
        requestMap.put("orderNumber", orderNumber); // 面签单号
        // This lookup is started without onLoadingChanged; a success overwrites both the bankName
        // field and the bank name label.
        HttpService.create().get("four/factor/query/bank", requestMap).subscribe(new BaseObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                L.d(data.toString());
                hideLoading();
                bankName = data.getString("bankName");
                bankNameView.setText(bankName);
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
     * 四要素验证
     */
    private void verifyFourFactor() {
        onLoadingChanged(false);
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("bankCardNo", bankCardNo); // 银行卡号
        requestMap.put("bankName", bankName); // 银行名称
        requestMap.put("clientId", clientId + ""); // 客户id
        requestMap.put("idCard", idCard); // 身份证号
        requestMap.put("mobile", mobile); // 预留手机号
        requestMap.put("username", userName); // 客户姓名
        requestMap.put("orderNumber", orderNumber); // 面签单号
        requestMap.put("fvNumber", fvNumber);
        HttpService.create().post("four/factor/validate/v1", (Object) requestMap)
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(String data) {
                        L.d(data);
                        hideLoading();
                        // Success and failure both end in the result dialog; on failure the
                        // server's message is shown as a toast first.
                        showResultDialog(true);
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                        showResultDialog(false);
                    }
                });
    }

    private void showResultDialog(boolean isSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be closed by back or by a touch outside it, so the user has to pick
        // one of its buttons.
        if (isSuccess) {
            builder.setMessage("四要素验证成功")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent();
                            // 12 is a state the caller's submit treats as done.
                            intent.putExtra("state", 12);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
        } else {
            builder.setMessage("四要素验证未通过")
                    .setNegativeButton("重新认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            // Example: jump 1 with isSpecialFace true and specialSkip 1 shows ignore; with
            // specialSkip 0 it is hidden; with jump 0 it never shows.
            if (jump == 1 && (!isSpecialFace || specialSkip == 1)) {
                builder.setPositiveButton("忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent();
                        // 11 marks a client whose face check passed but four-factor did not; the
                        // caller's submit lets it through only when jump is nonzero and the client
                        // is not special with specialSkip 0.
                        intent.putExtra("state", 11);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void openCamera() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The file is named with the current time in milliseconds and placed in the app's
            // external files directory.
            File imgFile = new File(getApplicationContext().getExternalFilesDir(null), new Date().getTime() + ".jpg");
            photoPath = imgFile.getPath();
        } else {
            T.s("SD卡不存在");
            return;
        }
        // The camera opens only from the permission callback, not here.
        capturePresenter.requestPermissions();
    }

    private void compressAndUpload(String path) {
        // The captured image goes through BitmapUtils.featBitmap with 640 and is written to a
        // second timestamp-named JPEG at quality 100; that second file is the one uploaded, not
        // the captured file.
        Bitmap bitmap = BitmapUtils.featBitmap(path, 640);
        File file = new File(getExternalFilesDir(null), new Date().getTime() + ".jpg");
        BitmapUtils.saveBitmap2file(this, bitmap, file, Bitmap.CompressFormat.JPEG, 100);
        uploadBankCard(file);
    }

    private void uploadBankCard(File imgFile) {
        onLoadingChanged(false);
        // The image is sent as the multipart part named file, with orderNumber as a separate form
        // field.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", imgFile.getName(), requestFile);
        Map<String, RequestBody> requestMap = new HashMap<>();
        RequestBody orderNum = RequestBody.create(MediaType.parse("multipart/form-data"), orderNumber);
        requestMap.put("orderNumber", orderNum);
        HttpService.create().upload("four/factor/ocr/bank/card", requestMap, body)
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        L.d(data.toString());
                        hideLoading();
                        bankCardNo = data.getString("bankCardNo");
                        bankName = data.getString("bankName");
                        bankCardEdit.setText(bankCardNo);
                        // This must come after bankCardEdit.setText, because that call fires the
                        // text watcher, which clears the bank name label; in the reverse order the
                        // label would end up empty.
                        bankNameView.setText(bankName);
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                    }
                });
    }
}
