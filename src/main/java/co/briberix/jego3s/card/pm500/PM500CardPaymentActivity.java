/*
 * Takes a card payment by handing the amount to an external card-reader app through a
 * custom-scheme URI, then records the approved sale. The amount field drives calTax, which splits
 * the total into supply value and tax. The pay button encodes those values into the URI and starts
 * the reader app with startActivityForResult. UpdateRecvInfo parses the returned query string by
 * position into mArrayResult, which the SQL builders and the local approval record then read. On
 * approval, the AddRecvInfo background task writes the remote rows in a fixed order, and its
 * completion closes the screen with RESULT_OK.
 */
package co.briberix.jego3s.card.pm500;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.Utill.SQLUtill;
import co.briberix.jego3s.card.XPDACardPaymentAct;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The key_* constants are query parameter names for the outgoing request URI; the reply is not
 * read by name, because UpdateRecvInfo keeps only the values and indexes them by position.
 */
public class PM500CardPaymentActivity extends Jego3SAppCompatActivity {

	/**
	 * Request code for the reader app launch; onActivityResult acts only when this code comes back
	 * with RESULT_OK.
	 */
	public static final int REQEST_CODE_TEST = 55;
	/**
	 * Together with HOST, forms the prefix of the ACTION_VIEW URI that bClickListener builds.
	 */
	public static final String SCHEME       = "pmposapp";
	public static final String HOST         = "synolor";
	public static final String key_trdtype          = "trdtype";

	public static final String key_amount           = "amount";
	public static final String key_fee              = "fee";
	public static final String key_surtax           = "surtax";
	public static final String key_tax_free         = "tax_free";
	public static final String key_installment      = "installment";
	public static final String key_keyin            = "keyin";
	public static final String key_cash_receipt_type = "cash_receipt_type";
	public static final String key_org_approval_date = "org_approval_date";
	public static final String key_org_approval_no   = "org_approval_no";



	public static final String key_catid            = "catid";
	public static final String key_business_no       = "business_no";
	public static final String key_merchant_data     = "merchant_data";
	public static final String key_reserved_field    = "reserved_field";
	public static final String key_van_reserved      = "van_reserved";


	public static final String key_signature        = "signature";
	public static final String key_tran_unique      = "tran_unique";


	public static final String key_resp_code        = "response_code";
	public static final String key_resp_msg         = "response_msg";
	public static final String key_approval_date    = "approval_date";
	public static final String key_approval_no      = "approval_no";
	public static final String key_card_type        = "card_type";
	public static final String key_card_no          = "card_no";
	public static final String key_issuer_code      = "issuer_code";
	public static final String key_issuer_name      = "issuer_name";
	public static final String key_acquirer_code    = "acquirer_code";
	public static final String key_acquirer_name    = "acquirer_name";
	public static final String key_shop_address     = "shop_address";
	public static final String key_shop_owner_name   = "shop_owner_name";
	public static final String key_shop_tel_no       = "shop_tel_no";
	public static final String key_shop_name        = "shop_name";
	public static final String key_swipe_type       = "swipe_type";

	/**
	 * mCompName is filled only in getValue; getInsertContentValue reads the licensee name from
	 * preferences again rather than using this field.
	 */
	private String          mCompName;
	private String          mTax            = "";
	/**
	 * Holds the supply value after calTax: the pre-tax part when taxed, or the whole amount when
	 * duty-free; bClickListener rejects it below 10.
	 */
	private String          mAmount         = "";
	private Boolean         mIsDutyFree     = false;
	private Boolean         mIsBalnDutyFree = false;
	private MyApp mMyapp;
	private Uri      resultUri;


	private String mLicenseeNumber;
	private String mLicenseeName;
	private String mLicenseeOwner;
	private String mLicenseeAddress;
	private String mLicenseePhone;

	private String mTradeNumber;
	private Button  mBtnCredit;

	private String dutyAmt;
	private String monthlyInst;
	private String msData;
	private String orgAmt;
	private String taxAmt;
	private String totAmt;

	private String  mDuty             = "";
	/**
	 * Always the supply value plus mTax, so it equals the rounded entered amount; the empty string
	 * or "0" means nothing was entered.
	 */
	private String  mTotAmount        = "";
	private String  mCardDeviceId     = "";
	private String  mCardDeviceKind   = "";
	private String  mReceivePrintKind = "";



	/**
	 * Set at the end of onCreate; nothing in this class reads it.
	 */
	private boolean mIsLoaded       = false;
	private String  TOP_LOGO_IMAGE_PATH    = "";
	private String  BOTTOM_LOGO_IMAGE_PATH = "";
	private String  strPathBackground  = "";
	/**
	 * Error numbers shown in the final toast; AddRecvInfo keeps only the last one assigned, so a
	 * later failure hides an earlier one.
	 */
	private final int ERR_ENCRYPT_SIGN        = 0;
	private final int ERR_HASHTABLE           = 1;
	private final int ERR_RESULT_PARSE        = 2;
	private final int ERR_INSERT_VANOUT       = 3;
	private final int ERR_INSERT_CRCARDS      = 4;
	private final int ERR_UPDATE_CRCARDS      = 5;
	private final int ERR_INSERT_RECV         = 6;

	private XPDACardPaymentAct.MODE_DIV serviceDiv    = XPDACardPaymentAct.MODE_DIV.VAN;

	private RadioGroup     radioGroupDivision;
	private EditText mEdtAmt;
	private EditText mEdtTax;
	private EditText mEdtMonth;
	private EditText mEdtBalnAmt;
	private EditText mEdtBalnTax;


	private RadioButton mRbtnDutyFree;
	private RadioButton mRbtnDuty;
	private RadioButton mRbtnBalnDutyFree;
	private RadioButton mRbtnBalnDuty;

	private LinearLayout mBalnLayout;

	private String    mStatus          = "";
	/**
	 * Text between the square brackets of the matched "[nidx] name" entry, set by existCardCompany
	 * and later written to vanoutdata and the receipt record.
	 */
	private String    mCardCompanyCode = "";
	/**
	 * Defaults to 21 when the intent gives no value; only state 21 pre-fills and locks the amount
	 * field.
	 */
	private int       mProcessState;
	private SharedPreferences mPreferences;






	/**
	 * The calls must run in this order: initVariable sets mMyapp and mPreferences, which getValue
	 * and initGetIntent use, and setting the amount text fires txtPriceWatcher, which calls calTax
	 * and needs mMyapp.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.bixolon_card_payment);

		initViews();
		initVariable();
		getValue();
		initGetIntent();


		mIsLoaded = true;

		// Initializes the barcode scanner helper only when the device name and the configured
		// scanner kind point to the same hardware; any other combination initializes nothing.
		if(mMyapp.isUseScanner()){
			if(mMyapp.getDeviceName().toLowerCase().contains("xpda")){
				if(mMyapp.getScannerKind().equals("XPDA")){
					MyApp.mXPDAScanner.InitObject();
				}
			}
			else if(mMyapp.getDeviceName().toLowerCase().contains("pm500")){
				if(mMyapp.getScannerKind().equals("PM500"))
					PM500ScannerUtill.InitObject();
			}
			else if(mMyapp.getDeviceName().toLowerCase().contains("pm90")){
				if(mMyapp.getScannerKind().equals("PM90"))
					PM90ScannerUtill.InitObject();
			}
		}



	}

	/**
	 * Restores the process state and the payment sum. It also saves them in preferences, so a
	 * later launch can fall back to the saved sum when the intent has none.
	 */
	private void initGetIntent(){

		Intent intent = getIntent();

		try{
			mProcessState = intent.getIntExtra("process_state", 21);
		}catch (Exception e){
			// Fallback if reading the extra throws. The value is stored below as a string under
			// the same key that is read here with getInt.
			mProcessState = Integer.parseInt(Integer.toString(mPreferences.getInt("process_state_xpda", 0)));
		}
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("process_state_xpda",  Integer.toString(mProcessState));
		ed.commit();
		if(mProcessState == 21) {
			String temp;
			try {
				// A missing extra makes replaceAll throw a NullPointerException, so the catch uses
				// the last saved sum. Commas are removed so that parseDouble accepts a sum such as
				// "12,000".
				temp = intent.getStringExtra("payment_sum").replaceAll(",", "");
			} catch (Exception e) {
				temp = mPreferences.getString("payment_sum_xpda","");
			}
			// The amount comes from the caller in this state, so the user cannot edit it.
			mEdtAmt.setEnabled(false);
			// Rounds to whole won. For example, "12000.6" becomes "12001". An empty saved sum
			// makes parseDouble throw here.
			mAmount = String.valueOf(Math.round(Double.parseDouble(temp)));
			// setText triggers txtPriceWatcher, which adds commas and already runs calTax; the
			// explicit call below repeats that calculation.
			mEdtAmt.setText(mAmount);
			ed = mPreferences.edit();
			ed.putString("payment_sum_xpda", temp);
			ed.commit();
			calTax();
		}

	}

	/**
	 * Formats a digit string with thousands separators. For example, "1234567" or "1,234,567" both
	 * give "1,234,567". Input that is empty after removing commas returns "" without parsing. Any
	 * other non-digit character, or a value beyond the range of long, throws
	 * NumberFormatException.
	 */
	private String makeStringComma(String str) {

		String digits = str.replace(",", "");
		if (digits.length() == 0)
			return "";
		long value = Long.parseLong(digits);

		DecimalFormat format = new DecimalFormat("###,###");

		return format.format(value);
	}

	/**
	 * Loads the trade counter (default 1) and the merchant and device settings from the default
	 * SharedPreferences, and caches the application object that the other steps use.
	 */
	private void initVariable() {

		mTax		= "0";
		mMyapp		= (MyApp) getApplication();
		mPreferences        = PreferenceManager.getDefaultSharedPreferences(this);
		mTradeNumber        = Integer.toString(mPreferences.getInt("card_trade_number", 1));
		mLicenseeName       = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner      = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress    = mPreferences.getString("business_registration_Address", "");
		mLicenseePhone      = mPreferences.getString("business_registration_Tel", "");
		mLicenseeNumber     = mPreferences.getString("business_registration_number", "");
		mCardDeviceId       = mPreferences.getString("card_device_id","");
		mCardDeviceKind     = mPreferences.getString("card_device_kind", "");
		mReceivePrintKind   = mPreferences.getString("sale_receive_print_kind","sale_card");
	}



	/**
	 * Replaces each empty licensee preference with the office value held by the application
	 * object. It persists the replacement, so the next read finds it. Only the fields are updated;
	 * the ContentValues and time built here are not returned.
	 */
	private void getValue() {
		ContentValues  values          = new ContentValues();
		SimpleDateFormat      simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
		String time             = simpleDateFormat.format(new Date());


		mLicenseeNumber     = mPreferences.getString("business_registration_number", "");
		mCompName           = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner      = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress    = mPreferences.getString("business_registration_Address", "");
		mLicenseePhone      = mPreferences.getString("business_registration_Tel", "");

		values.put("trade_number", mTradeNumber);

		SharedPreferences.Editor ed = mPreferences.edit();

		if(mLicenseeNumber.equals("")){
			ed.putString("business_registration_number", mMyapp.getOfcSn());
			mLicenseeNumber = mMyapp.getOfcSn();
		}

		if(mCompName.equals("")){
			ed.putString("business_registration_Name", mMyapp.getOfcName());
			mCompName = mMyapp.getOfcName();
		}

		if(mLicenseeOwner.equals("")){
			ed.putString("business_registration_Ceo", mMyapp.getOfcCeo());
			mLicenseeOwner = mMyapp.getOfcCeo();
		}
		if(mLicenseeAddress.equals("")){
			ed.putString("business_registration_Address", mMyapp.getOfcAddr());
			mLicenseeAddress = mMyapp.getOfcAddr();
		}
		if(mLicenseePhone.equals("")){
			ed.putString("business_registration_Tel", mMyapp.getOfcTel());
			mLicenseePhone = mMyapp.getOfcTel();
		}


		ed.commit();
	}


	/**
	 * Binds the form views. It attaches the comma-formatting watcher to the amount field and the
	 * payment listener to the next button. The installment month starts at "00".
	 */
	private void initViews() {

		TextView mTvCardPaymentSubTitle = (TextView) findViewById(R.id.card_payment_subtitle);

		mTvCardPaymentSubTitle.setText("PM500 카드 결제");

		mBalnLayout = (LinearLayout) findViewById( R.id.layout_baln );

		mEdtAmt = ( EditText ) findViewById( R.id.card_payment_edittext_sum );
		mEdtAmt.addTextChangedListener( txtPriceWatcher );

		mEdtTax = ( EditText ) findViewById( R.id.card_payment_tax_edittext_sum );

		mEdtMonth = ( EditText ) findViewById( R.id.card_payment_edittext_month );
		mEdtMonth.setText("00");


		mEdtBalnAmt = ( EditText ) findViewById( R.id.card_payment_baln_edittext_sum );
		mEdtBalnTax = ( EditText ) findViewById( R.id.card_payment_baln_tax_edittext_sum );

		mBtnCredit = ( Button ) findViewById( R.id.card_payment_btn_next );
		mBtnCredit.setOnClickListener( bClickListener );


        mRbtnDuty   = (RadioButton) findViewById(R.id.rbtn_duty);
        mRbtnDutyFree   = (RadioButton) findViewById(R.id.rbtn_duty_free);

		mRbtnBalnDuty = (RadioButton) findViewById(R.id.rbtn_baln_duty);
		mRbtnBalnDutyFree = (RadioButton) findViewById(R.id.rbtn_baln_duty_free);

	}

	/**
	 * Handles clicks on the form's radio buttons. The lump-sum choice disables the month field and
	 * resets it to "00". The tax choices for the main amount recompute the tax at once. The
	 * balance tax choices only record the flag.
	 */
	public void onRadioButtonClicked( View v ) {
		switch ( v.getId() ) {
			case R.id.card_payment_rbtn_installment:
				mEdtMonth.setEnabled( true );
				mEdtMonth.setFocusable( true );
				break;

			case R.id.card_payment_rbtn_lump_sum:
				mEdtMonth.setEnabled( false );
				mEdtMonth.setFocusable( false );
				mEdtMonth.setText( "00" );
				break;

			case R.id.rbtn_duty_free:
				mIsDutyFree = true;
				calTax();
				break;
			case R.id.rbtn_duty:
				mIsDutyFree = false;
				calTax();
				break;
			case R.id.rbtn_baln_duty_free:
				mIsBalnDutyFree = true;
				break;
			case R.id.rbtn_baln_duty:
				mIsBalnDutyFree = false;
				break;
		}
	}

	/**
	 * Left-pads sMsg with sAdj once per missing byte, counting bytes in the platform default
	 * charset. For example, ("12", 5, "0") gives "00012". Multi-byte characters count as several
	 * bytes, so they need less padding. A longer sAdj is added whole on each pass.
	 */
	public String getLPad(String sMsg, int nLen, String sAdj){
		//입력된 문자열의 바이트 길이를 구한다.
		int iMsgLen = sMsg.getBytes().length;

		for(int i=iMsgLen; i<nLen; i++) {
			sMsg = sAdj + sMsg;
		}
		return sMsg;
	}


	/**
	 * Taxable amounts are treated as tax-inclusive at 10%. For example, 11000 gives supply 10000
	 * and tax 1000, and 1000 gives supply round(909.09)=909 and tax 91. Duty-free sets tax to 0.
	 * The tax is always computed as the rounded total minus the supply, so supply plus tax equals
	 * the rounded total.
	 */
	private void calTax() {
		Double amt = ViewUtil.parseDouble(mEdtAmt, mMyapp.getPriDecNum());

		if(!mIsDutyFree) {
			mAmount     = String.valueOf((int) Math.round(amt/1.1));
			mTax       = String.valueOf(((int) Math.round(amt)) - (Integer.parseInt(mAmount)));

		} else {
			mAmount     = String.valueOf((int) Math.round(amt));
			mTax =  "0";
		}

		mTotAmount = String.valueOf(Integer.parseInt(mAmount) + Integer.parseInt(mTax));
		// Only the tax field is refreshed; the amount field keeps what the user typed.
		mEdtTax.setText(mMyapp.getWonFormat(Double.parseDouble(mTax)));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed launch returns another result code and is ignored, so no record or
		// message follows.
		if (requestCode == REQEST_CODE_TEST && resultCode == RESULT_OK) {
			UpdateRecvInfo(data.getData().toString());
		}
	}

	/**
	 * Values from the reader app reply, in their query-string order. The SQL builders,
	 * existCardCompany and getInsertContentValue read them by index: 3 tax, 5 amount, 6
	 * installment, 7 card number, 11 response code, 12 response message, 13 approval date/time, 14
	 * approval number, 16 card_comp, 19 card company name.
	 */
	private ArrayList<String> mArrayResult = new ArrayList<String>();

	private String[] mResult;

	/**
	 * Parses the reply URI into mArrayResult and then either starts saving the sale or shows an
	 * error dialog.
	 */
	private void UpdateRecvInfo(String strResult) {
		// The whole URI string is split, so the first segment still carries the scheme and host;
		// only the text after its first '=' is kept. Values are not URL-decoded.
		mResult = strResult.split("\\&");
		String value = null;
		mArrayResult.clear();
		for (String param : mResult) {
			// Empty segments such as those from "&&" are skipped, so they do not shift the
			// indices. A parameter with an empty value still adds "" and keeps its slot.
			if (!TextUtils.isEmpty(param)) {
				// A segment without '=' gives -1 here, so the whole segment is kept as the value.
				int st = param.indexOf("=");
				value = param.substring(st + 1, param.length());
				mArrayResult.add(value);
			}

		}

		// "0000" is the approval code. The trade counter is advanced and committed before the
		// background save starts, so the next payment gets the next number; a counter of 5 becomes
		// 6.
		if (mArrayResult.get(11).equals("0000")) {
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
			ed.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1);
			ed.commit();
			// commit() writes synchronously to the same default preferences, so this read returns
			// the incremented value.
			mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));
            new AddRecvInfo().execute();

		} else {
			// Codes 0020, 0021 and 0022 are mapped to Korean messages by the sub-code at index 12.
			// A sub-code not listed under these leaves the message empty. Any other code shows
			// index 12 as it is.
			String errorMsg = "";
			if (mArrayResult.get(11).equals("0020")) {
				if (mArrayResult.get(12).equals("RDI_FAIL_MAKE_PACKET") ||
						mArrayResult.get(12).equals("RDI_FAIL_READ_DATA") ||
						mArrayResult.get(12).equals("RDI_FAIL_READ_TIMEOUT"))
					errorMsg = "리더기 패킷 생성 오류";
			} else if (mArrayResult.get(11).equals("0021")) {
				if (mArrayResult.get(12).equals("VAN_FAIL_MAKE_PACKET"))
					errorMsg = "VAN 패킷 생성 오류";
				else if (mArrayResult.get(12).equals("VAN_FAIL_READ_DATA"))
					errorMsg = "VAN 데이터 읽기 오류";
				else if (mArrayResult.get(12).equals("VAN_FAIL_READ_TIMEOUT"))
					errorMsg = "VAN 타임아웃 오류";
				else if (mArrayResult.get(12).equals("VAN_FAIL_SERVER_ERROR"))
					errorMsg = "VAN 서버 오류";
			} else if (mArrayResult.get(11).equals("0022")) {
				if (mArrayResult.get(12).equals("PAYMENT_CANCEL"))
					errorMsg = "거래 취소";
				else if (mArrayResult.get(12).equals("DEVICE_ROOTING"))
					errorMsg = "루팅된 디바이스";
				else if (mArrayResult.get(12).equals("ISNOT_DEVICE_DOWNLOAD"))
					errorMsg = "단말기 다운로드 오류";
			} else {
				errorMsg = mArrayResult.get(12);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(PM500CardPaymentActivity.this);
			builder.setPositiveButton("확인",

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setMessage(errorMsg);
			builder.show();

		}
	}


	/**
	 * Writes the approval to the local SQLite table only for database versions up to 19. Newer
	 * versions are written by AddRecvInfo through ApprovalListDB, so each approval is stored
	 * locally by exactly one path.
	 */
	private void vanApproval(int approvalResult) {
		if( mMyapp.getDbVersion() <= 19 ){
			DBManager mDBManger = new DBManager(PM500CardPaymentActivity.this, DBInfo.DB_NAME,
					null, DBInfo.DB_VERSION);

			mDBManger.open();
			mDBManger.insertQuery("approval_list", getInsertContentValue());
			mDBManger.close();
		}
	}

	/**
	 * Sends the approval number at index 17, with the type fixed as IC, to a remote log endpoint
	 * as form pairs, and does not check the response.
	 */
	private void insertVanLog() {
		ArrayList nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("dpt_no", ""));
		nameValuePairs.add(new BasicNameValuePair("appv_no", mArrayResult.get(17)));
		nameValuePairs.add(new BasicNameValuePair("appv_type", "IC"));
		nameValuePairs.add(new BasicNameValuePair("app_code", "088"));

		WebUtil.getResposeToString("http://pos-vendor.example/manage/vanLogProcess.php", nameValuePairs);
	}

	/**
	 * Looks up the card company name at index 19 in the cached "[nidx] name" list. It sets
	 * mCardCompanyCode from the last matching entry, because the loop does not stop at the first
	 * match. A null list returns false and leaves the code unchanged.
	 */
	private boolean existCardCompany() {
		String[] arrCreditCards = mMyapp.getCreditCards();
		boolean bExist = false;
		if(arrCreditCards == null)
			return bExist;
		String str =mArrayResult.get(19).replace(" ", "");

		// A 4-character name containing the Korean word for card is matched whole. For example,
		// "AB카드" matches "[12] AB카드" and gives code "12".
		if(str.length() == 4) {
			if(str.contains("카드")) {
				for(int i=0; i<arrCreditCards.length; i++) {
					if(arrCreditCards[i].contains(str)) {
						bExist = true;
						mCardCompanyCode = arrCreditCards[i].substring(arrCreditCards[i].indexOf("[")+1, arrCreditCards[i].indexOf("]"));
					}
				}
			} else {
				// Other names have the words for card company and card stripped before matching.
				// For example, "ABC 카드사" becomes "ABC" and matches "[7] ABC카드". If nothing is left
				// after stripping, the empty string is contained in every entry, so the last
				// entry's code is taken.
				str = mArrayResult.get(19).replace("카드사", "").replace("카드", "").replace(" ", "");
				for(int i=0; i<arrCreditCards.length; i++) {
					if(arrCreditCards[i].contains(str)) {
						bExist = true;
						mCardCompanyCode = arrCreditCards[i].substring(arrCreditCards[i].indexOf("[")+1, arrCreditCards[i].indexOf("]"));
					}
				}
			}
		} else {
			str = mArrayResult.get(19).replace("카드사", "").replace("카드", "").replace(" ", "");
			for(int i=0; i<arrCreditCards.length; i++) {
				if(arrCreditCards[i].contains(str)) {
					bExist = true;
					mCardCompanyCode = arrCreditCards[i].substring(arrCreditCards[i].indexOf("[")+1, arrCreditCards[i].indexOf("]"));
				}
			}
		}


		return bExist;
	}

	/**
	 * Escapes text for a single-quoted SQL literal by doubling backslashes and quotes. For
	 * example, O'Neil becomes O''Neil. A null input becomes the text "null".
	 */
	private static String sqlLiteral(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Registers the unknown card company under the current office with biztype 1, recording the
	 * employee code as creator and updater.
	 */
	private String makeInsertCrcardQuery() {
		return "INSERT INTO credit_card (ocode, biztype, name, data_created, data_creator, data_updater) "
				+ "VALUES ("+ mMyapp.getOfcCode()+", 1, '"+sqlLiteral(mArrayResult.get(19))+"',NOW(),"+mMyapp.getEmpCode()+","+mMyapp.getEmpCode()+");";
	}

	/**
	 * Rebuilds the cached card company list from visible rows ordered by name, as "[nidx] name"
	 * strings in the format existCardCompany parses. A null result or any JSON error returns false
	 * and leaves the cached list untouched.
	 */
	private boolean updateCreditCards() {

		JSONArray jsArr = WebUtil.getJSArraySQL("SELECT nidx, name FROM credit_card WHERE hidden=0 ORDER BY name");
		if (jsArr == null) return false;

		String[] temp = new String[ jsArr.length() ];

		for(int i=0; i<jsArr.length(); i++) {
			try {
				temp[i] = "[" + jsArr.getJSONObject(i).getString("nidx") + "] " + jsArr.getJSONObject(i).getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		mMyapp.setCreditCards(temp);

		return true;
	}

	/**
	 * AddRecvInfo runs this after the vanindata insert, so MAX(code) is read after that row
	 * exists; it is stored in the agreeweek column. If the query returns null or cannot be read,
	 * an empty string is written instead.
	 */
	private String makeInsertVanoutQuery() {
		JSONArray jsArr = null;
		String vaninNo = "";

		try {
			jsArr = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata");
			if (jsArr != null) vaninNo = jsArr.getJSONObject(0).getString("MAX(code)");
		} catch (NumberFormatException e) {
			e.printStackTrace();
			vaninNo = "";
		} catch (JSONException e) {
			e.printStackTrace();
			vaninNo = "";
		}

		// The approval date at index 13 goes to agreedate, the approval number at index 14 to
		// agreeno, and the matched company code to outcom.
		return "INSERT INTO vanoutdata (ocode, dealidx, response, agreedate, agreeweek, agreeno, outcom, memno, memcom, tradeno, "
				+ "data_created, data_creator, data_updater) VALUES ("
				+ mMyapp.getOfcCodeStr()+" , '"+mMyapp.getBxDeallistNo()+"', '"+mStatus+"', '"+sqlLiteral(mArrayResult.get(13))+"', '" +vaninNo+"', '"+sqlLiteral(mArrayResult.get(14))+"', '"
				+ sqlLiteral(mCardCompanyCode)+"', '', '', '"+mTradeNumber+"',  DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s') , '"+mMyapp.getEmpCode()+"', '" +mMyapp.getEmpCode()+"' )";



	}

	/**
	 * Builds the card sale row: card number (7), amount (5), tax (3), installment (6), approval
	 * number (14) and approval date (13), with fixed card markers '0' and 'A'.
	 */
	private String makeInsertVaninQuery() {
		return "INSERT INTO vanindata (ocode, dealidx, cashcard, sno, danno, cardgu, cardno, yearmon, price, vat, allot, agreeno, agreedate, "
				+ "data_created, data_creator,data_updater) VALUES ("+ mMyapp.getOfcCodeStr()+" , '"+mMyapp.getBxDeallistNo()+"', '0', '', '', 'A', '"
				+sqlLiteral(mArrayResult.get(7)) +"', '',  '"+sqlLiteral(mArrayResult.get(5))+"' ,  '"+sqlLiteral(mArrayResult.get(3))+"' , '"+sqlLiteral(mArrayResult.get(6))+"', '"+sqlLiteral(mArrayResult.get(14))+"', '"+sqlLiteral(mArrayResult.get(13))+"', "
				+ "DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s') , '"
				+mMyapp.getEmpCode()+"', '" +mMyapp.getEmpCode()+"' )";


	}

	/**
	 * Builds the local approval record. It runs both on the background thread (database version
	 * above 19) and from onPostExecute (19 or below), and applies the same licensee fallback as
	 * getValue before filling the row.
	 */
	private ContentValues getInsertContentValue() {
		ContentValues  values          = new ContentValues();
		SimpleDateFormat      simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
		String time             = simpleDateFormat.format(new Date());

		String licenseeNumber   = mPreferences.getString("business_registration_number", "");
		String licenseeName     = mPreferences.getString("business_registration_Name", "");
		String licenseeOwner    = mPreferences.getString("business_registration_Ceo", "");
		String licenseeAddress  = mPreferences.getString("business_registration_Address", "");
		String licenseePhone    = mPreferences.getString("business_registration_Tel", "");

		values.put("trade_number", mTradeNumber);

		SharedPreferences.Editor ed = mPreferences.edit();

		if(licenseeNumber.equals("")){
			ed.putString("business_registration_number", mMyapp.getOfcSn());
			licenseeNumber = mMyapp.getOfcSn();
		}
		if(licenseeName.equals("")){
			ed.putString("business_registration_Name", mMyapp.getOfcName());
			licenseeName = mMyapp.getOfcName();
		}
		if(licenseeOwner.equals("")){
			ed.putString("business_registration_Ceo", mMyapp.getOfcCeo());
			licenseeOwner = mMyapp.getOfcCeo();
		}
		if(licenseeAddress.equals("")){
			ed.putString("business_registration_Address", mMyapp.getOfcAddr());
			licenseeAddress = mMyapp.getOfcAddr();
		}
		if(licenseePhone.equals("")){
			ed.putString("business_registration_Tel", mMyapp.getOfcTel());
			licenseePhone = mMyapp.getOfcTel();
		}

		ed.commit();

		// 승인일시(yyMMddHHmmss)를 yyyy-MM-dd HH:mm:ss 형식으로 변환
		String approvalDate = mArrayResult.get(13);
		// The century is fixed as "20". The value at index 13 must hold at least 12 characters, or
		// substring throws StringIndexOutOfBoundsException.
		String authDate = "20" + approvalDate.substring(0, 2) + "-" + approvalDate.substring(2, 4) + "-" + approvalDate.substring(4, 6) + " "
				+ approvalDate.substring(6, 8) + ":" + approvalDate.substring(8, 10) + ":" + approvalDate.substring(10, 12);

		values.put("licensee_name", licenseeName);
		values.put("licensee_number", licenseeNumber);
		values.put("licensee_owner", licenseeOwner);
		values.put("licensee_address", licenseeAddress);
		values.put("licensee_phone", licenseePhone);
		values.put("trade_type", "신용카드결제");
		values.put("card_name", mArrayResult.get(19));
		values.put("card_number", mArrayResult.get(7));
		values.put("installment", mArrayResult.get(6));
		values.put("auth_number", mArrayResult.get(14));
		values.put("auth_date", authDate);
		values.put("card_comp", mArrayResult.get(16));
		values.put("cancel_flag", "");
		values.put("auth_sum", mArrayResult.get(5));
		values.put("franchise_number", "");

		// tax_mode is 1 for taxable and 0 for duty-free, read from the radio button at the time of
		// the call.
		if(mRbtnDuty.isChecked())
			values.put("tax_mode", 1);
		else
			values.put("tax_mode", 0);

		return values;
	}

	/**
	 * Validates the amount, records the tax mode on the application object, and launches the
	 * reader app.
	 */
	View.OnClickListener bClickListener            = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {


			if(mTotAmount.trim().equals("") || mTotAmount.equals("0")) {
				MJToast.Show(getApplicationContext(), "금액을 입력해주세요.");
				return;
			}

			// mAmount is the supply value. A taxable entry of 10 gives round(10/1.1)=9, which is
			// rejected here even though the total is 10.
			if(Integer.valueOf(mAmount) < 10) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PM500CardPaymentActivity.this);
				builder.setTitle("결제 실패 알림");
				builder.setMessage("결제 금액을 확인해 주십시오.");
				builder.setPositiveButton("확인",

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.show();
				return;
			}

			if(mRbtnDuty.isChecked())
				mMyapp.setBxTaxMode(1);
			else
				mMyapp.setBxTaxMode(0);


			String strURL = SCHEME+"://"+HOST+"?"+key_trdtype+"=F1"+"&";

			// Taxable sales send the supply as amount and the tax as surtax. Duty-free sales send
			// zeros there and the full amount as tax_free.
			if(mRbtnDuty.isChecked()) {
				strURL = strURL + key_amount + "=" + mAmount + "&";
				strURL = strURL + key_fee + "=0" + "&";
				strURL = strURL + key_surtax + "=" + mTax + "&";
				strURL = strURL + key_tax_free + "=0" + "&";
			} else {
				strURL = strURL + key_amount + "=0" + "&";
				strURL = strURL + key_fee + "=0" + "&";
				strURL = strURL + key_surtax + "=0" + "&";
				strURL = strURL + key_tax_free + "=" + mAmount + "&";
			}

			// The remaining parameters use fixed values or empty strings. The last one has no
			// trailing '&'.
			strURL = strURL + key_installment + "=00" + "&";

			strURL = strURL + key_keyin + "=" + "&";

			strURL = strURL + key_cash_receipt_type + "=1" + "&";
			strURL = strURL + key_org_approval_date + "=" + "&";
			strURL = strURL + key_org_approval_no + "=" + "&";
			strURL = strURL + key_catid + "=DPT0TEST07" + "&";
			strURL = strURL + key_business_no + "=5021894746" + "&";
			strURL = strURL + key_merchant_data + "=" + "&";
			strURL = strURL + key_reserved_field + "=" + "&";
			strURL = strURL + key_van_reserved + "=";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(strURL));
			// The result returns to onActivityResult under REQEST_CODE_TEST.
			startActivityForResult(i, REQEST_CODE_TEST);

		}
	};

	/**
	 * Reformats the amount with commas as the user types, for example "12345" becomes "12,345". It
	 * recomputes the tax on every change.
	 */
	private TextWatcher txtPriceWatcher                    = new TextWatcher() {
		String sum = "";

		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

		}

		public void onTextChanged( CharSequence s, int start, int before, int count ) {
			// setText calls this watcher again. The second call sees text equal to sum and does
			// not set it again, which stops the recursion.
			if ( ! s.toString().equals( sum ) ) {
				sum = makeStringComma( s.toString() );
				mEdtAmt.setText( sum );
				Selection.setSelection( mEdtAmt.getText(), sum.length() );
			}
			calTax();
		}

		@Override
		public void afterTextChanged( Editable editable ) {
			mEdtAmt.setSelection( mEdtAmt.getText().length() );
		}
	};



    /**
     * Saves an approved sale on a background thread: first the vanindata row, then the card
     * company when it is new, then the vanoutdata row, the receipt, and for newer databases the
     * local approval row. Step failures are recorded in mErrNum and the later steps still run.
     */
    private class AddRecvInfo extends AsyncTask<Void, Void, Integer> {

        private String recvBizmode;
        private String recvDealdate;
        private String recvCcode;
        private String recvOfcCode;
        private String recvDeallistno;
        private String recvType;
        private String recvSubCode;
        private String recvSubMemo;
        private String recvAmount;
        private String recvDc;
        private String recvSavePoint;
        private String recvUsePoint;
        private String recvEmpCode;
        private String recvBigo;

        private ApprovalListDB  mSQLDBManger;


        private int    mErrNum = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String ret;

            increaseTradeNumber();

            ret = WebUtil.getSqlExec(makeInsertVaninQuery());

            // 카드회사가 등록 되어있는가?
            if(!existCardCompany()) {
                ret = WebUtil.getSqlExec(makeInsertCrcardQuery());
                if(!ret.startsWith("[ok]"))	mErrNum = ERR_UPDATE_CRCARDS;
                if(!updateCreditCards())	mErrNum = ERR_INSERT_CRCARDS;

                existCardCompany();
                SQLUtill.AccountCUST(mCardCompanyCode, mArrayResult.get(19), mMyapp.getBxCcode(), mMyapp.getOfcCode());
            }

            ret = WebUtil.getSqlExec(makeInsertVanoutQuery());
            if(!ret.startsWith("[ok]"))	mErrNum = ERR_INSERT_VANOUT;

            recvBizmode 	= mMyapp.getBxBizmode();
            recvDealdate 	= mMyapp.getBxDealDate();		//일자
            recvCcode 	= mMyapp.getBxCcode();			//고객키값
            recvOfcCode 	= mMyapp.getOfcCodeStr();		//업체코드
            recvDeallistno 	= mMyapp.getBxDeallistNo();		//매출등록 Key값
            recvType 		= mMyapp.getBxType();			//자금유형
            recvSubCode 	= mCardCompanyCode;		    //자금분류 (credit_card TABLE의 nidx)
            recvSubMemo 	= mArrayResult.get(19);//자금분류 (credit_card TABLE의 name)
            recvAmount 	= mMyapp.getBxAmount();
            recvDc 		= mMyapp.getBxDc();
            recvSavePoint = mMyapp.getBxSavePoint();		//적립금
            recvUsePoint 	= mMyapp.getBxUsePoint();		//사용금
            recvEmpCode 	= mMyapp.getEmpCode();			//작업자코드
            recvBigo 		= mArrayResult.get(14);			//승인번호

            double val1 = 0;
            double val2 = 0;

            // If the amount fails to parse, both stay 0. If only the discount fails, the amount is
            // kept and the discount counts as 0.
            try{
                val1 = Double.parseDouble(recvAmount);
                val2 = Double.parseDouble(recvDc);
            }catch (Exception e){
            }

            // The receipt total is amount plus discount. For example, "10000" and "500" give
            // "10500.0". Index 5 is always sent as "1".
            double sumVal = val1 + val2;
            String geData[] = new String[15];
            geData[0] = recvBizmode;
            geData[1] = recvDealdate;
            geData[2] = recvCcode;
            geData[3] = recvOfcCode;
            geData[4] = recvDeallistno;
            geData[5] = "1";
            geData[6] = recvSubCode;
            geData[7] = recvSubMemo;
            geData[8] = recvAmount;
            geData[9] = recvDc;
            geData[10] = recvSavePoint;
            geData[11] = recvUsePoint;
            geData[12] = recvEmpCode;
            geData[13] = recvBigo;
            geData[14] = Double.toString(sumVal);
			ret = WebUtil.getSqlFunc("sql_recv_ins.php", geData);
			// A reply not starting with "[ok]" records ERR_INSERT_RECV. On success, the stored
			// sale amount on the application object is cleared.
			if(!ret.startsWith("[ok]")){
				Log.e("mjerror", "결제 입금에러");
				mErrNum = ERR_INSERT_RECV;
			}else{
				mMyapp.setBxAmount("");
				mMyapp.setBxAmount("");
			}



            if( mMyapp.getDbVersion() > 19 ){
                mSQLDBManger = new ApprovalListDB();
                mSQLDBManger.insertQuery(getInsertContentValue(), mMyapp.getEmpCode());
            }

            return null;
        }

        /**
         * Runs on the UI thread after all remote writes. It stores the local record for older
         * databases, reports the last error number or success, and returns RESULT_OK to the
         * caller.
         */
        @Override
        protected void onPostExecute(Integer result) {
			vanApproval( 1 );

            if(mErrNum != -1)
                MJToast.Show(getApplicationContext(), "[" + mErrNum + "] 결제 내역 저장 중 오류가 발생하였습니다.");
            else
                MJToast.Show(getApplicationContext(), "결제가 완료되었습니다");

            setResult(RESULT_OK);
            finish();

        }
    }

	/**
	 * Called at the start of the background save. The counter is already advanced in
	 * UpdateRecvInfo, and this method body does nothing.
	 */
	private void increaseTradeNumber() {

	}


}
