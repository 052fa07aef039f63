/*
 * Binds SaleList1Item sale lines to rows of a caller-supplied layout. Each row shows a trimmed
 * date, company alias, product name with spec, barcode, price, quantity and total. Child views are
 * looked up once per inflated row and kept in a ViewHolder tag. Number formatting comes from the
 * shared MyApp instance.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.Data.SaleList1Item;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class SaleList1Adt extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SaleList1Item> mArrList; // 원본
	private int mLayoutID;

	private MyApp myapp;

	private class ViewHolder {
		TextView txtDate;
		TextView txtPName;
		TextView txtCompAlias;
		TextView txtBCode;
		TextView txtPrice;
		TextView txtQnt;
		TextView txtTot;
	}

	public SaleList1Adt(Context context, int layout,
			ArrayList<SaleList1Item> arr, MyApp myapp) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The caller's list is kept by reference, so it must be non-null and any change to it is
		// read on the next bind.
		mArrList = arr;
		mLayoutID = layout;
	
		this.myapp = myapp;
	}

	public int getCount() {
		return mArrList.size();
	}

	public Object getItem(int position) {
		return mArrList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();

			holder.txtDate = (TextView) convertView.findViewById(R.id.item_sale_date);
			holder.txtPName = (TextView) convertView.findViewById(R.id.item_sale_pname);
			holder.txtCompAlias = (TextView) convertView.findViewById(R.id.item_sale_compalias);
			
			holder.txtBCode = (TextView) convertView.findViewById(R.id.item_sale_bcode);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.item_sale_price);
			holder.txtQnt = (TextView) convertView.findViewById(R.id.item_sale_qnt);
			holder.txtTot = (TextView) convertView.findViewById(R.id.item_sale_total);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SaleList1Item items = mArrList.get(position);
		// A null entry skips all binding, so a recycled row keeps the text of whatever item it
		// last showed.
		if (items != null) {
			
			// substring(5) drops the first five characters, so a value of the form YYYY-MM-DD
			// shows as MM-DD. A dealDate shorter than five characters throws
			// StringIndexOutOfBoundsException.
			holder.txtDate.setText(items.dealDate.substring(5));

			holder.txtCompAlias.setText("");
			holder.txtCompAlias.setText(items.compAlias);
			
			// Plain string concatenation, so a null prodName or prodNorm appears as the word null.
			holder.txtPName.setText(items.prodName +" " +items.prodNorm);
			holder.txtBCode.setText(items.barCode);	
			
			// Price uses getPriFormat, while the total uses getWonFormat, so the two can be
			// formatted differently.
			holder.txtPrice.setText(myapp.getPriFormat(items.price));
			holder.txtQnt.setText(myapp.getQntFormat(items.qnt));
			holder.txtTot.setText(myapp.getWonFormat(items.total));
		}

		return convertView;
	}
	
}
