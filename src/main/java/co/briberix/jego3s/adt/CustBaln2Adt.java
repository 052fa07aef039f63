/*
 * Binds a customer's ledger lines, made of CustBaln2Item entries from the Data package, to list
 * rows. Each row shows a shortened date, the product name with its spec, and a total formatted by
 * myapp.getWonFormat. Lines with rec equal to 0 use the layout's default text color and show price
 * and quantity. Lines with any other rec value turn blue and blank those two columns.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.Data.CustBaln2Item;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

// -----------------------------------------------------------------
// file    : CustBaln2Adt.java(거래처장부 (매출 및 입금 표시))
// project : jego3s
// -----------------------------------------------------------------
public class CustBaln2Adt extends BaseAdapter {
	private Context mContext;
	private int mLayoutID;
	private ArrayList<CustBaln2Item> mArrList;
	private LayoutInflater mInflater;
	
	/**
	 * A value of -1 marks "not read yet"; the first getView call replaces it with the date
	 * TextView's default color, and later calls reuse that color.
	 */
	private int mDefaultTextColor = -1;
	
	private MyApp myapp;
	
	// 생성자
	public CustBaln2Adt(Context context, int layoutId, ArrayList<CustBaln2Item> arl, MyApp myapp) {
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
		
		if(view == null){
			view = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtDate = (TextView)view.findViewById(R.id.item_sale_date);
			holder.txtPName  = (TextView)view.findViewById(R.id.item_sale_pname);
			holder.txtBCode = (TextView)view.findViewById(R.id.item_sale_bcode);
			holder.txtPrice = (TextView)view.findViewById(R.id.item_sale_price);
			holder.txtQnt    = (TextView)view.findViewById(R.id.item_sale_qnt);
			holder.txtTot   = (TextView)view.findViewById(R.id.item_sale_total);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		CustBaln2Item item = mArrList.get(pos);
		// Drops the first five characters of dealDate, so dealDate must have at least five
		// characters.
		holder.txtDate.setText( item.dealDate.substring(5) );
		holder.txtPName.setText(item.prodName + " " + item.prodNorm );
		holder.txtTot.setText(myapp.getWonFormat(item.total));
		
		int color = 0;
		// The default color is captured before any row is recolored, so rows with rec 0 can
		// restore it on views that a blue row colored earlier.
		if( mDefaultTextColor == -1 ) mDefaultTextColor = holder.txtDate.getTextColors().getDefaultColor();
		// rec selects the row style: 0 is a line with price and quantity, and any other value is
		// blue with those columns blank.
		if(item.rec == 0){
			color = mDefaultTextColor;
			// When both price and quantity are 0, the row shows only its total, with blank price
			// and quantity cells.
			if( item.price == 0 && item.qnt == 0){
				holder.txtPrice.setText("");
				holder.txtQnt.setText("");
			}else{
				holder.txtPrice.setText(myapp.getPriFormat(item.price));
				holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
			}
		}
		else{
			color = Color.parseColor("#1e90ff");
			holder.txtPrice.setText("");
			holder.txtQnt.setText("");
		}
		
		// Only date, name and total get the chosen color; the price and quantity text colors are
		// never changed here.
		holder.txtDate.setTextColor(color);
		holder.txtPName.setTextColor(color);
		holder.txtTot.setTextColor(color);
		
		return view;
	}
	
	private class ViewHolder {
		TextView txtDate;
		TextView txtPName;
		TextView txtBCode;
		TextView txtPrice;
		TextView txtQnt;
		TextView txtTot;
	}
}
