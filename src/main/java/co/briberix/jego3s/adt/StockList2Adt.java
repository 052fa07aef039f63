/*
 * Feeds a list view with stock movement rows. Each StockList2Item holds a slip type, date, in, out
 * and current quantity, price, sum and a remark. getView formats the numbers through MyApp and
 * shows the full date only for slipType -1. It hides price and sum on slipType 0 rows when
 * newAuthz.GetValue returns false for the "(GV)BuyPriceShow" key. Rows are recycled through a
 * ViewHolder kept as the view's tag.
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
 * 상품재고내역
 */

public class StockList2Adt extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * The caller's list by reference; changes show only after notifyDataSetChanged.
	 */
	private ArrayList<StockList2Item> mArrList = null;
	private int mLayoutID = 0;
	private MyApp myapp = null;

	public StockList2Adt(Context c, int layoutID, ArrayList<StockList2Item> arrSrc, MyApp myapp) {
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

		// New rows look up their seven TextViews once; recycled rows reuse the tagged holder.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			
			holder = new ViewHolder();
			holder.txtDate = (TextView) convertView.findViewById(R.id.item_date);
			holder.txtInQnt = (TextView) convertView.findViewById(R.id.item_inqnt);
			holder.txtOutQnt = (TextView) convertView.findViewById(R.id.item_outqnt);
			holder.txtCurQnt = (TextView) convertView.findViewById(R.id.item_curqnt);
			holder.txtBigo = (TextView) convertView.findViewById(R.id.item_bigo);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.item_price);
			holder.txtSum = (TextView) convertView.findViewById(R.id.item_sum);
			convertView.setTag(holder);
			
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		StockList2Item item = mArrList.get(position);
		
		// slipType -1, which is also the field's default, keeps dealDate whole. Any other type
		// drops the first five characters, and throws if dealDate is shorter than five.
		String dealdate = (item.slipType == -1) ? item.dealDate : item.dealDate.substring(5);
		
		holder.txtDate.setText(dealdate);
		holder.txtInQnt.setText(myapp.getQntFormat(item.inQnt, true));
		holder.txtOutQnt.setText(myapp.getQntFormat(item.outQnt, true));
		holder.txtCurQnt.setText(myapp.getQntFormat(item.curQnt));
		holder.txtPrice.setText(myapp.getQntFormat(item.price, true));
		holder.txtSum.setText(myapp.getQntFormat(item.sum));
		holder.txtBigo.setText(item.bigo);
		
		// Both views are made visible first because a recycled row may still be hidden from an
		// earlier slipType 0 item. Only slipType 0 rows are then hidden, and only when GetValue
		// returns false.
		holder.txtPrice.setVisibility(View.VISIBLE);
		holder.txtSum.setVisibility(View.VISIBLE);
		if (!myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
			if (item.slipType == 0) {
				holder.txtPrice.setVisibility(View.INVISIBLE);
				holder.txtSum.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView txtDate;
		TextView txtInQnt;
		TextView txtOutQnt;
		TextView txtCurQnt;
		TextView txtBigo;
		TextView txtPrice;
		TextView txtSum;
	}

	/**
	 * Non-static inner class, so items are created through an existing adapter instance.
	 */
	public class StockList2Item {
		public int slipType = -1;
		public String dealDate = null;
		public double inQnt = 0;
		public double outQnt = 0;
		public double curQnt = 0;
		public String bigo = null;
		public double price = 0;
		public double sum = 0;

		public StockList2Item(int slipType, String dealDate, double inQnt, double outQnt, double curQnt, double price, double sum, String bigo) {
			this.slipType = slipType;
			this.dealDate = dealDate;
			this.inQnt = inQnt;
			this.outQnt = outQnt;
			this.curQnt = curQnt;
			this.price = price;
			this.sum = sum;
			this.bigo = bigo;
		}
	}

}
