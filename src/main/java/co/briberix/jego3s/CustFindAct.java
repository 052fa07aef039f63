/*
 * Runs a customer search screen: it builds a SQL query from the search text, find type, customer
 * category, sort order and the current employee's scope, sends it through WebUtil on a background
 * task, and returns the chosen customer to the caller as a TblCust result. onCreate reads the
 * intent extras, sets up the views and scanner, then calls queryList. queryList starts QuerySvTask
 * directly, or first starts QuerySvTask_SG, which looks up agency connection settings and then
 * starts QuerySvTask. Results are appended to mArrList, which the adapter shows, in pages of
 * mItemCount rows; mLimitStart and searchEndFlag carry the paging state between calls, and
 * iniTotAmt resets it before each new search. Barcode scans select find type 2 and run a search,
 * and tapping an active row copies its fields into mTblCust, optionally loading more columns,
 * before finishing with RESULT_OK.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.CustFindAdt;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MjHelper;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustFindAct extends Jego3SAppCompatActivity {

    private MyApp myapp;
    /**
     * Filled field by field in resultAct(int), and with full data also by loadData in
     * QueryDetailTask; it is then returned under the "tblcust" extra.
     */
    private TblCust mTblCust = new TblCust();
    private ListView mLstvMain;
    private EditText mEdtFind;
    private Spinner mSpinFindType;
    private EditText mSpinFindType_new;
    /**
     * Cleared while a list query is running and set again when it ends, so reaching the list
     * bottom during a query does not start a second page request.
     */
    private boolean mOnScrollFlag;
    private Spinner mSpinCustomerCategory;
    private EditText mSpinCustomerCategory_new;
    /**
     * Find-type position last written to preferences; reset to -1 just before the initial
     * setSelection so that selection is always saved once.
     */
    private int mPrevPosition;
    /**
     * Category position the list was last loaded for; selection events for the same position are
     * ignored so the list is not queried again.
     */
    private int mPrevCatePosition;
    private ImageView mBluetoothStatus;
    private ProgressDialog mProgDiag;
    private ArrayList<CustFindAdt.CustFindItem> mArrList;
    private CustFindAdt mListAdapt;
    private Dialog mDialog;
    private SharedPreferences mSharePref;
    private CheckBox mChkCustNameView;
    /**
     * Taken from the "bizmode" extra; queryList keeps customers whose biztype equals this value or
     * equals 2.
     */
    private int mBizMode = 1;
    private InputMethodManager mInputManager;
    /**
     * mIsFullData makes a row tap load extra columns first; mIsMdeq limits results to rows with a
     * non-empty bcnccode; mFirstIntentQuery lets the first result set auto-select a single match.
     */
    private boolean mIsFullData, mIsMdeq, mFirstIntentQuery;
    /**
     * Read from the intent only when getbSgDreamYn is true; QuerySvTask_SG uses it to find the
     * agency connection row.
     */
    private String mAgencyID;
    private TextView mTitle;
    private Toolbar mTopToolbar;
    /**
     * The six sort item IDs 0 to 5 are shared by the options submenu, the sort dialog buttons in
     * mOnClick and the switch in setListSort.
     */
    private final int OPTION_MENU_GROUP_ID = 0;
    private final int SORT_ITEM_ID = 1;
    private final int SORT_GROUP_ID = 1;
    private final int SORT_CODE_ASC_ITEM_ID = 0;
    private final int SORT_CODE_DESC_ITEM_ID = 1;
    private final int SORT_NAME_ASC_ITEM_ID = 2;
    private final int SORT_NAME_DESC_ITEM_ID = 3;
    private final int SORT_OWNER_ASC_ITEM_ID = 4;
    private final int SORT_OWNER_DESC_ITEM_ID = 5;
    /**
     * ORDER BY clause appended to every query; it starts on C.code ascending and is replaced by
     * setListSort or, when "save_orderby_state" is on, by the saved string.
     */
    private String mSortString;
    private Boolean mUseCustBarcode;
    /**
     * True when the last visible row has reached the end of the list; onScrollStateChanged uses it
     * to load the next page.
     */
    private boolean isLoading = false; // 로딩중인지 확인
    /**
     * Set once a query comes back after the last page; it stops the progress dialog from showing
     * on later page requests until iniTotAmt clears it.
     */
    private boolean searchEndFlag = false;
    /**
     * False while the list is flinging, which makes mOnClick ignore button clicks.
     */
    private boolean searchEnable = true;    //스크롤 검색 기능.
    /**
     * Offset of the next page; after each QuerySvTask it grows by mItemCount, so after two pages
     * it is 1000.
     */
    private int mLimitStart = 0;
    private int mItemCount = 500;   //조회항목수.
    /**
     * Scanner kind from preference "scaner_kind" (default "none"); onResume and onPause use it to
     * choose between a device scanner utility and the broadcast receiver.
     */
    private String mScannerKind = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only one set of widgets exists per layout: the new layout uses EditText pickers
        // (mSpinFindType_new, mSpinCustomerCategory_new) and the old one uses Spinners, so every
        // later branch on isUseNewLayOut must touch only the matching set.
        if (((MyApp)getApplication()).isUseNewLayOut) setContentView(R.layout.cust_find_new); else setContentView(R.layout.cust_find);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must run before the intent handling below, because it assigns myapp and mSharePref and
        // finds mEdtFind and the find-type widgets.
        initActivityCommon();
        final Intent proNumber = getIntent();
        final String inputStr = proNumber.getStringExtra("input_str");
        // A non-empty "input_str" pre-fills the search field and arms the auto-select of a single
        // result in QuerySvTask.
        if (!TextUtils.isEmpty(inputStr)) {
            mEdtFind.setText(inputStr);
            mFirstIntentQuery = true;
        } else {
            mFirstIntentQuery = false;
        }

        final Boolean useBarcode = proNumber.getBooleanExtra("use_barcode", false);
        // Find type 2 is the index that queryList maps to an exact C.code2 match; ReadBarCodeData
        // selects the same index.
        if (useBarcode) {
            if (myapp.isUseNewLayOut) {
                ViewUtil.setEditTextStringByIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_cust), 2);
            } else {
                if (mSpinFindType.getSelectedItemPosition() != 2) mSpinFindType.setSelection(2);
            }
        }

        mBizMode = proNumber.getIntExtra("bizmode", 1);

        // Only read when the matching app flag is on; otherwise the field keeps its default.
        mIsFullData = proNumber.getBooleanExtra("get_fulldata", false);
        if (myapp.getbSgDreamYn()) {
            mAgencyID = proNumber.getStringExtra("IsAgencyId");
        }

        if (myapp.addonMdeq) {
            mIsMdeq = proNumber.getBooleanExtra("IsMdeq", false);
        }
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        // Scanner setup runs only when both the "scaner_custfind" preference and the app-wide
        // scanner option are on.
        if (mUseCustBarcode && myapp.isUseScanner()) {
            try {
                if (TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();
                // The lower-cased device name picks the path: on an xpda, pm500 or pm90 device
                // with the same scanner kind, this activity is stored in that utility's static
                // fields; on a matching device with another kind (pm90 excepted) or any other
                // device, the app scanner is connected and the status icon refreshed.
                if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                    if (myapp.getScannerKind().equals("XPDA")) {
                        MyApp.mXPDAScanner.InitObject();
                        XPDAScannerProcess.mCustFindAct = CustFindAct.this;
                        XPDAScannerProcess.mActivityName = "mCustFindAct";
                    } else {
                        myapp.scannerConnect(true);
                        barcodeStausImageChange();
                    }
                } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                    if (myapp.getScannerKind().equals("PM500")) {
                        PM500ScannerUtill.InitObject();
                        PM500ScannerUtill.mCustFindAct = CustFindAct.this;
                        PM500ScannerUtill.mActivityName = "mCustFindAct";
                    } else {
                        myapp.scannerConnect(true);
                        barcodeStausImageChange();
                    }
                } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                    if (myapp.getScannerKind().equals("PM90")) {
                        PM90ScannerUtill.InitObject();
                        PM90ScannerUtill.mCustFindAct = CustFindAct.this;
                        PM90ScannerUtill.mActivityName = "mCustFindAct";
                    }
                } else {
                    myapp.scannerConnect(true);
                    barcodeStausImageChange();
                }
            } catch (Exception e) {

            }
        }
        mSortString = " order by C.code ASC ";

        if (myapp.isUseNewLayOut) {
            Drawable overflowDrawable = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
            mTopToolbar.setOverflowIcon(overflowDrawable);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - 거래처 검색");
        }

        // Runs the first page straight away; with no search text it lists every customer the
        // filters allow.
        queryList();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Tapping the right-hand drawable of the search field starts a fresh search from offset 0.
        mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind){
            @Override
            public boolean onDrawableClick() {
                iniTotAmt();
                queryList();
                return true;
            }
        });

        mEdtFind.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the Enter key-down so the field does not act on that press itself;
                // searches come from the editor action, the drawable tap or the find button.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The icon reflects the boolean returned by scannerConnect(true, ""); nothing changes when the
     * scanner barcode option is off.
     */
    private void barcodeStausImageChange() {
        if (mUseCustBarcode && myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
        }
    }

    /**
     * Resets paging for a new search: without it queryList would append the new rows after the old
     * ones and start at a non-zero offset.
     */
    private void iniTotAmt(){
        mArrList.clear();
        searchEndFlag = false;
        mLimitStart = 0;
    }

    private void initActivityCommon() {
        // Allows the first scroll to the bottom to request the next page.
        mOnScrollFlag = true;
        myapp = (MyApp) getApplication();
        setTitle(getTitle() + " - 거래처 검색");
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    private void initViews() {
        if (myapp.isUseNewLayOut) {
            mSpinFindType_new = (EditText) findViewById(R.id.spin_find_type_new);
            // The new-layout find type is shown from the index saved under "cust_find_find_type";
            // choosing a value in the dialog saves the checked position but does not start a
            // search.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_cust), mSharePref.getInt("cust_find_find_type", 0));
            mSpinFindType_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustFindAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_find_type)
                            .setSingleChoiceItems(R.array.find_type_cust, ViewUtil.getEditTextCodeIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_cust)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog2, int item) {
                                    AlertDialog dlg = (AlertDialog) dialog2;
                                    ListView lvw = dlg.getListView();
                                    Object obj = lvw.getAdapter().getItem(lvw.getCheckedItemPosition());
                                    mSpinFindType_new.setText(obj.toString());
                                    SharedPreferences.Editor editPref = mSharePref.edit();
                                    editPref.putInt("cust_find_find_type", lvw.getCheckedItemPosition());
                                    editPref.commit();
                                    dialog2.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
        } else {
            mSpinFindType = (Spinner) findViewById(R.id.spin_find_type);
            mSpinFindType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The preference is written only when the position really changes.
                    if (mPrevPosition != position) {
                        final SharedPreferences.Editor editPref = mSharePref.edit();
                        editPref.putInt("cust_find_find_type", position);
                        editPref.commit();
                        mPrevPosition = position;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Set before setSelection so the listener's comparison sees -1 and saves the restored
            // position.
            mPrevPosition = -1;

            mSpinFindType.setSelection(mSharePref.getInt("cust_find_find_type", 0));
        }

        mEdtFind = (EditText) findViewById(R.id.txt_find);
        mEdtFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any IME action id above zero starts a fresh search; returning false lets the
                // default editor-action handling still run.
                if (actionId > 0) {
                    iniTotAmt();
                    queryList();
                }
                return false;
            }
        });

        mLstvMain = (ListView) findViewById(R.id.list_main);

        // This list is shared: the adapter is built on it, QuerySvTask appends to it, and
        // iniTotAmt and category changes clear it, so the view changes only after
        // notifyDataSetChanged.
        mArrList = new ArrayList<>();
        if (myapp.isUseNewLayOut) {
            mListAdapt = new CustFindAdt(this, R.layout.cust_find_row_new, mArrList);
        } else {
            mListAdapt = new CustFindAdt(this, R.layout.cust_find_row, mArrList);
        }
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        mLstvMain.setOnScrollListener(onScroll);

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        if (myapp.isUseNewLayOut) mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
        mChkCustNameView = (CheckBox) findViewById(R.id.chk_cust_name_view);
        // Saves the choice and switches the adapter's name display at once.
        mChkCustNameView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                final SharedPreferences.Editor editPref = mSharePref.edit();
                editPref.putBoolean("save_check_cust_name", isChecked);
                editPref.commit();
                mListAdapt.setCustNameView(isChecked);
                mListAdapt.notifyDataSetChanged();
            }
        });
        // Restores the saved state after the listener is attached; the listener, and so the
        // adapter switch, fires only when the saved value is true.
        mChkCustNameView.setChecked(mSharePref.getBoolean("save_check_cust_name", false));
        if (myapp.isUseNewLayOut) {
            mSpinCustomerCategory_new = (EditText) findViewById(R.id.spin_find_category_new);
            // The category picker always starts at index 0, which queryList treats as no category
            // filter.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinCustomerCategory_new, myapp.getCustomerCategory(), 0);
            mSpinCustomerCategory_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustFindAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle("거래처분류를 선택하세요.")
                            .setSingleChoiceItems(myapp.getCustomerCategory(), ViewUtil.getEditTextCodeIndex(myapp, mSpinCustomerCategory_new, myapp.getCustomerCategory()), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog2, int item) {
                                    AlertDialog dlg = (AlertDialog) dialog2;
                                    ListView lvw = dlg.getListView();
                                    Object obj = lvw.getAdapter().getItem(lvw.getCheckedItemPosition());
                                    mSpinCustomerCategory_new.setText(obj.toString());
                                    // A category change clears the list and restarts from offset 0
                                    // before querying.
                                    mLimitStart = 0;
                                    mArrList.clear();
                                    queryList();
                                    dialog2.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
        } else {
            mSpinCustomerCategory = (Spinner) findViewById(R.id.spin_find_category);
            myapp.setAdaptCustomerCategory(mSpinCustomerCategory, this);
            // Recorded after the adapter is set, so the spinner's initial selection event matches
            // and does not trigger an extra query.
            mPrevCatePosition = mSpinCustomerCategory.getSelectedItemPosition();
            mSpinCustomerCategory.setOnItemSelectedListener(findTypeSelectedListener);
        }
        // Found last; onCreate styles this toolbar after initActivityCommon returns.
        if (myapp.isUseNewLayOut) mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without an employee code the screen closes; the scanner code below still runs in this
        // call.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
        if (myapp.isUseScanner()) {
            try {
                if (TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();
                // XPDA and PM90 kinds register this activity with their utility only on a matching
                // device; every other kind, including "none", registers mScannerReceiver on each
                // resume.
                if (mScannerKind.equals("XPDA")) {
                    if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                        MyApp.mXPDAScanner.InitObject();
                        XPDAScannerProcess.mCustFindAct = CustFindAct.this;
                        XPDAScannerProcess.mActivityName = "mCustFindAct";
                    }
                } else if (mScannerKind.equals("PM90")) {
                    if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                        PM90ScannerUtill.InitObject();
                        PM90ScannerUtill.mCustFindAct = CustFindAct.this;
                        PM90ScannerUtill.mActivityName = "mCustFindAct";
                    }
                } else {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, intentFilter);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myapp.isUseScanner()) {
            if (mScannerKind != null) {
                // Unregisters in the same cases onResume registered, so each resume-time
                // registration is paired with a pause-time removal.
                if (!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM90")) unregisterReceiver(mScannerReceiver);
            } else unregisterReceiver(mScannerReceiver);
        }
    }

    /**
     * Switches to find type 2 (exact C.code2 match), writes the scanned code into the search field
     * and runs a fresh search from offset 0.
     */
    public void ReadBarCodeData(String sCode) {

        if (myapp.isUseNewLayOut) {
            ViewUtil.setEditTextStringByIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_cust), 2);
        } else {
            if (mSpinFindType.getSelectedItemPosition() != 2) mSpinFindType.setSelection(2);
        }

        mEdtFind.setText(sCode);
        iniTotAmt();
        queryList();
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent receivedIntent) {
            // A state change only refreshes the scanner icon; scanned data is used only while the
            // search field has focus and the "msgdata" extra is present.
            switch (receivedIntent.getIntExtra("msgwhat", 0)) {
                case MyApp.SCANNER_STATE_CHANGE: // 스캐너 연결 상태 변경
                    receivedIntent.getIntExtra("msgarg1", 0);
                    barcodeStausImageChange();
                    break;
                case MyApp.SCANNER_BARCODE_READ: // 스캔 데이터 수신
                    if (!mEdtFind.isFocused()) {
                        break;
                    }
                    final String msgData = receivedIntent.getStringExtra("msgdata");
                    if (msgData == null) {
                        break;
                    }
                    ReadBarCodeData(msgData);
                    break;
            }
        }
    };

    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 목록 끝까지 스크롤되었는지 확인
            isLoading = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 롤로딩중, 멈춤, 빠르게 회전중
            if (isLoading && (scrollState == SCROLL_STATE_IDLE) && mOnScrollFlag) {
                searchEnable = true;
                setRequestData();
            } else if (scrollState == 2) { // 빠르게 스크롤중
                searchEnable = false;
            } else {
                searchEnable = true;
            }
        }
        private void setRequestData() {
            // 다음 데이터를 불러오는 부분
            queryList();
        }
    };

    public void mOnClick(View v) {

        if (!searchEnable) {
            return;	// 빠르게 스크롤중일 때는 동작하지 않음
        }

        if (searchEnable) {
            // The six sort buttons belong to the dialog built in sortClick and close it through
            // mDialog after applying the sort.
            switch (v.getId()) {
                case R.id.btn_find:
                    iniTotAmt();
                    queryList();
                    break;
                case R.id.btn_code_asc:
                    setListSort(SORT_CODE_ASC_ITEM_ID);
                    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                    break;
                case R.id.btn_code_desc:
                    setListSort(SORT_CODE_DESC_ITEM_ID);
                    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                    break;
                case R.id.btn_name_asc:
                    setListSort(SORT_NAME_ASC_ITEM_ID);
                    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                    break;
                case R.id.btn_name_desc:
                    setListSort(SORT_NAME_DESC_ITEM_ID);
                    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                    break;
                case R.id.btn_owner_asc:
                    setListSort(SORT_OWNER_ASC_ITEM_ID);
                    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                    break;
                case R.id.btn_owner_desc:
                    setListSort(SORT_OWNER_DESC_ITEM_ID);
                    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                    break;
                case R.id.btn_sort:
                    sortClick();
                    break;
                case R.id.title_right_text:
                    // Calls scannerConnect with false, then refreshes the icon from the connection
                    // check.
                    if (mUseCustBarcode && myapp.isUseScanner()) {
                        myapp.scannerConnect(false);
                        barcodeStausImageChange();
                    }
                    break;
            }
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long rowId) {
            // Rows with salestop 1 only show a toast and cannot be chosen.
            if (mArrList.get(position).salestop == 1) {
                MJToast.Show(getApplicationContext(), "[ " + mArrList.get(position).custAlias + " ]는 거래중지 업체입니다.");
            } else {
                resultAct(position);
            }
        }
    };

    /**
     * Copies the row's fields into mTblCust; without full data it returns at once, otherwise
     * QueryDetailTask loads the extra columns by code and returns only if that succeeds.
     */
    private void resultAct(int position) {
        mTblCust.code = mArrList.get(position).code;
        mTblCust.code1 = mArrList.get(position).code1;
        mTblCust.compalias = mArrList.get(position).custAlias;
        mTblCust.ceoname = mArrList.get(position).ceoName;
        mTblCust.salestop = mArrList.get(position).salestop;
        mTblCust.limitbaln = mArrList.get(position).limitbaln;
        mTblCust.pt_cash = mArrList.get(position).pt_cash;
        mTblCust.pt_card = mArrList.get(position).pt_card;
        mTblCust.pt_index = mArrList.get(position).pt_index;
        mTblCust.cur_pt = mArrList.get(position).cur_pt;
        mTblCust.bcnccode = mArrList.get(position).bcnccode;

        if (!mIsFullData) resultAct();
        else {
            String sSQL = "select c.comp_name, c.comp_sn, c.vattype, c.addr_m, c.addr_d, c.telno, c.sale_price_no, c.buy_price_no, c.cur_recvbl, c.cur_arrear, c.sale_dcrate, c.buy_dcrate, c.biz_status, c.biz_item ,c.email, c.faxno, c.hpno, c.tax_charge_email, c.tax_charge_name, c.tax_charge_hpno from customers AS c where code = " + mTblCust.code;
            new QueryDetailTask().execute(sSQL);
        }
    }

    /**
     * Hands back mTblCust under "tblcust" with RESULT_OK and closes the screen.
     */
    private void resultAct() {
        final Intent i = new Intent();
        i.putExtra("tblcust", mTblCust);
        setResult(RESULT_OK, i);
        finish();
    }

    private void queryList() {
        String sSearchQuery;

        // The non-addon query selects an empty string as bcnccode so every row still has that key,
        // which QuerySvTask reads with getString.
        if(myapp.addonMdeq){
            sSearchQuery = "select C.code, C.code1, C.code2, C.comp_name, C.comp_alias"
                    + "          , C.ceo_name, C.telno, C.hpno, U.name AS charge"
                    + "          , C.tradestop_yn"
                    + "          , C.limit_amt , C.pt_index, C.pt_cash, C.pt_card, C.cur_pt, C.bcnccode";
        }else{
            sSearchQuery = "select C.code, C.code1, C.code2, C.comp_name, C.comp_alias"
                    + "          , C.ceo_name, C.telno, C.hpno, U.name AS charge"
                    + "          , C.tradestop_yn"
                    + "          , C.limit_amt , C.pt_index, C.pt_cash, C.pt_card, C.cur_pt, '' AS bcnccode";
        }

        // Both joins are inner, so a customer whose charge_code or charge_code2 has no employees
        // row is left out.
        sSearchQuery += "       from customers AS C"
                + "       inner join employees AS U ON C.charge_code = U.code "
                + "       inner join employees AS F ON C.charge_code2 = F.code ";

        // Keeps visible customers of the current office plus shared ones.
        sSearchQuery += " WHERE C.hidden=0 AND (C.ocode=" + myapp.getOfcCode() + " or C.custshare=1)";
        // Unless the permission value "(GV)OtherCustCharge" is granted, only customers where the
        // current employee is first or second person in charge are listed.
        if (!(myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0))){
            sSearchQuery += " and ( C.charge_code=" + myapp.getEmpCode() + " OR C.charge_code2 =" + myapp.getEmpCode() + " )";
        }
        sSearchQuery += " and (C.biztype = " + mBizMode + " or C.biztype = 2)";
        // Category index 0 means all categories, so no condition is added.
        if (myapp.isUseNewLayOut) {
            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinCustomerCategory_new, myapp.getCustomerCategory()) != 0) {
                sSearchQuery += " and C.cust_cate_code=" + ViewUtil.getEditTextCodeString(myapp, mSpinCustomerCategory_new, myapp.getCustomerCategory());
            }
        } else {
            if (mSpinCustomerCategory.getSelectedItemPosition() > 0) {
                sSearchQuery += " AND C.cust_cate_code= " + ViewUtil.getSpinTextCode(myapp, mSpinCustomerCategory);
            }
        }

        if(myapp.addonMdeq && mIsMdeq){
            sSearchQuery += " AND C.bcnccode != ''";
        }

        // The search condition is added only for non-empty text; the text passes through
        // WebUtil.addSlashes first, and MjHelper.isJaUm chooses whether name columns use the
        // MjHelper.SqlJaUm condition.
        if (mEdtFind.getText().length() > 0) {
            String sFindStr = WebUtil.addSlashes(mEdtFind.getText().toString());
            boolean bJaUm = MjHelper.isJaUm(sFindStr);

            sSearchQuery += " and";

            Integer findType = 0;
            if (myapp.isUseNewLayOut) findType = ViewUtil.getEditTextCodeIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_cust));
            else findType = mSpinFindType.getSelectedItemPosition();
            // Find types: 0 alias ignoring spaces, 1 exact code1, 2 exact code2, 3 contains in
            // ceo_name, 4 telno ending with the text, 6 comp_name contains or alias match; the
            // code types only warn when isJaUm is true and still search.
            switch (findType) {
                case 6:
                    sSearchQuery += " (C.comp_name like '%" + sFindStr + "%'";
                    sSearchQuery += " OR ";
                    sSearchQuery += "(";
                    if (bJaUm) {
                        sSearchQuery += " " + MjHelper.SqlJaUm(sFindStr, "C.comp_alias");
                    } else {
                        // Spaces are stripped on both sides, so an alias "A B Mart" and input "AB
                        // Mart" both become "ABMart" and match.
                        sSearchQuery += " REPLACE(C.comp_alias,' ','') like CONCAT ('%', REPLACE('" + sFindStr + "',' ',''),'%') ";
                    }
                    sSearchQuery += "))";
                    break;
                case 0:
                    if (bJaUm) {
                        sSearchQuery += " " + MjHelper.SqlJaUm(sFindStr, "C.comp_alias");
                    } else {
                        sSearchQuery += " REPLACE(C.comp_alias,' ','') like CONCAT ('%', REPLACE('" + sFindStr + "',' ',''),'%') ";
                    }
                    break;
                case 1:
                    if (bJaUm) {
                        MJToast.Show(getApplicationContext(), "[업체코드] 검색조건은 초성검색을 지원하지 않습니다.");
                    }
                    sSearchQuery += " C.code1 = '" + sFindStr + "'";
                    break;
                case 2:
                    if (bJaUm) {
                        MJToast.Show(getApplicationContext(), "[관리코드] 검색조건은 초성검색을 지원하지 않습니다.");
                    }
                    sSearchQuery += " C.code2 = '" + sFindStr + "'";
                    break;
                case 3:
                    if (bJaUm) {
                        sSearchQuery += " " + MjHelper.SqlJaUm(sFindStr, "C.ceo_name");
                    } else {
                        sSearchQuery += " C.ceo_name like '%" + sFindStr + "%'";
                    }
                    break;
                case 4:
                    if (bJaUm) {
                        MJToast.Show(getApplicationContext(), "[전화번호] 검색조건은 초성검색을 지원하지 않습니다.");
                    }
                    // Only a leading wildcard: input ending digits like "1234" match any telno
                    // that ends with them.
                    sSearchQuery += " C.telno like '%" + sFindStr + "'";
                    break;
            }
        }

        // With "save_orderby_state" on, the saved clause replaces mSortString on every query, and
        // is empty if nothing was saved yet.
        if (mSharePref.getBoolean("save_orderby_state", false)) {
            mSortString = mSharePref.getString("save_orderby_string_custfind", "");
        }

        sSearchQuery += mSortString;
        // Paging applies only without a category filter: with mLimitStart 500 the query ends
        // "LIMIT 500 , 500". With a filter the whole result comes in one query, and any later call
        // with a non-zero offset returns early so no rows are repeated.
        if (myapp.isUseNewLayOut) {
            if (ViewUtil.getEditTextCodeIndex(myapp, mSpinCustomerCategory_new, myapp.getCustomerCategory()) == 0) {
                sSearchQuery += "LIMIT " + mLimitStart + " , " + mItemCount;
            } else if (mLimitStart > 0) {
                return;
            }
        } else {

            if (mSpinCustomerCategory.getSelectedItemPosition() == 0 ) {
                sSearchQuery += "LIMIT " + mLimitStart + " , " + mItemCount;
            } else if (mLimitStart > 0) {
                return;
            }
        }

        // Both paths pass job id "0", the only id QuerySvTask processes.
        if (myapp.getbSgDreamYn()) {
            new QuerySvTask_SG().execute("0", sSearchQuery);
        } else {
            new QuerySvTask().execute("0", sSearchQuery);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one submenu whose six items share SORT_GROUP_ID, which onOptionsItemSelected uses
        // to route them.
        SubMenu sortSubmenu = menu.addSubMenu(OPTION_MENU_GROUP_ID, SORT_ITEM_ID, 0, "정렬").setIcon(R.drawable.btn_sort);
        sortSubmenu.add(SORT_GROUP_ID, SORT_CODE_ASC_ITEM_ID, 0, "코드 (오름차순)");
        sortSubmenu.add(SORT_GROUP_ID, SORT_CODE_DESC_ITEM_ID, 0, "코드 (내림차순)");
        sortSubmenu.add(SORT_GROUP_ID, SORT_NAME_ASC_ITEM_ID, 0, "거래처 (오름차순)");
        sortSubmenu.add(SORT_GROUP_ID, SORT_NAME_DESC_ITEM_ID, 0, "거래처 (내림차순)");
        sortSubmenu.add(SORT_GROUP_ID, SORT_OWNER_ASC_ITEM_ID, 0, "대표자 (오름차순)");
        sortSubmenu.add(SORT_GROUP_ID, SORT_OWNER_DESC_ITEM_ID, 0, "대표자 (내림차순)");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only sort items are handled here; every item still goes on to the default handling.
        if (item.getGroupId() == SORT_GROUP_ID) {
            setListSort(item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a sort item ID from 0 to 5; the code sorts use C.code1, unlike the default C.code. An
     * unknown ID keeps the current clause but still reruns the search.
     */
    private void setListSort(int size) {
        switch (size) {
            case SORT_CODE_ASC_ITEM_ID:
                mSortString = " order by C.code1 ASC ";
                break;
            case SORT_CODE_DESC_ITEM_ID:
                mSortString =" order by C.code1 DESC ";
                break;
            case SORT_NAME_ASC_ITEM_ID:
                mSortString =" order by C.comp_alias ASC ";
                break;
            case SORT_NAME_DESC_ITEM_ID:
                mSortString =" order by C.comp_alias DESC ";
                break;
            case SORT_OWNER_ASC_ITEM_ID:
                mSortString =" order by C.ceo_name ASC ";
                break;
            case SORT_OWNER_DESC_ITEM_ID:
                mSortString =" order by C.ceo_name DESC ";
                break;
        }

        // Persists the clause and requests a backup only when saving the sort order is turned on.
        if (mSharePref.getBoolean("save_orderby_state", false)) {
            final SharedPreferences.Editor editPref = mSharePref.edit();
            editPref.putString("save_orderby_string_custfind", mSortString);
            editPref.commit();
            MyApp.requestBackup(getApplicationContext());
        }
        // The sort applies to a fresh search from offset 0.
        iniTotAmt();
        queryList();
    }

    /**
     * Inflates the sort button layout into a dialog kept in mDialog so mOnClick can close it after
     * a choice.
     */
    private void sortClick() {

        View dlgView = getLayoutInflater().inflate(R.layout.inflate_cust_find_menu, (ViewGroup)findViewById(R.id.layout_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(this); //AlertDialog.Builder 객체 생성
        builder.setTitle("정렬"); //제목설장
        builder.setView(dlgView);

        builder.setNegativeButton("취소", null); //부정버튼 설정
        mDialog = builder.create();
        mDialog.show();

    }

    /**
     * Handles the old-layout category spinner: a repeat of the same position is ignored, otherwise
     * the list and offset are reset and searched again.
     */
    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
            if (position == mPrevCatePosition) return;
            mPrevCatePosition = position;
            mLimitStart = 0;
            mArrList.clear();
            queryList();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Loads the detail columns into mTblCust on a background thread, then returns the result on
     * success or shows a toast and stays open on failure.
     */
    private class QueryDetailTask extends AsyncTask<String, Void, Boolean> { // params, progress, result
        @Override
        protected void onPreExecute() {
            // The progress dialog is skipped once searchEndFlag is set or the activity is
            // finishing.
            if(!searchEndFlag)if (!isFinishing()) mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... sSQL) {
            return mTblCust.loadData(sSQL[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Toast.makeText(getApplicationContext(), "추가 정보 쿼리실패", Toast.LENGTH_SHORT).show();
            } else {
                resultAct();
            }

            // Runs on both outcomes, so the dialog is closed even after resultAct has called
            // finish.
            if (mProgDiag != null) if (mProgDiag.isShowing()) {
                mProgDiag.hide();
                mProgDiag.dismiss();
            }
        }
    }

    /**
     * Runs the list query and appends the returned rows; jobID comes from the first parameter and
     * only 0 is handled.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
        private int jobID;

        @Override
        protected void onPreExecute() {
            // Blocks scroll paging until onPostExecute restores mOnScrollFlag.
            if(!searchEndFlag){
                mProgDiag.show();
                mOnScrollFlag = false;
            }
        }

        @Override
        protected JSONArray doInBackground(String... sSQL) {
            jobID = Integer.parseInt(sSQL[0]);
            // In the agency mode the SG endpoint is used, which QuerySvTask_SG has configured
            // before starting this task.
            if (myapp.getbSgDreamYn()) return WebUtil.getJSArraySQL_SG(sSQL[1]); else return WebUtil.getJSArraySQL(sSQL[1]);
        }

        @Override
        protected void onPostExecute(final JSONArray jsa) {
            if (jobID == 0) {
                // Order matters: a null result on an empty list means no matches; an offset past
                // the list size means the end was passed, for example 500 rows then 120 give
                // offset 1000 against 620 rows, so the next response is not added and
                // searchEndFlag is set.
                if(jsa == null && mArrList.size() == 0){
                    new AlertDialog.Builder(CustFindAct.this).setTitle("조회 결과 알림")
                            .setMessage("조회 결과가 한건도 없습니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }else if(mLimitStart > mArrList.size()){
                    mInputManager.hideSoftInputFromWindow(mEdtFind.getWindowToken(), 0);
                    MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
                    searchEndFlag = true;
                }else {
                    if(jsa == null){
                        new AlertDialog.Builder(CustFindAct.this).setTitle("조회 결과 알림")
                                .setMessage("조회 결과가 한건도 없습니다.")
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }else {

                    mInputManager.hideSoftInputFromWindow(mEdtFind.getWindowToken(), 0);

                    // A JSONException on one row shows a toast and skips only that row; the rest
                    // are still added.
                    for (int i = 0; i < jsa.length(); ++i) {
                        try {
                            final JSONObject rsd = jsa.getJSONObject(i);
                            final String telno_hpno = getTelNumber(rsd.getString("telno"), rsd.getString("hpno"));
                            final CustFindAdt.CustFindItem item = mListAdapt.new CustFindItem(rsd.getString("code"),
                                    rsd.getString("code1"),
                                    rsd.getString("comp_name"),
                                    rsd.getString("comp_alias"),
                                    rsd.getString("ceo_name"),
                                    telno_hpno,
                                    rsd.getString("charge"),
                                    rsd.getInt("tradestop_yn"),
                                    rsd.getDouble("limit_amt"),
                                    rsd.getDouble("pt_cash"),
                                    rsd.getDouble("pt_card"),
                                    rsd.getInt("pt_index"),
                                    rsd.getDouble("cur_pt"),
                                    rsd.getString("bcnccode")
                                    );
                            mArrList.add(item);
                        } catch (final JSONException je) {
                            je.printStackTrace();
                            MJToast.Show(getApplicationContext(), "통신오류!\n" + je.getMessage());
                        }
                    }
                }
                }
                mListAdapt.notifyDataSetChanged();
                // Only the first result after an "input_str" launch is checked: exactly one active
                // row is returned at once, a stopped one only shows a toast.
                if (mFirstIntentQuery) {
                    mFirstIntentQuery = false;
                    if (mArrList.size() == 1) {
                        if (mArrList.get(0).salestop != 1) {
                            if (mProgDiag != null) if (mProgDiag.isShowing()) mProgDiag.dismiss();
                            resultAct(0);
                            // Returning here skips the offset update because the screen is closing
                            // or waiting for detail data.
                            return;
                        }
                        MJToast.Show(getApplicationContext(), "[ " + mArrList.get(0).custAlias + " ]는 거래중지 업체입니다.");
                    }
                }
            }
            // The offset advances after every handled result, even when no rows were added or the
            // end was reached.
            mLimitStart+= mItemCount;
            mOnScrollFlag = true;
            if (mProgDiag != null) if (mProgDiag.isShowing()) if (!isFinishing()) mProgDiag.dismiss();
        }

        /**
         * Preference "cust_find_tel_type" (default "1") picks the number: "1" always telno, "2"
         * always hpno; otherwise an empty side falls back to the other, then "3" gives telno and
         * any other value hpno. Both empty give "".
         */
        private String getTelNumber(String telno, String hpno) {
            if (telno.equals("") && hpno.equals("")) {
                return "";
            }
            String telLineNo = mSharePref.getString("cust_find_tel_type", "1");
            if (telLineNo.equals("1")) {
                return telno;
            }
            if (telLineNo.equals("2")) {
                return hpno;
            }
            if (telno.equals("")) {
                return hpno;
            }
            if (hpno.equals("")) {
                return telno;
            }
            if (telLineNo.equals("3")) {
                return telno;
            }
            return hpno;
        }
    }

    /**
     * First loads the agency row for mAgencyID, configures the SG connection from it, then starts
     * QuerySvTask with the main SQL kept from the call.
     */
    private class QuerySvTask_SG extends AsyncTask<String, Void, JSONArray> {

        String sSQL, sSQL_Main;

        @Override
        protected void onPreExecute() {
            if(!searchEndFlag) {
                mProgDiag.show();
                mOnScrollFlag = false;
            }
        }

        @Override
        protected JSONArray doInBackground(String... sSQL_Item) {

            sSQL_Main = sSQL_Item[1];

            // String.valueOf turns a null mAgencyID into the text "null" before escaping.
            sSQL = "SELECT * FROM office_x_agency WHERE agency_id = '" + WebUtil.addSlashes(String.valueOf(mAgencyID)) + "'";
            return WebUtil.getJSArraySQL(sSQL);
        }

        @Override
        protected void onPostExecute(final JSONArray jsa) {
            boolean started = false;
            try {
                if (jsa != null && jsa.length() > 0) {
                    final JSONObject rsd = jsa.getJSONObject(0);
                    // Only the first matching agency row is used; its values set the SG connection
                    // and default post parameters before the main query starts.
                    myapp.set_SG(rsd.getString("agency_id") + "_sg", "", rsd.getString("agency_dbname"), rsd.getString("agency_dbip"));
                    WebUtil.setDefPostParms_SG(myapp.getPostParms_SG());
                    new QuerySvTask().execute("0", sSQL_Main);
                    started = true;
                }
            } catch (final JSONException je) {
                je.printStackTrace();
                MJToast.Show(getApplicationContext(), "통신오류!\n" + je.getMessage());
            }
            // When no QuerySvTask was started, this task restores paging and closes the dialog
            // itself, since no later onPostExecute will do it.
            if (!started) {
                mOnScrollFlag = true;
                if (mProgDiag != null) if (mProgDiag.isShowing()) if (!isFinishing()) mProgDiag.dismiss();
            }
        }
    }
}
