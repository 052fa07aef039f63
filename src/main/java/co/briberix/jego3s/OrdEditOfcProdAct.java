/*
 * Drives one screen that adds or edits a single detail line of an order for a customer, as either
 * the sale or the buy variant picked by the "bizmode" extra, and returns the result to the calling
 * screen. initGetIntent reads the dates, customer, order number and save mode. Mode 'A' fills the
 * fields from a passed product and fetches a price with PriceTask, while mode 'E' loads the stored
 * line with LoadTask. Box and piece fields combine into a total quantity of box × packqnt +
 * pieces, and the amount is quantity × price. saveDb validates, may ask about a special price,
 * then runs SaveTask, which creates the order master first when ordno is 0. mIsLoaded keeps the
 * text watchers inert while the code fills fields itself.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblOrdD;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdEditOfcProdAct extends Jego3SAppCompatActivity {
	private MyApp myapp;
	private ProgressDialog mProgDiag;
	private SharedPreferences mSharePref;

	/**
	 * Request code for the product search screen; onActivityResult matches on it.
	 */
	private final int ACT_FIND_PROD = 0;

	/**
	 * Set from the "saveMode" extra: 'A' adds a line and 'E' edits an existing one. isValidate,
	 * SaveTask and onPostExecute branch on it.
	 */
	private char mSaveMode = ' ';
	private String mOrdDate;
	private String mDelDate;
	/**
	 * Working copy of the line that is sent to the server. ordno 0 means no order master exists
	 * yet, and SaveTask creates one.
	 */
	private TblOrdD mTblOrdNew = new TblOrdD();
	/**
	 * Snapshot cloned by LoadTask right after loading. In 'E' mode isValidate compares against it
	 * to refuse a save when nothing changed.
	 */
	private TblOrdD mTblOrdOld = new TblOrdD();
	private TblProd mTblProd;
	private TblCust mTblCust;
	/**
	 * Set by the price watcher when the price field changes after loading. saveDb reads it to
	 * decide whether to offer the special-price prompt.
	 */
	private boolean mPriceChanged;
	/**
	 * Stays false until initial filling is done, so the watchers ignore the setText calls made
	 * while loading.
	 */
	private boolean mIsLoaded = false;
	/**
	 * Comes from the "ocode" extra, default 1. It is only sent when SaveTask inserts a new order
	 * master.
	 */
	private int mBuyOfficeCode;
	/**
	 * 0 makes LoadTask read buy_ord_d and any other value reads sale_ord_d. The titles treat 1 as
	 * the first variant and anything else as the second.
	 */
	private int mBizMode = 1;
	private boolean mIsAutoSaveMode;
	Boolean mIsSameExisted = false; // 추가모드에서 같은 상품이 이미 전표에 있는지 여부
	int mSameExistedSeq = 0; // 위의 상품이 존재할 경우 상품에 대한 seq
	double mSameExistedQnt = 0; // 위의 상품 존재시 상품에 대한 기존 수량

	private String mScannerKind = "";

	private EditText mEdtPName;
	private EditText mEdtPNorm;
	private EditText mEdtBoxQnt;
	private EditText mEdtPiceQnt;
	private EditText mEdtQnt;
	private EditText mEdtPrice;
	private TextView mTxtPriceName;
	private EditText mEdtTot;
	private EditText mEdtBigo;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ord_edit_ofc_prod);

		initActivityCommon();
		// initGetIntent returning false means a required extra was missing; a toast has already
		// been shown.
		if (!initGetIntent()) finish();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Re-read on each resume so a scanner setting changed elsewhere is picked up.
		mScannerKind = mSharePref.getString("scaner_kind", "none");

		if(myapp.isUseScanner()) {

			try {
				// The device name is filled lazily the first time it is empty. Each scanner type
				// is initialised only when both the device name and the configured kind match.
				if(TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();

				if(myapp.getDeviceName().toLowerCase().contains("xpda")) {
					if(myapp.getScannerKind().equals("XPDA")) {
						MyApp.mXPDAScanner.InitObject();
					}
				} else if(myapp.getDeviceName().toLowerCase().contains("pm500")){
					if(myapp.getScannerKind().equals("PM500")) PM500ScannerUtill.InitObject();
				} else if(myapp.getDeviceName().toLowerCase().contains("pm90")){
					if(myapp.getScannerKind().equals("PM90")) PM90ScannerUtill.InitObject();
				}

			} catch(Exception ex) {}
		}

		// Without an employee code the screen cannot save, so it closes. This also covers coming
		// back after the session was cleared.
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
			finish();
	}

	private void initActivityCommon() {
		myapp = (MyApp)getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);

		initViews();
	}
	private void initViews() {
		mEdtPName = (EditText)findViewById(R.id.txt_prod_name);
		// These listeners are attached before any text is set. They stay inactive until mIsLoaded
		// becomes true.
		mEdtPName.addTextChangedListener(txtPNameWatcher);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);

		mEdtPNorm = (EditText)findViewById(R.id.txt_prod_norm);

		mEdtBoxQnt = (EditText)findViewById(R.id.txt_boxqnt);
		mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
		mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtPiceQnt = (EditText)findViewById(R.id.txt_piceqnt);
		mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
		mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtQnt = (EditText)findViewById(R.id.txt_qnt);

		mEdtPrice = (EditText)findViewById(R.id.txt_price);
		mEdtPrice.addTextChangedListener(txtPriceWatcher);
		mEdtPrice.setOnEditorActionListener(mEditorActionListener);

		// 권한에 따라서 단가입력
		if(!myapp.newAuthz.GetValue("(PDA)BuySalePriceModify", 0)) mEdtPrice.setEnabled(false);

		mTxtPriceName = (TextView)findViewById(R.id.txt_price_name);
		mEdtTot = (EditText)findViewById(R.id.txt_total);

		mEdtBigo = (EditText)findViewById(R.id.txt_bigo);

		// 사용자 화면환경설정 -> 소숫자리 처리
		if(myapp.getQntDecNum() > 0)
			mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

		if(myapp.getPriDecNum() > 0)
			mEdtPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		mEdtPiceQnt.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search leaves the current product and fields untouched.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
			case ACT_FIND_PROD:
				mTblProd = data.getExtras().getParcelable("tblprod");
				DispProdInfo(data.getIntExtra("barcodetype", 0), false);
				break;
		}
	}
	/**
	 * Fills the product fields and the default box and piece quantities, moves focus, then starts
	 * a price lookup. With recalcFlag true the total quantity is written directly, because in 'A'
	 * mode mIsLoaded is still false and the quantity watcher will not do it.
	 */
	private void DispProdInfo(int barcodetype, Boolean recalcFlag) {
		// Clearing the tag before setText makes the name watcher return early, so it does not wipe
		// the norm. The real code is set right after.
		mEdtPName.setTag(null);
		mEdtPName.setText(mTblProd.name);
		mEdtPName.setTag(mTblProd.code);
		mEdtPNorm.setText(mTblProd.norm);

		Boolean bBoxQntFocus = false;
		double dBoxQnt = 1;
		double dPiceQnt;

		// 수량 공란 옵션
		boolean bEmptyQnt = mSharePref.getBoolean("sale_qnt_empty", false);
		if (bEmptyQnt) dPiceQnt = 0;
		else dPiceQnt = 1;

		// 상품 고정수량 입력 옵션
		boolean isBarcodeMulProdZero = mSharePref.getBoolean("sale_multiprod_input", false);
		// The fixed-quantity option overrides the empty-quantity option and uses the product's
		// amount as the piece count.
		if (isBarcodeMulProdZero) {
			dPiceQnt = mTblProd.amount;
		}


		// Example: packqnt 12, barcodetype 0 and sale_pice_focus off. The default piece count 1
		// moves to boxes, giving box 1 and pieces 0 with focus on the box field, and recalc gives
		// 1 × 12 + 0 = 12. Type 1 forces box 0 and pieces 1; type 2 keeps box 1 and empties
		// pieces.
		if (mTblProd.packqnt >= 1){
			if (barcodetype == 1) {
				dBoxQnt = 0;
				dPiceQnt = 1;
			} else if (barcodetype == 2) {
				dPiceQnt = 0;
				bBoxQntFocus = true;
			} else {
				boolean bPiceFocus = mSharePref.getBoolean("sale_pice_focus", false);
				if (bPiceFocus) dBoxQnt = 0;
				else {
					bBoxQntFocus = true;
					dBoxQnt = dPiceQnt;
					dPiceQnt = 0;
				}
			}
		} else {
			// A product with packqnt below 1 has no box unit, so the box field is disabled and
			// counts as 0.
			ViewUtil.setEnabled(mEdtBoxQnt, false);
			dBoxQnt = 0;
		}
		// Zero quantities are shown as empty fields rather than "0".
		if (dBoxQnt == 0) mEdtBoxQnt.setText("");
		else mEdtBoxQnt.setText(myapp.getDecFormat(dBoxQnt));
		if (dPiceQnt == 0) mEdtPiceQnt.setText("");
		else mEdtPiceQnt.setText(myapp.getQntFormat(dPiceQnt));

		if(recalcFlag) {
			double dTotQnt = dBoxQnt * mTblProd.packqnt  + dPiceQnt;
			mEdtQnt.setText(myapp.getQntFormat(dTotQnt));
		}

		if (bBoxQntFocus) {
			mEdtBoxQnt.selectAll();
			mEdtBoxQnt.requestFocus();
		} else {
			mEdtPiceQnt.selectAll();
			mEdtPiceQnt.requestFocus();
		}
		exePriceTask();
	}

	/**
	 * Click handler for the save, delete and search buttons. Deletion runs DelTask only after the
	 * user confirms.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				saveDb();
				break;
			case R.id.btn_del: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("삭제");
				builder.setMessage("정말 삭제하시겠습니까?");
				builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new DelTask().execute();
					}
				});
				builder.setNegativeButton("아니오", null);
				builder.show();
				break;
			}
			case R.id.btn_find_prod:
				startActOnFindProd();
				break;
		}
	}
	private void startActOnFindProd() {
		Intent intent = new Intent(OrdEditOfcProdAct.this, ProdFindAct.class);
		// Passes the typed text as a search term only when no product code is attached, meaning
		// the name was typed or edited by hand.
		if (mEdtPName.getTag() == null) // 코드가 없으면 입력한 문자열을 보냄
			intent.putExtra("input_str", mEdtPName.getText().toString());
		intent.putExtra("get_fulldata", true); // 전체데이터를 원함
		intent.putExtra("bizmode", mBizMode);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, ACT_FIND_PROD);
	}
	private boolean initGetIntent() {
		Intent itt = getIntent();
		// The same-product fields are reset on each start. They stay meaningful only in 'A' mode
		// when the caller reports an existing line.
		mIsSameExisted = false; // 기존상품 존재여부
		mSameExistedSeq = 0; // 기존에 이미 투입된 상품의 seq
		mSameExistedQnt = 0; // 기존에 이미 투입된 상품의 수량
		mIsAutoSaveMode = false;


		// 업무모드
		mBizMode = itt.getIntExtra("bizmode", 1);

		String ordDate = itt.getStringExtra("orddate");
		if(ordDate == null) {
			MJToast.Show(getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.");
			return false;
		}
		mOrdDate = ordDate;

		String delDate = itt.getStringExtra("deldate");
		if(delDate == null) {
			MJToast.Show(getApplicationContext(), "납품예정일 값이 넘어오지 않았습니다.");
			return false;
		}
		mDelDate = delDate;

		mTblCust = itt.getExtras().getParcelable("tblcust");
		if (mTblCust == null) {
			MJToast.Show(getApplicationContext(), "거래처 정보가 넘어오지 않았습니다.");
			return false;
		}

		// -1 marks a missing extra. 0 is accepted and means the order master is still to be
		// created.
		int ordno = itt.getIntExtra("ordno", -1);
		if (ordno == -1) {
			MJToast.Show(getApplicationContext(), "주문번호 값이 넘어오지 않았습니다.");
			return false;
		}
		mTblOrdNew.ordno = ordno;

		mBuyOfficeCode = itt.getIntExtra("ocode", 1);
		char saveMode = itt.getCharExtra("saveMode", ' ');
		mSaveMode = saveMode;
		switch (saveMode) {
			case 'A':
				// -- <상품 추가모드>
				setTitle(mBizMode == 1 ? getTitle() + " - 본사 수주 등록" : getTitle() + " - 본사 발주 등록");

				boolean isAutoSave =  itt.getBooleanExtra("is_autosave", false);
				// The intent flag takes priority; the preference is only consulted when the flag
				// is false.
				if(!isAutoSave) isAutoSave = mSharePref.getBoolean("sale_autosave", false);
				mIsAutoSaveMode = isAutoSave;

				// 상품정보를 받음
				mTblProd = itt.getExtras().getParcelable("tblprod");
				// When no product is passed, the name field stays editable and the user must
				// search with the find button.
				if (mTblProd != null) {
					ViewUtil.setEnabled(mEdtPName, false); // 상품이름 수정막음
					DispProdInfo(itt.getIntExtra("barcodetype", 0), true);

					mIsSameExisted = itt.getBooleanExtra("is_same_existed", false);

					// mIsSameExisted가 true일 경우 기존에 이미 오더된 자료가 있으므로 SEQ와 Qnt를 획득함
					if (mIsSameExisted) {
						mSameExistedSeq = itt.getIntExtra("existed_seq", 0);
						mSameExistedQnt = itt.getDoubleExtra("existed_qnt", 0);
						ViewUtil.setEnabled(mEdtPrice, false); // 있을경우 가격수정 막음
					}
				}
				// Set after DispProdInfo so that its setText calls did not fire the watchers.
				mIsLoaded = true;
				break;
			case 'E': {
				// -- <상품 수정모드>
				setTitle(mBizMode == 1 ?  getTitle() + " - 본사 수주 수정" : getTitle() + " - 본사 발주 수정");

				Button btn = (Button) findViewById(R.id.btn_del);
				btn.setVisibility(View.VISIBLE);
				int seq = itt.getIntExtra("seq", -1);
				if (seq == -1) {
					MJToast.Show(getApplicationContext(), "전표순번 값이 넘어오지 않았습니다.");
					return false;
				}
				mTblOrdNew.seq = seq;
				// In 'E' mode mIsLoaded is set only when LoadTask finishes.
				new LoadTask().execute();
				break;
			}
			default:
				MJToast.Show(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.");
				return false;
		}
		return true;
	}


	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any IME action id above 0 (the unspecified action) saves from the quantity or price
			// fields, or searches from the name field. Returning false keeps the default keyboard
			// handling.
			if (actionId > 0) {
				switch (v.getId()) {
					case R.id.txt_boxqnt:
					case R.id.txt_piceqnt:
					case R.id.txt_price:
						saveDb();
						break;
					case R.id.txt_prod_name:
						startActOnFindProd();
						break;
				}
			}
			return false;
		}
	};
	private TextWatcher txtPNameWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			if (!mIsLoaded)
				return;
			// 상품명이 수정되면 상품코드(TAG)와 규격을 지움
			if(mEdtPName.getTag() == null) return;
			mEdtPName.setTag(null);
			mEdtPNorm.setText(null);
		}
	};
	private TextWatcher txtQntWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			if (!mIsLoaded)
				return;
			double dBoxQnt;
			double dPiceQnt;
			dBoxQnt = ViewUtil.parseDouble(mEdtBoxQnt, 0);
			// Boxes are parsed as whole numbers, and pieces use the quantity decimal setting.
			dPiceQnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());

			// 상품이 아직 선택되지 않았으면 입수는 0으로 봄
			double dPackQnt = mTblProd == null ? 0 : mTblProd.packqnt;
			// Example: 2 boxes × packqnt 12 + 3 pieces = 27. The total field is rewritten, then
			// the amount is recalculated.
			double dResult = (dBoxQnt * dPackQnt) + dPiceQnt;
			mEdtQnt.setText(myapp.getQntFormat(dResult));
			calcTotal();
		}
	};
	private TextWatcher txtPriceWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			if (!mIsLoaded)
				return;
			mPriceChanged = true;
			calcTotal();
		}
	};
	/**
	 * Example: quantity 27 at price 1500 gives 40500, formatted as currency. Fields that are empty
	 * or unparsable fall back to whatever ViewUtil.parseDouble returns.
	 */
	private void calcTotal() {
		double dQnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
		double dPrice = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
		double dTot = dQnt * dPrice;
		mEdtTot.setText(myapp.getWonFormat(dTot));
	}
	private void exePriceTask() {
		if(mTblProd == null) return;
		String cateCode = mTblProd.code;
		// 미등록예외처리
		if(cateCode.equals("000000")) return;
		new PriceTask().execute();
	}
	/**
	 * Looks up the customer-specific price on a background thread from the product's base prices,
	 * the customer's price number and the order date, and also records the name of the price that
	 * was used.
	 */
	private class PriceTask extends AsyncTask<Void, Void, Boolean> {
		double dPrice;
		String sPriceName;
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}
		@Override
		protected Boolean doInBackground(Void... args) {
			dPrice = BizPrice.getCustPrice(
					mTblProd.code, 				// 제품의 코드
					mTblCust.code, 				// 거래처의 코드
					mBizMode, 					// 업무모드
					myapp.getOfcCode(), 		// 사무소 코드
					mOrdDate, 					// 거래일자
					mTblCust.salePriceNo,		// 거래처의 지정가번호
					mTblProd.buyprice, 			// 매입가기본단가
					mTblProd.saleprice, 		// 매출가기본단가
					mTblProd.baseprice, // 기준가
					myapp);
			sPriceName = "(" + BizPrice.getPriceName() + ")";
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
			if (!result) {
				finish();
				return;
			}

			// This setText fires the price watcher, which sets mPriceChanged to true once
			// mIsLoaded is true. It is reset right after, so a looked-up price never triggers the
			// special-price prompt.
			mEdtPrice.setText(myapp.getPriFormat(dPrice));
			mPriceChanged = false;
			if (sPriceName != null) {
				mTxtPriceName.setVisibility(View.VISIBLE);
				mTxtPriceName.setText(sPriceName);
			}

			// 자동저장 모드이면 바로 저장
			if (mIsAutoSaveMode) saveDb();
		}
	}
	/**
	 * Checks the required fields and the product code, then copies the field values into
	 * mTblOrdNew. That object is what SaveTask sends, so it must run before each save.
	 */
	private boolean isValidate() {
		if (ViewUtil.isEditEmpty("상품명", mEdtPName.getText(), this))
			return false;
		if (ViewUtil.isEditEmpty("수량", mEdtQnt.getText(), this))
			return false;
		if (ViewUtil.isEditEmpty("단가", mEdtPrice.getText(), this))
			return false;
		if(mEdtPName.getTag() == null) {
			ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
			return false;
		}
		double dBoxQnt = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0);
		double dPiceQnt = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum());
		double dQnt = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp.getQntDecNum());
		// The total must equal box × packqnt + pieces exactly. Example: 2 × 12 + 3 = 27 passes,
		// while a hand-edited 28 is refused.
		if (dQnt != (dBoxQnt * mTblProd.packqnt + dPiceQnt)) {
			ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
			return false;
		}
		mTblOrdNew.price = ViewUtil.parseDouble(mEdtPrice, this, "단가", myapp.getPriDecNum());
		mTblOrdNew.qnt = dQnt;
		mTblOrdNew.pcode = mEdtPName.getTag().toString();
		mTblOrdNew.pname = mEdtPName.getText().toString();
		mTblOrdNew.pnorm = mEdtPNorm.getText().toString();
		mTblOrdNew.bigo = mEdtBigo.getText().toString();
		// Uses TblOrdD.equals against the loaded snapshot to detect an unchanged line in 'E' mode.
		if (mSaveMode == 'E' && mTblOrdNew.equals(mTblOrdOld)) {
			ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
			return false;
		}
		return true;
	}
	private void saveDb() {
		if (!isValidate())
			return;
		String Opt = myapp.getSvrOptions("기능제한_특별단가지정", "0");
		// The special-price prompt is offered only when the restriction option is "0" or the
		// employee ID is "admin". The price must also have been edited by hand, and the "특별단가사용"
		// option, default "1", must be "1".
		if (!(Opt.equals("0") ? true : myapp.getEmpID().toLowerCase().equals("admin")))
			; // 특별단가 지정 권한 없음
		else if (mPriceChanged && myapp.getSvrOptions("특별단가사용", "1").equals("1")) {
			// 특별단가에 대한 처리
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("특별단가");
			builder.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?");
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// "SP" is passed to SaveTask as the special-price flag, which becomes "1" in
					// the eighth argument.
					new SaveTask().execute("SP");
				}
			});
			builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					new SaveTask().execute("");
				}
			});
			builder.show();
			// Returning here avoids a second save, because each dialog button starts its own
			// SaveTask.
			return;
		}
		new SaveTask().execute("");
	}
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		String mErrMsg;
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}
		@Override
		protected Boolean doInBackground(Void... args) {
			// Joins the stored line with product master and office detail to rebuild both the line
			// and a TblProd. A null result is treated as line not found.
			JSONObject jo = WebUtil.getJSObjectSQL("select s.pcode, s.pname, s.pnorm, s.price, s.qty ordqnt, s.remarks bigo, p.code2, p.bcode, p.taxmode, p.packqnt, d.buyprice, d.saleprice, d.baseprice from " + (mBizMode == 0 ? "buy_ord_d" : "sale_ord_d") + " s inner join product_m p on s.pcode=p.code inner join product_d d on (p.code=d.pcode and d.ocode="+ myapp.getOfcCode() +") where s.midx="+ String.valueOf(mTblOrdNew.ordno) +" and s.seq="+ String.valueOf(mTblOrdNew.seq));
			if (jo == null) {
				mErrMsg = "전표자료를 찾을 수 없습니다.";
				return false;
			}
			try {
				mTblOrdNew.pcode = jo.getString("pcode");
				mTblOrdNew.pname = jo.getString("pname");
				mTblOrdNew.pnorm = jo.getString("pnorm");
				mTblOrdNew.price = jo.getDouble("price");
				mTblOrdNew.qnt = jo.getDouble("ordqnt");
				mTblOrdNew.bigo = jo.getString("bigo");
				// The clone is taken before any edits and becomes the baseline for change
				// detection in isValidate.
				mTblOrdOld = (TblOrdD)mTblOrdNew.clone();
				mTblProd = new TblProd();
				mTblProd.code = jo.getString("pcode");
				mTblProd.code2 = jo.getString("code2");
				mTblProd.bcode = jo.getString("bcode");
				mTblProd.name = jo.getString("pname");
				mTblProd.norm = jo.getString("pnorm");
				mTblProd.taxmode = jo.getInt("taxmode");
				mTblProd.packqnt = jo.getDouble("packqnt");
				mTblProd.buyprice = jo.getDouble("buyprice");
				mTblProd.saleprice = jo.getDouble("saleprice");
				mTblProd.baseprice = jo.getDouble("baseprice");
			} catch (JSONException ex) {
				ex.printStackTrace();
				mErrMsg = "통신오류!\n" + ex.getMessage();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
			if (!result) {
				MJToast.Show(getApplicationContext(), mErrMsg);
				finish();
				return;
			}
			mEdtPName.setText(mTblOrdNew.pname);
			mEdtPName.setTag(mTblOrdNew.pcode);
			mEdtPNorm.setText(mTblOrdNew.pnorm);
			mEdtPrice.setText(myapp.getPriFormat(mTblOrdNew.price));
			mPriceChanged = false;
			double boxQnt = 0;
			double piceQnt = 0;
			if (mTblProd.packqnt >= 1) {
				// Splits the stored quantity into whole boxes and remaining pieces. Example: qnt
				// 25 with packqnt 12 gives box 25 / 12 = 2 and pieces 25 % 12 = 1.
				boxQnt = (int)mTblOrdNew.qnt / (int)mTblProd.packqnt;
				piceQnt = mTblOrdNew.qnt % mTblProd.packqnt;
				mEdtBoxQnt.setText(myapp.getDecFormat(boxQnt));
				mEdtPiceQnt.setText(myapp.getQntFormat(piceQnt));
			} else {
				piceQnt = mTblOrdNew.qnt;
				ViewUtil.setEnabled(mEdtBoxQnt, false);
				mEdtBoxQnt.setText("");
				mEdtPiceQnt.setText(myapp.getQntFormat(piceQnt));
			}
			// Written directly because mIsLoaded is still false, so the watchers did not compute
			// the total or the amount.
			mEdtQnt.setText(myapp.getQntFormat(mTblOrdNew.qnt));

			if (boxQnt != 0) {
				mEdtBoxQnt.selectAll();
				mEdtBoxQnt.requestFocus();
			} else {
				mEdtPiceQnt.selectAll();
				mEdtPiceQnt.requestFocus();
			}

			mEdtTot.setText(myapp.getWonFormat(mTblOrdNew.getTotal()));
			mEdtBigo.setText(mTblOrdNew.bigo);
			mIsLoaded = true;
		}
	}
	// 본사발주수정(삭제)
	private class DelTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}
		@Override
		protected String doInBackground(Void... values) {
			// Sends "ordno,seq" as one argument. A reply starting with "[ok]" counts as success,
			// and any other text is shown in a failure dialog.
			return WebUtil.getSqlFunc("sql_ordd_del.php", new String[] {
					String.valueOf(mTblOrdNew.ordno) + "," + String.valueOf(mTblOrdNew.seq)
			});
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if (result.startsWith("[ok]")) {
					succedDel();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(OrdEditOfcProdAct.this);
				builder.setTitle("처리실패")
						.setMessage(result)
						.setPositiveButton("확인", null)
						.show();
			} finally {
				if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
			}
		}
	}
	// 본사발주등록(저장)
	private class SaveTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}
		@Override
		protected String doInBackground(String... values) {
			// 1) 전표번호가 없다면 마스터 정보를 저장하고 전표번호를 받는다
			if (mTblOrdNew.ordno == 0) {

				// 담당자
				String strCreatorEmpId = myapp.getEmpCode();
				String strChargeEmpId = "";

				// The charge employee comes from the customer's charge_code, unless the setting
				// makes it the creating employee. Single quotes in the code are doubled for the
				// SQL literal.
				if(!myapp.isOrdChargecodeEquelRegucode()) {
					StringBuilder sbQuery = new StringBuilder();
					sbQuery.append("SELECT charge_code FROM customer WHERE code = '").append(String.valueOf(mTblCust.code).replace("'", "''")).append("'");

					strChargeEmpId = WebUtil.getSqlResultString(sbQuery.toString());
				} else {
					strChargeEmpId = strCreatorEmpId;
				}

				String sOrdNo = WebUtil.parseData(WebUtil.getSqlFunc("sql_ordm_ins.php", new String[] {
						String.valueOf(mBizMode),
						mOrdDate,
						mTblCust.code,
						mDelDate,
						String.valueOf(mBuyOfficeCode),
						strChargeEmpId
				}), ";ordno=", OrdEditOfcProdAct.this);
				// A null result makes onPostExecute return with no dialog or result.
				if (sOrdNo == null)
					return null;
				mTblOrdNew.ordno = Integer.valueOf(sOrdNo);
			}

			// 2) 상세 정보를 저장함
			if (mSaveMode == 'A' && mIsSameExisted) { // 기존 상품이 있으면 그 행의 수량을 늘려 수정
				mTblOrdNew.seq = mSameExistedSeq;
				// Example: existing line quantity 5 plus 3 entered here sends 8 to the edit script
				// for that seq.
				mTblOrdNew.qnt += mSameExistedQnt;
			}

			String sOrdNo = String.valueOf(mTblOrdNew.ordno);
			String sFuncName = "";
			// Only a genuinely new line uses the insert script. Edits and merges into an existing
			// line use the edit script with "ordno,seq" as the first argument.
			if (mSaveMode == 'A' && !mIsSameExisted) {
				sFuncName = "sql_ordd_ins.php";
			} else {
				sFuncName = "sql_ordd_edit.php";
				sOrdNo += "," + String.valueOf(mTblOrdNew.seq);
			}

			return WebUtil.getSqlFunc(sFuncName, new String[] {
					sOrdNo,					//	1. 전표번호(순번)
					mTblOrdNew.pcode, 	// 	2. 상품코드
					mTblOrdNew.pname, 	// 	3. 상품명
					mTblOrdNew.pnorm,		//	4. 상품규격
					String.valueOf(mTblOrdNew.qnt),		//	5. 수량
					String.valueOf(mTblOrdNew.price),	//	6. 단가
					mTblOrdNew.bigo,		//	7. 비고
					values[0].equals("SP") ? "1" : "0"		// 8. 특별단가여부
			});
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if (result == null)
					return;
				if (result.startsWith("[ok]")) {
					if (mSaveMode == 'A' && !mIsSameExisted) {
						// 신규추가일때에는 새로 받은 seq를 셋팅
						String sSeq = WebUtil.parseData(result, ";seq=", OrdEditOfcProdAct.this);
						if (sSeq == null)
							return;
						mTblOrdNew.seq = Integer.valueOf(sSeq);
					}
					succedSave();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(OrdEditOfcProdAct.this);
				builder.setTitle("처리실패")
						.setMessage(result)
						.setPositiveButton("확인", null)
						.show();
			} finally {
				if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
			}
		}
	}
	/**
	 * Returns the saved line, whether it was merged into an existing row, and the product barcode
	 * with RESULT_OK. The toast is skipped in auto-save mode.
	 */
	private void succedSave() {
		if (!mIsAutoSaveMode)
			MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
		Intent itt = new Intent();
		itt.putExtra("tblordd", mTblOrdNew);

		itt.putExtra("is_same_existed", mIsSameExisted);

		itt.putExtra("barcode", mTblProd.bcode);
		setResult(RESULT_OK, itt);
		finish();
	}
	private void succedDel() {
		MJToast.Show(getApplicationContext(), getString(R.string.succ_del));
		// RESULT_FIRST_USER tells the caller the line was deleted rather than saved.
		setResult(RESULT_FIRST_USER);
		finish();
	}
}
