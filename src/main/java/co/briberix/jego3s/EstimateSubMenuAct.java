/*
 * Shows the estimate menu, whose two buttons open either the estimate editor or the estimate list
 * screen. Each time it resumes, it reinitializes the scanner helper that matches the device name
 * and scanner kind, and it closes itself when no employee code is set.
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

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class EstimateSubMenuAct extends Jego3SAppCompatActivity {
    private MyApp myapp;
	private Toolbar mTopToolbar;
    private SharedPreferences mSharePref;
    private String mScannerKind = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The MyApp layout flag selects the new or old layout, and only the new layout has its
		// toolbar styled below.
		if(((MyApp)getApplication()).isUseNewLayOut) setContentView(R.layout.estimate_sub_menu_new);
		else setContentView(R.layout.estimate_sub_menu);

		myapp = (MyApp) getApplication();

		if(myapp.isUseNewLayOut) {
			mTopToolbar = (Toolbar) findViewById(R.id.toolbar);

			mTopToolbar.setLogo(this.getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
			mTopToolbar.setTitle(" - 견적서 메뉴");
		}

		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setTitle("견적서 메뉴");
	}

	@Override
	public void onResume() {
		super.onResume();

		myapp = (MyApp) getApplication();

		mScannerKind = mSharePref.getString("scaner_kind", "none");
		// Unlike the list screen, this only initializes the matching helper and registers no
		// activity or receiver, so onPause needs no cleanup.
		if (myapp.isUseScanner()) {
			if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
				if (myapp.getScannerKind().equals("XPDA")) {
					MyApp.mXPDAScanner.InitObject();
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (myapp.getScannerKind().equals("PM500")) {
					PM500ScannerUtill.InitObject();
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (myapp.getScannerKind().equals("PM90")) {
					PM90ScannerUtill.InitObject();
				}
			}
		}

		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish(); // 로그인 안되면 종료시킴
		}
	}

	/**
	 * btn_query1 opens a new estimate entry in the editor, and btn_query2 opens the estimate list
	 * for querying.
	 */
	public void mOnClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.btn_query1: // 견적서 입력
				intent = new Intent(getApplicationContext(), EstimateEditAct.class);
				break;
			case R.id.btn_query2: // 견적서 조회
				intent = new Intent(getApplicationContext(), EstimateListAct.class);
				break;
			default:
				break;
		}
		startActivity(intent);
	}
}
