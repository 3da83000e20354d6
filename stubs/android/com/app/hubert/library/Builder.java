// Stand-in for NewbieGuide's builder (see NewbieGuide.java).
package com.app.hubert.library;

import android.app.Activity;

public class Builder {
    final Activity activity;
    boolean alwaysShow;
    /**
     * Defaults to "guide" here; the library errors when setLabel was never called.
     */
    String label = "guide";
    int layoutRes;
    OnGuideChangedListener listener;

    Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public Controller show() {
        Controller controller = new Controller(this);
        controller.show();
        return controller;
    }
}
