/*
 * Overlay view that darkens its whole area with translucent black, except for a centred clear
 * rectangle. onMeasure stores the measured size, and onDraw derives the rectangle from it and
 * clips it out before filling.
 */
package com.qualevel.facesignlibrary.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

/**
 * 蒙版效果
 */
public class shadow extends View {


    private int height;// 控件高度

    private int width; // 控件宽度


    public shadow(Context context) {
        this(context, null);
    }

    public shadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public shadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {

    }
    /**
     * 获得透明部分的Rect
     */
    private Rect getShadowRegionRect() {
        // 透明部分宽为控件宽度的0.8，高为其1.6倍，居中
        int myw = (int) (width *0.8);
        int myh = (int) (myw * 1.6);
        // A 1000x2000 view gives an 800x1280 hole at (100, 360, 900, 1640). In a 1000x1000 view
        // the hole runs from -140 to 1140 vertically, so only the side strips are darkened.
        Rect rect = new Rect((width / 2) - (myw / 2),
                (height / 2) - (myh / 2),
                (width / 2) + (myw / 2),
                (height / 2) + (myh / 2));
        return rect;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.clipRect(0, 0, width, height);
        // 再裁剪一个矩形区域
        canvas.clipRect(getShadowRegionRect(), Region.Op.DIFFERENCE);
        canvas.drawColor(0x60000000);
        canvas.save();
        canvas.restore();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure so they hold the measured size. Before the first measure both
        // are 0 and the hole is empty.
        height = getMeasuredHeight();
        width = getMeasuredWidth();


    }

}
