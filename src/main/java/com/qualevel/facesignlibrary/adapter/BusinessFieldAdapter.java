/*
 * Shows a list of BusinessField entries as name and value rows in a RecyclerView, one
 * sdk_vari_item row per entry. The adapter keeps the caller's list by reference, so changes the
 * caller makes to that list appear once the adapter is notified.
 */
package com.qualevel.facesignlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.bean.BusinessField;

import java.util.List;

public class BusinessFieldAdapter extends RecyclerView.Adapter<BusinessFieldAdapter.BusinessFieldViewHolder> {
    private Context context;
    private List<BusinessField> businessFields;

    public BusinessFieldAdapter(Context context, List<BusinessField> businessFields) {
        this.context = context;
        this.businessFields = businessFields;
    }


    @Override
    public void onBindViewHolder(BusinessFieldViewHolder holder, int position) {
        // Reads the entry at the bound position twice, once for the key text and once for the
        // value text. The position must lie within the size that getItemCount reported.
        holder.keyText.setText(businessFields.get(position).getName());
        holder.valueText.setText(businessFields.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return businessFields.size();
    }

    @Override
    public BusinessFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but with attachToRoot false, so the row takes the parent's
        // layout params while RecyclerView attaches it itself.
        View view= LayoutInflater.from(context).inflate(R.layout.sdk_vari_item,parent,false);
        return new BusinessFieldViewHolder(view);
    }

    class BusinessFieldViewHolder extends RecyclerView.ViewHolder{
        //属性名
        private TextView keyText;
        //属性值
        private TextView valueText;

        public BusinessFieldViewHolder(View itemView) {
            super(itemView);
            keyText=itemView.findViewById(R.id.tv_key);
            valueText=itemView.findViewById(R.id.tv_value);
        }
    }
}
