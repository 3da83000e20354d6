/*
 * Lays out a quiz: one row per question with its answers as radio buttons, followed by a single
 * footer row that holds a submit button. Answer taps and the submit tap both go through one
 * ConditionsCheckedListener. Checked states are read from each AnswerBean when a row is bound, and
 * nothing here writes them back, so the beans must be updated elsewhere for a choice to survive a
 * rebind.
 */
package com.qualevel.facesignlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.bean.QuestionListBean;

import java.util.List;

/**
 * 答题Adapter
 */
public class ConditionsAdapter extends RecyclerView.Adapter<ConditionsAdapter.ConditionsViewHolder> {

    private Context context;
    private List<QuestionListBean> questions;
    public ConditionsAdapter(Context context, List<QuestionListBean> questions) {
        this.context=context;
        this.questions=questions;
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows at all, not even the footer. Otherwise the count is one more
        // than the number of questions; for example, 3 questions give 4 rows with the footer at
        // position 3.
        if(questions.size()==0){
            return 0;
        }
        return questions.size()+1;
    }


    @Override
    public int getItemViewType(int position) {
        // The footer is type 1 at position questions.size(); every question row gets the default
        // type 0 from super.
        if(position==questions.size()&&questions.size()!=0) {
            return 1;
        }else {
            return super.getItemViewType(position);
        }
    }

    private ConditionsCheckedListener listener;
    public void setOnCheckedListener(ConditionsCheckedListener listener){
        this.listener=listener;
    }

    /**
     * Swaps in a new list and redraws every row, so the footer moves to the new size.
     */
    public void updateQuestions(List<QuestionListBean> questions){
        this.questions=questions;
        this.notifyDataSetChanged();
    }

    @Override
    public ConditionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==1){
            View v= LayoutInflater.from(context)
                    .inflate(R.layout.layout_footer_active_input,parent,false);
            return new ConditionsFooterViewHolder(v);
        }else {
            View v= LayoutInflater.from(context)
                    .inflate(R.layout.layout_conditions_item,parent,false);
            return new ConditionsItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final ConditionsViewHolder holder, int position) {

        if(holder instanceof ConditionsItemViewHolder){
            ConditionsItemViewHolder conditionsViewHolder=(ConditionsItemViewHolder)holder;
            QuestionListBean questionBean=questions.get(position);
            List<QuestionListBean.AnswerBean> answerList=questionBean.getAnswerList();
            String question=questionBean.getQuestion();
            conditionsViewHolder.questionView.setText(position+1+"."+question);
            // Clearing the answer container first stops a reused row from keeping the previous
            // question's answers.
            conditionsViewHolder.answerLayout.removeAllViews();
            for (int i = 0; i < answerList.size(); i++) {
                // Inflated with a null parent, so the answer row's layout params come from addView
                // rather than from the XML root.
                View v = LayoutInflater.from(context).inflate(R.layout.layout_answer_item,null);
                RadioButton answerRadio=(RadioButton) v.findViewById(R.id.rb_answer);
                TextView answerView=(TextView) v.findViewById(R.id.tv_answer);
                answerView.setText(answerList.get(i).getAnswer());
                answerRadio.setChecked(answerList.get(i).isChecked());
                // The tag holds the answer index, so the click handler can report which answer was
                // tapped. The question index comes from the holder's layout position at tap time.
                answerRadio.setTag(i);
                conditionsViewHolder.answerLayout.addView(v, i);
                answerRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAnswerChecked(holder.getLayoutPosition(),(Integer) v.getTag());
                    }
                });
            }
        }
        if(holder instanceof ConditionsFooterViewHolder){
            ConditionsFooterViewHolder activeInputViewHolder=(ConditionsFooterViewHolder)holder;
            activeInputViewHolder.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the submit with questionPosition equal to the question count, one
                    // past the last question, and answerPosition -1, so the listener can tell it
                    // apart from an answer tap.
                    listener.onAnswerChecked(questions.size(), -1);
                }
            });
        }
    }

    /**
     * Common base type, so onCreateViewHolder can return either a question row or the footer;
     * onBindViewHolder tells the two apart with instanceof.
     */
    class ConditionsViewHolder extends RecyclerView.ViewHolder {

        public ConditionsViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ConditionsItemViewHolder extends ConditionsViewHolder {
        private TextView questionView;
        private LinearLayout answerLayout;
        public ConditionsItemViewHolder(View itemView) {
            super(itemView);
            questionView=itemView.findViewById(R.id.tv_question);
            answerLayout=itemView.findViewById(R.id.layout_answer);

        }
    }

    class ConditionsFooterViewHolder extends ConditionsViewHolder {
        private Button submitButton;
        public ConditionsFooterViewHolder(View itemView) {
            super(itemView);
            submitButton=itemView.findViewById(R.id.btn_submit);
        }
    }

    public interface ConditionsCheckedListener{
        /**
         * 传入当前问题的索引及当前选择的答案的索引
         * @param questionPosition
         * @param answerPosition
         */
        void onAnswerChecked(int questionPosition, int answerPosition);
    }
}
