package com.privetor.customcamera.interfaces;

import android.content.Context;

/**
 * Picks a photo from the gallery for the camera screen; the host app sets it (CustomCamera.setPhotoGetter).
 */
public interface PhotoGetter {
    void getPhoto(Context context, Result result);

    interface Result {
        void result(String path);
    }
}
