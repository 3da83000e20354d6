package com.ly.baselibrary.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ly.baselibrary.R;
import com.ly.baselibrary.entity.StringCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * A form row: a title on the left and the value on the right. The type decides what the value
 * is: 0 read-only text, 1 an input field, 2 a value chosen by tapping the row (the caller sets the
 * click listener on this view). The default hint is "请输入" for
 * input and "请选择" for select, so hint + title reads e.g. "请输入姓名".
 */
public class FormView extends LinearLayout {
    private static final int TYPE_INPUT = 1;
    private static final int TYPE_SELECT = 2;

    private TextView textTitle;
    private EditText textView;
    private int maxLen = 0;
    private String filter;

    public FormView(Context context) {
        this(context, null);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.form_view, this, true);
        textTitle = findViewById(R.id.textFormTitle);
        textView = findViewById(R.id.textFormValue);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FormView);
        setType(array.getInt(R.styleable.FormView_formType, TYPE_INPUT));
        textTitle.setText(array.getString(R.styleable.FormView_title));
        if (array.hasValue(R.styleable.FormView_android_hint)) {
            textView.setHint(array.getString(R.styleable.FormView_android_hint));
        }
        if (array.hasValue(R.styleable.FormView_android_inputType)) {
            textView.setInputType(array.getInt(R.styleable.FormView_android_inputType, 0));
        }
        textView.setText(array.getString(R.styleable.FormView_android_text));
        array.recycle();
    }

    public void setType(int type) {
        boolean isInput = type == TYPE_INPUT;
        // Only an input takes focus and touches; for text and select the row itself gets them.
        textView.setFocusable(isInput);
        textView.setFocusableInTouchMode(isInput);
        textView.setClickable(isInput);
        textView.setLongClickable(isInput);
        textView.setCursorVisible(isInput);
        textView.setHint(type == TYPE_INPUT ? "请输入" : type == TYPE_SELECT ? "请选择" : "");
    }

    public String getTitle() {
        return textTitle.getText().toString();
    }

    public void setTitle(String title) {
        textTitle.setText(title);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * The text trimmed.
     */
    public String getString() {
        return getText().trim();
    }

    /**
     * The text trimmed, or null when that is empty.
     */
    public String getStringNull() {
        String s = getString();
        return s.isEmpty() ? null : s;
    }

    public String getHint() {
        return textView.getHint() == null ? "" : textView.getHint().toString();
    }

    public void setHint(String hint) {
        textView.setHint(hint);
    }

    public EditText getTextView() {
        return textView;
    }

    public View getViewText() {
        return textView;
    }

    public void setInputType(int inputType) {
        textView.setInputType(inputType);
    }

    /**
     * A length of 0 or less means no limit.
     */
    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
        updateFilters();
    }

    /**
     * Only the given characters can be typed, e.g. "0123456789-".
     */
    public void setFilter(String allowed) {
        this.filter = allowed;
        updateFilters();
    }

    private void updateFilters() {
        List<InputFilter> filters = new ArrayList<>();
        if (filter != null) {
            filters.add(new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        if (filter.indexOf(source.charAt(i)) >= 0) {
                            builder.append(source.charAt(i));
                        }
                    }
                    return builder.length() == end - start ? null : builder;
                }
            });
        }
        // After the character filter, so dropped characters do not count against the length.
        if (maxLen > 0) {
            filters.add(new InputFilter.LengthFilter(maxLen));
        }
        textView.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Keeps at most num digits after the decimal point: with 2, typing "3.456" leaves "3.45".
     */
    public void addSetDotReservedNum(final int num) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int dot = s.toString().indexOf('.');
                if (dot >= 0 && s.length() - dot - 1 > num) {
                    s.delete(dot + num + 1, s.length());
                }
            }
        });
    }

    public void addTextAfterListener(final StringCallBack callBack) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callBack.logic(s.toString());
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.6f);
    }
}
