/*
 * Registers the running app with a remote server, then shows a registration web page for it.
 * onCreate reads the app code from the launching intent, sets up a hardware scanner when one
 * matches the device, sets the title and starts RegistSvTask. That task picks a device identifier
 * and posts install details on a background thread. Its onPostExecute then runs on the UI thread,
 * saves the identifier to default preferences and calls ShowAppRegist. ShowAppRegist posts a form
 * built from that same identifier into the WebView, so it must run only after the task has filled
 * mCheckID.
 */
package co.briberix.jego3s;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class AppRegistAct extends Jego3SAppCompatActivity {

    private String mAppCode = "";
    private SharedPreferences  mSharePref;

    private MyApp myApp;
    private String mScannerKind ="";

    /**
     * Device identifier picked in doInBackground; it stays empty until the task finishes, and
     * onPostExecute and ShowAppRegist both read it afterwards.
     */
    private String mCheckID = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_regist);

        myApp = ((co.briberix.jego3s.MyApp)this.getApplicationContext());

        // 입력값중 임시입력값 불러오기
        Intent myInt = getIntent();


        String parm_user_mac = ((MyApp) getApplication()).getWifiMac();

        if (parm_user_mac == null || parm_user_mac == "") {
            parm_user_mac = ((MyApp) getApplication()).getDeviceUuID();
        }



        // App code from the launching intent; it decides the title below and is sent in both the
        // install post and the registration form.
        mAppCode = myInt.getStringExtra("app_code");


        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind","none");

        // 스캐너
        if (myApp.isUseScanner()) {
            String deviceName = myApp.getDeviceName();
            // The device name is lowercased and tested for xpda, pm500, then pm90 in that order,
            // and a scanner is set up only if the configured kind equals the upper-case name
            // exactly; e.g. a device named PM500-K with kind PM500 runs
            // PM500ScannerUtill.InitObject.
            if(deviceName.toLowerCase().contains("xpda")) {
                if(myApp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject() ;
                }
            } else if(deviceName.toLowerCase().contains("pm500")) {
                if(myApp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject() ;
                }
            } else if(deviceName.toLowerCase().contains("pm90")) {
                if(myApp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject() ;
                }
            }
        }



        // Code 088 gets the card-terminal user registration title; any other code gets the product
        // registration title.
        if (mAppCode.equals("088")) {
            setTitle(getTitle() + " - 카드단말기 사용자등록");
        } else {
            setTitle(getTitle() + " - 정품등록");
        }

        RegistSvTask regTask = new RegistSvTask();

        // The task runs asynchronously, so onCreate returns before the identifier exists, and the
        // web page appears only from onPostExecute.
        regTask.execute(0);
    }



    private void ShowAppRegist() {


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WebView mWebView = (WebView)findViewById(R.id.webview1);

        // WebView setting
        WebSettings mWVSettings = mWebView.getSettings();
        mWVSettings.setJavaScriptEnabled(true);
        mWVSettings.setDefaultTextEncodingName("euc-kr");



        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClientClass());

        String url = "http://regist-server.example/html/ProgramRegist/pda_rgst3.php";
        // parm_os_type is 600 plus the SDK level, e.g. SDK 30 gives 630; the screen width and
        // height are the raw display pixels read above, e.g. 720 and 1280.
        String postData = "parm_user_mac=" + mCheckID + "&parm_app_code=" + String.valueOf(mAppCode)
                + "&parm_pc_name=(none)&parm_os_type=" + String.valueOf(600 + Build.VERSION.SDK_INT)
                + "&parm_screen_w=" + String.valueOf(width) + "&parm_screen_h=" + String.valueOf(height);

        byte[] postData1 = EncodingUtils.getBytes(postData, "BASE64");
        mWebView.postUrl(url, postData1);


    }


    //webview 컨트롤 부분
    private class WebViewClientClass extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                AppRegistAct.this.startActivity(intent);
                return  true;

            } else if(url.startsWith("http://www")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                AppRegistAct.this.startActivity(intent);
                return  true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }
    }

    private class RegistSvTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        protected String doInBackground(Integer... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();



            String parm_user_mac = "";

            ((MyApp) getApplication()).getAdvertisingIdInfo();


            // Identifier priority is advertising ID, then Wi-Fi MAC, then device UUID; each
            // fallback is used only when the earlier value is null or empty.
            if(TextUtils.isEmpty(((MyApp) getApplication()).getAdid())) {
                if (TextUtils.isEmpty(((MyApp) getApplication()).getWifiMac())) {
                    mCheckID = ((MyApp) getApplication()).getDeviceUuID();
                } else {
                    mCheckID  = ((MyApp) getApplication()).getWifiMac();
                }
            } else {
                mCheckID = ((MyApp) getApplication()).getAdid();
            }

            parm_user_mac = mCheckID;

            nameValuePairs.add(new BasicNameValuePair("parm_user_mac", parm_user_mac));
            nameValuePairs.add(new BasicNameValuePair("parm_app_code", mAppCode));
            nameValuePairs.add(new BasicNameValuePair("parm_app_ver", ((MyApp) getApplication()).getAppVer() ));

            String mBigo ="";
            // parm_bigo joins device ID, SIM serial, Android ID and advertising ID, each wrapped
            // in square brackets, e.g. [id][serial][androidId][adid].
            mBigo += "[" + ((MyApp) getApplication()).getDeviceID() + "]";
            mBigo += "["+ ((MyApp) getApplication()).getSimSerial() + "]";
            mBigo += "[" + ((MyApp) getApplication()).getAndroidId() + "]";
            mBigo += "[" + ((MyApp) getApplication()).getAdid() + "]";

            nameValuePairs.add(new BasicNameValuePair("parm_bigo", mBigo));
            // Runs on the background thread, so the blocking HTTP post stays off the UI thread;
            // the returned text becomes onPostExecute's argument.
            return WebUtil.getResposeToString("http://regist-server.example/html/ProgramState/install.php",  nameValuePairs);
        }



        protected void onPostExecute(String res) {

            SharedPreferences.Editor editor = mSharePref.edit();
            // Saved under savemac and saveAdid; commit writes synchronously before the page is
            // shown.
            editor.putString("savemac", mCheckID);
            editor.putString("saveAdid", ((MyApp) getApplication()).getAdid());
            editor.commit();

            ShowAppRegist();
        }

    }

}
