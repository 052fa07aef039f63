/*
 * Shows a list of statement records, one row each with date, time, number, total, quantity and
 * count, plus one selection checkbox. Rows are recycled through a view holder stored as the row's
 * tag. Every checkbox shares one click listener, which edits the isChecked flags in the shared
 * list so that at most one record stays selected. It then redraws the list.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.briberix.jego3s.Data.StateMentData;

import java.util.ArrayList;

public class RePrintAdapter extends BaseAdapter{

    public RePrintActivity rePrintActivity;
    public ArrayList<StateMentData> mListData;
    public MyApp myapp;

    public RePrintAdapter(RePrintActivity rePrintActivity, ArrayList<StateMentData> mListData) {
        this.rePrintActivity = rePrintActivity;
        this.mListData = mListData;
        // The application object is kept to format totals and quantities in each row.
        myapp = (MyApp)rePrintActivity.getApplication();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered or
        // changed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater)rePrintActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with false picks up its layout params without attaching, since
            // the list view attaches rows itself.
            convertView = layoutInflater.inflate(R.layout.reprintadapterlayout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.TextViewDate = (TextView)convertView.findViewById(R.id.TextViewDate);
            viewHolder.TextViewTime = (TextView)convertView.findViewById(R.id.TextViewTime);
            viewHolder.TextViewDealNum = (TextView)convertView.findViewById(R.id.TextViewDealNum);
            viewHolder.TextViewTotalPrice = (TextView)convertView.findViewById(R.id.TextViewTotalPrice);
            viewHolder.TextViewTotalQnt = (TextView)convertView.findViewById(R.id.TextViewTotalQnt);
            viewHolder.TextViewCount = (TextView)convertView.findViewById(R.id.TextViewCount);
            viewHolder.CheckBoxSelect = (CheckBox)convertView.findViewById(R.id.ChecKBoxSelect);

            viewHolder.CheckBoxSelect.setVisibility(View.GONE);
            // The listener is attached once per inflated row and stays on recycled rows; only the
            // position tag is rebound.
            viewHolder.CheckBoxSelect.setOnClickListener(listener);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final StateMentData stateMentData = mListData.get(position);

        if(viewHolder != null) {
            viewHolder.TextViewDate.setText(stateMentData.dealdate);
            // Characters at indices 10 to 15 are shown as the time; a string shorter than 16
            // characters throws StringIndexOutOfBoundsException.
            viewHolder.TextViewTime.setText(stateMentData.data_created.substring(10, 16));
            viewHolder.TextViewDealNum.setText(stateMentData.dealnum);
            viewHolder.TextViewTotalPrice.setText(myapp.getWonFormat(stateMentData.sumtot));
            viewHolder.TextViewTotalQnt.setText(myapp.getQntFormat(stateMentData.sumqty));
            viewHolder.TextViewCount.setText(myapp.getQntFormat(stateMentData.cnt));

            // The row position is stored as the tag so the click listener can find its item.
            viewHolder.CheckBoxSelect.setTag(position);
            viewHolder.CheckBoxSelect.setVisibility(View.VISIBLE);
            // The check state is always restored from the record, because a recycled row keeps the
            // previous record's box state.
            viewHolder.CheckBoxSelect.setChecked(stateMentData.isChecked);
        }

        return convertView;
    }
    public class ViewHolder {
        public TextView TextViewDate;
        public TextView TextViewTime;
        public TextView TextViewDealNum;
        public TextView TextViewTotalPrice;
        public TextView TextViewTotalQnt;
        public TextView TextViewCount;
        public CheckBox CheckBoxSelect;
    }

    // Single selection: clears every item, then toggles the clicked one.
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            for (StateMentData stateMentData : mListData) {
                stateMentData.isChecked = false;
            }

            for (int i = 0; i < mListData.size(); i++) {
            }

            if(v instanceof CheckBox) {
                CheckBox c = (CheckBox) v;
                // The tag holds the boxed row position set in getView, which is turned back into
                // an index here.
                final StateMentData stateMentData = mListData.get(Integer.parseInt(c.getTag().toString()));
                if(stateMentData != null) {
                    // The record takes the box's new state. With item 1 checked, clicking item 2
                    // leaves only item 2 checked. Clicking item 2 again leaves nothing selected.
                    if (!c.isChecked()) {
                        stateMentData.isChecked = false;
                    }
                    else {
                        stateMentData.isChecked = true;
                    }
                }
                // Redrawing is needed so other visible rows drop their old check marks after the
                // flags were cleared.
                notifyDataSetChanged();
            }
        }
    };
}
