/*
 * Shows the MES result-entry screen: it loads its layout, styles the toolbar only when the
 * new-layout flag is on, sets that toolbar as the action bar and loads the default shared
 * preferences.
 */
package co.briberix.jego3s.CST.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class MESMenu3Act extends Jego3SAppCompatActivity {
    private SharedPreferences mSharePref;
    private MyApp myapp;
    private Toolbar mTopToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mes_menu3_new);
        myapp = (MyApp) getApplication();
        // With the flag off, the toolbar keeps the layout's own look, but it is still installed as
        // the action bar below.
        if (myapp.isUseNewLayOut)
        {
            mTopToolbar = findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - MES 실적 등록");
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        myapp.newAuthz.GetValue("StockMoveManageUC", 1);
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
