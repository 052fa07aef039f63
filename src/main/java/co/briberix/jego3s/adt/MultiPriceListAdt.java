/*
 * Shows MultiPriceListItem entries in a list, with one inflated row per entry showing its
 * sequence, applied price and bigo text. No view holder is kept, so each getView call looks up the
 * three TextViews again.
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

public class MultiPriceListAdt extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private int mResource;
	private List<MultiPriceListItem> mList;
	
	public MultiPriceListAdt(Context context, int mResource, List<MultiPriceListItem> list)
	{
		this.mContext = context;
		this.mResource = mResource;		
		this.mList = list;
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
		
		if(convertView == null)
		{
            // The inflater is fetched whenever a new row must be built; recycled rows skip this
            // step.
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
            convertView = mInflater.inflate(mResource, null);
		}
		
		MultiPriceListItem item = mList.get(position);
		
		// With a null entry, the recycled view keeps the previous row's texts.
		if(item != null)
		{
			TextView txtItemSeq = (TextView) convertView.findViewById(R.id.txt_item_seq);
			// A sequence of "3" is shown as "3.". The applied price goes through
			// String.valueOf(double), so 1500 appears as "1500.0".
			txtItemSeq.setText(item.getSeq()+".");
			
			TextView txtItemApplyPrice = (TextView) convertView.findViewById(R.id.txt_item_apply_price);
			txtItemApplyPrice.setText(String.valueOf(item.getApplyPrice()));
			
			TextView txtItemBigo = (TextView) convertView.findViewById(R.id.txt_item_bigo);
			txtItemBigo.setText(item.getBigo());
			
		}
				
		return convertView;
	}


	
}
