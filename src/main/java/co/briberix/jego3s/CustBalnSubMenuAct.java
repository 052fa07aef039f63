/*
 * Shows a two-button submenu for customer balance queries, in one of two modes taken from the
 * launching intent. onCreate picks the new or old layout, then initGetIntent reads bizmode and
 * sets the titles and, for mode 0, the button images. onResume sets up a matching scanner and
 * closes the screen when no employee code is set. Each button opens a query screen and passes the
 * same mode on.
 */
package co.briberix.jego3s;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class CustBalnSubMenuAct extends Jego3SAppCompatActivity {

    private int mBizMode = 1;
    private SharedPreferences mSharePref;
    private String mScannerKind = "";

    private MyApp myapp;

    private Toolbar mTopToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.cust_baln_submenu);



        // The layout set here replaces the one set just above, choosing the new variant when the
        // app flag isUseNewLayOut is on.
        if (((MyApp) getApplication()).isUseNewLayOut) {
            setContentView(R.layout.cust_baln_submenu_new);
        } else {
            setContentView(R.layout.cust_baln_submenu);

        }


        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());



        // Runs after setContentView because it looks up the toolbar and button views in the chosen
        // layout.
        boolean chk = initGetIntent();

        if (chk == false) {


            this.finish();

            return;
        }

        // The toolbar becomes the action bar only after initGetIntent has styled it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    }

    @Override
    public void onResume() {

        super.onResume();

        myapp = (MyApp) getApplication();
        mScannerKind = mSharePref.getString("scaner_kind","none");

        // Scanner setup repeats on each resume: the lowercased device name is checked for xpda,
        // pm500, then pm90, and setup runs only on an exact kind match.
        if (myapp.isUseScanner()) {
            String deviceName = myapp.getDeviceName();
            if(deviceName.toLowerCase().contains("xpda")) {
                if(myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject() ;
                }
            } else if(deviceName.toLowerCase().contains("pm500")) {
                if(myapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject() ;
                }
            } else if(deviceName.toLowerCase().contains("pm90")) {
                if(myapp.getScannerKind().equals("PM90")) {

                    PM90ScannerUtill.InitObject() ;
                }
            }
        }

        // A null or empty employee code ends the screen on every resume, so it cannot stay open
        // without an employee code.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {

            finish();

        }
    }


    private boolean initGetIntent() {

        myapp = (MyApp) getApplication();

        // mTopToolbar is assigned only for the new layout, and every later use of it sits behind
        // the same flag.
        if (myapp.isUseNewLayOut) {

            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }

        // 입력값중 임시입력값 불러오기
        Intent myInt = getIntent();

        boolean isGetParamOK = false;

        mBizMode = myInt.getIntExtra("bizmode", 1);

        // Mode 0 is the unpaid-payables view, so its title and both button images change; any
        // other mode, including the default 1, keeps the layout's images and takes the receivables
        // title.
        if (mBizMode == 0) {
            setTitle(getTitle() + " - 미불조회");

            if (myapp.isUseNewLayOut) {
                mTopToolbar.setTitle(" - 미불조회");

            }



            if (myapp.isUseNewLayOut) {
                ImageView mBtn1 = (ImageView) findViewById(R.id.btn_query1);
                mBtn1.setImageResource(R.drawable.img_mibul_list_new);

                ImageView mBtn2 = (ImageView) findViewById(R.id.btn_query2);
                mBtn2.setImageResource(R.drawable.img_buy_ledger_new);
            } else {
                ImageView mBtn1 = (ImageView) findViewById(R.id.btn_query1);
                mBtn1.setImageResource(R.drawable.img_mibul_list);

                ImageView mBtn2 = (ImageView) findViewById(R.id.btn_query2);
                mBtn2.setImageResource(R.drawable.img_buy_ledger);
            }


        } else {
            setTitle(getTitle() + " - 미수조회");

            if (myapp.isUseNewLayOut) {
                mTopToolbar.setTitle(" - 미수조회");

            }
        }


        // Every path reaches here, so the method returns true once the views are set.
        isGetParamOK = true;

        return isGetParamOK;
    }

    public void mOnClick(View v) {

        Intent intent = null;

        // Both buttons forward mBizMode to their query screen; any other view leaves intent null,
        // and nothing starts.
        switch (v.getId()) {

            case R.id.btn_query1:
                intent = new Intent(getApplicationContext(), CustBalnAct.class);
                intent.putExtra("bizmode", mBizMode);
                break;

            case R.id.btn_query2:
                intent = new Intent(getApplicationContext(), CustBaln2Act.class);
                intent.putExtra("bizmode", mBizMode);
                break;



        }


        if (intent == null) {
            return;
        }

        startActivity(intent);
    }

}
