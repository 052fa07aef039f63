/*
 * Feeds an Android list with one row per purchase order, formatting each order's number, dates,
 * customer, product name and item counts into Korean-labelled text. The adapter keeps the list it
 * is given by reference and reads it on every getCount and getView call. getView inflates a row
 * layout only when the list offers no view to reuse, stores the looked-up text views in a
 * ViewHolder tag, and rebinds that holder on later reuse.
 */
package co.briberix.jego3s.wms.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.wms.Activity.CheckBuyOrdListActivity;
import co.briberix.jego3s.wms.Data.WMS_Buy_ord_m;

import java.util.ArrayList;

public class CheckBuyOrdListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    public CheckBuyOrdListActivity checkBuyOrdListActivity;
    public MyApp myapp;
    /**
     * Changes to this list show only after the list view asks the adapter again, as BaseAdapter
     * does after notifyDataSetChanged.
     */
    public ArrayList<WMS_Buy_ord_m> mListBuyOrd_m;

    public CheckBuyOrdListAdapter(MyApp myapp, ArrayList<WMS_Buy_ord_m> mListBuyOrd_m, CheckBuyOrdListActivity checkBuyOrdListActivity) {
        this.myapp = myapp;
        this.mListBuyOrd_m = mListBuyOrd_m;
        this.checkBuyOrdListActivity = checkBuyOrdListActivity;
        // The activity must be non-null here, since the inflater comes from its system service.
        mInflater = (LayoutInflater) checkBuyOrdListActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list throws here, so callers pass an empty list when there are no orders.
        return mListBuyOrd_m.size();
    }

    @Override
    public Object getItem(int position) {
        return mListBuyOrd_m.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are inserted or removed ahead
        // of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Lookups run only for a newly inflated row; a reused row takes its holder back from the
        // tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.checkbuyordlistadapterlayoutnew, parent, false);

            holder = new ViewHolder();
            holder.TextViewOrdNumber = (TextView) convertView.findViewById(R.id.TextViewOrdNumber);

            holder.TextViewOrdDate = (TextView) convertView.findViewById(R.id.TextViewOrdDate);
            holder.TextViewDeliverDate = (TextView) convertView.findViewById(R.id.TextViewDeliverDate);
            holder.TextViewCustomer = (TextView) convertView.findViewById(R.id.TextViewCustomer);
            holder.TextViewProductName = (TextView) convertView.findViewById(R.id.TextViewProductName);
            holder.TextViewProductLoadCount = (TextView) convertView.findViewById(R.id.TextViewProductLoadCount);
            holder.TextViewProductCount = (TextView) convertView.findViewById(R.id.TextViewProductCount);
            holder.TextViewProductCheckCount = (TextView) convertView.findViewById(R.id.TextViewProductCheckCount);
            holder.TextViewProductNotCheckCount = (TextView) convertView.findViewById(R.id.TextViewProductNotCheckCount);
            holder.TextViewProductRelaseCount = (TextView) convertView.findViewById(R.id.TextViewProductRelaseCount);



            // Hidden once at inflation, so every reused row keeps this view hidden.
            holder.TextViewProductRelaseCount.setVisibility(View.GONE);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }



            WMS_Buy_ord_m item = mListBuyOrd_m.get(position);
            // A null entry skips all setText calls, so a reused row keeps the text it last showed.
            if(item != null){
                holder.TextViewOrdNumber.setText("발주번호: "+ Integer.toString(item.midx));

                holder.TextViewOrdDate.setText("주문일자: "+ item.orddate);
                holder.TextViewDeliverDate.setText("납품예정일: "+ item.deliverydate);
                holder.TextViewCustomer.setText("거래처명: "+ item.customerName);
                holder.TextViewProductName.setText("상품명: "+ item.pname);

                holder.TextViewProductCount.setText("총 "+ item.total + "건");
                // With count_load 3 and count_check 2, this field shows 3 and the checked field
                // shows 5.
                holder.TextViewProductLoadCount.setText("적재완료: "+item.count_load+"건");
                // loaded items count as checked too
                holder.TextViewProductCheckCount.setText("검수완료: "+(item.count_load+item.count_check)+"건");
                holder.TextViewProductNotCheckCount.setText("미검수: "+item.count_noCheck+"건");
            }

        return convertView;
    }

    /**
     * Holds the row's text views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder {
        TextView TextViewOrdNumber;
        TextView TextViewOrdDate;
        TextView TextViewDeliverDate;
        TextView TextViewCustomer;
        TextView TextViewProductName;
        TextView TextViewProductLoadCount;
        TextView TextViewProductCount;

        TextView TextViewProductCheckCount;
        TextView TextViewProductNotCheckCount;

        TextView TextViewProductRelaseCount;

    }



}
