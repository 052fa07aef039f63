package co.briberix.jego3s;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import java.util.ArrayList;

public class SaleEditAct extends Jego3SAppCompatActivity {
    private MyApp myapp;
    private int mMidx;
    private TextView mTxtDate;
    private EditText mEdtCName;
    private long m_diff;
    private ArrayList<SaleEditMainItem> mArrList;

    TblCust mTblCust;

    // 1: 매출, 0: 매입
    private int mBizMode =1;

    //금액 등록
    private void startActOnRecv() {
        // Admins skip both the menu permission check and the server-date check below.
        if(myapp.isAdmin() || myapp.isAdminOrOfficeAdmin()){
            callRecvList();
        }else{
            // && binds tighter than ||, so each mode is checked only against its own permission
            // key.
            if( mBizMode==1 && !myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 0) ||
                    mBizMode==0 && !myapp.newAuthz.GetValue("RecvPayManageUC_BUY", 0)) {
                MJToast.Show(getApplicationContext(),"해당 메뉴의 사용권한이 없습니다");
                return;

            }
            // 서버 기준 오늘 날짜 조회
            this.m_diff=-1;
            getServerToday(new SubRoutine() {
                @Override
                public void onRoutine(final Object... args) {
                    boolean bResult = false;
                    // 과거입력 가능 여부 확인
                    if (SaleEditAct.this.mBizMode == 0) {
                        bResult = myapp.newAuthz.GetValue("RecvPayPastDay_BUY", 0);
                    } else {
                        bResult = myapp.newAuthz.GetValue("RecvPayPastDay_SALE", 0);
                    }

                    // With past-entry permission the date difference is ignored. Without it, only
                    // a positive m_diff blocks the screen.
                    if (bResult) {

                        callRecvList();

                    } else {
                        if( m_diff>0){
                            // 해당 메뉴의 사용권한이 없습니다
                            MJToast.Show(getApplicationContext(),"해당 메뉴의 사용권한이 없습니다");
                        }else{
                            callRecvList();
                        }

                    }

                }

                @Override
                public void onInit(final Object... args) {

                }

                @Override
                public void onDestory() {

                }
            });
        }

    }

    private void callRecvList(){
        // With no lines entered, the user confirms first. Then saletot is sent as 0 and the taxtot
        // and saletotNoTax extras are left out.
        if(mArrList.size() == 0){
            new AlertDialog.Builder( this ).setTitle("입금" ).setMessage("거래내역이 입력되지 않았습니다. 미수금 입금을 등록하시겠습니까?")
                    .setPositiveButton( "예",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            checkDate(new SubRoutine() {
                                @Override
                                public void onRoutine(Object... args) {
                                    Intent intent = new Intent(SaleEditAct.this, RecvListAct.class);
                                    intent.putExtra("tblcust", mTblCust);
                                    intent.putExtra("bizmode", mBizMode);
                                    intent.putExtra("dealdate",mTxtDate.getText().toString()); //거래일자
                                    intent.putExtra("ccode",mTblCust.code);
                                    intent.putExtra("midx",mMidx);
                                    intent.putExtra("saletot",0);
                                    // Mode 0 sends the purchase balance. Any other mode sends the
                                    // sales balance.
                                    intent.putExtra("curbaln", (mBizMode == 0) ? mTblCust.curn_baln_buy : mTblCust.curn_baln_sale);
                                    intent.putExtra("screenType","sale");
                                    // Request code 7 tells this result apart from the customer
                                    // search, which uses 2.
                                    startActivityForResult(intent, 7);


                                }

                                @Override
                                public void onInit(final Object... args) {

                                }

                                @Override
                                public void onDestory() {

                                }
                            });
                        }
                    }).setNegativeButton( "아니오", null ).show();

        }else{

            checkDate(new SubRoutine() {
                @Override
                public void onRoutine(Object... args) {
                    Intent intent = new Intent(SaleEditAct.this, RecvListAct.class);
                    intent.putExtra("tblcust", mTblCust);
                    intent.putExtra("bizmode", mBizMode);
                    intent.putExtra("dealdate",mTxtDate.getText().toString()); //거래일자
                    intent.putExtra("ccode",mTblCust.code);
                    intent.putExtra("midx",mMidx);
                    intent.putExtra("saletot",getTotalAmount());
                    intent.putExtra("taxtot",getTaxAmount());
                    intent.putExtra("saletotNoTax",getTotalAmountNoTax());
                    intent.putExtra("curbaln", (mBizMode == 0) ? mTblCust.curn_baln_buy : mTblCust.curn_baln_sale);
                    intent.putExtra("screenType","sale");
                    startActivityForResult(intent, 7);


                }

                @Override
                public void onInit(final Object... args) {

                }

                @Override
                public void onDestory() {

                }
            });

        }

    }
    private void startActOnFindCust(Boolean barcodeYN){
        Intent intent = new Intent(SaleEditAct.this,CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("use_barcode", barcodeYN);
        // When the name field carries a tag, its text is not passed as search input.
        if (mEdtCName.getTag() == null)
            intent.putExtra("input_str", mEdtCName.getText().toString());
        intent.putExtra("get_fulldata", true);
        startActivityForResult(intent,2);
    }

    /**
     * This is an inner class, so each instance holds a reference to the activity.
     */
    public abstract class SubRoutine {

        /**
         * Returns this so a call can be chained straight after construction.
         */
        public final SubRoutine init(Object... args) {
            onInit(args);
            return this;
        }

        /**
         * onDestory always runs right after onRoutine, in that order.
         */
        public final void routine(Object... args) {
            onRoutine(args);
            onDestory();
        }

        public abstract void onInit(final Object... args);
        public abstract void onRoutine(final Object... args);
        public abstract void onDestory();
    }
}
