/*
 * Runs one stock-take (physical count) entry screen for a single product on a given deal date and
 * warehouse, in add mode 'A' or edit mode 'E' as chosen by the launching intent. In edit mode
 * LoadTask fetches the stored record; in add mode the product may come with the intent or from
 * ProdFindAct. The box and piece fields drive the total through the product's pack quantity,
 * isValidate copies the fields into mTblStockTakeNew, SaveTask sends it to a server script, and on
 * success the record goes back to the caller through setResult. LoadStockCurrent separately sums
 * server movement tables to show the product's current stock, and DelTask removes an edited
 * record.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblStockTake;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StockTakeEditProdAct extends Jego3SAppCompatActivity {
	/**
	 * Request code for the product search started by startActOnFindProd and matched in
	 * onActivityResult.
	 */
	private final int ACT_FIND_PROD = 0;
	private MyApp myapp;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDiag;
	private EditText mEdtPName, mEdtPNorm, mEdtBoxQnt, mEdtPiceQnt, mEdtQnt, mCurQnt;
	private TextView mLblCurQnt;
	private TblProd mTblProd;
	/**
	 * Set from the "prodset" extra in add mode; when true, onCreate saves at once and skips the
	 * rest of its screen setup.
	 */
	private boolean mIsProdSet;
	/**
	 * Initial piece quantity for the prodset case, read only when mIsProdSet is true and used by
	 * DispProdInfo in place of 1.
	 */
	private double mProdSetQnt;
	/**
	 * 'A' for add or 'E' for edit, taken from the "saveMode" extra; any other value makes
	 * initGetIntent fail and the activity finish.
	 */
	private char mSaveMode = ' ';
	/**
	 * Working record: filled from the intent, from LoadTask or from isValidate, then sent by
	 * SaveTask and returned to the caller.
	 */
	private TblStockTake mTblStockTakeNew = new TblStockTake();
	/**
	 * Snapshot cloned in LoadTask right after the stored values are read; isValidate compares
	 * against it to detect an unchanged edit.
	 */
	private TblStockTake mTblStockTakeOld = new TblStockTake();
	/**
	 * mIsLoaded gates both text watchers so that text set during loading does not clear the
	 * product tag or recompute the total; mIsStockTakeAccure mirrors the "stock_take_accrue"
	 * preference.
	 */
	private boolean mIsLoaded = false, mIsStockTakeAccure;
	/**
	 * When a record already exists for the same date, product, office and warehouse, these hold
	 * its nidx and quantity, and SaveTask then updates that record instead of inserting.
	 */
	Boolean mIsSameExisted = false;
	int mSameExistedCode = 0;
	double mSameExistedQnt = 0;
	/**
	 * Product code that came with the intent; SaveTask skips the duplicate lookup while the chosen
	 * product still equals it.
	 */
	String mIntentPassPCode = null;
	private String mScannerKind = "";
	/**
	 * Value of the "rcode" extra, -1 if absent; after an insert it is written into
	 * stock_check.rcode when the WMS addon is on.
	 */
	private int mRcode = -1 ;
	private Toolbar mTopToolbar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (((MyApp) getApplication()).isUseNewLayOut) {
			setContentView(R.layout.stock_take_edit_prod_new);
		} else {
			setContentView(R.layout.stock_take_edit_prod);
		}

		// Must run before initGetIntent, which sets text on these views and reads myapp.
		initActivityCommon();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
		mScannerKind = mSharePref.getString("scaner_kind", "none");
        // Scanner setup follows the "scaner_kind" preference; with the default "none" no branch
        // runs.
        if (myapp.isUseScanner()) {
           if (mScannerKind.equals("XPDA")) {
               MyApp.mXPDAScanner.InitObject();
            } else if (mScannerKind.equals("PM500")) {
                PM500ScannerUtill.InitObject();
            } else if (mScannerKind.equals("PM90")) {
                PM90ScannerUtill.InitObject();
            }
		}

		// Any missing required extra ends the activity here so no task or listener is started.
		if (!initGetIntent()) {
			finish();
			return;
		}

		// A product-set entry is saved straight away; on success SaveTask finishes the activity,
		// so the toolbar, listeners and stock lookup are not needed.
		if(mIsProdSet){
			saveDb();
			return;
		}

		// Autosave in add mode starts the save but does not return, so setup continues until
		// SaveTask finishes the activity.
		if (mSharePref.getBoolean("stock_take_autosave", false))
			if(mSaveMode == 'A'){
				saveDb();
			}

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindProd();
				return true;
			}

		});
		// Started in both modes. It reads mTblProd.code in the background, and with the serial
		// executor used by AsyncTask.execute it runs after an edit-mode LoadTask has filled
		// mTblProd.
		new LoadStockCurrent().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes the screen whenever no employee code is set, since saves send that code to the
		// server.
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())){
			finish();
		}
	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}

	private void initViews() {
		mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
		mEdtPName.addTextChangedListener(txtPNameWatcher);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);
		mEdtPNorm = (EditText) findViewById(R.id.txt_prod_norm);
		mEdtBoxQnt = (EditText) findViewById(R.id.txt_boxqnt);
		mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
		mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtPiceQnt = (EditText) findViewById(R.id.txt_piceqnt);
		mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
		mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtQnt = (EditText) findViewById(R.id.txt_qnt);
		mCurQnt = (EditText) findViewById(R.id.txt_curqnt);
		mLblCurQnt = (TextView) findViewById(R.id.lbl_curqnt);
		// When quantities carry decimals, the piece field accepts decimal and signed input;
		// otherwise the layout's input type stays.
		if (myapp.getQntDecNum() > 0)
			mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
		mEdtPiceQnt.requestFocus();

		if (myapp.isUseNewLayOut) {
			mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
		}

	}

	/**
	 * The duplicate-record state is reset on each call so that only the extras of this intent
	 * decide it.
	 */
	private boolean initGetIntent() {
		Intent intent = getIntent();
		mIsSameExisted = false;
		mSameExistedCode = 0;
		mIntentPassPCode = null;
		mSameExistedQnt = 0;
		// A deal date is required in both modes; it keys the duplicate lookup and bounds the stock
		// query.
		String tmps = intent.getStringExtra("dealdate");
		if (tmps == null) {
			MJToast.Show(getApplicationContext(), "실사일자 값이 넘어오지 않았습니다.");
			return false;
		}
		mTblStockTakeNew.dealdate = tmps;
		mRcode = intent.getIntExtra("rcode", -1);
		mSaveMode = intent.getCharExtra("saveMode", ' ');
		mIsStockTakeAccure = mSharePref.getBoolean("stock_take_accrue", false);
		switch (mSaveMode) {
		case 'A':
			// The "(누적)" title is used only when accrual is enabled for the app and the accrue
			// preference is off, the same pair that makes SaveTask send "1".
			if(myapp.isUseStockTakeAccrue() && !mIsStockTakeAccure){
				setTitle(getTitle() + " - 재고실사 등록 (누적)");
				if (myapp.isUseNewLayOut) {
					// mTopToolbar is assigned in initViews only for the new layout, hence the same
					// guard.
					mTopToolbar.setTitle(" - 재고실사 등록 (누적)");
				}
			}else {
				setTitle(getTitle() + " - 재고실사 등록 (수정)");
				if (myapp.isUseNewLayOut) {
					mTopToolbar.setTitle(" - 재고실사 등록 (수정)");
				}
			}
			tmps = intent.getStringExtra("scode");
			if (tmps == null) {
				MJToast
						.Show(getApplicationContext(), "창고 코드 값이 넘어오지 않았습니다.");
				return false;
			}
			// The warehouse code arrives as a string and is parsed here; a non-numeric value
			// throws.
			mTblStockTakeNew.scode = Integer.parseInt(tmps);
			mTblProd = intent.getExtras().getParcelable("tblprod");
			mIsProdSet = intent.getBooleanExtra("prodset", false);
			if (mIsProdSet) {
				mProdSetQnt = intent.getDoubleExtra("prodset_qnt" , 0);
			}
			if (mTblProd != null) {
				mIntentPassPCode = mTblProd.code;
				// updateTotal is true because mIsLoaded is still false, so txtQntWatcher would not
				// fill the total field.
				DispProdInfo(intent.getIntExtra("barcodetype", 0), true);
				// The caller may already know of an existing record; SaveTask keeps that knowledge
				// while the product is unchanged.
				mIsSameExisted = intent.getBooleanExtra("is_same_existed", false);
				if (mIsSameExisted) {
					mSameExistedCode = intent.getIntExtra("existed_code", 0);
					mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0);
				}
			}
			// Add mode has nothing to fetch, so the watchers are enabled at once.
			mIsLoaded = true;
			break;

		case 'E':
			if ( myapp.isUseStockTakeAccrue() && !mIsStockTakeAccure ) {
				setTitle(getTitle() + " - 재고실사 수정 (누적)");
			}else{
				setTitle(getTitle() + " - 재고실사 수정 (수정)");
			}

			Button btn = (Button) findViewById(R.id.btn_del);
			btn.setVisibility(View.VISIBLE);

			if (myapp.isUseNewLayOut) {
				btn = (Button) findViewById(R.id.btn_del);
				btn.setPadding(110, 0, 110, 0);
				btn = (Button) findViewById(R.id.btn_save);
				btn.setPadding(110, 0, 110, 0);
			}

			// A zero slip code counts as missing, since it would not match any stock_check row.
			int tmpi = intent.getIntExtra("slipcode", 0);
			if (tmpi == 0) {
				MJToast
						.Show(getApplicationContext(), "전표코드 값이 넘어오지 않았습니다.");
				return false;
			}
			mTblStockTakeNew.code = tmpi;
			// Stored current stock is passed to LoadTask through curStock and copied into
			// mTblProd.curQnt there.
			mTblStockTakeNew.curStock = intent.getDoubleExtra("curstock", 0);
			mIntentPassPCode = mTblStockTakeNew.pcode;
			// Fields and mIsLoaded are set only in LoadTask's onPostExecute after the fetch.
			new LoadTask().execute();
			break;

		default:
			MJToast
					.Show(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.");
			return false;
		}
		return true;
	}

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView exampleView, int actionId,
				KeyEvent event) {
			// An actionId of 0 (IME_NULL) comes from a plain Enter key event, so only IME actions
			// trigger search or save; returning false leaves default handling in place.
			if (actionId > 0) {
				switch (exampleView.getId()) {
				case R.id.txt_prod_name:
					startActOnFindProd();
					break;
				case R.id.txt_boxqnt:
				case R.id.txt_piceqnt:
					saveDb();
					break;
				}
			}
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled search leaves the current product and quantities untouched.
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {
		case ACT_FIND_PROD:
			mTblProd = intent.getExtras().getParcelable("tblprod");
			// updateTotal is false because mIsLoaded is normally true here, so txtQntWatcher
			// recomputes the total as box and piece text are set.
			DispProdInfo(intent.getIntExtra("barcodetype", 0), false);
			break;
		}
	}

	private void DispProdInfo(int barcodeType, Boolean updateTotal) {
		// The tag is cleared first so txtPNameWatcher returns early on this setText; the tag is
		// then set to the code, marking the name as resolved.
		mEdtPName.setTag(null);
		mEdtPName.setText(mTblProd.name);
		mEdtPName.setTag(mTblProd.code);
		mEdtPNorm.setText(mTblProd.norm);
		// Default quantity: 1 piece, or the prodset quantity, then 0 under "sale_qnt_empty", then
		// the product's amount under "stocktake_multiprod_input".
		double qntPice = 1;
		if(mIsProdSet) qntPice = mProdSetQnt;
		double qntBox = 0;
		boolean isFocusBox = false;
		if (mSharePref.getBoolean("sale_qnt_empty", false) == true) {
			qntPice = 0;
		}

		if(mSharePref.getBoolean("stocktake_multiprod_input", false)){
			qntPice = mTblProd.amount;
		}

		// With a pack size of at least 1, barcode type 1 gives 1 piece and type 2 gives 1 box with
		// focus on the box field. Other types move the default into boxes unless "sale_pice_focus"
		// is set: with packqnt 12 and a default of 1 this gives box 1, piece 0, total 12.
		if (mTblProd.packqnt >= 1) {
			switch (barcodeType) {
			case 1:// 바코드에 의해 처음 수량을 1로
				qntPice = 1;
				break;
			case 2:// 박스바코드는 박스 1개로, 박스에 포커스
				qntBox = 1;
				qntPice = 0;
				isFocusBox = true;
				break;
			default:
				if (mSharePref.getBoolean("sale_pice_focus", false) == true) {
					qntBox = 0;
				} else {
					qntBox = qntPice;
					qntPice = 0;
					isFocusBox = true;
				}
				break;
			}
		} else {
			// Products without a pack size cannot be counted in boxes.
			ViewUtil.setEnabled(mEdtBoxQnt, false);
			qntBox = 0;
		}

		// Zero is shown as an empty field, so the user types without deleting a 0.
		if(qntBox == 0){
			mEdtBoxQnt.setText("");
		}else{
			mEdtBoxQnt.setText(myapp.getDecFormat(qntBox));
		}

		if(qntPice == 0){
			mEdtPiceQnt.setText("");
		}else{
			mEdtPiceQnt.setText(myapp.getQntFormat(qntPice));
			// For products with bmanage 20 the piece field shows the product amount rather than
			// the computed quantity.
			if(mTblProd.bmanage == 20) {
				mEdtPiceQnt.setText(myapp.getQntFormat( mTblProd.amount));
			}
		}

		if (updateTotal) {
			// Total equals boxes times pack size plus pieces, for example 2 boxes × 10 + 3 pieces
			// = 23; for bmanage 20 the amount replaces it.
			mEdtQnt.setText(myapp.getQntFormat(qntBox * mTblProd.packqnt + qntPice));
			if(mTblProd.bmanage == 20){
				mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
			}
		}

		// Current stock is shown only under the "sale_show_stock" preference; LoadStockCurrent may
		// later overwrite this value.
		if(mSharePref.getBoolean("sale_show_stock", false)) {
			String curQnt = myapp.getQntFormat(mTblProd.curQnt);
			mCurQnt.setText(curQnt);
			mLblCurQnt.setVisibility(View.VISIBLE);
			mCurQnt.setVisibility(View.VISIBLE);
		}

		if (isFocusBox) {
			mEdtBoxQnt.selectAll();
			mEdtBoxQnt.requestFocus();
		} else {
			mEdtPiceQnt.selectAll();
			mEdtPiceQnt.requestFocus();
		}
	}

	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			// Deleting requires permission level 3 on "StockCheckManageUC", and saving below
			// requires level 1.
			if (!myapp.newAuthz.GetValue("StockCheckManageUC", 3)) {
				MJToast.Show(getApplicationContext(), "해당 메뉴 삭제권한이 없습니다.");
				break;
			}else {
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
					alt_bld.setTitle("삭제");
					alt_bld.setMessage("정말 삭제하시겠습니까?");
					alt_bld.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The delete button is made visible only in edit mode, where code
							// holds the loaded slip code.
							new DelTask().execute(String.valueOf(mTblStockTakeNew.code));
						}
					});
					alt_bld.setNegativeButton("아니오", null);
					alt_bld.show();
			}
			break;

		case R.id.btn_find_prod:
			startActOnFindProd();
			break;

		case R.id.btn_save:
			if (!myapp.newAuthz.GetValue("StockCheckManageUC", 1)) {
				MJToast.Show(getApplicationContext(), "해당 메뉴 입력권한이 없습니다.");
				break;
			}else {
					saveDb();
			}
			break;

		default:
			break;
		}
	}

	private void startActOnFindProd(){
		Intent intent = new Intent(this, ProdFindAct.class);
		// An untagged name is unresolved text, so it is passed to the search screen as its input
		// string.
		if (mEdtPName.getTag() == null) {
			intent.putExtra("input_str", mEdtPName.getText().toString());
		}
		intent.putExtra("get_fulldata", true);
		intent.putExtra("showstock", true);
		// Passes the warehouse so the search can show stock for it, matching the "showstock" flag.
		intent.putExtra("sthouse", mTblStockTakeNew.scode);
		intent.putExtra("bizmode", 1);
		// Brings an existing search screen forward instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, ACT_FIND_PROD);
	}
	private TextWatcher txtPNameWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Once loaded, editing a resolved product name drops its code and norm, so isValidate
			// rejects it until a new search tags it again.
			if (!mIsLoaded)
				return;
			if (mEdtPName.getTag() == null)
				return;
			mEdtPName.setTag(null);
			mEdtPNorm.setText(null);
		}
	};

	private TextWatcher txtQntWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Before loading or without a product there is no pack size to compute with.
			if (!mIsLoaded || mTblProd == null)
				return;
			// Boxes are parsed with 0 decimals and pieces with the app's quantity decimals; with
			// packqnt 6, box 3 and piece 2 the total becomes 20.
			double qntbox = ViewUtil.parseDouble(mEdtBoxQnt, 0);
			double qntpice = ViewUtil.parseDouble(mEdtPiceQnt, myapp
					.getQntDecNum());
			mEdtQnt.setText(myapp.getQntFormat(qntbox * mTblProd.packqnt + qntpice));
		}
	};

	private boolean isValidate() {
		// Name and total must be non-empty and the name must carry a product code from a search.
		if (ViewUtil.isEditEmpty("상품명", mEdtPName.getText(), this))
			return false;
		if (ViewUtil.isEditEmpty("수량", mEdtQnt.getText(), this))
			return false;
		if (mEdtPName.getTag() == null) {
			ViewUtil.msgBox(this,
					"상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
			return false;
		}
		double boxQty = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0);
		double piceQty = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)",
				myapp.getQntDecNum());
		double qnty = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp
				.getQntDecNum());
		// The total must equal boxes × pack size + pieces exactly, for example 23 for 2 boxes of
		// 10 and 3 pieces; any mismatch stops the save.
		if (qnty != boxQty * mTblProd.packqnt + piceQty) {
			ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
			return false;
		}
		// Only after all checks pass are the field values copied into the working record.
		mTblStockTakeNew.boxqnt = boxQty;
		mTblStockTakeNew.piceqnt = piceQty;
		mTblStockTakeNew.qnt = qnty;
		mTblStockTakeNew.pcode = mEdtPName.getTag().toString();
		mTblStockTakeNew.pname = mEdtPName.getText().toString();
		mTblStockTakeNew.pnorm = mEdtPNorm.getText().toString();
		// An edit with no change is rejected only when accrual is enabled and the accrue
		// preference is on; otherwise an unchanged save is still sent.
		if (mSaveMode == 'E'
				&& mTblStockTakeNew.equals(mTblStockTakeOld)
				&& myapp.isUseStockTakeAccrue()
				&& mIsStockTakeAccure ) {
			ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
			return false;
		}

		return true;
	}

	private void saveDb() {
		if (!isValidate())
			return;
		// Validation runs on the UI thread because it reads views and may show dialogs; only the
		// server call runs in the background.
		new SaveTask().execute("");
	}

	private void succedSave() {
		// The returned record carries the product's current stock as last fetched.
		mTblStockTakeNew.curStock = mTblProd.curQnt;
		MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
		Intent intent = new Intent();
		intent.putExtra("tblstocktake", mTblStockTakeNew);
		// Tells the caller whether an existing record was updated rather than a new one inserted.
		intent.putExtra("is_same_existed", mIsSameExisted);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		private String mErrMsg;

		@Override
		protected void onPreExecute() {
			mErrMsg = "";
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Fetches the stored line with product and price data, joining product_d on the same
			// office code as the stock_check row.
			StringBuilder whereSql = new StringBuilder();
			whereSql.append("select s.scode, s.pcode, s.qty, s.remarks,");
			whereSql.append(" p.name as pname, p.norm as pnorm, p.code2, p.pce_bcode1,");
			whereSql.append(" p.tax_yn, p.packqty, d.buyprice, d.saleprice, d.baseprice");
			whereSql.append(" from stock_check s");
			whereSql.append(" inner join product_m p on s.pcode=p.code");
			whereSql.append(" inner join product_d d on (p.code=d.pcode and s.ocode=d.ocode)");
			whereSql.append(" where s.nidx=");
			whereSql.append(String.valueOf(mTblStockTakeNew.code));
			JSONObject joData0 = WebUtil.getJSObjectSQL(whereSql.toString());
			// No row means the slip no longer exists; onPostExecute then shows the message and
			// finishes.
			if (joData0 == null) {
				mErrMsg = "전표자료를 찾을 수 없습니다.";
				return false;
			}

			try {
				mTblStockTakeNew.scode = joData0.getInt("scode");
				mTblStockTakeNew.pcode = joData0.getString("pcode");
				mTblStockTakeNew.pname = joData0.getString("pname");
				mTblStockTakeNew.pnorm = joData0.getString("pnorm");
				mTblStockTakeNew.qnt = joData0.getDouble("qty");
				double packQty = joData0.getDouble("packqty");
				double qntPice = 0, qntBox = 0;
				// The stored total is split back into boxes and pieces, for example qty 25 with
				// packqty 12 gives 1 piece and (25 − 1) / 12 = 2 boxes; without a pack size it is
				// all pieces.
				if (packQty >= 1) {
					qntPice = mTblStockTakeNew.qnt % packQty;
					qntBox = (mTblStockTakeNew.qnt - qntPice) / packQty;
				} else {
					qntPice = mTblStockTakeNew.qnt;
				}
				mTblStockTakeNew.boxqnt = qntBox;
				mTblStockTakeNew.piceqnt = qntPice;
				mTblStockTakeNew.bigo = joData0.getString("remarks");
				// Cloned before any user edit so isValidate can compare against the stored values.
				mTblStockTakeOld = (TblStockTake) mTblStockTakeNew.clone();
				mTblProd = new TblProd();
				mTblProd.code = joData0.getString("pcode");
				mTblProd.code2 = joData0.getString("code2");
				mTblProd.bcode = joData0.getString("pce_bcode1");
				mTblProd.name = joData0.getString("pname");
				mTblProd.norm = joData0.getString("pnorm");
				mTblProd.taxmode = joData0.getInt("tax_yn");
				mTblProd.packqnt = packQty;
				mTblProd.buyprice = joData0.getDouble("buyprice");
				mTblProd.saleprice = joData0.getDouble("saleprice");
				mTblProd.baseprice = joData0.getDouble("baseprice");
				// No stock query runs here; the current stock comes from the intent's curstock
				// extra.
				mTblProd.curQnt = mTblStockTakeNew.curStock;
			} catch (JSONException e) {
				e.printStackTrace();
				mErrMsg = "통신오류!\n" + e.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
			// The screen cannot work without the record, so any failure closes it.
			if (!result) {
				MJToast.Show(getApplicationContext(), mErrMsg);
				finish();
				return;
			}

			mEdtPName.setText(mTblStockTakeNew.pname);
			mEdtPName.setTag(mTblStockTakeNew.pcode);
			mEdtPNorm.setText(mTblStockTakeNew.pnorm);
			// Mirrors DispProdInfo: products without a pack size cannot be counted in boxes.
			if(mTblProd.packqnt < 1){
				ViewUtil.setEnabled(mEdtBoxQnt, false);
			}
			if (mTblStockTakeNew.boxqnt == 0) {
				mEdtBoxQnt.setText("");
			} else {
				mEdtBoxQnt.setText(myapp.getDecFormat(mTblStockTakeNew.boxqnt));
			}
			if (mTblStockTakeNew.piceqnt == 0) {
				mEdtPiceQnt.setText("");
			} else {
				mEdtPiceQnt.setText(myapp.getQntFormat(mTblStockTakeNew.piceqnt));
			}
			// Set directly because the watchers are still disabled while mIsLoaded is false.
			mEdtQnt.setText(myapp.getQntFormat(mTblStockTakeNew.qnt));

			if(mSharePref.getBoolean("sale_show_stock", false)) {
				String curQnt = myapp.getQntFormat(mTblProd.curQnt);
				mCurQnt.setText(curQnt);
			}

			// Focus goes to whichever field holds the stored count, boxes first.
			if (mTblStockTakeNew.boxqnt != 0) {
				mEdtBoxQnt.selectAll();
				mEdtBoxQnt.requestFocus();
			} else {
				mEdtPiceQnt.selectAll();
				mEdtPiceQnt.requestFocus();
			}
			// Enabled last so none of the setText calls above triggered the watchers.
			mIsLoaded = true;
		}
	}

	private class DelTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The server reply begins with "[ok]" on success; any other text is shown as the
			// failure message.
			return WebUtil.getSqlFunc("sql_stock_take_del.php", new String[] { params[0] });
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!result.startsWith("[ok]")) {
					new AlertDialog.Builder(StockTakeEditProdAct.this)
							.setTitle("처리실패").setMessage(result)
							.setPositiveButton("확인", null).show();
					return;
				}
				succedDel();
			} finally {
				// Runs after either branch, so the progress dialog closes on failure too.
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
			}
		}
	}

	private void succedDel() {
		MJToast.Show(getApplicationContext(), getString(R.string.succ_del));
		// Result code 1 (RESULT_FIRST_USER) lets the caller tell a delete from a save, which
		// returns RESULT_OK.
		setResult(1);
		finish();
	}

	private class SaveTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {
			if(mSaveMode == 'A' ){
				// In add mode the server is asked for an existing line with the same date,
				// product, office and warehouse unless the intent already settled that for this
				// product.
				if ( mIntentPassPCode== null  || !mIntentPassPCode.equals(mTblStockTakeNew.pcode) ) {
					mIsSameExisted = false;
					StringBuilder whereSql = new StringBuilder();
					whereSql.append("select nidx,qty from stock_check where");
					whereSql.append(" dealdate='");
					whereSql.append(mTblStockTakeNew.dealdate);
					whereSql.append("' and pcode='");
					whereSql.append(mTblStockTakeNew.pcode);
					whereSql.append("' and ocode=");
					whereSql.append(myapp.getOfcCodeStr());
					whereSql.append(" and scode=");
					whereSql.append(String.valueOf(mTblStockTakeNew.scode));

					JSONObject joData0 = WebUtil.getJSObjectSQL(whereSql.toString());
					if (joData0 != null) {
						try {
							mIsSameExisted = true;
							mSameExistedCode = joData0.getInt("nidx");
							mSameExistedQnt = joData0.getDouble("qty");
						} catch (JSONException e) {
							e.printStackTrace();
							MJToast.Show(getApplicationContext(),
									"통신오류!\n" + e.getMessage());
						}
					}
				}
			}

			// An existing line is updated under its own nidx instead of creating a second line for
			// the same key.
			if (mIsSameExisted) {
				mTblStockTakeNew.code = mSameExistedCode;
			}
			// "0" is sent only when accrual is enabled and the accrue preference is on; in every
			// other case "1" is sent.
			String isAccrue = "1";
			if ( myapp.isUseStockTakeAccrue() && mIsStockTakeAccure) {
				isAccrue = "0";
			}
			// Parameter order expected by the scripts: code, date, office, warehouse, product,
			// quantity, remarks, employee, accrue flag.
			String[] actParam = new String[] {
					String.valueOf(mTblStockTakeNew.code),
					mTblStockTakeNew.dealdate, myapp.getOfcCodeStr(),
					String.valueOf(mTblStockTakeNew.scode),
					mTblStockTakeNew.pcode, String.valueOf(mTblStockTakeNew.qnt),
					mTblStockTakeNew.bigo,String.valueOf(myapp.getEmpCode()),
					isAccrue };
			String funcName = "sql_stock_take_edit_new.php";
			// Only a new line uses the insert script; edits and duplicates use the edit script.
			if (mSaveMode == 'A' && !mIsSameExisted)
				funcName = "sql_stock_take_ins_new.php";
			String responseStr = WebUtil.getSqlFunc(funcName, actParam);


			try {
				// With the WMS addon, a successful add also writes mRcode into the inserted or
				// updated line found through the code in the reply.
				if(myapp.getAddonWMS()) {
					if (responseStr.startsWith("[ok]")) {
						// rcode update
						if (mSaveMode == 'A') {

							String code = WebUtil.parseData(responseStr, ";code=", StockTakeEditProdAct.this);
							if (!TextUtils.isEmpty(code)) {
								StringBuilder upd = new StringBuilder();
								upd.append("UPDATE stock_check AS s");
								upd.append(" SET s.rcode = " + mRcode);
								upd.append(" WHERE");
								upd.append(" s.nidx = " + code);

								WebUtil.getSqlExec(upd.toString());
							}
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
				// Any exception here replaces the server reply with an error text, so
				// onPostExecute reports a failure.
				responseStr = "rcode 저장 오류\n" + e.getMessage();
				}


			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!result.startsWith("[ok]")) {
					new AlertDialog.Builder(StockTakeEditProdAct.this)
							.setTitle("처리실패").setMessage(result)
							.setPositiveButton("확인", null).show();
					return;
				}
				// A fresh insert takes its new nidx from the ";code=" part of the reply.
				if (mSaveMode == 'A' && !mIsSameExisted) {
					String tmpStr = WebUtil.parseData(result, ";code=", StockTakeEditProdAct.this);
					if (tmpStr == null)
						return;
					mTblStockTakeNew.code = Integer.parseInt(tmpStr);
				}
				// The quantity reported by the server replaces the typed one before the record is
				// returned; a missing value returns without finishing.
				String tmpStr = WebUtil.parseData(result, ";qnt=", StockTakeEditProdAct.this);
				if (tmpStr == null)
					return;
				mTblStockTakeNew.qnt = Double.parseDouble(tmpStr);
				succedSave();
			} finally {
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
			}
		}
	}

	private class LoadStockCurrent extends AsyncTask<Void, Void, Double> {

		/**
		 * This field shadows the activity's progress dialog, so this task shows and dismisses its
		 * own.
		 */
		ProgressDialog mProgDiag;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			mProgDiag = new ProgressDialog(StockTakeEditProdAct.this);
			mProgDiag.setTitle("조회중");
			mProgDiag.setMessage("현재 재고를 조회 중 입니다.");
			mProgDiag.show();
		}

		@Override
		protected Double doInBackground(Void... voids) {
			Double curQnt = null;
			Boolean isFirst = false;
			try {
				String basicDate;
				// "000000" as the last basic month means no closing exists, so movements are
				// counted from "1900-01-01".
				if ("000000".equals(myapp.getLastBasicMonth())) {
					basicDate = "1900-01-01";
				} else {
					// The deal date is reduced to a yyyymm integer, taking the first six digits
					// after the dashes are removed.
					int lastBasicDate = Integer.parseInt(mTblStockTakeNew.dealdate.replaceAll("-", "").substring(0, 6));
					if (TextUtils.isEmpty(mTblStockTakeNew.dealdate)
							|| lastBasicDate > Integer.parseInt(myapp.getLastBasicMonth())) {
						myapp.getLastBasicMonth().substring(0, 4);
						myapp.getLastBasicMonth().substring(4, 6);
					}

					// Latest opening-balance month not after the deal month; empty or "0" gives
					// "0000-00", otherwise "yyyymm" becomes "yyyy-mm" by inserting a dash after
					// the year.
					String maxBasicDate = WebUtil.getSqlResultString("SELECT MAX(yyyymm) FROM customer_begin_balance WHERE yyyymm <= " + lastBasicDate);

					if (TextUtils.isEmpty(maxBasicDate) || "0".equals(maxBasicDate)) {
						basicDate = "0000-00";
					} else {
						// yyyymm -> yyyy-mm
						StringBuffer dateBuf = new StringBuffer();
						dateBuf.append(maxBasicDate);
						dateBuf.insert(4,"-");
						basicDate = dateBuf.toString();
					}
				}

				String dealdate = mTblStockTakeNew.dealdate;

				// Shared filter: dates from the basis through the deal date, visible products
				// only, this warehouse, and either every product with a positive code (negative
				// product code) or this product alone.
				String where =  " WHERE d.pcode = p.code AND m.dealdate BETWEEN '" + basicDate + "' AND '" + dealdate + "'";

				where += " AND p.hidden = 0";

				where += " AND d.scode = " + mTblStockTakeNew.scode;

				if (Integer.parseInt(mTblProd.code) < 0) {
					where += " AND d.pcode > 0";
				}else {
					where += " AND d.pcode = " + mTblProd.code;
				}

				String buyWhere = where + " GROUP BY d.pcode";
				// Sales with slip_type 11 are excluded from the outflow.
				String saleWhere = where + " AND d.slip_type <> 11";
				saleWhere += " GROUP BY d.pcode";

				// Current stock is the sum of opening stock, purchases and purchased set parts,
				// stock edits and moves in, minus sales, sold set parts and moves out.
				String sql = "SELECT SUM(table1.cur_qty) as cur_qty FROM (";

				//기초재고
				sql += " SELECT d.pcode, SUM(d.qty) AS cur_qty";
				sql += " FROM stock_begin AS d";

				// The "1900-01-01" basis reads opening stock stored under month 000000; otherwise
				// the month comes from basicDate, where "0000-00" also gives 0.
				if (basicDate == "1900-01-01") {
					sql += " WHERE d.yyyymm = 000000";
				} else {
					sql += " WHERE d.yyyymm = " + Integer.parseInt(basicDate.replaceAll("-", "").substring(0, 6));
				}

				sql += " AND d.scode = " + mTblStockTakeNew.scode;

				if (Integer.parseInt(mTblProd.code) < 0) {
					sql += " AND d.pcode > 0";
				}else {
					sql += " AND d.pcode = " + mTblProd.code;
				}

				sql += " GROUP BY d.pcode";

				sql += " UNION ALL";

				//매입
				sql += " SELECT d.pcode, SUM(d.qty) AS cur_qty";
				sql += " FROM buy_m AS m";
				sql += " INNER JOIN buy_d AS d ON m.midx = d.midx ";
				sql += " INNER JOIN  product_m AS p on d.pcode = p.code";
				sql += buyWhere;

				sql += " UNION ALL";

				sql += " SELECT t.pcode, SUM(t.qty) AS cur_qty";
				sql += " FROM buy_m AS m";
				sql += " INNER JOIN buy_d AS d ON m.midx = d.midx";
				sql += " INNER JOIN buy_d_set AS t ON d.midx = t.midx  AND d.seq = t.seq";
				sql += " INNER JOIN product_m AS p ON p.code = t.pcode";
				// Parts of a purchased set are counted under their own product codes through
				// buy_d_set.
				sql += " INNER JOIN product_set AS ps ON d.pcode = ps.parent_pcode";
				sql += " WHERE t.pcode = p.code";

				sql += " AND m.dealdate BETWEEN '" + basicDate + "' AND '" + dealdate + "'";

				sql += " AND p.hidden = 0";

				sql += " AND d.scode = " + mTblStockTakeNew.scode;

				if (Integer.parseInt(mTblProd.code) < 0) {
					sql += " AND t.pcode > 0";
				}else {
					sql += " AND t.pcode = " + mTblProd.code;
				}

				sql += " GROUP BY t.pcode";

				sql += " UNION ALL";

				//매출-수량이 음수
				sql += " SELECT d.pcode, SUM(d.qty)*-1 AS cur_qty";
				sql += " FROM sale_m AS m";
				sql += " INNER JOIN sale_d AS d ON m.midx = d.midx INNER JOIN  product_m AS p on d.pcode = p.code";
				sql += saleWhere;

				sql += " UNION ALL";

				//재고수정
				sql += " SELECT e.pcode, SUM(e.qty) AS cur_qty";
				sql += " FROM (stock_edit AS e INNER JOIN  product_m AS p on (e.pcode = p.code))";
				sql += " WHERE e.pcode = p.code";

				sql += " AND e.dealdate BETWEEN '" + basicDate + "' AND '" + dealdate + "'";

				sql += " AND p.hidden = 0";

				sql += " AND e.scode = " + mTblStockTakeNew.scode;

				if (Integer.parseInt(mTblProd.code) < 0) {
					sql += " AND e.pcode > 0";
				}else {
					sql += " AND e.pcode = " + mTblProd.code;
				}

				sql += " GROUP BY e.pcode";

				sql += " UNION ALL";
				//창고이동-입고수량
				sql += " SELECT e.pcode, SUM(e.qty) AS cur_qty";
				sql += " FROM (stock_move AS e INNER JOIN  product_m AS p on (e.pcode = p.code))";
				sql += " WHERE e.pcode = p.code";

				sql += " AND e.dealdate BETWEEN '" + basicDate + "' AND '" + dealdate + "'";

				sql += " AND p.hidden = 0";

				// Moves count as inflow when this warehouse is scode_i and as outflow when it is
				// scode_o.
				sql += " AND e.scode_i = " + mTblStockTakeNew.scode;

				if (Integer.parseInt(mTblProd.code) < 0) {
					sql += " AND e.pcode > 0";
				}else {
					sql += " AND e.pcode = " + mTblProd.code;
				}

				sql += " GROUP BY e.pcode";

				sql += " UNION ALL";
				//창고이동-출고수량
				sql += " SELECT e.pcode, SUM(e.qty)*-1 AS cur_qty";
				sql += " FROM (stock_move AS e INNER JOIN  product_m AS p on (e.pcode = p.code))";
				sql += " WHERE e.pcode = p.code";

				sql += " AND e.dealdate BETWEEN '" + basicDate + "' AND '" + dealdate + "'";

				sql += " AND p.hidden = 0";

				sql += " AND e.scode_o = " + mTblStockTakeNew.scode;

				if (Integer.parseInt(mTblProd.code) < 0) {
					sql += " AND e.pcode > 0";
				}else {
					sql += " AND e.pcode = " + mTblProd.code;
				}

				sql += " GROUP BY e.pcode";
				sql += " UNION ALL";
				// Parts of a sold set are subtracted under their own product codes, excluding
				// slip_type 11 as for plain sales.
				sql += " SELECT t.pcode, SUM(t.qty)*-1 AS cur_qty";
				sql += " FROM (((sale_m AS m";
				sql += " INNER JOIN sale_d AS d ON ( m.midx = d.midx))";
				sql += " INNER JOIN sale_d_set AS t ON ( d.midx = t.midx AND d.seq = t.seq))";
				sql += " INNER JOIN product_m AS p ON (p.code = t.pcode))";

				sql += " WHERE t.pcode = p.code";

				sql += " AND m.dealdate BETWEEN '" + basicDate + "' AND '" + dealdate + "'";

				sql += " AND p.hidden = 0";

				sql += " AND d.scode = " + mTblStockTakeNew.scode;

				sql += " AND d.slip_type <> 11";

				if (Integer.parseInt(mTblProd.code) < 0) {
					sql += " AND t.pcode > 0";
				}else {
					sql += " AND t.pcode = " + mTblProd.code;
				}

				sql += " GROUP BY t.pcode";

				// The outer query regroups the union by product so each product yields one summed
				// row.
				sql += " ) AS table1 GROUP BY pcode";

				JSONObject joitem = WebUtil.getJSObjectSQL(sql);
				// No row means the product has no movements, so its stock is 0; an exception
				// leaves curQnt null.
				curQnt = (joitem == null) ? 0d : joitem.getDouble("cur_qty"); // 입출고 내역이 없는 상품은 0
			}catch(Exception ex){

			}

			return curQnt;
		}

		@Override
		protected void onPostExecute(Double curQnt)
		{
			super.onPostExecute(curQnt);
			if (mProgDiag != null) mProgDiag.dismiss();
			// A null result shows a message only when a product is set.
			if (curQnt == null) {
				if (mTblProd != null)
					MJToast.Show(getApplicationContext(), "현재 재고를 조회하지 못했습니다.");
				return;
			}

			try {
				// Updates both the product used by succedSave and the on-screen current stock.
				mTblProd.curQnt = curQnt;
				mCurQnt.setText(myapp.getQntFormat(mTblProd.curQnt));
			}catch(Exception ex){
			}
		}
	}
}
