/*
 * Shows the detail lines of one sale order and lets the operator check them off by scanning
 * barcodes, in a picking or a packing mode chosen by the launching intent. onCreate reads the
 * order header from the intent, binds the list to mArrayList, then starts a chain of background
 * tasks: the customer lookup, then the office list, then the detail query that fills the list.
 * Each scan raises the matching line's counted quantity. When that count reaches the ordered
 * quantity, the line's check_state advances and UpdateOrderState writes the change to the server,
 * reverting the line if the write fails. In packing mode the release button runs StartRelease,
 * which records a sale for every line loaded in check state 2. The activity finishes with
 * RESULT_OK once every line reaches the state its mode requires.
 */
package co.briberix.jego3s.wms.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.wms.Adapter.CheckSaleOrdAdapter;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.jego3s.wms.Data.WMS_Sale_ord_d;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inner tasks below read and write this activity's fields directly. Their results land in
 * mArrayList, mTblCust and mListOffice rather than being passed back.
 */
public class CheckSaleOrdActivity extends Jego3SAppCompatActivity {

    private Toolbar toolbar;
    private ListView ListViewMain;
    private TextView TextViewDealNumber, TextViewCustomer, TextViewOrdDate;
    private Button ButtonPickingDate, ButtonOutPallet, ButtonRelease;

    private CheckSaleOrdAdapter mAdapter;
    private TblCust mTblCust;

    /**
     * Filled by GetOfficeList in step with mListOffice, so index i names the office at mListOffice
     * index i.
     */
    public String[] mListOfficeName;
    private String[] mListRackName;

    private MyApp myapp;
    private SharedPreferences mSharePref;

    private String mOcode = "1";
    private Rack mRack;
    public ArrayList<OFFICE> mListOffice = new ArrayList<OFFICE>();

    /**
     * Order master id from the intent, -1 when the extra is absent. The detail query, the header
     * text and every server write use it.
     */
    private int ordMidx = -1;
    private String comp_alias = "";
    private String comp_name = "";
    private String ordDate = "";
    /**
     * Customer code from the intent, -1 when absent. GetCustomerInfo looks it up to build
     * mTblCust.
     */
    private int ccode = -1;
    /**
     * The adapter holds this same list instance, so the code refills it with clear/add and calls
     * notifyDataSetChanged instead of assigning a new list.
     */
    private ArrayList<WMS_Sale_ord_d> mArrayList = new ArrayList<WMS_Sale_ord_d>();
    private ArrayList<Rack> mListRack = new ArrayList<Rack>();
    /**
     * Read from the "scaner_kind" preference. It decides in onResume and onPause whether the
     * broadcast receiver is registered, and the default "none" selects the broadcast path.
     */
    private String mScannerKind = "";
    /**
     * Set by ReadBarCodeData to the line whose scanned count just reached its ordered quantity on
     * this scan. It stays null when the scan completed no line.
     */
    private WMS_Sale_ord_d mFinishData = null;
    /**
     * Each UpdateOrderState copies this flag when it is constructed, so the flag must be set
     * before the task object is created.
     */
    private boolean mIsStockMove = true;
    private String[] mReturnResult = new String[3];
    /**
     * Any value other than "picking" gets the packing title and the packing branch of
     * UpdateOrderState. The state changes in ReadBarCodeData, however, test for exactly "packing".
     */
    private String ActivityType = "picking";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checksaleordactivitylayout);

        // InitSetting must run before InitView because the adapter is built with ActivityType.
        // UpdateUI needs the views that InitView looks up.
        InitSetting();
        InitView();
        UpdateUI();

        // Starts the lookup chain GetCustomerInfo, then GetOfficeList, then GetSale_D_Data. The
        // detail lines therefore appear only after the two earlier queries have returned.
        new GetCustomerInfo().execute();
    }

    private void InitSetting() {
        myapp = (MyApp) this.getApplication();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);

        mScannerKind = mSharePref.getString("scaner_kind", "none");

        Intent in = getIntent();
        // getStringExtra yields null when the extra is missing. TextUtils.isEmpty below covers
        // both null and "", so the later equals calls on ActivityType always have a value.
        ActivityType = in.getStringExtra("type");
        ordMidx = in.getIntExtra("midx", -1);
        comp_name = in.getStringExtra("comp_name");
        comp_alias = in.getStringExtra("comp_alias");
        ordDate = in.getStringExtra("ordDate");
        ccode = in.getIntExtra("ccode", -1);
        if (TextUtils.isEmpty(ActivityType)) {
            ActivityType = "picking";
        }
    }

    private void InitView() {
        // 툴바 init
        toolbar = findViewById(R.id.toolbar);

        ListViewMain = findViewById(R.id.ListViewMain);
        TextViewDealNumber = findViewById(R.id.TextViewDealNumber);
        TextViewCustomer = findViewById(R.id.TextViewCustomer);
        TextViewOrdDate = findViewById(R.id.TextViewOrdDate);
        ButtonPickingDate = findViewById(R.id.ButtonPickingDate);
        ButtonOutPallet = findViewById(R.id.ButtonOutPallet);
        ButtonRelease = findViewById(R.id.ButtonRelease);

        // Both buttons share mOnClick, which dispatches on the view id.
        ButtonPickingDate.setOnClickListener(mOnClick);
        ButtonRelease.setOnClickListener(mOnClick);

        // 어댑터 셋팅
        mAdapter = new CheckSaleOrdAdapter(this, mArrayList, myapp, ActivityType);
        ListViewMain.setAdapter(mAdapter);

        // Opens the pallet dialog with the current customer, office code and bizMode 1. mTblCust
        // is still null if GetCustomerInfo has not returned or found no row.
        ButtonOutPallet.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CheckSaleOrdActivity.this, InputPalletDialogActivity.class);
                i.putExtra("mTblCust",mTblCust);
                i.putExtra("bizMode",1);
                i.putExtra("ocode",myapp.getOfcCode());
                CheckSaleOrdActivity.this.startActivity(i);
            }
        });
    }

    private void UpdateUI() {
        toolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitleMarginStart(50);
        if(ActivityType.equals("picking")) {
            toolbar.setTitle(" - 주문피킹체크");
        } else {
            toolbar.setTitle(" - 주문패킹체크");
        }

        // Starts as today. callDatePicker reads this text at fixed offsets 0-4, 5-7 and 8-10, so
        // it depends on a yyyy-MM-dd shape, which is also what mDateSetListener writes.
        ButtonPickingDate.setText(DateTimeUtil.getToDay());
        TextViewOrdDate.setText("주문일자: " + ordDate);
        TextViewDealNumber.setText("주문번호: " + ordMidx);
        TextViewCustomer.setText(comp_alias);

        // Release is offered only outside picking mode. In picking mode the button stays in the
        // layout but is hidden.
        if(ActivityType.equals("picking")) {
            ButtonRelease.setVisibility(View.INVISIBLE);
        }
    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.ButtonPickingDate:
                    callDatePicker();
                    break;
                case R.id.ButtonRelease:
                    ReleaseStart();
                    break;
            }
        }
    };

    /**
     * Counts the lines already released (state 3). If all of them are released, and also when the
     * list is empty since 0 equals 0, it only shows a toast. For example, states 3, 3, 2 give cnt
     * 2 against a size of 3, so it goes on.
     */
    public void ReleaseStart() {
        int cnt = 0;
        for(WMS_Sale_ord_d item : mArrayList) {
            if(item.check_state == 3) {
                cnt++;
            }
        }
        if(cnt == mArrayList.size()) {
            MJToast.Show(this.getApplicationContext(),"이미 출고가 완료 된 주문입니다.");
        } else if(mTblCust == null) {
            MJToast.Show(this.getApplicationContext(),"거래처 정보를 불러오지 못했습니다.");
        } else {
            AlertDialog.Builder ald = new AlertDialog.Builder(this, R.style.Theme_Holo_Dialog_Alert);
            ald.setTitle("알림");
            ald.setMessage("일괄출고를 진행합니다");
            ald.setPositiveButton("예", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    // StartRelease runs only after the operator confirms. Declining just closes
                    // the dialog.
                    new StartRelease().execute();
                }
            });
            ald.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogInterface.dismiss();
                }
            });

            ald.create().show();
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, so one is added before formatting. For example,
            // month 0 becomes "01", and zero padding keeps the yyyy-MM-dd shape that
            // callDatePicker parses back.
            String cdate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
            ButtonPickingDate.setText(cdate);
        }
    };


    private void callDatePicker() {
        String dt = ButtonPickingDate.getText().toString();
        int yy = Integer.parseInt(dt.substring(0, 4));
        // Converts the text month back to the zero-based value the dialog expects. For example,
        // "-03-" becomes 2.
        int mm = Integer.parseInt(dt.substring(5, 7)) - 1;
        int dd = Integer.parseInt(dt.substring(8, 10));
        DatePickerDialog d = new DatePickerDialog(this, mDateSetListener, yy, mm, dd);
        d.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The dedicated scanner kinds are wired up only when the device name also matches. They
        // get a static reference to this activity so their code can call ReadBarCodeData. Any
        // other kind falls through to the broadcast receiver.
        if (mScannerKind.equals("XPDA")) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                MyApp.mXPDAScanner.InitObject();
                XPDAScannerProcess.mCheckSaleOrdActivity = this;
                XPDAScannerProcess.mActivityName = "mCheckSaleOrdActivity";
            }
        } else if (mScannerKind.equals("PM90")) {
            if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                PM90ScannerUtill.InitObject();
                PM90ScannerUtill.mCheckSaleOrdActivity = this;
                PM90ScannerUtill.mActivityName = "mCheckSaleOrdActivity";
            }
        } else { // 브로드 캐스트 스캐너 등록(폰)
            IntentFilter tmpFilter = new IntentFilter();
            tmpFilter.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, tmpFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the condition in onResume. The receiver is unregistered only for kinds that took
        // the broadcast branch, which are the only ones that registered it.
        if (!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM90")) unregisterReceiver(mScannerReceiver);
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "msgwhat" extra selects the message kind. Messages with no matching case are
            // ignored.
            switch (intent.getIntExtra("msgwhat", 0)) {
                case MyApp.SCANNER_STATE_CHANGE: // connection state result message.
                    int connState = intent.getIntExtra("msgarg1", 0);
                    break;

                // The decoded barcode text arrives in "msgdata" and goes through the same path as
                // the dedicated scanners.
                case MyApp.SCANNER_BARCODE_READ: // received barcode data result message.
                    String msgesg = intent.getStringExtra("msgdata");
                    ReadBarCodeData(msgesg);
                    break;
            }
        }
    };

    /**
     * An empty or null scan is ignored. Otherwise the first line in list order that is not in
     * state 2 and carries the scanned barcode gets one more unit, and state_qty is compared with
     * qty by exact equality. For example, with qty 2 in state 0, the first scan leaves state_qty
     * at 1 and the second sets it to 2, moves the line to state 1 and selects it for saving. A
     * third scan makes 3, which no longer equals 2, so nothing is saved.
     */
    public void ReadBarCodeData(final String strResult) { // 바코드 리드에 따른 데이터 액션처리
        if(!TextUtils.isEmpty(strResult)) {
            // 잔량 업데이트
            if (mArrayList != null) {
                // Reset on every scan so that a line completed by an earlier scan is not submitted
                // again.
                mFinishData = null;
                mIsStockMove = true;
                for (WMS_Sale_ord_d item : mArrayList) {
                    if (item.check_state == 2) {
                        continue;
                    } else {
                        // 여기서 바코드를 찾는다
                        if (item.pce_bcode1.equals(strResult) || item.pce_bcode2.equals(strResult) || item.pce_bcode3.equals(strResult)) {

                            item.state_qty += 1; // 수량 증가
                            if (item.qty == item.state_qty) { // 자기수량과 바코드 리드 수량
                                // Picking moves an unchecked line to 1. Packing moves a picked
                                // line from 1 to 3. Any other state with a matching count, such as
                                // 3 in packing, just re-selects the line.
                                if (item.check_state == 0) { // 활성화
                                    item.check_state = 1;
                                    mFinishData = item;
                                } else if (item.check_state == 1) { // 1번 딴경우
                                    if (ActivityType.equals("packing")) {
                                        item.check_state = 3;
                                        mFinishData = item;
                                    }
                                } else {
                                    mFinishData = item;
                                }
                            }
                            // Stops at the first match, so a barcode shared by several lines
                            // always counts toward the earliest one not in state 2.
                            break;
                        } else if (item.box_bcode1.equals(strResult) || item.box_bcode2.equals(strResult) || item.box_bcode3.equals(strResult)) {
                            // A box barcode also adds only one to state_qty, the same as a piece
                            // barcode.
                            item.state_qty += 1; // 수량 증가
                            if (item.qty == item.state_qty) { // 자기수량과 바코드 리드 수량
                                if (item.check_state == 0) { // 활성화
                                    item.check_state = 1;
                                    mFinishData = item;
                                } else if (item.check_state == 1) { // 1번 딴경우
                                    if (ActivityType.equals("packing")) {
                                        item.check_state = 3;
                                        mFinishData = item;
                                    }
                                } else {
                                    mFinishData = item;
                                }
                            }
                            break;
                        }
                    }
                }
                try {
                    if (mFinishData != null) { // 이게 널이 아니면 수량을 채운 상태
                        if (ActivityType.equals("picking")) { // 피킹 상태라면
                            // In picking mode, equal source and destination office codes need
                            // confirmation. "Yes" saves the state without a stock move, and "No"
                            // puts the line back to state 0 with a zero count, so it must be
                            // scanned again from the start.
                            if (mFinishData.ocode == mFinishData.ocode_in) {
                                // A final copy is taken because a later scan can replace
                                // mFinishData before the operator answers the dialog.
                                final WMS_Sale_ord_d finishData = mFinishData;
                                AlertDialog.Builder ald = new AlertDialog.Builder(this, R.style.Theme_Holo_Dialog_Alert);
                                ald.setTitle("알림");
                                ald.setMessage("불출창고위치와 대기창고위치가 같습니다.\n불출여부만 변경되며 창고이동은 실행되지 않습니다.\n그래도 진행 하시겠습니까?");
                                ald.setPositiveButton("예", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        // Set before the task is constructed, since
                                        // UpdateOrderState copies the flag in its field
                                        // initializer.
                                        mIsStockMove = false;
                                        new UpdateOrderState().execute(finishData);
                                    }
                                });
                                ald.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        finishData.check_state = 0;
                                        finishData.state_qty = 0;
                                        mAdapter.notifyDataSetChanged();
                                        dialogInterface.dismiss();
                                    }
                                });
                                ald.create().show();
                            } else {
                                // Set explicitly so that a false left over from an earlier
                                // same-office confirmation does not carry into this save.
                                mIsStockMove = true;
                                new UpdateOrderState().execute(mFinishData);
                            }
                        } else {
                            new UpdateOrderState().execute(mFinishData);
                        }
                    }
                } catch (Exception e) {

                }
            }

            // Runs after every non-empty scan so the new count shows, whether or not a line was
            // completed.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void CancelCheck(int mPosition) {
        // Clears the line locally to unchecked with a zero count. mPosition must be a valid index
        // into mArrayList.
        mArrayList.get(mPosition).check_state = 0;
        mArrayList.get(mPosition).state_qty = 0;
        new CancelChecked().execute(mPosition);
    }

    private void SelectOffice() {}

    private void SelectStoreHouse(String code) {}

    private void UpdateRackList(String code) {}

    /**
     * Loads every detail line of order ordMidx together with its product barcodes and any existing
     * outbound-check row, then rebuilds mArrayList from the result.
     */
    private class GetSale_D_Data extends AsyncTask<Void, Void, JSONArray> {

        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(CheckSaleOrdActivity.this);
            dialog.setCancelable(false);
            dialog.setTitle("조회중");
            dialog.setMessage("데이터 조회 중 입니다.");
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            String pQuery = "SELECT sd.midx, sd.seq, sd.pcode, sd.pname, sd.pnorm, sd.qty, sd.box_qty, sd.bowl_qty, sd.pce_qty, sd.out_tot_qty, sd.delivery_qty, sd.cancel_qty, sd.state_qty, pm.pce_bcode1, pm.pce_bcode1, pm.pce_bcode2, pm.pce_bcode3, pm.box_bcode1, pm.box_bcode2, pm.box_bcode3,";
                   pQuery +=" sd.sup_amt, sd.vat, sd.tot_amt, sd.dc, sd.price, sd.tax_type,";

                   // The IFNULL defaults make a line with no sale_ord_out row read as check_state
                   // 0, office and location codes 1, rack 0 and so_midx 0.
                   pQuery +=" IFNULL(so.check_state, 0) AS check_state, IFNULL(so.outdate, '') AS outdate, IFNULL(so.packingdate, '') AS packingdate, IFNULL(so.releasedate, '') AS releasedate, ";
                   pQuery +=" IFNULL(so.ocode, 1) AS ocode, IFNULL(so.scode, 1) AS scode, ";
                   pQuery +=" IFNULL(so.rcode, 0) AS rcode, IFNULL(so.ocode_in, 1) AS ocode_in, IFNULL(so.scode_in, 1) AS scode_in, IFNULL(so.rcode_in, 0) AS rcode_in, IFNULL(so.midx, 0) AS so_midx";
                   pQuery +=" ,pm.set_yn, sm.ccode, sm.orddate";
                   pQuery +=" FROM sale_ord_d as sd";
                   pQuery +=" INNER JOIN sale_ord_m AS sm ON sd.midx = sm.midx";
                   pQuery +=" INNER JOIN product_m AS pm ON sd.pcode = pm.code";
                   // The LEFT JOIN keeps lines that have no outbound row yet, matching on the
                   // order id and the line seq.
                   pQuery +=" LEFT JOIN sale_ord_out AS so ON sm.midx = so.ord_midx AND sd.seq = so.ord_seq";
                   pQuery +=" WHERE";
                   pQuery +=" sm.midx = "+ordMidx;
            return WebUtil.getJSArraySQL(pQuery);
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);

            // Cleared even when the query returns null, which leaves the list empty after a failed
            // load.
            mArrayList.clear();
            if (jsonArray != null) {
                try {
                    // getInt and getString throw on a missing key. The catch then ends the loop,
                    // and the lines parsed before the failing row stay in the list. Quantities and
                    // amounts use optDouble with a default of 0 instead.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        WMS_Sale_ord_d iDt = new WMS_Sale_ord_d();
                        iDt.midx = item.getInt("midx");
                        iDt.so_midx = item.getInt("so_midx");
                        iDt.seq = item.getInt("seq");
                        iDt.pcode = item.getInt("pcode");
                        iDt.pname = item.getString("pname");
                        iDt.pnorm = item.getString("pnorm");


                        iDt.qty = item.optDouble("qty", 0);
                        iDt.box_qty = item.optDouble("box_qty", 0);
                        iDt.bowl_qty = item.optDouble("bowl_qty", 0);
                        iDt.pce_qty = item.optDouble("pce_qty", 0);
                        iDt.out_tot_qty = item.optDouble("out_tot_qty", 0);
                        iDt.delivery_qty = item.optDouble("delivery_qty", 0);
                        iDt.cancel_qty = item.optDouble("cancel_qty", 0);
                        iDt.check_state = item.getInt("check_state");

                        iDt.state_qty = item.optDouble("state_qty", 0);
                        iDt.outdate = item.getString("outdate");
                        iDt.packingDate = item.getString("packingdate");
                        iDt.releaseDate = item.getString("releasedate");

                        iDt.ocode = item.getInt("ocode");
                        iDt.scode = item.getInt("scode");
                        iDt.rcode = item.getInt("rcode");

                        iDt.ocode_in = item.getInt("ocode_in");
                        iDt.scode_in = item.getInt("scode_in");
                        iDt.rcode_in = item.getInt("rcode_in");

                        iDt.pce_bcode1 = item.getString("pce_bcode1");
                        iDt.pce_bcode2 = item.getString("pce_bcode2");
                        iDt.pce_bcode3 = item.getString("pce_bcode3");
                        iDt.box_bcode1 = item.getString("box_bcode1");
                        iDt.box_bcode2 = item.getString("box_bcode2");
                        iDt.box_bcode3 = item.getString("box_bcode3");

                        iDt.price = item.optDouble("price", 0);
                        iDt.sup_amt = item.optDouble("sup_amt", 0);
                        iDt.vat = item.optDouble("vat", 0);
                        iDt.dc = item.optDouble("dc", 0);
                        iDt.tot_amt = item.optDouble("tot_amt", 0);
                        // optInt defaults to 0 when tax_type or set_yn is missing.
                        iDt.tax_type = item.optInt("tax_type");
                        iDt.set_yn = item.optInt("set_yn");
                        iDt.ccode = item.getInt("ccode");

                        mArrayList.add(iDt);
                    }
                } catch (Exception e) {

                }
            }

            mAdapter.notifyDataSetChanged();

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Loads every office as a code plus a display label, then always moves on to the detail load.
     */
    private class GetOfficeList extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            // CONCAT builds the label as "[code] name". For example, code 3 becomes "[3] "
            // followed by the company name.
            String pQuery = "SELECT s.code, CONCAT('[',s.code,'] ',s.comp_name) AS comp_name FROM offices AS s";
            return WebUtil.getJSArraySQL(pQuery);
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            mListOffice.clear();

            if (jsonArray != null) {
                try {
                    mListOfficeName = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        OFFICE item = new OFFICE();
                        item.code = jsonArray.getJSONObject(i).getInt("code");
                        item.name = jsonArray.getJSONObject(i).getString("comp_name");
                        mListOffice.add(item);

                        mListOfficeName[i] = item.name;
                    }
                } catch (Exception e) {

                }
            }
            // Starts the detail load whether or not the office query succeeded, which keeps the
            // startup chain going.
            new GetSale_D_Data().execute();
        }
    }

    public class OFFICE {
        public int code;
        public String name;
    }

    /**
     * Builds mTblCust from the first row returned for ccode, then continues the chain with the
     * office list.
     */
    public class GetCustomerInfo extends AsyncTask<Void,Void,JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            return WebUtil.getJSArraySQL("SELECT * FROM customers WHERE code = " + ccode);
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            if (jsonArray != null) {
                try {

                    // mTblCust is assigned before its fields are read. If a later field is missing
                    // or the result is empty, it stays non-null with only the earlier fields
                    // filled.
                    mTblCust = new TblCust();
                    mTblCust.code = jsonArray.getJSONObject(0).getString("code");
                    mTblCust.compname = jsonArray.getJSONObject(0).getString("comp_name");
                    mTblCust.compalias = jsonArray.getJSONObject(0).getString("comp_alias");
                    mTblCust.salestop = jsonArray.getJSONObject(0).getInt("tradestop_yn");
                    mTblCust.limitbaln = jsonArray.getJSONObject(0).getDouble("limit_amt");
                    // vattype is optional and defaults to 0. StartRelease treats taxmode 3
                    // specially when choosing the tax type.
                    mTblCust.taxmode = jsonArray.getJSONObject(0).optInt("vattype");
                    mTblCust.curn_baln_sale = jsonArray.getJSONObject(0).getDouble("bef_recvbl");
                    mTblCust.curn_baln_buy = jsonArray.getJSONObject(0).getDouble("bef_arrear");

                } catch (Exception e) {

                }
            }

            // Runs whether or not the customer was found, so the rest of the screen still loads.
            new GetOfficeList().execute();
        }
    }

    public class CancelChecked extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... integers) {
            String mResult = "";

            return mResult;
        }
    }


    /**
     * Saves one completed line. In picking it can move stock and always inserts an outbound row.
     * In packing it marks the outbound row as packed. onPostExecute either reverts the line or
     * finishes the activity.
     */
    public class UpdateOrderState extends AsyncTask<Object, Void, String> {
        String[] objects;
        WMS_Sale_ord_d item;
        /**
         * Captured when the task object is created, so later changes to mIsStockMove do not affect
         * a task that is already built.
         */
        boolean isStockMove = mIsStockMove;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... inText) {
            String mReturnResult = "";
            item = (WMS_Sale_ord_d) inText[0];

            if (ActivityType.equals("picking")) {

                // 움직일 재고 만들기
                try {
                    // Creates a stock move dated from the picking button, from ocode/scode to
                    // ocode_in/scode_in, for the scanned quantity. Any reply not starting with
                    // "[ok]" is returned as is, and onPostExecute treats it as a failure.
                    if (isStockMove) {
                        String strResult = WebUtil.getSqlFunc("sql_stock_move_ins.php",
                                new String[]{
                                        "0"
                                        , ButtonPickingDate.getText().toString()    // 입력(이동)일자
                                        , String.valueOf(item.ocode)               // 출고(출발)창고코드
                                        , String.valueOf(item.ocode_in)            // 입고(도착)창고코드
                                        , String.valueOf(item.scode)               // 출고(출발)로케이션
                                        , String.valueOf(item.scode_in)            // 입고(도착)로케이션
                                        , String.valueOf(item.pcode)
                                        , String.valueOf(item.state_qty)
                                        , String.valueOf(item.price)
                                        , myapp.getEmpCode()
                                        , String.valueOf(item.box_qty)           // box_qty
                                        , String.valueOf(item.pce_qty)           // pce_qty
                                        , ""
                                        , String.valueOf(item.set_yn)
                                });

                        if (strResult.startsWith("[ok]")) {
                            // The new stock_move id is parsed from ";code=" and used both to set
                            // its rack codes and as nidx_move in the outbound row.
                            mReturnResult = WebUtil.parseData(strResult, ";code=", CheckSaleOrdActivity.this);

                            String pUpQ = "UPDATE stock_move AS s SET ";

                            pUpQ += " s.rcode_o = " + item.rcode;
                            pUpQ += " ,s.rcode_i = " + item.rcode_in;

                            pUpQ += " WHERE";
                            pUpQ += " s.nidx = " + mReturnResult;

                            WebUtil.getSqlExec(pUpQ);
                        } else {
                            return strResult;
                        }
                    }

                    String pidx = String.valueOf(item.midx);
                    String pseq = String.valueOf(item.seq);
                    // 출고배정데이터를 갱신한다.
                    String pUpdateQuery = "";
                    // Inserts the outbound-check row for this order line with the line's current
                    // check_state, which is 1 after a picking scan. Text fields double their
                    // single quotes.
                    pUpdateQuery += "INSERT INTO `sale_ord_out` (`ord_midx`, `ord_seq`, `outdate`, `ocode`, `scode`, `ocode_in`, `scode_in`, `rcode_in`, `ccode`, `pcode`, `pname`, `pnorm`, `qty`, `box_qty`, `pce_qty`, `bowl_qty`, `check_state`, `input_type`, `nidx_move`, `data_created`, `data_creator`, `data_updated`, `data_updater`) VALUES (";
                    pUpdateQuery += pidx + ",";
                    pUpdateQuery += pseq + ",";
                    pUpdateQuery += "'" + ButtonPickingDate.getText().toString() + "'" + ",";
                    pUpdateQuery += item.ocode + ",";
                    pUpdateQuery += item.scode + ",";
                    pUpdateQuery += item.ocode_in + ",";
                    pUpdateQuery += item.scode_in + ",";
                    pUpdateQuery += item.rcode_in + ",";
                    pUpdateQuery += item.ccode + ",";
                    pUpdateQuery += item.pcode + ",";
                    pUpdateQuery += "'" + String.valueOf(item.pname).replace("'", "''") + "'" + ",";
                    pUpdateQuery += "'" + String.valueOf(item.pnorm).replace("'", "''") + "'" + ",";
                    pUpdateQuery += item.qty + ",";
                    pUpdateQuery += item.box_qty + ",";
                    pUpdateQuery += item.pce_qty + ",";
                    pUpdateQuery += item.bowl_qty + ",";
                    pUpdateQuery += item.check_state + ",";
                    pUpdateQuery += "090" + ",";    // input_type
                    // With no stock move, for example on the same-office path, nidx_move is
                    // written as NULL.
                    if (TextUtils.isEmpty(mReturnResult)) {
                        pUpdateQuery += "NULL,";
                    } else {
                        pUpdateQuery += mReturnResult + ",";
                    }
                    pUpdateQuery += "NOW()" + ",";
                    pUpdateQuery += myapp.getEmpCode() + ",";
                    pUpdateQuery += "NOW()" + ",";
                    pUpdateQuery += myapp.getEmpCode();
                    pUpdateQuery += ")";

                    mReturnResult = WebUtil.getSqlExec(pUpdateQuery);

                    // sale_ord_d is marked picked only after the insert succeeds. The task returns
                    // the result of this last statement, or the insert's failure text if the
                    // insert failed.
                    if (mReturnResult.startsWith("[ok]")) {
                        // 개별 주문 테이블 업데이트
                        String pQ = "UPDATE sale_ord_d AS d ";
                        pQ += " SET";
                        pQ += " d.check_state = 1";
                        pQ += " WHERE";
                        pQ += " d.midx = " + pidx;
                        pQ += " AND";
                        pQ += " d.seq = " + pseq;
                        mReturnResult = WebUtil.getSqlExec(pQ);
                    }

                } catch (Exception e) {

                }
            } else { // 패킹 분기
                // Packing sets the outbound row, found by so_midx, to state 2 with the chosen
                // packing date, while the line is shown locally as 3.
                String pUpdateQuery = "UPDATE sale_ord_out SET check_state = 2 ,packingdate = '" + ButtonPickingDate.getText().toString() + "' where  midx = " + item.so_midx;
                mReturnResult = WebUtil.getSqlExec(pUpdateQuery);
            }

            return mReturnResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Any failure reverts the line to its state before the scan (1 in packing, 0 in
            // picking) and zeroes the count, so the whole quantity must be scanned again.
            if (result == null || !result.startsWith("[ok]")) {
                item.check_state = ActivityType.equals("packing") ? 1 : 0;
                item.state_qty = 0;
                mAdapter.notifyDataSetChanged();
                MJToast.Show(CheckSaleOrdActivity.this.getApplicationContext(),"저장에 실패하였습니다.\n다시 시도해주세요.");
                return;
            }

            // The activity closes only when every line has the mode's target state. For example,
            // with four lines, three already at 1 and this one just saved at 1, cnt reaches 4, and
            // the caller receives isUpdate true.
            int checkState = ActivityType.equals("packing") ? 3 : 1;
            int cnt = 0;
            for(WMS_Sale_ord_d item : mArrayList) {
                if(item.check_state == checkState) {
                    cnt++;
                }
            }
            if(cnt == mArrayList.size()) {
                MJToast.Show(CheckSaleOrdActivity.this.getApplicationContext(),"검수가 완료되었습니다.");
                Intent i = new Intent();
                i.putExtra("isUpdate",true);
                setResult(RESULT_OK,i);
                CheckSaleOrdActivity.this.finish();
            }
        }

    }
    // 출고 처리 작업
    public class StartRelease extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... voids) {
            // Carries the sale id returned for the previous line, so later lines are added to the
            // same sale. The first line sends "-1".
            String result = "";
            for (WMS_Sale_ord_d item : mArrayList) {
                // Only lines loaded in state 2 are released. The line is set to 3 in memory before
                // any server write and stays 3 even if those writes fail.
                if(item.check_state == 2) {


                    item.check_state = 3;
                    // 출고 주문 갱신
                    // 1/4 개별 주문 테이블 업데이트
                    String pQ = "UPDATE sale_ord_d AS s SET s.out_tot_qty = " + item.qty + ", ";
                    pQ += " s.delivery_qty = " + item.qty + ", ";
                    pQ += " s.check_state = 2";
                    pQ += " WHERE";
                    pQ += " s.midx = " + item.midx;
                    pQ += " AND";
                    pQ += " s.seq = " + item.seq;
                    WebUtil.getSqlExec(pQ);
                    // 2/4 출고 검수 테이블 update
                    pQ = "UPDATE sale_ord_out AS s SET s.releasedate = CURDATE(), s.check_state = " + item.check_state;
                    pQ += " WHERE";
                    pQ += " s.ord_midx = " + item.midx;
                    pQ += " AND";
                    pQ += " s.ord_seq = " + item.seq;
                    WebUtil.getSqlExec(pQ);
                    // 3/4 일단 매출을 일으킨다..
                    String[] sParam = new String[]{
                            "1"                                                 // 0 매출구분(1:납품)
                            , ButtonPickingDate.getText().toString()                                 // 1 매출일자
                            , mTblCust.code                                     // 2 거래처코드
                            , String.valueOf(item.scode)                        // 3 로케이션코드
                            , myapp.getOfcCodeStr()                        // 4 지사코드
                            , TextUtils.isEmpty(result) ? "-1" : String.valueOf(result)                                              // 5 이전 매출번호
                            , String.valueOf(item.pcode)                        // 6 제품코드
                            , item.pname                                        // 7 제품명
                            , item.pnorm                                        // 8 규격
                            , String.valueOf(item.qty)               // 9 수량
                            , String.valueOf(item.price)                        // 10 단가
                            , String.valueOf(item.sup_amt)                      // 11 공급가
                            , String.valueOf(item.vat)                          // 12 부가세
                            , String.valueOf(item.dc)                           // 13 공제
                            , String.valueOf(item.tot_amt)                      // 14 합계금액
                            , myapp.getEmpCode()              // 15 담당코드
                            , String.valueOf(item.box_qty)                      // 16 box_qty
                            , String.valueOf(item.pce_qty)                      // 17 pce_qty
                            , ""             // 18 적요
                            , "0"                               // 19 전표번호
                            , ""                                   // 20
                            , mTblCust.taxmode == 3 ?
                            (String.valueOf(item.tax_type).equals("1") ? "2" : String.valueOf(item.tax_type)) :
                            String.valueOf(item.tax_type)                       // 21 세금구분
                            , "0"                                               // 22 active
                            , "0"                                               // 23
                            , "0"                                               // 24 전표그룹
                            , String.valueOf(item.set_yn)                       // 25 세트여부
                            , String.valueOf(item.bowl_qty)                     // 26 기준재고 수량
                            , null                                              // 27
                    };
                    String sSqlFunc = WebUtil.getSqlFunc("sql_sale_ins.php", sParam);
                    // Steps 4 and the history insert run only on success. On failure, result keeps
                    // the previous sale id for the next line.
                    if (sSqlFunc.startsWith("[ok]")) {
                        result = WebUtil.parseData(sSqlFunc, ";midx=", CheckSaleOrdActivity.this);
                        String pseq = WebUtil.parseData(sSqlFunc, ";seq=", CheckSaleOrdActivity.this);
                        // 4/4 매출에서 생성된 로케이션을 업데이트 한다.
                        String psQ = "UPDATE sale_d AS s SET s.rcode = " + item.rcode;
                        psQ += " WHERE";
                        psQ += " s.midx = " + result;
                        psQ += " AND s.seq = " + pseq;
                        WebUtil.getSqlExec(psQ);

                        // Reads the order line's current subseq, and the history row below uses
                        // the next number. For example, 2 gives 3.
                        int subSeq = WebUtil.getSqlResultInt("select subseq from sale_ord_sd as s where s.midx = " + item.midx + " AND s.seq = " + item.seq);

                        String dealMemo = "";

                        String pQuery = "INSERT INTO `sale_ord_sd` (`midx`, `seq`, `subseq`, `dealdate`, `dealtype`, `dealqty`, `dest_midx`, `dest_seq`, `remarks`, `data_created`, `data_creator`, `data_updated`, `data_updater`) VALUES(";
                        pQuery += item.midx + ", ";
                        pQuery += item.seq + ", ";
                        pQuery += (subSeq + 1) + ", ";
                        pQuery += "'" + DateTimeUtil.getNowDateTimeShort() + "', ";
                        pQuery += "0, ";
                        pQuery += item.qty + ", ";
                        pQuery += result + ", ";
                        pQuery += pseq + ", ";
                        pQuery += "'" + dealMemo + "', ";
                        pQuery += "'" + DateTimeUtil.getNowDateTime() + "', ";
                        pQuery += myapp.getEmpCode() + ", ";
                        pQuery += "'" + DateTimeUtil.getNowDateTime() + "', ";
                        pQuery += myapp.getEmpCode();
                        pQuery += ")";
                        WebUtil.getSqlExec(pQuery);
                    }
                }
            }
            // Always returns null, so onPostExecute decides only from the in-memory states.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Unlike UpdateOrderState, any nonzero state counts here. For example, states 3, 3, 1
            // give cnt 3 against a size of 3, so the activity finishes.
            int cnt = 0;
            for(WMS_Sale_ord_d item : mArrayList) {
                if(item.check_state > 0) {
                    cnt++;
                }
            }
            if(cnt == mArrayList.size()) {
                MJToast.Show(CheckSaleOrdActivity.this.getApplicationContext(),"검수가 완료되었습니다.");
                Intent i = new Intent();
                i.putExtra("isUpdate",true);
                setResult(RESULT_OK,i);
                CheckSaleOrdActivity.this.finish();
            }
        }
    }
}
