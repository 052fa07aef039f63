/*
 * Binds a list of MESMenu2Item work orders to the rows of an Android list. Each row shows the code
 * with its lot number, the product name, the equipment name, the formatted order quantity and a
 * colored work-state label. The label depends on comparing each item's rout_code with the routing
 * step given to the constructor. Rows are recycled through a ViewHolder stored in the view tag, so
 * each bind rewrites every field. The list is kept by reference, so changes the caller makes to it
 * show on the next bind.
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

public class MESMenu2Adt extends BaseAdapter {

    private Context mContext;
    private boolean mIsPlanMode;
    private ArrayList<MESMenu2Item> mArrList;
    private LayoutInflater mInflater;
    private int mLayoutID;
	private MyApp myapp;
    /**
     * Routing step that this list represents; getView compares it with each item's rout_code to
     * choose the label.
     */
    private int mRoutSeq;
 
    public MESMenu2Adt(Context context, int alayout, ArrayList<MESMenu2Item> aarr, MyApp aitem, int routCode) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stored by reference rather than copied, so the adapter and the caller share one list.
        mArrList = aarr;
        mLayoutID = alayout;
        myapp = aitem;
        mRoutSeq= routCode;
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
        // The id is just the position, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its five text views are cached in a holder. Recycled rows
        // take the holder from their tag and skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
 
            holder.txtCode = (TextView) convertView
                    .findViewById(R.id.item_mes_code);
            holder.txtPName = (TextView) convertView
                    .findViewById(R.id.item_mes_pname);
            holder.txtEquip = (TextView) convertView
                    .findViewById(R.id.item_mes_equip);
            holder.txtQnt = (TextView) convertView
                    .findViewById(R.id.item_mes_qnt);
            holder.TextViewWorkState= (TextView) convertView
            		 .findViewById(R.id.TextViewWorkState);
 
            convertView.setTag(holder);
 
        } else {
            holder = (ViewHolder) convertView.getTag();
 
        }
        MESMenu2Item item = mArrList.get(position);
 
        // For example, code "W100" with orderLOT_seq 3 shows as "W100_L3".
        holder.txtCode.setText(item.code
        		+"_L"+item.orderLOT_seq);
        holder.txtPName.setText(item.prodName);
        holder.txtEquip.setText(item.equip_name);
        holder.txtQnt.setText(myapp.getQntFormat(item.order_qty));
        // Cleared first because a recycled row may still show the previous item's label. Items
        // with rout_code below mRoutSeq keep this empty text.
        holder.TextViewWorkState.setText("");
        // Current routing step shows its work state; later steps count as finished
        if(item.rout_code==mRoutSeq){
        	// Only work_state values 0 (red "작업준비"), 1 (blue "작업시작") and 2 (green "작업종료") get a
        	// label. Any other value, such as the default -1, leaves it empty.
        	if(item.work_state==0) {
        		holder.TextViewWorkState.setTextColor(Color.parseColor("#FF0000"));
        		holder.TextViewWorkState.setText("작업준비");
	        }else if(item.work_state==1) {
	            holder.TextViewWorkState.setTextColor(Color.parseColor("#0000FF"));
	            holder.TextViewWorkState.setText("작업시작");
	        }
	        else if(item.work_state==2) {
	            holder.TextViewWorkState.setTextColor(Color.parseColor("#00FF00"));
	            holder.TextViewWorkState.setText("작업종료");
	        }
        }
        else if(item.rout_code>mRoutSeq){
        	// The work_state is ignored here. For example, with mRoutSeq 2, an item with rout_code
        	// 3 always shows the green "작업종료".
        	holder.TextViewWorkState.setTextColor(Color.parseColor("#00FF00"));
        	holder.TextViewWorkState.setText("작업종료");
        }
        return convertView;
    }
    /**
     * Caches the row's text views so each bind needs no view lookups.
     */
    private class ViewHolder {
        TextView txtCode;
        TextView txtPName;
        TextView txtEquip;
        TextView txtQnt;
        TextView TextViewWorkState;
    }
 
}
