/*
 * Lists orders with order date, state text, delivery date, line count and total amount, one row
 * per OrdOfcListItem. Row views are recycled through a ViewHolder stored as the view's tag.
 * getView copies each field into its text view, and only the total goes through a MyApp formatter.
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

public class OrdOfcListAdt extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<OrdOfcListItem> mArrList;
	private int mLayoutID;
	private MyApp myapp;
	
	/**
	 * Inner, non-static class, so items are created through an adapter instance. ordno and the
	 * numeric state ordState_i are stored but not shown; the row shows the state text ordState_s.
	 */
	public class OrdOfcListItem {
		public int ordno = 0;
		public String ordDate = null;
		public int ordState_i = 0;
		public String ordState_s = null;
		public String delDate = null;
		public int seqCount = 0;
		public double total = 0;
		
		public OrdOfcListItem(int _no, String _orddate, int _ordState_i, String _ordState_s, String _delDate, int _seqCount, double _total) {
			ordno = _no;
			ordDate = _orddate;
			ordState_i = _ordState_i;
			ordState_s = _ordState_s;
			delDate = _delDate;
			seqCount = _seqCount;
			total = _total;
		}
	}	
	
	public OrdOfcListAdt(Context context, int layout_id, ArrayList<OrdOfcListItem> arrList, MyApp myapp_) {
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
		// The position doubles as the row id, so ids are not stable across list changes.
		return position;
	}

	private class ViewHolder {		
		TextView txtDate;
		TextView txtOrdState;
		TextView txtDeldate;
		TextView txtSeqCount;
		TextView txtTot;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up the five views only when no view is offered for reuse; otherwise
		// reuse the holder saved in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtDate = (TextView)convertView.findViewById(R.id.item_ofc_ord_date);
			holder.txtOrdState = (TextView)convertView.findViewById(R.id.item_ofc_ord_state);
			holder.txtDeldate = (TextView)convertView.findViewById(R.id.item_ofc_del_date);
			holder.txtSeqCount = (TextView)convertView.findViewById(R.id.item_ofc_seq_count);
			holder.txtTot = (TextView)convertView.findViewById(R.id.item_ofc_total_amount);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrdOfcListItem item = mArrList.get(position);
		
		// Dates are shown whole, with no characters cut, so they appear exactly as the caller
		// supplied them.
		holder.txtDate.setText(item.ordDate);
		holder.txtOrdState.setText(item.ordState_s);
		holder.txtDeldate.setText(item.delDate);
		// seqCount is turned into text first, because passing an int straight to setText would be
		// treated as a string resource id.
		holder.txtSeqCount.setText(String.valueOf(item.seqCount));
		holder.txtTot.setText(myapp.getWonFormat(item.total));
		
		return convertView;
	}
}
