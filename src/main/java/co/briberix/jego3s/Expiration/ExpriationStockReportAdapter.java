/*
 * Binds a list of ExpriationReportData rows to a read-only row layout showing expiration date,
 * pnorm, name, current stock and an in_type label. Rows are recycled through ViewHolder tags. Each
 * bind writes every field from the item at that position, and the quantity text comes from
 * myapp.getQntFormat. There is no selection state, so nothing flows back into the list.
 */
package co.briberix.jego3s.Expiration;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.Expiration.Data.ExpriationReportData;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class ExpriationStockReportAdapter extends BaseAdapter {
    private MyApp myapp;
    private LayoutInflater mInflater;
    private ExpriationStockReportActivity activity;
    private ArrayList<ExpriationReportData> listData;

    /**
     * Keeps the caller's list as given and takes the layout inflater from the activity.
     */
    public ExpriationStockReportAdapter(ExpriationStockReportActivity activity, ArrayList<ExpriationReportData> listData, MyApp _myApp) {
        this.activity = activity;
        this.listData = listData;
        this.myapp = _myApp;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // A null view means a new row, so the layout is inflated and its five text views are
        // cached in a ViewHolder. Later binds fetch that holder from the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.expriationstockreportadapterlayout, viewGroup, false);

            holder = new ViewHolder();

            holder.TextViewDate = view.findViewById(R.id.TextViewDate);
            holder.TextViewPnorm = view.findViewById(R.id.TextViewPnorm);
            holder.TextViewPname = view.findViewById(R.id.TextViewPname);
            holder.TextViewJego = view.findViewById(R.id.TextViewJego);
            holder.TextViewState = view.findViewById(R.id.TextViewState);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final ExpriationReportData ldata = listData.get(position);

        if(ldata != null) {

            String view_pname = ldata.pname;
            holder.TextViewPname.setText(view_pname);

            String view_pnorm = ldata.pnorm;
            holder.TextViewPnorm.setText(view_pnorm);

            String view_expriation_date = ldata.expriation_date;
            holder.TextViewDate.setText(view_expriation_date);

            // Starting from an empty label and #323232 means values outside 1 to 4 still overwrite
            // both text and colour on every bind. For example, in_type 0 shows no label in that
            // colour.
            String view_inType = "";
            String in_type_color = "#323232";

            switch(ldata.in_type){
                case 1 :
                    view_inType = "매입";
                    in_type_color = "#0000FF";
                    break;
                case 2 :
                    view_inType = "창고이동";
                    in_type_color = "#800080";
                    break;
                case 3 :
                    view_inType = "재고조정";
                    in_type_color = "#00FF00";
                    break;
                case 4 :
                    view_inType = "매출반품";
                    in_type_color = "#FF0000";
                    break;
                default :
                    break;
            }
            holder.TextViewState.setText(view_inType);
            // Color.parseColor accepts the #RRGGBB strings chosen above, and the default string
            // keeps this call valid when no case matches.
            holder.TextViewState.setTextColor(Color.parseColor(in_type_color));

            // The stock column shows cur_qty, formatted the same way the other adapters format
            // their quantities.
            double cur_qty = ldata.cur_qty;
            String view_qtyFormat = myapp.getQntFormat(cur_qty);
            holder.TextViewJego.setText(view_qtyFormat);

        }

        return view;
    }

    public class ViewHolder{
        TextView TextViewDate;
        TextView TextViewPnorm;
        TextView TextViewPname;
        TextView TextViewJego;
        TextView TextViewState;
    }
}
