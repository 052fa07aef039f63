/*
 * Feeds a list of MultiPrice entries into an Android list view, one row per entry, showing its
 * price name, type name, input price and calculated price. The adapter reads the list it was given
 * directly, so each row shows whatever that list holds when the view next asks for it.
 */
package co.briberix.jego3s.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.Data.MultiPrice;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class SelectMultiPriceDialogAdapter extends BaseAdapter{
	public SelectMultiPriceDialogActivity activity;
	public MyApp myapp;
	
	public ArrayList<MultiPrice> mArrayList;
	private LayoutInflater mInflater;
	
	public SelectMultiPriceDialogAdapter(SelectMultiPriceDialogActivity act, MyApp myapp, ArrayList<MultiPrice> array) {
		super();
		this.activity = act;
		this.myapp = myapp;
		this.mArrayList = array;
		// The inflater comes from the activity, so rows are inflated with that activity's context
		// and theme.
		this.mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id no longer points to the same entry once the list
		// changes order.
		return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
       		ViewHolder viewHolder;
		// A recycled row already holds its ViewHolder in its tag, so the four findViewById lookups
		// run only when a new row is inflated.
		if(convertView == null){
	    	   convertView = mInflater.inflate(R.layout.selectmultipricedialogadtlayout, parent, false);

	    	   viewHolder = new ViewHolder();
	    	   viewHolder.TextViewPname = (TextView) convertView.findViewById(R.id.TextViewPname);
	    	   viewHolder.TextViewType = (TextView) convertView.findViewById(R.id.TextViewType);
	    	   viewHolder.TextViewInput = (TextView) convertView.findViewById(R.id.TextViewInput);
	    	   viewHolder.TextViewResult = (TextView) convertView.findViewById(R.id.TextViewResult);
	    	   
	    	   convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
	    	   
		MultiPrice multi = mArrayList.get(position);
		
		viewHolder.TextViewPname.setText(multi.priceName);
		viewHolder.TextViewType.setText(multi.priceTypeName);
		// Both amounts go through the app's won formatter rather than being shown as raw numbers.
		viewHolder.TextViewInput.setText(myapp.getWonFormat(multi.price));
		viewHolder.TextViewResult.setText(myapp.getWonFormat(multi.priceCal));
		
	       return convertView;
    }

	private class ViewHolder{
		TextView TextViewPname;
		TextView TextViewType;
		TextView TextViewInput;
		TextView TextViewResult;
	}
	
}
