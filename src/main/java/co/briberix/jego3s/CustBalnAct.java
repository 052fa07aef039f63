/*
 * Shows a per-customer balance report, either for purchases (mode 0) or for sales (mode 1). Each
 * row holds the carry-over before the start date, the period's sales and receipts, and the
 * resulting balance, with running totals shown under the list. The query button, or a customer
 * picked in CustFindAct, resets the list; queryList then builds one SQL string, and QuerySvTask
 * runs it through WebUtil in pages of mItemCount rows. Scrolling to the bottom fetches the next
 * page. The loaded rows and totals are printed through whichever printer kind the preferences
 * name, and a scanned barcode can open the customer finder.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500PrintUtill;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.CustBaln1Adt;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.device.IDeviceListener;
import co.briberix.jego3s.device.Kis2000Manager;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.device.WoosimManager;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import com.woosim.printer.WoosimBarcode;
import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps one list (mArrList) and four running totals. Query results add to them, and
 * every print path reads from them, so whatever has been loaded at print time is what gets
 * printed.
 */
public class CustBalnAct extends Jego3SAppCompatActivity {

	/**
	 * Request code for the customer finder. onActivityResult matches only this code, and it reads
	 * the picked customer from that result.
	 */
	private final int ACT_FIND_CUST = 0;

	/**
	 * Ids of the two print entries in group Menu.NONE. PrintTask receives the chosen id as text
	 * and compares it with String.valueOf of these values to pick the report layout.
	 */
	private final int MENU_PRINT_STATUS_TABLE = 0;
	private final int MENU_PRINT_DAILY_TABLE = 1;
	private final int MENU_QUERY_COUNT = 2;


	/**
	 * Ids for the page-size submenu and its entries. All of them sit in menu group 2, and
	 * onOptionsItemSelected checks the group before the id.
	 */
	private final int MENU_SEARCH_COUNT = 2;
	private final int MENU_SEARCH_COUNT_500 = 3;
	private final int MENU_SEARCH_COUNT_1000 = 4;
	private final int MENU_SEARCH_COUNT_3000 = 5;
	private final int MENU_SEARCH_COUNT_5000 = 6;

	private Toolbar mTopToolbar;
    /**
     * The last menu item the user selected. printBixlon, PrintTask, PrintTaskXPDA and
     * PrintPM500Task read its id to choose between the status table and the daily totals table.
     */
    private MenuItem mCheckMenuKind;
    private XPDAPrint mXPDAPrint;
    private SharedPreferences mSharePref;

	/**
	 * Mode 0 uses the purchase tables, labels and permission; mode 1 uses the sales ones. Mode 1
	 * is also the default when the intent carries no "bizmode" extra.
	 */
	private int mBizMode = 1;

	private EditText mEdtCName;
	private ImageView mBluetoothStatus;
    private Button mBtnDate1, mBtnDate2, mBtnDateCall;
    private CheckBox mChkNonTrading, mChkZeroHidden;

    private View mLayoutListHead;
    private ListView mLstvMain;
    /**
     * False while a query is running, so the scroll listener will not ask for another page.
     * QuerySvTask sets it back to true when its result arrives.
     */
    private boolean mOnScrollFlag;
    /**
     * Rows shown by the adapter and printed by every print path. QuerySvTask appends to this list,
     * and iniTotAmt clears it.
     */
    private ArrayList<CustBaln1Adt.CustBaln1Item> mArrList;
    private CustBaln1Adt mListAdapt;
    
    private TextView mTxtTotPreBaln, mTxtTotSale, mTxtTotRecv, mTxtTotCurBaln;
	private TextView mTitle;
    /**
     * Sums over all pages loaded so far. Only iniTotAmt resets them, so each new page adds onto
     * the totals of earlier pages.
     */
    private double mTotPreBaln=0, mTotSale=0, mTotRecv=0, mTotCurBaln=0;
    private MyApp myapp;
	private TblCust mTCust;
	private WoosimService mWoosim;
	private WoosimManager mPrintService;
	private BluetoothAdapter  mBluetoothAdapter;
	private final int REQUEST_ENABLE_BT = 1;

	private Kis2000Manager mKis;
	private ProgressDialog mProgDiag;
	private IDevice m_device;
	private String mDeviceKind;
	private int mPrintStatus;

	/**
	 * Alignment codes used only by printWoosimMsgLine, which turns them into Woosim alignment
	 * commands. An unknown code falls back to left.
	 */
	private final int ALIGNMENT_LEFT = 1;
	private final int ALIGNMENT_CENTER = 2;
	private final int ALIGNMENT_RIGHT = 3;
	/**
	 * isLoading is true while the last list row is on screen. searchEndFlag is set once a page
	 * comes back empty or null.
	 */
	private boolean isLoading = false;
	private boolean searchEndFlag = false;

	/**
	 * Cleared during a fling so that mOnClick ignores taps until scrolling settles, then set again
	 * on any other scroll state.
	 */
	private boolean searchEnable = true;
	/**
	 * Offset and page size for the SQL limit clause. mItemCount is replaced by the saved
	 * "search_count_CustBalnAct" preference in initGetIntent, and by the submenu choice.
	 */
	private int mLimitStart = 0;
	private int mItemCount = 500;

	private Boolean mUseCustBarcode;
	private String mScannerKind = "";
	private int m_iSearchCount = 500;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The views must exist before initGetIntent runs, because it styles the toolbar, relabels
		// columns and restores checkbox state. A failed permission check finishes the activity
		// before any scanner setup takes place.
		super.onCreate(savedInstanceState);
		if(((MyApp) getApplication()).isUseNewLayOut){
			setContentView(R.layout.cust_baln1_new);
		}else{
			setContentView(R.layout.cust_baln1);
		}
        initActivityCommon();

		if (!initGetIntent()) {
			finish();
			return;
		}


		mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
		mScannerKind = mSharePref.getString("scaner_kind", "none");

		// For the XPDA, PM500 and PM90 scanners, the activity stores itself in their shared static
		// fields under the name "mCustBalnAct". Any other scanner kind connects through MyApp and
		// refreshes the status icon instead.
		if(mUseCustBarcode) {
			if(myapp.isUseScanner()){
				if(mScannerKind.equals("XPDA")) {
					MyApp.mXPDAScanner.InitObject();
					MyApp.mXPDAScanner.mCustBalnAct = this;
					MyApp.mXPDAScanner.mActivityName = "mCustBalnAct";
				}else if(mScannerKind.equals("PM500")){
					PM500ScannerUtill.InitObject();
					PM500ScannerUtill.mCustBalnAct = this;
					PM500ScannerUtill.mActivityName = "mCustBalnAct";
				}else if(mScannerKind.equals("PM90")){
					PM90ScannerUtill.InitObject();
					PM90ScannerUtill.mCustBalnAct = this;
					PM90ScannerUtill.mActivityName = "mCustBalnAct";
				}else{
					myapp.scannerConnect(true);
					barcodeStausImageChange();
				}
			}
		}

		// Tapping the right-hand drawable of the name field opens the customer finder, the same as
		// the keyboard action does.
		mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindCust(false);
				return true;
			}
		});

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// The printer kind is read here, once. startPrint, PrintTask and onStart all branch on
		// substrings of mDeviceKind.
		mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind", "none");
		mScannerKind = PreferenceManager.getDefaultSharedPreferences(this).getString("scaner_kind", "none");
	}

	private void iniTotAmt() {
		// Puts paging back to offset 0 and clears the list, the end flag and the totals, so the
		// next queryList starts a fresh result. Both the query button and a new customer pick call
		// this before querying.
		mArrList.clear();
		searchEndFlag = false;
		mLimitStart = 0;
		mTotPreBaln = mTotSale = mTotRecv = mTotCurBaln = 0;
	}

    private void initActivityCommon() {
		// The order matters: myapp and mSharePref must be set before initViews, which reads
		// myapp.isUseNewLayOut and builds the adapter with myapp.
		myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
    }



	private void barcodeStausImageChange() {
		// Picks the connected or disabled Bluetooth icon, in the variant that matches the layout,
		// from the result of myapp.scannerConnect(true, ""). It does nothing unless the
		// customer-barcode option and a scanner are both enabled.
		if(mUseCustBarcode) {
			if(myapp.isUseScanner()){
				if(myapp.scannerConnect(true,"")) {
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
	}
    
    private void initViews() {
		mOnScrollFlag = true;
        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
		mEdtCName.addTextChangedListener(txtCNameWatcher);
		mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any action id above 0, such as Done or Search from the keyboard, opens the
				// finder with the typed text. Returning false lets the field run its default
				// handling as well.
				if(actionId > 0) startActOnFindCust(false);
				return false;
			}
		});
        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		// Both date buttons start at today. Their text is the only source of the date range for
		// queryList and for every print path.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());

		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

		if (myapp.isUseNewLayOut) {
			mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
		}
        mChkNonTrading = (CheckBox) findViewById(R.id.chk_non_trading);
        
        mLstvMain = (ListView) findViewById(R.id.list_main);
		// The adapter holds this same list object. Later adds and clears therefore only need
		// notifyDataSetChanged, not a new adapter.
		mArrList = new ArrayList<CustBaln1Adt.CustBaln1Item>();
        mListAdapt = new CustBaln1Adt(this, R.layout.cust_baln1_row, mArrList, myapp);
    	mLstvMain.setAdapter(mListAdapt);
    	mLstvMain.setOnScrollListener(onScroll);
        
        mTxtTotPreBaln = (TextView) findViewById(R.id.txt_tot_prebaln);
        mTxtTotSale = (TextView) findViewById(R.id.txt_tot_sale);
        mTxtTotRecv = (TextView) findViewById(R.id.txt_tot_recv);
        mTxtTotCurBaln = (TextView) findViewById(R.id.txt_tot_curbaln);
        
        mChkZeroHidden = (CheckBox) findViewById(R.id.chk_zero_hidden);
        mLayoutListHead = findViewById(R.id.layout_listhead);
		if(myapp.isUseNewLayOut){
			mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
		}
    }

    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener(){
    	@Override
    	public void onScroll( AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
    		// Example: with 20 rows, first visible 15 and 5 visible, 15 + 5 >= 20, so the bottom
    		// counts as reached. An empty list never counts.
    		isLoading = totalItemCount > 0 && firstVisibleItem +visibleItemCount >= totalItemCount;
    		
    	}
    	@Override
    	public void onScrollStateChanged(AbsListView view, int scrollState) {
    		// A page is requested only when three things hold: the bottom was reached, scrolling
    		// has stopped, and no query is in flight. The previous QuerySvTask already advanced
    		// mLimitStart, so this fetches the next rows and adds them to the existing totals.
    		if(isLoading && (scrollState==SCROLL_STATE_IDLE) && mOnScrollFlag) {
    			searchEnable = true;
    			setRequestData();
    		}else if(scrollState == SCROLL_STATE_FLING){
    			searchEnable = false;
    		}else{
    			searchEnable = true;
    		}

    	}
    	private void setRequestData() {
    	    queryList();
    	}
    };
    
    private boolean initGetIntent() {
		// Checks the permission for the current mode, then sets the titles, labels and checkbox
		// defaults for that mode. It returns false only when the permission is missing.
		mBizMode = getIntent().getIntExtra("bizmode", 1);
		if (	(mBizMode == 0 && !myapp.newAuthz.GetValue("CustomerBalanceReportUC_BUY", 0))
				|| (mBizMode == 1 && !myapp.newAuthz.GetValue("CustomerBalanceReportUC_SALE", 0))) {
			MJToast.Show( getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
			return false;
		}else{
			// mTopToolbar is assigned in initViews only under the new layout, so it is used here
			// only under the same flag.
			if(myapp.isUseNewLayOut){
				Drawable draw = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
				mTopToolbar.setOverflowIcon(draw);
				mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
				mTopToolbar.setTitleTextColor(Color.BLACK);
				mTopToolbar.setTitleMarginStart(50);
			}

			// Purchase mode relabels the column headers and total labels and uses the buy header
			// background. Sale mode keeps the layout's labels and makes the zero-balance checkbox
			// visible; only sale mode sets it visible here.
			if (mBizMode == 0) {
				setTitle(getTitle() + " - 미불현황");
				if(myapp.isUseNewLayOut){
					mTopToolbar.setTitle(" - 미불현황");
					((TextView)findViewById(R.id.list_head_1)).setTextColor(Color.BLACK);
					((TextView)findViewById(R.id.list_head_2)).setTextColor(Color.BLACK);
					((TextView)findViewById(R.id.lbl_saletot_text)).setTextColor(Color.BLACK);
					((TextView)findViewById(R.id.lbl_recvtot_text)).setTextColor(Color.BLACK);
				}
				((TextView)findViewById(R.id.lbl_saletot_text)).setText("매입");
				((TextView)findViewById(R.id.lbl_recvtot_text)).setText("출금");
				((TextView)findViewById(R.id.lbl_tot_sale)).setText("총매입:");
				((TextView)findViewById(R.id.lbl_tot_recv)).setText("총출금:");


    			mChkNonTrading.setChecked(mSharePref.getBoolean("non_trading_hidden_buy", false));
    			mLayoutListHead.setBackgroundResource(R.drawable.layout_list_header_buy);
    		} else {
				setTitle(getTitle() + " - 미수현황");
				if(myapp.isUseNewLayOut){
					mTopToolbar.setTitle(" - 미수현황");
				}
				mChkNonTrading.setChecked(mSharePref.getBoolean("non_trading_hidden_sale", false));
    			mChkZeroHidden.setVisibility(View.VISIBLE);
    		}
		}
		
		// The page size is restored from preferences on every start. The default of 500 matches
		// the first submenu choice.
		mItemCount = mSharePref.getInt("search_count_CustBalnAct", 500);
		return true;
	}

    @Override
	public void onResume() {
		super.onResume();
		// Without an employee code the screen closes. queryList also filters by this code when the
		// user lacks the other-customer permission.
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())){
			finish();
		}

		mScannerKind = mSharePref.getString("scaner_kind", "none");
		if(myapp.isUseScanner()) {

			if(mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				MyApp.mXPDAScanner.mCustBalnAct = this;
				MyApp.mXPDAScanner.mActivityName = "mCustBalnAct";
			}else if(mScannerKind.equals("PM500")){
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mCustBalnAct = this;
				PM500ScannerUtill.mActivityName = "mCustBalnAct";
			}else if(mScannerKind.equals("PM90")){
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mCustBalnAct = this;
				PM90ScannerUtill.mActivityName = "mCustBalnAct";
			}else{
				// Other scanner kinds deliver their events as broadcasts to mScannerReceiver. It
				// is registered here and unregistered in onPause, so it only receives while the
				// activity is in the foreground.
				IntentFilter filter = new IntentFilter();
				filter.addAction("kr.co.mijinsoft.jego1.scanner");
				registerReceiver(mScannerReceiver, filter);
				barcodeStausImageChange();
			}
		}


	}

    @Override
	protected void onPause() {
		super.onPause();

		// Unregisters under the same scanner-kind test that onResume used for registering, so each
		// registration has a matching unregister.
		if(myapp.isUseScanner()) {
			if (mScannerKind != null) {
				if (mScannerKind.equals("XPDA") || mScannerKind.equals("PM500") || mScannerKind.equals("PM90")) {
				} else {
					unregisterReceiver(mScannerReceiver);
				}
			} else {
				unregisterReceiver(mScannerReceiver);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the non-trading checkbox under a key for the current mode. initGetIntent restores
		// it from the same key on the next start.
		SharedPreferences.Editor prefEditor = mSharePref.edit();
		if(mBizMode == 0){
			prefEditor.putBoolean("non_trading_hidden_buy", mChkNonTrading.isChecked());
		}else{
			prefEditor.putBoolean("non_trading_hidden_sale", mChkNonTrading.isChecked());
		}
		prefEditor.commit();
	}
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // A state-change message only refreshes the Bluetooth icon. A barcode message passes
            // its "msgdata" text to ReadBarCodeData.
            switch(intent.getIntExtra("msgwhat", 0)){
            case MyApp.SCANNER_STATE_CHANGE:
            	intent.getIntExtra("msgarg1", 0);
            	barcodeStausImageChange();
            	break;
            case MyApp.SCANNER_BARCODE_READ:
            	String msgData = intent.getStringExtra("msgdata");
            	ReadBarCodeData(msgData);
            	break;
            }
        }
    };

	public void ReadBarCodeData(String strData) {
		// The broadcast receiver also calls this. A scan is used only while the customer-barcode
		// option is on and the name field has focus; the scan replaces the text and opens the
		// finder with use_barcode true.
		if(strData == null) return;

		if(mUseCustBarcode && mEdtCName.isFocused()) {
			mEdtCName.setText(strData);
			startActOnFindCust(true);
		}
	}

    public void mOnClick(View v) {
    	// Taps are ignored during a fling, while searchEnable is false.
    	if(!searchEnable){return;}

    	switch(v.getId()) {
        	case R.id.btn_date1:
        		callDatePicker(mBtnDate1);        		
        		break;
        	case R.id.btn_date2:
        		callDatePicker(mBtnDate2);
        		break;
			case R.id.title_right_text:
				if(mUseCustBarcode) {
					if(myapp.isUseScanner()){
						myapp.scannerConnect(false);
						barcodeStausImageChange();
					}
				}
				break;
        	// A query-button tap always starts a new search from offset 0 with cleared totals,
        	// using the current dates and checkboxes.
        	case R.id.btn_query:
				iniTotAmt();
        		queryList();
        		break;
    	}
    }
    
    private void startActOnFindCust(Boolean onBarcode) {
		Intent nextAct = new Intent(CustBalnAct.this, CustFindAct.class);
		nextAct.putExtra("bizmode", mBizMode);
		nextAct.putExtra("use_barcode", onBarcode);
		// input_str is sent only while no customer is selected (tag null). After a pick, the
		// finder therefore opens without the previous name as a filter.
		if(mEdtCName.getTag() == null) {
			nextAct.putExtra("input_str", mEdtCName.getText().toString()) ;
		}
		// get_fulldata asks the finder for a complete TblCust parcel, which onActivityResult reads
		// under the key "tblcust".
		nextAct.putExtra("get_fulldata", true);	
		startActivityForResult(nextAct, ACT_FIND_CUST);
	}
        
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result returns before the request code is checked, so the list and totals
		// stay as they were.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch(requestCode) {
		case ACT_FIND_CUST:
			iniTotAmt();

			mTCust = (TblCust) data.getExtras().getParcelable("tblcust");
			mEdtCName.setTag(null);// 텍스트 changed 이벤트에 반응하지 않도록
			// The name field shows either the full name or the alias, based on
			// save_check_cust_name; QuerySvTask uses the same setting for list rows. The customer
			// code goes into the tag afterwards, and queryList then limits the query to that
			// customer.
			if(mSharePref.getBoolean("save_check_cust_name", false)) {
				mEdtCName.setText(mTCust.compname);
			} else {
				mEdtCName.setText(mTCust.compalias);
			}
			mEdtCName.setTag(mTCust.code);
			queryList();
			break;		
		}
	}


	private  void queryList(){

		String date1 = mBtnDate1.getText().toString();
		String date2 = mBtnDate2.getText().toString();
		// The carry-over covers everything up to the day before date1, so that a row's balance is
		// carry-over + stot - rtot with no overlap with the period.
		String dealdate = DateTimeUtil.DateAddDays(date1, -1);
		String mst_tab, det_tab, acc_tab, init_field;
		int biztype;
		// The mode picks the tables. The master and detail tables are joined on midx and summed by
		// tot_amt; the receive or payment table is summed as amount + dc + usepoint; the
		// opening-balance column matches the mode. The carry-over subquery negates the receipts so
		// they subtract, and its having clause drops customers whose carry-over nets to zero.
		if (mBizMode == 0) {
			mst_tab = "buy_m";
			det_tab = "buy_d";
			acc_tab = "payment";
			init_field = "begin_arrear";
			biztype = 1;
		} else {
			mst_tab = "sale_m";
			det_tab = "sale_d";
			acc_tab = "receive";
			init_field = "begin_recvbl";
			biztype = 0;
		}

		// 이월(pre), 기간 매출(stot), 기간 수금(rtot)을 거래처별로 계산
		String s = "select c.code, c.comp_alias, c.comp_name, b.pre, s.stot, r.rtot" +
							" from customers c " +
							"left join(" +
								"select ccode, sum(tot) pre from (" +
									" select ccode, " + init_field + " tot from customer_begin_balance where yyyymm = '000000' and " + init_field + " <> 0" + // 이월미
									" union all " +
									"select ccode, sum(tot_amt) from " + mst_tab + " s inner join " + det_tab + " d on s.midx = d.midx " +
									" where dealdate between '0000-00-00' and '" + dealdate + "' group by ccode" +
									" union all " +
									"select ccode, sum(amount + dc + usepoint)*-1 from " + acc_tab +
									" where dealdate between '0000-00-00' and '" + dealdate + "' group by ccode" +
								" ) t1 group by ccode having sum(tot) <> 0" +
							" ) b on c.code = b.ccode";

		// When a customer is selected, only that code is queried. The biztype, office, trading and
		// charge filters below are skipped.
		if (mEdtCName.getTag() != null) {
			s += " left join (select ccode, sum(tot_amt) stot from " + mst_tab + " s inner join " + det_tab + " d on s.midx = d.midx " +
				" where dealdate between '" + date1 +"' and '"+ date2 +"'" +
				" group by ccode) s on c.code = s.ccode" +
				" left join (select ccode, sum(amount + dc + usepoint) rtot from " + acc_tab +
				" where dealdate between '" + date1 +"' and '"+ date2 +"'" +
				" group by ccode) r on c.code = r.ccode" +
				" where c.hidden=0" +
				" and c.code='"+ mEdtCName.getTag() +"'";

		} else {
			// With no selection, the query covers visible customers. It excludes those whose
			// biztype equals the mode's biztype value and keeps those of this office or those
			// marked custshare=1.
			s += " left join (select ccode, sum(tot_amt) stot from " + mst_tab + " s inner join " + det_tab + " d on s.midx = d.midx " +
				" where dealdate between '" + date1 +"' and '"+ date2 +"'" +
				" group by ccode) s on c.code = s.ccode" +
				" left join (select ccode, sum(amount + dc + usepoint) rtot from " + acc_tab +
				" where dealdate between '" + date1 +"' and '"+ date2 +"'" +
				" group by ccode) r on c.code = r.ccode" +
				" where c.hidden=0" +
				" and c.biztype <> " + biztype +
				" and (c.ocode=" + myapp.getOfcCode() + " or c.custshare=1)";
			
			// Checked keeps only customers with sales or receipts inside the period. Unchecked
			// also keeps customers whose only figure is a non-zero carry-over.
			if(mChkNonTrading.isChecked()) {
				s += " AND (s.stot IS NOT NULL OR r.rtot IS NOT NULL)" ;
			} else {
				s += " AND (b.pre IS NOT NULL " +
					" OR s.stot IS NOT NULL" +
					" OR r.rtot IS NOT NULL) ";
			}
			// Without the other-customer permission, only customers whose charge_code is the
			// logged-in employee are listed.
			if ( !myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0) ) {
				s += " and c.charge_code = '" + myapp.getEmpCode() +"'";
			}
		}

		// The limit clause pages through the ordered result. For example, with mLimitStart 500 and
		// mItemCount 500 it reads " limit 500,500", which is rows 501 to 1000.
		s += " order by c.comp_alias";
		String limitQ = " limit "+mLimitStart+","+mItemCount;
		s+=limitQ;

		// Index 0 is the job id that QuerySvTask parses and checks; index 1 is the SQL sent to the
		// server.
		String[] sql = new String[]{"0", s};
		new QuerySvTask().execute(sql);
	}
			    
    private void callDatePicker(Button call) {
		// Reads the button text by fixed character positions, so the text must have the YYYY-MM-DD
		// layout that onDateSet writes. The month is reduced by 1 because DatePickerDialog counts
		// months from 0.
		String str = call.getText().toString();
		int year = Integer.parseInt(str.substring(0, 4));
		int month = Integer.parseInt(str.substring(5, 7)) - 1;
		int day = Integer.parseInt(str.substring(8, 10));
		// Remembers which button opened the picker so that the shared mDateSetListener writes back
		// to the right one.
		mBtnDateCall = call;
		new DatePickerDialog(this, mDateSetListener, year, month, day).show();
	}
    
    DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	// monthOfYear is 0-based, so 1 is added, and each part is zero-padded; for example,
        	// monthOfYear 0 becomes "01".
        	String date_msg = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, monthOfYear +1, dayOfMonth);
			mBtnDateCall.setText(date_msg);
        }
    };

	private Boolean checkBluetoothAdapter() {
		// Returns true on an emulator, or when Bluetooth is on or turning on. It also stores the
		// adapter that ConnectWoosim uses later, so ConnectWoosim relies on onStart having run
		// this first.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if( !myapp.isAndroidEmulator() && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON) {
			return false;
		} else {
			return true;
		}	
	}	
	
	@Override
	protected void onStart(){
		super.onStart();
		if( !checkBluetoothAdapter() ) return;
		
		// Woosim printers are connected on demand in ConnectWoosim, so nothing starts here for
		// them. Every other kind gets an IDevice, created once and started on each onStart, and
		// onStop stops it.
		if(mDeviceKind.contains("woosim")) {			
			
		}else {
			if( m_device == null) {
				// Toasts go through runOnUiThread so they appear on the UI thread whichever thread
				// reports the status. Statuses 1, 4, 5 and 6 have their own messages, 0 is
				// ignored, and any other value shows the default message.
				m_device = IDevice.CreateInstance(this, mSharePref.getString("printer_kind", "none"), IDevice.DEVICE_MODE_PRINTER, new IDeviceListener() {				
					@Override
					public void onChangedState(int status) {
						switch(status) {
						case 0:
							break;
						case 1:
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "영수증 출력 준비가 완료되었습니다.");									
								}
							});
							break;
						case 4:
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
								}
							});						
							break;
						case 5:
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "프린터가 감지되지 않습니다.");
								}
							});
							break;
						case 6:
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "프린터가 응답하지 않아 출력이 되지 않습니다.");
								}
							});
							break;
						default:
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.");
								}
							});						
							break;
						}
					}
					
					@Override
					public void onReadCard(String paramString) {					
					}			
					@Override
					public Activity onRequestActivity() {
						return null;
					}
				});
			}
			
			if(m_device != null) {
				m_device.start();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// Stops the device on every onStop; the next onStart starts the same instance again.
		if(m_device != null) {
			m_device.stop();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The two print entries are in group Menu.NONE and have titles for the current mode. The
		// page-size entries are in group 2, under a submenu whose header is also in group 2.
		menu.add(Menu.NONE, MENU_PRINT_STATUS_TABLE, Menu.NONE, (mBizMode==0)?"미불현황 인쇄":"미수현황 인쇄");
		menu.add(Menu.NONE, MENU_PRINT_DAILY_TABLE, Menu.NONE, (mBizMode==0)?"매입일계 인쇄":"매출일계 인쇄");

		SubMenu sub = menu.addSubMenu(2, MENU_SEARCH_COUNT, Menu.NONE, "자료조회수").setIcon(R.drawable.btn_sort);
		sub.add(2, MENU_SEARCH_COUNT_500, Menu.NONE, "500건");
		sub.add(2, MENU_SEARCH_COUNT_1000, Menu.NONE, "1,000건");
		sub.add(2, MENU_SEARCH_COUNT_3000, Menu.NONE, "3,000건");
		sub.add(2, MENU_SEARCH_COUNT_5000, Menu.NONE, "5,000건");
	    return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {    	
    	// Saved before the group check, so a page-size choice overwrites it as well. The print
    	// routines read it after a print entry and its confirmation dialog.
    	mCheckMenuKind = item;
    	
    	if(item.getGroupId() == Menu.NONE) {
	    	switch (item.getItemId()) {
	    	case MENU_PRINT_STATUS_TABLE:
	    		// With nothing loaded, only a toast is shown. Otherwise a confirmation dialog
	    		// calls startPrint, and both print entries share that path.
	    		if(mArrList.size() == 0) {
	        		    MJToast.Show(getApplicationContext(), "검색된 내역이 없습니다.");
	    		}else {
	    				AlertDialog.Builder builder = new AlertDialog.Builder(CustBalnAct.this).setTitle("알림").setMessage((mBizMode==0)?"미불현황을 출력하시겠습니까?":"미수현황을 출력하시겠습니까?")
	    						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					    							public void onClick(DialogInterface dialog, int which) {
					    								startPrint();
					    							}
					    						})
	    						.setNegativeButton("취소",null);
	    				builder.show();
	    		}
	    		break;
	    	case MENU_PRINT_DAILY_TABLE:
	    		if(mArrList.size() == 0) {
	        		    MJToast.Show(getApplicationContext(), "검색된 내역이 없습니다.");
	    		}else {
		    			AlertDialog.Builder builder = new AlertDialog.Builder(CustBalnAct.this).setTitle("알림").setMessage((mBizMode==0)?"매입 일계를 출력하시겠습니까?":"매출 일계를 출력하시겠습니까?")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																startPrint();
															}
														})
						.setNegativeButton("취소",null);
		    			builder.show();

	    		}
	    		break;
	    	}
    	} else if(item.getGroupId() == 2) {
			// An id that matches no size, such as the submenu header itself, leaves mItemCount
			// unchanged but still saves it. The new size takes effect from the next page request;
			// mLimitStart is not recalculated.
			if(item.getItemId() == MENU_SEARCH_COUNT_500) {
    			mItemCount = 500;
    		}else if(item.getItemId() == MENU_SEARCH_COUNT_1000){
    			mItemCount = 1000;
    		}else if(item.getItemId() == MENU_SEARCH_COUNT_3000){
    			mItemCount = 3000;
    		}else if(item.getItemId() == MENU_SEARCH_COUNT_5000){
    			mItemCount = 5000;
    		}

    		SharedPreferences.Editor prefEditor = mSharePref.edit();
			prefEditor.putInt("search_count_CustBalnAct", mItemCount);
			prefEditor.commit();
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    private void printBixlon(){
    	
    	// Builds a JSON document of numbered print entries. It sends the document to another app
    	// as the data URI of that app's launch intent. It only runs when the printer kind contains
    	// "spp-r215".
    	String strContent = "";
       	String printHead = "";
    	
		strContent = "";

		//타이틀
		if(mCheckMenuKind.getItemId() == MENU_PRINT_STATUS_TABLE) {
    		printHead = (mBizMode==0)?"미불현황\n":"미수현황\n";
    	}else if(mCheckMenuKind.getItemId() == MENU_PRINT_DAILY_TABLE) {
    		printHead = (mBizMode==0)?"매입 일계표\n":"매출 일계표\n";
    	}
    	
		JSONObject printTexts = new JSONObject();
		JSONObject contextObj = new JSONObject();
		// Entries are keyed Contents.printText(1), (2) and so on. key_idx rises before each put,
		// so numbering starts at 1 and follows print order.
		int key_idx = 0;

		try {
			if(mDeviceKind.contains("spp-r215")){

				JSONObject printConfigs = new JSONObject();
				printConfigs.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));
				printTexts.put("Contents.config", printConfigs); // 프린터 설정

				JSONObject resultContents = new JSONObject();
				resultContents.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
				printTexts.put("Contents.resultContents", resultContents); // 결과값을 반환해 줄 패키지 네임
	
				//타이틀 출력 (정렬 인덱스: 0 left, 1 center, 2 right)
				contextObj = createTextContext(printHead  + "\n", 1, true, true, 2, 0);
				key_idx++;
				printTexts.put("Contents.printText(" + key_idx + ")", contextObj);
				strContent = "발행 일시 : " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA).format(new Date()) + "\n";
				strContent += "-------------------------------";
				strContent += "기간 : " + mBtnDate1.getText().toString() + " - " + mBtnDate2.getText().toString() + "\n";
				strContent += "===============================";
				contextObj = createTextContext(strContent, 0, false, false, 1, 0);
				key_idx++;
				printTexts.put("Contents.printText(" + key_idx + ")", contextObj);
				
				//타이틀
				contextObj = createTextContext("내    역\n",  1, true, false, 2, 0);
				key_idx++;
				printTexts.put("Contents.printText(" + key_idx + ")", contextObj);

				//타이틀
				contextObj = createTextContext("===============================", 1, true, false, 1, 0);
				key_idx++;
				printTexts.put("Contents.printText(" + key_idx + ")", contextObj);

				//타이틀
				strContent = "";

				if(mCheckMenuKind.getItemId() == MENU_PRINT_STATUS_TABLE) {
					strContent += (mBizMode==0)?" 거래처명            최종미불금 \n":" 거래처명            최종미수금 \n";
					strContent += "-------------------------------";
	
					contextObj = createTextContext(strContent,  0, false, false, 1, 0);
					key_idx++;
					printTexts.put("Contents.printText(" + key_idx + ")", contextObj);

					strContent = "";
	
					// 거래처 명 표기
					for(int i = 0; i < mArrList.size(); i++){
						// Each customer adds the alias padded by KorRPad to 15, two spaces, and
						// the balance padded by NumPad to 15. No newline is added between
						// customers.
						strContent += PrintUtil.KorRPad(mArrList.get(i).custAlias, 15);
						strContent += "  ";
						strContent += PrintUtil.NumPad(mArrList.get(i).curBaln, 15, myapp.getWonDecNum());
					}
	
					// 총미수액 표기
					if(mBizMode == 1) {
						if(mArrList.size() > 1) {
							strContent += "-------------------------------";
							strContent += PrintUtil.KorRPad("미수합계:", 15);
							strContent += "  ";
							strContent += PrintUtil.NumPad(mTotCurBaln, 15, myapp.getWonDecNum());
						}
					}
					key_idx++;
					contextObj = createTextContext(strContent,  0, false, false, 1, 0);
					printTexts.put("Contents.printText(" + key_idx + ")", contextObj); 								
				}else if(mCheckMenuKind.getItemId() == MENU_PRINT_DAILY_TABLE) {
					// The daily table prints the four running totals, each padded by NumPad to 23,
					// in purchase or sales wording.
					strContent += "총이월 : " + PrintUtil.NumPad(mTotPreBaln, 23, myapp.getWonDecNum()) + "\n";
					strContent += (mBizMode==0)?"총매입 : ":"총매출 : ";
					strContent += PrintUtil.NumPad(mTotSale, 23, myapp.getWonDecNum()) + "\n";
					strContent += (mBizMode==0)?"총출금 : ":"총입금 : ";
					strContent += PrintUtil.NumPad(mTotRecv, 23, myapp.getWonDecNum()) + "\n";
					strContent += "총잔액 : " + PrintUtil.NumPad(mTotCurBaln, 23, myapp.getWonDecNum());

					key_idx++;
					contextObj = createTextContext(strContent,  0, false, false, 1, 0);
					printTexts.put("Contents.printText(" + key_idx + ")", contextObj); 								
				}else {
					key_idx++;
					contextObj = createTextContext(strContent,  0, false, false, 1, 0);
					printTexts.put("Contents.printText(" + key_idx + ")", contextObj);
				}

				strContent = "===============================";
				strContent += "\n\n\n\n\n\n";

				key_idx++;
				contextObj = createTextContext(strContent,  0, false, false, 1, 0);
				printTexts.put("Contents.printText(" + key_idx + ")", contextObj);
	
				String strScheme = "paymentApp://?";
				String strPrintData = strScheme + printTexts.toString();
				
				// URI에서 특수한 의미를 갖는 % 와 # 문자 이스케이프
				strPrintData = strPrintData.replace("%", "%25"); 
				strPrintData = strPrintData.replace("#", "%23"); 
		
				//intent함수 설정
				PackageManager pm = getPackageManager();
				Intent mIntent = pm.getLaunchIntentForPackage("com.bixolon.icpayksn"); 			
				mIntent.setData(Uri.parse(strPrintData));
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 100 is not matched in onActivityResult, which handles only
				// ACT_FIND_CUST.
				startActivityForResult(mIntent, 100);
			}

		}catch ( JSONException e ) {
			
		}
			
    }
    
    private JSONObject createTextContext( String strContent, int alignment, boolean isBold, boolean isUnderline, int fontSize, int delayPrint ){
    	// Turns one text block into the attribute keys that printBixlon's entries use, with flags
    	// as "YES" or "NO" and numbers as text. An alignment above 2 is clamped; for example, 3
    	// becomes 2 and maps to "right".
    	JSONObject textCon = new JSONObject();
   	
    	String align[] = {"left", "center", "right", null};
    	
    	if(alignment > 2) alignment = 2;

        try {
       		textCon.put("Attributes.contents", strContent);
       		textCon.put("Attributes.alignment", align[alignment]);
       		textCon.put("Attributes.isBold", isBold ? "YES" : "NO");
       		textCon.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");
       		textCon.put("Attributes.fontSize", Integer.toString(fontSize));
       		if(delayPrint >= 0){
       			textCon.put("Attributes.delayPrint", Integer.toString(delayPrint));
       		}else{
       			textCon.put("Attributes.delayPrint", "-"+Integer.toString(delayPrint));
       		}    		      		
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	return textCon;
    }    
    
    
    private void startPrint(){
    	
    	// Chooses the print path from substrings of the printer kind, in this order: spp-r215,
    	// xpda, pm500 (case-insensitive), woosim, and otherwise the generic IDevice created in
    	// onStart.
    	if ( mDeviceKind.contains("spp-r215") ) {
    		printBixlon();
    	}else if(mDeviceKind.contains("xpda")) {
			printXPDA();
		}else if(mDeviceKind.toLowerCase().contains("pm500")) {
			new PrintPM500Task().execute();
		}else if(mDeviceKind.contains("woosim")) {
			ConnectWoosim();
    	}else {	    	
	    	if(m_device != null) {
	    		// Prints only at state 1, the value for which the device listener shows its
	    		// readiness toast. Otherwise it restarts the device and asks the user to try
	    		// again.
	    		if(m_device.getState() == 1) {
	    			MJToast.Show( getApplicationContext(), "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");    		
				    new PrintTask().execute(mBtnDate1.getText().toString(), mBtnDate2.getText().toString(), String.valueOf(mCheckMenuKind.getItemId()));
	    		}else {
	    			MJToast.Show( getApplicationContext(), "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.");
	    			m_device.start();
	    		}
	    	} else {
	    		MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
	    	}
    	}
    }


	private void printXPDA()
	{
		mXPDAPrint = new XPDAPrint();

		// If XPDAPrint.Init fails, a dialog that cannot be cancelled is shown, and its OK button
		// closes this activity.
		if (mXPDAPrint.Init(CustBalnAct.this)) {
			new PrintTaskXPDA().execute();

		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.no_printer);
			alertDialog.setMessage(R.string.no_printer_summary);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertDialog.show();
		}
	}

	private String getMonetaryUnit(Double dPrice){
		String pattern="";
		pattern = "%,d";
		// Math.round rounds half up, and %,d adds grouping separators for the default locale. For
		// example, 1234567.5 becomes 1234568 and then "1,234,568" where the comma is the
		// separator.
		Long lng = Long.valueOf(Math.round(dPrice)); // 소수 이하의 값 반올림
		String strMoney = String.format(pattern, lng);
		return strMoney;
	}
    
    /**
     * Prints through Woosim commands or through the generic IDevice. params are date1, date2 and
     * the chosen menu id as text, and the task reads mArrList and the totals directly from the
     * background thread.
     */
    private class PrintTask extends AsyncTask<String, Void, Boolean>{

    	private StringBuffer m_stringBuffer;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// A single buffer is reused for each line and cleared after that line is sent.
    		m_stringBuffer = new StringBuffer();    		
    		mProgDiag.setTitle("영수증");
        	mProgDiag.setMessage("영수증 출력중입니다.");
        	mProgDiag.show();    	
    	};
    	
    	@Override
		protected Boolean doInBackground(String... params) {
			// 타이틀
			String printHead = "";
			
            if(String.valueOf(MENU_PRINT_STATUS_TABLE).equals(params[2])) {
        		printHead = (mBizMode==0)?"미불현황\n":"미수현황\n";
        	}else if(String.valueOf(MENU_PRINT_DAILY_TABLE).equals(params[2])) {
        		printHead = (mBizMode==0)?"매입 일계표\n":"매출 일계표\n";
        	}

			if(mDeviceKind.contains("woosim")) {
				// On Woosim, the title is bold, centered and at double width and height. Separator
				// lines are sent as literal text because there is no printLine call on that path.
				printWoosimMsgLine(true, false, false, 2, 2, ALIGNMENT_CENTER, printHead);
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "================================");
			}else {
				m_device.setFontStyle(true, true, false, 2, 2, 20);
				m_device.print(printHead);
				m_device.resetFontStyle();
				m_device.printLine(2);
			}				
					
					
			// 발행일시
			m_stringBuffer.append("발행 일시 : ");
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
			Date currentTime = new Date();				
			String dTime = format.format(currentTime);				
			m_stringBuffer.append(dTime);
						
			if(mDeviceKind.contains("woosim")) {
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "--------------------------------");
			}else {
				m_device.print(m_stringBuffer.toString());
				m_device.printLine(1);
			}
			
			m_stringBuffer.delete(0, m_stringBuffer.length());
			// 기간
			m_stringBuffer.append("기간 : ");
			m_stringBuffer.append(params[0]);
			m_stringBuffer.append(" - ");
			m_stringBuffer.append(params[1]);
						
			if(mDeviceKind.contains("woosim")) {
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "================================");
			}else {
				m_device.print(m_stringBuffer.toString());
				m_device.printLine(2);
			}
			
			m_stringBuffer.delete(0, m_stringBuffer.length());	
			
			if(mDeviceKind.contains("woosim")) {
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_CENTER, "내     역");
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "================================");
			}else {
				// 내역
				m_device.setFontStyle(true, false, false, 2, 2, 20);
				m_device.print("내     역");
				m_device.resetFontStyle();
				
				m_device.printLine(2);
			}			
					
			m_stringBuffer.delete(0, m_stringBuffer.length());		
				
			if(String.valueOf(MENU_PRINT_STATUS_TABLE).equals(params[2])) {				
				m_stringBuffer.append((mBizMode==0)?"   거래처명        최종 미불금 ":"   거래처명         최종 미수금 ");

				if(mDeviceKind.contains("woosim")) {
					printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());
				}else {
					m_device.print(m_stringBuffer.toString());
				}				
			
				m_stringBuffer.delete(0, m_stringBuffer.length());
				
				// 거래처 명 표기			
				for(int i = 0; i < mArrList.size(); i++){
					CustBaln1Adt.CustBaln1Item k = mArrList.get(i);
					m_stringBuffer.append(PrintUtil.KorRPad(k.custAlias, 17));
					// The balance is rounded and grouped by getMonetaryUnit, then left-padded to
					// 15 after the alias padded to 17.
					m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(k.curBaln), 15));
						
					if(mDeviceKind.contains("woosim")) {
						printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());
					}else {
						m_device.print(m_stringBuffer.toString());
					}				
					
					m_stringBuffer.delete(0, m_stringBuffer.length());
				}
				
				// 총미수액 표기				
				if(mBizMode == 1 && mArrList.size() > 1) {
					if(mDeviceKind.contains("woosim")) {
						printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "--------------------------------");
					}else {
						m_device.printLine(1);
					}					
					
					m_stringBuffer.append(PrintUtil.KorRPad("미수합계:", 17));
					m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotCurBaln), 15));
					
					if(mDeviceKind.contains("woosim")) {
						printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());	                	
					}else {
						m_device.print(m_stringBuffer.toString());
					}
					
					m_stringBuffer.delete(0, m_stringBuffer.length());												
				}
			}else if(String.valueOf(MENU_PRINT_DAILY_TABLE).equals(params[2])) {				
				// The four label and amount pairs are joined into one buffer and sent as one print
				// call. Labels are padded to 10 and amounts to 22.
				m_stringBuffer.append(PrintUtil.KorRPad("총이월 : ", 10));
				m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotPreBaln), 22));
				m_stringBuffer.append(PrintUtil.KorRPad((mBizMode==0)?"총매입 : ":"총매출 : ", 10));
				m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotSale), 22));
							
				m_stringBuffer.append(PrintUtil.KorRPad((mBizMode==0)?"총출금 : ":"총입금 : ", 10));
				m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotRecv), 22));
				m_stringBuffer.append(PrintUtil.KorRPad("총잔액 : ", 10));
				m_stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotCurBaln), 22));
			
				if(mDeviceKind.contains("woosim")) {             		
					printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());
				}else {
					m_device.print(m_stringBuffer.toString());
				}
				
				m_stringBuffer.delete(0, m_stringBuffer.length());
			}					
			
			if(mDeviceKind.contains("woosim")) {
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "================================");			
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "\n\n");					
			}else {
				// flush is called only on the IDevice path. Woosim lines are written as they are
				// built.
				m_device.printLine(2);
				m_device.print("\n\n");				
				m_device.flush();
			}
		
			// onPostExecute ignores the result, so null is returned.
			return null;
		} 
    	
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The Woosim connection is stopped after each print, so the next print reconnects
			// through ConnectWoosim.
			if(mDeviceKind.contains("woosim")) {
				mPrintService.stop();
			}
			if(mProgDiag != null){
				if(mProgDiag.isShowing()){
					mProgDiag.dismiss();
				}
			}
		}
    }
    
    private void ConnectWoosim() {
		// Creates a new Woosim manager and service each time. It connects to a bonded device whose
		// lowercased name contains the printer kind, only while the manager state is 0. Printing
		// starts later, when the handler receives message 1.
		mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
		mWoosim = new WoosimService(mWoosimHandler);
		
		for(BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
			if(!TextUtils.isEmpty(device.getName()) && device.getName().toLowerCase().contains(mDeviceKind)) {				
				if(mPrintService.getState() == 0) {
					mPrintService.start();
					mPrintService.connect(mBluetoothAdapter.getRemoteDevice(device.getAddress()), false);
				}
			}
		}
	}    

	private Handler mWoosimHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Message 1 starts printing, message 2 shows the connection failure, and message 4
			// hands the received bytes in obj, with their length in arg1, to WoosimService.
			switch(msg.what){
			case 1:
				startPrintWoosim();
				break;
			case 2:
				MJToast.Show(getApplicationContext(), "우심 단말기 연결에 실패하였습니다.");
				break;
			case 4:
				mWoosim.processRcvData((byte[])msg.obj, msg.arg1);
				break;
			}
		}
	};

    private void startPrintWoosim() {
    	// The dates and menu id are taken from the screen at the moment the connection reports
    	// ready.
    	MJToast.Show( getApplicationContext(), "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");    		
	    new PrintTask().execute(mBtnDate1.getText().toString(), mBtnDate2.getText().toString(), String.valueOf(mCheckMenuKind.getItemId()));
    }        
    
    private void printWoosimMsgLine(boolean isBold, boolean underline, boolean doubleHeight, int widthMag, int heightMag, int align, String str){
		// The byte order is text style, alignment, EUC-KR text and then the print command. Every
		// line carries its own style because woosimSendData sends an init command before each
		// chunk. If the encoding fails, the text is left out but the style and feed still go out.
		ByteArrayBuffer bab = new ByteArrayBuffer(1024);
		byte[] cmdTxtStyle = WoosimCmd.setTextStyle(isBold, underline, doubleHeight, widthMag, heightMag);
		byte[] cmdLF = WoosimCmd.printData();
		byte[] cmdAlign;
		switch(align){
		case ALIGNMENT_LEFT:	cmdAlign = WoosimCmd.setTextAlign(0); break;
		case ALIGNMENT_CENTER:	cmdAlign = WoosimCmd.setTextAlign(1); break;
		case ALIGNMENT_RIGHT:	cmdAlign = WoosimCmd.setTextAlign(2); break;
		default:				cmdAlign = WoosimCmd.setTextAlign(0); break;
		}
		
		bab.append(cmdTxtStyle, 0, cmdTxtStyle.length);
		bab.append(cmdAlign, 0, cmdAlign.length);
		
        try {
			bab.append(str.getBytes("euc-kr"), 0, str.getBytes("euc-kr").length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		bab.append(cmdLF, 0, cmdLF.length);
		
		woosimSendData(bab.toByteArray());		
	}
    
    private void woosimPrintBarcode(String str) {
		ByteArrayBuffer bab = new ByteArrayBuffer(1024);
		// Sends a barcode built by WoosimBarcode with fixed parameters, followed by the print
		// command.
		byte[] cmdBarcode = WoosimBarcode.createBarcode(73, 3, 120, true, str.getBytes());
		bab.append(cmdBarcode, 0, cmdBarcode.length);	
		
		byte[] cmdLF = WoosimCmd.printData();
		bab.append(cmdLF, 0, cmdLF.length);
		
		woosimSendData(bab.toByteArray());
	}
	
	private void woosimPrintBarcode2(String str) {
		ByteArrayBuffer bab = new ByteArrayBuffer(1024);
		// Same as woosimPrintBarcode, with different fixed createBarcode parameters.
		byte[] cmdBarcode = WoosimBarcode.createBarcode(73, 2, 30, false, str.getBytes());
		bab.append(cmdBarcode, 0, cmdBarcode.length);	
		
		byte[] cmdLF = WoosimCmd.printData();
		bab.append(cmdLF, 0, cmdLF.length);
		
		woosimSendData(bab.toByteArray());
	}
	
	private void woosimSendData(byte[] data) {
		// 3: 연결된 상태
		if (mPrintService.getState() == 3) {
			// Empty data is skipped. Each chunk is sent after an init command and followed by a
			// 100 ms pause, and an interrupt during the pause is only logged.
			if (data.length != 0) {
				try {				
					mPrintService.write(WoosimCmd.initPrinter());
					mPrintService.write(data);
					Thread.sleep(100); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
		}
	}
    
    /**
     * Runs the SQL off the UI thread, then adds the page to the list and totals on the UI thread.
     * It always advances the paging offset.
     */
    private class QuerySvTask extends AsyncTask <String, Void, JSONArray> {
		private int jobID;
		
		@Override
		protected void onPreExecute() {
			// After the end has been reached, the dialog is not shown and mOnScrollFlag is left as
			// it is, but the query still runs.
			if(!searchEndFlag) {
				mProgDiag.show();
				mOnScrollFlag = false;
			}			
		}

		@Override
		protected JSONArray doInBackground(String... sql) {
			jobID = Integer.parseInt(sql[0]);
	     	return WebUtil.getJSArraySQL(sql[1]);
		}

		@Override
		protected void onPostExecute(JSONArray args) {
			if (jobID == 0) { 
				// A null result with an empty list means nothing matched at all. Otherwise a null
				// or empty page marks the end of the data.
				if(args == null && mArrList.size() == 0) {
					MJToast.Show( getApplicationContext(), "조회 결과가 한건도 없습니다.");
				}else{					
					if(args == null || args.length() == 0) {
						MJToast.Show( getApplicationContext(), "마지막 자료 입니다.");
						searchEndFlag = true;
					}else{						
						double dPre=0, dSTot=0, dRTot = 0, dTot = 0;
						for (int i=0; i< args.length(); i++) {
							
							try {	
								JSONObject result = args.getJSONObject(i);
								
								// 이월미, 총매입, 총매출, 총잔액 구하기
								dPre = result.isNull("pre") ?  0.0f : result.getDouble("pre");
								dSTot = result.isNull("stot") ?  0.0f : result.getDouble("stot");
								dRTot = result.isNull("rtot") ?  0.0f : result.getDouble("rtot");
								// For example, pre 1000, stot 500 and rtot 300 give 1000 + 500 -
								// 300 = 1200.
								dTot = dPre + dSTot - dRTot;							

									// A row is kept when the zero checkbox is checked or the
									// balance is non-zero. Skipped rows add nothing to the totals.
									if(mChkZeroHidden.isChecked() || dTot != 0) {
										mTotPreBaln += dPre;
										mTotSale += dSTot;
										mTotRecv += dRTot;
										mTotCurBaln += dTot;
										String custAlias = "";
						    			if(mSharePref.getBoolean("save_check_cust_name", false)) {
						    				custAlias = result.getString("comp_name");
						    			} else {
						    				custAlias = result.getString("comp_alias");
						    			}
											
											// CustBaln1Item is an inner class of the adapter, so
											// it is created through mListAdapt.
											CustBaln1Adt.CustBaln1Item item = mListAdapt.new CustBaln1Item(result.getString("code"), custAlias,  dPre, dSTot, dRTot, dTot);
											mArrList.add(item);
									}

								} catch (JSONException e) {
								// A bad row shows a toast and the loop moves on to the next row.
								e.printStackTrace();
								MJToast.Show( getApplicationContext(), "통신오류!\n"+e.getMessage());
							}
						}
					}
				}
				
				mListAdapt.notifyDataSetChanged();
				
				// The totals shown cover every page loaded since the last reset, not only this
				// page.
				mTxtTotPreBaln.setText(PrintUtil.NumPad(mTotPreBaln, 15, myapp.getWonDecNum()));
				mTxtTotSale.setText(PrintUtil.NumPad(mTotSale, 15, myapp.getWonDecNum()));
				mTxtTotRecv.setText(PrintUtil.NumPad(mTotRecv, 15, myapp.getWonDecNum()));
				mTxtTotCurBaln.setText(PrintUtil.NumPad(mTotCurBaln, 15, myapp.getWonDecNum()));										
			}
			// The offset advances by a full page after every result, empty or not. The next scroll
			// request therefore asks for the following block.
			mLimitStart += mItemCount;
			mOnScrollFlag = true;

			if(mProgDiag != null){
				if(mProgDiag.isShowing()){
					mProgDiag.dismiss();
				}
			}
		}
	}


	/**
	 * Collects the receipt as an ordered map of labelled lines for XPDAPrint.StartPrint. Each key
	 * is a prefix plus the map's current size, so repeated prefixes stay unique; for example, the
	 * titles become "Title0" and "Title6".
	 */
	private class PrintTaskXPDA extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private StringBuffer m_stringBuffer;
		@Override
		protected Boolean doInBackground(String... params) {
			LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
			// 타이틀
			String printHead = "";
			StringBuffer stringBuffer = new StringBuffer();
			// The menu id is compared as text against each constant in the same way PrintTask
			// compares its params[2].
			if (String.valueOf(mCheckMenuKind.getItemId()).equals(String.valueOf(MENU_PRINT_STATUS_TABLE))) {
				printHead = (mBizMode == 0) ? "미불현황\n" : "미수현황\n";
			} else if (String.valueOf(mCheckMenuKind.getItemId()).equals(String.valueOf(MENU_PRINT_DAILY_TABLE))) {
				printHead = (mBizMode == 0) ? "매입 일계표\n" : "매출 일계표\n";
			}
			// The XPDA title gets an extra newline after the one already in printHead.
			printHead += "\n";

			// Title
			linkedHashMap.put("Title" + linkedHashMap.size(), printHead);
			stringBuffer.delete(0, stringBuffer.length());

			// Line 2
			linkedHashMap.put("Line" + linkedHashMap.size(), mXPDAPrint.AddTwoLineXPDA());

			// 발행일시
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
			Date currentTime = new Date();
			String dTime = format.format(currentTime);

			stringBuffer.append("발행 일시 : ");
			stringBuffer.append(dTime);
			linkedHashMap.put("PrintDate" + linkedHashMap.size(), stringBuffer.toString());
			stringBuffer.delete(0, stringBuffer.length());

			// Line 1
			linkedHashMap.put("Line" + linkedHashMap.size(), mXPDAPrint.AddLineXPDA());

			// 기간
			stringBuffer.append("기간 : ");
			stringBuffer.append(mBtnDate1.getText().toString());
			stringBuffer.append(" - ");
			stringBuffer.append(mBtnDate2.getText().toString());
			linkedHashMap.put("DealDate" + linkedHashMap.size(), stringBuffer.toString());


			// Line 2
			linkedHashMap.put("Line" + linkedHashMap.size(), mXPDAPrint.AddTwoLineXPDA());
			stringBuffer.delete(0, stringBuffer.length());

			//// 내역
			linkedHashMap.put("Title" + linkedHashMap.size(), "내     역");

			// Line 2
			linkedHashMap.put("Line" + linkedHashMap.size(), mXPDAPrint.AddTwoLineXPDA());
			stringBuffer.delete(0, stringBuffer.length());

			if (String.valueOf(mCheckMenuKind.getItemId()).equals(String.valueOf(MENU_PRINT_STATUS_TABLE))) {
				stringBuffer.append((mBizMode == 0) ? "   거래처명        최종 미불금 " : "   거래처명         최종 미수금 ");

				// Print 타이틀
				linkedHashMap.put("PrintHeader" + linkedHashMap.size(), stringBuffer.toString());

				// Line 1
				linkedHashMap.put("Line" + linkedHashMap.size(), mXPDAPrint.AddLineXPDA());
				stringBuffer.delete(0, stringBuffer.length());

				//// 거래처 명 표기
				for (int i = 0; i < mArrList.size(); i++) {
					CustBaln1Adt.CustBaln1Item k = mArrList.get(i);
					stringBuffer.append(PrintUtil.KorRPad(k.custAlias, 17));
					stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(k.curBaln), 15));
					linkedHashMap.put("Body" + linkedHashMap.size(), stringBuffer.toString());
					stringBuffer.delete(0, stringBuffer.length());
				}

				//// 총미수액 표기
				if (mBizMode == 1 && mArrList.size() > 1) {
					// Line 1
					linkedHashMap.put("Line" + linkedHashMap.size(), mXPDAPrint.AddLineXPDA());

					stringBuffer.append(PrintUtil.KorRPad("미수합계:", 17));
					stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotCurBaln), 15));
					linkedHashMap.put("End" + linkedHashMap.size(), stringBuffer.toString());
					stringBuffer.delete(0, stringBuffer.length());
				}
			} else if (String.valueOf(mCheckMenuKind.getItemId()).equals(String.valueOf(MENU_PRINT_DAILY_TABLE))) {
				stringBuffer.append(PrintUtil.KorRPad("총이월 : ", 10));
				stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotPreBaln), 22));
				linkedHashMap.put("End" + linkedHashMap.size(), stringBuffer.toString());
				stringBuffer.delete(0, stringBuffer.length());
				stringBuffer.append(PrintUtil.KorRPad((mBizMode == 0) ? "총매입 : " : "총매출 : ", 10));
				stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotSale), 22));
				linkedHashMap.put("End" + linkedHashMap.size(), stringBuffer.toString());
				stringBuffer.delete(0, stringBuffer.length());
				stringBuffer.append(PrintUtil.KorRPad((mBizMode == 0) ? "총출금 : " : "총입금 : ", 10));
				stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotRecv), 22));
				linkedHashMap.put("End" + linkedHashMap.size(), stringBuffer.toString());
				stringBuffer.delete(0, stringBuffer.length());
				stringBuffer.append(PrintUtil.KorRPad("총잔액 : ", 10));
				stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotCurBaln), 22));
				linkedHashMap.put("End" + linkedHashMap.size(), stringBuffer.toString());
				stringBuffer.delete(0, stringBuffer.length());
			}

			// Line 2
			linkedHashMap.put("Line" + linkedHashMap.size(), mXPDAPrint.AddTwoLineXPDA());
			// The map ends with a double separator line and blank lines to feed paper.
			linkedHashMap.put("End" + linkedHashMap.size(), "\n\n\n");

			mXPDAPrint.StartPrint(linkedHashMap);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds the same labelled map as PrintTaskXPDA but uses literal separator strings, then
	 * prints through PM500PrintUtill. A progress dialog stays up until onPostExecute.
	 */
	private class PrintPM500Task extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 발행중입니다.");
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(String... param) {
			// The receipt and printer objects come from MyApp, not from this activity.
			ReceiptPrint rcptPrint= ((MyApp)getApplication()).getReceiptPrint();
			Printer printer= ((MyApp)getApplication()).getPrinter();
			LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
			// 타이틀
			String printHead = "";
			StringBuffer stringBuffer = new StringBuffer();
			if (String.valueOf(mCheckMenuKind.getItemId()).equals(String.valueOf(MENU_PRINT_STATUS_TABLE))) {
				printHead = (mBizMode == 0) ? "미불현황" : "미수현황";
			} else if (String.valueOf(mCheckMenuKind.getItemId()).equals(String.valueOf(MENU_PRINT_DAILY_TABLE))) {
				printHead = (mBizMode == 0) ? "매입 일계표" : "매출 일계표";
			}

			// Title
			linkedHashMap.put("Title" + linkedHashMap.size(), printHead);
			stringBuffer.delete(0, stringBuffer.length());

			// Empty
			linkedHashMap.put("Empty" + linkedHashMap.size(), "\n");

			// Line 2
			linkedHashMap.put("Line" + linkedHashMap.size(), "================================");

			// 발행일시
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
			Date currentTime = new Date();
			String dTime = format.format(currentTime);

			stringBuffer.append("발행 일시 : ");
			stringBuffer.append(dTime);
			linkedHashMap.put("PrintDate" + linkedHashMap.size(), stringBuffer.toString());
			stringBuffer.delete(0, stringBuffer.length());

			// Line 1
			linkedHashMap.put("Line" + linkedHashMap.size(), "--------------------------------");

			// 기간
			stringBuffer.append("기간 : ");
			stringBuffer.append(mBtnDate1.getText().toString());
			stringBuffer.append(" - ");
			stringBuffer.append(mBtnDate2.getText().toString());
			linkedHashMap.put("DealDate" + linkedHashMap.size(), stringBuffer.toString());


			// Line 2
			linkedHashMap.put("Line" + linkedHashMap.size(), "================================");
			stringBuffer.delete(0, stringBuffer.length());

			//// 내역
			linkedHashMap.put("Title" + linkedHashMap.size(), "내     역");

			// Line 2
			linkedHashMap.put("Line" + linkedHashMap.size(), "================================");
			stringBuffer.delete(0, stringBuffer.length());

			if (String.valueOf(mCheckMenuKind.getItemId()).equals(String.valueOf(MENU_PRINT_STATUS_TABLE))) {
				stringBuffer.append((mBizMode == 0) ? "   거래처명        최종 미불금 " : "   거래처명         최종 미수금 ");

				// Print 타이틀
				linkedHashMap.put("PrintHeader" + linkedHashMap.size(), stringBuffer.toString());

				// Line 1
				linkedHashMap.put("Line" + linkedHashMap.size(), "--------------------------------");
				stringBuffer.delete(0, stringBuffer.length());

				//// 거래처 명 표기
				for (int i = 0; i < mArrList.size(); i++) {
					CustBaln1Adt.CustBaln1Item k = mArrList.get(i);
					stringBuffer.append(PrintUtil.KorRPad(k.custAlias, 17));
					stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(k.curBaln), 15));
					linkedHashMap.put("Body" + linkedHashMap.size(), stringBuffer.toString());
					stringBuffer.delete(0, stringBuffer.length());
				}

				//// 총미수액 표기
				if (mBizMode == 1 && mArrList.size() > 1) {
					// Line 1
					linkedHashMap.put("Line" + linkedHashMap.size(), "--------------------------------");

					stringBuffer.append(PrintUtil.KorRPad("미수합계:", 17));
					stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotCurBaln), 15));
					linkedHashMap.put("End" + linkedHashMap.size(), stringBuffer.toString());
					stringBuffer.delete(0, stringBuffer.length());
				}
			} else if (String.valueOf(mCheckMenuKind.getItemId()).equals(String.valueOf(MENU_PRINT_DAILY_TABLE))) {
				stringBuffer.append(PrintUtil.KorRPad("총이월 : ", 10));
				stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotPreBaln), 22));
				linkedHashMap.put("End" + linkedHashMap.size(), stringBuffer.toString());
				stringBuffer.delete(0, stringBuffer.length());
				stringBuffer.append(PrintUtil.KorRPad((mBizMode == 0) ? "총매입 : " : "총매출 : ", 10));
				stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotSale), 22));
				linkedHashMap.put("End" + linkedHashMap.size(), stringBuffer.toString());
				stringBuffer.delete(0, stringBuffer.length());
				stringBuffer.append(PrintUtil.KorRPad((mBizMode == 0) ? "총출금 : " : "총입금 : ", 10));
				stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotRecv), 22));
				linkedHashMap.put("End" + linkedHashMap.size(), stringBuffer.toString());
				stringBuffer.delete(0, stringBuffer.length());
				stringBuffer.append(PrintUtil.KorRPad("총잔액 : ", 10));
				stringBuffer.append(PrintUtil.KorLPad(getMonetaryUnit(mTotCurBaln), 22));
				linkedHashMap.put("End" + linkedHashMap.size(), stringBuffer.toString());
				stringBuffer.delete(0, stringBuffer.length());
			}

			// Line 2
			linkedHashMap.put("Line" + linkedHashMap.size(), "================================");
			// The map ends with two single-space entries after the closing separator line.
			linkedHashMap.put("End" + linkedHashMap.size()," ");
			linkedHashMap.put("End" + linkedHashMap.size()," ");

			PM500PrintUtill printUtill = new PM500PrintUtill();
			printUtill.StartPrint(linkedHashMap,rcptPrint,printer,1);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(mProgDiag != null){
				if(mProgDiag.isShowing()){
					mProgDiag.dismiss();
				}
			}
		}

	}

	// 거래처를 선택한 뒤 이름을 고치면 선택한 거래처 코드(tag)를 해제
	private TextWatcher txtCNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An edit made while a customer is selected clears its code, so the next query covers
			// all customers again. onActivityResult clears the tag before setting the name, so
			// that update does not pass this check.
			if(mEdtCName.getTag() == null) return;
			mEdtCName.setTag(null);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
