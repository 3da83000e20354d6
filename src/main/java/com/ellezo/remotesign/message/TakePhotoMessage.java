/*
 * Carries the result of one photo capture: whether it finished, the picture's local path and
 * remote URL, a position index and a tag. The constructor sets every value, so the field
 * initializers for isTakeDone and tag never survive construction, and the getters only read the
 * values back.
 */
package com.ellezo.remotesign.message;

public class TakePhotoMessage {
    private boolean isTakeDone = false;
    private String picPath;
    private String picUrl;
    private int index;
    private String tag = "";


    public TakePhotoMessage(boolean isTakeDone, String picPath, String picUrl, int index, String tag) {
        this.isTakeDone = isTakeDone;
        this.picPath = picPath;
        this.picUrl = picUrl;
        this.index = index;
        this.tag = tag;
    }

    public boolean isTakeDone() {
        return isTakeDone;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getIndex() {
        return index;
    }

    public String getTag() {
        return tag;
    }
}
