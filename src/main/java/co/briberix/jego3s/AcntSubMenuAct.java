/*
 * Menu screen using the sale_list_submenu layout. onCreate sets up the toolbar and starts the
 * device scanner when one is configured. onResume closes the screen whenever the application has
 * no employee code.
 */
package co.briberix.jego3s;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class AcntSubMenuAct extends Jego3SAppCompatActivity {

	private SharedPreferences mSharePref;
	private MyApp myapp;
	private String mScannerKind="";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_list_submenu);
	    Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        
	    mSharePref = PreferenceManager.getDefaultSharedPreferences(this);	        
		mScannerKind=mSharePref.getString("scaner_kind", "none");
		myapp = (MyApp) getApplication();
		// The scanner starts only when the device name and the configured scanner kind both match
		// XPDA, PM500 or PM90.
		if (myapp.isUseScanner()){
			if (myapp.getDeviceName().toLowerCase().contains("xpda")) { //XPDA단말기이고 XPDA스캐너를 사용하는경우에는..
				if (myapp.getScannerKind().equals("XPDA"))
					MyApp.mXPDAScanner.InitObject();
			}else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (myapp.getScannerKind().equals("PM500"))
					PM500ScannerUtill.InitObject();
			}else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (myapp.getScannerKind().equals("PM90"))
					PM90ScannerUtill.InitObject();
			}
		}
	}

    @Override
    public void onResume() {
        super.onResume();
		myapp = (MyApp) getApplication();
        // Runs on every return to this screen, so it closes as soon as the employee code is
        // cleared.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())){
			finish();
		}
    }

	public void mOnClick(View v) {
		v.getId();
	}

}
