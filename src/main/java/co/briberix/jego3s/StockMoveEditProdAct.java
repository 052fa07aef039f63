/*
 * Edits one product line of a warehouse stock move, or of a stock move plan, between an outgoing
 * and an incoming warehouse code passed in the Intent. onCreate runs initGetIntent. In add mode
 * ('A') that method shows a product handed over by the caller; in edit mode ('E') it starts
 * LoadTask to fetch the existing row by its slip code. saveDb copies the checked field values into
 * mTblStockMoveNew and runs SaveTask, or DataSelectSet for bundled products. Both call server
 * scripts through WebUtil and, when the expiration add-on is on, rewrite expiration_stock and
 * stock_move_expriation rows with raw SQL. DelTask removes the row after giving back its
 * expiration allocations. Both paths end by returning a result to the caller and finishing.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Expiration.Data.ProductSetChild;
import co.briberix.jego3s.Expiration.Data.expriation_stock;
import co.briberix.jego3s.Expiration.Expriation;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblStockMove;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is shared between the UI thread and the AsyncTasks below: mTblStockMoveNew
 * collects every value sent to the server, and the tasks read the mode flags set once by
 * initGetIntent.
 */
public class StockMoveEditProdAct extends Jego3SAppCompatActivity {

	/**
	 * Request code passed to startActivityForResult by startActOnFindProd and matched again in
	 * onActivityResult.
	 */
	private final int ACT_FIND_PROD = 0;

	private MyApp myapp;
	private SharedPreferences mSharePref;

	private EditText mEdtPName;
	private EditText mEdtPNorm;
	private EditText mEditTextProdcurQnt;
	private EditText mEdtQnt;
	private EditText mEdtBoxQnt;
	private EditText mEdtPiceQnt;
	private EditText mEdtBigo;
	private EditText mTxtCurQnt;
	private TextView mLblCurQnt;

	/**
	 * Unit sale price used for the sale amount; it stays null until DispProdInfo sets it, and
	 * isValidate then falls back to the product's sale price.
	 */
	private Double mEdtSaleprice;
	private Double mEdtSaleamount;

	private ProgressDialog mProgDiag;
	/**
	 * 'A' for a new line, 'E' for editing an existing one; initGetIntent rejects any other value,
	 * including this blank default.
	 */
	private char mSaveMode = ' ';

	private String mTableName;
	private TblProd mTblProd;
	/**
	 * Holds the values that will be sent on save; isValidate overwrites its quantity, price and
	 * text fields from the form each time.
	 */
	private TblStockMove mTblStockMoveNew = new TblStockMove();
	/**
	 * Snapshot cloned in LoadTask right after the row is read; in edit mode isValidate compares it
	 * with mTblStockMoveNew to detect "no changes". In add mode it stays a fresh object and is
	 * never compared.
	 */
	private TblStockMove mTblStockMoveOld = new TblStockMove();
	/**
	 * Stays false until the add-mode setup ends or LoadTask finishes, so txtQntWatcher ignores the
	 * setText calls made while the fields are first filled.
	 */
	private boolean mIsLoaded = false;
	private boolean mIsShowCurQnt;
	private boolean mIsAutoSaveMode;
	private boolean mIsPlanMode = false;

	/**
	 * These fields describe an existing line of the same product that the caller found. When
	 * mIsSameExisted is set in add mode, SaveTask adds the new quantities to these values and
	 * edits that row instead of inserting a new one.
	 */
	Boolean mIsSameExisted = false;
	int mSameExistedCode = 0;
	double mSameExistedQnt = 0.0;
	double mSameExistedBox = 0.0;
	double mSameExistedPice = 0.0;
	double mSameExistedSaleprice = 0.0;
	double mSameExistedSaleamount = 0.0;
	/**
	 * Code list parsed from the DataSelectSet reply under ";codes="; succedSave returns it to the
	 * caller for bundled products only.
	 */
	private String mSetCode = "";
	private String mScannerKind = "";
	private TableRow mTableRowProdcurQnt;

	/**
	 * Rack and rack-case codes default to -1 when the caller sends none; they are passed to the
	 * save script and used in the WMS-specific SQL.
	 */
	private int mRackInCode = -1;
	private int mRackOutCode = -1;

	private int mRackCaseInCode = -1;
	private int mRackCaseOutCode = -1;

	// 소비기한
	private TableRow TableRowAddonExpriation;
	private TextView TextViewDate;
	/**
	 * Set by CheckFindUsingData in edit mode; true means stock this move brought in under the
	 * expiration add-on has already been partly used, which blocks deletion and locks the inputs.
	 */
	private boolean mIsUseDataExpriation = false;
	/**
	 * Working list of expiration lots, cleared and refilled for each product before its quantity
	 * is spread over the lots.
	 */
	private ArrayList<expriation_stock> mArrayListExpriationStock = new ArrayList<>();
	private ArrayList<ProductSetChild> mListPcodeInExpriation = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: initActivityCommon binds the views and myapp that initGetIntent
		// uses, and InitExpriationUI must come after initGetIntent because it reads mSaveMode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_move_edit_prod);

		initActivityCommon();
		// A missing or invalid Intent extra ends the screen before the toolbar and listeners are
		// set up.
		if (!initGetIntent()) {
			finish();
			return;
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);


		// Tapping the right-hand drawable of the product name field opens the product search, the
		// same as the search button.
		mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
			public boolean onDrawableClick() {
				startActOnFindProd();
				return true;
			}
		});
		InitExpriationUI();
	}

	/**
	 * Puts today's date into TextViewDate in yyyy-MM-dd form, which the date click listener later
	 * parses by fixed offsets. In edit mode it also starts CheckFindUsingData, which may lock the
	 * inputs once it finishes.
	 */
	private void InitExpriationUI()
	{
		long nnow = System.currentTimeMillis();
		Date dd = new Date(nnow);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		TextViewDate.setText(sdf.format(dd));

		if(mSaveMode == 'E') {
			new StockMoveEditProdAct.CheckFindUsingData().execute();
		}
	}

	@Override
	public void onResume() {
		// Preferences are read again on each resume, so a scanner setting changed on another
		// screen takes effect when the user comes back here.
		super.onResume();

		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mScannerKind = mSharePref.getString("scaner_kind", "none");

		// A scanner object is set up only when both the device name and the configured scanner
		// kind match; for example, a device name containing "pm500" with kind "PM500" sets up the
		// PM500 scanner, while any other pairing sets up none.
		if (myapp.isUseScanner()) {
			if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
				if (myapp.getScannerKind().equals("XPDA"))
					MyApp.mXPDAScanner.InitObject();
			} else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (myapp.getScannerKind().equals("PM500"))
					PM500ScannerUtill.InitObject();
			} else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (myapp.getScannerKind().equals("PM90"))
					PM90ScannerUtill.InitObject();
			}
		}

		// Without an employee code the save script would lack its employee value, so the screen
		// closes on every resume until a code is present.
		if ((myapp.getEmpCode() == null) || TextUtils.isEmpty(myapp.getEmpCode()))
			finish();
	}

	/**
	 * 공통 초기화 함수
	 */
	private void initActivityCommon() {
		// myapp and the preferences must exist before initViews, which reads "sale_show_stock" and
		// the number of quantity decimals.
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mIsShowCurQnt = mSharePref.getBoolean("sale_show_stock", false);

		mProgDiag = ViewUtil.getProgDialog(this);

		initViews();
	}

	/**
	 * Views 초기화
	 */
	private void initViews() {
		// The product code of the chosen product is kept in this field's tag, not its text;
		// isValidate and startActOnFindProd check the tag to see whether a product has really been
		// chosen.
		mEdtPName = findViewById(R.id.txt_prod_name);
		// 상품명에 엔터시 검색으로
		mEdtPName.setOnEditorActionListener(mEditorActionListener);

		mEditTextProdcurQnt = findViewById(R.id.txt_prod_curQnt);
		mTableRowProdcurQnt = findViewById(R.id.TableRowProdCurQnt);
		// The current-stock row follows the same "sale_show_stock" preference that decides whether
		// LoadTask joins the stock table.
		if (!mSharePref.getBoolean("sale_show_stock", false)) {
			mTableRowProdcurQnt.setVisibility(View.GONE);
		}

		mEdtPNorm = findViewById(R.id.txt_prod_norm);

		mEdtBoxQnt = findViewById(R.id.txt_boxqnt);
		// Both the box and the piece fields feed txtQntWatcher, which keeps the total field equal
		// to box + piece, and both save when the IME action is pressed.
		mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
		mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);

		mEdtPiceQnt = findViewById(R.id.txt_piceqnt);
		mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
		mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);

		mEdtQnt = findViewById(R.id.txt_qnt);
		// Decimal input is enabled only for the piece field and only when quantities have decimal
		// places; box counts keep the layout's input type.
		if (myapp.getQntDecNum() > 0)
			mEdtPiceQnt.setInputType(EditorInfo.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mEdtBigo = findViewById(R.id.txt_bigo);

		mEdtPiceQnt.requestFocus();

		// These two views are looked up only under this flag, and every later use checks
		// mIsShowCurQnt first, so they are never touched while null.
		if (mIsShowCurQnt) {
			mLblCurQnt = findViewById(R.id.lbl_curqnt);
			mTxtCurQnt = findViewById(R.id.txt_curqnt);
			mLblCurQnt.setVisibility(View.VISIBLE);
			mTxtCurQnt.setVisibility(View.VISIBLE);
		}

		TableRowAddonExpriation = (TableRow)findViewById(R.id.TableRowAddonExpriation);
		TextViewDate = (TextView)findViewById(R.id.TextViewDate);
		// The expiration date row starts hidden; only the date text and its picker are wired up
		// here.
		TableRowAddonExpriation.setVisibility(View.GONE);
		TextViewDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text must be in yyyy-MM-dd form: characters 0–3 give the year, 5–6 the month
				// and 8–9 the day. The month is lowered by one because DatePickerDialog counts
				// months from 0, so a month of 03 becomes 2.
				String date_str = TextViewDate.getText().toString();
				int y, m, d;
				y = Integer.parseInt(date_str.substring(0, 4));
				m = Integer.parseInt(date_str.substring(5, 7)) - 1;
				d = Integer.parseInt(date_str.substring(8, 10));
				DatePickerDialog dialog = new DatePickerDialog(StockMoveEditProdAct.this, mDateSetListener, y, m, d);
				dialog.show();
			}
		});
	}

	/**
	 * Intent로 넘어온 데이터 처리 함수
	 *
	 * @return Boolean, 성공시 true
	 */
	private boolean initGetIntent() {
		// Reads the extras in a fixed order and returns false after showing a toast when a
		// required one is missing; onCreate then finishes the screen.
		final Intent intent = getIntent();

		// The merge fields are reset first, so a reused instance never keeps an earlier
		// existing-row match.
		mIsSameExisted = false;
		mSameExistedCode = 0;
		mSameExistedQnt = 0.0;
		mSameExistedBox = 0.0;
		mSameExistedPice = 0.0;

		mRackInCode = intent.getIntExtra("rackInCode", -1);
		mRackOutCode = intent.getIntExtra("rackOutCode", -1);

		mRackCaseInCode = intent.getIntExtra("rackCaseInCode", -1);
		mRackCaseOutCode = intent.getIntExtra("rackCaseOutCode", -1);

		// The assignment inside the condition records plan mode and also picks the table that
		// LoadTask reads from.
		if (mIsPlanMode = intent.getBooleanExtra("is_planmode", false)) {
			mTableName = "stock_move_plan";
		} else {
			mTableName = "stock_move";
		}

		// Sale price and sale amount are handled only when the app option is on and the screen is
		// not in plan mode; every sale-amount step in this class checks that same pair.
		if (myapp.isUseStockMoveSaleamount && !mIsPlanMode) {
			mSameExistedSaleprice = 0.0;
			mSameExistedSaleamount = 0.0;
		}

		// Both modes need the move date, because it is sent to the save scripts and written into
		// new expiration_stock rows.
		String dealdate = intent.getStringExtra("dealdate");
		if (dealdate == null) {
			MJToast.Show(getApplicationContext(), "이동일자 값이 넘어오지 않았습니다.");
			return false;
		}
		mTblStockMoveNew.dealdate = dealdate;

		// An Intent request for autosave wins; only when it is absent or false does the
		// "sale_autosave" preference decide.
		if (!(mIsAutoSaveMode = intent.getBooleanExtra("is_autosave", false)))
			mIsAutoSaveMode = mSharePref.getBoolean("sale_autosave", false);

		mSaveMode = intent.getCharExtra("saveMode", ' ');

		switch (mSaveMode) {
			case 'A':// add mode
				if (mIsPlanMode) {
					setTitle(getTitle() + " - 재고이동계획 등록");
				} else {
					setTitle(getTitle() + " - 재고이동 등록");
				}

				// 출고창고 코드
				String scode_o = intent.getStringExtra("scode_o");
				if (scode_o == null) {
					MJToast.Show(getApplicationContext(), "출고창고 코드 값이 넘어오지 않았습니다.");
					return false;
				}
				// Integer.parseInt throws NumberFormatException for non-numeric text instead of
				// returning false.
				mTblStockMoveNew.scode_o = Integer.parseInt(scode_o);

				// 입고창고 코드
				String scode_i = intent.getStringExtra("scode_i");
				if (scode_i == null) {
					MJToast.Show(getApplicationContext(), "입고창고 코드 값이 넘어오지 않았습니다.");
					return false;
				}
				mTblStockMoveNew.scode_i = Integer.parseInt(scode_i);

				// A caller may pass the product already chosen; the name field is then disabled so
				// the product cannot be swapped. DispProdInfo fills the quantities, and with
				// autosave on it runs saveDb before onCreate returns.
				mTblProd = intent.getExtras().getParcelable("tblprod");
				if (mTblProd != null) {
					ViewUtil.setEnabled(mEdtPName, false);

					int barcodetype = intent.getIntExtra("barcodetype", 0);
					DispProdInfo(barcodetype, true);

					// 같은것이 존재할경우
					if (mIsSameExisted = intent.getBooleanExtra("is_same_existed", false)) {
						mSameExistedCode = intent.getIntExtra("existed_code", 0);
						mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0.0);
						mSameExistedBox = intent.getDoubleExtra("existed_box", 0.0);
						mSameExistedPice = intent.getDoubleExtra("existed_pice", 0.0);

						if (myapp.isUseStockMoveSaleamount && !mIsPlanMode) {
							mSameExistedSaleprice = intent.getDoubleExtra("existed_saleprice", 0.0);
							mSameExistedSaleamount = intent.getDoubleExtra("existed_saleamount", 0.0);
						}
					}
				}

				// Set after DispProdInfo, so its setText calls did not trigger the watcher;
				// DispProdInfo set the total itself because setQntTotal was true.
				mIsLoaded = true;

				break;
			case 'E':// edt mode
				if (mIsPlanMode) {
					setTitle(getTitle() + " - 재고이동계획 수정");
				} else {
					setTitle(getTitle() + " - 재고이동 수정");
				}

				// Only edit mode shows the delete button, since add mode has no saved row to
				// delete.
				Button btnDel = findViewById(R.id.btn_del);
				btnDel.setVisibility(View.VISIBLE);

				// A slip code of 0 counts as missing, because LoadTask and DelTask identify the
				// row by this code.
				int slipcode = intent.getIntExtra("slipcode", 0);
				if (slipcode == 0) {
					MJToast.Show(getApplicationContext(), "전표코드 값이 넘어오지 않았습니다.");
					return false;
				}
				mTblStockMoveNew.code = slipcode;

				// A non-zero udimidx blocks both saveDb and deletion, with a message pointing the
				// user to the PC program.
				if (myapp.addonMdeq) {
					mTblStockMoveNew.udimidx = intent.getIntExtra("udimidx", 0);
				}

				// Loading happens off the UI thread; mIsLoaded stays false until
				// LoadTask.onPostExecute has filled the fields.
				new LoadTask().execute();

				break;
			default:
				MJToast.Show(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.");
				return false;
		}

		return true;
	}

	/**
	 * startActivityForResult등으로 호출한 Activity의 실행이 종료시 호출되는 함수
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled child activity leaves the current product and quantities as they are.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {
			case ACT_FIND_PROD: // 상품찾기 Act
				mTblProd = data.getExtras().getParcelable("tblprod");
				int barcodetype = data.getIntExtra("barcodetype", 0);
				// setQntTotal is false here because mIsLoaded is already true, so txtQntWatcher
				// recomputes the total when DispProdInfo sets the box and piece fields.
				DispProdInfo(barcodetype, false);
				break;
			default:
				break;
		}
	}

	/**
	 * 선택된 상품정보 conainer에 표시
	 *
	 * @param barcodetype, 바코드타입에따라 포커스 전환표시
	 */
	private void DispProdInfo(int barcodetype, Boolean setQntTotal) {

		// The tag is cleared before the text changes and set only afterwards, so the tag never
		// holds a code while the field still shows an older name.
		mEdtPName.setTag(null);
		mEdtPName.setText(mTblProd.name);
		mEdtPName.setTag(mTblProd.code);

		if (mSharePref.getBoolean("sale_show_stock", false)) {
			String curQntStr = myapp.getQntFormat(mTblProd.curQnt);
			mEditTextProdcurQnt.setText(curQntStr);
		}

		mEdtPNorm.setText(mTblProd.norm);

		double boxqnt = 1.0;
		double pcqnt;
		boolean check = false;
		pcqnt = mSharePref.getBoolean("sale_qnt_empty", false) ? 0.0 : 1.0;

		if (mSharePref.getBoolean("sale_multiprod_input", false))
			pcqnt = mTblProd.amount;

		// Products without a pack size cannot be counted in boxes, so the box field is disabled
		// and its value forced to 0.
		if (mTblProd.packqnt >= 1.0) {
			switch (barcodetype) {
				case 1:
					boxqnt = 0.0;
					pcqnt = 1.0;
					break;
				case 2:
					check = true;
					pcqnt = 0.0;
					break;
				default:
					if (mSharePref.getBoolean("sale_pice_focus", false)) {
						boxqnt = 0.0;
					} else {
						check = true;
						boxqnt = pcqnt;
						pcqnt = 0.0;
					}
					break;
			}
		} else {
			ViewUtil.setEnabled(mEdtBoxQnt, false);
			boxqnt = 0.0;
		}

		// Zero quantities are shown as empty fields rather than "0", and ViewUtil.parseDouble with
		// its default then treats them as 0.
		if (boxqnt == 0.0)
			mEdtBoxQnt.setText("");
		else
			mEdtBoxQnt.setText(myapp.getDecFormat(boxqnt));

		if (pcqnt == 0.0)
			mEdtPiceQnt.setText("");
		else
			mEdtPiceQnt.setText(myapp.getQntFormat(pcqnt));

		if (setQntTotal) {
			// The total is the box count plus the piece count, not boxes times pack size; box 1
			// and piece 0 show 1. isValidate works out the real quantity separately.
			mEdtQnt.setText(myapp.getQntFormat(boxqnt + pcqnt));
		}

		// check is true only in the branches that leave a value in the box field, so the cursor
		// lands on the number the user is most likely to change.
		if (check) {
			mEdtBoxQnt.selectAll();
			mEdtBoxQnt.requestFocus();
		} else {
			mEdtPiceQnt.selectAll();
			mEdtPiceQnt.requestFocus();
		}

		if (mIsShowCurQnt) {
			mTxtCurQnt.setText(String.valueOf(mTblProd.curQnt));
		}

		if (myapp.isUseStockMoveSaleamount && !mIsPlanMode) {
			mEdtSaleprice = mTblProd.saleprice;
		}

		// 자동저장
		if (mIsAutoSaveMode)
			saveDb();
	}

	/**
	 * Onclick 이벤트함수
	 *
	 * @param v
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_find_prod:
				startActOnFindProd();
				break;
			case R.id.btn_save:
				saveDb();
				break;
			case R.id.btn_del:
				// 권한 확인
				if (!mIsPlanMode && !myapp.newAuthz.GetValue("StockMoveManageUC", 3)
						|| mIsPlanMode && !myapp.newAuthz.GetValue("StockMovePlanManageUC", 3)) {
					MJToast.Show(getApplicationContext(), "해당 메뉴 삭제권한이 없습니다.");
					return;
				}

				// 소비기한 출고내역에서 사용됬는지 판단
				if (myapp.getAddonExpriation() && mIsUseDataExpriation ) {
					ViewUtil.msgBox(this, "소비기한 출고내역이 있는 상품은 삭제에서 제외됩니다.");
					return;
				}

				if(myapp.addonMdeq && mTblStockMoveNew.udimidx != 0 ) {
					ViewUtil.msgBox(this,"해당 내역에 UDI내역이 등록되있습니다 PC에서 수정/삭제를 진행해주세요.");
					return;
				}

				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle("삭제");
				adb.setMessage("정말 삭제하시겠습니까?");
				adb.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DelTask().execute(String.valueOf(mTblStockMoveNew.code));
					}
				});
				adb.setNegativeButton("아니오", null);
				adb.show();
				break;
		}
	}

	// ===================================================================
	// Task class
	// ===================================================================
	/**
	 * 수정모드 데이터 로딩용 AsyncTask
	 */
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Fetches the saved row in edit mode and rebuilds both mTblStockMoveNew and a minimal
		 * mTblProd from it; the dialog opened here is closed in onPostExecute.
		 */
		protected void onPreExecute() {
			mProgDiag.show();
		}

		protected Boolean doInBackground(Void... params) {
			// Product detail is joined on the incoming office code of the move. With current stock
			// shown, an inner join to stock_current for this office and the "sthouse" warehouse is
			// added, so a row without a matching stock_current row is not returned.
			String sql = "select s.scode_o, s.scode_i, s.pcode, s.qty, s.qty_box, s.qty_ea, s.remarks, "
					+ "p.name as pname, p.norm as pnorm "
					+ ", p.code2, p.pce_bcode1, p.tax_yn, p.packqty, d.buyprice, d.saleprice, d.baseprice"
					+ (mIsShowCurQnt ? ", i.qty cur_baln" : "")
					+ " from " + mTableName + " s inner join product_m p"
					+ " on s.pcode=p.code inner join product_d d on (p.code=d.pcode and s.ocode_i=d.ocode)";
			// 재고표시 설정이 되었을때만 검색하도록 수정
			if (mIsShowCurQnt) {
				sql += " inner join stock_current i on (p.code= i.pcode and i.ocode = '" + myapp.getOfcCode() + "'" +
						" and i.scode = '" + getIntent().getStringExtra("sthouse") + "')";
			}
			sql += " where s.nidx="+String.valueOf(mTblStockMoveNew.code);

			// A null reply ends the task with false, and onPostExecute then finishes the screen.
			final JSONObject data = WebUtil.getJSObjectSQL(sql);
			if (data == null) {
				MJToast.Show(getApplicationContext(), "전표자료를 찾을 수 없습니다.");
				return false;
			}

			try {

				// ////////////////////////////////////////////////////////////////
				mTblStockMoveNew.scode_o = data.getInt("scode_o");
				mTblStockMoveNew.scode_i = data.getInt("scode_i");
				mTblStockMoveNew.pcode = data.getString("pcode");
				mTblStockMoveNew.pname = data.getString("pname");
				mTblStockMoveNew.pnorm = data.getString("pnorm");
				mTblStockMoveNew.qnt = data.getDouble("qty");
				mTblStockMoveNew.price = data.getDouble("buyprice");

				// The sale amount is rebuilt from quantity times unit price rather than read back;
				// for example, qty 3 at 1500 gives 4500.
				if (myapp.isUseStockMoveSaleamount && !mIsPlanMode) {
					mTblStockMoveNew.saleprice = data.getDouble("saleprice");
					mTblStockMoveNew.saleamount = data.getDouble("qty") * data.getDouble("saleprice");
				}

				mTblStockMoveNew.boxqnt = data.getDouble("qty_box");
				mTblStockMoveNew.piceqnt = data.getDouble("qty_ea");
				mTblStockMoveNew.bigo = data.getString("remarks");
				// The clone is taken after the move fields are filled and before mTblProd is
				// built, so later edits in isValidate can be compared against what was loaded.
				mTblStockMoveOld = (TblStockMove) mTblStockMoveNew.clone();

				// ////////////////////////////////////////////////////////////////
				mTblProd = new TblProd();
				mTblProd.code = data.getString("pcode");
				mTblProd.code2 = data.getString("code2");
				mTblProd.bcode = data.getString("pce_bcode1");
				mTblProd.name = data.getString("pname");
				mTblProd.norm = data.getString("pnorm");
				mTblProd.taxmode = data.getInt("tax_yn");
				mTblProd.packqnt = data.getDouble("packqty");
				mTblProd.buyprice = data.getDouble("buyprice");
				mTblProd.saleprice = data.getDouble("saleprice");
				mTblProd.baseprice = data.getDouble("baseprice");
				// cur_baln only exists when the stock_current join was added, so curQnt keeps its
				// default otherwise.
				if (data.has("cur_baln"))
					mTblProd.curQnt = data.getDouble("cur_baln");
				// ////////////////////////////////////////////////////////////////
			} catch (JSONException e) {
				e.printStackTrace();
				MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
				return false;
			}

			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();

			// A failed load leaves nothing to edit, so the screen closes.
			if (!result) {
				finish();
				return;
			}

			mEdtPName.setText(mTblStockMoveNew.pname);
			if (mSharePref.getBoolean("sale_show_stock", false)) {
				String curQntStr = myapp.getQntFormat(mTblProd.curQnt);
				mEditTextProdcurQnt.setText(curQntStr);
			}
			mEdtPName.setTag(mTblStockMoveNew.pcode);
			mEdtPNorm.setText(mTblStockMoveNew.pnorm);
			double boxqnt;
			double piceqnt;
			if (mTblProd.packqnt >= 1.0) {
				// 실제량와 박스수량*묶음수량+낱개수량이 같지않을때 실제수량을 -> 박스수량+낱개수량로 환산
				if (mTblStockMoveNew.qnt != mTblStockMoveNew.boxqnt * mTblProd.packqnt + mTblStockMoveNew.piceqnt) {
					boxqnt = (int) mTblStockMoveNew.qnt / (int) mTblProd.packqnt;
					piceqnt = mTblStockMoveNew.qnt % mTblProd.packqnt;
				} else {
					boxqnt = mTblStockMoveNew.boxqnt;
					piceqnt = mTblStockMoveNew.piceqnt;
				}

				mEdtBoxQnt.setText(myapp.getDecFormat(boxqnt));
				mEdtPiceQnt.setText(myapp.getQntFormat(piceqnt));
			} else {
				piceqnt = mTblStockMoveNew.qnt;
				boxqnt = 0.0;
				ViewUtil.setEnabled(mEdtBoxQnt, false);
				mEdtBoxQnt.setText("");
				mEdtPiceQnt.setText(myapp.getQntFormat(piceqnt));
			}
			// As in DispProdInfo, the total field holds box count + piece count (2 + 6 = 8 in the
			// example), which is what txtQntWatcher and isValidate expect.
			mEdtQnt.setText(myapp.getQntFormat(boxqnt + piceqnt));

			mEdtBigo.setText(mTblStockMoveNew.bigo);

			if (mIsShowCurQnt) {
				mTxtCurQnt.setText(String.valueOf(mTblProd.curQnt));
			}

			// Focus goes to the box field only when it holds a non-zero count; otherwise the piece
			// field gets it.
			if (boxqnt != 0.0) {
				mEdtBoxQnt.selectAll();
				mEdtBoxQnt.requestFocus();
			} else
			{
				mEdtPiceQnt.selectAll();
				mEdtPiceQnt.requestFocus();
			}

			// Set last, so the setText calls above did not trigger txtQntWatcher.
			mIsLoaded = true;
		}
	}

	/**
	 * 삭제 AsyncTask
	 */
	private class DelTask extends AsyncTask<String, Void, String> {
		/**
		 * Deletes one stock move by code. With the expiration add-on, it first deletes each
		 * stock_move_expriation allocation of this move and adds its quantity back to the c_qty of
		 * the lot it came from. It then deletes the expiration_stock rows this move created,
		 * meaning in_type 2 rows whose link_key_mast is the move code; under WMS only those in the
		 * incoming rack and case are deleted.
		 */
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {
			if (myapp.getAddonExpriation()) {
				try {
					String sql1 = "SELECT * FROM stock_move_expriation AS s" + " WHERE";
					sql1 += " s.midx = " + params[0];

					JSONArray jsonArr = WebUtil.getJSArraySQL(sql1);

					// The second query, which removes the created lots, runs only when the
					// allocation query returned an array.
					if (jsonArr != null) {
						for (int i = 0; i < jsonArr.length(); i++) {
							String SQL = "DELETE FROM stock_move_expriation WHERE midx = " + params[0];
							SQL += " AND";
							SQL += " expriation_midx = " + jsonArr.getJSONObject(i).getString("expriation_midx");
							WebUtil.getSqlExec(SQL);

							SQL = "UPDATE expriation_stock AS s SET";
							SQL += " s.c_qty = s.c_qty + " + jsonArr.getJSONObject(i).getDouble("qty");
							SQL += " WHERE";
							SQL += " s.midx = " + jsonArr.getJSONObject(i).getString("expriation_midx");
							WebUtil.getSqlExec(SQL);
						}
						String sql = "SELECT s.midx, s.f_qty, s.c_qty FROM expriation_stock AS s WHERE s.link_key_mast = " + params[0];

						if (myapp.getAddonWMS()) { // WMS 만 검색
							sql += " AND s.rccode = " + mRackCaseInCode;
							sql += " AND s.rcode = " + mRackInCode;
						}

						sql += " AND s.in_type = 2";
						JSONArray jsonArr2 = WebUtil.getJSArraySQL(sql);
						if (jsonArr2 != null) {
							for (int i = 0; i < jsonArr2.length(); i++) {
								int midx = jsonArr2.getJSONObject(i).getInt("midx");
								double f_qty = jsonArr2.getJSONObject(i).getDouble("f_qty");
								double c_qty = jsonArr2.getJSONObject(i).getDouble("c_qty");

								String SQL = "DELETE FROM expriation_stock WHERE midx = " + midx;
								SQL += " AND";
								SQL += " link_key_mast = " + params[0];
								WebUtil.getSqlExec(SQL);
							}
						}
					}
				} catch (Exception ex) {
					// The error text does not start with "[ok]", so onPostExecute shows it as a
					// failure and keeps the screen open.
					return "통신오류!\n" + ex.getMessage();
				}
			}

			String[] tempData = {params[0]};
			// The server script for the current mode performs the actual deletion; a reply
			// starting with "[ok]" means success.
			String retval = WebUtil.getSqlFunc(mIsPlanMode ? "sql_stock_moveplan_del.php" : "sql_stock_move_del.php", tempData);

			return retval;
		}

		protected void onPostExecute(String retval) {
			try {
				if (!retval.startsWith("[ok]")) {
					(new AlertDialog.Builder(StockMoveEditProdAct.this)).setTitle("처리실패")
							.setMessage(retval).setPositiveButton("확인", null).show();
					return;
				}

				// 성공처리
				succedDel();
			} finally {
				// The progress dialog is dismissed in finally, so it closes on both the
				// failure-dialog path and the success path.
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
			}
		}
	}

	private class DelExpriation_StockMove extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return "";
		}
	}

	/**
	 * 저장 AsyncTask
	 */
	private class SaveTask extends AsyncTask<String, Void, String> {
		/**
		 * Saves a non-bundled line. It merges into an existing row when asked, calls the insert or
		 * edit script, and then, depending on add-ons, writes rack codes and spreads the quantity
		 * over expiration lots. The server reply string is passed on unchanged to onPostExecute.
		 */
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Merging example: an existing row of qty 5 plus a new qty 3 becomes qty 8 under the
			// existing row's code, and the edit script is used instead of insert. The sale amount
			// gains the existing quantity times the existing unit price.
			if (mSaveMode == 'A' && mIsSameExisted) { // 신규입력 and 아이템이 존재할때
				mTblStockMoveNew.code = mSameExistedCode;
				mTblStockMoveNew.qnt += mSameExistedQnt;
				mTblStockMoveNew.boxqnt += mSameExistedBox;
				mTblStockMoveNew.piceqnt += mSameExistedPice;

				if (myapp.isUseStockMoveSaleamount && !mIsPlanMode) {
					mTblStockMoveNew.saleamount += mSameExistedQnt * mSameExistedSaleprice;
				}
			}

			// The script reads these values by position: code, date, office code twice, outgoing
			// and incoming warehouse, product, quantity, price, employee, box, piece, remark, an
			// empty value, then the incoming rack and the outgoing rack.
			String[] tempData = {String.valueOf(mTblStockMoveNew.code),
					mTblStockMoveNew.dealdate,
					myapp.getOfcCodeStr(),
					myapp.getOfcCodeStr(),
					String.valueOf(mTblStockMoveNew.scode_o),
					String.valueOf(mTblStockMoveNew.scode_i),
					mTblStockMoveNew.pcode,
					String.valueOf(mTblStockMoveNew.qnt),
					String.valueOf(mTblStockMoveNew.price),
					myapp.getEmpCode(),
					String.valueOf(mTblStockMoveNew.boxqnt),
					String.valueOf(mTblStockMoveNew.piceqnt),
					mTblStockMoveNew.bigo,
					"",
					Integer.toString(mRackInCode),
					Integer.toString(mRackOutCode)};
			// The insert script is used only for a new line with no existing row to merge into;
			// every other case edits the row whose code is in the first parameter.
			String retval = WebUtil.getSqlFunc(mIsPlanMode ? mSaveMode == 'A' && !mIsSameExisted ? "sql_stock_moveplan_ins.php" : "sql_stock_moveplan_edit.php"
					: mSaveMode == 'A' && !mIsSameExisted ? "sql_stock_move_ins.php" : "sql_stock_move_edit.php"
					, tempData);

			if(myapp.getAddonWMS())
			{
				if(retval.startsWith("[ok]") )
				{
					// Only a freshly inserted non-plan row gets its rack and rack-case codes
					// written here, using the new code parsed from the ";code=" part of the reply.
					if(mSaveMode == 'A' && !mIsSameExisted && !mIsPlanMode)
					{
						String code = WebUtil.parseData(retval, ";code=", StockMoveEditProdAct.this);
						String sql = "UPDATE stock_move AS s SET  s.rcode_o = " + mRackOutCode;
						sql += " ,s.rcode_i = " + mRackInCode;
						sql += " ,s.rccode_o = " + mRackCaseOutCode;
						sql += " ,s.rccode_i = " + mRackCaseInCode;
						sql += " WHERE";
						sql += " s.nidx = " + code;
						WebUtil.getSqlExec(sql);
					}
				}
			}

			if(myapp.getAddonExpriation() && myapp.getAutoExpriation())
			{
				String code = "";
				// In add mode the row code comes from the reply; in edit mode it is the slip code
				// already held.
				if(mSaveMode == 'A') {
					code = WebUtil.parseData(retval, ";code=", StockMoveEditProdAct.this);
				}
				else
				{
					code = String.valueOf(mTblStockMoveNew.code);
				}
				if(retval.startsWith("[ok]") ) {
					// On edit, previous allocations are undone first, in the same way as in
					// DelTask: quantities return to their source lots and the lots this move
					// created are deleted. The new quantity can then be allocated from scratch.
					if (mSaveMode == 'E') {
						try {
							String sql1 = "SELECT * FROM stock_move_expriation AS s" + " WHERE";
							sql1 += " s.midx = " + code;

							JSONArray jsonArr = WebUtil.getJSArraySQL(sql1);

							if (jsonArr != null) {
								for (int i = 0; i < jsonArr.length(); i++) {
									String SQL = "DELETE FROM stock_move_expriation WHERE midx = " + code;
									SQL += " AND";
									SQL += " expriation_midx = " + jsonArr.getJSONObject(i).getString("expriation_midx");
									WebUtil.getSqlExec(SQL);

									SQL = "UPDATE expriation_stock AS s SET";
									SQL += " s.c_qty = s.c_qty + " + jsonArr.getJSONObject(i).getDouble("qty");
									SQL += " WHERE";
									SQL += " s.midx = " + jsonArr.getJSONObject(i).getString("expriation_midx");
									WebUtil.getSqlExec(SQL);
								}
							}
							String sql = "SELECT s.midx, s.f_qty, s.c_qty FROM expriation_stock AS s WHERE s.link_key_mast = " + code;

							if (myapp.getAddonWMS()) { // WMS 만 검색
								sql += " AND s.rccode = " + mRackCaseInCode;
								sql += " AND s.rcode = " + mRackInCode;
							}

							sql += " AND s.in_type = 2";
							JSONArray jsonArr2 = WebUtil.getJSArraySQL(sql);
							if (jsonArr2 != null) {
								for (int i = 0; i < jsonArr2.length(); i++) {
									int midx = jsonArr2.getJSONObject(i).getInt("midx");
									double f_qty = jsonArr2.getJSONObject(i).getDouble("f_qty");
									double c_qty = jsonArr2.getJSONObject(i).getDouble("c_qty");

									String SQL = "DELETE FROM expriation_stock WHERE midx = " + midx;
									SQL += " AND";
									SQL += " link_key_mast = " + code;
									WebUtil.getSqlExec(SQL);
								}
							}
						} catch (Exception ex) {

						}
					}

					try {
						// Lots of this product in the outgoing warehouse, rack and case are
						// fetched and then consumed in the order the call returns them.
						JSONArray jsonArr3 = Expriation.GetExpriationStock(mTblStockMoveNew.pcode, myapp.getOfcCodeStr(), mTblStockMoveNew.scode_o, mRackOutCode, mRackCaseOutCode);

						if (jsonArr3 != null) {
							mArrayListExpriationStock.clear();
							for (int i = 0; i < jsonArr3.length(); i++) {
								JSONObject json = jsonArr3.getJSONObject(i);
								expriation_stock dt = new expriation_stock();
								dt.midx = json.getInt("midx");
								dt.dealdate = json.getString("dealdate");
								dt.pcode = json.getInt("pcode");
								dt.ocode = json.getInt("ocode");
								dt.scode = json.getInt("scode");
								dt.rcode = json.getInt("rcode");
								dt.rccode = json.getInt("rccode");
								dt.expriation_date = json.getString("expriation_date");
								dt.f_qty = json.getDouble("f_qty");
								dt.c_qty = json.getDouble("c_qty");
								dt.in_type = json.getInt("in_type");
								dt.link_key_mast = json.getInt("link_key_mast");
								dt.link_key_det = json.getString("link_key_det");
								dt.data_updated = json.getString("data_updated");
								mArrayListExpriationStock.add(dt);
							}

							// Only the newly entered part is allocated; when merging, the existing
							// row's quantity is taken off again, so 8 total minus 5 existing
							// allocates 3.
							double QTY = mTblStockMoveNew.qnt - (mIsSameExisted ? mSameExistedQnt : 0.0);
							for (int i = 0; i < mArrayListExpriationStock.size(); i++) {
								// Each lot gives min(remaining, c_qty). Example: remaining 10 with
								// lots holding 4 and 8 takes 4, then 6, and stops. If the lots run
								// out first, the loop ends with the rest unallocated.
								double IngQTY = QTY;
								if (QTY > mArrayListExpriationStock.get(i).c_qty)
									IngQTY = mArrayListExpriationStock.get(i).c_qty;

								String SQL = "UPDATE expriation_stock AS a SET a.c_qty = a.c_qty - " + IngQTY;
								SQL += " WHERE";
								SQL += " a.midx  = " + mArrayListExpriationStock.get(i).midx;
								WebUtil.getSqlExec(SQL);

								// The allocation sequence per move is the current maximum plus
								// one, starting at 1 when the move has no allocations yet.
								String sql2 = "SELECT IFNULL(MAX(s.expriation_seq), 0) AS expriation_seq FROM stock_move_expriation AS s WHERE s.midx = " + code;
								int SEQ = WebUtil.getSqlResultInt(sql2);
								SEQ++;

								SQL = "INSERT INTO `stock_move_expriation` (`midx`, `pcode`, `expriation_seq`, `expriation_date`, `qty`, `expriation_midx`, `data_created`) VALUES";
								SQL += "(";
								SQL += code + ",";
								SQL += mTblProd.code + ",";
								SQL += SEQ + ", ";
								SQL += "'" + mArrayListExpriationStock.get(i).expriation_date + "', ";
								SQL += IngQTY + ", ";
								SQL += mArrayListExpriationStock.get(i).midx + ", ";
								SQL += "NOW()";
								SQL += ")";
								WebUtil.getSqlExec(SQL);

								// Each allocated piece also creates a new lot in the incoming
								// warehouse with the same expiration date. f_qty and c_qty are
								// both set to the amount taken, in_type is 2 and link_key_mast is
								// the move code, which lets DelTask and CheckFindUsingData find it
								// later.
								SQL = "INSERT INTO `expriation_stock` (`dealdate`, `pcode`, `ocode`, `scode`, ";
								if (myapp.getAddonWMS()) {
									SQL += "`rcode`, `rccode`, ";
								}
								SQL += "`expriation_date`, `f_qty`, `c_qty`, `in_type`, `link_key_mast`, `link_key_det`, `data_updated`)";
								SQL += " VALUES";
								SQL += " (";
								SQL += "'" + mTblStockMoveNew.dealdate + "', ";
								SQL += mTblProd.code + ", ";
								SQL += myapp.getOfcCode() + ", ";
								SQL += mTblStockMoveNew.scode_i + ", ";
								if (myapp.getAddonWMS()) {
									SQL += mRackInCode + ", ";
									SQL += mRackCaseInCode + ", ";
								}
								SQL += "'" + mArrayListExpriationStock.get(i).expriation_date + "', ";
								SQL += IngQTY + ", ";
								SQL += IngQTY + ", ";
								SQL += "2, ";
								SQL += code + ", ";
								SQL += "'', ";
								SQL += "NOW()";
								SQL += ")";
								WebUtil.getSqlExec(SQL);

								// The in-memory c_qty is lowered as well, keeping the list in step
								// with the UPDATE just sent.
								mArrayListExpriationStock.get(i).c_qty = mArrayListExpriationStock.get(i).c_qty - IngQTY;

								QTY = QTY - IngQTY;
								if (QTY == 0)
									break;
							}
						}
					} catch (Exception ex) {

					}
				}
			}
			// Errors in the expiration steps are caught and dropped, so the reply of the main save
			// script alone decides success.
			return retval;
		}

		protected void onPostExecute(String retval) {
			try {
				if (!retval.startsWith("[ok]")) {
					(new AlertDialog.Builder(StockMoveEditProdAct.this)).setTitle("처리실패")
							.setMessage(retval).setPositiveButton("확인", null).show();
					return;
				}

				// A newly inserted row learns its code from the reply; if no code can be parsed
				// the method returns before succedSave and the screen stays open.
				if (mSaveMode == 'A' && !mIsSameExisted)
				{
					// 결과 문자열에서 코드 파싱
					String code = WebUtil.parseData(retval, ";code=", StockMoveEditProdAct.this);
					if (code == null)
						return;
					mTblStockMoveNew.code = Integer.parseInt(code);
				}

				// 성공처리
				succedSave();
			} finally {
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
			}
		}
	}

	/**
	 * Dataset용 저장 AsyncTask(묶음제품 사용 자료등록)
	 */
	private class DataSelectSet extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// bmanage 2는 1로 전송
			int manage = mTblProd.bmanage == 2 ? 1 : mTblProd.bmanage;

			String[] tempData = {String.valueOf(mTblStockMoveNew.code),
					mTblStockMoveNew.dealdate,
					myapp.getOfcCodeStr(),
					myapp.getOfcCodeStr(),
					String.valueOf(mTblStockMoveNew.scode_o),
					String.valueOf(mTblStockMoveNew.scode_i),
					mTblStockMoveNew.pcode,
					String.valueOf(mTblStockMoveNew.qnt),
					String.valueOf(mTblStockMoveNew.price),
					myapp.getEmpCode(),
					String.valueOf(mTblStockMoveNew.boxqnt),
					String.valueOf(mTblStockMoveNew.piceqnt),
					mTblStockMoveNew.bigo,
					String.valueOf(manage) };
			String retval = WebUtil.getSqlFunc(mIsPlanMode ? "sql_stock_moveplan_ins.php" : "sql_stock_move_ins.php", tempData);

			if(retval.startsWith("[ok]") ) {
				try {
					if (myapp.getAddonExpriation() && myapp.getAutoExpriation()) {
						String code = "";
						if (mSaveMode == 'A') {
							code = WebUtil.parseData(retval, ";code=", StockMoveEditProdAct.this);
						} else {
							code = String.valueOf(mTblStockMoveNew.code);
						}
						if (retval.startsWith("[ok]")) {
							if (mSaveMode == 'E') {
								try {
									String sql1 = "SELECT * FROM stock_move_expriation AS s" + " WHERE";
									sql1 += " s.midx = " + code;

									JSONArray jsonArr = WebUtil.getJSArraySQL(sql1);

									if (jsonArr != null) {
										for (int i = 0; i < jsonArr.length(); i++) {
											String SQL = "DELETE FROM stock_move_expriation WHERE midx = " + code;
											SQL += " AND";
											SQL += " expriation_midx = " + jsonArr.getJSONObject(i).getString("expriation_midx");
											WebUtil.getSqlExec(SQL);

											SQL = "UPDATE expriation_stock AS s SET";
											SQL += " s.c_qty = s.c_qty + " + jsonArr.getJSONObject(i).getDouble("qty");
											SQL += " WHERE";
											SQL += " s.midx = " + jsonArr.getJSONObject(i).getString("expriation_midx");
											WebUtil.getSqlExec(SQL);
										}
									}
									String sql = "SELECT s.midx, s.f_qty, s.c_qty FROM expriation_stock AS s WHERE s.link_key_mast = " + code;

									if (myapp.getAddonWMS()) { // WMS 만 검색
										sql += " AND s.rccode = " + mRackCaseInCode;
										sql += " AND s.rcode = " + mRackInCode;
									}

									sql += " AND s.in_type = 2";
									JSONArray jsonArr2 = WebUtil.getJSArraySQL(sql);
									if (jsonArr2 != null) {
										for (int i = 0; i < jsonArr2.length(); i++) {
											int midx = jsonArr2.getJSONObject(i).getInt("midx");
											double f_qty = jsonArr2.getJSONObject(i).getDouble("f_qty");
											double c_qty = jsonArr2.getJSONObject(i).getDouble("c_qty");

											String SQL = "DELETE FROM expriation_stock WHERE midx = " + midx;
											SQL += " AND";
											SQL += " link_key_mast = " + code;
											WebUtil.getSqlExec(SQL);
										}
									}
								} catch (Exception ex) {

								}
							}

							// Child products and their per-bundle quantities come from
							// product_set. When that query returns no array, the product itself is
							// treated as a single child with quantity 1.
							mListPcodeInExpriation.clear();
							String sql = "SELECT s.child_pcode, s.child_qty FROM product_set AS s WHERE s.parent_pcode = " + mTblStockMoveNew.pcode;

							JSONArray jsonArr91 = WebUtil.getJSArraySQL(sql);
							if (jsonArr91 != null) {
								for (int i = 0; i < jsonArr91.length(); i++) {
									String child_pcode = jsonArr91.getJSONObject(i).getString("child_pcode");
									double child_qty = jsonArr91.getJSONObject(i).getDouble("child_qty");

									ProductSetChild dt = new ProductSetChild();
									dt.pcode = child_pcode;
									dt.qty = child_qty;
									mListPcodeInExpriation.add(dt);
								}
							} else {
								ProductSetChild dt = new ProductSetChild();
								dt.pcode = mTblStockMoveNew.pcode;
								dt.qty = 1.0;
								mListPcodeInExpriation.add(dt);
							}

							for (int ii = 0; ii < mListPcodeInExpriation.size(); ii++) {
								JSONArray jsonArr3 = Expriation.GetExpriationStock(mListPcodeInExpriation.get(ii).pcode, myapp.getOfcCodeStr(), mTblStockMoveNew.scode_o, mRackOutCode, mRackCaseOutCode);

								if (jsonArr3 != null) {
									mArrayListExpriationStock.clear();
									for (int i = 0; i < jsonArr3.length(); i++) {
										JSONObject json = jsonArr3.getJSONObject(i);
										expriation_stock dt = new expriation_stock();
										dt.midx = json.getInt("midx");
										dt.dealdate = json.getString("dealdate");
										dt.pcode = json.getInt("pcode");
										dt.ocode = json.getInt("ocode");
										dt.scode = json.getInt("scode");
										dt.rcode = json.getInt("rcode");
										dt.rccode = json.getInt("rccode");
										dt.expriation_date = json.getString("expriation_date");
										dt.f_qty = json.getDouble("f_qty");
										dt.c_qty = json.getDouble("c_qty");
										dt.in_type = json.getInt("in_type");
										dt.link_key_mast = json.getInt("link_key_mast");
										dt.link_key_det = json.getString("link_key_det");
										dt.data_updated = json.getString("data_updated");
										mArrayListExpriationStock.add(dt);
									}

									// The required quantity per child is the move quantity times
									// the child quantity; for example, 3 bundles × 2 per bundle =
									// 6 units, which are allocated across lots as in SaveTask.
									double QTY = mTblStockMoveNew.qnt * mListPcodeInExpriation.get(ii).qty;
									for (int i = 0; i < mArrayListExpriationStock.size(); i++) {
										double IngQTY = QTY;
										if (IngQTY > mArrayListExpriationStock.get(i).c_qty)
											IngQTY = mArrayListExpriationStock.get(i).c_qty;

										String SQL = "UPDATE expriation_stock AS a SET a.c_qty = a.c_qty - " + IngQTY;
										SQL += " WHERE";
										SQL += " a.midx  = " + mArrayListExpriationStock.get(i).midx;
										WebUtil.getSqlExec(SQL);

										String sql2 = "SELECT IFNULL(MAX(s.expriation_seq), 0) AS expriation_seq FROM stock_move_expriation AS s WHERE s.midx = " + code;
										int SEQ = WebUtil.getSqlResultInt(sql2);
										SEQ++;

										SQL = "INSERT INTO `stock_move_expriation` (`midx`, `pcode`, `expriation_seq`, `expriation_date`, `qty`, `expriation_midx`, `data_created`) VALUES";
										SQL += "(";
										SQL += code + ",";
										SQL += mListPcodeInExpriation.get(ii).pcode + ",";
										SQL += SEQ + ", ";
										SQL += "'" + mArrayListExpriationStock.get(i).expriation_date + "', ";
										SQL += IngQTY + ", ";
										SQL += mArrayListExpriationStock.get(i).midx + ", ";
										SQL += "NOW()";
										SQL += ")";
										WebUtil.getSqlExec(SQL);

										SQL = "INSERT INTO `expriation_stock` (`dealdate`, `pcode`, `ocode`, `scode`, ";
										if (myapp.getAddonWMS()) {
											SQL += "`rcode`, `rccode`, ";
										}
										SQL += "`expriation_date`, `f_qty`, `c_qty`, `in_type`, `link_key_mast`, `link_key_det`, `data_updated`)";
										SQL += " VALUES";
										SQL += " (";
										SQL += "'" + mTblStockMoveNew.dealdate + "', ";
										SQL += mListPcodeInExpriation.get(ii).pcode + ", ";
										SQL += myapp.getOfcCode() + ", ";
										SQL += mTblStockMoveNew.scode_i + ", ";
										if (myapp.getAddonWMS()) {
											SQL += mRackInCode + ", ";
											SQL += mRackCaseInCode + ", ";
										}
										SQL += "'" + mArrayListExpriationStock.get(i).expriation_date + "', ";
										SQL += IngQTY + ", ";
										SQL += IngQTY + ", ";
										SQL += "2, ";
										SQL += code + ", ";
										SQL += "'', ";
										SQL += "NOW()";
										SQL += ")";
										WebUtil.getSqlExec(SQL);

										mArrayListExpriationStock.get(i).c_qty = mArrayListExpriationStock.get(i).c_qty - IngQTY;

										QTY = QTY - IngQTY;
										if (QTY == 0)
											break;
									}
								}
							}
						}
					}
				}catch (Exception ex) {

				}
			}
			return retval;
		}

		protected void onPostExecute(String retval) {
			try {
				if (!retval.startsWith("[ok]")) {
					(new AlertDialog.Builder(StockMoveEditProdAct.this)).setTitle("처리실패")
							.setMessage(retval).setPositiveButton("확인", null).show();
					return;
				}

				// For a new line, the reply's ";codes=" part is kept in mSetCode so succedSave can
				// return it; a missing value stops before succedSave.
				if (mSaveMode == 'A' && !mIsSameExisted) {
					String codes = WebUtil.parseData(retval, ";codes=", StockMoveEditProdAct.this);
					if (codes == null)
						return;

					// 코드저장
					mSetCode = codes;
				}

				// 성공처리
				succedSave();
			} finally {
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
			}
		}
	}

	// ===================================================================
	// Listener
	// ===================================================================
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			// An actionId of 0 is the unspecified action, so only real IME actions such as Done or
			// Next save or open the search. Returning false lets the system handle the key as
			// well.
			if (actionId > 0) {
				switch (textView.getId()) {
					case R.id.txt_boxqnt:
					case R.id.txt_piceqnt:
						saveDb();
						break;
					case R.id.txt_prod_name:
						// start activity for find product
						startActOnFindProd();
						break;
				}
			}

			return false;
		}
	};

	/**
	 * 수량 TextoWatch
	 */
	private TextWatcher txtQntWatcher = new TextWatcher() {
		// Keeps the total field equal to box + piece as the user types. Box is parsed with no
		// decimals and piece with the app's quantity decimals, and nothing happens until mIsLoaded
		// is true.
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!mIsLoaded)
				return;

			double qnt = ViewUtil.parseDouble(mEdtBoxQnt, 0) + ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());

			mEdtQnt.setText(myapp.getQntFormat(qnt));
		}

		public void afterTextChanged(Editable e) {
		}
	};

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int y, int m, int d) {
			// DatePicker months run from 0, so one is added back; the zero-padded format keeps the
			// fixed offsets used by the date click listener valid.
			String date_foramt = String.format("%04d-%02d-%02d", y, m+1, d);
			TextViewDate.setText(date_foramt);
		}
	};

	// ===================================================================
	// Function
	// ===================================================================
	/**
	 * 상품찾기용 액티비티 실행 함수
	 */
	private void startActOnFindProd() {
		// Typed text is passed as the search term only when no product is chosen yet, that is,
		// when the name field's tag is still null.
		Intent i = new Intent(this, ProdFindAct.class);
		if (mEdtPName.getTag() == null)
			i.putExtra("input_str", mEdtPName.getText().toString());
		i.putExtra("get_fulldata", true);
		i.putExtra("bizmode", 1);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(i, ACT_FIND_PROD);
	}

	/**
	 * 입력 Validation check 함수
	 *
	 * @return boolean, Validation 성공시 true
	 */
	private boolean isValidate() {

		final Editable etname = mEdtPName.getText();
		if (ViewUtil.isEditEmpty("상품명", etname, this))
			return false;

		final Editable etqnt = mEdtQnt.getText();
		if (ViewUtil.isEditEmpty("수량", etqnt, this))
			return false;

		if (mEdtPName.getTag() == null) {
			ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n"
					+ "상품명 입력 후 [검색]을 클릭해야 합니다.");
			return false;
		}

		double mEdtBoxQntDbl = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0);
		double mEdtPiceQntDbl = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum());
		double mEdtQntDbl = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp.getQntDecNum());

		if (mEdtBoxQntDbl < 0 || mEdtPiceQntDbl < 0 || mEdtQntDbl < 0) {
			ViewUtil.msgBox(this, "창고이동시 수량에 마이너스 입력은 불가능 합니다.");
			return false;
		}
		if (mEdtQntDbl != mEdtBoxQntDbl + mEdtPiceQntDbl) {
			ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
			return false;
		}

		// 수량(박스수량*묶음수량+낱개수량)
		final double qnt = (mTblProd.bmanage == 0) ? mEdtBoxQntDbl * mTblProd.packqnt + mEdtPiceQntDbl : mEdtQntDbl;

		mTblStockMoveNew.boxqnt = mEdtBoxQntDbl;
		mTblStockMoveNew.piceqnt = mEdtPiceQntDbl;
		mTblStockMoveNew.qnt = qnt;
		mTblStockMoveNew.price = mTblProd.buyprice;
		mTblStockMoveNew.pcode = mEdtPName.getTag().toString();
		mTblStockMoveNew.pname = etname.toString();
		mTblStockMoveNew.pnorm = mEdtPNorm.getText().toString();
		mTblStockMoveNew.bigo = mEdtBigo.getText().toString();

		if (myapp.isUseStockMoveSaleamount && !mIsPlanMode) {
			// A null price means DispProdInfo never set one (edit mode), so the product's sale
			// price loaded by LoadTask is used.
			mEdtSaleprice = mEdtSaleprice == null ? mTblProd.saleprice : mEdtSaleprice;
			mTblStockMoveNew.saleprice = mEdtSaleprice;
			mTblStockMoveNew.saleamount = mEdtSaleprice * qnt;
		}

		// equals compares against the snapshot from LoadTask, so saving without any change shows a
		// message instead of calling the server.
		if (mSaveMode == 'E' && mTblStockMoveNew.equals(mTblStockMoveOld)) {
			ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
			return false;
		}
		return true;
	}

	/**
	 * 저장용 Callback 호출함수
	 */
	private void saveDb() {

		if(myapp.addonMdeq && mTblStockMoveNew.udimidx != 0 ) {
			ViewUtil.msgBox(this,"해당 내역에 UDI내역이 등록되있습니다 PC에서 수정/삭제를 진행해주세요.");
			return;
		}

		if (!isValidate())
			return;

		// Bundled products go through DataSelectSet, which sends bmanage and allocates child
		// stock; all others use SaveTask.
		if (mTblProd.bmanage != 0) {
			// dataset사용 자료등록 방법
			new DataSelectSet().execute("");
		} else {
			new SaveTask().execute("");
		}
	}

	/**
	 * 저장성공후 처리함수
	 */
	private void succedSave() {
		// Autosave skips the toast, since saving then happens without a button press.
		if (!mIsAutoSaveMode)
			MJToast.Show(getApplicationContext(), getString(R.string.succ_save));

		Intent intent = new Intent();
		// The caller gets the saved line, whether it was merged into an existing row, and the set
		// code, which is empty for non-bundled products.
		intent.putExtra("tblstockmove", mTblStockMoveNew);
		intent.putExtra("is_same_existed", mIsSameExisted);
		// dataset의경우만 코드 전달
		if (mTblProd.bmanage != 0) {
			intent.putExtra("stockmovesetcode", mSetCode);
		} else {
			intent.putExtra("stockmovesetcode", "");
		}

		setResult(RESULT_OK, intent);
		finish();
	}



	/**
	 * 삭제 성공후 처리함수
	 */
	private void succedDel() {
		MJToast.Show(getApplicationContext(), getString(R.string.succ_del));
		// Result code 1 differs from RESULT_OK (-1) and from RESULT_CANCELED (0), so the caller
		// can tell a deletion apart from a save.
		setResult(1);
		finish();
	}

	/**
	 * Looks up the lots this move created (link_key_mast equal to the move code, empty
	 * link_key_det, in_type 2). If any has c_qty different from f_qty, part of that stock was
	 * already used. Query or parse errors leave the result false.
	 */
	private class CheckFindUsingData extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean bResult = false;

			String sql1 = "SELECT *  FROM expriation_stock AS s" + " WHERE";
			sql1 += " s.link_key_mast = " + mTblStockMoveNew.code + " AND";
			sql1 += " s.link_key_det = '' AND";
			sql1 += " s.in_type = 2";

			JSONArray jsonArr = WebUtil.getJSArraySQL(sql1);

			if (jsonArr != null) {
				try {
					for (int i = 0; i < jsonArr.length(); i++) {
						if (jsonArr.getJSONObject(i).getDouble("f_qty") != jsonArr.getJSONObject(i).getDouble("c_qty"))
							bResult = true;
					}
				}
				catch (Exception ex) {

				}
			}



			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// When stock is in use, the product, quantities, current stock and date are locked, so
			// they cannot be changed away from what the expiration records already hold.
			mIsUseDataExpriation = result;
			if(mIsUseDataExpriation) // 소비기한 사용중일경우
			{
				mEdtPName.setEnabled(false);

				mEdtBoxQnt.setEnabled(false);
				mEdtPiceQnt.setEnabled(false);
				if (mIsShowCurQnt)
					mTxtCurQnt.setEnabled(false);

				//거래일자및 유효기간 수정불가
				TextViewDate.setEnabled(false);
			}
		}
	}
}
