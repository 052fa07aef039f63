/*
 * Shows the stock movement ledger for one product in one storehouse over a chosen date range. Each
 * row carries a running balance, and the ledger is loaded in pages of 500 rows as the user
 * scrolls. A product is picked through ProdFindAct, by typing or by a barcode, and its code is
 * kept in the product field's tag. queryList checks the inputs and starts QuerySvTask, which
 * builds SQL, fetches JSON through WebUtil, adds to the running totals and appends rows on the UI
 * thread. The page offset and totals are shared across pages and must be reset by iniTotAmt before
 * a fresh search. Scanner input is wired up in onResume and released in onPause.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.StockList2Adt;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockList2Act extends Jego3SAppCompatActivity {

	/**
	 * Request code for the product search; onActivityResult matches it to read the chosen product.
	 */
	private final int   ACT_FIND_PROD2	= 3;
	/**
	 * Set by the scroll listener when the last visible row is the list's last item; it gates
	 * loading the next page.
	 */
	private boolean 	isLoading 		= false;
	/**
	 * Becomes true once a page shows the end of the data. It is passed to the task as a string and
	 * parsed back there, and while true the task skips the progress dialog.
	 */
	private boolean     searchEndFlag 	= false;
	/**
	 * False during a fling; mOnClick then ignores every button.
	 */
	private boolean 	searchEnable 	= true;
    /**
     * Cleared while a query task runs and set again in onPostExecute, so scrolling cannot start a
     * second overlapping page request.
     */
    private boolean		mOnScrollFlag;
    private EditText	mEdtPName2;
	private ListView    mLstvMain;
    private ArrayList<StockList2Adt.StockList2Item> mArrList;
    private StockList2Adt mListAdapt;
	private Spinner     mSpinSHouse;
	private Button      mBtnDate1, mBtnDate2;

	private TextView	mTxtPreQnt, mTxtTotInQnt, mTxtTotOutQnt, mTxtCurQnt;
	/**
	 * mLimitStart is the SQL LIMIT offset and grows by mItemCount after each page, giving offsets
	 * 0, 500, 1000 and so on.
	 */
	private int			mLimitStart=0, mItemCount=500;
	/**
	 * fCurQnt starts at the carried-forward quantity fPreQnt, and each row adds its in-quantity
	 * minus its out-quantity, so the balance column continues across pages.
	 */
	private double 		fPreQnt=0, fTotInQnt =0, fTotOutQnt=0, fCurQnt=0;
	/**
	 * Counts how many times the end of the data was reached; iniTotAmt sets it back to zero.
	 */
	private int         delCnt =0;
	private ProgressDialog  mProgDiag;

    private MyApp				myapp;
    private ImageView			mBluetoothStatus;
    private SharedPreferences 	mSharePref;
    private String				mScannerKind = "";

	private Toolbar mTopToolbar;

	/**
	 * Remembers which date button opened the picker, so mDateSetListener writes the chosen date
	 * back to that same button.
	 */
	private Button mBtnClickedDate;
	private EditText mSpinSHouse_new;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The same flag later picks the storehouse widget in initViews (an EditText with a dialog,
		// or a Spinner) and the query path in queryList, so the layout and that code must agree.
		if (((MyApp) getApplication()).isUseNewLayOut) {
			setContentView(R.layout.stock_list2_new);
		}	else {
			setContentView(R.layout.stock_list2);
		}
        // Must run before the permission check, because it assigns myapp.
        initActivityCommon();

		//접근 권한 체크
		if (!myapp.newAuthz.GetValue("StockFinalReportUC", 0)) {
			MJToast.Show(this.getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
			this.finish();
			return;
		}

		// Tapping the field's right-hand icon clears the current ledger and totals and then opens
		// the product search.
		mEdtPName2.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName2) {
			public boolean onDrawableClick() {
				iniTotAmt();
				startActOnFindProd();
				return true;
			}	});

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
	}

    @Override
    public void onResume() {
        super.onResume();

		Log.d("TEST","---------------StockList2Act");

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // XPDA devices set to the XPDA kind and PM500 devices set to the PM500 kind get callbacks
        // through a static activity reference. Other XPDA setups and unknown devices listen for
        // the scanner broadcast instead.
        if(myapp.isUseScanner()) {
            try {

				if(TextUtils.isEmpty(myapp.getDeviceName())) {
					myapp.setDeviceName();
				}

				if(myapp.getDeviceName().toLowerCase().contains("xpda")) {
					if(myapp.getScannerKind().equals("XPDA")) {
						MyApp.mXPDAScanner.InitObject();
						XPDAScannerProcess.mStockList2Act = StockList2Act.this;
						XPDAScannerProcess.mActivityName = "mStockList2Act";
					} else {
						IntentFilter filter = new IntentFilter();
						filter.addAction("kr.co.mijinsoft.jego1.scanner");
						registerReceiver(mScannerReceiver, filter);
					}
				} else if(myapp.getDeviceName().toLowerCase().contains("pm500")) {
					if(myapp.getScannerKind().equals("PM500")) {
						PM500ScannerUtill.InitObject();
						PM500ScannerUtill.mStockList2Act = StockList2Act.this;
						PM500ScannerUtill.mActivityName = "mStockList2Act";
					}
				} else {
					IntentFilter filter = new IntentFilter();
					filter.addAction("kr.co.mijinsoft.jego1.scanner");
					registerReceiver(mScannerReceiver, filter);
				}

            } catch (Exception e) {}
        }

        //사원코드가 없으면 종료한다.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            // Without an employee code the screen closes.
            finish();
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		if(myapp.isUseScanner()) {
			String devName = myapp.getDeviceName().toLowerCase();
			// Mirrors the registration in onResume: the receiver was registered for an XPDA device
			// not set to the XPDA kind, or for a device that is neither XPDA nor PM500. A PM500
			// device of another kind registers nothing and unregisters nothing.
			if(devName.contains("xpda") ? !myapp.getScannerKind().equals("XPDA") : !devName.contains("pm500"))
				unregisterReceiver(mScannerReceiver);
		}
	}

	/**
	 * Resets the list, paging and totals so that the next query starts at offset 0 and rebuilds
	 * the carried-forward row. The adapter is not notified here; the list redraws when the next
	 * task finishes.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		searchEndFlag 	= false;
		delCnt 			= 0;
		mLimitStart 	= 0;
		fPreQnt 		= 0;
		fTotInQnt 		= 0;
		fTotOutQnt 		= 0;
		fCurQnt 		= 0;
	}

	private void initActivityCommon() {
        myapp = (MyApp)getApplication();
		setTitle(getTitle() + " - 수불 현황");

    	mProgDiag = ViewUtil.getProgDialog(this);
    	initViews();
    }

	private void initViews() {

		mOnScrollFlag = true;

        // 바코드스캐너 연결 상태
        mBluetoothStatus = findViewById(R.id.bluetooth_status);
        
		mBtnDate1 = findViewById(R.id.btn_date1);
		mBtnDate2 = findViewById(R.id.btn_date2);
		// Both dates default to today, so a new query covers a single day.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());

		if (myapp.isUseNewLayOut) {
			mSpinSHouse_new = findViewById(R.id.spin_stohouses_new);
			mSpinSHouse_new.setText(myapp.getFirstStoHouses());
			mSpinSHouse_new.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder alertDialogBuilder;
					// Preselects the entry that matches the field's current text. The chosen
					// entry's text is written back, and queryList turns that text into a
					// storehouse code again.
					alertDialogBuilder = new AlertDialog.Builder(StockList2Act.this, R.style.Theme_Holo_Dialog_Alert);
					alertDialogBuilder.setTitle(R.string.prompt_stohouse)
							.setSingleChoiceItems(myapp.getStoHouses(),
									ViewUtil.getEditTextCodeIndex(myapp, mSpinSHouse_new, myapp.getStoHouses()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											AlertDialog ad = (AlertDialog) dialog;
											ListView listView = ad.getListView();
											// Reads the list's checked position to find the chosen
											// item, not the which argument.
											Object item = listView.getAdapter().getItem(listView.getCheckedItemPosition());
											mSpinSHouse_new.setText(item.toString());
											dialog.dismiss();
										}
									});
					alertDialogBuilder.create().show();
				}
			});
		} else{
			mSpinSHouse = findViewById(R.id.spin_stohouses);
			myapp.setAdaptStoHouse(mSpinSHouse, this);
			ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());
		}

		mEdtPName2 = findViewById(R.id.txt_prod_name2);
		// The watcher clears the product code on any edit, so typed text alone never counts as a
		// chosen product.
		mEdtPName2.addTextChangedListener(txtPNameWatcher);
		mEdtPName2.setOnEditorActionListener(mEditorActionListener);

		mLstvMain = findViewById(R.id.list_main);
		mArrList = new ArrayList<StockList2Adt.StockList2Item>();
		if (myapp.isUseNewLayOut) {
			mListAdapt = new StockList2Adt(this, R.layout.stock_list2_row_new, mArrList, myapp);  //하나의 Layout 사용 시
		}	else{
			mListAdapt = new StockList2Adt(this, R.layout.stock_list2_row, mArrList, myapp);  //하나의 Layout 사용 시
		}
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll);

		mTxtPreQnt 		= findViewById(R.id.lbl_preqnt);
		mTxtTotInQnt 	= findViewById(R.id.lbl_tot_inqnt);
		mTxtTotOutQnt 	= findViewById(R.id.lbl_tot_outqnt);
		mTxtCurQnt         = findViewById(R.id.lbl_curqnt);

		if (myapp.isUseNewLayOut) {
			mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
			mTopToolbar.setTitle(" - 수불 현황");
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
		}

	}

	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int first, int cnt, int total) {
			// The check total > 0 keeps an empty list from counting as scrolled to the end.
			isLoading = (total > 0) && (first + cnt >= total);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	// Loads the next page only when scrolling stops at the bottom and no task is running.
        	// It does not call iniTotAmt, so the offset and totals carry on from the previous
        	// page.
        	if (isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag) {
        		searchEnable = true;
				setRequestData();
			} else if (scrollState == SCROLL_STATE_FLING) {
				searchEnable = false;
			} else {
				searchEnable = true;
        	}
		}

        private void setRequestData() {
			queryList();
        }
    };

	private void queryList() {

		// The tag holds the chosen product's code. It is null when no product was picked or when
		// the text was edited since.
		if (mEdtPName2.getTag() == null) {
			ViewUtil.msgBox(this, "조회 할 상품을 입력해야 합니다.");
			return;
		}

		String xDate1 = mBtnDate1.getText().toString();
		String xDate2 = mBtnDate2.getText().toString();

		// Rejects ranges longer than 366 days between the two dates: a 367-day span shows a
		// message and returns, while 366 days is allowed.
		if (DateTimeUtil.DateDiffDays(xDate2, xDate1) > 366) {
			ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}

		if(myapp.isUseNewLayOut) {
			QuerySvTask querySvTask = new QuerySvTask();
			// Parameter order is start date, end date, storehouse code, product code and end flag;
			// doInBackground reads them as indices 0 to 4.
			querySvTask.execute(xDate1, xDate2, ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()), mEdtPName2.getTag().toString(), String.valueOf(searchEndFlag));
		}	else{
			QuerySvTask querySvTask = new QuerySvTask();
			querySvTask.execute(xDate1, xDate2, ViewUtil.getSpinTextCode(myapp, mSpinSHouse), mEdtPName2.getTag().toString(), String.valueOf(searchEndFlag));
		}

		// Selects the product text so the next typing or scan replaces it.
		mEdtPName2.selectAll();

	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( resultCode == RESULT_CANCELED ) return;

        if (requestCode == ACT_FIND_PROD2 ) {
			iniTotAmt();
			// setText fires the text watcher, which clears the tag, so the product code must be
			// set after the text or it would be lost at once.
			TblProd tblProd = data.getExtras().getParcelable("tblprod");
        	mEdtPName2.setTag(null);
        	mEdtPName2.setText(tblProd.getPNameNorm());
        	mEdtPName2.setTag(tblProd.code);
        	queryList();
        }
    }
	
	public void mOnClick(View v) {

		if (!searchEnable) return;
		
		switch (v.getId()) {
		case R.id.btn_query:
			iniTotAmt();
			queryList();
			break;

		case R.id.btn_date1:
			callDatePicker(mBtnDate1);
			break;
		case R.id.btn_date2:
			callDatePicker(mBtnDate2);
			break;

		case R.id.btn_find_prod:
			iniTotAmt();
			startActOnFindProd();
			break;

		default:
			break;
		}
	}

	private void startActOnFindProd() {

		Intent intnt = new Intent(this, ProdFindAct.class);

		// The typed text is passed as a search hint only when no product is chosen yet.
		if (mEdtPName2.getTag() == null) {
			intnt.putExtra("input_str", mEdtPName2.getText().toString());
		}

		intnt.putExtra("IsShowSetData", false);
		intnt.putExtra("IsShowBoxData", false);
		intnt.putExtra("searchProdColor", "1");
		intnt.putExtra("bizmode", 1);

		startActivityForResult(intnt, ACT_FIND_PROD2);
	}

	private void callDatePicker(Button button) {
		String curStr = button.getText().toString();

		// Expects button text shaped like yyyy-MM-dd. DatePickerDialog months are zero-based, so a
		// month of 03 becomes 2.
		int pYear   = Integer.parseInt(curStr.substring(0, 4));
        int pMonth  = Integer.parseInt(curStr.substring(5, 7)) - 1;
        int pDay    = Integer.parseInt(curStr.substring(8, 10));

        mBtnClickedDate = button;
        new DatePickerDialog(this, mDateSetListener, pYear, pMonth, pDay).show();
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int y, int m, int d) {
        	// Adds one back to the zero-based month and pads the fields to the same yyyy-MM-dd
        	// shape that callDatePicker parses.
        	mBtnClickedDate.setText(String.format("%04d-%02d-%02d", y, m+1, d));
        }
	};

	private TextWatcher txtPNameWatcher = new TextWatcher() {
		
		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit while a code is set drops that code, so queryList refuses to run until a
			// product is picked again.
			if ( mEdtPName2.getTag() == null )  {
				return;
			}
			mEdtPName2.setTag(null);
		}
	};

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// Any IME action other than unspecified opens the product search. Returning false lets
			// the default action handling go on.
			if ( actionId > 0 )
			{
				switch ( v.getId() )
				{
				case R.id.txt_prod_name2:
					startActOnFindProd();
					break;
				}
			}
			return false;
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};


    /**
     * A scan is used only while the product field has focus. Setting the text clears the old code
     * through the watcher, and then the search opens with the scanned text.
     */
    public void ReadBarCodeData(String BarCodeData) {
		if (mEdtPName2.isFocused()) {
			mEdtPName2.setText(BarCodeData);
			startActOnFindProd();
		}
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 1: 스캐너 상태, 2: 바코드 데이터
            switch (intent.getIntExtra("msgwhat", 0)) {
                case MyApp.SCANNER_STATE_CHANGE:
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStausImageChange();
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    String BarcodeData = intent.getStringExtra("msgdata");
                    // A barcode broadcast with no data is ignored.
                    if (BarcodeData == null)
                        return;
                    ReadBarCodeData(BarcodeData);
                    break;
                default:
                    break;
            }
        }
    };

    private void barcodeStausImageChange() {
        if (myapp.isUseScanner()) {
            // The icon follows the result of scannerConnect, with separate drawables for each
            // layout.
            if(myapp.scannerConnect(true, "")) {
				if (myapp.isUseNewLayOut) {
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
				} else {
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
				}
            } else {
				if (myapp.isUseNewLayOut) {
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
				} else {
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
				}
            }
        }
    }

	/**
	 * Loads one page on a background thread. Rows are gathered in mNewList and appended to the
	 * adapter's list only in onPostExecute, on the UI thread.
	 */
	private class QuerySvTask extends AsyncTask<String, Void, Boolean> {
		private final ArrayList<StockList2Adt.StockList2Item> mNewList = new ArrayList<StockList2Adt.StockList2Item>();

		@Override
		protected void onPreExecute() {

			// Once the end has been reached, later calls skip the progress dialog and leave the
			// scroll gate open.
			if ( !searchEndFlag ) {
				mProgDiag.show();
				mOnScrollFlag = false;
			}
		}

		@Override
		protected Boolean doInBackground(String... xData) {

			// Re-reads the end flag from the fifth parameter, the value captured when queryList
			// ran.
			searchEndFlag = Boolean.valueOf(xData[4]);

			// param
			String d1 = xData[0];
			String d2 = xData[1];
			String sCode = xData[2];
			String pcode = xData[3];

			// This filter is reused below. For stock_move, replace swaps in the _i columns for
			// receipts and the _o columns for issues, so "s.ocode" becomes "s.ocode_i".
			String condition = " and s.pcode='" + pcode + "' and s.ocode=" + myapp.getOfcCode() + " and s.scode=" + sCode;

			// 전기이월
			String d0 = DateTimeUtil.DateAddDays(d1, -1);
			// The carried-forward quantity is the sum, up to the day before the start date, of
			// opening stock, purchases, minus sales (leaving out slip type 11), stock edits,
			// incoming moves, and minus outgoing moves.
			String sql = "SELECT SUM(a.s1) s0 FROM (" + 
					"SELECT SUM(s.qty) s1 FROM stock_begin s  WHERE s.yyyymm='000000'" + condition +
					" UNION ALL SELECT SUM(d.qty) s1 FROM buy_m s INNER JOIN buy_d d on s.midx = d.midx" +
					"  WHERE s.dealdate BETWEEN '0000-00-00' AND '" + d0 + "' AND d.pcode=" + pcode + " AND s.ocode=" + myapp.getOfcCode() + " AND d.scode=" + sCode +
					" UNION ALL SELECT SUM(d.qty)*-1 s1 FROM sale_m s INNER JOIN sale_d d on s.midx = d.midx" +
					" WHERE s.dealdate BETWEEN '0000-00-00' AND '" + d0 + "' AND d.pcode=" + pcode + " AND s.ocode=" + myapp.getOfcCode() + " AND d.scode=" + sCode +
					" AND d.slip_type <> 11" +
					" UNION ALL SELECT SUM(s.qty) s1 FROM stock_edit s WHERE s.dealdate BETWEEN '0000-00-00' AND '" + d0 + "'" + condition +
					" UNION ALL SELECT SUM(s.qty) s1 FROM stock_move s WHERE s.dealdate BETWEEN '0000-00-00' AND '" + d0 + "'" + condition.replace("s.ocode", "s.ocode_i").replace("s.scode", "s.scode_i") +
					" UNION ALL SELECT SUM(s.qty)*-1 s1 FROM stock_move s WHERE s.dealdate BETWEEN '0000-00-00' AND '" + d0 + "'" + condition.replace("s.ocode", "s.ocode_o").replace("s.scode", "s.scode_o");

			sql += ") a";

			// Only the first page computes the carried-forward row, with type -1, and seeds the
			// running balance with it.
			if ( mLimitStart == 0 ) {

				fPreQnt = WebUtil.getSqlResultDouble(sql);

				fCurQnt = fPreQnt;

				StockList2Adt.StockList2Item dataItem = mListAdapt.new StockList2Item(-1, "이월", 0,0,fCurQnt, 0, 0, "전기이월");
				mNewList.add(dataItem);

			}

			// Types 0, 1 and 2 are purchases, incoming moves and positive edits. Types 4, 5 and 6
			// are sales, outgoing moves and negative edits, and type 6 is negated so it shows as a
			// positive out-quantity.
			sql = "SELECT s.dealdate,0 tt,s.midx,d.qty,CONVERT(c.comp_alias USING utf8) bg, d.price " +
					" FROM buy_m s INNER JOIN buy_d d on s.midx = d.midx INNER JOIN customers c ON s.ccode=c.code" +
					" WHERE s.dealdate BETWEEN '" + d1 + "' AND '" + d2 + "' AND d.pcode ='" + pcode + "' " +
					" AND s.ocode ='" + myapp.getOfcCode() + "' " +
					" AND d.scode ='" + sCode + "'" ;


			// 창고이동 입고(1)
			sql += " UNION ALL SELECT s.dealdate,1 tt,s.nidx,s.qty,CONVERT(CONCAT(h.name,' 出') USING utf8) bg, s.price FROM stock_move s" +
					" INNER JOIN storehouses h ON s.scode_o=h.code" +
					" WHERE s.dealdate BETWEEN '" + d1 + "' AND '" + d2 + "'" + condition.replace("s.ocode", "s.ocode_i").replace("s.scode", "s.scode_i");

			// 기타 입고(2)
			sql += " UNION ALL SELECT s.dealdate,2 tt,s.nidx,s.qty,CONVERT(s.remarks USING utf8) bg, s.price " +
					" FROM stock_edit s" +
					" WHERE s.dealdate BETWEEN '" + d1 + "' AND '" + d2 + "' AND s.qty>0" + condition;

			// 매출 출고(4)
			sql += " UNION ALL SELECT s.dealdate,4 tt,s.midx,d.qty,CONVERT(c.comp_alias USING utf8) bg, d.price " +
					" FROM sale_m s INNER JOIN sale_d d on s.midx = d.midx " +
					" INNER JOIN customers c ON s.ccode=c.code" +
					" WHERE s.dealdate BETWEEN '" + d1 + "' AND '" + d2 + "' AND d.pcode ='" + pcode + "' " +
					" AND s.ocode ='" + myapp.getOfcCode() + "' " +
					" AND d.scode ='" + sCode + "'" ;

			// 창고이동 출고(5)
			sql += " UNION ALL SELECT s.dealdate,5 tt,s.nidx,s.qty,CONVERT(CONCAT(h.name,' 入') USING utf8) bg, s.price " +
					" FROM stock_move s INNER JOIN storehouses h ON s.scode_i=h.code" +
					" WHERE s.dealdate BETWEEN '" + d1 + "' AND '" + d2 + "'" + condition.replace("s.ocode", "s.ocode_o").replace("s.scode", "s.scode_o");

			// 기타 출고(6)
			sql += " UNION ALL SELECT s.dealdate,6 tt,s.nidx,s.qty*-1 qty,CONVERT(s.remarks USING utf8) bg ,s.price " +
					" FROM stock_edit s" +
					" WHERE s.dealdate BETWEEN '" + d1 + "' AND '" + d2 + "' AND s.qty<0" + condition;

			// Sorting by date, then type, puts a day's receipts before its issues, and the running
			// balance follows that order.
			sql += " ORDER BY dealdate,tt,midx";

			// MySQL form offset,count: the second page asks for rows 500 to 999.
			String addOnSql = " limit " + mLimitStart + "," + mItemCount;

			JSONArray jsArr = WebUtil.getJSArraySQL(sql + addOnSql);

			// A null result still reaches onPostExecute with whatever mNewList holds, so paging
			// state advances anyway.
			if ( jsArr == null )
				return true;

			for (int i = 0; i < jsArr.length(); i++) {
				JSONObject jObj;

				try {
					jObj = jsArr.getJSONObject(i);

					int tt = jObj.getInt("tt");
					double qty = 0;
					double outQty = 0;

					// Types 0 to 3 count as receipts and all other types as issues. With a carry
					// of 10, a purchase of 5 and then a sale of 3, the balance becomes 15 and then
					// 12.
					if (tt == 0 || tt == 1 || tt == 2 || tt == 3) {
						qty = jObj.getDouble("qty");
					} else {
						outQty = jObj.getDouble("qty");
					}

					fTotInQnt += qty;
					fTotOutQnt += outQty;
					fCurQnt += (qty - outQty);

					double uprcSell = jObj.getDouble("price");
					// Only one of qty and outQty is nonzero, so the total is the price times that
					// row's quantity.
					double totSell = uprcSell*(qty+outQty);
					double showPrice = 0;

					// The unit price is shown only with the buy-price permission; the row total is
					// computed either way.
					if (myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {	//매입가격 조회권한
						showPrice = uprcSell;
					}

					StockList2Adt.StockList2Item dataItem = mListAdapt.new StockList2Item(tt,
							jObj.getString("dealdate"), qty, outQty, fCurQnt, showPrice, totSell,
							jObj.getString("bg"));

					mNewList.add(dataItem);
				} catch (JSONException e) {
					e.printStackTrace();
					MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean zIsOK) {

			// Here is where the end is detected. For example, page one adds the carry row plus 120
			// rows, so the size is 121 and the offset becomes 500. The next scroll adds nothing,
			// and since 500 is greater than 121 the last-data message shows.
			mArrList.addAll(mNewList);
			if(mArrList.size() == 0) {
				MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
			} else if( mLimitStart > mArrList.size() ) {
				delCnt++;
				MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
				searchEndFlag = true;
			}

			mListAdapt.notifyDataSetChanged();

			dispTotal();

			// The offset advances after every page, even an empty one.
			mLimitStart += mItemCount;
			mOnScrollFlag = true;

			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}

		private void dispTotal() {
			// Shows carried-forward, total in, total out and current balance in the app's quantity
			// format.
			mTxtPreQnt.setText(		myapp.getQntFormat(fPreQnt)		);
			mTxtTotInQnt.setText(	myapp.getQntFormat(fTotInQnt)	);
			mTxtTotOutQnt.setText(	myapp.getQntFormat(fTotOutQnt)	);
			mTxtCurQnt.setText(		myapp.getQntFormat(fCurQnt)		);
		}

	}
}
