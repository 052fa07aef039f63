/*
 * Shows a customer ledger for a date range: the balance before the range, each sale or purchase
 * line, and each receipt or payment, plus totals. The intent's "bizmode" picks purchases (0) or
 * sales (otherwise) and is checked against a permission. The user picks a customer through
 * CustFindAct by typing, tapping the field's right icon, using the keyboard action, or scanning a
 * barcode. The result sets mTCust, tags the name field with the customer code, and runs
 * QuerySvTask at once. The name field's tag marks a valid selection; the text watcher clears it on
 * any edit, and the query button requires it.
 */
package co.briberix.jego3s;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Data.CustBaln2Item;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.CustBaln2Adt;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// -----------------------------------------------------------------
// 거래처 원장 (기간내 매출(매입) 내역과 입금(출금) 내역)
// -----------------------------------------------------------------
public class CustBaln2Act extends Jego3SAppCompatActivity {

    /**
     * Request code for CustFindAct, matched in onActivityResult.
     */
    private final int ACT_FIND_CUST = 0;

    private MyApp myapp;
    private SharedPreferences mSharePref;
    private Toolbar mTopToolbar;
    private ProgressDialog mProgDiag;
    /**
     * 0 selects the buy_m/buy_d/payment tables and purchase labels; any other value uses the sale
     * tables. It defaults to 1 when the intent has no extra.
     */
    private int mBizMode = 1;
    private EditText mEdtCName;
    private ImageView mBluetoothStatus;
    private Button mBtnDate1, mBtnDate2, mBtnDateCall;
    private TextView mTxtTotPreBaln, mTxtTotSale, mTxtTotRecv, mTxtTotCurBaln;
    private ArrayList<CustBaln2Item> mArrList;
    private CustBaln2Adt mListAdapt;
    /**
     * Null until CustFindAct returns a customer; QuerySvTask dereferences it, which is why
     * btn_query checks it first.
     */
    private TblCust mTCust;
    private Boolean mUseCustBarcode;
    private String mScannerKind = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_baln2);
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

        mBizMode = getIntent().getIntExtra("bizmode", 1);
        // Only modes 0 and 1 are permission-checked; any other bizmode value passes straight
        // through.
        if ((mBizMode == 0 && !myapp.newAuthz.GetValue("CustomerLedgerReportUC_BUY", 0))
                || (mBizMode == 1 && !myapp.newAuthz.GetValue("CustomerLedgerReportUC_SALE", 0))) {
            MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
            finish();
            // Returning after finish keeps initViews and the preference reads from running for a
            // denied user.
            return;
        }
        initViews();

        // Both preferences are read after initViews but are only used later by scanner callbacks
        // and onResume.
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        mScannerKind = mSharePref.getString("scaner_kind", "none");
    }

    private void initViews() {
        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTopToolbar.setOverflowIcon(getResources().getDrawable(R.drawable.img_menu_overflowbutton));
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
        mTopToolbar.setTitle(mBizMode == 0 ? " - 거래처원장(매입)" : " - 거래처원장(매출)");
        setSupportActionBar(mTopToolbar);

        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any IME action other than IME_NULL (0) opens the search. Returning false lets
                // the default editor action still run.
                if (actionId > 0) startActOnFindCust(false);
                return false;
            }
        });
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });
        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        mBtnDate2 = (Button) findViewById(R.id.btn_date2);
        // Default range is the last 30 days through today. callDatePicker later parses this text
        // by fixed positions, so it must keep the yyyy-MM-dd layout.
        mBtnDate1.setText(DateTimeUtil.DateAddDays(DateTimeUtil.getToDay(), -30));
        mBtnDate2.setText(DateTimeUtil.getToDay());
        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);

        mTxtTotPreBaln = (TextView) findViewById(R.id.txt_tot_prebaln);
        mTxtTotSale = (TextView) findViewById(R.id.txt_tot_sale);
        mTxtTotRecv = (TextView) findViewById(R.id.txt_tot_recv);
        mTxtTotCurBaln = (TextView) findViewById(R.id.txt_tot_curbaln);
        // In purchase mode the total labels read purchases and payments instead of sales and
        // receipts.
        if (mBizMode == 0) {
            ((TextView) findViewById(R.id.lbl_tot_sale)).setText("총매입:");
            ((TextView) findViewById(R.id.lbl_tot_recv)).setText("총출금:");
        }

        // The same list object is shared with the adapter; QuerySvTask clears and refills it in
        // place, then calls notifyDataSetChanged.
        mArrList = new ArrayList<CustBaln2Item>();
        mListAdapt = new CustBaln2Adt(this, R.layout.cust_baln2_row, mArrList, myapp);
        ((ListView) findViewById(R.id.list_main)).setAdapter(mListAdapt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
        // Named scanner kinds receive this activity through their helper's static fields. Any
        // other kind, including the "none" default, gets a broadcast receiver plus an icon
        // refresh; onPause unregisters only in that last case.
        if (myapp.isUseScanner()) {
            try {
                if (mScannerKind.equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    XPDAScannerProcess.mCustBaln2Act = this;
                    XPDAScannerProcess.mActivityName = "mCustBaln2Act";
                } else if (mScannerKind.equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mCustBaln2Act = this;
                    PM500ScannerUtill.mActivityName = "mCustBaln2Act";
                } else if (mScannerKind.equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mCustBaln2Act = this;
                    PM90ScannerUtill.mActivityName = "mCustBaln2Act";
                } else {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, filter);
                    barcodeStausImageChange();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myapp.isUseScanner()) {
            // Mirrors onResume: the receiver is registered only for kinds other than XPDA, PM500
            // and PM90, so only those are unregistered.
            if (!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM500") && !mScannerKind.equals("PM90")) unregisterReceiver(mScannerReceiver);
        }
    }

    private void barcodeStausImageChange() {
        // The icon changes only when customer barcode lookup and scanner use are both on;
        // otherwise it keeps whatever was last set.
        if (mUseCustBarcode && myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
            }
        }
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "msgwhat" defaults to 0, and values other than the two handled constants
            // are ignored.
            switch (intent.getIntExtra("msgwhat", 0)) {
                case MyApp.SCANNER_STATE_CHANGE:
                    barcodeStausImageChange();
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    ReadBarCodeData(intent.getStringExtra("msgdata"));
                    break;
            }
        }
    };

    /**
     * Public so the scanner helpers can deliver barcodes. A scan is used only when
     * customer-barcode lookup is on and the name field has focus. setText clears any
     * selected-customer tag through the watcher, and the search then opens in barcode mode.
     */
    public void ReadBarCodeData(String strData) {
        if (strData == null) return;

        if (mUseCustBarcode && mEdtCName.isFocused()) {
            mEdtCName.setText(strData);
            startActOnFindCust(true);
        }
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_date1:
                callDatePicker(mBtnDate1);
                break;
            case R.id.btn_date2:
                callDatePicker(mBtnDate2);
                break;
            case R.id.bluetooth_status:
                if (mUseCustBarcode && myapp.isUseScanner()) {
                    myapp.scannerConnect(false);
                    barcodeStausImageChange();
                }
                break;
            case R.id.btn_query:
                // The tag is null after any edit to the name, so a stale customer object cannot be
                // queried under a changed name.
                if (mEdtCName.getTag() == null || mTCust == null) {
                    ViewUtil.msgBox(this, "먼저 거래처를 선택하세요.");
                    return;
                }
                new QuerySvTask().execute(mBtnDate1.getText().toString(), mBtnDate2.getText().toString());
                break;
        }
    }

    private void startActOnFindCust(Boolean onBarcode) {
        Intent nextAct = new Intent(this, CustFindAct.class);
        nextAct.putExtra("bizmode", mBizMode);
        nextAct.putExtra("use_barcode", onBarcode);
        // Typed text is sent as the search string only when no customer is selected; after a pick
        // the field shows that customer's name and nothing is sent.
        if (mEdtCName.getTag() == null) {
            nextAct.putExtra("input_str", mEdtCName.getText().toString());
        }
        startActivityForResult(nextAct, ACT_FIND_CUST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED is skipped; any other result is expected to carry a TblCust under
        // "tblcust".
        if (resultCode == RESULT_CANCELED) return;
        if (requestCode == ACT_FIND_CUST) {
            mTCust = (TblCust) data.getExtras().getParcelable("tblcust");
            // Order matters: setText below fires the watcher, which clears the tag, so the code is
            // tagged only after the text is in place.
            mEdtCName.setTag(null);
            // The "save_check_cust_name" preference chooses whether the field shows the full
            // company name or the alias.
            if (mSharePref.getBoolean("save_check_cust_name", false)) {
                mEdtCName.setText(mTCust.compname);
            } else {
                mEdtCName.setText(mTCust.compalias);
            }
            mEdtCName.setTag(mTCust.code);
            // Selecting a customer runs the query immediately with the current date range.
            new QuerySvTask().execute(mBtnDate1.getText().toString(), mBtnDate2.getText().toString());
        }
    }

    // 전잔액과 기간내 거래(rec 0), 입출금(rec 1) 내역
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
        /**
         * Written on the background thread in doInBackground and read in onPostExecute for the
         * opening and closing balances.
         */
        private double mPreBaln;

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected JSONArray doInBackground(String... dates) {
            String mst_tab, det_tab, acc_tab, acc_name;
            if (mBizMode == 0) {
                mst_tab = "buy_m";
                det_tab = "buy_d";
                acc_tab = "payment";
                acc_name = "출금";
            } else {
                mst_tab = "sale_m";
                det_tab = "sale_d";
                acc_tab = "receive";
                acc_name = "입금";
            }
            mPreBaln = mTCust.getPreBaln(mBizMode, dates[0]);

            // The first branch returns detail lines as rec 0. The second returns receipts or
            // payments as rec 1, with the 입금 or 출금 label in pname, remarks in both pnorm and bigo,
            // and tot_amt = amount + dc + usepoint. For example, 100,000 + 2,000 + 1,000 =
            // 103,000. BETWEEN includes both end dates. Ordering by rec puts same-day sales before
            // money movements.
            String s = "select 0 AS rec, m.ccode AS code, m.dealdate, d.pname, d.pnorm, d.remarks AS bigo, d.price, d.qty, d.sup_amt, d.vat, d.tot_amt, m.data_created"
                    + " from " + mst_tab + " m inner join " + det_tab + " d on m.midx = d.midx"
                    + " where m.ccode = ? and m.dealdate between ? and ?"
                    + " union all"
                    + " select 1, a.ccode, a.dealdate, ?, a.remarks, a.remarks, 0, 0, a.amount, 0, a.amount + a.dc + a.usepoint, a.data_created"
                    + " from " + acc_tab + " a"
                    + " where a.ccode = ? and a.dealdate between ? and ?"
                    + " order by dealdate, rec, data_created";
            // The seven arguments fill the placeholders in order: code, from and to for the first
            // branch, then the label, code, from and to for the second.
            return WebUtil.getJSArraySQL(s, mTCust.code, dates[0], dates[1], acc_name, mTCust.code, dates[0], dates[1]);
        }

        @Override
        protected void onPostExecute(JSONArray jsa) {
            // Rows with rec 0 add to the sale or purchase total; every other rec adds to the
            // receipt or payment total.
            double dSale = 0, dRecv = 0;
            mArrList.clear();
            // A null response counts as "no results". An empty array shows no message, leaves the
            // list empty, and sets the totals to 0.
            if (jsa == null) {
                MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
            } else {
                for (int i = 0; i < jsa.length(); i++) {
                    try {
                        JSONObject row = jsa.getJSONObject(i);
                        // rec, code and dealdate are required (getInt/getString throw). The other
                        // fields use optString or optDouble and default to "" or 0 when missing.
                        CustBaln2Item item = new CustBaln2Item(row.getInt("rec"), row.getString("code"), row.getString("dealdate"),
                                row.optString("pname"), row.optString("pnorm"), row.optString("bigo"),
                                row.optDouble("price", 0), row.optDouble("qty", 0), row.optDouble("sup_amt", 0),
                                row.optDouble("vat", 0), row.optDouble("tot_amt", 0), row.optString("data_created"));
                        if (item.rec == 0) dSale += item.total; else dRecv += item.total;
                        mArrList.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    }
                }
            }
            mListAdapt.notifyDataSetChanged();

            mTxtTotPreBaln.setText(myapp.getWonFormat(mPreBaln));
            mTxtTotSale.setText(myapp.getWonFormat(dSale));
            mTxtTotRecv.setText(myapp.getWonFormat(dRecv));
            // Closing balance is opening plus sales minus receipts, e.g. 500,000 + 300,000 −
            // 200,000 = 600,000.
            mTxtTotCurBaln.setText(myapp.getWonFormat(mPreBaln + dSale - dRecv));

            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
        }
    }

    private void callDatePicker(Button call) {
        String str = call.getText().toString();
        // The button text must be yyyy-MM-dd: characters 0–4, 5–7 and 8–10 give the year, month
        // and day. The month is reduced by 1 because DatePickerDialog counts months from 0, so
        // "03" becomes 2.
        int year = Integer.parseInt(str.substring(0, 4));
        int month = Integer.parseInt(str.substring(5, 7)) - 1;
        int day = Integer.parseInt(str.substring(8, 10));
        // Remembers which button opened the picker so mDateSetListener writes the chosen date back
        // to that button.
        mBtnDateCall = call;
        new DatePickerDialog(this, mDateSetListener, year, month, day).show();
    }

    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Adds 1 back to the 0-based month and zero-pads, so the text stays parseable by
            // callDatePicker.
            mBtnDateCall.setText(String.format(Locale.getDefault(), "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
        }
    };

    // 거래처를 선택한 뒤 이름을 고치면 선택한 거래처 코드(tag)를 해제
    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only onTextChanged is needed; any text change, including the setText calls in this
            // class, drops the selected-customer code.
            if (mEdtCName.getTag() != null) mEdtCName.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
