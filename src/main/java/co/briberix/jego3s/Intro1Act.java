/*
 * Gates app start-up: it closes at once if a task rooted at MainAct already holds more than one
 * activity, otherwise it requests runtime permissions and then opens a server picker whose "type"
 * result chooses between IP and host-name URLs. StartIntro then checks connectivity and asks the
 * server whether this app version is blocked before the registration chain runs. checkRegist picks
 * RegistSvTask, which reports device identifiers, or GetRegistedSvTask, which reads the activation
 * state. The activation reply leads to the registration screen, a demo notice, or the next screen.
 * DownloadAPK and downloadReceiver form a separate path that fetches an APK, checks its signer and
 * hands it to the installer.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Dialog.ServerListDialogActivity;
import co.briberix.jego3s.patch.Emergency;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * The lifecycle callbacks, dialog listeners and AsyncTask inner classes all share this activity's
 * fields. The tasks read myapp, mPreference and mConnectType, so initActivityCommon must run
 * (through StartIntro) before any of them starts.
 */
public class Intro1Act extends AppCompatActivity {
    private static final String LOG_TAG = "mjlog";
    //--------------------------------------------
    // 권한 관련 변수
    private static final int MY_PERMISSIONS_REQUEST = 1;
    /**
     * Request code for ServerListDialogActivity. The same code is reused when the picker is
     * reopened after being cancelled.
     */
    private static final int SELECT_SERVER_POSITION = 2;
    /**
     * All of these are requested in one call. onRequestPermissionsResult only inspects
     * grantResults[0], which lines up with the first entry here, so only that first permission
     * decides whether the flow continues.
     */
    private static String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.MANAGE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.RECORD_AUDIO",
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_CONNECT"
    };
    /**
     * Set only in initActivityCommon, so it stays null until StartIntro runs. It holds the
     * registration flags and saved identifiers used by checkRegist and the tasks.
     */
    private SharedPreferences mPreference;
    private MyApp myapp;
    /**
     * Read from "first_wifi_mac" with a default of true. RegistSvTask.onPostExecute clears it
     * after any registration reply.
     */
    private boolean mIsFirstWifiMac;             // 와이파이값 first or updated
    /**
     * True when getSimSerial is non-empty. It picks which SIM-change dialog checkRegist shows, and
     * startActOnNext only saves the serial when it is true.
     */
    private boolean isExistSimCard;             // sim카드 확인용
    /**
     * Read from "first_start" with a default of true. On a first start checkRegist always
     * registers, and a demo reply of "1" then goes straight on without the demo notice.
     */
    private boolean mIsFirstStart;
    private ImageView ImageViewBackground;
    /**
     * Set by DownloadAPK and read by downloadReceiver to query the enqueued download.
     */
    public DownloadManager MJDownManager;
    /**
     * Id returned by enqueue. The receiver filters its query by this id, because the completion
     * broadcast is registered for every download.
     */
    public long DownLoadID = 0;
    /**
     * Base address for the APK download and for the version page read by GetServerAPKVersion.
     */
    public String RootUri = "http://203.0.113.1/android_login/_emergency";
    public File FileDownload = null;
    /**
     * Filled in onCreate, unlike mPreference. It is only used to read the "first_Permission" flag
     * in checkAndroidPermission.
     */
    private SharedPreferences mPreferences;
    /**
     * Stays false until activityStart runs, so onResume does nothing while permissions are still
     * pending.
     */
    private boolean isValidPermission;
    /**
     * Request code for PermissionCheckActivity, which is shown once on Android 12 and later before
     * the system permission request.
     */
    private final int INTENT_PERMISSION_EX = 3;
    /**
     * Filled from the picker's "type" extra. Only "ip" selects the numeric-address URLs in
     * BugVerCheckTask and RegistSvTask; any other string selects the host-name URLs.
     */
    private String mConnectType = "";
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro1);
        //-------------------------------------------------------------
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        //-------------------------------------------------------------
        ImageViewBackground = findViewById(R.id.ImageViewBackground);
        ImageViewBackground.setImageResource(R.drawable.bk_intro1_new);
        //-------------------------------------------------------------
        // pre-activity destroy 안되어 있는상태에서 앱을 다시실행할때
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityManager actManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for as many tasks as the system will report.
            List<ActivityManager.RunningTaskInfo> taskInfoList = actManager.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.getClassName().equals("co.briberix.jego3s.MainAct")) {
                    int numActivities = taskInfo.numActivities;
                    if ( numActivities > 1) {
                        finish();
                        return;
                    }
                }
            }
        }
        //-------------------------------------------------------------
        checkAndroidPermission();
        //-------------------------------------------------------------
    }
    //================================================================================================================================
    private void activityStart(){
        // Marks permissions as settled so that onResume starts its check. It then opens the server
        // picker, whose result comes back in onActivityResult under SELECT_SERVER_POSITION.
        isValidPermission = true;
        Intent ServerDialog = new Intent(this, ServerListDialogActivity.class);
        startActivityForResult(ServerDialog, SELECT_SERVER_POSITION);
    }

    //================================================================================================================================
    private void checkAndroidPermission(){
        // Below API 23 permissions are granted at install time, so the code goes straight to the
        // server picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later the first launch shows PermissionCheckActivity. Its
                // result handler stores "first_Permission" and then issues the system request, so
                // later launches request permissions directly.
                if(!mPreferences.getBoolean("first_Permission", false)){
                    Intent PermissionDialog = new Intent(this, PermissionCheckActivity.class);
                    startActivityForResult(PermissionDialog, INTENT_PERMISSION_EX);
                } else {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, MY_PERMISSIONS_REQUEST);
                }
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, MY_PERMISSIONS_REQUEST);
            }
        } else {
            activityStart();
        }
    }

    //================================================================================================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only MY_PERMISSIONS_REQUEST is handled; any other code is ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                // grantResults can be empty when the request is interrupted, and that case
                // finishes the activity just like a denial does.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activityStart();
                } else {
                    finish();
                }
                break;
        }
    }

    //================================================================================================================================
    @Override
    public void onResume(){
        super.onResume();
        if(!isValidPermission) return;
        // Only below API 23: the activity closes when the device ID is null or empty. myapp is
        // assigned in initActivityCommon, so before StartIntro the call throws and the catch
        // leaves the activity running.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                if (myapp.getDeviceID() == null || TextUtils.isEmpty(myapp.getDeviceID())) {
                    finish();
                }
            } catch (Exception e){}
        }
    }

    //================================================================================================================================
    private void initActivityCommon() {
        // Loads the shared application object and the two first-run flags that checkRegist and
        // RegistSvTask rely on.
        myapp = (MyApp) getApplication();
        mPreference = PreferenceManager.getDefaultSharedPreferences(this);
        mIsFirstStart = mPreference.getBoolean("first_start", true);
        mIsFirstWifiMac = mPreference.getBoolean("first_wifi_mac", true);

        // The version must be set before it is read for the title, for example "Title  ver1.0".
        myapp.setAppVer(this);
        String strTitle = getTitle() + "  ver" + myapp.getAppVer();
        setTitle(strTitle);

        // Sets the device UUID here. checkRegist may later overwrite it with the saved SIM serial.
        myapp.setDeviceUuID(this);

        // The app starts as a full, non-lite demo user. A "2" reply in GetRegistedSvTask clears
        // the demo flag and sets the lite flag from opt1.
        myapp.setLiteVer(false);
        myapp.setDemoUser(true);
        //====================================================================
        if(myapp.getSimSerial().equals("")){
            isExistSimCard = false;
        } else {
            isExistSimCard = true;
        }
    }

    //================================================================================================================================
    private boolean isConnectNetwork() {
        // Connected means that an active network exists and reports both available and connected.
        ConnectivityManager conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null) &&  (activeNetwork.isAvailable()) && (activeNetwork.isConnected());
        return isConnected ;
    }

    // ===========================================================================
    private void checkRegist(){
        // A first start always registers and returns. RegistSvTask with type 0 then chains into
        // GetRegistedSvTask.
        if(mIsFirstStart){
            new RegistSvTask().execute(0);
            return;
        }
        if(mIsFirstWifiMac){
            new RegistSvTask().execute(0);
        }
        // The current identity is the Wi-Fi MAC when it is present, otherwise the device UUID. It
        // is compared with "device_uuid", which the last RegistSvTask stored using the same rule,
        // so an unchanged device takes the final else branch.
        String saved_uuid = mPreference.getString("device_uuid", "");
        String duuid = "";
        String wifimac = myapp.getWifiMac();
        if (wifimac == null || wifimac.equals("")){
            duuid = myapp.getDeviceUuID();
        } else duuid = wifimac;
        if(!duuid.equals(saved_uuid)){
            // On Android 10 and later there is no SIM-change dialog. The device UUID is restored
            // from the saved SIM serial and activation is queried directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                String saved = mPreference.getString("sim_serial", "");
                myapp.setDeviceUuID(this, saved);
                new GetRegistedSvTask().execute();
                return;
            }
            String savedSimSerial = mPreference.getString("sim_serial", "");
            String simSerial = myapp.getSimSerial();
            // The identity changed but the SIM did not, so the new identity is registered silently
            // and the activation check follows.
            if(simSerial.equals(savedSimSerial)){
                new RegistSvTask().execute(0);
            } else{
                //----------------------------------------
                if(!isExistSimCard){
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setCancelable(false);
                    dlg.setTitle("알림");
                    //----------------------------------------
                    String msg = "정품 인증 심카드 번호가 변경되었습니다.\n";
                    msg += "기존의 번호로 정품 인증을 시도합니다.";
                    dlg.setMessage(msg);
                    dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String saved = mPreference.getString("sim_serial", "");
                            myapp.setDeviceUuID(Intro1Act.this, saved);

                            new GetRegistedSvTask().execute();
                        }
                    });
                    dlg.show();
                }
                else {
                    // A different SIM is present. Confirming registers with type 0 and then checks
                    // activation; closing the dialog finishes the activity.
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setCancelable(false);
                    dlg.setTitle("알림");

                    String msg = "정품 인증 심카드 번호가 변경되었습니다.\n";
                    msg += "기존 번호 : " + savedSimSerial + "\n";
                    msg += "새로운 번호 : " + simSerial + "\n";
                    msg += "새로운 번호로 인증 받으시겠습니까?";

                    dlg.setMessage(msg);
                    dlg.setPositiveButton("예(인증)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int iType = 0;
                            new RegistSvTask().execute(iType);
                        }
                    });
                    dlg.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    dlg.show();
                }
            }
        }else {
            // The identity is unchanged, so only the activation state is queried.
            new GetRegistedSvTask().execute();
        }
    }

    private void StartMarket(){
        // Opens this package's store page in the store app and then closes the intro.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        intent.setPackage("com.android.vending");
        startActivity(intent);
        finish();
    }

    private void WaitUpdate(){
        // Closes the progress dialog, then shows a retry notice that finishes the activity when
        // confirmed.
        mProgressDialog.hide();
        mProgressDialog.dismiss();
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("현재 최신버전이 확인되지 않고 있습니다\n잠시후에 다시 시도해주세요.\n\n이용에 불편을 드려 죄송합니다.")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    private void DownloadAPK(){
        // The APK goes under the app-specific external files directory, at the same path each time
        // it is downloaded.
        FileDownload = new File(getExternalFilesDir(null), "jego3s.apk");
        MJDownManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(RootUri + "/jego3s/newest.apk"))
                .setTitle("천년경영3S")
                .setDescription("긴급패치 다운로드 중 입니다")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(FileDownload));
        // The id returned here is the only link between this request and the completion broadcast.
        DownLoadID = MJDownManager.enqueue(request);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // This receiver gets every download-complete broadcast, which is why onReceive queries by
        // DownLoadID.
        registerReceiver(downloadReceiver,filter);

        Emergency emergency = new Emergency(this);
        emergency.requestVersionUp();
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(DownLoadID);
            // If the row is gone, moveToFirst is false and nothing happens. Statuses other than
            // successful also leave the file in place and do nothing.
            Cursor cursor = MJDownManager.query(query);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    /* 진행 다이얼로그 삭제 */
                    if(mProgressDialog != null) {
                        mProgressDialog.hide();
                        mProgressDialog.dismiss();
                    }
                    // The install only proceeds when the downloaded archive has this app's package
                    // name and signatures; otherwise the file is deleted.
                    if (!hasSameSignerAsApp(FileDownload)) {
                        FileDownload.delete();
                        return;
                    }
                    /* APK 설치 진행 */
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    if(Build.VERSION.SDK_INT <= 22){
                        i.setDataAndType(Uri.fromFile(FileDownload), "application/vnd.android.package-archive");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(i);
                        finish();
                    }else if(Build.DEVICE.toLowerCase().contains("xpda")){
                        Intent onBootRestoreexe;
                        onBootRestoreexe = new Intent(Intent.ACTION_VIEW);
                        onBootRestoreexe.setDataAndType(Uri.fromFile(FileDownload), "application/vnd.android.package-archive");
                        onBootRestoreexe.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        onBootRestoreexe.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(onBootRestoreexe);
                    }else{
                        //FileProvider 임시권한 사용
                        i.setDataAndType(FileProvider.getUriForFile(Intro1Act.this, getApplicationContext().getPackageName() + ".provider", FileDownload),"application/vnd.android.package-archive");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(i, ""));
                    }
                }
            }
        }
    };

    private boolean hasSameSignerAsApp(File apk) {
        // A null or missing file counts as a mismatch.
        if (apk == null || !apk.exists()) return false;
        try {
            PackageManager pm = getPackageManager();
            // Parses the archive on disk. A null result means it could not be read as a package.
            PackageInfo downloaded = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (downloaded == null || !getPackageName().equals(downloaded.packageName)) return false;
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Both signature arrays must be non-empty and equal element by element in order, so a
            // different number or order of signers fails the check.
            return downloaded.signatures != null && downloaded.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(downloaded.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown if this package's own info cannot be found, and treated as a mismatch.
            return false;
        }
    }

    //================================================================================================================================
    public void setDirEmpty(String dirName){
        // The directory is built by appending dirName to the external files directory, so dirName
        // needs a leading slash: "/tmp" gives ".../files/tmp".
        String path = getExternalFilesDir(null) + dirName;     //비울 폴더 경로
        File dir = new File(path);
        File[] childFileList = dir.listFiles();
        if(dir.exists()){ //삭제할 폴더가 있다면
            // Each subdirectory is emptied and then removed by the recursive call, because its
            // dirName is never empty.
            for(File childFile : childFileList) {
                if(childFile.isDirectory()) { //하위 디렉토리
                    setDirEmpty(dirName + "/" + childFile.getName()); //하위 디렉토리
                } else {
                    childFile.delete(); //하위 파일
                }
            }
            // With an empty dirName the root files directory itself is kept and only its contents
            // are removed.
            if(!TextUtils.isEmpty(dirName)) dir.delete(); //하위 폴더 및 파일 삭제
        }
    }

    /**
     * Counts the occurrences of ch in src; for example, "1.2.3" with '.' gives 2.
     */
    private int getCharNumber(String src, char ch){
        int num = 0;
        for (int i = 0; i < src.length(); i++) {
            char chr = src.charAt(i);
            if(chr == ch){
                num++;
            }
        }
        return num;
    }
    //================================================================================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SELECT_SERVER_POSITION){

            // Only RESULT_OK continues. The chosen connection type is taken from the "type" extra
            // when data is present.
            if(resultCode == Activity.RESULT_OK){
                if(data != null) mConnectType = data.getStringExtra("type");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    MJToast.Init(getApplicationContext());
                }
                StartIntro();
            } else {
                // A cancelled picker shows a notice whose only button reopens the picker, so the
                // flow cannot go on without a server choice.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("서버선택");
                builder.setMessage("서버를 선택해주세요.");
                builder.setCancelable(false);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent ServerListDialog = new Intent(Intro1Act.this, ServerListDialogActivity.class);
                                startActivityForResult(ServerListDialog, SELECT_SERVER_POSITION);
                            }
                        });
                builder.show();
            }
        } else if(requestCode == INTENT_PERMISSION_EX){
            // Whatever PermissionCheckActivity returns, the flag is stored and the system request
            // follows. commit writes it synchronously, so the next launch skips the explanation
            // screen.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_Permission", true );
            editor.commit();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, MY_PERMISSIONS_REQUEST);
            }
        }
    }

    private void StartIntro(){
        // Must run first, because the network check's callers and every task read myapp,
        // mPreference and the first-run flags that this call sets.
        initActivityCommon();
        if(!isConnectNetwork()) {       // 인터넷이 연결되지 않은경우
            // Without a network the user can only confirm, and that finishes the activity.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("인터넷이 연결되어 있지 않습니다.\n\n인터넷 연결 후 다시 시작해주십시요.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
        else {                            // 인터넷에 연결되어있는 경우
            /** 사용 중지된 버전인지 확인 */
            new BugVerCheckTask().execute();
        }
    }

    // ===========================================================================
    //================================================================================================================================
    public class  GetServerAPKVersion extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Any connection or parse failure returns the empty string instead of throwing.
            String data = "";
            try {
                org.jsoup.nodes.Document  doc = Jsoup.connect(RootUri + "/jego3s/version.html").method(Connection.Method.GET).execute().parse();
                data = doc.text();
            } catch(Exception e) {
            }
            return data;
        }
    }

    //================================================================================================================================
    public class VersionChecker extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Uses a 30-second timeout. The result is always the empty string, whether or not
                // the request succeeds.
                String temp = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
                Jsoup.connect(temp)
                        .timeout(30000)
                        .get();
            } catch (Exception e) {
            }
            return "";
        }
    }

    //================================================================================================================================
    private class BugVerCheckTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends a fixed app code and the current app version as form fields.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String parm_app_code = "090";
            nameValuePairs.add(new BasicNameValuePair("appcode", parm_app_code));          // app_code
            String parm_app_ver = myapp.getAppVer();
            nameValuePairs.add(new BasicNameValuePair("appver", parm_app_ver));          // 전송할 version
            // "ip" picks the numeric address; any other connection type picks the host name.
            String url = mConnectType.equals("ip")
                    ? "http://203.0.113.1/was_login/api/get_bug_ver_check.php"
                    : "http://was.vendor.example/api/get_bug_ver_check.php";
            String addr = WebUtil.returnRealAddress(url);
            return WebUtil.getResposeToString(addr, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            boolean ret_val = false;
            // A "1" reply means this version is blocked: the dialog finishes the activity and no
            // registration happens. A reply of "0", null or anything else leaves ret_val false, so
            // checkRegist runs.
            if (result != null && result.equals("1")){
                new AlertDialog.Builder(Intro1Act.this)
                        .setCancelable(false)
                        .setMessage("현재 버전 : " + myapp.getAppVer() + "\n"
                                + "서버안정화 작업으로\n" +
                                "해당 버전 사용자는\n\n" +
                                "최신버전으로 업데이트 후\n" +
                                "사용 가능합니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                ret_val = true;
            }
            else if (result != null && result.equals("0")){
                ret_val = false;
            }
            if(!ret_val) checkRegist();
        }
    }

    //================================================================================================================================
    private class RegistSvTask extends AsyncTask<Integer, Void, String> {
        private int mParams;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Stored for onPostExecute. 0 continues into the activation check, 1 shows an error
            // dialog containing the server reply, and 2 shows a failure dialog.
            mParams = params[0];
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Refreshes the advertising ID on this background thread before it is read below.
            myapp.getAdvertisingIdInfo();
            String pardm_sta_id;

            // The parm_user_mac value comes from the advertising ID when mAdId is set, otherwise
            // the Wi-Fi MAC, otherwise the device UUID.
            if(TextUtils.isEmpty(myapp.mAdId)){
                if(TextUtils.isEmpty(myapp.getWifiMac())){
                    pardm_sta_id = myapp.getDeviceUuID();
                    nameValuePairs.add(new BasicNameValuePair("parm_user_mac", pardm_sta_id));
                } else{
                    pardm_sta_id = myapp.getWifiMac();
                    nameValuePairs.add(new BasicNameValuePair("parm_user_mac", pardm_sta_id));
                }
            }
            else {
                pardm_sta_id = myapp.getAdid();
                nameValuePairs.add(new BasicNameValuePair("parm_user_mac", pardm_sta_id));
            }
            nameValuePairs.add(new BasicNameValuePair("parm_app_code", "090"));
            nameValuePairs.add(new BasicNameValuePair("parm_app_ver", myapp.getAppVer()));

            // Identifiers in bracketed form, for example "[id][serial][androidId][adId]". A null
            // value appears as the text "null" through string concatenation.
            String info = "[" + myapp.getDeviceID() + "]" + "[" + myapp.getSimSerial() + "]" + "[" + myapp.getAndroidId() + "]" + "[" + myapp.getAdid() + "]";
            nameValuePairs.add(new BasicNameValuePair("parm_bigo", info));

            String url = mConnectType.equals("ip")
                    ? "http://203.0.113.2/html/ProgramState/install.php"
                    : "http://www.vendor.example/html/ProgramState/install.php";
            return WebUtil.getResposeToString(WebUtil.returnRealAddress(url), nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs whatever the reply was: it clears both first-run flags and stores the identity
            // using checkRegist's rule, so the next launch compares equal.
            SharedPreferences.Editor editor = mPreference.edit();
            if(mIsFirstStart) editor.putBoolean("first_start", false);
            if(mIsFirstWifiMac) editor.putBoolean("first_wifi_mac", false);

            if(myapp.getWifiMac() != null && !myapp.getWifiMac().equals("")){
                editor.putString("device_uuid", myapp.getWifiMac());
            } else editor.putString("device_uuid", myapp.getDeviceUuID());

            // commit persists synchronously before requestBackup is asked to back the preferences
            // up.
            editor.commit();
            MyApp.requestBackup(getApplicationContext());

            switch (mParams) {
                case 0:
                    new GetRegistedSvTask().execute();
                    break;
                case 1:
                    new AlertDialog.Builder(Intro1Act.this)
                            .setCancelable(false)
                            .setMessage("정품인증 확인중 오류발생!\n" + result)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    break;
                case 2:
                    new AlertDialog.Builder(Intro1Act.this)
                            .setMessage("정품인증에 실패했습니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    break;
            }
        }
    }

    //================================================================================================================================
    private class GetRegistedSvTask extends AsyncTask<String, Void, String> {
        String storeVersion;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String pardm_sta_id = "";
            // Uses the device UUID, which checkRegist may have replaced with the saved SIM serial.
            pardm_sta_id = myapp.getDeviceUuID();

            nameValuePairs.add(new BasicNameValuePair("parm_user_mac", pardm_sta_id));
            String parm_usermac2 = "";
            parm_usermac2 =  mPreference.getString("savemac", "");

            String savedWifiMac = myapp.getWifiMac();
            if(TextUtils.isEmpty(myapp.getAdid())){
                myapp.getAdvertisingIdInfo();
            }
            // An empty "savemac" falls back to the current Wi-Fi MAC. A different saved value is
            // sent unchanged, and an equal value stays the same.
            if(parm_usermac2.equals("")){
                parm_usermac2 = savedWifiMac;
            } else if(parm_usermac2.equals(savedWifiMac)){
               parm_usermac2 = savedWifiMac;
            }
            nameValuePairs.add(new BasicNameValuePair("parm_user_mac2", parm_usermac2));                                                 //2번
            String parm_usermac3 = myapp.getAdid();
            nameValuePairs.add(new BasicNameValuePair("parm_user_mac3", parm_usermac3));
            String parm_app_code = "090";
            nameValuePairs.add(new BasicNameValuePair("parm_app_code", parm_app_code));
            // The version code must be set before getAppVerCode is read on the next line.
            myapp.setAppVerCode();
            String parm_app_ver = myapp.getAppVerCode();
            nameValuePairs.add(new BasicNameValuePair("parm_app_ver", parm_app_ver));

            String url = WebUtil.getCommonUrlRoot();
            url = WebUtil.getCommonUrlRoot() + "activation/check_act.php";
            return WebUtil.getResposeToString(url, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply starts RegistSvTask with type 1, which stores the identity again and
            // then shows the error dialog.
            if(result == null){
                new RegistSvTask().execute(1);
                return;
            }

            // The "ret=" field selects the path: "0" expired, "1" demo, "2" registered, and
            // anything else runs RegistSvTask with type 2, which ends in a failure dialog.
            String str = WebUtil.parseData(result, "ret=");
            if (str.equals("0")){
                // Shows the advertising ID, or the Wi-Fi MAC when there is no advertising ID.
                String adid = TextUtils.isEmpty(myapp.getAdid()) ?  myapp.getWifiMac() : myapp.getAdid();
                new AlertDialog.Builder(Intro1Act.this)
                        .setMessage("데모사용 기간이 만료되었습니다.\n"
                                + "계속 사용을 원하시면 등록해 주시기 바랍니다.\n\n"
                                + "광고ID: " + adid + "\n\n"
                                + "등록문의 : 02-555-0123\n\n\n"
                                + "지금 등록을 하시겠습니까?")
                        .setPositiveButton("예", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActOnRegist();
                            }
                        })
                        .setNeutralButton("장치인증관리", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shows a notice, then opens Login3Act and closes this screen.
                                MJToast.Show(getApplicationContext(), "관리자만 사용 가능합니다.");
                                Intent Login3 = new Intent(Intro1Act.this, Login3Act.class);
                                startActivity(Login3);
                                finish();
                            }
                        })
                        .setNegativeButton("아니오", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            } else if (str.equals("1")) {
                // On a first start the demo notice is skipped and the app goes straight to the
                // next screen.
                if(mIsFirstStart) startActOnNext();
                else {
                    // The "edate=" field is shown to the user as is.
                    String ret = WebUtil.parseData(result, "edate=");
                    new AlertDialog.Builder(Intro1Act.this)
                            .setCancelable(false)
                            .setMessage("현재 데모버전을 사용중입니다.\n\n" +
                                    "사용기한: " + ret + "\n\n\n" +
                                    "계속 사용을 원하시면 등록해 주시기 바랍니다.\n\n" +
                                    "등록문의 : 02-555-0123\n\n\n" +
                                    "지금 등록을 하시겠습니까?")
                            .setPositiveButton("예", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActOnRegist();
                                }
                            })
                            .setNegativeButton("아니오", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActOnNext();
                                }
                            })
                            .show();
                }
            } else if (str.equals("2")) {
                // A registered user leaves demo mode, and lite mode is on only when "opt1=" equals
                // "1".
                myapp.setDemoUser(false);
                boolean ret = WebUtil.parseData(result, "opt1=").equals("1");
                myapp.setLiteVer(ret);
                startActOnNext();

            } else {
                new RegistSvTask().execute(2);
            }
        }

        private void startActOnRegist() {
            // Passes the same fixed app code to the registration screen, then closes the intro.
            Intent oReg = new Intent(Intro1Act.this, AppRegistAct.class);
            oReg.putExtra("app_code", "090");
            startActivity(oReg);
            finish();
        }

        private void startActOnNext() {
            boolean isSkipIntro = mPreference.getBoolean("IntroSkip", false);

            // The serial is saved only when a SIM is present. checkRegist later compares against
            // this saved value, and on Android 10 and later it restores the UUID from it.
            if(isExistSimCard){
                SharedPreferences.Editor edit = mPreference.edit();
                edit.putString("sim_serial", myapp.getSimSerial());
                edit.commit();
            }

            Intent oNext;
            // The "IntroSkip" preference jumps to Login1Act; otherwise the second intro screen
            // comes next.
            if(isSkipIntro) oNext = new Intent(Intro1Act.this, Login1Act.class);
            else            oNext = new Intent(Intro1Act.this, Intro2Act.class);

            Intro1Act.this.startActivity(oNext);
            Intro1Act.this.finish();
        }
    }
}
