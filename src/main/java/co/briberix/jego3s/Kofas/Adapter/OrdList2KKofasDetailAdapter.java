/*
 * Binds a list of SaleOrdDetail rows to the order-detail list shown by OrdList2_Kofas_Act. Each
 * reused row view is filled with the sequence, the formatted quantity, a colored wrap label, the
 * product name with a bold spec, code2 and the worker name. The row checkbox writes straight into
 * the checked flag of the same list the activity passed in, so the activity can read the selection
 * from its own list.
 */
package co.briberix.jego3s.Kofas.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.briberix.jego3s.Kofas.Activity.OrdList2_Kofas_Act;
import co.briberix.jego3s.Kofas.Data.SaleOrdDetail;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class OrdList2KKofasDetailAdapter extends BaseAdapter {
    private OrdList2_Kofas_Act mContext;
    private LayoutInflater mInflater;

    private ArrayList<SaleOrdDetail> arrayList;
    private MyApp myapp;

    /**
     * The list is kept by reference, so changes the activity makes to it show up after
     * notifyDataSetChanged, and checkbox taps change the activity's objects.
     */
    public OrdList2KKofasDetailAdapter(OrdList2_Kofas_Act ctx, ArrayList<SaleOrdDetail> arraylist, MyApp myapp) {
        this.arrayList = arraylist;
        this.mContext = ctx;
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
        // The position doubles as the id, so ids are not stable when rows are inserted or removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A new view is inflated only when no recycled one is offered; otherwise the ViewHolder
        // stored in its tag spares repeated findViewById calls.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.ordlist2kofasdetailadapterlayout, parent, false);

            holder = new ViewHolder();

            holder.CheckBoxState = (CheckBox) convertView.findViewById(R.id.CheckBoxState);
            holder.TextViewIndex = (TextView) convertView.findViewById(R.id.TextViewIndex);
            holder.TextViewProdInfo = (TextView) convertView.findViewById(R.id.TextViewProdInfo);
            holder.TextViewQnt  = (TextView) convertView.findViewById(R.id.TextViewQnt);
            holder.TextViewWrapState = (TextView) convertView.findViewById(R.id.TextViewWrapState);
            holder.TextViewWorker = (TextView) convertView.findViewById(R.id.TextViewWorker);
            holder.TextViewCode2 = (TextView) convertView.findViewById(R.id.TextViewCode2);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // The checked state is set on every bind because a recycled checkbox still shows the state
        // of the row it last displayed.
        holder.CheckBoxState.setChecked(arrayList.get(position).checked);

        //seq
        holder.TextViewIndex.setText(Integer.toString(arrayList.get(position).seq));
        //주문수량
        holder.TextViewQnt.setText(myapp.getQntFormat(arrayList.get(position).qnt));//myapp에 의한 소수 자리 수지정
        //포장 wrapState
        if(arrayList.get(position).wrapState_Orig == 0){
            holder.TextViewWrapState.setText("");
            holder.TextViewWrapState.setTextColor(Color.parseColor("#000000"));
        }else if (arrayList.get(position).wrapState_Orig == 1){
            holder.TextViewWrapState.setText("포장완료");//포장 완료
            holder.TextViewWrapState.setTextColor(Color.parseColor("#0000FF"));
        }else if(arrayList.get(position).wrapState_Orig == 2){
            holder.TextViewWrapState.setText("미결");//미결
            holder.TextViewWrapState.setTextColor(Color.parseColor("#FF0000"));

        }
        //상품명 + 규격 (규격은 굵게)

        String prodinfo = arrayList.get(position).pname+"/ "+arrayList.get(position).pnorm;
        int leng1 = arrayList.get(position).pname.length();
        int leng2 = prodinfo.length();
        int leng3 = arrayList.get(position).pnorm.length();

        SpannableString words= new SpannableString(prodinfo);
        // The bold span starts one past the name, at the space after the slash, and runs to the
        // end. For example, pname "Milk" and pnorm "1L" give "Milk/ 1L", and characters 5 to 8, "
        // 1L", are bolded.
        words.setSpan(new StyleSpan(Typeface.BOLD), arrayList.get(position).pname.length()+1, prodinfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       holder.TextViewProdInfo.setText(words);

        //code2
        holder.TextViewCode2.setText(arrayList.get(position).code2);

        //worker Name
        holder.TextViewWorker.setText(arrayList.get(position).empName);

        // A fresh listener replaces the old one on each bind, so it always flips the flag of the
        // position this view now shows. It does not call notifyDataSetChanged, because the
        // checkbox already shows its own new state.
        holder.CheckBoxState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(arrayList.get(position).checked) {//클릭시 체크 상태 변경
                    arrayList.get(position).checked = false;
                } else {
                    arrayList.get(position).checked = true;
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one row layout.
     */
    public class ViewHolder {

        CheckBox CheckBoxState;

        TextView TextViewIndex;
        TextView TextViewProdInfo;
        TextView TextViewQnt;
        TextView TextViewWrapState;
        TextView TextViewWorker;

        TextView TextViewCode2;

    }

}
