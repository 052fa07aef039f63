// Stand-in for MPAndroidChart 2.x BarChart (not served by any registry here): a plain View that holds its data
// and draws plain bars with their x labels, values, left/right axis, legend and description. No touch zoom.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData mData;
    private int mMaxVisibleValueCount = 100;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawBarShadow;
    private boolean mDrawGridBackground = true;
    /**
     * With no setDescription call this stub draws no description at all, while MPAndroidChart 2.x
     * starts with the default text "Description" and draws it in the corner until the app replaces
     * it.
     */
    private String mDescription = "";
    private float mPhaseY = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Values are written on the bars only while there are at most this many bars. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
        invalidate();
    }

    public void setDrawValueAboveBar(boolean above) {
        mDrawValueAboveBar = above;
        invalidate();
    }

    /** Highlighting is not drawn by this stand-in, so the arrow setting has no effect. */
    public void setDrawHighlightArrow(boolean enabled) {
    }

    public void setDescription(String description) {
        mDescription = description;
        invalidate();
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /** This stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    /** Grows the bars from the baseline to their values over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setTextSize(dp(mData == null ? 9f : mData.getValueTextSize()));
        float textH = mPaint.getTextSize();
        float pad = dp(8);
        // With no data or no bars this stub returns and leaves the view blank, whereas
        // MPAndroidChart 2.x draws its no-data message in the middle of the chart instead.
        if (mData == null || mData.getDataSet() == null || mData.getDataSet().getEntries().isEmpty()) {
            return;
        }
        BarDataSet set = mData.getDataSet();
        List<BarEntry> entries = set.getEntries();
        List<String> labels = mData.getXVals();

        int count = labels.size();
        float min = 0f, max = 0f;
        boolean first = true;
        for (BarEntry e : entries) {
            count = Math.max(count, e.getXIndex() + 1);
            min = first ? e.getVal() : Math.min(min, e.getVal());
            max = first ? e.getVal() : Math.max(max, e.getVal());
            first = false;
        }
        YAxis axis = mAxisLeft.isEnabled() ? mAxisLeft : mAxisRight;
        if (axis.isStartAtZero()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (max == min) {
            max = min + 1f;
        }

        // Room: labels on top or bottom, the legend and description below.
        boolean labelsAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = pad + (mAxisLeft.isEnabled() ? mPaint.measureText(format(max)) + pad : 0);
        float right = getWidth() - pad - (mAxisRight.isEnabled() ? mPaint.measureText(format(max)) + pad : 0);
        float top = pad + textH * (labelsAtBottom ? 1.5f : 2.5f);
        float bottom = getHeight() - pad - textH * (labelsAtBottom ? 2.5f : 1.5f);
        if (right <= left || bottom <= top) {
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        float slot = (right - left) / count;
        float base = bottom - (Math.max(min, Math.min(0f, max)) - min) / (max - min) * (bottom - top);
        boolean drawValues = entries.size() <= mMaxVisibleValueCount;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float x0 = left + slot * e.getXIndex() + slot * 0.15f;
            float x1 = x0 + slot * 0.7f;
            if (mDrawBarShadow) {
                mPaint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(x0, top, x1, bottom, mPaint);
            }
            float y = base + (bottom - (e.getVal() - min) / (max - min) * (bottom - top) - base) * mPhaseY;
            mPaint.setColor(set.getColor(i));
            canvas.drawRect(x0, Math.min(y, base), x1, Math.max(y, base), mPaint);
            if (drawValues) {
                mPaint.setColor(Color.BLACK);
                float ty = mDrawValueAboveBar ? Math.min(y, base) - textH * 0.3f : Math.min(y, base) + textH * 1.2f;
                canvas.drawText(format(e.getVal()), (x0 + x1) / 2f, ty, mPaint);
            }
        }

        mPaint.setColor(Color.BLACK);
        float labelY = labelsAtBottom ? bottom + textH * 1.2f : top - textH * 0.5f;
        for (int i = 0; i < labels.size(); i++) {
            canvas.drawText(labels.get(i), left + slot * (i + 0.5f), labelY, mPaint);
        }
        canvas.drawLine(left, base, right, base, mPaint);
        if (mAxisLeft.isEnabled()) {
            canvas.drawLine(left, top, left, bottom, mPaint);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(format(max), left - pad / 2, top + textH, mPaint);
            canvas.drawText(format(min), left - pad / 2, bottom, mPaint);
        }
        if (mAxisRight.isEnabled()) {
            canvas.drawLine(right, top, right, bottom, mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(format(max), right + pad / 2, top + textH, mPaint);
            canvas.drawText(format(min), right + pad / 2, bottom, mPaint);
        }

        float footY = getHeight() - pad;
        if (set.getLabel() != null) {
            mPaint.setColor(set.getColor(0));
            canvas.drawRect(pad, footY - textH * 0.8f, pad + textH * 0.8f, footY, mPaint);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), pad + textH * 1.2f, footY, mPaint);
        }
        if (mDescription != null && mDescription.length() > 0) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - pad, footY, mPaint);
        }
    }

    private static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
