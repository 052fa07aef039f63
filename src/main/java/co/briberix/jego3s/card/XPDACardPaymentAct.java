/*
 * Collects a card payment amount, splits it into supply value, VAT and a duty-free part, and hands
 * the payment to an external app through a VIEW intent built from the auth data's URI. Before
 * handing off, the pay button logs the URI to a server table, inserts a vanindata row, and stores
 * two records through MyApp: slot 0 holds the URI and slot 1 holds the app's current deal fields
 * joined with backslashes. On create, CheckBeforeCardPayment looks at slot 0. If a record is left
 * over, or the intent asks for a restart, XPDAReStartCardPayment restores the deal fields and
 * launches the saved URI again. The two text watchers call calTax on every edit, which refreshes
 * mAmount, mTax and mTotAmount for the pay button to read.
 */
package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.card.xpda.data.CommonInfo;
import co.briberix.jego3s.card.xpda.data.auth.CreditAuthData;
import co.briberix.jego3s.card.xpda.data.auth.IAuthData;
import co.briberix.jego3s.card.xpda.data.service.VanData;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class XPDACardPaymentAct extends Jego3SAppCompatActivity {
    /**
     * Read from the int preference card_trade_number (default 1) in initVariable and copied into a
     * local ContentValues in getValue.
     */
    private String mTradeNumber;
    private String mLicenseeName;
    private String mLicenseeOwner;
    private String mLicenseeAddress;
    private String mLicenseePhone;
    private String mLicenseeNumber;
    /**
     * mAmount and mTax hold whole-number strings written by calTax. mTotAmount holds
     * String.valueOf of a double, for example "11500.0", until the pay button reformats it.
     */
    private String mTax = "";
    private String mAmount = "";
    private String mDuty = "";
    private String mTotAmount = "";
    private String mCardDeviceId = "";
    private String mCardDeviceKind = "";
    private String mReceivePrintKind = "";

    // ui defines
    private EditText mEdtAmt;
    private EditText mEdtTax;
    private EditText mEdtMonth;
    private Button mBtnCredit;
    private EditText mEdtBalnAmt;
    private EditText mEdtBalnTax;
    private RadioButton mRbtnDuty;
    private RadioButton mRbtnDutyFree;
    private RadioButton mRbtnBalnDuty;
    private RadioButton mRbtnBalnDutyFree;
    private RadioGroup RadioGroupParent;
    private RadioGroup radioGroupDivision;
    private LinearLayout mBalnLayout;
    /**
     * When mIsDutyFree is true, calTax treats the whole entered amount as supply value with zero
     * tax. The baln flag is only set by its radio buttons.
     */
    private Boolean mIsDutyFree = false, mIsBalnDutyFree = false;

    // flags
    private boolean mIsLoaded = false;
    /**
     * Comes from the intent extra process_state, default 21. Only 21 prefills the amount fields in
     * initGetIntent.
     */
    private int mProcessState;

    private String TOP_LOGO_IMAGE_PATH = "";
    private String BOTTOM_LOGO_IMAGE_PATH = "";
    private String strPathBackground = "";
    /**
     * setServiceDivInfo builds auth data only for VAN. Any other value yields null, and the pay
     * button then stops before launching anything.
     */
    public enum MODE_DIV {
        VAN, PG
    };
    private MODE_DIV serviceDiv = MODE_DIV.VAN;
    private SharedPreferences mPreferences;
    /**
     * Payment URI string read from MyApp text slot 0. A non-empty value means an earlier handoff
     * record was never cleared.
     */
    private String mBeforeData = "";
    /**
     * Intent extra XPDACardResult. A value of 1 makes CheckBeforeCardPayment relaunch the saved
     * payment without asking.
     */
    private int mMainaAct = 0;
    /**
     * Assigned only by setResultUri, and only for a URI whose result query parameter equals "1".
     */
    private Uri resultUri;
    private String msData;
    private String mCompName;
    private String orgAmt;
    private String dutyAmt;
    private String taxAmt;
    private String totAmt;
    private String monthlyInst;

    private String mScreenType = "";
    private MyApp myapp;

    /**
     * Duty-free amount. calTax re-reads it from EditTextDutyFree on every recalculation, so the
     * field is the source of truth.
     */
    private double mDutyFree = 0;

    // 오늘매출영수증 에서 받아온 변수
    private boolean mIsTodaySaleReceive = false;
    private EditText EditTextDutyFree;
    private boolean mIsDiffPrice = false; //오차 해당되는가
    private double mPriceOrig = 0;// 오차가 날 때 오차금액 받아옴

    /**
     * Comma-formats the amount as the user types. The setText inside onTextChanged fires the
     * watcher again, but the stored sum then equals the new text, so the nested call skips
     * reformatting and the recursion ends. For example, typing "12345" becomes "12,345".
     */
    private TextWatcher txtPriceWatcher = new TextWatcher() {
        String sum = "";

        public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end after a reformat, so typing continues at the right of
            // the number.
            mEdtAmt.setSelection(mEdtAmt.getText().length());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(this.sum)) {
                this.sum = makeStringComma(s.toString());
                mEdtAmt.setText(this.sum);
                Selection.setSelection(mEdtAmt.getText(), this.sum.length());
            }
            // Runs on every change, including the nested call caused by setText, so tax and total
            // always match the visible text.
            calTax();
        }
    };

    /**
     * Keeps the duty-free field formatted and never empty, because calTax and the pay button parse
     * it directly with Double.parseDouble and Integer.parseInt.
     */
    private TextWatcher dutyFreeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher is detached before its own setText and re-attached at the end, so the
            // rewrite does not re-enter this method.
            EditTextDutyFree.removeTextChangedListener(dutyFreeWatcher);
            // An empty field, or a lone "-" or ",", becomes "0", so a parse never sees text
            // without digits.
            if (TextUtils.isEmpty(s.toString())) {
                EditTextDutyFree.setText("0");
            } else {
                if (s.toString().equals("-")||s.toString().equals(",")) {
                    EditTextDutyFree.setText("0");
                }   else {
                    // Commas are stripped before parsing and added back by getWonFormatCard, for
                    // example "2000" to "2,000".
                    EditTextDutyFree.setText(myapp.getWonFormatCard(Double.parseDouble(s.toString().replaceAll(",", ""))));
                }
            }
            calTax();

            // Moves the cursor to the end after the rewrite.
            Selection.setSelection(EditTextDutyFree.getText(), EditTextDutyFree.getText().length());
            EditTextDutyFree.addTextChangedListener(dutyFreeWatcher);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Views must exist before initVariable sets myapp and mPreferences, and
        // getValue, initGetIntent and calTax all depend on those two fields.
        super.onCreate(savedInstanceState);

        // set content view
        setContentView(R.layout.bixolon_card_payment);

        // initialize UI
        initViews();

        //initialize object variable
        initVariable();

        // get launcher information
        getValue();

        // GET INTENT
        initGetIntent();

        mIsLoaded = true;

      //이부분에서 xpda시작
        if (myapp.isUseScanner()) {
            try {
                // The device name is filled in lazily, so the contains checks below do not run on
                // an empty name.
                if(TextUtils.isEmpty(myapp.getDeviceName())) {
                    myapp.setDeviceName();
                }
                if (myapp.getDeviceName().toLowerCase().contains("xpda")){
                    if (myapp.getScannerKind().equals("XPDA")) {
                        MyApp.mXPDAScanner.InitObject();
                    }
                }
                else if (myapp.getDeviceName().toLowerCase().contains("pm500")){
                    if (myapp.getScannerKind().equals("PM500")) {
                        PM500ScannerUtill.InitObject();
                    }
                }
                else if (myapp.getDeviceName().toLowerCase().contains("pm90")){
                    if (myapp.getScannerKind().equals("PM90")) {
                        PM90ScannerUtill.InitObject();
                    }
                }
            } catch (Exception e) {
            }
        }

        // Reset to 0 on each create. The pay button and XPDAReStartCardPayment set it to 1 just
        // before handing off to the external app.
        MyApp.xpdaCardPaymentState = 0;
        // Runs last, after initGetIntent has read XPDACardResult into mMainaAct.
        CheckBeforeCardPayment();
    }

    /**
     * 저장된 ft파일 및 xpda를 확인
     */
    private  void CheckBeforeCardPayment(){
        if(mMainaAct == 1){
            XPDAReStartCardPayment();
        }
        else {
            // Slot 0 is written with the payment URI just before each handoff. A non-empty value
            // here is treated as a payment that went through but was never recorded.
            mBeforeData = myapp.ReadTextFile(0);
            if(!TextUtils.isEmpty(mBeforeData)) {
                // 있을 경우 전송 후 읽기
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("XPDA 카드 결제 확인");
                // Setting Dialog Message
                alertDialog.setMessage("카드결제는 정상처리 되었으나, 기록이 누락된 내역이 확인 되었습니다.\n데이터를 자동 생성할까요?");
                // 아니오: 저장된 기록 삭제
                alertDialog.setPositiveButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myapp.DeleteuKeyForXPDA();
                        dialog.dismiss();
                    }
                });
                // 예: 카드 결제 다시 실행
                alertDialog.setNegativeButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        XPDAReStartCardPayment();
                    }
                });
                // The dialog cannot be dismissed without choosing, so a leftover record is always
                // either deleted or replayed.
                alertDialog.setCancelable(false);
                // Showing Alert Message
                alertDialog.show();
            }
        }
    }

    /**
     * 카드 결제를 강제로 다시 연다
     */
    public void XPDAReStartCardPayment(){
        // The deal fields are cleared first, so a missing slot 1 record leaves them empty rather
        // than carrying stale values. BxType is cleared but not refilled, because the saved record
        // does not include it.
        mBeforeData = myapp.ReadTextFile(0);
        myapp.setBxBizmode("");
        myapp.setBxDealDate("");
        myapp.setBxDeallistNo("");
        myapp.setBxCcode("");
        myapp.setBxType("");
        myapp.setBxSubCode("");
        myapp.setBxSubMemo("");
        myapp.setBxAmount("");
        myapp.setBxDc("");
        myapp.setBxSavePoint("");
        myapp.setBxUsePoint("");
        myapp.setBxBigo("");

        String mTempWriteData = myapp.ReadTextFile(1);
         if(!(TextUtils.isEmpty(mTempWriteData))) {
             // The regex "\\\\" matches one literal backslash, the same separator the pay button
             // uses to join the record. Indices 0 to 10 are string fields and index 11 is the
             // integer tax mode, in the order the pay button wrote them.
             String[] splitStr = mTempWriteData.split("\\\\");
             myapp.setBxBizmode(splitStr[0]);
             myapp.setBxDealDate(splitStr[1]);
             myapp.setBxDeallistNo(splitStr[2]);
             myapp.setBxCcode(splitStr[3]);
             myapp.setBxSubCode(splitStr[4]);
             myapp.setBxSubMemo(splitStr[5]);
             myapp.setBxAmount(splitStr[6]);
             myapp.setBxDc(splitStr[7]);
             myapp.setBxSavePoint(splitStr[8]);
             myapp.setBxUsePoint(splitStr[9]);
             myapp.setBxBigo(splitStr[10]);
             myapp.setBxTaxMode(Integer.parseInt(splitStr[11]));
             for(int i = 0; i < splitStr.length; i++) {
             Log.d("로그로그", Integer.toString(splitStr.length));
                 Log.d("로그로그", "x = " + i + ", value : " + splitStr[i]);
             }
        }
        // The replay logs the URI again and rewrites both slots before launching, so an
        // interrupted replay can be detected on the next start.
        new SendCardLog().execute(mBeforeData);
        myapp.SaveuKeyForXPDA(mBeforeData,0);
        myapp.SaveuKeyForXPDA(mTempWriteData,1);
        MyApp.xpdaCardPaymentState = 1;
        // Opens the saved URI with the same VIEW intent as a normal payment, then closes this
        // screen.
        startActivity(getUriIntent(Uri.parse(mBeforeData)));
        finish();
    }

    /**
     * get Intent From App
     */
    private void initGetIntent() {
        Intent intent = getIntent();
        try {
            // getIntExtra returns 21 when the extra is absent.
            mProcessState = intent.getIntExtra("process_state", 21);
        } catch (Exception e) {
            mProcessState = Integer.parseInt(Integer.toString(mPreferences.getInt("process_state_xpda", 0)));
        }
        // A null screen type becomes "", so the equals("sale") check in the pay button never
        // dereferences null.
        mScreenType = intent.getStringExtra("screenType");

        if(TextUtils.isEmpty(mScreenType)) {
            mScreenType = "";
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        // The state is stored as a string under process_state_xpda.
        editor.putString("process_state_xpda", Integer.toString(mProcessState));
        editor.commit();

        // Only state 21 prefills the amount from the caller and applies the error-amount rules
        // below.
        if(mProcessState == 21) {

            mIsTodaySaleReceive = intent.getBooleanExtra("TodaySaleReceive", false);

            String paymentSum;
            try {
                    // A missing payment_sum extra throws on toString. The catch then falls back to
                    // the last sum saved in payment_sum_xpda.
                    paymentSum = (intent.getStringExtra("payment_sum").toString())
                        .replaceAll(",", "");
                } catch (Exception e) {
                    paymentSum = mPreferences.getString("payment_sum_xpda", "");
                }

                mDutyFree = intent.getDoubleExtra("mDutyFree",0);
                findViewById(R.id.card_payment_edittext_sum).setEnabled(false);
                findViewById(R.id.EditTextDutyFree).setEnabled(false);

                // When the caller is the today-sales receipt, the duty-free part is subtracted.
                // For example, a sum of "12000" with mDutyFree 2000 gives mAmount "10000".
                // Otherwise duty-free is forced to 0.
                if(mIsTodaySaleReceive) {
                    mAmount = String.valueOf((Math.round(Double.parseDouble(paymentSum)-mDutyFree)));
                } else {
                    mAmount = String.valueOf((Math.round(Double.parseDouble(paymentSum))));
                    mDutyFree = 0;
                }



                // Watchers are detached so these setText calls neither comma-format nor run calTax
                // midway. mEdtAmt therefore shows the plain number until the user edits it, and
                // calTax runs once at the end.
                mEdtAmt.removeTextChangedListener(txtPriceWatcher);
                EditTextDutyFree.removeTextChangedListener(dutyFreeWatcher);

                mEdtAmt.setText(mAmount);
                EditTextDutyFree.setText(myapp.getWonFormatCard(mDutyFree));

                mEdtAmt.addTextChangedListener(txtPriceWatcher);
                EditTextDutyFree.addTextChangedListener(dutyFreeWatcher);

                SharedPreferences.Editor editor1 = mPreferences.edit();
                // Saves the comma-free sum as the fallback for a later intent that lacks
                // payment_sum.
                editor1.putString("payment_sum_xpda", paymentSum);
                editor1.commit();

                //카드정보 매출이면서 사용자 모드 때
                if(!mIsTodaySaleReceive) {
                    // Both fields were disabled above and are re-enabled only outside the
                    // today-sales flow, so in that flow the prefilled amounts cannot be edited.
                    findViewById(R.id.card_payment_edittext_sum).setEnabled(true);
                    findViewById(R.id.EditTextDutyFree).setEnabled(true);
                }

                mIsDiffPrice = intent.getBooleanExtra("mIsDiffPrice", false); //오차 해당되는가
                mPriceOrig = intent.getDoubleExtra("priceOrig", 0);// 오차가 날 때 오차금액 받아옴

                // 금액은 위에서 생성된 공급가액이나 부가세가 바뀌면 값을 변경해야 하기 때문에 다시 한번 계산
                calTax();

            }

        // Read after the prefill. onCreate calls CheckBeforeCardPayment only after this method, so
        // the value is ready when it is checked.
        mMainaAct = intent.getIntExtra("XPDACardResult",0);
    }

    /**
     * Strips existing commas, parses to long and regroups by thousands, for example "1234567" to
     * "1,234,567". Empty input returns "" so the field can be cleared.
     */
    private String makeStringComma(String str) {
        String digits = str.replace(",", "");
        if (digits.length() == 0)
            return "";
        long value = Long.parseLong(digits);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    /**
     * initialize variable
     */
    private void initVariable() {
        // myapp and mPreferences are set here, and every later init step uses both.
        mTax="0";
        myapp = ((MyApp) getApplication());

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
        mLicenseeName = mPreferences.getString("business_registration_Name", "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo","");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        mCardDeviceId = mPreferences.getString("card_device_id", "");
        mCardDeviceKind = mPreferences.getString("card_device_kind", "");
        // Defaults to "sale_card" when no receipt print kind is stored.
        mReceivePrintKind = mPreferences.getString("sale_receive_print_kind", "sale_card");
    }

    /**
     * Re-reads the business registration preferences. Each empty one is filled from MyApp's office
     * info and written back, so later launches find stored values.
     */
    private void getValue() {
      ContentValues cv = new ContentValues();
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date());
      mLicenseeNumber = mPreferences.getString("business_registration_number", "");
      mCompName = mPreferences.getString("business_registration_Name", "");
      mLicenseeOwner = mPreferences.getString("business_registration_Ceo","");
      mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
      mLicenseePhone = mPreferences.getString("business_registration_Tel", "");

      cv.put("trade_number", mTradeNumber); //영수증 번호
      SharedPreferences.Editor editor = mPreferences.edit();
      if(mLicenseeNumber.equals("")) {
          editor.putString("business_registration_number", myapp.getOfcSn());
          mLicenseeNumber = myapp.getOfcSn();
      }
      if(mCompName.equals("")) {
          editor.putString("business_registration_Name", myapp.getOfcName());
          mCompName = myapp.getOfcName();
      }
      if(mLicenseeOwner.equals("")) {
          editor.putString("business_registration_Ceo", myapp.getOfcCeo());
          mLicenseeOwner = myapp.getOfcCeo();
      }
      if(mLicenseeAddress.equals("")) {
          editor.putString("business_registration_Address", myapp.getOfcAddr());
          mLicenseeAddress = myapp.getOfcAddr();
      }
      if(mLicenseePhone.equals("")) {
          editor.putString("business_registration_Tel", myapp.getOfcTel());
          mLicenseePhone = myapp.getOfcTel();
      }

      // commit writes synchronously, so the filled-in values are stored before the rest of
      // onCreate runs.
      editor.commit();
    }

    /**
     * initialize UI
     */
    private void initViews() {
        TextView tPaymentSub = (TextView) findViewById(R.id.card_payment_subtitle);
        tPaymentSub.setText("XPDA-A 카드 결제");
        // 더보기 영역
        mBalnLayout  = (LinearLayout)findViewById(R.id.layout_baln);


        // 카드결제 영역
        // 금액입력 edittext
        mEdtAmt = (EditText)findViewById(R.id.card_payment_edittext_sum);
        // Attached here, but myapp is only set later in initVariable, so the amount field must not
        // change before then.
        mEdtAmt.addTextChangedListener(txtPriceWatcher);
        // 부가가치세 edittext
        mEdtTax = (EditText)findViewById(R.id.card_payment_tax_edittext_sum);

        mEdtMonth = (EditText)findViewById(R.id.card_payment_edittext_month);
        // "00" is the lump-sum month value sent as INS_MON.
        mEdtMonth.setText("00");

        mEdtBalnAmt = (EditText)findViewById(R.id.card_payment_baln_edittext_sum);
        // 더보기
        mEdtBalnTax = (EditText)findViewById(R.id.card_payment_baln_tax_edittext_sum);

        // 결제버튼
        mBtnCredit = (Button)findViewById(R.id.card_payment_btn_next);
        // Every payment attempt goes through bClickListener.
        mBtnCredit.setOnClickListener(bClickListener);


        // 면세/과세
        mRbtnDuty = (RadioButton) findViewById(R.id.rbtn_duty);
        mRbtnDutyFree = (RadioButton) findViewById(R.id.rbtn_duty_free);
        mRbtnBalnDuty = (RadioButton) findViewById(R.id.rbtn_baln_duty);
        mRbtnBalnDutyFree = (RadioButton) findViewById(R.id.rbtn_baln_duty_free);
        EditTextDutyFree = (EditText) findViewById(R.id.EditTextDutyFree);
        RadioGroupParent = (RadioGroup) findViewById(R.id.RadioGroupParent);
        // This watcher keeps the field non-empty after its first change, which the parses in
        // calTax and the pay button rely on.
        EditTextDutyFree.addTextChangedListener(dutyFreeWatcher);
    }


    /**
     * Lump sum locks the month field at "00" and installment unlocks it. The two duty buttons flip
     * mIsDutyFree and recompute at once. The baln buttons only record their flag.
     */
    public void onRadioButtonClicked(View view){
        switch(view.getId()){
            case R.id.card_payment_rbtn_lump_sum: {
                mEdtMonth.setEnabled(false);
                mEdtMonth.setFocusable(false);
                mEdtMonth.setText("00");
                break;
            }
            case R.id.card_payment_rbtn_installment:{
                mEdtMonth.setEnabled(true);
                mEdtMonth.setFocusable(true);
                break;
            }
            case R.id.rbtn_duty: {
                mIsDutyFree = false;
                calTax();
                break;
            }
            case R.id.rbtn_duty_free:{
                mIsDutyFree = true;
                calTax();
                break;
            }
            case R.id.rbtn_baln_duty:{
                mIsBalnDutyFree = false;
                break;
            }
            case R.id.rbtn_baln_duty_free:{
                mIsBalnDutyFree = true;
                break;
            }
        }
    }

    /**
     * Checking digit number and return string padded with 'zeroString'.
     * @param sTemp : temp string.
     * @param iSize : string size.
     * @param zeroString : string of zero.
     * @return left-padded string.
     */
    public String getLPad(String sTemp,int iSize,String zeroString){
        String rtVal="";
        int diff=0;
        int TmpStrLen=0;
        TmpStrLen=sTemp.getBytes().length;
        diff = iSize-TmpStrLen;
        for(int i=0;i<diff;i++) sTemp=zeroString+sTemp;
        rtVal=sTemp;
        return rtVal;
    }

    /**
     * Writes a bundled drawable as a PNG to the external storage root. It returns the file path,
     * or null if any step throws.
     */
    private String createFileBackgroundImage() {
        try {
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bixolon)).getBitmap();
            strPathBackground = Environment.getExternalStorageDirectory() + "/sample_background.png";
            File file = new File(strPathBackground);
            OutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            strPathBackground = null;
        }
        return strPathBackground;
    }

    /**
     * Splits the entered amount, which already includes VAT, into supply value and tax. For
     * example, 11000 taxed gives supply round(11000/1.1) = 10000 and tax 1000. When mIsDutyFree is
     * set, supply is 11000 and tax 0. The total adds the duty-free amount, so 11000 plus 500 gives
     * "11500.0".
     */
    private void calTax() {
        Double amount = ViewUtil.parseDouble(mEdtAmt, myapp.getPriDecNum());
        mDutyFree = Double.parseDouble(EditTextDutyFree.getText().toString().replaceAll(",", ""));

        mAmount = String.valueOf((int)Math.round(mIsDutyFree ? amount : (amount/1.1)));
        // Tax is taken as the remainder rather than as 10% of supply, so supply plus tax always
        // equals the rounded amount.
        mTax = String.valueOf((int)Math.round((amount -Double.parseDouble(mAmount))));
        double taxTotalAmount = Integer.parseInt(mAmount) + Integer.parseInt(mTax);
        mTotAmount = String.valueOf(taxTotalAmount + mDutyFree);

       // Only the tax field is refreshed. The amount field keeps whatever the user typed.
       mEdtTax.setText(myapp.getWonFormat(Double.parseDouble(mTax)));
    }

    /**
     * @brief 카드 결제 실행 및 예외처리 함수
     */
    View.OnClickListener bClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // This catches an empty total or "0". calTax writes "0.0" for a zero amount, which
            // passes this check but is stopped by the under-10 check below.
            if(mTotAmount.trim().equals("") || mTotAmount.equals("0")){
                MJToast.Show(getApplicationContext(),"금액을 입력해주세요.");
                return;
            }
            // The total is reformatted through getWonFormatCard with commas removed.
            // Integer.valueOf on the next line needs a plain integer string.
            mTotAmount = myapp.getWonFormatCard(Double.parseDouble(mTotAmount)).replaceAll(",", "");

            // Totals below 10 are refused with a dialog, and nothing is logged or launched.
            if(Integer.valueOf(mTotAmount) < 10){
                AlertDialog.Builder builder = new AlertDialog.Builder(XPDACardPaymentAct.this);
                builder.setTitle("결제 실패 알림");
                builder.setMessage("결제 금액을 확인해 주십시오.");
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
                return;
            }

            String goodsText = mEdtAmt.getText().toString().replaceAll(",", "");
            // An empty amount field counts as 0 here instead of failing to parse.
            double inputGoods = goodsText.isEmpty() ? 0 : Double.parseDouble(goodsText);
            double inputDuty = Double.parseDouble(EditTextDutyFree.getText().toString().replaceAll(",", ""));

            // On the sale screen, the taxed amount plus the duty-free amount must exactly equal
            // the expected price passed by the caller. For example, an expected price of 15000
            // with 11000 + 3000 = 14000 is blocked, and both figures are shown.
            if(mScreenType.equals("sale")) {
                if((inputGoods+inputDuty) != mPriceOrig) {
                    String message = "결제예정금액 : " + myapp.getWonFormat(mPriceOrig) + "원\n" +
                                        "입력한 금액(과/면세) 총 합계 : " + myapp.getWonFormat((inputGoods+inputDuty)) + "원\n" +
                                        "결제예정금액과 입력하신 금액의 합계가 서로 달라 결제를 진행할 수 없습니다.\n" +
                                        "현재 입력한 금액을 수정해주세요.";
                    AlertDialog.Builder builder = new AlertDialog.Builder(XPDACardPaymentAct.this);
                    builder.setTitle("결제 실패 알림");
                    builder.setMessage(message);
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                    return;
                }
            }

                // Tax mode is 1 when there is no duty-free amount, or when both taxed and
                // duty-free amounts are positive. It is 0 when the duty-free amount is positive
                // and the tax is 0, for example with the duty-free button selected.
                int dutyFreeAmt = Integer.parseInt(EditTextDutyFree.getText().toString().replaceAll(",", ""));
                int taxAmount = Integer.parseInt(mEdtTax.getText().toString().replaceAll(",", ""));
                if (dutyFreeAmt == 0 || (taxAmount > 0 && dutyFreeAmt > 0))
                    myapp.setBxTaxMode(1);
                else
                    myapp.setBxTaxMode(0);

            String orgAmt = goodsText.isEmpty() ? "0" : goodsText;
            String dutyAmt = "0".replaceAll(",", "");
            String taxAmt = mEdtTax.getText().toString().replaceAll(",", "");

            // AC6 -> 공급가액
            String AC6 = Long.toString(Long.parseLong(orgAmt) - Long.parseLong(taxAmt));
            // AC2 -> 면세입력금액
            String AC2 = dutyAmt;
            // AC5 -> 총 거래액
            String AC5 = mEdtAmt.getText().toString();
            // AC7 -> 부가세
            String AC7 = mEdtTax.getText().toString();

            // make parameter
            Map<String, String> map = new HashMap<String, String>();
            // TOT_AMT includes the duty-free part, ORG_AMT is the supply value without VAT,
            // DUTY_AMT is the duty-free part, and INS_MON is padded to two digits.
            map.put(IAuthData.KEYS.TOT_AMT.name(), mTotAmount);
            map.put(IAuthData.KEYS.ORG_AMT.name(), AC6);
            map.put(IAuthData.KEYS.DUTY_AMT.name(), myapp.getWonFormatCard(mDutyFree).replaceAll(",", ""));
            map.put(IAuthData.KEYS.TAX_AMT.name(), mEdtTax.getText().toString().replaceAll(",", ""));
            map.put(IAuthData.KEYS.INS_MON.name(), getLPad(mEdtMonth.getText().toString(), 2, "0"));

            // The unique key is the first 18 characters of a random UUID string, hyphens included.
            String trxkeyss = UUID.randomUUID().toString().substring(0,18);
            map.put(IAuthData.KEYS.UNIQUE_KEY.name(), trxkeyss);

            IAuthData authData = new CreditAuthData(map);

            // get auth data by service type
            authData = setServiceDivInfo(authData);
            
            // Null means the service division is not VAN. In that case nothing is logged, stored
            // or launched.
            if (authData != null) {
                new InsertVaninData().execute();

                Uri uri = authData.getUri();

                // The URI is logged to the server before launch, so every handoff leaves a trace
                // even if this app is killed afterwards.
                new SendCardLog().execute(uri.toString());

                // Slot 0 is what CheckBeforeCardPayment inspects on the next start to detect an
                // unfinished handoff.
                myapp.SaveuKeyForXPDA(uri.toString(),0);

                // The order of these twelve values must match the indices XPDAReStartCardPayment
                // reads back from slot 1. The tax mode is last, as an integer string.
                List<String> dealCode = new ArrayList<>();

                dealCode.add(myapp.getBxBizmode());
                dealCode.add(myapp.getBxDealDate());
                dealCode.add(myapp.getBxDeallistNo());
                dealCode.add(myapp.getBxCcode());
                dealCode.add(myapp.getBxSubCode());
                dealCode.add(myapp.getBxSubMemo());
                dealCode.add(myapp.getBxAmount());
                dealCode.add(myapp.getBxDc());
                dealCode.add(myapp.getBxSavePoint());
                dealCode.add(myapp.getBxUsePoint());
                dealCode.add(myapp.getBxBigo());
                dealCode.add(Integer.toString(myapp.getBxTaxMode()));

                String tempLogData = "";
                // Joins the values with a single backslash and adds no trailing separator. For
                // example, a, b and c become a\b\c.
                for(int i =0; i < dealCode.size(); i++) {
                    Log.d("CardLog Test111", Integer.toString(dealCode.size()));
                    Log.d("CardLog Test222", Integer.toString(i));
                    tempLogData += dealCode.get(i);
                    if(i<dealCode.size()-1) {
                        tempLogData += "\\";
                    }
                }
                myapp.SaveuKeyForXPDA(tempLogData,1);

                MyApp.xpdaCardPaymentState = 1;
                MyApp.screenType = mScreenType;
                // The duty-free amount is passed to MyApp with commas stripped, in the same form
                // as DUTY_AMT.
                myapp.setBxDutyFree(myapp.getWonFormatCard(mDutyFree).replaceAll(",",""));
                myapp.makeXPDACardLog(0, 0, uri.toString());
                // The screen finishes right after launching. The result is expected to come back
                // as a new launch of this activity, not through onActivityResult.
                startActivity(getUriIntent(uri));
                finish();
            }

        }
    };

    /**
     * ACTION_VIEW with the BROWSABLE and DEFAULT categories lets the URI resolve to whichever app
     * registers its scheme.
     */
    public Intent getUriIntent(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        return intent;
    }

    /**
     * Inserts one row into androidsettings with the payment URI as the settings value. User, MAC
     * and device columns carry a millisecond timestamp suffix. The server result is discarded.
     */
    private class SendCardLog extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... args) {

            String WifiMac = "";

            // The first 20 characters of the advertising id are used when it is present. Otherwise
            // the Wi-Fi MAC is used.
            if (!TextUtils.isEmpty(myapp.getAdid())) {
                WifiMac = myapp.getAdid().substring(0, 20);
            }
            else {
                WifiMac = myapp.getWifiMac();
            }
            String sqlcmd = "";

            sqlcmd = "INSERT INTO androidsettings (app_code, user_code, wifi_mac, devicename, settings, data_created) values ( ";
            sqlcmd += "'" + "090" + "'";
            sqlcmd += ", '" + myapp.getEmpCode() + "/" + System.currentTimeMillis() + "'";
            sqlcmd += " ," + "'" + WifiMac + "/" + System.currentTimeMillis() + "'";
            sqlcmd += " ," + "'" + myapp.getDeviceName() + "/CardLog/Input/" + System.currentTimeMillis() + "'";
            sqlcmd += " , '" + args[0] + "'";
            sqlcmd += " , NOW()";
            sqlcmd += " )";

            String result = WebUtil.getSqlExec(sqlcmd);

            return null;
        }
    }

    /**
     * Records the card sale in vanindata with the office code, deal index, comma-free amount,
     * two-digit installment months and VAT. On an "[ok]" reply it stores the returned id in MyApp.
     */
    private class InsertVaninData extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... args) {

            String sqlcmd = "";
            String ocode = myapp.getOfcCodeStr();
            String dealidx = myapp.getBxDeallistNo();
            String price = mEdtAmt.getText().toString().replaceAll(",","");

            sqlcmd = "INSERT INTO vanindata (ocode, dealidx, cashcard, sno, danno, cardgu, cardno, yearmon, price, allot, agreeno, agreedate, data_created, data_updated, vat)";
            sqlcmd += " VALUES (";
            sqlcmd += ocode;
            sqlcmd += " , '" + dealidx + "'";
            sqlcmd += ", '0', '', '', 'A', '', '', ";
            // Non-digits are removed from the month text before padding, so "3" is sent as '03'.
            sqlcmd += " " + price + " , '" + getLPad(mEdtMonth.getText().toString().replaceAll("[^0-9]", ""), 2, "0") + "', '', ''";
            sqlcmd += ", NOW(),NOW(),";
            sqlcmd += mEdtTax.getText().toString().replaceAll(",","") + ")";

            String result = WebUtil.getSqlExec(sqlcmd);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Any other reply, a null result or a non-numeric id is silently ignored, and the
                // stored id stays unchanged.
                if (result.startsWith("[ok]")) {
                    result = WebUtil.parseData(result, ";id=", XPDACardPaymentAct.this);
                    myapp.SetVaninCode(Integer.parseInt(result));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * set info when service division is setted.
     * 
     * @param authData
     */
    private IAuthData setServiceDivInfo(IAuthData authData) {
        // Attaches VAN data built from the stored card device id and business registration number.
        // Any other division returns null.
        switch (serviceDiv) {
            case VAN:
                // set van data
                authData = authData.setVANData(new VanData(mCardDeviceId, mLicenseeNumber));
                break;
            default:
                authData = null;
                break;
        }
        
        return authData;
    }

    /**
     * On activity result.
     *
     * @param requestCode : 0(to auth activity)
     * @param resultCode : result code.
     * @param data : result data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // decide a result is success or failed.
        if (requestCode == 0) {
            // On success, the three result extras are passed back to the caller. A missing extra
            // becomes "".
            if (resultCode == RESULT_OK) {
                String authNumber = data.hasExtra("auth_number") ? data.getStringExtra("auth_number") : "";
                String cardCompanyCode = data.hasExtra("card_company_code") ? data.getStringExtra("card_company_code") : "";
                String cardCompanyName = data.hasExtra("card_company_name") ? data.getStringExtra("card_company_name") : "";

                Intent returnIntent = new Intent();
                returnIntent.putExtra("auth_number", authNumber);
                returnIntent.putExtra("card_company_code", cardCompanyCode);
                returnIntent.putExtra("card_company_name", cardCompanyName);

                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * On new intent.
     *
     * @param intent : result intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // resultUri changes only when the new intent's URI has result=1. Otherwise the earlier
        // value is kept.
        setResultUri(intent.getData());
        if (resultUri != null) {
            MJToast.Show(getApplicationContext(), "");
        }
    }

    /**
     * set result uri.
     *
     * @param uri : uri parameter.
     */
    private void setResultUri(Uri uri) {
        if (uri != null) {
            if (uri.getQueryParameter("result") != null) {
                if (uri.getQueryParameter("result").equals("1")) {
                    resultUri = uri;
                }
            }
        }
    }

    /**
     * get payment method enum.
     *
     * @param code : code string.
     * @return payment method enum.
     */
    public CommonInfo.PAYMENT_METHOD getPaymentMethod(String code) {
        // Linear search over the enum. Returns the first method whose code equals the argument, or
        // null if none match.
        for (CommonInfo.PAYMENT_METHOD method : CommonInfo.PAYMENT_METHOD.values()) {
            if (method.getCode().equals(code)) {
                return method;
            }
        }

        return null;
    }

    /**
    * KCP 결제 애플리케이션의 버전을 확인한다.
    * */

    private String CheckXPDAVersion(){

        // The return value of this first call is not used.
        getPackageManager();

        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);

        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("kr.co.kcp.checkmobile.renrono");

        String VersionCodeName = "";

        // A missing launch intent means the payment app is not installed. The user is warned and
        // the method returns "".
        if(LaunchIntent == null) {
            MJToast.Show(getApplicationContext(), "KCP 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
        }
        else{
            // Otherwise the installed-package list is scanned for the same package name, and its
            // version name is returned.
            for(PackageInfo pack : packages) {
                if(pack.packageName.equals("kr.co.kcp.checkmobile.renrono")){
                    VersionCodeName = pack.versionName;
                }
            }
        }

        return VersionCodeName;
    }

}
