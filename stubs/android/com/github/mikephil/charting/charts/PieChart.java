// Stand-in for MPAndroidChart 3.1 (JitPack only, not on Maven Central): a pie (ring) chart drawn with plain Canvas calls:
// slices in proportion to their values, the hole, the slice values and the centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Draws the slices clockwise from the top, each sized by its share of the sum and scaled by
 * phaseY, puts value and label text mid-ring, then paints the translucent circle, hole and centre
 * text over them.
 */
public class PieChart extends Chart<PieData> {
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private int entryLabelColor = 0xFFFFFFFF;
    private CharSequence centerText = "";
    private int centerTextColor = 0xFF000000;
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getHoleRadius() { return holeRadius; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public void setDrawEntryLabels(boolean draw) { drawEntryLabels = draw; }
    public void setUsePercentValues(boolean use) { usePercentValues = use; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    public CharSequence getCenterText() { return centerText; }
    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; invalidate(); }
    public void setCenterTextColor(int color) { centerTextColor = color; }
    public boolean isRotationEnabled() { return rotationEnabled; }
    /**
     * Unlike MPAndroidChart, where this lets a drag turn the pie, the flag is only stored here.
     */
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float radius = Math.min(getWidth(), getHeight()) / 2f - 4f * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        PieDataSet set = data.getDataSet();
        float sum = data.getYValueSum();
        float angle = 270f;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(set.getValueTextSize() * density);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = sum == 0f ? 0f : e.getValue() / sum * 360f * phaseY;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double mid = Math.toRadians(angle + sweep / 2f);
            float r = radius * (1f + holeRadius / 100f) / 2f;
            float tx = cx + (float) (r * Math.cos(mid)), ty = cy + (float) (r * Math.sin(mid));
            if (data.isDrawValuesEnabled()) {
                text.setColor(set.getValueTextColor(i));
                float shown = usePercentValues && sum != 0f ? e.getValue() / sum * 100f : e.getValue();
                canvas.drawText(set.format(shown) + (usePercentValues ? " %" : ""), tx, ty, text);
            }
            if (drawEntryLabels && e.getLabel() != null && !e.getLabel().isEmpty()) {
                text.setColor(entryLabelColor);
                canvas.drawText(e.getLabel(), tx, ty + text.getTextSize(), text);
            }
            angle += sweep;
        }
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        text.setColor(centerTextColor);
        text.setTextSize(14f * density);
        // Unlike MPAndroidChart, which wraps the centre text inside the hole, this draws it on one
        // line.
        canvas.drawText(centerText.toString(), cx, cy - (text.descent() + text.ascent()) / 2f, text);
    }
}
