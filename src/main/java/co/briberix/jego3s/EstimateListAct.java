/*
 * Shows a customer's estimate lines over a date range and lets the user open one of them in the
 * estimate editor. The customer is picked through CustFindAct, either by typing, by tapping the
 * field's right icon or by a barcode scan. The chosen customer code is stored as the name field's
 * tag, and any later edit clears it, so a query runs only for a customer that has been resolved.
 * queryList builds the SQL, and TaskSelectQuery runs it off the UI thread, fills mArrList and
 * shows the summed total. onResume hooks this activity to the scanner helper matching the device,
 * or registers a broadcast receiver that onPause removes.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.EstimateListAdt;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstimateListAct extends Jego3SAppCompatActivity {
    private MyApp mMyApp;
	private Toolbar mTopToolbar;
    private SharedPreferences mSharePref;
    private TextView mTitle;
    private TblCust mTblCust;
    private EditText mEdtCName;
    private Button mBtnDate1, mBtnDate2;
    private ImageView mBluetoothStatus;
    private ListView mLstvMain;
    private EstimateListAdt mListAdapt;
    private ArrayList<EstimateListAdt.EstimateListItem> mArrList;
    private TextView mTxtEstimateTotal;
    private Boolean mUseCustBarcode;
    /**
     * Request code for CustFindAct; onActivityResult checks it to tell that result apart from
     * others.
     */
    private final int ACT_FIND_CUST = 0;
    /**
     * When positive, queryList filters by this single estimate index instead of customer and
     * dates, then resets it to 0.
     */
    private int mEstimateNo = 0;
    private String mScannerKind = "";
    /**
     * Tracks whether mScannerReceiver is registered, so onPause unregisters only a receiver that
     * onResume actually registered.
     */
    private boolean mReceiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(((MyApp)getApplication()).isUseNewLayOut) setContentView(R.layout.estimate_list_new);
        else setContentView(R.layout.estimate_list);

        // Must run before the next line, because it assigns both mSharePref and mMyApp, which are
        // still null until then.
        initActivityCommon();

        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        if (mUseCustBarcode && mMyApp.isUseScanner()) {
            mMyApp.scannerConnect(true);
        }

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // Tapping the drawable on the right of the name field opens the customer finder without
        // barcode mode.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });
    }

    private void barcodeStatusImageChange() {
        // Only changes the icon when customer barcode lookup is enabled and a scanner is in use;
        // otherwise the icon keeps its initial image.
        if (mUseCustBarcode && mMyApp.isUseScanner()) {
            if (mMyApp.scannerConnect(true, "")) {
                if(mMyApp.isUseNewLayOut) {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
                } else {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
                }
            } else {
                if(mMyApp.isUseNewLayOut) {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
                } else {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
                }
            }
        }
    }

    private void initActivityCommon() {
        mMyApp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        initViews();
    }

    private void initViews() {
        // Both date buttons start at today's date, so the first query covers a single day until
        // the user changes them.
        setTitle("견적서 조회");

        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action with a positive id opens the finder; returning false lets the
                // field also do its default handling.
                if (actionId > 0) {
                    startActOnFindCust(false);
                }
                return false;
            }
        });

        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        mBtnDate2 = (Button) findViewById(R.id.btn_date2);
        mBtnDate1.setText(DateTimeUtil.getToDay());
        mBtnDate2.setText(mBtnDate1.getText());

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

        if(mMyApp.isUseNewLayOut) {
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
        }

        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<EstimateListAdt.EstimateListItem>();

        if(mMyApp.isUseNewLayOut) {
            mListAdapt = new EstimateListAdt(this, R.layout.estimate_list_row_new, mArrList, mMyApp);
        } else {
            mListAdapt = new EstimateListAdt(this, R.layout.estimate_list_row, mArrList, mMyApp);
        }

        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);

        mTxtEstimateTotal = (TextView) findViewById(R.id.lbl_esti_tot);

        if(mMyApp.isUseNewLayOut) {
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);

            mTopToolbar.setLogo(this.getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - 견적서 조회");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no employee code the screen is closed, because the queries below are scoped to the
        // logged-in office.
        if (mMyApp.getEmpCode() == null || TextUtils.isEmpty(mMyApp.getEmpCode())) {
            finish(); // 로그인 안되면 종료시킴
        }

        mScannerKind = mSharePref.getString("scaner_kind", "none");

        if (mMyApp.isUseScanner()) {
            // Device name is matched case-insensitively; an XPDA device with the XPDA scanner kind
            // gets the XPDA helper, which calls back into this activity, while other scanner kinds
            // fall back to the broadcast receiver.
            if (mMyApp.getDeviceName().toLowerCase().contains("xpda")) {
                if (mMyApp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    MyApp.mXPDAScanner.mEstimateListAct = this;
                    MyApp.mXPDAScanner.mActivityName = "mEstimateListAct";
                } else {
                    IntentFilter ii = new IntentFilter();
                    ii.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, ii);
                    mReceiverRegistered = true;

                    barcodeStatusImageChange();
                }
            } else if(mMyApp.getDeviceName().toLowerCase().contains("pm500")) {
                if(mMyApp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mEstimateListAct = this;
                    PM500ScannerUtill.mActivityName = "mEstimateListAct";
                }
            } else if(mMyApp.getDeviceName().toLowerCase().contains("pm90")) {
                if(mMyApp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mEstimateListAct = this;
                    PM90ScannerUtill.mActivityName = "mEstimateListAct";
                }
            } else {
                IntentFilter ii = new IntentFilter();
                ii.addAction("kr.co.mijinsoft.jego1.scanner");
                registerReceiver(mScannerReceiver, ii);
                mReceiverRegistered = true;

                barcodeStatusImageChange();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMyApp.isUseScanner()) {
            if(mReceiverRegistered) {
                unregisterReceiver(mScannerReceiver);
                mReceiverRegistered = false;
            }
        }
    }

    /**
     * Entry point for scanned codes from the receiver and the device helpers. The code is used
     * only when customer barcode lookup is on and the name field has focus; setText fires the
     * watcher, which clears any stored code, so the scanned text is then sent to the finder as
     * input_str.
     */
    public void ReadBarCodeData(String code) {
        if (mUseCustBarcode) {
            if (mEdtCName.isFocused()) {
                mEdtCName.setText(code);

                startActOnFindCust(true);
            }
        }
    }

    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The tag holds the resolved customer code; any change to the text drops it, so
            // queryList refuses to run until a customer is chosen again.
            if (mEdtCName.getTag() == null) return;
            mEdtCName.setTag(null); // 코드값을 없앰.
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgWhat = intent.getIntExtra("msgwhat", 0);

            // A state change only refreshes the Bluetooth icon; a read passes a non-null barcode
            // to ReadBarCodeData and ignores a missing one.
            switch (msgWhat) {
                case MyApp.SCANNER_STATE_CHANGE:
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStatusImageChange();
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    String barcode = intent.getStringExtra("msgdata");
                    if (barcode == null) return;
                    ReadBarCodeData(barcode);
                    break;
                default:
                    break;
            }
        }
    };

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_date1:
                callDatePicker(mBtnDate1);
                break;
            case R.id.btn_date2:
                callDatePicker(mBtnDate2);
                break;
            case R.id.btn_query:
                queryList();
                break;
            case R.id.bluetooth_status:
                // The icon refresh runs before scannerConnect(false), so it shows the state as it
                // was before this call.
                if (mUseCustBarcode && mMyApp.isUseScanner()) {
                    barcodeStatusImageChange();

                    mMyApp.scannerConnect(false);
                }
                break;
		default:
			break;
        }
    }

    private void startActOnFindCust(Boolean useBarcodeScan) {
        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("use_barcode", useBarcodeScan);
        // Typed text is sent as the search string only while no customer code is set, meaning the
        // text has not yet been resolved.
        if (mEdtCName.getTag() == null) {
            intent.putExtra("input_str", mEdtCName.getText().toString());
        }
        intent.putExtra("get_fulldata", true);
        startActivityForResult(intent, ACT_FIND_CUST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled finder leaves the current customer, field text and list unchanged.
        if (resultCode == Activity.RESULT_CANCELED) return;

        switch (requestCode) {
            case ACT_FIND_CUST:
                mTblCust = (TblCust) intent.getExtras().getParcelable("tblcust");
                // The tag is cleared, the text set, and only then the code stored; setting the tag
                // first would let the text watcher erase it as soon as setText runs.
                mEdtCName.setTag(null);
                // The save_check_cust_name preference selects whether the field shows the full
                // company name or its alias.
                if (mSharePref.getBoolean("save_check_cust_name", false)) {
                    mEdtCName.setText(mTblCust.compname);
                } else {
                    mEdtCName.setText(mTblCust.compalias);
                }
                mEdtCName.setTag(mTblCust.code);

                queryList();
                break;
        }
    }

    private void startActOnOrdEdit(int pos) {
        // The lite version is for viewing only, so opening the editor is blocked with a toast.
        if (mMyApp.isLiteVer()) {
            MJToast.Show(getApplicationContext(), "조회용 버전은 이 기능을 사용할 수 없습니다.");
            return;
        }

        EstimateListAdt.EstimateListItem item = mArrList.get(pos);
        Intent intent = new Intent(this, EstimateEditAct.class);
        intent.putExtra("estino", item.estiNo);
        intent.putExtra("estidate", item.estiDate);
        // The editor also receives the customer found by the last finder result, together with the
        // estimate index and date of the tapped row.
        intent.putExtra("tblcust", mTblCust);
        startActivity(intent);
    }

    private void queryList() {
        // A null tag means the text was never resolved to a customer code or was edited
        // afterwards.
        if(mEdtCName.getTag() == null) {
            ViewUtil.msgBox(this, "조회 할 거래처명을 입력해야 합니다.");
            return;
        }

        String fromDate = mBtnDate1.getText().toString();
        String toDate = mBtnDate2.getText().toString();
        // Ranges whose day difference, as reported by DateDiffDays for the to and from dates,
        // exceeds 366 are rejected before any request is sent.
        if (DateTimeUtil.DateDiffDays(toDate, fromDate) > 366) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }

        // Joins estimate headers, detail lines and products so that each row carries one detail
        // line plus the product's barcode field.
        String sql = "SELECT a.estidate, b.midx, b.seq, b.pname, b.pnorm, b.qty, b.price "
                + " , c.pce_bcode1 "
                + " FROM estimate_m a "
                + " INNER JOIN estimate_d b ON a.midx = b.midx ";

        sql += " INNER JOIN product_m c ON b.pcode = c.code ";

        if(mEstimateNo > 0) {
            sql += " WHERE a.midx = '" + String.valueOf(mEstimateNo) + "'";
            mEstimateNo = 0;    // 반드시 초기화 시킨다.
        } else {
            // The customer, office and date filters apply only when no single estimate index is
            // pending.
            sql += " WHERE a.ccode = '" + mTblCust.code + "'";
            sql += " AND a.ocode = " + mMyApp.getOfcCode();

            sql += " AND a.estidate BETWEEN '"+ fromDate + "' AND '" + toDate + "'";
        }

        // Ordering by estimate index and then sequence keeps each estimate's lines together and in
        // order; LIMIT caps the result at 500 rows.
        sql += " ORDER BY b.midx, b.seq";

        sql += " LIMIT 500";

        new TaskSelectQuery().execute(sql);
    }

    /**
     * Runs the SQL string from queryList through WebUtil on a worker thread while a progress
     * dialog is shown, then rebuilds the list on the UI thread.
     */
    private class TaskSelectQuery extends AsyncTask<String, Void, JSONArray> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ViewUtil.getProgDialog(EstimateListAct.this);
            dialog.show();
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            return WebUtil.getJSArraySQL(params[0]);
        }

        @Override
        protected void onPostExecute(JSONArray jsArray) {
            // The list is cleared first, so a failed or empty query leaves it empty rather than
            // showing the previous results.
            mArrList.clear();

            try {
                // A null array is treated as no rows and produces a toast instead of an error.
                if (jsArray == null) {
                    MJToast.Show(getApplicationContext(),"조회 결과가 한건도 없습니다.");
                } else {
                    for(int i = 0; i < jsArray.length(); i++) {
                        JSONObject jo = jsArray.getJSONObject(i);
                        EstimateListAdt.EstimateListItem NewData = mListAdapt.new EstimateListItem(
                                jo.getString("midx"),
                                jo.getInt("seq"),
                                jo.getString("estidate"),
                                jo.getString("pname"),
                                jo.getString("pnorm"),
                                jo.getString("pce_bcode1"),
                                jo.getDouble("price"),
                                jo.getDouble("qty"));
                        mArrList.add(NewData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MJToast.Show(getApplicationContext(),"통신오류!\n" + e.getMessage());
            }
            mListAdapt.notifyDataSetChanged();

            dispTotal();

            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
        }

        /**
         * Sums each row's total field; with an empty list the label shows the won-formatted value
         * of 0.
         */
        private void dispTotal() {
            double dtotal = 0;

            for (int i = 0; i < mArrList.size(); i++) {
                EstimateListAdt.EstimateListItem item = mArrList.get(i);
                dtotal += item.total;
            }

            mTxtEstimateTotal.setText(mMyApp.getWonFormat(dtotal));
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The position is kept in a field so the confirm button's listener, created later, can
            // read it.
            mLastPosition = position;

            AlertDialog.Builder b = new AlertDialog.Builder(EstimateListAct.this);
            b.setTitle("전표이동");
            b.setMessage("선택한 자료의 견적서창으로 이동하시겠습니까?");
            b.setPositiveButton("예",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            startActOnOrdEdit(mLastPosition);
                        }
                    }
            );
            b.setNegativeButton("아니오", null);
            b.show();
        }
    };
    private int mLastPosition;

    /**
     * Writes the picked date back as yyyy-MM-dd into whichever button opened the picker; the
     * picker's zero-based month gets 1 added back.
     */
    DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    String month = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                    mBtnClickedDate.setText(month);
                }
            };

    /**
     * Set by callDatePicker before the dialog is shown, so the shared listener knows which button
     * to update.
     */
    private Button mBtnClickedDate;

    /**
     * Expects the button text in yyyy-MM-dd form and reads the year, month and day at fixed
     * offsets; a month field of 03 becomes 2, because DatePickerDialog counts months from zero.
     */
    private void callDatePicker(Button btn) {
        String strDate = btn.getText().toString();
        int y = Integer.parseInt(strDate.substring(0, 4));
        int m = Integer.parseInt(strDate.substring(5, 7)) - 1;
        int d = Integer.parseInt(strDate.substring(8, 10));

        mBtnClickedDate = btn;

        new DatePickerDialog(this, mDateSetListener, y, m, d).show();
    }
}
