/*
 * Binds MESMenu2Item rows to list views. Each row shows the code with its lot number on a second
 * line, the product name, the item's qty and its order_qty. Both quantities are formatted by
 * myapp.getQntFormat. Rows are recycled through a ViewHolder kept in the view tag. The list is
 * shared with the caller by reference, and row ids are simply positions.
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

public class MESMenu2_2Adt extends BaseAdapter {

    private Context mContext;
    private boolean mIsPlanMode;
    private ArrayList<MESMenu2Item> mArrList;
    private LayoutInflater mInflater;
    private int mLayoutID;
	private MyApp myapp;
 
    /**
     * Keeps the given list by reference and gets the inflater once for all rows.
     */
    public MESMenu2_2Adt(Context context, int alayout, ArrayList<MESMenu2Item> aarr, MyApp aitem) {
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
        // Ids equal positions, so they are not stable when the list changes.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a new row and caches its four text views in a holder; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
 
            holder.txtCode = (TextView) convertView
                    .findViewById(R.id.item_mes_code);
            holder.txtPName = (TextView) convertView
                    .findViewById(R.id.item_mes_pname);
            holder.txtQnt = (TextView) convertView
                    .findViewById(R.id.item_mes_qnt);
            holder.txtOrderQnt = (TextView) convertView
                    .findViewById(R.id.item_mes_order_qnt);
            
 
            convertView.setTag(holder);
 
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        MESMenu2Item item = mArrList.get(position);
        // The newline splits the label over two lines; for example, code "W100" with lot 3 shows
        // "W100" and then "_L3".
        holder.txtCode.setText(item.code
        		+"\n_L"+item.orderLOT_seq);
        
        holder.txtPName.setText(item.prodName);
        // qty goes to item_mes_qnt and order_qty to item_mes_order_qnt. All four views are set on
        // every bind, so a recycled row keeps nothing from its last item.
        holder.txtQnt.setText(myapp.getQntFormat(item.qty));
        holder.txtOrderQnt.setText(myapp.getQntFormat(item.order_qty));
        return convertView;
    }
    /**
     * Holds the row's four text views between binds.
     */
    private class ViewHolder {
        TextView txtCode;
        TextView txtPName;
        TextView txtQnt;
        TextView txtOrderQnt;
    }
 
}
