// Stand-in for Android-PickerView 3.x (not served on Maven Central): only the members this app calls.
// The picker is a bottom dialog holding the caller's custom layout; its wheels are the WheelViews
// found in that layout, in layout order.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;

import java.util.ArrayList;
import java.util.List;

public class BasePickerView {
    protected Context context;
    private Dialog dialog;

    public BasePickerView(Context context) {
        this.context = context;
    }

    /**
     * Inflates the layout, hands it to the listener, and returns its wheels styled.
     */
    protected List<WheelView> initViews(int layoutRes, CustomListener customListener, int textSize, int colorCenter, int colorOut) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        if (customListener != null) {
            customListener.customLayout(view);
        }
        List<WheelView> wheels = new ArrayList<>();
        findWheels(view, wheels);
        for (WheelView wheel : wheels) {
            wheel.setStyle(textSize, colorCenter, colorOut);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        return wheels;
    }

    private static void findWheels(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWheels(group.getChildAt(i), wheels);
            }
        }
    }

    public void show() {
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
