/*
 * Shows each required client type with its completion status, one item_client_type row per
 * ClientTypeBean. Tapping the status text reports the row position to the listener set through
 * setOnItemClickListener, which must be set before any tap.
 */
package com.qualevel.facesignlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.bean.ClientTypeBean;

import java.util.List;

/**
 * 单据主体界面，需被签人类型Adapter
 */
public class ClientTypeAdapter extends RecyclerView.Adapter<ClientTypeAdapter.ClientTypeViewHolder> {
    private Context context;
    private List<ClientTypeBean> types;

    public ClientTypeAdapter(Context context, List<ClientTypeBean> types) {
        this.context = context;
        this.types = types;

    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    private ClientTypeClickListener itemClickListener;
    public void setOnItemClickListener(ClientTypeClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    @Override
    public void onBindViewHolder(final ClientTypeViewHolder holder, int position) {
        final ClientTypeBean bean=types.get(position);
        holder.nameView.setText(bean.getClientTypeStr());
        // isComplete chooses the status text, "已完善" when true and "未完善" when false; the name
        // beside it comes from getClientTypeStr.
        if(bean.isComplete){
            holder.typeView.setText("已完善");
        }else {
            holder.typeView.setText("未完善");
        }
        holder.typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's layout position at click time rather than the position at bind
                // time, so the value matches where the row sits when it is tapped.
                itemClickListener.onItemClick(holder.getLayoutPosition());
            }
        });
    }

    @Override
    public ClientTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_client_type,parent,false);
        return new ClientTypeViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position keeps each holder tied to a single row.
        return position;
    }

    class ClientTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView typeView;
        ClientTypeViewHolder(View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.tv_type_name);
            typeView=itemView.findViewById(R.id.tv_type);
        }
    }
    public interface ClientTypeClickListener{
        void onItemClick(int position);
    }
}
