// Stand-in for MPAndroidChart 2.x BarDataSet (not served by any registry here): the bars, their label and colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> mEntries;
    private final String mLabel;
    private int[] mColors = { Color.GRAY };

    /** The list is kept, not copied, so entries added to it later are drawn too. */
    public BarDataSet(List<BarEntry> yVals, String label) {
        mEntries = yVals;
        mLabel = label;
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    public List<BarEntry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    /** Colours repeat when there are more bars than colours. */
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }
}
