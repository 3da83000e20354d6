/*
 * Lists the signers of one client type for the current user to fill in, with name, card number,
 * relation, and front and back card images. Binding also writes the display label into each
 * ClientBean's typeName, and the click callbacks pass that label on together with the row
 * position. Each of the four image views reports its click through the single listener given to
 * setOnItemClickListener. That listener must be set before any tap, because it is called without a
 * check.
 */
package com.qualevel.facesignlibrary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.bean.ClientBean;

import java.util.List;

/**
 * 单据主体界面，当前用户自填信息Adapter
 */
public class ClientInputAdapter extends RecyclerView.Adapter<ClientInputAdapter.ClientInputViewHolder> {
    private Context context;
    private List<ClientBean> clients;
    /**
     * Base label for every row; when there is more than one client, each row adds a number after
     * it.
     */
    private String clientType;

    public ClientInputAdapter(Context context, List<ClientBean> clients,String clientType) {
        this.context = context;
        this.clients = clients;
        this.clientType=clientType;
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }

    /**
     * Receives taps on all four image views; the caller tells front from back, and placeholder
     * from photo, by the View passed in.
     */
    private ClientInputItemClickListener itemClickListener;
    public void setOnItemClickListener(ClientInputItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    @Override
    public void onBindViewHolder(final ClientInputViewHolder holder, final int position) {
        final ClientBean client = clients.get(position);
        // Numbering depends on the list size at bind time. With three clients and label T,
        // positions 0, 1 and 2 become T1, T2 and T3, while a single client gets plain T.
        if(clients.size()>1){
            String number=String.valueOf(position+1);
            client.typeName=clientType+number;
            holder.typeView.setText(client.typeName);
        }else {
            client.typeName=clientType;
            holder.typeView.setText(clientType);
        }
        // The relation row follows the adapter's type, not the client's. It is hidden on every row
        // when the type is "借款人" and shown otherwise.
        if(TextUtils.equals("借款人",clientType)){
            holder.relationLayout.setVisibility(View.GONE);
        }else {
            holder.relationLayout.setVisibility(View.VISIBLE);
        }
        holder.clientNameView.setText(client.getClientName());
        holder.clientIdView.setText(client.getClientCardNo());
        holder.relationView.setText(client.getRelationStr());
        // An empty or null front image URL leaves the placeholder visible. Otherwise Glide loads
        // the URL into the photo view and the placeholder is hidden. The back image follows the
        // same rule below.
        if(TextUtils.isEmpty(client.imgFront)){
            holder.frontImageView.setVisibility(View.VISIBLE);
        }else {
            Glide.with(context).load(client.imgFront).into(holder.frontPhotoView);
            holder.frontImageView.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(client.imgBack)){
            holder.backImageView.setVisibility(View.VISIBLE);
        }else {
            Glide.with(context).load(client.imgBack).into(holder.backPhotoView);
            holder.backImageView.setVisibility(View.GONE);
        }
        holder.frontImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the position from the holder at click time, but the type name from the
                // client captured at bind time.
                itemClickListener.onItemClick(v,holder.getLayoutPosition(),client.typeName);
            }
        });
        holder.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v,holder.getLayoutPosition(),client.typeName);
            }
        });
        holder.frontPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v,holder.getLayoutPosition(),client.typeName);
            }
        });
        holder.backPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v,holder.getLayoutPosition(),client.typeName);
            }
        });
    }

    @Override
    public ClientInputViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_input_client,parent,false);
        return new ClientInputViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so a holder is reused only for the row at that
        // same position.
        return position;
    }

    static class ClientInputViewHolder extends RecyclerView.ViewHolder {
        private TextView typeView;
        private ImageView frontPhotoView;
        private ImageView frontImageView;
        private ImageView backPhotoView;
        private ImageView backImageView;
        private TextView clientNameView;
        private TextView clientIdView;
        private TextView relationView;
        private LinearLayout relationLayout;


        public ClientInputViewHolder(View itemView) {
            super(itemView);

            typeView=itemView.findViewById(R.id.tv_type);
            frontPhotoView=itemView.findViewById(R.id.iv_photo_front);
            frontImageView=itemView.findViewById(R.id.iv_img_front);
            backPhotoView=itemView.findViewById(R.id.iv_photo_back);
            backImageView=itemView.findViewById(R.id.iv_img_back);
            clientNameView=itemView.findViewById(R.id.client_name);
            clientIdView=itemView.findViewById(R.id.client_id);
            relationView=itemView.findViewById(R.id.tv_relation);
            relationLayout=itemView.findViewById(R.id.ll_relation);

        }
    }
    public interface ClientInputItemClickListener{
        void onItemClick(View view,int position,String typeName);
    }
}
