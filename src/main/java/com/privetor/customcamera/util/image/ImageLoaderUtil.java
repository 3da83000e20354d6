/*
 * Loads an image into an ImageView by handing it to the ImageDisplayer returned by
 * CustomCamera.getImageDisplayer(); when none is registered, the call does nothing.
 */
package com.privetor.customcamera.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.privetor.customcamera.CustomCamera;
import com.privetor.customcamera.interfaces.ImageDisplayer;

public class ImageLoaderUtil {

    public static void loadImage(Context context, String url, ImageView imageView) {
        ImageDisplayer demo = CustomCamera.getImageDisplayer();
        if (demo != null) {
            demo.display(context, url, imageView);
        }
    }

}
