/*
 * Base activity that starts and powers down a hardware scanner from the lifecycle callbacks,
 * choosing the scanner by matching the lower-cased device name from the app object against "xpda",
 * "pm500" and "pm9"/"pm90", and usually also the configured scanner kind. The static counter
 * MyApp.IsPauseCheckXPDAScanner is shared by all activities: onPause and onStop add one to it, and
 * onCreate, onStart, onResume, onRestart and onDestroy reset it to zero. As a result, onStop acts
 * only after a pause and a stop with no resume between them. onCreate must run first, because
 * every other callback uses the myapp field it sets.
 */
package co.briberix.jego3s.Utill;

import android.Manifest;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.xpda.XPDAScannerProcess;

public class Jego3SAppCompatActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        MyApp.IsPauseCheckXPDAScanner=0;
        MyApp.IsRestart=true;

        // Branch order matters: "xpda" is tested before "pm500" and "pm9", so only the first match
        // is used.
        if(myapp.isUseScanner()==true) {
            //NOTE: xPDA일 경우 스캐나 초기화를 한다.
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if(myapp.getScannerKind().equals("XPDA")) {
                    myapp.InitXPDAScanner(this);
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if(myapp.getScannerKind().equals("PM500")) {
                    mPm500ScanUtill = new PM500ScannerUtill(this);
                    mPm500ScanUtill.InitScanner();
                }else if (mPm500ScanUtill != null) {
                    mPm500ScanUtill.StopScanner();
                }

            } else if (myapp.getDeviceName().toLowerCase().contains("pm9")) {
                    // This branch does not check the scanner kind, and each start replaces
                    // mPm90ScanUtill with a new, powered-on instance.
                    mPm90ScanUtill = new PM90ScannerUtill(this);
                    mPm90ScanUtill.InitScanner();
                    mPm90ScanUtill.ScannerPowerOn();
                }

        }

    }
    @Override
    protected void onResume() {
        super.onResume();

        MyApp.IsPauseCheckXPDAScanner=0;
        if(myapp.isUseScanner()==true) {
            if (myapp.getDeviceName().toLowerCase().contains("pm9")) {
                try {
                    // mPm90ScanUtill is still null if onStart never took the pm9 branch; the empty
                    // catch absorbs that and any scanner error.
                    mPm90ScanUtill.ResumeScanner();
                }catch(Exception e1){
                }
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Example: onPause makes the counter 1 and the following onStop makes it 2, which triggers
        // the power-down there; an onResume in between resets it to 0.
        MyApp.IsPauseCheckXPDAScanner++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApp.IsPauseCheckXPDAScanner++;

        if(MyApp.IsPauseCheckXPDAScanner>=2 && myapp.isUseScanner()==true) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if(myapp.getScannerKind().toLowerCase().contains("xpda")) {
                    // A "Setting" name skips the power-off once and clears the name, so the next
                    // qualifying stop powers the scanner off.
                    if (GetActName().equals("Setting")) {
                        SetActName("");//다시 초기화 후 나간다.
                    } else {
                        XPDAScannerProcess.XPDAScanner.PowerOff();
                    }
                }
            }else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if(myapp.getScannerKind().equals("PM500")) {

                }
            }else if (myapp.getDeviceName().toLowerCase().contains("pm9")) {
                try {
                    // Same null or scanner-failure case as in onResume; the exception is
                    // swallowed.
                    mPm90ScanUtill.ScannerPowerOFF();
                }catch(Exception e1){
                }
            }


        }
  }


    @Override
    protected void onRestart() {
        super.onRestart();

        // Restarting begins a fresh pause/stop count.
        MyApp.IsPauseCheckXPDAScanner=0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyApp.IsPauseCheckXPDAScanner=0;
        // Power-off here happens only when IsRestart is false, and onStart sets it to true.
        if(MyApp.IsRestart==false && myapp.isUseScanner()==true) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if(myapp.getScannerKind().equals("XPDA")) {
                    XPDAScannerProcess.XPDAScanner.PowerOff();
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if(myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    mPm90ScanUtill.ScannerPowerOFF();
                }
            }

        }
    }

    /**
     * Name read by onStop to decide whether to skip the XPDA power-off; it is set through
     * SetActName.
     */
    private String ActName="";
    private SharedPreferences mSharePref;
    /**
     * Filled in onCreate from the "scaner_kind" preference, defaulting to "none"; the callbacks
     * read the kind from myapp instead.
     */
    private String mScannerKind="";

    private MyApp myapp;
    private PM500ScannerUtill mPm500ScanUtill;
    private PM90ScannerUtill mPm90ScanUtill;

    public void SetActName(String _ActName){
        this.ActName=_ActName;
    }
    public String GetActName(){
        return this.ActName;
    }


    @Override
    protected void onUserLeaveHint() {
        Log.d("", "Home Button Touch");
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        //NOTE: App 변수를 초기화 한다.
        myapp = (MyApp) getApplication();
        MyApp.IsPauseCheckXPDAScanner=0;
        String activityName="";
        PackageManager packageManager = getPackageManager();
        ComponentName componentName = getComponentName();
        try {
            // The manifest activity name is fetched only for logging; if it is not found, the
            // stack trace is printed and activityName stays empty.
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
            activityName =activityInfo.name;
            Log.e("ACTIVITY",String.format("Activity: [%s]",activityName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    /**
     * Request code paired with the Bluetooth permission list below.
     */
    private final int PERMISSION_PRINT= 1001;
    private static String[] PERMISSIONSPrint = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT,
    };

    public Jego3SAppCompatActivity(){

    }

    public boolean CheckPermissionBluetoothConnect(){
            int permCheckInternet= ContextCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH_CONNECT);
            // checkSelfPermission returns PERMISSION_DENIED (-1) or PERMISSION_GRANTED (0), so
            // false means denied.
            if(permCheckInternet==-1) {
                return false;
            }
        return  true;
    }


}
