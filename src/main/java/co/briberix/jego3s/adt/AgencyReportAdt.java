/*
 * Binds agency sales report lines to list rows. It uses the same recycle-and-ViewHolder pattern:
 * inflate only for a null view, cache seven TextViews in the tag, then copy the AgencyReportItem
 * at that position into them. The quantity is formatted with myapp.getQntFormat, while price,
 * discount and total use myapp.getPriFormat. Negative quantities and discounts are drawn in red,
 * and everything else in gray.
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

public class AgencyReportAdt extends BaseAdapter {
	private Context mContext;
	private int mLayoutID;
	/**
	 * Holds the caller's list by reference; getCount and getView read it directly.
	 */
	private ArrayList<AgencyReportItem> mArrList;
	private LayoutInflater mInflater;
	private MyApp myapp;
	
	// 생성자
	public AgencyReportAdt(Context context, int layoutId, ArrayList<AgencyReportItem> arl, MyApp myapp) {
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
		
		// Inflation happens only when there is no recycled view; otherwise the cached holder from
		// the tag is reused.
		if(view == null){
			view = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtOName     = (TextView)view.findViewById(R.id.item_sole_oname);
			holder.txtPName     = (TextView)view.findViewById(R.id.item_sole_pname);
			holder.txtQnt       = (TextView)view.findViewById(R.id.item_sole_qnt);
			holder.txtPrice     = (TextView)view.findViewById(R.id.item_sole_price);
			holder.txtDc        = (TextView)view.findViewById(R.id.item_sole_dc);
			holder.txtTotAmt    = (TextView)view.findViewById(R.id.item_sole_tot_amt);
			holder.txtAgency_name = (TextView)view.findViewById(R.id.item_agency_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		AgencyReportItem item = mArrList.get(pos);
		holder.txtOName.setText(item.oname);
		holder.txtAgency_name.setText(item.agency_name);
		holder.txtPName.setText(item.pname);
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
		holder.txtPrice.setText(myapp.getPriFormat(item.price));
		holder.txtDc.setText(myapp.getPriFormat(item.dc));
		holder.txtTotAmt.setText(myapp.getPriFormat(item.tot_amt));
		
		// A negative quantity, for example -2, colors both the quantity and the total red. The
		// else branch must reset them to gray, or a recycled row would stay red.
		if(item.qnt < 0){
			holder.txtQnt.setTextColor(Color.RED);
			holder.txtTotAmt.setTextColor(Color.RED);
		}else{
			holder.txtQnt.setTextColor(Color.GRAY);
			holder.txtTotAmt.setTextColor(Color.GRAY);
		}
		// The discount is colored on its own sign, independent of the quantity, so a row can show
		// a red discount beside a gray quantity.
		if(item.dc < 0)
			holder.txtDc.setTextColor(Color.RED);
		else
			holder.txtDc.setTextColor(Color.GRAY);			
		
		return view;
	}
	
	private class ViewHolder {
		TextView txtOName;
		TextView txtPName;
		TextView txtQnt;
		TextView txtPrice;
		TextView txtDc;
		TextView txtTotAmt;
		TextView txtAgency_name;
	}
	
	// 단위아이템 클레스
	public class AgencyReportItem {
		public int ocode          = 0;
		public String oname       = null;
		public int pcode          = 0;
		public String code1       = null;
		public String pname       = null;
		public double qnt         = 0;
		public double price       = 0;
		public double dc          = 0;
		public double sup_amt     = 0;
		public double vat         = 0;
		public double tot_amt     = 0;
		public String agency_name = null;
				
		public AgencyReportItem(
				int _ocode, String _oname,
				int _pcode, String _code1, String _pname,
				double _qnt, double _price, double _dc,
				double _sup_amt, double _vat, double _tot_amt, String _agency_name )
		{
			ocode      =  _ocode;
			oname      =  _oname;
			pcode      =  _pcode;
			code1      =  _code1;
			pname      =  _pname;
			qnt        =  _qnt;
			price      =  _price;
			dc         =  _dc;
			sup_amt    =  _sup_amt;
			vat        =  _vat;
			tot_amt    =  _tot_amt;
			agency_name=  _agency_name;
		}
	}
}
