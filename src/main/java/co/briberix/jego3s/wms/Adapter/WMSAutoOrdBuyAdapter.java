/*
 * Shows one list row per auto-order purchase line, with a one-based row number, the product name
 * joined with its norm by BizRule.joinPNameNorm, a box column and the formatted quantity. Rows are
 * recycled through a holder kept in the view's tag, so the seven lookups run only when a row is
 * first inflated. Count, item and id all read from the list passed to the constructor.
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
import co.briberix.jego3s.biz.BizRule;
import co.briberix.jego3s.wms.Activity.WMSAutoOrdBuyActivity;
import co.briberix.jego3s.wms.Data.WMSAutoOrdBuyData;

import java.util.ArrayList;

public class WMSAutoOrdBuyAdapter extends BaseAdapter {
    public WMSAutoOrdBuyActivity activity;
    public MyApp myapp;
    /**
     * Shared by reference with the caller and must be non-null before the list view asks for a
     * count.
     */
    public ArrayList<WMSAutoOrdBuyData> mListData = null;
    private LayoutInflater mInflater;

    public class ViewHolder {
        TextView txtBCode;
        TextView txtNo;
        TextView txtPName;
        TextView txtPrice;
        TextView txtQnt;
        TextView txtTot;
        TextView txtbox;

        public ViewHolder() {

        }
    }

    public WMSAutoOrdBuyAdapter(WMSAutoOrdBuyActivity activity, MyApp myApp, ArrayList<WMSAutoOrdBuyData> listData) {

        this.activity = activity;
        this.myapp = myApp;
        this.mListData = listData;
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.mListData.size();
    }

    public Object getItem(int i) {
        return this.mListData.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.mInflater.inflate(R.layout.wmsautoordbuyadapterlayout, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.txtNo = (TextView) view.findViewById(R.id.item_sale_no);
            viewHolder.txtPName = (TextView) view.findViewById(R.id.item_sale_pname);
            viewHolder.txtBCode = (TextView) view.findViewById(R.id.item_sale_bcode);
            viewHolder.txtPrice = (TextView) view.findViewById(R.id.item_sale_price);
            viewHolder.txtQnt = (TextView) view.findViewById(R.id.item_sale_qnt);
            viewHolder.txtTot = (TextView) view.findViewById(R.id.item_sale_total);
            viewHolder.txtbox = (TextView) view.findViewById(R.id.item_sale_box_qnt);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The element is read without a null check, so a null entry throws when its fields are
        // accessed.
        WMSAutoOrdBuyData data = this.mListData.get(i);
        // Row numbers are one-based: position 0 shows 1.
        viewHolder.txtNo.setText(String.valueOf(i + 1));
        viewHolder.txtPName.setText(BizRule.joinPNameNorm(data.pname, data.pnorm));
        // Only a box quantity of exactly zero falls back to the piece quantity. For example,
        // box_qty 0 with pce_qty 12 shows 12 formatted, while box_qty 2 shows 2.
        if (data.box_qty != 0.0d) {
            viewHolder.txtbox.setText(this.myapp.getQntFormat(data.box_qty));
        } else {
            viewHolder.txtbox.setText(this.myapp.getQntFormat(data.pce_qty));
        }
        viewHolder.txtQnt.setText(this.myapp.getQntFormat(data.qty));
        return view;
    }
}
