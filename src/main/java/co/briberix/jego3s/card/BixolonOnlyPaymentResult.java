package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import co.briberix.pub.util.WebLog;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled once, either from a fresh result or from a stored record, and then read
 * unchanged by the print and cancel actions.
 */
public class BixolonOnlyPaymentResult extends Jego3SActivity {
	private Dialog mDialog;
	private String mPurchaseName;
	private SharedPreferences mPreferences;
	private String mTradeNumber;
	private boolean mReissue;
	private String mAuthDate;
	private String mAuthNumber;
	private String mLicenseeName;
	private String mLicenseeNumber;
	private String mLicenseeOwner;
	private String mCardNumber;
	private String mInstallment;
	private String mCardName;
	/**
	 * Defaults to 1. defineSendData treats 1 as taxed (taxExemption "0") and 0 as exempt
	 * (taxExemption equal to the sum); for any other value it leaves those three attributes out.
	 */
	private Integer mTaxMode = Integer.valueOf(1);
	private String mCompName;
	private String mSum;
	private String mVat;
	private String mTradeType;
	private String mReceiptNo;
	private String mRecvGb;
	private String mCancelFlag;
	private String mStatus = "";
	private String mMyIP;
	private String mMyMAC;
	/**
	 * Empty until a result is parsed, and a length above 1 counts as a usable result. Index 22
	 * feeds mSum, 14 the approval number, 10 the yyMMddHHmmss approval time, 24 the card number,
	 * 23 installments, and 2 decides payment versus cancel.
	 */
	private String[] mBxResult = new String[0];
	private TextView et_Response1;
	private TextView et_Response2;
	private TextView et_Response3;
	private TextView et_Response4;
	private TextView et_Response5;
	private TextView et_Response6;
	private TextView et_Response7;
	private TextView et_Response8;
	/**
	 * Matches the literal request code 1 that printClick passes when it asks the user to switch
	 * Bluetooth on.
	 */
	private final int REQUEST_ENABLE_BT = 1;
	private String mLicenseeAddress;
	private String mLicenseePhone;
	private String mCardDeviceId = "";
	private String mFranchiseNum;
	/**
	 * Sent as the logo contents in makeBixolon. Both logo paths stay empty strings in this class.
	 */
	private String TOP_LOGO_IMAGE_PATH = "";
	private String BOTTOM_LOGO_IMAGE_PATH = "";
	/**
	 * Set by createFileBackgroundImage to the written PNG path, or to null when writing fails.
	 */
	private String strPathBackground = "";
	/**
	 * True when the stored tax_mode is "0"; set only by the two list-loading paths.
	 */
	private Boolean mIsDutyFree;
	private MyApp mMyapp;
	private String mCardType = "";
	private String mAuthNum = "";
	/**
	 * Remarks text from approval_details. makeBixolon splits it on ':' and expects "sale" first
	 * and a tax-free amount second.
	 */
	private String mRemarks = "";
	private String mScreenType = "";
	/**
	 * "0" for a payment and "1" for a cancel. It decides whether the cancel button is shown and is
	 * written as cashcard in the vanin insert.
	 */
	private String mPayType = "";
	/**
	 * Human-readable approval time shown in the first result field, in the form 20yy-MM-dd
	 * HH:mm:ss.
	 */
	private String mDspAuthDate;
	/**
	 * Copied from the matched payment or receive row, passed to the log call, then cleared with
	 * the other shared values.
	 */
	private String slip_data_created = "";
	private Button btnCancel;
	private String mMyDeviceName;

	/**
	 * Routes on the "list" extra. True reloads a stored record, and false parses a result
	 * delivered in the Intent data. The display block at the end serves local-list mode and parsed
	 * results, while remote-list mode returns early and fills the views in
	 * getListItemFromSQLDB.onPostExecute.
	 */
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Must run first because every later step reads mPreferences or mMyapp.
		initVariable();
		Intent localIntent = getIntent();

		setContentView(R.layout.bixolon_result);
		// Views are bound before any branch can write text to them, including the async
		// remote-list path.
		initViews();
		// Replaces the value initVariable read from "pg_card_device_kind_name". This key is what
		// later goes out as terminalID.
		mCardDeviceId = mPreferences.getString("card_device_id", "");

		mReceiptNo = localIntent.getStringExtra("receiptno");
		// TaskBxDataSave.onPostExecute later stores this number plus one, so the next transaction
		// gets the next value.
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));

		LinearLayout localLinearLayout = (LinearLayout) findViewById(R.id.bixolon_result);

		// The scanner is initialised only when both the device name contains the model string and
		// the configured scanner kind names the same model.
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

		// Above version 19 the record lives in the remote table. The query runs asynchronously and
		// this method returns, so the common display block below does not run.
		if (localIntent.getBooleanExtra("list", false)) {
			if (this.mMyapp.getDbVersion() > 19) {
				new getListItemFromSQLDB().execute(new Void[0]);
				return;
			}
			// A failed lookup has already shown a toast, so the screen just closes.
			if (!getListItemFromLocalDB()) {
				finish();
				return;
			}
		} else {
			// The whole query part of the returned URI is parsed as one JSON object.
			if (localIntent.getData() != null) {
				String query = localIntent.getData().getQuery();

				try {
					JSONObject resultObject = new JSONObject(query);
					// The result is split before receivedEndFlag runs, because its Cancel and
					// PaymentError messages read mBxResult[12] and [13].
					this.mBxResult = receivedIntentData(resultObject).split(";");
					// Anything but "Finish" shows a failure dialog and closes on confirm. This
					// includes the empty string returned when resultContents is missing.
					if (!receivedEndFlag(resultObject).equals("Finish")) {
						new AlertDialog.Builder(this).setTitle("결제 실패 알림")
								.setMessage(receivedEndFlag(resultObject))
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										finish();
									}
								}).show();
						return;
					}
				} catch (JSONException localJSONException) {
					localJSONException.printStackTrace();
				}
			}

			// Splitting an empty response gives a one-element array, so this check treats that
			// case as no result.
			if (this.mBxResult.length > 1) {
				this.mTradeType = this.mBxResult[12].trim();

				this.mInstallment = this.mBxResult[23];

				this.mSum = this.mBxResult[22];

				this.mAuthNumber = this.mBxResult[14];

				this.mAuthDate = this.mBxResult[10];

				this.mCompName = this.mPreferences.getString("business_registration_Name", "");
				this.mLicenseeNumber = this.mPreferences.getString("business_registration_number", "");
				this.mCardNumber = this.mBxResult[24];

				this.mLicenseeOwner = this.mPreferences.getString("business_registration_Ceo", "");

				String authDate = this.mBxResult[10];

				this.mDspAuthDate = ("20" + authDate.substring(0, 2) + "-" + authDate.substring(2, 4) + "-" + authDate.substring(4, 6)
						+ " " + authDate.substring(6, 8) + ":" + authDate.substring(8, 10) + ":" + authDate.substring(10, 12));

				// prePayCancel stores the tax mode in MyApp before launching a cancellation. It is
				// taken once here and reset to -1 so a later result does not reuse it.
				if (this.mMyapp.getBxTaxMode() > -1) {
					this.mTaxMode = Integer.valueOf(this.mMyapp.getBxTaxMode());
					this.mMyapp.setBxTaxMode(-1);
				}
				this.mCardName = this.mBxResult[17];
				this.mFranchiseNum = this.mBxResult[16];
				this.mPurchaseName = this.mBxResult[20];

				// Only "0210" counts as a payment, and any other value is labelled a cancel. For a
				// cancel, mAuthNum keeps the approval number and is later stored as cancel_flag,
				// so a non-empty cancel_flag marks a cancel when the record is reloaded.
				this.mCardType = (this.mBxResult[2].equals("0210") ? "신용카드결제" : "신용카드취소");

				this.mPayType = (this.mBxResult[2].equals("0210") ? "0" : "1");
				this.mAuthNum = (!this.mBxResult[2].equals("0210") ? this.mBxResult[14] : "");

				// An "X" flag ends the screen with the error code in a toast, before anything is
				// saved.
				if (this.mBxResult[7].equals("X")) {
					MJToast.Show(getApplicationContext(), "[" + this.mBxResult[12].trim() + "] 오류가 발생하여 처리가 되지 않았습니다.");

					finish();
					return;
				}

				// Saving runs in the background while the display block below fills the views.
				new TaskBxDataSave().execute(new Void[0]);
			}
		}

		// Outside list mode, with no usable result, there is nothing to show.
		if ((!localIntent.getBooleanExtra("list", false)) && (this.mBxResult.length <= 1)) {
			finish();
		} else {
			((Button) findViewById(R.id.approval_result_print)).setOnClickListener(this.printClick);
			// Only payments can be cancelled, so the cancel button is hidden for cancel records.
			if (this.mPayType.equals("0"))
				this.btnCancel.setVisibility(View.VISIBLE);
			else {
				this.btnCancel.setVisibility(View.GONE);
			}
			this.et_Response1.setText(this.mDspAuthDate);
			this.et_Response2.setText(this.mLicenseeOwner);
			this.et_Response3.setText(this.mLicenseeNumber);
			this.et_Response4.setText(this.mTradeNumber);
			this.et_Response5.setText(this.mCardNumber);
			this.et_Response6.setText(this.mInstallment);
			this.et_Response7.setText(this.mAuthNumber);
			// parseInt strips leading zeros before grouping, so "0015000" becomes 15000 and
			// displays as "15,000원".
			this.et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(this.mSum))) + "원");
		}
	}

	/**
	 * Reads Attributes.resultOfPayment from the nested resultContents JSON and turns it into
	 * "Finish" or a message to show. Unknown values and a missing resultContents both give "".
	 */
	private String receivedEndFlag(JSONObject paramJSONObject) {
		String result = "";
		JSONObject localJSONObject = null;
		try {
			// resultContents holds JSON as text, so it is parsed a second time.
			if (!paramJSONObject.isNull("Contents.resultContents")) {
				String contents = "" + paramJSONObject.getString("Contents.resultContents");
				localJSONObject = new JSONObject(contents);
				String payResult = localJSONObject.getString("Attributes.resultOfPayment");
				// Trimmed so that padded values still match the case labels.
				payResult = payResult.trim();
				int resultCode = -1;
				switch (payResult) {
				case "DeviceError":
					resultCode = 3;
					break;
				case "EMVFail":
					resultCode = 4;
					break;
				case "errorNeedsVersionUpdate":
					resultCode = 5;
					break;
				case "PaymentError":
					resultCode = 2;
					break;
				case "Cancel":
					resultCode = 1;
					break;
				case "Finish":
					resultCode = 0;
					break;
				// Leaves resultCode at -1, which matches no case below, so the result stays "".
				default:
					break;
				}
				switch (resultCode) {
				case 0:
					result = "Finish";
					break;
				case 1:
				case 2:
					// Cancel and PaymentError show the response code and message fields from the
					// split result.
					result = this.mBxResult[12] + " " + this.mBxResult[13];
					break;
				case 3:
					result = "장치 접속에 실패하였습니다.\n다시 결제하시기 바랍니다.";
					break;
				case 4:
					result = "EMV 완료 거래가 실패하였습니다.\n결제 완료 처리는 되나 자동으로 취소됩니다.\n다시 결제하시기 바랍니다.";
					break;
				case 5:
					result = "ICpay App 업데이트가 필요합니다.\n업데이트 후 다시 결제하시기 바랍니다.";
					break;
				}
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}

		return result;
	}

	/**
	 * Joins the payment response string and the optional connection result, each followed by a
	 * newline. Because onCreate splits on ';', the first newline ends up inside the last field of
	 * the response. Returns "" when neither part exists.
	 */
	private String receivedIntentData(JSONObject paramJSONObject) {
		String str = "";
		try {
			JSONObject localJSONObject;
			if (!paramJSONObject.isNull("Contents.resultContents")) {
				String contents = "" + paramJSONObject.getString("Contents.resultContents");
				localJSONObject = new JSONObject(contents);
				str = "" + localJSONObject.getString("Attributes.resultOfResponseInPayment");
				str = str + "\n";
			}
			if (!paramJSONObject.isNull("Contents.config")) {
				String config = "" + paramJSONObject.getString("Contents.config");
				localJSONObject = new JSONObject(config);
				if (!localJSONObject.isNull("Attributes.resultOfConnection"))
					str = str + localJSONObject.getString("Attributes.resultOfConnection") + "\n";
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		return str;
	}

	/**
	 * Commas are removed first so input that is already formatted works: "1,234,567" gives 1234567
	 * and then "1,234,567". Empty input returns "", and a negative value such as "-5000" becomes
	 * "-5,000".
	 */
	private String makeStringComma(String paramString) {
		paramString = paramString.replaceAll(",", "");
		if (paramString.length() == 0)
			return "";
		return new DecimalFormat("###,###").format(Long.parseLong(paramString));
	}

	/**
	 * Caches the application object and default preferences, and seeds the business fields from
	 * saved settings. The list loaders may overwrite these later.
	 */
	private void initVariable() {
		this.mMyapp = ((MyApp) getApplication());
		this.mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.mTradeNumber = Integer.toString(this.mPreferences.getInt("card_trade_number", 1));
		this.mLicenseeName = this.mPreferences.getString("business_registration_Name", "");
		this.mLicenseeOwner = this.mPreferences.getString("business_registration_Ceo", "");
		this.mLicenseeAddress = this.mPreferences.getString("business_registration_Address", "");
		this.mLicenseePhone = this.mPreferences.getString("business_registration_Tel", "");
		this.mLicenseeNumber = this.mPreferences.getString("business_registration_number", "");
		this.mCardDeviceId = this.mPreferences.getString("pg_card_device_kind_name", "");
	}

	/**
	 * Binds the eight result text fields in display order, plus the cancel button.
	 */
	private void initViews() {
		this.et_Response1 = ((TextView) findViewById(R.id.approval_result_auth_date));

		this.et_Response2 = ((TextView) findViewById(R.id.approval_result_licensee_name));

		this.et_Response3 = ((TextView) findViewById(R.id.approval_result_licensee_number));

		this.et_Response4 = ((TextView) findViewById(R.id.approval_result_trade_number));

		this.et_Response5 = ((TextView) findViewById(R.id.approval_result_card_number));

		this.et_Response6 = ((TextView) findViewById(R.id.approval_result_installment));

		this.et_Response7 = ((TextView) findViewById(R.id.approval_result_auth_number));

		this.et_Response8 = ((TextView) findViewById(R.id.approval_result_sum));

		this.btnCancel = ((Button) findViewById(R.id.approval_result_cancel));
	}

	/**
	 * Dispatches the cancel and close buttons by view id. Other ids do nothing.
	 */
	public void mOnClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.approval_result_cancel:
			prePayCancel();
			break;
		case R.id.approval_result_close:
			finish();
		}
	}

	public void onButtonClicked(View paramView) {
		switch (paramView.getId()) {
		case R.id.approval_result_back:
			finish();
			break;
		}
	}

	/**
	 * Keeps Hangul syllables, digits, ASCII letters and whitespace, then removes spaces. Applied
	 * to a stored auth_date of the form "20yy-MM-dd HH:mm:ss", it yields "20yyMMddHHmmss".
	 */
	public static String StringReplace(String paramString) {
		paramString = paramString.replaceAll("[^가-힣xfe0-9a-zA-Z\\s]", "");
		paramString = paramString.replaceAll(" ", "");

		return paramString.replace(" ", "");
	}

	/**
	 * Doubles backslashes and single quotes for use inside a quoted SQL literal, so "a'b" becomes
	 * "a''b". A null input turns into the text "null".
	 */
	private static String escapeSqlString(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Returns a trimmed integer or decimal, with an optional minus sign, unquoted. Anything else
	 * becomes an escaped, quoted string, so "00123" stays 00123 while "12a" becomes '12a'.
	 */
	private static String sqlNumberLiteral(String value) {
		String trimmed = String.valueOf(value).trim();
		if (trimmed.matches("-?[0-9]+(\\.[0-9]+)?")) {
			return trimmed;
		}
		return "'" + escapeSqlString(value) + "'";
	}

	/**
	 * Starts a cancellation of the shown approval. The tax mode is parked in MyApp so that the
	 * onCreate handling the returned result can restore it.
	 */
	private void prePayCancel() {
		this.mMyapp.setBxTaxMode(this.mTaxMode.intValue());
		String str = "paymentApp://?" + defineSendData();
		Intent localIntent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
		// A null launch intent means the payment app is not installed.
		if (localIntent == null) {
			MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
			return;
		}
		localIntent.setData(Uri.parse(str));
		localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 100. This activity finishes right after the launch, so it consumes no
		// result itself.
		startActivityForResult(localIntent, 100);
		finish();
	}

	/**
	 * Loads the single local approval_list row matching the auth_number and trade_number extras.
	 * Zero or several matches show a toast and return false, and the caller then closes the
	 * screen.
	 */
	private boolean getListItemFromLocalDB() {
		String authNumber = getIntent().getStringExtra("auth_number");
		this.mTradeNumber = getIntent().getStringExtra("trade_number");
		this.mReissue = getIntent().getBooleanExtra("reissue", false);
		String query = "SELECT * FROM approval_list WHERE (auth_number = " + DatabaseUtils.sqlEscapeString(String.valueOf(authNumber)) + " )" + " AND (" + "trade_number"
				+ " = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.mTradeNumber)) + " )";

		DBManager localDBManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
		localDBManager.open();
		Cursor localCursor = localDBManager.selectQuery(query);
		if (localCursor.getCount() == 1)
			localCursor.moveToFirst();
		else {
			MJToast.Show(getApplicationContext(), "데이터 베이스에서 정보를 불러올수가 없습니다.");
			localCursor.close();
			localDBManager.close();
			return false;
		}
		MyApp localMyApp = (MyApp) getApplication();
		this.mTradeType = localCursor.getString(localCursor.getColumnIndex("trade_type"));
		this.mLicenseeName = localCursor.getString(localCursor.getColumnIndex("licensee_name"));
		this.mLicenseeNumber = localCursor.getString(localCursor.getColumnIndex("licensee_number"));
		this.mLicenseeOwner = localCursor.getString(localCursor.getColumnIndex("licensee_owner"));
		this.mLicenseeAddress = localCursor.getString(localCursor.getColumnIndex("licensee_address"));
		this.mLicenseePhone = localCursor.getString(localCursor.getColumnIndex("licensee_phone"));
		// A tax_mode of "0" marks the record as duty-free.
		this.mIsDutyFree = Boolean.valueOf(localCursor.getString(localCursor.getColumnIndex("tax_mode")).equals("0"));
		this.mReceiptNo = localCursor.getString(localCursor.getColumnIndex("card_number"));

		// Any empty business field falls back to the office value held in MyApp, so the receipt
		// never prints an empty supplier name or number.
		SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		if (this.mLicenseeNumber.equals("")) {
			localEditor.putString("business_registration_number", localMyApp.getOfcSn());
			this.mLicenseeNumber = localMyApp.getOfcSn();
		}
		if (this.mLicenseeName.equals("")) {
			localEditor.putString("business_registration_Name", localMyApp.getOfcName());
			this.mLicenseeName = localMyApp.getOfcName();
		}
		if (this.mLicenseeOwner.equals("")) {
			localEditor.putString("business_registration_Ceo", localMyApp.getOfcCeo());
			this.mLicenseeOwner = localMyApp.getOfcCeo();
		}
		if (this.mLicenseeAddress.equals("")) {
			localEditor.putString("business_registration_Address", localMyApp.getOfcAddr());
			this.mLicenseeAddress = localMyApp.getOfcAddr();
		}
		if (this.mLicenseePhone.equals("")) {
			localEditor.putString("business_registration_Tel", localMyApp.getOfcTel());
			this.mLicenseePhone = localMyApp.getOfcTel();
		}
		this.mCardName = localCursor.getString(localCursor.getColumnIndex("card_name"));
		this.mCardNumber = localCursor.getString(localCursor.getColumnIndex("card_number"));
		this.mInstallment = localCursor.getString(localCursor.getColumnIndex("installment"));

		this.mAuthNumber = localCursor.getString(localCursor.getColumnIndex("auth_number"));
		// Reduced to yyMMddHHmmss, the same shape as mBxResult[10], so defineSendData can take its
		// first six characters as the date.
		this.mAuthDate = StringReplace(localCursor.getString(localCursor.getColumnIndex("auth_date"))).substring(2);

		this.mDspAuthDate = localCursor.getString(localCursor.getColumnIndex("auth_date"));
		this.mCompName = localCursor.getString(localCursor.getColumnIndex("card_comp"));
		this.mCancelFlag = localCursor.getString(localCursor.getColumnIndex("cancel_flag"));
		this.mSum = localCursor.getString(localCursor.getColumnIndex("auth_sum"));

		this.mTradeNumber = localCursor.getString(localCursor.getColumnIndex("trade_number"));
		// card_comp feeds both the company name and the purchaser line on the receipt.
		this.mPurchaseName = localCursor.getString(localCursor.getColumnIndex("card_comp"));
		this.mFranchiseNum = localCursor.getString(localCursor.getColumnIndex("franchise_number"));
		this.mTaxMode = Integer.valueOf(localCursor.getInt(localCursor.getColumnIndex("tax_mode")));

		// An empty cancel_flag means a payment. getInsertContentValue writes the approval number
		// into this column only for cancels.
		this.mCardType = (localCursor.getString(localCursor.getColumnIndex("cancel_flag")).equals("") ? "신용카드결제"
				: "신용카드취소");

		this.mPayType = (localCursor.getString(localCursor.getColumnIndex("cancel_flag")).equals("") ? "0" : "1");

		localCursor.close();
		localDBManager.close();

		return true;
	}

	/**
	 * Offers to open the store page for the payment app. Both buttons dismiss the dialog kept in
	 * mDialog.
	 */
	private AlertDialog createDialog() {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this, 3);
		localBuilder.setTitle("알림");
		localBuilder.setMessage("BIXOLON앱을 설치하시겠습니까?");
		localBuilder.setCancelable(true);
		localBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				Intent localIntent = new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=com.bixolon.icpayksn"));
				BixolonOnlyPaymentResult.this.startActivity(localIntent);
				BixolonOnlyPaymentResult.this.setDismiss(BixolonOnlyPaymentResult.this.mDialog);
			}
		});
		localBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				BixolonOnlyPaymentResult.this.setDismiss(BixolonOnlyPaymentResult.this.mDialog);
			}
		});
		return localBuilder.create();
	}

	/**
	 * Ignores a null dialog and one that is already hidden.
	 */
	private void setDismiss(Dialog paramDialog) {
		if ((paramDialog != null) && (paramDialog.isShowing()))
			paramDialog.dismiss();
	}

	/**
	 * With no Bluetooth adapter it shows a toast. A disabled adapter triggers the system enable
	 * request, and only an enabled adapter proceeds to printReceipt.
	 */
	private View.OnClickListener printClick = new View.OnClickListener() {
		public void onClick(final View paramAnonymousView) {
			BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (localBluetoothAdapter == null) {
				MJToast.Show(BixolonOnlyPaymentResult.this.getApplicationContext(), "블루투스를 사용할 수 없습니다.");
			} else if (!localBluetoothAdapter.isEnabled()) {
				Intent localIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
				BixolonOnlyPaymentResult.this.startActivityForResult(localIntent, 1);
			} else
				BixolonOnlyPaymentResult.this.printReceipt();
		}
	};

	/**
	 * Without the payment app, shows a toast and the install dialog. Otherwise it asks for
	 * confirmation before building and sending the print request.
	 */
	private void printReceipt() {
		Intent localIntent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
		if (localIntent == null) {
			MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");

			this.mDialog = createDialog();
			this.mDialog.show();
		} else {
			new AlertDialog.Builder(this).setTitle("알림").setMessage("영수증을 출력 하시겠습니까?")
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
							BixolonOnlyPaymentResult.this.makeBixolon(1);
							BixolonOnlyPaymentResult.this.finish();
						}
					}).setNegativeButton("아니오", null).show();
		}
	}

	/**
	 * Issue time printed on the receipt, formatted as yyyy.MM.dd HH:mm:ss.
	 */
	private String getNowDate() {
		long l = System.currentTimeMillis();
		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
		return localSimpleDateFormat.format(new Date(l));
	}

	/**
	 * Builds the print request as one JSON object: printer address, result routing, terminal info,
	 * numbered printText(n) sections, logos and print options. It sends the request to the payment
	 * app through the same URI scheme and then finishes.
	 */
	private void makeBixolon(int paramInt) {
		JSONObject localJSONObject = new JSONObject();
		JSONObject section = new JSONObject();
		String[] remarkParts = null;

		try {
			// get() waits until the remarks query returns. Any failure leaves remarkParts null,
			// which skips the slip header and the tax-free line below.
			this.mRemarks = new GetRemarks().execute(new Void[0]).get();
			remarkParts = this.mRemarks.split(":");
		} catch (Exception localException) {
		}

		try {
			section = new JSONObject();
			section.put("Attributes.printerMacAddress", this.mPreferences.getString("bx_mac_address", ""));

			localJSONObject.put("Contents.config", section);

			section = new JSONObject();
			section.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
			localJSONObject.put("Contents.resultContents", section);

			section = new JSONObject();
			section.put("Attributes.terminalID", this.mCardDeviceId);
			section.put("Attributes.businessNumber", this.mLicenseeNumber);
			section.put("Attributes.digitalSign", "YES");
			section.put("Attribute.Info.displayCardString", "NO");

			localJSONObject.put("Contents.Info", section);
			// number of receipt copies selected in the settings
			Integer copyCount = Integer.valueOf(0);

			// The count ranges from 0 to 3, one for each enabled setting.
			boolean[] printTypes = {
					this.mPreferences.getBoolean("receiptset_print_type_client", false),
					this.mPreferences.getBoolean("receiptset_print_type_user", false),
					this.mPreferences.getBoolean("receiptset_separate_cardcomp", false) };

			for (int i = 0; i < printTypes.length; i++) {
				if (printTypes[i]) {
					copyCount = Integer.valueOf(copyCount.intValue() + 1);
				}
			}
			boolean multiCopy = false;

			// The configured delay between copies is sent only when more than one copy is printed.
			// Otherwise "1" is sent.
			if (copyCount.intValue() > 1) {
				multiCopy = true;
			}
			// Section keys run printText(1), printText(2) and so on, in print order. The optional
			// slip header takes index 1 and shifts every later section by one.
			Integer textIndex = Integer.valueOf(1);
			String str;

			String sign;
			String amount;
			double total;
			double supply;
			double taxFree;
			// The slip header is printed only when the remarks have at least two ':' parts and the
			// first part is "sale".
			if ((remarkParts != null) && (remarkParts.length > 1) && (!TextUtils.isEmpty("" + remarkParts[0])) && (remarkParts[0].equals("sale"))) {
				section = createTextContext("(전표)\n\n", 2, false, false, 1, 0);

				localJSONObject.put("Contents.printText(" + textIndex + ")", section);

				textIndex = Integer.valueOf(textIndex.intValue() + 1);
			}
			// Arguments are alignment 1 (center), bold, underline and font size 2.
			section = createTextContext("영  수  증\n\n", 1, true, true, 2, 0);

			localJSONObject.put("Contents.printText(" + textIndex + ")", section);
			textIndex = Integer.valueOf(textIndex.intValue() + 1);

			str = "";
			str = str + "발행일시" + ": " + getNowDate() + "\r\n";

			str = str + "================================\r\n";
			section = createTextContext(str, 0, false, false, 1, 0);

			localJSONObject.put("Contents.printText(" + textIndex + ")", section);
			textIndex = Integer.valueOf(textIndex.intValue() + 1);

			str = "";
			str = str + "공 급 자\n";

			section = createTextContext(str, 1, false, false, 2, 0);

			localJSONObject.put("Contents.printText(" + textIndex + ")", section);
			textIndex = Integer.valueOf(textIndex.intValue() + 1);

			str = "";
			str = str + "--------------------------------\r\n";

			section = createTextContext(str, 0, false, false, 1, 0);

			localJSONObject.put("Contents.printText(" + textIndex + ")", section);
			textIndex = Integer.valueOf(textIndex.intValue() + 1);

			str = "";
			str = str + "거래번호" + ": " + this.mTradeNumber + "\r\n";
			str = str + "공 급 자" + ": " + this.mLicenseeName + "\r\n";
			str = str + "사업자NO" + ": " + this.mLicenseeNumber + "\r\n";
			// Optional supplier lines are left out when their value is empty.
			if (!this.mLicenseeOwner.equals(""))
				str = str + "대 표 자" + ": " + this.mLicenseeOwner + "\r\n";
			if (!this.mLicenseeAddress.equals(""))
				str = str + "주    소" + ": " + this.mLicenseeAddress + "\r\n";
			if (!this.mLicenseePhone.equals(""))
				str = str + "연 락 처" + ": " + this.mLicenseePhone + "\r\n";
			str = str + "================================\r\n";

			section = createTextContext(str, 0, false, false, 1, 0);

			localJSONObject.put("Contents.printText(" + textIndex + ")", section);
			textIndex = Integer.valueOf(textIndex.intValue() + 1);

			str = "";
			str = str + "CREDIT CARD SLIP\n";

			section = createTextContext(str, 1, true, false, 1, 0);

			localJSONObject.put("Contents.printText(" + textIndex + ")", section);
			textIndex = Integer.valueOf(textIndex.intValue() + 1);

			str = "";
			str = str + "--------------------------------\r\n";

			str = str + "구    분" + ": " + this.mCardType + "\n";
			if (!this.mCardName.equals(""))
				str = str + "카드종류" + ": " + this.mCardName + "\n";
			str = str + "카드번호" + ": " + this.mCardNumber + "\n";

			// An installment value of "00" prints as a lump-sum payment. Other values print as the
			// number followed by "개월".
			str = str + "할부개월" + ": " + (this.mInstallment.equals("00") ? "일시불" : new StringBuilder().append(this.mInstallment).append("개월").toString()) + "\n";

			str = str + "승인번호" + ": " + this.mAuthNumber + "\n";
			str = str + "승인일시" + ": " + this.mAuthDate + "\n";
			if (!this.mPurchaseName.equals(""))
				str = str + "매 입 사" + ": " + this.mPurchaseName + "\n";
			if (!this.mFranchiseNum.equals(""))
				str = str + "가맹점번호" + ": " + this.mFranchiseNum + "\n";
			str = str + "================================\r\n";

			section = createTextContext(str, 0, false, false, 1, 0);

			localJSONObject.put("Contents.printText(" + textIndex + ")", section);
			textIndex = Integer.valueOf(textIndex.intValue() + 1);

			str = "";

			// cancelled payments are printed as negative amounts
			if (this.mCardType.equals("신용카드결제"))
				sign = "";
			else {
				sign = "-";
			}
			// Amounts of up to 11 characters are left-padded so that the amount fills 11 columns
			// after "합계:". For example, "15,000" gets five spaces. Longer amounts are printed
			// without padding.
			amount = sign + makeStringComma(this.mSum);
			if (amount.length() > 11) {
				str = str + "합계:" + amount + "\n";
			} else {
				str = str + "합계:";
				for (int j = 0; j < 11 - amount.length(); j++) {
					str = str + " ";
				}
				str = str + amount + "\n";
			}
			section = createTextContext(str, 0, false, false, 2, 0);

			localJSONObject.put("Contents.printText(" + textIndex + ")", section);
			textIndex = Integer.valueOf(textIndex.intValue() + 1);

			str = "";
			str = str + "--------------------------------\r\n";

			// The tax-free amount comes from the second remarks part, so "sale:2,000" gives 2000.
			taxFree = 0.0d;
			if ((remarkParts != null) && (remarkParts.length > 1)) {
				taxFree = Double.parseDouble(remarkParts[1].replaceAll(",", ""));
			}
			total = Double.parseDouble(this.mSum.replaceAll(",", ""));
			// The supply value is the taxable part divided by 1.1 and rounded, and VAT is the
			// remainder. With a sum of 13000 and 2000 tax-free, 11000 is taxable, so supply is
			// 10000 and VAT is 1000.
			supply = Math.round((total - taxFree) / 1.1D);
			total -= taxFree;
			if (taxFree > 0.0d) {
				// For cancels the sign is prefixed to the text and parsed back, so 2000 prints as
				// a negative amount.
				str = str + "면세금액" + ":" + PrintUtil.NumPad(Double.valueOf(sign + String.valueOf(taxFree)).doubleValue(), 22, 0) + "\n";
			}
			str = str + "공급가액" + ":" + PrintUtil.NumPad(Double.valueOf(sign + String.valueOf(supply)), 22, 0) + "\n";

			str = str + "부 가 세" + ":" + PrintUtil.NumPad(Double.valueOf(sign + String.valueOf(total - supply)), 22, 0) + "\n";

			str = str + "================================\r\n";

			section = createTextContext(str, 0, false, false, 1, 0);

			localJSONObject.put("Contents.printText(" + textIndex + ")", section);
			textIndex = Integer.valueOf(textIndex.intValue() + 1);

			str = "";
			// The signature line depends on the amount: 50000 or more prints the signed notice,
			// and anything less prints the no-signature notice.
			if (Integer.parseInt(this.mSum.replaceAll(",", "")) >= 50000) {
				str = str + "전자서명함\n";
			} else {
				str = str + "5만원이하 무서명\n";
			}
			str = str + "================================\r\n";

			str = str + "\n\n\n\n";
			section = createTextContext(str, 0, false, false, 1, 0);

			localJSONObject.put("Contents.printText(" + textIndex + ")", section);
			textIndex = Integer.valueOf(textIndex.intValue() + 1);

			section = new JSONObject();

			section.put("Attributes.contents", TOP_LOGO_IMAGE_PATH);
			section.put("Attributes.alignment", "left");
			localJSONObject.put("Contents.printTopLogo", section);

			section = new JSONObject();

			section.put("Attributes.contents", BOTTOM_LOGO_IMAGE_PATH);
			section.put("Attributes.alignment", "left");
			localJSONObject.put("Contents.printBottomLogo", section);

			section = new JSONObject();

			section.put("Attributes.doPrintSign", "NO");
			section.put("Attributes.doPrintCardInfo", "NO");
			section.put("Attributes.doPrintIfPaymentFail", "YES");
			// The number of copies is sent as the count computed from the three settings.
			section.put("Attributes.doPrintTwoCopies", copyCount);
			if (multiCopy) {
				section.put("Attributes.DelayTimesForNextCopies",
						Integer.valueOf(this.mPreferences.getString("receiptset_print_delay", "5")));
			} else {
				section.put("Attributes.DelayTimesForNextCopies", "1");
			}
			localJSONObject.put("Contents.doInclude", section);
			// The JSON is appended as is. '%' must be escaped before '#', or the "%23" written for
			// '#' would itself be escaped again.
			String uriString = "paymentApp://?" + localJSONObject.toString();
			uriString = uriString.replace("%", "%25");
			uriString = uriString.replace("#", "%23");

			Intent localIntent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
			localIntent.setData(Uri.parse(uriString));
			localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(localIntent, 100);
			finish();
		} catch (JSONException exception) {
		}
	}

	/**
	 * Builds the cancellation request: test mode off, printer address, background image path and
	 * caller package. It also names the return URI scheme and package, and fills
	 * paymentCreditCancel with the original approval number, date, amount and VAT.
	 */
	private String defineSendData() {
		JSONObject localJSONObject = new JSONObject();
		JSONObject section = null;
		try {
			section = new JSONObject();
			section.put("Attributes.test", "false");
			localJSONObject.put("Contents.mode", section);

			section = new JSONObject();
			section.put("Attributes.printerMacAddress", this.mPreferences.getString("bx_mac_address", ""));
			// Writes the PNG again on every call. If writing fails the path is null, and
			// JSONObject.put with a null value removes the key.
			section.put("Attributes.pathOfactionbarBackground", createFileBackgroundImage());
			section.put("Attribute.freeFromRestrictionApp", getApplicationContext().getPackageName());
			localJSONObject.put("Contents.config", section);

			section = new JSONObject();
			section.put("Attributes.resultForUTI", "only_payment_result_3s://");
			section.put("Attributes.resultForPakageName", "co.briberix.jego3s.card");
			localJSONObject.put("Contents.resultContents", section);

			section = new JSONObject();
			section.put("Attributes.terminalID", this.mCardDeviceId);
			section.put("Attributes.businessNumber", this.mLicenseeNumber);
			section.put("Attributes.digitalSign", "YES");

			section.put("Attributes.approvalNo", this.mAuthNumber);
			// The first six characters of mAuthDate are the yyMMdd date of the original approval,
			// in both the result path and the list path.
			section.put("Attributes.dateOfPayment", this.mAuthDate.substring(0, 6));
			section.put("Attributes.amount", this.mSum);
			section.put("Attributes.VAT", getVatValue(this.mSum));
			section.put("Attributes.vantr", "");
			section.put("Attributes.instrummentPlan", this.mInstallment);
			section.put("Attributes.telegramNumber", "");
			section.put("Attributes.businessInfo", "");

			if (this.mTaxMode.intValue() == 1) {
				section.put("Attributes.serviceCharge", "0");
				section.put("Attributes.supplyAmount", this.mSum);
				section.put("Attributes.taxExemption", "0");
			} else if (this.mTaxMode.intValue() == 0) {
				section.put("Attributes.serviceCharge", "0");
				section.put("Attributes.supplyAmount", this.mSum);
				section.put("Attributes.taxExemption", this.mSum);
			}
			localJSONObject.put("Contents.paymentCreditCancel", section);
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		return localJSONObject.toString();
	}

	/**
	 * VAT is the sum minus the sum divided by 1.1, rounded. "11000" gives 10000, so the VAT is
	 * "1000". "15000" gives 13636.36, which rounds to 13636, so the VAT is "1364". The sum must be
	 * plain digits for parseInt.
	 */
	private String getVatValue(String sum) {
		double vatRate = Double.parseDouble("10") / 100.0D + 1.0D;
		double supplyValue = Double.parseDouble(sum) / vatRate;

		return Integer.toString(Integer.parseInt(sum) - (int) Math.round(supplyValue));
	}

	/**
	 * Writes a drawable as a quality-100 PNG named sample_background.png at the external storage
	 * root, overwriting any earlier copy. The stream is closed in finally. Any failure is logged
	 * and returns null.
	 */
	private String createFileBackgroundImage() {
		try {
			Bitmap localBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bixolon)).getBitmap();
			this.strPathBackground = (Environment.getExternalStorageDirectory() + "/sample_background.png");
			File localFile = new File(this.strPathBackground);
			OutputStream localOutputStream = new FileOutputStream(localFile);
			try {
				localBitmap.compress(Bitmap.CompressFormat.PNG, 100, localOutputStream);
				localOutputStream.flush();
			} finally {
				localOutputStream.close();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			this.strPathBackground = null;
		}
		return this.strPathBackground;
	}

	/**
	 * Wraps one block of receipt text in the attribute names the payment app reads. Alignment 0, 1
	 * and 2 map to left, center and right, and values above 2 are clamped to right. Flags are sent
	 * as "YES" or "NO" and numbers as strings.
	 */
	private JSONObject createTextContext(String contents, int alignment, boolean isBold,
			boolean isUnderline, int fontSize, int delayPrint) {
		String[] align = { "left", "center", "right", null };

		if (alignment > 2) {
			alignment = 2;
		}
		JSONObject localJSONObject = new JSONObject();
		try {
			localJSONObject.put("Attributes.contents", contents);
			localJSONObject.put("Attributes.alignment", align[alignment]);

			localJSONObject.put("Attributes.isBold", isBold ? "YES" : "NO");

			localJSONObject.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");

			localJSONObject.put("Attributes.fontSize", Integer.toString(fontSize));
			if (delayPrint >= 0)
				localJSONObject.put("Attributes.delayPrint", Integer.toString(delayPrint));
			else
				localJSONObject.put("Attributes.delayPrint", "-" + Integer.toString(delayPrint));
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		return localJSONObject;
	}

	/**
	 * Sets mMyDeviceName from the telephony device id. If that call throws, it falls back to the
	 * advertising id, then the Wi-Fi MAC, then the device UUID, depending on which is present.
	 * mMyIP and mMyMAC end up empty in every case.
	 */
	private void getCurrentIP() {
		try {
			TelephonyManager localTelephonyManager = (TelephonyManager) getSystemService("phone");
			this.mMyDeviceName = localTelephonyManager.getDeviceId();
		} catch (Exception localException) {
			this.mMyDeviceName = "";
			if (TextUtils.isEmpty(this.mMyapp.mAdId)) {
				if (TextUtils.isEmpty(this.mMyapp.getWifiMac()))
					this.mMyDeviceName = this.mMyapp.getDeviceUuID();
				else
					this.mMyDeviceName = this.mMyapp.getWifiMac();
			} else {
				this.mMyDeviceName = this.mMyapp.getAdid();
			}
		}
		this.mMyIP = "";
		this.mMyMAC = "";
	}

	/**
	 * Remote version of getListItemFromLocalDB. The query is built on the UI thread from the
	 * Intent extras, run through WebUtil in the background, and the first row fills the fields and
	 * views in onPostExecute.
	 */
	private class getListItemFromSQLDB extends AsyncTask<Void, Void, JSONArray> {
		private String query;
		private Integer iCnt;

		private getListItemFromSQLDB() {
		}

		protected void onPreExecute() {
			String str = BixolonOnlyPaymentResult.this.getIntent().getStringExtra("auth_number");
			BixolonOnlyPaymentResult.this.mTradeNumber = BixolonOnlyPaymentResult.this.getIntent()
					.getStringExtra("trade_number");
			BixolonOnlyPaymentResult.this.mReissue = BixolonOnlyPaymentResult.this.getIntent()
					.getBooleanExtra("reissue", false);

			// Values are single-quoted and escaped with escapeSqlString rather than DatabaseUtils.
			this.query = ("SELECT * FROM approval_details WHERE (auth_number = '" + escapeSqlString(str) + "' )" + " AND (" + "trade_number"
					+ " = '" + escapeSqlString(BixolonOnlyPaymentResult.this.mTradeNumber) + "' )");
		}

		protected JSONArray doInBackground(Void[] paramArrayOfVoid) {
			JSONArray localJSONArray = WebUtil.getJSArraySQL(this.query);
			return localJSONArray;
		}

		protected void onPostExecute(JSONArray paramJSONArray) {
			MyApp localMyApp = (MyApp) BixolonOnlyPaymentResult.this.getApplication();
			// A null array leaves the screen unfilled. An empty array makes getJSONObject(0)
			// throw, which ends in the toast below.
			if (paramJSONArray != null)
				try {
					BixolonOnlyPaymentResult.this.mTradeType = paramJSONArray.getJSONObject(0).getString("trade_type");
					BixolonOnlyPaymentResult.this.mLicenseeName = paramJSONArray.getJSONObject(0)
							.getString("licensee_name");
					BixolonOnlyPaymentResult.this.mLicenseeNumber = paramJSONArray.getJSONObject(0)
							.getString("licensee_number");
					BixolonOnlyPaymentResult.this.mLicenseeOwner = paramJSONArray.getJSONObject(0)
							.getString("licensee_owner");
					BixolonOnlyPaymentResult.this.mLicenseeAddress = paramJSONArray.getJSONObject(0)
							.getString("licensee_address");
					BixolonOnlyPaymentResult.this.mLicenseePhone = paramJSONArray.getJSONObject(0)
							.getString("licensee_phone");
					BixolonOnlyPaymentResult.this.mIsDutyFree = Boolean.valueOf(paramJSONArray.getJSONObject(0)
							.getString("tax_mode").equals("0"));
					BixolonOnlyPaymentResult.this.mReceiptNo = paramJSONArray.getJSONObject(0)
							.getString("card_number");

					SharedPreferences.Editor localEditor = PreferenceManager
							.getDefaultSharedPreferences(BixolonOnlyPaymentResult.this).edit();
					// Empty business fields fall back to the office values in MyApp, the same way
					// as in the local loader.
					if (BixolonOnlyPaymentResult.this.mLicenseeNumber.equals("")) {
						localEditor.putString("business_registration_number", localMyApp.getOfcSn());
						BixolonOnlyPaymentResult.this.mLicenseeNumber = localMyApp.getOfcSn();
					}
					if (BixolonOnlyPaymentResult.this.mLicenseeName.equals("")) {
						localEditor.putString("business_registration_Name", localMyApp.getOfcName());
						BixolonOnlyPaymentResult.this.mLicenseeName = localMyApp.getOfcName();
					}
					if (BixolonOnlyPaymentResult.this.mLicenseeOwner.equals("")) {
						localEditor.putString("business_registration_Ceo", localMyApp.getOfcCeo());
						BixolonOnlyPaymentResult.this.mLicenseeOwner = localMyApp.getOfcCeo();
					}
					if (BixolonOnlyPaymentResult.this.mLicenseeAddress.equals("")) {
						localEditor.putString("business_registration_Address", localMyApp.getOfcAddr());
						BixolonOnlyPaymentResult.this.mLicenseeAddress = localMyApp.getOfcAddr();
					}
					if (BixolonOnlyPaymentResult.this.mLicenseePhone.equals("")) {
						localEditor.putString("business_registration_Tel", localMyApp.getOfcTel());

						BixolonOnlyPaymentResult.this.mLicenseePhone = localMyApp.getOfcTel();
					}

					BixolonOnlyPaymentResult.this.mCardName = paramJSONArray.getJSONObject(0).getString("card_name");
					BixolonOnlyPaymentResult.this.mCardNumber = paramJSONArray.getJSONObject(0).getString("card_number");
					BixolonOnlyPaymentResult.this.mInstallment = paramJSONArray.getJSONObject(0)
							.getString("installment");
					BixolonOnlyPaymentResult.this.mAuthNumber = paramJSONArray.getJSONObject(0)
							.getString("auth_number");
					// Reduced to yyMMddHHmmss so that defineSendData can use the first six
					// characters as the approval date.
					BixolonOnlyPaymentResult.this.mAuthDate = BixolonOnlyPaymentResult
							.StringReplace(paramJSONArray.getJSONObject(0).getString("auth_date")).substring(2);

					BixolonOnlyPaymentResult.this.mDspAuthDate = paramJSONArray.getJSONObject(0)
							.getString("auth_date");
					BixolonOnlyPaymentResult.this.mCompName = paramJSONArray.getJSONObject(0)
							.getString("card_comp");
					BixolonOnlyPaymentResult.this.mCancelFlag = paramJSONArray.getJSONObject(0)
							.getString("cancel_flag");
					BixolonOnlyPaymentResult.this.mSum = paramJSONArray.getJSONObject(0)
							.getString("auth_sum");

					BixolonOnlyPaymentResult.this.mTradeNumber = paramJSONArray.getJSONObject(0)
							.getString("trade_number");
					BixolonOnlyPaymentResult.this.mPurchaseName = paramJSONArray.getJSONObject(0)
							.getString("card_comp");
					BixolonOnlyPaymentResult.this.mFranchiseNum = paramJSONArray.getJSONObject(0)
							.getString("franchise_number");
					BixolonOnlyPaymentResult.this.mTaxMode = Integer.valueOf(paramJSONArray.getJSONObject(0).getInt("tax_mode"));

					// An empty cancel_flag marks a payment, the same rule the local loader uses.
					BixolonOnlyPaymentResult.this.mCardType = (paramJSONArray.getJSONObject(0)
							.getString("cancel_flag").equals("") ? "신용카드결제" : "신용카드취소");

					BixolonOnlyPaymentResult.this.mPayType = (paramJSONArray.getJSONObject(0)
							.getString("cancel_flag").equals("") ? "0" : "1");
					// The remarks column is kept in mScreenType here, separate from the mRemarks
					// that makeBixolon fetches.
					BixolonOnlyPaymentResult.this.mScreenType = paramJSONArray.getJSONObject(0)
							.getString("remarks");

					((Button) BixolonOnlyPaymentResult.this.findViewById(R.id.approval_result_print))
							.setOnClickListener(BixolonOnlyPaymentResult.this.printClick);
					if (BixolonOnlyPaymentResult.this.mPayType.equals("0"))
						BixolonOnlyPaymentResult.this.btnCancel.setVisibility(View.VISIBLE);
					else {
						BixolonOnlyPaymentResult.this.btnCancel.setVisibility(View.GONE);
					}
					BixolonOnlyPaymentResult.this.et_Response1.setText(BixolonOnlyPaymentResult.this.mDspAuthDate);
					BixolonOnlyPaymentResult.this.et_Response2.setText(BixolonOnlyPaymentResult.this.mLicenseeOwner);
					BixolonOnlyPaymentResult.this.et_Response3.setText(BixolonOnlyPaymentResult.this.mLicenseeNumber);
					BixolonOnlyPaymentResult.this.et_Response4.setText(BixolonOnlyPaymentResult.this.mTradeNumber);
					BixolonOnlyPaymentResult.this.et_Response5.setText(BixolonOnlyPaymentResult.this.mCardNumber);
					BixolonOnlyPaymentResult.this.et_Response6.setText(BixolonOnlyPaymentResult.this.mInstallment);
					BixolonOnlyPaymentResult.this.et_Response7.setText(BixolonOnlyPaymentResult.this.mAuthNumber);
					// Uses the same leading-zero stripping and comma grouping as onCreate.
					BixolonOnlyPaymentResult.this.et_Response8
							.setText(BixolonOnlyPaymentResult.this
									.makeStringComma(String.valueOf(Integer.parseInt(BixolonOnlyPaymentResult.this.mSum))) + "원");
				} catch (JSONException localJSONException) {
					localJSONException.printStackTrace();
					MJToast.Show(BixolonOnlyPaymentResult.this.getApplicationContext(), "데이터 베이스에서 정보를 불러올수가 없습니다.");
				}
		}
	}

	/**
	 * Fetches the remarks stored for the current mAuthNumber. makeBixolon runs it and waits on the
	 * result.
	 */
	private class GetRemarks extends AsyncTask<Void, Void, String> {

		private GetRemarks() {
		}

		protected String doInBackground(Void[] paramArrayOfVoid) {
			String str = "";
			String strQuery = "";

			strQuery = "SELECT s.remarks FROM approval_details AS s WHERE s.auth_number = '"
					+ escapeSqlString(BixolonOnlyPaymentResult.this.mAuthNumber) + "'";

			str = WebUtil.getSqlResultString(strQuery);
			return str;
		}
	}

	/**
	 * Records a fresh result. The background part posts a log entry, inserts vanin and vanout
	 * rows, and finds the pending payment or receive row whose remarks equal the approval number.
	 * It then deletes that row remotely, inserts the approval remotely for DB version above 19,
	 * and writes the payment or receive log. onPostExecute adds the local row for older versions
	 * and advances the trade number.
	 */
	private class TaskBxDataSave extends AsyncTask<Void, Void, Integer> {
		private DBManager mDbManager;
		private ApprovalListDB mSQLDBManger;
		/**
		 * Of these codes, only 3 is assigned, when the vanout insert does not answer with "[ok]".
		 */
		private final int ERR_ENCRYPT_SIGN = 0;
		private final int ERR_HASHTABLE = 1;
		private final int ERR_RESULT_PARSE = 2;
		private final int ERR_INSERT_VANOUT = 3;
		private final int ERR_INSERT_CRCARDS = 4;
		private final int ERR_UPDATE_CRCARDS = 5;
		private int mErrNum = -1;
		/**
		 * Set by existCardCompany from a "[code] name" entry, or by makeInsertCrcardQuery as
		 * MAX(code) plus one.
		 */
		private String mCardCompanyCode = "";

		private TaskBxDataSave() {
		}

		protected void onPreExecute() {
		}

		protected Integer doInBackground(Void[] paramArrayOfVoid) {
			String result = "";

			increaseTradeNumber();

			insertVanLog();

			// The vanin insert must run first: makeInsertVanoutQuery reads MAX(code) from
			// vanindata, which then includes the new row. Only the vanout reply is checked for
			// "[ok]".
			WebUtil.getSqlExec(makeInsertVaninQuery());
			result = WebUtil.getSqlExec(makeInsertVanoutQuery());
			if (!result.startsWith("[ok]")) {
				this.mErrNum = 3;
			}
			// The approval number is matched against remarks, unquoted when it is all digits.
			// Bizmode "1" switches the lookup from payment to receive.
			String query = "SELECT * FROM payment WHERE remarks = " + sqlNumberLiteral(BixolonOnlyPaymentResult.this.mAuthNumber);
			if (BixolonOnlyPaymentResult.this.mMyapp.getBxBizmode().equals("1")) {
				query = "SELECT * FROM receive WHERE remarks = " + sqlNumberLiteral(BixolonOnlyPaymentResult.this.mAuthNumber);
			}
			JSONArray array = null;
			JSONObject localJSONObject = null;
			array = WebUtil.getJSArraySQL(query);
			if (array != null) {
				try {
					// Only the first row is used. A missing key throws and skips the remaining
					// setters, but the delete below still runs.
					localJSONObject = array.getJSONObject(0);
					BixolonOnlyPaymentResult.this.mMyapp.setDealListNo(localJSONObject.getString("dealidx"));
					BixolonOnlyPaymentResult.this.mMyapp.setDealDate(localJSONObject.getString("dealdate"));
					BixolonOnlyPaymentResult.this.mMyapp.setSubMemo(localJSONObject.getString("submemo"));
					BixolonOnlyPaymentResult.this.mMyapp.setBigo(localJSONObject.getString("remarks"));
					// Refreshes the device name, which is copied into MyApp together with the
					// empty MAC and IP for the log call.
					BixolonOnlyPaymentResult.this.getCurrentIP();
					BixolonOnlyPaymentResult.this.mMyapp.setMyMAC(BixolonOnlyPaymentResult.this.mMyMAC);
					BixolonOnlyPaymentResult.this.mMyapp
							.setmMyDeviceName(BixolonOnlyPaymentResult.this.mMyDeviceName);
					BixolonOnlyPaymentResult.this.mMyapp.setIP(BixolonOnlyPaymentResult.this.mMyIP);
					BixolonOnlyPaymentResult.this.mMyapp.setCCode(localJSONObject.getString("ccode"));
					BixolonOnlyPaymentResult.this.mMyapp.setTypeCode(localJSONObject.getInt("dealtype"));
					BixolonOnlyPaymentResult.this.mMyapp.setSubCode(localJSONObject.getInt("subcode"));
					BixolonOnlyPaymentResult.this.mMyapp.setCardAmount(localJSONObject.getDouble("amount"));
					BixolonOnlyPaymentResult.this.mMyapp.setCardDC(localJSONObject.getDouble("dc"));
					BixolonOnlyPaymentResult.this.mMyapp.setCardFee(localJSONObject.getDouble("fee"));
					BixolonOnlyPaymentResult.this.mMyapp.setCardTotal(localJSONObject.getDouble("total"));
					BixolonOnlyPaymentResult.this.mMyapp.setBxRecvCode(localJSONObject.getString("nidx"));
					BixolonOnlyPaymentResult.this.slip_data_created = localJSONObject.getString("data_created");
				} catch (JSONException localJSONException) {
					localJSONException.printStackTrace();
				}
				// The pending row is deleted by its nidx, stored as BxRecvCode, under the current
				// bizmode.
				result = WebUtil.getSqlFunc("sql_recv_del.php", new String[] { BixolonOnlyPaymentResult.this.mMyapp.getBxBizmode(), BixolonOnlyPaymentResult.this.mMyapp.getBxRecvCode() });

				if (!result.startsWith("[ok]")) {
					MJToast.Show(BixolonOnlyPaymentResult.this.getApplicationContext(), "다시 시도해주세요");
				}

			}

			// mRemarks is fetched before getInsertContentValue builds the row, so the remote
			// approval record carries the remarks.
			if (BixolonOnlyPaymentResult.this.mMyapp.getDbVersion() > 19) {
				String strQuery = "";

				strQuery = "SELECT s.remarks FROM approval_details AS s WHERE s.auth_number = '"
						+ escapeSqlString(BixolonOnlyPaymentResult.this.mAuthNumber) + "'";

				BixolonOnlyPaymentResult.this.mRemarks = WebUtil.getSqlResultString(strQuery);

				this.mSQLDBManger = new ApprovalListDB();
				this.mSQLDBManger.insertQuery(getInsertContentValue(),
						BixolonOnlyPaymentResult.this.mMyapp.getEmpCode());
			}
			// The log is written only when a pending row was found. Bizmode "0" writes a payment
			// log, and other modes write a receive log.
			if (array != null) {
				try {
					WebLog localWebLog = new WebLog(BixolonOnlyPaymentResult.this.mMyapp,
							new WebLog.OnResultListener() {
								public void OnResult(WebLog paramAnonymousWebLog, String paramAnonymousString,
										Object[] paramAnonymousArrayOfObject) {
									if (!paramAnonymousString.startsWith("[ok]")) {
										new AlertDialog.Builder(BixolonOnlyPaymentResult.this).setTitle("알림")
												.setMessage("오류!!! 로그기록을 남기지 못하였습니다.").setPositiveButton("확인", null).show();
									}
								}
							});
					if (BixolonOnlyPaymentResult.this.mMyapp.getBxBizmode().equals("0")) {
						localWebLog.writePaymentLog("2",
								Integer.parseInt(BixolonOnlyPaymentResult.this.mMyapp.getBxRecvCode()),
								BixolonOnlyPaymentResult.this.mMyapp.getCCode(),
								Double.toString(BixolonOnlyPaymentResult.this.mMyapp.getCardAmount()),
								Double.toString(BixolonOnlyPaymentResult.this.mMyapp.getCardDC()),
								Double.toString(BixolonOnlyPaymentResult.this.mMyapp.getCardFee()),
								Integer.toString(BixolonOnlyPaymentResult.this.mMyapp.getTypeCode()),
								Integer.toString(BixolonOnlyPaymentResult.this.mMyapp.getSubCode()),
								BixolonOnlyPaymentResult.this.mMyapp.getDealListNo(),
								BixolonOnlyPaymentResult.this.mMyapp.getDealDate(), "",
								BixolonOnlyPaymentResult.this.mMyapp.getSubMemo(), Double.toString(0.0D),
								Double.toString(0.0D), BixolonOnlyPaymentResult.this.mMyapp.getBigo(),
								Double.toString(BixolonOnlyPaymentResult.this.mMyapp.getCardTotal()),
								BixolonOnlyPaymentResult.this.mMyapp.getmDeviceName(),
								BixolonOnlyPaymentResult.this.mMyapp.getMyMAC(),
								BixolonOnlyPaymentResult.this.mMyapp.getIP(), "",
								BixolonOnlyPaymentResult.this.slip_data_created, null);
					} else {
						localWebLog.writeReceiveLog("2",
								Integer.parseInt(BixolonOnlyPaymentResult.this.mMyapp.getBxRecvCode()),
								BixolonOnlyPaymentResult.this.mMyapp.getCCode(),
								Double.toString(BixolonOnlyPaymentResult.this.mMyapp.getCardAmount()),
								Double.toString(BixolonOnlyPaymentResult.this.mMyapp.getCardDC()),
								Double.toString(BixolonOnlyPaymentResult.this.mMyapp.getCardFee()),
								Integer.toString(BixolonOnlyPaymentResult.this.mMyapp.getTypeCode()),
								Integer.toString(BixolonOnlyPaymentResult.this.mMyapp.getSubCode()),
								BixolonOnlyPaymentResult.this.mMyapp.getDealListNo(),
								BixolonOnlyPaymentResult.this.mMyapp.getDealDate(), "",
								BixolonOnlyPaymentResult.this.mMyapp.getSubMemo(), Double.toString(0.0D),
								Double.toString(0.0D), BixolonOnlyPaymentResult.this.mMyapp.getBigo(),
								Double.toString(BixolonOnlyPaymentResult.this.mMyapp.getCardTotal()),
								BixolonOnlyPaymentResult.this.mMyapp.getmDeviceName(),
								BixolonOnlyPaymentResult.this.mMyapp.getMyMAC(),
								BixolonOnlyPaymentResult.this.mMyapp.getIP(), "",
								BixolonOnlyPaymentResult.this.slip_data_created, null);
					}

					// The shared MyApp values are cleared so that the next transaction does not
					// reuse them. An exception anywhere in this block, such as a non-numeric
					// BxRecvCode, skips the clearing.
					BixolonOnlyPaymentResult.this.mMyapp.setDealListNo("");
					BixolonOnlyPaymentResult.this.mMyapp.setDealDate("");
					BixolonOnlyPaymentResult.this.mMyapp.setSubMemo("");
					BixolonOnlyPaymentResult.this.mMyapp.setBigo("");
					BixolonOnlyPaymentResult.this.mMyapp.setMyMAC("");
					BixolonOnlyPaymentResult.this.mMyapp.setmMyDeviceName("");
					BixolonOnlyPaymentResult.this.mMyapp.setIP("");
					BixolonOnlyPaymentResult.this.mMyapp.setCCode("");
					BixolonOnlyPaymentResult.this.mMyapp.setTypeCode(0);
					BixolonOnlyPaymentResult.this.mMyapp.setSubCode(0);
					BixolonOnlyPaymentResult.this.mMyapp.setCardAmount(0.0D);
					BixolonOnlyPaymentResult.this.mMyapp.setCardDC(0.0D);
					BixolonOnlyPaymentResult.this.mMyapp.setCardFee(0.0D);
					BixolonOnlyPaymentResult.this.mMyapp.setCardTotal(0.0D);
					BixolonOnlyPaymentResult.this.mMyapp.setBxRecvCode("");
					BixolonOnlyPaymentResult.this.slip_data_created = "";
				} catch (Exception localException) {
				}

			}

			return 1;
		}

		/**
		 * Searches MyApp's "[code] name" card list for an entry containing mBxResult[19], and
		 * takes the text between the first '[' and the first ']' as the code. With several matches
		 * the last one wins. A missing list returns false.
		 */
		private boolean existCardCompany() {
			boolean bRet = false;
			String[] addedCards = BixolonOnlyPaymentResult.this.mMyapp.getCreditCards();
			if (addedCards == null) {
				return false;
			}
			for (int i = 0; i < addedCards.length; i++) {
				if (addedCards[i].contains(BixolonOnlyPaymentResult.this.mBxResult[19])) {
					this.mCardCompanyCode = addedCards[i].substring(addedCards[i].indexOf("[") + 1,
							addedCards[i].indexOf("]"));
					bRet = true;
				}
			}

			return bRet;
		}

		/**
		 * Computes MAX(code) plus one into mCardCompanyCode. The INSERT itself uses mBxResult[19]
		 * as code and mBxResult[20] as name.
		 */
		private String makeInsertCrcardQuery() {
			try {
				JSONArray array = WebUtil.getJSArraySQL("SELECT MAX(code) FROM crcard");

				this.mCardCompanyCode = Integer.toString(Integer.parseInt(array.getJSONObject(0).getString("MAX(code)")) + 1);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String query = "INSERT INTO crcard (code, name) VALUES (" + sqlNumberLiteral(BixolonOnlyPaymentResult.this.mBxResult[19])
					+ ", '" + escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[20]) + "');";

			return query;
		}

		/**
		 * Rebuilds MyApp's card list as "[code] name" entries for non-hidden cards, sorted by
		 * name. On a JSON error the list is not stored and false is returned.
		 */
		private boolean updateCreditCards() {
			boolean bRet = false;
			JSONArray array = WebUtil.getJSArraySQL("SELECT code, name FROM crcard WHERE hidden=0 ORDER BY name");
			String[] cards = new String[array.length()];
			try {
				for (int i = 0; i < array.length(); i++) {
					cards[i] = ("[" + array.getJSONObject(i).getString("code") + "]" + " "
							+ array.getJSONObject(i).getString("name"));
				}
				bRet = true;
				BixolonOnlyPaymentResult.this.mMyapp.setCreditCards(cards);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bRet;
		}

		/**
		 * Posts the approval number, mBxResult[0] and a fixed app code as form fields. The
		 * response is not read.
		 */
		private void insertVanLog() {
			ArrayList params = new ArrayList();
			params.add(new BasicNameValuePair("dpt_no", ""));
			params.add(new BasicNameValuePair("appv_no", BixolonOnlyPaymentResult.this.mBxResult[14]));
			params.add(new BasicNameValuePair("appv_type", BixolonOnlyPaymentResult.this.mBxResult[0]));
			params.add(new BasicNameValuePair("app_code", "088"));
			WebUtil.getResposeToString("http://appserver.example/manage/vanLogProcess.php", params);
		}

		/**
		 * agreeweek receives the highest vanindata code found at call time. The dates come from
		 * the server's NOW(), and ocode is inserted unquoted from getOfcCodeStr.
		 */
		private String makeInsertVanoutQuery() {
			String query = "";
			String seqNo = "";
			try {
				JSONArray array = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata");

				if (array != null) seqNo = array.getJSONObject(0).getString("MAX(code)");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			query = "INSERT INTO vanoutdata (ocode, fcode, response, agreedate, agreeweek, agreeno, outcom, memno, memcom, tradeno, dealdate, dealtime) VALUES ("
					+ BixolonOnlyPaymentResult.this.mMyapp.getOfcCodeStr() + " , '" + escapeSqlString(BixolonOnlyPaymentResult.this.mTradeNumber)
					+ "', '" + escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[8]) + "', '" + escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[10]) + "'"
					+ ", '" + escapeSqlString(seqNo) + "', '" + escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[14]) + "'"
					+ ", '" + escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[18]) + "', '" + escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[16]) + "'"
					+ ", '" + escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[20]) + "', '"
					+ escapeSqlString(BixolonOnlyPaymentResult.this.mTradeNumber)
					+ "', DATE_FORMAT(NOW(), '%Y-%m-%d'), DATE_FORMAT(NOW(), '%H:%i:%s'))";

			return query;
		}

		/**
		 * cashcard stores mPayType ("0" for a payment, "1" for a cancel), and price goes through
		 * sqlNumberLiteral so a plain number is inserted unquoted.
		 */
		private String makeInsertVaninQuery() {
			String query = "";
			query = "INSERT INTO vanindata (ocode, fcode, cashcard, sno, danno, cardgu, cardno, yearmon, price, allot, agreeno, agreedate, dealdate, dealtime) VALUES ("
					+ BixolonOnlyPaymentResult.this.mMyapp.getOfcCodeStr() + " , '"
					+ escapeSqlString(BixolonOnlyPaymentResult.this.mTradeNumber) + "', '" + escapeSqlString(BixolonOnlyPaymentResult.this.mPayType)
					+ "', '', '', " + "'A', '" + escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[24]) + "'"
					+ ", '',  " + sqlNumberLiteral(BixolonOnlyPaymentResult.this.mBxResult[22]) + " " + ", '"
					+ escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[23]) + "', '" + escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[14]) + "'"
					+ ", '" + escapeSqlString(BixolonOnlyPaymentResult.this.mBxResult[10])
					+ "', DATE_FORMAT(NOW(), '%Y-%m-%d'),DATE_FORMAT(NOW(), '%H:%i:%s'))";

			return query;
		}

		private void increaseTradeNumber() {
		}

		/**
		 * The local approval_list row is written only for DB version 19 or lower. Newer versions
		 * were inserted remotely in doInBackground.
		 */
		private void vanApproval(int paramInt) {
			if (BixolonOnlyPaymentResult.this.mMyapp.getDbVersion() <= 19) {
				this.mDbManager = new DBManager(BixolonOnlyPaymentResult.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
				this.mDbManager.open();
				this.mDbManager.insertQuery("approval_list", getInsertContentValue());
				this.mDbManager.close();
			}
		}

		/**
		 * Runs on the UI thread after the background work. With trade number "7", it stores 8 and
		 * mTradeNumber becomes "8", while the view keeps the number shown when it was filled.
		 */
		protected void onPostExecute(Integer paramInteger) {
			vanApproval(1);
			SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(BixolonOnlyPaymentResult.this)
					.edit();
			localEditor.putInt("card_trade_number", Integer.parseInt(BixolonOnlyPaymentResult.this.mTradeNumber) + 1);
			localEditor.commit();
			BixolonOnlyPaymentResult.this.mTradeNumber = String.valueOf(BixolonOnlyPaymentResult.this.mPreferences.getInt("card_trade_number", 1));
		}

		/**
		 * Builds the approval row shared by the local and remote inserts. Unlike the list loaders,
		 * it commits the office fallbacks back to preferences, and it expands mBxResult[10] from
		 * yyMMddHHmmss to 20yy-MM-dd HH:mm:ss.
		 */
		private ContentValues getInsertContentValue() {
			ContentValues values = new ContentValues();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			String date = sdf.format(new Date());
			String ofcSn = BixolonOnlyPaymentResult.this.mPreferences.getString("business_registration_number", "");
			String ofcName = BixolonOnlyPaymentResult.this.mPreferences.getString("business_registration_Name", "");
			String ofcCeo = BixolonOnlyPaymentResult.this.mPreferences.getString("business_registration_Ceo", "");
			String ofcAddress = BixolonOnlyPaymentResult.this.mPreferences.getString("business_registration_Address", "");
			String ofcTel = BixolonOnlyPaymentResult.this.mPreferences.getString("business_registration_Tel", "");
			values.put("trade_number", BixolonOnlyPaymentResult.this.mTradeNumber);

			SharedPreferences.Editor localEditor = BixolonOnlyPaymentResult.this.mPreferences.edit();
			if (ofcSn.equals("")) {
				localEditor.putString("business_registration_number", BixolonOnlyPaymentResult.this.mMyapp.getOfcSn());
				ofcSn = BixolonOnlyPaymentResult.this.mMyapp.getOfcSn();
			}
			if (ofcName.equals("")) {
				localEditor.putString("business_registration_Name", BixolonOnlyPaymentResult.this.mMyapp.getOfcName());
				ofcName = BixolonOnlyPaymentResult.this.mMyapp.getOfcName();
			}
			if (ofcCeo.equals("")) {
				localEditor.putString("business_registration_Ceo", BixolonOnlyPaymentResult.this.mMyapp.getOfcCeo());
				ofcCeo = BixolonOnlyPaymentResult.this.mMyapp.getOfcCeo();
			}
			if (ofcAddress.equals("")) {
				localEditor.putString("business_registration_Address", BixolonOnlyPaymentResult.this.mMyapp.getOfcAddr());
				ofcAddress = BixolonOnlyPaymentResult.this.mMyapp.getOfcAddr();
			}
			if (ofcTel.equals("")) {
				localEditor.putString("business_registration_Tel", BixolonOnlyPaymentResult.this.mMyapp.getOfcTel());
				ofcTel = BixolonOnlyPaymentResult.this.mMyapp.getOfcTel();
			}
			localEditor.commit();
			String tmp = BixolonOnlyPaymentResult.this.mBxResult[10];
			String strAuthDate = "20" + tmp.substring(0, 2) + "-" + tmp.substring(2, 4) + "-"
					+ tmp.substring(4, 6) + " " + tmp.substring(6, 8) + ":" + tmp.substring(8, 10)
					+ ":" + tmp.substring(10, 12);

			values.put("licensee_name", ofcName);
			values.put("licensee_number", ofcSn);
			values.put("licensee_owner", ofcCeo);
			values.put("licensee_address", ofcAddress);
			values.put("licensee_phone", ofcTel);
			values.put("trade_type", BixolonOnlyPaymentResult.this.mCardType);
			// card_name stores index 18, while mCardName on screen comes from index 17.
			values.put("card_name", BixolonOnlyPaymentResult.this.mBxResult[18]);
			values.put("card_number", BixolonOnlyPaymentResult.this.mBxResult[24]);
			values.put("installment", BixolonOnlyPaymentResult.this.mBxResult[23]);
			values.put("auth_number", BixolonOnlyPaymentResult.this.mBxResult[14]);
			values.put("auth_date", strAuthDate);
			values.put("card_comp", BixolonOnlyPaymentResult.this.mBxResult[20]);
			// cancel_flag receives mAuthNum, which is empty for payments and the approval number
			// for cancels. Both list loaders rely on this when they rebuild mCardType and
			// mPayType.
			values.put("cancel_flag", BixolonOnlyPaymentResult.this.mAuthNum);
			values.put("auth_sum", BixolonOnlyPaymentResult.this.mBxResult[22]);
			values.put("franchise_number", BixolonOnlyPaymentResult.this.mBxResult[16]);
			values.put("tax_mode", BixolonOnlyPaymentResult.this.mTaxMode);
			values.put("remarks", BixolonOnlyPaymentResult.this.mRemarks);

			return values;
		}
	}
}
