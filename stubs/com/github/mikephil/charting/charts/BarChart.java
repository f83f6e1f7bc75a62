// Stand-in for MPAndroidChart (not served in any version): it draws nothing; it keeps the data, description and highlights it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final Description mDescription = new Description();
    private BarData mData;
    private Highlight[] mIndicesToHighlight;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
    }

    public void setData(BarData data) {
        mData = data;
    }

    public BarData getData() {
        return mData;
    }

    /**
     * Does nothing here, as setTouchEnabled does; the library animates bar heights over
     * durationMillis and turns touch handling on or off.
     */
    public void animateY(int durationMillis) {
    }
}
