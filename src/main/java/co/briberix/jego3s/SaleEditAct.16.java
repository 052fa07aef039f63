package co.briberix.jego3s;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;

public class SaleEditAct extends Jego3SAppCompatActivity {

    private ListView mLstvMain;
    private SaleEditAdt mListAdapt;
    private ArrayList<SaleEditMainItem> mArrList;

    private TextView mTxtDate;
    private Spinner mSpinSHouse;
    private EditText mSpinSHouse_new;
    private Spinner mSpinSlip;
    private EditText mSpinSlip_new;
    private EditText mEdtPName;
    private EditText mEdtPNorm;
    private EditText mEdtQnt;
    private EditText mEdtBoxQnt;
    private EditText mEdtBowlQty;

    private EditText mEdtPrice;
    private EditText mEdtAmt;
    private EditText mEdtTax;
    private EditText mEdtDc;
    private EditText mEdtTot;
    private EditText mEdtPiceQnt;
    private EditText EditTextBoxPrice;

    private boolean mDcChanged;
    private double mPclsdc;
    private double mSpecialdc;

    private int mBizMode = 1;

    TblCust mTblCust;
    private int mMidx;
    private int mSeq;
    private Boolean mIsSameExisted;

    private String mSameExistedCode;
    private int mSameExistedSeq;

    private double mSameExistedQnt;
    private double mSameExistedBowl;
    private double mSameExistedBox;
    private double mSameExistedPice;

    private double mSameExistedAmt;
    private double mSameExistedTax;
    private double mSameExistedDc;
    private double mSameExistedTotal;

    private String mSameExistedBigo;
    private String mSameExistedCode2;
    private TblProd mTblProd;
    private TblSale mTblSaleNew;

    private MyApp myapp;

    private int mPriceKind;

    private String mBoxpacklot;


    private void calcTotal(){

        if(mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22){
            //금액 0으로 표시하고 그대로 끝냄.
            mEdtAmt.setText(myapp.getWonFormat(0.0));
            mEdtTax.setText(myapp.getWonFormat(0.0));
            mEdtDc.setText(myapp.getWonFormat(0.0));
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(0.0));

            return;
        }
        double qnt2 = 0;
        double piceqnt = 0;

        //세트타입
        if(mTblProd.bmanage == 2) {

            if(!myapp.getUseNewProdSetType()){	//이전
                if(mTblProd.packqnt > 0)
                {
                    double packQnt	= ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum());
                    qnt2 = packQnt;		//세트수
                }

                double priceQnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
                piceqnt = priceQnt;

            }else{									//신규
                double priceQnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
                piceqnt = priceQnt;

                if(mTblProd.packqnt > 0){

                    double packQnt	= ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum());
                    qnt2 = packQnt;		//세트수
                }
            }
        }else{
            double inputPriceQnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
            piceqnt = inputPriceQnt;
        }


        double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());

        double amt = 0;
        double tax = 0;
        double tot = 0;
        double dc = 0;
        double moneyDc = 0;
        double amt2 = 0;

        // 신규 감면 계산법
        if(myapp.getAddonBoxPrice() && mTblProd.packqnt > 0)
        {
            // 원가격 매번계산하기 위해서
            double price2 = ViewUtil.parseDouble(mEdtPrice, myapp.getWonDecNum());

            // 세트가격
            double boxprice = mTblProd.packqnt*price2;
            EditTextBoxPrice.setText(myapp.getWonFormat(boxprice));

            // 총가격
            amt2 = (price2 + ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum()) * ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()));
        }
        else
        {
            amt2 = price*(qnt2+piceqnt);
        }

        double dcRate = 0;
        if(mBizMode == 0)
        {
            dcRate = mTblCust.buyDcrate;
        }
        else
        {
            dcRate = mTblCust.saleDcrate;
        }

        // 특별감면
        double calcspecialDc = mSpecialdc;
        if(!myapp.isSpecialDcInputType())
        {
            calcspecialDc = mSpecialdc / 100.0 * amt2;
            calcspecialDc = MathUtil.roundDouble(calcspecialDc, 0);
        }

        BizAmtVatTot tot2 = new BizAmtVatTot(amt2, mTblCust.taxmode, mTblProd.taxmode);
        tot = tot2.getTot();

        if(calcspecialDc != 0){
            double specialDc = calcspecialDc*piceqnt;

            if(specialDc != 0){
                double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                double priceAmt2 = Math.round((amt2-specialDc) * fProductCurncyUnit)/fProductCurncyUnit;


                tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                amt = tot2.getAmt();
                tax = tot2.getTax();
                amt2 = tot2.getTot();

            }else if(amt2 == 0){
                amt = 0;
                tax = 0;

            }else{
                double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                double priceAmt2 = Math.round(amt2 * fProductCurncyUnit)/fProductCurncyUnit;

                tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                amt = tot2.getAmt();
                tax = tot2.getTax();
                amt2 = tot2.getTot();
            }

        }else{

            if(mPriceKind == 1){

                double autoDC = 0;
                if(myapp.isUseSpecialPriceCustDc()){

                        if(dcRate != 0){
                            dc = MathUtil.roundDouble(tot*dcRate/100.0, 0);
                            autoDC = MathUtil.roundDouble(amt2*(dcRate)/100.0, 0);
                        }else if(mPclsdc != 0){
                            dc = MathUtil.roundDouble(tot*mPclsdc/100.0, 0);
                            autoDC = MathUtil.roundDouble(amt2*(mPclsdc)/100.0, 0);
                        }

                }

                if(autoDC != 0){

                    if(myapp.isUseCustDcToPrice()){
                        double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double priceAmt2 = Math.round((amt2-autoDC) * fProductCurncyUnit)/fProductCurncyUnit;

                        tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                        amt = tot2.getAmt();
                        tax = tot2.getTax();
                        amt2 = tot2.getTot();

                    }else {

                        double newPrice = price;

                        if(piceqnt > 1){
                            autoDC = autoDC/piceqnt;
                        }

                        newPrice = newPrice-autoDC;
                        double newAmt2 = piceqnt*newPrice;

                        double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double priceAmt2 = Math.round((newAmt2) * fProductCurncyUnit)/fProductCurncyUnit;

                        tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                        amt = tot2.getAmt();
                        tax = tot2.getTax();
                        amt2 = tot2.getTot();

                        mEdtPrice.setText(myapp.getWonFormat(newPrice));
                    }
                }else{

                    if(amt2 != 0){
                        double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double priceAmt2 = Math.round(amt2 * fProductCurncyUnit)/fProductCurncyUnit;

                        tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                        amt = tot2.getAmt();
                        tax = tot2.getTax();
                        amt2 = tot2.getTot();
                    }
                }


            }else{
                if(dcRate != 0){

                    dc = MathUtil.roundDouble(tot*dcRate/100.0, 0);
                    moneyDc = MathUtil.roundDouble(amt2*(dcRate)/100.0, 0);
                }else if(mPclsdc != 0){

                    dc = MathUtil.roundDouble(tot*mPclsdc/100.0, 0);
                    moneyDc = MathUtil.roundDouble(amt2*(mPclsdc)/100.0, 0);
                }

                if(moneyDc != 0){
                    if(myapp.isUseCustDcToPrice()){
                        double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double priceAmt2 = Math.round((amt2-moneyDc) * fProductCurncyUnit)/fProductCurncyUnit;

                        tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                        amt = tot2.getAmt();
                        tax = tot2.getTax();
                        amt2 = tot2.getTot();

                    }else {

                        double newPrice = price;

                            if(piceqnt > 1){
                                moneyDc = moneyDc/piceqnt;
                            }

                            newPrice = newPrice-moneyDc;
                            double newAmt2 = piceqnt*newPrice;

                            double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            double priceAmt2 = Math.round((newAmt2) * fProductCurncyUnit)/fProductCurncyUnit;

                            tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                            amt = tot2.getAmt();
                            tax = tot2.getTax();
                            amt2 = tot2.getTot();

                            mEdtPrice.setText(myapp.getWonFormat(newPrice));

                    }
                }else{

                    if(amt2 != 0){
                        double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double priceAmt2 = Math.round(amt2 * fProductCurncyUnit)/fProductCurncyUnit;

                        tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                        amt = tot2.getAmt();
                        tax = tot2.getTax();
                        amt2 = tot2.getTot();
                    }
                }

            }

        }

		mEdtAmt.setText(myapp.getWonFormat(amt));
		mEdtTax.setText(myapp.getWonFormat(tax));
		mEdtDc.setText(myapp.getWonFormat(dc));
		mDcChanged = false;
		mEdtTot.setText(myapp.getWonFormat(amt2));
	}


    private void succedSave(){
        SaleEditMainItem item = new SaleEditMainItem(mTblSaleNew.code, mTblSaleNew.pcode,
                mTblSaleNew.pname, mTblSaleNew.pnorm,
                mTblProd.bcode, mTblSaleNew.price,
                mTblSaleNew.qnt,
                mTblSaleNew.boxqnt, mTblSaleNew.piceqnt,
                mTblSaleNew.amount, mTblSaleNew.tax,
                mTblSaleNew.dc, mTblSaleNew.total,
                mTblSaleNew.bigo, mTblSaleNew.code2,
                mTblSaleNew.unit, mTblSaleNew.taxlistno,
                mTblSaleNew.tax_type, mTblSaleNew.seq,
                mTblSaleNew.receipt_yn, mTblSaleNew.slip_type,
                mTblSaleNew.slip_type_name, mTblSaleNew.origin_midx,
                mTblSaleNew.origin_seq, mBizMode,
                mTblSaleNew.set_type, mTblSaleNew.bowlQty,
                mTblSaleNew.udi, mTblSaleNew.suplytypecode,
                mTblSaleNew.isdiffdvyfg, mTblSaleNew.dvyfgplacebcnccode);


        mArrList.add(item);
        mListAdapt.notifyDataSetChanged();
        mLstvMain.setSelection(mArrList.size() - 1);

        mEdtPName.setTag(null);
        new TaskCurnBalnUpdate().execute();
    }

    private void DaeilActOnAdd(TblProd prod, int dcRate, boolean isSameExisted)
    {
        mIsSameExisted = false;
        mSameExistedCode = null;
        mSameExistedSeq = 0;
        mSameExistedQnt = mSameExistedBowl = mSameExistedBox = mSameExistedPice = 0;

        mSameExistedAmt = mSameExistedTax = mSameExistedDc = mSameExistedTotal = 0;
        mSameExistedBigo= null;
        mSameExistedCode2 = null;

        mTblSaleNew.dealdate = mTxtDate.getText().toString();
        mTblSaleNew.ccode = mTblCust.code;
        if(myapp.isUseNewLayOut){
            mTblSaleNew.scode = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()));
        }else{
            mTblSaleNew.scode = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
        }
        mTblSaleNew.code = Integer.toString(mMidx);
        mTblSaleNew.seq = mSeq;

        if(myapp.isUseNewLayOut){
            mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
            mTblSaleNew.slip_type_name = ViewUtil.getEditTextName(mSpinSlip_new);
        }else{
            mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
            mTblSaleNew.slip_type_name = ViewUtil.getSpinTextName(mSpinSlip);
        }


        mTblSaleNew.biz_type = mBizMode;

        mTblProd = prod;
        mTblSaleNew.tax_type = prod.taxmode;

        mTblSaleNew.taxlistno = "";

        mTblSaleNew.set_type = mTblProd.bmanage;


        mEdtPName.setTag(null);
        mEdtPName.setText(mTblProd.name);
        mEdtPName.setTag(mTblProd.code);

        mEdtPNorm.setText(mTblProd.norm);

        ViewUtil.setEnabled(mEdtBoxQnt, false);
        ViewUtil.setEnabled(mEdtBowlQty, false);

        // 따옴표 이스케이프 처리
        String boxpacklot = mBoxpacklot == null ? null : mBoxpacklot.replace("'", "''");
        String boxpacklot_qty = "SELECT b.boxpackqty FROM makepacklist AS a INNER JOIN makeboxpacklist AS b ON a.boxpackno = b.midx " +
                "WHERE b.boxpacklot = '" + boxpacklot + "'";
        String boxpacklot_qty_ = WebUtil.getSqlResultString(boxpacklot_qty);
        mEdtPiceQnt.setText(boxpacklot_qty_);

        double tempboxqty = Double.valueOf(boxpacklot_qty_);

        double d_result = (mTblProd.packqnt * (0)) + (tempboxqty);
        mEdtQnt.setText(myapp.getQntFormat(d_result));

        if( (mTblProd.bmanage == 1 && mBizMode == 0)
                || (mTblProd.bmanage == 1 && mBizMode == 1 && myapp.getProdSetType() == 0) ) {
            if(mTblProd.amount != 0) {	// 특정수량취급이 있는경우
                mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
            }
        }
        else if( mTblProd.bmanage == 2  && myapp.getUseNewProdSetMulti() ){ //세트입력
            if(!myapp.getUseNewProdSetType()){
                if(mTblProd.amount != 0) {	// 특정수량취급이 있는경우
                    mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
                }
            }
        }


        if( mIsSameExisted ) {
            mEdtBoxQnt.selectAll();
            mEdtBoxQnt.requestFocus();
        }else {
            mEdtPiceQnt.selectAll();
            mEdtPiceQnt.requestFocus();
        }

        exePriceTask();
    }

    private void GetPrice_Quick(TblProd tblProd, TblSale tblSale){

        int priceNo = 0;
        double price = 0d;

        if(mBizMode == 0){	//매입
            price = tblProd.buyprice;
            priceNo = mTblCust.buyPriceNo;
        }else{
            price = tblProd.saleprice;
            priceNo = mTblCust.salePriceNo;
        }

        double[] priceInfo = null;
        try {

            priceInfo = new GetPriceTask_Quick().execute(tblProd, tblSale).get();

            if(priceInfo!=null){
                tblSale.price = priceInfo[0];
            }

        } catch (Exception e) {  }
        calcTotal(tblProd, tblSale, priceInfo);
    }

}
