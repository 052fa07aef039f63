/*
 * Draws the y-axis labels of a bar chart: DIVISIONS + 1 values from 0 to max, at the heights of
 * GraphXView's grid lines. The labels are right-aligned to the view's right edge.
 */
package co.briberix.jego3s.Utill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 막대그래프의 y축 눈금 값. 0부터 max까지 DIVISIONS 등분한 값을 높이 h 안에 아래에서 위로 그린다.
 */
public class GraphYView extends View {
    /**
     * Package-private so GraphXView can space its grid lines the same way.
     */
    static final int DIVISIONS = 5;

    private final long mMax;
    private final float mHeight;
    private final int mWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param max       y축 최대값
     * @param h         그래프 높이(px)
     * @param textWidth 글씨 폭(dp)
     */
    public GraphYView(Context context, long max, float h, double textWidth) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mMax = max;
        mHeight = h;
        // textWidth arrives in dp and is converted to pixels for the view width.
        mWidth = (int) (textWidth * density);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(10 * density);
        mPaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize((int) mHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = mPaint.getTextSize();
        for (int k = 0; k <= DIVISIONS; k++) {
            float y = mHeight - mHeight * k / DIVISIONS;
            // The baseline sits a third of the text size below the grid line, clamped so no label
            // is cut off. With h 100 and textSize 30, k 0 gives 110, clamped to 100, and k 5 gives
            // 10, raised to 30.
            float baseline = Math.max(textSize, Math.min(mHeight, y + textSize / 3));
            // Integer division: max 7 is labelled 0, 1, 2, 4, 5, 7. Right alignment at getWidth()
            // ends each label at the right edge.
            canvas.drawText(Long.toString(mMax * k / DIVISIONS), getWidth(), baseline, mPaint);
        }
    }
}
