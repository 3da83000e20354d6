/*
 * A one-line text input for a single field; the field descriptor sets its icon, hint, allowed
 * characters, length limit and numeric digit limits at construction. After each edit, a watcher
 * trims numeric text to an integer and decimal digit budget, copies the result into the descriptor
 * and notifies the input listener. Through BlockChild, a container reads the field key, the
 * required flag and the current text, and can prefill the text from JSON, which also locks the
 * input. The two XML constructors leave the descriptor null, giving an input with no key that is
 * never required.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.sign.launch.view.listener.OnInputListener;

import org.json.JSONException;
import org.json.JSONObject;

public class IdInputView extends LinearLayout implements BlockChild {

    private EditText mIdInputEt;
    /**
     * Null when built by an XML constructor; getChildKey then returns "" and isRequired returns
     * false.
     */
    private SignFieldsResult.FieldInfo fieldInfo;
    private OnInputListener inputListener;

    public IdInputView(Context context, SignFieldsResult.FieldInfo info) {
        super(context);
        this.fieldInfo = info;
        initView(context);
    }

    public IdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IdInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // A null key in the switch or a non-numeric length throws and is swallowed here.
        // initListener runs before that setup, so the input still gets its watcher.
        try {
            LayoutInflater.from(context).inflate(R.layout.launch_item_idinput, this, true);
            ImageView mIdInputIconIv = findViewById(R.id.iv_launch_item_idinput_icon);
            mIdInputEt = findViewById(R.id.et_launch_item_idinput);
            initListener();
            if (fieldInfo != null) {
                //展示中文名称
                mIdInputEt.setHint("请输入" + fieldInfo.getFieldName());
                String key = fieldInfo.getFieldKey();
                // Only these two keys change the icon; any other key keeps the icon from the
                // layout.
                switch (key) {
                    case "clientName":
                        mIdInputIconIv.setImageResource(R.mipmap.allimage_idcardname);
                        break;
                    case "clientIdCard":
                        mIdInputIconIv.setImageResource(R.mipmap.allimage_idcardnumber);
                        // Limits typed characters to the ten digits plus X and x.
                        mIdInputEt.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
                        break;
                }
                if (!TextUtils.isEmpty(fieldInfo.getFieldLength())) {
                    // The watcher's own setFilters calls replace this array, so when both digit
                    // limits are set, this length limit lasts only until the first edit.
                    mIdInputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(fieldInfo.getFieldLength())) {
                    }});
                }
                // Both limits must be present; if either is empty, both stay 0 and the watcher
                // does no numeric formatting.
                if (!TextUtils.isEmpty(fieldInfo.getMaxIntegralPartLength()) &&
                        !TextUtils.isEmpty(fieldInfo.getMaxDecimalPartLength())) {
                    maxInteger = Integer.parseInt(fieldInfo.getMaxIntegralPartLength());
                    maxDecimal = Integer.parseInt(fieldInfo.getMaxDecimalPartLength());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 in either field turns off numeric formatting in the watcher.
     */
    private int maxInteger;
    private int maxDecimal;

    private void initListener() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detaching first stops the s.replace calls below from re-entering
                // afterTextChanged; the watcher is attached again once all rewrites are done.
                mIdInputEt.removeTextChangedListener(this);
                if (maxInteger != 0 && maxDecimal != 0) {
                    String content = s.toString();
                    if (content.contains(".")) {
                        if (maxInteger > 0)
                            mIdInputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInteger + maxDecimal + 1)});
                        // Counts the characters after the dot: for "12.345" with maxDecimal 2,
                        // 6-1-2 = 3 > 2, so the text is cut to "12.34".
                        if (content.length() - 1 - content.indexOf(".") > maxDecimal) {
                            content = content.substring(0, content.indexOf(".") + maxDecimal + 1);
                            s.replace(0, s.length(), content.trim());
                        }
                    } else {
                        if (maxInteger > 0) {
                            mIdInputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInteger + maxDecimal + 1)});
                            // With no dot, only the integer limit applies: "1234567" with
                            // maxInteger 5 becomes "12345".
                            if (content.length() > maxInteger) {
                                content = content.substring(0, maxInteger);
                                s.replace(0, s.length(), content.trim());
                            }
                        }
                    }
                    // A lone dot becomes "0.".
                    if (content.trim().equals(".")) {
                        content = "0" + content;
                        s.replace(0, s.length(), content.trim());
                    }

                    // A leading zero followed by anything but a dot replaces the whole text with
                    // "0": "05" becomes "0", while "0.5" is kept.
                    if (content.startsWith("0") && content.trim().length() > 1) {
                        if (!content.substring(1, 2).equals(".")) {
                            s.replace(0, s.length(), "0");
                        }
                    }
                }
                mIdInputEt.addTextChangedListener(this);

                // Stores the text after the rewrites above, so the descriptor holds the formatted
                // value.
                if (fieldInfo != null) {
                    fieldInfo.setInputStr(s.toString().trim());
                }
                if (inputListener != null) {
                    // Also fires for text set in code, including the prefill in setInputInfo.
                    inputListener.onInputEnd();
                }
            }
        };
        mIdInputEt.addTextChangedListener(watcher);
    }

    @Override
    public void setOnInputListener(OnInputListener listener) {
        this.inputListener = listener;
    }

    @Override
    public boolean isRequired() {
        return fieldInfo != null ? fieldInfo.isFieldRequired() : false;
    }

    @Override
    public String getChildKey() {
        return fieldInfo != null ? fieldInfo.getFieldKey() : "";
    }

    @Override
    public String getInputInfo() {
        // Reads the widget directly rather than the descriptor, trimmed the same way.
        return mIdInputEt.getText().toString().trim();
    }

    @Override
    public void setInputInfo(String inputInfo) {
        try {
            // A present, non-empty value is set as the text and the input is disabled, so a
            // prefilled value can't be edited; setText also runs the watcher, which updates the
            // descriptor and notifies the listener. An empty value or a missing key leaves the
            // input as it is.
            JSONObject jsonObject = new JSONObject(inputInfo);
            if (!TextUtils.isEmpty(getChildKey()) && jsonObject.has(getChildKey())) {
                String pic = jsonObject.getString(getChildKey());
                if (!TextUtils.isEmpty(pic)) {
                    mIdInputEt.setText(pic);
                    mIdInputEt.setEnabled(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
