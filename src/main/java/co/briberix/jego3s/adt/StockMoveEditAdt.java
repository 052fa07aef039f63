/*
 * Binds an editable stock-move list in which each row has a selection checkbox. One shared click
 * listener writes each checkbox state back into its item's isSelected, and getCheckedPositions
 * later reads those flags back as indexes. Price and amount columns are bound only when the app's
 * sale-amount setting is on and the adapter is not in plan mode. The box-quantity text is shown or
 * hidden per row.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.biz.BizRule;

import java.util.ArrayList;

public class StockMoveEditAdt extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<StockMoveEditMainItem> mArrList;
	private int mLayoutID;

	private MyApp myapp;

	private boolean mIsPlanMode;

	public StockMoveEditAdt(Context context,  int layoutID,
			ArrayList<StockMoveEditMainItem> arr,
			MyApp myapp,
			boolean isPlanMode) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arr;
		mLayoutID = layoutID;
		this.myapp = myapp;
		this.mIsPlanMode = isPlanMode;
	}	
	public int getCount() {
		return mArrList.size();
	}
	
	public Object getItem(int pos) {
		return mArrList.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}	
	
	public View getView(int pos, View itemLayout,  ViewGroup parent) {
		View v = itemLayout;
		ViewHolder holder;
		
		if (itemLayout == null) {
			v = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();

			holder.txtSeq = v.findViewById(R.id.item_stock_move_seq);
			holder.txtPName = v.findViewById(R.id.item_stock_move_pname);
			holder.txtQnt = v.findViewById(R.id.item_stock_move_qnt);
			holder.txtBoxQnt = v.findViewById(R.id.item_stock_move_boxqnt);

			// When this condition is false, the price and amount holder fields stay null. The bind
			// step below tests the same condition, so they are never used in that case, as long as
			// the flag does not change while inflated rows are still being reused.
			if(myapp.isUseStockMoveSaleamount && !mIsPlanMode) { //단가,금액 사용설정일때
				holder.txtSaleprice = v.findViewById(R.id.item_stock_move_saleprice);
				holder.txtSaleamount = v.findViewById(R.id.item_stock_move_saleamount);
			}
			
			holder.chkSelected = v.findViewById(R.id.item_stock_move_selected);
			// A single listener serves every row; it tells rows apart only by the checkbox id.
			holder.chkSelected.setOnClickListener(listener);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}		

		// This must run on every bind, not only at inflation, because a reused view moves to a new
		// position and its old id would send clicks to the wrong item.
		holder.chkSelected.setId(pos);

		StockMoveEditMainItem item = mArrList.get(pos);
		// The sequence shown is 1-based, so position 0 displays "1".
		holder.txtSeq.setText(String.valueOf(pos + 1));
		holder.txtPName.setText(BizRule.joinPNameNorm(item.prodName, item.prodNorm));
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));

		if(myapp.isUseStockMoveSaleamount && !mIsPlanMode) { //단가,금액 사용설정일때
			holder.txtSaleprice.setText(myapp.getPriFormat(item.saleprice));
			holder.txtSaleamount.setText(myapp.getPriFormat(item.saleamount));
		}
		
		// The checkbox is reset from the item on every bind, so a reused view does not carry over
		// the previous row's check.
		holder.chkSelected.setChecked(item.isSelected);

		// Visibility is set in both branches because reused views keep their last state. For
		// example, with box management on, boxqnt 2 and piceqnt 5 show as "(2 / 5)" using the
		// app's decimal format.
		if(item.boxqnt == 0) {
			holder.txtBoxQnt.setVisibility(View.GONE);
		}
		else {
			if(myapp.getManageMentBox()) {
				holder.txtBoxQnt.setText("("+myapp.getDecFormat(item.boxqnt)
						+ " / " + myapp.getDecFormat(item.piceqnt)
				+")");
			} else {
				holder.txtBoxQnt.setText(myapp.getDecFormat(item.boxqnt));
			}

			holder.txtBoxQnt.setVisibility(View.VISIBLE);
		}
		
		return v;
	}

	private class ViewHolder {
		TextView txtSeq;
		TextView txtPName;
		TextView txtQnt;
		TextView txtBoxQnt;
		CheckBox chkSelected;

		TextView txtSaleprice;
		TextView txtSaleamount;
	}
	
	/**
	 * Returns indexes in ascending list order, or an empty list when nothing is selected; they are
	 * indexes into the adapter's current list.
	 */
	public ArrayList<Integer> getCheckedPositions() {
		ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
		for (int i = 0; i < mArrList.size(); i++) {
			StockMoveEditMainItem sItem = mArrList.get(i);
			if (sItem.isSelected) {
				selectedPositions.add(i);
			}
		}

		return selectedPositions;
	}
	
	// the checkbox id holds the list position (set in getView)
	private final View.OnClickListener listener = new View.OnClickListener () {
		public void onClick(View v) {
			if (v instanceof CheckBox) {
				CheckBox chk = (CheckBox)v;
				StockMoveEditMainItem item = mArrList.get(chk.getId());
				// Only unchecking calls notifyDataSetChanged; checking updates the flag without
				// redrawing the list.
				if (chk.isChecked()) {
					item.isSelected = true;
				} else {
					item.isSelected = false;
					notifyDataSetChanged();
				}
			}
		}};
}
