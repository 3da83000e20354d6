/*
 * The owner sets index with setIndex and a listener with setOnItemClickListener. getView binds
 * each row's name, marks the row selected when its position equals index, and sends row taps to
 * that listener itself, not through the list view's own item-click path.
 */
package com.ralrevel.common_eval_sdk.component.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrevel.common_eval_sdk.R;

import java.util.List;

/**
 * Rows of a single-choice list; the row at index is shown as chosen, and a tap goes to the
 * listener set with setOnItemClickListener.
 */
public class CodeSelectAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<? extends CodeBean> list;
    /**
     * -1 matches no position, so no row shows as chosen.
     */
    private int index = -1;
    private AdapterView.OnItemClickListener listener;

    public CodeSelectAdapter(Context context, List<? extends CodeBean> list) {
        this.context = context;
        this.list = list;
    }

    protected int getLayout() {
        return R.layout.common_eval_sdk_select_single_item;
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never asked for a row.
        return list == null ? 0 : list.size();
    }

    @Override
    public CodeBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayout(), parent, false);
        }
        TextView text = convertView.findViewById(R.id.textName);
        text.setText(getItem(position).name);
        // Setting the selected state lets state-list resources in the row layout show the choice.
        text.setSelected(position == index);
        // A new listener on every bind, because a recycled row may now stand at a different
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick((AdapterView<?>) parent, v, position, position);
                }
            }
        });
        return convertView;
    }
}
