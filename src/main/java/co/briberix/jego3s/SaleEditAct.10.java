package co.briberix.jego3s;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.sql.ProdFind;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;
import java.util.List;

public class SaleEditAct extends Jego3SAppCompatActivity {
	TblCust mTblCust;

    private List<TblSale> mListTblSale;
    private SaleEditAdt mListAdapt;
    private ArrayList<SaleEditMainItem> mArrList;
    private boolean m_TaxYn;
    private boolean m_ReceiptYn;
    private Vibrator mVibrator;
	private EditText mEdtPName;
	private TextView mTxtDate;
    private int mBizMode = 1;
    private MyApp myapp;
    private boolean mNewData;
    private String mBoxpacklot;
    private int mMidx;

    private String mTblName_Mast = "sale_m";

    private long m_diff;
    private boolean m_bPassLimitbaln;

    private boolean mIsShowStock;

    private SharedPreferences mSharePref;
    private boolean mUseBowlFlag;
    private double mBalance = 0;

    private int FindtypeIndex;

    private Spinner mSpinSlip;
    private EditText mSpinSlip_new;
    private Spinner mSpinSHouse;
    private EditText mSpinSHouse_new;
    private Spinner mSpinFindPType;
    private EditText mSpinFindPType_new;
    private boolean mIsScannerAct;

    private class SaveTaskUpdate_Quick extends
            AsyncTask<String[], Void, String> {
        @Override
        protected String doInBackground(String[]... contents) {
            String retval = WebUtil.getSqlFunc("sql_sale_d_edit.php", contents[0]);
            return retval;
        }
    }

    private class SaveTaskInsert_Quick extends
            AsyncTask<String[], Void, String> {
        @Override
        protected String doInBackground(String[]... contents) {
            String retval = WebUtil.getSqlFunc("sql_sale_ins.php", contents[0]);

            return retval;
        }
    }

    abstract public class SubRoutine {
        // 초기화
        abstract public void onInit(Object... parameters);

        // 실행문
        abstract public void onRoutine(Object... parameters);

        // 종료 및 해제
        abstract public void onDestory();

        public final SubRoutine init(Object... parameters) {
            onInit(parameters);

            return this;
        }

        public final void routine(Object... parameters) {
            onRoutine(parameters);
            onDestory();
        }
    }


    private void startActOnFindProd() {
        getServerToday(new SubRoutine() {
            @Override
            public void onInit(Object... parameters) {
            }

            @Override
            public void onRoutine(Object... parameters) {

                boolean boolSaveYn = true;
                boolean boolTaxYn = m_TaxYn;
                boolean boolRecyn = m_ReceiptYn;
                boolean boolClosed_ok = false;

                if (mBizMode == 0) {
                    boolSaveYn = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 1);
                } else {
                    boolSaveYn = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 1);
                    boolClosed_ok = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }
                if (boolSaveYn) {
                    if (boolTaxYn) {
                        boolSaveYn = false;
                        ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 추가를 할 수 없습니다.");
                    } else {
                        boolSaveYn = true;
                    }
                    if (boolSaveYn) {
                        if (mBizMode == 1) {
                            // 거래명세서가 발행된 전표 점검
                            if (boolRecyn && !boolClosed_ok) {
                                boolSaveYn = false;
                                ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 추가할 권한이 없습니다.");
                            } else {
                                boolSaveYn = true;
                            }

                        }

                        // 과거 일자 체크
                        if (!myapp.newAuthz.GetValue("SaleSaveUC_PastDay_SALE", 0) && m_diff > 0) {
                            if (!mNewData) {
                                boolSaveYn = false;
                                ViewUtil.msgBox(SaleEditAct.this, "과거일자 매출전표 수정삭제 권한이 없습니다.");
                            }
                        }
                    }
                } else {
                    boolSaveYn = false;
                    ViewUtil.msgBox(SaleEditAct.this, "전표 추가 권한이 없습니다.");
                }

                if (mTblCust == null) {
                    MJToast.Show(getApplicationContext(), "거래처를 먼저 검색 해 주세요");
                    boolSaveYn = false;
                }
                m_diff = -1;

                if (!boolSaveYn) {
                    return;
                }

                Integer selectedSlipTypeCode;
                if (myapp.isUseNewLayOut) {
                    selectedSlipTypeCode = ViewUtil.getEditTextCode(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode));
                } else {
                    selectedSlipTypeCode = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                }

                final boolean isSale = (selectedSlipTypeCode != 10 && selectedSlipTypeCode != 11);

                // 박스 포장 로트에 해당하는 상품이 있으면 그 코드로 상품 검색
                if (myapp.addonDaeil) {
                    String prodCode = "";
                    try {
                        prodCode = WebUtil.getSqlResultString("SELECT c.code1 FROM makepacklist AS a " +
                                "INNER JOIN makeboxpacklist AS b ON a.boxpackno = b.midx " +
                                "INNER JOIN product_m AS c ON a.pcode = c.code " +
                                "WHERE b.boxpacklot = '" + String.valueOf(mBoxpacklot).replace("'", "''") + "'");
                    } catch (Exception e) {
                    }
                    if (!prodCode.equals("")) {
                        startActDaeil(prodCode);
                        return;
                    }
                }

                if (isSale) {
                    if (mTblCust.salestop != 2) {
                        // 거래처 한도 체크
                        if (mTblCust.limitbaln == 0 || mBalance <= mTblCust.limitbaln) {
                            startAct(isSale);
                        } else {
                            if (myapp.isAdminOrOfficeAdmin() || myapp.newAuthz.GetValue("OverCreditLimitSaleInput", 0, false)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditAct.this);
                                builder.setTitle("한도초과");
                                builder.setMessage(mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되었습니다. 그래도, 처리하시겠습니까?\n(관리자 또는 권한이 있는 직원만 처리가능)");
                                builder.setNegativeButton("아니오",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                builder.setPositiveButton(
                                        "예",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                m_bPassLimitbaln = true;
                                                startAct(true);
                                            }
                                        });

                                builder.show();
                            } else {
                                ViewUtil.msgBox(SaleEditAct.this, mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되어 더 이상 자료를 입력할 수 없습니다.");
                                return;
                            }
                        }
                    } else {
                        startAct(isSale);
                    }
                } else {
                    startAct(isSale);
                }
            }

            private void startAct(boolean isSale) {
                if (isSale) {
                    if (mSharePref.getBoolean("scaner_autosaveProd_QuickMode", false) == true) {

                        ProdFind prodFind = new ProdFind();
                        prodFind.mBizMode = mBizMode;
                        prodFind.mCustCode = mTblCust.code;
                        prodFind.mUseMultiSelect = false;
                        prodFind.mSearchProdColor = "1";
                        prodFind.mFindProdName = mEdtPName.getText().toString();
                        if (myapp.isUseNewLayOut) {
                            String[] items = getResources().getStringArray(R.array.find_type_prod);
                            prodFind.find_type = ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, items);
                            prodFind.find_type_index = FindtypeIndex; //선택한 항목 인덱스
                        } else {
                            prodFind.find_type = mSpinFindPType.getSelectedItemPosition();
                        }
                        prodFind.mIsFullData = true;
                        prodFind.mIsShowStock = mIsShowStock;
                        if (myapp.isUseNewLayOut) {
                            prodFind.mStHouse = ViewUtil.getEditTextCode(myapp, mSpinSHouse_new, myapp.getStoHouses());
                        } else {
                            prodFind.mStHouse = Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
                        }
                        prodFind.mCallAct = 1; //SaleEditAct
                        prodFind.m_ReceiptYn = m_ReceiptYn;
                        prodFind.mSharePref = mSharePref;
                        prodFind.myapp = myapp;
                        String _sql = prodFind.StartFindProd();

                        int stoHouseCode = 0;
                        if (myapp.isUseNewLayOut) {
                            stoHouseCode = ViewUtil.getEditTextCode(myapp, mSpinSHouse_new, myapp.getStoHouses());
                        } else {
                            stoHouseCode = Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
                        }

                        TblProd[] arrProd = null;
                        try {
                            arrProd = new GetProductQuick().execute(_sql).get();


                            if (arrProd == null) {
                                MJToast.Show(getApplicationContext(), "검색하신 상품을 찾을 수 없습니다.");
                                mIsScannerAct = false;
                            } else if (arrProd.length == 0) {
                                MJToast.Show(getApplicationContext(), "검색하신 상품을 찾을 수 없습니다.");
                                mIsScannerAct = false;
                            } else if (arrProd.length == 1) {
                                if (((arrProd[0].bmanage == 1) && (mBizMode == 0)) || ((arrProd[0].bmanage == 1) && (mBizMode == 1) && (myapp.getProdSetType() == 0))) {
                                    arrProd = new GetChildProduct().execute(arrProd[0].code, Integer.toString(arrProd[0].bmanage)).get();
                                } else if (arrProd[0].bmanage == 2 && myapp.getUseNewProdSetMulti() && !myapp.getUseNewProdSetType()) {
                                    arrProd = new GetChildProduct().execute(arrProd[0].code, Integer.toString(arrProd[0].bmanage)).get();
                                } else {
                                    arrProd[0].loadData(false, myapp.getOfcCode(), stoHouseCode, mUseBowlFlag);
                                }

                                mListTblSale.clear();
                                if (mArrList.size() == 0 && mBizMode == 1) {
                                    mMidx = -1;
                                }

                                for (int k = 0; k < arrProd.length; k++) {
                                    TblSale sale = new TblSale();
                                    sale.dealdate = mTxtDate.getText().toString();
                                    sale.ccode = mTblCust.code;
                                    sale.scode = stoHouseCode;
                                    sale.code = Integer.toString(mMidx);

                                    if (myapp.isUseNewLayOut) {
                                        sale.slip_type = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
                                        sale.slip_type_name = ViewUtil.getEditTextName(mSpinSlip_new);
                                    } else {
                                        sale.slip_type = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                                        sale.slip_type_name = ViewUtil.getSpinTextName(mSpinSlip);
                                    }

                                    sale.biz_type = mBizMode;
                                    sale.tax_type = arrProd[k].taxmode;
                                    sale.taxlistno = "";
                                    sale.set_type = arrProd[k].bmanage;
                                    sale.pcode = arrProd[k].code;
                                    sale.pname = arrProd[k].name;
                                    sale.pnorm = arrProd[k].norm;
                                    switch (arrProd[k].bmanage) {
                                        case 0:
                                        case 1:
                                            sale.piceqnt = 1;
                                            sale.qnt = 1;
                                            break;
                                        case 2:
                                            // 입수
                                            if (arrProd[k].packqnt > 0) {
                                                sale.boxqnt = 1;
                                                sale.bowlQty = 0;
                                                sale.qnt = 1;
                                            }
                                            // 수량
                                            if (arrProd[k].bowlQty > 0) {
                                                sale.boxqnt = 0;
                                                sale.bowlQty = 1;
                                                sale.qnt = 1;
                                            }
                                            break;
                                    }

                                    sale.isExisted = false;

                                    mListTblSale.add(sale);
                                }

                                // 계산
                                int k = 0;
                                for (k = 0; k < mListTblSale.size(); k++)
                                    GetPrice_Quick(arrProd[k], mListTblSale.get(k));

                                if (myapp.isUseNewLayOut) {
                                    ViewUtil.getEditTextCode(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode));
                                } else {
                                    Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                                }
                                // 같은 상품 있으면 합치기
                                if (mSharePref.getBoolean("sale_samepcode_sum", false) == true) {
                                    if (mSharePref
                                            .getBoolean("sale_samepcode_sum",
                                                    false) == true) {
                                        ArrayList<SaleEditMainItem> _tmpArr = mArrList;
                                        for (int i = 0; i < _tmpArr.size(); i++) {
                                            SaleEditMainItem dto = _tmpArr.get(i);
                                            for (int j = 0; j < arrProd.length; j++) {
                                                if (dto.pcode
                                                        .equals(arrProd[j].code)) {
                                                    // 기존 항목에 데이터 덧붙인다.
                                                    String code = dto.code;

                                                    int seq = dto.seq;

                                                    double qnt = dto.qnt;

                                                    double boxqnt = dto.boxqnt;

                                                    double piceqnt = dto.piceqnt;

                                                    double amt = dto.amt;

                                                    double tax = dto.tax;

                                                    double dc = dto.dc;

                                                    double total = dto.total;

                                                    String bigo = dto.bigo;

                                                    String code2 = dto.code2;

                                                    double bowl = dto.bowl;

                                                    mListTblSale.get(j).code = code;
                                                    mListTblSale.get(j).seq = seq;
                                                    mListTblSale.get(j).qnt = mListTblSale
                                                            .get(j).qnt + qnt;
                                                    mListTblSale.get(j).boxqnt = mListTblSale
                                                            .get(j).boxqnt
                                                            + boxqnt;
                                                    mListTblSale.get(j).piceqnt = mListTblSale
                                                            .get(j).piceqnt
                                                            + piceqnt;
                                                    mListTblSale.get(j).amount = mListTblSale
                                                            .get(j).amount + amt;
                                                    mListTblSale.get(j).tax = mListTblSale
                                                            .get(j).tax + tax;
                                                    mListTblSale.get(j).dc = mListTblSale
                                                            .get(j).dc + dc;
                                                    mListTblSale.get(j).total = mListTblSale
                                                            .get(j).total + total;
                                                    mListTblSale.get(j).bigo = bigo;
                                                    mListTblSale.get(j).code2 = code2;
                                                    mListTblSale.get(j).bowlQty = mListTblSale
                                                            .get(j).bowlQty
                                                            + bowl;
                                                    mListTblSale.get(j).isExisted = true;
                                                    break;
                                                }
                                            }

                                        }

                                    }
                                }

                                for (k = 0; k < mListTblSale.size(); k++) {

                                    String[] arrParam = {
                                            String.valueOf(mBizMode),
                                            mListTblSale.get(k).dealdate,
                                            mListTblSale.get(k).ccode,
                                            (((mListTblSale.get(k).qnt < 0) && (myapp.isAutoDiscardStorehouse() && mBizMode == 1)) ? String.valueOf(myapp.getDiscardStorehouseCode()) : String.valueOf(mListTblSale.get(k).scode)),
                                            myapp.getOfcCodeStr(),
                                            "",
                                            arrProd[k].code, arrProd[k].name,
                                            arrProd[k].norm,

                                            String.valueOf(mListTblSale.get(k).qnt),
                                            String.valueOf(mListTblSale.get(k).price),
                                            String.valueOf(mListTblSale.get(k).amount),
                                            String.valueOf(mListTblSale.get(k).tax),
                                            String.valueOf(mListTblSale.get(k).dc),
                                            String.valueOf(mListTblSale.get(k).total),
                                            myapp.getEmpCode(), String.valueOf(mListTblSale.get(k).boxqnt),
                                            String.valueOf(mListTblSale.get(k).piceqnt), mListTblSale.get(k).bigo,
                                            "0",
                                            (mBizMode == 1 ? new StringBuilder().append("pset_type=").append(myapp.getUseProdSet() ? String.valueOf(myapp.getProdSetType()) : "-1").append(";use_automake=").append(myapp.getUseSaleAutoMake() ? "1" : "0").toString() : ""),
                                            (mTblCust.taxmode == 3) ? ((String.valueOf(mListTblSale.get(k).tax_type).equals("1") ? "2" : String.valueOf(mListTblSale.get(k).tax_type))) : String.valueOf(mListTblSale.get(k).tax_type),
                                            String.valueOf(mListTblSale.get(k).slip_type),
                                            String.valueOf(mListTblSale.get(k).origin_midx),
                                            String.valueOf(mListTblSale.get(k).origin_seq),
                                            String.valueOf(mListTblSale.get(k).set_type),
                                            String.valueOf(mListTblSale.get(k).bowlQty),
                                            null,
                                    };

                                    myapp.getAddonWMS();

                                    String retval = "";
                                    if (!mListTblSale.get(k).isExisted) {
                                        arrParam[5] = mListTblSale.get(k).code;
                                        retval = new SaveTaskInsert_Quick().execute(arrParam).get();

                                    } else {
                                        arrParam[5] = mListTblSale.get(k).code
                                                + "," + mListTblSale.get(k).seq;
                                        retval = new SaveTaskUpdate_Quick().execute(arrParam).get();
                                    }

                                    String retMidx = "";
                                    String retSeq = "";

                                    if (!retval.startsWith("[ok]")) {
                                        mListAdapt.notifyDataSetChanged();
                                        continue;
                                    }

                                    if (!mListTblSale.get(k).isExisted) {
                                        retMidx = WebUtil.parseData(retval,
                                                ";midx=", SaleEditAct.this);
                                        retSeq = WebUtil.parseData(retval, ";seq=",
                                                SaleEditAct.this);

                                        mMidx = Integer.parseInt(retMidx);

                                        for (int l = 0; l < mListTblSale.size(); l++)
                                            mListTblSale.get(l).code = retMidx;

                                        mListTblSale.get(k).seq = Integer
                                                .parseInt(retSeq);

                                    } else {
                                        retMidx = mListTblSale.get(k).code;
                                        retSeq = Integer
                                                .toString(mListTblSale.get(k).seq);
                                    }

                                    myapp.getAddonWMS();

                                    if (m_ReceiptYn) { // 명세서 출력 후 자동 저장을
                                        // 하면 명세서는
                                        // 사라진다.
                                        String query = "";
                                        query += "UPDATE " + mTblName_Mast;
                                        query += "   SET receipt_yn = 0";
                                        query += "     , receipt_date = null";
                                        if (!mListTblSale.get(k).isExisted) {
                                            query += " WHERE midx = " + retMidx;
                                        } else {
                                            query += " WHERE midx = "
                                                    + mListTblSale.get(k).code;
                                        }

                                        WebUtil.getSqlExec(query);
                                    }

                                    // 기존 항목에 데이터 덧붙인다.
                                    if (mListTblSale.get(k).isExisted) {
                                        for (int i = 0; i < mArrList.size(); i++)
                                            if (mArrList.get(i).code
                                                    .equals(mListTblSale.get(k).code)
                                                    && mArrList.get(i).seq == mListTblSale
                                                    .get(k).seq) {
                                                mArrList.get(i).price = mListTblSale
                                                        .get(k).price;

                                                mArrList.get(i).qnt = mListTblSale
                                                        .get(k).qnt;

                                                mArrList.get(i).boxqnt = mListTblSale
                                                        .get(k).boxqnt;

                                                mArrList.get(i).piceqnt = mListTblSale
                                                        .get(k).piceqnt;

                                                mArrList.get(i).amt = mListTblSale
                                                        .get(k).amount;

                                                mArrList.get(i).tax = mListTblSale
                                                        .get(k).tax;

                                                mArrList.get(i).dc = mListTblSale
                                                        .get(k).dc;

                                                mArrList.get(i).total = mListTblSale
                                                        .get(k).total;

                                                mArrList.get(i).bigo = mListTblSale
                                                        .get(k).bigo;

                                                mArrList.get(i).code2 = mListTblSale
                                                        .get(k).code2;

                                                mArrList.get(i).unit = mListTblSale
                                                        .get(k).unit;

                                                mArrList.get(i).taxlistno = mListTblSale
                                                        .get(k).taxlistno;

                                                mArrList.get(i).tax_type = mListTblSale
                                                        .get(k).tax_type;
                                            }
                                    } else {
                                        final String code = mListTblSale.get(k).code;
                                        final String pcode = mListTblSale.get(k).pcode;
                                        final String pname = mListTblSale.get(k).pname;
                                        final String pnorm = mListTblSale.get(k).pnorm;
                                        final String bcode = arrProd[k].bcode;
                                        final double price = mListTblSale.get(k).price;
                                        final double qnt = mListTblSale.get(k).qnt;
                                        final double boxqnt = mListTblSale.get(k).boxqnt;
                                        final double piceqnt = mListTblSale.get(k).piceqnt;
                                        final double amt = mListTblSale.get(k).amount;
                                        final double tax = mListTblSale.get(k).tax;
                                        final double dc = mListTblSale.get(k).dc;
                                        final double total = mListTblSale.get(k).total;
                                        final String bigo = mListTblSale.get(k).bigo;
                                        final String code2 = mListTblSale.get(k).code2;
                                        final String unit = mListTblSale.get(k).unit;
                                        final String taxlistno = mListTblSale.get(k).taxlistno;
                                        final int tax_type = mListTblSale.get(k).tax_type;
                                        final int seq = mListTblSale.get(k).seq;
                                        final int receipt_yn = mListTblSale.get(k).receipt_yn;
                                        final int slip_type = mListTblSale.get(k).slip_type;
                                        final String slip_type_name = mListTblSale.get(k).slip_type_name;
                                        final int origin_midx = mListTblSale.get(k).origin_midx;
                                        final int origin_seq = mListTblSale.get(k).origin_seq;
                                        final int link_status = mBizMode;
                                        final int set_type = mListTblSale.get(k).set_type;
                                        final double bowl = mListTblSale.get(k).bowlQty;
                                        final String udi = mListTblSale.get(k).udi;
                                        final String suplytypecode = mListTblSale.get(k).suplytypecode;
                                        final String isdiffdvyfg = mListTblSale.get(k).isdiffdvyfg;
                                        final String dvyfgplacebcnccode = mListTblSale.get(k).dvyfgplacebcnccode;
                                        final SaleEditMainItem dto = new SaleEditMainItem(
                                                code, pcode, pname, pnorm, bcode, price,
                                                qnt, boxqnt, piceqnt, amt, tax, dc, total,
                                                bigo, code2, unit, taxlistno, tax_type, seq,
                                                receipt_yn, slip_type, slip_type_name,
                                                origin_midx, origin_seq, link_status,
                                                set_type, bowl, udi, suplytypecode, isdiffdvyfg, dvyfgplacebcnccode
                                        );

                                        mArrList.add(dto);
                                    }

                                    mListAdapt.notifyDataSetChanged();
                                }

                                // 잔액 업데이트
                                (new TaskCurnBalnUpdate()).execute();

                                MJToast.Show(getApplicationContext(), "(저장완료)");
                                mIsScannerAct = false;

                                if (mSharePref.getBoolean("scaner_autosaveProd_QuickMode_Sound", false) == true) {
                                    // 신호음
                                    ToneGenerator toneGenerator = new ToneGenerator(3, 100);
                                    toneGenerator.startTone(53, 300);
                                    // 진동
                                    mVibrator.vibrate(500);
                                }
                            } else {
                                //종합검색 액티비티로..
                                StartActivityProdFind();
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        StartActivityProdFind();
                    }

                } else {
                    Intent intent = new Intent(SaleEditAct.this,
                            SaleFindAct.class);
                    intent.putExtra("ccode", mTblCust.code);
                    intent.putExtra("cname", mTblCust.compalias);
                    intent.putExtra("midx", String.valueOf(mMidx));
                    if (mEdtPName.getTag() == null) {
                        intent.putExtra("input_str", mEdtPName.getText()
                                .toString());
                    }
                    if (myapp.isUseNewLayOut) {
                        String[] items = getResources().getStringArray(R.array.find_type_prod);
                        intent.putExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, items));
                    } else {
                        intent.putExtra("find_type",
                                mSpinFindPType.getSelectedItemPosition());
                    }
                    intent.addFlags(131072);
                    startActivityForResult(intent, 3);
                }

                // 검색 후 코드 or 명을 클리어 한다.
                if (mSharePref.getBoolean("clear_search_word", false) == true) {
                    mEdtPName.setText("");
                }
            }

            private void StartActivityProdFind() {
                Intent intent = new Intent(SaleEditAct.this, ProdFindAct.class);
                intent.putExtra("bizmode", mBizMode);
                intent.putExtra("ccode", mTblCust.code);
                intent.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));
                intent.putExtra("searchProdColor", "1");
                if (mEdtPName.getTag() == null) {
                    intent.putExtra("input_str", mEdtPName.getText()
                            .toString());
                }
                if (myapp.isUseNewLayOut) {
                    String[] items = getResources().getStringArray(R.array.find_type_prod);
                    intent.putExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, items));
                    intent.putExtra("find_type_index", FindtypeIndex);
                } else {
                    intent.putExtra("find_type",
                            mSpinFindPType.getSelectedItemPosition());
                }
                intent.putExtra("get_fulldata", true);
                intent.putExtra("showstock", mIsShowStock);
                if (myapp.isUseNewLayOut) {
                    intent.putExtra("sthouse", ViewUtil.getEditTextCode(myapp, mSpinSHouse_new, myapp.getStoHouses()));
                } else {
                    intent.putExtra("sthouse", Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)));
                }
                intent.putExtra("call_act", 1);
                intent.putExtra("receiptyn", m_ReceiptYn);

                if (myapp.addonMdeq) {
                    if (mTblCust.bcnccode == null)
                        intent.putExtra("bcnccode", "");
                    else
                        intent.putExtra("bcnccode", mTblCust.bcnccode);
                }

                intent.addFlags(131072);
                startActivityForResult(intent, 3);
            }

            private void startActDaeil(String prodCode) {
                Intent intent = new Intent(SaleEditAct.this, ProdFindAct.class);
                intent.putExtra("bizmode", mBizMode);
                intent.putExtra("ccode", mTblCust.code);
                intent.putExtra("multi_select", false);
                intent.putExtra("searchProdColor", "1");
                if (mEdtPName.getTag() == null) {
                    intent.putExtra("input_str", prodCode);
                }
                if (myapp.isUseNewLayOut) {
                    String[] items = getResources().getStringArray(R.array.find_type_prod);
                    intent.putExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, items));
                    intent.putExtra("find_type_index", FindtypeIndex);
                } else {
                    intent.putExtra("find_type",
                            mSpinFindPType.getSelectedItemPosition());
                }
                intent.putExtra("get_fulldata", true);
                intent.putExtra("showstock", mIsShowStock);
                if (myapp.isUseNewLayOut) {
                    intent.putExtra("sthouse", ViewUtil.getEditTextCode(myapp, mSpinSHouse_new, myapp.getStoHouses()));
                } else {
                    intent.putExtra("sthouse", Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)));
                }

                intent.putExtra("call_act", 1);
                intent.putExtra("receiptyn", m_ReceiptYn);

                intent.addFlags(131072);
                startActivityForResult(intent, 3);

                // 검색 후 코드 or 명을 클리어 한다.
                if (mSharePref.getBoolean("clear_search_word", false) == true) {
                    mEdtPName.setText("");
                }
            }

            @Override
            public void onDestory() {
            }
        });
    }

}
