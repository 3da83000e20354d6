// Stand-in for MPAndroidChart 3.1 (JitPack only, not on Maven Central): a value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
