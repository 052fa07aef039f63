/*
 * Feeds a list view with product sales rows, each SoleReportItem giving two names, quantity, unit
 * price, discount and total. getView formats the numbers through MyApp. It colors quantity and
 * total red when the quantity is negative, and the discount red when the discount is negative;
 * otherwise they are gray. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

/**
 * 매출분석표
 */

public class SoleReportAdt extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * The caller's list by reference; changes show only after notifyDataSetChanged.
	 */
	private ArrayList<SoleReportItem> mArrList = null;
	private int mLayoutID = 0;
	private MyApp myapp = null;

	public SoleReportAdt(Context c, int layoutID, ArrayList<SoleReportItem> arrSrc, MyApp myapp) {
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
		// The position serves as the id, so ids shift when items move.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// New rows look up their six TextViews once. Recycled rows reuse the tagged holder and get
		// every text and color rewritten below.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			
			holder = new ViewHolder();
			holder.txtOName = (TextView) convertView.findViewById(R.id.item_sole_oname);
			holder.txtPName = (TextView) convertView.findViewById(R.id.item_sole_pname);
			holder.txtQnt = (TextView) convertView.findViewById(R.id.item_sole_qnt);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.item_sole_price);
			holder.txtDc = (TextView) convertView.findViewById(R.id.item_sole_dc);
			holder.txtTotAmt = (TextView) convertView.findViewById(R.id.item_sole_tot_amt);
			convertView.setTag(holder);
			
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		SoleReportItem item = mArrList.get(position);
		
		holder.txtOName.setText(item.oname);
		holder.txtPName.setText(item.pname);
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
		holder.txtPrice.setText(myapp.getPriFormat(item.price));
		holder.txtDc.setText(myapp.getPriFormat(item.dc));
		holder.txtTotAmt.setText(myapp.getPriFormat(item.tot_amt));
		
		// Colors are set in both branches because a recycled row keeps the color of the item it
		// showed before. A quantity of exactly 0 counts as non-negative and is gray.
		if (item.qnt < 0) {
			holder.txtQnt.setTextColor(Color.RED);
			holder.txtTotAmt.setTextColor(Color.RED);
		}
		
		else {
			holder.txtQnt.setTextColor(Color.GRAY);
			holder.txtTotAmt.setTextColor(Color.GRAY);
		}
		
		// The discount is tested on its own, so a row can show a red discount beside a gray
		// quantity and total.
		if (item.dc < 0) {
			holder.txtDc.setTextColor(Color.RED);
		}
		
		else {
			holder.txtDc.setTextColor(Color.GRAY);
		}

		
		return convertView;
	}

	private class ViewHolder {
		TextView txtOName;
		TextView txtPName;
		TextView txtQnt;
		TextView txtPrice;
		TextView txtDc;
		TextView txtTotAmt;
	}

	/**
	 * Non-static inner class, created through an adapter instance. getView shows only oname,
	 * pname, qnt, price, dc and tot_amt.
	 */
	public class SoleReportItem {
		public int ocode = 0;
		public String oname = null;
		public int pcode = 0;
		public String code1 = null;
		public String pname = null;
		public double qnt = 0;
		public double price = 0;
		public double dc = 0;
		public double sup_amt = 0;
		public double vat = 0;
		public double tot_amt = 0;

		public SoleReportItem(int ocode, String oname, int pcode, String code1, String pname, double qnt, double price, double dc, double sup_amt, double vat, double tot_amt) {
			this.ocode = ocode;
			this.oname = oname;
			this.pcode = pcode;
			this.code1 = code1;
			this.pname = pname;
			this.qnt = qnt;
			this.price = price;
			this.dc = dc;
			this.sup_amt = sup_amt;
			this.vat = vat;
			this.tot_amt = tot_amt;
		}
	}

}
