package com.ralrevel.common_eval_sdk;

import android.content.Context;
import android.widget.ImageView;

import com.ralrevel.common_eval_sdk.core.KDJCore;
import com.ralrevel.common_eval_sdk.interfaces.ImageLoader;
import com.ralrevel.common_eval_sdk.interfaces.KDJCallback;
import com.ralrevel.common_eval_sdk.packages.ContextProvider;

/**
 * The SDK's entry: the host calls init with its params, then sets how images are shown.
 * One instance per process; the context is the application's, from ContextProvider.
 */
public class KDJSdk {
    public static final KDJSdk instance = new KDJSdk();

    /**
     * The host's image loading, in the form it passes it (context, url, placeholder, view).
     */
    public interface ImageDisplay {
        void display(Context context, String url, int defaultResId, ImageView imageView);
    }

    private final KDJCore core = new KDJCore();
    private ImageLoader imageLoader;

    private KDJSdk() {
    }

    public static KDJSdk getInstance() {
        return instance;
    }

    public Context getContext() {
        return ContextProvider.getContext();
    }

    public KDJCore getCore() {
        return core;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public KDJSdk init(KDJParams params, KDJCallback callback) {
        core.init(params, callback);
        return this;
    }

    public KDJSdk setImageLoader(final ImageDisplay display) {
        imageLoader = display == null ? null : new ImageLoader() {
            @Override
            public void display(Context context, String url, int defaultResId, ImageView imageView) {
                display.display(context, url, defaultResId, imageView);
            }
        };
        return this;
    }
}
