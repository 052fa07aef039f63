/*
 * Binds a list of ProdListItem records to product rows, reusing inflated rows through a ViewHolder
 * kept in each view's tag. For every row it reads three display settings from the default
 * SharedPreferences, so a changed setting shows the next time rows are redrawn. The settings pick
 * which code is shown, whether the sale or the buy price is visible, and whether the maker line
 * appears. The list is held by reference, so changes made to it show up once the adapter is
 * notified.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class ProdListAdt extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<ProdListItem> mArrList = null;
	private int mLayoutID;
	private MyApp myapp;

	/**
	 * Default preferences of the application context, read again on every getView call rather than
	 * cached.
	 */
	private SharedPreferences mSharePref;

	public ProdListAdt(Context mContext, int mItemLayout,
			ArrayList<ProdListItem> arrList, MyApp app) {
		super();
		this.mContext = mContext;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mArrList = arrList;
		this.mLayoutID = mItemLayout;
		this.myapp = app ;
		mSharePref = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
	}

	@Override
	public int getCount() {
		return mArrList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mArrList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	private class ViewHolder {
		public TextView txtCode , txtPName, txtPNorm , txtSalePrice, txtBuyPrice, txtMaker, txtEmpty;
		public LinearLayout layoutMaker;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View v = convertView;

		// A fresh row is inflated and its views looked up once; a recycled row gets the holder
		// back from its tag, so the lookups are not repeated while scrolling.
		if (v == null) {

			v = mInflater.inflate(mLayoutID, parent, false);

			// ArrayList 값을 텍스트뷰에 적용

			holder = new ViewHolder() ;

			holder.txtCode = (TextView) v.findViewById(R.id.item_prod_code);
			holder.txtPName = (TextView) v.findViewById(R.id.item_prod_name);
			holder.txtPNorm = (TextView) v.findViewById(R.id.item_prod_norm);
			holder.txtSalePrice = (TextView) v.findViewById(R.id.item_prod_saleprice);
			holder.txtBuyPrice = (TextView) v.findViewById(R.id.item_prod_buyprice);
			holder.txtMaker = (TextView) v.findViewById(R.id.item_prod_maker);
			holder.txtEmpty = (TextView) v.findViewById(R.id.item_prod_empty);
			holder.layoutMaker = (LinearLayout) v.findViewById(R.id.layout_maker);

			v.setTag( holder ) ;

		} else {
			holder = (ViewHolder) v.getTag() ;
		}
		
		// For this corp ID the code and empty columns are hidden.
		if ( myapp.getCorpID().equals("worldtool21")) {
			holder.txtCode.setVisibility(8);
			holder.txtEmpty.setVisibility(8);
		}

		ProdListItem item = mArrList.get( pos );

		String s_pcode = "" ;

		// Chooses the code text: code1 shows prodCode1, code2 shows prodCode2, pce_bcode1 shows
		// prodBCode, and any other stored value is shown as is, e.g. a setting of "abc" puts "abc"
		// in every row.
		String s_disp = mSharePref.getString("pcode_disp_type", "code1" ) ;

		if ( s_disp.equals("code1" )) {
			s_pcode = item.prodCode1 ;
		} else if ( s_disp.equals("code2")) {
			s_pcode = item.prodCode2 ;
		} else if ( s_disp.equals("pce_bcode1")){
			s_pcode = item.prodBCode ;
		} else {
			s_pcode = s_disp ;
		}

		// With "sale" only the sale price shows and with "buy" only the buy price; any other value
		// leaves both visibilities as the row last had them.
		String pr_disp = mSharePref.getString("disp_price_type_val", "sale" ) ;

		if ( pr_disp.equals("sale")){

			holder.txtSalePrice.setVisibility(View.VISIBLE);
			holder.txtBuyPrice.setVisibility(View.GONE);
		} else if ( pr_disp.equals("buy")){
			holder.txtSalePrice.setVisibility(View.GONE);
			holder.txtBuyPrice.setVisibility(View.VISIBLE);
		}

		holder.txtMaker.setTextColor( Color.BLUE ) ;


		// The maker line is shown only when prod_maker_find is true; a missing preference counts
		// as false.
		boolean maker_disp = mSharePref.getBoolean("prod_maker_find", false ) ;




		if ( maker_disp ) {

			holder.layoutMaker.setVisibility(View.VISIBLE);

		} else {

			holder.layoutMaker.setVisibility(View.GONE);

		}



		holder.txtCode.setText( s_pcode );
		holder.txtPName.setText(item.prodName);
		holder.txtPNorm.setText( item.prodNorm);
		holder.txtSalePrice.setText(  myapp.getPriFormat( item.salePrice ));
		holder.txtBuyPrice.setText( myapp.getPriFormat(item.buyPrice )) ;
		holder.txtMaker.setText( item.maker );

		return v;
	}

}
