/*
 * Binds a list of ExpriationInData rows to the same row layout used for sale_d_expriation items,
 * showing name, pnorm, expiration date, formatted quantity and a label chosen from in_type. Rows
 * are recycled through ViewHolder tags. Each checkbox's id is set to its row position so the
 * shared click listener can find the item and flip its isSelect flag. The list is held by
 * reference, so the flags it sets are seen by the list's owner, and every bind re-applies them to
 * the checkbox.
 */
package co.briberix.jego3s.Expiration;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.briberix.jego3s.Expiration.Data.ExpriationInData;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class ExpriationInAdapter extends BaseAdapter {
    private MyApp myapp;
    private LayoutInflater mInflater;
    private ExpirationOutActivity expirationOutActivity;
    private ArrayList<ExpriationInData> mListMain;
    private int listPosition = 0;

    //checkbox 클릭event
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view instanceof CheckBox) {
                CheckBox chkCheckItem = (CheckBox)view;
                ExpriationInData mDataList = mListMain.get(chkCheckItem.getId());
                if(mDataList != null){
                    if(mDataList.isSelect){
                        mDataList.isSelect = false;
                    }else{
                        mDataList.isSelect = true;

                    }
                }
            }
        }
    };

    /**
     * Stores the caller's list without copying it and gets the inflater from the given activity.
     */
    public ExpriationInAdapter(ExpirationOutActivity context, ArrayList<ExpriationInData> dataList, MyApp _myApp, int listPos) {
        this.expirationOutActivity = context;
        this.mListMain = dataList;
        this.myapp = _myApp;
        this.listPosition = listPos;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mListMain.size();
    }

    @Override
    public Object getItem(int i) {
        return mListMain.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // Children are looked up only for a newly inflated row and cached in the tag. Recycled
        // rows reuse the cached holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.expirationoutadapterlayout, viewGroup, false);
            holder = new ViewHolder();

            holder.TextViewPname = view.findViewById(R.id.TextViewPname);
            holder.TextViewQty = view.findViewById(R.id.TextViewQty);

            holder.TextViewPnorm = view.findViewById(R.id.TextViewPnorm);
            holder.TextViewExpriationTitle = view.findViewById(R.id.TextViewExpriationTitle);
            holder.TextViewInputType = view.findViewById(R.id.TextViewInputType);

            holder.ChecKBoxDeleteSelect = view.findViewById(R.id.ChecKBoxDeleteSelect);
            // Attached once per created row. Recycling keeps the listener, and only the id below
            // changes between binds.
            holder.ChecKBoxDeleteSelect.setOnClickListener(listener);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Updated on every bind so a reused row's checkbox points at its current position. For
        // example, a row first shown at position 2 and reused at position 11 toggles item 11 when
        // clicked.
        holder.ChecKBoxDeleteSelect.setId(position);

        final ExpriationInData ldata = mListMain.get(position);

        if(ldata != null) {

            String view_pname = ldata.pname;
            holder.TextViewPname.setText(view_pname);

            String view_pnorm = ldata.pnorm;
            holder.TextViewPnorm.setText(view_pnorm);

            String view_expriation_date = ldata.expriation_date;
            holder.TextViewExpriationTitle.setText(view_expriation_date);

            double view_qty = ldata.qty;
            holder.TextViewQty.setText(myapp.getQntFormat(view_qty));

            // Each of in_type 1 to 4 sets a label and a colour. Any other value falls to default
            // and changes neither the text nor the colour.
            switch(ldata.in_type){
                case 1 :
                    holder.TextViewInputType.setText("매입");
                    holder.TextViewInputType.setTextColor(Color.parseColor("#0000FF"));
                    break;
                case 2 :
                    holder.TextViewInputType.setText("창고이동");
                    holder.TextViewInputType.setTextColor(Color.parseColor("#800080"));
                    break;
                case 3 :
                    holder.TextViewInputType.setText("재고조정");
                    holder.TextViewInputType.setTextColor(Color.parseColor("#00FF00"));
                    break;
                case 4 :
                    holder.TextViewInputType.setText("매출반품");
                    holder.TextViewInputType.setTextColor(Color.parseColor("#FF0000"));
                    break;
                default :
                    break;
            }

            // Re-applied on each bind so a recycled checkbox shows this item's selection rather
            // than the previous one.
            holder.ChecKBoxDeleteSelect.setChecked(ldata.isSelect);

        }

        return view;
    }

    public class ViewHolder{
        TextView TextViewPname;
        TextView TextViewQty;
        TextView TextViewPnorm;
        TextView TextViewExpriationTitle;
        TextView TextViewInputType;
        CheckBox ChecKBoxDeleteSelect;
    }
}
