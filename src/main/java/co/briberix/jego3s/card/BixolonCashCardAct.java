/*
 * Collects a cash-receipt amount and identity number, splits the amount into supply value and VAT,
 * and launches the external Bixolon payment app with a JSON payload in the intent URI. onCreate
 * runs initViews and then initVariable, and it may start a scanner. The amount watcher reformats
 * the field with commas and calls calTax on every edit. calTax fills mAmount, mTax and mTotAmount,
 * which the approve button checks and defineSendData sends. calTax reads mMyapp, which
 * initVariable sets, so the amount field must not change before initVariable has run.
 */
package co.briberix.jego3s.card;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SActivity;
import co.briberix.pub.util.ViewUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 현금영수증 발급 프로그램.
 */
public class BixolonCashCardAct extends Jego3SActivity {
    private KscicCardPaymentAct mKscic;
    private SharedPreferences mPreferences;
    private EditText mEdtAmt;
    private EditText mEdtTax;
    private EditText mEdtUserNumber;
    private ImageButton mBtnCredit;

    private RadioButton RadioSelf;
    private CheckBox mChkDutyFree;

    private HashMap<String, String> m_hash;

    private boolean mIsIndividual;
    // 개인 사업자. true 개인, false 사업자
    private String mLicenseeName, mLicenseeOwner, mLicenseeAddress;
    private String mLicenseePhone, mLicenseeNumber;
    private String mTradeNumber;
    /**
     * mTax, mAmount and mTotAmount are integer strings written by calTax; mTotAmount stays empty
     * until the first edit, which the approve button treats as no amount.
     */
    private String mTax = "", mSign = "N", mAmount = "", mTotAmount = "";
    private Boolean mIsDutyFree = false;
    private String mCardDeviceId = "";
    private MyApp mMyapp;
    private String TOP_LOGO_IMAGE_PATH = "";
    private String BOTTOM_LOGO_IMAGE_PATH = "";
    private String strPathBackground = "";
    /**
     * Sent as isBusiness and stored in MyApp: "YES" for the business option, "NO" for individual
     * or self.
     */
    private String isBuis = "NO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bixolon_cash_card);

        initViews();
        initVariable();

        // A scanner is set up only when the device name contains the model and the configured
        // scanner kind matches it exactly; the branches are tested in order, so only the first
        // model found is used.
        if (mMyapp.isUseScanner()) {
            if (mMyapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (mMyapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                }
            }
            else if (mMyapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (mMyapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                }
            }
            else if (mMyapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (mMyapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();

                }
            }
        }
    }

    private void initVariable() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mTax = "0";

        mMyapp = (MyApp) getApplication();
        mKscic = new KscicCardPaymentAct();

        // The trade number preference defaults to 1 when it has never been saved.
        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));

        mLicenseeName = mPreferences.getString("business_registration_Name", "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        mCardDeviceId = mPreferences.getString("card_device_id", "");
        // Starts as individual, which matches the default isBuis of "NO".
        mIsIndividual = true;
    }

    /**
     * Taxable amounts are treated as VAT-inclusive at 10%: the supply value is round(total / 1.1)
     * and the tax is the rest, so the two always add up to the rounded total. For example, 10001
     * gives 9092 + 909, and 11000 gives 10000 + 1000.
     */
    private void calTax() {
        Double R;
        Double totv;

        totv = ViewUtil.parseDouble(mEdtAmt, mMyapp.getPriDecNum());
        if (!mIsDutyFree) {
            R = (totv / 1.1);
            mAmount = String.valueOf((int) Math.round(R));
            mTax = String.valueOf((int) Math.round(totv) - Integer.parseInt(mAmount));
        }
        else { //'면세일 때
            mAmount = String.valueOf((int) Math.round(totv));
            mTax = "0";
        }
        mTotAmount = String.valueOf(Integer.parseInt(mAmount) + Integer.parseInt(mTax));
        mEdtTax.setText(mMyapp.getWonFormat(Double.parseDouble(mTax)));

    }


    private void initViews() {
        mEdtAmt = findViewById(R.id.etxt_sum);
        // The watcher is attached here, but the calTax it triggers needs mMyapp from initVariable.
        mEdtAmt.addTextChangedListener(txtPriceWatcher);
        mEdtTax = findViewById(R.id.etxt_tax);

        mEdtUserNumber = findViewById(R.id.etxt_user_number);
        mBtnCredit = findViewById(R.id.btn_approval);

        RadioSelf = findViewById(R.id.rbtn_self);
        RadioSelf.setVisibility(View.GONE);

        mBtnCredit.setOnClickListener(bClickListener);
    }

    /**
     * Switching between taxable and duty-free recalculates the tax right away. The individual and
     * business options clear the number and re-enable the field.
     */
    public void onRadioButtonClicked(View view) {
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rbtn_duty:
                mIsDutyFree = false;
                calTax();
                break;
            case R.id.rbtn_duty_free:
                mIsDutyFree = true;
                calTax();
                break;
            case R.id.rbtn_individual:
                mIsIndividual = true;
                mEdtUserNumber.setText("");
                mEdtUserNumber.setEnabled(true);
                isBuis = "NO";
                break;
            case R.id.rbtn_licensee:
                mIsIndividual = false;
                mEdtUserNumber.setText("");
                mEdtUserNumber.setEnabled(true);
                isBuis = "YES";
                break;
            case R.id.rbtn_self:
                // Fills in a fixed identity number and locks the field. The option itself is
                // hidden in initViews.
                mEdtUserNumber.setText("0100001234");
                mEdtUserNumber.setEnabled(false);
                isBuis = "NO";
                break;
        }
    }

    /**
     * Removes commas and adds thousands grouping again, so "1234567" becomes "1,234,567". Text
     * left after removing commas must be plain digits, or Long.parseLong throws
     * NumberFormatException.
     */
    private String makeStringComma(String str) {

        // 콤마 제거
        str = str.replace(",", "");

        if (str.length() == 0) {
            return "";
        }

        long value = Long.parseLong(str);

        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    View.OnClickListener bClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // An empty or zero total stops the payment request.
            if (mTotAmount.trim().equals("") || mTotAmount.equals("0")) {
                MJToast.Show(getApplicationContext(), "금액을 입력해주세요.");
            }
            else {
                if (!mIsDutyFree) {
                    // Tax mode 1 is stored for taxable sales and 0 for duty-free sales.
                    mMyapp.setBxTaxMode(1);
                }
                else {
                    mMyapp.setBxTaxMode(0);
                }

                String message = "paymentApp://?";
                message += defineSendData();

                // The payment app is found by its package name; if it is not installed, a toast is
                // shown and nothing is sent.
                Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
                if (launchIntentForPackage == null) {
                    MJToast.Show(getApplicationContext(), "결제 앱이 설치되어 있지 않습니다.");
                    return;
                }
                launchIntentForPackage.setData(Uri.parse(message));
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(launchIntentForPackage, 100);
                // The activity finishes right after launching the payment app, so it does not wait
                // for a result.
                finish();
            }

        }
    };

    private TextWatcher txtPriceWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setText below calls onTextChanged again; the second time the text equals the
            // formatted sum, so the recursion stops after one extra pass.
            if (!s.toString().equals(sum)) { // StackOverflow를 막기위해,
                // 재귀호출되었을 마지막 작업을 막는다.
                sum = makeStringComma(s.toString());
                mEdtAmt.setText(sum);
                Selection.setSelection(mEdtAmt.getText(), sum.length());
            }
            // Runs on both passes, so the tax always matches the text shown in the field.
            calTax();


        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end after commas are inserted.
            mEdtAmt.setSelection(mEdtAmt.getText().length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        String sum = "";
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    private String defineSendData() {
        JSONObject sendData;

        sendData = new JSONObject();

        try {
            JSONObject mode = new JSONObject();
            String test = "false";
            mode.put("Attributes.test", test);
            sendData.put("Contents.mode", mode);

            JSONObject config = new JSONObject();

            // The printer MAC address comes from a preference and is an empty string if it was
            // never set.
            String printerAddress = mPreferences.getString("bx_mac_address", "");

            config.put("Attributes.printerMacAddress", printerAddress);
            config.put("Attribute.freeFromRestrictionApp", getApplicationContext().getPackageName());
            sendData.put("Contents.config", config);

            JSONObject resultContents = new JSONObject();
            // Tells the payment app which URI scheme and package to return its result to.
            resultContents.put("Attributes.resultForUTI", "cash_card_result://");
            resultContents.put("Attributes.resultForPakageName", "co.briberix.jego3s.card");
            sendData.put("Contents.resultContents", resultContents);


            // Attributes.terminalID : 단말기번호
            // Attributes.businessNumber : 사업자번호
            // Attributes.amount : 금액
            // Attributes.VAT : 세액
            // Attributes.identityInfo : 신분확인번호
            // Attributes.isBusiness : 개인/사업자구분
            // Attributes.telegramNumber : 전문번호
            JSONObject paymentCash = new JSONObject();
            paymentCash.put("Attributes.terminalID", mCardDeviceId);
            paymentCash.put("Attributes.businessNumber", mLicenseeNumber);
            paymentCash.put("Attributes.amount", mTotAmount);
            paymentCash.put("Attributes.VAT", mTax);
            paymentCash.put("Attributes.identityInfo", mEdtUserNumber.getText().toString());
            paymentCash.put("Attributes.isBusiness", isBuis.toUpperCase());
            // The receipt type is also saved in MyApp, where it stays available after this screen
            // finishes.
            mMyapp.setBxCashReceiptType(isBuis.toUpperCase());
            paymentCash.put("Attributes.telegramNumber", "");


            sendData.put("Contents.paymentCash", paymentCash);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return sendData.toString();
    }

    /**
     * Formats the amount with Korean thousands grouping and appends the won suffix, so 11000
     * becomes "11,000원".
     */
    private String getCurrency(int amount, int taxFree) {
        NumberFormat nf = NumberFormat.getInstance(Locale.KOREA);
        return nf.format(amount) + "원";
    }

}
