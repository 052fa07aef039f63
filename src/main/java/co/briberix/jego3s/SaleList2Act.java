/*
 * Lists sales or purchase slips per day and customer over a date range, one row per slip with its
 * summed detail total, loaded in pages of 500 through WebUtil on an AsyncTask. The bizmode extra
 * selects purchases (0) or sales (any other value). The sale_list3 extra supplies a fixed user,
 * office, optional product and dates, and in that case the list loads at once. A customer filter
 * chosen through CustFindAct is kept as the name box's tag, and editing the text drops it again.
 * Tapping a row either returns the slip to the caller in product-checking mode or opens
 * SaleListAct after a confirmation.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleList2Adt;
import co.briberix.jego3s.adt.SaleList2Adt.SaleList2Item;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 일별 거래처별 매출(매입) 집계. 담당별/상품별 집계(SaleList3Act)의 상세조회와 상품검수(ProdCheckingAct)의 전표선택에도 쓰인다.
 */
public class SaleList2Act extends Jego3SAppCompatActivity {
	/**
	 * From the scaner_custfind preference; when false, scanned barcodes are ignored and the status
	 * icon is not refreshed.
	 */
	private Boolean mUseCustBarcode;
	private final int ACT_FIND_CUST = 0;
	private Button mBtnDate1, mBtnDate2;
	private ImageView mBluetoothStatus;
	TblCust mTblCust;
	private EditText mEdtCName;
	/**
	 * Holds newAuthz.GetValue("(GV)OtherCustCharge", 0); when true, queryList does not narrow
	 * slips to customers charged to the current employee.
	 */
	private boolean mCustAllState;
	private TextView mTxtSaleTot;
	private ListView mLstvMain;
	private ArrayList<SaleList2Item> mArrList;
	private SaleList2Adt mListAdapt;
	/**
	 * Position of the last tapped row, kept in a field because the confirmation dialog's button
	 * reads it later.
	 */
	private int mLastPosition;
	private SharedPreferences mSharePref;
	/**
	 * 0 selects the buy_m/buy_d tables; any other value selects sale_m/sale_d.
	 */
	private int mBizMode = 1;
	private MyApp myapp;
	private ProgressDialog mProgDiag;
	private boolean mProdChecking = false;
	private boolean mSaleList3 = false;	// 담당별 상세조회
	/**
	 * Filters passed from SaleList3Act; mPCode stays null when no product was passed.
	 */
	private String mUserCode = null;
	private int mOcode;
	private String mPCode = null;
	/**
	 * Cleared while a query runs and set again when its result arrives, so scrolling cannot start
	 * an overlapping page load.
	 */
	private boolean mOnScrollFlag;

	private boolean isLoading = false;
	private boolean searchEndFlag = false;
	private boolean searchEnable = true;
	private int mLimitStart = 0;
	/**
	 * Rows per page, used both in the LIMIT clause and to advance mLimitStart.
	 */
	private int mItemCount = 500;

	private String mScannerKind = "";
	private Toolbar mTopToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_list2);
		// The views must exist before initGetIntent, because it may write passed dates into the
		// date buttons.
		initActivityCommon();
		if (!initGetIntent()) {
			finish();
			return;
		}
		mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
		mScannerKind = mSharePref.getString("scaner_kind", "none");

		// Scanner hooks are set here only when customer barcode search is on; the fallback kind
		// just calls scannerConnect(true).
		if (mUseCustBarcode && myapp.isUseScanner()) {
			if (mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				XPDAScannerProcess.mSaleList2Act = this;
				XPDAScannerProcess.mActivityName = "mSaleList2Act";
			} else if (mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mSaleList2Act = this;
				PM500ScannerUtill.mActivityName = "mSaleList2Act";
			} else if (mScannerKind.equals("PM90")) {
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mSaleList2Act = this;
				PM90ScannerUtill.mActivityName = "mSaleList2Act";
			} else {
				myapp.scannerConnect(true);
			}
		}
		// Tapping the right drawable of the customer box opens the customer search without barcode
		// mode.
		mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
				@Override
				public boolean onDrawableClick() {
					startActOnFindCust(false);
					return true;
				}
			}
		);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		// 담당별 상세조회는 넘어온 조건으로 바로 조회
		if (mSaleList3) queryList();
	}

	/**
	 * Clears the rows, allows more pages and restarts paging at offset 0; the list and total on
	 * screen refresh when the next result arrives.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		searchEndFlag = false;
		mLimitStart = 0;
	}

	/**
	 * Reads the app object, preferences, progress dialog and prod_checking extra, then builds the
	 * views.
	 */
	private void initActivityCommon() {
		mOnScrollFlag = true;
		myapp = (MyApp) this.getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		mProdChecking = getIntent().getBooleanExtra("prod_checking", false);

		initViews();
	}

	/**
	 * Redraws the icon from scannerConnect(true, "") only when customer barcode search is on,
	 * choosing the new or old icon set by isUseNewLayOut.
	 */
	private void barcodeStausImageChange() {
		if (mUseCustBarcode && myapp.isUseScanner()) {
			if (myapp.scannerConnect(true, "")) {
				mBluetoothStatus.setImageResource(myapp.isUseNewLayOut ? R.drawable.ic_bluetooth_connected_new : R.drawable.ic_bluetooth_connected);
			} else {
				mBluetoothStatus.setImageResource(myapp.isUseNewLayOut ? R.drawable.ic_bluetooth_disabled_new : R.drawable.ic_bluetooth_disabled);
			}
		}
	}

	private void initViews() {
		mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
		// The watcher clears the selected customer tag as soon as the text changes.
		mEdtCName.addTextChangedListener(txtCNameWatcher);
		mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any positive IME action opens the customer search with the typed text.
				if (actionId > 0) {
					startActOnFindCust(false);
				}
				return false;
			}
		});

		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		// Both dates start at today, so the default range is one day; callDatePicker later parses
		// this button text by character position.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());

		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<SaleList2Item>(); // null 예방
		mListAdapt = new SaleList2Adt(this, R.layout.sale_list2_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll); // 스크롤 리스너

		mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);
	}

	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last row is visible; the settle handler below uses it to fetch the
			// next page.
			isLoading = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when scrolling stops at the bottom, no query is running and the end
			// has not been reached; flinging also blocks button taps.
			if (isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag && !searchEndFlag) {
				searchEnable = true;
				queryList();
			} else if (scrollState == SCROLL_STATE_FLING) {
				searchEnable = false;
			} else {
				searchEnable = true;
			}
		}
	};

	/**
	 * Reads bizmode and the SaleList3Act extras into fields, then sets the title; it returns true
	 * on every path.
	 */
	private boolean initGetIntent() {
		Intent intent = getIntent();

		mCustAllState = myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0);
		mBizMode = intent.getIntExtra("bizmode", 1);

		mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (myapp.isUseNewLayOut) {
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
		}

		String title = (mBizMode == 0) ? " - 일별 거래처별 매입집계" : " - 일별 거래처별 매출집계";

		// 담당별/상품별 매출집계(SaleList3Act)에서 넘어온 조건
		if (mSaleList3 = intent.getBooleanExtra("sale_list3", false)) {
			// The if above stores the sale_list3 flag in mSaleList3; when it is set, the user, the
			// office (defaulting to the current office), the product and the dates come from the
			// extras.
			mUserCode = intent.getStringExtra("user_code");
			mOcode = intent.getIntExtra("ocode", myapp.getOfcCode());
			mPCode = intent.getStringExtra("pcode");
			String sDate = intent.getStringExtra("date_from");
			String eDate = intent.getStringExtra("date_to");
			// A missing date extra leaves today's value in that button.
			if (sDate != null) mBtnDate1.setText(sDate);
			if (eDate != null) mBtnDate2.setText(eDate);

			// The title becomes the passed user name, followed by the product name when a product
			// code was passed.
			title = " - " + intent.getStringExtra("user_name");
			if (mPCode != null) title += " / " + intent.getStringExtra("pname");
		} else {
			mOcode = myapp.getOfcCode();
		}
		setTitle(getTitle() + title);
		mTopToolbar.setTitle(title);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Finishing does not end this method, so the scanner setup below still runs.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
			finish();

		// Unlike onCreate, this setup does not check mUseCustBarcode.
		if (myapp.isUseScanner()) {
			if (mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				XPDAScannerProcess.mSaleList2Act = this;
				XPDAScannerProcess.mActivityName = "mSaleList2Act";
			} else if (mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mSaleList2Act = this;
				PM500ScannerUtill.mActivityName = "mSaleList2Act";
			} else if (mScannerKind.equals("PM90")) {
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mSaleList2Act = this;
				PM90ScannerUtill.mActivityName = "mSaleList2Act";
			} else {
				IntentFilter filter = new IntentFilter();
				filter.addAction("kr.co.mijinsoft.jego1.scanner"); // 바코드 스캐너
				registerReceiver(mScannerReceiver, filter);

				barcodeStausImageChange();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myapp.isUseScanner()) {
			// Only the broadcast fallback registered a receiver in onResume, so only that case
			// unregisters it.
			if (!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM500") && !mScannerKind.equals("PM90"))
				unregisterReceiver(mScannerReceiver);// 바코드 스캐너
		}
	}

	/**
	 * Scanned text is used only when customer barcode search is on and the customer box has focus;
	 * it then becomes the box text and opens CustFindAct in barcode mode.
	 */
	public void ReadBarCodeData(String barcodeStr) {
		if (barcodeStr == null)
			return;

		if (mUseCustBarcode && mEdtCName.isFocused()) {
			mEdtCName.setText(barcodeStr);
			startActOnFindCust(true);
		}
	}

	public void mOnClick(View v) {
		// Taps are ignored while the list is flinging.
		if (searchEnable) {
			switch (v.getId()) {
				case R.id.btn_date1:
					callDatePicker(mBtnDate1);
					break;
				case R.id.btn_date2:
					callDatePicker(mBtnDate2);
					break;
				case R.id.btn_query:
					iniTotAmt();
					queryList();
					break;
				case R.id.bluetooth_status:
					if (mUseCustBarcode && myapp.isUseScanner()) {
						myapp.scannerConnect(false);
						barcodeStausImageChange();
					}
					break;
			}
		}
	}

	private void startActOnFindCust(Boolean useBarcode) {
		Intent intent = new Intent(this, CustFindAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("use_barcode", useBarcode);
		// input_str is sent only when no customer is selected (tag null), so a chosen customer's
		// shown name is not sent as a search string.
		if (mEdtCName.getTag() == null)
			intent.putExtra("input_str", mEdtCName.getText().toString());
		intent.putExtra("get_fulldata", true); // 자료구조 사용을위해 true설정
		startActivityForResult(intent, ACT_FIND_CUST);
	}

	// 전표 상세조회 (거래내역 상세)
	private void startActOnSaleDetail(int aPosition) {
		// Builds a TblCust holding only the code and alias for SaleListAct.
		SaleList2Item item = mArrList.get(aPosition);
		TblCust tCust = new TblCust();
		tCust.code = item.ccode;
		tCust.compalias = item.custAlias;

		Intent intent = new Intent(this, SaleListAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("deallistno", item.deallistno);
		intent.putExtra("dealdate", item.dealDate);
		intent.putExtra("tblcust", tCust);
		intent.putExtra("refresh", true);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_CANCELED stops here; any other result code is processed.
		if (resultCode == RESULT_CANCELED) return; // Back Key Pressed

		switch (requestCode) {
			case ACT_FIND_CUST:
				iniTotAmt();
				// The returned extras must contain a tblcust parcel; the paging was already reset
				// above.
				mTblCust = (TblCust) intent.getExtras().getParcelable("tblcust");
				mEdtCName.setTag(null); // mEdtCName 변경리스너 호출을위해...
				// The name is written while the tag is null, so the watcher has nothing to clear;
				// only afterwards is the code stored as the tag that filters the query.
				if (mSharePref.getBoolean("save_check_cust_name", false))
					mEdtCName.setText(mTblCust.compname);
				else
					mEdtCName.setText(mTblCust.compalias);
				mEdtCName.setTag(mTblCust.code); // mEdtCName 변경리스너 호출
				queryList();
				break;
			default:
				break;
		}
	}

	private void queryList() {
		// 날자 정상 유무 확인
		final String sDate = mBtnDate1.getText().toString();
		final String eDate = mBtnDate2.getText().toString();
		// A range with DateDiffDays over 366 is refused with a message, so 366 days are allowed
		// and 367 are not.
		if (DateTimeUtil.DateDiffDays(eDate, sDate) > 366) {
			ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}

		String billTable = (mBizMode == 0) ? "buy_m" : "sale_m";
		String billDet = (mBizMode == 0) ? "buy_d" : "sale_d";

		// 전표번호(dealnum)별 합계
		String sSQL = "SELECT s.dealdate, IFNULL(s.dealnum,'') AS dealnum, s.ccode, c.comp_alias, c.comp_name";
		// Rows are grouped per slip, so sumtot is the total of that slip's detail lines.
		sSQL += ", IFNULL(c.charge_code,'') AS charge, SUM(d.tot_amt) AS sumtot";
		sSQL += " FROM " + billTable + " s";
		sSQL += " INNER JOIN " + billDet + " d ON s.midx = d.midx";
		sSQL += " INNER JOIN customers c ON s.ccode = c.code";
		sSQL += " WHERE s.dealdate BETWEEN ? AND ?";
		sSQL += " AND s.ocode = ?";
		// Parameters follow the ? order: start date, end date, office, then the optional filters
		// appended below.
		ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(sDate, eDate, mOcode));
		if (mSaleList3) {
			// SaleList3Act 실적기준(d.charge_code) 담당자
			sSQL += " AND IF(d.charge_code = '', '00', d.charge_code) = ?";
			params.add(mUserCode);
			if (mPCode != null) {
				sSQL += " AND d.pcode = ?";
				params.add(mPCode);
			}
		}
		if (mEdtCName.getTag() != null) { // 거래처 지정 조회
			sSQL += " AND s.ccode = ?";
			params.add(mEdtCName.getTag().toString());
		} else if (!mSaleList3 && !mCustAllState && !myapp.isAdmin()) {
			sSQL += " AND c.charge_code = ?";
			params.add(myapp.getEmpCode());
		}
		sSQL += " GROUP BY s.dealdate, s.dealnum, s.ccode, c.comp_alias, c.comp_name, c.charge_code";
		sSQL += " ORDER BY s.dealdate, s.dealnum";
		// Offset first, then page size; the third page, for example, uses LIMIT 1000,500.
		sSQL += " LIMIT " + mLimitStart + "," + mItemCount;

		// web service로 sql문을 넘겨주고 결과를 받음.
		new QuerySvTask().execute("0", sSQL, params.toArray());
	}

	/**
	 * Takes a job id string, the SQL and the parameter array, and fetches rows off the UI thread;
	 * onPostExecute fills the list only for job 0, the id queryList sends.
	 */
	private class QuerySvTask extends AsyncTask<Object, Void, JSONArray> {
		private int jobID;

		@Override
		protected void onPreExecute() {
			// After the end has been reached, neither the dialog is shown nor scroll loading
			// blocked.
			if (!searchEndFlag) {
				mProgDiag.show();
				mOnScrollFlag = false;
			}
		}

		@Override
		protected JSONArray doInBackground(Object... params) {
			jobID = Integer.parseInt((String) params[0]); // Job ID
			return WebUtil.getJSArraySQL((String) params[1], (Object[]) params[2]);
		}

		@Override
		protected void onPostExecute(JSONArray jsarr) {
			if (jobID == 0) {
				// A null array with no rows means nothing matched, and a null array later marks
				// the end; otherwise rows are appended and the offset moves on by a page.
				if (jsarr == null && mArrList.size() == 0) {
					MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
				} else if (jsarr == null) {
					MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
					searchEndFlag = true;
				} else {
					// The save_check_cust_name preference chooses whether comp_name or comp_alias
					// is shown for the customer.
					boolean useCompName = mSharePref.getBoolean("save_check_cust_name", false);
					for (int i = 0; i < jsarr.length(); i++) {
						try {
							JSONObject row = jsarr.getJSONObject(i);
							SaleList2Item item = mListAdapt.new SaleList2Item(row.getString("dealdate"),
									row.getString("dealnum"), row.getString("ccode"),
									row.getString(useCompName ? "comp_name" : "comp_alias"),
									row.getDouble("sumtot"), row.getString("charge"));
							mArrList.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
							MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
						}
					} // end for
					mLimitStart += mItemCount;
				}
				mListAdapt.notifyDataSetChanged();
				// The total is recomputed over all loaded rows after each page.
				dispTotal();
			}
			// Scroll loading is re-enabled and the dialog closed for every job id.
			mOnScrollFlag = true;
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}

	/**
	 * Reads year, month and day from fixed character positions and subtracts 1 from the month,
	 * since DatePickerDialog months start at 0; the button is remembered for the listener.
	 */
	private void callDatePicker(final Button aBtn) { // sBDate = yyyy-mm-dd
		String sBDate = aBtn.getText().toString();
		int mYear = Integer.parseInt(sBDate.substring(0, 4));
		int mMonth = Integer.parseInt(sBDate.substring(5, 7)) - 1;
		int mDay = Integer.parseInt(sBDate.substring(8, 10));
		mBtnClickedDate = aBtn;
		new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int aYear, int aMonth, int aDay) {
			// Adds 1 back to the month and zero-pads, so month index 2 with day 5 becomes the
			// 03-05 part of the text.
			mBtnClickedDate.setText(String.format("%04d-%02d-%02d", aYear, aMonth + 1, aDay));
		}
	};
	private Button mBtnClickedDate;

	/**
	 * Sums the total of every loaded row and shows it through getWonFormat.
	 */
	private void dispTotal() {
		double total = 0;
		for (int i = 0; i < mArrList.size(); i++) {
			total += mArrList.get(i).total;
		}
		mTxtSaleTot.setText(myapp.getWonFormat(total));
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapt, View view, int position, long id) {
			mLastPosition = position;
			// In product-checking mode the tap returns the slip at once; otherwise a yes/no dialog
			// precedes the detail screen.
			if (mProdChecking) {
				startProdCheckingAct(mLastPosition);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(SaleList2Act.this);
				builder.setTitle("상세조회");
				builder.setMessage("선택한 자료의 상세조회창으로 이동하시겠습니까?");
				builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActOnSaleDetail(mLastPosition);
					}
				});
				builder.setNegativeButton("아니오", null);
				builder.show();
			}
		}
	};

	// 상품검수: 선택한 전표를 ProdCheckingAct 로 돌려준다.
	private void startProdCheckingAct(int aPosition) {
		// Returns the customer code, the alias as compname, the slip number and the date with
		// RESULT_OK, then closes this screen.
		SaleList2Item item = mArrList.get(aPosition);
		Intent intent = new Intent();
		intent.putExtra("ccode", item.ccode);
		intent.putExtra("compname", item.custAlias);
		intent.putExtra("deallistno", item.deallistno);
		intent.putExtra("dealdate", item.dealDate);

		setResult(RESULT_OK, intent);
		finish();
	}

	private TextWatcher txtCNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit drops the selected customer code, so the next query is no longer filtered
			// by it.
			if (mEdtCName.getTag() == null)
				return;
			mEdtCName.setTag(null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The message type arrives in msgwhat; state changes redraw the icon, barcode reads go
			// to ReadBarCodeData, and other types are ignored.
			switch (intent.getIntExtra("msgwhat", 0)) {
				case MyApp.SCANNER_STATE_CHANGE: // 블루투스 상태 변화
					barcodeStausImageChange();
					break;
				case MyApp.SCANNER_BARCODE_READ: // 스캔닝 처리한 신호가 들어왔다.
					ReadBarCodeData(intent.getStringExtra("msgdata"));
					break;
			}
		}
	};
}
