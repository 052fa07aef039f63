/*
 * Takes a cash-receipt amount, splits it into supply amount and tax, and hands a request map to an
 * external payment app, then records the approval and opens the result screen. onCreate binds the
 * views, then loads merchant details and the running trade number from default shared preferences,
 * and may initialise a device scanner. Typing in the amount field reformats it with thousands
 * separators and reruns calTax, which fills the amount, tax and total fields that the
 * approve-button listener reads. onActivityResult bumps the stored trade number, saves an
 * approval_list row either directly or through an AsyncTask depending on the database version, and
 * then shows the result screen.
 */
package co.briberix.jego3s.card;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 현금영수증 승인 Activity
 */

public class KscicCashCardAct extends Jego3SActivity {

    /**
     * Amounts are whole-number strings set by calTax; mSign stays "N" here and is only forwarded
     * to the result screen.
     */
    private String mTax = "", mSign = "N", mAmount = "", mTotAmount = "";
    private EditText mEdtAmt, mEdtTax, mEdtUserNumber;
    /**
     * Set by the taxed and duty-free radio buttons; when true the whole price is the amount and
     * tax is zero.
     */
    private Boolean mIsDutyFree = false;
    private CheckBox mChkDutyFree;
    private MyApp mMyapp;
    private Button mBtnCredit;
    /**
     * Used here only for getStrMoneytoTgAmount, whose results become the amount entries of the
     * request map.
     */
    private KscicCardPaymentAct mKscic;
    private SharedPreferences mPreferences;
    private String mLicenseeName;
    private String mLicenseeOwner;
    private String mLicenseeNumber;
    private String mLicenseeAddress;
    private String mLicenseePhone;
    /**
     * Running trade number from the card_trade_number preference (default 1), raised after each
     * approval.
     */
    private String mTradeNumber;
    /**
     * Result map returned by the payment app; read by both save paths and passed on to the result
     * screen.
     */
    private HashMap<String, String> m_hash;
    /**
     * When false and a receipt number is entered, PayType becomes "01" instead of "00".
     */
    private boolean mIsIndividual;
    /**
     * Sent as DPTID in the request; empty if the preference was never set.
     */
    private String mCardDeviceId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.kscic_cash_card);

        // Views are bound first, but initVariable still runs before any text change can happen,
        // which matters because calTax reads mMyapp.
        initViews();
        initVariable();
        // A scanner is initialised only when scanning is enabled, the device name contains the
        // matching marker and the configured scanner kind agrees; other devices get none.
        if (mMyapp.isUseScanner()) { // 바코드 사용테스트 xpda기기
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
	}

    private void initVariable() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTax = "0";
        mMyapp = (MyApp)getApplication();

        mKscic = new KscicCardPaymentAct();

        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
        mLicenseeName = mPreferences.getString("business_registration_Name", "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        mCardDeviceId = mPreferences.getString("card_device_id", "");

        // Defaults to the individual option, so PayType stays "00" until the licensee option is
        // picked.
        mIsIndividual = true;
    }

    /**
     * Keeps the amount field comma-formatted. setText fires this watcher again, but the new text
     * then equals sum, so the reformat is skipped and the recursion stops after one extra pass.
     */
    private TextWatcher txtPriceWatcher = new TextWatcher() {

        String sum = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(!s.toString().equals(sum)){
                sum = makeStringComma(s.toString());
                mEdtAmt.setText(sum);
                // Replacing the text resets the cursor, so it is put back at the end here and
                // again in afterTextChanged.
                Selection.setSelection(mEdtAmt.getText(), sum.length());
            }

            // Runs on every change, including the nested one, so the tax field always matches the
            // shown amount.
            calTax();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mEdtAmt.setSelection(mEdtAmt.getText().length());
        }
    };

    /**
     * Treats the entered price as tax-inclusive and splits out 10% tax. Taxed: 11,000 gives amount
     * round(11000/1.1)=10000 and tax 11000-10000=1000; 1,000 gives 909 and 91. Duty-free: 11,000
     * gives amount 11000 and tax 0. Either way the total equals the rounded price.
     */
    private void calTax() {
        Double price = ViewUtil.parseDouble(mEdtAmt, mMyapp.getPriDecNum());

        if(mIsDutyFree == false){
            mAmount = String.valueOf((int)Math.round(price / 1.1));
            mTax = String.valueOf(((int)Math.round(price)) - Integer.parseInt(mAmount));
        } else {
            mAmount = String.valueOf((int)Math.round(price));
            mTax = "0";
        }
        mTotAmount = String.valueOf(Integer.parseInt(mAmount) + Integer.parseInt(mTax));

        mEdtTax.setText(makeStringComma(mTax));
    }

    private void initViews() {
        mEdtAmt =(EditText)findViewById(R.id.etxt_sum);

        mEdtAmt.addTextChangedListener(txtPriceWatcher);

        mEdtTax = (EditText)findViewById(R.id.etxt_tax);

        mEdtUserNumber = (EditText)findViewById(R.id.etxt_user_number);

        mBtnCredit = (Button)findViewById(R.id.btn_approval);
        mBtnCredit.setOnClickListener(bClickListener);
    }

    /**
     * Builds the byte-array request map that the payment app reads from the AdminInfo_Hash extra,
     * and starts the app for a result with request code 0.
     */
    View.OnClickListener bClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            HashMap<String, Object> obj = new HashMap<String, Object>();
            obj.put("TelegramType", "0200".getBytes());
            obj.put("DPTID", mCardDeviceId.getBytes());
            obj.put("PosEntry", "S".getBytes());
            obj.put("PayType", "00".getBytes());
            obj.put("TotalAmount", mKscic.getStrMoneytoTgAmount(mTotAmount));
            obj.put("ServicAmount", mKscic.getStrMoneytoTgAmount("0"));
            obj.put("TaxAmount", mKscic.getStrMoneytoTgAmount(mTax));
            // FreeAmount carries the whole amount only in duty-free mode; all amounts come from
            // the last calTax run.
            obj.put("FreeAmount", mKscic.getStrMoneytoTgAmount(mIsDutyFree ? mAmount : "0"));
            obj.put("AuthNum", "".getBytes());
            obj.put("Authdate", "".getBytes());
            obj.put("Amount", mKscic.getStrMoneytoTgAmount(mAmount));
            obj.put("Filler", "".getBytes());
            obj.put("SignTrans", "N".getBytes());
            obj.put("PlayType", "D".getBytes());
            obj.put("CardType", "".getBytes());
            obj.put("BranchNM", mLicenseeName.getBytes());
            obj.put("BIZNO", mLicenseeNumber.getBytes());
            obj.put("TransType", "".getBytes());

            String PACKAGENAME = "ksnet.kscic";
            String CLASSNAME = "ksnet.kscic.PaymentDlg";
            Intent launchIntent;

            // API 23 and up target one package, older versions another; if that one has no launch
            // intent, a third package is used when it is installed, otherwise the first choice
            // stays and a failed start shows the toast.
            if (Build.VERSION.SDK_INT >= 23) {
                PACKAGENAME = "ksnet.kscic";
                CLASSNAME = "ksnet.kscic.PaymentDlg";
                launchIntent = getPackageManager().getLaunchIntentForPackage("ksnet.kscic");
            } else {
                PACKAGENAME = "ksnet.kscicpg";
                CLASSNAME = "ksnet.kscicpg.PaymentDlg";
                launchIntent = getPackageManager().getLaunchIntentForPackage("ksnet.kscicpg");
            }

            if (launchIntent == null) {
                if (getPackageManager().getLaunchIntentForPackage(
                        "ks.ksciclv") != null) {
                    PACKAGENAME = "ks.ksciclv";
                    CLASSNAME = "ks.ksciclv.PaymentDlg";
                }
            }
            ComponentName cmp = new ComponentName(PACKAGENAME, CLASSNAME);
            Intent sintent = new Intent(Intent.ACTION_MAIN);
            // An empty receipt number means a self-issued receipt: ReceiptNo stays empty, PosEntry
            // stays "S" and SINGLE_TOP is set.
            if(mEdtUserNumber.getText().toString().equals("")){
                obj.put("ReceiptNo", "".getBytes()); // 자진발급일경우 빈값.
                sintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                sintent.addCategory(Intent.CATEGORY_LAUNCHER);
                sintent.setComponent(cmp);
                sintent.putExtra("AdminInfo_Hash", obj);
                sintent.setAction("test");
                try {
                    startActivityForResult(sintent,0x00);
                } catch (ActivityNotFoundException e) {
                    MJToast.Show(getApplicationContext(), "앱 호출 실패");
                }
            } else{
                // With a number entered, put overwrites the earlier entries: entry mode becomes
                // "K", and a licensee purchase is marked with PayType "01".
                obj.put("ReceiptNo", mEdtUserNumber.getText().toString().getBytes());
                obj.put("PosEntry", "K".getBytes());
                if(!mIsIndividual){
                    obj.put("PayType", "01".getBytes());
                }
                sintent.addCategory(Intent.CATEGORY_LAUNCHER);
                sintent.setComponent(cmp);
                sintent.putExtra("AdminInfo_Hash", obj);
                sintent.setAction("test");
                try {
                    startActivityForResult(sintent,0x00);
                } catch (ActivityNotFoundException e) {
                    MJToast.Show(getApplicationContext(), "앱 호출 실패");
                }
            }
        }
    };

    /**
     * The self option fills a fixed number and locks the field, so approval takes the keyed-number
     * path; it leaves mIsIndividual unchanged. The tax options recompute through calTax.
     */
    public void onRadioButtonClicked(View view) {
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.rbtn_individual:
                mIsIndividual = true;
                mEdtUserNumber.setText("");
                mEdtUserNumber.setEnabled(true);
                break;
            case R.id.rbtn_licensee:
                mIsIndividual = false;
                mEdtUserNumber.setText("");
                mEdtUserNumber.setEnabled(true);
                break;
            case R.id.rbtn_self:
                mEdtUserNumber.setText("0100001234");
                mEdtUserNumber.setEnabled(false);
                break;
            case R.id.rbtn_duty:
                mIsDutyFree = false;
                calTax();
                break;
            case R.id.rbtn_duty_free:
                mIsDutyFree = true;
                calTax();
                break;
        }
    }

    /**
     * Strips existing commas and regroups by thousands: "1234567" and "1,234,567" both give
     * "1,234,567", and empty text gives "". Non-digit input makes Long.parseLong throw
     * NumberFormatException.
     */
    private String makeStringComma(String str) {
        str = str.replace(",", "");
        if (str.length() == 0)
            return "";
        long value = Long.parseLong(str);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }


    /**
     * Only RESULT_OK with data saves; resultCode 1 asks for merchant data to be downloaded first;
     * other codes show a failure toast, and RESULT_CANCELED adds a second toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if((resultCode==RESULT_OK)&&data!=null){
            m_hash= (HashMap<String, String>) data.getSerializableExtra("result");

            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // If the map is missing, nothing is saved or counted, but the success toast and finish
            // below still run.
            if(m_hash != null){

                SharedPreferences.Editor editor = mPreferences.edit();
                // The counter is bumped and re-read before saving, so the row and the result
                // screen carry the new value: a stored 5 becomes 6 and both use "6".
                editor.putInt("card_trade_number", Integer.parseInt(mTradeNumber)+1);
                editor.commit();
                mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number",1));

                // Newer databases save in the background and return here; onPostExecute then opens
                // the result screen, shows the toast and finishes.
                if (mMyapp.getDbVersion() > 19) {
                    new saveVanInfoSqlDB().execute();
                    return;
                } else {
                    // The older path saves synchronously on the UI thread, then falls through to
                    // the toast and finish below.
                    saveVanInfoSqlite();

                    Intent intent = new Intent(KscicCashCardAct.this, KscicResultAct.class);
                    intent.putExtra("result", m_hash);
                    intent.putExtra("ceoName", mMyapp.getOfcCeo());
                    intent.putExtra("pay_type", "cash");
                    intent.putExtra("receiptno", mEdtUserNumber.getText().toString());
                    intent.putExtra("sign", mSign);
                    intent.putExtra("trade_number", mTradeNumber);
                    intent.putExtra("recv_cancel", "no");

                    startActivity(intent);

                }
            }
            MJToast.Show(getApplicationContext(), "성공");
            finish();
        }else if(resultCode==1 && data!=null){
            MJToast.Show(getApplicationContext(), "케이에스체크IC 에서 가맹점 다운로드 후 사용하시기 바랍니다");
        }else{
            MJToast.Show(getApplicationContext(), "응답값 리턴 실패");
        }
        if(resultCode==RESULT_CANCELED){
            MJToast.Show(getApplicationContext(), "앱 호출 실패");
        }
    }

    /**
     * Writes one approval_list row through DBManager, opening it before the insert and closing it
     * after. card_number is the typed receipt number, or the result's CardNo when none was typed;
     * auth_date is local time at save; tax_mode is 1 for taxed and 0 for duty-free.
     */
    private void saveVanInfoSqlite() {
        ContentValues values = new ContentValues();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Date currentTime = new Date();
        String dateTime = mSimpleDateFormat.format(currentTime);

        DBManager dbManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
        dbManager.open();

        values.put("trade_number", mTradeNumber);
        values.put("licensee_name",mLicenseeName);
        values.put("licensee_number",mLicenseeNumber);
        values.put("licensee_owner", mLicenseeOwner);
        values.put("licensee_address",mLicenseeAddress);
        values.put("licensee_phone", mLicenseePhone);
        values.put("trade_type","현금영수증발행");
        values.put("card_name",  "");
        values.put("card_number", mEdtUserNumber.getText().toString().equals("") ? m_hash.get("CardNo"): mEdtUserNumber.getText().toString());
        values.put("installment", "0");
        // AuthNum must be present in the result map, since toString is called on it.
        values.put("auth_number", m_hash.get("AuthNum").toString());
        values.put("auth_date", dateTime);
        values.put("card_comp", "");
        values.put("cancel_flag", "");
        values.put("auth_sum", mTotAmount);
        values.put("franchise_number", m_hash.get("FranchiseID"));
        values.put("tax_mode", (mIsDutyFree == false ? 1 : 0));

        dbManager.insertQuery("approval_list", values);
        dbManager.close();
    }


    /**
     * Background variant of saveVanInfoSqlite for newer databases: builds the same row, inserts it
     * through ApprovalListDB along with the employee code, then opens the result screen.
     */
    private class saveVanInfoSqlDB extends AsyncTask<Void, Void, Integer> {

        private ApprovalListDB mSQLDBManger;
        private ContentValues values;
        String dateTime;

        /**
         * Runs on the UI thread before the insert, creating the manager and fixing the timestamp.
         */
        @Override
        protected void onPreExecute() {
            mSQLDBManger = new ApprovalListDB();
            values = new ContentValues();
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            Date currentTime = new Date();
            dateTime = mSimpleDateFormat.format(currentTime);
        }

        @Override
        protected Integer doInBackground(Void... params) {

            values.put("trade_number", mTradeNumber);
            values.put("licensee_name",mLicenseeName);
            values.put("licensee_number",mLicenseeNumber);
            values.put("licensee_owner", mLicenseeOwner);
            values.put("licensee_address",mLicenseeAddress);
            values.put("licensee_phone", mLicenseePhone);
            values.put("trade_type","현금영수증발행");
            values.put("card_name",  "");
            values.put("card_number", mEdtUserNumber.getText().toString().equals("") ? m_hash.get("CardNo"): mEdtUserNumber.getText().toString());
            values.put("installment", "0");
            values.put("auth_number", m_hash.get("AuthNum").toString());
            values.put("auth_date", dateTime);
            values.put("card_comp", "");
            values.put("cancel_flag", "");
            values.put("auth_sum", mTotAmount);
            values.put("franchise_number", m_hash.get("FranchiseID"));
            values.put("tax_mode", (mIsDutyFree == false ? 1 : 0));

            mSQLDBManger.insertQuery(values, mMyapp.getEmpCode());

            return 1;

        }

        /**
         * Back on the UI thread: drops the manager, does the same result-screen hand-off as the
         * synchronous path, then finishes.
         */
        @Override
        protected void onPostExecute(Integer result) {

            mSQLDBManger = null;

            Intent intent = new Intent(KscicCashCardAct.this, KscicResultAct.class);
            intent.putExtra("result", m_hash);
            intent.putExtra("ceoName", mMyapp.getOfcCeo());
            intent.putExtra("pay_type", "cash");
            intent.putExtra("receiptno", mEdtUserNumber.getText().toString());
            intent.putExtra("sign", mSign);
            intent.putExtra("trade_number", mTradeNumber);
            intent.putExtra("recv_cancel", "no");

            startActivity(intent);

            MJToast.Show(getApplicationContext(), "성공");
            finish();
        }
    }
}
