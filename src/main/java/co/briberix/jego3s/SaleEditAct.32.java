package co.briberix.jego3s;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends Jego3SAppCompatActivity {
    private MyApp myapp;

    private int mBizMode = 1;      // 경영모드  0 : 구매, 1: 판매

    private TextView mTxtDate;
    private Spinner mSpinSHouse;
    private EditText mSpinSHouse_new;

    private ListView mLstvMain;
    private SaleEditAdt mListAdapt;
    private ArrayList<SaleEditMainItem> mArrList;
    private int mListCurPos;      // 0~
    private int mListPosition;

    private String mDealListNo;
    private int mMidx;
    private boolean mNewData;

    private ProgressDialog mProgDiag;

    private boolean mIsMyTrade = false;      // My Trade Check
    private boolean mUseBowlFlag = false;     // 공병제 사용여부
    private boolean m_ReceiptYn;              // 영수,청구 구분값
    private boolean m_TaxYn;                  // 세금계산서 발행여부 데이터가 있을때만 사용됨!
    private boolean mDealNumYN = false;

    private class LoadTask extends AsyncTask<String,Void,Boolean> {
        private String mDealdate;
        int ret_scode = -1;
        @Override
        protected void onPreExecute () {
            mProgDiag.show();
            mListCurPos = -1;
            mArrList.clear();

            mMidx = -1;
            mDealdate = mTxtDate.getText().toString();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean ret = false;
            String sql ="";

            // 세부코드값이 넘어왔으면.... code값이 있어야만 동작함!! 안그럼, 에러발생
            boolean bYes = !TextUtils.isEmpty(params[0]);

            if (bYes) {
                if (!mTblCust.loadData(true)) {
                    MJToast.Show(getApplicationContext(), "거래처 정보 쿼리실패");
                    return ret;
                }

                sql = "select midx, seq, scode from " + mTblName_Det;
                sql += " where ";
                sql += " (midx, seq) in ( ";
                sql += " select midx, max(seq) as seq ";
                sql += " from " + mTblName_Det;
                sql += " where";
                sql += " midx=" + params[0];
                sql += " group by midx)";

                sql += " AND midx = " + params[0];


                JSONObject jobj =  WebUtil.getJSObjectSQL(sql);
                if (jobj == null) {
                    MJToast.Show( getApplicationContext(), "전표코드 쿼리실패");
                    return ret;
                }
                try {
                    ret_scode = jobj.getInt("scode");
                    mMidx = jobj.getInt("midx");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return ret;
                }
            }

            JSONObject jobj;
            String sqlWhere = " where s.ccode = " + mTblCust.code + " and s.ocode = " + myapp.getOfcCode();
            sqlWhere += " and s.dealdate = '" + mDealdate +"'";
            // 거래번호 가져오기위한 필요쿼리!
            if (!bYes) {
                String sqlMidx = "SELECT IFNULL(max(s.midx), -1) AS maxno, MAX(s.dealnum) as dealnum FROM ";
                sqlMidx += " " + mTblName_Mast + " as s";
                sqlMidx += " INNER JOIN ";
                sqlMidx += " " + mTblName_Det + " as d on s.midx = d.midx";
                sqlMidx += sqlWhere;

                jobj =  WebUtil.getJSObjectSQL(sqlMidx);
                if (jobj == null) return ret;
                try {
                    mMidx =  jobj.getInt("maxno");
                    mDealListNo = jobj.getString("dealnum");

                    if (mMidx == -1) return ret;    //mDealNo값 못가져온경우 종료!
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show( getApplicationContext(), "통신오류!\n" + e.getMessage());
                    return ret;
                }
            }

            // SELECT 쿼리스트링
            sql = "SELECT s.midx, d.pcode, d.pname, d.pnorm, d.qty,";
            sql += " d.box_qty, d.pce_qty, d.price, d.sup_amt,";
            sql += " d.vat, d.dc, d.tot_amt, d.remarks, d.seq,";
            sql += " d.tax_type, p.pce_bcode1, p.code1, p.code2, p.unit, IFNULL(d.taxno,'') AS taxno, s.receipt_yn, ";
            sql += " d.slip_type, d.origin_midx, d.origin_seq, c.name as slip_type_name, p.set_yn";
            if (mUseBowlFlag) {
                sql += ",d.bowl_qty";
            } else {
                sql += ",0 as bowl_qty";
            }

            if (myapp.addonMdeq) {
                if( mBizMode == 1 ) {
                    sql += ", sdu.udi, sdu.suplytypecode, sdu.isdiffdvyfg, sdu.dvyfgplacebcnccode";
                } else {
                    sql += ", us.udi, \'\' AS suplytypecode, \'\' AS isdiffdvyfg, \'\' AS dvyfgplacebcnccode";
                }
            } else {
                sql += ", '' AS udi, '' AS suplytypecode, '' AS isdiffdvyfg, '' AS dvyfgplacebcnccode";
            }

            sql += " FROM ";
            sql += mTblName_Mast + " as s";
            sql += " INNER JOIN ";
            sql += mTblName_Det + " as d on s.midx = d.midx";
            sql += " INNER JOIN ";
            sql += "product_m as p on d.pcode = p.code";

            if (myapp.addonMdeq) {
                if( mBizMode == 1 ) {
                    sql += " LEFT JOIN sale_d_udi AS sdu ON sdu.midx = d.midx AND sdu.seq = d.seq";
                } else {
                    sql += " LEFT JOIN udi_stock AS us ON us.link_key_mast = d.midx AND us.link_key_det = d.seq";
                }
            }

            sql += " INNER JOIN ";
            sql += "code_dictionary as c on d.slip_type = c.code and c.cate_code = 23 ";
            if (mMidx == -1) {
                // 조회해온 midx값이 없을경우 순수한 summary값으로 쿼리조회
                sql += sqlWhere;
            }
            else {
                // 조회해온 midx값이 있을경우 조회된 Master를 가져오기위해 and 연산자로 조건을 추가 함.
                sql += " and s.midx = " + mMidx;
            }

            // weblink는 권한 제한여부 사용시 담당자가 아닌경우 데이터를 가져올수 없도록처리
            if (myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix")) {
                if (MyApp.Weblink_authority_limit_yn) {
                    sql += " and d.charge_code = " + myapp.getEmpCode();
                } else {
                    if (mIsMyTrade) sql += " and s.data_creator = " + myapp.getEmpCode();
                }

            } else {
                if (mIsMyTrade) sql += " and s.data_creator = " + myapp.getEmpCode();
            }

            // 의료기기모듈 UDI정보 표시
            if (myapp.addonMdeq) {
                if( mBizMode == 1) {
                    sql += " GROUP BY sdu.udi, d.midx, d.seq";
                } else {
                    sql += " GROUP BY us.udi, d.midx, d.seq";
                }
            }

            sql += " order by s.midx, d.seq";
            JSONArray jsonArray = WebUtil.getJSArraySQL(sql);
            if (jsonArray == null) return ret;
            mArrList.clear();
            for (int i = 0 ; i < jsonArray.length() ; i++) {

                try {
                    JSONObject j = jsonArray.getJSONObject(i);

                    // 경영모드 구분에 따라서 전표구분값 뱉어내줌!
                    String slip_type_name = "";
                    if(mBizMode == 0 && j.getString("slip_type_name").equals("일반")){
                        slip_type_name = "매입";
                    } else if (mBizMode == 1 && j.getString("slip_type_name").equals("일반")) {
                        slip_type_name = "매출";
                    } else {
                        slip_type_name = j.getString("slip_type_name");
                    }

                    SaleEditMainItem item = new SaleEditMainItem(j.getString("midx"),j.getString("pcode"),j.getString("pname"),j.getString("pnorm"),
                            j.getString("pce_bcode1"),j.getDouble("price"),j.getDouble("qty"),j.getDouble("box_qty"),j.getDouble("pce_qty"),j.getDouble("sup_amt"),j.getDouble("vat"),
                            j.getDouble("dc"),j.getDouble("tot_amt"),j.getString("remarks"),j.getString("code2"),j.getString("unit"),j.getString("taxno"),
                            j.getInt("tax_type"),j.getInt("seq"),j.getInt("receipt_yn"),j.getInt("slip_type"),slip_type_name,j.getInt("origin_midx")
                            ,j.getInt("origin_seq"), mBizMode, j.getInt("set_yn"), j.getDouble("bowl_qty"),
                            j.getString("udi"), j.getString("suplytypecode"), j.getString("isdiffdvyfg"), j.getString("dvyfgplacebcnccode"));
                    mArrList.add(item);

                    // 현재 화면에 표시된 거래명세서의 세금계산서 발행여부 확인용
                    if (i == 0) {
                        if (!TextUtils.isEmpty(j.getString("taxno"))) {
                            m_TaxYn = true;
                        } else {
                            m_TaxYn = false;
                        }

                        if (j.getInt("receipt_yn") != 0) {
                            m_ReceiptYn = true;
                        } else m_ReceiptYn = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show( getApplicationContext(), "통신오류!\n" + e.getMessage());
                    break; // 읽어온 항목까지만 표시
                }
            }

            if (mDealNumYN && mMidx != -1) {
                String strQuery = "SELECT dealnum FROM sale_m WHERE midx=" + mMidx;
                mDealListNo = WebUtil.getSqlResultString(strQuery);
            }

            ret = true;
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            if (!res) {
                mNewData = true;
                MJToast.Show( getApplicationContext(), "금일 거래내역이 한건도 없습니다.");
            } else {
                mNewData = false;
                if (ret_scode != -1) {
                    if(myapp.isUseNewLayOut) {
                        ViewUtil.setEditTextStringByCode(myapp, mSpinSHouse_new, myapp.getStoHouses(), ret_scode);
                    } else {
                        ViewUtil.setSpinSelectByCode(mSpinSHouse, String.valueOf(ret_scode));
                    }
                }


                if(myapp.isUseNewLayOut) {
                    mSpinSHouse_new.setEnabled(false);
                } else {
                    mSpinSHouse.setEnabled(false);
                }
            }
            mListAdapt.notifyDataSetChanged();
            mLstvMain.setSelection(0);
            dispTotal(true);
            if(mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
        }
    }

    private class CheckConnection extends  AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            String sql = "SELECT midx, seq FROM sale_d WHERE origin_midx = " + mArrList.get(mListPosition).code +
                    " AND origin_seq = " + mArrList.get(mListPosition).seq;
            JSONArray array = null;

            try {
                array = WebUtil.getJSArraySQL(sql);
            } catch (Exception e) { }

            return !(array == null);
        }
    }
    private class ViewHolder {
        private TextView mTextView;
        private CheckBox mCheckBox;
    }
    TblCust mTblCust;
    private String mTblName_Mast = "sale_m";
    private String mTblName_Det = "sale_d";
}
