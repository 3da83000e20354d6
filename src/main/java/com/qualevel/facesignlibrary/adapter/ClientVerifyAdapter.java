/*
 * Shows the verification state of each order client in item_client_type rows, the same layout the
 * client type list uses, with the name in one view and a status text in the other. A numeric state
 * chooses the status text and its colour. Tapping the status passes the row position to the
 * registered ClientVerifyClickListener.
 */
package com.qualevel.facesignlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.bean.OrderBean;

import java.util.List;

public class ClientVerifyAdapter extends RecyclerView.Adapter<ClientVerifyAdapter.ViewHolder> {
    private Context context;
    private List<OrderBean.Client> clients;

    public ClientVerifyAdapter(Context context, List<OrderBean.Client> clients) {
        this.context = context;
        this.clients = clients;
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }

    /**
     * Must be set before the first tap, since the click handler calls it directly.
     */
    private ClientVerifyClickListener clickListener;
    public void setOnItemClickListener(ClientVerifyClickListener listener){
        this.clickListener=listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,  int position) {
        final OrderBean.Client client=clients.get(position);
        holder.nameView.setText(client.getClientName());
        // Five state codes are handled: 0, 10 and 11 are shown in grey, and 1 and 12 use the start
        // colour. Each text states the liveness result and, for the codes of ten and above, the
        // four-element result. Any other value sets neither text nor colour.
        switch (client.state){
            case 0:
                holder.statusView.setText("未活体认证");
                // For example, state 11 is shown in grey even though liveness passed, because only
                // states 1 and 12 use the start colour.
                holder.statusView.setTextColor(this.context.getResources()
                        .getColor(R.color.color_gray_666666));
                break;
            case 1:
                holder.statusView.setText("活体认证成功");
                holder.statusView.setTextColor(this.context.getResources()
                        .getColor(R.color.start));
                break;
            case 10:
                holder.statusView.setText("未活体认证，未四要素认证");
                holder.statusView.setTextColor(this.context.getResources()
                        .getColor(R.color.color_gray_666666));
                break;
            case 11:
                holder.statusView.setText("活体认证成功，未四要素认证");
                holder.statusView.setTextColor(this.context.getResources()
                        .getColor(R.color.color_gray_666666));
                break;
            case 12:
                holder.statusView.setText("活体认证成功，四要素认证成功");
                holder.statusView.setTextColor(this.context.getResources()
                        .getColor(R.color.start));
                break;
        }
        holder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the position from the holder when the tap happens, not from the bind-time
                // argument.
                clickListener.onItemClick(holder.getLayoutPosition());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        View v= LayoutInflater.from(context)
                .inflate(R.layout.item_client_type,parent,false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView statusView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.tv_type_name);
            statusView=itemView.findViewById(R.id.tv_type);

        }
    }
    public interface ClientVerifyClickListener{
        void onItemClick(int position);
    }
}
