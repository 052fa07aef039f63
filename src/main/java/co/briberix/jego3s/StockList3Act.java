/*
 * Shows, for one storehouse and a date range, each stock-managed product's carried-over, received,
 * issued and closing quantity, with running totals, and prints that list on one of several receipt
 * printers. A query button or a scroll to the bottom runs QuerySvTask, which builds one SQL string
 * and loads 500 rows per page through WebUtil. Each page is appended to mArrList and added into
 * the four totals. mLimitStart, searchEndFlag and mOnScrollFlag carry the paging state between
 * calls, and iniTotAmt must clear them before a fresh search. Results from the product finder and
 * the stock-edit screen either restart the search or patch one row in place, and startPrint picks
 * the print path from the saved printer kind.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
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
import co.briberix.jego3s.adt.StockList3Adt;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.device.IDeviceListener;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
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

// 일별 재고 수불리스트 조회 처리 액티비티
public class StockList3Act extends Jego3SAppCompatActivity {

	private ListView        mLstvMain;              // 리스트뷰
    private ArrayList<StockList3Adt.StockList3Item> mArrList;           // 어레이리스트
    private StockList3Adt  mListAdapt;             // 어레이어댑터
    private EditText        mEdtPName2;             // 상품명 입력 텍스트
    private Button          mBtnDate1;              // 시작일자 선택버튼
    private Button          mBtnDate2;              // 종료일자 선택버튼
    private Spinner         mSpinSHouse;            // 사업장 선택 스피너

    private Spinner          mSpinPClass;            // 분류 선택 스피너
    private EditText         mSpinSHouse_new;        //사업장 선택 EditText
    private EditText         mSpinPClass_new;        //분류 선택 EditText

	private TextView 		mTxtPreQnt;
	private TextView 		mTxtTotInQnt;
    private TextView        mTxtTotOutQnt;
    private TextView        mTxtCurQnt;
    private Button	        mBtnMenu;
	private Dialog          mDialog;

	/**
	 * False while a QuerySvTask page is loading, so the scroll listener cannot start a second,
	 * overlapping fetch; onPostExecute sets it back to true.
	 */
	private boolean         mOnScrollFlag;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * which child screen returned.
	 */
	private static final int ACT_FIND_PROD2         = 3;
    private static final int ACT_STOCK_EDIT         = 20;
    private static final int ACT_STOCK_EDIT_LIST    = 21;

	/**
	 * Set by checkBluetoothAdapter in onStart and later read by ConnectWoosim to walk the bonded
	 * devices.
	 */
	private BluetoothAdapter mBluetoothAdapter; //	 블루투스 아답터
    private ProgressDialog   mProgDiag;         // 처리중임을 보여줄 다이얼로그
	private WoosimManager    mPrintService;     // 블루투스 출력 관련 클레스
	private WoosimService    mWoosim;           // 블루투스 출력 관련 클레스
	private MyApp			 myapp;
	private SharedPreferences mSharePref;       // 프리퍼런스
	/**
	 * True when the last list row is visible; the scroll listener recomputes it on every scroll
	 * callback.
	 */
	private boolean		     isLoading;
	/**
	 * Set once a fetch finds the list has stopped growing; onPreExecute then skips the progress
	 * dialog and leaves mOnScrollFlag untouched.
	 */
	private boolean 	     searchEndFlag;
	/**
	 * Cleared during a fling so mOnClick ignores button taps while the list is still moving.
	 */
	private boolean 		 searchEnable = true;
	/**
	 * SQL LIMIT offset of the next page; it grows by mItemCount after each fetch, giving 0, 500,
	 * 1000 and so on.
	 */
	private int 			 mLimitStart;
    /**
     * Page size used in the LIMIT clause and added to mLimitStart after each fetch.
     */
    private int              mItemCount = 500;
    private ImageView        mBluetoothStatus;
    /**
     * The date button the open picker will write into; callDatePicker sets it just before showing
     * the dialog.
     */
    private Button           mBtnClickedDate;
    /**
     * The four totals are sums over every row loaded so far, across all pages, and only iniTotAmt
     * resets them.
     */
    private double           fTotPreQnt;         // 이전수량
    private double           fTotInQnt;
    private double           fTotOutQnt;
    private double           fTotCurQnt;
    private String           mScannerKind = "";
    private String 		     mDeviceKind = "";             // 프린트 디바이스 종류
    /**
     * Created once in onStart for the non-Woosim printers, started there and stopped in onStop; it
     * stays null when Bluetooth is off at start or the kind is woosim.
     */
    private IDevice          m_device;                // 프린트 디바이스

    private Toolbar mTopToolbar;

    /**
     * Created again by each printXPDA call and then used by PrintTaskXPDA.
     */
    private XPDAPrint        mXPDAPrint;

    /**
     * Infinite scroll: the next page loads only when the list is at its bottom, has stopped moving
     * and no fetch is running.
     */
    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Reset on every callback so that scrolling away from the bottom clears the flag
			// again.
			isLoading = false;
            // Example: with 500 rows, firstVisibleItem 492 and visibleItemCount 8 give 492 + 8 =
            // 500 >= 500, so the bottom is reached; an empty list never sets the flag.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
            	isLoading = true;
            }			
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
// 			마지막으로 스크롤된 상태일때 true
            if(isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mOnScrollFlag ){
            	// The next page continues from mLimitStart and leaves the totals in place, so it
            	// adds to the rows and sums already shown.
            	searchEnable = true;
            	setRequestData();
            } else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ){
            	searchEnable = false;
            } else {
            	searchEnable = true;
            }
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is chosen before initActivityCommon, because initViews looks up views that
        // exist only in the chosen layout.
        super.onCreate(savedInstanceState);

        if(((MyApp)getApplication()).isUseNewLayOut) {
            setContentView(R.layout.stock_list3_new);
        } else {
            setContentView(R.layout.stock_list3);
        }

        // Must come before the permission check, since that check reads myapp, which
        // initActivityCommon assigns.
        initActivityCommon();

        // 사용권한 체크(일별재고현황(무의미)) 조회/출력 - 1/0
        if (!myapp.newAuthz.GetValue("StockFinalReportUC", 0)) {
            // A user without the StockFinalReportUC right is sent back at once; the return skips
            // the rest of the setup.
            MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
            finish();
            return;
        }
        //상품 검색화면 호출 처리
        mEdtPName2.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName2) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });
        // In the new layout this is the same toolbar that initViews styles.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		// Reads the same default preferences that initActivityCommon already loaded.
		mSharePref   = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The printer kind is read only here, so a changed printer setting takes effect the next
        // time the screen is created.
        mDeviceKind  = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind", "none");
	}

    // 리스트 Detail
    private void setRequestData() {
        // Kept apart from queryList so the scroll listener only loads the next page and never
        // resets the totals.
        queryList();
    }

	/**
	 * Must run before any search that starts over; without it, new rows and sums would pile on top
	 * of the old ones and the LIMIT offset would skip the first page.
	 */
	private void iniTotAmt() {
        mArrList.clear();
        searchEndFlag = false;
        mLimitStart   = 0;
        fTotPreQnt = 0;
		fTotInQnt  = 0;
        fTotOutQnt = 0;
        fTotCurQnt = 0;
	}

	/**
	 * Scanner hookup is redone each time the screen returns to the foreground, so it follows
	 * whichever screen is currently in front.
	 */
	@Override
	public void onResume() {
		super.onResume();

        // Cached here but not read again by this class; the branches below ask myapp for the
        // scanner kind instead.
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        // Built-in scanner kinds (XPDA, PM500, PM90) get a static back-reference to this activity;
        // on other devices, or on an XPDA with a different scanner kind, scans arrive as a
        // broadcast instead.
        if(myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    XPDAScannerProcess.mStockList3Act = this;
                    XPDAScannerProcess.mActivityName = "mStockList3Act";
                } else {
                    // 스캐너 브로드케스트
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, filter);
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (myapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mStockList3Act = this;
                    PM500ScannerUtill.mActivityName = "mStockList3Act";
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mStockList3Act = this;
                    PM90ScannerUtill.mActivityName = "mStockList3Act";
                }
            } else {
                // 스캐너 브로드케스트
                IntentFilter filter = new IntentFilter();
                filter.addAction("kr.co.mijinsoft.jego1.scanner");
                registerReceiver(mScannerReceiver, filter);
            }
        }

		// An empty or null employee code closes the screen, since the queries need a logged-in
		// session.
		if(myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())){
			finish();
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        if(myapp.isUseScanner()) {
            // Unregisters only in the cases where onResume registered the receiver: on xpda when
            // the scanner kind is not XPDA, or on any device that is neither pm500 nor pm90.
            // Unregistering a receiver that was never registered would throw.
            String devName = myapp.getDeviceName().toLowerCase();
            if (devName.contains("xpda") ? !myapp.getScannerKind().equals("XPDA")
                    : !devName.contains("pm500") && !devName.contains("pm90"))
                unregisterReceiver(mScannerReceiver);
        }
    }

    // 블루투스 어댑터 체크
    private Boolean checkBluetoothAdapter(){
        // Returns true on an emulator, and otherwise only when Bluetooth is on or turning on.
        Boolean bReturnValue = true;

        // Saved into the field as a side effect, since ConnectWoosim later reads the adapter from
        // there.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(!myapp.isAndroidEmulator()) {
            // Android Emulator 환경아닐 경우에는 블루투스 활성화 체크
            if ((mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON)
                    && (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON)) {
                bReturnValue = false;
            }
        }

        return bReturnValue;
    }

    // Activity가 시작되거나 Stop됐다가 다시 시작될 경우 실행됨.
    @Override
    protected void onStart() {
        super.onStart();

        // With Bluetooth off, no printer object is created, so startPrint will report that no
        // printer is selected unless the kind is xpda, pm500 or woosim.
        if(!checkBluetoothAdapter()) { return; }

		// 프린터 종류 -> Woosim or IDO or pm200
        if(mDeviceKind.equals("woosim")){
			// 우심 프린터 사용시에는 출력 시점에 연결함
			return;
		} else {
            // 기존 사용 프린터 (PM200, I-DO 등), 상태값 변경 통지 리스너를 붙여 이벤트를 처리함
            if(m_device==null) {
                int connectionMode = IDevice.DEVICE_MODE_PRINTER;
                // The listener reports printer state through event codes; each toast is posted
                // with runOnUiThread because the callback may arrive off the main thread.
                m_device = IDevice.CreateInstance(this, mSharePref.getString("printer_kind", "none"), connectionMode, new IDeviceListener() {
                    @Override
                    public void onChangedState(int event) {
                        // Event 0 shows nothing; 1, 4, 5 and 6 each have their own toast; any
                        // other value falls to the default message.
                        switch (event) {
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

                            case 6:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MJToast.Show(getApplicationContext(), "프린터가 응답하지 않아 출력이 되지 않습니다.");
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

                            case 4:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MJToast.Show(getApplicationContext(), "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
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

                    // 카드리더기 미사용시 사용안함.
                    @Override
                    public void onReadCard(String cardNumber) {
                    }

                    @Override
                    public Activity onRequestActivity() {
                        return null;
                    }
                });
            }
            // Starting on every onStart pairs with the stop in onStop, so the connection follows
            // the screen's visibility.
            if(m_device!=null) {
				// 프린터 IDevice 객체 start
                m_device.start();
            }
        }
    }

    // Activity Stop시 프린터 객체를 중지
    @Override
    protected void onStop() {
		super.onStop();
        // m_device may be null here when Bluetooth was off or the kind is woosim.
        if(m_device!=null) {
            m_device.stop();
        }
    }

    /**
     * Sets myapp and the shared preferences before initViews runs, because initViews reads the
     * layout mode and the storehouse and category lists from myapp.
     */
    private void initActivityCommon() {
		myapp = (MyApp)getApplication();
		// Adds the screen name as a suffix to the activity's current title.
		setTitle(getTitle() + " - 일별 재고 현황");
		
		mSharePref    = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag  = ViewUtil.getProgDialog(this);
		initViews();
		
	}
	private void initViews() {

		// Starts true so that the first scroll to the bottom is allowed to load a page.
		mOnScrollFlag  = true;

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);

		// Both dates start on today, giving a one-day range until the user picks other dates.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());

        mSpinSHouse   = (Spinner) findViewById(R.id.spin_stohouses);
        // The new layout replaces the storehouse spinner with a read-only-style EditText that
        // opens a single-choice dialog; the old layout fills the spinner and preselects the
        // employee's storehouse.
        if(myapp.isUseNewLayOut){
            mSpinSHouse_new  = (EditText) findViewById(R.id.spin_stohouses_new);
            mSpinSHouse_new.setText(myapp.getFirstStoHouses());

            mSpinSHouse_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens with the item matching the current text already checked, found by
                    // getEditTextCodeIndex.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(StockList3Act.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_stohouse)
                            .setSingleChoiceItems(myapp.getStoHouses(), ViewUtil.getEditTextCodeIndex(myapp, mSpinSHouse_new, myapp.getStoHouses()),
                                    new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int item){
                                            ListView lw = ((AlertDialog)dialog).getListView();
                                            // Reads the checked position from the dialog's own
                                            // list rather than the item argument, then copies that
                                            // entry's text into the field.
                                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                            mSpinSHouse_new.setText(checkedItem.toString());
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } else {
            // Old layout: the spinner holds the storehouse list and starts on the employee's own
            // storehouse code.
            myapp.setAdaptStoHouse(mSpinSHouse, this);
            ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());
        }

        mSpinPClass   = (Spinner) findViewById(R.id.spin_pclass);
        if(myapp.isUseNewLayOut){
            mSpinPClass_new  = (EditText) findViewById(R.id.spin_pclass_new);

            // Starts the category field on entry 0 of the category list; queryList treats index 0
            // as "no category filter".
            ViewUtil.setEditTextStringByIndex(myapp, mSpinPClass_new, myapp.getPClass(), 0);

            mSpinPClass_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(StockList3Act.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_pclass)
                            .setSingleChoiceItems(myapp.getPClass(), ViewUtil.getEditTextCodeIndex(myapp, mSpinPClass_new, myapp.getPClass()),
                                    new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int item){
                                            ListView lw = ((AlertDialog)dialog).getListView();
                                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                            mSpinPClass_new.setText(checkedItem.toString());
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } else {
            // Old layout: the spinner is filled from the category list.
            myapp.setAdaptPClass(mSpinPClass, this, true);
        }

        mEdtPName2  = (EditText) findViewById(R.id.txt_prod_name2);
        // The watcher clears the chosen product code whenever the text changes, and the editor
        // listener opens the product finder when the keyboard action key is pressed.
        mEdtPName2.addTextChangedListener(txtPNameWatcher);
        mEdtPName2.setOnEditorActionListener(mEditorActionListener);

        mLstvMain   = (ListView) findViewById(R.id.list_main);
		// The adapter is built over this same list, so filling mArrList and calling
		// notifyDataSetChanged is all that is needed to refresh the view.
		mArrList	= new ArrayList<>();

        if(myapp.isUseNewLayOut){
            mListAdapt  = new StockList3Adt(this, R.layout.stock_list3_row_new, mArrList, myapp);
        } else {
            mListAdapt  = new StockList3Adt(this, R.layout.stock_list3_row, mArrList, myapp);
        }

        // Row taps open the stock-edit screen for that row, and scrolling drives paging.
        mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll);
		
		mTxtPreQnt        = (TextView) findViewById(R.id.lbl_preqnt);
		mTxtTotInQnt      = (TextView) findViewById(R.id.lbl_tot_inqnt);
		mTxtTotOutQnt     = (TextView) findViewById(R.id.lbl_tot_outqnt);
		mTxtCurQnt     = (TextView) findViewById(R.id.lbl_curqnt);

        if(myapp.isUseNewLayOut) {
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            //topMenu 텍스트 및 이미지 설정
            mTopToolbar.setTitle(" - 일별 재고 현황");
            //상단 오버플로우 메뉴 이미지교체
            Drawable myDrawable = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
            mTopToolbar.setOverflowIcon(myDrawable);
            //신규로고
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }
	}
	
	/**
	 * Collects the filters from the screen, rejects ranges longer than 366 days, and starts
	 * QuerySvTask. It does not reset paging itself; callers that start over call iniTotAmt first.
	 */
	private void queryList() {
		String pcode  = null;
		String category  = null;

        // The tag holds a product code only after a product was picked in the finder; the text
        // watcher clears it on any edit, so typed text alone never filters the query.
        if(mEdtPName2.getTag()!=null) { pcode = mEdtPName2.getTag().toString(); }

        if(myapp.isUseNewLayOut) {
            // Index 0 leaves category null, so no category condition is added to the SQL.
            if(ViewUtil.getEditTextCodeIndex(myapp, mSpinPClass_new, myapp.getPClass())>0) {
                category = ViewUtil.getEditTextCodeString(myapp, mSpinPClass_new, myapp.getPClass());
            }
        } else {
            if (mSpinPClass.getSelectedItemPosition() > 0) {
                category = ViewUtil.getSpinTextCode(myapp, mSpinPClass);
            }
        }



        String dateFrom = mBtnDate1.getText().toString();
        String dateTo   = mBtnDate2.getText().toString();

        // DateDiffDays takes the end date first. The check only rejects ranges longer than 366
        // days, so a 366-day span still runs.
        if(DateTimeUtil.DateDiffDays(dateTo, dateFrom) > 366){
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }

		// The five string parameters, in order, are from date, to date, storehouse code, product
		// code or null, and category or null; doInBackground reads them by index.
		QuerySvTask task = new QuerySvTask();
		
        if(myapp.isUseNewLayOut) {
            task.execute(dateFrom, dateTo, ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()), pcode, category);
        } else {
            task.execute(dateFrom, dateTo, ViewUtil.getSpinTextCode(myapp, mSpinSHouse), pcode, category);
        }

        // Selects the name text so that the next typing or scan replaces it.
        mEdtPName2.selectAll();
	}

	/**
	 * Fetches one page in the background. doInBackground fills mNewList and adds to the shared
	 * totals; onPostExecute appends the page on the UI thread and advances the offset.
	 */
	private class QuerySvTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * A fresh task is created for each page, so this list holds only that page's rows until
		 * onPostExecute copies them into mArrList.
		 */
		private final ArrayList<StockList3Adt.StockList3Item> mNewList = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			// Once the end has been reached, later fetches run without the progress dialog and
			// without blocking the scroll listener.
			if(!searchEndFlag){
				mProgDiag.show();
                mOnScrollFlag = false;
			}
		}

        @Override
        protected Boolean doInBackground(String... arg0) {
            JSONObject aRow;

            String dtDateFrom = arg0[0];
            String dtDateTo   = arg0[1];
            String storecode  = arg0[2];
            String pcode      = arg0[3];
            String category   = arg0[4];
            // The SQL built below does not use sWhere1 or sWhere2.
            String sWhere1    = " and s.ocode=" + myapp.getOfcCode() + " and s.scode=" + storecode;
            String sWhere2    = " and s.ocode = " + myapp.getOfcCode() + " and d.scode = " + storecode;

            // The carried-over quantity counts every movement up to and including the day before
            // the start date, so the start day falls in the period columns, not in the carry-over.
            String PrevMM     = DateTimeUtil.DateAddDays(dtDateFrom, -1); // 조회 시작일 전일

            // 이전수량, 기간중수량 조회
            String sSQL = "";
            // The outer select re-exposes the inner columns so that the optional WHERE filters on
            // cur_qty, ss2 and ss3 below can refer to the computed aliases. cur_qty = ss1 + ss2 -
            // ss3; for example, 10 carried over, 5 in and 3 out give 12.
            sSQL = sSQL + "SELECT a.pcode, a.code1, a.code2, a.pce_bcode1, a.name, a.norm" +
                    ", a.ss1, a.ss2, a.ss3, a.cur_qty, a.buyprice";
            sSQL = sSQL + " FROM (";
            sSQL = sSQL + "SELECT p.code AS pcode, p.code1 AS code1, p.code2 AS code2, p.pce_bcode1, p.name AS name, p.norm" +
                    ", IFNULL(aa.pre_qty, 0) AS ss1, IFNULL(bb.in_qty, 0) AS ss2, IFNULL(bb.out_qty, 0) AS ss3, IFNULL(aa.pre_qty, 0) + IFNULL(bb.in_qty, 0) - IFNULL(bb.out_qty, 0) AS cur_qty, d.buyprice ";
            sSQL = sSQL + "FROM product_m AS p INNER JOIN product_category AS pc ON (p.prod_cate_code = pc.code) ";
            sSQL = sSQL + "INNER JOIN product_d AS d ON (p.code = d.pcode AND d.ocode = " + myapp.getOfcCode() + " ) ";
            sSQL = sSQL + "CROSS JOIN office_x_storehouse os ON (os.ocode =  " + myapp.getOfcCode() + "  AND os.scode =  " + storecode + ") ";
            sSQL = sSQL + "INNER JOIN storehouses sh ON (os.scode = sh.code) ";
            // The aa subquery sums the carry-over for each product and storehouse. Stock_begin
            // rows, stock edits, purchases, purchase-set components and moves into the storehouse
            // count as plus; sales and sale-set components (slip_type not 11) and moves out are
            // multiplied by -1.
            sSQL = sSQL + "LEFT JOIN ( SELECT a.pcode, a.scode, SUM(a.pre_qty) AS pre_qty FROM (";
            sSQL = sSQL + "SELECT 1 AS iType, s.pcode, s.scode, SUM(s.qty) AS pre_qty FROM stock_begin AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE s.yyyymm = '000000' AND s.ocode = " + myapp.getOfcCode() + " AND s.scode = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode UNION ALL ";
            sSQL = sSQL + "SELECT 2 AS iType, s.pcode, s.scode, SUM(s.qty) AS pre_qty FROM stock_edit AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE s.dealdate BETWEEN '0000-00-00' AND '" + PrevMM + "' AND s.ocode = " + myapp.getOfcCode() + " AND s.scode = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode UNION ALL ";
            sSQL = sSQL + "SELECT 3 AS iType, s.pcode, s.scode, SUM(s.qty) AS pre_qty FROM buy_m AS m INNER JOIN buy_d AS s ON (m.midx = s.midx) INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE m.dealdate BETWEEN '0000-00-00' AND '" + PrevMM + "' AND m.ocode = " + myapp.getOfcCode() + " AND s.scode = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode UNION ALL ";
            sSQL = sSQL + "SELECT 8 AS iType, ds.pcode, s.scode, SUM(ds.qty) AS pre_qty FROM ((((buy_m AS m INNER JOIN buy_d AS s ON (m.midx = s.midx)) INNER JOIN buy_d_set AS ds ON (s.midx = ds.midx AND s.seq = ds.seq)) INNER JOIN product_m AS p ON (s.pcode = p.code)) INNER JOIN customers AS c ON (m.ccode = c.code)) WHERE m.dealdate BETWEEN '0000-00-00' AND '" + PrevMM + "' AND m.ocode = " + myapp.getOfcCode() + " AND s.scode = " + storecode + " GROUP BY ds.pcode, s.scode UNION ALL ";
            sSQL = sSQL + "SELECT 4 AS iType, s.pcode, s.scode_i AS scode, SUM(s.qty) AS pre_qty FROM stock_move AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE s.dealdate BETWEEN '0000-00-00' AND '" + PrevMM + "' AND s.ocode_i = " + myapp.getOfcCode() + " AND s.scode_i = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode_i UNION ALL ";
            sSQL = sSQL + "SELECT 5 AS iType, s.pcode, s.scode, SUM(s.qty)*-1 AS pre_qty FROM sale_m AS m INNER JOIN sale_d AS s ON (m.midx = s.midx) INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE m.dealdate BETWEEN '0000-00-00' AND '" + PrevMM + "' AND s.slip_type <> 11 AND m.ocode = " + myapp.getOfcCode() + " AND s.scode = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode UNION ALL ";
            sSQL = sSQL + "SELECT 6 AS iType, s.pcode, s.scode_o AS scode, SUM(s.qty)*-1 AS pre_qty FROM stock_move AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE s.dealdate BETWEEN '0000-00-00' AND '" + PrevMM + "' AND s.ocode_o = " + myapp.getOfcCode() + " AND s.scode_o = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode_o UNION ALL ";
            sSQL = sSQL + "SELECT 7 AS iType, dset.pcode, s.scode AS scode, SUM(dset.qty)*-1 AS pre_qty FROM ((sale_m AS m INNER JOIN sale_d AS s ON (m.midx = s.midx)) INNER JOIN sale_d_set AS dset ON (s.midx = dset.midx AND s.seq = dset.seq)) INNER JOIN product_m AS p ON (p.code = dset.pcode) WHERE m.dealdate BETWEEN '0000-00-00' AND '" + PrevMM + "' AND s.slip_type <> 11 AND m.ocode = " + myapp.getOfcCode() + " AND s.scode = " + storecode + " GROUP BY dset.pcode, s.scode) AS a GROUP BY a.pcode, a.scode";
            // LEFT JOIN keeps products that had no movement at all; IFNULL then turns their
            // missing sums into 0.
            sSQL = sSQL + ") AS aa ON (p.code = aa.pcode AND sh.code = aa.scode) ";
            // The bb subquery splits period movement into in_qty and out_qty. A negative stock
            // edit is negated into out_qty, so an edit of -2 adds 2 to the outbound column rather
            // than reducing the inbound one.
            sSQL = sSQL + "LEFT JOIN ( SELECT b.pcode, b.scode, SUM(b.in_qty) AS in_qty, SUM(b.out_qty) AS out_qty FROM (";
            sSQL = sSQL + "SELECT s.pcode, s.scode, SUM(s.qty) AS in_qty, 0 AS out_qty FROM buy_m AS m INNER JOIN buy_d AS s ON (m.midx = s.midx) INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE m.dealdate BETWEEN '" + dtDateFrom + "' AND '" + dtDateTo + "' AND m.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode UNION ALL ";
            sSQL = sSQL + "SELECT ds.pcode, s.scode, SUM(ds.qty) AS in_qty, 0 AS out_qty FROM ((((buy_m AS m INNER JOIN buy_d AS s ON (m.midx = s.midx)) INNER JOIN buy_d_set AS ds ON (s.midx = ds.midx AND s.seq = ds.seq)) INNER JOIN product_m AS p ON (s.pcode = p.code)) INNER JOIN customers AS c ON (m.ccode = c.code)) WHERE m.dealdate BETWEEN '" + dtDateFrom + "' AND '" + dtDateTo + "' AND m.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + storecode + " GROUP BY ds.pcode, s.scode UNION ALL ";
            sSQL = sSQL + "SELECT s.pcode, s.scode_i AS scode, SUM(s.qty) AS in_qty, 0 AS out_qty FROM stock_move AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE s.dealdate BETWEEN '" + dtDateFrom + "' AND '" + dtDateTo + "' AND s.ocode_i =  " + myapp.getOfcCode() + "  AND s.scode_i = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode_i UNION ALL ";
            sSQL = sSQL + "SELECT s.pcode, s.scode, SUM(s.qty) AS in_qty, 0 AS out_qty FROM stock_edit AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE s.dealdate BETWEEN '" + dtDateFrom + "' AND '" + dtDateTo + "' AND s.qty > 0 AND s.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode UNION ALL ";
            sSQL = sSQL + "SELECT s.pcode, s.scode, 0 AS in_qty, SUM(s.qty) AS out_qty FROM sale_m AS m INNER JOIN sale_d AS s ON (m.midx = s.midx) INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE m.dealdate BETWEEN '" + dtDateFrom + "' AND '" + dtDateTo + "' AND s.slip_type <> 11 AND m.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode UNION ALL ";
            sSQL = sSQL + "SELECT s.pcode, s.scode_o AS scode, 0 AS in_qty, SUM(s.qty) AS out_qty FROM stock_move AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE s.dealdate BETWEEN '" + dtDateFrom + "' AND '" + dtDateTo + "' AND s.ocode_o =  " + myapp.getOfcCode() + "  AND s.scode_o = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode_o UNION ALL ";
            sSQL = sSQL + "SELECT s.pcode, s.scode, 0 AS in_qty, SUM(s.qty)*-1 AS out_qty FROM stock_edit AS s INNER JOIN product_m AS p ON (s.pcode = p.code AND p.set_yn = 0) WHERE s.dealdate BETWEEN '" + dtDateFrom + "' AND '" + dtDateTo + "' AND s.qty < 0 AND s.ocode =  " + myapp.getOfcCode() + "  AND s.scode = " + storecode + " AND p.stock_mng_yn = TRUE GROUP BY s.pcode, s.scode UNION ALL ";
            sSQL = sSQL + "SELECT t.pcode, d.scode AS scode, 0 AS in_qty, SUM(t.qty) AS out_qty FROM (((sale_m AS m INNER JOIN sale_d AS d ON (m.midx = d.midx)) INNER JOIN sale_d_set AS t ON (d.midx = t.midx AND d.seq = t.seq)) INNER JOIN product_m AS p ON (d.pcode = p.code)) WHERE m.dealdate BETWEEN '" + dtDateFrom + "' AND '" + dtDateTo + "' AND m.ocode =  " + myapp.getOfcCode() + "  AND d.scode = " + storecode + " AND d.slip_type <> 11 GROUP BY t.pcode, d.scode ) AS b GROUP BY b.pcode, b.scode ";
            // Only visible, stock-managed products appear, and each one's carry-over and period
            // rows are matched on both product code and storehouse.
            sSQL = sSQL + ") AS bb ON (p.code = bb.pcode AND sh.code = bb.scode) WHERE p.hidden = 0 AND p.stock_mng_yn = TRUE ";
            // The product and category filters are added inside the derived table, before the zero
            // and trade-only filters.
            sSQL = sSQL + ((pcode!=null)? " AND p.code = '" + pcode + "'" : "");
            sSQL = sSQL + ((category!=null)? " AND p.prod_cate_code = '" + category + "'" : "");
            sSQL = sSQL + ") AS a ";

            sSQL = sSQL + " WHERE 1=1";

            // The stock3_view_zero setting defaults to true (show all); when it is false, products
            // whose closing quantity is 0 are dropped.
            if(!mSharePref.getBoolean("stock3_view_zero", true)) {
                sSQL = sSQL + " AND a.cur_qty <> 0";
            }

            // The stock3_trade_only setting defaults to false; when it is true, only products with
            // inbound or outbound movement in the period are kept.
            if(mSharePref.getBoolean("stock3_trade_only", false)) {
                sSQL = sSQL + " AND (a.ss2 <> 0 OR a.ss3 <>0)";
            }

            // A stable sort by name and then spec keeps the LIMIT pages from overlapping or
            // skipping rows between fetches.
            sSQL = sSQL + " ORDER BY a.name, a.norm";
            // MySQL-style "LIMIT offset, count"; the second page, for example, is "LIMIT 500 ,
            // 500".
            sSQL = sSQL + " LIMIT " + mLimitStart + " , " + mItemCount;

            JSONArray jarray;
            // A null response ends the task with no rows, so onPostExecute runs as though an empty
            // page came back.
            if((jarray=WebUtil.getJSArraySQL(sSQL))==null){
            	return true;
            }
            
            // A row is added and summed only after all its fields parse, so a row that throws
            // JSONException is left out of both the list and the totals while the loop goes on.
            for(int i = 0; i < jarray.length(); i++) {

                try {
                	aRow = jarray.getJSONObject(i);

                    double ss1 = aRow.getDouble("ss1");
                    double ss2 = aRow.getDouble("ss2");
                    double ss3 = aRow.getDouble("ss3");
                    double cur = aRow.getDouble("cur_qty");
                    // The adapter's inner item type needs the adapter as its outer instance, hence
                    // mListAdapt.new.
                    mNewList.add(mListAdapt.new StockList3Item(aRow.getInt("pcode"),
                    										aRow.getString("code1"),
                    										aRow.getString("code2"),
													        aRow.getString("pce_bcode1"),
													        aRow.getString("name"),
													        aRow.getString("norm"),
                                                            ss1,
                                                            ss2,
                                                            ss3,
                                                            cur,
													        aRow.getDouble("buyprice")  ));
                	// Totals accumulate here across pages, so the figures shown at the bottom
                	// always cover every loaded row.
                	fTotPreQnt += ss1;
                	fTotInQnt  += ss2;
                    fTotOutQnt += ss3;
                    fTotCurQnt += cur;
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    if(mProgDiag!=null && mProgDiag.isShowing())mProgDiag.dismiss();
                }             
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, the only place where the list bound to the adapter is
            // changed.
            mArrList.addAll(mNewList);
            // Example of end detection with 700 matching rows: the first fetch gives size 500 with
            // offset 0; the second gives 700 with offset 500; the third adds nothing, and offset
            // 1000 > 700 sets searchEndFlag. So the end message appears on the fetch after the
            // short page.
            if(mArrList.size()==0) {
                MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
            }else if(mLimitStart > mArrList.size()){
                MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
                searchEndFlag = true;
            }
			// Refreshes the list and the totals even when the page was empty, so both stay in step
			// with the data.
			mListAdapt.notifyDataSetChanged();
            dispTotal();

            // Advances even on an empty page; this is what lets the check above detect the end on
            // the next fetch.
            mLimitStart = mLimitStart + mItemCount;
            // Lets the scroll listener ask for the next page again.
            mOnScrollFlag = true;
            if(mProgDiag!=null && mProgDiag.isShowing()){
            	mProgDiag.dismiss();
            }
        }

		/**
		 * Shows the running totals through myapp's quantity formatting.
		 */
		private void dispTotal() {
			mTxtPreQnt.setText(myapp.getQntFormat(fTotPreQnt));
			mTxtTotInQnt.setText(myapp.getQntFormat(fTotInQnt));
            mTxtTotOutQnt.setText(myapp.getQntFormat(fTotOutQnt));
            mTxtCurQnt.setText(myapp.getQntFormat(fTotCurQnt));
		}

	}

	/**
	 * Click handler for the layout's buttons; every tap is ignored while searchEnable is false,
	 * that is, during a list fling.
	 */
	public void mOnClick(View v) {
		if(searchEnable){
			switch (v.getId()) {

                case R.id.btn_date1:
                    callDatePicker(mBtnDate1);
                    break;
                case R.id.btn_date2:
                    callDatePicker(mBtnDate2);
                    break;
                // The query button always starts over from the first page with zeroed totals.
                case R.id.btn_query:
                    iniTotAmt();
                    queryList();
                    break;
                case R.id.btn_find_prod:
                    startActOnFindProd();
                    break;
                case R.id.btn_stock_list_print:
                    startPrint();
                    break;
            }
		}
	}

	/**
	 * Shows a dialog built from the menu layout with only a cancel button, and keeps it in
	 * mDialog.
	 */
	private void etcClick() {
		View layout = getLayoutInflater().inflate(R.layout.inflate_stock_list3_menu,
				(ViewGroup) findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("메뉴");
		builder.setView(layout);
		builder.setNegativeButton("취소", null);
		mDialog = builder.create();

		mDialog.show();
	}

	/**
	 * Opens the product finder; the chosen product comes back in onActivityResult under
	 * ACT_FIND_PROD2 as a TblProd extra.
	 */
	private void startActOnFindProd() {

        Intent in = new Intent(StockList3Act.this, ProdFindAct.class);

        // Typed text is passed as a search hint only when no product is chosen yet; once a product
        // code is set, the finder opens without a preset term.
        if(mEdtPName2.getTag()==null) {
            in.putExtra("input_str", mEdtPName2.getText().toString());
        }
		
        in.putExtra("IsShowSetData", false);
        in.putExtra("IsShowBoxData", false);
		in.putExtra("searchProdColor", "1");
		in.putExtra("bizmode", 1);
		startActivityForResult(in, ACT_FIND_PROD2);
	}
	
    // DatePicker 날짜 선택 리스너
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months start at 0, so one is added; the result is zero-padded to
            // yyyy-MM-dd, the same shape callDatePicker parses.
            String sDate = String.format("%04d-%02d-%02d",year,monthOfYear+1 ,dayOfMonth);
            mBtnClickedDate.setText(sDate);
        }
    };

    /**
     * Opens a date picker preset to the date on the given button. The button text must be in
     * yyyy-MM-dd form, or the substring and parse calls throw.
     */
    private void callDatePicker(Button b){

        String currentWorkDate = b.getText().toString();
        int iYear  = Integer.parseInt(currentWorkDate.substring(0, 4));
        // Turns the text month into the picker's zero-based month; for example, a month field of
        // 03 becomes 2, and onDateSet adds 1 back to give 03.
        int iMonth = Integer.parseInt(currentWorkDate.substring(5, 7))-1;
        int iDay   = Integer.parseInt(currentWorkDate.substring(8, 10));

        // Must be set before the dialog is shown, because the shared mDateSetListener writes into
        // whatever button this field holds.
        mBtnClickedDate = b;
        // 달력 출력
        DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener, iYear, iMonth, iDay);
        dpd.show();
    }

    /**
     * Opens the stock-edit screen for one row after a separate rights check that defaults to
     * allowed. The screen's result is folded back into that row in onActivityResult.
     */
    private void startActOnStockEdit(int position) {
        
        // 사용권한 체크(수정내역) 조회/출력 - 1 - 0
        if (!myapp.newAuthz.GetValue("StockDailyEditListReportUC", 1)) {
            MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
            return;
        }
        // The product, office, storehouse and buy price are sent as strings or boxed values; only
        // the new layout also sends the storehouse's display name.
        Intent in = new Intent(getApplicationContext(), StockEditAct.class);

        in.putExtra("pcode",  String.valueOf(mArrList.get(position).pCode));
        in.putExtra("code1",  String.valueOf(mArrList.get(position).prodCode));
        in.putExtra("pname", String.valueOf(mArrList.get(position).prodName));

        in.putExtra("ocode", String.valueOf(myapp.getOfcCode()));

        if(myapp.isUseNewLayOut){
            in.putExtra("scode", String.valueOf(ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses())));
            in.putExtra("scodename", String.valueOf(mSpinSHouse_new.getText().toString()));
        } else {
            in.putExtra("scode", String.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)));
        }

        // Sent as a Double and the save mode as a char extra, so the receiving screen must read
        // them with the matching typed getters.
        in.putExtra("buyprice", Double.valueOf(mArrList.get(position).prodBuyprice));
        in.putExtra("saveMode", 'A');
        startActivityForResult(in, ACT_STOCK_EDIT);
    }

    /**
     * Passes the tapped position, which indexes straight into mArrList because the adapter is
     * built over that list.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActOnStockEdit(position);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any cancelled result, whatever the request, resets the totals and re-runs the search
        // from page one, then returns before the switch.
        if (resultCode == RESULT_CANCELED) {
            iniTotAmt();
            queryList();
            return;
        }
        
        // ACT_STOCK_EDIT_LIST matches no case here, so its non-cancelled results do nothing.
        switch (requestCode) {
            case ACT_FIND_PROD2:
                iniTotAmt();
			    TblProd item = (TblProd) intent.getExtras().getParcelable("tblprod");
                // The tag is cleared before setText so the name and code are set as a pair, and
                // the new code is assigned only after the text has changed.
                mEdtPName2.setTag(null);
                mEdtPName2.setText(item.getPNameNorm());
                // 텍스트 변경 리스너가 태그를 지우므로 setText 후에 태그를 지정함
                mEdtPName2.setTag(item.code);
                queryList();


                break;

            // Adjusts one row in place instead of reloading, so the scroll position and the pages
            // already loaded are kept.
            case ACT_STOCK_EDIT:
                if (resultCode == RESULT_OK) {

                    String pcode   = intent.getStringExtra("pcode");
                    Double fSqty = intent.getDoubleExtra("piceqnt", 0.0);
                     
                    // Only the first row whose product code matches is updated; the loop stops
                    // there.
                    for (int i=0; i<mArrList.size(); i++){

                    	StockList3Adt.StockList3Item u;
						u = mArrList.get(i);
                    	
						// Integer.valueOf unboxes for the comparison with the int pCode, so this
						// compares numbers; a non-numeric pcode extra would throw
						// NumberFormatException.
						if (u.pCode == Integer.valueOf(pcode)){
	                        // The returned quantity counts as inbound. For example, inQnt 5 and
	                        // curQnt 12 with 3 returned become 8 and 15, and a negative amount
	                        // lowers both.
	                        u.inQnt += fSqty;           // 입고수량
	                        u.curQnt = u.curQnt + fSqty;// 재고수량
                        
	                        fTotInQnt  += fSqty;
                            fTotCurQnt += fSqty;
                        
	                        // Only the inbound and closing labels change; the carried-over and
	                        // outbound totals are untouched by an edit.
	                        mTxtTotInQnt.setText(myapp.getQntFormat(fTotInQnt));
	                        mTxtCurQnt.setText(myapp.getQntFormat(fTotCurQnt));
                        
	                        mListAdapt.notifyDataSetChanged();
	                        // Scrolls to the changed row so the user sees the new figures.
	                        mLstvMain.setSelection(i);
	                        break;
                        }
                    }
                } // --->  if (resultCode == RESULT_OK) END
                break;

            // Reached only for a non-cancelled Bluetooth-enable result; on OK the printer object
            // is told that the connection changed.
            case IDevice.REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    m_device.notifyChangedConnection();
                } else {
                    MJToast.Show(getApplicationContext(), "블루투스를 활성화 해야 합니다.");
                }
                break;
        } // --->      switch END
        
    }
    
    // 메뉴 셋팅
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 are the values onOptionsItemSelected switches on.
        menu.add(0, 0, 0, "일별재고현황 출력");
        // The edit-history item appears only for users whose StockDailyEditListReportUC right is
        // set; here the default is denied, while startActOnStockEdit defaults to allowed.
        if (myapp.newAuthz.GetValue("StockDailyEditListReportUC", 0)) {
            menu.add(0, 1, 0, "수정내역");
        }

        return super.onCreateOptionsMenu(menu);
    }

    // 메뉴 항목 선택 처리
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Printing is refused when the list is empty, and otherwise asks for confirmation
                // before calling startPrint.
                if (mArrList.size() == 0) {
                    MJToast.Show(getApplicationContext(), "출력할 리스트 목록이 없습니다.");
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("알림")
                            .setMessage("일별 재고 현황을 출력하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startPrint();
                                }
                            })
                            .setNegativeButton("취소", null).show();	// 취소 버튼
                }

                break;

            case 1:
                startActOnStockEditList();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the edit history screen; a cancelled return also re-runs the search through
     * onActivityResult.
     */
    private void startActOnStockEditList() {
        Intent in = new Intent(getApplicationContext(), StockEditListAct.class);     
        startActivityForResult(in, ACT_STOCK_EDIT_LIST);
    }

    /**
     * Chooses the print path from mDeviceKind, checked in this order: xpda, pm500, woosim, then
     * the generic m_device. The xpda and woosim checks are case-sensitive, while pm500 is
     * lower-cased first.
     */
    private void startPrint() {
        if (mDeviceKind.contains("xpda")) {
            printXPDA();
        }else if(mDeviceKind.toLowerCase().contains("pm500")){
            new PrintPM500Task().execute();
        // 우심 프린터는 연결 후 핸들러에서 출력한다.
        } else if(mDeviceKind.contains("woosim")){
            ConnectWoosim();
        // 기존 프린터 (PM200, I-DO 등)
        } else if(m_device != null) {
            // Prints only when getState() returns 1, the same value the listener's case 1 toast
            // treats as ready; any other state restarts the device and prints nothing on this tap.
            if(m_device.getState()==1){
                Toast.makeText(this, "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.",
                        Toast.LENGTH_SHORT).show();

                if(myapp.isUseNewLayOut){
                    new PrintTask().execute(mSpinSHouse_new.getText().toString(), mSpinPClass_new.getText().toString());
                } else {
                    new PrintTask().execute(mSpinSHouse.getSelectedItem().toString(),
                            mSpinPClass.getSelectedItem().toString());
                }
            } else {
                Toast.makeText(this, "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.", Toast.LENGTH_SHORT).show();
                m_device.start();
            }
        }else {
            // Reached when the kind matches none of the branches or m_device was never created.
            Toast.makeText(this, "영수증 프린터가 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    // 우심 프린터 연결
    private void ConnectWoosim(){
        // A new manager and service are built for each print, and PrintTask stops the manager
        // afterwards, so every Woosim print reconnects from scratch.
        mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
        mWoosim = new WoosimService(mWoosimHandler);
        // Connects to a bonded device whose lower-cased name contains the printer kind, and only
        // while the manager reports state 0; printing then starts from mWoosimHandler.
        for (BluetoothDevice tmpDevice : mBluetoothAdapter.getBondedDevices()) {
            if (!TextUtils.isEmpty(tmpDevice.getName()) && tmpDevice.getName().toLowerCase().contains(mDeviceKind) && mPrintService.getState() == 0) {
                mPrintService.start();
                mPrintService.connect(mBluetoothAdapter.getRemoteDevice(tmpDevice.getAddress()), false);
            }
        }
    }

    // 우심 프린터 상태 메시지 처리 (1: 연결됨, 2: 연결 실패, 4: 수신 데이터)
    private Handler mWoosimHandler = new Handler() {
        // Runs on the thread that owns this handler; case 1 starts the actual print only after the
        // connection succeeds.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MJToast.Show(getApplicationContext(), "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");
                    if(myapp.isUseNewLayOut){
                        new PrintTask().execute(mSpinSHouse_new.getText().toString(), mSpinPClass_new.getText().toString());
                    } else {
                        new PrintTask().execute(mSpinSHouse.getSelectedItem().toString(),
                                mSpinPClass.getSelectedItem().toString());
                    }
                    break;
                case 2:
                    MJToast.Show(getApplicationContext(), "우심 단말기 연결에 실패하였습니다.");
                    break;
                case 4:
                    // Incoming bytes are passed, with their length in arg1, to the WoosimService
                    // built alongside the manager.
                    mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
                    break;
            }
        }
    };

    /**
     * 우심 프린터 정렬 방식
     */
    private final int ALIGNMENT_LEFT = 1;
    /**
     * printWoosimMsgLine maps these three values to setTextAlign 0, 1 and 2; any other value falls
     * back to 0.
     */
    private final int ALIGNMENT_CENTER = 2;
    private final int ALIGNMENT_RIGHT = 3;

    /**
     * Builds the report as an ordered map of named text blocks and hands it to
     * XPDAPrint.StartPrint in one call, from a background thread.
     */
    private class PrintTaskXPDA extends AsyncTask<String, Void, Boolean> {
        /**
         * One buffer is reused for each block and emptied with delete(0, length) after each put,
         * so no text leaks into the next block.
         */
        private StringBuffer m_stringBuffer;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            m_stringBuffer = new StringBuffer();
            LinkedHashMap<String, String> map;
            // A LinkedHashMap keeps insertion order, so blocks print in the order they are put.
            map  = new LinkedHashMap<String, String>();
            // Each key gets map.size() as a suffix so repeated prefixes stay unique: Title0,
            // DealDate1, Line2, Publish Company3, Line4, PrintHeader5, Line6, then Body7 onward.
            map.put("Title" + map.size(), mXPDAPrint.AddEnterInXPDA("일별 재고 현황\n\n"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
            String strDate = sdf.format(new Date());
            m_stringBuffer.append("발행 일시 : ");
            m_stringBuffer.append(strDate);
            map.put("DealDate" + map.size(), m_stringBuffer.toString());
            map.put("Line" + map.size(), mXPDAPrint.AddTwoLineXPDA());
            m_stringBuffer.delete(0, m_stringBuffer.length()); // 출력내용 초기화
            m_stringBuffer.append("사업장 : ");
            m_stringBuffer.append(myapp.isUseNewLayOut ? mSpinSHouse_new.getText().toString() : mSpinSHouse.getSelectedItem().toString());
            m_stringBuffer.append("\n");
            m_stringBuffer.append("분류 : ");
            m_stringBuffer.append(myapp.isUseNewLayOut ? mSpinPClass_new.getText().toString() : mSpinPClass.getSelectedItem().toString());
            map.put("Publish Company" + map.size(), mXPDAPrint.AddEnterInXPDA(m_stringBuffer.toString()));
            map.put("Line" + map.size(), mXPDAPrint.AddTwoLineXPDA());
            m_stringBuffer.delete(0, m_stringBuffer.length());

            //목록 헤드
            m_stringBuffer.append("코드                      상품명"); m_stringBuffer.append("\n");
            m_stringBuffer.append("규격                            "); m_stringBuffer.append("\n");
            m_stringBuffer.append("이월     입고     출고      재고");
            map.put("PrintHeader" + map.size(), m_stringBuffer.toString());
            map.put("Line" + map.size(), mXPDAPrint.AddLineXPDA());
            m_stringBuffer.delete(0, m_stringBuffer.length()); // 출력내용 초기화
            // Each row is two lines: the code padded to 6, a space and the name padded to 25, then
            // the spec padded to 32; then four rounded quantities in widths 6, 6, 8 and 9
            // separated by single spaces, which add up to 32 columns.
            for (int i = 0; i < mArrList.size(); i++) {
                StockList3Adt.StockList3Item aRow = mArrList.get(i);
                m_stringBuffer.append(PrintUtil.KorRPad(aRow.prodCode, 6) + " " + PrintUtil.KorLPad(aRow.prodName, 25));
                m_stringBuffer.append(PrintUtil.KorRPad(aRow.prodNorm, 32));
                m_stringBuffer.append("\n");
                // Math.round drops the fraction for printing; for example, 2.5 prints as 3 and 2.4
                // as 2.
                m_stringBuffer.append(PrintUtil.KorRPad(String.valueOf(Math.round(aRow.preQnt)), 6));
                m_stringBuffer.append(" ");
                m_stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(aRow.inQnt)), 6));
                m_stringBuffer.append(" ");
                m_stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(aRow.outQnt)), 8));
                m_stringBuffer.append(" ");
                m_stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(aRow.curQnt)), 9));
                    map.put("Body" + map.size(), m_stringBuffer.toString());

                m_stringBuffer.delete(0, m_stringBuffer.length());
            }

            m_stringBuffer.delete(0, m_stringBuffer.length());
            // Stored under a Body key, so the closing double line is printed as part of the body
            // section.
            map.put("Body" + map.size(), mXPDAPrint.AddTwoLineXPDA());
            map.put("End" + map.size(), "\n\n\n\n\n");
            mXPDAPrint.StartPrint(map);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    // XPDA 프린터 출력
    private void printXPDA(){
        // A new XPDAPrint is made on every print request; if Init fails, the activity is closed
        // once the user confirms.
        mXPDAPrint = new XPDAPrint();
        if(!mXPDAPrint.Init(this)) {
            AlertDialog.Builder errormessagebox = new AlertDialog.Builder(this);
            errormessagebox.setTitle(R.string.no_printer);
            errormessagebox.setMessage(R.string.no_printer_summary);
            // Not cancelable, so the user must press OK, which then finishes the activity.
            errormessagebox.setCancelable(false);
            errormessagebox.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            errormessagebox.show();
        }else{
            new PrintTaskXPDA().execute();
        }
    }

    /**
     * Prints through either the Woosim manager or m_device, switching on the printer kind at each
     * step. arg[0] is the storehouse label and arg[1] the category label, both taken from the
     * screen by the caller.
     */
    private class PrintTask extends AsyncTask<String, Void, Boolean> {

        private StringBuffer m_stringBuffer;
        /**
         * Both lines are 32 characters, the same width as the padded item rows.
         */
        private String singleLine = "--------------------------------";
        private String doubleLine = "================================";

        /**
         * The progress dialog shown here is closed in onPostExecute once all lines are sent.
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
        protected Boolean doInBackground(String... arg) {

            // 제목
            if(mDeviceKind.contains("woosim")){
                // The title is printed at double width and height, then the later lines return to
                // normal size.
                printWoosimMsgLine(true, false, false, 2, 2, ALIGNMENT_CENTER, "일별 재고 현황\n");
            }else {
                // The generic device path calls resetFontStyle before the body so that only the
                // title uses the large style.
                m_device.setFontStyle(true, true, false, 2, 2, 20);
                m_device.print("일별 재고 현황\n");
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
            String strDate = sdf.format(new Date());
            m_stringBuffer.append("발행 일시 : ");
            m_stringBuffer.append(strDate);

            if(mDeviceKind.contains("woosim")) {
                // 좌정렬
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());
                // 2줄(더블선)
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, doubleLine);
            }else{
                m_device.resetFontStyle();
                m_device.print(m_stringBuffer.toString());
                // printLine's argument follows the Woosim branch: 2 where that branch sends
                // doubleLine, 1 where it sends singleLine.
                m_device.printLine(2);
            }
            m_stringBuffer.delete(0, m_stringBuffer.length());

            m_stringBuffer.append("사업장 : ");
            // The labels come from the caller instead of the widgets, because this method runs off
            // the UI thread.
            m_stringBuffer.append(arg[0]);
            m_stringBuffer.append("\n");
            m_stringBuffer.append("분류 : ");
            m_stringBuffer.append(arg[1]);

            if(mDeviceKind.contains("woosim")) {
                // 좌정렬
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());
                // 2줄(더블선)
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, doubleLine);
            } else {
                m_device.print(m_stringBuffer.toString());
                m_device.printLine(2);
            }

            m_stringBuffer.delete(0, m_stringBuffer.length());


            //목록 헤드
            m_stringBuffer.append("코드                      상품명"); m_stringBuffer.append("\n");
            m_stringBuffer.append("규격                            "); m_stringBuffer.append("\n");
            m_stringBuffer.append("이월     입고     출고      재고");

            if(mDeviceKind.contains("woosim")) {
                // 좌정렬
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());
                // 1줄(단선)
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, singleLine);
            } else {
                m_device.print(m_stringBuffer.toString());
                m_device.printLine(1);
            }

            m_stringBuffer.delete(0, m_stringBuffer.length());

            // Uses the same row layout as the XPDA and PM500 tasks. On Woosim, each row goes out
            // as its own command batch, and woosimSendData sleeps after each send.
            for (int i = 0; i < mArrList.size(); i++) {
                StockList3Adt.StockList3Item aRow = mArrList.get(i);
                m_stringBuffer.append(PrintUtil.KorRPad(aRow.prodCode, 6) + " " + PrintUtil.KorLPad(aRow.prodName, 25));
                m_stringBuffer.append(PrintUtil.KorRPad(aRow.prodNorm, 32));
                m_stringBuffer.append("\n");
                m_stringBuffer.append(PrintUtil.KorRPad(String.valueOf(Math.round(aRow.preQnt)), 6));
                m_stringBuffer.append(" ");
                m_stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(aRow.inQnt)), 6));
                m_stringBuffer.append(" ");
                m_stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(aRow.outQnt)), 8));
                m_stringBuffer.append(" ");
                m_stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(aRow.curQnt)), 9));

                if(mDeviceKind.contains("woosim")) {
                    // 좌정렬
                    printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, m_stringBuffer.toString());
                } else {
                    m_device.print(m_stringBuffer.toString());
                }

                m_stringBuffer.delete(0, m_stringBuffer.length());
            }
            m_stringBuffer.delete(0, m_stringBuffer.length());

            if(mDeviceKind.contains("woosim")) {
                // 좌정렬
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, doubleLine);
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "\n\n");
            } else {
                // Only the generic device path calls flush; the Woosim path has already written
                // each line directly.
                m_device.printLine(2);
                m_device.print("\n\n");
                m_device.flush();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is always null because doInBackground returns null, and it is not read.
            super.onPostExecute(result);

            if (mDeviceKind.contains("woosim")) {
                // Closes the connection opened by ConnectWoosim, so the next print has to connect
                // again.
                mPrintService.stop();
            }

            if(mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();
        }

    }

    // PM500 프린터 출력
    private class PrintPM500Task extends AsyncTask<String, Void, Boolean> {

        /**
         * Uses the same title, header and row layout as the other print paths, except that the
         * storehouse and category share one line separated by a space.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgDiag.setTitle("영수증");
            mProgDiag.setMessage("영수증 발행중입니다.");
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // The receipt and printer objects come from the application, so nothing is connected
            // or released here.
            ReceiptPrint rp = ((MyApp) getApplication()).getReceiptPrint();
            Printer p = ((MyApp) getApplication()).getPrinter();
            StringBuffer stringBuffer = new StringBuffer();
            // The same ordered, size-suffixed keys as in PrintTaskXPDA; here the two End entries
            // become End13 and End14 only when there are no data rows, and move up with each row
            // added.
            LinkedHashMap<String, String> listMap = new LinkedHashMap<String, String>();

            listMap.put("Title" + listMap.size(), "일별 재고 현황");//제목

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
            String strDate = sdf.format(new Date());
            stringBuffer.append("발행 일시 : ");
            stringBuffer.append(strDate);
            listMap.put("DealDate"+ listMap.size(), stringBuffer.toString());//날짜

            listMap.put("Line"+ listMap.size(), "================================");//구분선 -- 위줄

            stringBuffer.delete(0, stringBuffer.length());

            stringBuffer.append("사업장 : ");
            // Reads the storehouse and category straight from the widgets, choosing the field by
            // layout mode, as PrintTaskXPDA does.
            stringBuffer.append(myapp.isUseNewLayOut ? mSpinSHouse_new.getText().toString() : mSpinSHouse.getSelectedItem().toString());
            stringBuffer.append(" ");
            stringBuffer.append("분류 : ");
            stringBuffer.append(myapp.isUseNewLayOut ? mSpinPClass_new.getText().toString() : mSpinPClass.getSelectedItem().toString());

            listMap.put("Publish Company"+ listMap.size(), stringBuffer.toString());//사업장, 분류
            listMap.put("Line"+ listMap.size(), "================================");//구분선 -- 아래줄
            stringBuffer.delete(0, stringBuffer.length());

            //목록 헤드
            stringBuffer.append("코드                      상품명"); stringBuffer.append("\n");
            stringBuffer.append("규격                            "); stringBuffer.append("\n");
            stringBuffer.append("이월     입고     출고      재고");

            listMap.put("PrintHeader"+ listMap.size(), stringBuffer.toString());//프린트 헤드
            listMap.put("Line"+ listMap.size(), "--------------------------------");//구분선 -- 아래줄
            stringBuffer.delete(0, stringBuffer.length());

            for (int i = 0; i < mArrList.size(); i++) {
                StockList3Adt.StockList3Item aRow = mArrList.get(i);
                stringBuffer.append(PrintUtil.KorRPad(aRow.prodCode, 6) + " " + PrintUtil.KorLPad(aRow.prodName, 25));
                stringBuffer.append(PrintUtil.KorRPad(aRow.prodNorm, 32));
                stringBuffer.append("\n");
                stringBuffer.append(PrintUtil.KorRPad(String.valueOf(Math.round(aRow.preQnt)), 6));
                stringBuffer.append(" ");
                stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(aRow.inQnt)), 6));
                stringBuffer.append(" ");
                stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(aRow.outQnt)), 8));
                stringBuffer.append(" ");
                stringBuffer.append(PrintUtil.KorLPad(String.valueOf(Math.round(aRow.curQnt)), 9));


                listMap.put("Body"+ listMap.size(), stringBuffer.toString());//body

                stringBuffer.delete(0, stringBuffer.length());
            }

            stringBuffer.delete(0, stringBuffer.length());

            // The closing double line is stored under a Body key, as in the XPDA path.
            listMap.put("Body"+ listMap.size(), "================================");//구분선 -- 아래줄

            listMap.put("End" + listMap.size(), " "); //end
            listMap.put("End" + listMap.size(), " "); //end

            PM500PrintUtill pmPrint = new PM500PrintUtill();
            // Sends the whole map in one call together with the application's receipt and printer
            // objects.
            pmPrint.StartPrint(listMap, rp, p, 1);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();
        }
    }



    // 우심 프린터 한 줄 출력
    private void printWoosimMsgLine(boolean bold, boolean underline, boolean inverse, int widthMagnification, int heightMagnification, int alignment, String msg) {
        // The 1024 given here is only a starting capacity; the buffer grows as bytes are appended.
        ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
        byte[] tmpText;
        // Each line sends its full style, then its alignment, then the text, then the print
        // command, so no formatting carries over from the line before.
        byte[] CMD_textstyle = WoosimCmd.setTextStyle(bold/*Bold*/, underline/*Under line*/, inverse/*Inverse*/, widthMagnification /*Width*/, heightMagnification /*Height*/);
        byte[] print = WoosimCmd.printData();
        switch(alignment) {
            case ALIGNMENT_LEFT:
                tmpText = WoosimCmd.setTextAlign(0);
            break;
            case ALIGNMENT_CENTER:
                tmpText = WoosimCmd.setTextAlign(1);
            break;
            case ALIGNMENT_RIGHT:
                tmpText = WoosimCmd.setTextAlign(2);
            break;
            default:
            tmpText = WoosimCmd.setTextAlign(0);
            break;
        }
        buffer.append(CMD_textstyle, 0, CMD_textstyle.length);
        buffer.append(tmpText, 0, tmpText.length);
        // Text is sent as EUC-KR bytes so that Korean prints; if the encoding is missing, the
        // style and print commands are still sent but without the text.
        try {
            buffer.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        buffer.append(print, 0, print.length);
        // Sent only when the manager is in the state woosimSendData checks for; otherwise the line
        // is dropped.
        woosimSendData(buffer.toByteArray());
    }

    /*
    1차원 바코드
    */
    private void woosimPrintBarcode(String barcodeText) {
        // Builds a Code128 barcode with printed human-readable text and sends it as one batch
        // followed by a print command.
        ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
        byte[] barcode = WoosimBarcode.createBarcode(73/*Code128*/, 3, 120, true/* HRI(Human readable interpretation) */, barcodeText.getBytes()/* Bar code string */);
        byte[] print = WoosimCmd.printData();
        buffer.append(barcode, 0, barcode.length);
        buffer.append(print, 0, print.length);
        woosimSendData(buffer.toByteArray());
    }

    /*
    1차원 바코드 길이를 짧게하기위함
    */
    private void woosimPrintBarcode2(String barcodeText) {
        ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
        // Same as woosimPrintBarcode except for the two size arguments and no human-readable text.
        byte[] barcode = WoosimBarcode.createBarcode(73/*Code128*/, 2, 30, false/* HRI(Human readable interpretation) */, barcodeText.getBytes()/* Bar code string */);
        byte[] print = WoosimCmd.printData();
        buffer.append(barcode, 0, barcode.length);
        buffer.append(print, 0, print.length);
        woosimSendData(buffer.toByteArray());
    }

    /**
     * Every send starts with the printer init command and is followed by a 100 ms pause, which
     * spaces out consecutive lines.
     */
    private void woosimSendData(byte[] data) {
        // Bytes are dropped silently unless getState() returns 3 and the data is non-empty.
        if (mPrintService.getState() != 3 || data.length == 0) return;
        try {
            mPrintService.write(WoosimCmd.initPrinter());
            mPrintService.write(data);
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    // 바코드 스캐너로 읽은 데이터 처리
    public void ReadBarCodeData(String sBCode){
        // Public so the scanner classes can deliver scans, as mScannerReceiver does here. A scan
        // is used only while the name field has focus and is ignored otherwise.
        if(mEdtPName2.isFocused()){
            // setText triggers the watcher, which clears any chosen product code, so the finder
            // then searches on the scanned text.
            mEdtPName2.setText(sBCode);
            startActOnFindProd();
        }
    }
    // 스캐너 브로드캐스트 수신
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Messages without a msgwhat extra default to 0 and match no case.
            int iMsgWhat = intent.getIntExtra("msgwhat", 0);
            switch (iMsgWhat) {
                case MyApp.SCANNER_STATE_CHANGE: // request start scanner result
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStausImageChange();
                    break;
                case MyApp.SCANNER_BARCODE_READ: // getting scan data
                    String sMsgData = intent.getStringExtra("msgdata");
                    // A barcode broadcast with no data is ignored.
                    if(sMsgData == null) return;
                    ReadBarCodeData(sMsgData);
                    break;
            }
        }
    };


    // 스캐너 연결 상태 아이콘 변경
    private void barcodeStausImageChange(){
        // Shows the connected or disconnected icon, in the old or new style, according to
        // myapp.scannerConnect.
        if(myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                if(myapp.isUseNewLayOut) {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
                } else {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
                }
            } else {
                if(myapp.isUseNewLayOut) {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
                } else {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
                }
            }
        }
    }

    /**
     * Keeps the product-code tag tied to the text the finder set; any later edit drops the code so
     * queryList stops filtering by a product the text no longer shows.
     */
    private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Returns early when there is no tag, so typing without a chosen product changes
            // nothing.
            if(mEdtPName2.getTag()==null) return;

            mEdtPName2.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    // 상품명 에디트텍스트 엔터(enter, next)이벤트 처리.
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener(){
        // Any editor action above 0 on the name field opens the finder, which covers the enter and
        // next keys.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
            if(actionId>0){
                switch (v.getId()){
                    case R.id.txt_prod_name2://Edittext Name
                        startActOnFindProd();
                        break;
                }
            }
            // Returning false lets the keyboard's default action, such as moving focus or closing,
            // still happen.
            return false;
        }
    };

}
