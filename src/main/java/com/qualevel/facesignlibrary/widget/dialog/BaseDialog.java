/*
 * Base for the library's AlertDialogs. The constructor asks the subclass for its content through
 * getContentLayout and installs it as the dialog view. setupWindow applies full-width, centred,
 * non-cancelable window settings with the subclass's animation style. Because getContentLayout
 * runs inside the super constructor, before subclass fields are set, implementations return
 * constants; subclasses look up their views through getContentView after super returns.
 */
package com.qualevel.facesignlibrary.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.utils.T;

public abstract class BaseDialog extends AlertDialog {
    private View contentView;

    public BaseDialog(Context context) {
        this(context, R.style.CustomDialog_Dark);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initContent(context);
    }

    /**
     * content may be a ready View or a layout resource id. Anything else shows a toast and leaves
     * contentView null, so getContentView then returns null.
     */
    private void initContent(Context context) {
        Object content = getContentLayout();
        if (content instanceof View) {
            this.contentView = (View) content;
        } else if (content instanceof Integer) {
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate((int) content, null);
        } else {
            T.s(context, "Null ContentView");
            return;
        }
        setView(contentView);
    }

    protected abstract Object getContentLayout();

    public View getContentView() {
        return this.contentView;
    }

    /**
     * Applied on demand rather than in the constructor; subclasses override it with their own
     * gravity and cancel rules.
     */
    public void setupWindow() {
        Window window = getWindow();
        assert window != null;

        WindowManager.LayoutParams params = window.getAttributes();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        window.setWindowAnimations(getAnimationStyle());
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    protected abstract int getAnimationStyle();


    @Override
    public void show() {
        super.show();
    }
}
