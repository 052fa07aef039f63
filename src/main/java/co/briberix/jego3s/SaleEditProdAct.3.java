package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.pub.util.ViewUtil;
import java.util.ArrayList;

/**
 * Screen for one product line of a sale: quantity, price, discount, totals, storehouse and rack.
 * The slip type is shown here but cannot be changed.
 */
public class SaleEditProdAct extends Jego3SAppCompatActivity {

	private TableRow mTableRowBox;

	private TextView TextViewProdBigo;

	private ProgressDialog mProgDiag;

	private char mSaveMode;

	private boolean mUseBowlFlag;

	private ArrayList<Rack> mListRack;
	private Rack mRack;
	private String[] mListRackName;
	private int rcode;

	private TableRow TableRowRack;
	private EditText SpinnerRack;

	private EditText mEditStoHouse;

	private Spinner mSpinnerStoHouse;
	private TableRow mTableRowStoHouse;

	private TableRow TableRowMdequdi;
	private TableRow TableRowMdeqqnt;
	private TableRow TableRowMdeqsuplyflagcode;
	private TableRow TableRowMdeqsuplytypecode;
	private TableRow TableRowMdeqdvyfgplacebcnccode;
	private TableRow TableRowMdeqisdiffdvyfg;

	private EditText txt_Mdequdi;
	private EditText txt_Mdequdiqnt;
	private EditText mEdtMdeqsuplyflagcode;
	private EditText mEdtMdeqsuplytypecode;
	private EditText mEdtMdeqisdiffdvyfg;
	private EditText mEdtMdeqdvyfgplacebcnccode;

	private TableRow TableRowRackCase;
	private EditText SpinnerRackCase;

	private TextView TextviewBoxPriceTitle;
	private EditText EditTextBoxPrice;

	private TableRow mSlipRow;
	private Spinner mSpinSlip;

	private TableRow mTableRowProdcurQnt;
	private EditText mEditTextProdcurQnt;

	private EditText mEdtPName;
	private EditText mEdtPNorm;
	private EditText mEdtBoxQnt;
	private EditText mEdtPiceQnt;
	private EditText mEdtQnt;

	private EditText mEdtPrice;
	private TextView mTxtPriceName;
	private EditText mEdtAmt;
	private EditText mEdtTax;
	private EditText mEdtDc;
	private EditText mEdtTot;
	private EditText mEdtBigo;
	private int mSeq;
	private int mTaxType;
	private int mDCType;

	private EditText mEdtBowlQty;
	private TextView mTxtBowl;
	private TextView mTxtBox;

	private TableRow TableRowPrice1;
	private TableRow TableRowPrice2;
	private TableRow TableRowPrice3;

	private EditText EditTextPackQnt;

	private Toolbar mTopToolbar;
	private MyApp myapp;

	private TableRow TableRowAddonExpriation_Buy;

	private TextView TextViewDate_Buy;
	private TableRow TableRowAddonExpriation_Sale;
	private TextView TextViewDCTitle;

	private Button ButtonExpriation_Sale;

	private SharedPreferences mSharePref;

	private String mScannerKind;

	private TextView.OnEditorActionListener mEditorActionListener;
	private View.OnFocusChangeListener txtQntFocusChangeListener;
	private TextWatcher txtDcWatcher;
	private TextWatcher txtPriceWatcher;
	private TextWatcher boxPriceWatcher;
	DatePickerDialog.OnDateSetListener mDateSetListener;
	private TextWatcher txtQntWatcher;
	private TextWatcher txtPNameWatcher;

	/**
	 * The scanner preference is re-read on every resume, so a setting changed on another screen
	 * takes effect on return.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mScannerKind = mSharePref.getString("scaner_kind", "none");

		// A scanner library is initialised only when the configured kind also appears in the
		// lowercased device name. On other hardware nothing is initialised.
		if (myapp.isUseScanner()) {
			if (mScannerKind.equals("XPDA")) {
				if (myapp.getDeviceName().toLowerCase().contains("xpda"))
					MyApp.mXPDAScanner.InitObject();
			} else if (mScannerKind.equals("PM500")) {
				if (myapp.getDeviceName().toLowerCase().contains("pm500"))
					PM500ScannerUtill.InitObject();
			} else if (mScannerKind.equals("PM90")) {
				if (myapp.getDeviceName().toLowerCase().contains("pm90"))
					PM90ScannerUtill.InitObject();
			}
		}

		// With no employee code the screen closes.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}
	}

	/**
	 * myapp and mSharePref must be assigned before initViews(), which reads both.
	 */
	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);

		initViews();
	}

	private void initViews() {

		TextViewDCTitle = (TextView) findViewById(R.id.TextViewDCTitle);

		mSpinSlip = (Spinner) findViewById(R.id.spin_slip);

		// The slip type spinner is filled and then disabled, so the value is visible but fixed.
		myapp.setAdaptSlipTypes(mSpinSlip, SaleEditProdAct.this);

		mEditTextProdcurQnt = (EditText) findViewById(R.id.txt_prod_curQnt);
		mTableRowProdcurQnt = (TableRow) findViewById(R.id.TableRowProdCurQnt);

		// The stock row is shown only when "sale_show_stock" is true. When the preference is
		// missing it defaults to false.
		boolean isShowCurQnt = mSharePref.getBoolean("sale_show_stock", false);

		if (!isShowCurQnt) {
			mTableRowProdcurQnt.setVisibility(View.GONE);
		}

		mSpinSlip.setEnabled(false);

		mSlipRow = (TableRow) findViewById(R.id.Slip_Row);

		mEdtPName = (EditText) findViewById(R.id.txt_prod_name);

		mEdtPName.addTextChangedListener(txtPNameWatcher);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);

		mEdtPNorm = (EditText) findViewById(R.id.txt_prod_norm);

		//mEdtBoxQnt
		mEdtBoxQnt = (EditText) findViewById(R.id.txt_boxqnt);
		// Box and piece quantity share the same watcher, editor action and focus listener, so an
		// edit in either runs the same handlers.
		mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
		mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtBoxQnt.setOnFocusChangeListener(txtQntFocusChangeListener);

		//mEdtPiceQnt
		mEdtPiceQnt = (EditText) findViewById(R.id.txt_piceqnt);
		mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
		mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtPiceQnt.setOnFocusChangeListener(txtQntFocusChangeListener);

		mEdtQnt = (EditText) findViewById(R.id.txt_qnt);

		mEdtPrice = (EditText) findViewById(R.id.txt_price);
		mEdtPrice.addTextChangedListener(txtPriceWatcher);
		mEdtPrice.setOnEditorActionListener(mEditorActionListener);

		// The price stays editable only when the "(PDA)BuySalePriceModify" authorization returns
		// true.
		boolean bChangeSaleGap = myapp.newAuthz.GetValue("(PDA)BuySalePriceModify", 0);

		if (!bChangeSaleGap) {
			mEdtPrice.setEnabled(false);
		}

		mTxtPriceName = (TextView) findViewById(R.id.txt_price_name);

		mEdtAmt = (EditText) findViewById(R.id.txt_amt);
		mEdtTax = (EditText) findViewById(R.id.txt_tax);

		mEdtDc = (EditText) findViewById(R.id.txt_dc);
		mEdtDc.addTextChangedListener(txtDcWatcher);
		mEdtDc.setOnEditorActionListener(mEditorActionListener);

		mEdtTot = (EditText) findViewById(R.id.txt_total);
		mEdtBigo = (EditText) findViewById(R.id.txt_bigo);
		mEdtBigo.setOnEditorActionListener(mEditorActionListener);

		// Decimal input is allowed only when the configured number of decimal places is above
		// zero. Piece quantity and discount also accept a sign, but price does not.
		if (myapp.getQntDecNum() > 0)
			mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

		if (myapp.getPriDecNum() > 0)
			mEdtPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		if (myapp.getWonDecNum() > 0)
			mEdtDc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

		// -1 marks sequence and tax type as not yet set.
		mSeq = -1;
		mTaxType = -1;

		mEdtPiceQnt.requestFocus();
		mEdtBowlQty = (EditText) findViewById(R.id.txt_bowlqty);
		mTxtBowl = (TextView) findViewById(R.id.lbl_bowl);
		mTxtBox = (TextView) findViewById(R.id.lbl_box);

		mUseBowlFlag = myapp.getBowlMgtFlag();

		mEdtBowlQty.addTextChangedListener(txtQntWatcher);

		// The toolbar and box row are looked up only in the new layout. Otherwise mTableRowBox
		// stays null, which is why removeView below sits behind the same flag.
		if (myapp.isUseNewLayOut) {

			mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
			mTableRowBox = (TableRow) findViewById(R.id.tblrow_box);

		}

		// With bowl management on, the bowl quantity field and both labels are shown. With it off,
		// the bowl label is reused as the box-count label and the bowl field is hidden.
		if (mUseBowlFlag) {
			mEdtBowlQty.setVisibility(View.VISIBLE);
			mTxtBowl.setVisibility(View.VISIBLE);
			mTxtBox.setVisibility(View.VISIBLE);

			mTxtBowl.setText("볼수:");

		} else {
			mEdtBowlQty.setVisibility(View.GONE);
			mTxtBox.setVisibility(View.GONE);

			mTxtBowl.setText("박스수:");

			if (myapp.isUseNewLayOut) {
				mTableRowBox.removeView(mTxtBox);
				mTableRowBox.removeView(mEdtBowlQty);
			}

		}

		// A discount type of 1 switches the discount title to a percent label.
		if (mDCType == 1) {
			TextViewDCTitle.setText("할인(%)");
		}

		mEditStoHouse = (EditText) findViewById(R.id.spin_stohouses_new);
		mSpinnerStoHouse = (Spinner) findViewById(R.id.spin_stohouses);
		mTableRowStoHouse = (TableRow) findViewById(R.id.TableRowStoHouse);

		TableRowRack = (TableRow) findViewById(R.id.TableRowRack);
		SpinnerRack = (EditText) findViewById(R.id.SpinnerRack);

		TableRowRackCase = (TableRow) findViewById(R.id.TableRowRackCase);

		TableRowPrice1 = (TableRow) findViewById(R.id.TableRowPrice1);
		TableRowPrice2 = (TableRow) findViewById(R.id.TableRowPrice2);
		TableRowPrice3 = (TableRow) findViewById(R.id.TableRowPrice3);

		EditTextPackQnt = (EditText) findViewById(R.id.txt_prod_packqnt);
		TextviewBoxPriceTitle = (TextView) findViewById(R.id.TextViewBoxPriceTitle);
		EditTextBoxPrice = (EditText) findViewById(R.id.txt_boxPrice);

		EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
		EditTextBoxPrice.setOnEditorActionListener(mEditorActionListener);

		SpinnerRackCase = (EditText) findViewById(R.id.SpinnerRackCase);

		TableRowMdequdi = (TableRow) findViewById(R.id.TableRowMdequdi);
		TableRowMdeqqnt = (TableRow) findViewById(R.id.TableRowMdeqqnt);
		TableRowMdeqsuplyflagcode = (TableRow) findViewById(R.id.TableRowMdeqsuplyflagcode);
		TableRowMdeqsuplytypecode = (TableRow) findViewById(R.id.TableRowMdeqsuplytypecode);
		TableRowMdeqdvyfgplacebcnccode = (TableRow) findViewById(R.id.TableRowMdeqdvyfgplacebcnccode);
		TableRowMdeqisdiffdvyfg = (TableRow) findViewById(R.id.TableRowMdeqisdiffdvyfg);

		txt_Mdequdi = (EditText) findViewById(R.id.txt_Mdequdi);
		txt_Mdequdiqnt = (EditText) findViewById(R.id.txt_Mdequdiqnt);
		mEdtMdeqsuplyflagcode = (EditText) findViewById(R.id.txt_Mdeqsuplyflagcode);
		mEdtMdeqsuplytypecode = (EditText) findViewById(R.id.txt_Mdeqsuplytypecode);
		mEdtMdeqisdiffdvyfg = (EditText) findViewById(R.id.txt_Mdeqisdiffdvyfg);
		mEdtMdeqdvyfgplacebcnccode = (EditText) findViewById(R.id.txt_Mdeqdvyfgplacebcnccode);

		TableRowAddonExpriation_Buy = (TableRow) findViewById(R.id.TableRowAddonExpriation_Buy);

		TextViewDate_Buy = (TextView) findViewById(R.id.TextViewDate_Buy);

		TableRowAddonExpriation_Sale = (TableRow) findViewById(R.id.TableRowAddonExpriation_Sale);
		ButtonExpriation_Sale = (Button) findViewById(R.id.ButtonExpriation_Sale);
		TextViewProdBigo = (TextView) findViewById(R.id.TextViewProdBigo);
		// The text must hold a yyyy-MM-dd date, read by fixed offsets: year at 0-4, month at 5-7,
		// day at 8-10.
		TextViewDate_Buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 날짜 문자열 형식: yyyy-MM-dd
				String strDate = TextViewDate_Buy.getText().toString();

				int mYear = Integer.parseInt(strDate.substring(0, 4));
				// DatePickerDialog months are zero-based, so month "03" becomes 2.
				int mMonth = Integer.parseInt(strDate.substring(5, 7)) - 1;
				int mDay = Integer.parseInt(strDate.substring(8, 10));

				new android.app.DatePickerDialog(SaleEditProdAct.this,
						mDateSetListener, mYear, mMonth, mDay).show();

			}
		});


	}

	/**
	 * Rebuilds the rack choices for a storehouse code. The list holds that storehouse's racks plus
	 * every rack with rcode 0, whatever its storehouse. Codes are compared as strings against
	 * Integer.toString(scode), so "01" does not match 1.
	 */
	private void UpdateRackList(String StoHouse) {

		int i;
		TableRowRack.setVisibility(View.VISIBLE);

		if (mSaveMode == 'A') {

			// Cleared first so racks from the previous storehouse do not remain.
			mListRack.clear();
			mRack = null;

			for (Rack rack : myapp.getRack()) {
				String sSCode = Integer.toString(rack.scode);

				if (StoHouse.equals(sSCode)) // 현재 창고코드와 같으면 add
					mListRack.add(rack);
				else if (rack.rcode == 0) // 창고와 관계없이 0인것들 add
					mListRack.add(rack);

				// In add mode the initial rack is the first rack of this storehouse. The null
				// check keeps later matches from replacing it.
				if (mRack == null && StoHouse.equals(sSCode)) // 해당 창고의 rack 초기 셋팅
					mRack = rack;

			}

			// mRack is non-null here only if the storehouse has at least one rack.
			SpinnerRack.setText(mRack.name);

			// Listview 초기화 후 초기 세팅
			mListRackName = new String[mListRack.size()];
			for (i = 0; i < mListRack.size(); i++) {
				mListRackName[i] = mListRack.get(i).name;
			}

			// The listener is replaced on each call. It reads the mListRackName field when
			// clicked, so it always sees the latest list.
			SpinnerRack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					AlertDialog.Builder bld = new AlertDialog.Builder(SaleEditProdAct.this, R.style.Theme_Holo_Dialog_Alert);

					bld.setTitle(R.string.prompt_Rack)
						.setSingleChoiceItems(
							mListRackName,
							ViewUtil.getEditTextCodeIndex(
									myapp, SpinnerRack,
									mListRackName),
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
											int which) {
								AlertDialog ad = (AlertDialog) dialog;
								ListView lv = ad.getListView();

								Object selectedItem = lv.getAdapter().getItem(
										lv.getCheckedItemPosition());

								SpinnerRack.setText(selectedItem.toString());
								// Uses the same index as the displayed name, relying on the
								// parallel order built above.
								mRack = mListRack.get(lv
										.getCheckedItemPosition());

								dialog.dismiss();

								// Rack cases depend on the chosen rack, so they are refreshed
								// after every selection.
								UpdateRackCaseList();
							}
						});

					bld.create().show();

				}
			});

		} else {

			mListRack.clear();
			mRack = null;

			for (Rack rack : myapp.getRack()) {
				String sSCode = Integer.toString(rack.scode);

				if (StoHouse.equals(sSCode)) // 현재 창고코드와 같으면 add
					mListRack.add(rack);
				else if (rack.rcode == 0) // 창고와 관계없이 0인것들 add
					mListRack.add(rack);

				// In edit mode the rack whose rcode equals the saved rcode becomes the selection.
				// It is matched over all racks, not only listed ones, and a later match replaces
				// an earlier one.
				if (rcode == rack.rcode) // 저장된 rack 코드로 초기 셋팅
					mRack = rack;

			}

			// mRack is non-null here only if some rack carries the saved rcode.
			SpinnerRack.setText(mRack.name);

			// Listview 초기화 후 초기 세팅
			mListRackName = new String[mListRack.size()];
			for (i = 0; i < mListRack.size(); i++) {
				mListRackName[i] = mListRack.get(i).name;
			}

			SpinnerRack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					AlertDialog.Builder bld = new AlertDialog.Builder(SaleEditProdAct.this, R.style.Theme_Holo_Dialog_Alert);

					bld.setTitle(R.string.prompt_Rack)
						.setSingleChoiceItems(
							mListRackName,
							ViewUtil.getEditTextCodeIndex(
									myapp, SpinnerRack,
									mListRackName),
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
											int which) {
								AlertDialog ad = (AlertDialog) dialog;
								ListView lv = ad.getListView();

								Object selectedItem = lv.getAdapter().getItem(
										lv.getCheckedItemPosition());

								SpinnerRack.setText(selectedItem.toString());
								mRack = mListRack.get(lv
										.getCheckedItemPosition());

								dialog.dismiss();

								UpdateRackCaseList();
							}
						});

					bld.create().show();

				}
			});

		}
	}

}
