/*
 * Shows one list row per sale-order summary, with its number, dates, customer, product and stage
 * counts. A row layout is inflated only when no recycled view is passed in. Its ten text views are
 * looked up once and kept in a holder stored as the view's tag, so recycled rows skip the lookups.
 * The adapter's count, items and ids all come from the list given to the constructor, and getView
 * formats each record's fields into Korean labels.
 */
package co.briberix.jego3s.wms.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.wms.Activity.CheckSaleOrdListActivity;
import co.briberix.jego3s.wms.Data.WMS_Sale_ord_m;

import java.util.ArrayList;

public class CheckSaleOrdListAdapter extends BaseAdapter {
    public CheckSaleOrdListActivity checkSaleOrdListActivity;
    public MyApp myapp;
    /**
     * Shared by reference with the caller, so changes to that list appear once the adapter is
     * notified. It must be non-null before the list view asks for a count.
     */
    public ArrayList<WMS_Sale_ord_m> mListSale_m = null;
    private LayoutInflater mInflater;

    public CheckSaleOrdListAdapter(CheckSaleOrdListActivity checkSaleOrdListActivity, ArrayList<WMS_Sale_ord_m> listSale_m, MyApp myApp) {

        this.myapp = myApp;
        this.mListSale_m = listSale_m;
        this.checkSaleOrdListActivity = checkSaleOrdListActivity;
        // The inflater comes from the activity, so the activity must be non-null when the adapter
        // is built.
        this.mInflater = (LayoutInflater) checkSaleOrdListActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.mListSale_m.size();
    }

    public Object getItem(int i) {
        return this.mListSale_m.get(i);
    }

    public long getItemId(int i) {
        // The id is just the position, so it does not stay with an order if the list is reordered.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflating with attachToRoot false lets the list view attach the row itself. The holder
        // set as the tag here is what the else branch reads back for recycled rows.
        if (view == null) {
            view = this.mInflater.inflate(R.layout.checkbuyordlistadapterlayoutnew, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.TextViewOrdNumber = (TextView) view.findViewById(R.id.TextViewOrdNumber);
            viewHolder.TextViewOrdDate = (TextView) view.findViewById(R.id.TextViewOrdDate);
            viewHolder.TextViewDeliverDate = (TextView) view.findViewById(R.id.TextViewDeliverDate);
            viewHolder.TextViewCustomer = (TextView) view.findViewById(R.id.TextViewCustomer);
            viewHolder.TextViewProductName = (TextView) view.findViewById(R.id.TextViewProductName);
            viewHolder.TextViewProductLoadCount = (TextView) view.findViewById(R.id.TextViewProductLoadCount);
            viewHolder.TextViewProductCount = (TextView) view.findViewById(R.id.TextViewProductCount);
            viewHolder.TextViewProductCheckCount = (TextView) view.findViewById(R.id.TextViewProductCheckCount);
            viewHolder.TextViewProductNotCheckCount = (TextView) view.findViewById(R.id.TextViewProductNotCheckCount);
            viewHolder.TextViewProductRelaseCount = (TextView) view.findViewById(R.id.TextViewProductRelaseCount);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        WMS_Sale_ord_m saleOrd = this.mListSale_m.get(i);
        // For a null record nothing is set, so a recycled row keeps the text of the order it
        // showed before.
        if (saleOrd != null) {
            viewHolder.TextViewOrdNumber.setText("주문번호: " + saleOrd.midx);
            viewHolder.TextViewOrdDate.setText("주문일자: " + saleOrd.ordDate);
            viewHolder.TextViewDeliverDate.setText("납품예정일: " + saleOrd.deliveryDate);
            viewHolder.TextViewCustomer.setText("거래처: " + saleOrd.comp_alias);
            viewHolder.TextViewProductName.setText("상품명: " + saleOrd.pname);
            viewHolder.TextViewProductCount.setText("총 " + saleOrd.total + "건");
            viewHolder.TextViewProductRelaseCount.setText("출고완료: " + saleOrd.count_release + "건");
            // Counts are cumulative: released items also count as packed, so count_load 3 and
            // count_release 2 shows 5.
            viewHolder.TextViewProductLoadCount.setText("패킹완료: " + (saleOrd.count_load + saleOrd.count_release) + "건");
            // The checked figure adds all three stages: with count_check 4 and the values above, 4
            // + 3 + 2 gives 9. count_nocheck is shown on its own.
            viewHolder.TextViewProductCheckCount.setText("불출완료: " + (saleOrd.count_load + saleOrd.count_check + saleOrd.count_release) + "건");
            viewHolder.TextViewProductNotCheckCount.setText("불출대기: " + saleOrd.count_nocheck + "건");
            // Colors are set again on every bind, so recycled rows always show them.
            viewHolder.TextViewProductLoadCount.setTextColor(Color.parseColor("#0000FF"));
            viewHolder.TextViewProductCheckCount.setTextColor(Color.parseColor("#00FF00"));
        }
        return view;
    }

    private class ViewHolder {
        TextView TextViewCustomer;
        TextView TextViewDeliverDate;
        TextView TextViewOrdDate;
        TextView TextViewOrdNumber;
        TextView TextViewProductCheckCount;
        TextView TextViewProductCount;
        TextView TextViewProductLoadCount;
        TextView TextViewProductName;
        TextView TextViewProductNotCheckCount;
        TextView TextViewProductRelaseCount;

        private ViewHolder() {
        }
    }
}
