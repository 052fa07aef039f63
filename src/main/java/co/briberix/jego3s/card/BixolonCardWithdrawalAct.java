/*
 * Cancels an approved credit card payment through an external payment app and records the
 * cancellation. Started with the "recv" extra, it loads the original approval from a server query
 * or from the local approval_list table and shows it. The cancel button then sends a cancel
 * request to the payment app as JSON inside a URI, stores the tax mode in the shared MyApp object,
 * and finishes. Started without that extra, it reads the app's reply from the intent's data URI
 * and splits it into ';' fields. TaskBxDataSave then writes van records, the card company, the
 * approval row and a payment or receive log, and increments the trade number. The deal values
 * carried in MyApp between the two launches are cleared once the log is written, and the user may
 * then print a cancellation slip through the same app.
 */
package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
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
 * State lives in fields because the async tasks and dialog callbacks below read and change it
 * after onCreate has returned.
 */
public class BixolonCardWithdrawalAct extends Jego3SActivity {
	
	private final int REQUEST_ENABLE_BT = 1;
	private MyApp				myapp;
	private SharedPreferences	mPreferences;
	/**
	 * These receipt values come from one of three sources: the local table, the server row loaded
	 * in getListItemFromSQLDB, or the reply fields read in onCreate. initVariable sets
	 * mCardDeviceId from preferences, and it defaults to empty there as well.
	 */
	private String 				mTradeNumber, mPurchaseName, mLicenseeName, mLicenseeOwner, mLicenseeNumber,
								mLicenseeAddress, mLicenseePhone, mAuthDate, mDspAuthDate, mCompName, mCancelFlag,
								mInstallment, mAuthNumber, mCardName, mCardNumber, mFranchiseNum, mReceiptNo,
								mTradeType, mSum, mCardDeviceId = "", mRecvGb;
	/**
	 * Holds the payment app reply split on ';'. Positions read in this class: 0 is sent as
	 * appv_type; 7 equal to "X" aborts; 8 is stored as response; 10 is the auth date as
	 * yyMMddHHmmss; 12 and 13 form the status text; 14 is the approval number; 16 the franchise
	 * number; 17 the card name; 18 is stored as outcom and card_name; 20 the purchasing company;
	 * 22 the amount; 23 the installment; 24 the card number.
	 */
	private String[]			mBxResult;
	private Boolean 			mIsDutyFree;
	private TextView			et_Response1, et_Response2, et_Response3, et_Response4, et_Response5, et_Response6,
								et_Response7, et_Response8;
	private String TOP_LOGO_IMAGE_PATH = "";
	private String BOTTOM_LOGO_IMAGE_PATH = "";
	private String strPathBackground = "";
    /**
     * The deal values from the intent extras are copied into MyApp in onCreate, because this
     * instance finishes before the reply arrives and TaskBxDataSave reads them back from there.
     */
    private String mDealListNo = "", mDealDate = "", submemo = "", bigo = "", mMyMAC, mMyDeviceName = "", mMyIP = "";
	private int typecode, subcode;
    private String mRemarks = "";
	private double amount = 0, fee = 0, total = 0, dc = 0;
	/**
	 * Set from the tax_mode column or from the value stored in MyApp. It stays null if neither
	 * source runs.
	 */
	private Integer		mTaxMode;
	private String		mStatus = "";
	private boolean 	mReissue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because myapp and mPreferences are used everywhere below. mTradeNumber
        // starts as the stored counter, with a default of 1.
        initVariable();

        Intent i = getIntent();
        setContentView(R.layout.bixolon_card_withdrawal);
        // Runs after setContentView, because findViewById only finds views once the layout is
        // inflated.
        initViews();

        // mReceiptNo is overwritten from the card_number column whenever an approval row is
        // loaded.
        mReceiptNo = i.getStringExtra("receiptno");
        
		LinearLayout ResultLayout = (LinearLayout) findViewById(R.id.bixolon_result);
        // A true "recv" extra means an existing approval is being opened for cancellation.
        // Otherwise the intent carries the payment app's reply.
        if (i.getBooleanExtra("recv", false)) {

        	mTradeNumber = i.getStringExtra("tradeno");
        	
        	mDealListNo = i.getStringExtra("dealListNo");
	        mDealDate = i.getStringExtra("dealdate");
	        submemo = i.getStringExtra("submemo");
	        bigo = i.getStringExtra("bigo");
	        mMyMAC = i.getStringExtra("mMyMAC");
	        mMyDeviceName = i.getStringExtra("mMyDeviceName");
	        mMyIP = i.getStringExtra("mMyIP");
	        // Type code defaults to 1 and sub code to 0 when the caller omits them.
	        typecode = i.getIntExtra("typeCode",1);
	        subcode = i.getIntExtra("subcode",0);
	        String ccode = i.getStringExtra("ccode");
	        amount = i.getDoubleExtra("amount",0);
	        fee = i.getDoubleExtra("fee",0);
	        total = i.getDoubleExtra("total",0);
	        dc = i.getDoubleExtra("dc",0);

	        // Stores the deal values in the application object so the logging in TaskBxDataSave,
	        // which runs in the instance that handles the reply, can reach them.
	        myapp.setDealListNo(mDealListNo);
            myapp.setDealDate(mDealDate);
	        myapp.setSubMemo(submemo);
	        myapp.setBigo(bigo);
	        myapp.setMyMAC(mMyMAC);
	        myapp.setmMyDeviceName(mMyDeviceName);
	        myapp.setIP(mMyIP);
	        myapp.setCCode(ccode);
	        myapp.setTypeCode(typecode);
	        myapp.setSubCode(subcode);
	        myapp.setCardAmount(amount);
	        myapp.setCardDC(dc);
	        myapp.setCardFee(fee);
	        myapp.setCardTotal(total);

	        // For database versions above 19 the row is fetched from the server in the background.
	        // The return skips the view fill and the scanner setup below, and onPostExecute fills
	        // the views once the row arrives.
	        if(myapp.getDbVersion() > 19){
	        	new getListItemFromSQLDB().execute();
	        	return;
	        }else{
		        // The local lookup runs synchronously. If it does not find exactly one row, the
		        // screen closes.
		        if (!getListItemFromLocalDB()) {
		        	finish();
		        	return;
		        }
	        }
        } else {
            if(i.getData() != null) {
                // The query part of the data URI is parsed as one JSON object.
                Uri uri = i.getData();
                String strQuery = uri.getQuery();
                try {
                    JSONObject resultData = new JSONObject(strQuery);
                    // mBxResult must be set before receivedEndFlag is called, because that method
                    // reads fields 12 and 13 to build the Cancel and PaymentError messages.
                    mBxResult = receivedIntentData(resultData).split(";");

                    // Any status other than "Finish" shows the dialog and stops here. This
                    // includes the empty string returned for a missing or unrecognised status. The
                    // activity closes only when the dialog button is pressed.
                    if (!receivedEndFlag(resultData).equals("Finish")) {
                        new AlertDialog.Builder(this)
                                .setTitle("결제 실패 알림")
                                .setMessage(receivedEndFlag(resultData))
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        finish();
                                    }
                                }).show();
                        return;
                    }
                } catch (JSONException e) {
                    // A malformed query is only logged. Execution continues to the field reads
                    // below with whatever mBxResult holds.
                    e.printStackTrace();
                }
            }

            // Field 12 is trimmed here. Fields 22 and 23 are taken as they are, so the amount must
            // be plain digits for the parseInt used in the view fill.
            mTradeType 		= mBxResult[12].trim();
            mInstallment    = mBxResult[23];
            mSum            = mBxResult[22];
            mAuthNumber     = mBxResult[14];
            mAuthDate       = mBxResult[10];
            // The company name, registration number and owner come from preferences, not from the
            // reply.
            mCompName 		= mPreferences.getString("business_registration_Name", "");
            mLicenseeNumber = mPreferences.getString("business_registration_number", "");
            mCardNumber     = mBxResult[24];

            mLicenseeOwner 	= mPreferences.getString("business_registration_Ceo", "");
            String tmp       = mBxResult[10];
            // The first twelve characters are read as yyMMddHHmmss and turned into "20yy-MM-dd
            // HH:mm:ss". Fewer than twelve characters throws StringIndexOutOfBoundsException.
            mDspAuthDate    = "20" + tmp.substring(0,2)
                            + "-"  + tmp.substring(2,4)
                            + "-"  + tmp.substring(4,6)
                            + " "  + tmp.substring(6,8)
                            + ":"  + tmp.substring(8,10)
                            + ":"  + tmp.substring(10,12);
            // Picks up the tax mode that prePayCancel stored before launching the payment app.
            // Resetting it to -1 stops a later reply from reusing it. When the stored value is -1,
            // mTaxMode is left unchanged.
            if(myapp.getBxTaxMode() > -1) {
                mTaxMode       = myapp.getBxTaxMode();
                myapp.setBxTaxMode(-1);
            }

            mCardName       = mBxResult[17];
            mFranchiseNum   = mBxResult[16];

            // Field 20 is trimmed in place because existCardCompany, the insert queries and
            // getInsertContentValue all read mBxResult[20] directly.
            mBxResult[20] = mBxResult[20].trim();
            mPurchaseName = mBxResult[20];

            // A value of "X" in field 7 is treated as a failed cancellation. Field 12 is shown and
            // the screen closes before any record is written.
            if(mBxResult[7].equals("X")) {
                MJToast.Show(getApplicationContext(),"[" + mBxResult[12].trim() + "] 오류가 발생하여 처리가 되지 않았습니다.");
                finish();
                return;
            }

            try {
                // Waits on the calling thread for the remarks of this approval number. Any failure
                // leaves mRemarks empty, and printBixolon then computes no tax-free amount. This
                // must finish before TaskBxDataSave starts, because getInsertContentValue stores
                // mRemarks.
                mRemarks = new GetRemarks().execute().get();
            }   catch(Exception e) {
            }

            new TaskBxDataSave().execute();
        }

        et_Response1.setText(mDspAuthDate);
        et_Response2.setText(mLicenseeOwner);
        et_Response3.setText(mLicenseeNumber);
        et_Response4.setText(mTradeNumber);
        et_Response5.setText(mCardNumber);
        et_Response6.setText(mInstallment);
        et_Response7.setText(mAuthNumber);
        // The amount goes through Integer.parseInt and then gets thousands separators. For
        // example, "15000" is shown as "15,000" followed by the currency suffix. Text with commas
        // or other non-digits throws.
        et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");

        // A scanner is initialised only when scanning is enabled, the device name contains the
        // model string (ignoring case), and the configured scanner kind names the same model.
        if(myapp.isUseScanner()) {
            if(myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if(myapp.getScannerKind().equals("XPDA")) MyApp.mXPDAScanner.InitObject();
            }
            else if(myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if(myapp.getScannerKind().equals("PM500")) PM500ScannerUtill.InitObject();
            }
            else if(myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if(myapp.getScannerKind().equals("PM90")) PM90ScannerUtill.InitObject();
            }
		}
    }

    /**
     * Returns "Finish" on success, the reply's status fields 12 and 13 joined by a space for
     * Cancel and PaymentError, and fixed messages for device, EMV and version errors. It returns
     * "" when Contents.resultContents is absent, the status is unrecognised, or the JSON cannot be
     * parsed.
     */
    private String receivedEndFlag(JSONObject jsonData) {
        String strResultDetail = "";
        if(!jsonData.isNull("Contents.resultContents")) {
            String jsonString;
            JSONObject jsonObject1;

            try {
                jsonString = "" + jsonData.getString("Contents.resultContents");
                jsonObject1 = new JSONObject(jsonString);

                // The status is trimmed before matching. Cases are compared exactly, so a value
                // that differs only in letter case falls through to "".
                switch(jsonObject1.getString("Attributes.resultOfPayment").trim()) {
                    case "Cancel":
                        strResultDetail = mBxResult[12] + " " + mBxResult[13];
                        break;
                    case "Finish":
                        strResultDetail = "Finish";
                        break;
                    case "PaymentError":
                        strResultDetail = mBxResult[12] + " " + mBxResult[13];
                        break;
                    case "DeviceError":
                        strResultDetail = "장치 접속에 실패하였습니다.\n다시 결제하시기 바랍니다.";
                        break;
                    case "EMVFail":
                        strResultDetail = "EMV 완료 거래가 실패하였습니다.\n결제 완료 처리는 되나 자동으로 취소됩니다.\n다시 결제하시기 바랍니다.";
                        break;
                    case "errorNeedsVersionUpdate":
                        strResultDetail = "ICpay App 업데이트가 필요합니다.\n업데이트 후 다시 결제하시기 바랍니다.";
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strResultDetail;
    }

    /**
     * Joins the payment response text and, if present, the connection result, each followed by a
     * newline. Missing sections are skipped, and a JSON error returns whatever was gathered before
     * it.
     */
    private String receivedIntentData(JSONObject jsonData) {
        String strResult = "";

        try {
            String jsonString;
            JSONObject jsonObject;

            if(!jsonData.isNull("Contents.resultContents")) {
                jsonString = "" + jsonData.getString("Contents.resultContents");
                jsonObject = new JSONObject(jsonString);
                // Because onCreate splits on ';' only, this newline and any connection text stay
                // inside the last ';' field rather than forming fields of their own.
                strResult = jsonObject.getString("Attributes.resultOfResponseInPayment") + "\n";
            }

            if(!jsonData.isNull("Contents.config")) {
                jsonString = "" + jsonData.getString("Contents.config");
                jsonObject = new JSONObject(jsonString);

                if(!jsonObject.isNull("Attributes.resultOfConnection")) {
                    strResult += jsonObject.getString("Attributes.resultOfConnection") + "\n";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strResult;
    }
    /**
     * Removes existing commas and regroups the digits in threes. For example, "1,234567" becomes
     * "1234567", which formats as "1,234,567". Empty input returns "".
     */
    private String makeStringComma(String str) {
        str = str.replaceAll(",","");
        if (str.length() == 0) return "";

        DecimalFormat df = new DecimalFormat("###,###");
        // Non-digit text, or a number outside the long range, throws NumberFormatException to the
        // caller.
        return df.format(Long.parseLong(str));
    }

    /**
     * Fetches the stored remarks for mAuthNumber from approval_details. onCreate waits on it and
     * printBixolon splits the result on ':'.
     */
    private class GetRemarks extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String query = "SELECT s.remarks FROM approval_details AS s WHERE s.auth_number = '"
                    + sqlEscape(mAuthNumber) + "'";

            return WebUtil.getSqlResultString(query);
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped. In the other order, the backslash added
     * before each quote would itself be doubled. For example, it's becomes it\'s. A null value
     * becomes the text "null".
     */
    private static String sqlEscape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Loads the application object, the preferences, the trade counter and the licensee defaults
     * that every later step reads.
     */
    private void initVariable() {

		myapp = (MyApp) getApplication();

		mPreferences    = PreferenceManager.getDefaultSharedPreferences(this);
		// The counter is stored as an int but held as a String. TaskBxDataSave parses it back to
		// store the next number.
		mTradeNumber    = Integer.toString(mPreferences.getInt("card_trade_number", 1));
		mLicenseeName   = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner  = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress= mPreferences.getString("business_registration_Address", "");
		mLicenseePhone  = mPreferences.getString("business_registration_Tel", "");
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");
		mCardDeviceId	= mPreferences.getString("card_device_id", "");
	}
    
    private void initViews() {
    	
		et_Response1 = (TextView) this.findViewById(R.id.approval_result_auth_date);
		et_Response2 = (TextView) this.findViewById(R.id.approval_result_licensee_name);
		et_Response3 = (TextView) this.findViewById(R.id.approval_result_licensee_number);
		et_Response4 = (TextView) this.findViewById(R.id.approval_result_trade_number);
		et_Response5 = (TextView) this.findViewById(R.id.approval_result_card_number);
		et_Response6 = (TextView) this.findViewById(R.id.approval_result_installment);
		et_Response7 = (TextView) this.findViewById(R.id.approval_result_auth_number);
		et_Response8 = (TextView) this.findViewById(R.id.approval_result_sum);
	}

	/**
	 * Dispatches button clicks by view id. Only the cancel button acts, and it starts
	 * prePayCancel.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
        case R.id.approval_result_cancel:
        	prePayCancel();
        	break;
        
        default:
        	break;
		}
	}
	
	/**
	 * Closes the screen when the back button is pressed. Other ids are ignored.
	 */
	public void onImageButtonClicked(View v) {
		switch (v.getId()) {
        case R.id.approval_result_back:
        	finish();
        	break;
        default:
        	break;
		}
	}
	
	public static String StringReplace(String str) 
	{ 
	// Keeps Hangul syllables (U+AC00 to U+D7A3), ASCII digits and letters, and whitespace.
	// Everything else is removed.
	String match = "[^\uAC00-\uD7A30-9a-zA-Z\\s]"; 
	str = str.replaceAll(match, "");
	// Spaces are then removed too, so for example "12-34 56:78" becomes "12345678". Other
	// whitespace, such as tabs, passes the regex and remains.
	str = str.replaceAll(" ", "");
	str = str.replace(" ", "");
	 
	return str; 
	}
    
	/**
	 * Builds the cancel request and hands it to the payment app. It stores the tax mode first,
	 * because this instance finishes immediately and only MyApp carries the value to the instance
	 * that reads the reply.
	 */
	private void prePayCancel(){
		
    	myapp.setBxTaxMode(mTaxMode);
        String query = "paymentApp://?" + defineSendData();
        Intent paymentIntent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
        // When the payment app's package has no launch intent, the user is told to install it and
        // nothing is sent.
        if (paymentIntent == null) {
            MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
            return;
        }
        paymentIntent.setData(Uri.parse(query));
        paymentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The activity finishes right after the launch, so the payment app's answer is handled by
        // onCreate's data-URI branch.
        startActivityForResult(paymentIntent, 100);
        finish();
	}    
	/*
	인텐트로 넘어온 거래번호와 승인번호를 이용해 로컬 데이터베이스에서 정보를 읽는다.
	*/
	private boolean getListItemFromLocalDB() {
		// Needs both the auth_number and trade_number extras. Exactly one row must match, and zero
		// or duplicate rows make the caller close the screen.
		String auth = getIntent().getStringExtra("auth_number");
    	mTradeNumber        = getIntent().getStringExtra("trade_number");
    	mReissue			= getIntent().getBooleanExtra("reissue", false);
		// Single quotes are doubled here in SQLite style, whereas the server queries use
		// sqlEscape's backslash escaping.
		String query = "SELECT * FROM approval_list "
							+ "WHERE (auth_number = \'" + String.valueOf(auth).replace("'", "''") + "\' ) AND (trade_number = \'" + String.valueOf(mTradeNumber).replace("'", "''") + "\' )";
		
		DBManager manager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
		manager.open();

        Cursor cursor = manager.selectQuery(query);

		if (cursor.getCount() != 1) {
			MJToast.Show(getApplicationContext(), "데이터 베이스에서 정보를 불러올수가 없습니다.");
			cursor.close();
			manager.close();
			return false;
		}
		
		cursor.moveToFirst();
		
		MyApp mApp = (MyApp)getApplication();
		
		mTradeType      = cursor.getString(cursor.getColumnIndex("trade_type"));
		mLicenseeName   = cursor.getString(cursor.getColumnIndex("licensee_name"));
		mLicenseeNumber = cursor.getString(cursor.getColumnIndex("licensee_number"));
    	mLicenseeOwner  = cursor.getString(cursor.getColumnIndex("licensee_owner"));
    	mLicenseeAddress= cursor.getString(cursor.getColumnIndex("licensee_address"));
    	mLicenseePhone  = cursor.getString(cursor.getColumnIndex("licensee_phone"));
    	// Duty-free is true only when the tax_mode text is exactly "0".
    	mIsDutyFree 	= cursor.getString(cursor.getColumnIndex("tax_mode")).equals("0");
    	mReceiptNo	    = cursor.getString(cursor.getColumnIndex("card_number"));
    	
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    	// Any blank licensee field falls back to the office value held in MyApp, and the fallback
    	// is also put into a preferences editor.
    	if (mLicenseeNumber.equals("")) {
    		editor.putString("business_registration_number", mApp.getOfcSn());
    		mLicenseeNumber	= mApp.getOfcSn(); 
    	} 
    	if (mLicenseeName.equals("")) {
    		editor.putString("business_registration_Name", mApp.getOfcName());
    		mLicenseeName	= mApp.getOfcName(); 
    	}
    	if (mLicenseeOwner.equals("")) {
    		editor.putString("business_registration_Ceo", mApp.getOfcCeo());
    		mLicenseeOwner	= mApp.getOfcCeo(); 
    	} 
    	if (mLicenseeAddress.equals("")) {
    		editor.putString("business_registration_Address", mApp.getOfcAddr());
    		mLicenseeAddress= mApp.getOfcAddr();  
    	}
    	if (mLicenseePhone.equals("")) {
    		editor.putString("business_registration_Tel", mApp.getOfcTel());
    		mLicenseePhone= mApp.getOfcTel(); 
    	}
        
    	mCardName       = cursor.getString(cursor.getColumnIndex("card_name"));
    	mCardNumber     = cursor.getString(cursor.getColumnIndex("card_number"));
    	mInstallment	= cursor.getString(cursor.getColumnIndex("installment"));
    	mAuthNumber     = cursor.getString(cursor.getColumnIndex("auth_number"));

    	// Strips punctuation and spaces from the stored date and drops its first two characters.
    	// For example, "YYYY-MM-DD hh:mm:ss" becomes "YYMMDDhhmmss". defineSendData later takes
    	// the first six characters as the payment date.
    	mAuthDate       = StringReplace(cursor.getString(cursor.getColumnIndex("auth_date"))).substring(2);
    	// The raw column text is kept for display on screen.
    	mDspAuthDate    = cursor.getString(cursor.getColumnIndex("auth_date"));
    	mCompName       = cursor.getString(cursor.getColumnIndex("card_comp"));
    	mCancelFlag     = cursor.getString(cursor.getColumnIndex("cancel_flag"));

    	mSum            = cursor.getString(cursor.getColumnIndex("auth_sum"));
    	mTradeNumber    = cursor.getString(cursor.getColumnIndex("trade_number"));
    	mPurchaseName   = cursor.getString(cursor.getColumnIndex("card_comp"));
    	mFranchiseNum 	= cursor.getString(cursor.getColumnIndex("franchise_number"));
    	// Reads the same tax_mode column as an int. prePayCancel later stores this value in MyApp.
    	mTaxMode   	    = cursor.getInt(cursor.getColumnIndex("tax_mode"));

    	cursor.close();
    	manager.close();
		return true;
	}    
	
	/**
	 * Builds a JSON print job for the payment app: printer config, terminal info, ten numbered
	 * text blocks, logo paths and print options. It launches the app with the job in a URI and
	 * then finishes. A JSONException skips the launch silently.
	 */
	private void printBixolon(){
        JSONObject dataToSend = new JSONObject();
        JSONObject dataInConfig = new JSONObject();

        try {
            dataInConfig.put("Attributes.printerMacAddress", mPreferences.getString("bx_mac_address", ""));
            dataToSend.put("Contents.config", dataInConfig);

            JSONObject dataInResultContents = new JSONObject();
            dataInResultContents.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
            dataToSend.put("Contents.resultContents", dataInResultContents);

            JSONObject dataInInfo = new JSONObject();
            dataInInfo.put("Attributes.terminalID", mCardDeviceId);
            dataInInfo.put("Attributes.businessNumber", mLicenseeNumber);
            dataInInfo.put("Attributes.digitalSign", "YES");
            dataInInfo.put("Attribute.Info.displayCardString", "NO");
            dataToSend.put("Contents.Info", dataInInfo);



            // Each block is stored under "Contents.printText(n)", with n running from 1 to 10. The
            // createTextContext arguments are alignment index (0 left, 1 center), bold, underline,
            // font size and print delay.
            JSONObject dataInPrintText1 = createTextContext("영  수  증\n\n" ,1, true, true, 2, 0);
            dataToSend.put("Contents.printText(" + 1+")", dataInPrintText1);


            String strPrint = "발행일시: " + getNowDate() + "\r\n";
            strPrint += "================================\r\n";
            JSONObject dataInPrintText2 = createTextContext(strPrint, 0, false, false, 1, 0);
            dataToSend.put("Contents.printText(" + 2+")", dataInPrintText2);

            JSONObject dataInPrintText3 = createTextContext("공 급 자\n", 1, false, false, 2, 0);
            dataToSend.put("Contents.printText(" + 3+")", dataInPrintText3);

            strPrint = "--------------------------------\r\n";
            JSONObject dataInPrintText4 = createTextContext(strPrint, 0, false, false, 1, 0);
            dataToSend.put("Contents.printText(" + 4+")", dataInPrintText4);

            strPrint  = "거래번호: " + mTradeNumber + "\r\n";
            strPrint += "공 급 자: " + mLicenseeName + "\r\n";
            strPrint += "사업자NO: " + mLicenseeNumber + "\r\n";
            strPrint += !mLicenseeOwner.equals("") ? "대 표 자: " + mLicenseeOwner + "\r\n" : "";
            strPrint += !mLicenseeAddress.equals("") ? "주    소: " + mLicenseeAddress + "\r\n" : "";
            strPrint += !mLicenseePhone.equals("") ? "연 락 처: " + mLicenseePhone + "\r\n" : "";
            strPrint += "================================\r\n";

            JSONObject dataInPrintText5 = createTextContext(strPrint, 0, false, false, 1, 0);
            dataToSend.put("Contents.printText(" + 5+")", dataInPrintText5);

            JSONObject dataInPrintText6 = createTextContext("CREDIT CARD SLIP\n", 1, true, false, 1, 0);
            dataToSend.put("Contents.printText(" + 6+")", dataInPrintText6);

            strPrint  = "--------------------------------\r\n";
            strPrint += "구    분: ";
            String tmp;

            strPrint += "신용카드취소\n";
            strPrint += !mCardName.equals("") ? "카드종류: " + mCardName + "\n" : "";
            strPrint += "카드번호: " + mCardNumber + "\n";
            // An installment of "00" prints the lump-sum label. Any other value prints the number
            // followed by a months suffix.
            tmp = mInstallment.equals("00")? "일시불" : mInstallment + "개월";
            strPrint += "월: " + tmp + "\n";
            strPrint += "승인번호: " + mAuthNumber + "\n";
            strPrint += "승인일시: " + mAuthDate + "\n";

            strPrint += !mCompName.equals("") ? "매 입 사: " + mCompName + "\n" : "";
            strPrint += !mFranchiseNum.equals("") ? "가맹점번호: " + mFranchiseNum + "\n" : "";
            strPrint += "================================\r\n";

            JSONObject dataInPrintText7 = createTextContext(strPrint, 0, false, false, 1, 0);
            dataToSend.put("Contents.printText(" + 7+")", dataInPrintText7);

            // Right-aligns the negated total in an 11-character field after the label. For
            // example, a sum of "15000" gives "-15,000", which is 7 characters, so 4 spaces are
            // added. Values longer than 11 characters are appended with no padding.
            String sumData = "-" + makeStringComma(mSum);
            String strPrint0 = "합계:";

            if(sumData.length() > 11) {
                strPrint0 += sumData + "\n";
            } else {
                int lenSpace = 11 - sumData.length();

                for(int i=0; i<lenSpace; i++) {
                    strPrint0 += " ";
                }
                strPrint0 += sumData + "\n";
            }

            JSONObject dataInPrintText8 = createTextContext(strPrint0, 0, false, false, 2, 0);
            dataToSend.put("Contents.printText(" + 8+")", dataInPrintText8);

            strPrint = "--------------------------------\r\n";

            // The remarks are read as "label:amount". The part after the first colon, with commas
            // removed, is the tax-free amount. Remarks without a colon give 0.
            String[] split = mRemarks.split(":");

            double discount = 0.0;
            if(split.length > 1) {
                discount = Double.parseDouble(split[1].replaceAll(",",""));
            }
            double total = Double.parseDouble(mSum.replaceAll(",", ""));

            double sale_price = total - discount;

            // The VAT-inclusive part is split at a rate of 10 percent. For example, a total of
            // 11000 with no discount gives a supply value of 10000 and VAT of 1000.
            double supply_price = Math.round(sale_price / 1.1);
            double vat = sale_price - supply_price;

            if(discount > 0) {
                // Amounts are printed negated by putting "-" in front of their text, and the
                // tax-free line appears only when that amount is positive.
                strPrint += "면세금액:" + PrintUtil.NumPad(Double.valueOf("-" + String.valueOf(discount)), 22, 0) + "\n";
            }

            strPrint += "공급가액:" + PrintUtil.NumPad(Double.valueOf("-" + String.valueOf(supply_price)), 22, 0) + "\n";
            strPrint += "부 가 세:" + PrintUtil.NumPad(Double.valueOf("-" + String.valueOf(vat)), 22, 0) + "\n";
            strPrint += "================================\r\n";

            JSONObject dataInPrintText9 = createTextContext(strPrint, 0, false, false, 1, 0);
            dataToSend.put("Contents.printText(" + 9+")", dataInPrintText9);

            // Sums of 50000 or more print the signed-slip line. Smaller sums print the
            // no-signature line.
            strPrint = (Integer.parseInt(mSum.replaceAll(",","0")) >= 50000) ? "전자서명함\n"  : "5만원이하 무서명\n";
            strPrint += "================================\r\n";

            JSONObject dataInPrintText10 = createTextContext(strPrint + "\n\n\n\n",0, false, false, 1, 0);
            dataToSend.put("Contents.printText(" + 10+")", dataInPrintText10);

            JSONObject dataInTopLogo = new JSONObject();
            dataInTopLogo.put("Attributes.contents", TOP_LOGO_IMAGE_PATH);
            dataInTopLogo.put("Attributes.alignment", "left");
            dataToSend.put("Contents.printTopLogo", dataInTopLogo);


            JSONObject dataInBottomLogo = new JSONObject();
            dataInBottomLogo.put("Attributes.contents", BOTTOM_LOGO_IMAGE_PATH);
            dataInBottomLogo.put("Attributes.alignment", "left");
            dataToSend.put("Contents.printBottomLogo", dataInBottomLogo);

            JSONObject dataInInclude = new JSONObject();
            dataInInclude.put("Attributes.doPrintSign", "NO");
            dataInInclude.put("Attributes.doPrintCardInfo", "NO");
            dataInInclude.put("Attributes.doPrintIfPaymentFail", "YES");
            dataInInclude.put("Attributes.doPrintTwoCopies", "NO");
            dataInInclude.put("Attributes.DelayTimesForNextCopies", "1");

            dataToSend.put("Contents.doInclude", dataInInclude);

            final String auth_cancel_query = "paymentApp://?" + dataToSend.toString();
            // '%' is escaped before '#' so the '%' inside "%23" is not escaped again. An unescaped
            // '#' would start a URI fragment and cut the query short.
            String auth_cancel_strQuery = auth_cancel_query.replace("%", "%25");
            auth_cancel_strQuery = auth_cancel_strQuery.replace("#", "%23");

            Intent bixolonIntent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
            bixolonIntent.setData(Uri.parse(auth_cancel_strQuery));
            bixolonIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Uses the same request code as the cancel launch, and this screen closes right after.
            startActivityForResult(bixolonIntent, 100);
            finish();
        } catch (JSONException e) {
        }
	}

    /**
     * Gives the current time as "yyyy.MM.dd HH:mm:ss" for the issue line of the slip.
     */
    private String getNowDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
        Date currentTime = new Date();
        return sdf.format(currentTime);
    }

    /**
     * Wraps one block of slip text in the attribute keys the payment app reads. Flags become "YES"
     * or "NO", and numbers become their decimal text.
     */
    private JSONObject createTextContext(String contents, int alignment, boolean isBold, boolean isUnderline, int fontSize, int delayPrint) {
        String[] align = {"left", "center", "right", null};

    	// Values above 2 are clamped to right alignment. A negative alignment would throw
    	// ArrayIndexOutOfBoundsException.
    	if(alignment > 2) alignment = 2;
    	
        JSONObject dataObj1 = new JSONObject();
        
        try {
        	dataObj1.put("Attributes.contents", contents);
            dataObj1.put("Attributes.alignment", align[alignment]);
            dataObj1.put("Attributes.isBold", isBold ? "YES" : "NO"); 
            dataObj1.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");
            dataObj1.put("Attributes.fontSize", Integer.toString(fontSize));
            // Every caller in this class passes 0, so only the non-negative branch runs.
            if(delayPrint >= 0) dataObj1.put("Attributes.delayPrint", Integer.toString(delayPrint));
            else dataObj1.put("Attributes.delayPrint", "-" + Integer.toString(delayPrint));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return dataObj1;
    }

    /**
     * Builds the credit cancel request as JSON text. It covers test mode off, printer and
     * background settings, where the reply should be sent, and the original approval's number,
     * date, amount, VAT and installment. A JSONException returns whatever was added before it.
     */
    private String defineSendData() {
        JSONObject dataToSend = new JSONObject();

        try{
            JSONObject dataInMode = new JSONObject();
            dataInMode.put("Attributes.test","false"); // 테스트 모드
            dataToSend.put("Contents.mode",dataInMode);

            JSONObject dataInConfig = new JSONObject();
            dataInConfig.put("Attributes.printerMacAddress",mPreferences.getString("bx_mac_address", ""));
            // createFileBackgroundImage writes the image first. On failure it returns null, and
            // that null is what gets put here.
            dataInConfig.put("Attributes.pathOfactionbarBackground",createFileBackgroundImage()); // 상단 배경 그림
            dataInConfig.put("Attribute.freeFromRestrictionApp", getApplicationContext().getPackageName());
            dataToSend.put("Contents.config", dataInConfig);

            JSONObject dataInResultContents = new JSONObject();
            // Names the URI scheme and package that the payment app's reply is addressed to.
            // onCreate reads that reply from the intent data.
            dataInResultContents.put("Attributes.resultForUTI","only_payment_cancel_result_3s://"); // URL 스키마 지정.
            dataInResultContents.put("Attributes.resultForPakageName","co.briberix.jego3s.card"); // 패키지 이름 지정.
            dataToSend.put("Contents.resultContents",dataInResultContents);

            JSONObject dataPaymentCancel = new JSONObject();
            dataPaymentCancel.put("Attributes.terminalID", mCardDeviceId);
            dataPaymentCancel.put("Attributes.businessNumber", mLicenseeNumber);
            dataPaymentCancel.put("Attributes.digitalSign", "YES");
            dataPaymentCancel.put("Attributes.approvalNo", mAuthNumber);
            String strTmp = mAuthDate;
            // The first six characters of mAuthDate, which is YYMMDD as built in both loaders,
            // give the original payment date. A shorter string throws
            // StringIndexOutOfBoundsException.
            strTmp = strTmp.substring(0,6);
            dataPaymentCancel.put("Attributes.dateOfPayment", strTmp);

            dataPaymentCancel.put("Attributes.amount", mSum);
            // getVatValue needs a plain digit string, because it calls both Double.parseDouble and
            // Integer.parseInt on mSum.
            dataPaymentCancel.put("Attributes.VAT", getVatValue(mSum));
            dataPaymentCancel.put("Attributes.vantr", "");
            dataPaymentCancel.put("Attributes.instrummentPlan", mInstallment);
            dataPaymentCancel.put("Attributes.telegramNumber", "");
            dataPaymentCancel.put("Attributes.businessInfo", "");
            dataToSend.put("Contents.paymentCreditCancel", dataPaymentCancel);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataToSend.toString();
    }

    /**
     * The VAT is the sum minus the sum divided by 1.1, rounded. For example, "11000" gives 11000 -
     * 10000 = 1000, and "15000" gives 15000 - 13636 = 1364.
     */
    private String getVatValue(String sum){
        int vatvalue = 0;
        double vatRate = (10.0 / 100.0) + 1;
        double vatvaluedouble = Double.parseDouble(sum) / vatRate;
        vatvalue = (int) (Integer.parseInt(sum) - Math.round(vatvaluedouble));

        return Integer.toString(vatvalue);
    }

    /**
     * Writes the bixolon drawable as a PNG to a fixed file in external storage and returns its
     * path. Any exception, including a drawable that is not a BitmapDrawable, returns null. The
     * field holds the last result.
     */
    private String createFileBackgroundImage() {

        try {
        	Resources res = getResources(); 
        	Drawable drawable = res.getDrawable(R.drawable.bixolon);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            strPathBackground = Environment.getExternalStorageDirectory() + "/sample_background.png";
        	

            File file = new File(strPathBackground);
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            strPathBackground = null;
        }
        return strPathBackground;
    }	
    
    /**
     * Server-side counterpart of getListItemFromLocalDB, used for database versions above 19. It
     * loads the approval by auth and trade number from approval_details, then fills the fields and
     * the views on the UI thread.
     */
    private class getListItemFromSQLDB extends AsyncTask<Void, Void, JSONArray> {

        private String query;
        private Integer iCnt;

        @Override
        protected void onPreExecute() {
        	
        	// The intent extras are read on the UI thread before the query runs. mTradeNumber is
        	// replaced here and again from the returned row.
        	String auth = getIntent().getStringExtra("auth_number");
        	mTradeNumber        = getIntent().getStringExtra("trade_number");
        	mReissue			= getIntent().getBooleanExtra("reissue", false);
    		query = "SELECT * FROM approval_details "
					+ "WHERE (auth_number = \'" + sqlEscape(auth) + "\' ) AND (trade_number = \'" + sqlEscape(mTradeNumber) + "\' )";

        }

        @Override
        protected JSONArray doInBackground(Void... params) {

            // WebUtil runs the query off the main thread. A null result means no usable response.
            JSONArray js = WebUtil.getJSArraySQL(query);

            return js;
        }

        @Override
        protected void onPostExecute(JSONArray js){
        	
    		MyApp mApp = (MyApp)getApplication();
            // A null result leaves every field and view untouched, so the screen stays blank.
            if (js != null) {
                try {
                    // Only the first row is used. An empty array throws JSONException at this
                    // point, which the catch below only logs.
                    mTradeType = js.getJSONObject(0).getString("trade_type");
                    mLicenseeName = js.getJSONObject(0).getString("licensee_name");
            		mLicenseeNumber = js.getJSONObject(0).getString("licensee_number");
                	mLicenseeOwner  = js.getJSONObject(0).getString("licensee_owner");
                	mLicenseeAddress= js.getJSONObject(0).getString("licensee_address");
                	mLicenseePhone  = js.getJSONObject(0).getString("licensee_phone");
                	// As in the local version, duty-free is true only when tax_mode reads "0", and
                	// blank licensee fields fall back to MyApp's office values.
                	mIsDutyFree = js.getJSONObject(0).getString("tax_mode").equals("0") ? true : false;
                	mReceiptNo	    = js.getJSONObject(0).getString("card_number");
                	
                	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BixolonCardWithdrawalAct.this).edit();
                	if (mLicenseeNumber.equals("")) {
                		editor.putString("business_registration_number", mApp.getOfcSn());
                		mLicenseeNumber	= mApp.getOfcSn(); 
                	} 
                	if (mLicenseeName.equals("")) {
                		editor.putString("business_registration_Name", mApp.getOfcName());
                		mLicenseeName	= mApp.getOfcName(); 
                	}
                	if (mLicenseeOwner.equals("")) {
                		editor.putString("business_registration_Ceo", mApp.getOfcCeo());
                		mLicenseeOwner	= mApp.getOfcCeo(); 
                	} 
                	if (mLicenseeAddress.equals("")) {
                		editor.putString("business_registration_Address", mApp.getOfcAddr());
                		mLicenseeAddress= mApp.getOfcAddr();  
                	}
                	if (mLicenseePhone.equals("")) {
                		editor.putString("business_registration_Tel", mApp.getOfcTel());
                		mLicenseePhone= mApp.getOfcTel(); 
                	}
                    
                	mCardName       = js.getJSONObject(0).getString("card_name");
                	mCardNumber     = js.getJSONObject(0).getString("card_number");
                	mInstallment	= js.getJSONObject(0).getString("installment");
                	mAuthNumber     = js.getJSONObject(0).getString("auth_number");

                	// Same date handling as the local loader: punctuation and spaces are removed
                	// and the century is dropped, giving YYMMDDhhmmss for defineSendData.
                	mAuthDate       = StringReplace(js.getJSONObject(0).getString("auth_date")).substring(2);
                	mDspAuthDate    = js.getJSONObject(0).getString("auth_date");
                	mCompName       = js.getJSONObject(0).getString("card_comp");
                	mCancelFlag     = js.getJSONObject(0).getString("cancel_flag");

                	mSum            = js.getJSONObject(0).getString("auth_sum");
                	mTradeNumber    = js.getJSONObject(0).getString("trade_number");
                	mPurchaseName   = js.getJSONObject(0).getString("card_comp");
                	mFranchiseNum 	= js.getJSONObject(0).getString("franchise_number");
                	mTaxMode   	    = js.getJSONObject(0).getInt("tax_mode");

                    et_Response1.setText(mDspAuthDate);
                    et_Response2.setText(mLicenseeOwner);
                    et_Response3.setText(mLicenseeNumber);
                    et_Response4.setText(mTradeNumber);
                    et_Response5.setText(mCardNumber);
                    et_Response6.setText(mInstallment);
                    et_Response7.setText(mAuthNumber);
                    // The amount is formatted as in onCreate. A non-digit auth_sum throws here,
                    // outside the JSONException catch.
                    et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Persists a completed cancellation in a fixed order: van log, van in and out rows, card
     * company, record deletion, approval row and payment or receive log. onPostExecute then
     * increments the trade number, deducts points if enabled, and offers to print.
     */
    private class TaskBxDataSave extends AsyncTask<Void, Void, Integer> {
		private DBManager 			mDbManager;
		private ApprovalListDB		mSQLDBManger;
		private String				mCardCompanyCode = "";
		/**
		 * Initialised when onCreate creates the task, before doInBackground clears the customer
		 * code in MyApp.
		 */
		private String				mCcode = myapp.getCCode();	// 저장이 지우기 전의 거래처코드 (포인트 차감용)
		
		private final int ERR_ENCRYPT_SIGN      = 0x00;
		private final int ERR_HASHTABLE         = 0x01;
		private final int ERR_RESULT_PARSE      = 0x02;
		private final int ERR_INSERT_VANOUT     = 0x03;
		private final int ERR_INSERT_CRCARDS    = 0x04;
		private final int ERR_UPDATE_CRCARDS    = 0x05;
        /**
         * A failed step sets one of the codes above, and a later failure overwrites an earlier
         * one. It stays -1 when every checked step succeeds.
         */
        private int                 mErrNum     = -1;

        private String              slip_data_created = null;

        @Override
        protected Integer doInBackground(Void... params) {
            // The van log post goes first, and its response is not examined.
            insertVanLog();

            // The vanindata insert runs before the vanoutdata query is built, because
            // makeInsertVanoutQuery reads MAX(code) from vanindata. This response is overwritten
            // without being checked.
            String responseString =  WebUtil.getSqlExec(makeInsertVaninQuery());

            responseString = WebUtil.getSqlExec(makeInsertVanoutQuery());
            // Only a response starting with "[ok]" counts as success.
            if(!responseString.startsWith("[ok]")) mErrNum = ERR_INSERT_VANOUT;

            // A purchasing company missing from the cached list is inserted, and the list is then
            // reloaded so the next lookup finds it.
            if(!existCardCompany()) {
                responseString = WebUtil.getSqlExec(makeInsertCrcardQuery());
                if(!responseString.startsWith("[ok]")) mErrNum = ERR_UPDATE_CRCARDS;

                if(!updateCreditCards()) mErrNum = ERR_INSERT_CRCARDS;
            }

            // Biz mode "1" reads the creation time from receive, and any other mode reads it from
            // payment, both keyed by the stored record code.
            if(myapp.getBxBizmode().equals("1")) {
                String query = "SELECT data_created FROM receive WHERE nidx = " + myapp.getBxRecvCode();
                slip_data_created = WebUtil.getSqlResultString(query);
            } else {
                String query = "SELECT data_created FROM payment WHERE nidx = " + myapp.getBxRecvCode();
                slip_data_created = WebUtil.getSqlResultString(query);
            }

            // Calls the server's delete function with the biz mode and the record code.
            String res = WebUtil.getSqlFunc("sql_recv_del.php", new String[]{myapp.getBxBizmode(), myapp.getBxRecvCode()});

            if (!res.startsWith("[ok]")) {
                MJToast.Show(getApplicationContext(), "실~~~~~~~~~~~~패! 다시해");
            }

            // For versions above 19 the approval row goes to the server here. Older versions store
            // it locally in vanApproval instead.
            if(myapp.getDbVersion() > 19) {
                mSQLDBManger = new ApprovalListDB();
                mSQLDBManger.insertQuery(getInsertContentValue(), myapp.getEmpCode());
            }

            try {
                WebLog webLog = new WebLog(myapp, new WebLog.OnResultListener() {
                    @Override
                    public void OnResult(WebLog webLog, String result, Object[] objects) {
                        if (!result.startsWith("[ok]")) {
                            AlertDialog.Builder aR = new AlertDialog.Builder(BixolonCardWithdrawalAct.this);
                            aR.setTitle("알림");
                            aR.setMessage("오류!!! 로그기록을 남기지 못하였습니다.");
                            aR.setPositiveButton("확인", null);
                            aR.show();
                        }
                    }
                });

                // Biz mode "0" writes a payment log and any other mode a receive log. Both pass
                // "2" and the deal values saved in MyApp by the earlier launch.
                if(myapp.getBxBizmode().equals("0")) {
                    webLog.writePaymentLog("2",
                            Integer.parseInt(myapp.getBxRecvCode()),
                            myapp.getCCode(),
                            Double.toString(myapp.getCardAmount()), Double.toString(myapp.getCardDC()), Double.toString(myapp.getCardFee()),
                            Integer.toString(myapp.getTypeCode()), Integer.toString(myapp.getSubCode()),
                            myapp.getDealListNo(), myapp.getDealDate(), "",
                            myapp.getSubMemo(),
                            Double.toString(0.0), Double.toString(0.0),
                            myapp.getBigo(), Double.toString(myapp.getCardTotal()),
                            myapp.getmDeviceName(), myapp.getMyMAC(), myapp.getIP(), "", slip_data_created, null);
                } else {
                    webLog.writeReceiveLog("2",
                            Integer.parseInt(myapp.getBxRecvCode()),
                            myapp.getCCode(),
                            Double.toString(myapp.getCardAmount()), Double.toString(myapp.getCardDC()), Double.toString(myapp.getCardFee()),
                            Integer.toString(myapp.getTypeCode()), Integer.toString(myapp.getSubCode()),
                            myapp.getDealListNo(), myapp.getDealDate(), "",
                            myapp.getSubMemo(),
                            Double.toString(0.0), Double.toString(0.0),
                            myapp.getBigo(), Double.toString(myapp.getCardTotal()),
                            myapp.getmDeviceName(), myapp.getMyMAC(), myapp.getIP(), "", slip_data_created, null);
                }

                // Clears the carried deal values so a later payment does not reuse them. Since
                // this is inside the try, an exception while writing the log skips the clearing.
                myapp.setDealListNo("");
                myapp.setDealDate("");
                myapp.setSubMemo("");
                myapp.setBigo("");
                myapp.setMyMAC("");
                myapp.setmMyDeviceName("");
                myapp.setIP("");
                myapp.setCCode("");
                myapp.setTypeCode(0);
                myapp.setSubCode(0);
                myapp.setCardAmount(0.0);
                myapp.setCardDC(0.0);
                myapp.setCardFee(0.0);
                myapp.setCardTotal(0.0);
            } catch (Exception e) {

            }
            // Returns 1 whatever the step outcomes were, and vanApproval receives that value.
            return 1;
        }

        /**
         * Looks up the reply's purchasing company (field 20) in the cached "[code] name" list and
         * stores the bracketed code of the last matching entry. A null list returns false.
         */
        private boolean existCardCompany() {
			String[] items = myapp.getCreditCards();

			if(items == null) return false;
			
			boolean exist = false;

			String cardname;
            cardname = mBxResult[20].trim();
			// A four-character name that contains the card word is matched as it is. Any other
			// name has the company and card words and all spaces removed first.
			if(cardname.length() == 4) {
				if(cardname.contains("카드")) {
					for (int i = 0; i < items.length; i++) {
						if (items[i].contains(cardname)) {
							exist = true;
							// Takes the text between the first '[' and the first ']'. For example,
							// "[7] XYcard" gives "7".
							mCardCompanyCode = items[i].substring(items[i].indexOf("[") + 1, items[i].indexOf("]"));
						}
					}
				} else {
					cardname = mBxResult[20].replace("카드사", "");
					cardname = cardname.replace("카드", "");
					cardname = cardname.replace(" ", "");
					for (int i = 0; i < items.length; i++) {
						if (items[i].contains(cardname)) {
							exist = true;
							mCardCompanyCode = items[i].substring(items[i].indexOf("[") + 1, items[i].indexOf("]"));
						}
					}
				}
			} else {
				// If stripping leaves an empty string, every entry contains it, so the last
				// entry's code is used.
				cardname = mBxResult[20].replace("카드사", "");
				cardname = cardname.replace("카드", "");
				cardname = cardname.replace(" ", "");
				for (int i = 0; i < items.length; i++) {
					if (items[i].contains(cardname)) {
						exist = true;
						mCardCompanyCode = items[i].substring(items[i].indexOf("[") + 1, items[i].indexOf("]"));
					}
				}
			}
			return exist;
		}
		
		/**
		 * Inserts the purchasing company with biztype 1, the office code, and the employee code as
		 * both creator and updater.
		 */
		private String makeInsertCrcardQuery() {
			String Query = "INSERT INTO credit_card (ocode, biztype, name, data_created, data_creator, data_updater) VALUES (" 
						+ myapp.getOfcCode() +", 1, \'" + sqlEscape(mBxResult[20])+ "\'"
						+  ",NOW(),"+ myapp.getEmpCode()
						+","+ myapp.getEmpCode()+");";
			return Query;
		}
		
		/**
		 * Reloads visible card companies ordered by name as "[nidx] name" strings, the format
		 * existCardCompany parses. A null response or a bad row returns false and keeps the old
		 * list.
		 */
		private boolean updateCreditCards() {
			String sql = "SELECT nidx, name FROM credit_card WHERE hidden=0 ORDER BY name";
			String[] items ;	
			String query; 
			query = sql;	
			JSONArray js = WebUtil.getJSArraySQL(query);
			if (js == null) return false;
						
			items = new String[js.length()];
			
	        for (int i = 0; i < js.length(); ++i) {
	        	try {
					items[i] = "["+ js.getJSONObject(i).getString("nidx") + "] " + js.getJSONObject(i).getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
	        }
	        myapp.setCreditCards(items);
	        return true;
		}

        /**
         * Posts the approval number (field 14) and type (field 0) with a fixed app code to the van
         * log endpoint. The response is ignored.
         */
        private void insertVanLog() {
            ArrayList nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("dpt_no", ""));
            nameValuePairs.add(new BasicNameValuePair("appv_no", mBxResult[14]));
            nameValuePairs.add(new BasicNameValuePair("appv_type", mBxResult[0]));
            nameValuePairs.add(new BasicNameValuePair("app_code", "088"));
            String url 	= "http://vanlog.example/manage/vanLogProcess.php";
            WebUtil.getResposeToString(url, nameValuePairs);
        }

		/**
		 * Builds the vanoutdata insert. The trade number goes into both fcode and tradeno, and the
		 * deal date and time come from the server's NOW().
		 */
		private String makeInsertVanoutQuery() {
			String Query;
			String agreeweek = "";
			JSONArray jsArray = null; 
			
			try {
                // If the lookup fails or returns null, agreeweek stays empty and the insert still
                // proceeds.
                jsArray = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata");
				if (jsArray != null) agreeweek = jsArray.getJSONObject(0).getString("MAX(code)");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Query = "INSERT INTO vanoutdata (ocode, fcode, response, agreedate, agreeweek, agreeno, outcom,"
					+" memno, memcom, tradeno, dealdate, dealtime)"
					+" VALUES ("
					+ myapp.getOfcCodeStr()+" , '"
					+ sqlEscape(mTradeNumber) +	"', '" +
					sqlEscape(mBxResult[8]) +	"', '"+
					sqlEscape(mBxResult[10]) +	"', '"+
					sqlEscape(agreeweek) +	"', '"+
					sqlEscape(mBxResult[14]) +	"', '"+
					sqlEscape(mBxResult[18])+	"', '"+
					sqlEscape(mBxResult[16])+	"', '"+
					sqlEscape(mBxResult[20])+	"', '"+
					sqlEscape(mTradeNumber) +	"',"+
					" DATE_FORMAT(NOW(), '%Y-%m-%d')," +
					" DATE_FORMAT(NOW(), '%H:%i:%s'))";

			return Query;
		}
		
		/**
		 * Builds the vanindata insert with fixed values (cashcard "1", cardgu 'A', vat 1) and
		 * reply fields 24, 22, 23, 14 and 10 for card number, price, installment, approval number
		 * and approval date.
		 */
		private String makeInsertVaninQuery() {
			String Query;
			Query = "INSERT INTO vanindata (ocode, fcode, cashcard, sno, danno, cardgu, cardno, yearmon, price, allot,"
					+" agreeno, agreedate, dealdate, dealtime,vat)" 
					+" VALUES ("
					+ myapp.getOfcCodeStr()+" , '"
					+ sqlEscape(mTradeNumber) +	"', '" +
					"1" +	"', '"+
					"" +	"', '"+
					"" +	"', 'A', '"+
					sqlEscape(mBxResult[24])+	"', '"+
					""+	"',  '"+
					sqlEscape(mBxResult[22])+ "' , "+"'"+ sqlEscape(mBxResult[23])+	"', '"+
					sqlEscape(mBxResult[14]) +	"', '"+
					sqlEscape(mBxResult[10])+	"',"+
					" DATE_FORMAT(NOW(), '%Y-%m-%d')," +
					"DATE_FORMAT(NOW(), '%H:%i:%s')," +
					"1)";

			return Query;
		}
		
		/**
		 * The mode argument is not read. Versions above 19 have already stored the row on the
		 * server in doInBackground.
		 */
		private void vanApproval(int mode) {
			// 로컬 DB를 쓰는 버전에서만 승인 내역을 기기에 저장
			if(myapp.getDbVersion() <= 19){
	    		mDbManager = new DBManager(BixolonCardWithdrawalAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
	    		mDbManager.open();
	    		mDbManager.insertQuery("approval_list", getInsertContentValue());
	    		mDbManager.close();
			}
		}
		
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs on the UI thread after all server writes.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			
            // The approval row is built before the counter is incremented, so both the local and
            // server rows carry the trade number used for this cancellation.
            vanApproval(result);
			// 거래번호 증가
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BixolonCardWithdrawalAct.this).edit();
			// Stores the next trade number. For example, "7" stores 8. A non-numeric mTradeNumber
			// throws NumberFormatException.
			editor.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1);
			editor.commit();	
			// Refreshes mTradeNumber from the shared preferences object after commit.
			mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));
	        if (myapp.getUsePointOption()) {
		        try {
		        	// Blocks until the point deduction finishes, passing the customer code
		        	// captured before the clearing. Any failure is ignored.
		        	new DeleteCustomersPoint().execute(mCcode).get(); 
				} catch (Exception e) {
				}
			}
	        
	        // The dialog cannot be dismissed without a choice. "Cancel" closes the screen, and
	        // "OK" prints the slip, which also closes it.
	        AlertDialog.Builder builder = new AlertDialog.Builder(BixolonCardWithdrawalAct.this);
	        builder.setTitle("영수증 출력");
	        builder.setMessage("취소영수증을 출력하시겠습니까?");
	        builder.setCancelable(false);
	        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
					finish();
	            }
	        });

	        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	printBixolon();
				}
	        });
	        builder.show();
		}
		
		/**
		 * Builds the approval_list row for this cancellation from the reply fields and the
		 * licensee data. Blank licensee values are filled from MyApp and committed to preferences.
		 */
		private ContentValues getInsertContentValue() {
			ContentValues cv = new ContentValues();
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			Date currentTime = new Date();
			String mDate     = date.format(currentTime);
			// These locals shadow the fields of the same name, so the fallbacks below change only
			// the preferences and this row.
			String mLicenseeNumber = mPreferences.getString("business_registration_number", "");
			String mLicenseeName   = mPreferences.getString("business_registration_Name", "");
			String mLicenseeOwner  = mPreferences.getString("business_registration_Ceo", "");
			String mLicenseeAddress= mPreferences.getString("business_registration_Address", "");
			String mLicenseePhone  = mPreferences.getString("business_registration_Tel", "");

			cv.put("trade_number", mTradeNumber);
			
    		SharedPreferences.Editor editor = mPreferences.edit();
    		if (mLicenseeNumber.equals("")) {
    			editor.putString("business_registration_number", myapp.getOfcSn());
    			mLicenseeNumber	= myapp.getOfcSn(); 
    		} 
    		if (mLicenseeName.equals("")) {
    			editor.putString("business_registration_Name", myapp.getOfcName());
    			mLicenseeName	= myapp.getOfcName(); 
    		}
    		if (mLicenseeOwner.equals("")) {
    			editor.putString("business_registration_Ceo", myapp.getOfcCeo());
    			mLicenseeOwner	= myapp.getOfcCeo(); 
    		} 
    		if (mLicenseeAddress.equals("")) {
    			editor.putString("business_registration_Address", myapp.getOfcAddr());
    			mLicenseeAddress= myapp.getOfcAddr();  
    		}
    		if (mLicenseePhone.equals("")) {
    			editor.putString("business_registration_Tel", myapp.getOfcTel());
    			mLicenseePhone= myapp.getOfcTel(); 
    		}
    		editor.commit();

            // Converts reply field 10 from yyMMddHHmmss to "20yy-MM-dd HH:mm:ss", the same way as
            // onCreate.
            String  tmp = mBxResult[10];
            String dateDo    = "20" + tmp.substring(0,2)
                    + "-"       + tmp.substring(2,4)
                    + "-"       + tmp.substring(4,6)
                    + " "       + tmp.substring(6,8)
                    + ":"       + tmp.substring(8,10)
                    + ":"       + tmp.substring(10,12);

			cv.put("licensee_name", mLicenseeName); 
			cv.put("licensee_number", mLicenseeNumber);
			cv.put("licensee_owner", mLicenseeOwner);
			cv.put("licensee_address", mLicenseeAddress);
			cv.put("licensee_phone", mLicenseePhone);
			// The trade type is a fixed cancellation label, not field 12 of the reply.
			cv.put("trade_type", "신용카드취소");
			cv.put("card_name", mBxResult[18]);
			cv.put("card_number", mBxResult[24]);
			cv.put("installment", mBxResult[23]);
			cv.put("auth_number", mBxResult[14]);
			cv.put("auth_date", dateDo);
			cv.put("card_comp", mBxResult[20]);
			// cancel_flag holds the approval number from field 14.
			cv.put("cancel_flag", mBxResult[14]);
			cv.put("auth_sum", mBxResult[22]);
			cv.put("franchise_number", mBxResult[16]);
			cv.put("tax_mode", mTaxMode);
			cv.put("remarks", mRemarks);

			return cv;
		}
    }
    
    /**
     * Subtracts MyApp's old point value from the customer's current points. The customer code is
     * passed as the value bound to the '?' placeholder.
     */
    public class DeleteCustomersPoint extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String query = "UPDATE customers AS c SET c.cur_pt = c.cur_pt - " + myapp.GetOldPoint() + " WHERE c.code = ?";
			return WebUtil.getSqlExec(query, params[0]);
		}

    }
    
    
}
