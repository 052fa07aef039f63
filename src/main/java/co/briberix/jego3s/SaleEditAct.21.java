package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;

public class SaleEditAct extends Jego3SAppCompatActivity {

    public class CheckSignImageData extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            int result =0;
            String sql="";

            sql="SELECT s.sign_nidx FROM sale_m AS s "+
                    " WHERE s.deallistno = '"+mDealListNo+"'";

            result = WebUtil.getSqlResultInt(sql);

            return result;
        }
    }

    private class CheckPrintState extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            checkDate(new SubRoutine() {
                @Override
                public void onInit(Object... param) {
                }
                @Override
                public void onRoutine(Object... param) {
                    mDealdate=getOuterAct().mTxtDate.getText().toString();
                }
                @Override
                public void onDestory() {
                }
            });
        }
        private String mDealdate;
        @Override
        protected Boolean doInBackground(Void... arg0) {
            int cnt = WebUtil.getSqlResultInt(getSelectQuery());
            mExistReceive = (cnt > 0);
            return Boolean.valueOf(mExistReceive);
        }

        private String getSelectQuery() {
            String sql = "SELECT count(*) cnt " +
                    " FROM receive " +
                    " WHERE ccode = '" + mTblCust.code + "'"+
                    " AND dealdate = '" + mDealdate + "'"
                    ;
            if (mArrList.size() > 0) sql += " AND dealidx = " + mMidx;
            return sql;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result.booleanValue() == false) {
                if (mArrList.size() == 0) {
                    ButtonPrint.setText("영수증\n재출력");
                }
                else {
                    ButtonPrint.setText("영수증");
                }
            }
            else {
                ButtonPrint.setText("영수증");
            }
        }

        final SaleEditAct getOuterAct() {
            return SaleEditAct.this;
        }
    }

    private class TaskExistReceive extends AsyncTask<Void, Void, Boolean> {

        private String mDealdate;
        @Override
        protected void onPreExecute() {
            checkDate(new SubRoutine() {
                @Override
                public void onInit(Object... param) {
                }
                @Override
                public void onRoutine(Object... param) {
                    mDealdate=getOuterAct().mTxtDate.getText().toString();
                }
                @Override
                public void onDestory() {
                }
            });
        }


        @Override
        protected Boolean doInBackground(Void... arg0) {
            int cnt = WebUtil.getSqlResultInt(getSelectQuery());
            mExistReceive = (cnt > 0);
            return Boolean.valueOf(mExistReceive);
        }

        private String getSelectQuery() {
            String sql = "SELECT count(*) cnt " +
                    " FROM receive " +
                    " WHERE ccode = '" + mTblCust.code + "'"+
                    " AND dealdate = '" + mDealdate + "'"
                    ;
            if (mArrList.size() > 0) sql += " AND dealidx = " + mMidx;
            return sql;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result.booleanValue() == false) {
                if (mArrList.size() == 0) {
                    new AlertDialog.Builder(SaleEditAct.this)
                            .setCancelable(false)
                            .setTitle("영수증 재출력")
                            .setMessage("해당거래처의 다른 영수증을 출력하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(SaleEditAct.this, RePrintActivity.class);
                                    intent.putExtra("customer", mTblCust);
                                    intent.putExtra("DateTime", mTxtDate.getText().toString());
                                    intent.putExtra("mBizMode", mBizMode);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("취소", null)
                            .show();
                }
                else {
                    showDialog(0);
                }
            }
            else {
                showDialog(0);
            }
        }

        final SaleEditAct getOuterAct() {
            return SaleEditAct.this;
        }
    }

    private class TaskServerDate extends AsyncTask<Void, Void, String>{
        public SubRoutine m_subRoutine;

        public TaskServerDate(SubRoutine subroutine) {
            this.m_subRoutine = subroutine;
        }

        @Override
        protected void onPreExecute() {
            if(!mProgDiag.isShowing()){
                mProgDiag.setMessage("서버에서 현재 날짜을 가져오는 중입니다.");
                mProgDiag.show();
            }
        }
        @Override
        protected String doInBackground(Void... params) {

            String sql = "SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');";

            return WebUtil.getSqlResultString(sql);
        }
        @Override
        protected void onPostExecute(String result) {
            mProgDiag.dismiss();
            if(!mTxtDate.getText().toString().equals("0000-00-00")){
                return;
            }

            if(result!=null && result.length() == 10){
                mTxtDate.setText(result);
            }else{
                MJToast.Show(getApplicationContext(), "서버에서 현재 날짜를 가져올 수 없습니다. 다시 실행해주십시오.");
                finish();
                return;
            }

            if(!result.equals(DateTimeUtil.getToDay())){
                new AlertDialog.Builder(SaleEditAct.this)
                .setCancelable(false)
                .setTitle("알림")
                .setMessage("기기와 서버의 날짜가 달라 서버기준으로 변경됩니다.")
                .setPositiveButton("확인", null)
                .show();
            }else{
                if(m_subRoutine!=null){
                    m_subRoutine.routine();
                    m_subRoutine = null;
                }
            }
        }
    }

    private class TaskCurnBalnUpdate extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if(!mProgDiag.isShowing()){
                mProgDiag.setMessage("미수금 업데이트 중입니다.");
                mProgDiag.show();
            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            return mTblCust.refreshBaln(mBizMode);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                mBalance = mTblCust.getBaln(mBizMode);
                if (mBizMode == 1) {
                    mTxtBalance.setText("총미수:" + myapp.getWonFormat(mBalance));
                }
                else if (mBizMode == 0) {
                    mTxtBalance.setText("총미불:" + myapp.getWonFormat(mBalance));
                }
            }
            mProgDiag.dismiss();
        }
    }

    public abstract class SubRoutine {
        public final SubRoutine init(Object ... param) {
            this.onInit(param);
            return this;
        }
        public abstract void onInit(Object ... param);
        public final void routine(Object ... param) {
            this.onRoutine(param);
            this.onDestory();
        }
        public abstract void onRoutine(Object ... param);
        public abstract void onDestory();
    }

    private class GetPriceTask extends AsyncTask<Void, Void, String>
    {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... params) {
            if ((mTblSaleNew.slip_type == 20) || (mTblSaleNew.slip_type == 21) || (mTblSaleNew.slip_type == 22)) {
                // 이 전표유형은 단가와 금액을 모두 0으로 둔다.
                mPrice = 0;
                mTblSaleNew.total = 0;
                mTblSaleNew.price = 0;
                mTblSaleNew.amount =0;
                mTblSaleNew.tax =0;
                mTblSaleNew.dc = 0;
            }
            else {
                int prcno = 0;
                ArrayList<Double> arrPrice = new ArrayList<Double>();
                if (mBizMode == 0) {
                    mPrice = mTblProd.buyprice;
                } else {
                    mPrice = mTblProd.saleprice;
                }

                if (mBizMode == 0) {
                    prcno = WebUtil.getSqlResultInt("SELECT c.buy_price_no FROM customers AS c " +
                            "WHERE c.code = " + mTblCust.code);
                } else {
                    prcno = WebUtil.getSqlResultInt("SELECT c.sale_price_no FROM customers AS c " +
                            "WHERE c.code = " + mTblCust.code);
                }
                try {
                    String sql = "SELECT a.name, a.start_date, a.end_date, c.price " +
                            " FROM event_price AS a ";
                    sql += " INNER JOIN event_x_customer AS b ON a.nidx = b.nidx ";
                    sql += " INNER JOIN event_x_product AS c ON a.nidx = c.nidx ";
                    sql += " WHERE ";
                    sql += " a.hidden = 0 ";
                    sql += " AND b.ccode = " + mTblCust.code;
                    sql += " AND c.pcode = " + mTblProd.code;
                    sql += " AND a.ocode = " + myapp.getOfcCode();
                    sql += " AND start_date <= DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y-%m-%d')";
                    sql += " AND end_date >= DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y-%m-%d')";
                    sql += " ORDER BY a.nidx DESC";

                    JSONArray rec = WebUtil.getJSArraySQL(sql);
                    if (rec != null) {
                        mPrice = rec.getJSONObject(0).getDouble("price");
                    }

                    mTblSaleNew.price = mPrice;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(!myapp.mIsMultiSelectProdChangePrice) {
                    mPrice = BizPrice.getCustPrice(mTblProd.code, mTblCust.code, mBizMode, myapp.getOfcCode(), mTblSaleNew.dealdate, prcno, mTblProd.buyprice, mPrice, mTblProd.baseprice, myapp);
                    mTblSaleNew.price = mPrice;

                    setPclsDc();
                    setSpecialDc();
                } else {
                    if(mBizMode == 0) {
                        mTblSaleNew.price = mTblProd.buyprice;
                    } else {
                        mTblSaleNew.price = mTblProd.saleprice;
                    }
                }

                mTblSaleNew.total = mTblSaleNew.qnt * mTblSaleNew.price;

                double cs = 0;
                double qnt = 0;
                if (mTblProd.bmanage == 2) {   // 박스+낱개 형태
                    if (myapp.getUseNewProdSetType()) {
                        // 새로운 세팅방식
                        qnt = mTblSaleNew.piceqnt;
                        if (mTblProd.packqnt > 0) {
                            cs = mTblSaleNew.boxqnt;
                        } else {
                            cs = 0;
                        }
                    } else {
                        // 기존의 세팅방식
                        if (mTblProd.packqnt > 0) {
                            cs = mTblSaleNew.boxqnt;
                        } else {
                            cs = 0;
                        }
                        qnt = mTblSaleNew.piceqnt;
                    }
                } else {
                    qnt = mTblSaleNew.qnt;
                }

                double tot = mTblSaleNew.price * (cs + qnt);

                double dcrate = 0;
                if (mBizMode == 0) {
                    dcrate = mTblCust.buyDcrate;
                } else {
                    dcrate = mTblCust.saleDcrate;
                }

                double dcprc = mSpecialdc;
                if (!myapp.isSpecialDcInputType()) dcprc = MathUtil.roundDouble(((dcprc / 100) * tot), 0);

                // 부가세 포함 합계 (할인금액 계산용)
                double vatTot = new BizAmtVatTot(tot, mTblCust.taxmode, mTblProd.taxmode).getTot();

                double amt1 = 0;
                double vat1 = 0;
                double tot1 = 0;

                double dc = 0;

                if (dcprc == 0) {
                    if (mPriceKind == 1) {    // 가격표구분이 특판가인 경우
                        if (myapp.isUseSpecialPriceCustDc() == false) {
                            dc = 0;
                        } else if (dcrate != 0) {
                            dc = MathUtil.roundDouble(((vatTot * dcrate) / 100), 0);    // 거래처 할인율
                            dcprc = MathUtil.roundDouble(((tot * dcrate) / 100), 0);
                        } else if (mPclsdc != 0) {
                            dc = MathUtil.roundDouble(((vatTot * mPclsdc) / 100), 0);    //  품목구분 할인율
                            dcprc = MathUtil.roundDouble(((tot * mPclsdc) / 100), 0);
                        } else {
                            dc = 0;
                        }
                    } else {
                        if (dcrate != 0) {
                            dc = MathUtil.roundDouble(((vatTot * dcrate) / 100), 0);    // 거래처 할인율
                            dcprc = MathUtil.roundDouble(((tot * dcrate) / 100), 0);
                        } else if (mPclsdc != 0) {
                            dc = MathUtil.roundDouble(((vatTot * mPclsdc) / 100), 0);    // 품목구분 할인율
                            dcprc = MathUtil.roundDouble(((tot * mPclsdc) / 100), 0);
                        } else {
                            dc = 0;
                        }
                    }

                    if (dcprc != 0) {
                        if(myapp.isUseCustDcToPrice()){
                            //금액소수점사용자리
                            double pow = (double) Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            double totPrc = Math.round((tot - dcprc) * pow) / pow;
                            BizAmtVatTot amtvat1 = new BizAmtVatTot(totPrc, mTblCust.taxmode, mTblProd.taxmode);
                            amt1 = amtvat1.getAmt();
                            vat1 = amtvat1.getTax();
                            tot1 = amtvat1.getTot();
                        }else{
                            //금액소수점사용자리
                            double pow = (double) Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            // 할인액은 각각 따로 계산
                            double prices = mTblSaleNew.price - (qnt > 1 ? dcprc / qnt : dcprc),
                                    totPrc = Math.round((prices * qnt) * pow) / pow;

                            BizAmtVatTot amtvat1 = new BizAmtVatTot(totPrc, mTblCust.taxmode, mTblProd.taxmode);
                            amt1 = amtvat1.getAmt();
                            vat1 = amtvat1.getTax();
                            tot1 = amtvat1.getTot();
                            mTblSaleNew.price = prices;
                        }
                    } else {
                        if(tot==0){
                            tot1 = amt1 = vat1 = 0;
                        }else{
                            //금액소수점사용자리
                            double pow = (double) Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            double totPrc = Math.round(tot * pow) / pow;
                            BizAmtVatTot amtvat1 = new BizAmtVatTot(totPrc, mTblCust.taxmode, mTblProd.taxmode);

                            amt1 = amtvat1.getAmt();
                            vat1 = amtvat1.getTax();
                            tot1 = amtvat1.getTot();
                        }
                    }
                } else {
                    double dc_tot = dcprc * qnt;
                    if (dc_tot != 0) {
                        //금액소수점사용자리
                        double pow = (double) Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double totPrc = Math.round((tot - dc_tot) * pow) / pow;
                        BizAmtVatTot amtvat1 = new BizAmtVatTot(totPrc, mTblCust.taxmode, mTblProd.taxmode);

                        amt1 = amtvat1.getAmt();
                        vat1 = amtvat1.getTax();
                        tot1 = amtvat1.getTot();
                    } else {
                        if(tot==0){
                            tot1 = amt1 = vat1 = 0;
                        }else{
                            //금액소수점사용자리
                            double pow = (double) Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            double totPrc = Math.round(tot * pow) / pow;
                            BizAmtVatTot amtvat1 = new BizAmtVatTot(totPrc, mTblCust.taxmode, mTblProd.taxmode);
                            amt1 = amtvat1.getAmt();
                            vat1 = amtvat1.getTax();
                            tot1 = amtvat1.getTot();
                        }
                    }
                }

                mTblSaleNew.amount = amt1;
                mTblSaleNew.tax = vat1;
                mTblSaleNew.dc = dc;

                mTblSaleNew.total = tot1;
            }
            return null;
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);
            new GetDC().execute();

            new SaveTask_New().execute();
        }
    }

    private class GetDC extends AsyncTask<Void, Void, String>
    {
        protected String doInBackground(Void... params) {

            return null;
        }
    }

    private TextView mTxtDate;
    private TblProd mTblProd;
    TblCust mTblCust;
    private double mPrice;
    private double mSpecialdc;
    private TextView mTxtBalance;
    private int mBizMode                   = 1; // 0: 매입. 1: 매출.
    private double mBalance                = 0;
    private ProgressDialog mProgDiag;
    private MyApp myapp;
    private TblSale mTblSaleNew;
    private int mPriceKind;
    private boolean mExistReceive;
    private int mMidx;
    private String mDealListNo;
    private Button ButtonPrint;
    private double mPclsdc;
    private ArrayList<SaleEditMainItem> mArrList;
}
