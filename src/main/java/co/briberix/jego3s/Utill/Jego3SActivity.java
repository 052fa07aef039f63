/*
 * Base Activity that turns the barcode scanner on in onStart and off in onStop, choosing the
 * scanner by device name (xpda or pm9). The static counter MyApp.IsPauseCheckXPDAScanner is set to
 * 0 in onCreate, onStart and onRestart and incremented in onPause and onStop. If another activity
 * of this kind starts between this one's onPause and onStop, it resets the counter and the scanner
 * stays on. If nothing new starts, the count reaches 2 in onStop and the scanner is powered off.
 */
package co.briberix.jego3s.Utill;

import android.app.Activity;
import android.os.Bundle;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.xpda.XPDAScannerProcess;

/**
 * Jego3SAppCompatActivity와 같은 일(스캐너 전원, 화면 이름)을 android.app.Activity 위에서 하는 기반 클래스.
 * 카드/대화상자 화면이 쓴다. PM500 스캐너 유틸은 AppCompat 화면만 받으므로 여기서는 다루지 않는다.
 */
public class Jego3SActivity extends Activity {
    /**
     * When set to "Setting", one XPDA power-off is skipped and the name is cleared, so the next
     * stop powers off.
     */
    private String ActName="";

    private MyApp myapp;
    /**
     * Created only in onStart on pm9 devices; it stays null otherwise, which onStop checks.
     */
    private PM90ScannerUtill mPm90ScanUtill;

    public void SetActName(String _ActName){
        this.ActName=_ActName;
    }
    public String GetActName(){
        return this.ActName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myapp = (MyApp) getApplication();
        MyApp.IsPauseCheckXPDAScanner=0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApp.IsPauseCheckXPDAScanner=0;
        MyApp.IsRestart=true;

        if(myapp.isUseScanner()==true) {
            // Device names are matched case-insensitively. XPDA start also needs the scanner kind
            // to equal "XPDA" exactly, while onStop accepts any kind containing "xpda" in any
            // case.
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if(myapp.getScannerKind().equals("XPDA")) {
                    myapp.InitXPDAScanner(this);
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm9")) {
                // A new helper is created and powered on at every start.
                mPm90ScanUtill = new PM90ScannerUtill(this);
                mPm90ScanUtill.InitScanner();
                mPm90ScanUtill.ScannerPowerOn();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApp.IsPauseCheckXPDAScanner++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApp.IsPauseCheckXPDAScanner++;

        // Example: onPause gives 1 and onStop gives 2, so power-off runs. If another activity's
        // onStart ran between them, onStop gives only 1.
        if(MyApp.IsPauseCheckXPDAScanner>=2 && myapp.isUseScanner()==true) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if(myapp.getScannerKind().toLowerCase().contains("xpda")) {
                    if (GetActName().equals("Setting")) {
                        SetActName("");//다시 초기화 후 나간다.
                    } else {
                        XPDAScannerProcess.XPDAScanner.PowerOff();
                    }
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm9") && mPm90ScanUtill != null) {
                mPm90ScanUtill.ScannerPowerOFF();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the stopped state starts the count again from 0.
        MyApp.IsPauseCheckXPDAScanner=0;
    }
}
