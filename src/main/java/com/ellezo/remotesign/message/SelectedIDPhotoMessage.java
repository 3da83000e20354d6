/*
 * Holds one picture path, fixed at construction and only read back through its getter.
 */
package com.ellezo.remotesign.message;

public class SelectedIDPhotoMessage {
    private String picPath;

    public SelectedIDPhotoMessage(String picPath) {
        this.picPath = picPath;
    }

    public String getPicPath() {
        return picPath;
    }
}
