package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Expiration.Data.ProductSetChild;
import co.briberix.jego3s.Expiration.Data.sale_d_expriation;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.UdiUtill;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditProdAct extends Jego3SAppCompatActivity{

    private TblSale mTblSaleNew;
    private TblProd mTblProd;

    private int mBizMode;
    private String mTblName_Mast;
    private String mTblName_Det;

    private boolean isSaveTaskRunning;

    private MyApp myapp;

    private ProgressDialog mProgDiag;

    //유통기한상품
    private boolean mIsUseExpirationProduct;
    private boolean mIsUseExpirationSale;
    private ArrayList<sale_d_expriation> mList_sale_d_expriation;
    private ArrayList<ProductSetChild> mListPcodeInExpriation;

    //전표 등록일
    private String slip_data_created;

    private class DelTask_Mask extends AsyncTask<Void ,Void ,Boolean >
    {
        String mErrMsg ;
        int mDetCount ;

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 디테일의 삭제여부 판별
            if(!SearchDet()) return false ;
            // 디테일이 없다면 마스터 삭제
            if(mDetCount == 0)
            {
                if(!DeleteMast()) return false ;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if(mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            if(!result)
            {
                MJToast.Show(getApplicationContext(),mErrMsg );

                return ;
            }
        }

        private boolean SearchDet()
        {
            String sSql = "select count(*) as cnt from "+mTblName_Det+" as a where a.midx = "  + mTblSaleNew.code ;
            JSONArray jaaol = WebUtil.getJSArraySQL(sSql);
            if(jaaol == null ) {
                mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
                return false;
            }
            try {
                mDetCount = jaaol.getJSONObject(0).getInt("cnt");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
                return false;
            }
        }

        private boolean DeleteMast()
        {
            String sSql = "DELETE FROM  "+mTblName_Mast+ " where midx = " + mTblSaleNew.code;
            String sResult = WebUtil.getSqlExec(sSql);
            if(sResult.startsWith("[ok]")==false ) return false;

            return true;
        }
    }

    private class DelExpriation_stock_Sale extends AsyncTask<String, Void, String>
    {
        // 제거시에는 c_qty 에서 해당 서브테이블의 qty 만큼 더하는 방식 ( 수량이 0이되면 자릿은 유지되고 수량만 플러스 )
        @Override
        protected String doInBackground(String... params) {
            for(int i = 0; i<mList_sale_d_expriation.size(); i++)
            {
                sale_d_expriation item = mList_sale_d_expriation.get(i);
                if(!TextUtils.isEmpty(item.expriation_midx) )
                {
                    String sql = "UPDATE expriation_stock AS s SET s.c_qty = s.c_qty + "+item.qty;
                    sql += " WHERE";
                    sql += " s.midx = " +item.expriation_midx;
                    String result = WebUtil.getSqlExec(sql);
                }
            }

            return "";
        }
    }

    private class DelExpriation_stock_Buy extends  AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params) {
            String sql = "DELETE FROM expriation_stock WHERE link_key_mast = " + mTblSaleNew.code;
            sql += " AND";
            sql += " link_key_det = " + mTblSaleNew.seq;
            return WebUtil.getSqlExec(sql);
        }
    }

    private class DelTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String add_param = "";
            if(mBizMode==1) {    // 매출 - 추가 파라메터
                add_param += "pset_type=" + (myapp.getUseProdSet()==true ? myapp.getProdSetType() : -1);
                add_param += ";use_automake="+( (myapp.getUseSaleAutoMake()) ? "1":"0");
            }
            String[] param = {
                    String.valueOf(mBizMode), params[0], add_param
                    ,String.valueOf(mTblSaleNew.slip_type)
                    ,String.valueOf(mTblSaleNew.set_type)
            };
            //등록일 조회
            String sQry = "";
            if(mBizMode==1){
                sQry = "SELECT data_created FROM sale_m WHERE midx = "+mTblSaleNew.code;
            } else {
                sQry = "SELECT data_created FROM buy_m WHERE midx = "+mTblSaleNew.code;
            }
            slip_data_created = WebUtil.getSqlResultString(sQry);

            //UDI 재고 처리
            try {
                if(myapp.addonMdeq) {
                    if (mBizMode == 1) {
                        String sSql = "SELECT * FROM sale_d_udi WHERE midx = " + mTblSaleNew.code + " AND seq = " + mTblSaleNew.seq;
                        JSONArray jaUdi = WebUtil.getJSArraySQL(sSql);
                        if(jaUdi != null){
                            for (int j = 0; j < jaUdi.length(); j++) {
                                try{
                                    JSONObject jo = jaUdi.getJSONObject(j);
                                    String sUdimidx = jo.getString("udi_midx");
                                    double dQty = jo.getDouble("qty");
                                    UpdateUdiStock(sUdimidx, dQty);
                                }catch (JSONException e) {e.printStackTrace();}
                            }
                        }
                    } else {
                        //입고건에 대해서는 UDI재고가 출고되지 않은 시트일 경우에만 수정 및 삭제를 진행할 수 있다.
                        if (!UdiUtill.CheckUdiStock(mTblSaleNew.code, String.valueOf(mTblSaleNew.seq))) {
                            return "해당 입고건에 대해 UDI재고가 출고되서 수정 또는 삭제를 진행할 수 없습니다.";
                        }
                        DeleteUdiStock(Integer.parseInt(mTblSaleNew.code), mTblSaleNew.seq);
                    }
                }
            }catch (Exception e){e.printStackTrace();}

            //유통기한상품
            if(myapp.getAddonExpriation()) {
                try {
                    mListPcodeInExpriation.clear();

                    //세트구성상품이 있는경우 상품추가가 아닌 세트구성상품을 추가되도록 한다.
                    String sSql_base = "SELECT s.child_pcode, s.child_qty FROM product_set AS s WHERE s.parent_pcode = " + mTblProd.code;
                    JSONArray jsPrSet = WebUtil.getJSArraySQL(sSql_base);
                    if(jsPrSet != null)
                    {
                        for(int nsetidx = 0; nsetidx<jsPrSet.length(); nsetidx++)
                        {
                            ProductSetChild item = new ProductSetChild();
                            String pcode = jsPrSet.getJSONObject(nsetidx).getString("child_pcode");
                            double child_qty = jsPrSet.getJSONObject(nsetidx).getDouble("child_qty");

                            item.pcode = pcode;
                            item.qty = child_qty;

                            mListPcodeInExpriation.add(item);
                        }
                    }

                    if(mListPcodeInExpriation.size() == 0)
                    {
                        //세트가 없다면 전표의 아이템이 한 아이템으로만 처리한다.
                        ProductSetChild item = new ProductSetChild();
                        item.pcode = mTblProd.code;
                        item.qty = 1;

                        mListPcodeInExpriation.add(item);
                    }

                    //상품에 대한 전체 세트구성아이템을 확인한다.
                    for(int setidx = 0; setidx<mListPcodeInExpriation.size(); setidx++)
                    {
                        if(mBizMode == 1)
                        {
                            {
                                //이전 기록 리스트 불러옴
                                String sSql = "SELECT * FROM sale_d_expriation AS s";
                                sSql += " WHERE s.midx = " + mTblSaleNew.code;
                                sSql += " AND";
                                sSql += " s.seq = " + mTblSaleNew.seq;
                                sSql += " AND";
                                sSql += " s.pcode = " + mListPcodeInExpriation.get(setidx);
                                sSql += " ORDER BY s.expriation_seq DESC";
                                JSONArray jExpriationArr = WebUtil.getJSArraySQL(sSql);
                                mList_sale_d_expriation.clear();
                                if (jExpriationArr != null) {
                                    for (int j = 0; j < jExpriationArr.length(); j++) {
                                        sale_d_expriation item = new sale_d_expriation();
                                        JSONObject jSub = jExpriationArr.getJSONObject(j);
                                        item.midx = jSub.getInt("midx");
                                        item.seq = jSub.getString("seq");
                                        item.pcode = jSub.getInt("pcode");
                                        item.expriation_seq = jSub.getInt("expriation_seq");
                                        item.expriation_date = jSub.getString("expriation_date");
                                        item.qty = jSub.getDouble("qty");
                                        item.expriation_midx = jSub.getString("expriation_midx");
                                        item.data_created = jSub.getString("data_created");
                                        mList_sale_d_expriation.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e){}
            }

            return WebUtil.getSqlFunc("sql_sale_d_del.php",param);
        }

        @Override
        protected void onPostExecute(String result) {
            try
            {
                if(result.startsWith("[ok]")==false)
                {
                    AlertDialog.Builder bld = new AlertDialog.Builder(SaleEditProdAct.this );
                    bld.setTitle("처리실패");
                    bld.setMessage(result);
                    bld.setPositiveButton("확인",null);
                    bld.show();
                    return;
                }

                //유통기한상품 _ expriation_stock 의 자료 처리
                {
                    if(myapp.getAddonExpriation()) {
                        if (mBizMode == 1) {
                            try
                            {
                                DelExpriation_stock_Sale task = new DelExpriation_stock_Sale();
                                String result2 = (String)task.execute().get();

                                if(mTblSaleNew.slip_type == 10)
                                {
                                    DelExpriation_stock_Buy task2 = new DelExpriation_stock_Buy();
                                    String result22 = (String)task2.execute().get();
                                }
                            }catch (Exception e)
                            {}
                        } else if (mBizMode == 0) {
                            if(mIsUseExpirationProduct)
                            {
                                if(!mIsUseExpirationSale)
                                {
                                    try
                                    {
                                        DelExpriation_stock_Buy task = new DelExpriation_stock_Buy();
                                        String result2 = (String)task.execute().get();
                                    }catch (Exception e){}
                                }
                            }
                        }
                    }
                }

                succedDel();
            }
            finally
            {
                if(mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();

                DelTask_Mask task = new DelTask_Mask();
                task.execute();
            }

            return;
        }
    }

    private class SaveTask extends AsyncTask<String, Void, String>
    {
        Boolean isOverJego = false;
        String sLastUdi = "";
        String sUdimidx = "";
        double dLeftQty = mTblSaleNew.qnt;
        double dQnt = dLeftQty;
        double dDestQty=0;
        String sMdeqidx = "";
        String sMdeqseq = "";

        @Override
        protected void onPreExecute() {
            isSaveTaskRunning = true;
            mProgDiag.show();
        }
    }
}
