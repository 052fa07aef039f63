package co.briberix.jego3s;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.ViewUtil;

public class SaleEditProdAct extends Jego3SAppCompatActivity  {

    private Toolbar mTopToolbar;

    private boolean mFindPType;
    private double mBalance;
    private boolean m_bPassLimitbaln;//여신한도 초과여부를 확인 이전 설정값을 유지

    //교체중보자재 설정 필드
    private EditText mEdtMdeqsuplytypecode;
    private EditText mEdtMdeqdvyfgplacebcnccode;
    private EditText mEdtMdeqisdiffdvyfg;
    private EditText mEdtMdeqsuplyflagcode;
    private EditText txt_Mdequdi;

    private char mSaveMode;
    private boolean m_ReceiptYn;// 영수증 출력 수신확인

    private TblSale mTblSaleNew;

    private boolean m_TaxYn; // 세금계산서 옵션 확인
    private TblCust mTblCust;
    private TblProd mTblProd;

    private EditText mEdtPName, mEdtQnt, mEdtPrice, mEdtDc, mEdtTot, mEdtPiceQnt, mEdtBoxQnt, mEdtBowlQty;

    private TableRow TableRowPrice1, TableRowPrice2, TableRowPrice3;

    private boolean mIsLoaded;

    private int mBizMode;
    private String mTblName_Mast; // db Mast 테이블 명
    private String mTblName_Det;  // db Detail 테이블 명
    private String mTblName_Udi;
    private TableRow mTableRowStoHouse;

    private boolean mIsAutoSaveMode;

    //동일 품목이 전표에 있는지 여부 체크
    Boolean mIsSameExisted;
    String mSameExistedCode;
    int mSameExistedSeq;
    double mSameExistedQnt;
    double mSameExistedBowl;
    double mSameExistedBox;
    double mSameExistedPice;
    double mSameExistedAmt;
    double mSameExistedTax;
    double mSameExistedDc;
    double mSameExistedTotal;
    String mSameExistedBigo;
    private String mSameExistedCode2;

    private Spinner mSpinSlip;
    private TableRow mSlipRow;

    private SharedPreferences mSharePref;

    private TextView TextviewBoxPriceTitle;
    private EditText EditTextBoxPrice;

    private boolean mIsFocusBoxPrice;

    private TextWatcher txtToTWatcher;
    private TextWatcher boxPriceWatcher;
    private TextWatcher txtPriceWatcher;
    private TextWatcher txtDcWatcher;

    private MyApp myapp;

    /**
     * Reads the launching intent into mTblSaleNew and sets up the screen. It returns false, after
     * a toast, when a required extra is missing. Views, mTblSaleNew, myapp and mSharePref must be
     * set before this runs.
     */
    private boolean initGetIntent()
    {
        Intent intent = getIntent();

        mFindPType = getIntent().getBooleanExtra("mFindPType", false);
        m_ReceiptYn = getIntent().getBooleanExtra("receiptyn", false);

        m_ReceiptYn = intent.getBooleanExtra("receiptyn", false);

        mIsSameExisted = false;
        mSameExistedCode = null;
        mSameExistedSeq = 0;
        mSameExistedQnt = 0;
        mSameExistedBowl = 0;
        mSameExistedBox = 0;
        mSameExistedPice = 0;
        mSameExistedAmt = 0;
        mSameExistedTax = 0;
        mSameExistedDc = 0;
        mSameExistedTotal = 0;
        mSameExistedBigo = null;
        mSameExistedCode2 = null;

        mIsAutoSaveMode = false;

        //bizmode 초기설정 (0: 매입)
        mBizMode = intent.getIntExtra("bizmode", 1);

        if (mBizMode == 0) {
            mTblName_Mast = "buy_m";
            mTblName_Det = "buy_d";
            mSlipRow.setVisibility(View.GONE);
            mTblName_Udi = "udi_stock";
        }

        String dealdate = intent.getStringExtra("dealdate");
        // "0000-00-00" counts as a missing date, the same as null.
        if(dealdate==null||dealdate.equals("0000-00-00")) {
            MJToast.Show(getApplicationContext(),"거래일자 값이 넘어오지 않았습니다.");
            return false;
        }
        mTblSaleNew.dealdate = dealdate;

        Bundle extra = intent.getExtras();
        mTblCust = extra.getParcelable("tblcust");
        if(mTblCust==null) {
            MJToast.Show(getApplicationContext(),"거래처 정보가 넘어오지 않았습니다.");
            return false;
        }
        //단가 우선순위 설정
        if(intent.getBooleanExtra("IsSaleList",false)) {
            mTblCust.salePriceNo = intent.getIntExtra("salepriceNo",0);
            mTblCust.buyPriceNo = intent.getIntExtra("buypriceNo",0);
        }

        mTblSaleNew.ccode = mTblCust.code;

        mBalance = intent.getDoubleExtra("balance", 0);

        m_TaxYn = intent.getBooleanExtra("taxyn", false);
        m_bPassLimitbaln = intent.getBooleanExtra("passlimitYn", false);

        // saveMode Check
        mSaveMode = intent.getCharExtra( "saveMode", ' ');

        if (myapp.isUseNewLayOut) {
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }

        if(mSharePref.getBoolean("ChangeStoreHouseSetting",false)) {
            mTableRowStoHouse.setVisibility(View.VISIBLE);
        }else {
            mTableRowStoHouse.setVisibility(View.GONE);
        }

        if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
            TableRowPrice1.setVisibility(View.GONE);
            TableRowPrice2.setVisibility(View.GONE);
            TableRowPrice3.setVisibility(View.GONE);
        }

        switch (mSaveMode) {
            case 'A' :
                if (mBizMode == 0) {
                    setTitle(this.getTitle() + " - 매입내역 등록");
                    if (myapp.isUseNewLayOut) {
                        mTopToolbar.setTitle(" - 매입내역 등록");
                    }
                } else {
                    setTitle(getTitle() + " - 매출내역 등록");
                    if (myapp.isUseNewLayOut) {
                        mTopToolbar.setTitle(" - 매출내역 등록");
                    }
                }

                String scode = intent.getStringExtra("scode");
                if(scode==null) {
                    MJToast.Show(getApplicationContext(),"창고 코드 값이 넘어오지 않았습니다.");
                    return false;
                }

                // scode must be a decimal integer string, because Integer.parseInt throws on
                // anything else.
                mTblSaleNew.scode = Integer.parseInt(scode);
                // A missing midx becomes the code "-1".
                mTblSaleNew.code = String.valueOf(intent.getIntExtra("midx", -1));

                mTblSaleNew.seq = intent.getIntExtra("seq", 0);

                mIsAutoSaveMode = intent.getBooleanExtra("is_autosave", false);
                // The intent flag can only turn auto-save on. When it is false, the stored
                // preference decides.
                if (mIsAutoSaveMode == false) {
                    mIsAutoSaveMode = mSharePref.getBoolean("sale_autosave",  false);
                }

                if(intent.getStringExtra("slip_type")!=null) {
                    mTblSaleNew.slip_type = Integer.parseInt(intent.getStringExtra("slip_type"));//전표코드 설정
                }else {
                    mTblSaleNew.slip_type =0;//전표코드 설정
                }

                mTblSaleNew.slip_type_name = intent.getStringExtra("slip_type_name");
                mTblSaleNew.biz_type = mBizMode;

                ViewUtil.setSpinSelectByCode(mSpinSlip, String.valueOf(mTblSaleNew.slip_type));


                mTblProd = extra.getParcelable("tblprod");
                if(mTblProd!=null) {
                    // 10: 반품, 11: 폐기
                    if(mTblSaleNew.slip_type== 10 || mTblSaleNew.slip_type== 11)
                    {
                        // An empty origin number becomes 0, and 0 is rejected below. A return or
                        // disposal line must name both the original slip and its sequence.
                        if(!"".equals(mTblProd.sale_midx))
                            mTblSaleNew.origin_midx = Integer.parseInt(mTblProd.sale_midx);
                        else
                            mTblSaleNew.origin_midx=0;

                        if(!"".equals(mTblProd.sale_seq))
                            mTblSaleNew.origin_seq = Integer.parseInt(mTblProd.sale_seq);
                        else
                            mTblSaleNew.origin_seq=0;

                        // A return or disposal takes its tax type and warehouse from the original
                        // sale line, not from the product.
                        mTblSaleNew.tax_type = mTblProd.sale_taxtype;
                        mTblSaleNew.scode = mTblProd.sale_scode;

                        if(mTblSaleNew.origin_midx==0 || mTblSaleNew.origin_seq==0)
                        {
                            MJToast.Show(getApplicationContext(),"반품/폐기시 원전표번호가 넘어오지 않았습니다.");
                            return false;
                        }
                    }else {
                        mTblSaleNew.tax_type = mTblProd.taxmode; //기본적으로 상품의 세금설정 값
                    }
                    //품명(존재하면) 필드 비활성화 초기 설정
                    ViewUtil.setEnabled(mEdtPName, false);


                    //udi값 설정
                    if(myapp.addonMdeq)
                    {
                        mTblSaleNew.udi = mTblProd.udi;

                        if(mTblSaleNew.slip_type== 10
                                || mTblSaleNew.slip_type== 11
                        )
                        {
                            mEdtMdeqsuplyflagcode.setEnabled(false);
                        }
                    }
                    else
                    {
                        mTblSaleNew.udi ="";
                    }

                    int barcodetype =  intent.getIntExtra("barcodetype", 0);
                    DispProdInfo(barcodetype, true);

                    // 동일품목이 전표에 있는지 여부
                    mIsSameExisted = intent.getBooleanExtra("is_same_existed",false);
                    // When the product is already on the slip, the existing line's figures are
                    // kept so this entry can be merged with it. Price and discount are locked so
                    // they keep the existing values.
                    if(mIsSameExisted==true) {

                        mSameExistedCode = intent.getStringExtra("existed_code");
                        mSameExistedSeq = intent.getIntExtra("existed_seq",0);
                        mSameExistedQnt = intent.getDoubleExtra("existed_qnt",0);
                        mSameExistedBowl = intent.getDoubleExtra("exsted_bowl",0);
                        mSameExistedBox = intent.getDoubleExtra("existed_box",0);
                        mSameExistedPice = intent.getDoubleExtra("existed_pice",0);
                        mSameExistedAmt = intent.getDoubleExtra("existed_amt",0);
                        mSameExistedTax = intent.getDoubleExtra("existed_tax",0);
                        mSameExistedDc = intent.getDoubleExtra("existed_dc",0);
                        mSameExistedTotal = intent.getDoubleExtra("existed_total",0);
                        mSameExistedCode2 =  intent.getStringExtra("existed_code2");

                        ViewUtil.setEnabled(mEdtPrice, false);
                        ViewUtil.setEnabled(mEdtDc, false);
                    }
                }
                else
                {
                    // Without a product, a return or disposal has no original line to point to, so
                    // it is refused.
                    if(mTblSaleNew.slip_type== 10 || mTblSaleNew.slip_type== 11
                    )
                    {
                        MJToast.Show(getApplicationContext(),"반품/폐기시 원전표번호가 넘어오지 않았습니다.");
                        return false;
                    }
                }

                // 박스단가 입력 중에는 단가/할인/합계 감시를 끄고 박스단가 감시만 켠다
                if ( myapp.getAddonBoxPrice() && mTblProd.packqnt > 0.0 ) {
                    EditTextBoxPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if ( hasFocus ) {
                                mIsFocusBoxPrice = true;
                                mEdtTot.removeTextChangedListener(txtToTWatcher);
                                mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                                mEdtDc.removeTextChangedListener(txtDcWatcher);
                                EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
                            } else {
                                mIsFocusBoxPrice = false;
                                // Each focus change must add and remove the same watchers. A
                                // watcher added twice to a TextView is called twice.
                                mEdtTot.addTextChangedListener(txtToTWatcher);
                                mEdtPrice.addTextChangedListener(txtPriceWatcher);
                                mEdtDc.addTextChangedListener(txtDcWatcher);
                                EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                            }
                        }
                    });
                }

                // The box price field is shown only when the add-on is on and the product has a
                // positive pack quantity.
                if ( myapp.getAddonBoxPrice() ) {
                    if ( mTblProd.packqnt > 0.0 ) {
                        TextviewBoxPriceTitle.setVisibility(View.VISIBLE);
                        EditTextBoxPrice.setVisibility(View.VISIBLE);
                    } else {
                        TextviewBoxPriceTitle.setVisibility(View.GONE);
                        EditTextBoxPrice.setVisibility(View.GONE);
                    }
                } else {
                    TextviewBoxPriceTitle.setVisibility(View.GONE);
                    EditTextBoxPrice.setVisibility(View.GONE);
                }

                // Only add mode is marked loaded here. Edit mode loads its line through LoadTask.
                mIsLoaded = true;
                mTblSaleNew.taxlistno="";
                break;

            case 'E' :

                if (mBizMode == 0) {
                    setTitle(this.getTitle() + " - 매입내역 수정");
                    if (myapp.isUseNewLayOut) {
                        mTopToolbar.setTitle(" - 매입내역 수정");
                    }
                } else {
                    setTitle(this.getTitle() + " - 매출내역 수정");
                    if (myapp.isUseNewLayOut) {
                        mTopToolbar.setTitle(" - 매출내역 수정");
                    }
                }

                Button btn = (Button) findViewById(R.id.btn_del);
                btn.setVisibility(View.VISIBLE);
                if (myapp.isUseNewLayOut) {
                    btn.setPadding(110, 0, 110, 0);
                    btn = (Button) findViewById(R.id.btn_save);
                    btn.setPadding(110, 0, 110, 0);
                }
                String saleCode = intent.getStringExtra("salecode");
                if(saleCode==null) {
                    MJToast.Show(getApplicationContext(),"전표코드 값이 넘어오지 않았습니다.");
                    return false;
                }
                mTblSaleNew.code = saleCode;
                mTblSaleNew.seq = intent.getIntExtra("seq", 0);

                // A sequence of 0 counts as missing, so an existing line must have a sequence of 1
                // or more.
                if(mTblSaleNew.seq == 0) {
                    MJToast.Show(getApplicationContext(),"전표코드(시퀀스) 값이 넘어오지 않았습니다.");
                    return false;
                }

                if(myapp.addonMdeq)
                {
                    mTblSaleNew.udi = intent.getStringExtra("udi");
                    // The literal string "null" is stored as an empty UDI.
                    if(mTblSaleNew.udi.equals("null"))
                    {
                        mTblSaleNew.udi = "";
                    }
                    mTblSaleNew.suplytypecode = intent.getStringExtra("suplytypecode");
                    mTblSaleNew.isdiffdvyfg = intent.getStringExtra("isdiffdvyfg");
                    mTblSaleNew.dvyfgplacebcnccode = intent.getStringExtra("dvyfgplacebcnccode");


                    if(mTblSaleNew.slip_type== 10 || mTblSaleNew.slip_type== 11)
                    {
                        mEdtMdeqsuplyflagcode.setEnabled(false);
                    }

                    if(myapp.addonMdeq)
                    {
                        txt_Mdequdi.setText(mTblSaleNew.udi);
                        // Codes other than 1 to 4 leave the field unchanged. The same applies to
                        // codes other than 0 and 1 in the next switch.
                        switch(mTblSaleNew.suplytypecode) {
                            case "1" :
                                mEdtMdeqsuplytypecode.setText("[1]제조수입판매");
                                break;
                            case "2" :
                                mEdtMdeqsuplytypecode.setText("[2]의료기관");
                                break;
                            case "3" :
                                mEdtMdeqsuplytypecode.setText("[3]약국개설자또는의약품도매상");
                                break;
                            case "4" :
                                mEdtMdeqsuplytypecode.setText("[4]견본품,기부용,군납용");
                                break;
                        }

                        switch(mTblSaleNew.isdiffdvyfg) {
                            case "0" :
                                mEdtMdeqisdiffdvyfg.setText("같음");
                                break;
                            case "1" :
                                mEdtMdeqisdiffdvyfg.setText("다름");
                                break;
                        }
                        mEdtMdeqdvyfgplacebcnccode.setText(mTblSaleNew.dvyfgplacebcnccode);
                    }
                }
                else
                {
                    mTblSaleNew.udi ="";
                }


                new LoadTask().execute();
                break;

            default :
                MJToast.Show(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.");
                return false;
        }

        // Slip types 20, 21 and 22 lock price and discount in both add and edit mode.
        if(mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type== 22) {
            ViewUtil.setEnabled(mEdtPrice, false);
            ViewUtil.setEnabled(mEdtDc, false);
        }
        return true;    // 정상
    }

    /**
     * Splits a VAT-inclusive amount into its supply value at a 10% rate. Example: 11000 / 1.1
     * gives 10000. Math.round makes the result whole before the configured rounding type is
     * applied.
     */
    private double CalcSupply(double ain_amt) {
        double lvl_amt = Math.round(ain_amt / 1.1f);
        int type = BizAmtVatTot.getTaxRoundType();
        switch (type) {
            case 0: //절삭
                lvl_amt = MathUtil.floorDouble(lvl_amt, 0);
                break;

            case 1: //반올림
                lvl_amt = MathUtil.roundDouble(lvl_amt, 1);
                break;

            case 2: //절상
                lvl_amt = MathUtil.ceilDouble(lvl_amt, 0);
                break;

            // An unknown rounding type gives a supply value of 0.
            default:
                lvl_amt = 0.0;
                break;
        }
        return lvl_amt;
    }

    /**
     * Does nothing unless the "auto_calc_qnt" preference is on. Loose pieces are folded into boxes
     * first, then into bowls, and the total quantity is rebuilt from all three. Example: packqnt
     * 10, bowlQty 3, 25 pieces give 2 boxes and 5 pieces, then 1 bowl and 2 pieces, so the total
     * is 2*10 + 1*3 + 2 = 25.
     */
    private void autoCalcQnt() {
        if (mSharePref.getBoolean("auto_calc_qnt", false) == false) return;

        double bowl_qnt = ViewUtil.parseDouble(mEdtBowlQty, 0);
        double box_qnt = ViewUtil.parseDouble(mEdtBoxQnt, 0);
        double qnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());

        // A packqnt of 0 or less skips box conversion. The int cast keeps only whole boxes, and %
        // leaves the remainder as pieces.
        if ( mTblProd.packqnt > 0 && qnt >= mTblProd.packqnt ) {
            double calc0 = (double)((int)(qnt / mTblProd.packqnt));
            box_qnt += calc0;
            qnt = qnt % mTblProd.packqnt;
            mEdtPiceQnt.setText(myapp.getQntFormat(qnt));
            mEdtBoxQnt.setText(myapp.getQntFormat(box_qnt));
       }

        // This runs on the pieces left after box conversion, so boxes always take priority over
        // bowls.
        if ( mTblProd.bowlQty > 0 && qnt >= mTblProd.bowlQty ) {
            double calc1 = (double)((int)(qnt / mTblProd.bowlQty));
            bowl_qnt += calc1;
            qnt = qnt % mTblProd.bowlQty;
            mEdtPiceQnt.setText(myapp.getQntFormat(qnt));
            mEdtBowlQty.setText(myapp.getQntFormat(bowl_qnt));
       }

        // The total is rebuilt from all three fields, so boxes and bowls typed by hand are counted
        // too. Units with a size of 0 add nothing.
        qnt = box_qnt * mTblProd.packqnt + bowl_qnt * mTblProd.bowlQty + qnt;
        mEdtQnt.setText(myapp.getQntFormat(qnt));

        // The amount is recalculated only after the quantity fields are rewritten, so it uses the
        // new total.
        calcTotal();
    }
}
