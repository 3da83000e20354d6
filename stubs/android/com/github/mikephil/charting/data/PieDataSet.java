// Stand-in for MPAndroidChart 3.1 (JitPack only, not on Maven Central): the slices of a pie with their colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private List<Integer> colors = new ArrayList<>();
    private List<Integer> valueTextColors = new ArrayList<>();
    private float valueLinePart1OffsetPercentage = 75f;
    private int valueLineColor = 0xFF000000;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
        colors.add(0xFF8CEAFF);
    }

    public List<Integer> getColors() { return colors; }
    public void setColors(List<Integer> colors) { this.colors = colors; }

    /** The colour of slice i (the list repeats). */
    public int getColor(int index) { return colors.isEmpty() ? 0xFF8CEAFF : colors.get(index % colors.size()); }

    public void setValueTextColors(List<Integer> colors) { valueTextColors = colors; }

    /** The value text colour of slice i: from the list if one was set, else the single colour. */
    public int getValueTextColor(int index) {
        return valueTextColors.isEmpty() ? getValueTextColor() : valueTextColors.get(index % valueTextColors.size());
    }

    public float getValueLinePart1OffsetPercentage() { return valueLinePart1OffsetPercentage; }
    public void setValueLinePart1OffsetPercentage(float percent) { valueLinePart1OffsetPercentage = percent; }
    public int getValueLineColor() { return valueLineColor; }
    public void setValueLineColor(int color) { valueLineColor = color; }
    public ValuePosition getYValuePosition() { return yValuePosition; }
    public void setYValuePosition(ValuePosition position) { yValuePosition = position; }
}
