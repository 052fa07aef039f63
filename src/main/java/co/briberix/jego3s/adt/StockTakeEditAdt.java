/*
 * Binds stock-take edit rows, each showing a 1-based sequence number, the product name joined with
 * its norm, the current stock and the entered quantity. Row views are inflated once and reused
 * through a holder kept in the view tag. The list is held by reference, so callers change it and
 * then refresh the adapter.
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
import co.briberix.jego3s.biz.BizRule;

import java.util.ArrayList;

public class StockTakeEditAdt extends BaseAdapter
{
	private Context          mContext;
	private LayoutInflater   mInflater;
	private ArrayList<StockTakeEditMainItem> mArrList;
	private int              mLayoutID;

	private MyApp myapp;

	public StockTakeEditAdt(Context context, 
							int layoutID, 
							ArrayList<StockTakeEditMainItem> arr,
							MyApp myapp)
	{
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arr;
		mLayoutID = layoutID;
		this.myapp = myapp;
	}

	@Override
	public int getCount() 
	{
		return mArrList.size();
	}

	public Object getItem(int pos) 
	{
		return mArrList.get(pos);
	}

	public long getItemId(int pos)
	{
		// The position doubles as the id, so ids are not stable across changes to the list.
		return pos;
	}

	public View getView(int pos, View itemLayout,  ViewGroup parent)
	{
		View v = itemLayout;
		ViewHolder holder;

		if (itemLayout == null)
		{
			// Inflated against the parent without attaching, because the ListView attaches the row
			// itself.
			v = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();

			holder.txtSeq = v.findViewById(R.id.item_stock_take_seq);
			holder.txtPName = v.findViewById(R.id.item_stock_take_pname);
			holder.txtCurStock = v.findViewById(R.id.item_stock_take_curstock);
			holder.txtQnt = v.findViewById(R.id.item_stock_take_qnt);

			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)v.getTag();
		}

		StockTakeEditMainItem item = mArrList.get(pos);
		// Numbering starts at 1: position 0 shows "1".
		holder.txtSeq.setText(String.valueOf(pos + 1));
		holder.txtPName.setText(BizRule.joinPNameNorm(item.prodName, item.prodNorm));
		holder.txtCurStock.setText(myapp.getQntFormat(item.curStock));
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));

		return v;
	}

	private class ViewHolder
	{
		TextView txtSeq;
		TextView txtPName;
		TextView txtCurStock;
		TextView txtQnt;
	}
}
