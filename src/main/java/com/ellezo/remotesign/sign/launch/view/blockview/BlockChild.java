/*
 * Contract for one field inside a block: its key, a required flag, a String value that can be read
 * and written, and an input listener.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import com.ellezo.remotesign.sign.launch.view.listener.OnInputListener;

public interface BlockChild {
    String getInputInfo();

    boolean isRequired();

    String getChildKey();

    void setOnInputListener(OnInputListener onInputListener);

    void setInputInfo(String inputValue);

}
