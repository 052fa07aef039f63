/*
 * Draws the grid and axes of a bar chart: horizontal lines at the same divisions GraphYView
 * labels, the y and x axes, and one x tick centred in each value's slot. Only the number of values
 * is kept; the values themselves are never read.
 */
package co.briberix.jego3s.Utill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * 막대그래프의 축과 눈금선. 폭 width, 높이 h 안에 y축 눈금(GraphYView와 같은 등분)마다 가로선을,
 * 막대(값) 하나마다 x축 눈금을 그린다.
 */
public class GraphXView extends View {
    private final int mCount;
    private final float mHeight;
    private final float mWidth;
    private final Paint mAxisPaint = new Paint();
    private final Paint mGridPaint = new Paint();

    public GraphXView(Context context, ArrayList<Long> values, float h, float width) {
        super(context);
        mCount = values.size();
        mHeight = h;
        mWidth = width;
        mAxisPaint.setColor(Color.DKGRAY);
        mAxisPaint.setStrokeWidth(2);
        mGridPaint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) mWidth, widthMeasureSpec), resolveSize((int) mHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // k starts at 1 because level 0 is covered by the x axis drawn below. k = DIVISIONS gives
        // y = 0, the top edge.
        for (int k = 1; k <= GraphYView.DIVISIONS; k++) {
            float y = mHeight - mHeight * k / GraphYView.DIVISIONS;
            canvas.drawLine(0, y, mWidth, y, mGridPaint);
        }
        // The axes are drawn after the grid, so they sit on top of it.
        canvas.drawLine(0, 0, 0, mHeight, mAxisPaint);
        canvas.drawLine(0, mHeight, mWidth, mHeight, mAxisPaint);

        // The 4dp tick length is converted to pixels.
        float tick = 4 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < mCount; i++) {
            // Centres of equal slots: 4 values across 400px give 50, 150, 250 and 350. With 0
            // values the loop never runs, so there is no division by zero.
            float x = mWidth * (i + 0.5f) / mCount;
            canvas.drawLine(x, mHeight - tick, x, mHeight, mAxisPaint);
        }
    }
}
