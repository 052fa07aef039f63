/*
 * Edits one detail line of a buy or sale order: it shows a product, its box and piece quantities,
 * unit price, discount, supply amount, VAT and total, then writes the line to the server and hands
 * it back to the calling screen. Setup reads the launch extras; in add mode the passed product is
 * shown and PriceTask looks up its price and discounts, while in edit mode LoadTask reads the
 * stored line. Text watchers recompute the derived amounts through calcTotal and BizAmtVatTot
 * whenever quantity, price, discount, box price or total changes, and mIsLoaded keeps them idle
 * while fields are filled by code. Saving runs a fixed chain of checks and dialogs (credit limit,
 * low sale price, special price, special discount) that ends in SaveTask, which posts to server
 * scripts and returns the line as the activity result. Deleting confirms first, then runs DelTask.
 */
package co.briberix.jego3s;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblOrdD;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import com.google.android.material.internal.TextWatcherAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mTblOrdNew gathers the values that are sent. mTblOrdOld is the copy taken when an existing line
 * is loaded, so an edit that changes nothing can be refused.
 */
public class OrdEditProdAct extends Jego3SAppCompatActivity {
    /**
     * mEdtQnt holds the total quantity (boxes × pack size + pieces). It has no watcher of its own
     * and is always written by code from the box and piece fields.
     */
    private EditText mEdtQnt, mEdtPrice, mEdtDc, mEdtSup_Amt,
            mEdtVat, mEdtTot, mEdtBigo, mEdtPNorm, mEdtBoxQnt,
            mEdtPiceQnt, mEdtPName;
    private MyApp myapp;
    private ProgressDialog mProgDiag;
    /**
     * Chosen in initGetIntent from mBizMode: buy_ord_m/buy_ord_d when the mode is 0,
     * sale_ord_m/sale_ord_d otherwise. LoadTask and the box-price update read the detail table;
     * the consignee update writes the header table.
     */
    private String m_Table_m, m_Table_d;
    /**
     * Request code for the ProdFindAct search; onActivityResult matches on it.
     */
    private final int ACT_FIND_PROD = 0;
    /**
     * 'A' adds a line and 'E' edits one. initGetIntent rejects any other value from the intent, so
     * after setup only these two occur.
     */
    private char mSaveMode = ' ';
    private TblOrdD mTblOrdNew = new TblOrdD();
    private TblOrdD mTblOrdOld = new TblOrdD();
    /**
     * Set from the "tblprod" extra in add mode, from the search result in onActivityResult, or
     * rebuilt from the query in LoadTask. The watchers and calcTotal read its pack size and tax
     * mode.
     */
    private TblProd mTblProd;
    /**
     * The watchers return at once while this is false, so the code's own setText calls during
     * setup do not recompute amounts. Add mode sets it after DispProdInfo, edit mode after
     * LoadTask has filled every field.
     */
    private boolean mIsLoaded = false;
    private SharedPreferences mSharePref;
    /**
     * The customer parcel from the intent; its tax mode, discount rates, price numbers, balance
     * and credit limit feed pricing and the save checks.
     */
    private TblCust mTblCust;
    /**
     * The order date goes to BizPrice, to the special-DC date range check and to the new-header
     * insert. The delivery date is used for the event-price date range.
     */
    private String mOrdDate;
    private String mDelDate;
    /**
     * 0 selects buy (ordering) and any other value selects sale. It picks the tables, the customer
     * discount rate and price number, and is sent as the first value to every server script.
     */
    private int mBizMode = 1;
    /**
     * Copied from BizPrice.getPriceKind after a non-event price lookup. The value 1 makes
     * calcTotal apply the customer rate only when isUseSpecialPriceCustDc is on, and makes a "no"
     * to the special-price question run SetChangeNoPrice.
     */
    private int mPriceKind = 0;
    /**
     * When set in add mode, SaveTask adds the following existing values to the new ones and
     * updates row mSameExistedSeq through the edit script instead of inserting a new row.
     */
    Boolean mIsSameExisted = false; // 동일상품이 이미 등록되어 있는가?
    int mSameExistedSeq = 0;
    double mSameExistedQnt = 0;
    double mSameExistedBox = 0;
    double mSameExistedPice = 0;
    double mSameExistedAmt = 0;
    double mSameExistedTax = 0;
    double mSameExistedDc = 0;
    double mSameExistedTotal = 0;
    String mSameExistedBigo = null;
    /**
     * Taken from the newest special_dc row by setSpecialDc. When isSpecialDcInputType is off it is
     * a percentage that is turned into an amount of the line total; otherwise it is used as is.
     */
    private double mSpecialdc;
    /**
     * Product-category discount percentage read by setPclsDc. It is used only when the customer's
     * own rate for the current mode is zero.
     */
    private double mPclsdc;
    /**
     * Set by the price watcher and cleared wherever the code itself writes the price. It decides
     * whether the special-price question is asked and whether SaveTask updates the product's base
     * price.
     */
    private boolean mPriceChanged;
    /**
     * Set by the discount watcher and cleared after calcTotal or the special-price recalculation
     * writes the discount, so only a discount typed by the user leads to the special-discount
     * question.
     */
    private boolean mDcChanged;
    private boolean mIsAutoSaveMode;
    /**
     * Sum of flags chosen during save: 1 when the user makes the price a special price, 2 when the
     * user makes the discount a special discount. SaveTask sends it as a string, for example "3"
     * when both are chosen.
     */
    private int mPDChangedType;
    /**
     * Stays 0 until the user first changes the price; edit mode starts at 1. While it is 0 and the
     * discount is not folded into the total, calcTotal takes the customer discount off the unit
     * price itself.
     */
    private int mIsPriceCont = 0;
    /**
     * calcTotal clears this around its own write of the discounted price so the price watcher
     * ignores that write and does not recurse.
     */
    private boolean mIsPriceChange = true;
    private String mScannerKind = "";
    private EditText mEditTextProdcurQnt;
    private TableRow mTableRowProdcurQnt;
    private Toolbar mTopToolbar;
    private int mOfficeScode = 1;
    private int selectionEnd;
    /**
     * Set when a quantity field loses focus. The next calcTotal then keeps the typed box price
     * instead of rebuilding it from the unit price, and clears the flag.
     */
    private boolean mIsFocusQnt = false;

    /**
     * The customer balance for the current mode, read at save time for the credit-limit check.
     */
    private double mBalance = 0.0;
    private boolean IsEnter = false;
    /**
     * Read from the intent; when true, the credit-limit check in saveDb is skipped.
     */
    private boolean m_bPassLimitbaln = false;
    /**
     * Read from the intent. When true, SaveTask writes nothing to the server and reports success,
     * and the result also carries the product parcel.
     */
    private boolean mIsExtra = false;
    /**
     * Price-type label saved into sale_ord_d.pricetype on servers whose DB version is 74 or
     * higher. PriceTask sets it from the lookup, and the price watcher sets the manual-price label
     * when the user types while the price field has focus.
     */
    private String mPriceName = "";
    private boolean mIsFocusPrice = false;

    /**
     * The box-price title and field are shown only when the box-price add-on is on and the product
     * has a pack size above 0; otherwise both are hidden.
     */
    private TextView TextViewBoxPriceTitle;
    private EditText EditTextBoxprice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(((MyApp) getApplication()).isUseNewLayOut) setContentView(R.layout.ord_edit_prod_new);
        else setContentView(R.layout.ord_edit_prod);

        initActivityCommon();
        if (!initGetIntent()) {
            finish();
            return;
        }

        UpdateUI();
    }

    /**
     * With the "self_input_total_Price" preference the total can be typed. While the total has
     * focus only txtToTWatcher is attached, so the price and zero discount it writes back do not
     * run calcTotal and overwrite the typed total. When focus leaves, the usual watchers come
     * back. Without the preference the total field is locked.
     */
    private void UpdateUI( ){
        if(mSharePref.getBoolean("self_input_total_Price", false)){
            mEdtTot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        mEdtTot.requestFocus();
                        mEdtTot.selectAll();
                        mEdtTot.addTextChangedListener(txtToTWatcher);
                        mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                        mEdtDc.removeTextChangedListener(txtDcWatcher);

                        mEdtTot.requestFocus();
                        mEdtTot.selectAll();
                    }else{
                        mEdtTot.removeTextChangedListener(txtToTWatcher);
                        mEdtPrice.addTextChangedListener(txtPriceWatcher);
                        mEdtDc.addTextChangedListener(txtDcWatcher);
                    }
                }
            });
        }else{
            mEdtTot.setEnabled(false);
            mEdtTot.setFocusable(false);
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        mScannerKind = mSharePref.getString("scaner_kind", "none");

        if (myapp.isUseScanner()) {
            try {
                if (TextUtils.isEmpty(myapp.getDeviceName())) {
                    myapp.setDeviceName();
                }
                // The XPDA and PM90 scanners start only when the device name contains the matching
                // text; PM500 starts without a device check.
                if (mScannerKind.equals("XPDA")) {
                    if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                        MyApp.mXPDAScanner.InitObject();
                    }
                } else if (mScannerKind.equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                } else if (mScannerKind.equals("PM90")) {
                    if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                        PM90ScannerUtill.InitObject();
                    }
                }
            } catch (Exception ignored) {

            }
        }
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();

        }
    }

    /**
     * initViews reads both myapp and mSharePref, so they must be set first.
     */
    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        mEdtPName = findViewById(R.id.txt_prod_name);
        mEdtPName.addTextChangedListener(txtPNameWatcher);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);
        mEditTextProdcurQnt = findViewById(R.id.txt_prod_curQnt);
        mTableRowProdcurQnt = findViewById(R.id.TableRowProdCurQnt);
        if (!mSharePref.getBoolean("sale_show_stock", false)) {
            mTableRowProdcurQnt.setVisibility(View.GONE);
        }
        // A touch on the right-hand drawable of the product-name field opens the product search.
        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });


        mEdtPNorm = findViewById(R.id.txt_prod_norm);

        //   (카톤) 수량 채우기
        mEdtBoxQnt = findViewById(R.id.txt_boxqnt);
        mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
        mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);
        mEdtBoxQnt.setOnFocusChangeListener(txtQntFocusChangeListener);

        //   (개) 수량 채우기
        mEdtPiceQnt = findViewById(R.id.txt_piceqnt);
        mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
        mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);
        mEdtPiceQnt.setOnFocusChangeListener(txtQntFocusChangeListener);

        //   수량 채우기
        mEdtQnt = findViewById(R.id.txt_qnt);
        //   단가 채우기
        mEdtPrice = findViewById(R.id.txt_price);
        mEdtPrice.addTextChangedListener(txtPriceWatcher);
        mEdtPrice.setOnEditorActionListener(mEditorActionListener);
        mEdtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mIsFocusPrice = true;
                }else{
                    mIsFocusPrice = false;
                }
            }
        });
        // Without the "(PDA)BuySalePriceModify" permission the unit price cannot be typed and only
        // the looked-up price is used.
        if (!myapp.newAuthz.GetValue("(PDA)BuySalePriceModify", 0)) {
            mEdtPrice.setEnabled(false);
        }
        mTxtPriceName = findViewById(R.id.txt_price_name);

        //   계산금액 채우기
        mEdtTot = findViewById(R.id.txt_total);

        //   공급가 채우기
        mEdtSup_Amt = findViewById(R.id.txt_sup_amt);

        //   부가세 채우기
        mEdtVat = findViewById(R.id.txt_vat);

        //   DC 채우기
        mEdtDc = findViewById(R.id.txt_dc);
        mEdtDc.addTextChangedListener(txtDcWatcher);
        mEdtDc.setOnEditorActionListener(mEditorActionListener);

        mEdtBigo = findViewById(R.id.txt_bigo);

        // Only the piece field accepts decimals and a sign, and only when quantity decimals are
        // configured. Box counts are always parsed with 0 decimals.
        if (myapp.getQntDecNum() > 0) {
            mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        if (myapp.getPriDecNum() > 0) {
            mEdtPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        mEdtPiceQnt.requestFocus();

        if(myapp.isUseNewLayOut){
            //actionbar 세팅
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            final Drawable buttonImg = this.getResources().getDrawable(R.drawable.ic_top_log);
            mTopToolbar.setLogo(buttonImg);
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }

        TextViewBoxPriceTitle =  findViewById(R.id.TextViewBoxPriceTitle);
        EditTextBoxprice =  findViewById(R.id.txt_boxprice);
        EditTextBoxprice.addTextChangedListener(boxPriceWatcher);

    }

    /**
     * Runs when the box price is typed. The unit price becomes box price ÷ pack size and is
     * written with the price watcher detached, so calcTotal does not rebuild the box price. The
     * total is boxes × box price + pieces × unit price; for example box price 12000, pack 12, 2
     * boxes and 3 pieces gives unit price 1000 and total 24000 + 3000 = 27000.
     */
    private TextWatcher boxPriceWatcher = new TextWatcher() {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            double box_price = ViewUtil.parseDouble(EditTextBoxprice, myapp.getWonDecNum());
            double pice_price = box_price / mTblProd.packqnt;

            double boxqnt = ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum());
            double piceqnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());

            mEdtPrice.removeTextChangedListener(txtPriceWatcher);
            mEdtPrice.setText(myapp.getWonFormat(pice_price));
            mEdtPrice.addTextChangedListener(txtPriceWatcher);

            // Keeps the caret at the end of the rewritten price text.
            if (!TextUtils.isEmpty(mEdtPrice.getText().toString())) {
                mEdtPrice.setSelection(mEdtPrice.getText().toString().length());
            }

            double tot = (box_price * boxqnt) + (piceqnt * pice_price) ;

            mEdtTot.setText(myapp.getWonFormat(tot));

            // BizAmtVatTot turns the computed total into supply amount, VAT and total under the
            // customer and product tax modes.
            BizAmtVatTot v = new BizAmtVatTot(tot, mTblCust.taxmode,
                    mTblProd.taxmode);

            double dblAmt = v.getAmt();
            double dblTax = v.getTax();
            double dblTot = v.getTot();

            mEdtSup_Amt.setText(myapp.getWonFormat(dblAmt));
            mEdtVat.setText(myapp.getWonFormat(dblTax));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // 합계금액을 직접 입력하면 단가, 공급가, 부가세를 역산한다.
    private TextWatcher txtToTWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            double qnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
            double dblTotal = ViewUtil.parseDouble(mEdtTot, myapp.getWonDecNum());
            double dblPrice = qnt != 0 ? dblTotal / qnt : ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());

            BizAmtVatTot v = new BizAmtVatTot(dblTotal, mTblCust.taxmode,
                    mTblProd.taxmode);

            double dblAmt = v.getAmt();
            double dblTax = v.getTax();
            double dblTot = v.getTot();

            // The discount is reset to 0 with its watcher detached, so a typed total is never
            // reduced a second time.
            mEdtDc.removeTextChangedListener(txtDcWatcher);
            mEdtDc.setText("0");
            mEdtDc.addTextChangedListener(txtDcWatcher);

            mEdtSup_Amt.setText(myapp.getWonFormat(dblAmt));
            mEdtPrice.setText(myapp.getWonFormat(dblPrice));
            mEdtVat.setText(myapp.getWonFormat(dblTax));

            // The box price follows the new unit price (unit price × pack size) and is written
            // with its own watcher detached to avoid the reverse calculation.
            if (myapp.getAddonBoxPrice() && mTblProd.packqnt > 0) {
                double dblBoxPrice = dblPrice * mTblProd.packqnt;
                EditTextBoxprice.removeTextChangedListener(boxPriceWatcher);
                EditTextBoxprice.setText(myapp.getWonFormat(dblBoxPrice));
                EditTextBoxprice.addTextChangedListener(boxPriceWatcher);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher totWatcher = new TextWatcherAdapter() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
        }
    };


    /**
     * Only works with the "auto_calc_qnt" preference. Pieces at or above the pack size are carried
     * into boxes; for example pack 12, 1 box and 30 pieces becomes 3 boxes and 6 pieces, total 42.
     * With no pack size the total is just the pieces.
     */
    private void autoCalcQnt() {
        if (!mSharePref.getBoolean("auto_calc_qnt", false)) {
            return;
        }
        double qntBox = ViewUtil.parseDouble(mEdtBoxQnt, 0);
        double qntPice = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());

        if (mTblProd.packqnt > 0) {
            if (qntPice >= mTblProd.packqnt) {
                qntBox += (int) (qntPice / mTblProd.packqnt);
                qntPice %= mTblProd.packqnt;

                // These writes also fire txtQntWatcher once the screen is loaded. The explicit
                // total and calcTotal below also cover the case where nothing was carried.
                mEdtPiceQnt.setText(myapp.getQntFormat(qntPice));
                mEdtBoxQnt.setText(myapp.getQntFormat(qntBox));
            }
        }
        double dblQnt = (qntBox * mTblProd.packqnt) + qntPice;
        mEdtQnt.setText(myapp.getQntFormat(dblQnt));
        calcTotal();
    }

    /**
     * Returns false, after a toast, when a required extra is missing; onCreate then closes the
     * screen. Order number -1 is the "missing" marker, while 0 is accepted and makes SaveTask
     * create a new order header first.
     */
    private boolean initGetIntent() {
        Intent it = getIntent();
        Bundle b;

        mIsSameExisted = false; // 동일상품이 있으면 해당 필드에 더해준다. 없으면 append
        mSameExistedSeq = 0;
        mSameExistedQnt = 0;
        mSameExistedBox = 0;
        mSameExistedPice = 0;
        mSameExistedAmt = 0;
        mSameExistedTax = 0;
        mSameExistedDc = 0;
        mSameExistedTotal = 0;
        mSameExistedBigo = null;
        mIsAutoSaveMode = false;

        // Default 1 means a missing "bizmode" extra is treated as a sale.
        mBizMode = it.getIntExtra("bizmode", 1);
        if (mBizMode == 0) {
            m_Table_m = "buy_ord_m";
            m_Table_d = "buy_ord_d";
        } else {
            m_Table_m = "sale_ord_m";
            m_Table_d = "sale_ord_d";
        }


        String strOrdDate = it.getStringExtra("orddate");
        if (strOrdDate == null) {
            MJToast.Show(getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.");
            return false;
        }
        mOrdDate = strOrdDate;

        String strDelDate = it.getStringExtra("deldate");
        if (strDelDate == null) {
            MJToast.Show(getApplicationContext(), "납품예정일 값이 넘어오지 않았습니다.");
            return false;
        }
        mDelDate = strDelDate;


        // The customer parcel is required; pricing and every amount split depend on its tax mode
        // and rates.
        b = it.getExtras();
        mTblCust = (TblCust) b.getParcelable("tblcust");
        if (mTblCust == null) {
            MJToast.Show(getApplicationContext(), "거래처 정보가 넘어오지 않았습니다.");
            return false;
        }


        int intOrdNo = it.getIntExtra("ordno", -1);
        if (intOrdNo == -1) {
            MJToast.Show(getApplicationContext(), "주문번호 값이 넘어오지 않았습니다.");
            return false;
        }
        mTblOrdNew.ordno = intOrdNo;
        mOfficeScode = it.getIntExtra("sthouse", 1);

        char chrSaveMode = it.getCharExtra("saveMode", ' ');

        mSaveMode = chrSaveMode;
        switch (chrSaveMode) {
            // Add mode: autosave comes from the extra, or from the "sale_autosave" preference when
            // the extra is false. A product parcel is optional; without one the user finds the
            // product by name.
            case 'A':

                if (mBizMode == 0) {
                    setTitle(getTitle() + " - 발주내역 등록");
                    if(myapp.isUseNewLayOut) mTopToolbar.setTitle(" - 발주내역 등록");
                } else {
                    setTitle(getTitle() + " - 수주내역 등록");
                    if(myapp.isUseNewLayOut) mTopToolbar.setTitle(" - 수주내역 등록");
                }


                mIsAutoSaveMode = it.getBooleanExtra("is_autosave", false);
                if (!mIsAutoSaveMode) {
                    // 환경설정에 있을수도 있으니 한번더 조회한다.
                    mIsAutoSaveMode = mSharePref.getBoolean("sale_autosave", false);
                }
                b = it.getExtras();
                mTblProd = (TblProd) b.getParcelable("tblprod");
                if (mTblProd != null) {
                    // The product name is locked because the product came with the intent.
                    ViewUtil.setEnabled(mEdtPName, false);
                    // Runs while mIsLoaded is still false, so the quantities it writes do not fire
                    // the watchers. It writes the total quantity itself and starts the price
                    // lookup; that lookup finishes after mIsLoaded is true, so its price write
                    // does run calcTotal.
                    DispProdInfo(it.getIntExtra("barcodetype", 0), true);
                    mIsSameExisted = it.getBooleanExtra("is_same_existed", false);
                    if (mIsSameExisted) {
                        mSameExistedSeq = it.getIntExtra("existed_seq", 0);
                        mSameExistedQnt = it.getDoubleExtra("existed_qnt", 0);
                        mSameExistedQnt = it.getDoubleExtra("existed_qnt", 0);
                        mSameExistedBox = it.getDoubleExtra("existed_box", 0);
                        mSameExistedPice = it.getDoubleExtra("existed_pice",
                                0);
                        mSameExistedAmt = it.getDoubleExtra("existed_amt", 0);
                        mSameExistedTax = it.getDoubleExtra("existed_tax", 0);
                        mSameExistedDc = it.getDoubleExtra("existed_dc", 0);
                        mSameExistedTotal = it.getDoubleExtra("existed_total",
                                0);
                        mSameExistedBigo = it.getStringExtra("existed_bigo");

                        // When the line is merged into an existing one, the unit price is locked
                        // so the merged amounts stay at a single price.
                        ViewUtil.setEnabled(mEdtPrice, false);
                    }
                }
                mIsLoaded = true;

                // The box-price views are shown only when the add-on is on and the passed product
                // has a pack size; with no product they are hidden.
                if (myapp.getAddonBoxPrice()) {
                    if (mTblProd != null && mTblProd.packqnt > 0) {
                        TextViewBoxPriceTitle.setVisibility(View.VISIBLE);
                        EditTextBoxprice.setVisibility(View.VISIBLE);

                    } else {
                        TextViewBoxPriceTitle.setVisibility(View.GONE);
                        EditTextBoxprice.setVisibility(View.GONE);

                    }
                } else {
                    TextViewBoxPriceTitle.setVisibility(View.GONE);
                    EditTextBoxprice.setVisibility(View.GONE);
                }

                break;
            // Edit mode starts mIsPriceCont at 1 so calcTotal never folds the customer discount
            // into the stored unit price. The delete button is shown and the stored line is read
            // in the background.
            case 'E':

                if (mBizMode == 0) {
                    setTitle(getTitle() + " - 발주내역 수정");
                    if(myapp.isUseNewLayOut) mTopToolbar.setTitle(" - 발주내역 수정");
                } else {
                    setTitle(getTitle() + " - 수주내역 수정");
                    if(myapp.isUseNewLayOut) mTopToolbar.setTitle(" - 수주내역 수정");
                }
                mIsPriceCont = 1;


                ((Button) findViewById(R.id.btn_del)).setVisibility(View.VISIBLE);
                if(myapp.isUseNewLayOut) {
                    ((Button) findViewById(R.id.btn_del)).setPadding(110,0,110,0);
                    ((Button) findViewById(R.id.btn_save)).setPadding(110,0,110,0);
                }
                // The line sequence within the order is required so LoadTask, SaveTask and DelTask
                // can address the row.
                int intSeq = it.getIntExtra("seq", -1);
                if (intSeq == -1) {
                    MJToast.Show(getApplicationContext(), "전표순번 값이 넘어오지 않았습니다.");
                    return false;
                }
                mTblOrdNew.seq = intSeq;
                new LoadTask().execute();

                break;
            default:
                MJToast.Show(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.");
                return false;
        }
        // The limit-bypass flag and the extra flag are read only after the mode switch, so a
        // failed switch returns false without setting them.
        m_bPassLimitbaln = it.getBooleanExtra("m_bPassLimitbaln", false);
        mIsExtra = it.getBooleanExtra("Extra", false);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case ACT_FIND_PROD:
                Bundle b = data.getExtras();
                mTblProd = (TblProd) b.getParcelable("tblprod");
                DispProdInfo(data.getIntExtra("barcodetype", 0), false);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the product fields and default quantities, then starts the price lookup. Quantities
     * start at 1 box and 1 piece; "sale_qnt_empty" clears pieces, and "sale_multiprod_input" uses
     * the product amount. With a pack size, barcode type 1 gives 1 piece, type 2 keeps the box
     * count and focuses boxes, and other types move the count into boxes unless "sale_pice_focus"
     * is on. For example, pack 12, type 0 and no options gives 1 box, blank pieces and total 12.
     */
    private void DispProdInfo(int bcodeType, Boolean chkQntNEdt) {
        double boxQty, piceQty;
        double dblQnt;

        // Clearing the tag before writing the name stops txtPNameWatcher from treating this write
        // as a user edit and wiping the standard field.
        mEdtPName.setTag(null);

        if (mSharePref.getBoolean("sale_show_stock", false)) {
            String str = myapp.getQntFormat(mTblProd.curQnt);
            mEditTextProdcurQnt.setText(str);
        }
        mEdtPName.setText(mTblProd.name);
        // The tag holds the product code; isValidate refuses to save without it and SaveTask sends
        // it as the product code.
        mEdtPName.setTag(mTblProd.code);
        mEdtPNorm.setText(mTblProd.norm);

        boolean isBoxFocus = false;

        boxQty = 1;
        piceQty = 1;
        if (mSharePref.getBoolean("sale_qnt_empty", false)) {
            piceQty = 0;
        }

        if (mSharePref.getBoolean("sale_multiprod_input", false)) {
            piceQty = mTblProd.amount;
        }

        // A product with no pack size cannot take boxes, so the box field is disabled and the box
        // count forced to 0.
        if (mTblProd.packqnt >= 1) {
            ViewUtil.setEnabled(mEdtBoxQnt, true);
            switch (bcodeType) {
                case 1:
                    piceQty = 1;
                    boxQty = 0;
                    break;
                case 2:
                    isBoxFocus = true;
                    piceQty = 0;
                    break;
                default:
                    if (mSharePref.getBoolean("sale_pice_focus", false)) {
                        boxQty = 0;
                    } else {
                        isBoxFocus = true;
                        boxQty = piceQty;
                        piceQty = 0;
                    }
                    break;
            }

        } else {
            ViewUtil.setEnabled(mEdtBoxQnt, false);
            boxQty = 0;
        }

        // A zero quantity is shown as an empty field, not "0".
        if (boxQty == 0) {
            mEdtBoxQnt.setText("");
        } else {
            mEdtBoxQnt.setText(myapp.getDecFormat(boxQty));
        }

        if (piceQty == 0) {
            mEdtPiceQnt.setText("");
        } else {
            mEdtPiceQnt.setText(myapp.getQntFormat(piceQty));
        }

        // Only the intent path asks for this; after a search the quantity watcher derives the
        // total instead.
        if (chkQntNEdt) {
            dblQnt = (boxQty * mTblProd.packqnt) + piceQty;
            mEdtQnt.setText(myapp.getQntFormat(dblQnt));
        }

        if (isBoxFocus) {
            mEdtBoxQnt.selectAll();
            mEdtBoxQnt.requestFocus();
        } else {
            mEdtPiceQnt.selectAll();
            mEdtPiceQnt.requestFocus();
        }

        // The price lookup runs after the quantities are set, so the calcTotal fired by its price
        // write uses these quantities.
        exePriceTask();
    }

    /**
     * Save goes straight into the save chain. Delete asks for confirmation first and runs DelTask
     * only on "yes".
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveDb();
                break;
            case R.id.btn_del:
                AlertDialog.Builder delMsgDlg = new AlertDialog.Builder(this);
                delMsgDlg.setTitle("삭제");
                delMsgDlg.setMessage("정말 삭제하시겠습니까?");
                delMsgDlg.setPositiveButton("예",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new DelTask().execute();
                            }
                        });
                delMsgDlg.setNegativeButton("아니오", null);
                delMsgDlg.show();
                break;
        }
    }

    /**
     * Text typed in the name field is passed as the search input only while no product is selected
     * (tag null). A full product record is asked for because the pack size, prices and tax mode
     * are used here.
     */
    private void startActOnFindProd() {
        Intent it = new Intent(this, ProdFindAct.class);

        Object tag = mEdtPName.getTag();

        if (tag == null) {
            it.putExtra("input_str", mEdtPName.getText().toString());
        }
        it.putExtra("get_fulldata", true);
        it.putExtra("bizmode", mBizMode);
        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(it, ACT_FIND_PROD);
    }

    /**
     * Runs when the discount is typed after loading. Supply amount, VAT and total are rebuilt from
     * price × quantity − discount; for example price 1000, quantity 10 and discount 500 splits
     * 9500. The discount field itself is not rewritten, so this watcher does not fire again.
     */
    private TextWatcher txtDcWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!mIsLoaded) {
                return;
            }

            mDcChanged = true;

            double qnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
            double dblPrice = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
            double dblAmt = dblPrice * qnt;
            double dblDc = ViewUtil.parseDouble(mEdtDc, myapp.getWonDecNum());

            dblAmt -= dblDc;

            BizAmtVatTot v = new BizAmtVatTot(dblAmt,
                    mTblCust.taxmode,
                    mTblProd.taxmode);

            dblAmt = v.getAmt();
            double dblTax = v.getTax();
            double dblTot = v.getTot();

            mEdtSup_Amt.setText(myapp.getWonFormat(dblAmt));
            mEdtVat.setText(myapp.getWonFormat(dblTax));
            mEdtTot.setText(myapp.getWonFormat(dblTot));
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable txtDc) {
        }
    };


    private TextView mTxtPriceName;

    /**
     * Attached to both the box and piece fields. Leaving either one, after loading, flags
     * mIsFocusQnt so the next calcTotal keeps the typed box price, then carries pieces into boxes.
     * If auto-carry is off the flag stays set until the next calcTotal.
     */
    private View.OnFocusChangeListener txtQntFocusChangeListener = new View.OnFocusChangeListener() {


        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (!mIsLoaded) {
                    return;
                }
                mIsFocusQnt = true;
                autoCalcQnt();
            }
        }
    };

    private View.OnFocusChangeListener txtBoxQntFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (!mIsLoaded) {
                    return;
                }

                autoCalcQnt();
            }
        }

    };

    /**
     * Any IME action other than "unspecified" (actionId above 0) on the name field opens the
     * search, and on the price or quantity fields starts saving. Returning false leaves the
     * default key handling in place.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.txt_prod_name:
                        startActOnFindProd();
                        break;
                    case R.id.txt_price:
                    case R.id.txt_boxqnt:
                    case R.id.txt_piceqnt:
                        saveDb();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };


    /**
     * Once a product is selected, the first user edit of its name drops the code tag and the
     * standard text, so isValidate then demands a new search.
     */
    private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!mIsLoaded) {
                return;
            }

            if (mEdtPName.getTag() == null) {
                return;
            }

            mEdtPName.setTag(null);
            mEdtPNorm.setText(null);

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable txtPName) {
        }
    };


    /**
     * Total quantity is boxes × pack size + pieces, with boxes read as whole numbers; for example
     * 2 boxes at pack 24 plus 5 pieces gives 53. calcTotal then redoes the amounts.
     */
    private TextWatcher txtQntWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!mIsLoaded) {
                return;
            }
            double dblBoxQnt, dblPiceQnt;
            dblBoxQnt = ViewUtil.parseDouble(mEdtBoxQnt, 0);
            dblPiceQnt = ViewUtil.parseDouble(mEdtPiceQnt,
                    myapp.getQntDecNum());

            dblBoxQnt = (dblBoxQnt * mTblProd.packqnt) + dblPiceQnt;

            mEdtQnt.setText(myapp.getQntFormat(dblBoxQnt));

            calcTotal();
        }


        @Override
        public void afterTextChanged(Editable txtQnt) {
        }
    };


    /**
     * Ignored before loading and while calcTotal writes a discounted price. Otherwise the price
     * counts as changed and the amounts are recomputed.
     */
    private TextWatcher txtPriceWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!mIsLoaded) {
                return;
            }
            if (!mIsPriceChange) {
                return;
            }

            mPriceChanged = true;
            calcTotal();

            // The counter goes up only after this first calcTotal, so that run can still fold the
            // customer discount into the price; later edits cannot.
            if (mIsPriceCont == 0) {
                mIsPriceCont++;
            }

            // Only a price typed while the field has focus is labelled manual; prices written by
            // the lookup keep their lookup label.
            if (mIsFocusPrice) {
                mPriceName = "수동단가";
            }
        }

        @Override
        public void afterTextChanged(Editable txtPrice) {
        }
    };


    /**
     * Recomputes supply amount, VAT, discount and total from the quantity and price fields. A
     * special discount takes priority; otherwise the customer rate, or failing that the category
     * rate, gives the discount. That discount is either subtracted from the total or, once, from
     * the unit price, depending on isUseCustDcToPrice and mIsPriceCont.
     */
    @SuppressWarnings("UnusedAssignment")
    private void calcTotal() {
        double dblQnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
        double dblPrice = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());

        // The box price is rebuilt as unit price × pack size, except on the first call after a
        // quantity field loses focus, when the typed box price is kept.
        if (myapp.getAddonBoxPrice() && mTblProd.packqnt > 0) {
            if (!mIsFocusQnt) {
                EditTextBoxprice.setText(myapp.getWonFormat(dblPrice * mTblProd.packqnt));
            } else {
                mIsFocusQnt = false;
            }
        }


        double dblAmt = 0;
        double dblTot;

        // With box prices the total is boxes × box price + pieces × unit price, for example 1 box
        // at 11000 plus 2 pieces at 1000 gives 13000. Otherwise it is quantity × unit price.
        if (myapp.getAddonBoxPrice() && mTblProd.packqnt > 0) {
            dblTot = (ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum()) * ViewUtil.parseDouble(EditTextBoxprice, myapp.getWonDecNum()))
                    + (ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum()) * ViewUtil.parseDouble(mEdtPrice, myapp.getWonDecNum()));
        } else {
            dblTot = dblQnt * dblPrice;
        }
        double dblTax = 0;
        double dblDcrate = 0;
        double dblTotal = 0;

        BizAmtVatTot v = new BizAmtVatTot(dblTot, mTblCust.taxmode,
                mTblProd.taxmode);

        v.getTot();


        if (mBizMode == 0) {
            dblDcrate = mTblCust.buyDcrate;
        } else {
            dblDcrate = mTblCust.saleDcrate;
        }

        double dblSpecialdc = mSpecialdc;

        // In percentage mode the special discount becomes an amount of the line total, rounded to
        // 0 decimals; for example 5 on a total of 20000 gives 1000.
        if (!myapp.isSpecialDcInputType()) {
            dblSpecialdc = MathUtil.roundDouble(dblSpecialdc / 100.0 * dblTot, 0);
        }

        // 특별DC처리
        if (dblSpecialdc != 0) {
            // The discount is the special value × quantity; for example 100 × 10 units takes 1000
            // off a 20000 total, and 19000 is split into supply amount and VAT.
            dblTotal = dblSpecialdc * dblQnt;

            if (dblTotal != 0) {
                v = new BizAmtVatTot(dblTot - dblTotal,
                        mTblCust.taxmode,
                        mTblProd.taxmode);

                dblAmt = v.getAmt();
                dblTax = v.getTax();
                dblTot = v.getTot();

            } else {
                if (dblTot == 0) {
                    dblTax = 0;
                } else {
                    v = new BizAmtVatTot(dblTot,
                            mTblCust.taxmode,
                            mTblProd.taxmode);

                    dblAmt = v.getAmt();
                    dblTax = v.getTax();
                    dblTot = v.getTot();
                }
            }
        } else {
            // 단가별 거래처DC
            if (mPriceKind == 1) {
                if (myapp.isUseSpecialPriceCustDc()) {
                    if (dblDcrate != 0) {
                        dblTotal = MathUtil.roundDouble((dblDcrate
                                * dblTot / 100.0), 0);
                    } else {
                        if (mPclsdc != 0) {
                            dblTotal = MathUtil.roundDouble((mPclsdc * dblTot / 100.0), 0);
                        }
                    }
                }
            } else {
                if (dblDcrate != 0) {
                    dblTotal = MathUtil.roundDouble((dblDcrate * dblTot / 100.0),
                            0);
                } else {
                    if (mPclsdc != 0) {
                        dblTotal = MathUtil.roundDouble((mPclsdc * dblTot / 100.0), 0);
                    }
                }
            }

            if (dblTotal != 0) {
                // The discount is taken off the total and stays visible in the discount field.
                if (myapp.isUseCustDcToPrice()) {
                    v = new BizAmtVatTot(dblTot - dblTotal,
                            mTblCust.taxmode,
                            mTblProd.taxmode);

                    dblAmt = v.getAmt();
                    dblTax = v.getTax();
                    dblTot = v.getTot();
                } else {

                    // The discount amount is taken off the unit price instead; for example
                    // quantity 1, price 1000 and a 10 rate gives price 900 and a discount field of
                    // 0. The guard flag stops the price watcher from running calcTotal again on
                    // this write.
                    if (mIsPriceCont == 0) {    //1, 2, 3, 4, ....자동증가 , 수정화면일경우 변경 안함
                        double dblChgPrice = dblPrice - dblTotal;

                        v = new BizAmtVatTot(dblChgPrice * dblQnt,
                                mTblCust.taxmode,
                                mTblProd.taxmode);

                        dblAmt = v.getAmt();
                        dblTax = v.getTax();
                        dblTot = v.getTot();

                        mIsPriceChange = false;
                        mEdtPrice.setText(myapp.getWonFormat(dblChgPrice));
                        mIsPriceChange = true;

                        dblTotal = 0;
                    } else {
                        dblTax = 0;
                        dblTotal = 0;
                    }
                }

            } else {
                // Without any discount the total is only split; a zero total leaves VAT and supply
                // amount at 0.
                if (dblTot == 0) {
                    dblTax = 0;
                } else {
                    v = new BizAmtVatTot(dblTot,
                            mTblCust.taxmode,
                            mTblProd.taxmode);

                    dblAmt = v.getAmt();
                    dblTax = v.getTax();
                    dblTot = v.getTot();
                }
            }
        }

        mEdtSup_Amt.setText(myapp.getWonFormat(dblAmt));
        mEdtVat.setText(myapp.getWonFormat(dblTax));
        // Writing the discount fires txtDcWatcher once loaded, which sets mDcChanged and rebuilds
        // the amounts from price × quantity − discount. The flag is cleared right after so only
        // user-typed discounts count, and the total written last is this method's value.
        mEdtDc.setText(myapp.getWonFormat(dblTotal));
        mDcChanged = false;
        mEdtTot.setText(myapp.getWonFormat(dblTot));



    }


    /**
     * Makes a blocking server query, so it is called only from the background tasks. Only the
     * newest row by start date is checked. An empty start or end is treated as open, and dates are
     * compared as eight-digit numbers after removing hyphens. If the order date falls outside that
     * row's range, or the result has no rows, mSpecialdc stays 0.
     */
    private void setSpecialDc() {
        String strCcode = mTblCust.code;
        String strPcode = mTblProd.code;
        String strSalDate = mOrdDate;

        JSONArray jArray;
        mSpecialdc = 0.0;

        String sql = "SELECT dc, start_date, end_date FROM special_dc " +
                "WHERE ccode = '" + escapeSql(strCcode) + "'";
        sql += " AND pcode = '" + escapeSql(strPcode) + "'";
        sql += " AND biztype = " + mBizMode;
        sql += " ORDER BY start_date desc";

        // A null result leaves the special discount at 0.
        jArray = WebUtil.getJSArraySQL(sql);
        if (jArray == null) {
            return;
        }

        try {
            String strStartDate = jArray.getJSONObject(0).getString("start_date");
            String strEndDate = jArray.getJSONObject(0).getString("end_date");

            if (strStartDate.equals("null")) {
                strStartDate = "00010101";
            }
            if (strEndDate.equals("null")) {
                strEndDate = "99991231";
            }

            strStartDate = strStartDate.replaceAll("-", "");
            strEndDate = strEndDate.replaceAll("-", "");
            strSalDate = strSalDate.replaceAll("-", "");

            if (Integer.parseInt(strSalDate) >= Integer.parseInt(strStartDate)
                    && Integer.parseInt(strSalDate) <= Integer.parseInt(strEndDate)) {
                mSpecialdc = jArray.getJSONObject(0).getDouble("dc");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No lookup runs without a product or for the product code "000000", so the price stays as it
     * is.
     */
    private void exePriceTask() {
        if (mTblProd == null) {
            return;
        }
        if (mTblProd.code.equals("000000")) {
            return;
        }

        new PriceTask().execute();
    }

    /**
     * Finds the unit price in the background. Event prices matching the customer, product, office
     * and delivery date come first; one match sets the price, several build a numbered list for
     * the user to choose from. With no event rows, BizPrice gives the customer price for the
     * mode's price number. Either way the category and special discounts are refreshed before the
     * price is shown.
     */
    private class PriceTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes the results
         * visible on the UI thread.
         */
        double dblPrice;
        String priceName;
        JSONArray jArray;
        List<String> ListItems = new ArrayList<String>();
        CharSequence[] items;
        /**
         * Numbering for the chooser starts at 1, giving labels like "1. name: [price]".
         */
        int cnt = 1;

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }


        @Override
        protected Boolean doInBackground(Void... params) {


            int i = 0, pricemode = 0;

            // The customer's buy or sale price number, used by BizPrice and in the multi-price
            // label.
            if (mBizMode == 0) {
                pricemode = mTblCust.buyPriceNo;
            } else {
                pricemode = mTblCust.salePriceNo;
            }


            try {
                String sql = "SELECT a.name, a.start_date, a.end_date, c.price  FROM event_price AS a ";
                sql += " INNER JOIN event_x_customer AS b ON a.nidx = b.nidx ";
                sql += " INNER JOIN event_x_product AS c ON a.nidx = c.nidx ";
                sql += " WHERE ";
                sql += " a.hidden = 0 ";
                sql += " AND b.ccode = '" + escapeSql(mTblCust.code) + "'";
                sql += " AND c.pcode = '" + escapeSql(mTblProd.code) + "'";
                sql += " AND a.ocode = " + myapp.getOfcCode();
                sql += " AND start_date <= DATE_FORMAT('" + escapeSql(mDelDate) + "', '%Y-%m-%d')";
                sql += " AND end_date >= DATE_FORMAT('" + escapeSql(mDelDate) + "', '%Y-%m-%d')";
                sql += " ORDER BY a.nidx DESC";

                jArray = WebUtil.getJSArraySQL(sql);
                if (jArray != null) {
                    // The newest-first order means the chooser lists the latest event first.
                    if (jArray.length() == 1) {
                        dblPrice = jArray.getJSONObject(0).getDouble("price");
                    } else {
                        for (i = 0; i < jArray.length(); i++, cnt++) {
                            ListItems.add(cnt + ". " + jArray.getJSONObject(i).getString("name") + ": ["
                                    + myapp.getWonFormat(jArray.getJSONObject(i).getDouble("price")) + "]");
                        }
                        items = ListItems.toArray(new String[ListItems.size()]);
                    }
                    priceName = "행사";
                    mPriceName = "행사단가";
                    setPclsDc();
                    setSpecialDc();
                    // The event path returns here, so mPriceKind and mTblOrdNew.price are not
                    // updated by it.
                    return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The price name and kind are read back from BizPrice after this call, so they must
            // not be read before it.
            dblPrice = BizPrice.getCustPrice(mTblProd.code, mTblCust.code, mBizMode, myapp.getOfcCode(),
                    mOrdDate, pricemode, mTblProd.buyprice, mTblProd.saleprice, mTblProd.baseprice, myapp);

            priceName = "(" + BizPrice.getPriceName() + ")";
            // The multi-price name gets the price number in front, for example price number 3
            // gives "3번 다중단가".
            if (BizPrice.getPriceName().equals("다중")) {
                mPriceName = pricemode + "번 " + BizPrice.getPriceName() + "단가";
            } else {
                mPriceName = BizPrice.getPriceName() + "단가";
            }




            mPriceKind = BizPrice.getPriceKind();

            mTblOrdNew.price = dblPrice;




            setPclsDc();
            setSpecialDc();

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
            if (!success) {
                finish();
                return;
            }


            // With several event prices nothing is written until the user picks one; the chosen
            // row's price is then shown and, in autosave mode, saved.
            if (jArray != null && jArray.length() > 1) {

                AlertDialog.Builder b = new AlertDialog.Builder(OrdEditProdAct.this);
                b.setTitle("행사단가를 선택하세요");
                b.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dblPrice = jArray.getJSONObject(which).getDouble("price");

                            mEdtPrice.setText(myapp.getPriFormat(dblPrice));
                            mPriceChanged = false;


                            if (priceName != null) {
                                mTxtPriceName.setVisibility((View.VISIBLE));
                                mTxtPriceName.setText(priceName);
                            }


                            if (mIsAutoSaveMode) {
                                saveDb();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MJToast.Show(getApplicationContext(), (items[which] + " 선택했습니다."));
                        dialog.dismiss();
                    }
                });

                AlertDialog a = b.create();
                a.show();


            } else {
                mEdtPrice.setText(myapp.getPriFormat(dblPrice));
                mPriceChanged = false;


                if (priceName != null) {
                    mTxtPriceName.setVisibility((View.VISIBLE));
                    mTxtPriceName.setText(priceName);
                }


                if (mIsAutoSaveMode) {
                    saveDb();
                }
            }

        }
    }

    /**
     * Checks the required fields and the selected product code, then copies every field into
     * mTblOrdNew. The total quantity must equal boxes × pack size + pieces, compared exactly.
     */
    private boolean isValidate() {
        if (ViewUtil.isEditEmpty("상품명", mEdtPName.getText(), this)) {
            return false;
        }

        if (ViewUtil.isEditEmpty("수량", mEdtQnt.getText(), this)) {
            return false;
        }
        if (ViewUtil.isEditEmpty("단가", mEdtPrice.getText(), this)) {
            return false;
        }

        if (mEdtPName.getTag() == null) {
            ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
            return false;
        }

        double BoxQnt = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0);
        double PiceQnt = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum());
        double qnt = ViewUtil.parseDouble(mEdtQnt, this, "수량",
                myapp.getQntDecNum());


        // For example pack 12, 2 boxes and 3 pieces needs a total of 27; any other stored total is
        // refused.
        if (qnt != (BoxQnt * mTblProd.packqnt) + PiceQnt) {
            ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
            return false;
        }


        mTblOrdNew.price = ViewUtil.parseDouble(mEdtPrice, this, "단가", myapp.getPriDecNum());
        mTblOrdNew.box_qty = BoxQnt;
        mTblOrdNew.pce_qty = PiceQnt;
        mTblOrdNew.qnt= qnt;

        mTblOrdNew.sup_amt = ViewUtil
                .parseDouble(mEdtSup_Amt, this, "공급가",
                        myapp.getWonDecNum());
        mTblOrdNew.vat = ViewUtil.parseDouble(mEdtVat, this, "부가세",
                myapp.getWonDecNum());
        mTblOrdNew.dc = ViewUtil.parseDouble(mEdtDc, this, "할인액",
                myapp.getWonDecNum());

        mTblOrdNew.tot_amt = ViewUtil.parseDouble(mEdtTot, this, "합계금액",
                myapp.getWonDecNum());

        mTblOrdNew.qnt = qnt;
        mTblOrdNew.pcode = mEdtPName.getTag().toString();
        mTblOrdNew.pname = mEdtPName.getText().toString();
        mTblOrdNew.pnorm = mEdtPNorm.getText().toString();
        mTblOrdNew.tax_type = mTblProd.taxmode;

        mTblOrdNew.bigo = mEdtBigo.getText().toString();

        // In edit mode, a line equal to the copy taken at load is refused as "no changes".
        if (mSaveMode == 'E' &&
                mTblOrdNew.equals(mTblOrdOld)) {
            ViewUtil.msgBox(this, "수정된 내용이 없습니다.");
            return false;
        }

        return true;
    }

    /**
     * Carries pieces into boxes before validating, so the quantity check sees normalised values.
     * The credit check applies unless salestop is 2, the limit is 0 (no limit), or the bypass flag
     * is set. It compares balance + unit price with the limit; for example limit 100000, balance
     * 99500 and price 1000 gives 100500, which is over. Non-admins are stopped; admins may confirm
     * and continue.
     */
    private void saveDb() {
        autoCalcQnt();

        if (!isValidate()) {
            return;
        }

        // 한도액이 0이 아니고(0은 무제한), 잔액 + 현재 단가 > 한도액이면 확인한다.
        // m_bPassLimitbaln이면 한도액 체크는 무시함.

        mBalance = mTblCust.getBaln(mBizMode);
        if (mTblCust.salestop != 2) {
            if (mTblCust.limitbaln != 0 && (mBalance + mTblOrdNew.price) > mTblCust.limitbaln && !m_bPassLimitbaln) {
                if (!myapp.isAdminOrOfficeAdmin()) {
                    ViewUtil.msgBox(this, mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되어 더 이상 자료를 입력할 수 없습니다.");
                    IsEnter = false;
                } else {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
                    alert_confirm.setTitle("한도초과");
                    alert_confirm.setMessage(mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되었습니다. " + "그래도, 처리하시겠습니까?\n(관리자만 처리가능)");
                    alert_confirm.setNegativeButton("아니오", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IsEnter = false;
                        }
                    });
                    alert_confirm.setPositiveButton("예", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 'YES'
                            lowSalePriceNotice();
                        }
                    });
                    alert_confirm.show();
                }
            } else {
                lowSalePriceNotice();
            }
        } else {
            lowSalePriceNotice();
        }

    }

    /**
     * Second step of the save chain. For sales with the low-price notice on, a unit price below
     * the product's registered sale price asks for confirmation; "no" ends the chain without
     * saving.
     */
    private void lowSalePriceNotice() {
        if (mBizMode == 1) {
            if (myapp.getLowSalePriceNotice()) {
                if (mTblProd.saleprice > mTblOrdNew.price) {
                    AlertDialog.Builder delMsgDlg = new AlertDialog.Builder(this);
                    delMsgDlg.setTitle("알림");
                    delMsgDlg.setMessage("입력하신 상품의 단가는 기존에 등록된 매출가보다 낮습니다.\n\n계속 등록 하시겠습니까?");
                    delMsgDlg.setPositiveButton("예",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    specialPriceNotice();
                                }
                            });
                    delMsgDlg.setNegativeButton("아니오", null);
                    delMsgDlg.show();
                } else {
                    specialPriceNotice();
                }
            } else {
                specialPriceNotice();
            }
        } else {
            specialPriceNotice();
        }
    }

    /**
     * Third step. mPDChangedType is reset here, so each save attempt starts its flags from 0. Only
     * when the special-price restriction option is "0", or for the "admin" employee ID, is a
     * user-changed price offered as a special price. Either answer goes on to the discount step.
     */
    private void specialPriceNotice() {
        mPDChangedType = 0;
        if (myapp.getSvrOptions("기능제한_특별단가지정", "0").equals("0") || myapp.getEmpID().toLowerCase().equals("admin")) { // 관리자만 가능
            if (mPriceChanged && myapp.getSvrOptions("특별단가사용", "1").equals("1")  ) {
                AlertDialog.Builder confirmDlg = new AlertDialog.Builder(this);
                confirmDlg.setTitle("특별단가");
                confirmDlg.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?\n\n(일괄DC표기법이 DC란 적용일 경우\n설정에 따라 할인값이 변경 될 수\n있습니다.)");
                confirmDlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPDChangedType += 1;
                        SetChangeSpecialPrice();
                        specialDcNotice();
                    }
                });
                confirmDlg.setNegativeButton("아니오", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only recalculates for price kind 1; other kinds keep the
                        // amounts already in mTblOrdNew.
                        if(mPriceKind == 1) SetChangeNoPrice();
                        specialDcNotice();
                    }
                });
                confirmDlg.show();

            } else {
                specialDcNotice();
            }
        } else {
            specialDcNotice();
        }
    }

    /**
     * Recomputes the saved amounts straight into mTblOrdNew, which isValidate has already filled,
     * without touching the fields. It only acts when there is no special discount and
     * isUseCustDcToPrice is on. The customer or category discount applies only with
     * isUseSpecialPriceCustDc; for example price 1000, quantity 10 and rate 5 gives discount 500
     * and a split of 9500.
     */
    private void SetChangeSpecialPrice() {

        double dblQnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
        double dblPrice = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
        double dblAmt = dblPrice * dblQnt;
        double dblDcrate = 0;
        double dblTotal = 0;

        if (mBizMode == 0) {
            dblDcrate = mTblCust.buyDcrate;
        } else {
            dblDcrate = mTblCust.saleDcrate;
        }

        double dblSpecialdc = mSpecialdc;
        if (!myapp.isSpecialDcInputType()) {
            dblSpecialdc = MathUtil.roundDouble(dblSpecialdc / 100.0 * dblAmt, 0);
        }

        // 특별DC가 없을 때만 처리
        if (dblSpecialdc == 0) {
            // 단가별 거래처DC
            if (myapp.isUseSpecialPriceCustDc()) {
                if (dblDcrate != 0) {
                    dblTotal = MathUtil.roundDouble((dblDcrate * dblAmt / 100.0), 0);
                } else {
                    if (mPclsdc != 0) {
                        dblTotal = MathUtil.roundDouble((mPclsdc * dblAmt / 100.0), 0);
                    }
                }
            }

            if (myapp.isUseCustDcToPrice()) {
                double amt = dblAmt - dblTotal;
                BizAmtVatTot v = new BizAmtVatTot(amt, mTblCust.taxmode, mTblProd.taxmode);

                double dblSupAmt = v.getAmt();
                double dblValue = v.getTax();
                double dblSumAmt = v.getTot();

                mTblOrdNew.sup_amt = dblSupAmt;
                mTblOrdNew.vat = dblValue;
                mTblOrdNew.dc = dblTotal;
                mTblOrdNew.tot_amt = dblSumAmt;
                mDcChanged = false;
            }
        }
    }

    /**
     * Same as SetChangeSpecialPrice, except that the customer or category discount is applied
     * whatever isUseSpecialPriceCustDc says.
     */
    private void SetChangeNoPrice() {

        double dblQnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
        double dblPrice = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
        double dblAmt = dblPrice * dblQnt;
        double dblDcrate = 0;
        double dblTotal = 0;

        if (mBizMode == 0) {
            dblDcrate = mTblCust.buyDcrate;
        } else {
            dblDcrate = mTblCust.saleDcrate;
        }

        double dblSpecialdc = mSpecialdc;
        if (!myapp.isSpecialDcInputType()) {
            dblSpecialdc = MathUtil.roundDouble(dblSpecialdc / 100.0 * dblAmt, 0);
        }

        // 특별DC가 없을 때만 처리
        if (dblSpecialdc == 0) {

            if (dblDcrate != 0) {
                dblTotal = MathUtil.roundDouble((dblDcrate * dblAmt / 100.0), 0);
            } else {
                if (mPclsdc != 0) {
                    dblTotal = MathUtil.roundDouble((mPclsdc * dblAmt / 100.0), 0);
                }
            }

            if (myapp.isUseCustDcToPrice()) {
                double amt = dblAmt - dblTotal;
                BizAmtVatTot v = new BizAmtVatTot(amt, mTblCust.taxmode, mTblProd.taxmode);

                double dblSupAmt = v.getAmt();
                double dblValue = v.getTax();
                double dblSumAmt = v.getTot();

                mTblOrdNew.sup_amt = dblSupAmt;
                mTblOrdNew.vat = dblValue;
                mTblOrdNew.dc = dblTotal;
                mTblOrdNew.tot_amt = dblSumAmt;
                mDcChanged = false;
            }
        }



    }

    /**
     * Last step before saving. In amount-input mode, a user-typed discount may be made a special
     * discount (adds 2 to the flags). Every path ends by starting SaveTask with the current flag
     * value.
     */
    private void specialDcNotice() {
        if (myapp.isSpecialDcInputType()) {
            if (mDcChanged && myapp.getSvrOptions("특별DC사용", "1").equals("1") ) {
                AlertDialog.Builder confirmDlg2 = new AlertDialog.Builder(this);
                confirmDlg2.setTitle("특별할인");
                confirmDlg2.setMessage("입력한 할인을 특별할인으로 지정하시겠습니까?");
                confirmDlg2.setPositiveButton("예",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mPDChangedType += 2;
                                new SaveTask().execute(String.valueOf(mPDChangedType));
                            }
                        });
                confirmDlg2.setNegativeButton("아니오",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                new SaveTask().execute(String.valueOf(mPDChangedType));
                            }
                        });
                confirmDlg2.show();

            } else {
                new SaveTask().execute(String.valueOf(mPDChangedType));
            }

        } else {
            new SaveTask().execute(String.valueOf(mPDChangedType));
        }
    }

    /**
     * Hides the keyboard and returns the saved line, the merge flag and the product barcode with
     * RESULT_OK. The product parcel is added only in extra mode. The success toast is skipped in
     * autosave mode.
     */
    private void succedSave() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(mEdtPiceQnt.getWindowToken(), 0);

        if (!mIsAutoSaveMode) {
            MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
        }
        Intent it = new Intent();

        it.putExtra("tblordd", mTblOrdNew);

        it.putExtra("is_same_existed", mIsSameExisted);
        it.putExtra("barcode", mTblProd.bcode);

        if(mIsExtra) {
            it.putExtra("tblprod", mTblProd);
        }

        setResult(Activity.RESULT_OK, it);

        finish();
    }

    /**
     * Returns result code 1 (RESULT_FIRST_USER), with no data, to tell the caller the line was
     * deleted.
     */
    private void succedDel() {
        MJToast.Show(getApplicationContext(), getString(R.string.succ_del));
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(mEdtPiceQnt.getWindowToken(), 0);
        setResult(1);
        finish();
    }

    /**
     * Edit mode only. It reads the stored line together with the product master, the
     * office-specific product prices and the current stock in the employee's storehouse; a missing
     * stock row reads as 0.
     */
    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            String sql = "";

            if (myapp.getAddonBoxPrice())
                sql = "select s.pcode, s.pname, s.pnorm, s.price, s.qty, s.sup_amt, s.vat, s.dc, s.tot_amt, s.tax_type , s.remarks, p.code2, p.pce_bcode1, p.tax_yn, p.packqty ";
            else
                sql = "select s.pcode, s.pname, s.pnorm, s.price, s.qty, s.sup_amt, s.vat, s.dc, s.tot_amt, s.tax_type , s.remarks, p.code2, p.pce_bcode1, p.tax_yn, p.packqty ";

            sql += ", p.code1, p.prod_cate_code, d.buyprice, d.saleprice, d.baseprice ";
            sql += ", IFNULL(i.qty, 0) AS curQnt ";
            // The box-price column is selected only with the add-on, matching the read of
            // "box_price" below.
            if(myapp.getAddonBoxPrice()) sql += ", s.box_price";
            sql += " from " + m_Table_d + " AS s";
            sql += " inner join product_m AS p on s.pcode=p.code";
            sql += " inner join product_d AS d on (p.code=d.pcode and d.ocode="
                    + myapp.getOfcCode() + ")";
            sql += " LEFT JOIN (SELECT * FROM stock_current AS sc WHERE sc.scode = " + myapp.getEmpStoHouse() + ") AS i ON s.pcode = i.pcode";
            sql += " where s.midx = " + mTblOrdNew.ordno;
            sql += " and s.seq = " + mTblOrdNew.seq;

            // A null result makes onPostExecute show "not found" and close the screen.
            JSONObject jObject = WebUtil.getJSObjectSQL(sql);
            if (jObject == null) {
                return false;
            }

            try {
                if (jObject != null) {
                    mTblOrdNew.pcode = jObject.getString("pcode");
                    mTblOrdNew.pname = jObject.getString("pname");
                    mTblOrdNew.pnorm = jObject.getString("pnorm");
                    mTblOrdNew.price = jObject.getDouble("price");
                    mTblOrdNew.qnt = jObject.getDouble("qty");
                    mTblOrdNew.sup_amt = jObject.getDouble("sup_amt");
                    mTblOrdNew.vat = jObject.getDouble("vat");
                    mTblOrdNew.dc = jObject.getDouble("dc");
                    mTblOrdNew.tot_amt = jObject.getDouble("tot_amt");
                    mTblOrdNew.tax_type = jObject.getInt("tax_type");
                    mTblOrdNew.bigo = jObject.getString("remarks");

                    if (myapp.getAddonBoxPrice()) {
                        mTblOrdNew.box_price = jObject.getDouble("box_price");
                    } else {
                        mTblOrdNew.box_price = 0;
                    }


                    // The snapshot is taken before any user edit, so isValidate can detect an edit
                    // that changed nothing.
                    mTblOrdOld = (TblOrdD) mTblOrdNew.clone();

                    // Edit mode receives no product parcel, so the product is rebuilt from the
                    // query; its sale price is needed by the low-price notice and its pack size by
                    // the quantity split.
                    mTblProd = new TblProd();

                    mTblProd.code = jObject.getString("pcode");
                    mTblProd.code2 = jObject.getString("code2");
                    mTblProd.bcode = jObject.getString("pce_bcode1");
                    mTblProd.name = jObject.getString("pname");
                    mTblProd.norm = jObject.getString("pnorm");
                    mTblProd.taxmode = jObject.getInt("tax_yn");
                    mTblProd.packqnt = jObject.getDouble("packqty");
                    mTblProd.buyprice = jObject.getDouble("buyprice");
                    mTblProd.saleprice = jObject.getDouble("saleprice");
                    mTblProd.baseprice = jObject.getDouble("baseprice");
                    mTblProd.pclass = String.valueOf(jObject.getInt("prod_cate_code"));
                    mTblProd.curQnt = jObject.getDouble("curQnt");

                    // The category and special discounts are read here, on the background thread,
                    // because they are blocking queries.
                    setPclsDc();
                    setSpecialDc();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

            if (!success) {
                MJToast.Show(getApplicationContext(), "자료를 찾을 수 없습니다.");
                finish();
                return;
            }


            if (mSharePref.getBoolean("sale_show_stock", false)) {
                String str = myapp.getQntFormat(mTblProd.curQnt);
                mEditTextProdcurQnt.setText(str);
            }

            mEdtPName.setText(mTblProd.name);
            mEdtPName.setTag(mTblOrdNew.pcode);
            mEdtPNorm.setText(mTblOrdNew.pnorm);
            mEdtPrice.setText(myapp.getPriFormat(mTblOrdNew.price));
            mPriceChanged = false;

            mEdtDc.setText(myapp.getPriFormat(mTblOrdNew.dc));

            mEdtSup_Amt.setText(myapp.getPriFormat(mTblOrdNew.sup_amt));


            mEdtVat.setText(myapp.getPriFormat(mTblOrdNew.vat));
            mDcChanged = false;
            double tmpBoxQty = 0.0;
            if (mTblProd.packqnt >= 1) {

                // The stored total is split back into whole boxes and remaining pieces; for
                // example 30 units at pack 12 gives 2 boxes and 6 pieces.
                tmpBoxQty = (int) mTblOrdNew.qnt / (int) mTblProd.packqnt;
                double tmpPiceQty = mTblOrdNew.qnt % mTblProd.packqnt;
                mEdtBoxQnt.setText(myapp.getDecFormat(tmpBoxQty));
                mEdtPiceQnt.setText(myapp.getQntFormat(tmpPiceQty));


                if (myapp.getAddonBoxPrice()) {
                    if (mTblProd.packqnt > 0) {
                        TextViewBoxPriceTitle.setVisibility(View.VISIBLE);
                        EditTextBoxprice.setVisibility(View.VISIBLE);
                        // The stored box price is written with its watcher detached so it does not
                        // rewrite the unit price and totals.
                        EditTextBoxprice.removeTextChangedListener(boxPriceWatcher);
                        EditTextBoxprice.setText(myapp.getWonFormat(mTblOrdNew.box_price));
                        EditTextBoxprice.addTextChangedListener(boxPriceWatcher);
                    } else {
                        TextViewBoxPriceTitle.setVisibility(View.GONE);
                        EditTextBoxprice.setVisibility(View.GONE);
                    }
                } else {
                    TextViewBoxPriceTitle.setVisibility(View.GONE);
                    EditTextBoxprice.setVisibility(View.GONE);
                }

            } else {
                TextViewBoxPriceTitle.setVisibility(View.GONE);
                EditTextBoxprice.setVisibility(View.GONE);

                double tmpPiceQty = mTblOrdNew.qnt;
                ViewUtil.setEnabled(mEdtBoxQnt, false);
                mEdtBoxQnt.setText("");
                mEdtPiceQnt.setText(myapp.getQntFormat(tmpPiceQty));

            }

            mEdtQnt.setText(myapp.getQntFormat(mTblOrdNew.qnt));
            // Focus goes to the box field only when the line has whole boxes.
            if (tmpBoxQty != 0) {
                mEdtBoxQnt.selectAll();
                mEdtBoxQnt.requestFocus();
            } else {
                mEdtPiceQnt.selectAll();
                mEdtPiceQnt.requestFocus();
            }

            mEdtTot.setText(myapp.getWonFormat(mTblOrdNew.tot_amt));
            mEdtBigo.setText(mTblOrdNew.bigo);
            mIsLoaded = true;
        }
    }

    /**
     * Blocking query for the customer's discount on the product's category, called only from the
     * background tasks. A category code above 0 is used directly; otherwise the category is looked
     * up from the product code. The result is whatever getSqlResultDouble returns for the query.
     */
    private void setPclsDc() {
        String custCode = mTblCust.code;
        String prodCode = mTblProd.code;
        String pclass = mTblProd.pclass;
        int nPcls;
        if (pclass != null) {
            nPcls = Integer.parseInt(pclass);
        } else {
            nPcls = 0;
        }
        mPclsdc = 0;
        String sql = "";
        if (nPcls > 0) {
            sql = "SELECT dc FROM product_category_dc WHERE ccode = '" + escapeSql(custCode) + "' AND prod_cate_code = " + nPcls;
        } else {
            sql = "SELECT dc from product_category_dc WHERE ccode = '" + escapeSql(custCode) + "' AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = '" + escapeSql(prodCode) + "')";
        }

        mPclsdc = WebUtil.getSqlResultDouble(sql);

    }

    // SQL 문자열 리터럴 안에 넣을 값의 역슬래시와 작은따옴표를 이스케이프한다.
    private static String escapeSql(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * params[0] is the special price/discount flag string. If the order has no number yet, the
     * header is created first and its number parsed from ";ordno=". In add mode with a merge, the
     * existing values are added in. The line is then inserted or edited, and box price, price type
     * and base price are updated as options allow. The result starts with "[ok]" on success; null
     * means the header could not be parsed.
     */
    private class SaveTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String strChargeCode;
            String result;
            String[] pValues;
            String sql;
            JSONObject jObject;
            String divPrice = params[0];
            if (mTblOrdNew.ordno == 0) {
                // The charge code is the current employee unless the option says otherwise, in
                // which case the customer's charge code is read from the server.
                strChargeCode = myapp.getEmpCode();
                if (!myapp.isOrdChargecodeEquelRegucode()) {
                    String sql2 = "SELECT charge_code FROM customers WHERE code = '"
                            + escapeSql(mTblCust.code) + "'";
                    strChargeCode = WebUtil.getSqlResultString(sql2);
                }
                pValues = new String[]{String.valueOf(mBizMode), mOrdDate,
                        mTblCust.code, mDelDate,
                        myapp.getOfcCodeStr(), strChargeCode};
                result = WebUtil.getSqlFunc("sql_ordm_ins.php", pValues);
                result = WebUtil.parseData(result, ";ordno=", OrdEditProdAct.this);
                // A null result makes onPostExecute return without a message; its finally block
                // still dismisses the progress dialog.
                if (result == null) {
                    return null;
                }
                mTblOrdNew.ordno = Integer.valueOf(result);


                // For two specific corporate IDs the new header gets the customer's alias, phones
                // and address as consignee details. Any failure there is ignored so the line is
                // still saved.
                if (myapp.getCorpID().equals("weblink") ||myapp.getCorpID().equals("lhg88")) {
                    if (mTblOrdNew.ordno > 0) {

                        try {
                            sql = "SELECT comp_alias, telno, hpno, zipcode, addr_m, addr_d FROM customers WHERE code = '" + escapeSql(mTblCust.code) + "'";
                            jObject = WebUtil.getJSObjectSQL(sql);
                            if (jObject != null) {
                                sql = "UPDATE " + m_Table_m + " SET ";
                                sql += " consignee_name = '" + escapeSql(jObject.getString("comp_alias")) + "'";
                                sql += " , consignee_telno = '" + escapeSql(jObject.getString("telno")) + "'";
                                sql += " , consignee_hpno = '" + escapeSql(jObject.getString("hpno")) + "'";
                                sql += " , consignee_zipcode = '" + escapeSql(jObject.getString("zipcode")) + "'";
                                sql += " , consignee_addr_m = '" + escapeSql(jObject.getString("addr_m")) + "'";
                                sql += " , consignee_addr_d = '" + escapeSql(jObject.getString("addr_d")) + "'";
                                sql += " WHERE midx = " + mTblOrdNew.ordno;

                                WebUtil.getSqlExec(sql);
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }
            }

            // Merging: for example an existing quantity of 10 plus a new 5 is saved as 15 on the
            // existing row, and amounts and discount are summed the same way. A new remark
            // replaces the old one; the old remark is kept only when the new one is empty.
            if (mSaveMode == 'A' && mIsSameExisted) {
                mTblOrdNew.seq = mSameExistedSeq;

                mTblOrdNew.qnt += mSameExistedQnt;
                mTblOrdNew.box_qty = mTblOrdNew.box_qty + mSameExistedBox;
                mTblOrdNew.pce_qty = mTblOrdNew.pce_qty + mSameExistedPice;
                mTblOrdNew.sup_amt += mSameExistedAmt;
                mTblOrdNew.vat += mSameExistedTax;
                mTblOrdNew.dc += mSameExistedDc;
                mTblOrdNew.tot_amt += mSameExistedTotal;
                if (TextUtils.isEmpty(mTblOrdNew.bigo) && mSameExistedBigo != null) {
                    mTblOrdNew.bigo = mSameExistedBigo;
                }
            }

            String[] fslValues;
            String scriptPath;
            result = String.valueOf(mTblOrdNew.ordno);

            // Only a brand-new line uses the insert script and gets its sequence from the reply.
            // Edits and merges address the row as "ordno,seq", for example "1234,3".
            if (mSaveMode == 'A' && !mIsSameExisted) {
                fslValues = new String[]{String.valueOf(mBizMode),
                        result, mTblOrdNew.pcode, mTblOrdNew.pname,
                        mTblOrdNew.pnorm, String.valueOf(mTblOrdNew.qnt),
                        String.valueOf(mTblOrdNew.price), mTblOrdNew.bigo, divPrice,
                        String.valueOf(mTblOrdNew.sup_amt),
                        String.valueOf(mTblOrdNew.vat),
                        String.valueOf(mTblOrdNew.dc),
                        String.valueOf(mTblOrdNew.tot_amt),
                        String.valueOf(mTblOrdNew.tax_type),
                        String.valueOf(mTblOrdNew.box_qty),
                        String.valueOf(mTblOrdNew.pce_qty),
                        myapp.getEmpCode(), mOrdDate, mTblCust.code};
                scriptPath = "sql_ordd_ins.php";
            } else {
                result += ("," + String.valueOf(mTblOrdNew.seq));
                fslValues = new String[]{String.valueOf(mBizMode),
                        result, mTblOrdNew.pcode, mTblOrdNew.pname,
                        mTblOrdNew.pnorm, String.valueOf(mTblOrdNew.qnt),
                        String.valueOf(mTblOrdNew.price), mTblOrdNew.bigo, divPrice,
                        String.valueOf(mTblOrdNew.sup_amt),
                        String.valueOf(mTblOrdNew.vat),
                        String.valueOf(mTblOrdNew.dc),
                        String.valueOf(mTblOrdNew.tot_amt),
                        String.valueOf(mTblOrdNew.tax_type),
                        String.valueOf(mTblOrdNew.box_qty),
                        String.valueOf(mTblOrdNew.pce_qty),
                        myapp.getEmpCode(), mOrdDate, mTblCust.code};
                scriptPath = "sql_ordd_edit.php";
            }

            // In extra mode the reply is a fixed "[ok]", so onPostExecute succeeds without any
            // server write.
            result = "[ok]";
            if (!mIsExtra) {
                result = WebUtil.getSqlFunc(scriptPath, fslValues);

                // Any reply not starting with "[ok]" is returned as is, and onPostExecute shows it
                // in a failure dialog.
                if (!result.startsWith("[ok]")) {
                    return result;
                }

                // The row for the box-price update is the sequence from the insert reply for a new
                // line, or the known sequence otherwise.
                if (myapp.getAddonBoxPrice()) {
                    String mseq = "";
                    if (mSaveMode == 'A' && !mIsSameExisted) {
                        mseq = WebUtil.parseData(result, ";seq=", OrdEditProdAct.this);
                    } else {
                        mseq = Integer.toString(mTblOrdNew.seq);
                    }

                    double boxprice = ViewUtil.parseDouble(EditTextBoxprice, myapp.getWonDecNum());

                    sql = "UPDATE " + m_Table_d + " AS s SET s.box_price = " + Double.toString(boxprice) + " WHERE s.midx = " + mTblOrdNew.ordno + " AND s.seq = " + mseq;

                    WebUtil.getSqlExec(sql);

                }

                // The price-type label is stored only for sales, only when one is set and only on
                // DB version 74 or higher.
                if (myapp.getDbVersion() >= 74) {
                    if (mBizMode == 1 && !TextUtils.isEmpty(mPriceName)) {
                        String mseq = "";
                        if (mSaveMode == 'A' && !mIsSameExisted) {
                            mseq = WebUtil.parseData(result, ";seq=", OrdEditProdAct.this);
                        } else {
                            mseq = Integer.toString(mTblOrdNew.seq);
                        }

                        sql = "UPDATE sale_ord_d AS sd SET sd.pricetype = '" + escapeSql(mPriceName) + "' WHERE sd.midx = " + mTblOrdNew.ordno + " AND sd.seq = " + mseq;
                        WebUtil.getSqlExec(sql);
                    }
                }

                // A user-changed non-zero price can also become the product's base buy or sale
                // price when that option is on. The update is limited to the current office unless
                // there is more than one office, the user is not a demo user and price sharing
                // between offices is on.
                if (mPriceChanged && mTblOrdNew.price != 0) {
                    boolean office_price_share = false;
                    if (mBizMode == 0 ? myapp.getBasePriceChangeOrdBuy() : myapp.getBasePriceChangeOrdSale()) {
                        String sql2 = " SELECT count(*) FROM offices";
                        if (WebUtil.getSqlResultInt(sql2) > 1 && !myapp.isDemoUser()) {
                            office_price_share = myapp.getPriceOfficeShare();
                        }

                        sql = (mBizMode == 0 ? " UPDATE product_d SET  buyprice = " : " UPDATE product_d SET  saleprice = ");
                        sql += String.valueOf(mTblOrdNew.price);
                        sql += " WHERE pcode = '" + escapeSql(mTblOrdNew.pcode) + "'";
                        if (!office_price_share) {
                            sql += " AND ocode = " + myapp.getOfcCode();
                        }

                        WebUtil.getSqlExec(sql);
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String success) {

            try {
                if (success == null) {
                    return;
                }
                if (!success.startsWith("[ok]")) {
                    new AlertDialog.Builder(OrdEditProdAct.this)
                            .setTitle("처리실패")
                            .setMessage(success)
                            .setPositiveButton("확인", null).show();
                    return;
                }

                if (mSaveMode == 'A' && !mIsSameExisted) {
                    if (!mIsExtra) {
                        String seq = "";
                        seq = WebUtil.parseData(success, ";seq=", OrdEditProdAct.this);
                        if (seq == null) {
                            return;
                        }
                        mTblOrdNew.seq = Integer.valueOf(seq);
                    }
                }
                succedSave();



            } finally {
                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }



        }
    }

    /**
     * Sends mode and "ordno,seq" to the delete script. A reply starting with "[ok]" closes the
     * screen with the delete result; any other reply is shown as a failure message.
     */
    private class DelTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String ordno = String.valueOf(mTblOrdNew.ordno);
            ordno += ",";
            ordno += String.valueOf(mTblOrdNew.seq);
            String[] pValues = new String[]{String.valueOf(mBizMode), ordno};
            return WebUtil.getSqlFunc("sql_ordd_del.php", pValues);
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (!success.startsWith("[ok]")) {
                    new AlertDialog.Builder(OrdEditProdAct.this)
                            .setTitle("처리실패")
                            .setMessage(success)
                            .setPositiveButton("확인", null).show();
                    return;
                }
                succedDel();

            } finally {
                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }
        }
    }


}
