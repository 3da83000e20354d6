// Stand-in for MPAndroidChart 3.1 (JitPack only, not on Maven Central): what every chart view shares (data, description,
// legend, marker, no-data text, the entry animation); subclasses draw the data with plain Canvas calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;

public abstract class Chart<T> extends View {
    protected T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    protected MarkerView marker;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = 0xFF3F3F3F;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** How much of the data is shown while animating (1 when done). */
    protected float phaseY = 1f;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() { return data; }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public Description getDescription() { return description; }
    public void setDescription(Description description) { this.description = description; }
    public Legend getLegend() { return legend; }
    public MarkerView getMarker() { return marker; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public String getNoDataText() { return noDataText; }
    public void setNoDataText(String text) { noDataText = text; }

    public void setNoDataTextColor(int color) { noDataTextColor = color; }

    /** Recomputes what is drawn from the data; the next draw uses it. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12f * getResources().getDisplayMetrics().density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas);
        String text = description.getText();
        if (!text.isEmpty()) {
            paint.setColor(0xFF000000);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, getWidth() - 4f, getHeight() - 4f, paint);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
