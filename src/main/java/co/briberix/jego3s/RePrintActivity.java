package co.briberix.jego3s;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Data.StateMentData;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.device.WoosimManager;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RePrintActivity extends Jego3SAppCompatActivity {

    private MyApp myapp;
    private StateMentData mPrintData = null;
    private ArrayList<SaleEditMainItem> mArrList = new ArrayList<SaleEditMainItem>();
    private String mTxtBalance = "";
    private SharedPreferences mSharePref;
    private String total = "";
    private int mBizMode;
    private String mDeviceKind;
    private String mTblName_Mast;
    private String mTblName_Det;
    private TblCust mTblCust;

    private void dispTotal(boolean isHaveCust) {

        double t[] = {0,0,0,0,0,0};

        if (mBizMode == 1 && isHaveCust) {
            mTxtBalance = "총미수:" + myapp.getWonFormat(mTblCust.getBaln(mBizMode));
        } else if (mBizMode == 0 && isHaveCust) {
            mTxtBalance = "총미불:" + myapp.getWonFormat(mTblCust.getBaln(mBizMode));
        }

        for (int i = 0; i < mArrList.size(); i++) {

            SaleEditMainItem item = mArrList.get(i);
            t[2] += item.total;
            t[3] += item.qnt;
            t[4] += item.boxqnt;
            t[5] += item.bowl;

        }

        String strTot = "총수량: " + myapp.getQntFormat(t[3]);

        if(t[5] > 0)
            strTot += " (" + myapp.getDecFormat(t[5]) + " 볼,";
        else
            strTot += " (";

        if(t[4] > 0)
            strTot += " " + myapp.getDecFormat(t[4]) + " 박스)";

        strTot += "    "+ myapp.getWonFormat(t[2]);

        total = strTot +" )";
    }

    // region 입력한 데이터 정렬하기 -------------------------------- SORT
    private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SaleEditMainItem m1, SaleEditMainItem m2) {
            return collator.compare(m1.getJoinPNameNorm(), m2.getJoinPNameNorm());
        }
    };

    private void sortMainList(Comparator<SaleEditMainItem> comparator, boolean isShowMsg ) {

        if (mArrList.size() == 0) {
            if (isShowMsg) ViewUtil.msgBox(RePrintActivity.this, "정렬 할 거래내역이 없습니다.");
            return;
        }

        Collections.sort(mArrList, comparator);

        if (isShowMsg) MJToast.Show(getApplicationContext(), "(상품명 순 정렬완료)");
    }

    private class PrintTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog mProgDiag;
        private StringBuffer m_stringBuffer;
        private ByteArrayBuffer mCardPaymentByte;
        private String mCardPaymentString;

        Boolean isEmptyList = false;  //입력한 제품이 없을 경우, 수금만 처리시
        Boolean useBaln = true; // 잔액사용여부
        Boolean useRecvList = true;
        boolean isSeparateMinus = false; // 마이너스표시 구분여부
        double curBalnAmt = 0;
        String printDateTime = null;
        private String mDealdate;
        Boolean isCardList = false;

        private double recvTot = 0;
        private double recvCash = 0;
        private double recvCard = 0;
        private double recvEtc = 0;
        private double recvBankBook = 0;
        private double recvDc = 0;

        private String mTradeDateTime = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_stringBuffer = new StringBuffer();
            mCardPaymentString = "";
            mCardPaymentByte = new ByteArrayBuffer(1024);
            mProgDiag = new ProgressDialog(RePrintActivity.this);
            mProgDiag.setTitle("영수증");
            mProgDiag.setMessage("영수증 발행중입니다.");
            mProgDiag.show();

            if (mArrList.size() == 0) isEmptyList = true; //입력한 제품이 없을 경우, 수금만 처리시
            else isEmptyList = false;

            useRecvList = mSharePref.getBoolean("receiptset_recv", true);
            useBaln = mSharePref.getBoolean("receiptset_baln", true);

            isSeparateMinus = mSharePref.getBoolean("receiptset_separate_minus", false);

            //상품명 순 정렬 출력
            if (!isEmptyList && mSharePref.getBoolean("receiptset_sort_pname", false))
                sortMainList(myComparator_pname, false);

            mDealdate = mPrintData.dealdate;
            mBixolonCardResult = new String[10]; //카드처리 결과정보
        }

        @Override
        protected Boolean doInBackground(String... params) {

            String recvTable;
            if (mBizMode == 0) {
                mTblName_Mast = "buy_m";
                mTblName_Det = "buy_d";
                recvTable = "payment";
            } else {
                mTblName_Mast = "sale_m";
                mTblName_Det = "sale_d";
                recvTable = "receive";
            }

            if(Boolean.valueOf(useRecvList)) {

                String sql = "";
                if(mPrintData.midx == -1)   sql = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + recvTable + " WHERE dealdate = '" + mDealdate + "' AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";
                else                        sql = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + recvTable + " WHERE dealidx = " + mPrintData.midx + " AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";

                JSONArray js = WebUtil.getJSArraySQL(sql);

                if (js != null) {
                    // 수금액 출력시 기타 추가분 체크
                    try {
                        for (int i = 0; i < js.length(); i++) {
                            String dealtype = js.getJSONObject(i).getString("dealtype");
                            if (dealtype.equals("0"))               recvCash = js.getJSONObject(i).getLong("tot");
                            else if (dealtype.equals("1"))   recvCard = js.getJSONObject(i).getDouble("tot");
                            else if (dealtype.equals("2"))   recvBankBook = js.getJSONObject(i).getDouble("tot");
                            else                                    recvEtc += js.getJSONObject(i).getDouble("tot");

                            recvDc += js.getJSONObject(i).getDouble("dc");
                        }
                        recvTot = recvCash + recvCard + recvBankBook + recvEtc;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            if (Boolean.valueOf(useBaln)) { // 잔액사용
                String yyyymm = myapp.getLastBasicMonth(); // 적용시작월

                String custField = "begin_recvbl"; // 매출 시작잔액 필드
                String mastTable = "sale_m"; //매출장
                String detTable = "sale_d";
                String payTable = "receive";
                if (mBizMode != 1) {  // 매입
                    custField = "begin_arrear"; // 매입 시작잔액 필드명
                    mastTable = "buy_m";//매입장
                    detTable = "buy_d";
                    payTable = "payment";
                }

                String sql = "SELECT " + custField + " FROM customer_begin_balance WHERE ccode = "
                        + mTblCust.code + " AND yyyymm = " + yyyymm;

                String beginDate = "0000-01-01";

                double beginBaln = WebUtil.getSqlResultDouble(sql);
                curBalnAmt = beginBaln;

                if (!yyyymm.equals("000000"))
                    beginDate = yyyymm.substring(0, 4) + "-" + yyyymm.substring(4, 6) + "-01"; //적용시작월 사용시

                //거래발행장의 midx로 조회
                if (mPrintData.midx != -1) { // 수금전용 전표때는 미사용

                    // 미수금 계산 옵션 처리
                    String misuType = mSharePref.getString("print_misu_type", "");
                    switch (misuType) {
                        default://누적금액
                            sql = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM "+detTable+" d " +
                                    "INNER JOIN "+mastTable+" m ON m.midx = d.midx " +
                                    "WHERE m.ccode = " + mTblCust.code + " AND (m.midx <= " + mPrintData.midx + " OR m.dealnum <= '" + mPrintData.dealnum + "') " +
                                    "AND m.dealdate BETWEEN '" + beginDate + "' AND '" + mDealdate +"'";//판매 합산

                            sql += " UNION ALL ";

                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code + " AND dealdate  BETWEEN '" + beginDate + "' " +
                                    "AND DATE_ADD('"+mDealdate+"', interval -1 day)";//선택한 일자 전일까지 누적합산 수금

                            sql += " UNION ALL ";

                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code + " AND dealdate = '" + mDealdate + "' " +
                                    "AND dealidx <= " + mPrintData.midx;//당일만 거래번호순 합산 수금

                            sql += " UNION ALL ";

                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code + " AND dealdate = '" + mDealdate + "' " +
                                    "AND dealidx is null AND data_created <= (SELECT data_created FROM "+mastTable+" WHERE midx = " + mPrintData.midx + ")";//당일만 수금입력순 합산 수금
                            break;

                        case "1"://일자(일)별
                            sql = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM "+detTable+" d " +
                                    "INNER JOIN "+mastTable+" m ON m.midx = d.midx " +
                                    "WHERE m.ccode = " + mTblCust.code
                                    + " AND m.dealdate BETWEEN '" + beginDate + "' AND '" + mDealdate + "'";

                            sql += " UNION ALL ";

                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code + " AND dealdate <= '" + mDealdate + "'";//당일 누적합산 수금

                            sql += " UNION ALL ";

                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint)) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code + " AND dealdate = '" + mDealdate + "' " +
                                    "AND dealidx is null AND data_created <= '" + mDealdate + "'";
                            break;

                        case "2"://전체누적금액
                            sql = "SELECT IFNULL(SUM(d.tot_amt), 0) tot FROM "+detTable+" d " +
                                    "INNER JOIN "+mastTable+" m ON m.midx = d.midx " +
                                    "WHERE m.ccode = "+mTblCust.code;

                            sql += " UNION ALL ";

                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code; //전체누적 합산 수금

                            break;
                    }

                    try {
                        JSONArray arr = WebUtil.getJSArraySQL(sql);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject js = arr.getJSONObject(i);
                            if (i == 0 )    curBalnAmt += Double.valueOf(js.getDouble("tot"));
                            else            curBalnAmt -= Double.valueOf(js.getDouble("tot"));
                        }

                    } catch(Exception e) {
                        // 잔액 조회 실패 시 그때까지 계산된 잔액 사용
                    }

                } else {
                    //수금전용 전표 잔액 계산
                    double total = 0;

                    sql = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM " + detTable + " d INNER JOIN " + mastTable
                            + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code
                            + " AND m.dealdate BETWEEN '" + beginDate + "' AND '" + mDealdate + "'";

                    sql += " UNION ALL ";

                    sql += "SELECT IFNULL(SUM(total), 0) AS tot FROM "+payTable+" WHERE ccode = " +
                            mTblCust.code + " AND dealdate BETWEEN '" + beginDate + "' AND '" + mDealdate + "'";

                    try {
                        JSONArray arr = WebUtil.getJSArraySQL(sql);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject js = arr.getJSONObject(i);
                            if (i == 0) total += js.getDouble("tot");
                            else total -= js.getDouble("tot");
                        }

                    } catch (Exception e) {
                        // 합산 조회 실패 시 매출(매입)과 수금을 따로 조회
                        sql = "SELECT SUM(d.tot_amt) tot FROM " + detTable + " d INNER JOIN " + mastTable
                                + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code
                                + " AND m.dealdate BETWEEN '" + beginDate + "' AND '" + mDealdate + "'";

                        total += WebUtil.getSqlResultDouble(sql);

                        sql = "SELECT SUM(total) tot FROM "+payTable+" WHERE ccode = " + mTblCust.code
                                + " AND dealdate BETWEEN '" + beginDate + "' AND '" + mDealdate + "'";

                            total -= WebUtil.getSqlResultDouble(sql);
                    }

                    curBalnAmt += total;
                }
            }

            //잔액 데이터 구성 후 출력시각 설정
            printDateTime = DateTimeUtil.getNowDateTime();

            //전송되는 거래일자와 현재일자비교하여 같지않으면 전표입력시간을 가져옴
            if(!mDealdate.toString().equals(printDateTime.subSequence(0, 10))) {

                mTradeDateTime = mDealdate;
                JSONObject js = WebUtil.getJSObjectSQL("SELECT data_created AS dealtime FROM "+ mTblName_Mast
                        +" WHERE dealdate = '"+ mTradeDateTime +"' AND midx= "+ mPrintData.midx);

                if(js != null) {

                    try {
                        String buTime = js.getString("dealtime");
                        SimpleDateFormat sdfSrcTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date dtmDate;
                        try {
                            dtmDate = sdfSrcTime.parse(buTime);

                            SimpleDateFormat simpleDateFormat = null;
                            String oldTrandate = mTradeDateTime;

                            simpleDateFormat= new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
                            String mTime = simpleDateFormat.format(dtmDate);

                            mTradeDateTime =   oldTrandate +" "+ mTime;

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                //영수증 발행 여부 기록
                String sql = "";
                if (mPrintData.midx > 0 && mSharePref.getBoolean("publish_print_receipt", false)) {
                    sql = "UPDATE sale_m AS s SET s.receipt_yn = 1, s.receipt_date = NOW() WHERE s.midx = " + mPrintData.midx;
                    WebUtil.getSqlExec(sql);
                }

                int numCopies = Integer.parseInt(mSharePref.getString("receiptset_pages", "1"));
                int delay = Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5"));

                if (mDeviceKind.contains("spp-r215")) {

                    if (mSharePref.getBoolean("is_use_card_device", false))
                        getCardTradeInfo();

                    printBixolon();

                } else if (mDeviceKind.contains("xpda")) { //XPDA

                    for (int i = 0; i < numCopies; i++) {

                        if (i > 0) Thread.sleep(1000 * delay);

                        printXPDA();
                    }
                } else if (mDeviceKind.toLowerCase().contains("pm500")){

                    printPM500();

                }
                else {  //WOOSIM
                    for (int i = 1; i <= numCopies; i++) {

                        if (mDeviceKind.equals("woosim")) {
                            if (!printContWooSim()) {
                                return false;
                            }
                        } else {
                            if (!printCont()) {
                                return false;
                            }
                        }

                        if (numCopies > 1) Thread.sleep(1000 * delay);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean bResult) {
            super.onPostExecute(bResult);

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

            //프린터 종료
            if (mDeviceKind.equals("woosim")) mPrintService.stop();

            isCardList = false;
        }
    }
    // endregion

    // region Bixolon -------------------------------- Print
    private String[] mBixolonCardResult = new String[10]; // 카드결과 데이터 저장 배열
    // endregion

    // region WooSim Printer Format & Print
    private WoosimManager mPrintService;

    private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath,
                                       String filename) {

        File fileCacheItem = new File(strFilePath + filename);
        OutputStream out = null;

        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    // endregion

}
