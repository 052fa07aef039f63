/*
 * Draws one bar of a bar chart in a view of fixed width and height. The bar height is computed
 * once in the constructor, and onDraw only fills the rectangle.
 */
package co.briberix.jego3s.Utill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 막대그래프의 막대 하나. 폭 width, 높이 h 안에 value / max 비율의 막대를 아래에서부터 그린다.
 * 색은 막대 순번(index)에 따라 돌아가며 바뀐다.
 */
public class GraphBodyView extends View {
    private static final int[] COLORS = {
            Color.rgb(89, 122, 239), Color.rgb(239, 122, 89), Color.rgb(92, 184, 92),
            Color.rgb(240, 173, 78), Color.rgb(153, 102, 204)
    };

    private final float mBarHeight;
    private final float mHeight;
    private final int mWidth;
    private final Paint mPaint = new Paint();

    public GraphBodyView(Context context, long value, float h, int width, long max, int index) {
        super(context);
        mHeight = h;
        mWidth = width;
        // value is capped at max, and a max of 0 or below gives no bar; h 200, value 30, max 120
        // gives a 50px bar.
        mBarHeight = max > 0 ? h * Math.min(value, max) / max : 0;
        // Colours cycle: index 7 gives 7 % 5 = 2, the third colour.
        mPaint.setColor(COLORS[index % COLORS.length]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets the parent's measure spec limit or override the requested size.
        setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize((int) mHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar runs from its top, mHeight - mBarHeight, down to the bottom edge.
        canvas.drawRect(0, mHeight - mBarHeight, mWidth, mHeight, mPaint);
    }
}
