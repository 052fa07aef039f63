/*
 * Shows the sales-report submenu and opens one report screen per button, after checking the
 * signed-in user's permission for that report through myapp.newAuthz. onCreate sets up the toolbar
 * once the layout is inflated. onResume closes the screen when the application holds no employee
 * code. mOnClick turns a button id into an Intent for the matching report activity, or into a
 * toast when the permission check fails.
 */
package co.briberix.jego3s;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class SgListSubMenuAct extends Jego3SAppCompatActivity
{
    private String mScannerKind = ""; //스캐너 종류
    private SharedPreferences mSharePref;
    private MyApp myapp;
    private Toolbar mTopToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_list_submenu_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is registered here for both layouts; when the new-layout flag is set it is
        // styled below and registered a second time, so the logo and title take effect.
        setSupportActionBar(toolbar);

        myapp = (MyApp)this.getApplication();

        if(myapp.isUseNewLayOut){
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - 실적조회");

            setSupportActionBar(mTopToolbar);
        }

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    public void onResume() {     //로그인 여부 체크
        // Runs on every return to the screen, so a session whose employee code is null or empty
        // closes this menu instead of leaving reports reachable.
        super.onResume();

        myapp = (MyApp)this.getApplication();
        if(myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())){
            finish();
        }
    }

    public void mOnClick(View v) {
        // Stays null for a denied permission or an id not listed below, and the null check after
        // the switch then skips startActivity.
        Intent i = null;
        switch (v.getId()) {
            case R.id.btn_query1: //총판별실적조회
                // Each case follows the same pattern: a false result from GetValue for that
                // report's key shows a message and leaves the Intent null.
                if(!myapp.newAuthz.GetValue("SoleReportUC",0)){
                    MJToast.Show(getApplicationContext(),"총판별 매출실적 조회 권한이 없습니다.");
                }else{
                    i = new Intent(getApplicationContext(), SoleReportAct.class);
                }
                break;
            case R.id.btn_query2: //대리점별실적조회
                if(!myapp.newAuthz.GetValue("AgencyReportUC",0)){
                    MJToast.Show(getApplicationContext(),"대리점별 매출실적 조회 권한이 없습니다.");
                }else{
                    i = new Intent(getApplicationContext(), AgencyReportAct.class);
                }
                break;
            case R.id.btn_query3: //거래처별실적조회
                if(!myapp.newAuthz.GetValue("CustReportUC",0)){
                    MJToast.Show(getApplicationContext(),"거래처별 매출실적 조회 권한이 없습니다.");
                }else{
                    i = new Intent(getApplicationContext(), CustReportAct.class);
                }
                break;
            case R.id.btn_query4: //품목별실적조회
                if(!myapp.newAuthz.GetValue("ProdReportUC",0)){
                    MJToast.Show(getApplicationContext(),"품목별 매출실적 조회 권한이 없습니다.");
                }else{
                    i = new Intent(getApplicationContext(), ProductReportAct.class);
                }
                break;
            case R.id.btn_query5: //미수현황
                if(!myapp.newAuthz.GetValue("MisuReportUC",0)){
                    MJToast.Show(getApplicationContext(),"미수현황 조회 권한이 없습니다.");
                }else{
                    i = new Intent(getApplicationContext(), MisuReportAct.class);
                }
                break;
            case R.id.btn_query6: //최종재고현황
                if(!myapp.newAuthz.GetValue("StockFinalReportUC",0)){
                    MJToast.Show(getApplicationContext(),"최종재고현황 조회 권한이 없습니다.");
                }else{
                    i = new Intent(getApplicationContext(), StockFinalReportAct.class);
                }
                break;
        }
        if (i == null)
            return;

        startActivity(i);
    }
}
