/*
 * Records one stock adjustment for a product and warehouse passed in by the calling screen, and
 * hands the entered quantity back to it. onCreate inflates the layout, finds the views and then
 * fills them from the Intent extras. A save click checks the edit permission, a non-zero quantity
 * and the closing month. SaveTask then writes a row to stock_edit and adds the quantity to
 * stock_current on a background thread through WebUtil. On success the result Intent carries pcode
 * and the quantity; on failure the server reply is shown in a dialog.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StockEditAct extends Jego3SAppCompatActivity
{
    private SharedPreferences mSharePref;
    private String mScannerKind = ""; //스캔 모드
    private MyApp myapp;
    private Toolbar mTopToolbar;

    //전 Activity에서 전달된 값
    private String pcode="",pname="",code1="",ocode="",scode="",scodename="";
    /**
     * Defaults to 0 when the caller sends no buyprice extra, and is shown through getWonFormat as
     * the starting unit price.
     */
    private Double buyprice;
    private char saveMode = ' ';

    private EditText mEdttReason;
    private EditText mTxtPcode, mTxtPname, mTxtScode;
    private EditText mEdtPiceQnt,mEdtBuyprice;
    private TextView mTxtDate;

    /**
     * Created once in initActivityCommon and shared by SaveTask, which shows it before the request
     * and dismisses it after the result.
     */
    private ProgressDialog mProgDiag;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_edit_new);
        initActivityCommon();

        // initActivityCommon must come first, because it sets myapp and the view fields that
        // initGetIntent writes the extras into.
        if (!initGetIntent())
            finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        myapp = (MyApp) this.getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // Scanner objects are set up again on each resume. Only the first device-name match (xpda,
        // pm500, pm90, compared in lower case) is tried, and only when the configured scanner kind
        // names the same model.
        if(myapp.isUseScanner()){
            /********************USE Scanner*****************************/
            if(myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if(myapp.getScannerKind().equals("XPDA")){
                    MyApp.mXPDAScanner.InitObject();
                }
            }
            else if(myapp.getDeviceName().toLowerCase().contains("pm500")){
                if(myapp.getScannerKind().equals("PM500")){
                    PM500ScannerUtill.InitObject();
                }
            }
            else if(myapp.getDeviceName().toLowerCase().contains("pm90")){
                if(myapp.getScannerKind().equals("PM90")){
                    PM90ScannerUtill.InitObject();
                }
            }
        }

        // A null or empty employee code closes the screen, because the save writes that code as
        // creator and updater.
        if(myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())){
            finish();
        }
    }

    private void initActivityCommon()
    {
        myapp = (MyApp) this.getApplication();

        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    private void initViews()
    {
        // The date starts as today in yyyy-MM-dd, the same pattern that the closing-month check
        // and callDatePicker parse.
        String strDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        mTxtDate = (TextView) findViewById(R.id.txt_date);
        mTxtDate.setText(strDate);

        mTxtPcode = (EditText) findViewById(R.id.txt_pcode);
        mTxtPname = (EditText) findViewById(R.id.txt_pname);
        mTxtScode = (EditText) findViewById(R.id.txt_scode);

        mEdtPiceQnt = (EditText) findViewById(R.id.txt_piceqnt);
        mEdtPiceQnt.requestFocus();
        mEdtBuyprice = (EditText) findViewById(R.id.txt_buyprice);
        mEdttReason = (EditText) findViewById(R.id.txt_reason);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(myapp.isUseNewLayOut){
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - 재고 수정");

            setSupportActionBar(mTopToolbar);
        }
    }

    private boolean initGetIntent()
    {
        Intent i = getIntent();
        pcode = i.getStringExtra("pcode"); // pcode is used
        code1 = i.getStringExtra("code1"); // 관리용표기 is display
        pname =  i.getStringExtra("pname");
        ocode =  i.getStringExtra("ocode");
        scode =  i.getStringExtra("scode");
        scodename =  i.getStringExtra("scodename");
        buyprice =  i.getDoubleExtra("buyprice",0);
        saveMode = i.getCharExtra("saveMode", ' ');

        mTxtPcode.setText(code1);
        mTxtPname.setText(pname);
        mTxtScode.setText(scodename);
        mEdtBuyprice.setText(myapp.getWonFormat(buyprice));// 구매단가기본값 생략시 0

        return true;
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save: //등록, 수정
                if(!myapp.newAuthz.GetValue("StockDailyEditListReportUC",1)){
                    MJToast.Show(getApplicationContext(),"권한이 없습니다.");
                }else{

                    // Only an empty field or the exact text 0 is rejected here; any other text
                    // goes on to be parsed by SaveTask.
                    if (mEdtPiceQnt.getText().toString().equals("")||mEdtPiceQnt.getText().toString().equals("0")) {
                        MJToast.Show(getApplicationContext(),"수량을 확인해주세요.");
                    }else {
                        //이전 전표 수정 mLastBeginMonth
                        if (!myapp.getLastBeginMonth().equals("")) {    // 마감일자가 있는 경우 입력일자 확인
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            Date D1 = null,D2 = null;
                            try {
                                D1 = df.parse(mTxtDate.getText().toString());
                                D2 = df.parse(myapp.getLastBeginMonth());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (D1.compareTo(D2) <= 0) { //D1이 마감일 이전인 경우 수정 못함
                                MJToast.Show(getApplicationContext(),"마감된 월이기 때문에 전표를 변경, 등록 및 삭제할 수 없습니다.");
                                // Leaving the switch here skips SaveTask; a date equal to the
                                // closing date also lands here, because the test is <= 0.
                                break;
                            }
                        }
                        new SaveTask().execute();
                    }
                }
            break;
            case R.id.txt_date: //날짜 선택
                callDatePicker(mTxtDate);
                break;
        }
    }

    private class SaveTask extends AsyncTask<String, Void, String>
    {
        /**
         * These field initializers run when SaveTask is constructed in mOnClick on the UI thread.
         * The view values are therefore captured before doInBackground starts, and later edits do
         * not change this save.
         */
        String mdate = mTxtDate.getText().toString();
        double mbuyprice = ViewUtil.parseDouble(mEdtBuyprice,myapp.getPriDecNum());
        double mpiceqnt = ViewUtil.parseDouble(mEdtPiceQnt,myapp.getPriDecNum()); ;
        String mreason = mEdttReason.getText().toString();
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // 전표저장 및 재고 수정
            // 문자열 값은 SQL 문자열에 들어가므로 작은따옴표를 이스케이프
            String ret = WebUtil.getSqlExec("INSERT INTO stock_edit (dealdate, ocode, scode, pcode, qty, price, remarks, data_created, data_creator, data_updater) " +
                                        "VALUES (" + sqlText(mdate) + " , " + sqlText(ocode) + " , " + sqlText(scode) + " , " + sqlText(pcode) + " , " + mpiceqnt + " , " + mbuyprice + " , " + sqlText(mreason) + " , now() , " + myapp.getEmpCode() + " , " + myapp.getEmpCode() + ")");
            // The stock_current change is attempted only when the stock_edit insert reply starts
            // with [ok]; otherwise that reply is returned unchanged and shown in the failure
            // dialog.
            if(ret.startsWith("[ok]")) {
                org.json.JSONArray jsArrSQL = WebUtil.getJSArraySQL("SELECT qty FROM stock_current WHERE pcode = " + sqlText(pcode)
                        + " AND ocode = " + sqlText(ocode) + " AND scode = " + sqlText(scode));
                // 기존 재고테이블에 존재하면 해당창고,품목으로 수정
                int prevStkCnt = jsArrSQL != null ? 1 : 0;
                // 기존 재고 테이블에도 존재하지 않는 품목은 새로 저장
                String updType = (prevStkCnt > 0) ? "UPDATE stock_current SET qty = qty+" + mpiceqnt + " WHERE pcode = " + sqlText(pcode) + " AND ocode = " + sqlText(ocode) + " AND scode = " + sqlText(scode) :
                        "INSERT INTO stock_current(pcode, ocode, scode, qty) VALUES (" + sqlText(pcode) + "," + sqlText(ocode) + "," + sqlText(scode) + "," + mpiceqnt + ")";
                // A non-null query result selects the UPDATE, which adds to the stored qty, so a
                // stored 10 and an entry of 3 give 13; a null result selects the INSERT. ret takes
                // this second reply, so onPostExecute reports success only when both statements
                // answered [ok].
                ret = WebUtil.getSqlExec(updType);

                if(ret.startsWith("[ok]")) {

                }
            }
            return ret;
        }
        @Override protected  void onPostExecute(String result) {
            // The progress dialog is dismissed in finally, so it closes whether the save
            // succeeded, failed, or the dialog code threw.
            try {
                if (result.startsWith("[ok]")) {
                    succedSave();
                } else {
                    AlertDialog.Builder ab = new AlertDialog.Builder(StockEditAct.this);
                    ab.setTitle("처리실패").setMessage(result).setPositiveButton("확인", null).show();
                }
            } finally {
                if (mProgDiag!=null && mProgDiag.isShowing()) mProgDiag.dismiss();
            }
        }
    }

    /**
     * Wraps a value as an SQL string literal by doubling each single quote, so it's becomes
     * 'it''s'; null becomes the bare word NULL.
     */
    private static String sqlText(String value)
    {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    /**
     * Hides the keyboard for the three input fields, then returns pcode and the re-parsed quantity
     * to the caller with RESULT_OK and closes the screen.
     */
    private void succedSave()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtPiceQnt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEdtBuyprice.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEdttReason.getWindowToken(), 0);
        Intent intent = new Intent(); // 돌려줄 결과를 담는 Intent
        intent.putExtra("pcode", pcode);
        intent.putExtra("piceqnt", ViewUtil.parseDouble(mEdtPiceQnt,myapp.getPriDecNum()));
        setResult(RESULT_OK, intent); // Result에 결과를 담아 setResult를 호출한다.
        finish();
    }

    //날짜선택
    private TextView mTxtClickedDate;
    /**
     * Reads the year, month and day from fixed positions of yyyy-MM-dd text, so the text must keep
     * that exact shape. The month is lowered by one because DatePickerDialog counts months from 0,
     * so 03 becomes 2. The view is kept in mTxtClickedDate for the listener.
     */
    private void callDatePicker(TextView edt) {
        String date = edt.getText().toString();
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7)) - 1;
        int day = Integer.parseInt(date.substring(8, 10));
        mTxtClickedDate = edt;
        new DatePickerDialog(this, mDateSetListener, year, month, day).show();
    }

    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is 0-based, so 1 is added back and each part is zero-padded; month 2 and
            // day 5 give -03-05.
            String strDate = String.format("%04d-%02d-%02d", year,
                    (monthOfYear + 1), dayOfMonth);
            mTxtClickedDate.setText(strDate);
        }
    };
}
