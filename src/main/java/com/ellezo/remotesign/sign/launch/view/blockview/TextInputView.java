/*
 * Shows one form field as an EditText with a title and an optional unit label, limited by
 * fieldInfo in length and, for number fields, in integer and decimal digits. initView applies the
 * limits and the input type, and one TextWatcher trims each edit to those limits. The watcher then
 * copies the text into fieldInfo's input string and notifies the input listener after every
 * change. setInputInfo prefills the text from a JSON string and disables the box, and that setText
 * also goes through the watcher.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.sign.launch.view.listener.OnInputListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本框View
 */
public class TextInputView extends RelativeLayout implements BlockChild {

    private EditText mTextInputEt;//输入文本框
    private SignFieldsResult.FieldInfo fieldInfo;//业务信息
    private OnInputListener inputListener;//文本输入结束监听

    /**
     * Both values stay 0 unless fieldInfo gives both lengths, and the watcher formats only when
     * both are non-zero.
     */
    private int maxInteger = 0;//最大整数部分长度
    private int maxDecimal = 0;//最大小数部分长度

    /**
     * fieldInfo is assigned before initView, which reads it to set the texts and limits.
     */
    public TextInputView(Context context, SignFieldsResult.FieldInfo fieldInfo) {
        super(context);
        this.fieldInfo = fieldInfo;
        initView(context);
    }

    /**
     * This and the next constructor leave fieldInfo null, so there are no limits. The watcher
     * still runs but stores nothing and only notifies the listener.
     */
    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        try {
            LayoutInflater.from(context).inflate(R.layout.launch_item_textinput, this, true);
            TextView mTitleTv = (TextView) findViewById(R.id.tv_launch_item_textinput_title);
            TextView mUnitTv = (TextView) findViewById(R.id.tv_launch_item_textinput_unit);
            mTextInputEt = (EditText) findViewById(R.id.et_launch_item_textinput);
            initListener();

            if (fieldInfo != null) {
                // The unit label is hidden when the field has no unit.
                if (!TextUtils.isEmpty(fieldInfo.getFieldUnit())) {
                    mUnitTv.setVisibility(VISIBLE);
                    mUnitTv.setText(fieldInfo.getFieldUnit());
                } else {
                    mUnitTv.setVisibility(GONE);
                }

                mTitleTv.setText(fieldInfo.getFieldName());
                mTextInputEt.setHint("请输入" + fieldInfo.getFieldName());

                if (!TextUtils.isEmpty(fieldInfo.getFieldLength())) {
                    // A non-numeric length throws here and the catch below skips the rest of
                    // this setup; the watcher is already attached.
                    InputFilter[] filters = {new InputFilter.LengthFilter(Integer.parseInt(fieldInfo.getFieldLength())) {
                    }};
                    mTextInputEt.setFilters(filters);
                }

                // If only one of the two lengths is given, both limits stay 0 and no digit
                // formatting happens.
                if (!TextUtils.isEmpty(fieldInfo.getMaxIntegralPartLength())
                        && !TextUtils.isEmpty(fieldInfo.getMaxDecimalPartLength())) {
                    maxInteger = Integer.parseInt(fieldInfo.getMaxIntegralPartLength());
                    maxDecimal = Integer.parseInt(fieldInfo.getMaxDecimalPartLength());
                }

                // A number field with no decimal digits accepts digits only, and any other number
                // field also accepts a decimal point. Other text types keep the layout's input
                // type.
                if ("number".equals(fieldInfo.getTextType()) && maxDecimal == 0) {
                    mTextInputEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if ("number".equals(fieldInfo.getTextType())) {
                    mTextInputEt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initListener() {
        // 为编辑框添加 TextWatcher，限制整数与小数位数并同步输入内容
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 在重设文本框内容前，暂时去除 EditText 的 TextWatcher，否则会出现死循环
                mTextInputEt.removeTextChangedListener(this);
                if (maxInteger != 0 && maxDecimal != 0) {
                    String temp = s.toString();
                    if (temp.contains(".")) {
                        if (maxInteger > 0) {
                            // setFilters replaces all filters, including the fieldLength filter
                            // from initView. The new cap is the integer digits plus the decimal
                            // digits plus one for the point; for example, 5 and 2 give 8
                            // characters.
                            InputFilter[] filters = {new InputFilter.LengthFilter(maxInteger + maxDecimal + 1)};
                            mTextInputEt.setFilters(filters);
                        }

                        // 如果超出小数的位数，则自动去除
                        if ((temp.length() - 1 - temp.indexOf(".")) > maxDecimal) {
                            temp = temp.substring(0,
                                    temp.indexOf(".") + maxDecimal + 1);
                            s.replace(0, s.length(), temp.trim());
                        }
                    } else {
                        if (maxInteger > 0) {
                            InputFilter[] filters = {new InputFilter.LengthFilter(maxInteger + maxDecimal + 1)};
                            mTextInputEt.setFilters(filters);

                            // 控制整数的位数
                            if (temp.length() > maxInteger) {
                                temp = temp.substring(0, maxInteger);
                                s.replace(0, s.length(), temp.trim());
                            }
                        }
                    }

                    // A lone point becomes "0.".
                    if (temp.trim().equals(".")) {
                        temp = "0" + temp;
                        s.replace(0, s.length(), temp.trim());
                    }

                    // A leading zero not followed by a point collapses the whole text to "0". For
                    // example, "05" and "0123" become "0", while "0.5" is kept.
                    if (temp.startsWith("0") && temp.trim().length() > 1) {
                        if (!temp.substring(1, 2).equals(".")) {
                            s.replace(0, s.length(), "0");
                        }
                    }
                }

                // 重新设置文本框的TextWatcher
                mTextInputEt.addTextChangedListener(this);

                // The text is read after the watcher is re-added, so it holds any trimming done
                // above. For number fields a trailing point is dropped before storing; for
                // example, "12." is stored as "12". The listener is notified on every change,
                // including a prefill.
                String temp = mTextInputEt.getText().toString().trim();
                if (fieldInfo != null && "number".equals(fieldInfo.getTextType())
                        && temp.endsWith(".")) {
                    fieldInfo.setInputStr(temp.substring(0, temp.length() - 1));
                } else {
                    if (fieldInfo != null) {
                        fieldInfo.setInputStr(temp);
                    }
                }


                if (inputListener != null) {
                    inputListener.onInputEnd();
                }
            }
        };

        mTextInputEt.addTextChangedListener(watcher);
    }

    @Override
    public void setOnInputListener(OnInputListener onInputListener) {
        this.inputListener = onInputListener;
    }

    @Override
    public boolean isRequired() {
        if (fieldInfo != null) {
            return fieldInfo.isFieldRequired();
        } else {
            return false;
        }
    }

    @Override
    public String getChildKey() {
        if (fieldInfo != null) {
            return fieldInfo.getFieldKey();
        } else {
            return "";
        }
    }

    @Override
    public String getInputInfo() {
        // Reads the EditText directly rather than fieldInfo and applies the same trailing-point
        // rule as the watcher.
        String temp = mTextInputEt.getText().toString().trim();
        if (fieldInfo != null && "number".equals(fieldInfo.getTextType())
                && temp.endsWith(".")) {
            return temp.substring(0, temp.length() - 1);
        } else {
            return temp;
        }
    }

    @Override
    public void setInputInfo(String dataInfoJsonString) {
        try {
            // A malformed string throws here, and the catch skips the prefill.
            JSONObject dataInfoJson = new JSONObject(dataInfoJsonString);

            // The lookup matches SelectInputView's: an exact key first, then a one-level dotted
            // key that uses only its first two segments.
            if (!TextUtils.isEmpty(getChildKey()) && dataInfoJson.has(getChildKey())) {
                String valueStr = dataInfoJson.getString(getChildKey());
                // An empty value or "0" counts as missing and leaves the box editable. Any other
                // value is set, which runs the watcher (trimming it, storing it and notifying the
                // listener), and then the box is disabled.
                if (!TextUtils.isEmpty(valueStr) && !"0".equals(valueStr)) {
                    mTextInputEt.setText(valueStr);
                    mTextInputEt.setEnabled(false);
                }
            } else if (!TextUtils.isEmpty(getChildKey()) && getChildKey().contains(".")) {
                String[] keys = getChildKey().split("\\.");
                if (keys.length > 1 && dataInfoJson.has(keys[0])) {
                    JSONObject childObj = dataInfoJson.optJSONObject(keys[0]);
                    if (childObj != null && childObj.has(keys[1])) {
                        String valueStr = childObj.getString(keys[1]);
                        if (!TextUtils.isEmpty(valueStr) && !"0".equals(valueStr)) {
                            mTextInputEt.setText(valueStr);
                            mTextInputEt.setEnabled(false);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
