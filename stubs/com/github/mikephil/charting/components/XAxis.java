// Stand-in for MPAndroidChart (not served in any version): it draws nothing; it keeps the data, description and highlights it is given.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {

    public void setValueFormatter(ValueFormatter f) {
    }
}
