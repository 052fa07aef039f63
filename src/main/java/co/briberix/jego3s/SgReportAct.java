/*
 * Shared base for sales-report screens. It first asks the main database which agency databases
 * match the chosen office, agency and office category, then queries each of those databases in
 * turn and gathers their rows into one list. RefreshSheetMain resets the list and counters and
 * starts QuerySvTask_SG, which fills dbList. That task then starts a chain of QuerySvTask_SG_new
 * tasks: each one runs GetSqlSelect on one database, passes every row to addRow, and starts the
 * next until curCnt reaches AllCnt. Subclasses supply the layout, title, adapter, scanner
 * registration and row handling, and may override GetSqlSelect, getOrder, onAgencyChanged and
 * ReadBarCodeData.
 */
package co.briberix.jego3s;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 성경 실적조회 - 총판별, 대리점별, 거래처별, 품목별 매출실적 화면의 공통 부분. 선택한 사업장/대리점의 대리점 DB(office_x_agency)를
 * 차례로 조회한다. 화면마다 레이아웃, 제목, 목록 어댑터, 스캐너 등록, 대리점 DB에 보내는 SELECT와 그 행을 목록에 넣는 방법이 다르다.
 */
public abstract class SgReportAct<T> extends Jego3SAppCompatActivity {

    private ListView mLstvMain;
    private BaseAdapter mAdapter;
    /**
     * Rows shown by the adapter. They are cleared at the start of each query and appended by
     * addRow on the UI thread as each agency database answers.
     */
    protected ArrayList<T> mArrList;
    protected MyApp myapp;
    private Button mbtn_query;
    protected Button mBtnDate1, mBtnDate2;
    /**
     * Which of the two date buttons the picker writes back to. callDatePicker sets it before the
     * dialog opens.
     */
    private Button mBtnClickedDate;
    protected EditText mSpinAgency;
    private EditText mSpinOffice;
    private EditText mSpinOfficeCategory;
    private ImageView mBluetoothStatus;
    protected SharedPreferences mSharePref;
    private ProgressDialog mProgDiag;
    private Toolbar mTopToolbar;
    /**
     * Read from the scaner_custfind preference. barcodeStatusImageChange updates the Bluetooth
     * icon only when this is true.
     */
    protected Boolean mUseCustBarcode;
    private String mScannerKind = "";
    /**
     * Set when onResume registers mScannerReceiver, so onPause unregisters only a receiver that
     * was really registered; unregistering one that is not registered throws
     * IllegalArgumentException.
     */
    private boolean mReceiverRegistered = false;

    /**
     * Connection data for each agency database to query, built by QuerySvTask_SG. The chained
     * tasks read it by the curCnt index.
     */
    ArrayList<DB_OPEN_INFO> dbList;
    /**
     * Number of agency databases in dbList; the chain stops when curCnt reaches it.
     */
    private int AllCnt = 0;
    /**
     * Number of agency databases already answered, whether their request succeeded or not.
     */
    private int curCnt = 0;

    /**
     * Passed to setContentView before any view lookup. The layout must hold btn_query, btn_date1,
     * btn_date2, list_main, spin_Agency, spin_office, spin_officeCategory, bluetooth_status and
     * toolbar.
     */
    protected abstract int getLayoutId();

    /** 제목에 붙는 화면 이름 */
    protected abstract String getReportName();

    /** mArrList를 보여 줄 목록 어댑터 */
    protected abstract BaseAdapter createAdapter();

    /** 스캐너(XPDA, PM500, PM90)가 읽은 바코드를 이 화면으로 넘기도록 등록한다. */
    protected abstract void setScannerTarget(String scannerKind);

    /** 대리점 DB 조회 결과 한 행을 목록에 넣는다. */
    protected abstract void addRow(DB_OPEN_INFO dbInfo, JSONObject jObj) throws JSONException;

    /** 모두 조회한 목록의 순서 (null 이면 조회한 순서 그대로) */
    protected Comparator<T> getOrder() {
        // Returning null skips the sort at the end of the chain, so rows stay in the order they
        // were added: dbList order (by office code), then each database's own ORDER BY.
        return null;
    }

    /** 사업장이나 대리점을 새로 골랐을 때 */
    protected void onAgencyChanged() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initActivityCommon, because initViews looks up views in this layout.
        setContentView(getLayoutId());

        initActivityCommon();
        // Runs after initActivityCommon because it uses myapp and the mTopToolbar found in
        // initViews.
        initGetIntent();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Read here rather than in initViews because mSharePref is assigned in initActivityCommon.
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        // The device-name substring picks the scanner family, and the scanner kind setting must
        // match it before the built-in scanner is bound to this screen. On an XPDA with another
        // kind, and on any other device, only the Bluetooth icon is refreshed. On PM500 or PM90
        // with a mismatched kind nothing is set up here.
        if (myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    setScannerTarget("XPDA");
                } else {
                    barcodeStatusImageChange();
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (myapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    setScannerTarget("PM500");
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    setScannerTarget("PM90");
                }
            } else {
                barcodeStatusImageChange();
            }
        }
    }

    /**
     * Asks scannerConnect(true, "") and shows the connected or disabled icon from the result,
     * using the new-layout drawables when isUseNewLayOut is set.
     */
    private void barcodeStatusImageChange() {
        if (mUseCustBarcode && myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(myapp.isUseNewLayOut ? R.drawable.ic_bluetooth_connected_new : R.drawable.ic_bluetooth_connected);
            } else {
                mBluetoothStatus.setImageResource(myapp.isUseNewLayOut ? R.drawable.ic_bluetooth_disabled_new : R.drawable.ic_bluetooth_disabled);
            }
        }
    }

    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    protected void initViews() {
        mbtn_query = (Button) findViewById(R.id.btn_query);
        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        mBtnDate2 = (Button) findViewById(R.id.btn_date2);
        // Both dates start at today, so a first query covers a single day.
        mBtnDate1.setText(DateTimeUtil.getToDay());
        mBtnDate2.setText(mBtnDate1.getText());

        mLstvMain = (ListView) findViewById(R.id.list_main);
        // Created before createAdapter so the subclass adapter binds to this same list object,
        // which later queries clear and refill.
        mArrList = new ArrayList<>();
        mAdapter = createAdapter();
        mLstvMain.setAdapter(mAdapter);


        mSpinAgency = (EditText) findViewById(R.id.spin_Agency);
        mSpinOffice = (EditText) findViewById(R.id.spin_office);
        mSpinOfficeCategory = (EditText) findViewById(R.id.spin_officeCategory);

        // With office code 1 the office picker starts on its first entry and stays selectable. Any
        // other code pins the picker to that office and disables it.
        if (myapp.getOfcCode() == 1) {
            ViewUtil.setEditTextStringByIndex(myapp, mSpinOffice, myapp.getOffices(), 0);
        } else {
            ViewUtil.setEditTextStringByCode(myapp, mSpinOffice, myapp.getOffices(), myapp.getOfcCode());
            mSpinOffice.setEnabled(false);
        }
        mSpinOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing an office resets the agency to the first entry of that office's agency
                // list, so the agency text comes from the current list. onAgencyChanged then runs.
                showChoiceDialog(mSpinOffice, R.string.prompt_offices, myapp.getOffices(), new Runnable() {
                    public void run() {
                        ViewUtil.setEditTextStringByIndex(myapp, mSpinAgency, getAgencyItems(), 0);
                        onAgencyChanged();
                    }
                });
            }
        });

        ViewUtil.setEditTextStringByIndex(myapp, mSpinAgency, getAgencyItems(), 0);
        mSpinAgency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceDialog(mSpinAgency, R.string.prompt_agency, getAgencyItems(), new Runnable() {
                    public void run() {
                        onAgencyChanged();
                    }
                });
            }
        });

        // The category picker has no callback; its choice only affects the next query's filter.
        ViewUtil.setEditTextStringByIndex(myapp, mSpinOfficeCategory, myapp.getOfficeCategory(), 0);
        mSpinOfficeCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceDialog(mSpinOfficeCategory, R.string.prompt_officecategory, myapp.getOfficeCategory(), null);
            }
        });

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        if (myapp.isUseNewLayOut) {
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
        }
        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    // 선택된 사업장의 대리점 목록 (사업장 전체이면 모든 대리점)
    private String[] getAgencyItems() {
        // Index 0 of the office list means every office, so agency list 0 is used. Otherwise the
        // selected office's code picks its agencies.
        if (ViewUtil.getEditTextCodeIndex(myapp, mSpinOffice, myapp.getOffices()) != 0)
            return myapp.getAgencyList(ViewUtil.getEditTextCode(myapp, mSpinOffice, myapp.getOffices()));
        return myapp.getAgencyList(0);
    }

    /**
     * Preselects the item whose index matches the target's current text. Choosing an item writes
     * its text into the target, closes the dialog, and runs onChosen when one is given.
     */
    private void showChoiceDialog(final EditText target, int titleRes, final String[] items, final Runnable onChosen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SgReportAct.this, R.style.Theme_Holo_Dialog_Alert);
        builder.setTitle(titleRes)
                .setSingleChoiceItems(items, ViewUtil.getEditTextCodeIndex(myapp, target, items), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.setText(items[which]);
                        dialog.dismiss();
                        if (onChosen != null) onChosen.run();
                    }
                });
        builder.create().show();
    }

    private void initGetIntent() {
        // The report name follows " - " and is appended to the activity title and shown as the
        // toolbar title.
        String appName = " - " + getReportName();
        setTitle(getTitle() + appName);
        mTopToolbar.setTitle(appName);
        if (myapp.isUseNewLayOut) {
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a logged-in employee code the screen closes.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }

        // Uses the same device and kind tests as onCreate. The scanner broadcast receiver is
        // registered for an XPDA whose kind is not XPDA and for devices outside the three
        // families, and the flag records it.
        if (myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    setScannerTarget("XPDA");
                } else {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, filter);
                    mReceiverRegistered = true;
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (myapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    setScannerTarget("PM500");
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    setScannerTarget("PM90");
                }
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction("kr.co.mijinsoft.jego1.scanner");
                registerReceiver(mScannerReceiver, filter);
                mReceiverRegistered = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (myapp.isUseScanner()) {
            if (mReceiverRegistered) {
                unregisterReceiver(mScannerReceiver);
                mReceiverRegistered = false;
            }
        }
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // msgwhat picks the event: a state change refreshes the Bluetooth icon, and a barcode
            // read passes non-null data to ReadBarCodeData.
            switch (intent.getIntExtra("msgwhat", 0)) {
                case MyApp.SCANNER_STATE_CHANGE:
                    barcodeStatusImageChange();
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    String strData = intent.getStringExtra("msgdata");
                    if (strData != null) ReadBarCodeData(strData);
                    break;
            }
        }
    };

    /**
     * Does nothing here. A subclass that uses scanned codes overrides it.
     */
    public void ReadBarCodeData(String strData) {
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_query:
                RefreshSheetMain();
                break;
            case R.id.btn_date1:
                callDatePicker(mBtnDate1);
                break;
            case R.id.btn_date2:
                callDatePicker(mBtnDate2);
                break;
            // Refreshes the icon first, then calls scannerConnect(false).
            case R.id.bluetooth_status:
                if (myapp.isUseScanner()) {
                    barcodeStatusImageChange();
                    myapp.scannerConnect(false);
                }
                break;
        }
    }

    private void callDatePicker(Button btn) {
        String sClicked = btn.getText().toString();
        mBtnClickedDate = btn;
        // The button text is parsed at fixed positions of a yyyy-MM-dd string: year from chars
        // 0–3, month from 5–6, day from 8–9. One is taken off the month because DatePickerDialog
        // months start at 0, so a month of 03 opens as 2.
        new DatePickerDialog(this, mDateSetListener, Integer.parseInt(sClicked.substring(0, 4)),
                Integer.parseInt(sClicked.substring(5, 7)) - 1, Integer.parseInt(sClicked.substring(8, 10))).show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Adds the month back and pads to the same yyyy-MM-dd shape, so callDatePicker and the
            // SQL date parameters can read the text again.
            mBtnClickedDate.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
        }
    };

    protected void RefreshSheetMain() {
        // Argument order is end date then start date. A span of more than 366 days is rejected, so
        // a full leap year still passes.
        if (DateTimeUtil.DateDiffDays(mBtnDate2.getText().toString(), mBtnDate1.getText().toString()) > 366) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }
        // The button stays disabled until the last agency database answers (or no database
        // matched), so a second press cannot start another chain that shares curCnt, AllCnt and
        // dbList.
        mbtn_query.setEnabled(false);
        mArrList.clear();
        mAdapter.notifyDataSetChanged();
        curCnt = 0;
        AllCnt = 0;

        // Points myapp back at the main database, because the previous chain left it on the last
        // agency database queried.
        WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());
        myapp.set_SG(myapp.getCorpID(), "", myapp.getDbName(), myapp.getDbIp());
        new QuerySvTask_SG().execute();
    }

    // 선택한 조건에 맞는 대리점 DB 목록 조회
    private class QuerySvTask_SG extends AsyncTask<Void, Void, JSONArray> {
        /**
         * Built in onPreExecute because it reads the pickers, which must be read on the UI thread.
         */
        private String sSQL = "";
        private ArrayList<Object> sqlParams = new ArrayList<Object>();

        protected void onPreExecute() {
            dbList = new ArrayList<DB_OPEN_INFO>();

            sSQL = "SELECT a.code, a.comp_name, b.agency_id, b.agency_dbip, b.agency_dbname, b.agency_name FROM offices AS a";
            sSQL += " INNER JOIN office_x_agency AS b ON a.code = b.ocode";
            // "1 = 1" lets each optional filter be appended with AND. Index 0 in a picker means no
            // filter for that field.
            sSQL += " WHERE 1 = 1";
            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinOffice, myapp.getOffices()) != 0) {
                sSQL += " AND a.code=?";
                sqlParams.add(ViewUtil.getEditTextCode(myapp, mSpinOffice, myapp.getOffices()));
            }
            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinAgency, myapp.getAgency()) != 0) {
                sSQL += " AND b.agency_id=?";
                // The agency filter is bound as a string code, while the office and category
                // filters use the numeric code.
                sqlParams.add(ViewUtil.getEditTextCodeString(myapp, mSpinAgency, myapp.getAgency()));
            }
            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinOfficeCategory, myapp.getOfficeCategory()) != 0) {
                sSQL += " AND a.office_cate_code=?";
                sqlParams.add(ViewUtil.getEditTextCode(myapp, mSpinOfficeCategory, myapp.getOfficeCategory()));
            }
            sSQL += " ORDER BY a.code";
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            // Set again on the worker thread just before the request goes out.
            WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());
            return WebUtil.getJSArraySQL_SG(sSQL, sqlParams.toArray());
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // A null result counts as no rows. A bad row shows a toast and is skipped, and the
            // rows after it are still read.
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject jObj = result.getJSONObject(i);
                        DB_OPEN_INFO dbInfo = new DB_OPEN_INFO();
                        dbInfo.agency_id = jObj.getString("agency_id");
                        dbInfo.ip = jObj.getString("agency_dbip");
                        dbInfo.dbName = jObj.getString("agency_dbname");
                        dbInfo.code = jObj.getInt("code");
                        dbInfo.comp_name = jObj.getString("comp_name");
                        dbInfo.agency_name = jObj.getString("agency_name");
                        dbList.add(dbInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    }
                }
            }
            AllCnt = dbList.size();

            // With no matching database the chain never starts, so the button is re-enabled here.
            // The progress dialog has not been shown yet.
            if (AllCnt > 0) {
                new QuerySvTask_SG_new().execute(dbList.get(0));
            } else {
                MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
                mbtn_query.setEnabled(true);
            }
        }
    }

    /** 대리점 DB 하나에 보내는 SELECT (품목별 합계); ? 자리의 값은 params에 */
    protected String GetSqlSelect(ArrayList<Object> params) {
        // Default per-product totals. Price is the quantity-weighted average
        // SUM(price*qty)/SUM(qty): 2 at 100 plus 3 at 200 gives 800/5 = 160. IFNULL turns the NULL
        // from a zero quantity sum into 0. Values for the ? marks are appended to params in
        // placeholder order, and an override must keep that order.
        String sSQL = "SELECT b.pcode, IFNULL(p.code1,'') AS code1, b.pname,";
        sSQL += " SUM(b.qty) AS qty, IFNULL(SUM(b.price*b.qty)/SUM(b.qty),0) AS price, SUM(b.dc) AS dc,";
        sSQL += " SUM(b.sup_amt) AS sup_amt, SUM(b.vat) AS vat, SUM(b.tot_amt) AS tot_amt";
        sSQL += " FROM sale_m AS a";
        sSQL += " INNER JOIN sale_d AS b ON a.midx = b.midx";
        sSQL += " LEFT JOIN product_m AS p ON b.pcode = p.code";
        sSQL += " WHERE a.dealdate BETWEEN ? AND ?";
        // Start date then end date, matching the two BETWEEN placeholders. Both come from the
        // buttons in yyyy-MM-dd form.
        Collections.addAll(params, mBtnDate1.getText().toString(), mBtnDate2.getText().toString());
        sSQL += " GROUP BY b.pcode, p.code1, b.pname";
        sSQL += " ORDER BY p.code1, b.pname";
        return sSQL;
    }

    // 대리점 DB 하나를 조회하고, 끝나면 다음 DB를 조회한다.
    private class QuerySvTask_SG_new extends AsyncTask<DB_OPEN_INFO, Void, JSONArray> {
        private DB_OPEN_INFO dbInfo_p;

        protected void onPreExecute() {
            mProgDiag.setMessage("데이터 집계중...\n데이터 양에 따라 다소 시간이 걸릴 수 있습니다.");
            mProgDiag.show();
        }

        @Override
        protected JSONArray doInBackground(DB_OPEN_INFO... params) {
            dbInfo_p = params[0];
            // Switches myapp's connection to this agency database, using agency_id plus "_sg" as
            // the corp id. Because this connection is shared state, only one of these tasks may
            // run at a time, and the chain below ensures that.
            myapp.set_SG(dbInfo_p.agency_id + "_sg", "", dbInfo_p.dbName, dbInfo_p.ip);
            WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());
            // A fresh list per database, so parameters from an earlier database are not reused.
            ArrayList<Object> sqlParams = new ArrayList<Object>();
            String sSQL = GetSqlSelect(sqlParams);
            return WebUtil.getJSArraySQL_SG(sSQL, sqlParams.toArray());
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    try {
                        addRow(dbInfo_p, result.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    }
                }
            }

            // Counts the database as done even when its request failed or a row was bad, so the
            // chain always reaches AllCnt and re-enables the button.
            curCnt++;
            if (curCnt == AllCnt) {
                // The adapter is notified once here, after sorting, not after each database.
                if (getOrder() != null) Collections.sort(mArrList, getOrder());
                mAdapter.notifyDataSetChanged();
                mbtn_query.setEnabled(true);
                if (mProgDiag != null && mProgDiag.isShowing())
                    mProgDiag.dismiss();
                MJToast.Show(getApplicationContext(), "조회 완료");
            } else {
                // The next database starts only after this one's results are handled, keeping
                // requests one at a time over the shared connection.
                new QuerySvTask_SG_new().execute(dbList.get(curCnt));
            }
        }
    }

    /**
     * One row of the offices/office_x_agency join: the connection data for an agency database plus
     * its office code and names, handed to addRow with each result row.
     */
    static class DB_OPEN_INFO {
        String agency_id;
        String ip;
        String dbName;
        int code;
        String comp_name;
        String agency_name;
    }
}
