/*
 * An Android screen for checking delivered goods against a sale or purchase ledger entry or
 * against an open order. The "call_type" extra fixes the detail, master and delivery-record table
 * names. btn_find opens a list screen, and its result sets the document keys and starts
 * TaskSearch, which fills mArrayList (shared with ProdCheckingAdt) with one row per product line.
 * Barcode scans through the broadcast receiver or ReadBarCodeData, and quantities typed in the
 * long-click dialog, raise each row's checked quantity and recompute its error and agreement flag.
 * TaskSendData either writes checkqty back to the ledger, or updates the order lines, inserts
 * sales through sql_sale_ins.php and records delivered and short quantities.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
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
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.ProdCheckingAdt;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProdChecking;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mArrayList is the single row list here: the adapter displays it, the scan handlers and dialogs
 * edit it on the UI thread, and both AsyncTasks read it. TaskSearch and TaskSendData also read and
 * write several fields below from their background threads.
 */
public class ProdCheckingAct extends Jego3SAppCompatActivity {

    /**
     * onActivityResult picks which extras to read by these codes: deal number and date for ledger
     * documents, an order number for orders.
     */
    public static final int REQUEST_CHECKING_SALE = 0;
    public static final int REQUEST_CHECKING_ORDER = 1;

    /**
     * Read from the "call_type" extra; a missing extra yields 0, so the screen then works as
     * CALL_TYPE_SALE.
     */
    public static final int CALL_TYPE_SALE = 0;
    public static final int CALL_TYPE_BUY = 1;
    public static final int CALL_TYPE_ORDER_SALE = 2;
    public static final int CALL_TYPE_ORDER_BUY = 3;

    private SharedPreferences mSharedPrefs;
    private Toolbar mTopToolbar;
    private MyApp mMyApp;
    /**
     * Detail table name; TaskSendData also compares it with the ledger names to choose between
     * saving checkqty and processing an order.
     */
    private String mTableName_d;
    private LinearLayout mLayoutBtns;
    private ListView mLvMain;
    private Spinner mSpinStorehouse;
    private ProgressDialog mProgDiag;
    private TextView mTxtDealDate;
    private TextView mTxtCompname;
    private TextView mTxtTitle;
    private ProdCheckingAdt mListAdapter;
    private ArrayList<TblProdChecking> mArrayList;
    /**
     * Filters getSaleQuery by deal number; insertSale overwrites it with "(new)".
     */
    private String mDeallistno;
    private String mCcode;
    private String mDealDate;
    private String mToday;
    private String mOrdDate;
    private String mDelDate;
    private SharedPreferences mSharePref;
    /**
     * Order master key used by getOrderQuery, updateOrdbookD and the delivery-record inserts; it
     * is 0 when the result carried no "ordno".
     */
    private int mOrdNo;
    /**
     * 1 for the sale side, 0 for the purchase side; sent to the list screens and as the dealtype
     * parameter of each sale insert.
     */
    private int mBizMode;
    private String mTableName_m;
    /**
     * Delivery-record table; assigned only for the two order call types and stays null for ledger
     * types.
     */
    private String mTableName_sd;
    private int mCallType;
    /**
     * Set by each button just before sending; true makes TaskSendData use full remaining
     * quantities for every row, false uses checked quantities of selected rows.
     */
    private boolean mIsSendAll;
    /**
     * Radio index picked in the send dialog; insertSale uses the order date when it is 0 and the
     * delivery date for any other value.
     */
    private int m_iSaleDateType;
    private TblCust mTblCust;
    private String mScannerKind="";
    /**
     * True only after getSaleQuery's probe finds a checkqty column, so it stays false for order
     * call types, which never run that probe.
     */
    private boolean mCheckqty;
    /**
     * Tracks whether mScannerReceiver is registered, so StopReader unregisters only after a
     * "Resume" registration.
     */
    private boolean mScannerRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before initActivityCommon because initViews looks up views of this
        // layout and styles the toolbar before it becomes the action bar.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        setContentView(R.layout.prod_checking);

        initActivityCommon(savedInstanceState);

        Toolbar topToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(topToolbar);
    }

    /**
     * Maps the call type to biz mode and table names, then creates the adapter over the empty
     * mArrayList before initViews attaches it to the list view. An unknown call type leaves every
     * table name null.
     */
    private void initActivityCommon(Bundle savedInstanceState) {
        mMyApp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = getIntent();
        boolean isOrder = false;
        mCallType = intent.getIntExtra("call_type", 0);
        switch(mCallType){
            case CALL_TYPE_SALE:
                isOrder = false;
                mBizMode = 1; //출고
                mTableName_d = "sale_d";
                mTableName_m = "sale_m";
                break;
            case CALL_TYPE_BUY:
                isOrder = false;
                mBizMode = 0; //입고
                mTableName_d = "buy_d";
                mTableName_m = "buy_m";
                break;
            case CALL_TYPE_ORDER_SALE:
                isOrder = true;
                mBizMode = 1; //출고
                mTableName_d = "sale_ord_d";
                mTableName_m = "sale_ord_m";
                mTableName_sd = "sale_ord_sd";
                break;
            case CALL_TYPE_ORDER_BUY:
                isOrder = true;
                mBizMode = 0; //입고
                mTableName_d = "buy_ord_d";
                mTableName_m = "buy_ord_m";
                mTableName_sd = "buy_ord_sd";
                break;
            default:
                break;
        }

        // The adapter keeps this same list instance, so later edits only show after
        // notifyDataSetChanged; isOrder tells it whether the rows come from an order.
        mArrayList = new ArrayList<TblProdChecking>();
        mListAdapter = new ProdCheckingAdt(this, R.layout.prod_checking_row, mArrayList, mMyApp, isOrder);
        initViews(savedInstanceState);
    }


    /**
     * initViews
     */
    private void initViews(Bundle savedInstanceState) {
        // custom_title is inflated here without a parent; its left text receives the screen title
        // and its right text is kept in mTxtTitle for the scanner status shown by MyApp.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_title, null);
        mTxtTitle = (TextView)v.findViewById(R.id.title_left_text);
        switch(mCallType){
            case CALL_TYPE_SALE:
                 mTxtTitle.setText("매출 검수");
                break;
            case CALL_TYPE_BUY:
                 mTxtTitle.setText("매입 검수");
                break;
            case CALL_TYPE_ORDER_SALE:
                 mTxtTitle.setText("수주 검수");
                break;
            case CALL_TYPE_ORDER_BUY:
                 mTxtTitle.setText("발주 검수");
                break;
            default:
                break;
        }

        // mTxtTitle is reassigned to the right-hand text, which every later scanner status call
        // and the reconnect click target.
        mTxtTitle =(TextView) v.findViewById(R.id.title_right_text);
        if(mMyApp.isUseScanner()) {

            // Falls back to "none" when no scanner kind is stored; ConnectReader with an empty
            // message makes ordinary devices call scannerConnect(true) instead of registering the
            // receiver.
            mScannerKind = mSharedPrefs.getString("scaner_kind","none");
            ConnectReader("");
        }

        mSpinStorehouse = (Spinner) findViewById(R.id.spin_stohouses);
        // The storehouse spinner is filled and preselected with the employee's storehouse;
        // insertSale reads its code as the office number.
        mMyApp.setAdaptStoHouse(mSpinStorehouse, this);
        ViewUtil.setSpinSelectByCode(mSpinStorehouse, mMyApp.getEmpStoHouse());
        mTxtDealDate = (TextView) findViewById(R.id.txt_dealdate);
        mTxtCompname = (TextView) findViewById(R.id.txt_compname);
        mLvMain = (ListView) findViewById(R.id.list_main);
        // A tap toggles a row's selection and a long press opens the quantity dialog.
        mLvMain.setOnItemClickListener(mItemClickListener);
        mLvMain.setOnItemLongClickListener(mItemLongClickListener);
        mLvMain.setAdapter(mListAdapter);

        // Order types show layout_btns and ledger types show layout_btns2; mLayoutBtns ends up
        // holding the second row of buttons.
        mLayoutBtns = (LinearLayout)findViewById(R.id.layout_btns);
        if(mCallType == CALL_TYPE_ORDER_BUY || mCallType == CALL_TYPE_ORDER_SALE){
            mLayoutBtns.setVisibility(View.VISIBLE);
        }

        mLayoutBtns = (LinearLayout)findViewById(R.id.layout_btns2);
        if(mCallType == CALL_TYPE_SALE || mCallType == CALL_TYPE_BUY){
            mLayoutBtns.setVisibility(View.VISIBLE);
        }


        //상단 툴바 표시
        mTopToolbar = (Toolbar)findViewById(R.id.toolbar);
        // Toolbar styling happens here, before onCreate passes the toolbar to setSupportActionBar.
        Drawable drawable = getResources().getDrawable( R.drawable.img_menu_overflowbutton);
        mTopToolbar.setOverflowIcon(drawable);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
        switch(mCallType){
            case CALL_TYPE_SALE:
                 mTopToolbar.setTitle(" - 매출 검수");
                break;
            case CALL_TYPE_BUY:
                 mTopToolbar.setTitle(" - 매입 검수");
                break;
            case CALL_TYPE_ORDER_SALE:
                 mTopToolbar.setTitle(" - 수주 검수");
                break;
            case CALL_TYPE_ORDER_BUY:
                 mTopToolbar.setTitle(" - 발주 검수");
                break;
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // The vendor scanner objects are re-initialised only when both the configured kind and the
        // device name match XPDA or PM90.
        super.onResume();

        // 스캐너 초기화
        if (mMyApp.isUseScanner()) {
            switch (mMyApp.getScannerKind()){
                case "XPDA":
                    if(mMyApp.getDeviceName().toLowerCase().contains("xpda")){
                        MyApp.mXPDAScanner.InitObject();
                    }
                    break;
                case "PM90":
                    if(mMyApp.getDeviceName().toLowerCase().contains("pm90")){
                        PM90ScannerUtill.InitObject();
                    }
                    break;
                default:
                    break;
            }
        }
        // 로그인 정보 확인
        if (mMyApp.getEmpCode() == null || TextUtils.isEmpty(mMyApp.getEmpCode())) {
            // An empty employee code closes the screen; finish() only schedules that, so the
            // scanner reconnect below still runs.
            finish();
        }

        if (mMyApp.isUseScanner()) {
            // With "Resume", ordinary devices register mScannerReceiver here; onPause undoes it
            // through StopReader.
            ConnectReader("Resume");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMyApp.isUseScanner()) {
            // Unregistering on pause keeps scans from reaching a screen that is not in the
            // foreground.
            StopReader();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before data is read; any other result code is assumed to
        // carry a non-null Intent.
        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
        case REQUEST_CHECKING_SALE:
            // Ledger documents are identified by customer, deal number and deal date, which
            // getSaleQuery filters on.
            mCcode = data.getStringExtra("ccode");
            mTxtCompname.setText(data.getStringExtra("compname"));
            mDeallistno = data.getStringExtra("deallistno");
            mDealDate = data.getStringExtra("dealdate");
            mTxtDealDate.setText(mDealDate);
            break;
        case REQUEST_CHECKING_ORDER:
            // Orders are identified by order number; the order date shown here is later used as
            // the deal date when the user picks type 0.
            mCcode = data.getStringExtra("ccode");
            mTxtCompname.setText(data.getStringExtra("compname"));
            mOrdNo = data.getIntExtra("ordno", 0);
            mOrdDate = data.getStringExtra("orddate");
            mTxtDealDate.setText(mOrdDate);
            break;
        }

        // Reached for every non-cancelled result, including unknown request codes, so the list is
        // reloaded with whatever keys are current.
        new TaskSearch().execute();
    }

    /** 온 클릭
     * @param v
     */
    public void mOnClick(View v) {
        // Button handler dispatching on the clicked view's id.
        Intent intent;

        switch (v.getId()) {
        case R.id.btn_find:
            // Sale and buy open SaleList2Act; both order types and any unknown call type open
            // OrdList2Act, and onActivityResult reads the matching extras.
            switch(mCallType){
                case CALL_TYPE_SALE:
                case CALL_TYPE_BUY :
                    intent = new Intent(this, SaleList2Act.class);
                    intent.putExtra("prod_checking", true);
                    intent.putExtra("bizmode", mBizMode);
                    startActivityForResult(intent, REQUEST_CHECKING_SALE);
                    break;
                case CALL_TYPE_ORDER_BUY :
                case CALL_TYPE_ORDER_SALE:
                default:
                     intent = new Intent(this, OrdList2Act.class);
                    intent.putExtra("prod_checking", true);
                    intent.putExtra("bizmode", mBizMode);
                    startActivityForResult(intent, REQUEST_CHECKING_ORDER);
                    break;

            }
            break;

        case R.id.btn_send: //전송
            // Partial send: only selected rows, after the date-type dialog.
            mIsSendAll = false;
            sendData();
            break;

        case R.id.btn_all_send: // 일괄완납
            // Bulk completion: every row is sent with its remaining order quantity.
            mIsSendAll = true;
            sendAllData();
            break;

        case R.id.btn_count_save: // 검수수량 저장
            // Same entry as bulk, but with mIsSendAll false sendAllData only saves checkqty and
            // needs mCheckqty.
            mIsSendAll = false;
            sendAllData();
            break;

        case R.id.btn_count_reset: // dialog로 물어보기
            // Reset needs loaded rows; it then zeroes every checked quantity, sets the error to
            // the full quantity, clears agreement and leaves selection unchanged.
            if (mArrayList.size() == 0) {
                MJToast.Show(getApplicationContext(), "리스트 항목이 없습니다.\n먼저 조회 해주십시오.");
                return;
            }
            new AlertDialog.Builder(this)
            .setTitle("알림")
            .setMessage("모든 검수수량을 0으로 초기화합니다.\n계속 진행하시겠습니까?")
            .setPositiveButton("확인",
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton) {
                            for (int i=0; i<mArrayList.size(); i++) {
                                mArrayList.get(i).setCheckQty(0.0);
                                mArrayList.get(i).setErrorQty(mArrayList.get(i).getQty());
                                mArrayList.get(i).setAgreement(false);
                                mListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                  )
            .setNegativeButton("취소", null )
            .show();
            break;

            case R.id.title_right_text: //스캐너 다시 연결
                // Shows the current state on the title text, then asks MyApp to reconnect with
                // false instead of the true used at start-up.
                if (mMyApp.isUseScanner()) {
                    mMyApp.displayScannerState(mTxtTitle);
                    mMyApp.scannerConnect(false);
                }
                break;

        default:
            break;
        }
    }
    /**
     * Picks a connection path by device name. XPDA devices configured as XPDA, and every PM90, get
     * this activity and the name "mProdCheckingAct" stored on their shared scanner object; PM500
     * needs no setup; every other device goes through NormalDeviceConnectReader.
     */
    private void ConnectReader(String aMessage) {
        if (mMyApp.getDeviceName().toLowerCase().contains("xpda")) {
            if (mMyApp.getScannerKind().contains("XPDA")) {
                MyApp.mXPDAScanner.InitObject();
                MyApp.mXPDAScanner.mProdCheckingAct = this;
                MyApp.mXPDAScanner.mActivityName = "mProdCheckingAct";
            }else {
                NormalDeviceConnectReader(aMessage);
            }
        } else if (mMyApp.getDeviceName().toLowerCase().contains("pm500")) {
            // PM500은 별도 연결 없음
        } else if (mMyApp.getDeviceName().toLowerCase().contains("pm90")) {
            PM90ScannerUtill.InitObject();
            PM90ScannerUtill.mProdCheckingAct = this;
            PM90ScannerUtill.mActivityName = "mProdCheckingAct";
        } else {
            NormalDeviceConnectReader(aMessage);
        }
    }
    /**
     * Only the "Resume" message registers the broadcast receiver, and not when the kind is PM500;
     * any other message, such as the empty one from initViews, calls scannerConnect(true) instead.
     */
    private void NormalDeviceConnectReader(String aMessage) {
        switch (aMessage) {
            case "Resume":
                if (!mMyApp.getScannerKind().equals("PM500")) {
                    IntentFilter iFilter = new IntentFilter();
                    iFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, iFilter);
                    mScannerRegistered = true;
                }
                mMyApp.displayScannerState(mTxtTitle);
                break;
            default:
                mMyApp.scannerConnect(true);
                break;
        }
    }
    /**
     * Does nothing unless a receiver registration is recorded, so an onPause without an earlier
     * "Resume" registration is harmless.
     */
    private void StopReader() {
        if (mMyApp.isUseScanner()) {
            if(mScannerRegistered) {
            unregisterReceiver(mScannerReceiver);
            mScannerRegistered = false;
        }
        }
    }

    /** 리스너(BroadcastReceiver)
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "msgwhat" chooses the message type: a state change carries its state in "msgarg1", a
            // scan carries its text in "msgdata".
            int iWhat = intent.getIntExtra("msgwhat", 0);
            switch (iWhat) {
            case MyApp.SCANNER_STATE_CHANGE: // 상태 변경
                int iState = intent.getIntExtra("msgarg1", 0);
                mMyApp.displayScannerState(iState, mTxtTitle);
                break;

            case MyApp.SCANNER_BARCODE_READ: // 스캔 데이터 수신
            	// 데이터를 받았는지 확인
            	if(intent.getStringExtra("msgdata")==null) return;

                String strMsg = intent.getStringExtra("msgdata");

                if(strMsg != null) {
                    if(TextUtils.isEmpty(strMsg)) return;

                    ReadBarCodeData(strMsg);
                }

                break;
            }
        }
    };

    /**
     * Collects every row whose six barcodes include the scan, then adds one unit to the first
     * match that is still below its quantity. If every match is already full, the last match is
     * overcounted. Example: two rows share a barcode with quantities 2 and 3; scans one and two
     * fill the first row, scan three goes to the second. No match only shows a toast.
     */
    public void ReadBarCodeData(String strMsg) {
        if(strMsg == null) return;

        List<Integer> tempList = new ArrayList<Integer>();
        int cnt = 0;
        int j = 0;
        boolean bCheckQtnt = false;

        for (int i=0; i<mArrayList.size(); i++) {
            // equals is called on each row barcode, so all six must be non-null; TaskSearch sets
            // them from JSON getString.
            if (mArrayList.get(i).getBarcode().equals(strMsg) ||
                    mArrayList.get(i).getBarcode2().equals(strMsg) || // 박스용
                    mArrayList.get(i).getBarcode3().equals(strMsg) || // 이너용
                    mArrayList.get(i).getBarcode4().equals(strMsg) || // 박스용
                    mArrayList.get(i).getBarcode5().equals(strMsg) || // 이너용
                    mArrayList.get(i).getBarcode6().equals(strMsg)) { // 박스용
                tempList.add(i);
                cnt++;
            }
        }

        // cnt always equals tempList.size(), so this is the non-empty check on the matches.
        if (cnt != 0) {
            // 동일바코드의 발주 수량이 각각 1이상인 2개 이상의 레코드가 있을 때를 대비하여
            for (int i=0; i<tempList.size(); i++) {
                j = tempList.get(i).intValue();
                double qnt = mArrayList.get(j).getQty();
                if (mArrayList.get(j).getCheckQty() < qnt) {
                    // 검수수량 자동 추가
                    setCheckQty(strMsg, j);
                    // 찾았다는 표시로서 flag 전환
                    bCheckQtnt = true;
                    // 루프 탈출
                    break;
                }
            }
            //개수 증가할 수 있는 값을 찾을 수 없었을 시 마지막 값에서 +1개를 할수있도록 한다
            if(!bCheckQtnt) {
                setCheckQty(strMsg, tempList.get(tempList.size() - 1));
            }
        } else {
            MJToast.Show(getApplicationContext(), "목록에 바코드에 해당하는 상품이 없습니다.");
        }
    }

    /** 바코드로 검색
     * @param barcode
     */
    private void searchBarcode(String barcode)
    {
        // Same matching and fill order as ReadBarCodeData, for a barcode passed in directly.
        List<Integer> tempList = new ArrayList<Integer>();
        int cnt = 0;
        int j = 0;
        boolean bCheckQtnt = false;

        for (int i=0; i<mArrayList.size(); i++) {
             if (mArrayList.get(i).getBarcode().equals(barcode) ||
             mArrayList.get(i).getBarcode2().equals(barcode) || // 박스용
             mArrayList.get(i).getBarcode3().equals(barcode) || // 이너용
             mArrayList.get(i).getBarcode4().equals(barcode) || // 박스용
             mArrayList.get(i).getBarcode5().equals(barcode) || // 이너용
             mArrayList.get(i).getBarcode6().equals(barcode)) { // 박스용

                tempList.add(i);
                cnt++;
            }
        }

        if (cnt != 0) {
            // 동일바코드의 발주 수량이 각각 1이상인 2개 이상의 레코드가 있을 때를 대비하여
            for (int i=0; i<tempList.size(); i++) {
                j = tempList.get(i).intValue();
                double qnt = mArrayList.get(j).getQty();
                if (mArrayList.get(j).getCheckQty() < qnt) {
                    // 검수수량 자동 추가
                    setCheckQty(barcode, j);
                    // 찾았다는 표시로서 flag 전환
                    bCheckQtnt = true;
                    // 루프 탈출
                    break;
                }
            }
            //개수 증가할 수 있는 값을 찾을 수 없었을 시 마지막 값에서 +1개를 할수있도록 한다
            if(!bCheckQtnt) {
                setCheckQty(barcode, tempList.get(tempList.size() - 1));
            }
        } else {
            MJToast.Show(getApplicationContext(), "목록에 바코드에 해당하는 상품이 없습니다.");
        }
    }
    /** 검수수량 입력 및 색상표시
     * @param barcode
     * @param i
     */
    private void setCheckQty(String barcode, int i) {

        // Adds one scan to row i. Without a pack quantity the total rises by 1 and box and piece
        // counts are untouched. With one, a scan matching barcode2 or barcode3 while box barcodes
        // are enabled adds a full pack and one box; barcodes 4 to 6 and all others add one piece.
        // Example: pack 12, checked 5, box scan gives 17, and quantity 20 leaves an error of 3.
        TblProdChecking tblProdChecking = mArrayList.get(i);
        double dQty = tblProdChecking.getCheckQty() + 1.0;
        if(tblProdChecking.getPackQty()>0) {
            // barcode must be non-null here; the empty-string check keeps an empty scan from
            // matching empty barcode fields.
            if (!barcode.equals("") && mMyApp.isUseBoxBarcode() && (tblProdChecking.getBarcode2().equals(barcode) || tblProdChecking.getBarcode3().equals(barcode))) {
                //검수 box 수량의 값이 추가되었을 경우
                //box qty가 한개 상승할때 checkqty는 packQty만큼 증가
                //checkboxqty가 한개 상승할때 checkpieceqty는 packQty만큼 증가함으로 실제 총 검수수량에는 변화가 없음
                dQty = tblProdChecking.getCheckQty() +  tblProdChecking.getPackQty();
                tblProdChecking.setCheckBoxQty(tblProdChecking.getCheckBoxQty() + 1);
            } else {
                //검수 낱개 수량의 값이 추가되었을 경우
                tblProdChecking.setCheckPieceQty(tblProdChecking.getCheckPieceQty() + 1);
            }
        }

        double  dErrorQty = tblProdChecking.getQty() - dQty;
        // Agreement only holds when the error is exactly zero; overcounting gives a negative error
        // and no agreement.
        boolean bAgreement = dErrorQty == 0;
        // Scanning also selects the row, so it is included in a partial send.
        tblProdChecking.setSelected(true);
        tblProdChecking.setCheckQty(dQty);
        tblProdChecking.setErrorQty(dErrorQty);
        tblProdChecking.setAgreement(bAgreement);
        mListAdapter.notifyDataSetChanged();

    }

    /** 검수수량 입력 및 색상표시
     * @param i
     */
    private void setCheckQty(int i , double dCheckBoxQty,double dCheckPieceQty) {

        // Replaces the totals from the dialog instead of adding. Without a pack quantity only the
        // piece value counts and the stored box and piece counts stay as they were. With one,
        // total = pieces + boxes × pack; for example 2 boxes of 10 plus 3 pieces give 23, and
        // quantity 25 leaves an error of 2.
        TblProdChecking tblProdChecking = mArrayList.get(i);
        double dQty = dCheckPieceQty;
        if(tblProdChecking.getPackQty()>0) {
            //검수 box 수량의 값이 추가되었을 경우
            //box qty가 한개 상승할때 checkqty는 packQty만큼 증가
            //checkboxqty가 한개 상승할때 checkpieceqty는 packQty만큼 증가함으로 실제 총 검수수량에는 변화가 없음
            dQty = dCheckPieceQty + (dCheckBoxQty* tblProdChecking.getPackQty());
            tblProdChecking.setCheckBoxQty(dCheckBoxQty);
            tblProdChecking.setCheckPieceQty(dCheckPieceQty);
        }

        double  dErrorQty = tblProdChecking.getQty() - dQty;
        boolean bAgreement = dErrorQty == 0;
        tblProdChecking.setSelected(true);
        tblProdChecking.setCheckQty(dQty);
        tblProdChecking.setErrorQty(dErrorQty);
        tblProdChecking.setAgreement(bAgreement);
        mListAdapter.notifyDataSetChanged();

    }


/** 검수자료 전송
     */
    private void sendData() {
        // 조회자료 없을 때
        if (mArrayList.size() == 0) {
            // Sending needs a loaded list first.
            MJToast.Show(getApplicationContext(), "리스트 항목이 없습니다.\n먼저 조회 해주십시오.");
            return;
        }

        // 선택항목 없을 때
        boolean bSelect = false;
        // Needs at least one selected row; the loop only records whether one exists.
        for (int i=0; i<mArrayList.size(); i++) {
            if (mArrayList.get(i).getSelected() == true) {
                bSelect = true;
            }
        }

        if (!bSelect) {
            MJToast.Show(getApplicationContext(), "선택된 항목이 없습니다.\n선택 후 전송해주십시오.");
            return;
        }

        // 처리유형 선택 dialog
        setSaleDateType(false);

    }

    /** 매출입 처리유형 선택 및 매출처리
     * @param bAllSend
     */
    private void setSaleDateType(boolean bAllSend) {
        // Asks for the deal-date type, then checks agreement: bulk looks at every row, partial
        // only at selected ones. Any mismatch asks for a second confirmation before TaskSendData
        // runs; with none the task starts at once. The task reads mIsSendAll, which the button set
        // before this call, not bAllSend.
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.input_sale_date_type_dialog, null);
        final RadioGroup radioGroup = (RadioGroup)textEntryView.findViewById(R.id.radio_sale_date_type);

        // 포커스 해제
        View focusView = this.getCurrentFocus();
        if (focusView != null) focusView.clearFocus();

        AlertDialog diag = new AlertDialog.Builder(this)
                .setView(textEntryView)
                .setTitle("납품처리")
                .setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 처리유형 구분
                            m_iSaleDateType = radioGroup.indexOfChild( radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()) );

                            // 동작 선택
                            if(bAllSend) { // 일괄완납
                                // 오차수량이 있을 때 체크
                                boolean bCheck = true;
                                for (int i=0; i<mArrayList.size(); i++ ) {
                                    if (mArrayList.get(i).getAgreement() == false) {
                                        bCheck = false;
                                    }
                                }

                                if (bCheck == false) {
                                    AlertDialog diag = new AlertDialog.Builder(ProdCheckingAct.this)
                                    .setTitle("알림")
                                    .setMessage("오차 수량이 존재합니다.\n일괄완납 처리시 주문 수량으로 등록됩니다.\n전송 처리하시겠습니까?")
                                    .setPositiveButton("확인",
                                            new DialogInterface.OnClickListener(){
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    new TaskSendData().execute();
                                                }
                                            }
                                          )
                                    .setNegativeButton("취소", null )
                                    .show();
                                } else {
                                    new TaskSendData().execute();
                                }
                            } else { // 부분완납
                                // 오차수량이 있을 때 체크
                                boolean bCheck = true;
                                for (int i=0; i<mArrayList.size(); i++ ) {
                                    if (mArrayList.get(i).getSelected() == true && mArrayList.get(i).getAgreement() == false) {
                                        bCheck = false;
                                    }
                                }

                                if (bCheck == false) {
                                    AlertDialog diag = new AlertDialog.Builder(ProdCheckingAct.this)
                                    .setTitle("알림")
                                    .setMessage("오차 수량이 존재합니다.\n전송 처리시 취소 주문으로 등록됩니다.\n선택 납품 처리하시겠습니까?")
                                    .setPositiveButton("확인",
                                            new DialogInterface.OnClickListener(){
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    new TaskSendData().execute();
                                                }
                                            }
                                          )
                                    .setNegativeButton("취소", null )
                                    .show();
                                } else {
                                    new TaskSendData().execute();
                                }
                            }
                        }
                    }
                )
                .setNegativeButton("취소", null)
                .create();
        diag.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        diag.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        diag.show();
    }

    /** 일괄완납 검수자료 전송
     */
    private void sendAllData() {
        // 조회자료 없을 때
        if (mArrayList.size() == 0) {
            // Both bulk completion and quantity saving need loaded rows.
            MJToast.Show(getApplicationContext(), "리스트 항목이 없습니다.\n먼저 조회 해주십시오.");
            return;
        }
        // The save path needs the checkqty column found by the last search, so it always stops
        // here for order call types, whose search never sets mCheckqty.
        if(!mIsSendAll){
            if(!mCheckqty){
                MJToast.Show(getApplicationContext(), "DB업데이트가 필요합니다.\n고객센터(1500-0000)로 문의바랍니다.");
                return;
            }
            //현재 화면의 검수 수량을 저장한다
            new AlertDialog.Builder(this)
            .setTitle("알림")
            .setMessage("현재 검수 수량을 저장합니다.\n계속 진행하시겠습니까?")
            .setPositiveButton("확인",
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton) {
                            new TaskSendData().execute();
                        }
                    }
                  )
            .setNegativeButton("취소", null )
            .show();
            return;
        }
        // Only bulk completion reaches the date-type dialog.
        setSaleDateType(true);
    }

    /** 검수자료 전송
     */
    private class TaskSendData extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs the write-back off the UI thread behind a progress dialog; onPostExecute reports
         * the outcome by mode and closes the screen after a successful order send.
         */
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = ViewUtil.getProgDialog(ProdCheckingAct.this);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	// 매입매출대장일 때는 checkqty업데이트만 한다.
        	if(mTableName_d == "sale_d" || mTableName_d == "buy_d"){
        		// The ledger names are the same literals assigned in initActivityCommon, so this
        		// branch is taken for the sale and buy call types. It writes every row's checkqty,
        		// selected or not, keyed by midx and seq; a failed row makes the result false but
        		// the loop carries on.
        		boolean isCheck = true;
            for (int i=0; i<mArrayList.size(); i++ ) {
                String sql = "UPDATE " + mTableName_d + " a SET ";
                sql += " checkqty = "+ mArrayList.get(i).getCheckQty();
                sql += " WHERE a.midx = '"+mArrayList.get(i).getmMidx_d()+"'";
                sql += " AND a.seq = '"+mArrayList.get(i).getmSeq_d()+"'";
            if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) isCheck =false;
        }
                return isCheck;
        	}
        	
       	// 주문대장일 때는 수량 업데이트 후 매출 등록
       	if(!updateOrdbookD()) return false;

       	return insertSale();
        	
        }
        
        
        /**
         * Builds one UPDATE per order line. Bulk adds the remaining quantity to both out_tot_qty
         * and delivery_qty on every line. Partial adds the remaining quantity to out_tot_qty, the
         * checked quantity to delivery_qty and the error to cancel_qty, but only runs it for
         * selected rows. Example: remaining 10, checked 7 gives +10, +7 and +3.
         */
        private boolean updateOrdbookD(){

			boolean isCheck = true;
			for (int i=0; i<mArrayList.size(); i++ ) {
	            String sql = "UPDATE " + mTableName_d + " SET ";
	            if(mIsSendAll){ //일괄완납
	            	 sql += " out_tot_qty = out_tot_qty + "+ mArrayList.get(i).getQty();
	            	 sql += ", delivery_qty = delivery_qty + "+ mArrayList.get(i).getQty();
	            	
	            }else{ //부분완납
	            	 sql += " out_tot_qty = out_tot_qty + "+ mArrayList.get(i).getQty();
	            	 sql += ", delivery_qty = delivery_qty + "+ mArrayList.get(i).getCheckQty();
	            	 sql += ", cancel_qty = cancel_qty + "+ mArrayList.get(i).getErrorQty();
	            }
	            
	            sql += " WHERE midx = "+ mOrdNo;
	            sql += " AND seq = " + mArrayList.get(i).getmSeq_d();
	            sql += " AND pcode = '"+ mArrayList.get(i).getPcode()+"'";
	            if(mIsSendAll){
	            	if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) isCheck =false;
	            	
	            }else{ //부분완납
	                // Short-circuit evaluation means the SQL of an unselected row is built but
	                // never sent.
	                if ((mArrayList.get(i).getSelected() == true) && !WebUtil.getSqlExec(sql).startsWith("[ok]")) isCheck =false;
	            	
	            }
			}
			return isCheck;

        }
        
        /**
         * Inserts one sale per line sent and records delivery history. The first successful insert
         * returns the sale midx, which later rows then pass as dest_midx, so one send lands under
         * one sale master, or under the highest one already linked to this order. Failures set the
         * result to false without stopping the loop.
         */
        private boolean insertSale(){
            mDeallistno = "(new)";
            boolean isCheck = true;
            ArrayList<String> sqlFuncParamList = new ArrayList<String>();

            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat CurYearFormat = new SimpleDateFormat("yyyy-MM-dd");
            String strCurYear = CurYearFormat.format(date);

            // sql_sale_ins.php 함수로 데이터 전송
            String strDestMidx = "";
            // Reuses the highest dest_midx already recorded for this order's dealtype 0 rows; an
            // empty or null-like answer leaves it blank and dest_midx "-1" is sent.
            strDestMidx = WebUtil.getSqlResultString("SELECT MAX(sd.dest_midx) FROM " + mTableName_sd + " sd WHERE sd.midx = " + mOrdNo + " AND sd.dealtype = 0");
            if (TextUtils.isEmpty(strDestMidx))
                strDestMidx = "";
            else if (strDestMidx.contains("null"))
                strDestMidx = "";

            for (int i=0; i<mArrayList.size(); i++ ) {
                TblProdChecking item = mArrayList.get(i);

                // Partial sends skip unselected rows; bulk sends every row.
                if(!(mIsSendAll || item.getSelected())) {
                    continue;
                }

                // param 만들기
                String pDealtype = String.valueOf(mBizMode);
                String pDealdate;               // 납품일
                if (m_iSaleDateType == 0)
                    pDealdate = mOrdDate;       // 주문일자
                else
                    pDealdate = mDelDate;       // 납품일자
                String pCcode = mCcode;
                // The office number is the code of the storehouse chosen in the spinner.
                String pOfficeNo = ViewUtil.getSpinTextCode(mMyApp, mSpinStorehouse);
                String pComputerNo = mMyApp.getOfcCodeStr();
                String pDest_midx = TextUtils.isEmpty(strDestMidx) ? "-1" : strDestMidx;
                String pCode = item.getPcode();
                String pName =  item.getPname();
                String pStandard = item.getPnorm();
                String pQty;
                if (mIsSendAll)
                    pQty = String.valueOf(item.getQty());   // DB수량
                else
                    pQty = String.valueOf(item.getCheckQty());  // 검수수량
                String pPrice = String.valueOf(item.getPrice());
                // Because error = quantity − checked, the partial amount equals price × checked;
                // example price 1000, quantity 10, error 3 gives 7000. A zero amount skips
                // BizAmtVatTot, leaving supply and VAT at 0 and the total at 0.
                double dSaleAmt = item.getPrice() * (mIsSendAll ? item.getQty() : (item.getQty() - item.getErrorQty()));    // 오차제거 (일괄완납은 주문수량)
                BizAmtVatTot b = null;
                double dBizAmt = 0;
                double dBizVat = 0;
                double dBizTot = dSaleAmt;
                if (dSaleAmt != 0) {
                    b = new BizAmtVatTot(dSaleAmt, item.getCustTaxmode(), item.getProdTaxmode());
                    dBizAmt = b.getAmt();
                    dBizVat = b.getTax();
                    dBizTot = b.getTot();
                }
                String pSaleamt = String.valueOf(dBizAmt);
                String pVatamt = String.valueOf(dBizVat);
                String pDiscountamt = String.valueOf(0);
                String pTotalamt = String.valueOf(dBizTot);
                String pWriter = mMyApp.getEmpCode();
                String pBoxqnt;
                String pPieceqnt;
                // Box and piece counts are sent only for packed products; other products send 0
                // and 0.
                if (item.getPackQty() > 0) {
                    pBoxqnt = String.valueOf(item.getCheckBoxQty());
                    pPieceqnt = String.valueOf(item.getCheckPieceQty());
                } else {
                    pBoxqnt = String.valueOf(0);
                    pPieceqnt = String.valueOf(0);
                }
                String pProjectCode = "";
                String pMtext = "";

                // 매출처리일 때 다음의 추가사항이 필요함.
                String pUnitPrice = "0"; // 0(기본),1(단가C),2(단가B),3(단가A),4(단가D)
                String pMarkup = String.valueOf(0);
                String pMarkupprice = String.valueOf(0);
                String pBowlqnt = String.valueOf(item.getCheckBowlQty());
                // Sales alone send a memo of the form pset_type=<set type or -1>;use_automake=<1
                // or 0>.
                if (mBizMode == 1) {
                    String pTmpMtext = "";
                    pTmpMtext = "pset_type=";
                    if (mMyApp.getUseProdSet() == true)
                        pTmpMtext += mMyApp.getProdSetType();
                    else
                        pTmpMtext += "-1";
                    pTmpMtext += ";use_automake=";
                    pTmpMtext += (mMyApp.getUseSaleAutoMake() ? "1" : "0");

                    pMtext = pTmpMtext;
                }

                // 면세항목---------------------------------------------
                // 거래처-업태(cust_taxmode): 1-일반, 2-면세, 3-간이과세(면세:vatamt=0일때)
                // 상품(prod_taxmode): 0-비과세사업자, 1-과세사업자, 2-면세사업자
                int vat_kind = 0; // 0-부가세, 1-면세, 2-영세율
                // A customer with tax mode 3 and a product with tax mode 1 give VAT kind 2; every
                // other pair sends the product tax mode unchanged.
                if(item.getCustTaxmode() == 3){
                    if(String.valueOf(item.getProdTaxmode()).equals("1")){
                        vat_kind = 2;
                    }
                    else{
                        vat_kind = item.getProdTaxmode();
                    }
                }
                else{
                    vat_kind = item.getProdTaxmode();
                }
                String pVatKind = String.valueOf(vat_kind);

                // 매출월을 위한 추가사항
                String pRetAmt = String.valueOf(0);
                String pBadCost = String.valueOf(0);
                String pSubBCost = String.valueOf(0);
                // 세트구분
                String pSetyn= String.valueOf(item.getmSet_yn());
                ///////////////////////////////////////////////////////

                String[] dat = {
                    pDealtype,  //  0
                    pDealdate,  //  1
                    pCcode,     //  2
                    pOfficeNo,  //  3
                    pComputerNo,//  4
                    pDest_midx, //  5
                    pCode,      //  6
                    pName,      //  7
                    pStandard,  //  8
                    pQty,       //  9
                    pPrice,     // 10
                    pSaleamt,   // 11
                    pVatamt,    // 12
                    pDiscountamt,//13
                    pTotalamt,   // 14
                    pWriter,     // 15
                    pBoxqnt,     // 16
                    pPieceqnt,   // 17
                    pProjectCode,         // 18
                    pUnitPrice,          // 19
                    pMtext,              // 20
                    pVatKind,            // 21
                    pRetAmt,             // 22
                    pBadCost,            // 23
                    pSubBCost,           // 24
                    pSetyn,              // 25
                    pBowlqnt             // 26
                }; // end-dat

                // The array order is the parameter order sent to sql_sale_ins.php; its reply must
                // start with "[ok]" to count as success.
                String sResult = WebUtil.getSqlFunc("sql_sale_ins.php", dat);
                if (!sResult.startsWith("[ok]")) isCheck = false;

                // 납품수량 기록----------------------------------------------
                    // insert sale_ord_sd (납품수량 기록)
                    if (sResult.startsWith("[ok]")) {
                        // The first success also fills strDestMidx, so every later row and record
                        // of this send points at that sale.
                        if(TextUtils.isEmpty(strDestMidx)) strDestMidx = WebUtil.parseData(sResult, ";midx=", ProdCheckingAct.this);
                        String pSeq = WebUtil.parseData(sResult, ";seq=", ProdCheckingAct.this);
                        // Delivery record with dealtype 0, subseq maxsubseq + 1, the delivered
                        // quantity and the new sale's midx and seq; example maxsubseq 2 gives
                        // subseq 3.
                        String strSql = "INSERT INTO " + mTableName_sd + " (midx, seq, subseq, dealdate, dealtype, dealqty, dest_midx, dest_seq, data_created, data_creator, data_updated, data_updater) ";

                        strSql += " VALUES (";
                        strSql += mOrdNo + ", ";
                        strSql += item.getmSeq_d() + ", ";
                        strSql += (item.getmMaxsubseq() + 1) + ", ";
                        strSql += "NOW(), ";
                        strSql += "0, ";
                        if(mIsSendAll){
                        	strSql += item.getQty() + ", ";
                        }else{
                        	strSql += item.getCheckQty() + ", ";
                        }
                        strSql += strDestMidx +", ";
                        strSql += pSeq + ", ";
                        strSql += "NOW(), ";
                        strSql += mMyApp.getEmpCode() + ", ";
                        strSql += "NOW(), ";
                        strSql += mMyApp.getEmpCode() + ")";

                        String sRet = WebUtil.getSqlExec(strSql);
                        if (!sRet.startsWith("[ok]")) isCheck = false;
                    }

                // 오차수량 있을 때 기록 (일괄완납은 주문수량 전부를 납품으로 기록하므로 제외)------
                if (!mIsSendAll && item.getAgreement() == false) {
                    // insert sale_ord_sd (오차양만 별도 기록)
                        if(TextUtils.isEmpty(strDestMidx)) strDestMidx = WebUtil.parseData(sResult, ";midx=", ProdCheckingAct.this);
                        // Shortfall record for a partial row that does not agree: dealtype 1,
                        // subseq maxsubseq + 2, the error quantity and zero destination keys. It
                        // is written whether or not the sale insert succeeded.
                        String pSeq = WebUtil.parseData(sResult, ";seq=", ProdCheckingAct.this);
                        String strSql = "INSERT INTO " + mTableName_sd + " (midx, seq, subseq, dealdate, dealtype, dealqty, dest_midx, dest_seq, data_created, data_creator, data_updated, data_updater) ";

                        strSql += " VALUES (";
                        strSql += mOrdNo + ", ";
                        strSql += item.getmSeq_d() + ", ";
                        strSql += (item.getmMaxsubseq() + 2) + ", ";
                        strSql += "NOW(), ";
                        strSql += "1, ";
                        if(mIsSendAll){
                        	strSql += item.getQty() + ", ";
                        }else{
                        	strSql += item.getErrorQty() + ", ";
                        }
                        strSql += 0+", ";
                        strSql += 0 + ", ";
                        strSql += "NOW(), ";
                        strSql += mMyApp.getEmpCode() + ", ";
                        strSql += "NOW(), ";
                        strSql += mMyApp.getEmpCode() + ")";

                        String sRet = WebUtil.getSqlExec(strSql);
                        if (!sRet.startsWith("[ok]")) isCheck = false;
                }
                
            } // end-for

            // True only when every sale insert and history insert answered "[ok]".
            return isCheck;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Ledger types stay open after success so checking can go on; order types close.
            if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();

            if (result) {
                String msg = "전송 처리를 완료하였습니다.";
                if(mIsSendAll) msg = "일괄 완납 처리를 완료하였습니다.";
                MJToast.Show(getApplicationContext(), msg);
                if(mCallType == CALL_TYPE_ORDER_SALE || mCallType == CALL_TYPE_ORDER_BUY){

                    finish();
                }
            }
            else {
                String msg = "전송 처리에 실패하였습니다.\n다시 시도해주십시오.";
                if(mIsSendAll) msg = "일괄 완납 처리에 실패하였습니다.\n다시 시도해주십시오.";
                MJToast.Show(getApplicationContext(), msg);
            }
        }
    }

    /** 조회
     */
    private class TaskSearch extends AsyncTask<Void, Void, Boolean> {
        /**
         * Results are collected off the UI thread in mResultList and merged into mArrayList in
         * onPostExecute, which appends them whether or not the load succeeded.
         */
        private ProgressDialog mDialog;
        private ArrayList<TblProdChecking> mResultList = new ArrayList<TblProdChecking>();

        @Override
        protected void onPreExecute() {
            mDialog = ViewUtil.getProgDialog(ProdCheckingAct.this);
            mDialog.show();

            // Clearing the shared list before loading keeps the view from showing old rows during
            // the query.
            mArrayList.clear();
            mListAdapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            JSONArray jsArray;
            String strSqlFormat;
            // Ledger types use getSaleQuery, which also probes for the checkqty column; every
            // other type uses getOrderQuery.
            if(mCallType == CALL_TYPE_SALE || mCallType == CALL_TYPE_BUY){
                strSqlFormat = getSaleQuery();

            }else {
                strSqlFormat = getOrderQuery();
            }
            jsArray = WebUtil.getJSArraySQL(strSqlFormat);


            // A null reply means failure; an empty array still returns true with no rows.
            if (jsArray == null) {
                return false;
            }
            else {
                try {
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject json = jsArray.getJSONObject(i);
                        // A row missing a required key ends the load with false, though rows
                        // already parsed are still appended.
                        if(!json.has("pname")|| !json.has("qty")|| !json.has("pcode")||!json.has("pce_bcode1"))return false;

                        TblProdChecking item = new TblProdChecking();
                        item.setCount(i + 1);

                        // Price, tax modes, set flag and delivery history exist only in the order
                        // query; mDelDate is overwritten per row, so the last row's value is kept.
                        if(mCallType == CALL_TYPE_ORDER_BUY || mCallType == CALL_TYPE_ORDER_SALE) {
                            item.setPrice(json.getDouble("price"));
                            item.setProdTaxmode(json.getInt("prod_taxmode"));
                            item.setCustTaxmode(json.getInt("cust_taxmode"));
                            mDelDate = json.getString("deliverydate"); // 판매자료용 추가
                            item.setSet_yn(json.getInt("set_yn"));
                            item.setmSumdealqty(json.getDouble("sumdealqty"));
                            item.setmMaxsubseq(json.getInt("maxsubseq"));
                        }

                        item.setPcode(json.getString("pcode"));
                        item.setPname(json.getString("pname"));

                        item.setBarcode(json.getString("pce_bcode1")); // 낱개용
                        item.setPnorm(json.getString("pnorm")); // 규격 추가
                        double dQty = json.getDouble("qty");
                        // With a checkqty column the saved checked quantity is restored and the
                        // error is recomputed; without one the checked quantity is left as the
                        // row's default and the whole quantity counts as error.
                        if(mCheckqty) { // 검수자료
                        	double dCheckQty = json.getDouble("checkqty");
                            double dErrorQty = dQty - dCheckQty;
                            boolean bAgreement = dErrorQty == 0;
                            item.setQty(dQty);
                            item.setCheckQty(dCheckQty); // 입력된 검수수량 표시
                            item.setErrorQty(dErrorQty);
                            item.setAgreement(bAgreement);

                        }
                        else { // 검수수량 컬럼 없을 때
                            item.setQty(dQty);
                            item.setErrorQty( dQty );
                        }

                        // Splits the quantity into full boxes and a remainder, then splits the
                        // remainder by bowl size. Example: quantity 27, pack 12, bowl 5 gives 2
                        // boxes, remainder 3, bowl quantity 3/5 = 0.6 (not rounded down) and 3
                        // pieces. A quantity of zero or less sets boxes and pieces to 0.
                        double dPackQty = json.getDouble("packqty");
                        if(dPackQty > 0)
                        {
                            item.setPackQty(dPackQty);
                            double dBoxQty = 0.0;
                            double dTempPieceQty;
                            if (dQty > 0) {
                                dBoxQty = Math.floor(dQty / dPackQty);
                                dTempPieceQty = (dQty % dPackQty);
                            } else { // 입력된 값 이상한 경우 초기화 처리
                                dTempPieceQty = 0;
                            }
                            item.setBoxQty( dBoxQty  );

                            double dBowlPackQty = json.getDouble("bowlpackqty");
                            if (dBowlPackQty > 0) {
                                item.setBowlPackQty(dBowlPackQty);

                                double dBowlQty = 0;
                                if (dQty > 0){
                                    dBowlQty = (dTempPieceQty / dBowlPackQty);
                                    dTempPieceQty = (dTempPieceQty % dBowlPackQty);
                                }
                                item.setBowlQty(dBowlQty);
                            }
                            item.setPieceQty(dTempPieceQty);
                        }

                        item.setBarcode2(json.getString("pce_bcode2")); // 박스용
                        item.setBarcode3(json.getString("pce_bcode3")); // 이너용
                        item.setBarcode4(json.getString("box_bcode1")); // 박스용
                        item.setBarcode5(json.getString("box_bcode2")); // 이너용
                        item.setBarcode6(json.getString("box_bcode3")); // 박스용
                        // Every row carries the server date, so the last row's value is kept.
                        mToday=json.getString("today");
                        item.setmMidx_d(json.getDouble("midx_d"));
                        item.setmSeq_d(json.getDouble("seq_d"));
                        mResultList.add(item);

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    MJToast.Show(getApplicationContext(), "통신오류!\n"+e.getMessage());
                    return false;
                }
                return true;
            }

        }
        /**
         * The probe selects checkqty with an always-false condition, so it returns no rows but
         * only answers "[ok]" when the column exists; the result sets mCheckqty and decides
         * whether checkqty is selected below.
         */
        private String getSaleQuery(){
            String strSqlFormat;

            // 검수자료 버젼유무 체크
            strSqlFormat = "SELECT checkqty FROM " + mTableName_d;
            strSqlFormat += " WHERE 1=2 "; // 테스트 스크립트용
            mCheckqty = WebUtil.getSqlExec(strSqlFormat).startsWith("[ok]") ? true : false;

            // xxx_d 테이블 필드명 a + b + xxx_m
            strSqlFormat = "SELECT a.midx as midx_d, a.seq as seq_d, a.pcode, a.pname, a.qty, b.pce_bcode1  , DATE_FORMAT(now(), '%Y-%m-%d') today ";
            strSqlFormat += " , b.packqty, b.bowlpackqty, b.pce_bcode2, b.pce_bcode3, b.box_bcode1, b.box_bcode2, b.box_bcode3 ";
            strSqlFormat += ", a.pnorm";
            if (mCheckqty)
                strSqlFormat += ", a.checkqty";
            strSqlFormat += " FROM " + mTableName_d + " a";
            strSqlFormat += " INNER JOIN product_m b ON b.code = a.pcode ";
            strSqlFormat += " INNER JOIN "+ mTableName_m +" c ON c.midx = a.midx ";
            // Joins the detail lines with product barcodes and pack sizes and keeps only lines of
            // the chosen customer, deal number and deal date.
            strSqlFormat += " WHERE c.ccode = '" + mCcode + "'" ;
            strSqlFormat += " ANd c.dealnum = '" + mDeallistno + "'" ;
            strSqlFormat += " AND c.dealdate = '" + mDealDate + "'" ;
            strSqlFormat += " ORDER BY a.midx";

            return strSqlFormat;
        }
        private String getOrderQuery(){
            String strSqlFormat;
            // qty is the remaining quantity, ordered minus already shipped, which updateOrdbookD
            // later adds back to out_tot_qty.
            strSqlFormat = "SELECT b.midx as midx_d, b.seq as seq_d, b.pcode, b.pname, b.pnorm, (b.qty-b.out_tot_qty) as qty, b.price  , c.pce_bcode1, c.tax_yn prod_taxmode ";
            strSqlFormat += " , d.vattype cust_taxmode ";
            strSqlFormat += " , DATE_FORMAT(now(), '%Y-%m-%d') today ";
            strSqlFormat += " , c.packqty, c.bowlpackqty, c.pce_bcode2, c.pce_bcode3, c.box_bcode1, c.box_bcode2, c.box_bcode3 ";
            strSqlFormat += ", a.deliverydate"; // 판매자료용 추가
            strSqlFormat += " , ifnull(e.maxsubseq, 0) as maxsubseq, ifnull(e.sumdealqty, 0) as sumdealqty, c.set_yn";
            strSqlFormat += " FROM " + mTableName_m + " a ";
            strSqlFormat += " INNER JOIN " + mTableName_d + " b ON a.midx = b.midx ";
            strSqlFormat += " INNER JOIN product_m c ON c.code = b.pcode ";
            strSqlFormat += " INNER JOIN customers d ON d.code = a.ccode ";
            // Per-line totals from the delivery table give the highest subseq and the delivered
            // sum; ifnull makes lines with no history read 0.
            strSqlFormat += " LEFT JOIN (SELECT midx, seq, max(subseq)AS maxsubseq, sum(dealqty) AS sumdealqty from "+ mTableName_sd+" GROUP BY midx, seq) e ON e.midx = b.midx AND e.seq = b.seq ";
            strSqlFormat += " WHERE ";
            strSqlFormat += " a.midx = " + String.valueOf(mOrdNo) ;
            // Lines whose delivered sum already reaches the ordered quantity are left out.
            strSqlFormat += " AND b.qty > ifnull(e.sumdealqty, 0)";
            strSqlFormat += " ORDER BY b.midx, b.seq";

            return strSqlFormat;
        }

        @Override
        protected void onPostExecute(Boolean ret) {

            // The storehouse spinner appears only for orders, whose sends read its code.
            if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();

            if (ret) {
                MJToast.Show(getApplicationContext(), "검수 자료를 가져왔습니다.");
            }
            else {
                MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
            }

            if(mCallType == CALL_TYPE_ORDER_BUY || mCallType == CALL_TYPE_ORDER_SALE) {
                mSpinStorehouse.setVisibility(View.VISIBLE);
            }

            mArrayList.addAll(mResultList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /** 리스트뷰 클릭 리스너
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        // Tapping flips the row's selection, which decides what a partial send includes.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) { // 체크박스 체크하기 위해

            // 반대로 체크해 준다.
            mArrayList.get(position).setSelected( !(mArrayList.get(position).getSelected()) );
            mListAdapter.notifyDataSetChanged();
        }
    };

    /** 리스트뷰 롱클릭 리스너 (검수수량 입력용)
     */
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Opens a dialog to type checked quantities for one row. The box field is shown only
            // for packed products. Both fields start at "1", and the piece field also accepts
            // signed decimals. On confirm, a blank field counts as 0 and the box value is forced
            // to 0 for unpacked products. The result replaces the row totals through setCheckQty,
            // and text that will not parse only shows a toast.
            LayoutInflater factory = LayoutInflater.from(ProdCheckingAct.this);
            final View textEntryView = factory.inflate(R.layout.input_amount_dialog , null);

            final EditText etxtCheckPieceQty = (EditText) textEntryView.findViewById(R.id.input_dialog_edittext);
            LinearLayout layout = (LinearLayout) textEntryView.findViewById(R.id.layout_box);
            final EditText etxtCheckBoxQty = (EditText) textEntryView.findViewById(R.id.etxt_check_boxqnt);
            if(mArrayList.get(position).getPackQty()>0){
                layout.setVisibility(View.VISIBLE);
            }

            // A positive decimal-place setting lets both fields take fractional values.
            if (mMyApp.getQntDecNum() > 0) { // 해더에서 셋팅한 갯수이상이면 실수허용
                etxtCheckPieceQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                etxtCheckBoxQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            // 포커스 해제
            View focusView = ProdCheckingAct.this.getCurrentFocus();
            if (focusView != null) focusView.clearFocus();

            // 수정을 위해 포커스 + 키보드 오픈
            if (etxtCheckPieceQty != null) {
                etxtCheckPieceQty.setFocusableInTouchMode(true);
                etxtCheckPieceQty.requestFocus();
                InputMethodManager imgr1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr1.showSoftInput(etxtCheckPieceQty, 0);
                etxtCheckPieceQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            etxtCheckBoxQty.setText("1");
            etxtCheckBoxQty.setSelection(etxtCheckPieceQty.getText().toString().length());
            etxtCheckPieceQty.setText("1");
            etxtCheckPieceQty.setSelection(etxtCheckPieceQty.getText().toString().length());
            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(etxtCheckPieceQty, 0);

            // Copied into a final local so the dialog's click handler can use the position.
            final int iTmp =position;

            AlertDialog diag = new AlertDialog.Builder(ProdCheckingAct.this)
                    .setTitle((position+1) + ". " +  "검수 입력")
                    .setView(textEntryView)
                    .setPositiveButton("확인",
                                       new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    String etxtBoxQty = etxtCheckBoxQty.getText().toString().trim();
                                                    String etxtPieceQty = etxtCheckPieceQty.getText().toString().trim();
                                                    if(mArrayList.get(iTmp).getPackQty() <=0 || (etxtBoxQty.length() == 0 || etxtBoxQty.equals(""))) etxtBoxQty = "0";
                                                    if(etxtPieceQty.length() == 0 || etxtPieceQty.equals("")) etxtPieceQty = "0";
                                                    try {
                                                        setCheckQty(iTmp, Double.valueOf(etxtBoxQty), Double.valueOf(etxtPieceQty));
                                                    } catch (NumberFormatException e) {
                                                        MJToast.Show(getApplicationContext(), "수량을 정확히 입력해주십시오.");
                                                    }
                                }
                            })
                    .setNegativeButton("취소", null)
                    .create();
            diag.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            diag.show();
            // 롱클릭 이벤트 미소비
            return false;
        }
    };
}
