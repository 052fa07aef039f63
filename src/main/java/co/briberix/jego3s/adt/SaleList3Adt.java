/*
 * Shows per-user sales totals, one row per SaleList3Item. Each row shows the user name followed by
 * the code in parentheses, and the total formatted as money by the shared MyApp instance. Row
 * views are inflated once and reused through a ViewHolder tag.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class SaleList3Adt extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SaleList3Item> mList; // 원본
	private int mResource;

	private MyApp myapp;

	private class ViewHolder {
		TextView mTextViewUserName;
		TextView mTextViewTotal;
	}

	public SaleList3Adt(Context context, int layout, ArrayList<SaleList3Item> arr, MyApp myapp) {
		
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The caller's list is held by reference, so it must not be null.
		mList = arr;
		mResource = layout;
	
		this.myapp = myapp;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();

			holder.mTextViewUserName = (TextView) convertView.findViewById(R.id.sale_list3_item_user);
			holder.mTextViewTotal = (TextView) convertView.findViewById(R.id.sale_list3_item_total);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The label is built as name + " (" + code + ")", for example a name and a code of 7 give
		// "name (7)". A null name or code shows as the word null.
		holder.mTextViewUserName.setText(mList.get(position).mUserName + " (" + mList.get(position).mUserCode + ")");
		holder.mTextViewTotal.setText(myapp.getWonFormat(mList.get(position).mTotal));
		
		return convertView;
	}
	
	public class SaleList3Item {

		// 유저코드
		public String mUserCode = null;
		// 유저 이름
		public String mUserName = null;
		// 합계금액
		public double mTotal = 0d;
		// OCODE (sorder.ocode, sdeal.ocode)
		public int mOcode = 0;
		
		
		/**
		 * mOcode is stored here but never displayed by the adapter. It is kept for code that reads
		 * items from the list.
		 */
		public SaleList3Item(String userCode, String userName, double total, int ocode) 
		{
			this.mUserCode = userCode;
			this.mUserName = userName;
			this.mTotal = total;
			this.mOcode = ocode;
		}
	}
	
}
