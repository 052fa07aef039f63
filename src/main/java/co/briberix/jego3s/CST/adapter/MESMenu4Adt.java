/*
 * Binds MESMenu4Item box-pack records to list rows. Each row shows the lot, the date, the
 * formatted boxpackqty and the box state, and the state is colored red when it equals "비포장". The
 * layout's view ids are reused under other meanings: the lot goes in item_mes_code, the date in
 * item_mes_pname, the quantity in item_mes_order_qnt and the state in item_mes_qnt. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package co.briberix.jego3s.CST.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class MESMenu4Adt extends BaseAdapter {

    private Context mContext;
    private boolean mIsPlanMode;
    private ArrayList<MESMenu4Item> mArrList;
    private LayoutInflater mInflater;
    private int mLayoutID;
	private MyApp myapp;
 
    /**
     * Keeps the given list by reference and gets the inflater once for all rows.
     */
    public MESMenu4Adt(Context context, int alayout, ArrayList<MESMenu4Item> aarr, MyApp aitem) {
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
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated and its four views are cached. The holder fields are named for
            // box-pack data, but they point at the ids listed for the layout.
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
 
            holder.txtBoxpacklot = (TextView) convertView
                    .findViewById(R.id.item_mes_code);
            holder.txtBoxpackdate = (TextView) convertView
                    .findViewById(R.id.item_mes_pname);
            holder.txtBoxpackqty = (TextView) convertView
                    .findViewById(R.id.item_mes_order_qnt);
            holder.txtBoxpackbox_state = (TextView) convertView
                    .findViewById(R.id.item_mes_qnt);
 
            convertView.setTag(holder);
 
        } else {
            holder = (ViewHolder) convertView.getTag();
 
        }
        MESMenu4Item item = mArrList.get(position);
 
        holder.txtBoxpacklot.setText(item.boxpacklot);
        holder.txtBoxpackdate.setText(item.boxpackdate);
        // boxpackqty is a double and is formatted by myapp.getQntFormat.
        holder.txtBoxpackqty.setText(myapp.getQntFormat(item.boxpackqty));
        holder.txtBoxpackbox_state.setText(item.boxpackbox_state);
        
        // The color is set on both branches because a recycled row may still be red from an
        // earlier "비포장" item. For example, state "포장" after a "비포장" row turns back to black.
        if(item.boxpackbox_state.toString().equals("비포장"))holder.txtBoxpackbox_state.setTextColor(Color.RED);
        else holder.txtBoxpackbox_state.setTextColor(Color.BLACK);
 
        return convertView;
    }
    /**
     * Holds the row's four text views between binds.
     */
    private class ViewHolder {
        TextView txtBoxpacklot;
        TextView txtBoxpackdate;
        TextView txtBoxpackqty;
        TextView txtBoxpackbox_state;
    }
 
}
