/*
 * Shows a paged, filterable list of current stock per product and prints that list on the receipt
 * printer chosen in the preferences. The filters are the warehouse, product class, find type,
 * search text and two checkboxes. They are read either from spinners or from EditText pickers,
 * depending on MyApp.isUseNewLayOut. queryList turns them into one SQL string, and QuerySvTask
 * runs it through WebUtil and appends the rows to mArrList, which backs the list adapter.
 * Scrolling to the bottom sets mLoadNextPage, so the next query keeps the rows already loaded and
 * moves the LIMIT offset forward by mItemCount. startPrint picks a JSON-intent, XPDA, PM500,
 * Woosim or generic IDevice path, and each path prints the same header and two lines per item.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500PrintUtill;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.StockList1Adt;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.device.IDeviceListener;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.device.WoosimManager;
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
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is mostly shared between the UI callbacks and the AsyncTasks. The paging fields
 * (mArrList, mLimitStart, searchEndFlag, mOnScrollFlag, mLoadNextPage) are changed by queryList,
 * iniTotAmt, the scroll listener and QuerySvTask together. They must be kept in step, or pages get
 * duplicated or skipped.
 */
public class StockListAct extends Jego3SAppCompatActivity {

	private final int REQUEST_ENABLE_BT = 0;
	/**
	 * Logical alignment codes taken by printWoosimMsgLine, which maps them to the Woosim align
	 * arguments 0, 1 and 2; any other value falls back to left.
	 */
	private final int ALIGNMENT_LEFT = 1;
	private final int ALIGNMENT_CENTER = 2;
	private final int ALIGNMENT_RIGHT = 3;
    /**
     * Set by the scroll listener whenever the last row of the list is on screen, and read when
     * scrolling stops to decide whether the next page should be fetched.
     */
    private boolean isLoading = false;
    /**
     * Set by QuerySvTask when a page comes back empty or the offset has passed the loaded row
     * count, and cleared by iniTotAmt. While it is true, QuerySvTask skips the progress dialog and
     * does not block scroll paging.
     */
    private boolean searchEndFlag = false;       // 검색의 끝 여부
    /**
     * Cleared while the list is flinging and set again in any other scroll state. mOnClick drops
     * every button and checkbox click while it is false.
     */
    private boolean searchEnable = true;
    /**
     * Row offset for the LIMIT clause of the next query. It is reset to 0 by iniTotAmt and raised
     * by mItemCount after each query finishes.
     */
    private int mLimitStart = 0;
    /**
     * Page size for the LIMIT clause. With 500, the first page is "limit 0,500" and the second is
     * "limit 500,500".
     */
    private int mItemCount = 500;
    /**
     * One-shot flag set only by the scroll listener. queryList clears the list unless this flag is
     * set, then resets it, so every other caller starts a fresh search.
     */
    private boolean mLoadNextPage = false;
    private MyApp myapp;
    private WoosimService mWoosim;
	private WoosimManager mPrintService;
	private ProgressDialog mProgDiag;
    private BluetoothAdapter	mBluetoothAdapter;
	private Spinner	mSpinSHouse, mSpinPClass, mSpinFindType;
    private EditText mSpinSHouse_new, mSpinPClass_new,mSpinFindType_new;
    private CheckBox chkZeroHidden, chkMngHidden;
	private EditText mEdtFind;
	private String mSortString;
	private Button mBtnMenu;
	private ListView mLstvMain;
	private SharedPreferences mSharePref;
	private StockList1Adt mListAdapt;
	private ArrayList<StockList1Adt.StockList1Item> mArrList;
	private TextView mTitle;
	private Dialog mDialog;
	/**
	 * False while a query is in flight (unless the end was already reached), so the scroll
	 * listener cannot start a second page load before the first one has been appended.
	 */
	private boolean mOnScrollFlag;	
	private ImageView mBluetoothStatus;
	/**
	 * The print item is in group 0 and the six sort items are in group 2. onOptionsItemSelected
	 * dispatches by group id, and within the sort group by these item ids.
	 */
	private final int MENU_PRINT_STOCK_LIST = 0;
	private final int MENU_SORT = 2;
	private final int OPTION_MENU_GROUP_ID = 0;
	private final int OPTION_MENU_SORT_ID = 1;
	private final int SORT_ITEM_ID = 2;
	private final int SORT_GROUP_ID = 2;
	private final int SORT_CODE_ASC_ITEM_ID = 1;
	private final int SORT_CODE_DESC_ITEM_ID = 2;
	private final int SORT_NAME_ASC_ITEM_ID = 3;
	private final int SORT_NAME_DESC_ITEM_ID = 4;
	private final int SORT_SIZE_ASC_ITEM_ID = 5;
	private final int SORT_SIZE_DESC_ITEM_ID = 6;
	/**
	 * Loaded once in onCreate. When true, every query inner-joins product_d for the current office
	 * and keeps only rows where d.hidden=0.
	 */
	private boolean m_bOfficeProdView = false;
	/**
	 * Printer wrapper for every kind other than Woosim. It is created once on the first onStart
	 * with Bluetooth on, started on each onStart and stopped on each onStop. startPrint only
	 * prints when its state is 1.
	 */
	private IDevice m_device;
    private Toolbar mTopToolbar;

	/**
	 * Read from the "scaner_kind" preference in onCreate, and checked again in onResume and
	 * onPause to choose between the scanner utility objects and the broadcast receiver.
	 */
	private String mScannerKind = "";

    /**
     * Drives infinite scrolling. It records whether the end of the list is visible and, once
     * scrolling stops there, requests the next page through queryList.
     */
    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
        		int visibleItemCount, int totalItemCount) {
            // For example, with 500 rows loaded, row 490 first on screen and 10 rows visible,
            // 490+10 >= 500, so this is true. The totalItemCount > 0 check keeps an empty list
            // from counting as "at the end".
            isLoading = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
        }
        
   	 	@Override
   	 	public void onScrollStateChanged(AbsListView view, int scrollState) {
   		 	// A page is requested only when the end was reached, scrolling has come to rest, and
   		 	// no query is currently running (mOnScrollFlag).
   		 	if(isLoading && scrollState== SCROLL_STATE_IDLE && mOnScrollFlag){
   		 		searchEnable = true;
   		 		setRequestData();
   		 	}else{
   		 		// Flinging blocks the buttons in mOnClick. Touch scrolling and idle both allow
   		 		// them again.
   		 		if (scrollState == SCROLL_STATE_FLING) 
   		 			searchEnable = false;
   		 		else 
   		 			searchEnable = true;
   		 	}
   	 	}
   	 	
   	    private void setRequestData() {
   	    	// The flag makes queryList keep the current rows and use the advanced mLimitStart
   	    	// instead of calling iniTotAmt.
   	    	mLoadNextPage = true;
   	    	queryList();
        }
    };

    /**
     * Watches the search box text. Only onTextChanged does anything, and it only clears a tag on
     * mEdtFind.
     */
    private TextWatcher txtPNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// With no tag set there is nothing to clear. Otherwise the first edit removes the tag,
			// so later edits return here.
			if (mEdtFind.getTag() == null) {
				return;
			}
			mEdtFind.setTag(null);
		}
		@Override
		public void afterTextChanged(Editable s) {			
		}
    };
    
	/**
	 * Receives scanner events as broadcasts. It is registered in onResume and unregistered in
	 * onPause, but only when mScannerKind is none of XPDA, PM500 or PM90.
	 */
	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {						
			// The "msgwhat" extra selects the event kind. A missing extra reads as 0.
			int msg_what = intent.getIntExtra("msgwhat", 0);							
			switch(msg_what){			
			case MyApp.SCANNER_STATE_CHANGE:
				// The state argument is read and then discarded. The icon is refreshed by
				// barcodeStausImageChange, which asks the app for the connection state again.
				intent.getIntExtra("msgarg1", 0);						
				barcodeStausImageChange();			
				break;
			case MyApp.SCANNER_BARCODE_READ:
				// A scan is used only while the search box has focus, so scans taken while another
				// field or dialog has focus do not start a search.
				if(!mEdtFind.isFocused()) return;
				String strData = intent.getStringExtra("msgdata");
				ReadBarCodeData(strData);			
				break;
			}			
		}
	};

	/**
	 * Startup order matters. The layout is set first, initActivityCommon binds myapp, the
	 * preferences and the views, and only then are the permission, scanner and sort settings
	 * applied before the first query.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The new and old layouts expose different widgets (EditText pickers or spinners), and
        // every later method branches on the same isUseNewLayOut flag to pick the matching ones.
        if(((MyApp)getApplication()).isUseNewLayOut){
            setContentView(R.layout.stock_list1_new);
        }else{
            setContentView(R.layout.stock_list1);
        }
		initActivityCommon();
		// Checks the "StockFinalReportUC" permission. Without it the screen shows a toast and
		// closes, and the return stops the scanner setup and the query from running on a finishing
		// activity.
		if(!myapp.newAuthz.GetValue("StockFinalReportUC", 0)){
			MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
			finish();
			return;		
		}
		// The default "none" matches no named kind, so it falls through to the generic
		// myapp.scannerConnect(true) branch.
		mScannerKind = mSharePref.getString("scaner_kind", "none");
		// Each named scanner utility is re-initialised and given this activity and the name
		// "mStockListAct". onResume repeats this so the utility points back here after another
		// screen has claimed it.
		if(myapp.isUseScanner()){
			if(mScannerKind.equals("XPDA")){
				myapp.mXPDAScanner.InitObject();
				myapp.mXPDAScanner.mStockListAct = this;
				myapp.mXPDAScanner.mActivityName = "mStockListAct";	
			}else if(mScannerKind.equals("PM500")){
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mStockListAct = this;
				PM500ScannerUtill.mActivityName = "mStockListAct";
			}else if(mScannerKind.equals("PM90")){
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mStockListAct = this;
				PM90ScannerUtill.mActivityName = "mStockListAct";
			}else{
				myapp.scannerConnect(true);
			}			
		}
		// Must be read before the first queryList, because the query's join and where clauses
		// depend on it.
		m_bOfficeProdView = myapp.getOfficeAppointProduct();
		// An empty order string gives ascending order on the code column chosen by the
		// "pcode_disp_type" preference. queryList may then replace it with a saved sort.
		getSortCodeString("");

		// The first load. mLoadNextPage is still false, so iniTotAmt resets paging before the
		// query is built.
		queryList();
		// 검색어 입력란 오른쪽 아이콘 클릭 시 조회
		mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {	@Override	public boolean onDrawableClick() {	queryList();	return true;	}	});
		// Makes the toolbar the action bar, which is where onCreateOptionsMenu puts the print and
		// sort items.
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // mDeviceKind is set here and read by onStart, startPrint, startWoosimService and
        // PrintTask. onStart runs after onCreate, so it is always set by then.
        mDeviceKind = pref.getString("printer_kind","none");
	}

    /**
     * Resets paging for a fresh search: it empties the shared row list, clears the end flag, sets
     * the offset back to 0 and tells the adapter. queryList calls it unless a next page was
     * requested, and setListSort calls it before changing the order.
     */
    private void iniTotAmt(){
        mArrList.clear();
        searchEndFlag  = false;
        mLimitStart  = 0;
        mListAdapt.notifyDataSetChanged();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Re-attaches the scanner each time the screen comes back, either by pointing the scanner
	 * utility at this activity or by registering the broadcast receiver and refreshing the
	 * connection icon.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// No employee code means nobody is signed in to the app, so the screen is closed.
		if(myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode()))
			finish();		
		if(myapp.isUseScanner()){
			if(mScannerKind.equals("XPDA")){
				myapp.mXPDAScanner.InitObject();
				myapp.mXPDAScanner.mStockListAct = this;
				myapp.mXPDAScanner.mActivityName = "mStockListAct";				
			}else if(mScannerKind.equals("PM500")){
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mStockListAct = this;
				PM500ScannerUtill.mActivityName = "mStockListAct";
			}else if(mScannerKind.equals("PM90")){
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mStockListAct = this;
				PM90ScannerUtill.mActivityName = "mStockListAct";
			}else{
				// Listens for the scanner broadcast action. The icon is refreshed right away,
				// because the connection may have changed while the screen was paused.
				IntentFilter filter = new IntentFilter();
				filter.addAction("kr.co.mijinsoft.jego1.scanner");
				registerReceiver(mScannerReceiver, filter);	
				barcodeStausImageChange();
			}			
		}		
	}
	
	/**
	 * Mirrors onResume: the receiver is unregistered only on the branch that registered it, and a
	 * null scanner kind is treated like the generic branch.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(myapp.isUseScanner()){
			if(mScannerKind != null){
				if(!(mScannerKind.equals("XPDA") || mScannerKind.equals("PM500") || mScannerKind.equals("PM90"))){
					unregisterReceiver(mScannerReceiver);
				}
			}else{
				unregisterReceiver(mScannerReceiver);
			}
		}
	}
	/**
	 * Stores the default adapter in mBluetoothAdapter, which startWoosimService later relies on.
	 * It returns true on an emulator, or when Bluetooth is on or turning on, and false otherwise.
	 */
	private Boolean checkBluetoothAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!myapp.isAndroidEmulator() &&
            mBluetoothAdapter.getState() != mBluetoothAdapter.STATE_ON &&
            mBluetoothAdapter.getState() != mBluetoothAdapter.STATE_TURNING_ON) {
            return false;
        }
		return true;
	}
	/**
	 * Sets up the non-Woosim printer once Bluetooth is available. The listener turns the device's
	 * state codes into toasts on the UI thread.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        // With Bluetooth off, no printer object is created. startPrint then reports that no
        // printer is selected unless an earlier onStart already created one.
        if(!checkBluetoothAdapter()) return;
        // Woosim printers are connected on demand by startWoosimService when printing starts, not
        // here.
        if(mDeviceKind.equals("woosim")) return;

		// Created only once, so the same device object and listener are reused across stop/start
		// cycles.
		if(m_device==null)	m_device = IDevice.CreateInstance(this, mSharePref.getString("printer_kind","none"), IDevice.DEVICE_MODE_PRINTER, new IDeviceListener() {
			@Override
			public Activity onRequestActivity() {
				// Returns null, so the device gets no activity from this listener.
				return	null;
			}
			@Override
			public void onReadCard(String szCardData) {
			}
			@Override
			public void onChangedState(final int nState) {
				// State 1 reports ready, and states 4, 5 and 6 each get their own failure message.
				// State 0 is ignored, and every other value gets a generic failure toast. Each
				// toast is posted with runOnUiThread so it shows on the UI thread whichever thread
				// delivers the state.
				switch (nState){
				case 0 :
					break;
				case 1 :
					runOnUiThread( new Runnable(){
						@Override
						public void run() {
							MJToast.Show(getApplicationContext(), "영수증 출력 준비가 완료되었습니다.");
						}});
					break;		
				case 4 :
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MJToast.Show(getApplicationContext(), "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
                        }});
                    break;
				case 5 :
					runOnUiThread( new Runnable(){
						@Override
						public void run() {
							MJToast.Show(getApplicationContext(), "프린터가 감지되지 않습니다.");
						}});
					break;
				case 6 :
					runOnUiThread( new Runnable(){
						@Override
						public void run() {
							MJToast.Show(getApplicationContext(), "프린터가 응답하지 않아 출력이 되지 않습니다.");
						}});
					break;
				default :
					runOnUiThread( new Runnable(){
						@Override
						public void run() {
							MJToast.Show(getApplicationContext(), "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.");
						}});
					break;
				}
			}
		});
		// Starts or restarts the connection on every onStart. onStop stops it again.
		if(m_device!=null)	                            m_device.start();
    }
	@Override
	protected void onStop() {
		super.onStop();
		if(m_device!=null)                                  m_device.stop();
	}
	
	/**
	 * Fills the search box from a scan and runs a fresh search. It may first switch the find type
	 * so the code is matched exactly.
	 */
	public void ReadBarCodeData(String strData) {
		if(strData == null) return;
        // In the new layout, any saved find type other than 0 ("all") is switched to index 3, the
        // exact code1 match. In the old layout, any position other than 0 or 4 is switched to 4,
        // the exact barcode match. For example, a spinner at 1 (name) becomes 4.
        if(myapp.isUseNewLayOut){
            if(mSharePref.getInt("stocklist_prodtype_index", 0)!=0)
                ViewUtil.setEditTextStringByIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_prod),3);
        }else{
            if(mSpinFindType.getSelectedItemPosition()!=4 && mSpinFindType.getSelectedItemPosition()!=0)
                mSpinFindType.setSelection(4);
        }
		// queryList runs with mLoadNextPage false, so the scan always replaces the current list
		// rather than appending to it.
		mEdtFind.setText(strData);
		queryList();
	}

	/**
	 * Order matters: myapp and mSharePref are assigned before initViews, because initViews reads
	 * both.
	 */
	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		setTitle(getTitle() + " - 최종 재고 현황");
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}	
	
	/**
	 * Sets the connection icon from myapp.scannerConnect(true, ""), using the drawable that
	 * matches the current layout. When no scanner is in use the icon is left unchanged.
	 */
	private void barcodeStausImageChange(){
		if(myapp.isUseScanner()){
			if(myapp.scannerConnect(true, "")){
                if(myapp.isUseNewLayOut)
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
                else
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);}
			else{
                if(myapp.isUseNewLayOut)
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
                else
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
		}
	}

	/**
	 * Binds and configures every view. The three filters are either pickers that open
	 * single-choice dialogs (new layout) or spinners (old layout). The list is wired to the shared
	 * mArrList and to the scroll and click listeners.
	 */
	private void initViews() {
        // Scroll paging is allowed from the start. QuerySvTask clears the flag while a page loads.
        mOnScrollFlag = true;
		chkZeroHidden = (CheckBox) findViewById(R.id.chk_zero_hidden);
		chkMngHidden = (CheckBox) findViewById(R.id.chk_mng_hidden);
		mSpinSHouse = (Spinner) findViewById(R.id.spin_stohouses);
        // The warehouse picker starts on the app's first warehouse. Picking one re-runs the query
        // at once, unlike the class and find-type pickers, which only change the text.
        if(myapp.isUseNewLayOut){
            mSpinSHouse_new = (EditText) findViewById(R.id.spin_stohouses_new);
            mSpinSHouse_new.setText(myapp.getFirstStoHouses());
            mSpinSHouse_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StockListAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_stohouse)
                            .setSingleChoiceItems(myapp.getAllStoHouses() , ViewUtil.getEditTextCodeIndex(myapp,mSpinSHouse_new,myapp.getAllStoHouses()),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog alertDialog = (AlertDialog) dialog;
                                            ListView lv = alertDialog.getListView();
                                            // The chosen label is taken from the list's checked
                                            // position, and that text is what queryList later
                                            // turns back into an index or code.
                                            String clickedName = lv.getAdapter().getItem(lv.getCheckedItemPosition()).toString();
                                            mSpinSHouse_new.setText(clickedName);
                                            queryList();
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }else {
            // Position 0 is the added "[0] 창고 전체" entry. queryList treats position 0 as no
            // warehouse filter, with SUM and GROUP BY across warehouses.
            myapp.setAdaptStoHouse(mSpinSHouse, this, "[0] 창고 전체");
            ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());
        }
        mSpinPClass = (Spinner) findViewById(R.id.spin_pclass);
        if(myapp.isUseNewLayOut){
            mSpinPClass_new = (EditText) findViewById(R.id.spin_pclass_new);
            // The class picker starts on entry 0, which queryList treats as no class filter when
            // its extracted code is 0 or blank.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinPClass_new, myapp.getPClass(),0);
            mSpinPClass_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StockListAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_pclass)
                            .setSingleChoiceItems(myapp.getPClass(), ViewUtil.getEditTextCodeIndex(myapp, mSpinPClass_new, myapp.getPClass()),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog alertDialog = (AlertDialog) dialog;
                                            ListView lv = alertDialog.getListView();
                                            String clickedName = lv.getAdapter().getItem(lv.getCheckedItemPosition()).toString();
                                            mSpinPClass_new.setText(clickedName);
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }else{
            myapp.setAdaptPClass(mSpinPClass, this, true);
        }
		mSpinFindType = (Spinner) findViewById(R.id.spin_find_type);
        if(myapp.isUseNewLayOut){
            mSpinFindType_new = (EditText)findViewById(R.id.spin_find_type_new);
            // The find-type picker starts on the saved "stocklist_prodtype_index". A choice is
            // saved back as its position in R.array.find_type_prod; for example, the third entry
            // saves 2. A label not found saves -1.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_prod),mSharePref.getInt("stocklist_prodtype_index", 0));
            mSpinFindType_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StockListAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_find_type)
                            .setSingleChoiceItems(getResources().getStringArray(R.array.find_type_prod), ViewUtil.getEditTextCodeIndex(myapp,mSpinFindType_new, getResources().getStringArray(R.array.find_type_prod)),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog alertDialog = (AlertDialog) dialog;
                                            ListView lv = alertDialog.getListView();
                                            String clickedName = lv.getAdapter().getItem(lv.getCheckedItemPosition()).toString();
                                            mSpinFindType_new.setText(clickedName);
                                            SharedPreferences.Editor strEditor = mSharePref.edit();
                                            strEditor.putInt("stocklist_prodtype_index", Arrays.asList(getResources().getStringArray(R.array.find_type_prod)).indexOf(clickedName));
                                            strEditor.commit();
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }else {
            // The old spinner restores the same preference, and findTypeSelectedListener saves
            // every later selection under that key.
            int nSelected = mSharePref.getInt("stocklist_prodtype_index", 0);
            mSpinFindType.setSelection(nSelected);
            mSpinFindType.setOnItemSelectedListener(findTypeSelectedListener);
        }
		// In the old layout the icon keeps its drawable from the layout until
		// barcodeStausImageChange updates it.
		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        if(myapp.isUseNewLayOut)
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
		mEdtFind = (EditText) findViewById(R.id.txt_find);
		mEdtFind.addTextChangedListener(txtPNameWatcher);
		mEdtFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any positive IME action id, such as Search or Done, runs a fresh query.
				// Returning false still lets the keyboard apply its default handling.
				if (actionId > 0) {
					queryList();
				}
				return false;
			}
		});
		
		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<StockList1Adt.StockList1Item>();
        // The adapter wraps mArrList itself, so QuerySvTask only has to add rows and call
        // notifyDataSetChanged.
        if(myapp.isUseNewLayOut)
            mListAdapt = new StockList1Adt(this, R.layout.stock_list1_row_new, mArrList, myapp);
        else
            mListAdapt = new StockList1Adt(this, R.layout.stock_list1_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
        mLstvMain.setOnScrollListener(onScroll);

        // The new layout styles the toolbar title, logo and overflow icon. The old layout keeps
        // the toolbar as defined in its XML.
        if(myapp.isUseNewLayOut){
            mTopToolbar = (Toolbar)findViewById(R.id.toolbar);
            mTopToolbar.setTitle(" - 최종 재고 현황");
            Drawable drawable = getResources().getDrawable( R.drawable.img_menu_overflowbutton);
            mTopToolbar.setOverflowIcon(drawable);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));

            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }
	}

	/**
	 * Builds the stock query in a fixed order: the select columns, then product_m with optional
	 * office and category joins, then the stock join. After that come the base filters, the search
	 * filter, the class filter and the checkbox filters, then the grouping, the order and the
	 * limit. The SQL goes to QuerySvTask as job "0".
	 */
	private void queryList() {
        // A fresh search clears the rows and the offset. The flag is reset either way, so only a
        // scroll-triggered call appends.
        if(!mLoadNextPage) iniTotAmt();
        mLoadNextPage = false;
		// For all warehouses the quantity is summed and later grouped by pcode; for one warehouse
		// each stock row's quantity is used directly. For example, 3 units in A and 5 in B show as
		// 8 for all warehouses and 3 for A.
		String sql = "select m.code1 as pcode,m.code as realcode,m.name,m.norm,m.packqty, SUM(ifnull(i.qty,0)) as qty";

        if(myapp.isUseNewLayOut) {
            if(ViewUtil.getEditTextCodeIndex(myapp, mSpinSHouse_new, myapp.getAllStoHouses())!=0){
                sql = "select m.code1 as pcode,m.code as realcode,m.name,m.norm,m.packqty, ifnull(i.qty,0) as qty ";
            }
        }
		else if (mSpinSHouse.getSelectedItemPosition() != 0)
			sql = "select m.code1 as pcode,m.code as realcode,m.name,m.norm,m.packqty, ifnull(i.qty,0) as qty ";
		sql += " from product_m m";
		if(m_bOfficeProdView){
			// Limits products to those assigned to the app's office. The where clause later also
			// requires d.hidden=0.
			sql += " inner join product_d d on m.code=d.pcode and d.ocode=" + myapp.getOfcCode();
		}

		// Adds the category tables only when the chosen find type will reference p2 or p3. Type 0
		// uses LEFT JOIN so uncategorised products can still match on their other columns. Types 6
		// and 7 use INNER JOIN, so only categorised products can appear.
		if (mEdtFind.getText().length() > 0) {
            int nType = -1;
            if(myapp.isUseNewLayOut){
                nType = ViewUtil.getEditTextCodeIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_prod));
            }else{
                nType = mSpinFindType.getSelectedItemPosition();
            }

            switch (nType) {
                case 0:
                    // 전체를 대상으로 하는 경우에는 전체 카테고리에 대하여 조회를 해야함.
                    sql += " LEFT JOIN product_category2 p2 ON m.prod_cate_code2=p2.code";      // 상위카테고리 Code2
                    sql += " LEFT JOIN product_category3 p3 ON m.prod_cate_code2=p3.code";      // 상위카테고리2 Code3
                    break;
                case 6: // 상위카테고리 Code2
                    sql += " INNER JOIN product_category2 p2 ON m.prod_cate_code2=p2.code";
                    break;
                case 7: // 상위카테고리2 Code3
                    sql += " INNER JOIN product_category3 p3 ON m.prod_cate_code2=p3.code";
                    break;
            }
        }


		// A LEFT JOIN, so products with no stock row are kept and their quantity comes out as 0
		// through ifnull. The warehouse condition is added to the ON clause, so it narrows the
		// stock rows, not the products.
		sql += " left join stock_current i on m.code = i.pcode and i.ocode=" + myapp.getOfcCode();

        if(myapp.isUseNewLayOut) {
            if(ViewUtil.getEditTextCodeIndex(myapp,mSpinSHouse_new,myapp.getAllStoHouses())!=0){
                sql += " and i.scode=" + (ViewUtil.getEditTextCodeString(myapp,mSpinSHouse_new,myapp.getStoHouses()));
            }
        }
        else if (mSpinSHouse.getSelectedItemPosition() != 0)
			sql += " and i.scode=" + (ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
		// Excludes hidden products and those with set_yn of 1 or 2.
		sql += " where m.hidden=0 and m.set_yn <> 1 and m.set_yn <> 2";
		if(m_bOfficeProdView){
			sql += " and d.hidden=0";
		}
		int nType = -1;
		// 코드/바코드 검색 시에는 분류 조건을 적용하지 않음
		boolean bExactFind = false;
		// The search text is passed through WebUtil.addSlashes and then inlined between quotes in
		// each condition.
		if (mEdtFind.getText().length() > 0) {
			String strFind = mEdtFind.getText().toString();
			strFind = WebUtil.addSlashes(strFind);
			sql += " and";
            if(myapp.isUseNewLayOut){
                nType = ViewUtil.getEditTextCodeIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_prod));
            }else{
                nType = mSpinFindType.getSelectedItemPosition();
            }

			// Find types: 0 searches every text, code, barcode and category column; 1 name; 2
			// norm; 3 exact code1; 4 exact barcodes; 5 code2 substring; 6 and 7 the names from the
			// two category tables. Types 3, 4 and 5 set bExactFind, and an unmatched index leaves
			// a dangling "and".
			switch (nType) {
			case 0:
				sql += " ( "; 
				sql += " m.name like '%" + strFind + "%'";
				sql += " OR ";
				sql += " m.norm like '%" + strFind + "%'";
				sql += " OR ";
				sql += " m.code1 like '%" + strFind + "%'";
				sql += " OR ";
				// The "scaner_prodfind_like" preference switches the six barcode columns in the
				// all-columns search from exact matches to substring matches. Type 4 always uses
				// exact matches.
				if(mSharePref.getBoolean("scaner_prodfind_like", false)){
					sql += " (m.pce_bcode1 like '%" + strFind + "%'";
					sql += " or m.pce_bcode2 like '%" + strFind + "%'";
					sql += " or m.pce_bcode3 like '%" + strFind + "%'";
					sql += " or m.box_bcode1 like '%" + strFind + "%'";
					sql += " or m.box_bcode2 like '%" + strFind + "%'";
					sql += " or m.box_bcode3 like '%" + strFind + "%')";
				}else{
					sql += " (m.pce_bcode1='" + strFind + "'";
					sql += " or m.pce_bcode2='" + strFind + "'";
					sql += " or m.pce_bcode3='" + strFind + "'";
					sql += " or m.box_bcode1='" + strFind + "'";
					sql += " or m.box_bcode2='" + strFind + "'";
					sql += " or m.box_bcode3='" + strFind + "')";
				}
				sql += " OR ";
				sql += " m.code2 like '%" + strFind + "%'";

                sql += " OR ";
                sql += " p2.name LIKE '%" + strFind + "%'"; // 상위카테고리
                sql += " OR ";
                sql += " p3.name LIKE '%" + strFind + "%'"; // 상위카테고리2
				
				sql += " ) ";
				break;
			case 1:
				sql += " m.name like '%" + strFind + "%'";
				break;
			case 2:
				sql += " m.norm like '%" + strFind + "%'";
				break;
			case 3:
				sql += " m.code1='" + strFind + "'";
				bExactFind = true;
				break;
			case 4:
				sql += " (m.pce_bcode1='" + strFind + "'";
				sql += " or m.pce_bcode2='" + strFind + "'";
				sql += " or m.pce_bcode3='" + strFind + "'";
				sql += " or m.box_bcode1='" + strFind + "'";
				sql += " or m.box_bcode2='" + strFind + "'";
				sql += " or m.box_bcode3='" + strFind + "')";
				bExactFind = true;
				break;
			case 5:
				sql += " m.code2 like '%" + strFind + "%'";
				bExactFind = true;
				break;
            case 6:
                sql += " p2.name LIKE '%" + strFind + "%'";
                break;
            case 7:
                sql += " p3.name LIKE '%" + strFind + "%'";
                break;
			}
		}

        // The new layout extracts a code from the class picker text with ViewUtil.getCodeInText,
        // which must be numeric for parseInt. A blank code or 0 adds no filter. The old layout
        // filters by the spinner's code, quoted as a string, when its position is above 0.
        if(myapp.isUseNewLayOut){
            String mPClassCode = "";
            mPClassCode = ViewUtil.getCodeInText(mSpinPClass_new.getText().toString());
            if(mPClassCode!=null && !mPClassCode.isEmpty()){
                Integer pclassCode = Integer.parseInt(mPClassCode);
                if (!bExactFind && pclassCode > 0)
                    sql += " AND m.prod_cate_code=" + pclassCode;
            }
        }else{
            if (!bExactFind && mSpinPClass.getSelectedItemPosition() > 0)
                sql += " and m.prod_cate_code='" + (ViewUtil.getSpinTextCode(myapp, mSpinPClass)) + "'";
        }
		// i.qty is NULL for products without a stock row, so "<> 0" drops those products as well
		// as the ones with zero stock.
		if (chkZeroHidden.isChecked())
			sql += " and i.qty <> 0";
		// Unchecked, only stock-managed products (stock_mng_yn = 1) are listed. Checked, unmanaged
		// ones are included too.
		if (!chkMngHidden.isChecked()) {
			sql += " and m.stock_mng_yn = 1";
		}
        // Grouping is applied only for all warehouses, to match the SUM in the select. A
        // single-warehouse query lists raw rows.
        if(myapp.isUseNewLayOut) {
            if(ViewUtil.getEditTextCodeIndex(myapp,mSpinSHouse_new, myapp.getAllStoHouses())==0)
                sql += " GROUP BY pcode ";
        }
        else if (mSpinSHouse.getSelectedItemPosition() == 0)
			sql += " GROUP BY pcode ";

		// With "save_orderby_state" on, the saved order string replaces whatever mSortString held,
		// including the order set in onCreate.
		if(mSharePref.getBoolean("save_orderby_state", false)){
			mSortString = mSharePref.getString("save_orderby_string_prodfind","");			
		}

		sql += mSortString;
		
		// MySQL-style offset and count. For example, the third page with mItemCount 500 is "limit
		// 1000,500".
		sql += " limit " +  mLimitStart + "," + mItemCount; 

		QuerySvTask querTask = new QuerySvTask();
		// Job id "0" is the only id QuerySvTask's onPostExecute handles, so other ids would load
		// nothing.
		querTask.execute("0", sql);
	}
	
	/**
	 * Click handler for the buttons and checkboxes in the layout. Nothing happens while the list
	 * is flinging. The checkboxes and the find button re-run the query, the print button prints
	 * without a confirmation prompt, and title_right_text reconnects the scanner and refreshes its
	 * icon.
	 */
	public void mOnClick(View v) {
		if(searchEnable){
			switch (v.getId()) {				
			case R.id.chk_zero_hidden:
				queryList();
				break;
			case R.id.chk_mng_hidden:
				queryList();
				break;
			case R.id.btn_stock_list_print:
				startPrint(); 				
				break;
			case R.id.btn_find:
				queryList();
				break;
			case R.id.title_right_text:
				if(myapp.isUseScanner()){
					myapp.scannerConnect(false);
					barcodeStausImageChange();
				}
				break;
			}
		}
	}

    /**
     * Saves the old spinner's position under the same key the new-layout picker uses, so both
     * layouts share the last chosen find type.
     */
    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    SharedPreferences.Editor strEditor = mSharePref.edit();
		    strEditor.putInt("stocklist_prodtype_index", position);
		    strEditor.commit();
	    }
	    @Override
	    public void onNothingSelected(AdapterView<?> arg0) {
	    }}; 
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			startActOnProdDetail(position);
		}
	};	
	
	/**
	 * Opens the detail screen for the tapped row. Positions match mArrList because the adapter
	 * wraps that list. The product's realCode goes as a string, with the char 'V' as "saveMode".
	 */
	private void startActOnProdDetail(int aIndex) {
		Intent i = new Intent(getApplicationContext(), ProdDetailAct.class);
		i.putExtra("pcode", String.valueOf(mArrList.get(aIndex).realCode));
		i.putExtra("saveMode", 'V');
		startActivity(i);
	}

	/**
	 * Shows a dialog built from the inflate_stock_list1_menu layout with a cancel button, and
	 * keeps it in mDialog.
	 */
	private void etcClick() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.inflate_stock_list1_menu,
				(ViewGroup) findViewById(R.id.layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("메뉴");
		builder.setView(layout);
		builder.setNegativeButton("취소", null);
		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * The print item is group 0, id 0. The sort submenu entry is group 1, and its six items are
	 * group 2 with ids 1 to 6, matching the SORT_* constants.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(OPTION_MENU_GROUP_ID, MENU_PRINT_STOCK_LIST, 0, "최종재고현황 출력");		
		SubMenu subMenu = menu.addSubMenu(1, MENU_SORT, 0, "정렬").setIcon(R.drawable.btn_sort);
		subMenu.add(SORT_GROUP_ID, SORT_CODE_ASC_ITEM_ID, 0, "코드 (오름차순)");
		subMenu.add(SORT_GROUP_ID, SORT_CODE_DESC_ITEM_ID, 0, "코드 (내림차순)");		
		subMenu.add(SORT_GROUP_ID, SORT_NAME_ASC_ITEM_ID, 0, "상품명 (오름차순)");
		subMenu.add(SORT_GROUP_ID, SORT_NAME_DESC_ITEM_ID, 0, "상품명 (내림차순)");
		subMenu.add(SORT_GROUP_ID, SORT_SIZE_ASC_ITEM_ID, 0, "규격 (오름차순)");
		subMenu.add(SORT_GROUP_ID, SORT_SIZE_DESC_ITEM_ID, 0, "규격 (내림차순)");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Printing needs at least one loaded row and a confirmation. The submenu entry itself is
		// group 1, so opening it matches neither branch.
		if (item.getGroupId() == OPTION_MENU_GROUP_ID) {
			if (mArrList.size() == 0) {
				MJToast.Show(getApplicationContext(), "출력할 리스트 목록이 없습니다.");
			} else {
				new AlertDialog.Builder(this)
						.setTitle("알림")
						.setMessage("최종 재고 현황을 출력하시겠습니까?")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										startPrint();
									}
								}).setNegativeButton("취소", null).show();
			}					
		} else if (item.getGroupId() == SORT_GROUP_ID) {
			setListSort(item.getItemId());
		}		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Resets paging, sets mSortString for the chosen item, saves it when sort saving is enabled,
	 * and reloads. An unknown id returns after the reset without reloading.
	 */
	private void setListSort(int itemId) {
        iniTotAmt();
		switch (itemId) {
		case SORT_CODE_ASC_ITEM_ID:
			getSortCodeString("");
			break;
		case SORT_CODE_DESC_ITEM_ID:
			getSortCodeString("DESC");
			break;
		case SORT_NAME_ASC_ITEM_ID:
			mSortString = " order by m.name ";
			break;
		case SORT_NAME_DESC_ITEM_ID:
			mSortString = " order by m.name DESC ";
			break;
		case SORT_SIZE_ASC_ITEM_ID:
			mSortString = " order by m.norm ";
			break;
		case SORT_SIZE_DESC_ITEM_ID:
			mSortString = " order by m.norm DESC ";
			break;
		default:
			return;
		}
		// Saving here keeps the order stable, because queryList reloads
		// "save_orderby_string_prodfind" whenever this preference is on. The settings backup is
		// then requested.
		if(mSharePref.getBoolean("save_orderby_state", false)){
	    	SharedPreferences.Editor strEditor = mSharePref.edit();
			strEditor.putString("save_orderby_string_prodfind",mSortString);
			strEditor.commit();
			MyApp.requestBackup(getApplicationContext());
		}	
		queryList();
	}	
	
	/**
	 * Picks the sort column from "pcode_disp_type": code2, pce_bcode1, or m.code for any other
	 * value. For example, "code2" with "DESC" gives " order by m.code2 DESC". Any order other than
	 * "", "ASC" or "DESC" leaves mSortString unchanged.
	 */
	private void getSortCodeString(String order){
		if(order.equals("ASC") || order.equals("DESC") || order.equals("") ){
            String mDispCodeView = mSharePref.getString("pcode_disp_type","code1");
			if(mDispCodeView.equals("code2")){
				mSortString = " order by m.code2 " + order;
			}else if(mDispCodeView.equals("pce_bcode1")){
				mSortString = " order by m.pce_bcode1 " + order;
			}else{
				mSortString = " order by m.code " + order;
			}
		}
	}

    /**
     * The "printer_kind" preference. startPrint matches it by substring, and startWoosimService
     * also uses it to find the paired device by name.
     */
    private String mDeviceKind;
    private void printBixlon() {
        String strStoHouses, strPClass;
        if(myapp.isUseNewLayOut){
            strStoHouses = mSpinSHouse_new.getText().toString();
            strPClass = mSpinPClass_new.getText().toString();
        }else{
            strStoHouses = mSpinSHouse.getSelectedItem().toString();
            strPClass = mSpinPClass.getSelectedItem().toString();
        }

        JSONObject jsonInput = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            if(mDeviceKind.contains("spp-r215")){
                jsonObject.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));
                jsonInput.put("Contents.config", jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("Attributes.resultForUTI", "Payment_Result_3s://");
                jsonObject.put("Attributes.resultForPakageName", "co.briberix.jego3");
                jsonInput.put("Contents.resultContents", jsonObject);

                jsonObject = new JSONObject();
                jsonObject.put("Attributes.terminalID", mSharePref.getString("card_device_id", ""));
                jsonObject.put("Attributes.businessNumber", mSharePref.getString("business_registration_number", ""));
                jsonObject.put("Attributes.digitalSign", "YES");
                jsonObject.put("Attribute.Info.displayCardString", "NO");

                jsonInput.put("Contents.Info", jsonObject);
                // Pre-increment numbers the sections 1 to 9 in order: title, date, line, warehouse
                // and class, line, header, dashes, item body and footer.
                int count = 0;

                jsonObject = createTextContext("최종 재고 현황" + "\n", 1, true, false, 2, 0);
                jsonInput.put("Contents.printText(" + ++count + ")", jsonObject);

                SimpleDateFormat dt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
                String strGetDate = dt.format(new Date());
                jsonObject = createTextContext("발행일시: " + strGetDate, 0, false, false, 1, 0);
                jsonInput.put("Contents.printText(" + ++count + ")", jsonObject);

                jsonObject = createTextContext("===============================", 0, false, false, 1, 0);
                jsonInput.put("Contents.printText(" + ++count + ")", jsonObject);

                // Pads the warehouse and class lines to 32 columns with PrintUtil.KorLeft.
                String rangeDate = PrintUtil.KorLeft("사업장:" + strStoHouses, 32);
                rangeDate = rangeDate + "\n";
                rangeDate = rangeDate + PrintUtil.KorLeft("분  류:" + strPClass, 32);

                jsonObject = createTextContext(rangeDate, 0, false, false, 1, 0);
                jsonInput.put("Contents.printText(" + ++count + ")", jsonObject);

                jsonObject = createTextContext("===============================", 0, false, false, 1, 0);
                jsonInput.put("Contents.printText(" + ++count + ")", jsonObject);

                String mArrStr = PrintUtil.KorRPad("   상품명               규격    ", 32);
                mArrStr = mArrStr + "\n";
                mArrStr = mArrStr + PrintUtil.KorRPad("   코드               현재고    ", 32);
                jsonObject = createTextContext(mArrStr, 0, false, false, 1, 0);
                jsonInput.put("Contents.printText(" + ++count + ")", jsonObject);

                jsonObject = createTextContext("-------------------------------", 0, false, false, 1, 0);
                jsonInput.put("Contents.printText(" + ++count + ")", jsonObject);

                StockList1Adt.StockList1Item singleItem;
                mArrStr = "";
                // All items go into one text section, two lines each: the name padded to 23, a
                // space and the norm left-padded to 8, then the code padded to 23 and the quantity
                // padded to 8.
                for (int i = 0; i < mArrList.size(); i++) {
                    singleItem = mArrList.get(i);
                    mArrStr += PrintUtil.KorRPad(singleItem.prodName, 23) + " " + PrintUtil.KorLPad(singleItem.prodNorm, 8) + "\n";
                    mArrStr += PrintUtil.KorRPad(singleItem.prodCode, 23) + PrintUtil.KorRPad(String.valueOf(singleItem.curQnt), 8);
                }
                jsonObject = createTextContext(mArrStr, 0, false, false, 1, 0);
                jsonInput.put("Contents.printText(" + ++count + ")", jsonObject);

                mArrStr = "===============================";
                mArrStr = mArrStr + "\n\n\n\n\n\n";
                jsonObject = createTextContext(mArrStr, 0, false, false, 1, 0);
                jsonInput.put("Contents.printText(" + ++count + ")", jsonObject);


                String openParam = "paymentApp://?";
                openParam += jsonInput.toString();

                // '%' is escaped before '#', so the "%23" produced for '#' is not escaped again
                // into "%2523".
                String newIntentURL = openParam.replace("%", "%25");
                newIntentURL = newIntentURL.replace("#", "%23");

                PackageManager pm = getPackageManager();

                // A null launch intent means the package is not installed, so the user is told and
                // nothing is sent.
                Intent i = pm.getLaunchIntentForPackage("com.bixolon.icpayksn");
                if (i == null) {
                    MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
                    return;
                }
                i.setData(Uri.parse(newIntentURL));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivityForResult(i, 100);
            }
        } catch (JSONException e) {
        }

    }
    /**
     * Converts one text section into the attribute keys the external app reads. The alignment
     * index picks left, center or right, and anything above 2 is clamped to "right". Booleans
     * become "YES" or "NO", and the font size and delay become strings.
     */
    private JSONObject createTextContext(String context,int nAlign, boolean isBold, boolean isUnderLine, int nFontSize, int delay) {
        String[] arrAlign = {"left", "center", "right", null};

        if (nAlign>2)
            nAlign = 2;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Attributes.contents",context);
            jsonObject.put("Attributes.alignment", arrAlign[nAlign]);
            jsonObject.put("Attributes.isBold", isBold ? "YES":"NO");
            jsonObject.put("Attributes.isUnderline", isUnderLine ? "YES":"NO");
            jsonObject.put("Attributes.fontSize", Integer.toString(nFontSize));
            if(delay>=0) {
                jsonObject.put("Attributes.delayPrint", Integer.toString(delay));
            }else {
                jsonObject.put("Attributes.delayPrint", "-"+Integer.toString(delay));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
	/**
	 * Picks the print path by substring of mDeviceKind, and the first match wins. The order is
	 * spp-r215, xpda, pm500 (matched in lower case) and woosim, with the generic device last. The
	 * generic path prints only at state 1; otherwise it restarts the connection and the user has
	 * to print again.
	 */
	private void startPrint(){
		if(mDeviceKind.contains("spp-r215")){
			printBixlon();
		}else if(mDeviceKind.contains("xpda")){
			printXPDA();
		}else if(mDeviceKind.toLowerCase().contains("pm500")){
			// PrintPM500Task builds its title and final line with XPDAPrint helpers, so an
			// instance must exist even though XPDA printing is not used here.
			if(m_XPDAPrint == null) m_XPDAPrint = new XPDAPrint();
			new PrintPM500Task().execute();
		}else if(mDeviceKind.contains("woosim")){
			startWoosimService();
		}else if (m_device != null) {
			if(m_device.getState() == 1){
				MJToast.Show(getApplicationContext(), "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");
                if(myapp.isUseNewLayOut){
                    new PrintTask().execute(
                            mSpinSHouse_new.getText().toString(),
                            mSpinPClass_new.getText().toString());
                }else{
                    new PrintTask().execute(mSpinSHouse.getSelectedItem().toString(),mSpinPClass.getSelectedItem().toString());
                }
			}else{
				MJToast.Show(getApplicationContext(), "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.");
				m_device.start();
			}
		}else{
            MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
        }
	}
	
	/**
	 * A new Woosim manager and service are created for each print. It scans the paired devices for
	 * one whose lowercased name contains mDeviceKind, and connects only while the manager's state
	 * is 0. Printing starts later, when mWoosimHandler gets message 1. mBluetoothAdapter comes
	 * from checkBluetoothAdapter in onStart.
	 */
	private void startWoosimService(){//우심 출력물
		mPrintService = new WoosimManager(mWoosimHandler,mBluetoothAdapter);
		mWoosim = new WoosimService(mWoosimHandler);
    	Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
    	for (BluetoothDevice device : bondedDevices) {
    		// 이름에 프린터 종류가 포함된 페어링 기기에 연결
 			if(device.getName().toLowerCase().contains(mDeviceKind)){
 				if(mPrintService.getState() == 0){
 					mPrintService.start();
 					BluetoothDevice device_test = mBluetoothAdapter.getRemoteDevice(device.getAddress());
	    	    	mPrintService.connect(device_test, false);}
    		}
		}
	}
	
	/**
	 * Handles Woosim manager messages on the UI thread. Message 1 starts PrintTask, 2 shows a
	 * connection failure, and 4 passes the received bytes (with their length in arg1) to
	 * WoosimService.
	 */
	private final Handler mWoosimHandler = new Handler() {		
	    @Override
	    public void handleMessage(Message msg) {	    	
		switch(msg.what){
		case 1:
			startActElectronicSign();
			break;
	    case 2:
	    	MJToast.Show(getApplicationContext(), "우심 단말기 연결에 실패하였습니다.");
			break;
	    case 4:
	    	mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);	    	
			break;
	    }
	    }
	};
	
	/**
	 * Despite its name, it only warns the user to stay on the screen and starts PrintTask with the
	 * current warehouse and class labels. It runs once the Woosim connection reports message 1.
	 */
	private void startActElectronicSign() {
		Toast.makeText(this, "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.", Toast.LENGTH_SHORT).show();	
        if(myapp.isUseNewLayOut){
            new PrintTask().execute(
                    mSpinSHouse_new.getText().toString(),
                    mSpinPClass_new.getText().toString());
        }else{
            new PrintTask().execute(mSpinSHouse.getSelectedItem().toString(), mSpinPClass.getSelectedItem().toString());
        }
	}
	
	/**
	 * Prints the stock list on a Woosim printer through printWoosimMsgLine, or on m_device for the
	 * generic path. Each section is built in m_stringBuffer, sent, and then cleared. The progress
	 * dialog is shown before printing and dismissed afterwards.
	 */
	private class PrintTask extends AsyncTask<String, Void, Boolean> {
        private StringBuffer m_stringBuffer;
        private String singleLine = "--------------------------------";
        private String doubleLine = "================================";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            m_stringBuffer = new StringBuffer();
			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 출력중입니다.");
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {//0:사업장 1:분류
            // For Woosim the title is sent bold at width and height 2, centred. For the generic
            // device, setFontStyle is used for the title and resetFontStyle before the date.
            if(mDeviceKind.contains("woosim")){
                printWoosimMsgLine(true,false,false,2,2,ALIGNMENT_CENTER,"최종 재고 현황"+"\n");
            }else {
                m_device.setFontStyle(true, true, false, 2, 2, 20);
                m_device.print("최종 재고 현황" + "\n");

            }
            SimpleDateFormat dt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
            String strGetDate = dt.format(new Date());
            m_stringBuffer.append("발행 일시 : ");
            m_stringBuffer.append(strGetDate);

            if(mDeviceKind.contains("woosim")){
                printWoosimMsgLine(false,false,false,1,1,ALIGNMENT_LEFT,m_stringBuffer.toString());
                printWoosimMsgLine(false,false,false,1,1,ALIGNMENT_LEFT,doubleLine);
            }else{
                m_device.resetFontStyle();
                m_device.print(m_stringBuffer.toString());
                m_device.printLine(2);
            }
            // The buffer is cleared after each section, so the next print call sends only that
            // section's text.
            m_stringBuffer.delete(0,m_stringBuffer.length());

            //사업장
            m_stringBuffer.append("사업장 : "+params[0]);
            m_stringBuffer.append("\n");
            //분류
            m_stringBuffer.append("분류 : "+params[1]);
            if(mDeviceKind.contains("woosim")){
                printWoosimMsgLine(false,false,false,1,1,ALIGNMENT_LEFT,m_stringBuffer.toString());
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, singleLine);
            }else{
                m_device.print(m_stringBuffer.toString());
                m_device.printLine(2);
            }
            m_stringBuffer.delete(0,m_stringBuffer.length());

            //Header
            m_stringBuffer.append("   상품명               규격    \n");
            m_stringBuffer.append("   코드               현재고    ");
            if(mDeviceKind.contains("woosim")){
                printWoosimMsgLine(true,false,false,1,1,ALIGNMENT_LEFT,m_stringBuffer.toString());
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, singleLine);
            }else{
                m_device.print(m_stringBuffer.toString());
                m_device.printLine(1);
            }

            m_stringBuffer.delete(0,m_stringBuffer.length());
            // Get List
            for (int i = 0; i < mArrList.size(); i++) {
                StockList1Adt.StockList1Item item =  mArrList.get(i);
                // Each item is sent on its own: the name padded to 23, a space, and the norm
                // padded to 8, followed directly by the code, a space and the quantity
                // right-aligned to 25 columns, ending in a newline.
                m_stringBuffer.append(PrintUtil.KorRPad( item.prodName, 23) + " " + PrintUtil.KorRPad(item.prodNorm, 8));
                m_stringBuffer.append(item.prodCode + " " + totalAlignment(String.valueOf(item.curQnt)) + "\n");
                if(mDeviceKind.contains("woosim")) {
                    printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());
                }else {
                    m_device.print(m_stringBuffer.toString());
                }
                m_stringBuffer.delete(0,m_stringBuffer.length());
            }
            m_stringBuffer.delete(0, m_stringBuffer.length());
            //Footer
            if(mDeviceKind.contains("woosim")){
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, doubleLine);
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "\n\n");
            }else{
                m_device.printLine(2);
                m_device.print("\n\n");
                m_device.flush();
            }

			// The result is never set, and onPostExecute ignores it.
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);	
			if(mDeviceKind.contains("woosim")){
				// The Woosim connection is closed after each print, so the next print reconnects
				// through startWoosimService.
				mPrintService.stop();
			}
			if(mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();
		}
        /**
         * Right-aligns a value in 25 columns by adding spaces on the left. For example, "12.0" (4
         * characters) gets 21 spaces; a string of 25 or more characters is returned unchanged, and
         * null becomes "".
         */
        private String totalAlignment(String toString){
            if(toString==null) return "";
            String strReturn = "";
            if(toString.length()<25){
                int nLen =  25 - toString.length();
                for(int i = 0;i<nLen;i++){
                    strReturn += " ";
                }
            }
            return  strReturn  + toString;
        }
	}//end class PrintTask

	/**
	 * Builds an ordered map of receipt lines and hands it to m_XPDAPrint.StartPrint. Each key is a
	 * label plus the map's current size, so repeated labels such as "Line" or "Body" stay distinct
	 * and insertion order is kept.
	 */
	private class PrintTaskXPDA extends AsyncTask<String, Void, Boolean> {
        private StringBuffer m_stringBuffer;

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... urls) {
            StringBuffer stringBuffer = new StringBuffer();
            LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
            // The first keys come out as "Title0", "DealDate1", "Line2", and so on, because each
            // key takes the map size before that entry is added.
            dataMap.put("Title" + dataMap.size(), m_XPDAPrint.AddEnterInXPDA("최종 재고 현황"+"\n\n"));

            SimpleDateFormat dt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",Locale.KOREA);
            String mArrStr = dt.format(new Date());

            stringBuffer.append("발행 일시 : ");
            stringBuffer.append(mArrStr);
            dataMap.put("DealDate" + dataMap.size(),  stringBuffer.toString());

            /*Line*/
            dataMap.put("Line" + dataMap.size(), m_XPDAPrint.AddTwoLineXPDA());
            stringBuffer.delete(0, stringBuffer.length());
            stringBuffer.append("사업장 : ");
            stringBuffer.append(myapp.isUseNewLayOut ? mSpinSHouse_new.getText().toString() : mSpinSHouse.getSelectedItem().toString());
            stringBuffer.append("\n");
            stringBuffer.append("분류 : ");
            stringBuffer.append(myapp.isUseNewLayOut ? mSpinPClass_new.getText().toString() : mSpinPClass.getSelectedItem().toString());
            dataMap.put("Publish Company" + dataMap.size(), m_XPDAPrint.AddEnterInXPDA(stringBuffer.toString()));

            /*Line*/
            dataMap.put("Line" + dataMap.size(),m_XPDAPrint.AddTwoLineXPDA());
            stringBuffer.delete(0, stringBuffer.length());

            //Header
            stringBuffer.append("   상품명               규격    \n");
            stringBuffer.append("   코드               현재고    ");
            dataMap.put("Publish Company" + dataMap.size(), stringBuffer.toString());
            //Line
            dataMap.put("Line" + dataMap.size(), m_XPDAPrint.AddLineXPDA());
            stringBuffer.delete(0, stringBuffer.length());

            // Each item adds two entries, the name/norm line and the code/quantity line. With the
            // seven header entries before them, the first item's keys are "Body7" and "Body8".
            // Both calls use the outer totalAlignment.
            for (int i = 0; i < mArrList.size(); i++) {
                StockList1Adt.StockList1Item item =  mArrList.get(i);
                stringBuffer.append(PrintUtil.KorRPad( item.prodName, 23)+ " " + PrintUtil.KorRPad(item.prodNorm, 8) + "\n");
                dataMap.put("Body" + dataMap.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

                stringBuffer.append(item.prodCode + " " + totalAlignment(String.valueOf(item.curQnt)) + "\n");
                dataMap.put("Body" + dataMap.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

            }
            stringBuffer.delete(0, stringBuffer.length());
            /*Line*/
            dataMap.put("Line" + dataMap.size(), m_XPDAPrint.AddTwoLineXPDA());
            dataMap.put("Empty" + dataMap.size(), "\n\n");

            m_XPDAPrint.StartPrint(dataMap);

			return null;
		}
		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);			
		}
	}//end class PrintTaskXPDA
	
	///////PRINT///////////////////////////////////////////
	private XPDAPrint m_XPDAPrint;
	/**
	 * A new XPDAPrint is created and initialised on every print. If Init fails, a dialog that
	 * cannot be cancelled is shown and its OK button closes the activity; the print task starts
	 * only after a successful Init.
	 */
	private void printXPDA() {
		m_XPDAPrint = new XPDAPrint();
		boolean bSuccess = m_XPDAPrint.Init(this);
        if (!bSuccess) {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
            alert_confirm.setTitle(R.string.no_printer);
            alert_confirm.setMessage(R.string.no_printer_summary);
            alert_confirm.setCancelable(false);
            alert_confirm.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            return;
                        }
                    });
            alert_confirm.show();
            return;
        }
		new PrintTaskXPDA().execute();
	}

    /**
     * Same 25-column right alignment as PrintTask's copy, used by PrintTaskXPDA and
     * PrintPM500Task, which have no copy of their own.
     */
    private String totalAlignment(String toString){
        if(toString==null) return "";
        String strReturn = "";
        if(toString.length()<25){
            int nLen =  25 - toString.length();
            for(int i = 0;i<nLen;i++){
                strReturn += " ";
            }
        }
        return  strReturn  + toString;
    }
	
	///우심
	private void printWoosimMsgLine(boolean bBold, boolean bUnderLine, 
			boolean bInverse, int nTextWidth, int nTextHeight, int nAlign,
			String strMsgLine) {
		// Sends one formatted text block to the Woosim printer. The bytes go in this order: the
		// text style, the alignment, the text encoded as EUC-KR for the Korean labels, and finally
		// the print command. If encoding fails, the error is logged and the style and print
		// command are still sent without the text.
		ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
		byte[] bs =  WoosimCmd.setTextStyle(
				bBold, bUnderLine, bInverse, nTextWidth, nTextHeight);
		byte[] s = WoosimCmd.printData();
		byte[] align;
		// 프린터 정렬값 0:왼쪽 1:가운데 2:오른쪽
		switch(nAlign) {
		case ALIGNMENT_LEFT:
			align  = WoosimCmd.setTextAlign(0);
			break;
		case ALIGNMENT_CENTER:
			align  = WoosimCmd.setTextAlign(1);
			break;
		case ALIGNMENT_RIGHT:
			align  = WoosimCmd.setTextAlign(2);
			break;
		default:
			align  = WoosimCmd.setTextAlign(0);
			break;
		}		
		buffer.append(bs, 0, bs.length);
		buffer.append(align, 0, align.length);
		try {
			buffer.append(strMsgLine.getBytes("euc-kr"), 0, strMsgLine.getBytes("euc-kr").length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		buffer.append(s, 0, s.length);
		byte[] bufs = buffer.toByteArray();
		woosimSendData(bufs);
	}

	/**
	 * Sends a barcode built from strOrderNo by WoosimBarcode.createBarcode with fixed arguments,
	 * followed by the print command.
	 */
	private void woosimPrintBarcode(String strOrderNo) {
		ByteArrayBuffer barcodebuffer = new ByteArrayBuffer(1024);
		byte[] bs = WoosimBarcode.createBarcode(73, 3, 120, true, strOrderNo.getBytes());
		barcodebuffer.append(bs, 0, bs.length);
		byte[] sPrint = WoosimCmd.printData();
		barcodebuffer.append(sPrint, 0, sPrint.length);
		byte[] bufs = barcodebuffer.toByteArray();
		woosimSendData(bufs);		
	}
	
	/**
	 * Same as woosimPrintBarcode, but with different fixed createBarcode arguments and the boolean
	 * flag set to false.
	 */
	private void woosimPrintBarcode2(String strText) {
		ByteArrayBuffer printbuffer = new ByteArrayBuffer(1024);
		byte[] bs = WoosimBarcode.createBarcode(73, 2, 30, false, strText.getBytes());
		printbuffer.append(bs, 0, bs.length);
		byte[] sPrint = WoosimCmd.printData();
		printbuffer.append(sPrint, 0, sPrint.length);
		byte[] bufs = printbuffer.toByteArray();
		woosimSendData(bufs);	
	}
	
	/**
	 * Writes only when the manager is in state 3 and the buffer is not empty; otherwise the data
	 * is dropped without any notice. An init-printer command goes before each chunk, and the 100
	 * ms sleep spaces out successive writes.
	 */
	private void woosimSendData(byte[] bufs) {
		// 3: 연결됨
		if( mPrintService.getState() == 3 && bufs.length != 0 ){
			try {
				mPrintService.write(WoosimCmd.initPrinter());
				mPrintService.write(bufs);
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}
	/**
	 * Prints the same receipt on the PM500 printer. It fills an ordered map like PrintTaskXPDA,
	 * but uses literal separator lines and no trailing newlines on body lines. It then passes the
	 * map, the app's ReceiptPrint and Printer, and 1 to PM500PrintUtill.StartPrint.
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
		protected Boolean doInBackground(String... params) {
			// Never changed below, so the task always reports true.
			boolean bResult = true;

			ReceiptPrint mReceiptPrint = ((MyApp) StockListAct.this.getApplication()).getReceiptPrint();
			Printer mPrinter = ((MyApp) StockListAct.this.getApplication()).getPrinter();
            StringBuffer stringBuffer = new StringBuffer();
            LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
            dataMap.put("Title" + dataMap.size(), m_XPDAPrint.AddEnterInXPDA("최종 재고 현황"+"\n\n"));

            SimpleDateFormat dt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",Locale.KOREA);
            String mArrStr = dt.format(new Date());

            stringBuffer.append("발행 일시 : ");
            stringBuffer.append(mArrStr);
            dataMap.put("DealDate" + dataMap.size(),  stringBuffer.toString());

            /*Line*/
            dataMap.put("Line" + dataMap.size(), "================================");
            stringBuffer.delete(0, stringBuffer.length());
            stringBuffer.append("사업장 : ");
            stringBuffer.append(myapp.isUseNewLayOut ? mSpinSHouse_new.getText().toString() : mSpinSHouse.getSelectedItem().toString());
            stringBuffer.append("\n");
            stringBuffer.append("분류 : ");
            stringBuffer.append(myapp.isUseNewLayOut ? mSpinPClass_new.getText().toString() : mSpinPClass.getSelectedItem().toString());
            dataMap.put("Publish Company" + dataMap.size(), stringBuffer.toString());

            /*Line*/
            dataMap.put("Line" + dataMap.size(), "================================");
            stringBuffer.delete(0, stringBuffer.length());

            //Header
            stringBuffer.append("   상품명               규격    \n");
            stringBuffer.append("   코드               현재고    ");
            dataMap.put("Publish Company" + dataMap.size(), stringBuffer.toString());
            //Line
            dataMap.put("Line" + dataMap.size(), "--------------------------------");
            stringBuffer.delete(0, stringBuffer.length());

            for (int i = 0; i < mArrList.size(); i++) {
                StockList1Adt.StockList1Item item =  mArrList.get(i);
                stringBuffer.append(PrintUtil.KorRPad( item.prodName, 23)+ " " + PrintUtil.KorRPad(item.prodNorm, 8));
                dataMap.put("Body" + dataMap.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

                stringBuffer.append(item.prodCode + " " + totalAlignment(String.valueOf(item.curQnt)));
                dataMap.put("Body" + dataMap.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

            }
            stringBuffer.delete(0, stringBuffer.length());
            /*Line*/
            dataMap.put("Line" + dataMap.size(), m_XPDAPrint.AddTwoLineXPDA());
            dataMap.put("Empty" + dataMap.size(), " ");

            dataMap.put("Empty" + dataMap.size(), " ");
            PM500PrintUtill mPM500PrintUtill = new PM500PrintUtill();
            mPM500PrintUtill.StartPrint(dataMap, mReceiptPrint, mPrinter,1);
            return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();
		}

	}//end class PrintPM500Task

    /**
     * Runs one SQL string through WebUtil.getJSArraySQL off the UI thread. params[0] is the job id
     * and params[1] is the SQL. For job 0 it appends the rows to mArrList and advances paging.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
		private int jobID = 0;
		@Override
		protected void onPreExecute() {	
			// Shows progress and blocks scroll paging while a page loads, unless the end was
			// already reached.
			if(!searchEndFlag){
				mProgDiag.show();
				mOnScrollFlag = false;				
			}
		}
		@Override
		protected JSONArray doInBackground(String... params) {
			jobID = Integer.parseInt(params[0]);
			JSONArray jsonArray = WebUtil.getJSArraySQL(params[1]);
			return jsonArray;
		}

		@Override
		protected void onPostExecute(final JSONArray result) {
			if (jobID == 0) {
                // Null with an empty list means there are no results. Null, or an offset past the
                // loaded count, means the end was reached. For example, if the first page returns
                // 320 rows, the offset becomes 500, and the next scroll load finds 500 > 320 and
                // stops.
                if (result == null && mArrList.size() == 0) {
                    MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
                } else if(result == null || mLimitStart > mArrList.size()){
                    MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
                    searchEndFlag = true;
                }else {
                    for (int i = 0, n = result.length(); i < n; i++) {
                        try {
                            JSONObject aObj = result.getJSONObject(i);
                            // Each row needs pcode, name, norm, qty, packqty and realcode. A row
                            // missing any of them is skipped with a toast, and the other rows are
                            // still added.
                            StockList1Adt.StockList1Item aItem = mListAdapt.new StockList1Item(aObj.getString("pcode"),
                                    aObj.getString("name"), aObj.getString("norm"),
                                    aObj.getDouble("qty"), aObj.getDouble("packqty")
                                    , aObj.getInt("realcode")
                            );
                            mArrList.add(aItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                        }
                    }
                }
                // The offset goes up on every branch, including the no-result and end branches.
                // The scroll flag is then released and the adapter redrawn.
                mLimitStart = mLimitStart+mItemCount;
                mOnScrollFlag = true;
                mListAdapt.notifyDataSetChanged();
			}			
			// The dialog is dismissed for any job id.
			if(mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();
		}
	}
}
