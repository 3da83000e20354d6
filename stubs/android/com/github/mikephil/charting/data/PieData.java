// Stand-in for MPAndroidChart 3.1 (JitPack only, not on Maven Central): the one slice set a pie draws, and its value text.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet dataSet;
    private boolean drawValues = true;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() { return dataSet; }
    public void setDrawValues(boolean draw) { drawValues = draw; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setValueTextSize(float size) { dataSet.setValueTextSize(size); }

    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : dataSet.getValues()) sum += e.getValue();
        return sum;
    }
}
