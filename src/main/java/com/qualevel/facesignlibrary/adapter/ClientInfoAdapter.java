/*
 * Binds the clients of an order into item_client_info rows showing type, name, card number and,
 * for non-borrowers, the relation. Each client's type name decides whether the relation row shows
 * and also builds the name label.
 */
package com.qualevel.facesignlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.bean.OrderBean;

import java.util.List;

/**
 * 单据详情，单据主体Adapter
 */
public class ClientInfoAdapter extends RecyclerView.Adapter<ClientInfoAdapter.ViewHolder> {
    private Context context;
    private List<OrderBean.Client> clients;

    public ClientInfoAdapter(Context context, List<OrderBean.Client> clients) {
        this.context = context;
        this.clients = clients;
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderBean.Client client=clients.get(position);
        // Only the exact type name "借款人" hides the relation row; any other type shows it and fills
        // in the relation text. Both branches set visibility, so a reused row does not keep the
        // previous client's state. getClientTypeName must not return null, because equals is
        // called on it.
        if(client.getClientTypeName().equals("借款人")){
            holder.relationLayout.setVisibility(View.GONE);
        }else {
            holder.relationLayout.setVisibility(View.VISIBLE);
            holder.relationView.setText(client.getRelationName());
        }
        // The label joins the type name and a fixed suffix, so a type name T shows as T followed
        // by 姓名.
        holder.typeNameView.setText(client.getClientTypeName()+"姓名");
        holder.nameView.setText(client.getUsername());
        holder.cardIdView.setText(client.getClientCard());
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_client_info,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so RecyclerView
        // reuses a holder only for the same position.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView typeNameView;
        private TextView nameView;
        private TextView cardIdView;
        private TextView relationView;
        private LinearLayout relationLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            typeNameView=itemView.findViewById(R.id.tv_type_name);
            nameView=itemView.findViewById(R.id.tv_name);
            cardIdView=itemView.findViewById(R.id.tv_cardId);
            relationView=itemView.findViewById(R.id.tv_relation);
            relationLayout=itemView.findViewById(R.id.ll_relation);
        }
    }
}
