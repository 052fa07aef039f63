package co.briberix.jego3s;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.jego3s.wms.Data.WMS_Find_Data;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;
import org.json.JSONArray;

public class SaleEditAct extends Jego3SAppCompatActivity {
    private MyApp myapp;

    private TextView mTxtDate;
    private Spinner mSpinSlip;

    private EditText mSpinSlip_new;
    private EditText mSpinSHouse_new;
    private EditText mEdtDc;
    private EditText mEdtPiceQnt;

    private int mBizMode = 1;
    private boolean mDcChanged;
    private int mPriceKind;

    private Spinner mSpinSHouse;
    TblCust mTblCust;

    private int mMidx;
    private int mSeq;

    private ArrayList<SaleEditMainItem> mArrList;
    private int mListPosition;

    private TblSale mTblSaleNew;
    private double mSpecialdc;

    private double mPclsdc;


    private ArrayList<WMS_Find_Data> mListWMSData;


    // Recomputes amount, tax, discount and total of a sale line
    private void calcTotal(TblProd tblProd, TblSale tblSale, double[] data) {
        double edtPiceQnt;
        double edtBoxQnt;

        if ((tblSale.slip_type == 20)
                || (tblSale.slip_type == 21)
                || (tblSale.slip_type == 22)) {
            mDcChanged = false;
            tblSale.amount = 0;
            tblSale.tax 	= 0;
            tblSale.dc 		= 0;
            tblSale.total	= 0;
            tblSale.price	= 0;
            return;
        }

        double price;
        double amt;
        double taxAmt;
        double tot = 0;
        double dcAmt;
        if (tblProd.bmanage == 2) {
            if(!myapp.getUseNewProdSetType()){
                edtPiceQnt = (tblProd.packqnt > 0)
                        ? ViewUtil.parseDouble(Double.toString(tblSale.boxqnt),this,"박스수량",myapp.getQntDecNum())
                        : 0;
                edtBoxQnt = ViewUtil.parseDouble(Double.toString(tblSale.piceqnt), this,"낱개수량", myapp.getQntDecNum());
            }else{
                edtBoxQnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
                if(tblProd.packqnt > 0){
                    if(tblProd.bmanage ==2){
                        edtPiceQnt = ViewUtil.parseDouble(Double.toString(tblSale.boxqnt), this,"박스수량", myapp.getQntDecNum());
                    }else{
                        edtPiceQnt = ViewUtil.parseDouble(Double.toString(tblSale.boxqnt), this,"박스수량", myapp.getQntDecNum());
                    }
                }else{
                    edtPiceQnt = 0;
                }
            }
        } else {
            edtBoxQnt = ViewUtil.parseDouble(Double.toString(tblSale.qnt), this, "낱개수량", myapp.getQntDecNum());
            edtPiceQnt = 0;
        }

        price = ViewUtil.parseDouble(Double.toString(tblSale.price), this, "낱개수량", myapp.getQntDecNum());

        if (myapp.getAddonBoxPrice() && tblProd.packqnt > 0) {
            double cal_price = ViewUtil.parseDouble(Double.toString(tblSale.price), this, "단가", myapp.getQntDecNum());
            double cal_pack = tblProd.packqnt;
            double cal_box_price = ViewUtil.parseDouble(Double.toString(tblSale.boxqnt), this, "박스수량", myapp.getQntDecNum());
            double cal_box_qnt = ViewUtil.parseDouble(Double.toString(tblSale.boxqnt * tblSale.box_price), this, "박스수량", myapp.getQntDecNum());
            amt = cal_price + (cal_box_price * cal_box_qnt);
        } else {
            amt = price * (edtBoxQnt + edtPiceQnt);
        }

        double dc = (mBizMode == 0) ? mTblCust.buyDcrate : mTblCust.saleDcrate;
        double real_dc = amt;
        double real_dc_tot = mSpecialdc;

        if (!myapp.isSpecialDcInputType()) {
            real_dc_tot = MathUtil.roundDouble(real_dc * (real_dc_tot / 100.0), 0);
        }
        BizAmtVatTot vatTot = new BizAmtVatTot(amt, mTblCust.taxmode, tblProd.taxmode);
        taxAmt = 0;
        double real_dc_rate = 0.0;
        if (real_dc_tot == 0) {
            if (mPriceKind == 1) {
                if (myapp.isUseSpecialPriceCustDc()) {
                    if (dc != 0) {
                        dcAmt = MathUtil.roundDouble((vatTot.getTot() * dc) / 100.0, 0);
                        real_dc = MathUtil.roundDouble((real_dc * dc) / 100.0, 0);
                    } else if (mPclsdc != 0) {
                        dcAmt = MathUtil.roundDouble((vatTot.getTot() * mPclsdc) / 100.0, 0);
                        real_dc = MathUtil.roundDouble((real_dc * mPclsdc) / 100.0, 0);
                    } else {
                        dcAmt = 0;
                        real_dc = 0;
                    }
                } else {
                    dcAmt = 0;
                    real_dc = 0;
                }
            } else {
                if (dc != 0) {
                    dcAmt = MathUtil.roundDouble((vatTot.getTot() * dc) / 100.0, 0);
                    real_dc = MathUtil.roundDouble((real_dc * dc) / 100.0, 0);
                } else if (mPclsdc != 0) {
                    dcAmt = MathUtil.roundDouble((vatTot.getTot() * mPclsdc) / 100.0, 0);
                    real_dc = MathUtil.roundDouble((real_dc * mPclsdc) / 100.0, 0);
                } else {
                    dcAmt = 0;
                    real_dc = 0;
                }
            }

            int nFracLen = 0;
            double realPrice = 0;
            if (real_dc != 0) {
                if (myapp.isUseCustDcToPrice()) {
                    String svrNumber = myapp.getSvrOptions("금액소수점수", "0");
                    nFracLen = Integer.valueOf(svrNumber);
                    double dPow = Math.pow(10, nFracLen);
                    double dVal = amt - real_dc;
                    amt = Math.round(dVal * dPow / dPow);
                    BizAmtVatTot vatTot2 = new BizAmtVatTot(amt, mTblCust.taxmode, tblProd.taxmode);
                    amt = vatTot2.getAmt();
                    taxAmt = vatTot2.getTax();
                    tot = vatTot2.getTot();
                } else {
                    if (edtBoxQnt > 1)
                        real_dc_rate = real_dc / edtBoxQnt;
                    else
                        real_dc_rate = real_dc;
                    realPrice = price - real_dc_rate;
                    if (tblProd.packqnt > 0) {
                        tot = realPrice * (edtBoxQnt + edtPiceQnt);
                    } else {
                        tot = realPrice * edtBoxQnt;
                    }
                    String svrNumber = myapp.getSvrOptions("금액소수점수", "0");
                    nFracLen = Integer.valueOf(svrNumber);
                    double dPow = Math.pow(10, nFracLen);
                    tot = Math.round(tot * dPow / dPow);
                    BizAmtVatTot vatTot2 = new BizAmtVatTot(tot, mTblCust.taxmode, tblProd.taxmode);
                    amt = vatTot2.getAmt();
                    taxAmt = vatTot2.getTax();
                    tot = vatTot2.getTot();
                    tblSale.price = realPrice;
                }
            } else {
                if (amt == 0) {
                    amt = 0;
                    taxAmt = 0;
                } else {
                    String svrNumber = myapp.getSvrOptions("금액소수점수", "0");
                    nFracLen = Integer.valueOf(svrNumber);
                    double dPow = Math.pow(10, nFracLen);
                    tot = Math.round(amt * dPow / dPow);
                    BizAmtVatTot vatTot2 = new BizAmtVatTot(tot, mTblCust.taxmode, tblProd.taxmode);
                    amt = vatTot2.getAmt();
                    taxAmt = vatTot2.getTax();
                    tot = vatTot2.getTot();
                }
            }
        } else {
            real_dc = real_dc_tot * edtBoxQnt;
            if (real_dc != 0) {
                if ((mTblCust.taxmode == 2) && (tblProd.taxmode == 1)) {
                    amt = amt;
                } else {
                    amt = amt - real_dc;
                }
                int nFracLen = 0;
                String svrNumber = myapp.getSvrOptions("금액소수점수", "0");
                nFracLen = Integer.valueOf(svrNumber);
                double dPow = Math.pow(10, nFracLen);
                amt = Math.round(amt * dPow / dPow);
                BizAmtVatTot vatTot2 = new BizAmtVatTot(amt, mTblCust.taxmode, tblProd.taxmode);
                amt = vatTot2.getAmt();
                taxAmt = vatTot2.getTax();
                tot = vatTot2.getTot();
                if ((mTblCust.taxmode == 2) && (tblProd.taxmode == 1)) {
                    tot = amt + taxAmt - real_dc;
                    amt = CalcSupply(tot);
                    taxAmt = tot - amt;
                }
            } else {
                if (amt == 0) {
                    amt = 0;
                    taxAmt = 0;
                } else {
                    int nFracLen = 0;
                    String svrNumber = myapp.getSvrOptions("금액소수점수", "0");
                    nFracLen = Integer.valueOf(svrNumber);
                    double dPow = Math.pow(10, nFracLen);
                    amt = Math.round(amt * dPow / dPow);
                    BizAmtVatTot vatTot2 = new BizAmtVatTot(amt, mTblCust.taxmode, tblProd.taxmode);
                    amt = vatTot2.getAmt();
                    taxAmt = vatTot2.getTax();
                    tot = vatTot2.getTot();
                }
            }
            dcAmt = real_dc;
        }

        tblSale.amount	= amt;
        tblSale.tax 	= taxAmt;
        tblSale.dc		= dcAmt;
        tblSale.total	= tot;
        mDcChanged = false;
        if ((real_dc_tot == 0) && (!myapp.isUseCustDcToPrice())) {
            mEdtDc.setText("0");
            tblSale.dc = 0;
        }
    }

    private double CalcSupply(double nSupply) {
        float dVat	= 0.1f;
        double dRate	= 0;
        double dResult = 0;
        int nModify = BizAmtVatTot.getTaxRoundType();


        dRate = (double)nSupply / (1.0f + dVat);
        dRate = Math.round(dRate);

        switch(nModify) {
            case 0 :
                dResult = MathUtil.floorDouble(dRate, 0);
                break;
            case 1:
                dResult = MathUtil.roundDouble(dRate, 1);
                break;
            case 2:
                dResult = MathUtil.ceilDouble(dRate, 0);
                break;
        }
        nSupply = dResult;

        return nSupply;
    }

    private class getSpecialDC extends AsyncTask<String, Void, Double> {
        @Override
        protected Double doInBackground(String... params) {
            String pcode = params[0];
            String strSQL = "SELECT s.dc FROM special_dc AS s WHERE s.ccode = " + mTblCust.code;

            strSQL += " AND ";
            strSQL += " s.pcode = " + pcode ;

            strSQL += " AND ";
            strSQL += " s.biztype = " + mBizMode ;

            return WebUtil.getSqlResultDouble(strSQL);
        }
    }

    private class getCategoryDC extends AsyncTask<String, Void, Double> {
        @Override
        protected Double doInBackground(String... params) {
            String prodCode = params[0];
            int cateCode =Integer.parseInt(params[1]);

            String strSQL = (cateCode <= 0)
                    ? "SELECT dc from product_category_dc WHERE ccode = " + mTblCust.code + " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " + prodCode + ")"
                    : "SELECT dc FROM product_category_dc WHERE ccode = " + mTblCust.code + " AND prod_cate_code = " + params[1];
            return WebUtil.getSqlResultDouble(strSQL);
        }
    }

    private class UpdateOtherData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String midx 	= params[0];
            String seq 	    = params[1];
            String rcode 	= params[2];
            String rccode 	    = params[3];
            String table;

            if (mBizMode == 1) {
                table = "sale_d";
            } else {
                table = "buy_d";
            }

            String strSQL = myapp.getAddonBoxPrice() ?
                    "UPDATE " + table + " AS s SET s.rcode = " + rcode + ", " +
                            "s.rccode = " + rccode + ", " +
                            "s.box_price = " + params[4] + " " +
                            "WHERE s.midx = " + midx + " AND s.seq = " + seq :
                    "UPDATE " + table + " AS s SET s.rcode = " + rcode + ", " +
                            "s.rccode = " + rccode + " " +
                            "WHERE s.midx = " + midx + " AND s.seq = " + seq;

            return WebUtil.getSqlExec(strSQL);
        }
    }

    private class SaveTaskWMS extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String url = "sql_sale_ins.php";
            return WebUtil.getSqlFunc(url, params);
        }
    }


    private void WMSInsertData(WMS_Find_Data wmsFindData) {
        mTblSaleNew.code = Integer.toString(mMidx);
        mTblSaleNew.seq = mSeq;

        if (myapp.isUseNewLayOut)
            mTblSaleNew.scode = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp,mSpinSHouse_new, myapp.getStoHouses()));
        else
            mTblSaleNew.scode = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));

        mTblSaleNew.dealdate = mTxtDate.getText().toString();
        mTblSaleNew.ccode = mTblCust.code;
        if (myapp.isUseNewLayOut) {
            mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp,mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
            mTblSaleNew.slip_type_name = ViewUtil.getEditTextName(mSpinSlip_new);
        } else {
            mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
            mTblSaleNew.slip_type_name = ViewUtil.getSpinTextName(mSpinSlip);
        }
    }

    private void SaveAutoWMS()
    {
        try{

            for(int i=0;i<mListWMSData.size();i++){
                WMS_Find_Data data = mListWMSData.get(i);
                int iPriceNo = (mBizMode == 0) ? mTblCust.buyPriceNo : mTblCust.salePriceNo;

                double dPrice = BizPrice.getCustPrice(Integer.toString(data.pcode), mTblCust.code, mBizMode,
                        myapp.getOfcCode(), mTxtDate.getText().toString(), iPriceNo,
                        data.buyPrice, data.salePrice, data.basePrice, myapp);

                double dQnt = data.selectQnt;
                double dEditPiceQnt = 0;
                double dEditBoxQnt = 0;

                if (data.bmanage == 0) { dEditBoxQnt = dQnt; }
                else { dEditPiceQnt = dQnt; }


                String[] param = { Integer.toString(data.pcode), Integer.toString(data.prod_cate_code) };
                double dSpecialDC  = new getCategoryDC().execute(param).get();
                double dCustSpecialDC = new getSpecialDC().execute(param).get();
                double dCustDC  = mTblCust.sale_dc;
                double dSum      = dQnt * dPrice;
                double dDC2 = dCustSpecialDC;
                if (dCustSpecialDC == 0) {
                    // Without a special discount the rate comes from the customer, else from the category
                    double dDC3 = (dCustDC != 0) ? dCustDC : dSpecialDC;
                    dDC2 = dDC3 * dSum / 100.0;
                }

                BizAmtVatTot bizAmtVatTot = new BizAmtVatTot( dSum  - (dDC2), mTblCust.taxmode, data.tax_yn);
                double dAmt = bizAmtVatTot.getAmt();
                double dTax = bizAmtVatTot.getTax();
                double dTot = bizAmtVatTot.getTot();

                String[] strParams = new String[28];
                strParams[0] = String.valueOf(mBizMode);
                strParams[1] = mTxtDate.getText().toString();
                strParams[2] = mTblCust.code;
                strParams[3] = (dQnt < 0 && myapp.isAutoDiscardStorehouse() && mBizMode==1) ? String.valueOf(myapp.getDiscardStorehouseCode()) : Integer.toString(data.scode);
                strParams[4] = myapp.getOfcCodeStr();
                strParams[5] = "-1";
                strParams[6] = Integer.toString(data.pcode);
                strParams[7] = data.pname;
                strParams[8] = data.pnorm;
                strParams[9] = String.valueOf(dQnt);
                strParams[10] = String.valueOf(dPrice);
                strParams[11] = String.valueOf(dAmt);
                strParams[12] = String.valueOf(dTax);
                strParams[13] = myapp.getWonFormat(dDC2);
                strParams[14] = myapp.getWonFormat(dTot);
                strParams[15] = myapp.getEmpCode();
                strParams[16] = myapp.getQntFormat(dEditPiceQnt);
                strParams[17] = myapp.getQntFormat(dEditBoxQnt);
                strParams[18] = "wms테스트";
                strParams[19] = "0";
                if (mBizMode == 1) {
                    strParams[20] = (myapp.getUseProdSet() ? "pset_type=" + myapp.getProdSetType() : "pset_type=" + "-1")
                            + ";use_automake=" + (myapp.getUseSaleAutoMake() ? "1" : "0");
                }
                else { strParams[20] = ""; }
                if (mTblCust.taxmode == 3)
                    strParams[21] = String.valueOf(data.tax_yn).equals("1")? "2" : String.valueOf(data.tax_yn);
                else
                    strParams[21] = String.valueOf(data.tax_yn);
                strParams[22] = "0";
                strParams[23] = String.valueOf("0");
                strParams[24] = String.valueOf("0");
                strParams[25] = String.valueOf(data.bmanage);
                strParams[26] = String.valueOf(data.bowlQnt);
                if (myapp.getAddonWMS())
                    strParams[27] = Integer.toString(data.rcode);
                String Results = new SaveTaskWMS().execute(strParams).get();

                if (Results.startsWith("[ok]")) {
                    String midx 	= WebUtil.parseData(Results, ";midx=", this);
                    String seq 	= WebUtil.parseData(Results, ";seq=", this);

                    String[] params2 = myapp.getAddonBoxPrice() ? new String[]{ midx, seq, Integer.toString(data.rcode), Integer.toString(data.rccode) , myapp.getWonFormat(data.packQnt * dPrice) } : new String[]{ midx, seq, Integer.toString(data.rcode), Integer.toString(data.rccode) };
                    new UpdateOtherData().execute(params2).get();
                }else{
                    MJToast.Show(getApplicationContext(), "저장중에 문제가 발생하였습니다.");
                    return;
                }
            }
        }catch (Exception e){
            Log.e("", "SAVEAUTOWMS ERROR: " + e.getMessage());
        }
    }

    private void UpdateUdiStock(String midx, double qnt){
        String sql = "";
        if(mBizMode == 1){
            sql = "UPDATE udi_stock SET c_qty = c_qty + " + qnt + " WHERE midx = " + midx;
        }
        WebUtil.getSqlExec(sql);
    }

    private void DeleteUdiStock(int master, int detail){
        String sql = "SELECT midx FROM udi_stock WHERE link_key_mast = " + master + " AND link_key_det = " + detail;
        String deleteKey = WebUtil.getSqlResultString(sql);
        if( deleteKey == null) {
            return;
        }
        String deleteSql = sql ;
        if(mBizMode == 0){
            deleteSql = "DELETE FROM udi_stock WHERE midx = " + deleteKey;
        }
        WebUtil.getSqlExec(deleteSql);
    }

    private class GetCheckExpriation extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean bRetVal = false;
            String strSQL  = "SELECT expriation_yn FROM product_m WHERE code = " + params[0];
            if (WebUtil.getSqlResultInt(strSQL) == 1) {
                bRetVal = true;
            }

            return bRetVal;
        }
    }

    private class CheckExpriationReturn extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean bRetVal = false;
            try {
                String strSQL = "SELECT * FROM expriation_stock AS s WHERE s.link_key_mast = " + mArrList.get(mListPosition).code + " AND" ;
                strSQL += " s.link_key_det = " + mArrList.get(mListPosition).seq ;
                JSONArray jsResult = WebUtil.getJSArraySQL(strSQL);
                if (jsResult != null) {
                    double c_qty = jsResult.getJSONObject(0).getDouble("c_qty");
                    double f_qty = jsResult.getJSONObject(0).getDouble("f_qty");
                    if (c_qty != f_qty) bRetVal = true;
                }
            } catch (Exception e) {
            }

            return bRetVal;
        }
    }


    public String AddLine() {
        String sLine = "--------------------------------\n";
        return sLine;
    }

    public String AddTwoLine() {
        String sLine = "================================\n";
        return sLine;
    }


};
