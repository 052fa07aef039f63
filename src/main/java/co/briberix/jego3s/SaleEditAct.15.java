package co.briberix.jego3s;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import org.json.JSONArray;
import org.json.JSONException;

public class SaleEditAct extends Jego3SAppCompatActivity {

    private MyApp myapp;

    private EditText mEdtPName, mEdtPNorm, mEdtQnt, mEdtPrice, mEdtAmt, mEdtTax, mEdtTot, mEdtDc, mEdtBoxQnt, mEdtBowlQty, mEdtPiceQnt;

    private TblSale mTblSaleNew;
    TblCust mTblCust;
    private TblProd mTblProd;

    private double mPrice;
    private double mSpecialdc, mPclsdc;

    private int mBizMode = 1;

    private int mPDChangedType;
    private boolean mDcChanged, mPriceChanged;

    private int mPriceKind;

    private double mBalance = 0;

    private boolean m_bPassLimitbaln = false;

    private SharedPreferences mSharePref;

        private boolean isSaveTaskRunning = false;

    private boolean IsEnter = false;

    private void setSpecialDc() {
        String ccode = mTblCust.code;
        String pcode = mTblProd.code;
        String dealdate = mTblSaleNew.dealdate;
        mSpecialdc = 0;
        if (myapp.getSvrOptions("특별DC사용", "1").equals("0")) {
            return;
        }

        String sQuery = "SELECT dc, start_date, end_date FROM special_dc WHERE ccode = " + ccode;
        sQuery += " AND pcode = " + pcode;
        sQuery += " AND biztype = " + mBizMode;
        sQuery += " ORDER BY start_date desc";

        JSONArray jsArray = WebUtil.getJSArraySQL(sQuery);
        if (jsArray == null) {
            return;
        }
        try {

            String start_date = jsArray.getJSONObject(0).getString("start_date");
            String end_date = jsArray.getJSONObject(0).getString("end_date");

            if (start_date.equals("null"))
                start_date = "00010101";
            if (end_date.equals("null"))
                end_date = "99991231";

            start_date = start_date.replaceAll("-", "");
            end_date = end_date.replaceAll("-", "");
            dealdate = dealdate.replaceAll("-", "");

            if (Integer.parseInt(dealdate) >= Integer.parseInt(start_date) && Integer.parseInt(dealdate) <= Integer.parseInt(end_date)) {
                mSpecialdc = jsArray.getJSONObject(0).getDouble("dc");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*  중복입력 방지 start */
    private void saveDb() {
        if(isSaveTaskRunning) {
            String menur = "";
            if(mBizMode == 1) {
                menur = "매출";
            }
            else {
                menur = "매입";
            }
            MJToast.Show(getApplicationContext(), menur + "처리 시 중복 시도가 발생하였습니다.\n"+menur+"내역을 확인해주십시오.");
            IsEnter = false;
            return;
        }

        calcTotal();


        if (!isValidate()) {
            IsEnter = false;
            return;
        }
        if(this.mTblCust.salestop != 2) {
            if (this.mTblCust.limitbaln != 0) {
                if (this.mBalance + this.mTblSaleNew.total > this.mTblCust.limitbaln && !m_bPassLimitbaln) {
                    if (myapp.isAdminOrOfficeAdmin() || myapp.newAuthz.GetValue("OverCreditLimitSaleInput", 0, false)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("한도초과");
                        builder.setMessage("" + this.mTblCust.compname + "의 한도(" + this.mTblCust.limitbaln + ")가 초과되었습니다. 그래도, 처리하시겠습니까?\n(관리자만 처리가능)");
                        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IsEnter = false;
                            }
                        });
                        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stockZeroNotice();
                            }
                        });
                        builder.show();
                    } else {
                        ViewUtil.msgBox(this,  "" + this.mTblCust.compname + "의 한도(" + this.mTblCust.limitbaln + ")가 초과되어 더 이상 자료를 입력할 수 없습니다.");
                        IsEnter = false;
                        return;
                    }
                } else {
                    stockZeroNotice();
                }
            } else {
                stockZeroNotice();
            }
        }
        else {
            stockZeroNotice();
        }


    }

    private void stockZeroNotice() {    //재고부족 NOTICE
        IsEnter = false;
        if(this.mTblSaleNew.set_type == 0) {
            if (mBizMode == 1 && mSharePref.getBoolean("stock_zero_notice", false)) {
                if (mTblProd.curQnt < mTblSaleNew.qnt) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("알림");
                    builder.setMessage("["+mTblProd.name+"]의 재고가 부족합니다.\n현재 재고량 : " + mTblProd.curQnt + "\n\n계속 등록 하시겠습니까?");
                    builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new SaveTask().execute(String.valueOf(mPDChangedType));
                        }
                    });
                    builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                } else {
                    new SaveTask().execute(String.valueOf(mPDChangedType));
                }
            } else {
                new SaveTask().execute(String.valueOf(mPDChangedType));
            }
        }
        else {
            new SaveTask().execute(String.valueOf(mPDChangedType));
        }


    }

    private void priceCompareSaleNotice() {
        if (mBizMode == 1 && mSharePref.getBoolean("sale_price_low_notice", false)) {
            if (mTblProd.saleprice > mTblSaleNew.price) {
                if (mPrice == 0) {
                    ShowMissSalePrice();
                }else{
                    if (mPrice != mTblSaleNew.price) {
                        ShowMissSalePrice();
                    }else{
                        priceCompareBuyNotice();
                    }
                }
            } else {
                priceCompareBuyNotice();
            }
        } else {
            priceCompareBuyNotice();
        }
    }

    private void ShowMissSalePrice(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("알림");
        builder.setMessage("입력하신 상품의 단가는 등록된 매출가보다 낮습니다.\n\n계속 등록 하시겠습니까?");
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                priceCompareBuyNotice();
            }
        });
        builder.setNegativeButton("아니오", null);
        builder.show();
    }

    private void priceCompareBuyNotice() {
        if (mBizMode == 1 && mSharePref.getBoolean("sale_purchase_low_notice", false)) {
            if (mTblProd.buyprice > mTblSaleNew.price) {
                if (myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("알림");
                    builder.setMessage("입력하신 상품의 단가는 등록된 매입가보다 낮습니다.\n\n계속 등록 하시겠습니까?");
                    builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            specialPriceNotice();
                        }
                    });
                    builder.setNegativeButton("아니오", null);
                    builder.show();
                } else {
                    specialPriceNotice();
                }
            } else {
                specialPriceNotice();
            }
        } else {
            specialPriceNotice();
        }
    }

    private void specialPriceNotice(){

        mPDChangedType = 0;
        if(mPrice == 0) {
            if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
                specialDcNotice();
            } else {
                if (mTblProd.saleprice != this.mTblSaleNew.price) {
                    if (mPriceChanged && myapp.getSvrOptions("특별단가사용", "1").equals("1"))
                        specialDcNotice();
                    else
                        specialDcNotice();
                } else {
                    specialDcNotice();
                }
            }
        }else{
            if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
                specialDcNotice();
            } else {
                if (mPrice != this.mTblSaleNew.price) {
                    specialDcNotice();
                } else {
                    specialDcNotice();
                }
            }
        }
    }

    private void UpdateSpecialPrice(){
        if (!myapp.getSvrOptions("기능제한_특별단가지정", "0").equals("0") && !myapp.getEmpID().toLowerCase().equals("admin")) {
            if(mPriceKind == 1)
                SetChangeNoPrice();
            specialDcNotice();
        } else {
            if (myapp.getSvrOptions("특별단가사용", "1").equals("1")&& myapp.getSvrOptions("기능제한_특별단가지정", "0").equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("특별단가");
                builder.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?\n\n(일괄DC표기법이 DC란 적용일 경우\n설정에 따라 할인값이 변경 될 수\n있습니다.)");
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPDChangedType += 1;
                        SetChangeSpecialPrice();
                        specialDcNotice();
                    }
                });
                builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mPriceKind == 1)
                            SetChangeNoPrice();
                        specialDcNotice();
                    }
                });
                builder.show();
            }else{
                if(mPriceKind == 1)
                    SetChangeNoPrice();
                specialDcNotice();
            }
        }
    }

    private void SetChangeSpecialPrice(){
        double quantity = ViewUtil.parseDouble(mEdtQnt,myapp.getQntDecNum());
        double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
        double total = quantity * price;
        double total1 = 0;
        double dc_dr_rate = 0;
        double dc_dr = 0;
        double pcode_sp_rate = 0;

        dc_dr_rate = mBizMode == 0 ? mTblCust.buyDcrate : mTblCust.saleDcrate;
        pcode_sp_rate = mSpecialdc;
        if(!myapp.isSpecialDcInputType())
            pcode_sp_rate = MathUtil.roundDouble(pcode_sp_rate / 100.0 * total, 0);
        else
            pcode_sp_rate = mSpecialdc;


        if(pcode_sp_rate != 0)
            dc_dr = 0;
        else {
            if(myapp.isUseSpecialPriceCustDc()) {
                if (dc_dr_rate != 0) {
                    dc_dr = dc_dr_rate * total / 100.0;
                    dc_dr = MathUtil.roundDouble(dc_dr, 0);
                } else {
                    if (mPclsdc != 0) {
                        dc_dr = mPclsdc * total / 100.0;
                        dc_dr = MathUtil.roundDouble(dc_dr, 0);
                    } else {
                        dc_dr = 0.0;
                    }
                }
            }
        }
        // recalculated only when no special discount applies
        if(pcode_sp_rate == 0 && myapp.isUseCustDcToPrice()) {

            //출고 계산 로직-------start------------------
            int nCalcPoint =  Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0"));
            double dDecimalPoint = Math.pow(10,nCalcPoint);  //getMultiplier set

            total1 = Math.round((total - dc_dr) * dDecimalPoint) / dDecimalPoint;

            BizAmtVatTot bs_tot = new BizAmtVatTot(total1, mTblCust.taxmode, mTblProd.taxmode);
            double tot_amt = bs_tot.getAmt();
            double tot_tax = bs_tot.getTax();
            double tot_tot = bs_tot.getTot();

            this.mTblSaleNew.amount = tot_amt;
            this.mTblSaleNew.tax = tot_tax;
            this.mTblSaleNew.dc = dc_dr;
            this.mTblSaleNew.total = tot_tot;
            this.mDcChanged = false;
        }
    }

    private void SetChangeNoPrice(){
        double quantity = ViewUtil.parseDouble(mEdtQnt,myapp.getQntDecNum());
        double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
        double total = quantity * price;
        double total1 = 0;
        double dc_dr_rate = 0;
        double dc_dr = 0;
        double pcode_sp_rate = 0;

        dc_dr_rate = mBizMode == 0 ? mTblCust.buyDcrate : mTblCust.saleDcrate;
        pcode_sp_rate = mSpecialdc;
        if(!myapp.isSpecialDcInputType())
            pcode_sp_rate = MathUtil.roundDouble(pcode_sp_rate / 100.0 * total, 0);
        else
            pcode_sp_rate = mSpecialdc;


        if(pcode_sp_rate != 0)
            dc_dr = 0;
        else {
            if (dc_dr_rate != 0) {
                dc_dr = dc_dr_rate * total / 100.0;
                dc_dr = MathUtil.roundDouble(dc_dr, 0);
            } else {
                if (mPclsdc != 0) {
                    dc_dr = mPclsdc * total / 100.0;
                    dc_dr = MathUtil.roundDouble(dc_dr, 0);
                } else {
                    dc_dr = 0.0;
                }
            }
        }

        // recalculated only when no special discount applies
        if(pcode_sp_rate == 0 && myapp.isUseCustDcToPrice()) {

            //출고 계산 로직-------start------------------
            int nCalcPoint =  Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0"));
            double dDecimalPoint = Math.pow(10,nCalcPoint);  //getMultiplier set

            total1 = Math.round((total - dc_dr) * dDecimalPoint) / dDecimalPoint;

            BizAmtVatTot bs_tot = new BizAmtVatTot(total1, mTblCust.taxmode, mTblProd.taxmode);
            double tot_amt = bs_tot.getAmt();
            double tot_tax = bs_tot.getTax();
            double tot_tot = bs_tot.getTot();

            this.mTblSaleNew.amount = tot_amt;
            this.mTblSaleNew.tax = tot_tax;
            this.mTblSaleNew.dc = dc_dr;
            this.mTblSaleNew.total = tot_tot;
            this.mDcChanged = false;
        }
    }

    private void specialDcNotice() {    //특별할인 설정 NOTICE

        if(myapp.isSpecialDcInputType()) {
            if (mDcChanged && myapp.getSvrOptions("특별DC사용", "1").equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("특별할인");
                builder.setMessage("입력한 할인을 특별할인으로 지정하시겠습니까?");
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPDChangedType += 2;
                        new SaveTask().execute(String.valueOf(mPDChangedType));
                    }
                });
                builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SaveTask().execute(String.valueOf(mPDChangedType));
                    }
                });
                builder.show();
            } else {
                new SaveTask().execute(String.valueOf(mPDChangedType));
            }
        }else{
            new SaveTask().execute(String.valueOf(mPDChangedType));
        }
    }
    /*  중복입력 방지 end */

    private boolean isValidate() {
        if (ViewUtil.isEditEmpty("상품명", mEdtPName, this))
            return false;
        if (ViewUtil.isEditEmpty("수량", mEdtQnt, this))
            return false;
        if (ViewUtil.isEditEmpty("단가", mEdtPrice, this))
            return false;
        if (mEdtPName.getTag() == null) {
            ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
            return false;
        }

        double qntBox = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0), qntBowl = ViewUtil.parseDouble(mEdtBowlQty, this, "수량(볼)", 0), qntPice = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum()), qntTot = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp.getQntDecNum());
        if (qntTot != qntBox * this.mTblProd.packqnt + qntBowl * this.mTblProd.bowlQty + qntPice) {
            ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
            return false;
        }

        if(this.mTblSaleNew.slip_type == 20 || this.mTblSaleNew.slip_type == 21 || this.mTblSaleNew.slip_type == 22) {
            mEdtAmt.setText(myapp.getWonFormat(0.0));
            mEdtTax.setText(myapp.getWonFormat(0.0));
            mEdtDc.setText(myapp.getWonFormat(0.0));
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(0.0));
        }

        mTblSaleNew.price = ViewUtil.parseDouble(mEdtPrice, this, "단가", myapp.getPriDecNum());
        mTblSaleNew.bowlQty = qntBowl;
        mTblSaleNew.boxqnt = qntBox;
        mTblSaleNew.piceqnt = qntPice;
        mTblSaleNew.qnt = qntTot;
        mTblSaleNew.amount = ViewUtil.parseDouble(mEdtAmt, this, "공급가", myapp.getWonDecNum());
        mTblSaleNew.tax = ViewUtil.parseDouble(mEdtTax, this, "부가세", myapp.getWonDecNum());
        mTblSaleNew.dc = ViewUtil.parseDouble(mEdtDc, this, "할인액", myapp.getWonDecNum());
        mTblSaleNew.total = ViewUtil.parseDouble(mEdtTot, this, "합계금액", myapp.getWonDecNum());
        mTblSaleNew.pcode = mEdtPName.getTag().toString();
        mTblSaleNew.pname = mEdtPName.getText().toString();
        mTblSaleNew.pnorm = mEdtPNorm.getText().toString();
        mTblSaleNew.bigo = "";
        mTblSaleNew.code2 = mTblProd.code2;
        mTblSaleNew.unit = mTblProd.unit;
        return true;
    }

}
