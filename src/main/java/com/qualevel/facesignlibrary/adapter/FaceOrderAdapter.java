/*
 * Renders the face-sign order list in sdk_sign_item rows showing the number, the signer, the
 * status text and a special-order tag. The order's status code decides which of two action views
 * is visible: the start/queue view or the resign view. Both views send their taps, with the row
 * position, to one FaceOrderClickListener. The listener receives the tapped view itself and tells
 * the two actions apart by comparing it.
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

import java.util.ArrayList;

/***
 * 主界面列表Adapter
 */
public class FaceOrderAdapter extends RecyclerView.Adapter<FaceOrderAdapter.FaceOrderViewHolder> {
    private Context context;
    private ArrayList<OrderBean.FaceOrder> orders;

    public FaceOrderAdapter(Context context, ArrayList<OrderBean.FaceOrder> orders) {
        this.context=context;
        this.orders=orders;
    }

    /**
     * Set through setOnItemClickListener; it must be set before any row's action view is tapped.
     */
    private FaceOrderClickListener clickListener;

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(final FaceOrderViewHolder holder, int position) {
            final OrderBean.FaceOrder entity=orders.get(position);
            holder.numberView.setText(entity.getFaceviewNumber());
            holder.signerNameView.setText(entity.getFaceviewPerson());
            holder.stateView.setText(entity.getStatusContent());
            // An isSpecial value of 0 hides both the tag and its label; any other value shows them
            // and sets the label to the special-order text.
            if(entity.getIsSpecial()==0){
                holder.orderTypeView.setVisibility(View.GONE);
                holder.orderTypeLabelView.setVisibility(View.GONE);
            }else {
                holder.orderTypeLabelView.setText("特殊面签单");
                holder.orderTypeView.setVisibility(View.VISIBLE);
                holder.orderTypeLabelView.setVisibility(View.VISIBLE);
            }
            // Status codes are strings. "4" shows only the resign view, "5" and "6" show the start
            // view with a queue text, and "3", "15" and every other code hide both views.
            // getStatus must not return null, because equals is called on it.
            if(entity.getStatus().equals("3")){
                holder.startSignView.setVisibility(View.GONE);
                holder.resignView.setVisibility(View.GONE);
            }else if(entity.getStatus().equals("4")){
                holder.startSignView.setVisibility(View.GONE);
                holder.resignView.setVisibility(View.VISIBLE);
            }else if(entity.getStatus().equals("5")){
                // The start view's text is set only for statuses 5 and 6. Every other branch hides
                // the view, so text left over from a reused holder is never shown.
                holder.startSignView.setText("排队中");
                holder.startSignView.setVisibility(View.VISIBLE);
                holder.resignView.setVisibility(View.GONE);
            }else if(entity.getStatus().equals("6")){
                holder.startSignView.setText("开始排队");
                holder.startSignView.setVisibility(View.VISIBLE);
                holder.resignView.setVisibility(View.GONE);
            }else if(entity.getStatus().equals("15")){
                holder.startSignView.setVisibility(View.GONE);
                holder.resignView.setVisibility(View.GONE);
            }else {
                holder.startSignView.setVisibility(View.GONE);
                holder.resignView.setVisibility(View.GONE);
            }

            holder.startSignView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the holder's view field rather than the click argument, which is the
                    // same view; the position comes from the holder at tap time.
                    clickListener.onItemClick(holder.startSignView,holder.getLayoutPosition());
                }
            });
            holder.resignView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(holder.resignView,holder.getLayoutPosition());
                }
            });

    }

    @Override
    public FaceOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.sdk_sign_item,parent,false);
        return new FaceOrderViewHolder(v);
    }

    public void setOnItemClickListener(FaceOrderClickListener clickListener){
        this.clickListener=clickListener;
    }

    static class FaceOrderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the inflated row; binding uses only the child views found from it.
         */
        private View rootView;
        private TextView numberView;
        private TextView signerNameView;
        private TextView stateView;
        private TextView startSignView;
        private TextView resignView;
        private TextView orderTypeLabelView;
        private TextView orderTypeView;


        public FaceOrderViewHolder(View rootView) {
            super(rootView);
            this.rootView=rootView;
            numberView=rootView.findViewById(R.id.sdk_sign_number);
            signerNameView=rootView.findViewById(R.id.sdk_signer_name);
            stateView=rootView.findViewById(R.id.sdk_sign_state);
            startSignView=rootView.findViewById(R.id.sdk_start_sign);
            resignView=rootView.findViewById(R.id.sdk_resign);
            orderTypeLabelView =rootView.findViewById(R.id.sdk_order_type);
            orderTypeView=rootView.findViewById(R.id.tv_order_type);

        }
    }
    public interface FaceOrderClickListener {
        void onItemClick(View v, int position);
    }
}
