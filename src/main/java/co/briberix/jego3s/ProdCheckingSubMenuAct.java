/*
 * Shows a product-checking menu whose four buttons each open ProdCheckingAct with a different
 * call_type extra, from 0 to 3. On every resume, if the app uses a scanner, it re-initialises the
 * scanner named by the scaner_kind preference. It also closes itself if no employee code is set.
 */
package co.briberix.jego3s;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class ProdCheckingSubMenuAct extends Jego3SAppCompatActivity {
    private Toolbar mTopToolbar;

    private MyApp myapp;

    private String mScannerKind = "";
    private SharedPreferences mSharePref;
    private ProgressDialog mProgDiag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_checking_sub_menu);

        // A false return closes the activity before the action bar is set up.
        if (!initGetIntent()) {
            finish();
            return;
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    }

    @Override
    public void onResume() {
        super.onResume();

        // The scanner setup is repeated on each resume, and the kind is read again each time so a
        // changed preference takes effect. Any kind other than XPDA, PM500 or PM90, such as the
        // default none, initialises nothing.
        final MyApp myApp = (MyApp) ProdCheckingSubMenuAct.this.getApplication();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        if (myApp.isUseScanner()) {
            if (mScannerKind.equals("XPDA")) {
                MyApp.mXPDAScanner.InitObject();
            } else if (mScannerKind.equals("PM500")) {
                PM500ScannerUtill.InitObject();
            } else if (mScannerKind.equals("PM90")) {
                PM90ScannerUtill.InitObject();
            }
        }
        if (myApp.getEmpCode() == null || TextUtils.isEmpty(myApp.getEmpCode())) finish();
    }

    private boolean initGetIntent() {
        // Stores the application object and, when the new layout is in use, styles the toolbar
        // with a logo, a black title and a start margin.
        myapp = ((MyApp) ProdCheckingSubMenuAct.this.getApplication());

        if (myapp.isUseNewLayOut) {
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - 상품 검수 메뉴");
        }

        return true;
    }

    public void mOnClick(View v) {
        Intent intent = null;
        // Each query button maps to a call_type that ProdCheckingAct receives as an int extra.
        switch (v.getId()) {
            case R.id.btn_query1:
                intent = new Intent(getApplicationContext(), ProdCheckingAct.class);
                intent.putExtra("call_type", 0);
                break;
            case R.id.btn_query2:
                intent = new Intent(getApplicationContext(), ProdCheckingAct.class);
                intent.putExtra("call_type", 1);
                break;
            case R.id.btn_query3:
                intent = new Intent(getApplicationContext(), ProdCheckingAct.class);
                intent.putExtra("call_type", 2);
                break;
            case R.id.btn_query4:
                intent = new Intent(getApplicationContext(), ProdCheckingAct.class);
                intent.putExtra("call_type", 3);
                break;
            default:
        }
        startActivity(intent);

    }

}
