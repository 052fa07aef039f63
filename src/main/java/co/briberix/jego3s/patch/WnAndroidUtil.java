/*
 * Groups static Android helpers: fixed public storage directories, and app management that hands
 * install and uninstall requests to the system through intents, lists launchable apps, checks
 * whether a package is installed and builds package-change broadcast receivers. The receivers only
 * translate broadcasts into listener calls; registering them with the needed package actions and
 * the "package" data scheme is left to the caller, as their javadoc lists. No state is kept
 * between calls apart from the directory constants, which are resolved once when Directory is
 * first loaded.
 */
package co.briberix.jego3s.patch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WnAndroidUtil {
    /**
     * 안드로이드 빌트인 디렉토리를 얻기위한 툴팹이다.
     */
    public static class Directory{
        /**
         * Each constant is evaluated once, when Directory is first loaded, so later changes to
         * external storage are not reflected in these values.
         */
        public static final File DIRECOTORY_DOWNLOADS = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        public static final File DIRECTORY_ALARMS = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_ALARMS);
        public static final File DIRECTORY_DCIM = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        public static final File DIRECOTORY_MOVIES = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES);
        public static final File DIRECTORY_MUSIC = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC);
        public static final File DIRECTORY_NOTIFICATIONS = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_NOTIFICATIONS);
        public static final File DIRECTORY_PICTURES = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        public static final File DIRECTORY_RINGTONES = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_RINGTONES);

        /**
         * @param ctx application context
         * @return the process of application's directroy.
         */
        public static File GetMyAppDirectory(Context ctx){
            // Unlike the shared external directories above, this is the app's own internal files
            // directory.
            return ctx.getFilesDir();
        }
    }


    /**
     * 안드로이드 어플리케이션과 관련된 작업들을 처리하기위한 툴팹이다.
     * 1. 안드로이드 기본 설치어플리케이션을 구동시킨다.
     * 2. 파라매터 앱 파일이름을 통해서 설치한다.
     */
    public static class ApplicationManager{
        /**
         * 앱를 설치한다.
         * 시스템에서 기본적으로 제공된 설치 프로그램을 키게 된다. 설치 결과 콜백은 Activity식으로 처리한다.
         * @param o 액티비티 오너
         * @param apkFile apk파일의 위치
         * @param resultCode apk파일 설치끝난뒤 콜백코드
         */
        public static void install(Activity o,File apkFile,int resultCode) {
            // A view intent typed as an APK is handled by the system package installer; the URI is
            // built straight from the file path.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The installer's outcome comes back through the owner's onActivityResult under the
            // given resultCode.
            o.startActivityForResult(i,resultCode);
        }
        /**
         * 앱를 설치한다.
         * @param apkFile apk파일의 위치
         */
        public static void install(Context o,File apkFile) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            // NEW_TASK is required here because a plain Context that is not an activity cannot
            // start an activity in an existing task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            o.startActivity(i);
        }

        /**
         * 패케지 이름을 통하여 앱을 삭제한다.
         */
        public static void remove(Context context,String packageName){
            // The uninstaller expects a package URI, e.g. com.example.app becomes
            // package:com.example.app.
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
            // setFlags replaces any existing flags; NEW_TASK lets a non-activity context start the
            // uninstaller.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

        /**
         * 설치되어있는 앱중에 실행가능한 앱의 리스트를 얻어낸다.
         * @return Map<String( 앱의 라벨 명칭 ),App( 앱의 정보 ) >
         */
        public static Map<String,App> GetExecutableAppList(Context context){
            PackageManager packageManager = context.getPackageManager();
            Map<String,App> listApp = new HashMap<String, App>();

            // A main intent with the launcher category matches only activities shown in the
            // launcher, which is what counts as executable here.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The list is sorted by display name next, but the HashMap returned below does not
            // keep that order.
            List appInfos = packageManager.queryIntentActivities(intent, 0);
            // Fetch Lable on Each Apps
            Collections.sort(appInfos, new ResolveInfo.DisplayNameComparator(packageManager));
            // Convert to ApplicationInfo
            for (int i = 0; i < appInfos.size(); i++) {
                ActivityInfo activityInfo = ((ResolveInfo) appInfos.get(i)).activityInfo;
                App item = new App();
                item.m_lable = activityInfo.loadLabel(packageManager).toString();
                item.m_packageName = activityInfo.packageName;
                item.m_mainClass = activityInfo.name;
                item.m_icon = activityInfo.loadIcon(packageManager);
                // Keyed by label, so when two apps share a label only the one later in sorted
                // order remains.
                listApp.put(item.m_lable,item);
            }
            return listApp;
        }

        /**
         * Only GetExecutableAppList fills these fields, reaching the private members through the
         * shared enclosing class; callers get read-only getters.
         */
        public static class App{
            private String m_lable;
            private String m_packageName;
            private String m_mainClass;
            private Drawable m_icon;

            /**
             * @return 앱의 이름
             */
            public String getLable() {
                return m_lable;
            }

            /**
             * @return 패키지 명칭
             */
            public String getPackageName() {
                return m_packageName;
            }

            /**
             * @return 메인클래서 명칭
             */
            public String getMainClass() {
                return m_mainClass;
            }

            /**
             * @return 아이콘 이미지
             */
            public Drawable getIcon(){
                return m_icon;
            }
        }

        /**
         * 해당 이름의 앱이 설치되어있는지 검사한다.
         * @return 설치된 패키지이름과 같은 앱이 있는지 여부
         */
        public static boolean IsInstalledApp(Context context, String packagename) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = null;
            try {
                // GET_META_DATA also loads manifest meta-data; only whether a result comes back
                // matters here.
                info = pm.getApplicationInfo(packagename,
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
                localNameNotFoundException.printStackTrace();
            }
            // A missing package throws NameNotFoundException, leaving info null, so the method
            // returns false after printing the trace.
            return info != null;
        }

        /**
         * MyAppChangedListener 에서 생성한 BroadcastReceiver 를 요청한다.
         * addAction(Intent.ACTION_PACKAGE_REPLACED)
         * addDataScheme("package")
         */
        public static BroadcastReceiver GetMyAppChangedBroadcastReceiver(final MyAppChangedListener listener){
            // The anonymous receiver takes its listener through init, which returns this so
            // construction and assignment fit in one expression.
            return new BroadcastReceiver(){
                private MyAppChangedListener mm_listener;

                public BroadcastReceiver init(MyAppChangedListener listener){
                    this.mm_listener = listener;
                    return this;
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Reacts only when this app's own package is replaced; the data URI's
                    // scheme-specific part carries the replaced package name.
                    if(action.equals(Intent.ACTION_PACKAGE_REPLACED) && intent.getData() != null
                            && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())){
                        try {
                            // Reads the version now installed, that is after the update, and
                            // passes its name and code on; a failed lookup is only printed.
                            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            mm_listener.onAppChanged(pi.versionName,pi.versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.init(listener);
        }

        /**
         * 디바이스의 모든 앱의 이벤트를 받는다.
         * OnAppChangedListener
         * addAction(Intent.ACTION_PACKAGE_ADDED)
         * addAction(Intent.ACTION_PACKAGE_REMOVED)
         * addAction(Intent.ACTION_PACKAGE_REPLACED)
         * addAction(Intent.ACTION_PACKAGE_RESTARTED)
         * addAction(Intent.ACTION_PACKAGE_DATA_CLEARED)
         * addDataScheme("package")
         */
        public static BroadcastReceiver GetAppChangedBroadcastReceiver(final OnAppChangedListener listener){
            return new BroadcastReceiver(){
                private OnAppChangedListener mm_listener;
                public BroadcastReceiver init(OnAppChangedListener listener){
                    this.mm_listener = listener;
                    return this;
                }
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Package name from the data URI, e.g. package:com.example.app gives
                    // com.example.app; this runs before the action check, so every delivered
                    // intent must carry data.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    String action = intent.getAction();
                    // Only added, removed and replaced reach the listener, mapped to the STATE_
                    // constants; restarted and data-cleared broadcasts are accepted and ignored,
                    // and other actions fall through silently.
                    if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
                        mm_listener.onAppChanged(packageName,OnAppChangedListener.STATE_ADDED);
                    }else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
                        mm_listener.onAppChanged(packageName,OnAppChangedListener.STATE_REMOVED);
                    }else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){
                        mm_listener.onAppChanged(packageName,OnAppChangedListener.STATE_REPLACED);
                    }else if(action.equals(Intent.ACTION_PACKAGE_RESTARTED)){
                        // no callback for restarted packages
                    }else if(action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)){
                        // no callback for cleared package data
                    }
                }
            }.init(listener);
        }

        /**
         * Being a non-static inner class, each subclass instance is bound to an enclosing
         * ApplicationManager instance.
         */
        public abstract class MyAppChangedListener{
            public abstract void onAppChanged(String versionName,int versionCode);
        }
        public abstract class OnAppChangedListener {
            public static final int STATE_ADDED = 0;
            public static final int STATE_REMOVED = 1;
            /**
             * These are the only values the receiver above passes as the which argument of
             * onAppChanged.
             */
            public static final int STATE_REPLACED = 2;
            /**
             * @param which
             * OnAppChangedListener.STATE_ADDED - 디바이스에 앱이 설치됨
             * OnAppChangedListener.STATE_REMOVED - 디바이스에서 앱이 삭제됨
             * OnAppChangedListener.STATE_REPLACED - 디바이스의 앱업데이트됨
             */
            public abstract void onAppChanged(String packageName,int which);
        }
    }
}
