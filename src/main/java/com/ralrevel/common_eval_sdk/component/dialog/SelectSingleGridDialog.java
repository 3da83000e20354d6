/*
 * A bottom-sheet style single-choice dialog that shows CodeBean items in a grid and reports the
 * tapped one through a callback. The constructor builds the AlertDialog, and setTitle, setList and
 * setIndex can be chained before show. show inflates the layout into the dialog window, builds a
 * fresh adapter and routes item taps, the cancel button, outside touches and the back key to out.
 * out plays a slide-out animation once per show, guarded by displayFlag, and cancels the dialog
 * only when that animation ends.
 */
package com.ralrevel.common_eval_sdk.component.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrevel.common_eval_sdk.R;

import java.util.ArrayList;
import java.util.List;

public class SelectSingleGridDialog {

    private AlertDialog dialog;
    private View content;

    private Context context;
    private String title = "请选择";
    private List<CodeBean> list;
    /**
     * Selected position, where -1 means nothing is selected; it persists across shows and is
     * clamped whenever a shorter list is set.
     */
    private int index = -1;
    private CodeGridSelectAdapter adapter;

    public SelectSingleGridDialog(Context context) {
        this(context, null);
    }
    public SelectSingleGridDialog(Context context, List<CodeBean> list) {
        this.context = context;
        dialog = new AlertDialog.Builder(context)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The back key takes the animated exit instead of the default immediate
                        // dismiss, and returning true consumes every key, not just back.
                        if(keyCode == KeyEvent.KEYCODE_BACK){
                            out();
                        }
                        return true;
                    }
                })
                .create();
        setList(list);
    }
    public void show(final SelectCallback callback) {
        // Re-arms out() for this show; out clears the flag so that several dismiss triggers in a
        // row animate only once.
        displayFlag = true;
        if(!dialog.isShowing()) {
            dialog.show();
            Window window = dialog.getWindow();
            // The layout and listeners are bound to the window each time the dialog opens, so each
            // show gets a new adapter built from the current list and index.
            window.setContentView(R.layout.common_eval_sdk_select_single_grid_dialog);
            if(Build.VERSION.SDK_INT >= 19){
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.setBackgroundDrawableResource(R.color.common_eval_sdk_transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Kept in a field so out() can animate the panel and the root touch listener can
            // hit-test against it.
            content = window.findViewById(R.id.content);
            TextView textTitle = window.findViewById(R.id.textTitle);
            textTitle.setText(title);
            GridView gridView = window.findViewById(R.id.gridView);
            adapter = new CodeGridSelectAdapter(context, list);
            adapter.setIndex(index);
            gridView.setAdapter(adapter);
            gridView.setSelection(index);
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The callback receives the tapped position and the bean at that position in
                    // list, and the dialog closes afterwards.
                    index = position;
                    adapter.setIndex(index);
                    callback.onSelect(index, list.get(index));
                    out();
                }
            });
            window.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    out();
                }
            });
            // Touching outside the content panel dismisses the dialog
            window.findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch whose raw screen point falls outside content, such as a tap in the
                    // area above the panel, starts the exit.
                    if (!inRangeOfView(content, event)) {
                        out();
                    }
                    return true;
                }
            });
            content.startAnimation(AnimationUtils.loadAnimation(context, R.anim.common_eval_sdk_slide_bottom_in));
        }
    }

    private boolean displayFlag;
    // Plays the slide-out animation once, then cancels the dialog
    private void out() {
        // A second call while the exit animation is running returns here, so cancel is scheduled
        // only once.
        if(!displayFlag) return;
        displayFlag = false;
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.common_eval_sdk_slide_bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Deferring cancel to the end of the animation lets the panel visibly slide out
                // before the window disappears.
                dialog.cancel();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        content.startAnimation(animation);
    }

    /**
     * Closes at once with no animation, and leaves displayFlag unchanged.
     */
    public void cancel(){
        dialog.cancel();
    }

    public SelectSingleGridDialog setTitle(String title){
        this.title = title;
        return this;
    }

    public SelectSingleGridDialog setList(String... list){
        // Example: with index 5 and three strings, index becomes 2; with an empty array it becomes
        // -1.
        if(index >= list.length){
            index = list.length - 1;
            if(adapter != null)adapter.setIndex(index);
        }
        this.list = new ArrayList<>();
        for(int i = 0; i < list.length; i++){
            String s = list[i];
            // Each item's code is its position as a string, "0", "1" and so on.
            this.list.add(new CodeBean("" + i, s));
        }
        if(adapter != null)adapter.notifyDataSetChanged();
        return this;
    }
    public SelectSingleGridDialog setList(List<CodeBean> list){
        // A null list becomes empty, so a non-negative index is clamped to -1.
        if(list == null)list = new ArrayList<>();
        if(index >= list.size()){
            index = list.size() - 1;
            if(adapter != null)adapter.setIndex(index);
        }
        this.list = list;
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    public int getIndex() {
        return index;
    }

    /**
     * On an open dialog the highlight is updated immediately; otherwise show applies the index
     * when it builds the adapter.
     */
    public SelectSingleGridDialog setIndex(int index) {
        this.index = index;
        if(adapter != null){
            adapter.setIndex(index);
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    public static interface SelectCallback {
        public void onSelect(int index, CodeBean value);
    }

    // Whether the touch point lies within the view's on-screen bounds
    public static boolean inRangeOfView(View view, MotionEvent ev){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // The bounds are inclusive. For a view at screen x 100 with width 200, rawX 300 counts as
        // inside and 301 as outside.
        return !(ev.getRawX() < x ||
                ev.getRawX() > (x + view.getWidth()) ||
                ev.getRawY() < y ||
                ev.getRawY() > (y + view.getHeight()));
    }

}
