/*
 * Binds sale lines to a list, with an optional delete mode in which each row shows a checkbox that
 * toggles the item's isSelected flag. Rows are reused through a ViewHolder in the view tag. On
 * each bind the checkbox gets the row position as its view id, and the one shared click listener
 * uses that id to find the item in the list. SetDelete only stores the flag, so rows change only
 * when getView runs again.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.biz.BizRule;

import java.util.ArrayList;

public class SaleEditAdt extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<SaleEditMainItem> mArrList = null;
	private int mLayoutID;
	private MyApp myapp;
	/**
	 * Delete mode; when true every bound row shows its checkbox, and its checked state mirrors
	 * isSelected.
	 */
	private boolean mIsDelete = false ;

	public SaleEditAdt (Context context, int layout,
			ArrayList<SaleEditMainItem> arrList, MyApp mapp) {
		super();

		this.mContext = context;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mArrList = arrList;
		this.mLayoutID = layout;
		this.myapp = mapp;
	}

	public void SetDelete(boolean flag){
		mIsDelete = flag ;
	}

	public boolean GetDeleteMode(){
		return mIsDelete ;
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
		public TextView txtSeq, txtPName, txtLine , txtSlip, txtBCode,
						txtPrice, txtQnt, txtBoxQnt, txtTot;
		public LinearLayout mainLine1 , mainLine2  ;
		public CheckBox CheckBoxSelect ;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View v = convertView;

		if (v == null) {

			v = mInflater.inflate(mLayoutID, parent, false);

			// ArrayList 값을 텍스트뷰에 적용
			holder = new ViewHolder() ;

			holder.txtSeq = (TextView) v.findViewById(R.id.item_sale_seq);
			holder.txtPName = (TextView) v.findViewById(R.id.item_sale_pname);
			holder.txtSlip = (TextView) v.findViewById(R.id.item_sale_slip_type);
			holder.txtLine = (TextView) v.findViewById(R.id.view_line) ;

			holder.txtBCode = (TextView) v.findViewById(R.id.item_sale_bcode);

			holder.txtPrice = (TextView) v.findViewById(R.id.item_sale_price);
			holder.txtQnt = (TextView) v.findViewById(R.id.item_sale_qnt);
			holder.txtBoxQnt = (TextView) v.findViewById(R.id.item_sale_boxqnt);
			holder.txtTot = (TextView) v.findViewById(R.id.item_sale_total);

			holder.mainLine1 = (LinearLayout) v.findViewById(R.id.main_line1) ;
			holder.mainLine2 = (LinearLayout) v.findViewById(R.id.main_line2) ;
			holder.CheckBoxSelect = (CheckBox) v.findViewById(R.id.ChecKBoxDeleteSelect) ;
			// The checkbox starts hidden and gets the shared listener once, when the row is
			// created.
			holder.CheckBoxSelect.setVisibility(View.GONE);
			holder.CheckBoxSelect.setOnClickListener(listener);

			v.setTag( holder ) ;

		} else {
			holder = (ViewHolder) v.getTag() ;
		}

		// The id is reset on every bind, because a recycled checkbox would otherwise point at the
		// item it showed before; e.g. a row reused for position 7 must toggle item 7.
		holder.CheckBoxSelect.setId(pos) ;
		if( mIsDelete ){
			holder.CheckBoxSelect.setVisibility(View.VISIBLE);
		}else{
			holder.CheckBoxSelect.setVisibility(View.GONE);
		}

		SaleEditMainItem item = mArrList.get(pos);

		// 색깔적용

		holder.txtSeq.setText(String.valueOf(pos + 1));
		holder.txtPName.setText(BizRule.joinPNameNorm(item.prodName, item.prodNorm ));

		// Even row numbers, counted from 1, get a tinted background: position 1 is row 2 and is
		// tinted, position 0 is row 1 and stays transparent. The else branch clears a tint left on
		// a recycled row.
		if (( pos + 1 ) % 2 == 0 ) {
			holder.mainLine1.setBackgroundColor(Color.rgb(218, 218, 255));
			holder.mainLine2.setBackgroundColor( Color.rgb(218, 218, 255)) ;
			holder.txtSlip.setBackgroundColor(Color.rgb(218, 218, 255)) ;
			holder.txtSeq.setBackgroundColor(Color.rgb(218, 218, 255));

		} else {

			holder.mainLine1.setBackgroundColor(Color.TRANSPARENT) ;
			holder.mainLine2.setBackgroundColor(Color.TRANSPARENT) ;
			holder.txtSlip.setBackgroundColor(Color.TRANSPARENT) ;
			holder.txtSeq.setBackgroundColor(Color.TRANSPARENT) ;
		}

		holder.txtSlip.setText( item.slip_type_name );
		// The slip type picks the text colour: one for 0, one for 10 and 11, one for 20 to 22; any
		// other type leaves the colour unchanged.
		switch (item.slip_type) {
		case 0:
			holder.txtSlip.setTextColor( 0xFF808080 );
			break;
		case 10:
		case 11:
			holder.txtSlip.setTextColor( 0xFFF08080 );
			break;
		case 20:
		case 21:
		case 22:

			holder.txtSlip.setTextColor( 0xFF4169E1 );
			break;
		default:
			break;
		}

		// Type 0 hides the slip label and its line; any other value shows them.
		if ( item.biz_type == 0 ) {
			holder.txtSlip.setVisibility( View.GONE );
			holder.txtLine.setVisibility( View.GONE );
		} else {
			holder.txtSlip.setVisibility( View.VISIBLE );
			holder.txtLine.setVisibility( View.VISIBLE );
		}

		holder.txtBCode.setText(item.barCode);
		holder.txtPrice.setText(myapp.getPriFormat(item.price));
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));

		// A zero box quantity hides the field; otherwise the value is formatted with the decimal
		// format.
		if (  item.boxqnt == 0 ) {
			holder.txtBoxQnt.setVisibility(View.GONE);
		} else {
			holder.txtBoxQnt.setText(myapp.getDecFormat(item.boxqnt));
			holder.txtBoxQnt.setVisibility(View.VISIBLE);
		}

		holder.txtTot.setText(myapp.getWonFormat(item.total));
		
		// Outside delete mode the checkbox is hidden, so its checked state is left as it was.
		if( mIsDelete){
			holder.CheckBoxSelect.setChecked( item.isSelected ); ;
		}
		
		// For type 0, price and total stay hidden unless the authorization lookup for
		// "(GV)BuyPriceShow" returns true; INVISIBLE keeps their space, so the row layout does not
		// shift.
		if (item.biz_type == 0 && ! myapp.newAuthz.GetValue("(GV)BuyPriceShow" , 0 )) {
			holder.txtPrice.setVisibility( View.INVISIBLE );
			holder.txtTot.setVisibility( View.INVISIBLE );
		} else {
			holder.txtPrice.setVisibility( View.VISIBLE );
			holder.txtTot.setVisibility( View.VISIBLE );
		}

		return v;
	}
	

	private final View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			//체크한 종류에 따라 아이템의 내용변경
			if(v instanceof CheckBox) {
				CheckBox c = (CheckBox) v;

				// The checkbox id holds the row position set in getView, so this flips that item's
				// flag; the adapter is not notified, since the clicked checkbox already shows its
				// own new state.
				SaleEditMainItem currentItem =  mArrList.get( c.getId()) ;
				if( currentItem != null ){
					if( currentItem.isSelected ){
						currentItem.isSelected = false ;
					}else{
						currentItem.isSelected = true ;
					}
				}
			}
		}
	};	
	
}
