// Stand-in for MPAndroidChart (not served in any version): it draws nothing; it keeps the data, description and highlights it is given.
package com.github.mikephil.charting.highlight;

public class Highlight {

    public Highlight(float x, int dataSetIndex, int stackIndex) {
    }
}
