/*
 * Shows each option's value text as one row of a RecyclerView and reports taps by position through
 * an OnAdapterClickListener set after construction. The option list is kept by reference, so the
 * listener can read the tapped item from the same list it passed in.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.SelectInputResult;
import com.ellezo.remotesign.sign.cars.view.OnAdapterClickListener;

import java.util.List;

/**
 * The options of a drop-down, by their text.
 */
public class SelectDataAdapter extends RecyclerView.Adapter<SelectDataAdapter.MyViewHolder> {

    private List<SelectInputResult.SelectData> dataList;
    private Context context;
    private OnAdapterClickListener listener;

    public SelectDataAdapter(List<SelectInputResult.SelectData> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    public void setOnItemClickListener(OnAdapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row's layout params resolve against it.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_data, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.mValueTv.setText(dataList.get(position).getDataValue());
        // A new click listener is set on each bind and reports the position captured at that bind;
        // with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mValueTv;

        MyViewHolder(View itemView) {
            super(itemView);
            mValueTv = itemView.findViewById(R.id.tv_item_select_data);
        }
    }
}
