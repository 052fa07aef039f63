/*
 * Builds a receivables report for a chosen date: each customer's current receivable, with sales
 * and receipt figures over the preceding one and three months, taken from every agency database
 * that matches the office, agency and office-category filters. A query first clears the list.
 * QuerySvTask_SG then loads the matching office–agency rows into dbList and fixes the date
 * windows. QuerySvTask_SG_new runs once per entry, one after another, appending rows to mArrList,
 * and when curCnt reaches AllCnt the rows are sorted by agency name and shown. A customer picked
 * in CustFindAct narrows every query by its code.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import co.briberix.jego3s.adt.MisuReportAdt;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisuReportAct extends Jego3SAppCompatActivity {

    private ListView mLstvMain;
    /**
     * Report rows behind mListAdapt. iniTotAmt clears them and each QuerySvTask_SG_new appends to
     * them, so the adapter must be notified after any change.
     */
    private ArrayList<MisuReportAdt.MisuReportItem> mArrList;
    private EditText mEdtCName;

    private Button mBtnDate1;
    /**
     * Button that receives the date chosen in the picker. callDatePicker sets it just before the
     * dialog opens, and mDateSetListener writes into it.
     */
    private Button mBtnClickedDate;
    private Button mbtn_query;

    private boolean mCallerResult;
    private MisuReportAdt mListAdapt;
    private boolean mIsSaleList3Act;
    private DrawableClickListener mDrawableClickListener;


    /**
     * Allows the reload that onScroll starts at the list bottom. initViews sets it to true, and
     * QuerySvTask_SG clears it whenever searchEndFlag is false.
     */
    private boolean mOnScrollFlag;
    private int mLastPosition;
    /**
     * Customer last returned by CustFindAct; its code is also kept as the tag of mEdtCName.
     */
    TblCust mTblCust;
    private boolean mCustAllState;
    private ProgressDialog mProgDiag;

    private View mLayoutListHead;
    /**
     * Office–agency database entries from the office query, in the order returned;
     * QuerySvTask_SG_new walks them by curCnt.
     */
    ArrayList<DB_OPEN_INFO> dbList;
    private EditText mSpinOffice;
    private EditText mSpinAgency;
    private EditText mSpinOfficeCategory;
    private ImageView mBluetoothStatus;
    private SharedPreferences mSharePref;
    private Spinner mSpinPClass;
    private EditText mSpinPClass_new;
    private Toolbar mTopToolbar;
    private Boolean mUseCustBarcode;
    private TextView mTitle;

    /**
     * Request code passed when opening the customer finder and matched in onActivityResult.
     */
    private final int ACT_FIND_CUST = 0;
    private final int ACT_FIND_PROD = 1;
    private String mUserName;
    private String mUserCode;
    private MyApp myapp;

    /**
     * Business mode taken from the launching intent and passed on to CustFindAct.
     */
    private int mBizMode = 1;
    private String mDeallistno = null;
    private CheckBox mCheckBoxAll;

    /**
     * Window bounds as yyyy-MM-dd text, spliced into the sales and receipt subqueries; all four
     * are set together in QuerySvTask_SG.onPreExecute.
     */
    private String m_sEnd_1Month;
    private String m_sEnd_3Month;
    private String m_sStart_1Month;
    private String m_sStart_3Month;

    private Date m_dEnd_1Month;
    private Date m_dEnd_3Month;
    private Date m_dStart_1Month;
    private Date m_dStart_3Month;

    /**
     * Day counts of the one- and three-month windows, used as the numerators of the t_day columns.
     */
    private long m_d1MonthGap;
    private long m_d3MonthGap;

    private ProgressDialog mProgBarDiag;

    /**
     * isLoading is true while the last row is visible and searchEndFlag marks the end of data.
     * searchEnable is false during a fling and gates mOnClick.
     */
    private boolean isLoading = false;
    private boolean searchEndFlag = false;
    private boolean searchEnable = true;
    /**
     * Compared with the list size in QuerySvTask_SG.onPostExecute; iniTotAmt resets it to 0.
     */
    private int mLimitStart = 0;
    private int mItemCount = 500;
    private String mScannerKind = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.misureport);

        // initActivityCommon must run first. It loads myapp and mSharePref, which are used below,
        // and sets mTopToolbar, which initGetIntent styles.
        initActivityCommon();
        initGetIntent();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // When this preference is on, barcodeStatusImageChange keeps the scanner status icon in
        // step with the connection.
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        // Tapping the right-hand drawable of the customer field opens the finder without barcode
        // mode, the same as an editor action.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });

        mScannerKind = mSharePref.getString("scaner_kind", "none");
        // With the scanner in use, XPDA devices register this activity as the target of their
        // scanner process; onResume repeats this when the scanner kind matches.
        if (myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                MyApp.mXPDAScanner.InitObject();
                XPDAScannerProcess.mMisuReportAct = this;
                XPDAScannerProcess.mActivityName = "mMisuReportAct";
            }
        } else {
            // Without scanner use, PM90 devices still register this activity with the PM90 helper.
            if (myapp.getDeviceName().toLowerCase().contains("pm90")) {

                PM90ScannerUtill.InitObject();
                PM90ScannerUtill.mMisuReportAct = this;
                PM90ScannerUtill.mActivityName = "mMisuReportAct";
            } else {
                barcodeStatusImageChange();
            }
        }
    }

    /**
     * Changes the icon only when both the customer-barcode preference and scanner use are on.
     * scannerConnect(true, "") chooses between the connected and disabled icons, and each has a
     * new-layout variant.
     */
    private void barcodeStatusImageChange() {
        if (mUseCustBarcode && myapp.isUseScanner()) {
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

    /**
     * Shared setup: application object, preferences, a spinner dialog for server work, a
     * horizontal progress dialog, and then the views.
     */
    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mProgDiag = ViewUtil.getProgDialog(this); // 서버작업용
        mProgBarDiag = ViewUtil.getProgDialog(this, ProgressDialog.STYLE_HORIZONTAL);

        initViews();
    }

    /**
     * Resets the result list and paging state before a fresh query. It is called by the query
     * button and after a customer is picked.
     */
    private void iniTotAmt() {
        mArrList.clear();
        searchEndFlag = false;
        mLimitStart = 0;
    }

    private void initViews() {

        mOnScrollFlag = true;
        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);
        // The customer field starts disabled and becomes enabled only once an agency other than
        // index 0 is chosen.
        mEdtCName.setEnabled(false);

        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        // The report date defaults to today; callDatePicker later parses this text as yyyy-MM-dd.
        mBtnDate1.setText(DateTimeUtil.getToDay());

        mbtn_query = (Button) findViewById(R.id.btn_query);

        mLstvMain = (ListView) findViewById(R.id.list_main);

        mArrList = new ArrayList<MisuReportAdt.MisuReportItem>();
        mArrList = new ArrayList<MisuReportAdt.MisuReportItem>();
        // Rows in mArrList are shown through this adapter, and the scroll listener can start
        // another query when the bottom is reached.
        mListAdapt = new MisuReportAdt(this, R.layout.misureport_row, mArrList, this.myapp);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnScrollListener(onScroll);
        mSpinAgency = (EditText) findViewById(R.id.spin_Agency);
        mSpinOffice = (EditText) findViewById(R.id.spin_office);
        // Presets the office field to the first office; the dialog below lets the user switch.
        ViewUtil.setEditTextStringByIndex(myapp, mSpinOffice, myapp.getOffices(), 0);
        mSpinOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MisuReportAct.this, R.style.Theme_Holo_Dialog_Alert);
                builder.setTitle(R.string.prompt_offices)
                        .setSingleChoiceItems(myapp.getOffices(), ViewUtil.getEditTextCodeIndex(myapp, mSpinOffice, myapp.getOffices()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                ListView lw = ((AlertDialog) dialog).getListView();
                                // The chosen text comes from the checked row of the dialog's list
                                // and is written into the field.
                                Object checkItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                mSpinOffice.setText(checkItem.toString());
                                dialog.dismiss();

                                // Changing the office resets the agency field to the first agency
                                // of that office. Customer search is then enabled only when the
                                // agency index is not 0.
                                ViewUtil.setEditTextStringByIndex(myapp, mSpinAgency, myapp.getAgencyList(ViewUtil.getEditTextCode(myapp, mSpinOffice, myapp.getOffices())), 0);
                                if (ViewUtil.getEditTextCodeIndex(myapp, mSpinAgency, myapp.getAgency()) != 0) {
                                    mEdtCName.setEnabled(true);
                                } else {
                                    mEdtCName.setEnabled(false);
                                }
                            }
                        });
                builder.create().show();
            }
        });

        // The agency field starts at the first entry of agency list 0.
        ViewUtil.setEditTextStringByIndex(myapp, mSpinAgency, myapp.getAgencyList(0), 0);
        mSpinAgency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                // When an office other than index 0 is chosen, the dialog lists only that office's
                // agencies and preselects the current agency.
                if (ViewUtil.getEditTextCodeIndex(myapp, mSpinOffice, myapp.getOffices()) != 0) {
                    builder = new AlertDialog.Builder(MisuReportAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_agency)
                            .setSingleChoiceItems(myapp.getAgencyList(ViewUtil.getEditTextCode(myapp, mSpinOffice, myapp.getOffices())), ViewUtil.getEditTextCodeIndex(myapp, mSpinAgency, myapp.getAgencyList(ViewUtil.getEditTextCode(myapp, mSpinOffice, myapp.getOffices()))), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    ListView lw = ((AlertDialog) dialog).getListView();
                                    Object checkItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                    mSpinAgency.setText(checkItem.toString());
                                    dialog.dismiss();

                                    if (ViewUtil.getEditTextCodeIndex(myapp, mSpinAgency, myapp.getAgency()) != 0) {
                                        mEdtCName.setEnabled(true);
                                    } else {
                                        mEdtCName.setEnabled(false);
                                    }
                                }
                            });
                } else {
                    // The office index is 0 in this branch, so the list is agency list 0 and the
                    // preselected item is index 0.
                    builder = new AlertDialog.Builder(MisuReportAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_agency)
                            .setSingleChoiceItems(myapp.getAgencyList(0), ViewUtil.getEditTextCodeIndex(myapp, mSpinOffice, myapp.getOffices()), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    ListView lw = ((AlertDialog) dialog).getListView();
                                    Object checkItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                    mSpinAgency.setText(checkItem.toString());
                                    dialog.dismiss();

                                    if (ViewUtil.getEditTextCodeIndex(myapp, mSpinAgency, myapp.getAgency()) != 0) {
                                        mEdtCName.setEnabled(true);
                                    } else {
                                        mEdtCName.setEnabled(false);
                                    }
                                }
                            });
                }
                builder.create().show();
            }
        });

        // An office code of 1 leaves the office field open at its first entry. Any other code
        // fixes the field to the user's office and disables it.
        if (myapp.getOfcCode() == 1) {
            ViewUtil.setEditTextStringByIndex(myapp, mSpinOffice, myapp.getOffices(), 0);
        } else {
            ViewUtil.setEditTextStringByCode(myapp, mSpinOffice, myapp.getOffices(), myapp.getOfcCode());
            mSpinOffice.setEnabled(false);
        }

        mSpinOfficeCategory = (EditText) findViewById(R.id.spin_officeCategory);
        // Presets the office category to the first entry; index 0 adds no category filter in
        // GetOfficeSql.
        ViewUtil.setEditTextStringByIndex(myapp, mSpinOfficeCategory, myapp.getOfficeCategory(), 0);
        mSpinOfficeCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MisuReportAct.this, R.style.Theme_Holo_Dialog_Alert);
                builder.setTitle(R.string.prompt_officecategory)
                        .setSingleChoiceItems(myapp.getOfficeCategory(), ViewUtil.getEditTextCodeIndex(myapp, mSpinOfficeCategory, myapp.getOfficeCategory()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                ListView lw = ((AlertDialog) dialog).getListView();
                                Object checkItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                mSpinOfficeCategory.setText(checkItem.toString());
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        if (myapp.isUseNewLayOut)
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);

        // header listview
        mLayoutListHead = findViewById(R.id.layout_listhead);
        // mTopToolbar is set only for the new layout; initGetIntent skips the toolbar styling when
        // it is null.
        if (myapp.isUseNewLayOut) {
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        }
    }


    /**
     * Reads bizmode (default 1) and, for the new layout, sets the toolbar title, logo, colour and
     * title margin.
     */
    private void initGetIntent() {
        Intent bizintent = getIntent();
        mBizMode = bizintent.getIntExtra("bizmode", 1);
        if (mTopToolbar != null) {
            mTopToolbar.setTitle(" - " + "미수현황");
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(-16777216);
            mTopToolbar.setTitleMarginStart(50); //타이틀 위치
        }
    }

    /**
     * After a customer is picked, its code sits in the field's tag. Any later edit clears the tag,
     * so the next query no longer filters by customer. The null check means the clear happens once
     * per pick.
     */
    private TextWatcher txtCNameWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mEdtCName.getTag() == null) {
                return;
            }
            mEdtCName.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Handles scanner broadcasts registered in onResume. A state change refreshes the status icon,
     * and a read passes non-null barcode text to ReadBarCodeData.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgWhat = intent.getIntExtra("msgwhat", 0);
            if (msgWhat == MyApp.SCANNER_STATE_CHANGE) {
                intent.getIntExtra("msgarg1", 0);
                barcodeStatusImageChange();
            } else if (msgWhat == MyApp.SCANNER_BARCODE_READ) {
                String msgData = intent.getStringExtra("msgdata");
                if (msgData == null) {
                    return;
                }
                ReadBarCodeData(msgData);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Without an employee code the activity closes. finish does not return early, so the
        // scanner setup below still runs in this call.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
        if (this.myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    XPDAScannerProcess.mMisuReportAct = this;
                    XPDAScannerProcess.mActivityName = "mMisuReportAct";
                } else {
                    // XPDA devices whose scanner kind is not XPDA listen for the scanner broadcast
                    // instead.
                    IntentFilter intentfilter = new IntentFilter();
                    intentfilter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, intentfilter);
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (myapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mMisuReportAct = this;
                    PM500ScannerUtill.mActivityName = "mMisuReportAct";
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mMisuReportAct = this;
                    PM90ScannerUtill.mActivityName = "mMisuReportAct";
                }
            } else {
                // Devices that are not XPDA, PM500 or PM90 use the broadcast receiver whenever the
                // scanner is in use.
                IntentFilter intentfilter = new IntentFilter();
                intentfilter.addAction("kr.co.mijinsoft.jego1.scanner");
                registerReceiver(mScannerReceiver, intentfilter);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.myapp.isUseScanner()) {
            String deviceName = myapp.getDeviceName().toLowerCase(); // XPDA, PM500, PM90 기종은 여기서 예외처리 한다.
            // This condition mirrors the registerReceiver cases in onResume. unregisterReceiver
            // throws IllegalArgumentException for a receiver that is not registered, so the two
            // methods must change together.
            if (deviceName.contains("xpda") ? !myapp.getScannerKind().equals("XPDA")
                    : (!deviceName.contains("pm500") && !deviceName.contains("pm90"))) {
                unregisterReceiver(mScannerReceiver);
            }
        }
    }

    public void mOnClick(View v) {

        // Clicks are ignored while searchEnable is false, which the scroll listener sets during a
        // fling.
        if (searchEnable) {
            switch (v.getId()) {
                case R.id.btn_date1:
                    callDatePicker(mBtnDate1);
                    break;
                case R.id.btn_query:
                    // A query started from the button always begins with an empty list.
                    iniTotAmt();
                    queryList();
                    break;
                case R.id.bluetooth_status: {
                    if (this.myapp.isUseScanner()) {
                        // Refreshes the icon from the current connection state, then calls
                        // scannerConnect(false).
                        barcodeStatusImageChange();
                        this.myapp.scannerConnect(false);
                    }
                }
            }
        }
    }

    /**
     * Opens CustFindAct for a result under ACT_FIND_CUST. It passes the typed text as the search
     * string and the agency code parsed from the agency field's text.
     */
    private void startActOnFindCust(Boolean useBarcode) {

        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("use_barcode", useBarcode);
        intent.putExtra("input_str", mEdtCName.getText().toString());
        intent.putExtra("get_fulldata", true);
        intent.putExtra("IsAgencyId", ViewUtil.getCodeInText(mSpinAgency.getText().toString()));

        startActivityForResult(intent, ACT_FIND_CUST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled result leaves the list and the customer untouched and runs no query.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == ACT_FIND_CUST) {

            iniTotAmt();
            mTblCust = intent.getExtras().getParcelable("tblcust");
            // The tag is cleared before setText so txtCNameWatcher does nothing. The code is
            // stored as the tag only after the text changes; stored earlier, the watcher would
            // clear it at once.
            mEdtCName.setTag(null);
            // The save_check_cust_name preference shows the full company name instead of the
            // alias.
            if (mSharePref.getBoolean("save_check_cust_name", false))
                mEdtCName.setText(mTblCust.compname);
            else
                mEdtCName.setText(mTblCust.compalias);

            /*조회 기능을 키클릭으로 처리하기위해 설정*/
            mEdtCName.setTag(mTblCust.code);
        }

        // Any result that is not cancelled re-runs the query, but only a customer result clears
        // the list first.
        queryList();

    }

    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last row is visible. For example, first visible 10, 8 visible and 18
            // total gives 18 >= 18; an empty list never counts.
            isLoading = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops at the bottom, the query runs again without iniTotAmt, so its
            // rows are added to the current list. mOnScrollFlag limits when this happens.
            if (isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mOnScrollFlag) {
                searchEnable = true;
                setRequestData();
            } else {
                // A fling blocks mOnClick until the scroll state changes again.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    searchEnable = false;
                } else {
                    searchEnable = true;
                }
            }
        }

        private void setRequestData() {
            queryList();
        }
    };

    private void queryList() {

        mBtnDate1.getText().toString();

        RefreshSheetMain();
    }

    /* Date-picker Dialog ============================================================= */
    DatePickerDialog.OnDateSetListener mDateSetListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, so one is added before formatting; month index 2
            // becomes 03.
            String mm = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
            mBtnClickedDate.setText(mm);
        }
    };

    private void callDatePicker(Button v) {

        // Expects yyyy-MM-dd text: characters 0-3 are the year, 5-6 the month and 8-9 the day. The
        // month is made zero-based for the dialog, and shorter or non-numeric text makes substring
        // or parseInt throw.
        String fromDate = v.getText().toString();
        int fromYear = Integer.parseInt(fromDate.substring(0, 4));
        int fromMonth = Integer.parseInt(fromDate.substring(5, 7)) - 1;
        int fromDay = Integer.parseInt(fromDate.substring(8, 10));
        // Remembered so the date listener writes back into the button that opened the picker.
        mBtnClickedDate = v;
        DatePickerDialog dialog = new DatePickerDialog(this,
                mDateSetListener, fromYear, fromMonth, fromDay);
        dialog.show();
    }

    /**
     * Disables the query button until dispTotal or an empty office result re-enables it. It then
     * resets the per-database counters, points the server settings at the main database and starts
     * the office query.
     */
    private void RefreshSheetMain() {
        mbtn_query.setEnabled(false);
        curCnt = 0;
        AllCnt = 0;

        startTime = System.currentTimeMillis();

        WebUtil.setDefPostParms_SG(this.myapp.getPostParms_SG());
        myapp.set_SG(myapp.getCorpID(), "", myapp.getDbName(), myapp.getDbIp());
        new QuerySvTask_SG().execute();
    }

    /**
     * AllCnt is the number of office rows returned and curCnt counts finished per-database tasks;
     * when the two are equal the report is complete.
     */
    private int AllCnt = 0;
    private int curCnt = 0;
    private long startTime = 0L;
    private long endTime = 0L;

    private void dispTotal() {
        mbtn_query.setEnabled(true);
    }

    /**
     * Queries one agency database for its customers' receivables and window totals, appends the
     * rows, and then starts the task for dbList.get(curCnt). Databases are therefore read one at a
     * time until all are done.
     */
    private class QuerySvTask_SG_new extends AsyncTask<DB_OPEN_INFO, Void, JSONArray> {

        private DB_OPEN_INFO dbInfo_p;
        private DB_OPEN_INFO db;
        private String sSQL = "";
        private String sWhere = "";
        private String sWhere_Cust = "";

        @Override
        protected void onPreExecute() {
            // Each task in the chain shows this dialog, and it is dismissed only after the last
            // one.
            mProgDiag.setMessage("데이터 집계중...\n데이터 양에 따라 다소 시간이 걸릴 수 있습니다.");
            mProgDiag.show();

        }

        private String GetSqlSelect() {

            String strSQL = "";

            // A customer code tagged on the name field limits the sales and receipt subqueries by
            // ccode and the outer customer list by code.
            if (mEdtCName.getTag() != null) {
                sWhere = " AND a.ccode = " + mEdtCName.getTag().toString();
                sWhere_Cust = " AND a.code = " + mEdtCName.getTag().toString();
            }


            // Each row carries the office code and name from dbInfo_p, plus the agency id in
            // brackets and the agency name; single quotes are doubled for the SQL literals.
            strSQL = "SELECT " + dbInfo_p.code + " as ocode, '" + dbInfo_p.comp_name.replace("'", "''") + "' as oname, ";
            strSQL = strSQL + " CONCAT('[','" + dbInfo_p.agency_id.replace("'", "''") + "','] ','" + dbInfo_p.agency_name.replace("'", "''") + "') as agency_name, ";
            strSQL = strSQL + " a.code, a.code1, a.comp_name, a.comp_alias, a.cur_arrear, a.cur_recvbl, ";
            strSQL = strSQL + " IFNULL(b.s_total,0) AS s_total_1, ";
            strSQL = strSQL + " IFNULL(c.r_total,0) AS r_total_1, ";
            // t_rate is the sales total divided by the average receipt amount, and t_day is the
            // window's day count divided by that rate; the IFNULL wrappers turn a NULL result into
            // 0. For example, sales of 3,000,000, an average receipt of 500,000 and a gap of 30
            // give a rate of 6 and a day value of 5.
            strSQL = strSQL + " IFNULL(IFNULL(b.s_total,0)/ IFNULL(c.r_total,0),0) AS t_rate_1, ";
            strSQL = strSQL + " IFNULL(" + m_d1MonthGap + " / IFNULL(IFNULL(b.s_total,0)/ IFNULL(c.r_total,0),0),0) AS t_day_1, ";
            strSQL = strSQL + " IFNULL(d.s_total,0) AS s_total_3, ";
            strSQL = strSQL + " IFNULL(e.r_total,0) AS r_total_3, ";
            strSQL = strSQL + " IFNULL(IFNULL(d.s_total,0)/ IFNULL(e.r_total,0),0) AS t_rate_3, ";
            strSQL = strSQL + " IFNULL(" + m_d3MonthGap + " / IFNULL(IFNULL(d.s_total,0)/ IFNULL(e.r_total,0),0),0) AS t_day_3  ";
            // Left joins keep every customer with nonzero biztype and hidden = 0, even one without
            // sales or receipts; its totals then read 0.
            strSQL = strSQL + " FROM customers AS a ";
            strSQL = strSQL + " LEFT JOIN  ";
            strSQL = strSQL + " ( ";
            // Sales per customer sum the detail tot_amt, joined to its master row by midx, within
            // the window.
            strSQL = strSQL + " SELECT a.ccode, SUM(b.tot_amt) AS s_total ";
            strSQL = strSQL + " FROM sale_m AS a ";
            strSQL = strSQL + " INNER JOIN sale_d AS b ON a.midx = b.midx ";
            strSQL = strSQL + " WHERE ";
            strSQL = strSQL + " a.dealdate BETWEEN '" + m_sStart_1Month + "' AND '" + m_sEnd_1Month + "'";
            strSQL = strSQL + sWhere;
            strSQL = strSQL + " GROUP BY a.ccode) AS b ON a.code = b.ccode ";
            strSQL = strSQL + " LEFT JOIN  ";
            strSQL = strSQL + " ( ";
            // Receipts per customer use the average of receive.total over the window, not a sum.
            strSQL = strSQL + " SELECT a.ccode, AVG(a.total) AS r_total ";
            strSQL = strSQL + " FROM receive AS a ";
            strSQL = strSQL + " WHERE ";
            strSQL = strSQL + " a.dealdate BETWEEN '" + m_sStart_1Month + "' AND '" + m_sEnd_1Month + "'";
            strSQL = strSQL + sWhere;
            strSQL = strSQL + " GROUP BY a.ccode) AS c ON a.code = c.ccode ";
            strSQL = strSQL + " LEFT JOIN  ";
            strSQL = strSQL + " ( ";
            strSQL = strSQL + " SELECT a.ccode, SUM(b.tot_amt) AS s_total ";
            strSQL = strSQL + " FROM sale_m AS a ";
            strSQL = strSQL + " INNER JOIN sale_d AS b ON a.midx = b.midx ";
            strSQL = strSQL + " WHERE ";
            // The same pair of subqueries, repeated over the three-month window.
            strSQL = strSQL + " a.dealdate BETWEEN '" + m_sStart_3Month + "' AND '" + m_sEnd_3Month + "'";
            strSQL = strSQL + sWhere;
            strSQL = strSQL + " GROUP BY a.ccode) AS d ON a.code = d.ccode ";
            strSQL = strSQL + " LEFT JOIN  ";
            strSQL = strSQL + " ( ";
            strSQL = strSQL + " SELECT a.ccode, AVG(a.total) AS r_total ";
            strSQL = strSQL + " FROM receive AS a ";
            strSQL = strSQL + " WHERE ";
            strSQL = strSQL + " a.dealdate BETWEEN '" + m_sStart_3Month + "' AND '" + m_sEnd_3Month + "'";
            strSQL = strSQL + sWhere;
            strSQL = strSQL + " GROUP BY a.ccode) AS e ON a.code = e.ccode ";
            strSQL = strSQL + " WHERE ";
            strSQL = strSQL + " a.biztype <> 0 ";
            strSQL = strSQL + " and a.hidden = 0 ";
            strSQL = strSQL + sWhere_Cust;
            strSQL = strSQL + " ORDER BY a.code1, a.comp_name ";

            return strSQL;
        }

        @Override
        protected JSONArray doInBackground(DB_OPEN_INFO... db) {
            // Points the server settings at this agency's database, using the agency id with a _sg
            // suffix, before building and sending the SQL.
            dbInfo_p = db[0];
            myapp.set_SG(dbInfo_p.agency_id + "_sg", "", dbInfo_p.dbName, dbInfo_p.ip);
            WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());

            sSQL = GetSqlSelect();
            return WebUtil.getJSArraySQL_SG(sSQL);
        }

        @Override
        protected void onPostExecute(JSONArray reult) {

            // Each row becomes a MisuReportItem. A row with a missing or mistyped field is skipped
            // with a toast, and the remaining rows are still added.
            if (reult != null && reult.length() != 0) {
                for (int i = 0; i < reult.length(); i++) {
                    try {

                        JSONObject row = reult.getJSONObject(i);
                        MisuReportAdt.MisuReportItem mitem = mListAdapt.new MisuReportItem(
                                row.getInt("ocode"),
                                row.getString("oname"),
                                row.getString("agency_name"),
                                row.getString("comp_name"),
                                row.getDouble("cur_recvbl"),
                                row.getDouble("s_total_1"),
                                row.getDouble("r_total_1"),
                                row.getDouble("t_rate_1"),
                                row.getDouble("t_day_1"),
                                row.getDouble("s_total_3"),
                                row.getDouble("r_total_3"),
                                row.getDouble("t_rate_3"),
                                row.getDouble("t_day_3")
                        );

                        mArrList.add(mitem);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    }
                }//end of for()
            }
            // Counted even when the result is null or empty, so the chain always advances.
            curCnt++;
            if (curCnt == AllCnt) {
                // Collections.sort is stable, so rows from one agency keep the code1, comp_name
                // order the SQL gave them.
                Collections.sort(mArrList, myComparator_AgencyName);
                mListAdapt.notifyDataSetChanged();
                dispTotal();
                if (mProgDiag != null && mProgDiag.isShowing())
                    mProgDiag.dismiss();
                MJToast.Show(getApplicationContext(), "조회 완료");
            } else {
                // query the next agency database
                DB_OPEN_INFO db = dbList.get(curCnt);
                // Switches the server settings to the next database before its task starts.
                myapp.set_SG(db.agency_id + "_sg", "", db.dbName, db.ip);
                WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());

                sSQL = GetSqlSelect();
                new QuerySvTask_SG_new().execute(db);
            }

        }//end of onPostExecute()
    }

    /**
     * First step of a query. It reads the office–agency rows that match the filters, computes the
     * date windows and then starts the per-database chain.
     */
    private class QuerySvTask_SG extends AsyncTask<Void, Void, JSONArray> {

        private String sSQL = "";

        @Override
        protected void onPreExecute() {
            // A fresh query, where searchEndFlag is false, turns off the scroll reload.
            if (!searchEndFlag) {
                mOnScrollFlag = false;
            }

            sSQL = GetOfficeSql();
            dbList = new ArrayList<DB_OPEN_INFO>();

            // Both windows end on the report date. One starts one month earlier, and its day gap
            // comes from DateTimeUtil.DifferenceTotalDays.
            m_dEnd_1Month = DateTimeUtil.StringToDate(mBtnDate1.getText().toString());
            m_dStart_1Month = DateTimeUtil.AddMonths(m_dEnd_1Month, -1);
            m_d1MonthGap = DateTimeUtil.DifferenceTotalDays(m_dStart_1Month, m_dEnd_1Month);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            // The three-month window ends on the same date and starts three months earlier.
            m_dEnd_3Month = DateTimeUtil.StringToDate(mBtnDate1.getText().toString());
            m_dStart_3Month = DateTimeUtil.AddMonths(m_dEnd_3Month, -3);
            m_d3MonthGap = DateTimeUtil.DifferenceTotalDays(m_dStart_3Month, m_dEnd_3Month);

            m_sStart_1Month = format.format(m_dStart_1Month);
            m_sEnd_1Month = format.format(m_dEnd_1Month);
            m_sStart_3Month = format.format(m_dStart_3Month);
            m_sEnd_3Month = format.format(m_dEnd_3Month);

        }

        /**
         * WHERE 1 = 1 lets each filter be appended with AND. A filter is added only when its field
         * is not at index 0, so with all three at index 0 every office–agency pair is read.
         */
        private String GetOfficeSql() {
            String sSql = "SELECT a.code, a.comp_name, b.agency_id, b.agency_dbip, b.agency_dbname, b.agency_name FROM offices AS a";
            sSql = sSql + " INNER JOIN office_x_agency AS b ON a.code = b.ocode";

            String strWhere = " WHERE 1 = 1";

            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinOffice, myapp.getOffices()) != 0) {
                strWhere = strWhere + " AND a.code="
                        + ViewUtil.getEditTextCodeString(myapp, mSpinOffice, myapp.getOffices());
            }
            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinAgency, myapp.getAgency()) != 0) {
                strWhere = strWhere + " AND b.agency_id='"
                        + ViewUtil.getEditTextCodeString(myapp, mSpinAgency, myapp.getAgency()) + "'";
            }

            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinOfficeCategory, myapp.getOfficeCategory()) != 0) {
                strWhere = strWhere + " AND a.office_cate_code="
                        + ViewUtil.getEditTextCodeString(myapp, mSpinOfficeCategory, myapp.getOfficeCategory());
            }
            sSql = sSql + strWhere + " ORDER BY a.code";
            return sSql;
        }

        @Override
        protected JSONArray doInBackground(Void... param) {
            // Runs against the main-database settings chosen in RefreshSheetMain.
            WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());
            return WebUtil.getJSArraySQL_SG(sSQL);
        }

        @Override
        protected void onPostExecute(JSONArray reult) {

            // A null result adds no entries, so dbList stays empty and the button is re-enabled
            // below.
            if (reult == null && mArrList.size() == 0) {
            } else if (mLimitStart > mArrList.size()) {
                MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
                searchEndFlag = true;
            } else if (reult != null) {

                // AllCnt is taken from the row count before parsing and is the target that curCnt
                // must reach in QuerySvTask_SG_new.
                AllCnt = reult.length();
                for (int i = 0; i < reult.length(); i++) {
                    try {

                        JSONObject row = reult.getJSONObject(i);

                        DB_OPEN_INFO db = new DB_OPEN_INFO();
                        db.agency_id = row.getString("agency_id");
                        db.ip = row.getString("agency_dbip");
                        db.dbName = row.getString("agency_dbname");
                        db.code = row.getInt("code");
                        db.comp_name = row.getString("comp_name");
                        db.agency_name = row.getString("agency_name");

                        dbList.add(db);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    }
                }//end of for()
            }

            // The chain starts at entry 0. With no entries, the query button is enabled again and
            // no progress dialog has been shown.
            if (dbList.size() > 0) {
                DB_OPEN_INFO db = dbList.get(0);
                myapp.set_SG(db.agency_id + "_sg", "", db.dbName, db.ip);
                WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());

                new QuerySvTask_SG_new().execute(db);
            } else {
                mbtn_query.setEnabled(true);
            }

        }//end of onPostExecute()
    }


    /**
     * Stores the selected position under misuReport_prodtype_index; commit writes it
     * synchronously.
     */
    private AdapterView.OnItemSelectedListener findTypeSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    SharedPreferences.Editor ed = mSharePref.edit();
                    ed.putInt("misuReport_prodtype_index", position);
                    ed.commit();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };

    private AdapterView.OnItemSelectedListener prodCateSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

    /* Barcode Scanner Interface --------------------------------------------- */
    public void ReadBarCodeData(String code) {
    }

    /**
     * Connection and label data for one office–agency pair: database address and name, office code
     * and name, agency id and agency name, all filled from the office query.
     */
    class DB_OPEN_INFO {
        String agency_id;
        String ip;
        String dbName;
        int code;
        String comp_name;
        String agency_name;

    }

    /**
     * Orders report rows by agency name with the default-locale Collator, so names compare by
     * locale rules rather than by raw character codes.
     */
    private static final Comparator<MisuReportAdt.MisuReportItem> myComparator_AgencyName =
            new Comparator<MisuReportAdt.MisuReportItem>() {
                private final Collator collator = Collator.getInstance();

                @Override
                public int compare(MisuReportAdt.MisuReportItem o1, MisuReportAdt.MisuReportItem o2) {

                    return collator.compare(o1.getAgency_name(), o2.getAgency_name());
                }
            };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any IME action other than 0 on the customer field opens the finder; returning false
            // keeps the default handling.
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.txt_cust_name:
                        startActOnFindCust(false);
                        break;
                }
            }
            return false;
        }
    };


}
