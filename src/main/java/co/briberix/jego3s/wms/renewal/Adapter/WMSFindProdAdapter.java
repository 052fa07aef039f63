/*
 * Backs a list view of product stock rows that all draw from one shared list of data objects. Each
 * row shows the product name, with its spec in parentheses when one is present, plus store, rack,
 * rack case, current quantity and selected quantity. Tapping the checkbox of a row whose isSelect
 * is 0 opens a quantity dialog. Confirming the dialog writes the parsed quantity and isSelect = 1
 * into that row's object, and tapping an already selected row resets both to 0. Every change calls
 * notifyDataSetChanged, so getView redraws the checkbox from the data, not from the widget's own
 * toggle, and the caller sees selections in the same list object it passed in.
 */
package co.briberix.jego3s.wms.renewal.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.wms.Data.WMS_Find_Data;

import java.util.ArrayList;

public class WMSFindProdAdapter extends BaseAdapter {
    public AppCompatActivity activity;
    public ArrayList<WMS_Find_Data> listData;
    public MyApp myapp;
    public SharedPreferences mSharePref;
    private LayoutInflater mInflater;

    /**
     * Caches a row's child views in the row's tag, so a recycled row is rebound without repeating
     * findViewById lookups.
     */
    public class ViewHolder{
        public TextView TextViewSelectQty;
        public CheckBox CheckBoxSelect;
        public TextView TextViewPname;
        public TextView TextViewStoreName;
        public TextView TextViewRack;
        public TextView TextViewRackCase;
        public TextView TextViewJegoQty;
    }


    /**
     * A single listener serves every row; it finds the row from the checkbox id, which getView
     * sets to the position on each bind.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v instanceof CheckBox){
                CheckBox chk = (CheckBox)v;
                // the checkbox id carries the row position (set in getView)
                int position = chk.getId();
                WMS_Find_Data prodData = listData.get(position);
                if(prodData != null){
                    // An unselected row is not marked here, only after the dialog is confirmed, so
                    // cancelling leaves it unselected.
                    if(prodData.isSelect == 0){
                        showInputDialog(position);
                    }else{
                        prodData.isSelect = 0;
                        prodData.selectQnt = 0;
                    }
                    // This refresh runs before the dialog is answered, so a newly tapped box shows
                    // unchecked again (isSelect is still 0) until the dialog is confirmed.
                    notifyDataSetChanged();
                }
            }
        }
    };

    public WMSFindProdAdapter(AppCompatActivity activity, ArrayList<WMS_Find_Data> listData, MyApp myapp, SharedPreferences mSharePref){
        this.activity = activity;
        this.listData = listData;
        this.myapp = myapp;
        this.mSharePref = mSharePref;
        mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position in listData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and wired; a recycled row reuses its holder and its
        // listener.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.wmsfindprodadapterlayout, parent, false);
            holder = new ViewHolder();
            holder.TextViewSelectQty = (TextView)convertView.findViewById(R.id.TextViewSelectQty);
            holder.CheckBoxSelect = (CheckBox)convertView.findViewById(R.id.CheckBoxSelect);
            holder.TextViewPname = (TextView)convertView.findViewById(R.id.TextViewPname);
            holder.TextViewStoreName = (TextView)convertView.findViewById(R.id.TextViewStoreName);
            holder.TextViewRack = (TextView)convertView.findViewById(R.id.TextViewRack);
            holder.TextViewRackCase = (TextView)convertView.findViewById(R.id.TextViewRackCase);
            holder.TextViewJegoQty = (TextView)convertView.findViewById(R.id.TextViewJegoQty);
            holder.CheckBoxSelect.setOnClickListener(listener);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        try{
            // The id is rewritten on every bind because a recycled checkbox may still carry the
            // position of the row it showed before.
            holder.CheckBoxSelect.setId(position);
            WMS_Find_Data prodData = listData.get(position);
            if(prodData != null){
                String pname = "";
                // Example: pname "Bolt" with pnorm "M8" shows "Bolt(M8)"; an empty or null pnorm
                // shows just "Bolt".
                if(TextUtils.isEmpty(prodData.pnorm)){
                    pname = prodData.pname;
                }else{
                    pname = prodData.pname + "(" + prodData.pnorm + ")";
                }
                holder.TextViewPname.setText(pname);
                holder.TextViewSelectQty.setText(myapp.getQntFormat(prodData.selectQnt));
                holder.TextViewStoreName.setText(prodData.sname);
                holder.TextViewRack.setText(prodData.rname);
                holder.TextViewJegoQty.setText(myapp.getQntFormat(prodData.cur_qnt));
                holder.TextViewRackCase.setText(prodData.rcname);
                // Both states are set explicitly, since a recycled checkbox would otherwise keep
                // the checked state of its previous row.
                if(prodData.isSelect == 1){
                    holder.CheckBoxSelect.setChecked(true);
                }else{
                    holder.CheckBoxSelect.setChecked(false);
                }
            }
        }catch(Exception ex){
            Log.e("WMSPRODFINDADAPTER", "WMSPRODFINDADAPTER ERROR : " + ex.getMessage());
        }
        return convertView;
    }

    private void showInputDialog(final int position){
        final Activity activity = this.activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.input_amount_dialog, null);
        final EditText editTextInput = view.findViewById(R.id.input_dialog_edittext);
        TextView TextViewMessageBody = view.findViewById(R.id.TextViewMessageBody);
        LinearLayout LinearLayoutPriceParent = view.findViewById(R.id.LinearLayoutPriceParent);
        final EditText editTextInputPrice = view.findViewById(R.id.input_dialog_edittext_price);

        String message = "수량(낱개)을 입력해주십시오.(-999~9999)";
        message += "\n현재고:" + myapp.getQntFormat(listData.get(position).cur_qnt);
        TextViewMessageBody.setText(message);
        // Decimal and signed entry is enabled only when quantities use decimal places; otherwise
        // the layout's own input type stays.
        if(myapp.getQntDecNum() > 0){
            editTextInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        // Focus moves off the current view and onto the input, and the soft keyboard is requested,
        // so typing can start at once.
        View v = activity.getCurrentFocus();
        if(v != null){
            v.clearFocus();
        }
        editTextInput.setFocusableInTouchMode(true);
        editTextInput.requestFocus();
        InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editTextInput, 0);
        // With setCancelable(false), only the two buttons close the dialog.
        AlertDialog dlgMessage = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setView(view)
                .setTitle("수량 입력")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: " 1,200 " becomes "1200", which parses to 1200.0.
                        String qntval = editTextInput.getText().toString().trim().replace(",", "");
                        // Blank input counts as zero.
                        if(qntval.length() == 0 || qntval.equals("")){
                            qntval = "0";
                        }
                        double qnt;
                        try{
                            qnt = Double.parseDouble(qntval);
                        }catch(NumberFormatException ex){
                            qnt = 0;
                        }
                        listData.get(position).selectQnt = qnt;
                        listData.get(position).isSelect = 1;
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    // Cancel changes nothing, so the row keeps isSelect 0 and its earlier
                    // selectQnt.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        // Keeps the soft keyboard visible while the dialog window is shown.
        dlgMessage.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dlgMessage.show();
    }

}
