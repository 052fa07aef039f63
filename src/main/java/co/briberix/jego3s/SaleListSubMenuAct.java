/*
 * Menu screen for transaction queries that works in two modes taken from the "bizmode" intent
 * extra: mode 0 is purchase query and any other value is sales query. initGetIntent, called from
 * onCreate after the layout is set, sets the title, hides the buttons that do not apply to the
 * mode and styles the toolbar for the new layout. mOnClick starts the matching list activity and
 * passes the mode on. onResume re-initialises the device scanner and closes the screen when no
 * employee code is set.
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
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class SaleListSubMenuAct extends Jego3SAppCompatActivity {
    private MyApp myapp;
    /**
     * Defaults to 1 (sales) when the intent carries no "bizmode" extra.
     */
    private int mBizMode = 1;

    private Toolbar mTopToolbar;
    private SharedPreferences mSharePref;
    private LinearLayout mLine1;
    private String mScannerKind = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myapp = (MyApp) getApplication();
        // The layout must be set before initGetIntent, which looks up the toolbar and buttons in
        // it.
        if (myapp.isUseNewLayOut) {
            setContentView(R.layout.sale_list_submenu_new);
        } else {
            setContentView(R.layout.sale_list_submenu);
        }

        if (!initGetIntent()) {
            finish();
            return;
        }

        // The toolbar has already been given its logo and title styling in initGetIntent when it
        // becomes the action bar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    public void onResume(){
        super.onResume();
        myapp = (MyApp) getApplication();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind","none");
        // Any exception during scanner setup is swallowed, so a scanner failure never stops the
        // menu from showing.
        if (myapp.isUseScanner()) {
            try {
                // Fills in the device name first when it is empty, so the checks below have a name
                // to test.
                if (TextUtils.isEmpty(myapp.getDeviceName())){
                    myapp.setDeviceName();
                }
                if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                    if (myapp.getScannerKind().equals("XPDA")) {
                        MyApp.mXPDAScanner.InitObject();
                    }
                } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                    if (myapp.getScannerKind().equals("PM500")) {
                        PM500ScannerUtill.InitObject();
                    }
                }
            }
            catch (Exception ignored){

            }
        }

        // Without an employee code the screen is closed.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    private boolean initGetIntent(){
        myapp = (MyApp) getApplication();
        if (myapp.isUseNewLayOut){
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }

        Intent intent = getIntent();
        mBizMode = intent.getIntExtra("bizmode", 1);
        // Purchase mode also needs the "(GV)BuyPriceShow" permission. Without it a message is
        // shown and finish() is requested.
        if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
            MJToast.Show(getApplicationContext(),"현재 로그인 사용자는 CS프로그램의 매입가 숨김 설정으로 매입조회를 사용하실 수 없습니다.\n관리자에게 문의해주십시오.");
            finish();
        }

        // Purchase mode hides query buttons 3, 4 and 6, so btn_query5 is the only way it reaches
        // SaleList4Act.
        if (mBizMode == 0) {
            this.setTitle(this.getTitle() + " - 매입조회");
            ((ImageView) findViewById(R.id.btn_query3)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.btn_query4)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.btn_query6)).setVisibility(View.GONE);

            if (myapp.isUseNewLayOut){
                mTopToolbar.setTitle(" - 매입조회");

                // Only the new layout has its first button row re-laid out with 4-pixel margins in
                // purchase mode.
                mLine1 = (LinearLayout) this.findViewById(R.id.main_line1);
                LinearLayout.LayoutParams param_sub_top_dept = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param_sub_top_dept.setMargins(4, 4, 4, 4);
                mLine1.setLayoutParams(param_sub_top_dept);
            }

        } else {
            // Sales mode hides btn_query5 and uses btn_query4 for SaleList4Act; the old layout
            // also hides btn_empty.
            this.setTitle(this.getTitle() + " - 매출조회");
            ((ImageView) findViewById(R.id.btn_query5)).setVisibility(View.GONE);

            if (myapp.isUseNewLayOut){
                mTopToolbar.setTitle(" - 매출조회");
            }
            else {
                ((ImageView) findViewById(R.id.btn_empty)).setVisibility(View.GONE);
            }
        }

        return true;
    }

    /**
     * Each query button maps to one activity and forwards mBizMode so the list opens in the same
     * mode.
     */
    public void mOnClick(final View view) {
        Intent intent = null;

        switch(view.getId()) {
            case R.id.btn_query1:
                intent = new Intent(getApplicationContext(), SaleListAct.class);
                intent.putExtra("bizmode", mBizMode);
                break;
            case R.id.btn_query2:
                intent = new Intent(getApplicationContext(), SaleList2Act.class);
                intent.putExtra("bizmode", mBizMode);
                break;
            case R.id.btn_query3:
                intent = new Intent(getApplicationContext(), SaleList3Act.class);
                intent.putExtra("bizmode", mBizMode);
                break;
            case R.id.btn_query4:
            // Both ids open the same activity; which of the two is visible depends on the mode.
            case R.id.btn_query5:
                intent = new Intent(getApplicationContext(), SaleList4Act.class);
                intent.putExtra("bizmode", mBizMode);
                break;
            case R.id.btn_query6:
                // The tax invoice list needs the "SaleTaxManageUC" permission. Without it only a
                // toast is shown, and intent stays null.
                if (!myapp.newAuthz.GetValue("SaleTaxManageUC", 0)) {
                    MJToast.Show(getApplicationContext(),"매출세금계산서 발행 조회 권한이 없습니다.");
                    break;
                }
                intent = new Intent(getApplicationContext(), TaxListAct.class);
                break;
        }
        // A null intent, from a failed permission check or an unknown id, means nothing is
        // started.
        if (intent == null)
            return;

        startActivity(intent);
    }
}
