/*
 * Backs a customer search list. Rows show the codes, either the full name or the alias, the CEO,
 * the telephone number and the person in charge, taken from CustFindItem entries. The
 * m_isCustNameView flag, changed through setCustNameView, decides on each bind which of the name
 * and alias TextViews is visible. Views are inflated only when none can be recycled, and are
 * rebound through a cached ViewHolder.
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
// file    : CustFindAdt.java(거래처 검색 및 리스트 목록)
// -----------------------------------------------------------------
public class CustFindAdt extends BaseAdapter
{
	private Context mContext;
	private int mLayoutID;
	private ArrayList<CustFindItem> mArrList;
	private LayoutInflater mInflater;
	/**
	 * Defaults to false, so rows show the alias until setCustNameView(true) is called.
	 */
	private boolean m_isCustNameView;
	
	// 생성자
	public CustFindAdt(Context context, int layoutId, ArrayList<CustFindItem> arl) {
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
		
		// A null view triggers inflation and holder setup; otherwise the holder is read back from
		// the tag.
		if(view == null){
			view = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtCode = (TextView)view.findViewById(R.id.item_code);
			holder.txtCode1  = (TextView)view.findViewById(R.id.item_cust_code);
			holder.txtCName   = (TextView)view.findViewById(R.id.item_cust_name);
			holder.txtCAlias   = (TextView)view.findViewById(R.id.item_cust_alias);
			holder.txtCeo   = (TextView)view.findViewById(R.id.item_cust_ceo);
			holder.txtTel   = (TextView)view.findViewById(R.id.item_cust_tel);
			holder.txtCharge   = (TextView)view.findViewById(R.id.item_cust_charge);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		CustFindItem item = mArrList.get(pos);
		holder.txtCode.setText(item.code);
		holder.txtCode1.setText(item.code1);
		holder.txtCName.setText(item.custName);
		holder.txtCAlias.setText(item.custAlias);
		holder.txtCeo.setText( item.ceoName);
		holder.txtTel.setText(item.tel);
		holder.txtCharge.setText(item.charge);
		// Both visibilities are set on every bind, so a recycled row switches correctly whichever
		// mode it was last drawn in.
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
		TextView txtCode1;
		TextView txtCAlias;
		TextView txtCName;
		TextView txtCeo;
		TextView txtTel;
		TextView txtCharge;
	}
	
	/**
	 * Only the first seven fields are displayed; the stop flag, limit and point fields ride along
	 * for callers that read the item back with getItem. As a non-static inner class, it is created
	 * through an adapter instance.
	 */
	public class CustFindItem {
		public String code = null;
		public String code1 = null;
		public String custName = null;;
		public String custAlias = null;
		public String ceoName = null;
		public String tel = null;
		public String charge = null;
		public int salestop;
		public double limitbaln;
		public double pt_cash;
		public double pt_card;
		public int pt_index;
		public double cur_pt;
		public String bcnccode;
		
		public CustFindItem(String code, String code1, String custName, String custAlias, String ceoName, String tel, 
				String charge, int salestop, double limitbaln, double pt_cash, double pt_card, int pt_index, double cur_pt, String bcnccode){
			this.code = code;
			this.code1 = code1;
			this.custName = custName;
			this.custAlias = custAlias;
			this.ceoName = ceoName;
			this.tel = tel;
			this.charge = charge;
			this.salestop = salestop;
			this.limitbaln = limitbaln;
			this.pt_cash = pt_cash;
			this.pt_card = pt_card;
			this.pt_index = pt_index;
			this.cur_pt = cur_pt;
			this.bcnccode = bcnccode;
		}
	}

	public boolean  getCustNameView(){ return m_isCustNameView; }
	/**
	 * Only updates the flag; rows already on screen change when getView runs for them again, for
	 * example after notifyDataSetChanged.
	 */
	public void setCustNameView(boolean _isCustNameView){ m_isCustNameView = _isCustNameView; }
}
