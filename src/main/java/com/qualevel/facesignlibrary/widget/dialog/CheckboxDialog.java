/*
 * A dialog listing OrderBean.Client entries, each with a checkbox, plus cancel and submit buttons.
 * setClients attaches a ChooseClientAdapter over the caller's own list and stores the submit
 * listener. Ticking a box writes straight into that client's isChecked field, so on submit the
 * caller reads the selection back from the same objects. Cancel dismisses without a callback, but
 * ticks made before cancelling remain in the clients. setClients must run before submit can be
 * tapped, because onClick calls the listener directly.
 */
package com.qualevel.facesignlibrary.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.bean.OrderBean;

import java.util.List;

public class CheckboxDialog extends BaseDialog implements View.OnClickListener {
    private RecyclerView listView;
    private TextView cancelView, submitView;
    private ChooseClientAdapter adapter;
    private OnSubmitListener listener;

    public CheckboxDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        listView = (RecyclerView) getContentView().findViewById(R.id.list_client);
        cancelView = (TextView) getContentView().findViewById(R.id.tv_cancel);
        submitView = (TextView) getContentView().findViewById(R.id.tv_submit);
        cancelView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);
        // Draws a divider between rows using shape_divider_white.
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getContext().getResources().getDrawable(R.drawable.shape_divider_white));
        listView.addItemDecoration(decoration);
    }

    @Override
    protected Object getContentLayout() {
        return R.layout.dialog_check_box;
    }

    @Override
    protected int getAnimationStyle() {
        // Only the animation is set here; window placement is whatever BaseDialog.setupWindow
        // applies if the caller invokes it.
        return R.style.Dialog_bottom_Animation;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_submit) {
            listener.onSubmit();
            dismiss();
        }
    }

    public interface OnSubmitListener {
        void onSubmit();
    }

    /**
     * The list is not copied, so the adapter and the caller share the same Client objects.
     */
    public void setClients(List<OrderBean.Client> clients, OnSubmitListener listener) {
        this.listener = listener;
        adapter = new ChooseClientAdapter(getContext(), clients);
        listView.setAdapter(adapter);
    }

    public static class ChooseClientAdapter extends RecyclerView.Adapter<ChooseClientAdapter.ViewHolder> {
        private List<OrderBean.Client> clients;
        private Context context;

        ChooseClientAdapter(Context context, List<OrderBean.Client> clients) {
            this.context = context;
            this.clients = clients;
        }

        @Override
        public void onBindViewHolder(final ChooseClientAdapter.ViewHolder holder, int position) {
            final OrderBean.Client client = clients.get(position);
            holder.nameView.setText(client.getClientName());
            // setChecked runs while the checkbox's previous listener is still attached. Because
            // each position has its own view type, a reused holder's old listener belongs to the
            // same client, so it only writes back the value just read.
            holder.checkBox.setChecked(client.isChecked);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The state is written into the shared Client, so it survives scrolling and
                    // the caller can see it on submit.
                    client.isChecked = isChecked;
                }
            });
        }

        @Override
        public int getItemCount() {
            return clients.size();
        }

        @Override
        public ChooseClientAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_choose_client, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so a holder is only
            // recycled for the row it was created for; for example, 20 clients give 20 view types.
            return position;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            private CheckBox checkBox;
            private TextView nameView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
