package com.ly.baselibrary.ui.select;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ly.baselibrary.entity.CodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice list dialog. Choosing a row closes it; the row stays marked the next time.
 */
public class SelectSingleDialog {

    public interface SelectCallback {
        void onSelect(int index, CodeBean bean);
    }

    private Context context;
    private List<CodeBean> list = new ArrayList<>();
    /**
     * -1 means nothing is chosen.
     */
    private int index = -1;

    public SelectSingleDialog(Context context) {
        this.context = context;
    }

    public void setList(List<CodeBean> list) {
        this.list = list == null ? new ArrayList<CodeBean>() : list;
        if (index >= this.list.size()) {
            index = -1;
        }
    }

    /**
     * Each row's code is its position: "0", "1", ...
     */
    public void setList(String... names) {
        List<CodeBean> beans = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            beans.add(new CodeBean("" + i, names[i]));
        }
        setList(beans);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void show(final SelectCallback callback) {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle("请选择")
                .setSingleChoiceItems(names, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is stored before the callback, so getIndex() is already the
                        // new choice inside onSelect.
                        index = which;
                        dialog.dismiss();
                        callback.onSelect(which, list.get(which));
                    }
                })
                .show();
    }
}
