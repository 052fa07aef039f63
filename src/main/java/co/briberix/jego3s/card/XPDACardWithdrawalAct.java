/*
 * Shows a stored card approval and lets the user cancel it by sending a cancel-request URI in a
 * VIEW intent, then records the cancellation once a result URI reaches this activity. onCreate
 * takes one of two paths. With the recv extra, it loads the stored approval from the server's
 * approval_details table through getListItemFromSQLDB, or from the local approval_list table, and
 * fills the eight result views. With intent data, it splits the result URI into the positional
 * list mArrayResult and, on result 1, UpdateResult hands off to TaskBxDataSave. That task writes
 * VAN and card-company rows to the server, calls the sql_recv_del.php function for the matching
 * payment or receive row, stores the approval and writes a web log, using MyApp as shared state
 * that it fills and then clears. Its onPostExecute advances the stored trade number, subtracts
 * customer points and closes the screen.
 */
package co.briberix.jego3s.card;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.card.xpda.data.auth.CreditAuthCancelData;
import co.briberix.jego3s.card.xpda.data.auth.IAuthData;
import co.briberix.jego3s.card.xpda.data.service.VanData;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.pub.util.WebLog;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both the approval being shown and, after a result URI arrives, the parsed result values;
 * all of it lives in fields because the async tasks below read and write them.
 */
public class XPDACardWithdrawalAct extends Jego3SAppCompatActivity {

    /**
     * Result views, by initViews ids: 1 auth date, 2 licensee, 3 licensee number, 4 trade number,
     * 5 card number, 6 installment, 7 auth number, 8 sum with separators and the 원 suffix.
     * prePayCancel reads its cancel parameters back from these texts, so they must show the stored
     * approval before the cancel button is used.
     */
    private TextView et_Response1;
    private TextView et_Response2;
    private TextView et_Response3;
    private TextView et_Response4;
    private TextView et_Response5;
    private TextView et_Response6;
    private TextView et_Response7;
    private TextView et_Response8;

    private String mStatus = "";

    private SharedPreferences mPreferences;

    /**
     * Approval fields, filled either from a stored row (getListItemFromLocalDB,
     * getListItemFromSQLDB) or from the result URI in UpdateResult. mAuthDate keeps the compact
     * yyMMddHHmmss form, while mDspAuthDate keeps the yyyy-MM-dd HH:mm:ss display form.
     */
    private String mTradeType;
    private String mLicenseeName;
    private String mLicenseeNumber;
    private String mLicenseeOwner;
    private String mLicenseeAddress;
    private String mLicenseePhone;
    private String mCardName;
    private String mCardNumber;
    private String mInstallment;
    private String mAuthNumber;
    private String mAuthDate;
    private String mCompName;
    private String mCancelFlag;
    private String mSum;
    private String mReceiptNo;
    /**
     * Starts as the card_trade_number preference. The stored-approval paths replace it with the
     * extra and then the row value. TaskBxDataSave.onPostExecute parses it and writes it plus one
     * back to that preference, so it must hold an integer string by then.
     */
    private String mTradeNumber;
    private String mPurchaseName;
    private String mFranchiseNum;
    private Boolean mIsDutyFree;
    private String mDspAuthDate;

    /**
     * Copied from the recv intent extras into MyApp; typeCode defaults to 1 and the others to 0
     * when the extra is absent.
     */
    private double amount;
    private double dc;
    private double fee;
    private double total;
    private int typecode;
    private int subcode;

    private boolean mReissue;

    /**
     * Values of the result URI's records in arrival order, each being the text after the record's
     * first '='. Later code reads them by position: 3 card number, 4 installment, 5 allotment for
     * vanindata, 7 auth date as yyMMddHHmmss, 8 auth number, 9 card name, 10 trade type, 12
     * purchase company, 14 franchise number, 15 card company name.
     */
    private ArrayList<String> mArrayResult;
    /**
     * Raw records of the result URI split on '&'; the first still carries the scheme and path in
     * front of its first key.
     */
    private String[] mCancelResult;

    /**
     * Boxed so it can stay null when neither a stored row nor MyApp supplied a tax mode;
     * getInsertContentValue then puts null into tax_mode.
     */
    private Integer mTaxMode;
    private MyApp myapp;

    private String mMyIP = "";
    private String mMyDeviceName = "";
    private String mMyMAC;
    /**
     * Selects how setServiceDivInfo attaches service data. Only VAN produces request data, and
     * serviceDiv is never reassigned in this class, so every cancel request uses VAN.
     */
    public enum MODE_DIV {VAN, PG};

    private String mScreenType = "";
    
    private final int REQUEST_ENABLE_BT = 1;

    private String mCardDeviceId = "";
    private String mRemarks = "";

    private String TOP_LOGO_IMAGE_PATH ="";
    private String BOTTOM_LOGO_IMAGE_PATH ="";
    private String strPathBackground ="";
    private MODE_DIV serviceDiv = MODE_DIV.VAN;

    /**
     * Parsed from the result= record of the incoming URI; only the value 1 starts UpdateResult and
     * the saving task.
     */
    private int ResultCode = 0;

    /**
     * Deal fields taken from the recv extras and mirrored into MyApp before the stored approval is
     * loaded.
     */
    private String mDealListNo = "";
    private String mDealDate = "";
    private String submemo = "";
    private String bigo = "";

    /**
     * initVariable runs first because it only needs preferences; initViews must come before any
     * setText below. Scanner setup exceptions are caught and ignored, so a scanner failure does
     * not stop the result screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        Intent activityIntent = getIntent();
        setContentView(R.layout.bixolon_card_withdrawal);
        initViews();

        mScreenType = activityIntent.getStringExtra("screenType");

        // Is Scanner 셋팅
        myapp = (MyApp)getApplication();
        // The scanner is chosen by device name first, and the configured scanner kind must then
        // agree. For example, a device whose name contains xpda but whose scanner kind is PM500
        // initialises no scanner.
        if (myapp.isUseScanner()) {
            try {
                if (TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();
                if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                    if (myapp.getScannerKind().equals("XPDA"))MyApp.mXPDAScanner.InitObject();
                } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                    if (myapp.getScannerKind().equals("PM500"))PM500ScannerUtill.InitObject();
                } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                    if (myapp.getScannerKind().equals("PM90"))PM90ScannerUtill.InitObject();
                }
            } catch (Exception e) {

            }
        }


        mReceiptNo= activityIntent.getStringExtra("receiptno");

        LinearLayout llVanResultLayout = (LinearLayout) findViewById(R.id.bixolon_result);
        // The recv flag separates opening a stored approval from handling an intent that carries a
        // result URI.
        boolean intFromCardResult = activityIntent.getBooleanExtra("recv",false);
        if (intFromCardResult) {

            mTradeNumber = activityIntent.getStringExtra("tradeno");
            mDealListNo =  activityIntent.getStringExtra("dealListNo");
            mDealDate =  activityIntent.getStringExtra("dealdate");
            submemo =  activityIntent.getStringExtra("submemo");
            bigo =  activityIntent.getStringExtra("bigo");
            mMyMAC =  activityIntent.getStringExtra("mMyMAC");
            mMyDeviceName =  activityIntent.getStringExtra("mMyDeviceName");
            mMyIP =  activityIntent.getStringExtra("mMyIP");
            typecode = activityIntent.getIntExtra("typeCode",1);
            subcode = activityIntent.getIntExtra("subcode",0);
            String ccode =  activityIntent.getStringExtra("ccode");
            amount = activityIntent.getDoubleExtra("amount",0);
            fee =  activityIntent.getDoubleExtra("fee",0);
            total =  activityIntent.getDoubleExtra("total",0);
            dc = activityIntent.getDoubleExtra("dc",0);
            
            // Mirrored into MyApp, the shared state read by other card code; TaskBxDataSave later
            // overwrites these values from the server row and then clears them.
            myapp.setDealListNo(mDealListNo);
            myapp.setDealDate(mDealDate);
            myapp.setSubMemo(submemo);
            myapp.setBigo(bigo);
            myapp.setMyMAC(mMyMAC);
            myapp.setmMyDeviceName(mMyDeviceName);
            myapp.setIP(mMyIP);
            myapp.setCCode(ccode);
            myapp.setTypeCode(typecode);
            myapp.setSubCode(subcode);
            myapp.setCardAmount(amount);
            myapp.setCardDC(dc);
            myapp.setCardFee(fee);
            myapp.setCardTotal(total);

            // Above version 19, approvals live on the server, so the row is fetched asynchronously
            // and onCreate returns here; that task's onPostExecute fills the views. Older versions
            // read local SQLite synchronously and fall through to the setText calls below.
            if (myapp.getDbVersion() > 19) {
                // 화면 표시는 조회 완료 후 getListItemFromSQLDB에서 처리
                new getListItemFromSQLDB().execute();
                return;
            } else {
                getListItemFromLocalDB();
            }

        }
        else{
            // With neither recv nor data, no approval is loaded; the views below then show empty
            // text, and the sum falls back to MyApp's stored value.
            if (activityIntent.getData() != null) {

                Uri uri = activityIntent.getData();
                String queryInfo = uri.getQuery();
                mArrayResult = new ArrayList<String>();
                if (uri != null) {
                    myapp.makeXPDACardLog(1,1,queryInfo);
                    String szResult = uri.toString();
                    // Every non-empty record adds its text after the first '=' to mArrayResult, so
                    // positions depend on the order of the URI's parameters. A record without '='
                    // is added whole, because indexOf returns -1 and the substring then starts at
                    // 0.
                    mCancelResult = szResult.split("\\&");
                    for (String szRecord : mCancelResult) {
                        if(TextUtils.isEmpty(szRecord) == false) {
                            int nIndex = szRecord.indexOf("=");
                            String szResultData = szRecord.substring(nIndex + 1, szRecord.length());
                            mArrayResult.add(szResultData);
                        }

                        // A record that is exactly result=1 yields ResultCode 1. replaceAll
                        // removes only the key, so any other text left in the record reaches
                        // parseInt.
                        if(szRecord.contains("result=") == true) {
                            ResultCode = Integer.parseInt(szRecord.replaceAll("result=", ""));
                        }

                        // Any record containing message, with non-empty text after message= is
                        // removed, shows that text in a payment-failure dialog. The loop keeps
                        // going, so the result record is still evaluated.
                        if(szRecord.contains("message")){
                            String strErr = szRecord.replaceAll("message=","");
                            if(TextUtils.isEmpty(strErr)==false){
                                final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                                builder.setTitle("결제 실패 알림");
                                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.setMessage(strErr);
                                builder.show();

                            }


                        }
                    }

                    // Only result 1 saves the cancellation. The sum comes from MyApp, where
                    // getListItemFromSQLDB stores it when an approval is loaded.
                    if(ResultCode==1) {
                        mSum = myapp.getSumInXPDA();
                        UpdateResult();
                    }
                }
            }
        }
        et_Response1.setText(mDspAuthDate);
        et_Response2.setText(mLicenseeOwner);
        et_Response3.setText(mLicenseeNumber);
        et_Response4.setText(mTradeNumber);
        et_Response5.setText(mCardNumber);
        et_Response6.setText(mInstallment);
        et_Response7.setText(mAuthNumber);
        // The sum must be a plain integer string for Integer.parseInt; for example, 15000 is shown
        // as 15,000원.
        if(TextUtils.isEmpty(mSum) == true) {
            et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(myapp.getSumInXPDA()))) + "원");
        }
        else{
            et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
        }
    }

    /**
     * Turns mArrayResult into the approval fields, reads the remarks for the auth number, then
     * starts TaskBxDataSave. It runs on the main thread during onCreate and must follow the URI
     * parse, because it reads positions 3 to 14 directly.
     */
    private void UpdateResult(){
        String AuthDate = ConvertDateTime(et_Response1.getText().toString());
        mTradeType=mArrayResult.get(10);
        mInstallment=mArrayResult.get(4);
        // Non-digits are stripped, so a stored 15,000 becomes 15000.
        mSum = myapp.getSumInXPDA().replaceAll("[^0-9]", "");;
        mAuthNumber=mArrayResult.get(8);
        mAuthDate=AuthDate;
        mCompName=mPreferences.getString("business_registration_Name","");;
        mLicenseeNumber=mPreferences.getString("business_registration_number","");;
        mCardNumber=mArrayResult.get(3);
        mLicenseeOwner=mPreferences.getString("business_registration_Ceo","");;
        String authDate = mArrayResult.get(7);
        // Twelve digits YYMMDDhhmmss become 20YY-MM-DD hh:mm:ss. A shorter value throws inside
        // substring, and the current time is used instead.
        try {
            // !!!주의 Version의 DB는 무조건 20을 붙여야함
            mDspAuthDate = "20" + authDate.substring(0,2) + "-" + authDate.substring(2, 4) + "-" + authDate.substring(4, 6) + " " + authDate.substring(6, 8) + ":" + authDate.substring(8, 10) +":" + authDate.substring(10, 12);
        } catch (Exception e) {
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            mDspAuthDate = sdfNow.format(new Date()).toString();
        }
        // Converted back to yyMMddHHmmss, which replaces the value assigned above from the view
        // text and matches the compact form the stored-row paths derive.
        mAuthDate = ConvertDateTime(mDspAuthDate);

        // MyApp's tax mode is used once: it is copied and reset to -1, so a second read finds -1
        // and keeps the current mTaxMode.
        if(myapp.getTaxMode() > -1) {
            mTaxMode = myapp.getTaxMode();
            myapp.SetTaxmodeInXPDA(-1);
        }

        mCardName = mArrayResult.get(9);
        mFranchiseNum = mArrayResult.get(14);
        mPurchaseName = mArrayResult.get(12);

        // get() blocks the main thread until the remarks query returns; any exception leaves
        // mRemarks as an empty string.
        try {
            mRemarks = new GetRemarks().execute().get();
        } catch (Exception e){

        }

        // The save runs asynchronously, and onCreate goes on to fill the views in the meantime.
        new TaskBxDataSave().execute();
    }

    /**
     * Reformats yyyy-MM-dd HH:mm:ss text into the compact yyMMddHHmmss form. Text that does not
     * parse gives an empty string instead of a ParseException reaching the caller.
     */
    private String ConvertDateTime(String datetime)
    {
        String AuthDate="";
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date dateTime = format.parse(datetime);
            SimpleDateFormat format1 = new SimpleDateFormat("yyMMddHHmmss");
            AuthDate = format1.format(dateTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return AuthDate;
    }

    /**
     * Persists a successful cancellation. Each doInBackground step is a blocking server call, run
     * in order because later steps read what earlier ones produced: the card company code, the
     * highest vanindata code and the payment row copied into MyApp. The result is always 1;
     * onPostExecute then does the local insert, the trade-number increment and the point
     * deduction, and closes the activity.
     */
    private class TaskBxDataSave extends AsyncTask<Void, Void, Integer> {

        /**
         * Code taken from between the brackets of the matched credit-card entry by
         * existCardCompany and written as vanoutdata.outcom; it stays empty when no entry matches.
         */
        private String mCardCompanyCode = "";
        /**
         * Field initialisers run when UpdateResult constructs the task, before doInBackground
         * overwrites and then clears MyApp's customer code.
         */
        private String mCcode = myapp.getCCode(); // 저장이 지우기 전의 거래처코드 (포인트 차감용)
        private ApprovalListDB mSQLDBManger;
        private DBManager mDbManager;

        /**
         * Error numbers stored in mErrNum when a server step does not answer with [ok]; the task
         * still runs every later step and returns 1.
         */
        private final int ERR_ENCRYPT_SIGN = 0;
        private final int ERR_HASHTABLE = 1;
        private final int ERR_RESULT_PARSE = 2;
        private final int ERR_INSERT_VANOUT = 3;
        private final int ERR_INSERT_CRCARDS = 4;
        private final int ERR_UPDATE_CRCARDS = 5;

        private int mErrNum = -1;

        private String slip_data_created = null;

        @Override
        protected void onPreExecute() {

        }

        /**
         * vanindata is inserted before makeInsertVanoutQuery reads MAX(code) from it. The
         * card-company lookup must also set mCardCompanyCode before the vanoutdata query is built.
         */
        @Override
        protected Integer doInBackground(Void... params) {

            insertVanLog();

            WebUtil.getSqlExec(makeInsertVaninQuery());
            boolean bExistCardCompuny = false;
            bExistCardCompuny = existCardCompany();
            // When the card company is not found, a credit_card row is inserted, the cached list
            // is reloaded from the server, and the lookup runs again so mCardCompanyCode can take
            // the new entry's code.
            if( bExistCardCompuny == false){
                String strResultQuery = WebUtil.getSqlExec(makeInsertCrcardQuery());;
                if(strResultQuery.startsWith("[ok]") == false){
                    mErrNum = ERR_UPDATE_CRCARDS;
                }
                if(updateCreditCards()==false){
                    mErrNum = ERR_INSERT_CRCARDS;
                }
                existCardCompany();
            }
            String strResult = WebUtil.getSqlExec(makeInsertVanoutQuery());
            if(strResult.startsWith("[ok]") == false){
                mErrNum = ERR_INSERT_VANOUT;
            }

            JSONArray recvArray = null;

            // The payment or receive row for this approval is found by its remarks column holding
            // the auth number. Biz mode 1 selects the receive table; any other mode selects
            // payment.
            String sourceQuery = "SELECT * FROM payment WHERE remarks = '" + escapeSql(mAuthNumber) + "'";

            if(myapp.getBxBizmode().equals("1")){
                sourceQuery = "SELECT * FROM receive WHERE remarks = '" + escapeSql(mAuthNumber) + "'";
            }

            recvArray = WebUtil.getJSArraySQL(sourceQuery);

            // Only the first matching row is used, and its values go into MyApp for the server
            // call and the web log below. A JSON error leaves the MyApp fields that were not yet
            // set at their earlier values.
            if (recvArray != null) {
                try {
                    JSONObject result_rows = recvArray.getJSONObject(0);
                    myapp.setDealListNo(result_rows.getString("dealidx"));
                    myapp.setDealDate(result_rows.getString("dealdate"));
                    myapp.setSubMemo(result_rows.getString("submemo"));
                    myapp.setBigo(result_rows.getString("remarks")); // 거래코드
                    // Fills the device name and clears IP and MAC before they are copied into
                    // MyApp.
                    getCurrentIP();
                    myapp.setMyMAC(mMyMAC);
                    myapp.setmMyDeviceName(mMyDeviceName);
                    myapp.setIP(mMyIP);
                    myapp.setCCode(result_rows.getString("ccode"));
                    myapp.setTypeCode(result_rows.getInt("dealtype"));
                    myapp.setSubCode(result_rows.getInt("subcode"));
                    myapp.setCardAmount(result_rows.getDouble("amount"));
                    myapp.setCardDC(result_rows.getDouble("dc"));
                    myapp.setCardFee(result_rows.getDouble("fee"));
                    myapp.setCardTotal(result_rows.getDouble("total"));
                    myapp.setBxRecvCode(result_rows.getString("nidx"));
                    slip_data_created = result_rows.getString("data_created");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The server function receives the biz mode and the row's nidx, stored above as the
            // receive code. A reply other than [ok] only shows a retry toast, and the task goes
            // on.
            String result1 = WebUtil.getSqlFunc("sql_recv_del.php", new String[]
                    { myapp.getBxBizmode(), myapp.getBxRecvCode() } );

            if (result1.startsWith("[ok]") == false) {
                MJToast.Show(getApplicationContext(), "다시 시도해주세요");
            }

            // Above version 19, the approval row goes to the server through ApprovalListDB; older
            // versions insert it into local SQLite in onPostExecute through vanApproval.
            if (myapp.getDbVersion() > 19) {
                mSQLDBManger = new ApprovalListDB();
                mSQLDBManger.insertQuery(getInsertContentValue(), myapp.getEmpCode());
            }

            boolean bUseSlipLog = myapp.getUseSlipLog();

            // The payment or receive log is chosen by the same biz mode as the table lookup above.
            // Any exception while building the log, such as a receive code that is not an integer,
            // is caught and also skips the MyApp reset below.
            try {
                // Add Web log...

                WebLog webLog = new WebLog(myapp, new WebLog.OnResultListener() {
                    @Override
                    public void OnResult(WebLog sender, String result, Object[] result_rows) {
                        // Shows an alert when the log write does not answer [ok].
                        if (result.startsWith("[ok]") != true) {
                            new AlertDialog.Builder(XPDACardWithdrawalAct.this)
                                    .setTitle("알림")
                                    .setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
                                    .setPositiveButton("확인", null)
                                    .show();
                        }
                    }
                });

                if (myapp.getBxBizmode().equals("0"))
                    webLog.writePaymentLog("2", Integer.parseInt(myapp.getBxRecvCode()),
                            myapp.getCCode(), Double.toString(myapp.getCardAmount()), Double.toString(myapp.getCardDC()),
                            Double.toString(myapp.getCardFee()), Integer.toString(myapp.getTypeCode()),
                            Integer.toString(myapp.getSubCode()), myapp.getDealListNo(), myapp.getDealDate(),
                            "",myapp.getSubMemo(),  Double.toString(0), Double.toString(0), myapp.getBigo(),
                            Double.toString(myapp.getCardTotal()), myapp.getmDeviceName(), myapp.getMyMAC(), myapp.getIP(),
                            "", slip_data_created,null);
                else
                    webLog.writeReceiveLog("2", Integer.parseInt(myapp.getBxRecvCode()),
                            myapp.getCCode(), Double.toString(myapp.getCardAmount()), Double.toString(myapp.getCardDC()),
                            Double.toString(myapp.getCardFee()), Integer.toString(myapp.getTypeCode()),
                            Integer.toString(myapp.getSubCode()), myapp.getDealListNo(), myapp.getDealDate(),
                            "",myapp.getSubMemo(), Double.toString(0), Double.toString(0), myapp.getBigo(),
                            Double.toString(myapp.getCardTotal()), myapp.getmDeviceName(), myapp.getMyMAC(), myapp.getIP(),
                            "", slip_data_created,null);

                // 작업완료 후 0으로 셋팅
                myapp.setDealListNo("");
                // Leaves MyApp's deal fields empty or zero once the log is written, so code that
                // reads them afterwards does not see this cancelled deal.
                myapp.setDealDate("");
                myapp.setSubMemo("");
                myapp.setBigo("");
                myapp.setMyMAC("");
                myapp.setmMyDeviceName("");
                myapp.setIP("");
                myapp.setCCode("");
                myapp.setTypeCode(0);
                myapp.setSubCode(0);
                myapp.setCardAmount(0);
                myapp.setCardDC(0);
                myapp.setCardFee(0);
                myapp.setCardTotal(0);
            } catch (Exception ex) {

            }

            return 1;
        }

        /**
         * Searches MyApp's cached entries, each of the form [nidx] name, for the card company at
         * position 15, and keeps the bracketed code of the last entry that contains the name. A
         * four-character name containing 카드 is searched as is. Any other name is first reduced by
         * removing 카드사, 카드 and spaces from the untrimmed value. Example: entry [7] ABC with value
         * ABC카드 (five characters) reduces to ABC, matches and sets the code to 7. A null cache
         * returns false, and a name reduced to empty text matches every entry.
         */
        private boolean existCardCompany() {
            boolean bResult = false;
            String cardName = "";

            String[] card_creditccards = myapp.getCreditCards();

            if(card_creditccards == null) {
                return false;
            }

            cardName = mArrayResult.get(15).trim();

            if(cardName.length() == 4) {
                if (cardName.contains("카드") == true) {
                    for (int index = 0; card_creditccards.length > index; index++) {
                        if (card_creditccards[index].contains(cardName) == true) {
                            int fromIdx = card_creditccards[index].indexOf("[");
                            int toIdx = card_creditccards[index].indexOf("]");
                            mCardCompanyCode = card_creditccards[index].substring(fromIdx + 1, toIdx);
                            bResult = true;
                        }
                    }
                } else {
                    cardName = cardName.replace(cardName, mArrayResult.get(15)).replace("카드사", "").replace("카드", "").replace(" ", "");

                    for (int index = 0; card_creditccards.length > index; index++) {
                        if (card_creditccards[index].contains(cardName) == true) {
                            int fromIdx = card_creditccards[index].indexOf("[");
                            int toIdx = card_creditccards[index].indexOf("]");
                            mCardCompanyCode = card_creditccards[index].substring(fromIdx + 1, toIdx);
                            bResult = true;
                        }
                    }
                }
            } else {
                cardName = cardName.replace(cardName, mArrayResult.get(15)).replace("카드사", "").replace("카드", "").replace(" ", "");

                for (int index = 0; card_creditccards.length > index; index++) {
                    if (card_creditccards[index].contains(cardName) == true) {
                        int fromIdx = card_creditccards[index].indexOf("[");
                        int toIdx = card_creditccards[index].indexOf("]");
                        mCardCompanyCode = card_creditccards[index].substring(fromIdx + 1, toIdx);
                        bResult = true;
                    }
                }
            }

            return bResult;
        }


        /**
         * Inserts the purchase company name from position 12 as a credit_card row with biztype 1,
         * with the current employee recorded as both creator and updater.
         */
        private String makeInsertCrcardQuery() {
            String strQuery =
                    "INSERT INTO credit_card (ocode, biztype, name, data_created, data_creator, data_updater) " +
                            "VALUES (" + myapp.getOfcCode() + ", 1, '" + escapeSql(mArrayResult.get(12)) + "',NOW()," + myapp.getEmpCode() + "," + myapp.getEmpCode() + ");";

            return strQuery;
        }

        /**
         * Rebuilds MyApp's card cache from credit_card rows with hidden=0, ordered by name, each
         * formatted as [nidx] name. A failed query or any JSON error returns false and leaves the
         * old cache in place.
         */
        private boolean updateCreditCards(){

            String sqlResult = "SELECT nidx, name FROM credit_card WHERE hidden=0 ORDER BY name";

            JSONArray recvArray = WebUtil.getJSArraySQL(sqlResult);
            if (recvArray == null) {
                return false;
            }
            final String[] ccArray_id = new String[recvArray.length()];

            for(int i = 0; i < recvArray.length(); i++){
                try {
                    ccArray_id[i] =  "[" + recvArray.getJSONObject(i).getString("nidx") + "] " +  recvArray.getJSONObject(i).getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            myapp.setCreditCards(ccArray_id);
            return true;
        }

        // VAN 로그 기록을 보낸다.
        private void insertVanLog() {
            // Posts the auth number from position 8 with a fixed approval type and app code to the
            // VAN log endpoint; the response is not read.
            String strURL = "http://app.example/manage/vanLogProcess.php";
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("dpt_no","" ));
            params.add(new BasicNameValuePair("appv_no", mArrayResult.get(8)));
            params.add(new BasicNameValuePair("appv_type", "IC"));
            params.add(new BasicNameValuePair("app_code", "088"));

            WebUtil.getResposeToString(strURL, params);
        }

        /**
         * vanoutdata INSERT 쿼리를 만든다.
         */

        private String makeInsertVanoutQuery() {
            // agreeweek takes the highest vanindata code, read after this task has run the
            // vanindata insert; a failed read leaves it empty. response is fixed at 0000, and the
            // deal date and time come from the database clock.
            String lastCode = "";
            JSONArray recvArray = null;

            try {
                recvArray = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata");
                if (recvArray != null) {
                    JSONObject result_rows = recvArray.getJSONObject(0);
                    lastCode = result_rows.getString("MAX(code)");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();

            }

            // Built from the displayed date text; ConvertDateTime gives an empty string if that
            // text is not in yyyy-MM-dd HH:mm:ss form.
            String authDate = ConvertDateTime(et_Response1.getText().toString());
            String ocode = myapp.getOfcCodeStr();
            String dealidx;

            dealidx = myapp.getBxDeallistNo();

            String authNo = mArrayResult.get(8);
            String stMemno = mArrayResult.get(14);
            String stMemCom = mArrayResult.get(12);
            String tradeNo = mTradeNumber;
            
            String strItem = "INSERT INTO vanoutdata (ocode, dealidx, response, agreedate, agreeweek, agreeno, outcom, memno, memcom, tradeno, dealdate, dealtime) " +
                    "VALUES ("+myapp.getOfcCodeStr()+" , '"+ escapeSql(myapp.getBxDeallistNo())+"', '0000', '"+escapeSql(authDate)+"', '"+escapeSql(lastCode)+"', '"+ escapeSql(mArrayResult.get(8)) +"', '"+escapeSql(mCardCompanyCode)+"', '"+
                    escapeSql(mArrayResult.get(14))+"', '"+escapeSql(mArrayResult.get(12))+"', '"+escapeSql(mTradeNumber)+"', DATE_FORMAT(NOW(), '%Y-%m-%d'), DATE_FORMAT(NOW(), '%H:%i:%s'))";

            return strItem;
        }

        /**
         * vanindata INSERT 쿼리를 만든다.
         */

        private String makeInsertVaninQuery() {
            // The sum from MyApp is placed unquoted as price, so it must be a plain number.
            // dealidx holds the trade number, and agreedate keeps the raw yyMMddHHmmss value from
            // position 7.
            String strItem = "INSERT INTO vanindata (ocode, dealidx, cashcard, sno, danno, cardgu, cardno, yearmon, price, allot, agreeno, agreedate, dealdate, dealtime,vat) " +
                    "VALUES ("+myapp.getOfcCodeStr()+" , '"+ escapeSql(mTradeNumber)+"', '1', '', '', 'A', '"+escapeSql(mArrayResult.get(3))+"', '',  "+myapp.getSumInXPDA()+" , '"+ escapeSql(mArrayResult.get(5))+"', '"+escapeSql(mArrayResult.get(8))+"', '"+escapeSql(mArrayResult.get(7))+"', DATE_FORMAT(NOW(), '%Y-%m-%d'),DATE_FORMAT(NOW(), '%H:%i:%s'),1)";

            return strItem;
        }

        /**
         * Only databases at version 19 or below keep approvals in local SQLite; newer versions
         * were written in doInBackground.
         */
        private void vanApproval(int nType) {
            if (myapp.getDbVersion() <= 19) {
                mDbManager = new DBManager(XPDACardWithdrawalAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
                mDbManager.open();
                mDbManager.insertQuery("approval_list", getInsertContentValue());
                mDbManager.close();
            }
        }

        /**
         * Runs on the main thread. The local insert comes first, then the trade number advances:
         * 41 stores 42, and mTradeNumber is read back as 42. The point deduction blocks until it
         * finishes, with exceptions ignored, before finish() closes the screen.
         */
        @Override
        protected void onPostExecute(Integer integer) {

            vanApproval(0x01);

            // 현재 설정되어있는 거래 번호 1 증가
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(XPDACardWithdrawalAct.this).edit();
            editor.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1);
            editor.commit();
            // 거래 번호 갱신
            mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 0x01));

            try {
                // Uses the customer code captured when the task was built, because doInBackground
                // has already cleared MyApp's copy.
                new DeleteCustomersPoint().execute(mCcode).get();

            } catch (Exception e){

            }

            finish();
        }

        /**
         * Builds the approval row for both storage paths. Empty licensee preferences fall back to
         * MyApp's office data, and those fallbacks are committed to preferences. Position 7 must
         * hold at least twelve characters, since this method has no fallback date.
         */
        private ContentValues getInsertContentValue() {
            ContentValues addValues = new ContentValues();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            Date date = new Date();
            String currentTime = dateFormat.format(date);

            String licensee_number = mPreferences.getString("business_registration_number","");
            String licensee_name = mPreferences.getString("business_registration_Name","");
            String licensee_owner = mPreferences.getString("business_registration_Ceo","");;
            String licensee_address = mPreferences.getString("business_registration_Address","");;
            String licensee_phone = mPreferences.getString("business_registration_Tel","");;

            addValues.put("trade_number", mTradeNumber);

            SharedPreferences.Editor editor = mPreferences.edit();

            if (licensee_number.equals("")) {
                editor.putString("business_registration_number",myapp.getOfcSn());
                licensee_number = myapp.getOfcSn();
            }
            if (licensee_name.equals("")) {
                editor.putString("business_registration_Name",myapp.getOfcName());
                licensee_name = myapp.getOfcName();
            }
            if (licensee_owner.equals("")) {
                editor.putString("business_registration_Ceo",myapp.getOfcCeo());
                licensee_owner = myapp.getOfcCeo();
            }
            if (licensee_address.equals("")) {
                editor.putString("business_registration_Address",myapp.getOfcAddr());
                licensee_address = myapp.getOfcAddr();
            }
            if (licensee_phone.equals("")) {
                editor.putString("business_registration_Tel",myapp.getOfcTel());
                licensee_phone = myapp.getOfcTel();
            }
            editor.commit();

            String authDate = mArrayResult.get(7);
            String formatAuthDate = "20" + authDate.substring(0,2) + "-" + authDate.substring(2, 4) + "-" + authDate.substring(4, 6) + " " + authDate.substring(6, 8) + ":" + authDate.substring(8, 10) +":" + authDate.substring(10, 12);

            addValues.put("licensee_name", licensee_name); //상호
            addValues.put("licensee_number", licensee_number); //사업자번호
            addValues.put("licensee_owner", licensee_owner); //대표자
            addValues.put("licensee_address", licensee_address); // 주소
            addValues.put("licensee_phone", licensee_phone); //전화
            // trade_type is fixed to the credit-card cancellation label, and cancel_flag repeats
            // the auth number, so every row built here is marked as a cancellation.
            addValues.put("trade_type", "신용카드취소"); //거래종류
            addValues.put("card_name", mArrayResult.get(9)); //카드명
            addValues.put("card_number", mArrayResult.get(3)); //카드번호
            addValues.put("installment", mArrayResult.get(4)); //할부
            addValues.put("auth_number", mArrayResult.get(8)); //승인번호
            addValues.put("auth_date", formatAuthDate); //승인일자
            addValues.put("card_comp", mArrayResult.get(12)); //매입사
            addValues.put("cancel_flag", mArrayResult.get(8)); //승인번호
            addValues.put("auth_sum", myapp.getSumInXPDA()); //승인금액
            addValues.put("franchise_number", mArrayResult.get(14)); //가맹점번호
            addValues.put("tax_mode", mTaxMode);
            addValues.put("remarks", mRemarks);

            return addValues;
        }

    }

    /**
     * Click handler for image buttons; only the back button id acts, closing the screen without
     * sending a cancel request.
     */
    public void onImageButtonClicked(View v) {
        switch (v.getId()) {
            case R.id.approval_result_back:
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Reads the preference values used before any approval is loaded. The trade number defaults to
     * 1, and the card device id used in setServiceDivInfo defaults to empty text.
     */
    private void initVariable() {
        myapp = (MyApp)getApplication();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTradeNumber =Integer.toString(mPreferences.getInt("card_trade_number", 1));
        mLicenseeName = mPreferences.getString("business_registration_Name","");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo","");
        mLicenseeAddress = mPreferences.getString("business_registration_Address","");
        mLicenseePhone = mPreferences.getString("business_registration_Tel","");
        mLicenseeNumber = mPreferences.getString("business_registration_number","");
        mCardDeviceId = mPreferences.getString("card_device_id","");

    }

    /**
     * Binds the eight result views in the order listed on the field declarations.
     */
    private void initViews() {
        et_Response1 = (TextView) findViewById(R.id.approval_result_auth_date);
        et_Response2 = (TextView) findViewById(R.id.approval_result_licensee_name);
        et_Response3 = (TextView) findViewById(R.id.approval_result_licensee_number);
        et_Response4 = (TextView) findViewById(R.id.approval_result_trade_number);
        et_Response5 = (TextView) findViewById(R.id.approval_result_card_number);
        et_Response6 = (TextView) findViewById(R.id.approval_result_installment);
        et_Response7 = (TextView) findViewById(R.id.approval_result_auth_number);
        et_Response8 = (TextView) findViewById(R.id.approval_result_sum);
    }


    // 3자리수 마다 , 넣기
    private String makeStringComma(String str) {

        // Existing commas are removed first, so 1,234,567 and 1234567 both give 1,234,567. Empty
        // input gives empty text, and any other non-digit makes Long.parseLong throw.
        str = str.replaceAll(",", "");

        if (str.length() == 0)
            return "";
        long value = Long.parseLong(str);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    /**
     * Only the cancel button id acts, starting prePayCancel.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.approval_result_cancel:
                prePayCancel();
                break;
            default:
                break;
        }
    }

    /**
     * 승인 취소 요청 URI로 결제 앱을 호출한다.
     */
    private void prePayCancel() {
        // Builds the cancel request from the view texts rather than the fields, so the screen must
        // already show the stored approval.
        Map<String, String> paramMap = new HashMap<String, String>();
        String strTradeType = ConvertTrandType();
        String AuthCancelDate = et_Response1.getText().toString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The displayed date becomes yyMMdd for TX_DT; text that does not parse sends an empty
        // date.
        try
        {
            Date DateValue = format.parse(AuthCancelDate);
            SimpleDateFormat format1 = new SimpleDateFormat("yyMMdd");

            AuthCancelDate = format1.format(DateValue);
        }
        catch (ParseException e)
        {
            AuthCancelDate = "";
            e.printStackTrace();
        }



        // Only the digits of the displayed sum are sent, so 15,000원 becomes 15000.
        String TotalAmount = et_Response8.getText().toString().replaceAll("[^0-9]", "");
        paramMap.put(IAuthData.KEYS.APP_NO.name(),  et_Response7.getText().toString());	// 원거래 승인번호
        paramMap.put(IAuthData.KEYS.TOT_AMT.name(), TotalAmount);									// 승인 금액
        paramMap.put(IAuthData.KEYS.TX_DT.name(), AuthCancelDate);									// 승인 일자
        paramMap.put(IAuthData.KEYS.INS_MON.name(),  et_Response6.getText().toString());	// 할부 개월
        paramMap.put(IAuthData.KEYS.TRADE_TYPE.name(), strTradeType + "");							// 거래 구분값
        paramMap.put(IAuthData.KEYS.CARD_NO.name(), et_Response5.getText().toString());	// 카드 번호
        paramMap.put(IAuthData.KEYS.CC_NAME.name(), mCardName); 								// 카드 별칭
        // A random UUID cut to 18 characters serves as the unique key: eight hex digits, a hyphen,
        // four hex digits, a hyphen and four more.
        String uniqueID = UUID.randomUUID().toString();
        uniqueID = uniqueID.substring(0,18);
        paramMap.put(IAuthData.KEYS.UNIQUE_KEY.name(), uniqueID);									// 거래 고유번호
        // setServiceDivInfo returns null for any mode but VAN, which leads to the toast branch.
        IAuthData authData = setServiceDivInfo( new CreditAuthCancelData(paramMap,0));
        if(authData != null) {
            Uri uri = authData.getUri();

            myapp.makeXPDACardLog(1,0,uri.toString());

            // The screen type is kept in a static field before the URI is launched and this
            // activity finishes.
            MyApp.screenType = mScreenType;

            startActivity(getUriIntent(uri));

            finish();
        }
        else{
            MJToast.Show(getApplicationContext(),"앱을 호출 할 수 없습니다. 데이터를 확인해주세요.");
        }

    }

    /**
     * Maps the stored trade type to the request code: a type containing 카드 gives 30, and anything
     * else gives an empty string.
     */
    private String ConvertTrandType() {
        String strResult = "";
        if(mTradeType.contains("카드"))
            strResult = "30";
        return strResult;
    }

    /**
     * ACTION_VIEW with the BROWSABLE and DEFAULT categories lets an app that declares the URI's
     * scheme receive the request.
     */
    public Intent getUriIntent (Uri buildedUri)
    {
        Intent intent;
        intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(buildedUri);
        return intent;
    }

    /**
     * Attaches the card device id and licensee number as VAN data; any other mode returns null.
     */
    private IAuthData setServiceDivInfo(IAuthData input) {
        switch(serviceDiv) {
            case VAN:
                return input.setVANData(new VanData(mCardDeviceId, mLicenseeNumber));
        }
        return null;
    }

    /**
     * Reads the approval matching the auth_number and trade_number extras from local
     * approval_list. Only exactly one row counts; otherwise a toast is shown and false is
     * returned. The cursor and database are closed in finally, even when a column read throws.
     */
    private boolean getListItemFromLocalDB() {

        String authNumber = getIntent().getStringExtra("auth_number");
        mTradeNumber = getIntent().getStringExtra("trade_number");
        mReissue = getIntent().getBooleanExtra("reissue",false);
        String query = "SELECT * FROM approval_list " + "WHERE (auth_number = '" + authNumber + "'" + " ) AND (trade_number = '" + mTradeNumber + "'" + " )";       // 조건절

        DBManager dbManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);

        dbManager.open();
        Cursor mCursor = dbManager.selectQuery(query);
        boolean ExistData = true;
        try {
        if (mCursor.getCount() == 1) {
            mCursor.moveToFirst();

            mTradeType = mCursor.getString(mCursor.getColumnIndex("trade_type"));
            mLicenseeName = mCursor.getString(mCursor.getColumnIndex("licensee_name"));
            mLicenseeNumber = mCursor.getString(mCursor.getColumnIndex("licensee_number"));
            mLicenseeOwner = mCursor.getString(mCursor.getColumnIndex("licensee_owner"));
            mLicenseeAddress = mCursor.getString(mCursor.getColumnIndex("licensee_address"));
            mLicenseePhone = mCursor.getString(mCursor.getColumnIndex("licensee_phone"));
            // tax_mode 0 marks duty-free; the same column is read as an int below and pushed to
            // MyApp.
            mIsDutyFree = mCursor.getString(mCursor.getColumnIndex("tax_mode")).equals("0");
            mReceiptNo = mCursor.getString(mCursor.getColumnIndex("card_number"));

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

            // 가맹점 정보가 없을 경우 앱에 저장된 사업장 정보를 가져옴
            if (mLicenseeNumber.equals("")) {
                editor.putString("business_registration_number",myapp.getOfcSn());
                mLicenseeNumber = myapp.getOfcSn();
            }

            if (mLicenseeName.equals("")) {
                editor.putString("business_registration_Name",myapp.getOfcName());
                mLicenseeName = myapp.getOfcName();
            }
            if (mLicenseeOwner.equals("")) {
                editor.putString("business_registration_Ceo",myapp.getOfcCeo());
                mLicenseeOwner = myapp.getOfcCeo();
            }
            if (mLicenseeAddress.equals("")) {
                editor.putString("business_registration_Address",myapp.getOfcAddr());
                mLicenseeAddress = myapp.getOfcAddr();
            }
            if (mLicenseePhone.equals("")) {
                editor.putString("business_registration_Tel",myapp.getOfcTel());
                mLicenseePhone = myapp.getOfcTel();
            }

            mCardName = mCursor.getString(mCursor.getColumnIndex("card_name"));
            mCardNumber = mCursor.getString(mCursor.getColumnIndex("card_number"));
            mInstallment = mCursor.getString(mCursor.getColumnIndex("installment"));
            mAuthNumber = mCursor.getString(mCursor.getColumnIndex("auth_number"));
            // auth_date is reduced to digits and the century dropped: yyyy-MM-dd HH:mm:ss gives 14
            // digits, and substring(2) leaves the 12-digit yyMMddHHmmss form.
            mAuthDate =StringReplace(mCursor.getString(mCursor.getColumnIndex("auth_date"))).substring(2);
            mDspAuthDate = mCursor.getString(mCursor.getColumnIndex("auth_date"));
            mCompName = mCursor.getString(mCursor.getColumnIndex("card_comp"));
            mCancelFlag = mCursor.getString(mCursor.getColumnIndex("cancel_flag"));
            mSum = mCursor.getString(mCursor.getColumnIndex("auth_sum"));
            mTradeNumber = mCursor.getString(mCursor.getColumnIndex("trade_number"));
            mPurchaseName = mCursor.getString(mCursor.getColumnIndex("card_comp"));
            mFranchiseNum = mCursor.getString(mCursor.getColumnIndex("franchise_number"));
            mTaxMode = mCursor.getInt(mCursor.getColumnIndex("tax_mode"));
            myapp.SetTaxmodeInXPDA(mTaxMode);


        } else {
            MJToast.Show(getApplicationContext(), "데이터 베이스에서 정보를 불러올수가 없습니다.");
            ExistData = false;
        }
        } finally {
            mCursor.close();
            dbManager.close();
        }

        return ExistData;
    }

    /**
     * Removes every character outside Hangul syllables, ASCII letters, digits and whitespace, then
     * deletes spaces, so a date text keeps only its digits.
     */
    public static String StringReplace(String src){
        String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
        src = src.replaceAll(match, "");
        src = src.replaceAll(" ","");
        src = src.replaceAll(" ", "");
        return src;
    }

    /**
     * Sets mMyDeviceName to the telephony device id. If that throws, it uses the advertising id
     * when MyApp has one, else the Wi-Fi MAC, else the stored device UUID. mMyIP and mMyMAC are
     * then cleared.
     */
    private void getCurrentIP() {
        try {
            @SuppressLint("MissingPermission") TelephonyManager tManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            mMyDeviceName = tManager.getDeviceId();
        } catch (Exception e) {
            mMyDeviceName = "";
            if (TextUtils.isEmpty(myapp.mAdId)) {
                if (TextUtils.isEmpty(myapp.getWifiMac()))
                    mMyDeviceName = myapp.getDeviceUuID();
                else
                    mMyDeviceName = myapp.getWifiMac();

            } else {
                mMyDeviceName = myapp.getAdid();
            }
        }
        mMyIP = "";
        mMyMAC = "";
    }

    /**
     * Loads the approval from the server's approval_details table for the auth_number and
     * trade_number extras. onCreate returns early on this path, so onPostExecute is where the
     * screen gets its data.
     */
    private class getListItemFromSQLDB extends AsyncTask<Void, Void, JSONArray> {

        private Integer iCnt;
        private String query;

        /**
         * The query is built on the main thread from the intent extras, with each value passed
         * through escapeSql.
         */
        @Override

        protected void onPreExecute() {

            String authNumber = getIntent().getStringExtra("auth_number");
            mTradeNumber = getIntent().getStringExtra("trade_number");
            mReissue = getIntent().getBooleanExtra("reissue", false);
            query = "SELECT * FROM approval_details WHERE (auth_number = '" + escapeSql(authNumber) + "'" + " ) AND (trade_number = '" + escapeSql(mTradeNumber) + "'" + " )";       // 조건절
        }

        @Override

        protected JSONArray doInBackground(Void... Unused) {

            JSONArray paymentArray = WebUtil.getJSArraySQL(query);
            return paymentArray;
        }

        @Override

        protected void onPostExecute(JSONArray recvArray) {
            // A null result leaves the views empty; otherwise only the first row is used. A JSON
            // error stops the filling midway, and views set before it keep their values.
            if (recvArray != null) {
                try {
                    mTradeType = recvArray.getJSONObject(0).getString("trade_type");
                    mLicenseeName = recvArray.getJSONObject(0).getString("licensee_name");
                    mLicenseeNumber = recvArray.getJSONObject(0).getString("licensee_number");
                    mLicenseeOwner = recvArray.getJSONObject(0).getString("licensee_owner");
                    mLicenseeAddress = recvArray.getJSONObject(0).getString("licensee_address");
                    mLicenseePhone = recvArray.getJSONObject(0).getString("licensee_phone");
                    mIsDutyFree = recvArray.getJSONObject(0).getString("tax_mode").equals("0");
                    mReceiptNo = recvArray.getJSONObject(0).getString("card_number");

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(XPDACardWithdrawalAct.this).edit();

                    // 가맹점 정보가 없을 경우 앱에 저장된 사업장 정보를 가져옴
                    if (mLicenseeNumber.equals("")) {
                        editor.putString("business_registration_number",myapp.getOfcSn());
                        mLicenseeNumber = myapp.getOfcSn();
                    }
                    if (mLicenseeName.equals("")) {
                        editor.putString("business_registration_Name", myapp.getOfcName());
                        mLicenseeName = myapp.getOfcName();
                    }
                    if (mLicenseeOwner.equals("")) {
                        editor.putString("business_registration_Ceo", myapp.getOfcCeo());
                        mLicenseeOwner = myapp.getOfcCeo();
                    }
                    if (mLicenseeAddress.equals("")) {
                        editor.putString("business_registration_Address", myapp.getOfcAddr());
                        mLicenseeAddress = myapp.getOfcAddr();
                    }
                    if (mLicenseePhone.equals("")) {
                        editor.putString("business_registration_Tel", myapp.getOfcTel());
                        mLicenseePhone = myapp.getOfcTel();
                    }
                    mCardName = recvArray.getJSONObject(0).getString("card_name");
                    mCardNumber = recvArray.getJSONObject(0).getString("card_number");
                    mInstallment = recvArray.getJSONObject(0).getString("installment");
                    mAuthNumber = recvArray.getJSONObject(0).getString("auth_number");
                    mAuthDate = StringReplace(recvArray.getJSONObject(0).getString("auth_date")).substring(2);
                    mDspAuthDate = recvArray.getJSONObject(0).getString("auth_date");
                    mCompName = recvArray.getJSONObject(0).getString("card_comp");
                    mCancelFlag = recvArray.getJSONObject(0).getString("cancel_flag");
                    mSum = recvArray.getJSONObject(0).getString("auth_sum");
                    myapp.SetSumInXPDA(mSum); //수령금액 설정
                    mTradeNumber = recvArray.getJSONObject(0).getString("trade_number");
                    mPurchaseName = recvArray.getJSONObject(0).getString("card_comp");
                    mFranchiseNum = recvArray.getJSONObject(0).getString("franchise_number");
                    mTaxMode = recvArray.getJSONObject(0).getInt("tax_mode");
                    // The sum and tax mode are stored in MyApp, where the URI branch of onCreate
                    // and UpdateResult read them back.
                    myapp.SetTaxmodeInXPDA(mTaxMode);

                    et_Response1.setText(mDspAuthDate);

                    // An empty licensee name is shown as the stored business name preference
                    // instead.
                    if(TextUtils.isEmpty(mLicenseeName)) {
                        String mCompName = mPreferences.getString("business_registration_Name","");
                        et_Response2.setText(mCompName);
                    } else {
                        et_Response2.setText(mLicenseeName);
                    }
                    et_Response3.setText(mLicenseeNumber);
                    et_Response4.setText(mTradeNumber);
                    et_Response5.setText(mCardNumber);
                    et_Response6.setText(mInstallment);
                    et_Response7.setText(mAuthNumber);
                    // Same formatting as onCreate: the stored sum must be a plain integer string.
                    et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Subtracts MyApp's old point value from the customer's cur_pt and returns the server's reply
     * text. The customer code is passed as a bound parameter, while the point value is
     * concatenated into the SQL.
     */
    public class DeleteCustomersPoint extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String sqlResult = "UPDATE customers AS c SET c.cur_pt = c.cur_pt - " + myapp.GetOldPoint() + " WHERE c.code = ?";
            return WebUtil.getSqlExec(sqlResult, params[0]);
        }
    }

    /**
     * Reads the remarks of the approval_details row for mAuthNumber as a single string;
     * UpdateResult waits on it with get().
     */
    private class GetRemarks extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String sqlResult = "SELECT s.remarks FROM approval_details AS s WHERE s.auth_number = '" + escapeSql(mAuthNumber) + "'";

            return WebUtil.getSqlResultString(sqlResult);}

    }

    /**
     * Doubles backslashes and single quotes so a value fits inside a quoted SQL literal; for
     * example, it's becomes it''s. null returns the text null, which inside the callers' quotes
     * becomes the string 'null'.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
