package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BixolonCardPaymentAct extends Jego3SAppCompatActivity {
	/**
	 * Default shared preferences, set in initVariable; getValue and defineSendData read it, so
	 * initVariable must run before either.
	 */
	private SharedPreferences mPreferences;

	private EditText mEdtAmt;
	private EditText mEdtTax;
	private EditText mEdtMonth;
	private EditText mEdtBalnAmt;
	private EditText mEdtBalnTax;
	private LinearLayout mBalnLayout;
	private Button mBtnCredit;

	/**
	 * Whole-won supply amount and VAT as plain digit strings, rewritten by calTax on every amount
	 * change; mTax becomes "0" in initVariable before any parse of it.
	 */
	private String mTax = "";
    private String mAmount = "";
    
	/**
	 * Set by calTax as the String.valueOf of a double, for example "11500.0"; the click handler
	 * rewrites it without commas before defineSendData sends it as the amount.
	 */
	private String mTotAmount = "";
	private String mCardDeviceId = "";
	private String mCardDeviceKind = "";
    /**
     * Read from the integer preference card_trade_number, which defaults to 1.
     */
    private String mTradeNumber;
    private String mLicenseeName;
    private String mLicenseeOwner;
    private String mLicenseeAddress;
    private String mLicenseePhone;
    private String mLicenseeNumber;
    private String mReceivePrintKind = "";
    
    private MyApp myapp;
    /**
     * Read from the intent; only the value 21, which is also the default, loads a preset payment
     * sum.
     */
    private int mProcessState;
    private HashMap<String, String> mHashResult;
    
    private String mCompName;
    private ProgressDialog mProgDiag;
    private Boolean mIsDutyFree = false;
    private Boolean mIsBalnDutyFree = false;
    
    private String mStatus = "";
    private String mResultCardName = "";
    private String mResultCardCompany = "";
    private String mResultNotice1 = "";
    private String mResultFranchiseID = "";
    private String mResultDate = "";
    private String mResultNumber = "";
   
    private boolean mIsLoaded = false;
    
    private String TOP_LOGO_IMAGE_PATH = "";
    private String BOTTOM_LOGO_IMAGE_PATH = "";
    private String strPathBackground = "";
    
    /**
     * Flips between the two update dialogs, so the first outdated result offers the store and the
     * next one closes the screen.
     */
    private boolean mIsFirstVersionCheck = false;
    /**
     * Empty when the intent has no screenType; the value "sale" turns on the check that the
     * entered total matches mPriceOrig.
     */
    private String mScreenType = "";
    /**
     * Duty-free amount in won, reset from the duty-free field each time calTax runs.
     */
    private double mDutyFree = 0f;
    private boolean mIsTodaySaleReceive = false;
    
    private boolean mIsDiffPrice = false;
    /**
     * Expected total for the "sale" check, taken from the priceOrig extra.
     */
    private double mPriceOrig = 0f;
    private RadioGroup RadioGroupParent;

	private RadioButton mRbtnDuty;
	private RadioButton mRbtnDutyFree;
	private RadioButton mRbtnBalnDuty;
	private RadioButton mRbtnBalnDutyFree;
	private EditText EditTextDutyFree;
    
	/**
	 * Adds thousands commas to the taxable amount as it is typed. setText here fires this watcher
	 * again; because sum holds the text just written, the nested call sees equal text and skips
	 * the rewrite, so there is no endless loop. For example, "12345" becomes "12,345" and the
	 * nested call stops at the equality test.
	 */
	private TextWatcher txtPriceWatcher = new TextWatcher() {//가격입력 숫자 포맷

		String sum = "";
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override


		public void onTextChanged(CharSequence s, int start, int before, int count) {
			

			if(!s.toString().equals(sum)){
				sum = makeStringComma(s.toString());
				mEdtAmt.setText(sum);
				Selection.setSelection(mEdtAmt.getText(), sum.length());
				
			}
			// Runs on both the outer and the nested call, so VAT is recomputed from the field's
			// current text each time.
			calTax();
		}

		@Override
		public void afterTextChanged(Editable s) { mEdtAmt.setSelection(mEdtAmt.getText().length());
		}
	};
	
	/**
	 * Normalizes the duty-free field and recalculates totals. It detaches itself before setText so
	 * that its own rewrite does not call it again, and it reattaches at the end.
	 */
	private TextWatcher dutyFreeWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			EditTextDutyFree.removeTextChangedListener(dutyFreeWatcher);

			// An empty field becomes "0" so the later Double.parseDouble calls in calTax,
			// UpdatePrice and the click handler always have a number to parse.
			if (TextUtils.isEmpty(s.toString())) {
				EditTextDutyFree.setText("0");
			} else {
				// A lone "-" cannot be parsed, and a lone "," becomes empty once commas are
				// removed, so both are replaced with "0".
				if(s.toString().equals("-") || s.toString().equals(",")){
					EditTextDutyFree.setText("0");
				}else
					EditTextDutyFree.setText(myapp.getWonFormatCard(Double.parseDouble(s.toString().replaceAll(",", ""))));
			}
			
			// Runs after the rewrite so calTax reads the normalized text.
			calTax();

			Selection.setSelection(EditTextDutyFree.getText(), EditTextDutyFree.getText().length());
				
			EditTextDutyFree.addTextChangedListener(dutyFreeWatcher);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.bixolon_card_payment);
        
        // Order matters: initViews attaches the watchers, initVariable sets myapp and mPreferences
        // that the watchers and getValue use, and initGetIntent's setText calls fire those
        // watchers.
        initViews();
        initVariable();
        getValue();
        initGetIntent();
        
        mIsLoaded = true;
        
        // A scanner is set up only when the device name and the configured scanner kind both point
        // to the same model.
        if(myapp.isUseScanner()){
			if(myapp.getDeviceName().toLowerCase().contains("xpda")){
				if(myapp.getScannerKind().equals("XPDA")){
					MyApp.mXPDAScanner.InitObject();
				}
			}else if(myapp.getDeviceName().toLowerCase().contains("pm500")){
				if(myapp.getScannerKind().equals("PM500")){
					PM500ScannerUtill.InitObject();
				}
			}
        }
        
        // The version check runs each time the screen opens and shows a progress dialog until it
        // finishes.
        new versionCheck().execute();
    }
    
    /**
     * Returns the versionName of the installed payment app. It returns "" after a toast when the
     * app has no launch intent, and also "" when no entry in the installed package list matches
     * the name.
     */
    private String CheckBixolonVersion() {
		PackageManager pm = getPackageManager();
		// 설치된 패키지의 meta 정보를 가져옴
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		String packageversion = "";
		{
		    String packageName = "com.bixolon.icpayksn";
		    PackageManager packageManager = getPackageManager();
		    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		    
		    if (null == intent)
		    {
		    	MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
		        // 설치 되어 있지 않을 때 처리
		    } else {
		        // 설치 되어 있을 때 처리
		    
				for (PackageInfo packageInfo : packages) {
			    	if(packageInfo.packageName.equals("com.bixolon.icpayksn"))
			    	{
			    		packageversion = packageInfo.versionName;
			    	}
				}
		    }
		}
		
		return packageversion;
	}
    
    private void initGetIntent()
    {
    	Intent intent;
    	
        intent = getIntent();
        
        // A missing extra is treated as state 21.
        mProcessState = intent.getIntExtra("process_state", 21);
		
		mScreenType = intent.getStringExtra("screenType");

        if(TextUtils.isEmpty(mScreenType))
        {
        	mScreenType = "";
        }
        
        if(mProcessState == 21)
        {
        	mIsTodaySaleReceive = intent.getBooleanExtra("TodaySaleReceive", false);
        	// The state-21 path expects payment_sum to be present; commas are removed before
        	// parsing.
        	String total = intent.getStringExtra("payment_sum");
        			
        	total = total.replaceAll(",", "");
        	
        	mDutyFree = intent.getDoubleExtra("mDutyFree", 0f);
        	
        	mEdtAmt.setEnabled(false);
			EditTextDutyFree.setEnabled(false);
        	
        	// For a same-day sale receipt the duty-free part is taken out of the total and both
        	// fields stay locked; for example, a total of "12,000" with mDutyFree 2000 gives
        	// mAmount "10000". Otherwise the whole total is taxable, duty-free is zeroed and the
        	// fields are editable.
        	if(mIsTodaySaleReceive)
        	{
            	mAmount = String.valueOf(Math.round(Double.parseDouble(total) - mDutyFree));
        	}
        	else
        	{
        		mAmount = String.valueOf(Math.round(Double.parseDouble(total)));
        		mDutyFree = 0f;
        	}
        	
        	// The watcher is detached so that writing the duty-free value does not run calTax
        	// before the taxable field has been filled.
        	EditTextDutyFree.removeTextChangedListener(dutyFreeWatcher);
            EditTextDutyFree.setText(myapp.getWonFormatCard(mDutyFree));
            EditTextDutyFree.addTextChangedListener(dutyFreeWatcher);
            
            // This setText fires txtPriceWatcher, which adds the commas and runs calTax.
            mEdtAmt.setText(mAmount);
            
            if(!mIsTodaySaleReceive)
            {
            	mEdtAmt.setEnabled(true);
            	EditTextDutyFree.setEnabled(true);
            }
            
            mIsDiffPrice = intent.getBooleanExtra("mIsDiffPrice", false);
            mPriceOrig = intent.getDoubleExtra("priceOrig", 0f);
           
            // Recalculates once more after both fields hold their starting values.
            calTax();
        }
    }

	/**
	 * Removes commas, parses the digits as a long and formats them in groups of three, so
	 * "1234567" becomes "1,234,567". Empty input gives "", and any non-digit character makes
	 * Long.parseLong throw.
	 */
	private String makeStringComma(String str){

		String plain = str.replace(",","");
		if (plain.length()==0){
			return "";}
		long value = Long.parseLong(plain);

		DecimalFormat format = new DecimalFormat("###,###");
		return format.format(value);
	}

    private void initVariable()
    {
        mTax = "0";

        myapp = (MyApp)getApplication();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTradeNumber = Integer.toString( mPreferences.getInt("card_trade_number", 1));

        mLicenseeName = mPreferences.getString("business_registration_Name", "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        
        mCardDeviceId = mPreferences.getString("card_device_id", "");
        mCardDeviceKind = mPreferences.getString("card_device_kind", ""); 
        // Defaults to "sale_card" when the preference was never set.
        mReceivePrintKind = mPreferences.getString("sale_receive_print_kind", "sale_card");
       
    }

    /**
     * Rereads the licensee fields. Each one that is empty is filled from the office data held by
     * myapp, both in the field and in the preferences, so later screens find it stored.
     */
    private void getValue() {
        ContentValues cv = new ContentValues();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Date mDate = new Date();
        fmt.format(mDate);

        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        // mCompName is set only here.
        mCompName = mPreferences.getString("business_registration_Name", "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");

        cv.put("trade_number", mTradeNumber);
		
		SharedPreferences.Editor editor = mPreferences.edit();
		
		if ( mLicenseeNumber.equals("")) {
			editor.putString("business_registration_number", myapp.getOfcSn());
			mLicenseeNumber = myapp.getOfcSn();
		}
		
		if ( mCompName.equals("")) {
			editor.putString("business_registration_Name", myapp.getOfcName());
			mCompName = myapp.getOfcName();
		}
		
		
		if ( mLicenseeOwner.equals("")) {
			editor.putString("business_registration_Ceo", myapp.getOfcCeo());
			mLicenseeOwner = myapp.getOfcCeo();
		}
		
		
		if ( mLicenseeAddress.equals("")) {
			editor.putString("business_registration_Address", myapp.getOfcAddr());
			mLicenseeAddress = myapp.getOfcAddr();
		}
		
		
		if ( mLicenseePhone.equals("")) {
			editor.putString("business_registration_Tel", myapp.getOfcTel());
			mLicenseePhone = myapp.getOfcTel();
		}
		
		// commit writes synchronously, so the values are stored before the screen goes on.
		editor.commit();
    }

    private void initViews() {
        mBalnLayout = (LinearLayout)findViewById(R.id.layout_baln);

        mEdtAmt = (EditText)findViewById(R.id.card_payment_edittext_sum);
        mEdtAmt.addTextChangedListener(txtPriceWatcher);

        mEdtTax = (EditText)findViewById(R.id.card_payment_tax_edittext_sum);

        mEdtMonth = (EditText)findViewById(R.id.card_payment_edittext_month);
        // "00" is the lump-sum value that getLPad passes through unchanged as the installment
        // plan.
        mEdtMonth.setText("00");

        mEdtBalnAmt = (EditText)findViewById(R.id.card_payment_baln_edittext_sum);
        mEdtBalnTax = (EditText)findViewById(R.id.card_payment_baln_tax_edittext_sum);

        mBtnCredit = (Button)findViewById(R.id.card_payment_btn_next);
        mBtnCredit.setOnClickListener(bClickListener);
        
        mRbtnDuty 			= (RadioButton)	this.findViewById(R.id.rbtn_duty);
		mRbtnDutyFree 		= (RadioButton)	this.findViewById(R.id.rbtn_duty_free);
		mRbtnBalnDuty 		= (RadioButton)	this.findViewById(R.id.rbtn_baln_duty);
		mRbtnBalnDutyFree 	= (RadioButton)	this.findViewById(R.id.rbtn_baln_duty_free);
		EditTextDutyFree 	= (EditText)this.findViewById(R.id.EditTextDutyFree);
		
		RadioGroupParent    = (RadioGroup)this.findViewById(R.id.RadioGroupParent);
		RadioGroupParent.setVisibility(View.VISIBLE);
		
		EditTextDutyFree.addTextChangedListener(dutyFreeWatcher);
    }

    /**
     * Handles every radio button on the screen. The lump-sum choice locks the month field at "00"
     * and the installment choice unlocks it. The tax choices move the whole amount between the
     * taxable and duty-free fields and then recalculate, while the two balance choices only set a
     * flag.
     */
    public void onRadioButtonClicked(View v) {
        switch(v.getId()) {
            case R.id.card_payment_rbtn_lump_sum://일시불

                mEdtMonth.setEnabled(false);
                mEdtMonth.setFocusable(false);
                mEdtMonth.setText("00");
                break;

            case R.id.card_payment_rbtn_installment://할부

                mEdtMonth.setEnabled(true);
                mEdtMonth.setFocusable(true);
                break;
                
            case R.id.rbtn_duty:

                mIsDutyFree=false;
                UpdatePrice(mIsDutyFree);
                calTax();
                break;

            case R.id.rbtn_duty_free:

                mIsDutyFree=true;
                UpdatePrice(mIsDutyFree);
                calTax();
                break;

            case R.id.rbtn_baln_duty:

                mIsBalnDutyFree=false;
                break;

            case R.id.rbtn_baln_duty_free:

                mIsBalnDutyFree=true;
                break;
                
        }
    }

    /**
     * Adds both fields and puts the sum entirely into one of them. For example, 10,000 taxable
     * plus 2,000 duty-free gives 12,000: choosing taxable writes 12,000 there and "0" as
     * duty-free, and choosing duty-free does the reverse and shows a VAT of 0.
     */
    private void UpdatePrice(Boolean isDutyFree) {
        double PaymentSum;

        PaymentSum = Double.parseDouble(mEdtAmt.getText().toString().replaceAll(",", ""))+ Double.parseDouble(EditTextDutyFree.getText().toString().replaceAll(",", ""));
		
        if(isDutyFree == false) //과세
        {
        	// The watchers are detached around each setText so that neither reformats nor
        	// recalculates halfway; the caller runs calTax afterwards.
        	mEdtAmt.removeTextChangedListener(txtPriceWatcher);
            mEdtAmt.setText(myapp.getWonFormatCard(PaymentSum));
        	mEdtAmt.addTextChangedListener(txtPriceWatcher);
            
            EditTextDutyFree.removeTextChangedListener(dutyFreeWatcher);
            EditTextDutyFree.setText("0");
            EditTextDutyFree.addTextChangedListener(dutyFreeWatcher);
        }
        else
        {
        	mEdtAmt.removeTextChangedListener(txtPriceWatcher);
        	mEdtAmt.setText("0");
        	mEdtAmt.addTextChangedListener(txtPriceWatcher);
            
            mEdtTax.setText("0");//TAX
            
            EditTextDutyFree.removeTextChangedListener(dutyFreeWatcher);
            EditTextDutyFree.setText(myapp.getWonFormatCard(PaymentSum));
            EditTextDutyFree.addTextChangedListener(dutyFreeWatcher);
        }
    }

	View.OnClickListener bClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// mTotAmount is empty or "0" until calTax has seen a non-zero amount.
			if (mTotAmount.trim().equals("") || mTotAmount.equals("0")) {
				
				MJToast.Show(getApplicationContext(), "금액을 입력해주세요.");
				return;
			}
				
			// The double string from calTax goes through the app's won formatter and has its
			// commas removed so that Integer.valueOf can parse it; any total below 10 won is
			// refused.
			mTotAmount=myapp.getWonFormatCard(Double.parseDouble(mTotAmount));

			mTotAmount = mTotAmount.replaceAll(",", "");
			
			int total= Integer.valueOf(mTotAmount).intValue();
			
			if(total<10)
			{
				AlertDialog.Builder alertDiag = new AlertDialog.Builder(BixolonCardPaymentAct.this);
				alertDiag.setTitle("결제 실패 알림");
				alertDiag.setMessage("결제 금액을 확인해 주십시오.");
				alertDiag.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();   
					}
				});
				alertDiag.show();
					
					
				return;
			}

			// Both amounts are read back from the fields, because mEdtAmt holds the taxable amount
			// including VAT.
			double amt = Double.parseDouble(mEdtAmt.getText().toString().replaceAll(",", ""));
			double dutyFree = Double.parseDouble(EditTextDutyFree.getText().toString().replaceAll(",", ""));
				
			if(mScreenType.equals("sale"))
			{
				
				// Exact double comparison: 10,000 taxable plus 1,500 duty-free against an expected
				// 11,500 passes, while any difference of even 1 won blocks the payment and shows
				// both totals.
				if (amt + dutyFree != mPriceOrig)
				{
					String msg = "결제예정금액 : " + myapp.getWonFormat(mPriceOrig) + "원\n";
					msg += "입력한 금액(과/면세) 총 합계 : " + myapp.getWonFormat(amt + dutyFree) + "원\n";
					msg += "결제예정금액과 입력하신 금액의 합계가 서로 달라 결제를 진행할 수 없습니다.\n";
					msg += "현재 입력한 금액을 수정해주세요.";
					
					AlertDialog.Builder alertDiag = new AlertDialog.Builder(BixolonCardPaymentAct.this);
					alertDiag.setTitle("결제 실패 알림");
					alertDiag.setMessage(msg);
					alertDiag.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();   
						}
					});
					alertDiag.show();
					
					return;
				}
			}
		
			// nEdtAmt is parsed from the duty-free field and nTax from the VAT field.
			int nEdtAmt = Integer.parseInt(EditTextDutyFree.getText().toString().replaceAll(",", ""));
			int nTax = Integer.parseInt(mEdtTax.getText().toString().replaceAll(",", ""));
			
			// Mode 0 is chosen only when duty-free is non-zero and VAT is not positive; for
			// example, 5,000 duty-free with 0 VAT gives 0, while 5,000 duty-free with 455 VAT, or
			// no duty-free at all, gives 1.
			if(nEdtAmt != 0 && (!(nTax > 0 && nEdtAmt > 0)))
        	{
      			myapp.setBxTaxMode(0); //비과세만
      		}
      		else
      		{
      			myapp.setBxTaxMode(1); //복합과세
      			String strTaxGubnPrice = mEdtTax.getText().toString();
      		}
			
			String json = defineSendData();
			
			String iFunc = "paymentApp://?"+json;
			
			// 연동
			mBtnCredit.setEnabled(false);
			new InsertVaninData(iFunc).execute();
		}
	};

	/**
	 * Prepends strPad until the default-charset byte length of the text reaches len, so "3"
	 * becomes "03", "" becomes "00" and "12" stays as it is. Each loop counts the pad as one byte.
	 */
	public String getLPad(String str, int len, String strPad)
	{
		String strRet = str;
		int byteLen = strRet.getBytes().length;

		while (byteLen < len)
		{
			strRet = strPad + strRet;
			byteLen++;
		}
		return strRet;
	}
	
	/**
	 * Writes the bixolon drawable as a full-quality PNG to sample_background.png at the root of
	 * external storage and returns that path, or null when any step throws.
	 */
	private String createFileBackgroundImage()
	   {
		   
		   try {
				
			   	Bitmap          b;
		        OutputStream    oStream;
	
		        b = ((BitmapDrawable)getResources().getDrawable(R.drawable.bixolon)).getBitmap();
		        strPathBackground = Environment.getExternalStorageDirectory()+"/sample_background.png";
		        File file = new File(strPathBackground);
		        
		        oStream = new FileOutputStream(file);
	
		        b.compress(Bitmap.CompressFormat.PNG, 100, oStream);
	
		        oStream.flush();
		        oStream.close();
			
		   } catch (Exception e) {
			   
			   e.printStackTrace();
			   
			   strPathBackground = null;
		   }
			
			return strPathBackground;
	   }
    
	/**
	 * Builds the request for the payment app as one JSON object whose keys are flat strings
	 * containing dots, each section being a nested JSONObject.
	 */
	private String defineSendData() {
        JSONObject iDoc=new JSONObject();

        try {
            /**
             * true : 테스트 모드
             * false : 결제 모드
             */
            JSONObject mode=new JSONObject();
            mode.put("Attributes.test", "false");//false->결제
            iDoc.put("Contents.mode", mode);

            JSONObject config=new JSONObject();
            config.put("Attributes.printerMacAddress", mPreferences.getString("bx_mac_address", ""));
            // When the image could not be written the path is null, and JSONObject.put with a null
            // value leaves the key out.
            config.put("Attributes.pathOfactionbarBackground", createFileBackgroundImage());   //상단 액션 바 이미지
            /**
             * Application이 정상적으로 동작하기위해서 반드시 설정해야 하는 필수정보
             * 정의한 app 정보 외 Application의 실행을 제한함.
             */
            config.put("Attribute.freeFromRestrictionApp", getApplicationContext().getPackageName());
            iDoc.put("Contents.config", config);

            JSONObject result=new JSONObject();
            // Tells the payment app which URI scheme and package to return its result to.
            result.put("Attributes.resultForUTI", "payment_result_3s://");
            result.put("Attributes.resultForPakageName", "co.briberix.jego3s.card");
            iDoc.put("Contents.resultContents", result);

            JSONObject paymentCredit=new JSONObject();
            /**
             * 승인번호 발급 사업자번호 정보
             */
            paymentCredit.put("Attributes.terminalID", mCardDeviceId);
            paymentCredit.put("Attributes.businessNumber", mLicenseeNumber);
            /**
             * digitalSign : YES
             */
            paymentCredit.put("Attributes.digitalSign", "YES");
            /**
             * 원 단위로 입력
             */
            paymentCredit.put("Attributes.amount", mTotAmount);
            /**
             * 단위가 원인 경우 천단위 반점(,)대신 반괄호(')로 표기
             */
            paymentCredit.put("Attributes.VAT", myapp.getWonFormatCard(Double.parseDouble(mTax)).replaceAll(",", "'"));
            // The month text is padded to two characters, so "3" is sent as "03".
            paymentCredit.put("Attributes.instrummentPlan", getLPad(mEdtMonth.getText().toString(), 2, "0"));
            /**
             * 카드번호 입력금지 (결제자가 직접 입력토록함)
             */
            paymentCredit.put("Attributes.cardNumber", "");
            paymentCredit.put("Attributes.serviceCharge", "0");
            /**
             * 원 단위로 입력
             */
            paymentCredit.put("Attributes.supplyAmount", myapp.getWonFormatCard(Double.parseDouble(mAmount)).replaceAll(",", ""));
            paymentCredit.put("Attributes.taxExemption", myapp.getWonFormatCard(mDutyFree).replaceAll(",", ""));
            iDoc.put("Contents.paymentCredit", paymentCredit);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return iDoc.toString();
    }
	
	/**
	 * Records the pending card sale on the server, then starts the payment app with the prepared
	 * URI.
	 */
	private class InsertVaninData extends AsyncTask<Void, Void, String> {
		private final String iFunc;

		InsertVaninData(String iFunc) {
			this.iFunc = iFunc;
		}

		@Override
		protected String doInBackground(Void... unused) {
			try {

			// The price is VAT plus supply plus duty-free, each as formatted with the won
			// formatter and its commas removed; for example, 1,000 + 10,000 + 500 = 11,500.
			double svc = Double.parseDouble(myapp.getWonFormatCard(Double.parseDouble(mTax)).replaceAll(",", "")) + Double.parseDouble(myapp.getWonFormatCard(Double.parseDouble(mAmount)).replaceAll(",", ""))+ mDutyFree;

			String mCode = myapp.getOfcCodeStr();
			String mDealIdx = myapp.getBxDeallistNo();
			String mSno = "";
			String mDanno = "";
			String mCard_Gu = "A";
			String mCardNo = "";
			String mYearMon = "";
			String mPrice = myapp.getWonFormatCard(svc).replaceAll(",", "");
			// The VAT stored here is read from the VAT field, not from mTax.
			String mVat = String.valueOf(Integer.parseInt(mEdtTax.getText().toString().replaceAll(",", "").trim()));

			// 사용자 입력값이므로 SQL 문자열 리터럴용으로 이스케이프
			String allot = escapeSqlLiteral(getLPad(mEdtMonth.getText().toString(), 2, "0"));
			// ocode and price are written as bare numbers and every other value as a quoted
			// literal; cashcard is '0', cardgu is 'A', and the card, approval and date columns are
			// left empty.
			String mSQL = "INSERT INTO vanindata (ocode, dealidx, "
					+ "cashcard, sno, danno, cardgu, cardno, yearmon, "
					+ "price, allot, agreeno, agreedate, data_created, data_updated, vat) VALUES (" 
					+ mCode + " , "
					+ "'" + escapeSqlLiteral(mDealIdx) + "', "
					+ "'0', "
					+ "'" + mSno + "', "
					+ "'" + mDanno + "', "
					+ "'" + mCard_Gu + "', "
					+ "'" + mCardNo + "', "
					+ "'" + mYearMon + "',  "
					+ mPrice + " , "
					+ "'" + allot + "', "
					+ "'"+ "" + "', "
					+ "'"+ "" + "', "
					+ "NOW(),NOW(),"
					+ mVat
					+ ")";
			String rst = WebUtil.getSqlExec(mSQL);
			return rst;
			} catch (Exception e) {
				// Any exception, whether in parsing or in the remote call, gives null.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String rst) {
			try {
				String tmpStr = null;
				// Only an "[ok]" reply carries an id after ";id=", which becomes the stored code;
				// a null reply throws here, the exception is swallowed, and the launch below still
				// goes ahead.
				if (rst.startsWith("[ok]")) {
					tmpStr = WebUtil.parseData(rst, ";id=", BixolonCardPaymentAct.this);
					myapp.SetVaninCode(Integer.parseInt(tmpStr));
				}
			} catch (Exception e) {
	
			}
			
			MyApp.screenType = mScreenType;
			
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
			
			myapp.setBxDutyFree(myapp.getWonFormatCard(mDutyFree).replaceAll(",", ""));
			
			// Checked again because the app could have been removed since the version check.
			if (intent == null) {
				MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
				mBtnCredit.setEnabled(true);
				return;
			}
			
			intent.setData(Uri.parse(iFunc));
			
			startActivity(intent);
			// Closing this screen means the return from the payment app does not land back here.
			finish();
		}
	}

	/**
	 * Doubles backslashes and then single quotes, so O'Neil becomes O''Neil and a\b becomes a\\b;
	 * a null value becomes the text "null".
	 */
	private static String escapeSqlLiteral(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Compares dot-separated parts from left to right, treating missing parts as "0". Parts made
	 * only of digits compare as numbers, anything else compares as text. For example, "1.10"
	 * against "1.9" is positive, "1.2" against "1.2.0" is 0, and any store version against an
	 * empty installed version is positive.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			if (sa.matches("\\d+") && sb.matches("\\d+")) {
				c = new java.math.BigInteger(sa).compareTo(new java.math.BigInteger(sb));
			} else {
				c = sa.compareTo(sb);
			}
			if (c != 0) return c;
		}
		return 0;
	}
	
	/**
	 * Splits the taxable amount, which includes VAT, at a 10% rate. For example, 11,000 gives a
	 * supply of 10,000 and a VAT of 1,000, while 1,000 gives 909 (909.09 rounded) and 91. With 500
	 * duty-free, mTotAmount becomes "11500.0".
	 */
	private void calTax() {
        double PaymentSum = 0;
        EditText sum = (EditText)findViewById(R.id.card_payment_edittext_sum);

        PaymentSum = ViewUtil.parseDouble(sum, myapp.getPriDecNum());

        mDutyFree = Double.parseDouble(EditTextDutyFree.getText().toString().replaceAll(",", ""));

        mAmount = String.valueOf((int)Math.round(PaymentSum/1.1));
        mTax = String.valueOf((int)Math.round(PaymentSum-Double.parseDouble(mAmount)));
        
        double amt2 = Integer.parseInt(mAmount)+Integer.parseInt(mTax);
		double amt3 = mDutyFree;
		mTotAmount = String.valueOf(amt2+amt3);
        mEdtTax.setText(myapp.getWonFormat(Double.parseDouble(mTax)));

    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the store launch from the update dialog, so coming back from it
		// repeats the version check.
		if (requestCode == 0)
		{
			new versionCheck().execute();
		}
	}
	
	/**
	 * Compares the payment app's store listing with the installed version and blocks the screen
	 * behind update dialogs while the installed one is older.
	 */
	private class versionCheck extends AsyncTask<Void, Void, String> {
		private final String STORE_URL = "https://play.google.com/store/apps/details?id=com.bixolon.icpayksn";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgDiag = ViewUtil.getProgDialog(BixolonCardPaymentAct.this);
			mProgDiag.show();
			
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String ret = null;
			Document doc = null;
			
			try {
				// The page is requested in English with a 30-second timeout so that the "Current
				// Version" label can be matched.
				doc = Jsoup.connect(STORE_URL + "&hl=en")   //접속&&언어 세팅
				  .timeout(30000) // 타임아웃 세팅
				  .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")  //유져에젼트 세팅
				  .referrer("http://www.google.com")    //레퍼럴
				  .get();

				if (doc != null) { //문서에 데이터가 들어왔다면
					ret = "";
					Elements Version;
					
					// The result is the text of the last sibling of the last element whose own
					// text contains the label, and stays "" when there is no such element.
					Version = doc.getElementsContainingOwnText("Current Version");
						
					Iterator<Element> ie1 = Version.iterator();
					
					while(ie1.hasNext()){
						
						Element el = ie1.next();
						
						if(el.siblingElements() != null){
							
							Elements sub_el=el.siblingElements();
						    for(Element e : sub_el){
								ret = e.text();
						    }
						}
					}
					
				}
			} catch (IOException e1) {
				// A failed fetch leaves ret as null, which later skips the update prompt.
				e1.printStackTrace();
			}
			return ret;
		}
	    
	    @Override
	    protected void onPostExecute(String rst) {
			super.onPostExecute(rst);
			
			// The installed version is read on the main thread, after the fetch, so the "not
			// installed" toast appears at this point.
			String bxVersion = CheckBixolonVersion();
			
			if(mProgDiag != null){
				if(mProgDiag.isShowing()){
					mProgDiag.dismiss();
				}
			}
			if (rst != null)
			    if (compareVersion(rst, bxVersion) > 0) { // 업데이트
			
			        // On the first outdated result the dialog opens the store listing in the Play
			        // Store app. When that result comes back and the app is still outdated, the
			        // second dialog closes the payment screen.
			        if (mIsFirstVersionCheck == false)
			        {
			            mIsFirstVersionCheck = true;
			            
			            AlertDialog.Builder alert = null; 
			            alert = new AlertDialog.Builder(BixolonCardPaymentAct.this, R.style.Theme_Holo_Dialog_Alert);
			            
			            alert.setTitle("ICpay_KSN 업데이트");
			            alert.setMessage("ICpay_KSN이 업데이트 되었습니다.\n 업데이트 후 이용하시기 바랍니다."); 
			            alert.setPositiveButton("확인", new DialogInterface.OnClickListener(){ 
			
			                @Override 
			                public void onClick(DialogInterface dialog, int which) {
			                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
				    			intent2.setData(Uri.parse(STORE_URL));
				    			intent2.setPackage("com.android.vending");
				    			// Request code 0 is what makes onActivityResult run the check
				    			// again.
				    			startActivityForResult(intent2, 0);
				    			
			                }
			            }); 
			            
			            alert.setCancelable(false);
			            AlertDialog diag = alert.create(); 
			            diag.show();
			        }
			        else
			        {
			            // Resetting the flag means that a later check starts again with the store
			            // dialog.
			            mIsFirstVersionCheck = false;
			            
			            AlertDialog.Builder alert = null; 
			            alert = new AlertDialog.Builder(BixolonCardPaymentAct.this, R.style.Theme_Holo_Dialog_Alert);
			            
			            alert.setTitle("ICpay_KSN 업데이트");
			            alert.setMessage("ICpay_KSN를 업데이트 후 이용하시기 바랍니다."); 
			            alert.setPositiveButton("확인", new DialogInterface.OnClickListener(){ 
			
			                @Override 
			                public void onClick(DialogInterface dialog, int which) {
			                    finish();
			                    //결제창 종료
			                }
			            }); 
			            
			            alert.setCancelable(false);
			            AlertDialog diag = alert.create(); 
			            diag.show();
			        }
			    }
		}
	    
	}
}
