/*
 * Shows the stock-check rows for the date on the date button and the warehouse chosen in the
 * spinner, and hands each product add or edit to StockTakeEditProdAct. A product reaches the
 * screen in several ways: typing in the name field, tapping the field's right icon or the find
 * button, or a barcode scan. Each of these ends in startActOnFindProd, and the ProdFindAct result
 * it returns is passed to startActOnAdd. onActivityResult reloads the list after every add or
 * edit. When several products were picked, it walks mSelectedProds one add screen at a time using
 * mMultiIndex. queryList records mLoadedKey and runs the SQL in LoadTask, which refills mArrList,
 * the adapter and the quantity total.
 */
package co.briberix.jego3s;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.StockTakeEditAdt;
import co.briberix.jego3s.adt.StockTakeEditMainItem;
import co.briberix.jego3s.sql.ProdFind;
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

/**
 * 재고실사 등록. 실사일자, 창고별 실사내역(stock_check)을 보여주고 상품 한 줄은 StockTakeEditProdAct 에서 저장한다.
 */
public class StockTakeEditAct extends Jego3SAppCompatActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide what a
	 * returned result means.
	 */
	private final int ACT_FIND_PROD = 0;
	private final int ACT_PROD_ADD = 1;
	private final int ACT_PROD_EDIT = 2;

	private MyApp myapp;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDiag;

	private Button mBtnDate;
	private Spinner mSpinSHouse;
	private EditText mEdtPName;
	private TextView mTxtQntTot;
	private ListView mLstvMain;
	private StockTakeEditAdt mListAdapt;
	private ArrayList<StockTakeEditMainItem> mArrList;
	/**
	 * The spinner listener compares against this key, so a selection callback that arrives after
	 * onCreate has already queried the same date and warehouse does not query again.
	 */
	private String mLoadedKey = "";				// 조회된 일자/창고 (같으면 다시 조회하지 않음)

	/**
	 * mSelectedProds and mMultiIndex go together: mMultiIndex is the position now open in the add
	 * screen, or -1 outside multi-select. Both are reset on cancel or after the last product.
	 */
	private Parcelable[] mSelectedProds;		// 다중선택 상품
	private int mMultiIndex = -1;
	/**
	 * Read once in onCreate from the "scaner_kind" preference, default "none". onResume and
	 * onPause branch on this cached value, so a changed preference only applies after a new
	 * onCreate.
	 */
	private String mScannerKind = "";
	private Toolbar mTopToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_take_edit);

		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();

		String title = " - 재고실사";
		setTitle(getTitle() + title);
		mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTopToolbar.setTitle(title);
		if (myapp.isUseNewLayOut) {
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
		}
		setSupportActionBar(mTopToolbar);

		// Tapping the right-hand drawable of the name field opens the product search, the same as
		// the find button.
		mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
			public boolean onDrawableClick() {
				startActOnFindProd();
				return true;
			}
		});

		// For the XPDA, PM500 and PM90 kinds, this activity and its name are stored in the
		// helper's static fields. Any other kind falls back to myapp.scannerConnect and to the
		// broadcast receiver registered in onResume.
		mScannerKind = mSharePref.getString("scaner_kind", "none");
		if (myapp.isUseScanner()) {
			if (mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				XPDAScannerProcess.mStockTakeEditAct = this;
				XPDAScannerProcess.mActivityName = "mStockTakeEditAct";
			} else if (mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mStockTakeEditAct = this;
				PM500ScannerUtill.mActivityName = "mStockTakeEditAct";
			} else if (mScannerKind.equals("PM90")) {
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mStockTakeEditAct = this;
				PM90ScannerUtill.mActivityName = "mStockTakeEditAct";
			} else {
				myapp.scannerConnect(true);
			}
		}

		// First load, using today's date and the employee's warehouse set in initViews.
		queryList();
	}

	private void initViews() {
		mBtnDate = (Button) findViewById(R.id.btn_date);
		// The button text is both the display and the query parameter. callDatePicker reads it
		// with fixed substrings, so it must stay in yyyy-MM-dd form.
		mBtnDate.setText(DateTimeUtil.getToDay());

		mSpinSHouse = (Spinner) findViewById(R.id.spin_sthouse);
		myapp.setAdaptStoHouse(mSpinSHouse, this);
		// The employee's warehouse is preselected before the listener is attached.
		ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());
		mSpinSHouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!mLoadedKey.equals(getQueryKey())) queryList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
		mEdtPName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action above 0 (IME_NULL) opens the search. Returning false lets the
				// default handling still run.
				if (actionId > 0) {
					startActOnFindProd();
				}
				return false;
			}
		});

		mTxtQntTot = (TextView) findViewById(R.id.lbl_qnttot);
		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<StockTakeEditMainItem>();
		mListAdapt = new StockTakeEditAdt(this, R.layout.stock_take_edit_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActOnEdit(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// finish() does not return early, so the scanner block below still runs in this call.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
			finish();

		// Repeated on every resume, so the static scanner fields point at this activity again
		// whenever it comes back to the foreground.
		if (myapp.isUseScanner()) {
			if (mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				XPDAScannerProcess.mStockTakeEditAct = this;
				XPDAScannerProcess.mActivityName = "mStockTakeEditAct";
			} else if (mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mStockTakeEditAct = this;
				PM500ScannerUtill.mActivityName = "mStockTakeEditAct";
			} else if (mScannerKind.equals("PM90")) {
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mStockTakeEditAct = this;
				PM90ScannerUtill.mActivityName = "mStockTakeEditAct";
			} else {
				// Paired with unregisterReceiver in onPause under the same isUseScanner and kind
				// checks. isUseScanner must give the same answer in both calls, or the unregister
				// has nothing to remove.
				IntentFilter filter = new IntentFilter();
				filter.addAction("kr.co.mijinsoft.jego1.scanner"); // 바코드 스캐너
				registerReceiver(mScannerReceiver, filter);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myapp.isUseScanner()) {
			if (!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM500") && !mScannerKind.equals("PM90"))
				unregisterReceiver(mScannerReceiver);
		}
	}

	/**
	 * Single entry point for scanned codes: the code becomes the search text for the product
	 * search. A null code is ignored.
	 */
	public void ReadBarCodeData(String barcodeStr) {
		if (barcodeStr == null)
			return;
		mEdtPName.setText(barcodeStr);
		startActOnFindProd();
	}

	/**
	 * Only the date and find-product buttons are handled; other ids do nothing.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_date:
				callDatePicker();
				break;
			case R.id.btn_find_prod:
				startActOnFindProd();
				break;
		}
	}

	/**
	 * Callers pass this through Integer.parseInt, so the selected warehouse code must be numeric.
	 */
	private String getScode() {
		return ViewUtil.getSpinTextCode(myapp, mSpinSHouse);
	}

	/**
	 * Date text and warehouse code joined by '/'. It changes whenever either part changes.
	 */
	private String getQueryKey() {
		return mBtnDate.getText().toString() + "/" + getScode();
	}

	private void startActOnFindProd() {
		Intent intent = new Intent(this, ProdFindAct.class);
		intent.putExtra("input_str", mEdtPName.getText().toString());
		intent.putExtra("get_fulldata", true);
		intent.putExtra("showstock", true);
		// The warehouse goes as an int, call_act identifies this screen, and multi_select follows
		// the "stocktake_multiprod" preference. REORDER_TO_FRONT brings back an existing
		// ProdFindAct instance instead of stacking a new one.
		intent.putExtra("sthouse", Integer.parseInt(getScode()));
		intent.putExtra("call_act", ProdFind.CALL_STOCK_TAKE_ACT);
		intent.putExtra("multi_select", mSharePref.getBoolean("stocktake_multiprod", false));
		intent.putExtra("bizmode", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, ACT_FIND_PROD);
	}

	private void startActOnAdd(TblProd tblprod, int barcodetype) {
		// Adding checks StockCheckManageUC with 1 and editing checks it with 2. On failure a
		// message is shown and nothing opens.
		if (!myapp.newAuthz.GetValue("StockCheckManageUC", 1)) {
			ViewUtil.msgBox(this, "해당 메뉴 입력권한이 없습니다.");
			return;
		}

		Intent intent = new Intent(this, StockTakeEditProdAct.class);
		intent.putExtra("saveMode", 'A');
		intent.putExtra("dealdate", mBtnDate.getText().toString());
		intent.putExtra("scode", getScode());
		intent.putExtra("tblprod", tblprod);
		intent.putExtra("barcodetype", barcodetype);
		// 같은 상품의 실사내역이 있으면 그 자료에 저장
		for (StockTakeEditMainItem item : mArrList) {
			// Products are matched by pcode against the product's code, and only the first
			// matching row is passed on.
			if (item.pcode.equals(tblprod.code)) {
				intent.putExtra("is_same_existed", true);
				intent.putExtra("existed_code", item.code);
				intent.putExtra("existed_qnt", item.qnt);
				break;
			}
		}
		startActivityForResult(intent, ACT_PROD_ADD);
		// The field is cleared after the launch when "clear_search_word" is on, so the next scan
		// starts from empty.
		if (mSharePref.getBoolean("clear_search_word", false)) {
			mEdtPName.setText("");
		}
	}

	private void startActOnEdit(int pos) {
		if (!myapp.newAuthz.GetValue("StockCheckManageUC", 2)) {
			ViewUtil.msgBox(this, "해당 메뉴 수정권한이 없습니다.");
			return;
		}
		// pos indexes mArrList directly; it is the adapter's backing list, so list positions and
		// rows line up.
		StockTakeEditMainItem item = mArrList.get(pos);
		Intent intent = new Intent(this, StockTakeEditProdAct.class);
		intent.putExtra("saveMode", 'E');
		intent.putExtra("dealdate", mBtnDate.getText().toString());
		// The row's code goes as slipcode, and its current stock goes along.
		intent.putExtra("slipcode", item.code);
		intent.putExtra("curstock", item.curStock);
		startActivityForResult(intent, ACT_PROD_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancel from any child screen clears the multi-select state, so cancelling one add
		// drops the products still waiting.
		if (resultCode == RESULT_CANCELED) {
			mMultiIndex = -1;
			mSelectedProds = null;
			return;
		}

		switch (requestCode) {
			case ACT_FIND_PROD:
				// Only the first product of a multi-select gets the returned barcodetype; later
				// ones are added with 0.
				if (intent.getBooleanExtra("multi_selected", false)) {
					mSelectedProds = intent.getExtras().getParcelableArray("tblprod_multi");
					mMultiIndex = 0;
					startActOnAdd((TblProd) mSelectedProds[mMultiIndex], intent.getIntExtra("barcodetype", 0));
				} else {
					mSelectedProds = null;
					mMultiIndex = -1;
					startActOnAdd((TblProd) intent.getExtras().getParcelable("tblprod"), intent.getIntExtra("barcodetype", 0));
				}
				break;
			case ACT_PROD_ADD:
				queryList();
				// 멀티모드면 다음 상품추가
				if (mMultiIndex != -1 && ++mMultiIndex < mSelectedProds.length) {
					startActOnAdd((TblProd) mSelectedProds[mMultiIndex], 0);
				} else {
					mMultiIndex = -1;
					mSelectedProds = null;
				}
				break;
			// Any result other than RESULT_CANCELED reloads the list.
			case ACT_PROD_EDIT: // 수정(RESULT_OK), 삭제(1)
				queryList();
				break;
		}
	}

	private void queryList() {
		// The key is set before the asynchronous load starts, so a same-key spinner callback
		// during loading does not start a second query.
		mLoadedKey = getQueryKey();

		String sql = "select s.nidx, s.pcode, p.name as pname, p.norm as pnorm, s.qty";
		// cur_qty totals stock_current for the same pcode, ocode and scode. IFNULL gives 0 when
		// there are no such rows.
		sql += ", (select IFNULL(SUM(i.qty),0) from stock_current i where i.pcode=s.pcode and i.ocode=s.ocode and i.scode=s.scode) as cur_qty";
		sql += " from stock_check s inner join product_m p on s.pcode=p.code";
		sql += " where s.dealdate=?";
		sql += " and s.ocode=?";
		sql += " and s.scode=?";
		sql += " order by s.nidx";

		// Arguments bind in order to the three placeholders: date text, office code, and warehouse
		// as int.
		new LoadTask().execute(sql, new Object[]{mBtnDate.getText().toString(), myapp.getOfcCode(), Integer.parseInt(getScode())});
	}

	/**
	 * The SQL runs through WebUtil off the UI thread. The progress dialog is shown before the
	 * query and dismissed in onPostExecute.
	 */
	private class LoadTask extends AsyncTask<Object, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected JSONArray doInBackground(Object... params) {
			return WebUtil.getJSArraySQL((String) params[0], (Object[]) params[1]);
		}

		@Override
		protected void onPostExecute(JSONArray jsarr) {
			// The list is cleared even when jsarr is null, so a failed fetch shows an empty list
			// with a total of 0.
			mArrList.clear();
			if (jsarr != null) {
				for (int i = 0; i < jsarr.length(); i++) {
					try {
						JSONObject row = jsarr.getJSONObject(i);
						mArrList.add(new StockTakeEditMainItem(row.getInt("nidx"), row.getString("pcode"),
								row.getString("pname"), row.getString("pnorm"),
								row.getDouble("cur_qty"), row.getDouble("qty")));
					} catch (JSONException e) {
						e.printStackTrace();
						MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
						// A bad row stops parsing; rows already added stay, so the list can be
						// partial.
						break;
					}
				}
			}
			mListAdapt.notifyDataSetChanged();
			double total = 0;
			// The total is the sum of qnt over every loaded row.
			for (StockTakeEditMainItem item : mArrList) total += item.qnt;
			mTxtQntTot.setText(myapp.getQntFormat(total));
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}

	private void callDatePicker() {
		String sBDate = mBtnDate.getText().toString();
		// Year, month and day are read from positions 0-4, 5-7 and 8-10. DatePickerDialog months
		// are zero-based, so 1 is subtracted here and added back in onDateSet.
		new DatePickerDialog(this, mDateSetListener, Integer.parseInt(sBDate.substring(0, 4)),
				Integer.parseInt(sBDate.substring(5, 7)) - 1, Integer.parseInt(sBDate.substring(8, 10))).show();
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int aYear, int aMonth, int aDay) {
			// Zero padding keeps the substring positions valid; aMonth 2 and aDay 5 give "03" and
			// "05". Picking a date always reloads, without the mLoadedKey check.
			mBtnDate.setText(String.format("%04d-%02d-%02d", aYear, aMonth + 1, aDay));
			queryList();
		}
	};

	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only SCANNER_BARCODE_READ messages are passed on; other msgwhat values are ignored.
			if (intent.getIntExtra("msgwhat", 0) == MyApp.SCANNER_BARCODE_READ) { // 스캔한 데이터
				ReadBarCodeData(intent.getStringExtra("msgdata"));
			}
		}
	};
}
