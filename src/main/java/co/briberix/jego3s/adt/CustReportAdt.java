/*
 * Feeds a list view with per-customer sales rows from a list of CustReportItem that the caller
 * owns. getView inflates the given layout only when no recycled row is offered, and caches the
 * row's text views in a ViewHolder stored as its tag. It then fills them from the item at that
 * position, formatting numbers through the MyApp instance and colouring quantity, total and
 * discount red when they are negative. The adapter keeps a reference to the caller's list, not a
 * copy.
 */
package co.briberix.jego3s.adt;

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

/**
 * 매출현황속보 - 거래처별 매출자료
 */
public class CustReportAdt extends BaseAdapter {
    private ArrayList<CustReportItem> mArrList = null;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mLayoutID;
    /**
     * Supplies the number formatters used in getView, so it must be set before any row is drawn.
     */
    private MyApp myapp = null;

    public CustReportAdt(Context context, int layout,
                                  ArrayList<CustReportItem> arrList, MyApp my) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrList = arrList;
        mLayoutID = layout;

        myapp = my;
    }

    /**
     * The row count comes straight from the shared list, so a null list passed to the constructor
     * fails here.
     */
    public int getCount() {
        return mArrList.size();
    }

    public Object getItem(int position) {

        return mArrList.get(position);

    }

    /**
     * The row id is just the position, so ids are not stable when the list is reordered.
     */
    public long getItemId(int position) {
        return position;

    }

    /**
     * Non-static inner class, so instances are created through an adapter instance, as in
     * adapter.new CustReportItem(...). Only oname, agency_name, comp_name, pname, qnt, price, dc
     * and tot_amt reach the row.
     */
    public class CustReportItem {
        public int ocode = 0;
        public String oname = null;
        public int pcode = 0;
        public String code1 = null;
        public String sCcode1 = null;    
        public String pname = null;
        public double qnt = 0;
        public double price = 0;
        public double dc = 0;
        public double sup_amt = 0;
        public double vat = 0;
        public double tot_amt = 0;
        public String agency_name = null;
        public String comp_name = null;

        /**
         * The last parameter fills sCcode1 even though that field is declared between code1 and
         * pname, so callers must pass it at the end.
         */
        public CustReportItem(int ocode, String oname, int pcode, String code1, String pname, double qnt, double price, double dc, double sup_amt, double vat, double tot_amt, String agency_name, String comp_name, String sCcode1) {
            this.ocode =ocode;
            this.oname = oname;
            this.pcode = pcode;
            this.code1 = code1;
            this.pname = pname;
            this.qnt = qnt;
            this.price = price;
            this.dc = dc;
            this.sup_amt = sup_amt;
            this.vat = vat;

            this.tot_amt = tot_amt;
            this.agency_name = agency_name;
            this.comp_name = comp_name;
            this.sCcode1 = sCcode1;
        }

        public String getCCode1() { return sCcode1; }
    }

    private class ViewHolder {

        TextView txtOName;
        TextView txtPName;
        TextView txtQnt;
        TextView txtPrice;
        TextView txtDc;
        TextView txtTotAmt;
        TextView txtAgency_name;
        TextView txtComp_name;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its views are looked up once. Later reuse gets them back from the tag instead of
        // repeating findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();

            holder.txtOName = (TextView)convertView.findViewById(R.id.item_sole_oname);
            holder.txtPName = (TextView)convertView.findViewById(R.id.item_sole_pname);
            holder.txtQnt = (TextView)convertView.findViewById(R.id.item_sole_qnt);
            holder.txtPrice = (TextView)convertView.findViewById(R.id.item_sole_price);
            holder.txtDc = (TextView)convertView.findViewById(R.id.item_sole_dc);
            holder.txtTotAmt = (TextView)convertView.findViewById(R.id.item_sole_tot_amt);
            holder.txtAgency_name = (TextView)convertView.findViewById(R.id.item_agency_name);
            holder.txtComp_name = (TextView)convertView.findViewById(R.id.item_cust_cname);
            

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CustReportItem the = mArrList.get(position);

        holder.txtOName.setText(the.oname);
        holder.txtAgency_name.setText(the.agency_name);
        holder.txtComp_name.setText(the.comp_name);
        holder.txtPName.setText(the.pname);
        holder.txtQnt.setText(myapp.getQntFormat(the.qnt));
        holder.txtPrice.setText(myapp.getPriFormat(the.price));
        holder.txtDc.setText(myapp.getPriFormat(the.dc));
        holder.txtTotAmt.setText(myapp.getPriFormat(the.tot_amt));

        // Both branches set a colour because rows are recycled. Without the else, a row that once
        // showed a negative quantity would stay red for a positive one. For qnt -2 the quantity
        // and total turn red, and for qnt 0 they are grey.
        if (the.qnt < 0) {
            holder.txtQnt.setTextColor(Color.RED);
            holder.txtTotAmt.setTextColor(Color.RED);
        } else {
            holder.txtQnt.setTextColor(Color.GRAY);
            holder.txtTotAmt.setTextColor(Color.GRAY);
        }

        // The discount is coloured by its own sign, independently of the quantity.
        if (the.dc < 0) {
            holder.txtDc.setTextColor(Color.RED);
        } else {
            holder.txtDc.setTextColor(Color.GRAY);
        }

        return convertView;
    }
}
