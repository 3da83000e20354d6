package com.privetor.customcamera.interfaces;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows an image url in an ImageView; the host sets it (CustomCamera.setImageDisplayer).
 */
public interface ImageDisplayer {
    void display(Context context, String url, ImageView imageView);
}
