/*
 * Runs the employee login screen, from prefilling the credentials to handing off to MainAct.
 * onCreate fills the ID and password fields from stored preferences and can log in at once when
 * auto-login is on. doLogin starts LoginSvTask, which posts the credentials to login_user.php,
 * accepts only replies starting with "[ok]" and copies the parsed employee, office and storehouse
 * codes into MyApp. GetDBVerTask then reads the DB version and may pull saved settings from the
 * server before LoadBaseDataSvTask loads options and lookup lists and SendLoginLog posts a usage
 * record. mIsWorking and the OK button state block a second submit while a login runs. onDestroy
 * stores the last ID, optionally the password, and may upload all preferences to the server.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Data.PClass;
import co.briberix.jego3s.adt.PagerAdt;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.pub.util.AgencyParams;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login2Act extends AppCompatActivity {

	/**
	 * Indeterminate spinner shown while LoginSvTask talks to the server; it is dismissed in that
	 * task's onPostExecute or, at the latest, when LoadBaseDataSvTask starts.
	 */
	private ProgressDialog mProgDiag;

	/**
	 * Horizontal bar for the base-data load; LoadBaseDataSvTask sets its max and adds one step per
	 * publishProgress call.
	 */
	private ProgressDialog mProgBarDiag;

	// 로그인 2단계 수행 작업 중 EditText(ID,Pwd)입력 방지 하기 위한 상태변수
	private boolean mIsWorking;

	/**
	 * Login ID field; its text is uppercased before it is sent or saved, and LoadBaseDataSvTask
	 * reads it again to apply the access-time check.
	 */
	private EditText mEdtID;

	/**
	 * Password field; it is disabled for the shared "ADMIN" ID of corp "mj", and onDestroy saves
	 * its text only while it is enabled.
	 */
	private EditText mEdtPwd;

	/**
	 * Disabled in LoginSvTask.onPreExecute and enabled again on every failure path, so it cannot
	 * start a second login while one is running.
	 */
	private Button mBtnOk;

	/**
	 * Application object that carries the session: the login result, server options and every
	 * lookup list loaded here are stored on it for later screens.
	 */
	private MyApp myapp;
	private ViewPager pager; 
	
	// 첫 시작여부
	private boolean mIsFirstStart;

	/**
	 * Row picked in the server-settings chooser; it starts at 0 to match the item that the dialog
	 * checks first, so pressing OK without touching the list applies row 0.
	 */
	private int miSelSettings=0; 
	
	/**
	 * Set to true only by ShowDialogDebug, just before it calls doLogin.
	 */
	private boolean m_isDebug=false;

	/**
	 * initActivityCommon must run before the preference reads below, because it sets myapp and the
	 * EditText fields they use.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.login2_new);

		// 엑티비티 공통 초기화
		initActivityCommon();
		
		// A false return ends the activity before it reads any credential.
		if (!initGetIntent()) {
			finish();
			return;
		}

		// 한번 사용하고 로그인 id지운다.
		String loginID = null;
		String loginPwd = null;
		
		// Activity-private preferences are checked first and win when they hold an ID other than
		// "ADMIN"; onDestroy resets them to "ADMIN"/"" each time. Otherwise the ID and password
		// come from the default preferences, where onDestroy stores the last ID. Example: private
		// "ADMIN" and default "KIM" leaves "KIM" in the field.
		SharedPreferences spf = getPreferences(MODE_PRIVATE);
		loginID = spf.getString("user_id", "ADMIN");
		loginPwd = spf.getString("user_pwd", "");
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(myapp.getApplicationContext());
		if (!loginID.equals("ADMIN")) {
			mEdtID.setText(loginID);
		} else {
			loginID = prefs.getString("user_id", "ADMIN");
			loginPwd = prefs.getString("user_pwd", "");
		}
		mEdtID.setText(loginID);
		// For corp "mj" with the shared ID the password field is locked and left empty. Because it
		// is disabled, onDestroy will not touch the stored password for this case.
		if (myapp.getCorpID().equals("mj") && loginID.equals("ADMIN")) {
			mEdtPwd.setEnabled(false);
			mEdtPwd.setFocusable(false);
			mEdtPwd.setHint("공용id는 암호가 없습니다.");
			mEdtPwd.setBackgroundResource(R.drawable.layout_border_gray);
		}else
			mEdtPwd.setText(loginPwd);

		// A "relogin" extra turns off auto-login, so a user sent back here gets the form rather
		// than an immediate login.
		boolean isRelogin = getIntent().getBooleanExtra("relogin", false);

		// 자동 로그인이 지정된 경우 바로 로그인한다.
		if (prefs.getBoolean("Login2Skip", false) && !isRelogin) {
			// The box is ticked to show that auto-login is in effect; doLogin starts an async
			// task, so the pager setup below still runs right away.
			CheckBox chkBox = (CheckBox) findViewById(R.id.chk_auto_login);
			chkBox.setChecked(true);
			this.doLogin();
		}

        // Banner pager; PagerAdt builds its pages from this activity's inflater.
        pager =(ViewPager)findViewById(R.id.bannerViewPager);
        PagerAdt adapter=new PagerAdt( getLayoutInflater() );
        pager.setAdapter( adapter );


		// Passing false to setPageTransformer keeps the default drawing order of the pages.
		PagerTransformer pagerTrans = new PagerTransformer();
        pager.setPageTransformer(false, pagerTrans);
	}

	/**
	 * Scales and rotates each banner page from its offset: position 0 is the centred page and ±1
	 * are its neighbours.
	 */
	class PagerTransformer implements ViewPager.PageTransformer
	{
		@Override
		public void transformPage(View view, float position)
		{
			// 위치에 따라 크기를 0.8배부터 키운다.
			float abs_scale = Math.abs(position)/2+0.8f;
			// Scale grows with distance from the centre: position 0 gives 0.8, ±0.5 gives 1.05 and
			// ±1 gives 1.3, the same on both axes.
			view.setScaleX(abs_scale);
			view.setScaleY(abs_scale);

			// 위치에 비례해 회전시킨다.
			float rotFactor = position * 80;
			// Rotation is 80 degrees per page of offset, so position 0.5 turns 40 degrees
			// clockwise and -0.5 turns 40 degrees counter-clockwise.
			view.setRotation(rotFactor);
		}

	}

	/**
	 * 수신된 Intent 처리
	 * 
	 * @return 성공여부
	 */
	private boolean initGetIntent() {
		// FirstStart decides two things: GetDBVerTask fetches server settings only on a first
		// start, and onDestroy uploads settings only when it is not a first start.
		mIsFirstStart = getIntent().getBooleanExtra("FirstStart", false);
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Below API 23 a missing or empty device ID closes the screen on each resume, so no login
		// can start without one.
		if (Build.VERSION.SDK_INT < 23 && (myapp.getDeviceID()==null || TextUtils.isEmpty(myapp.getDeviceID()))) {
			finish();
		}
	}
	/**
	 * 엑티비티 공통 초기화 루틴
	 */
	private void initActivityCommon() {
		
		// Must run first; everything after this, including initViews and the preference reads in
		// onCreate, goes through myapp or the views.
		myapp = ((MyApp) this.getApplication());
		// Appends a suffix to whatever title the activity already has, so the label keeps its base
		// text.
		setTitle(getTitle() + " - 직원ID 로그인");
		mProgDiag = ViewUtil.getProgDialog(this);
		mProgBarDiag = ViewUtil.getProgDialog(this, ProgressDialog.STYLE_HORIZONTAL);

		// 각 View getter 및 초기화
		initViews();
	}
	/**
	 * Looks up the input views and sets their behaviour; the ID and password fields must exist
	 * before onCreate fills them.
	 */
	private void initViews() {
		mEdtID = (EditText) findViewById(R.id.user_id);
		// Shows capital letters on the keyboard; doLogin and onDestroy still uppercase the text,
		// so lowercase typed from other input still ends up as "ADMIN"-style IDs.
		mEdtID.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		
		mEdtPwd = (EditText) findViewById(R.id.user_pwd);
		// Any IME action with an ID above 0, such as Done or Go, starts a login; hardware Enter
		// reports 0 and does not. Returning false leaves the event unconsumed so the default IME
		// handling still runs.
		mEdtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId > 0)
					doLogin();
				return false;
			}
		});
		
		mBtnOk = (Button) findViewById(R.id.btn_ok);

		// Focus goes to the password, since the ID is usually already filled in from preferences.
		mEdtPwd.requestFocus();
	}


	/**
	 * 종료처리!
	 */
	@Override
	protected void onDestroy() {
		// Saving happens here, when the screen goes away, rather than at login time, so both a
		// successful hand-off to MainAct and a plain exit store the last typed ID.
		super.onDestroy();
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		// 가장 마지막에 로그인한 유저 ID를 저장.
		String userID = mEdtID.getText().toString().toUpperCase();
		String orgUserID = prefs.getString("user_id", "ADMIN");
		String orgPassword = prefs.getString("user_pwd", "");

		// Writes the ID only when it differs from the stored one; an empty field is stored as ""
		// because nothing here checks for it.
		if (!userID.equals(orgUserID))
			editor.putString("user_id", userID);

		// 비밀번호 입력이 가능하고 자동로그인이 체크된 경우에만 비밀번호를 저장
		if (mEdtPwd.isEnabled()) {
			// With auto-login ticked the typed password is kept, written only if changed; with it
			// unticked the stored password is wiped to "".
			CheckBox chkBox = (CheckBox) findViewById(R.id.chk_auto_login);
			if (chkBox.isChecked()) {
				String userPwd = mEdtPwd.getText().toString();
				if (!userPwd.equals(orgPassword))
					editor.putString("user_pwd", userPwd);
			}else
				editor.putString("user_pwd", "");
		}
		// commit writes synchronously, so the values are on disk before the backup request and the
		// settings upload below read them.
		editor.commit();
		// Resets the activity-private credentials to "ADMIN"/"" so the next onCreate falls back to
		// the default preferences saved just above.
		SharedPreferences sf1 = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor2 = sf1.edit();
		editor2.putString("user_id", "ADMIN");
		editor2.putString("user_pwd", "");
		editor2.commit();

		
		// 환경설정을 서버에 저장
		if (!mIsFirstStart && this.myapp.isSettingsServerSave() ){
			
			// The upload runs after the activity is gone; it reaches myapp through Login2Act.this,
			// and reports failure through mWeatherRunnableHandler.
			SettingsInsUpdate settingsInsUpdate = new SettingsInsUpdate();
			settingsInsUpdate.execute();
		}
		// Asks for an app data backup after the preference writes above have been committed.
		MyApp.requestBackup(getApplicationContext());
		
	}
	// 설정을 서버에 저장한다.
	private class SettingsInsUpdate extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {

		}

		/**
		 * Serializes the whole default preference map with Java object serialization, turns the
		 * bytes into a hex string, then updates or inserts one androidsettings row keyed by app
		 * code '090', the employee code and a device key.
		 */
		@Override
		protected String doInBackground(String... strings) {
			Map<String, ?> all = PreferenceManager.getDefaultSharedPreferences(Login2Act.this.getApplicationContext()).getAll();
			
			try {
				   ByteArrayOutputStream bos = new ByteArrayOutputStream();
				   ObjectOutput out = new ObjectOutputStream(bos);
				   out.writeObject(all);
				   byte[] byteArray = bos.toByteArray();

				   String sWifi_macTmp;
				   // The device key is the first 20 characters of the ADID when one exists, else
				   // the Wi-Fi MAC. An ADID shorter than 20 characters makes substring throw,
				   // which lands in the catch below and shows the error toast.
				   if (!TextUtils.isEmpty(myapp.getAdid())) {
					   sWifi_macTmp = myapp.getAdid().substring(0, 20);
				   } else
					   sWifi_macTmp = myapp.getWifiMac();


				   // Hex text keeps the binary blob intact inside a SQL string;
				   // myapp.BytesToHexString does the conversion.
				   String sEncryptedSettings = myapp.BytesToHexString(byteArray);
				   out.close();
				   bos.close();

					// Row count for this employee and device: a count above 0 takes the UPDATE,
					// otherwise the INSERT, so exactly one of the two statements runs.
					String strQuery = "SELECT count(*) cnt FROM androidsettings WHERE app_code = '090' AND user_code = '"+Login2Act.this.myapp.getEmpCode()+"'";
					int nResult = WebUtil.getSqlResultInt(strQuery+" AND wifi_mac = '"+sWifi_macTmp+"'");
					if (nResult > 0) {
						// Values here are passed as three bound parameters in the order settings,
						// employee code, device key, matching the three placeholders.
						WebUtil.getSqlExec("UPDATE androidsettings SET settings = ?, data_updated = NOW() WHERE app_code = '090' AND user_code = ? AND wifi_mac = ?", sEncryptedSettings, Login2Act.this.myapp.getEmpCode(), sWifi_macTmp);
					}
					if (nResult <= 0) {
						// The INSERT is built as literal text; the device name goes through
						// String.valueOf, so a null name is stored as the word "null".
						String strInsert = "INSERT INTO androidsettings (app_code, user_code, wifi_mac, devicename, settings, data_created) values ( ";
					   strInsert += "'090'";
					   strInsert += ", '"+Login2Act.this.myapp.getEmpCode()+"'";
					   strInsert += " ,'"+sWifi_macTmp+"'";
					   // 기기명에 포함된 따옴표가 쿼리를 깨뜨리지 않도록 이스케이프한다.
					   strInsert += " ,'"+String.valueOf(Login2Act.this.myapp.getDeviceName()).replace("\\", "\\\\").replace("'", "''")+"'";
					   strInsert += " , '"+sEncryptedSettings+"'";
					   strInsert += " , NOW()";
					   strInsert += " )";
					   
					   WebUtil.getSqlExec(strInsert);
					   
					}

			} catch (Exception e) {
				// Toasts need the main thread; sending a message to the handler moves the error
				// report off this background thread.
				mWeatherRunnableHandler.sendEmptyMessage(0);  
			} 
			// The return value is not used, since onPostExecute does nothing.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

		}

	}

	/**
	 * Created during field setup on the main thread, so handleMessage runs there; any message,
	 * whatever its what value, shows the settings-save error.
	 */
	public Handler mWeatherRunnableHandler = new Handler() {
		
        @Override
        public void handleMessage(Message msg) {        	
        	MJToast.Show(getApplicationContext(),  "설정값을 서버에 저장하는 과정에서 오류가 발생하였습니다.");
        }
    };
    
    
    /**
     * Downloads the newest saved settings row for this employee and offers it for restore on a
     * first start. doInBackground fills the four parallel arrays; onPostExecute reads them on the
     * main thread and always goes on to LoadBaseDataSvTask and SendLoginLog.
     */
    private class GetServerSettings extends AsyncTask<String, Void, String> {
    	String[] sDeviceName;
    	String[] sWifi_mac;
    	String[] sUpdate_date;
    	String[] sSettings;
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... strings) {
				// Rows whose device name contains "input" or "output" are excluded; the newest
				// remaining row is chosen by data_updated descending, and LIMIT 1 returns at most
				// one row.
				String strQuery = "SELECT settings, wifi_mac, devicename, DATE_FORMAT(data_updated, '%Y-%m-%d %h:%i') AS data_updated FROM androidsettings WHERE user_code = '"+Login2Act.this.myapp.getEmpCode()
						+"' AND app_code = '090' AND NOT devicename LIKE '%input%' AND NOT devicename LIKE '%output%' ORDER BY data_updated desc LIMIT 1";
			   JSONArray jsArraySQL = WebUtil.getJSArraySQL(strQuery);
			   // A null result leaves all four arrays null, which onPostExecute treats the same as
			   // no rows.
			   if (jsArraySQL != null) {
					try {
						// The arrays stay index-aligned: entry i of each holds the fields of JSON
						// row i.
						sDeviceName = new String[jsArraySQL.length()];
						sWifi_mac = new String[jsArraySQL.length()];
						sUpdate_date = new String[jsArraySQL.length()];
						sSettings = new String[jsArraySQL.length()];
						for (int i = 0; i < jsArraySQL.length(); i++) {
							sDeviceName[i] = jsArraySQL.getJSONObject(i).getString("devicename");
							sWifi_mac[i] = jsArraySQL.getJSONObject(i).getString("wifi_mac");
							sUpdate_date[i] = jsArraySQL.getJSONObject(i).getString("data_updated");
							sSettings[i] = jsArraySQL.getJSONObject(i).getString("settings");
						}
					} catch (Exception e) { 
						MJToast.Show(getApplicationContext(),  "서버에서 설정을 가져오는데 실패했습니다.");
					}
			   }
			   
			   
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// No settings at all, through a null result, zero rows or a parse failure before
				// allocation, skips the restore and goes straight to loading and the login log.
				if (sSettings ==null || sSettings.length < 1) {
					new LoadBaseDataSvTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					SendLoginLog sendLoginLog = new SendLoginLog();
					sendLoginLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else if (sSettings.length > 1) {
					// With more than one row the user picks one from a list. Each item shows
					// device name, MAC and update time on three lines, in the same order as
					// sSettings.
					int length = sSettings.length;
					String[] menuItems = new String[length];
				    for (int j = 0; j < length; j++) {
				    	menuItems[j] = sDeviceName[j]+"\n"+sWifi_mac[j]+"\n"+sUpdate_date[j];
				    }
					// Every button path ends by starting LoadBaseDataSvTask and SendLoginLog on
					// the thread pool, so the flow goes on whichever the user picks.
					AlertDialog.Builder builder = new AlertDialog.Builder(Login2Act.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
					builder.setTitle("설정 선택");
					builder.setSingleChoiceItems(menuItems, 0, new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	// Only records the choice; nothing is applied until OK is pressed.
					    	miSelSettings = which; 
					    }
					});
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	// Applies the chosen row with an empty mode string, unlike the
					    	// single-row path, which passes "Login".
					    	myapp.MysqlSettingsToSharedPreferences(sSettings[miSelSettings],"");
							LoadBaseDataSvTask lb = new LoadBaseDataSvTask();
							lb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							SendLoginLog sendLoginLog = new SendLoginLog();
							sendLoginLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						    }
					});
		        	builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	new LoadBaseDataSvTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					    	SendLoginLog sendLoginLog = new SendLoginLog();
					    	sendLoginLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					    }
					});
		            builder.show();
				} else {

					// 기기명이 같으면 설정 복사 업데이트 하자.
					if (sDeviceName[0].equals(myapp.getDeviceName()))
					   myapp.MysqlSettingsToSharedPreferences(sSettings[0],"Login");
					// Reached with exactly one row, which was applied above only when its device
					// name equals this device's. Example: a row saved from another device is
					// skipped, and loading starts with the local settings.
					new LoadBaseDataSvTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					SendLoginLog sendLoginLog = new SendLoginLog();
					sendLoginLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} catch (Exception e) {
				MJToast.Show(getApplicationContext(),  "서버에서 설정을 가져오는데 실패했습니다.");
			}
		}          

	}
    
	/**
	 * 메인 화면으로 이동한다.
	 */
	private void startActOnNext() {
		// finish removes the login screen from the back stack, so Back on the main screen does not
		// return here.
		Intent nextActIntent = new Intent(getApplicationContext(), MainAct.class);
		startActivity(nextActIntent);
		finish();
	}

	/**
	 * 로그인 작업을 시작
	 */
	private void doLogin() {
		// mIsWorking stays true after a successful login, so repeated taps or auto-login triggers
		// are ignored while the base data loads.
		if (mIsWorking) {
			return;
		}
		// Only the ID must be non-empty; an empty password is still sent to the server.
		if(TextUtils.isEmpty(mEdtID.getText())){
			MJToast.Show(getApplicationContext(),"ID를 입력해 주십시요.");
		}else{
				AsyncTask<String, Void, String> mTask = new LoginSvTask();
				// Arguments are passed as params[0] = uppercased ID and params[1] = raw password;
				// LoginSvTask reads them in that order.
				mTask.execute(mEdtID.getText().toString().toUpperCase(), mEdtPwd.getText().toString());
		}
	}

	/**
	 * Checks the credentials on the server and, on success, copies the reply fields into myapp
	 * before starting the base-data chain. Each failure re-enables input and clears mIsWorking.
	 */
	private class LoginSvTask extends AsyncTask<String, Void, String> {

		/**
		 * Kept as fields so onPostExecute can store the exact ID and password that were sent.
		 */
		String userId;
		String userPwd;

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the button is already disabled by
			// the time the request leaves.
			mBtnOk.setEnabled(false);
			mIsWorking = true;
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// 검증 웹서비스 실행
			userId = params[0];
			userPwd = params[1];

			// Credentials go as form fields together with the device UUID and the database name
			// and IP held in myapp.
			String strUrl = WebUtil.getUrlRoot()+"login_user.php";
			
	        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("dvid", myapp.getDeviceUuID()));
			nameValuePairs.add(new BasicNameValuePair("uid", userId));
			nameValuePairs.add(new BasicNameValuePair("passwd", userPwd));

			nameValuePairs.add(new BasicNameValuePair("db_name", myapp.getDbName()));
			nameValuePairs.add(new BasicNameValuePair("db_ip", myapp.getDbIp()));
			
			// The raw response text, or null, is handed unchanged to onPostExecute.
			String retval = WebUtil.getResposeToString(strUrl, nameValuePairs);

			return retval;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Progress Dialog 종료
				if (mProgDiag != null && mProgDiag.isShowing()) {
					mProgDiag.dismiss();
				}
				String res = result;
				// 에러에 대한 처리 --
				if (res == null) {
					// A null response still shows the failure dialog, with an empty message, after
					// restoring the button and the working flag.
					mBtnOk.setEnabled(true);
					mIsWorking = false;
					new AlertDialog.Builder(Login2Act.this).setTitle("로그인 실패").setMessage(result).setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					return;
				}
				// Success is decided only by the "[ok]" prefix; any other reply is shown in full
				// as the failure message.
				if (!res.startsWith("[ok]")) {//검증 실패
					mBtnOk.setEnabled(true);
					mIsWorking = false;
					new AlertDialog.Builder(Login2Act.this).setTitle("로그인 실패").setMessage(result).setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					return;
				}

				// The six keys are read in order ucode, gcode, ocode, uname, hpno, scode. A null
				// from any of them stops the login silently, and the values already stored on
				// myapp stay there.
				String ucode = WebUtil.parseData(res, ";ucode=", Login2Act.this);
				if (ucode == null) {
					mBtnOk.setEnabled(true);
					mIsWorking = false;
					return;
				}
				// Stored before the next field is checked, so a later parse failure leaves this
				// employee code set.
				myapp.setEmpCode(ucode);
			
				String gcode = WebUtil.parseData(res, ";gcode=", Login2Act.this);
				if (gcode == null) {
					mBtnOk.setEnabled(true);
					mIsWorking = false;
					return;
				}
				// gcode and ocode must be numeric; Integer.valueOf throws NumberFormatException
				// otherwise, and the catch below shows its message in the failure dialog.
				myapp.setEmpGroupCode(Integer.valueOf(gcode));

				String ocode = WebUtil.parseData(res, ";ocode=", Login2Act.this);
				if (ocode == null) {
					mBtnOk.setEnabled(true);
					mIsWorking = false;
					return;
				}
				myapp.setOfcCode(Integer.valueOf(ocode));

				String uname = WebUtil.parseData(res, ";uname=", Login2Act.this);
				if (uname == null) {
					mBtnOk.setEnabled(true);
					mIsWorking = false;
					return;
				}
				myapp.setEmpName(uname);

				String hpno = WebUtil.parseData(res, ";hpno=", Login2Act.this);
				if (hpno == null) {
					mBtnOk.setEnabled(true);
					mIsWorking = false;
					return;
				}
				myapp.setEmpHp(hpno);

				String scode = WebUtil.parseData(res, ";scode=", Login2Act.this);
				if (scode == null) {
					mBtnOk.setEnabled(true);
					mIsWorking = false;
					return;
				}
				myapp.setEmpStoHouse(scode);

				// ID and password are stored only after all six fields parsed, so a partial reply
				// never records them.
				myapp.setEmpID(userId);
				myapp.setEmpPasswd(userPwd);

				// Leaves the button disabled and mIsWorking true; the load chain ends either in
				// MainAct or in finish.
				this.LoginSucced();
			} catch (Exception ex) {
				// Any exception in the parsing above lands here, which restores input, hides the
				// spinner and shows the exception text.
				mBtnOk.setEnabled(true);
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
				mIsWorking = false;
				new AlertDialog.Builder(Login2Act.this).setTitle("로그인 실패").setMessage(ex.getMessage()).setPositiveButton("확인", null).show();
			}
		}

		/**
		 * Hands over to loadBaseData, which starts the DB version check that leads to the rest of
		 * the load chain.
		 */
		private void LoginSucced() {
			loadBaseData();
		}
	}
	
	/**
	 * Posts one usage record to app_admin.php; every exception is swallowed and the response is
	 * not used, so a failed log never blocks the login.
	 */
	public class SendLoginLog extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... voids) {
			String retval="";
			try {
		    // The IP and corp ID are read through myapp and sent as the ip and homePageID fields.
		    String ip = myapp.getLocalIpAddress();
	        String homePageID=myapp.getCorpID();
	        // Combines OS release, employee ID and model. Example: release "12", ID "KIM", model
	        // "SM-T500" gives "3S(12)_KIM_SM-T500".
	        String userID="3S("+Build.VERSION.RELEASE+")_"+myapp.getEmpID()+"_"+ Build.MODEL;
	        PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
	        // Version name plus version code in parentheses, e.g. "1.4.2(57)".
	        String app_version=i.versionName + "(" + i.versionCode + ")";
	        DisplayMetrics dm = new DisplayMetrics();
	        // Size of the default display in pixels, sent as width x height, e.g. "1080x1920".
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        int width = dm.widthPixels;
	        int height = dm.heightPixels; 

	        
			long now = System.currentTimeMillis();

			// 현재시간을 저장 한다.

			Date date = new Date(now);
			// Only the calendar date in the device's default time zone is sent, with no time of
			// day.
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");

			String logdate = sdfNow.format(date);

	        String screenSize=width+"x"+height;
	        // Fixed code sent with every log record from this screen.
	        String androidCode="140";
	        
	        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ip", ip));
			nameValuePairs.add(new BasicNameValuePair("homePageID", homePageID));
			nameValuePairs.add(new BasicNameValuePair("userID", userID));
			nameValuePairs.add(new BasicNameValuePair("app_version", app_version));
			nameValuePairs.add(new BasicNameValuePair("androidCode", androidCode));
			nameValuePairs.add(new BasicNameValuePair("screenSize", screenSize));
			nameValuePairs.add(new BasicNameValuePair("logdate", logdate));
			// Posted to app_admin.php under the server root URL; the returned text only becomes
			// the unused task result.
			retval = WebUtil.getResposeToString(WebUtil.getUrlRoot()+"app_admin.php", nameValuePairs);
			}catch (Exception ex) {}
			return retval;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	/**
	 * 사용자 처리 기초 정보 DB 로딩 클래스
	 */
	private class LoadBaseDataSvTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Bar maximum: 9 steps normally and 10 when prod_idx is non-zero, one more for the extra
		 * loadingProductType step.
		 */
		private final int LOADING_COUNT = 9;
		private final int LOADING_COUNT_MAKE_USER = 10;
		/**
		 * Set by the loaders that fail with a reason; onPostExecute shows a toast only when it is
		 * non-null, so a failure that leaves it null closes the screen without a message.
		 */
		private String mErrMsg;
		private SharedPreferences mPreference;

		@Override
		protected void onPreExecute() {
			// The preferences are read on the main thread here and again in doInBackground for the
			// same prod_idx decision.
			mPreference = PreferenceManager.getDefaultSharedPreferences(Login2Act.this);
			// The login spinner is closed here, on the main thread, before the progress bar
			// appears.
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
			mProgBarDiag.setTitle(getString(R.string.diag_title_loadbase));
			mProgBarDiag.setProgress(0);
			int loadCount;
			if (mPreference.getInt("prod_idx",  0) != 0) {
				loadCount = LOADING_COUNT_MAKE_USER;
			} else {
				loadCount = LOADING_COUNT;
			}
			mProgBarDiag.setMax(loadCount);
			mProgBarDiag.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Called once for each publishProgress in doInBackground, one step per finished
			// loader.
			mProgBarDiag.incrementProgressBy(1);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Options load first; they include the access-time check, and a refusal there ends the
			// whole load before any other query.
			if(!loadingOptions())
				return false;
			
			publishProgress();

			// getbSgDreamYn chooses the loadingAuthz overload with the extra true argument; both
			// forms must succeed or the login stops with the same message.
			if (myapp.getbSgDreamYn()) {
				if (!myapp.newAuthz.loadingAuthz(myapp.getEmpCode(), myapp.getEmpGroupCode(), true)){
					mErrMsg = "사용권한 로딩실패";
					return false;
				}

			}else {
				if (!myapp.newAuthz.loadingAuthz(myapp.getEmpCode(), myapp.getEmpGroupCode())) {
					mErrMsg = "사용권한 로딩실패";
					return false;
				}
			}
			publishProgress( );

			if (!loadingStoHouse())
				return false;
			publishProgress();

			if (!loadingOffice())
				return false;
			publishProgress();

			if (!loadingPClass())
				return false;
			publishProgress();
			
			if (!loadingCreditCards())
				return false;
			publishProgress();

			if (!loadingBankBooks())
				return false;
			publishProgress();

			// A failed user list stops the load without setting mErrMsg.
			if (!loadingUserList()) {
				return false;
			}
			publishProgress();

			// The return value is not checked, so a category parse failure still lets the load go
			// on.
			loadingCustomerCategory1();
			publishProgress();

			// These loaders add no progress step and their results are ignored, so each of them is
			// optional.
			if (myapp.getbSgDreamYn()) {
				this.loadingOffices();
				this.loadingOfficeCategory();
				this.loadingAgency();
				this.loadingCustomerCategory_SG();
			}
			
			// loadingOffices_CST writes the same offices list as loadingOffices above, so when
			// both run this later one replaces it.
			if (myapp.addonDaeil) {
				this.loadingOffices_CST();
			}
			
			// loadingDbVersion and loadingUserConfig are required; a false from either ends the
			// load.
			if (!loadingDbVersion()) return false;
			publishProgress();
				
			if (!loadingUserConfig()) return false;
			publishProgress();

			// Same prod_idx test as onPreExecute, so the extra bar step and this extra loader
			// always match.
			if (mPreference.getInt("prod_idx",  0) != 0) {
				if (!loadingProductType()) return false;
				publishProgress();
			}


			// Slip types are required; a null result fails the whole load with its own message.
			if (!loadingSilpTypes())
				return false;
			publishProgress();

			// Ticking LoginTheme selects the old layout; unticked or missing selects the new one.
			if(mPreference.getBoolean("LoginTheme", false))
				myapp.isUseNewLayOut=false;
			else
				myapp.isUseNewLayOut=true;

			return true;
		}
		
		/**
		 * Returns false when tar falls inside the window. If sTime < eTime the window is [sTime,
		 * eTime]; if sTime > eTime it wraps past midnight. Equal bounds always return true.
		 * Example: sTime 22, eTime 6: tar 23 gives false and tar 12 gives true.
		 */
		private boolean allowOnline(int tar, int sTime, int eTime) {
			if(sTime < eTime) {
				if (tar >= sTime && tar <= eTime) return false;
			} else if (sTime > eTime) { 
				if (tar >= sTime || tar <= eTime) return false;
			}
			return true;
		}

		// DB Option 로딩
		private boolean loadingOptions() {
			// Filled from the options table and then stored whole in myapp; every setter below
			// reads back through getSvrOptions with its own default.
			HashMap<String, String> dbOptions = new HashMap<String, String>();
			// One SELECT fetches every option this method needs by name in a single IN list, with
			// the office code string also placed in the list.
			String strSql = "select optname,optvalue from options where optname in ('접속제한시간사용','특별단가사용','특별단가적용방식'," + myapp.getOfcCodeStr();
			strSql += " ,'직접입력시무시','원단위처리','원단위자리수'";
			strSql += " ,'기초단가변경Buy', '기초단가변경BuyOrd','기초단가변경SaleOrd','PriceOShare'";
			strSql += " ,'단가소수점수','수량소수점수','금액소수점수'";
			strSql += " ,'addon_세트관리','세트상품처리방식','사용자기본창고고정','M사업장출고','addon_PDA-R 전자서명','전표수정로그기록','기능제한_특별단가지정'";
			strSql += ",'addon_천3S주문검수'";
			strSql += ",'기능제한_거래중지'";
			strSql += ",'특별단가거래처할인'";
			strSql += ", '다중단가거래처할인'";
			// 박스바코드 사용여부
			strSql += ", '박스바코드사용'";
			// 반품창고 자동 등록
			strSql += ", '반품창고자동등록', '반품창고코드'";
			// 행사단가 관리
			strSql += ", '행사단가 관리'";
			// 천S본사수주
			strSql += ", '천S본사수주'";
			// 매출가낮을경우알림, 매입가낮을경우알림
			strSql += ", '매출가낮을경우알림'";
			strSql += ", '매입가낮을경우알림'";
			
			// 부가세반올림처리
			strSql += ", '부가세반올림처리'";
			
			// 거래처별지정상품만검색
			strSql += ", '거래처별지정상품만검색'";

			// 다중단가계산기준Buy
			strSql += ", '다중단가계산기준Buy'";
			// 다중단가계산기준Sale
			strSql += ", '다중단가계산기준Sale'";
			
			// 특별DC사용
			strSql += ", '특별DC사용'";
			
			// 일괄DC적용방식
			strSql += ", '일괄DC적용방식'";
			// 전표DC입력방식
			strSql += ", '전표DC입력방식'";
			strSql += ", '거래처별지정상품소분류만검색', '사업장별지정상품만검색', '사업장별지정상품소분류만검색'";
			strSql += ", 'addon_박스관리2'";
			strSql += ", '최종마감일자'";
			strSql += ", 'addon_볼박스관리'";
			strSql += ", '세트상품처리방식_신박스관리'";
			strSql += ", '최종기초년월'";
			// Sale 방향 단가변경 기초값
			strSql += ", '기초단가변경Sale'";
			// 박스단가 참조
			strSql += ", 'addon_박스단가'";
			// 수발주담당자를 처리자로 등록
			strSql += ", '천3S_수발주담당자를처리자로등록'";
			// 다중단가선택창
			strSql += ", '다중단가선택창'";
			// 원단위 처리, 원단위 자리수
			strSql += ", '원단위처리', '원단위자리수'";
			// addon_WMS관리옵션
			strSql += ", 'addon_WMS관리옵션'";		
			// 생산관리(대일CST)
			strSql += ", 'addon_생산관리(대일CST)'";
			// 포인트관리
			strSql += ", 'addon_포인트관리', '포인트관리_3s'";
			// 소비기한관리
			strSql += ", 'addon_소비기한관리'";
			strSql += ", '소비기한_자동출고'";
			// 3s_소비기한 사용여부
			strSql += ", '3s_소비기한사용'";
			// addon_의료기기공급내역보고
			strSql += ", 'addon_의료기기공급내역보고'";
			// UDI 사용
			strSql += ", 'UDI간편처리' , 'UDI재고관리안함'";
			// 퍼센트DC기준금액
			strSql += ", '퍼센트DC기준금액'";

			strSql += ")";
			// A null result leaves the map empty, so every option below falls back to its default.
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			if (jsArraySQL != null) {
				for (int i = 0; i < jsArraySQL.length(); i++) {
					try {
						JSONObject jso = jsArraySQL.getJSONObject(i);
						dbOptions.put(jso.getString("optname"), jso.getString("optvalue"));
						// For any ID other than "ADMIN", an enabled "접속제한시간사용" value ("1", or
						// "true" in any case) runs the time check right away; a refusal stops here
						// before the remaining rows are read.
						if (!mEdtID.getText().toString().toUpperCase().equals("ADMIN") && jso.getString("optname").equals("접속제한시간사용") && 
								(jso.getString("optvalue").equals("1") || jso.getString("optvalue").toLowerCase().equals("true"))) {
							if(!loadingSercurityTime()){
								mErrMsg = "현재 시간에는 접속이 제한되었습니다.\n접속하여 사용하시려면 관리자에게 문의하십시오.";
								return false;
							}
						} 
					} catch (JSONException e) {
						e.printStackTrace();
						mErrMsg = "ERR: " + e.getMessage();
						return false;
					}
				}
			}
			// Stored before the typed settings below, since each one reads its raw value back
			// through getSvrOptions.
			myapp.setSvrOptions(dbOptions);

			// 특별단가사용
			BizPrice.setUseSpecialPrice(Integer.valueOf(myapp.getSvrOptions("특별단가사용", "1")));

			// 특별단가적용방식
			BizPrice.setSpecialPriceType(Integer.valueOf(myapp.getSvrOptions("특별단가적용방식", "0")));

			// 단가소수점수
			int priDecNum = Integer.valueOf(myapp.getSvrOptions("단가소수점수", "0"));
			// The price decimals go both to BizPrice and to myapp, so the price logic and screens
			// use the same count.
			BizPrice.setPriceDecNum(priDecNum);
			myapp.setPriDecNum(priDecNum);

			// 다중단가계산기준Buy
			BizPrice.setMultyPriceBuy(Integer.valueOf(myapp.getSvrOptions("다중단가계산기준Buy", "0")));

			// 다중단가계산기준Sale
			BizPrice.setMultyPriceSale(Integer.valueOf(myapp.getSvrOptions("다중단가계산기준Sale", "0")));

			// 직접입력시무시
			BizPrice.setUseRoundIgnore(Integer.valueOf(myapp.getSvrOptions("직접입력시무시", "0")));

			// 원단위처리, 원단위자리수
			BizPrice.setRoundType(Integer.valueOf(myapp.getSvrOptions("원단위처리", "0")));
			BizPrice.setRoundDec(Integer.valueOf(myapp.getSvrOptions("원단위자리수", "0")));

			// 부가세반올림
			BizAmtVatTot.setTaxRoundType(Integer.valueOf(myapp.getSvrOptions("부가세반올림처리", "0")));
			
			
			// 기초변경Buy
			int basePriceChange = Integer.valueOf(myapp.getSvrOptions("기초단가변경Buy", "0"));
			// Only the value 1 turns each base-price-change flag on; any other number turns it
			// off.
			myapp.setBasePriceChangeBuy(basePriceChange == 1);
			// 기초변경Sale	
			basePriceChange = Integer.valueOf(myapp.getSvrOptions("기초단가변경Sale", "0"));
			myapp.setBasePriceChangeSale(basePriceChange == 1);

			// 기초변경Order/Buy
			basePriceChange = Integer.valueOf(myapp.getSvrOptions("기초단가변경BuyOrd", "0"));
			myapp.setBasePriceChangeOrdBuy(basePriceChange == 1);

			// 기초변경Order/Sale
			basePriceChange = Integer.valueOf(myapp.getSvrOptions("기초단가변경SaleOrd", "0"));
			myapp.setBasePriceChangeOrdSale(basePriceChange == 1);

			// PriceOShare
			int priceShare = Integer.valueOf(myapp.getSvrOptions("PriceOShare", "0"));
			myapp.setPriceOfficeShare(priceShare == 1);

			// 수량소수점수
			int qntDec = Integer.valueOf(myapp.getSvrOptions("수량소수점수", "0"));
			myapp.setQntDecNum(qntDec);

			// 금액소수점수
			int wonDec = Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0"));
			myapp.setWonDecNum(wonDec);
			// Card amounts always use 0 decimals, whatever the amount option says.
			myapp.setWonDecNumCard(0);

			// 퍼센트DC기준금액
			int nDcRateType = Integer.valueOf(myapp.getSvrOptions("퍼센트DC기준금액", "0"));
			// Numeric options here must parse as integers; Integer.valueOf throws
			// NumberFormatException otherwise, and nothing in this method catches it.
			myapp.SetOptDcRateType(nDcRateType);	
			
			// 세트관리사용
			int isUseSet = Integer.valueOf(myapp.getSvrOptions("addon_세트관리", "0"));
			// Set management is on only when the stored value equals exactly 652852; any other
			// value turns it off and resets the set type to 0.
			if (isUseSet == 652852) {
				myapp.setUseProdSet(true);
				// 세트상품처리방식
				int prodSetType = Integer.valueOf(myapp.getSvrOptions("세트상품처리방식","0"));
				myapp.setProdSetType(prodSetType);
			}
			else 	{
				myapp.setUseProdSet(false);
				myapp.setProdSetType(0);
			}
			
			// 매출생산 자동
			int nSaleAutoMake = Integer.valueOf(myapp.getSvrOptions("매출생산자동_0", "0"));
			// With the exact value 9427 the feature is on only while the matching "_기한" option is
			// empty; any text in it turns the feature off.
			if(nSaleAutoMake == 9427){
				boolean tmpAutoMake = TextUtils.isEmpty(myapp.getSvrOptions("매출생산자동_0_기한", ""));
				myapp.setUseSaleAutoMake(tmpAutoMake);
			}else{
				myapp.setUseSaleAutoMake(false);
			}
			
			// 사용자 기본창고 고정
			int useFixDefaultSCode = Integer.valueOf(myapp.getSvrOptions("사용자기본창고고정", "0"));
			// The fixed default storehouse applies only to users who are neither admin nor office
			// admin.
			if(useFixDefaultSCode == 1){
				if(myapp.isAdmin() || myapp.isAdminOrOfficeAdmin()){
					myapp.setUseFixDefaultSCode(false);
				}else{
					myapp.setUseFixDefaultSCode(true);
				}

			}else{
				myapp.setUseFixDefaultSCode(false);
			}
			
			// M사업장출고 사용 여부
			int optionOfficeRelease = Integer.valueOf(myapp.getSvrOptions("M사업장출고", "0"));
			// Each addon flag here turns on only for its own exact number, such as 4276 or 231857;
			// any other value means off.
			myapp.setUseOfficeRelease((optionOfficeRelease==4276) ? true : false);
			
			//전자서명 사용 여부
			int useOptElectronicSign = Integer.valueOf(myapp.getSvrOptions("addon_PDA-R 전자서명", "0"));
			myapp.setUseElectronicSign((useOptElectronicSign==231857)?true:false);
			
			//전표수정로그 기록
			int useOptSlipLog = Integer.valueOf(myapp.getSvrOptions("전표수정로그기록", "0"));
			// The polarity is the reverse of most flags: 0, the default, turns slip logging on,
			// and any other value turns it off.
			myapp.setUseSlipLog((useOptSlipLog==0)?true:false);

			// Always on, with no option behind it.
			myapp.setUseStockTakeAccrue(true);
			
			// 기능제한_거래중지
			int optionPermitAdminSalestop = Integer.valueOf(myapp.getSvrOptions("기능제한_거래중지", "0"));
			myapp.setPermitAdminSalestop(optionPermitAdminSalestop == 1);
			
			// 천3S주문검수
			int nCheckingOrder = Integer.valueOf(myapp.getSvrOptions("addon_천3S주문검수", "0"));
			// Turned on only by the exact value 785599.
			myapp.setCheckingOrder(nCheckingOrder==785599);
			
			// 다중단가거래처할인
			int nMultiPriceDC = Integer.valueOf(myapp.getSvrOptions("다중단가거래처할인", "0"));
			myapp.setMultiPriceDC(nMultiPriceDC==1);
			
			// 특별단가거래처할인
			nMultiPriceDC = Integer.valueOf(myapp.getSvrOptions("특별단가거래처할인", "0"));
			myapp.setSpecialPriceCustDc(nMultiPriceDC==1);	
			
			// 박스바코드사용
			int nUseBoxBarcode = Integer.valueOf(myapp.getSvrOptions("박스바코드사용", "0"));
			myapp.setUseBoxBarcode(nUseBoxBarcode==1);
			
			int nKeepRelease = Integer.valueOf(myapp.getSvrOptions("반품창고자동등록", "0"));
			myapp.setAutoDiscardStorehouse(nKeepRelease==1);
			
			int nKeepReleaseCode = Integer.valueOf(myapp.getSvrOptions("반품창고코드", "1"));
			myapp.setDiscardStorehouseCode(nKeepReleaseCode);
			
			int nCustDcMethod = Integer.valueOf(myapp.getSvrOptions("일괄DC적용방식", "0"));
			// 0, the default, selects applying the customer DC to the price; any other value turns
			// that off. The slip DC input type below uses the same 0-means-true rule.
			myapp.setUseCustDcToPrice((nCustDcMethod==0)?true:false);
			
			int sigDcInputType = Integer.valueOf(myapp.getSvrOptions("전표DC입력방식", "0"));
			myapp.setSpecialDcInputType((sigDcInputType==0)?true:false);
			
			int useEventPrice = Integer.valueOf(myapp.getSvrOptions("행사단가 관리", "0"));
			BizPrice.setUseEventPrice(useEventPrice==2379?true:false);
			
			int useOptOfficeBuy = Integer.valueOf(myapp.getSvrOptions("천S본사수주", "0"));
			myapp.setUseOfficeBuy((useOptOfficeBuy == 1615)?true:false);
				
			int lowSalePricenotice = Integer.valueOf(myapp.getSvrOptions("매출가낮을경우알림", "0"));
			myapp.setLowSalePricenotice((lowSalePricenotice==1)?true:false);
			
			int lowBuyPricenotice = Integer.valueOf(myapp.getSvrOptions("매입가낮을경우알림", "0"));
			myapp.setLowBuyPricenotice((lowBuyPricenotice==1)?true:false);

			// These four text options must equal "True" exactly, with case; "true" or "1" counts
			// as off.
			boolean customerAppointProduct = myapp.getSvrOptions("거래처별지정상품만검색", "0").equals("True");
			myapp.setCustomerAppointProduct(customerAppointProduct);

			boolean customerAppointCategory = myapp.getSvrOptions("거래처별지정상품소분류만검색", "0").equals("True");
			myapp.setCustomerAppointCategory(customerAppointCategory);

			boolean officeAppointProduct = myapp.getSvrOptions("사업장별지정상품만검색", "0").equals("True");
			myapp.setOfficeAppointProduct(officeAppointProduct);

			boolean officeAppointCategory = myapp.getSvrOptions("사업장별지정상품소분류만검색", "0").equals("True");
			myapp.setOfficeAppointCategory(officeAppointCategory);

			int newProdSetOption= Integer.valueOf(myapp.getSvrOptions("addon_박스관리2", "0"));
			if(newProdSetOption==475813){
				myapp.setUseNewProdSet(true);
			}else
				myapp.setUseNewProdSet(false);

			// 최종마감일자 등록
			String LastBeginMonth=myapp.getSvrOptions("최종마감일자","");
			myapp.setLastBeginMonth(LastBeginMonth);
			
			//addon_볼박스관리
			int NewProdSetMultionOption= Integer.valueOf(myapp.getSvrOptions("addon_볼박스관리", "0"));
			if(NewProdSetMultionOption==157535){
				myapp.setUseNewProdSetMulti(true);
			}else{
				myapp.setUseNewProdSetMulti(false);
			}

			//세트상품처리방식_신박스관리
			int NewProdSetTypeOption= Integer.valueOf(myapp.getSvrOptions("세트상품처리방식_신박스관리", "0"));
			myapp.setUseNewProdSetType(NewProdSetTypeOption==1);

			//최종기초년월
			String LastBasicMonth=myapp.getSvrOptions("최종기초년월","000000");
			myapp.setLastBasicMonth(LastBasicMonth);
			
			//박스단가
			int addonBoxPrice = Integer.valueOf(myapp.getSvrOptions("addon_박스단가", "0"));
			myapp.setAddonBoxPrice(addonBoxPrice);
			
			// 수발주담당자를 처리자로 등록
			boolean ordChargecodeEquelRegucode = myapp.getSvrOptions("천3S_수발주담당자를처리자로등록", "True").equals("True");
			myapp.setOrdChargecodeEquelRegucode(ordChargecodeEquelRegucode);

			// 수불 다중단가 선택창
			boolean showMultiPriceWindow = myapp.getSvrOptions("다중단가선택창", "0").equals("1");
			myapp.setShowMultiPriceWindow(showMultiPriceWindow);

			// 원단위처리
			int nWonType = Integer.valueOf(myapp.getSvrOptions("원단위처리", "0"));
			myapp.setWonType(nWonType);

			// 원단위자리수
			int nWonFormat = Integer.valueOf(myapp.getSvrOptions("원단위자리수", "0"));
			myapp.setWonFormat(nWonFormat);

			//WMS _addon_WMS관리옵션
			int nAddonWMS = Integer.valueOf(myapp.getSvrOptions("addon_WMS관리옵션", "0"));
			myapp.setAddonWMS(nAddonWMS);

			//생산관리 addon_생산관리(대일CST)
			int nAddonDaeil = Integer.valueOf(myapp.getSvrOptions("addon_생산관리(대일CST)", "0"));
			myapp.setAddonDaeil(nAddonDaeil);

			//포인트관리 addon_포인트관리
			int nAddonPoint = Integer.valueOf(myapp.getSvrOptions("addon_포인트관리", "0"));
			myapp.setUsePointOption(nAddonPoint);

			//포인트관리 포인트관리_3s
			int nUsePointOption3s = Integer.valueOf(myapp.getSvrOptions("포인트관리_3s", "0"));
			myapp.setUsePointOption_3s(nUsePointOption3s);

			//소비기한관리
			int nAddonExpriation = Integer.valueOf(myapp.getSvrOptions("addon_소비기한관리", "0"));
			myapp.setAddonExpriation(nAddonExpriation);

			//소비기한_자동출고
			int nAutoExpriation = Integer.valueOf(myapp.getSvrOptions("소비기한_자동출고", "0"));
			myapp.setAutoExpriation(nAutoExpriation);

			// A "3s_소비기한사용" of 0 cancels the expiry addon set just above, so this must come after
			// that setter. Example: addon 1 with 3s flag 0 ends as 0.
			if (Integer.valueOf(myapp.getSvrOptions("3s_소비기한사용", "0")) == 0) {
				myapp.setAddonExpriation(0);
			}

			//의료기기공급내역보고
			int nAddonMdeq = Integer.valueOf(myapp.getSvrOptions("addon_의료기기공급내역보고", "0"));
			myapp.setAddonMdeq(nAddonMdeq);
			
			// Both UDI options are on only for the text "1".
			boolean udiEasyOption = myapp.getSvrOptions("UDI간편처리", "0").equals("1");
			myapp.setmUsUdiEasy(udiEasyOption);
			
			boolean udiNoStockOption =  myapp.getSvrOptions("UDI재고관리안함", "0").equals("1");
			myapp.setmIsUdiNoStock(udiNoStockOption);
			
			// Returns false only on the access-time refusal or a JSON error while reading the
			// rows.
			return true;
		}

		// 사용자 접속시간 제한 설정 확인
		private boolean loadingSercurityTime() {
			// Checks two per-user blocked windows against the server's clock and allows access
			// only when the current time is outside both. No row, or any error while reading one,
			// leaves the flags false and refuses access.
			boolean isTimeOk = false;
			boolean isTimeOkEx1 = false;
			// 입력된 ID의 따옴표가 쿼리를 깨뜨리지 않도록 이스케이프한다.
			String loginId = mEdtID.getText().toString().replace("\\", "\\\\").replace("'", "''");
			// The server time is cut to minutes and padded with "00", e.g. "14:35:27" becomes
			// "14:35:00", so it compares as text with the stored HH:MM:SS bounds.
			String strSql = "SELECT CONCAT(LEFT(CURTIME(), 6), '00') AS CURTIME, stime1, etime1, stime2, etime2 FROM employees AS u LEFT JOIN security_time AS t ON (t.user_code = u.code) WHERE u.login_id = '"+loginId+"'";
			// Only rows with isuse = 1 count; a user with no active row gets a null object and is
			// refused.
			JSONObject jso = WebUtil.getJSObjectSQL(strSql + " AND t.isuse = 1");
			if (jso != null) {
				try {
					String curTime = jso.getString("CURTIME");
					String sTime = jso.getString("stime1");
					String eTime = jso.getString("etime1");
					String sTimeEx = jso.getString("stime2");
					String eTimeEx = jso.getString("etime2");
					// A start later than the end means the window wraps past midnight; access is
					// allowed only strictly between end and start. Example: 22:00:00 to 06:00:00
					// allows 14:35:00 and refuses 23:00:00.
					if(sTime.compareTo(eTime) > 0) { 
						if(curTime.compareTo(sTime)<0 && curTime.compareTo(eTime)>0){
							isTimeOk = true;
						}
					} else if (sTime.compareTo(eTime) >=0) {
						isTimeOk = true;
					} else {
						// Normal window: a time inside it, bounds included, is refused. Example:
						// 09:00:00 to 18:00:00 refuses 14:35:00 and 18:00:00. Equal bounds were
						// already allowed above.
						if(curTime.compareTo(sTime)>=0 && curTime.compareTo(eTime)<=0){
							isTimeOk = false;
						}else {
							isTimeOk = true;
						}
					}
					// The second window follows the same three cases as the first.
					if(sTimeEx.compareTo(eTimeEx)>0) { 
						if(curTime.compareTo(sTimeEx)<0 && curTime.compareTo(eTimeEx)>0){
							isTimeOkEx1 = true;
						}
					} else if (sTimeEx.compareTo(eTimeEx)>=0) {
						isTimeOkEx1 = true;
					} else {
						if(curTime.compareTo(sTimeEx)>=0 && curTime.compareTo(eTimeEx)<=0){
							isTimeOkEx1 = false;
						}else {
							isTimeOkEx1 = true;
						}
					}
				} catch (Exception e) { }
			}
			// Access needs both windows to allow it.
			if (isTimeOk && isTimeOkEx1) isTimeOk = true;
			else isTimeOk = false;
			
			return (isTimeOk);
		}

		// 거래처 창고 정보 로딩
		private boolean loadingStoHouse() {
			// Only visible storehouses linked to this user's office are loaded, ordered by code,
			// each shown as "[code] name".
			String strSql = "select s.code,s.name from storehouses s inner join office_x_storehouse os on (os.scode=s.code and os.ocode=" + myapp.getOfcCodeStr() + ") where s.hidden=0 order by s.code";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			if (jsArraySQL == null) {
				mErrMsg = "기초자료(창고) 로딩 실패!";
				return false;
			}
			String[] stohouse = new String[jsArraySQL.length()];
			String[] stohouseCode = new String[jsArraySQL.length()];
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					stohouse[i] = "[" + jso.getString("code") + "] " + jso.getString("name");
					stohouseCode[i] = jso.getString("code");
					// The brackets make the match exact on the code: employee storehouse "1"
					// matches "[1] Main" but not "[12] Annex". If several rows match, the last one
					// wins.
					if (stohouse[i].contains("[" + myapp.getEmpStoHouse() + "]")) {
						myapp.setFirstStoHouses(stohouse[i]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "ERR: " + e.getMessage();
					return false;
				}
			}
			myapp.setStoHouses(stohouse);
			myapp.setStoHouseCode(stohouseCode);
			return true;
		}
		
		/**
		 * 사업장 정보 불러오기
		 * @return 성공여부
		 */
		private boolean loadingOffice() {
				// One row for the logged-in office; a missing row fails the load with the office
				// message.
				String strSql = "select comp_name, ceo_name, comp_sn, addr_m, addr_d, telno1, biz_status, biz_item, faxno from offices where code="+myapp.getOfcCodeStr();
			JSONObject jso = WebUtil.getJSObjectSQL(strSql);
			if (jso == null) {
				mErrMsg = "기초자료(사업장) 로딩 실패!";
				return false;
			}
			try {
				myapp.setOfcCeo(jso.getString("ceo_name")); 
				myapp.setOfcName(jso.getString("comp_name"));
				myapp.setOfcSn(jso.getString("comp_sn"));
				myapp.setOfcTel(jso.getString("telno1"));
				String addr = "";
				String addr_m = jso.getString("addr_m");
				String addr_d = jso.getString("addr_d");
				// The detail address is appended after a space only when it is not blank.
				if(!TextUtils.isEmpty(addr_d.trim()))
					addr = addr_m + " " + addr_d;
				else 
					addr = addr_m;
				myapp.setOfcAddr(addr);
				myapp.setOfcStatus(jso.getString("biz_status"));
				myapp.setOfcItem(jso.getString("biz_item"));
				myapp.setOfcFax(jso.getString("faxno"));

			} catch (JSONException e) {
				e.printStackTrace();
				mErrMsg = "ERR: " + e.getMessage();
				return false;
			}
			return true;
		}

		/**
		 * 랙 정보 불러오기
		 * @return 성공여부
		 */
		private boolean loadingRack() {
			// UNION ALL puts the rack with code 0 first and all other racks after it, so index 0
			// of both stored lists is that rack.
			String strSql="SELECT a.scode, a.code AS rcode, a.name, a.r_bcode1, a.r_bcode2, a.r_bcode3, a.rack_cate1_code, a.rack_cate2_code, a.rack_cate3_code, a.hidden, a.remarks, a.data_created, a.data_creator, a.data_updated, a.data_updater, c1.name AS rack_cate1_name, c2.name AS rack_cate2_name, c3.name AS rack_cate3_name, s.name AS sname FROM wms_rack AS a";
			strSql+=" INNER JOIN wms_rack_category1 AS c1 ON a.rack_cate1_code = c1.code";
			strSql+=" INNER JOIN wms_rack_category2 AS c2 ON a.rack_cate2_code = c2.code";
			strSql+=" INNER JOIN wms_rack_category3 AS c3 ON a.rack_cate3_code = c3.code";
			strSql+=" INNER JOIN storehouses AS s ON a.scode = s.code";
			strSql+=" WHERE a.code = 0 ";

			strSql+=" UNION ALL";

			strSql+=" SELECT a.scode, a.code AS rcode, a.name, a.r_bcode1, a.r_bcode2, a.r_bcode3, a.rack_cate1_code, a.rack_cate2_code, a.rack_cate3_code, a.hidden, a.remarks, a.data_created, a.data_creator, a.data_updated, a.data_updater, c1.name AS rack_cate1_name, c2.name AS rack_cate2_name, c3.name AS rack_cate3_name, s.name AS sname";
			strSql+=" FROM wms_rack AS a";
			strSql+=" INNER JOIN wms_rack_category1 AS c1 ON a.rack_cate1_code = c1.code";
			strSql+=" INNER JOIN wms_rack_category2 AS c2 ON a.rack_cate2_code = c2.code";
			strSql+=" INNER JOIN wms_rack_category3 AS c3 ON a.rack_cate3_code = c3.code";
			strSql+=" INNER JOIN storehouses AS s ON a.scode = s.code";
			strSql+=" WHERE";
			strSql+=" a.code <> 0";

			try {
				// A null result or any parse error is swallowed by the catch, which leaves both
				// rack lists unchanged; the method still returns true.
				JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
				ArrayList<Rack> rackAll = new ArrayList<Rack>();
				String[] rackName = new String[jsArraySQL.length()];
				int i=0;
				for(;i<jsArraySQL.length();i++){
					JSONObject jso = jsArraySQL.getJSONObject(i);
					Rack rackData = new Rack();
					rackData.scode = jso.getInt("scode");
					rackData.rcode = jso.getInt("rcode");
					rackData.rack_cate1_code = jso.getInt("rack_cate1_code");
					rackData.rack_cate2_code = jso.getInt("rack_cate2_code");
					rackData.rack_cate3_code = jso.getInt("rack_cate3_code");
					rackData.hidden = jso.getInt("hidden");
					rackData.data_creator = jso.getInt("data_creator");
					rackData.data_updater = jso.getInt("data_updater");
					
					rackData.name = jso.getString("name");
					rackData.r_bcode1 = jso.getString("r_bcode1");
					rackData.r_bcode2 = jso.getString("r_bcode2");
					rackData.r_bcode3 = jso.getString("r_bcode3");
					rackData.remarks = jso.getString("remarks");
					rackData.data_created = jso.getString("data_created");
					rackData.data_updated = jso.getString("data_updated");
					rackData.rack_cate1_name = jso.getString("rack_cate1_name");
					rackData.rack_cate2_name = jso.getString("rack_cate2_name");
					rackData.rack_cate3_name = jso.getString("rack_cate3_name");
					rackData.sname = jso.getString("sname");
					
					rackAll.add(rackData);
					rackName[i] = rackData.name;

				}
				myapp.setRackName(rackName);
				myapp.setRack(rackAll);
			}catch(Exception ex){}
			// Returns true in every case, so rack loading can never fail the login.
			return true;
		}
		
		// 상품 분류 정보 로딩
		private boolean loadingPClass() {
			// Loads three category levels, 0 to 2, and stores each one through setPClassFull with
			// its level number.
			for (int i = 0; i < 3; i++) {
				String strSql;
				// 상품분류 권한에 따른 제한		
				if(i == 0 ){
					// Level 0 lists only the top categories whose first three code2 characters
					// match a category linked to this office.
					strSql = "SELECT b.code, b.name, b.code2 FROM product_category b ";
					strSql += "WHERE b.lv = 0 AND ";
					strSql += "LEFT(b.code2,3) IN ( ";
					strSql += "SELECT ";
					strSql += "LEFT(code2,3) ";
					strSql += "FROM product_category ";
					strSql += "WHERE code IN ( ";
					strSql += "SELECT prod_cate_code AS code ";
					strSql += "FROM office_x_product_category ";
					strSql += "WHERE ocode = "+ myapp.getOfcCodeStr()+"))";										
				} else  {
					strSql = "select code,name,code2 from product_category where lv=" + i + " order by code";
				}
				JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
				// If the office-restricted query returns null, level 0 falls back to all level-0
				// categories.
				if(i == 0 && jsArraySQL == null){
					strSql = "select code,name,code2 from product_category where lv=" + i + " order by code";
					jsArraySQL = WebUtil.getJSArraySQL(strSql);
				}
				if (jsArraySQL == null) {
					mErrMsg = "기초자료(상품분류) 로딩 실패!";
					return false;
				}
				// lv 2 분류에는 전체분류를 추가해준다.
				String[] pClass = new String[jsArraySQL.length() + 1];
				if (i == 2) {
					pClass[0] = "전체분류";
				}
				// Only level 2 fills the display array, with "전체분류" at index 0 and rows from index
				// 1. For levels 0 and 1 the array is not stored.
				List<PClass> pCl = new ArrayList<PClass>();
				
				for (int j = 0; j < jsArraySQL.length(); j++) {
					try {
						
						JSONObject jso = jsArraySQL.getJSONObject(j);
						
						// code2 must be at least four characters; a shorter one makes substring
						// throw StringIndexOutOfBoundsException, which this JSONException catch
						// does not handle.
						String tmp = jso.getString("code2");
						String cDate0 = tmp.substring(0,2);
						String cDate1 = tmp.substring(2,4);
						String cDate2 = tmp.substring(4,tmp.length());

						if (i == 2)
							pClass[j + 1] = "[" + jso.getString("code") + "] " + jso.getString("name");
						PClass pc = new PClass();
						pc.Code = jso.getString("code");
						pc.Name = jso.getString("name");
						pc.FullPath = jso.getString("code2");
						pCl.add(pc);
					} catch (JSONException e) {
						e.printStackTrace();
						mErrMsg = "ERR: " + e.getMessage();
						return false;
					}
				}
				if (i == 2) {
					myapp.setPClass(pClass);
				}
				// Every level stores its full PClass list, including the level-2 list whose
				// display array was stored just above.
				myapp.setPClassFull(pCl, i);
			}
			return true;
		}

		// 카드 구분(카드사) 로딩. 조건으로 카드만 추린다.
		private boolean loadingCreditCards() {
			// Only visible card entries of biztype 1 for this office are loaded, sorted by name.
			String strSql = "select nidx,name from credit_card where hidden=0 and biztype=1 and ocode=" + myapp.getOfcCodeStr() +
				" order by name";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			if (jsArraySQL == null) {
				myapp.setCreditCards(null);// 카드 구분 데이터가 없어도 그냥 진행
				return true;
			}
			String[] cards = new String[jsArraySQL.length()];
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					// The index is zero-padded to two digits, so nidx "7" becomes "[07] name";
					// values above 99 stay as they are. A non-numeric nidx throws
					// NumberFormatException, which is not caught here.
					String nidx = String.format("%02d", Integer.parseInt(jso.getString("nidx")));
					cards[i] = "[" + nidx + "] " + jso.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "ERR: " + e.getMessage();
					return false;
				}
			}
			myapp.setCreditCards(cards);
			return true;
		}

		private boolean loadingBankBooks() {
			String strSql="";
			// Each label is bank alias, account name and account number joined by spaces, sorted
			// by nidx.
			strSql = "SELECT nidx, CONCAT(b.bankalias,' ',a.name, ' ', a.acntnumber) AS name FROM bankbook AS a";
			strSql += " INNER JOIN bank AS b ON a.bankcode = b.code";
			strSql += " WHERE";
			strSql += " a.ocode = " + myapp.getOfcCodeStr();
			strSql += " AND";
			strSql += " a.hidden = 0";
			strSql += " ORDER BY nidx";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			
			// A null result stores null for both lists and still counts as success.
			if (jsArraySQL == null) {
				myapp.setBankBooks(null);
				myapp.setBankBooks2(null);
				return true;
			}
			// banks carries an "[nidx] " prefix and banks2 holds the same text without it, index
			// for index.
			String[] banks = new String[jsArraySQL.length()];
			String[] banks2 = new String[jsArraySQL.length()];
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					banks[i] = "[" + jso.getString("nidx") + "] " + jso.getString("name");
					banks2[i] = jso.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "ERR: " + e.getMessage();
					return false;
				}
			}
			myapp.setBankBooks(banks);
			myapp.setBankBooks2(banks2);
			return true;
		}
		
		// 거래처 분류1 로딩.
		private boolean loadingCustomerCategory1() {
			// Only categories with code above 0 are loaded.
			String strSql = "SELECT code, name FROM customer_category WHERE code > 0 ";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			if (jsArraySQL == null) {
				String[] c1 = new String[1];
				c1[0] = "전체거래처분류";
				myapp.setCustomerCategory(c1);
				return true;
			}
			// 전체분류를 기본적으로 추가한다.
			String[] dataListCate = new String[jsArraySQL.length() + 1];
			// "전체거래처분류" takes index 0, so row i is stored at i + 1.
			dataListCate[0] = "전체거래처분류";
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					dataListCate[i + 1] = "[" + jso.getString("code") + "] " + jso.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "ERR: " + e.getMessage();
					return false;
				}
			}
			myapp.setCustomerCategory(dataListCate);
			return true;
		}

		private boolean loadingOffices() {
			// Visible offices except code 1, after an "[전체]" entry at index 0.
			String strSql = "SELECT code, comp_name FROM offices WHERE hidden = 0"+ " and code <> 1 ";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			if (jsArraySQL == null) {
				String[] c1 = new String[1];
				c1[0] = "[전체]";
				myapp.setOffices(c1);
				return true;
			}
			// 전체분류를 기본적으로 추가한다.
			String[] dataListCate = new String[jsArraySQL.length() + 1];
			dataListCate[0] = "[전체]";
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					dataListCate[i + 1] = "[" + jso.getString("code") + "] " + jso.getString("comp_name");
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "ERR: " + e.getMessage();
					return false;
				}
			}
			myapp.setOffices(dataListCate);
			return true;
		}
		private boolean loadingOffices_CST() {
			// Unlike loadingOffices this keeps code 1 and adds no "[전체]" entry, except when the
			// query fails.
			String strSql = "SELECT code, comp_name FROM offices WHERE hidden = 0";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			if (jsArraySQL == null) {
				String[] c1 = new String[1];
				c1[0] = "[전체]";
				myapp.setOffices(c1);
				return true;
			}
			// Row i is stored at index i, since no "all" entry comes first.
			String[] dataListCate = new String[jsArraySQL.length()];
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					dataListCate[i] = "[" + jso.getString("code") + "] " + jso.getString("comp_name");
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "ERR: " + e.getMessage();
					return false;
				}
			}
			myapp.setOffices(dataListCate);
			return true;
		}
		private boolean loadingOfficeCategory() {
			// No "all" entry here; on failure the only entry is "(미지정)".
			String strSql = "SELECT code, name FROM office_category ";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			if (jsArraySQL == null) {
				String[] c1 = new String[1];
				c1[0] = "(미지정)";
				myapp.setOfficeCategory(c1);
				return true;
			}
			String[] dataListCate = new String[jsArraySQL.length()];
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					dataListCate[i] = "[" + jso.getString("code") + "] " + jso.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "ERR: " + e.getMessage();
					return false;
				}
			}
			myapp.setOfficeCategory(dataListCate);
			return true;
		}
		private boolean loadingAgency()		{
			// Every agency row is loaded with no office filter, sorted by name.
			String strSql = "SELECT s.agency_id as code,  s.agency_name as name, s.ocode FROM office_x_agency s";
			strSql += " ORDER BY s.agency_name";
			
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			// agencyList holds row i at index i, while the display array holds it at i + 1 after
			// "[전체]".
			ArrayList<AgencyParams> agencyList = new ArrayList<AgencyParams>();
			if (jsArraySQL == null) {
				String[] c1 = new String[1];
				c1[0] = "[전체]";
				myapp.setAgency(c1);
				
				AgencyParams allParam = new AgencyParams();
				allParam.code = "";
				allParam.name = "[전체]";
				allParam.ocode = 0;
				agencyList.add(allParam);
				
				return true;
			}
			// 전체분류를 기본적으로 추가한다.
			String[] dataListCate = new String[jsArraySQL.length()+1];
			// Index 0 is the "[전체]" entry; each agency row follows from index 1.
			dataListCate[0] = "[전체]";
			
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					dataListCate[i + 1] = "[" + jso.getString("code") + "] " + jso.getString("name");
					AgencyParams agencyParam = new AgencyParams();
					agencyParam.code = jso.getString("code");
					agencyParam.name = jso.getString("name");
					agencyParam.ocode = jso.getInt("ocode");
					agencyList.add(agencyParam);
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "ERR: " + e.getMessage();
					return false;
				}
			}
			myapp.setAgency(dataListCate);
			myapp.setAgencyList(agencyList);
			return true;
		}

		private boolean loadingCustomerCategory_SG()		{
			// Same "[전체]"-first layout as the other category loaders, sorted by code.
			String strSql = "SELECT code, name FROM customer_category_sgdream ";
			strSql += "ORDER BY code";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			if (jsArraySQL == null) {
				String[] c1 = new String[1];
				c1[0] = "[전체]";
				myapp.setCustomerCategory_sg(c1);
				return true;
			}
			// 전체분류를 기본적으로 추가한다.
			String[] dataListCate = new String[jsArraySQL.length()+1];
			dataListCate[0] = "[전체]";
			
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					dataListCate[i + 1] = "[" + jso.getString("code") + "] " + jso.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "ERR: " + e.getMessage();
					return false;
				}
			}
			myapp.setCustomerCategory_sg(dataListCate);
			return true;
		}
		// 전표구분을 로딩한다.
		private boolean loadingSilpTypes() {
			// Category 23 of the code dictionary, sorted by code, each shown as "[code] name".
			String strSql = "select code, name from code_dictionary where cate_code = 23 order by code";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			if (jsArraySQL == null) {
				mErrMsg = "전표구분 로딩 실패!";
				return false;
			}
			String[] slipTypes = new String[jsArraySQL.length()];
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					slipTypes[i] = "[" + jso.getString("code") + "] " + jso.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "ERR: " + e.getMessage();
					return false;
				}
			}
			myapp.setSlipTypes(slipTypes);
			return true;
		}
		
		// 사용자 목록 로딩
		private boolean loadingUserList() {
			// Visible employees of the same office; names and codes are kept in two parallel
			// arrays.
			String strSql = "SELECT code, name from employees WHERE ocode = "+ myapp.getOfcCodeStr() + " AND hidden = 0";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			// Returns false without setting mErrMsg, so on this path the screen closes without a
			// toast.
			if(jsArraySQL == null){
				return false;
			}
			String[] users = new String[jsArraySQL.length()];
			String[] usersCode = new String[jsArraySQL.length()];
			for (int i = 0; i < jsArraySQL.length(); i++) {
				try {
					JSONObject jso = jsArraySQL.getJSONObject(i);
					users[i] = jso.getString("name");
					usersCode[i] = jso.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("mijin_login2_act", "사용자 리스트를 가져오지 못하였습니다.");
					return false;
				}	
			}
			myapp.setChargeList(users, usersCode);
			return true;
		}
		
		private boolean loadingProductType() {
			// optvalue must read as an integer; getInt throws JSONException otherwise, which fails
			// this step.
			String strSql = "SELECT optname, optvalue FROM options WHERE optname = '매입상품검색필터' OR optname = '매출상품검색필터' ORDER BY optname;";
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(strSql);
			if(jsArraySQL == null){
				return false;
			}
			HashMap<String, Integer> productTypeList = new HashMap<String, Integer>();
			for(int i = 0; i < jsArraySQL.length(); i++) {
				try {
					// Keyed by option name, so repeated names keep only the last value.
					productTypeList.put(jsArraySQL.getJSONObject(i).getString("optname"), jsArraySQL.getJSONObject(i).getInt("optvalue"));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("mijin_login2_act", "매입 / 매출 가능 품목을 읽어오는데 실패하였습니다.(제조 경영 사용자)");
					return false;
				}
			}
			myapp.setProductTypeList(productTypeList);
			return true;
		}

		// DB 버전 정보 가져오기
		private boolean loadingDbVersion() {
			// Same query as GetDBVerTask.loadingDbVersion, but this one does not store DbVer_tmp.
			String sql = "SELECT ver FROM db_version WHERE code = 'main'";
			int dbVer = -1;
			try {
				// DB Version 읽어 오기
				JSONObject jso = WebUtil.getJSObjectSQL(sql);
				if (jso == null) return false;
				dbVer = jso.getInt("ver");
				myapp.setDbVersion(dbVer);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("mijin_login2_act", "DB버전 가져오기 실패하였습니다.");
				return false;
			}
			return true;
		}

		private boolean loadingUserConfig() {
			HashMap<String, String> config = new HashMap<String, String>();

			// A null result still stores an empty map, so every flag below takes its "False"
			// default.
			String sql = "SELECT config_key,config_val FROM user_config WHERE user_code = " + myapp.getEmpCode();
			JSONArray jsArraySQL = WebUtil.getJSArraySQL(sql);
			if (jsArraySQL != null) {

				for (int i = 0; i < jsArraySQL.length(); i++) {
					try {
						JSONObject jso = jsArraySQL.getJSONObject(i);
						config.put(jso.getString("config_key"), jso.getString("config_val"));
						
					} catch (JSONException e) {
						e.printStackTrace();
						mErrMsg = "ERR: " + e.getMessage();
						return false;
					}
				}
			}
			myapp.setSvrUserConfig(config);
			// User-config flags are on only for the exact text "True".
			boolean isBowlMgt = myapp.getSvrUserConfig("볼관리여부", "False").equals("True");
			myapp.setBowlMgtFlag(isBowlMgt);

			if(myapp.getbSgDreamYn()){
				boolean isLimitAgency = myapp.getSvrUserConfig("총판전체검색제한", "False").equals("True");
				myapp.setLimitAgency(isLimitAgency);
			}

			boolean isBoxMgt = myapp.getSvrUserConfig("박스관리여부", "False").equals("True");
			myapp.setManageMentBox(isBoxMgt);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success opens MainAct and finishes this screen; failure shows mErrMsg if set and
			// finishes anyway.
			if (result) {
				startActOnNext();
			} else {
				if (mErrMsg != null) {
					MJToast.Show(getApplicationContext(),  "통신오류!\n"+mErrMsg);
				}
				finish();
			}
			// 작업 성공 여부와 관계없이 진행 다이얼로그를 닫는다.
			if (mProgBarDiag != null && mProgBarDiag.isShowing()) {
				mProgBarDiag.dismiss();
			}
		}
	}
	
	
	
	/**
	 * 기초자료 버전정보를 가져온다.
	 */
	private void loadBaseData(){ 
		
	
		// Start of the chain after a successful login: version check, optional settings restore,
		// base data, then MainAct.
		new GetDBVerTask().execute();

	}
	
	/**
	 * Reads the DB version, then picks how the base-data load starts.
	 */
	private class GetDBVerTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// onPostExecute ignores this result, so a failed version read still goes on to the
			// load.
			if(!loadingDbVersion()) return false;
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			//기초자료를 로딩합니다.
			if (myapp.isSettingsServerSave()) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// A first start with server saving on restores settings first, and
				// GetServerSettings then starts the load and the log. Without a first start the
				// load starts at once.
				if (mIsFirstStart) {
					GetServerSettings getServerSettings = new GetServerSettings();
					getServerSettings.execute();
				} else {
					// execute runs this task on the serial executor, while the log task runs on
					// the thread pool.
					LoadBaseDataSvTask baseDataSvTask = new LoadBaseDataSvTask();
					baseDataSvTask.execute();
					SendLoginLog sendLoginLog = new SendLoginLog();
					sendLoginLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else {
				// With server saving off, both tasks start right away on the thread pool.
				LoadBaseDataSvTask baseDataSvTask = new LoadBaseDataSvTask();
				baseDataSvTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				SendLoginLog sendLoginLog = new SendLoginLog();
				sendLoginLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		
		/**
		 * Besides setting myapp's version, this copy stores it under "DbVer_tmp" in the default
		 * preferences.
		 */
		private boolean loadingDbVersion() {
			String sql = "SELECT ver FROM db_version WHERE code = 'main'";
			int dbVer = -1;

			try {
				// DB Version 읽어 오기
				JSONObject jso = WebUtil.getJSObjectSQL(sql);
				if (jso == null) return false;
				dbVer = jso.getInt("ver");
				myapp.setDbVersion(dbVer);
				
				// DB 버전을 임시로 저장해 놓는다.
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// commit writes synchronously on this background thread, so the value is saved
				// before the task finishes.
				editor.putInt("DbVer_tmp", dbVer);
				editor.commit();
						
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("mijin_login2_act", "DB버전 가져오기 실패하였습니다.");
				return false;
			}
			return true;
		}
	}

	public void mOnClick(View v) {
		// The OK button starts a login; the auto-login box saves its state right away instead of
		// waiting for onDestroy.
		switch (v.getId()) {
			case R.id.btn_ok:
				doLogin();
				break;
			case R.id.chk_auto_login:
				final SharedPreferences prefs = PreferenceManager .getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				// The saved flag is what onCreate checks for auto-login on the next launch; a
				// backup is requested after the write.
				editor.putBoolean("Login2Skip", ((CheckBox) v).isChecked());
				editor.commit();
				MyApp.requestBackup(getApplicationContext());
				break;
		}
	}
	


	
	private void ShowDialogDebug(){
		// Confirming sets m_isDebug before doLogin runs; cancel leaves the flag unchanged and
		// starts nothing.
		new AlertDialog.Builder(Login2Act.this).setTitle("개발자로그인").setMessage("개발자모드로 로그인하시겠습니까?")
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_isDebug=true;
				doLogin();
			}
		}).setNegativeButton("취소", null).show();
	}

}
