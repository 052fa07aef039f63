/*
 * Shows buy or sale line items for a date range as a list that loads more rows as the user
 * scrolls, and lets the user open a chosen slip in SaleEditAct or hand it back to the calling
 * screen. onCreate reads preferences and intent extras, and a search starts from the query button,
 * a chosen customer or the "refresh" extra. queryList builds a parameterized SQL query with a
 * limit and offset. QuerySvTask runs it off the UI thread and appends the rows to mArrList, which
 * the adapter shows, then recomputes the total. Customer barcodes arrive either through static
 * hooks in the XPDA, PM500 and PM90 scanner classes or through a broadcast. They go to
 * ReadBarCodeData, which opens the customer finder.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Data.SaleList1Item;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleList1Adt;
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
 * 매출(매입) 거래내역 상세 조회. 선택한 자료는 매출등록(SaleEditAct)으로 열거나, useResult 로 호출되면 호출한 화면에 돌려준다.
 */
public class SaleListAct extends Jego3SAppCompatActivity {

	/**
	 * Request code for CustFindAct; onActivityResult handles only this code.
	 */
	private final int ACT_FIND_CUST = 0;
	private ListView mLstvMain;
	private SaleList1Adt mListAdapt;
	/**
	 * The adapter shares this list, so it is only cleared or appended in place, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<SaleList1Item> mArrList;

	private TextView mTxtSaleTot;
	/**
	 * Set from the "useResult" extra. When true, choosing a row sets the activity result and
	 * finishes instead of starting SaleEditAct.
	 */
	private boolean mCallerResult;
	/**
	 * Also selects the tables in queryList: buy_m/buy_d for 0, sale_m/sale_d otherwise.
	 */
	private int mBizMode = 1; // 0:buy, 1:sale
	TblCust mTblCust;
	private SharedPreferences mSharePref;

	private EditText mEdtCName;
	private Button mBtnDate1, mBtnDate2;
	private CheckBox mCheckBoxAll;
	private ImageView mBluetoothStatus;

	private ProgressDialog mProgDiag;
	private Button mBtnClickedDate; // DatePicker 를 호출하는 버튼
	private MyApp myapp;
	private Boolean mUseCustBarcode;
	private String mDealListNo = null;			// 전표번호 지정 조회 (SaleList2Act)
	private boolean isLoading = false;			// 리스트 끝 도달 여부
	/**
	 * Set once a query returns null after earlier pages; blocks further scroll paging until
	 * iniTotAmt clears it.
	 */
	private boolean searchEndFlag = false;		// 완료 체크(더이상 가져올 자료가 없음)
	/**
	 * Cleared while a QuerySvTask is running and set again in onPostExecute, so scrolling cannot
	 * start a second page query during a load.
	 */
	private boolean mOnScrollFlag;				// 리스트 스크롤 체크
	private boolean searchEnable = true;		// 스크롤(플링) 중 클릭 방지
	/**
	 * Row offset of the next page; after two full pages of 500 it is 1000.
	 */
	private int mLimitStart = 0;
	private int mItemCount = 500;				// 웹에서 몇개씩 가져올 것인지 지정
	private int mLastPosition;
	private String mScannerKind = "";
	private Toolbar mTopToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_list1);

		initActivityCommon();
		if (!initGetIntent()) {
			finish();
			return;
		}

		// Barcode customer lookup is wired up only when both the preference and the app-wide
		// scanner setting are on.
		mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
		mScannerKind = mSharePref.getString("scaner_kind", "none");
		if (mUseCustBarcode && myapp.isUseScanner()) {
			// These three kinds register this activity in a static field so the scanner code can
			// call back into it. Any other kind uses the app connection, and its broadcast
			// receiver is registered in onResume.
			if (mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				XPDAScannerProcess.mSaleListAct = SaleListAct.this;
				XPDAScannerProcess.mActivityName = "mSaleListAct";
			} else if (mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mSaleListAct = SaleListAct.this;
				PM500ScannerUtill.mActivityName = "mSaleListAct";
			} else if (mScannerKind.equals("PM90")) {
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mSaleListAct = SaleListAct.this;
				PM90ScannerUtill.mActivityName = "mSaleListAct";
			} else {
				myapp.scannerConnect(true);
			}
		}
		// 오른쪽 Drawable 터치 시 거래처 찾기 화면 호출
		mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
			public boolean onDrawableClick() {
				startActOnFindCust(false);
				return true;
			}
		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Paging state is still empty here, so the query runs without calling iniTotAmt.
		if (getIntent().getBooleanExtra("refresh", false)) {
			queryList();
		}
	}

	/**
	 * Resets paging before a new search. Without it, new rows would be appended to the old results
	 * at the old offset. The total label is recomputed by dispTotal after the query.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		searchEndFlag = false;
		mLimitStart = 0;
	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		// initViews passes myapp to the adapter, so myapp must be assigned first.
		initViews();
	}

	private void barcodeStausImageChange() {
		if (mUseCustBarcode && myapp.isUseScanner()) {
			// The icon reflects the boolean that scannerConnect(true, "") returns.
			if (myapp.scannerConnect(true, "")) {
				mBluetoothStatus.setImageResource(myapp.isUseNewLayOut ? R.drawable.ic_bluetooth_connected_new : R.drawable.ic_bluetooth_connected);
			} else {
				mBluetoothStatus.setImageResource(myapp.isUseNewLayOut ? R.drawable.ic_bluetooth_disabled_new : R.drawable.ic_bluetooth_disabled);
			}
		}
	}

	private void initViews() {
		mOnScrollFlag = true;
		mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
		mEdtCName.addTextChangedListener(txtCNameWatcher);
		mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any IME action other than 0 (unspecified) opens the customer finder. Returning
				// false leaves the default editor handling in place.
				if (actionId > 0) {
					startActOnFindCust(false);
				}
				return false;
			}
		});
		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		// Both dates start equal. callDatePicker later parses the text by fixed positions, so the
		// format must keep year, month and day at offsets 0, 5 and 8.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());
		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
		mCheckBoxAll = (CheckBox) findViewById(R.id.check_all);

		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<SaleList1Item>();
		mListAdapt = new SaleList1Adt(this, R.layout.sale_list1_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll); // 스크롤 이벤트

		mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);
	}

	private boolean initGetIntent() {
		Intent mIntent = getIntent();
		mBizMode = mIntent.getIntExtra("bizmode", 1);

		mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (myapp.isUseNewLayOut) {
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
		}
		if (mBizMode == 0) {
			setTitle(getTitle() + " - 매입 상세 조회");
			mTopToolbar.setTitle(" - 매입 상세 조회");
		} else {
			setTitle(getTitle() + " - 매출 상세 조회");
			mTopToolbar.setTitle(" - 매출 상세 조회");
		}

		mCallerResult = mIntent.getBooleanExtra("useResult", false);
		String strDate = mIntent.getStringExtra("dealdate");
		if (strDate != null) {
			mBtnDate1.setText(strDate);
			mBtnDate2.setText(strDate);
		}
		mTblCust = (TblCust) mIntent.getParcelableExtra("tblcust");
		// The tag holds the selected customer code that queryList filters on. It is cleared before
		// setText and set after it, because txtCNameWatcher drops the tag on any text change.
		if (mTblCust != null && mTblCust.code != null) {
			mEdtCName.setTag(null);
			mEdtCName.setText(mTblCust.compalias);
			mEdtCName.setTag(mTblCust.code);
		}
		// Null when the extra is absent, in which case queryList adds no dealnum condition.
		mDealListNo = mIntent.getStringExtra("deallistno");
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without an employee code the screen closes. The rest of onResume still runs after
		// finish().
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}

		if (myapp.isUseScanner()) {
			// Only isUseScanner is checked here, not mUseCustBarcode, so the receiver is
			// registered whenever the app scanner is on.
			if (mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				XPDAScannerProcess.mSaleListAct = SaleListAct.this;
				XPDAScannerProcess.mActivityName = "mSaleListAct";
			} else if (mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mSaleListAct = SaleListAct.this;
				PM500ScannerUtill.mActivityName = "mSaleListAct";
			} else if (mScannerKind.equals("PM90")) {
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mSaleListAct = SaleListAct.this;
				PM90ScannerUtill.mActivityName = "mSaleListAct";
			} else {
				// Jego1Scanner Action 등록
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

		if (myapp.isUseScanner()) {
			// Mirrors the onResume condition, so the receiver is unregistered only in the case
			// where it was registered.
			if (!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM500") && !mScannerKind.equals("PM90"))
				unregisterReceiver(mScannerReceiver);
		}
	}

	public void ReadBarCodeData(String data) {
		if (data == null) return;
		// Scans are used only while the customer field has focus. setText clears the tag through
		// the watcher, so the finder receives the scanned text as input_str.
		if (mUseCustBarcode && mEdtCName.isFocused()) {
			mEdtCName.setText(data);
			startActOnFindCust(true);
		}
	}

	public void mOnClick(View v) {
		// Clicks are ignored while the list is flinging, because onScrollStateChanged clears
		// searchEnable then.
		if (searchEnable) {
			switch (v.getId()) {
				case R.id.btn_query:
					iniTotAmt();
					queryList();
					break;
				case R.id.bluetooth_status:	//바코드 버튼 클릭 시.
					if (mUseCustBarcode && myapp.isUseScanner()) {
						myapp.scannerConnect(false);
						barcodeStausImageChange();
					}
					break;
				case R.id.btn_date1:
					callDatePicker(mBtnDate1);
					break;
				case R.id.btn_date2:
					callDatePicker(mBtnDate2);
					break;
			}
		}
	}

	private void startActOnFindCust(Boolean useBarcode) {
		Intent mIntent = new Intent(this, CustFindAct.class);
		mIntent.putExtra("bizmode", mBizMode);
		mIntent.putExtra("use_barcode", useBarcode);
		// The typed text is sent only when no customer is selected. A selected name is not sent as
		// a search string.
		if (mEdtCName.getTag() == null) {
			mIntent.putExtra("input_str", mEdtCName.getText().toString());
		}
		mIntent.putExtra("get_fulldata", true);
		startActivityForResult(mIntent, ACT_FIND_CUST);
	}

	/**
	 * 선택한 전표를 매출등록 화면으로 연다. (호출한 화면이 결과를 원하면 결과로 돌려준다.)
	 * SaleEditAct.resultSaleList 가 읽는 값들을 넘긴다.
	 */
	private void startActOnSaleEdit(int position) {
		// The lite version blocks opening or returning a slip.
		if (myapp.isLiteVer()) {
			MJToast.Show(getApplicationContext(), "조회용 버전은 이 기능을 사용할 수 없습니다.");
			return;
		}

		SaleList1Item saleitem = mArrList.get(position);

		Intent mIntent;
		if (mCallerResult) { // 결과값을 리턴하는 경우
			// A result intent has no target component; the caller reads the same extras that
			// SaleEditAct would.
			mIntent = new Intent();
		} else {
			mIntent = new Intent(this, SaleEditAct.class);
		}
		mIntent.putExtra("bizmode", mBizMode);
		mIntent.putExtra("salecode", saleitem.code);
		mIntent.putExtra("dealdate", saleitem.dealDate);
		mIntent.putExtra("ccode", saleitem.ccode);
		mIntent.putExtra("cname", saleitem.compAlias);
		mIntent.putExtra("ceoname", saleitem.ceoname);
		mIntent.putExtra("salepriceNo", saleitem.salepriceNo);
		mIntent.putExtra("buypriceNo", saleitem.buypriceNo);
		mIntent.putExtra("IsSaleList", true);
		mIntent.putExtra("is_from_sale_list_act", true);
		mIntent.putExtra("dealnum", true);

		if (mCallerResult) { // 결과값을 리턴하는 경우
			setResult(RESULT_OK, mIntent);
			finish();
		} else {
			startActivity(mIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel is ignored. For other result codes, data is used without a null check.
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {
			case ACT_FIND_CUST:
				mTblCust = (TblCust) data.getExtras().getParcelable("tblcust");
				mEdtCName.setTag(null);
				// The same preference chooses comp_name or comp_alias in onPostExecute, so the
				// field and the list show the same kind of name.
				if (mSharePref.getBoolean("save_check_cust_name", false)) {
					mEdtCName.setText(mTblCust.compname);
				} else {
					mEdtCName.setText(mTblCust.compalias);
				}
				mEdtCName.setTag(mTblCust.code);
				// Choosing a customer starts a fresh search from the first page.
				iniTotAmt();
				queryList();
				break;
		}
	}

	private void queryList() {
		String strDate1 = mBtnDate1.getText().toString();
		String strDate2 = mBtnDate2.getText().toString();
		// A range longer than 366 days is refused before any query. A range of exactly 366 days
		// passes.
		if (DateTimeUtil.DateDiffDays(strDate2, strDate1) > 366) {
			ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}

		String tableName = (mBizMode == 0) ? "buy_m" : "sale_m";
		String tableName2 = (mBizMode == 0) ? "buy_d" : "sale_d";

		String mSQL = "select s.midx, s.dealdate, s.ccode, c.comp_alias, c.comp_name, c.ceo_name"
				+ ", IFNULL(c.sale_price_no,0) as sale_price_no, IFNULL(c.buy_price_no,0) as buy_price_no"
				+ ", d.pname, d.pnorm, IFNULL(p.pce_bcode1,'') as bcode, d.price, d.qty, d.sup_amt, d.vat, d.tot_amt"
				+ " from " + tableName + " s inner join " + tableName2 + " d on s.midx=d.midx"
				+ " inner join customers c on s.ccode=c.code"
				+ " left join product_m p on d.pcode=p.code"
				+ " where s.dealdate between ? and ?"
				+ " and s.ocode=?";
		// The order of the bound values must match the placeholders: start date, end date, office
		// code, then the optional deal number and the customer or charge code appended below.
		ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(strDate1, strDate2, myapp.getOfcCode()));

		if (mDealListNo != null) {
			mSQL += " and s.dealnum=?";
			params.add(mDealListNo);
		}
		// A selected customer takes precedence. Otherwise the rows are limited to customers in the
		// employee's charge, unless the (GV)OtherCustCharge authorization is set or the "all" box
		// is checked.
		if (mEdtCName.getTag() != null) {
			mSQL += " and s.ccode=?";
			params.add(mEdtCName.getTag().toString());
		} else if (!myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0) && !mCheckBoxAll.isChecked()) {
			mSQL += " and c.charge_code=?";
			params.add(myapp.getEmpCode());
		}
		// A fixed sort order keeps offset paging consistent between pages.
		mSQL += " order by s.dealdate, s.midx, d.seq";
		// With mLimitStart 500 and mItemCount 500 this appends " limit 500,500", which fetches
		// rows 501 to 1000.
		mSQL += " limit " + mLimitStart + "," + mItemCount;

		// Job id 0 is passed as a string and parsed back in doInBackground; the parameter array is
		// the third argument.
		new QuerySvTask().execute(String.valueOf(0), mSQL, params.toArray());
	}

	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 리스트 끝에 도달했는지 확인
			isLoading = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page loads only when the user stops at the end of the list, no load is
			// running and the end has not been reached.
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

	private TextWatcher txtCNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Editing the text after choosing a customer drops the code, so the next query no
			// longer filters by that customer.
			if (mEdtCName.getTag() == null) return;
			mEdtCName.setTag(null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private class QuerySvTask extends AsyncTask<Object, Void, JSONArray> {
		private int jobID;

		@Override
		protected void onPreExecute() {
			// The dialog and the scroll lock apply only while more data may exist.
			if (!searchEndFlag) {
				mProgDiag.show();
				mOnScrollFlag = false;
			}
		}

		@Override
		protected JSONArray doInBackground(Object... params) {
			jobID = Integer.parseInt((String) params[0]);
			return WebUtil.getJSArraySQL((String) params[1], (Object[]) params[2]);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (jobID == 0) {
				// A null result means no rows at all on an empty list, or the last page when rows
				// are already shown. Only the second case sets searchEndFlag.
				if (result == null && mArrList.size() == 0) {
					MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
				} else if (result == null) {
					MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
					searchEndFlag = true;
				} else {
					boolean useCompName = mSharePref.getBoolean("save_check_cust_name", false);
					for (int i = 0; i < result.length(); i++) {
						try {
							JSONObject row = result.getJSONObject(i);
							SaleList1Item saleitem = new SaleList1Item(
									row.getString("midx"),
									row.getString("dealdate"),
									row.getString("ccode"),
									row.getString(useCompName ? "comp_name" : "comp_alias"),
									row.getString("ceo_name"),
									row.getString("pname"),
									row.getString("pnorm"),
									row.getString("bcode"),
									row.getDouble("price"),
									row.getDouble("qty"),
									row.getDouble("sup_amt"),
									row.getDouble("vat"),
									row.getDouble("tot_amt"),
									row.getInt("sale_price_no"),
									row.getInt("buy_price_no"));
							mArrList.add(saleitem);
						} catch (JSONException e) {
							e.printStackTrace();
							MJToast.Show(getApplicationContext(), "통신오류!" + "\n" + e.getMessage());
						}
					}
					// The offset always advances by the full page size, even when the batch held
					// fewer rows.
					mLimitStart += mItemCount;
				}
				// Paging is re-enabled and the list and total are refreshed in all three branches.
				mOnScrollFlag = true;
				mListAdapt.notifyDataSetChanged();
				dispTotal();
			}
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			// DatePicker months are zero-based, hence mm + 1. The zero-padded text keeps the
			// positions that callDatePicker parses.
			String strDate = String.format("%04d-%02d-%02d", yy, mm + 1, dd);
			mBtnClickedDate.setText(strDate);
		}
	};

	private void callDatePicker(Button sender) {
		String strDate = sender.getText().toString();
		// Expects a date string of at least 10 characters with the year at 0–4, the month at 5–7
		// and the day at 8–10. Other text throws a parse or index exception.
		int idxYY = Integer.parseInt(strDate.substring(0, 4));
		int idxMM = Integer.parseInt(strDate.substring(5, 7));
		int idxDD = Integer.parseInt(strDate.substring(8, 10));
		// One listener serves both buttons, so the button that opened the dialog is remembered
		// here for onDateSet.
		mBtnClickedDate = sender;
		new DatePickerDialog(SaleListAct.this, mDateSetListener, idxYY, idxMM - 1, idxDD).show();
	}

	private void dispTotal() {
		// Sums only the rows loaded so far, so the total grows as more pages arrive.
		double sum = 0;
		for (int i = 0; i < mArrList.size(); i++) {
			sum += mArrList.get(i).total;
		}
		mTxtSaleTot.setText(myapp.getWonFormat(sum));
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Kept in a field because the dialog's positive button reads it later.
			mLastPosition = position;

			AlertDialog.Builder builder = new AlertDialog.Builder(SaleListAct.this);
			builder.setTitle("전표이동");
			builder.setMessage("선택한 자료의 전표등록창으로 이동하시겠습니까?");
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int i) {
					startActOnSaleEdit(mLastPosition);
				}
			});
			builder.setNegativeButton("아니오", null);
			builder.show();
		}
	};

	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "msgwhat" selects between a connection status change and scanned data in "msgdata".
			switch (intent.getIntExtra("msgwhat", 0)) {
				case MyApp.SCANNER_STATE_CHANGE: // scan connect status
					barcodeStausImageChange();
					break;
				case MyApp.SCANNER_BARCODE_READ: // 스캔한 데이터
					ReadBarCodeData(intent.getStringExtra("msgdata"));
					break;
			}
		}
	};
}
