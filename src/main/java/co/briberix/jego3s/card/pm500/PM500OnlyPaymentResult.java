package co.briberix.jego3s.card.pm500;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500PrintUtill;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class PM500OnlyPaymentResult extends AppCompatActivity {
	private Button btnCancel;
	/**
	 * Tax mode used for the saved record and the receipt split: 0 prints the full sum as supply
	 * with zero VAT, 1 splits VAT out of the sum; it starts taxed until a loader or UpdateResult
	 * overwrites it.
	 */
	private Integer mTaxMode = 1;
	private TextView et_Response1, et_Response2, et_Response3, et_Response4, et_Response5, et_Response6, et_Response7, et_Response8;

	private Dialog mDialog;
	private String[] mBxResult;

	private String mLicenseeName, mLicenseeNumber, mLicenseeOwner, mLicenseeAddress, mLicenseePhone;

	/**
	 * mStatus is the only field in this declaration with an initializer; the others stay null
	 * until a loader or UpdateResult assigns them, and the print task calls equals on several of
	 * them.
	 */
	private String mDspAuthDate, mCardName, mCardNumber, mInstallment, mAuthNumber, mAuthDate, mCompName, mSum, mTradeNumber, mPurchaseName, mFranchiseNum,mStatus = "";
	/**
	 * "0" means the loaded record has an empty cancel_flag (a payment that can still be cancelled)
	 * and "1" means it does not; the empty default keeps the equals check in onCreate from
	 * throwing when no record was loaded.
	 */
	private String mCardType = "",mPayType = "";
	private String mCancelFlag;
	/**
	 * Boxed flag that is set only by the two list loaders; prePayCancel unboxes it, so a cancel
	 * request needs a record to have been loaded first.
	 */
	private Boolean mIsDutyFree;
	private String mReceiptNo,mRecvGb;
	private MyApp mMyapp;
	private SharedPreferences mPreferences;
	private final int REQUEST_ENABLE_BT = 1;


	/**
	 * Scheme and host of the request URI handed to the external payment app in prePayCancel.
	 */
	public static final String SCHEME = "pmposapp";
	public static final String HOST = "synolor";
	/**
	 * Request code passed to startActivityForResult; onActivityResult only handles replies that
	 * carry this code (0x37, that is 55).
	 */
	public static final int REQEST_CODE_TEST = 0x37;
	private String mTradeType;
	private String mCancelResult[];
	/**
	 * Query-parameter names used as "name=value" pairs when prePayCancel assembles the request
	 * URI.
	 */
	public static final String  key_resp_code = "response_code", key_resp_msg = "response_msg";
	public static final String key_acquirer_code = "acquirer_code";
	public static final String key_acquirer_name = "acquirer_name";
	public static final String key_amount = "amount";
	public static final String key_approval_date = "approval_date";
	public static final String key_approval_no = "approval_no";
	public static final String key_business_no = "business_no";
	public static final String key_card_no = "card_no";
	public static final String key_card_type = "card_type";
	public static final String key_cash_receipt_type = "cash_receipt_type";
	public static final String key_catid = "catid";
	public static final String key_fee = "fee";
	public static final String key_installment = "installment";
	public static final String key_issuer_code = "issuer_code";
	public static final String key_issuer_name = "issuer_name";
	public static final String key_keyin = "keyin";
	public static final String key_merchant_data = "merchant_data";
	public static final String key_org_approval_date = "org_approval_date";
	public static final String key_org_approval_no = "org_approval_no";
	public static final String key_reserved_field = "reserved_field";
	public static final String key_shop_address = "shop_address";
	public static final String key_shop_name = "shop_name";
	public static final String key_shop_owner_name = "shop_owner_name";
	public static final String key_shop_tel_no = "shop_tel_no";
	public static final String key_signature = "signature";
	public static final String key_surtax = "surtax";
	public static final String key_swipe_type = "swipe_type";
	public static final String key_tax_free = "tax_free";
	public static final String key_tran_unique = "tran_unique";
	public static final String key_trdtype = "trdtype";
	public static final String key_van_reserved = "van_reserved";
	
	/**
	 * Outputs of calTax: mAmount and mTax are the amounts sent in the cancel request, and
	 * mTotAmount is their sum.
	 */
	private String mAuthNum = "", mTax = "", mAmount = "", mDuty = "", mVat, mTotAmount = "";

	private SharedPreferences mSharePref;
	private boolean mReissue;
	private String mCardDeviceId = "",mDeviceKind;
	private String TOP_LOGO_IMAGE_PATH = "", BOTTOM_LOGO_IMAGE_PATH = "";
    private String strPathBackground = "";
	/**
	 * Values from a result URI, stored in the order they appear; callers read them by fixed
	 * position (for example 6 installment, 7 card number, 13 approval time, 14 approval number, 16
	 * acquirer), so a missing or extra segment shifts every later index.
	 */
	private ArrayList<String> mArrayResult = new ArrayList<String>();
	/**
	 * Status parsed from the "result=" segment of an incoming URI; only the value 1 triggers
	 * UpdateResult in onCreate.
	 */
	private int ResultCode = 0x00;
	
	private ProgressDialog mProgDiag;
	/**
	 * Reads the merchant details and the running trade counter from default preferences; onCreate
	 * calls this before anything else reads these fields.
	 */
	private void initVariable() {
		mMyapp = (MyApp) getApplication();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The counter defaults to 1 when it has never been stored; UpdateResult increments it once
		// per saved result.
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number",1));
		mLicenseeName = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
		mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");
		// This value is replaced in onCreate by the "card_device_id" preference.
		mCardDeviceId = mPreferences.getString("pg_card_device_kind_name", "");
	}
	/**
	 * Binds the eight result fields, from approval time to sum, plus the cancel button; it must
	 * run after setContentView or findViewById returns null.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initVariable();
		mProgDiag = ViewUtil.getProgDialog(this);


		mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
		// Read for the printer type here but not used by the rest of this activity.
		mDeviceKind = mSharePref.getString("printer_kind", "none" );
		Intent intent = getIntent();
		setContentView(R.layout.bixolon_result);

		initViews();
		
		// Starts the scanner helper that matches the device: the lowercased device name picks the
		// branch and the scanner kind must also match, so a mismatch skips initialisation.
		if (mMyapp.isUseScanner()) {

			if (mMyapp.getDeviceName().toLowerCase().contains("xpda")) {
				if (mMyapp.getScannerKind().equals("XPDA")) {
					MyApp.mXPDAScanner.InitObject();
				}
			} else if (mMyapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (mMyapp.getScannerKind().equals("PM500")) {
					PM500ScannerUtill.InitObject();
				}
			} else if (mMyapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (mMyapp.getScannerKind().equals("PM90")) {
					PM90ScannerUtill.InitObject();
				}
			}
		}


		// This overrides the value initVariable read under a different preference key.
		mCardDeviceId = mPreferences.getString("card_device_id", "");
		mReceiptNo = intent.getStringExtra("receiptno");
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
		LinearLayout ll_Total = (LinearLayout) findViewById(R.id.bixolon_result);

		// List mode shows a stored transaction: with a server DB (version above 19) the async
		// loader fills and displays the fields itself, so onCreate returns early; otherwise the
		// SQLite loader runs synchronously and the display block below does the rendering.
		if (intent.getBooleanExtra("list", false)) {//거래승인 내역정보
			if (mMyapp.getDbVersion() > 19) {
				new getListItemFromSQLDB().execute();//SQL
				return;
			} else
				getListItemFromLocalDB();//SQLite
		} else if(intent.getData() != null){// 결과 정보


			Uri uri = intent.getData();
			uri.getQuery();

			mArrayResult = new ArrayList<String>();

			if (uri != null) {
				// Splitting the whole URI string makes the first segment carry the scheme, host
				// and first key, but taking the text after the first '=' still yields that key's
				// value; empty segments are skipped, so they do not take up an index.
				mCancelResult = uri.toString().split("\\&");

				for(String result : mCancelResult){
					if(!TextUtils.isEmpty(result)){
						String parse_cancel_result = result.substring(result.indexOf("=")+1,result.length());
						mArrayResult.add(parse_cancel_result);
					}

					// Integer.parseInt throws on a non-numeric result value, which would stop
					// onCreate.
					if(result.contains("result=")){
						String Values = result.replaceAll("result=","");
					    ResultCode = Integer.parseInt(Values);
					}

					// Any segment containing "message" with a non-empty value raises a failure
					// alert showing that value.
					if(result.contains("message")){
						String Values = result.replaceAll("message=","");
						if(!TextUtils.isEmpty(Values)){
							AlertDialog.Builder alert = new AlertDialog.Builder(this);
							alert.setTitle("결제 실패 알림");
							alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alert.setMessage(Values);
							alert.show();
						}
					}
				}
				
				// Status 1 counts as a success: the sum comes from MyApp because the URI values
				// are not parsed for an amount here, then UpdateResult records the transaction.
				if(ResultCode == 0x01){
					mSum = mMyapp.getSumInXPDA();
					UpdateResult();
				}
			}
		}

		// The fields are filled only when something was loaded or parsed (more than one URI
		// value); otherwise the screen closes at once.
		if (intent.getBooleanExtra("list", false) || mArrayResult.size() > 1) {
			Button btnPrint = (Button) findViewById(R.id.approval_result_print);
			btnPrint.setOnClickListener(printClick);

			// Only a payment record (pay type "0") offers the cancel button; cancellations keep
			// the layout's default visibility.
			if( mPayType.equals("0")){ btnCancel.setVisibility(View.VISIBLE); }

			et_Response1.setText(mDspAuthDate);

			et_Response2.setText(mLicenseeOwner);

			et_Response3.setText(mLicenseeNumber);

			et_Response4.setText(mTradeNumber);

			et_Response5.setText(mCardNumber);

			et_Response6.setText(mInstallment);

			et_Response7.setText(mAuthNumber);

			// When no sum was loaded, the MyApp sum is shown instead; either value must be digits
			// only, because Integer.parseInt throws on commas or an empty string.
			if(TextUtils.isEmpty(mSum)){
				et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mMyapp.getSumInXPDA()))) + "원");
			}else{
				et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
			}
		} else {
			finish();
		}
		

	}




	/**
	 * Records a successful result: it bumps the trade counter, copies the positional URI values
	 * into the display fields, takes the pending tax mode and then starts TaskBxDataSave.
	 */
	private void UpdateResult(){

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// commit writes synchronously, so the re-read just below already returns the incremented
		// number; for example a stored 7 becomes 8 and mTradeNumber becomes "8".
		editor.putInt("card_trade_number", mPreferences.getInt("card_trade_number", 1) + 1);
		editor.commit();

		mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));

		mTradeType = mArrayResult.get(19);
		mInstallment = mArrayResult.get(6);
		// The sum is taken back from the on-screen text by keeping digits only, so "12,000원"
		// becomes "12000"; the field must have been filled earlier for this to hold an amount.
		mSum = et_Response8.getText().toString().replaceAll("[^0-9]", "");
		mAuthNumber = mArrayResult.get(14);
		
		mAuthDate = mArrayResult.get(13);
		mCompName = mPreferences.getString("business_registration_Name", "");
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");
		mCardNumber = mArrayResult.get(7);
		mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
		
		String ini = mArrayResult.get(13);
		
		// Index 13 is expected as twelve digits YYMMDDhhmmss and becomes "20YY-MM-DD hh:mm:ss"; a
		// shorter value throws StringIndexOutOfBoundsException.
		mDspAuthDate = "20" + ini.substring(0, 2) + "-" + ini.substring(2, 4) + "-" + ini.substring(4, 6) + " " + ini.substring(6, 8) + ":" + ini.substring(8, 10) + ":" + ini.substring(10, 12);

		// A tax mode set in MyApp by a loader is used once and then reset to -1, so a later result
		// does not pick up the stale value and falls back to the current mTaxMode.
		if(mMyapp.getTaxMode() > -1){
			mTaxMode = mMyapp.getTaxMode();
			mMyapp.SetTaxmodeInXPDA(-1);
		}
		
		
		mCardName = mArrayResult.get(19);
		mFranchiseNum = "";
		mPurchaseName = mArrayResult.get(16);
		
		// The save task must run after the fields above are set, because its queries and
		// ContentValues read them and mArrayResult.
		new TaskBxDataSave().execute();

	}

	/**
	 * Runs the receipt print off the UI thread through PrintPM500Task.
	 */
	private View.OnClickListener printClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    new PrintPM500Task().execute();
		}
	};

	/**
	 * Handler for the result screen buttons: cancel starts the cancellation request and close ends
	 * the activity.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.approval_result_cancel : {
		    prePayCancel();
			break;
		}
		case R.id.approval_result_close : {
				finish();
		}
		default:
			break;
		}
	}

	// SQL 문자열에 넣을 값의 역슬래시와 따옴표를 이스케이프
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		// Backslashes are doubled before quotes so that the inserted escapes are not escaped
		// again; for example O'Neil becomes O''Neil. A null input returns null, which string
		// concatenation then writes as the text null.
		return value.replace("\\", "\\\\").replace("'", "''");
	}


	/**
	 * Background writer for one result: it logs to the VAN log endpoint, inserts vanindata, makes
	 * sure the card company exists, inserts vanoutdata, calls the receive-delete function and
	 * stores the approval row on the server when the DB version is above 19; onPostExecute then
	 * stores the local SQLite row and refreshes the UI.
	 */
	private class TaskBxDataSave extends AsyncTask<Void, Void, Integer> {

		private DBManager mDbManager;
		private ApprovalListDB mSQLDBManger;
		private String mCardCompanyCode = "";
		private final int ERR_ENCRYPT_SIGN = 0;
		private final int ERR_HASHTABLE = 1;
		private final int ERR_RESULT_PARSE = 2;
		private final int ERR_INSERT_VANOUT = 3;
		private final int ERR_INSERT_CRCARDS = 4;
		private final int ERR_UPDATE_CRCARDS = 5;
		/**
		 * Set to one of the ERR_ constants when a remote step does not answer "[ok]"; -1 means no
		 * step reported a failure.
		 */
		private int mErrNum = -1;

		private TaskBxDataSave() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// 정상: 결과코드 [ok]
			insertVanLog();

			// vanindata is inserted before vanoutdata on purpose: the vanout query reads MAX(code)
			// from vanindata and so picks up the row just added.
			WebUtil.getSqlExec(makeInsertVaninQuery());

			// An unknown card company is inserted, the cached list is reloaded from the server,
			// and the lookup is repeated so that mCardCompanyCode holds the new company's id for
			// the vanout row.
			if (!existCardCompany()) {
				if (!WebUtil.getSqlExec(makeInsertCrcardQuery()).startsWith("[ok]"))
					mErrNum = ERR_UPDATE_CRCARDS;
				if (!updateCreditCards())
					mErrNum = ERR_INSERT_CRCARDS;
				existCardCompany();
			}

			if (!WebUtil.getSqlExec(makeInsertVanoutQuery()).startsWith("[ok]"))
				mErrNum = ERR_INSERT_VANOUT;

			WebUtil.getSqlFunc("sql_recv_del.php", new String[] {Integer.toString(mMyapp.getTaxMode()), mMyapp.getBxRecvCode() }).startsWith("[ok]");

			if (mMyapp.getDbVersion() > 19) {
				mSQLDBManger = new ApprovalListDB();
				mSQLDBManger.insertQuery(getInsertContentValue(), mMyapp.getEmpCode());
			}
			
			// The background step always returns 1, and onPostExecute does not read the value.
			return 1;
		}

		/**
		 * Searches the cached "[id] name" entries for one containing URI value 15 and copies the
		 * text between the brackets, for example "[12] Some Card" gives "12"; the last match wins,
		 * and a null cache counts as not found.
		 */
		private boolean existCardCompany() {
			String[] creditCards = mMyapp.getCreditCards();
			if (creditCards == null)
				return false;

			boolean exist = false;
			for (int i = 0; i < creditCards.length; i++) {
				if (creditCards[i].contains(mArrayResult.get(15))) {
					exist = true;
					mCardCompanyCode = creditCards[i].substring(creditCards[i].indexOf("[") + 1, creditCards[i].indexOf("]"));
				}
			}
			return exist;
		}

		/**
		 * Builds the credit_card insert from the office and employee codes plus URI value 12 as
		 * the name, with NOW() as the creation time.
		 */
		private String makeInsertCrcardQuery() {
			String query = "INSERT INTO credit_card (";

			query += "ocode, ";
			query += "biztype, ";
			query += "name, ";
			query += "data_created, ";
			query += "data_creator, ";
			query += "data_updater) ";

			query += "VALUES (";
			query += mMyapp.getOfcCode() + ", ";
			query += "1, ";
			query += "'" + escapeSql(mArrayResult.get(12)) + "',";
			query += "NOW(),";
			query += mMyapp.getEmpCode() + ",";
			query += mMyapp.getEmpCode() + ")";
			query += ";";

			return query;
		}

		/**
		 * Reloads visible card companies ordered by name into MyApp as "[nidx] name" strings, the
		 * format existCardCompany parses; a null response or a bad JSON row leaves the cache
		 * unchanged and returns false.
		 */
		private boolean updateCreditCards() {
			JSONArray js = WebUtil.getJSArraySQL("SELECT nidx, name FROM credit_card WHERE hidden=0 ORDER BY name");// 카드사 추출
			if (js == null) return false;
			String[] array3 = new String[js.length()];
			try {
				for (int i = 0; i < js.length(); i++) {
						array3[i] = "[" + js.getJSONObject(i).getString("nidx") + "] " + js.getJSONObject(i).getString("name");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

			mMyapp.setCreditCards(array3);
			return true;
		}

		/**
		 * Posts the approval number from URI value 9 with fixed type and app codes to the VAN log
		 * endpoint; the response is not checked.
		 */
		private void insertVanLog() {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("dpt_no", ""));
			nameValuePairs.add(new BasicNameValuePair("appv_no", mArrayResult.get(9)));
			nameValuePairs.add(new BasicNameValuePair("appv_type", "IC"));
			nameValuePairs.add(new BasicNameValuePair("app_code", "088"));

			WebUtil.getResposeToString("http://vanlog.example/manage/vanLogProcess.php", nameValuePairs);
		}

	


		/**
		 * Builds the vanoutdata insert, linking it to the newest vanindata code; when that lookup
		 * fails the code is an empty string.
		 */
		private String makeInsertVanoutQuery() {
			String code = "";
			try {
				JSONArray js = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata");
				if (js != null) code = js.getJSONObject(0).getString("MAX(code)");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The approval time is read back from the on-screen field and converted to
			// YYMMDDhhmmss; text that does not parse gives an empty date.
			String trdate = ConvertDateTime(et_Response1.getText().toString());// 거래일시

			String query = "INSERT INTO vanoutdata ";
			query += "(ocode, ";
			query += "response, ";
			query += "agreedate, ";
			query += "agreeweek, ";
			query += "agreeno, ";
			query += "outcom, ";
			query += "memno, ";
			query += "memcom, ";
			query += "tradeno, ";
			query += "dealdate, ";
			query += "dealtime) ";

			query += "VALUES (";
			query += mMyapp.getOfcCodeStr() + " , ";
			query += "'0000', "; // 거래결과
			query += "'" + trdate + "', ";// 거래일시
			query += "'" + code + "', ";
			query += "'" + escapeSql(mArrayResult.get(14)) + "', ";// 승인번호
			query += "'" + mCardCompanyCode + "', ";// 카드사코드
			query += "'', ";
			query += "'" + escapeSql(mArrayResult.get(16)) + "', "; // 매입사명
			query += "'" + mTradeNumber + "', ";
			query += "DATE_FORMAT(NOW(), '%Y-%m-%d'), ";
			query += "DATE_FORMAT(NOW(), '%H:%i:%s'))";

			return query;
		}

		/**
		 * Builds the vanindata insert from the card number (7), installment (6), approval number
		 * (14) and approval time (13); the price is the MyApp sum, written without quotes, so it
		 * must be numeric for the SQL to be valid.
		 */
		private String makeInsertVaninQuery() {
			String query = "INSERT INTO vanindata (";

			query += "ocode, ";
			query += "cashcard, ";
			query += "sno, ";
			query += "danno, ";
			query += "cardgu, ";
			query += "cardno, ";
			query += "yearmon, ";
			query += "price, ";
			query += "allot, ";
			query += "agreeno, ";
			query += "agreedate, ";
			query += "dealdate, ";
			query += "dealtime, ";
			query += "vat) ";

			query += "VALUES (";
			query += mMyapp.getOfcCodeStr() + " , ";
			query += "'1', ";
			query += "'', ";
			query += "'', ";
			query += "'A', ";
			query += "'" + escapeSql(mArrayResult.get(7)) + "', ";
			query += "'',  ";
			query += mMyapp.getSumInXPDA() + " , ";
			query += "'" + escapeSql(mArrayResult.get(6)) + "', ";
			query += "'" + escapeSql(mArrayResult.get(14)) + "', ";
			query += "'" + escapeSql(mArrayResult.get(13)) + "', ";
			query += "DATE_FORMAT(NOW(), '%Y-%m-%d'),";
			query += "DATE_FORMAT(NOW(), '%H:%i:%s'),1)";

			return query;
		}


		//카드승인내역 저장
		private void vanApproval(int errNum) {
			// With a server DB the row was already stored in doInBackground, so the local SQLite
			// write is skipped.
			if (mMyapp.getDbVersion() > 19)
				return;

			// The local database is opened and closed around a single insert on the UI thread.
			mDbManager = new DBManager(PM500OnlyPaymentResult.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
			mDbManager.open();
			mDbManager.insertQuery("approval_list", getInsertContentValue());
			mDbManager.close();
		}


		@Override
		protected void onPostExecute(Integer result) {
			vanApproval(1);

			// Refresh happens only after the save, so the trade number and fields shown match what
			// was stored.
			ReUpdateUI();

		}

		/**
		 * Builds the approval row shared by the server and SQLite inserts; empty merchant
		 * preferences are filled from MyApp's office details and written back, so later screens
		 * and receipts see them.
		 */
		private ContentValues getInsertContentValue() {
			ContentValues values = new ContentValues();
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date());

			// 비어있으면 앱의 사업장 정보로 채움
			String mCompLicenseeNumber = mPreferences.getString("business_registration_number", "");
			String mCompLicenseeName = mPreferences.getString("business_registration_Name", "");
			String mCompLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
			String mCompLicenseeAddress = mPreferences.getString("business_registration_Address", "");
			String mCompLicenseePhone = mPreferences.getString("business_registration_Tel", "");

			values.put("trade_number", mTradeNumber);
			
			SharedPreferences.Editor editor = mPreferences.edit();
			
			if (mCompLicenseeNumber.equals("")) {
				editor.putString("business_registration_number", mMyapp.getOfcSn());
				mCompLicenseeNumber = mMyapp.getOfcSn();
			}
			if (mCompLicenseeName.equals("")) {
				editor.putString("business_registration_Name", mMyapp.getOfcName());
				mCompLicenseeName = mMyapp.getOfcName();
			}
			if (mCompLicenseeOwner.equals("")) {
				editor.putString("business_registration_Ceo", mMyapp.getOfcCeo());
				mCompLicenseeOwner = mMyapp.getOfcCeo();
			}
			if (mCompLicenseeAddress.equals("")) {
				editor.putString("business_registration_Address", mMyapp.getOfcAddr());
				mCompLicenseeAddress = mMyapp.getOfcAddr();
			}
			if (mCompLicenseePhone.equals("")) {
				editor.putString("business_registration_Tel", mMyapp.getOfcTel());
				mCompLicenseePhone = mMyapp.getOfcTel();
			}
			
			editor.commit();

			String ToDateTime = mArrayResult.get(13);
			// Same YYMMDDhhmmss to "20YY-MM-DD hh:mm:ss" conversion as in UpdateResult, applied to
			// URI value 13.
			String ing = "20" + ToDateTime.substring(0, 2) + "-" + ToDateTime.substring(2, 4) + "-" + ToDateTime.substring(4, 6) + " " + ToDateTime.substring(6, 8) + ":" + ToDateTime.substring(8, 10) + ":" + ToDateTime.substring(10, 12);

			values.put("licensee_name", mCompLicenseeName);
			values.put("licensee_number", mCompLicenseeNumber);
			values.put("licensee_owner", mCompLicenseeOwner);
			values.put("licensee_address", mCompLicenseeAddress);
			values.put("licensee_phone", mCompLicenseePhone);
			values.put("trade_type", "신용카드취소");
			values.put("card_name", mArrayResult.get(19));
			values.put("card_number", mArrayResult.get(7));
			values.put("installment", mArrayResult.get(6));
			values.put("auth_number", mArrayResult.get(14));
			values.put("auth_date", ing);
			values.put("card_comp", mArrayResult.get(16));
			// Storing the approval number as cancel_flag makes the list loaders read this row back
			// as a cancellation (pay type "1") whenever the number is non-empty.
			values.put("cancel_flag", mArrayResult.get(14));
			values.put("auth_sum", mMyapp.getSumInXPDA());
			values.put("franchise_number", "");

			values.put("tax_mode", mTaxMode);

			return values;
		}

		

	}

	

	/**
	 * Redraws the fields after a save and hides the cancel button, so a transaction that was just
	 * recorded cannot be cancelled again from this screen.
	 */
	private void ReUpdateUI(){
			Button btnPrint = (Button) findViewById(R.id.approval_result_print);
			btnPrint.setOnClickListener(printClick);
		
			btnCancel.setVisibility(View.GONE);
		
			et_Response1.setText(mDspAuthDate);
			et_Response2.setText(mLicenseeOwner);
			et_Response3.setText(mLicenseeNumber);
			et_Response4.setText(mTradeNumber);
			et_Response5.setText(mCardNumber);
			et_Response6.setText(mInstallment);
			et_Response7.setText(mAuthNumber);
			if(TextUtils.isEmpty(mSum)){
				et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mMyapp.getSumInXPDA()))) + "원");
			}else{
				et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
			}
	}


	/**
	 * Reformats a digit string with thousands separators, for example "1234567" becomes
	 * "1,234,567"; existing commas are removed first, empty input returns "", and any other
	 * non-digit throws NumberFormatException.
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
	 * Loads one approval_details row from the server by approval number and trade number, then
	 * fills the fields and the screen itself because onCreate returned early in this mode.
	 */
	private class getListItemFromSQLDB extends AsyncTask<Void, Void, JSONArray> {

		private String query;
		private Integer iCnt;

		@Override
		protected void onPreExecute() {

			String authNum = getIntent().getStringExtra("auth_number");
			mTradeNumber = getIntent().getStringExtra("trade_number");
			mReissue = getIntent().getBooleanExtra("reissue", false);

						
			// Both keys come from intent extras and are escaped before being placed in quotes.
			query = "SELECT * FROM approval_details" + " WHERE (" + "auth_number" + " = '" + escapeSql(authNum) + "' ) AND (" + "trade_number" + " = '" + escapeSql(mTradeNumber) + "' )";

		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray js = WebUtil.getJSArraySQL(query);
			return js;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			MyApp appInstance = (MyApp) getApplication();

				// A null response leaves the screen empty; a missing column throws JSONException,
				// which is only printed, so fields filled before it stay shown.
				if (result != null) {
					try {
						mTradeType = result.getJSONObject(0).getString("trade_type");
						mLicenseeName = result.getJSONObject(0).getString("licensee_name");
						mLicenseeNumber = result.getJSONObject(0).getString("licensee_number");
						mLicenseeOwner = result.getJSONObject(0).getString("licensee_owner");
						mLicenseeAddress = result.getJSONObject(0).getString("licensee_address");
						mLicenseePhone = result.getJSONObject(0).getString("licensee_phone");
						mIsDutyFree = result.getJSONObject(0).getString("tax_mode").equals("0") ? true : false;
						mReceiptNo = result.getJSONObject(0).getString("card_number");

						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PM500OnlyPaymentResult.this).edit();
						if (mLicenseeNumber.equals("")) {
							editor.putString("business_registration_number", appInstance.getOfcSn());
							mLicenseeNumber = appInstance.getOfcSn();
						}
						if (mLicenseeName.equals("")) {
							editor.putString("business_registration_Name", appInstance.getOfcName());
							mLicenseeName = appInstance.getOfcName();
						}
						if (mLicenseeOwner.equals("")) {
							editor.putString("business_registration_Ceo", appInstance.getOfcCeo());
							mLicenseeOwner = appInstance.getOfcCeo();
						}
						if (mLicenseeAddress.equals("")) {
							editor.putString("business_registration_Address", appInstance.getOfcAddr());
							mLicenseeAddress = appInstance.getOfcAddr();
						}
						if (mLicenseePhone.equals("")) {
							editor.putString("business_registration_Tel", appInstance.getOfcTel());
							mLicenseePhone = appInstance.getOfcTel();
						}

						mCardName = result.getJSONObject(0).getString("card_name");
						mCardNumber = result.getJSONObject(0).getString("card_number");
						mInstallment = result.getJSONObject(0).getString("installment");
						mAuthNumber = result.getJSONObject(0).getString("auth_number");
						mAuthDate = result.getJSONObject(0).getString("auth_date");
						// Strips separators and the first two characters, so "YYYY-MM-DD hh:mm:ss"
						// becomes "YYMMDDhhmmss", the form sent as the original approval date in
						// the cancel request.
						mAuthDate = StringReplace(mAuthDate).substring(2);
						mDspAuthDate = result.getJSONObject(0).getString("auth_date");
						mCompName = result.getJSONObject(0).getString("card_comp");
						mCancelFlag = result.getJSONObject(0).getString("cancel_flag");

						mSum = result.getJSONObject(0).getString("auth_sum");
					     // The sum and tax mode are pushed into MyApp so the save task and
					     // UpdateResult can use them after a cancel reply, since that reply does
					     // not supply them in the shown parsing.
					     appInstance.SetSumInXPDA(mSum);
						mTradeNumber = result.getJSONObject(0).getString("trade_number");
						mPurchaseName = result.getJSONObject(0).getString("card_comp");
						mFranchiseNum = result.getJSONObject(0).getString("franchise_number");

						mTaxMode = result.getJSONObject(0).getInt("tax_mode");
						appInstance.SetTaxmodeInXPDA(mTaxMode);

						// An empty cancel_flag marks a payment that can be cancelled (type "0");
						// any other value marks an already-cancelled transaction (type "1").
						mCardType = result.getJSONObject(0).getString("cancel_flag").equals("") ? "신용카드결제" : "신용카드취소";
						mPayType = result.getJSONObject(0).getString("cancel_flag").equals("") ? "0" : "1";
						Button btnPrint = (Button) findViewById(R.id.approval_result_print);
						btnPrint.setOnClickListener(printClick);

						if( mPayType.equals("0")){ btnCancel.setVisibility(View.VISIBLE); }
						else{ btnCancel.setVisibility(View.GONE);}
						et_Response1.setText(mDspAuthDate);

						if (TextUtils.isEmpty(mLicenseeName)) {
							String mLicenseeNa = mPreferences.getString("business_registration_Name", "");
							et_Response2.setText(mLicenseeNa);
						} else {
							et_Response2.setText(mLicenseeName);
						}
						et_Response3.setText(mLicenseeNumber);
						et_Response4.setText(mTradeNumber);
						et_Response5.setText(mCardNumber);
						et_Response6.setText(mInstallment);
						et_Response7.setText(mAuthNumber);
						// auth_sum must be plain digits here, because Integer.parseInt throws
						// NumberFormatException, which this catch does not cover.
						et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
		}
	}

	/**
	 * SQLite counterpart of the server loader: it requires exactly one matching approval_list row,
	 * else it shows a toast, closes the cursor and database and returns false; on success it only
	 * sets fields, and onCreate renders them.
	 */
	private boolean getListItemFromLocalDB() {
		final String authNum = getIntent().getStringExtra("auth_number");
		mTradeNumber = getIntent().getStringExtra("trade_number");
		mReissue = getIntent().getBooleanExtra("reissue", false);

		String query = "SELECT * FROM approval_list" + " WHERE (" + "auth_number" + " = '" + escapeSql(authNum) + "' ) AND (" + "trade_number" + " = '" + escapeSql(mTradeNumber) + "' )";

		DBManager dB = new DBManager(PM500OnlyPaymentResult.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
		dB.open();

		Cursor tempCusor = dB.selectQuery(query);

		if (tempCusor.getCount() != 1) {
			MJToast.Show(getApplicationContext(), "데이터 베이스에서 정보를 불러올수가 없습니다.");
			tempCusor.close();
			dB.close();
			return false;
		}

		tempCusor.moveToFirst();

		MyApp appInstance = (MyApp) getApplication();
		
		// getColumnIndex returns -1 for an unknown column, so every name read here must exist in
		// approval_list.
		mTradeType = tempCusor.getString(tempCusor.getColumnIndex("trade_type"));
		mLicenseeName = tempCusor.getString(tempCusor.getColumnIndex("licensee_name"));
		mLicenseeNumber = tempCusor.getString(tempCusor.getColumnIndex("licensee_number"));
		mLicenseeOwner = tempCusor.getString(tempCusor.getColumnIndex("licensee_owner"));
		mLicenseeAddress = tempCusor.getString(tempCusor.getColumnIndex("licensee_address"));
		mLicenseePhone = tempCusor.getString(tempCusor.getColumnIndex("licensee_phone"));
		mIsDutyFree = tempCusor.getString(tempCusor.getColumnIndex("tax_mode")).equals("0") ? true : false;
		mReceiptNo = tempCusor.getString(tempCusor.getColumnIndex("card_number"));

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		if (mLicenseeNumber.equals("")) {
			editor.putString("business_registration_number", appInstance.getOfcSn());
			mLicenseeNumber = appInstance.getOfcSn();
		}
		if (mLicenseeName.equals("")) {
			editor.putString("business_registration_Name", appInstance.getOfcName());
			mLicenseeName = appInstance.getOfcName();
		}
		if (mLicenseeOwner.equals("")) {
			editor.putString("business_registration_Ceo", appInstance.getOfcCeo());
			mLicenseeOwner = appInstance.getOfcCeo();
		}
		if (mLicenseeAddress.equals("")) {
			editor.putString("business_registration_Address", appInstance.getOfcAddr());
			mLicenseeAddress = appInstance.getOfcAddr();
		}
		if (mLicenseePhone.equals("")) {
			editor.putString("business_registration_Tel", appInstance.getOfcTel());
			mLicenseePhone = appInstance.getOfcTel();
		}

		mCardName = tempCusor.getString(tempCusor.getColumnIndex("card_name"));
		mCardNumber = tempCusor.getString(tempCusor.getColumnIndex("card_number"));
		mInstallment = tempCusor.getString(tempCusor.getColumnIndex("installment"));
		mAuthNumber = tempCusor.getString(tempCusor.getColumnIndex("auth_number"));
		mAuthDate = tempCusor.getString(tempCusor.getColumnIndex("auth_date"));
		// Same conversion as the server loader: separators removed, then the century digits
		// dropped.
		mAuthDate = StringReplace(mAuthDate).substring(2);
		mDspAuthDate = tempCusor.getString(tempCusor.getColumnIndex("auth_date"));
		mCompName = tempCusor.getString(tempCusor.getColumnIndex("card_comp"));
		mCancelFlag = tempCusor.getString(tempCusor.getColumnIndex("cancel_flag"));

		mSum = tempCusor.getString(tempCusor.getColumnIndex("auth_sum"));
		mTradeNumber = tempCusor.getString(tempCusor.getColumnIndex("trade_number"));
		mPurchaseName = tempCusor.getString(tempCusor.getColumnIndex("card_comp"));
		mFranchiseNum = tempCusor.getString(tempCusor.getColumnIndex("franchise_number"));
		mTaxMode = tempCusor.getInt(tempCusor.getColumnIndex("tax_mode"));

		mCardType = tempCusor.getString(tempCusor.getColumnIndex("cancel_flag")).equals("") ? "신용카드결제" : "신용카드취소";
		mPayType = tempCusor.getString(tempCusor.getColumnIndex("cancel_flag")).equals("") ? "0" : "1";
		tempCusor.close();
		dB.close();

		return true;
	}
	///////////// String 중 숫자,문자열만 추출 ///////////
	public static String StringReplace(String str){
		// Keeps Hangul syllables, ASCII letters, digits and whitespace (the letters x, f and e
		// fall inside a-z anyway), then removes spaces, so "AB-12 :3" becomes "AB123"; tabs and
		// line breaks are not removed.
		String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
		//특수기호 공백은 제거하여 반환하게 하는 코드
		str = str.replaceAll(match, "");
		str = str.replaceAll(" ", "");

		str = str.replace(" ", "");
		return str;
	}

	/**
	 * Lays out the receipt as ordered style-tagged lines and sends them to the PM500 print helper,
	 * with a progress dialog shown while it runs.
	 */
	private class PrintPM500Task extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 발행중입니다.");
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			ReceiptPrint rp = ((MyApp) getApplication()).getReceiptPrint();
			Printer pt = ((MyApp) getApplication()).getPrinter();
		    // The key prefix names the line style and the suffix bodyList.size() keeps every key
		    // unique; without it, repeated "Line" or "Body" keys would overwrite earlier entries,
		    // and LinkedHashMap keeps them in insertion order.
		    LinkedHashMap<String, String> bodyList = new LinkedHashMap<String, String>();
			try {
				// 타이틀
				bodyList.put("Title_Un" + bodyList.size(), "영  수  증");

				// 빈 한줄
				bodyList.put("Empty" + bodyList.size(), " ");
				bodyList.put("Empty" + bodyList.size(), " ");

				// 발행일시
				bodyList.put("PrintDate" + bodyList.size(), "발행일시: " + getNowDate());

				bodyList.put("Line" + bodyList.size(), "================================");
				bodyList.put("From_Big" + bodyList.size(), "공 급 자");
				bodyList.put("Line" + bodyList.size(), "--------------------------------");
				// 거래번호
				bodyList.put("Body" + bodyList.size(), "거래번호: " + mTradeNumber);
				// 상호
				bodyList.put("Body" + bodyList.size(), "공 급 자: " + mLicenseeName);
				// 사업자번호
				bodyList.put("Body" + bodyList.size(), "사업자NO: " + mLicenseeNumber);
				// 대표자명
				bodyList.put("Body" + bodyList.size(), !mLicenseeOwner.equals("") ? ("대 표 자: " + mLicenseeOwner) : "");
				// 주소
				bodyList.put("Body" + bodyList.size(), !mLicenseeAddress.equals("") ? ("주    소: " + mLicenseeAddress) : "");
				// 전화번호
				bodyList.put("Body" + bodyList.size(), !mLicenseePhone.equals("") ? ("연 락 처: " + mLicenseePhone) : "");

				bodyList.put("Line" + bodyList.size(), "================================");
				// 구분명
				bodyList.put("Empty" + bodyList.size(), " ");
				bodyList.put("From" + bodyList.size(), "CREDIT CARD SLIP");
				bodyList.put("Empty" + bodyList.size(), " ");
				bodyList.put("Line" + bodyList.size(), "--------------------------------");
				bodyList.put("Body" + bodyList.size(), "구    분: " + mCardType);

				// Optional lines are still added with an empty value when the field is empty, so
				// the sequence of keys stays the same.
				bodyList.put("Body" + bodyList.size(), !mCardName.equals("") ? "카드종류: " + mCardName : "");

				// 카드번호
				bodyList.put("Body" + bodyList.size(), "카드번호: " + mCardNumber);

				String strInstallment;
				// Installment "00" is printed as a lump sum; any other value is printed as that
				// many months.
				if (mInstallment.equals("00")) {
					strInstallment = "일시불";
				} else {
					strInstallment = mInstallment + "개월";
				}

				// 할부
				bodyList.put("Body" + bodyList.size(), "할부개월: " + strInstallment);

				// 승인번호
				bodyList.put("Body" + bodyList.size(), "승인번호: " + mAuthNumber);

				// 승인일자
				bodyList.put("Body" + bodyList.size(), "승인일시: " + mAuthDate);

				// 매입사
				bodyList.put("Body" + bodyList.size(), !mPurchaseName.equals("") ? ("매 입 사: " + mPurchaseName) : "");

				
				// 가맹점번호
				bodyList.put("Body" + bodyList.size(), !mFranchiseNum.equals("") ? ("가맹점번호: " + mFranchiseNum) : "");

				bodyList.put("Line" + bodyList.size(), "--------------------------------");
				
				String strTGubOne = "";

				// Any card type other than a payment is printed as a negative total.
				if (mCardType.equals("신용카드결제")) {
					strTGubOne = "";
				} else {
					strTGubOne = "-";
				}
				
				strTGubOne += makeStringComma(mSum);

				String strTox = "합계:";

				// The signed total is left-padded to 11 characters, for example "12,000" (6 chars)
				// gets 5 spaces; totals longer than 11 characters are appended without padding.
				int jj = strTGubOne.length();
				jj = 11 - jj;
				if (strTGubOne.length() > 11) {
					strTox = strTox + strTGubOne + "\n";
				} else {
					String strZem = "";
					for (int ll = 0; ll < jj; ll++) {
						strZem += " ";
					}
					strTGubOne = strZem + strTGubOne + "\n";

					strTox += strTGubOne;
				}

				bodyList.put("Empty" + bodyList.size(), " ");
				bodyList.put("TTotal_Big" + bodyList.size(), strTox);
				bodyList.put("Line" + bodyList.size(), "--------------------------------");

				// Falls back to the MyApp sum when none was loaded, before the tax split below
				// parses the sum.
				if (TextUtils.isEmpty(mSum))
					mSum = mMyapp.getSumInXPDA();
				
				// 취소 영수증은 금액 앞에 '-'
				boolean subtract = !mCardType.equals("신용카드결제");
				
				String prefix = subtract ? "-" : "";

				int serial = 22;
				
				// Duty-free mode prints the whole sum as the supply amount with zero VAT; a mode
				// other than 0 or 1 prints neither line.
				if (mTaxMode == 0) {//면세사업자
					int amount = Integer.valueOf(mSum.replace(",", ""));

					bodyList.put("Body" + bodyList.size(), "공급가액:"+ PrintUtil.NumPad(Double.valueOf(prefix + String.valueOf(amount)), serial, 0));

					bodyList.put("Body" + bodyList.size(), "부 가 세:"+ PrintUtil.NumPad(Double.valueOf(prefix + String.valueOf(0)), serial, 0));

				} else if (mTaxMode == 1) {//과세사업자

					int totAmount = Integer.valueOf(mSum.replace(",", ""));// 합계금액
					// Taxed mode truncates the supply amount and assigns the remainder to VAT, for
					// example 11000 gives 10000 and 1000, while 10000 gives 9090 and 910.
					int afterTax = (int) (totAmount / 1.1);// 공급가액
					int tax = Integer.valueOf(mSum.replace(",", "")) - afterTax; // 세금

					bodyList.put("Body" + bodyList.size(), "공급가액:" + PrintUtil.NumPad(Double.valueOf(prefix + String.valueOf(afterTax)), serial, 0));

					bodyList.put("Body" + bodyList.size(), "부 가 세:" + PrintUtil.NumPad(Double.valueOf(prefix + String.valueOf(tax)), serial, 0));

				}

			bodyList.put("Line" + bodyList.size(), "================================");

				// The sum string, after its commas are replaced, is parsed and compared with 50000
				// to choose between the e-signature line and the no-signature-under-50,000 line.
				if (Integer.parseInt(mSum.replaceAll(",", "0")) >= 50000)
					bodyList.put("Body" + bodyList.size(), "전자서명함");
				else
					bodyList.put("Body" + bodyList.size(), "5만원이하 무서명");

				bodyList.put("Line" + bodyList.size(), "--------------------------------");
				bodyList.put("Empty" + bodyList.size(), " ");

				bodyList.put("Empty" + bodyList.size(), " ");
			    PM500PrintUtill pm500print = new  PM500PrintUtill();
			    // Any exception while building or printing is swallowed, and the task still
			    // reports true.
			    pm500print.StartPrint(bodyList, rp, pt, 1);
			}catch(Exception e){}
			
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed only if it is still showing, since the activity may
			// already have closed it.
			if (mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();
		}
	}

	private String getNowDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
		Date todayDate = new Date();
		return dateFormat.format(todayDate);
	}


    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text to "yyMMddHHmmss"; text in any other format gives an
     * empty string instead of an exception.
     */
    private  String ConvertDateTime(String payIn)
    {
	    	SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String to = "";
			try
			{
				Date from = transFormat.parse(payIn);
				SimpleDateFormat transFormat1 = new SimpleDateFormat("yyMMddHHmmss");
				to = transFormat1.format(from);
			}
			catch (ParseException e) 
			{
				to = "";
				e.printStackTrace();
			}
			return to;
    }


     /**
      * Builds the cancellation request (transaction type F2) for the loaded transaction and
      * launches the payment app through ACTION_VIEW; the reply comes back in onActivityResult.
      */
     private  void prePayCancel()
     {
		String trdtype = "F2";

     	// calTax must run first, because the amount fields below are its outputs.
     	calTax();
     	
		String requestUrl = SCHEME + "://" + HOST + "?" + "trdtype=" + trdtype + "&";

		// Taxed sales send the supply amount and surtax with zero tax-free; duty-free sales send
		// the whole sum as tax_free and zero for the rest.
		if(!mIsDutyFree)
		{
			requestUrl += (key_amount+"=" + mAmount + "&");
			requestUrl += (key_fee+"=0" + "&");
			requestUrl += (key_surtax+"=" + mTax + "&");
			requestUrl += (key_tax_free+"=0" + "&");
		}
		else
		{
			requestUrl += (key_amount+"=0" + "&");
			requestUrl += (key_fee+"=0" + "&");
			requestUrl += (key_surtax+"=0" + "&");
			requestUrl += (key_tax_free+"=" + mAmount + "&");
		}
			
		requestUrl += (key_installment+"=" + "00" + "&");
		requestUrl += (key_keyin+"=" + "" + "&");
		requestUrl += (key_cash_receipt_type+"=" + "1" + "&");
		// The original approval date (YYMMDDhhmmss from the loader) and approval number identify
		// the transaction being cancelled.
		requestUrl += (key_org_approval_date+"=" + mAuthDate + "&");// 원거래일시
		requestUrl += (key_org_approval_no+"=" + mAuthNumber + "&");// 원거래승인번호
		requestUrl += (key_catid+"=" + "DPT0TEST07" + "&");
		requestUrl += (key_business_no+"=" + "0000000000" + "&");
		requestUrl += (key_merchant_data+"=" + "" + "&");
		requestUrl += (key_reserved_field+"=" + "" + "&");
		requestUrl += (key_van_reserved+"=" + "");

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(requestUrl));
		startActivityForResult(intent, REQEST_CODE_TEST);
		
    }
 
    /**
     * Splits mSum into supply and VAT using rounding, for example 10000 gives 9091 and 909, and
     * 11000 gives 10000 and 1000; duty-free keeps the whole sum as the amount with zero tax. mSum
     * must parse as a number, or Double.parseDouble throws.
     */
    private void calTax() {
		Double takeCash = Double.parseDouble(mSum);
		if(!mIsDutyFree)
		{
			mAmount = String.valueOf((int) Math.round(takeCash / 1.1));
			mTax = String.valueOf((int) Math.round(takeCash) - Integer.parseInt(mAmount));
		}
		else
		{
			mAmount = String.valueOf((int) Math.round(takeCash));
			mTax = "0";
		}
		mTotAmount = String.valueOf(Integer.parseInt(mAmount)+ Integer.parseInt(mTax));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed launches (another result code) and other request codes are ignored;
		// a matching reply must carry a data URI.
		if (requestCode == REQEST_CODE_TEST && resultCode == RESULT_OK) {
			Uri ResultUri = data.getData();
			UpdateRecvInfo(ResultUri.toString());
		}
	}
	
	
	
	/**
	 * Parses the cancel reply the same positional way as onCreate; index 11 is the response code
	 * and index 12 the reason. Success goes to UpdateResult, and any other code shows an alert.
	 */
	private void UpdateRecvInfo(String result) {

		mCancelResult = result.split("\\&");
		// Clearing first keeps the indices aligned with this reply rather than any earlier URI.
		mArrayResult.clear();

		for(String cancelResult : mCancelResult){
			if(!TextUtils.isEmpty(cancelResult)){
				String parse_cancel_result = cancelResult.substring(cancelResult.indexOf("=")+1,cancelResult.length());
				mArrayResult.add(parse_cancel_result);
			}
		}

		// 11 - result, 6 - 할부, 14 - 승인번호, 7 - 카드번호, 13 - 승인일시
		if (mArrayResult.get(11).equals("0000")) { // 결제성공
			UpdateResult();
		}
		else
		{
			String msg = "";

			// Known codes 0020, 0021 and 0022 map specific reasons to messages; an unlisted reason
			// under these codes leaves the alert text empty, and any other code shows the raw
			// reason value.
			if (mArrayResult.get(11).equals("0020")) {
				//리더기 실행 오류 (RDI Error)
				if ((mArrayResult.get(12).equals("RDI_FAIL_MAKE_PACKET"))
						|| (mArrayResult.get(12).equals("RDI_FAIL_READ_DATA"))
						|| (mArrayResult.get(12).equals("RDI_FAIL_READ_TIMEOUT")))
					msg = "리더기 패킷 생성 오류";

			} else if (mArrayResult.get(11).equals("0021")) {
				//Van 오류 (VAN Error)
				if (mArrayResult.get(12).equals("VAN_FAIL_MAKE_PACKET"))
					msg = "VAN 패킷 생성 오류";
				else if (mArrayResult.get(12).equals("VAN_FAIL_READ_DATA"))
					msg = "VAN 데이터 읽기 오류";
				else if (mArrayResult.get(12).equals("VAN_FAIL_READ_TIMEOUT"))
					msg = "VAN 타임아웃 오류";
				else if (mArrayResult.get(12).equals("VAN_FAIL_SERVER_ERROR"))
					msg = "VAN 서버 오류";
			} else if (mArrayResult.get(11).equals("0022")) { //단말 기기 오류가 발생
				if (mArrayResult.get(12).equals("PAYMENT_CANCEL"))
					msg = "거래 취소";
				else if (mArrayResult.get(12).equals("DEVICE_ROOTING"))
					msg = "루팅된 디바이스";
				else if (mArrayResult.get(12).equals("ISNOT_DEVICE_DOWNLOAD"))
					msg = "단말기 다운로드 오류";
			} else {
				msg = mArrayResult.get(12);
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(PM500OnlyPaymentResult.this);
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.setMessage(msg);
			alert.show();
		}
	}
	

	/**
	 * Back button handler: it closes the result screen without saving anything further.
	 */
	public void onButtonClicked(View paramView) {
		switch (paramView.getId()) {
		case R.id.approval_result_back:
			finish();
			break;
		}
	}
}
