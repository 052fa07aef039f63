/*
 * Builds a stock report that gathers current stock totals from several agency databases into one
 * list. A query first reads the office-to-agency rows that match the office, agency and
 * office-category pickers. It then queries each agency database in turn and appends the rows to
 * mArrList, which backs the list adapter. The connection for each query comes from a setting
 * shared through myapp.set_SG and WebUtil.setDefPostParms_SG, so the per-agency tasks run one
 * after another and switch that setting between calls. The lifecycle methods also bind whichever
 * barcode scanner the device name and preferences select, and a scroll listener can start a query
 * when the list end is reached.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.StockFinalReportAdt;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockFinalReportAct extends Jego3SAppCompatActivity {

    private ListView mLstvMain;
    private StockFinalReportAdt mListAdapt;
    private ArrayList<StockFinalReportAdt.StockFinalReportItem> mArrList;
    private MyApp myapp;
    private Button mbtn_query;
    private EditText mSpinAgency;
    private EditText mSpinOffice;
    private EditText mSpinOfficeCategory;
    private ImageView mBluetoothStatus;
    private Spinner mSpinPClass;
    private EditText mSpinPClass_new;

    private final int ACT_FIND_CUST = 0;
    private final int ACT_FIND_PROD = 1;
    private int mBizMode = 1;
    private DrawableClickListener mDrawableClickListener;
    private TextView mTitle;
    private String mDeallistno = null;
    private int mLastPosition;
    private Button mBtnClickedDate;
    private String mUserName;
    private String mUserCode;
    private boolean mCallerResult;
    private SharedPreferences mSharePref;
    private ProgressDialog mProgDiag;
    private ProgressDialog mProgBarDiag;
    private boolean isLoading;
    /**
     * Set when QuerySvTask_SG finds mLimitStart beyond the current row count, and cleared by
     * iniTotAmt; while it is false, starting a query blocks scroll-triggered reloads through
     * mOnScrollFlag.
     */
    private boolean searchEndFlag;
    /**
     * Reset to 0 by iniTotAmt and compared with the size of mArrList when the agency list arrives.
     */
    private int mLimitStart;
    private int mItemCount = 500;
    private int mOcode;
    private boolean mIsSaleList3Act;
    private Date m_dStart_1Month;
    private Date m_dEnd_1Month;
    private Date m_dStart_3Month;
    private Date m_dEnd_3Month;
    private String m_sStart_1Month;
    private String m_sEnd_1Month;
    private String m_sStart_3Month;
    private String m_sEnd_3Month;
    private long m_d1MonthGap;
    private long m_d3MonthGap;
    private View mLayoutListHead;
    private Toolbar mTopToolbar;
    TblCust mTblCust;
    private Boolean mUseCustBarcode;
    private String mScannerKind = "";
    /**
     * Cleared while the list is flinging and set again for every other scroll state; mOnClick
     * ignores taps while it is false.
     */
    private boolean searchEnable = true;
    private CheckBox mCheckBoxAll;
    private boolean mCustAllState;
    /**
     * Starts true in initViews and is set false when a query starts with searchEndFlag clear; the
     * scroll listener reloads only while it is true.
     */
    private boolean mOnScrollFlag;
    /**
     * Records whether onResume registered mScannerReceiver, so onPause unregisters only in that
     * case; unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean mScannerRegistered;

    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True only when the last adapter item is on screen: with 20 rows and items 12 to 19
            // visible, 12 + 8 = 20 >= 20. An empty list never counts as being at the end.
            if(totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                isLoading = true;
            }
            else {
                isLoading = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A reload fires when scrolling comes to rest at the list end while mOnScrollFlag
            // allows it. It calls queryList directly, without the reset that the query button
            // performs through iniTotAmt.
            if(isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag){
                searchEnable = true;
                setRequestData();
            }
            else if(scrollState == SCROLL_STATE_FLING) {
                searchEnable = false;
            }
            else {
                searchEnable = true;
            }

        }
        private void setRequestData(){
            queryList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stockfinalreport);

        // initActivityCommon must run first, because it sets myapp, mSharePref and the views,
        // including mTopToolbar, that initGetIntent and the scanner setup below read.
        initActivityCommon();
        initGetIntent();


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The customer-barcode preference gates the status icon refresh in
        // barcodeStatusImageChange.
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // Binding depends on the device name, matched case-insensitively as a substring, and on
        // the configured scanner kind. A matching XPDA, PM500 or PM90 pair registers this activity
        // with that helper's static fields. An XPDA device with another kind, and a device with
        // none of these names, refreshes the connection icon instead. A PM500 or PM90 device with
        // another kind does neither.
        if(myapp.isUseScanner()) {
            if(myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if(myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    XPDAScannerProcess.mStockFinalReportAct = this;
                    XPDAScannerProcess.mActivityName = "mStockFinalReportAct";
                }
                else {
                    barcodeStatusImageChange();
                }
            }
            else if(myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if(myapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mStockFinalReportAct = this;
                    PM500ScannerUtill.mActivityName = "mStockFinalReportAct";
                }
            }
            else if(myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if(myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mStockFinalReportAct = this;
                    PM90ScannerUtill.mActivityName = "mStockFinalReportAct";
                }
            }
            else {
                barcodeStatusImageChange();
            }
        }
    }

    /**
     * Acts only when both the customer-barcode preference and scanner use are on. It shows the
     * connected icon when scannerConnect(true, "") returns true and the disabled icon otherwise,
     * using the new-layout variant when isUseNewLayOut is set.
     */
    private void barcodeStatusImageChange() {
        if(mUseCustBarcode && myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                if (myapp.isUseNewLayOut) {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
                } else {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
                }
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
                if (myapp.isUseNewLayOut) {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
                } else {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
                }
            }
        }
    }

    private void initActivityCommon() {
        myapp = (MyApp)getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        mProgBarDiag = ViewUtil.getProgDialog(this, 1);
        initViews();
    }

    ArrayList<DB_OPEN_INFO> dbList;
    /**
     * Wires the list, the three filter pickers and the toolbar; each picker is an EditText whose
     * text is mapped back to an index or code through ViewUtil and the matching myapp list.
     */
    private void initViews() {

        mOnScrollFlag = true;
        mbtn_query = (Button) findViewById(R.id.btn_query);
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<>();

        mArrList = new ArrayList<>();
        // The adapter keeps the mArrList reference, so later add or clear calls on mArrList,
        // followed by notifyDataSetChanged, are what change the visible rows.
        mListAdapt = new StockFinalReportAdt(this, R.layout.stockfinalreport_row, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnScrollListener(onScroll);

        mSpinAgency = (EditText)findViewById(R.id.spin_Agency);

        mSpinOffice = (EditText)findViewById(R.id.spin_office);
        // The office picker starts at index 0; the getOfcCode check further down may replace this
        // choice.
        ViewUtil.setEditTextStringByIndex(myapp, mSpinOffice, myapp.getOffices(), 0);
        mSpinOffice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Preselects the entry that matches the current text. Choosing an office copies
                // its label and resets the agency picker to the first entry of that office's
                // agency list, so the agency shown always belongs to the chosen office.
                AlertDialog.Builder builder = new AlertDialog.Builder(StockFinalReportAct.this, R.style.Theme_Holo_Dialog_Alert);
                builder.setTitle(R.string.prompt_offices)
                        .setSingleChoiceItems(myapp.getOffices(),
                                (ViewUtil.getEditTextCodeIndex(myapp, mSpinOffice, myapp.getOffices())),

                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ListView lw = ((AlertDialog)dialog).getListView();
                                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                                        mSpinOffice.setText(checkedItem.toString());
                                        dialog.dismiss();

                                        ViewUtil.setEditTextStringByIndex(myapp, mSpinAgency, myapp.getAgencyList(ViewUtil.getEditTextCode(myapp, mSpinOffice, myapp.getOffices())), 0);
                                    }
                                });
                builder.create().show();

            }
        });


        ViewUtil.setEditTextStringByIndex(myapp, mSpinAgency, myapp.getAgencyList(0), 0);
        mSpinAgency.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = null;

                // With an office chosen (index other than 0), the agency choices come from that
                // office's code; with index 0 the list for code 0 is offered.
                if ((ViewUtil.getEditTextCodeIndex(myapp, mSpinOffice, myapp.getOffices())) != 0) {
                    builder = new AlertDialog.Builder(StockFinalReportAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_agency)
                            .setSingleChoiceItems(myapp.getAgencyList(ViewUtil.getEditTextCode(myapp, mSpinOffice, myapp.getOffices())),
                                    (ViewUtil.getEditTextCodeIndex(myapp, mSpinAgency, myapp.getAgencyList(ViewUtil.getEditTextCode(myapp, mSpinOffice, myapp.getOffices())))),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ListView lw = ((AlertDialog) dialog).getListView();
                                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                                            mSpinAgency.setText(checkedItem.toString());
                                            dialog.dismiss();
                                        }
                                    });
                } else {
                    builder = new AlertDialog.Builder(StockFinalReportAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_agency)
                            .setSingleChoiceItems(myapp.getAgencyList(0),
                                    (ViewUtil.getEditTextCodeIndex(myapp, mSpinAgency, myapp.getAgencyList(0))),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ListView lw = ((AlertDialog) dialog).getListView();
                                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                                            mSpinAgency.setText(checkedItem.toString());
                                            dialog.dismiss();
                                        }
                                    });
                }

                builder.create().show();

            }
        });

        // Only a user whose getOfcCode() is 1 may pick offices. Any other code locks the picker to
        // that office and disables it, so the office filter in GetOfficeSql always applies to that
        // user.
        if (myapp.getOfcCode() == 1) {
            ViewUtil.setEditTextStringByIndex(myapp, mSpinOffice, myapp.getOffices(), 0);
        } else {
            ViewUtil.setEditTextStringByCode(myapp, mSpinOffice, myapp.getOffices(), myapp.getOfcCode());
            mSpinOffice.setEnabled(false);
        }

        mSpinOfficeCategory = (EditText)findViewById(R.id.spin_officeCategory);
        ViewUtil.setEditTextStringByIndex(myapp, mSpinOfficeCategory, myapp.getOfficeCategory(), 0);
        mSpinOfficeCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StockFinalReportAct.this, R.style.Theme_Holo_Dialog_Alert);
                builder.setTitle(R.string.prompt_officecategory)
                        .setSingleChoiceItems(myapp.getOfficeCategory(),
                                (ViewUtil.getEditTextCodeIndex(myapp, mSpinOfficeCategory, myapp.getOfficeCategory())),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ListView lw = ((AlertDialog)dialog).getListView();
                                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                                        mSpinOfficeCategory.setText(checkedItem.toString());
                                        dialog.dismiss();
                                    }
                                });
                builder.create().show();

            }
        });


        mBluetoothStatus = (ImageView)findViewById(R.id.bluetooth_status);
        // Gives the new layout its own disabled icon until barcodeStatusImageChange reports the
        // real state.
        if(myapp.isUseNewLayOut) {
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
        }

        mLayoutListHead = findViewById(R.id.layout_listhead);
        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);

    }

    /**
     * Reads bizmode, which defaults to 1, and titles the toolbar with a fixed label and logo. It
     * depends on mTopToolbar, which initViews assigns.
     */
    private void initGetIntent() {
        Intent intent = getIntent();
        mBizMode = intent.getIntExtra("bizmode", 1);

        String appName = " " + "- " + "최종재고현황";

        mTopToolbar.setTitle(appName);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_top_log);
        mTopToolbar.setLogo(drawable);
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing or empty employee code closes the screen; finish() does not return early, so
        // the scanner setup below still runs on this call.
        if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }

        // An XPDA device with a non-XPDA kind and a device of no listed name receive scans through
        // the broadcast receiver, and mScannerRegistered is set so that onPause can undo the
        // registration. PM500 and PM90 devices route scans through their helpers and register no
        // receiver.
        if(myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    XPDAScannerProcess.mStockFinalReportAct = this;
                    XPDAScannerProcess.mActivityName = "mStockFinalReportAct";
                }
                else {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, filter);
                    mScannerRegistered = true;
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if(myapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mStockFinalReportAct = this;
                    PM500ScannerUtill.mActivityName = "mStockFinalReportAct";
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if(myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mStockFinalReportAct = this;
                    PM90ScannerUtill.mActivityName = "mStockFinalReportAct";
                }
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction("kr.co.mijinsoft.jego1.scanner");
                registerReceiver(mScannerReceiver, filter);
                mScannerRegistered = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mScannerRegistered) {
            unregisterReceiver(mScannerReceiver);
            mScannerRegistered = false;
        }
    }

    /**
     * Reads the message kind from the msgwhat extra, which defaults to 0 and then falls to the
     * default branch.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int  nWhat;

            nWhat = intent.getIntExtra("msgwhat", 0);
            switch (nWhat) {
                case MyApp.SCANNER_STATE_CHANGE: {
                    int nArg1 = intent.getIntExtra("msgarg1", 0);
                    // A state change only refreshes the connection icon; the msgarg1 value is read
                    // but does not affect the result.
                    barcodeStatusImageChange();
                    break;
                }
                case MyApp.SCANNER_BARCODE_READ: {
                    String strData = intent.getStringExtra("msgdata");
                    // A barcode event without msgdata is dropped before ReadBarCodeData is called.
                    if (strData == null)
                        return;

                    ReadBarCodeData(strData);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    public void ReadBarCodeData(String strData) {
    }

    /**
     * Handles taps by view id and ignores every tap while searchEnable is false, that is, during a
     * fling.
     */
    public void mOnClick(View v) {
        if(searchEnable) {
            switch (v.getId()) {
                case R.id.btn_query:
                    // Clears the rows and the paging state before querying, so a button query
                    // always rebuilds the list from empty.
                    iniTotAmt();
                    queryList();
                    break;
                case R.id.bluetooth_status:
                    if(myapp.isUseScanner()) {

                        // Refreshes the icon from the current connection state, then calls
                        // scannerConnect(false).
                        barcodeStatusImageChange();
                        myapp.scannerConnect(false);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED reruns the query without clearing mArrList first.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        else {

            queryList();
        }
    }

    private void queryList() {


        RefreshSheetMain();
    }

    /**
     * Expects the button text in yyyy-MM-dd form: characters 0 to 4 give the year, 5 to 7 the
     * month and 8 to 10 the day. Other text makes substring or parseInt throw.
     */
    private void callDatePicker(Button btn) {

        String sClicked = btn.getText().toString();
        int nYearClicked = Integer.parseInt(sClicked.substring(0, 4));
        // DatePickerDialog months are zero-based, so a text month of 03 becomes 2.
        int nMonthClicked = Integer.parseInt(sClicked.substring(5, 7)) - 1;
        int nDayClicked = Integer.parseInt(sClicked.substring(8, 10));

        // Remembers which button opened the picker, because the shared mDateSetListener writes the
        // chosen date back to mBtnClickedDate.
        mBtnClickedDate = btn;
        DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener,
                nYearClicked, nMonthClicked, nDayClicked);
        dpd.show();
    }

    /**
     * Starts a report run. The button stays disabled until dispTotal runs or no agencies are
     * found, which keeps two runs from sharing the counters and connection settings.
     */
    private void RefreshSheetMain() {

        mbtn_query.setEnabled(false);

        // curCnt counts finished agency queries and AllCnt holds the number of agencies; both must
        // start at 0 for the completion check in QuerySvTask_SG_new.
        curCnt = 0;
        AllCnt = 0;

        startTime = System.currentTimeMillis();

        // Points the shared connection at the company's own database before QuerySvTask_SG reads
        // the office and agency table.
        WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());
        myapp.set_SG(myapp.getCorpID(), "", myapp.getDbName(), myapp.getDbIp());
        new QuerySvTask_SG().execute();
    }

    /**
     * Called once the last agency query finishes, and re-enables the query button.
     */
    private void dispTotal() {
        mbtn_query.setEnabled(true);
    }

    private void iniTotAmt() {
        mArrList.clear();
        searchEndFlag = false;
        mLimitStart = 0;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Adds 1 back to the zero-based month and pads the fields, so picking month index 2
            // gives a text month of 03.
            String msg = String.format("%04d-%02d-%02d", year, monthOfYear + 1,
                    dayOfMonth);

            mBtnClickedDate.setText(msg);


        }
    };

    /**
     * Both counters are reset in RefreshSheetMain and drive the chaining in QuerySvTask_SG_new.
     */
    private int AllCnt = 0;
    private int curCnt = 0;

    private long startTime = 0;
    private long endTime = 0;

    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SharedPreferences.Editor editor = mSharePref.edit();
            // Stores the selected position under the misuReport_prodtype_index preference key on
            // every selection.
            editor.putInt("misuReport_prodtype_index", position);
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener prodCateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Returning false leaves the editor action to the default handling.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId > 0) {
                v.getId();
            }
            return false;
        }
    };

    // Loads the list of agency databases matching the selected filters
    private class QuerySvTask_SG extends AsyncTask<Void, Void, JSONArray> {
        /**
         * Built on the UI thread in onPreExecute because it reads the picker views, and then used
         * by doInBackground.
         */
        private String sSQL = "";

        protected void onPreExecute(){
            // A query that starts with searchEndFlag clear turns off scroll-triggered reloads.
            if(searchEndFlag == false) {
                mOnScrollFlag = false;
            }

            sSQL = GetOfficeSql();

            // A fresh list for each run drops the agencies from the previous run.
            dbList = new ArrayList<DB_OPEN_INFO>();
        }

        private String GetOfficeSql() {
            String sSQL = "";

            sSQL += "SELECT a.code, a.comp_name, b.agency_id, b.agency_dbip, b.agency_dbname, b.agency_name FROM offices AS a";
            sSQL += " INNER JOIN office_x_agency AS b ON a.code = b.ocode";
            // The always-true condition lets each optional filter below be appended with AND.
            sSQL += " WHERE 1 = 1";

            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinOffice, myapp.getOffices()) != 0) {
                // Index 0 of a picker adds no condition. The office and category codes are
                // appended unquoted and the agency id is quoted as text.
                sSQL = sSQL + " AND a.code=" + ViewUtil.getEditTextCodeString(myapp, mSpinOffice, myapp.getOffices());
            }

            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinAgency, myapp.getAgency()) != 0) {
                sSQL = sSQL + " AND b.agency_id='" + ViewUtil.getEditTextCodeString(myapp, mSpinAgency, myapp.getAgency()) + "'";
            }

            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinOfficeCategory, myapp.getOfficeCategory()) != 0) {
                sSQL = sSQL + " AND a.office_cate_code=" + ViewUtil.getEditTextCodeString(myapp, mSpinOfficeCategory, myapp.getOfficeCategory());
            }

            sSQL = sSQL + " ORDER BY a.code";

            return sSQL;
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());
            return WebUtil.getJSArraySQL_SG(sSQL);
        }

        @Override
        protected void onPostExecute(JSONArray result) {

            if(result != null) {
                // After iniTotAmt, mLimitStart is 0 and the list size is at least 0, so the rows
                // are parsed; the end-of-data branch runs only when mLimitStart exceeds the row
                // count.
                if(mLimitStart > mArrList.size()) {
                    MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
                    searchEndFlag = true;
                }
                else {

                    AllCnt = result.length();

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
            }

            if(dbList.size() > 0) {
                // AllCnt is reset to the number of rows actually parsed, so skipped rows do not
                // hold up the completion check.
                AllCnt = dbList.size();
                DB_OPEN_INFO db = dbList.get(0);
                // Switches the shared connection to the first agency's database, using the agency
                // id with an _sg suffix as the key.
                myapp.set_SG(db.agency_id + "_sg", "", db.dbName, db.ip);
                WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());

                new QuerySvTask_SG_new().execute(db);
            }
            else {
                // When there are no agencies, or the request returned null, the button is
                // re-enabled and no progress dialog was ever shown.
                mbtn_query.setEnabled(true);
            }

        }
    }

    // Queries one agency database, then chains to the next one until all are done
    private class QuerySvTask_SG_new extends AsyncTask<DB_OPEN_INFO, Void, JSONArray> {
        private DB_OPEN_INFO db;
        private String sSQL = "";
        private DB_OPEN_INFO dbInfo_p;

        /**
         * Shows the progress dialog each time a task starts; the last task dismisses it.
         */
        protected void onPreExecute(){

            mProgDiag.setMessage("데이터 집계중...\n데이터 양에 따라 다소 시간이 걸릴 수 있습니다.");
            mProgDiag.show();


        }

        /**
         * Sums the current quantity per storehouse and product. Office and storehouse are joined
         * but are not grouped by office, so rows for the same storehouse and product in different
         * offices merge into one quantity.
         */
        private String GetSqlSelect() {
            sSQL =  "SELECT ";
            sSQL += " a.scode, a.pcode, d.name AS sname, ifnull(b.code1,'') AS code1, b.name AS pname, b.norm, SUM(a.qty) AS qty ";
            sSQL += " FROM stock_current AS a ";
            sSQL += " INNER JOIN product_m AS b ON a.pcode = b.code ";
            sSQL += " INNER JOIN offices AS c ON a.ocode = c.code ";
            sSQL += " INNER JOIN storehouses AS d ON a.scode = d.code ";
            // ifnull turns a missing product code1 into an empty string, so those products group
            // together and getString reads "" for them.
            sSQL += " GROUP BY a.scode, a.pcode, d.name, ifnull(b.code1,''), b.name, b.norm ";
            sSQL += " ORDER BY b.code1, a.scode ";

            return sSQL;

        }

        @Override
        protected JSONArray doInBackground(DB_OPEN_INFO... params) {
            dbInfo_p = params[0];
            myapp.set_SG(dbInfo_p.agency_id + "_sg", "", dbInfo_p.dbName, dbInfo_p.ip);

            WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());

            sSQL = GetSqlSelect();

            return WebUtil.getJSArraySQL_SG(sSQL);

        }

        @Override
        protected void onPostExecute(JSONArray result) {

            // Rows are added only when the result is non-null and non-empty; a null or empty
            // result still counts as one finished agency below.
            if(result != null || mArrList.size() != 0) {
                if(result != null && result.length() != 0) {
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            JSONObject jObj = result.getJSONObject(i);

                            // Each row carries the office code and name plus an agency label in
                            // the form [id] name, for example [A01] followed by the agency name.
                            StockFinalReportAdt.StockFinalReportItem datainfo = mListAdapt.new StockFinalReportItem(
                                    dbInfo_p.code,
                                    dbInfo_p.comp_name,
                                    "[" + dbInfo_p.agency_id + "] " + dbInfo_p.agency_name,
                                    jObj.getString("sname"),
                                    jObj.getString("code1"),
                                    jObj.getString("pname"),
                                    jObj.getString("norm"),
                                    jObj.getDouble("qty")
                            );

                            mArrList.add(datainfo);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                        }
                    }
                }
            }

            // Counts this agency as done whether or not it returned rows or parse errors.
            curCnt++;

            // With 3 agencies, the tasks finish with curCnt at 1, 2 and then 3; only the third
            // equals AllCnt and refreshes the list. The first two start the tasks for dbList
            // entries 1 and 2.
            if(curCnt == AllCnt) {
                mListAdapt.notifyDataSetChanged();

                dispTotal();
                if ((mProgDiag != null) && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
                MJToast.Show(getApplicationContext(), "조회 완료");
            }
            else {
                // curCnt already points at the next unqueried agency, because the counter was
                // incremented above.
                DB_OPEN_INFO db = dbList.get(curCnt);
                myapp.set_SG(db.agency_id + "_sg", "", db.dbName, db.ip);
                WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());

                sSQL = GetSqlSelect();
                new QuerySvTask_SG_new().execute(db);
            }

        }
    }
    /**
     * One row of the office and agency join: the database address and name used for set_SG, plus
     * the office code and the names copied into each report row.
     */
    class DB_OPEN_INFO {
        String agency_id;
        String ip;
        String dbName;
        int code;
        String comp_name;
        String agency_name;
    }
}
