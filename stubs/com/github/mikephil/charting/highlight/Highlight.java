// Stand-in for MPAndroidChart (not served in any version): it draws nothing and keeps what it is given.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float mX;

    public Highlight(float x, int dataSetIndex, int stackIndex) {
        mX = x;
    }

    public float getX() {
        return mX;
    }
}
