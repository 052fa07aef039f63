/*
 * Lists orders with date, customer alias, a note text and total amount, one row per OrdList2Item.
 * Row views are recycled through a ViewHolder kept in the view's tag. The customer name is drawn
 * red when the item's paygb equals "LEFT" and black otherwise.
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

public class OrdList2Adt extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OrdList2Item> mArrList;
    private int mLayoutID;

    private MyApp myapp;

    /**
     * Inner, non-static class, so items are created through an adapter instance. ordno and ccode
     * are carried for callers but not shown in the row.
     */
    public class OrdList2Item {
        public int ordno = 0;
        public String ordDate = null;
        public String ccode = null;
        public String custAlias = null;
        public String bigo = null;
        public double total = 0;
        public String paygb = null;

        public OrdList2Item(int _no, String _orddate, String _ccode, String _custalias, String _bigo, double _total, String _paygb) {
            ordno = _no;
            ordDate = _orddate;
            ccode = _ccode;
            custAlias = _custalias;
            bigo = _bigo;
            total = _total;
            paygb = _paygb;
        }
    }

    public OrdList2Adt(Context context, int layout_id, ArrayList<OrdList2Item> arrList, MyApp myapp_) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArrList = arrList;
        mLayoutID = layout_id;
        myapp = myapp_;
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
        TextView txtCName;
        TextView txtBigo;
        TextView txtTot;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();
            holder.txtDate = (TextView)convertView.findViewById(R.id.item_ord_date);
            holder.txtCName = (TextView)convertView.findViewById(R.id.item_ord_cname);
            holder.txtBigo = (TextView)convertView.findViewById(R.id.item_ord_bigo);
            holder.txtTot = (TextView)convertView.findViewById(R.id.item_ord_total);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrdList2Item item = mArrList.get(position);
        // Drops the first five characters of the date. A null date, or one shorter than five
        // characters, throws.
        holder.txtDate.setText(item.ordDate.substring(5));
        holder.txtCName.setText(item.custAlias);
        holder.txtBigo.setText(item.bigo);
        holder.txtTot.setText(myapp.getWonFormat(item.total));

        // equals is called on paygb itself, so a null paygb throws, and the match is
        // case-sensitive. Both branches set a colour because a recycled row would otherwise keep
        // the red from an earlier item.
        if (item.paygb.equals("LEFT")) {
            holder.txtCName.setTextColor(Color.RED);
        }
        else {
            holder.txtCName.setTextColor(Color.BLACK);
        }

        return convertView;
    }
}
