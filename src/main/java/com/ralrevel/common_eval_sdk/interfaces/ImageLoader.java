/*
 * Abstract image-loading hook whose three-argument display forwards to the four-argument one,
 * passing a bundled placeholder drawable as the default resource.
 */
package com.ralrevel.common_eval_sdk.interfaces;

import android.content.Context;
import android.widget.ImageView;

import com.ralrevel.common_eval_sdk.R;

public abstract class ImageLoader {
    public void display(Context context, String url, ImageView imageView) {
        display(context, url, R.drawable.kdj_camera_ic_photo_defalut, imageView);
    }

    public abstract void display(Context context, String url, int defaultResId, ImageView imageView);
}
