/*
 * Shows the result of a card payment and keeps it in step with the back end. The screen opens in
 * one of two ways. With a "list" extra, it reloads a stored approval by approval and trade number,
 * from the server database or, on older database versions, the local one. Otherwise it parses the
 * result URI returned by the payment app and, when the result code is 1, saves the approval
 * through server inserts, logs and an approval list. The shared receipt fields feed the on-screen
 * summary, the receipt print tasks and the cancel request, which builds a URI that launches the
 * payment app again.
 */
package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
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
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.card.xpda.data.auth.CreditAuthCancelData;
import co.briberix.jego3s.card.xpda.data.auth.IAuthData;
import co.briberix.jego3s.card.xpda.data.service.VanData;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.WebLog;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XPDAOnlyPaymentResult extends Jego3SAppCompatActivity {

    /**
     * Receipt fields shared by both load paths, the print task and the cancel request. mAuthDate
     * holds the compact yyMMddHHmmss form printed on the slip. mSum is the amount without the 원
     * suffix the screen adds.
     */
    private String mCompName, mCardNumber, mInstallment, mAuthNumber, mAuthDate, mSum;
    private String[] mBxResult;
    private MyApp mMyapp;
    private Dialog mDialog;
    private String mTradeType;
    private String mLicenseeName;
    private String mLicenseeNumber;
    private String mLicenseeOwner;
    private String mLicenseeAddress;
    private String mLicenseePhone;
    /**
     * Date shown on screen as yyyy-MM-dd HH:mm:ss. prePayCancel and the vanout insert parse it
     * back from the text view, so this format has to match their SimpleDateFormat patterns.
     */
    private String mDspAuthDate;
    private String mCancelFlag;
    private Boolean mIsDutyFree;
    private String mReceiptNo;
    private String mTradeNumber;
    private String mVat;
    private String mCardName;
    private String mFranchiseNum;
    private String mPurchaseName;
    /**
     * Receipt label, 신용카드결제 or 신용카드취소. It also decides whether printed amounts get a minus sign.
     */
    private String mCardType = "";
    /**
     * "0" for an approval that can still be cancelled and "1" for a cancelled one. Only "0" shows
     * the cancel button.
     */
    private String mPayType = "";
    private boolean mReissue;
    /**
     * Tax mode of the receipt, 1 unless a load path or the app overrides it. prePayCancel hands it
     * back to the app so the save that follows uses the same mode.
     */
    private Integer mTaxMode = 1;
    private String[] mCancelResult;
    /**
     * Values from the payment app's result URI, taken by position. Index 3 is the card number, 4
     * the installment, 7 the approval time as yyMMddHHmmss, 8 the approval number, 9 the card
     * name, 10 the trade type, 12 the purchasing card company, 14 the franchise number and 15 the
     * card kind. The parameter order in that URI therefore fixes their meaning.
     */
    private ArrayList<String> mArrayResult;
    private String mAuthNum = "";
    /**
     * Result code parsed from the "result=" parameter. Only 1 triggers saving the approval.
     */
    private int ResultCode = 0;
    private String mStatus = "";
    private String mMyDeviceName = "";
    private String mMyIP = "";
    private String mMyMAC;
    private String mDeviceKind;
    private String mScreenType = "";
    private String mRecvGb;

    /**
     * Nothing in this class reassigns it, so cancel requests always take the VAN branch of
     * setServiceDivInfo.
     */
    private MODE_DIV serviceDiv = MODE_DIV.VAN;

    public enum MODE_DIV {
        VAN,
        PG
    }

    private final int REQUEST_ENABLE_BT = 1;
    /**
     * Device id passed into VanData for cancels. initVariable sets it from
     * pg_card_device_kind_name, but onCreate then overwrites it from card_device_id.
     */
    private String mCardDeviceId = "";

    /**
     * Printer wrapper created on each print click. The print tasks use it, so it must be
     * initialized before any PrintTaskXPDA runs.
     */
    private XPDAPrint XPDA;

    private String TOP_LOGO_IMAGE_PATH = "";
    private String BOTTOM_LOGO_IMAGE_PATH = "";
    private String strPathBackground = "";

    /**
     * Both this and mPreferences refer to the default shared preferences. This one is read for
     * printer and receipt settings, mPreferences for business info and the running trade number.
     */
    private SharedPreferences mSharePref;
    private SharedPreferences mPreferences;

    /**
     * Summary views, filled in the same order by both load paths: date, owner or name, business
     * number, trade number, card number, installment, approval number and amount. prePayCancel
     * reads its request values back from them.
     */
    private TextView et_Response1, et_Response2, et_Response3, et_Response4, et_Response5, et_Response6,
            et_Response7, et_Response8;
    private Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because mPreferences and mMyapp are used right after it in onCreate.
        initVariable();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        mDeviceKind = mSharePref.getString("printer_kind", "none");

        Intent intent = getIntent();

        setContentView(R.layout.bixolon_result);
        initViews();

        // Scanner setup is chosen first by device name and then by the configured scanner kind. A
        // device whose name matches but whose scanner kind differs is left uninitialized.
        if (mMyapp.isUseScanner()) {
            if (mMyapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (mMyapp.getScannerKind().equals("XPDA"))
                    MyApp.mXPDAScanner.InitObject();
            }
            else if (mMyapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (mMyapp.getScannerKind().equals("PM500"))
                    PM500ScannerUtill.InitObject();
            }
            else if (mMyapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (mMyapp.getScannerKind().equals("PM90"))
                    PM90ScannerUtill.InitObject();
            }
        }

        // Replaces the value initVariable set from pg_card_device_kind_name.
        mCardDeviceId = mPreferences.getString("card_device_id", "");

        mReceiptNo = intent.getStringExtra("receiptno");
        // Next trade number from preferences, default 1. TaskBxDataSave increments it after a
        // save.
        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));

        final LinearLayout layout = (LinearLayout) findViewById(R.id.bixolon_result);
        // List mode shows an existing approval. With the server database (version above 19) the
        // load runs asynchronously and its onPostExecute fills the views, so onCreate returns
        // here. The local database read is synchronous and falls through to the shared display
        // code below.
        if (intent.getBooleanExtra("list", false)) {
            if (mMyapp.getDbVersion() > 19) {
                new getListItemFromSQLDB().execute();
                return;
            } else {
                getListItemFromLocalDB();
            }
        } else {
            // The whole URI string is split on '&', so the first piece still carries the scheme
            // and path before its first '='. Each piece contributes the text after its first '='.
            // A piece with no '=' contributes itself whole, because indexOf returns -1 and
            // substring(0) keeps everything.
            if (intent.getData() != null){
                Uri uri = intent.getData();
                String query = uri.getQuery();
                mArrayResult = new ArrayList<String>();

                if(uri != null){
                    mCancelResult = uri.toString().split("\\&");
                    for(String data : mCancelResult){
                        if (!TextUtils.isEmpty(data)) {
                            int idx = data.indexOf("=");
                            String value = data.substring(idx + 1, data.length());
                            mArrayResult.add(value);
                        }
                        if (data.contains("result="))
                            ResultCode = Integer.parseInt(data.replaceAll("result=",""));
                        // Any piece containing "message" with a non-empty value shows a failure
                        // dialog. The dialog only dismisses itself; the loop and the code after it
                        // go on as usual.
                        if (data.contains("message")) {
                            final String msg = data.replaceAll("message=", "");
                            if (!TextUtils.isEmpty(msg)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(XPDAOnlyPaymentResult.this);
                                builder.setTitle("결제 실패 알림");
                                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setMessage(msg);
                                builder.show();
                            }
                        }
                    }
                    // The amount is not taken from the URI fields; it is read from the sum stored
                    // on the app.
                    if (ResultCode == 1) {
                        mSum = mMyapp.getSumInXPDA();

                        // Starts the asynchronous save. Its onPostExecute finishes the activity,
                        // so the summary filled below is only visible until then.
                        UpdateResult();
                    }
                }
            }
        }

        // In list mode the first test short-circuits, so mArrayResult is not touched. For a URI
        // result, more than one value is needed to show anything; otherwise the activity closes.
        if (intent.getBooleanExtra("list", false) || mArrayResult.size() > 1) {
            Button btn_print = (Button) findViewById(R.id.approval_result_print);

            btn_print.setOnClickListener(printClick);

            // The cancel button is offered only for an approval not yet cancelled, that is pay
            // type "0".
            if (mPayType.equals("0"))
                btnCancel.setVisibility(View.VISIBLE);
            else
                btnCancel.setVisibility(View.GONE);

            et_Response1.setText(mDspAuthDate);
            et_Response2.setText(mLicenseeOwner);
            et_Response3.setText(mLicenseeNumber);
            et_Response4.setText(mTradeNumber);
            et_Response5.setText(mCardNumber);
            et_Response6.setText(mInstallment);
            et_Response7.setText(mAuthNumber);
            // Falls back to the app's stored sum when mSum is empty. Either value must be a plain
            // integer or Integer.parseInt throws. For example, "15000" is shown as "15,000원".
            if (TextUtils.isEmpty(mSum))
                et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mMyapp.getSumInXPDA()))) + "원");
            else
                et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
        }
        else {
            finish();
        }
    }

     /*
        * 거래 완료 후 결과 값을 반영하고 DB에 저장
     */
    private void UpdateResult() {
        // Copies the approval into fields by URI position. Business info comes from preferences,
        // and the amount comes from the app with every non-digit removed, so "12,000" becomes
        // "12000".
        mTradeType = mArrayResult.get(10);

        mInstallment = mArrayResult.get(4);
        mSum = mMyapp.getSumInXPDA().replaceAll("[^0-9]", "");
        mAuthNumber = mArrayResult.get(8);
        mAuthDate = mArrayResult.get(7);
        mCompName = mPreferences.getString("business_registration_Name", "");
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        mCardNumber = mArrayResult.get(3);
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");

        String tempDate = mArrayResult.get(7);
        // Expands yyMMddHHmmss into 20yy-MM-dd HH:mm:ss for display. The value needs at least 12
        // characters or substring throws.
        mDspAuthDate = "20" + tempDate.substring(0, 2) + "-" + tempDate.substring(2, 4) + "-" + tempDate.substring(4, 6)
                        + " " + tempDate.substring(6, 8) + ":" + tempDate.substring(8, 10) + ":" + tempDate.substring(10, 12);
        // A tax mode stored on the app (any value above -1) is taken once and then reset to -1, so
        // a later result does not pick it up again.
        if (mMyapp.getTaxMode() > -1) {
            mTaxMode = mMyapp.getTaxMode();
            mMyapp.SetTaxmodeInXPDA(-1);
        }

        mCardName = mArrayResult.get(9);
        mFranchiseNum = mArrayResult.get(14);

        mPurchaseName = mArrayResult.get(12);

        // Runs the server-side save off the main thread. Its onPostExecute bumps the trade number
        // and finishes.
        new TaskBxDataSave().execute();
    }

    private String ConvertDateTime(String datetime) {
        String date = "";
        // Turns a yyyy-MM-dd HH:mm:ss display date into yyMMddHHmmss. If parsing fails, the stack
        // trace is printed and an empty string is returned.
        SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date d = fd.parse(datetime);
            SimpleDateFormat fd2 = new SimpleDateFormat("yyMMddHHmmss");
            date = fd2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    private String getNowDate() {
        // Print time for the receipt header, formatted yyyy.MM.dd HH:mm:ss.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
        String time = sdfNow.format(new Date());
        return time;
    }

    private String makeStringComma(String str) {
        // 콤마를 없애준다.
        str = str.replaceAll(",","");
        // Existing commas are removed first, so already formatted input works: "1,234,567" goes to
        // 1234567 and back to "1,234,567". An empty string gives "", and any other non-numeric
        // text makes Long.parseLong throw.
        if (str.length() == 0)
            return "";
        long value = Long.parseLong(str);
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(value);
    }

    private void initVariable() {
        // Loads shared state from the app and preferences. The licensee fields read here are
        // defaults that a list load may replace.
        mMyapp = (MyApp)getApplication();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
        mLicenseeName = mPreferences.getString("business_registration_Name", "");

        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");

        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");

        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");

        mLicenseeNumber = mPreferences.getString("business_registration_number", "");

        mCardDeviceId = mPreferences.getString("pg_card_device_kind_name", "");
    }

    private void initViews() {
        // These lookups need the bixolon_result layout, so initViews must follow setContentView.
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

    public void mOnClick(View v) {
        // Handles close and cancel. Cancel hands control to the payment app and closes this
        // screen.
        switch (v.getId()) {
            case R.id.approval_result_close :
                finish();
                break;
            case R.id.approval_result_cancel :
                prePayCancel();
                break;
        }
    }

    // 결제 취소 요청 데이터를 만들어 결제 앱을 호출
    private void prePayCancel() {
        // Puts the receipt's tax mode back on the app, where UpdateResult reads it when the cancel
        // result is saved.
        mMyapp.SetTaxmodeInXPDA(mTaxMode);

        Map<String, String> params = new HashMap<String, String>();
        String tradeType = ConvertTrandType();
        // Request values are read back from the displayed text, so they match what the user saw.
        String dspAuth = et_Response1.getText().toString();

        Date d;
        String auth_date="";
        SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat fd2;

        try {
            // Only the yyMMdd date part goes into TX_DT. If parsing fails it stays empty and the
            // request is still built.
            d = fd.parse(dspAuth);
            fd2 = new SimpleDateFormat("yyMMdd");
            auth_date = fd2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Strips the comma and the 원 suffix, so "15,000원" becomes "15000".
        String totAmt = et_Response8.getText().toString().replaceAll("[^0-9]", "");

        params.put(IAuthData.KEYS.APP_NO.name(), et_Response7.getText().toString());
        params.put(IAuthData.KEYS.TOT_AMT.name(), totAmt);
        params.put(IAuthData.KEYS.TX_DT.name(), auth_date);
        params.put(IAuthData.KEYS.INS_MON.name(), et_Response6.getText().toString());
        params.put(IAuthData.KEYS.TRADE_TYPE.name(), tradeType);
        params.put(IAuthData.KEYS.CARD_NO.name(), et_Response5.getText().toString());
        params.put(IAuthData.KEYS.CC_NAME.name(), mCardName);

        // 가맹점 key 발급
        String uniqueKey = UUID.randomUUID().toString().substring(0, 18);
        // Uses the first 18 characters of a random UUID string, which include the hyphens at
        // positions 8 and 13 (xxxxxxxx-xxxx-xxxx).
        params.put(IAuthData.KEYS.UNIQUE_KEY.name(), uniqueKey);

        // The cancel data then gets its service info attached. A null result means the service
        // type is not handled, and a toast is shown instead of launching.
        IAuthData authData = new CreditAuthCancelData(params, 1);
        authData = setServiceDivInfo(authData);

        if (authData != null) {
            Intent intent = getUriIntent(authData.getUri());
            startActivity(intent);
            finish();
        }
        else
            MJToast.Show(getApplicationContext(), "앱을 호출 할 수 없습니다. 데이터를 확인해주세요.");
    }

    /**
     * Method call 을 위한 URI 생성 Intent
     * @param uri 접속할 주소
     * */
    public Intent getUriIntent(Uri uri) {
        // A VIEW intent with the BROWSABLE and DEFAULT categories can be handled by any activity
        // that declares a matching URI filter. If none exists, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        return intent;
    }

    private String ConvertTrandType() {
        String str = "";

        // Any trade type containing 카드 maps to code "30"; anything else yields an empty code.
        // mTradeType must be set first, or contains throws.
        if (mTradeType.contains("카드")) {
            str = "30";
        }

        return str;
    }

    private IAuthData setServiceDivInfo(IAuthData authData) {
        // For VAN, attaches the device id and business number and returns whatever setVANData
        // returns. PG falls through to null.
        switch (serviceDiv) {
            case VAN :
                return authData.setVANData(new VanData(mCardDeviceId, mLicenseeNumber));
            case PG :
                break;
        }
        return null;
    }

    public void onButtonClicked(View v) {
        switch (v.getId()) {
            // Back only closes the screen.
            case R.id.approval_result_back:
                finish();
                break;
        }
    }

    private class getListItemFromSQLDB extends AsyncTask<Void, Void, JSONArray> {
        /**
         * The query is built in onPreExecute on the main thread from intent extras. doInBackground
         * runs it on the server, and onPostExecute fills the fields and views from the first row.
         */
        private String query;
        private Integer iCnt;

        @Override
        protected void onPreExecute() {
            Intent intent = getIntent();

            String auth_number = intent.getStringExtra("auth_number");
            mTradeNumber = intent.getStringExtra("trade_number");
            mReissue = intent.getBooleanExtra("reissue", false);
            // A missing extra becomes the text "null" through String.valueOf inside escapeSql, so
            // it simply matches nothing.
            query = "SELECT * FROM approval_details WHERE (auth_number = '" + escapeSql(auth_number) + "' ) AND (trade_number = '" + escapeSql(mTradeNumber) + "' )";
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            JSONArray jarray = WebUtil.getJSArraySQL(query);
            return jarray;
        }

        @Override
        protected void onPostExecute(JSONArray jarray) {
            MyApp app = (MyApp) getApplication();

            // A null array leaves the screen empty. An empty array makes getJSONObject(0) throw;
            // that is caught and printed, which also leaves the views unfilled.
            if (jarray != null) {
                try {
                    mTradeType = jarray.getJSONObject(0).getString("trade_type");
                    mLicenseeName = jarray.getJSONObject(0).getString("licensee_name");
                    mLicenseeNumber = jarray.getJSONObject(0).getString("licensee_number");
                    mLicenseeOwner = jarray.getJSONObject(0).getString("licensee_owner");
                    mLicenseeAddress = jarray.getJSONObject(0).getString("licensee_address");
                    mLicenseePhone = jarray.getJSONObject(0).getString("licensee_phone");
                    // A tax_mode of "0" marks the receipt as duty free.
                    mIsDutyFree = jarray.getJSONObject(0).getString("tax_mode").equals("0") ? true : false;
                    mReceiptNo = jarray.getJSONObject(0).getString("card_number");

                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(XPDAOnlyPaymentResult.this).edit();

                    // Any empty business field falls back to the office info held by the app. The
                    // value is set on the field and put into the preferences editor.
                    if (mLicenseeNumber.equals("")) {
                        edit.putString("business_registration_number", app.getOfcSn());
                        mLicenseeNumber = app.getOfcSn();
                    }

                    if (mLicenseeName.equals("")) {
                        edit.putString("business_registration_Name", app.getOfcName());
                        mLicenseeName = app.getOfcName();
                    }

                    if (mLicenseeOwner.equals("")) {
                        edit.putString("business_registration_Ceo", app.getOfcCeo());
                        mLicenseeOwner = app.getOfcCeo();
                    }

                    if (mLicenseeAddress.equals("")) {
                        edit.putString("business_registration_Address", app.getOfcAddr());
                        mLicenseeAddress = app.getOfcAddr();
                    }

                    if (mLicenseePhone.equals("")) {
                        edit.putString("business_registration_Tel", app.getOfcTel());
                        mLicenseePhone = app.getOfcTel();
                    }
                    mCardName = jarray.getJSONObject(0).getString("card_name");
                    mCardNumber = jarray.getJSONObject(0).getString("card_number");
                    mInstallment = jarray.getJSONObject(0).getString("installment");
                    mAuthNumber = jarray.getJSONObject(0).getString("auth_number");
                    // Stored auth_date in yyyy-MM-dd HH:mm:ss loses its separators in
                    // StringReplace and its first two characters here, leaving yyMMddHHmmss for
                    // the slip. The raw value is kept for display.
                    mAuthDate = StringReplace(jarray.getJSONObject(0).getString("auth_date")).substring(2);
                    mDspAuthDate = jarray.getJSONObject(0).getString("auth_date");
                    mCompName = jarray.getJSONObject(0).getString("card_comp");
                    mCancelFlag = jarray.getJSONObject(0).getString("cancel_flag");
                    mSum = jarray.getJSONObject(0).getString("auth_sum");
                    // The sum and, below, the tax mode are pushed onto the app. The print fallback
                    // and a later cancel then see this receipt's values.
                    app.SetSumInXPDA(mSum);
                    mTradeNumber = jarray.getJSONObject(0).getString("trade_number");

                    mPurchaseName = jarray.getJSONObject(0).getString("card_comp");
                    mFranchiseNum = jarray.getJSONObject(0).getString("franchise_number");

                    mTaxMode = jarray.getJSONObject(0).getInt("tax_mode");
                    app.SetTaxmodeInXPDA(mTaxMode);
                    // An empty cancel_flag means a plain approval: label 신용카드결제 and pay type "0".
                    // Any other value marks a cancel.
                    mCardType = jarray.getJSONObject(0).getString("cancel_flag").equals("") ? "신용카드결제" : "신용카드취소";
                    mPayType = jarray.getJSONObject(0).getString("cancel_flag").equals("") ? "0" : "1";
                    mScreenType = jarray.getJSONObject(0).getString("remarks");

                    Button btnPrint = (Button) findViewById(R.id.approval_result_print);

                    btnPrint.setOnClickListener(printClick);

                    if (mPayType.equals("0"))
                        btnCancel.setVisibility(View.VISIBLE);
                    else
                        btnCancel.setVisibility(View.GONE);

                    et_Response1.setText(mDspAuthDate);

                    // If the name is still empty after the fallback, the name from preferences is
                    // shown.
                    if (TextUtils.isEmpty(mLicenseeName)) {
                        String strCompName = mPreferences.getString("business_registration_Name", "");
                        et_Response2.setText(strCompName);
                    }
                    else
                        et_Response2.setText(mLicenseeName);
                    et_Response3.setText(mLicenseeNumber);
                    et_Response4.setText(mTradeNumber);
                    et_Response5.setText(mCardNumber);
                    et_Response6.setText(mInstallment);
                    et_Response7.setText(mAuthNumber);
                    // auth_sum must parse as an int; "8800" is shown as "8,800원".
                    et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String escapeSql(String value) {
        // Backslashes are doubled first, then each quote gets a backslash, so a'b becomes a\'b.
        // Doing quotes first would double the added backslash and end the string early. A null
        // value becomes "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String escapeLocalSql(String value) {
        // For the local database each quote is doubled, so a'b becomes a''b.
        return String.valueOf(value).replace("'", "''");
    }

    public static String StringReplace(String str){
        // Removes every character outside Hangul syllables, ASCII letters, digits and whitespace,
        // then removes spaces. Dashes and colons disappear, which is how a stored date loses its
        // separators.
        String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
        str = str.replaceAll(match, "");
        str = str.replaceAll(" ", "");
        str = str.replace(" ", "");
        return str;
    }

    /**
     * Synchronous read of the local approval_list. Exactly one matching row is required; otherwise
     * a toast is shown, the cursor and database are closed, false is returned and the fields stay
     * as they were.
     */
    private boolean getListItemFromLocalDB() {
        Intent intent = getIntent();

        String auth_number = intent.getStringExtra("auth_number");
        mTradeNumber = intent.getStringExtra("trade_number");
        mReissue = intent.getBooleanExtra("reissue", false);

        String query = "SELECT * FROM approval_list WHERE (auth_number = '" + escapeLocalSql(auth_number) + "' ) AND (trade_number = '" + escapeLocalSql(mTradeNumber) + "' )";

        DBManager dbManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
        dbManager.open();
        Cursor cursor = dbManager.selectQuery(query);

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
        } else {
            MJToast.Show(getApplicationContext(), "데이터 베이스에서 정보를 불러올수가 없습니다.");
            cursor.close();
            dbManager.close();
            return false;
        }

        MyApp app = (MyApp)getApplication();
        mTradeType = cursor.getString(cursor.getColumnIndex("trade_type"));
        mLicenseeName = cursor.getString(cursor.getColumnIndex("licensee_name"));
        mLicenseeNumber = cursor.getString(cursor.getColumnIndex("licensee_number"));
        mLicenseeOwner = cursor.getString(cursor.getColumnIndex("licensee_owner"));
        mLicenseeAddress = cursor.getString(cursor.getColumnIndex("licensee_address"));
        mLicenseePhone = cursor.getString(cursor.getColumnIndex("licensee_phone"));
        // Same mapping as the server path: a tax_mode of "0" means duty free.
        mIsDutyFree = cursor.getString(cursor.getColumnIndex("tax_mode")).equals("0") ? true : false;
        mReceiptNo = cursor.getString(cursor.getColumnIndex("card_number"));

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (mLicenseeNumber.equals("")){
            edit.putString("business_registration_number", app.getOfcSn());
            mLicenseeNumber = app.getOfcSn();
        }
        if (mLicenseeName.equals("")){
            edit.putString("business_registration_Name", app.getOfcName());
            mLicenseeName = app.getOfcName();
        }
        if (mLicenseeOwner.equals("")){
            edit.putString("business_registration_Ceo", app.getOfcCeo());
            mLicenseeOwner = app.getOfcCeo();
        }
        if (mLicenseeAddress.equals("")){
            edit.putString("business_registration_Address", app.getOfcAddr());
            mLicenseeAddress = app.getOfcAddr();
        }
        if (mLicenseePhone.equals("")){
            edit.putString("business_registration_Tel", app.getOfcTel());
            mLicenseePhone = app.getOfcTel();
        }
        mCardName = cursor.getString(cursor.getColumnIndex("card_name"));
        mCardNumber = cursor.getString(cursor.getColumnIndex("card_number"));
        mInstallment = cursor.getString(cursor.getColumnIndex("installment"));
        mAuthNumber = cursor.getString(cursor.getColumnIndex("auth_number"));
        // Same conversion as the server path, yyyy-MM-dd HH:mm:ss to yyMMddHHmmss.
        mAuthDate = StringReplace(cursor.getString(cursor.getColumnIndex("auth_date"))).substring(2);
        mDspAuthDate = cursor.getString(cursor.getColumnIndex("auth_date"));
        mCompName = cursor.getString(cursor.getColumnIndex("card_comp"));
        mCancelFlag = cursor.getString(cursor.getColumnIndex("cancel_flag"));
        mSum = cursor.getString(cursor.getColumnIndex("auth_sum"));
        mTradeNumber = cursor.getString(cursor.getColumnIndex("trade_number"));

        mPurchaseName = cursor.getString(cursor.getColumnIndex("card_comp"));
        mFranchiseNum = cursor.getString(cursor.getColumnIndex("franchise_number"));

        mTaxMode = cursor.getInt(cursor.getColumnIndex("tax_mode"));
        mCardType = cursor.getString(cursor.getColumnIndex("cancel_flag")).equals("") ? "신용카드결제" : "신용카드취소";
        mPayType = cursor.getString(cursor.getColumnIndex("cancel_flag")).equals("") ? "0" : "1";

        // The cursor and database are closed before returning; the fields already hold copies of
        // the values.
        cursor.close();
        dbManager.close();
        return true;
    }

    private String makeCardNumber(String strCardNumber) {
        String cardNumber = "";
        // Pads the number with '*' to 16 characters and adds a space after each group of four.
        // Longer input is cut at 16, because the loop bound is the length plus (16 - length). For
        // example, "123456789012" gives "1234 5678 9012 **** " with a trailing space.
        int straaa = 0, dBase = 16 - strCardNumber.length();
        String strstar = "*";

        for (int i = 0; i < strCardNumber.length() + dBase; i++) {
            if (i < strCardNumber.length()) {
                cardNumber += strCardNumber.substring(i, i + 1);
            } else {
                cardNumber += strstar.substring(0, 1);
            }

            straaa++;
            if (straaa > 3) {
                cardNumber += " ";
                straaa = 0;
            }
        }

        return cardNumber;
    }

    private void getCurrentIP() {
        try {
            // getDeviceId can throw, for example SecurityException without the phone-state
            // permission. In that case the first non-empty value among the ad id, the Wi-Fi MAC
            // and the device UUID is used.
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            mMyDeviceName = telephonyManager.getDeviceId();
        } catch (Exception e) {
            // 기기 ID를 얻지 못하면 광고 ID, WiFi MAC, UUID 순으로 대신 사용
            mMyDeviceName = "";
            if (!TextUtils.isEmpty(mMyapp.mAdId))
                mMyDeviceName = mMyapp.getAdid();
            else if (!TextUtils.isEmpty(mMyapp.getWifiMac()))
                mMyDeviceName = mMyapp.getWifiMac();
            else
                mMyDeviceName = mMyapp.getDeviceUuID();
        }
        // IP and MAC are cleared on every call, so the log written afterwards carries empty values
        // for both.
        mMyIP = "";
        mMyMAC = "";
    }

    /*
     * 영수증 출력 버튼 리스너
     */
    private View.OnClickListener printClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // Printing happens only for printer kinds whose name contains "xpda"; for any
                // other kind the button does nothing.
                if (mDeviceKind.toLowerCase().contains("xpda")) {

                    XPDA = new XPDAPrint();

                    // If the printer cannot be initialized, a non-cancelable dialog is shown, and
                    // confirming it closes the activity.
                    if (!XPDA.Init(XPDAOnlyPaymentResult.this)) {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(XPDAOnlyPaymentResult.this);
                        dlg.setTitle(R.string.no_printer);
                        dlg.setMessage(R.string.no_printer_summary);
                        dlg.setCancelable(false);
                        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                             }
                        });
                        dlg.show();
                    } else {
                        try {
                            // Delay in seconds between copies, stored as a string with default
                            // "5". A non-numeric value throws here and is caught below, so nothing
                            // prints.
                            int delay = Integer.valueOf(mSharePref.getString("receiptset_print_delay", "5"));
                            boolean[] isChecked = {mSharePref.getBoolean("receiptset_print_type_client", false),
                                    mSharePref.getBoolean("receiptset_print_type_user", false),
                                    mSharePref.getBoolean("receiptset_separate_cardcomp", false)};

                            // Starts one task per enabled copy, passing the copy index 0, 1 or 2
                            // first. AsyncTask.execute runs tasks one after another, so each
                            // task's sleep spaces out the copies.
                            for (int i = 0; i < isChecked.length; i++) {
                                if (isChecked[i]) {
                                    new PrintTaskXPDA().execute(i, delay);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
        }
    };

    /**
     * Builds one receipt copy as an ordered set of lines and sends it to the printer. The first
     * parameter is the copy index, the second the delay in seconds.
     */
    private class PrintTaskXPDA extends AsyncTask<Integer, Void, Boolean> {
        private StringBuffer m_stringBuffer;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... num) {
            // Each key ends with the current map size, which grows by one per put. Keys therefore
            // never collide, and the LinkedHashMap keeps print order.
            LinkedHashMap mapData = new LinkedHashMap();

            double Amount = 0, VAT = 0, Pure = 0;
            double num2 = 0;
            String strSign = "", strFranchType = "";
            String strInfo = "";

            try {

                // The remarks of the server row are read as "kind:tax-free amount". A "sale" kind
                // adds a slip header, and the part after ':' is subtracted below as the tax-free
                // amount.
                String query = "SELECT s.remarks FROM approval_details AS s WHERE s.auth_number = '" + escapeSql(mAuthNumber) + "'";
                String case_message = WebUtil.getSqlResultString(query);
                final String CASE_SEPR = ":";

                String[] str = case_message.split(CASE_SEPR);
                // For an empty message, str[0] is empty and no header is added.
                if(str != null && !TextUtils.isEmpty(str[0])) {
                    if (str[0].equals("sale")) {
                        mapData.put("Body" + mapData.size(), PrintUtil.KorLPad("(전표)", (16 * 2)));
                        mapData.put("Body" + mapData.size(), " ");
                        mapData.put("Body" + mapData.size(), " ");
                    }
                }

                mapData.put("Title_Un" + mapData.size(), XPDA.AddEnterInXPDA("영  수  증"));

                mapData.put("Empty" + mapData.size(), XPDA.AddEnterInXPDA(" "));
                mapData.put("Empty" + mapData.size(), XPDA.AddEnterInXPDA(" "));

                mapData.put("PrintDate" + mapData.size(), XPDA.AddEnterInXPDA("발행일시: " + getNowDate()));
                mapData.put("Line" + mapData.size(), XPDA.AddTwoLineXPDA());

                mapData.put("From_Big" + mapData.size(), XPDA.AddEnterInXPDA("공 급 자"));
                mapData.put("Line" + mapData.size(), XPDA.AddLineXPDA());

                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("거래번호: " + mTradeNumber));
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("공 급 자: " + mLicenseeName));
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("사업자NO: " + mLicenseeNumber));
                // Optional business lines are printed as empty strings when the value is empty.
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA(!mLicenseeOwner.equals("") ? "대 표 자: " + mLicenseeOwner : ""));
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA(!mLicenseeAddress.equals("") ? "주    소: " + mLicenseeAddress : ""));
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA(!mLicenseePhone.equals("") ? "연 락 처: " + mLicenseePhone : ""));

                mapData.put("Line" + mapData.size(), XPDA.AddTwoLineXPDA());

                mapData.put("Empty" + mapData.size(), XPDA.AddEnterInXPDA(" "));
                mapData.put("From" + mapData.size(), XPDA.AddEnterInXPDA("CREDIT CARD SLIP"));
                mapData.put("Empty" + mapData.size(), XPDA.AddEnterInXPDA(" "));

                mapData.put("Line" + mapData.size(), XPDA.AddLineXPDA());

                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("구    분: " + mCardType));
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA(!mCardName.equals("") ? "카드종류: " + mCardName : ""));
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("카드번호: " + makeCardNumber(mCardNumber)));
                // Installment "00" prints as 일시불; any other value, such as "03", prints as 03개월.
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("할부개월: " + (mInstallment.equals("00") ? "일시불" : mInstallment + "개월")));
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("승인번호: " + mAuthNumber));
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("승인일시: " + mAuthDate));

                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA(!mPurchaseName.equals("") ? "매 입 사: " + mPurchaseName : ""));
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA(!mFranchiseNum.equals("") ? "가맹점번호: " + mFranchiseNum : ""));

                mapData.put("Line" + mapData.size(), XPDA.AddTwoLineXPDA());

                // 취소 전표는 금액 앞에 '-' 부호를 붙인다.
                strSign = mCardType.equals("신용카드결제") ? "" : "-";
                // Cancel slips get a minus sign, so 12000 prints as "-12,000".
                strInfo = strSign + makeStringComma(mSum);

                // Right-aligns the total in an 11-character field after 합계:. "-12,000" has 7
                // characters and gets 4 spaces; a longer total is printed without padding.
                if (strInfo.length() > 11) {
                    strFranchType = "합계:" + strInfo + "\n";
                } else {
                    int nStrlen = 11 - strInfo.length();

                    strFranchType = "합계:";
                    for (int i = 0; i < nStrlen; i++)
                        strFranchType += " ";

                    strFranchType += strInfo + "\n";
                }

                mapData.put("Empty" + mapData.size(), " ");
                mapData.put("TTotal_Big" + mapData.size(), XPDA.AddEnterInXPDA(strFranchType));

                mapData.put("Line" + mapData.size(), XPDA.AddLineXPDA());

                if (TextUtils.isEmpty(mSum)) // mSum에 값 없으면 넣어주기
                    mSum = mMyapp.getSumInXPDA();

                if (case_message.split(CASE_SEPR).length > 1)
                    num2 = Double.parseDouble(case_message.split(CASE_SEPR)[1].replaceAll(",",""));

                // Taxable amount is the sum minus the tax-free part. The variable VAT gets
                // round(taxable / 1.1), printed as 공급가액, and Pure gets the remainder, printed as
                // 부가세. For example, a 33000 sum with 11000 tax-free gives 22000 taxable, then
                // 20000 and 2000.
                Amount = Double.parseDouble(mSum.replaceAll(",", "")) - num2;
                VAT = Math.round(Amount / 1.1);
                Pure = Amount - VAT;

                if (num2 > 0) // 면세금액이 있을 경우!!
                    mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("면세금액:" + PrintUtil.NumPad(Double.valueOf(strSign + String.valueOf(num2)), (16 * 2) - 10, 0)));

                // The sign is prefixed to the text of the double, so "-" + "20000.0" parses back
                // to -20000.0. The width argument is the 32-column line minus 10.
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("공급가액:" + PrintUtil.NumPad(Double.valueOf(strSign + String.valueOf(VAT)), (16 * 2) - 10, 0)));
                mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("부 가 세:" + PrintUtil.NumPad(Double.valueOf(strSign + String.valueOf(Pure)), (16 * 2) - 10, 0)));

                mapData.put("Line" + mapData.size(), XPDA.AddTwoLineXPDA());

                mapData.put("Empty" + mapData.size(), XPDA.AddEnterInXPDA(" "));

                // Totals of 50000 or more print 전자서명함; smaller totals print the no-signature note.
                // The sum must be an int once commas are removed.
                if (Integer.parseInt(mSum.replaceAll(",", "")) >= 50000) {
                    mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("전자서명함"));
                } else {
                    mapData.put("Body" + mapData.size(), XPDA.AddEnterInXPDA("5만원이하 무서명"));
                }

                mapData.put("Line" + mapData.size(), XPDA.AddTwoLineXPDA());

                // The copy index picks the footer: 0 for the customer, 1 for the merchant, 2 for
                // the card company.
                if (num[0] == 0)
                    mapData.put("Body" + mapData.size(), PrintUtil.KorLPad("(고객용)", (16 * 2)));
                else if (num[0] == 1)
                    mapData.put("Body" + mapData.size(), PrintUtil.KorLPad("(가맹점용)", (16 * 2)));
                else if (num[0] == 2)
                    mapData.put("Body" + mapData.size(), PrintUtil.KorLPad("(카드사용)", (16 * 2)));

                mapData.put("Empty" + mapData.size(), " ");
                mapData.put("Empty" + mapData.size(), " ");
                mapData.put("Empty" + mapData.size(), " ");
                mapData.put("Empty" + mapData.size(), " ");
                mapData.put("Empty" + mapData.size(), " ");

                // After printing, the task sleeps the configured seconds before ending, which
                // holds back the next queued copy.
                XPDA.StartPrint(mapData);
                Thread.sleep(num[1] * 1000);

            } catch (Exception ex) {
                // Any failure returns false, which shows a toast. Success returns null, which
                // Boolean.FALSE.equals does not match, so no toast appears.
                return false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (Boolean.FALSE.equals(result)) {
                MJToast.Show(getApplicationContext(), "영수증 출력에 실패하였습니다.");
            }
        }
    }

    /**
     * Records a successful approval on the server in a fixed order. onPostExecute then writes the
     * local copy on older database versions, bumps the trade number and closes the activity.
     */
    private class TaskBxDataSave extends AsyncTask <Void, Void, Integer> {
        private DBManager mDbManager;
        private String mCardCompanyCode = "";
        /**
         * Error codes that doInBackground stores in mErrNum when a server insert or the card cache
         * reload fails.
         */
        private final int ERR_ENCRYPT_SIGN = 0, ERR_HASHTABLE = 1, ERR_RESULT_PARSE = 2, ERR_INSERT_VANOUT = 3, ERR_INSERT_CRCARDS = 4, ERR_UPDATE_CRCARDS = 5;
        private int mErrNum = -1;
        private String slip_data_created = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            // Writes the VAN log first, then the vanin row. The vanout insert below reads
            // MAX(code) from vanindata, so its position after this insert matters.
            insertVanLog();

            // Van in insert query
            WebUtil.getSqlExec(makeInsertVaninQuery());

            // If the card company is not in the app's cached list, a credit_card row is added, the
            // cache is reloaded from the server and the lookup is repeated. This sets
            // mCardCompanyCode before the vanout insert uses it.
            if (!existCardCompany()) { // credit_card 테이블에 새로운 카드사 추가
                if (!WebUtil.getSqlExec(makeInsertCrcardQuery()).startsWith("[ok]"))
                    mErrNum = ERR_UPDATE_CRCARDS;

                if (!(updateCreditCards()))
                    mErrNum = ERR_INSERT_CRCARDS;

                existCardCompany();
            }

            if (!WebUtil.getSqlExec(makeInsertVanoutQuery()).startsWith("[ok]"))
                mErrNum = ERR_INSERT_VANOUT;

            JSONArray jsArray = null;

            // Biz mode "1" looks up the receive table and other modes the payment table. Either
            // way it takes the row whose remarks equal the approval number.
            if (mMyapp.getBxBizmode().equals("1")) {
                String query = "SELECT * FROM receive WHERE remarks = '" + escapeSql(mAuthNumber) + "'";
                jsArray = WebUtil.getJSArraySQL(query);
            }
            else {
                String query = "SELECT * FROM payment WHERE remarks = '" + escapeSql(mAuthNumber) + "'";
                jsArray = WebUtil.getJSArraySQL(query);
            }

            // The first matching row is copied onto the app, where the log call below reads it. An
            // empty array throws inside the try and leaves the app values as they were.
            if(jsArray != null) {
                try {
                    JSONObject jsObject = jsArray.getJSONObject(0);
                    mMyapp.setDealListNo(jsObject.getString("dealidx"));
                    mMyapp.setDealDate(jsObject.getString("dealdate"));
                    mMyapp.setSubMemo(jsObject.getString("submemo"));
                    mMyapp.setBigo(jsObject.getString("remarks"));
                    getCurrentIP();
                    mMyapp.setMyMAC(mMyMAC);
                    mMyapp.setmMyDeviceName(mMyDeviceName);
                    mMyapp.setIP(mMyIP);
                    mMyapp.setCCode(jsObject.getString("ccode"));
                    mMyapp.setTypeCode(jsObject.getInt("dealtype"));
                    mMyapp.setSubCode(jsObject.getInt("subcode"));
                    mMyapp.setCardAmount(jsObject.getDouble("amount"));
                    mMyapp.setCardDC(jsObject.getDouble("dc"));
                    mMyapp.setCardFee(jsObject.getDouble("fee"));
                    mMyapp.setCardTotal(jsObject.getDouble("total"));
                    mMyapp.setBxRecvCode(jsObject.getString("nidx"));
                    slip_data_created = jsObject.getString("data_created");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sends the current tax mode and the receive code to sql_recv_del.php.
            String[] params = new String[2];
            params[0] = Integer.toString(mMyapp.getTaxMode());
            params[1] = mMyapp.getBxRecvCode();
            WebUtil.getSqlFunc("sql_recv_del.php", params);

            // Newer database versions store the approval list on the server here; older ones write
            // it locally in onPostExecute instead.
            if (mMyapp.getDbVersion() > 19) {
                mSQLDBManger = new ApprovalListDB();
                mSQLDBManger.insertQuery(getInsertContentValue(), mMyapp.getEmpCode());
            }

            try {
                // The listener shows an alert when the log write does not answer with "[ok]".
                WebLog webLog = new WebLog(mMyapp, new WebLog.OnResultListener() {
                    @Override
                    public void OnResult(WebLog webLog, String result, Object[] param) {
                        if (!result.startsWith("[ok]")) {
                            new AlertDialog.Builder(XPDAOnlyPaymentResult.this)
                                    .setTitle("알림")
                                    .setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
                                    .setPositiveButton("확인", null)
                                    .show();
                        }
                    }
                });

                // Biz mode "0" writes a payment log and other modes a receive log, matching the
                // table chosen above. The receive code must parse as an int; otherwise the
                // exception is swallowed and the resets below are skipped.
                if (mMyapp.getBxBizmode().equals("0"))
                    webLog.writePaymentLog("2",
                                            Integer.parseInt(mMyapp.getBxRecvCode()),
                                            mMyapp.getCCode(),
                                            Double.toString(mMyapp.getCardAmount()),
                                            Double.toString(mMyapp.getCardDC()),
                                            Double.toString(mMyapp.getCardFee()),
                                            Integer.toString(mMyapp.getTypeCode()),
                                            Integer.toString(mMyapp.getSubCode()),
                                            mMyapp.getDealListNo(),
                                            mMyapp.getDealDate(),
                                            "",
                                            mMyapp.getSubMemo(),
                                            Double.toString(0),
                                            Double.toString(0),
                                            mMyapp.getBigo(),
                                            Double.toString(mMyapp.getCardTotal()),
                                            mMyapp.getmDeviceName(),
                                            mMyapp.getMyMAC(),
                                            mMyapp.getIP(),
                                            "",
                                            slip_data_created,
                                            null);
                else
                    webLog.writeReceiveLog("2",
                                            Integer.parseInt(mMyapp.getBxRecvCode()),
                                            mMyapp.getCCode(),
                                            Double.toString(mMyapp.getCardAmount()),
                                            Double.toString(mMyapp.getCardDC()),
                                            Double.toString(mMyapp.getCardFee()),
                                            Integer.toString(mMyapp.getTypeCode()),
                                            Integer.toString(mMyapp.getSubCode()),
                                            mMyapp.getDealListNo(),
                                            mMyapp.getDealDate(),
                                            "",
                                            mMyapp.getSubMemo(),
                                            Double.toString(0),
                                            Double.toString(0),
                                            mMyapp.getBigo(),
                                            Double.toString(mMyapp.getCardTotal()),
                                            mMyapp.getmDeviceName(),
                                            mMyapp.getMyMAC(),
                                            mMyapp.getIP(),
                                            "",
                                            slip_data_created,
                                            null);

                // Clears the per-deal values copied onto the app once the log call has been made.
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
                mMyapp.setCardAmount(0);
                mMyapp.setCardDC(0);
                mMyapp.setCardFee(0);
                mMyapp.setCardTotal(0);
            } catch (Exception ex) {

            }

            return 1;
        }

        /**
         * Matches the card kind at index 15 against cached "[code] name" entries and stores the
         * text between the brackets in mCardCompanyCode. The loop has no break, so the last
         * matching entry wins. A null cache returns false.
         */
        private boolean existCardCompany() {
            String[] crcards = mMyapp.getCreditCards();
            if (crcards == null)
                return false;

            // The URI must have produced at least 16 values, or get throws.
            String pgCardKind1 = mArrayResult.get(15).trim();

            boolean mIsExist = false;

            // A four-character kind containing 카드 is matched as is. Any other kind has 카드사, 카드 and
            // spaces removed first, so "AB카드사" becomes "AB".
            if (pgCardKind1.length() == 4) {
                //4자 문자열에 카드가 포함된 경우
                if (pgCardKind1.contains("카드")) {
                    for (int i = 0; i < crcards.length; i++) {
                        if (crcards[i].contains(pgCardKind1)) {
                            mIsExist = true;
                            int nStart = crcards[i].indexOf("[")+1;
                            int nEnd = crcards[i].indexOf("]");
                            mCardCompanyCode = crcards[i].substring(nStart,nEnd);
                        }
                    }
                }
                else {
                    pgCardKind1 = mArrayResult.get(15).trim();
                    pgCardKind1 = pgCardKind1.replace("카드사","");
                    pgCardKind1 = pgCardKind1.replace("카드","");
                    pgCardKind1 = pgCardKind1.replace(" ","");

                    for (int i = 0; i < crcards.length; i++) {
                        if (crcards[i].contains(pgCardKind1)) {
                            mIsExist = true;
                            int nStart = crcards[i].indexOf("[")+1;
                            int nEnd = crcards[i].indexOf("]");
                            mCardCompanyCode = crcards[i].substring(nStart,nEnd);
                        }
                    }
                }
            }
            else {
                pgCardKind1 = mArrayResult.get(15).trim();
                pgCardKind1 = pgCardKind1.replace("카드사","");
                pgCardKind1 = pgCardKind1.replace("카드","");
                pgCardKind1 = pgCardKind1.replace(" ","");

                for (int i = 0; i < crcards.length; i++) {
                    if (crcards[i].contains(pgCardKind1)) {
                        mIsExist = true;
                        int nStart = crcards[i].indexOf("[")+1;
                        int nEnd = crcards[i].indexOf("]");
                        mCardCompanyCode = crcards[i].substring(nStart,nEnd);
                    }
                }
            }

            return mIsExist;
        }

        private String makeInsertCrcardQuery() {
            // Inserts the purchasing company name from index 12 as a business type 1 card for this
            // office, with the employee code as both creator and updater.
            return "INSERT INTO credit_card (ocode, biztype, name, data_created, data_creator, data_updater) VALUES (" + mMyapp.getOfcCode() + ", 1, \'" + escapeSql(mArrayResult.get(12)) + "\',NOW()," + mMyapp.getEmpCode() + "," + mMyapp.getEmpCode() + ");";
        }

        private boolean updateCreditCards() {
            // Reloads non-hidden cards sorted by name into entries such as "[12] name", the form
            // existCardCompany parses. A null result or a JSON error returns false and leaves the
            // app's cache unchanged.
            String query = "SELECT nidx, name FROM credit_card WHERE hidden=0 ORDER BY name";
            JSONArray jsArray = WebUtil.getJSArraySQL(query);
            if (jsArray == null) return false;
            String[] crcards = new String[jsArray.length()];

            for (int i = 0; i < jsArray.length(); i++) {
                try {
                    String str = jsArray.getJSONObject(i).getString("nidx");
                    crcards[i] = "[" + str + "] " + jsArray.getJSONObject(i).getString("name");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            mMyapp.setCreditCards(crcards);

            return true;
        }

        private void insertVanLog() {
            // Posts the approval number, with type IC and partner code 088, to the VAN log
            // service; the response is not checked.
            ArrayList nameValuePair  = new ArrayList<>();
            nameValuePair .add(new BasicNameValuePair("dpt_no", ""));
            nameValuePair .add(new BasicNameValuePair("appv_no", mArrayResult.get(8)));         // 승인번호
            nameValuePair .add(new BasicNameValuePair("appv_type", "IC"));       // 승인 타입
            nameValuePair .add(new BasicNameValuePair("app_code", "088"));          // 제휴사 코드

            WebUtil.getResposeToString("http://vanlog.example/manage/vanLogProcess.php", nameValuePair );
        }

        private String makeInsertVanoutQuery() {
            String ss = "";

            try {
                // The highest code in vanindata, read after the vanin insert, goes into agreeweek.
                // If the read fails, it stays empty.
                JSONArray jsArray = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata");
                if (jsArray != null) ss = jsArray.getJSONObject(0).getString("MAX(code)");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The approval time comes from the displayed date, converted to yyMMddHHmmss; an
            // unparsable date gives an empty value.
            String dspAuth_date = ConvertDateTime(et_Response1.getText().toString());

            String ofcCode = mMyapp.getOfcCodeStr();
            String appNo = mArrayResult.get(8);

            String query = "";

            // The response code is fixed at '0000', and the deal date and time come from the
            // database's current time.
            query += "INSERT INTO vanoutdata (ocode, response, agreedate, agreeweek, agreeno, outcom, memno, memcom, tradeno, dealdate, dealtime) VALUES ("
                    + mMyapp.getOfcCodeStr() + " , '0000'"
                    + ", '" + escapeSql(dspAuth_date)
                    + "', '" + escapeSql(ss) + "'"
                    + ", '" + escapeSql(mArrayResult.get(8)) + "'"
                    + ", '" + escapeSql(mCardCompanyCode) + "'"
                    + ", '" + escapeSql(mArrayResult.get(14)) + "'"
                    + ", '" + escapeSql(mArrayResult.get(12)) + "'"
                    + ", '" + escapeSql(mTradeNumber) + "'"
                    + ", DATE_FORMAT(NOW(), '%Y-%m-%d')"
                    + ", DATE_FORMAT(NOW(), '%H:%i:%s'))";

            return query;
        }

        private String makeInsertVaninQuery() {
            String query = "";

            // price is inserted unquoted from the app's sum, so it must be numeric text. The card,
            // installment, approval number and date values are quoted and escaped.
            query += "INSERT INTO vanindata (ocode, cashcard, sno, danno, cardgu, cardno, yearmon, price, allot, agreeno, agreedate, dealdate, dealtime, vat) VALUES ("
                    + mMyapp.getOfcCodeStr() + " , '1'"
                    + ", ''"     // vanin 1. sno 값은 어디서 오는 건지
                    + ", ''"     // vanin 2. danno 값은 어디서 오는 건지
                    + ", 'A'"
                    + ", '" + escapeSql(mArrayResult.get(3)) + "'"
                    + ", ''"     // vanin 3. yearmon 값은 어디서 오는 건지
                    + ", " + mMyapp.getSumInXPDA()
                    + ", '" + escapeSql(mArrayResult.get(4)) + "'"
                    + ", '" + escapeSql(mArrayResult.get(8)) + "'"
                    + ", '" + escapeSql(mArrayResult.get(7)) + "'"
                    + ", DATE_FORMAT(NOW(), '%Y-%m-%d')"
                    + ",DATE_FORMAT(NOW(), '%H:%i:%s')"
                    + ",1)";

            return query;
        }

       /**
        * Server-side approval list writer, created in doInBackground only for database versions
        * above 19.
        */
       private ApprovalListDB mSQLDBManger;

        private void vanApproval(int status) {
            // The local approval_list is written only when the database version is 19 or lower.
            if (mMyapp.getDbVersion() > 19) { // 서버 DB에 기록하므로 로컬 테이블은 쓰지 않음

            }
            else {
                mDbManager = new DBManager(XPDAOnlyPaymentResult.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
                mDbManager.open();
                mDbManager.insertQuery("approval_list", getInsertContentValue());
                mDbManager.close();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread after the server save: the local record first, then the
            // trade number is incremented and committed before the activity finishes. A trade
            // number of "7" stores 8.
            vanApproval(result);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(XPDAOnlyPaymentResult.this).edit();
            // mTradeNumber must be an integer string here, or parseInt throws before finish runs.
            editor.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1);
            editor.commit();

            mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));

            finish();
        }

        private ContentValues getInsertContentValue() {
            // Any empty business field in preferences is filled from the app's office info and
            // committed, so later receipts read it directly.
            ContentValues cvalue = new ContentValues();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            String date = df.format(new Date());

            String compNum = mPreferences.getString("business_registration_number", "");
            String compName = mPreferences.getString("business_registration_Name", "");
            String licensee_name = mPreferences.getString("business_registration_Ceo", "");
            String compAddress = mPreferences.getString("business_registration_Address", "");
            String compTell = mPreferences.getString("business_registration_Tel", "");

            // The trade number used for this transaction, before onPostExecute increments it.
            cvalue.put("trade_number", mTradeNumber);

            SharedPreferences.Editor editor = mPreferences.edit();
            if (compNum.equals("")) {
                editor.putString("business_registration_number", mMyapp.getOfcSn());
                compNum = mMyapp.getOfcSn();
            }

            if (compName.equals("")) {
                editor.putString("business_registration_Name", mMyapp.getOfcName());
                compName = mMyapp.getOfcName();
            }

            if (licensee_name.equals("")) {
                editor.putString("business_registration_Ceo", mMyapp.getOfcCeo());
                licensee_name = mMyapp.getOfcCeo();
            }

            if (compAddress.equals("")) {
                editor.putString("business_registration_Address", mMyapp.getOfcAddr());
                compAddress = mMyapp.getOfcAddr();
            }

            if (compTell.equals("")) {
                editor.putString("business_registration_Tel", mMyapp.getOfcTel());
                compTell = mMyapp.getOfcTel();
            }
            editor.commit();

            String tempDate = mArrayResult.get(7);
            String dateResult = "20" + tempDate.substring(0, 2) + "-" + tempDate.substring(2, 4) + "-" + tempDate.substring(4, 6)
                    + " " + tempDate.substring(6, 8) + ":" + tempDate.substring(8, 10) + ":" + tempDate.substring(10, 12);

            cvalue.put("licensee_name", compName);
            cvalue.put("licensee_number", compNum);
            cvalue.put("licensee_owner", licensee_name);
            cvalue.put("licensee_address", compAddress);
            cvalue.put("licensee_phone", compTell);
            // The row is stored with type 신용카드취소 and cancel_flag holding the approval number. When
            // reloaded, it therefore reads as a cancel: label 신용카드취소, pay type "1" and no cancel
            // button.
            cvalue.put("trade_type", "신용카드취소");
            cvalue.put("card_name", mArrayResult.get(9));
            cvalue.put("card_number", mArrayResult.get(3));
            cvalue.put("installment", mArrayResult.get(4));
            cvalue.put("auth_number", mArrayResult.get(8));
            cvalue.put("auth_date", dateResult);
            cvalue.put("card_comp", mArrayResult.get(12));
            cvalue.put("cancel_flag", mArrayResult.get(8));
            // auth_sum takes the app's stored sum as it is, not the digits-only mSum.
            cvalue.put("auth_sum", mMyapp.getSumInXPDA());

            cvalue.put("franchise_number", mArrayResult.get(14));

            // The tax mode chosen in UpdateResult, or the default 1.
            cvalue.put("tax_mode", mTaxMode);
            return cvalue;
        }
    }


}
