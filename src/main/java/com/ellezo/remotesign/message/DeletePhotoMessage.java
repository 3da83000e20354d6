package com.ellezo.remotesign.message;

/**
 * Asks the block tagged tag to drop the photo of its cell index.
 */
public class DeletePhotoMessage {
    private int index;
    private String tag;

    public DeletePhotoMessage(int index, String tag) {
        this.index = index;
        this.tag = tag;
    }

    public int getIndex() {
        return index;
    }

    public String getTag() {
        return tag;
    }
}
