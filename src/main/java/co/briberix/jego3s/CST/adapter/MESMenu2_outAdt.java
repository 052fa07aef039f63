/*
 * Binds MESMenu2_outItem rows to list views that show just two values: the customer and the
 * integer outqty formatted by myapp.getQntFormat. Rows are recycled through a ViewHolder kept in
 * the view tag. The list is held by reference, so the caller's changes to it show on the next
 * bind. Row ids are positions.
 */
package co.briberix.jego3s.CST.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class MESMenu2_outAdt  extends BaseAdapter {

    private Context mContext;
    private boolean mIsPlanMode;
    private ArrayList<MESMenu2_outItem> mArrList;
    private LayoutInflater mInflater;
    private int mLayoutID;
	private MyApp myapp;
 
    /**
     * Keeps the given list by reference and gets the inflater once.
     */
    public MESMenu2_outAdt(Context context, int alayout, ArrayList<MESMenu2_outItem> aarr, MyApp aitem) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrList = aarr;
        mLayoutID = alayout;
        myapp = aitem;
    }
 
    @Override
    public int getCount() {
        return mArrList.size();
    }
 
    @Override
    public Object getItem(int position) {
        return mArrList.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The id is the position, so it moves with the list when items are inserted or removed.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a new row and caches its two text views in a holder. A recycled row gets the
        // holder back from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
 
            holder.txtCustomer = (TextView) convertView
                    .findViewById(R.id.item_mes_customer);
            holder.txtOutQty = (TextView) convertView
                    .findViewById(R.id.item_mes_outqty);
 
            convertView.setTag(holder);
 
        } else {
            holder = (ViewHolder) convertView.getTag();
 
        }
        MESMenu2_outItem item = mArrList.get(position);
 
        // Both views are set on every bind, so a recycled row shows only the current item.
        holder.txtCustomer.setText(item.customer);
        
        holder.txtOutQty.setText(myapp.getQntFormat(item.outqty));
        

        return convertView;
    }
    /**
     * Holds the row's two text views between binds.
     */
    private class ViewHolder {
        TextView txtCustomer;
        TextView txtOutQty;
    }
 
}
