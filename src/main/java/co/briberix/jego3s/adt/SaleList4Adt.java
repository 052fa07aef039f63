/*
 * Feeds a list view with payment records, one SaleList4Item per row, showing date, company alias,
 * payment type label, amount, discount and memo in a row inflated from the layout id given to the
 * constructor. Rows are recycled through a ViewHolder kept as the view's tag. Amounts are
 * formatted through the shared MyApp instance.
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
 * 수금 내역
 */

public class SaleList4Adt extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * The caller's own list, not a copy, so adding or removing items shows only after
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<SaleList4Item> mArrList = null;
	private int mLayoutID = 0;
	private MyApp myapp = null;

	public SaleList4Adt(Context c, int layoutID, ArrayList<SaleList4Item> arrSrc, MyApp myapp) {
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

	/**
	 * The position serves as the id, so ids shift when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no row can be reused, so one is inflated and its six TextViews
		// are looked up once. Otherwise the tagged holder is reused, and every field below is
		// overwritten because a recycled row still shows its previous item.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			
			holder = new ViewHolder();
			holder.txtDate = (TextView) convertView.findViewById(R.id.item_deposit_date);
			holder.txtCompAlias = (TextView) convertView.findViewById(R.id.item_deposit_compalias);
			holder.txtPayType = (TextView) convertView.findViewById(R.id.item_deposit_pay_type);
			holder.txtAmount = (TextView) convertView.findViewById(R.id.item_deposit_amount);
			holder.txtDc = (TextView) convertView.findViewById(R.id.item_deposit_dc);
			holder.txtMemo = (TextView) convertView.findViewById(R.id.item_deposit_memo);
			convertView.setTag(holder);
			
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		SaleList4Item item = mArrList.get(position);
		String pay_type = null;
		// Only codes 0, 1, 2 and 4 get a label; any other payType, including 3, leaves pay_type
		// null.
		switch (item.payType) {
		case 0 :
			pay_type = "현금";
			break;
		case 1 :
			pay_type = "카드";
			break;
		case 2 :
			pay_type = "통장";
			break;
		case 4 :
			pay_type = "상계";
			break;
		}
		
		// Drops the first five characters of dealDate; a dealDate shorter than five characters
		// throws StringIndexOutOfBoundsException.
		holder.txtDate.setText(item.dealDate.substring(5));
		holder.txtCompAlias.setText(item.compAlias);
		holder.txtPayType.setText(pay_type);
		holder.txtAmount.setText(myapp.getPriFormat(item.amount));
		holder.txtDc.setText(myapp.getWonFormat(item.dc));
		holder.txtMemo.setText(item.memo);

		return convertView;
	}

	private class ViewHolder {
		TextView txtDate;
		TextView txtCompAlias;
		TextView txtPayType;
		TextView txtAmount;
		TextView txtDc;
		TextView txtMemo;
	}

	/**
	 * Non-static inner class, so each item has to be created through an existing adapter instance,
	 * as adapter.new SaleList4Item(...).
	 */
	public class SaleList4Item {
		public String ccode = null;
		public String dealDate = null;
		public String code = null;
		public String compAlias = null;
		public int payType = 0;
		public double amount = (double) 0;
		public double dc = 0;
		public double fee = 0;
		public String memo = null;

		/**
		 * Arguments come in the order code, dealDate, ccode, which differs from the field order,
		 * so the first and third are easy to swap.
		 */
		public SaleList4Item(String code, String dealDate, String ccode, String compAlias, int payType, double amount, double dc, double fee, String memo) {
			this.ccode = ccode;
			this.dealDate = dealDate;
			this.code = code;
			this.compAlias = compAlias;
			this.payType = payType;
			this.amount = amount;
			this.dc = dc;
			this.fee = fee;
			this.memo = memo;
		}
	}

}
