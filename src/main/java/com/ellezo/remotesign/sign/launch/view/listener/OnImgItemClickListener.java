/*
 * Callbacks for an image item at a given list position: capture a new photo, or view the existing
 * one.
 */
package com.ellezo.remotesign.sign.launch.view.listener;

public interface OnImgItemClickListener {
    void onTakePhotoClick(int position);

    void onShowPhotoClick(int position);

}
