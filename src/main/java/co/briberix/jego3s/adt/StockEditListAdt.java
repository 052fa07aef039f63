/*
 * Feeds a list view with stock adjustment records, each StockEditListItem holding a date, product
 * name, norm, sname, price and quantity. getView trims the date and formats price and quantity
 * through MyApp.getQntFormat with its flag set; the text fields are shown as they are. Rows are
 * recycled through a ViewHolder kept as the view's tag.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

/**
 * 최근 재고 조정 내역
 */

public class StockEditListAdt extends BaseAdapter {

	private Context mContext = null;
	private SharedPreferences mSharePref = null;
	private LayoutInflater mInflater = null;
	/**
	 * The caller's list by reference; changes show only after notifyDataSetChanged.
	 */
	private ArrayList<StockEditListItem> mArrList = null;
	private int mLayoutID = 0;
	private MyApp myapp = null;

	public StockEditListAdt(Context c, int layoutID, ArrayList<StockEditListItem> arrSrc, MyApp myapp) {
		mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		mArrList = arrSrc;
		mLayoutID = layoutID;
		this.myapp = myapp;
		// Taken from myapp's application context, so these are the app-wide default preferences
		// rather than preferences tied to c.
		mSharePref = PreferenceManager.getDefaultSharedPreferences(myapp.getApplicationContext());
	}

	public int getCount() {
		return mArrList.size();
	}

	public Object getItem(int position) {
		return mArrList.get(position);
	}

	/**
	 * The position serves as the id, so ids shift when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// New rows look up their six TextViews once. A recycled row reuses its tagged holder, and
		// all six texts are overwritten so nothing from its previous item remains.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			
			holder = new ViewHolder();
			holder.txtPDate = (TextView) convertView.findViewById(R.id.item_date);
			holder.txtPName = (TextView) convertView.findViewById(R.id.item_prod_name);
			holder.txtPNorm = (TextView) convertView.findViewById(R.id.item_prod_norm);
			holder.txtPScode = (TextView) convertView.findViewById(R.id.item_sname);
			holder.txtPPrice = (TextView) convertView.findViewById(R.id.item_price);
			holder.txtPQnt = (TextView) convertView.findViewById(R.id.item_qty);
			convertView.setTag(holder);
			
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		StockEditListItem item = mArrList.get(position);
		
		
		
		// Drops the first five characters of dealdate; a dealdate shorter than five characters
		// throws StringIndexOutOfBoundsException.
		holder.txtPDate.setText(item.dealdate.substring(5));
		holder.txtPName.setText(item.pname);
		holder.txtPNorm.setText(item.norm);
		holder.txtPScode.setText(item.sname);
		// Price goes through the same quantity formatter as qty, with the same flag.
		holder.txtPPrice.setText(myapp.getQntFormat(item.price, true));
		holder.txtPQnt.setText(myapp.getQntFormat(item.qty, true));

		
		return convertView;
	}

	private class ViewHolder {
		TextView txtPDate;
		TextView txtPName;
		TextView txtPNorm;
		TextView txtPScode;
		TextView txtPPrice;
		TextView txtPQnt;
	}

	/**
	 * Non-static inner class, so items are created through an adapter instance. getView shows only
	 * dealdate, pname, norm, sname, price and qty.
	 */
	public class StockEditListItem {
		public int nidx = 0;
		public String dealdate = null;
		public int pcode = 0;
		public String pname = null;
		public String norm = null;
		public int scode = 0;
		public String sname = null;
		public double price = 0;
		public double qty = 0;
		public String remarks = null;

		public StockEditListItem(int nidx, String dealdate, int pcode, String pname, String norm, int scode, String sname, double price, double qty, String remarks) {
			this.nidx = nidx;
			this.dealdate = dealdate;
			this.pcode = pcode;
			this.pname = pname;
			this.norm = norm;
			this.scode = scode;
			this.sname = sname;
			this.price = price;
			this.qty = qty;
			this.remarks = remarks;
		}
	}

}
