package co.briberix.jego3s;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.jego3s.wms.Data.RackCase;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SaleEditProdAct extends Jego3SAppCompatActivity {

    private Button ButtonExpriation_Sale;
    private EditText EditTextBoxPrice;
    private EditText SpinnerRack;
    private EditText SpinnerRackCase;
    private TableRow TableRowAddonExpriation_Buy;
    private TableRow TableRowAddonExpriation_Sale;
    private TableRow TableRowMdeqdvyfgplacebcnccode;
    private TableRow TableRowMdeqisdiffdvyfg;
    private TableRow TableRowMdeqqnt;
    private TableRow TableRowMdeqsuplyflagcode;
    private TableRow TableRowMdeqsuplytypecode;
    private TableRow TableRowMdequdi;
    private TableRow TableRowRack;
    private TableRow TableRowRackCase;
    private TextView TextViewDate_Buy;
    private EditText mEditStoHouse;
    private EditText mEdtBigo;
    private EditText mEdtBoxQnt;
    private EditText mEdtDc;
    private EditText mEdtMdeqdvyfgplacebcnccode;
    private EditText mEdtMdeqisdiffdvyfg;
    private EditText mEdtMdeqsuplyflagcode;
    private EditText mEdtMdeqsuplytypecode;
    private EditText mEdtPName;
    private EditText mEdtPiceQnt;
    private EditText mEdtPrice;
    private EditText mEdtQnt;
    private EditText mEdtTot;
    private String[] mListRackCaseName;
    private Rack mRack;
    private RackCase mRackCase;
    private SharedPreferences mSharePref;
    private Spinner mSpinnerStoHouse;
    private TblProd mTblProd;
    private MyApp myapp;
    private char mSaveMode;
    private TblSale mTblSaleNew;
    private int mBizMode;
    private boolean mIsFocusTot;
    private boolean mIsFocusPrice;
    private int mDCType;
    private int rcode;
    private ArrayList<RackCase> mListRackCase;
    private boolean mIsUseExpirationProduct;
    private boolean mIsUseExpirationSale;
    private TextWatcher txtToTWatcher;
    private TextWatcher boxPriceWatcher;
    private TextWatcher txtPriceWatcher;
    private TextWatcher txtDcWatcher;

    private class GetCheckExpriation extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... execCodes) {
            String sqlstr = "SELECT expriation_yn FROM product_m WHERE code = " + execCodes[0];
            return (WebUtil.getSqlResultInt(sqlstr) == 1);
        }
    }

    // Reads the expiration date stored on the matching purchase line
    private class GetBuyExpriationDate extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String sqlstr = "SELECT IFNULL(s.expriation_date, '') AS expriation_date" +
                    " FROM buy_d AS s WHERE s.midx = " + mTblSaleNew.code;
            sqlstr += " AND";
            sqlstr += " s.seq = " + mTblSaleNew.seq;
            return WebUtil.getSqlResultString(sqlstr);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((MyApp) getApplication()).isUseNewLayOut) {
            setContentView(R.layout.sale_edit_prod_new);
        } else {
            setContentView(R.layout.sale_edit_prod);
        }
        mDCType = WebUtil.getSqlResultInt("SELECT o.optvalue FROM options AS o WHERE o.optname = '전표DC입력방식'");
        initActivityCommon();
        if (!initGetIntent()) {
            finish();
            return;
        }
        UpdateDefaultUI();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });

        mEdtBigo.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindBigo();
                return true;
            }
        });

        mEdtMdeqsuplyflagcode.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindMdeqsuplyflagcode();
                return true;
            }
        });

        mEdtMdeqisdiffdvyfg.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindMdeqisdiffdvyfg();
                return true;
            }
        });

        mEdtMdeqsuplytypecode.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindMdeqsuplytypecode();
                return true;
            }
        });

        mEdtMdeqdvyfgplacebcnccode.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust();
                return true;
            }
        });

        if (mSharePref.getBoolean("only_change_qnt", false) && mSaveMode == 'E') {
            mEdtPrice.setEnabled(false);
            mEdtDc.setEnabled(false);
            EditTextBoxPrice.setEnabled(false);
            SpinnerRack.setEnabled(false);
            mSpinnerStoHouse.setEnabled(false);
            mEdtPName.setEnabled(false);
            mEdtBigo.setEnabled(false);
        }
if (myapp.addonMdeq) {
        if (mSaveMode == 'A') {
            mEdtMdeqsuplyflagcode.setText("[1]출고");
            mEdtMdeqsuplytypecode.setText("[1]제조수입판매");
            mEdtMdeqisdiffdvyfg.setText("같음");

            if (mTblSaleNew.slip_type == 10)
                mEdtMdeqsuplyflagcode.setText("[2]반품");
            else if (mTblSaleNew.slip_type == 11)
                mEdtMdeqsuplyflagcode.setText("[3]폐기");
        } else {
            mEdtMdeqsuplyflagcode.setText("[1]출고");
            if (mTblSaleNew.slip_type == 10)
                mEdtMdeqsuplyflagcode.setText("[2]반품");
            else if (mTblSaleNew.slip_type == 11)
                mEdtMdeqsuplyflagcode.setText("[3]폐기");
        }
}
        InitExpirationUI();
    }

    private void InitExpirationUI() {
        if (!myapp.getAddonExpriation()) {
            TableRowAddonExpriation_Buy.setVisibility(View.GONE);
            TextViewDate_Buy.setVisibility(View.GONE);
            TableRowAddonExpriation_Sale.setVisibility(View.GONE);
            ButtonExpriation_Sale.setVisibility(View.GONE);
        } else {
            if (mBizMode == 0) {
                TableRowAddonExpriation_Buy.setVisibility(View.VISIBLE);
                TextViewDate_Buy.setVisibility(View.VISIBLE);
                TableRowAddonExpriation_Sale.setVisibility(View.GONE);
                ButtonExpriation_Sale.setVisibility(View.GONE);
                long nowt = System.currentTimeMillis();
                Date date = new Date(nowt);
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
                String time = sdfNow.format(date);
                TextViewDate_Buy.setText(time);
            } else {
                TableRowAddonExpriation_Buy.setVisibility(View.GONE);
                TextViewDate_Buy.setVisibility(View.GONE);

                if (mSaveMode == 'A') {
                    TableRowAddonExpriation_Sale.setVisibility(View.GONE);
                    ButtonExpriation_Sale.setVisibility(View.GONE);
                } else {
                    TableRowAddonExpriation_Sale.setVisibility(View.GONE);
                    ButtonExpriation_Sale.setVisibility(View.GONE);
                }
            }

            try {
                mIsUseExpirationProduct = new GetCheckExpriation().execute(mTblProd.code).get();
                if (mSaveMode == 'E') {
                    mIsUseExpirationSale = new CheckExpriation().execute().get();
                    if (mIsUseExpirationSale) {
                        mEdtBoxQnt.setEnabled(false);
                        mEdtPiceQnt.setEnabled(false);
                        mEdtQnt.setEnabled(false);
                        SpinnerRack.setEnabled(false);
                        SpinnerRackCase.setEnabled(false);
                        TextViewDate_Buy.setEnabled(false);
                        mEdtPName.setEnabled(false);
                    }

                    String time = new GetBuyExpriationDate().execute().get();
                    if (TextUtils.isEmpty(time)) {
                        long nowt = System.currentTimeMillis();
                        Date date = new Date(nowt);
                        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
                        String todaytime = sdfNow.format(date);
                        TextViewDate_Buy.setText(todaytime);
                    } else {
                        TextViewDate_Buy.setText(time);
                    }
                }
            } catch (Exception e) {
            }


        }
    }

    private void UpdateDefaultUI() {
        if (mSharePref.getBoolean("self_input_total_Price", false)) {
            mEdtTot.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mIsFocusTot = true;
                        mEdtTot.addTextChangedListener(txtToTWatcher);
                        mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                        mEdtDc.removeTextChangedListener(txtDcWatcher);
                        EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                        mEdtTot.requestFocus();
                        mEdtTot.selectAll();
                    } else {
                        mIsFocusTot = false;
                        mEdtTot.removeTextChangedListener(txtToTWatcher);
                        mEdtPrice.addTextChangedListener(txtPriceWatcher);
                        mEdtDc.addTextChangedListener(txtDcWatcher);
                        EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
                    }
                }

            });
        } else {
            mEdtTot.setEnabled(false);
            mEdtTot.setFocusable(false);
        }
        mEdtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mIsFocusPrice = true;
                    mEdtTot.removeTextChangedListener(txtToTWatcher);
                    mEdtPrice.addTextChangedListener(txtPriceWatcher);
                    mEdtDc.removeTextChangedListener(txtDcWatcher);
                    EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                    if (myapp.getAddonBoxPrice() == true) {
                        EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                    }
                } else {
                    mIsFocusPrice = false;
                    mEdtTot.addTextChangedListener(txtToTWatcher);
                    mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                    mEdtDc.addTextChangedListener(txtDcWatcher);
                    EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
                    if (myapp.getAddonBoxPrice() == true) {
                        EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
                    }
                }
            }

        });

        mEditStoHouse.setText(myapp.getFirstStoHouses());
        if (!myapp.isAdmin() && myapp.getUseFixDefaultSCode()) {
            mEditStoHouse.setEnabled(false);
        } else {
            mEditStoHouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditProdAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_stohouse).setSingleChoiceItems(myapp.getStoHouses(), ViewUtil.getEditTextCodeIndex(myapp, mEditStoHouse, myapp.getStoHouses()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ListView lv = ((AlertDialog) dialog).getListView();
                            Object o = lv.getAdapter().getItem(lv.getCheckedItemPosition());
                            mEditStoHouse.setText(o.toString());
                            if (myapp.getAddonWMS()) {
                                UpdateRackList(ViewUtil.getEditTextCodeString(myapp, mEditStoHouse, myapp.getStoHouses()));
                            }
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();

                }

            });
        }
        if (!myapp.getAddonWMS()) {
            TableRowRack.setVisibility(View.GONE);
            TableRowRackCase.setVisibility(View.GONE);
        } else {
            if (mSaveMode == 'A') {
                UpdateRackList(Integer.toString(mTblSaleNew.scode));
                UpdateRackCaseList();
            }
        }
        if  (myapp.addonMdeq && mBizMode == 1 && (mTblSaleNew.udi != null && !mTblSaleNew.udi.equals("null") && !mTblSaleNew.udi.equals(""))) {
            TableRowMdequdi.setVisibility(View.VISIBLE);
            TableRowMdeqqnt.setVisibility(View.VISIBLE);
            TableRowMdeqsuplytypecode.setVisibility(View.VISIBLE);
            TableRowMdeqsuplyflagcode.setVisibility(View.VISIBLE);
            TableRowMdeqisdiffdvyfg.setVisibility(View.VISIBLE);
            TableRowMdeqdvyfgplacebcnccode.setVisibility(View.VISIBLE);
        } else if  (myapp.addonMdeq && mBizMode == 0 && (mTblSaleNew.udi != null && !mTblSaleNew.udi.equals(""))) {
            TableRowMdequdi.setVisibility(View.VISIBLE);

        } else {
            TableRowMdequdi.setVisibility(View.GONE);
            TableRowMdeqqnt.setVisibility(View.GONE);
            TableRowMdeqsuplytypecode.setVisibility(View.GONE);
            TableRowMdeqsuplyflagcode.setVisibility(View.GONE);
            TableRowMdeqisdiffdvyfg.setVisibility(View.GONE);
            TableRowMdeqdvyfgplacebcnccode.setVisibility(View.GONE);
        }
    }

    private void UpdateRackCaseList() {
        TableRowRackCase.setVisibility(View.VISIBLE);
        if (mSaveMode == 'A') {
            mListRackCase.clear();
            mRackCase = null;
            // Cases of the selected rack plus the shared ones (rcode 0); the first match is preselected
            for (RackCase rc : myapp.getRackCase()) {
                if(rc.rcode == mRack.rcode || rc.rcode == 0) {
                    mListRackCase.add(rc);
                    if(mRackCase == null) {
                        mRackCase = rc;
                    }
                }
            }
            mListRackCaseName = new String[mListRackCase.size()];
            for (int i = 0; i < mListRackCase.size(); i++) {
                mListRackCaseName[i] = (mListRackCase.get(i)).name;
            }
            SpinnerRackCase.setText(mRackCase.name);
            SpinnerRackCase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditProdAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_Rack).setSingleChoiceItems(mListRackCaseName, ViewUtil.getEditTextCodeIndex(myapp, SpinnerRackCase, mListRackCaseName), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ListView lv = ((AlertDialog) dialog).getListView();
                           Object o = lv.getAdapter().getItem(lv.getCheckedItemPosition());
                          SpinnerRackCase.setText(o.toString());
                          mRackCase = mListRackCase.get(lv.getCheckedItemPosition());

                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();

                }

            });
        } else {
            mListRackCase.clear();
            mRackCase = null;
            for (RackCase rc : myapp.getRackCase()) {
                if(mRack.rcode == rc.rcode ) {
                    mListRackCase.add(rc);
                } else if (rc.rcode == 0) {
                    mListRackCase.add(rc);
                }
                if (rcode == rc.rcode) {
                    mRackCase = rc;
                }
            }
            SpinnerRackCase.setText(mRackCase.name);
            mListRackCaseName = new String[mListRackCase.size()];
            for (int i = 0; i < mListRackCase.size(); i++) {
                mListRackCaseName[i] = (mListRackCase.get(i)).name;
            }
            SpinnerRackCase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditProdAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_Rack).setSingleChoiceItems(mListRackCaseName, ViewUtil.getEditTextCodeIndex(myapp, SpinnerRackCase, mListRackCaseName), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ListView lv = ((AlertDialog) dialog).getListView();
                            Object o = lv.getAdapter().getItem(lv.getCheckedItemPosition());
                            SpinnerRackCase.setText(o.toString());
                            mRackCase = mListRackCase.get(lv.getCheckedItemPosition());
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();

                }

            });
        }

    }
}
