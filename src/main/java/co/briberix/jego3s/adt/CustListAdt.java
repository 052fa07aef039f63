/*
 * Backs a plain customer list from CustListItem entries. Each row shows the secondary code, either
 * the name or the alias, the CEO, the telephone number and the person in charge. m_isCustNameView,
 * set through setCustNameView, picks which of name and alias is visible each time a row is bound.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.R;

import java.util.ArrayList;

// -----------------------------------------------------------------
// file    : CustListAdt.java
// -----------------------------------------------------------------
public class CustListAdt extends BaseAdapter
{
	private Context mContext;
	private int mLayoutID;
	private ArrayList<CustListItem> mArrList;
	private LayoutInflater mInflater;
	
	/**
	 * False by default, so the alias column shows until setCustNameView(true) is called.
	 */
	private boolean m_isCustNameView;
	
	// 생성자
	public CustListAdt(Context context, int layoutId, ArrayList<CustListItem> arl) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arl;
		mLayoutID = layoutId;
	}
	
	@Override
	public int getCount() {
		return mArrList.size();		// 배열 size
	}

	@Override
	public Object getItem(int position) {
		return mArrList.get(position);		// 현제 배열값
	}

	@Override
	public long getItemId(int position) {
		return position;	// 인덱스값
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent)
	{
		ViewHolder holder;
		
		// Inflation runs only when the list passes no view to recycle.
		if(view == null){
			view = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtCode   = (TextView)view.findViewById(R.id.item_cust_code);
			holder.txtCName  = (TextView)view.findViewById(R.id.item_cust_name);
			holder.txtCAlias = (TextView)view.findViewById(R.id.item_cust_alias);
			holder.txtCeo    = (TextView)view.findViewById(R.id.item_cust_ceo);
			holder.txtTel    = (TextView)view.findViewById(R.id.item_cust_tel);
			holder.txtCharge = (TextView)view.findViewById(R.id.item_cust_charge);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		CustListItem it = mArrList.get( pos );
		// The code column shows custCode1, not another code field of the item.
		holder.txtCode.setText(it.custCode1);
		holder.txtCName.setText( it.custName );
		holder.txtCAlias.setText( it.custAlias );
		holder.txtCeo.setText( it.ceoName);
		holder.txtTel.setText(it.tel);
		holder.txtCharge.setText(it.charge);
		// Both TextViews get an explicit visibility each time, so a recycled row cannot keep the
		// other mode's layout.
		if( m_isCustNameView ){
			holder.txtCName.setVisibility(View.VISIBLE);
	    holder.txtCAlias.setVisibility(View.GONE);
		}else{
			holder.txtCName.setVisibility(View.GONE);
	    holder.txtCAlias.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	private class ViewHolder {
		TextView txtCode ;
		TextView txtCAlias;
		TextView txtCName;
		TextView txtCeo;
		TextView txtTel;
		TextView txtCharge;
	}

	public boolean  getCustNameView(){ return m_isCustNameView; }
	/**
	 * Setting the flag does not refresh the list; visible rows follow it only when they are bound
	 * again.
	 */
	public void setCustNameView(boolean _isCustNameView){ m_isCustNameView = _isCustNameView; }
}
