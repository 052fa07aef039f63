/*
 * Shows the result of a cash-receipt issue or cancellation, starts a cancellation through an
 * implicit VIEW intent, stores the cancel result and prints a receipt slip through XPDAPrint. Data
 * comes from one of two sources. One is a result URI in the launching intent, which UpdateResultUI
 * splits into the position-indexed mArrayResult. The other, when the "list" extra is set, is a
 * stored row loaded remotely (DB version above 19) or from the local approval_list table.
 * prePayCancel launches the cancel request; the reply comes back through onNewIntent, which
 * switches to cancel mode, redraws, advances the trade counter and saves a row with
 * saveVanInfoSqlDB. The m-prefixed fields are shared state: whichever loader ran fills them, and
 * cancel, save and print read them.
 */
package co.briberix.jego3s.card.xpda;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.card.xpda.data.auth.CashAuthCancelData;
import co.briberix.jego3s.card.xpda.data.auth.IAuthData;
import co.briberix.jego3s.card.xpda.data.service.VanData;
import co.briberix.jego3s.card.xpda.utill.SmartVanUtil;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class XPDACashResultAct extends Jego3SAppCompatActivity {

	/**
	 * Default shared preferences: the source of the licensee fields, the device id and the
	 * "card_trade_number" counter that onNewIntent advances.
	 */
	private SharedPreferences mPreferences;
	private String mCardDeviceId = "";
	private String mTradeType;
	private String mCardNumber;
	private String mAuthDate;
	/**
	 * String form of the trade counter, or the trade number taken from the intent and stored row
	 * in list mode; it is printed and saved with the cancel row.
	 */
	private String mTradeNumber;
	private String mReceiptNo = "";
	private String mCardName;
	private String mCompName;
	private String mInstallment;
	private String mAuthNumber;
	private String mDspAuthDate = "";
	/**
	 * Derived from cancel_flag by the list loaders: an empty flag gives the issue label, any other
	 * value the cancel label.
	 */
	private String mCashType = "";
	/**
	 * "0" for rows with an empty cancel_flag and "1" otherwise; the SQL loader shows the cancel
	 * button only for "0".
	 */
	private String mPayType = "";
	private String mLicenseeName;
	private String mLicenseeOwner;
	private String mLicenseeNumber;
	private String mLicenseeAddress;
	private String mLicenseePhone;
	private String mFranchiseNum;
	private String mCancelFlag;
	private String mPurchaseName;
	private String mSum;
	/**
	 * True when the stored tax_mode is "0"; saveVanInfoSqlDB unboxes it to write 0 or 1, so it has
	 * to be set before that task runs.
	 */
	private Boolean mIsDutyFree;
	private Integer mTaxMode;

	private boolean mReissue;

	/**
	 * Set by onCreate from a non-empty ResultCode extra or by setResultUri; prePayCancel reads its
	 * query parameters when the screen was not opened from the list.
	 */
	private Uri ResultUri;
	/**
	 * Value part of each "&"-separated segment of ResultUri, in segment order; other methods read
	 * it by fixed index.
	 */
	private ArrayList<String> mArrayResult;
	/**
	 * Raw segments of the last parsed URI; saveVanInfoSqlDB only rewires the print button when
	 * there is more than one.
	 */
	private String[] mBxResult;


	private TextView et_Response1;
	private TextView et_Response2;
	private TextView et_Response3;
	private TextView et_Response4;
	private TextView et_Response5;
	private TextView et_Response6;
	private TextView et_Response7;
	private TextView et_Response8;

	private Button btnCancel;

	private MyApp mMyapp;

	private LinkedHashMap<String, String> mListItem = new LinkedHashMap<>();
	/**
	 * True when opened from the list; prePayCancel then builds the cancel request from the loaded
	 * row instead of ResultUri.
	 */
	private Boolean IsCheckList = false;
	private int ActivityMode = 0;           // 0 : 승인   1: 취소


	/**
	 * Created anew on each print attempt in SettingPrintXPDA and used by PrintTaskXPDA.
	 */
	private XPDAPrint mXPDAPrint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kscic_result);

		initVariable();
		initViews();

		Intent intent = getIntent();
		mReceiptNo = intent.getStringExtra("receiptno");
		IsCheckList = intent.getBooleanExtra("list",false);
		ActivityMode = intent.getIntExtra("ActivityMode",0);
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));

		LinearLayout KsnetResult = findViewById(R.id.bixolon_result);

		// Above version 19 the row is fetched asynchronously and its onPostExecute fills the
		// views; at 19 or lower the local table is read synchronously on the UI thread.
		if(intent.getBooleanExtra("list",false)){
			if(mMyapp.getDbVersion() > 19 ) {
				new getListItemFromSQLDB().execute();
			}else{
				getListItemFromLocalDB();
			}

		}else{
			String result = intent.getStringExtra("ResultCode");
			// Amount, card number and duty-free flag come straight from the intent here; in list
			// mode the loaders set them from the stored row.
			mSum = intent.getStringExtra("totAMT");
			mCardNumber = intent.getStringExtra("CardNumber");
			mIsDutyFree = intent.getBooleanExtra("DutyFree",false);

			if (!TextUtils.isEmpty(result)) {
				ResultUri = Uri.parse(result);
				UpdateUI();
				UpdateResultUI();
			}
		}


	}

	/**
	 * Empty-string defaults matter: PrintTaskXPDA and both loaders test for "" to fall back to the
	 * office values held by MyApp.
	 */
	private void initVariable() {
		mMyapp = (MyApp) getApplication();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
		mLicenseeName = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
		mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");
		mCardDeviceId = mPreferences.getString("card_device_id", "");
	}

	/**
	 * PrintTaskXPDA reads et_Response1, 5 and 7 back as text, so whatever these views show is what
	 * gets printed.
	 */
	private void initViews() {
		et_Response1 = (TextView) findViewById(R.id.approval_result_auth_date);
		et_Response2 = (TextView) findViewById(R.id.approval_result_licensee_name);
		et_Response3 = (TextView) findViewById(R.id.approval_result_licensee_number);
		et_Response4 = (TextView) findViewById(R.id.approval_result_trade_number);
		et_Response5 = (TextView) findViewById(R.id.approval_result_card_number);
		et_Response6 = (TextView) findViewById(R.id.approval_result_installment);
		et_Response7 = (TextView) findViewById(R.id.approval_result_auth_number);
		et_Response8 = (TextView) findViewById(R.id.approval_result_sum);
		btnCancel = (Button) findViewById(R.id.approval_result_cancel);

	}


	//==============================================================================//
	// NOTE : ON CLICK EVENT  CLASS
	//==============================================================================//
	public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.approval_result_cancel: prePayCancel();

				break;
			case R.id.approval_result_close : finish();
				break;
			case R.id.approval_result_print:
				printStart();
				break;
			default:
				break;
		}
	}

	//==============================================================================//
	// NOTE : PRINT
	//==============================================================================//
	private void printStart(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("알림").setMessage("영수증을 출력 하시겠습니까?")
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingPrintXPDA();
					}
				}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
				.show();
	}




	//==============================================================================//
	// NOTE : PRINT - XPDA
	//==============================================================================//
	private void SettingPrintXPDA() {
		// A fresh printer object per attempt. When Init fails, a non-cancelable dialog is shown
		// whose OK button finishes the activity.
		mXPDAPrint = new XPDAPrint();


		if (!mXPDAPrint.Init(this))     //프린터 초기화
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.no_printer);
			alert.setMessage(R.string.no_printer_summary);
			alert.setCancelable(false);
			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();


		}else {
			try {
				// Exceptions from starting the task are swallowed here; failures inside the task
				// are reported by its onPostExecute toast instead.
				new PrintTaskXPDA().execute();
			}catch (Exception ex){

			}
		}
	}


	/**
	 * A new SimpleDateFormat is built per call, and the call comes from doInBackground, so no
	 * formatter instance is shared between threads.
	 */
	private String getNowDate(){
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
		final Date date = new Date();
		final String dateString = dateFormat.format(date);
		return dateString;
	}



	private class PrintTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... strings) {
			return null;
		}
	}



	private class PrintTaskXPDA extends AsyncTask<String,Void,Boolean>{

		private StringBuffer m_stringBuffer;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();


			// Empty licensee fields are replaced in memory with the office values from MyApp so
			// the supplier block is not blank on the slip.
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(XPDACashResultAct.this).edit();
			if ( mLicenseeNumber.equals("")){
				edit.putString("business_registration_number", mMyapp.getOfcSn());
				mLicenseeNumber = mMyapp.getOfcSn();
			}
			if ( mLicenseeName.equals("")){
				edit.putString("business_registration_Name", mMyapp.getOfcName());
				mLicenseeName = mMyapp.getOfcName();
			}
			if ( mLicenseeOwner.equals("")){
				edit.putString("business_registration_Ceo", mMyapp.getOfcCeo());
				mLicenseeOwner = mMyapp.getOfcCeo();
			}
			if ( mLicenseeAddress.equals("")){
				edit.putString("business_registration_Address", mMyapp.getOfcAddr());
				mLicenseeAddress = mMyapp.getOfcAddr();
			}
			if ( mLicenseePhone.equals("")){
				edit.putString("business_registration_Tel", mMyapp.getOfcTel());
				mLicenseePhone = mMyapp.getOfcTel();
			}


			try{

				// Each key is a label plus the map's current size, e.g. "Title0", "Empty1",
				// "PrintDate2", "Line3". Repeated labels such as Line therefore stay distinct
				// entries, and LinkedHashMap keeps print order. Without the suffix, later Line
				// entries would overwrite earlier ones and drop lines from the slip.
				items.put("Title" + items.size(), mXPDAPrint.AddEnterInXPDA("영  수  증"));
				items.put("Empty" + items.size(), mXPDAPrint.AddEnterInXPDA(" "));
				items.put("PrintDate" + items.size(), mXPDAPrint.AddEnterInXPDA("발행일시: " + getNowDate()));
				items.put("Line" + items.size(), mXPDAPrint.AddTwoLineXPDA());
				items.put("From_Big" + items.size(), mXPDAPrint.AddEnterInXPDA("공 급 자"));
				items.put("Line" + items.size(), mXPDAPrint.AddLineXPDA());
				items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA("거래번호: " +mTradeNumber));

				items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA("공 급 자: " +mLicenseeName));
				items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA("사업자NO: " +mLicenseeNumber));
				// An empty owner, address or phone prints an empty line instead of a label with no
				// value.
				items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA(mLicenseeOwner.equals("") ? "": "대 표 자: "+mLicenseeOwner));
				items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA(mLicenseeAddress.equals("") ? "": "주    소: "+mLicenseeAddress));
				items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA(mLicenseePhone.equals("") ? "": "연 락 처: "+mLicenseePhone));


				items.put("Line" + items.size(), mXPDAPrint.AddTwoLineXPDA());

				items.put("From" + items.size(), mXPDAPrint.AddEnterInXPDA("CASH RECEIPT SLIP"));
				items.put("Line" + items.size(), mXPDAPrint.AddLineXPDA());
				// ActivityMode chooses the issue or cancel heading; onNewIntent sets it to 1 once
				// a cancel reply arrives.
				if(ActivityMode == 0) items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA("구    분: 현금영수증발행"));
				else items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA("구    분: 현금영수증취소"));
				// These three values come from the displayed text views rather than fields, so
				// they match the masked number and the formatted date on screen.
				items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA("사용자No: " +et_Response5.getText().toString()));
				items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA("승인번호: " +et_Response7.getText().toString()));
				items.put("Body" + items.size(), mXPDAPrint.AddEnterInXPDA("승인일시: " +et_Response1.getText().toString()));
				items.put("Line" + items.size(), mXPDAPrint.AddTwoLineXPDA());




				// mSum is parsed as a double; a null or non-numeric amount throws, which the catch
				// below turns into false and a failure toast. NumPad pads to width 11 using the
				// app's won decimal setting.
				items.put("TTotal_Big" + items.size(),mXPDAPrint.AddEnterInXPDA("합계:"+ PrintUtil.NumPad(Double.parseDouble(mSum), 11, mMyapp.getWonDecNum())));
				items.put("Line" + items.size(), mXPDAPrint.AddTwoLineXPDA());
				items.put("Body_center" + items.size(), mXPDAPrint.AddEnterInXPDA("현금영수증문의사항"));
				items.put("Line" + items.size(), mXPDAPrint.AddTwoLineXPDA());
				items.put("Body_center" + items.size(), mXPDAPrint.AddEnterInXPDA("상담전화: 1544-2020"));
				items.put("Body_center" + items.size(), mXPDAPrint.AddEnterInXPDA("인터넷: http://현금영수증.kr"));
				items.put("Line" + items.size(), mXPDAPrint.AddTwoLineXPDA());

				items.put("Body_Right" + items.size(), mXPDAPrint.AddEnterInXPDA("(고객용)"));

				items.put("Empty" + items.size(), mXPDAPrint.AddEnterInXPDA(" "));
				items.put("Empty" + items.size(), mXPDAPrint.AddEnterInXPDA(" "));
				items.put("Empty" + items.size(), mXPDAPrint.AddEnterInXPDA(" "));
				items.put("Empty" + items.size(), mXPDAPrint.AddEnterInXPDA(" "));

				// The map is handed over whole, in insertion order, after every line is built.
				mXPDAPrint.StartPrint(items);

			}catch(Exception ex){
				return false;
			}



			return null;
		}

		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			if (Boolean.FALSE.equals(result)) {
				MJToast.Show(getApplicationContext(), "영수증 출력에 실패하였습니다.");
			}
		}
	}


	//==============================================================================//
	// NOTE : PRE CASH CANCEL ACT
	//==============================================================================//


	private void prePayCancel() {

		String auth_number = "";
		String auth_date = "";
		String trade_type = "";
		String card_gbn = "";
		String cc_name = "";

		// The values come from the query parameters of the issue reply kept in ResultUri.
		if(!IsCheckList) {

			auth_number = ResultUri.getQueryParameter("app_no");
			auth_date = ResultUri.getQueryParameter("tx_dt");
			trade_type = ResultUri.getQueryParameter("trade_type");
			card_gbn = ResultUri.getQueryParameter("card_gbn");
			cc_name = ResultUri.getQueryParameter("cc_name");
		}else{
			// List mode derives the category. The fixed card number gives the self-issued label
			// with card_gbn "0". Otherwise an installment of "00" or "0" gives the
			// income-deduction label with "0", and any other installment the expense-proof label
			// with "1". mInstallment is only set by the list loaders.
			if(mCardNumber.equals("0100001234")) {
				cc_name = "자진발급";
				card_gbn = "0";
			}else{
				if(mInstallment.equals("00") || mInstallment.equals("0")) {
					cc_name = "소득공제";
					card_gbn = "0";
				}else{
					cc_name = "지출증빙";
					card_gbn = "1";
				}

			}

			auth_number = mAuthNumber;
			auth_date = mAuthDate;
			trade_type = "10";
		}
		// Keys are the enum constant names from IAuthData.KEYS; the cancel reason is fixed at "1".
		Map<String, String> params = new HashMap<String, String>();
		params.put(IAuthData.KEYS.APP_NO.name(), auth_number);
		params.put(IAuthData.KEYS.MS_DATA.name(), mCardNumber);
		params.put(IAuthData.KEYS.TOT_AMT.name(), mSum);
		params.put(IAuthData.KEYS.CANCEL_REASON.name(), "1");
		params.put(IAuthData.KEYS.TX_DT.name(), auth_date);
		params.put(IAuthData.KEYS.CARD_GBN.name(), card_gbn);
		params.put(IAuthData.KEYS.TRADE_TYPE.name(), trade_type);
		params.put(IAuthData.KEYS.CC_NAME.name(), cc_name);

		// A UUID string is 36 characters grouped 8-4-4-4-12, so the first 18 characters are the
		// first three groups with two hyphens, e.g. "xxxxxxxx-xxxx-xxxx"; a new key is drawn on
		// each call.
		String uniqueKey = UUID.randomUUID().toString().substring(0, 18);
		params.put(IAuthData.KEYS.UNIQUE_KEY.name(), uniqueKey);

		IAuthData authData = new CashAuthCancelData(params, 0);

		// authData is replaced by whatever setVANData returns, and a null result shows a toast
		// instead of launching anything.
		authData = setServiceDivInfo(authData);

		if (authData != null) {
			// The handler's reply is handled in onNewIntent when it is delivered back to this
			// activity as a new intent with a data URI.
			startActivity(getUriIntent(authData.getUri()));
		} else {
			MJToast.Show(getApplicationContext(), "앱을 호출 할 수 없습니다. 데이터를 확인해주세요.");
		}
	}

	/**
	 * Builds an implicit VIEW intent with the BROWSABLE and DEFAULT categories and no component,
	 * so Android resolves it to whichever activity registered for the URI.
	 */
	public Intent getUriIntent(Uri authUri) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.BROWSABLE");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setData(authUri);

		return intent;
	}

	private IAuthData setServiceDivInfo(IAuthData authData) {
		// The device id comes from initVariable; the licensee number comes from initVariable or
		// from whichever loader replaced it.
		return authData.setVANData(new VanData(mCardDeviceId, mLicenseeNumber));
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}



	//==============================================================================//
	// NOTE : GET LIST ITEM FROM LOCAL DB  : DB VERSION 19 OR LOWER
	//==============================================================================//
	private boolean getListItemFromLocalDB() {
		// Returns true only when exactly one row was read; onCreate ignores the result.
		boolean Isloaded = false;
		String auth_number = getIntent().getStringExtra("auth_number");
		mTradeNumber = getIntent().getStringExtra("trade_number");
		mReissue = getIntent().getBooleanExtra("reissue", false);

		// Both values come from intent extras and pass through escapeSql before being placed
		// inside the quoted literals.
		String sql = "SELECT * FROM approval_list WHERE (auth_number = '" + escapeSql(auth_number) + "' ) AND (trade_number = '" + escapeSql(mTradeNumber) + "' )";

		DBManager dbManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);

		dbManager.open();

		Cursor cursor = dbManager.selectQuery(sql);
		try {

		// No matching row or more than one (duplicates) shows a toast and leaves the fields
		// untouched.
		if (cursor.getCount() != 1) {
			MJToast.Show(getApplicationContext(), "데이터 베이스에서 정보를 불러올수가 없습니다.");
		} else {
			cursor.moveToFirst();

			MyApp m_myapp = (MyApp) getApplication();

			mTradeType = cursor.getString(cursor.getColumnIndex("trade_type"));
			mLicenseeName = cursor.getString(cursor.getColumnIndex("licensee_name"));
			mLicenseeNumber = cursor.getString(cursor.getColumnIndex("licensee_number"));
			mLicenseeOwner = cursor.getString(cursor.getColumnIndex("licensee_owner"));
			mLicenseeAddress = cursor.getString(cursor.getColumnIndex("licensee_address"));
			mLicenseePhone = cursor.getString(cursor.getColumnIndex("licensee_phone"));
			// tax_mode "0" means duty-free, the same coding saveVanInfoSqlDB writes.
			mIsDutyFree = cursor.getString(cursor.getColumnIndex("tax_mode")).equals("0");
			mReceiptNo = cursor.getString(cursor.getColumnIndex("card_number"));
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// Empty licensee columns fall back to the office values from MyApp, as in the print
			// task.
			if ( mLicenseeNumber.equals("")){
				edit.putString("business_registration_number", m_myapp.getOfcSn());
				mLicenseeNumber = m_myapp.getOfcSn();
			}
			if ( mLicenseeName.equals("")){
				edit.putString("business_registration_Name", m_myapp.getOfcName());
				mLicenseeName = m_myapp.getOfcName();
			}
			if ( mLicenseeOwner.equals("")){
				edit.putString("business_registration_Ceo", m_myapp.getOfcCeo());
				mLicenseeOwner = m_myapp.getOfcCeo();
			}
			if ( mLicenseeAddress.equals("")){
				edit.putString("business_registration_Address", m_myapp.getOfcAddr());
				mLicenseeAddress = m_myapp.getOfcAddr();
			}
			if ( mLicenseePhone.equals("")){
				edit.putString("business_registration_Tel", m_myapp.getOfcTel());
				mLicenseePhone = m_myapp.getOfcTel();
			}

			mCardName = cursor.getString(cursor.getColumnIndex("card_name"));
			mCardNumber = cursor.getString(cursor.getColumnIndex("card_number"));
			mInstallment = cursor.getString(cursor.getColumnIndex("installment"));
			mAuthNumber = cursor.getString(cursor.getColumnIndex("auth_number"));
			// StringReplace strips separators and spaces, and substring(2) drops the century. A
			// value shaped "yyyy-MM-dd HH:mm:ss", as saveVanInfoSqlDB writes, becomes
			// "yyyyMMddHHmmss" and then "yyMMddHHmmss"; mDspAuthDate keeps the original for
			// display.
			mAuthDate = StringReplace(cursor.getString(cursor.getColumnIndex("auth_date"))).substring(2);
			mDspAuthDate = cursor.getString(cursor.getColumnIndex("auth_date"));
			mCompName = cursor.getString(cursor.getColumnIndex("card_comp"));
			mCancelFlag = cursor.getString(cursor.getColumnIndex("cancel_flag"));
			mSum = cursor.getString(cursor.getColumnIndex("auth_sum"));
			mTradeNumber = cursor.getString(cursor.getColumnIndex("trade_number"));
			mPurchaseName = cursor.getString(cursor.getColumnIndex("card_comp"));
			mFranchiseNum = cursor.getString(cursor.getColumnIndex("franchise_number"));
			// When reading tax_mode as an int fails, the exception is swallowed and mTaxMode keeps
			// its previous value.
			try {
				mTaxMode = cursor.getInt(cursor.getColumnIndex("tax_mode"));
			}catch (Exception e){

			}

			// An empty cancel_flag marks an issued receipt; saveVanInfoSqlDB writes "10" for
			// cancels, so those rows read back as the cancel label with mPayType "1".
			mCashType = cursor.getString(cursor.getColumnIndex("cancel_flag")).equals("") ? "현금영수증발행" : "현금영수증취소";
			mPayType = cursor.getString(cursor.getColumnIndex("cancel_flag")).equals("") ? "0" : "1";

			Isloaded = true;
		}
		} finally {
			// Runs whether a row was found or an exception was thrown, so cursor and database are
			// closed on every path.
			cursor.close();
			dbManager.close();
		}

		return Isloaded;
	}

	/**
	 * Removes existing commas and regroups by thousands, e.g. "1234567" becomes "1,234,567". Empty
	 * input gives "", and any other non-digit text makes parseLong throw NumberFormatException.
	 */
	private String makeStringComma(String str) {
		str = str.replaceAll(",", "");
		if (str.length() == 0)
			return "";
		long value = Long.parseLong(str);
		DecimalFormat format = new DecimalFormat("###,###");
		return format.format(value);
	}


	/**
	 * Keeps Hangul syllables, ASCII letters, digits and whitespace, deletes everything else, then
	 * removes spaces; e.g. "12:30:00" becomes "123000".
	 */
	public static String StringReplace(String str) {
		String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
		str = str.replaceAll(match, "");
		str = str.replaceAll(" ", "");
		str = str.replace(" ", "");
		return str;
	}

	//==============================================================================//
	// NOTE : VAN RESPONSE
	//==============================================================================//
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any new intent switches to cancel mode before the redraw, so the cancel background, the
		// hidden cancel button and approval-number index 7 all apply.
		ActivityMode = 1;
		// When the new data lacks a "result" parameter, ResultUri keeps its earlier value and the
		// steps below work on that earlier reply.
		setResultUri(intent.getData());

		if (ResultUri != null) {
			UpdateUI();
			UpdateResultUI();

			SharedPreferences.Editor editor = mPreferences.edit();
			// commit writes synchronously, so the read-back already sees the new value; a counter
			// of 5 becomes 6, and "6" is what the saved row and printed slip carry.
			editor.putInt("card_trade_number", mPreferences.getInt("card_trade_number", 1) + 1);
			editor.commit();
			mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));

			// if mArrayResult.get(1) 성공이면
			if (Integer.parseInt(mArrayResult.get(1)) == 1) {
				try {
					if ( mMyapp.getDbVersion() > 19){
						new saveVanInfoSqlDB().execute();
					} else {
						new saveVanInfoSqlDB().execute();
					}

				} catch (Exception e) {

				}
			}

		}
	}

	private void setResultUri(Uri data) {
		// Null data, or data without a "result" query parameter, leaves ResultUri unchanged.
		if (data != null) {
			if (data.getQueryParameter("result") != null) {
				ResultUri = data;
			}
		}
	}

	private void UpdateUI() {

		LinearLayout KscicResult = (LinearLayout) findViewById(R.id.kscic_result);

		// Mode 0 shows the issue background. Any other mode shows the cancel background and hides
		// the cancel button, so a finished cancel cannot be cancelled again from this screen.
		if ( ActivityMode == 0 ) KscicResult.setBackgroundResource(R.drawable.bk_title_cash_receipt_issue);
		else {
			KscicResult.setBackgroundResource(R.drawable.bk_title_cash_receipt_cancel);
			findViewById(R.id.approval_result_cancel).setVisibility(View.GONE);
		}




	}


	private void UpdateResultUI() {
		try {
			int result = 0;
			// Rebuilt on every call, so indexes always refer to the URI currently in ResultUri.
			mArrayResult = new ArrayList<String>();

			/*
			result : 결과 [성공:1]
			m_name : 가맹점명
			o_name : 대표자명
			m_addr : 주소
			mtelno : 전화번호
			*/

			String[] bxResult = ResultUri.toString().split("\\&");
			mBxResult = bxResult;
			for (String temp : bxResult) {

				String value;
				if (!TextUtils.isEmpty(temp)) {
					value = temp.substring(temp.indexOf("=") + 1, temp.length());
					mArrayResult.add(value);
				}

				if (temp.contains("result=")) {
					result = Integer.parseInt(temp.replaceAll("result=", ""));
				}

				if (temp.contains("message")) {
					// result starts at 0, so a non-empty message seen before the result segment
					// ends the screen even on success. finish() does not stop the loop; the
					// remaining segments are still processed.
					if (result != 1 && !TextUtils.isEmpty(temp.replaceAll("message=", ""))) {
						MJToast.Show(getApplicationContext(), "데이터를 가져오는데 실패하였습니다." );
						finish();
					}
				}


				// Licensee segments lose their key prefix and are committed to preferences only
				// when they differ from the stored value. Values are taken from the URI string as
				// written, without percent-decoding, and the mLicensee fields are not updated from
				// them.
				SharedPreferences.Editor editor = mPreferences.edit();

				String saveUrl = "";
				SharedPreferences defPref = PreferenceManager.getDefaultSharedPreferences(this);

				if (temp.contains("m_name")) {
					saveUrl = "m_name=";
					/*
					 * 사업장 명
					 */
					String saveStr = defPref.getString("business_registration_Name", "");
					String subStr = temp.replaceAll(saveUrl, "");
					if (saveStr.equals(subStr)) {
					} else {
						editor.putString("business_registration_Name", subStr);
						editor.commit();
					}
				} else if (temp.contains("o_name")) {
					saveUrl = "o_name=";
					/*
					 * 대표자명
					 */
					String saveStr = defPref.getString("business_registration_Ceo", "");
					String subStr = temp.replaceAll(saveUrl, "");
					if (saveStr.equals(subStr)) {
					} else {
						editor.putString("business_registration_Ceo", subStr);
						editor.commit();
					}

				} else if (temp.contains("m_addr")) {
					saveUrl = "m_addr=";
					/*
					 * 사업장 주소
					 */
					String saveStr = defPref.getString("business_registration_Address", "");
					String subStr = temp.replaceAll(saveUrl, "");
					if (saveStr.equals(subStr)) {
					} else {
						editor.putString("business_registration_Address", subStr);
						editor.commit();
					}
				} else if (temp.contains("mtelno")) {
					saveUrl = "mtelno=";
					/*
					 * 사업장 전화번호
					 */
					String saveStr = defPref.getString("business_registration_Tel", "");
					String subStr = temp.replaceAll(saveUrl, "");
					if (saveStr.equals(subStr)) {
					} else {
						editor.putString("business_registration_Tel", subStr);
						editor.commit();
					}
				}


			}

			// Views are filled only for result 1; any other result leaves them as they were.
			if (result == 1) {

				et_Response1.setText(SmartVanUtil.makeUIDateFormat(mArrayResult.get(6)));
				et_Response2.setText(mLicenseeOwner);
				et_Response3.setText(mLicenseeNumber);
				et_Response4.setText(mArrayResult.get(5));
				et_Response5.setText(MaskingNumber(mArrayResult.get(3)));
				// An issue reply carries its approval number at index 8, a cancel reply at index
				// 7.
				if ( ActivityMode == 0) et_Response7.setText(mArrayResult.get(8));
				else et_Response7.setText(mArrayResult.get(7));

				// mSum is the totAMT extra; "15000" shows as "15,000원". A null amount becomes the
				// text "null", which makes parseLong throw into the catch below.
				et_Response8.setText(makeStringComma(String.valueOf(mSum)) + "원");
				// Cash receipts have no installment, so a fixed "00" is shown.
				et_Response6.setText("00");




			}


		} catch (Exception e) {
			// Any failure while parsing or filling shows the same toast; views set before the
			// failure keep their new text.
			MJToast.Show(getApplicationContext(), "데이터를 가져오는데 실패하였습니다.");
		}
	}



	/**
	 * Writes the cancel reply as a new approval row and then enables printing.
	 */
	private class saveVanInfoSqlDB extends AsyncTask<Void, Void, Integer> {
		private ApprovalListDB mSQLDBManger;
		private ContentValues values;
		String dateTime;

		@Override
		protected void onPreExecute() {

			// The timestamp is taken on the UI thread before the background step, in the
			// "yyyy-MM-dd HH:mm:ss" shape that the list loaders normalize.
			mSQLDBManger = new ApprovalListDB();
			values = new ContentValues();
			SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			Date currentTime = new Date();
			dateTime = CurDateFormat.format(currentTime);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			values.put("trade_number", mTradeNumber);
			values.put("licensee_name", mLicenseeName);
			values.put("licensee_number", mLicenseeNumber);
			values.put("licensee_owner", mLicenseeOwner);
			values.put("licensee_address", mLicenseeAddress);
			values.put("licensee_phone", mLicenseePhone);
			// The cancel label and a non-empty cancel_flag of "10" make the loaders read this row
			// back as a cancel, with mPayType "1".
			values.put("trade_type", "현금영수증취소");
			values.put("card_name", "");
			// An empty card number falls back to the user number at index 3 of the reply.
			values.put("card_number", mCardNumber.equals("") ? mArrayResult.get(3) : mCardNumber );
			values.put("installment", "00");
			// Index 7 is the approval number position for cancel replies in UpdateResultUI.
			values.put("auth_number", mArrayResult.get(7));
			values.put("auth_date", dateTime);
			values.put("card_comp", "");
			values.put("cancel_flag", "10");
			values.put("auth_sum", mSum);
			values.put("franchise_number", "");
			// Duty-free is stored as 0 and taxable as 1, matching the loaders' test of tax_mode
			// against "0".
			values.put("tax_mode", mIsDutyFree ? 0 : 1);


			// The row is inserted under the employee code held by MyApp.
			mSQLDBManger.insertQuery(values, mMyapp.getEmpCode());


			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			mSQLDBManger = null;

			// With more than one URI segment, the print button is switched to printClick and the
			// cancel button is hidden.
			if (mBxResult.length > 1) {
				((Button) findViewById(R.id.approval_result_print)).setOnClickListener(printClick);
				btnCancel.setVisibility(View.GONE);
			}
		}
	}




	/**
	 * Setting this as the button's listener replaces any listener it had. Printing is then allowed
	 * only when "printer_kind" contains "xpda"; a missing preference defaults to "none" and only
	 * shows a toast.
	 */
	private View.OnClickListener printClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (!PreferenceManager.getDefaultSharedPreferences(XPDACashResultAct.this).getString("printer_kind", "none").contains("xpda")) {
				MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
			} else {
				printStart();
			}


		}
	};




	//==============================================================================//
	// NOTE : GET LIST ITEM FROM SQL DB -- DB VERSION 20 ~
	//==============================================================================//
	private class getListItemFromSQLDB extends AsyncTask<Void, Void, JSONArray > {
		private String query;
		private Integer iCnt;
		@Override
		protected void onPreExecute() {
			String auth_number = getIntent().getStringExtra("auth_number");
			mTradeNumber = getIntent().getStringExtra("trade_number");
			mReissue = getIntent().getBooleanExtra("reissue", false);

			query = "SELECT * FROM approval_details WHERE (auth_number = '" + escapeSql(auth_number) + "' ) AND (trade_number = '" + escapeSql(mTradeNumber) + "' )";
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			// WebUtil.getJSArraySQL runs off the UI thread; when it returns null, onPostExecute
			// does nothing and the views stay blank.
			return WebUtil.getJSArraySQL(query);

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			MyApp m_myapp = (MyApp) getApplication();
			if ( result != null ){
				try {
					// Only the first element is used. An empty array or a missing key throws
					// JSONException, which is caught and printed, leaving some fields set and the
					// views unfilled.
					mTradeType = result.getJSONObject(0).getString("trade_type");
					mLicenseeName = result.getJSONObject(0).getString("licensee_name");
					mLicenseeNumber = result.getJSONObject(0).getString("licensee_number");
					mLicenseeOwner = result.getJSONObject(0).getString("licensee_owner");
					mLicenseeAddress = result.getJSONObject(0).getString("licensee_address");
					mLicenseePhone = result.getJSONObject(0).getString("licensee_phone");
					mIsDutyFree = result.getJSONObject(0).getString("tax_mode").equals("0");
					mReceiptNo = result.getJSONObject(0).getString("card_number");
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(XPDACashResultAct.this).edit();
					if ( mLicenseeNumber.equals("")){
						edit.putString("business_registration_number",m_myapp.getOfcSn());
						mLicenseeNumber = m_myapp.getOfcSn();
					}
					if ( mLicenseeName.equals("")){
						edit.putString("business_registration_Name", m_myapp.getOfcName() );
						mLicenseeName = m_myapp.getOfcName();
					}
					if ( mLicenseeOwner.equals("")){
						edit.putString("business_registration_Ceo", m_myapp.getOfcCeo());
						mLicenseeOwner = m_myapp.getOfcCeo();
					}
					if ( mLicenseeAddress.equals("")){
						edit.putString("business_registration_Address",  m_myapp.getOfcAddr() );
						mLicenseeAddress = m_myapp.getOfcAddr();
					}
					if ( mLicenseePhone.equals("")){
						edit.putString("business_registration_Tel", m_myapp.getOfcTel() );
						mLicenseePhone = m_myapp.getOfcTel();
					}
					mCardName = result.getJSONObject(0).getString("card_name");
					mCardNumber = result.getJSONObject(0).getString("card_number");
					mInstallment = result.getJSONObject(0).getString("installment");
					mAuthNumber = result.getJSONObject(0).getString("auth_number");
					// Same date normalization as the local loader: separators and spaces are
					// removed and the first two characters dropped.
					mAuthDate = StringReplace(result.getJSONObject(0).getString("auth_date")).substring(2);
					mDspAuthDate = result.getJSONObject(0).getString("auth_date");
					mCompName = result.getJSONObject(0).getString("card_comp");
					mCancelFlag = result.getJSONObject(0).getString("cancel_flag");
					mSum = result.getJSONObject(0).getString("auth_sum");
					mTradeNumber = result.getJSONObject(0).getString("trade_number");
					mPurchaseName = result.getJSONObject(0).getString("card_comp");
					mCompName = result.getJSONObject(0).getString("card_comp");
					mFranchiseNum = result.getJSONObject(0).getString("franchise_number");
					try{
						mTaxMode = result.getJSONObject(0).getInt("tax_mode");
					}catch(Exception e){

					}
					mCashType = result.getJSONObject(0).getString("cancel_flag").equals("") ? "현금영수증발행" : "현금영수증취소";
					mPayType = result.getJSONObject(0).getString("cancel_flag").equals("") ? "0" : "1" ;


					// The print button is wired only after a row has loaded.
					findViewById(R.id.approval_result_print).setOnClickListener(printClick);

					// Only issued receipts (empty cancel_flag) keep the cancel button visible.
					if (mPayType.equals("0")) {
						btnCancel.setVisibility(View.VISIBLE);
					} else {
						btnCancel.setVisibility(View.GONE);
					}


					et_Response1.setText(mDspAuthDate);
					et_Response2.setText(mLicenseeOwner);
					et_Response3.setText(mLicenseeNumber);
					et_Response4.setText(mTradeNumber);
					et_Response5.setText(MaskingNumber(mCardNumber));

					et_Response6.setText(mInstallment);
					et_Response7.setText(mAuthNumber);
					// The amount goes through Integer.parseInt before grouping, so "15000" shows
					// as "15,000원".
					et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
					// Applies the background for the ActivityMode given in the intent.
					UpdateUI();
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}

	}







	/**
	 * Masks the middle group of the trailing 9 to 11 digits. For example, "1234567890" matches as
	 * "123", "456", "7890" and becomes "123***7890", and "1234567890123" becomes "12345****0123".
	 */
	public String MaskingNumber(String input)
	{
		String full = input;

		Pattern pattern = Pattern.compile("(\\d{2,3})(\\d{3,4})(\\d{4})$");
		Matcher matcher = pattern.matcher(full);

		// With no match, such as a number with hyphens or fewer than 9 trailing digits, the input
		// is returned unchanged.
		if (matcher.find())
		{
			String target = matcher.group(2);
			int length = target.length();
			char[] c = new char[length];
			Arrays.fill(c, '*');
			return full.substring(0, matcher.start(2)) + String.valueOf(c) + full.substring(matcher.end(2));
		}

		return full;
	}

}
