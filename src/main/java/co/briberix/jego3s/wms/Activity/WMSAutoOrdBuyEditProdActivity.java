/*
 * Lets the user enter a box count and a loose-piece count for one product and adds it as a row to
 * the wms_auto_ordlist table, using a SQL string sent through WebUtil.getSqlExec. The launching
 * intent gives the order date, warehouse and save mode, and may also give the product. Without a
 * product, the user searches in ProdFindAct, and its result comes back through onActivityResult
 * into DispProdInfo. Text watchers and focus listeners keep the total field equal to boxes times
 * pack quantity plus pieces. Saving checks that total, fills mTblOrdNew and runs a background
 * insert, then returns the row and the parsed id to the caller with RESULT_OK.
 */
package co.briberix.jego3s.wms.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.ProdFindAct;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblOrdD;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

/**
 * Screen state lives in fields shared by the listeners and by the background save task, which
 * reads mTblProd and mTblOrdNew as they were set before it started.
 */
public class WMSAutoOrdBuyEditProdActivity extends Jego3SAppCompatActivity {
    private MyApp myapp;
    private SharedPreferences mSharePref;
    /**
     * Stays false until initGetIntent finishes, so the watchers and focus listeners ignore the
     * text written while the form is first filled.
     */
    private boolean mIsLoaded;

    private EditText mEdtPName;
    private EditText mEdtPNorm;
    private EditText mEdtBoxQnt;
    private EditText mEdtPiceQnt;
    private EditText mEdtQnt;
    private EditText mEditTextProdcurQnt;
    private ProgressDialog mProgDiag;
    /**
     * Product currently shown; autoCalcQnt, txtQntWatcher and isValidate all dereference it for
     * its pack quantity.
     */
    private TblProd mTblProd;

    private TableRow  mTableRowProdcurQnt;
    private Toolbar mTopToolbar;

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int ACT_FIND_PROD = 0;

    private char mSaveMode = ' ';
    private int mBizMode = 1;
    private TblOrdD mTblOrdOld = new TblOrdD();
    private TblOrdD mTblOrdNew = new TblOrdD();

    /**
     * Reset in initGetIntent, then loaded from the existed_* extras only when the caller passes
     * is_same_existed as true together with a product.
     */
    Boolean mIsSameExisted = false;
    int mSameExistedSeq;
    double mSameExistedQnt;
    double mSameExistedBox;
    double mSameExistedPice;
    double mSameExistedAmt;
    double mSameExistedTax;
    double mSameExistedDc;
    double mSameExistedTotal;
    String mSameExistedBigo;
    private int mIsPriceCont = 0; //가격변경계약 유무
    private boolean mIsPriceChange = true;
    private String mScannerKind = ""; // sharePref에서 저장된 스캐너 종류
    private int mOfficeScode = 1; // 출고창고
    private boolean mIsFocusQnt = false;

    private boolean IsEnter =  false;
    private boolean m_bPassLimitbaln = false;// 여신통과 조건



    private int mPriceKind = 0;
    private double mPclsdc;
    private String mOrdDate;

    private int mPDChangedType;

    private boolean mDcChanged;
    private boolean mPriceChanged;

    /**
     * When true, succedSave skips the success toast; initGetIntent always starts it as false.
     */
    private boolean mIsAutoSaveMode;
    private boolean mIsExtra=false;
    private TblCust mTblCust;





    /**
     * Views are built before initGetIntent runs, because that method writes to the toolbar and the
     * edit fields; the screen closes when the intent has no order date.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wmsautoordbuyeditprodlayout);

        initActivityCommon();

        if (!initGetIntent()) {
            finish();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();


        // 바코드 스캐너 모드의 경우,
        // 바코드 입력이 MyApp 공통으로 사용되므로
        // 화면을 전환했을때 이에 대한 처리를 해주어야 함
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // Only the three named scanner kinds are initialized again; any other value, including the
        // default "none", leaves the scanner untouched.
        if (myapp.isUseScanner())
        {
            if (mScannerKind.equals("XPDA")) {
                MyApp.mXPDAScanner.InitObject();
            }
            else if (mScannerKind.equals("PM500")) {
                PM500ScannerUtill.InitObject();
            }
            else if (mScannerKind.equals("PM90")) {
                PM90ScannerUtill.InitObject();
            }
        }


        // 로그인 후 다른 액티비티에서 액티비티가 kill되었을때

        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
            finish();
    }


    private void initActivityCommon() {

        myapp = (MyApp)getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);


        initViews();
    }

    private void initViews() {


        mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
        mEdtPName.addTextChangedListener(txtPNameWatcher);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);


        mEditTextProdcurQnt = (EditText) findViewById(R.id.txt_prod_curQnt);
        mTableRowProdcurQnt = (TableRow) findViewById(R.id.TableRowProdCurQnt);

        // DispProdInfo checks the same preference before filling the stock field, so the hidden
        // row is never written.
        if(!mSharePref.getBoolean("sale_show_stock", false))
        {
            mTableRowProdcurQnt.setVisibility(View.GONE);
        }



        // Tapping the right-hand drawable of the product name opens the product search, the same
        // as an editor action on that field.
        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }

        });
        mEdtPNorm = (EditText) findViewById(R.id.txt_prod_norm);
        mEdtBoxQnt = (EditText) findViewById(R.id.txt_boxqnt);
        mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
        mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);
        // The box and piece fields share one watcher, one editor action listener and one focus
        // listener, so editing either one recomputes the total.
        mEdtBoxQnt.setOnFocusChangeListener(txtQntFocusChangeListener);
        mEdtPiceQnt = (EditText) findViewById(R.id.txt_piceqnt);
        mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
        mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);
        mEdtPiceQnt.setOnFocusChangeListener(txtQntFocusChangeListener);
        mEdtQnt = (EditText) findViewById(R.id.txt_qnt);

        // Only the piece field accepts decimals, and only when the app keeps quantity decimals;
        // box counts are parsed with zero decimals everywhere.
        if (myapp.getQntDecNum() > 0)
            mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);


        mEdtPiceQnt.requestFocus();
        mTopToolbar =  (Toolbar) findViewById(R.id.toolbar);

        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);




    }

    /**
     * Leaving either quantity field runs autoCalcQnt, which does nothing unless the auto_calc_qnt
     * preference is on.
     */
    private View.OnFocusChangeListener txtQntFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (!mIsLoaded) return;
                mIsFocusQnt = true;
                autoCalcQnt();
            }
        }
    };

    private View.OnFocusChangeListener txtBoxQntFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (!mIsLoaded) return;
                autoCalcQnt();
            }
        }
    };

    /**
     * Moves whole packs from the piece field into the box field, then writes the total. With
     * packqnt 12, box 2 and pieces 27: box becomes 2 + 2 = 4, pieces 27 % 12 = 3, total 4 * 12 + 3
     * = 51. The setText calls also fire txtQntWatcher, which writes the same total.
     */
    private void autoCalcQnt() {
        if (!mSharePref.getBoolean("auto_calc_qnt", false)) return;

        double boxQnt = ViewUtil.parseDouble(mEdtBoxQnt, 0);
        double piceQnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());

        // With packqnt of 0 or less, no carry happens and the total is the piece count alone.
        if (mTblProd.packqnt > 0 && piceQnt >= mTblProd.packqnt) {
            // 입수량이 제품입수량과 같거나 큰 경우, 자동으로 계산처리
            boxQnt = boxQnt + (int)(piceQnt / mTblProd.packqnt);
            piceQnt = piceQnt % mTblProd.packqnt;
            mEdtPiceQnt.setText(myapp.getQntFormat(piceQnt));
            mEdtBoxQnt.setText(myapp.getQntFormat(boxQnt));
        }
        // 박스수량 * 제품입수량 + 낱개수량
        double totQnt = boxQnt * mTblProd.packqnt + piceQnt;

        mEdtQnt.setText(myapp.getQntFormat(totQnt));
    }

    /**
     * Returns false only when the "orddate" extra is missing; bizmode, sthouse and saveMode fall
     * back to 1, 1 and a space.
     */
    private boolean initGetIntent()
    {
        Intent intent = getIntent();


        // Every per-launch value is reset first, so nothing from an earlier intent carries over.
        mIsSameExisted = false;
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

        mBizMode = intent.getIntExtra("bizmode", 1);

        String result = intent.getStringExtra("orddate");
        if(result==null)
        {
            MJToast.Show(getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.");
            return false;
        }
        mOrdDate = result;


        mOfficeScode = intent.getIntExtra("sthouse", 1);
        mSaveMode = intent.getCharExtra("saveMode", ' ');

        String s = getTitle() + " - 발주내역 등록";
        setTitle(s);
        mTopToolbar.setTitle(" - 발주내역 등록");

        mTblProd = intent.getExtras().getParcelable("tblprod");


        // A product passed in by the caller locks the name field, so the row can only be saved for
        // that product.
        if(mTblProd!=null)
        {
            ViewUtil.setEnabled(mEdtPName, false);
            DispProdInfo(intent.getIntExtra("barcodetype", 0), true);

            mIsSameExisted = intent.getBooleanExtra("is_same_existed", false);
            if(mIsSameExisted)
            {
                mSameExistedSeq = intent.getIntExtra("existed_seq", 0);
                mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0);
                mSameExistedQnt = intent.getDoubleExtra("existed_qnt", 0);
                mSameExistedBox = intent.getDoubleExtra("existed_box", 0);
                mSameExistedPice = intent.getDoubleExtra("existed_pice", 0);
                mSameExistedAmt = intent.getDoubleExtra("existed_amt", 0);
                mSameExistedTax = intent.getDoubleExtra("existed_tax", 0);
                mSameExistedDc = intent.getDoubleExtra("existed_dc", 0);
                mSameExistedTotal = intent.getDoubleExtra("existed_total", 0);
            }
        }


        // Set after DispProdInfo, so the initial box and piece texts do not trigger the watchers.
        mIsLoaded = true;
        m_bPassLimitbaln = intent.getBooleanExtra("m_bPassLimitbaln",false);
        mIsExtra = intent.getBooleanExtra("Extra",false);

        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search returns here before data is read, leaving the current product as it
        // was.
        if (resultCode == RESULT_CANCELED) return;

        if (requestCode == ACT_FIND_PROD) {
            mTblProd = data.getExtras().getParcelable("tblprod");

            // Passes false for dispQnt; since mIsLoaded is already true, txtQntWatcher fills the
            // total as the box and piece texts are set.
            DispProdInfo(data.getIntExtra("barcodetype", 0), false);


        }
    }



    /**
     * Sets the product fields and picks the first box and piece values plus the focused field.
     * With packqnt 10, barcode type 0 and no preferences: pQty starts at 1, the final branch moves
     * it into bQty, so box shows 1, pieces stay empty and the total is 10. Barcode type 1 gives
     * piece 1 and box 0; type 2 keeps box 1 and piece 0.
     */
    private void DispProdInfo(int barcodetype, Boolean dispQnt) {
        // 박스수량은 1을 기본값으로 시작
        double bQty = 1;
        double pQty = 0;


        // Clearing the tag first makes txtPNameWatcher return early on the following setText, so
        // it does not wipe the norm or the tag about to be set.
        mEdtPName.setTag(null);
        if( mSharePref.getBoolean("sale_show_stock", false)) {
            String qntFormat = myapp.getQntFormat(mTblProd.curQnt);
            mEditTextProdcurQnt.setText(qntFormat);
        }
        mEdtPName.setText(mTblProd.name);
        // The tag carries the product code; a null tag means no product was chosen, and isValidate
        // rejects the save in that case.
        mEdtPName.setTag(mTblProd.code);
        mEdtPNorm.setText(mTblProd.norm);



        boolean bFirstFocousBox = false;

        if (mSharePref.getBoolean("sale_qnt_empty", false))
            /*환경설정 > 주문 > 수량 자동 1로 입력 미사용*/
            pQty = 0;
        else
            pQty = 1;

        // The multi-product preference overrides the empty or one-piece default with the product's
        // amount value.
        if (mSharePref.getBoolean("sale_multiprod_input", false))
            pQty = mTblProd.amount;
        // 수량입력 모드가 다중상품인 경우 입력될 낱개수량

        if (mTblProd.packqnt < 1) {
            ViewUtil.setEnabled(mEdtBoxQnt, false);
            bQty = 0;
        }
        else {
            if (barcodetype == 1) {
                pQty = 1;
                bQty = 0;
            }
            else if (barcodetype == 2) {
                bFirstFocousBox = true;
                pQty = 0;
            }
            else if (mSharePref.getBoolean("sale_pice_focus", false))
                bQty = 0;
                /*환경설정 > 주문 > 수량 낱개부터 입력 사용*/
            else {
                bFirstFocousBox = true;
                bQty = pQty;
                pQty = 0;
            }
        }

        // Zero values show as empty fields rather than 0; boxes are formatted with getDecFormat
        // and pieces with getQntFormat.
        if (bQty == 0)
            mEdtBoxQnt.setText("");
        else
            mEdtBoxQnt.setText(myapp.getDecFormat(bQty));

        if (pQty == 0)
            mEdtPiceQnt.setText("");
        else
            mEdtPiceQnt.setText(myapp.getQntFormat(pQty));
        double totQty =  bQty * mTblProd.packqnt + pQty;
        if(dispQnt)
        {
            mEdtQnt.setText(myapp.getQntFormat(totQty));
        }

        if ( bFirstFocousBox ) {
            mEdtBoxQnt.selectAll();
            mEdtBoxQnt.requestFocus();
        }
        else {
            mEdtPiceQnt.selectAll();
            mEdtPiceQnt.requestFocus();
        }



    }

    /**
     * btn_save starts the save path; btn_del shows a yes/no confirmation dialog.
     */
    public void mOnClick(View v)
    {
        int id = v.getId();

        switch(id)
        {
            case R.id.btn_save:
                saveDb();
                break;

            case R.id.btn_del:
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle("삭제");
                adb.setMessage("정말 삭제하시겠습니까?");
                adb.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Cancel 선택 시
                adb.setNegativeButton("아니오", null);
                adb.show();
                break;
        }
    }


    private void startActOnFindProd() {
        Intent i = new Intent(this, ProdFindAct.class);
        // The typed text is sent as the search input only while no product is chosen, meaning the
        // name was typed rather than picked.
        if(mEdtPName.getTag() == null)
            i.putExtra("input_str", mEdtPName.getText().toString());
        i.putExtra("get_fulldata", true);
        i.putExtra("bizmode", mBizMode);
        // REORDER_TO_FRONT brings a running ProdFindAct forward instead of stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(i, ACT_FIND_PROD);
    }

    /**
     * Checks the name, total and product code, then parses the three quantities. The total must
     * equal box times pack plus pieces exactly: with packqnt 12, box 1 and pieces 3, a total of 15
     * passes and 14 fails. mTblOrdNew is filled only after every check passes.
     */
    private boolean isValidate()
    {
        if (ViewUtil.isEditEmpty("상품명", mEdtPName.getText(), this))
            return false;

        if (ViewUtil.isEditEmpty("수량", mEdtQnt.getText(), this))
            return false;

        if (mEdtPName.getTag() == null) {
            ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
            return false;
        }

        double qty = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0);
        double pice = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum());

        double totqty = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp.getQntDecNum());

        if (totqty != (qty * mTblProd.packqnt + pice)) {
            ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
            return false;
        }

        mTblOrdNew.pcode = mEdtPName.getTag().toString();
        mTblOrdNew.pname = mEdtPName.getText().toString();
        mTblOrdNew.pnorm = mEdtPNorm.getText().toString();
        mTblOrdNew.box_qty = qty;
        mTblOrdNew.pce_qty = pice;
        mTblOrdNew.qnt = totqty;
        mTblOrdNew.tax_type = mTblProd.taxmode;


        return true;
    }




    private void saveDb()
    {
        // Runs the carry first, so pieces that exceed a pack are moved into boxes before the total
        // is checked.
        autoCalcQnt();

        if (!isValidate())
            return;

        new ADDNewProduct().execute();


    }

    /**
     * Hides the keyboard, then returns mTblOrdNew as "tblordd" and the server id as "midx" before
     * closing.
     */
    private void succedSave(String idx)
    {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mEdtPiceQnt.getWindowToken(), 0);

        if(!mIsAutoSaveMode)
            MJToast.Show(getApplicationContext(), getString(R.string.succ_save));

        Intent intent = new Intent();
        intent.putExtra("tblordd", mTblOrdNew);
        intent.putExtra("midx", idx);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any positive IME action counts; on a quantity field it saves, and on the product
            // name it opens the search. Returning false keeps the default IME handling.
            if (actionId>0) {

                int v_id = v.getId();
                if (v_id == R.id.txt_boxqnt || v_id == R.id.txt_piceqnt)
                    saveDb();
                else if(v_id == R.id.txt_prod_name)
                    startActOnFindProd();
            }


            return false;
        }
    };


    /**
     * After loading, any edit to a chosen product name drops the code tag and the norm, so a new
     * search is needed before isValidate accepts the form.
     */
    private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mIsLoaded) return;
            if (mEdtPName.getTag() == null) return;

            mEdtPName.setTag(null);
            mEdtPNorm.setText(null);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Recomputes the total on each change without the pack carry: packqnt 6, box 2 and pieces 5
     * give 17.
     */
    private TextWatcher txtQntWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mIsLoaded) return;
            double boxQty = ViewUtil.parseDouble(mEdtBoxQnt, 0);
            double piceQty = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
            double totQty = (boxQty * mTblProd.packqnt) + piceQty;
            mEdtQnt.setText(myapp.getQntFormat(totQty));

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
    };

    // SQL 문자열 리터럴 안의 작은따옴표를 이스케이프
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside its quoted literal: it's becomes
        // it''s; null stays null.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Runs the insert off the UI thread and reports the reply on it.
     */
    private class ADDNewProduct extends AsyncTask<Void, Void, String> {

        public ADDNewProduct() {
            super();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Void... params) {


            String SendMsg1 = "";


            // Without a product the reply stays an empty string, which onPostExecute shows in a
            // message box because it lacks the "[ok]" prefix.
            if(mTblProd!=null)
            {
                // Values follow the column list: office code, quoted order date, unquoted product
                // code, quoted name and norm, total, boxes, bowl 0, pieces, check_state 0, NOW()
                // twice, and the employee code as both creator and updater.
                SendMsg1 = "INSERT INTO wms_auto_ordlist (ocode, reqdate, pcode, pname, pnorm, qty, box_qty, bowl_qty, pce_qty, check_state, data_created, data_creator, data_updated, data_updater) " +
                        "VALUES (" + myapp.getOfcCode() + ", ";
                SendMsg1 += "'" + escapeSql(mOrdDate) + "', ";
                SendMsg1 += mTblProd.code + ", ";
                SendMsg1 += "'" + escapeSql(mTblProd.name) + "', ";
                SendMsg1 += "'" + escapeSql(mTblProd.norm) + "', ";
                SendMsg1 += mTblOrdNew.qnt + ", ";
                SendMsg1 += mTblOrdNew.box_qty + ", ";
                SendMsg1 += "0, ";
                SendMsg1 += mTblOrdNew.pce_qty + ", ";
                SendMsg1 += "0, ";
                SendMsg1 += "NOW(), ";
                SendMsg1 += myapp.getEmpCode()+ ", ";
                SendMsg1 += "NOW(), ";
                SendMsg1 += myapp.getEmpCode();
                SendMsg1 += ")";
                // The server's reply text replaces the SQL and becomes the task result.
                SendMsg1 = WebUtil.getSqlExec(SendMsg1) ;
            }

            return SendMsg1;
        }

        @Override
        protected void onPostExecute(String result1)
        {
            super.onPostExecute(result1);

            // A reply starting with "[ok]" is parsed for the value after ";ok=", which succedSave
            // returns as the row id; any other reply is shown as it is.
            if (result1.startsWith("[ok]"))
            {

                String cOrdCode = WebUtil.parseData(result1, ";ok=" ,WMSAutoOrdBuyEditProdActivity.this);
                succedSave(cOrdCode);
            }
            else
            {
                ViewUtil.msgBox(WMSAutoOrdBuyEditProdActivity.this, result1);
            }
        }
    }

}
