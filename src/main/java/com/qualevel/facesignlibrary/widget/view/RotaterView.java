/*
 * Builds its Paint and RectF once and recomputes the arc bounds from the current size on every
 * draw. setColor and setProgress only store the value and ask for a redraw.
 */
package com.qualevel.facesignlibrary.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn clockwise from the top as far as the progress (0..100) goes, in one colour.
 */
public class RotaterView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public RotaterView(Context context) {
        this(context, null);
    }

    public RotaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Called by the result screen's ObjectAnimator ("progress", 0..100). */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so pulling the bounds in by half its width keeps the
        // outer edge of the ring inside the view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is 12 o'clock; progress 25 gives 360f * 25 / 100 = 90 degrees, a quarter
        // ring.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, paint);
    }
}
