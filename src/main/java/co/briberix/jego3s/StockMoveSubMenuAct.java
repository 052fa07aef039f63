/*
 * Shows the stock-move submenu and opens StockMoveEditAct either for a normal move or for a move
 * plan, each behind its own permission key. onCreate inflates the new or old layout, styles the
 * toolbar for the new one, and then registers it as the action bar. onResume re-initialises the
 * device scanner and closes the menu when no employee code is held.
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
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class StockMoveSubMenuAct extends Jego3SAppCompatActivity
{
    private String mScannerKind = ""; //스캐너 종류
    private SharedPreferences mSharePref;
    private MyApp myapp;
    private Toolbar mTopToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        myapp = (MyApp)this.getApplication();
        // The toolbar lookups below read from whichever layout is inflated here.
        if(myapp.isUseNewLayOut) {
            setContentView(R.layout.stock_move_submenu_new);
        }else {
            setContentView(R.layout.stock_move_submenu);
        }

        myapp = (MyApp)this.getApplication();
        if(myapp.isUseNewLayOut){
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - 재고이동");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Registered after the styling above, so the new-layout logo and title are already set
        // when it becomes the action bar.
        setSupportActionBar(toolbar);
        Boolean auth1 =myapp.newAuthz.GetValue("StockMoveManageUC",1);

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses mSharePref and myapp set in onCreate, which runs before the first onResume.
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // Only the first device-name match is tried, and only when the configured scanner kind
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

        if(myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())){
            finish();
        }
    }

    public void mOnClick(View v) {

       switch (v.getId()) {
            case R.id.btn_query1: //재고이동
                // Both buttons start the same StockMoveEditAct and differ only in the permission
                // key checked and the is_planmode extra: false here, true for the plan button.
                if (!myapp.newAuthz.GetValue("StockMoveManageUC", 1)) {
                    MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
                } else {
                    Intent i = new Intent(getApplicationContext(), StockMoveEditAct.class);
                    i.putExtra("is_planmode", false);  // 일반 이동 모드
                    startActivity(i);
                }
                break;
            case R.id.btn_query2: //재고이동계획
                if (!myapp.newAuthz.GetValue("StockMovePlanManageUC", 1)) {
                    MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
                } else {
                    Intent i = new Intent(getApplicationContext(), StockMoveEditAct.class);
                    i.putExtra("is_planmode", true);  // 계획저장으로 저장하기 위해...
                    startActivity(i);
                }
                break;
        }

    }
}
