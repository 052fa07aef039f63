/*
 * Lets the user look up stocked products by barcode, mark rows with a quantity, and pass the
 * marked rows on to SaleEditAct or StockMoveEditAct. Search starts a SearchTask, which sends a SQL
 * query through WebUtil off the UI thread. It then refills mListData, the same list the adapter
 * displays, with WMS_Find_Data objects. Tapping a row either clears its selection or opens a
 * quantity dialog, and both write isSelect and selectQnt back into those shared objects. The four
 * action buttons collect the rows with isSelect 1, start the next screen for a result, and rerun
 * the search when that screen returns RESULT_OK.
 */
package co.briberix.jego3s.wms.renewal.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class WMSFindProdActivity extends Jego3SAppCompatActivity {

    private SharedPreferences mSharePref;
    private MyApp myapp;
    private WMSFindProdAdapter mAdapter;
    /**
     * Shared by reference with mAdapter, so SearchTask clears and refills it in place rather than
     * replacing it. Each element also carries the user's selection state.
     */
    private ArrayList<WMS_Find_Data> mListData = new ArrayList<>();
    /**
     * Rebuilt on every action-button click from the rows whose isSelect is 1. It is sent as the
     * "data" extra through the Serializable overload of putExtra.
     */
    private ArrayList<WMS_Find_Data> mListSelectData = new ArrayList<>();
    /**
     * Written only by SelectSearchType and read there to pick the hint. UpdateUI reads the stored
     * preference instead of this field.
     */
    private int FindtypeIndex = 0;

    private Toolbar toolbar;
    private EditText EditTextProdSearchType, EditTextSearchData;
    private Button ButtonBuy, ButtonSale, ButtonJegoMoveIn, ButtonJegoMoveOut;
    private ListView ListViewMain;

    /**
     * Request codes for startActivityForResult. onActivityResult matches on them to decide whether
     * to refresh the list.
     */
    private final int WMS_INTENT_BUY = 0;
    private final int WMS_INTENT_SALE = 1;
    private final int WMS_INTENT_JEGO_IN = 2;
    private final int WMS_INTENT_JEGO_OUT = 3;

    /**
     * The setup steps run in this order for a reason. InitSetting must come before InitView
     * because the adapter is built with myapp and mSharePref. UpdateUI comes last because it
     * writes into views that InitView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wmsfindprodlayout);
        InitSetting();
        InitView();
        UpdateUI();
    }

    private void InitSetting() {
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        myapp = (MyApp) getApplication();
    }

    private void InitView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitleMarginStart(50);
        toolbar.setTitle(" - WMS 상품검색");
        setSupportActionBar(toolbar);

        EditTextProdSearchType = (EditText) findViewById(R.id.EditTextProdSearchType);
        EditTextSearchData = (EditText) findViewById(R.id.EditTextSearchData);
        ButtonBuy = (Button) findViewById(R.id.ButtonBuy);
        ButtonSale = (Button) findViewById(R.id.ButtonSale);
        ButtonJegoMoveIn = (Button) findViewById(R.id.ButtonJegoMoveIn);
        ButtonJegoMoveOut = (Button) findViewById(R.id.ButtonJegoMoveOut);
        ListViewMain = (ListView) findViewById(R.id.ListViewMain);
        // The adapter gets mListData itself, so any change to that list shows after
        // notifyDataSetChanged.
        mAdapter = new WMSFindProdAdapter(this, mListData, myapp, mSharePref);
        ListViewMain.setAdapter(mAdapter);

        EditTextSearchData.setOnEditorActionListener(mEditorActionListener);
        EditTextProdSearchType.setOnClickListener(mOnClick);
        ButtonBuy.setOnClickListener(mOnClick);
        ButtonSale.setOnClickListener(mOnClick);
        ButtonJegoMoveOut.setOnClickListener(mOnClick);
        ButtonJegoMoveIn.setOnClickListener(mOnClick);
        EditTextSearchData.setFocusableInTouchMode(true);
        // A tap on the field's right-hand drawable runs the same Search as the keyboard action.
        // Returning true consumes that touch.
        EditTextSearchData.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextSearchData) {
            @Override
            public boolean onDrawableClick() {
                Search();
                return true;
            }
        });
        ListViewMain.setOnItemClickListener(mOnItemClick);
    }

    /**
     * Restores the search-type text and hint from the preference key that SelectSearchType also
     * writes. For example, a stored index of 1 shows the second entry of WMS_find_type_prod and
     * the barcode hint. A missing key falls back to index 0 and the product-name hint.
     */
    private void UpdateUI() {

        ViewUtil.setEditTextStringByIndex(
                myapp,
                EditTextProdSearchType,
                getResources().getStringArray(R.array.WMS_find_type_prod),
                mSharePref.getInt("saleedit_prodtype_index_wms", 0)
        );

        if (mSharePref.getInt("saleedit_prodtype_index_wms", 0) == 0)
            EditTextSearchData.setHint("상품명을 입력해주세요.");
        else
            EditTextSearchData.setHint("상품바코드를 입력해주세요.");
    }

    /**
     * Asks for a quantity for row position of mListData. The message shows that row's current
     * stock in myapp's quantity format.
     */
    private void showInputDialog(final int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(R.layout.input_amount_dialog, null);
        final EditText editTextInput = (EditText) v
                .findViewById(R.id.input_dialog_edittext);
        TextView message = (TextView) v.findViewById(R.id.TextViewMessageBody);
        LinearLayout LinearLayoutPriceParent = (LinearLayout) v
                .findViewById(R.id.LinearLayoutPriceParent);
        final EditText etSalePrice = (EditText) v
                .findViewById(R.id.input_dialog_edittext_price);
        message.setText("수량(낱개)을 입력해주십시오.(-999~9999)\n현재고:"
                + myapp.getQntFormat(mListData.get(position).cur_qnt));

        // 소숫점 사용가능인경우 키패드 타입을 수정해줌
        if (myapp.getQntDecNum() > 0) {
            // Switches to a signed decimal keypad only when myapp reports quantity decimals above
            // zero. Otherwise the layout's own input type stays.
            editTextInput.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        // Focus is taken off the current view so the dialog's field can take it and bring up the
        // keyboard.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            focusView.clearFocus();
        }

        // Pre-fills "1" with the cursor at the end unless the sale_qnt_empty preference is true,
        // in which case the field starts empty.
        if (!mSharePref.getBoolean("sale_qnt_empty", false)) {
            editTextInput.setText("1");
            editTextInput.setSelection(editTextInput.getText().toString()
                    .length());
        }

        editTextInput.setFocusableInTouchMode(true);
        editTextInput.requestFocus();

        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        manager.showSoftInput(editTextInput, 0);

        AlertDialog alert_confirm = new AlertDialog.Builder(this)
                .setView(v)
                .setTitle("수량 입력")

                .setPositiveButton("확인",
                        (dialog, which) -> {
                            String pin = editTextInput.getText().toString()
                                    .trim();
                            // Grouping commas are removed before parsing, so "1,200" becomes 1200.
                            pin = pin.replace(",", "");

                            // An empty entry counts as "0", so confirming a blank field still
                            // marks the row selected, with quantity 0.
                            if (pin.length() == 0 || pin.equals("")) {
                                pin = "0";
                            }

                            try {
                                // If parsing fails, the exception comes before both assignments.
                                // The row keeps its old selectQnt and stays unselected.
                                mListData.get(position).selectQnt = Double.parseDouble(pin);
                            } catch (NumberFormatException e) {
                                MJToast.Show(getApplicationContext(), "수량을 올바르게 입력해주세요.");
                                return;
                            }
                            mListData.get(position).isSelect = 1;
                            mAdapter.notifyDataSetChanged();
                        }).setNegativeButton("취소", null).create();

        // Keeps the soft keyboard open while the dialog is shown.
        alert_confirm.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alert_confirm.show();

    }

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // actionId 0 is EditorInfo's unspecified action, so only a real IME action such as
            // Done or Search starts a search. Returning false lets the default action handling
            // carry on.
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.EditTextSearchData:
                        Search();
                        break;
                }
            }

            return false;
        }
    };

    AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                WMS_Find_Data mData = mListData.get(position);

                // Tapping a selected row clears it at once. Tapping an unselected row opens the
                // dialog, and the row is only marked when the user confirms.
                if (mData.isSelect == 1){
                    mData.selectQnt = 0;
                    mData.isSelect = 0;
                }
                else {
                    showInputDialog(position);
                }

                // This refresh runs before the dialog is answered. The dialog's OK handler
                // refreshes again after it sets the quantity.
                mAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                Log.e("WMSPRODFIND", "WMSPRODFIND ERROR : " + e.getMessage());
            }

        }
    };

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent;

            // 검색 유형 선택은 선택된 상품과 무관하게 동작
            if (v.getId() == R.id.EditTextProdSearchType) {
                SelectSearchType();
                return;
            }

            // Cleared first so rows from an earlier click are not sent twice.
            mListSelectData.clear();
            //체크된 상품만 넘기기
            for (WMS_Find_Data data : mListData){
                if (data.isSelect == 1)
                    mListSelectData.add(data);
            }

            // Stops here with a toast when nothing is marked, so no screen is started with an
            // empty list.
            if (mListSelectData.size() == 0){

                MJToast.Show(getApplicationContext(), "선택된 상품이 없습니다.");
                return;
            }

            // Buy and Sale both open SaleEditAct and differ only in bizmode, 0 or 1. The two
            // stock-move buttons both send bizmode 1 and differ in RackType, "In" or "Out", and in
            // request code.
            switch (v.getId()) {
                case R.id.ButtonBuy:
                    intent = new Intent(WMSFindProdActivity.this, SaleEditAct.class);
                    intent.putExtra("NewStart", true);
                    intent.putExtra("bizmode", 0);
                    intent.putExtra("WMSSave", true);
                    intent.putExtra("data", mListSelectData);
                    startActivityForResult(intent, WMS_INTENT_BUY);
                    break;

                case R.id.ButtonSale:
                    intent = new Intent(WMSFindProdActivity.this, SaleEditAct.class);
                    intent.putExtra("NewStart", true);
                    intent.putExtra("bizmode", 1);
                    intent.putExtra("WMSSave", true);
                    intent.putExtra("data", mListSelectData);
                    startActivityForResult(intent, WMS_INTENT_SALE);
                    break;

                case R.id.ButtonJegoMoveIn:
                    intent = new Intent(WMSFindProdActivity.this, StockMoveEditAct.class);
                    intent.putExtra("NewStart", true);
                    intent.putExtra("bizmode", 1);
                    intent.putExtra("WMSSave", true);
                    intent.putExtra("data", mListSelectData);
                    intent.putExtra("RackType", "In");
                    startActivityForResult(intent, WMS_INTENT_JEGO_IN);
                    break;

                case R.id.ButtonJegoMoveOut:
                    intent = new Intent(WMSFindProdActivity.this, StockMoveEditAct.class);
                    intent.putExtra("NewStart", true);
                    intent.putExtra("bizmode", 1);
                    intent.putExtra("WMSSave", true);
                    intent.putExtra("data", mListSelectData);
                    intent.putExtra("RackType", "Out");
                    startActivityForResult(intent, WMS_INTENT_JEGO_OUT);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Opens a single-choice list with WMS_find_type_prod, pre-checked at the index that ViewUtil
     * finds for the field's current text.
     */
    private void SelectSearchType() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.Theme_Holo_Dialog_Alert);
        builder.setTitle(R.string.prompt_find_type)
                .setSingleChoiceItems(
                        R.array.WMS_find_type_prod,
                        ViewUtil.getEditTextCodeIndex(
                                myapp,
                                EditTextProdSearchType,
                                getResources().getStringArray(
                                        R.array.WMS_find_type_prod)),
                        (dialog, which) -> {

                            ListView lw = ((AlertDialog) dialog).getListView();
                            // Reads the checked entry from the dialog's own list view and puts its
                            // text into the search-type field.
                            Object checkedItem = lw.getAdapter().getItem(
                                    lw.getCheckedItemPosition());

                            EditTextProdSearchType
                                    .setText(checkedItem.toString());
                            SharedPreferences.Editor e = mSharePref.edit();
                            // The stored index is found by matching the chosen text against the
                            // same string array. For example, choosing the second entry stores 1.
                            int nIndex = Arrays.asList(getResources()
                                    .getStringArray(R.array.WMS_find_type_prod))
                                    .indexOf(checkedItem.toString());
                            e.putInt("saleedit_prodtype_index_wms",
                                    nIndex);
                            // commit writes the preference synchronously, so UpdateUI sees the new
                            // index on the next onCreate.
                            e.commit();
                            dialog.dismiss();
                            FindtypeIndex = nIndex;

                            if (FindtypeIndex == 0)
                                EditTextSearchData.setHint("상품명을 입력해주세요.");
                            else
                                EditTextSearchData.setHint("상품바코드를 입력해주세요.");
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * An empty field shows a toast and runs no query. Otherwise a fresh SearchTask is made each
     * time, because an AsyncTask instance can only be executed once.
     */
    private void Search() {

        if (TextUtils.isEmpty(EditTextSearchData.getText())) {

            MJToast.Show(this, "바코드를 입력해주세요.");
        } else {
            SearchTask task = new SearchTask();
            task.execute();
        }
    }

    private class SearchTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. It builds one query and returns WebUtil's JSON array for it.
         */
        @Override
        protected JSONArray doInBackground(Void... params) {
            String sql = "";

            // 입력값의 작은따옴표를 이스케이프하여 SQL 문자열 리터럴을 벗어나지 않게 함
            String barcode = EditTextSearchData.getText().toString().replace("'", "''");

            // Joins product master and detail with current stock, rack, rack case and storehouse.
            // Because every join is INNER, a product only comes back for stock rows that have all
            // of these.
            sql = "SELECT p.*";
            sql += " , pd.buyprice, pd.saleprice, pd.baseprice";
            sql += " , sh.name AS sname, s.scode AS scode";
            sql += " ,r.code AS rcode, r.name AS rname";
            // s.qty is aliased as cur_qnt, and onPostExecute reads it under that name for the
            // dialog's stock display.
            sql += " ,rc.rcode AS rccode, rc.name AS rcname, s.qty as cur_qnt";
            sql += " FROM product_m AS p";
            sql += " INNER JOIN product_d AS pd ON p.code = pd.pcode";
            sql += " INNER JOIN stock_current AS s ON p.code = s.pcode";
            sql += " INNER JOIN wms_rack AS r ON s.rcode = r.code";
            sql += " INNER JOIN wms_rack_case AS rc ON s.rccode = rc.code";
            sql += " INNER JOIN storehouses AS sh ON s.scode = sh.code";
            sql += " WHERE";
            sql += "(";
            // The escaped input is compared against three piece barcode columns and three box
            // barcode columns. A match on any one of the six returns the row.
            sql += "(p.pce_bcode1 = '" + barcode + "' OR p.pce_bcode2 = '" + barcode + "' OR p.pce_bcode3 = '" + barcode + "')";
            sql += " OR ";
            sql += "(p.box_bcode1 = '" + barcode + "' OR p.box_bcode2 = '" + barcode + "' OR p.box_bcode3 = '" + barcode + "')";
            sql += ")";
            // Both the stock rows and the product detail rows are limited to the office code that
            // myapp reports.
            sql += " AND s.ocode = " + myapp.getOfcCode();
            sql += " AND pd.ocode = " + myapp.getOfcCode();

            return WebUtil.getJSArraySQL(sql);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // The list is cleared before parsing, so a null result leaves an empty list, and any
            // earlier selections are dropped either way.
            mListData.clear();
            if (result != null) {
                try {
                    // Each row needs every field read below. A missing or mistyped field throws
                    // and ends the loop, and the rows added before it stay in the list.
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject one_data = result.getJSONObject(i);
                        WMS_Find_Data oData = new WMS_Find_Data();
                        oData.pcode = one_data.getInt("code");
                        oData.pcode1 = one_data.getString("code1");
                        oData.pname = one_data.getString("name");
                        oData.pnorm = one_data.getString("norm");
                        oData.bmanage = one_data.getInt("set_yn");
                        oData.packQnt = one_data.getDouble("packqty");
                        oData.bowlQnt = one_data.getDouble("boru_qty");
                        oData.basePrice = one_data.getDouble("baseprice");
                        oData.salePrice = one_data.getDouble("saleprice");
                        oData.buyPrice = one_data.getDouble("buyprice");
                        oData.tax_yn = one_data.getInt("tax_yn");
                        oData.prod_cate_code = one_data.getInt("prod_cate_code");

                        oData.sname = one_data.getString("sname");
                        oData.scode = one_data.getInt("scode");
                        oData.rcode = one_data.getInt("rcode");
                        oData.rname = one_data.getString("rname");
                        oData.rccode = one_data.getInt("rccode");
                        oData.rcname = one_data.getString("rcname");

                        oData.cur_qnt = one_data.getDouble("cur_qnt");

                        // New rows always start unselected with quantity 0, so the previous
                        // selection state does not carry over.
                        oData.isSelect = 0;
                        oData.selectQnt = 0;
                        mListData.add(oData);
                    }
                } catch (Exception e) {

                }
            }
            // Runs whether or not parsing succeeded, so the list view always shows the current
            // contents of mListData.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On RESULT_OK from any of the four screens, the search runs again with the text still in the
     * field, so stock quantities reflect the saved change. Any other result leaves the list and
     * its selections untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case WMS_INTENT_BUY:
                if (resultCode == RESULT_OK) {
                    SearchTask task = new SearchTask();
                    task.execute();
                }
                break;

            case WMS_INTENT_SALE:
                if (resultCode == RESULT_OK) {
                    SearchTask task = new SearchTask();
                    task.execute();
                }
                break;

            case WMS_INTENT_JEGO_IN:
                if (resultCode == RESULT_OK) {
                    SearchTask task = new SearchTask();
                    task.execute();
                }
                break;

            case WMS_INTENT_JEGO_OUT:
                if (resultCode == RESULT_OK) {
                    SearchTask task = new SearchTask();
                    task.execute();
                }
                break;

        }
    }
}
