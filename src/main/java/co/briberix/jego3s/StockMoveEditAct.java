/*
 * Screen for entering stock moves between two warehouses of the user's office on one date, stored
 * in stock_move or, in plan mode, stock_move_plan. LoadTask lists the rows for the current date
 * and warehouse pair. Product search and then StockMoveEditProdAct add or edit single lines, with
 * results coming back through onActivityResult, and DelTask deletes the checked rows. When opened
 * with WMSSave, SaveWMSTask saves every passed WMS item in one go and writes rack codes when the
 * WMS add-on is enabled. mLoadedKey prevents reloading when a spinner event leaves the
 * date/warehouse key unchanged.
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
import co.briberix.jego3s.adt.StockMoveEditAdt;
import co.briberix.jego3s.adt.StockMoveEditMainItem;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.wms.Data.WMS_Find_Data;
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
 * 재고이동(재고이동계획) 등록. 이동일자, 출고/입고창고별 이동내역을 보여주고 상품 한 줄은 StockMoveEditProdAct 에서 저장한다.
 * WMS 품목/렉 검색에서 넘어오면(WMSSave) 선택된 품목을 렉(RackType In/Out) 기준으로 한번에 이동 저장한다.
 */
public class StockMoveEditAct extends Jego3SAppCompatActivity {

	/**
	 * Request codes that onActivityResult uses to tell product search, add and edit results apart.
	 */
	private final int ACT_FIND_PROD = 0;
	private final int ACT_PROD_ADD = 1;
	private final int ACT_PROD_EDIT = 2;

	private MyApp myapp;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDiag;

	private Button mBtnDate;
	private Spinner mSpinSHouseOut, mSpinSHouseIn;
	private EditText mEdtPName;
	private TextView mTxtQntTot;
	private ListView mLstvMain;
	private StockMoveEditAdt mListAdapt;
	private ArrayList<StockMoveEditMainItem> mArrList;

	/**
	 * Selects the table, title, permission key and delete script.
	 */
	private boolean mIsPlanMode = false;
	private String mTableName;
	/**
	 * When true, the first list query is skipped.
	 */
	private boolean mIsNewStart;
	private String mLoadedKey = "";				// 조회된 일자/창고 (같으면 다시 조회하지 않음)

	/**
	 * True while WMS items are waiting to be saved. It gates the save button and is cleared after
	 * a successful save.
	 */
	private boolean mIsWMS = false;
	/**
	 * After a partial failure, the items already saved are removed so a retry sends only the rest.
	 */
	private ArrayList<WMS_Find_Data> mListWMSData;
	private String mRackType;					// "In": 선택 품목의 렉으로 입고, "Out": 선택 품목의 렉에서 출고

	private Parcelable[] mSelectedProds;		// 다중선택 상품
	/**
	 * -1 means no multi-product add is running; otherwise it is the index in mSelectedProds of the
	 * product being added.
	 */
	private int mMultiIndex = -1;
	private String mScannerKind = "";
	private Toolbar mTopToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initActivityCommon, because initViews and initGetIntent look up views
		// in this layout.
		setContentView(R.layout.stock_move_edit);

		initActivityCommon();
		// Returns false when WMS mode arrives without items or a rack type. The screen then closes
		// before scanner setup and the first query.
		if (!initGetIntent()) {
			finish();
			return;
		}
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		// Tapping the right-hand drawable of the name box opens product search.
		mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
			public boolean onDrawableClick() {
				startActOnFindProd();
				return true;
			}
		});

		// The scanner family is chosen from the scaner_kind preference alone. Any other kind falls
		// back to scannerConnect(true).
		mScannerKind = mSharePref.getString("scaner_kind", "none");
		if (myapp.isUseScanner()) {
			if (mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				XPDAScannerProcess.mStockMoveEditAct = this;
				XPDAScannerProcess.mActivityName = "mStockMoveEditAct";
			} else if (mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mStockMoveEditAct = this;
				PM500ScannerUtill.mActivityName = "mStockMoveEditAct";
			} else if (mScannerKind.equals("PM90")) {
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mStockMoveEditAct = this;
				PM90ScannerUtill.mActivityName = "mStockMoveEditAct";
			} else {
				myapp.scannerConnect(true);
			}
		}

		// Spinner selection callbacks fire after layout. Because mLoadedKey already matches the
		// current key, whether stored here or by queryList, those callbacks do not start another
		// query.
		if (mIsNewStart) {
			mLoadedKey = getQueryKey(); // 새로 시작하는 경우 조회 없이 시작
		} else {
			queryList();
		}
	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}

	private void initViews() {
		mBtnDate = (Button) findViewById(R.id.btn_date);
		mBtnDate.setText(DateTimeUtil.getToDay());

		// 출고/입고창고 (설정의 기본 출고창고/입고창고)
		mSpinSHouseOut = (Spinner) findViewById(R.id.spin_sthouse_out);
		mSpinSHouseIn = (Spinner) findViewById(R.id.spin_sthouse_in);
		myapp.setAdaptStoHouse(mSpinSHouseOut, this);
		myapp.setAdaptStoHouse(mSpinSHouseIn, this);
		// The out warehouse uses the saved out_storeHouse code, or the employee's own warehouse
		// when that code is not found.
		if (!ViewUtil.setSpinSelectByCode(mSpinSHouseOut, mSharePref.getString("out_storeHouse", "")))
			ViewUtil.setSpinSelectByCode(mSpinSHouseOut, myapp.getEmpStoHouse());
		// If the saved in warehouse is not found, more than one warehouse exists, and in equals
		// out, the in spinner moves so the two differ: position 1 when out is at 0, otherwise
		// position 0.
		if (!ViewUtil.setSpinSelectByCode(mSpinSHouseIn, mSharePref.getString("in_storeHouse", "")) && mSpinSHouseIn.getCount() > 1
				&& mSpinSHouseIn.getSelectedItemPosition() == mSpinSHouseOut.getSelectedItemPosition())
			mSpinSHouseIn.setSelection(mSpinSHouseOut.getSelectedItemPosition() == 0 ? 1 : 0);
		mSpinSHouseOut.setOnItemSelectedListener(sHouseSelectedListener);
		mSpinSHouseIn.setOnItemSelectedListener(sHouseSelectedListener);

		mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
		mEdtPName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any IME action other than 0 (unspecified) starts a search. Returning false lets
				// the default handling still run.
				if (actionId > 0) {
					startActOnFindProd();
				}
				return false;
			}
		});

		mTxtQntTot = (TextView) findViewById(R.id.lbl_qnttot);
		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<StockMoveEditMainItem>();
		// Tapping a row opens it for editing.
		mLstvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActOnEdit(position);
			}
		});
	}

	private boolean initGetIntent() {
		Intent intent = getIntent();

		mIsNewStart = intent.getBooleanExtra("NewStart", false);
		mIsPlanMode = intent.getBooleanExtra("is_planmode", false);
		mTableName = mIsPlanMode ? "stock_move_plan" : "stock_move";
		// The adapter is created here rather than in initViews because it needs mIsPlanMode.
		mListAdapt = new StockMoveEditAdt(this, R.layout.stock_move_edit_row, mArrList, myapp, mIsPlanMode);
		mLstvMain.setAdapter(mListAdapt);

		String title = mIsPlanMode ? " - 재고이동계획" : " - 재고이동";
		setTitle(getTitle() + title);
		mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTopToolbar.setTitle(title);
		if (myapp.isUseNewLayOut) {
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
		}

		// WMS 품목/렉 검색에서 선택된 품목 일괄 이동
		if (mIsWMS = intent.getBooleanExtra("WMSSave", false)) {
			mListWMSData = (ArrayList<WMS_Find_Data>) intent.getSerializableExtra("data");
			mRackType = intent.getStringExtra("RackType");
			if (mListWMSData == null || mListWMSData.size() == 0 || mRackType == null) {
				MJToast.Show(getApplicationContext(), "선택된 상품이 없습니다.");
				return false;
			}
			// 선택 품목 쪽 창고는 품목의 창고로 고정
			Spinner spinRack = mRackType.equals("In") ? mSpinSHouseIn : mSpinSHouseOut;
			ViewUtil.setSpinSelectByCode(spinRack, String.valueOf(mListWMSData.get(0).scode));
			spinRack.setEnabled(false);
			// The save button is shown only in WMS mode.
			findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a logged-in employee code the screen closes.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
			finish();

		if (myapp.isUseScanner()) {
			if (mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
				XPDAScannerProcess.mStockMoveEditAct = this;
				XPDAScannerProcess.mActivityName = "mStockMoveEditAct";
			} else if (mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
				PM500ScannerUtill.mStockMoveEditAct = this;
				PM500ScannerUtill.mActivityName = "mStockMoveEditAct";
			} else if (mScannerKind.equals("PM90")) {
				PM90ScannerUtill.InitObject();
				PM90ScannerUtill.mStockMoveEditAct = this;
				PM90ScannerUtill.mActivityName = "mStockMoveEditAct";
			} else {
				// Registered only for scanner kinds other than the three built-in ones. onPause
				// uses the same test to unregister it.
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
	 * Puts the scanned code into the name box and runs the same search as a typed name.
	 * mScannerReceiver also calls it.
	 */
	public void ReadBarCodeData(String barcodeStr) {
		if (barcodeStr == null)
			return;
		mEdtPName.setText(barcodeStr);
		startActOnFindProd();
	}

	public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_date:
				callDatePicker();
				break;
			case R.id.btn_find_prod:
				startActOnFindProd();
				break;
			case R.id.btn_del:
				deleteChecked();
				break;
			case R.id.btn_save:
				// Saving runs only while WMS items are pending and the two warehouses differ.
				if (mIsWMS && isValidSHouse())
					new SaveWMSTask().execute();
				break;
		}
	}

	private String getScodeOut() {
		return ViewUtil.getSpinTextCode(myapp, mSpinSHouseOut);
	}

	private String getScodeIn() {
		return ViewUtil.getSpinTextCode(myapp, mSpinSHouseIn);
	}

	/**
	 * Joins date, out code and in code with "/"; with warehouses 1 and 2 the key ends in "/1/2".
	 * queryList stores it and the spinner listener compares against it.
	 */
	private String getQueryKey() {
		return mBtnDate.getText().toString() + "/" + getScodeOut() + "/" + getScodeIn();
	}

	/**
	 * Compares the two warehouse codes as strings.
	 */
	private boolean isValidSHouse() {
		if (getScodeOut().equals(getScodeIn())) {
			ViewUtil.msgBox(this, "출고창고와 입고창고는 동일할 수 없습니다");
			return false;
		}
		return true;
	}

	/**
	 * Plan mode and normal mode check separate permission keys. This screen asks for level 1 to
	 * add, 2 to edit and 3 to delete.
	 */
	private boolean hasAuthz(int level) {
		return mIsPlanMode ? myapp.newAuthz.GetValue("StockMovePlanManageUC", level)
				: myapp.newAuthz.GetValue("StockMoveManageUC", level);
	}

	/**
	 * Requires different warehouses first. The out warehouse is passed as an int for the stock
	 * display, so its code must be numeric. REORDER_TO_FRONT brings an already running search
	 * screen forward instead of creating a new one.
	 */
	private void startActOnFindProd() {
		if (!isValidSHouse())
			return;
		Intent intent = new Intent(this, ProdFindAct.class);
		intent.putExtra("input_str", mEdtPName.getText().toString());
		intent.putExtra("get_fulldata", true);
		intent.putExtra("showstock", mSharePref.getBoolean("sale_show_stock", false));
		intent.putExtra("sthouse", Integer.parseInt(getScodeOut()));
		intent.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));
		intent.putExtra("bizmode", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, ACT_FIND_PROD);
	}

	/**
	 * Requires add permission (level 1). saveMode is the char 'A'.
	 */
	private void startActOnAdd(TblProd tblprod, int barcodetype, boolean automode) {
		if (!hasAuthz(1)) {
			ViewUtil.msgBox(this, "해당 메뉴 입력권한이 없습니다.");
			return;
		}

		Intent intent = new Intent(this, StockMoveEditProdAct.class);
		intent.putExtra("is_planmode", mIsPlanMode);
		intent.putExtra("saveMode", 'A');
		intent.putExtra("dealdate", mBtnDate.getText().toString());
		intent.putExtra("scode_o", getScodeOut());
		intent.putExtra("scode_i", getScodeIn());
		intent.putExtra("tblprod", tblprod);
		intent.putExtra("barcodetype", barcodetype);
		intent.putExtra("is_autosave", automode);

		// 같은 상품이 이미 있으면 합산
		if (mSharePref.getBoolean("sale_samepcode_sum", false)) {
			for (StockMoveEditMainItem item : mArrList) {
				if (item.pcode.equals(tblprod.code)) {
					intent.putExtra("is_same_existed", true);
					intent.putExtra("existed_code", item.code);
					intent.putExtra("existed_qnt", item.qnt);
					intent.putExtra("existed_box", item.boxqnt);
					intent.putExtra("existed_pice", item.piceqnt);
					intent.putExtra("existed_saleprice", item.saleprice);
					intent.putExtra("existed_saleamount", item.saleamount);
					break;
				}
			}
		}
		startActivityForResult(intent, ACT_PROD_ADD);
		// The search box is cleared right after the add screen is launched, when clear_search_word
		// is set.
		if (mSharePref.getBoolean("clear_search_word", false)) {
			mEdtPName.setText("");
		}
	}

	/**
	 * Requires edit permission (level 2). The row's code and udimidx identify the line to edit.
	 */
	private void startActOnEdit(int pos) {
		if (!hasAuthz(2)) {
			ViewUtil.msgBox(this, "해당 메뉴 수정권한이 없습니다.");
			return;
		}
		StockMoveEditMainItem item = mArrList.get(pos);
		Intent intent = new Intent(this, StockMoveEditProdAct.class);
		intent.putExtra("is_planmode", mIsPlanMode);
		intent.putExtra("saveMode", 'E');
		intent.putExtra("dealdate", mBtnDate.getText().toString());
		intent.putExtra("slipcode", item.code);
		intent.putExtra("udimidx", item.udimidx);
		intent.putExtra("sthouse", getScodeOut());
		startActivityForResult(intent, ACT_PROD_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any cancel ends a running multi-product add and drops the products that were not yet
		// added.
		if (resultCode == RESULT_CANCELED) {
			mMultiIndex = -1;
			mSelectedProds = null;
			return;
		}

		switch (requestCode) {
			case ACT_FIND_PROD:
				// A multi-selection stores the array and adds from index 0 in auto mode. A single
				// product clears multi mode and adds without auto mode.
				if (intent.getBooleanExtra("multi_selected", false)) {
					mSelectedProds = intent.getExtras().getParcelableArray("tblprod_multi");
					mMultiIndex = 0;
					startActOnAdd((TblProd) mSelectedProds[mMultiIndex], intent.getIntExtra("barcodetype", 0), true);
				} else {
					mSelectedProds = null;
					mMultiIndex = -1;
					startActOnAdd((TblProd) intent.getExtras().getParcelable("tblprod"), intent.getIntExtra("barcodetype", 0), false);
				}
				break;
			case ACT_PROD_ADD:
				// Reloads after every add, then moves to the next product. With three products the
				// indexes run 0, 1, 2; after the third add the index becomes 3, which is not below
				// 3, so multi mode resets.
				queryList();
				// 멀티모드면 다음 상품추가
				if (mMultiIndex != -1 && ++mMultiIndex < mSelectedProds.length) {
					startActOnAdd((TblProd) mSelectedProds[mMultiIndex], 0, true);
				} else {
					mMultiIndex = -1;
					mSelectedProds = null;
				}
				break;
			// Both an edited line (RESULT_OK) and a deleted one (result 1) come back here, and
			// both reload the list.
			case ACT_PROD_EDIT: // 수정(RESULT_OK), 삭제(1)
				queryList();
				break;
		}
	}

	private void queryList() {
		// Stored first, so spinner callbacks for the same date and warehouses do not query again.
		mLoadedKey = getQueryKey();

		String sql = "select s.nidx, s.pcode, p.name as pname, p.norm as pnorm, s.qty, s.qty_box, s.qty_ea, s.remarks";
		// Price and creator columns exist only in the normal table. The sale-price join is added
		// only when isUseStockMoveSaleamount is on outside plan mode.
		if (!mIsPlanMode) sql += ", s.price, IFNULL(s.data_creator,-1) as data_creator";
		if (myapp.isUseStockMoveSaleamount && !mIsPlanMode) sql += ", IFNULL(d.saleprice,0) as saleprice";
		sql += " from " + mTableName + " s inner join product_m p on s.pcode=p.code";
		if (myapp.isUseStockMoveSaleamount && !mIsPlanMode)
			sql += " left join product_d d on (d.pcode=s.pcode and d.ocode=s.ocode_i)";
		sql += " where s.dealdate=?";
		sql += " and s.ocode_i=?";
		sql += " and s.scode_o=?";
		sql += " and s.scode_i=?";
		sql += " order by s.nidx";

		// Parameters follow the placeholders: date, office code, out warehouse, in warehouse, with
		// both warehouse codes parsed as ints.
		new LoadTask().execute(sql, new Object[]{mBtnDate.getText().toString(), myapp.getOfcCode(), Integer.parseInt(getScodeOut()), Integer.parseInt(getScodeIn())});
	}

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
			// Cleared even when the request fails, so a null result shows an empty list.
			mArrList.clear();
			if (jsarr != null) {
				for (int i = 0; i < jsarr.length(); i++) {
					try {
						JSONObject row = jsarr.getJSONObject(i);
						double qnt = row.getDouble("qty");
						// Optional columns are read with has() because the plan-mode query leaves
						// them out. The sale amount is sale price times quantity, so 3 at 1500
						// gives 4500.
						double saleprice = row.has("saleprice") ? row.getDouble("saleprice") : 0;
						mArrList.add(new StockMoveEditMainItem(row.getInt("nidx"), row.getString("pcode"),
								row.getString("pname"), row.getString("pnorm"), qnt,
								row.getDouble("qty_box"), row.getDouble("qty_ea"), saleprice, saleprice * qnt,
								row.has("data_creator") ? row.getInt("data_creator") : -1,
								row.has("price") ? row.getDouble("price") : 0,
								row.getString("remarks"), 0));
					} catch (JSONException e) {
						e.printStackTrace();
						MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
						// Stops at the first bad row and keeps the rows read before it.
						break;
					}
				}
			}
			mListAdapt.notifyDataSetChanged();
			dispTotal();
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}

	private void dispTotal() {
		double total = 0;
		// The total is the sum of quantities over all listed rows.
		for (StockMoveEditMainItem item : mArrList) total += item.qnt;
		mTxtQntTot.setText(myapp.getQntFormat(total));
	}

	// 체크된 이동내역 삭제
	private void deleteChecked() {
		// Checks run in order: a selection, delete permission (level 3), the expiry add-on being
		// off, then a confirmation. Positions are taken now, and the row codes are read from
		// mArrList only when the user confirms.
		final ArrayList<Integer> positions = mListAdapt.getCheckedPositions();
		if (positions.size() == 0) {
			MJToast.Show(getApplicationContext(), "선택된 자료가 없습니다.");
			return;
		}
		if (!hasAuthz(3)) {
			MJToast.Show(getApplicationContext(), "해당 메뉴 삭제권한이 없습니다.");
			return;
		}
		if (myapp.getAddonExpriation()) { // 소비기한 출고내역은 상품별 수정화면에서 정리된다.
			ViewUtil.msgBox(this, "소비기한 관리 사용중에는 상품을 선택하여 삭제해 주십시오.");
			return;
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("삭제");
		adb.setMessage("선택한 " + positions.size() + "건을 정말 삭제하시겠습니까?");
		adb.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String[] codes = new String[positions.size()];
				for (int i = 0; i < codes.length; i++) codes[i] = String.valueOf(mArrList.get(positions.get(i)).code);
				new DelTask().execute(codes);
			}
		});
		adb.setNegativeButton("아니오", null);
		adb.show();
	}

	private class DelTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... codes) {
			// Deletes one row per script call and stops at the first reply that does not start
			// with "[ok]", returning that reply ("null" when none came). Rows deleted before the
			// failure stay deleted, and the list reloads either way.
			for (String code : codes) {
				String retval = WebUtil.getSqlFunc(mIsPlanMode ? "sql_stock_moveplan_del.php" : "sql_stock_move_del.php", new String[]{code});
				if (retval == null || !retval.startsWith("[ok]"))
					return String.valueOf(retval);
			}
			return "[ok]";
		}

		@Override
		protected void onPostExecute(String retval) {
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
			if (!retval.startsWith("[ok]")) {
				new AlertDialog.Builder(StockMoveEditAct.this).setTitle("처리실패")
						.setMessage(retval).setPositiveButton("확인", null).show();
			} else {
				MJToast.Show(getApplicationContext(), getString(R.string.succ_del));
			}
			queryList();
		}
	}

	// WMS 선택 품목 일괄 이동저장 (StockMoveEditProdAct.SaveTask 와 같은 스크립트/렉 갱신)
	private class SaveWMSTask extends AsyncTask<Void, Void, String> {
		private String mDealDate, mScodeOut, mScodeIn;
		private int mSavedCount = 0;

		@Override
		protected void onPreExecute() {
			// The date and warehouse codes are captured on the UI thread because doInBackground
			// must not read views.
			mDealDate = mBtnDate.getText().toString();
			mScodeOut = getScodeOut();
			mScodeIn = getScodeIn();
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			boolean isIn = mRackType.equals("In");
			for (WMS_Find_Data data : mListWMSData) {
				// For "In" the item's rack and rack case are the destination and the source side
				// gets -1; for "Out" it is the reverse.
				int rackIn = isIn ? data.rcode : -1, rackOut = isIn ? -1 : data.rcode;
				int rackCaseIn = isIn ? data.rccode : -1, rackCaseOut = isIn ? -1 : data.rccode;
				// For "In" the move goes from the chosen out warehouse into the item's warehouse;
				// for "Out" it goes from the item's warehouse to the chosen in warehouse. The
				// selected quantity is sent in two positions.
				String[] tempData = {"0",
						mDealDate,
						myapp.getOfcCodeStr(),
						myapp.getOfcCodeStr(),
						isIn ? mScodeOut : String.valueOf(data.scode),
						isIn ? String.valueOf(data.scode) : mScodeIn,
						String.valueOf(data.pcode),
						String.valueOf(data.selectQnt),
						String.valueOf(data.buyPrice),
						myapp.getEmpCode(),
						"0",
						String.valueOf(data.selectQnt),
						"",
						"",
						Integer.toString(rackIn),
						Integer.toString(rackOut)};
				String retval = WebUtil.getSqlFunc("sql_stock_move_ins.php", tempData);
				if (retval == null || !retval.startsWith("[ok]"))
					return String.valueOf(retval);
				// With the WMS add-on, the new row's code is read from the reply after ";code="
				// and the rack and rack-case columns of that row are updated.
				if (myapp.getAddonWMS()) {
					String code = WebUtil.parseData(retval, ";code=");
					String sql = "UPDATE stock_move AS s SET  s.rcode_o = ?";
					sql += " ,s.rcode_i = ?";
					sql += " ,s.rccode_o = ?";
					sql += " ,s.rccode_i = ?";
					sql += " WHERE s.nidx = ?";
					WebUtil.getSqlExec(sql, rackOut, rackIn, rackCaseOut, rackCaseIn, Integer.parseInt(code));
				}
				// Counted only after a successful insert, so onPostExecute knows how many items to
				// drop.
				mSavedCount++;
			}
			return "[ok]";
		}

		@Override
		protected void onPostExecute(String retval) {
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
			if (!retval.startsWith("[ok]")) {
				// With 5 items and a failure on the third, mSavedCount is 2, so items 3 to 5 stay
				// for the next press of save.
				mListWMSData.subList(0, mSavedCount).clear(); // 이미 저장된 품목은 다시 저장하지 않음
				new AlertDialog.Builder(StockMoveEditAct.this).setTitle("처리실패")
						.setMessage(retval).setPositiveButton("확인", null).show();
				return;
			}
			// 한번만 저장되도록 WMS 모드 종료, 호출한 화면은 RESULT_OK 로 목록을 갱신한다.
			mIsWMS = false;
			findViewById(R.id.btn_save).setVisibility(View.GONE);
			setResult(RESULT_OK);
			MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
			queryList();
		}
	}

	private AdapterView.OnItemSelectedListener sHouseSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Reloads only when the date/warehouse key differs from the last one loaded.
			if (!mLoadedKey.equals(getQueryKey())) queryList();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private void callDatePicker() {
		String sBDate = mBtnDate.getText().toString();
		// Same fixed-position yyyy-MM-dd parsing as the save date; the month is lowered by one for
		// the zero-based picker.
		new DatePickerDialog(this, mDateSetListener, Integer.parseInt(sBDate.substring(0, 4)),
				Integer.parseInt(sBDate.substring(5, 7)) - 1, Integer.parseInt(sBDate.substring(8, 10))).show();
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int aYear, int aMonth, int aDay) {
			mBtnDate.setText(String.format("%04d-%02d-%02d", aYear, aMonth + 1, aDay));
			// A date change always reloads, and queryList stores the new key.
			queryList();
		}
	};

	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only barcode-read messages are handled. A null barcode is ignored by
			// ReadBarCodeData.
			if (intent.getIntExtra("msgwhat", 0) == MyApp.SCANNER_BARCODE_READ) { // 스캔한 데이터
				ReadBarCodeData(intent.getStringExtra("msgdata"));
			}
		}
	};
}
