/*
 * Holds one picture path, fixed at construction and only read back through its getter.
 */
package com.ellezo.remotesign.message;

public class SelectedPhotoMessage {
    private String picPath;

    public SelectedPhotoMessage(String picPath) {
        this.picPath = picPath;
    }

    public String getPicPath() {
        return picPath;
    }
}
