package co.briberix.jego3s.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

/**
 * List adapter for OptionDescItem rows, each with an icon, a name and a description prefixed with
 * "> ".
 */
public class OptionDescAdt extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<OptionDescItem> mArrList;

	private int mLayoutID;
	private MyApp myapp;

	/**
	 * This is an inner, non-static class, so items can only be made through an adapter instance,
	 * e.g. adt.new OptionDescItem(...).
	 */
	public class OptionDescItem {
		/**
		 * Passed to setImageResource, so this must be a drawable resource id.
		 */
		public int Icons;
		public String OptName = null;
		public String OptDesc = null;
		public OptionDescItem(int Icons, String OptName, String OptDesc)
		{
			this.Icons = Icons;
			this.OptName = OptName;
			this.OptDesc = OptDesc;
		}
	}

	public OptionDescAdt(Context context, int layout, ArrayList<OptionDescItem> arr, MyApp myapp) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps the caller's list reference, not a copy.
		mArrList = arr;

		mLayoutID = layout;

		this.myapp = myapp;
	}

	// 슬롯의 개수를 지정한다. 보통 ArrayList의 개수를 반환한다.
	@Override
	public int getCount() {
		return mArrList.size();
	}

	// 각 슬롯에 보여지는 데이터를 반환한다.
	@Override
	public Object getItem(int position) {
		return mArrList.get(position);
	}

	// 각 아이템에 대한 ID값은 position에 해당되는 값을 반환한다.
	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView Icon;
		TextView txtOptName;
		TextView txtOptDesc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// 재사용할 뷰가 없으면 convertView가 null인 상태로 들어 옴
		if (convertView == null) {
			// view가 null일 경우 커스텀 레이아웃을 얻어와 셋팅
			convertView = mInflater.inflate(mLayoutID, parent, false);

			// holder 생성
			holder = new ViewHolder();

			holder.Icon = (ImageView) convertView.findViewById(R.id.item_opt_icon);
			holder.txtOptName = (TextView) convertView
					.findViewById(R.id.item_opt_name);
			holder.txtOptDesc = (TextView) convertView
					.findViewById(R.id.item_opt_desc);

			// 뷰의 태그에 뷰홀더 객체를 넣어 놓는다.
			convertView.setTag(holder);
		} else {
			// 재사용되는 convertView의 뷰홀더를 그대로 사용한다.
			holder = (ViewHolder) convertView.getTag();
		}

		// 데이터 셋팅
		OptionDescItem item = mArrList.get(position);

		// There is no null check here, so a null list entry throws NullPointerException.
		holder.Icon.setImageResource(item.Icons);
		holder.txtOptName.setText(item.OptName);
		// String concatenation turns a null OptDesc into "> null".
		holder.txtOptDesc.setText("> " + item.OptDesc);

		return convertView;
	}
}
