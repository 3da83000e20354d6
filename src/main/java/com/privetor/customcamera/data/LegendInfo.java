package com.privetor.customcamera.data;

/**
 * One row of the legend dialog: a text, an image, or an image under a title icon (-1 for none).
 */
public class LegendInfo {
    private final String text;
    private final String img;
    private final int titleIconId;

    public LegendInfo(String text, String img, int titleIconId) {
        this.text = text;
        this.img = img;
        this.titleIconId = titleIconId;
    }

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }

    public int getTitleIconId() {
        return titleIconId;
    }
}
