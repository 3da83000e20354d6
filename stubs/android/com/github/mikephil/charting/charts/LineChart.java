// Stand-in for MPAndroidChart 3.1 (JitPack only, not on Maven Central): a line chart drawn with plain Canvas calls
// (left axis with grid, bottom labels, the lines with their circles) and a marker over the touched point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends Chart<LineData> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private Entry highlighted;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public XAxis getXAxis() { return xAxis; }
    public boolean isScaleXEnabled() { return scaleXEnabled; }
    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }
    public boolean isScaleYEnabled() { return scaleYEnabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }

    /** The entry the marker shows, or null. */
    public Entry getHighlighted() { return highlighted; }

    @Override
    public void notifyDataSetChanged() {
        highlighted = null;
        super.notifyDataSetChanged();
    }

    private float left() { return axisLeft.isEnabled() ? 40f * getResources().getDisplayMetrics().density : 8f; }
    private float bottom() { return getHeight() - 20f * getResources().getDisplayMetrics().density; }
    private float top() { return 8f * getResources().getDisplayMetrics().density; }
    private float right() { return getWidth() - 8f * getResources().getDisplayMetrics().density; }

    private float xMax() {
        float max = 0f;
        for (LineDataSet set : data.getDataSets()) for (Entry e : set.getValues()) max = Math.max(max, e.getX());
        return max;
    }

    private float yMin() {
        if (axisLeft.hasAxisMinimum()) return axisLeft.getAxisMinimum();
        float min = Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) min = Math.min(min, set.getYMin());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    private float yMax() {
        if (axisLeft.hasAxisMaximum()) return axisLeft.getAxisMaximum();
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) max = Math.max(max, set.getYMax());
        float min = yMin();
        return max <= min ? min + 1f : max;
    }

    private float px(float x) {
        float xMax = xMax();
        return left() + (xMax == 0f ? 0f : x / xMax) * (right() - left());
    }

    private float py(float y) {
        float min = yMin();
        return bottom() - (y - min) / (yMax() - min) * (bottom() - top()) * phaseY;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float min = yMin(), max = yMax();
        if (axisLeft.isEnabled()) {
            Paint grid = new Paint(Paint.ANTI_ALIAS_FLAG);
            grid.setColor(axisLeft.getGridColor());
            if (axisLeft.isGridDashedLineEnabled()) grid.setPathEffect(new DashPathEffect(new float[]{6f, 10f}, 0f));
            paint.setColor(0xFF666666);
            paint.setTextSize(axisLeft.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            int count = axisLeft.getLabelCount();
            for (int i = 0; i < count; i++) {
                float value = min + (max - min) * i / (count - 1);
                float y = bottom() - (bottom() - top()) * i / (count - 1);
                if (axisLeft.isDrawGridLinesEnabled()) canvas.drawLine(left(), y, right(), y, grid);
                if (axisLeft.isDrawLabelsEnabled()) canvas.drawText(axisLeft.label(value), left() - 4f, y, paint);
            }
        }
        if (xAxis.isEnabled()) {
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setColor(xAxis.getAxisLineColor());
            line.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom() : top();
            canvas.drawLine(left(), y, right(), y, line);
            if (xAxis.isDrawLabelsEnabled() && !data.getDataSets().isEmpty()) {
                paint.setTextSize(xAxis.getTextSize() * density);
                paint.setTextAlign(Paint.Align.CENTER);
                for (Entry e : data.getDataSetByIndex(0).getValues())
                    canvas.drawText(xAxis.label(e.getX()), px(e.getX()), y + (xAxis.getTextSize() + 4f) * density, paint);
            }
        }
        for (LineDataSet set : data.getDataSets()) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setColor(set.getColor());
            stroke.setStrokeWidth(density);
            Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
            circle.setColor(set.getCircleColor());
            Paint value = new Paint(Paint.ANTI_ALIAS_FLAG);
            value.setColor(set.getValueTextColor());
            value.setTextSize(set.getValueTextSize() * density);
            value.setTextAlign(Paint.Align.CENTER);
            Entry last = null;
            for (Entry e : set.getValues()) {
                if (last != null) canvas.drawLine(px(last.getX()), py(last.getY()), px(e.getX()), py(e.getY()), stroke);
                canvas.drawCircle(px(e.getX()), py(e.getY()), set.getCircleRadius() * density, circle);
                canvas.drawText(set.format(e.getY()), px(e.getX()), py(e.getY()) - 4f * density, value);
                last = e;
            }
        }
        if (highlighted != null && marker != null) marker.draw(canvas, px(highlighted.getX()), py(highlighted.getY()));
    }

    /** A touch picks the nearest point of the first series and shows the marker over it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getDataSetCount() == 0 || data.getDataSetByIndex(0).getEntryCount() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            Entry nearest = null;
            for (Entry e : data.getDataSetByIndex(0).getValues())
                if (nearest == null || Math.abs(px(e.getX()) - event.getX()) < Math.abs(px(nearest.getX()) - event.getX())) nearest = e;
            highlighted = nearest;
            if (marker != null) marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY(), 0));
            invalidate();
        }
        return true;
    }
}
