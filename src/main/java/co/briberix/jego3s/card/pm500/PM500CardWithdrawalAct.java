package co.briberix.jego3s.card.pm500;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fields below are shared by the UI thread and the two AsyncTask inner classes, which read and
 * write them directly. The order in which onCreate, the load task, UpdateResult and the save task
 * run decides which values reach the screen and the database rows.
 */
public class PM500CardWithdrawalAct extends Jego3SAppCompatActivity {

    public static final String HOST = "synolor";
    public static final String SCHEME = "pmposapp";

    private String mCancelFlag;
    private String mReceiptNo;
    private String mPurchaseName;
    private String mFranchiseNum;
    private String mCardNumber;
    private String mInstallment;
    private String mAuthNumber;
    private String mAuthDate;
    private String mDspAuthDate;
    private String mCompName;
    private String mLicenseeName;
    private String mLicenseeOwner;
    private String mLicenseeAddress;
    private String mLicenseePhone;
    private String mLicenseeNumber;
    private String mCardName;
    private String mTradeNumber;
    private String mSum;

    private String mStatus = "";

    /**
     * Each element is one '&'-separated piece of the whole URI string, so the first piece still
     * carries the scheme, host and '?' in front of its key.
     */
    private String[] mCancelResult;     // 카드 결제 결과를 담을 String Array
    /**
     * Copied from MyApp in UpdateResult or read from the stored record; written as tax_mode in the
     * local approval row.
     */
    private Integer mTaxMode;
    /**
     * Null until the load task sets it, true when the stored tax_mode is "0". calTax and
     * prePayCancel unbox it, so a null here throws when the cancel button is pressed.
     */
    private Boolean mIsDutyFree;
    private MyApp mMyapp;
    private SharedPreferences mPreferences;
    private String mRecvGb;



    private boolean mReissue;

    private TextView et_Response1;
    private TextView et_Response2;
    private TextView et_Response3;;
    private TextView et_Response4;
    private TextView et_Response5;
    private TextView et_Response6;
    private TextView et_Response7;
    private TextView et_Response8;

    private final int REQUEST_ENABLE_BT = 1;

    private String mCardDeviceId = "";
    private String TOP_LOGO_IMAGE_PATH = "";
    private String BOTTOM_LOGO_IMAGE_PATH = "";
    private String strPathBackground = "";

    /**
     * Values of the most recent result URI in arrival order, without their keys. Code reads them
     * by position (6 installment, 7 card number, 11 response code, 12 message, 13 approval date,
     * 14 approval number, 16 purchase name, 19 card name and trade type), so an added or missing
     * parameter shifts every later index.
     */
    private ArrayList<String> mArrayResult = new ArrayList<>();
    /**
     * Set from a "result=" piece of a URI delivered to onCreate; only the value 1 leads to
     * UpdateResult.
     */
    private int ResultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initViews and the scanner setup, because both rely on mMyapp and
        // mPreferences being assigned.
        initVariable();

        Intent intent = getIntent();
        setContentView(R.layout.bixolon_card_withdrawal);

        initViews();


        // A scanner is initialized only when both the device name (case-insensitive substring) and
        // the configured scanner kind match; any other combination initializes nothing.
        if (mMyapp.isUseScanner()) {
            if (mMyapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (mMyapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                }
            } else if (mMyapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (mMyapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                }
            } else if (mMyapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (mMyapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                }
            }
        }

        mReceiptNo = intent.getStringExtra("receiptno");

        LinearLayout llResult = (LinearLayout) findViewById(R.id.bixolon_result);

        // Reload path: on DB version above 19 the load task fills fields and views asynchronously
        // and this method returns early, skipping the display code below. On older versions it
        // falls through and shows initVariable's values with the given trade number.
        if (intent.getBooleanExtra("recv", false)) {

            mTradeNumber = intent.getStringExtra("tradeno");
            if (mMyapp.getDbVersion() > 19) {
                (new getListItemFromSQLDB()).execute();
                return;
            }

        } else if (intent.getData() != null) {
            // 신용카드 결제 결과를 반환 받는 부분
            Uri data = intent.getData();
            String query = data.getQuery();

            mArrayResult = new ArrayList<>();

            if (data != null) {
                mMyapp.makeXPDACardLog(1, 1, query);

                mCancelResult = data.toString().split("\\&");      // 전체 신용승인결과를 구분자 & 를 이용해서 Parsing 후 Array 에 담는다.

                for (String string : mCancelResult) {
                    if (!TextUtils.isEmpty(string)) {
                        // A piece without '=' gives indexOf -1, so substring(0) keeps the whole
                        // piece; empty pieces from "&&" are skipped and take no index.
                        String result = string.substring(string.indexOf("=") + 1, string.length());
                        mArrayResult.add(result);
                    }
                    if (string.contains("result=")) {
                        // parseInt throws NumberFormatException if anything besides digits remains
                        // after "result=" is removed.
                        ResultCode = Integer.parseInt(string.replaceAll("result=", ""));
                    }

                    // Any piece containing "message" with a non-empty value opens a failure
                    // dialog, whatever ResultCode holds.
                    if (string.contains("message")) {
                        String msg = string.replaceAll("message=", "");

                        if (!TextUtils.isEmpty(msg)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PM500CardWithdrawalAct.this);
                            builder.setTitle("결제 실패 알림");
                            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setMessage(msg);
                            builder.show();
                        }
                    }
                }

                // Only ResultCode 1 saves anything; the amount comes from MyApp rather than from
                // the reply.
                if (ResultCode == 1) {
                    mSum = mMyapp.getSumInXPDA();

                    UpdateResult();
                }
            }
        }

        // Shows whatever the reply path or initVariable left in the fields; on the reload path
        // this work is done by the load task instead.
        et_Response1.setText(mDspAuthDate);
        et_Response2.setText(mLicenseeOwner);
        et_Response3.setText(mLicenseeNumber);
        et_Response4.setText(mTradeNumber);
        et_Response5.setText(mCardNumber);
        et_Response6.setText(mInstallment);
        et_Response7.setText(mAuthNumber);
        // Falls back to MyApp's stored sum when mSum is empty. Either value must parse as int,
        // e.g. "12000" shows as "12,000원".
        if (TextUtils.isEmpty(mSum)) {
            et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mMyapp.getSumInXPDA()))) + "원");
        } else {
            et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");
        }
    }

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

    /**
     * Loads registration details from default preferences as initial values that UpdateResult and
     * the load task later overwrite.
     */
    private void initVariable() {
        mMyapp = (MyApp) this.getApplication();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The preference holds an int trade counter that defaults to 1 and is advanced by
        // UpdateResult.
        mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
        mLicenseeName = mPreferences.getString("business_registration_Name", "");    // 상호
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", ""); // 대표자명
        mLicenseeAddress = mPreferences.getString("business_registration_Address", "");    // 사업주소
        mLicenseePhone = mPreferences.getString("business_registration_Tel", "");    // 사업장전화번호
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");    // 사업자번호

        mCardDeviceId = mPreferences.getString("card_device_id", "");
    }

    /**
     * Removes existing commas, then groups by thousands: "1234567" becomes "1,234,567". Empty
     * input returns "" and non-numeric input throws NumberFormatException.
     */
    private String makeStringComma(String str) {
        String plain = str.replaceAll(",", "");
        if (plain.length() == 0)
            return "";
        long value = Long.parseLong(plain);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    // SQL 문자열 리터럴에 넣을 값의 따옴표와 역슬래시를 이스케이프한다.
    private static String escapeSql(String value) {
        if (value == null)
            return null;
        // Backslashes are doubled, then single quotes: O'Neil becomes O''Neil and a\b becomes
        // a\\b. Null passes through, and StringBuilder.append then writes the text "null".
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Handles a successful reply: advances the trade counter, copies reply values into fields and
     * starts TaskBxDataSave. The task reads mArrayResult and the fields set here, so mArrayResult
     * must still hold this reply when it runs.
     */
    private void UpdateResult() {
        // 거래번호
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // commit() writes synchronously, so the read right after sees the new value: a stored 5
        // becomes 6 and mTradeNumber becomes "6".
        editor.putInt("card_trade_number", mPreferences.getInt("card_trade_number", 1) + 1);
        editor.commit();

        mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));

        // ConvertDateTime expects the on-screen text in yyyy-MM-dd HH:mm:ss form and returns ""
        // when it does not parse.
        String stringDate = et_Response1.getText().toString();
        String strDate = ConvertDateTime(stringDate);

        String trdCode = mArrayResult.get(19);
        String strInstallment = mArrayResult.get(6);
        // Keeps only the digits of the shown amount: "12,000원" becomes "12000".
        String strAmount = et_Response8.getText().toString().replaceAll("[^0-9]", "");
        String strApprovalNum = mArrayResult.get(14);

        mTradeType = trdCode;
        mInstallment = strInstallment;
        mSum = strAmount;
        mAuthNumber = strApprovalNum;
        mAuthDate = strDate;

        mCompName = mPreferences.getString("business_registration_Name", "");
        mLicenseeNumber = mPreferences.getString("business_registration_number", "");
        mCardNumber = mArrayResult.get(7);
        mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");

        // auth_date
        // 150827034934 => 2015-08-27 03:49:34
        String strValue = mArrayResult.get(13);
        // A value shorter than 12 characters makes substring throw, and the catch then uses the
        // current time instead.
        try {
            strValue = "20" + strValue.substring(0, 2) + "-" + strValue.substring(2, 4) + "-" + strValue.substring(4, 6) + " " + strValue.substring(6, 8) + ":" + strValue.substring(8, 10) + ":" + strValue.substring(10, 12);
        } catch (Exception e) {
            strValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        }

        mDspAuthDate = strValue;
        // A tax mode above -1 is used once: copied here, then reset to -1 in MyApp.
        if (mMyapp.getTaxMode() > -1) {
            mTaxMode = mMyapp.getTaxMode();
            mMyapp.SetTaxmodeInXPDA(-1);
        }

        // XPDA 결과값으로 할 경우
        mCardName = mArrayResult.get(19);
        mFranchiseNum = "";
        mPurchaseName = mArrayResult.get(16);

        // Network and database work runs off the UI thread; the task finishes the activity when it
        // is done.
        new TaskBxDataSave().execute();
    }

    public void onImageButtonClicked(View v) {
        int id = v.getId();

        if (id == R.id.approval_result_back) {
            finish();
        }
    }

    /**
     * Reformats "2015-08-27 03:49:34" to "150827034934". On ParseException it prints the stack
     * trace and returns "". Both formats use the default locale.
     */
    private String ConvertDateTime(String param) {

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        String dateReturn = "";

        Date date = null;

        try {
            date = simpleDateFormat.parse(param);

            DATE_FORMAT = "yyMMddHHmmss";
            simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);

            dateReturn = simpleDateFormat.format(date);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateReturn;
    }

    /**
     * Request code for the cancel launch; onActivityResult acts only on replies that carry it.
     */
    public static final int REQEST_CODE_TEST = 55;

    /**
     * Query-parameter names for the pmposapp request URI; prePayCancel uses a subset of them.
     */
    public static final String key_trdtype = "trdtype";
    public static final String key_amount = "amount";
    public static final String key_fee = "fee";
    public static final String key_tax_free = "tax_free";
    public static final String key_issuer_code = "issuer_code";
    public static final String key_issuer_name = "issuer_name";
    public static final String key_acquirer_code = "acquirer_code";
    public static final String key_acquirer_name = "acquirer_name";
    public static final String key_approval_no = "approval_no";
    public static final String key_approval_date = "approval_date";
    public static final String key_business_no = "business_no";
    public static final String key_resp_code = "response_code";
    public static final String key_surtax = "surtax";
    public static final String key_cash_receipt_type = "cash_receipt_type";
    public static final String key_merchant_data = "merchant_data";
    public static final String key_reserved_field = "reserved_field";
    public static final String key_van_reserved = "van_reserved";
    public static final String key_card_type = "card_type";
    public static final String key_card_no = "card_no";
    public static final String key_installment = "installment";
    public static final String key_swipe_type = "swipe_type";
    public static final String key_signature = "signature";
    public static final String key_shop_name = "shop_name";
    public static final String key_shop_owner_name = "shop_owner_name";
    public static final String key_shop_address = "shop_address";
    public static final String key_shop_tel_no = "shop_tel_no";
    public static final String key_tran_unique = "tran_unique";
    public static final String key_org_approval_no = "org_approval_no";
    public static final String key_org_approval_date = "org_approval_date";
    public static final String key_keyin = "keyin";
    public static final String key_resp_msg = "response_msg";
    public static final String key_catid = "catid";

    /**
     * Cancel button handler. It needs mSum, mIsDutyFree, mAuthDate and mAuthNumber from the load
     * task. Without them calTax throws on the null Boolean or on an unparsable sum.
     */
    public void mOnClick(View v) {
        int id = v.getId();

        if (id == R.id.approval_result_cancel) {
            prePayCancel();
        }
    }

    /**
     * Set from index 19 in UpdateResult or from the stored record.
     */
    private String mTradeType;
    /**
     * Amount, tax and total are written by calTax as strings of whole numbers.
     */
    private String mTax = "";
    private String mAmount = "";
    private String mDuty = "";
    private String mTotAmount = "";

    /**
     * When taxable, splits mSum into supply amount and VAT: 11000 gives amount 10000 and tax 1000;
     * for 10500, 10500/1.1 = 9545.45 rounds to 9545 and tax is 955. When duty-free, the full sum
     * is the amount and tax is "0". In both cases mTotAmount equals the rounded sum.
     */
    private void calTax() {
        // 과세가격
        Double dAmount = Double.parseDouble(mSum);

        // 비과세 여부에 따른 가격 설정
        if (!mIsDutyFree) {
            // 부가세 계산
            mAmount = String.valueOf((int) Math.round(dAmount / 1.1));
            // Tax is taken as the difference, so amount plus tax always reproduces the rounded sum
            // instead of drifting by one from rounding both parts.
            mTax = String.valueOf(((int) Math.round(dAmount) - Integer.parseInt(this.mAmount)));
        } else {
            mAmount = String.valueOf((int) Math.round(dAmount));
            mTax = "0";
        }

        mTotAmount = String.valueOf(Integer.parseInt(this.mAmount) + Integer.parseInt(mTax));
    }

    /**
     * Builds the cancel request with trdtype F2 and launches it for a result. Taxable records send
     * amount and surtax with tax_free 0. Duty-free records send 0 for amount and surtax and the
     * whole sum as tax_free. Values are joined without URL encoding, so they must not contain '&'
     * or '='.
     */
    private void prePayCancel() {
        calTax();

        String strPCML = SCHEME + "://" + HOST + "?" + key_trdtype + "="  +"F2" + "&";
        if (!mIsDutyFree) {
            strPCML += key_amount + "="  + mAmount + "&";
            strPCML += key_fee + "=0&";
            strPCML += key_surtax + "=" + mTax + "&";
            strPCML += key_tax_free + "=0&";
        } else {
            strPCML += key_amount + "=0&";
            strPCML += key_fee + "="+ "0&";
            strPCML += key_surtax + "=0&";
            strPCML += key_tax_free + "=" + mAmount + "&";
        }

        strPCML += key_installment + "=00&";
        strPCML += key_keyin + "=&";
        strPCML += key_cash_receipt_type + "=1&";
        // mAuthDate must be in the compact yyMMddHHmmss form that the load task produces.
        strPCML += key_org_approval_date + "=" + mAuthDate + "&";
        strPCML += key_org_approval_no + "=" + mAuthNumber + "&";
        // catid and business_no are fixed literals, not taken from preferences or from the loaded
        // record.
        strPCML += key_catid + "=" + "DPT0TEST07" + "&";
        strPCML += key_business_no + "=" +"5021894746" + "&";
        strPCML += key_merchant_data + "=&";
        strPCML += key_reserved_field + "=&";
        strPCML += key_van_reserved + "=";

        // The request goes to whichever activity handles the pmposapp scheme, and its reply
        // returns with REQEST_CODE_TEST. If no activity handles the scheme, startActivityForResult
        // throws ActivityNotFoundException.
        Intent i1 = new Intent(Intent.ACTION_VIEW);
        i1.setData(Uri.parse(strPCML));
        startActivityForResult(i1, REQEST_CODE_TEST);
    }

    // 한글, 숫자, 알파벳 외의 문자와 공백을 걸러내는 로직
    public static String StringReplace(String str){
        String match= "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
        str = str.replaceAll(match, "");
        str = str.replaceAll(" ","");
        str = str.replace(" ", "");

        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code other than RESULT_OK is ignored with no message. With RESULT_OK, data and
        // its URI must be non-null.
        if (requestCode == REQEST_CODE_TEST) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();

                String resp = uri.toString();

                UpdateRecvInfo(resp);
            }
        }
    }

    /**
     * Parses a cancel reply the same way onCreate parses its data URI. The list is cleared first
     * so positions start again at 0.
     */
    private void UpdateRecvInfo(String resp) {
        mCancelResult = resp.split("\\&");
        String msg = "";

        mArrayResult.clear();

        for (String string : mCancelResult) {
            if (!TextUtils.isEmpty(string)) {
                String result = string.substring(string.indexOf("=") + 1, string.length());
                mArrayResult.add(result);
            }
        }

        // Response code "0000" at index 11 means success and goes to UpdateResult; any other code
        // shows a dialog and saves nothing.
        if (mArrayResult.get(11).equals("0000")) {
            UpdateResult();
        } else {
            // Known code and message pairs map to fixed texts. An unlisted message under 0020,
            // 0021 or 0022 leaves msg empty, and any other code shows the raw message from index
            // 12.
            if (mArrayResult.get(11).equals("0020")) {
                if (mArrayResult.get(12).equals("RDI_FAIL_MAKE_PACKET")) {
                    msg = "리더기 패킷 생성 오류";
                } else if (mArrayResult.get(12).equals("RDI_FAIL_READ_DATA")) {
                    msg = "리더기 패킷 생성 오류";
                } else if (mArrayResult.get(12).equals("RDI_FAIL_READ_TIMEOUT")) {
                    msg = "리더기 패킷 생성 오류";
                }
            } else if (mArrayResult.get(11).equals("0021")) {
                if (mArrayResult.get(12).equals("VAN_FAIL_MAKE_PACKET")) {
                    // VAN 패킷 생성 오류
                    msg = "VAN 패킷 생성 오류";
                } else if (mArrayResult.get(12).equals("VAN_FAIL_READ_DATA")) {
                    // VAN 데이터 읽기 오류
                    msg = "VAN 데이터 읽기 오류";
                } else if (mArrayResult.get(12).equals("VAN_FAIL_READ_TIMEOUT")) {
                    // VAN 타임아웃 오류
                    msg = "VAN 타임아웃 오류";
                } else if (mArrayResult.get(12).equals("VAN_FAIL_SERVER_ERROR")) {

                    msg = "VAN 서버 오류";
                }
            } else if (mArrayResult.get(11).equals("0022")) {
                if (mArrayResult.get(12).equals("PAYMENT_CANCEL")) {
                    msg = "거래 취소";
                } else if (mArrayResult.get(12).equals("DEVICE_ROOTING")) {

                    msg = "루팅된 디바이스";
                } else if (mArrayResult.get(12).equals("ISNOT_DEVICE_DOWNLOAD")) {

                    msg = "단말기 다운로드 오류";
                }
            } else {
                msg = mArrayResult.get(12);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(PM500CardWithdrawalAct.this);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(msg);
            builder.show();
        }
    }

    /**
     * Saves the successful cancellation. doInBackground writes the server rows first;
     * onPostExecute then stores the local row, sets RESULT_OK and finishes. Every query reads
     * mArrayResult indices and fields set by UpdateResult.
     */
    private class TaskBxDataSave extends AsyncTask<Void, Void, Integer> {

        private DBManager mDbManager;
        private ApprovalListDB mSQLDBManger;

        private String mCardCompanyCode = "";
        private final int ERR_ENCRYPT_SIGN = 0x00;
        private final int ERR_HASHTABLE = 0x01;
        private final int ERR_RESULT_PARSE = 0x02;
        private final int ERR_INSERT_VANOUT = 0x03;
        private final int ERR_INSERT_CRCARDS = 0x04;
        private final int ERR_UPDATE_CRCARDS = 0x05;

        /**
         * Keeps the last failure code; later steps still run, and the value passed to
         * onPostExecute is always 1.
         */
        private int mErrNum = -1;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // vanindata is inserted first, so the MAX(code) read in makeInsertVanoutQuery comes
            // after it. The response of this insert is not checked.
            WebUtil.getSqlExec(makeInsertVaninQuery());

            String response;

            // When the reply's card name is not in MyApp's cached list, a credit_card row is
            // inserted and the cache reloaded. existCardCompany then runs again to fill
            // mCardCompanyCode for the vanoutdata row; if the reload fails, the code stays "".
            if (!existCardCompany()) { //만약 아직 카드사 정보가 없으면 추가한다.
                response = WebUtil.getSqlExec(makeInsertCrcardQuery());
                if(!response.startsWith("[ok]")){
                    mErrNum = ERR_UPDATE_CRCARDS;
                }
                if(!updateCreditCards()){
                    mErrNum = ERR_INSERT_CRCARDS;
                }
                existCardCompany();
            }

            response = WebUtil.getSqlExec(makeInsertVanoutQuery());

            if(!response.startsWith("[ok]")){
                mErrNum = ERR_INSERT_VANOUT;
            }

            // Sends MyApp's biz mode and recv code to the server function; a reply not starting
            // with "[ok]" only produces a toast.
            String result = WebUtil.getSqlFunc("sql_recv_del.php", new String[]{mMyapp.getBxBizmode(), mMyapp.getBxRecvCode()});

            if (!result.startsWith("[ok]")) {
                MJToast.Show(getApplicationContext(), "다시 시도해주세요");
            }

            // DB version above 19 stores the local row here through ApprovalListDB, and versions
            // 19 and below store it in onPostExecute via vanApproval, so exactly one of the two
            // runs.
            if (mMyapp.getDbVersion() > 19) {
                mSQLDBManger = new ApprovalListDB();

                mSQLDBManger.insertQuery(getInsertContentValue(), mMyapp.getEmpCode());
            }

            return 1;
        }

        /**
         * Scans cached entries of the form "[nidx] name" for one containing the card name at index
         * 19. The last match wins and its bracketed number becomes mCardCompanyCode, e.g. "[12]
         * Some Card" gives "12". Matching is by substring, so an empty name matches every entry; a
         * null cache returns false.
         */
        private boolean existCardCompany(){
            boolean ret = false;
            String[] cardCompanies = mMyapp.getCreditCards();
            if(cardCompanies == null) return false;
            for(int i=0;i<cardCompanies.length;i++){
                if(cardCompanies[i].contains(mArrayResult.get(19))){
                    ret = true;
                    mCardCompanyCode = cardCompanies[i].substring(cardCompanies[i].indexOf("[")+1, cardCompanies[i].indexOf("]"));
                }
            }

            return ret;
        }

        /**
         * Office code and employee code go in unquoted, so they must be numeric text. biztype is
         * fixed at 1, and only the card name is escaped.
         */
        private String makeInsertCrcardQuery(){
            // INSERT INTO credit_card (ocode, biztype, name, data_created, data_creator, data_updater) VALUES (#01, 1, '신한카드', NOW(), #04, #04)
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO credit_card (");
            sb.append("ocode, ");
            sb.append("biztype, ");
            sb.append("name, ");
            sb.append("data_created, ");
            sb.append("data_creator, ");
            sb.append("data_updater");
            sb.append(") ");
            sb.append("VALUES ");
            sb.append("(").append(mMyapp.getOfcCode()).append(", ");
            sb.append("1").append(", ");
            sb.append("'").append(escapeSql(mArrayResult.get(19))).append("',");
            sb.append("NOW()").append(",");
            sb.append(mMyapp.getEmpCode()).append(",");
            sb.append(mMyapp.getEmpCode()).append(");");

            return sb.toString();
        }

        /**
         * Reloads visible cards sorted by name into "[nidx] name" strings and replaces MyApp's
         * cache. A null result or any JSON error returns false and leaves the cache as it was.
         */
        private boolean updateCreditCards() {

            //UPDATE credit cards
            JSONArray compArray = WebUtil.getJSArraySQL("SELECT nidx, name FROM credit_card WHERE hidden=0 ORDER BY name");
            if (compArray == null) return false;
            String[] arrAddCrdcard = new String[compArray.length()];
            for (int i = 0; i < compArray.length(); i++) {
                try {
                    arrAddCrdcard[i] = "[" + compArray.getJSONObject(i).getString("nidx") + "] " + compArray.getJSONObject(i).getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }

            }
            mMyapp.setCreditCards(arrAddCrdcard);

            return true;
        }

        /**
         * The highest vanindata code is written as agreeweek, or an empty string if the lookup
         * yields nothing. response is fixed at "0000" and memno is empty. memcom comes from index
         * 16, and tradeno from the counter advanced in UpdateResult.
         */
        private String makeInsertVanoutQuery() {

            String code = "";

            try {
                JSONArray jsArray = WebUtil.getJSArraySQL("SELECT MAX(code) FROM vanindata");
                // On an empty array, getJSONObject(0) throws JSONException, which is caught below
                // with code left empty.
                if (jsArray != null) code = jsArray.getJSONObject(0).getString("MAX(code)");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String agreeno = mArrayResult.get(14);

            String stringDate = et_Response1.getText().toString();
            String strDate = ConvertDateTime(stringDate);

            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO vanoutdata (");
            sb.append("ocode, ");
            sb.append("dealidx, ");
            sb.append("response, ");
            sb.append("agreedate, ");
            sb.append("agreeweek, ");
            sb.append("agreeno, ");
            sb.append("outcom, ");
            sb.append("memno, ");
            sb.append("memcom, ");
            sb.append("tradeno, ");
            sb.append("dealdate, ");
            sb.append("dealtime");
            sb.append(") ");
            sb.append("VALUES (");
            sb.append(mMyapp.getOfcCodeStr()).append(" , ");
            sb.append("'").append(mMyapp.getBxDeallistNo()).append("', ");
            sb.append("'").append("0000").append("', ");
            sb.append("'").append(strDate).append("', ");
            sb.append("'").append(code).append("', ");
            sb.append("'").append(escapeSql(agreeno)).append("', ");
            sb.append("'").append(mCardCompanyCode).append("', ");
            sb.append("'").append("").append("', ");
            sb.append("'").append(escapeSql(mArrayResult.get(16))).append("', ");
            sb.append("'").append(mTradeNumber).append("', ");
            sb.append("DATE_FORMAT(NOW(), '%Y-%m-%d'), ");
            sb.append("DATE_FORMAT(NOW(), '%H:%i:%s')");
            sb.append(")");

            return sb.toString();
        }

        /**
         * Records the card side of the deal: cashcard '1', cardgu 'A' and vat 1 are fixed, and
         * sno, danno and yearmon are empty. price is MyApp's sum appended unquoted, so it must be
         * numeric. agreedate takes the raw index 13 value, not the converted screen date that
         * vanoutdata uses.
         */
        private String makeInsertVaninQuery() {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO vanindata (");
            sb.append("ocode, ");
            sb.append("dealidx, ");
            sb.append("cashcard, ");
            sb.append("sno, ");
            sb.append("danno, ");
            sb.append("cardgu, ");
            sb.append("cardno, ");
            sb.append("yearmon, ");
            sb.append("price, ");
            sb.append("allot, ");
            sb.append("agreeno, ");
            sb.append("agreedate, ");
            sb.append("dealdate, ");
            sb.append("dealtime,");
            sb.append("vat");
            sb.append(") ");

            sb.append("VALUES (");
            sb.append(mMyapp.getOfcCodeStr()).append(" , ");
            sb.append("'").append(mMyapp.getBxDeallistNo()).append("', ");
            sb.append("'").append("1").append("', ");
            sb.append("'").append("").append("', ");
            sb.append("'").append("").append("', ");
            sb.append("'").append("A").append("', ");
            sb.append("'").append(escapeSql(mArrayResult.get(7))).append("', ");
            sb.append("'").append("").append("', ");
            sb.append(" ").append(mMyapp.getSumInXPDA()).append(" ").append(", ");
            sb.append("'").append(escapeSql(mArrayResult.get(6))).append("', ");
            sb.append("'").append(escapeSql(mArrayResult.get(14))).append("', ");
            sb.append("'").append(escapeSql(mArrayResult.get(13))).append("', ");
            sb.append("DATE_FORMAT(NOW(), '%Y-%m-%d'),");
            sb.append("DATE_FORMAT(NOW(), '%H:%i:%s')").append(",");
            sb.append("1");
            sb.append(")");

            return sb.toString();
        }

        /**
         * Runs only for DB version 19 or below. It opens the local database, inserts one
         * approval_list row and closes it again.
         */
        private void vanApproval(int i) {
            if (mMyapp.getDbVersion() <= 19) {
                mDbManager = new DBManager(PM500CardWithdrawalAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
                mDbManager.open();
                mDbManager.insertQuery("approval_list", getInsertContentValue());
                mDbManager.close();
            }
        }

        /**
         * Runs on the UI thread after all server writes; the activity returns RESULT_OK here
         * whatever mErrNum holds.
         */
        @Override
        protected void onPostExecute(Integer result) {
            vanApproval(1);

            setResult(RESULT_OK);
            finish();
        }

        /**
         * Builds the local approval row. Empty registration preferences are filled from MyApp's
         * office values and committed, so later reads find them set.
         */
        private ContentValues getInsertContentValue() {

            ContentValues values = new ContentValues();

            String strValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date());

            String licenseeName = mPreferences.getString("business_registration_Name", "");
            String licenseeOwner = mPreferences.getString("business_registration_Ceo", "");
            String licenseeAddress = mPreferences.getString("business_registration_Address", "");
            String licenseePhone = mPreferences.getString("business_registration_Tel", "");
            String licenseeNumber = mPreferences.getString("business_registration_number", "");

            values.put("trade_number", mTradeNumber);

            SharedPreferences.Editor editor = mPreferences.edit();

            if (licenseeNumber.equals("")) {
                editor.putString("business_registration_number", mMyapp.getOfcSn());
                licenseeNumber = mMyapp.getOfcSn();
            }
            if (licenseeName.equals("")) {
                editor.putString("business_registration_Name", mMyapp.getOfcName());
                licenseeName = mMyapp.getOfcName();
            }
            if (licenseeOwner.equals("")) {
                editor.putString("business_registration_Ceo", mMyapp.getOfcCeo());
                licenseeOwner = mMyapp.getOfcCeo();
            }
            if (licenseeAddress.equals("")) {
                editor.putString("business_registration_Address", mMyapp.getOfcAddr());
                licenseeAddress = mMyapp.getOfcAddr();
            }
            if (licenseePhone.equals("")) {
                editor.putString("business_registration_Tel", mMyapp.getOfcTel());
                licenseePhone = mMyapp.getOfcTel();
            }

            editor.commit();

            // auth_date
            // 150827034934 => 2015-08-27 03:49:34
            String strDateValue = mArrayResult.get(13);

            // No fallback here: index 13 must have at least 12 characters, or substring throws on
            // the calling thread.
            strDateValue = "20" + strDateValue.substring(0, 2) + "-" + strDateValue.substring(2, 4) + "-" + strDateValue.substring(4, 6) + " " + strDateValue.substring(6, 8) + ":" + strDateValue.substring(8, 10) + ":" + strDateValue.substring(10, 12);

            values.put("licensee_name", licenseeName); // 상호
            values.put("licensee_number", licenseeNumber); // 사업자번호
            values.put("licensee_owner", licenseeOwner); // 대표자
            values.put("licensee_address", licenseeAddress); // 사업장 주소
            values.put("licensee_phone", licenseePhone); // 사업장 전화번호
            // trade_type is always the fixed cancellation label, never mTradeType.
            values.put("trade_type", "신용카드취소"); // 거래종류
            values.put("card_name", mArrayResult.get(19)); // 신용카드명
            values.put("card_number", mArrayResult.get(7)); // 신용카드번호
            values.put("installment", mArrayResult.get(6)); // 할부
            values.put("auth_number", mArrayResult.get(14)); // 승인번호
            values.put("auth_date", strDateValue); // 승인일시
            values.put("card_comp", mArrayResult.get(16)); // 카드회사명
            values.put("cancel_flag", mArrayResult.get(14)); // 취소발생여부
            values.put("auth_sum", mSum); // 결제 금액
            values.put("franchise_number", ""); // 가맹점번호
            values.put("tax_mode", mTaxMode); // 비과세 여부값

            return values;
        }
    }

    /**
     * Loads one stored approval from the server by auth and trade number, then fills fields and
     * views. It is started only from onCreate's reload path.
     */
    private class getListItemFromSQLDB extends AsyncTask<Void, Void, JSONArray> {
        private String query;
        private Integer iCnt;

        @Override
        protected void onPreExecute() {

            // Intent extras are read here on the UI thread; both values are escaped before they go
            // into the query.
            String auth_number = getIntent().getStringExtra("auth_number");
            mTradeNumber = getIntent().getStringExtra("trade_number");
            mReissue = getIntent().getBooleanExtra("reissue", false);

            query = "SELECT * FROM approval_details WHERE (auth_number = '" + escapeSql(auth_number) + "' ) AND (trade_number = '" + escapeSql(mTradeNumber) + "' )";
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            JSONArray jsArray = WebUtil.getJSArraySQL(query);
            return jsArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            MyApp aApp = (MyApp) getApplication();
            // Only the first row is used. A null result changes nothing, and an empty array throws
            // at the first getJSONObject(0), so nothing changes then either.
            if (result != null) {
                try {
                    mTradeType = result.getJSONObject(0).getString("trade_type");
                    mLicenseeName = result.getJSONObject(0).getString("licensee_name");
                    mLicenseeNumber = result.getJSONObject(0).getString("licensee_number");
                    mLicenseeOwner = result.getJSONObject(0).getString("licensee_owner");
                    mLicenseeAddress = result.getJSONObject(0).getString("licensee_address");
                    mLicenseePhone = result.getJSONObject(0).getString("licensee_phone");

                    // 비과세 여부를 계산한다.
                    mIsDutyFree = result.getJSONObject(0).getString("tax_mode").equals("0");

                    mReceiptNo = result.getJSONObject(0).getString("card_number"); // 카드번호

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PM500CardWithdrawalAct.this).edit();

                    if (mLicenseeNumber.equals("")) {
                        editor.putString("business_registration_number", aApp.getOfcSn());
                        mLicenseeNumber = aApp.getOfcSn();
                    }

                    if (mLicenseeName.equals("")) {
                        editor.putString("business_registration_Name", aApp.getOfcName());
                        mLicenseeName = aApp.getOfcName();
                    }

                    if (mLicenseeOwner.equals("")) {
                        editor.putString("business_registration_Ceo", aApp.getOfcCeo());
                        mLicenseeOwner = aApp.getOfcCeo();
                    }

                    if (mLicenseeAddress.equals("")) {
                        editor.putString("business_registration_Address", aApp.getOfcAddr());
                        mLicenseeAddress = aApp.getOfcAddr();
                    }

                    if (mLicenseePhone.equals("")) {
                        editor.putString("business_registration_Tel", aApp.getOfcTel());
                        mLicenseePhone = aApp.getOfcTel();
                    }

                    mCardName = result.getJSONObject(0).getString("card_name");
                    mCardNumber = result.getJSONObject(0).getString("card_number");
                    mInstallment = result.getJSONObject(0).getString("installment");
                    mAuthNumber = result.getJSONObject(0).getString("auth_number");
                    mAuthDate = result.getJSONObject(0).getString("auth_date");
                    // Gives the compact form used as org_approval_date: "2015-08-27 03:49:34"
                    // becomes "20150827034934", then substring(2) gives "150827034934".
                    mAuthDate = StringReplace(mAuthDate).substring(2);
                    mDspAuthDate = result.getJSONObject(0).getString("auth_date");
                    mCompName = result.getJSONObject(0).getString("card_comp");
                    mCancelFlag = result.getJSONObject(0).getString("cancel_flag");
                    mSum = result.getJSONObject(0).getString("auth_sum");
                    // Stored in MyApp so that onCreate's reply path and the vanindata price read
                    // the same amount.
                    aApp.SetSumInXPDA(mSum);

                    mTradeNumber = result.getJSONObject(0).getString("trade_number");
                    mPurchaseName = result.getJSONObject(0).getString("card_comp");
                    mFranchiseNum = result.getJSONObject(0).getString("franchise_number");
                    mTaxMode = result.getJSONObject(0).getInt("tax_mode");

                    // Handed to MyApp so UpdateResult can take it once and reset it to -1.
                    aApp.SetTaxmodeInXPDA(mTaxMode);

                    et_Response1.setText(mDspAuthDate);

                    // A name still empty after the office fallback falls back again to the saved
                    // preference.
                    if (TextUtils.isEmpty(mLicenseeName)) {
                        String temp = mPreferences.getString("business_registration_Name", "");
                        et_Response2.setText(temp);
                    } else {
                        et_Response2.setText(mLicenseeName);
                    }
                    et_Response3.setText(mLicenseeNumber);
                    et_Response4.setText(mTradeNumber);
                    et_Response5.setText(mCardNumber);
                    et_Response6.setText(mInstallment);
                    et_Response7.setText(mAuthNumber);
                    // mSum must parse as int for the amount to be formatted.
                    et_Response8.setText(makeStringComma(String.valueOf(Integer.parseInt(mSum))) + "원");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
