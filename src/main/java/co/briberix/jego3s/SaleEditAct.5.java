package co.briberix.jego3s;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Dialog.SelectAccountDialogActivity;
import co.briberix.jego3s.Expiration.ExpirationOutActivity;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.UdiUtill;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;
import org.json.JSONArray;

public class SaleEditAct extends Jego3SAppCompatActivity {

    TblCust mTblCust;
    private EditText mEdtCName;
    private TextView mTxtDate;
    private MyApp myapp;
    private ListView mLstvMain;
    public void setPosition(int pos) {
        mListPosition = pos;
    }
    private int mListPosition;

    private int mBizMode = 1;
    private int mListCurPos;
    private ArrayList<SaleEditMainItem> mArrList;
    private TblSale mTblSaleNew;
    private boolean m_TaxYn;
    private boolean m_ReceiptYn;
    private boolean mIsSaleList;
    private boolean m_isFromSaleListAct;
    private boolean mDealNumYN;
    private boolean mIsMyTrade;
    private boolean mIsDeleteFinishPosition;
    private boolean mIsScannerAct;
    private String mDeviceKind;
    private boolean mPrintPreview;

    private boolean resultSaleList(Intent data) {
        mIsSaleList = data.getBooleanExtra("IsSaleList", false);
        m_isFromSaleListAct = data.getBooleanExtra("is_from_sale_list_act", true);
        mDealNumYN = data.getBooleanExtra("dealnum", false);
        String salecode = data.getStringExtra("salecode");
        String dealdate;
        if (salecode == null) {
            return true;
        }
        dealdate = data.getStringExtra("dealdate");
        if (dealdate == null) {
            MJToast.Show(this.getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.");
            return false;
        }

        ((Button) findViewById(R.id.btn_new)).setVisibility(View.GONE);
        mEdtCName.setEnabled(false);

        mIsMyTrade = false;

        mTxtDate.setText(dealdate);

        String cname = data.getStringExtra("cname");
        if (cname == null) {
            MJToast.Show(this.getApplicationContext(), "거래처명 값이 넘어오지 않았습니다.");
            return false;
        }
        if (mTblCust == null)
            mTblCust = new TblCust();
        mTblCust.compalias = cname;
        mEdtCName.setTag(null);
        mEdtCName.setText(cname);

        String ccode = data.getStringExtra("ccode");
        if (ccode == null) {
            MJToast.Show(this.getApplicationContext(), "거래처코드 값이 넘어오지 않았습니다.");
            return false;
        }
        mTblCust.code = ccode;

        mEdtCName.setTag(ccode);

        String ceoname = data.getStringExtra("ceoname");
        if (ceoname != null)
            mTblCust.ceoname = ceoname;
        int saleko = data.getIntExtra("salepriceNo", 0);
        int buyko = data.getIntExtra("buypriceNo", 0);
        mTblCust.salePriceNo = saleko;
        mTblCust.buyPriceNo = buyko;

        queryList(salecode);
        new TaskCurnBalnUpdate().execute();
        return true;
    }

    private class CheckConnection extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            String sql = "SELECT midx, seq FROM sale_d WHERE origin_midx = " + mArrList.get(mListPosition).code
                    + " AND origin_seq = " + mArrList.get(mListPosition).seq;

            JSONArray arr = null;
            try {

                arr = WebUtil.getJSArraySQL(sql);

            } catch (Exception e) {

            }

            if (arr == null) {
                return false;
            } else {
                return true;
            }
        }
    }
    private class CheckExpriationReturn extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                String sql = "SELECT * FROM expriation_stock AS s WHERE s.link_key_mast = " + mArrList.get(mListPosition).code + " AND";
                sql += " s.link_key_det = " + mArrList.get(mListPosition).seq;

                String where = sql;
                JSONArray arr = WebUtil.getJSArraySQL(where);

                if (arr != null) {
                    double c = arr.getJSONObject(0).getDouble("c_qty");
                    // true when part of the returned stock has been shipped out again
                    if (arr.getJSONObject(0).getDouble("f_qty") != c) {
                        result = true;
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }
    }
    private class GetCheckExpriation extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String select = "SELECT expriation_yn FROM product_m WHERE code = ";
            String pcode = params[0];
            int result = 0;

            result = WebUtil.getSqlResultInt(select + pcode);
            if (result == 1) {
                return true;

            } else {

                return false;

            }

        }
    }

    /** Work to run once the server date has been fetched. */
    public abstract class SubRoutine {

        public final SubRoutine init(Object... params) {
            onInit(params);
            return this;
        }

        public final void routine(Object... params) {
            onRoutine(params);
            onDestory();
        }

        public abstract void onDestory();

        public abstract void onInit(Object... params);

        public abstract void onRoutine(Object... params);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int menuIndex = info.position;

        String pcode = mArrList.get(menuIndex).pcode;
        if (pcode.equals("1")) {
            ViewUtil.msgBox(this, "임의 등록 상품은 천년경영3CS(PC)에서만 삭제 및 상품정보 보기가 가능합니다.");
            return;
        }

        if (v == mLstvMain) {

            menu.setHeaderTitle(mArrList.get(menuIndex).getJoinPNameNorm());
            menu.add(0, 1, 0, "삭제");
            menu.add(0, 2, 0, "상품정보");
            if ((myapp.getAddonExpriation() && mBizMode == 1)) {

                AsyncTask<String, Void, Boolean> task = null;

                try {
                    String pcode2 = mArrList.get(menuIndex).pcode;
                    task = new GetCheckExpriation().execute(pcode2);
                    if (task.get()) {
                        menu.add(0, 3, 0, "소비기한 등록/보기");
                    }
                } catch (Exception e){

                }
            }
            if (myapp.addonMdeq) {
                menu.add(0, 4, 0, "UDI정보");
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        mListCurPos = info.position;

        switch (item.getItemId()) {

            case 1:
                getServerToday(new SubRoutine() {
                    @Override
                    public void onInit(Object... params) {

                    }

                    @Override
                    public void onRoutine(Object... params) {
                        boolean isOK = false;
                        boolean auth_edit_closed = false;
                        if (mBizMode == 0) {
                            isOK = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 3);

                        } else {
                            isOK = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 3);
                            auth_edit_closed = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                        }

                        if (isOK) {
                            if (m_TaxYn) {
                                ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 삭제를 할 수 없습니다.");
                                isOK = false;
                            }

                            if (isOK && mBizMode == 1 && m_ReceiptYn && !auth_edit_closed) {
                                ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 삭제할 권한이 없습니다.");
                                isOK = false;
                            }
                        } else {
                            ViewUtil.msgBox(SaleEditAct.this, "전표 삭제 권한이 없습니다.");
                            isOK = false;
                        }

                        if (isOK)
                            showDialog(2);
                    }

                    @Override
                    public void onDestory() {

                    }
                });

                break;

            case 2:
                startActOnProdDetail(mListCurPos);
                break;

            case 3:
                AddExpiration(mListCurPos);
                return super.onContextItemSelected(item);
            case 4: {
                startActOnProdDetail_UDI(mListCurPos);
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private void AddExpiration(int pos) {
        Intent i = new Intent(this, ExpirationOutActivity.class);
        i.putExtra("midx", mArrList.get(pos).code);
        i.putExtra("seq", mArrList.get(pos).seq);
        i.putExtra("pcode", mArrList.get(pos).pcode);
        i.putExtra("ccode", mTblCust.code);
        i.putExtra("cname", mTblCust.compname);
        i.putExtra("qty", mArrList.get(pos).qnt);
        i.putExtra("in_type", 1);
        if (mArrList.get(pos).slip_type == 10) {
            i.putExtra("returnYn", true);
        } else {
            i.putExtra("returnYn", false);
        }

        this.startActivity(i);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            if (mPrintPreview) {
                PrintPreViewStart();
            } else {
                PrintStart();
            }
            break;

        case 1:
            return new AlertDialog.Builder(this).setTitle("새전표")
                    .setMessage("정말 새전표를 입력하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            clearScreen(true);
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();

        case 2:
            if (myapp.addonMdeq && mBizMode == 0) {
                if (!UdiUtill.CheckUdiStock(mTblSaleNew.code, String.valueOf(mTblSaleNew.seq))) {
                    ViewUtil.msgBox(this, "의료기기 재고가 사용된 내역은 수정/삭제할 수 없습니다");
                    return null;
                }
            }
            return new AlertDialog.Builder(this).setTitle("삭제")
                    .setMessage("정말 삭제하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (myapp.getAddonExpriation()) {
                                try {
                                    if (mBizMode == 0) {
                                        String midx = mArrList.get(mListCurPos).code;
                                        String seq = Integer.toString(mArrList.get(mListCurPos).seq);
                                        AsyncTask<String, Void, Boolean> task = new CheckExpriation().execute(midx, seq);
                                        if (!task.get()) {
                                            mIsScannerAct = false;
                                            new DelTask().execute(mArrList.get(mListCurPos));
                                        } else {
                                            ViewUtil.msgBox(SaleEditAct.this, "소비기한 출고내역이 있는 상품은 삭제에서 제외됩니다.");
                                        }
                                    } else if (mBizMode == 1) {
                                        if (mArrList.get(mListCurPos).slip_type == 10) {
                                            AsyncTask<Void, Void, Boolean> task = new CheckExpriationReturn().execute();
                                            boolean result = task.get();

                                            if (result) {
                                                ViewUtil.msgBox(SaleEditAct.this, "[반품매출]내역 중 반품된 [소비기한]상품이 다시 출고된 내역이 있는 상품은 삭제에서 제외됩니다.");
                                                return;
                                            }
                                            mIsScannerAct = false;
                                            new DelTask().execute(mArrList.get(mListCurPos));

                                        } else {
                                            mIsScannerAct = false;
                                            new DelTask().execute(mArrList.get(mListCurPos));
                                        }
                                    } else {
                                        mIsScannerAct = false;
                                        new DelTask().execute(mArrList.get(mListCurPos));
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                mIsScannerAct = false;
                                new DelTask().execute(mArrList.get(mListCurPos));
                            }
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();

        case 4:
            return new AlertDialog.Builder(this).setTitle("영수증")
                    .setMessage("거래 내역과 입금 내역이 없습니다.")
                    .setPositiveButton("확인", null)
                    .create();
        case 5:
            startActivityForResult(new Intent(this, SelectAccountDialogActivity.class), 11);
            return null;

        case 6:
            return new AlertDialog.Builder(this).setTitle("삭제")
                    .setMessage("선택된 전표자료는 계산서가 발행되었습니다.\n계산서는 따로 삭제하셔야 합니다.\n전표만 삭제 하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            new DelTask().execute(mArrList.get(mListCurPos));
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();
        case 7:
            return new AlertDialog.Builder(this).setTitle("삭제")
                    .setMessage("정말 선택한 항목을 삭제하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mIsDeleteFinishPosition = false;
                            for (int i = 0; i < mArrList.size(); i++) {
                                if (mArrList.get(i).isSelected) {
                                    if (myapp.getAddonExpriation()) {
                                        try {
                                            if (mBizMode == 0) {
                                                String midx = mArrList.get(i).code;
                                                String seq = Integer.toString(mArrList.get(i).seq);
                                                AsyncTask<String, Void, Boolean> task = new CheckExpriation().execute(midx, seq);
                                                if (!task.get()) {
                                                    new DelTask().execute(mArrList.get(i));

                                                } else {
                                                    ViewUtil.msgBox(SaleEditAct.this, "소비기한 출고내역이 있는 상품은 삭제에서 제외됩니다.");
                                                    return;
                                                }
                                            } else if (mBizMode == 1) {
                                                AsyncTask<Void, Void, Boolean> task = new CheckConnection().execute();
                                                boolean result = task.get();
                                                if (!result) {
                                                    new DelTask().execute(mArrList.get(i));

                                                } else {
                                                    MJToast.Show(getApplicationContext(), "반품과 연결된 자료는 [삭제]에서 제외됩니다.");
                                                }
                                            } else {
                                                new DelTask().execute(mArrList.get(i));

                                            }
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        new DelTask().execute(mArrList.get(i));
                                    }
                                }

                                if (i == mArrList.size() - 1) {
                                    mIsDeleteFinishPosition = true;
                                }
                            }
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();
        }

        return null;
    }

    private void PrintPreViewStart() {
        mDeviceKind = "PreView";
        new PrintTask().execute();
    }


}
