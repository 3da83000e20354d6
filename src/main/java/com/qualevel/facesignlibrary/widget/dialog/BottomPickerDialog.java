/*
 * A bottom-anchored, cancelable list dialog whose rows PickerAdapter builds from
 * dialog_picker_item. Tapping a row passes its text and layout position to the owner's
 * OnPickerItemListener, if one is set, and then dismisses the owner. The adapter has no
 * constructor taking its owner, items or context, so these fields must be set before the adapter
 * is attached to a list.
 */
package com.qualevel.facesignlibrary.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevel.facesignlibrary.R;

import java.util.List;

public class BottomPickerDialog extends BaseDialog {

    /**
     * PickerAdapter reads this through its owner reference; when it is null, a tap only dismisses
     * the dialog.
     */
    private OnPickerItemListener listener;

    protected BottomPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected Object getContentLayout() {
        return R.layout.dialog_picker_list;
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
        // Docked at the bottom at full width, with the slide animation from getAnimationStyle, and
        // can be dismissed with back or an outside tap.
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(getAnimationStyle());
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    public interface OnPickerItemListener {
        void onItemPicked(String item, int position);
    }

    /**
     * Holds a row's text and its selection icon; the adapter looks up the icon but never changes
     * it.
     */
    static class PickerViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        TextView textView;

        PickerViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.tv_picker_value);
            checkIcon = (ImageView) view.findViewById(R.id.iv_selected);
        }
    }

    protected class PickerAdapter extends RecyclerView.Adapter<PickerViewHolder> {

        BottomPickerDialog owner;
        private List<String> items;
        private Context context;

        @Override
        public void onBindViewHolder(final PickerViewHolder holder, int position) {
            holder.textView.setText(items.get(position));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (owner.listener != null) {
                        // The position comes from getLayoutPosition when the row is tapped, not
                        // from the position captured at bind time.
                        owner.listener.onItemPicked(holder.textView.getText().toString(), holder.getLayoutPosition());
                    }
                    owner.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public PickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_picker_item, parent, false);
            PickerViewHolder holder = new PickerViewHolder(view);
            return holder;
        }
    }
}
