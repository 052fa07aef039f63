/*
 * Collects a finger-drawn signature as a list of touch points and paints it as line segments over
 * a solid background. Each down event starts a stroke and each move adds a segment from the
 * previous point, while onDraw draws only segments that cross the clip area. getSign and
 * getSignString render the same drawing into a bitmap, the latter returning it as Base64 PNG text.
 */
package co.briberix.jego3s.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SignView extends View {
	/**
	 * Size limits applied when measurement allows at most a given size.
	 */
	private final int MIN_WIDTH = 128;
	private final int MIN_HEIGHT = 64;
	
	private Paint mPen;
	private Paint mBackground;
	/**
	 * Ordered touch points across all strokes; a point with draw true is joined to the one before
	 * it.
	 */
	private ArrayList<Vertex> mVertex;
	/**
	 * Set only by a move, so a tap alone does not count as a signature.
	 */
	private boolean mIsDraw = false;
	
	public SignView(Context context) {
		super(context);
		init();
	}
	
	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SignView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mVertex = new ArrayList<Vertex>();
		mPen = new Paint();
		mPen.setColor(Color.BLACK);
		mPen.setStrokeWidth(3);
		mPen.setAntiAlias(true);
		mBackground = new Paint();
		mBackground.setColor(Color.WHITE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Rect redrawRect = canvas.getClipBounds();
		canvas.drawRect(0, 0, getWidth(), getHeight(), mBackground);
		for(int i=0 ; i<mVertex.size() ; ++i) {
			// draw is checked first, so getLineRect and index i-1 are reached only for move
			// points, which always follow their stroke's down point.
			if(mVertex.get(i).draw && Rect.intersects(redrawRect, getLineRect(i))) {
				canvas.drawLine(mVertex.get(i-1).x, mVertex.get(i-1).y, mVertex.get(i).x, mVertex.get(i).y, mPen);
			}
		}
	}
	
	/**
	 * EXACTLY and UNSPECIFIED take the offered size, while AT_MOST caps it at 128 by 64; for
	 * example, AT_MOST 500 wide gives 128.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int h;
		
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		
		switch(widthSpecMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.UNSPECIFIED:
			w = widthSpecSize;
			break;
		case MeasureSpec.AT_MOST:
			w = Math.min(widthSpecSize, MIN_WIDTH);
			break;
		default:
			w = MIN_WIDTH;
		}
		
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		
		switch(heightSpecMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.UNSPECIFIED:
			h = heightSpecSize;
			break;
		case MeasureSpec.AT_MOST:
			h = Math.min(heightSpecSize, MIN_HEIGHT);
			break;
		default:
			h = MIN_HEIGHT;
		}
		
		setMeasuredDimension(w, h);
	}
		
	public void clear() {
		mVertex.clear();
		mIsDraw = false;
		invalidate();
	}
	
	public boolean IsDraw() {
		return mIsDraw;
	}
	
	/**
	 * Needs a laid-out view, since createBitmap rejects a zero width or height. A fresh canvas
	 * clips to the whole bitmap, so every segment is drawn.
	 */
	public Bitmap getSign() {
		Bitmap temp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		onDraw(new Canvas(temp));
		return temp;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down point has draw false, so no line joins a new stroke to the previous one; up and
		// all other actions return false.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			mVertex.add(new Vertex(event.getX(), event.getY(), false));
			invalidate();
			return true;
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			mVertex.add(new Vertex(event.getX(), event.getY(), true));
			mIsDraw = true;
			invalidate();
			return true;
		} else {
			return false;
		}
	}
	
	public void setPenColor(int color) {
		mPen.setColor(color);
		invalidate();
	}
	
	/**
	 * Changes the paint that onDraw fills with, not the view's own background.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mBackground.setColor(color);
		invalidate();
	}
	
	public int getPenColor() {
		return mPen.getColor();
	}
	
	public int getBackgroundColor() {
		return mBackground.getColor();
	}
	
	private Rect getLineRect(int index) {
		Rect temp = new Rect();
		Vertex prev = mVertex.get(index-1);
		Vertex current = mVertex.get(index);
		// Segment bounds padded for the 3-pixel stroke: prev (10,20) and current (30,5) give left
		// 8, top 3, right 33, bottom 23.
		temp.set((int)Math.min(current.x, prev.x)-2, (int)Math.min(current.y, prev.y)-2, (int)Math.max(current.x, prev.x)+3, (int)Math.max(current.y, prev.y)+3);
		return temp;
	}
	
	public String getSignString() {
		String temp = null;
		Bitmap bmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		onDraw(new Canvas(bmap));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bArr = baos.toByteArray();
		// The DEFAULT flag wraps the output with line breaks.
		temp = Base64.encodeToString(bArr, Base64.DEFAULT);
		return temp;
	}
	
	private class Vertex {
		float x;
		float y;
		boolean draw;
		
		Vertex(float x, float y, boolean draw) {
			this.x = x;
			this.y = y;
			this.draw = draw;
		}
	}
}
