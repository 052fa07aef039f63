/*
 * Adapter for the main menu grid: each MainActItem becomes one cell with an icon and a name, and
 * cells of disabled items show their disabled icon and do not take clicks.
 */
package co.briberix.pub.mjview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.briberix.jego3s.R;

import java.util.ArrayList;

/**
 * 메인 메뉴 격자(GridView)의 어댑터. 칸마다 아이콘과 메뉴 이름을 보인다.
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * 메뉴 한 칸. btnIndex는 MainAct의 IDX_* 값이다.
	 */
	public static class MainActItem {
		public int btnIndex;
		public String name;
		public int icon;
		public int disabledIcon;
		public boolean enabled;

		public MainActItem(int idx, String name, int icon, int disabledIcon, boolean enabled) {
			this.btnIndex = idx;
			this.name = name;
			this.icon = icon;
			this.disabledIcon = disabledIcon;
			this.enabled = enabled;
		}
	}

	private LayoutInflater mInflater;
	private int mLayoutID;
	/**
	 * The list given to the constructor is held, not copied, so a caller that changes it must
	 * notify the adapter.
	 */
	private ArrayList<MainActItem> mArrList;

	public ImageAdapter(Context context, int layout, ArrayList<MainActItem> arrList) {
		mInflater = LayoutInflater.from(context);
		mLayoutID = layout;
		mArrList = arrList;
	}

	@Override
	public int getCount() {
		return mArrList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// A false here makes the GridView ignore clicks on that cell.
		return mArrList.get(position).enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Recycled cells are reused, and both the icon and the text are set on every call so
			// nothing from a previous item remains.
			v = mInflater.inflate(mLayoutID, parent, false);
		}

		MainActItem item = mArrList.get(position);
		((ImageView) v.findViewById(R.id.icon_image)).setImageResource(item.enabled ? item.icon : item.disabledIcon);
		((TextView) v.findViewById(R.id.icon_text)).setText(item.name);

		return v;
	}
}
