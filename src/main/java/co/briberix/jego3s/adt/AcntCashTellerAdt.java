/*
 * Binds a list of cash-teller entries to list rows. getView inflates the row layout only when
 * there is no view to recycle, and caches its eight child views in a ViewHolder stored as the view
 * tag. It then fills them from the AcntCashTellerItem at that position. A debit or credit of zero
 * shows blank, and any other amount goes through myapp.getWonFormat. When briefCont equals one of
 * four fixed marker texts, the row blanks its date, company and balance columns and tints both
 * line layouts; ordinary rows show those columns on a transparent background.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

// -----------------------------------------------------------------
// file    : AcntCashTellerAdt.java(현금출납 내역)
// project : jego3s
// -----------------------------------------------------------------
public class AcntCashTellerAdt extends BaseAdapter {
	private Context mContext;
	private int mLayoutID;
	/**
	 * Holds the caller's list object, not a copy, so its size and order define the rows; changes
	 * appear once the adapter is notified.
	 */
	private ArrayList<AcntCashTellerItem> mArrList;
	private LayoutInflater mInflater;
	
	private MyApp myapp;
	
	// 생성자
	public AcntCashTellerAdt(Context context, int layoutId, ArrayList<AcntCashTellerItem> arl, MyApp myapp) {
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
		
		// A null view means there is nothing to recycle; inflating with attachToRoot false applies
		// the parent's layout params and leaves adding the row to the list.
		if(view == null){
			view = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtDate  = (TextView)view.findViewById(R.id.item_date);
			holder.txtbrieftCont  = (TextView)view.findViewById(R.id.item_brief_cont);
			holder.txtdrAmt = (TextView)view.findViewById(R.id.item_dr_amt);
			holder.txtcrAmt = (TextView)view.findViewById(R.id.item_cr_amt);
			holder.txtcoName = (TextView)view.findViewById(R.id.item_co_name);
			holder.balance   = (TextView)view.findViewById(R.id.item_balance);
			holder.mainLine1 = (LinearLayout)view.findViewById(R.id.main_line1);
			holder.mainLine2 = (LinearLayout)view.findViewById(R.id.main_line2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		AcntCashTellerItem item = mArrList.get(pos);
		holder.txtbrieftCont.setText(item.briefCont);
		// Comparing a Double with 0.0 unboxes it, so drAmt and crAmt must be non-null for every
		// row.
		if( item.drAmt == 0.0 )
			holder.txtdrAmt.setText("");
		else
		  holder.txtdrAmt.setText(myapp.getWonFormat(item.drAmt));
		
		if( item.crAmt == 0.0 )
			holder.txtcrAmt.setText("");
		else
		  holder.txtcrAmt.setText(myapp.getWonFormat(item.crAmt));
		
		// Markers match only by exact text, inner spaces included, so a change in spacing sends
		// the row to the ordinary branch. Each branch sets the same three texts and both
		// backgrounds, because a recycled view still carries what the previous row left there.
		if( item.briefCont.equals("[전 기 이 월]") ){
			holder.txtDate.setText("");
			holder.txtcoName.setText("");
			holder.balance.setText("");
			holder.mainLine1.setBackgroundColor(Color.parseColor("#EEEEEE"));
			holder.mainLine2.setBackgroundColor(Color.parseColor("#EEEEEE"));
		}
		else if( item.briefCont.equals("[일     계]") ){
			holder.txtDate.setText("");
			holder.txtcoName.setText("");
			holder.balance.setText("");
			holder.mainLine1.setBackgroundColor(Color.parseColor("#d3d3d3"));
			holder.mainLine2.setBackgroundColor(Color.parseColor("#d3d3d3"));
		}
		else if( item.briefCont.equals("[월     계]") ){
			holder.txtDate.setText("");
			holder.txtcoName.setText("");
			holder.balance.setText("");
			holder.mainLine1.setBackgroundColor(Color.parseColor("#ffffe0"));
			holder.mainLine2.setBackgroundColor(Color.parseColor("#ffffe0"));
		}
		else if( item.briefCont.equals("[누     계]") ){
			holder.txtDate.setText("");
			holder.txtcoName.setText("");
			holder.balance.setText("");
			holder.mainLine1.setBackgroundColor(Color.parseColor("#90ee90"));
			holder.mainLine2.setBackgroundColor(Color.parseColor("#90ee90"));
		}
		else {
		  holder.txtDate.setText(item.dealDate);
			// The balance is unboxed here, so ordinary rows need a non-null balance, although
			// marker rows may leave it null.
			holder.balance.setText(myapp.getWonFormat(item.balance));
			holder.txtcoName.setText(item.coName);
			// Resetting to TRANSPARENT is needed, or a view reused from a marker row would keep
			// its tint.
			holder.mainLine1.setBackgroundColor(Color.TRANSPARENT);
			holder.mainLine2.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return view;
	}
	
	/**
	 * Caches findViewById results once per inflated row, so rebinding a recycled row only sets
	 * text and colors.
	 */
	private class ViewHolder {
		TextView txtDate;
		TextView txtbrieftCont;
		TextView txtdrAmt;
		TextView txtcrAmt;
		TextView txtcoName;
		TextView balance;
		LinearLayout mainLine1;
		LinearLayout mainLine2;
	}
	
	// 단위아이템 클레스
	public class AcntCashTellerItem {
		public String dealDate   = null;;
		public String briefCont  = null;;
		public Double drAmt      = null;;
		public Double crAmt      = null;;
		public String coName     = null;;
		public Double balance    = null;;
		
		public AcntCashTellerItem(String _deal_date, String _brief_cont, Double _dr_amt,
				Double _cr_amt, String _co_name , Double _balance){
			dealDate = _deal_date;
			briefCont = _brief_cont;
			drAmt = _dr_amt;
			crAmt = _cr_amt;
			coName = _co_name;
			balance = _balance;
		}
	}
}
