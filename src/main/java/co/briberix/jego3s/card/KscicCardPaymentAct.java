/*
 * Runs a card payment screen that hands the transaction to an external payment app and then
 * records the approval on a remote database and locally. The sale total is entered or passed in,
 * calTax splits it into supply amount and tax, and the click listener builds a map of byte-array
 * fields for the payment app. Before that app is launched, an AsyncTask inserts a pending
 * vanindata row and stores its id in MyApp. When the payment app returns, onActivityResult starts
 * TaskCheckRecentlyApproval, which completes the remote rows and the local approval list, then
 * returns the result to the caller or opens the result screen, and finally bumps the stored trade
 * number.
 */
package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SActivity;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen state lives in instance fields shared by the UI callbacks and the two inner AsyncTasks,
 * so the tasks read whatever values those fields hold when they run.
 */
public class KscicCardPaymentAct extends Jego3SActivity {

    private EditText mEdtAmt, mEdtTax, mEdtMonth;
    private EditText mEdtBalnAmt, mEdtBalnTax;

    private Button mBtnCredit;
    private RadioButton mRbtnDuty, mRbtnDutyFree, mRbtnBalnDuty, mRbtnBalnDutyFree;
    private LinearLayout mBalnLayout;

    /**
     * Amount strings are plain integers without commas and are recalculated by calTax: mAmount is
     * the supply amount, mTax the tax and mTotAmount their sum.
     */
    private String mTax = "";
    private String mAmount = "";
    /**
     * Sign flag sent to the payment app; the click listener switches it to "S" once a total of
     * 50000 or more is submitted and nothing here switches it back.
     */
    private String mSign = "N";
    private String mTotAmount = "";
    /**
     * Device id read from preferences and sent as the DPTID field.
     */
    private String mCardDeviceId = "";

    private  String mDealidx;

    private SharedPreferences mPreferences;
    private String mTradeNumber;
    private String mLicenseeName;
    private String mLicenseeOwner;
    private String mLicenseeAddress;
    private String mLicenseePhone;
    private String mLicenseeNumber;
    private String mCompName;

    /**
     * Read from the launching intent, with 21 as the default; at 21 the result goes back to the
     * caller, otherwise the result screen is opened.
     */
    private int mProcessState;


    /**
     * Selects the tax split used by calTax; the balance flag below is only stored by the radio
     * handler and is not read by the shown calculations.
     */
    private Boolean mIsDutyFree = false;
    private Boolean mIsBalnDutyFree = false;

    private String mStatus = ""; private String mResultCardName=""; private String mResultCardCompany = "";
    private String mResultNotice1 = ""; private String mResultFranchiseID=""; private String mResultDate="";
    private String mResultNumber="";

    /**
     * Result map returned by the payment app; every later step that records the approval reads
     * card and auth fields from it.
     */
    private HashMap<String, String> mHashResult;
    private boolean mIsLoaded = false;

    private  MyApp myapp;
    private String mScreenType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kscic_card_payment);

        // Order matters: views must exist before initGetIntent sets the amount, and myapp and
        // mPreferences from initVariable must be set before getValue and before the text watcher
        // calls calTax.
        initViews();
        initVariable();
        getValue();
        initGetIntent();

        mIsLoaded = true;


        //바코드 리더기 초기화
        if(myapp.isUseScanner()) {
            // Scanner setup picks the scanner class only when the device name and the configured
            // scanner kind agree; any exception here is swallowed so the payment screen still
            // opens.
            try {
                // Device name is filled lazily before it is matched against the device-name
                // substrings.
                if (TextUtils.isEmpty(myapp.getDeviceName())) {
                    myapp.setDeviceName();
                }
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
            } catch (Exception e) {
            }
        }

    }

    /**
     * 호출한 화면에서 전달된 intent 처리
     */
    private void initGetIntent() {

        // Reads the caller's extras; only process_state 21 (also the value used when the extra is
        // missing) preloads an amount.
        Intent intent = getIntent();

        mProcessState = intent.getIntExtra("process_state", 21);

        mScreenType = intent.getStringExtra("screenType");

        if (mProcessState == 21) {

            // Commas are removed by splitting on "," and joining the pieces, so "12,345.6" becomes
            // "12345.6"; a missing payment_sum extra would fail at this split.
            String temp[] = intent.getStringExtra("payment_sum").split(",");
            String orignAmont ="";
            for(String my: temp) {
                orignAmont += my;
            }
            double dAmount=0;
            dAmount = Double.parseDouble(orignAmont);

            // Rounds to whole units: 12345.6 gives "12346". calTax overwrites mAmount afterwards
            // with the supply part.
            mAmount = String.valueOf(Math.round(dAmount));
            mDealidx = intent.getStringExtra("dealidx");



            // Setting the text fires txtPriceWatcher, which formats it with commas and runs
            // calTax; the explicit call after it recomputes from the same value.
            mEdtAmt.setText(mAmount);
            calTax();
        }
    }

    /**
     * 3자리 마다 콤마를 추가해주는 함수
     * @param original 콤마를 추가하기 전 상태
     * @return 콤마가 추가된 문자열
     */
    private String makeStringComma(String original) {
        // Existing commas are stripped first so already formatted text can be reformatted, e.g.
        // "1,2345" gives "12,345"; non-digit input makes Long.parseLong throw.
        String str = original.replace(",", "");

        if(str.length() == 0)
            return "";

        DecimalFormat myFormatter = new DecimalFormat("###,###");
        return myFormatter.format(Long.parseLong(str));

    }

    /**
     * Loads the saved business details and the trade counter; the trade number starts at 1 when
     * none has been stored.
     */
    private void initVariable() {
        mTax = "0";
        myapp = (MyApp)getApplication();
        mDealidx = "0";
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
     * Fills mCompName and the licensee fields from preferences; any that are empty are taken from
     * MyApp's office data and written back, so later reads find them filled.
     */
    private void getValue() {
        ContentValues cv = new ContentValues();

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        String current_time = sd.format(new Date());

        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        mCompName           = mPreferences.getString("business_registration_Name",   "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");

        cv.put("trade_number", mTradeNumber);

        // All backfilled values are written with one commit, which runs synchronously.
        SharedPreferences.Editor preEditor = mPreferences.edit();
        if (mLicenseeNumber.equals("")) {
            preEditor.putString("business_registration_number", myapp.getOfcSn());
            mLicenseeNumber = myapp.getOfcSn();
        }
        if (mCompName.equals("")) {
            preEditor.putString("business_registration_Name", myapp.getOfcName());
            mCompName = myapp.getOfcName();
        }
        if (mLicenseeOwner.equals("")) {
            preEditor.putString("business_registration_Ceo", myapp.getOfcCeo());
            mLicenseeOwner = myapp.getOfcCeo();
        }
        if (mLicenseeAddress.equals("")) {
            preEditor.putString("business_registration_Address", myapp.getOfcAddr());
            mLicenseeAddress = myapp.getOfcAddr();
        }
        if (mLicenseePhone.equals("")) {
            preEditor.putString("business_registration_Tel", myapp.getOfcTel());
            mLicenseePhone = myapp.getOfcTel();
        }
        preEditor.commit();


    }
    /**
     * Attaches the amount watcher and the pay button listener; the month field starts at "00",
     * meaning lump sum.
     */
    private void initViews() {
        mBalnLayout = (LinearLayout) findViewById(R.id.layout_baln);
        mEdtAmt = (EditText) findViewById(R.id.card_payment_edittext_sum);
        mEdtAmt.addTextChangedListener(txtPriceWatcher);
        mEdtTax = (EditText) findViewById(R.id.card_payment_tax_edittext_sum);
        mEdtMonth = (EditText) findViewById(R.id.card_payment_edittext_month);
        mEdtMonth.setText("00");
        mEdtBalnAmt = (EditText) findViewById(R.id.card_payment_baln_edittext_sum);
        mEdtBalnTax = (EditText) findViewById(R.id.card_payment_baln_tax_edittext_sum);
        mBtnCredit = (Button) findViewById(R.id.card_payment_btn_next);
        mBtnCredit.setOnClickListener(bClickListener);

        mRbtnDuty = (RadioButton) findViewById(R.id.rbtn_duty);
        mRbtnDutyFree = (RadioButton) findViewById(R.id.rbtn_duty_free);
        mRbtnBalnDuty = (RadioButton) findViewById(R.id.rbtn_baln_duty);
        mRbtnBalnDutyFree = (RadioButton) findViewById(R.id.rbtn_baln_duty_free);
    }

    /**
     * Reformats the amount field with thousands separators as the user types and keeps the tax
     * field in step.
     */
    private TextWatcher txtPriceWatcher = new TextWatcher() {
        String sum = "";
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // setText below re-enters onTextChanged; on that pass the text equals the stored sum,
            // so the guard stops further reformatting.
            if (!s.toString().equals(sum)) {
                sum = makeStringComma(s.toString());
                mEdtAmt.setText(sum);
                Selection.setSelection(mEdtAmt.getText(),sum.length());
            }
            // Runs on every change, including the re-entrant pass, so mAmount, mTax and mTotAmount
            // always follow the field's current text.
            calTax();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void afterTextChanged(Editable s) {

            // Keeps the cursor at the end after reformatting shifted the length.
            mEdtAmt.setSelection(mEdtAmt.getText().length());
        }
    };

    /**
     * Installment enables the month field; lump sum disables it and resets it to "00". Only the
     * main taxable and duty-free buttons recalculate the tax.
     */
    public void onRadioButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.card_payment_rbtn_installment:
                mEdtMonth.setEnabled(true);
                mEdtMonth.setFocusable(true);
                break;

            case R.id.card_payment_rbtn_lump_sum:
                mEdtMonth.setEnabled(false);
                mEdtMonth.setFocusable(false);
                mEdtMonth.setText("00");
                break;

            case R.id.rbtn_duty:
                mIsDutyFree = false;
                calTax();
                break;

            case R.id.rbtn_duty_free:
                mIsDutyFree = true;
                calTax();
                break;

            case R.id.rbtn_baln_duty:
                mIsBalnDutyFree = false;
                break;

            case R.id.rbtn_baln_duty_free:
                mIsBalnDutyFree = true;
                break;
        }
    }

    /**
     * Left-pads by counting bytes, not characters: ("5", 2, "0") gives "05", and a value already
     * two bytes or longer is returned unchanged.
     */
    public String getLPad(String aValue, int bufLen, String padStr) {

        int currLen = aValue.getBytes().length;

        while(currLen < bufLen) {
            currLen++;

            aValue = padStr + aValue;
        }

        return aValue;
    }


    /**
     * Builds the payment request from the current amounts, records a pending vanindata row, and
     * only then launches the external payment app.
     */
    View.OnClickListener bClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // [예외처리] 10원 미만 결제시
            if (Integer.valueOf(mTotAmount).intValue() >= 50000) {
                mSign = "S";
            }

            // The minimum check uses mAmount, which in taxable mode is the supply part without
            // tax.
            if (Integer.valueOf(mAmount).intValue() < 10) {
                AlertDialog.Builder ab = new AlertDialog.Builder(KscicCardPaymentAct.this);
                ab.setTitle("결제 실패 알림");
                ab.setMessage("결제 금액을 확인해 주십시오.");
                ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                ab.show();

                return;
            }

            // VAN 거래 시
            HashMap<String, byte[]> szAdminInfo_hash = new HashMap<String, byte[]>();
            // Every field value is a byte array; amounts go through getStrMoneytoTgAmount to
            // become 12-digit zero-padded strings, and the month is padded to two digits.
            szAdminInfo_hash.put("TelegramType", "0200".getBytes());
            szAdminInfo_hash.put("DPTID", mCardDeviceId.getBytes());
            szAdminInfo_hash.put("PosEntry", "S".getBytes());
            szAdminInfo_hash.put("PayType", getLPad(mEdtMonth.getText().toString(), 2, "0").getBytes());

            szAdminInfo_hash.put("TotalAmount", getStrMoneytoTgAmount(mTotAmount));
            szAdminInfo_hash.put("ServicAmount", getStrMoneytoTgAmount("0"));

            // Taxable: tax, zero duty-free amount and the supply amount are sent separately.
            // Duty-free: zero tax, and both FreeAmount and Amount carry the full total.
            if (mRbtnDuty.isChecked()) {
                szAdminInfo_hash.put("TaxAmount", getStrMoneytoTgAmount(mTax));
                szAdminInfo_hash.put("FreeAmount", getStrMoneytoTgAmount("0"));
                szAdminInfo_hash.put("Amount", getStrMoneytoTgAmount(mAmount));
            } else {
                szAdminInfo_hash.put("TaxAmount", getStrMoneytoTgAmount("0"));
                szAdminInfo_hash.put("FreeAmount", getStrMoneytoTgAmount(mTotAmount));
                szAdminInfo_hash.put("Amount", getStrMoneytoTgAmount(mTotAmount));
            }

            szAdminInfo_hash.put("AuthNum", "".getBytes());
            szAdminInfo_hash.put("Authdate", "".getBytes());
            szAdminInfo_hash.put("Filler", "".getBytes());
            szAdminInfo_hash.put("SignTrans", mSign.getBytes());
            szAdminInfo_hash.put("PlayType", "D".getBytes());
            szAdminInfo_hash.put("CardType", "".getBytes());
            szAdminInfo_hash.put("BranchNM", mCompName.getBytes());
            szAdminInfo_hash.put("BIZNO", mLicenseeNumber.getBytes());
            szAdminInfo_hash.put("TransType", "".getBytes());

            String appPackageName;
            String appClassName;
            Intent launchIntent;

            // The target package depends on the Android version (API 23 and up use one package,
            // older versions another).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                launchIntent = getPackageManager().getLaunchIntentForPackage("ksnet.kscic");
                appPackageName = "ksnet.kscic";
                appClassName = "ksnet.kscic.PaymentDlg";

            } else {

                launchIntent = getPackageManager().getLaunchIntentForPackage("ksnet.kscicpg");
                appPackageName = "ksnet.kscicpg";
                appClassName = "ksnet.kscicpg.PaymentDlg";

            }

            // 대상 앱이 없으면 ks.ksciclv 앱으로 대체
            if (launchIntent == null) {
                // If the chosen package has no launch intent, a third package is used only when it
                // is installed; otherwise the first choice stays as set.
                if ((getPackageManager().getLaunchIntentForPackage("ks.ksciclv")) != null) {
                    appPackageName = "ks.ksciclv";
                    appClassName = "ks.ksciclv.PaymentDlg";
                }
            }


            // Final copies let the anonymous task's callback use these values after onClick has
            // returned.
            final String launchPackageName = appPackageName;
            final String launchClassName = appClassName;
            final HashMap<String, byte[]> launchAdminInfo = szAdminInfo_hash;

            // The row insert runs in the background; the payment app launches from onPostExecute
            // whether or not the insert succeeded.
            new InsertVaninData() {
                @Override
                protected void onPostExecute(String vaninCode) {
                    try {
                        // On success the reply carries the new row id after ";id="; it is kept in
                        // MyApp so the approval task updates this row instead of inserting a new
                        // one. Parse errors are ignored.
                        if (vaninCode.startsWith("[ok]")){
                            String vaninID = WebUtil.parseData(vaninCode, ";id=", KscicCardPaymentAct.this);
                            myapp.SetVaninCode(Integer.parseInt(vaninID));
                        }

                    } catch (Exception e) {
                    }

                    // 어플 호출
                    if (!launchPackageName.equals("")) {
                        ComponentName cName = new ComponentName(launchPackageName, launchClassName);
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        // ReceiptNo is added only at launch time, into the same map built in
                        // onClick.
                        launchAdminInfo.put("ReceiptNo", "X".getBytes());
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setComponent(cName);
                        intent.putExtra("AdminInfo_Hash", launchAdminInfo);
                        intent.setAction("test");

                        try {
                            // Request code 0; the outcome comes back through onActivityResult.
                            startActivityForResult(intent, 0);
                        } catch (ActivityNotFoundException e) {
                            MJToast.Show(getApplicationContext(), "앱 호출 실패");
                        }
                    }
                }
            }.execute();

        }
    };

    /**
     * Inserts a pending vanindata row before payment. Its fields are filled when the task object
     * is constructed on the UI thread, so they hold the amount, months and tax shown at click
     * time.
     */
    private class InsertVaninData extends AsyncTask<Void, Void, String> {
        private String OCode = myapp.getOfcCodeStr();
        private String Dealidx = myapp.getBxDeallistNo();
        private String Price = mEdtAmt.getText().toString().replaceAll(",", "");
        private String Months = getLPad(mEdtMonth.getText().toString(), 2, "0");
        private String Vat = mEdtTax.getText().toString().replaceAll(",","");

        @Override
        protected String doInBackground(Void... params) {

            // Price and vat are put in the query unquoted, so they must be plain numbers with
            // commas removed as above; card and approval columns are left empty until
            // UpdateVaninData fills them.
            String QueryStr = "INSERT INTO vanindata (ocode, dealidx, cashcard, sno, danno, cardgu, cardno, yearmon, price, allot, agreeno, agreedate, data_created, data_updated, vat) VALUES ("
                    + OCode + " , '" + Dealidx + "', '0', '', '', 'A', '', '',  "  + Price + " , '"
                    + Months + "', '', '', NOW(),NOW()," + Vat+")";
            String JSONStr = WebUtil.getSqlExec(QueryStr);

            return JSONStr;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with data is parsed; resultCode 1 with data shows the
        // merchant-download message, and any other case shows the generic failure toast.
        if( (resultCode == RESULT_OK) && (data != null) ) {
            // The payment app's reply is a serializable HashMap of string fields under the
            // "result" key.
            mHashResult = (HashMap<String, String>)data.getSerializableExtra("result");


            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(mHashResult != null) {
                // Status "O" is treated as approval: the auth date, number, card name, franchise
                // id and purchase name are copied into fields before the recording task starts.
                if(mHashResult.get("Status").toString().equals("O")){
                    mResultDate = mHashResult.get("Authdate").toString();
                    mResultNumber = mHashResult.get("AuthNum").toString();
                    mResultCardName = mHashResult.get("CardName").toString();
                    mResultFranchiseID = mHashResult.get("FranchiseID").toString();
                    mResultCardCompany = mHashResult.get("PurchaseName").toString();
                    new TaskCheckRecentlyApproval().execute();
                    MJToast.Show(getApplicationContext(), "성공");
                } else {
                    // On refusal the two message fields from the reply are shown together.
                    MJToast.Show(getApplicationContext(), mHashResult.get("Message1").toString() + "\n" + mHashResult.get("Message2").toString());
                }
            }
        }
        else if (resultCode == 1 && data != null)
            MJToast.Show(getApplicationContext(), "케이에스체크IC 에서 가맹점 다운로드 후 사용하시기 바랍니다");
        else {
            MJToast.Show(getApplicationContext(), "응답값 리턴 실패");
        }

        // A canceled result also reaches the else branch above, so the generic failure toast and
        // this one both appear.
        if(resultCode == RESULT_CANCELED) {
            MJToast.Show(getApplicationContext(), "앱 호출 실패");
        }

    }


    /**
     * Records a completed approval. In the background it posts a log entry, completes or creates
     * the vanindata row, inserts a vanoutdata row and, on newer databases, stores the approval
     * locally. onPostExecute hands off the result and advances the trade number.
     */
    private class TaskCheckRecentlyApproval extends AsyncTask<Void, Void, Integer> {

        private final int ERR_ENCRYPT_SIGN = 0;
        private final int ERR_HASHTABLE    = 1;
        private final int ERR_RESULT_PARSE = 2;
        private final int ERR_INSERT_VANOUT = 3;
        private final int ERR_INSERT_CRCARDS = 4;
        private final int ERR_UPDATE_CRCARDS = 5;

        /**
         * Stays -1 unless the vanoutdata insert fails; the other error codes are not assigned in
         * the shown code.
         */
        private int mErrNum = -1;

        private DBManager mDbManager;
        private String mCardCompanyCode = "";

        private ApprovalListDB mSQLDBManger;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... voids) {

            // Called first, but its body is empty, so the trade number changes only in
            // onPostExecute.
            increaseTradeNumber();
            // Sends the approval number to a remote log over HTTP; its response is not checked.
            insertVanLog();

            String vaninCode;

            // 미리 등록된 vanindata가 있으면 갱신
            if (myapp.GetVaninCode() != -1) {
                // A stored id (anything but -1) means the pre-payment insert worked, so that row
                // is updated with the card and approval data.
                vaninCode = Integer.toString(myapp.GetVaninCode());
                UpdateVaninData();
            }
            else {
                // 없으면 새로 등록
                vaninCode = WebUtil.parseData(WebUtil.getSqlExec(makeInsertVaninQuery()),";id=", KscicCardPaymentAct.this);
            }

            // The vanindata id is written into vanoutdata's agreeweek column, linking the two
            // rows.
            String RespStr = WebUtil.getSqlExec(makeInsertVanoutQuery(vaninCode));
            if (!RespStr.startsWith("[ok]"))
                mErrNum = ERR_INSERT_VANOUT;


            // Database versions above 19 use ApprovalListDB here; 19 and below use DBManager in
            // vanApproval, so each approval is stored locally in just one of them.
            if (myapp.getDbVersion()> 19) {
                mSQLDBManger = new ApprovalListDB();
                mSQLDBManger.insertQuery(getInsertContentValue(), myapp.getEmpCode());
            }

            return mErrNum;
        }

        /**
         * Scans the cached "[code] name" entries for one containing the returned card company;
         * each match overwrites mCardCompanyCode, so the last match wins, e.g. "[12] Sample Card"
         * gives "12".
         */
        private boolean existCardCompany() {
            String[] results = myapp.getCreditCards();

            if (results == null) return false;

            boolean is_exists = false;
            for(int i=0; i<results.length; i++) {

                if(results[i].contains(mResultCardCompany)) {
                    // Takes the text between the first "[" and the first "]"; an entry without
                    // brackets would make substring throw.
                    mCardCompanyCode = results[i].substring(results[i].indexOf("[")+1, results[i].indexOf("]"));
                    is_exists = true;
                }
            }

            return is_exists;
        }

        /**
         * The code goes in unquoted and only the name is escaped, so mCardCompanyCode must already
         * be numeric.
         */
        private String makeInsertCrcardQuery() {
            return "INSERT INTO crcard (code, name) VALUES ("+mCardCompanyCode+", '"+escapeSqlLiteral(mResultCardCompany)+"');";
        }

        /**
         * Rebuilds MyApp's card list as "[code] name" strings from visible crcard rows sorted by
         * name; on the first JSON error it returns false and leaves the cached list unchanged.
         */
        private boolean updateCreditCards() {
            String[] str_data;
            JSONArray jsonArray = WebUtil.getJSArraySQL("SELECT code, name FROM crcard WHERE hidden=0 ORDER BY name");

            str_data = new String[jsonArray.length()];
            for (int i=0; i<jsonArray.length(); i++) {
                try {
                    str_data[i] = "["+jsonArray.getJSONObject(i).getString("code")+"] "+ jsonArray.getJSONObject(i).getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            myapp.setCreditCards(str_data);

            return true;
        }

        private void insertVanLog() {
            ArrayList nameValuePairs = new ArrayList();

            nameValuePairs.add(new BasicNameValuePair("dpt_no", ""));
            nameValuePairs.add(new BasicNameValuePair("appv_no", mResultNumber));
            nameValuePairs.add(new BasicNameValuePair("appv_type", "1"));
            nameValuePairs.add(new BasicNameValuePair("app_code", "088"));

            String strUrl = "http://vanlog.example/manage/vanLogProcess.php";

            WebUtil.getResposeToString(strUrl, nameValuePairs);
        }

        /**
         * Runs on the UI thread after doInBackground, so the Intent and preference work here
         * happen after all remote inserts.
         */
        @Override
        protected void onPostExecute(Integer errNum) {
            Intent intent;

            // State 21 returns a bare result intent to the caller; any other state opens the
            // result screen with process_state 43.
            if(mProcessState == 21) {
                intent = new Intent();
            } else {
                intent = new Intent(KscicCardPaymentAct.this, KscicResultAct.class);
                intent.putExtra("process_state", 43);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("result", mHashResult);
            intent.putExtra("ceoName", myapp.getOfcCeo());
            intent.putExtra("sign", mSign);
            intent.putExtra("pay_type", "card");
            intent.putExtra("trade_number", mTradeNumber);
            intent.putExtra("recv_cancel", "no");

            // The caller also gets the auth number, issuer code, card name and the amount shown on
            // screen with commas removed.
            if(mProcessState == 21) {
                intent.putExtra("auth_number", mResultNumber);

                intent.putExtra("card_company_code", mHashResult.get("IssueCode"));
                intent.putExtra("card_company_name", mHashResult.get("CardName"));

                intent.putExtra("card_real_receive_tot", mEdtAmt.getText().toString().replaceAll(",", ""));

                setResult(RESULT_OK, intent);

                // finish only schedules closing; the lines below still run, so the error toast,
                // local save and counter increment happen in both branches.
                finish();
            } else {
                startActivity(intent);
            }

            if (errNum == ERR_INSERT_VANOUT) {
                MJToast.Show(getApplicationContext(), "승인 내역 서버 저장 실패");
            }

            // Must run before the trade number is incremented, because getInsertContentValue
            // writes the current mTradeNumber into the row.
            vanApproval(errNum);

            SharedPreferences.Editor preEditor = PreferenceManager.getDefaultSharedPreferences(KscicCardPaymentAct.this).edit();
            // Stores the next number, e.g. "7" becomes 8, then reloads the field so the next
            // payment on this screen uses it.
            preEditor.putInt("card_trade_number", Integer.parseInt(mTradeNumber)+1);
            preEditor.commit();
            mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));
        }

        /**
         * Local save for database versions 19 and below; the database is opened and closed around
         * the single insert.
         */
        private void vanApproval(Integer errNum) {

            if (myapp.getDbVersion()<= 19) {
                mDbManager = new DBManager(KscicCardPaymentAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
                mDbManager.open();
                mDbManager.insertQuery("approval_list", getInsertContentValue());
                mDbManager.close();
            }
        }

        /**
         * Builds the local approval row from the payment reply, the on-screen installment and the
         * cached amounts, with licensee details backfilled the same way getValue does.
         */
        private ContentValues getInsertContentValue() {

            ContentValues cv = new ContentValues();

            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            String current_time = sd.format(new Date());

            String mLicenseeNumber = mPreferences.getString("business_registration_number", "");
            String mLicenseeName = mPreferences.getString("business_registration_Name", "");
            String mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
            String mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
            String mLicenseePhone = mPreferences.getString("business_registration_Tel", "");

            cv.put("trade_number", mTradeNumber);

            SharedPreferences.Editor preEditor = mPreferences.edit();
            if (mLicenseeNumber.equals("")) {
                preEditor.putString("business_registration_number", myapp.getOfcSn());
                mLicenseeNumber = myapp.getOfcSn();
            }
            if (mLicenseeName.equals("")) {
                preEditor.putString("business_registration_Name", myapp.getOfcName());
                mLicenseeName = myapp.getOfcName();
            }
            if (mLicenseeOwner.equals("")) {
                preEditor.putString("business_registration_Ceo", myapp.getOfcCeo());
                mLicenseeOwner = myapp.getOfcCeo();
            }
            if (mLicenseeAddress.equals("")) {
                preEditor.putString("business_registration_Address", myapp.getOfcAddr());
                mLicenseeAddress = myapp.getOfcAddr();
            }
            if (mLicenseePhone.equals("")) {
                preEditor.putString("business_registration_Tel", myapp.getOfcTel());
                mLicenseePhone = myapp.getOfcTel();
            }
            preEditor.commit();



            // Authdate must hold at least 12 characters in the form YYMMDDhhmmss; it becomes
            // "20YY-MM-DD hh:mm:ss". A shorter value makes substring throw.
            String tempStrishonTradeDate = mHashResult.get("Authdate").trim();
            String rightSrishonTradeDate = "20"+tempStrishonTradeDate.substring(0,2) +"-"+tempStrishonTradeDate.substring(2,4)+"-"
                    +tempStrishonTradeDate.substring(4,6)+" "+tempStrishonTradeDate.substring(6,8)+":"+
                    tempStrishonTradeDate.substring(8,10)+":"+tempStrishonTradeDate.substring(10,12);
            cv.put("licensee_name", mLicenseeName);
            cv.put("licensee_number", mLicenseeNumber);
            cv.put("licensee_owner", mLicenseeOwner);
            cv.put("licensee_address", mLicenseeAddress);
            cv.put("licensee_phone", mLicenseePhone);
            cv.put("trade_type", "신용카드결제");
            cv.put("card_name", mHashResult.get("CardName").toString());
            cv.put("card_number", mHashResult.get("CardNo").toString());
            cv.put("installment",mEdtMonth.getText().toString());
            cv.put("auth_number", mHashResult.get("AuthNum").toString());
            cv.put("trade_number", mTradeNumber);
            cv.put("auth_date", rightSrishonTradeDate);
            cv.put("card_comp", mHashResult.get("PurchaseName").toString());
            cv.put("cancel_flag", "");
            cv.put("auth_sum", mTotAmount);
            cv.put("franchise_number", "");
            // tax_mode is 1 for taxable and 0 for duty-free, following the flag set by the radio
            // buttons.
            cv.put("tax_mode", !mIsDutyFree ? 1 : 0);
            cv.put("remarks", mScreenType);

            return cv;
        }

        private void increaseTradeNumber() {
        }

        /**
         * Used when no pre-payment row exists; it carries every field at once, with reply strings
         * escaped and numeric amounts unquoted.
         */
        private String makeInsertVaninQuery() {

            String ProcessStateStr = String.valueOf(mProcessState);
            String OCode = myapp.getOfcCodeStr();
            String Dealidx = mDealidx;
            String CardNo = escapeSqlLiteral(mHashResult.get("CardNo").toString());
            String totPrice = mTotAmount;
            String vatPrice = mTax;
            String Months = getLPad(mEdtMonth.getText().toString(), 2, "0");
            String AgreeNo = escapeSqlLiteral(mResultNumber);
            String AgreeDate = escapeSqlLiteral(mHashResult.get("Authdate").toString());

            String QueryStr = "INSERT INTO vanindata (ocode, dealidx, cashcard, sno, danno, cardgu, cardno, yearmon, price, vat, allot, agreeno, agreedate, data_created, data_creator,data_updater) VALUES ("
            + OCode+ " , '"+ Dealidx + "', '0', '', '', 'A', '"+ CardNo +"', '',  " + totPrice + " ,  "+vatPrice+" , '"+Months+"', '"+AgreeNo+"', '"+AgreeDate+"', DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s'), '"+myapp.getEmpCode()+"', '"+myapp.getEmpCode()+"' )";

            return QueryStr;
        }

        /**
         * Fills in the card number, approval number and date on the row created before payment,
         * found by the id stored in MyApp.
         */
        private void UpdateVaninData() {
            String QueryUpdateStr="UPDATE vanindata AS v SET v.cardno = '"+escapeSqlLiteral(mHashResult.get("CardNo").toString()) +"',";
                QueryUpdateStr += " v.agreeno = '"+escapeSqlLiteral(mResultNumber)+"',";
                // Only the first 10 characters of Authdate are stored here, while the insert path
                // stores the whole value; a value under 10 characters makes substring throw.
                QueryUpdateStr += " v.agreedate = '"+escapeSqlLiteral(mHashResult.get("Authdate").toString().substring(0,10))+"'";
                QueryUpdateStr += " WHERE";
                QueryUpdateStr +=" v.code = "+myapp.GetVaninCode();

                String JSONStr = WebUtil.getSqlExec(QueryUpdateStr);
        }

        /**
         * Builds the vanoutdata insert from the result fields copied in onActivityResult; text
         * values go through escapeSqlLiteral before being quoted.
         */
        private String makeInsertVanoutQuery(String vanCode) {
            String OCode = myapp.getOfcCodeStr();
            String Dealidx = mDealidx;
            String Response = escapeSqlLiteral(mStatus);
            String AgreeDate = escapeSqlLiteral(mResultDate);
            String vanInCode = escapeSqlLiteral(vanCode);
            String AgreeNo = escapeSqlLiteral(mResultNumber);
            String OutCom = escapeSqlLiteral(mResultCardName);
            String MemNo = escapeSqlLiteral(mResultFranchiseID);
            String MemCom = escapeSqlLiteral(mResultCardCompany);
            String TradeNo = mTradeNumber;

            String QueryStr = "INSERT INTO vanoutdata (ocode, dealidx, response, agreedate, agreeweek, agreeno, outcom, memno, memcom, tradeno, data_created, data_creator, data_updater) VALUES ("
                    + OCode+ " , '"+ Dealidx + "', '"+ Response +"', '"+AgreeDate+"', '"+vanInCode+"', '"+AgreeNo+"', '"+OutCom+"', '"+MemNo+"', '"+MemCom+"', '"+TradeNo+"',  DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s'), '"+myapp.getEmpCode()+"', '"+myapp.getEmpCode()+"' )";

            return QueryStr;
        }

    }

    /**
     * Null stays null, which string concatenation would turn into the text null in a query.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) return null;
        // Backslashes are doubled before quotes are escaped; the reverse order would double the
        // backslash just added to each quote. Example: a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Converts an amount to a 12-digit zero-padded byte string: "11,000" gives "000000011000".
     */
    public byte[] getStrMoneytoTgAmount(String amount) {

        // An empty amount shows a toast and returns a fixed 12-digit value instead of parsing.
        if (amount.length() == 0) {
            MJToast.Show(getApplicationContext(), "테스트 금액으로 승인진행");
            return "000000001004".getBytes();
        }

        amount = amount.replace(",","");

        long nAmount = Long.parseLong(amount);

        String szAmount = String.format("%012d",nAmount);
        return szAmount.getBytes();
    }


    /**
     * Splits the entered gross price into supply amount and tax and updates the tax field; it
     * depends on myapp for the decimal setting, so it must not run before initVariable.
     */
    private void calTax() {

        Double price = ViewUtil.parseDouble(mEdtAmt, myapp.getPriDecNum());

        // Taxable: the supply amount is price / 1.1 rounded and the tax is the remainder. 11000
        // gives 10000 and 1000; 1001 gives 910 and 91.
        if (mIsDutyFree == false) {
            mAmount = String.valueOf((int) Math.round(price / 1.1));
            mTax = String.valueOf((int) Math.round(price) - Integer.parseInt(mAmount));
        } else {
            // Duty-free: the whole rounded price is the supply amount and the tax is 0.
            mAmount = String.valueOf((int)Math.round(price));
            mTax = "0";
        }

        // The total is rebuilt from the two parts, so in taxable mode it equals the rounded
        // entered price.
        mTotAmount = String.valueOf(Integer.parseInt(mAmount) + Integer.parseInt(mTax));
        mEdtTax.setText(makeStringComma(mTax));
    }

}
