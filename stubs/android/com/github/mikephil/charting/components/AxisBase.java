// Stand-in for MPAndroidChart 3.1 (JitPack only, not on Maven Central): the axis settings the charts draw with.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Holds the axis drawing settings, and turns values into labels through the formatter.
 */
public class AxisBase {
    private boolean enabled = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private float gridDash = 0f;
    private float textSize = 10f;
    private int gridColor = 0xFFCCCCCC;
    private float axisLineWidth = 1f;
    private int axisLineColor = 0xFF888888;
    private Float axisMinimum;
    private Float axisMaximum;
    private ValueFormatter valueFormatter;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setDrawAxisLine(boolean draw) { drawAxisLine = draw; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawLabels(boolean draw) { drawLabels = draw; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    /** The number of labels; force is accepted as the charts always spread them evenly. */
    public void setLabelCount(int count, boolean force) { labelCount = Math.max(2, count); }
    public int getLabelCount() { return labelCount; }

    /**
     * Unlike MPAndroidChart, which dashes with all three arguments, this keeps only the line
     * length, so a length of 0 or less leaves the grid solid.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { gridDash = lineLength; }
    public boolean isGridDashedLineEnabled() { return gridDash > 0; }

    public float getTextSize() { return textSize; }
    public void setTextSize(float size) { textSize = size; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }
    public float getAxisLineWidth() { return axisLineWidth; }
    public void setAxisLineWidth(float width) { axisLineWidth = width; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }

    /** The lowest value shown; without one the data's own minimum is used. */
    public float getAxisMinimum() { return axisMinimum == null ? 0f : axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public boolean hasAxisMinimum() { return axisMinimum != null; }
    public void resetAxisMaximum() { axisMaximum = null; }
    public boolean hasAxisMaximum() { return axisMaximum != null; }
    public float getAxisMaximum() { return axisMaximum == null ? 0f : axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }

    /**
     * Null until a formatter is set, whereas MPAndroidChart supplies a default one.
     */
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    /** The label for a value: the formatter's, else the number itself. */
    public String label(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value);
        return value == (long) value ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
