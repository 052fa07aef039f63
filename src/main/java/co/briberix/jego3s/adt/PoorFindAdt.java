/*
 * Shows a list of PoorFindItem entries, each as a row with a name and a remarks line. Row views
 * are recycled through a ViewHolder kept in the view's tag, and getView writes both texts from the
 * item at the given position.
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

public class PoorFindAdt extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<PoorFindItem> mArrList;
	private int mLayoutID;
	private MyApp myapp;
	
	/**
	 * Inner, non-static class, so items are created through an adapter instance. code is stored
	 * for callers but not shown in the row.
	 */
	public class PoorFindItem {
		public int code = 0;
		public String name = null;
		public String remarks = null;
		
		public PoorFindItem(int _code, String _name, String _remarks) {
			code = _code;
			name = _name;
			remarks = _remarks;
		}
	}
	
	/**
	 * Takes no MyApp, as the row shows only raw text that needs no formatting.
	 */
	public PoorFindAdt(Context context, int layout_id, ArrayList<PoorFindItem> arrList) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arrList;
		mLayoutID = layout_id;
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
		// The row id is the position, so it changes when the list order changes.
		return position;
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtRemarks;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up the two views only when no view is offered for reuse; otherwise take
		// the holder saved in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtName = (TextView)convertView.findViewById(R.id.item_mes_name);
			holder.txtRemarks = (TextView)convertView.findViewById(R.id.item_mes_remarks);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PoorFindItem item = mArrList.get(position);
		
		holder.txtName.setText(item.name);
		holder.txtRemarks.setText(item.remarks);
		
		return convertView;
	}
}
