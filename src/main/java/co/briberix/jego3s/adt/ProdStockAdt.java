/*
 * Shows a list of ProdStockItem rows, each with a storehouse name and a stock text.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.R;

import java.util.List;

public class ProdStockAdt extends BaseAdapter{

	private Context mContext;
	private int mResource;
	private List<ProdStockItem> mList;

	private LayoutInflater mInflater;

	/**
	 * These point at the views of the row most recently bound; getView looks them up and fills
	 * them in the same call, so they carry nothing between calls.
	 */
	private TextView mTextViewStorehouse, mTextViewStock;

	public ProdStockAdt(Context context, int resource, List<ProdStockItem> list) {
		super();
		mContext = context;
		mResource = resource;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// The inflater is fetched only when a new row is needed, and the row is inflated
			// without a parent view.
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(mResource, null);
		}

		ProdStockItem item = mList.get(position);
		if (mList != null) {
			// The lookup runs on every call, recycled rows included, since no holder is kept in
			// the view's tag.
			initListViewItem(v);
			setListViewItem(item);
		}

		return v;
	}

	private void initListViewItem(View view) {
		mTextViewStorehouse = (TextView) view.findViewById(R.id.prod_stock_row_storehouse);
		mTextViewStock = (TextView) view.findViewById(R.id.prod_stock_row_stock);
	}

	private void setListViewItem(ProdStockItem item) {
		mTextViewStorehouse.setText(item.getStorehouse());
		mTextViewStock.setText(item.getStock());
	}
}
