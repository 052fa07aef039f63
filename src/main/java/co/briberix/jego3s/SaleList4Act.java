/*
 * Shows a paged list of deposit (receive) or withdrawal (payment) records for a date range, and in
 * receive mode prints the rows of one customer. A query builds a SQL string on the UI thread from
 * the dates, customer, payment type and staff filters, fetches JSON rows through WebUtil in the
 * background, and appends them to mArrList, which backs the list adapter. Paging state is shared
 * by iniTotAmt, QuerySvTask and the scroll listener: mLimitStart, searchEndFlag and mOnScrollFlag.
 * A fresh search must call iniTotAmt before executeQuery. Printing picks one of four paths from
 * the "printer_kind" preference, and the IDevice path needs the device started in onStart and
 * stopped in onStop.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500PrintUtill;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleList4Adt;
import co.briberix.jego3s.adt.SaleList4Adt.SaleList4Item;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.device.IDeviceListener;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 입금/출금 내역 조회
 */
public class SaleList4Act extends Jego3SAppCompatActivity {

    private MyApp myapp; // 전체 싱글톤 변수
    private SharedPreferences mSharePref; // 프리퍼런스
    private String mScannerKind; // 바코드 스캐너 종류
    private BluetoothAdapter mBluetoothAdapter;

    private ProgressDialog mProgDiag;

    /**
     * Request code passed to startActivityForResult for the customer search; onActivityResult
     * switches on it to read the returned TblCust parcel.
     */
    private final int ACT_FIND_CUST = 0; // 액티비티 구분값 거래처검색
    /**
     * Request code for the staff search; its result replaces mUserCode, which the query uses for
     * its staff filter.
     */
    private final int ACT_FIND_EMP = 1; // 액티비티 구분값 사용자검색
    /**
     * Single-bit mask applied to the incoming "bizmode" extra, so mBizMode can only end up as 0
     * (payment/withdrawal) or 1 (receive/deposit).
     */
    private static final int BIZ_MASK = 1;

    /**
     * Chooses the SQL table, the screen title, the header colour and whether the print menu
     * appears. Because initGetIntent masks the extra, an extra of 3 becomes 1 and 2 becomes 0. A
     * missing extra defaults to 1.
     */
    private int mBizMode = BIZ_MASK; // 매입 매출 구분값. bmask

    /**
     * Set by onScroll when the last row is visible. onScrollStateChanged reads it to decide
     * whether to fetch the next page once scrolling stops.
     */
    private boolean isLoading = false;

    /**
     * Set when a response arrives after the offset has already passed the loaded row count. It
     * blocks further scroll paging until iniTotAmt clears it.
     */
    private boolean searchEndFlag = false;
    /**
     * Cleared during a fling so that mOnClick ignores the date and query buttons. It is set back
     * on the next scroll state change that is not a fling.
     */
    private boolean searchEnable = true;
    /**
     * Row offset for the next LIMIT clause. onPostExecute advances it by mItemCount after every
     * response, so pages run 0,500 then 500,500 then 1000,500.
     */
    private int mLimitStart = 0;
    /**
     * Page size used both in the LIMIT clause and as the step added to mLimitStart.
     */
    private int mItemCount = 500;
    /**
     * Cleared in QuerySvTask.onPreExecute and set again in onPostExecute, so scrolling cannot
     * start a second query while one is still running.
     */
    private boolean mOnScrollFlag;

    /**
     * onOptionsItemSelected acts on any item in this group, and the print item is added with this
     * group id.
     */
    private final int OPTION_MENU_GROUP_ID = 0;
    private final int OPTION_MENU_SORT_ID = 1;
    private final int SORT_ITEM_ID = 2;
    private String mEmpCode = "";

    private TextView mTitle;

    private Button mBtnDate1; // 조회기간시작일
    private Button mBtnDate2; // 조회기간종료일

    private TextView mTxtSaleTot;

    private EditText mEdtCName; // 거래처명
    private EditText EditTextEmp;    // 사용자 이름

    /**
     * Printer kind read in onCreate. startPrint picks the print path by substring match on this
     * value. The default "none" matches none of the named kinds and falls through to the IDevice
     * path.
     */
    private String mDeviceKind; // 프린터 종류
    private int mOcode; // 사업자코드
    private double mCurBaln; // 거래처의 현재 미수금
    /**
     * Customer chosen in the customer search. The query uses its code only while mEdtCName carries
     * a tag, and the print paths use it for the buyer block and the current balance line.
     */
    private TblCust mTblCust;

    /**
     * Every loaded page is appended here, and the adapter is refreshed from it. iniTotAmt clears
     * it, and the total label is recomputed over all of it after each response.
     */
    private ArrayList<SaleList4Item> mArrList;
    private SaleList4Adt mListAdapt; // 리스트뷰 어댑터
    /**
     * Records the last tapped row position; nothing else in this class reads it.
     */
    private int mLastPosition;
    /**
     * When checked, and only when mCustAllState is true, the query adds no staff filter at all.
     * Checking it also disables the staff type spinner and the staff name field.
     */
    private CheckBox mCheckBoxAll; // 전체사용자
    private RelativeLayout RelativeLayoutEmpParent;
    private Toolbar mTopToolbar;
    /**
     * Starts as the logged-in employee code and is replaced by the code returned from the staff
     * search. Every staff filter in the query compares against it.
     */
    private String mUserCode;
    /**
     * Its position chooses which column is compared with mUserCode: 0 c.charge_code, 1
     * c.charge_code2, 2 t.charge_code, 3 t.data_creator, 4 t.data_updater.
     */
    private Spinner SpinnerEmpType;
    private ArrayAdapter mArrayAdapterType;


    /**
     * Remembers which date button opened the picker, because both buttons share mDateSetListener
     * and it must know where to write the chosen date.
     */
    private Button mBtnClickedDate;

    // 변수 선언
    private ListView mLstvMain;
    /**
     * Rows of mArrList whose company alias matches the chosen customer, built in
     * onOptionsItemSelected just before the confirm dialog. Every print path reads only this list.
     */
    private ArrayList<SaleList4Item> mArrayPrintList;

    private View mLayoutListHead; // 리스트해더

    /**
     * Created once in onStart from the "printer_kind" preference, started on every onStart and
     * stopped on every onStop. It stays null if Bluetooth was off at the first onStart.
     */
    private IDevice m_device;
    /**
     * Result of the "(GV)OtherCustCharge" permission. When false, the staff filter row is hidden
     * and the query always limits rows to customers whose charge_code equals mUserCode.
     */
    private boolean mCustAllState;

    /**
     * The old layout uses the Spinner and the new layout uses the EditText with a choice dialog.
     * The query reads whichever matches myapp.isUseNewLayOut, and both persist the same
     * "paylist_paytype_index" preference.
     */
    private Spinner mSpinPayType; // 결제방법
    private EditText mSpinPayType_new; // 결제방법
    /**
     * Created anew by each printXPDA call. PrintTaskXPDA depends on it having been set and
     * initialised before it runs.
     */
    private XPDAPrint mXPDAPrint; // XPDA 프린터

    private ImageView mBluetoothStatus; // 블루투스 상태보기

    /**
     * Resets paging for a new search. It empties the list, clears the end flag and puts the offset
     * back to 0. Without it, executeQuery would append a page taken at the old offset to the old
     * rows; the scroll path relies on exactly that to load further pages.
     */
    private void iniTotAmt() {
        mArrList.clear();

        searchEndFlag = false;
        mLimitStart = 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout choice decides which view ids exist. For example, spin_pay_type_new is looked
        // up only in the new layout, and initViews and initGetIntent branch on the same flag.
        if(((MyApp)getApplication()).isUseNewLayOut){
            setContentView(R.layout.sale_list4_new);
        }else {
            setContentView(R.layout.sale_list4);
        }
        // Views must be found before initGetIntent runs, because it changes the header view and
        // its executeQuery reads the date buttons, pay type and staff widgets.
        initActivityCommon(); // 엑티비티 공통부분 초기화
        // initGetIntent may call finish() and return when permission is missing. finish() does not
        // stop this method, so the listener and toolbar setup below still run.
        initGetIntent();
        // Tapping the right-hand drawable of the customer field opens the customer search without
        // barcode mode and consumes the touch.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });

        // 툴바 설정
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        mDeviceKind = pref.getString("printer_kind", "none");

        // The staff filter row is shown only with the permission that allows viewing other staff's
        // customers. Without it, the query falls back to the logged-in user's charge code.
        if (mCustAllState) {
            RelativeLayoutEmpParent.setVisibility(View.VISIBLE);
        } else {
            RelativeLayoutEmpParent.setVisibility(View.GONE);
        }


    }

    private void initActivityCommon() {

        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }
    /**
     * Re-reads the scanner preference on every resume. It re-initialises the scanner object only
     * when the device name substring and the configured scanner kind agree, such as an "xpda"
     * device with the "XPDA" scanner kind.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mScannerKind = mSharePref.getString("scaner_kind", "none");

        if (myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (myapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                }
            }
        }

        // With no employee code the screen closes, since the queries and printouts depend on the
        // logged-in employee.
        if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())){
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Returns false only on a real device whose adapter is neither on nor turning on. On an
     * emulator the state is not checked and it always returns true.
     */
    private Boolean checkBluetoothAdapter() {
        boolean isAvailable = true;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 에뮬레이터는 블루투스 상태를 검사하지 않음.
        if (!myapp.isAndroidEmulator()) {
            if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON
                    && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON) {
                // 블루투스가 켜져 있거나 켜지는 중이 아닌 경우
                isAvailable = false;
            }
        }

        return isAvailable;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With Bluetooth off, the printer device is neither created nor started. m_device then
        // stays null, and startPrint reports that no printer is selected.
        if (false == checkBluetoothAdapter()) {
            return; // 블루투스가 꺼져 있으면 프린터를 연결하지 않음.
        }

        //** 어떤 프린터를 사용하는지에 따라, 선택 **//
        if (m_device == null) {
            // The listener is built once because m_device is kept across stop and start cycles.
            // State 1 is the one startPrint treats as ready to print.
            m_device = IDevice.CreateInstance(this, mSharePref.getString("printer_kind", "none"),
                    IDevice.DEVICE_MODE_PRINTER, new IDeviceListener() {
                        @Override
                        public Activity onRequestActivity() {
                            return null;
                        }

                        @Override
                        public void onReadCard(String trackData) {
                        }

                        // Each message is posted with runOnUiThread, so the toast appears on the
                        // UI thread whichever thread reports the state change.
                        @Override
                        public void onChangedState(final int state) {
                            // State 0 is silent, 1 reports the printer ready, 4 to 6 report
                            // specific connection failures, and any other value shows a generic
                            // failure message.
                            switch (state) {
                                case 0:
                                    break;
                                case 1:
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            MJToast.Show(getApplicationContext(), "영수증 출력 준비가 완료되었습니다.");
                                        }
                                    });
                                    break;
                                case 4:
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            MJToast.Show(getApplicationContext(), "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
                                        }
                                    });
                                    break;
                                case 5:
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            MJToast.Show(getApplicationContext(), "프린터가 감지되지 않습니다.");
                                        }
                                    });
                                    break;
                                case 6:
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            MJToast.Show(getApplicationContext(), "프린터가 응답하지 않아 출력이 되지 않습니다.");
                                        }
                                    });
                                    break;
                                default:
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            MJToast.Show(getApplicationContext(), "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.");
                                        }
                                    });
                                    break;
                            }
                        }
                    });
        }
        if (null != m_device) {
            m_device.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping here pairs with the start in onStart, so the device connection is held only
        // while the activity is visible.
        if (null != m_device) {
            // 디바이스 해제(종료)
            m_device.stop();
        }
    }

    /**
     * Chooses the connected or disabled Bluetooth icon from myapp.scannerConnect, in the style
     * that matches the layout. Nothing changes when no scanner is in use.
     */
    private void barcodeStausImageChange() {
        if (myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                if(myapp.isUseNewLayOut){
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
                }else{
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
                }
            } else {
                if(myapp.isUseNewLayOut){
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
                }else{
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
                }
            }
        }
    }
    // 뷰선언
    private void initViews() {
        // Scroll paging is allowed from the start. QuerySvTask clears this flag while a request is
        // in flight and sets it again when the request ends.
        mOnScrollFlag = true;
        RelativeLayoutEmpParent = (RelativeLayout) findViewById(R.id.RelativeLayoutEmpParent);
        EditTextEmp = (EditText) findViewById(R.id.txt_emp_name);
        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        // The watcher clears the customer tag on any edit, and the editor action opens the
        // customer search when the keyboard action fires.
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);

        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        mBtnDate2 = (Button) findViewById(R.id.btn_date2);

        // Both dates start at today, so the first query covers one day. callDatePicker later
        // parses this text by fixed positions, so it must stay in yyyy-MM-dd form.
        mBtnDate1.setText(DateTimeUtil.getToDay());
        mBtnDate2.setText(mBtnDate1.getText());

        // Restores the last payment type index saved by either layout's selector. Index 0 means no
        // payment type filter in the query.
        int iIndex = mSharePref.getInt("paylist_paytype_index", 0);

        mSpinPayType = (Spinner) findViewById(R.id.spin_pay_type);
        if(myapp.isUseNewLayOut){
            mSpinPayType_new = (EditText) findViewById(R.id.spin_pay_type_new);
            // Shows the array entry at the saved index as the field text. The query later turns
            // this text back into an index with getEditTextCodeIndex.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinPayType_new, getResources().getStringArray(R.array.find_type_pay), iIndex);
            mSpinPayType_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleList4Act.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_recv_type_new)
                            .setSingleChoiceItems(R.array.find_type_pay,
                                    ViewUtil.getEditTextCodeIndex(myapp, mSpinPayType_new, getResources().getStringArray(R.array.find_type_pay)),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            ListView lv = ((android.app.AlertDialog) dialog).getListView();
                                            // Reads the tapped entry through the dialog's list
                                            // view. The index saved below is looked up from that
                                            // text in the same array, so the text and the stored
                                            // index stay consistent.
                                            Object checkedItem = lv.getAdapter().getItem(lv.getCheckedItemPosition());

                                            mSpinPayType_new.setText(checkedItem.toString());
                                            SharedPreferences.Editor editor = mSharePref.edit();
                                            editor.putInt("paylist_paytype_index", Arrays.asList(getResources().getStringArray(R.array.find_type_pay)).indexOf(checkedItem.toString()));
                                            // commit writes the preference synchronously before
                                            // the dialog closes.
                                            editor.commit();
                                            dialog.dismiss();
                                        }
                                    });
                    builder.create().show();
                }
            });
        } else {
            // The old layout restores the spinner position first and then attaches the listener
            // that saves each later choice.
            mSpinPayType.setSelection(iIndex);
            mSpinPayType.setOnItemSelectedListener(payTypeSelectedListener);
        }
        SpinnerEmpType = (Spinner) findViewById(R.id.SpinnerEmpType);
        // Entries come from charge_type_new. Their positions 0 to 4 match the staff filter columns
        // in QuerySvTask, and any position past 4 adds no staff filter.
        mArrayAdapterType = new ArrayAdapter<String>(SaleList4Act.this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.charge_type_new));
        SpinnerEmpType.setAdapter(mArrayAdapterType);
        // The saved position is restored so the previous session's staff filter type is selected
        // again.
        int iCurPayTypeCol = mSharePref.getInt("find_emp_position", 0);     // 직전 종료시 선택한 항목을 우선 항목으로 선택한다.
        SpinnerEmpType.setSelection(iCurPayTypeCol);

        SpinnerEmpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // 항상 다른 항목을 선택했을 때 설정값 변경이 되어야 한다.

                SharedPreferences.Editor edit = mSharePref.edit();
                edit.putInt("find_emp_position", pos);
                edit.commit();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // An action id of 0 means an unspecified action, so only a real IME action opens the staff
        // search. Returning false lets the default editor handling go on.
        EditTextEmp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i > 0) {

                    // The typed text and the staff type are sent to the search screen, and the
                    // result comes back to onActivityResult under ACT_FIND_EMP.
                    Intent intent = new Intent(SaleList4Act.this, EmpFindAct.class);
                    intent.putExtra("EmpText", EditTextEmp.getText().toString());

                    intent.putExtra("EmpType", SpinnerEmpType.getSelectedItemPosition());
                    intent.putExtra("SearchType", "");

                    startActivityForResult(intent, ACT_FIND_EMP);
                }
                return false;
            }
        });

        // The right-hand drawable opens the same staff search as the keyboard action and consumes
        // the touch.
        EditTextEmp.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextEmp) {
            @Override
            public boolean onDrawableClick() {

                Intent intent = new Intent(SaleList4Act.this, EmpFindAct.class);
                intent.putExtra("EmpText", EditTextEmp.getText().toString());

                intent.putExtra("EmpType", SpinnerEmpType.getSelectedItemPosition());
                intent.putExtra("SearchType", "");

                startActivityForResult(intent, ACT_FIND_EMP);
                return true;
            }
        });

        // 리스트 선언
        mLstvMain = (ListView) findViewById(R.id.list_main);
        // This list instance goes to the adapter. QuerySvTask adds rows to mArrList and then calls
        // notifyDataSetChanged, so mArrList must not be reassigned elsewhere.
        mArrList = new ArrayList<SaleList4Item>();

        if(myapp.isUseNewLayOut){
            mListAdapt = new SaleList4Adt(this, R.layout.sale_list4_row_new, mArrList, myapp);
        }else{
            mListAdapt = new SaleList4Adt(this, R.layout.sale_list4_row, mArrList, myapp);
        }
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        // The scroll listener drives paging: reaching the bottom and going idle runs executeQuery
        // again without a reset.
        mLstvMain.setOnScrollListener(onScroll);
        mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);

        mCheckBoxAll = (CheckBox) findViewById(R.id.check_all);
        // Disabling both staff widgets reflects the query rule: while the box is checked, their
        // values are ignored.
        mCheckBoxAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mCheckBoxAll.isChecked()) {
                    SpinnerEmpType.setEnabled(false);
                    EditTextEmp.setEnabled(false);
                } else {
                    SpinnerEmpType.setEnabled(true);
                    EditTextEmp.setEnabled(true);
                }
            }
        });

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        // The new layout starts with the disabled icon. Only barcodeStausImageChange switches it.
        if(myapp.isUseNewLayOut){
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
        }
        mLayoutListHead = (View) findViewById(R.id.layout_listhead);

    }

    // 인텐트로 넘어온값 및 추가설정
    private void initGetIntent() {

        Intent intent = getIntent();

        // 매출로 들어 왔는지 매입으로 들어왔는지 구분하는 변수
        if ((mBizMode = intent.getIntExtra("bizmode", BIZ_MASK) & BIZ_MASK) != BIZ_MASK) // 매입상태인경우 (매출이 아닌 경우.)
            if (!myapp.newAuthz.GetValue("RecvPayReportUC_BUY", 0)) {
                MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
                finish();
                return;
            }
        // Receive mode needs its own permission. Failing either check shows a toast and finishes
        // before any query runs.
        if (mBizMode == BIZ_MASK) { // 매출 상태인경우 넘어온 값이 매출인경우.
            if (!myapp.newAuthz.GetValue("RecvPayReportUC_SALE", 0)) {
                MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
                finish();
                return;
            }
        }

        // Read before the first query, because QuerySvTask picks its staff filter branch from this
        // value.
        mCustAllState = myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0);

        if(myapp.isUseNewLayOut){
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        }

        // Payment mode changes the title to the withdrawal wording and uses the buy-side header
        // background. The new layout also switches all six header labels to black.
        if (mBizMode == 0) { // 매입모드인경우 등록데이터 보기 제목변경
            setTitle(getTitle() + " - 출금 조회");
            mLayoutListHead.setBackgroundResource(R.drawable.layout_list_header_buy);

            if(myapp.isUseNewLayOut){
                mTopToolbar.setTitle(" - 출금 조회");
                ((TextView) findViewById(R.id.list_head_1)).setTextColor(Color.BLACK);
                ((TextView) findViewById(R.id.list_head_2)).setTextColor(Color.BLACK);
                ((TextView) findViewById(R.id.list_head_3)).setTextColor(Color.BLACK);
                ((TextView) findViewById(R.id.list_head_4)).setTextColor(Color.BLACK);
                ((TextView) findViewById(R.id.list_head_5)).setTextColor(Color.BLACK);
                ((TextView) findViewById(R.id.list_head_6)).setTextColor(Color.BLACK);
            }

        } else {
            setTitle(getTitle() + " - 입금 조회");
            if(myapp.isUseNewLayOut){
                mTopToolbar.setTitle(" - 입금 조회");
            }
        }

        if(myapp.isUseNewLayOut){
            Drawable toolBarOverFlow = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
            mTopToolbar.setOverflowIcon(toolBarOverFlow);

            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }
        // 전달받은 사업자 코드 사용.
        mOcode = intent.getIntExtra("ocode", myapp.getOfcCode());

        // The default staff filter value is the logged-in employee, until a staff search replaces
        // it.
        mUserCode = myapp.getEmpCode();

        // The first query runs with the initial one-day range. No reset is needed because the list
        // is new and the offset is 0.
        executeQuery();
    }

    // 레이아웃 버튼 클릭 이벤트
    public void mOnClick(View v) {

        // Buttons do nothing while a fling is in progress, because searchEnable is false then.
        if (searchEnable) {
            switch (v.getId()) {
                case R.id.btn_date1:
                    callDatePicker(mBtnDate1);
                    break;

                case R.id.btn_date2:
                    callDatePicker(mBtnDate2);
                    break;

                case R.id.btn_query:
                    // The query button resets paging before querying, so the results replace the
                    // list rather than being appended at the old offset.
                    iniTotAmt();
                    executeQuery();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Splits the button text by fixed positions of yyyy-MM-dd and turns the month into
     * DatePickerDialog's zero-based month. For example, a text month of 03 becomes index 2.
     */
    private void callDatePicker(Button clickedBtn) {

        String dateCur = clickedBtn.getText().toString();
        int y = Integer.parseInt(dateCur.substring(0, 4));
        int m = Integer.parseInt(dateCur.substring(5, 7)) - 1;
        int d = Integer.parseInt(dateCur.substring(8, 10));

        mBtnClickedDate = clickedBtn;
        new DatePickerDialog(this, mDateSetListener, y, m, d).show();
    }

    // 추가시 년월일 결정 이벤트
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Writes the chosen date back in the same yyyy-MM-dd form with month plus one and zero
        // padding, so month index 2 and day 5 give "-03-05". No query runs until the user presses
        // the query button.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String dateStr = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mBtnClickedDate.setText(dateStr);
        }
    };

    // 거래처 검색 화면 호출
    private void startActOnFindCust(Boolean useBarcode) {
        // The current mode is passed so the search works on the matching side. get_fulldata asks
        // for the full TblCust parcel that onActivityResult reads.
        Intent intent = new Intent(SaleList4Act.this, CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("use_barcode", useBarcode);

        // The typed text is sent as search input only when no customer is currently selected. A
        // selected customer's displayed name is not used as search text.
        if (mEdtCName.getTag() == null) {
            intent.putExtra("input_str", mEdtCName.getText().toString());
        }

        intent.putExtra("get_fulldata", true);
        startActivityForResult(intent, ACT_FIND_CUST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled search leaves the list and filters untouched. Any other request code, such
        // as the 100 used by printBixlon, skips the switch but still re-queries when not
        // cancelled.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case ACT_FIND_CUST:
                mTblCust = intent.getExtras().getParcelable("tblcust");
                // The tag is cleared before setText and set again after it, because the text
                // watcher drops the tag on every text change. Tagging first would lose the
                // selection at once.
                mEdtCName.setTag(null);
                // The preference chooses whether the full company name or the alias is shown. The
                // customer filter itself goes through the tag and mTblCust.code either way.
                if (mSharePref.getBoolean("save_check_cust_name", false)) {
                    mEdtCName.setText(mTblCust.compname);
                } else {
                    mEdtCName.setText(mTblCust.compalias);
                }
                mEdtCName.setTag(mTblCust.code);
                break;
            case ACT_FIND_EMP:
                // mUserCode is replaced even when no name comes back. The toast then only warns
                // that the staff search found nothing.
                mUserCode = intent.getStringExtra("code");
                String Name = intent.getStringExtra("Name");
                if (!TextUtils.isEmpty(Name)) {
                    EditTextEmp.setText(Name);
                } else {
                    MJToast.Show(getApplicationContext(), "사용자 검색이 되지 않았습니다.");
                }

                break;
        }
        // Any accepted result resets paging and runs a new query, so the new customer or staff
        // filter applies from the first page.
        iniTotAmt();
        executeQuery();
    }

    // 입출금 목록 쿼리 날리는 이벤트
    private void executeQuery() {

        // Ranges where DateDiffDays between the end and start text exceeds 366 are refused with a
        // message, and no task is started. Paging state is not touched here, so callers decide
        // whether to reset first.
        if (DateTimeUtil.DateDiffDays(mBtnDate2.getText().toString(), mBtnDate1.getText().toString()) > 366) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }
        new QuerySvTask().execute();
    }

    /**
     * onPreExecute builds the SQL on the UI thread because it reads views. doInBackground only
     * sends it, and onPostExecute appends rows, refreshes the total and advances the offset.
     */
    private class QuerySvTask extends AsyncTask<Void, Void, JSONArray>{

        private String sSQL;

        @Override
        protected void onPreExecute() {

            mProgDiag.show();
            // Blocks scroll-triggered paging until onPostExecute sets the flag again, so two pages
            // are never requested at once.
            mOnScrollFlag = false;

            String sDate1 = mBtnDate1.getText().toString();
            String sDate2 = mBtnDate2.getText().toString();
            int bizMode = mBizMode;
            String sBizMode = "";

            StringBuffer queryBuff = new StringBuffer();
            queryBuff.append("SELECT t.nidx code, t.ccode ccode, t.dealdate dealdate, t.dealtype paytype, t.amount amount, t.dc dc, t.fee fee, c.comp_alias compalias, t.remarks memo ");

            // mBizMode is masked to 0 or 1 in initGetIntent, so the table is always payment or
            // receive. Both share the column names in the select list.
            switch (bizMode) {
                case 0:
                    sBizMode = "payment";
                    break;
                case BIZ_MASK:
                    sBizMode = "receive";
                    break;
                default:
                    break;
            }

            queryBuff.append("FROM " + sBizMode + " t ");
            queryBuff.append("INNER JOIN customers c ON (t.ccode = c.code) ");
            queryBuff.append("WHERE t.ocode = '" + mOcode + "' " );

            // The customer filter applies only while the field holds the tag set by a search
            // result. Typed text alone does not narrow the query.
            if (mEdtCName.getTag() != null) {
                queryBuff.append("AND t.ccode = '" + mTblCust.code + "' ");
            }

            // Dates are compared as yyyy-MM-dd text with between, so both the start and end days
            // are included.
            queryBuff.append("AND t.dealdate between '" + mBtnDate1.getText().toString() + "' AND '" + mBtnDate2.getText().toString() + "' ");
            
            if(myapp.isUseNewLayOut){
                // Index 0 means all payment types and adds no condition. Indexes 1 to 5 map to
                // dealtype values 0 to 4. For example, index 3 gives "AND t.dealtype = 2".
                if(ViewUtil.getEditTextCodeIndex(myapp, mSpinPayType_new, getResources().getStringArray(R.array.find_type_pay)) >= 1){
                    int iPay = -1;
                    int iCurPayMethod = ViewUtil.getEditTextCodeIndex(myapp, mSpinPayType_new, getResources().getStringArray(R.array.find_type_pay));
                    switch(iCurPayMethod){
                        case 1: // 현금
                            iPay = 0;
                            break;
                        case 2: // 카드
                            iPay = 1;
                            break;
                        case 3: // 통장
                            iPay = 2;
                            break;
                        case 4: // 어음
                            iPay = 3;
                            break;
                        case 5: // 기타
                            iPay = 4;
                            break;
                    }

                    queryBuff.append("AND t.dealtype = " + iPay + " ");
                }
            }else{
                // Same mapping as the new-layout branch, but taken from the spinner position.
                if (mSpinPayType.getSelectedItemPosition() >= 1) {
                    int iPay = -1;
                    switch (mSpinPayType.getSelectedItemPosition()) {
                        case 1: // 현금
                            iPay = 0;
                            break;
                        case 2: // 카드
                            iPay = 1;
                            break;
                        case 3: // 통장
                            iPay = 2;
                            break;
                        case 4: // 어음
                            iPay = 3;
                            break;
                        case 5: // 기타
                            iPay = 4;
                            break;
                    }

                    queryBuff.append("AND t.dealtype = " + iPay + " ");
                }
            }
            
            // Without the permission, rows are always limited to customers whose charge_code is
            // mUserCode. With it, the check box, the name field and the spinner decide.
            if (!mCustAllState) { // 업체별 담당자 기능이 활성화 되지 않은 경우

                queryBuff.append("AND c.charge_code = '" + mUserCode + "' ");
            } else {
                if (!mCheckBoxAll.isChecked()) {

                    // With a staff name present, the spinner chooses the column. With the name
                    // empty, the filter falls back to the customer's charge_code and mUserCode.
                    if (!TextUtils.isEmpty(EditTextEmp.getText().toString())) {
                        switch (SpinnerEmpType.getSelectedItemPosition()) {
                            case 0:
                                queryBuff.append("AND c.charge_code = '" + mUserCode + "' ");
                                break;
                            case 1:
                                queryBuff.append("AND c.charge_code2 = '" + mUserCode + "' ");
                                break;
                            case 2:
                                queryBuff.append("AND t.charge_code = '" + mUserCode + "' ");
                                break;
                            case 3:
                                queryBuff.append("AND t.data_creator = '" + mUserCode + "' ");
                                break;
                            case 4:
                                queryBuff.append("AND t.data_updater = '" + mUserCode + "' ");
                                break;
                        }
                    } else {
                        queryBuff.append("AND c.charge_code = '" + mUserCode + "' ");
                    }
                }
            }
            // Ordering ends with t.nidx, so rows tied on date and customer keep a fixed order and
            // successive LIMIT windows neither repeat nor skip rows.
            queryBuff.append("ORDER BY t.dealdate, t.ccode, t.nidx ");
            // Offset and count form, such as "LIMIT 500,500" for the second page.
            queryBuff.append(" LIMIT " + mLimitStart + "," + mItemCount);
            queryBuff.append(";");
            sSQL = queryBuff.toString();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {

            // The result may be null. onPostExecute treats null as either no results or nothing
            // more to add.
            return WebUtil.getJSArraySQL(sSQL);
        }

        @Override
        protected void onPostExecute(JSONArray jsonArr) {

            JSONObject jsonObj;

            // Worked case: the first page returns 120 rows, so the offset 0 is not past the 0
            // loaded rows, 120 rows are added and the offset becomes 500. The next scroll query
            // then finds 500 greater than 120, shows the last-data message and sets searchEndFlag.
            if ((jsonArr == null) && (mArrList.size() == 0)) {
                MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
            } else if (mLimitStart > mArrList.size()) {
                MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
                searchEndFlag = true;
            } else if (jsonArr != null) {

                // A row that fails to parse shows a toast and is skipped. The loop goes on with
                // the remaining rows.
                for (int idx = 0; idx < jsonArr.length(); idx++) {
                    try {
                        jsonObj = jsonArr.getJSONObject(idx);

                        SaleList4Item val = mListAdapt.new SaleList4Item(
//                        seq, dealdate, ccode, compAlias, payType, amount, dc, fee, 비고
                                jsonObj.getString("code"),
                                jsonObj.getString("dealdate"),
                                jsonObj.getString("ccode"),
                                jsonObj.getString("compalias"),
                                jsonObj.getInt("paytype"),
                                jsonObj.getDouble("amount"),
                                jsonObj.getDouble("dc"),
                                jsonObj.getDouble("fee"),
                                jsonObj.getString("memo")
                        );

                        mArrList.add(val);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    }
                }
            }


            // The total is summed over every loaded row each time, not added page by page, so it
            // covers all pages shown so far but not rows not yet fetched.
            mListAdapt.notifyDataSetChanged();
            double iMonSaleTot = 0;
            for (int i = 0; i < mArrList.size(); i++) {
                SaleList4Item temp = mArrList.get(i);
                iMonSaleTot += Double.valueOf(temp.amount);

            }

            mTxtSaleTot.setText(myapp.getWonFormat(iMonSaleTot));
            // The offset advances even when nothing was added. That is why a new search must call
            // iniTotAmt first.
            mLimitStart += mItemCount;
            mOnScrollFlag = true;

            if (null != mProgDiag && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
        }
    }

    // 거래처명이 바뀌면 선택된 거래처를 해제
    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Any edit to the customer name drops the selected customer. Later queries then stop
            // filtering by customer, and printing matches the typed text instead.
            if (mEdtCName.getTag() == null) return;
            mEdtCName.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable e) {
        }
    };

    // 거래처명 입력 완료 시 거래처 검색
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Only a real IME action on the customer field opens the search. Returning false keeps
            // the default editor behaviour.
            if (actionId > 0 && view.getId() == R.id.txt_cust_name) {
                startActOnFindCust(false);
            }
            return false;
        }
    };

    // 결제방법 변경 이벤트
    private android.widget.AdapterView.OnItemSelectedListener payTypeSelectedListener = new android.widget.AdapterView.OnItemSelectedListener() {

        // Saves the position on each selection, so the next screen opening restores the same
        // payment type filter.
        public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            // 항상 다른 항목을 선택했을 때 설정값 변경이 되어야 한다.

            SharedPreferences.Editor edit = mSharePref.edit();
            edit.putInt("paylist_paytype_index", pos);
            edit.commit();
        }

        public void onNothingSelected(android.widget.AdapterView<?> arg0) {
        }
    };

    // 리스트 끝까지 스크롤하면 다음 페이지 조회
    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the list is non-empty and its last item is on screen. For example, first
            // 480, 20 visible and 500 total gives true.
            isLoading = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The next page loads only when the user has reached the bottom and stopped, no query
            // is running, and the end has not been reached. executeQuery is called without
            // iniTotAmt, so rows are appended.
            if (isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag && !searchEndFlag) {
                searchEnable = true;
                setRequestData();
            } else {
                // A fling disables the buttons handled in mOnClick until the next non-fling state
                // change.
                if (scrollState == SCROLL_STATE_FLING) {
                    searchEnable = false;
                    return;
                }
                searchEnable = true;
            }
        }

        private void setRequestData() {
            executeQuery();
        }
    };

    // 리스트 항목 선택 이벤트
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only stores the tapped position; tapping a row triggers no other action.
            mLastPosition = position;
        }
    };

    // 메뉴 아이디
    private final int MENU_PRINT_STOCK_LIST = 0;

    // 메뉴 선언
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The print item exists only in receive mode, so withdrawal lists offer no printout.
        if (mBizMode == 1)
            menu.add(OPTION_MENU_GROUP_ID, MENU_PRINT_STOCK_LIST, 0, "입금내역 출력");

        return super.onCreateOptionsMenu(menu);
    }

    // 메뉴 선택 이벤트
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Printing needs loaded rows and a customer name. The rows are filtered by exact alias
        // match, against mTblCust.compalias when a customer is tagged, or otherwise against the
        // typed text as it stands.
        if (item.getGroupId() == OPTION_MENU_GROUP_ID) {
            if (mArrList.size() == 0) {
                MJToast.Show(getApplicationContext(), "출력할 리스트 목록이 없습니다.");
            } else {
                if (mEdtCName.getText().toString().equals("")) {
                    MJToast.Show(getApplicationContext(), "거래처를 선택 해주세요.");
                } else {
                    mArrayPrintList = new ArrayList<SaleList4Item>();

                    for (SaleList4Item temp : mArrList) {
                        if (temp.compAlias.equals(mEdtCName.getTag() != null ? mTblCust.compalias : mEdtCName.getText().toString())) {
                            mArrayPrintList.add(temp);
                        }
                    }

                    // If no row's alias matches, nothing prints. Otherwise the confirm dialog's
                    // positive button calls startPrint with mArrayPrintList already filled.
                    if (mArrayPrintList.size() == 0) {
                        MJToast.Show(getApplicationContext(), "거래처 이름을 확인해주세요.");
                    } else {
                        new AlertDialog.Builder(this).setTitle("알림").setMessage("입금내역 현황을 출력하시겠습니까?").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startPrint();
                            }
                        }).setNegativeButton("취소", null).show();
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one JSON object of numbered "Contents.printText(n)" entries and hands it, inside a
     * URI, to an external app that prints it. Any JSONException is caught and silently ends the
     * attempt with nothing sent.
     */
    private void printBixlon() {

        JSONObject jsonObject = new JSONObject();

        try {
            // startPrint calls this only when the kind contains "spp-r215", so this check always
            // holds on that path.
            if (mDeviceKind.contains("spp-r215")) {
                JSONObject config = new JSONObject();
                // The printer's MAC address, terminal id and business number come from
                // preferences, with an empty string when unset.
                config.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));
                jsonObject.put("Contents.config", config);

                JSONObject resultContents = new JSONObject();
                // 결과로 받을 수 있는 scheme을 입력 [ yourAppName:// ] 과 같은 형식으로 입력함.
                resultContents.put("Attributes.resultForUTI", "Payment_Result_3s://");

                // 결과를 받을 수 있는 패키지 이름을 입력
                resultContents.put("Attributes.resultForPakageName", "co.briberix.jego3");

                jsonObject.put("Contents.resultContents", resultContents);

                JSONObject Info = new JSONObject();
                Info.put("Attributes.terminalID", mSharePref.getString("card_device_id", ""));            // 터미널아이디
                Info.put("Attributes.businessNumber", mSharePref.getString("business_registration_number", "")); // 사업자번호
                Info.put("Attributes.digitalSign", "YES");                 // 디지털 사인
                Info.put("Attribute.Info.displayCardString", "NO");       // 카드 디스플레이 노출 여부

                jsonObject.put("Contents.Info", Info);

                int totalLines = 1;
                // Each entry takes the current totalLines and then increments it, so the keys run
                // printText(1), printText(2) and so on, in print order with no gaps.
                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("입금 내역" + "\n", 1, true, false, 2, 0));

                String deviceName = null;
                String firstDateTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date());
                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("발행일시: " + firstDateTime, 0, false, false, 1, 0));


                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("===============================", 0, false, false, 1, 0));

                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("공  급  자", 1, true, false, 1, 0));
                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("-------------------------------", 0, false, false, 1, 0));

                String sC = "";

                String strTemp = "";

                // The office name goes through myapp.ChangeCharBixolon for this device kind before
                // being fitted to a 32-column line.
                strTemp = myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName());
                sC = PrintUtil.KorLeft(strTemp, 32) + "\n";
                sC += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";

                // Registration number and phone each fill a 16-column half, making one 32-column
                // line.
                String strTemp3 = PrintUtil.KorRPad(myapp.getOfcSn(), 16) + PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";

                sC += strTemp3;
                sC += PrintUtil.KorLeft(myapp.getOfcAddr(), 32) + "\n";

                String strEmpNameHp = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                sC += strEmpNameHp;
                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext(sC, 0, false, false, 1, 0));
                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("-------------------------------", 0, false, false, 1, 0));

                if (mTblCust != null) {
                    jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("공급받는자", 1, true, false, 1, 0));

                    String sMobile = mTblCust.mobile == null ? "" : mTblCust.mobile;

                    // The regular expression matches a single backslash, which is replaced by the
                    // fullwidth won sign before printing.
                    strTemp = mTblCust.compname.replaceAll("\\\\", "￦");
                    strTemp = myapp.ChangeCharBixolon(mDeviceKind, strTemp);

                    String strTemp2 = "-------------------------------" + PrintUtil.KorLeft(strTemp, 32) + "\n";

                    strTemp2 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
                    strTemp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);

                    strTemp2 += PrintUtil.KorRPad(mTblCust.compsn, 15);
                    strTemp2 += PrintUtil.KorLPad(" M:" + sMobile, 17);

                    // Addresses of 32 bytes or more in the default charset are appended as they
                    // are. Shorter ones go through KorLeft to 32 columns.
                    if (mTblCust.getFullAddr().getBytes().length >= 32) {
                        strTemp2 += mTblCust.getFullAddr();
                    } else {
                        strTemp2 += PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
                    }


                    jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext(strTemp2, 0, false, false, 1, 0));
                    jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("-------------------------------", 0, false, false, 1, 0));

                }

                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("입금내역", 1, true, false, 1, 0));
                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("-------------------------------", 0, false, false, 1, 0));
                String sT = "";
                sT += PrintUtil.KorRPad("입금일 방법", 12);
                sT += PrintUtil.KorLPad("입금액   할인액", 20);

                jsonObject.put("Contents.printText(" +
                        totalLines++
                        + ")", createTextContext(sT, 0, false, false, 1, 0));
                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("-------------------------------", 0, false, false, 1, 0));

                // 입금 목록은 한 블록으로 출력
                double dbTotalAmt = 0;
                String sList = "";
                for (int i = 0; i < mArrayPrintList.size(); i++) {
                    SaleList4Item val = mArrayPrintList.get(i);
                    dbTotalAmt += val.amount;

                    deviceName = "";
                    // Pay types 0 to 2 get a label. Types 3 and 4 print with an empty method
                    // label.
                    switch (val.payType) {
                        case 0:
                            deviceName = "현금";
                            break;

                        case 1:
                            deviceName = "카드";
                            break;

                        case 2:
                            deviceName = "통장";
                            break;
                    }

                    // Removing the dashes and the first two characters turns yyyy-MM-dd into
                    // yyMMdd before the method label is added.
                    sList += PrintUtil.KorRPad(val.dealDate.replace("-", "").substring(2) + " " + deviceName, 12);
                    sList += PrintUtil.NumPad(val.amount, 11, myapp.getPriDecNum());
                    sList += PrintUtil.NumPad(val.dc, 9, myapp.getPriDecNum());
                }
                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext(sList, 0, false, false, 1, 0));

                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("-------------------------------", 0, false, false, 1, 0));
                // Rows use getPriDecNum decimals, but the total is always formatted with 0
                // decimals.
                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("합계:" + PrintUtil.NumPad(dbTotalAmt, 11, 0), 0, false, false, 2, 0));

                if (mTblCust != null) {
                    jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext("-------------------------------", 0, false, false, 1, 0));
                    // The current balance line comes from the customer's curn_baln_sale and uses
                    // won decimal places. It prints only when a customer was selected.
                    sC = "현미수: " + PrintUtil.NumPad(mTblCust.curn_baln_sale, 24, myapp.getWonDecNum());
                    jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext(sC, 0, false, false, 1, 0));
                }
                String sF = "";
                sF = "===============================" + "\n\n\n\n\n\n";
                jsonObject.put("Contents.printText(" + totalLines++ + ")", createTextContext(sF, 0, false, false, 1, 0));

                //  print string 변수안에 파라메터 내용을 포함하여 호출.
                String print = "paymentApp://" + "?" + jsonObject.toString();

                // The percent sign is escaped before the hash, so the percent inside the new %23
                // is not escaped a second time.
                String url = print.replace("%", "%25");
                url = url.replace("#", "%23");

                // ICPAY로 분기
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
                if (intent == null) {
                    MJToast.Show(getApplicationContext(), "프린터 앱이 설치되어 있지 않습니다.");
                    return;
                }
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The printing app returns under request code 100. A non-cancelled return
                // therefore also resets paging and re-queries in onActivityResult.
                startActivityForResult(intent, 100);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Wraps one text block with the attributes the printing app reads. Boolean flags become "YES"
     * or "NO", and numbers are written as strings.
     */
    private JSONObject createTextContext(String contents, int alignment, boolean bold, boolean underLine, int fontSize, int delayTime) {

        final String[] alignmentStr = new String[] {"left", "center", "right", null};
        // Alignments above 2 are clamped to 2, so the lookup yields "left", "center" or "right".
        alignment = (alignment > 2) ? 2 : alignment;

        JSONObject printTextJSONObject = new JSONObject();

        try {
            printTextJSONObject.put("Attributes.contents", contents);
            printTextJSONObject.put("Attributes.alignment", alignmentStr[alignment]);
            printTextJSONObject.put("Attributes.isBold", (bold) ? "YES" : "NO");
            printTextJSONObject.put("Attributes.isUnderline", (underLine) ? "YES" : "NO");
            printTextJSONObject.put("Attributes.fontSize", Integer.toString(fontSize));

            if (delayTime >= 0) {
                printTextJSONObject.put("Attributes.delayPrint", Integer.toString(delayTime));
            } else {
                printTextJSONObject.put("Attributes.delayPrint", "-" + Integer.toString(delayTime));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return printTextJSONObject;
    }

    // XPDA 프린터 출력 클래스
    private void printXPDA() {

        // Failing Init shows a dialog that cannot be cancelled and whose OK closes the activity.
        // Otherwise the map-based XPDA task runs with this mXPDAPrint.
        mXPDAPrint = new XPDAPrint();

        if (!mXPDAPrint.Init(this)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.no_printer);
            builder.setMessage(R.string.no_printer_summary);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                }
            });

            builder.show();
        } else {
            new PrintTaskXPDA().execute();
        }
    }

    // 일반 블루투스 프린터 출력 클래스
    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        // 출력 관련 선언
        private StringBuffer m_stringBuffer;
        String payType = "";
        double sum = 0;

        /**
         * Prints through m_device in the background. The shared buffer is cleared after each print
         * call, so each block is sent on its own.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_stringBuffer = new StringBuffer();

            mProgDiag.setTitle("영수증");
            mProgDiag.setMessage("영수증 출력중입니다.");
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The title uses the style these arguments set. resetFontStyle follows before the body
            // text, so later lines go back to the default style.
            m_device.setFontStyle(true, true, false, 2, 2, 20);
            m_device.print("입금 내역" + "\n");

            String date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date());
            m_stringBuffer.append("발행 일시 : ");
            m_stringBuffer.append(date);

            m_device.resetFontStyle();
            m_device.print(m_stringBuffer.toString());
            m_device.printLine(2);

            m_stringBuffer.delete(0, m_stringBuffer.length());

            m_device.setFontStyle(true, false, false, 2, 1, 20);
            m_device.print("공  급  자");
            m_device.resetFontStyle();
            m_device.printLine(1);

            m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcName(), 32) + "\n");
            m_stringBuffer.append("대표자 : " + myapp.getOfcCeo() + "\n");
            m_stringBuffer.append(PrintUtil.KorRPad(myapp.getOfcSn(), 16) +
                    PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n");
            m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcAddr(), 32) + "\n");
            m_stringBuffer.append(PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                    PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16));
            m_device.print(m_stringBuffer.toString());
            m_device.printLine(1);
            m_stringBuffer.delete(0, m_stringBuffer.length());

            if (mTblCust != null) {
                m_device.setFontStyle(true, false, false, 2, 1, 20);
                m_device.print("공급받는자");
                m_device.resetFontStyle();
                m_device.printLine(1);

                // The buyer block uses the same backslash replacement and column widths as the
                // other paths, and is printed only when a customer was selected.
                m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32) + "\n");
                m_stringBuffer.append(PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16));
                m_stringBuffer.append(PrintUtil.KorRPad(" T:" + mTblCust.telno, 16));
                m_stringBuffer.append(PrintUtil.KorRPad(mTblCust.compsn, 16) +
                        PrintUtil.KorLeft(" M:" + (mTblCust.mobile == null ? "" : mTblCust.mobile), 16) + "\n");
                m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.getFullAddr(), 32));
                m_device.print(m_stringBuffer.toString());
                m_device.printLine(1);
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }

            m_device.setFontStyle(true, false, false, 2, 1, 20);
            m_device.print("입금내역");
            m_device.resetFontStyle();
            m_device.printLine(1);

            m_stringBuffer.append(PrintUtil.KorRPad("입금일 방법", 12) +
                    PrintUtil.KorLPad("입금액   할인액", 20));
            m_device.print(m_stringBuffer.toString());
            m_device.printLine(1);
            m_stringBuffer.delete(0, m_stringBuffer.length());

            String deviceName = "";
            double dbTotalAmt = 0;
            for(int i = 0; i <  mArrayPrintList.size(); i++){
                SaleList4Item val = mArrayPrintList.get(i);
                dbTotalAmt += val.amount;

                deviceName = "";
                if(val != null) {
                    switch (val.payType) {
                        case 0:
                            deviceName = "현금";
                            break;

                        case 1:
                            deviceName = "카드";
                            break;

                        case 2:
                            deviceName = "통장";
                            break;
                    }

                    // Same 12 + 11 + 9 column row as printBixlon, with the dashes removed and the
                    // first two date characters dropped.
                    deviceName = PrintUtil.KorRPad(val.dealDate.replace("-", "").substring(2) + " " + deviceName, 12);

                    String sTemp = PrintUtil.NumPad(val.amount, 11, myapp.getPriDecNum());
                    deviceName += sTemp;
                    deviceName += PrintUtil.NumPad(val.dc, 9, myapp.getPriDecNum());

                    m_stringBuffer.append(deviceName);
                    m_device.print(m_stringBuffer.toString());
                    m_stringBuffer.delete(0, m_stringBuffer.length());
                }
            }

            m_device.printLine(1);
            m_stringBuffer.delete(0, m_stringBuffer.length());

            m_device.setFontStyle(false, false, false, 2, 1, 19);
            m_device.print("합계:" + PrintUtil.NumPad(dbTotalAmt, 11, 0));
            m_device.resetFontStyle();
            m_device.printLine(1);

            if (mTblCust != null) {
                m_stringBuffer.append(PrintUtil.KorRPad("현미수: ", 8) + PrintUtil.NumPad(mTblCust.curn_baln_sale, 24, myapp.getWonDecNum()));
                m_device.print(m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }
            m_stringBuffer.delete(0, m_stringBuffer.length());

            m_device.printLine(2);
            m_device.print("\n\n");
            // flush pushes out anything still buffered in the device before the progress dialog is
            // dismissed in onPostExecute.
            m_device.flush();

            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (null != mProgDiag && mProgDiag.isShowing())
                mProgDiag.dismiss();
        }
    }

    // PM500 프린터 출력 클래스
    private class PrintPM500Task extends AsyncTask<String, Void, Boolean> {
        /**
         * Builds an ordered map of keyed lines and passes it, with the application's receipt
         * printer objects, to PM500PrintUtill.StartPrint.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgDiag.setTitle("영수증");
            mProgDiag.setMessage("영수증 발행중입니다.");
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ReceiptPrint receiptPrint = ((MyApp)getApplication()).getReceiptPrint();
            Printer printer = ((MyApp)getApplication()).getPrinter();
            StringBuffer m_stringBuffer = new StringBuffer();

            LinkedHashMap<String, String> lhmap = new LinkedHashMap<String, String>();

            // Each key gets the current map size as a suffix, so repeated prefixes such as "Line"
            // stay distinct. A duplicate key would overwrite the earlier value and keep its old
            // position.
            lhmap.put("Title" + lhmap.size(), "입금 내역\n");   //제목

            String date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date());
            m_stringBuffer.append("발행 일시 : ");
            m_stringBuffer.append(date);
            lhmap.put("DealDate" + lhmap.size(), m_stringBuffer.toString());
            m_stringBuffer.delete(0, m_stringBuffer.length());

            lhmap.put("Line" + lhmap.size(), "================================");

            lhmap.put("Sender" + lhmap.size(), "공  급  자");     // 공급사 제목
            lhmap.put("Line" + lhmap.size(), "--------------------------------");                     // 라인

            lhmap.put("SupplyCompany" + lhmap.size(), PrintUtil.KorLeft(myapp.getOfcName(), 32));
            lhmap.put("SupplyCEO" + lhmap.size(), "대표자 : " + myapp.getOfcCeo());
            lhmap.put("SupplyCompanyNumber" + lhmap.size(), PrintUtil.KorRPad(myapp.getOfcSn(),16) +
                    PrintUtil.KorLeft(" T:" + myapp.getOfcTel(),16));
            lhmap.put("SupplyAddress" + lhmap.size(), PrintUtil.KorLeft(myapp.getOfcAddr(),32));

            lhmap.put("SupplyCharge" + lhmap.size(), PrintUtil.KorRPad("담당자:" + myapp.getEmpName(),16) +
                    PrintUtil.KorLeft(" M:" + myapp.getEmpHp(),16));

            m_stringBuffer.delete(0, m_stringBuffer.length());
            lhmap.put("Line" + lhmap.size(), "--------------------------------");        // 라인

            // The buyer block and the balance line are added only when a customer was selected,
            // which matches the other print paths.
            if(mTblCust != null){     // 받는 고객이 있을때만 출력해야함.
                //공급받는자 - 제목임. 일정한 고정값을 갖고 있음.
                lhmap.put("Sender" + lhmap.size(), "공급받는자");

                lhmap.put("Line" + lhmap.size(), "--------------------------------");  // 라인

                lhmap.put("SupplyCompany" + lhmap.size(), PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32));
                lhmap.put("SupplyCEO" + lhmap.size(), PrintUtil.KorRPad("대표자:" + mTblCust.ceoname,16));
                lhmap.put("SupplyTel" + lhmap.size(), PrintUtil.KorRPad(" T:" + mTblCust.telno, 16));
                lhmap.put("SupplyInfo" + lhmap.size(), PrintUtil.KorRPad(mTblCust.compsn, 16) +
                        PrintUtil.KorLeft(" M:" + (mTblCust.mobile == null ? "" : mTblCust.mobile), 16));
                lhmap.put("SupplyFullAddress" + lhmap.size(), PrintUtil.KorLeft(mTblCust.getFullAddr(),32));
                lhmap.put("Line" + lhmap.size(), "--------------------------------");          // 라인
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }

            //입금내역
            lhmap.put("From" + lhmap.size(), "입금내역");

            lhmap.put("Line" + lhmap.size(), "--------------------------------");          // 라인
            // 목록 헤더
            lhmap.put("Header" + lhmap.size(), PrintUtil.KorRPad("입금일 방법", 12) +
                    PrintUtil.KorLPad("입금액   할인액", 20));
            lhmap.put("Line" + lhmap.size(), "--------------------------------");        // 라인

            // 입금 목록 출력
            String deviceName = "";
            double dbTotalAmt = 0;
            for(int i = 0; i <  mArrayPrintList.size(); i++){
                SaleList4Item val = mArrayPrintList.get(i);
                dbTotalAmt += val.amount;

                deviceName = "";
                if(val != null) {
                    switch (val.payType) {
                        case 0:
                            deviceName = "현금";
                            break;

                        case 1:
                            deviceName = "카드";
                            break;

                        case 2:
                            deviceName = "통장";
                            break;
                    }

                    deviceName = PrintUtil.KorRPad(val.dealDate.replace("-", "").substring(2) + " " + deviceName, 12);

                    String sTemp = PrintUtil.NumPad(val.amount, 11, myapp.getPriDecNum());
                    deviceName += sTemp;
                    deviceName += PrintUtil.NumPad(val.dc, 9, myapp.getPriDecNum());

                    // Each row goes in as its own "Goods" entry, using the same 32-column layout
                    // as the other paths.
                    lhmap.put("Goods" + lhmap.size(), deviceName);
                }
            }

            lhmap.put("Line" + lhmap.size(), "--------------------------------");        // 라인
            // 아래 두줄은 합계를 출력하는 코드
            lhmap.put("TTotal_Big" + lhmap.size(), "합계:" + PrintUtil.NumPad(dbTotalAmt, 11, 0));
            lhmap.put("Line" + lhmap.size(), "--------------------------------");

            if(mTblCust != null) {
                lhmap.put("Cost" + lhmap.size(), PrintUtil.KorRPad("현미수: ", 8) + PrintUtil.NumPad(mTblCust.curn_baln_sale, 24, myapp.getWonDecNum()));
            }
            lhmap.put("Line" + lhmap.size(), "================================");     // 라인

            lhmap.put("Empty" + lhmap.size(), " ");   // 빈 줄
            lhmap.put("Empty" + lhmap.size(), " ");   // 빈 줄

            new PM500PrintUtill().StartPrint(lhmap, receiptPrint, printer, 1);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (null != mProgDiag && mProgDiag.isShowing())
                mProgDiag.dismiss();
        }
    }

    // XPDA 프린터 출력 함수
    private class PrintTaskXPDA extends AsyncTask<String, Void, Boolean> {
        // 출력 관련 선언
        private StringBuffer m_stringBuffer;

        /**
         * Uses the same key scheme as the PM500 task, but wraps every text in AddEnterInXPDA and
         * uses XPDAPrint's own separator lines. No progress dialog is shown.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            StringBuffer m_stringBuffer = new StringBuffer();

            LinkedHashMap<String, String> lhmap = new LinkedHashMap<String, String>();

            //큰제목
            lhmap.put("Title" + lhmap.size(), "입금 내역\n");

            String date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date());
            m_stringBuffer.append("발행 일시 : ");
            m_stringBuffer.append(date);
            lhmap.put("DealDate" + lhmap.size(), m_stringBuffer.toString());
            m_stringBuffer.delete(0, m_stringBuffer.length());

            // Separators come from the mXPDAPrint set by printXPDA, so this task must only be
            // started from there.
            lhmap.put("Line" + lhmap.size(), mXPDAPrint.AddTwoLineXPDA());

            //공급사
            lhmap.put("Sender" + lhmap.size(), "공  급  자");
            lhmap.put("Line" + lhmap.size(), mXPDAPrint.AddLineXPDA());
            lhmap.put("SupplyCompany" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorLeft(myapp.getOfcName(), 32)));
            lhmap.put("SupplyCEO" + lhmap.size(), mXPDAPrint.AddEnterInXPDA("대표자 : " + myapp.getOfcCeo()));
            lhmap.put("SupplyCompanyNumber" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorRPad(myapp.getOfcSn(), 16) +
                    PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16)));
            lhmap.put("SupplyAddress" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorLeft(myapp.getOfcAddr(), 32)));
            lhmap.put("SupplyCharge" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                    PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16)));

            m_stringBuffer.delete(0, m_stringBuffer.length());
            lhmap.put("Line" + lhmap.size(), mXPDAPrint.AddLineXPDA());

            //공급받는자
            if(mTblCust != null){
                lhmap.put("Sender" + lhmap.size(), mXPDAPrint.AddEnterInXPDA("공급받는자"));
                lhmap.put("Line" + lhmap.size(), mXPDAPrint.AddLineXPDA());
                lhmap.put("SupplyCompany" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32) + "\n"));
                lhmap.put("SupplyCEO" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorRPad("대표자:" + mTblCust.ceoname,16)));
                lhmap.put("SupplyTel" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorRPad(" T:" + mTblCust.telno, 16)));
                lhmap.put("SupplyInfo" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorRPad(mTblCust.compsn, 16) +
                        PrintUtil.KorLeft(" M:" + (mTblCust.mobile == null ? "" : mTblCust.mobile), 16) +"\n"));
                lhmap.put("SupplyFullAddress" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorLeft(mTblCust.getFullAddr(),32)));
                lhmap.put("Line" + lhmap.size(), mXPDAPrint.AddLineXPDA());
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }

            //입금 목록
            lhmap.put("From" + lhmap.size(), mXPDAPrint.AddEnterInXPDA("입금내역"));
            lhmap.put("Line" + lhmap.size(), mXPDAPrint.AddLineXPDA());
            lhmap.put("Header" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorRPad("입금일 방법", 12) +
                    PrintUtil.KorLPad("입금액   할인액", 20)));
            lhmap.put("Line" + lhmap.size(), mXPDAPrint.AddLineXPDA());

            String deviceName = "";
            double dbTotalAmt = 0;
            for(int i = 0; i <  mArrayPrintList.size(); i++){
                SaleList4Item val = mArrayPrintList.get(i);
                dbTotalAmt += val.amount;

                deviceName = "";
                if(val != null) {
                    switch (val.payType) {
                        case 0:
                            deviceName = "현금";
                            break;

                        case 1:
                            deviceName = "카드";
                            break;

                        case 2:
                            deviceName = "통장";
                            break;
                    }

                    deviceName = PrintUtil.KorRPad(val.dealDate.replace("-", "").substring(2) + " " + deviceName, 12);

                    String sTemp = PrintUtil.NumPad(val.amount, 11, myapp.getPriDecNum());
                    deviceName += sTemp;
                    deviceName += PrintUtil.NumPad(val.dc, 9, myapp.getPriDecNum());

                    lhmap.put("Goods" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(deviceName));
                }
            }

            lhmap.put("Line" + lhmap.size(), mXPDAPrint.AddLineXPDA());
            lhmap.put("TTotal_Big" + lhmap.size(), mXPDAPrint.AddEnterInXPDA("합계:" + PrintUtil.NumPad(dbTotalAmt, 11, 0)));
            lhmap.put("Line" + lhmap.size(), mXPDAPrint.AddLineXPDA());

            // 남은 미수금
            if(mTblCust != null){
                lhmap.put("Cost" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorRPad("현미수: ", 8) +
                        PrintUtil.NumPad(mTblCust.curn_baln_sale, 24, myapp.getWonDecNum())));
            }
            lhmap.put("Line" + lhmap.size(), mXPDAPrint.AddTwoLineXPDA());

            // 빈 줄 추가
            lhmap.put("Empty" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(" "));
            lhmap.put("Empty" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(" "));
            lhmap.put("Empty" + lhmap.size(), mXPDAPrint.AddEnterInXPDA(" "));

            mXPDAPrint.StartPrint(lhmap);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }

    }
    /**
     * Branches in this order: "spp-r215" and "xpda" are matched case-sensitively, "pm500" ignores
     * case, and anything else uses m_device. On that path, state 1 prints, any other state
     * restarts the device, and null reports that no printer is selected.
     */
    private void startPrint() {

        // 프린터 종류가 BIXOLON인 경우
        if (mDeviceKind.contains("spp-r215")) {
            printBixlon();

        } else if (mDeviceKind.contains("xpda")) {
            // XPDA 프린터 인 경우
            printXPDA();
        } else if (mDeviceKind.toLowerCase().contains("pm500")) {
            new PrintPM500Task().execute();
        } else {

            if (null != m_device) {

                if (m_device.getState() == 1) {
                    MJToast.Show(getApplicationContext(), "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");
                    new PrintTask().execute();
                } else {
                    MJToast.Show(getApplicationContext(), "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.");
                    m_device.start();
                }

            } else {
                MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
            }
        }
    }

}
