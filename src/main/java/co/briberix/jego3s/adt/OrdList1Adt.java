/*
 * Shows order lines (date, product, barcode, unit price, quantity, total) in a list, with an
 * option to hide the money columns. Callers build OrdList1Item rows, pass the list in, and may set
 * the hide flag with setAmtHide before rows are created. getView recycles row views through a
 * ViewHolder tag. When a row is first inflated, it shows either the formatted price and total
 * views or their hide counterparts, depending on the flag.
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

public class OrdList1Adt extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OrdList1Item> mArrList;
    private int mLayoutID;
    private MyApp myapp;
    /**
     * When true, new rows show the price and total hide views in place of the formatted amounts.
     * The flag is read only while a row view is being inflated.
     */
    private boolean m_isHide;

    /**
     * Inner, non-static class, so each item must be created through an adapter instance. ordno,
     * seq, delDate, cancel_qty and out_tot_qty are stored for callers but not shown in the row.
     */
    public class OrdList1Item {
        public int ordno = 0;
        public int seq = 0;
        public String ordDate = null;
        public String prodName = null;
        public String prodNorm = null;
        public String barCode = null;
        public double price = 0;
        public double qnt = 0;
        public String delDate = null;
        public double total = 0;
        public double cancel_qty = 0;
        public double out_tot_qty = 0;

        public OrdList1Item(int _ordno, int _seq, String _orddate, String _prodname, String _prodnorm, String _barcode, double _price, double _qnt, double _total, String delDate, double cancel_qty, double out_tot_qty) {
            ordno = _ordno;
            seq = _seq;
            ordDate = _orddate;
            prodName = _prodname;
            prodNorm = _prodnorm;
            barCode = _barcode;
            price = _price;
            qnt = _qnt;
            this.delDate = delDate;
            total = _total;
            this.cancel_qty = cancel_qty;
            this.out_tot_qty = out_tot_qty;
        }
    }

    public OrdList1Adt(Context context, int layout_id, ArrayList<OrdList1Item> arrList, MyApp myapp_) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrList = arrList;
        mLayoutID = layout_id;
        myapp = myapp_;
    }

    public boolean getAmtHide() {
        return m_isHide;
    }

    /**
     * Applies to row views inflated after this call. A recycled row keeps the visibility it was
     * given when it was created, because the switch below runs only in the convertView == null
     * branch.
     */
    public void setAmtHide(boolean m_isHide) {
        this.m_isHide = m_isHide;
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
        return position;
    }

    private class ViewHolder {
        TextView txtDate;
        TextView txtPName;
        TextView txtBCode;
        TextView txtPrice;
        TextView txtQnt;
        TextView txtTot;
        TextView txtPriceHide;
        TextView txtTotHide;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
            holder.txtDate = (TextView) convertView.findViewById(R.id.item_ord_date);
            holder.txtPName = (TextView) convertView.findViewById(R.id.item_ord_pname);
            holder.txtBCode = (TextView) convertView.findViewById(R.id.item_ord_bcode);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.item_ord_price);
            holder.txtQnt = (TextView) convertView.findViewById(R.id.item_ord_qnt);
            holder.txtTot = (TextView) convertView.findViewById(R.id.item_ord_total);
            holder.txtPriceHide = (TextView) convertView.findViewById(R.id.item_ord_price_hide);
            holder.txtTotHide = (TextView) convertView.findViewById(R.id.item_ord_total_hide);

            // For price and total alike, exactly one of the amount view and its hide view ends up
            // visible. The GONE/VISIBLE checks only skip set calls that would change nothing.
            if (m_isHide == true) {
                if (holder.txtPriceHide.getVisibility() == View.GONE) {
                    holder.txtPriceHide.setVisibility(View.VISIBLE);
                }
                if (holder.txtTotHide.getVisibility() == View.GONE) {
                    holder.txtTotHide.setVisibility(View.VISIBLE);
                }
                if (holder.txtPrice.getVisibility() == View.VISIBLE) {
                    holder.txtPrice.setVisibility(View.GONE);
                }
                if (holder.txtTot.getVisibility() == View.VISIBLE) {
                    holder.txtTot.setVisibility(View.GONE);
                }
            }
            else {
                if (holder.txtPriceHide.getVisibility() == View.VISIBLE) {
                    holder.txtPriceHide.setVisibility(View.GONE);
                }
                if (holder.txtTotHide.getVisibility() == View.VISIBLE) {
                    holder.txtTotHide.setVisibility(View.GONE);
                }
                if (holder.txtPrice.getVisibility() == View.GONE) {
                    holder.txtPrice.setVisibility(View.VISIBLE);
                }
                if (holder.txtTot.getVisibility() == View.GONE) {
                    holder.txtTot.setVisibility(View.VISIBLE);
                }
            }
            // The tag is stored after visibility is chosen, so a reused row brings back both its
            // cached views and the visibility state it was given.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrdList1Item item = mArrList.get(position);
        // substring(5) drops the first five characters of the order date. A null date, or one
        // shorter than five characters, throws.
        holder.txtDate.setText(item.ordDate.substring(5));
        // Plain string concatenation with a single space between the two parts. A null name or
        // norm prints as the text "null".
        holder.txtPName.setText(item.prodName + " " + item.prodNorm);
        holder.txtBCode.setText(item.barCode);
        // Amounts are written even when their views are hidden, so the text is already in place if
        // those views are shown.
        holder.txtPrice.setText(myapp.getPriFormat(item.price));
        holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
        holder.txtTot.setText(myapp.getWonFormat(item.total));

        return convertView;
    }
}
