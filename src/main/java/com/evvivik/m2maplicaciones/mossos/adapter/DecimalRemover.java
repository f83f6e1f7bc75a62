package com.evvivik.m2maplicaciones.mossos.adapter;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

// Formats the chart's values with the format it is given
public class DecimalRemover extends ValueFormatter {

    private DecimalFormat mFormat;

    public DecimalRemover(DecimalFormat format) {
        mFormat = format;
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }
}
