/*
 * Edits one product line of a customer estimate, either adding a line or editing or deleting an
 * existing one, and writes the change to a remote database as SQL text sent through WebUtil.
 * onCreate reads the intent into add mode 'A' or edit mode 'E'. Add mode shows the product passed
 * in, or the one picked on the product search screen. Edit mode loads the stored line in
 * TaskSelect. TaskGetPrice and TaskSelect fill the price kind and the category and special
 * discount fields, which calcTotal reads whenever a quantity or price watcher fires. Saving runs
 * isValidate, then TaskSave, which may first create the estimate header; TaskDel removes the line,
 * and each returns its outcome to the caller through setResult.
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
import android.util.Log;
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
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblEstimateProd;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstimateEditProdAct extends Jego3SAppCompatActivity {

	/**
	 * 'A' adds a line and 'E' edits the line named by the intent's estino and seq; initGetIntent
	 * rejects any other value.
	 */
	private char mSaveMode = ' ';
	private String mEstiDate;
	private TblCust mTblCust;
	private TblProd mTblProd;
	private boolean mSaveFlag;
	/**
	 * Used as the biz mode in price lookups, the special_dc biztype filter and the product search;
	 * nothing here changes it from 1.
	 */
	private int mBizMode = 1;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDialog;
	/**
	 * Same default preferences as mSharePref, but set in initActivityCommon, so it is usable
	 * inside initGetIntent, which runs before mSharePref is assigned.
	 */
	private SharedPreferences mSharedPrefs;
	/**
	 * When true, TaskGetPrice saves as soon as the price has loaded, and TaskSave skips its
	 * success toast.
	 */
	private boolean mIsAutoSaveMode;
	private MyApp myapp;
	/**
	 * Read from the intent, passed to BizAmtVatTot in calcTotal and written to estimate_m.vattype
	 * on save.
	 */
	private int mNotUseVat;
	/**
	 * Price kind reported by BizPrice; calcTotal applies customer or category discounts for kind 1
	 * only when isUseSpecialPriceCustDc is on.
	 */
	private int mPriceKind;
	/**
	 * Category discount percent from setPclsDc; calcTotal uses it only when the customer's own
	 * sale_dc is 0.
	 */
	private double mPclsdc;
	/**
	 * Per-unit discount from setSpecialDc, non-zero only when the estimate date falls in the
	 * window; when set, it replaces the percent discounts.
	 */
	private double mSpecialdc;
	/**
	 * mTableNew is the line being saved. In edit mode mTableOld is the loaded snapshot, used to
	 * detect "no change" and to compute the header amount difference.
	 */
	private TblEstimateProd mTableNew = new TblEstimateProd();
	private TblEstimateProd mTableOld = new TblEstimateProd();
	/**
	 * Set by the price watcher; a true value when saving leads to the special price question in
	 * saveDb.
	 */
	private boolean mPriceChanged;
	/**
	 * Keeps the watchers idle while setup code fills the fields, so that setup does not clear the
	 * product code or recompute totals early.
	 */
	private boolean mIsLoaded = false;
	private EditText mEtxtProdName;
	private EditText mEtxtProdNorm;
	private EditText mEtxtBoxQnt;
	private EditText mEtxtPieceQnt;
	private EditText mEtxtQnt;
	private EditText mEtxtPrice;
	private EditText mEtxtSupAmt;
	private EditText mEtxtVat;
	private EditText mEtxtTotal;
	private EditText mEtxtBigo;
	private TextView mTxtPriceName;
	private Toolbar mTopToolbar;

	/**
	 * Set in add mode when the caller reports the product already exists on the estimate; TaskSave
	 * then updates row mSameExistedSeq and adds mSameExistedQnt to the quantity instead of
	 * inserting.
	 */
	private boolean mIsSameExisted = false;
	private int mSameExistedSeq = 0;
	private double mSameExistedQnt = 0;

	/**
	 * Box price row; shown only when getAddonBoxPrice is on and the product's packqnt is above 0.
	 */
	private TextView TextViewBoxPriceTitle;
	private EditText EditTextBoxPrice;

	private final int ACT_FIND_PROD = 0;
	private String mScannerKind = "";

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		// The layout flag picks one of two layouts; both must contain every view id looked up in
		// initViews.
		MyApp localMyApp = (MyApp) getApplication();

		if ( localMyApp.isUseNewLayOut ) {
			setContentView(R.layout.estimate_edit_prod_new);
		} else {
			setContentView(R.layout.estimate_edit_prod);
		}

        // Has to run before initGetIntent, which uses myapp, mSharedPrefs and the views it sets
        // up.
        initActivityCommon();

        if (!initGetIntent()) {
			finish();
		}

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind", "none");

		// Scanner setup runs only when the device name (lower-cased) matches one of three model
		// names and the configured scanner kind matches the same model; any exception is
		// swallowed, so the screen opens without a scanner.
		if ( myapp.isUseScanner() ) {
			try {
				if (TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();
				if ( myapp.getDeviceName().toLowerCase().contains("xpda") ) {
					if ( myapp.getScannerKind().equals("XPDA") ) {
						MyApp.mXPDAScanner.InitObject();
					}
				}
				else if ( myapp.getDeviceName().toLowerCase().contains("pm500") ) {
					if ( myapp.getScannerKind().equals("PM500") ) {
						PM500ScannerUtill.InitObject();
					}
				}
				else if ( myapp.getDeviceName().toLowerCase().contains("pm90") ) {
					if ( myapp.getScannerKind().equals("PM90") ) {
						PM90ScannerUtill.InitObject();
					}
				}
			} catch ( Exception ex ) {
			}
		}
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

		// Tapping the product name's right-hand icon opens the product search, the same as the
		// find button.
		mEtxtProdName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtProdName) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindProd(); return true;
			}
		});


		UpdateUI();


    }

	private void UpdateUI() {

		// With the self_input_total_Price option on, the total field is editable. While it has
		// focus, txtToTWatcher is active and the price watcher is removed, so the price written
		// back from the total does not recompute the total. On focus loss the two watchers swap
		// back. With the option off, the total is read-only.
		if ( mSharePref.getBoolean("self_input_total_Price",false ) ) {
			mEtxtTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if ( hasFocus ) {
						mEtxtTotal.requestFocus();
						mEtxtTotal.selectAll();
						mEtxtTotal.addTextChangedListener(txtToTWatcher);
						mEtxtPrice.removeTextChangedListener(txtPriceWatcher);
						mEtxtTotal.requestFocus();
						mEtxtTotal.selectAll();

					}
					else
					{
						mEtxtTotal.removeTextChangedListener(txtToTWatcher);
						mEtxtPrice.addTextChangedListener(txtPriceWatcher);


					}
				}
			});
		}
		else {
			mEtxtTotal.setEnabled(false);
			mEtxtTotal.setFocusable(false);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();

		MyApp app = (MyApp)getApplication();
		// Closes the screen when the app has no employee code, for example after the session was
		// cleared while paused.
		if ( app.getEmpCode() == null || TextUtils.isEmpty(app.getEmpCode()) ) finish();

	}

	private void initActivityCommon() {

        mProgDialog = ViewUtil.getProgDialog(this);
		myapp = (MyApp) getApplication();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		initViews();
	}

	private void initViews() {
		mEtxtProdName = (EditText)findViewById(R.id.txt_prod_name);
		// Watchers are attached before any text is set, so they rely on mIsLoaded to ignore
		// setup-time changes.
		mEtxtProdName.addTextChangedListener(txtProdNameWatcher);
		mEtxtProdName.setOnEditorActionListener(mEditorActionListener);

		mEtxtProdNorm = (EditText)findViewById(R.id.txt_prod_norm);

		mEtxtBoxQnt = (EditText)findViewById(R.id.txt_boxqnt);
		mEtxtBoxQnt.addTextChangedListener(txtQntWatcher);
		mEtxtBoxQnt.setOnEditorActionListener(mEditorActionListener);

		mEtxtPieceQnt = (EditText)findViewById(R.id.txt_piceqnt);
		mEtxtPieceQnt.addTextChangedListener(txtQntWatcher);
		mEtxtPieceQnt.setOnEditorActionListener(mEditorActionListener);
		// Decimal and signed input are allowed only when quantities carry decimal places; signed
		// input also lets a negative piece quantity be typed.
		if(myapp.getQntDecNum() > 0) mEtxtPieceQnt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

		mTxtPriceName = (TextView)findViewById(R.id.txt_price_name);

		mEtxtPrice = (EditText)findViewById(R.id.txt_price);
		mEtxtPrice.addTextChangedListener(txtPriceWatcher);
		mEtxtPrice.setOnEditorActionListener(mEditorActionListener);
		// Focus is tracked so that txtPriceWatcher can tell a keyboard edit of the price from a
		// price set by code.
		mEtxtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean isFocus) {
				mHasFocusForEditTextPrice = isFocus;
			}
		});

		// Without the price-modify permission the price field stays disabled and only looked-up
		// prices are used.
		if (!myapp.newAuthz.GetValue("(PDA)BuySalePriceModify", 0)) mEtxtPrice.setEnabled(false);

		if(myapp.getPriDecNum() > 0) mEtxtPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		mEtxtQnt = (EditText)findViewById(R.id.txt_qnt);
		mEtxtTotal = (EditText)findViewById(R.id.txt_total);
		mEtxtBigo = (EditText)findViewById(R.id.txt_bigo);
		mEtxtSupAmt = (EditText)findViewById(R.id.txt_sup_amt);
		mEtxtVat = (EditText)findViewById(R.id.txt_vat);

		// Piece quantity starts with focus; DisplayProdInfo and TaskSelect later move focus to the
		// box or piece field.
		mEtxtPieceQnt.requestFocus();

		if ( myapp.isUseNewLayOut ) {
			mTopToolbar = (Toolbar)findViewById(R.id.toolbar);
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));

			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
		}

		TextViewBoxPriceTitle = (TextView)findViewById(R.id.TextViewBoxPriceTitle);
		EditTextBoxPrice = (EditText)findViewById(R.id.txt_boxprice);
		EditTextBoxPrice.addTextChangedListener(txtBoxPriceWatcher);


	}

	/*==========================================================================*/
	/* 특정기간체크 */
	/*==========================================================================*/
	private void setSpecialDc() {
		String lccode   = mTblCust.code;
		String lpcode   = mTblProd.code;
		String lestiDate = mEstiDate;
		String lsdate;
		String ledate;

		String sql;

		// Reset first, so that any early return or exception below leaves no discount. The query
		// takes special_dc rows for this customer, product and biz mode with the newest start date
		// first, and only the first row is checked.
		mSpecialdc = 0;

		sql =  "SELECT dc, start_date, end_date FROM special_dc ";
		sql += "WHERE ccode = '" + escapeSql(lccode) + "'";

		sql += " AND pcode = '" + escapeSql(lpcode) + "'";

		sql += " AND biztype = " + String.valueOf(mBizMode);

		sql += " ORDER BY start_date desc";

		JSONArray jsArray = WebUtil.getJSArraySQL(sql);

		// An empty result array makes getJSONObject(0) throw JSONException, which the catch below
		// absorbs, leaving mSpecialdc at 0.
		if (jsArray == null) return;

		try {
			lsdate = jsArray.getJSONObject(0).getString("start_date");

			ledate =  jsArray.getJSONObject(0).getString("end_date");

			// A missing bound is read as the text null and widened to the lowest or highest
			// eight-digit value, so an open start or end never excludes the date.
			if(lsdate.equals("null")) lsdate="00010101";
			if(ledate.equals("null")) ledate="99991231";

			lsdate = lsdate.replaceAll("-","");
			ledate = ledate.replaceAll("-","");
			lestiDate = lestiDate.replaceAll("-","");

			// After dashes are removed, all three dates are compared as yyyyMMdd integers, and
			// both ends of the window count as inside.
			if(Integer.parseInt(lestiDate) >= Integer.parseInt(lsdate) && Integer.parseInt(lestiDate) <= Integer.parseInt(ledate)) {
				mSpecialdc = jsArray.getJSONObject(0).getDouble("dc");
			}
		} catch ( JSONException jsEx ) {
			jsEx.printStackTrace();
		}
	}

	private boolean initGetIntent() {
		Intent intent = getIntent();

		// Clears the merge state first, because it is set only when the intent asks for it in add
		// mode.
		mIsSameExisted = false;
		mSameExistedSeq = 0;
		mSameExistedQnt = 0;
		mIsAutoSaveMode = false;

		mSaveMode = intent.getCharExtra("saveMode", ' ');
		// The estimate date and customer are required in both modes; a false return makes onCreate
		// call finish.
		if ((mEstiDate = intent.getStringExtra("estidate")) == null) {
			MJToast.Show(getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.");
			return false;
		}
		if ((mTblCust = intent.getExtras().getParcelable("tblcust")) == null) {
			MJToast.Show(getApplicationContext(), "거래처 정보가 넘어오지 않았습니다.");
			return false;
		}
		String sCode = intent.getStringExtra("estino");

		// An estimate number is mandatory only for editing. In add mode it may be empty, and
		// getEstiNo then creates the header at save time.
		if ( mSaveMode == 'E' && TextUtils.isEmpty(sCode) ) {
			MJToast.Show(getApplicationContext(), "견적서 번호가 넘어오지 않았습니다.");
			return false;
		}

		mTableNew.mcode = sCode;
		mNotUseVat = intent.getIntExtra("not_use_vat", 0);

		switch (mSaveMode) {
			case 'A':
				setTitle("견적서 - 등록");
				if ( myapp.isUseNewLayOut ) {
					mTopToolbar.setTitle(" - 견적서 등록");
				}
				// Auto-save is on if either the intent or the sale_autosave preference asks for
				// it.
				mIsAutoSaveMode = intent.getBooleanExtra("is_autosave", false);
				if (!mIsAutoSaveMode) mIsAutoSaveMode = mSharedPrefs.getBoolean("sale_autosave", false);
				// A product passed in is fixed for this line: the name is locked and the
				// quantities are preset. This runs while mIsLoaded is still false, so no watcher
				// reacts to the fields being filled.
				if ((mTblProd = (TblProd) intent.getExtras().getParcelable("tblprod")) != null) {
					ViewUtil.setEnabled(mEtxtProdName, false);

					DisplayProdInfo(intent.getIntExtra("barcodetype", 0), true);

					// For a product already on the estimate, the price field is locked and the
					// existing row's seq and quantity are kept for TaskSave's merge.
					if ((mIsSameExisted = intent.getBooleanExtra("is_same_existed", false))) {
						mSameExistedSeq = intent.getIntExtra("existed_seq", 0);
						mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0);

						ViewUtil.setEnabled(mEtxtPrice, false);
					}
				}

				// Add mode turns the watchers on here. Edit mode does it only in
				// TaskSelect.onPostExecute, after the stored values are shown.
				mIsLoaded = true;

				if ( myapp.getAddonBoxPrice() ) {
					if ( mTblProd != null && mTblProd.packqnt > 0 ) {
						TextViewBoxPriceTitle.setVisibility(View.VISIBLE);
						EditTextBoxPrice.setVisibility(View.VISIBLE);

					} else {
						TextViewBoxPriceTitle.setVisibility(View.GONE);
						EditTextBoxPrice.setVisibility(View.GONE);
					}
				}
				else
				{
					TextViewBoxPriceTitle.setVisibility(View.GONE);
					EditTextBoxPrice.setVisibility(View.GONE);
				}

				break;

			case 'E':
				setTitle("견적서 - 수정");
				if ( myapp.isUseNewLayOut ) {
					mTopToolbar.setTitle(" - 견적서 수정");
				}

				((Button) findViewById(R.id.btn_del)).setVisibility(View.VISIBLE);
				if ( myapp.isUseNewLayOut ) {
					((Button) findViewById(R.id.btn_del)).setPadding(110, 0, 110, 0);
					((Button) findViewById(R.id.btn_save)).setPadding(110, 0, 110, 0);
				}

				// Edit mode needs the line's seq; -1 means it was not passed.
				int nSeq = intent.getIntExtra("seq", -1);
				if (nSeq == -1) {
					MJToast.Show(getApplicationContext(), "견적서 순번이 넘어오지 않았습니다.");
					return false;
				}
				mTableNew.seq = nSeq;
				// Loading is asynchronous, so initGetIntent returns true before the line is on
				// screen.
				new TaskSelect().execute();
				break;

			default:
				MJToast.Show(getApplicationContext(), "호출 구분값 오류입니다.");
				return false;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled product search keeps the current product unchanged.
		if (resultCode == RESULT_CANCELED) return;

		if (requestCode == ACT_FIND_PROD) {
			mTblProd = (TblProd) data.getExtras().getParcelable("tblprod");

			// updateQnt is false here. Because mIsLoaded is already true, setting the box and
			// piece texts fires txtQntWatcher, which refills the total quantity and calls
			// calcTotal.
			DisplayProdInfo(data.getIntExtra("barcodetype", 0), false);
		}
	}
	
	private void DisplayProdInfo(int barcodeType, Boolean updateQnt)
	{
		// The tag is cleared before the name is set, so txtProdNameWatcher returns early and does
		// not wipe the spec. The tag is then set to the new product code.
		mEtxtProdName.setTag(null);
		
		mEtxtProdName.setText(mTblProd.name);
		mEtxtProdName.setTag(mTblProd.code);
		mEtxtProdNorm.setText(mTblProd.norm);
		mEtxtSupAmt.setText(String.valueOf(mTblProd.amount));
		
		//수량
		double dTempX;
        double dBoxQnt = 0;
        double dPieceQnt = 0;
        Boolean isBoxFocus = false;
        
        //수량 비우기 설정
        boolean isQntEmpty = mSharedPrefs.getBoolean("sale_qnt_empty", false);
	    // Default quantity is 0 when the sale_qnt_empty preference is on, otherwise 1. The
	    // sale_multiprod_input preference overrides either with the product's amount.
	    if (isQntEmpty) {
	    	dTempX = 0;
	    } else {
			dTempX = 1;
	    }
		
		//multiprod 사용시 상품의 amount 값을 수량으로 입력
		if (mSharedPrefs.getBoolean("sale_multiprod_input", false)) {
			dTempX = mTblProd.amount;
		}
		
		//box 입력 가능
		if(mTblProd.packqnt >= 1)
        {
			ViewUtil.setEnabled(mEtxtBoxQnt, true);
			switch (barcodeType) {
				case 1: // 상품코드로 입력 (박스수량 입력 안됨)
					dPieceQnt = 1;
					break;

				case 2: // 박스바코드로 입력
					dBoxQnt = 1;
					isBoxFocus = true;
					break;

				default: // 낱개바코드
					// 낱개수량 포커스 여부
					if (mSharedPrefs.getBoolean("sale_pice_focus", false))
					{
						dPieceQnt = dTempX;
					} else
					{
						dBoxQnt = dTempX;
						isBoxFocus = true;
					}
					break;
			}
        }
		else //box 입력 불가능
        {
        	ViewUtil.setEnabled(mEtxtBoxQnt, false);
        	dPieceQnt = dTempX;
        }
		
		// A zero quantity is shown as an empty field rather than 0.
		if (dBoxQnt == 0) {
			mEtxtBoxQnt.setText("");
		} else {
			mEtxtBoxQnt.setText(myapp.getDecFormat(dBoxQnt));
		}
			
		if (dPieceQnt == 0) {
			mEtxtPieceQnt.setText("");
		} else {
			mEtxtPieceQnt.setText(myapp.getQntFormat(dPieceQnt));
		}
    	
    	if(updateQnt) {
			// Total units = boxes × pack size + pieces; for example, one box of a 12-pack plus 0
			// pieces gives 12.
			double dQnt = (dBoxQnt  * mTblProd.packqnt) + dPieceQnt;
			mEtxtQnt.setText(myapp.getQntFormat(dQnt));
		}

		//포커스시 전체선택
		if (isBoxFocus) {
			mEtxtBoxQnt.selectAll();
			mEtxtBoxQnt.requestFocus();
		} else {
			mEtxtPieceQnt.selectAll();
			mEtxtPieceQnt.requestFocus();
		}
		
		// Every product change refetches the price and discount rates for the new product.
		exeTaskGetPrice();
	}

	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			saveDb();

			break;

		case R.id.btn_del:
        	// Deletion runs only after the user confirms in the dialog.
        	AlertDialog.Builder delBuilder = new AlertDialog.Builder(this);
			delBuilder.setTitle("삭제");
			delBuilder.setMessage("정말 삭제하시겠습니까?");
			delBuilder.setPositiveButton(
					"예",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							new TaskDel().execute();
						}
					});
			delBuilder.setNegativeButton("아니오", null);
			delBuilder.show();

			break;

		case R.id.btn_find_prod:
			startActOnFindProd();
			break;
		}
	}

	private void startActOnFindProd() {
		Intent it = new Intent(EstimateEditProdAct.this, ProdFindAct.class);
		// Typed text is passed as the search term only while no product code is resolved; once a
		// product is chosen, the search opens without it.
		if ( mEtxtProdName.getTag() == null ) it.putExtra("input_str", mEtxtProdName.getText().toString());
		it.putExtra("get_fulldata", true);
		it.putExtra("bizmode", mBizMode);
		it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(it, ACT_FIND_PROD);
	}
	
	private void calcTotal() {
		double qty, price,pricebox,pricebox2;
		double supAmt, vat, total;
		double dc;
		double dpiceqty,dboxqty;

		// Quantity and price are parsed with their configured decimal places.
		qty = ViewUtil.parseDouble(mEtxtQnt, myapp.getQntDecNum());
		price = ViewUtil.parseDouble(mEtxtPrice, myapp.getPriDecNum());

		dboxqty = 0;
		pricebox = 0;
		pricebox2 = 0;

		// With box pricing on and a pack size, the box price is normally derived as unit price ×
		// pack size and written back with its watcher detached, so it does not feed back into the
		// price. When a quantity edit set mIsTouchPiceQnt, the box price field is read as it is
		// instead, and the flag is cleared.
		if ( myapp.getAddonBoxPrice() ) {
			if ( mTblProd.packqnt > 0 ) {
				dboxqty = ViewUtil.parseDouble(mEtxtBoxQnt, myapp.getQntDecNum());

				if(!mIsTouchPiceQnt) {
					pricebox =  price * mTblProd.packqnt;

					EditTextBoxPrice.removeTextChangedListener(txtBoxPriceWatcher);
					EditTextBoxPrice.setText(myapp.getWonFormat(pricebox));
					EditTextBoxPrice.addTextChangedListener(txtBoxPriceWatcher);

				} else {
					pricebox = ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum());

					mIsTouchPiceQnt = false;
				}
			}
		}
		
		// In box-pricing mode the line total is box price × boxes + unit price × pieces; otherwise
		// it is price × total units. For example, box price 24,000 × 1 + 2,000 × 3 gives 30,000.
		if(myapp.getAddonBoxPrice() && mTblProd.packqnt > 0 ) {
			dpiceqty = ViewUtil.parseDouble(mEtxtPieceQnt, myapp.getQntDecNum());

			total = (pricebox * dboxqty) + (price * dpiceqty);
		} else {
			total = price * qty;
		}

		// A zero total skips BizAmtVatTot, and supply amount and tax are shown as 0.
		if (total == 0) {
			supAmt = 0;
			vat = 0;
		} else {
			BizAmtVatTot amtVatTot = new BizAmtVatTot(total, mNotUseVat, mTblProd.taxmode);
			supAmt = amtVatTot.getAmt();
			vat = amtVatTot.getTax();
			total = amtVatTot.getTot();
		}
		
		// Discount order: a special per-unit discount wins. Otherwise the customer's sale_dc
		// percent applies, and failing that the category percent, each rounded to 0 decimals. For
		// price kind 1 these percents apply only when isUseSpecialPriceCustDc is on. For example,
		// a total of 10,000 with sale_dc 5 gives dc 500.
		if(mSpecialdc == 0) {
			if (mPriceKind == 1) {
				if (myapp.isUseSpecialPriceCustDc()) {
					if (mTblCust.sale_dc != 0) {
						dc = MathUtil.roundDouble(total * mTblCust.sale_dc / 100, 0);
					} else {
						if (mPclsdc != 0) {// 분류할인율 적용
							dc = MathUtil.roundDouble(total * mPclsdc / 100, 0);
						} else {
							dc = 0;
						}
					}
				} else {
					dc = 0;
				}
			} else {
				if (mTblCust.sale_dc != 0) {
					dc = MathUtil.roundDouble(total * mTblCust.sale_dc / 100, 0);
				} else {
					if (mPclsdc != 0) {// 분류할인율 적용
						dc = MathUtil.roundDouble(total * mPclsdc / 100, 0);
					} else {
						dc = 0;
					}
				}
			}
		} else {
			// The special discount is per unit; for example, 3 units × 200 gives dc 600.
			dc = qty * mSpecialdc; //특별할인율
		}

		total = total - dc;
		
		// Only a non-zero discount reruns BizAmtVatTot, so the supply amount and tax are split
		// again from the discounted total.
		if(dc != 0) {
			BizAmtVatTot amtVatTot = new BizAmtVatTot(total, mNotUseVat, mTblProd.taxmode);
			supAmt = amtVatTot.getAmt();
			vat = amtVatTot.getTax();
			total = amtVatTot.getTot();
		}
			
		mEtxtSupAmt.setText(myapp.getWonFormat(supAmt));
		mEtxtVat.setText(myapp.getWonFormat(vat));
		mEtxtTotal.setText(myapp.getWonFormat(total));
	}

	/**
	 * A positive numeric pclass is used directly; otherwise the category code is looked up in
	 * product_m through a subquery by product code. The result goes to mPclsdc. This method is
	 * called from the background tasks.
	 */
	private void setPclsDc() { //분류할인율 가져오기
		String lccode   = mTblCust.code;
		String lpcode   = mTblProd.code;
		String sql;

		int lprod_cate_code = 0;

		if(mTblProd.pclass != null) {
			lprod_cate_code = Integer.parseInt(mTblProd.pclass);
		}

		mPclsdc = 0;

		if (lprod_cate_code > 0) {
			sql = "SELECT dc FROM product_category_dc WHERE ccode = '" + escapeSql(lccode) + "' AND prod_cate_code = " + lprod_cate_code;
		} else {
			sql = "SELECT dc from product_category_dc " +
					"WHERE ccode = '" + escapeSql(lccode) + "'" +
					" AND prod_cate_code = (" +
					"SELECT prod_cate_code FROM product_m WHERE code = '" + escapeSql(lpcode) + "')";
		}

		mPclsdc = WebUtil.getSqlResultDouble(sql);

	}
	
	private void exeTaskGetPrice() {
		if (mTblProd == null) return;
		// No price lookup is made for a missing product or one whose code is "1".
		if(mTblProd.code.equals("1")) return;

		new TaskGetPrice().execute();
	}
	private void saveDb() {
		if (!isValidate()) return;

		// When the server option limiting special prices is set to anything but "0", users other
		// than admin (checked case-insensitively) save straight away. Everyone else is asked
		// whether a hand-changed price should become a special price, provided the special-price
		// option is "1", which is also its default.
		if ( !myapp.getSvrOptions("기능제한_특별단가지정", "0").equals("0") && !myapp.getEmpID().toLowerCase().equals("admin") ) {
			new TaskSave().execute("");
		}
		else {
			if(mPriceChanged == true && myapp.getSvrOptions("특별단가사용", "1").equals("1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("특별단가");
				builder.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?");
				builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new TaskSave().execute("SP");
					}
				});
				builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new TaskSave().execute("");
					}
				});
				builder.show();
			}
			else {
				new TaskSave().execute("");
			}

		}

	}

	private boolean isValidate() {

		// Each check returns on the first failure; isEditEmpty and msgBox are given this activity
		// to report the problem.
		if(ViewUtil.isEditEmpty("상품명", mEtxtProdName.getText(), this)) return false;
		if(ViewUtil.isEditEmpty("수량", mEtxtQnt.getText(), this)) return false;
		if(ViewUtil.isEditEmpty("단가", mEtxtPrice.getText(), this)) return false;

		// A tag holds the product code only after a product was chosen or loaded; typed names
		// alone cannot be saved.
		if(mEtxtProdName.getTag() == null) {
			ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
			return false;
		}

		// Box counts are parsed with 0 decimal places, while pieces, total units and amounts use
		// their configured decimals.
		double dBoxQnt = ViewUtil.parseDouble(mEtxtBoxQnt, EstimateEditProdAct.this, "수량(박스)", 0);
		double dPieceQnt = ViewUtil.parseDouble(mEtxtPieceQnt, EstimateEditProdAct.this, "수량(낱개)", myapp.getQntDecNum());

		double dQnt = ViewUtil.parseDouble(mEtxtQnt, EstimateEditProdAct.this, "수량", myapp.getQntDecNum());

		double dSupAmt = ViewUtil.parseDouble(mEtxtSupAmt, EstimateEditProdAct.this, "공급가액", myapp.getWonDecNum());
		double dVat = ViewUtil.parseDouble(mEtxtVat, EstimateEditProdAct.this, "세금", myapp.getWonDecNum());

		double dQty = ( dBoxQnt * mTblProd.packqnt ) + dPieceQnt;

		// The total-units field must equal boxes × pack size + pieces. For example, pack size 12,
		// 2 boxes and 3 pieces need 27; a field showing 26 blocks the save.
		if ( dQnt != dQty ) {
			ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");

			return false;
		}

		// 견적내역 정보 모두 취합
		mTableNew.pcode = mEtxtProdName.getTag().toString();
		mTableNew.pname = mEtxtProdName.getText().toString();
		mTableNew.pnorm = mEtxtProdNorm.getText().toString();
		mTableNew.unit = mTblProd.unit;
		mTableNew.price = ViewUtil.parseDouble(mEtxtPrice, this, "단가", myapp.getPriDecNum());
		mTableNew.qnt = dQnt;
		// total is stored as quantity × price before tax and discount, while amount and vat come
		// from the on-screen supply and tax fields.
		mTableNew.total = mTableNew.qnt * mTableNew.price;
		mTableNew.amount = dSupAmt;
		mTableNew.vat = dVat;
		mTableNew.bigo = mEtxtBigo.getText().toString();

		// In edit mode, unchanged values compared through TblEstimateProd.equals against the
		// loaded snapshot stop the save.
		if (mSaveMode == 'E' && mTableNew.equals(mTableOld)) {
			ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
			return false;
		}
		
		return true;
	}

	// SQL 문자열 리터럴에 넣기 위해 역슬래시와 작은따옴표를 이스케이프
	private static String escapeSql(String value) {
		// A null input stays null, and string concatenation then writes it into the SQL as the
		// text null.
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Set by TaskGetPrice from the looked-up price name and replaced by txtPriceWatcher on
	 * keyboard edits. TaskSave writes it to estimate_d.pricetype on database version 74 or later.
	 */
	private String mPriceTypeName = "";
	
	private class TaskGetPrice extends AsyncTask<Void, Void, Boolean> {
		double mPrice;
		String mPriceName;

		@Override
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute dismisses it.
			mProgDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mPrice = BizPrice.getCustPrice(	mTblProd.code,
											mTblCust.code,
											mBizMode, 
											myapp.getOfcCode(), 
											mEstiDate,
											mTblCust.salePriceNo,
											mTblProd.buyprice,
											mTblProd.saleprice,
					                        mTblProd.baseprice,
											myapp);
			
			// The BizPrice static getters are read right after getCustPrice, so they describe this
			// lookup. The discount rates are then refreshed on the same background thread.
			mPriceName = "(" + BizPrice.getPriceName() + ")";
			mPriceTypeName = BizPrice.getPriceName() + "단가";
			mPriceKind = BizPrice.getPriceKind();
			setPclsDc();
			
			setSpecialDc();
			
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (mProgDialog != null && mProgDialog.isShowing()) mProgDialog.dismiss();
			if (!result) {
		        MJToast.Show(getApplicationContext(), "단가 가져오기에 실패하였습니다.");
		        finish();
			} else {
				// Setting the price fires txtPriceWatcher, which recalculates totals and marks the
				// price as changed; the next line clears that mark so a looked-up price does not
				// trigger the special price question.
				mEtxtPrice.setText(myapp.getPriFormat(mPrice));
				mPriceChanged = false;
				if ( myapp.getAddonBoxPrice() ) {
					if ( mTblProd.packqnt > 0 ) {
						double pricebox =  mPrice * mTblProd.packqnt;

						// The box price watcher is detached while the derived box price is
						// written, so it does not recompute the unit price from it.
						EditTextBoxPrice.removeTextChangedListener(txtBoxPriceWatcher);
						EditTextBoxPrice.setText(myapp.getWonFormat(pricebox));
						EditTextBoxPrice.addTextChangedListener(txtBoxPriceWatcher);
					}

				}

				if ( mPriceName != null ) {
					mTxtPriceName.setVisibility(View.VISIBLE);
					mTxtPriceName.setText(mPriceName);
				}

				// Auto-save runs only after the price and discounts are in place, so the saved
				// amounts include them.
				if (mIsAutoSaveMode) {
					EstimateEditProdAct.this.saveDb();
				}
			}
		}
	}
	
	private class TaskSave extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// mSaveFlag turns true only after every required statement has succeeded, and it is
			// returned to the caller.
			mSaveFlag = false;
			mProgDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Makes sure an estimate header exists and that mTableNew.mcode holds its id before
			// any detail row is written.
			if (!getEstiNo()) return false;
			
			// Merging into an existing row: that row's seq is reused and the quantities are added.
			// For example, an existing 5 plus 3 entered gives qty 8.
			if (mSaveMode == 'A' && mIsSameExisted) { // 기존에 추가된 상품이면
				mTableNew.seq = mSameExistedSeq;
				mTableNew.qnt = mTableNew.qnt + mSameExistedQnt;
			}

			String sql;
			
			if (mSaveMode == 'A' && !mIsSameExisted) { // 신규 상품
				// A new row takes the highest existing seq + 1, or 1 when the lookup gives 0 or
				// less.
				int nEstiSeq = WebUtil.getSqlResultInt("SELECT MAX(seq) FROM estimate_d WHERE midx = '" + escapeSql(mTableNew.mcode) + "'");
				mTableNew.seq = (nEstiSeq > 0) ? nEstiSeq + 1 : 1;
				
				sql = "INSERT INTO estimate_d ";

				// The box_price column is listed only with box pricing on and a pack size; the
				// value appended before the closing bracket uses the same condition, so columns
				// and values stay aligned.
				if ( myapp.getAddonBoxPrice() && mTblProd.packqnt > 0 ) {
					sql = sql + " (midx, seq, pcode, pname, pnorm, unit, qty, price, sup_amt, vat," +
								"tot_amt, tax_type , remarks, data_created, data_creator, data_updated, data_updater, box_price)";
				}
				else
				{
					sql = sql + " (midx, seq, pcode, pname, pnorm, unit, qty, price, sup_amt, vat," +
							"tot_amt, tax_type , remarks, data_created, data_creator, data_updated, data_updater)";
				}
				sql = sql +	" VALUES (" +
							" '" + escapeSql(mTableNew.mcode) + "'" +
							" , " + mTableNew.seq +
							" , '" + escapeSql(mTableNew.pcode) + "'" +
							" , '" + escapeSql(mTableNew.pname) + "'" +
							" , '" + escapeSql(mTableNew.pnorm) + "'" +
							" , '" + escapeSql(mTableNew.unit) + "'" +
							" , " + myapp.getQntFormat(mTableNew.qnt).replaceAll(",","") +
							" , " + myapp.getPriFormat(mTableNew.price).replaceAll(",","") +
							" , " + myapp.getWonFormat(mTableNew.amount).replaceAll(",","") +
							" , " + myapp.getWonFormat(mTableNew.vat).replaceAll(",","") +
							" , " + myapp.getWonFormat(mTableNew.total).replaceAll(",","") +
							" , " + mTblProd.taxmode +
							" , '" + escapeSql(mTableNew.bigo) + "'" +
							" , now()" +
							" , " + myapp.getEmpCode() +
							" , now()" +
							" , " + myapp.getEmpCode();

				if ( myapp.getAddonBoxPrice() && mTblProd.packqnt > 0 ) {
					sql = sql + ", " + ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum());
				}
				sql = sql + ")";

				if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) return false;
				
			} else {
				sql = "UPDATE estimate_d SET";
				sql = sql + " pcode = '" + escapeSql(mTableNew.pcode) + "'";
				sql = sql + " , pname = '" + escapeSql(mTableNew.pname) + "'";
				sql = sql + " , pnorm = '" + escapeSql(mTableNew.pnorm) + "'";
				sql = sql + " , unit = '" + escapeSql(mTableNew.unit) + "'";
				sql = sql + " , remarks = '" + escapeSql(mTableNew.bigo) + "'";
				sql = sql + " , qty = " + myapp.getQntFormat(mTableNew.qnt).replaceAll(",","");
				// A merge adds this entry's supply amount, tax and total to the stored ones, while
				// qty is set to the merged total. An edit overwrites all four.
				if (mSaveMode == 'A' && mIsSameExisted) {
					sql = sql + " , price = " + myapp.getPriFormat(mTableNew.price).replaceAll(",","");
					sql = sql + " , sup_amt = sup_amt + " + myapp.getWonFormat(mTableNew.amount).replaceAll(",","");
					sql = sql + " , vat = vat + "+ myapp.getWonFormat(mTableNew.vat).replaceAll(",","");
					sql = sql + " , tot_amt = tot_amt + " + myapp.getWonFormat(mTableNew.total).replaceAll(",","");
				} else {
					sql = sql + " , price = " + myapp.getPriFormat(mTableNew.price).replaceAll(",","");
					sql = sql + " , sup_amt = " + myapp.getWonFormat(mTableNew.amount).replaceAll(",","");
					sql = sql + " , vat = "+ myapp.getWonFormat(mTableNew.vat).replaceAll(",","");
					sql = sql + " , tot_amt = " + myapp.getWonFormat(mTableNew.total).replaceAll(",","");
				}

				if ( myapp.getAddonBoxPrice() && mTblProd.packqnt > 0 ) {
					sql = sql + ", box_price = " + ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum());
				}

				sql = sql + " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'";
				sql = sql + " AND seq = " + mTableNew.seq;
				
				if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) return false;
			}
			
			// The header amount changes by the new line's total for a new row, and otherwise by
			// new total minus old total; for example, an edit from 10,000 to 12,000 adds 2,000.
			double dOCodeAmount = mSaveMode == 'A' && !mIsSameExisted ? mTableNew.total : mTableNew.total - mTableOld.total;
			
			// 견적 마스터 정보 변경
			sql = "UPDATE estimate_m SET";
			sql = sql + " vattype = " + mNotUseVat + " , ";
			sql = sql + " amount = amount + (" + myapp.getPriFormat(dOCodeAmount).replaceAll(",","") + ")";
			sql += " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'";
			if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) return false;

			// The pricetype update runs only on database version 74 or later and only when a price
			// type name is known. Its result is not checked, so it cannot fail the save.
			if (myapp.getDbVersion() >= 74) {
				if (!TextUtils.isEmpty(mPriceTypeName)) {
					sql = "UPDATE estimate_d AS s SET s.pricetype = '" + escapeSql(mPriceTypeName) + "'";
					sql += " WHERE";
					sql += " s.midx = '" + escapeSql(mTableNew.mcode) + "'";
					sql += " AND";
					sql += " s.seq = " + mTableNew.seq;
					WebUtil.getSqlExec(sql);
				}
			}
			
			mSaveFlag = true;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDialog != null && mProgDialog.isShowing()) mProgDialog.dismiss();
			if (!result) {
				new AlertDialog.Builder(EstimateEditProdAct.this)
				.setTitle("실패").setMessage("견적서 상품 저장에 실패하였습니다.")
				.setPositiveButton("확인", null).show();
			} else {
				if(!mIsAutoSaveMode) {
					MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
					
				}
				// The caller receives the saved line, the merge flag and the product's barcode and
				// code2, with RESULT_OK.
				Intent it = new Intent();
				it.putExtra("tblesti", mTableNew);
				it.putExtra("is_same_existed", mIsSameExisted);
				it.putExtra("barcode", mTblProd.bcode);
				it.putExtra("code2", mTblProd.code2);
				it.putExtra("saveFlag", mSaveFlag);
				setResult(RESULT_OK, it);
				finish();
			}			
		}
		
		private boolean getEstiNo() {
			// An existing estimate number means the header already exists, and nothing is created.
			if (!TextUtils.isEmpty(mTableNew.mcode)) return true;
			
			try {
				// estimate_m.midx 최대값 구하기
				String sql = "SELECT MAX(a.midx) maxno ";
				sql += " FROM estimate_m a ";
				sql += " WHERE a.estidate = '" + escapeSql(mEstiDate) + "'";

				JSONObject jsEstiM = WebUtil.getJSObjectSQL(sql);

				if (jsEstiM != null && !jsEstiM.isNull("maxno")) {
					jsEstiM.getString("maxno");
				}
				else { // 신규 등록이면
					// For a header with no earlier number on this date, the id is built from the
					// six digits after the first two of the dash-free date, then "0001", then the
					// employee code.
					String midx = mEstiDate.replaceAll("-", "");
					mTableNew.mcode = midx.substring(2, 8) + "0001" + myapp.getEmpCode();
				}

				// The header starts with zero amount and state values; TaskSave then adds the line
				// total to amount.
				sql = "INSERT INTO estimate_m "
						+ " (ocode, ccode, estidate, deliverydate, amount, vattype, deal_state, gcode,data_created,data_creator,data_updated,data_updater)"
						+ " VALUES (";
				sql = sql + "  " + myapp.getOfcCode();
				sql = sql + " , '" + escapeSql(mTblCust.code) + "'";
				sql = sql + " , '" + escapeSql(mEstiDate) + "'";
				sql = sql + " , '" + escapeSql(mEstiDate) + "'";
				sql = sql + " , 0 ";
				sql = sql + " , 0 ";
				sql = sql + " , 0 ";
				sql = sql + " , 0 ";
				sql = sql + " , now()";
				sql = sql + ", " + myapp.getEmpCode();
				sql = sql + ", now()";
				sql = sql + ", " + myapp.getEmpCode();
				sql = sql + ");";

				if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) {
					return false;
				}

				// 생성된 estimate_m.midx 값 다시 구함
				sql = "SELECT MAX(a.midx) maxno ";
				sql += " FROM estimate_m a ";
				sql += " WHERE a.estidate = '" + escapeSql(mEstiDate) + "'";

				jsEstiM = WebUtil.getJSObjectSQL(sql);
				mTableNew.mcode = jsEstiM.getString("maxno");
				
			} catch (JSONException jsEx) {
				jsEx.printStackTrace();
				MJToast.Show(getApplicationContext(), "통신오류!\n" + jsEx.getMessage());
				return false;
			}			
			
			return true;
		}
	}

	private class TaskDel extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String sql;

			// 견적 상세 삭제
			sql = "DELETE FROM estimate_d ";
			sql = sql + " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'";
			sql = sql + " AND seq = " + mTableNew.seq;
			
			if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) return false;
			
			// 해당 견적서 상세 건수 구하기
			sql = "SELECT COUNT(*) ";
			sql = sql + " FROM estimate_d a ";
			sql = sql + " WHERE a.midx = '" + escapeSql(mTableNew.mcode) + "'";
			
			int nEstiCnt = WebUtil.getSqlResultInt(sql);
			if (nEstiCnt == 0) { // 건수가 0건이면 견적 마스터 삭제
				sql = "DELETE FROM estimate_m ";
				sql = sql + " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'";

				if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) return false;
			} else { // 견적 마스터 금액 변경
				sql = "UPDATE estimate_m SET ";
				sql = sql + " amount = amount -" + mTableNew.total;
				sql = sql + " WHERE midx = '" + escapeSql(mTableNew.mcode) + "'";
				
				if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) return false;
			}
						
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDialog != null && mProgDialog.isShowing()) mProgDialog.dismiss();
			if (!result) {
				new AlertDialog.Builder(EstimateEditProdAct.this)
				.setTitle("처리실패").setMessage("견적서 상품 삭제에 실패하였습니다.")
				.setPositiveButton("확인", null).show();
			} else {
				MJToast.Show(getApplicationContext(), getString(R.string.succ_del));
				Intent it = new Intent();
				mSaveFlag = true;
				it.putExtra("saveFlag", mSaveFlag);
				// RESULT_FIRST_USER lets the caller tell a deletion apart from a save, which
				// returns RESULT_OK.
				setResult(RESULT_FIRST_USER, it);
				finish();
			}			
		}	

	}
	
	private class TaskSelect extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// The line is joined to product_m and to product_d for this office, to get the
				// product's barcode, tax mode, pack size and base prices; box_price is selected
				// only with box pricing on.
				String sql = "SELECT a.pcode, a.pname, a.pnorm, a.unit, "
						+ " a.qty, a.price, a.sup_amt, a.vat, a.remarks, "
						+ " b.code2, b.pce_bcode1, b.tax_yn, b.packqty, c.buyprice, c.saleprice, c.baseprice ";

				if (myapp.getAddonBoxPrice()) {
					sql = sql + ", a.box_price ";
				}

				sql = sql + " FROM estimate_d a ";
				sql = sql + " INNER JOIN product_m b on a.pcode = b.code ";
				sql = sql + " INNER JOIN product_d c on (b.code = c.pcode AND c.ocode = '" + myapp.getOfcCode() + "') ";

				sql = sql + " WHERE a.midx = '" + escapeSql(mTableNew.mcode) + "'";
				sql = sql + " AND a.seq = " + mTableNew.seq;

				JSONObject jsEstDet = WebUtil.getJSObjectSQL(sql);
				// A missing row ends in onPostExecute with a toast and finish.
				if (jsEstDet == null) return false;
				
				mTableNew.pcode = jsEstDet.getString("pcode");
				mTableNew.pname = jsEstDet.getString("pname");
				mTableNew.pnorm = jsEstDet.getString("pnorm");
				mTableNew.unit = jsEstDet.getString("unit");
				mTableNew.price = jsEstDet.getDouble("price");
				mTableNew.qnt = jsEstDet.getDouble("qty");
				// total is recomputed as quantity × price rather than read from tot_amt, matching
				// how isValidate builds it.
				mTableNew.total = mTableNew.qnt * mTableNew.price;
				mTableNew.amount = jsEstDet.getDouble("sup_amt");
				mTableNew.vat = jsEstDet.getDouble("vat");
				mTableNew.code2 = jsEstDet.getString("code2");
				mTableNew.bigo = jsEstDet.getString("remarks");

				if ( myapp.getAddonBoxPrice() ) {
					mTableNew.box_price = jsEstDet.getDouble("box_price");
				}
				else
				{
					mTableNew.box_price = 0;
				}
				// The snapshot is taken before the user can edit, and isValidate and TaskSave
				// compare against it.
				mTableOld = (TblEstimateProd)mTableNew.clone();
				
				// The product is rebuilt from the joined row, so calcTotal and the box split work
				// without a separate product lookup.
				mTblProd = new TblProd();
				mTblProd.code = jsEstDet.getString("pcode");
				mTblProd.code2 = jsEstDet.getString("code2");
				mTblProd.bcode = jsEstDet.getString("pce_bcode1");
				mTblProd.name = jsEstDet.getString("pname");
				mTblProd.norm = jsEstDet.getString("pnorm");
				mTblProd.taxmode = jsEstDet.getInt("tax_yn");
				mTblProd.packqnt = jsEstDet.getDouble("packqty");
				mTblProd.buyprice = jsEstDet.getDouble("buyprice");
				mTblProd.saleprice = jsEstDet.getDouble("saleprice");
                mTblProd.baseprice = jsEstDet.getDouble("baseprice");
				mTblProd.unit = jsEstDet.getString("unit");

				// The returned price is discarded, because the stored price stays on screen; only
				// the price kind is kept for calcTotal's discount rules.
				BizPrice.getCustPrice(mTblProd.code, mTblCust.code, mBizMode, myapp.getOfcCode(), mEstiDate, mTblCust.salePriceNo,
						mTblProd.buyprice, mTblProd.saleprice, mTblProd.baseprice, myapp);
				mPriceKind = BizPrice.getPriceKind();
				setPclsDc();
				setSpecialDc();

				return true;
			} catch (JSONException jsEx) {
				jsEx.printStackTrace();
				MJToast.Show(getApplicationContext(), "통신오류!\n" + jsEx.getMessage());
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDialog != null && mProgDialog.isShowing()) mProgDialog.dismiss();
			if (!result) {
                MJToast.Show(getApplicationContext(), "견적서 상품을 찾을 수 없습니다.");

				finish();
			} else {
				mEtxtProdName.setText(mTableNew.pname);
				mEtxtProdName.setTag(mTableNew.pcode);
				mEtxtProdNorm.setText(mTableNew.pnorm);
				// These sets happen while mIsLoaded is false, so the price and quantity watchers
				// ignore them.
				mEtxtPrice.setText(myapp.getPriFormat(mTableNew.price));
				
				double dBoxQnt = 0;
				double dPieceQnt = 0;
				
				mPriceChanged = false;

				if (mTblProd.packqnt >= 1)
				{
					// Both values are cast to int before dividing, and the remainder gives the
					// pieces; for example, 27 units with a 12-pack gives 2 boxes and 3 pieces.
					dBoxQnt = (int)mTableNew.qnt / (int)mTblProd.packqnt;
					dPieceQnt = mTableNew.qnt % mTblProd.packqnt;
					
					mEtxtBoxQnt.setText(myapp.getDecFormat(dBoxQnt));
					mEtxtPieceQnt.setText(myapp.getQntFormat(dPieceQnt));

					if ( myapp.getAddonBoxPrice() ) {
						EditTextBoxPrice.removeTextChangedListener(txtBoxPriceWatcher);
						EditTextBoxPrice.setText(myapp.getWonFormat(mTableNew.box_price));
						EditTextBoxPrice.addTextChangedListener(txtBoxPriceWatcher);
					}

				} else {
					dPieceQnt = mTableNew.qnt;
					ViewUtil.setEnabled(mEtxtBoxQnt, false);
					mEtxtBoxQnt.setText("");
					mEtxtPieceQnt.setText(myapp.getQntFormat(dPieceQnt));
				}

				if ( myapp.getAddonBoxPrice() ) {
					if ( mTblProd.packqnt > 0 ) {
						TextViewBoxPriceTitle.setVisibility(View.VISIBLE);
						EditTextBoxPrice.setVisibility(View.VISIBLE);

					} else {
						TextViewBoxPriceTitle.setVisibility(View.GONE);
						EditTextBoxPrice.setVisibility(View.GONE);
					}
				}
				else
				{
					TextViewBoxPriceTitle.setVisibility(View.GONE);
					EditTextBoxPrice.setVisibility(View.GONE);
				}

				mEtxtQnt.setText(myapp.getQntFormat(mTableNew.qnt));

				//포커스시 전체선택
				if (dBoxQnt != 0) {
					mEtxtBoxQnt.selectAll();
					mEtxtBoxQnt.requestFocus();
				} else {
					mEtxtPieceQnt.selectAll();
					mEtxtPieceQnt.requestFocus();
				}

				mEtxtSupAmt.setText(myapp.getWonFormat(mTableNew.amount));
				mEtxtVat.setText(myapp.getWonFormat(mTableNew.vat));
				mTableNew.total = mTableNew.qnt * mTableNew.price;
				mEtxtTotal.setText(myapp.getWonFormat(mTableNew.total));
				
				// Watchers start reacting only from this point in edit mode.
				mIsLoaded = true;
			}
		}			
	}

	private TextWatcher txtProdNameWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		// Once a product is resolved, any edit of its name drops the code and spec, so the user
		// has to search again before isValidate accepts the line.
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!mIsLoaded) return;
			if (mEtxtProdName.getTag() == null) return;
			
			mEtxtProdName.setTag(null);
			mEtxtProdNorm.setText(null);
		}
		@Override public void afterTextChanged(Editable s) {}
	};

	private boolean mIsTouchPiceQnt = false;
	private boolean mIsTouchBoxQnt = false;

	private TextWatcher txtQntWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Needs a product because the pack size is used; box counts are parsed with 0
			// decimals.
			if (!mIsLoaded || mTblProd == null) return;
			double dBoxQnt = 0;
			double dPieceQnt = 0;
			double dTotalQty = 0;
			
			dBoxQnt = ViewUtil.parseDouble(mEtxtBoxQnt, 0);
            dPieceQnt = ViewUtil.parseDouble(mEtxtPieceQnt, myapp.getQntDecNum());
            
            dTotalQty = (dBoxQnt  * mTblProd.packqnt) + dPieceQnt;
            mEtxtQnt.setText(myapp.getQntFormat(dTotalQty));

            // Tells calcTotal to take the box price from its field instead of deriving it from the
            // unit price.
            mIsTouchPiceQnt = true;

            calcTotal();
		}
		@Override public void afterTextChanged(Editable s) {}
	};
    
	private boolean mHasFocusForEditTextPrice = false;

	private TextWatcher txtPriceWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!mIsLoaded) return;

			//단가를 키보드를 이용하여 수정한 경우만 [수동단가]로 설정해야 함
			if(mHasFocusForEditTextPrice) mPriceTypeName = "수동단가";
			mPriceChanged = true;
			
			calcTotal();
		}
		@Override public void afterTextChanged(Editable s) {}
	};
	
	private TextWatcher txtToTWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{
				double dQty = 0;
				double dPrice = 0;
				double dTot = 0;
				double supAmt, vat, tot;

	            dQty = ViewUtil.parseDouble(mEtxtQnt, myapp.getQntDecNum());

				dTot = ViewUtil.parseDouble(mEtxtTotal, myapp.getWonDecNum());

				// Unit price = total ÷ total units, for example 12,000 ÷ 4 = 3,000. With 0 units
				// the current price is kept.
				dPrice = dQty != 0 ? dTot/dQty : ViewUtil.parseDouble(mEtxtPrice, myapp.getPriDecNum());

				// The split here uses the customer's taxmode, unlike calcTotal, which passes
				// mNotUseVat.
				BizAmtVatTot amtVatTot = new BizAmtVatTot(dTot, mTblCust.taxmode, mTblProd.taxmode);
				supAmt = amtVatTot.getAmt();
				vat = amtVatTot.getTax();
				tot = amtVatTot.getTot();

				// The watcher is detached while the typed total is reformatted with separators and
				// the cursor is moved to the end, so the reformatting does not re-enter this
				// method.
				mEtxtTotal.removeTextChangedListener(txtToTWatcher);
				if(!TextUtils.isEmpty(s.toString())){
					mEtxtTotal.setText(myapp.getWonFormat(Double.parseDouble(s.toString().replaceAll(",", ""))));
					mEtxtTotal.setSelection(mEtxtTotal.length());
				}

				mEtxtTotal.addTextChangedListener(txtToTWatcher);

				mEtxtVat.setText(myapp.getWonFormat(vat));

				mEtxtSupAmt.setText(myapp.getWonFormat(supAmt));

				// The price watcher is detached while the total field has focus, so writing the
				// derived price here does not recompute the total.
				mEtxtPrice.setText(myapp.getWonFormat(dPrice));

				if ( myapp.getAddonBoxPrice() ) {
					if ( mTblProd.packqnt > 0 ) {
						double pricebox =  dPrice * mTblProd.packqnt;

						EditTextBoxPrice.removeTextChangedListener(txtBoxPriceWatcher);
						EditTextBoxPrice.setText(myapp.getWonFormat(pricebox));
						EditTextBoxPrice.addTextChangedListener(txtBoxPriceWatcher);
					}

				}


			} catch (Exception ex) {
				// On any exception the error is logged and both watchers are attached again.
				Log.e("txtToTWatcher",ex.getMessage().toString());
				EditTextBoxPrice.addTextChangedListener(txtBoxPriceWatcher);
				mEtxtTotal.addTextChangedListener(txtToTWatcher);
			}
		}
		@Override public void afterTextChanged(Editable s) {}
	};

	private TextWatcher txtBoxPriceWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			double dTotal = 0;
			double pricebox = 0;

			pricebox = ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum());

			// Unit price = box price ÷ pack size, for example 24,000 ÷ 12 = 2,000. The price field
			// is rewritten with its watcher detached, so calcTotal does not overwrite the box
			// price.
			double dPrice =  pricebox / mTblProd.packqnt;

			double dBoxQnt = ViewUtil.parseDouble(mEtxtBoxQnt, myapp.getQntDecNum());
			double dPieceQnt = ViewUtil.parseDouble(mEtxtPieceQnt, myapp.getQntDecNum());

			mEtxtPrice.removeTextChangedListener(txtPriceWatcher);

			mEtxtPrice.setText(myapp.getWonFormat(dPrice));

			mEtxtPrice.addTextChangedListener(txtPriceWatcher);

			// Total = box price × boxes + unit price × pieces, the same rule calcTotal uses in
			// box-pricing mode.
			dTotal = ( pricebox * dBoxQnt ) + ( dPrice * dPieceQnt );


			mEtxtTotal.setText(myapp.getWonFormat(dTotal));
			BizAmtVatTot amtVatTot = new BizAmtVatTot(dTotal, mTblCust.taxmode, mTblProd.taxmode);
			double supAmt = amtVatTot.getAmt();
			double vat = amtVatTot.getTax();
			double tot = amtVatTot.getTot();

			mEtxtSupAmt.setText(myapp.getWonFormat(supAmt));
			mEtxtVat.setText(myapp.getWonFormat(vat));
		}
		@Override public void afterTextChanged(Editable s) {}
	};

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any editor action id above 0 counts. On the name field it opens the search, and on
			// the quantity and price fields it saves. Returning false leaves the default handling
			// of the action in place.
			if (actionId > 0) {
				switch (v.getId()) {
					case R.id.txt_prod_name:
						startActOnFindProd();
						break;

					case R.id.txt_piceqnt:
						saveDb();
						break;
					case R.id.txt_boxqnt:
						saveDb();
						break;

					case R.id.txt_price:
						saveDb();
						break;

				}
			}
			return false;
		}
	};
}
