// Stand-in for MPAndroidChart (not served in any version): it draws nothing; it keeps the data, description and highlights it is given.
package com.github.mikephil.charting.components;

public class Description {

    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
