// Stand-in for MPAndroidChart 2.x ColorTemplate (not served by any registry here): the bar colours GraphViewAct uses.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(214, 69, 65), Color.rgb(242, 159, 5), Color.rgb(76, 175, 80),
            Color.rgb(33, 118, 200), Color.rgb(142, 68, 173)
    };
}
