/*
 * Shows the stock-inquiry submenu and opens one of three stock list screens from mOnClick.
 * onCreate picks the new or old layout from myapp.isUseNewLayOut and hides the second button when
 * ProductIOReportUC is not granted. It also wires the RelativeLayoutJegoNow row to the expiration
 * stock report. onResume re-initialises the device scanner and closes the menu when no employee
 * code is held.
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
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Expiration.ExpriationStockReportActivity;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class    StockListSubMenuAct extends Jego3SAppCompatActivity
{
    private String mScannerKind = ""; //스캐너 종류
    private SharedPreferences mSharePref;
    private MyApp myapp;
    private Toolbar mTopToolbar;
    private RelativeLayout RelativeLayoutJegoNow;
    private ImageView mbtnQuery2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        myapp = (MyApp)this.getApplication();
        // The layout must be set before any findViewById below, because the toolbar and buttons
        // come from whichever layout is inflated here.
        if(myapp.isUseNewLayOut) {
            setContentView(R.layout.stock_list_submenu_new);
        }else {
            setContentView(R.layout.stock_list_submenu);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Registered for both layouts; the new-layout branch then styles it and registers it
        // again.
        setSupportActionBar(toolbar);

        myapp = (MyApp)this.getApplication();

        if(myapp.isUseNewLayOut){
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);

            mTopToolbar.setTitle(" - 재고조회");
            setSupportActionBar(mTopToolbar);
        }

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mbtnQuery2 = (ImageView) findViewById(R.id.btn_query2);
        // The button is hidden rather than checked on click, so mOnClick opens StockList2Act
        // without a permission check of its own.
        if(!myapp.newAuthz.GetValue("ProductIOReportUC",0)){
            mbtnQuery2.setVisibility(View.GONE);
        }
        RelativeLayoutJegoNow = (RelativeLayout) findViewById(R.id.RelativeLayoutJegoNow);
        if(myapp.getAddonExpriation()){
            RelativeLayoutJegoNow.setVisibility(View.GONE);
        }else{
            RelativeLayoutJegoNow.setVisibility(View.GONE);
        }

        RelativeLayoutJegoNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(StockListSubMenuAct.this, ExpriationStockReportActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        myapp = (MyApp)this.getApplication();

        // mSharePref was set in onCreate, which runs before onResume, so it is non-null here.
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // Only the first device-name substring that matches is tried, and its scanner is
        // initialised only when the configured scanner kind names the same model.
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

        // Ends the menu when the application holds no employee code, whether null or empty.
        if(myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())){
            finish();
        }

    }

    public void mOnClick(View v) {
        // Stays null for an id outside the three cases, and the method then returns without
        // starting anything.
        Intent i = null;
        switch (v.getId()) {
            case R.id.btn_query1: //재고조회
                i = new Intent(getApplicationContext(), StockListAct.class);
                break;
            case R.id.btn_query2: //기간별 재고조회
                i = new Intent(getApplicationContext(), StockList2Act.class);
                break;
            case R.id.btn_query3: //Tag 기준 재고조회
                 i = new Intent(getApplicationContext(), StockList3Act.class);
                break;
        }
        if (i == null)
            return;
        startActivity(i);
    }
}
