/*
 * Binds SaleList2Item sale slips to rows of a caller-supplied layout. Each row shows a trimmed
 * date, the customer alias and the formatted total. Rows are recycled through a ViewHolder kept as
 * the view tag, and amounts are formatted by the shared MyApp instance.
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

public class SaleList2Adt extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SaleList2Item> mArrList; // 원본
	private int mLayoutID;

	private MyApp myapp;

	private class ViewHolder {
		TextView txtDate;
		TextView txtCName;
		TextView txtTot;
	}

	public SaleList2Adt(Context context, int layout,
			ArrayList<SaleList2Item> arr, MyApp myapp) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Stored by reference, so the list must not be null and must stay current with what the
		// view expects.
		mArrList = arr;
		mLayoutID = layout;
	
		this.myapp = myapp;
	}

	public int getCount() {
		return mArrList.size();
	}

	public Object getItem(int position) {
		return mArrList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();

			holder.txtDate = (TextView) convertView.findViewById(R.id.item_sale_date);
			holder.txtCName = (TextView) convertView.findViewById(R.id.item_sale_cname);
			holder.txtTot = (TextView) convertView.findViewById(R.id.item_sale_total);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SaleList2Item items = mArrList.get(position);

		// There is no null check on the entry. A null item, a null dealDate, or a date shorter
		// than five characters throws here. For a YYYY-MM-DD value only MM-DD is shown.
		holder.txtDate.setText(items.dealDate.substring(5));
		holder.txtCName.setText(items.custAlias);
		holder.txtTot.setText(myapp.getWonFormat(items.total));
		
		return convertView;
	}
	
	/**
	 * Only dealDate, custAlias and total reach the row. deallistno, ccode and charge are carried
	 * for code that reads items from this list.
	 */
	public class SaleList2Item {

		// 판매등록일
		public String dealDate = null;
		// 전표번호 (같은 전표번호는 묶인다.)
		public String deallistno = null;
		// 거래처코드
		public String ccode = null;
		// 거래처명
		public String custAlias = null;
		// 총금액
		public double total = 0d;
		// 결재
		public String charge = null;
		
		// 생성자
		public SaleList2Item(String dealDate, String deallistno,
				String ccode, String custAlias,
				double total, String charge) {

			this.dealDate = dealDate;
			this.deallistno = deallistno;		
			this.ccode = ccode;
			this.custAlias = custAlias;
			this.total = total;
			this.charge = charge;
		}
	}
	
}
