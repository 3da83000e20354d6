/*
 * Builds an editable form from a list of FieldBean, with one name label and one text box per
 * field. The label marks required fields and the field type sets the keyboard. A per-row
 * FieldTextWatcher writes each edit back into the bean at its bound position, so the adapter's
 * list holds what the user typed.
 */
package com.qualevel.facesignlibrary.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.bean.FieldBean;

import java.util.List;

public class FieldAdapter extends RecyclerView.Adapter<FieldAdapter.FieldViewHolder> {
    private Context context;
    private List<FieldBean> fields;

    public FieldAdapter(Context context, List<FieldBean> fields) {
        this.context=context;
        this.fields=fields;
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    /**
     * Replacing the list also redirects existing watchers, because they read the adapter's fields
     * at the moment an edit happens rather than keeping the old list.
     */
    public void updateFields(List<FieldBean> fields){
        this.fields=fields;
        this.notifyDataSetChanged();
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.sdk_field_item,parent,false);
        return new FieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        String name=fields.get(position).getFieldName();
        String type=fields.get(position).getFieldType();
        int required = fields.get(position).getRequired();
        //1：必填； 0：非必填
        if(required==1){
            holder.nameView.setText(name+"*");
        }
        if(required==0){
            holder.nameView.setText(name);
        }
        // Type codes map to keyboards: "1" for text, "2" for numbers and "3" for date and time.
        // Any other code keeps the box's current input type.
        if(type.equals("1")){
            holder.valueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if(type.equals("2")){
            holder.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if(type.equals("3")){
            holder.valueEdit.setInputType(InputType.TYPE_CLASS_DATETIME);
        }
        // The watcher captures the position at bind time, and its edits go to that FieldBean. A
        // recycled holder drops the watcher of the row it showed before and shows this row's value.
        holder.valueEdit.removeTextChangedListener(holder.watcher);
        // setText runs while no watcher is attached, so loading this row's value does not fire
        // afterTextChanged and write it into any bean.
        holder.valueEdit.setText(fields.get(position).getValue());
        holder.watcher = new FieldTextWatcher(position);
        holder.valueEdit.addTextChangedListener(holder.watcher);
    }
    class FieldViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        private EditText valueEdit;
        private FieldTextWatcher watcher;
        public FieldViewHolder(View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.tv_name);
            valueEdit=itemView.findViewById(R.id.et_value);

        }
    }
    class FieldTextWatcher implements TextWatcher {

        /**
         * Index into the adapter's list, fixed at bind time. For example, a watcher made for row 2
         * keeps writing to fields.get(2) until the holder is bound again.
         */
        private int position;
        public FieldTextWatcher(int position){
            this.position=position;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            fields.get(position).setValue(s.toString());
        }
    }
}
