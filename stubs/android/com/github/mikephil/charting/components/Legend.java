// Stand-in for MPAndroidChart 2.x Legend (not served by any registry here): the chart draws the data set label
// with its first colour below the bars.
package com.github.mikephil.charting.components;

public class Legend {
}
