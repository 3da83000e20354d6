/*
 * Common block-view contract: input listener, string tag, required-input check and pushing an
 * input string.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import com.ellezo.remotesign.sign.launch.view.listener.OnInputListener;

public interface BlockParent {

    void setOnItemInputListener(OnInputListener listener);

    void setBlockTag(String tag);

    String getBlockTag();

    boolean checkInput();

    void setInputInfo(String inputInfo);

}
