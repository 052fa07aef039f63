/*
 * Lets the user record or edit one receipt (bizmode 1) or payment (bizmode 0) for a customer on a
 * deal date, then saves or deletes it through server scripts and SQL sent via WebUtil. onCreate
 * builds the views and reads the Intent extras. In add mode ('A') PreBalnTask loads the balance
 * and prefills the amount; in edit mode ('E') the existing record is loaded into mTblRecvNew and
 * cloned into mTblRecvOld. Saving runs saveDb and isValidate, then either hands off to a
 * card-terminal activity whose result returns in onActivityResult, or runs SaveTask, which is
 * followed by fee and point updates. Text watchers on the amount, discount and fee fields keep
 * comma formatting and the remaining-balance display in step, and deletion runs DelTask, then
 * DeleteCustomersPoint and DelComplexNum.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizCodes;
import co.briberix.jego3s.card.BixolonCardPaymentAct;
import co.briberix.jego3s.card.KscicCardPaymentAct;
import co.briberix.jego3s.card.XPDACardPaymentAct;
import co.briberix.jego3s.card.pm500.PM500CardPaymentActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblRecv;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 입금 저장/수정 액티비티
 *
 */
public class RecvEditAct extends Jego3SAppCompatActivity {


    private Button mBtnSave;
    /**
     * Delete button, made visible only in edit mode, and disabled there when the user lacks delete
     * rights for the current bizmode.
     */
    private Button mBtnDel;
    private TextView mTxtPreBaln;   // 전미불
    private TextView mTxtSaleTot;   // 당일판매
    private TextView mTxtRecvTot;   // 당일출금액
    private TextView mTxtRecvDcTot; // 당일할인
    private TextView mTxtCurBaln;   // 현미불
    private Spinner mSpinType;        // 결제종류
    private Spinner mSpinCreditCards; // 신용카드
    private TableRow mTRowCreditCards; // 신용카드
    private Spinner mSpinBankBooks;   // 은행계좌
    private TableRow mTRowBankBooks;   // 은행계좌
    private EditText mEdtAmt;         // 입금액
    private EditText mEdtDc;          // 할인액
    private EditText mEdtBigo;        // 비고
    private TableRow mTRowBigo;         // 비고
    private ProgressDialog mProgDiag;
    /**
     * Comes from the "saveMode" extra. Any value other than 'A' or 'E' makes initGetIntent fail,
     * and it also picks the insert or edit script in SaveTask.
     */
    private char mSaveMode = ' ';  // 'A' : 입력, 'E' : 수정

    /**
     * Record being built. It is seeded from the extras, overwritten from the widgets in
     * isValidate, completed by card results, and its fields are what SaveTask sends.
     */
    private TblRecv mTblRecvNew = new TblRecv();
    /**
     * Only meaningful in edit mode: a clone of mTblRecvNew taken once loading ends, so isValidate
     * can refuse a save when nothing changed.
     */
    private TblRecv mTblRecvOld = new TblRecv();
    /**
     * Holds the customer code and point rates taken from the extras. PreBalnTask refreshes its
     * balance for the current bizmode.
     */
    private TblCust mTblCust = new TblCust();

    private int mBizMode = 1;  // 입금(1)/출금(0)여부

    /**
     * Deal-type codes listed in the same order as the type spinner's items, so a position maps to
     * a dealtype code and back.
     */
    String[] mRecvTypeVals;
    private SharedPreferences mSharePref;
    private MyApp myapp;

    private Toolbar mTopToolbar;

    /**
     * Values of mCardPaymentType. saveDb launches a card terminal only for 1, and every spinner
     * selection resets the value to 2 before the card branch may set 1.
     */
    private final int INSIDE_PAYMENT = 1;
    private final int OUTSIDE_PAYMENT = 2;
    private int mCardPaymentType;
    /**
     * Card device preference. ContinuCard matches it to choose which card payment activity to
     * start.
     */
    private String m_deviceKind;
    private String mScannerKind = "";
    /**
     * Last text of the amount field, copied by amtTxtWatcher. The percent discount is computed
     * from it.
     */
    private String mTotalPrice = "";
    /**
     * mOldSavePoint is the point earned by the stored record and mSavePoint the point for the new
     * amount. UpdateCustomerPoint applies the difference, and mSavePoint is also sent as
     * value[10].
     */
    private double mOldSavePoint = 0;
    private double mSavePoint = 0;   // 새포인트

    /**
     * Passed through unchanged to the card payment activities as "screenType".
     */
    private String mScreenType = "";

    /**
     * Assigned only in PreBalnTask.onPostExecute, so it stays 0 in edit mode, where that task
     * never runs.
     */
    double mCurBlan; // 현재미불금

    String BizName;         // 입금/출금 명
    int mTotTax = 0;        // 당일 거래액 합계의 세액
    double mTotSale = 0;	// 당일 거래액 합계
    double mTotRecv = 0;	// 당일 입금/출금 및 할인 합계
    /**
     * Sent as "mDutyFree" to the Bixolon and XPDA card activities.
     */
    private double mDutyFree; // 면세 합계
    private double mSaleTotNotax;

    private TableRow TableRowSaleTotNoTax;
    private EditText EditTextSaleTotNoTax;

    /**
     * Fee inputs, shown only while the type spinner is on bank transfer (position 2).
     */
    private EditText EditTextFee;
    private TableRow TableRowFee;

    // 잔여미수금 표시
    private EditText EditTextLeftOverMisu;
    private TextView TextViewLeftOverMisu;

    // 할인율
    private EditText EditTextPercentDC;
    private Button ButtonPercentDC;

    /**
     * data_created of the slip, read by SaveTask or DelTask and handed back to the caller in the
     * result Intent.
     */
    private String slip_data_created = null;
    // 결제금액과 합계금액의 차이 여부
    private boolean mIsDiffPrice = false;
    /**
     * Base amount that the discount watcher subtracts from when the discount rate type is 1.
     * onCreate sets it from the prefill preference, and amtTxtWatcher overwrites it whenever the
     * user edits the amount.
     */
    private double m_origAmt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must declare the same view ids, since initViews looks them up the same way
        // for either one.
        if(((MyApp)(getApplication())).isUseNewLayOut) {
            setContentView(R.layout.recv_edit_new);
        }
        else
            setContentView(R.layout.recv_edit);

        // Must come before initGetIntent, which relies on myapp, the preferences, m_deviceKind and
        // the views created here.
        initActivityCommon();

        if (!initGetIntent()) {
            finish();
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // 입금액 기본값 설정에 따른 원래 금액
        String str_empty_amount;
        // Prefill rule: "0" means the current balance, "1" the day's sale total and "2" zero. In
        // add mode mCurBlan is still 0 at this point because PreBalnTask has not posted yet.
        // m_origAmt is corrected later, when that task writes the amount field and amtTxtWatcher
        // copies it.
        str_empty_amount = mSharePref.getString("recv_input_amt_empty", "0");

        if(str_empty_amount.equals("0")) m_origAmt = mCurBlan;
        else if(str_empty_amount.equals("1")) m_origAmt = mTotSale;
        else if(str_empty_amount.equals("2")) m_origAmt = 0;
    }

    @Override
    public void onResume(){
        // 스캐너 사용여부 받아옴
        super.onResume();
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // The built-in scanner is initialised only when the device name and the configured scanner
        // kind both name the same model. The name checks run in the order xpda, pm500, pm90, and
        // the first match wins.
        if (myapp.isUseScanner()){ // 스캐너 연결
            // Any exception during scanner setup is swallowed so the screen still opens without a
            // scanner.
            try {
                // 디바이스이름 없을 시 재설정
                if(TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();

                if(myapp.getDeviceName().toLowerCase().contains("xpda")){ // XPDA라면
                    if(myapp.getScannerKind().equals("XPDA")) {
                        MyApp.mXPDAScanner.InitObject(); // 내장스캐너 설정
                    }
                }
                else if(myapp.getDeviceName().toLowerCase().contains("pm500")){ // PM500라면
                    if(myapp.getScannerKind().equals("PM500")) {
                        PM500ScannerUtill.InitObject(); // 내장스캐너 설정
                    }
                }
                else if(myapp.getDeviceName().toLowerCase().contains("pm90")){ // PM90A라면
                    if(myapp.getScannerKind().equals("PM90")) {
                        PM90ScannerUtill.InitObject(); // 내장스캐너 설정
                    }
                }
            } catch (Exception ignored){

            }
        }

        // 사원코드가 없으면 종료
        if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) finish();
    }

    /**
     * myapp must be set before initViews, because initViews fills the card and bank spinners
     * through myapp.
     */
    private void initActivityCommon() {
        myapp = (MyApp)getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        mProgDiag = ViewUtil.getProgDialog(this);
        m_deviceKind = mSharePref.getString("card_device_kind", "none");

        initViews();
    }

    /**
     * Looks up every widget and wires the listeners. The spinner listener, the text watchers and
     * the percent button all feed the shared fields used by saveDb.
     */
    private void initViews() {
        mTxtPreBaln = (TextView)findViewById(R.id.txt_prebaln);
        mTxtSaleTot = (TextView)findViewById(R.id.txt_saletot);
        mTxtRecvTot = (TextView)findViewById(R.id.txt_recvtot);
        mTxtRecvDcTot = (TextView)findViewById(R.id.txt_recvdctot);
        mTxtCurBaln = (TextView)findViewById(R.id.txt_curbaln);

        // 잔여미수금 표시
        EditTextLeftOverMisu = (EditText)findViewById(R.id.EditTextLeftOverMisu);
        TextViewLeftOverMisu = (TextView)findViewById(R.id.TextViewLeftOverMisu);

        // The remaining-balance box is display only. UpdateLeftOverMisu writes it.
        EditTextLeftOverMisu.setClickable(false);
        EditTextLeftOverMisu.setFocusable(false);
        EditTextLeftOverMisu.setEnabled(false);

        // Loaded before the listener is attached, because selection handling and isValidate index
        // into this array by spinner position.
        mRecvTypeVals = getResources().getStringArray(R.array.recv_type_val);
        mSpinType = (Spinner)findViewById(R.id.spin_recv_type);
        // Attaching the listener here means the spinner's selection callbacks, including those
        // from later setSelection calls, update row visibility and mCardPaymentType.
        mSpinType.setOnItemSelectedListener(mItemSelectedListener);

        // 입금유형에 대한 스피너를 새로 디자인한 레이아웃으로 바꿈
        if(((MyApp)getApplication()).isUseNewLayOut){
            String[] spinnerItem = getResources().getStringArray(R.array.recv_type);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_new, spinnerItem);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinType.setAdapter(adapter);
        }

        mSpinCreditCards = (Spinner)findViewById(R.id.spin_creditcards);
        if(((MyApp)getApplication()).isUseNewLayOut) {
            // Both spinners are filled by MyApp helpers. Their items are later read back as code
            // and name through ViewUtil.
            myapp.setAdaptCreditCards_new(mSpinCreditCards,this);
        }
        else
            myapp.setAdaptCreditCards(mSpinCreditCards,this);

        mTRowCreditCards = (TableRow)findViewById(R.id.trow_creditcards);
        mSpinBankBooks = (Spinner)findViewById(R.id.spin_bankbooks);

        if(((MyApp)getApplication()).isUseNewLayOut)
            myapp.setAdaptBankBooks_new(mSpinBankBooks,this);
        else
            myapp.setAdaptBankBooks(mSpinBankBooks,this);


        mTRowBankBooks = (TableRow)findViewById(R.id.trow_bankbooks);

        mEdtAmt = (EditText)findViewById(R.id.txt_amt);
        mEdtAmt.setOnEditorActionListener(mEditorActionListener);
        mEdtAmt.addTextChangedListener(amtTxtWatcher);

        mEdtDc  = (EditText)findViewById(R.id.txt_dc);
        mEdtDc.setOnEditorActionListener(mEditorActionListener);
        mEdtDc.addTextChangedListener(txtDcWatcher);

        // When the currency has decimal places, the amount accepts a decimal point and a sign,
        // while the discount accepts a decimal point but no sign.
        if (myapp.getWonDecNum() > 0) {
            mEdtAmt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            mEdtDc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        mTRowBigo = (TableRow)findViewById(R.id.trow_bigo);
        mEdtBigo = (EditText)findViewById(R.id.txt_bigo);

        // 입금액 초기 포커스
        mEdtAmt.setFocusableInTouchMode(true);
        // Focus goes to the amount so that PreBalnTask's selectAll leaves the prefilled value
        // ready to be typed over.
        mEdtAmt.requestFocus();
        // 소프트키패드 바로 올라오게 하려면 포커스를 주고 아래의 인보크가 필요함
        InputMethodManager imt = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imt.showSoftInput(mEdtAmt, 0);

        mBtnSave = (Button)findViewById(R.id.btn_save);
        mBtnDel  = (Button)findViewById(R.id.btn_del);

        if(((MyApp)getApplication()).isUseNewLayOut)
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);

        // 할인율
        EditTextPercentDC = (EditText)findViewById(R.id.txt_dc_percent);
        ButtonPercentDC = (Button)findViewById(R.id.btn_aply);
        // Applies or clears a percentage discount, using the percent field and the current amount
        // text.
        ButtonPercentDC.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                aplyPercentDc();
            }
        });

        TableRowSaleTotNoTax = (TableRow)findViewById(R.id.TableRowSaleTotNoTax);
        EditTextSaleTotNoTax = (EditText)findViewById(R.id.txt_amt_noTax);

        TableRowFee = findViewById(R.id.TableRowFee);
        EditTextFee = findViewById(R.id.txt_fee);
        EditTextFee.addTextChangedListener(feeTxtWatcher);
        // Initial fee row state. The spinner listener re-evaluates it on every later selection.
        if(mSpinType.getSelectedItemPosition() != 2)
            TableRowFee.setVisibility(View.GONE);
        else
            TableRowFee.setVisibility(View.VISIBLE);

    }



    // 인텐트 값 읽기, 필수값이 없으면 false 리턴
    private boolean initGetIntent() {
        Intent intent = getIntent();
        // Defaults to 1 (receipt) when the extra is absent. The tax total is read here and read
        // again in add mode.
        mBizMode = intent.getIntExtra("bizmode",1);
        mTotTax = intent.getIntExtra("recvtaxtot",0);
        BizName = BizCodes.getNameRecvPay(mBizMode);

        // 상단 툴바 로고 및 제목 색상 설정
        if(((MyApp)getApplication()).isUseNewLayOut){
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }

        // Payment mode relabels the summary rows in place of the receipt wording from the layout.
        if( mBizMode == 0 ){//출금
            TextView txtLblPrevBaln = (TextView)findViewById(R.id.lbl_prebaln);
            txtLblPrevBaln.setText("전미불:");

            txtLblPrevBaln = (TextView)findViewById(R.id.lbl_saletot);
            txtLblPrevBaln.setText("당일매입:");

            txtLblPrevBaln = (TextView)findViewById(R.id.lbl_recvtot);
            txtLblPrevBaln.setText("당일출금:");

            txtLblPrevBaln = (TextView)findViewById(R.id.lbl_curbaln);
            txtLblPrevBaln.setText("현미불:");

            txtLblPrevBaln = (TextView)findViewById(R.id.lbl_amt);
            txtLblPrevBaln.setText(BizName+"액:");
        }


        // Deal date is required. The toast is left out for the spp-r215 device, but the method
        // still returns false and the activity finishes.
        if (!intent.hasExtra("dealdate")) {
            if(!m_deviceKind.contains("spp-r215"))
                MJToast.Show(getApplicationContext(),"거래일자 값이 넘어오지 않았습니다.");
            return false;
        }
        mTblRecvNew.dealdate = intent.getStringExtra("dealdate");

        if (!intent.hasExtra("ccode")) {
            MJToast.Show(getApplicationContext(),"거래처 코드 값이 넘어오지 않았습니다."); return false;
        }
        mTblRecvNew.ccode = intent.getStringExtra("ccode");
        // Fee defaults to 0. "deallistno" is optional, so without it dealidx keeps the TblRecv
        // default.
        mTblRecvNew.fee = intent.getDoubleExtra("fee", 0);
        if(intent.hasExtra("deallistno"))  mTblRecvNew.dealidx = intent.getStringExtra("deallistno");
        mTblCust.code = intent.getStringExtra("ccode");


        // Add mode starts PreBalnTask asynchronously, so its balance and prefill arrive after
        // onCreate has returned.
        mSaveMode = intent.getCharExtra("saveMode", ' ');
        switch (mSaveMode) {
            case 'A':  // 입력모드
                if( !initGetIntentAddMode(intent) ) return false;
                new PreBalnTask().execute();
                break;
            case 'E':  // 수정모드
                if( !initGetIntentEditMode(intent) ) return false;
                break;
            default:
                MJToast.Show(getApplicationContext(),"저장구분 값이 넘어오지 않았습니다.");
                return false;
        }


        // pt_index 1 is what enables point updates in SaveTask and DelTask. pt_cash and pt_card
        // are the per-100 rates used by saveDb.
        mTblCust.pt_index = intent.getIntExtra("pt_index", 0);
        mTblCust.pt_cash = intent.getDoubleExtra("pt_cash", 0);
        mTblCust.pt_card = intent.getDoubleExtra("pt_card", 0);

        mScreenType = intent.getStringExtra("screenType");


        // 저장된 결제형태를 기본값으로 사용
        if(mSaveMode == 'A' && mSharePref.getBoolean("SavePaymentSetting", false)){
            int int_SavePaymentSpinner = 0;
            int_SavePaymentSpinner = mSharePref.getInt("receive_payment_type", 0);

            mSpinType.setSelection(int_SavePaymentSpinner);
        }

        mSaleTotNotax = intent.getDoubleExtra("saletotNoTax", 0);

        mDutyFree = intent.getDoubleExtra("saletotNoTax", 0);

        // 잔여미수금 라벨
        if( mBizMode == 0 ){//출금
            TextViewLeftOverMisu.setText("잔여미불금:");
        }
        else{
            TextViewLeftOverMisu.setText("잔여미수금:");
        }

        return true;
    }

    /**
     * Sets the title, then shows the day's sale total and the sum of the day's receipts and
     * discounts. It always returns true.
     */
    private boolean initGetIntentAddMode(Intent intent) {
        // 입금/출금에 따라 타이틀을 바꾸려고 함
        if( mBizMode == 0 ) {
            setTitle(getTitle() + " - 출금등록");
            if(((MyApp)getApplication()).isUseNewLayOut)
                mTopToolbar.setTitle(" - 출금등록");
        }
        else {
            setTitle(getTitle() + " - 입금등록");
            if(((MyApp)getApplication()).isUseNewLayOut)
                mTopToolbar.setTitle(" - 입금등록");
        }

        mTotSale = intent.getDoubleExtra("saletot", 0);	// 당일 거래액 합계
        mTxtSaleTot.setText(myapp.getWonFormat(mTotSale));

        mTotTax = intent.getIntExtra("recvtaxtot",0);

        // Zero totals leave their text views unset. If both are zero, mTotRecv stays 0 and the
        // totals row is not shown. For example, 30,000 received with 2,000 discount gives mTotRecv
        // 32,000 and shows the row.
        double d = intent.getDoubleExtra("recvamttot",0);	// 당일입금액
        if (d != 0 ) {
            mTotRecv += d;
            mTxtRecvTot.setText(myapp.getWonFormat(d));
        }

        d = intent.getDoubleExtra("recvdctot",0);	// 당일결제할인
        if (d != 0) {
            mTotRecv += d;
            mTxtRecvDcTot.setText(myapp.getWonFormat(d));
        }
        if (mTotRecv != 0)
            ( (LinearLayout)findViewById(R.id.layout_recvtot)).setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Loads the existing record from the extras, locks the type, and applies the write and delete
     * permissions. It returns false when code, type or subcode is missing.
     */
    private boolean initGetIntentEditMode(Intent intent) {

        // 입금/출금에 따라 타이틀을 바꾸려고 함
        if( mBizMode == 0 ) {
            setTitle(getTitle() + " - 출금수정");
            if(((MyApp)getApplication()).isUseNewLayOut)
                mTopToolbar.setTitle(" - 출금수정");
        }
        else {
            setTitle(getTitle() + " - 입금수정");
            if(((MyApp)getApplication()).isUseNewLayOut)
                mTopToolbar.setTitle(" - 입금수정");
        }

        // edit모드에서는 레이아웃 숨기기
        ((LinearLayout)findViewById(R.id.layout_prevbaln)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.layout_curbaln)).setVisibility(View.GONE);
        (findViewById(R.id.btn_del)).setVisibility(View.VISIBLE); // 수정모드일 경우만 삭제버튼 표시

        if(((MyApp)getApplication()).isUseNewLayOut) {

            ((LinearLayout) findViewById(R.id.layout_recvtot)).setBackgroundResource(0x00000000);
            ((LinearLayout) findViewById(R.id.layout_prevbaln)).setBackgroundResource(0x00000000);

            ((Button) findViewById(R.id.btn_del)).setPadding(110, 0, 110, 0);
            ((Button) findViewById(R.id.btn_save)).setPadding(110, 0, 110, 0);
        }

        // The type cannot be changed while editing, so dealtype stays what the extras gave.
        mSpinType.setEnabled(false); // 입금유형 콤보 비활성화

        if (!intent.hasExtra("code")) {
            MJToast.Show(getApplicationContext(),"전표코드 값이 넘어오지 않았습니다.");
            return false;
        }

        if (!intent.hasExtra("type")) {
            MJToast.Show(getApplicationContext(),"결제방법 값이 넘어오지 않았습니다.");
            return false;
        }

        if (!intent.hasExtra("subcode")) {
            MJToast.Show(getApplicationContext(),"결제정보 (subcode)가  넘어오지 않았습니다.");
            return false;
        }


        mTblRecvNew.nidx = intent.getIntExtra("code", 0);
        mTblRecvNew.dealtype = intent.getIntExtra("type", 0);

        // 입금유형 셋팅
        for (int i = 0; i < mRecvTypeVals.length; i++) {
            if (Integer.parseInt(mRecvTypeVals[i]) == mTblRecvNew.dealtype) {
                mSpinType.setSelection(i);
                break;
            }
        }

        // For card and bank types, the spinner is positioned by the stored code and the code and
        // name are then read back from the spinner, so the record holds what the spinner shows.
        switch (mTblRecvNew.dealtype) {
            case 0:  // 현금
                mTblRecvNew.subcode = intent.getStringExtra("subcode");
                mTblRecvNew.submemo = "";
                break;

            case 1:  // 신용카드
                ViewUtil.setSpinSelectByCode(mSpinCreditCards, intent.getStringExtra("subcode"));
                mTblRecvNew.subcode = ViewUtil.getSpinTextCode(myapp, mSpinCreditCards);
                mTblRecvNew.submemo = ViewUtil.getSpinTextName(mSpinCreditCards);
                break;

            case 2:  // 통장
                ViewUtil.setSpinSelectByCode(mSpinBankBooks, intent.getStringExtra("subcode"));
                mTblRecvNew.subcode = ViewUtil.getSpinTextCode(myapp, mSpinBankBooks);
                mTblRecvNew.submemo = ViewUtil.getSpinTextName(mSpinBankBooks);
                break;
        }

        mTblRecvNew.amount = intent.getDoubleExtra("amt", 0);
        mTblRecvNew.dc     = intent.getDoubleExtra("dc", 0);
        // mTotRecv starts at 0 in edit mode, so amount 10,000 with discount 500 gives both total
        // and mTotRecv 10,500.
        mTblRecvNew.total  = mTotRecv += mTblRecvNew.amount + mTblRecvNew.dc;

        mTblRecvNew.bigo = intent.getStringExtra("bigo");

        // These setText calls pass through the text watchers, which reformat the values and
        // recompute the remaining-balance display.
        mEdtAmt.setText(myapp.getWonFormat(mTblRecvNew.amount));
        mEdtDc.setText(myapp.getWonFormat(mTblRecvNew.dc));
        mEdtBigo.setText(mTblRecvNew.bigo);

        // The clone is taken only after every loaded field is set, so an unchanged save compares
        // equal in isValidate.
        mTblRecvOld = (TblRecv) mTblRecvNew.clone();
        // 권한에 따라 버튼 비활성화 (2: 쓰기, 3: 삭제)
        if(mBizMode == 0) {
            if(!myapp.newAuthz.GetValue("RecvPayManageUC_BUY", 2)) {
                mBtnSave.setEnabled(false);
            }

            if(!myapp.newAuthz.GetValue("RecvPayManageUC_BUY", 3)) {
                mBtnDel.setEnabled(false);
            }

        }
        else {
            if(!myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 2)) {
                mBtnSave.setEnabled(false);
            }

            if(!myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 3)) {
                mBtnDel.setEnabled(false);
            }

        }

        // 수수료
        EditTextFee.setText(myapp.getWonFormat(mTblRecvNew.fee));
        return true;
    }

    /**
     * Save runs immediately. Delete asks for confirmation first and starts DelTask only on the yes
     * button.
     */
    public void mOnClick (View v) {
        switch(v.getId()) {
            case R.id.btn_save: saveDb(); break;

            case R.id.btn_del:
                new AlertDialog.Builder(this)
                        .setTitle("삭제")
                        .setMessage("정말 삭제하시겠습니까?")
                        .setPositiveButton("예", new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                new DelTask().execute();
                            }
                        })
                        .setNegativeButton("아니오", null).show();
                break;
        }
    }

    /**
     * Copies the widgets into mTblRecvNew and checks them. On any problem it shows a message box
     * and returns false, so saveDb stops.
     */
    private boolean isValidate() {

        // 입금액이 비었으면 0으로
        if(TextUtils.isEmpty(mEdtAmt.getText().toString())){
            // The watcher is detached so writing "0" does not run the comma formatting and balance
            // update again.
            mEdtAmt.removeTextChangedListener(amtTxtWatcher);
            mEdtAmt.setText("0");
            mEdtAmt.addTextChangedListener(amtTxtWatcher);
        }

        mTblRecvNew.amount = ViewUtil.parseDouble(mEdtAmt, this,BizName+"액",myapp.getWonDecNum());
        mTblRecvNew.dc     = ViewUtil.parseDouble(mEdtDc, this, "할인액",myapp.getWonDecNum());
        // At least one of amount and discount must be non-zero. For example, 0 and 500 passes,
        // while 0 and 0 is rejected.
        if (mTblRecvNew.amount == 0 && mTblRecvNew.dc == 0 ) {
            ViewUtil.msgBox(this,"입금액 또는 할인금액이 입력되지 않았습니다."); return false;
        }
        mTblRecvNew.total = mTblRecvNew.amount + mTblRecvNew.dc;

        // dealtype is taken from the spinner position through mRecvTypeVals, so the widget order
        // decides the code saved.
        mTblRecvNew.dealtype = ViewUtil.getSpinValInt(mRecvTypeVals, mSpinType);
        mTblRecvNew.bigo = mEdtBigo.getText().toString();
        switch (mTblRecvNew.dealtype) {
            case 0:  // 현금
                mTblRecvNew.subcode = "";
                mTblRecvNew.submemo = "";
                break;

            case 1:  // 신용카드
                // A card account from the spinner is required only for outside entry. Terminal
                // payments get subcode and submemo from the card activity's result instead.
                if (mCardPaymentType == 2){
                    if (mSpinCreditCards.getCount() == 0) {
                        ViewUtil.msgBox(this,"[신용카드]를 선택해주세요. 최소 1개 이상의 신용카드 등록후 카드 입금처리가 가능합니다.");return false;
                    }
                    mTblRecvNew.subcode = ViewUtil.getSpinTextCode(myapp, mSpinCreditCards);
                    mTblRecvNew.submemo = ViewUtil.getSpinTextName(mSpinCreditCards);
                }
                break;

            case 2:  // 통장
                if (mSpinBankBooks.getCount() == 0) {
                    ViewUtil.msgBox(this,"[은행계좌]를 선택해주세요. 최소 1개 이상의 은행계좌 등록후 통장 입금처리가 가능합니다.");return false;
                }
                mTblRecvNew.subcode = ViewUtil.getSpinTextCode(myapp, mSpinBankBooks);
                mTblRecvNew.submemo = ViewUtil.getSpinTextName(mSpinBankBooks);
                // 수수료 처리
                if(!TextUtils.isEmpty(EditTextFee.getText().toString())){
                    String feeStr = EditTextFee.getText().toString();
                    feeStr = feeStr.replaceAll(",","");
                    mTblRecvNew.fee = Double.parseDouble(feeStr);
                }
                break;
        }

        // 수정모드에서 변경된 내용이 없으면 저장하지 않음
        if (mSaveMode == 'E' && mTblRecvNew.equals(mTblRecvOld)) {
            ViewUtil.msgBox(this,"수정된 내용이 없습니다."); return false;
        }

        return true;
    }

    /**
     * Computes points, then branches: a terminal card payment goes to startCardPaymentAct, and
     * everything else goes straight to SaveTask.
     */
    private void saveDb() {
        if (!isValidate()) return;

        if ( myapp.getUsePointOption() ) {
            if( mSpinType.getSelectedItemPosition() != 1 ) {
                // Points are amount/100 times the rate, the card rate for the card position and
                // the cash rate otherwise. For example, 50,000 at a cash rate of 2 gives 1,000.
                mSavePoint = (mTblRecvNew.amount / 100) * mTblCust.pt_cash;
            } else {
                mSavePoint = (mTblRecvNew.amount / 100) * mTblCust.pt_card;
            }
            if ( mSaveMode == 'E' ) {
                try {
                    // Waits on the task for the point stored with the existing record. If that
                    // fails, mOldSavePoint keeps its previous value.
                    mOldSavePoint = new GetOldPointTask().execute().get();// 잇던 포인트
                }catch (Exception e){

                }
            }
            // Both point values are handed to MyApp before either save path runs.
            myapp.SetNewPoint(mSavePoint);
            myapp.SetOldPoint(mOldSavePoint);
        }

        if(mCardPaymentType == 1){
            startCardPaymentAct();
        }
        else  new SaveTask().execute();
    }

    /**
     * Each selection resets to outside entry, then shows the row that matches the type. The card
     * type in add mode also asks how the card is paid.
     */
    private AdapterView.OnItemSelectedListener mItemSelectedListener
            = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            mCardPaymentType = OUTSIDE_PAYMENT;

            switch (position) {
                case 0:
                    mTRowCreditCards.setVisibility(View.GONE);
                    mTRowBankBooks.setVisibility(View.GONE);
                    mTRowBigo.setVisibility(View.VISIBLE);
                    break;
                case 1:  // 신용카드
                    mTRowCreditCards.setVisibility(View.VISIBLE);
                    mTRowBankBooks.setVisibility(View.GONE);
                    mTRowBigo.setVisibility(View.GONE);

                    if (mSaveMode != 'E') selectCardPaymentType(); // 수정모드는 기존 입금을 고칠 뿐 새 카드결제를 하지 않음
                    break;

                case 2:  // 통장이체
                    mTRowCreditCards.setVisibility(View.GONE);
                    mTRowBankBooks.setVisibility(View.VISIBLE);
                    mTRowBigo.setVisibility(View.VISIBLE);
                    break;
            }
            // 통장이체일 때만 수수료 표시
            if(position != 2){
                TableRowFee.setVisibility(View.GONE);
            }
            else
                TableRowFee.setVisibility(View.VISIBLE);

        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * With the "van" method, choosing only happens when a card device is enabled. "Device only"
     * sets terminal payment at once, otherwise a dialog asks. The PG method checks its own "device
     * only" flag. Pressing '외부' in the dialog keeps outside entry.
     */
    private void selectCardPaymentType(){
        String method = mSharePref.getString("payment_method", "van");

        if (method.equals("van")) {   // van사 선택
            if (mSharePref.getBoolean("is_use_card_device", false)) {
                if (mSharePref.getBoolean("is_use_card_device_only", false)){
                    mCardPaymentType = INSIDE_PAYMENT;
                    mTRowCreditCards.setVisibility(View.GONE);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("카드 결제 구분")
                            .setMessage("단말기로 결제하시려면 '내부'\n직접 입력하시려면 '외부'를 선택해주세요.")
                            .setPositiveButton("내부", new android.content.DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    mCardPaymentType = INSIDE_PAYMENT;
                                    mTRowCreditCards.setVisibility(View.GONE);
                                }
                            })
                            .setNegativeButton("외부", null).show();
                }
            }
        } else {                      // PG사 선택
            if (mSharePref.getBoolean("pg_is_use_card_device_only", false)){
                mCardPaymentType = INSIDE_PAYMENT;
                mTRowCreditCards.setVisibility(View.GONE);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("카드 결제 구분")
                        .setMessage("단말기로 결제하시려면 '내부'\n직접 입력하시려면 '외부'를 선택해주세요.")
                        .setPositiveButton("내부", new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                mCardPaymentType = INSIDE_PAYMENT;
                                mTRowCreditCards.setVisibility(View.GONE);
                            }
                        })
                        .setNegativeButton("외부", null).show();
            }
        }
    }

    /**
     * Warns before charging when the amount differs from the prefill basis: the current balance
     * for setting "0" and the sale total for "1". Setting "2" never warns.
     */
    private void startCardPaymentAct() {
        String str = mEdtAmt.getText().toString();
        double price = 0.0d;
        // Commas are stripped before parsing, so "50,000" gives 50000.0.
        price = Double.parseDouble(str.replaceAll(",", ""));
        mIsDiffPrice = false;
        String strMsg = null;

        // 입금액 기본값 설정
        String str_empty_amount;
        str_empty_amount = mSharePref.getString("recv_input_amt_empty", "0");

        // 현재 미불값과 적용된 입금액과 다를경우 메세지 전달
        if(str_empty_amount.equals("0")){
            // The comparison is exact. For example, with a balance of 52,000 and a typed 50,000
            // the confirmation shows both figures, and only '예' continues to ContinuCard.
            if(!(price == mCurBlan))
                mIsDiffPrice = true;

            if(mIsDiffPrice){
                strMsg = "총미수금 : " + myapp.getWonFormat(mCurBlan)+"원\n";
                strMsg += "수정된 입금액 : " + mEdtAmt.getText().toString()+"원\n";
                strMsg += "이대로 카드결제를 진행하시겠습니까?";
            }
        }
        // 전표총합계와 적용된 입금액과 다를경우 메세지 전달
        else if(str_empty_amount.equals("1")){
            if(!(price == mTotSale))
                mIsDiffPrice = true;

            if(mIsDiffPrice){
                strMsg = "전표합계 : " + myapp.getWonFormat(mTotSale)+"원\n";
                strMsg += "수정된 입금액 : " + mEdtAmt.getText().toString()+"원\n";
                strMsg += "이대로 카드결제를 진행하시겠습니까?";
            }
        }
        else if(str_empty_amount.equals("2")){

        }

        // 결제금액을 수정 했을 때
        if(mIsDiffPrice)
            new AlertDialog.Builder(this)
                .setTitle("카드결제")
                .setMessage(strMsg)
                .setPositiveButton("예", new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ContinuCard();
                    }
                })
                .setNegativeButton("아니오", null).show();
        // 결제금액을 수정하지 않았을 때
        else
            ContinuCard();


    }



    /**
     * Resolves the card company name into a credit_card nidx. It uses the first matching row, or
     * inserts a new row and takes the nidx from the reply. Errors are swallowed, and the task
     * always returns null.
     */
    private class FindCrCard extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = null;

            try {
                // SQL 문자열 안에 넣기 위해 따옴표와 역슬래시 이스케이프
                String cardName = mTblRecvNew.submemo.trim().replace("\\", "\\\\").replace("'", "''");
                String query = "SELECT * FROM credit_card AS s WHERE s.name = '" + cardName + "'";

                JSONArray jsarray = WebUtil.getJSArraySQL(query);

                // A null result from the lookup is treated as no match, which leads to inserting
                // the name with biztype 1 and the current employee as creator.
                if (jsarray == null) {
                    String sql = "";
                    sql += "INSERT INTO `credit_card` (`ocode`, `biztype`, `name`, `data_created`, `data_creator`, `data_updated`, `data_updater`) VALUES (";
                    sql += myapp.getOfcCode() + ",";
                    sql += 1 + ",";
                    sql += "'" + cardName + "',";
                    sql += "NOW()" + ",";
                    sql += myapp.getEmpCode() + ",";
                    sql += "NOW()" + ",";
                    sql += myapp.getEmpCode() + ")";

                    String res = WebUtil.getSqlExec(sql);
                    // Success replies start with "[ok]" and carry the new key after ";nidx=". An
                    // empty key leaves subcode as the card activity set it.
                    if(res.startsWith("[ok]")){
                        String nidx = WebUtil.parseData(res, ";nidx=", RecvEditAct.this);

                        if (!TextUtils.isEmpty(nidx)) {
                            mTblRecvNew.subcode = nidx;
                            mTblRecvNew.submemo = mTblRecvNew.submemo.trim();
                        }
                    }
                } else  {
                    mTblRecvNew.subcode = jsarray.getJSONObject(0).getString("nidx");
                    mTblRecvNew.submemo = mTblRecvNew.submemo.trim();
                }

            } catch (Exception ignored) {}

            return result;
        }
    }

    /**
     * Picks the card activity by device kind: exact "ksnet_btic0", then "spp-r215"
     * (case-sensitive), then xpda and pm500 (case-insensitive). Any other kind starts nothing.
     */
    private void ContinuCard(){
        String str_empty_amount;
        str_empty_amount = mSharePref.getString("recv_input_amt_empty", "0");

        MyApp.screenType = "";

        if(str_empty_amount.equals("0")) {

        } else if(str_empty_amount.equals("1")){

        }

        String str = mEdtAmt.getText().toString();
        double priceOrig = 0.0d;

        // The typed amount before any rounding, sent as "priceOrig".
        priceOrig = Double.parseDouble(str.replaceAll(",", ""));
        if(m_deviceKind.equals("ksnet_btic0")) {
            MJToast.Show(getApplicationContext(),"VAN 결제를 사용합니다.");
            Intent intent = new Intent(RecvEditAct.this, KscicCardPaymentAct.class);
            intent.putExtra("dealidx", mTblRecvNew.dealidx);
            intent.putExtra("process_state", 21);
            // The amount is cast to int, so 10500.7 is sent as "10500".
            intent.putExtra("payment_sum", String.valueOf((int)mTblRecvNew.amount));
            intent.putExtra("payment_tax", String.valueOf(mTotTax));
            // The previous balance is sent as its formatted display text, commas included.
            intent.putExtra("payment_baln_sum", mTxtPreBaln.getText().toString());
            intent.putExtra("screenType", mScreenType);
            startActivityForResult(intent, 21);
        }
        else if(m_deviceKind.contains("spp-r215")){
            MJToast.Show(getApplicationContext(), "VAN 결제를 사용합니다.");
            Intent intent = new Intent(this, BixolonCardPaymentAct.class);
            intent.putExtra("payment_tax", String.valueOf(mTotTax));

            intent.putExtra("payment_baln_sum", mTxtPreBaln.getText().toString());
            intent.putExtra("process_state", 21); // 전표타입 21
            intent.putExtra("payment_sum", String.valueOf((int)mTblRecvNew.amount));
            intent.putExtra("screenType", mScreenType);

            // 프린트 명세서용 데이터
            myapp.setBxBizmode(String.valueOf(mBizMode));
            myapp.setBxDealDate(mTblRecvNew.dealdate);
            myapp.setBxDeallistNo(mTblRecvNew.dealidx);

            myapp.setBxCcode(mTblRecvNew.ccode);
            myapp.setBxType(String.valueOf(mTblRecvNew.dealtype));
            myapp.setBxSubCode(""); // 결제정보 코드
            myapp.setBxSubMemo(""); // 결제정보 메모
            myapp.setBxAmount(String.valueOf(mTblRecvNew.amount)); // 입금액
            myapp.setBxDc(String.valueOf(mTblRecvNew.dc));
            myapp.setBxSavePoint(String.valueOf(mTblRecvNew.savepoint));
            myapp.setBxUsePoint(String.valueOf(mTblRecvNew.usepoint));
            myapp.setBxBigo(mTblRecvNew.bigo);

            intent.putExtra("mDutyFree", mDutyFree);

            // Flags a same-day settlement when the amount equals the day's sale total or any
            // discount is set. For example, sale 30,000 with amount 30,000 gives true, and amount
            // 20,000 with no discount gives false.
            if(mTblRecvNew.amount == mTotSale || mTblRecvNew.dc != 0){
                intent.putExtra("TodaySaleReceive", true);
            } else {
                intent.putExtra("TodaySaleReceive", false);
            }
            intent.putExtra("mIsDiffPrice", mIsDiffPrice);
            intent.putExtra("priceOrig", priceOrig);

            startActivity(intent);
            finish();
        } else if (m_deviceKind.toLowerCase().contains("xpda")) {
            MJToast.Show(getApplicationContext(), "VAN 결제를 사용합니다.");


            myapp.setBxBizmode(String.valueOf(mBizMode));
            myapp.setBxDealDate(mTblRecvNew.dealdate);
            myapp.setBxDeallistNo(mTblRecvNew.dealidx);

            myapp.setBxCcode(mTblRecvNew.ccode);
            myapp.setBxType(String.valueOf(mTblRecvNew.dealtype));
            myapp.setBxSubCode("");
            myapp.setBxSubMemo("");
            myapp.setBxAmount(String.valueOf(mTblRecvNew.amount));
            myapp.setBxDc(String.valueOf(mTblRecvNew.dc));
            myapp.setBxSavePoint(String.valueOf(mTblRecvNew.savepoint));
            myapp.setBxUsePoint(String.valueOf(mTblRecvNew.usepoint));
            myapp.setBxBigo(mTblRecvNew.bigo);

            Intent intent = new Intent(this, XPDACardPaymentAct.class);
            intent.putExtra("payment_tax", String.valueOf(mTotTax));
            intent.putExtra("payment_baln_sum", mTxtPreBaln.getText().toString());
            intent.putExtra("process_state", 21);
            intent.putExtra("payment_sum", String.valueOf((int)mTblRecvNew.amount));
            intent.putExtra("screenType", mScreenType);

            if(mTblRecvNew.amount == mTotSale || mTblRecvNew.dc != 0){
                intent.putExtra("TodaySaleReceive", true);
            } else {
                intent.putExtra("TodaySaleReceive", false);
            }

            intent.putExtra("mDutyFree", mDutyFree);
            intent.putExtra("mIsDiffPrice", mIsDiffPrice);
            intent.putExtra("priceOrig", priceOrig);
            startActivity(intent);
            finish();
        } else if (m_deviceKind.toLowerCase().contains("pm500")){
            MJToast.Show(getApplicationContext(), "VAN 결제를 사용합니다.");

            myapp.setBxBizmode(String.valueOf(mBizMode));
            myapp.setBxDealDate(mTblRecvNew.dealdate);
            myapp.setBxDeallistNo(mTblRecvNew.dealidx);

            myapp.setBxCcode(mTblRecvNew.ccode);
            myapp.setBxType(String.valueOf(mTblRecvNew.dealtype));
            myapp.setBxSubCode("");
            myapp.setBxSubMemo("");
            myapp.setBxAmount(String.valueOf(mTblRecvNew.amount));
            myapp.setBxDc(String.valueOf(mTblRecvNew.dc));
            myapp.setBxSavePoint(String.valueOf(mTblRecvNew.savepoint));
            myapp.setBxUsePoint(String.valueOf(mTblRecvNew.usepoint));
            myapp.setBxBigo(mTblRecvNew.bigo);

            Intent intent = new Intent(this, PM500CardPaymentActivity.class);
            intent.putExtra("payment_tax", String.valueOf(mTotTax));
            intent.putExtra("payment_baln_sum", mTxtPreBaln.getText().toString());
            intent.putExtra("process_state", 21);
            intent.putExtra("payment_sum", String.valueOf((int)mTblRecvNew.amount));

            // Request code 45: the PM500 result only closes this screen with RESULT_OK.
            startActivityForResult(intent, 45);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return; // 오류가 났거나 강제로 취소한 경우

        switch (requestCode) {
            case 21:
                // Request 21 (KSNET) fills the card company from the result and then saves.
                mTblRecvNew.subcode = data.getStringExtra("card_company_code");
                mTblRecvNew.submemo = data.getStringExtra("card_company_name");

                if (mTblRecvNew.bigo == null)
                    mTblRecvNew.bigo = "";
                // The approval number is put in front of the memo, so memo "note" with approval
                // "123" becomes "123,note", and an empty memo becomes "123,".
                mTblRecvNew.bigo = data.getStringExtra("auth_number") + "," + mTblRecvNew.bigo;
                // 카드사 코드 조회 또는 등록 (execute() runs the tasks one after another, so SaveTask saves the code found)
                try {
                    new FindCrCard().execute();
                } catch (Exception ignored) {}
                new SaveTask().execute();
                break;
            case 41:
                mTblRecvNew.subcode = data.getStringExtra("card_company_code");
                mTblRecvNew.submemo = data.getStringExtra("card_company_name");

                if (mTblRecvNew.bigo == null)
                    mTblRecvNew.bigo = "";
                mTblRecvNew.bigo = data.getStringExtra("auth_number") + "," + mTblRecvNew.bigo;
                new SaveTask().execute();
                break;
            case 45: // pm500
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void startCardSignAct(final Intent data) {

    }

    /**
     * Regroups the integer part with commas and keeps any decimal tail only when the currency has
     * decimals. For example, "1234567.5" becomes "1,234,567.5" and "-1234" becomes "-1,234". Text
     * that cannot be parsed as a long, such as "-" or "12.5" with no decimals, yields "".
     */
    private String makeStringComma(String str) {
        try {
            str = str.replace(",", "");
            String dotPoint="";
            if (myapp.getWonDecNum() > 0) {
                if (str.contains(".")) {
                    dotPoint =str.substring( str.indexOf("." ));
                    str = str.substring(0, str.indexOf(".")); // 정수 부분만 넘김
                }
            }
            // An empty integer part returns "", so ".5" loses its decimal tail.
            if (str.length() == 0)
                return "";
            long value = Long.parseLong(str);
            DecimalFormat format = new DecimalFormat("###,###");
            String strTmp = format.format(value);
            if (myapp.getWonDecNum() > 0) {
                if (!TextUtils.isEmpty(dotPoint))
                    return strTmp+dotPoint;
                else
                    return strTmp;
            } else
                return strTmp;

        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
    }

    private TextView.OnEditorActionListener mEditorActionListener
            = new TextView.OnEditorActionListener() {

        // Any IME action above IME_NULL on the amount or discount field saves. Returning false
        // lets the editor's default action run as well.
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId > EditorInfo.IME_NULL) {
                switch (v.getId()) {
                    case R.id.txt_amt:
                    case R.id.txt_dc:
                        saveDb();
                    case R.id.txt_fee:
                        break;
                }
            }
            return false;
        }
    };

    // 할인율 적용
    private void aplyPercentDc(){
        if(TextUtils.isEmpty(EditTextPercentDC.getText().toString())) {
            EditTextPercentDC.setText("0");


            double priceStr = Double.parseDouble(mEdtAmt.getText().toString().replaceAll(",",""));
            double priceDc = Double.parseDouble(mEdtDc.getText().toString().replaceAll(",",""));

            if(myapp.GetOptDcRateType() == 1){
                priceStr = priceStr + priceDc;
            }

            // Both watchers are detached so these writes do not recompute from m_origAmt or
            // reformat a second time.
            mEdtAmt.removeTextChangedListener(amtTxtWatcher);
            mEdtAmt.setText(myapp.getWonFormat(priceStr));
            mEdtAmt.addTextChangedListener(amtTxtWatcher);

            mEdtDc.removeTextChangedListener(txtDcWatcher);
            mEdtDc.setText("0");
            mEdtDc.addTextChangedListener(txtDcWatcher);
        } else {
            double percentDc = Double.valueOf(mTotalPrice.replace(",","")) * Double.valueOf(EditTextPercentDC.getText().toString().replace(",","")) / 100;
            mEdtDc.setText(String.valueOf(Math.round(percentDc)));
        }
    }

    private TextWatcher txtDcWatcher = new TextWatcher() {
        private double old_dc; // 변경되기 전 할인액

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            if(!s.toString().equals(""))
                old_dc = ViewUtil.parseDouble(s,RecvEditAct.this, "할인액",myapp.getWonDecNum());
            else
                old_dc = 0;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 할인율 유형 1이면 입금액에서 할인액을 차감
            if(!TextUtils.isEmpty(s.toString())) {
                // With rate type 1 the amount becomes m_origAmt minus the discount, so 50,000 less
                // 2,000 shows 48,000. Other types only reformat the discount.
                double priceDc = ViewUtil.parseDouble(s.toString(), myapp.getWonDecNum());

                if(myapp.GetOptDcRateType() == 1) {
                    double priceStr = m_origAmt - priceDc;

                    // The discount is rewritten in formatted form with its own watcher detached,
                    // which stops this method from re-entering itself.
                    mEdtDc.removeTextChangedListener(txtDcWatcher);
                    mEdtDc.setText(myapp.getWonFormat(priceDc));
                    mEdtDc.addTextChangedListener(txtDcWatcher);

                    // Detaching amtTxtWatcher also skips its afterTextChanged, so m_origAmt keeps
                    // the base amount instead of taking the reduced one.
                    mEdtAmt.removeTextChangedListener(amtTxtWatcher);
                    mEdtAmt.setText(myapp.getWonFormat(priceStr));
                    mEdtAmt.addTextChangedListener(amtTxtWatcher);
                } else {
                    mEdtDc.removeTextChangedListener(txtDcWatcher);
                    mEdtDc.setText(myapp.getWonFormat(priceDc));
                    mEdtDc.addTextChangedListener(txtDcWatcher);
                }
            } else {
                // A cleared discount shows "0" and puts the amount back to the base m_origAmt.
                mEdtDc.removeTextChangedListener(txtDcWatcher);
                mEdtDc.setText("0");
                mEdtDc.addTextChangedListener(txtDcWatcher);

                mEdtAmt.removeTextChangedListener(amtTxtWatcher);
                mEdtAmt.setText(myapp.getWonFormat(m_origAmt));
                mEdtAmt.addTextChangedListener(amtTxtWatcher);
            }

            // 커서를 끝으로 이동
            mEdtDc.setSelection(mEdtDc.getText().toString().length());

            // Runs after both fields have settled so the remaining balance uses the final amount
            // and discount.
            UpdateLeftOverMisu();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher amtTxtWatcher = new TextWatcher() {

        // Last formatted text this watcher wrote. The watcher stays attached during its own
        // setText, and comparing against this value stops that nested call from formatting again.
        String sum = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s.toString())) {

                // 부호/구분자만 입력됐거나 동일한 결과가 또 호출되면 건너뜀
                if (!s.toString().equals(".") && !s.toString().equals("-") && !s.toString().equals(",") && !s.toString().equals("+")
                        && !s.toString().equals(sum)) {

                    // For example, typing "12345" stores "12,345" and writes it back. The nested
                    // call then sees "12,345", equal to sum, and skips.
                    sum = makeStringComma(s.toString());

                    // comma찍은 text를 Edittext에 적용
                    mEdtAmt.setText(sum);
                    // EditText의 커서를 항상 맨 뒤로 위치
                    Selection.setSelection(mEdtAmt.getText(), sum.length());
                }
            }
            else{
                // 비었을 때 0으로 설정
                mEdtAmt.removeTextChangedListener(this);
                mEdtAmt.setText("0");
                mEdtAmt.setSelection(s.toString().length());
                mEdtAmt.addTextChangedListener(this);
            }
            UpdateLeftOverMisu();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each user edit resets the discount base. For example, typing 40,000 makes m_origAmt
            // 40000, and a lone sign or separator makes it 0.
            mTotalPrice = s.toString();

            if(!TextUtils.isEmpty(mTotalPrice)) {
                if (s.toString().equals(".") || s.toString().equals("-") || s.toString().equals(",") || s.toString().equals("+") ) {
                    m_origAmt = 0;
                } else
                    m_origAmt = Double.parseDouble(mTotalPrice.replaceAll(",", ""));
            }

            if (s.toString().equals("0")){
                mEdtAmt.setSelection(mEdtAmt.getText().toString().length());
            }
        }
    };

    /**
     * Works like the amount watcher, but also stores the parsed fee in mTblRecvNew.fee. Empty text
     * gives a fee of 0.
     */
    private TextWatcher feeTxtWatcher = new TextWatcher() {

        String sum = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // A lone sign or separator is left as typed and does not change the stored fee.
            if (s.toString().equals(".") || s.toString().equals("-") ||s.toString().equals(",")||s.toString().equals("+") ) {
                return;
            }

            // 동일한 결과가 또 호출이됨 : 넘길 string
            if (s.toString().equals(sum)) {
                return;
            }

            sum = makeStringComma(s.toString());

            // comma찍은 text를 Edittext에 적용
            EditTextFee.setText(sum);
            mTblRecvNew.fee = TextUtils.isEmpty(sum) ? 0 : Double.parseDouble(sum.replaceAll(",", ""));
            // EditText의 커서를 항상 맨 뒤로 위치
            Selection.setSelection(EditTextFee.getText(), sum.length());
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    /**
     * Reads the slip's data_created and, when points apply, its saved point, then calls the delete
     * script. On success it returns result code 1 and finishes, then starts the point reversal and
     * the combined-payment cleanup.
     */
    private class DelTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(Void... args) {
            String[] value = {String.valueOf(mBizMode), String.valueOf(mTblRecvNew.nidx)};

            // data_created정보 가져옴
            if (mBizMode == 1) {    //입금
                String query;
                query = "SELECT data_created FROM receive WHERE nidx = " + mTblRecvNew.nidx;
                slip_data_created = WebUtil.getSqlResultString(query);
            } else {    // 출금
                String query;
                query = "SELECT data_created FROM payment WHERE nidx = " + mTblRecvNew.nidx;
                slip_data_created = WebUtil.getSqlResultString(query);
            }

            // 포인트 옵션이 선택되고 입금 그리고 포인트사용이 체크 일 때...
            if ( myapp.getUsePointOption() && mBizMode == 1 && mTblCust.pt_index == 1) {
                String query;
                query = "SELECT r.savepoint FROM receive AS r WHERE r.nidx = "+mTblRecvNew.nidx;
                mOldSavePoint = WebUtil.getSqlResultDouble(query);
            }


            // Sends bizmode and nidx to the delete script, whose reply starts with "[ok]" on
            // success.
            return WebUtil.getSqlFunc("sql_recv_del.php", value);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result.startsWith("[ok]")) {
                    MJToast.Show(getApplicationContext(), getString(R.string.succ_del));

                    // Result code 1, not the RESULT_OK that SaveTask returns, carrying
                    // data_created in the second call.
                    setResult(1);

                    Intent intent = new Intent();
                    intent.putExtra("slip_data_created", slip_data_created);
                    setResult(1, intent);

                    finish();
                }
                else {
                    new AlertDialog.Builder(RecvEditAct.this)
                            .setTitle("처리실패")
                            .setMessage(result)
                            .setPositiveButton("확인", null).show();
                }
            }finally {
                if (mProgDiag != null && mProgDiag.isShowing())
                    mProgDiag.dismiss();
                // These tasks start after finish(), which is why DelComplexNum checks isFinishing
                // before showing the dialog.
                if (result.startsWith("[ok]") && myapp.getUsePointOption() && mBizMode == 1 && mTblCust.pt_index == 1) {
                    new DeleteCustomersPoint().execute();
                }
                if (result.startsWith("[ok]")) new DelComplexNum().execute();	// 복합결제 체크
            }
        }
    }

    /**
     * 현재미불금 조회
     */
    private class PreBalnTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return mTblCust.refreshBaln(mBizMode);  // 미불 조회
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();
            // If the refresh fails, the balances and amount stay unset and mCurBlan stays 0.
            if (!result) return;

            mCurBlan = mTblCust.getBaln(mBizMode);
            // Previous balance is the current balance minus today's sales plus today's receipts.
            // For example, 80,000 - 30,000 + 5,000 = 55,000.
            mTxtPreBaln.setText(myapp.getWonFormat(mCurBlan - mTotSale + mTotRecv));
            mTxtCurBaln.setText(myapp.getWonFormat(mCurBlan));
            // 설정에 따라 입금액 기본값 지정
            try {
                if (mSharePref.getString("recv_input_amt_empty", "0").equals("0")) {
                    // This write runs amtTxtWatcher, which sets m_origAmt to the prefilled value.
                    mEdtAmt.setText(myapp.getWonFormat(mCurBlan));
                } else if (mSharePref.getString("recv_input_amt_empty", "0").equals("1")) {
                    mEdtAmt.setText(myapp.getWonFormat(mTotSale));
                } else if (mSharePref.getString("recv_input_amt_empty", "0").equals("2")) {
                    mEdtAmt.setText("0");
                }
            }catch (Exception e){
                // getString throws when the stored value is not a String. The preference is then
                // rewritten to "1" and a change flag is set.
                SharedPreferences.Editor editor = mSharePref.edit();
                editor.putString("recv_input_amt_empty", "1");	// '전체'를 기본값으로
                editor.putBoolean("recv_input_amt_empty_Change", true); // 기본값 변경 표시
                editor.commit();
                mEdtAmt.setText(myapp.getWonFormat(mTotSale)); // '전체'를 기본값으로
            }
            // Selecting everything lets the first keystroke replace the prefilled amount.
            mEdtAmt.selectAll();	// 입금액 전체 선택

            // 잔여미수금 계산
            UpdateLeftOverMisu();
        }
    }

    /**
     * 수정/삭제용 구 포인트 조회
     *
     */
    public class GetOldPointTask extends AsyncTask<Void, Void, Double> {
        @Override
        protected Double doInBackground(Void... params) {
            String sql;

            sql="SELECT r.savepoint FROM receive AS r WHERE r.nidx = "+mTblRecvNew.nidx;

            return WebUtil.getSqlResultDouble(sql);
        }
    }

    /**
     * 포인트 업데이트
     *  현재포인트 -= 구포인트
     *
     */
    public class DeleteCustomersPoint extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            String result = "";
            String sql;
            sql="UPDATE customers AS c SET c.cur_pt = c.cur_pt - " + mOldSavePoint + " WHERE c.code = " + toSqlString(mTblCust.code);
            result= WebUtil.getSqlExec(sql);
            return result;
        }
    }

    /**
     * 포인트 업데이트
     *  현재포인트 = 현재포인트 - 구포인트 + 새포인트
     *
     */
    private class UpdateCustomerPoint extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            String sql;

            if(!TextUtils.isEmpty(mEdtAmt.getText().toString())) {
                sql="UPDATE customers AS c SET c.cur_pt = c.cur_pt - "+mOldSavePoint+" + "+mSavePoint+" WHERE c.code = "+toSqlString(mTblCust.code);
                result= WebUtil.getSqlExec(sql);
            }

            return result;
        }
    }


    /**
     * Reads data_created for the current nidx, sends the 15 values to the insert or edit script,
     * and on success stores the fee and points before returning the record to the caller.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(Void... args) {

            // data_created정보 가져옴
            String query;
            if (mBizMode == 1) {    //입금
                query = "SELECT data_created FROM receive WHERE nidx = " + mTblRecvNew.nidx;
                slip_data_created = WebUtil.getSqlResultString(query);
            } else {    // 출금
                query = "SELECT data_created FROM payment WHERE nidx = " + mTblRecvNew.nidx;
                slip_data_created = WebUtil.getSqlResultString(query);
            }


            // bizmode, dealdate, ccode, ocode, dealidx/nidx, dealtype, subcode, submemo, amount, dc, savepoint, usepoint, emp, bigo, total
            String[] value = new String[15];
            value[0] = String.valueOf(mBizMode);
            value[1] = mTblRecvNew.dealdate;
            value[2] = mTblRecvNew.ccode;
            value[3] = myapp.getOfcCodeStr();
            // The fifth value is the deal list number for a new entry and the record's own nidx
            // for an edit.
            value[4] = (mSaveMode == 'A')? String.valueOf(mTblRecvNew.dealidx) : String.valueOf(mTblRecvNew.nidx);
            value[5] = String.valueOf(mTblRecvNew.dealtype);
            value[6] = mTblRecvNew.subcode;
            value[7] = mTblRecvNew.submemo;
            value[8] = String.valueOf(mTblRecvNew.amount);
            value[9] = String.valueOf(mTblRecvNew.dc);


            // The new point computed by saveDb, not the record's savepoint field.
            value[10] = String.valueOf(mSavePoint);
            value[11] = String.valueOf(mTblRecvNew.usepoint);
            value[12] = myapp.getEmpCode();
            value[13] = mTblRecvNew.bigo;
            value[14] = String.valueOf(mTblRecvNew.total);

            String script = (mSaveMode == 'A')? "sql_recv_ins.php" : "sql_recv_edit.php";

            return WebUtil.getSqlFunc(script, value);

        }

        @Override
        protected void onPostExecute(String result) {
            try{
                if (result.startsWith("[ok]")) {
                    try {

                        myapp.TargetKeyBoardHide(mEdtAmt);
                        myapp.ScreenKeyBoardHide(RecvEditAct.this);

                    } catch (Exception ignored) {

                    }

                    if (mSaveMode == 'A') {	// 신규입금일때만 받아옴
                        // In add mode the new nidx comes from ";code=" in the reply. If it is
                        // missing, the method returns with the screen still open and no success
                        // toast, and the finally block still closes the dialog.
                        String strPhone_number = WebUtil.parseData(result, ";code=", RecvEditAct.this);

                        if (strPhone_number == null)return;

                        mTblRecvNew.nidx = Integer.parseInt(strPhone_number);
                    }

                    // 통장이체일 때 수수료 저장
                    if(mSpinType.getSelectedItemPosition() == 2) {
                        try {
                            String re = new SaveFeeTask().execute().get();
                        } catch (Exception e) {

                        }
                    }

                    // The point update is started only for receipts from customers with pt_index 1
                    // when the point option is on, and it is not waited for.
                    if ( myapp.getUsePointOption() && mBizMode == 1 && mTblCust.pt_index == 1) {
                        try {
                            new UpdateCustomerPoint().execute();
                        }catch (Exception e){

                        }
                    }
                    MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
                    Intent intent = new Intent();
                    intent.putExtra("tblrecv", mTblRecvNew);

                    intent.putExtra("slip_data_created", slip_data_created);
                    // RESULT_OK plus the saved record and data_created tell the caller the save
                    // succeeded.
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    new AlertDialog.Builder(RecvEditAct.this)
                            .setTitle("처리실패")
                            .setMessage(result)
                            .setPositiveButton("확인", null).show();
                }
            }finally {
                if (mProgDiag != null && mProgDiag.isShowing())
                    mProgDiag.dismiss();
            }
        }
    }

    /**
     * 수수료 저장
     */

    private class SaveFeeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            String tblname = "";
            if(mBizMode == 0)
                tblname = "payment";
            else
                tblname = "receive";

            String sql = "UPDATE " + tblname + " AS r SET r.fee = " + mTblRecvNew.fee;
            sql += " WHERE";
            sql += " r.nidx = " + mTblRecvNew.nidx;
            result = WebUtil.getSqlExec(sql);
            return result;
        }
    }

    /**
     * @brief 복합결제시 모든 결제가 삭제 된 후 고유키 제거를 위한 클래스
     *
     */
    private class DelComplexNum extends AsyncTask<Void, Void, Boolean> {

        String mErrMsg;
        String mTable;

        @Override
        protected void onPreExecute() {
            // The message stays set on the shared progress dialog.
            mProgDiag.setMessage("복합결제 체크 진행중..");
            if (!isFinishing()) mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if(mBizMode == 0)
                mTable = "payment";
            else
                mTable = "receive";

            // Records with no deal list number are not part of a combined payment, so the task
            // reports success at once.
            if(mTblRecvNew.dealidx.equals(""))
                return true;

            // 남은 결제가 1개인지 조회
            if (!DelComplexYn()) {// 조회 실패 or 남은 갯수가 1개 아니면...
                return true;
            }

            if (!CompexNumDel()) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();
        }

        /**
         * @brief 해당 결제의 남은갯수 조회
         * @return 성공, 실패
         */
        private boolean DelComplexYn() {

            String query =  "select count(*) as cnt from "+mTable+" where dealidx = " + toSqlString(mTblRecvNew.dealidx);

            JSONArray jsarray = WebUtil.getJSArraySQL(query);

            if (jsarray == null) return false;

            try {
                int cnt =  jsarray.getJSONObject(0).getInt("cnt");
                // Any count other than 1, or an unreadable reply, counts as nothing to clear.
                if (cnt != 1) return false;
            } catch (JSONException e) {
                e.printStackTrace(); return false;
            }
            return true;
        }

        /**
         * @brief 복합결제 고유 키 삭제
         */
        private boolean CompexNumDel() {
            // Clears complexnum on every row with this dealidx, which after the count check is the
            // single remaining one.
            String sql = "update "+mTable;
            sql += " set";
            sql += " complexnum = ''";
            sql += " where ";
            sql += " dealidx = " + toSqlString(mTblRecvNew.dealidx);
            String result = WebUtil.getSqlExec(sql);
            if(result.startsWith("[ok]")){
                return true;
            }else
                return false;
        }

    }


    /**
     * Stores the last selected type position on every destroy, including in edit mode.
     * initGetIntent restores it for new entries when SavePaymentSetting is on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences.Editor ed = mSharePref.edit();
        ed.putInt("receive_payment_type", mSpinType.getSelectedItemPosition());
        ed.commit();

    }

    // SQL 문자열 리터럴로 변환 (따옴표와 역슬래시 이스케이프)
    private static String toSqlString(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    // 잔여미수금 계산
    // 적용된 입금액과 현재미불금 적을때마다 계산해줌
    private void UpdateLeftOverMisu(){
        try{
            double result = 0;
            double price = Double.parseDouble(mEdtAmt.getText().toString().replaceAll(",",""));
            double priceDc = Double.parseDouble(mEdtDc.getText().toString().replaceAll(",",""));

            // In edit mode mCurBlan is 0, so the result shows as negative.
            result = mCurBlan - (price + priceDc);
            EditTextLeftOverMisu.setText(myapp.getWonFormat(result));
        } catch(Exception e) {
            EditTextLeftOverMisu.setText("0");
            Log.e("UpdateLeftOverMisu", e.getMessage());
        }
    }
}
