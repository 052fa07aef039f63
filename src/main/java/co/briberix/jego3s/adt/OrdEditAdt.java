/*
 * Binds a list of OrdEditMainItem rows to a row layout given by id, one row per item. getView
 * inflates the layout only when no recycled view is offered, caches its seven text views in a
 * ViewHolder kept as the view's tag, and on every call fills them from the item at that position.
 * Price, amount and quantities go through MyApp's formatters; the product text comes from
 * BizRule.joinPNameNorm. The list is held by reference, so edits the caller makes to it appear
 * once the list view asks the adapter for data again.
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
import co.briberix.jego3s.biz.BizRule;

import java.util.ArrayList;

public class OrdEditAdt extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<OrdEditMainItem> mArrList;
	private int mLayoutID;
	private MyApp myapp;	
	
	public OrdEditAdt(Context context, int layout_id, ArrayList<OrdEditMainItem> arrList, MyApp myapp_) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arrList;
		mLayoutID = layout_id;
		myapp = myapp_;		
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
		// The row id is just the position, so ids shift when items are inserted or removed ahead
		// of a row.
		return position;
	}

	private class ViewHolder {
		TextView txtNo;
		TextView txtPName;
		TextView txtBCode;
		TextView txtPrice;
		TextView txtbox;
		TextView txtQnt;
		TextView txtTot;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is available for reuse; otherwise the holder stored by
		// setTag is taken back, so findViewById runs once per row view, not once per bind.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtNo = (TextView)convertView.findViewById(R.id.item_sale_no);
			holder.txtPName = (TextView)convertView.findViewById(R.id.item_sale_pname);
			holder.txtBCode = (TextView)convertView.findViewById(R.id.item_sale_bcode);
			holder.txtPrice = (TextView)convertView.findViewById(R.id.item_sale_price);
			holder.txtQnt = (TextView)convertView.findViewById(R.id.item_sale_qnt);
			holder.txtTot = (TextView)convertView.findViewById(R.id.item_sale_total);
			holder.txtbox = (TextView)convertView.findViewById(R.id.item_sale_box_qnt);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrdEditMainItem item = mArrList.get(position);
		
		// Numbering is 1-based: position 0 shows "1", position 4 shows "5".
		holder.txtNo.setText(String.valueOf(position+1));
		holder.txtPName.setText(BizRule.joinPNameNorm(item.prodName, item.prodNorm));
		holder.txtBCode.setText(item.barCode);
		holder.txtPrice.setText(myapp.getPriFormat(item.price));
		holder.txtTot.setText(myapp.getWonFormat(item.total));		
		
		// A box quantity of exactly 0 shows an empty cell instead of a formatted zero. The else
		// branch is needed because a recycled row may still hold another item's box text.
		if (item.box_qty != 0) {
			holder.txtbox.setText(myapp.getQntFormat(item.box_qty));
		} else {
			holder.txtbox.setText("");
		}
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
		
		return convertView;
	}	
	
	public void setAmtHide(boolean isHide) {
	}	
}
