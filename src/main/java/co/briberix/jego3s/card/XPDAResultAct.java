/*
 * Handles the result of a card payment that arrives in the intent data as an ampersand-separated
 * key=value string. It logs the raw string locally and through WebUtil, collects the value of each
 * non-empty segment into a positional list, shows a failure dialog and copies merchant details
 * into preferences. Only when the result code is 1 does TaskBxDataSave run; it writes van-in,
 * card-company, van-out, receipt and approval records in that order and then raises the stored
 * trade number. Its onPostExecute optionally updates customer points and asks whether to print,
 * and SettingPrintXPDA then starts one PrintTaskXPDA per enabled receipt copy. Every task reads
 * mArrayResult by fixed index, so the order of pairs in the incoming string must stay as the code
 * expects.
 */
package co.briberix.jego3s.card;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.Utill.SQLUtill;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * State shared by onCreate, the save task and the print tasks lives in these fields; the
 * background tasks read them after onCreate has filled mArrayResult.
 */
public class XPDAResultAct extends Jego3SAppCompatActivity {
    /**
     * Of these, only the licensee fields (set in initVariable), mCardName, mSum and mSumNoTax (set
     * by TaskBxDataSave before printing) and mTradeNumber are assigned in this class.
     */
    private String mCardName, mCardNumber, mInstallment, mAuthNumber,
            mCancelFlag, mRecvGb, mTradeType, mLicenseeName, mLicenseeOwner,
            mLicenseeNumber, mLicenseeAddress, mLicenseePhone, mCompName, mPurchaseName,
            mSum, mSumNoTax, mDspAuthDate, mTradeNumber, mFranchiseNum, mAuthDate;
    /**
     * Holds the intent data URI, or an empty URI when the XPDACardResult extra is non-zero.
     */
    private Uri result_url;
    private SharedPreferences mPreferences;
    /**
     * Stays null unless the app held a tax mode above -1 when initVariable ran; it is stored as
     * tax_mode in the approval record.
     */
    private Integer mTaxMode;
    private XPDAPrint XPDA;
    /**
     * Raw '&'-separated segments of the result string, including any empty ones.
     */
    private String[] mBxResult;
    private Boolean mIsDutyFree;
    /**
     * Values taken after the first '=' of each non-empty segment, in order, for example index 9
     * approval number, 10 total, 15 card name, 17 acquirer and 19 merchant number.
     */
    private ArrayList<String> mArrayResult;
    private MyApp myapp;
    /**
     * Never reassigned here, so the van-out response column always receives an empty string.
     */
    private String mStatus = "";
    private final int REQUEST_ENABLE_BT = 1;
    private String mCardDeviceId = "";
    private boolean mReissue;
    /**
     * Set from the "result=" segment; 1 means approved and is the only value that triggers saving.
     */
    private int ResultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initVariable must run before anything else, because myapp and mPreferences are used
        // throughout the rest of onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bixolon_receive_result);

        initVariable();

        MyApp.xpdaCardPaymentState = 2;
        // The scanner is re-initialised only when scanner use is on and the device name and the
        // configured scanner kind both point to the same helper; any exception is swallowed so
        // that a scanner problem cannot stop result handling.
        try {
            if (myapp.isUseScanner()) {
                String deviceName = "";
                // The device name is resolved lazily the first time it is empty, then lower-cased
                // for the substring checks.
                if(TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();
                deviceName = myapp.getDeviceName().toLowerCase();
                if(deviceName.contains("xpda")) {
                    if (myapp.getScannerKind().equals("XPDA"))
                        MyApp.mXPDAScanner.InitObject();
                } else if(deviceName.contains("pm500")) {
                    if (myapp.getScannerKind().equals("PM500"))
                        PM500ScannerUtill.InitObject();
                } else if(deviceName.contains("pm90")) {
                    if (myapp.getScannerKind().equals("PM90"))
                        PM90ScannerUtill.InitObject();
                }
            }
        } catch (Exception e) {

        }

        // When the extra is absent or 0, the intent data is used. Any other value gives an empty
        // URI, which splits into one empty segment, adds nothing to the list and leaves ResultCode
        // at 0, so nothing is saved.
        if (getIntent().getIntExtra("XPDACardResult", 0) == 0) {
            result_url = getIntent().getData();
        } else {
            result_url = Uri.parse("");
        }

        mArrayResult = new ArrayList<String>();

        // getData() can return null when the intent carries no data, in which case the whole
        // result block is skipped.
        if (result_url != null) {
            Log.d("XPDACARD_RESULT", result_url.toString());

            try {
                // The local log is best-effort; a failure is ignored so that it cannot block the
                // payment result.
                myapp.makeXPDACardLog(0, 1, result_url.toString());
            } catch (Exception e) {

            }

            // The full raw string is sent in the background, separately from the save task, and
            // runs whether or not the payment was approved.
            new SendCardLog().execute(result_url.toString());

            // For example "result=1&message=&m_name=Shop" yields the segments "result=1",
            // "message=" and "m_name=Shop".
            mBxResult = result_url.toString().split("\\&");

            String strResult = "";
            for (String s : mBxResult) {
                if (!TextUtils.isEmpty(s)) {
                    // Takes everything after the first '='; a segment with no '=' has indexOf -1
                    // and is kept whole. An empty segment is skipped, which shifts every later
                    // index in mArrayResult down by one.
                    strResult = s.substring(s.indexOf("=") + 1, s.length());
                    mArrayResult.add(strResult);
                }

                // The check looks for the text anywhere in the segment, strips every "result=" and
                // parses the rest, so "result=1" gives 1.
                if(s.contains("result=")) {
                    ResultCode = Integer.parseInt(s.replaceAll("result=", ""));
                }

                // The failure dialog relies on "result=" coming before "message" in the string,
                // because ResultCode is read in the same pass. It appears only for a non-1 code
                // and a non-empty message.
                if(s.contains("message")) {
                    if(ResultCode != 1) {
                        String msg = s.replaceAll("message=", "");
                        if(!TextUtils.isEmpty(msg)) {
                            AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
                            aDialog.setTitle("결제 실패 알림");
                            aDialog.setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            aDialog.setMessage(msg);
                            aDialog.show();
                        }
                    }
                }

                // Merchant name, owner, address and phone from the result overwrite the stored
                // preferences only when they differ. mPreferences and preferences are the same
                // default preferences. The licensee fields that initVariable already loaded are
                // not refreshed by this loop.
                SharedPreferences.Editor editor = null;
                String value = "";
                editor = mPreferences.edit();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The else-if chain means each segment updates at most one preference key, tested
                // in the order m_name, o_name, m_addr, mtelno.
                if (s.contains("m_name")) {
                    value = preferences.getString("business_registration_Name", "");
                    String result = s.replaceAll("m_name=", "");

                    if (!value.equals(result)) {
                        editor.putString("business_registration_Name", result);
                        editor.commit();
                    }
                } else if (s.contains("o_name")) {
                    value = preferences.getString("business_registration_Ceo", "");
                    String result = s.replaceAll("o_name=", "");

                    if (!value.equals(result)) {
                        editor.putString("business_registration_Ceo", result);
                        editor.commit();
                    }
                } else if (s.contains("m_addr")) {
                    value = preferences.getString("business_registration_Address", "");
                    String result = s.replaceAll("m_addr=", "");

                    if (!value.equals(result)) {
                        editor.putString("business_registration_Address", result);
                        editor.commit();
                    }
                } else if (s.contains("mtelno")) {
                    value = preferences.getString("business_registration_Tel", "");

                    String result = s.replaceAll("mtelno=", "");

                    if (!value.equals(result)) {
                        editor.putString("business_registration_Tel", result);
                        editor.commit();
                    }
                }
            }

            // The save task, and through it printing and finishing, starts only for an approved
            // result. On any other code the activity stays open showing the dialog.
            if(ResultCode == 1)
                UpdateResult();
        }
    }

    /**
     * Starts the chain: save in the background, then the print prompt and finish in onPostExecute.
     */
    private void UpdateResult() {
        new TaskBxDataSave().execute();
    }

    /**
     * Loads the application object, preferences, trade number, licensee details and the card
     * device kind, and takes over the one-time tax mode.
     */
    private void initVariable() {
        myapp = (MyApp) this.getApplication();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The trade number is kept as an int preference that defaults to 1 and is held here as a
        // string for queries and receipts.
        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number",
                Integer.parseInt("1")));

        mLicenseeName = mPreferences.getString("business_registration_Name", "");
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        mCardDeviceId = mPreferences.getString("pg_card_device_kind_name", "");

        // The tax mode is used once: it is copied, then reset to -1 in the app so that a later
        // payment cannot reuse it. If the app holds -1, mTaxMode remains null.
        if(myapp.getBxTaxMode() > -1){
            mTaxMode = myapp.getBxTaxMode();
            myapp.setBxTaxMode(-1);

        }
    }

    /**
     * Removes every character except Hangul syllables, ASCII letters, digits and whitespace, then
     * removes spaces; for example "삼성 카드(주)" becomes "삼성카드주".
     */
    public static String StringReplace(String str) {
        String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
        str = str.replaceAll(match, "");
        str = str.replaceAll(" ", "");
        str = str.replace(" ", "");
        return str;
    }

    /**
     * Doubles backslashes and then single quotes, so O'Neil becomes O''Neil. A null argument
     * becomes the text "null" through String.valueOf.
     */
    private static String sqlEscape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Prints the enabled receipt copies. If the printer fails to initialise, a non-cancelable
     * dialog closes the screen on OK. Otherwise each enabled flag's index (0 customer, 1 merchant,
     * 2 card company) goes with the delay to its own PrintTaskXPDA, and the activity finishes
     * right after queuing them.
     */
    private void SettingPrintXPDA() {
        XPDA = new XPDAPrint();
        if (!XPDA.Init(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.no_printer);
            builder.setMessage(R.string.no_printer_summary);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            builder.show();
        } else {
            try {
                // The delay preference is stored as a string in seconds, with a default of "5". A
                // non-numeric value throws, and the catch then skips both printing and finish().
                int delay = Integer.valueOf(mPreferences.getString("receiptset_print_delay", "5"));
                boolean isP, isU, isS;

                isP = mPreferences.getBoolean("receiptset_print_type_client", false);
                isU = mPreferences.getBoolean("receiptset_print_type_user", false);
                isS = mPreferences.getBoolean("receiptset_separate_cardcomp", false);

                boolean[] abResult = {isP, isU, isS};

                // AsyncTask.execute uses a serial executor on current Android, so these copies
                // print one after another, each followed by its own delay.
                for(int i = 0; i < abResult.length; i++){
                    if(abResult[i]){
                        new PrintTaskXPDA().execute(i, delay);
                    }
                }

                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adjusts the customer's stored points on the server by subtracting the old point value and
     * adding the new one; for example cur_pt 1000, old 200 and new 50 give 850. The result string
     * is not inspected.
     */
    public class UpdateCustomerPoint extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String query = "UPDATE customers AS c SET c.cur_pt = c.cur_pt - " + myapp.GetOldPoint() + " + " + myapp.GetNewPoint() +
                    " WHERE c.code = " + myapp.getBxCcode();

            return WebUtil.getSqlExec(query);
        }
    }

    /**
     * Writes every server and local record for an approved payment on a background thread.
     * Failures never stop the sequence; they only set mErrNum, which onPostExecute reports.
     */
    private class TaskBxDataSave extends AsyncTask<Void, Void, Integer> {
        private DBManager mDbManager;
        private ApprovalListDB mSQLDBManger;

        private final int ERR_ENCRYPT_SIGN = 0;
        private final int ERR_HASHTABLE = 1;
        private final int ERR_RESULT_PARSE = 2;
        private final int ERR_INSERT_VANOUT = 3;
        private final int ERR_INSERT_CRCARDS = 4;
        private final int ERR_UPDATE_CRCARDS = 5;
        private final int ERR_INSERT_RECV = 6;

        /**
         * -1 means no error. A later failure overwrites an earlier code, so only the last one is
         * shown in the toast.
         */
        private int mErrNum = -1;
        /**
         * Filled by existCardCompany with the number inside the brackets of a "[nidx] name" entry,
         * and empty while no entry matches.
         */
        private String mCardCompanyCode = "";
        private String recvBizmode;
        private String recvDealdate;
        private String recvCcode;
        private String recvOfcCode;
        private String recvDeallistno;
        private String recvType;
        private String recvSubCode;
        private String recvSubMemo;
        private String recvAmount;
        private String recvDc;
        private String recvSavePoint;
        private String recvUsePoint;
        private String recvEmpCode;
        private String recvBigo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            increaseTradeNumber();
            // The van log request goes first and ignores its response, so it is sent even if later
            // writes fail.
            insertVanLog();
            String vaninTemp;
            String sqlVanin = "";
            String sqlVanout = "";

            // If the app already holds a van-in row code, that row is updated and its code reused.
            // Otherwise a new row is inserted and its id is parsed from the server reply after
            // ";id=".
            if (myapp.GetVaninCode() != -1) {
                vaninTemp = Integer.toString(myapp.GetVaninCode());
                UpdateVaninData();
            } else {
                sqlVanin = makeInsertVaninQuery();
                vaninTemp = WebUtil.parseData(WebUtil.getSqlExec(sqlVanin), ";id=", XPDAResultAct.this);
            }

            String deallistnoS = myapp.getBxDeallistNo();

            // When the card name is not in the app's card list, the order matters: insert the
            // company, reload the list into the app, then search again so that mCardCompanyCode
            // gets the new code before the customer account entry and the van-out row use it.
            if (!existCardCompany()) {
                // 없으면 새로 추가
                String sqlInsCrcard = makeInsertCrcardQuery();
                String recv_qry = WebUtil.getSqlExec(sqlInsCrcard);
                if (!recv_qry.startsWith("[ok]")) mErrNum = ERR_UPDATE_CRCARDS;

                if (!updateCreditCards()) {
                    mErrNum = ERR_INSERT_CRCARDS;
                }

                existCardCompany();

                // 카드사별 거래처 외상.
                SQLUtill.AccountCUST(mCardCompanyCode, mArrayResult.get(15).trim(), myapp.getBxCcode(),
                        myapp.getOfcCode());
            }

            // Built after the card-company lookup so that the outcom column receives the company
            // code; the van-in id goes into agreeweek.
            sqlVanout = makeInsertVanoutQuery(vaninTemp);
            String recv_qry = WebUtil.getSqlExec(sqlVanout);
            if (!recv_qry.startsWith("[ok]")) mErrNum = ERR_INSERT_VANOUT;

            // 입금관리 거래처별 입금관리에 INSERT
            recvBizmode     = myapp.getBxBizmode();
            recvDealdate    = myapp.getBxDealDate();
            recvCcode       = myapp.getBxCcode();
            recvOfcCode     = myapp.getOfcCodeStr();
            recvDeallistno  = myapp.getBxDeallistNo();
            recvType        = myapp.getBxType();
            recvSubCode     = mCardCompanyCode;
            recvSubMemo     = mArrayResult.get(15).trim();
            recvAmount      = myapp.getBxAmount();
            recvDc          = myapp.getBxDc();
            recvSavePoint   = Double.toString(myapp.GetNewPoint());
            recvUsePoint    = myapp.getBxUsePoint();
            recvEmpCode     = myapp.getEmpCode();
            recvBigo        = mArrayResult.get(9);                   //승인번호.

            mCardName       = mArrayResult.get(15).trim();
            mSum            = mArrayResult.get(10);
            mSumNoTax       = mArrayResult.get(12);

            // The receipt total is amount plus discount; for example "9000" and "1000" give
            // "10000.0". If the amount fails to parse, both stay 0. If only the discount fails,
            // the total is the amount alone.
            double dcTotal = 0;
            double dcValue = 0;

            try {
                dcTotal = Double.parseDouble(recvAmount);
                dcValue = Double.parseDouble(recvDc);
            } catch (Exception e) { }

            dcTotal = dcTotal + dcValue;

            // Passed positionally to sql_recv_ins.php, so the order here must match the script;
            // the sixth value is a fixed "1".
            String[] values = { recvBizmode,
                    recvDealdate,
                    recvCcode,
                    recvOfcCode,
                    recvDeallistno,
                    "1",
                    recvSubCode,
                    recvSubMemo,
                    recvAmount,
                    recvDc,
                    recvSavePoint,
                    recvUsePoint,
                    recvEmpCode,
                    recvBigo,
                    Double.toString(dcTotal)
            };

            String szResult = WebUtil.getSqlFunc("sql_recv_ins.php", values);
            // The shared payment amount is cleared only after a successful insert, so it is kept
            // when the insert fails.
            if (!szResult.startsWith("[ok]")) {
                Log.e("mjerror", "결제 입금에러");
                mErrNum = ERR_INSERT_RECV;
            } else {
                myapp.setBxAmount("");
                myapp.setBxAmount("");
            }

            // Exactly one local approval store is used. Above version 19 it is ApprovalListDB,
            // written here in the background; otherwise vanApproval writes SQLite on the main
            // thread in onPostExecute.
            if(myapp.getDbVersion() > 19) {
                mSQLDBManger = new ApprovalListDB();
                mSQLDBManger.insertQuery(getInsertContentValue(), myapp.getEmpCode());
            }

            // Always returns 1; errors travel only through mErrNum.
            return 1;
        }

        /**
         * Searches the app's card list, whose entries look like "[nidx] name", for the payment's
         * card name. A 4-character name containing "카드" is searched as-is. Otherwise "카드사", "카드"
         * and spaces are removed first, so "삼성카드사" is searched as "삼성". The loop never breaks, so
         * the last match sets the code.
         */
        private boolean existCardCompany() {
            String[] strCardList = myapp.getCreditCards();

            // A list that has not been loaded counts as not found, which sends the caller down the
            // insert path.
            if (strCardList == null) return false;

            boolean bFind = false;

            String toFind = mArrayResult.get(15).trim();
            if (toFind.length() == 4) {
                if (toFind.contains("카드")) {
                    for (int i = 0; i < strCardList.length; i++) {
                        String cardname = strCardList[i];
                        if (cardname.contains(toFind)) {
                            mCardCompanyCode = strCardList[i].substring(
                                    strCardList[i].indexOf("[") + 1, strCardList[i].indexOf("]"));
                            bFind = true;
                        }
                    }
                } else {
                    String toFindReplace = mArrayResult.get(15).trim().replace("카드사", "").replace("카드", "")
                            .replace(" ", "");
                    for (int i = 0; i < strCardList.length; i++) {
                        String cardname = strCardList[i];
                        if (cardname.contains(toFindReplace)) {
                            mCardCompanyCode = strCardList[i].substring(
                                    strCardList[i].indexOf("[") + 1, strCardList[i].indexOf("]"));
                            bFind = true;
                        }
                    }
                }
            } else {
                // If the name is only "카드", the stripped text is empty; contains("") matches every
                // entry, so the last entry's code is taken.
                String toFindReplace = mArrayResult.get(15).trim().replace("카드사", "").replace("카드", "")
                        .replace(" ", "");
                for (int i = 0; i < strCardList.length; i++) {
                    String cardname = strCardList[i];

                    if (cardname.contains(toFindReplace)) {
                        mCardCompanyCode = strCardList[i].substring(
                                strCardList[i].indexOf("[") + 1, strCardList[i].indexOf("]"));
                        bFind = true;
                    }
                }
            }

            return bFind;
        }

        /**
         * Adds the card company under the current office with biztype 1 and the escaped, trimmed
         * card name; the employee code fills both creator and updater.
         */
        private String makeInsertCrcardQuery() {
            String query = "INSERT INTO credit_card ("
                    + "ocode, biztype, name, data_created, data_creator, data_updater"
                    + ") VALUES ("
                    + myapp.getOfcCode() + ", " // ocode
                    + 1 + ", " // biztype
                    + "'" + sqlEscape(mArrayResult.get(15).trim()) + "'" + ", " // name
                    + "NOW()" + ", " // data_created
                    + myapp.getEmpCode() + ", " // data_creator
                    + myapp.getEmpCode() // data_updater
                    + ");";

            return query;
        }

        /**
         * Reloads the visible card companies sorted by name into the app as "[nidx] name" strings,
         * which is the format existCardCompany parses. A null reply or a JSON error returns false
         * and leaves the app's list unchanged.
         */
        private boolean updateCreditCards() {
            String sql = "SELECT nidx, name FROM credit_card WHERE hidden=0 ORDER BY name";
            JSONArray js = WebUtil.getJSArraySQL(sql);
            if (js == null) return false;
            String[] creditCard = new String[js.length()];
            try {
                for (int i = 0; i < js.length(); i++) {
                    creditCard[i] =
                            "["+js.getJSONObject(i).getString("nidx")+"] "+js.getJSONObject(i).getString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            myapp.setCreditCards(creditCard);
            return true;
        }

        /**
         * Posts the approval number with a fixed IC type and app code and an empty dpt_no; the
         * response is not checked.
         */
        private void insertVanLog() {
            ArrayList<NameValuePair> nvps = new ArrayList<>();

            nvps.add(new BasicNameValuePair("dpt_no", ""));
            nvps.add(new BasicNameValuePair("appv_no", mArrayResult.get(9))); //승인번호
            nvps.add(new BasicNameValuePair("appv_type", "IC"));
            nvps.add(new BasicNameValuePair("app_code", "088"));

            String vanLogCall = "http://vanlog.example/manage/vanLogProcess.php";

            WebUtil.getResposeToString(vanLogCall, nvps);

        }

        /**
         * The argument is the van-in row id, and it is written to the agreeweek column. Card data
         * comes from list indexes 7 (agreedate), 9 (agreeno), 17 (memcom) and 19 (memno).
         */
        private String makeInsertVanoutQuery(String agreeWeek) {
            String query = "INSERT INTO vanoutdata ("
                    + "ocode, dealidx, response, agreedate, agreeweek, agreeno, "
                    + "outcom, memno, memcom, tradeno, "
                    + "data_created, data_creator, data_updater"
                    + ") VALUES ("
                    + myapp.getOfcCodeStr() + " ," // ocode
                    + " '" + myapp.getBxDeallistNo() + "'" + ", "
                    + " '" + mStatus + "'" + ", " // response
                    + " '" + sqlEscape(mArrayResult.get(7)) + "'" + ", " // agreedate
                    + " '" + sqlEscape(agreeWeek) + "'" + ", " // agreeweek
                    + " '" + sqlEscape(mArrayResult.get(9)) + "'" + ", " // agreeno
                    + " '" + sqlEscape(mCardCompanyCode) + "'" + ", " //outcom(카드사코드)
                    + " '" + sqlEscape(mArrayResult.get(19)) + "'" + ", " // memno
                    + " '" + sqlEscape(mArrayResult.get(17)) + "'" + ", " // memcom
                    + " '" + mTradeNumber + "'" + ", " // tradeno
                    + " " + " DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s') " + ", " // data_created
                    + " '" + myapp.getEmpCode() + "'" + ", " // data_creator
                    + " '" + myapp.getEmpCode() + "'" // data_updater
                    + " )";

            return query;
        }

        /**
         * Creates the van-in row from the payment: cashcard '0', cardgu 'A', empty sno, danno and
         * yearmon, and card number, price, VAT, installment, approval number and date taken from
         * indexes 3, 10, 13, 5, 9 and 7.
         */
        private String makeInsertVaninQuery() {

            String query = "INSERT INTO vanindata ("
                    + "ocode, dealidx, cashcard, sno, "
                    + "danno, cardgu, cardno, yearmon, "
                    + "price, vat, allot, "
                    + "agreeno, agreedate, "
                    + "data_created, data_creator,data_updater"
                    + ") VALUES ("
                    + myapp.getOfcCodeStr() + " , "
                    + "'" + myapp.getBxDeallistNo() + "'" + ", "
                    + "'0', " // cashcard
                    + "'" + "" + "'" + ", " // sno
                    + "'" + "" + "'" + ", " // danno
                    + "'A', " // cardgu
                    + "'" + sqlEscape(mArrayResult.get(3)) + "'" + ", " // cardno
                    + " '" + "" + "'" + ", " // yearmon
                    + " '" + sqlEscape(mArrayResult.get(10)) + "' , " // price
                    + " '" + sqlEscape(mArrayResult.get(13)) + "' , " // vat
                    + " '" + sqlEscape(mArrayResult.get(5)) + "'" + ", " //allot
                    + " '" + sqlEscape(mArrayResult.get(9)) + "'" + ", " //agreeno
                    + " '" + sqlEscape(mArrayResult.get(7)) + "'" + ", " // agreedate
                    + " " + " DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s') " + ", " // data_created
                    + " '" + myapp.getEmpCode() + "'" + ", " // data_creator
                    + " '" + myapp.getEmpCode() + "'" // data_updater
                    + " )";

            return query;
        }

        private void increaseTradeNumber() {

        }

        /**
         * Updates the existing van-in row named by the app's code. The date at index 7 must have
         * at least 10 characters, because only its first 10 are stored.
         */
        private void UpdateVaninData() {
            String query = "UPDATE vanindata AS v SET v.cardno = " + "'" + sqlEscape(mArrayResult.get(3)) + "'" + ",";
            query += " v.agreeno = '" + sqlEscape(mArrayResult.get(9)) + "',";
            query += " v.agreedate = '" + sqlEscape(mArrayResult.get(7).substring(0, 10)) + "'";
            query += " WHERE";
            query += " v.code = " + myapp.GetVaninCode();

            WebUtil.getSqlExec(query);
        }

        /**
         * Writes the approval record to the local SQLite approval_list table for database versions
         * 19 and below, opening and closing the database around the single insert.
         */
        private void vanApproval(int Syncing) {
            if(myapp.getDbVersion() <= 19) {
                mDbManager = new DBManager(XPDAResultAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
                mDbManager.open();
                ContentValues values = getInsertContentValue();
                mDbManager.insertQuery("approval_list", values);
                mDbManager.close();
            }
        }

        /**
         * The local record is saved before the trade number rises. With a stored number of 7, the
         * records get 7, the preference becomes 8, and mTradeNumber is reloaded as 8 before any
         * receipt prints.
         */
        @Override
        protected void onPostExecute(Integer vaninCode) {
            vanApproval(1);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    XPDAResultAct.this).edit();
            editor.putInt("card_trade_number", Integer.parseInt(mTradeNumber) + 1);
            editor.commit();

            mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", Integer.parseInt("1")));

            if (myapp.getUsePointOption()) {
                new UpdateCustomerPoint().execute();
            }

            myapp.DeleteuKeyForXPDA();
            // The error number in brackets is the constant of the last failure, for example "[6]"
            // when the receipt insert failed.
            if (mErrNum != -1)
                MJToast.Show(getApplicationContext(), "[" + mErrNum + "] 결제 내역 저장 중 오류가 발생하였습니다.");
            else
                MJToast.Show(getApplicationContext(), "결제가 완료되었습니다");

            // The print prompt is on by default. "예" (yes) goes to SettingPrintXPDA, which
            // finishes the screen itself, and "아니오" (no) finishes right away.
            if (mPreferences.getBoolean("receiptset_print_card_Result", true)) {
                AlertDialog.Builder aDialog1 = new AlertDialog.Builder(
                        XPDAResultAct.this);
                aDialog1.setTitle("알림");
                aDialog1.setMessage("영수증을 출력 하시겠습니까?");
                aDialog1.setPositiveButton("예",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                SettingPrintXPDA();
                            }
                        });


                aDialog1.setNegativeButton("아니오",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        });
                aDialog1.show();
            } else
                finish();
        }

        /**
         * Builds the approval record. Any blank licensee preference is filled from the office info
         * and saved with commit, so later reads see it. It is called from the background task when
         * ApprovalListDB is used, or on the main thread from vanApproval.
         */
        private ContentValues getInsertContentValue() {
            ContentValues values = new ContentValues();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            String regDate = sf.format(new java.util.Date());

            String licenseeNumber =
                    mPreferences.getString("business_registration_number", "");
            String licenseeName =
                    mPreferences.getString("business_registration_Name", "");
            String licenseeOwner =
                    mPreferences.getString("business_registration_Ceo", "");
            String licenseeAddress =
                    mPreferences.getString("business_registration_Address", "");
            String licenseePhone =
                    mPreferences.getString("business_registration_Tel", "");

            values.put("trade_number", mTradeNumber);

            SharedPreferences.Editor editor = mPreferences.edit();

            if (licenseeNumber.equals("")) {
                editor.putString("business_registration_number", myapp.getOfcSn());
                licenseeNumber = myapp.getOfcSn();
            }

            if (licenseeName.equals("")) {
                editor.putString("business_registration_Name", myapp.getOfcName());
                licenseeName = myapp.getOfcName();
            }

            if (licenseeOwner.equals("")) {
                editor.putString("business_registration_Ceo", myapp.getOfcCeo());
                licenseeOwner = myapp.getOfcCeo();
            }

            if (licenseeAddress.equals("")) {
                editor.putString("business_registration_Address", myapp.getOfcAddr());
                licenseeAddress = myapp.getOfcAddr();
            }

            if (licenseePhone.equals("")) {
                editor.putString("business_registration_Tel", myapp.getOfcTel());
                licenseePhone = myapp.getOfcTel();
            }

            editor.commit();

            // Index 8 must hold at least 12 characters in yyMMddHHmmss form; it becomes
            // "20yy-MM-dd HH:mm:ss" by slicing two characters at a time.
            String getDate = mArrayResult.get(8);

            String dspDate =
                    "20" + getDate.substring(0, 2) + "-" +
                            getDate.substring(2, 4) + "-" +
                            getDate.substring(4, 6) + " " +
                            getDate.substring(6, 8) + ":" +
                            getDate.substring(8, 10) + ":" +
                            getDate.substring(10, 12);

            values.put("licensee_name", licenseeName);
            values.put("licensee_number", licenseeNumber);
            values.put("licensee_owner", licenseeOwner);
            values.put("licensee_address", licenseeAddress);
            values.put("licensee_phone", licenseePhone);
            values.put("trade_type", "신용카드결제");
            values.put("card_name", mArrayResult.get(15).trim());
            values.put("card_number", mArrayResult.get(3));
            values.put("installment", mArrayResult.get(5));
            values.put("auth_number", mArrayResult.get(9));
            values.put("auth_date", dspDate);
            values.put("card_comp", mArrayResult.get(17));
            values.put("cancel_flag", "");
            values.put("auth_sum", mArrayResult.get(10));
            values.put("franchise_number", mArrayResult.get(19));
            values.put("tax_mode", mTaxMode);
            // The remarks column combines the static screen type and the app's duty-free amount,
            // separated by a colon.
            values.put("remarks", MyApp.screenType + ":" + myapp.getBxDutyFree());

            return values;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getNowDate() {
        SimpleDateFormat sDate = null;
        sDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
        String str_now = sDate.format(new java.util.Date());
        return str_now;
    }

    /**
     * Removes existing commas and regroups the digits in threes, so "1234567" or "1,234,567" both
     * give "1,234,567". An empty input returns "", and any other non-digit text makes
     * Long.parseLong throw.
     */
    private String makeStringComma(String str) {
        String digits = str.replaceAll(",", "");
        if (digits.length() == 0)
            return "";
        long value = Long.parseLong(digits);

        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    /**
     * Prints one receipt copy. p_state[0] selects the copy label and p_state[1] is the wait in
     * seconds after printing. Each line goes into an insertion-ordered map whose key is a prefix
     * plus the current size, for example "Title_Un0" then "Empty1", so repeated prefixes never
     * overwrite each other and StartPrint receives both the prefix and the text in order.
     */
    private class PrintTaskXPDA extends AsyncTask<Integer, Void, Boolean> {
        private StringBuffer m_stringBuffer;

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... p_state) {
            LinkedHashMap<String, String> PrinterList = new LinkedHashMap<String, String>();
            try {

                PrinterList.put("Title_Un" + PrinterList.size(),
                        XPDA.AddEnterInXPDA("영  수  증"));
                PrinterList.put("Empty" + PrinterList.size(),
                        XPDA.AddEnterInXPDA(" "));
                PrinterList.put("Empty" + PrinterList.size(),
                        XPDA.AddEnterInXPDA(" "));
                PrinterList.put("PrintDate" + PrinterList.size(),
                        XPDA.AddEnterInXPDA("발행일시: " + getNowDate()));
                PrinterList.put("Line" + PrinterList.size(),
                        XPDA.AddTwoLineXPDA());
                PrinterList.put("From_Big" + PrinterList.size(),
                        XPDA.AddEnterInXPDA("공 급 자"));
                PrinterList.put("Line"+PrinterList.size(),
                        XPDA.AddLineXPDA());

                PrinterList.put("Body"+PrinterList.size(),
                        XPDA.AddEnterInXPDA("거래번호: "+mTradeNumber));

                PrinterList.put("Body"+PrinterList.size(),
                        XPDA.AddEnterInXPDA("공 급 자: " + mLicenseeName));

                PrinterList.put("Body"+PrinterList.size(),
                        XPDA.AddEnterInXPDA("사업자NO: " + mLicenseeNumber));

                PrinterList.put("Body"+PrinterList.size(),
                        XPDA.AddEnterInXPDA(!mLicenseeOwner.equals("")
                                ? "대 표 자: " + mLicenseeOwner : ""));
                PrinterList.put("Body"+PrinterList.size(),
                        XPDA.AddEnterInXPDA(!mLicenseeAddress.equals("")
                                ? "주    소: " + mLicenseeAddress : ""));
                PrinterList.put("Body"+PrinterList.size(),
                        XPDA.AddEnterInXPDA(!mLicenseePhone.equals("")
                                ? "연 락 처: " + mLicenseePhone : ""));
                PrinterList.put("Line"+PrinterList.size(),
                        XPDA.AddTwoLineXPDA());
                PrinterList.put("Empty" + PrinterList.size(),
                        XPDA.AddEnterInXPDA(" "));
                PrinterList.put("From"+PrinterList.size(),
                        XPDA.AddEnterInXPDA("CREDIT CARD SLIP"));
                PrinterList.put("Empty" + PrinterList.size(),
                        XPDA.AddEnterInXPDA(" "));
                PrinterList.put("Line" + PrinterList.size(),
                        XPDA.AddLineXPDA());
                PrinterList.put("Body" + PrinterList.size(),
                        XPDA.AddEnterInXPDA("구    분: 신용카드결제"));
                PrinterList.put("Body" + PrinterList.size(),
                        XPDA.AddEnterInXPDA(!mCardName.equals("")
                                ? "카드종류: " + mCardName : ""));
                PrinterList.put("Body" + PrinterList.size(),
                        "카드번호: " + mArrayResult.get(3));

                // An installment value of "00" prints as 일시불 (single payment); otherwise the value
                // is followed by 개월, for example "03개월".
                PrinterList.put("Body" + PrinterList.size(),
                        XPDA.AddEnterInXPDA("할부개월: "
                                + (mArrayResult.get(5).equals("00") ? "일시불"
                                : mArrayResult.get(5) + "개월")));

                String getDate = mArrayResult.get(8);

                String dspDate =
                        "20" + getDate.substring(0, 2) + "-" +
                                getDate.substring(2, 4) + "-" +
                                getDate.substring(4, 6) + " " +
                                getDate.substring(6, 8) + ":" +
                                getDate.substring(8, 10) + ":" +
                                getDate.substring(10, 12);

                PrinterList.put("Body"+PrinterList.size(),
                        XPDA.AddEnterInXPDA("승인번호: " + mArrayResult.get(9)));

                PrinterList.put("Body" + PrinterList.size(),
                        XPDA.AddEnterInXPDA("승인일시: " + dspDate));

                PrinterList.put("Body"+PrinterList.size(), XPDA.AddEnterInXPDA("매 입 사: " + mArrayResult.get(17)));

                PrinterList.put("Body"+PrinterList.size(), XPDA.AddEnterInXPDA("가맹점번호: " + mArrayResult.get(19)));

                PrinterList.put("Line" + PrinterList.size(),
                        XPDA.AddTwoLineXPDA());
                // Splits the total into duty-free, supply and VAT. For "11,000" with no duty-free
                // amount, the supply is round(11000/1.1) = 10000 and the VAT 1000. With 1000
                // duty-free, 10000 remains, the supply is round(9090.9) = 9091 and the VAT 909.
                double doubSum = Double.parseDouble(myapp.getBxDutyFree());

                double doubFuel = Double.parseDouble(mSum.replaceAll(",", ""))
                        - doubSum;
                double doubValue = Math.round(doubFuel / 1.1);

                double doubTax = doubFuel - doubValue;

                // Right-aligns the grouped total in 11 characters: "11,000" is 6 long, so 5 spaces
                // go before it. Anything longer than 11 is printed without padding.
                String sum = makeStringComma(mSum);
                String result = "";
                if (sum.length() > 11) {
                    result = "합계" + ":" + sum + "\n";
                } else {
                    int n11 = (11 - sum.length());
                    for (int i = 0; i < n11; i++)
                        result = result + " ";
                    result = "합계" + ":" + result + sum + "\n";
                }

                String empty = " ";
                PrinterList.put("Empty" + PrinterList.size(), empty);
                PrinterList.put("TTotal_Big" + PrinterList.size(),
                        XPDA.AddEnterInXPDA(result));

                PrinterList.put("Line" + PrinterList.size(), XPDA.AddLineXPDA());

                // The duty-free line appears only when the app's duty-free amount is above zero.
                if(doubSum > 0) {
                    PrinterList.put("Body" + PrinterList.size(), XPDA.AddEnterInXPDA("면세금액:" + PrintUtil.NumPad(Double.valueOf("" + String.valueOf(doubSum)), 22, 0)));
                }

                PrinterList.put("Body" + PrinterList.size(), XPDA.AddEnterInXPDA("공급가액:" + PrintUtil.NumPad(Double.valueOf("" + String.valueOf(doubValue)), 22, 0)));
                PrinterList.put("Body" + PrinterList.size(), XPDA.AddEnterInXPDA("부 가 세:" + PrintUtil.NumPad(Double.valueOf("" + String.valueOf(doubTax)), 22, 0)));
                PrinterList.put("Line" + PrinterList.size(), XPDA.AddTwoLineXPDA());
                PrinterList.put("Empty"+PrinterList.size(), XPDA.AddEnterInXPDA(" "));

                // Totals of 50000 or more print "전자서명함" (electronically signed); smaller totals
                // print the no-signature line.
                int sumAll = Integer.parseInt(mSum.replaceAll(",", ""));

                if(sumAll >= 50000)
                    PrinterList.put("Body"+PrinterList.size(), XPDA.AddEnterInXPDA("전자서명함"));
                else
                    PrinterList.put("Body"+PrinterList.size(), XPDA.AddEnterInXPDA("5만원이하 무서명"));

                PrinterList.put("Line" + PrinterList.size(),
                        XPDA.AddTwoLineXPDA());

                // The copy label is chosen by index: 0 customer, 1 merchant, 2 card company, each
                // padded to 32 columns.
                if (p_state[0] == 0) {
                    PrinterList.put("Body" + PrinterList.size(), PrintUtil.KorLPad("(고객용)", 32));
                } else if (p_state[0] == 1) {
                    PrinterList.put("Body" + PrinterList.size(), PrintUtil.KorLPad("(가맹점용)", 32));
                } else if (p_state[0] == 2) {
                    PrinterList.put("Body" + PrinterList.size(), PrintUtil.KorLPad("(카드사용)", 32));
                }

                // Five blank entries follow the label before the print starts.
                PrinterList.put("Empty"+PrinterList.size(), " ");
                PrinterList.put("Empty"+PrinterList.size(), " ");
                PrinterList.put("Empty"+PrinterList.size(), " ");
                PrinterList.put("Empty"+PrinterList.size(), " ");
                PrinterList.put("Empty"+PrinterList.size(), " ");

                XPDA.StartPrint(PrinterList);
                // Sleeping here holds the serial executor, so the next queued copy starts only
                // after this delay.
                Thread.sleep(p_state[1] * 1000);
            } catch (Exception e) {
                // Any exception returns false, which shows the failure toast. The normal path
                // returns null, which onPostExecute does not treat as a failure.
                return false;
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (Boolean.FALSE.equals(result)) {
                MJToast.Show(getApplicationContext(), "영수증 출력에 실패하였습니다.");
            }
        }
    }

    /**
     * Sends the raw result string to the server as a row in androidsettings with a fixed app code.
     * User code, device id and device name each get the current millisecond time appended. The
     * device id is the first 20 characters of getAdid when that is non-empty, which then needs at
     * least 20 characters; otherwise it is getWifiMac.
     */
    private class SendCardLog extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... p_result) {
            String strUniqueNumber = "";
            if(!TextUtils.isEmpty(myapp.getAdid())) {
                strUniqueNumber = myapp.getAdid().substring(0, 20);
            } else {
                strUniqueNumber = myapp.getWifiMac();
            }

            String query = "INSERT INTO androidsettings ("
                    + "app_code, user_code, wifi_mac, "
                    + "devicename, settings, data_created"
                    + ") values ("
                    + " '" + "090" + "'";

            query += ", '" + myapp.getEmpCode() + "/" + System.currentTimeMillis() + "'";
            query += " ,'" + strUniqueNumber + "/" + System.currentTimeMillis() + "'";
            query += " ,'" + myapp.getDeviceName() + "/CardLog/Output/" + System.currentTimeMillis() + "'";
            // Only the raw result is escaped; it goes into the settings column, and the row is
            // dated on the server with NOW().
            query += " , '" + sqlEscape(p_result[0]) + "'";
            query += " , NOW()";
            query += " )";
            WebUtil.getSqlExec(query);

            return null;
        }

    }
}
