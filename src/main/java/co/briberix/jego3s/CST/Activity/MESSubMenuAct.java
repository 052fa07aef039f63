/*
 * Lets the user pick one of three process routes and then either scan a barcode or enter results
 * for that route. onCreate binds the views and preselects the route from the launching intent. It
 * also sets the app's scanner kind from the device name and turns the scanner on;
 * MESMenu1Act.onResume checks both to choose its scanner path. Both buttons share one click
 * listener, which reads the checked radio button as a 1-based route number, checks access through
 * newAuthz and starts the matching screen.
 */
package co.briberix.jego3s.CST.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class MESSubMenuAct extends Jego3SAppCompatActivity {
    private SharedPreferences mSharePref;
    private RadioGroup mRgrproutseq;
    private RadioButton mRbtn1;
    private RadioButton mRbtn2;
    private RadioButton mRbtn3;
    private Button ButtonBarcodeScan;
    private Button ButtonAddResult;
    private Button mbtn1;
    private Button mbtn2;
    private Button mbtn3;
    private MyApp myapp;
    private Toolbar mTopToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mes_submenu_new);
        myapp = (MyApp) getApplication();
        if (myapp.isUseNewLayOut)
        {
            mTopToolbar = findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - MES");
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        myapp.newAuthz.GetValue("StockMoveManageUC", 1);
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mRgrproutseq = (RadioGroup) findViewById(R.id.rgrp_routseq);
        mRbtn1 = (RadioButton) findViewById(R.id.rbtn_deeping);
        mRbtn2 = (RadioButton) findViewById(R.id.rbtn_cutting);
        mRbtn3 = (RadioButton) findViewById(R.id.rbtn_test);
        mbtn1 = (Button) findViewById(R.id.btn_deeping);
        mbtn2 = (Button) findViewById(R.id.btn_cutting);
        mbtn3 = (Button) findViewById(R.id.btn_test);
        ButtonBarcodeScan = (Button) findViewById(R.id.ButtonBarcodeScan);
        ButtonAddResult = (Button) findViewById(R.id.ButtonAddResult);

        ButtonBarcodeScan.setOnClickListener(mOnClick);
        ButtonAddResult.setOnClickListener(mOnClick);

        // Route numbers 1 to 3 check the first, second or third option; a missing extra defaults
        // to 1, and any other value checks nothing here.
        int routseq = getIntent().getIntExtra("routseq",1);
        switch(routseq) {
            case 1: mRbtn1.setChecked(true); break;
            case 2: mRbtn2.setChecked(true); break;
            case 3: mRbtn3.setChecked(true); break;
        }
        // PM90 devices use the PM90 scanner kind and every other device uses XPDA; the kind is
        // written only when it differs from the stored one.
        if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
            if (!myapp.getScannerKind().equals("PM90"))
                myapp.setScanerKind("PM90");
        } else if (!myapp.getScannerKind().equals("XPDA")) {
            myapp.setScanerKind("XPDA");
        }
        if (!myapp.isUseScanner()) { // 리더기설정
            myapp.setUseScanner(true);
        }
    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The route number is the checked button's position in the group plus 1, which holds
            // only while the three buttons are direct children in route order. With nothing
            // checked, the lookup gives null, indexOfChild returns -1 and the route becomes 0.
            int routseq = mRgrproutseq.indexOfChild(findViewById(mRgrproutseq.getCheckedRadioButtonId()))+1;
            switch(v.getId()) {
                case R.id.ButtonBarcodeScan: {
                    // A false value from newAuthz.GetValue blocks the screen with a no-permission
                    // toast.
                    boolean isClosedBySvrEnv = myapp.newAuthz.GetValue("", 1);
                    if (!isClosedBySvrEnv) {
                        MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MESMenu1Act.class);
                        // MESMenu1Act adds 1 to this value, turning routes 1 to 3 into route codes
                        // 2 to 4.
                        intent.putExtra("mRoutseq", routseq);
                        startActivityForResult(intent, 0);
                    }
                    break;
                }
                case R.id.ButtonAddResult: {
                    boolean isClosedBySvrEnv = myapp.newAuthz.GetValue("", 1);
                    if (!isClosedBySvrEnv) {
                        MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
                    } else {
                        // Each route opens its own result screen and passes the 1-based route
                        // number unchanged; route 0 matches no case, so nothing opens.
                        switch(routseq) {
                            case 1 : {
                                Intent intent = new Intent(getApplicationContext(), MESMenu2Act.class);
                                intent.putExtra("mRoutseq", routseq);    // 딥핑 Menu2Act로 이동
                                startActivity(intent);
                                break;
                            }
                            case 2 : {
                                Intent intent = new Intent(getApplicationContext(), MESMenu2_2Act.class);
                                intent.putExtra("mRoutseq", routseq);    // 커팅 Menu2_2Act로 이동
                                startActivity(intent);
                                break;
                            }
                            case 3 : {
                                Intent intent = new Intent(getApplicationContext(), MESMenu2_3Act.class);
                                intent.putExtra("mRoutseq", routseq);    // 검사 Menu2_3Act로 이동
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

}
