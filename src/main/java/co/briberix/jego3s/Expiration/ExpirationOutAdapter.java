/*
 * Binds a list of sale_d_expriation rows to a ListView row layout that shows name, pnorm,
 * expiration date, formatted quantity and an input-type label, with one checkbox per row. getView
 * recycles rows through ViewHolder tags and sets each checkbox's view id to its row position. The
 * shared click listener reads that id back to find the item and toggle its isSelect flag. The list
 * is stored by reference, so the caller's list holds these selections, and every bind restores the
 * checkbox from isSelect.
 */
package co.briberix.jego3s.Expiration;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.briberix.jego3s.Expiration.Data.sale_d_expriation;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class ExpirationOutAdapter extends BaseAdapter {
    private MyApp myapp;
    private LayoutInflater mInflater;
    private ExpirationOutActivity expirationOutActivity;
    private ArrayList<sale_d_expriation> mListMain;
    private int listPosition = 0;

    //checkbox 클릭event
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view instanceof CheckBox) {
                CheckBox chkCheckItem = (CheckBox)view;
                sale_d_expriation mDataList = mListMain.get(chkCheckItem.getId());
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
     * Only the inflater is derived here. The list is kept as passed in, so getCount and getView
     * read the same list the caller holds.
     */
    public ExpirationOutAdapter(ExpirationOutActivity context, ArrayList<sale_d_expriation> dataList, MyApp _myApp, int listPos) {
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
        // The row position is used as the id, so an item's id changes when items before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // A null view means no recycled row is available, so the layout is inflated and its
        // children are looked up once and cached in the tag. Recycled rows reuse that cached
        // holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.expirationoutadapterlayout, viewGroup, false);
            holder = new ViewHolder();

            holder.TextViewPname = view.findViewById(R.id.TextViewPname);
            holder.TextViewQty = view.findViewById(R.id.TextViewQty);

            holder.TextViewPnorm = view.findViewById(R.id.TextViewPnorm);
            holder.TextViewExpriationTitle = view.findViewById(R.id.TextViewExpriationTitle);
            holder.TextViewInputType = view.findViewById(R.id.TextViewInputType);

            holder.ChecKBoxDeleteSelect = view.findViewById(R.id.ChecKBoxDeleteSelect);
            // The listener is attached only when a row is created. Recycled rows keep it, and only
            // the id set below changes.
            holder.ChecKBoxDeleteSelect.setOnClickListener(listener);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Set on every bind so the id follows the row's current position. For example, a row
        // inflated for position 0 and reused for position 7 gets id 7, and a click then toggles
        // mListMain.get(7).
        holder.ChecKBoxDeleteSelect.setId(position);

        final sale_d_expriation ldata = mListMain.get(position);

        if(ldata != null) {

            String view_pname = ldata.pname;
            holder.TextViewPname.setText(view_pname);

            String view_pnorm = ldata.pnorm;
            holder.TextViewPnorm.setText(view_pnorm);

            String view_expriation_date = ldata.expriation_date;
            holder.TextViewExpriationTitle.setText(view_expriation_date);

            double view_qty = ldata.qty;
            holder.TextViewQty.setText(myapp.getQntFormat(view_qty));

            // TextUtils.isEmpty is true for both null and "". A non-empty expriation_midx gives
            // the first label in red, and a missing one gives the second label in blue.
            if(!TextUtils.isEmpty(ldata.expriation_midx)){
                holder.TextViewInputType.setText("자동");
                holder.TextViewInputType.setTextColor(Color.parseColor("#FF0000"));
            }else{
                holder.TextViewInputType.setText("수동");
                holder.TextViewInputType.setTextColor(Color.parseColor("#0000FF"));
            }

            // Reset from isSelect every time, because a recycled checkbox would otherwise keep the
            // checked state of the row it showed before.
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
