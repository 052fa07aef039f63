/*
 * Feeds a list view with stock closing rows. Each StockFinalReportItem carries oname, agency name,
 * sname, code1, product name, norm and quantity. getView shows the text fields as they are,
 * formats the quantity through MyApp, and colors it red when negative and gray otherwise. Rows are
 * recycled through a ViewHolder kept as the view's tag, so the seven lookups happen once per
 * inflated row.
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
 * 입고마감
 */

public class StockFinalReportAdt extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * The caller's list by reference, not a copy; adding or removing items shows only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<StockFinalReportItem> mArrList = null;
	private int mLayoutID = 0;
	private MyApp myapp = null;

	public StockFinalReportAdt(Context c, int layoutID, ArrayList<StockFinalReportItem> arrSrc, MyApp myapp) {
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
		// The position serves as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means nothing can be reused, so a row is inflated and its holder
		// built. Otherwise the tagged holder is reused, and every text is overwritten so a
		// recycled row shows no leftovers.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			
			holder = new ViewHolder();
			holder.txtOName = (TextView) convertView.findViewById(R.id.item_stockfinal_oname);
			holder.txtAgency_name = (TextView) convertView.findViewById(R.id.item_stockfinal_agencyname);
			holder.txtSname = (TextView) convertView.findViewById(R.id.item_stockfinal_sname);
			holder.txtCode1 = (TextView) convertView.findViewById(R.id.item_stockfinal_code1);
			holder.txtPname = (TextView) convertView.findViewById(R.id.item_stockfinal_pname);
			holder.txtNorm = (TextView) convertView.findViewById(R.id.item_stockfinal_pnorm);
			holder.txtQty = (TextView) convertView.findViewById(R.id.item_stockfinal_qty);
			convertView.setTag(holder);
			
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		StockFinalReportItem item = mArrList.get(position);
		
		holder.txtOName.setText(item.oname);
		holder.txtAgency_name.setText(item.agency_name);
		holder.txtSname.setText(item.sname);
		holder.txtCode1.setText(item.code1);
		holder.txtPname.setText(item.pname);
		holder.txtNorm.setText(item.norm);
		holder.txtQty.setText(myapp.getQntFormat(item.qty));

		// Both branches set a color because a recycled row keeps its previous color. A quantity of
		// exactly 0 is gray, and only values below zero turn red.
		if (item.qty < 0) {
			holder.txtQty.setTextColor(Color.RED);
		}
		
		else {
			holder.txtQty.setTextColor(Color.GRAY);
		}

		
		return convertView;
	}

	private class ViewHolder {
		TextView txtOName;
		TextView txtAgency_name;
		TextView txtSname;
		TextView txtCode1;
		TextView txtPname;
		TextView txtNorm;
		TextView txtQty;
	}

	/**
	 * Non-static inner class, so items must be created through an existing adapter instance. ocode
	 * is stored but getView does not show it.
	 */
	public class StockFinalReportItem {
		public int ocode = 0;
		public String oname = null;
		public String agency_name = null;
		public String sname = null;
		public String code1 = null;
		public String pname = null;
		public String norm = null;
		public double qty = 0;

		public StockFinalReportItem(int ocode, String oname, String agency_name, String sname, String code1, String pname, String norm, double qty) {
			this.ocode = ocode;
			this.oname = oname;
			this.agency_name = agency_name;
			this.sname = sname;
			this.code1 = code1;
			this.pname = pname;
			this.norm = norm;
			this.qty = qty;
		}
	}

}
