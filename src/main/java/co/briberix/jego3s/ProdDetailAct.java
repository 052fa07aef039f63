/*
 * Shows one product so it can be registered, viewed or edited, and writes changes as SQL strings
 * run through WebUtil. onCreate sets up the views, then reads the save mode from the intent: 'A'
 * for a new product, 'E' for edit and 'V' for view. In 'E' and 'V' a LoadTask fills mTblProd and
 * the product's main purchase customer, then copies them into the fields. The save button runs
 * SaveTask. Its onPreExecute builds the SQL on the UI thread, by comparing each field with
 * mTblProd or copying fields into it. doInBackground runs that SQL, may reprice set parents, and
 * the result goes back to the caller. Barcodes from device scanner helpers or a broadcast receiver
 * land in whichever barcode field has focus.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The field references are filled by initViews. mTblProd holds the last loaded or saved values,
 * and SaveTask compares the fields against it to decide what to write.
 */
public class ProdDetailAct extends Jego3SAppCompatActivity {
	private Toolbar mTopToolbar;
	/**
	 * Set from the "saveMode" intent extra; any value other than 'A', 'E' or 'V' makes
	 * initGetIntent fail and the activity finish.
	 */
	private char mSaveMode = ' ';

	private TextView mTitle;
	private Spinner mSpinPClass, mSpinTaxMode;
	private EditText mEdtCode, mEdtProdName, mEdtProdNorm, mEdtPCode2;
	private EditText mEdtBCode, mEdtBCode2, mEdtPackqnt, mEdtUnit, mEdtSalePrice;
	private EditText mEdtRemarks;
	private EditText mEdtBuyPrice, mEdtBasePrice, mEdtLoadPlace;
	private CheckBox mChkAllOffice;
	private ImageView mBluetoothStatus;
	private Button mSearchStockBtn, mMutlPriceBtn;

	// 공병수추가
	private TableRow mTrBowlQty, mTrBowlBcode;
	private EditText mEdtBowlQty, mEdtBowlBcode;
	/**
	 * Set once in initViews from the app's bottle-management flag. It decides whether the bottle
	 * rows are shown, loaded and included in insert/update SQL.
	 */
	private boolean mUseBowlFlag;

	private ProgressDialog mProgDiag;
	private MyApp myapp;
	private SharedPreferences mSharePref;
	private TblCust mTblCust;
	/**
	 * For 'E'/'V', code is set from the intent before LoadTask fills the rest. For 'A', SaveTask
	 * copies the fields in and later stores the new id in code.
	 */
	private TblProd	mTblProd = new TblProd();
	// barcode scanner use..
	private String mScannerKind = "";
	/**
	 * Stays true unless LoadTask finds no main purchase-customer row. When false, a customer
	 * change is saved with an INSERT into product_buy instead of an UPDATE.
	 */
	private boolean mIsCustBuy = true;
	/**
	 * Refilled by SaveTask with set parents that contain this product. Each parent gets a new sale
	 * price of childQty times this product's sale price.
	 */
	public ArrayList<ProductSet> m_listProductSet = new ArrayList<ProductSet>();
	/**
	 * Set by SaveTask when the load-place text differs from the loaded value. Only then is
	 * product_loadplace updated or inserted after the product_d update.
	 */
	private boolean mLoadplaceChange;
	/**
	 * Tracks whether onResume registered mScannerReceiver, so onPause only unregisters what was
	 * registered. unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	private boolean mScannerReceiverRegistered = false;

	/**
	 * One set parent found during save: the parent's product code and how many of this product it
	 * contains.
	 */
	public class ProductSet {
		public int parentPcode;
		public double childQty;
	}
	// 구매처선택 관련...
	public String m_sCcode1 = "";
	/**
	 * Filled by LoadTask from the product_buy row marked main_yn = 1. m_sCcode is the customer
	 * code put in the purchase field's tag, and m_iOcode is the office used in the UPDATE when the
	 * customer changes.
	 */
	public String m_sCcode = "";
	public String m_sCustName = "";
	public int m_iOcode = 0;
	/**
	 * Request code for CustFindAct, matched again in onActivityResult.
	 */
	private final int ACT_FIND_CUST = 2;
	/**
	 * Purchase-customer field. Its tag holds the chosen customer code while the text matches that
	 * choice; txtCNameWatcher clears the tag on any edit.
	 */
	public EditText EditTextProduct_buy;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initActivityCommon must run before initGetIntent, because initGetIntent touches buttons
		// and the toolbar that initViews looks up.
		super.onCreate(savedInstanceState);
		if (((MyApp)getApplication()).isUseNewLayOut) {
			setContentView(R.layout.prod_detail_new);
		} else {
			setContentView(R.layout.prod_detail);
		}

		initActivityCommon();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(myapp.getApplicationContext());
		mScannerKind = mSharePref.getString("scaner_kind", "none");
		// Binds a device scanner helper to this activity so it can call ReadBarCodeData. Other
		// combinations fall back to myapp.scannerConnect. Device names are matched
		// case-insensitively by substring.
		if(myapp.isUseScanner()){
			if(myapp.getDeviceName().toLowerCase().contains("xpda")){
				if(myapp.getScannerKind().equals("XPDA")){
					myapp.mXPDAScanner.InitObject();
					myapp.mXPDAScanner.mProdDetailAct = this;
					myapp.mXPDAScanner.mActivityName = "mProdDetailAct";
				} else if(myapp.getScannerKind().equals("PM500")){
					PM500ScannerUtill.InitObject();
					PM500ScannerUtill.mProdDetailAct = this;
					PM500ScannerUtill.mActivityName = "mProdDetailAct";
				} else{
					myapp.scannerConnect(true);
				}
			}
			else if(myapp.getDeviceName().toLowerCase().contains("pm500")){
				if(myapp.getScannerKind().equals("PM500")){
				}
			}
			else if(myapp.getDeviceName().toLowerCase().contains("pm90")){
				if(myapp.getScannerKind().equals("PM90")){
					PM90ScannerUtill.InitObject();
					PM90ScannerUtill.mProdDetailAct = this;
					PM90ScannerUtill.mActivityName = "mProdDetailAct";
				}
			}else{
				myapp.scannerConnect(true);
			}
		}
		// A missing product code or unknown save mode ends the screen before the action bar is
		// set.
		if (!initGetIntent()) {
			finish();
			return;
		}
		
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
	}
	
	/**
	 * Keep this order: initViews reads myapp, so myapp must be assigned first.
	 */
	private void initActivityCommon() {
		myapp = (MyApp)this.getApplication();
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}
	
	/**
	 * Only changes the icon when a scanner is in use. scannerConnect(true, "") is asked again each
	 * time, and its result picks the connected or disabled icon for the current layout.
	 */
	private void barcodeStatusImageChange(){
		if(myapp.isUseScanner() == true){
			if(myapp.scannerConnect(true, "")){
				if (myapp.isUseNewLayOut) {
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
				} else {
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
				}
			} else{
				if (myapp.isUseNewLayOut) {
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
				} else {
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
				}
			}
		}
	}
	
	private void initViews() {
		mSpinPClass = (Spinner)findViewById(R.id.spin_pclass);
		if (myapp.isUseNewLayOut) {
			// The new layout uses its own adapter setup for the product-class spinner.
			myapp.setAdaptPClass_NEW(mSpinPClass, this, false);
		} else {
			myapp.setAdaptPClass(mSpinPClass, this, false);
		}
		mEdtCode = (EditText)findViewById(R.id.txt_pcode);
		mEdtProdName = (EditText)findViewById(R.id.txt_prodname);
		mEdtProdNorm = (EditText)findViewById(R.id.txt_prodnorm);
		mEdtPCode2 = (EditText)findViewById(R.id.txt_pcode2);

		mEdtBCode = (EditText)findViewById(R.id.txt_bcode);
		mEdtBCode2 = (EditText)findViewById(R.id.txt_bcode2);
		mSpinTaxMode = (Spinner)findViewById(R.id.spin_prodvat);
		if (myapp.isUseNewLayOut) {
			String[] arrTaxMode = this.getResources().getStringArray(R.array.prod_vat_type);
			ArrayAdapter<String> adaptTaxMode = new ArrayAdapter<String>(this, R.layout.spinner_item, arrTaxMode);
			adaptTaxMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinTaxMode.setAdapter(adaptTaxMode);
		}
		// New products default to tax-mode position 1. LoadTask later overwrites the position with
		// the loaded taxmode, and SaveTask writes the position back as tax_yn, so spinner order
		// must match the stored values.
		mSpinTaxMode.setSelection(1);
		mEdtPackqnt = (EditText)findViewById(R.id.txt_packqnt);
		mEdtUnit = (EditText)findViewById(R.id.txt_unit);
		mEdtSalePrice = (EditText)findViewById(R.id.txt_saleprice);
		mEdtRemarks = (EditText)findViewById(R.id.txt_remarks);
		mEdtBuyPrice = (EditText)findViewById(R.id.txt_buyprice);
		mEdtBasePrice = (EditText)findViewById(R.id.txt_baseprice);
		mEdtLoadPlace = (EditText)findViewById(R.id.txt_loadplace);
		mBluetoothStatus = (ImageView)findViewById(R.id.bluetooth_status);
		if (myapp.isUseNewLayOut) {
			mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
		}
		mMutlPriceBtn = (Button)findViewById(R.id.btn_multi_price);
		mSearchStockBtn = (Button)findViewById(R.id.btn_loadplace);
		mChkAllOffice = (CheckBox)findViewById(R.id.chk_alloffice);
		// The all-office checkbox is visible only to admins, and its checked state comes from the
		// "change_all_office" preference. When checked, price updates in SaveTask skip the ocode
		// filter and touch every office.
		if (myapp.isAdmin()) {
			mChkAllOffice.setVisibility(View.VISIBLE);
			boolean chkAllOffice = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("change_all_office", false);
			if (chkAllOffice) {
				mChkAllOffice.setChecked(true);
			}
		}
		// Decimal input is allowed only when the app's price decimal count is above zero;
		// otherwise the layout's own input type is kept.
		if (myapp.getPriDecNum() > 0) {
			mEdtSalePrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			mEdtBuyPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			mEdtBasePrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		// Without the buy-price-show permission, the buy price is masked by switching to a
		// password input type.
		if (!myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
			mEdtBuyPrice.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// 공병수 추가
		mTrBowlQty = (TableRow)findViewById(R.id.tr_bowlqty);
		mTrBowlBcode = (TableRow)findViewById(R.id.tr_bowlbcode);
		mEdtBowlQty = (EditText)findViewById(R.id.txt_bowlqnt);
		mEdtBowlBcode = (EditText)findViewById(R.id.txt_bowlbcode);
		
		// The flag is assigned inside the condition, so it is set and used for row visibility in
		// one step.
		if (mUseBowlFlag = myapp.getBowlMgtFlag()) {
			mTrBowlQty.setVisibility(View.VISIBLE);
			mTrBowlBcode.setVisibility(View.VISIBLE);
		} else {
			mTrBowlQty.setVisibility(View.GONE);
			mTrBowlBcode.setVisibility(View.GONE);
		}
		
		mLoadplaceChange = false;
		// Agency accounts get product fields disabled here. The tax-mode spinner and load place
		// stay editable in this branch.
		if (myapp.getbSgfAgencyYn() == true) {
			// 에이전시는 상품정보 수정 막음
			mEdtProdName.setEnabled(false);
			mEdtProdNorm.setEnabled(false);
			mSpinPClass.setEnabled(false);
			mEdtPCode2.setEnabled(false);
			mEdtBCode.setEnabled(false);
			mEdtBCode2.setEnabled(false);
			mEdtBowlBcode.setEnabled(false);
			mEdtPackqnt.setEnabled(false);
			mEdtUnit.setEnabled(false);
			mEdtSalePrice.setEnabled(false);
			mEdtRemarks.setEnabled(false);
			mEdtBuyPrice.setEnabled(false);
			mEdtBasePrice.setEnabled(false);
		}
		if (myapp.isUseNewLayOut) {
			mTopToolbar = (Toolbar)findViewById(R.id.toolbar);
		}
		
		EditTextProduct_buy = (EditText) findViewById(R.id.EditTextProduct_buy);
		EditTextProduct_buy.addTextChangedListener(txtCNameWatcher);
		EditTextProduct_buy.setOnEditorActionListener(mEditorActionListener);
		
		// Tapping the right-hand drawable of the purchase field opens the customer search without
		// barcode mode.
		EditTextProduct_buy.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextProduct_buy){
			public boolean onDrawableClick() {
				startActOnFindCust(false);
				return true;
			}
		});
	}
	private TextWatcher txtCNameWatcher = new TextWatcher(){
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A null tag means no customer was chosen yet, or the text is being set
			// programmatically before the tag is applied. In that case the edit keeps mTblCust.
			// Otherwise the first user edit drops the chosen customer.
			if (EditTextProduct_buy.getTag() == null) {
				return;
			}
			EditTextProduct_buy.setTag(null);
			mTblCust = null;
		}
	};
	/**
	 * Typed text is passed as the search string only when no customer is selected, so a field
	 * showing a chosen name does not filter the search. "get_fulldata" asks for a full TblCust
	 * back.
	 */
	private void startActOnFindCust(Boolean bIsScan) {
		Intent intent = new Intent(this, CustFindAct.class);
		intent.putExtra("bizmode", 0);
		intent.putExtra("use_barcode", bIsScan);
		if (EditTextProduct_buy.getTag() == null) {
			intent.putExtra("input_str", EditTextProduct_buy.getText().toString());
		}
		intent.putExtra("get_fulldata", true);
		startActivityForResult(intent, ACT_FIND_CUST);
	}
	/**
	 * Any IME action (actionId above 0) on the purchase field opens the customer search. The
	 * method returns false, so the system's default handling of the action still runs.
	 */
	private EditText.OnEditorActionListener mEditorActionListener = new EditText.OnEditorActionListener(){
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			boolean isEnterEvent = false;

			if (event != null){
				isEnterEvent = (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
			}
			if (isEnterEvent){
				if (event.getAction() == KeyEvent.ACTION_UP){
				}
			}
			if (isEnterEvent){
				if (event.getAction() == KeyEvent.ACTION_UP){
				}
			}
			if (actionId > 0){
				if (v.getId() == R.id.EditTextProduct_buy){
					startActOnFindCust(false);
				}
			}
			return handled;
		}
	};
	/**
	 * Compares bottle count with pack quantity as integers and shows a toast when the bottles
	 * exceed the pack. Integer.valueOf throws NumberFormatException if either field is empty or
	 * not a whole number.
	 */
	private boolean checkBowlBoxQty() {
		// 박스내품수량보다 공병을 많이 넣을 수 없다
		int bowl = Integer.valueOf(mEdtBowlQty.getText().toString());
		int qty = Integer.valueOf(mEdtPackqnt.getText().toString());
		if(bowl > qty){
			MJToast.Show(getApplicationContext(), "볼 내품수량은 박스내품 수량보다 많을 수 없습니다.");
		}
		return true;
	}
	/**
	 * mTopToolbar is only looked up for the new layout, so each use of it stays under the same
	 * isUseNewLayOut check.
	 */
	private boolean initGetIntent() {
		Intent intent = getIntent();
		
		if (myapp.isUseNewLayOut) {
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
		}

		// 'A' hides the multi-price and stock buttons, because the product has no code yet. 'E'
		// and 'V' need a "pcode" extra and load asynchronously. Returning false makes onCreate
		// finish.
		mSaveMode = intent.getCharExtra("saveMode", ' ');
		switch (mSaveMode) {
		case 'A':
			setTitle(getTitle() + " - 상품 신규등록");
			if (myapp.isUseNewLayOut) {
				mTopToolbar.setTitle(" - 상품 신규등록");
			}
			mMutlPriceBtn.setVisibility(View.INVISIBLE);
			mSearchStockBtn.setVisibility(View.INVISIBLE);
			break;
		case 'E':
		case 'V':
			setTitle(getTitle() + " - 상품 정보");
			if (myapp.isUseNewLayOut) {
				mTopToolbar.setTitle(" - 상품 정보");
			}
			mMutlPriceBtn.setVisibility(View.VISIBLE);
			mSearchStockBtn.setVisibility(View.VISIBLE);
			String pcode = intent.getStringExtra("pcode");
			if (pcode == null) {
				MJToast.Show(getApplicationContext(), "상품코드가 넘어오지 않았습니다.");
				return false;
			} else {
				mTblProd.code = pcode;
				// LoadTask fills the fields later on the UI thread. Until then, the fields keep
				// their initViews defaults.
				new LoadTask().execute();
			}
			break;
		default :
			MJToast.Show(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.");
			return false;
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A missing employee code closes the screen. The scanner setup below still runs in this
		// call.
		if ((myapp.getEmpCode() == null) || (TextUtils.isEmpty(myapp.getEmpCode()))) {
			finish();
		}
		// Repeats the onCreate scanner binding on every resume so the helper points back at this
		// activity. Broadcast-based scanners register mScannerReceiver here and refresh the status
		// icon.
		if(myapp.isUseScanner() == true){
			if(myapp.getDeviceName().toLowerCase().contains("xpda")){
				if(myapp.getScannerKind().equals("XPDA")){
					myapp.mXPDAScanner.InitObject();
					myapp.mXPDAScanner.mProdDetailAct = this;
					myapp.mXPDAScanner.mActivityName = "mProdDetailAct";
				} else {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
					registerReceiver(mScannerReceiver, intentFilter);
					mScannerReceiverRegistered = true;
					
					barcodeStatusImageChange();
				}
			}
			else if(myapp.getDeviceName().toLowerCase().contains("pm500")){
				if(myapp.getScannerKind().equals("PM500")){
					PM500ScannerUtill.InitObject();
					PM500ScannerUtill.mProdDetailAct = this;
					PM500ScannerUtill.mActivityName = "mProdDetailAct";
				}
			}
			else if(myapp.getDeviceName().toLowerCase().contains("pm90")){
				if(myapp.getScannerKind().equals("PM90")){
					PM90ScannerUtill.InitObject();
					PM90ScannerUtill.mProdDetailAct = this;
					PM90ScannerUtill.mActivityName = "mProdDetailAct";
				}
			}else{
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
				registerReceiver(mScannerReceiver, intentFilter);
				mScannerReceiverRegistered = true;
				
				barcodeStatusImageChange();
			}
		}
	}
	/**
	 * Unregisters the scanner receiver registered in onResume, so no barcode broadcast reaches a
	 * paused screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(myapp.isUseScanner() == true){
			if(mScannerReceiverRegistered){
				unregisterReceiver(mScannerReceiver);
				mScannerReceiverRegistered = false;
			}
		}
	}
	/**
	 * "msgwhat" selects the event. A state change redraws the connection icon. A barcode read is
	 * used only while one of the two barcode fields has focus and "msgdata" is present.
	 */
	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("msgwhat", 0)) {
			case MyApp.SCANNER_STATE_CHANGE:
				intent.getIntExtra("msgarg1", 0);
				barcodeStatusImageChange();
				break;
			case MyApp.SCANNER_BARCODE_READ:
				if (!(mEdtBCode.isFocused() || mEdtBCode2.isFocused())) {
					break; // 바코드 입력 필드에 포커스가 있을 때만 처리
				}
				String data = intent.getStringExtra("msgdata");
				if (data == null) {
					break;
				}
				ReadBarCodeData(data);
				break;
			}
		}
	};
	/**
	 * Writes the scanned code into the focused barcode field: piece barcode first, then box
	 * barcode. With neither focused, the scan is ignored.
	 */
	public void ReadBarCodeData(String strCode) {
		if(mEdtBCode.isFocused()){
			mEdtBCode.setText(strCode);
		}else if(mEdtBCode2.isFocused()){
			mEdtBCode2.setText(strCode);
		}
	}

	/**
	 * Click dispatcher for the status icon, stock, multi-price, all-office and save controls; ids
	 * not listed are ignored.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.bluetooth_status:
			if (myapp.isUseScanner() == true) {
				barcodeStatusImageChange();
			}
			break;
		case R.id.btn_loadplace:
			startProdStockAct();
			break;

		case R.id.btn_multi_price:
			if (myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
				startMultiPriceAct();
			} else {
				MJToast.Show(getApplicationContext(), "매입가 숨김 권한으로 다중단가 보기를 제공하지 않습니다.");
			}
			break;

		// Saves the checkbox state right away with commit, so the choice persists across screens.
		case R.id.chk_alloffice:
			SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();
			spe.putBoolean("change_all_office", mChkAllOffice.isChecked());
			spe.commit();
			break;

		// Save checks run in this order: view mode, lite version, add/edit permission, required
		// product name. In edit mode, a changed name or norm asks for confirmation first. Any
		// failed check returns without starting SaveTask.
		case R.id.btn_save:
			if (mSaveMode == 'V') { // 조회 모드
	    		ViewUtil.msgBox(this, "보기 모드는 상품을 수정 할 수 없습니다.");
	    		return;
	    	} else if (myapp.isLiteVer()) { // 조회용 버전
	    		ViewUtil.msgBox(this, "조회용 버전은 상품을 수정 할 수 없습니다.");
	    		return;
	    	} else if(!myapp.newAuthz.GetValue("ProductManageUC", 1)){
	    		ViewUtil.msgBox(this, "상품 추가/수정 권한이 없습니다.");
				return;
	    	} else if (!isValidate()) {
				return;
			} else if (mSaveMode == 'E' && (!mTblProd.name.equals(mEdtProdName.getText().toString())
					|| !mTblProd.norm.equals(mEdtProdNorm.getText().toString()))) {
				// "Yes" saves. "No" puts back the loaded name and norm without saving, so the user
				// can press save again to keep other changes.
				new AlertDialog.Builder(this)
						.setMessage("상품명,규격 수정시 매출전표등에 이미 입력된 상품명,규격은 수정되지 않습니다.\n※ PC(천년경영3CS등)에서 수정시엔 모든 전표의 자료까지 변경가능합니다.\n\n그래도, 수정하시겠습니까?")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new SaveTask().execute();
							}
						})
						.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mEdtProdName.setText(mTblProd.name);
								mEdtProdNorm.setText(mTblProd.norm);
							}
						})
						.show();
			} else {
				new SaveTask().execute();
			}
			break;
		default :
		}
	}
	
	/**
	 * Only the product name is required; ViewUtil.isEditEmpty reports the empty field itself.
	 */
	private boolean isValidate() {
		if (ViewUtil.isEditEmpty("상품명", mEdtProdName, this)) {
			return false;
		}
		return true;
	}
	
	/**
	 * The stock screen uses the loaded code and name, so it only makes sense after LoadTask has
	 * run. In 'A' mode the button is hidden.
	 */
	private void startProdStockAct() {
		Intent intent = new Intent(this, ProdStockAct.class);
		intent.putExtra("prod_code", mTblProd.code);
		intent.putExtra("prod_name", mTblProd.name);
		startActivity(intent);
	}
	/**
	 * Passes the loaded prices and the current office, not unsaved field edits, to the multi-price
	 * list.
	 */
	private void startMultiPriceAct() {
		Intent intent = new Intent(this, MultiPriceListAct.class);
		intent.putExtra("multi_price_pcode", mTblProd.code);
		intent.putExtra("multi_price_pcode1", mTblProd.code1);
		intent.putExtra("multi_price_pname", mTblProd.name);
		intent.putExtra("multi_price_ocode", myapp.getOfcCode());
		intent.putExtra("multi_price_base_price", mTblProd.baseprice);
		intent.putExtra("multi_price_buy_price", mTblProd.buyprice);
		intent.putExtra("multi_price_sale_price", mTblProd.saleprice);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a chosen customer, the tag is cleared before setText so txtCNameWatcher keeps
		// mTblCust. The tag is then set to the new code. Name or alias is shown according to the
		// "save_check_cust_name" preference.
		if (requestCode == ACT_FIND_CUST) {
			if (resultCode == Activity.RESULT_OK) {
				mTblCust = data.getExtras().getParcelable("tblcust");
				EditTextProduct_buy.setTag(null);
				// 설정에서 '상호'가 선택되어 있으면 상호, 아니면 약칭으로 표시
				if (mSharePref.getBoolean("save_check_cust_name", false)) {
					EditTextProduct_buy.setText(mTblCust.compname);
				} else {
					EditTextProduct_buy.setText(mTblCust.compalias);
				}
				EditTextProduct_buy.setTag(mTblCust.code);
			}
		}
	}

	/**
	 * Shows the progress dialog, loads the product and its main purchase customer off the UI
	 * thread, then fills the fields or finishes on failure.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A false result from loadData stops the load, and onPostExecute closes the screen.
			if (!mTblProd.loadData(true, myapp.getOfcCode(), 0, mUseBowlFlag)) {
				MJToast.Show(getApplicationContext(), "상품 정보를 찾을 수 없습니다.");
				return false;
			}

			// customerCode 받아오기
			try {
				JSONArray jsArray;
				String sSQL1 = "";

				// Looks up the customer of the product_buy row flagged main_yn = 1. Only the first
				// returned row is used. Any exception here is swallowed, so the product still
				// shows without a customer.
				sSQL1 = "SELECT p.name, c.comp_name, c.comp_alias, c.code1, pb.ocode, c.code FROM product_buy AS pb";
				sSQL1 += " INNER JOIN product_m AS p ON pb.pcode = p.code";
				sSQL1 += " INNER JOIN customers AS c ON pb.ccode = c.code";
				sSQL1 += " WHERE";
				sSQL1 += " pb.pcode = " + mTblProd.code;
				sSQL1 += " AND pb.main_yn = 1 ";

				jsArray = WebUtil.getJSArraySQL(sSQL1);
				if (jsArray != null) {
					m_sCcode1 = jsArray.getJSONObject(0).getString("code1");
					m_sCcode = jsArray.getJSONObject(0).getString("code");

					// 설정에서 '상호'가 선택되어 있으면 상호, 아니면 약칭으로 표시
					if (mSharePref.getBoolean("save_check_cust_name", false)) {
						m_sCustName = jsArray.getJSONObject(0).getString("comp_name");
					} else {
						m_sCustName = jsArray.getJSONObject(0).getString("comp_alias");
					}
					m_iOcode = jsArray.getJSONObject(0).getInt("ocode");
				} else {
					// A null result means no main purchase row exists. mIsCustBuy then routes a
					// later customer change to an INSERT.
					mIsCustBuy = false;
				}
			} catch (Exception e) {
			}
			// customerCode 받아오기 끝

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before deciding, so a failed load does not leave it showing
			// as the activity finishes.
			if (mProgDiag != null && mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}
			if (!result) {
				finish();
			} else {
				mEdtCode.setText(mTblProd.code1);
				mEdtProdName.setText(mTblProd.name);
				mEdtProdNorm.setText(mTblProd.norm);
				ViewUtil.setSpinSelectByCode(mSpinPClass, mTblProd.pclass);
				mEdtPCode2.setText(mTblProd.code2);
				mEdtBCode.setText(mTblProd.bcode);
				mEdtBCode2.setText(mTblProd.bcode4);
				mSpinTaxMode.setSelection(mTblProd.taxmode);
				// Pack quantity is shown as a whole number by casting, so 12.0 becomes "12" and
				// 12.5 becomes "12".
				mEdtPackqnt.setText(String.valueOf((int)mTblProd.packqnt));
				mEdtUnit.setText(mTblProd.unit);
				// Prices go through the app's price formatter. SaveTask parses them back with the
				// same decimal count before comparing with mTblProd.
				mEdtBuyPrice.setText(myapp.getPriFormat(mTblProd.buyprice));
				mEdtSalePrice.setText(myapp.getPriFormat(mTblProd.saleprice));
				mEdtRemarks.setText(mTblProd.remarks);
				mEdtBasePrice.setText(myapp.getPriFormat(mTblProd.baseprice));
				mEdtLoadPlace.setText(mTblProd.loadplace);
				
				if (mUseBowlFlag) {
					// Bottle quantity also uses the price formatter, and SaveTask reads it back
					// with ViewUtil.parseDouble(.., 0).
					mEdtBowlQty.setText(myapp.getPriFormat(mTblProd.bowlQty));
					mEdtBowlBcode.setText(mTblProd.bowlBcode1);
				}
				
				// 기본품목(데이터예제상품)은 corpID가 mj일 때만 관리 가능
				boolean chkSaleAuto = true;
				// Codes 000000 to 000010 are locked for editing when getCorpID() equals the fixed
				// ID checked here. Other corp IDs leave them editable.
				if (myapp.getCorpID().equals("mj")) {
					if (mTblProd.code.equals("000000") ||
						mTblProd.code.equals("000001") ||
					    mTblProd.code.equals("000002") ||
					    mTblProd.code.equals("000003") ||
					    mTblProd.code.equals("000004") ||
					    mTblProd.code.equals("000005") ||
					    mTblProd.code.equals("000006") ||
					    mTblProd.code.equals("000007") ||
					    mTblProd.code.equals("000008") ||
					    mTblProd.code.equals("000009") ||
					    mTblProd.code.equals("000010")) {
						chkSaleAuto = false;
					}
				}

				// 상품저장 권한 설정에 따라 편집 제한
				if(!myapp.newAuthz.GetValue("ProductManageUC", 1) || myapp.isLiteVer() || (mSaveMode == 'V') || !chkSaleAuto) {
					findViewById(R.id.btn_save).setEnabled(false);
					ViewUtil.setEnabled(mEdtCode, false);
					ViewUtil.setEnabled(mEdtProdName, false);
					ViewUtil.setEnabled(mEdtProdNorm, false);
					mSpinPClass.setEnabled(false);
					ViewUtil.setEnabled(mEdtPCode2, false);
					ViewUtil.setEnabled(mEdtBCode, false);
					ViewUtil.setEnabled(mEdtBCode2, false);
					mSpinTaxMode.setEnabled(false);
					ViewUtil.setEnabled(mEdtPackqnt, false);
					ViewUtil.setEnabled(mEdtUnit, false);
					ViewUtil.setEnabled(mEdtBuyPrice, false);
					ViewUtil.setEnabled(mEdtSalePrice, false);
					ViewUtil.setEnabled(mEdtBasePrice, false);
					ViewUtil.setEnabled(mEdtLoadPlace, false);
					ViewUtil.setEnabled(mEdtRemarks, false);
					ViewUtil.setEnabled(mEdtBowlBcode, false);
					ViewUtil.setEnabled(mEdtBowlQty, false);
					mChkAllOffice.setEnabled(false);
				}

				// setText runs before setTag, as in onActivityResult, so the watcher sees a null
				// tag and leaves state alone. m_sCcode then marks the customer as unchanged.
				if (!TextUtils.isEmpty(m_sCustName)) {
					EditTextProduct_buy.setText(m_sCustName);
					EditTextProduct_buy.setTag(m_sCcode);
				}
			}
		}
	}

	/**
	 * sSQL1 targets product_m, sSQL2 product_d prices and load place, and sSQL3 product_buy. Each
	 * changedN flag records that its statement must run. sResult holds the last server reply or
	 * error text for the failure dialog.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		String sSQL1, sSQL2, sSQL3, sResult;
		boolean changed1 = false;
		boolean changed2 = false;
		boolean changed3 = false;
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, so the view values are read here rather than in
			// doInBackground. 'V' never reaches here because mOnClick blocks it.
			if (mSaveMode == 'A') {
				onPreExecuteInsertMode();
			} else if (mSaveMode == 'E') {
				onPreExecuteUpdateMode();
			}
			// The progress dialog is shown only when product_m or product_d has something to
			// write. A customer-only change runs without it.
			if (changed1 || changed2) {
				mProgDiag.show();
			}
		}
		
		/**
		 * Each differing field adds a ",col=value" fragment. The product_m statement starts with
		 * data_updated and data_updater, so the leading comma of the first fragment fits. Example:
		 * a new unit "EA" gives "update product_m set
		 * data_updated=now(),data_updater='E1',unit='EA' where code=..." for an employee code E1.
		 */
		private void onPreExecuteUpdateMode() {
			String sValueStr = "";
			if (!mEdtProdName.getText().toString().equals(mTblProd.name)) {
				sValueStr += ",name='" + WebUtil.addSlashes(mEdtProdName) + "'";
			}
			if (!mEdtProdNorm.getText().toString().equals(mTblProd.norm)) {
				sValueStr += ",norm='" + WebUtil.addSlashes(mEdtProdNorm) + "'";
			}
			// The spinner's code text is compared as a string with the loaded pclass.
			String pclass = ViewUtil.getSpinTextCode(myapp, mSpinPClass);
			if (!pclass.equals(mTblProd.pclass)) {
				sValueStr += ",prod_cate_code='" + pclass + "'";
			}
			if (!mEdtPCode2.getText().toString().equals(mTblProd.code2)) {
				sValueStr += ",code2='" + WebUtil.addSlashes(mEdtPCode2) + "'";
			}

			if (!mEdtBCode.getText().toString().equals(mTblProd.bcode)) {
				sValueStr += ",pce_bcode1='" + WebUtil.addSlashes(mEdtBCode) + "'";
			}
			if (!mEdtBCode2.getText().toString().equals(mTblProd.bcode4)) {
				sValueStr += ",box_bcode1='" + WebUtil.addSlashes(mEdtBCode2) + "'";
			}

			// The spinner position is written as tax_yn, so position 0 stores 0 and position 1
			// stores 1.
			int taxmode = mSpinTaxMode.getSelectedItemPosition();
			if (taxmode != mTblProd.taxmode) {
				sValueStr += ",tax_yn=" + taxmode;
			}
			// Numbers are compared as doubles after parsing. Equal values such as "12" against
			// 12.0 do not count as a change.
			double packqnt = ViewUtil.parseDouble(mEdtPackqnt, 0);
			if (packqnt != mTblProd.packqnt) {
				sValueStr += ",packqty=" + packqnt;
			}
			if (!mEdtUnit.getText().toString().equals(mTblProd.unit)) {
				sValueStr += ",unit='" + WebUtil.addSlashes(mEdtUnit) + "'";
			}
			if (!mEdtRemarks.getText().toString().equals(mTblProd.remarks)) {
				sValueStr += ",remarks='" + WebUtil.addSlashes(mEdtRemarks) + "'";
			}
			if (mUseBowlFlag) {
				if (!mEdtBowlBcode.getText().toString().equals(mTblProd.bowlBcode1)) {
					sValueStr += ",bowl_bcode1 = '" + WebUtil.addSlashes(mEdtBowlBcode) + "'";
				}
				double bowlQty = ViewUtil.parseDouble(mEdtBowlQty, 0);
				if (bowlQty != mTblProd.bowlQty) {
					sValueStr += ",bowlpackqty = " + bowlQty;
				}
			}
			// cust_buy_code is added to product_m only when a customer was picked and its code
			// differs from the loaded m_sCcode.
			if (mTblCust != null) {
				if (!mTblCust.code.equals(m_sCcode)) {
					sValueStr += ", cust_buy_code = " + mTblCust.code;
				}
			}
			if (!sValueStr.equals("")) {
				sSQL1 = "update product_m set data_updated=now(),data_updater='" + myapp.getEmpCode() + "'" 
					 + sValueStr + " where code=" + mTblProd.code;
				changed1 = true;
			}

			// The buffer is reused for product_d, which has no leading fixed column. The first
			// comma is cut off with substring(1) below.
			sValueStr = "";
			// Prices parse with the app's price decimal count, the same rounding used when they
			// were shown.
			double buyprice = ViewUtil.parseDouble(mEdtBuyPrice, myapp.getPriDecNum());
			if (buyprice != mTblProd.buyprice) {
				sValueStr += ",buyprice = " + buyprice;
			}
			double saleprice = ViewUtil.parseDouble(mEdtSalePrice, myapp.getPriDecNum());
			if(saleprice != mTblProd.saleprice){
				sValueStr += ",saleprice = " + saleprice;
			}
			double baseprice = ViewUtil.parseDouble(mEdtBasePrice, myapp.getPriDecNum());
			if (baseprice != mTblProd.baseprice) {
				sValueStr += ",baseprice = " + baseprice;
			}

			// 기준재고 loadplace
			if (!mEdtLoadPlace.getText().toString().trim().equals("")
					&& !mEdtLoadPlace.getText().toString().equals(mTblProd.loadplace)) {
				// A blank or whitespace-only load place is never written to product_d, but any
				// text difference still sets mLoadplaceChange below.
				sValueStr += ",loadplace = " + "'" + WebUtil.addSlashes(mEdtLoadPlace) + "'";
			}

			if(!mEdtLoadPlace.getText().toString().equals(mTblProd.loadplace)) {
				mLoadplaceChange = true;
			}
			if (!sValueStr.equals("")) {
				// Example: ",buyprice = 1200.0,saleprice = 1500.0" becomes "update product_d set
				// buyprice = 1200.0,saleprice = 1500.0 where pcode=...". Without the all-office
				// check, only the current office row is updated.
				sSQL2 = "update product_d set " + sValueStr.substring(1) + " where pcode=" + mTblProd.code;
				changed2 = true;
				if (!mChkAllOffice.isChecked()) {
					sSQL2 += " and ocode=" + myapp.getOfcCodeStr();
				}
			}
			// 구매처변경
			if (mTblCust != null) {
				if (!mTblCust.code.equals(m_sCcode)) {
					changed3 = true;
					sSQL3 = "";
					sSQL3 = "UPDATE product_buy AS s";
					sSQL3 += " SET s.ccode = " + mTblCust.code;
					sSQL3 += " WHERE";
					sSQL3 += " s.ocode = " + m_iOcode;
					sSQL3 += " AND s.pcode = " + mTblProd.code;
					sSQL3 += " AND s.main_yn = 1";
				}
			}
		}
		
		/**
		 * New products copy every field into mTblProd and mark both tables as changed.
		 * doInBackground then builds INSERT statements from mTblProd.
		 */
		private void onPreExecuteInsertMode() {
			mTblProd.name   = mEdtProdName.getText().toString();
			mTblProd.norm   = mEdtProdNorm.getText().toString();
			mTblProd.pclass = ViewUtil.getSpinTextCode(myapp, mSpinPClass);
			mTblProd.code2  = mEdtPCode2.getText().toString();
			mTblProd.bcode  = mEdtBCode.getText().toString();
			mTblProd.bcode4 = mEdtBCode2.getText().toString();
			mTblProd.taxmode = mSpinTaxMode.getSelectedItemPosition();
			mTblProd.packqnt = ViewUtil.parseDouble(mEdtPackqnt, 0);
			mTblProd.unit   = mEdtUnit.getText().toString();
			mTblProd.bowlBcode1 = mEdtBowlBcode.getText().toString();
			mTblProd.bowlQty = ViewUtil.parseDouble(mEdtBowlQty, 0);
			mTblProd.buyprice = ViewUtil.parseDouble(mEdtBuyPrice, myapp.getPriDecNum());
			mTblProd.saleprice = ViewUtil.parseDouble(mEdtSalePrice, myapp.getPriDecNum());
			mTblProd.baseprice = ViewUtil.parseDouble(mEdtBasePrice, myapp.getPriDecNum());
			mTblProd.remarks = mEdtRemarks.getText().toString();
			mTblProd.loadplace = mEdtLoadPlace.getText().toString().trim();

			changed1 = true;
			changed2 = true;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Insert mode creates a new code, inserts product_m, reads back the new id, and adds
			// one product_d row per office. It can then add a load-place row for the current
			// office.
			if (mSaveMode == 'A') {
				if (!mTblProd.createNewCode("")) {
	        		sResult = "신규코드 생성실패!"; return false;
				}
				sSQL1  = "insert into product_m (code1,code2,pce_bcode1,box_bcode1,tax_yn,name,norm,remarks,"
						+ "packqty,prod_cate_code,unit,data_created,data_creator";
				if (mUseBowlFlag) sSQL1 += ",bowlpackqty,bowl_bcode1";
				sSQL1 += ") values ("
					+ "'" + mTblProd.code1 + "','" + WebUtil.addSlashes(mTblProd.code2) 
					+ "','" + WebUtil.addSlashes(mTblProd.bcode) + "','" + WebUtil.addSlashes(mTblProd.bcode4) +"', " 
					+ mTblProd.taxmode +",'"+ WebUtil.addSlashes(mTblProd.name) + "','" + WebUtil.addSlashes(mTblProd.norm) + "','" + WebUtil.addSlashes(mTblProd.remarks) + "', "
					+ mTblProd.packqnt + "," + mTblProd.pclass + ",'" + WebUtil.addSlashes(mTblProd.unit) + "',now(),'" + myapp.getEmpCode()+"'";
				if (mUseBowlFlag) {
					sSQL1 += "," + mTblProd.bowlQty;
					sSQL1 += ",'" + WebUtil.addSlashes(mTblProd.bowlBcode1) + "'";
				}
				sSQL1 += ")";

				// A reply not starting with "[ok]" fails the save, and sResult keeps the reply for
				// the failure dialog.
				sResult = WebUtil.getSqlExec(sSQL1);
				if (!sResult.startsWith("[ok]")) {
					return false;
				} else {
					// The server reply carries the new row id after ";id=". From here on
					// mTblProd.code holds that id, which later statements use as pcode.
					mTblProd.code = WebUtil.parseData(sResult, ";id=", ProdDetailAct.this); 
				}

				// INSERT ... SELECT writes one product_d row for each row in offices, all with the
				// same three prices.
				sSQL1 = "insert into product_d (pcode,ocode,buyprice,saleprice,baseprice) select " 
					+ mTblProd.code + ",code," 
					+ mTblProd.buyprice + "," + mTblProd.saleprice + "," + mTblProd.baseprice
					+ " from offices";
				sResult = WebUtil.getSqlExec(sSQL1);
				if (!sResult.startsWith("[ok]")){
					return false;
				}

				// 기준재고 처리
				if (!mEdtLoadPlace.getText().toString().equals("")) {
					sSQL1 = "insert into product_loadplace (ocode, scode, pcode, loadplace, data_created, data_creator) select ocode, min(scode), "
							+ mTblProd.code + " , " + "'" + WebUtil.addSlashes(mEdtLoadPlace) + "', NOW(), " 
							+ myapp.getEmpCode() + " from office_x_storehouse where ocode = " + myapp.getOfcCodeStr();
					sResult = WebUtil.getSqlExec(sSQL1);
				}
			} else if (mSaveMode == 'E') {
				// Statements run in order: product_m, product_d with its load place, then
				// product_buy. The first failure stops the rest, so earlier statements stay
				// applied. With nothing changed, false leads to the "no changes" dialog.
				if (changed1 || changed2 || changed3) {
					if (changed1) {
						sResult = WebUtil.getSqlExec(sSQL1);
						if (!sResult.startsWith("[ok]")) return false;
					}
					if (changed2) {
						sResult = WebUtil.getSqlExec(sSQL2);
						if (!sResult.startsWith("[ok]")){
							return false;
						} else {
							// 기준재고 처리

							if (mLoadplaceChange) {
								String loadPlaceUpdateSQL = "";

								loadPlaceUpdateSQL = "select ocode, pcode, scode from product_loadplace ";
								loadPlaceUpdateSQL += " where ocode = " + myapp.getOfcCodeStr();
								loadPlaceUpdateSQL += " and pcode = " + mTblProd.code;
								loadPlaceUpdateSQL += " order by scode limit 1";
								
								try {
									// A null JSONArray is treated as "no row" and leads to an
									// insert.
									JSONArray jsArray = WebUtil.getJSArraySQL(loadPlaceUpdateSQL);
									if (jsArray == null) { // row가 없을 때
										loadPlaceUpdateSQL = "insert into product_loadplace (ocode, scode, pcode, loadplace, data_created, data_creator) select ocode, min(scode), "
												+ mTblProd.code + " , " + "'" + WebUtil.addSlashes(mEdtLoadPlace) + "', NOW(), " 
												+ myapp.getEmpCode() + " from office_x_storehouse where ocode = " + myapp.getOfcCodeStr();
										sResult = WebUtil.getSqlExec(loadPlaceUpdateSQL);
										if (!sResult.startsWith("[ok]")) return false;
									}
									else { // row가 있을 때
										// The update targets exactly the row returned above, using
										// its ocode, pcode and scode.
										loadPlaceUpdateSQL = "UPDATE product_loadplace SET loadplace = '" + WebUtil.addSlashes(mEdtLoadPlace) + "'"
												+ " WHERE " + "ocode = " + jsArray.getJSONObject(0).getString("ocode")
												+ " AND pcode = " + jsArray.getJSONObject(0).getString("pcode")
												+ " AND scode = " + jsArray.getJSONObject(0).getString("scode");
										sResult = WebUtil.getSqlExec(loadPlaceUpdateSQL);
										if (!sResult.startsWith("[ok]")) return false;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									sResult = e.toString();
									return false;
								}	
							}
						}
					}
					if (changed3) {
						// mIsCustBuy comes from LoadTask. Without an existing main purchase row, a
						// new main_yn = 1 row is inserted for the current office.
						if (mIsCustBuy) {
							sResult = WebUtil.getSqlExec(sSQL3);
							if (!sResult.startsWith("[ok]")) return false;
						} else {
							sSQL3 = "";
							sSQL3 = "INSERT INTO `product_buy` (`ocode`, `pcode`, `ccode`, `main_yn`, `data_created`, `data_creator`) VALUES ";
							sSQL3 += "(";
							sSQL3 += myapp.getOfcCodeStr() + ", ";
							sSQL3 += mTblProd.code + ", ";
							sSQL3 += mTblCust.code + ", ";
							sSQL3 += "1, ";
							sSQL3 += "NOW(), ";
							sSQL3 += myapp.getEmpCode();
							sSQL3 += ")";

							sResult = WebUtil.getSqlExec(sSQL3);
							if (!sResult.startsWith("[ok]")) return false;
						}
					}

				} else {
                    return false;
                }
			}
			
			// 옵션 '신박스단가자동계산여부' 체크
			String sSQL = "";
			// Both repricing checks use Boolean.valueOf on the returned string, which is true only
			// for "true" in any letter case. Any other value, or null, skips repricing.
			sSQL = "SELECT o.optvalue FROM options AS o WHERE";
			sSQL += " o.optname = '신박스단가자동계산여부'";
			
			// 신박스단가자동계산여부 
			if (Boolean.valueOf(WebUtil.getSqlResultString(sSQL))) {
				// "세트품목 가격 자동계산" 체크
				sSQL = "SELECT u.config_val FROM user_config AS u WHERE u.user_code = " + myapp.getEmpCode() + " AND";
				sSQL += " u.menu_name = 'ProductSetSaveWindow' AND";
				sSQL += " u.config_key = 'chkSaleAuto_2'";
				
				// The second check is the employee's "chkSaleAuto_2" setting for the set-product
				// window. It must also be true.
				if (Boolean.valueOf(WebUtil.getSqlResultString(sSQL))) {
					sSQL = "SELECT p.code, p.name, p.set_yn, s.child_qty  FROM product_m AS p";
					sSQL += "  INNER JOIN (";
					sSQL += "  SELECT pm.name, pm.code, pm.set_yn, ps.parent_pcode, ps.child_qty FROM product_m AS pm";
					sSQL += "  INNER JOIN product_set AS ps ON pm.code = ps.child_pcode";
					sSQL += "  WHERE";
					sSQL += "  pm.code = " + mTblProd.code;
					sSQL +="  ) AS s ON p.code = s.parent_pcode";
					
					// Finds every product that has this product as a child in product_set, with
					// its set_yn and child_qty.
					JSONArray jsArray = WebUtil.getJSArraySQL(sSQL);
					if (jsArray != null) {
						m_listProductSet.clear();
						try {
							for (int i = 0; i < jsArray.length(); i++) {
								// Only parents with set_yn 2 are repriced; a JSON error stops
								// collecting but keeps the parents gathered so far.
								if (jsArray.getJSONObject(i).getInt("set_yn") == 2) { // 세트(이동아님)
									ProductSet pSet = new ProductSet();
									pSet.parentPcode = jsArray.getJSONObject(i).getInt("code");
									pSet.childQty = jsArray.getJSONObject(i).getDouble("child_qty");
									m_listProductSet.add(pSet);
								}
							}
						} catch (Exception e) {
						}
						
						// 세트 상위품목 단가 계산
						if (m_listProductSet.size() > 0) {
							for (int i = 0; i < m_listProductSet.size(); i++) {
								double saleValue = m_listProductSet.get(i).childQty;
								
								if (!TextUtils.isEmpty(mEdtSalePrice.getText().toString())) {
									sSQL = "UPDATE product_d AS pd SET pd.saleprice = " + (saleValue * Double.parseDouble(mEdtSalePrice.getText().toString().toString().replace(",", "")));
									sSQL += " WHERE pd.pcode = " + m_listProductSet.get(i).parentPcode;
									if (!mChkAllOffice.isChecked()) {
										sSQL += " AND ocode = " + myapp.getOfcCodeStr();
									}
									WebUtil.getSqlExec(sSQL);
								}
							}
						}
					}
				}
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after doInBackground and dismisses the dialog if it was shown.
			if (mProgDiag != null && mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}
			if (!result) {
				// All changedN flags false can only happen in edit mode with no differences, so
				// the dialog says nothing changed. Otherwise the server reply or error text is
				// shown.
				if (!changed1 && !changed2 && !changed3) {
					new AlertDialog.Builder(ProdDetailAct.this)
					.setMessage("수정된 내용이 없습니다.")
					.setPositiveButton("확인", null)
					.show();
				} else {
					new AlertDialog.Builder(ProdDetailAct.this)
					.setTitle("저장 실패")
					.setMessage(sResult)
					.setPositiveButton("확인", null)
					.show();
				}
			} else {
				// After an insert, the code field shows the new id read back from the server,
				// which is the id stored in mTblProd.code.
				if (mSaveMode == 'A') {
					mEdtCode.setText(mTblProd.code);
				} else if (mSaveMode == 'E') {
					// mTblProd is refreshed from the fields so it matches what was written before
					// it is returned to the caller.
					mTblProd.name   = mEdtProdName.getText().toString();
					mTblProd.norm   = mEdtProdNorm.getText().toString();
					mTblProd.pclass = ViewUtil.getSpinTextCode(myapp, mSpinPClass);
					mTblProd.code2  = mEdtPCode2.getText().toString();
					mTblProd.bcode  = mEdtBCode.getText().toString();
					mTblProd.bcode4 = mEdtBCode2.getText().toString();
					mTblProd.taxmode = mSpinTaxMode.getSelectedItemPosition();
					mTblProd.packqnt = ViewUtil.parseDouble(mEdtPackqnt, 0);
					mTblProd.unit   = mEdtUnit.getText().toString();
					mTblProd.bowlBcode1 = mEdtBowlBcode.getText().toString();
					mTblProd.bowlQty = ViewUtil.parseDouble(mEdtBowlQty, 0);
					mTblProd.buyprice = ViewUtil.parseDouble(mEdtBuyPrice, myapp.getPriDecNum());
					mTblProd.saleprice = ViewUtil.parseDouble(mEdtSalePrice, myapp.getPriDecNum());
					mTblProd.baseprice = ViewUtil.parseDouble(mEdtBasePrice, myapp.getPriDecNum());
					mTblProd.remarks = mEdtRemarks.getText().toString();
					mTblProd.loadplace = mEdtLoadPlace.getText().toString();
				}
				succedSave();
			}
		}

		/**
		 * Returns the saved product as the "tblprod" extra with RESULT_OK and closes the screen.
		 */
		private void succedSave() {
			MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
			Intent intent = new Intent();
			intent.putExtra("tblprod", mTblProd);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
