// Stand-in for MPAndroidChart 2.x YAxis (not served by any registry here): whether an axis is drawn and starts at zero.
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean mEnabled = true;
    private boolean mStartAtZero = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return mStartAtZero;
    }
}
