/*
 * Shows sales-total rows in a list view, one DailySumItem per row. getView inflates the layout
 * when no recycled row is given, caches seven text views in a ViewHolder kept as the row tag, and
 * formats each amount through MyApp.getWonFormat. Most amounts arrive as strings and are parsed
 * with Double.parseDouble at draw time, while total is already a double.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

/**
 * 매출 합계 리스트 Adapter Class
 */
public class DailySumAdt extends BaseAdapter {
    private ArrayList<DailySumItem> mArrList = null;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mLayoutID;
    private MyApp myapp = null;

    public DailySumAdt(Context context, int layout,
                                  ArrayList<DailySumItem> arrList, MyApp my) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrList = arrList;
        mLayoutID = layout;

        myapp = my;
    }

    public int getCount() {
        return mArrList.size();
    }

    public Object getItem(int position) {

        return mArrList.get(position);

    }

    public long getItemId(int position) {
        return position;

    }

    /**
     * Non-static inner class, so creating one needs an adapter instance. sale_tot, amount, dc,
     * total_plus and total_minus hold numbers as text and must be parseable, because getView
     * converts them every time the row is drawn.
     */
    public class DailySumItem {

        public String compName = null;
        public String sale_tot = null;
        public String amount = null;
        public String dc = null;
        public double total = 0;
        public String total_plus = null;
        public String total_minus = null;

        public DailySumItem(String compName, String sale_tot, String amount, String dc, double total, String total_plus, String total_minus) {
            this.compName = compName;
            this.sale_tot = sale_tot;
            this.amount = amount;
            this.dc = dc;
            this.total = total;
            this.total_plus = total_plus;
            this.total_minus = total_minus;

        }
    }

    private class ViewHolder {

        TextView txtcompName;
        TextView txtsale_tot;
        TextView txtamount;
        TextView txtdc;
        TextView txttotal;
        TextView txtsale_plus_tot;
        TextView txtsale_minus_tot;

    }

    /**
     * Inflates and looks up the views once per new row, then reuses them through the tag when
     * Android hands back a recycled row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();

            holder.txtcompName = (TextView) convertView.findViewById(R.id.item_compname);
            holder.txtsale_tot = (TextView) convertView.findViewById(R.id.item_saletot);
            holder.txtamount = (TextView) convertView.findViewById(R.id.item_amount);
            holder.txtdc = (TextView) convertView.findViewById(R.id.item_dc);
            holder.txttotal = (TextView) convertView.findViewById(R.id.item_total);
            holder.txtsale_plus_tot = (TextView) convertView.findViewById(R.id.item_sale_plus_tot);
            holder.txtsale_minus_tot = (TextView) convertView.findViewById(R.id.item_sale_minus_tot);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DailySumItem the = mArrList.get(position);

        holder.txtcompName.setText(the.compName);
        // Double.parseDouble throws NumberFormatException for text such as "" or "1,000" and
        // NullPointerException for null, which aborts drawing the row. Values such as "1500" or
        // "-20.5" parse normally.
        holder.txtsale_tot.setText(myapp.getWonFormat(Double.parseDouble(the.sale_tot)));
        holder.txtamount.setText(myapp.getWonFormat(Double.parseDouble(the.amount)));
        holder.txtdc.setText(myapp.getWonFormat(Double.parseDouble(the.dc)));
        // total is not parsed because it is stored as a double.
        holder.txttotal.setText(myapp.getWonFormat(the.total));
        holder.txtsale_plus_tot.setText(myapp.getWonFormat(Double.parseDouble(the.total_plus)));
        holder.txtsale_minus_tot.setText(myapp.getWonFormat(Double.parseDouble(the.total_minus)));

        return convertView;
    }
}
