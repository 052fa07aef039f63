// Stand-in for MPAndroidChart 2.x BarData (not served by any registry here): the x labels and one data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<String> mXVals;
    private final BarDataSet mDataSet;
    private float mValueTextSize = 9f;

    /** The label list is kept, not copied, so labels added to it later are drawn too. */
    public BarData(List<String> xVals, BarDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    /** Size of the value texts, in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public BarDataSet getDataSet() {
        return mDataSet;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }
}
