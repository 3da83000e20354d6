/*
 * Builds the full-screen dialog that shows a photo slot's legend: a scrollable list of the sample
 * image, its text and the posture and angle hints, ending in a close button. The first flag makes
 * viewing mandatory, so side taps and the back key prompt instead of closing, and a tap-to-hide
 * mask with a bouncing hand appears. Up and down arrow hints are updated each time scrolling
 * stops, and tapping them moves one row.
 */
package com.privetor.customcamera.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.customcamera.CarPhotoInfo;
import com.privetor.customcamera.data.LegendInfo;
import com.privetor.customcamera.util.LoggerUtil;
import com.privetor.customcamera.util.SPUtil;
import com.privetor.customcamera.util.UIUtill;
import com.privetor.customcamera.util.Util;
import com.ralrevel.common_eval_sdk.R;

import java.util.ArrayList;
import java.util.List;

public class LegendHelp {

    /**
     * True only when the list has laid out at least one child, the first visible position is 0 and
     * that child's top is not above the top padding, meaning the top row is shown whole rather
     * than partly scrolled off.
     */
    public static boolean firstVisibleCompleted(ListView listView) {
        return listView.getChildCount() > 0 && listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    public static Dialog getLegendDialog(final Activity activity, CarPhotoInfo info, final boolean first) {
        String photoTitle = info.getSimple_text();
        String simple_img = info.getSimple_img();
        String simple_posture = info.getSimple_posture();
        String simple_angle = info.getSimple_angle();

        // Without a sample image there is no legend, so callers receive null instead of a dialog
        // and must check for it.
        if (Util.isEmpty(simple_img)) {
            return null;
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.kdj_camera_pop_legend_help, null);

        final Dialog mDialog = new Dialog(activity, R.style.kdj_camera_legend_dialog);
        mDialog.setContentView(view);

        Window window = mDialog.getWindow();
        // Fullscreen is requested only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setGravity(Gravity.TOP);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        view.findViewById(R.id.v_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mandatory mode a tap on this side view only prompts the user to finish the
                // legend; otherwise it closes the dialog.
                if (first) {
                    UIUtill.showTextDialog("请将图例查看完成", "", "我知道了", "", false, false, activity, null);
                } else {
                    mDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.v_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (first) {
                    UIUtill.showTextDialog("请将图例查看完成", "", "我知道了", "", false, false, activity, null);
                } else {
                    mDialog.dismiss();
                }
            }
        });

        final View viewMask = view.findViewById(R.id.rl_mask);

        // The mask and the hand animation exist only in mandatory mode; tapping the mask hides it
        // for the rest of the dialog's life.
        if (first) {
            viewMask.setVisibility(View.VISIBLE);
            viewMask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewMask.setVisibility(View.GONE);
                }
            });

            ImageView iv_hand = (ImageView) view.findViewById(R.id.iv_hand);
            // The hand moves from 30 dp above its place to 45 dp below over 1.5 s, then back,
            // repeating without end.
            int fromYDelta = -UIUtill.dp2pxInt(activity, 30);
            int toYDelta = UIUtill.dp2pxInt(activity, 45);
            TranslateAnimation mHiddenAction = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, fromYDelta,
                    Animation.ABSOLUTE, toYDelta);
            mHiddenAction.setDuration(1500);
            mHiddenAction.setRepeatMode(Animation.REVERSE);
            mHiddenAction.setRepeatCount(Animation.INFINITE);
            iv_hand.startAnimation(mHiddenAction);
        }

        ((TextView) view.findViewById(R.id.tv_top)).setText(info.getComments());

        ImageView iv_sanjiao = (ImageView) view.findViewById(R.id.iv_sanjiao);

        boolean saveType = SPUtil.loadBoolean(activity, "SP_CAMERA_FONT_OK", true);
        // Number of slots the screen height is split into for the triangle marker: 4 when local
        // photos are allowed, else 3, and one fewer when the SP_CAMERA_FONT_OK preference is false
        // (it defaults to true).
        int size = info.isAllow_local() ? 4 : 3;
        if (!saveType) {
            size -= 1;
        }

        // Worked example: on a 1920 px display, with dp2pxInt giving 90, 210 and 165 for 30, 70
        // and 55 dp and size 4, (1920 - 90 - 210) / 4 = 405, so the bottom margin is 165 + 405 =
        // 570; integer division drops any remainder.
        int margin = (UIUtill.getDisplayHeight(activity) - UIUtill.dp2pxInt(activity, 30) - UIUtill.dp2pxInt(activity, 70)) / size;
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv_sanjiao.getLayoutParams();
        params1.bottomMargin = UIUtill.dp2pxInt(activity, 55) + margin;
        iv_sanjiao.setLayoutParams(params1);

        final View llDown = view.findViewById(R.id.ll_down);
        final View llIvDown = view.findViewById(R.id.ll_iv_down);
        final View llUp = view.findViewById(R.id.ll_up);
        final View llIvUp = view.findViewById(R.id.ll_iv_up);
        final ListView listView = (ListView) view.findViewById(R.id.lv_legend);

        // Four fixed rows at indices 0 to 3: the sample image, the title text, then the posture
        // and angle images with their hint icons. The footer added below sits at position 4 and
        // its close button dismisses in both modes.
        final List<LegendInfo> lstLegend = new ArrayList<>();
        lstLegend.add(new LegendInfo("", simple_img, -1));
        lstLegend.add(new LegendInfo(photoTitle, "", -1));
        lstLegend.add(new LegendInfo("", simple_posture, R.drawable.kdj_camera_ic_posture_hint));
        lstLegend.add(new LegendInfo("", simple_angle, R.drawable.kdj_camera_ic_angle_hint));

        View footerView = LayoutInflater.from(activity).inflate(R.layout.kdj_camera_layout_footer_btn, null);
        footerView.findViewById(R.id.tv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        listView.addFooterView(footerView);
        LegendAdapter adapter = new LegendAdapter(lstLegend);
        listView.setAdapter(adapter);

        // One animation instance, shared by both arrow hints, bounces them between 5 dp above and
        // 5 dp below over 400 ms, reversing forever.
        final TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -UIUtill.dp2pxInt(activity, 5),
                Animation.ABSOLUTE, UIUtill.dp2pxInt(activity, 5));
        mHiddenAction.setDuration(400);
        mHiddenAction.setRepeatMode(Animation.REVERSE);
        mHiddenAction.setRepeatCount(Animation.INFINITE);

        // Initial state of the down hint: it is hidden only if the last visible position already
        // equals the last legend index, 3.
        if (listView.getLastVisiblePosition() == lstLegend.size() - 1) {
            llDown.setVisibility(View.GONE);
        } else {
            llIvDown.startAnimation(mHiddenAction);
            llDown.setVisibility(View.VISIBLE);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        LoggerUtil.d("LegendHelp","onScrollStateChanged：first=" + listView.getFirstVisiblePosition() + " last=" + listView.getLastVisiblePosition());
                        // Runs only when scrolling comes to rest; the up hint shows unless the top
                        // row is fully visible.
                        if (listView.getFirstVisiblePosition() == 0 && firstVisibleCompleted(listView)) {
                            llIvUp.clearAnimation();
                            llUp.setVisibility(View.GONE);
                        } else {
                            llIvUp.startAnimation(mHiddenAction);
                            llUp.setVisibility(View.VISIBLE);
                        }
                        // Position lstLegend.size(), 4 here, is the footer, so the down hint hides
                        // once the footer is in view; clearing the animation stops the bounce
                        // before hiding.
                        if (listView.getLastVisiblePosition() >= lstLegend.size()) {
                            llIvDown.clearAnimation();
                            llDown.setVisibility(View.GONE);
                        } else {
                            llIvDown.startAnimation(mHiddenAction);
                            llDown.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        llUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int first = listView.getFirstVisiblePosition();
                // Scrolls back one row, clamped at 0, so with row 0 first visible the target stays
                // 0.
                int to = first - 1;
                if (to < 0) {
                    to = 0;
                }
                LoggerUtil.d("LegendHelp",first + " llUp.setOnClickListener 要滚动到：" + to);
                listView.smoothScrollToPositionFromTop(to, 0);
            }
        });
        llDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int first = listView.getFirstVisiblePosition();
                int to = first + 1;
                // Scrolls forward one row, clamped at the last legend index 3, so with row 3 first
                // visible the target stays 3; the -20 px offset sets the row's top slightly above
                // the list top.
                if (to > lstLegend.size() - 1) {
                    to = lstLegend.size() - 1;
                }
                LoggerUtil.d("LegendHelp",first + " llDown.setOnClickListener 要滚动到：" + to);
                listView.smoothScrollToPositionFromTop(to, -20);
            }
        });

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                LoggerUtil.d("LegendHelp","view.setOnKeyListener：" + keyCode);
                // A back press arrives as a down and an up event, both with repeat count 0, and
                // both are consumed here. The prompt is shown only on the up event so one press
                // shows it once, while in normal mode the down event already dismisses.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    if (!first) {
                        mDialog.dismiss();
                    } else {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            UIUtill.showTextDialog("请将图例查看完成", "", "我知道了", "", false, false, activity, null);
                        }
                    }
                    return true;
                }
                // Other keys and repeated back events fall through to the dialog's default
                // handling.
                return false;
            }
        });

        return mDialog;
    }
}
