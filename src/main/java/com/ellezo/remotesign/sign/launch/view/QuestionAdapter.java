/*
 * Shows each question group's type name as one row of a RecyclerView and reports taps through an
 * OnAdapterClickListener set after construction. The list is kept by reference, so changes the
 * caller makes appear only after a notify call on this adapter.
 */
package com.ellezo.remotesign.sign.launch.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.QuestionResult;
import com.ellezo.remotesign.sign.cars.view.OnAdapterClickListener;

import java.util.List;

/**
 * The question groups to pick from, by name.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.MyViewHolder> {

    private List<QuestionResult.Question> questionList;
    private Context context;
    private OnAdapterClickListener listener;

    public QuestionAdapter(List<QuestionResult.Question> questionList, Context context) {
        this.questionList = questionList;
        this.context = context;
    }

    public void setOnItemClickListener(OnAdapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row's layout params resolve against it.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_signlaunch_question, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.mNameTv.setText(questionList.get(position).getTypeName());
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
        return questionList == null ? 0 : questionList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mNameTv;

        MyViewHolder(View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.tv_item_question);
        }
    }
}
