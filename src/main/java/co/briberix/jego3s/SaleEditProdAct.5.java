package co.briberix.jego3s;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.UdiUtill;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SaleEditProdAct extends Jego3SAppCompatActivity {
    private EditText mEdtQnt;
    private EditText mEdtPrice;
    private EditText mEdtTax;
    private EditText mEdtTot;
    private EditText mEdtDc;
    private EditText EditTextPackQnt;
    private EditText mEdtBoxQnt;
    private EditText mEdtBowlQty;
    private EditText mEdtPiceQnt;
    private EditText mEdtAmt;
    private EditText mEdtPName;
    private EditText mEdtPNorm;
    private EditText mEdtBigo;
    private TextView TextViewProdBigo;

    private EditText mEditTextProdcurQnt;

    private TblSale mTblSaleNew;
    private TblProd mTblProd;
    private TblCust mTblCust;
    private int mBizMode;
    private boolean m_TaxYn;
    private boolean m_ReceiptYn;
    private boolean IsEnter;
    private boolean mCaleYn;
    private String mPriceName;
    private TextWatcher txtPriceWatcher;

    private MyApp myapp;
    private SharedPreferences mSharePref;
    private boolean mIsAutoSaveMode;

    private EditText txt_Mdequdi;
    private EditText txt_Mdequdiqnt;
    private TblCust mTblCust_Mdeq;
    private EditText mEdtMdeqdvyfgplacebcnccode;

    private class CheckExpriationReturn extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean reVal = false;

            try {
                String sql = "SELECT * FROM expriation_stock AS s WHERE s.link_key_mast = " + mTblSaleNew.code + " AND";
                sql += " s.link_key_det = " + mTblSaleNew.seq;
                JSONArray jrs = WebUtil.getJSArraySQL(sql);
                if(jrs != null) {
                    double expriationQty = jrs.getJSONObject(0).getDouble("c_qty");
                    double expriationStock = jrs.getJSONObject(0).getDouble("f_qty");
                    if(expriationStock != expriationQty)   {
                        reVal = true;
                    }
                }
            } catch (Exception e){

            }

            return reVal;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 0:
                if (resultCode == RESULT_OK) {
                    mTblProd = data.getExtras().getParcelable("tblprod");

                    DispProdInfo(data.getIntExtra("barcodetype", 0), false);
                }
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    double mPrice = data.getDoubleExtra("price", 0);
                    // 가격이름
                    mPriceName = data.getStringExtra("priceName");
                    mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                    mEdtPrice.setText(myapp.getWonFormat(mPrice));
                    mEdtPrice.addTextChangedListener(txtPriceWatcher);
                    // 가격조회가 끝나면 무조건 계산한다.
                    calcTotal();
                    if (mIsAutoSaveMode) {
                        saveDb();
                    }
                } else {
                    if (mIsAutoSaveMode) {
                        saveDb();
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    mTblCust_Mdeq = data.getExtras().getParcelable("tblcust");
                    mEdtMdeqdvyfgplacebcnccode.setText(mTblCust_Mdeq.bcnccode);
                }
                break;
        }
    }

    private void DispProdInfo(int pF_BarcodeType, Boolean pF_CalcQnt) {
        mTblSaleNew.set_type = mTblProd.bmanage;
        mEdtPName.setTag(null);     // 바코드 스캔. 정보 list set -> 처리 버퍼 prod_code 빈값 넣어서 재수정 처리
        mEdtPName.setText(mTblProd.name);
        //현재고수량표시
        if (mSharePref.getBoolean("sale_show_stock", false)) {
            String curQntStr = myapp.getQntFormat(mTblProd.curQnt);
            mEditTextProdcurQnt.setText(curQntStr);
        }
        mEdtPName.setTag(mTblProd.code);
        mEdtPNorm.setText(mTblProd.norm);
        TextViewProdBigo.setText(mTblProd.remarks);
        if (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11) {
            double sale_qnt = mTblProd.sale_qty;
            double sale_cashQty = mTblProd.sale_rqty;
            double sale_bowlQty = mTblProd.bowlQty;
            double sale_boxQty = mTblProd.sale_bqty;
            double sale_piceQty = mTblProd.sale_pqty;
            // 반품수량을 표시해 주려면 cashQty 를 뺀수치가 sale_qty 에 표시된다.
            double sale_renewQty = sale_qnt - sale_cashQty;

            double sale_price = mTblProd.sale_price;
            double sale_supamt = mTblProd.sale_supamt;
            double sale_vat = mTblProd.sale_vat;
            double sale_dc = mTblProd.sale_dc;
            double sale_tot = mTblProd.sale_tot;

            //전량반품
            if (sale_qnt == sale_renewQty) {
                exePriceTask();
                mCaleYn = false;
                sale_qnt = sale_qnt == 0 ? 0 : sale_qnt * -1;
                sale_bowlQty = sale_bowlQty == 0 ? 0 : sale_bowlQty * -1;
                sale_boxQty = sale_boxQty == 0 ? 0 : sale_boxQty * -1;
                sale_piceQty = sale_piceQty == 0 ? 0 : sale_piceQty * -1;
                sale_price = sale_price == 0 ? 0 : sale_price;
                sale_supamt = sale_supamt == 0 ? 0 : sale_supamt * -1;
                sale_vat = sale_vat == 0 ? 0 : sale_vat * -1;
                sale_dc = sale_dc == 0 ? 0 : sale_dc * -1;
                sale_tot = sale_tot == 0 ? 0 : sale_tot * -1;
                mEdtQnt.setText(myapp.getQntFormat(sale_qnt));
                mEdtBowlQty.setText(myapp.getQntFormat(sale_bowlQty));
                mEdtBoxQnt.setText(myapp.getQntFormat(sale_boxQty));
                mEdtPiceQnt.setText(myapp.getQntFormat(sale_piceQty));
                mEdtPrice.setText(myapp.getWonFormat(sale_price));
                mEdtAmt.setText(myapp.getWonFormat(sale_supamt));
                mEdtTax.setText(myapp.getWonFormat(sale_vat));
                mEdtDc.setText(myapp.getWonFormat(sale_dc));
                mEdtTot.setText(myapp.getWonFormat(sale_tot));
                if (mTblProd.packqnt >= 1) {
                    mEdtPiceQnt.selectAll();
                    mEdtPiceQnt.requestFocus();
                } else {
                    ViewUtil.setEnabled(mEdtBoxQnt, false);
                    ViewUtil.setEnabled(mEdtBowlQty, false);
                    mEdtPiceQnt.selectAll();
                    mEdtPiceQnt.requestFocus();
                }
            } else {
                //일부반품
                exePriceTask();
                sale_renewQty = sale_renewQty == 0 ? 0 : sale_renewQty * -1;
                sale_price = sale_price == 0 ? 0 : sale_price;
                mEdtQnt.setText(myapp.getQntFormat(sale_renewQty));
                mEdtPiceQnt.setText(myapp.getQntFormat(sale_renewQty));
                mEdtPrice.setText(myapp.getWonFormat(sale_price));

                if (mTblProd.packqnt >= 1) {
                    mEdtPiceQnt.selectAll();
                    mEdtPiceQnt.requestFocus();
                } else {
                    ViewUtil.setEnabled(mEdtBoxQnt, false);
                    ViewUtil.setEnabled(mEdtBowlQty, false);
                    mEdtPiceQnt.selectAll();
                    mEdtPiceQnt.requestFocus();
                }
            }
        } else {
            double boxQnt = 0;
            boolean focus2BoxQty = false;
            double picAmt = 1;
            if (mSharePref.getBoolean("sale_qnt_empty", false)) {
                picAmt = 0;
            }
            if (mSharePref.getBoolean("sale_multiprod_input", false)) {
                picAmt = mTblProd.amount;
            }
            if (mTblProd.packqnt >= 1) {                                          // 1박스가 1이보다 작을때는 낱개에 포커스
                if (pF_BarcodeType == 1) {
                    picAmt = 1;
                } else if (pF_BarcodeType == 2) {
                    // 박스 바코드: 박스 1개
                    boxQnt = 1;
                    picAmt = 0;
                    focus2BoxQty = true;
                } else if (!mSharePref.getBoolean("sale_pice_focus", false)) {
                    boxQnt = picAmt;
                    picAmt = 0;
                    focus2BoxQty = true;
                }
                EditTextPackQnt.setText(myapp.getQntFormat(mTblProd.packqnt));
            } else {
                ViewUtil.setEnabled(mEdtBoxQnt, false);
                ViewUtil.setEnabled(mEdtBowlQty, false);
            }
            if (boxQnt == 0) {
                mEdtBoxQnt.setText("");
                mEdtBowlQty.setText("");
            } else {
                mEdtBoxQnt.setText(myapp.getQntFormat(boxQnt));
                mEdtBowlQty.setText(myapp.getQntFormat(0));
            }
            if (picAmt == 0) {
                mEdtPiceQnt.setText("");
            } else {
                mEdtPiceQnt.setText(myapp.getQntFormat(picAmt));
                if ((mTblProd.bmanage == 1 && mBizMode == 0)
                        || (mTblProd.bmanage == 1 && mBizMode == 1 && myapp.getProdSetType() == 0)) {
                    if (mTblProd.amount != 0)
                        mEdtPiceQnt.setText(myapp.getQntFormat(mTblProd.amount));
                } else if (mTblProd.bmanage == 2 && myapp.getUseNewProdSetMulti() == true && myapp.getUseNewProdSetType() == false) {
                    // 신규 세트상품..
                    if (mTblProd.amount != 0)
                        mEdtPiceQnt.setText(myapp.getQntFormat(mTblProd.amount));
                }
            }

            if (pF_CalcQnt) {
                // 총수량
                double sale_total_qty = boxQnt * mTblProd.packqnt + picAmt;
                mEdtQnt.setText(myapp.getQntFormat(sale_total_qty));

                if ((mTblProd.bmanage == 1 && mBizMode == 0)
                        || (mTblProd.bmanage == 1 && mBizMode == 1 && myapp.getProdSetType() == 0)) {
                    if (mTblProd.amount != 0)
                        mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
                } else if (mTblProd.bmanage == 2 && myapp.getUseNewProdSetMulti() == true && myapp.getUseNewProdSetType() == false) {
                    if (mTblProd.amount != 0)
                        mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
                }
            }
            if (focus2BoxQty) {
                mEdtBoxQnt.selectAll();
                mEdtBoxQnt.requestFocus();
            } else {
                mEdtPiceQnt.selectAll();
                mEdtPiceQnt.requestFocus();
            }

            exePriceTask();

            if (myapp.addonMdeq) {
                txt_Mdequdi.setText(mTblProd.udi);
                txt_Mdequdiqnt.setText(myapp.getQntFormat(mTblProd.udiqty));
            }
        }
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (!IsEnter) {
                    IsEnter = true;
                    saveDb();
                }
                break;
            case R.id.btn_del:
                boolean write_ableYn = false;
                boolean receiptAuth = false;
                if (mBizMode == 0) {
                    write_ableYn = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 3);
                } else {
                    write_ableYn = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 3);
                    receiptAuth = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }
                if (!write_ableYn) {
                    ViewUtil.msgBox(SaleEditProdAct.this, "전표 삭제 권한이 없습니다.");
                    return;
                }

                // 전표삭제 전 체크
                if (m_TaxYn) {
                    ViewUtil.msgBox(SaleEditProdAct.this, "(세금)계산서가 발행된 전표는 삭제를 할 수 없습니다.");
                    return;
                }
                if (mBizMode == 1) {
                    if (m_ReceiptYn && !receiptAuth) {
                        ViewUtil.msgBox(SaleEditProdAct.this, "명세서 발행 된 자료를 삭제할 권한이 없습니다.");
                        return;
                    }
                }
                if(myapp.getAddonExpriation()) {
                    int curBizMode = mBizMode;
                    try {
                        if(curBizMode == 0) {
                            CheckExpriation k = new CheckExpriation();
                            Boolean check = k.execute().get();
                            if(check) {
                                ViewUtil.msgBox(SaleEditProdAct.this, "소비기한 출고내역이 있는 상품은 삭제에서 제외됩니다.");
                                return;
                            }
                        }else if(curBizMode == 1) {
                            if(mTblSaleNew.slip_type == 10) {
                                CheckExpriationReturn k = new CheckExpriationReturn();
                                Boolean check = k.execute().get();
                                if(check){
                                    ViewUtil.msgBox(SaleEditProdAct.this, "[반품매출]내역 중 반품된 [소비기한]상품이 다시 출고된 내역이 있는 상품은 삭제에서 제외됩니다.");
                                    return;
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
                if(myapp.addonMdeq && mBizMode == 0) {
                    if(!UdiUtill.CheckUdiStock(mTblSaleNew.code, String.valueOf(mTblSaleNew.seq))) {
                        ViewUtil.msgBox(SaleEditProdAct.this, "의료기기 재고가 사용된 내역은 수정/삭제할 수 없습니다");
                        return;
                    }
                }

                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
                alert_confirm.setTitle("삭제");
                alert_confirm.setMessage("정말 삭제하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DelTask delTask = new DelTask();
                        delTask.execute(mTblSaleNew.code + "," + mTblSaleNew.seq);
                    }
                }).setNegativeButton("아니오", null).show();
                break;
            case R.id.btn_find_prod:
                startActOnFindProd();
                break;
        }
    }

    private void startActOnFindProd() {
        Intent in = new Intent(this, ProdFindAct.class);
        // 상품코드 넘어온 데이터인지 체크.
        if (mEdtPName.getTag() == null) {
            // 스캔이나 직접입력했을때는 다 들어 있다.
            in.putExtra("input_str", mEdtPName.getText().toString());
        }
        in.putExtra("get_fulldata", true);
        in.putExtra("bizmode", mBizMode);
        // 의료기기 수입(bcnccode 전달)
        if (myapp.addonMdeq) {
            if (mTblCust.bcnccode == null) {
                String value = "";
                in.putExtra("bcnccode", value);
            } else {
                String value = mTblCust.bcnccode;
                in.putExtra("bcnccode", value);
            }

            String txtUdi = txt_Mdequdi.getText().toString();
            if (!txtUdi.equals("")) {
                ViewUtil.msgBox(SaleEditProdAct.this, "UDI 등록내역이 있는 전표는 상품을 수정할 수 없습니다. PC에서 수정해주세요");
                return;
            }
        }
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(in, 0);
    }

    private void startActOnFindBigo() {
        //alert dialog
        List ListItems = new ArrayList<String>();
        int idx = 1;
        String strContent = "";
        for (int k = 0; k < 3; k++) {
            strContent = mSharePref.getString("receiptset_note" + idx, "");
            if (!strContent.isEmpty()) {
                ListItems.add(mSharePref.getString("receiptset_note" + idx, ""));
            } else {
                ListItems.add("empty");
            }
            idx++;
        }
        final CharSequence[] items = (CharSequence[]) ListItems.toArray(new String[ListItems.size()]);
        final List SelectedItems = new ArrayList<String>();
        SelectedItems.add(0);//처음값
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("비고선택");
        builder.setSingleChoiceItems(items, 0,//디폴트값이 될 첫번째 선택할 요소의 인덱스
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelectedItems.clear();
                        SelectedItems.add(which);
                    }
                }
        );
        builder.setPositiveButton("선택",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!SelectedItems.isEmpty()) {
                            int index = (int) SelectedItems.get(0);
                            String result = (String) ListItems.get(index);

                            if (!((String) ListItems.get(index)).equals("empty")) {
                                mEdtBigo.setText((String) ListItems.get(index));
                            } else {
                                MJToast.Show(getApplicationContext(), "등록된 값이 없습니다.");
                            }
                        }
                    }
                });
        builder.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }
}
