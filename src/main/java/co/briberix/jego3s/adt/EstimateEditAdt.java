/*
 * Lists the lines of one estimate in a list view. getView recycles rows through a ViewHolder kept
 * as the row tag and fills each row from the EstimateEditItem at that position. A row shows a
 * 1-based line number, the product name built by BizRule.joinPNameNorm, the barcode, and the
 * price, quantity and total formatted by MyApp.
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
import co.briberix.jego3s.biz.BizRule;

import java.util.ArrayList;

/**
 * 견적서 조회화면 Adapter
 */
public class EstimateEditAdt extends BaseAdapter {
    private ArrayList<EstimateEditItem> mArrList;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mLayoutID;
    private MyApp myapp = null;

    public EstimateEditAdt(Context context, int layout, ArrayList<EstimateEditItem> arrList, MyApp my) {
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * The position doubles as the row id, so ids change whenever items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;

    }

    private class ViewHolder {

        TextView txtNo;
        TextView txtPName;
        TextView txtBCode;
        TextView txtPrice;
        TextView txtQnt;
        TextView txtTot;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutID, parent, false);
            holder = new ViewHolder();

            holder.txtNo = (TextView)convertView.findViewById(R.id.item_seq);
            holder.txtPName = (TextView)convertView.findViewById(R.id.item_pname);
            holder.txtBCode = (TextView)convertView.findViewById(R.id.item_bcode);
            holder.txtPrice = (TextView)convertView.findViewById(R.id.item_price);
            holder.txtQnt = (TextView)convertView.findViewById(R.id.item_qnt);
            holder.txtTot = (TextView)convertView.findViewById(R.id.item_total);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EstimateEditItem the = mArrList.get(position);

        // The displayed number is the row position plus one, not the item's seq field, so position
        // 0 shows "1" whatever sequence the item stores.
        holder.txtNo.setText(String.valueOf(position + 1));
        holder.txtPName.setText(BizRule.joinPNameNorm(the.prodName, the.prodNorm));
        holder.txtBCode.setText(the.barCode);
        holder.txtPrice.setText(myapp.getPriFormat(the.price));
        holder.txtQnt.setText(myapp.getQntFormat(the.qnt));
        // total is the value computed in EstimateEditItem as price times quantity, or the value
        // read from a parcel; it is not recomputed here.
        holder.txtTot.setText(myapp.getWonFormat(the.total));

        return convertView;
    }
}
