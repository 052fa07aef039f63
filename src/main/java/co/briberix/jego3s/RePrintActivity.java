/*
 * Lets the user pick one past purchase or sales slip of a customer and print its receipt again on
 * the receipt printer named in preferences. RefreshSheet lists the customer's slips for a date
 * range. The print button runs LoadData, which loads the slip's item rows into mArrList and then
 * calls InitPrintData and startPrint. PrintTask queries payment sums and the running balance in
 * the background and passes the shared fields (item list, layout arrays, totals) to one of five
 * format routines chosen by mDeviceKind. Each step reads state the previous one filled, so they
 * must run in that order.
 */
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
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.pub.util.PrintUtil;
import java.util.Set;
import android.preference.PreferenceManager;
import co.briberix.jego3s.PM500.PM500PrintUtill;
import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;
import java.util.LinkedHashMap;
import co.briberix.jego3s.xpda.XPDAPrint;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import co.briberix.jego3s.device.IDevice;
import com.woosim.printer.WoosimBarcode;
import com.woosim.printer.WoosimCmd;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import android.util.Log;
import android.widget.Button;
import android.app.DatePickerDialog;
import android.app.Activity;
import android.os.Bundle;
import co.briberix.jego3s.device.IDeviceListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

public class RePrintActivity extends Jego3SAppCompatActivity {

    /**
     * Application object cast from getApplication(); it supplies office and employee details,
     * number formats, permission flags and, for the pm500 and kis2000 paths, the printer objects.
     */
    private MyApp myapp;
    /*출력할 전표 데이터*/
    private StateMentData mPrintData = null;
    /**
     * Item rows of the slip being reprinted, refilled by LoadData.onPostExecute and read in list
     * order by every print routine. Sorting it in PrintTask.onPreExecute therefore changes the
     * printed order for all printer kinds.
     */
    private ArrayList<SaleEditMainItem> mArrList = new ArrayList<SaleEditMainItem>();
    /**
     * Balance caption built by dispTotal, labelled 총미수 in sales mode and 총미불 in purchase mode; it
     * stays empty when dispTotal is called with isHaveCust false.
     */
    private String mTxtBalance = "";
	//
	// Print
	//

    private SharedPreferences mSharePref;
    /**
     * Quantity and amount summary text written by dispTotal; the print routines compute their own
     * sums from mArrList instead of reading this.
     */
    private String total = "";
    /**
     * Mode from the intent: 0 selects the purchase tables (buy_m, buy_d, payment) and 1 the sales
     * tables (sale_m, sale_d, receive). Labels, preference keys and balance captions all branch on
     * it.
     */
    private int mBizMode;
    /**
     * Preference printer_kind, 'none' when unset. startPrint and doInBackground pick the output
     * path by matching text inside it: woosim, xpda, pm500 (any case), spp-r215, and kis2000 in
     * printLine.
     */
    private String mDeviceKind;
    /**
     * Master and detail table names for the current mode. onCreate sets them and
     * PrintTask.doInBackground sets the same values again; RefreshSheet and LoadData build their
     * queries from them.
     */
    private String mTblName_Mast;
    private String mTblName_Det;
    /**
     * Customer passed in the intent under 'customer'. onCreate reads compalias right away and
     * every query filters by its code, so the intent must carry it.
     */
    private TblCust mTblCust;

    /**
     * Sets up preferences, the Bluetooth adapter, the mode and the customer, fills the two date
     * buttons from the DateTime extra and starts the first slip search. Nothing is printed until
     * the user checks a row and presses print.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reprintactivitylayout);

        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here; a printer kind changed in settings takes effect the next time this
        // screen is created.
        mDeviceKind = mSharePref.getString("printer_kind", "none");
        // The default adapter is kept for startPrint, which looks for bonded woosim devices, and
        // for printBixolon, which looks for bonded spp-r215 devices.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Intent intent = getIntent();
        mTblCust = intent.getParcelableExtra("customer");
        // A missing extra defaults to 1, the sales tables.
        mBizMode = intent.getIntExtra("mBizMode", 1);
        mTblName_Mast = mBizMode == 0 ? "buy_m" : "sale_m";
        mTblName_Det = mBizMode == 0 ? "buy_d" : "sale_d";
        // The title shows the customer alias so the user can tell whose slips are listed.
        setTitle(getTitle() + " - 영수증 재출력 (" + mTblCust.compalias + ")");

        // The deal date is expected as yyyy-MM-dd text, because mOnClick later splits the button
        // text on '-' into year, month and day and parses each part as an integer.
        String dealDate = intent.getStringExtra("DateTime");
        ButtonStartDate = (Button) findViewById(R.id.ButtonStartDate);
        ButtonFinishDate = (Button) findViewById(R.id.ButtonFinishDate);
        // The search range opens fifteen days before the deal date and ends on it; DateAddDays is
        // given the negative count to go backwards.
        ButtonStartDate.setText(DateTimeUtil.DateAddDays(dealDate, -15));
        ButtonFinishDate.setText(dealDate);

        // The adapter wraps mListData itself, so RefreshSheet only has to clear and refill that
        // list and then call notifyDataSetChanged.
        mAdapter = new RePrintAdapter(this, mListData);
        ((ListView) findViewById(R.id.ListViewRePrint)).setAdapter(mAdapter);

        // Runs the search for the initial range right away.
        new RefreshSheet().execute();
    }

    /**
     * Click handler for the two date buttons and the print button.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonStartDate:
            case R.id.ButtonFinishDate:
                // Both date buttons share this branch; the final reference lets the listener write
                // back to whichever button was pressed.
                final Button button = (Button) v;
                // Button text has the form yyyy-MM-dd. DatePickerDialog counts months from 0, so
                // one is subtracted from the parsed month here and added back in onDateSet.
                String[] ymd = button.getText().toString().split("-");
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        // The chosen date is written back zero-padded in the same yyyy-MM-dd form
                        // that the split above expects, and the list is searched again with the
                        // new range.
                        button.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
                        new RefreshSheet().execute();
                    }
                }, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2])).show();
                break;
            case R.id.ButtonPrint:
                // Cleared first so that a press with nothing checked is detected below instead of
                // reprinting the previous slip.
                mPrintData = null;
                // Scans every row; when several rows are checked the last one in list order wins,
                // e.g. rows 2 and 5 checked prints row 5.
                for (StateMentData data : mListData) {
                    if (data.isChecked) mPrintData = data;
                }
                // Without a checked row the user is asked to choose one and no query runs.
                if (mPrintData == null) {
                    MJToast.Show(getApplicationContext(), "출력할 전표를 선택해 주세요.");
                    return;
                }
                // LoadData fetches the items of mPrintData and, only when every row parsed, calls
                // InitPrintData and startPrint.
                new LoadData().execute();
                break;
        }
    }

    // 불러온 전표를 설정된 프린터로 출력한다. 우심은 연결이 되면 출력한다.
    private void startPrint() {
        // The woosim path does not print here. It connects to the first bonded device whose
        // lower-cased name contains woosim and returns; mWoosimHandler starts PrintTask when the
        // connection reports message 1. Devices with an empty name are skipped.
        if (mDeviceKind.equals("woosim")) {
            // A new WoosimManager per print, bound to mWoosimHandler so connection results reach
            // the main thread.
            mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
            for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
                if (!TextUtils.isEmpty(device.getName()) && device.getName().toLowerCase().contains(mDeviceKind)) {
                    mPrintService.connect(device, false);
                    return;
                }
            }
            // Reached only when no bonded device matched, so nothing is printed.
            MJToast.Show(getApplicationContext(), "영수증 프린터가 연결되지 않았습니다.");
            return;
        }
        // xpda needs a successful Init before PrintTask runs; when Init returns false the user is
        // told and no task starts.
        if (mDeviceKind.contains("xpda")) {
            mXPDAPrint = new XPDAPrint();
            if (!mXPDAPrint.Init(getApplicationContext())) {
                MJToast.Show(getApplicationContext(), "프린터 사용을 할 수 없습니다.");
                return;
            }
        } else if (mDeviceKind.toLowerCase().contains("pm500")) {
            // pm500 reuses the receipt and printer objects held by the application, so no
            // connection step is needed before PrintTask.
            mPM500Receipt = myapp.getReceiptPrint();
            mPM500Print = myapp.getPrinter();
        } else if (!mDeviceKind.contains("spp-r215")) {
            m_device = IDevice.CreateInstance(this, mDeviceKind, IDevice.DEVICE_MODE_PRINTER, new IDeviceListener() {
                public void onChangedState(int state) {
                    // execute is posted through runOnUiThread so the task is started from the main
                    // thread whatever thread the listener is called on.
                    if (state == 1) runOnUiThread(new Runnable() {
                        public void run() { new PrintTask().execute(); }
                    });
                }
                // Card reads are not used on this screen, so the callback does nothing.
                public void onReadCard(String cardInfo) {
                }
                // Returns this screen whenever the device code asks for an Activity.
                public Activity onRequestActivity() {
                    return RePrintActivity.this;
                }
            });
            // A null instance means CreateInstance did not accept this kind; nothing prints then.
            // Otherwise start() begins the connection that later reports state 1.
            if (m_device == null) MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
            else m_device.start();
            return;
        }
        // Reached for xpda after a successful Init, for pm500 and for spp-r215.
        new PrintTask().execute();
    }

    /**
     * Receives connection results from the WoosimManager created in startPrint. Message 1 starts
     * PrintTask and message 2 reports a failed connection; other codes are ignored.
     */
    private Handler mWoosimHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 1) new PrintTask().execute();
            else if (message.what == 2) MJToast.Show(getApplicationContext(), "우심 단말기 연결에 실패하였습니다.");
        }
    };

    /**
     * Recomputes the summary in total from every row of mArrList and, when isHaveCust is true, the
     * balance caption. t[2] sums item totals, t[3] quantities, t[4] boxes and t[5] bowls. Example:
     * rows with qnt 3 and 2 and totals 1000 and 500 give a total quantity of 5 and an amount of
     * 1500, each shaped by the app's format helpers.
     */
    private void dispTotal(boolean isHaveCust) {

        // Six slots so the indices match the other sum arrays in this class; only slots 2 to 5 are
        // filled here.
        double t[] = {0,0,0,0,0,0};

        // The customer's balance for the current mode: 총미수 (receivable) in sales mode, 총미불
        // (payable) in purchase mode.
        if (mBizMode == 1 && isHaveCust) {
            mTxtBalance = "총미수:" + myapp.getWonFormat(mTblCust.getBaln(mBizMode));
        } else if (mBizMode == 0 && isHaveCust) {
            mTxtBalance = "총미불:" + myapp.getWonFormat(mTblCust.getBaln(mBizMode));
        }

        // Starts from zero each call, so LoadData calling it after every loaded row still leaves
        // the figures for all rows after the last call.
        for (int i = 0; i < mArrList.size(); i++) {

            SaleEditMainItem item = mArrList.get(i);
            t[2] += item.total;
            t[3] += item.qnt;
            t[4] += item.boxqnt;
            t[5] += item.bowl;

        }

        String strTot = "총수량: " + myapp.getQntFormat(t[3]);

        // The bowl part appears only when the bowl sum is positive; otherwise the bracket opens
        // directly.
        if(t[5] > 0)
            strTot += " (" + myapp.getDecFormat(t[5]) + " 볼,";
        else
            strTot += " (";

        // The box part appears only when the box sum is positive.
        if(t[4] > 0)
            strTot += " " + myapp.getDecFormat(t[4]) + " 박스)";

        strTot += "    "+ myapp.getWonFormat(t[2]);

        total = strTot +" )";
    }

    // region 입력한 데이터 정렬하기 -------------------------------- SORT
    private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
        // Orders items by their joined product name and spec text using the default-locale
        // Collator, so names compare by collation rather than raw character codes. The Collator is
        // created once with the comparator and reused for every sort.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SaleEditMainItem m1, SaleEditMainItem m2) {
            return collator.compare(m1.getJoinPNameNorm(), m2.getJoinPNameNorm());
        }
    };

    /**
     * Sorts mArrList in place. An empty list is left alone; with isShowMsg true the user sees a
     * message box for that case and a toast after a sort. PrintTask calls it with false so no
     * extra UI appears over the progress dialog.
     */
    private void sortMainList(Comparator<SaleEditMainItem> comparator, boolean isShowMsg ) {

        if (mArrList.size() == 0) {
            if (isShowMsg) ViewUtil.msgBox(RePrintActivity.this, "정렬 할 거래내역이 없습니다.");
            return;
        }

        // Collections.sort is stable, so items with equal names keep their loaded order (midx,
        // then seq).
        Collections.sort(mArrList, comparator);

        if (isShowMsg) MJToast.Show(getApplicationContext(), "(상품명 순 정렬완료)");
    }

    /**
     * Background job that gathers payment sums and the running balance, marks the receipt as
     * issued, and formats the slip for the configured printer. onPreExecute reads preferences on
     * the main thread, doInBackground runs the queries and then the chosen print routine, and
     * onPostExecute closes the dialog and the woosim connection. The print routines read the sums
     * and balance fields, so they run only after the queries.
     */
    private class PrintTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Shown from onPreExecute until onPostExecute.
         */
        private ProgressDialog mProgDiag;
        /**
         * Reusable text buffer for printCont and the IDevice branch of getCardTradeInfo; each
         * block is printed and then emptied with delete(0, length) before the next one.
         */
        private StringBuffer m_stringBuffer;
        /**
         * Woosim command bytes for the card section, filled by makeWoosimCardMsg and sent by
         * printContWooSim when isCardList is set; set to null when the card query's JSON can not
         * be read.
         */
        private ByteArrayBuffer mCardPaymentByte;
        /**
         * Reset with the other buffers in onPreExecute and cleared again on a card JSON error.
         */
        private String mCardPaymentString;

        /**
         * Decides whether the column header, item rows and slip barcode are printed; it is fixed
         * in onPreExecute from the size of mArrList.
         */
        Boolean isEmptyList = false;  //입력한 제품이 없을 경우, 수금만 처리시
        Boolean useBaln = true; // 잔액사용여부
        /**
         * Preference receiptset_recv; when false no payment query runs and the payment lines are
         * left out.
         */
        Boolean useRecvList = true;
        /**
         * When true, rows with slip_type 10 or a negative quantity print in a second pass after a
         * 반품내역 title, followed by sales, return and net totals.
         */
        boolean isSeparateMinus = false; // 마이너스표시 구분여부
        //잔액
        double curBalnAmt = 0;
        /**
         * Current time from DateTimeUtil, taken after the balance queries; printed as the issue
         * time.
         */
        String printDateTime = null;
        /**
         * Deal date of the selected slip, copied from mPrintData in onPreExecute.
         */
        private String mDealdate;
        /**
         * Set by getCardTradeInfo on its woosim branch once card bytes are ready; printContWooSim
         * sends mCardPaymentByte only when it is true, and onPostExecute clears it.
         */
        Boolean isCardList = false;

        /**
         * Payment sums for this slip, filled from the grouped payment query: cash is dealtype 0,
         * card 1, bankbook 2, and every other type adds into recvEtc. recvTot is the sum of those
         * four and recvDc the discount column summed over all types.
         */
        private double recvTot = 0;
        private double recvCash = 0;
        private double recvCard = 0;
        private double recvEtc = 0;
        private double recvBankBook = 0;
        private double recvDc = 0;

        /**
         * Deal date plus the slip's creation time, set only when the slip was not made today; it
         * stays null for today's slips and then the 거래일시 line is left out.
         */
        private String mTradeDateTime = null;

        /**
         * Runs on the main thread: shows the dialog, reads the receipt preferences, optionally
         * sorts the items and resets the card results before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Fresh buffers per run so nothing from an earlier receipt can leak into this one.
            m_stringBuffer = new StringBuffer();
            mCardPaymentString = "";
            mCardPaymentByte = new ByteArrayBuffer(1024);
            mProgDiag = new ProgressDialog(RePrintActivity.this);
            mProgDiag.setTitle("영수증");
            mProgDiag.setMessage("영수증 발행중입니다.");
            mProgDiag.show();

            if (mArrList.size() == 0) isEmptyList = true; //입력한 제품이 없을 경우, 수금만 처리시
            else isEmptyList = false;

            // Both flags default to true, so payments and balances print unless turned off in
            // settings.
            useRecvList = mSharePref.getBoolean("receiptset_recv", true);
            useBaln = mSharePref.getBoolean("receiptset_baln", true);

            isSeparateMinus = mSharePref.getBoolean("receiptset_separate_minus", false);

            //상품명 순 정렬 출력
            if (!isEmptyList && mSharePref.getBoolean("receiptset_sort_pname", false))
                sortMainList(myComparator_pname, false);

            // mPrintData was chosen in mOnClick before LoadData ran and must still be set when
            // this task starts.
            mDealdate = mPrintData.dealdate;
            // A fresh array each run so card lines from an earlier print are not repeated;
            // printBixolon prints card lines only when slot 0 is non-null.
            mBixolonCardResult = new String[10]; //카드처리 결과정보
        }

        /**
         * Runs the payment and balance queries, fixes the deal time, flags the receipt as issued
         * and prints the configured number of copies on the chosen path. Returns false when the
         * payment JSON is unreadable, a woosim or IDevice routine returns false, or a sleep is
         * interrupted; otherwise true.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            // Payments live in payment for purchases and receive for sales, matching the tables
            // chosen in onCreate.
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
                // midx -1 marks a payment-only slip with no master row, so its payments are
                // matched by deal date and customer; otherwise they are matched by the slip index
                // stored in dealidx. GROUP BY dealtype returns at most one row per payment type.
                if(mPrintData.midx == -1)   sql = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + recvTable + " WHERE dealdate = '" + mDealdate + "' AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";
                else                        sql = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + recvTable + " WHERE dealidx = " + mPrintData.midx + " AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";

                // A null result leaves every payment sum at 0 and printing goes on.
                JSONArray js = WebUtil.getJSArraySQL(sql);

                if (js != null) {
                    // 수금액 출력시 기타 추가분 체크
                    try {
                        for (int i = 0; i < js.length(); i++) {
                            String dealtype = js.getJSONObject(i).getString("dealtype");
                            // Cash, card and bankbook are assigned because each type appears once
                            // in the grouped result; unknown types accumulate. Example: rows (0,
                            // 30000), (1, 20000), (5, 1000) and (7, 500) give cash 30000, card
                            // 20000, etc 1500 and a total of 51500.
                            if (dealtype.equals("0"))               recvCash = js.getJSONObject(i).getLong("tot");
                            else if (dealtype.equals("1"))   recvCard = js.getJSONObject(i).getDouble("tot");
                            else if (dealtype.equals("2"))   recvBankBook = js.getJSONObject(i).getDouble("tot");
                            else                                    recvEtc += js.getJSONObject(i).getDouble("tot");

                            // The discount of every row, whatever its type, is added, so recvDc
                            // covers all payment types.
                            recvDc += js.getJSONObject(i).getDouble("dc");
                        }
                        recvTot = recvCash + recvCard + recvBankBook + recvEtc;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The task ends without printing when a payment row can not be read.
                        return false;
                    }
                }
            }

            if (Boolean.valueOf(useBaln)) { // 잔액사용
                // Base month in yyyymm form. The text 000000 means none is set; the opening
                // balance is still looked up for that value, but the date ranges below then keep
                // their initial lower bound.
                String yyyymm = myapp.getLastBasicMonth(); // 적용시작월

                // Sales read the receivable opening column and purchases the payable one; any mode
                // other than 1 is treated as purchases here.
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

                // Lower bound of the date ranges below when no base month is set.
                String beginDate = "0000-01-01";

                // Opening balance for the customer and base month; the queries below add sales to
                // it and subtract payments.
                double beginBaln = WebUtil.getSqlResultDouble(sql);
                curBalnAmt = beginBaln;

                // substring(0, 4) is the year and substring(4, 6) the month, so the ranges start
                // on the first day of the base month.
                if (!yyyymm.equals("000000"))
                    beginDate = yyyymm.substring(0, 4) + "-" + yyyymm.substring(4, 6) + "-01"; //적용시작월 사용시

                //거래발행장의 midx로 조회
                if (mPrintData.midx != -1) { // 수금전용 전표때는 미사용

                    // 미수금 계산 옵션 처리
                    String misuType = mSharePref.getString("print_misu_type", "");
                    // print_misu_type picks the balance scope. Each query is a UNION ALL whose
                    // first row is a sales sum and whose remaining rows are payment sums of
                    // amount, discount and used points; the loop below adds row 0 and subtracts
                    // the rest. An unset or unknown value takes the default branch.
                    switch (misuType) {
                        default://누적금액
                            // Default scope: sales on slips up to this one, by index or by slip
                            // number, from the base month through the deal date; minus payments
                            // made before the deal date; minus same-day payments linked to slips
                            // up to this one; minus same-day unlinked payments entered no later
                            // than this slip. The balance thus reflects the moment this slip was
                            // written.
                            sql = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM "+detTable+" d " +
                                    "INNER JOIN "+mastTable+" m ON m.midx = d.midx " +
                                    "WHERE m.ccode = " + mTblCust.code + " AND (m.midx <= " + mPrintData.midx + " OR m.dealnum <= '" + mPrintData.dealnum + "') " +
                                    "AND m.dealdate BETWEEN '" + beginDate + "' AND '" + mDealdate +"'";//판매 합산

                            sql += " UNION ALL ";

                            // DATE_ADD with -1 day ends the first payment range the day before the
                            // deal date, so same-day payments are handled only by the two rows
                            // that follow.
                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code + " AND dealdate  BETWEEN '" + beginDate + "' " +
                                    "AND DATE_ADD('"+mDealdate+"', interval -1 day)";//선택한 일자 전일까지 누적합산 수금

                            sql += " UNION ALL ";

                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code + " AND dealdate = '" + mDealdate + "' " +
                                    "AND dealidx <= " + mPrintData.midx;//당일만 거래번호순 합산 수금

                            sql += " UNION ALL ";

                            // Same-day payments with no slip link are ordered against this slip by
                            // comparing their data_created with the slip master's.
                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code + " AND dealdate = '" + mDealdate + "' " +
                                    "AND dealidx is null AND data_created <= (SELECT data_created FROM "+mastTable+" WHERE midx = " + mPrintData.midx + ")";//당일만 수금입력순 합산 수금
                            break;

                        // Scope 1: every sale from the base month through the whole deal date,
                        // whatever the slip order, minus the payment rows that follow.
                        case "1"://일자(일)별
                            sql = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM "+detTable+" d " +
                                    "INNER JOIN "+mastTable+" m ON m.midx = d.midx " +
                                    "WHERE m.ccode = " + mTblCust.code
                                    + " AND m.dealdate BETWEEN '" + beginDate + "' AND '" + mDealdate + "'";

                            sql += " UNION ALL ";

                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code + " AND dealdate <= '" + mDealdate + "'";//당일 누적합산 수금

                            sql += " UNION ALL ";

                            sql += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM "+payTable+" WHERE ccode = "
                                    + mTblCust.code + " AND dealdate = '" + mDealdate + "' " +
                                    "AND dealidx is null AND data_created <= '" + mDealdate + "'";
                            break;

                        // Scope 2: all sales and all payments of the customer with no date bounds,
                        // added to the opening balance.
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
                        // Example: opening balance 100000 with rows 50000, 30000, 0 and 5000 gives
                        // 100000 + 50000 - 30000 - 0 - 5000 = 115000. A null result throws on
                        // length() and lands in the catch, keeping the opening balance.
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

                    // Payment-only slip: the balance is the opening balance plus all sales from
                    // the base month through the deal date minus the payments' total column over
                    // the same range, with row 0 added and row 1 subtracted as above.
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

                        // Fallback when the combined query throws: the sales sum and the payment
                        // sum are fetched one at a time. Anything already added to total before
                        // the failure stays in it.
                        total += WebUtil.getSqlResultDouble(sql);

                        sql = "SELECT SUM(total) tot FROM "+payTable+" WHERE ccode = " + mTblCust.code
                                + " AND dealdate BETWEEN '" + beginDate + "' AND '" + mDealdate + "'";

                            total -= WebUtil.getSqlResultDouble(sql);
                    }

                    // The computed difference is added to the opening balance set earlier.
                    curBalnAmt += total;
                }
            }

            //잔액 데이터 구성 후 출력시각 설정
            printDateTime = DateTimeUtil.getNowDateTime();

            //전송되는 거래일자와 현재일자비교하여 같지않으면 전표입력시간을 가져옴
            if(!mDealdate.toString().equals(printDateTime.subSequence(0, 10))) {

                // Starts as the bare deal date so that a failed lookup or parse below still prints
                // the date without a time.
                mTradeDateTime = mDealdate;
                // The time part comes from data_created of the slip's master row in the current
                // mode's table.
                JSONObject js = WebUtil.getJSObjectSQL("SELECT data_created AS dealtime FROM "+ mTblName_Mast
                        +" WHERE dealdate = '"+ mTradeDateTime +"' AND midx= "+ mPrintData.midx);

                if(js != null) {

                    try {
                        String buTime = js.getString("dealtime");
                        // data_created is parsed as yyyy-MM-dd HH:mm:ss and only its HH:mm:ss part
                        // is appended, e.g. a row created at 14:05:09 yields the deal date
                        // followed by a space and 14:05:09.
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
                // The issued flag is written only for real slips (midx above 0) and only when
                // publish_print_receipt is on. It runs once per task, before any copy prints.
                if (mPrintData.midx > 0 && mSharePref.getBoolean("publish_print_receipt", false)) {
                    sql = "UPDATE sale_m AS s SET s.receipt_yn = 1, s.receipt_date = NOW() WHERE s.midx = " + mPrintData.midx;
                    WebUtil.getSqlExec(sql);
                }

                // Copy count and seconds to wait between copies, both stored as text preferences
                // with defaults 1 and 5.
                int numCopies = Integer.parseInt(mSharePref.getString("receiptset_pages", "1"));
                int delay = Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5"));

                // spp-r215 prints once here: the copy count and delay travel inside the request to
                // the external app. Card data is fetched first because printBixolon reads
                // mBixolonCardResult.
                if (mDeviceKind.contains("spp-r215")) {

                    if (mSharePref.getBoolean("is_use_card_device", false))
                        getCardTradeInfo();

                    printBixolon();

                } else if (mDeviceKind.contains("xpda")) { //XPDA

                    // xpda waits before every copy after the first: three copies with delay 5
                    // start at 0, 5 and 10 seconds.
                    for (int i = 0; i < numCopies; i++) {

                        if (i > 0) Thread.sleep(1000 * delay);

                        printXPDA();
                    }
                } else if (mDeviceKind.toLowerCase().contains("pm500")){

                    // pm500 passes the copy count to PM500PrintUtill instead of looping here.
                    printPM500();

                }
                else {  //WOOSIM
                    // The woosim and IDevice routines rebuild and send the whole receipt per copy.
                    // With more than one copy the pause also follows the last copy; a routine
                    // returning false stops the remaining copies and the task returns false.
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
                // An interrupted sleep ends the run, and copies not yet printed are skipped.
                return false;
            }

            return true;
        }

        /**
         * Runs on the main thread after printing: closes the dialog if it is still showing and,
         * for woosim, stops the connection opened in startPrint.
         */
        @Override
        protected void onPostExecute(Boolean bResult) {
            super.onPostExecute(bResult);

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

            //프린터 종료
            if (mDeviceKind.equals("woosim")) mPrintService.stop();

            // Cleared once the receipt is done, since the card bytes it refers to have been sent.
            isCardList = false;
        }
		
			// Builds the receipt as a JSON request for the Bixolon payment app and launches it
			private void printBixolon(){
			
			// s carries several values in turn: the printer address, a product barcode, and
			// finally the request URI.
			String s;
			String buff;
			boolean isPrinted = false;
			double dTotal[] = new double[7];
			//dTotal[0]:supplymoney(공급가액) //dTotal[1]:vat //dTotal[2]:total //dTotal[3]:dc.(할인) //dTotal[4]:qnt //dTotal[5]:명세비과세 금액 //dTotal[6]:영세율 금액
			int i, j, k, m, n, seq;
			// cnt_plus and cnt_minus count printed rows by quantity sign, cnt_return counts return
			// rows (-1 when returns are not split), and printMinusStart is 1 only when a second
			// pass is needed; together they decide where separator lines go.
			int cnt_plus, cnt_minus, cnt_return, printMinusStart;
			// Receipt title from settings, with 영 수 증 as default.
			String prtTitle = mSharePref.getString("receiptset_title", "영 수 증");
			String totalTemp = null;
			// 32 dashes, the same 32 passed as the line width to KorLeft and KorRPad below.
			String bixDivLine = "--------------------------------";
			
			// Every element is added to jsonRequest under a numbered key, Contents.printText(i) or
			// Contents.printBarcode(i), sharing one counter i, so the numbers give the print order
			// and each put must be followed by i++.
			JSONObject jsonRequest = new JSONObject();
			JSONObject rtnItem = new JSONObject();
			

			try {

				//config
				JSONObject subContent = new JSONObject();
				// Printer address: the saved bx_mac_address is kept if a bonded device whose
				// lower-cased name contains spp-r215 has that address. Otherwise each matching
				// bonded device overwrites the preference in turn, so the last one found is used.
				// A device whose name can not be read is skipped by the catch.
				s = mSharePref.getString("bx_mac_address", "");
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				for (BluetoothDevice bd : pairedDevices) {
					try{
						String bdName = bd.getName().toLowerCase();
						String bdAddr = bd.toString();
						if(bdName.contains("spp-r215")){
							if(bd.toString().equals(s)) {
								isPrinted = true;
							}
						}
					}
					catch(Exception e){
						continue;
					}
				}
				if(!isPrinted) {
					for (BluetoothDevice bd : pairedDevices) {
						try {
							String bdName = bd.getName().toLowerCase();
							String bdAddr = bd.toString();
							if (bdName.contains("spp-r215")) {
								try {
									SharedPreferences.Editor editor = mSharePref.edit();
									editor.putString("bx_mac_address", bdAddr);
									editor.commit();
								} catch (Exception ex) {
								}
								s = bdAddr;
							}
						} catch (Exception ee) {
							continue;
						}
					}
				}
				// With no matching bonded device, s keeps the saved value, which may be empty.
				subContent.put("Attributes.printerMacAddress", s);
				jsonRequest.put("Contents.config", subContent);


				//resultContents
				subContent = new JSONObject();
				// Tells the payment app where to return its result; both values are passed as they
				// stand.
				subContent.put("Attributes.resultForUTI", "Payment_Result_3s://");
				subContent.put("Attributes.resultForPakageName", "co.briberix.jego3");
				jsonRequest.put("Contents.resultContents", subContent);
				
				
				//Info
				subContent = new JSONObject();
				// Terminal id and business registration number come from preferences and are empty
				// strings when unset.
				subContent.put("Attributes.terminalID", mSharePref.getString("card_device_id", ""));
				subContent.put("Attributes.businessNumber", mSharePref.getString("business_registration_number", ""));
				subContent.put("Attributes.digitalSign", "YES");
				subContent.put("Attribute.Info.displayCardString", "NO");
				
				jsonRequest.put("Contents.Info", subContent);
				
				
				//printText
				String mTitle = prtTitle + "\n";
				// Title element: centered (align 1), bold, font size 2, no delay; i starts at 1.
				JSONObject mText = createTextContext(mTitle, 1, true, false, 2, 0);
				i = 1;
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;


				// The trade time appears only for slips not made today; the issue time appears
				// whenever the date header is enabled.
				if (mSharePref.getBoolean("receiptset_header_Date", true)) {
					if (mTradeDateTime != null) {
						mTitle = "\n거래일시: "+ mTradeDateTime;
						mText = createTextContext(mTitle, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}
					mTitle = "발행일시: "+ printDateTime;
					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;

				}


				mTitle = bixDivLine;
				mText = createTextContext(mTitle, 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				// Supplier block from the office data. In purchase mode (0) the office is the
				// receiving party, so the Cust preference keys apply and 공급받는자 prefixes the name
				// when header_support2 is off; in sales mode the sup keys and the 공급자 prefix
				// apply. The smaller name widths, 21 and 25, leave room for the prefix.
				if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
					if(mBizMode == 0) {
						if (!mSharePref.getBoolean("receiptset_header_support2", true)) {
							buff = "공급받는자:";
							buff += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
						} else {
							buff = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
						}
						if (mSharePref.getBoolean("print_ceoName_Cust", true))	 {
							buff += PrintUtil.KorLeft("대표자" + ":" + myapp.getOfcCeo(), 32) + "\n";
						}
						// Business number and telephone share one line as two 16-wide parts; the
						// telephone part ends the line.
						if (mSharePref.getBoolean("print_business_number_Cust", true))
							buff += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
						if (mSharePref.getBoolean("print_telphone_Cust", true))
							buff += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
					} else {
						if (!mSharePref.getBoolean("receiptset_header_support", true)) {
							buff = "공급자:";
							buff += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";
						} else {
							buff = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
						}
						if (mSharePref.getBoolean("print_ceoName_sup", true))	 {
							buff += PrintUtil.KorLeft("대표자" + ":" + myapp.getOfcCeo(), 32) + "\n";
						}
						if (mSharePref.getBoolean("print_business_number_sup", true))
							buff += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
						if (mSharePref.getBoolean("print_telphone_sup", true))
							buff += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
					}

					// The supplier name and details go out as one element; its newlines split it
					// into printed rows.
					mText = createTextContext(buff, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;

					// Address split: slots = (int)Math.ceil(length / 16) + 1, and the integer
					// division happens before ceil, so a 40-character address gives 2 + 1 = 3
					// slots. A new slot starts whenever the current one is non-empty and
					// CheckKorean returns false for it and the next character. Stepping past the
					// last slot throws, and the catch emits the whole address as one line.
					String[] ofcAddrArr = new String[10];
					try {
						int ofcAddLineCnt = (int)Math.ceil(myapp.getOfcAddr().length()/16) + 1;
						ofcAddrArr = new String[ofcAddLineCnt];
						for(j = 0; j < ofcAddLineCnt; j ++)
							ofcAddrArr[j] = "";

						int idx = 0;
						String temp;
						for(j = 0; j < myapp.getOfcAddr().length(); j ++)
						{
							temp = myapp.getOfcAddr().substring(j, j + 1);
							if(!TextUtils.isEmpty(ofcAddrArr[idx]) && !myapp.CheckKorean(ofcAddrArr[idx], temp) ) idx ++;
							ofcAddrArr[idx] += temp;
						}
					} catch(Exception e) {
						buff = PrintUtil.KorLeft(myapp.getOfcAddr(), 32);
						if (!TextUtils.isEmpty(buff)) buff += "\n";
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}
					// Address and staff lines follow the same mode split as the block above: Cust
					// keys in purchase mode, sup keys in sales mode. Empty slots are skipped.
					if(mBizMode == 0) {
						if (mSharePref.getBoolean("print_address_Cust", true)) {
							for (j = 0; j < ofcAddrArr.length; j++) {
								if(!TextUtils.isEmpty(ofcAddrArr[j])) {
									mText = createTextContext(PrintUtil.KorLeft(ofcAddrArr[j], 32), 0, false, false, 1, 0);
									jsonRequest.put("Contents.printText(" + i + ")", mText);
									i++;
								}
							}
						}


						// The staff line joins the employee name and mobile number as two 16-wide
						// parts.
						if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
							//담당자
							buff = PrintUtil.KorRPad("담당자" + ":" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
							mText = createTextContext(buff, 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}

					} else {
						if (mSharePref.getBoolean("print_address_sup", true)) {
							for (j = 0; j < ofcAddrArr.length; j++) {
								if(!TextUtils.isEmpty(ofcAddrArr[j])) {
									mText = createTextContext(PrintUtil.KorLeft(ofcAddrArr[j], 32), 0, false, false, 1, 0);
									jsonRequest.put("Contents.printText(" + i + ")", mText);
									i++;
								}
							}
						}

						if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {

							//담당자
							buff = PrintUtil.KorRPad("담당자" + ":" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
							mText = createTextContext(buff, 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}
					}

					// Divider closing the supplier block, added only when that block is enabled.
					mTitle = bixDivLine;
					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				}



				// Customer block. The heading is 공급자 in purchase mode and 공급받는자 in sales mode,
				// printed only when the matching header_support option is on; otherwise the same
				// word prefixes the name instead.
				if (mSharePref.getBoolean("receiptset_custinfo", true)) {
					if(mBizMode == 0) {
						if (mSharePref.getBoolean("receiptset_header_support", true)) {
							if(mBizMode == 0) {
								mText = createTextContext("공급자", 1, true, false, 1, 0);
							} else {
								mText = createTextContext("공급받는자", 1, true, false, 1, 0);
							}
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
							buff = bixDivLine;
						} else {
							buff = "";
						}
					} else {
						if (mSharePref.getBoolean("receiptset_header_support2", true)) {
							if(mBizMode == 0) {
								mText = createTextContext("공급자", 1, true, false, 1, 0);
							} else {
								mText = createTextContext("공급받는자", 1, true, false, 1, 0);
							}
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
							buff = bixDivLine;
						} else {
							buff = "";
						}
					}

					//customer
					String custPhone = mTblCust.mobile == null ? "" : mTblCust.mobile;
					String tempCompName = mTblCust.compname.replaceAll("\\\\", "\uffe6");	// backslash is printed as the full-width won sign
					// ChangeCharBixolon is applied to the name for this device kind before it is
					// laid out.
					String tempCompName2 = myapp.ChangeCharBixolon(mDeviceKind, tempCompName);
					if(mBizMode == 0)	{
						if (mSharePref.getBoolean("receiptset_header_support", true)) {
							buff += PrintUtil.KorLeft(tempCompName2, 32) + "\n";
						} else {
							if(mBizMode == 0) {
								buff += "공급자:" + PrintUtil.KorLeft(tempCompName2, 25) + "\n";
							} else {
								buff += "공급받는자:" + PrintUtil.KorLeft(tempCompName2, 21) + "\n";
							}
						}
					} else {
						if (mSharePref.getBoolean("receiptset_header_support2", true)) {
							buff += PrintUtil.KorLeft(tempCompName2, 32) + "\n";
						} else {
							if(mBizMode == 0) {
								buff += "공급자:" + PrintUtil.KorLeft(tempCompName2, 25) + "\n";
							} else {
								buff += "공급받는자:" + PrintUtil.KorLeft(tempCompName2, 21) + "\n";
							}
						}
					}

					// The customer name element is bold and left aligned.
					mText = createTextContext(buff, 0, true, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;

					// Customer details use the key set opposite to the supplier block: sup keys in
					// purchase mode, Cust keys in sales mode. Parts alternate 15 and 17 wide, and
					// print_telphone toggles both the T: and the M: part.
					buff = "";
					if(mBizMode == 0){
						if (mSharePref.getBoolean("print_ceoName_sup", true))
							buff += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
						if (mSharePref.getBoolean("print_telphone_sup", true))
							buff += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
						if (mSharePref.getBoolean("print_business_number_sup", true))
							buff += PrintUtil.KorRPad(mTblCust.compsn, 15);
						if (mSharePref.getBoolean("print_telphone_sup", true))
							buff += PrintUtil.KorLPad(" M:" + custPhone, 17);
					} else{
						if (mSharePref.getBoolean("print_ceoName_Cust", true))
							buff += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
						if (mSharePref.getBoolean("print_telphone_Cust", true))
							buff += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
						if (mSharePref.getBoolean("print_business_number_Cust", true))
							buff += PrintUtil.KorRPad(mTblCust.compsn, 15);
						if (mSharePref.getBoolean("print_telphone_Cust", true))
							buff += PrintUtil.KorLPad(" M:" + custPhone, 17);
					}

					// Added only when at least one part was enabled.
					if(!TextUtils.isEmpty(buff))
					{
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}

					// Same slot split as the office address, applied to getFullAddr().
					String[] custAddrArr = new String[10];
					try {
						int custAddlineCnt = (int)Math.ceil(mTblCust.getFullAddr().length()/16) + 1;
						custAddrArr = new String[custAddlineCnt];
						for(j = 0; j < custAddlineCnt; j ++)
							custAddrArr[j] = "";

						int idx = 0;
						String temp;
						for(j = 0; j < mTblCust.getFullAddr().length(); j ++)
						{
							temp = mTblCust.getFullAddr().substring(j, j + 1);
							if(!TextUtils.isEmpty(custAddrArr[idx]) && !myapp.CheckKorean(custAddrArr[idx], temp) ) idx ++;
							custAddrArr[idx] += temp;
						}
					} catch(Exception e) {
						buff = PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
						if (!TextUtils.isEmpty(buff)) buff += "\n";
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}

					// Customer address lines are printed under print_chargeInfo_sup in purchase
					// mode and under print_telphone_Cust in sales mode.
					if(mBizMode == 0) {
						if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
							for (j = 0; j < custAddrArr.length; j++) {
								if(!TextUtils.isEmpty(custAddrArr[j])) {
									buff = PrintUtil.KorLeft(custAddrArr[j], 32);
									mText = createTextContext(buff, 0, false, false, 1, 0);
									jsonRequest.put("Contents.printText(" + i + ")", mText);
									i++;
								}
							}
						}
					} else {
						if (mSharePref.getBoolean("print_telphone_Cust", true)) {
							for (j = 0; j < custAddrArr.length; j++) {
								if(!TextUtils.isEmpty(custAddrArr[j])) {
									buff = PrintUtil.KorLeft(custAddrArr[j], 32);
									mText = createTextContext(buff, 0, false, false, 1, 0);
									jsonRequest.put("Contents.printText(" + i + ")", mText);
									i++;
								}
							}
						}
					}

					//line
					mTitle = bixDivLine;
					// Divider closing the customer block.
					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				}

				//Header
				if ((!isEmptyList) && mSharePref.getBoolean("receiptset_header", true)) {
					// Column header: each non-empty header line is added as one 32-wide row,
					// followed by 관리코드 when code2 printing is on, then a divider.
					totalTemp = "";
					for(j = 0; j < mPrintHeader.length; j ++)
					{
						if(!TextUtils.isEmpty(mPrintHeader[j])) {
							// Without purchase-price permission in mode 0, the words 단가, 할인 and 금액
							// are replaced by two spaces inside mPrintHeader itself, so the change
							// lasts until InitPrintData reloads the headers.
							if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
								if (mPrintHeader[j].contains("단가")) {
									mPrintHeader[j] = mPrintHeader[j].replaceAll("단가", "  ");
								}
								if (mPrintHeader[j].contains("할인")) {
									mPrintHeader[j] = mPrintHeader[j].replaceAll("할인", "  ");
								}
								if (mPrintHeader[j].contains("금액")) {
									mPrintHeader[j] = mPrintHeader[j].replaceAll("금액", "  ");
								}
							}
							totalTemp += PrintUtil.KorRPad(mPrintHeader[j], 32);
						}
					}

					if(mSharePref.getBoolean("receiptset_code2", false))
						totalTemp += PrintUtil.KorRPad("관리코드", 32);
					buff = totalTemp;
					buff += bixDivLine;
				} else {
					buff = "";
				}
				// Added even when empty, so i advances by one either way.
				mText = createTextContext(buff, 0, true, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				

				// Return split setup: with isSeparateMinus, any row with slip_type 10 or a
				// negative quantity counts as a return and turns on the second pass. Without it
				// cnt_return is -1, and the separator test below then never treats pass 0 as
				// finished early.
				cnt_plus = cnt_minus = 0;
				if (isSeparateMinus) {
					printMinusStart = 0;
					cnt_return = 0;
					for(n = 0; n < mArrList.size(); n ++) {
						SaleEditMainItem tempItem = mArrList.get(n);
						if(tempItem.slip_type == 10 || tempItem.qnt < 0) {
							cnt_return += 1;
							printMinusStart = 1;
						}
					}
				} else {
					printMinusStart = 0;
					cnt_return = -1;
				}
				totalTemp = "";
				// tempTotalPart is the amount of the current pass; after pass 0 it becomes the
				// sales total and after pass 1 the return total. dTotal is never reset, so it ends
				// as the net of both passes.
				double tempTotalPart = 0;
				double tempSalesTotalPart = 0;
				double tempReturnTotalPart = 0;
				// qnt and piceqnt sum box and piece counts for the box/piece/total quantity line.
				seq = 0;
				double qnt = 0;
				double piceqnt = 0;
				// When printMinusStart is 1 there are two passes over the same list. Pass 0 skips
				// returns, and pass 1 skips every item that is not a return. When it is 0, everything
				// prints in one pass in list order.
				for(j = 0; j <= printMinusStart; j ++) {
					// n is the list index, so the last-row test below refers to list position, not
					// printed position.
					for(n = 0; n < mArrList.size(); n ++) {
						SaleEditMainItem mItem = mArrList.get(n);
						if(printMinusStart == 1) {
							if(j == 0 && (mItem.slip_type == 10 || mItem.qnt < 0)) {
								continue;
							} else if(j == 1 && !(mItem.slip_type == 10 || mItem.qnt < 0)) {
								continue;
							}
						}

						// Counts printed rows by sign only; a slip_type 10 row with non-negative
						// quantity counts as plus.
						if(isSeparateMinus) {
							if(mItem.qnt < 0)
								cnt_minus ++;
							else
								cnt_plus ++;
						}

						// seq numbers rows within a pass and restarts at 1 for the returns.
						seq++;
						dTotal[0] += mItem.amt;
						dTotal[1] += mItem.tax;
						dTotal[2] += mItem.total;
						dTotal[3] += mItem.dc;
						dTotal[4] += mItem.qnt;
						qnt += mItem.boxqnt;
						piceqnt += mItem.piceqnt;
						// tax_type 0 totals go to dTotal[5] and tax_type 2 totals to dTotal[6];
						// other types only reach the overall sums.
						if(mItem.tax_type == 0)
							dTotal[5] += mItem.total;
						else if (mItem.tax_type == 2)
							dTotal[6] += mItem.total;

						tempTotalPart += mItem.total;


						// Each enabled layout line (receiptset_lineN_use) becomes one printed row
						// built from up to four fields of mPrintFields[m], each formatted to
						// mPrintFieldSizes[m][k]. Fields after the first are preceded by a space,
						// and null or none fields add nothing.
						for(m = 0; m < mPrintFields.length; m ++) {
							if(mSharePref.getBoolean("receiptset_line" + (m + 1) + "_use", true)){
								for(k = 0; k < mPrintFields[m].length; k ++) {
									if(mPrintFields[m][k] == null || (mPrintFields[m][k].equals("none"))) continue;

									if(k > 0) {
										totalTemp += " ";
									}

									if(mPrintFields[m][k].equals("seq")) {
										// seq is zero-filled to the field width by the format
										// pattern, e.g. width 3 and seq 7 gives 007.
										totalTemp += String.format("%0" + String.valueOf(mPrintFieldSizes[m][k]) + "d", seq);
									} else if(mPrintFields[m][k].equals("pnamepnorm")) { // 상품명 상품규격
										// The tax mark is put on prodName only for the call below
										// and removed right after with substring(1), because the
										// same item object is printed again by other lines, copies
										// and routines.
										if(mSharePref.getBoolean("receiptset_separate_taxation", false)) {
											if(mItem.tax_type == 0) {
												mItem.prodName = "*" + mItem.prodName;	// 면세
											} else if (mItem.tax_type == 2) {
												mItem.prodName = "@" + mItem.prodName;	// 영세
											} // else Taxation
										}

										totalTemp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(mItem.prodName, mItem.prodNorm)), mPrintFieldSizes[m][k]);

										if(mSharePref.getBoolean("receiptset_separate_taxation", false)) {
											if (mItem.tax_type == 0) {
												mItem.prodName = mItem.prodName.substring(1);
											} else if (mItem.tax_type == 2) {
												mItem.prodName = mItem.prodName.substring(1);
											}
										}
									} else if(mPrintFields[m][k].equals("price")) { // 단가
										// Without purchase-price permission in mode 0, price and
										// total print as spaces of the field width so the columns
										// keep their positions.
										if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
											int l2;
											for(l2 = 0; l2 < mPrintFieldSizes[m][k]; l2 ++) {
												totalTemp += " ";
											}
										} else {
											// Price uses the app's price decimals, quantity its
											// quantity decimals and totals its won decimals; box
											// and discount always use 0.
											totalTemp += PrintUtil.NumPad(mItem.price, mPrintFieldSizes[m][k], myapp.getPriDecNum());
										}
									} else if(mPrintFields[m][k].equals("pce_bcode1")) { // 바코드
										totalTemp += PrintUtil.KorRPad(mItem.barCode, mPrintFieldSizes[m][k]);
									} else if(mPrintFields[m][k].equals("qnt")) { // 수량
										totalTemp += PrintUtil.NumPad(mItem.qnt, mPrintFieldSizes[m][k], myapp.getQntDecNum());
									} else if(mPrintFields[m][k].equals("total")) { // 금액
										if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
											int l2;
											for(l2 = 0; l2 < mPrintFieldSizes[m][k]; l2 ++) {
												totalTemp += " ";
											}
										} else {
											totalTemp += PrintUtil.NumPad(mItem.total, mPrintFieldSizes[m][k], myapp.getWonDecNum());
										}
									} else if(mPrintFields[m][k].equals("box")) { // box
										totalTemp += PrintUtil.NumPad(mItem.boxqnt, mPrintFieldSizes[m][k], 0);
									} else if(mPrintFields[m][k].equals("dc")) { // 할인
										totalTemp += PrintUtil.NumPad(mItem.dc, mPrintFieldSizes[m][k], 0);
									} else if(mPrintFields[m][k].equals("prnbigo")) { // 비고
										totalTemp += PrintUtil.KorRPad(mItem.bigo, mPrintFieldSizes[m][k]);
									} else if(mPrintFields[m][k].equals("pname")) { // 상품명
										if(mSharePref.getBoolean("receiptset_separate_taxation", false)) {
											if(mItem.tax_type == 0) {
												mItem.prodName = "*" + mItem.prodName;	// 면세
											} else if (mItem.tax_type == 2) {
												mItem.prodName = "@" + mItem.prodName;	// 영세
											} // else Taxation
										}

										totalTemp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mItem.prodName), mPrintFieldSizes[m][k]);

										if(mSharePref.getBoolean("receiptset_separate_taxation", false)) {
											if (mItem.tax_type == 0) {
												mItem.prodName = mItem.prodName.substring(1);
											} else if (mItem.tax_type == 2) {
												mItem.prodName = mItem.prodName.substring(1);
											}
										}
									} else if(mPrintFields[m][k].equals("pnorm")) { // 규격
										totalTemp += PrintUtil.KorRPad(mItem.prodNorm, mPrintFieldSizes[m][k]);
									} else if(mPrintFields[m][k].equals("boxpieceqnt")) { // 수량 박스/낱개/총개
										// Box, piece and total quantity are joined by BizRule into
										// one field.
										totalTemp += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(mItem.boxqnt, mItem.piceqnt, mItem.qnt), mPrintFieldSizes[m][k]);
									}
								}

								// Each finished row becomes its own element, and totalTemp is
								// emptied for the next line.
								if(totalTemp.length() > 0) {
									mText = createTextContext(totalTemp, 0, false, false, 1, 0);
									jsonRequest.put("Contents.printText(" + i + ")", mText);
									i++;
									totalTemp = "";
								}
							}
						}

						//이동관리코드
						if(mSharePref.getBoolean("receiptset_code2", false)) {
							// code2 gets its own element when enabled and non-empty.
							if (mItem.code2 != null && !mItem.code2.equals("")) {
								buff = totalTemp;
								buff += mItem.code2;
								mText = createTextContext(buff, 0, false, false, 1, 0);
								jsonRequest.put("Contents.printText(" + i + ")", mText);
								i++;
								totalTemp = "";
							}
						}

						// Per-item barcode: Code128, bar width 2, height 30, no readable text,
						// left aligned.
						if ((!isEmptyList) && mSharePref.getBoolean("receiptset_product_barcode", true)) {
							if (!TextUtils.isEmpty(mItem.barCode)) {
								s = mItem.barCode;
								mText = createBarcodeContext(s, "Code128", "2", "30", "none", 0);
								jsonRequest.put("Contents.printBarcode(" + i + ")", mText);
								i++;
							}
						}

						//라인
						if (mSharePref.getBoolean("receiptset_separate_line", false)) {
							// A divider follows a row unless it is the last list index with no
							// returns still to print, or it is pass 0 and every non-return row has
							// printed. Example: three sales then one return: after the third sale
							// cnt_plus 3 equals 4 - 1, so no line; the return is the last index
							// and cnt_minus 1 equals cnt_return 1, so no line either.
							if(!(n == mArrList.size() - 1 && !(printMinusStart == 1 && cnt_return != cnt_minus)) &&
									!(j == 0 && mArrList.size() - cnt_return == cnt_plus)) {
								totalTemp += bixDivLine;
							}
						}

						// The divider, if any, goes out as its own element right after the row.
						if(totalTemp.length() > 0) {
							mText = createTextContext(totalTemp, 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
							totalTemp = "";
						}
					}

					// After pass 0 the pass total is the sales total; without a split it is the
					// whole receipt.
					if(j == 0) {
						tempSalesTotalPart = tempTotalPart;
					}
					// Between passes: a centered divider and the bold 반품내역 title, then the pass
					// total and seq restart for the returns.
					if(printMinusStart == 1) {
						if (j == 1) {
							tempReturnTotalPart = tempTotalPart;
						}
						if (j == 0) {
							//반품구분 넣기
							if (totalTemp.length() == 0)
								totalTemp = bixDivLine;
							mText = createTextContext(totalTemp, 1, false, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;

							mTitle = "반품내역\n";
							mText = createTextContext(mTitle, 1, true, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;

							totalTemp = "";
						}
						tempTotalPart = 0;
						seq = 0;
					}
				}

				// totalTemp now collects the footer text that is sent as one element with the
				// amount lines.
				totalTemp += bixDivLine;

				//반품 미표시시 항목
				if (isSeparateMinus) {
					//반품 미표시시 반품금액과 순매출로 표시하기
					if (!mSharePref.getBoolean("receiptset_sales_return", false)) {
						printLine();
						// Sales, returns and net lines; net is dTotal[2], so sales 50000 with
						// returns totalling -8000 shows 42000. With receiptset_sales_return off
						// they print whenever the split option is on; with it on, only when a
						// return exists.
						s = "총매출액: " + PrintUtil.NumPad(tempSalesTotalPart, 22, 0) + "\n";
						s += "반 품 액: " + PrintUtil.NumPad(tempReturnTotalPart, 22, 0) + "\n";
						s += "순매출액: " + PrintUtil.NumPad(dTotal[2], 22, 0);
						totalTemp += s;
						totalTemp += bixDivLine;
					} else {
						//반품표시시 새구분자로 표시하기
						if (cnt_return > 0) {
							printLine();
							s = "총매출액: " + PrintUtil.NumPad(tempSalesTotalPart, 22, 0) + "\n";
							s += "반 품 액: " + PrintUtil.NumPad(tempReturnTotalPart, 22, 0) + "\n";
							s += "순매출액: " + PrintUtil.NumPad(dTotal[2], 22, 0);
							totalTemp += s;
							totalTemp += bixDivLine;
						}
					}
				}


				// Total quantity line: box/piece/(total) when box management is on, otherwise the
				// single quantity sum.
				if (mSharePref.getBoolean("receiptset_qnt", false)) {
					if(myapp.getManageMentBox()) {
						s = myapp.getQntFormat(qnt) + "/" + myapp.getQntFormat(piceqnt) + "/" + "(" + myapp.getQntFormat(dTotal[4]) + ")";
						totalTemp += PrintUtil.KorLeft("총 수 량: " + s, 32) + "\n";
						totalTemp += bixDivLine;
					} else {
						totalTemp += "총 수 량: " + PrintUtil.NumPad(dTotal[4], 22, 0) + "\n";
						totalTemp += bixDivLine;
					}
				}

				// Amount lines are hidden together with prices in purchase mode without
				// permission, so the block below is skipped entirely then.
				if(!(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))) {
					if (mSharePref.getBoolean("receiptset_separate_taxation", false)) { //면세물품
						if (dTotal[5] != 0) {
							totalTemp += "(*)면세물품: " + PrintUtil.NumPad(dTotal[5], 19, myapp.getWonDecNum()) + "\n";
						}
						//영세율물품
						if (dTotal[6] != 0) {
							totalTemp += "(@)영세물품: " + PrintUtil.NumPad(dTotal[6], 19, myapp.getWonDecNum()) + "\n";
						}

						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
							// Taxed amount = supply - exempt - zero-rated, e.g. supply 100000 with
							// 20000 exempt and 10000 zero-rated gives 70000.
							totalTemp += "   과세물품: " + PrintUtil.NumPad(dTotal[0] - dTotal[5] - dTotal[6], 19, myapp.getWonDecNum()) + "\n";
							totalTemp += "   부 가 세: " + PrintUtil.NumPad(dTotal[1], 19, myapp.getWonDecNum());
						}

						// Discount is shown only when non-zero and receiptset_dc is on.
						if (dTotal[3] != 0 && mSharePref.getBoolean("receiptset_dc", false)) {
							totalTemp += "\n   할인금액: " + PrintUtil.NumPad(dTotal[3], 19, myapp.getWonDecNum());
						}
					} else {
						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
							totalTemp += "공급가액: " + PrintUtil.NumPad(dTotal[0], 22, myapp.getWonDecNum()) + "\n";
							totalTemp += "부 가 세: " + PrintUtil.NumPad(dTotal[1], 22, myapp.getWonDecNum());
						}
						if (dTotal[3] != 0 && mSharePref.getBoolean("receiptset_dc", false)) {
							totalTemp += "\n할인금액: " + PrintUtil.NumPad(dTotal[3], 22, myapp.getWonDecNum());
						}
					}

					mTitle = totalTemp;
					// With the big total off, the 합계 line joins this block at normal size; with it
					// on, the total follows below as its own element at size 2.
					if (!mSharePref.getBoolean("receiptset_print_font_size1", true)) {
						mTitle += "\n합    계: " + PrintUtil.NumPad(dTotal[2], 22, myapp.getWonDecNum());
					}

					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				}

				// The big total is printed even in purchase mode without permission, since this
				// check stands outside the block above.
				if (mSharePref.getBoolean("receiptset_print_font_size1", true)) {
					mText = createTextContext("합계:" + PrintUtil.NumPad(dTotal[2], 11, 0), 0, false, false, 2, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				}

				mTitle = bixDivLine;
				mText = createTextContext(mTitle, 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				// Payment lines: 출금 labels for purchases and 입금 for sales. Each optional part is
				// added only when positive, and all parts go into one element.
				if (useRecvList) {
					if(mBizMode != 1) {
						if (recvDc > 0) {
							buff = "출금할인: " + PrintUtil.NumPad(recvDc, 22, 0);
						} else {
							buff = "";
						}
						buff += "출금총액: " + PrintUtil.NumPad(recvTot, 22, 0);
						if (recvCash > 0) {
							buff += " 현금출금: " + PrintUtil.NumPad(recvCash, 21, 0);
						}
						if (recvCard > 0) {
							buff += " 카드출금: " + PrintUtil.NumPad(recvCard, 21, 0);
						}
						if (recvBankBook > 0) {
							buff += " 통장출금: " + PrintUtil.NumPad(recvBankBook, 21, 0);
						}
						if (recvEtc > 0) {
							buff += " 기타출금: " + PrintUtil.NumPad(recvEtc, 21, 0);
						}
					} else {
						if (recvDc > 0) {
							buff = "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
						} else {
							buff = "";
						}
						buff += "입금총액: " + PrintUtil.NumPad(recvTot, 22, 0);
						if (recvCash > 0) {
							buff += " 현금입금: " + PrintUtil.NumPad(recvCash, 21, 0);
						}
						if (recvCard > 0) {
							buff += " 카드입금: " + PrintUtil.NumPad(recvCard, 21, 0);
						}
						if (recvBankBook > 0) {
							buff += " 통장입금: " + PrintUtil.NumPad(recvBankBook, 21, 0);
						}
						if (recvEtc > 0) {
							buff += " 기타입금: " + PrintUtil.NumPad(recvEtc, 21, 0);
						}
					}
				} else {
					buff = "";
				}

				mText = createTextContext(buff, 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				// Previous balance = current balance + payments + payment discount - this
				// receipt's total, i.e. the balance before this slip and its payments. Example:
				// current 115000, payments 5000, discount 0, total 50000 gives 70000.
				if (useBaln) {
					//전미납//현미납
					double pastBalanPrint = curBalnAmt + recvTot + recvDc - dTotal[2];
					if(mBizMode == 1) {
						// Each balance line switches to font size 2 on its own preference:
						// font_size2 for the previous balance and font_size3 for the current one.
						if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
							mText = createTextContext("전미수: " + PrintUtil.NumPad(pastBalanPrint, 24, myapp.getWonDecNum()), 0, false, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						} else {
							mText = createTextContext("전미수: " + PrintUtil.NumPad(pastBalanPrint, 24, myapp.getWonDecNum()), 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}

						if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
							mText = createTextContext("현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0, false, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						} else {
							mText = createTextContext("현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}
					} else {
						if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
							mText = createTextContext("전미불: " + PrintUtil.NumPad(pastBalanPrint, 24, myapp.getWonDecNum()), 0, false, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						} else {
							mText = createTextContext("전미불: " + PrintUtil.NumPad(pastBalanPrint, 24, myapp.getWonDecNum()), 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}

						if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
							mText = createTextContext("현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0, false, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						} else {
							mText = createTextContext("현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}
					}
				}

				// An empty element adds spacing before the next divider.
				mText = createTextContext("", 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				mTitle = bixDivLine;
				mText = createTextContext(mTitle, 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				// Memo lines up to the last non-empty one are joined with newlines; empty slots in
				// between print as blank lines.
				if (mPrintMemoLastIndex >= 0) {
					String allMemo = "";
					for(j = 0; j <= mPrintMemoLastIndex; j ++)
						if(TextUtils.isEmpty(mPrintMemos[j]))
							allMemo += "\n";
						else
							allMemo += mPrintMemos[j] + "\n";

					// memo_print_font_size4 prints the whole memo block at size 2.
					if (mSharePref.getBoolean("memo_print_font_size4", false)) {
						mText = createTextContext(allMemo, 0, false, false, 2, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					} else {
						mText = createTextContext(allMemo, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}

					mTitle = bixDivLine;
					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				}


				//CardPrint
				if (mSharePref.getBoolean("is_use_card_device", false)) {
					// Card section from getCardTradeInfo: slot 1 is the centered size-2 title,
					// slots 2 to 4 are body text.
					if(mBixolonCardResult[0] != null) {
						buff = mBixolonCardResult[1];
						mText = createTextContext(buff, 1, false, false, 2, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;

						buff = mBixolonCardResult[2];
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;

						buff = mBixolonCardResult[3];
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;

						buff = mBixolonCardResult[4];
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}
				}

				// The electronic-sign text replaces the signature line when both the app flag and
				// the preference are on.
				if(myapp.getUseElectronicSign() && mSharePref.getBoolean("electronic_sign_use", false)) {
					mText = createTextContext("\n" + "전자서명됨" + "  \n\n", 0, true, false, 2, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
					mTitle = bixDivLine;
					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				} else {
					// Signature line, bold at size 2, when no electronic sign applies.
					if ((mSharePref.getBoolean("receiptset_sign", true))) {
						mText = createTextContext("\n" + "서명" + " : " + " \n\n", 0, true, false, 2, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;

						mTitle = bixDivLine;
						mText = createTextContext(mTitle, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}
				}
				// Slip-number barcode: Code128, height 120, text below, centered.
				if ((!isEmptyList) && mSharePref.getBoolean("receiptset_barcode", true)) {
					mText = createBarcodeContext(mPrintData.dealnum, "Code128", "2", "120", "below", 1);
					jsonRequest.put("Contents.printBarcode(" + i + ")", mText);
					i++;
				}

				// Final blank feed; it is the last element, so i is not increased.
				mTitle = "\n\n";
				mText = createTextContext(mTitle, 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);


				//insert special Option
				JSONObject addOptions = new JSONObject();
				// Copies and the delay between them are passed to the payment app instead of
				// looping here.
				addOptions.put("Attributes.doPrintTwoCopies", Integer.parseInt(mSharePref.getString("receiptset_pages", "1")));
				addOptions.put("Attributes.DelayTimesForNextCopies", Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5")));
				jsonRequest.put("Contents.doInclude", addOptions);

				s = "paymentApp://?" + jsonRequest.toString();
				s = s.replace("%", "%25");
				s= s.replace("#", "%23");


				// The app is launched by package name; when it is missing, the toast is posted to
				// the main thread because this runs inside doInBackground.
				Intent it = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
				if (it == null) {
					runOnUiThread(new Runnable() {
						public void run() { MJToast.Show(getApplicationContext(), "결제 앱이 설치되지 않았습니다."); }
					});
					return;
				}
				it.setData(Uri.parse(s));
				// NO_HISTORY keeps the payment app out of the back stack once the user leaves it.
				it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				// Request code 100 identifies this launch when a result is delivered to this
				// activity.
				startActivityForResult(it, 100);

			} catch (JSONException e) {
				// A JSON error stops the build, and nothing is launched then.
				e.printStackTrace();
			}

		}

        /**
         * Builds the receipt as an ordered map of typed entries for PM500PrintUtill and prints it
         * with the copy count from preferences. Keys are a type prefix such as Line, Body, Goods
         * or TTotal_Big plus the current map size, which keeps every key distinct while
         * LinkedHashMap keeps insertion order, e.g. Empty0, Title1, Empty2. Returns false only
         * when printing or page-count parsing throws.
         */
        private boolean printPM500() {
            double[] slsAmt = new double[7]; // 0:공급가액 1:세액 2:합계 3:할인 4:수량 5:면세 6:영세
            String reqItemStr = "", supplInfoStr = "", bigoStr = "";

            String mRcptTitle = "";
            // Title text defaults to 영 수 증 like the other routines.
            mRcptTitle = mSharePref.getString("receiptset_title", "영 수 증");

            // A new map per call, so entries from an earlier run are dropped.
            mListItem = new LinkedHashMap<>();

            mTopEmptySpace = PreferenceManager.getDefaultSharedPreferences(RePrintActivity.this).getString("top_EmptySpace", "1"); // 윗공백수
            mBottomEmptySpace = PreferenceManager.getDefaultSharedPreferences(RePrintActivity.this).getString("bottom_EmptySpace", "1"); //아래공백수

            //윗공백
            if(Integer.parseInt(mTopEmptySpace) > 1) {
                // Blank entries are added only for values above 1, and then all of them: 1 adds
                // none and 3 adds three.
                for (int i = 0; i < Integer.parseInt(mTopEmptySpace); i++)
                    mListItem.put("Empty" + mListItem.size(), " ");
            }

            // 타이틀
            mListItem.put("Title" + mListItem.size(), mRcptTitle);
            // One blank entry always follows the title.
            mListItem.put("Empty" + mListItem.size(), " ");

            // Trade time only for slips not made today; issue time always when the date header is
            // on.
            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                if (mTradeDateTime != null)
                    mListItem.put("DealDate" + mListItem.size(), "거래일시: " + mTradeDateTime);

                mListItem.put("PrintDate" + mListItem.size(), "발행일시: " + printDateTime);
            }

            // 자사 정보 헤더 타이틀 추가
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                // Supplier heading: 공급받는자 in purchase mode under header_support2, 공급자 in sales
                // mode under header_support.
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
                        mListItem.put("From" + mListItem.size(), "공급받는자");  // From= 타입
                    }
                }
                else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
                        mListItem.put("From" + mListItem.size(), "공급자");  // From= 타입
                    }
                }
            }

            // 자사 정보 내용
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                // Supplier details follow the same key and width rules as in printBixolon, with
                // each detail part 16 wide.
                mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인

                if (mBizMode == 0) {
                    supplInfoStr = "";
                    if (!mSharePref.getBoolean("receiptset_header_support2", true))
                        supplInfoStr += "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
                    else
                        supplInfoStr += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";

                    if(mSharePref.getBoolean("print_ceoName_Cust", true))
                        supplInfoStr += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(),32) + "\n";

                    if(mSharePref.getBoolean("print_business_number_Cust", true))
                        supplInfoStr += PrintUtil.KorRPad(myapp.getOfcSn(),16);
                    if(mSharePref.getBoolean("print_telphone_Cust", true))
                        supplInfoStr += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(),16);
                }
                else {
                    supplInfoStr = "";
                    if(!mSharePref.getBoolean("receiptset_header_support", true))
                        supplInfoStr += "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()),25) + "\n";
                    else
                        supplInfoStr += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()),32) + "\n";

                    if(mSharePref.getBoolean("print_ceoName_sup", true))
                        supplInfoStr += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(),32) + "\n";

                    if(mSharePref.getBoolean("print_business_number_sup", true))
                        supplInfoStr += PrintUtil.KorRPad(myapp.getOfcSn(),16);
                    if(mSharePref.getBoolean("print_telphone_sup", true))
                        supplInfoStr += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(),16);
                }

                // The name and details go in as one Body entry; their newlines split the printed
                // rows.
                mListItem.put("Body" + mListItem.size(), supplInfoStr);


                // 주소를 줄 단위로 분할
                String strAddr[] = new String[10];
                try {
                    int maxLength = 16;  // 출력 글짜수
                    // Same slot formula as in printBixolon: integer division first, then one extra
                    // slot, e.g. 40 characters give 3 slots.
                    int maxRowCount = (int) Math.ceil(myapp.getOfcAddr().length() / maxLength);

                    strAddr = new String[maxRowCount + 1];
                    for (int i = 0; i < maxRowCount + 1; i++)
                        strAddr[i] = "";
                    int j = 0;
                    for (int i = 0; i < myapp.getOfcAddr().length(); i++) {
                        String strTemp = myapp.getOfcAddr().substring(i, i + 1);

                        if ((!strAddr[j].isEmpty()) && !myapp.CheckKorean(strAddr[j], strTemp))
                            j = j + 1;

                        strAddr[j] = strAddr[j] + strTemp;
                    }
                } catch (Exception e) {
                    // 분할에 실패하면 주소 전체를 출력
                    supplInfoStr = PrintUtil.KorLeft(myapp.getOfcAddr(),32);
                    if (!TextUtils.isEmpty(supplInfoStr))
                        supplInfoStr += "\n";
                    mListItem.put("Body" + mListItem.size(), supplInfoStr);
                }

                // 공급자 정보 내용 출력
                supplInfoStr = "";
                // Office address lines are gated by print_address_Cust in purchase mode and
                // print_address_sup in sales mode; empty slots are skipped.
                if(mBizMode == 0) {
                    if(mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < strAddr.length; i++) {
                            if (!TextUtils.isEmpty(strAddr[i])) {
                                supplInfoStr = PrintUtil.KorLeft(strAddr[i], 32);
                                mListItem.put("Body" + mListItem.size(), supplInfoStr);
                            }
                        }
                    }
                }
                else {
                    if(mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < strAddr.length; i++) {
                            if (!TextUtils.isEmpty(strAddr[i])) {
                                supplInfoStr = PrintUtil.KorLeft(strAddr[i], 32);
                                mListItem.put("Body" + mListItem.size(), supplInfoStr);
                            }
                        }
                    }
                }

                // Staff line with employee name and mobile number as two 16-wide parts.
                if(mBizMode == 0) {
                    if(mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
                        supplInfoStr = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(),16)
                                +PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), supplInfoStr);
                    }
                }
                else {
                    if(mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                        supplInfoStr = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(),16)
                                +PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), supplInfoStr);
                    }
                }
            }

            // 실제 거래처 정보
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                //하단 거래처 정보 타이틀 추가
                mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인

                // Customer heading: a To entry in sales mode and a Sender entry in purchase mode,
                // each followed by a divider.
                if (mBizMode == 1) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("To" + mListItem.size(), "공급받는자");  // To= 타입, 실제 거래처 정보
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
                    }
                }
                else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Sender" + mListItem.size(), "공  급  자");  // Sender= 타입, 실제 거래처 정보
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
                    }
                }

                // 실제 거래처 정보 출력
                String hp = "";
                // A missing mobile number prints as an empty M: part.
                if(mTblCust.mobile == null)
                    hp = "";
                else
                    hp = mTblCust.mobile;

                String custNmTemp = "";
                // Backslashes in the customer name become the full-width won sign before
                // ChangeCharBixolon, as in the other routines.
                custNmTemp = mTblCust.compname.replaceAll("\\\\", "\uffe6");
                custNmTemp = myapp.ChangeCharBixolon(mDeviceKind,custNmTemp);

                supplInfoStr = "";
                // When the heading option is off, the prefix word goes before the name; the inner
                // mode test picks which word.
                if(mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support", true))
                        supplInfoStr += PrintUtil.KorLeft(custNmTemp, 32) + "\n";
                    else {
                        if (mBizMode == 1)
                            supplInfoStr += "공급받는자:" + PrintUtil.KorLeft(custNmTemp, 21) + "\n";
                        else
                            supplInfoStr += "공급자:" + PrintUtil.KorLeft(custNmTemp, 25) + "\n";
                    }
                }
                else {
                    if (mSharePref.getBoolean("receiptset_header_support2", true))
                        supplInfoStr += PrintUtil.KorLeft(custNmTemp, 32) + "\n";
                    else {
                        if (mBizMode == 1)
                            supplInfoStr += "공급받는자:" + PrintUtil.KorLeft(custNmTemp, 21) + "\n";
                        else
                            supplInfoStr += "공급자:" + PrintUtil.KorLeft(custNmTemp, 25) + "\n";
                    }
                }

                // Customer details use Cust keys in sales mode and sup keys in purchase mode, each
                // part 16 wide.
                if(mBizMode == 1) {
                    if(mSharePref.getBoolean("print_ceoName_Cust", true))
                        supplInfoStr += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname,16);
                    if(mSharePref.getBoolean("print_telphone_Cust", true))
                        supplInfoStr += PrintUtil.KorLPad(" T:" + mTblCust.telno,16);
                    if(mSharePref.getBoolean("print_business_number_Cust", true))
                        supplInfoStr += PrintUtil.KorRPad(mTblCust.compsn,16);
                    if(mSharePref.getBoolean("print_telphone_Cust", true))
                        supplInfoStr += PrintUtil.KorLeft(" M:" + hp,16) + "\n";
                }
                else {
                    if(mSharePref.getBoolean("print_ceoName_sup", true))
                        supplInfoStr += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname,16);
                    if(mSharePref.getBoolean("print_telphone_sup", true))
                        supplInfoStr += PrintUtil.KorLPad(" T:" + mTblCust.telno,16);
                    if(mSharePref.getBoolean("print_business_number_sup", true))
                        supplInfoStr += PrintUtil.KorRPad(mTblCust.compsn,16);
                    if(mSharePref.getBoolean("print_telphone_sup", true))
                        supplInfoStr += PrintUtil.KorLeft(" M:" + hp,16) + "\n";
                }

                mListItem.put("Body" + mListItem.size(), supplInfoStr);

                // 주소를 줄 단위로 분할
                String strAddr[] = new String[10];
                // Customer address split with the same slot rule; failure adds the whole address
                // as one Body entry.
                try {
                    int maxLength = 16;
                    int maxRowCount = (int) Math.ceil(mTblCust.getFullAddr().length() / maxLength);

                    strAddr = new String[maxRowCount + 1];
                    for (int i = 0; i < maxRowCount + 1; i++)
                        strAddr[i] = "";
                    int j = 0;
                    for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
                        String strTemp = mTblCust.getFullAddr().substring(i, i + 1);

                        if ((!strAddr[j].isEmpty()) && !myapp.CheckKorean(strAddr[j], strTemp))
                            j = j + 1;

                        strAddr[j] = strAddr[j] + strTemp;
                    }
                } catch (Exception e) {
                    // 분할에 실패하면 주소 전체를 출력
                    supplInfoStr = PrintUtil.KorLeft(mTblCust.getFullAddr(),32);
                    if (!TextUtils.isEmpty(supplInfoStr))
                        supplInfoStr += "\n";
                    mListItem.put("Body" + mListItem.size(), supplInfoStr);
                }

                supplInfoStr = "";

                // Customer address lines are gated by print_address_Cust in sales mode and
                // print_address_sup in purchase mode.
                if(mBizMode == 1) {
                    if(mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < strAddr.length; i++) {
                            if (!TextUtils.isEmpty(strAddr[i])) {
                                supplInfoStr = PrintUtil.KorLeft(strAddr[i],32);
                                mListItem.put("Body" + mListItem.size(), supplInfoStr);
                            }
                        }
                    }
                }
                else {
                    if(mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < strAddr.length; i++) {
                            if (!TextUtils.isEmpty(strAddr[i])) {
                                supplInfoStr = PrintUtil.KorLeft(strAddr[i],32);
                                mListItem.put("Body" + mListItem.size(), supplInfoStr);
                            }
                        }
                    }
                }
            }

            // 거래 품목
            if (!(isEmptyList)) {
                // Item section, only when the slip has items.
                mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인

                // Header rows each become a GridHeader entry, plus 관리코드 when code2 printing is on.
                if (mSharePref.getBoolean("receiptset_header", true)) {
                    // 영수증 헤더 항목 출력
                    for (int i = 0; i < mPrintHeader.length; i++) {
                        if (!TextUtils.isEmpty(mPrintHeader[i]))
                            mListItem.put("GridHeader" + mListItem.size(), mPrintHeader[i]);
                    }

                    if (mSharePref.getBoolean("receiptset_code2", false))
                        mListItem.put("GridHeader" + mListItem.size(), "관리코드");

                    mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
                }

                // itemRow counts return rows when returns are split and is -1 otherwise; isDivide
                // turns on the second pass.
                int itemRow = 0;
                boolean isDivide = false;
                // 반품 분리일 때 반품 라인 수를 센다.
                if (isSeparateMinus) {
                    for (int i = 0; i < mArrList.size(); i++) {
                        if (mArrList.get(i).slip_type == 10 || mArrList.get(i).qnt < 0.0) {
                            itemRow++;
                            isDivide = true;
                        }
                    }
                } else
                    itemRow = -1;

                // sn numbers rows within a pass; totPrice holds the current pass amount.
                int sn = 0;
                double totPrice = 0;	  // 현재 구간의 거래금액
                double salesTot = 0;   // 매출 구간 금액
                double returnTot = 0;

                double boxqnt = 0;  // 합계수량(박스)
                double pieceqnt = 0;  // 합계수량(낱개)

                // Pass 0 takes rows that are not returns and pass 1 only returns; without isDivide
                // every row prints in one pass.
                for (int h = 0; h <= (isDivide ? 1 : 0); h++) {
                    for (int i = 0; i < mArrList.size(); i++) {
                        SaleEditMainItem saleItem = mArrList.get(i);

                        // 반품 분리일때
                        if (isDivide) {
                            if (h == 0) {
                                // 매출
                                if (saleItem.slip_type == 10 || saleItem.qnt < 0.0) continue;
                            } else if (h == 1) {
                                // 반품
                                if (!(saleItem.slip_type == 10 || saleItem.qnt < 0.0)) continue;
                            }
                        }

                        // The sums in slsAmt follow the same slots as dTotal in printBixolon and
                        // are never reset between passes.
                        sn++;
                        slsAmt[0] += saleItem.amt;
                        slsAmt[1] += saleItem.tax;
                        slsAmt[2] += saleItem.total;
                        slsAmt[3] += saleItem.dc;
                        slsAmt[4] += saleItem.qnt;

                        // 합계수량(박스,낱개)
                        boxqnt += saleItem.boxqnt;
                        pieceqnt += saleItem.piceqnt;

                        // 면세 금액
                        if (saleItem.tax_type == 0)
                            slsAmt[5] += saleItem.total;

                        // 영세 금액
                        else if (saleItem.tax_type == 2)
                            slsAmt[6] += saleItem.total;

                        totPrice += saleItem.total;

                        // Layout lines follow the same field rules as printBixolon; every
                        // non-empty line becomes a Goods entry.
                        for (int j = 0; j < mPrintFields.length; j++) {
                            // 줄 사용 여부
                            if (mSharePref.getBoolean("receiptset_line" + (j + 1) + "_use", true)) {
                                reqItemStr = "";
                                for (int field = 0; field < mPrintFields[j].length; field++) {
                                    if (mPrintFields[j][field] == null || mPrintFields[j][field].equals("none"))
                                        continue;
                                    if (field > 0)
                                        reqItemStr += " ";

                                    // Zero-filled sequence of the field width, e.g. width 2 and sn
                                    // 4 gives 04.
                                    if (mPrintFields[j][field].equals("seq")) {
                                        String format = "%0" + String.valueOf(mPrintFieldSizes[j][field]) + "d";
                                        reqItemStr += String.format(format, sn);
                                    } else if (mPrintFields[j][field].equals("pnamepnorm")) {
                                        // The tax mark is added for the call and removed right
                                        // after, because the same item object is printed again
                                        // later.
                                        if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                            if (saleItem.tax_type == 0) saleItem.prodName = "*" + saleItem.prodName;
                                            else if (saleItem.tax_type == 2) saleItem.prodName = "@" + saleItem.prodName;
                                        }
                                        reqItemStr += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(saleItem.prodName, saleItem.prodNorm).replaceAll("\\\\", "\uffe6")), mPrintFieldSizes[j][field]);
                                        if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                            if (saleItem.tax_type == 0) saleItem.prodName = saleItem.prodName.substring(1);
                                            else if (saleItem.tax_type == 2) saleItem.prodName = saleItem.prodName.substring(1);
                                        }
                                    } else if (mPrintFields[j][field].equals("price")) {
                                        reqItemStr += PrintUtil.NumPad(saleItem.price, mPrintFieldSizes[j][field],myapp.getPriDecNum());
                                    }
                                    else if (mPrintFields[j][field].equals("pce_bcode1")) {
                                        reqItemStr += PrintUtil.KorRPad(saleItem.barCode, mPrintFieldSizes[j][field]);
                                    }
                                    else if (mPrintFields[j][field].equals("qnt")) {
                                        reqItemStr += PrintUtil.NumPad(saleItem.qnt, mPrintFieldSizes[j][field],myapp.getQntDecNum());
                                    } else if (mPrintFields[j][field].equals("total")) {
                                        reqItemStr += PrintUtil.NumPad(saleItem.total, mPrintFieldSizes[j][field],myapp.getWonDecNum());
                                    }
                                    else if (mPrintFields[j][field].equals("box")) {
                                        reqItemStr += PrintUtil.NumPad(saleItem.boxqnt, mPrintFieldSizes[j][field], 0);
                                    } else if (mPrintFields[j][field].equals("dc")) {
                                        reqItemStr += PrintUtil.NumPad(saleItem.dc, mPrintFieldSizes[j][field],0);
                                    }
                                    else if (mPrintFields[j][field].equals("prnbigo")) {
                                        reqItemStr += PrintUtil.KorRPad(saleItem.bigo, mPrintFieldSizes[j][field]);
                                    } else if (mPrintFields[j][field].equals("pname")) {
                                        reqItemStr += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind,saleItem.prodName), mPrintFieldSizes[j][field]);
                                    } else if (mPrintFields[j][field].equals("pnorm")) {
                                        reqItemStr += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind,saleItem.prodNorm), mPrintFieldSizes[j][field]);
                                    } else if (mPrintFields[j][field].equals("boxpieceqnt")) {
                                        reqItemStr += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(saleItem.boxqnt, saleItem.piceqnt, saleItem.qnt), mPrintFieldSizes[j][field]);
                                    }
                                }

                                if (!reqItemStr.equals(""))  // Grid 항목처리
                                    mListItem.put("Goods" + mListItem.size(), reqItemStr);
                            }
                        }

                        // code2 becomes its own Goods entry when enabled and non-empty.
                        if (mSharePref.getBoolean("receiptset_code2", false) && saleItem.code2 != null && !saleItem.code2.equals(""))
                        {
                            reqItemStr = "";
                            reqItemStr = saleItem.code2;
                            mListItem.put("Goods" + mListItem.size(), reqItemStr);
                        }

                        // Product barcode as a BarCode_Left entry holding the barcode text.
                        if (!isEmptyList) {
                            //상품바코드 출력 해줌
                            if(mSharePref.getBoolean("receiptset_product_barcode", true) && !TextUtils.isEmpty(saleItem.barCode) && !TextUtils.isEmpty(saleItem.barCode))
                                mListItem.put("BarCode_Left" + mListItem.size(), saleItem.barCode);
                        }

                        // A divider follows each row except the last list index.
                        if (mSharePref.getBoolean("receiptset_separate_line", false)) {
                            if (i < mArrList.size() - 1)
                                mListItem.put("Line" + mListItem.size(), "--------------------------------");

                        }
                    }

                    // After pass 0 the pass total is the sales total.
                    if(h == 0){
                        salesTot = totPrice;
                    }

                    // With a split, the return total is taken after pass 1 and the counters
                    // restart after each pass.
                    if (isDivide) {
                        if(h == 1){
                            returnTot = totPrice;
                        }

                        // After the sales pass, two dividers and the 반품내역 title start the returns
                        // section.
                        if (h == 0){
                            mListItem.put("Line" + mListItem.size(), "--------------------------------");
                            mListItem.put("Line" + mListItem.size(), "--------------------------------");
                            mListItem.put("Title" + mListItem.size(), "반품내역");
                            mListItem.put("Empty" + mListItem.size(), " ");
                        }

                        totPrice = 0;
                        sn = 0;
                    }
                }

                if (!bigoStr.equals("")) {
                    mListItem.put("Line" + mListItem.size(), "--------------------------------");
                }


                // Sales, returns and net lines, net being the running slsAmt[2]. With
                // receiptset_sales_return off they appear whenever the split option is on; with it
                // on, only when a return exists.
                if (isSeparateMinus) {
                    if(!mSharePref.getBoolean("receiptset_sales_return",false)){
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");

                        supplInfoStr  = "";
                        supplInfoStr += "총매출액: " + PrintUtil.NumPad(salesTot,22,0) + "\n";
                        supplInfoStr += "반 품 액: " + PrintUtil.NumPad(returnTot,22,0) + "\n";
                        supplInfoStr += "순매출액: " + PrintUtil.NumPad(slsAmt[2],22,0);
                        mListItem.put("Body" + mListItem.size(), supplInfoStr);
                    } else {
                        if (itemRow > 0){
                            mListItem.put("Line" + mListItem.size(), "--------------------------------");

                            supplInfoStr  = "";
                            supplInfoStr += "총매출액: " + PrintUtil.NumPad(salesTot,22,0) + "\n";
                            supplInfoStr += "반 품 액: " + PrintUtil.NumPad(returnTot,22,0) + "\n";
                            supplInfoStr += "순매출액: " + PrintUtil.NumPad(slsAmt[2],22,0);
                            mListItem.put("Body" + mListItem.size(), supplInfoStr);
                        }
                    }

                    // A divider is added here only when the quantity block, which ends with its
                    // own divider, is off.
                    if(!mSharePref.getBoolean("receiptset_qnt", false))
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                } else{
                    mListItem.put("Line" + mListItem.size(), "--------------------------------");
                }

                // 총 수량 출력
                if (mSharePref.getBoolean("receiptset_qnt", false))
                {
                    // Box management shows box/piece/(total); otherwise the single quantity sum.
                    if(myapp.getManageMentBox()) {
                        String boxpieceqnt = "";
                        boxpieceqnt = myapp.getQntFormat(boxqnt) + "/" + myapp.getQntFormat(pieceqnt) + "/(" + myapp.getQntFormat(slsAmt[4]) + ")";
                        supplInfoStr = PrintUtil.KorLeft("총 수 량: "+boxpieceqnt,32) + "\n";
                        mListItem.put("Body" + mListItem.size(), supplInfoStr);
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                    }else {
                        mListItem.put("Body" + mListItem.size(), "총 수 량: " + PrintUtil.NumPad(slsAmt[4], 22,0));
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                    }
                }

                // Separate taxation lists exempt and zero-rated amounts when non-zero and, when
                // supply lines are on, the taxed amount as supply minus both.
                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                    if(slsAmt[5] != 0) mListItem.put("Body" + mListItem.size(), "(*)면세물품: " + PrintUtil.NumPad(slsAmt[5],19,myapp.getWonDecNum()));
                    if(slsAmt[6] != 0) mListItem.put("Body" + mListItem.size(), "(@)영세물품: " + PrintUtil.NumPad(slsAmt[6],19,myapp.getWonDecNum()));
                    if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                        mListItem.put("Body" + mListItem.size(), "과세물품: " + PrintUtil.NumPad(slsAmt[0] - slsAmt[5] - slsAmt[6], 19,myapp.getWonDecNum()));  // 과세액
                        mListItem.put("Body" + mListItem.size(), "부 가 세: " + PrintUtil.NumPad(slsAmt[1], 19,myapp.getWonDecNum()));
                    }

                    // Discount is listed whenever it is non-zero; both preference branches add the
                    // same line.
                    if(slsAmt[3] !=0){
                        if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false))
                            mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(slsAmt[3], 19,myapp.getWonDecNum()));
                        else
                            mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(slsAmt[3], 19,myapp.getWonDecNum()));
                    }

                } else {
                    if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                        mListItem.put("Body" + mListItem.size(), "공급가액: " + PrintUtil.NumPad(slsAmt[0], 22,myapp.getWonDecNum()));
                        mListItem.put("Body" + mListItem.size(), "부 가 세: " + PrintUtil.NumPad(slsAmt[1], 22,myapp.getWonDecNum()));
                    }

                    if(slsAmt[3] !=0){
                        if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false))
                            mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(slsAmt[3], 22,myapp.getWonDecNum()));
                        else
                            mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(slsAmt[3], 22,myapp.getWonDecNum()));
                    }
                }

                // Big total uses width 11 under TTotal_Big; otherwise width 24 under TTotal.
                if (mSharePref.getBoolean("receiptset_print_font_size1",true) ){
                    mListItem.put("TTotal_Big" + mListItem.size(), "합계:" + PrintUtil.NumPad(slsAmt[2],11,myapp.getWonDecNum()));
                } else
                    mListItem.put("TTotal" + mListItem.size(), "합계:" +  PrintUtil.NumPad(slsAmt[2],24,myapp.getWonDecNum()));
            }
            // Divider after the item section, added even when the slip has no items.
            mListItem.put("Line" + mListItem.size(), "--------------------------------");


            // Payment lines labelled 입금 in sales mode and 출금 in purchase mode; optional parts
            // appear only when positive, each as its own Body entry.
            if(useRecvList) {
                if (mBizMode == 1) {
                    if(recvDc > 0)
                        mListItem.put("Body" + mListItem.size(), "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
                    mListItem.put("Body" + mListItem.size(), "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum()));

                    if (recvCash > 0)
                        mListItem.put("Body" + mListItem.size(), "현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum()));
                    if (recvCard > 0)
                        mListItem.put("Body" + mListItem.size(), "카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum()));
                    if (recvBankBook > 0)
                        mListItem.put("Body" + mListItem.size(), "통장입금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum()));
                    if (recvEtc > 0)
                        mListItem.put("Body" + mListItem.size(), "기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum()));
                } else {
                    if(recvDc > 0)
                        mListItem.put("Body" + mListItem.size(), "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
                    mListItem.put("Body" + mListItem.size(), "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum()));

                    if (recvCash > 0)
                        mListItem.put("Body" + mListItem.size(), "현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum()));
                    if (recvCard > 0)
                        mListItem.put("Body" + mListItem.size(), "카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum()));
                    if (recvBankBook > 0)
                        mListItem.put("Body" + mListItem.size(), "통장출금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum()));
                    if (recvEtc > 0)
                        mListItem.put("Body" + mListItem.size(), "기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum()));
                }
            }


            if(useBaln) {
                // Previous balance = current balance + payments + discount - receipt total, as in
                // printBixolon.
                double curBalnAmt2 = curBalnAmt + recvTot + recvDc - slsAmt[2];

                if(mBizMode == 1) {
                    if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt2, 16,myapp.getWonDecNum()));

                    } else
                        mListItem.put("Body" + mListItem.size(), "전미수: " + PrintUtil.NumPad(curBalnAmt2, 24,myapp.getWonDecNum()));


                    if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16,myapp.getWonDecNum()));
                    } else
                        mListItem.put("Body" + mListItem.size(), "현미수: " + PrintUtil.NumPad(curBalnAmt, 24,myapp.getWonDecNum()));
                }else{
                    if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt2, 16,myapp.getWonDecNum()));
                    } else
                        mListItem.put("Body" + mListItem.size(), "전미불: " + PrintUtil.NumPad(curBalnAmt2, 24,myapp.getWonDecNum()));

                    if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16,myapp.getWonDecNum()));
                    } else
                        mListItem.put("Body" + mListItem.size(), "현미불: " + PrintUtil.NumPad(curBalnAmt, 24,myapp.getWonDecNum()));
                }

                mListItem.put("Line" + mListItem.size(), "--------------------------------");
            }

            // 카드단말기 연동
            if(mSharePref.getBoolean("is_use_card_device", false) && mBizMode == 1){
                // Card lookup only in sales mode; getCardTradeInfo picks its own output target
                // from mDeviceKind and m_device.
                getCardTradeInfo();
            }

            // Memo lines up to the last non-empty one, empty slots as blank lines, under Body_Memo
            // when memo_print_font_size4 is on.
            if (mPrintMemoLastIndex >= 0) {
                for (int i =0; i <= mPrintMemoLastIndex; i++)   { // 메모 줄 모으기
                    if (TextUtils.isEmpty(mPrintMemos[i]))
                        bigoStr += "\n"; // 엔터
                    else
                        bigoStr += mPrintMemos[i] + "\n";
                }

                if (mSharePref.getBoolean("memo_print_font_size4",false)){
                    mListItem.put("Body_Memo" + mListItem.size(), bigoStr);
                } else
                    mListItem.put("Body" + mListItem.size(), bigoStr);
                mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
            }

            // 서명란 추가
            if(mSharePref.getBoolean("receiptset_sign",true)) {
                // Signature area: a blank, the 서명: label and another blank before the divider.
                mListItem.put("Empty_Sign" + mListItem.size(), " ");
                mListItem.put("Sign_Small" + mListItem.size(), "서명:");
                mListItem.put("Empty_Sign" + mListItem.size(), " ");
                mListItem.put("Line" + mListItem.size(), "--------------------------------");
            }

            // 전표번호 바코드인쇄
            if(!(isEmptyList)) {
                // Slip barcode with its number below, skipped when dealnum is empty or the text
                // null.
                if (mSharePref.getBoolean("receiptset_barcode", true)) {
                    if(!TextUtils.isEmpty(mPrintData.dealnum) && !mPrintData.dealnum.equals("null"))
                        mListItem.put("BarCode_Number_Bottom" + mListItem.size(), mPrintData.dealnum);
                }
            }


            //하단 공백
            mListItem.put("Empty" + mListItem.size(), " ");
            // Two blank entries feed the paper past the last line.
            mListItem.put("Empty" + mListItem.size(), " ");

            // Any exception from parsing the page count or from printing is caught here; the user
            // is told and the method returns false.
            try {
                // Any exception from the page-count parse or the print call lands in the catch
                // below.
                PM500PrintUtill pM500PrintUtill = new PM500PrintUtill();

                // Page count is a text preference; StartPrint gets it together with the device
                // objects fetched in startPrint.
                int printCnt = Integer.parseInt(mSharePref.getString("receiptset_pages", "1")); // 인쇄 페이지

                pM500PrintUtill.StartPrint(mListItem,mPM500Receipt,mPM500Print,printCnt);
            }
            catch (Exception er) {
                er.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() { MJToast.Show(getApplicationContext(), "영수증 출력에 실패하였습니다."); }
                });
                return false;
            }
            return true;
        }

        // Builds the receipt line list and sends it to the XPDA printer
        private boolean printXPDA() {

            // dvalueArr holds supply, tax, total, discount, quantity, exempt and zero-rated sums,
            // in the same slots as dTotal in printBixolon.
            double dvalueArr[] = new double[7];
            String printHeader;

            // Set Print Header
            printHeader = mSharePref.getString("receiptset_title", "영 수 증");

            // Rebuilt on every call; doInBackground calls this once per copy, so each copy gets a
            // fresh set of entries.
            mListItem = new LinkedHashMap<String, String>();
            mTopEmptySpace = mSharePref.getString("top_EmptySpace", "1"); // 윗공백수
            mBottomEmptySpace = mSharePref.getString("bottom_EmptySpace", "1"); //아래공백수
            // Top blank entries only for values above 1, then all of them.
            if (Integer.parseInt(mTopEmptySpace) > 1) {
                for (int i = 0; i < Integer.parseInt(mTopEmptySpace); i++) mListItem.put("Empty" + mListItem.size(), " ");
            }

            // Head Title
            mListItem.put("Title" + mListItem.size(), printHeader);

            // Spacers go through AddEnterInXPDA and dividers through AddLineXPDA, so their exact
            // form comes from XPDAPrint.
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));

            // Print Date Time
            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                // Trade time only for slips not made today; issue time always when the date header
                // is on.
                if (mTradeDateTime != null) {
                    mListItem.put("DealDate" + mListItem.size(), "거래일시: " + mTradeDateTime);
                }
                mListItem.put("PrintDate" + mListItem.size(), "발행일시: " + printDateTime);
            }

            // Supplier heading: 공급받는자 in purchase mode under header_support2, 공급자 in sales mode
            // under header_support.
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        mListItem.put("From" + mListItem.size(), "공급받는자");
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        mListItem.put("From" + mListItem.size(), "공급자");
                    }
                }
            }

            // Supplier Info
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {

                // Supplier details follow the same key and width rules as the other routines.
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

                // Build supplier info
                String supplierInfo = "";
                // 공급자 / 공급받는자
                if (mBizMode == 0) {
                    if (!mSharePref.getBoolean("receiptset_header_support2", true))
                        supplierInfo += "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
                    else
                        supplierInfo += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";

                    // CEO Name
                    if (mSharePref.getBoolean("print_ceoName_Cust", true))
                        supplierInfo += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";

                    // Business Number
                    if (mSharePref.getBoolean("print_business_number_Cust", true))
                        supplierInfo += PrintUtil.KorRPad(myapp.getOfcSn(), 16);

                    // Telephone
                    if (mSharePref.getBoolean("print_telphone_Cust", true))
                        supplierInfo += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
                } else {
                    if (!mSharePref.getBoolean("receiptset_header_support", true))
                        supplierInfo += "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";
                    else
                        supplierInfo += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";

                    // CEO Name
                    if (mSharePref.getBoolean("print_ceoName_sup", true))
                        supplierInfo += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";

                    // Business Number
                    if (mSharePref.getBoolean("print_business_number_sup", true))
                        supplierInfo += PrintUtil.KorRPad(myapp.getOfcSn(), 16);

                    // Telephone
                    if (mSharePref.getBoolean("print_telphone_sup", true))
                        supplierInfo += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
                }

                // Add Address Info
                mListItem.put("Body" + mListItem.size(), supplierInfo);
                String[] ofcAddrs = new String[10];

                // Address slots: (int)Math.ceil(length / 16) + 1 with integer division first, e.g.
                // 40 characters give 3. A new slot starts whenever the current one is non-empty
                // and CheckKorean returns false; overflow falls back to one full-address entry.
                try {
                    int beforearrstep = (int) Math.ceil(myapp.getOfcAddr().length() / 16);
                    int arrstep=beforearrstep+1;
                    ofcAddrs=new String[arrstep];
                    for(int fnums=0;fnums<arrstep;fnums++){
                        ofcAddrs[fnums] = "";
                    }
                    int cows = 0;
                    // Split address into lines
                    for (int i = 0; i < myapp.getOfcAddr().length(); i++) {
                        String start = myapp.getOfcAddr().substring(i, i + 1);
                        if (!TextUtils.isEmpty(ofcAddrs[cows])) {
                            if (!myapp.CheckKorean(ofcAddrs[cows], start)) {
                                cows++;
                            }
                        }
                        String line = ofcAddrs[cows];
                        line += start;
                        ofcAddrs[cows] = line;
                    }
                } catch (Exception e) {
                    String address = PrintUtil.KorLeft(myapp.getOfcAddr(), 32);
                    if (TextUtils.isEmpty(address) == false) {
                        address += "\n";
                    }
                    mListItem.put("Body" + mListItem.size(), address);
                }

                // Office address lines: print_address_Cust in purchase mode, print_address_sup in
                // sales mode.
                if (mBizMode == 0) {
                    // Address
                    if (mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < ofcAddrs.length; i++) {
                            if (TextUtils.isEmpty(ofcAddrs[i]) == false) {
                                String address = PrintUtil.KorLeft(ofcAddrs[i], 32);
                                mListItem.put("Body" + mListItem.size(), address);
                            }
                        }
                    }
                } else {
                    // Address
                    if (mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < ofcAddrs.length; i++) {
                            if (TextUtils.isEmpty(ofcAddrs[i]) == false) {
                                String address = PrintUtil.KorLeft(ofcAddrs[i], 32);
                                mListItem.put("Body" + mListItem.size(), address);
                            }
                        }
                    }
                }

                // Staff line: employee name and mobile number as two 16-wide parts.
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
                        String chargeInfo = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), chargeInfo);
                    }
                } else {
                    if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                        String chargeInfo = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), chargeInfo);
                    }
                }
            }


            // Customer heading: To in sales mode, Sender in purchase mode, each followed by a
            // divider.
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {

                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                // Supply Receiver
                if (mBizMode == 1) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("To" + mListItem.size(), "공급받는자");
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Sender" + mListItem.size(), "공  급  자");
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                }

                // Cust mobile telephone number
                String mobile = "";
                if (mTblCust.mobile == null) {
                    mobile = "";
                } else {
                    mobile = mTblCust.mobile;
                }

                // Backslashes in the customer name become the full-width won sign before
                // ChangeCharBixolon.
                String company = mTblCust.compname.replaceAll("\\\\", "￦");
                company = myapp.ChangeCharBixolon(mDeviceKind, company);
                String custInfo = "";
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        custInfo += PrintUtil.KorLeft(company, 32) + "\n";
                    } else {
                        if (mBizMode == 1)
                            custInfo += "공급받는자:" + PrintUtil.KorLeft(company, 21) + "\n";
                        else
                            custInfo += "공급자:" + PrintUtil.KorLeft(company, 25) + "\n";
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        custInfo += PrintUtil.KorLeft(company, 32) + "\n";
                    } else {
                        if (mBizMode == 1)
                            custInfo += "공급받는자:" + PrintUtil.KorLeft(company, 21) + "\n";
                        else
                            custInfo += "공급자:" + PrintUtil.KorLeft(company, 25) + "\n";
                    }
                }

                // Customer details use Cust keys in sales mode and sup keys in purchase mode, each
                // part 16 wide.
                if (mBizMode == 1) {
                    // CEO Name
                    if (mSharePref.getBoolean("print_ceoName_Cust", true))
                        custInfo += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);

                    // Telephone Number
                    if (mSharePref.getBoolean("print_telphone_Cust", true))
                        custInfo += PrintUtil.KorLPad(" T:" + mTblCust.telno, 16);

                    // Business Number
                    if (mSharePref.getBoolean("print_business_number_Cust", true))
                        custInfo += PrintUtil.KorRPad(mTblCust.compsn, 16);

                    // Mobile Number
                    if (mSharePref.getBoolean("print_telphone_Cust", true))
                        custInfo += PrintUtil.KorLeft(" M:" + mobile, 16) + "\n";
                } else {
                    // CEO Name
                    if (mSharePref.getBoolean("print_ceoName_sup", true))
                        custInfo += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);

                    // Telephone Number
                    if (mSharePref.getBoolean("print_telphone_sup", true))
                        custInfo += PrintUtil.KorLPad(" T:" + mTblCust.telno, 16);

                    // Business Number
                    if (mSharePref.getBoolean("print_business_number_sup", true))
                        custInfo += PrintUtil.KorRPad(mTblCust.compsn, 16);

                    // Mobile Number
                    if (mSharePref.getBoolean("print_telphone_sup", true))
                        custInfo += PrintUtil.KorLeft(" M:" + mobile, 16) + "\n";
                }

                // Add Address Info
                mListItem.put("Body" + mListItem.size(), custInfo);
                String[] ofcAddrs = new String[10];
                // Customer address split with the same slot rule and fallback as the office
                // address.
                try {
                    int beforearrstep = (int) Math.ceil(mTblCust.getFullAddr().length() / 16);
                    int arrstep=beforearrstep+1;
                    ofcAddrs=new String[arrstep];
                    for(int fnums=0;fnums<arrstep;fnums++){
                        ofcAddrs[fnums] = "";
                    }
                    int cows2 = 0;
                    // Split address into lines
                    for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
                        String start = mTblCust.getFullAddr().substring(i, i + 1);
                        if (!TextUtils.isEmpty(ofcAddrs[cows2])) {
                            if (!myapp.CheckKorean(ofcAddrs[cows2], start)) {
                                cows2++;
                            }
                        }
                        String line = ofcAddrs[cows2];
                        line += start;
                        ofcAddrs[cows2] = line;
                    }
                } catch (Exception e) {
                    String address = PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
                    if (TextUtils.isEmpty(address) == false) {
                        address += "\n";
                    }
                    mListItem.put("Body" + mListItem.size(), address);
                }

                // Customer address lines: print_address_Cust in sales mode, print_address_sup in
                // purchase mode.
                if (mBizMode == 1) {
                    // Address
                    if (mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < ofcAddrs.length; i++) {
                            if (TextUtils.isEmpty(ofcAddrs[i]) == false) {
                                String address = PrintUtil.KorLeft(ofcAddrs[i], 32);
                                mListItem.put("Body" + mListItem.size(), address);
                            }
                        }
                    }
                } else {
                    // Address
                    if (mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < ofcAddrs.length; i++) {
                            if (TextUtils.isEmpty(ofcAddrs[i]) == false) {
                                String address = PrintUtil.KorLeft(ofcAddrs[i], 32);
                                mListItem.put("Body" + mListItem.size(), address);
                            }
                        }
                    }
                }
            }

            // Item section, only when the slip has items.
            if (isEmptyList == false) {
                // Print Header List
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

                if (mSharePref.getBoolean("receiptset_header", true)) {
                    for (int i = 0; i < mPrintHeader.length; i++) {
                        if (!TextUtils.isEmpty(mPrintHeader[i])) {

                            // 환경설정에 매입단가표시 체크가 활성화 되어있지 않으면
                            // 단가/할인/금액 항목명을 공백으로 가림
                            if (mBizMode == 0 && myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0) == false) {
                                // Without purchase-price permission in mode 0, 단가, 할인 and 금액 are
                                // replaced by two spaces in mPrintHeader itself, so the change
                                // persists until InitPrintData reloads the headers.
                                if (mPrintHeader[i].contains("단가"))
                                    mPrintHeader[i] = mPrintHeader[i].replaceAll("단가", "  ");
                                if (mPrintHeader[i].contains("할인"))
                                    mPrintHeader[i] = mPrintHeader[i].replaceAll("할인", "  ");
                                if (mPrintHeader[i].contains("금액"))
                                    mPrintHeader[i] = mPrintHeader[i].replaceAll("금액", "  ");
                            }

                            mListItem.put("GridHeader" + mListItem.size(), mPrintHeader[i]);
                        }
                    }

                    if (mSharePref.getBoolean("receiptset_code2", false)) {
                        mListItem.put("GridHeader" + mListItem.size(), "관리코드");
                    }

                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }

                // Print Product List (상품 구매 리스트)
                String curLine = "";
                int seq;
                int hasReturn;
                int returnCount;
                int i;
                double tot_sales = 0;
                double tot_return = 0;
                double tot_box = 0;
                double tot_piece = 0;
                double totsum = 0;

                // returnCount and hasReturn play the roles of cnt_return and printMinusStart in
                // printBixolon.
                if (isSeparateMinus) {
                    returnCount = 0;
                    hasReturn = 0;
                    for (i = 0; i < mArrList.size(); i++) {
                        if (mArrList.get(i).slip_type == 10 || mArrList.get(i).qnt < 0) {
                            returnCount++;
                            hasReturn = 1;
                        }
                    }
                } else {
                    returnCount = -1;
                    hasReturn = 0;
                }

                // saleSlip 0 and returnSlip 1 name the two passes of the loop below.
                seq = 0;
                int saleSlip = 0;
                int returnSlip = 1;
                // Pass 0 prints the sales lines, pass 1 the returns (only when returns are printed separately)
                for (i = saleSlip; i <= hasReturn; i++) {
                    // j is the list index, so the last-row divider test below uses list position.
                    for (int j = 0; j < mArrList.size(); j++) {
                        curLine = "";
                        SaleEditMainItem data = mArrList.get(j);
                        if (hasReturn == 1) {
                            if (i == saleSlip) {
                                if (data.slip_type == 10 || data.qnt < 0) continue;
                            } else if (i == returnSlip) {
                                // Pass 1 keeps only the lines held back on pass 0.
                                if (!(data.slip_type == 10 || data.qnt < 0)) continue;
                            }
                        }

                        if (isSeparateMinus) {
                            double qnt = data.qnt;
                        }
                        // seq and totsum restart for the returns pass; dvalueArr keeps summing
                        // across both passes.
                        seq++;
                        dvalueArr[0] += data.amt;
                        dvalueArr[1] += data.tax;
                        dvalueArr[2] += data.total;
                        dvalueArr[3] += data.dc;
                        dvalueArr[4] += data.qnt;
                        tot_box += data.boxqnt;
                        tot_piece += data.piceqnt;
                        if (data.tax_type == 0) {
                            dvalueArr[5] += data.total;
                        } else if (data.tax_type == 2) {
                            dvalueArr[6] += data.total;
                        }
                        totsum += data.total;
                        // Each enabled layout line becomes one Goods entry built from its non-none
                        // fields, with a space before every field after the first.
                        for (int line = 0; line < mPrintFields.length; line++) {
                            if (mSharePref.getBoolean("receiptset_line" + (line + 1) + "_use", true)) {
                                curLine = "";
                                // Print Field Index
                                for (int subidx = 0; subidx < mPrintFields[line].length; subidx++) {
                                    // Print Data Check
                                    if (mPrintFields[line][subidx] != null) {
                                        if (!mPrintFields[line][subidx].equals("none")) {
                                            // Prefix Space
                                            if (subidx > 0) {
                                                curLine += " ";
                                            }

                                            if (mPrintFields[line][subidx].equals("seq")) {
                                                // Zero-padded sequence number
                                                curLine += String.format("%0" + String.valueOf(mPrintFieldSizes[line][subidx]) + "d", seq);
                                            } else if (mPrintFields[line][subidx].equals("pnamepnorm")) {
                                                // Separate Taxation
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (data.tax_type == 0) {
                                                        data.prodName = "*" + data.prodName;
                                                    } else if (data.tax_type == 2) {
                                                        data.prodName = "@" + data.prodName;
                                                    }
                                                }

                                                curLine += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(data.prodName, data.prodNorm).replaceAll("\\\\", "￦")), mPrintFieldSizes[line][subidx]);

                                                // Separate Taxation ( Set Original Prodname )
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (data.tax_type == 0) {
                                                        data.prodName = data.prodName.substring(1);
                                                    } else if (data.tax_type == 2) {
                                                        data.prodName = data.prodName.substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[line][subidx].equals("price")) {
                                                // Without purchase-price permission in mode 0, price
                                                // and total print as spaces of the field width.
                                                if (mBizMode == 0 && myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0) == false) {
                                                    for (int z = 0; z < mPrintFieldSizes[line][subidx]; z++) {
                                                        curLine += " ";
                                                    }
                                                } else {
                                                    curLine += PrintUtil.NumPad(data.price, mPrintFieldSizes[line][subidx], myapp.getPriDecNum());
                                                }
                                            } else if (mPrintFields[line][subidx].equals("pce_bcode1")) {
                                                curLine += PrintUtil.KorRPad(data.barCode, mPrintFieldSizes[line][subidx]);
                                            } else if (mPrintFields[line][subidx].equals("qnt")) {
                                                curLine += PrintUtil.NumPad(data.qnt, mPrintFieldSizes[line][subidx], myapp.getQntDecNum());
                                            } else if (mPrintFields[line][subidx].equals("total")) {
                                                if (mBizMode == 0 && myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0) == false) {
                                                    for (int z = 0; z < mPrintFieldSizes[line][subidx]; z++) {
                                                        curLine += " ";
                                                    }
                                                } else {
                                                    curLine += PrintUtil.NumPad(data.total, mPrintFieldSizes[line][subidx], myapp.getWonDecNum());
                                                }
                                            } else if (mPrintFields[line][subidx].equals("box")) {
                                                curLine += PrintUtil.NumPad(data.boxqnt, mPrintFieldSizes[line][subidx], 0);
                                            } else if (mPrintFields[line][subidx].equals("dc")) {
                                                curLine += PrintUtil.NumPad(data.dc, mPrintFieldSizes[line][subidx], 0);
                                            } else if (mPrintFields[line][subidx].equals("prnbigo")) {
                                                curLine += PrintUtil.KorRPad(data.bigo, mPrintFieldSizes[line][subidx]);
                                            } else if (mPrintFields[line][subidx].equals("pname")) {

                                                // Separate Taxation
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (data.tax_type == 0) {
                                                        data.prodName = "*" + data.prodName;
                                                    } else if (data.tax_type == 2) {
                                                        data.prodName = "@" + data.prodName;
                                                    }
                                                }

                                                curLine += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, data.prodName), mPrintFieldSizes[line][subidx]);

                                                // Separate Taxation ( Set Original Prodname )
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (data.tax_type == 0) {
                                                        data.prodName = data.prodName.substring(1);
                                                    } else if (data.tax_type == 2) {
                                                        data.prodName = data.prodName.substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[line][subidx].equals("pnorm")) {
                                                curLine += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, data.prodNorm), mPrintFieldSizes[line][subidx]);
                                            } else if (mPrintFields[line][subidx].equals("boxpieceqnt")) {
                                                curLine += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(data.boxqnt, data.piceqnt, data.qnt), mPrintFieldSizes[line][subidx]);
                                            }
                                        }
                                    }
                                }
                                if (curLine.equals("") == false) {
                                    mListItem.put("Goods" + mListItem.size(), curLine);
                                }
                            }
                        }

                        // Management code (code2)
                        if (mSharePref.getBoolean("receiptset_code2", false)) {
                            // code2 becomes its own Goods entry when enabled and non-empty.
                            if (data.code2 != null && data.code2.equals("") == false) {
                                mListItem.put("Goods" + mListItem.size(), data.code2);
                            }
                        }

                        // 바코드 이미지 출력
                        if (isEmptyList == false && mSharePref.getBoolean("receiptset_product_barcode", true) && TextUtils.isEmpty(data.barCode) == false) {
                            if (TextUtils.isEmpty(data.barCode) == false) {

                                // The product barcode is drawn as a 400 by 50 CODE_128 bitmap,
                                // saved as Barcode_ plus the list index plus .jpg in the app's
                                // external files directory, and referenced by that name between
                                // two small spacers. An encoding failure leaves the row without a
                                // barcode.
                                Bitmap bitmap_b = null;
                                try {
                                    bitmap_b = mXPDAPrint.encodeAsBitmap(data.barCode, BarcodeFormat.CODE_128, 400, 50);
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }

                                if (bitmap_b != null) {
                                    mListItem.put("Empty_small" + mListItem.size(), " ");
                                    String filename = "/Barcode_" + j + ".jpg";
                                    SaveBitmapToFileCache(bitmap_b, getExternalFilesDir(null).toString(), filename);
                                    mListItem.put("BarCode_Left" + mListItem.size(), filename);
                                    mListItem.put("Empty_small" + mListItem.size(), " ");
                                }

                            }
                        }

                        // Separate Product Line
                        if (mSharePref.getBoolean("receiptset_separate_line", false)) {
                            // A divider follows each row except the last list index.
                            if (j < mArrList.size() - 1) {
                                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            }
                        }
                    }

                    // After pass 0 the pass total is the sales total.
                    if (i == saleSlip) {
                        tot_sales = totsum;
                    }
                    if (hasReturn == 1) {
                        if (i == returnSlip) {
                            tot_return = totsum;
                        }
                        // After the sales pass, two dividers and the 반품내역 title start the returns
                        // section.
                        if (i == saleSlip) {
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            mListItem.put("Title" + mListItem.size(), "반품내역");
                            mListItem.put("Empty" + mListItem.size(), " ");
                        }
                        totsum = 0;
                        seq = 0;
                    }
                }

                String strDeadLine = "";
                if (strDeadLine.equals("") == false) {
                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }

                // Sales, returns and net lines, net being dvalueArr[2]. With
                // receiptset_sales_return off they appear whenever the split option is on; with it
                // on, only when a return exists.
                if (isSeparateMinus) {
                    if (mSharePref.getBoolean("receiptset_sales_return", false) == false) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

                        String str = "";
                        str += "총매출액: " + PrintUtil.NumPad(tot_sales, 22, 0) + "\n";
                        str += "반 품 액: " + PrintUtil.NumPad(tot_return, 22, 0) + "\n";
                        str += "순매출액: " + PrintUtil.NumPad(dvalueArr[2], 22, 0);

                        mListItem.put("Body" + mListItem.size(), str);

                    } else if (returnCount > 0) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

                        String str = "";
                        str += "총매출액: " + PrintUtil.NumPad(tot_sales, 22, 0) + "\n";
                        str += "반 품 액: " + PrintUtil.NumPad(tot_return, 22, 0) + "\n";
                        str += "순매출액: " + PrintUtil.NumPad(dvalueArr[2], 22, 0);

                        mListItem.put("Body" + mListItem.size(), str);
                    }


                    if (mSharePref.getBoolean("receiptset_qnt", false) == false) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                } else {
                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }

                // Print Quantity
                if (mSharePref.getBoolean("receiptset_qnt", false)) {
                    // Box management shows box/piece/(total); otherwise the single quantity sum.
                    if (myapp.getManageMentBox()) {
                        String strQnt = myapp.getQntFormat(tot_box) + "/" + myapp.getQntFormat(tot_piece) + "/(" + myapp.getQntFormat(dvalueArr[4]) + ")";
                        String bodyText = PrintUtil.KorLeft("총 수 량: " + strQnt, 32) + "\n";
                        mListItem.put("Body" + mListItem.size(), bodyText);
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    } else {
                        mListItem.put("Body" + mListItem.size(), "총 수 량: " + PrintUtil.NumPad(dvalueArr[4], 22, 0));
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                }

                // Amount lines print in sales mode, or in purchase mode with price permission.
                if (mBizMode != 0 || myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
                    // Separate Taxation
                    if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                        if (dvalueArr[5] != 0) {
                            String str = "(*)면세물품: " + PrintUtil.NumPad(dvalueArr[5], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }

                        if (dvalueArr[6] != 0) {
                            String str = "(@)영세물품: " + PrintUtil.NumPad(dvalueArr[6], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }

                        if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                            // Taxed amount = supply - exempt - zero-rated, e.g. 100000 - 20000 -
                            // 10000 = 70000.
                            double se = dvalueArr[0] - dvalueArr[5] - dvalueArr[6];
                            mListItem.put("Body" + mListItem.size(), "과세물품: " + PrintUtil.NumPad(se, 19, myapp.getWonDecNum()));
                            mListItem.put("Body" + mListItem.size(), "부 가 세: " + PrintUtil.NumPad(dvalueArr[1], 19, myapp.getWonDecNum()));
                        }

                        if (dvalueArr[3] != 0) {
                            if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                                String str = "할인금액: " + PrintUtil.NumPad(dvalueArr[3], 19, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), str);
                            } else {
                                String str = "할인금액: " + PrintUtil.NumPad(dvalueArr[3], 19, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), str);
                            }
                        }
                    } else {
                        if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                            String str = "공급가액: " + PrintUtil.NumPad(dvalueArr[0], 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                            str = "부 가 세: " + PrintUtil.NumPad(dvalueArr[1], 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }

                        if (dvalueArr[3] != 0) {
                            if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                                String str = "할인금액: " + PrintUtil.NumPad(dvalueArr[3], 22, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), str);
                            } else {
                                String str = "할인금액: " + PrintUtil.NumPad(dvalueArr[3], 22, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), str);
                            }
                        }
                    }

                    // Big total width 11 under TTotal_Big; otherwise width 24 under TTotal.
                    if (mSharePref.getBoolean("receiptset_print_font_size1", true)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "합계:" + PrintUtil.NumPad(dvalueArr[2], 11, myapp.getWonDecNum()));
                    } else {
                        mListItem.put("TTotal" + mListItem.size(), "합계:" + PrintUtil.NumPad(dvalueArr[2], 24, myapp.getWonDecNum()));
                    }
                }
            }
            // Divider after the item section, added even without items.
            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            // Print Received Amounts
            if (useRecvList) {
                // 입금 / 출금 내역
                if (mBizMode == 1) {
                    // With money_print_font_size5 each amount becomes a label entry and a 16-wide
                    // number entry under Body_Big; otherwise one Body entry of width 22 or 21.
                    // Discount and the typed parts appear only when positive.
                    if (recvDc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "입금할인: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (mSharePref.getBoolean("money_print_font_size5", false)) {
                        mListItem.put("Body_Big" + mListItem.size(), "입금총액: ");
                        mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
                    } else {
                        String str = "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    if (recvCash > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "현금입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                    if (recvCard > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "카드입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                    if (recvBankBook > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "통장입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "통장입금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (recvEtc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "기타입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                } else {
                    if (recvDc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "출금할인: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (mSharePref.getBoolean("money_print_font_size5", false)) {
                        mListItem.put("Body_Big" + mListItem.size(), "출금총액: ");
                        mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
                    } else {
                        String str = "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    if (recvCash > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "현금출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (recvCard > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "카드출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (recvBankBook > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "통장출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "통장출금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (recvEtc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "기타출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                }
            }
            // Print Balance
            if (useBaln) {
                // Previous balance = current balance + payments + discount - receipt total, as in
                // the other routines.
                double balBor = curBalnAmt + recvTot + recvDc - dvalueArr[2];
                if (mBizMode == 1) {
                    if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(balBor, 16, myapp.getWonDecNum()));
                    } else {
                        mListItem.put("Body" + mListItem.size(), "전미수: " + PrintUtil.NumPad(balBor, 24, myapp.getWonDecNum()));
                    }

                    if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    } else {
                        mListItem.put("Body" + mListItem.size(), "현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(balBor, 16, myapp.getWonDecNum()));
                    } else {
                        mListItem.put("Body" + mListItem.size(), "전미불: " + PrintUtil.NumPad(balBor, 24, myapp.getWonDecNum()));
                    }

                    if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    } else {
                        mListItem.put("Body" + mListItem.size(), "현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                    }
                }
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            }

            // Card lookup only in sales mode; on the xpda path getCardTradeInfo appends its
            // entries to mListItem, so it must run while this map is being built.
            if (mSharePref.getBoolean("is_use_card_device", false)) {
                if (mBizMode == 1) {
                    getCardTradeInfo();
                }
            }

            // 출력 추가 메모가 있는 경우에만 출력
            if (mPrintMemoLastIndex >= 0) {
                // Memo lines up to the last non-empty one, empty slots as blank lines.
                String str = "";
                for (int i = 0; i <= mPrintMemoLastIndex; i++) {
                    if (TextUtils.isEmpty(mPrintMemos[i])) {
                        str += "\n";
                    } else {
                        str += mPrintMemos[i] + "\n";
                    }
                }
                if (mSharePref.getBoolean("memo_print_font_size4", false)) {
                    mListItem.put("Body_Memo" + mListItem.size(), str);
                } else {
                    mListItem.put("Body" + mListItem.size(), str);
                }
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            }

            // Electronic Signature (전자서명)
            if (myapp.getUseElectronicSign() && mSharePref.getBoolean("electronic_sign_use", false)) {
                // Electronic-sign text replaces the signature label when both the app flag and the
                // preference are on.
                mListItem.put("Sign_Small" + mListItem.size(), "전자서명됨");
                mListItem.put("Empty_Sign" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            } else {
                if (mSharePref.getBoolean("receiptset_sign", true)) {
                    mListItem.put("Sign_Small" + mListItem.size(), "서명:");
                    mListItem.put("Empty_Sign" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }
            }


            // Barcode Image
            if (isEmptyList == false && mSharePref.getBoolean("receiptset_barcode", true) && !TextUtils.isEmpty(mPrintData.dealnum) && !mPrintData.dealnum.equals("null")) {
                // Slip barcode: a 250 by 100 bitmap saved as Barcode.jpg; the BarCode entry points
                // at that name and BarCode_Number adds the digits below.
                Bitmap bitmap = null;
                try {
                    bitmap = mXPDAPrint.encodeAsBitmap(mPrintData.dealnum, BarcodeFormat.CODE_128, 250, 100);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    String filename = "/Barcode.jpg";
                    SaveBitmapToFileCache(bitmap, getExternalFilesDir(null).toString(), filename);
                }

                // Back Blank
                mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA("\n\n"));
                mListItem.put("BarCode" + mListItem.size(), "/Barcode.jpg");

                // Barcode Number
                mListItem.put("BarCode_Number" + mListItem.size(), mXPDAPrint.AddEnterInXPDA("\n" + mPrintData.dealnum));
            }

            // Five spacer entries feed the paper, then the configured bottom space when above 1.
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));

            if (Integer.parseInt(mBottomEmptySpace) > 1) {
                for (int i = 0; i < Integer.parseInt(mBottomEmptySpace); i++) mListItem.put("Empty" + mListItem.size(), " ");
            }

            // Start XPDA Specialty Printing
            mXPDAPrint.StartPrint(mListItem);

            return true;
        }

		// Prints the statement on a Woosim printer according to the receipt settings.
		private boolean printContWooSim() {
			
			// temp holds supply, tax, total, discount, quantity, exempt and zero-rated sums in the
			// same slots as dTotal in printBixolon.
			double[] temp = new double[7];
			int seq = 0;
			
			String prnMsg = "";
			int tempMinusQnt = 0;//마이너스 행 개수
			int temMinusCnt = 0;//마이너스 출력행 개수
			int plusQntCnt = 0;//플러스 행 개수

			// Each printWoosimMsgLine call styles, aligns and sends one block immediately, so
			// paper order equals call order. The title is bold, font 2 and centered (align 2).
			prnMsg += mSharePref.getString("receiptset_title", "영 수 증") + "\n";
			printWoosimMsgLine(true, false, false, 2, 2, 2, prnMsg);

			prnMsg = "";

			// Trade time only for slips not made today; issue time always when the date header is
			// on.
			if (mSharePref.getBoolean("receiptset_header_Date", true)) {
				
				if (mTradeDateTime != null) {
					prnMsg = "거래일시: " + mTradeDateTime;
					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
				}
				
				prnMsg = "";
				prnMsg += "발행일시: " + printDateTime;
				printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
				prnMsg = "";
			}

			//// Excuted Print Header ////
			if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
				// prnMsg collects the supplier text and is sent as one block below.
				prnMsg = "";

				// The 공급받는자 heading is sent only in purchase mode with header_support2 on.
				if (mBizMode == 0
						&& mSharePref.getBoolean("receiptset_header_support2", true)) {
					printWoosimMsgLine(false, false, false, 1, 1, 1, "--------------------------------");
					printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
				}
				
				printWoosimMsgLine(false, false, false, 1, 1, 1, "--------------------------------");

				//// Header_leftname ////
				if (mBizMode == 0) {
					// 출하 문구설정 인쇄
					if (mSharePref.getBoolean("receiptset_header_support2", true)) {
						// With the heading option on the name stands alone at width 32; with it
						// off the prefix word takes part of the line and the name gets 21 or 25.
						prnMsg += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
					} else {
						prnMsg += "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
					}
					// 출하 문구설정 인쇄

					// 대표자이름 출하자 정보
					if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
						prnMsg += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
					}
					// 대표자이름 출하자 정보

					// 사업자번호 출하자 정보
					if (mSharePref.getBoolean("print_business_number_Cust", true)) {
						prnMsg += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
					}
					// 사업자번호 출하자 정보

					// 전화번호 출하자 정보
					if (mSharePref.getBoolean("print_telphone_Cust", true)) {
						prnMsg += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
					}
					// 전화번호 출하자 정보

				} else {
					// 공급자 문구설정 인쇄
					if (mSharePref.getBoolean("receiptset_header_support", true)) {
						prnMsg += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
					} else {
						prnMsg += "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";
					}
					// 공급자 문구설정 인쇄

					// 대표자이름 공급자 정보
					if (mSharePref.getBoolean("print_ceoName_sup", true)) {
						prnMsg += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
					}
					// 대표자이름 공급자 정보

					// 사업자번호 공급자 정보
					if (mSharePref.getBoolean("print_business_number_sup", true)) {
						prnMsg += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
					}
					// 사업자번호 공급자 정보

					// 전화번호 공급자 정보
					if (mSharePref.getBoolean("print_telphone_sup", true)) {
						prnMsg += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
					}
					// 전화번호 공급자 정보
				}
				//// Header_leftname ////
				printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
				// Cleared so the address lines below start fresh.
				prnMsg = "";

				//// print_address ////
				String[] str = new String[10];
				try {
					// Same slot formula as printBixolon; an overflow here is swallowed and the
					// slots filled so far are printed below.
					int len = (int) Math.ceil(myapp.getOfcAddr().length() / 16) + 1;
					str = new String[len];

					for (int i = 0; i < str.length; i++) {
						str[i] = "";
					}
					int index = 0;
					for (int i = 0; i < myapp.getOfcAddr().length(); i++) {
						String addTemp = myapp.getOfcAddr().substring(i, i + 1);
						if (!TextUtils.isEmpty(str[index])) {
							if (!myapp.CheckKorean(str[index], addTemp)) {
								index++;
							}
						}
						str[index] += addTemp;
					}
				} catch (Exception e) {
				}

				// Office address and staff lines use the Cust keys in purchase mode and the sup
				// keys in sales mode.
				if (mBizMode == 0) {
					if (mSharePref.getBoolean("print_address_Cust", true)) {
						for (int i = 0; i < str.length; i++) {
							if (!TextUtils.isEmpty(str[i])) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.KorLeft(str[i], 32));
							}
						}
					}
					//// print_address ////

					//// print_chargeInfo ////
					if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
						prnMsg = "";
						prnMsg += PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16);
						prnMsg += PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
						printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
						prnMsg = "";
					}
					//// print_chargeInfo ////
				} else {
					if (mSharePref.getBoolean("print_address_sup", true)) {
						for (int i = 0; i < str.length; i++) {
							if (!TextUtils.isEmpty(str[i])) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.KorLeft(str[i], 32));
							}
						}
					}
					//// print_address ////

					//// print_chargeInfo ////
					if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
						prnMsg = "";
						prnMsg += PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16);
						prnMsg += PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
						printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
						prnMsg = "";
					}
					//// print_chargeInfo ////
				}
			}
			//// Excuted Print Header ////

			
			//// Excuted Print Customer Info //// receiptset_custinfo
			if (mSharePref.getBoolean("receiptset_custinfo", true)) {
				// On the woosim path printLine sends the divider itself and returns an empty
				// string, so strTemp2 starts empty.
				String strTemp2 = "" + printLine();

				// The customer heading is sent at once under header_support in purchase mode or
				// header_support2 in sales mode.
				if (mBizMode == 0) {
					if (mSharePref.getBoolean("receiptset_header_support", true)) {
						if (mBizMode == 1) {
							printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
						} else {
							printWoosimMsgLine(false, false, false, 2, 1, 2, "공  급  자");
						}

						strTemp2 += printLine();
					}
				} else {
					if (mSharePref.getBoolean("receiptset_header_support2", true)) {
						if (mBizMode == 1) {
							printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
						} else {
							printWoosimMsgLine(false, false, false, 2, 1, 2, "공  급  자");
						}

						strTemp2 += printLine();
					}
				}

				// A missing mobile number prints as an empty M: part.
				String strTel = "";
				if (mTblCust.mobile == null) {
					strTel = "";
				} else {
					strTel = mTblCust.mobile;
				}

				// Backslashes in the customer name become the full-width won sign before
				// ChangeCharBixolon.
				String strCompName = mTblCust.compname.replaceAll("\\\\", "￦");
				String strCompanyName = myapp.ChangeCharBixolon(mDeviceKind, strCompName);

				if (mBizMode == 0) {
					if (mSharePref.getBoolean("receiptset_header_support", true)) {
						strTemp2 += PrintUtil.KorLeft(strCompanyName, 32) + "\n";
					} else {
						if (mBizMode == 0) {
							strTemp2 += "공급자:" + PrintUtil.KorLeft(strCompanyName, 25) + "\n";
						} else {
							strTemp2 += "공급받는자:" + PrintUtil.KorLeft(strCompanyName, 21) + "\n";
						}
					}
				} else {
					if (mSharePref.getBoolean("receiptset_header_support2", true)) {
						strTemp2 += PrintUtil.KorLeft(strCompanyName, 32) + "\n";
					} else {
						if (mBizMode == 0) {
							strTemp2 += "공급자:" + PrintUtil.KorLeft(strCompanyName, 25) + "\n";
						} else {
							strTemp2 += "공급받는자:" + PrintUtil.KorLeft(strCompanyName, 21) + "\n";
						}
					}
				}

				// The name text is sent only when non-empty.
				if (!TextUtils.isEmpty(strTemp2)) {
					printWoosimMsgLine(false, false, false, 1, 1, 1, strTemp2);
					strTemp2 = "";
				}

				// Customer details use sup keys in purchase mode and Cust keys in sales mode, in
				// parts 15 and 17 wide.
				if (mBizMode == 0) {
					//// 공급자 Info
					if (mSharePref.getBoolean("print_ceoName_sup", true)) {
						strTemp2 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
					}

					if (mSharePref.getBoolean("print_telphone_sup", true)) {
						strTemp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
					}

					if (mSharePref.getBoolean("print_business_number_sup", true)) {
						strTemp2 += PrintUtil.KorRPad(mTblCust.compsn, 15);
					}

					if (mSharePref.getBoolean("print_telphone_sup", true)) {
						strTemp2 += PrintUtil.KorLPad(" M:" + strTel, 17);
					}
				} else {
					//// 공급받는자 Info
					if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
						strTemp2 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
					}

					if (mSharePref.getBoolean("print_telphone_Cust", true)) {
						strTemp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
					}

					if (mSharePref.getBoolean("print_business_number_Cust", true)) {
						strTemp2 += PrintUtil.KorRPad(mTblCust.compsn, 15);
					}

					if (mSharePref.getBoolean("print_telphone_Cust", true)) {
						strTemp2 += PrintUtil.KorLPad(" M:" + strTel, 17);
					}
				}

				if (!TextUtils.isEmpty(strTemp2)) {
					printWoosimMsgLine(false, false, false, 1, 1, 1, strTemp2);
					strTemp2 = "";
				}

				String[] str = new String[10];
				try {
					// Customer address slots use the same formula; overflow is swallowed and
					// filled slots are kept.
					int len = (int) Math.ceil(mTblCust.getFullAddr().length() / 16) + 1;
					str = new String[len];

					for (int i = 0; i < str.length; i++) {
						str[i] = "";
					}
					int index = 0;
					for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
						String addTemp = mTblCust.getFullAddr().substring(i, i + 1);
						if (!TextUtils.isEmpty(str[index])) {
							if (!myapp.CheckKorean(str[index], addTemp)) {
								index++;
							}
						}
						str[index] += addTemp;
					}
				} catch (Exception e) {
				}

				// Customer address lines are printed under print_chargeInfo_sup in purchase mode
				// and under print_telphone_Cust in sales mode.
				if (mBizMode == 0) {
					if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
						for (int i = 0; i < str.length; i++) {
							if (!TextUtils.isEmpty(str[i])) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.KorLeft(str[i], 32));
							}
						}
					}
				} else {
					if (mSharePref.getBoolean("print_telphone_Cust", true)) {
						for (int i = 0; i < str.length; i++) {
							if (!TextUtils.isEmpty(str[i])) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.KorLeft(str[i], 32));
							}
						}
					}
				}
			}
			//// Excuted Print Customer Info ////

			//// Excuted Print Production Info ////
			if (!isEmptyList) {
				// printLine sends a divider and returns an empty string on this path, so prnMsg is
				// unchanged.
				prnMsg += printLine();
				if (mSharePref.getBoolean("receiptset_header", true)) {
					for (int i = 0; i < mPrintHeader.length; i++) {
						if (!TextUtils.isEmpty(mPrintHeader[i])) {
							// Without purchase-price permission in mode 0, 단가, 할인 and 금액 are
							// replaced by two spaces in mPrintHeader itself before each header
							// line is sent in bold.
							if (mBizMode == 0) {
								if (!myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
									if (mPrintHeader[i].contains("단가")) {
										mPrintHeader[i] = mPrintHeader[i].replaceAll("단가", "  ");
									}
									if (mPrintHeader[i].contains("할인")) {
										mPrintHeader[i] = mPrintHeader[i].replaceAll("할인", "  ");
									}
									if (mPrintHeader[i].contains("금액")) {
										mPrintHeader[i] = mPrintHeader[i].replaceAll("금액", "  ");
									}
								}
							}
							printWoosimMsgLine(true, false, false, 1, 1, 1, mPrintHeader[i]);
						}
					}

					//// 관리코드 출력 ////
					if (mSharePref.getBoolean("receiptset_code2", false)) {
						printWoosimMsgLine(true, false, false, 1, 1, 1, "관리코드");
					}
					//// 관리코드 출력 ////
				}

				prnMsg += printLine();

				///// Excuted Print Items Info List ////
				boolean isLastMinusInList = false;
				
				// if: sales details+ returns 
				// => separate 2 parts to the voucher
				
				if (isSeparateMinus) { 
					// tempMinusQnt counts return rows; isLastMinusInList, true when any return
					// exists, turns on the second pass.
					for (int i = 0; i < mArrList.size(); i++) {
						if (mArrList.get(i).slip_type == 10
								|| mArrList.get(i).qnt < 0) {
							tempMinusQnt++;
							isLastMinusInList = true;
						}
					}
				}

				// boxCnt and pieceCnt sum box and piece counts for the box/piece/total quantity
				// line.
				double boxCnt = 0;
				double pieceCnt = 0;
				double totPrice = 0;

				// Sales and return pass totals, printed in the summary after the items.
				double pormPositivePriceTot = 0;
				double pormNegativePriceTot = 0;
				
				String layout_line = "";
				// Runs twice only when returns are split out. Pass 0 prints rows that are neither
				// slip_type 10 nor negative in quantity, and pass 1 prints the remaining rows.
				// Without the split every row prints in a single pass.
				for (int i = 0; i <= (isLastMinusInList ? 1 : 0); i++) {
					// totPrice and seq restart at each pass, so returns are numbered from 1 again.
					totPrice = 0;
					seq = 0;
					
					for (int j = 0; j < mArrList.size(); j++) {
						if (isLastMinusInList) {
							if (i == 0) {
								if (mArrList.get(j).slip_type == 10 || mArrList.get(j).qnt < 0) {
									continue;
								}
							} else if (i == 1) {
								if(!(mArrList.get(j).slip_type == 10 || mArrList.get(j).qnt < 0)){
									continue;
								}
							}
						}
						
						// Counts printed rows by sign for the divider test; a slip_type 10 row
						// with non-negative quantity counts as plus.
						if (isSeparateMinus) {
							if(mArrList.get(j).qnt < 0){
								temMinusCnt++;
							} else {
								plusQntCnt++;
							}
						}

						seq++;
						temp[0] += mArrList.get(j).amt;
						temp[1] += mArrList.get(j).tax;
						temp[2] += mArrList.get(j).total;
						temp[3] += mArrList.get(j).dc;
						temp[4] += mArrList.get(j).qnt;
						boxCnt += mArrList.get(j).boxqnt;
						pieceCnt += mArrList.get(j).piceqnt;

						if (mArrList.get(j).tax_type == 0) {
							temp[5] += mArrList.get(j).total;
						} else if (mArrList.get(j).tax_type == 2) {
							temp[6] += mArrList.get(j).total;
						}

						totPrice += mArrList.get(j).total;

						// Each enabled layout line is built from its non-none fields and sent as
						// one block when non-empty.
						for (int k = 0; k < mPrintFields.length; k++) {
							if (mSharePref.getBoolean("receiptset_line" + (k + 1) + "_use", true)) {
								layout_line = "";
								for (int l = 0; l < mPrintFields[k].length; l++) {
									
									if (mPrintFields[k][l] != null && !mPrintFields[k][l].equals("none")) {
										if (l > 0) {
											layout_line += " ";
										}

										// Zero-filled sequence of the field width, e.g. width 3
										// and seq 12 gives 012.
										if (mPrintFields[k][l].equals("seq")) {
											String temp1 = String.format("%0" + String.valueOf(mPrintFieldSizes[k][l]) + "d", seq);
											layout_line += temp1;
										} else if (mPrintFields[k][l].equals("pnamepnorm")) {
											if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
												if (mArrList.get(j).tax_type == 0) {
													mArrList.get(j).prodName = "*" + mArrList.get(j).prodName;
												} else if (mArrList.get(j).tax_type == 2) {
													mArrList.get(j).prodName = "@" + mArrList.get(j).prodName;
												}
											}

											layout_line += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(mArrList.get(j).prodName, mArrList.get(j).prodNorm).replaceAll("\\\\", "￦")), mPrintFieldSizes[k][l]);

											if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
												if (mArrList.get(j).tax_type == 0) {
													mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
												} else if (mArrList.get(j).tax_type == 2) {
													mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
												}
											}
										} else if (mPrintFields[k][l].equals("price")) {
											// In purchase mode without price permission, price and
											// total become spaces of the field width.
											if (mBizMode == 0) {
												if (!myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
													for (int m = 0; m < mPrintFieldSizes[k][l]; m++) {
														layout_line += " ";
													}
												} else {
													layout_line += PrintUtil.NumPad(mArrList.get(j).price, mPrintFieldSizes[k][l], myapp.getPriDecNum());
												}
											} else {
												layout_line += PrintUtil.NumPad(mArrList.get(j).price, mPrintFieldSizes[k][l], myapp.getPriDecNum());
											}
										} else if (mPrintFields[k][l].equals("pce_bcode1")) {
											layout_line += PrintUtil.KorRPad(mArrList.get(j).barCode, mPrintFieldSizes[k][l]);
										} else if (mPrintFields[k][l].equals("qnt")) {
											layout_line += PrintUtil.NumPad(mArrList.get(j).qnt, mPrintFieldSizes[k][l], myapp.getQntDecNum());
										} else if (mPrintFields[k][l].equals("total")) {
											if (mBizMode == 0) {
												if (!myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
													for (int m = 0; m < mPrintFieldSizes[k][l]; m++) {
														layout_line += " ";
													}
												} else {
													layout_line += PrintUtil.NumPad(mArrList.get(j).total, mPrintFieldSizes[k][l], myapp.getWonDecNum());
												}
											} else {
												layout_line += PrintUtil.NumPad(mArrList.get(j).total, mPrintFieldSizes[k][l], myapp.getWonDecNum());
											}
										} else if (mPrintFields[k][l].equals("box")) {
											layout_line += PrintUtil.NumPad(mArrList.get(j).boxqnt, mPrintFieldSizes[k][l], 0);
										} else if (mPrintFields[k][l].equals("dc")) {
											layout_line += PrintUtil.NumPad(mArrList.get(j).dc, mPrintFieldSizes[k][l], 0);
										} else if (mPrintFields[k][l].equals("prnbigo")) {
											layout_line += PrintUtil.KorRPad(mArrList.get(j).bigo, mPrintFieldSizes[k][l]);
										} else if (mPrintFields[k][l].equals("pname")) {
											if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
												if (mArrList.get(j).tax_type == 0) {
													mArrList.get(j).prodName = "*" + mArrList.get(j).prodName;
												} else if (mArrList.get(j).tax_type == 2) {
													mArrList.get(j).prodName = "@" + mArrList.get(j).prodName;
												}
											}

											layout_line += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mArrList.get(j).prodName), mPrintFieldSizes[k][l]);

											if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
												if (mArrList.get(j).tax_type == 0) {
													mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
												} else if (mArrList.get(j).tax_type == 2) {
													mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
												}
											}
										} else if (mPrintFields[k][l].equals("pnorm")) {
											layout_line += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mArrList.get(j).prodNorm), mPrintFieldSizes[k][l]);
										} else if (mPrintFields[k][l].equals("boxpieceqnt")) {
											layout_line += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(mArrList.get(j).boxqnt,mArrList.get(j).piceqnt, mArrList.get(j).qnt), mPrintFieldSizes[k][l]);
										}
									}
								}
								if (!layout_line.equals("")) {
									printWoosimMsgLine(false, false, false, 1, 1, 1, layout_line);
								}
							}
						}

						//// 관리코드 출력 ////
						if (mSharePref.getBoolean("receiptset_code2", false)) {
							// code2 is sent as its own block when enabled and non-empty.
							if (mArrList.get(j).code2 != null && !mArrList.get(j).code2.equals("")) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, mArrList.get(j).code2);
							}
						}
						//// 관리코드 출력 ////

						//// 품목바코드 인쇄 ////
						if (!isEmptyList) {
							// woosimPrintBarcode2 sends the smaller barcode variant for each
							// product that has a barcode.
							if (mSharePref.getBoolean("receiptset_product_barcode", true)) {
								if (!TextUtils.isEmpty(mArrList.get(j).barCode)) {
									woosimPrintBarcode2(mArrList.get(j).barCode);
								}
							}
						}
						//// 품목바코드 인쇄 ////

						//// ==== print separator line ==== ////
						if (mSharePref.getBoolean("receiptset_separate_line", false)) {
							// true when a separator follows this row
							boolean current_isLastPos = j != mArrList.size() - 1
									|| isLastMinusInList && tempMinusQnt != temMinusCnt;
							
							// current_isLastPos here means a divider follows this row; it is
							// cleared on pass 0 once every non-return row has printed, matching
							// the rule in printBixolon.
							if (i == 0 && mArrList.size() - tempMinusQnt == plusQntCnt) {
								current_isLastPos = false;
							}
							
							if (current_isLastPos) {
								prnMsg = "--------------------------------";
							}

							if (!prnMsg.equals("")) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
								prnMsg = "";
							}
						}
						//// ==== print separator line ==== ////
					}

					// After pass 0 the pass total is the sales total; with a split, pass 1 gives
					// the return total.
					if (i == 0) {
						pormPositivePriceTot = totPrice;
					}

					if (isLastMinusInList) {
						if (i == 1) {
							pormNegativePriceTot = totPrice;
						}

						// After the sales pass a divider goes out and the 반품내역 title follows at
						// font 2.
						if (i == 0) {
							prnMsg += printLine();
							printWoosimMsgLine(false, false, false, 2, 1, 2, "반품내역\n");
						}

						totPrice = 0;
						seq = 0;
					}
				}

				// Leftover text, if any, is sent before the summary.
				if (!prnMsg.equals("")) {
					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
				}
				///// Excuted Print Items Info List ////

				prnMsg = "";
				// Sales, returns and net lines. With receiptset_sales_return on they need a return
				// to exist; with it off they print whenever the split option is on.
				if (isSeparateMinus) {
					if (mSharePref.getBoolean("receiptset_sales_return", false)) {
						if (isLastMinusInList) {
							if (tempMinusQnt > 0) {
								//============ Print Line ============//
								
								printLine();
								
								//============ Print Line ============//
								
								prnMsg += "총매출액: " + PrintUtil.NumPad(pormPositivePriceTot, 22, 0) + "\n";
								prnMsg += "반 품 액: " + PrintUtil.NumPad(pormNegativePriceTot, 22, 0) + "\n";
								prnMsg += "순매출액: " + PrintUtil.NumPad(temp[2], 22, 0);
								printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
								prnMsg = "";
								
							}
						}
					} else {
						//============ Print Line ============//
						
						printLine();
						
						//============ Print Line ============//
						
						prnMsg += "총매출액: " + PrintUtil.NumPad(pormPositivePriceTot, 22, 0) + "\n";
						prnMsg += "반 품 액: " + PrintUtil.NumPad(pormNegativePriceTot, 22, 0) + "\n";
						prnMsg += "순매출액: " + PrintUtil.NumPad(temp[2], 22, 0);
						
						printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
						prnMsg = "";
					}

					// A divider is sent here only when the quantity block, which ends with its own
					// divider, is off.
					if (!mSharePref.getBoolean("receiptset_qnt", false)) {
						//============ Print Line ============//
						printLine();
						//============ Print Line ============//
					}
				} else {
					//============ Print Line ============//
					printLine();
					//============ Print Line ============//
				}
					
				// Box management shows box/piece/(total); otherwise the single quantity sum.
				if (mSharePref.getBoolean("receiptset_qnt", false)) {
					if (myapp.getManageMentBox()) {
						prnMsg += PrintUtil.KorLeft("총 수 량: " + myapp.getQntFormat(boxCnt) + "/" + myapp.getQntFormat(pieceCnt) + "/(" + myapp.getQntFormat(temp[4]) + ")",
											   		32) + "\n";

						//============ Print Line ============//
						prnMsg += printLine();
						//============ Print Line ============//	
					} else {
						prnMsg += "총 수 량: " + PrintUtil.NumPad(temp[4], 22, 0) + "\n";
						//============ Print Line ============//
						prnMsg += printLine();
						//============ Print Line ============//
					}
					
				}

				// Amount lines print in sales mode, or in purchase mode with price permission.
				if (mBizMode != 0 || myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
					if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
						if (temp[5] != 0) {
							prnMsg += "(*)면세물품: " + PrintUtil.NumPad(temp[5], 19, myapp.getWonDecNum()) + "\n";
						}

						if (temp[6] != 0) {
							prnMsg += "(@)영세물품: " + PrintUtil.NumPad(temp[6], 19, myapp.getWonDecNum()) + "\n";
						}

						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
							prnMsg += "   과세물품: " + PrintUtil.NumPad(temp[0] - temp[5] - temp[6], 19, myapp.getWonDecNum()) + "\n";
							prnMsg += "   부 가 세: " + PrintUtil.NumPad(temp[1], 19, myapp.getWonDecNum());
						}

						// Discount appears whenever it is non-zero; only its leading newline
						// depends on receiptset_dc and the supply-line option.
						if (temp[3] != 0) {
							if (mSharePref.getBoolean("receiptset_dc", false)) {
								if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
									prnMsg += "\n   할인금액: " + PrintUtil.NumPad(temp[3], 19, myapp.getWonDecNum());
								} else {
									prnMsg += "   할인금액: " + PrintUtil.NumPad(temp[3], 19, myapp.getWonDecNum());
								}
							} else {
								prnMsg += "   할인금액: " + PrintUtil.NumPad(temp[3], 19, myapp.getWonDecNum());
							}
						}
					} else {
						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
							prnMsg += "공급가액: " + PrintUtil.NumPad(temp[0], 22, myapp.getWonDecNum()) + "\n";
							prnMsg += "부 가 세: " + PrintUtil.NumPad(temp[1], 22, myapp.getWonDecNum());
						}

						if (temp[3] != 0) {
							if (mSharePref.getBoolean("receiptset_dc", false)) {
								if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
									prnMsg += "\n할인금액: " + PrintUtil.NumPad(temp[3], 22, myapp.getWonDecNum());
								} else {
									prnMsg += "할인금액: " + PrintUtil.NumPad(temp[3], 22, myapp.getWonDecNum());
								}
							} else {
								prnMsg += "할인금액: " + PrintUtil.NumPad(temp[3], 22, myapp.getWonDecNum());
							}
						}
					}

					// With the big total off, 합계 joins this block at normal size.
					if (!mSharePref.getBoolean("receiptset_print_font_size1", true)) {
						prnMsg += "\n합    계: " + PrintUtil.NumPad(temp[2], 22, myapp.getWonDecNum());
					}

					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);

					// Big total: font 2, width 1, left aligned, with an 11-wide number.
					if (mSharePref.getBoolean("receiptset_print_font_size1", true)) {
						printWoosimMsgLine(false, false, false, 2, 1, 1,
								"합계:" + 
										   PrintUtil.NumPad(temp[2], 11, myapp.getWonDecNum()));
					}
					
					prnMsg = "";
				}
			}
			//// Excuted Print Production Info ////

			prnMsg += printLine();

			// All payment parts go out in one block: 입금 labels in sales mode, 출금 in purchase mode,
			// each optional part only when positive.
			if (useRecvList) {
				if (mBizMode == 1) {
					if (recvDc > 0) {
						prnMsg += "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
					}

					prnMsg += "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());

					if (recvCash > 0) {
						prnMsg += " 현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
					}

					if (recvCard > 0) {
						prnMsg += " 카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
					}

					if (recvBankBook > 0) {
						prnMsg += " 통장입금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
					}

					if (recvEtc > 0) {
						prnMsg += " 기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
					}

					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);

					prnMsg = "";
				} else {
					if (recvDc > 0) {
						prnMsg += "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
					}

					prnMsg += "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());

					if (recvCash > 0) {
						prnMsg += " 현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
					}

					if (recvCard > 0) {
						prnMsg += " 카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
					}

					if (recvBankBook > 0) {
						prnMsg += " 통장출금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
					}

					if (recvEtc > 0) {
						prnMsg += " 기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
					}

					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);

					prnMsg = "";
				}
			}

			if (useBaln) {
				double afterBaln = 0;
				// Previous balance = current balance + payments + discount - receipt total, e.g.
				// 115000 + 5000 + 0 - 50000 = 70000.
				afterBaln = curBalnAmt + recvTot + recvDc - temp[2];

				// Label and number are sent as two size-2 blocks when the matching font option is
				// on, otherwise as one normal line.
				if (mBizMode == 1) {
					if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
						printWoosimMsgLine(false, false, false, 2, 1, 1, "전미수: ");
						printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(afterBaln, 16, myapp.getWonDecNum()));
					} else {
						printWoosimMsgLine(false, false, false, 1, 1, 1, "전미수: " + PrintUtil.NumPad(afterBaln, 24, myapp.getWonDecNum()));
					}

					if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
						printWoosimMsgLine(false, false, false, 2, 1, 1, "현미수: ");
						printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
					} else {
						printWoosimMsgLine(false, false, false, 1, 1, 1, "현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
					}
				} else {
					if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
						printWoosimMsgLine(false, false, false, 2, 1, 1, "전미불: ");
						printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(afterBaln, 16, myapp.getWonDecNum()));
					} else {
						printWoosimMsgLine(false, false, false, 1, 1, 1, "전미불: " + PrintUtil.NumPad(afterBaln, 24, myapp.getWonDecNum()));
					}

					if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
						printWoosimMsgLine(false, false, false, 2, 1, 1, "현미불: ");
						printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
					} else {
						printWoosimMsgLine(false, false, false, 1, 1, 1, "현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
					}
				}

				//============ Print Line ============//	
				prnMsg = printLine();
				//============ Print Line ============//
			}

			// Card lookup only in sales mode; with no IDevice it fills mCardPaymentByte and sets
			// isCardList.
			if (mSharePref.getBoolean("is_use_card_device", false)) {
				if (mBizMode == 1) {
					getCardTradeInfo();
				}
			}

			// Card bytes collected just above are sent only when isCardList was set; a failed JSON
			// read sets mCardPaymentByte to null, which this check guards.
			if (mCardPaymentByte != null) {
				if (isCardList) {
					woosimSendData(mCardPaymentByte.toByteArray());
					
					//============ Print Line ============//	
					printLine();
					//============ Print Line ============//
				}
			}

			// 메모출력
			if (mPrintMemoLastIndex >= 0) {
				// Memo lines up to the last non-empty one are added to prnMsg, with empty slots as
				// blank lines.
				for (int i = 0; i <= mPrintMemoLastIndex; i++) {
					if (TextUtils.isEmpty(mPrintMemos[i])) {
						prnMsg = prnMsg + "\n";
					} else {
						prnMsg = prnMsg + mPrintMemos[i] + "\n";
					}
				}

				// memo_print_font_size4 sends the memo block at font 2.
				if (mSharePref.getBoolean("memo_print_font_size4", false)) {
					printWoosimMsgLine(false, false, false, 2, 1, 1, prnMsg);
				} else {
					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
				}
				
				prnMsg = printLine();
			}
			// 메모출력

			// 전자서명문구
			if (myapp.getUseElectronicSign()) {
				// The electronic-sign text and the signature line are independent here: with both
				// options on, both print.
				if (mSharePref.getBoolean("electronic_sign_use", false)) {
					prnMsg = "\n전자서명됨\n";
					printWoosimMsgLine(true, false, false, 2, 1, 1, prnMsg);
					prnMsg = printLine();
				}
			}

			// 서명
			if (mSharePref.getBoolean("receiptset_sign", true)) {
				// Signature label, bold at font 2.
				prnMsg = "\n서명:\n";
				printWoosimMsgLine(true, false, false, 2, 1, 1, prnMsg);
				prnMsg = printLine();
			}

			if (!isEmptyList) {
				if (mSharePref.getBoolean("receiptset_barcode", true)) {
					// Slip-number barcode via woosimPrintBarcode; an empty dealnum skips it.
					if (!TextUtils.isEmpty(mPrintData.dealnum)) {
						woosimPrintBarcode(mPrintData.dealnum.toString());
					}
				}
			}

			// Two newlines feed the paper past the last line.
			printWoosimMsgLine(false, false, false, 1, 1, 1, "\n\n");
			
			return true;
		}

		/**
		 * Prints through the IDevice created in startPrint, using setFontStyle, print and
		 * resetFontStyle for headings and m_stringBuffer for body blocks, which is emptied after
		 * each print. The supplier and customer blocks print every detail without the per-field
		 * preferences the other routines use. Ends with m_device.flush() and always returns true
		 * unless the kis2000 text print fails.
		 */
		private boolean printCont() {

			//////////////////////
			double box1 = 0;// 박스수량
			double box2 = 0;// 낱개수량

			int total_count1 = 0;
			int minus_count = 0;
			int plus_count = 0;

			double total_total2 = 0;

			SaleEditMainItem so;
			//////////////////////

			m_device.setFontStyle(true, false, false, 2, 2, 20);
			String title = mSharePref.getString("receiptset_title", "영 수 증");
			m_device.print(title + "\n");
			m_device.resetFontStyle();

			// 거래(회전)일시 또는 발행 일시 출력 설정일 경우
			if (mSharePref.getBoolean("receiptset_header_Date", true)) {
				// 거래(회전)일시가 존재하면 =조회기능
				if (mTradeDateTime != null) {
					m_stringBuffer.append("거래 일시 : ");
					m_stringBuffer.append(mTradeDateTime + "\n");
				}
				// 발행 일시 출력
				String pdate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",
						Locale.KOREA).format(new Date());
				// The issue time is formatted here as yyyy.MM.dd HH:mm:ss from the current clock
				// rather than taken from printDateTime.
				m_stringBuffer.append("발행 일시 : ");
				m_stringBuffer.append(pdate);
				m_device.print(m_stringBuffer.toString());
			}
			m_device.printLine(1);
			// Emptied here too, since the date block may have been skipped.
			m_stringBuffer.delete(0, m_stringBuffer.length());

			// supplier keeps the last heading text; the kis2000 step below prints it.
			String supplier = "공급받는자";

			// 공급자 정보 출력
			if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {

				if(mBizMode == 0) {
					m_device.setFontStyle(true, false, false, 2, 1, 20);
					m_device.print("공급받는자");
					m_device.resetFontStyle();
					m_device.printLine(1);
				}
				m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcName(), 32)+ "\n");
				m_stringBuffer.append("대표자 : " + myapp.getOfcCeo() + "\n");
				m_stringBuffer.append(PrintUtil.KorRPad(myapp.getOfcSn(), 16)
								+ PrintUtil.KorLeft(" T:"+myapp.getOfcTel(), 16)+"\n");
				m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcAddr(), 32) + "\n");
				m_stringBuffer.append(PrintUtil.KorRPad("담당자:"+myapp.getEmpName(), 16)
						+ PrintUtil.KorLeft(" M:"+myapp.getEmpHp(), 16));
				m_device.print(m_stringBuffer.toString());
				m_device.printLine(1);
				m_stringBuffer.delete(0, m_stringBuffer.length());
			}

			// 공급받는 자 정보 출력
			if (mSharePref.getBoolean("receiptset_custinfo", true)) {
				m_device.setFontStyle(true, false, false, 2, 1, 20);
				// Heading 공급받는자 in sales mode, 공  급  자 otherwise.
				if(mBizMode != 1) {
					supplier = "공  급  자";
				}
				m_device.print(supplier);
				m_device.resetFontStyle();
				m_device.printLine(1);
				m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32)+ "\n");
				m_stringBuffer.append(PrintUtil.KorRPad("대표자:"+mTblCust.ceoname, 16));
				m_stringBuffer.append(PrintUtil.KorRPad(" T:"+mTblCust.telno, 16));
				m_stringBuffer.append(PrintUtil.KorRPad(mTblCust.compsn, 16)
						+ PrintUtil.KorLeft(" M:"+(mTblCust.mobile == null ? "" : mTblCust.mobile), 16) + "\n");
				m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.getFullAddr(), 32));
				m_device.print(m_stringBuffer.toString());
				m_device.printLine(1);
				m_stringBuffer.delete(0, m_stringBuffer.length());
			} else {
				supplier = "";
			}

			// Header rows go into one buffer and print together; 관리코드 follows as its own print
			// when enabled.
			if(isEmptyList == false) {
				// 헤더 항목 출력
				if (mSharePref.getBoolean("receiptset_header", true)) {
					for (int i = 0; i < mPrintHeader.length; i++) {
						if (!TextUtils.isEmpty(mPrintHeader[i])) {
							m_stringBuffer.append(PrintUtil.KorRPad(mPrintHeader[i], 32));
						}
					}
					m_device.print(m_stringBuffer.toString());
					if (mSharePref.getBoolean("receiptset_code2", false)) {
						m_stringBuffer.delete(0, m_stringBuffer.length());
						m_stringBuffer.append(PrintUtil.KorRPad("관리코드", 32));
						m_device.print(m_stringBuffer.toString());
					}
				}
				m_device.printLine(1);
				m_stringBuffer.delete(0, m_stringBuffer.length());
			}

			// minus_title counts return rows (-1 without a split) and title_type 1 enables the
			// returns pass.
			int minus_title = 0;
			int title_type = 0;
			double curListPrice = 0;
			double retListPrice = 0;

			// 반품 항목이 있으면 일반 내역과 반품 내역을 나누어 출력
			if(isSeparateMinus) {
				for (int mi = 0; mi < mArrList.size(); mi++) {
					if (mArrList.get(mi).slip_type == 10 || mArrList.get(mi).qnt < 0) {
						minus_title++;
						title_type = 1;
					}
				}
			} else {
				minus_title = -1;
			}
			double ttl_prices[] = new double[7];
			// Pass 0 prints non-return lines and pass 1 prints the return lines.
			// ttl_prices is never reset, so it ends with the net of both passes.
			for(int ti = 0;ti <= title_type;ti++) {
				for (int i = 0; i < mArrList.size(); i++) {
					so = mArrList.get(i);

					if (title_type == 1) {
						if (ti == 0) {
							if (so.slip_type == 10 || so.qnt < 0) {
								continue;
							}
						} else if (ti == 1) {
							if (!(so.slip_type == 10 || so.qnt < 0)) {
								continue;
							}
						}
					}
					if (isSeparateMinus) {
						if (so.qnt < 0) {
							minus_count++;
						} else {
							plus_count++;
						}
					}
					// total_count1 is the printed sequence number and restarts after the sales
					// pass.
					total_count1++;

					ttl_prices[0] += so.amt;//amt 공급가액 합계
					ttl_prices[1] += so.tax;//tax 부가가치세 합계
					ttl_prices[2] += so.total;//ttlprice
					ttl_prices[3] += so.dc;//dc
					ttl_prices[4] += so.qnt;
					box1 += so.boxqnt;
					box2 += so.piceqnt;

					if (so.tax_type == 0) {// 면세
						ttl_prices[5] += so.total;
					} else if (so.tax_type == 2) {// 영세
						ttl_prices[6] += so.total;
					}

					total_total2 += so.total;

					for (int lineNum = 0; lineNum < mPrintFields.length; ++lineNum) {
						// 판매 사용자 설정 출력 항목의 모든 필드를 처리
						if (mSharePref.getBoolean("receiptset_line" + (lineNum+1) + "_use", true)) {
							for (int j = 0; j < mPrintFields[lineNum].length; j++) {
								if (mPrintFields[lineNum][j] == null	|| mPrintFields[lineNum][j].equals("none")) {
									continue;
								}
								if (j > 0) {
									m_stringBuffer.append(" ");
								}
								if (mPrintFields[lineNum][j].equals("seq")) {
									m_stringBuffer.append(String.format("%0"+ String.valueOf(mPrintFieldSizes[lineNum][j])+ "d", total_count1));
								} else if (mPrintFields[lineNum][j].equals("pnamepnorm")) {
									if (mSharePref.getBoolean("receiptset_separate_taxation", false))
									{
										if (so.tax_type == 0) {// 면세항목
											so.prodName = "*" + so.prodName;
										} else if (so.tax_type == 2) {
											so.prodName = "@" + so.prodName; // 영세
										}
									}

									m_stringBuffer.append(PrintUtil.KorRPad(BizRule.joinPNameNorm(so.prodName, so.prodNorm),mPrintFieldSizes[lineNum][j]));

									// 출력전 가공이 있었다면 복원시킨다.
									if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
										if (so.tax_type == 0) {// 면세항목
											so.prodName = so.prodName.substring(1);
										} else if (so.tax_type == 2) {
											so.prodName = so.prodName.substring(1);
										}
									}
								} else if (mPrintFields[lineNum][j].equals("price")) {
									m_stringBuffer.append(PrintUtil.NumPad(
											so.price, mPrintFieldSizes[lineNum][j],
											myapp.getPriDecNum()));
								} else if (mPrintFields[lineNum][j].equals("pce_bcode1")) {
									m_stringBuffer.append(PrintUtil.KorRPad(so.barCode, mPrintFieldSizes[lineNum][j]));
								} else if (mPrintFields[lineNum][j].equals("qnt")) {
									m_stringBuffer.append(PrintUtil.NumPad(so.qnt,
											mPrintFieldSizes[lineNum][j],
											myapp.getQntDecNum()));
								} else if (mPrintFields[lineNum][j].equals("total")) {
									m_stringBuffer.append(PrintUtil.NumPad(so.total,
											mPrintFieldSizes[lineNum][j],
											myapp.getWonDecNum()));
								} else if (mPrintFields[lineNum][j].equals("box")) {
									m_stringBuffer.append(PrintUtil.NumPad(so.boxqnt,
											mPrintFieldSizes[lineNum][j], 0));
								} else if (mPrintFields[lineNum][j].equals("dc")) {
									m_stringBuffer.append(PrintUtil.NumPad(so.dc,
											mPrintFieldSizes[lineNum][j], 0));
								} else if (mPrintFields[lineNum][j]
										.equals("prnbigo")) {
									m_stringBuffer.append(PrintUtil.KorRPad(
											so.bigo, mPrintFieldSizes[lineNum][j]));
								} else if (mPrintFields[lineNum][j]
										.equals("pname")) {
									m_stringBuffer.append(PrintUtil.KorRPad(
											so.prodName, mPrintFieldSizes[lineNum][j]));
								} else if (mPrintFields[lineNum][j]
										.equals("pnorm")) {
									m_stringBuffer.append(PrintUtil.KorRPad(
											so.prodNorm, mPrintFieldSizes[lineNum][j]));
								} else if (mPrintFields[lineNum][j]
										.equals("boxpieceqnt")) {
									m_stringBuffer.append(PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(so.boxqnt, so.piceqnt, so.qnt),
											mPrintFieldSizes[lineNum][j]));
								}
							}
							if (m_stringBuffer.length() > 0) {
								m_device.print(m_stringBuffer.toString());
								m_stringBuffer.delete(0, m_stringBuffer.length());
							}
						}
					}
					m_stringBuffer.delete(0, m_stringBuffer.length());

					if (mSharePref.getBoolean("receiptset_separate_line", false)) {
						int isUseLine = 1;
						// isUseLine 0 on the last list index unless returns are still to print,
						// and on pass 0 once every non-return row has printed; the same rule as
						// printBixolon.
						if (i == mArrList.size()-1 && (title_type != 1 || minus_title == minus_count)) isUseLine = 0;
						if(ti == 0 && (mArrList.size()-minus_title == plus_count)) isUseLine = 0;

						if (isUseLine == 1)
							m_stringBuffer.append("--------------------------------");
					}

					if (mSharePref.getBoolean("receiptset_code2", false)
							&& so.code2 != null && !so.code2.equals("")) {
						m_stringBuffer.append(so.code2 + "\n");
					}

					if (m_device.equals("kis2000")) {
						if (i % 15 == 14) {
							try {
								supplier = supplier.replace("\\", " ");
								if(!myapp.mPrinter.printText(supplier, RePrintActivity.this))
								{
									return false;
								}
								Thread.sleep(1000);
								supplier = "";
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					if (m_stringBuffer.length() > 0) {
						m_device.print(m_stringBuffer.toString());
						m_stringBuffer.delete(0, m_stringBuffer.length());
					}
				}

				if(ti == 0) {
					curListPrice = total_total2;
				}
				if(title_type == 1) {
					if (ti == 1) {
						retListPrice = total_total2;
					}
					// With returns split, a 소계 subtotal line follows each pass whose total is
					// non-zero.
					if(total_total2 != 0) {
						m_stringBuffer.delete(0, m_stringBuffer.length());
						m_stringBuffer.append("소    계: "
								+ PrintUtil.NumPad(total_total2, 22, myapp.getWonDecNum())
								+ "\n");
						m_device.printLine(1);
						m_device.print(m_stringBuffer.toString());
						m_stringBuffer.delete(0, m_stringBuffer.length());
					}
					// After the sales pass, two divider rows and the 반품내역 heading.
					if(ti == 0) {
						m_device.printLine(1);
						m_device.printLine(1);
						m_device.setFontStyle(true, false, false, 2, 1, 20);
						supplier = "반품내역\n";
						m_device.print("반품내역\n");
						m_device.resetFontStyle();
					}
					total_count1 = 0;
					total_total2 =0;
				}
			}
			m_device.printLine(1);

			if (isSeparateMinus) {
				if (!mSharePref.getBoolean("receiptset_sales_return", false)) {
					m_stringBuffer.append("총매출액: "+PrintUtil.NumPad(curListPrice, 22, 0)+"\n");
					m_stringBuffer.append("반 품 액: "+PrintUtil.NumPad(retListPrice , 22, 0)+"\n");
					m_stringBuffer.append("순매출액: " + PrintUtil.NumPad(ttl_prices[2], 22, 0));
					m_device.print(m_stringBuffer.toString());
					m_device.printLine(1);
					m_stringBuffer.delete(0, m_stringBuffer.length());
				} else if (minus_title > 0) {
					m_stringBuffer.append("총매출액: "+PrintUtil.NumPad(curListPrice, 22, 0)+"\n");
					m_stringBuffer.append("반 품 액: "+PrintUtil.NumPad(retListPrice , 22, 0)+"\n");
					m_stringBuffer.append("순매출액: " + PrintUtil.NumPad(ttl_prices[2], 22, 0));
					m_device.print(m_stringBuffer.toString());
					m_device.printLine(1);
					m_stringBuffer.delete(0, m_stringBuffer.length());
				}
			}

			// The quantity text is appended to m_stringBuffer and printed together with the tax
			// lines below.
			if (mSharePref.getBoolean("receiptset_qnt", false)) {
				// 박스단위/낱개 사용시 표시
				if(myapp.getManageMentBox()) {
					String sqnt = myapp.getQntFormat(box1) + "/" + myapp.getQntFormat(box2)+"/("+myapp.getQntFormat(ttl_prices[4])+")";
	       			String totqnt = PrintUtil.KorLeft("총 수 량: "+sqnt, 32)+ "\n";
					m_stringBuffer.append(totqnt + "\n");
					m_device.printLine(1);
				} else { // 박스단위/낱개 거래 사용하지 않는 경우
					m_stringBuffer.append("총 수 량: "+PrintUtil.NumPad(ttl_prices[4], 22, 0)+ "\n");
					m_device.printLine(1);
				}
			}

			// Separate taxation lists exempt and zero-rated amounts when non-zero and, with supply
			// lines on, the taxed amount as supply minus both.
			if (mSharePref.getBoolean("receiptset_separate_taxation", false)) { // 구분과세
				// 사용설정시 표시
				if (ttl_prices[5] != 0) {
					m_stringBuffer.append("(*)면세물품: "
							+ PrintUtil.NumPad(ttl_prices[5], 19,
							myapp.getWonDecNum()) + "\n");
				}
				if (ttl_prices[6] != 0) {
					m_stringBuffer.append("(@)영세물품: "
							+ PrintUtil.NumPad(ttl_prices[6], 19,
							myapp.getWonDecNum()) + "\n");
				}
				if (mSharePref.getBoolean(
						"receiptset_supplyprice_taxation", false)) {
					// 공급가액을 산출 - > 공급가액 - ( 면세품 + 영세품 )
					double cost = ttl_prices[0] - ttl_prices[5] - ttl_prices[6];
					m_stringBuffer.append("   과세물품: "
							+ PrintUtil.NumPad(cost, 19, myapp.getWonDecNum())
							+ "\n");
					// 가격합계중 부가세를 출력한다.
					m_stringBuffer.append("   부 가 세: "
							+ PrintUtil.NumPad(ttl_prices[1], 19,
							myapp.getWonDecNum()));
				}
				if (ttl_prices[3] != 0
						&& mSharePref.getBoolean("receiptset_dc", false)) {
					m_stringBuffer.append("\n   할인금액: "
							+ PrintUtil.NumPad(ttl_prices[3], 19,
							myapp.getWonDecNum()));
				}
			} else { // 구분 과세가 아닌 경우
				if (mSharePref.getBoolean(
						"receiptset_supplyprice_taxation", false)) {
					double cost = ttl_prices[0];
					m_stringBuffer.append("공급가액: "
							+ PrintUtil.NumPad(cost, 22, myapp.getWonDecNum())
							+ "\n");
					// 가격합계중 부가세를 출력한다.
					m_stringBuffer.append("부 가 세: "
							+ PrintUtil.NumPad(ttl_prices[1], 22,
							myapp.getWonDecNum()));
				}
				if (ttl_prices[3] != 0
						&& mSharePref.getBoolean("receiptset_dc", false)) {
					m_stringBuffer.append("\n할인금액: "
							+ PrintUtil.NumPad(ttl_prices[3], 22,
							myapp.getWonDecNum()));
				}
			}
			////////////////////////////////////

			m_device.print(m_stringBuffer.toString());
			m_stringBuffer.delete(0, m_stringBuffer.length());

			// The big total always prints here with an 11-wide number.
			m_device.setFontStyle(false, false, false, 2, 1, 19);

			m_device.print("합계:"+PrintUtil.NumPad(ttl_prices[2], 11, 0));

			m_device.resetFontStyle();
			m_device.printLine(1);

			// Payment parts go into one buffer: 입금 labels in sales mode, 출금 otherwise, optional
			// parts only when positive.
			if(useRecvList) {
				if(mBizMode == 1) {
					if(recvDc > 0) {
						m_stringBuffer.append("입금할인: "+PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
					}
					m_stringBuffer.append("입금총액: "+PrintUtil.NumPad(recvTot, 22, 0));
					if(recvCash > 0) {
						m_stringBuffer.append(" 현금입금: "+PrintUtil.NumPad(recvCash, 21, 0));
					}
					if(recvCard > 0) {
						m_stringBuffer.append(" 카드입금: "+PrintUtil.NumPad(recvCard, 21, 0));
					}
					if(recvBankBook > 0) {
						m_stringBuffer.append(" 통장입금: "+PrintUtil.NumPad(recvBankBook, 21, 0));
					}
					if(recvEtc > 0) {
						m_stringBuffer.append(" 기타입금: "+PrintUtil.NumPad(recvEtc, 21, 0));
					}
				} else {
					if(recvDc > 0) {
						m_stringBuffer.append("출금할인: "+PrintUtil.NumPad(recvDc, 22, 0));
					}
					m_stringBuffer.append("출금총액: "+PrintUtil.NumPad(recvTot, 22, 0));
					if(recvCash > 0) {
						m_stringBuffer.append(" 현금출금: "+PrintUtil.NumPad(recvCash, 21, 0));
					}
					if(recvCard > 0) {
						m_stringBuffer.append(" 카드출금: "+PrintUtil.NumPad(recvCard, 21, 0));
					}
					if(recvBankBook > 0) {
						m_stringBuffer.append(" 통장출금: "+PrintUtil.NumPad(recvBankBook, 21, 0));
					}
					if(recvEtc > 0) {
						m_stringBuffer.append(" 기타출금: "+PrintUtil.NumPad(recvEtc, 21, 0));
					}
				}
			}
			m_device.print(m_stringBuffer.toString());
			m_stringBuffer.delete(0, m_stringBuffer.length());

			// Previous balance = current balance + payments + discount - receipt total, followed
			// by the current balance.
			if (useBaln) {
				double beforeBaln = (curBalnAmt + recvTot + recvDc) - ttl_prices[2];
				if(mBizMode == 1) {// 입금
					m_stringBuffer.append("전미수: "+PrintUtil.NumPad(beforeBaln, 24, myapp.getWonDecNum())+"\n");
					m_stringBuffer.append("현미수: "+PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
				} else {
					m_stringBuffer.append("전미불: "+PrintUtil.NumPad(beforeBaln, 24, myapp.getWonDecNum())+"\n");
					m_stringBuffer.append("현미불: "+PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
				}
			}
			m_device.print(m_stringBuffer.toString());
			m_stringBuffer.delete(0, m_stringBuffer.length());

			// Memo lines up to the last non-empty one print as one block.
			m_device.printLine(1);
			// 안내 문구 메모 출력 //
			if(mPrintMemoLastIndex >= 0) {
				for(int idx = 0; idx <= mPrintMemoLastIndex; ++idx) {
					if (TextUtils.isEmpty(mPrintMemos[idx])) {
						m_stringBuffer.append("\n");
					} else {
						m_stringBuffer.append(mPrintMemos[idx] + "\n");
					}
				}
				m_device.print(m_stringBuffer.toString());
				m_stringBuffer.delete(0, m_stringBuffer.length());
				m_device.printLine(1);
			}

			//카드 디바이스를 설정할 경우 카드정보 출력
			if (mSharePref.getBoolean("is_use_card_device", false)) {
				// On this path getCardTradeInfo finds m_device set and prints the card lines
				// itself.
				getCardTradeInfo();
			}

			if(mSharePref.getBoolean("receiptset_sign", true)) {
				m_device.setFontStyle(true, false, false, 2, 1, 19);
				m_stringBuffer.append("\n서명 : "+" "+ "\n" + "\n");
				m_device.print(m_stringBuffer.toString());
				m_device.resetFontStyle();
				m_device.printLine(1);
				m_stringBuffer.delete(0, m_stringBuffer.length());
			}

			if (isEmptyList == false) {
				// 바코드 출력 설정일 경우
				if (mSharePref.getBoolean("receiptset_barcode", true)) {
					// 거래번호 바코드
					byte[] Code = WoosimBarcode.createBarcode(
							73, 3, 120, true,
							mPrintData.dealnum.getBytes());
					// The slip barcode is built with WoosimBarcode and WoosimCmd bytes and passed
					// to the device as a String after an init command.
					ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
					buffer.append(Code, 0, Code.length);
					buffer.append(WoosimCmd.printData(), 0,
							WoosimCmd.printData().length);
					m_device.print(new String(WoosimCmd.initPrinter()));
					m_device.print(new String(buffer.toByteArray()));
				}
			}

			m_device.print("\n\n");
			m_stringBuffer.delete(0, m_stringBuffer.length());

			// Sends anything the device is still holding.
			m_device.flush();

			return true;
		}

        /**
         * Wraps one text element in the attribute keys of the payment app request. align 0, 1 and
         * 2 map to left, center and right, and larger values are clamped to right. size is written
         * as text, e.g. 2 becomes the string 2, and booleans become YES or NO.
         */
        private JSONObject createTextContext(String str, int align, boolean isBold, boolean isUnderLine, int size, int delayPrint) {
            String[] alignStr = { "left", "center", "right", null };
            if (align > 2)
                align = 2;

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Attributes.contents", str);
                jsonObject.put("Attributes.alignment", alignStr[align]);
                jsonObject.put("Attributes.isBold", isBold ? "YES" : "NO");
                jsonObject.put("Attributes.isUnderline", isUnderLine ? "YES" : "NO");
                jsonObject.put("Attributes.fontSize", Integer.toString(size));
                // A non-negative delay is written as its decimal text.
                if ( delayPrint >= 0 )
                    jsonObject.put("Attributes.delayPrint", Integer.toString( delayPrint) );
                else
                    jsonObject.put("Attributes.delayPrint", "-"+Integer.toString( delayPrint) );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Wraps one barcode element: contents, barcode type, alignment, bar width, bar height and
         * the hri position, all as given except alignment, which uses the same 0 to 2 mapping as
         * createTextContext.
         */
        private JSONObject createBarcodeContext(String str, String type, String width, String height, String hri, int align) {
            String[] alignStr = { "left", "center", "right", null };
            if (align > 2)
                align = 2;

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Attributes.contents", str);
                jsonObject.put("Attributes.barcodeType", type);
                jsonObject.put("Attributes.alignment", alignStr[align]);
                jsonObject.put("Attributes.barWidth", width);
                jsonObject.put("Attributes.barHeight", height);
                jsonObject.put("Attributes.hri", hri);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Divider for the current printer kind: kis2000 returns the printer's LINE1 text, woosim
         * sends a 32-dash line at once and returns an empty string, and every other kind returns
         * 32 dashes for the caller to add.
         */
        private String printLine() {
            String retMsg = "";
            if ( mDeviceKind.equals("kis2000") )
                retMsg = myapp.mPrinter.LINE1();
            else if ( mDeviceKind.equals("woosim") )
                printWoosimMsgLine(false, false, false, 1, 1, 1, "--------------------------------");
            else {
                retMsg = "--------------------------------";
            }
            return retMsg;
        }

        /**
         * Sends an init command, then the data, then waits 100 ms; data is dropped without notice
         * when the service is not in state 3 or the array is empty.
         */
        private void woosimSendData(byte[] data) {
            // 3 : connected
            if(mPrintService.getState() == 3  &&  data.length != 0) {
                try {
                    mPrintService.write( WoosimCmd.initPrinter() );
                    mPrintService.write(data);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * @brief 		barcode를 출력한다.
         * @param		msg : 출력할 텍스트
         *
         */
        private void woosimPrintBarcode(String msg) {
            // Barcode
            ByteArrayBuffer byteBuf = new ByteArrayBuffer(1024);
            // Barcode bytes followed by printData, sent as one buffer; this variant uses 3, 120
            // and true, against 2, 30 and false in woosimPrintBarcode2.
            byte[] cmd = WoosimBarcode.createBarcode(73, 3, 120, true, msg.getBytes());
            byteBuf.append(cmd, 0, cmd.length);
            // Print
            cmd = WoosimCmd.printData();
            byteBuf.append(cmd, 0, cmd.length);
            woosimSendData(byteBuf.toByteArray());
        }

        /**
         * Item barcode variant, called once per row that has a barcode on the woosim path.
         */
        private void woosimPrintBarcode2(String msg) {
            // create barcode
            ByteArrayBuffer byteBuf = new ByteArrayBuffer(1024);
            byte[] cmd = WoosimBarcode.createBarcode(73, 2, 30, false, msg.getBytes());
            byteBuf.append(cmd, 0, cmd.length);
            // print
            cmd = WoosimCmd.printData();
            byteBuf.append(cmd, 0, cmd.length);
            woosimSendData(byteBuf.toByteArray());

        }
        
        /**
         * Sends one styled block: text style, alignment, the message in EUC-KR bytes, then
         * printData. align 1, 2 and 3 map to WoosimCmd alignments 0, 1 and 2, and any other value
         * falls back to 0.
         */
        private void printWoosimMsgLine(boolean isBold, boolean isUnderLine, boolean isInverse, int font, int width, int align, String msg) {
            ByteArrayBuffer byteBuf = new ByteArrayBuffer(1024);
            byte[] cmd = WoosimCmd.setTextStyle(isBold, isUnderLine, isInverse, font, width);
            byte[] cmdAlign = WoosimCmd.printData();

            //	Text align
            // ALGIN_LEFT : 1, ALGIN_MID : 2, ALIGN_RIGHT :3
            switch (align) {
                case 1:
                    cmdAlign = WoosimCmd.setTextAlign(0);
                    break;
                case 2:
                    cmdAlign = WoosimCmd.setTextAlign(1);
                    break;
                case 3:
                    cmdAlign = WoosimCmd.setTextAlign(2);
                    break;
                default:
                    cmdAlign = WoosimCmd.setTextAlign(0);
                    break;
            }
            byteBuf.append(cmd, 0, cmd.length);
            byteBuf.append(cmdAlign, 0, cmdAlign.length);

            try {
                byteBuf.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Print
            cmd = WoosimCmd.printData();
            byteBuf.append(cmd, 0, cmd.length);

            woosimSendData(byteBuf.toByteArray());
        }

        /**
         * Strips commas and regroups the digits in threes, e.g. 1234567 gives 1,234,567 and 12,300
         * stays 12,300; an empty string returns empty. The text must parse as a long after the
         * commas go.
         */
        private String makeStringComma(String str) {
            str = str.replace(",", "");
            if(str.length() == 0)
                return "";
            DecimalFormat formatter = new DecimalFormat("###,###");
            return formatter.format(Long.parseLong(str));
        }

        /**
         * Looks up the newest card payment for the slip and renders it for the current printer
         * kind: into mBixolonCardResult for spp-r215, into mListItem for xpda, straight to
         * m_device when one exists, and otherwise into mCardPaymentByte for woosim. A null query
         * result renders nothing.
         */
        private void getCardTradeInfo() {
            String sql = "";
            // Card payments (dealtype 1) whose remarks' first comma-separated token is the
            // approval number; payment-only slips match by customer, others by dealidx.
            if (mPrintData.midx == -1) {
                sql += "SELECT A.remarks_key, A.memcom, B.cardno, B.allot, B.price, B.agreedate FROM ( SELECT aa.remarks_key, b.agreeweek, b.memcom, b.agreedate FROM ( SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ( SELECT remarks FROM receive WHERE dealtype = 1 AND remarks IS NOT NULL AND remarks != \"\" AND ccode = '" + mTblCust.code + "') a ";
            }
            else {
                sql += "SELECT A.remarks_key, A.memcom, B.cardno, B.allot, B.price, B.agreedate FROM ( SELECT aa.remarks_key, b.agreeweek, b.memcom, b.agreedate FROM ( SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ( SELECT remarks FROM receive WHERE dealtype = 1 AND remarks IS NOT NULL AND remarks != \"\" AND dealidx = " + mPrintData.midx + " ) a ";
            }

            // The token is joined to vanoutdata on agreeno and then to vanindata, and only the
            // newest row by data_created is kept.
            sql += ")aa LEFT JOIN vanoutdata b ON aa.remarks_key = b.agreeno"
                    + ")A LEFT JOIN vanindata B ON A.agreeweek = B.code order by data_created desc limit 1";

            JSONArray data = WebUtil.getJSArraySQL(sql);
            if( data == null )
                return;
            try {
                String tmp = "";
                // spp-r215: slot 0 marks that card data exists, slot 1 is the title, slot 3 the
                // details plus the total, slot 4 the signature note.
                if (mDeviceKind.contains("spp-r215")) {
                    int addPrice = 0;
                    mBixolonCardResult[0] = "--------------------------------";
                    mBixolonCardResult[1] = "신용카드 내역";
                    for (int i = 0; i < data.length(); i++) {
                        mBixolonCardResult[2] = "--------------------------------";
                        String price = data.getJSONObject(i).getString("price");
                        // price is parsed as an int and summed for the 카드합계 line.
                        addPrice += Integer.parseInt(price);
                        tmp = "승인날짜: " + data.getJSONObject(i).getString("agreedate") + "\n";
                        tmp += "승인금액: " + makeStringComma(String.valueOf(price)) + "\n";
                        tmp += "승인번호: " + data.getJSONObject(i).getString("remarks_key") + "\n";
                        tmp += "카드사  : " + data.getJSONObject(i).getString("memcom") + "\n";
                        tmp += "카드번호: " + data.getJSONObject(i).getString("cardno")+ "\n";
                        String tmpAllot;
                        if (data.getJSONObject(i).getString("allot").equals("0")) {
                            tmpAllot = "일시불";
                        } else {
                            tmpAllot = data.getJSONObject(i).getString("allot") + "개월";
                        }
                        tmp += "할부개월: " + tmpAllot + "\n";
                        mBixolonCardResult[3] = tmp;
                    }

                    tmp = "";
                    tmp += "--------------------------------";
                    tmp += "카드합계: " + PrintUtil.NumPad(addPrice, 22, myapp.getWonDecNum());
                    tmp += "--------------------------------";
                    mBixolonCardResult[3] += tmp;
                    // 50000 or more prints 전자서명됨, less prints the no-signature text; e.g. 49000
                    // gives the latter.
                    if (addPrice >= 50000) {
                        mBixolonCardResult[4] = "전자서명됨\n";
                        mBixolonCardResult[4] += "--------------------------------";
                    } else {
                        mBixolonCardResult[4] = "5만원이하 무서명\n";
                        mBixolonCardResult[4] += "--------------------------------";
                    }
                }
                else if ( mDeviceKind.toLowerCase().contains("xpda")) {
                    // xpda: entries go straight into mListItem, so this must run while printXPDA
                    // is building the map.
                    int addPrice = 0;
                    mListItem.put("Title"+mListItem.size(), "신용카드 내역");
                    mListItem.put("Body"+mListItem.size(), "--------------------------------");
                    for (int i = 0; i < data.length(); i++) {
                        mBixolonCardResult[2] = "--------------------------------";
                        String price = data.getJSONObject(i).getString("price");
                        addPrice += Integer.parseInt(price);
                        tmp = "승인날짜: " + data.getJSONObject(i).getString("agreedate") + "\n";
                        tmp += "승인금액: " + makeStringComma(String.valueOf(price)) + "\n";
                        tmp += "승인번호: " + data.getJSONObject(i).getString("remarks_key") + "\n";
                        tmp += "카드사  : " + data.getJSONObject(i).getString("memcom") + "\n";
                        tmp += "카드번호: " + data.getJSONObject(i).getString("cardno") + "\n";
                        String tmpAllot;
                        if (data.getJSONObject(i).getString("allot").equals("0")) {
                            tmpAllot = "일시불";
                        } else {
                            tmpAllot = data.getJSONObject(i).getString("allot") + "개월";
                        }
                        tmp += "할부개월: " + tmpAllot + "\n";
                        mListItem.put("Body"+mListItem.size(), tmp);
                        mBixolonCardResult[3] = tmp;
                    }
                    tmp = "";
                    mListItem.put("Body"+mListItem.size(), "--------------------------------");
                    tmp += "카드합계: " + PrintUtil.NumPad(addPrice, 22, myapp.getWonDecNum());
                    mListItem.put("Body"+mListItem.size(), tmp);
                    mListItem.put("Body"+mListItem.size(), "--------------------------------");

                    if (addPrice >= 50000) {
                        mListItem.put("Body"+mListItem.size(), "전자서명됨");
                        mListItem.put("Body"+mListItem.size(), "--------------------------------");
                    } else {
                        mListItem.put("Body"+mListItem.size(), "5만원이하 무서명");
                        mListItem.put("Body"+mListItem.size(), "--------------------------------");
                    }
                }
                else {
                    // With an IDevice the card lines print immediately; without one they are
                    // encoded for woosim into mCardPaymentByte.
                    if (m_device != null) {
                        int addPrice = 0;
                        m_device.setFontStyle(true, false, false, 2, 1, 20);
                        m_device.print("신용카드 내역");
                        m_device.resetFontStyle();
                        for (int i = 0; i < data.length(); i++) {
                            m_device.printLine(1);
                            String price = data.getJSONObject(i).getString("price");
                            addPrice += Integer.parseInt(price);
                            m_stringBuffer.append("승인날짜: " + data.getJSONObject(i).getString("agreedate") + "\n");
                            m_stringBuffer.append("승인금액: " + makeStringComma(String.valueOf(price)) + "\n");
                            m_stringBuffer.append("승인번호: " + data.getJSONObject(i).getString("remarks_key") + "\n");
                            m_stringBuffer.append("카드사  : " + data.getJSONObject(i).getString("memcom") + "\n");
                            m_stringBuffer.append("카드번호: " + data.getJSONObject(i).getString("cardno") + "\n");
                            String tmpAllot;
                            if (data.getJSONObject(i).getString("allot").equals("0")) {
                                tmpAllot = "일시불";
                            } else {
                                tmpAllot = data.getJSONObject(i).getString("allot") + "개월";
                            }
                            m_stringBuffer.append("할부개월: " + tmpAllot);
                            m_device.print(m_stringBuffer.toString());
                            m_stringBuffer.delete(0, m_stringBuffer.length());
                        }
                        m_device.printLine(1);
                        m_stringBuffer.append("카드합계: " + PrintUtil.NumPad(addPrice, 22, myapp.getWonDecNum()));
                        m_device.print(m_stringBuffer.toString());
                        m_stringBuffer.delete(0, m_stringBuffer.length());
                        m_device.printLine(1);
                        if (addPrice >= 50000) {
                            m_device.setFontStyle(true, false, false, 2, 1, 20);
                            m_device.print("전자서명됨\n");
                            m_device.resetFontStyle();
                        } else {
                            m_device.setFontStyle(true, false, false, 2, 1, 20);
                            m_device.print("5만원이하 무서명");
                            m_device.resetFontStyle();
                            m_stringBuffer.delete(0, m_stringBuffer.length());
                        }
                        m_device.printLine(1);
                        m_device.print("\n");
                    } else {
                        // woosim: 출력 데이터를 mCardPaymentByte에 모은다.
                        int addPrice = 0;
                        makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                        makeWoosimCardMsg(false, false, false, 2, 1, 2, "신용카드 내역");
                        for (int i = 0; i < data.length(); i++) {
                            makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                            String price = data.getJSONObject(i).getString("price");
                            addPrice += Integer.parseInt(price);
                            String baljuValue = "";
                            baljuValue += "승인금액: " + price + "원\n";
                            baljuValue += "승인번호: " + data.getJSONObject(i).getString("remarks_key") + "\n";
                            baljuValue += "카드사  : " + data.getJSONObject(i).getString("memcom") + "\n";
                            String cardmemcom = data.getJSONObject(i).getString("cardno");
                            if (!cardmemcom.equals("")) {
                                StringBuilder str = new StringBuilder(data.getJSONObject(i).getString("cardno"));
                                // Card numbers longer than six characters have characters 8 to 11
                                // masked: 1111222233334444 becomes 11112222****4444.
                                if (str.toString().length() > 6) {
                                    str.replace(8, 12, "****");
                                }
                                baljuValue += "카드번호: " + str.toString() + "\n";
                            }
                            String tmpAllot;
                            if (data.getJSONObject(i).getString("allot").equals("0")) {
                                tmpAllot = "일시불";
                            } else {
                                tmpAllot = data.getJSONObject(i).getString("allot") + "개월";
                            }
                            baljuValue += "할부개월: " + tmpAllot;
                            makeWoosimCardMsg(false, false, false, 1, 1, 1, baljuValue);
                        }
                        makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                        // The total is shown with comma grouping and the won suffix.
                        makeWoosimCardMsg(false, false, false, 1, 1, 1, "카드합계: " + makeStringComma(Integer.toString(addPrice)) + "원");
                        makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                        makeWoosimCardMsg(false, false, false, 2, 1, 1, "전자서명됨");
                        // isCardList tells printContWooSim to send these bytes.
                        isCardList = true;
                    }
                }
            } catch (JSONException e) {
                // On a JSON error the card bytes collected so far are discarded by setting the
                // buffer to null.
                mCardPaymentString = "";
                mCardPaymentByte = null;
                e.printStackTrace();
            }
        }

        /**
         * Builds the same byte sequence as printWoosimMsgLine but appends it to mCardPaymentByte,
         * to be sent later in one write by printContWooSim.
         */
        private void makeWoosimCardMsg(boolean isBold, boolean isUnderLine, boolean isInverse, int font, int width, int align, String msg) {
            byte[] cmd = WoosimCmd.setTextStyle(isBold, isUnderLine, isInverse, font, width);
            byte[] cmdAlign = WoosimCmd.printData();

            //	Text align
            // ALGIN_LEFT : 1, ALGIN_MID : 2, ALIGN_RIGHT :3
            switch (align) {
                case 1:
                    cmdAlign = WoosimCmd.setTextAlign(0);
                    break;
                case 2:
                    cmdAlign = WoosimCmd.setTextAlign(1);
                    break;
                case 3:
                    cmdAlign = WoosimCmd.setTextAlign(2);
                    break;
                default:
                    cmdAlign = WoosimCmd.setTextAlign(0);
                    break;
            }
            mCardPaymentByte.append(cmd, 0, cmd.length);
            mCardPaymentByte.append(cmdAlign, 0, cmdAlign.length);

            try {
                mCardPaymentByte.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Print
            cmd = WoosimCmd.printData();
            mCardPaymentByte.append(cmd, 0, cmd.length);
        }
    }
    // endregion

    // region Bixolon -------------------------------- Print
    private String[] mBixolonCardResult = new String[10]; // 카드결과 데이터 저장 배열
    // endregion

    // region WooSim Printer Format & Print
    private WoosimManager mPrintService;

    /**
     * Writes the bitmap as a JPEG at quality 100 to strFilePath + filename; FileOutputStream
     * replaces any earlier content of that file. Errors are only logged, and the stream is closed
     * in finally whether or not compress succeeded.
     */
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
	/**
	 * Default Bluetooth adapter set in onCreate.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	
	/**
	 * Header text of up to three layout lines, read by InitPrintData; entries of disabled lines
	 * keep earlier values, and the print routines may blank words in place.
	 */
	private String[] mPrintHeader = new String[3];
	/**
	 * Field widths for three lines of up to four fields, parsed from receiptset_lineN_fM_size with
	 * default 0.
	 */
	private int[][] mPrintFieldSizes = new int[3][4];
	/**
	 * Field names per line and slot; none or null means the slot prints nothing.
	 */
	private String[][] mPrintFields = new String[3][4];

	/**
	 * Index of the last non-empty memo, -1 when none; the print routines print memos 0 through
	 * this index.
	 */
	private int mPrintMemoLastIndex = -1;
	/**
	 * Nine memo preferences, receiptset_memo1 to receiptset_memo9.
	 */
	private String[] mPrintMemos = new String[9];

    /**
     * Ordered entry map shared by printPM500, printXPDA and the xpda branch of getCardTradeInfo.
     */
    private LinkedHashMap<String, String> mListItem = new LinkedHashMap<>();
    /**
     * Blank-line counts as text preferences; only values above 1 add entries.
     */
    private String mTopEmptySpace = "1"; // 윗공백수
    private String mBottomEmptySpace = "1"; //아래공백수

    private ReceiptPrint mPM500Receipt;  // PM500 영수증용

    private Printer mPM500Print; // PM500 프린터
    /**
     * Created and initialised in startPrint for xpda kinds.
     */
    private XPDAPrint mXPDAPrint;
	/**
	 * Created only for IDevice kinds in startPrint and null otherwise; getCardTradeInfo uses its
	 * presence to choose between printing and collecting woosim bytes.
	 */
	private IDevice m_device;
	
	
	/**
	 * Date range buttons whose text, always yyyy-MM-dd, is read by RefreshSheet as the search
	 * bounds.
	 */
	private Button ButtonFinishDate,ButtonStartDate;
	
	/**
	 * List adapter over mListData.
	 */
	private RePrintAdapter mAdapter;
	/**
	 * Slips found by RefreshSheet; mOnClick picks the checked one.
	 */
	private ArrayList<StateMentData> mListData = new ArrayList<StateMentData>();

	/**
	 * Searches the customer's slips between the two button dates and refills mListData, showing a
	 * non-cancelable dialog meanwhile.
	 */
	private class RefreshSheet extends AsyncTask<Void, Void, JSONArray> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(RePrintActivity.this);
			dialog.setCancelable(false);
			dialog.setTitle("조회중");
			dialog.setMessage("전표 조회 중입니다.");
			dialog.show();

		}

		@Override
		protected JSONArray doInBackground(Void... params) {

			String sDate = ButtonStartDate.getText().toString();
			String eDate = ButtonFinishDate.getText().toString();

			// One row per slip with item count and sums. tax_yn compares detail rows with tax
			// numbers: 3 rows all with taxno gives 2, none gives 0, some gives 1. Payment sums per
			// slip come from a grouped subquery and all filters use this customer and office.
			String sqlTxt = "SELECT m.midx, m.dealdate, m.dealnum, m.ccode, m.remarks, m.receipt_yn, m.acnt_stat, m.accountbook_code"
					+ ", m.data_created, m.data_creator, m.data_updated, m.data_updater"
					+ ", c.comp_name, c.comp_alias, c.ceo_name"
					+ ", COUNT(*) AS cnt, SUM(d.qty) AS sumqty, SUM(d.sup_amt) AS sumsup, SUM(d.vat) AS sumvat, SUM(d.tot_amt) AS sumtot"
					+ ", CASE COUNT(*) - COUNT(d.taxno) WHEN 0 THEN 2 WHEN COUNT(*) THEN 0 ELSE 1 END AS tax_yn"
					+ ", r.sumrecv"
					+ ", e.name AS charge_name FROM((("
						+ " " + mTblName_Mast + " AS m"
						+ " INNER JOIN " + mTblName_Det + " AS d ON m.midx = d.midx)"
						+ " INNER JOIN customers c ON m.ccode = c.code)"
						+ " INNER JOIN employees e ON e.code = c.charge_code)"
						+" LEFT JOIN ("
						+"SELECT r1.dealidx, SUM(r1.total) AS sumrecv"
							+ " FROM receive AS r1"
							+ " WHERE r1.dealdate between '" + sDate + "' AND '" + eDate + "'"
							+ " AND r1.ccode = " + mTblCust.code + " AND r1.ocode = "+ myapp.getOfcCode()
							+ " GROUP BY r1.dealidx)"
						+" AS r ON m.midx = r.dealidx "
						+"WHERE m.dealdate between '" + sDate + "' AND '" + eDate + "'"
						+ " AND m.ccode = " + mTblCust.code + " AND m.ocode = "+ myapp.getOfcCode()
				+ " GROUP BY m.midx, m.dealdate, m.dealnum, m.ccode, m.remarks, m.data_created, m.data_creator, m.data_updated, m.data_updater"
				+ ", r.sumrecv, m.receipt_yn, m.acnt_stat, m.accountbook_code"
				+ ", c.comp_name, c.comp_alias, c.ceo_name"
				+ ", e.name ORDER BY"
				+ " m.dealdate DESC, m.midx DESC";

			// A null result leaves the list empty after onPostExecute.
			JSONArray arrJSData = WebUtil.getJSArraySQL(sqlTxt);

			return arrJSData;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);

			// Cleared before refilling, so a failed search shows an empty list.
			mListData.clear();

			try {
				
				if(result != null) {
					Log.d("", "Test1 : " + result.length());
					for(int i=0;i <result.length();i++){
						Log.d("", "Test2 : " + i);

						// {"midx":"78","dealdate":"2017-01-10","dealnum":"KN876996","ccode":"10212"
						// ,"data_created":"2017-01-11 03:17:52","data_creator":"65","data_updated":"2017-01-11 03:19:01"
						// ,"data_updater":"65","comp_name":"...","comp_alias":"..."
						// ,"cnt":"3","sumqty":"180","sumsup":"409000","sumtot":"445810"}

						StateMentData data = new StateMentData();

						// Only these columns are copied into StateMentData; midx, dealdate and
						// dealnum are what printing later relies on.
						data.midx   		     = result.getJSONObject(i).getInt("midx");
						data.dealdate  			 = result.getJSONObject(i).getString("dealdate");
						data.dealnum 		     = result.getJSONObject(i).getString("dealnum");
						data.ccode 			 	 = result.getJSONObject(i).getInt("ccode");
						data.data_created		 = result.getJSONObject(i).getString("data_created");
						data.data_creator		 = result.getJSONObject(i).getInt("data_creator");
						data.data_updated		 = result.getJSONObject(i).getString("data_updated");
						data.data_updater		 = result.getJSONObject(i).getInt("data_updater");
						data.comp_name		 	 = result.getJSONObject(i).getString("comp_name");
						data.comp_alias			 = result.getJSONObject(i).getString("comp_alias");
						data.cnt				 = result.getJSONObject(i).getDouble("cnt");
						data.sumqty				 = result.getJSONObject(i).getDouble("sumqty");
						data.sumtot				 = result.getJSONObject(i).getDouble("sumtot");
						
						// Rows start unchecked; mOnClick reads isChecked to find the row to print.
						data.isChecked			 = false;

						mListData.add(data);

					}
				}
			}

			catch(Exception e) {
				// A parse error keeps the rows read so far.
				android.util.Log.e("", "ERROR : " + e.toString());
			}

			// The list refreshes and the dialog closes whether or not parsing succeeded.
			mAdapter.notifyDataSetChanged();

			if( dialog.isShowing() ) {
				dialog.dismiss();
			}

		}
	}

	/**
	 * Reads the receipt layout from preferences into mPrintHeader, mPrintFields, mPrintFieldSizes
	 * and the memo arrays. Disabled lines are skipped and keep their earlier values. Example:
	 * memo1 set, memo2 empty and memo3 set give a last index of 2, so three memo lines print with
	 * a blank middle one.
	 */
	private void InitPrintData() {
		for(int line=0; line < mPrintFields.length; line++) {
			if(!mSharePref.getBoolean("receiptset_line"+(line+1)+"_use", true)) {
				continue;	// 미사용 라인이면 넘김.
			}
			// A missing header gives null, which the routines treat as empty and skip.
			mPrintHeader[line] = mSharePref.getString("receiptset_line"+(line+1)+"_head", null);
			for(int f = 0; f < mPrintFields[line].length; f++) {
				mPrintFields[line][f] = mSharePref.getString("receiptset_line"+(line+1)+"_f"+(f+1), "none");
				// Widths are text preferences parsed with Integer.parseInt, 0 when unset.
				mPrintFieldSizes[line][f] = Integer.parseInt(mSharePref.getString("receiptset_line"+(line+1)+"_f"+(f+1)+"_size", "0"));
			}
		}
		// Reset before the scan so it ends at the last non-empty memo, or -1 when all are empty.
		mPrintMemoLastIndex = -1;
		for(int memo = 0; memo < mPrintMemos.length; memo++) {
			mPrintMemos[memo] = mSharePref.getString("receiptset_memo"+(memo+1), null);
			if(!TextUtils.isEmpty(mPrintMemos[memo])) {
				mPrintMemoLastIndex = memo;
			}
		}
	}

	/**
	 * Loads the item rows of mPrintData into mArrList and, when every row parsed, reloads the
	 * layout and starts printing. The dialog can not be canceled while the query runs.
	 */
	public class LoadData extends AsyncTask<Void, Void, JSONArray> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(RePrintActivity.this);
			dialog.setCancelable(false);
			dialog.setTitle("조회중");
			dialog.setMessage("전표 조회 중입니다.");
			dialog.show();
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			String sqlTxt = "";
			String subQuery ="";

			// Used only for payment-only slips (midx -1): all of this customer's slips on that
			// date in this office.
			subQuery = " where s.ccode = " + mTblCust.code;
			subQuery += " and s.ocode = " + myapp.getOfcCode();
			subQuery += " and s.dealdate = '" + mPrintData.dealdate + "'";

			sqlTxt = "SELECT s.midx, d.pcode, d.pname, d.pnorm, d.qty,"
					+ " d.box_qty, d.pce_qty, d.price, d.sup_amt,";
			sqlTxt += " d.vat, d.dc, d.tot_amt, d.remarks, d.seq,";
			// A null taxno is returned as an empty string so getString below does not read a JSON
			// null.
			sqlTxt += " d.tax_type, p.pce_bcode1, p.code1, p.code2, p.unit, IFNULL(d.taxno,'') AS taxno, s.receipt_yn, ";
			sqlTxt += " d.slip_type, d.origin_midx, d.origin_seq, c.name as slip_type_name, p.set_yn";
			// bowl_qty comes from the detail row only when bowl management is on; otherwise the
			// column is a constant 0 so the parser below always finds it.
			if (myapp.getBowlMgtFlag()) {
				sqlTxt += ",d.bowl_qty";
			}
			else {
				sqlTxt+= ",0 as bowl_qty";
			}
			if(myapp.addonMdeq){
				sqlTxt += ",'' AS udi, '' AS suplytypecode, '' AS isdiffdvyfg, '' AS dvyfgplacebcnccode";

			}else {
				sqlTxt += ",'' AS udi, '' AS suplytypecode, '' AS isdiffdvyfg, '' AS dvyfgplacebcnccode";
			}
			sqlTxt += " FROM " + mTblName_Mast + " as s";
			sqlTxt += " INNER JOIN " + mTblName_Det + " as d on s.midx = d.midx";
			sqlTxt += " INNER JOIN product_m as p on d.pcode = p.code";
			// code_dictionary category 23 supplies the slip type name for each detail row.
			sqlTxt += " INNER JOIN code_dictionary as c on d.slip_type = c.code and c.cate_code = 23 ";

			// For a normal slip the midx condition is attached to the last ON clause with and,
			// which for an inner join filters the same way a WHERE would.
			if(mPrintData.midx == -1) {
				sqlTxt += subQuery;
			} else {
				sqlTxt += " and s.midx = " + mPrintData.midx;
			}

			// Rows come back ordered by slip and then detail sequence, the order they print in
			// unless the name sort is enabled.
			sqlTxt += " order by s.midx, d.seq";


			return WebUtil.getJSArraySQL(sqlTxt);

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);

			// Cleared before refilling so a failed load leaves no stale rows.
			mArrList.clear();
			boolean loadFailed = false;

			for(int i=0;result != null && i<result.length(); i++) {
				try {
					JSONObject jObject = result.getJSONObject(i);

					String slip_type_name = "";
					// The generic 일반 type name is shown as 매입 in purchase mode and 매출 in sales
					// mode; other names pass through.
					if( mBizMode == 0 && jObject.getString("slip_type_name").equals("일반") )  { // 매입
						slip_type_name = "매입";
					} else if( mBizMode == 1 && jObject.getString("slip_type_name").equals("일반") )  {
						slip_type_name = "매출";
					} else {
						slip_type_name = jObject.getString("slip_type_name");
					}

					// The constructor takes the row's columns in a fixed order ending with the
					// bowl and the four empty string columns; a missing column throws
					// JSONException and stops the load.
					SaleEditMainItem aData = new SaleEditMainItem(jObject.getString("midx"), jObject.getString("pcode"), jObject.getString("pname"),
							jObject.getString("pnorm"), jObject.getString("pce_bcode1"), jObject.getDouble("price"),
							jObject.getDouble("qty"), jObject.getDouble("box_qty"), jObject.getDouble("pce_qty"),
							jObject.getDouble("sup_amt"), jObject.getDouble("vat"), jObject.getDouble("dc"),
							jObject.getDouble("tot_amt"), jObject.getString("remarks"), jObject.getString("code2"),
							jObject.getString("unit"), jObject.getString("taxno"), jObject.getInt("tax_type"),
							jObject.getInt("seq"), jObject.getInt("receipt_yn"), jObject.getInt("slip_type"),
							slip_type_name, jObject.getInt("origin_midx"), jObject.getInt("origin_seq"), mBizMode,
							jObject.getInt("set_yn"),jObject.getDouble("bowl_qty"),
							jObject.getString("udi"), jObject.getString("suplytypecode"), jObject.getString("isdiffdvyfg"),
							jObject.getString("dvyfgplacebcnccode")
							);


					// dispTotal runs after each added row and recomputes from the whole list, so
					// the last call covers everything loaded.
					mArrList.add(aData);

				} catch(JSONException e) {
					e.printStackTrace();
					MJToast.Show(getApplicationContext(),"통신오류!\n"+e.getMessage());
					// A failed row leaves the rows before it in mArrList but blocks printing
					// below.
					loadFailed = true;
					break;
				}


				// 합계표시
				dispTotal( true );
			}


			if( dialog.isShowing() ) {
				dialog.dismiss();
			}

			// After a JSON error the dialog closes and nothing prints; a null result prints with
			// an empty item list.
			if (loadFailed) return;
			// Layout preferences are reread on every print, so changes made in settings apply
			// without reopening this screen.
			InitPrintData();
			startPrint();
		}
	}
    // endregion

}
