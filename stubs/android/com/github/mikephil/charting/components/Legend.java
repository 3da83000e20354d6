// Stand-in for MPAndroidChart 3.1 (JitPack only, not on Maven Central): the legend, shown or not.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
