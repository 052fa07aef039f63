/*
 * Shows one row per order header, with its date, customer, remarks, amount total and dealt state.
 * It does this for purchase orders (bizmode 0) or sales orders (other values) inside a chosen date
 * range, optionally for one picked customer. Every search runs through queryList, which builds a
 * SQL string and sends it through QuerySvTask to a web service; the JSON rows are appended to
 * mArrList behind mListAdapt, and dispTotal sums them. Results are paged by
 * mLimitStart/mItemCount: scrolling to the bottom fetches the next page, while iniTotAmt must run
 * first for a new search. Barcode scans, either from a broadcast or from the static XPDA/PM90
 * hooks, fill the customer field and open the customer finder.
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.OrdList2Adt;
import co.briberix.jego3s.adt.OrdList2Adt.OrdList2Item;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdList2Act extends Jego3SAppCompatActivity {
	/**
	 * Read from the "scaner_custfind" preference in onCreate; it gates both the scanner setup and
	 * whether scanned codes are applied to the customer field.
	 */
	private Boolean mUseCustBarcode;
	private final int ACT_FIND_CUST = 0;
	private Button mBtnDate1, mBtnDate2;
	private CheckBox mChkChangeDate;

	private ImageView mBluetoothStatus;
	TblCust mTblCust;
	private EditText mEdtCName;
	private boolean mCustAllState;
	private TextView mTxtOrdTot;
	private ListView mLstvMain;
	/**
	 * Backing list shared with mListAdapt; pages are appended to it, and it is cleared only by
	 * iniTotAmt.
	 */
	private ArrayList<OrdList2Item> mArrList;
	private OrdList2Adt mListAdapt;
	/**
	 * Kept because the confirm dialog's button callback runs later and needs the tapped row.
	 */
	private int mLastPosition;
	private SharedPreferences mSharePref;
 	private int mBizMode = 1;
	private MyApp myapp;
	private ProgressDialog mProgDiag;
	/**
	 * When true, a row tap returns the row to the caller through setResult instead of opening the
	 * detail screen.
	 */
	private boolean mProdChecking = false;
	/**
	 * False while a query is in flight, so that the scroll listener does not request the same next
	 * page twice.
	 */
	private boolean mOnScrollFlag;
	private Spinner mSpinOrdSearchType;
	private EditText mSpinOrdSearchType_new;
	private View mLayoutListHead;

	/**
	 * True whenever the last list item is visible, as computed in onScroll.
	 */
	private boolean isLoading = false;
	private boolean searchEndFlag = false;
	/**
	 * Cleared during a fling so that the buttons in mOnClick are ignored while the list is
	 * flinging.
	 */
	private boolean searchEnable = true;
	/**
	 * Row offset for the next page, and mItemCount is the page size; with 500 the requests go to
	 * offsets 0, 500, 1000 and so on.
	 */
	private int mLimitStart = 0;
	private int mItemCount = 500;

	private String mScannerKind = "";
	/**
	 * Tracks receiver registration so onPause only unregisters what onResume registered;
	 * unregistering an unregistered receiver throws IllegalArgumentException.
	 */
	private boolean mScannerReceiverRegistered = false;

	private TextView mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MyApp) getApplication()).isUseNewLayOut) {
			setContentView(R.layout.ord_list2_new);
		} else {
			setContentView(R.layout.ord_list2);
		}
		// Must run before initGetIntent, which uses myapp and mLayoutListHead, both assigned here.
		initActivityCommon();
		if (!initGetIntent()) {
			finish();
			return;
		}
		mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);

		mScannerKind = mSharePref.getString("scaner_kind", "none");

		// XPDA and PM500 devices route scans through the shared XPDAScannerProcess static
		// reference, and PM90 devices through PM90ScannerUtill; other devices connect through
		// myapp.scannerConnect.
		if (mUseCustBarcode && myapp.isUseScanner()) {
			if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
				if (myapp.getScannerKind().equals("XPDA")) {
					MyApp.mXPDAScanner.InitObject();
					XPDAScannerProcess.mOrdList2Act = this;
					XPDAScannerProcess.mActivityName = "mOrdList2Act";
				} else {
					myapp.scannerConnect(true);
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (myapp.getScannerKind().equals("PM500")) {
					MyApp.mXPDAScanner.InitObject();
					XPDAScannerProcess.mOrdList2Act = this;
					XPDAScannerProcess.mActivityName = "mOrdList2Act";
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (myapp.getScannerKind().equals("PM90")) {
					PM90ScannerUtill.InitObject();
					PM90ScannerUtill.mOrdList2Act = this;
					PM90ScannerUtill.mActivityName = "mOrdList2Act";
				}
			} else {
				myapp.scannerConnect(true);
			}
		}
		// Tapping the right-hand drawable of the customer field opens the customer finder without
		// barcode mode.
		mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
				@Override
				public boolean onDrawableClick() {
					startActOnFindCust(false);
					return true;
				}
			}
		);
		//타이틀 부분 변경
		Toolbar titleToolbar2 = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(titleToolbar2);
	}

	/**
	 * Resets paging for a fresh search: it empties the list, clears the end flag and returns the
	 * offset to 0. Without it, queryList appends results after the rows already loaded.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		mListAdapt.notifyDataSetChanged();
		searchEndFlag = false;
		mLimitStart = 0;
	}

	private void initActivityCommon() {
		mOnScrollFlag = true;
		myapp = (MyApp) this.getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		mProdChecking = getIntent().getBooleanExtra("prod_checking", false);

		initViews();
	}

	/**
	 * Only acts when customer barcodes and the scanner are both enabled; it picks the connected or
	 * disabled icon from the result of scannerConnect(true, "") and the layout in use.
	 */
	private void barcodeStausImageChange() {
		if (mUseCustBarcode && myapp.isUseScanner()) {
			if (myapp.scannerConnect(true, "")) {
				if (myapp.isUseNewLayOut)
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
				else
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
			} else {
				if (myapp.isUseNewLayOut)
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
				else
				mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
			}
		}
	}

	private void initViews() {
		mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
		mEdtCName.addTextChangedListener(txtCNameWatcher);
		mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any IME action other than the unspecified action (0) opens the finder; returning
				// false leaves the default editor handling in place.
				if (actionId > 0) {
					startActOnFindCust(false);
				}
				return false;
			}
		});

		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		// Both range ends start at today, so the first query covers a single day.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());

		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

		if (myapp.isUseNewLayOut)
			mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);

		mLstvMain = (ListView) findViewById(R.id.list_main);

		mArrList = new ArrayList<OrdList2Item>(); // null 예방

		if (myapp.isUseNewLayOut)
			mListAdapt = new OrdList2Adt(this, R.layout.ord_list2_row_new, mArrList, myapp);
		else
		mListAdapt = new OrdList2Adt(this, R.layout.ord_list2_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll); // 스크롤 리스너

		mTxtOrdTot = (TextView) findViewById(R.id.lbl_ordtot);

		mChkChangeDate = (CheckBox) findViewById(R.id.chk_change_date);

		if (myapp.isUseNewLayOut) {
			mSpinOrdSearchType_new = (EditText) findViewById(R.id.spin_ord_search_type_new);
			// The new layout stores the search type as the visible label in an EditText; queryList
			// maps that label back to its index in find_type_ord.
			ViewUtil.setEditTextStringByIndex(myapp, mSpinOrdSearchType_new, getResources().getStringArray(R.array.find_type_ord), 0);
			mSpinOrdSearchType_new.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(OrdList2Act.this, R.style.Theme_Holo_Dialog_Alert);

					builder.setTitle(R.string.prompt_find_type)
					.setSingleChoiceItems(getResources().getStringArray(R.array.find_type_ord), ViewUtil.getEditTextCodeIndex(myapp, mSpinOrdSearchType_new, getResources().getStringArray(R.array.find_type_ord)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen label is written into the field and the list is rebuilt
							// from offset 0 with the new filter.
							ListView lw = ((AlertDialog) dialog).getListView();
							Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
							mSpinOrdSearchType_new.setText(checkedItem.toString());

							iniTotAmt();
							queryList();
							dialog.dismiss();
						}
					});

					AlertDialog alertDialog = builder.create();

					alertDialog.show();
				}
			});
		} else {
			mSpinOrdSearchType = (Spinner)findViewById(R.id.spin_ord_search_type);
			mSpinOrdSearchType.setOnItemSelectedListener(ordSearchTypeListener);
		}
			mLayoutListHead = findViewById(R.id.layout_listhead);
	}
	private Toolbar mTopToolbar;

	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: 20 rows loaded, first visible 15, 5 visible gives 15 + 5 >= 20, so the
			// bottom is reached; an empty list never counts as loaded.
			isLoading = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A next page is requested only when the list settles at the bottom (scrollState 0 is
			// idle) and no other query is running.
			if(isLoading && scrollState == 0 && mOnScrollFlag == true) {
				searchEnable = true;
				setRequestData();
			}else {
				if(scrollState == SCROLL_STATE_FLING) {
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

	private boolean initGetIntent() {
		Intent intent = getIntent();

		// When this permission is false and the user is not an admin, queryList limits rows to
		// customers whose charge_code is the employee code.
		mCustAllState = myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0);

		// Evaluates as (mode 0 and no buy permission) or (mode 1 and no sale permission). Any
		// other mode passes the check and then takes the sales title and tables.
		if ((mBizMode = intent.getIntExtra("bizmode", 1)) == 0
				&& !myapp.newAuthz.GetValue("OrderDailyReportUC_BUY", 0)
				|| mBizMode == 1
				&& !myapp.newAuthz.GetValue("OrderDailyReportUC_SALE", 0)) {
				MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
			return false;
		}


		if (myapp.isUseNewLayOut) {
		mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
		mTopToolbar.setTitleTextColor(Color.BLACK);
		mTopToolbar.setTitleMarginStart(50);
		}

		// Mode 0 is the purchase side: its title, header background and header text colours differ
		// from the sales side.
		if (mBizMode == 0) { // 매입담당자
			setTitle(getTitle() + " - 일별 거래처별 발주집계");
			mLayoutListHead.setBackgroundResource(R.drawable.layout_list_header_buy);
			if (myapp.isUseNewLayOut) {
				mTopToolbar.setTitle(" - 일별 거래처별 발주집계");

				((TextView) findViewById(R.id.list_head_1)).setTextColor(Color.BLACK);
				((TextView) findViewById(R.id.list_head_2)).setTextColor(Color.BLACK);
				((TextView) findViewById(R.id.list_head_3)).setTextColor(Color.BLACK);
				((TextView) findViewById(R.id.list_head_4)).setTextColor(Color.BLACK);
			}
			} else { // 매출담당자
			setTitle(getTitle() + " - 일별 거래처별 수주집계");
				if (myapp.isUseNewLayOut) {
					mTopToolbar.setTitle(" - 일별 거래처별 수주집계");
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (myapp.getEmpCode() == null
				|| TextUtils.isEmpty(myapp.getEmpCode()))
			finish();

		// The scanner is hooked again on each resume, and the broadcast receiver is registered
		// here and removed in onPause.
		if (myapp.isUseScanner()) {
			if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
				if (myapp.getScannerKind().equals("XPDA")) {
					MyApp.mXPDAScanner.InitObject();
					XPDAScannerProcess.mOrdList2Act = this;
					XPDAScannerProcess.mActivityName = "mOrdList2Act";
				} else {
					IntentFilter filter = new IntentFilter();
					filter.addAction("kr.co.mijinsoft.jego1.scanner"); // 바코드 스캐너
					registerReceiver(mScannerReceiver, filter);
					mScannerReceiverRegistered = true;

					barcodeStausImageChange();
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (myapp.getScannerKind().equals("PM500")) {
					MyApp.mXPDAScanner.InitObject();
					XPDAScannerProcess.mOrdList2Act = this;
					XPDAScannerProcess.mActivityName = "mOrdList2Act";
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (myapp.getScannerKind().equals("PM90")) {
					PM90ScannerUtill.InitObject();
					PM90ScannerUtill.mOrdList2Act = this;
					PM90ScannerUtill.mActivityName = "mOrdList2Act";
				}
			} else {
				IntentFilter filter = new IntentFilter();
				filter.addAction("kr.co.mijinsoft.jego1.scanner"); // 바코드 스캐너
				registerReceiver(mScannerReceiver, filter);
				mScannerReceiverRegistered = true;

				barcodeStausImageChange();
			}
		}
	} // end onResume()

	@Override
	protected void onPause() {
		super.onPause();
		if (mScannerReceiverRegistered) {
			unregisterReceiver(mScannerReceiver);// 바코드 스캐너
			mScannerReceiverRegistered = false;
		}
	}

	public void ReadBarCodeData(String barcodeStr) {
		if (barcodeStr == null)
			return;

		// A scan is applied only while the customer field has focus; it replaces the text and
		// opens the finder in barcode mode.
		if (mUseCustBarcode) {
			if (mEdtCName.isFocused()) {
				mEdtCName.setText(barcodeStr);
				startActOnFindCust(true);
			}
		}
	}

	public void mOnClick(View v) {
		// All buttons are ignored while searchEnable is false, which happens during a fling.
		if(searchEnable == true) {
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
			case R.id.chk_change_date:
				iniTotAmt();
				queryList();
			break;
			// Forces a scanner reconnect with scannerConnect(false) and then refreshes the status
			// icon.
			case R.id.title_right_text:
					if (mUseCustBarcode && myapp.isUseScanner()) {
						myapp.scannerConnect(false);
						barcodeStausImageChange();
					}
				break;
		} // end switch
	  }
	}

	private void startActOnFindCust(Boolean useBarcode) {
		Intent intent = new Intent(this, CustFindAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("use_barcode", useBarcode);
		// The typed text is passed as a search string only when no customer code is tagged,
		// meaning the user typed free text rather than picking a customer.
		if (mEdtCName.getTag() == null)
			intent.putExtra("input_str", mEdtCName.getText().toString());
		intent.putExtra("get_fulldata", true); // 자료구조 사용을위해 true설정
		startActivityForResult(intent, ACT_FIND_CUST);

	}

	private void startActOnOrdDetail(int aPosition) {
		OrdList2Item item = mArrList.get(aPosition);
		TblCust tCust = new TblCust();
		tCust.code = item.ccode;
		tCust.compalias = item.custAlias;

		Intent intent = new Intent(this, OrdListAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("ordno", item.ordno);
		intent.putExtra("orddate", item.ordDate);
		intent.putExtra("tblcust", tCust);
		intent.putExtra("refresh", true);

		intent.putExtra("mChkChangeDate", mChkChangeDate.isChecked());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		// Returns on cancel, so the extras below are read only when the finder returned a result.
		if (resultCode == RESULT_CANCELED) return; // Back Key Pressed

		switch (requestCode) {
		case ACT_FIND_CUST:
			iniTotAmt();
			mTblCust = (TblCust) intent.getExtras().getParcelable("tblcust");
			// Clearing the tag first makes the TextWatcher return early during setText; the code
			// is tagged afterwards because the watcher would otherwise clear it again.
			mEdtCName.setTag(null); // mEdtCName 변경리스너 호출을위해...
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
		// Searches are refused when the date helper reports more than 366 days between the end and
		// start dates.
		if (DateTimeUtil.DateDiffDays(eDate, sDate) > 366) {
			ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}

		// SQL 문 조합.
		String sSQL = "";
		String billTable = "";
		String billDet = "";
		String billDet_S = "";
		// Mode 0 reads the buy order master, detail and dealt-detail tables; every other mode
		// reads the sale order tables.
		if (this.mBizMode == 0) {
			billTable = "buy_ord_m";
			billDet = "buy_ord_d";
			billDet_S = "buy_ord_sd";
		}
		else {
			billTable = "sale_ord_m";
			billDet = "sale_ord_d";
			billDet_S = "sale_ord_sd";
		}
		sSQL = "SELECT midx,ccode,orddate,comp_alias,comp_name,remarks,sumtot,pay_gb ";
		sSQL += " FROM (";
		sSQL += "SELECT s.midx";
		sSQL += ",s.orddate, s.ccode,c.comp_alias, c.comp_name, s.remarks, SUM(d.qty*d.price) sumtot";
		// pay_gb compares total dealt quantity to ordered quantity. Ordered 10 and dealt 10 gives
		// ALL, dealt 0 gives NO_PAY, and dealt 4 gives LEFT. Because ALL is tested first, a header
		// whose sums are both 0 gives ALL.
		sSQL += "            , CASE WHEN SUM(IFNULL(sd.dealqty,0)) = SUM(IFNULL(d.qty,0)) THEN 'ALL'";
		sSQL += "                   WHEN SUM(IFNULL(sd.dealqty,0)) = 0 THEN 'NO_PAY'";
		sSQL += "                   ELSE 'LEFT' END AS pay_gb";
		sSQL += "         FROM " + billTable + " s ";
		sSQL += "        INNER JOIN " + billDet + " d on s.midx=d.midx ";
		sSQL += "         LEFT JOIN " + billDet_S + " sd ON d.midx = sd.midx AND d.seq = sd.seq";
		sSQL += "        INNER JOIN customers c ON s.ccode = c.code";
		sSQL += " WHERE 1=1";
		// The checkbox switches the date filter from the order date to the delivery date.
		if (mChkChangeDate.isChecked()) { // 발주(or 수주)일자 -> 납기일자
			sSQL += " and s.deliverydate between '" + sDate + "' and '" + eDate + "'";
		} else {
			sSQL += " and s.orddate between '" + sDate + "' and '" + eDate + "'";
		}
		// A tag on the name field means a customer was picked, so rows are limited to that
		// customer code.
		if (mEdtCName.getTag() != null) // CP CODE 조회인경우..
		{
			sSQL += " and s.ccode='" + mTblCust.code + "'";
			if (myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix")) {
				if (MyApp.Weblink_authority_limit_yn) {
				// 웹링크 담당자권한 제한
				sSQL += " AND s.charge_code_delivery = " + myapp.getEmpCode();
				}
			}
		} else {
			// For two specific corporate IDs with the static limit flag on, rows are limited to
			// orders whose charge_code_delivery equals the employee code. Otherwise the customer
			// charge restriction applies unless the user holds the permission or is an admin.
			if (myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix")) {
				if (MyApp.Weblink_authority_limit_yn) {
					// 웹링크 담당자권한 제한
					sSQL += " AND s.charge_code_delivery = " + myapp.getEmpCode();
				} else {
					if (!mCustAllState && !myapp.isAdmin())
						sSQL += " and c.charge_code='" + myapp.getEmpCode() + "'";
				}
			} else {
				if (!mCustAllState && !myapp.isAdmin())
					sSQL += " and c.charge_code='" + myapp.getEmpCode() + "'";
			}
		}
		sSQL += " group by s.midx,s.orddate,s.ccode,c.comp_alias,s.remarks";
		sSQL += " order by s.orddate,s.midx";
		// The page limit is applied inside the subquery, before the pay_gb filter below, so a
		// filtered page can hold fewer than mItemCount rows.
		sSQL += " limit " + mLimitStart + ", " + mItemCount + " )";
		sSQL += " a";
		sSQL += " WHERE 1=1 ";

		if (myapp.isUseNewLayOut) {
			// Index 1 drops unprocessed orders (NO_PAY), index 2 drops fully dealt ones (ALL), and
			// index 0 adds no filter.
			if (ViewUtil.getEditTextCodeIndex(myapp, mSpinOrdSearchType_new, getResources().getStringArray(R.array.find_type_ord)) == 1) {
				sSQL += " AND pay_gb <> 'NO_PAY'";
			} else if (ViewUtil.getEditTextCodeIndex(myapp, mSpinOrdSearchType_new, getResources().getStringArray(R.array.find_type_ord)) == 2) {
				sSQL += " AND pay_gb <> 'ALL'";
			}
		} else {
			if (mSpinOrdSearchType.getSelectedItemPosition() == 1) {
				sSQL += " AND pay_gb <> 'NO_PAY'";
			} else if (mSpinOrdSearchType.getSelectedItemPosition() == 2) {
				sSQL += " AND pay_gb <> 'ALL'";
			}
		}

		// web service로 sql문을 넘겨주고 결과를 받음.
		new QuerySvTask().execute("0", sSQL);
	}

	private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
		private int jobID;

		@Override
		protected void onPreExecute() {
			// No progress dialog is shown once the end is reached, but the request is still sent.
			if(searchEndFlag == false) {
			mProgDiag.show();
			mOnScrollFlag = false;
			}
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			// The first parameter is a job id; onPostExecute only handles job 0.
			jobID = Integer.parseInt(params[0]); // Job ID
			return WebUtil.getJSArraySQL(params[1]);
		}

		@Override
		protected void onPostExecute(JSONArray jsarr) {
			if (jobID == 0) {
				// Checks are made in this order: no rows at all, then the end of data, then
				// appending. The offset tested is still the one just requested, because it is
				// advanced only at the end of this method.
				if (jsarr == null && mArrList.size() == 0) {
					MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
				} else if (mLimitStart > mArrList.size()) {
					MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
					searchEndFlag = true;
				}else if (jsarr != null) {
				for (int i = 0; i < jsarr.length(); i++) {
					try {
						JSONObject row = jsarr.getJSONObject(i);
						String custAlias;
						// The "save_check_cust_name" preference chooses between the full company
						// name and the alias, as it does for the customer field.
						if (mSharePref.getBoolean("save_check_cust_name", false))
							custAlias = row.getString("comp_name");
						else
							custAlias = row.getString("comp_alias");

						// A bad row is reported and skipped, and the loop continues with the
						// remaining rows.
						OrdList2Item item = mListAdapt.new OrdList2Item(row.getInt("midx"), row.getString("orddate"), row.getString("ccode"), custAlias, row.getString("remarks"), row.getDouble("sumtot"), row.getString("pay_gb"));
						mArrList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
						MJToast.Show(getApplicationContext(), "통신오류!\n"
								+ e.getMessage());
					}
				} // end for

			}
				mListAdapt.notifyDataSetChanged();
				dispTotal();
			}
			// Advanced after every response, whether empty, final or appended, and scrolling is
			// enabled again.
			mLimitStart += mItemCount;
			mOnScrollFlag = true;
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}

	private void callDatePicker(final Button aBtn) { // sBDate = yyyy-mm-dd
		String sBDate = aBtn.getText().toString();
		int mYear, mMonth, mDay;
		// The button text must be in yyyy-MM-dd form; the month is decreased by one because
		// DatePickerDialog months are zero-based, so "03" becomes 2.
		mYear = Integer.parseInt(sBDate.substring(0, 4));
		mMonth = Integer.parseInt(sBDate.substring(5, 7)) - 1;
		mDay = Integer.parseInt(sBDate.substring(8, 10));
		// Remembers which button opened the picker, since both buttons share one date listener.
		mBtnClickedDate = aBtn;
		new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay)
				.show();
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int aYear, int aMonth, int aDay) {
			// Adds the month offset back and zero-pads, keeping the yyyy-MM-dd form that
			// callDatePicker and the SQL rely on.
			String strDate = String.format("%04d-%02d-%02d", aYear,
					aMonth + 1, aDay);
			mBtnClickedDate.setText(strDate);
		}
	};
	private Button mBtnClickedDate;

	private void dispTotal() {
		double total = 0;
		// Sums every row loaded so far, so the total grows as pages are appended and resets only
		// when iniTotAmt clears the list.
		for (int i = 0; i < mArrList.size(); i++) {
			total += mArrList.get(i).total;
		}
		mTxtOrdTot.setText(myapp.getWonFormat(total));
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapt, View view, int position,
				long id) {
			mLastPosition = position;
			// In product-checking mode the tap returns at once; otherwise a yes/no dialog asks
			// before the detail screen opens.
			if (mProdChecking) {
				startProdCheckingAct(mLastPosition);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrdList2Act.this);
				builder.setTitle("상세조회");
				builder.setMessage("선택한 자료의 상세조회창으로 이동하시겠습니까?");
				builder.setPositiveButton("예",
						new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which)
				            {
				            	startActOnOrdDetail(mLastPosition);
				            }
				        });
				builder.setNegativeButton("아니오", null);
				builder.show();
			}
		}
	};

	// 제품 체크
	private void startProdCheckingAct(int aPosition) {
		Intent intent = new Intent(this, OrdListAct.class);
		intent.putExtra("ccode", mArrList.get(aPosition).ccode);
		intent.putExtra("compname", mArrList.get(aPosition).custAlias);
		intent.putExtra("orddate", mArrList.get(aPosition).ordDate);
		intent.putExtra("ordno", mArrList.get(aPosition).ordno);

		// Hands the row's customer code, name, date and number back to the caller and closes this
		// screen.
		setResult(RESULT_OK, intent);
		finish();
	}

	private TextWatcher txtCNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit drops the picked customer code, so the next query falls back to the
			// charge-based filters and the finder gets the typed text.
			if (mEdtCName.getTag() == null)
				return;
			mEdtCName.setTag(null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// msgwhat selects the message: a state change refreshes the icon, and a read passes
			// msgdata to ReadBarCodeData.
			int msgwhat = intent.getIntExtra("msgwhat", 0);
			switch (msgwhat) {
			case MyApp.SCANNER_STATE_CHANGE: // 블루투스 상태 변화
				intent.getIntExtra("msgarg1", 0);
				barcodeStausImageChange();
				break;
			case MyApp.SCANNER_BARCODE_READ: // 스캔닝 처리한 신호가 들어왔다.
				String codeData = intent.getStringExtra("msgdata");
				ReadBarCodeData(codeData);
				break;
			}
		}
	};

	private AdapterView.OnItemSelectedListener ordSearchTypeListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Selecting a search type on the spinner resets paging and reruns the query.
			iniTotAmt();
			queryList();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
