/*
 * Shows earlier estimate lines in a list view, one EstimateListItem per row. getView recycles rows
 * with a ViewHolder stored as the row tag, shortens the estimate date and appends the product norm
 * to the name when there is one. Price, quantity and total are formatted through MyApp, and each
 * item holds its own total, computed once when it is built.
 */
package co.briberix.jego3s.adt;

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

public class EstimateListAdt extends BaseAdapter {

    private ArrayList<EstimateListItem> mArrList;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mLayoutID;
    private MyApp myapp = null;

    public EstimateListAdt(Context context, int layout, ArrayList<EstimateListItem> arrList, MyApp my) {
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutID = layout;
        mArrList = arrList;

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

    private class ViewHolder {
        TextView txtDate;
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

            holder.txtDate = (TextView)convertView.findViewById(R.id.item_estimate_date);
            holder.txtPName = (TextView)convertView.findViewById(R.id.item_estimate_pname);
            holder.txtBCode = (TextView)convertView.findViewById(R.id.item_estimate_bcode);
            holder.txtPrice = (TextView)convertView.findViewById(R.id.item_estimate_price);
            holder.txtQnt = (TextView)convertView.findViewById(R.id.item_estimate_qnt);
            holder.txtTot = (TextView)convertView.findViewById(R.id.item_estimate_total);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EstimateListItem the = mArrList.get(position);

        // substring(5) drops the first five characters, so text laid out as YYYY-MM-DD shows as
        // MM-DD. A null value, or text shorter than five characters, throws and stops the row from
        // drawing.
        holder.txtDate.setText(the.estiDate.substring(5));
        String nampStd = the.prodName;
        // Adds a single space and the norm only when the norm is neither null nor empty. Name
        // "Bolt" with norm "M8" shows "Bolt M8", and with a null norm it shows just "Bolt".
        if (!TextUtils.isEmpty(the.prodNorm))
        	nampStd += " " + the.prodNorm;

        holder.txtPName.setText(nampStd);
        holder.txtBCode.setText(the.barCode);
        holder.txtPrice.setText(myapp.getPriFormat(the.price));
        holder.txtQnt.setText(myapp.getQntFormat(the.qnt));
        holder.txtTot.setText(myapp.getWonFormat(the.total));

        return convertView;
    }

    /** 견적내역 */
    public class EstimateListItem {
        public String estiNo = null;
        public int seq = 0;
        public String estiDate = null;
        public String prodName = null;
        public String prodNorm = null;
        public String barCode = null;
        public double price = 0;
        public double qnt = 0;
        public double total = 0;

        public EstimateListItem(String estino, int seq, String estiDate,
                                String pName, String pNorm, String barCode, double price, double qnt) {
            this.estiNo = estino;
            this.seq = seq;
            this.estiDate = estiDate;
            this.prodName = pName;
            this.prodNorm = pNorm;
            this.barCode = barCode;
            this.price = price;
            this.qnt = qnt;
            this.total = price * qnt;
        }
    }

}
