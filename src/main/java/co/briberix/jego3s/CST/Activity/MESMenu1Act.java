/*
 * Looks up a production order from a scanned barcode, shows its product, quantity, route and
 * planned date and hours, and records the start of the matching result row. onCreate loads the
 * common setup and views, then initGetIntent turns the caller's route number into a route code and
 * name. onResume hands this activity to the XPDA or PM90 scanner helper, or registers a broadcast
 * receiver, depending on device name and scanner kind. ReadBarCodeData takes a barcode, puts its
 * order number in mEdtCode and calls queryList. queryList's task reads one row into the fields in
 * the background, then copies them into the views.
 */
package co.briberix.jego3s.CST.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class MESMenu1Act extends Jego3SAppCompatActivity {
    private SharedPreferences mSharePref;
    private Toolbar mTopToolbar;
    private MyApp myapp;
    private ImageView mBluetoothStatus;
    /**
     * Order number and sequence parsed from the last scanned barcode; ReadBarCodeData overwrites
     * both on every scan.
     */
    private String mBarcodeOrderno = "";
    private String mBarcodeOrderseq = "";
    // Data
    private String mPCode;
    /**
     * Starts empty and is reset in onPreExecute before each lookup; it becomes non-empty only when
     * a matching row is read, which is how onPostExecute tells a hit from a miss.
     */
    private String mPName = "";
    private String mPNorm;
    private String mQty;
    private String mOrddt;
    /**
     * Planned start and end hours of the order, shown together as a range: 8 and 17 give "8시 ~
     * 17시".
     */
    private Integer mOrddt_h_s;
    private Integer mOrddt_h_e;
    private String mLotno;
    /**
     * Route code used in the query, derived from the launching intent in initGetIntent.
     */
    private int mRoutseq;
    private String mRoutname;
    /**
     * Key of the prod_result row found by the query, and that row's state; a state of 0 triggers
     * the start-time update in doInBackground.
     */
    private int midx = 0;
    private int work_state = 0;

    // Views
    private EditText mEdtCode;
    private EditText mEdtPCode;
    private EditText mEdtPName;
    private EditText mEdtPnorm;
    private EditText mEdtQty;
    private EditText mEdtRoutseq;
    private EditText mEdtOrddt;
    private EditText mEdtOrddt_h;

    // ProgressDialog
    private ProgressDialog mProgDiag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mes_menu1_new);
        myapp = (MyApp) getApplication();
        mTopToolbar = findViewById(R.id.toolbar);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
        mTopToolbar.setTitle(" - MES 바코드 스캔");
        // Views are bound here, before any scan can reach ReadBarCodeData, because the query reads
        // the order number from mEdtCode.
        initActivityCommon();
        initGetIntent();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    private boolean initGetIntent() {
        Intent intent = getIntent();
        // The caller sends a 1-based route position, so adding 1 gives the route code the query
        // uses: the cutting option sends 2, which becomes 3 and the cutting name. A missing extra
        // gives -1 + 1 = 0, which matches no case and leaves mRoutname null.
        mRoutseq = intent.getIntExtra("mRoutseq",-1) + 1;
        switch (mRoutseq) {
            case 2 : mRoutname = "디핑"; break;
            case 3 : mRoutname = "커팅"; break;
            case 4 : mRoutname = "검사"; break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //널포인터예외처리
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
        // 리더기 설정
        if (myapp.isUseScanner()) {
            try {
                // The device name is filled in on first use so the model check below has something
                // to match.
                if (TextUtils.isEmpty(myapp.getDeviceName())) {
                    myapp.setDeviceName();
                }
                // The lower-cased device name picks the scanner path. An XPDA device with scanner
                // kind XPDA, or a PM90 device with kind PM90, gets this activity stored in the
                // helper's static fields. An XPDA device with any other kind listens for the
                // scanner broadcast action instead.
                if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                    if(myapp.getScannerKind().equals("XPDA")) {
                        MyApp.mXPDAScanner.InitObject();
                        XPDAScannerProcess.mMESMenu1Act = MESMenu1Act.this;
                        XPDAScannerProcess.mActivityName = "mMESMenu1Act";
                    }else{
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("kr.co.mijinsoft.jego1.scanner");
                        registerReceiver(mScannerReceiver, filter);
                    }
                } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                    if(myapp.getScannerKind().equals("PM90")) {
                        PM90ScannerUtill.InitObject();
                        PM90ScannerUtill.mMESMenu1Act = MESMenu1Act.this;
                        PM90ScannerUtill.mActivityName = "mMESMenu1Act";
                    }
                }
            } catch (Exception e) {
            }
        }
    }



    private void initViews() {
        mEdtCode = (EditText) findViewById(R.id.txt_code);
        mEdtPCode = (EditText) findViewById(R.id.txt_pcode);
        mEdtPName = (EditText) findViewById(R.id.txt_pname);
        mEdtPnorm = (EditText) findViewById(R.id.txt_pnorm);
        mEdtQty = (EditText) findViewById(R.id.txt_ordnum);
        mEdtRoutseq = (EditText) findViewById(R.id.txt_routseq);
        mEdtOrddt = (EditText) findViewById(R.id.txt_orddate);
        mEdtOrddt_h = (EditText) findViewById(R.id.txt_ordhour);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("msgwhat", 0)) {
                case MyApp.SCANNER_STATE_CHANGE:
                    intent.getIntExtra("msgarg1", 0);
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    intent.getStringExtra("msgdata");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Entry point for a barcode of the form order_Lseq: "A12_L3" gives order number "A12" and
     * sequence "3", while "A12" alone gives an empty sequence; null input is ignored.
     */
    public void ReadBarCodeData(String barcode) {
        if(barcode == null) return;
        String[] items = barcode.split("_");
        mBarcodeOrderno = items[0];
        mBarcodeOrderseq = items.length > 1 ? items[1].replace("L","") : "";
        // The background query reads the order number back from this field, so it must be set
        // before queryList runs.
        mEdtCode.setText(mBarcodeOrderno);
        queryList();
    }

    /**
     * Looks up one order row off the main thread and stores its values in the activity fields;
     * onPostExecute reads those fields only after doInBackground has finished.
     */
    private void queryList() {
        class LoadTask extends AsyncTask<String, Void, Boolean> {
            @Override
            protected void onPreExecute() {
                mPName = "";
            }

            @Override
            protected Boolean doInBackground(String... arg0) {
                // 주문번호 문자열 이스케이프
                String orderNo = mEdtCode.getText().toString().replace("\\", "\\\\").replace("'", "''");
                // The row must match the current route code, the scanned order number and the
                // app's office code.
                String strSQL = " where b.rout_code='" + mRoutseq + "' AND a.order_no = '"+orderNo+"' AND d.ocode = " + myapp.getOfcCode();
                // With limit 1 the result holds at most the first order by order_no; a null result
                // ends the task with false.
                JSONArray jsonArray = WebUtil.getJSArraySQL("SELECT p.code1 AS prodcode, p.name AS prodname, p.norm AS prodnorm, b.order_qty AS qty, a.order_dt, a.plan_hour_s, plan_hour_e, b.lot_no  , b.midx, b.work_state from prod_order a inner join product_m p on a.code = p.code inner join product_d AS d on (a.code = d.pcode AND d.pcode > 1) LEFT JOIN prod_result AS b ON a.order_no = b.order_no " + strSQL + " order by a.order_no limit 1");
                if (jsonArray == null) return false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        jsonArray.getJSONObject(i);
                        mPCode = jsonArray.getJSONObject(0).getString("prodcode");
                        mPName = jsonArray.getJSONObject(0).getString("prodname");
                        mPNorm = jsonArray.getJSONObject(0).getString("prodnorm");
                        mQty = jsonArray.getJSONObject(0).getString("qty");
                        mLotno = jsonArray.getJSONObject(0).getString("lot_no");
                        // Appending "00" supplies the minutes so onPostExecute can parse the value
                        // with the yyyyMMddHHmm pattern.
                        mOrddt = jsonArray.getJSONObject(0).getString("order_dt") +"00";
                        mOrddt_h_s = jsonArray.getJSONObject(0).getInt("plan_hour_s");
                        mOrddt_h_e = jsonArray.getJSONObject(0).getInt("plan_hour_e");
                        midx = jsonArray.getJSONObject(0).getInt("midx");
                        work_state = jsonArray.getJSONObject(0).getInt("work_state");

                        // A work state of 0 marks the result row as not yet started. The scan
                        // records the current date and timestamp as its start and sets the state
                        // to 1, so a later scan of the same row leaves the start time as it is.
                        if(work_state==0) {
                            long now = System.currentTimeMillis();
                            Date date = new Date(now);
                            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String formatDate = sdfNow.format(date);

                            // The first 10 characters of the yyyy-MM-dd HH:mm:ss stamp are the
                            // date alone, stored in start_dt, while start_dtm takes the full
                            // stamp.
                            String strURL = "UPDATE prod_result AS p SET p.start_dt = '"+formatDate.substring(0,10)+"', p.start_dtm = '"+formatDate+"', p.work_state = 1 WHERE p.midx = "+ midx;
                            WebUtil.getSqlExec(strURL).startsWith("[ok]");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!" + "\n" + e.getMessage());
                        break;
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isTrue) {
                // An empty product name means no row was read, so only a message is shown and the
                // fields keep their earlier values.
                if(mPName=="") {
                    MJToast.Show(getApplicationContext(), "해당 내역이 없습니다.");
                }
                else {
                    mEdtPCode.setText(mPCode);
                    mEdtPName.setText(mPName);
                    mEdtPnorm.setText(mPNorm);
                    mEdtQty.setText(mQty);
                    mEdtRoutseq.setText(mRoutname);
                    String txt_ordhour = String.valueOf(mOrddt_h_s)+"시 ~ "+String.valueOf(mOrddt_h_e)+"시";
                    mEdtOrddt_h.setText(txt_ordhour);
                    // mOrddt was padded with minutes in doInBackground to fit this pattern; a
                    // value that still fails to parse leaves the date field unchanged.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");

                    try {
                        Date date = simpleDateFormat.parse(mOrddt);

                        SimpleDateFormat simpSdfReplacedFormat = new SimpleDateFormat("yyyy년 MM월 dd일");
                        String txt_ordhour2 = simpSdfReplacedFormat.format(date);
                        mEdtOrddt.setText(txt_ordhour2);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        new LoadTask().execute();
    }
}
