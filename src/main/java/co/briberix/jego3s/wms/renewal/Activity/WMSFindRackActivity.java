/*
 * Looks up the stock held in one warehouse rack or rack case by barcode, lets the user pick
 * products and quantities, and hands the picks to a purchase, sale or stock-move screen. A barcode
 * entered by the editor action or the field's right-hand icon runs SearchTask. SearchTask builds a
 * joined SQL query, fetches rows through WebUtil and refills mListData, the same list the adapter
 * draws from. Taps on rows toggle each row's isSelect and selectQnt flags. The four action buttons
 * copy flagged rows into mListSelectData and pass them on. A RESULT_OK coming back from any of
 * those screens reruns the search with the current barcode.
 */
package co.briberix.jego3s.wms.renewal.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.SaleEditAct;
import co.briberix.jego3s.StockMoveEditAct;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.wms.Data.WMS_Find_Data;
import co.briberix.jego3s.wms.renewal.Adapter.WMSFindProdAdapter;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class WMSFindRackActivity extends Jego3SAppCompatActivity {
    private MyApp myapp;

    private SharedPreferences mSharePref;
    private Toolbar toolbar;

    private EditText EditTextRackSearchType;
    private EditText EditTextSearchData;
    private Button ButtonSale;
    private Button ButtonBuy;
    private Button ButtonJegoMoveOut;
    private Button ButtonJegoMoveIn;

    private ListView ListViewMain;

    private WMSFindProdAdapter mAdapter;
    /**
     * Backs the list view directly: the adapter gets this same instance, so SearchTask clears and
     * refills it in place and then calls notifyDataSetChanged instead of handing over a new list.
     */
    private ArrayList<WMS_Find_Data> mListData = new ArrayList<>();
    /**
     * Rebuilt from the isSelect flags on every click handled by mOnClick, so it only reflects the
     * selection at the moment a button is pressed.
     */
    private ArrayList<WMS_Find_Data> mListSelectData = new ArrayList<>();

    /**
     * Set when a search type is picked in SelectSearchType and used there to choose the hint;
     * UpdateUI reads the stored preference instead.
     */
    private int FindtypeIndex = 0;

    /**
     * Request codes for startActivityForResult; they differ so onActivityResult can tell which
     * screen returned, although all four currently lead to the same refresh.
     */
    private final int WMS_INTENT_BUY = 0;
    private final int WMS_INTENT_SALE = 1;
    private final int WMS_INTENT_JEGO_IN = 2;
    private final int WMS_INTENT_JEGO_OUT = 3;


    /**
     * Settings must load before InitView, because the adapter is built with myapp and mSharePref.
     * UpdateUI comes last because it writes into views found by InitView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wmsfindracklayout);

        InitSetting();
        InitView();
        UpdateUI();
    }

    private void InitSetting(){

        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        myapp = (MyApp) getApplication();
    }

    private void InitView(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        EditTextSearchData = findViewById(R.id.EditTextSearchData);
        EditTextRackSearchType = findViewById(R.id.EditTextRackSearchType);
        ButtonSale = findViewById(R.id.ButtonSale);
        ButtonBuy = findViewById(R.id.ButtonBuy);
        ButtonJegoMoveIn = findViewById(R.id.ButtonJegoMoveIn);
        ButtonJegoMoveOut = findViewById(R.id.ButtonJegoMoveOut);

        ListViewMain = findViewById(R.id.ListViewMain);

        mAdapter = new WMSFindProdAdapter(this, mListData, myapp, mSharePref);
        ListViewMain.setAdapter(mAdapter);

        EditTextSearchData.setOnEditorActionListener(mEditorActionListener);
        EditTextRackSearchType.setOnClickListener(mOnClick);
        ButtonBuy.setOnClickListener(mOnClick);
        ButtonSale.setOnClickListener(mOnClick);
        ButtonJegoMoveOut.setOnClickListener(mOnClick);
        ButtonJegoMoveIn.setOnClickListener(mOnClick);

        EditTextSearchData.setFocusableInTouchMode(true);

        // Tapping the drawable on the right of the barcode field starts the same search as the
        // keyboard action, and returning true consumes the touch.
        EditTextSearchData.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextSearchData) {
            public boolean onDrawableClick() {
                Search();
                return true;
            }
        });

        ListViewMain.setOnItemClickListener(mOnItemClick);
    }

    private void UpdateUI(){
        // The saved index picks the label shown in the type field, with 0 when nothing is saved.
        // That label matters later: SearchTask compares the field's text, not the index, to choose
        // between rack and rack-case columns.
        ViewUtil.setEditTextStringByIndex(myapp, EditTextRackSearchType, getResources().getStringArray(R.array.WMS_find_type_prod), mSharePref.getInt("saleedit_prodtype_index_wms", 0));
        // Index 0 asks for a rack barcode; any other index asks for a rack-case barcode.
        if(mSharePref.getInt("saleedit_prodtype_index_wms", 0) == 0)
            EditTextSearchData.setHint("렉 바코드를 입력해주세요.");
        else
            EditTextSearchData.setHint("렉케이스 바코드를 입력해주세요.");
    }

    /**
     * A tap on a selected row clears its selection at once. A tap on an unselected row only opens
     * the quantity dialog, which marks the row when confirmed.
     */
    AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            try{
                WMS_Find_Data data = mListData.get(pos);

                if(data.isSelect == 1){
                    data.selectQnt = 0;
                    data.isSelect = 0;
                }else{
                    showInputDialog(pos);
                }

                // Runs as soon as the tap is handled, even before the dialog is answered, so a
                // deselection shows right away; the dialog's OK handler refreshes again on its
                // own.
                mAdapter.notifyDataSetChanged();
            }
            catch (Exception e) {
                Log.e("WMSPRODFIND", "WMSPRODFIND ERROR : " + e.getMessage());
            }
        }
    };

    /**
     * Takes the row position rather than the row object and looks it up again on confirm. The
     * position must still point at the same row when OK is pressed.
     */
    private void showInputDialog(final int pos){
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.input_amount_dialog, null);

        final EditText editTextInput = (EditText) promptsView.findViewById(R.id.input_dialog_edittext);
        final TextView TextViewMessageBody = (TextView) promptsView.findViewById(R.id.TextViewMessageBody);
        final LinearLayout LinearLayoutPriceParent = promptsView.findViewById(R.id.LinearLayoutPriceParent);
        final EditText editTextInputPrice = (EditText) promptsView.findViewById(R.id.input_dialog_edittext_price);

        // Shows the row's current stock, formatted by MyApp, so the user can judge the quantity to
        // enter.
        TextViewMessageBody.setText("수량(낱개)을 입력해주십시오.(-999~9999)\n현재고:" + myapp.getQntFormat(mListData.get(pos).cur_qnt));

        // Decimal input is switched on only when MyApp reports more than zero quantity decimals;
        // otherwise the layout's own input type is kept.
        if(myapp.getQntDecNum() > 0)
            editTextInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_CLASS_NUMBER);

        // Clears focus from the activity's focused view, usually the barcode field, before the
        // dialog field asks for focus and the keyboard.
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }


        // Unless the sale_qnt_empty preference is true, the field starts at 1 with the cursor
        // after it, so pressing OK at once selects a single unit.
        if(!mSharePref.getBoolean("sale_qnt_empty", false)){
            editTextInput.setText("1");
            editTextInput.setSelection(editTextInput.getText().toString().length());
        }



        editTextInput.setFocusableInTouchMode(true);
        editTextInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextInput, 0);

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(promptsView).setTitle("수량 입력")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Trims the input and strips commas, so "1,200" parses as 1200. Blank
                        // input becomes 0, so OK on an empty field still marks the row selected
                        // with quantity 0.
                        String value = editTextInput.getText().toString().trim();
                        value = value.replace(",", "");

                        if(value.length() == 0 || value.equals(""))
                            value = "0";

                        double qnt;
                        try {
                            // Any text Double.parseDouble accepts is stored, including negative
                            // numbers. Input it rejects shows a toast, and the row is left as it
                            // was.
                            qnt = Double.parseDouble(value);
                        } catch (NumberFormatException e) {
                            MJToast.Show(getApplicationContext(), "수량을 올바르게 입력해주세요.");
                            return;
                        }

                        // Only a parsed quantity reaches this point, and only then is the row
                        // flagged as selected.
                        WMS_Find_Data data = mListData.get(pos);
                        data.selectQnt = qnt;
                        data.isSelect = 1;
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("취소", null).create();

        // Keeps the soft keyboard open while the dialog is showing.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
    }

    /**
     * One handler serves the type field and all four buttons. Buy and Sale both open SaleEditAct,
     * with bizmode 0 and 1. Move out and move in both open StockMoveEditAct with bizmode 1 and
     * differ only in the RackType extra.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The selection is collected first, for every click, including the type field click
            // that does not use it.
            mListSelectData.clear();

            for(WMS_Find_Data data:mListData){
                if(data.isSelect == 1){
                    mListSelectData.add(data);
                }
            }

            switch (view.getId()){
                case R.id.EditTextRackSearchType:SelectSearchType();break;
                case R.id.ButtonBuy:{

                    // With no row flagged, no screen is opened; a toast is shown instead.
                    if(mListSelectData.size() != 0){
                        Intent intent = new Intent(WMSFindRackActivity.this, SaleEditAct.class);
                        intent.putExtra("NewStart", true);
                        intent.putExtra("bizmode", 0);
                        intent.putExtra("WMSSave", true);
                        intent.putExtra("data", mListSelectData);

                        startActivityForResult(intent, WMS_INTENT_BUY);
                    }else
                        MJToast.Show(getApplicationContext(), "선택된 상품이 없습니다.");
                }break;
                case R.id.ButtonSale: {
                    if(mListSelectData.size() != 0){
                        Intent intent = new Intent(WMSFindRackActivity.this, SaleEditAct.class);
                        intent.putExtra("NewStart", true);
                        intent.putExtra("bizmode", 1);
                        intent.putExtra("WMSSave", true);
                        intent.putExtra("data", mListSelectData);

                        startActivityForResult(intent, WMS_INTENT_SALE);
                    }else
                        MJToast.Show(getApplicationContext(), "선택된 상품이 없습니다.");
                }break;
                case R.id.ButtonJegoMoveOut: {
                    if(mListSelectData.size() != 0){
                        Intent intent = new Intent(WMSFindRackActivity.this, StockMoveEditAct.class);
                        intent.putExtra("NewStart", true);
                        intent.putExtra("bizmode", 1);
                        intent.putExtra("WMSSave", true);
                        intent.putExtra("data", mListSelectData);
                        intent.putExtra("RackType", "Out");

                        startActivityForResult(intent, WMS_INTENT_JEGO_OUT);
                    }else
                        MJToast.Show(getApplicationContext(), "선택된 상품이 없습니다.");
                }break;
                case R.id.ButtonJegoMoveIn: {
                    if(mListSelectData.size() != 0){
                        Intent intent = new Intent(WMSFindRackActivity.this, StockMoveEditAct.class);
                        intent.putExtra("NewStart", true);
                        intent.putExtra("bizmode", 1);
                        intent.putExtra("WMSSave", true);
                        intent.putExtra("data", mListSelectData);
                        intent.putExtra("RackType", "In");

                        startActivityForResult(intent, WMS_INTENT_JEGO_IN);
                    }else
                        MJToast.Show(getApplicationContext(), "선택된 상품이 없습니다.");
                }break;
            }
        }
    };

    /**
     * Runs a search when the barcode field's keyboard action fires.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionid, KeyEvent keyevent) {

            // An actionId of 0 does not trigger a search; only positive IME action ids do.
            if (actionid > 0) {
                switch (textView.getId()) {
                    case R.id.EditTextSearchData: {
                        Search();
                    }
                    break;
                }
            }
            // Returning false leaves the event unconsumed, so the default action handling still
            // runs.
            return false;
        }
    };

    /**
     * An empty barcode field only shows a toast, so no query is sent.
     */
    private void Search(){

        if(TextUtils.isEmpty(EditTextSearchData.getText()))
            MJToast.Show(getApplicationContext(), "바코드를 입력해주세요.");
        else
            new SearchTask().execute();
    }

    /**
     * Opens a single-choice list of search types, preselecting the entry that matches the current
     * text of the type field.
     */
    private void SelectSearchType() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, R.style.Theme_Holo_Dialog_Alert);
        builder.setTitle(R.string.prompt_find_type)
                .setSingleChoiceItems(
                        R.array.WMS_find_type_prod,
                        ViewUtil.getEditTextCodeIndex(myapp,
                                EditTextRackSearchType, getResources()
                                        .getStringArray(R.array.WMS_find_type_prod)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int position) {

                                // Reads the chosen label from the dialog's own list, using its
                                // checked position, and then finds its index in the same string
                                // array so both the label and the index can be stored.
                                AlertDialog alertDialog = (AlertDialog) dialog;
                                ListView listItem = alertDialog.getListView();
                                Object item = listItem.getAdapter().getItem(
                                        listItem.getCheckedItemPosition());

                                EditTextRackSearchType.setText(item.toString());
                                int find_typeIndex = Arrays
                                        .asList(
                                                getResources()
                                                        .getStringArray(
                                                                R.array.WMS_find_type_prod))
                                        .indexOf(item.toString());

                                SharedPreferences.Editor editor = mSharePref.edit();
                                editor.putInt("saleedit_prodtype_index_wms",
                                        find_typeIndex);
                                // commit writes the preference synchronously, so the new index is
                                // already saved when UpdateUI next reads it.
                                editor.commit();
                                dialog.dismiss();
                                FindtypeIndex = find_typeIndex;

                                if(FindtypeIndex == 0)
                                    EditTextSearchData.setHint("렉 바코드를 입력해주세요.");
                                else
                                    EditTextSearchData.setHint("렉케이스 바코드를 입력해주세요.");
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each known request code reruns the search only on RESULT_OK. The new rows are built with
     * isSelect 0, so the previous selection is cleared once the query returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case WMS_INTENT_BUY:{
                if (resultCode == RESULT_OK) {
                    new SearchTask().execute();
                }
            }break;
            case WMS_INTENT_SALE:{
                if (resultCode == RESULT_OK) {
                    new SearchTask().execute();
                }
            }break;
            case WMS_INTENT_JEGO_IN:{
                if (resultCode == RESULT_OK) {
                    new SearchTask().execute();
                }
            }break;
            case WMS_INTENT_JEGO_OUT:{
                if (resultCode == RESULT_OK) {
                    new SearchTask().execute();
                }
            }break;
        }

    }

    /**
     * Runs the lookup off the main thread and rebuilds the list on the main thread in
     * onPostExecute.
     */
    private class SearchTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {

            // Escape quotes so the barcode cannot break out of the SQL string literal
            String barcode = EditTextSearchData.getText().toString().replace("'", "''");

            // The query selects every product_m column plus prices, storehouse, rack and rack-case
            // names and codes. Stock rows with no matching price, rack, rack case or storehouse
            // drop out because every join is an inner join.
            String sql = "SELECT p.*";

            sql = sql + " , pd.buyprice, pd.saleprice, pd.baseprice";
            sql = sql + " , sh.name AS sname, s.scode AS scode";
            sql = sql + " ,r.code AS rcode, r.name AS rname";
            sql = sql + " ,rc.rcode AS rccode, rc.name AS rcname, s.qty as cur_qnt";

            sql = sql + " FROM product_m AS p";
            sql = sql + " INNER JOIN product_d AS pd ON p.code = pd.pcode";
            sql = sql + " INNER JOIN stock_current AS s ON p.code = s.pcode";
            sql = sql + " INNER JOIN wms_rack AS r ON s.rcode = r.code";
            sql = sql + " INNER JOIN wms_rack_case AS rc ON s.rccode = rc.code";
            sql = sql + " INNER JOIN storehouses AS sh ON s.scode = sh.code";
            sql = sql + " WHERE";
            // The type field's text picks the filter. One specific label matches the barcode
            // against three rack barcode columns; any other text matches the single rack-case
            // barcode column.
            if(EditTextRackSearchType.getText().toString().equals("렉"))
                sql = sql + " (r.r_bcode1 = '" + barcode + "' OR r.r_bcode2 = '" + barcode + "' OR r.r_bcode3 = '" + barcode + "')";
            else
                sql = sql + " rc.rc_bcode = '" + barcode + "'";

            // Both the stock rows and the price rows are limited to the office code held by MyApp.
            sql = sql + " AND s.ocode = " + myapp.getOfcCode();
            sql = sql + " AND pd.ocode = " + myapp.getOfcCode();


            // The JSONArray from WebUtil is passed to onPostExecute. A null result is handled
            // there as no rows.
            return WebUtil.getJSArraySQL(sql);
        }

        @Override
        protected void onPostExecute(JSONArray rJA) {
            super.onPostExecute(rJA);

            // The list is cleared before the null check, so a failed query leaves an empty list
            // instead of the old results.
            mListData.clear();

            if (rJA != null) {

                JSONObject job = null;

                // Each row is added right after it is built, so if a later row fails to parse, the
                // earlier rows stay. For example, when the third row lacks a key, the first two
                // remain listed and the error toast is shown.
                try {
                    for (int i = 0; i < rJA.length(); i++) {
                        job = rJA.getJSONObject(i);
                        WMS_Find_Data data = new WMS_Find_Data();

                        data.pcode = job.getInt("code");
                        data.pcode1 = job.getString("code1");
                        data.pname = job.getString("name");
                        data.pnorm = job.getString("norm");
                        data.bmanage = job.getInt("set_yn");
                        data.packQnt = job.getDouble("packqty");
                        data.bowlQnt = job.getDouble("boru_qty");
                        data.basePrice = job.getDouble("baseprice");
                        data.salePrice = job.getDouble("saleprice");
                        data.buyPrice = job.getDouble("buyprice");
                        data.tax_yn = job.getInt("tax_yn");
                        data.prod_cate_code = job.getInt("prod_cate_code");


                        data.sname = job.getString("sname");
                        data.scode = job.getInt("scode");

                        data.rcode = job.getInt("rcode");
                        data.rname = job.getString("rname");
                        data.rccode = job.getInt("rccode");
                        data.rcname = job.getString("rcname");
                        data.cur_qnt = job.getDouble("cur_qnt");
                        // New rows start unselected with quantity 0, which is what discards any
                        // selection made before a refresh.
                        data.isSelect = 0;
                        data.selectQnt = 0;
                        mListData.add(data);
                    }
                }
                catch (Exception e){
                    Log.e("WMSPRODFIND", "WMSPRODFIND ERROR : " + e.getMessage());
                    MJToast.Show(getApplicationContext(), "조회 결과를 처리하는 중 오류가 발생했습니다.");
                }
            }

            // Runs whether the query returned rows, returned null or failed partway, so the list
            // always matches mListData.
            mAdapter.notifyDataSetChanged();
        }
    }
}
