/*
 * Shows a per-customer daily summary (일계표) of sales or purchases over a date range and prints it
 * as a receipt. QuerySvTask.onPreExecute builds the query as SQL text on the UI thread, and
 * WebUtil runs it on a worker thread. The returned rows fill mArrList, which backs the DailySumAdt
 * list, and GetTotalData then sums the payment or receive rows into the card and cash labels.
 * Paging runs through mLimitStart and mItemCount, and the scroll listener asks for the next page
 * when the list end is reached. PrintTask picks a device path from the stored printer_kind
 * preference and reads the same list and labels.
 */
package co.briberix.jego3s;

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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500PrintUtill;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.DailySumAdt;
import co.briberix.jego3s.adt.DailySumAdt.DailySumItem;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.device.WoosimManager;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state falls into three groups: view fields, paging counters and device helpers.
 * mBizMode, mArrList and the card/cash labels are shared by the query, total and print tasks, so
 * their order of updates matters.
 */
public class DailySumAct extends Jego3SAppCompatActivity {
	private TextView mTxtHeader1, mTxtHeader2;
	private Button mBtnDate1, mBtnDate2;
	private Spinner mBizType;
	private EditText mBizType_new;
	/**
	 * Holds the customer filter. Its tag carries the chosen customer code, set only after a pick
	 * from CustFindAct. With no tag, the typed text is used as a name substring.
	 */
	private EditText mEdtCName;

	private BluetoothAdapter mBluetoothAdapter = null;
	private Dialog mDialog = null;

	private ProgressDialog mProgDiag;
	/**
	 * Remembers which date button opened the picker, so mDateSetListener knows where to write the
	 * chosen date back.
	 */
	private Button mBtnClickedDate;
	private DailySumAdt mListAdapt;
	private ListView mLstvMain;
	/**
	 * Rows shown in the list and read by every print path. iniTotAmt clears it, and each
	 * QuerySvTask page appends to it.
	 */
	private ArrayList<DailySumItem> mArrList;
	private MyApp myapp;
	private TextView mTxtSaleTot, mTxtSaleTotCard, mTxtSaleTotCash, mTxtSaleTotSaleSum;
	/**
	 * mBizMode is 0 when the type text is 매입 and 1 otherwise. It is recomputed each time
	 * QuerySvTask starts, and GetTotalData and PrintTask read that value. mLastPosition records
	 * the last tapped row.
	 */
	private int mBizMode = 1, mLastPosition;
	private SharedPreferences mSharePref;
	/**
	 * Printer kind from the printer_kind preference, default "none"; the print methods test it
	 * with equals or contains.
	 */
	private String mDeviceKind;
	private final int ACT_FIND_CUST = 0;
	/**
	 * Dialog ids for showDialog; onCreateDialog builds a dialog only for DLG_PRINT.
	 */
	private final int DLG_PRINT = 0;
	private final int DLG_DONT_PRINT = 4;
	/**
	 * Request code of the Bluetooth enable prompt; onActivityResult continues the print setup when
	 * it returns.
	 */
	private final int REQUEST_ENABLE_BT = 5;
	/**
	 * Alignment codes taken by printWoosimMsgLine, which maps them to WoosimCmd.setTextAlign
	 * values 0 to 2.
	 */
	private final int ALIGNMENT_LEFT = 1;
	private final int ALIGNMENT_CENTER = 2;
	private final int ALIGNMENT_RIGHT = 3;
	/**
	 * Set false when a query that shows the progress dialog starts, and true after each result.
	 * The scroll listener fetches more only while it is true.
	 */
	private boolean mOnScrollFlag;
	private View mLayoutBtns, mLayoutTot, mLayoutListHead;
	/**
	 * Set by onScroll whenever the last list item is visible.
	 */
	private boolean isLoading;
	/**
	 * mLimitStart is the row offset of the next page and mItemCount the page size. Each
	 * QuerySvTask result moves mLimitStart forward by 500.
	 */
	private int mLimitStart, mItemCount = 500;
	/**
	 * Set once a fetch finds its offset past the loaded row count. Later fetches then skip the
	 * progress dialog until iniTotAmt clears it.
	 */
	private boolean searchEndFlag;
	/**
	 * Cleared while the list is flinging, so mOnClick ignores button presses. Set again on any
	 * other scroll state.
	 */
	private boolean searchEnable = true;

	private XPDAPrint mXPDAPrint;
	private WoosimManager mPrintService;
	private WoosimService mWoosim;
	private Toolbar mTopToolbar;
	private CheckBox CheckBoxJoinAll;
	private IDevice m_device;
	/**
	 * Customer returned by CustFindAct. The queries use its code only while mEdtCName has a tag.
	 */
	TblCust mTblCust;
	private String mScannerKind = "";
	/**
	 * One row of the payment or receive table as read by GetTotalData. The -1 and empty defaults
	 * stay until a row's values are copied in.
	 */
	public class ReceiveData {
		public String DealDate = "";
		public int    DealType = -1;
		public double Amount = -1;
		public double Dc = -1;
		public int OCode = -1;


		public ReceiveData() {

		}
	}
	/**
	 * Replaced with a new list on every GetTotalData result.
	 */
	private List<ReceiveData> mListReceiveData = new ArrayList<ReceiveData>();

	/**
	 * The layout is chosen from MyApp.isUseNewLayOut before initActivityCommon runs, because
	 * initViews looks up views in that layout and branches on the same flag.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MyApp) getApplication()).isUseNewLayOut)
			setContentView(R.layout.daily_sum_new);
		else
			setContentView(R.layout.daily_sum);
		initActivityCommon();
		initGetIntent();

		// Tapping the right-hand drawable of the customer field opens the customer search without
		// barcode input.
		mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindCust(false);
				return true;
			}
		});
		Toolbar toolBar = findViewById(R.id.toolbar);
		setSupportActionBar(toolBar);

		mScannerKind = mSharePref.getString("scaner_kind", "none");
		// On scanner-enabled setups, the device name picks which scanner helper is given this
		// activity as its target. A helper is wired only when the configured scanner kind matches
		// the device family. Any exception here is caught and dropped, so the screen still opens.
		if (myapp.isUseScanner()) {
			try {
				// The device name is filled on first use so that the contains tests below have
				// text to check.
				if (TextUtils.isEmpty(myapp.getDeviceName())) {
					myapp.setDeviceName();
				}
				if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
					if (myapp.getScannerKind().equals("XPDA")) {
						MyApp.mXPDAScanner.InitObject();
						MyApp.mXPDAScanner.mDailySumAct = this;
						MyApp.mXPDAScanner.mActivityName = "mDailySumAct";
					} else
						barcodeStatusImageChange();
				} else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
					if (myapp.getScannerKind().equals("PM500")) {
						PM500ScannerUtill.InitObject();
						PM500ScannerUtill.mDailySumAct = this;
						PM500ScannerUtill.mActivityName = "mDailySumAct";
					}
				} else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
					if (myapp.getScannerKind().equals("PM90")) {
						PM90ScannerUtill.InitObject();
						PM90ScannerUtill.mDailySumAct = this;
						PM90ScannerUtill.mActivityName = "mDailySumAct";
					}
				} else {
					barcodeStatusImageChange();
				}

			} catch (Exception ex) {

			}
		}

		// The printer kind read here decides the branch in the print dialog; initPrintSetting
		// reads it again before connecting.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mDeviceKind = sharedPreferences.getString("printer_kind", "none");
	}
	/**
	 * Must run before anything touches myapp, mSharePref or the views, because initViews reads
	 * both.
	 */
	private void initActivityCommon() {
		myapp = (MyApp) this.getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}
	/**
	 * Finds the views, sets both date buttons to today, restores the join-all checkbox and wires
	 * the type selector for whichever layout is in use.
	 */
	private void initViews() {
		mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
		mEdtCName.addTextChangedListener(txtCNameWatcher);
		mEdtCName.setOnEditorActionListener(mEditorActionListener);
		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		mBtnDate1.setText(DateTimeUtil.getToDay());
		// Both ends of the range start on the same day, so the first query covers a single day.
		mBtnDate2.setText(mBtnDate1.getText());

		CheckBoxJoinAll = (CheckBox) findViewById(R.id.check_All);
		// IsCheckedAll defaults to true. When it is stored as false, the box keeps its layout
		// default.
		boolean isChek = mSharePref.getBoolean("IsCheckedAll", true);
		if (isChek){
			CheckBoxJoinAll.setChecked(isChek);
		}
		// Each click stores the new state at once, so the next opening of the screen restores it.
		CheckBoxJoinAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences.Editor prefEdt = mSharePref.edit();
				prefEdt.putBoolean("IsCheckedAll", ((CheckBox) view).isChecked());
				prefEdt.commit();
			}
		});

		// In the new layout the type is an EditText that opens a single-choice dialog; in the old
		// layout it is a Spinner. Code elsewhere reads whichever one matches isUseNewLayOut, and
		// the other stays null.
		if (myapp.isUseNewLayOut) {
			mBizType_new = (EditText) findViewById(R.id.spin_biztype_new);
			// Starts on index 1 of cust_find_name, the same index the old layout selects in its
			// Spinner.
			ViewUtil.setEditTextStringByIndex(myapp, mBizType_new, getResources().getStringArray(R.array.cust_find_name), 1);
			mBizType_new.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(DailySumAct.this,R.style.Theme_Holo_Dialog_Alert);
					builder.setTitle("전표구분을 선택하세요.")
							.setSingleChoiceItems(R.array.cust_find_name,
									ViewUtil.getEditTextCodeIndex(myapp, mBizType_new, getResources().getStringArray(R.array.cust_find_name)), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Reads the chosen label from the dialog list's
											// adapter at the checked position. The same position
											// then picks the column headers below.
											AlertDialog alertDialog = (AlertDialog) dialog;
											ListView listView = alertDialog.getListView();
											ListAdapter listAdapter = listView.getAdapter();
											Object selectedItem = listAdapter
													.getItem(listView
															.getCheckedItemPosition());
											mBizType_new.setText(selectedItem.toString());
											// Position 0 sets the purchase headers and position 1
											// the sales headers. Any other position leaves the
											// headers unchanged.
											switch (listView.getCheckedItemPosition()) {
												case 0:
													mTxtHeader1.setText("매입금액");
													mTxtHeader2.setText("출금액");
													break;
												case 1:
													mTxtHeader1.setText("매출금액");
													mTxtHeader2.setText("입금액");
													break;
											}
											// Clears the loaded rows and paging, so the next query
											// starts at offset 0 in the newly chosen mode.
											iniTotAmt();
											DissmissPopUP(dialog);
										}

										// Dismissal is handed from a new thread back to the UI
										// thread, so it runs only after this click callback has
										// returned.
										private void DissmissPopUP(final DialogInterface dialog) {

											new Thread(new Runnable() {
												@Override
												public void run() {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															dialog.dismiss();
														}
													});
												}
											}).start();

										}
									});
					builder.create().show();
				}
			});
		} else {
			mBizType = (Spinner) findViewById(R.id.spin_biztype);
			mBizType.setOnItemSelectedListener(mSpinSelectedListener);
			// Index 1 is the position mSpinSelectedListener treats as the sales headers.
			mBizType.setSelection(1);
		}
		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<DailySumAdt.DailySumItem>();
		// The adapter wraps mArrList itself, so every change to the list must be followed by
		// notifyDataSetChanged.
		mListAdapt = new DailySumAdt(this, R.layout.daily_sum_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		// This scroll listener drives paging; see onScroll.
		mLstvMain.setOnScrollListener(onScroll);
		mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);
		mTxtSaleTotCard = (TextView) findViewById(R.id.lbl_saletot_card);
		mTxtSaleTotCash = (TextView) findViewById(R.id.lbl_saletot_money);
		mTxtSaleTotSaleSum = (TextView) findViewById(R.id.lbl_saletot2);
		mLayoutBtns = findViewById(R.id.layout_btns);
		mLayoutListHead = findViewById(R.id.layout_listhead);
		mLayoutTot = findViewById(R.id.layout_tot);
		mTxtHeader1 = (TextView) findViewById(R.id.item_saletot);
		mTxtHeader2 = (TextView) findViewById(R.id.item_amount);

		// Toolbar logo, colour and title are set only in the new layout.
		if (myapp.isUseNewLayOut) {
			mTopToolbar = (Toolbar)findViewById(R.id.toolbar);
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
			mTopToolbar.setTitle(" - 일계표");
		}
	}
	private void initGetIntent() {
		Intent usrIntent = getIntent();
	}
	/**
	 * Only DLG_PRINT produces a dialog; any other id, DLG_DONT_PRINT included, returns null. The
	 * message differs when no rows are loaded.
	 */
	protected Dialog onCreateDialog(int id) {
		String lblMsg = "";
		switch (id) {
			case DLG_PRINT:
				if (mArrList.size() == 0)
					lblMsg = "인쇄 할 거래내역이 없습니다. 입금내역만 인쇄하시겠습니까?";
				else
					lblMsg = "정말 영수증을 인쇄하시겠습니까?";
				return new AlertDialog.Builder(this)
						.setTitle("영수증")
						.setMessage(lblMsg)
						.setPositiveButton("예",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int whichButton) {
										// For the exact kind "woosim", Bluetooth is checked and
										// the printer connected first, and mWoosimHandler starts
										// the print. Every other kind prints through startPrint.
										if (mDeviceKind.equals("woosim"))
											initBluetoothConnection();
										else
											startPrint();
									}
								})
						.setNegativeButton("아니오", null).create();
		}
		return null;
	}
	/**
	 * Closes the screen when no employee code is set. On scanner setups it points the matching
	 * scanner helper at this activity again. When the device or scanner kind has no helper here,
	 * it registers mScannerReceiver for the scanner broadcast instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (myapp.getEmpCode() == null
				|| TextUtils.isEmpty(myapp.getEmpCode()))
			finish();
		if (myapp.isUseScanner()) {
			if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
				if (myapp.getScannerKind().equals("XPDA")) {
					MyApp.mXPDAScanner.InitObject();
					MyApp.mXPDAScanner.mDailySumAct = this;
					MyApp.mXPDAScanner.mActivityName = "mDailySumAct";
				} else {
					IntentFilter fi = new IntentFilter();
					fi.addAction("kr.co.mijinsoft.jego1.scanner");
					registerReceiver(mScannerReceiver, fi);
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (myapp.getScannerKind().equals("PM500")) {
					PM500ScannerUtill.InitObject();
					PM500ScannerUtill.mDailySumAct = this;
					PM500ScannerUtill.mActivityName = "mDailySumAct";
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (myapp.getScannerKind().equals("PM90")) {
					PM90ScannerUtill.InitObject();
					PM90ScannerUtill.mDailySumAct = this;
					PM90ScannerUtill.mActivityName = "mDailySumAct";
				}
			} else {
				IntentFilter fi = new IntentFilter();
				fi.addAction("kr.co.mijinsoft.jego1.scanner");
				registerReceiver(mScannerReceiver, fi);
			}
		}
	}
	/**
	 * Unregisters mScannerReceiver under exactly the conditions onResume registered it: an xpda
	 * device whose scanner kind is not XPDA, or a device name containing none of xpda, pm500 or
	 * pm90. The two tests must stay in step, because unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (myapp.isUseScanner()) {
			String devName = myapp.getDeviceName().toLowerCase();
			if (devName.contains("xpda") ? !myapp.getScannerKind().equals("XPDA")
					: !devName.contains("pm500") && !devName.contains("pm90"))
				unregisterReceiver(mScannerReceiver);
		}
	}
	/**
	 * Ignored while searchEnable is false, that is, during a fling. The query button resets paging
	 * before fetching. The print button picks the dialog id by whether any rows are loaded.
	 */
	public void mOnClick(View v) {
		if (searchEnable)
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
				case R.id.btn_print:
					if (mArrList.size() == 0)
						showDialog(DLG_DONT_PRINT);
					else
						showDialog(DLG_PRINT);

					break;
			}
	}

	/**
	 * Shows or hides the totals, header, buttons and list together. INVISIBLE keeps their space in
	 * the layout. They are hidden when the customer text changes after a pick, and queryList shows
	 * them again.
	 */
	private void enableLayout(boolean enable) {
		int invisiVal = enable ? View.VISIBLE : View.INVISIBLE;
		mLayoutTot.setVisibility(invisiVal);
		mLayoutListHead.setVisibility(invisiVal);
		mLayoutBtns.setVisibility(invisiVal);
		mLstvMain.setVisibility(invisiVal);
	}
	/**
	 * Resets the list and paging state but not the total labels: it clears the rows, refreshes the
	 * adapter, clears searchEndFlag and sets the offset back to 0. Call it before any query that
	 * should start over.
	 */
	private void iniTotAmt()
	{
		mArrList.clear();
		mListAdapt.notifyDataSetChanged();
		searchEndFlag = false;
		mLimitStart = 0;
	}
	/**
	 * Opens CustFindAct with the current mode and the typed text; the pick comes back in
	 * onActivityResult under ACT_FIND_CUST.
	 */
	private void startActOnFindCust(Boolean useBarCode) {
		Intent intent = new Intent(this, CustFindAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("use_barcode", useBarCode);
		intent.putExtra("input_str", mEdtCName.getText().toString());
		intent.putExtra("get_fulldata", true);
		startActivityForResult(intent, ACT_FIND_CUST);
	}
	/**
	 * A cancelled result is ignored for both requests. Refusing to enable Bluetooth therefore
	 * leaves printing unstarted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
			case ACT_FIND_CUST:
				Bundle bundle = data.getExtras();
				mTblCust = bundle.getParcelable("tblcust");
				// The tag is cleared before setText so that txtCNameWatcher returns early instead
				// of hiding the layout. The code is set as the tag only after the text, marking
				// the field as an exact customer.
				mEdtCName.setTag(null);
				// The save_check_cust_name preference chooses whether the field shows the company
				// name or the alias.
				if (mSharePref.getBoolean("save_check_cust_name", false))
					mEdtCName.setText(mTblCust.compname);
				else
					mEdtCName.setText(mTblCust.compalias);

				mEdtCName.setTag(mTblCust.code);
				// A pick starts a fresh query for that customer from offset 0.
				iniTotAmt();
				queryList();
				break;
			case REQUEST_ENABLE_BT:
				// Reached when the Bluetooth enable request returns anything but a cancel.
				initPrintSetting();
				break;
		}
	}
	/**
	 * Shows the layout, then rejects any range that DateTimeUtil.DateDiffDays reports as over 366
	 * days, with a message box. Otherwise it starts QuerySvTask. The scroll listener also calls it
	 * for each next page, and it rereads the date buttons every time.
	 */
	private void queryList() {
		enableLayout(true);
		String date1 = mBtnDate1.getText().toString();
		String date2 = mBtnDate2.getText().toString();
		int diffDays = DateTimeUtil.DateDiffDays(date2, date1);
		if (diffDays > 366) {
			String msg = "기간이 너무 깁니다. 최대 1년간 조회가능합니다.";
			ViewUtil.msgBox(this, msg);
			return;
		}
		new QuerySvTask().execute();
	}
	/**
	 * Builds one page of the summary query on the UI thread, runs it in the background and appends
	 * the rows. It then starts GetTotalData so that the card and cash totals use matching filters.
	 */
	private class QuerySvTask extends AsyncTask<Void, Void, JSONArray> {
		private String sSQL;

		@Override
		protected void onPreExecute() {
			// The progress dialog and the scroll lock apply only until the end of the data has
			// been found.
			if (!searchEndFlag) {
				mProgDiag.show();
				mOnScrollFlag = false;
			}
			String date1 = mBtnDate1.getText().toString();
			String date2 = mBtnDate2.getText().toString();

			// The mode comes from the type text. Only the exact text 매입 gives purchases; anything
			// else counts as sales.
			if (myapp.isUseNewLayOut) {
				if (mBizType_new.getText().toString().equals("매입"))
					mBizMode = 0;
				else
					mBizMode = 1;
			} else {
				if (mBizType.getSelectedItem().toString().equals("매입"))
					mBizMode = 0;
				else
					mBizMode = 1;
			}
			// Purchases read buy_m, buy_d and payment; sales read sale_m, sale_d and receive.
			String tblBill, tblBillDet, tblPay;
			if (mBizMode == 0) {
				tblBill = "buy_m";
				tblBillDet = "buy_d";
				tblPay = "payment";
			} else {
				tblBill = "sale_m";
				tblBillDet = "sale_d";
				tblPay = "receive";
			}

			// charge code of the logged-in employee, used to filter by data creator
			String dealdate = "";

			// Scans every entry, so the last matching name wins. With no match the value stays
			// empty and the creator filter is left out below.
			if (CheckBoxJoinAll.isChecked() == false) {
				for (int i = 0; i < myapp.mChargeNameList.length; i++) {
					if (myapp.mChargeNameList[i].equals(myapp.getEmpName())) {
						dealdate = myapp.mChargeCodeList[i];
					}
				}
			}
			// Each customer becomes one row. The CASE and IFNULL wrappers turn missing joined sums
			// into 0, so customers with no activity show zeros rather than nulls.
			sSQL = "SELECT '' AS no, c.code, c.comp_name, CASE WHEN a.sale_tot IS NULL THEN 0 ELSE a.sale_tot END AS sale_tot";
			sSQL += ", CASE WHEN b.amount IS NULL THEN 0 ELSE b.amount END AS amount";
			sSQL += ", CASE WHEN b.dc IS NULL THEN 0 ELSE b.dc END AS dc";
			sSQL += ", CASE WHEN b.total IS NULL THEN 0 ELSE b.total END AS total";
			sSQL += " , IFNULL(a.sale_plus_tot, 0) AS sale_plus_tot"
					+", IFNULL(a.sale_minus_tot,0) AS sale_minus_tot";
			sSQL += " FROM customers AS c" ;
			sSQL += " LEFT JOIN (";
			// Subquery a sums bill detail amounts per customer within the range. sale_tot covers
			// all lines, sale_plus_tot lines with positive quantity and sale_minus_tot lines with
			// negative quantity. Lines with zero quantity count only in sale_tot.
			sSQL += " SELECT s.ccode, CASE WHEN SUM(d.tot_amt) IS NULL THEN 0 ELSE SUM(d.tot_amt) END AS sale_tot" ;
			sSQL += " , SUM(CASE  WHEN  d.qty > 0 THEN d.tot_amt ELSE 0 END) AS sale_plus_tot "
					+" , SUM(CASE  WHEN  d.qty < 0  THEN d.tot_amt ELSE 0 END) AS sale_minus_tot "
			;
			sSQL += " FROM " + tblBill + " AS s";
			sSQL += " INNER JOIN " + tblBillDet + " AS d ON (s.midx = d.midx)";


			// The creator filter is added only when join-all is off and a charge code was found;
			// the date range applies in every case.
			if (CheckBoxJoinAll.isChecked() == false) {

				if (!TextUtils.isEmpty(dealdate)) {

					sSQL += " WHERE s.data_creator = " + dealdate + " AND s.dealdate BETWEEN '" + date1 + "' AND '" + date2 + "'";
				} else {

					sSQL += " WHERE s.dealdate BETWEEN '" + date1 + "' AND '" + date2 + "'";
				}
			}

			else {
				sSQL += " WHERE s.dealdate BETWEEN '" + date1 + "' AND '" + date2 + "'";
			}

			sSQL += " GROUP BY s.ccode) AS a ON (c.code = a.ccode)";
			// Subquery b sums amount, dc and total per customer from the payment or receive table,
			// with the same range and creator filter.
			sSQL += " LEFT JOIN (";
			sSQL += " SELECT ccode, CASE WHEN SUM(amount) IS NULL THEN 0 ELSE SUM(amount) END AS amount";
			sSQL += ", CASE WHEN SUM(dc) IS NULL THEN 0 ELSE SUM(dc) END AS dc";
			sSQL += ", CASE WHEN SUM(total) IS NULL THEN 0 ELSE SUM(total) END AS total";
			sSQL += " FROM " + tblPay;
			sSQL += " WHERE dealdate BETWEEN '" + date1 + "' AND '" + date2 + "'";
			if (CheckBoxJoinAll.isChecked() == false) {

				if (!TextUtils.isEmpty(dealdate)) {

					sSQL += " AND data_creator = " + dealdate + " ";
				}
			}

			sSQL += " GROUP BY ccode) AS b ON (c.code = b.ccode)";

			sSQL += " WHERE ((a.sale_tot <> 0 OR a.sale_tot = 0) OR ( b.amount <> 0 OR b.amount =0 ) OR (b.dc <> 0 OR b.dc = 0 ) OR (b.total <> 0 OR b.total = 0))";


			// Hidden customers are excluded. Only customers of the current office, or shared ones,
			// are kept.
			sSQL += " AND c.hidden=0";
			sSQL += " AND (c.ocode=" + myapp.getOfcCode() + " or c.custshare=1)";
			// Non-admins without the (GV)OtherCustCharge permission see only customers whose
			// charge code equals their employee code.
			if (!myapp.isAdmin() && !myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0))
				sSQL += " and c.charge_code= " + myapp.getEmpCode();
			// A picked customer (tag set) filters by exact code. Otherwise non-empty text filters
			// by name substring, with single quotes doubled so the text stays inside the SQL
			// string literal.
			if (mEdtCName.getTag() != null)
				sSQL += " and c.code= " + mTblCust.code;
			else if (mEdtCName.getText().length() != 0)
				sSQL += " AND c.comp_name LIKE '%" + mEdtCName.getText().toString().replace("'", "''") + "%'";

			sSQL += " ORDER BY c.code";
			// LIMIT offset,count form: the first page is limit 0,500 and the next limit 500,500.
			sSQL += " limit " + mLimitStart + "," + mItemCount;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {

			return WebUtil.getJSArraySQL(sSQL);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// There are three outcomes. No result with nothing loaded shows a no-results toast; an
			// offset past the loaded count marks the end; otherwise rows are appended. Worked
			// case: page one returns 500 rows and the offset becomes 500. Page two returns 120:
			// 500 is not past 500, so the size becomes 620 and the offset 1000. The next scroll
			// sees 1000 > 620, shows the last-data toast and sets searchEndFlag.
			if (result == null && mArrList.size() == 0) {
				MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
			} else if (mLimitStart > mArrList.size()) {
				MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
				searchEndFlag = true;
			} else {
				// A row that fails to parse is skipped with a toast, and the rest of the page is
				// still added.
				for (int idx = 0; result != null && idx < result.length(); idx++) {
					try {
						JSONObject jObj = result.getJSONObject(idx);
						// DailySumItem is an inner class of the adapter, so it is created through
						// mListAdapt.new.
						DailySumItem itm = mListAdapt.new DailySumItem(
								jObj.getString("comp_name"),
								jObj.getString("sale_tot"),
								jObj.getString("amount"),
								jObj.getString("dc"),
								jObj.getDouble("total"),
								jObj.getString("sale_plus_tot"),
								jObj.getString("sale_minus_tot")
						);
						mArrList.add(itm);
					} catch (JSONException e) {
						e.printStackTrace();
						MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
					}
				}
			}
			mListAdapt.notifyDataSetChanged();
			dispTotal();
			// The offset advances even when nothing was added. That is what lets the check above
			// detect the end on the following fetch.
			mLimitStart += mItemCount;
			mOnScrollFlag = true;
			// Card and cash totals are refreshed after every page, using the mBizMode set in this
			// task's onPreExecute.
			new GetTotalData().execute();
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}
	/**
	 * Loads the raw payment or receive rows for the range and sums their amounts into the card and
	 * cash labels. Its customer and creator filters follow QuerySvTask.
	 */
	private class GetTotalData extends AsyncTask<Void, Void, JSONArray> {
		String sSQL = "";
		Object[] sParams = {};

		@Override
		protected void onPreExecute() {
			String date1 = mBtnDate1.getText().toString();
			String date2 = mBtnDate2.getText().toString();

			// charge code of the logged-in employee, used to filter by data creator
			String dealdate = "";

			if (CheckBoxJoinAll.isChecked() == false) {
				for (int i = 0; i < myapp.mChargeNameList.length; i++) {
					if (myapp.mChargeNameList[i].equals(myapp.getEmpName())) {
						dealdate = myapp.mChargeCodeList[i];
					}
				}
			}

			// Restricts by office code only; the customer visibility rules of the main query are
			// not applied here.
			sSQL = "SELECT * FROM " + (mBizMode == 0 ? "payment" : "receive") + " AS r WHERE r.dealdate BETWEEN '" + date1 + "' AND '" + date2 + "'";
			// The picked customer code is bound as a ? parameter through sParams. Without a pick,
			// sParams stays empty.
			if (mEdtCName.getTag() != null) {
				sSQL += " AND ccode = ?";
				sParams = new Object[] { mTblCust.code };
			}
			if(CheckBoxJoinAll.isChecked() == false && !TextUtils.isEmpty(dealdate)) {
				sSQL += " AND data_creator = " + dealdate + " ";
			}

			sSQL += " AND ocode = " + myapp.getOfcCode();
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			return WebUtil.getJSArraySQL(sSQL, sParams);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// DealType 0 adds to the cash label and 1 to the card label; other types are stored
			// but not summed. The sums are ints, so each += narrows the double back to int and
			// drops the fraction: 0 + 1500.7 gives 1500.
			mListReceiveData = new ArrayList<ReceiveData>();
			int total_card = 0;
			int total_money = 0;
			for (int idx = 0; result != null && idx < result.length(); idx++) {
				try {
					JSONObject jObj = result.getJSONObject(idx);
					ReceiveData rcv = new ReceiveData();

					rcv.DealDate    = jObj.getString("dealdate");
					rcv.Amount      = jObj.getDouble("amount");
					rcv.Dc          = jObj.getDouble("dc");
					rcv.OCode       = jObj.getInt("ocode");
					rcv.DealType    = jObj.getInt("dealtype");
					mListReceiveData.add(rcv);
				} catch (JSONException e) {
					e.printStackTrace();
					MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
				}
			}

			if (mListReceiveData.size() != 0){
				for (ReceiveData data: mListReceiveData) {
					switch (data.DealType) {
						case 0:
							total_money += data.Amount;
							break;
						case 1:
							total_card += data.Amount;
							break;
					}
				}
			}

			// PrintTask later parses these labels back to int after removing commas, so they need
			// to hold whole numbers with comma grouping only.
			mTxtSaleTotCard.setText(myapp.getWonFormat(total_card));
			mTxtSaleTotCash.setText(myapp.getWonFormat(total_money));
		}
	}

	/**
	 * Expects the button text as yyyy-MM-dd and reads fixed positions 0-4, 5-7 and 8-10. The month
	 * is made 0-based for DatePickerDialog, so "03" becomes 2. mDateSetListener writes the same
	 * format back, which keeps the positions valid.
	 */
	private void callDatePicker(Button btnDate) {
		String strDate = btnDate.getText().toString();
		int mYear = Integer.parseInt(strDate.substring(0, 4));
		int mMonth = Integer.parseInt(strDate.substring(5, 7)) - 1;
		int mDay = Integer.parseInt(strDate.substring(8, 10));
		mBtnClickedDate = btnDate;
		DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener,
				mYear, mMonth, mDay);
		dialog.show();
	}
	/**
	 * Sums over the loaded rows only. Each row's total goes into mTxtSaleTot, and its total_plus
	 * and total_minus go into mTxtSaleTotSaleSum. Empty strings are skipped, and values are added
	 * as stored.
	 */
	private void dispTotal() {
		double totSale, totCheck, totSaleSum;
		totSale = totCheck = totSaleSum = 0;
		for (int i = 0; i < mArrList.size(); i++) {
			DailySumItem itm = mArrList.get(i);
			totSale += itm.total;

			if (!TextUtils.isEmpty(itm.total_plus)) {
				totSaleSum = totSaleSum + Double.parseDouble(itm.total_plus);
			}
			if (!TextUtils.isEmpty(itm.total_minus)) {
				totSaleSum = totSaleSum + Double.parseDouble(itm.total_minus);
			}
		}
		String tot = myapp.getWonFormat(totSale);
		mTxtSaleTot.setText(tot);
		String totSaleSum2 = myapp.getWonFormat(totSaleSum);
		mTxtSaleTotSaleSum.setText(totSaleSum2);

	}

	/**
	 * With no adapter it shows a toast. A disabled adapter triggers the system enable request,
	 * which continues in onActivityResult. An enabled adapter goes straight to initPrintSetting.
	 */
	private void initBluetoothConnection() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			MJToast.Show(getApplicationContext(), "블루투스를 사용할 수 없습니다.");
		} else if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			initPrintSetting();
		}
	}
	/**
	 * Rereads printer_kind, so a changed preference takes effect. The spp-r215 kind needs the
	 * external printing package installed and otherwise offers to open its store page. Kinds other
	 * than woosim and spp-r215 only get a toast here.
	 */
	private void initPrintSetting() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mDeviceKind = sharedPreferences.getString("printer_kind", "none");
		if (mDeviceKind.equals("woosim")) {
			startWoosimService();
		} else if (mDeviceKind.contains("spp-r215")) {
			if (getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn") == null) {
				MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
				mDialog = createDialog();
				mDialog.show();
				return;
			}
			new PrintTask().execute();
		} else {
			MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
		}
	}
	/**
	 * Offers to open the market listing of the printing package. Both buttons dismiss mDialog, the
	 * field where callers store this dialog.
	 */
	private AlertDialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("알림");
		builder.setMessage("BIXOLON앱을 설치하시겠습니까?");
		builder.setCancelable(true);
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bixolon.icpayksn")));
				setDismiss(mDialog);
			}
		});
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDismiss(mDialog);
			}
		});
		return builder.create();
	}
	/**
	 * Does nothing for a null dialog or one that is not showing.
	 */
	private void setDismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	/**
	 * Creates the manager and service with mWoosimHandler, which receives their messages and
	 * starts printing once the connection reports back.
	 */
	private void startWoosimService() {
		mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
		mWoosim = new WoosimService(mWoosimHandler);
		// connect to the first idle bonded device whose name matches the selected printer kind
		for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
			// mBluetoothAdapter must already be set by initBluetoothConnection. The device name
			// must be non-empty and, lowercased, contain mDeviceKind. The getState() == 0 test is
			// repeated for each bonded device.
			if (device != null && !TextUtils.isEmpty(device.getName())
					&& device.getName().toLowerCase().contains(mDeviceKind) && mPrintService.getState() == 0) {
				mPrintService.start();
				mPrintService.connect(mBluetoothAdapter.getRemoteDevice(device.getAddress()), false);
			}
		}
	}
	/**
	 * Chooses the print path by printer kind. spp-r215 needs the external package. xpda needs
	 * XPDAPrint.Init to succeed, and otherwise shows a dialog whose OK closes the screen. pm500
	 * starts at once. Any other kind prints through m_device when its getState() is 1, or asks it
	 * to start again.
	 */
	private void startPrint() {
		if (mDeviceKind.contains("spp-r215")) {
			if (getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn") == null) {
				MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
				mDialog = createDialog();
				mDialog.show();
				return;
			}
			MJToast.Show(getApplicationContext(), "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");
			new PrintTask().execute();
		} else if (mDeviceKind.toLowerCase().contains("xpda")) {
			mXPDAPrint = new XPDAPrint();
			if (mXPDAPrint.Init(getApplicationContext())) {
				new PrintTask().execute();
			} else {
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
			}
		} else if (mDeviceKind.toLowerCase().contains("pm500")) {
			new PrintTask().execute();
		} else {
			if (m_device != null) {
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

	/**
	 * Formats yyyy-MM-dd with the month made 1-based again, matching what callDatePicker parses.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int nYear, int nMonth,
							  int nDay) {
			String strDate;
			strDate = String.format("%04d-%02d-%02d", nYear, nMonth + 1, nDay);
			mBtnClickedDate.setText(strDate);
		}
	};
	/**
	 * Stores the selected position under salelist_prodtype_index as soon as a selection is made.
	 */
	private OnItemSelectedListener findTypeSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
								   int position, long id) {
			SharedPreferences.Editor prefEdt = mSharePref.edit();
			prefEdt.putInt("salelist_prodtype_index", position);
			prefEdt.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * Reloads from the first page whenever a selection is made.
	 */
	private OnItemSelectedListener prodCateSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
								   int position, long id) {
			iniTotAmt();
			queryList();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * Sets the amount column headers for position 0 (purchase) or 1 (sales) and clears the loaded
	 * rows. Rows come back only with the next query.
	 */
	private OnItemSelectedListener mSpinSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
								   long arg3) {
			switch (arg2) {
				case 0:
					mTxtHeader1.setText("매입금액");
					mTxtHeader2.setText("출금액");
					break;
				case 1:
					mTxtHeader1.setText("매출금액");
					mTxtHeader2.setText("입금액");
					break;
			}
			iniTotAmt();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	/**
	 * Paging trigger. When the list comes to rest (SCROLL_STATE_IDLE) with the last item visible
	 * and mOnScrollFlag true, the next page is fetched from mLimitStart. A fling disables the
	 * buttons through searchEnable.
	 */
	OnScrollListener onScroll = new OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// true when the last item has been reached
			isLoading = (totalItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount);

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLoading && (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
					&& mOnScrollFlag) {
				searchEnable = true;
				setRequestData();
			} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				// A fling blocks mOnClick until the next scroll state change.
				searchEnable = false;
			} else {
				searchEnable = true;
			}
		}

		// iniTotAmt is not called here, so the new page appends to the current rows.
		private void setRequestData() {
			queryList();
		}
	};
	/**
	 * Only records the tapped position; tapping a row starts nothing else.
	 */
	OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view,
								int position, long id) {
			mLastPosition = position;
		}
	};
	/**
	 * Any positive actionId opens the search that matches the field. Returning false lets the
	 * default editor action run as well.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId > 0)
				switch (v.getId()) {
					case R.id.txt_cust_name:
						startActOnFindCust(false);
						break;
					case R.id.txt_prod_name:
						startActOnFindProd();
						break;
				}
			return false;
		}
	};
	/**
	 * Editing the text after a customer pick drops the exact-customer tag and hides the results,
	 * so rows loaded for that customer stop showing once the name changes. With no tag, edits
	 * change nothing here.
	 */
	private TextWatcher txtCNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (mEdtCName.getTag() == null)
				return;
			mEdtCName.setTag(null);
			enableLayout(false);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}
	};
	private void barcodeStatusImageChange() {
	}
	/**
	 * Reads msgwhat from the broadcast. A state change refreshes the status image; a read passes
	 * msgdata to ReadBarCodeData, and a null barcode is ignored.
	 */
	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgWhat = intent.getIntExtra("msgwhat", 0);
			switch (msgWhat) {
				case MyApp.SCANNER_STATE_CHANGE: // scanner state
					int msgArg = intent.getIntExtra("msgarg1", 0);
					barcodeStatusImageChange();
					break;
				case MyApp.SCANNER_BARCODE_READ: // scanned data
					String barcode = intent.getStringExtra("msgdata");
					if (barcode == null)
						return;
					ReadBarCodeData(barcode);
					break;
			}
		}
	};
	/**
	 * Handles messages the same way as mWoosimHandler: message 1 starts a PrintTask and message 4
	 * passes the received bytes and their count to mWoosim.
	 */
	private Handler initBluetoothConnection = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					new PrintTask().execute();
					break;
				case 4:
					mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
					break;
			}
		}
	};
	/**
	 * Receives messages from the WoosimManager and WoosimService created with it in
	 * startWoosimService. Message 1 starts a PrintTask. Message 4 passes the bytes in obj, with
	 * their count in arg1, to mWoosim.processRcvData.
	 */
	private Handler mWoosimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					new PrintTask().execute();
					break;
				case 4:
					mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
					break;
			}
		}
	};

	private void startActOnFindProd() {

	}
	public void ReadBarCodeData(String itsBody) {
	}


	// 여기서부터 프린트 관련 함수
	private class PrintTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * These fields are filled in onPreExecute on the UI thread, and printDateTime in
		 * doInBackground, before any print method reads them.
		 */
		Boolean isEmptyList = false;
		String printDateTime = null;
		String sDate1 = null;
		String sDate2 = null;
		String firstLabel = null;
		String secondLabel = null;

		/**
		 * Labels follow mBizMode from the last query: 0 uses the pair 출금/지불, anything else 입금/수금.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 발행중입니다.");
			mProgDiag.show();
			sDate1 = mBtnDate1.getText().toString();
			sDate2 = mBtnDate2.getText().toString();
			if (mBizMode == 0) {
				firstLabel = "출금";
				secondLabel = "지불";
			} else {
				firstLabel = "입금";
				secondLabel = "수금";
			}
		}

		/**
		 * Dispatches on mDeviceKind in the order spp-r215, woosim, xpda, pm500; a kind that
		 * matches none prints nothing. Always returns true.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			printDateTime = DateTimeUtil.getNowDateTime();
			if (mDeviceKind.contains("spp-r215"))
				printBixolon();
			else if (mDeviceKind.contains("woosim"))
				printContWooSim();
			else if (mDeviceKind.toLowerCase().contains("xpda"))
				printXPDA();
			else if (mDeviceKind.toLowerCase().contains("pm500")) {
				// The nested task's doInBackground is called directly, so it runs on this worker
				// thread and that task's own onPreExecute and onPostExecute never run. This task's
				// hooks show and dismiss the progress dialog.
				new PrintPM500Task().doInBackground();
			}
			return true;
		}
		/**
		 * Builds an ordered map of lines for XPDAPrint.StartPrint. Each key is a prefix plus the
		 * map size at insertion time (Title0, Empty1, PrintDate2, ...). Keys therefore never
		 * repeat, and LinkedHashMap keeps the print order.
		 */
		private void printXPDA(){
			LinkedHashMap<String, String> itms = new LinkedHashMap<String, String>();
			String kind = (mBizMode == 0) ? "일 계 표 (매입)" : "일 계 표 (매출)";
			itms.put("Title" + itms.size(), mXPDAPrint.AddEnterInXPDA(kind));
			itms.put("Empty" + itms.size(), mXPDAPrint.AddEnterInXPDA(""));
			itms.put("PrintDate" + itms.size(), mXPDAPrint.AddEnterInXPDA("발행일시: " + printDateTime));
			itms.put("Line" + itms.size(), mXPDAPrint.AddLineXPDA());
			itms.put("Body" + itms.size(), mXPDAPrint.AddEnterInXPDA("기 간: " + sDate1 + " - " + sDate2));
			itms.put("Body" + itms.size(), mXPDAPrint.AddEnterInXPDA("처리자: " + myapp.getEmpName()));
			itms.put("Line" + itms.size(), mXPDAPrint.AddTwoLineXPDA());
			itms.put("From" + itms.size(), mXPDAPrint.AddEnterInXPDA("내      역"));
			itms.put("Line" + itms.size(), mXPDAPrint.AddTwoLineXPDA());
			String body = "";
			if (myapp.isUseNewLayOut)
				itms.put("Body" + itms.size(), mXPDAPrint.AddEnterInXPDA("거래처명                총" + mBizType_new.getText().toString() + "액"));
			else
				itms.put("Body" + itms.size(), mXPDAPrint.AddEnterInXPDA("거래처명                총" + mBizType.getSelectedItem().toString() + "액"));
			// The second header line names the amount, discount and total columns of each row's
			// second line.
			itms.put("Body" + itms.size(), mXPDAPrint.AddEnterInXPDA(firstLabel + "금액    할인금액    총" + secondLabel + "액"));
			itms.put("Line" + itms.size(), mXPDAPrint.AddLineXPDA());
			double dAmt, dDc, total, dSaleItemTot = 0, total_plus = 0, total_minus = 0;
			dAmt = dDc = total = 0;
			for (int i = 0; i < mArrList.size(); i++) {
				DailySumItem itm = mArrList.get(i);
				// A separator between rows depends on the dailysumset_separate_line preference,
				// read once per row, and never precedes the first row.
				if (i != 0) {
					boolean isSeparate = mSharePref.getBoolean("dailysumset_separate_line", false);
					if (isSeparate)
						itms.put("Line" + itms.size(), mXPDAPrint.AddLineXPDA());
				}
				// Each row prints as two lines. The widths 20+12 for name and sale total, and
				// 10+11+11 for amount, discount and total, each add up to 32, the length of the
				// rule lines.
				body = PrintUtil.KorRPad(itm.compName, 20);
				body += PrintUtil.NumPad(Double.parseDouble(itm.sale_tot), 12, myapp.getPriDecNum());
				itms.put("Body" + itms.size(), mXPDAPrint.AddEnterInXPDA(body));
				body = PrintUtil.NumPad(Double.parseDouble(itm.amount), 10, myapp.getPriDecNum());
				body += PrintUtil.NumPad(Double.parseDouble(itm.dc), 11, myapp.getPriDecNum());
				body += PrintUtil.NumPad(itm.total, 11, myapp.getPriDecNum());
				itms.put("Body" + itms.size(), mXPDAPrint.AddEnterInXPDA(body));
				// Running sums for the footer: sale totals, amounts, discounts, row totals, and
				// the plus and minus sale sums.
				dSaleItemTot += Double.parseDouble(itm.sale_tot);
				dAmt += Double.parseDouble(itm.amount);
				dDc += Double.parseDouble(itm.dc);
				total += itm.total;
				total_plus = Double.parseDouble(itm.total_plus) + total_plus;
				total_minus = Double.parseDouble(itm.total_minus) + total_minus;
			}
			itms.put("Line" + itms.size(), mXPDAPrint.AddLineXPDA());

			// In sales mode with a nonzero minus sum, the footer splits into three lines: the plus
			// total, returns as the absolute minus sum, and the net sale total. Plus 150,000 and
			// minus -20,000 print 150,000, then 20,000, then the summed sale totals. Otherwise
			// only the summed sale totals print.
			if (total_minus != 0 && mBizMode == 1) {
				if (myapp.isUseNewLayOut)
					itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA(mBizType_new.getText().toString() + "합계:" + PrintUtil.NumPad(total_plus, 23, myapp.getPriDecNum())));
				else
					itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA(mBizType.getSelectedItem().toString() + "합계:" + PrintUtil.NumPad(total_plus, 23, myapp.getPriDecNum())));

				itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA("반품합계:" + PrintUtil.NumPad(Math.abs(total_minus), 23, myapp.getPriDecNum())));

				if (myapp.isUseNewLayOut)
					itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA("순" + mBizType_new.getText().toString() + "액:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum())));
				else
					itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA("순" + mBizType.getSelectedItem().toString() + "액:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum())));

			} else {
				if (myapp.isUseNewLayOut)
					itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA(mBizType_new.getText().toString() + "합계:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum())));
				else
					itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA(mBizType.getSelectedItem().toString() + "합계:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum())));
			}

			// Card and cash come from the labels GetTotalData filled, parsed after removing
			// commas. Any other non-digit text there makes Integer.parseInt throw
			// NumberFormatException.
			int card = Integer.parseInt(mTxtSaleTotCard.getText().toString().replace(",", ""));
			int cash = Integer.parseInt(mTxtSaleTotCash.getText().toString().replace(",", ""));

			itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA(firstLabel + "합계:" + PrintUtil.NumPad(dAmt, 23, myapp.getPriDecNum())));
			itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA("할인합계:" + PrintUtil.NumPad(dDc, 23, myapp.getPriDecNum())));
			itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA(secondLabel + "합계:" + PrintUtil.NumPad(total, 23, myapp.getPriDecNum())));
			itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA("카드합계:" + PrintUtil.NumPad(card, 23, myapp.getPriDecNum())));
			itms.put("TTotal" + itms.size(), mXPDAPrint.AddEnterInXPDA("현금합계:" + PrintUtil.NumPad(cash, 23, myapp.getPriDecNum())));
			// Five blank entries follow the totals to end the receipt.
			itms.put("Empty" + itms.size(), mXPDAPrint.AddEnterInXPDA(" "));
			itms.put("Empty" + itms.size(), mXPDAPrint.AddEnterInXPDA(" "));
			itms.put("Empty" + itms.size(), mXPDAPrint.AddEnterInXPDA(" "));
			itms.put("Empty" + itms.size(), mXPDAPrint.AddEnterInXPDA(" "));
			itms.put("Empty" + itms.size(), mXPDAPrint.AddEnterInXPDA(" "));
			mXPDAPrint.StartPrint(itms);
		}

		private void printBixolon() {
			JSONObject msgMain = new JSONObject();
			JSONObject msgSub = null;
			try {
				msgSub = new JSONObject();
				// The config takes the printer MAC address, terminal id and business number from
				// preferences, empty when unset.
				msgSub.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));
				msgMain.put("Contents.config", msgSub);
				msgSub = new JSONObject();
				msgSub.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
				msgMain.put("Contents.resultContents", msgSub);
				msgSub = new JSONObject();
				msgSub.put("Attributes.terminalID", mSharePref.getString("card_device_id", ""));
				msgSub.put("Attributes.businessNumber", mSharePref.getString("business_registration_number", ""));
				msgSub.put("Attributes.digitalSign", "YES");
				msgSub.put("Attribute.Info.displayCardString", "NO");
				msgMain.put("Contents.Info", msgSub);

				String kind = (mBizMode == 0) ? "일 계 표 (매입)" : "일 계 표 (매출)";
				// Title centred (1), bold, font size 2; later body lines are left-aligned at size
				// 1.
				msgSub = createTextContext(kind + "\n", 1, true, false, 2, 0);
				msgMain.put("Contents.printText(" + 1 + ")", msgSub);
				msgSub = createTextContext("발행일시: " + printDateTime, 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + 2 + ")", msgSub);
				msgSub = createTextContext("--------------------------------", 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + 3 + ")", msgSub);
				msgSub = createTextContext("기 간: " + sDate1 + " - " + sDate2, 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + 4 + ")", msgSub);
				msgSub = createTextContext("처리자: " + myapp.getEmpName(), 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + 5 + ")", msgSub);
				msgSub = createTextContext("================================", 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + 6 + ")", msgSub);
				msgSub = createTextContext("내      역", 1, true, false, 1, 0);
				msgMain.put("Contents.printText(" + 7 + ")", msgSub);
				msgSub = createTextContext("================================", 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + 8 + ")", msgSub);
				String body = "";
				if (myapp.isUseNewLayOut)
					msgSub = createTextContext("거래처명                총" + mBizType_new.getText().toString() + "액", 0, false, false, 1, 0);
				else
					msgSub = createTextContext("거래처명                총" + mBizType.getSelectedItem().toString() + "액", 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + 9 + ")", msgSub);
				msgSub = createTextContext(firstLabel + "금액    할인금액    총" + secondLabel + "액", 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + 10 + ")", msgSub);
				msgSub = createTextContext("--------------------------------", 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + 11 + ")", msgSub);
				double dAmt, dDc, total, dSaleItemTot, total_plus, total_minus;
				dSaleItemTot = dAmt = dDc = total = total_plus = total_minus = 0;
				// Next free printText index after the eleven fixed header entries.
				int j = 12;
				for (int i = 0; i < mArrList.size(); i++) {
					DailySumItem itm = mArrList.get(i);
					if (i != 0) {
						boolean isSeparate = mSharePref.getBoolean("dailysumset_separate_line", false);
						if (isSeparate) {
							msgSub = createTextContext("--------------------------------", 0, false, false, 1, 0);
							msgMain.put("Contents.printText(" + j + ")", msgSub);
							j += 1;
						}
					}
					body = PrintUtil.KorRPad(itm.compName, 20);
					body += PrintUtil.NumPad(Double.parseDouble(itm.sale_tot), 12, myapp.getPriDecNum());
					msgSub = createTextContext(body, 0, false, false, 1, 0);
					msgMain.put("Contents.printText(" + j + ")", msgSub);
					j += 1;
					body = PrintUtil.NumPad(Double.parseDouble(itm.amount), 10, myapp.getPriDecNum());
					body += PrintUtil.NumPad(Double.parseDouble(itm.dc), 11, myapp.getPriDecNum());
					body += PrintUtil.NumPad(itm.total, 11, myapp.getPriDecNum());
					msgSub = createTextContext(body, 0, false, false, 1, 0);
					msgMain.put("Contents.printText(" + j + ")", msgSub);
					j += 1;
					dSaleItemTot += Double.parseDouble(itm.sale_tot);
					dAmt += Double.parseDouble(itm.amount);
					dDc += Double.parseDouble(itm.dc);
					total += itm.total;
					total_plus = Double.parseDouble(itm.total_plus) + total_plus;
					total_minus = Double.parseDouble(itm.total_minus) + total_minus;
				}
				msgSub = createTextContext("--------------------------------", 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + j + ")", msgSub);
				j += 1;

				if (total_minus != 0 && mBizMode == 1) {
					if (myapp.isUseNewLayOut)
						msgSub = createTextContext(mBizType_new.getText().toString() + "합계:" + PrintUtil.NumPad(total_plus, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
					else
						msgSub = createTextContext(mBizType.getSelectedItem().toString() + "합계:" + PrintUtil.NumPad(total_plus, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
					msgMain.put("Contents.printText(" + j + ")", msgSub);
					j += 1;
					msgSub = createTextContext("반품합계:" + PrintUtil.NumPad(Math.abs(total_minus), 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
					msgMain.put("Contents.printText(" + j + ")", msgSub);
					j += 1;

					if (myapp.isUseNewLayOut)
						msgSub = createTextContext("순" + mBizType_new.getText().toString() + "액:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
					else
						msgSub = createTextContext("순" + mBizType.getSelectedItem().toString() + "액:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
					msgMain.put("Contents.printText(" + j + ")", msgSub);
					j += 1;

				} else {
					if (myapp.isUseNewLayOut)
						msgSub = createTextContext(mBizType_new.getText().toString() + "합계:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
					else
						msgSub = createTextContext(mBizType.getSelectedItem().toString() + "합계:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
					msgMain.put("Contents.printText(" + j + ")", msgSub);
					j += 1;
				}

				int card = Integer.parseInt(mTxtSaleTotCard.getText().toString().replace(",", ""));
				int cash = Integer.parseInt(mTxtSaleTotCash.getText().toString().replace(",", ""));

				msgSub = createTextContext(firstLabel + "합계:" + PrintUtil.NumPad(dAmt, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + j + ")", msgSub);
				j += 1;
				msgSub = createTextContext("할인합계:" + PrintUtil.NumPad(dDc, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + j + ")", msgSub);
				j += 1;
				msgSub = createTextContext(secondLabel + "합계:" + PrintUtil.NumPad(total, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + j + ")", msgSub);
				j += 1;
				msgSub = createTextContext("카드합계:" + PrintUtil.NumPad(card, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + j + ")", msgSub);
				j += 1;
				msgSub = createTextContext("현금합계:" + PrintUtil.NumPad(cash, 23, myapp.getPriDecNum()), 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + j + ")", msgSub);
				j += 1;
				msgSub = createTextContext("\n\n", 0, false, false, 1, 0);
				msgMain.put("Contents.printText(" + j + ")", msgSub);
				j += 1;
				// The closing blank entry is stored twice, under j and j+1.
				msgMain.put("Contents.printText(" + j + ")", msgSub);
				String sendData = "paymentApp://?" + msgMain.toString();
				// % is escaped before #, so the % inside %23 is not escaped a second time: #
				// becomes %23, not %2523.
				sendData = sendData.replace("%", "%25");
				sendData = sendData.replace("#", "%23");
				Uri uri = Uri.parse(sendData);
				// Non-null only when the package is installed, which startPrint and
				// initPrintSetting check before this task starts.
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
				intent.setData(uri);
				// NO_HISTORY keeps the external activity off the back stack once it is left;
				// request code 100 has no case in onActivityResult.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityForResult(intent, 100);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * For the spp-r215 kind it percent-encodes %, #, + and &, with % first so the % added by
		 * the later replacements stays as is; "a+b" becomes "a%2Bb". Other kinds get the text back
		 * unchanged.
		 */
		private String ChangeCharBixolon(String org){
			if(mDeviceKind.contains("spp-r215")) {
				org = org.replace("%", "%25");
				org = org.replace("#", "%23");
				org = org.replace("+", "%2B");
				org = org.replace("&", "%26");
			}
			return org;
		}
		// Builds one printText entry for the BIXOLON app; Align 0 = left, 1 = center, 2 = right
		private JSONObject createTextContext(String contText, int Align, boolean isBold, boolean isUnderline, int iFont, int iPrintedLine) {
			// An Align above 2 is clamped to right. A negative Align would index outside the array
			// and throw, since only JSONException is caught.
			final String alignment[] = {"left", "center", "right", null};
			if(Align > 2)	Align = 2;


			JSONObject jObjTxt = new JSONObject();
			try {
				jObjTxt.put("Attributes.contents", contText);
				jObjTxt.put("Attributes.alignment", alignment[Align]);
				jObjTxt.put("Attributes.isBold", isBold ? "YES" : "NO");
				jObjTxt.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");
				// Every flag and size is sent as text: YES or NO, or digits. Every call here
				// passes 0 for iPrintedLine, which takes the first branch.
				jObjTxt.put("Attributes.fontSize", Integer.toString(iFont));
				if (iPrintedLine >= 0)
					jObjTxt.put("Attributes.delayPrint", Integer.toString(iPrintedLine));
				else
					jObjTxt.put("Attributes.delayPrint", "-" + Integer.toString(iPrintedLine));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jObjTxt;
		}

		/**
		 * Sends one styled line: the text style, the alignment, the text as EUC-KR bytes, then
		 * WoosimCmd.printData. Codes 1, 2 and 3 map to 0, 1 and 2, and anything else to left. If
		 * EUC-KR is unavailable, the text is left out but the style and print commands are still
		 * sent.
		 */
		private void printWoosimMsgLine(boolean bIsBold, boolean bIsUnderline, boolean bIsReverse, int iHeight, int iWidth, int iTextAlign, String contText)
		{
			// 1024 is only the starting capacity; append grows the buffer as needed.
			ByteArrayBuffer bBuffer = new ByteArrayBuffer(1024);
			byte[] workBoldNewLine = WoosimCmd.setTextStyle(bIsBold, bIsUnderline, bIsReverse, iHeight, iWidth);

			byte[] reset = WoosimCmd.printData();
			byte[] textAlign;
			switch(iTextAlign)
			{
				case ALIGNMENT_LEFT:
					textAlign = WoosimCmd.setTextAlign(0);
					break;
				case ALIGNMENT_CENTER:
					textAlign = WoosimCmd.setTextAlign(1);
					break;
				case ALIGNMENT_RIGHT:
					textAlign = WoosimCmd.setTextAlign(2);
					break;
				default:
					textAlign = WoosimCmd.setTextAlign(0);
			}
			bBuffer.append(workBoldNewLine, 0, workBoldNewLine.length);
			bBuffer.append(textAlign, 0, textAlign.length);
			try {
				bBuffer.append(contText.getBytes("euc-kr"), 0, contText.getBytes("euc-kr").length);
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
			bBuffer.append(reset, 0, reset.length);
			woosimSendData(bBuffer.toByteArray());
		}
		/**
		 * Sends only when the manager's getState() is 3 and the message is non-empty; otherwise
		 * the line is dropped without notice. An initPrinter command goes before every line, and
		 * the 100 ms sleep spaces out consecutive writes.
		 */
		private void woosimSendData(byte[] msg)
		{

			if(mPrintService.getState() != 3)
				return;
			if(msg.length == 0)
				return;

			try {
				mPrintService.write(WoosimCmd.initPrinter());
				mPrintService.write(msg);
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Sends the same layout as printXPDA one line at a time; each printWoosimMsgLine call is a
		 * separate write. For this kind, printLine and printDoubleLine send their rule themselves.
		 */
		private void printContWooSim() {
			String kind = (mBizMode == 0) ? "일 계 표 (매입)" : "일 계 표 (매출)";
			// The title is bold at double height and width, centred, with an extra newline after
			// it.
			printWoosimMsgLine(true, false, false, 2, 2,
					ALIGNMENT_CENTER, kind + "\n");

			printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "발행일시: " + printDateTime);
			printLine();
			printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "기 간: " + sDate1 + " - " + sDate2);
			printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "처리자: " + myapp.getEmpName());
			printDoubleLine();
			printWoosimMsgLine(false, false, false, 2, 1, ALIGNMENT_CENTER, "내      역");
			printDoubleLine();
			String body = "";
			if (myapp.isUseNewLayOut)
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "거래처명                총" + mBizType_new.getText().toString() + "액");
			else
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "거래처명                총" + mBizType.getSelectedItem().toString() + "액");
			printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, firstLabel + "금액    할인금액    총" + secondLabel + "액");
			printLine();

			double dAmt, dDc, total, dSaleItemTot, total_plus, total_minus;
			dSaleItemTot = dAmt = dDc = total = total_plus = total_minus = 0;
			for (int i = 0; i < mArrList.size(); i++) {

				DailySumItem itm = mArrList.get(i);
				if (i != 0) {
					boolean isSeparate = mSharePref.getBoolean("dailysumset_separate_line", false);
					if (isSeparate)
						printLine();
				}
				body = PrintUtil.KorRPad(itm.compName, 20);
				body += PrintUtil.NumPad(Double.parseDouble(itm.sale_tot), 12, myapp.getPriDecNum());
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, body);
				body = PrintUtil.NumPad(Double.parseDouble(itm.amount), 10, myapp.getPriDecNum());
				body += PrintUtil.NumPad(Double.parseDouble(itm.dc), 11, myapp.getPriDecNum());
				body += PrintUtil.NumPad(itm.total, 11, myapp.getPriDecNum());
				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, body);
				dSaleItemTot += Double.parseDouble(itm.sale_tot);
				dAmt += Double.parseDouble(itm.amount);
				dDc += Double.parseDouble(itm.dc);
				total += itm.total;
				total_plus = Double.parseDouble(itm.total_plus) + total_plus;
				total_minus = Double.parseDouble(itm.total_minus) + total_minus;
			}
			printLine();

			if (total_minus != 0 && mBizMode == 1) {
				if (myapp.isUseNewLayOut)
					printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, mBizType_new.getText().toString() + "합계:" + PrintUtil.NumPad(total_plus, 23, myapp.getPriDecNum()));
				else
					printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, mBizType.getSelectedItem().toString() + "합계:" + PrintUtil.NumPad(total_plus, 23, myapp.getPriDecNum()));

				printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "반품합계:" + PrintUtil.NumPad(Math.abs(total_minus), 23, myapp.getPriDecNum()));

				if (myapp.isUseNewLayOut)
					printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "순" + mBizType_new.getText().toString() + "액:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()));
				else
					printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "순" + mBizType.getSelectedItem().toString() + "액:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()));

			} else {

				if (myapp.isUseNewLayOut)
					printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, mBizType_new.getText().toString() + "합계:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()));
				else
					printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, mBizType.getSelectedItem().toString() + "합계:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()));

			}

			int card = Integer.parseInt(mTxtSaleTotCard.getText().toString().replace(",", ""));
			int cash = Integer.parseInt(mTxtSaleTotCash.getText().toString().replace(",", ""));
			printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, firstLabel + "합계:" + PrintUtil.NumPad(dAmt, 23, myapp.getPriDecNum()));
			printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "할인합계:" + PrintUtil.NumPad(dDc, 23, myapp.getPriDecNum()));
			printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, secondLabel + "합계:" + PrintUtil.NumPad(total, 23, myapp.getPriDecNum()));
			printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "카드합계:" + PrintUtil.NumPad(card, 23, myapp.getPriDecNum()));
			printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "현금합계:" + PrintUtil.NumPad(cash, 23, myapp.getPriDecNum()));
			printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "\n\n");
		}
		/**
		 * Only the exact kind "woosim" sends output here: it prints the rule and returns an empty
		 * string. kis2000 returns myapp.mPrinter.LINE1(), and any other kind returns a 32-dash
		 * string.
		 */
		private String printLine() {
			String strLine = "";
			if (mDeviceKind.equals("kis2000"))
				strLine += myapp.mPrinter.LINE1();
			else if(mDeviceKind.equals("woosim"))
			{
				printWoosimMsgLine( false, false, false, 1, 1, ALIGNMENT_LEFT, "--------------------------------");
				return "";
			}
			else
				strLine += "--------------------------------";
			return strLine;
		}
		/**
		 * Same branches as printLine, with LINE2() and a 32-character row of equals signs.
		 */
		private String printDoubleLine() {
			String strLine = "";
			if (mDeviceKind.equals("kis2000"))
				strLine += myapp.mPrinter.LINE2();
			else if(mDeviceKind.equals("woosim"))
			{
				printWoosimMsgLine( false, false, false, 1, 1, ALIGNMENT_LEFT, "================================");
				return "";
			}
			else
				strLine += "================================";
			return strLine;
		}
		/**
		 * Runs after every print path. For the woosim kind it stops mPrintService, so the next
		 * receipt connects again through startWoosimService.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
			if(mDeviceKind.equals("woosim"))
				mPrintService.stop();
		}

		/**
		 * Builds the same line map as printXPDA, without XPDA formatting, and passes it to
		 * PM500PrintUtill.StartPrint along with MyApp's ReceiptPrint and Printer. In this file,
		 * PrintTask calls only its doInBackground.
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
				ReceiptPrint mPrint = ((MyApp) getApplication()).getReceiptPrint();
				Printer mAPrinter = ((MyApp) getApplication()).getPrinter();
				LinkedHashMap<String, String> itms = new LinkedHashMap<String, String>();

				String kind = (mBizMode == 0) ? "일 계 표 (매입)" : "일 계 표 (매출)";
				// Same key scheme as printXPDA: prefix plus current map size keeps the keys
				// distinct and in order.
				itms.put("Title" + itms.size(), kind);
				itms.put("Empty" + itms.size(), " ");
				itms.put("PrintDate" + itms.size(), "발행일시: " + printDateTime);
				itms.put("Line" + itms.size(), "--------------------------------");
				itms.put("Body" + itms.size(), "기 간: " + sDate1
						+ " - " + sDate2);
				itms.put("Body" + itms.size(), "처리자: " + myapp.getEmpName());
				itms.put("Line" + itms.size(), "================================");
				itms.put("From" + itms.size(), "내      역");
				itms.put("Line" + itms.size(), "================================");
				String body = "";
				if (myapp.isUseNewLayOut)
					itms.put("Body" + itms.size(),
							"거래처명                총" + mBizType_new.getText().toString() + "액");

				else
					itms.put("Body" + itms.size(),
							"거래처명                총" + mBizType.getSelectedItem().toString() + "액");

				itms.put("Body" + itms.size(), firstLabel + "금액    할인금액    총" + secondLabel + "액");
				itms.put("Line" + itms.size(), "--------------------------------");
				double dAmt, dDc, total, dSaleItemTot, total_plus, total_minus;
				dSaleItemTot = dAmt = dDc = total = total_plus = total_minus = 0;
				// Rows, optional separators and running sums follow the same rules as printXPDA.
				for (int i = 0; i < mArrList.size(); i++) {

					DailySumItem itm = mArrList.get(i);
					if (i != 0) {
						boolean isSeparate = mSharePref.getBoolean(
								"dailysumset_separate_line", false);
						if (isSeparate)
							itms.put("Line" + itms.size(),
									"--------------------------------");
					}
					body = PrintUtil.KorRPad(itm.compName, 20);
					body += PrintUtil.NumPad(
							Double.parseDouble(itm.sale_tot), 12, myapp.getPriDecNum());
					itms.put("Body" + itms.size(), body);
					body = PrintUtil.NumPad(
							Double.parseDouble(itm.amount), 10, myapp.getPriDecNum());
					body += PrintUtil.NumPad(Double.parseDouble(itm.dc), 11, myapp.getPriDecNum());
					body += PrintUtil.NumPad(itm.total, 11, myapp.getPriDecNum());
					itms.put("Body" + itms.size(), body);
					dSaleItemTot += Double.parseDouble(itm.sale_tot);
					dAmt += Double.parseDouble(itm.amount);
					dDc += Double.parseDouble(itm.dc);
					total += itm.total;
					total_plus = Double.parseDouble(itm.total_plus) + total_plus;
					total_minus = Double.parseDouble(itm.total_minus) + total_minus;

				}
				itms.put("Line" + itms.size(), "--------------------------------");
				// Footer choice matches printXPDA: the plus/returns/net split only in sales mode
				// with a nonzero minus sum.
				if (total_minus != 0 && mBizMode == 1) {
					if (myapp.isUseNewLayOut)
						itms.put("TTotal" + itms.size(), mBizType_new.getText().toString() + "합계:" + PrintUtil.NumPad(total_plus, 23, myapp.getPriDecNum()));
					else
						itms.put("TTotal" + itms.size(), mBizType.getSelectedItem().toString() + "합계:" + PrintUtil.NumPad(total_plus, 23, myapp.getPriDecNum()));

					itms.put("TTotal" + itms.size(), "반품합계:" + PrintUtil.NumPad(Math.abs(total_minus), 23, myapp.getPriDecNum()));
					if (myapp.isUseNewLayOut)
						itms.put("TTotal" + itms.size(), "순" + mBizType_new.getText().toString() + "액:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()));
					else
						itms.put("TTotal" + itms.size(), "순" + mBizType.getSelectedItem().toString() + "액:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()));

				} else {
					if (myapp.isUseNewLayOut)
						itms.put("TTotal" + itms.size(), mBizType_new.getText().toString() + "합계:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()));
					else
						itms.put("TTotal" + itms.size(), mBizType.getSelectedItem().toString() + "합계:" + PrintUtil.NumPad(dSaleItemTot, 23, myapp.getPriDecNum()));
				}
				// Parses the same labels GetTotalData filled, so the same whole-number rule
				// applies.
				int card = Integer.parseInt(mTxtSaleTotCard.getText()
						.toString().replace(",", ""));
				int cash = Integer.parseInt(mTxtSaleTotCash.getText()
						.toString().replace(",", ""));
				itms.put("TTotal" + itms.size(), firstLabel + "합계:" + PrintUtil.NumPad(dAmt, 23, myapp.getPriDecNum()));
				itms.put("TTotal" + itms.size(), "할인합계:" + PrintUtil.NumPad(dDc, 23, myapp.getPriDecNum()));
				itms.put("TTotal" + itms.size(), secondLabel + "합계:" + PrintUtil.NumPad(total, 23, myapp.getPriDecNum()));
				itms.put("TTotal" + itms.size(), "카드합계:" + PrintUtil.NumPad(card, 23, myapp.getPriDecNum()));
				itms.put("TTotal" + itms.size(), "현금합계:" + PrintUtil.NumPad(cash, 23, myapp.getPriDecNum()));
				itms.put("Empty" + itms.size(), " ");
				itms.put("Empty" + itms.size(), " ");
				PM500PrintUtill printutill = new PM500PrintUtill();
				printutill.StartPrint(itms, mPrint, mAPrinter, 1);
				return true;
			}

			/**
			 * Not reached through PrintTask, which calls doInBackground directly.
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
			}
		}
	}


}
