package co.briberix.jego3s;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.UdiUtill;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditProdAct extends Jego3SAppCompatActivity{

    private MyApp myapp;

    private boolean m_ReceiptYn;
    private boolean mFindPType;
    private int mPriceKind;

    private double mPrice;
    private double mSpecialdc;

    private boolean mPriceChanged;
    private boolean mDcChanged;
    private int mPDChangedType;

    private EditText mEdtPName;

    private EditText mEdtQnt;
    private EditText mEdtPrice;

    private EditText mEdtMdeqsuplyflagcode;
    private EditText mEdtMdeqsuplytypecode;
    private EditText mEdtMdeqisdiffdvyfg;
    private EditText mEdtMdeqdvyfgplacebcnccode;

    private TblSale mTblSaleNew;
    private TblProd mTblProd;
    private TblCust mTblCust;
    Boolean mIsSameExisted;
    private boolean mIsAutoSaveMode;

    private int mBizMode;

    private String slip_data_created;

    private void specialPriceNotice(){
        mPDChangedType = 0;
        if (mPrice == 0) {
            if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
                specialDcNotice();
            }
            else{
                if (mTblProd.saleprice != mTblSaleNew.price) {
                    if (mPriceChanged && myapp.getSvrOptions("특별단가사용", "1").equals("1")) {
                        UpdateSpecialPrice();
                    }
                    else {
                        specialDcNotice();
                    }
                }
                else {
                    specialDcNotice();
                }
            }
        }
        else{
            if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
                specialDcNotice();
            }
            else {
                if (mPrice != mTblSaleNew.price) {
                    if (mPriceChanged && myapp.getSvrOptions("특별단가사용", "1").equals("1")) {
                        UpdateSpecialPrice();
                    }
                    else {
                        specialDcNotice();
                    }
                }
                else {
                    specialDcNotice();
                }
            }
        }
    }
    private void UpdateSpecialPrice(){

        if (myapp.getSvrOptions("기능제한_특별단가지정", "0").equals("0") || myapp.getEmpID().toLowerCase().equals("admin"))
        {
            if (myapp.getSvrOptions("특별단가사용", "1").equals("1")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("특별단가");
                builder.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?\n\n(일괄DC표기법이 DC란 적용일 경우\n설정에 따라 할인값이 변경 될 수\n있습니다.)");

                builder.setPositiveButton("예",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPDChangedType= mPDChangedType + 1;
                        SetChangeSpecialPrice();
                        specialDcNotice();
                    }
                });
                builder.setNegativeButton("아니오",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPriceKind == 1) SetChangeNoPrice();
                        specialDcNotice();
                    } });

                builder.show();
            }
            else {
                if (mPriceKind == 1) SetChangeNoPrice();
                specialDcNotice();
            }
        }
        else{
            if (mPriceKind == 1) SetChangeNoPrice();
            specialDcNotice();
        }
    }
    private void SetChangeSpecialPrice(){
        double qnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
        double amt = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum()) *  qnt;
        double custdc = 0, dc = 0;
        if (mBizMode == 0)
            custdc = mTblCust.buyDcrate;
        else
            custdc = mTblCust.saleDcrate;

        if (myapp.isSpecialDcInputType()) {
            dc = mSpecialdc;
        }
        else {
            if (mSpecialdc != 0) {
                dc = MathUtil.roundDouble(mSpecialdc / 100 * amt, 0);
            }
        }
        if (dc == 0) {
            if (myapp.isUseSpecialPriceCustDc()){
                if (custdc != 0) {
                    dc = MathUtil.roundDouble(custdc * amt / 100, 0);
                }
                else {
                    if (mPclsdc != 0) {
                        dc = MathUtil.roundDouble(mPclsdc * amt / 100, 0);
                    }
                }
            }

            if (myapp.isUseCustDcToPrice()) {
                int pointnumber = Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0"));
                double mPow = (double) Math.pow(10, pointnumber);
                double m = (amt - dc);
                m = Math.round(m * mPow) / mPow;
                BizAmtVatTot tot = new BizAmtVatTot(m, mTblCust.taxmode, mTblProd.taxmode);
                double newAmt = tot.getAmt();
                double newTax = tot.getTax();
                double newTot = tot.getTot();

                mTblSaleNew.amount = newAmt;
                mTblSaleNew.tax = newTax;
                mTblSaleNew.dc = dc;
                mTblSaleNew.total = newTot;
                mDcChanged = false;
            }
        }
    }
    private void SetChangeNoPrice(){
        double qnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
        double amt = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum()) *  qnt;
        double custdc = 0, dc = 0;
        if (mBizMode == 0)
            custdc = mTblCust.buyDcrate;
        else
            custdc = mTblCust.saleDcrate;

        if (myapp.isSpecialDcInputType()) {
            dc = mSpecialdc;
        }
        else {
            if (mSpecialdc != 0) {
                dc = MathUtil.roundDouble(mSpecialdc / 100 * amt, 0);
            }
        }
        if (dc == 0) {
            if (custdc != 0) {
                dc = MathUtil.roundDouble(custdc * amt / 100, 0);
            }
            else {
                if (mPclsdc != 0) {
                    dc = MathUtil.roundDouble(mPclsdc * amt / 100, 0);
                }
            }
            if (myapp.isUseCustDcToPrice()) {
                int pointnumber = Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0"));
                double mPow = (double) Math.pow(10, pointnumber);
                double m = (amt - dc);
                m = Math.round(m * mPow) / mPow;
                BizAmtVatTot tot = new BizAmtVatTot(m, mTblCust.taxmode, mTblProd.taxmode);
                double newAmt = tot.getAmt();
                double newTax = tot.getTax();
                double newTot = tot.getTot();

                mTblSaleNew.amount = newAmt;
                mTblSaleNew.tax = newTax;
                mTblSaleNew.dc = dc;
                mTblSaleNew.total = newTot;
                mDcChanged = false;
            }
        }
    }
    private void specialDcNotice(){

        if (myapp.isSpecialDcInputType()) {
            if (mDcChanged && myapp.getSvrOptions("특별DC사용", "1").equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("특별할인");
                builder.setMessage("입력한 할인을 특별할인으로 지정하시겠습니까?");

                builder.setPositiveButton("예",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPDChangedType = mPDChangedType + 2;

                        new SaveTask().execute(String.valueOf(mPDChangedType));
                    }
                });
                builder.setNegativeButton("아니오",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SaveTask().execute(String.valueOf(mPDChangedType));
                    } });

                builder.show();
            }
            else {
                new SaveTask().execute(String.valueOf(mPDChangedType));
            }
        }
        else {
            new SaveTask().execute(String.valueOf(mPDChangedType));
        }
    }
    private void succedSave(){
        if (mFindPType) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEdtPName.getWindowToken(), 0);
        }
        if (!mIsAutoSaveMode) MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
        Intent intent = new Intent();
        intent.putExtra("tblsale", mTblSaleNew);
        intent.putExtra("is_same_existed", mIsSameExisted);
        intent.putExtra("barcode", mTblProd.bcode);
        intent.putExtra("receiptyn", m_ReceiptYn);
        intent.putExtra("scode", mTblSaleNew.scode);
        intent.putExtra("slip_data_created", slip_data_created);

        setResult(RESULT_OK, intent);
        finish();
    }
    private void succedDel(){
        Intent intent = new Intent();
        intent.putExtra("scode", mTblSaleNew.scode);
        intent.putExtra("slip_data_created", slip_data_created);
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }
    private double mPclsdc;
    private void setPclsDc()
    {
        String ccode = mTblCust.code, pcode = mTblProd.code;
        int pclass = 0;
        if (mTblProd.pclass != null)
            pclass = Integer.parseInt(mTblProd.pclass);

        mPclsdc = 0;
        double r = 0;
        String sql = "";
        if (pclass > 0)
            sql = "SELECT dc FROM product_category_dc WHERE ccode = " + ccode + " AND prod_cate_code = " + pclass;
        else
            sql = "SELECT dc from product_category_dc WHERE ccode = " + ccode + " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " + pcode + ")";

        r = WebUtil.getSqlResultDouble(sql);

        mPclsdc = r;
    }
    private boolean DBUpdateUDIJego(String midx, double nQty)
    {
        String sql = "UPDATE udi_stock AS a SET a.c_qty = a.c_qty - " + nQty;
        sql += " WHERE";
        sql += " a.midx = " + midx;
        return WebUtil.getSqlExec(sql).startsWith("[ok]");
    }
    private boolean DBInsertUDIJego(String midx, String seq, double nQty)
    {
        try{
            if (!UdiUtill.ReadUdi(mTblSaleNew.udi)) return false;
        }catch(JSONException e){
            e.printStackTrace();
        }

        String sql = "INSERT INTO udi_stock ";
        sql += " (dealdate, pcode, ocode, scode, udi, f_qty, c_qty, in_type, link_key_mast, link_key_det, lotno, manufym, timelimit, itemseq";
        sql += " ) VALUES (";
        sql += "'" + mTblSaleNew.dealdate + "'";
        sql += ", " + mTblProd.code;
        sql += ", " + myapp.getOfcCode();
        sql += ", " + mTblSaleNew.scode;
        sql += ", '" + mTblSaleNew.udi + "'";
        sql += ", " + nQty;
        sql += ", " + nQty;
        sql += ", " + 1 + " ";
        sql += ", '" + midx + "'";
        sql += ", '" + seq + "'";
        sql += ", '" + UdiUtill.m_lotno + "'";
        sql += ", '" + UdiUtill.m_manufym + "'";
        sql += ", '" + UdiUtill.m_timelimit + "'";
        sql += ", '" + UdiUtill.m_itemseq + "'";
        sql += ")";

        return WebUtil.getSqlExec(sql).startsWith("[ok]");
    }
    private boolean DBEditUDIJego(String midx, double nQty)
    {
        String sql = "UPDATE udi_stock AS a SET a.c_qty = " + nQty;
        sql += ", a.f_qty = " + nQty;
        sql += " WHERE";
        sql += " a.midx = " + midx;
        return WebUtil.getSqlExec(sql).startsWith("[ok]");
    }
    private boolean InsertProduct_Udi_Det(String midx, String seq, double orgQnt, String udi_midx, String udi)
    {
        String sql = "";
        int udi_seq = WebUtil.getSqlResultInt("SELECT MAX(udi_seq) FROM sale_d_udi WHERE midx = " + midx + " AND seq = " + seq);
        udi_seq += 1;

        sql = "INSERT INTO sale_d_udi (";
        sql += "midx,seq, pcode, udi_seq, qty, udi, udi_midx, suplycontstdmt, suplyflagcode, suplytypecode, bcnccode, isdiffdvyfg, dvyfgplacebcnccode, suplydate, suplyqty, indvdlzsuplyqty, suplyuntpc, suplyamt, remark, suplycontseq, data_created";
        sql += ") VALUE (";
        sql += midx;
        sql += ", " + seq;
        sql += ", " + mTblProd.code;
        sql += ", " + udi_seq;
        sql += ", " + orgQnt;
        sql += ", '" + udi + "'";
        sql += ", " + udi_midx;
        sql += ", DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y%m')";
        sql += ", '" + mEdtMdeqsuplyflagcode.getText().toString().substring(1, 2) + "'";
        sql += ", '" + mEdtMdeqsuplytypecode.getText().toString().substring(1, 2) + "'";

        if (mTblCust.bcnccode.equals(""))
            sql += ", ''";
        else
            sql += ", '" + mTblCust.bcnccode + "'";

        if (mEdtMdeqisdiffdvyfg.getText().toString().equals("같음"))
            sql += ", '0'";
        else
            sql += ", '1'";

        sql += ", '" + mEdtMdeqdvyfgplacebcnccode.getText() + "'";
        sql += ", DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y%m%d')";
        sql += ", " + orgQnt;
        sql += ", 0";
        sql += ", " + mTblSaleNew.price;
        sql += ", " + (orgQnt * mTblSaleNew.price);
        sql += ", " + "''";
        sql += ", " + 0;
        sql += ", " + "NOW()";
        sql += ")";

        return WebUtil.getSqlExec(sql).startsWith("[ok]");
    }
    private void DeleteProduct_Udi(String midx, String seq)
    {
        String sql = "SELECT IFNULL(a.udi_midx, 0) AS udi_midx, a.qty FROM sale_d_udi AS a WHERE a.midx = " + midx;
        sql += " AND a.seq = " + seq;
        sql += " ORDER BY udi_seq";
        JSONArray jarr = WebUtil.getJSArraySQL(sql);

        if (jarr == null) return;
        if (jarr.length() == 0) return;

        JSONObject jObj;
        for (int i = 0; i < jarr.length(); i++)
        {
            try {
                jObj = jarr.getJSONObject(i);
                if (jObj.getString("udi_midx").equals("0")) continue;
                UpdateUdiStock(jObj.getString("udi_midx"), jObj.getDouble("qty"));
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        sql = "DELETE FROM sale_d_udi WHERE";
        sql += " midx = " + midx;
        sql += " AND seq = " + seq;
        WebUtil.getSqlExec(sql);
    }
    private void UpdateUdiStock(String udi_midx, double orgQnt)
    {
        String sql = "";
        if (mBizMode == 1)
        {
            sql = "UPDATE udi_stock SET c_qty = c_qty + " + orgQnt;
            sql += " WHERE midx = " + udi_midx;
        }

        WebUtil.getSqlExec(sql);
    }
    private void DeleteUdiStock(int scode, int seq)
    {
        String sql = "SELECT midx FROM udi_stock WHERE link_key_mast = " + scode + " AND link_key_det = " + seq;
        String midx = WebUtil.getSqlResultString(sql);
        if (midx == null) return;

        if (mBizMode == 0)
            sql = "DELETE FROM udi_stock WHERE midx = " + midx;

        WebUtil.getSqlExec(sql);
    }
}
