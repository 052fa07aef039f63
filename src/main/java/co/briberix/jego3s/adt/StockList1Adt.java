/*
 * Feeds a list view with product stock rows. Each StockList1Item holds code, name, norm, current
 * quantity and pack size, and its constructor derives a whole box count from them. getView shows
 * the box count only when it is nonzero, and writes realCode into the row while always keeping
 * that view invisible. Rows are recycled through a ViewHolder kept as the view's tag.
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

/**
 * 상품재고목록
 */

public class StockList1Adt extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * The caller's list by reference; changes show only after notifyDataSetChanged.
	 */
	private ArrayList<StockList1Item> mArrList = null;
	private int mLayoutID = 0;
	private MyApp myapp = null;

	public StockList1Adt(Context c, int layoutID, ArrayList<StockList1Item> arrSrc, MyApp myapp) {
		mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		mArrList = arrSrc;
		mLayoutID = layoutID;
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

		// New rows look up their six TextViews once. Recycled rows reuse the tagged holder, so
		// every text and visibility is set again below.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			
			holder = new ViewHolder();
			holder.txtCode = (TextView) convertView.findViewById(R.id.item_prod_code);
			holder.txtPName = (TextView) convertView.findViewById(R.id.item_prod_name);
			holder.txtPNorm = (TextView) convertView.findViewById(R.id.item_prod_norm);
			holder.txtCurQnt = (TextView) convertView.findViewById(R.id.item_curqnt);
			holder.txtCurBoxQnt = (TextView) convertView.findViewById(R.id.item_curboxqnt);
			holder.txtRealCode = (TextView) convertView.findViewById(R.id.item_prod_realcode);
			convertView.setTag(holder);
			
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		StockList1Item item = mArrList.get(position);
		
		holder.txtCode.setText(item.prodCode);
		holder.txtPName.setText(item.prodName);
		holder.txtPNorm.setText(item.prodNorm);
		holder.txtCurQnt.setText(myapp.getQntFormat(item.curQnt));
		// realCode is written as text although the view is made INVISIBLE below, which keeps its
		// space in the layout, unlike GONE.
		holder.txtRealCode.setText(String.valueOf(item.realCode));
		
		// Visibility is set in both branches because a recycled row keeps the visibility its
		// previous item left. A negative box count is nonzero and stays visible.
		if (item.curBoxQnt == 0) {
			holder.txtCurBoxQnt.setVisibility(View.GONE);
		}
		
		else {
			holder.txtCurBoxQnt.setText(myapp.getDecFormat(item.curBoxQnt));
			holder.txtCurBoxQnt.setVisibility(View.VISIBLE);
		}
		
		holder.txtRealCode.setVisibility(View.INVISIBLE);
		
		return convertView;
	}

	private class ViewHolder {
		TextView txtCode;
		TextView txtPName;
		TextView txtPNorm;
		TextView txtCurQnt;
		TextView txtCurBoxQnt;
		TextView txtRealCode;
	}

	public class StockList1Item {
		public String prodCode = null;
		public String prodName = null;
		public String prodNorm = null;
		public double curQnt = 0;
		public double packQnt = 0;
		public double curBoxQnt = 0;
		public int realCode = 0;

		public StockList1Item(String prodCode, String prodName, String prodNorm, double curQnt, double packQnt, int realCode) {
			this.prodCode = prodCode;
			this.prodName = prodName;
			this.prodNorm = prodNorm;
			this.curQnt = curQnt;
			this.packQnt = packQnt;
			this.realCode = realCode;
			
			// Only a packQnt of at least one produces a box count; otherwise curBoxQnt stays 0 and
			// getView hides the box column.
			if ((int) packQnt > 0) {
				// Both values are truncated to int before an integer division that rounds toward
				// zero. For example, curQnt 25.7 and packQnt 12 give 25 / 12 = 2, and curQnt -25
				// gives -2. A packQnt such as 0.5 truncates to 0 and is skipped, which also avoids
				// dividing by zero.
				curBoxQnt = (int) curQnt / (int) packQnt;
			} 
			
		}
		

	}

}
