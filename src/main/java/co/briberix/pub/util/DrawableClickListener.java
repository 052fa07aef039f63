package co.briberix.pub.util;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText의 복합 드로어블(아이콘) 터치를 클릭으로 받는 리스너
 */
public class DrawableClickListener {

	/**
	 * 오른쪽 드로어블 위의 터치는 여기서 받고, 손을 뗄 때 onDrawableClick()을 부른다(그 반환값이 소비 여부).
	 * 드로어블 밖의 터치는 EditText가 그대로 처리한다.
	 */
	public static abstract class RightDrawableClickListener implements View.OnTouchListener {
		private final EditText mView;

		public RightDrawableClickListener(EditText view) {
			mView = view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable right = mView.getCompoundDrawables()[2];
			if (right == null) return false;

			int left = mView.getWidth() - mView.getPaddingRight() - right.getBounds().width();
			if (event.getX() < left) return false;

			return event.getAction() != MotionEvent.ACTION_UP || onDrawableClick();
		}

		public abstract boolean onDrawableClick();
	}
}
