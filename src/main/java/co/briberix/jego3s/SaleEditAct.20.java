package co.briberix.jego3s;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;

public class SaleEditAct extends Jego3SAppCompatActivity {

    private MyApp myapp;
    private Spinner mSpinSlip;
    private EditText mSpinSlip_new;
    private ListView mLstvMain;
    private SaleEditAdt mListAdapt;
    private ArrayList<SaleEditMainItem> mArrList;
    private SharedPreferences mSharePref;
    private TblProd mTblProd;
    private TblSale mTblSaleNew;
    TblCust mTblCust;

    private int mBizMode = 1;
    private Boolean mIsSameExisted;

    private class SaveTask_New extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            int iSlip;
            // The new layout reads the slip code from the edit text; the old one parses the
            // spinner's code, which must be numeric.
            if (myapp.isUseNewLayOut){
                iSlip = ViewUtil.getEditTextCode(myapp,mSpinSlip_new,myapp.getSlipTypes(mBizMode));
            }else {
                iSlip = Integer.parseInt(ViewUtil.getSpinTextCode(myapp,mSpinSlip));
            }
            // Reset on every run; onPostExecute reads this flag to choose between parsing the
            // server reply and reusing the existing code and seq.
            mIsSameExisted = false;

            // 같은 품목 합산은 전표구분 코드가 0일 때만
            if (iSlip == 0) {
                // 같은 품목은 무조건 하나로 표시.
                if (mSharePref.getBoolean("sale_samepcode_sum", false)) {

                    // Only the first row with the same product code is merged (break). The new
                    // line takes that row's slip code and seq, and each quantity and amount
                    // becomes the sum of old and new.
                    for (int i = 0; i < mArrList.size(); i++) {
                        SaleEditMainItem old = mArrList.get(i);
                        if (old.pcode.equals(mTblProd.code)) {
                            mIsSameExisted = true;
                            mTblSaleNew.code = old.code; // 신규번호 무시하고 기존 전표번호 사용
                            mTblSaleNew.seq = old.seq; // 기존 순번
                            // For example, a new qnt of 2 on a row holding 5 is saved as 7, and
                            // the list row then shows 7.
                            mTblSaleNew.qnt = mTblSaleNew.qnt + old.qnt;
                            mTblSaleNew.bowlQty = mTblSaleNew.bowlQty + old.bowl;
                            mTblSaleNew.boxqnt = mTblSaleNew.boxqnt + old.boxqnt;
                            mTblSaleNew.piceqnt = mTblSaleNew.piceqnt + old.piceqnt;
                            mTblSaleNew.amount = mTblSaleNew.amount + old.amt;
                            mTblSaleNew.tax = mTblSaleNew.tax + old.tax;
                            mTblSaleNew.dc = mTblSaleNew.dc + old.dc;
                            mTblSaleNew.total = mTblSaleNew.total + old.total;
                            mTblSaleNew.bigo = old.bigo; // 기존걸로
                            mTblSaleNew.code2 = old.code2; // 기존걸로
                            break;
                        }
                    }
                }
            }

            String sParams[] = new String[28];
            sParams[0] = String.valueOf(mBizMode); // biz_mode
            sParams[1] = mTblSaleNew.dealdate;
            sParams[2] = mTblSaleNew.ccode;
            // In biz mode 1, a negative quantity with auto discard on is sent to the discard
            // storehouse instead of the line's own storehouse.
            if ((mTblSaleNew.qnt < 0) && (myapp.isAutoDiscardStorehouse()) && (mBizMode == 1)) {
                sParams[3] = String.valueOf(myapp.getDiscardStorehouseCode());
            } else {
                sParams[3] = String.valueOf(mTblSaleNew.scode);
            }
            sParams[4] = myapp.getOfcCodeStr();

            sParams[6] = mTblSaleNew.pcode;
            sParams[7] = mTblSaleNew.pname;
            sParams[8] = mTblSaleNew.pnorm;
            sParams[9] = String.valueOf(mTblSaleNew.qnt);
            sParams[10] = String.valueOf(mTblSaleNew.price);
            sParams[11] = String.valueOf(mTblSaleNew.amount);
            sParams[12] = String.valueOf(mTblSaleNew.tax);
            sParams[13] = String.valueOf(mTblSaleNew.dc);
            sParams[14] = String.valueOf(mTblSaleNew.total);
            sParams[15] = myapp.getEmpCode();
            sParams[16] = String.valueOf(mTblSaleNew.boxqnt);
            sParams[17] = String.valueOf(mTblSaleNew.piceqnt);
            sParams[18] = mTblSaleNew.bigo;
            sParams[19] = "0";
            if (mBizMode == 1) {
                // With product sets on this gives e.g. "pset_type=2;use_automake=1"; with them
                // off, pset_type is -1.
                sParams[20] = "pset_type=" + (myapp.getUseProdSet() == true ? String.valueOf(myapp.getProdSetType()) : "-1")
                        + ";use_automake=" + (myapp.getUseSaleAutoMake() == true ? "1" : "0");
            } else {
                sParams[20] = "";
            }
            // For customers with taxmode 3, tax_type 1 is sent as 2; every other value is sent
            // unchanged.
            if (mTblCust.taxmode == 3) {
                if (String.valueOf(mTblSaleNew.tax_type).equals("1")) {
                    sParams[21] = "2";
                } else {
                    sParams[21] = String.valueOf(mTblSaleNew.tax_type);
                }
            } else {
                sParams[21] = String.valueOf(mTblSaleNew.tax_type);
            }
            sParams[22] = String.valueOf(mTblSaleNew.slip_type);

            sParams[23] = String.valueOf(mTblSaleNew.origin_midx);
            sParams[24] = String.valueOf(mTblSaleNew.origin_seq);
            sParams[25] = String.valueOf(mTblSaleNew.set_type);

            String sScriptName;

            if (mBizMode == 1) {
                sParams[5] = mTblSaleNew.code;
            } else {
                sParams[5] = mTblSaleNew.code;
            }


            // A new line goes to the insert script with the slip code only. A merged line goes to
            // the edit script with "code,seq", e.g. code A1 and seq 3 give "A1,3".
            if (mIsSameExisted == false) {
                sParams[5] = mTblSaleNew.code;
                sScriptName = "sql_sale_ins.php";
            } else {
                sParams[5] = mTblSaleNew.code + "," + String.valueOf(mTblSaleNew.seq);
                sScriptName = "sql_sale_d_edit.php";
            }

            sParams[26] = String.valueOf(mTblSaleNew.bowlQty);

            myapp.getAddonWMS();

            String sResult = WebUtil.getSqlFunc(sScriptName, sParams);

            return sResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            SaleEditMainItem adtNew;
            String sMidx = "";
            String sSeq = "";
            // A new line gets its midx and seq from the server reply. A merged line keeps the code
            // and seq it took from the existing row.
            if (mIsSameExisted == false) {
                sMidx = WebUtil.parseData(result, ";midx=", SaleEditAct.this);
                sSeq = WebUtil.parseData(result, ";seq=", SaleEditAct.this);
            } else {
                sMidx = mTblSaleNew.code;
                sSeq = Integer.toString(mTblSaleNew.seq);
            }


            // A merged line updates the existing list item in place, so the list does not grow.
            if (mIsSameExisted == true) {
                for (int i = 0; i < mArrList.size(); i++) {
                    SaleEditMainItem old = mArrList.get(i);
                    if (old.code == mTblSaleNew.code && old.seq == mTblSaleNew.seq) {
                        old.qnt = mTblSaleNew.qnt;
                        old.bowl = mTblSaleNew.bowlQty;
                        old.boxqnt = mTblSaleNew.boxqnt;
                        old.piceqnt = mTblSaleNew.piceqnt;
                        old.amt = mTblSaleNew.amount;
                        old.tax = mTblSaleNew.tax;
                        old.dc = mTblSaleNew.dc;
                        old.total = mTblSaleNew.total;
                        old.bigo = mTblSaleNew.bigo;
                        old.code2 = mTblSaleNew.code2;
                        old.total = mTblSaleNew.total;
                        break;
                    }
                }
            } else {
                // The reply must carry a numeric seq, or parseInt throws here.
                mTblSaleNew.seq = Integer.parseInt(sSeq);
                adtNew = new SaleEditMainItem(mTblSaleNew.code, mTblSaleNew.pcode, mTblSaleNew.pname, mTblSaleNew.pnorm,
                        mTblProd.bcode, mTblSaleNew.price, mTblSaleNew.qnt, mTblSaleNew.boxqnt, mTblSaleNew.piceqnt,
                        mTblSaleNew.amount, mTblSaleNew.tax, mTblSaleNew.dc, mTblSaleNew.total, mTblSaleNew.bigo, mTblSaleNew.code2,
                        mTblSaleNew.unit, mTblSaleNew.taxlistno, mTblSaleNew.tax_type, mTblSaleNew.seq, mTblSaleNew.receipt_yn,
                        mTblSaleNew.slip_type, mTblSaleNew.slip_type_name, mTblSaleNew.origin_midx, mTblSaleNew.origin_seq, mBizMode, mTblSaleNew.set_type, mTblSaleNew.bowlQty
                        ,mTblSaleNew.udi,mTblSaleNew.suplytypecode,mTblSaleNew.isdiffdvyfg,mTblSaleNew.dvyfgplacebcnccode);
                mArrList.add(adtNew); // 리스트에 추가
            }
            mListAdapt.notifyDataSetChanged();
            // Scrolls to the last row, which after a merge may not be the row that changed.
            mLstvMain.setSelection(mArrList.size() - 1);
        }
    }

    private class GetDC extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return null;
        }
    }
}
