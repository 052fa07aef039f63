/*
 * Binds per-customer balance rows to a list. Each row shows the customer alias and four amounts,
 * namely the prior balance, sales, receipts and current balance, each formatted by
 * myapp.getWonFormat. Views are inflated only when none can be recycled, and their TextViews are
 * cached in a ViewHolder tag.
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

// -----------------------------------------------------------------
// file    : CustBaln1Adt.java(거래처 장부)
// project : jego3s
// -----------------------------------------------------------------
public class CustBaln1Adt extends BaseAdapter 
{
	private Context mContext;
	private int mLayoutID;
	/**
	 * Holds the caller's list by reference, so the row count follows whatever that list holds when
	 * getCount is called.
	 */
	private ArrayList<CustBaln1Item> mArrList;
	private LayoutInflater mInflater;
	
	private MyApp myapp;
	
	// 생성자
	public CustBaln1Adt(Context context, int layoutId, ArrayList<CustBaln1Item> arl, MyApp myapp) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arl;
		mLayoutID = layoutId;
		this.myapp = myapp;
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
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder;
		
		// Inflation runs only for a null view; a recycled row reuses the ViewHolder stored in its
		// tag.
		if( view == null ){
			view = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtCName   = (TextView)view.findViewById(R.id.item_cust_alias);
			holder.txtPreBaln = (TextView)view.findViewById(R.id.item_pre);
			holder.txtSumSale = (TextView)view.findViewById(R.id.item_sum_sale);
			holder.txtSumRecv = (TextView)view.findViewById(R.id.item_sum_recv);
			holder.txtCurBaln = (TextView)view.findViewById(R.id.item_curbaln);
			view.setTag(holder);
		} 
		else {
			holder = (ViewHolder)view.getTag();
		}
		
		// All five columns are set on every call, so a recycled row never shows leftover values
		// from another customer.
		CustBaln1Item it = mArrList.get(pos);
		holder.txtCName.setText( it.custAlias );
		
		// 천단위 comma format
		holder.txtPreBaln.setText( myapp.getWonFormat(it.preBaln) );
		holder.txtSumSale.setText( myapp.getWonFormat(it.sumSale) );
		holder.txtSumRecv.setText( myapp.getWonFormat(it.sumRecv) );
		holder.txtCurBaln.setText( myapp.getWonFormat(it.curBaln) );
		
		return view;
	}
	
	private class ViewHolder {
		TextView txtCName;
		TextView txtPreBaln;
		TextView txtSumSale;
		TextView txtSumRecv;
		TextView txtCurBaln;
	}
	
	/**
	 * custCode is carried but not displayed; it stays reachable through getItem. Because this is a
	 * non-static inner class, an adapter instance is needed to construct it.
	 */
	public class CustBaln1Item {
		public String custCode   = null;
		public String custAlias  = null;;
		public double preBaln   =  0;;
		public double sumSale   =  0;;
		public double sumRecv   =  0;;
		public double curBaln   =  0;;
		
		public CustBaln1Item(String code, String alias, double preBaln, double sumSale, double sumRecv, double curBaln){
			custCode = code;
			custAlias = alias;
			this.preBaln = preBaln;
			this.sumSale = sumSale;
			this.sumRecv = sumRecv;
			this.curBaln = curBaln;
		}
	}
}
