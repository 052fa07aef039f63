/*
 * Shows the detail lines of buy or sale orders for one customer over a date range, fetched from
 * the server in pages of 500 rows. A customer is chosen through CustFindAct, opened by tapping the
 * name field's right icon, by an editor action, or by a barcode scan. queryList builds the SQL,
 * and QuerySvTask appends the returned rows to mArrList. AdapterUpdatePayment then rebuilds the
 * adapter, optionally over a filtered copy, and dispTotal sums the shown rows. Scrolling to the
 * list end at rest fetches the next page using the shared offset mLimitStart. iniTotAmt must reset
 * that paging state before any fresh query.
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
import android.widget.CompoundButton;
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
import co.briberix.jego3s.adt.OrdList1Adt;
import co.briberix.jego3s.adt.OrdList1Adt.OrdList1Item;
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

public class OrdListAct extends Jego3SAppCompatActivity {

	/**
	 * Request code for CustFindAct; onActivityResult matches it to load the picked customer.
	 */
	private final int ACT_FIND_CUST = 0;
	private ListView mLstvMain;
	private OrdList1Adt mListAdapt;

	private TextView mTxtSaleTot;
	private boolean mCallerResult;
	/**
	 * Read again from the "bizmode" extra in initViews and initGetIntent. 0 selects the buy tables
	 * and hides the payment filter; any other value uses the sale tables.
	 */
	private int mBizMode = 1; // 0:buy, 1:sale
	/**
	 * Set from the "tblcust" extra or from the find result. Its code drives the customer filter,
	 * and its names and code are passed on to the order editor.
	 */
	TblCust mTblCust;
	/**
	 * Holds every row fetched so far across all pages; it is cleared only by iniTotAmt.
	 */
	private ArrayList<OrdList1Item> mArrList;
	/**
	 * Rebuilt from mArrList by AdapterUpdatePayment whenever IsHidePayment is true. Row positions
	 * then refer to this list instead of mArrList.
	 */
	private ArrayList<OrdList1Item> mArrListNotPayment;
	private SharedPreferences mSharePref;

	private EditText mEdtCName;
	private Button mBtnDate1, mBtnDate2;
	private CheckBox mChkAmtHide;
	private CheckBox mChkPaymentHide;
	private CheckBox mCheckBoxAll;

	private ProgressDialog mProgDiag;
	private Button mBtnClickedDate; // DatePicker 를 호출하는 버튼
	private ImageView mBluetoothStatus;
	private MyApp myapp;
	private Boolean mUseCustBarcode;
	/**
	 * When above 0, the next query filters by this single order. queryList then resets it to 0, so
	 * later calls, including scroll paging, use the customer filter.
	 */
	private int mOrdNo = 0;
	private boolean isLoading = false;				// 리스트 끝 도달 여부
	private boolean searchEndFlag = false;		// 완료 체크(더이상 가져올 자료가 없음)
	/**
	 * Cleared while a query is in flight and set again when the result arrives, so scrolling
	 * cannot start a second page request at the same time.
	 */
	private boolean mOnScrollFlag;					// 리스트 스크롤 체크

	private boolean searchEnable = true;	// 스크롤(플링) 중 클릭 방지
	/**
	 * Offset for the SQL limit clause; it grows by mItemCount after each response, giving offsets
	 * 0, 500, 1000 and so on.
	 */
	private int mLimitStart = 0;
	private int mItemCount = 500;			// 웹에서 몇개씩 가져올 것인지 지정

	private View mLayoutListHead;
	private String mScannerKind = "";

	/**
	 * Chooses which list backs the adapter, the total and item clicks.
	 */
	private boolean IsHidePayment = false;
	private TextView mTitle;
	private Toolbar mTopToolbar;
	private CheckBox mChkChangeDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(((MyApp)getApplication()).isUseNewLayOut) {
			setContentView(R.layout.ord_list1_new);
		}else{
			setContentView(R.layout.ord_list1);
		}

		// initActivityCommon must run first: initGetIntent uses myapp and the views that initViews
		// looks up.
		initActivityCommon();
		if (!initGetIntent()) {
			finish();
			return;
		}

		// A scanner is set up only when customer lookup by barcode is enabled and the app uses a
		// scanner.
		mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
		mScannerKind =  mSharePref.getString("scaner_kind", "none");
		if (mUseCustBarcode && myapp.isUseScanner()) {

			// Each vendor utility keeps this activity in a static field so it can deliver scans
			// here; onDestroy clears that field.
			if(mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				XPDAScannerProcess.mOrdListAct = OrdListAct.this;
				XPDAScannerProcess.mActivityName = "mOrdListAct";

			}else if(mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mOrdListAct = OrdListAct.this;
				PM500ScannerUtill.mActivityName = "mOrdListAct";

			}
			else if(mScannerKind.equals("PM90")) {
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mOrdListAct = OrdListAct.this;
				PM90ScannerUtill.mActivityName = "mOrdListAct";
			}else {
				// Other scanner kinds connect through the app; their scans arrive through the
				// receiver registered in onResume.
				myapp.scannerConnect(true);

			}
		}
		// The "refresh" extra queries at once; this only succeeds if a customer came in through
		// the "tblcust" extra.
		if(getIntent().getBooleanExtra("refresh",false)){
			queryList();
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
	}
	/**
	 * Clears fetched rows and paging state so a new search does not append to the old results;
	 * mOnScrollFlag is left unchanged.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		searchEndFlag = false;
		mLimitStart = 0;
	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}

	/**
	 * Asks the app to connect the scanner and shows the connected or disabled icon from the
	 * result, in the variant for the current layout.
	 */
	private void barcodeStausImageChange() {
		if (mUseCustBarcode && myapp.isUseScanner()) {
			boolean result = myapp.scannerConnect(true, "");
			if (result) {
				if(myapp.isUseNewLayOut) {
					mBluetoothStatus
							.setImageResource(R.drawable.ic_bluetooth_connected_new);
				}else{
					mBluetoothStatus
							.setImageResource(R.drawable.ic_bluetooth_connected);
				}

			} else {
				if(myapp.isUseNewLayOut) {
					mBluetoothStatus
							.setImageResource(R.drawable.ic_bluetooth_disabled_new);
				}else{
					mBluetoothStatus
							.setImageResource(R.drawable.ic_bluetooth_disabled);
				}

			}
		}
	}

	private void initViews() {
		mOnScrollFlag = true;
		mEdtCName = ((EditText) findViewById(R.id.txt_cust_name));
		mEdtCName.addTextChangedListener(txtCNameWatcher);
		mEdtCName.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Any IME action with an id above 0 opens the customer finder. Returning false
				// lets the default handling continue.
				if (actionId > 0) {
					startActOnFindCust(false);
				}
				return false;
			}

		});
		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		// Both date buttons start on today, so the default range is a single day.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());
		mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
		if(myapp.isUseNewLayOut) {
			mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
		}
		mChkAmtHide = (CheckBox) findViewById(R.id.chk_amt_hide);
		mChkAmtHide
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 final boolean isChecked) {
						// The adapter flag covers rows bound later; the loops below flip rows
						// already on screen, which would otherwise keep their old state until
						// rebound.
						mListAdapt.setAmtHide(isChecked);

						if (isChecked) {
							// Each row has a normal price and total pair and a hidden-value pair;
							// exactly one pair is left visible.
							for (int i = 0; i < mLstvMain.getChildCount(); i++) {
								View convertView = mLstvMain.getChildAt(i);
								TextView txtPrice = ((TextView) convertView
										.findViewById(R.id.item_ord_price));
								TextView txtSum = ((TextView) convertView
										.findViewById(R.id.item_ord_total));
								TextView txtPrice1 = ((TextView) convertView
										.findViewById(R.id.item_ord_price_hide));
								TextView txtSum2 = ((TextView) convertView
										.findViewById(R.id.item_ord_total_hide));

								if (txtPrice1.getVisibility() == View.GONE) {
									txtPrice1.setVisibility(View.VISIBLE);
								}
								if (txtSum2.getVisibility() == View.GONE) {
									txtSum2.setVisibility(View.VISIBLE);
								}
								if (txtPrice.getVisibility() == View.VISIBLE) {
									txtPrice.setVisibility(View.GONE);
								}
								if (txtSum.getVisibility() == View.VISIBLE) {
									txtSum.setVisibility(View.GONE);
								}
							}
						} else {
							for (int i = 0; i < mLstvMain.getChildCount(); i++) {
								View convertView = mLstvMain.getChildAt(i);
								TextView txtPrice = ((TextView) convertView
										.findViewById(R.id.item_ord_price));
								TextView txtSum = ((TextView) convertView
										.findViewById(R.id.item_ord_total));
								TextView txtPrice1 = ((TextView) convertView
										.findViewById(R.id.item_ord_price_hide));
								TextView txtSum2 = ((TextView) convertView
										.findViewById(R.id.item_ord_total_hide));

								if (txtPrice1.getVisibility() == View.VISIBLE) {
									txtPrice1.setVisibility(View.GONE);
								}
								if (txtSum2.getVisibility() == View.VISIBLE) {
									txtSum2.setVisibility(View.GONE);
								}
								if (txtPrice.getVisibility() == View.GONE) {
									txtPrice.setVisibility(View.VISIBLE);
								}
								if (txtSum.getVisibility() == View.GONE) {
									txtSum.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});

		mChkPaymentHide = (CheckBox) findViewById(R.id.chk_finish_payment);
		mBizMode = getIntent().getIntExtra("bizmode", 1);
		// The payment filter exists only in sale mode.
		if(mBizMode != 0) {
			mChkPaymentHide
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
													 final boolean isChecked) {
							mListAdapt.setAmtHide(isChecked);

							// The filter state must be set before AdapterUpdatePayment, which
							// reads it to pick the source list.
							IsHidePayment = isChecked;
							AdapterUpdatePayment();
						}
					});
		}else{
			mChkPaymentHide.setVisibility(View.GONE);
		}

		mCheckBoxAll = (CheckBox) findViewById(R.id.check_all);

		mLstvMain = (ListView) findViewById(R.id.list_main);
		// The first adapter is built over mArrList; AdapterUpdatePayment later replaces it with a
		// new adapter after each load or filter change.
		mArrList = new ArrayList<OrdList1Item>();
		if(myapp.isUseNewLayOut) {
			mListAdapt = new OrdList1Adt(this, R.layout.ord_list1_row_new, mArrList, myapp);
		}else{
			mListAdapt = new OrdList1Adt(this, R.layout.ord_list1_row, mArrList, myapp);
		}
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll); // 스크롤 이벤트

		mTxtSaleTot = (TextView) findViewById(R.id.lbl_ordtot);
		mChkChangeDate = (CheckBox) findViewById(R.id.chk_change_date);
		mLayoutListHead = findViewById(R.id.layout_listhead);
	}
	/**
	 * Returns false when the user lacks the permission for the current mode, and onCreate then
	 * finishes. A mode other than 0 or 1 passes the check.
	 */
	private boolean initGetIntent() {
		Intent mIntent = getIntent();
		mBizMode = mIntent.getIntExtra("bizmode", 1);

		if ((mBizMode == 0 && !myapp.newAuthz.GetValue(
				"OrderDailyReportUC_BUY", 0))
				|| (mBizMode == 1 && !myapp.newAuthz.GetValue(
				"OrderDailyReportUC_SALE", 0))) {
			MJToast.Show(getApplicationContext(),
					"해당 메뉴 사용권한이 없습니다.");
			return false;
		}
		if (mBizMode == 0) {
			if (((MyApp) getApplication()).isUseNewLayOut) {
				mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
				mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
				mTopToolbar.setTitleTextColor(Color.BLACK);
				mTopToolbar.setTitleMarginStart(50);
			}
		}
		else {
			if (((MyApp) getApplication()).isUseNewLayOut) {
				mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
				mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
				mTopToolbar.setTitleTextColor(Color.BLACK);
				mTopToolbar.setTitleMarginStart(50);

			}
		}
		if (mBizMode == 0) {
			setTitle(getTitle() + " - 발주 상세 조회");
			mLayoutListHead
					.setBackgroundResource(R.drawable.layout_list_header_buy);
			if(((MyApp) getApplication()).isUseNewLayOut) {
				mTopToolbar.setTitle(" - 발주 상세 조회");
				((TextView) findViewById(R.id.list_head_1)).setTextColor(Color.BLACK);
				((TextView) findViewById(R.id.list_head_2)).setTextColor(Color.BLACK);
				((TextView) findViewById(R.id.list_head_3)).setTextColor(Color.BLACK);
				((TextView) findViewById(R.id.list_head_4)).setTextColor(Color.BLACK);
				((TextView) findViewById(R.id.list_head_5)).setTextColor(Color.BLACK);
			}
		} else {
			setTitle(getTitle() + " - 수주 상세 조회");
			if(((MyApp) getApplication()).isUseNewLayOut) {
				mTopToolbar.setTitle(" - 수주 상세 조회");
			}
		}

		// With "useResult", choosing a row returns its data to the caller instead of opening the
		// editor.
		mCallerResult = mIntent.getBooleanExtra("useResult", false);
		String strDate = mIntent.getStringExtra("dealdate");
		if (strDate != null) {
			mBtnDate1.setText(strDate);
			mBtnDate2.setText(strDate);
		}
		mTblCust = (TblCust) mIntent.getExtras().getParcelable("tblcust");
		if (mTblCust != null) {
			// The text watcher clears the tag on every text change, so the tag is nulled first,
			// the text set, and only then the customer code stored.
			mEdtCName.setTag(null);
			mEdtCName.setText(mTblCust.compalias);
			mEdtCName.setTag(mTblCust.code);
		}
		mOrdNo = mIntent.getIntExtra("ordno", 0);
		// The "mChkChangeDate" extra decides whether the query filters on delivery date instead of
		// order date.
		boolean isChk = mIntent.getBooleanExtra("mChkChangeDate", false);
		mChkChangeDate.setChecked(isChk);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Finishes when no employee is logged in.
		if (myapp.getEmpCode() == null
				|| TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}

		if (myapp.isUseScanner()) {
			if(mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				XPDAScannerProcess.mOrdListAct = OrdListAct.this;
				XPDAScannerProcess.mActivityName = "mOrdListAct";
			}
			else if(mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mOrdListAct = OrdListAct.this;
				PM500ScannerUtill.mActivityName = "mOrdListAct";
			}else if(mScannerKind.equals("PM90")) {
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mOrdListAct = OrdListAct.this;
				PM90ScannerUtill.mActivityName = "mOrdListAct";
			}
			else {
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
			if(mScannerKind != null) {
				// Only the generic scanner kind registered a receiver, so only that case
				// unregisters it.
				if(!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM500")&& !mScannerKind.equals("PM90"))
					unregisterReceiver(mScannerReceiver);
			}
			else {
				unregisterReceiver(mScannerReceiver);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A static reference is cleared only if it still points at this instance, so a newer
		// instance that took it over is left alone.
		if (XPDAScannerProcess.mOrdListAct == this) XPDAScannerProcess.mOrdListAct = null;
		if (PM500ScannerUtill.mOrdListAct == this) PM500ScannerUtill.mOrdListAct = null;
		if (PM90ScannerUtill.mOrdListAct == this) PM90ScannerUtill.mOrdListAct = null;
	}

	/**
	 * A scan is used only when barcode customer lookup is on and the name field has focus. The
	 * scanned text then becomes the search input for the finder.
	 */
	public void ReadBarCodeData(String data) {
		if(data == null) return;
		if (mUseCustBarcode && mEdtCName.isFocused()) {
			mEdtCName.setText(data);
			startActOnFindCust(true);
		}
	}

	public void mOnClick(View v) {
		// Clicks are ignored while the list is flinging, since the scroll listener clears
		// searchEnable then.
		if (searchEnable) {
			switch (v.getId()) {
				case R.id.btn_query:
					// The query button always starts from the first page.
					iniTotAmt();
					queryList();

					break;
				case R.id.title_right_text:	//바코드 버튼 클릭 시.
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
		// The typed text is sent as a search string only while no customer is selected, that is,
		// while the tag is null.
		if (mEdtCName.getTag() == null) {
			mIntent.putExtra("input_str", mEdtCName.getText().toString());
		}
		mIntent.putExtra("get_fulldata", true);
		startActivityForResult(mIntent, ACT_FIND_CUST);
	}

	/**
	 * position indexes whichever list is shown, so it must be read against mArrListNotPayment when
	 * the payment filter is on.
	 */
	private void startActOnOrdEdit(int position) {
		if (myapp.isLiteVer()) {
			MJToast.Show(getApplicationContext(),
					"조회용 버전은 이 기능을 사용할 수 없습니다.");
			return;
		}

		OrdList1Item orditem = null;
		if(IsHidePayment) orditem = mArrListNotPayment.get(position);
		else orditem = mArrList.get(position);

		Intent mIntent;
		if (mCallerResult) { // 결과값을 리턴하는 경우
			mIntent = new Intent();
		} else {
			mIntent = new Intent(this, OrdEditAct.class);
		}
		mIntent.putExtra("bizmode", mBizMode);
		mIntent.putExtra("ordno", orditem.ordno);
		mIntent.putExtra("orddate", orditem.ordDate);
		mIntent.putExtra("ccode", mTblCust.code);
		// The "save_check_cust_name" preference picks the full company name over the alias, as in
		// onActivityResult.
		if (mSharePref.getBoolean("save_check_cust_name", false)) {
			mIntent.putExtra("cname", mTblCust.compname);
		} else {
			mIntent.putExtra("cname", mTblCust.compalias);
		}
		mIntent.putExtra("ceoname", mTblCust.ceoname);
		mIntent.putExtra("deldate", orditem.delDate);

		// In result mode the order data goes back to the caller and this screen closes; otherwise
		// the order editor opens on top.
		if (mCallerResult) { // 결과값을 리턴하는 경우
			setResult(RESULT_OK, mIntent);
			finish();
		} else {
			startActivity(mIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled finder leaves the current customer and list unchanged.
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {
			case ACT_FIND_CUST:
				mTblCust = (TblCust) data.getExtras().getParcelable("tblcust");
				mEdtCName.setTag(null);
				if (mSharePref.getBoolean("save_check_cust_name", false)) {
					mEdtCName.setText(mTblCust.compname);
				} else {
					mEdtCName.setText(mTblCust.compalias);
				}
				// A picked customer always triggers a fresh query from the first page.
				mEdtCName.setTag(mTblCust.code);
				iniTotAmt();
				queryList();
				break;
		}
	}

	/**
	 * Builds one page of the query from the current dates, customer, order number and checkboxes,
	 * then runs it in the background. Without a selected customer, shown by a null tag, it stops
	 * with a message.
	 */
	private void queryList() {
		String tableName = "";
		String tableName2 = "";
		String Line1 = "";
		String Line2 = "";
		String mWhere = "";
		String mSQL = "";

		String strDate1 = mBtnDate1.getText().toString();
		String strDate2 = mBtnDate2.getText().toString();
		if (mEdtCName.getTag() == null) {
			ViewUtil.msgBox(this, "조회 할 거래처명을 입력해야 합니다.");
			return;
		}
		// Ranges up to 366 days pass; anything longer is refused before any request is made.
		if (DateTimeUtil.DateDiffDays(strDate2, strDate1) > 366) {
			ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}

		// Master and detail tables are chosen by mode; they are joined on midx.
		if (mBizMode == 0) {
			tableName = "buy_ord_m";
			tableName2 = "buy_ord_d";
		} else {
			tableName = "sale_ord_m";
			tableName2 = "sale_ord_d";
		}

		// 출고일자 체크 시 출고일자 기준으로 조회
		Line1 = "select d.midx, d.seq, s.orddate, s.deliverydate, d.pname   , d.pnorm, d.qty, d.cancel_qty, d.out_tot_qty, d.price, d.tot_amt from "
				+ tableName
				+ " s inner join "
				+ tableName2 + " d on s.midx=d.midx " + "where 1=1 ";

		// The date range applies to the delivery date when the checkbox is set, otherwise to the
		// order date.
		if(mChkChangeDate.isChecked()){
			mSQL = Line1 + " and s.deliverydate between '" + strDate1 + "' and '"
					+ strDate2 + "'";
		} else {
			mSQL = Line1 + " and s.orddate between '" + strDate1 + "' and '"
					+ strDate2 + "'";
		}

		if (mOrdNo > 0) {
			mSQL += " and s.midx=" + String.valueOf(mOrdNo);
			if (myapp.getCorpID().equals("weblink")
					|| myapp.getCorpID().equals("novasix")) {
				if (MyApp.Weblink_authority_limit_yn) mSQL += (" AND s.charge_code_delivery = " + myapp.getEmpCode());
			}
			mOrdNo = 0;
		} else {
			// Rows are limited to the selected customer and the user's office.
			mWhere += " and s.ccode='" + mTblCust.code + "' and s.ocode="
					+ myapp.getOfcCode();
			if (myapp.getCorpID().equals("weblink")
					|| myapp.getCorpID().equals("novasix")) {				//weblink, novasix 전용
				if (MyApp.Weblink_authority_limit_yn) mWhere += (" AND s.charge_code_delivery = " + myapp.getEmpCode());
				else mWhere += (myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0) || mCheckBoxAll
						.isChecked() ? "" : " and s.charge_code='"
						+ myapp.getEmpCode() + "'");
			} else {
				mWhere += (myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0) || mCheckBoxAll
						.isChecked() ? "" : " and s.charge_code='"
						+ myapp.getEmpCode() + "'");
			}
			mSQL += mWhere;
		}

		// A fixed sort order keeps page boundaries consistent between requests. For example, the
		// third page appends "limit 1000,500".
		mSQL += " order by d.midx,d.seq";

		mSQL += " limit " + mLimitStart + "," + mItemCount;

		// Job id 0 is the only one onPostExecute handles.
		new QuerySvTask().execute(String.valueOf(0), mSQL);
	}

	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

			// 리스트 끝에 도달했는지 확인
			if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
				isLoading = true;
			} else {
				isLoading = false;
			}

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Reaching idle at the list end with no query in flight loads the next page. This does
			// not call iniTotAmt, so rows are appended.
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

	/**
	 * Any edit clears the tag, marking the text as no longer a chosen customer, so queryList
	 * refuses to run until one is picked again.
	 */
	private TextWatcher txtCNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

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

	/**
	 * params[0] is a job id and params[1] the SQL. The result is appended to mArrList on the UI
	 * thread.
	 */
	private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
		private int jobID;

		@Override
		protected void onPreExecute() {
			// Once the end has been reached, the dialog is not shown and mOnScrollFlag is not
			// cleared for later calls.
			if (!searchEndFlag) {
				mProgDiag.show();
				mOnScrollFlag = false;
			}
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			jobID = Integer.parseInt(params[0]);
			JSONArray jsarray = WebUtil.getJSArraySQL(params[1]);
			return jsarray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (jobID == 0) {
				// A null result with no rows so far means nothing matched.
				if (result == null && mArrList
						.size() == 0) {
					MJToast.Show(getApplicationContext(),
							"조회 결과가 한건도 없습니다.");
				} else {
					// Otherwise a null result, or an offset already past the loaded rows, marks
					// the end. For example, after pages of 500 and 120 rows, the request at offset
					// 1000 finds only 620 rows and reports the last data.
					if(result == null || mLimitStart > mArrList.size()){
						MJToast.Show(getApplicationContext(),
								"마지막 자료 입니다.");
						searchEndFlag = true;
					}
					else{
						for (int i = 0; i < result.length(); i++) {
							JSONObject order = null;
							try {
								order = result.getJSONObject(i);
								// Each JSON row becomes one item, with an empty string passed in
								// the sixth slot.
								OrdList1Item orditem = mListAdapt.new OrdList1Item(
										order.getInt("midx"),
										order.getInt("seq"),
										order.getString("orddate"),
										order.getString("pname"),
										order.getString("pnorm"),
										"",
										order.getDouble("price"),
										order.getDouble("qty"),
										order.getDouble("tot_amt"), order.getString("deliverydate") ,
										order.getDouble("cancel_qty"), order.getDouble("out_tot_qty")
								);

								double qnt = order.getDouble("qty");
								double cancel_qty = order.getDouble("cancel_qty");
								double out_tot_qty = order.getDouble("out_tot_qty");

								mArrList.add(orditem);
							} catch (JSONException e) {
								e.printStackTrace();
								MJToast.Show(getApplicationContext(),
										"통신오류!" + "\n" + e.getMessage());
							}
						}
					}
				}
				// The offset advances even when no rows were added.
				mLimitStart += mItemCount;
				mOnScrollFlag = true;
				AdapterUpdatePayment();
				dispTotal();
			}
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			// DatePicker months start at 0, so 1 is added, and the date is written as yyyy-MM-dd,
			// the same format callDatePicker parses.
			String strDate = String.format("%04d-%02d-%02d", yy, mm + 1, dd);
			mBtnClickedDate.setText(strDate);
		}
	};

	private void callDatePicker(Button sender) {
		String strDate = sender.getText().toString();
		// Reads the button text at fixed positions, so it must be in yyyy-MM-dd form. The month is
		// lowered by 1 for the picker.
		int idxYY = Integer.parseInt(strDate.substring(0, 4));
		int idxMM = Integer.parseInt(strDate.substring(5, 7));
		int idxDD = Integer.parseInt(strDate.substring(8, 10));
		mBtnClickedDate = sender;
		new DatePickerDialog(OrdListAct.this, mDateSetListener, idxYY, idxMM - 1,
				idxDD).show();
	}

	private void AdapterUpdatePayment(){
		if(IsHidePayment){
			if(mArrList != null){
				mArrListNotPayment = new ArrayList<>();
				for(OrdList1Item orditem : mArrList){
					double qnt = orditem.qnt;
					double cancel_qty = orditem.cancel_qty;
					double out_tot_qty = orditem.out_tot_qty;
					// A row is kept when its qty is 0 or its absolute cancel qty is at least its
					// absolute out qty. For example, qty 10, cancel 0, out 10 is dropped, while
					// qty 10, cancel 0, out 0 is kept.
					if(qnt == 0 || (Math.abs(out_tot_qty) < Math.abs(cancel_qty))) mArrListNotPayment.add(orditem);
					else if(Math.abs(cancel_qty) >= Math.abs(out_tot_qty)) mArrListNotPayment.add(orditem);
				}
				// A new adapter is built over the filtered list and given the current amount-hide
				// state, since a fresh adapter would not carry it over.
				mListAdapt = new OrdList1Adt(this, myapp.isUseNewLayOut ? R.layout.ord_list1_row_new : R.layout.ord_list1_row, mArrListNotPayment, myapp);
				mListAdapt.setAmtHide(mChkAmtHide.isChecked());
				mListAdapt.notifyDataSetChanged();
				mLstvMain.setAdapter(mListAdapt);
			}
		}else{
			mListAdapt = new OrdList1Adt(this, myapp.isUseNewLayOut ? R.layout.ord_list1_row_new : R.layout.ord_list1_row, mArrList, myapp);
			mListAdapt.setAmtHide(mChkAmtHide.isChecked());
			mListAdapt.notifyDataSetChanged();
			mLstvMain.setAdapter(mListAdapt);
		}

		dispTotal();
	}

	/**
	 * Sums the total of every row the adapter shows, reading the same list the adapter was built
	 * on, and displays it in won format.
	 */
	private void dispTotal() {
		double sum = 0;

		for(int i=0; i<mLstvMain.getAdapter().getCount(); i++){
			OrdList1Item orditem;
			if(IsHidePayment) orditem = mArrListNotPayment.get(i);
			else orditem = mArrList.get(i);
			sum += orditem.total;
		}
		mTxtSaleTot.setText(myapp.getWonFormat(sum));
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
								int position, long id) {

			// The position is stored in a field so the dialog's button callback can read it later.
			mLastPosition = position;

			AlertDialog.Builder builder = new AlertDialog.Builder(OrdListAct.this);
			builder.setTitle("전표이동");
			builder.setMessage("선택한 자료의 전표등록창으로 이동하시겠습니까?");
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int i) {
					startActOnOrdEdit(mLastPosition);
				}
			});
			builder.setNegativeButton("아니오", null);
			builder.show();
		}
	};
	private int mLastPosition;

	/**
	 * Handles broadcasts from the generic scanner: a state change refreshes the status icon, and a
	 * read passes the barcode text to ReadBarCodeData.
	 */
	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int scanWhat = intent.getIntExtra("msgwhat", 0);

			switch (scanWhat) {
				case MyApp.SCANNER_STATE_CHANGE: // scan connect status
					int arg1 = intent.getIntExtra("msgarg1", 0);
					barcodeStausImageChange();
					break;
				case MyApp.SCANNER_BARCODE_READ: // 스캔한 데이터
					String data = intent.getStringExtra("msgdata");
					ReadBarCodeData(data);
					break;
			}
		}
	};
}
