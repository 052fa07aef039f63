/*
 * Records the result of a card payment made by an external payment app, which comes back as a data
 * URI whose query is a JSON object. onCreate splits the payment response into ';'-separated fields
 * held in mBxResult, and every later step reads those fields by fixed index. A finished payment
 * starts TaskBxDataSave, which writes van-in, van-out, card company and receivable rows through
 * WebUtil on a background thread. Back on the main thread it stores a local approval record,
 * advances the saved trade number, may update customer points and asks whether to print. Printing
 * builds a JSON receipt description and hands it to the payment app in a URI, while failures show
 * a dialog or toast and close the activity.
 */
package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.RecvEditAct;
import co.briberix.jego3s.Utill.Jego3SActivity;
import co.briberix.jego3s.Utill.SQLUtill;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen shown when the payment app returns. Apart from the dialogs it opens, it has no
 * interaction of its own, and it finishes itself once a path completes.
 */
public class BixolonResultAct extends Jego3SActivity {

	private MyApp myapp;
	private SharedPreferences mPreferences;
	/**
	 * Fields of the payment response split on ';'. Index 7 marks an error with "X", 10 holds the
	 * approval time as yyMMddHHmmss digits, and 12 and 13 make up the message shown on errors.
	 * Indexes 14, 16, 20, 22, 23 and 24 are read as approval number, merchant number, card company
	 * name, amount, installment months and card number. The array stays null when no URI or no
	 * parseable JSON arrived.
	 */
	private String[] mBxResult;

	private boolean mReissue;

	/**
	 * Java applies an initializer only to the last name in a multi-variable declaration, so only
	 * mStatus starts as "". The others stay null until onCreate or initVariable assigns them.
	 */
	private String mCancelFlag, mRecvGb, mTradeNumber, mTradeType, mAuthDate, mDspAuthDate, mLicenseeName, mLicenseeNumber, mLicenseeOwner, mLicenseeAddress, mLicenseePhone, mCompName, mCardNumber, mFranchiseNum, mCardName, mAuthNumber, mPurchaseName, mSum, mInstallment, mStatus = "";
	/**
	 * Stays null unless the app held a tax mode of zero or more when the result arrived; it is
	 * written as-is into the approval record.
	 */
	private Integer mTaxMode;
	private Boolean mIsDutyFree;

	private final int REQUEST_ENABLE_BT = 1;

	/**
	 * Terminal id sent as Attributes.terminalID when a receipt is printed, read from preferences
	 * in initVariable.
	 */
	private String mCardDeviceId = "";

	private String TOP_LOGO_IMAGE_PATH = "";
	private String BOTTOM_LOGO_IMAGE_PATH = "";
	
	/*******************************************************
	 * 비볼론 결과를 받은 값에대한 분석
	 * 
	 * 
	 * **/
	@Override
	protected void onCreate(Bundle savedInstantceState) {
		super.onCreate(savedInstantceState);
		// Must run before anything below, since it sets myapp and mPreferences, which the rest of
		// onCreate dereferences.
		initVariable(); // 변수 초기화.

		Intent intent = getIntent();

		setContentView(R.layout.bixolon_receive_result);

		// Reads the trade number again with the same key and default as initVariable;
		// onPostExecute later raises the stored value by one.
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
		LinearLayout kscic_result = (LinearLayout) findViewById(R.id.kscic_result);

		// Scanner setup runs only when scanning is on and the lowercased device name and the
		// configured scanner kind agree, e.g. a name containing "pm500" with kind "PM500". A
		// matching name with a different kind initializes nothing.
		if (myapp.isUseScanner()) {
			if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
				if (myapp.getScannerKind().equals("XPDA")) {
					MyApp.mXPDAScanner.InitObject();
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (myapp.getScannerKind().equals("PM500")) {
					PM500ScannerUtill.InitObject();
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (myapp.getScannerKind().equals("PM90")) {
					PM90ScannerUtill.InitObject();
				}
			}
		}


		JSONObject jsonObj = null;
		Uri uri = intent.getData();

		if (uri != null) {
			String jsonString = uri.getQuery();

			try {
				jsonObj = new JSONObject(jsonString);
				// The joined response is split on ';', and the trailing "\n" from
				// receivedIntentData stays on the last field. A JSONException leaves mBxResult
				// null, so the screen stays open with nothing processed.
				mBxResult = receivedIntentData(jsonObj).split(";");

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		// Fields are read up to index 24, so beyond this length check the response must carry at
		// least 25 fields.
		if (mBxResult != null && mBxResult.length > 1) {
			mTradeType = mBxResult[12].trim();
			mInstallment = mBxResult[23]; // 할부개월
			mSum = mBxResult[22]; // 금액
			mAuthNumber = mBxResult[14]; // 승인번호

			mAuthDate = mBxResult[10];
			mCompName = mPreferences.getString("business_registration_Name", ""); // 상호명
			mLicenseeNumber = mPreferences.getString("business_registration_number", ""); // 사업자번호
			mCardNumber = mBxResult[24];
			mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "" ); // 대표자명
			// Field 10 is taken as yyMMddHHmmss: its first 12 characters become a display time
			// with "20" prefixed to the year, so YYMMDDhhmmss turns into 20YY-MM-DD hh:mm:ss.
			mDspAuthDate  = "20" + mAuthDate.substring(0, 2) + "-" + mAuthDate.substring(2, 4) + "-" + mAuthDate.substring(4, 6) + " " + mAuthDate.substring(6, 8) + ":" + mAuthDate.substring(8, 10) + ":" + mAuthDate.substring(10, 12); // 승인일자형 변환

			// The tax mode is consumed once: it is copied here and the app-wide value is reset to
			// -1. A later result without a fresh mode therefore leaves mTaxMode null.
			if (myapp.getBxTaxMode() > -1) {
				mTaxMode = myapp.getBxTaxMode();
				myapp.setBxTaxMode(-1);
			}

			mCardName = mBxResult[17];

			mFranchiseNum = mBxResult[16];
			// Trimmed in place because later code, including the card company lookup, the SQL and
			// the receipt, reads mBxResult[20] directly rather than mPurchaseName.
			mBxResult[20] = mBxResult[20].trim();
			mPurchaseName = mBxResult[20]; // 카드사명;

			// Only a result of "Finish" is saved. Even then, an "X" in field 7 is treated as an
			// error: fields 12 and 13 are toasted and the activity closes without saving.
			if (receivedEndFlag(jsonObj).equals("Finish")) {
				if (mBxResult[7].equals("X")) {
					MJToast.Show(getApplicationContext(), "[" + mBxResult[12].trim() + mBxResult[13].trim() + "] 오류가 발생하여 처리가 되지 않았습니다.");
					finish();
				} else {
					new TaskBxDataSave().execute();
				}
			}
			else {

				// Any other outcome is shown in a dialog, including an unrecognised result whose
				// message is empty. Its button toasts the same error text and finishes.
				new AlertDialog.Builder(this)
				.setTitle("결제 실패 알림")
				.setMessage(receivedEndFlag(jsonObj))
				.setPositiveButton("확인",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MJToast.Show(getApplicationContext(), "[" + mBxResult[12].trim() + mBxResult[13].trim()
								+ "] \n오류가 발생하여 처리가 되지 않았습니다.");
						finish();
					}
				})
				.show();
			}
		}
	}

	/**
	 * Maps Attributes.resultOfPayment, found in a JSON string nested under
	 * Contents.resultContents, to "Finish" or a message for the user. Cancel and PaymentError
	 * reuse fields 12 and 13 of mBxResult, so this may only run after the split in onCreate. Any
	 * other value, a missing key or a parse error returns "", which onCreate treats as a failure.
	 */
	private String receivedEndFlag(JSONObject jsonObj) {
		String result = "";

		if (!jsonObj.isNull("Contents.resultContents")) {
			String resultContent = "";
			try {
				resultContent += jsonObj.getString("Contents.resultContents");
				JSONObject object_config = new JSONObject(resultContent);
				String ReS = object_config.getString("Attributes.resultOfPayment").trim();
				int flag = -1;
				// The first switch turns the result string into a number and the second picks the
				// text, e.g. "DeviceError" gives 3 and the device connection message. An unmatched
				// string keeps -1 and leaves result empty.
				switch (ReS) {
				case "Finish":
					flag = 0;
					break;
				case "Cancel":
					flag = 1;
					break;
				case "PaymentError":
					flag = 2;
					break;
				case "DeviceError":
					flag = 3;
					break;
				case "EMVFail":
					flag = 4;
					break;
				case "errorNeedsVersionUpdate":
					flag = 5;
					break;
				}

				switch (flag) {
				case 0:
					result = "Finish";
					break;
				case 1:
				case 2:
					result = mBxResult[12] + " " + mBxResult[13];
					break;
				case 3:
					result = "장치 접속에 실패하였습니다.\n다시 결제하시기 바랍니다.";
					break;
				case 4:
					result = "EMV 완료 거래가 실패하였습니다.\n(한도초과 및 망상태를 확인해주세요.)\n결제 완료 처리는 되나 자동으로 취소됩니다.\n다시 결제하시기 바랍니다.";
					break;
				case 5:
					result = "ICpay App 업데이트가 필요합니다.\n업데이트 후 다시 결제하시기 바랍니다.";
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Joins resultOfResponseInPayment from Contents.resultContents and resultOfConnection from
	 * Contents.config into one string for onCreate to split on ';', each followed by "\n". Both
	 * sections are JSON stored as strings and parsed a second time. A missing section is skipped,
	 * and a JSONException keeps whatever was appended before it.
	 */
	private String receivedIntentData(JSONObject jsonObj) {

		String result = "";
		try {

			if (!jsonObj.isNull("Contents.resultContents")) {

				String resultContent = "";
				resultContent += jsonObj.getString("Contents.resultContents");

				JSONObject object_config = new JSONObject(resultContent);

				result += object_config.getString("Attributes.resultOfResponseInPayment") + "\n";
			}

			if (!jsonObj.isNull("Contents.config")) {
				String resultContent = "";
				resultContent += jsonObj.getString("Contents.config");

				JSONObject object_config = new JSONObject(resultContent);

				if (!object_config.isNull("Attributes.resultOfConnection"))
					result += object_config.getString("Attributes.resultOfConnection") + "\n";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 변수 초기화 
	 * **/
	private void initVariable() {
		// Nearly every other method uses these two, which is why onCreate calls this first.
		myapp = (MyApp) getApplication();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1)); // 거래 번호
		mLicenseeName = mPreferences.getString("business_registration_Name", ""); // 상호명
		mLicenseeOwner =  mPreferences.getString("business_registration_Ceo", "");	// 대표자명
		mLicenseeAddress = mPreferences.getString("business_registration_Address", ""); // 주소
		mLicenseePhone = mPreferences.getString("business_registration_Tel", ""); // 전화번호
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");	//사업자번호

		mCardDeviceId = mPreferences.getString("pg_card_device_kind_name", ""); // 터미널 ID 

	}
	/**
	 * Puts a backslash before each backslash and single quote so a value can sit inside a quoted
	 * SQL literal. Backslashes are handled first so the ones added for quotes are not doubled,
	 * e.g. a'b becomes a\'b.
	 */
	private static String sqlEsc(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Keeps only Hangul syllables, the letters x, f and e, digits, ASCII letters and whitespace,
	 * then strips spaces. For example, "A-1 가" becomes "A1 가" and then "A1가".
	 */
	public static String StringReplace(String str){
		String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
		str = str.replaceAll(match, "");
		str = str.replaceAll(" ", "");
		str = str.replace(" ", "");
		return str;
	}


	private void printReceipt() {
		// Asking is the default when the preference is unset. With it turned off, the activity
		// closes at once with no receipt and no edit screen.
		if ( mPreferences.getBoolean("receiptset_print_card_Result" , true ) )  {
			new AlertDialog.Builder(this)
			.setTitle("알림")
			.setMessage("영수증을 출력 하시겠습니까?")
			.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					// Printing hands the slip to the payment app, and makeBixolon closes this
					// activity afterwards.
					makeBixolon ( 1 );
				}
			})
			.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Declining opens the receivable edit screen with the approval number and the
					// card company code and name from fields 14, 19 and 20.
					// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of
					// that screen.
					Intent intent = new Intent(BixolonResultAct.this, RecvEditAct.class);
					intent.putExtra("auth_number", mBxResult[14]);
					intent.putExtra("card_company_code", mBxResult[19]);
					intent.putExtra("card_company_name", mBxResult[20]);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			})
			.show();
		} else {
			finish();
		}
	}

	private String getNowDate() {
		// Issue time printed on the receipt, the moment the slip is built, in yyyy.MM.dd HH:mm:ss
		// form.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
		return dataFormat.format(new Date());
	}

	/**
	 * Builds the receipt as one JSON object whose keys the payment app reads: printer address,
	 * return package, terminal and business number, numbered text blocks, logos and copy options.
	 * It then launches that app with the JSON in a URI and closes this screen.
	 */
	private void makeBixolon ( int CopyCnt ) {

		JSONObject Contents = new JSONObject();
		JSONObject JSONObject = new JSONObject();

		try {
			//config object 저장  
			JSONObject config = new JSONObject();
			config.put("Attributes.printerMacAddress", mPreferences.getString("bx_mac_address", ""));
			Contents.put("Contents.config",config);

			// resultContents  object 저장
			JSONObject resultContents = new JSONObject();
			resultContents.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample" );

			Contents.put("Contents.resultContents",resultContents);

			//Customer info object저장
			JSONObject Info = new JSONObject();
			Info.put("Attributes.terminalID", mCardDeviceId );
			Info.put("Attributes.businessNumber", mLicenseeNumber );
			Info.put("Attributes.digitalSign", "YES") ;		
			Info.put("Attribute.Info.displayCardString", "NO");

			Contents.put("Contents.Info",Info);

			int printNo = 1;  // 빅솔론으로 날리는 인쇄

			// Each enabled receipt type (customer, store, card company) counts as one copy. The
			// count is sent as Attributes.doPrintTwoCopies, and more than one copy turns on a
			// delay between copies.
			boolean[] Prints = new boolean[]{ mPreferences.getBoolean("receiptset_print_type_client", false), mPreferences.getBoolean("receiptset_print_type_user", false), mPreferences.getBoolean("receiptset_separate_cardcomp", false) };
			int printCount = 0;
			for ( int i=0; i < Prints.length; i++ ) {
				if ( Prints[i] ) printCount++;
			}

			Boolean existDelay = false;
			if (printCount > 1) {
				existDelay = true;
			}

			//print[1] = 1 object 저장
			JSONObject printText1 = createTextContext("영  수  증\n\n",1, true, true, 2, 0);
			// printNo++ hands out 1, 2, 3 and so on in order, so the blocks are keyed
			// Contents.printText(1) through Contents.printText(10) in the order they are added.
			Contents.put("Contents.printText(" + printNo++ + ")",printText1);

			String dateStr = "";
			dateStr += "발행일시: " + getNowDate() + "\r\n";
			dateStr += "================================\r\n";
			JSONObject printText2 = createTextContext(dateStr, 0, false, false, 1, 0 );
			Contents.put("Contents.printText(" + printNo++ + ")", printText2);

			JSONObject printText3 = createTextContext("공 급 자\n",1, false, false,2,0);
			Contents.put("Contents.printText(" + printNo++ + ")", printText3);

			//공급자 정보
			String infoStr = "";

			JSONObject printText4 = createTextContext("--------------------------------\r\n", 0, false, false, 1, 0);
			Contents.put("Contents.printText(" + printNo++ + ")", printText4);

			infoStr  = "";
			infoStr += "거래번호: " + mTradeNumber + "\r\n";
			infoStr += "공 급 자: " + mLicenseeName + "\r\n";
			infoStr += "사업자NO: " + mLicenseeNumber + "\r\n";

			// The owner, address and phone lines appear only when the preference held a non-empty
			// value.
			if (!mLicenseeOwner.equals("")) {
				infoStr += "대 표 자: " + mLicenseeOwner + "\r\n";
			}

			if (!mLicenseeAddress.equals("")) {
				infoStr += "주    소: " + mLicenseeAddress + "\r\n";
			}

			if (!mLicenseePhone.equals("")) {
				infoStr += "연 락 처: " + mLicenseePhone + "\r\n";
			}

			infoStr += "================================\r\n";

			JSONObject printText5 = createTextContext(infoStr, 0, false, false, 1, 0);
			Contents.put("Contents.printText(" + printNo++ + ")", printText5);

			JSONObject printText6 = createTextContext("CREDIT CARD SLIP\n", 1, true, false, 1, 0);
			Contents.put("Contents.printText(" + printNo++ + ")", printText6);

			//결제 정보 표시
			String creditStr = "--------------------------------\r\n";
			creditStr += "구    분: 신용카드결제\n";

			// The card type line is skipped when field 18 is empty.
			if ( ! mBxResult [ 18 ].equals( "" ) ) {
				creditStr += "카드종류: " + mBxResult[18] + "\n";
			}

			creditStr += "카드번호: " + mCardNumber + "\n";

			String authDate = mBxResult[10];
			String dspAuthDate  = "20" + authDate.substring(0, 2) + "-" + authDate.substring(2, 4) + "-" + authDate.substring(4, 6) + " " + authDate.substring(6, 8) + ":" + authDate.substring(8, 10) + ":" + authDate.substring(10, 12); // 승인일자형 변환
			// Field 23 equal to "00" prints the lump-sum word; otherwise the months are printed as
			// they are, e.g. "03" gives 03개월.
			creditStr += "할부개월: " + ( mBxResult[23].equals("00") ? "일시불" : mInstallment + "개월" ) + "\n";
			creditStr += "승인번호: " + mBxResult[14] + "\n";
			creditStr += "승인일시: " + dspAuthDate + "\n";

			if (!mPurchaseName.equals("")) {
				creditStr += "매 입 사: " + mBxResult[20] + "\n";
			}

			if (!mFranchiseNum.equals("")) {
				creditStr += "가맹점번호: " + mBxResult[16] + "\n";
			}

			creditStr += "================================\r\n";

			JSONObject printText7 = createTextContext(creditStr, 0, false, false, 1, 0);
			Contents.put("Contents.printText(" + printNo++ + ")", printText7);

			//총합계
			String price2 = makeStringComma(mSum) + "";
			String gubun2 = "합계:";
			String text2 = "";

			// Pads the label so the label and amount together span 14 characters at double size.
			// For example, "11,000" has 6 characters, so 5 spaces follow "합계:". Amounts longer
			// than 11 characters are printed without padding.
			if (price2.length() > (11)) {
				text2 = gubun2 + price2 + "\n";
			} else {
				int cntt = 11 - price2.length();
				for (int i = 0; i < cntt; i++) {
					gubun2 += " ";
				}
				text2 = gubun2 + price2 + "\n";
			}

			JSONObject printText8 = createTextContext(text2, 0, false, false, 2,0);
			Contents.put("Contents.printText(" + printNo++ + ")", printText8);

			//세금  myapp.getBxDutyFree()
			String dStr = "--------------------------------\r\n";

			// The duty-free amount is removed from the total, the rest is divided by 1.1 and
			// rounded to get the supply value, and VAT is what remains. For example, a total of
			// 11,000 with 1,000 duty-free gives 10,000, supply 9,091 and VAT 909. The duty-free
			// value comes from the app as a string and must parse as a number.
			double mDotDf = Double.parseDouble(myapp.getBxDutyFree()), mDotTs = Double.parseDouble(mSum.replaceAll(",", "")); 
			double mDotSr = mDotTs - mDotDf;

			double mDotSs = (double) Math.round(mDotSr / 1.1 );
			double mDotVt = mDotSr - mDotSs;

			// The duty-free line appears only when that amount is above zero.
			if(mDotDf > 0) {
				dStr += "면세금액:" + PrintUtil.NumPad(Double.valueOf(mDotDf + ""), 22, 0) + "\n";
			}
			dStr += "공급가액:" + PrintUtil.NumPad(Double.valueOf(mDotSs + ""), 22, 0) + "\n";
			dStr += "부 가 세:" + PrintUtil.NumPad(Double.valueOf(mDotVt + ""), 22, 0) + "\n";

			dStr += "================================\r\n";

			JSONObject printText9 = createTextContext(dStr, 0, false, false, 1, 0);
			Contents.put("Contents.printText(" + printNo++ + ")", printText9);

			//서명정보
			String aStr = "";
			// Amounts of 50,000 or more print the e-signature notice and smaller ones the
			// no-signature notice. The total must parse as an int once commas are removed.
			if ( Integer.parseInt(mSum.replaceAll(",", "")) >= 50000 ) {
				aStr += "전자서명함\n"; 
			} else {
				aStr += "5만원이하 무서명\n"; 
			}	

			aStr += "================================\r\n";

			JSONObject printText10 = createTextContext(aStr + "\n\n\n\n", 0, false, false, 1, 0);
			Contents.put("Contents.printText(" + printNo++ + ")", printText10);

			// top logo
			JSONObject printTopLogo = new JSONObject();
			printTopLogo.put("Attributes.contents", TOP_LOGO_IMAGE_PATH);
			printTopLogo.put("Attributes.alignment", "left");

			Contents.put("Contents.printTopLogo", printTopLogo);

			// bottom logo
			JSONObject printBottomLogo = new JSONObject();
			printBottomLogo.put("Attributes.contents", BOTTOM_LOGO_IMAGE_PATH);
			printBottomLogo.put("Attributes.alignment", "left");

			Contents.put("Contents.printBottomLogo", printBottomLogo);

			// doInclude  object 저장
			JSONObject doInclude = new JSONObject();
			doInclude.put("Attributes.doPrintSign", "NO");
			doInclude.put("Attributes.doPrintCardInfo", "NO");
			doInclude.put("Attributes.doPrintIfPaymentFail", "YES");

			doInclude.put("Attributes.doPrintTwoCopies", printCount); 
			// With several copies, the delay comes from the receiptset_print_delay preference
			// (default "5") as an Integer; with one copy, the string "1" is sent.
			if (existDelay) {
				doInclude.put("Attributes.DelayTimesForNextCopies", Integer.valueOf(mPreferences.getString("receiptset_print_delay", "5")));
			}
			else {
				doInclude.put("Attributes.DelayTimesForNextCopies", "1");	
			}
			Contents.put("Contents.doInclude",doInclude);

			JSONObject = Contents;

			// '#' must be escaped or Uri.parse would treat the rest of the JSON as a fragment, and
			// '%' so the JSON text survives decoding of the query. '%' is escaped first so the '%'
			// inside the "%23" added next is not escaped again.
			String data = "paymentApp://?" + JSONObject.toString();
			data = data.replace("%", "%25");
			data = data.replace("#", "%23");

			PackageManager pm = getPackageManager();
			// The payment app is started through its package's launch intent, with the receipt URI
			// as data.
			Intent icpayIntent = pm.getLaunchIntentForPackage("com.bixolon.icpayksn");
			icpayIntent.setData(Uri.parse(data));
	        icpayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


	        startActivityForResult(icpayIntent, 100);

	    	// finish() follows the launch immediately, so handing off the print request is the
	    	// last thing this activity does.
	    	finish();

		} catch (JSONException e) {
		}
	}

	private JSONObject createTextContext(String text1, int flag, boolean isBold, boolean isUnderline, int size, int delayPrint ) {
		// flag: 0 left, 1 center, 2 right
		String[] flagInfo = new String[] { "left", "center", "right" , null};

		// Alignment index: 0 is left, 1 center, 2 right. Values above 2 are clamped to right.
		if ( flag > 2 ) flag = 2;

		JSONObject jsonObjContent = new JSONObject();
		try {
			jsonObjContent.put("Attributes.contents",text1);
			jsonObjContent.put("Attributes.alignment",flagInfo[flag]);
			jsonObjContent.put("Attributes.isBold", isBold ? "YES" : "NO");
			jsonObjContent.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");
			jsonObjContent.put("Attributes.fontSize", Integer.toString(size)); // 기본 size 처리
			if ( delayPrint >= 0 ) {
				jsonObjContent.put("Attributes.delayPrint", Integer.toString( delayPrint ));
			} else {
				jsonObjContent.put("Attributes.delayPrint", "-" + Integer.toString(delayPrint ));				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return jsonObjContent;
	}

	//출력할 String을 넣으면 "," 를 넣어 리턴함
	private String makeStringComma(String str) {
		// 3자리 수마다 콤마를 넣어서 String값으로 만들어줌
		str = str.replaceAll(",", "");
		if (str.length() == 0)
			return "";

		// Once commas are stripped, the digits must parse as a long. "###,###" then regroups them,
		// so "1234567" and "1,234,567" both give "1,234,567".
		long value = Long.parseLong(str);
		DecimalFormat format = new DecimalFormat("###,###");
		String moneyString = format.format(value);

		return moneyString;
	}

	//데이터 저장 클레스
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
		private final int ERR_INSERT_RECV = 6;
		/**
		 * Holds the last error code set in doInBackground, or -1 when none. A later failure
		 * overwrites an earlier one, so the toast shows only the last.
		 */
		private int mErrNum = -1;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			increaseTradeNumber();

			String vaninCode = "";
			// If the app already holds a van-in code, its vanindata row exists and is updated with
			// this card's number, approval number and date. Otherwise a row is inserted and its id
			// is parsed from the ";id=" part of the server reply.
			if (myapp.GetVaninCode() != -1) {
				vaninCode = Integer.toString(myapp.GetVaninCode());
				UpdateVaninData(); // 밴데이터 업데이트	
			} else {
				vaninCode = WebUtil.parseData(WebUtil.getSqlExec(makeInsertVaninQuery()), ";id=", BixolonResultAct.this); // vanin에 삽입
			}

			// The van-out row stores the van-in code in its agreeweek column next to the approval
			// data. A reply not starting with "[ok]" counts as a failure but does not stop the
			// remaining steps.
			if (!WebUtil.getSqlExec(makeInsertVanoutQuery(vaninCode)).startsWith("[ok]")) {
				mErrNum = ERR_INSERT_VANOUT;
			}

			// When no cached card company matches field 20, the company is inserted and the cached
			// list is reloaded from credit_card. existCardCompany then runs again so
			// mCardCompanyCode picks up the new row's code before SQLUtill.AccountCUST is called.
			if (!existCardCompany()) {
				if (!WebUtil.getSqlExec(makeInsertCrcardQuery()).startsWith("[ok]")) {
					mErrNum = ERR_UPDATE_CRCARDS;
				} // credit_cards에 삽입

				if (!updateCreditCards()) { // 카드 정보를 자동 업데이트
					mErrNum = ERR_INSERT_CRCARDS;
				}

				existCardCompany();
				SQLUtill.AccountCUST(mCardCompanyCode, mBxResult[20], myapp.getBxCcode(), myapp.getOfcCode());
			}
			//recv_ins.php에 삽입.

			recvBizmode 	= myapp.getBxBizmode(); 
			recvDealdate 	= myapp.getBxDealDate();
			recvCcode		= myapp.getBxCcode();
			recvOfcCode 	= myapp.getOfcCodeStr();
			recvDeallistno 	= myapp.getBxDeallistNo();
			recvType		= myapp.getBxType();

			//recSubCode, recvSubMemo 달라짐
			if (!TextUtils.isEmpty(mCardCompanyCode)) recvSubCode = Integer.parseInt(mCardCompanyCode);
			recvSubMemo		= mBxResult[20];

			recvAmount		= mSum;
			recvDc			= myapp.getBxDc();
			recvSavePoint 	= Double.toString(myapp.GetNewPoint());
			recvUsePoint 	= myapp.getBxUsePoint();
			recvEmpCode 	= myapp.getEmpCode();
			recvBigo 		= mBxResult[14];

			// The total is amount plus discount, e.g. "11,000" and "500" give 11500.0. A parse
			// failure skips what remains, leaving 0 for the discount or for both.
			double dAmount = 0, dDcamount = 0;
			try {
				dAmount = Double.parseDouble(recvAmount.replaceAll(",", ""));
				dDcamount = Double.parseDouble(recvDc);
			} catch (Exception e) { }
			double amount = dAmount + dDcamount;

			// These are positional parameters for sql_recv_ins.php, so their order must stay as it
			// is; "1" marks the payment as credit card.
			String[] strParam = new String[] {
					recvBizmode,
					recvDealdate,
					recvCcode,
					recvOfcCode,
					recvDeallistno,
					"1", //신용카드
					Integer.toString(recvSubCode),
					recvSubMemo,
					recvAmount,
					recvDc,
					recvSavePoint,
					recvUsePoint,
					recvEmpCode,
					recvBigo,
					Double.toString(amount),
			};

			if (!WebUtil.getSqlFunc("sql_recv_ins.php" , strParam).startsWith("[ok]")) {
				Log.e("mjerror", "결제 입금에러");
				mErrNum = ERR_INSERT_RECV;
			}

			// Databases after version 19 get the approval record here, in the background; older
			// ones get it in vanApproval on the main thread.
			if (myapp.getDbVersion() > 19) {
				mSQLDBManger = new ApprovalListDB();
				mSQLDBManger.insertQuery(getInsertContentValue(), myapp.getEmpCode());
			}

			// Always returns 1; success or failure is carried by mErrNum.
			return 1;
		}

		private String recvBizmode;
		private String recvDealdate;
		private String recvCcode;
		private String recvOfcCode;
		private String recvDeallistno;
		private String recvType;
		private int    recvSubCode;
		private String recvSubMemo;
		private String recvAmount;
		private String recvDc;
		private String recvSavePoint;
		private String recvUsePoint;
		private String recvEmpCode;
		private String recvBigo;

		/**
		 * Searches the cached "[code] name" list for field 20 and copies the text between the
		 * brackets into mCardCompanyCode, e.g. "[7] XX카드" gives "7". A four-character name
		 * containing 카드 is matched as it is; any other name first loses 카드사, 카드 and spaces. Every
		 * entry is checked, so the last match wins, and a null cache returns false.
		 */
		private boolean existCardCompany() {
			String[] creditCards = myapp.getCreditCards();
			if (creditCards == null)return false;

			boolean exist_val = false;
			String card_company_name = mBxResult [20].trim();

			if ( card_company_name.length() == 4 ) {
				if ( card_company_name.contains("카드") ) {
					for (int i = 0; i < creditCards.length; i++) {
						if (creditCards[i].contains(card_company_name)) {
							mCardCompanyCode = creditCards[i].substring(creditCards[i].indexOf("[") + 1, creditCards[i].indexOf("]"));
							exist_val = true;
						}
					}	
				} else {
					card_company_name = card_company_name.replace("카드사", "").replace("카드", "").replace(" ", "");
					for (int i = 0; i < creditCards.length; i++) {
						if (creditCards[i].contains(card_company_name)) {
							mCardCompanyCode = creditCards[i].substring(creditCards[i].indexOf("[") + 1, creditCards[i].indexOf("]"));
							exist_val = true;
						}
					}
				}
			} else {
				String cardName = card_company_name.replace("카드사", "").replace("카드", "").replace(" ", "");

				for (int i = 0; i < creditCards.length; i++) {
					if (creditCards[i].contains(cardName)) {
						mCardCompanyCode = creditCards[i].substring(creditCards[i].indexOf("[") + 1, creditCards[i].indexOf("]"));
						exist_val = true;
					}
				}
			}

			return exist_val;
		}

		/**
		 * Adds the company named in field 20 as biztype 1 for the current office, with the
		 * employee code as creator and updater.
		 */
		private String makeInsertCrcardQuery() {
			return  "INSERT INTO credit_card (" 
					+ "ocode, " 
					+ "biztype, " 
					+ "name, "
					+ "data_created, " 
					+ "data_creator, " 
					+ "data_updater"
					+ ") VALUES ("
					+ myapp.getOfcCode() + ", "
					+ "1, "
					+ "'" + sqlEsc(mBxResult[20]) + "',"
					+ "NOW()," 
					+ myapp.getEmpCode() + ","
					+ myapp.getEmpCode()
					+ ");";
		}

		/**
		 * Reloads visible credit_card rows, ordered by name, into the app cache as "[nidx] name"
		 * strings, the form existCardCompany parses. A null reply or a malformed row leaves the
		 * cache unchanged and returns false.
		 */
		private boolean updateCreditCards() {
			JSONArray arrRet = WebUtil.getJSArraySQL("SELECT nidx, name FROM credit_card WHERE hidden=0 ORDER BY name");
			if (arrRet == null) return false;
			String[] creditCards = new String[arrRet.length()];
			for (int i = 0; i < arrRet.length(); i++) {
				try {
					creditCards[i] = "[" + arrRet.getJSONObject(i).getString("nidx") + "] " + arrRet.getJSONObject(i).getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
			myapp.setCreditCards(creditCards);
			return true;
		}

		private void insertVanLog() {
			ArrayList<NameValuePair> kvPairs = new ArrayList<NameValuePair>();
			kvPairs.add(new BasicNameValuePair("dpt_no", ""));
			kvPairs.add(new BasicNameValuePair("appv_no", mBxResult[14]));
			kvPairs.add(new BasicNameValuePair("appv_type", mBxResult[0]));
			kvPairs.add(new BasicNameValuePair("app_code", "088"));
			WebUtil.getResposeToString("http://company.example/manage/vanLogProcess.php", kvPairs);
		}

		/**
		 * Column order and value order must match one to one. The response column takes mStatus,
		 * which stays "" throughout this class.
		 */
		private String makeInsertVanoutQuery(String vaninCode) {
			return "INSERT INTO vanoutdata ("
					+ "ocode, " // 1
					+ "dealidx, " // 거래장번호 // 2
					+ "response, " // 결과코드 // 3
					+ "agreedate, " // 승인일자 //4
					+ "agreeweek, " // 5
					+ "agreeno, " // 승인번호 //6
					+ "outcom, " // 7
					+ "memno, " // 가맹점 번호 // 8
					+ "memcom, " // 9
					+ "tradeno, " // 거래고유번호 //10
					+ "data_created, "
					+ "data_creator, "
					+ "data_updater" +")"
					+ " VALUES ("
					+ myapp.getOfcCodeStr() + " , "
					+ "'" + myapp.getBxDeallistNo() + "', " 
					+ "'" + mStatus + "', " 
					+ "'" + sqlEsc(mBxResult[10]) + "', " 
					+ "'" + vaninCode + "', " 
					+ "'" + sqlEsc(mBxResult[14]) + "', " 
					+ "'" + sqlEsc(mBxResult[18]) + "', " 
					+ "'" + sqlEsc(mBxResult[16]) + "', "
					+ "'" + sqlEsc(mBxResult[20]) + "', " 
					+ "'" + mTradeNumber + "', "
					+ " DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s') , "
					+ "'" + myapp.getEmpCode() + "', "
					+ "'" + myapp.getEmpCode() + "' )";
		}

		/**
		 * Inserts a van-in row for the deal with card number, amount, installment, approval number
		 * and date taken from fields 24, 22, 23, 14 and 10. VAT goes in as 0 and cardgu as 'A'.
		 */
		private String makeInsertVaninQuery() { // 밴인 데이터 삽입
			return "INSERT INTO vanindata (" 
					+ "ocode, "  
					+ "dealidx, " 
					+ "cashcard, "
					+ "sno, "
					+ "danno, "
					+ "cardgu, "
					+ "cardno, "
					+ "yearmon, "
					+ "price, "
					+ "vat, " 
					+ "allot, "
					+ "agreeno, " 
					+ "agreedate, "
					+ "data_created, " 
					+ "data_creator," 
					+ "data_updater" + ") VALUES ("
					+ myapp.getOfcCodeStr() + " , "
					+ "'" + myapp.getBxDeallistNo() + "', " 
					+ "'0', " 
					+ "'', " 
					+ "'', "
					+ "'A', "
					+ "'" + sqlEsc(mBxResult[24]) + "', "
					+ "'', "
					+ " '" + sqlEsc(mBxResult[22]) + "' ,  "
					+ " 0 , "
					+ "'" + sqlEsc(mBxResult[23]) + "', "
					+ "'" + sqlEsc(mBxResult[14]) + "', "
					+ "'" + sqlEsc(mBxResult[10]) + "', "
					+ " DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s') , "
					+ "'" + myapp.getEmpCode() + "', "
					+ "'" + myapp.getEmpCode() + "' )";
		}

		private void UpdateVaninData() { // 밴인 데이터 변경
			String strQuery = "";
			strQuery +=	"UPDATE vanindata AS v SET ";
			strQuery +=	"v.cardno = '" + sqlEsc(mBxResult[24]) + "',"; //카드번호
			strQuery +=	" v.agreeno = '" + sqlEsc(mBxResult[14]) + "',";
			// Only the first 10 characters of field 10 are stored as the approval date, so
			// yyMMddHHmmss keeps yyMMddHHmm and drops the seconds.
			strQuery +=	" v.agreedate = '" + sqlEsc(mBxResult[10].substring(0, 10)) + "'";
			strQuery +=	" WHERE";
			strQuery +=	" v.code = " + myapp.GetVaninCode();
			WebUtil.getSqlExec(strQuery);
		}

		@SuppressWarnings("deprecation")
		private void vanApproval(int flag) {
			// Opens the local database, inserts the approval record into approval_list and closes
			// it, but only for database versions 19 and below.
			if (myapp.getDbVersion() <= 19) {
				mDbManager = new DBManager( BixolonResultAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
				mDbManager.open();
				ContentValues recordValues = getInsertContentValue();
				mDbManager.insertQuery("approval_list", recordValues);
				mDbManager.close();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread after the uploads, in this order: error toast, local record,
			// trade number, points, then the print question. The local record is written before
			// the trade number is raised, so it carries the number used for this payment.
			if (mErrNum != -1) {
				MJToast.Show(getApplicationContext(), "[" + mErrNum + "] 결제 내역 저장 중 오류가 발생하였습니다.");
			}
			vanApproval(1);	

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BixolonResultAct.this).edit();
			// The stored trade number is raised by one and committed synchronously, then reloaded
			// into mTradeNumber, which makeBixolon prints.
			editor.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1);
			editor.commit();
			mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));

			// Points are updated in a separate task only when the point option is on, and the
			// print prompt does not wait for that task.
			if (myapp.getUsePointOption()) {
				new UpdateCustomerPoint().execute();	
			}
			printReceipt();
		}

		/**
		 * Builds the approval_list row from the response fields. Store details missing from
		 * preferences are filled from the app's office data and written back, so later reads of
		 * those preferences find them.
		 */
		private ContentValues getInsertContentValue() {
			ContentValues recordValues = new ContentValues();

			@SuppressWarnings("unused")
			String currentDate 		= "";
			String licenseeNumber 	= "";
			String licenseeName		= "";
			String licenseeOwner	= "";
			String licenseeAddress 	= "";
			String licenseePhone 	= "";


			SimpleDateFormat dateType = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			currentDate = dateType.format(new Date());

			licenseeNumber 	= mPreferences.getString("business_registration_number", "");//사업자번호
			licenseeName 	= mPreferences.getString("business_registration_Name", "");//상호명
			licenseeOwner 	= mPreferences.getString("business_registration_Ceo", "");//대표자명
			licenseeAddress = mPreferences.getString("business_registration_Address", "");//주소
			licenseePhone 	= mPreferences.getString("business_registration_Tel", ""); // 전화번호

			recordValues.put("trade_number", mTradeNumber); // 거래번호

			//Licensee Info put Values (가맹점 정보) - 포스 설정 SP에 있는 값을 사용
			SharedPreferences.Editor setEdit = mPreferences.edit();

			if (licenseeNumber.equals("")) {
				setEdit.putString("business_registration_number", myapp.getOfcSn());
				licenseeNumber 	= myapp.getOfcSn();
			}	

			if (licenseeName.equals("")) {
				setEdit.putString("business_registration_Name", myapp.getOfcName());//상호명
				licenseeName 	= myapp.getOfcName();
			}

			if (licenseeOwner.equals("")) {
				setEdit.putString("business_registration_Ceo", myapp.getOfcCeo());//대표자명
				licenseeOwner 	= myapp.getOfcCeo();
			}

			if (licenseeAddress.equals("")) {
				setEdit.putString("business_registration_Address", myapp.getOfcAddr());//주소
				licenseeAddress	= myapp.getOfcAddr();
			}

			if (licenseePhone.equals("")) {
				setEdit.putString("business_registration_Tel", myapp.getOfcTel()); // 전화번호
				licenseePhone 	= myapp.getOfcTel();
			}

			setEdit.commit();
			String dspAuthDate  = "";
			String authDate = mBxResult[10];
			// Same yyMMddHHmmss conversion as in onCreate; the display form is stored as
			// auth_date.
			dspAuthDate  = "20" + authDate.substring(0, 2) + "-" + authDate.substring(2, 4) + "-" + authDate.substring(4, 6) + " " + authDate.substring(6, 8) + ":" + authDate.substring(8, 10) + ":" + authDate.substring(10, 12); // 승인일자형 변환

			recordValues.put("licensee_name"		, licenseeName      );      		//상호명        
			recordValues.put("licensee_number"		, licenseeNumber    );     			//사업자번호        
			recordValues.put("licensee_owner"		, licenseeOwner     );     			//대표자명         
			recordValues.put("licensee_address"		, licenseeAddress   );  			//주소   
			recordValues.put("licensee_phone"		, licenseePhone     );    			//전화번호         
			recordValues.put("trade_type"			, "신용카드결제"    );      		//거래구분        
			recordValues.put("card_name"			, mBxResult[18]    );      		//카드명          
			recordValues.put("card_number"			, mBxResult[24]    );          	//카드번호         
			recordValues.put("installment"			, mBxResult[23]    ); 				//할부개월      
			recordValues.put("auth_number"			, mBxResult[14]    );				//승인번호         
			recordValues.put("auth_date"			, dspAuthDate    );       			//승인일자     
			recordValues.put("card_comp"			, mBxResult[20]    ); 				//카드사명       
			recordValues.put("cancel_flag"			, "" );      					//취소여부         
			recordValues.put("auth_sum"				, mBxResult[22]    ); 				//금액
			recordValues.put("franchise_number" , mBxResult[16]    ); 				//가맹점번호
			recordValues.put("tax_mode"			, mTaxMode     );       			//세금구분 (면세/과세)
			// Remarks combine the screen type and the duty-free amount, separated by ':'.
			recordValues.put("remarks"			,	MyApp.screenType + ":" + myapp.getBxDutyFree()	);	 // 특이사항  

			return recordValues;

		}

		private void increaseTradeNumber() {}
	}

	/** 변화된 포인트 내역 반영 */
	public class UpdateCustomerPoint extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Adjusts the customer's points in a single statement: the old points are subtracted
			// and the new ones added. For example, cur_pt 100 with old 20 and new 35 becomes 115.
			String query = "UPDATE customers AS c SET c.cur_pt = c.cur_pt - " + myapp.GetOldPoint()
					+ " + " + myapp.GetNewPoint() + " WHERE c.code = " + myapp.getBxCcode();
			return WebUtil.getSqlExec(query);
		}
	} 
}
