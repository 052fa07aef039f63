/*
 * Binds a list of SaleOrdMaster order headers to the master list of OrdList2_Kofas_Act and marks
 * at most one row as selected. UpdateCheckState clears every isChecked flag, sets the one for the
 * chosen row and redraws, and getView paints each row's background from that flag. The list is
 * shared by reference with the activity, so the flags the adapter writes are the ones the activity
 * sees.
 */
package co.briberix.jego3s.Kofas.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.briberix.jego3s.Kofas.Activity.OrdList2_Kofas_Act;
import co.briberix.jego3s.Kofas.Data.SaleOrdMaster;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class OrdList2KKofasMasterAdapter extends BaseAdapter {
    private OrdList2_Kofas_Act mContext;
    private LayoutInflater mInflater;

    private ArrayList<SaleOrdMaster> arrayList;
    private MyApp myapp;

    public OrdList2KKofasMasterAdapter(OrdList2_Kofas_Act ctx, ArrayList<SaleOrdMaster> arraylist, MyApp myapp) {
        this.arrayList = arraylist;
        this.mContext  = ctx;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.myapp = myapp;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are inflated only when no recycled view is given; each bind overwrites every field so
     * nothing from a reused row carries over.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.ordlist2kofasmasteradapterlayout, parent, false);

            holder = new ViewHolder();

            holder.TextViewNumberTitle = (TextView) convertView.findViewById(R.id.TextViewNumberTitle);
            holder.TextViewDateTitle = (TextView) convertView.findViewById(R.id.TextViewDateTitle);
            holder.TextViewCustNameTitle = (TextView) convertView.findViewById(R.id.TextViewCustNameTitle);
            holder.TextViewStateTitle = (TextView) convertView.findViewById(R.id.TextViewStateTitle);
            holder.TextViewBigoTitle = (TextView) convertView.findViewById(R.id.TextViewBigoTitle);
            holder.RelativeLayoutTopTitle = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutTopTitle);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        holder.TextViewNumberTitle.setText(Integer.toString(arrayList.get(position).index)); //순번
        holder.TextViewDateTitle.setText(arrayList.get(position).orddate); //주문일자
        holder.TextViewCustNameTitle.setText(arrayList.get(position).custName); //고객명
        holder.TextViewBigoTitle.setText(arrayList.get(position).remarks); //비고

        //주문/포장/결품
        String strState = myapp.getQntFormat(arrayList.get(position).totalQnt)+"/"+
                myapp.getQntFormat(arrayList.get(position).totalWrap)+"/"+
                myapp.getQntFormat(arrayList.get(position).totalInComplete);
        holder.TextViewStateTitle.setText(strState); //상태

        // Both branches set a color because a recycled row may still carry the highlight. The
        // selected color has alpha 0x33, a light translucent blue over the row.
        if(arrayList.get(position).isChecked){
            holder.RelativeLayoutTopTitle.setBackgroundColor(Color.parseColor("#33258FEE"));
        }else {
            holder.RelativeLayoutTopTitle.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        return convertView;
    }

    /**
     * Keeps a single selection: every flag is cleared first, then only the given row is set, and
     * the list redraws. A row outside the list throws IndexOutOfBoundsException.
     */
    public void UpdateCheckState(int row) {
        AllClearCheckState();
        arrayList.get(row).isChecked = true;
        notifyDataSetChanged();
    }

    /**
     * Only clears the flags and does not redraw, so a caller using it alone must call
     * notifyDataSetChanged to remove the highlight.
     */
    public void AllClearCheckState(){
        for (SaleOrdMaster saleOrdMaster : arrayList) {
            saleOrdMaster.isChecked = false;
        }
    }

    /**
     * Caches the child views of one header row.
     */
    private class ViewHolder {

        TextView TextViewNumberTitle;
        TextView TextViewDateTitle;
        TextView TextViewCustNameTitle;
        TextView TextViewStateTitle;
        TextView TextViewBigoTitle;
        RelativeLayout RelativeLayoutTopTitle;

    }

}
