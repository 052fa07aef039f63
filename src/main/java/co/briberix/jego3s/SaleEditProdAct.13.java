package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;

import org.json.JSONArray;

public class SaleEditProdAct extends Jego3SAppCompatActivity {
    private MyApp myapp;

    //표준물품분류번호 탭 관련
    private EditText mEdtMdeqsuplytypecode;         //공급유형
    private EditText mEdtMdeqisdiffdvyfg;           //다른 택배업체 교차출하여부
    private EditText mEdtMdeqdvyfgplacebcnccode; //다른 택배업체 출고지

    private EditText mEdtPiceQnt;               //포장단위별수량

    private TblSale mTblSaleNew;
    private TblProd mTblProd;
    private char mSaveMode;
    private ProgressDialog mProgDiag;

    private boolean isSaveTaskRunning;
    Boolean mIsSameExisted;

    private class SaveTask extends AsyncTask<String, Void, String> {
        Boolean isOverJego = false;
        String sLastUdi = "";
        String sMdeqidx = "";
        String sMdeqseq = "";
        double dLeftQty;


        @Override
        protected String doInBackground(String... args) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try { // 키보드 숨김
                myapp.TargetKeyBoardHide(mEdtPiceQnt);
                myapp.ScreenKeyBoardHide(SaleEditProdAct.this);
            } catch (Exception ex) { ; }

            try {
                /* control enable*/
                isSaveTaskRunning = false;

                if (result.startsWith("[ok]") == false) {
                    new AlertDialog.Builder(SaleEditProdAct.this).setTitle("처리실패").setMessage(result)
                            .setPositiveButton("확인", (DialogInterface.OnClickListener) null).show();
                    return;
                }


                if (mSaveMode == 'A' && mIsSameExisted == false) {
                    final String _sMidx = WebUtil.parseData(result, ";midx=", SaleEditProdAct.this);
                    if (_sMidx == null) return;
                    mTblSaleNew.code = _sMidx;

                    final String _nSeq = WebUtil.parseData(result, ";seq=", SaleEditProdAct.this);
                    if (_nSeq == null) return;
                    mTblSaleNew.seq = Integer.parseInt(_nSeq);

                    final String _sDealListNo = WebUtil.parseData(result, ";dealnum=", SaleEditProdAct.this);
                    if (_sDealListNo == null) return;
                    mTblSaleNew.deallistno = String.valueOf(_sDealListNo);
                }

                if(myapp.addonMdeq) {
                    if(mEdtMdeqsuplytypecode.length() > 2) {
                        //앞에 한자리 빼기
                        mTblSaleNew.suplytypecode = mEdtMdeqsuplytypecode.getText().toString().substring(1,2);
                    }

                    if(mEdtMdeqisdiffdvyfg.getText().toString().equals("다름")) {
                        mTblSaleNew.isdiffdvyfg = "1";
                    }
                    else {
                        mTblSaleNew.isdiffdvyfg = "0";
                    }

                    mTblSaleNew.dvyfgplacebcnccode = mEdtMdeqdvyfgplacebcnccode.getText().toString();

                    if(isOverJego) { //가용재고 있을 시
                        AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditProdAct.this);
                        builder.setTitle("연결");
                        builder.setMessage((int)dLeftQty+"건이 매입자료와 연결되지 않았습니다. 등록하시겠습니까?");
                        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(sLastUdi != "") {
                                    InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, dLeftQty, null,
                                            sLastUdi);
                                }
                                else {
                                    InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, dLeftQty, null,
                                            mTblSaleNew.udi);
                                }
                                succedSave();
                            }
                        });
                        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                succedSave();
                            }
                        });
                        builder.show();
                    }
                    else { //가용재고 없을 시
                        succedSave();
                    }
                }
                else{
                    succedSave();
                }

            } finally {

                if(mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }
        }
    }


    private class CheckCurQty extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... voids) {


            int nDbVersion = WebUtil.getSqlResultInt("SELECT s.ver FROM db_version AS s WHERE"
                    + " s.code = 'auth'");

            if(nDbVersion >= 48) {
                // 1. Check Set Product  ~!
                String q = "SELECT pm.code, pm.name FROM product_m AS pm"
                        + " INNER JOIN ("
                        + " SELECT p.child_pcode FROM product_set AS p"
                        + " WHERE";
                q = q + " p.parent_pcode = "+mTblProd.code ;
                q = q + " ) AS pp ON pm.code = pp.child_pcode" ;


                JSONArray jsa = WebUtil.getJSArraySQL(q);
                double nCurQty = 0.0;
                do {  // inner loop
                    try {
                        if (jsa == null) {
                            q = "SELECT s.qty as cur_qty  FROM product_m AS m" +
                                    "  INNER JOIN product_d AS d ON m.code = d.pcode" +
                                    "  LEFT JOIN stock_current AS s ON (d.pcode = s.pcode AND d.ocode = s.ocode AND s.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  LEFT JOIN product_loadplace AS pl ON (d.pcode = pl.pcode AND d.ocode = pl.ocode AND pl.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  WHERE m.code = " + mTblProd.code;  //전산재고수량
                            q = q + "  AND d.ocode = " + myapp.getOfcCode();

                            nCurQty = WebUtil.getSqlResultDouble(q);

                            if(nCurQty < 0) return false;

                            return true;
                        }

                        ArrayList<Integer> aChildPcode = new ArrayList<Integer>();
                        for(int n=0; n<jsa.length(); n++)
                            aChildPcode.add(jsa.getJSONObject(n).getInt("code"));

                        if(aChildPcode.size() == 0) {
                            q = "SELECT s.qty as cur_qty  FROM product_m AS m" +
                                    "  INNER JOIN product_d AS d ON m.code = d.pcode" +
                                    "  LEFT JOIN stock_current AS s ON (d.pcode = s.pcode AND d.ocode = s.ocode AND s.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  LEFT JOIN product_loadplace AS pl ON (d.pcode = pl.pcode AND d.ocode = pl.ocode AND pl.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  WHERE m.code = " + mTblProd.code;  //전산재고수량
                            q = q + "  AND d.ocode = " + myapp.getOfcCode();

                            nCurQty = WebUtil.getSqlResultDouble(q);
                            if(nCurQty < 0) return false;

                            return true;
                        }
                        else if(aChildPcode.size() > 0) {
                            // 첫 번째 구성품만 확인
                            q = "SELECT s.qty as cur_qty  FROM product_m AS m" +
                                    "  INNER JOIN product_d AS d ON m.code = d.pcode" +
                                    "  LEFT JOIN stock_current AS s ON (d.pcode = s.pcode AND d.ocode = s.ocode AND s.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  LEFT JOIN product_loadplace AS pl ON (d.pcode = pl.pcode AND d.ocode = pl.ocode AND pl.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  WHERE m.code = " + aChildPcode.get(0);//전산재고수량
                            q = q + "  AND d.ocode = " + myapp.getOfcCode();

                            nCurQty = WebUtil.getSqlResultDouble(q);

                            if(nCurQty < 0) return false;
                        }

                        return true;
                    } catch (Exception ex) { }

                    break;
                } while(true);
            }

            return true;
        }
    }

    private class GetCheckExpriation extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {

            String q = "SELECT expriation_yn FROM product_m"
                    + " WHERE";
            q = q + " code = "+strings[0] ;

            int nexpriation_yn = WebUtil.getSqlResultInt(q);

            if(nexpriation_yn == 1) return true; //유통기한번호연결 사용
            else return false; //안함
        }
    }

    private class CheckExpriation extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String q = "SELECT e.midx, e.f_qty, e.c_qty FROM expriation_stock AS e"
                        + " INNER JOIN ("
                        + " SELECT IFNULL(s.expriation_midx, '') AS expriation_midx FROM buy_d AS s"
                        + " WHERE";
                q = q + " s.midx = "+mTblSaleNew.code ;
                q = q + " AND" ;
                q = q + " s.seq = "+mTblSaleNew.seq ;
                q = q + " ) AS a ON e.midx = a.expriation_midx" ;

                JSONArray jsa = WebUtil.getJSArraySQL(q);

                if(jsa != null) {
                    //매입상세에 유통기한번호가 있다
                    jsa.getJSONObject(0).getString("midx");
                    String sH_qty = jsa.getJSONObject(0).getString("f_qty");
                    String sC_qty = jsa.getJSONObject(0).getString("c_qty");

                    double nH_qty = 0, nC_qty = 0;
                    if (TextUtils.isEmpty(sH_qty) == false) nH_qty = Double.parseDouble(sH_qty);
                    if (TextUtils.isEmpty(sC_qty) == false) nC_qty = Double.parseDouble(sC_qty);

                    if(nH_qty != nC_qty) {
                        //수정한 수량하고 기 배정된 수량이 같지않다?!
                        return true;
                    }
                    else {
                        //같으면 할 필요가없다
                        return false;
                    }
                }
                else {
                    // 없으면 당연히 유통기한 내역이 없다
                    return false;
                }
            }catch (Exception e){ return false;}
        }
    }

    private class CheckExpriationReturn extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                String q = "SELECT * FROM expriation_stock AS s WHERE s.link_key_mast = "+mTblSaleNew.code+" AND";
                q = q + " s.link_key_det = "+mTblSaleNew.seq ;

                JSONArray jsa = WebUtil.getJSArraySQL(q);
    
                if(jsa != null) {
        
                    double nH_qty = jsa.getJSONObject(0).getDouble("c_qty");
                    double nC_qty = jsa.getJSONObject(0).getDouble("f_qty");
        
                    if(nH_qty != nC_qty) {
                        //수정한 수량하고 기 배정된 수량이 같지않다?!
                        return true;
                    }
                    else {
                        //같으면 할 필요가없다
                        return false;
                    }
                }
                else {
                    // 없으면 당연히 유통기한 내역이 없다
                    return false;
                }
            }catch (Exception e){ return false;}

        }
    }

    private class GetBuyExpriationDate extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String q = "SELECT IFNULL(s.expriation_date, '') AS expriation_date FROM buy_d AS s"
                    + " WHERE";
            q = q + " s.midx = "+mTblSaleNew.code ;
            q = q + " AND" ;
            q = q + " s.seq = "+mTblSaleNew.seq ;

            return WebUtil.getSqlResultString(q);
        }
    }

}
