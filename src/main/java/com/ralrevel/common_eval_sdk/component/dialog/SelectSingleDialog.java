/*
 * One AlertDialog is created up front and reused. Each show fills its window with the layout, a
 * new adapter over the list and the click handlers, and marks the row at index only when select is
 * on. A tap stores its position in index, closes the dialog, and then calls the callback with that
 * position and item.
 */
package com.ralrevel.common_eval_sdk.component.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.common_eval_sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom list of choices; tapping one hands it to the callback and closes the list. With
 * setSelect(true) the last choice is marked when it opens again.
 */
public class SelectSingleDialog {

    public interface SelectCallback {
        void onSelect(int index, CodeBean value);
    }

    private final AlertDialog dialog;
    private final Context context;
    private final List<CodeBean> list;
    private String title = "请选择";
    private boolean select;
    /**
     * -1 means nothing chosen yet; the value lasts across shows of this object.
     */
    private int index = -1;

    public SelectSingleDialog(Context context, List<CodeBean> list) {
        this.context = context;
        // A null list becomes empty, so the adapter and list.get need no null checks.
        this.list = list == null ? new ArrayList<CodeBean>() : list;
        dialog = new AlertDialog.Builder(context).create();
    }

    public SelectSingleDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void show(final SelectCallback callback) {
        // Skips a second show while open, which would otherwise rebuild the content and handlers.
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        // The content is set after show, since AlertDialog installs its own layout when it is
        // first shown.
        window.setContentView(R.layout.common_eval_sdk_select_single_dialog);
        window.setBackgroundDrawableResource(R.color.common_eval_sdk_transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView) window.findViewById(R.id.textTitle)).setText(title);
        ListView listView = window.findViewById(R.id.listView);
        final CodeSelectAdapter adapter = new CodeSelectAdapter(context, list);
        // With select off the adapter gets -1, so no row is marked even after an earlier choice.
        adapter.setIndex(select ? index : -1);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = position;
                dialog.dismiss();
                callback.onSelect(position, list.get(position));
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        window.findViewById(R.id.buttonCancel).setOnClickListener(close);
        window.findViewById(R.id.root).setOnClickListener(close);
        window.findViewById(R.id.content).startAnimation(AnimationUtils.loadAnimation(context, R.anim.common_eval_sdk_slide_bottom_in));
    }
}
