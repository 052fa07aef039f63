package co.briberix.jego3s;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Expiration.Data.sale_d_expriation;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;

public class SaleEditAct extends Jego3SAppCompatActivity {

    private MyApp        myapp;
    private ProgressDialog mProgDiag;

    private ArrayList<SaleEditMainItem>    mArrList;
    private ArrayList<sale_d_expriation> mList_sale_d_expriation;
    private SaleEditAdt    mListAdapt;
    private int            mListCurPos;

    TblCust  mTblCust;


    /***************************************************************************
     * 사업장 출고 작업
     * */

    private class OfficeReleaseTask extends AsyncTask<String, Void, Boolean> {
        String mBuyCustomerCode;
        String mLoginCustomerCode;
        String mDealDate;
        int    mBuyOfficeCode;
        int    mBuyStorehouse;
        int    mLoginOfficeCode;
        String mErrMsg;

        @Override
        protected void onPreExecute() {
            mErrMsg = "오류! 사업장 출고를 완료하지 못하였습니다.";
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            mDealDate = param[0];  // 출고일자
            mBuyCustomerCode = mTblCust.code;   // 거래처
            mLoginOfficeCode = myapp.getOfcCode(); // 로그인한 내 회사


            if (!getBuyOfficeCode())      return false;      // 구매한 사업자의 매장
            if (!getLoginCustomerCode())  return false;        // 로그인한 사람의 거래처정보
            if (!insertSale())            return false;     // 출고작업시작
            if (!updateBuy())             return false;      // 구매현황 업데이트

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();

            if (!result) {
                MJToast.Show(getApplicationContext(), mErrMsg);
            }else{
                if(mArrList.size() != 0){
                    mListCurPos = -1;
                    mArrList.clear();
                    mListAdapt.notifyDataSetChanged();
                }

                queryList("");
                MJToast.Show(getApplicationContext(), "사업장 출고 작업을 완료하였습니다.");
            }
        }

        /************************************
         * @다른 사업장 정보 관련 함수시작
         ***********************************/

        // 거래처 정보로 사업장정보
        private boolean getBuyOfficeCode() {
            String sql  = " SELECT a.ocode_to, a.scode  ";
            sql += " FROM ocustlink a, customer b ";
            sql += " WHERE a.ccode = b.code ";
            sql += " AND ocode_from = " + mLoginOfficeCode;
            sql += " AND ccode = '" + mBuyCustomerCode + "'";
            sql += " AND (b.part = 2 OR b.part = 0)" ;

            JSONArray jArr = WebUtil.getJSArraySQL(sql);

            if (jArr == null) {
                mErrMsg = "오류! 해당 거래처는 사업장 연결이 되어 있지 않습니다.";
                return false;
            } else if (jArr.length() > 2) {
                mErrMsg = "오류! 해당 거래처에 두 개 이상의 사업장이 연결되었습니다.";
                return false;
            }

            try {
                mBuyOfficeCode = jArr.getJSONObject(0).getInt("ocode_to");
                mBuyStorehouse  = jArr.getJSONObject(0).getInt("scode");

            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }

            return true;
        }

        // 판매자정보 가져오기
        private boolean getLoginCustomerCode() {
            String sql  = " SELECT a.ccode  ";
            sql += " FROM ocustlink a, customer b ";
            sql += " WHERE a.ccode = b.code ";
            sql += " AND ocode_from = " + mBuyOfficeCode;
            sql += " AND ocode_to = " + mLoginOfficeCode;
            sql += " AND (b.part = 2 OR b.part = 1)" ;

            JSONArray jArr = WebUtil.getJSArraySQL(sql);

            if (jArr == null) {
                mErrMsg = "오류! 현재 로그인 사업장이 해당 거래처의 사업장 입/출고에 연결이 되어 있지 않습니다.";
                return false;
            } else if (jArr.length() > 1) {
                mErrMsg = "오류! 해당 거래처의 사업장 입/출고 연결이 다중으로 되어 있습니다.";
                return false;
            }

            try {
                mLoginCustomerCode = jArr.getJSONObject(0).getString("ccode");
            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }
            return true;
        }

        private boolean insertSale(){
            for (int i = 0; i < mArrList.size(); i++) {
                String sql = "";
                sql += " INSERT INTO sale ";
                sql += " (code,        ocode,           ccode,           scode,     pcode,                       ";
                sql += "  pname,       pnorm,           qnt,             price,     amount,                      ";
                sql += "  tax,         dc,              total,           dealdate,      charge,                  ";
                sql += "  regucode,    boxqnt,          piceqnt,         gcode,     dealtime,                    ";
                sql += "  prnbigo,     input_type                                                                 ";
                sql += " ) VALUES(                                                                                ";

                sql += " (SELECT *                                                                                ";
                sql += "   FROM (SELECT CONCAT(IFNULL(LEFT(MAX(code), 10)+1, CONCAT(DATE_FORMAT('" + mDealDate + "', '%y%m%d'), '0001')), '" + myapp.getEmpCode() + "') code  ";
                sql += "          FROM sale WHERE dealdate = '" + mDealDate + "') AS T),   ";
                sql += " " + mBuyOfficeCode + ",     '" + mLoginCustomerCode + "',     " + mBuyStorehouse + ",     ";

                sql += "  '" + mArrList.get(i).pcode    + "',  '" + mArrList.get(i).prodName   + "',     ";
                sql += "  '" + mArrList.get(i).prodNorm + "',   " + mArrList.get(i).qnt         + " ,     ";

                sql += "   " + mArrList.get(i).price + " ,      " + mArrList.get(i).amt        + " ,     ";
                sql += "   " + mArrList.get(i).tax   + " ,      " + mArrList.get(i).dc         + " ,     ";
                sql += "   " + mArrList.get(i).total + " ,     '" + mDealDate      + "',                     ";
                sql += " (SELECT charge FROM customer WHERE code = '" + mBuyCustomerCode       + "'),     ";
                sql += " '" + myapp.getEmpCode() + "',          " + mArrList.get(i).boxqnt     + ",     ";
                sql += "  " + mArrList.get(i).piceqnt  + "  ,  (SELECT gcode FROM buy WHERE code = '" + mArrList.get(i).code + "'),    DATE_FORMAT(NOW(), '%H%i'),";
                sql += " (SELECT prnbigo FROM buy WHERE code='" + mArrList.get(i).code + "'), 40 )";

                if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) {
                    mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                    return false;
                }
                updateCurnBaln(mLoginCustomerCode, mArrList.get(i).total);               // /회사C/P
                updateCurnInvnQnt(mArrList.get(i).pcode, mArrList.get(i).qnt, mBuyStorehouse,mBuyOfficeCode);             // /회사+상품 재고
            }
            return true;
        }

        /************************************
         * @거래처 잔액 + 현재 재고 수정
         ***********************************/
        // 캐쉬 거래처 잔액 업데이트
        private boolean updateCurnBaln(String custCode, double qnt) {
            if (qnt == 0)
                return true;

            String sql  = "";
            sql += " UPDATE customer SET  curn_baln_sale = ROUND(curn_baln_sale + " + qnt + ", 6)";
            sql += ", lastmodify = now() ";
            sql += " WHERE code = '" + custCode + "'";

            if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) {
                mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                return false;
            }
            return true;
        }

        // 현재 재고 업데이트
        private boolean updateCurnInvnQnt(String pCode, double qnt, int storeHouse, int OfficeCode) {
            if (pCode.equals("000000") || qnt == 0)
                return true;

            String sql  = "";
            sql  = "UPDATE invn_real SET  qnt = ROUND(qnt - " + qnt + ", 6)";
            sql += " , lastmodify = now()";
            sql += " WHERE pcode = '" + pCode + "'";
            sql += " AND ocode = " + OfficeCode ;
            sql += " AND scode = " + storeHouse ;

            if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) {
                mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                return false;
            }
            return true;
        }

        private boolean updateBuy(){
            for (int i = 0; i < mArrList.size(); i++) {
                String sql = "";

                sql = " UPDATE buy  "
                    + " SET code = ( SELECT code FROM  "
                    + " (SELECT CONCAT(IFNULL(LEFT(MAX(code), 10)+1, CONCAT(DATE_FORMAT('" + mDealDate + "', '%y%m%d'), '0001')), '" + myapp.getEmpCode() + "')"
                    + " code FROM buy WHERE dealdate = '" + mDealDate + "') T), "
                    + " dealdate = '" + mDealDate + "', "
                    + " dealtime = (SELECT DATE_FORMAT(NOW(), '%H%i')) WHERE code = '" + mArrList.get(i).code + "' ";

                if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) {
                    mErrMsg = "현재 매입 정보를 업데이트 하는데 실패하였습니다.";
                    return false;}
            }
            return true;
        }
    }

    /*************************************** 출고등록 작업 END ***************************************/

    private class DelExpriation_stock_Sale extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < mList_sale_d_expriation.size(); i++) {
                sale_d_expriation vo = mList_sale_d_expriation.get(i);

                if (!TextUtils.isEmpty(vo.expriation_midx)) {
                    /** 유통기간 마스터 복원 **/
                    String strSQL = "UPDATE expriation_stock AS s SET s.c_qty = s.c_qty + " + vo.qty +
                                    " WHERE"+
                                    " s.midx = "+vo.expriation_midx;
                    WebUtil.getSqlExec(strSQL);
                }
            }
            return "";
        }

    }

    /**
     * @실시간 유통기간재고 복원처리
     ***********************************/

    private class DelExpriation_stock_Buy extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            /** 유통기간 재고 삭제 **/
            String strSQL = "";
            strSQL = "DELETE FROM expriation_stock " +
                     "WHERE  link_key_mast = "+url[0]+" AND link_key_det = "+url[1];
            return WebUtil.getSqlExec(strSQL);
        }
    }

}
