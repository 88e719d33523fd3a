// Stand-in for MPAndroidChart's Legend: the stand-in PieChart draws no legend, and the code only switches it off.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
