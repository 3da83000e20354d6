// Stand-in for NewbieGuide's controller (see NewbieGuide.java): adds the guide over the content,
// removes it on a tap or remove().
package com.app.hubert.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Controller {
    private final Builder builder;
    private View guide;

    Controller(Builder builder) {
        this.builder = builder;
    }

    void show() {
        String key = "newbie_guide_" + builder.label;
        android.content.SharedPreferences prefs = builder.activity.getSharedPreferences("newbie_guide", Context.MODE_PRIVATE);
        if (!builder.alwaysShow && prefs.getBoolean(key, false)) {
            return;
        }
        prefs.edit().putBoolean(key, true).apply();
        FrameLayout content = builder.activity.findViewById(android.R.id.content);
        guide = LayoutInflater.from(builder.activity).inflate(builder.layoutRes, content, false);
        guide.setClickable(true);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
        content.addView(guide, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShowed(this);
        }
    }

    public void remove() {
        if (guide == null) {
            return;
        }
        ((ViewGroup) guide.getParent()).removeView(guide);
        guide = null;
        if (builder.listener != null) {
            builder.listener.onRemoved(this);
        }
    }
}
