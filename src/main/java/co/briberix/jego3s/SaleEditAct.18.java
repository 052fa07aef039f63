package co.briberix.jego3s;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends Jego3SAppCompatActivity {
    private double mSpecialdc;
    private Spinner mSpinSHouse;
    private EditText mSpinSHouse_new;
    TblCust mTblCust;
    private TextView mTxtDate;
    private boolean mUseBowlFlag;
    private MyApp myapp;
    private int mBizMode = 1;

    // 유통기한 재고의 f_qty 와 c_qty 가 다르면 true
    private class CheckExpriation extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... param) {
            boolean ret = false;
            try {
                String query = "SELECT e.midx, e.f_qty, e.c_qty FROM expriation_stock AS e INNER JOIN (";
                query += " SELECT IFNULL(s.expriation_midx, '') AS expriation_midx FROM buy_d AS s";
                query += " WHERE";
                query += " s.midx = " + param[0];
                query += " AND";
                query += " s.seq = " + param[1];
                query += " ) AS a ON e.midx = a.expriation_midx";
                JSONArray ja = WebUtil.getJSArraySQL(query);
                if (ja != null) {
                    // midx 가 없으면 예외로 false 처리
                    ja.getJSONObject(0).getString("midx");
                    String fQty = ja.getJSONObject(0).getString("f_qty");
                    String cQty = ja.getJSONObject(0).getString("c_qty");
                    double f = TextUtils.isEmpty(fQty) ? 0.0 : Double.parseDouble(fQty);
                    double c = TextUtils.isEmpty(cQty) ? 0.0 : Double.parseDouble(cQty);
                    if (f != c) {
                        ret = true;
                    }
                }
            } catch (Exception e) {
            }
            return ret;
        }
    }

    private class getSpecialDC extends AsyncTask<String, Void, Double> {
        @Override
        protected Double doInBackground(String... param) {
            String query = "SELECT s.dc FROM special_dc AS s WHERE s.ccode = " + mTblCust.code;
            query += " AND s.pcode = " + param[0];
            query += " AND s.biztype = " + mBizMode;
            return WebUtil.getSqlResultDouble(query);
        }
    }

    private class getCategoryDC extends AsyncTask<String, Void, Double> {

        @Override
        protected Double doInBackground(String... param) {

            String line = "";
            if (Integer.parseInt(param[1]) <= 0) {
                line = "SELECT dc from product_category_dc";
                line += " WHERE ccode = " + mTblCust.code;
                line += " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " + param[0] + ")";
            } else {
                line = "SELECT dc FROM product_category_dc";
                line += " WHERE ccode = " + mTblCust.code;
                line += " AND prod_cate_code = " + param[1];
            }


            return WebUtil.getSqlResultDouble(line);

        }

    }

    private class getPrice extends AsyncTask<Integer, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(Integer... pcode) {
            String query = "";

            query = "SELECT c.code, c.comp_name, c.sale_price_no, sp.price AS spPrice, IFNULL(mp.price, 0) AS mpPrice, pd.saleprice, pd.buyprice, pd.baseprice FROM customers AS c";
            query += " INNER JOIN special_price AS sp ON sp.ccode = c.code";
            query += " INNER JOIN product_m AS p ON sp.pcode = p.code";
            query += " INNER JOIN product_d AS pd ON pd.pcode = p.code";
            query += " LEFT JOIN multi_price AS mp ON c.sale_price_no = mp.seq AND p.code = mp.pcode";
            query += " WHERE";
            query += " c.code = " + mTblCust.code;
            query += " AND p.code = " + pcode[0];
            query += " AND pd.ocode = " + myapp.getOfcCode();
            return WebUtil.getJSArraySQL(query);
        }

    }

    private class getEventPrice extends AsyncTask<Integer, Void, Double> {
        @Override
        protected Double doInBackground(Integer... pcode) {
            String query = "";

            query = "SELECT c.code, c.code1, ep.pcode, IFNULL(ep.price, 0) AS price FROM customers AS c";
            query += " INNER JOIN event_price AS p ON c.ocode = p.ocode";
            query += " INNER JOIN event_x_product AS ep ON p.nidx = ep.nidx";
            query += " INNER JOIN event_x_customer AS ec ON c.code = ec.ccode AND p.nidx = ec.nidx";
            query += " WHERE";
            query += " ep.pcode = " + pcode[0];
            query += " AND p.hidden <> 1";
            query += " AND (p.start_date < '" + mTxtDate.getText().toString() + "'";
            query += " AND p.end_date > '" + mTxtDate.getText().toString() + "')";
            query += " OR (p.start_date IS NULL OR p.end_date IS NULL)";
            query += " LIMIT 1";
            return WebUtil.getSqlResultDouble(query);
        }

    }


    private class UpdateOtherData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {
            String query;
            String tbl;

            if (mBizMode == 1) tbl = "sale_d";

            else tbl = "buy_d";

            if(myapp.getAddonBoxPrice()) {
                query = "UPDATE " + tbl+ " AS s SET s.rcode = " + param[2];
                query += ", s.rccode = ";
                query += param[3];
                query += ", s.box_price = ";
                query += param[4];
                query += " WHERE s.midx = " + param[0] + " AND s.seq = " + param[1];
            }else{
                query = "UPDATE " + tbl+ " AS s SET s.rcode = " + param[2];
                query += ", s.rccode = ";
                query += param[3];
                query += " WHERE s.midx = " + param[0] + " AND s.seq = " + param[1];
            }
            return WebUtil.getSqlExec(query);
        }

    }

    private class SaveTaskWMS extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... sql) {
            return WebUtil.getSqlFunc("sql_sale_ins.php", sql);
        }
    }

    private class SaveTaskUpdate_Quick extends AsyncTask<String[], Void, String> {

        @Override
        protected String doInBackground(String[]... sql) {
            return WebUtil.getSqlFunc("sql_sale_d_edit.php", sql[0]);
        }

    }

    private class SaveTaskInsert_Quick extends AsyncTask<String[], Void, String> {

        @Override
        protected String doInBackground(String[]... sql) {
            return WebUtil.getSqlFunc("sql_sale_ins.php", sql[0]);

        }

    }


    private class GetPriceTask_Quick extends AsyncTask<Object, Void, double[]> {

        @Override
        protected double[] doInBackground(Object... param) {

            double[] out = new double[5];
            TblProd tp = (TblProd) param[0];
            TblSale tpt = (TblSale) param[1];
            int pricenum = (mBizMode == 0) ? mTblCust.buyPriceNo : mTblCust.salePriceNo;

            if (tpt.slip_type == 10 || tpt.slip_type == 11) {
                out[0] = tp.sale_price;
            } else if (mBizMode == 0) {
                out[0] = tp.buyprice;
            } else {
                out[0] = tp.saleprice;
            }

            try {
                String line = "";
                line = "SELECT a.name, a.start_date, a.end_date, c.price ";
                line += " FROM event_price AS a ";
                line += " INNER JOIN event_x_customer AS b ON a.nidx = b.nidx ";
                line += " INNER JOIN event_x_product AS c ON a.nidx = c.nidx ";
                line += " WHERE ";
                line += " a.hidden = 0 ";
                line += " AND b.ccode = " + mTblCust.code;
                line += " AND c.pcode = " + tp.code;
                line += " AND a.ocode = " + myapp.getOfcCode();
                line += " AND start_date <= DATE_FORMAT('" + tpt.dealdate + "', '%Y-%m-%d')";
                line += " AND end_date >= DATE_FORMAT('" + tpt.dealdate + "', '%Y-%m-%d')";
                line += " ORDER BY a.nidx DESC";

                JSONArray ja = WebUtil.getJSArraySQL(line);
                if (ja != null) out[0] = ja.getJSONObject(0).getDouble("price");
                if(myapp.mIsMultiSelectProdChangePrice == true) {
                    return out;
                }
                out[0] = BizPrice.getCustPrice(tp.code, mTblCust.code, mBizMode
                        , myapp.getOfcCode(), tpt.dealdate, pricenum, tp.buyprice, tp.saleprice, tp.baseprice, myapp);


                int class_code = tp.pclass == null ? 0 : Integer.parseInt(tp.pclass);


                String url = "";

                if (class_code <= 0) {
                    url = "SELECT dc from product_category_dc";
                    url += " WHERE ccode = " + mTblCust.code;
                    url += " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " + tp.code + ")";
                } else {
                    url = "SELECT dc FROM product_category_dc";
                    url += " WHERE ccode = " + mTblCust.code;
                    url += " AND prod_cate_code = " + class_code;
                }


                out[1] = WebUtil.getSqlResultDouble(url);

                out[2] = setSpecialDc(tp, tpt);
            } catch (Exception e) {

            }
            return out;
        }

        private double setSpecialDc(TblProd tp, TblSale tpt) {
            String ccode = mTblCust.code;
            String pcode = tp.code;
            String deal_date = tpt.dealdate;


            double ret = 0;
            mSpecialdc = 0;
            //특별DC 사용 옵션이 꺼져 있으면 적용하지 않음
            if (myapp.getSvrOptions("특별DC사용", "1").equals("0")) {
                return ret;
            }
            String query = "SELECT dc, start_date, end_date FROM special_dc WHERE ccode = " + ccode;
            query += " AND pcode = " + pcode;
            query += " AND biztype = " + mBizMode;
            query += " ORDER BY start_date desc";
            JSONArray ja = WebUtil.getJSArraySQL(query);
            if (ja == null) return 0;

            try {
                // 기간별 특별dc 적용
                String startDate = ja.getJSONObject(0).getString("start_date");
                String endDate = ja.getJSONObject(0).getString("end_date");

                if (startDate.equals("null")) {
                    startDate = "00010101";
                } else {
                    startDate = startDate.replaceAll("-", "");
                }
                if (endDate.equals("null")) {
                    endDate = "99991231";
                } else {
                    endDate = endDate.replaceAll("-", "");
                }

                deal_date = deal_date.replaceAll("-", "");

                if (Integer.parseInt(deal_date) >= Integer.parseInt(startDate)
                        && Integer.parseInt(deal_date) <= Integer.parseInt(endDate)) {
                    mSpecialdc = ja.getJSONObject(0).getDouble("dc");
                }
                return mSpecialdc;

            } catch (JSONException e) {
                e.printStackTrace();
                return ret;
            }

        }

    }
    private class GetChildProduct extends AsyncTask<String, Void, TblProd[]> {
        @Override
        protected TblProd[] doInBackground(String... param) //param[0]==부모 pcode
        {
            JSONArray ja = WebUtil.getJSArraySQL(
                    "SELECT pm.name,pm.norm,pd.buyprice,pd.saleprice,pd.baseprice,pm.tax_yn,pm.box_qty,pm.prod_cate_code,ps.child_pcode,ps.child_qty,pm.pce_bcode1, pd.pointrate"
                            + " FROM product_set ps "
                            + " INNER JOIN product_m pm ON ps.child_pcode = pm.code"
                            + " INNER JOIN product_d pd ON pm.CODE = pd.pcode"
                            + " WHERE pd.ocode = " + myapp.getOfcCode()
                            + " AND ps.parent_pcode = " + param[0]
                            + " ORDER BY ps.child_seq");

            TblProd[] arr = new TblProd[ja.length()];
            int costCenCode = myapp.isUseNewLayOut ? ViewUtil.getEditTextCode(myapp,mSpinSHouse_new,myapp.getStoHouses()) : Integer.valueOf(ViewUtil.getSpinTextCode(myapp,mSpinSHouse)) ;

            try {
                for (int i = 0; i < ja.length(); ++i) {
                    JSONObject jo = ja.getJSONObject(i);
                    TblProd tp = new TblProd();
                    arr[i] = tp;
                    tp.code = jo.getString("child_pcode");
                    tp.name = jo.getString("name");
                    tp.norm = jo.getString("norm");
                    tp.saleprice = jo.getDouble("saleprice");
                    tp.buyprice = jo.getDouble("buyprice");
                    tp.amount = jo.getDouble("child_qty");
                    tp.taxmode = jo.getInt("tax_yn");
                    tp.bmanage = 1;
                    tp.bcode =jo.getString("pce_bcode1");
                    tp.pointrate = jo.getDouble("pointrate");

                    if (param[1].equals("2")) {
                        boolean ret = tp.loadData(false, myapp.getOfcCode(), costCenCode, mUseBowlFlag);
                        if (ret == false) return null;
                        tp.packqnt = 0;
                        tp.bmanage = 2;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return arr;
        }
    }
    private class GetProductQuick extends AsyncTask<String, Void, TblProd[]> {
        @Override
        protected TblProd[] doInBackground(String... param) {
            //param[0]=조회 쿼리
            JSONArray ja = null;
            TblProd[] arr = null;
            try {
                ja = WebUtil.getJSArraySQL(param[0]);
                if (ja == null) return null;
                arr = new TblProd[ja.length()];
                for (int i = 0; i < ja.length(); ++i) {
                    JSONObject jo = ja.getJSONObject(i);
                    TblProd tp = new TblProd();
                    tp.code = jo.getString("code");
                    tp.code1 = jo.getString("code1");
                    tp.code2 = jo.getString("code2");
                    tp.bcode = jo.getString("pce_bcode1");
                    tp.name = jo.getString("name");
                    tp.norm = jo.getString("norm");

                    tp.saleprice = jo.getDouble("saleprice");
                    tp.buyprice = jo.getDouble("buyprice");
                    tp.bmanage = jo.getInt("set_yn");
                    arr[i] = tp;

                }

            } catch (Exception e) {
            }
            return arr;
        }

    }

}
