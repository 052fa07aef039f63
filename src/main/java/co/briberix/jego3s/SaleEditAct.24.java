package co.briberix.jego3s;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.device.WoosimManager;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.WebUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends Jego3SAppCompatActivity {

    private WoosimManager mPrintService;
    private int mBizMode = 1;   // 구매/판매모드
    private MyApp myapp;
    private SharedPreferences mSharePref;
    private ProgressDialog mProgDiag;
    private String mTblName_Mast = "sale_m";
    private int mMidx;
    private boolean m_ReceiptYn;

    TblCust mTblCust;

    private String mDeviceKind, mDealListNo;

    private class PrintTask extends AsyncTask<String, Void, Boolean> {

        private String mDealdate;
        Boolean useRecvList = true, useBaln = true, isCardList;
        double curBalnAmt;    //외상잔액
        private double recvTot, recvCash, recvCard, recvEtc, recvBankBook, recvDc;
        String printDateTime;   // 전송시각
        private String mTradeDateTime;  // 거래시각
        @Override
        protected Boolean doInBackground(String... dealDate) {
            boolean rst = true;

            JSONArray jsAry;
            String sqlSelect, tbl_baln;   // 테이블에 따라서
            String tbl_mast;
            if (mBizMode == 0) { // 구매
                tbl_baln = "payment";
            } else {
                // 판매
                tbl_baln = "receive";
            }

            if (useRecvList) { // 입금내역 사용
                sqlSelect = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + tbl_baln + " WHERE dealdate = '" + mDealdate + "' AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";
                if(mMidx != -1){
                    sqlSelect = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + tbl_baln + " WHERE dealidx = " + mMidx + " AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";
                }
                jsAry = WebUtil.getJSArraySQL(sqlSelect);
                if (jsAry != null) {
                    try {
                        for (int i = 0; i < jsAry.length(); i++) {
                            String type = jsAry.getJSONObject(i).getString("dealtype");
                            if (type.equals("0")) {
                                recvCash = jsAry.getJSONObject(i).getLong("tot");     // 현금
                            } else if (type.equals("1")) {
                                recvCard = jsAry.getJSONObject(i).getDouble("tot");   // 카드
                            } else if (type.equals("2")) {
                                recvBankBook = jsAry.getJSONObject(i).getDouble("tot"); // 통장
                            } else {
                                recvEtc += jsAry.getJSONObject(i).getDouble("tot");   // 기타
                            }
                            recvDc += jsAry.getJSONObject(i).getDouble("dc");     // DC
                        }
                        recvTot = recvCash + recvCard + recvBankBook + recvEtc; // 입금합계
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            if (useBaln) {
                // 기초잔액
                String basicMonth = myapp.getLastBasicMonth(); // 최종기초월
                String tbl, col;
                if (mBizMode == 1) { // 판매
                    tbl = "sale_d";
                    tbl_mast = "sale_m";
                    col = "begin_recvbl";
                } else { // 구매
                    tbl_mast = "buy_m";
                    col = "begin_arrear";
                    tbl_baln = "payment";
                    tbl = "buy_d";
                }

                curBalnAmt = WebUtil.getSqlResultDouble("SELECT " + col + " FROM customer_begin_balance WHERE ccode = " + mTblCust.code + " AND yyyymm = " + basicMonth);
                String startDate;
                if (!basicMonth.equals("000000")) {
                    startDate = basicMonth.substring(0, 4) + "-" + basicMonth.substring(4, 6) + "-" + "01";
                } else {
                    startDate = "0000-01-01";
                }

                if(mMidx != -1){    // midx 가 있을 경우
                    String misuType = mSharePref.getString("print_misu_type", "");
                    switch (misuType){
                        default: // 오늘거래 미수금 표시 (미수금표시방법)
                            sqlSelect = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM " + tbl + " d INNER JOIN " + tbl_mast + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code + " AND (m.midx <= " + mMidx + " OR m.dealnum <= '" + mDealListNo + "') AND m.dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate  BETWEEN '" + startDate + "' AND DATE_ADD('" + mDealdate + "', interval -1 day)";

                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate = '" + mDealdate + "' AND dealidx <= " + mMidx;

                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate = '" + mDealdate + "' AND dealidx is null AND data_created <= (SELECT data_created FROM " + tbl_mast + " WHERE midx = " + mMidx + ")";
                            try {
                                JSONArray jsArraySQL = WebUtil.getJSArraySQL(sqlSelect);
                                for (int i = 0; i < jsArraySQL.length(); i++) {
                                    JSONObject obj = jsArraySQL.getJSONObject(i);
                                    if (i == 0) {   // 매출합계
                                        curBalnAmt += obj.getDouble("tot");
                                    } else { // 입금합계 (미수금 - 수금액)
                                        curBalnAmt -= obj.getDouble("tot");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case "1": // 어제까지 미수금 표시 호출
                            sqlSelect = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM " + tbl + " d INNER JOIN " + tbl_mast + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code + " AND m.dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate <= '" + mDealdate + "'";

                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate = '" + mDealdate + "' AND dealidx is null AND data_created <= '" + mDealdate + "'";
                            try {
                                JSONArray jsArraySQL = WebUtil.getJSArraySQL(sqlSelect);
                                for (int i = 0; i < jsArraySQL.length(); i++) {
                                    JSONObject obj = jsArraySQL.getJSONObject(i);
                                    if (i == 0) {   // 매출합계
                                        curBalnAmt += obj.getDouble("tot");
                                    } else { // 입금합계 (미수금 - 수금액)
                                        curBalnAmt -= obj.getDouble("tot");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case "2": // 전체미수금 표시
                            sqlSelect = "SELECT IFNULL(SUM(d.tot_amt), 0) tot FROM " + tbl + " d INNER JOIN " + tbl_mast + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code;
                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code;
                            try {
                                JSONArray jsArraySQL = WebUtil.getJSArraySQL(sqlSelect);
                                for (int i = 0; i < jsArraySQL.length(); i++) {
                                    JSONObject obj = jsArraySQL.getJSONObject(i);
                                    if (i == 0) {   // 매출합계
                                        curBalnAmt += obj.getDouble("tot");
                                    } else { // 입금합계 (미수금 - 수금액)
                                        curBalnAmt -= obj.getDouble("tot");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            break;
                    }

                }else{      // midx 가 없으면
                    sqlSelect = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM " + tbl + " d INNER JOIN " + tbl_mast + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code + " AND m.dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                    sqlSelect += " UNION ALL ";
                    sqlSelect += "SELECT IFNULL(SUM(total), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                    try {
                        JSONArray jsArraySQL = WebUtil.getJSArraySQL(sqlSelect);
                        for (int i = 0; i < jsArraySQL.length(); i++) {
                            JSONObject obj = jsArraySQL.getJSONObject(i);
                            if (i == 0) {   // 매출합계
                                curBalnAmt += obj.getDouble("tot");
                            } else { // 입금합계 (미수금 - 수금액)
                                curBalnAmt -= obj.getDouble("tot");
                            }
                        }
                    } catch (Exception e) {
                        sqlSelect = "SELECT SUM(d.tot_amt) tot FROM " + tbl + " d INNER JOIN " + tbl_mast + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code + " AND m.dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                        curBalnAmt += WebUtil.getSqlResultDouble(sqlSelect);

                        // 현재 입금내역 차감
                        sqlSelect = "SELECT SUM(total) tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                        curBalnAmt -= WebUtil.getSqlResultDouble(sqlSelect);
                    }

                }
            }

            printDateTime = DateTimeUtil.getNowDateTime(); // 전송시각과 거래시각이 틀림
            if (!mDealdate.toString().equals(printDateTime.subSequence(0, 10))) {
                mTradeDateTime = mDealdate;
                sqlSelect = "SELECT data_created AS dealtime FROM " + mTblName_Mast + " WHERE dealdate = '" + mTradeDateTime + "' AND midx= " + mMidx;
                JSONObject jsObAry = WebUtil.getJSObjectSQL(sqlSelect);
                if (jsObAry != null) {
                    try {
                        String dealtime = jsObAry.getString("dealtime");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = format.parse(dealtime);
                            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
                            String strTime = sdfTime.format(date);
                            mTradeDateTime = mTradeDateTime + " " + strTime;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 프린트한 영수증의 상태를 업데이트한다.
            try {
                if (mMidx > 0 && mSharePref.getBoolean("publish_print_receipt", false)) {
                    sqlSelect = "UPDATE sale_m AS s SET s.receipt_yn = 1, s.receipt_date = NOW() WHERE s.midx = " + mMidx;
                    WebUtil.getSqlExec(sqlSelect);
                    m_ReceiptYn = true;
                }

                String tempNum = mSharePref.getString("receiptset_pages", "1");
                int repeatcnt = Integer.parseInt(tempNum);
                int delayPrint = Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5"));

                if (mDeviceKind.contains("spp-r215")) { // 빅솔론
                    if (mSharePref.getBoolean("is_use_card_device", false)) {
                        getCardTradeInfo();
                    }
                    printBixolon();
                } else if (mDeviceKind.contains("xpda")) {
                    for (int i = 0; i < repeatcnt; i++) {
                        if (i > 0) {
                            Thread.sleep(1000 * delayPrint);
                        }
                        rst = printXPDA();
                    }
                } else if (mDeviceKind.toLowerCase().contains("pm500")) { // PM500 영수증프린터
                    rst = printPM500();
                } else if (mDeviceKind.contains("PreView")) { // 미리보기
                    rst = printPreView();
                } else { // 우심 및 기타
                    int Cnt = 1;
                    while (Cnt <= repeatcnt) {
                        if(mDeviceKind.equals("woosim")){
                            rst = printContWooSim();
                        }else{
                            rst = printCont();
                        }
                        if (rst) {
                            if (repeatcnt > 1) {
                                Thread.sleep(1000 * delayPrint);
                            }
                        } else {
                            return false;
                        }
                        Cnt += 1;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            if(mDeviceKind.equals("woosim")){ mPrintService.stop();}
            isCardList = false;
        }
    }
}
