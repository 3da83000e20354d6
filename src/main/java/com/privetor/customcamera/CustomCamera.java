package com.privetor.customcamera;

import com.privetor.customcamera.interfaces.ImageDisplayer;
import com.privetor.customcamera.interfaces.PhotoGetter;

/**
 * Process-wide static holders. The last setter call wins, and the getters return null until a
 * setter runs.
 */
public class CustomCamera {
    private static ImageDisplayer imageDisplayer;
    private static PhotoGetter photoGetter;

    public static void setImageDisplayer(ImageDisplayer imageDisplayer) {
        CustomCamera.imageDisplayer = imageDisplayer;
    }

    public static ImageDisplayer getImageDisplayer() {
        return imageDisplayer;
    }

    public static PhotoGetter getPhotoGetter() {
        return photoGetter;
    }

    public static void setPhotoGetter(PhotoGetter photoGetter) {
        CustomCamera.photoGetter = photoGetter;
    }
}
