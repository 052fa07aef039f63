/*
 * Shows a list of SaleOrd_M order headers for DeliveryCheckAct, one row per list element, in list
 * order. getView looks up each row's TextViews once when the row is inflated and stores them in a
 * ViewHolder tag, so recycled rows skip the lookups. Every bind then rewrites the row's fields
 * from the element at that position. The list is kept by reference, not copied, so getCount and
 * getView always read the caller's current contents.
 */
package co.briberix.jego3s.weblink;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class DeliveryCheckAdt extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Rows in display order; getCount, getItem and getView all index it directly, so position i is
     * always element i.
     */
    private ArrayList<SaleOrd_M> arrayList;
    private DeliveryCheckAct mContext;
    /**
     * Application object, used here only to format the total amount as won.
     */
    private MyApp myapp;

    public DeliveryCheckAdt(DeliveryCheckAct context, ArrayList<SaleOrd_M> array) {
        arrayList = array;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        myapp = (MyApp) mContext.getApplicationContext();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an item's id changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DeliveryCheckAdt.ViewHolder viewHolder;

        // A new row is inflated only when none is offered for reuse; passing the parent with
        // attach false applies the row XML's layout params without adding the view to the parent
        // twice.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.deliverycheckadtlayout, viewGroup,false);
            viewHolder = new DeliveryCheckAdt.ViewHolder();

            viewHolder.TextViewMidx = (TextView)convertView.findViewById(R.id.TextViewMidx);
            viewHolder.TextViewCompName = (TextView)convertView.findViewById(R.id.TextViewCompName);
            viewHolder.TextViewDriver = (TextView)convertView.findViewById(R.id.TextViewDriver);
            viewHolder.TextViewCount = (TextView)convertView.findViewById(R.id.TextViewCount);
            viewHolder.TextViewTotAmt = (TextView)convertView.findViewById(R.id.TextViewTotAmt);
            viewHolder.TextViewOrdState = (TextView)convertView.findViewById(R.id.TextViewOrdState);
            viewHolder.TextViewOrdName = (TextView)convertView.findViewById(R.id.TextViewOrdName);
            viewHolder.TextViewDataCreated = (TextView)convertView.findViewById(R.id.TextViewDataCreated);

            // The else branch reads this same holder back, so a reused row keeps its eight cached
            // lookups.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder =(DeliveryCheckAdt.ViewHolder)convertView.getTag();
        }

        SaleOrd_M item = arrayList.get(position);

        viewHolder.TextViewMidx.setText(Integer.toString(item.midx));
        viewHolder.TextViewCompName.setText(item.compAlias);
        viewHolder.TextViewCount.setText(Integer.toString(item.count));

        // An empty driver name clears the label.
        viewHolder.TextViewDriver.setText(TextUtils.isEmpty(item.driverName) ? "" : item.driverName);

        viewHolder.TextViewTotAmt.setText(myapp.getWonFormat(item.tot_amt));

        // State codes 0 to 3 each map to a fixed label; other values match no case.
        switch (item.ordstate) {
            case 0:
                viewHolder.TextViewOrdState.setText("신청");
                break;
            case 1:
                viewHolder.TextViewOrdState.setText("접수");
                break;
            case 2:
                viewHolder.TextViewOrdState.setText("배송");
                break;
            case 3:
                viewHolder.TextViewOrdState.setText("도착");
                break;
        }

        // Route 0 shows the ordering user's name; any other route, including the default -1, shows
        // a fixed label.
        if (item.route == 0) {
            viewHolder.TextViewOrdName.setText(item.userName);
        }
        else {
            viewHolder.TextViewOrdName.setText("온라인주문");
        }

        viewHolder.TextViewDataCreated.setText(item.dataCreated);

        return convertView;
    }

    private class ViewHolder {
        TextView TextViewMidx;
        TextView TextViewCompName;
        TextView TextViewDriver;
        TextView TextViewCount;
        TextView TextViewTotAmt;
        TextView TextViewOrdState;
        TextView TextViewOrdName;
        TextView TextViewDataCreated;
    }
}
