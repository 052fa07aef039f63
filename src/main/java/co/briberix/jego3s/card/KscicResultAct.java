/*
 * Shows the outcome of a card payment or cash-receipt issue and runs its cancellation through an
 * external payment app. onCreate takes one of three paths. If "recv_cancel" is "ok", it cancels at
 * once with no layout. If the call comes from the list, it loads the stored approval from the
 * local approval_list table, or from a remote approval_details query when the DB version is above
 * 19. Otherwise it reads a result map from the intent. prePayCancel sends a byte-valued request
 * map to the external app. onActivityResult then advances the stored trade number and runs
 * TaskCheckRecentlyApproval, which writes the remote van records and logs and finishes the
 * activity. The m-prefixed fields and several MyApp setters carry the shared state between these
 * steps.
 */
package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SActivity;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.Receipt;
import co.briberix.pub.util.WebLog;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 카드 결제 응답 결과 화면 */
public class KscicResultAct extends Jego3SActivity {
	/**
	 * The eight result views are bound by initViews and filled either in onCreate or in the remote
	 * list task's onPostExecute; in the direct-cancel path they stay null.
	 */
	private TextView et_Response1; // 승인일시
	private TextView et_Response2; // 대표자
	private TextView et_Response3; // 사업자번호
	private TextView et_Response4; // 거래번호
	private TextView et_Response5; // 카드번호
	private TextView et_Response6; // 할부
	private TextView et_Response7; // 승인번호
	private TextView et_Response8; // 금액

	/**
	 * Result map returned by the external app in onActivityResult; the background task's query
	 * builders and getInsertContentValue read it, so it must be set before that task starts.
	 */
	HashMap<String, String> mHashResult;
	private String mCardDeviceId = "";
	private String mStatus = "";
	private String mLicenseeName;
	/**
	 * mRecvGb equal to "ok" selects the headless cancel mode here and in onActivityResult;
	 * mCancelType picks the ReceiptNo/PosEntry/PayType branch in prePayCancel; mReceiptNo is the
	 * cash-receipt number or card number used for cash cancels.
	 */
	private String mCancelType, mPayType, mRecvGb, mReceiptNo;
	private Integer mTaxMode;
	private boolean mReissue;

	/**
	 * Request code for the Bluetooth enable prompt; the cancel call uses request code 0, and
	 * onActivityResult handles both without branching on the request code.
	 */
	private final int REQUEST_ENABLE_BT = 1;
	private SharedPreferences mPreferences;
	private MyApp mMyapp;
	private String mFranchiseNum;
	/**
	 * Created with new and used only for its getLPad and getStrMoneytoTgAmount helpers when
	 * building the cancel request.
	 */
	private KscicCardPaymentAct mKscic;
	/**
	 * True when the stored or received tax is zero; printReceipt, onActivityResult and
	 * getInsertContentValue map it to tax mode 0, and false to 1.
	 */
	private Boolean mIsDutyFree;
	private HashMap<String, String> mHm_ReciveData;
	private String mSum;
	private String mInstallment;
	private String mAuthNumber;
	/**
	 * Holds the approval date in the form the cancel request needs, yyMMddHHmmss with no
	 * separators; the result-map path instead stores the raw Authdate string unchanged.
	 */
	private String mAuthDate;
	private String mCompName;
	private String mLicenseeNumber;
	private String mTradeNumber;
	private String mCardNumber;
	private String mLicenseeOwner;
	private String mCardName;
	private String mPurchaseName;
	private String mMyDeviceName = "";
	private String mMyIP = "";
	/**
	 * mDspAuthDate is the display form "20yy-MM-dd HH:mm:ss" built from a 12-digit yyMMddHHmmss
	 * Authdate, or the stored auth_date text on the list paths.
	 */
	private String mDspAuthDate, mLicenseeAddress, mLicenseePhone, mTradeType, mCancelFlag;

	private String mMyMAC;
	/**
	 * Sets up shared state, then branches on the intent: headless cancel, list lookup, or a fresh
	 * result map; the views and the print button are filled only on the last two paths.
	 */
	@Override
	/** 본 액티비티가 생성되었을 때 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it sets mMyapp and mPreferences, which every later branch uses, and
		// preloads the trade number and licensee fields that the list and result paths may
		// overwrite.
		initVariable();
		mKscic = new KscicCardPaymentAct();
		Intent intent = getIntent();

		// The caller must supply "recv_cancel"; any value other than "ok" falls through to the
		// result screen.
		mRecvGb = intent.getStringExtra("recv_cancel");
		if( mRecvGb.equals("ok") )
		{
			mSum = intent.getStringExtra("auth_sum");
			mInstallment = intent.getStringExtra("auth_installment");
			mAuthNumber = intent.getStringExtra("auth_number");
			mAuthDate = intent.getStringExtra("auth_date");
			mCompName = intent.getStringExtra("comp_name");
			mLicenseeNumber = intent.getStringExtra("bizno");
			mTradeNumber = intent.getStringExtra("tradeno");
			// A missing "tax" extra defaults to 0, so it counts as duty-free just like an explicit
			// zero.
			mIsDutyFree = (intent.getDoubleExtra("tax", 0)==0) ? true : false;
			mCancelType = "card_cancel";
			mPayType = "card";
			// No layout is set on this path, so the activity exists only to launch the external
			// cancel and relay its result.
			prePayCancel();
			return;

		}
		setContentView(R.layout.kscic_result);
		initViews();

		mPayType = intent.getStringExtra("pay_type");
		mReceiptNo = intent.getStringExtra("receiptno");
		mTradeNumber = intent.getStringExtra("trade_number");

		LinearLayout linearLayout = (LinearLayout) findViewById( R.id.kscic_result );
		// Card cancel is the default; only pay type "cash" switches to cash cancel, and screens
		// that already show a cancellation hide the cancel button.
		mCancelType = "card_cancel";
		if(mPayType.equals("cash")) {
			linearLayout.setBackgroundResource(R.drawable.bk_title_cash_receipt_issue);
			mCancelType = "cash_cancel";
		}else if(mPayType.equals("cash_cancel")){
			linearLayout.setBackgroundResource(R.drawable.bk_title_cash_receipt_cancel);
			Button cancel = (Button) findViewById(R.id.approval_result_cancel);
			cancel.setVisibility(View.GONE);
		}else if(mPayType.equals("card_cancel")){
			linearLayout.setBackgroundResource(R.drawable.bk_title_card_withdrawal);
			Button cancel = (Button) findViewById(R.id.approval_result_cancel);
			cancel.setVisibility(View.GONE);
		}

		//리스트에서 온 경우
		if(intent.getBooleanExtra("list", false)) {
			// Above DB version 19 the data arrives asynchronously and the views are filled in
			// onPostExecute, so this path returns before the view-filling code below runs.
			if(mMyapp.getDbVersion() > 19){
				new getListItemFromSQLDB().execute();
				return;
			}
			// Fails when the local query does not return exactly one row; the activity then closes
			// after the toast.
			if (!getListItemFromLocalDB()) {
				finish();
				return;
			}
		} else {
			// The map is expected to carry Gubun, Total_amt, AuthNum, Authdate, BranchNM, BIZNO,
			// CardNo, Tax, CardName, FranchiseID and PurchaseName.
			mHm_ReciveData = (HashMap<String, String>) getIntent().getSerializableExtra("result");
			mInstallment = mHm_ReciveData.get("Gubun").toString();
			mSum = mHm_ReciveData.get("Total_amt");
			mAuthNumber = mHm_ReciveData.get("AuthNum");
			mAuthDate = mHm_ReciveData.get("Authdate").toString().substring(2);
			mCompName = mHm_ReciveData.get("BranchNM").toString();
			mLicenseeNumber = mHm_ReciveData.get("BIZNO").toString();
			mCardNumber = mHm_ReciveData.get("CardNo");
			mLicenseeOwner = mPreferences.getString("business_registration_Ceo","");

			// Replaces the value assigned a few lines above, so on this path mAuthDate holds the
			// full Authdate string as received.
			mAuthDate = mHm_ReciveData.get("Authdate");
			String dateTemp = mHm_ReciveData.get("Authdate").trim();
			// Requires at least 12 characters laid out as yyMMddHHmmss; each pair is sliced out
			// and the century prefix "20" is added to the year.
			mDspAuthDate = "20"+dateTemp.substring(0, 2) + "-" + dateTemp.substring(2, 4) + "-" + dateTemp.substring(4, 6)+" "+
					dateTemp.substring(6, 8)+":"+dateTemp.substring(8, 10)+":"+dateTemp.substring(10, 12);

			// Only a tax field of exactly twelve zeros counts as duty-free; any other text,
			// including an unpadded "0", counts as taxable.
			mIsDutyFree = (mHm_ReciveData.get("Tax").equals("000000000000")) ? true : false ;
			mCardName = mHm_ReciveData.get("CardName");
			mFranchiseNum = mHm_ReciveData.get("FranchiseID");
			mPurchaseName = mHm_ReciveData.get("PurchaseName").toString();
		}

		Button btnPrint = (Button) findViewById(R.id.approval_result_print);
		btnPrint.setOnClickListener(printClick);
		et_Response1.setText(mDspAuthDate);
		et_Response2.setText(mLicenseeOwner);
		et_Response3.setText(mLicenseeNumber);
		et_Response4.setText(mTradeNumber);

		et_Response5.setText(mCardNumber);

		// Installment is shown only for card payments; for cash and cancel screens the view keeps
		// its layout default.
		if (mPayType.equals("card")){
			et_Response6.setText(mInstallment);
		}

		et_Response7.setText(mAuthNumber);
		// The sum is parsed as an int, which drops any zero padding: "000000015000" gives 15000,
		// shown as "15,000원"; text that is not numeric throws.
		et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");

        // Scanner setup needs both conditions to match: the device name must contain the model
        // string and the configured scanner kind must name the same model.
        if(mMyapp.isUseScanner()) {
            if (mMyapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (mMyapp.getScannerKind().equals("XPDA")) MyApp.mXPDAScanner.InitObject();
            } else if (mMyapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (mMyapp.getScannerKind().equals("PM500")) PM500ScannerUtill.InitObject();
            } else if (mMyapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (mMyapp.getScannerKind().equals("PM90")) PM90ScannerUtill.InitObject();
            }
        }
	}

	/**
	 * Removes commas, returns "" for empty input, and otherwise regroups the digits by thousands:
	 * "1234567" gives "1,234,567"; non-numeric text throws NumberFormatException from parseLong.
	 */
	private String makeStringComma(String money)
	{
		money = money.replaceAll(",", "");

		if(money.length() == 0)return "";

		long v_long = Long.parseLong(money);
		DecimalFormat df = new DecimalFormat("###,###");
		String returnString = df.format(v_long);

		return returnString;
	}

	/** 멤버 변수 초기화 */
	private void initVariable() {
		mMyapp = (MyApp)getApplication();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Default trade number comes from the "card_trade_number" preference (1 if unset);
		// onActivityResult increments that preference after each successful cancel.
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
		mLicenseeName = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
		mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");
		mCardDeviceId =  mPreferences.getString("card_device_id", "");
	}

	/** 뷰 초기화 */
	private void initViews() {
		et_Response1 = (TextView) findViewById(R.id.approval_result_auth_date);
		et_Response2 = (TextView) findViewById(R.id.approval_result_licensee_name);
		et_Response3 = (TextView) findViewById(R.id.approval_result_licensee_number);
		et_Response4 = (TextView) findViewById(R.id.approval_result_trade_number);
		et_Response5 = (TextView) findViewById(R.id.approval_result_card_number);
		et_Response6 = (TextView) findViewById(R.id.approval_result_installment);
		et_Response7 = (TextView) findViewById(R.id.approval_result_auth_number);
		et_Response8 = (TextView) findViewById(R.id.approval_result_sum);
	}


    /** 버튼 클릭 */
	public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.approval_result_cancel:   //신용카드-신청취소
				prePayCancel();
					break;
			case R.id.approval_result_close: //닫기
				finish();
				break;
			default:
				break;
		}
	}
	/** 한글, 영문, 숫자 이외의 문자와 공백 제거 */
	public static String StringReplace(String str){
		// Keeps Hangul syllables, ASCII letters, digits, the characters x/f/e and whitespace, then
		// strips spaces. A stored "yyyy-MM-dd HH:mm:ss" becomes the 14-digit "yyyyMMddHHmmss".
		String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
		str = str.replaceAll(match, "");
		str = str.replaceAll(" ", "");
		str = str.replace(" ", "");

		return str;
	}


	/** KSCIC 앱을 호출하여 결제 취소 요청 **/
	private void prePayCancel() {
		// Every value is a byte array keyed by the external app's field names; the whole map is
		// passed as the "AdminInfo_Hash" extra.
		HashMap hMap = new HashMap();
		hMap.put("TelegramType", "0420".getBytes());
		hMap.put("DPTID", mCardDeviceId.getBytes());

		hMap.put("PosEntry", "S".getBytes());
		// Installment goes through getLPad with width 2 and pad "0"; the cash-cancel branch below
		// may replace this entry.
		hMap.put("PayType", mKscic.getLPad(mInstallment,2, "0").getBytes());

		// Both TotalAmount and Amount carry the full original sum, while the service, tax and free
		// amounts are encoded as zero.
		hMap.put("TotalAmount", mKscic.getStrMoneytoTgAmount(mSum));
		hMap.put("ServicAmount", mKscic.getStrMoneytoTgAmount("0"));
		hMap.put("TaxAmount", mKscic.getStrMoneytoTgAmount("0"));
		hMap.put("FreeAmount", mKscic.getStrMoneytoTgAmount("0"));
		hMap.put("AuthNum", PrintUtil.KorRPad(mAuthNumber, 12).getBytes());
		// Separators are stripped so the date is sent as bare digits, in whatever length mAuthDate
		// holds on the current path.
		hMap.put("Authdate", StringReplace(mAuthDate).getBytes());
		hMap.put("Amount", mKscic.getStrMoneytoTgAmount(mSum));
		hMap.put("Filler", "".getBytes());
		hMap.put("SignTrans", "N".getBytes());

		hMap.put("PlayType", "D".getBytes());
		hMap.put("CardType", "".getBytes());
		hMap.put("BranchNM", mCompName.getBytes());
		hMap.put("BIZNO", mLicenseeNumber.getBytes());
		hMap.put("TransType", "".getBytes());

		// These puts replace the earlier ReceiptNo, PosEntry and PayType entries, so they must
		// stay after the common fields.
		if(mCancelType.equals("card_cancel")){

			hMap.put("ReceiptNo", "X".getBytes());

		} else if(mCancelType.equals("cash_cancel")){
			// A receipt number 13 to 19 characters long is treated as a cash-card number:
			// ReceiptNo and PosEntry are sent blank and PayType is "10".
			if(mReceiptNo.length() >= 13 && mReceiptNo.length() <= 19){ //현금카드 번호로 하였을 경우 공백으로 처리
				hMap.put("ReceiptNo", "".getBytes());
				hMap.put("PosEntry", "".getBytes());
				hMap.put("PayType", "10".getBytes());
			} else {
				hMap.put("ReceiptNo", mReceiptNo.getBytes());
				hMap.put("PosEntry", "K".getBytes());

				// For other receipt numbers PayType depends on the installment text: exactly "00"
				// sends "10", anything else (including "0") sends "11".
				if (mInstallment.equals("00"))
					hMap.put("PayType", "10".getBytes());
				else
					hMap.put("PayType", "11".getBytes());
			}
		}

		String packageName;
		String cls;
		Intent kscicCardIntent;

		// API 23 and above target one package and older releases another. The launch intent is
		// only used to test whether that package is installed; the call itself uses an explicit
		// component.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			packageName = "ksnet.kscic";
			cls = "ksnet.kscic.PaymentDlg";
			kscicCardIntent = getPackageManager()
					.getLaunchIntentForPackage(packageName);
		}
		else
		{
			packageName = "ksnet.kscicpg";
			cls = "ksnet.kscicpg" + ".PaymentDlg";
			kscicCardIntent = getPackageManager()
					.getLaunchIntentForPackage(packageName);
		}

		// 기본 패키지가 없으면 ks.ksciclv 사용
		if (kscicCardIntent == null && getPackageManager().getLaunchIntentForPackage("ks.ksciclv") != null)
		{
			packageName = "ks.ksciclv";
			cls = "ks.ksciclv" + ".PaymentDlg";
		}

		// packageName is set in every branch, so this always tries a launch; if no app is
		// installed, ActivityNotFoundException produces the failure toast.
		if(!TextUtils.isEmpty(packageName))
		{
			ComponentName componentName = new ComponentName(packageName, cls);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(componentName);
			intent.putExtra("AdminInfo_Hash", hMap);
			intent.setAction("test");
			try {
				// The reply comes back through onActivityResult with request code 0.
				startActivityForResult(intent, 0);
			} catch (ActivityNotFoundException e) {
				MJToast.Show(getApplicationContext(), "앱 호출 실패");
			}
		}
	}

	/**
	 * Reads the approval named by the "auth_number" and "trade_number" extras from the local
	 * approval_list table and returns true only when exactly one row matches.
	 */
	private boolean getListItemFromLocalDB() {
		Intent intent = getIntent();
		String auth_number = intent.getStringExtra("auth_number");
		mTradeNumber = intent.getStringExtra("trade_number");
		mReissue = intent.getBooleanExtra("reissue", false);
		// The extras are concatenated directly into the SQL text.
		String sql = "SELECT * FROM approval_list " +
				"WHERE (auth_number = '"+auth_number+"' ) " +
				"AND " +
				"(trade_number = '"+mTradeNumber+"' )";
		DBManager dbManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
		dbManager.open();
		Cursor c = dbManager.selectQuery(sql);
		if (c.getCount()==1) {
			c.moveToFirst();
			MyApp mMyApp = (MyApp) getApplication();

			mTradeType = c.getString(c.getColumnIndex("trade_type"));
			mLicenseeName = c.getString(c.getColumnIndex("licensee_name"));
			mLicenseeNumber = c.getString(c.getColumnIndex("licensee_number"));
			mLicenseeOwner = c.getString(c.getColumnIndex("licensee_owner"));
			mLicenseeAddress = c.getString(c.getColumnIndex("licensee_address"));
			mLicenseePhone = c.getString(c.getColumnIndex("licensee_phone"));
			// tax_mode is compared as text, so only the string "0" marks duty-free.
			mIsDutyFree = "0".equals(c.getString(c.getColumnIndex("tax_mode")));
			mReceiptNo = c.getString(c.getColumnIndex("card_number"));

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(KscicResultAct.this).edit();

			// Empty licensee fields fall back to the office values held by MyApp and are also
			// queued in a preference editor.
			if( mLicenseeNumber.equals("") )
			{
				editor.putString( "business_registration_number", mMyApp.getOfcSn() );
				mLicenseeNumber = mMyApp.getOfcSn();
			}

			if( mLicenseeName.equals("") )
			{
				editor.putString( "business_registration_Name", mMyApp.getOfcName() );
				mLicenseeName = mMyApp.getOfcName();
			}

			if( mLicenseeOwner.equals("") )
			{
				editor.putString( "business_registration_Ceo", mMyApp.getOfcCeo() );
				mLicenseeOwner = mMyApp.getOfcCeo();
			}

			if( mLicenseeAddress.equals("") )
			{
				editor.putString( "business_registration_Address", mMyApp.getOfcAddr() );
				mLicenseeAddress = mMyApp.getOfcAddr();
			}

			if( mLicenseePhone.equals("") )
			{
				editor.putString( "business_registration_Tel", mMyApp.getOfcTel() );
				mLicenseePhone = mMyApp.getOfcTel();
			}

			mCardName = c.getString(c.getColumnIndex("card_name"));
			mCardNumber = c.getString(c.getColumnIndex("card_number"));
			mInstallment = c.getString(c.getColumnIndex("installment"));
			mAuthNumber = c.getString(c.getColumnIndex("auth_number"));
			// Stored auth_date "yyyy-MM-dd HH:mm:ss" becomes 14 digits via StringReplace, and
			// substring(2) drops the century, leaving yyMMddHHmmss for the cancel request.
			mAuthDate = StringReplace(c.getString(c.getColumnIndex("auth_date"))).substring(2);
			mDspAuthDate = c.getString(c.getColumnIndex("auth_date"));
			// The card company column also serves as the BranchNM field of a later cancel request
			// and as the purchase name.
			mCompName = c.getString(c.getColumnIndex("card_comp"));
			mCancelFlag = c.getString(c.getColumnIndex("cancel_flag"));
			mSum = c.getString(c.getColumnIndex("auth_sum"));
			mTradeNumber = c.getString(c.getColumnIndex("trade_number"));
			mPurchaseName = c.getString(c.getColumnIndex("card_comp"));
			mFranchiseNum = c.getString(c.getColumnIndex("franchise_number"));
			mTaxMode = c.getInt(c.getColumnIndex("tax_mode"));
			c.close();
			dbManager.close();
		} else {
			MJToast.Show(getApplicationContext(), "데이터 베이스에서 정보를 불러올수가 없습니다.");
			c.close();
			dbManager.close();
			return false;
		}

		return true;
	}
	/** 리스트에서 데이터 가져옴*/
	private class getListItemFromSQLDB extends AsyncTask<Void, Void, JSONArray> {
		private Integer iCnt;
		private String query;

		@Override
		protected void onPreExecute() {

			Intent intent = getIntent();
			String auth_number = intent.getStringExtra("auth_number");
			mTradeNumber = intent.getStringExtra("trade_number");
			mReissue = intent.getBooleanExtra("reissue", false);

			query = "SELECT * FROM approval_details " +
					"WHERE (auth_number = '"+auth_number+"' ) " +
					"AND " +
					"(trade_number = '"+mTradeNumber+"' )";
		}
		@Override
		protected JSONArray doInBackground(Void... w) {
			return WebUtil.getJSArraySQL(query);
		}

		@Override
		protected void onPostExecute(JSONArray jsa) {
			final MyApp mMyApp = (MyApp) getApplication();
			// A null reply leaves the screen empty with no message. An empty array makes
			// getJSONObject(0) throw JSONException, which shows the load-failure toast instead.
			if (jsa!=null) {
				try {
					mTradeType = jsa.getJSONObject(0).getString("trade_type");
					mLicenseeName = jsa.getJSONObject(0).getString("licensee_name");
					mLicenseeNumber = jsa.getJSONObject(0).getString("licensee_number");
					mLicenseeOwner = jsa.getJSONObject(0).getString("licensee_owner");
					mLicenseeAddress = jsa.getJSONObject(0).getString("licensee_address");
					mLicenseePhone = jsa.getJSONObject(0).getString("licensee_phone");
					mIsDutyFree = "0".equals(jsa.getJSONObject(0).getString("tax_mode"));
					mReceiptNo = jsa.getJSONObject(0).getString("card_number");

					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(KscicResultAct.this).edit();

					if( mLicenseeNumber.equals("") )
					{
						editor.putString( "business_registration_number", mMyApp.getOfcSn() );
						mLicenseeNumber = mMyApp.getOfcSn();
					}

					if( mLicenseeName.equals("") )
					{
						editor.putString( "business_registration_Name", mMyApp.getOfcName() );
						mLicenseeName = mMyApp.getOfcName();
					}

					if( mLicenseeOwner.equals("") )
					{
						editor.putString( "business_registration_Ceo", mMyApp.getOfcCeo() );
						mLicenseeOwner = mMyApp.getOfcCeo();
					}

					if( mLicenseeAddress.equals("") )
					{
						editor.putString( "business_registration_Address", mMyApp.getOfcAddr() );
						mLicenseeAddress = mMyApp.getOfcAddr();
					}

					if( mLicenseePhone.equals("") )
					{
						editor.putString( "business_registration_Tel", mMyApp.getOfcTel() );
						mLicenseePhone = mMyApp.getOfcTel();
					}

					mCardName = jsa.getJSONObject(0).getString("card_name");
					mCardNumber = jsa.getJSONObject(0).getString("card_number");
					// The single-digit "0" is widened so the "00" comparison in prePayCancel's
					// cash branch matches.
					mInstallment = jsa.getJSONObject(0).getString("installment");
					/*** 할부 개월은 2자리로 맞춤 */
					if(mInstallment.equals("0")) mInstallment = "00";

					mAuthNumber = jsa.getJSONObject(0).getString("auth_number");
					mAuthDate = StringReplace(jsa.getJSONObject(0).getString("auth_date")).substring(2);
					mDspAuthDate = jsa.getJSONObject(0).getString("auth_date");
					mCompName = jsa.getJSONObject(0).getString("card_comp");
					mCancelFlag = jsa.getJSONObject(0).getString("cancel_flag");
					mSum = jsa.getJSONObject(0).getString("auth_sum");
					mTradeNumber = jsa.getJSONObject(0).getString("trade_number");
					mPurchaseName = jsa.getJSONObject(0).getString("card_comp");
					mFranchiseNum = jsa.getJSONObject(0).getString("franchise_number");
					// tax_mode is read again as an int here, alongside the text comparison used
					// for mIsDutyFree.
					mTaxMode = jsa.getJSONObject(0).getInt("tax_mode");


					Button btnPrint = (Button) findViewById(R.id.approval_result_print);
					btnPrint.setOnClickListener(printClick);
					et_Response1.setText(mDspAuthDate);
					et_Response2.setText(mLicenseeOwner);
					et_Response3.setText(mLicenseeNumber);
					et_Response4.setText(mTradeNumber);
					et_Response5.setText(mCardNumber);
					if (mPayType.equals("card")) {
						et_Response6.setText(mInstallment);
					}
					et_Response7.setText(mAuthNumber);
					et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
				} catch (JSONException e) {
					e.printStackTrace();
					MJToast.Show(getApplicationContext(), "데이터 베이스에서 정보를 불러올수가 없습니다.");
				}
			}
		}
	}

	/**
	 * Printing requires an enabled Bluetooth adapter; if the adapter is off, only the enable
	 * prompt is shown and the user must press print again.
	 */
	private View.OnClickListener printClick = new View.OnClickListener() {
		public void onClick(View view) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				// Device does not support Bluetooth
				MJToast.Show(getApplicationContext(), "블루투스를 사용할 수 없습니다.");
			} else if (!mBluetoothAdapter.isEnabled()) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intent, REQUEST_ENABLE_BT);
			} else {
				printReceipt();
			}
		}
	};

	/**
	 * Asks for confirmation, then fills a Receipt from the current fields and prints it. The
	 * trade-type label comes from mPayType and the tax mode is recomputed from mIsDutyFree on each
	 * press.
	 */
	private void printReceipt() {
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Receipt rec = new Receipt(KscicResultAct.this);
				if(mPayType.equals("cash")) mTradeType = "현금영수증발행";
				else if(mPayType.equals("card")) mTradeType = "신용카드결제";
				else if(mPayType.equals("cash_cancel")) mTradeType = "현금영수증취소";
				else if(mPayType.equals("card_cancel")) mTradeType = "신용카드취소";

				if (mIsDutyFree) mTaxMode = 0;
				else mTaxMode = 1;
				rec.setReceiptItem(mTradeType,
						mReissue,
						mTradeNumber,
						mLicenseeName,
						mLicenseeNumber,
						mLicenseeOwner,
						mLicenseeAddress,
						mLicenseePhone,
						mCardName,
						mCardNumber,
						mInstallment,
						mAuthNumber,
						mAuthDate,
						mPurchaseName,
						makeStringComma(String.valueOf(Integer.valueOf(mSum))),
						mFranchiseNum,
						mTaxMode);
				rec.print();
			}
		};

		AlertDialog.Builder confirm = new AlertDialog.Builder(KscicResultAct.this);
		confirm.setTitle("알림");
		confirm.setMessage("영수증을 출력 하시겠습니까?")
				.setPositiveButton("예", dialogListener)
				.setNegativeButton("아니오", null)
				.show();
	}


	/**
	 * Handles the external app's reply. On RESULT_OK with data it records the cancel and either
	 * returns the data to the caller (headless mode) or opens the cancel result screen.
	 */
	@Override
	/** 다른 액티비티에서 결과를 받으면 처리 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The 200 ms sleep runs on the UI thread before any of the result is processed.
		if ((resultCode == RESULT_OK) && (data != null)) {
			mHashResult = (HashMap<String, String>) data.getSerializableExtra("result");
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (mHashResult != null) {
				//거래번호 증가,
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				// Both the editor and mPreferences use the default preferences, so after commit
				// the read-back gives the new value: a stored 5 becomes 6 and mTradeNumber becomes
				// "6".
				editor.putInt("card_trade_number", (mPreferences.getInt("card_trade_number", 1) + 1));
				editor.commit();
				mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));

				// The task starts here and reads mHashResult and the new mTradeNumber; its
				// onPostExecute finishes this activity in both modes.
				new TaskCheckRecentlyApproval().execute();

				if (mIsDutyFree) mTaxMode = 0;
				else mTaxMode = 1;

				// Both cash and cash_cancel pay types get the cash-receipt cancel label; every
				// other pay type gets the card cancel label.
				if (mPayType.equals("cash") || mPayType.equals("cash_cancel")) mTradeType = "현금영수증취소";
				else mTradeType = "신용카드취소";

				HashMap<String, String> receipt = new HashMap<>();
				receipt.put("tradeType", mTradeType);
				receipt.put("reissue", String.valueOf(mReissue));
				receipt.put("tradeNumber", mTradeNumber);
				receipt.put("licenseeName", mLicenseeName);
				receipt.put("licenseeNumber", mLicenseeNumber);
				receipt.put("licenseeOwner", mLicenseeOwner);
				receipt.put("licenseeAddress", mLicenseeAddress);
				receipt.put("licenseePhone", mLicenseePhone);
				receipt.put("cardName", mCardName);
				receipt.put("cardNumber", mCardNumber);
				receipt.put("installment", mInstallment);
				receipt.put("authNumber", mAuthNumber);
				receipt.put("authDate", mAuthDate);
				receipt.put("compName", mPurchaseName);
				receipt.put("sum", mSum);
				receipt.put("franchiseNum", mFranchiseNum);
				receipt.put("taxMode", String.valueOf(mTaxMode));

				Intent i = null;

				// In headless mode the data goes back to the caller through setResult, and the
				// activity closes later when the task finishes. Otherwise the cancel result screen
				// is started and this activity finishes at once.
				if( mRecvGb.equals("ok") ) {

					i = new Intent();

					i.putExtra("auth_installment", mInstallment);
					i.putExtra("auth_sum", mSum);
					i.putExtra("card_number", mCardNumber);
					i.putExtra("auth_number", mAuthNumber);
					i.putExtra("auth_date", mAuthDate);

				}
				else
				{
					i = new Intent(this, KscicCancelResultAct.class);
				}
				// Extras shared by both modes are added after the branch, so the returned intent
				// and the started screen carry the same payload.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.putExtra("result", mHashResult);
				i.putExtra("pay_type", mPayType);
				i.putExtra("trade_number", mTradeNumber);
				i.putExtra("receipt_data", receipt);

				if( mRecvGb.equals("ok") )
					setResult(RESULT_OK, i);
				else
				{
					startActivity(i);
					finish();
				}


			}
			// This toast appears whenever the reply is RESULT_OK with data, even if the result map
			// is null.
			MJToast.Show(getApplicationContext(), "성공");
		} else if((resultCode == 1) && (data != null)) {
			// resultCode 1 with data shows a message asking the user to download the merchant info
			// in the external app first.
			MJToast.Show(getApplicationContext(), "케이에스체크IC 에서 가맹점 다운로드 후 사용하시기 바랍니다");
		} else {
			MJToast.Show(getApplicationContext(), "응답값 리턴 실패");
		}
		// RESULT_CANCELED also falls into the else branch above, so a cancelled call shows both
		// the return-failure and the launch-failure toasts.
		if(resultCode == RESULT_CANCELED){
			MJToast.Show(getApplicationContext(), "앱 호출 실패");
		}
	}

	/**
	 * Fills mMyDeviceName from the telephony device id; on any exception it falls back to the
	 * advertising id, then the Wi-Fi MAC, then the device UUID. It then blanks mMyIP and mMyMAC.
	 */
	private void getCurrentIP() {
		try
		{
			TelephonyManager telephoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			mMyDeviceName = telephoneManager.getDeviceId();
		}
		catch(Exception e)
		{
			mMyDeviceName = "";

			// The fallback tests the mAdId field for emptiness but takes its value from getAdid().
			if(TextUtils.isEmpty(mMyapp.mAdId))
			{
				if(TextUtils.isEmpty(mMyapp.getWifiMac()))
				{
					mMyDeviceName = mMyapp.getDeviceUuID();
				}
				else
				{
					mMyDeviceName = mMyapp.getWifiMac();
				}
			}
			else
				mMyDeviceName = mMyapp.getAdid();
		}

		mMyIP ="";
		mMyMAC = "";
	}


	/**
	 * Background steps in order: post the van log, insert vanindata, insert vanoutdata, look up
	 * the matching slip, delete it, store the approval, and write the receive or payment log. The
	 * local insert and finish happen in onPostExecute.
	 */
	private class TaskCheckRecentlyApproval extends AsyncTask<Void, Void, Integer> {
		private final int ERR_ENCRYPT_SIGN = 0;
		private final int ERR_HASHTABLE = 1;
		private final int ERR_RESULT_PARSE = 2;
		private final int ERR_INSERT_VANOUT = 3;
		private final int ERR_INSERT_CRCARDS = 4;
		private final int ERR_UPDATE_CRCARDS = 5;

		/**
		 * Set to ERR_INSERT_VANOUT when the vanoutdata reply lacks the "[ok]" prefix; stays -1
		 * otherwise.
		 */
		private int mErrNum = -1;
		private String mCardCompanyCode = "";
		private DBManager mDbManager;
		private ApprovalListDB mSQLDBManger;
		/**
		 * data_created of the slip found by auth number, passed to the web log and cleared in the
		 * finally block.
		 */
		private String slip_data_created = null;

		@Override
		protected void onPreExecute() {}

		@Override
		protected Integer doInBackground(Void... wStr) {
			//카드리더기 결제 통신 결과를 바로 Remote에 기록.
			insertVanLog();
			// The vanindata reply is overwritten by the vanoutdata reply without being checked.
			String result = WebUtil.getSqlExec(makeInsertVaninQuery());

			result = WebUtil.getSqlExec(makeInsertVanoutQuery());
			if (!result.startsWith("[ok]")) {
				mErrNum = ERR_INSERT_VANOUT;
			}

			// Receive slips are searched first with biz mode "1". If that query returns null, the
			// search moves to payment with biz mode "0". On a receive match the same receive query
			// runs again to fill jsa2.
			String query = "SELECT * FROM receive WHERE remarks = " + mAuthNumber;
			JSONArray jsa1 = WebUtil.getJSArraySQL(query);
			mMyapp.setBxBizmode("1");
			if (jsa1 == null) {
				query = "SELECT * FROM payment WHERE remarks = " + mAuthNumber;
				mMyapp.setBxBizmode("0");
			}
			JSONArray jsa2 = WebUtil.getJSArraySQL(query);

			if (jsa2 != null) {
				try {
					JSONObject temp = jsa2.getJSONObject(0);
					mMyapp.setDealListNo(temp.getString("dealidx"));
					mMyapp.setDealDate(temp.getString("dealdate"));
					mMyapp.setSubMemo(temp.getString("submemo"));
					mMyapp.setBigo(temp.getString("remarks"));

					getCurrentIP();

					mMyapp.setMyMAC(mMyMAC);
					mMyapp.setmMyDeviceName(mMyDeviceName);
					mMyapp.setIP(mMyIP);

					mMyapp.setCCode(temp.getString("ccode"));
					mMyapp.setTypeCode(temp.getInt("dealtype"));
					mMyapp.setSubCode(temp.getInt("subcode"));
					mMyapp.setCardAmount(temp.getDouble("amount"));
					mMyapp.setCardDC(temp.getDouble("dc"));
					mMyapp.setCardFee(temp.getDouble("fee"));
					mMyapp.setCardTotal(temp.getDouble("total"));
					mMyapp.setBxRecvCode(temp.getString("nidx"));
					slip_data_created = temp.getString("data_created");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Deletes the matched slip through sql_recv_del.php, passing the biz mode and the
				// slip's nidx code copied into MyApp just above.
				String resultBx = WebUtil.getSqlFunc("sql_recv_del.php", new String[] { mMyapp.getBxBizmode(), mMyapp.getBxRecvCode() });
				if (!resultBx.startsWith("[ok]")) {
					MJToast.Show(getApplicationContext(), "다시 시도해주세요");
				}

			}

			// Above DB version 19 the approval is stored through ApprovalListDB here; at 19 or
			// below, vanApproval stores it in the local table during onPostExecute.
			if(mMyapp.getDbVersion() > 19) {
				mSQLDBManger = new ApprovalListDB();
				ContentValues values = getInsertContentValue();
				mSQLDBManger.insertQuery(values, mMyapp.getEmpCode());
			}

			// Logging uses the MyApp fields filled above: a receive log unless biz mode is "0",
			// otherwise a payment log. The listener alerts when the reply lacks "[ok]".
			if (jsa2 != null) {
				try{
					WebLog log = new WebLog( mMyapp, new WebLog.OnResultListener(){
						public void OnResult(WebLog wl, String ret, Object[] param)
						{
							if( !ret.startsWith("[ok]") )
							{
								AlertDialog.Builder confirm = new AlertDialog.Builder(KscicResultAct.this);
								confirm.setTitle("알림")
										.setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
										.setPositiveButton("확인", null)
										.show();
							}
						}
					});
					if( !mMyapp.getBxBizmode().equals("0") )
						log.writeReceiveLog("2", Integer.parseInt(mMyapp.getBxRecvCode()), mMyapp.getCCode(),
								Double.toString(mMyapp.getCardAmount()), Double.toString(mMyapp.getCardDC()), Double.toString(mMyapp.getCardFee()),
								Integer.toString(mMyapp.getTypeCode()), Integer.toString(mMyapp.getSubCode()), mMyapp.getDealListNo(), mMyapp.getDealDate(), "",
								mMyapp.getSubMemo(), Double.toString(0), Double.toString(0), mMyapp.getBigo(),
								Double.toString(mMyapp.getCardTotal()), mMyapp.getmDeviceName(), mMyapp.getMyMAC(), mMyapp.getIP(),
								"", slip_data_created, null);
					else
						log.writePaymentLog("2", Integer.parseInt(mMyapp.getBxRecvCode()), mMyapp.getCCode(),
								Double.toString(mMyapp.getCardAmount()), Double.toString(mMyapp.getCardDC()), Double.toString(mMyapp.getCardFee()),
								Integer.toString(mMyapp.getTypeCode()), Integer.toString(mMyapp.getSubCode()), mMyapp.getDealListNo(), mMyapp.getDealDate(), "",
								mMyapp.getSubMemo(), Double.toString(0), Double.toString(0), mMyapp.getBigo(),
								Double.toString(mMyapp.getCardTotal()), mMyapp.getmDeviceName(), mMyapp.getMyMAC(), mMyapp.getIP(),
								"", slip_data_created, null);
				} catch(Exception e) {
					e.printStackTrace();
				} finally {

				// The finally block empties the shared MyApp slip fields, whether or not the log
				// call threw.
				mMyapp.setDealListNo("");
				mMyapp.setDealDate("");
				mMyapp.setSubMemo("");
				mMyapp.setBigo("");

				mMyapp.setMyMAC("");
				mMyapp.setmMyDeviceName("");
				mMyapp.setIP("");

				mMyapp.setCCode("");
				mMyapp.setTypeCode(0);
				mMyapp.setSubCode(0);
				mMyapp.setCardAmount(0.0);
				mMyapp.setCardDC(0.0);
				mMyapp.setCardFee(0.0);
				mMyapp.setCardTotal(0.0);
				mMyapp.setBxRecvCode("");
				slip_data_created = "";

				}
			}


			return 1;
		}



		/**
		 * Posts the new approval number with fixed field values to the van log endpoint and
		 * ignores the reply.
		 */
		private void insertVanLog(){
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("dpt_no", ""));
			nameValuePairs.add(new BasicNameValuePair("appv_no", mHashResult.get("AuthNum")));
			nameValuePairs.add(new BasicNameValuePair("appv_type", "-1"));
			nameValuePairs.add(new BasicNameValuePair("app_code", "088"));
			WebUtil.getResposeToString( "http://pos-vendor.example/manage/vanLogProcess.php", nameValuePairs );
		}

		/** vanoutdata 저장 쿼리 생성 **/
		private String makeInsertVanoutQuery() {
			// Stays "" when the MAX(code) query returns null or its reply cannot be parsed.
			String maxcode = "";
			try {
				// This runs after the vanindata insert in doInBackground, so the maximum code is
				// read after that row was written.
				JSONArray jsa = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata");
				if (jsa != null) maxcode = jsa.getJSONObject(0).getString("MAX(code)");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Office code and employee code are inserted unquoted. Both timestamps come from the
			// database server's NOW(), and the trade number fills both dealidx and tradeno.
			String str = "INSERT INTO vanoutdata (" +
					"ocode, " +
					"dealidx, " +
					"response, " +
					"agreedate, " +
					"agreeweek, " +
					"agreeno, " +
					"outcom, " +
					"memno, " +
					"memcom, " +
					"tradeno, " +
					"data_created, " +
					"data_creator, " +
					"data_updated, " +
					"data_updater) " +
					"VALUES ( " +
					mMyapp.getOfcCodeStr() +
					" , '"+mTradeNumber+"', " +	//dealidx
					"'"+mStatus+"', " +	//response
					"'"+mHashResult.get("Authdate").toString()+"', " + //agreedate
					"'"+maxcode+"', " +	//agreeweek
					"'"+mHashResult.get("AuthNum")+"', " + //agreeno
					"'"+mHashResult.get("CardName")+"', " +	//outcom
					"'"+mHashResult.get("FranchiseID")+"', " + //memno
					"'"+mHashResult.get("PurchaseName")+"', " +	//memcom
					"'"+mTradeNumber+"', " +	//tradeno
					" DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s') , " +
					" " + mMyapp.getEmpCode() + " , " +	//data_creator
					" DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s') , " +
					" " + mMyapp.getEmpCode() + ")";

			return str;
		}

		private String makeInsertVaninQuery() {
			// The fixed values are cashcard '1', cardgu 'A', blank sno/danno/yearmon and price 0;
			// the installment goes in allot and the card, auth number and date come from the
			// result map.
			String str = "INSERT INTO vanindata (" +
					"ocode, " +
					"dealidx, " +
					"cashcard, " +
					"sno, " +		//거래된 단말기 번호 빈값
					"danno, " +	 // 빈값
					"cardgu, " +
					"cardno, " +
					"yearmon, " +
					"price, " +
					"allot, " +  //할부 개월
					"agreeno, " +
					"agreedate, " +
					"data_created, " +
					"data_creator, " +
					"data_updated, " +
					"data_updater) " +
					"VALUES ( " +
					mMyapp.getOfcCodeStr() +
					" , '" + mTradeNumber + "', " +	//dealidx
					"'1', " +
					"'', " +	// sno
					"'', " +
					"'A', " +
					"'"+mHashResult.get("CardNo")+"', " +
					"'', " +
					" 0, "+
					"'"+mInstallment.toString()+"', " +
					"'"+mHashResult.get("AuthNum")+"', " + //agreeno
					"'"+mHashResult.get("Authdate")+"', " + //agreedate
					" DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s') , " +
					" " + mMyapp.getEmpCode() + " , " +
					" DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s') , " +
					" " + mMyapp.getEmpCode() + ")";

			return str;
		}

		/** 결제 내역 기록 **/
		private void vanApproval() {
			// Writes through DBManager only at DB version 19 or below, on the UI thread because
			// onPostExecute calls it.
			if(mMyapp.getDbVersion() <= 19) {
				mDbManager = new DBManager(KscicResultAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
				mDbManager.open();
				mDbManager.insertQuery("approval_list", getInsertContentValue());
				mDbManager.close();
			}
		}

		/**
		 * Finishes the activity regardless of the returned value or mErrNum, so no result view
		 * remains open after a cancel.
		 */
		@Override
		protected void onPostExecute(Integer result) {

			vanApproval();
			finish(); //결제 종료하고 결과창은 표시하지 않음.
		}
		/** contentValue에 결제 결과 데이터 삽입 **/
		private ContentValues getInsertContentValue() {
			// Builds the approval row from the result map and current fields. The licensee fields
			// are reloaded from preferences and empty ones are filled from MyApp and committed.
			ContentValues value = new ContentValues();
			SimpleDateFormat mSimpleDateFormat;
			mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			Date currentTime = new Date();
			String date;
			date = mSimpleDateFormat.format(currentTime);
			// These assignments overwrite the activity's licensee fields, so later reads of them
			// see the preference or office values.
			mLicenseeNumber = mPreferences.getString("business_registration_number", "");
			mCompName = mPreferences.getString("business_registration_Name", "");
			mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
			mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
			mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
			value.put("trade_number", mTradeNumber);

			SharedPreferences.Editor editor = mPreferences.edit();

			if( mLicenseeNumber.equals("") )
			{
				editor.putString( "business_registration_number", mMyapp.getOfcSn() );
				mLicenseeNumber = mMyapp.getOfcSn();
			}

			if( mCompName.equals("") )
			{
				editor.putString( "business_registration_Name", mMyapp.getOfcName() );
				mCompName = mMyapp.getOfcName();
			}

			if( mLicenseeOwner.equals("") )
			{
				editor.putString( "business_registration_Ceo", mMyapp.getOfcCeo() );
				mLicenseeOwner = mMyapp.getOfcCeo();
			}

			if( mLicenseeAddress.equals("") )
			{
				editor.putString( "business_registration_Address", mMyapp.getOfcAddr() );
				mLicenseeAddress = mMyapp.getOfcAddr();
			}

			if( mLicenseePhone.equals("") )
			{
				editor.putString( "business_registration_Tel", mMyapp.getOfcTel() );
				mLicenseePhone = mMyapp.getOfcTel();
			}
			editor.commit();

			// Converts the result's 12-digit yyMMddHHmmss Authdate to "20yy-MM-dd HH:mm:ss", the
			// form the list loaders later feed back through StringReplace.
			String dateTemp = mHashResult.get("Authdate").trim();
			String mTrade_date = "20"+dateTemp.substring(0, 2) + "-" + dateTemp.substring(2, 4) + "-" + dateTemp.substring(4, 6)+" "+
					dateTemp.substring(6, 8)+":"+dateTemp.substring(8, 10)+":"+dateTemp.substring(10, 12);

			mPurchaseName = mHashResult.get("PurchaseName").trim();

			value.put("licensee_name", mCompName);
			value.put("licensee_number", mLicenseeNumber);
			value.put("licensee_owner", mLicenseeOwner);
			value.put("licensee_address", mLicenseeAddress);
			value.put("licensee_phone", mLicenseePhone);

			// Only pay type "cash" gets the cash-receipt cancel label; every other pay type is
			// stored as a card cancel.
			value.put("trade_type", mPayType.equals("cash") ? "현금영수증취소" : "신용카드취소");
			value.put("card_name", mHashResult.get("PurchaseName").toString());
			value.put("card_number", mHashResult.get("CardNo").toString());
			value.put("installment", mInstallment); // 할부개월 수
			value.put("auth_number", mHashResult.get("AuthNum").toString());
			value.put("trade_number", mTradeNumber);
			value.put("auth_date", mTrade_date); //yyyy-MM-dd HH:mm:ss
			value.put("card_comp", mHashResult.get("PurchaseName").toString());
			// cancel_flag keeps the original approval's number, while auth_number holds the new
			// number returned by the cancel.
			value.put("cancel_flag", mAuthNumber);
			// Integer.valueOf requires mSum to be plain digits; zero padding is accepted and
			// dropped.
			value.put("auth_sum", Integer.valueOf(mSum));
			value.put("franchise_number", "");
			value.put("tax_mode", mIsDutyFree ? 0 : 1); //면세 0, 과세 1
			value.put("remarks", "");

			return value;
		}
	}
}
