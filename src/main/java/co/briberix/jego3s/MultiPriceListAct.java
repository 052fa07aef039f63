/*
 * Lists the multiple prices of one product, with a final amount worked out for each row. The
 * product code, name, ocode and base, buy and sale prices come in as intent extras. A buy/sale
 * radio choice, stored in shared preferences, picks the biztype. getMultiPriceListType sets
 * mApplyPrice from the BizPrice setting for that biztype, and TaskSearchList then runs an SQL
 * query through WebUtil and turns each row into a list item priced from mApplyPrice. The query
 * must start only after mApplyPrice is set, because the task reads it in the background.
 */
package co.briberix.jego3s;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.MultiPriceListAdt;
import co.briberix.jego3s.adt.MultiPriceListItem;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPriceListAct extends Jego3SAppCompatActivity {
    private SharedPreferences mSharePref;
    private MyApp myapp;
    private String mScannerKind = "";
    private ListView mListView;

    private String mPcode;
    private String mPcode1;
    private String mPname;
    private int mOcode;
    private double mBasePrice;
    private double mBuyPrice;
    private double mSalePrice;
    /**
     * Base amount for added-amount and percentage rows. It is set by getMultiPriceListType and
     * keeps its previous value (0.0 at first) when no multi-price basis is configured.
     */
    private double mApplyPrice;

    private ProgressDialog mProgressDialog;
    private List<MultiPriceListItem> mList;

    private MultiPriceListAdt multiPriceListAdt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only requests closing, so initActivity still runs with whatever fields were
        // read before the missing extra.
        if (!getIntentData())
            finish();
        initActivity();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        myapp = ((MyApp) getApplication());

        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // The device name chooses a branch and the scanner kind must also match; for example, a
        // PM90 device set to the XPDA scanner initialises nothing.
        if (myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (myapp.getScannerKind().equals("PM90"))
                    PM90ScannerUtill.InitObject();
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (myapp.getScannerKind().equals("PM500"))
                    PM500ScannerUtill.InitObject();
            }
        }
    }

    /**
     * All seven extras must be present, checked in this order. The first one missing returns
     * false, and fields after it keep their defaults.
     */
    private boolean getIntentData() {
        Intent intent = getIntent();
        if (!intent.hasExtra("multi_price_pcode"))
            return false;
        mPcode = intent.getStringExtra("multi_price_pcode");

        if (!intent.hasExtra("multi_price_pcode1"))
            return false;
        mPcode1 = intent.getStringExtra("multi_price_pcode1");

        if (!intent.hasExtra("multi_price_pname"))
            return false;
        mPname = intent.getStringExtra("multi_price_pname");

        if (!intent.hasExtra("multi_price_ocode"))
            return false;
        // The fallback values are never used here, because hasExtra was already checked for each
        // key.
        mOcode = intent.getIntExtra("multi_price_ocode", 0);

        if (!intent.hasExtra("multi_price_base_price"))
            return false;
        mBasePrice = intent.getDoubleExtra("multi_price_base_price", 0d);

        if (!intent.hasExtra("multi_price_buy_price"))
            return false;
        mBuyPrice = intent.getDoubleExtra("multi_price_buy_price", 0d);

        if (!intent.hasExtra("multi_price_sale_price"))
            return false;
        mSalePrice = intent.getDoubleExtra("multi_price_sale_price", 0d);
        return true;
    }

    private void initActivity() {
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.multi_price_list);
        setTitle(getTitle() + " - 다중단가 목록");

        TextView txtPName = (TextView) findViewById(R.id.txt_prod_name);
        txtPName.setText(mPname);
        TextView txtPCode1 = (TextView) findViewById(R.id.txt_prod_code);
        txtPCode1.setText(mPcode1);
        TextView txtBuyPrice = (TextView) findViewById(R.id.txt_buy_price);
        txtBuyPrice.setText(PrintUtil.NumPad(mBuyPrice, 10, 0));
        TextView txtSalePrice = (TextView) findViewById(R.id.txt_sale_price);
        txtSalePrice.setText(PrintUtil.NumPad(mSalePrice, 10, 0));

        mListView = (ListView) findViewById(R.id.multi_price_list);
        mProgressDialog = ViewUtil.getProgDialog(MultiPriceListAct.this);
        mList = new ArrayList<MultiPriceListItem>();
        multiPriceListAdt = new MultiPriceListAdt(MultiPriceListAct.this,
                R.layout.multi_price_list_item, mList);

        mListView.setAdapter(multiPriceListAdt);

        // 0 means buy and 1 means sale. Only 1 changes the radio buttons, so the layout's default
        // check is taken to be the buy button.
        int biztype = mSharePref.getInt("multipricelist_biztype_index", 0);

        if (biztype == 1) {
            RadioButton rbtnBuy = (RadioButton) findViewById(R.id.rbtn_buy);
            rbtnBuy.setChecked(false);
            RadioButton rbtnSale = (RadioButton) findViewById(R.id.rbtn_sale);
            rbtnSale.setChecked(true);
        }

        // Must run before the task starts, since doInBackground reads mApplyPrice.
        getMultiPriceListType(biztype);

        new TaskSearchList().execute(biztype);
    }

    /**
     * Each click saves the choice, recomputes the base amount and starts a new query. Tasks can
     * overlap, and the one that finishes last decides what the list shows.
     */
    public void onRadioButtonClicked(View view) {
        SharedPreferences.Editor editor = mSharePref.edit();
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rbtn_buy:
                editor.putInt("multipricelist_biztype_index", 0);
                getMultiPriceListType(0);
                new TaskSearchList().execute(0);
                break;
            case R.id.rbtn_sale:
                editor.putInt("multipricelist_biztype_index", 1);
                getMultiPriceListType(1);
                new TaskSearchList().execute(1);
                break;
        }
        // commit writes synchronously, so the saved index is on disk before the method returns.
        editor.commit();
    }

    private static String escapeSqlString(String value) {
        // Backslashes are doubled before quotes so the added characters are not escaped twice:
        // a'b\c becomes a''b\\c. A null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    private void getMultiPriceListType(int biztype){
        int priceType;
        if(biztype == 0) {
            //매입단가 선택
            priceType = BizPrice.getMultiPriceBuy() != null ? BizPrice.getMultiPriceBuy() : -1;

            switch (priceType){
                case 0 :
                    mApplyPrice = mBuyPrice;
                    break;
                case 1 :
                    mApplyPrice = mSalePrice;
                    break;
                case 2 :
                    mApplyPrice = mBasePrice;
                    break;
                // With no valid basis, only a toast is shown and mApplyPrice is left as it was, so
                // rows that depend on it still use the old value.
                default:
                    MJToast.Show(getApplicationContext(), "다중단가 기준 금액이 설정되어 있지 않습니다.");
                    break;
            }
        }else if(biztype == 1){
            //매출단가 선택
            priceType = BizPrice.getMultiPriceSale() != null ? BizPrice.getMultiPriceSale() : -1;
            switch (priceType){
                case 0 :
                    mApplyPrice = mBuyPrice;
                    break;
                case 1 :
                    mApplyPrice = mSalePrice;
                    break;
                case 2 :
                    mApplyPrice = mBasePrice;
                    break;
                default:
                    MJToast.Show(getApplicationContext(), "다중단가 기준 금액이 설정되어 있지 않습니다.");
                    break;
            }
        }
    }

    private class TaskSearchList extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Each task fills its own list, and the shared mList is only replaced on the UI thread in
         * onPostExecute.
         */
        private final List<MultiPriceListItem> mNewList = new ArrayList<MultiPriceListItem>();

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            Boolean sucess = false;

            MultiPriceListItem multiPriceListItem = new MultiPriceListItem("", 0, 0, "", 0);
            // Picks the rows for this product code, ocode and biztype, joined to their price
            // names. An empty name is shown as a fixed label followed by the seq number.
            String query = "select " +
                    "case a.pricename when '' then CONCAT('다중단가',cast(a.seq as char)) " +
                    "else a.pricename end as seq,a.price,a.price_type, a.remarks " +
                    "from " +
                    " (select a.ocode, a.biztype, ifnull(b.pricename,'') as pricename, " +
                    " a.seq,a.price,a.remarks,a.price_type " +
                    " from multi_price a " +
                    " inner join multi_price_name b on a.biztype = b.biztype and a.seq = b.seq " +
                    "AND a.pcode = '" + escapeSqlString(mPcode) + "' " +
                    "order by seq) a " +
                    "where a.ocode = " + String.valueOf(mOcode) + " " +
                    "AND a.biztype = " + (params[0] == 0 ? "0" : "1");

            JSONArray resposeToString = WebUtil.getJSArraySQL(query);

            // A null reply counts as failure; an empty array counts as success with no rows.
            if (resposeToString == null) return sucess;

            double dblFinalPrice = 0d;

            try {
                for (int i =0; i < resposeToString.length(); i++) {
                    JSONObject row = resposeToString.getJSONObject(i);
                    switch (row.getInt("price_type")){
                        //지정금액
                        case 0 :
                            dblFinalPrice = row.getDouble("price");
                            break;
                        //가산
                        case 1 :
                            // Adds the row price to the base and rounds, for example 1000 + 150 =
                            // 1150.
                            dblFinalPrice = Math.round(mApplyPrice + row.getDouble("price"));
                            break;
                        //비율
                        case 2 :
                            // Treats the row price as a percentage of the base, for example 1000 *
                            // 90 / 100 = 900; 1000 * 12.5 / 100 = 125.
                            dblFinalPrice = Math.round(mApplyPrice * (row.getDouble("price") / 100.0));
                            break;
                        default:
                            // An unknown price_type stops the loop with failure, but rows already
                            // added stay in mNewList and are still shown.
                            return sucess;
                    }

                    multiPriceListItem = new MultiPriceListItem(row.getString("seq")
                            , row.getDouble("price")
                            , row.getInt("price_type")
                            , row.getString("remarks")
                            , dblFinalPrice);

                    mNewList.add(multiPriceListItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return sucess;
            }

            sucess = true;
            return sucess;
        }

        @Override
        protected void onPostExecute(Boolean sucess) {
            // The list is replaced even on failure, so it can be empty or partial while the "no
            // list" toast is shown.
            mList.clear();
            mList.addAll(mNewList);
            if (!sucess) {
                MJToast.Show(getApplicationContext(), "다중단가 목록이 없습니다.");
            }

            multiPriceListAdt.notifyDataSetChanged();

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

}
