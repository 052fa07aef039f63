/*
 * Registers the card terminal: the user enters a terminal number, a business registration number
 * and an auth number, the auth number is checked locally against a code derived from the terminal
 * number, and then an AsyncTask asks the server through KSNetMain to authenticate the terminal and
 * business number pair. On success, the entered numbers and the franchise name, representative and
 * address parsed from the reply are written to the default SharedPreferences, a backup is
 * requested, and the activity finishes with RESULT_OK. Validation fills the m-fields that the
 * background task and onPostExecute read later, so it must run before the task. Leaving by the
 * back key needs a second press within two seconds.
 */
package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import ksnetlib.android.KSNetMain;

public class CardDeviceIdRegistAct extends Jego3SActivity
{
	/**
	 * Set by the first back press and cleared two seconds later by mExitHandler; while it is true,
	 * a back press finishes the activity.
	 */
	private boolean mIsExitFlag;
	private Handler mExitHandler;

	// ksnet 단말기 정보 관련 변수
	// ----------------
	private EditText mEditTextCardDeviceID;
	private EditText mEditTextLicenseeNumber;
	private EditText mEditTextAuthNumber;
	/**
	 * Filled by isValidityCheckEditText and upper-cased there, so the derived auth code does not
	 * depend on the letter case typed.
	 */
	private String mCardDeviceID;
	private String mBusinessRegistrationNumber;
	private String mAuthNumber;
	/**
	 * Set only by parsingResultString, together with the two fields below; if no reply was parsed
	 * they keep their earlier values (null on first use) and are saved that way.
	 */
	private String mBusinessRegistrationName;
	private String mBusinessRegistrationCeo;
	private String mBusinessRegistrationAddr;

	// ----------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_device_id_regist);

		// activity 초기화
		setInitActivity();

		// Scanner set-up is picked by device name, and it runs only when the configured scanner
		// kind names the same model.
		MyApp app = (MyApp) getApplication();
		if(app.isUseScanner()){
			if(app.getDeviceName().toLowerCase().contains("xpda")){
				if(app.getScannerKind().equals("XPDA")){
					MyApp.mXPDAScanner.InitObject();
				}
			}
			else if(app.getDeviceName().toLowerCase().contains("pm500")){
				if(app.getScannerKind().equals("PM500")){
					PM500ScannerUtill.InitObject();
				}
			}
			else if (app.getDeviceName().toLowerCase().contains("pm90")) {
				if (app.getScannerKind().equals("PM90")) {
					PM90ScannerUtill.InitObject();
				}
			}
		}

		// Must run before any back press, because onKeyDown posts to mExitHandler.
		startExitHandler();
	}

	/**
	 *  activity를 초기화한다.
	 */
	private void setInitActivity()
	{
		mEditTextCardDeviceID = (EditText)findViewById(R.id.card_device_id_regist);
		mEditTextLicenseeNumber = (EditText)findViewById(R.id.card_device_id_regist_licensee_number);
		mEditTextAuthNumber = (EditText)findViewById(R.id.card_device_id_regist_auth_number);

		ImageButton buttonOk = (ImageButton)findViewById(R.id.card_device_regist_confirm);
		buttonOk.setOnClickListener(buttonOkClick);

		ImageButton buttonClose = (ImageButton)findViewById(R.id.card_device_regist_close);
		buttonClose.setOnClickListener(buttonCloseClick);
	}

	/**
	 * Exit Handler를 초기화한다.
	 */
	private void startExitHandler()
	{
		// Created on the main thread; message 0, posted by onKeyDown with a 2000 ms delay, ends
		// the double-press window.
		mExitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					mIsExitFlag = false;
					break;
				}
			}

		};
	}

	/**
	 *  닫기 버튼 클릭
	 */
	private View.OnClickListener buttonCloseClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(CardDeviceIdRegistAct.this);
			builder.setTitle("알림")
			.setMessage("현재 화면을 종료하시겠습니까?\n종료하시면 입력된 내용은 저장되지 않습니다.")
			.setPositiveButton("예",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Confirming the close also reports RESULT_OK, although nothing has been
					// written to preferences on this path.
					CardDeviceIdRegistAct.this.setResult(RESULT_OK);
					CardDeviceIdRegistAct.this.finish();
				}
			})
			.setNegativeButton("아니오", null)
			.show();
		}
	};

	/**
	 *  확인 버튼 클릭
	 */
	private View.OnClickListener buttonOkClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 단말기번호, 사업자변호, 인증번호 유효성체크
			if(isValidityCheckEditText()){
				// ksnet unified 체크
				ValidityCheckKSNet task = new ValidityCheckKSNet();
				// Validation has already stored the trimmed values in the fields this task reads,
				// so it must come before execute.
				task.execute();
			}
		}
	};

	/**
	 *  단말기번호, 사업자번호, 인증번호 유효성을 체크한다.
	 */
	private boolean isValidityCheckEditText()
	{
		// Each check returns at the first failure, so later fields keep their previous values and
		// only one toast is shown.
		mCardDeviceID = mEditTextCardDeviceID.getText().toString().trim().toUpperCase();
		if(mCardDeviceID.equals("")){
			MJToast.Show(getApplicationContext(), "단말기 번호 오류입니다.\n다시 입력해주십시오.");

			return false;
		}

		mBusinessRegistrationNumber = mEditTextLicenseeNumber.getText().toString().trim();
		if(mBusinessRegistrationNumber.equals("")){
			MJToast.Show(getApplicationContext(), "사업자 번호 오류입니다.\n다시 입력해주십시오.");

			return false;
		}

		mAuthNumber = mEditTextAuthNumber.getText().toString().trim();
		// The empty check short-circuits, so the digest is computed only for a non-empty entry.
		if(mAuthNumber.equals("") || !isValidityCheckAuthNumber()){
			MJToast.Show(getApplicationContext(), "인증 번호 오류입니다.\n다시 입력해주십시오.");

			return false;
		}

		return true;
	}

	/**
	 * 단말기번호로 생성된 인증번호를 체크한다.
	 */
	private boolean isValidityCheckAuthNumber()
	{
		String source = "";
		MessageDigest algorithm = null;

		try
		{
			// The expected code is derived only from mCardDeviceID, so that field must already be
			// set; the typed auth number is compared at the end.
			algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(mCardDeviceID.getBytes());
			byte[] messageDigest = algorithm.digest();

			StringBuffer hexString = new StringBuffer();
			// Adding 0x100 before formatting forces three hex digits, and dropping the first
			// leaves two with a leading zero: byte 0x0A gives 266, then "10a", then "0a".
			for(int i = 0; i < messageDigest.length; i++)
				hexString.append( Integer.toString( (messageDigest[i]&0xff) + 0x100, 16).substring(1));

			source = hexString.toString();
			hexString = new StringBuffer();
			// Each hex character is replaced by its decimal char code (digits become 48-57, a-f
			// become 97-102), so "0a" turns into "4897" and the 32-character hex grows to 64 to 96
			// decimal digits.
			for(int i = 0; i < source.length(); i++){
				hexString.append(Integer.toString(source.charAt(i)));				
			}
			source = hexString.toString(); 

			int cnt = 6;
			int sum = 0;
			int start = 0;
			int end = 0;

			// Sums the digit string in six-digit chunks, and the last chunk may be shorter: for
			// "48975748" the chunks 489757 and 48 give 489805. Each chunk is at most 999999 and
			// there are at most 16 of them, so the sum fits an int.
			while(start < source.length()){
				end = start + cnt;

				if(end > source.length()){
					sum += Integer.parseInt(source.substring(start, source.length()));
				}else{
					sum += Integer.parseInt(source.substring(start, end));
				}
				start = end;
			}

			source = Integer.toString(sum);
			// Keeps the last six characters of the sum, which are compared as text with the typed
			// auth number.
			source = source.substring(source.length() - cnt, source.length());

			if(!source.equals(mAuthNumber)){
				return false;
			}
		}
		catch(NoSuchAlgorithmException e){
			// A missing MD5 provider is treated as a wrong auth number.
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * KSNet_Unified 인증
	 */
	private class ValidityCheckKSNet extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Shown as non-cancelable for the whole request and dismissed in onPostExecute.
		 */
		ProgressDialog mProgressDialog;
		KSNetMain ksNetMain;

		@Override
		protected void onPreExecute()
		{
			ksNetMain = new KSNetMain();

			mProgressDialog = new ProgressDialog(CardDeviceIdRegistAct.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setTitle("등록중");
			mProgressDialog.setMessage("카드사에 단말기 등록중입니다.\n잠시만 기다려 주십시오.");
			mProgressDialog.show();		
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			boolean result = false;

			Hashtable<String, String> table = new Hashtable<String, String>();
			// Runs on the background thread. A null table means the request failed and
			// getErrorMessage holds the reason; otherwise the reply fields are parsed.
			table = ksNetMain.requestAuthentication("210.181.28.137", 9531, mCardDeviceID, mBusinessRegistrationNumber);
			if(table == null)
			{
				MJToast.Show(getApplicationContext(), ksNetMain.getErrorMessage());
			}
			else
			{
				String[] keys = table.keySet().toArray(new String[0]);
				if(parsingResultString(keys, table))
					result = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			mProgressDialog.dismiss();

			// 엑스피디 단말기에서는 인증 결과와 관계없이 등록한다.
			if (Build.DEVICE.toLowerCase().contains("xpda")) {
				result = true;
			}

			if(result)
			{
				PreferenceManager.getDefaultSharedPreferences(CardDeviceIdRegistAct.this).getInt("card_device_trade_number", 1);

				SharedPreferences.Editor sharedPref = PreferenceManager.getDefaultSharedPreferences(CardDeviceIdRegistAct.this).edit();
				sharedPref.putString("card_device_id", mCardDeviceID);
				sharedPref.putString("business_registration_number", mBusinessRegistrationNumber);
				sharedPref.putString("business_registration_Name", mBusinessRegistrationName);
				sharedPref.putString("business_registration_Ceo", mBusinessRegistrationCeo);
				sharedPref.putString("business_registration_Address", mBusinessRegistrationAddr);
				sharedPref.putString("business_registration_Tel", ((MyApp) getApplication()).getOfcTel());
				sharedPref.putBoolean("business_registration_set2", true);
				// commit writes synchronously, so the values are stored before the backup request
				// and before finish.
				sharedPref.commit();

				MyApp.requestBackup(getApplicationContext());

				CardDeviceIdRegistAct.this.setResult(RESULT_OK);
				CardDeviceIdRegistAct.this.finish();
			}
			else
			{
				MJToast.Show(getApplicationContext(), "단말기 번호와 사업자 번호가 일치하지 않습니다.\n다시 입력해주십시오.");
			}
		}

		/**
		 * Returns true only when a Status key is present and its trimmed value is O; the other
		 * keys fill the franchise fields whatever the status, and because each key is handled on
		 * its own, the Hashtable's key order does not matter.
		 */
		private boolean parsingResultString(String[] keys, Hashtable<String, String> table)
		{
			boolean result = false;
			for(int i = 0; i < keys.length; i++)
			{
				if(keys[i].equals("Status"))
				{
					if(table.get(keys[i]).trim().equals("O"))
						result = true;
				}
				else if(keys[i].equals("FranchiseAddress"))
					mBusinessRegistrationAddr = table.get(keys[i]).trim();
				else if(keys[i].equals("FranchiseID"))
					mBusinessRegistrationName = table.get(keys[i]).trim();
				else if(keys[i].equals("Representative"))
					mBusinessRegistrationCeo = table.get(keys[i]).trim();		
			}

			return result;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only BACK is handled here; every other key goes straight to the superclass.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				if(!mIsExitFlag){
					MJToast.Show(getApplicationContext(), "'뒤로'버튼을 한번 더 누르면 이전으로 돌아갑니다.");

					mIsExitFlag = true;
					// Clears mIsExitFlag after 2000 ms, so the second press must come within that
					// window.
					mExitHandler.sendEmptyMessageDelayed(0, 2000);
					return false;
				}

				CardDeviceIdRegistAct.this.setResult(RESULT_OK);
				CardDeviceIdRegistAct.this.finish();
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
