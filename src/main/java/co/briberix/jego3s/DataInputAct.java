/*
 * Edits a single value on its own screen. The caller passes a label, a starting value, and either
 * an explicit input type or a data-type flag. It gets the edited text back as newdataval with
 * RESULT_OK, or RESULT_CANCELED with no data. While the screen is in front, barcode scans from the
 * configured scanner kind are written into the field. The XPDA, PM500 and PM90 helpers get a
 * static reference to this activity in onResume. Any other kind is received through a broadcast
 * receiver that onResume registers and onPause unregisters under the same condition.
 */
package co.briberix.jego3s;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.xpda.XPDAScannerProcess;

/**
 * 항목 하나 입력 (dataname, dataval, datatype, inputtype → newdataval)
 */
public class DataInputAct extends Jego3SAppCompatActivity {

    private MyApp myapp;
    private EditText mEdtData;
    private String mScannerKind = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_input);
        myapp = (MyApp) getApplication();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The scanner kind is read once here, so onResume and onPause branch on the same value for
        // the whole life of the screen.
        mScannerKind = pref.getString("scaner_kind", "none");

        Intent intent = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitleMarginStart(50);
        toolbar.setTitle(" - " + intent.getStringExtra("dataname") + " 입력");
        setSupportActionBar(toolbar);

        mEdtData = (EditText) findViewById(R.id.edt_data);
        int inputType = intent.getIntExtra("inputtype", 0);
        // An explicit inputtype extra wins. Otherwise datatype 'N' allows signed decimal numbers,
        // and any other datatype keeps the layout's own input type.
        if (inputType != 0) {
            mEdtData.setInputType(inputType);
        } else if (intent.getCharExtra("datatype", 'S') == 'N') { // 숫자
            mEdtData.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        String dataVal = intent.getStringExtra("dataval");
        if (dataVal != null) {
            mEdtData.setText(dataVal);
            // Places the cursor after the preset text so that typing continues at its end.
            mEdtData.setSelection(dataVal.length());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myapp.isUseScanner()) {
            try {
                if (mScannerKind.equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    XPDAScannerProcess.mDataInputAct = this;
                    XPDAScannerProcess.mActivityName = "mDataInputAct";
                } else if (mScannerKind.equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mDataInputAct = this;
                    PM500ScannerUtill.mActivityName = "mDataInputAct";
                } else if (mScannerKind.equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mDataInputAct = this;
                    PM90ScannerUtill.mActivityName = "mDataInputAct";
                } else {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, intentFilter);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myapp.isUseScanner()) {
            // Mirrors the branch in onResume: only the broadcast path registered mScannerReceiver,
            // so only that path unregisters it here.
            if (!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM500") && !mScannerKind.equals("PM90")) unregisterReceiver(mScannerReceiver);
        }
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only barcode-read messages are handled; other msgwhat values and a missing msgdata
            // are ignored.
            if (intent.getIntExtra("msgwhat", 0) == MyApp.SCANNER_BARCODE_READ) {
                String data = intent.getStringExtra("msgdata");
                if (data != null) ReadBarCodeData(data);
            }
        }
    };

    /**
     * Replaces the whole field with the scanned text, so a scan overwrites rather than appends,
     * and moves the cursor to the end.
     */
    public void ReadBarCodeData(String data) {
        mEdtData.setText(data);
        mEdtData.setSelection(data.length());
    }

    /**
     * Handles the OK and cancel buttons. OK returns whatever is in the field, including an empty
     * string.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                Intent intent = new Intent();
                intent.putExtra("newdataval", mEdtData.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
