package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebLog;
import java.util.ArrayList;

/**
 * Sale and purchase slip editor. Lines are kept in mArrList and shown through mListAdapt, and
 * mBalance holds the running customer balance. When the slip log is on, every change or deletion
 * of a line is also written through WebLog.
 */
public class SaleEditAct extends Jego3SAppCompatActivity {
    private ArrayList<SaleEditMainItem> mArrList;
    private String                     mDeviceKind;
    private EditText                   mEdtCName;
    private EditText                   mEdtPName;
    private SaleEditAdt                mListAdapt;
    private ListView                   mLstvMain;
    private String                     mMyIP;
    private String                     mMyMAC;
    /**
     * Holds the line values that are logged as the before-state, with action "0" or "2", when a
     * line is changed or deleted in case 1.
     */
    private SaleEditMainItem           mPreItem;
    private Parcelable[]               mSelectedProds;
    private SharedPreferences          mSharePref;
    private Spinner                    mSpinFindPType;
    private EditText                   mSpinFindPType_new;
    private Spinner                    mSpinSHouse;
    private EditText                   mSpinSHouse_new;
    TblCust                            mTblCust;
    private TextView                   mTxtDate;
    private boolean                    m_ReceiptYn;
    private MyApp                      myapp;
    /**
     * 0 selects the purchase side and 1 the sale side. This decides writeBuyLog or writeSaleLog,
     * the deal list number, the slip type name and which customer balance getBaln returns.
     */
    private int                        mBizMode                     = 1;
    private double                     mBalance                     = 0.0;
    /**
     * Index into mSelectedProds while a multi-product selection is being worked through one
     * product at a time, or -1 when none is running.
     */
    private int                        mMultiIndex;
    /**
     * Row being changed or deleted in case 1. -1 means no row is selected, and case 1 then stops
     * with a toast.
     */
    private int                        mListCurPos;
    private int                        mMidx;
    private int                        mSeq;
    private String                     mDealListNo;
    private boolean                    mIsNewStart;
    private String                     mStoHouseCode;
    private boolean                    mIsBarcode;
    private String                     mBankName;
    private boolean                    mIsShowBarCode;
    private boolean                    mIsScannerAct;
    private boolean                    mIsWMS;
    private boolean                    mPrintPreview;

    // Handles the results of the screens started from the sale editor: adding or changing sale lines,
    // customer and product selection, speech input and printing.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // This runs for every result, cancelled ones too, so the search word and on-screen
            // keyboard are reset whichever screen returned. A failure here is only logged, so the
            // result below is still handled.
            if (mSharePref.getBoolean("clear_search_word", false)) mEdtPName.setText("");
            myapp.TargetKeyBoardHide(mEdtPName);
            myapp.TargetKeyBoardHide(mEdtCName);
            myapp.ScreenKeyBoardHide(this);
        } catch (Exception ee) {
            Log.d("", ee.toString());
        }

        // The switch below reads data without a null check. Cancelled results are handled here and
        // never reach it. A cancel does not reset mMultiIndex or mSelectedProds, so a multi
        // selection stays where it stopped.
        if (resultCode == Activity.RESULT_CANCELED) {
            // While the card payment state is 1, a cancelled screen also drops the key through
            // DeleteuKeyForXPDA.
            if (MyApp.xpdaCardPaymentState == 1)myapp.DeleteuKeyForXPDA();
            if (mIsScannerAct) mIsScannerAct=false;
        } else {
            switch (requestCode) {
                case 0 : {  // sale line added
                    TblSale tblsale = (TblSale)data.getExtras().getParcelable("tblsale");
                    m_ReceiptYn = data.getBooleanExtra("receiptyn", false);
                    final boolean isSameExisted = data.getBooleanExtra("is_same_existed", false);
                    final int scode = data.getIntExtra("scode", -1);
                    // With ChangeStoreHouseSetting on, the storehouse comes from the returned
                    // scode. A missing extra gives the text "-1". Otherwise it is read back from
                    // whichever storehouse control the current layout uses.
                    if (mSharePref.getBoolean("ChangeStoreHouseSetting", false)) {
                        mStoHouseCode =  Integer.toString(scode);
                    } else {
                        if (myapp.isUseNewLayOut) {
                            mStoHouseCode =  ViewUtil.getEditTextCodeString(myapp,mSpinSHouse_new,myapp.getStoHouses());
                        } else {
                            mStoHouseCode =  ViewUtil.getSpinTextCode(myapp,mSpinSHouse);
                        }
                    }

                    // code is parsed as an int. A non-numeric code throws NumberFormatException,
                    // which is not caught here.
                    mMidx = Integer.parseInt(tblsale.code);
                    mSeq = tblsale.seq;
                    // On the first line of the slip, the storehouse control is locked so all lines
                    // share one storehouse. In sale mode the deal list number is taken from that
                    // first line only.
                    if (mArrList.size() == 0) {
                        if (mBizMode == 1) {
                            mDealListNo = tblsale.deallistno;
                        }
                        if (myapp.isUseNewLayOut) {
                            mSpinSHouse_new.setEnabled(false);
                        } else {
                            mSpinSHouse.setEnabled(false);
                        }
                    }

                    // The generic slip type name is replaced by the purchase or sale name that
                    // matches mBizMode. slip_type_name must be non-null here.
                    if (mBizMode == 0 && tblsale.slip_type_name.equals("일반")) {
                        tblsale.slip_type_name = "매입";
                    } else if (mBizMode == 1 && tblsale.slip_type_name.equals("일반")) {
                        tblsale.slip_type_name = "매출";
                    }

                    // A line counts as the same one when both code and seq match. Only quantities
                    // and amounts are overwritten, and product, price and barcode stay. If no line
                    // matches, the list is left unchanged.
                    if (isSameExisted) {
                        // update the line that already holds this sale item
                        for (int i = 0; i < mArrList.size(); i++) {
                            SaleEditMainItem item = mArrList.get(i);
                            if (item.code.equals(tblsale.code) && item.seq == tblsale.seq) {
                                item.qnt = tblsale.qnt;
                                item.boxqnt = tblsale.boxqnt;
                                item.piceqnt = tblsale.piceqnt;
                                item.amt = tblsale.amount;
                                item.tax = tblsale.tax;
                                item.dc = tblsale.dc;
                                item.total = tblsale.total;
                                item.bigo = tblsale.bigo;
                                mListAdapt.notifyDataSetChanged();
                                mLstvMain.setSelection(i);
                                break;
                            }
                        }
                    } else {
                        SaleEditMainItem item = new SaleEditMainItem(tblsale.code, tblsale.pcode,
                                tblsale.pname, tblsale.pnorm, data.getStringExtra("barcode"), tblsale.price,
                                tblsale.qnt, tblsale.boxqnt, tblsale.piceqnt, tblsale.amount,
                                tblsale.tax, tblsale.dc, tblsale.total, tblsale.bigo, tblsale.code2,
                                tblsale.unit, tblsale.taxlistno, tblsale.tax_type, tblsale.seq,
                                tblsale.receipt_yn, tblsale.slip_type, tblsale.slip_type_name,
                                tblsale.origin_midx, tblsale.origin_seq, mBizMode, tblsale.set_type,
                                tblsale.bowlQty, tblsale.udi, tblsale.suplytypecode, tblsale.isdiffdvyfg,
                                tblsale.dvyfgplacebcnccode);
                        mArrList.add(item);
                        mListAdapt.notifyDataSetChanged();
                        mLstvMain.setSelection(mArrList.size() - 1);
                    }
                    // Adds the whole returned total, in the update branch as well as the add
                    // branch. Case 1 adds only the difference.
                    mBalance += tblsale.total;
                    dispTotal(true);

                    // continue with the next product of a multi selection
                    if (mMultiIndex != -1) {
                        mMultiIndex++;
                        if (mMultiIndex < mSelectedProds.length) {
                            startActOnAdd((TblProd)mSelectedProds[mMultiIndex], 0, true);
                        } else {
                            mMultiIndex = -1;
                            mSelectedProds = null;
                            myapp.mIsMultiSelectProdChangePrice = false;
                        }
                    } else if (mSharePref.getBoolean("show_open_keyboard", false)) {
                        mEdtPName.requestFocus();
                    }
                    mIsScannerAct = false;
                }
                break;
                case 1 : {  // sale line changed or deleted
                    // Without a valid row, mArrList.get below would throw, so the result is
                    // dropped with a toast.
                    if (mListCurPos == -1) {
                        MJToast.Show(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos));
                        return;
                    }

                    final int scode = data.getIntExtra("scode", -1);
                    if (mSharePref.getBoolean("ChangeStoreHouseSetting", false)) {
                        mStoHouseCode =  Integer.toString(scode);
                    } else {
                        if (myapp.isUseNewLayOut) {
                            mStoHouseCode =  ViewUtil.getEditTextCodeString(myapp,mSpinSHouse_new,myapp.getStoHouses());
                        } else {
                            mStoHouseCode =  ViewUtil.getSpinTextCode(myapp,mSpinSHouse);
                        }
                    }

                    // For this request, RESULT_OK means the line was changed and the custom result
                    // code 1 means it was deleted. Any other code only updates mStoHouseCode.
                    if (resultCode == Activity.RESULT_OK) {
                        TblSale tblsale = (TblSale)data.getExtras().getParcelable("tblsale");
                        m_ReceiptYn = data.getBooleanExtra("receiptyn", false);

                        SaleEditMainItem item = mArrList.get(mListCurPos);
                        // The difference must be taken before item.total is overwritten. With an
                        // old total of 5000 and a new one of 7000, the balance rises by 2000, and
                        // with a new total of 3000 it falls by 2000.
                        double balndiff = tblsale.total - item.total;
                        item.pcode = tblsale.pcode;
                        item.prodName = tblsale.pname;
                        item.prodNorm = tblsale.pnorm;
                        item.barCode = data.getStringExtra("barcode");
                        item.price = tblsale.price;
                        item.qnt = tblsale.qnt;
                        item.boxqnt = tblsale.boxqnt;
                        item.piceqnt = tblsale.piceqnt;
                        item.amt = tblsale.amount;
                        item.tax = tblsale.tax;
                        item.total = tblsale.total;
                        item.bigo = tblsale.bigo;
                        item.dc = tblsale.dc;
                        mListAdapt.notifyDataSetChanged();
                        mBalance += balndiff;
                        dispTotal(true);

                        // Logging is two steps. First the before-state from mPreItem is written
                        // with action "0". When the server answers "[ok]", the listener writes the
                        // after-state with action "1" and the key the server returned. That links
                        // both records.
                        final String slip_data_created = data.getExtras().getString("slip_data_created");
                        if (this.myapp.getUseSlipLog()) {
                            // 로그 기록 webservice
                            WebLog.OnResultListener listner = new WebLog.OnResultListener() {
                                @Override
                                public void OnResult(WebLog webService, String data, Object[] arrObj) {
                                    // arrObj is the Object array passed with the first write. It
                                    // carries the list item and the slip date as they were when
                                    // the request was made. The second write therefore logs that
                                    // item even if mListCurPos has moved since then.
                                    if (arrObj == null) return;
                                    SaleEditMainItem item = (SaleEditMainItem)arrObj[0];
                                    String sliptno = (String)arrObj[1];

                                    if (data.startsWith("[ok]")) {
                                        // The key is the text after the first '=' in the second
                                        // ';'-separated field. For "[ok];key=42" that gives "42".
                                        // An answer with no ';' or no '=' in that field throws
                                        // ArrayIndexOutOfBoundsException.
                                        String returnedKey = data.split(";")[1].toString().split("=")[1].toString();
                                        if (mBizMode == 0) {
                                            if (myapp.isUseNewLayOut) {
                                                // The after-state record uses the date that came
                                                // back in arrObj as its slip number argument. The
                                                // first write passes mTxtDate text in that position.
                                                webService.writeBuyLog("1",item.code,String.valueOf(item.seq),
                                                        mStoHouseCode,
                                                        mTblCust.code,
                                                        item.pcode,
                                                        Double.toString(item.qnt),
                                                        Double.toString(item.price),
                                                        Double.toString(item.amt),
                                                        Double.toString(item.tax),
                                                        Double.toString(item.dc),
                                                        Double.toString(item.total),
                                                        sliptno,
                                                        myapp.getDeviceName(),
                                                        mMyMAC,    // mac
                                                        mMyIP,
                                                        returnedKey, // Key
                                                        slip_data_created,
                                                        null);
                                            } else {
                                                webService.writeBuyLog("1",item.code,String.valueOf(item.seq),
                                                        mStoHouseCode,
                                                        mTblCust.code,
                                                        item.pcode,
                                                        Double.toString(item.qnt),
                                                        Double.toString(item.price),
                                                        Double.toString(item.amt),
                                                        Double.toString(item.tax),
                                                        Double.toString(item.dc),
                                                        Double.toString(item.total),
                                                        sliptno,
                                                        myapp.getDeviceName(),
                                                        mMyMAC,    // mac
                                                        mMyIP,
                                                        returnedKey, // Key
                                                        slip_data_created,
                                                        null);
                                            }
                                        } else {
                                            if (myapp.isUseNewLayOut) {
                                                webService.writeSaleLog("1",item.code,String.valueOf(item.seq),
                                                        mStoHouseCode,
                                                        mTblCust.code,
                                                        item.pcode,
                                                        Double.toString(item.qnt),
                                                        Double.toString(item.price),
                                                        Double.toString(item.amt),
                                                        Double.toString(item.tax),
                                                        Double.toString(item.dc),
                                                        Double.toString(item.total),
                                                        sliptno,
                                                        myapp.getDeviceName(),
                                                        mMyMAC,    // mac
                                                        mMyIP,
                                                        returnedKey, // Key
                                                        slip_data_created,
                                                        null);
                                            } else {
                                                webService.writeSaleLog("1",item.code,String.valueOf(item.seq),
                                                        mStoHouseCode,
                                                        mTblCust.code,
                                                        item.pcode,
                                                        Double.toString(item.qnt),
                                                        Double.toString(item.price),
                                                        Double.toString(item.amt),
                                                        Double.toString(item.tax),
                                                        Double.toString(item.dc),
                                                        Double.toString(item.total),
                                                        sliptno,
                                                        myapp.getDeviceName(),
                                                        mMyMAC,    // mac
                                                        mMyIP,
                                                        returnedKey, // Key
                                                        slip_data_created,
                                                        null);
                                            }

                                        }
                                    }
                                }
                            };

                            // mTblCust.code is read for every log write. A customer must therefore
                            // be selected before lines are changed while the slip log is on.
                            final WebLog extwebLog = new WebLog(myapp, listner);
                            if (mBizMode == 0) {
                                if (myapp.isUseNewLayOut) {
                                    extwebLog.writeBuyLog("0", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                } else {
                                    extwebLog.writeBuyLog("0", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                }
                            } else {
                                if (myapp.isUseNewLayOut) {
                                    extwebLog.writeSaleLog("0", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                } else {
                                    extwebLog.writeSaleLog("0", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                }
                            }
                        }

                    } else if (resultCode == 1) {
                        // With the slip log on, the line is removed only after the server answers
                        // "[ok]" to the deletion record. Any other answer shows an alert, and the
                        // line and balance stay as they are.
                        WebLog.OnResultListener listner2 = new WebLog.OnResultListener() {
                            @Override
                            public void OnResult(WebLog webService, String data, Object[] arrObj) {
                                if (data.startsWith("[ok]")) {
                                    succedDel();
                                } else {
                                    new AlertDialog.Builder(SaleEditAct.this)
                                            .setTitle("알림")
                                            .setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
                                            .setPositiveButton("확인", null)
                                            .show();
                                }

                            }
                        };
                        WebLog extwebLog2 = new WebLog(myapp,listner2);
                        String slip_data_created = data.getExtras().getString("slip_data_created");
                        // With the slip log off, the line is deleted at once with no server round
                        // trip.
                        if (this.myapp.getUseSlipLog()) {
                            if (mBizMode == 0) {
                                if (myapp.isUseNewLayOut) {
                                    // Action "2" marks a deletion. The key is empty because no
                                    // second record follows.
                                    extwebLog2.writeBuyLog("2", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                } else {
                                    extwebLog2.writeBuyLog("2", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                }
                            } else {
                                if (myapp.isUseNewLayOut) {
                                    extwebLog2.writeSaleLog("2", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});

                                } else {
                                    extwebLog2.writeSaleLog("2", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                }
                            }
                        } else {
                            succedDel();
                        }
                    }
                }
                break;
                // The tag is cleared while the name text is replaced and set to the customer code
                // afterward. It holds the code only once the name shown matches the chosen
                // customer.
                case 2 :  // customer selected
                    mTblCust = (TblCust)data.getExtras().getParcelable("tblcust");
                    mEdtCName.setTag(null);
                    // save_check_cust_name chooses between the full company name and the alias for
                    // display. The code stored in the tag is the same either way.
                    final boolean b = mSharePref.getBoolean("save_check_cust_name", false);
                    if (b) {
                        mEdtCName.setText(mTblCust.compname);
                    } else {
                        mEdtCName.setText(mTblCust.compalias);
                    }
                    mEdtCName.setTag(mTblCust.code);
                    // The balance is replaced, not added to, with the new customer's balance for
                    // the current mode. Lines added before this no longer count toward it.
                    mBalance = mTblCust.getBaln(mBizMode);
                    // In WMS mode the slip is saved automatically at once. Otherwise the list is
                    // reloaded for the new customer.
                    if (mIsWMS) {
                        SaveAutoWMS();
                    } else {
                        queryList("");
                    }
                    break;
                case 3 :  // product selected
                    try {
                        // The chosen product search type is restored from the result, falling back
                        // to the current control value. It is stored under saleedit_prodtype_index
                        // so it survives the next start. Any failure here is ignored so the
                        // product below is still handled.
                        int n=-1;
                        if (myapp.isUseNewLayOut) {
                            n = data.getIntExtra("find_type",  ViewUtil.getEditTextCodeIndex(myapp,mSpinFindPType_new,getResources().getStringArray(R.array.find_type_prod)));
                        } else {
                            n = data.getIntExtra("find_type", mSpinFindPType.getSelectedItemPosition());
                        }

                        if (myapp.isUseNewLayOut) {
                            mSharePref.getInt("saleedit_prodtype_index", 0);
                            ViewUtil.setEditTextStringByIndex(myapp,mSpinFindPType_new,getResources().getStringArray(R.array.find_type_prod), n);
                        } else {
                            mSpinFindPType.setSelection(n);
                        }

                        SharedPreferences.Editor sp =  mSharePref.edit();
                        sp.putInt("saleedit_prodtype_index", n);
                        sp.commit();
                    } catch (Exception e) {
                    }
                    // A multi selection starts the chain at index 0, and the rest continues in
                    // case 0 as each line comes back.
                    if (data.getBooleanExtra("multi_selected", false)) {
                        mSelectedProds = data.getExtras().getParcelableArray("tblprod_multi");
                        mMultiIndex = 0;
                        startActOnAdd((TblProd)mSelectedProds[0], data.getIntExtra("barcodetype", 0), true);
                    } else {
                        mSelectedProds = null;
                        mMultiIndex = -1;
                        TblProd tblprod = (TblProd)data.getExtras().getParcelable("tblprod");
                        final boolean isNewBox = data.getBooleanExtra("OptionNewBox", false);
                        // When no single product was returned, the first product of the multi
                        // array is used.
                        if (tblprod == null) {
                            tblprod = (TblProd)(mSelectedProds = data.getExtras().getParcelableArray("tblprod_multi"))[0];
                        }
                        final int barcode_type = data.getIntExtra("barcodetype", 0);
                        // With the Daeil add-on, the normal add path and the scanner auto-save
                        // below are bypassed.
                        if (myapp.addonDaeil) {
                            // 대일전용 예외처리
                            DaeilActOnAdd(tblprod, barcode_type, isNewBox);
                        } else {
                            // Auto-save applies only to a product found by barcode. mIsBarcode is
                            // a one-shot flag and is cleared before use, so the next product goes
                            // through the add screen unless a new scan sets it again.
                            if (mSharePref.getBoolean("scaner_autosaveProd_sale", false)) {
                                if (this.mIsBarcode) {
                                    this.mIsBarcode = false;
                                    TestActOnAdd2(tblprod, barcode_type, isNewBox);
                                } else {
                                    startActOnAdd(tblprod, barcode_type, isNewBox);
                                }
                            } else {
                                startActOnAdd(tblprod, barcode_type, isNewBox);
                            }
                        }
                    }
                    break;
                case 4 :
                    // The flag is cleared before the returned sale list is applied.
                    mIsNewStart = false;
                    resultSaleList(data);
                    break;
                case 5 :
                    // Print settings are set up only after the Bluetooth connection screen returns
                    // RESULT_OK.
                    if (resultCode == Activity.RESULT_OK) {
                        initPrintSetting();
                    } else {
                        MJToast.Show(getApplicationContext(), "블루투스 장치에 연결할 수 없습니다.");
                    }
                    break;
                case 6 :
                    // The receipt is printed only when the preview or confirm screen returns
                    // RESULT_OK. Otherwise the user is told printing was cancelled.
                    if (resultCode == Activity.RESULT_OK) {
                        new PrintTask().execute(new String[0]);
                    } else {
                        MJToast.Show(getApplicationContext(), "영수증 출력이 취소되었습니다.");
                    }
                    break;
                case 7 :
                    // The customer's current balance is refreshed in the background whatever this
                    // screen returned.
                    new TaskCurnBalnUpdate().execute(new Void[0]);	// 거래처정보 갱신
                    break;
                case 8 :
                    // The list is reloaded only when the screen reports a change.
                    if (resultCode == Activity.RESULT_OK) {
                        queryList("");
                    }
                    break;
                case 9 : {  // speech input for the customer name
                    // The top recognition result is used. An empty result list would throw at
                    // results[0].
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String[] results = new String[matches.size()];
                    matches.toArray(results);

                    // The recognised text becomes the customer search word, and the customer
                    // search starts right away.
                    mEdtCName.setText("" + results[0]);
                    startActOnFindCust(false);
                }
                break;
                case 10 : {  // speech input for the product name
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String[] results = new String[matches.size()];
                    matches.toArray(results);

                    mEdtPName.setText("" + results[0]);
                    // When the slip has an issued statement, changing or deleting its data puts it
                    // back to unissued. The user must therefore confirm before the product search
                    // starts. Cancel leaves the recognised text in the field and does nothing
                    // else.
                    if (m_ReceiptYn) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("명세서 발행분 수정/삭제");
                        builder.setMessage("명세서 발행 된 자료를 수정/삭제하면 [미발행]상태로 변경됩니다.\n정말 변경하시겠습니까?")
                                .setCancelable(false)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActOnFindProd();
                                    }
                                })
                                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        startActOnFindProd();
                    }
                }
                break;
                case 11 :
                    // The chosen account and the barcode option must be stored before
                    // sendReceiptEmail reads them.
                    mBankName = data.getStringExtra("Select_Account");
                    mIsShowBarCode = data.getBooleanExtra("CheckBoxShowBarcode", false);

                    sendReceiptEmail();
                    break;
                case 12 :
                    // Preview is switched off and the printer kind is read again from the default
                    // preferences, with "none" if unset. Printing then uses the current setting.
                    mPrintPreview = false;
                    mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind", "none");
                    PrintStart();
                    break;
                default: break;
            }
        }
    }
}
