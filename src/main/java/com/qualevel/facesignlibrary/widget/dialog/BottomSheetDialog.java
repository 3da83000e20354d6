/*
 * A bottom sheet with a vertical list of strings and a cancel row. setItems copies the list and
 * attaches a fresh PickerAdapter. Tapping a row passes its text and position to the
 * OnItemSelectedListener2 and dismisses; tapping cancel only dismisses. The listener is called
 * without a null check, so setOnItemSelectedListener must come before any row tap. setupWindow is
 * separate from construction and applies bottom gravity, full width and cancel on outside touch.
 */
package com.qualevel.facesignlibrary.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.facesignlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetDialog extends BaseDialog {

    private OnItemSelectedListener2 listener;
    RecyclerView recyclerView;
    TextView cancelView;
    private PickerAdapter adapter;
    /**
     * A private copy of the caller's list, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<String> items;

    public interface OnItemSelectedListener2 {
        void onItemSelected(String content, int position);
    }

    public BottomSheetDialog(Context context) {
        super(context);
        // Runs after BaseDialog has inflated dialog_sheet_bottom, which contains both list and
        // tv_dialog_cancel.
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) getContentView().findViewById(R.id.list);
        cancelView = (TextView) getContentView().findViewById(R.id.tv_dialog_cancel);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected Object getContentLayout() {
        return R.layout.dialog_sheet_bottom;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.Dialog_bottom_Animation;
    }

    @Override
    public void setupWindow() {
        Window window = getWindow();
        assert window != null;

        WindowManager.LayoutParams params = window.getAttributes();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(getAnimationStyle());
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Each call builds a new adapter instead of notifying the old one, so calling it again with
     * new items redraws the whole list.
     */
    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        adapter = new PickerAdapter(getContext(), this.items);
        recyclerView.setAdapter(adapter);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ItemViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.tv_dialog_item);
        }

    }

    /**
     * A non-static inner class, so row taps can reach the dialog's listener and its dismiss
     * method.
     */
    protected class PickerAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private List<String> items;
        private Context context;

        public PickerAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            holder.textView.setText(items.get(position));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text comes from the row view and the position from getLayoutPosition at
                    // tap time; for example, tapping the third row reports position 2.
                    listener.onItemSelected(holder.textView.getText().toString(), holder.getLayoutPosition());
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_item_bottom_sheet, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            return holder;
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener2 listener) {
        this.listener = listener;
    }
}
