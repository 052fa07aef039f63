package co.briberix.jego3s;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditProdAct extends Jego3SAppCompatActivity {
    private MyApp myapp;
    private Spinner mSpinSlip;
    private EditText mEdtPName, mEdtPNorm, mEdtPrice, mEdtQnt, mEdtBoxQnt,
            mEdtBowlQty, mEdtPiceQnt, mEdtAmt, mEdtTax, mEdtDc, mEdtTot, mEdtBigo;
    private TextView TextviewBoxPriceTitle;
    private TableRow TableRowRack;

    private EditText EditTextPackQnt;
    private EditText EditTextBoxPrice;

    private String mGetStoHouseName;
    private TextView TextViewProdBigo;
    private TblSale  mTblSaleNew, mTblSaleOld;
    private TblCust mTblCust;
    private TblProd mTblProd;
    private boolean mIsLoaded, mPriceChanged,mUseBowlFlag,
            mDcChanged,mIsFocusBoxPrice;
    private int mBizMode, mTaxType, mSeq,rcode,rccode;
    private String mTblName_Mast, mTblName_Det;
    private double mBalance, mPrice;
    private EditText mEditTextProdcurQnt,mEditStoHouse;
    private ProgressDialog mProgDiag;
    private SharedPreferences mSharePref;

    private TextWatcher  txtToTWatcher, boxPriceWatcher, txtPriceWatcher,txtDcWatcher;

    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            String sql = "SELECT s.midx, b.pcode, b.pname, b.pnorm, b.price, b.qty, b.sup_amt, b.vat, b.dc, b.tot_amt,";
            sql += " b.box_qty, b.pce_qty, b.remarks, b.seq, b.scode, s.dealnum,";
            sql += " b.tax_type, p.code1, p.code2,";
            sql += " p.pce_bcode1, p.tax_yn, p.packqty, p.prod_cate_code, d.buyprice,";
            sql += " d.saleprice, d.baseprice, b.taxno, ifnull(i.qty,0) AS cur_qty, p.tax_yn,";
            sql += " b.slip_type, b.origin_midx, b.origin_seq, c.name as slip_type_name, p.set_yn ";
            sql += mUseBowlFlag ? ",b.bowl_qty, p.bowlpackqty" : ",0 as bowl_qty, 0 as bowlpackqty";
            sql += ", s.dealnum";
            sql += ", d.pointrate";
            if (myapp.getAddonBoxPrice()) {
                sql += ", b.box_price";
            }
            if (myapp.getAddonWMS()) {
                sql += ", b.rcode, b.rccode";
            }
            sql += ", p.remarks As ProdRemarks";

            sql += " FROM " + mTblName_Mast + " as s";
            sql += " INNER JOIN " + mTblName_Det + " as b on s.midx = b.midx";
            sql += " INNER JOIN product_m as p ON b.pcode=p.code";
            sql += " INNER JOIN product_d as d ON (p.code=d.pcode AND s.ocode=d.ocode)";
            sql += " LEFT JOIN stock_current AS i ON (p.code = i.pcode AND i.ocode = s.ocode AND i.scode = b.scode)";
            sql += " INNER JOIN code_dictionary as c on b.slip_type = c.code and c.cate_code = 23 ";
            sql += " WHERE";
            sql += " s.midx = "+ mTblSaleNew.code;
            sql += " and b.seq = "+ mTblSaleNew.seq;
            JSONObject jObj = WebUtil.getJSObjectSQL(sql);
            if (jObj == null) {
                return false;
            } else {
                try {
                    mTblSaleNew.scode = jObj.getInt("scode");
                    mTblSaleNew.pcode = jObj.getString("pcode");
                    mTblSaleNew.pname = jObj.getString("pname");
                    mTblSaleNew.pnorm = jObj.getString("pnorm");
                    mTblSaleNew.price = jObj.getDouble("price");
                    mTblSaleNew.qnt = jObj.getDouble("qty");
                    mTblSaleNew.amount = jObj.getDouble("sup_amt");
                    mTblSaleNew.tax = jObj.getDouble("vat");
                    mTblSaleNew.dc = jObj.getDouble("dc");
                    mTblSaleNew.total = jObj.getDouble("tot_amt");
                    mBalance -= mTblSaleNew.total;
                    mTblSaleNew.bowlQty = jObj.getDouble("bowl_qty");
                    mTblSaleNew.boxqnt = jObj.getDouble("box_qty");
                    mTblSaleNew.piceqnt = jObj.getDouble("pce_qty");
                    mTblSaleNew.bigo = jObj.getString("remarks");
                    mTblSaleNew.tax_type = jObj.getInt("tax_type");
                    mTblSaleNew.taxlistno = jObj.getString("taxno");
                    mTblSaleNew.slip_type = jObj.getInt("slip_type");
                    mTblSaleNew.slip_type_name = jObj.getString("slip_type_name");
                    mTblSaleNew.origin_midx = jObj.getInt("origin_midx");
                    mTblSaleNew.origin_seq = jObj.getInt("origin_seq");
                    mTblSaleNew.biz_type = mBizMode;
                    mTblSaleNew.set_type = jObj.getInt("set_yn");

                    mTblSaleNew.deallistno = jObj.getString("dealnum");

                    if (myapp.getAddonBoxPrice()) {
                        mTblSaleNew.box_price = jObj.getDouble("box_price");
                    }
                    if (myapp.getAddonWMS()) {
                        rcode = jObj.getInt("rcode");
                        rccode = jObj.getInt("rccode");
                    }
                    mTblSaleOld = (co.briberix.jego3s.tbl.TblSale) mTblSaleNew.clone();
                    mTblProd = new TblProd();
                    mTblProd.code = jObj.getString("pcode");
                    mTblProd.code1 = jObj.getString("code1");
                    mTblProd.code2 = jObj.getString("code2");
                    mTblProd.bcode = jObj.getString("pce_bcode1");
                    mTblProd.name = jObj.getString("pname");
                    mTblProd.norm = jObj.getString("pnorm");
                    mTblProd.taxmode = jObj.getInt("tax_yn");
                    mTblProd.bowlQty = jObj.getDouble("bowlpackqty");
                    mTblProd.packqnt = jObj.getDouble("packqty");
                    mTblProd.buyprice = jObj.getDouble("buyprice");
                    mTblProd.saleprice = jObj.getDouble("saleprice");
                    mTblProd.baseprice = jObj.getDouble("baseprice");
                    mTblProd.pclass = String.valueOf(jObj.getInt("prod_cate_code"));
                    mTblProd.remarks = jObj.getString("ProdRemarks");
                    mTblProd.curQnt = jObj.getDouble("cur_qty");
                    mTblProd.bmanage = jObj.getInt("set_yn");
                    mTblProd.pointrate = jObj.getDouble("pointrate");

                    mGetStoHouseName = WebUtil.getSqlResultString("SELECT s.name AS name FROM storehouses AS s WHERE s.code = " + mTblSaleNew.scode);

                    // 세트 상품일때 하위 상품수량
                    if(mTblSaleNew.set_type == 2) {
                        try {
                            String sql2 = "Select p.child_qty from product_set AS p WHERE p.parent_pcode = " + mTblSaleNew.pcode;
                            mTblProd.packqnt = WebUtil.getSqlResultDouble(sql2);
                            ViewUtil.setEnabled(mEdtPiceQnt,false);
                        } catch (Exception e) {
                        }
                    }

                    setPclsDc();
                    // 특판 할인율
                    setSpecialDc();

                    if (mBizMode == 1 && (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11)) {
                        if (GetReturnData() == false) {
                            return false;
                        }
                    }
                    int priceNo = (mBizMode == 0) ? mTblCust.buyPriceNo : mTblCust.salePriceNo;
                    mPrice = BizPrice.getCustPrice(mTblProd.code, mTblCust.code, mBizMode, myapp.getOfcCode()
                            ,mTblSaleNew.dealdate,priceNo, mTblProd.buyprice, mPrice, mTblProd.baseprice,myapp);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    return false;
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null) {
                if (mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }

            if (result == false) {
                MJToast.Show(getApplicationContext(), "전표자료를 찾을 수 없습니다.");
                finish();
                return;
            }

            if (myapp.getAddonWMS()) {
                UpdateRackList(Integer.toString(mTblSaleNew.scode));
                UpdateRackCaseList();
            }

            ViewUtil.setSpinSelectByCode(mSpinSlip, String.valueOf(mTblSaleNew.slip_type));

            mEdtPName.setText(mTblSaleNew.pname);
            // 재고 표시
            if (mSharePref.getBoolean("sale_show_stock", false)) {
                String sCurQnt = myapp.getQntFormat(mTblProd.curQnt);
                mEditTextProdcurQnt.setText(sCurQnt);
            }
            mEdtPName.setTag(mTblSaleNew.pcode);
            mEdtPNorm.setText(mTblSaleNew.pnorm);
            for (int i = 0; i < myapp.getStoHouses().length; i++) {
                if (myapp.getStoHouses()[i].contains(mGetStoHouseName)) {
                    mGetStoHouseName = myapp.getStoHouses()[i];
                }
            }
            mEditStoHouse.setText(mGetStoHouseName);

            mEdtPrice.setText(myapp.getPriFormat(mTblSaleNew.price));


            mPriceChanged = false;
            TextViewProdBigo.setText(mTblProd.remarks);


            if (myapp.getAddonBoxPrice() && mTblProd.packqnt>0) {
                EditTextBoxPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mIsFocusBoxPrice = true;
                            mEdtTot.removeTextChangedListener(txtToTWatcher);
                            mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                            mEdtDc.removeTextChangedListener(txtDcWatcher);
                            EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);

                        } else {
                            mIsFocusBoxPrice = false;
                            mEdtTot.addTextChangedListener(txtToTWatcher);
                            mEdtPrice.addTextChangedListener(txtPriceWatcher);
                            mEdtDc.addTextChangedListener(txtDcWatcher);
                            EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                        }
                    }
                });
            }

            if (myapp.getAddonBoxPrice()) {
                if(mTblProd.packqnt>0){
                    TextviewBoxPriceTitle.setVisibility(View.VISIBLE);
                    EditTextBoxPrice.setVisibility(View.VISIBLE);
                    EditTextBoxPrice.setText(myapp.getWonFormat(mTblSaleNew.box_price));
                }else{
                    TextviewBoxPriceTitle.setVisibility(View.GONE);
                    EditTextBoxPrice.setVisibility(View.GONE);
                }
            }else{
                TextviewBoxPriceTitle.setVisibility(View.GONE);
                EditTextBoxPrice.setVisibility(View.GONE);
            }


            double boxQnt = 0, bowlQty = 0, piceqnt = 0;
            if (mTblProd.packqnt >= 1 || mTblProd.bowlQty >= 1) {
                if (mTblSaleNew.qnt == mTblSaleNew.boxqnt * mTblProd.packqnt +
                        mTblSaleNew.bowlQty * mTblProd.bowlQty +
                        mTblSaleNew.piceqnt) {
                    boxQnt = mTblSaleNew.boxqnt;
                    bowlQty = mTblSaleNew.bowlQty;
                    piceqnt = mTblSaleNew.piceqnt;
                } else {
                    boxQnt = mTblSaleNew.boxqnt;
                    bowlQty = mTblSaleNew.bowlQty;
                    piceqnt = mTblSaleNew.piceqnt;
                }
                if (mTblProd.packqnt == 0) {
                    ViewUtil.setEnabled(mEdtBoxQnt, false);
                    mEdtBoxQnt.setText("");
                }
                if (mTblProd.bowlQty == 0) {
                    ViewUtil.setEnabled(mEdtBowlQty, false);
                    mEdtBowlQty.setText("");
                }
                mEdtBoxQnt.setText(myapp.getDecFormat(boxQnt));
                mEdtBowlQty.setText(myapp.getDecFormat(bowlQty));
                mEdtPiceQnt.setText(myapp.getQntFormat(piceqnt));
                EditTextPackQnt.setText(myapp.getQntFormat(mTblProd.packqnt));

            } else {
                // 포장 단위가 없으면 전체 수량을 낱개 수량으로 표시
                ViewUtil.setEnabled(mEdtBoxQnt, false);
                mEdtBoxQnt.setText("");
                ViewUtil.setEnabled(mEdtBowlQty, false);
                mEdtBowlQty.setText("");
                mEdtPiceQnt.setText(myapp.getQntFormat(mTblSaleNew.qnt));
            }
            mEdtQnt.setText(myapp.getQntFormat(mTblSaleNew.qnt));

            if (boxQnt != 0) {
                mEdtBoxQnt.selectAll();
                mEdtBoxQnt.requestFocus();
            } else {
                mEdtPiceQnt.selectAll();
                mEdtPiceQnt.requestFocus();
            }
            mEdtAmt.setText(myapp.getWonFormat(mTblSaleNew.amount));
            mEdtTax.setText(myapp.getWonFormat(mTblSaleNew.tax));
            mEdtDc.setText(myapp.getWonFormat(mTblSaleNew.dc));
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(mTblSaleNew.total));
            mEdtBigo.setText(mTblSaleNew.bigo);
            mTaxType = mTblSaleNew.tax_type;
            mSeq = mTblSaleNew.seq;
            mIsLoaded = true;
            if(myapp.getAddonWMS() == false) {
                TableRowRack.setVisibility(View.GONE);
            } else {
                UpdateRackList(Integer.toString(mTblSaleNew.scode));
            }
        }
    }

}
