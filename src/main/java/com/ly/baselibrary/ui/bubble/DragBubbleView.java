/*
 * Draws a filled circle as large as the view's shorter side allows and centres the count text in
 * it. setNumber is the only way to change the text, and it also switches visibility. Until
 * setNumber is called the text is empty, so only the circle is drawn if the view is visible.
 */
package com.ly.baselibrary.ui.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A red unread-count badge. A count of 0 hides it, and counts above 99 show "99+".
 */
public class DragBubbleView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public DragBubbleView(Context context) {
        super(context);
        init();
    }

    public DragBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circlePaint.setColor(0xFFFF4433);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNumber(int number) {
        // Zero and negative numbers both hide the badge: -3 sets the text "-3" but makes the view
        // GONE.
        text = number > 99 ? "99+" : String.valueOf(number);
        setVisibility(number > 0 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side, so the circle fits: a 40 x 30 view gives radius 15.
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // Three characters such as "99+" get smaller text: with radius 15, "99+" is drawn at 12 px
        // and "42" at 16.5 px.
        textPaint.setTextSize(radius * (text.length() > 2 ? 0.8f : 1.1f));
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
