// Stand-in for MPAndroidChart (not served in any version): it draws nothing; it keeps the data, description and highlights it is given.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> mValues;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mValues = yVals;
    }

    // Empties the list it was given, as the library's does
    public void clear() {
        mValues.clear();
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return mValues.get(index);
    }
}
