/*
 * Keeps a list of CodeBean rows and a parallel checked array, and shows the rows' names in a
 * multi-choice AlertDialog. On OK it stores the new ticks and passes the ticked beans to the
 * callback.
 */
package com.ly.baselibrary.ui.select;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ly.baselibrary.entity.CodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A multiple-choice list dialog. OK reports the ticked rows in list order; the ticks stay for the
 * next time until a new list is set.
 */
public class SelectDoubleDialog {

    public interface SelectCallback {
        void onSelect(List<CodeBean> list);
    }

    private Context context;
    private List<CodeBean> list = new ArrayList<>();
    private boolean[] checked = new boolean[0];

    public SelectDoubleDialog(Context context) {
        this.context = context;
    }

    public void setList(List<CodeBean> list) {
        this.list = list == null ? new ArrayList<CodeBean>() : list;
        // Any new list, even the same one, clears all ticks, which keeps checked the same length
        // as list.
        checked = new boolean[this.list.size()];
    }

    public void show(final SelectCallback callback) {
        // Rows are shown by getName(); an empty list gives a dialog with no rows, and OK then
        // reports an empty list.
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getName();
        }
        // Ticks are made on a copy, so cancelling keeps the previous ones.
        final boolean[] ticks = checked.clone();
        new AlertDialog.Builder(context)
                .setTitle("请选择")
                .setMultiChoiceItems(names, ticks, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the row index, shared by names, ticks and list.
                        ticks[which] = isChecked;
                    }
                })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The copy becomes the stored state only here. For example, with rows A,
                        // B, C and B and C ticked, the callback gets [B, C].
                        checked = ticks;
                        List<CodeBean> selected = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            if (checked[i]) {
                                selected.add(list.get(i));
                            }
                        }
                        callback.onSelect(selected);
                    }
                })
                .show();
    }
}
