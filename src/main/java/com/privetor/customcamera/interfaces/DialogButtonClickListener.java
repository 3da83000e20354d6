/*
 * Reports which button of a yes/no dialog was pressed.
 */
package com.privetor.customcamera.interfaces;

public interface DialogButtonClickListener {
    void onYes();

    void onNo();
}
