/*
 * Inherits all binding, selection marking and click handling from CodeSelectAdapter and changes
 * only the item layout that getLayout supplies for inflation.
 */
package com.ralrevel.common_eval_sdk.component.dialog;

import android.content.Context;

import com.ralrevel.common_eval_sdk.R;

import java.util.List;

/**
 * The grid form of the single-choice rows.
 */
public class CodeGridSelectAdapter extends CodeSelectAdapter {

    public CodeGridSelectAdapter(Context context, List<? extends CodeBean> list) {
        super(context, list);
    }

    @Override
    protected int getLayout() {
        return R.layout.common_eval_sdk_select_grid_item;
    }
}
