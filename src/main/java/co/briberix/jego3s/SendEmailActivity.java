/*
 * Composes and sends an email, optionally with attachments, from a form screen. onCreate runs
 * InitSetting, InitView and UpdateUI in that order, because UpdateUI reads the preferences, intent
 * values and views that the first two set up. The sender button opens UserInfoDialogActivity, and
 * onActivityResult saves the returned ID and password to default preferences and shows the ID. The
 * send button checks the four fields and then runs SendMail. SendMail picks a sender class by the
 * ID's domain, attaches either the single given file or the app's log files, and reports 0, 1 or 2
 * back on the UI thread.
 */
package co.briberix.jego3s;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.Utill.NaverSender;
import co.briberix.pub.util.GmailSender;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendEmailActivity extends Jego3SAppCompatActivity {

	private Toolbar toolbar;

	private EditText EditTextTitle, EditTextBody, EditTextEmailTo;

	private Button ButtonEmailFrom, ButtonSend;

	private MyApp myapp;

	private String mTitle = "";

	private String mMessage = "";

	private RelativeLayout RelativelayoutSendEmailParent;

	private ProgressDialog mDialog = null;

	private boolean mIsErrorLog = false;

	private SharedPreferences mSharePref;

	/**
	 * Replaced in InitSetting by myapp.GetLogFilePath(); its entries are attached only when
	 * mFilePath is empty.
	 */
	private ArrayList<String> mListFilePath = new ArrayList<String>();

	/**
	 * Comes from the "filepath" extra; when it is non-empty it is the only attachment and
	 * mListFilePath is ignored.
	 */
	private String mFilePath = "";

	private String mCustEmail = "";

	/**
	 * Request code for UserInfoDialogActivity; onActivityResult acts only on this code with
	 * RESULT_OK.
	 */
	private final int INTENT_USERINFO_DIALOG = 0;
	private final int INTENT_GET_FILEPATH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendemailactivity);

		// Must run before UpdateUI, which reads mSharePref, myapp, mIsErrorLog and the
		// intent-derived strings set here.
		InitSetting();

		InitView();

		UpdateUI();

	}

	private void InitView() {
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.EditTextTitle = (EditText) findViewById(R.id.EditTextTitle);
		this.EditTextBody = (EditText) findViewById(R.id.EditTextBody);
		this.EditTextEmailTo = (EditText) findViewById(R.id.EditTextEmail);

		this.ButtonEmailFrom = (Button) findViewById(R.id.ButtonEmailFrom);
		this.ButtonEmailFrom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendEmailActivity.this,
						UserInfoDialogActivity.class);
				startActivityForResult(intent, INTENT_USERINFO_DIALOG);
			}
		});

		this.ButtonSend = (Button) findViewById(R.id.ButtonSend);
		this.ButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order (title, body, sender, recipient, then the sender and
				// recipient formats); the first failure shows a toast and returns, so the user
				// sees one problem at a time.
				if (TextUtils.isEmpty(EditTextTitle.getText().toString())) {
					MJToast.Show(getApplicationContext(), "제목을 입력해주세요");
					return;
				}

				if (TextUtils.isEmpty(EditTextBody.getText().toString())) {
					MJToast.Show(getApplicationContext(), "메세지를 입력해주세요");
					return;
				}

				if (TextUtils.isEmpty(ButtonEmailFrom.getText().toString())) {
					MJToast.Show(getApplicationContext(), "보내는 메일 주소가 없습니다.");
					return;
				}

				if (TextUtils.isEmpty(EditTextEmailTo.getText().toString())) {
					MJToast.Show(getApplicationContext(), "받는 메일 주소가 없습니다.");
					return;
				}

				// 이메일 주소가 제대로 입력 됐는지 검사
				if (!CheckEmail(ButtonEmailFrom.getText().toString())) {
					MJToast.Show(getApplicationContext(), "보내는 메일주소를 확인해주세요.");
					return;
				}

				// The whole recipient field must match a single address, so a value that contains
				// a newline fails here.
				if (!CheckEmail(EditTextEmailTo.getText().toString())) {
					MJToast.Show(getApplicationContext(), "받는 메일주소를 확인해주세요.");
					return;
				}

				// A new task is created on each click because an AsyncTask instance can be
				// executed only once.
				SendMail mail = new SendMail();
				mail.execute();
			}
		});

		this.RelativelayoutSendEmailParent = (RelativeLayout) findViewById(R.id.RelativeLayout0);

	}

	// 이메일 주소가 정상적으로 입력됐는지 검수
	private boolean CheckEmail(String strEmail) {
		String strRegex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";

		Pattern p = Pattern.compile(strRegex);
		Matcher m = p.matcher(strEmail);

		return m.matches();
	}

	private void UpdateUI() {
		// In log mode the toolbar title, the layout and the send button text all change; otherwise
		// the default title is used.
		if (this.mIsErrorLog) {
			this.toolbar.setTitle(" - 로그 이메일 전송");
		} else {
			this.toolbar.setTitle(" - 거래명세표 이메일 발행");
		}

		// 더보기 아이콘 세팅
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setOverflowIcon(getResources().getDrawable(
				R.drawable.img_menu_overflowbutton));

		// 더보기 아이콘 세팅
		Drawable drawable = getResources().getDrawable(
				R.drawable.img_menu_overflowbutton);
		this.toolbar.setOverflowIcon(drawable);

		// 앱 아이콘 모양 변경
		this.toolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));

		// 타이틀 색상 변경
		this.toolbar.setTitleTextColor(Color.BLACK);

		// 타이틀 마진 변경
		this.toolbar.setTitleMarginStart(50);

		// Replaces the "ID"/"PSD" values read in InitSetting with the keys saved by
		// onActivityResult; the sender button shows the ID only when both values are non-empty,
		// otherwise it keeps its layout text.
		this.mID = this.mSharePref.getString("XPDA_EMAIL_ID", "");
		this.mPW = this.mSharePref.getString("XPDA_EMAIL_PW", "");

		if (!TextUtils.isEmpty(this.mID) && !TextUtils.isEmpty(this.mPW)) {
			this.ButtonEmailFrom.setText(this.mID);
		}

		if (this.mIsErrorLog) {
			// In log mode the view with id RelativeLayout0 gets zero height and is placed below
			// RelativeLayout3.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 0);
			params.addRule(RelativeLayout.BELOW, R.id.RelativeLayout3);

			this.RelativelayoutSendEmailParent.setLayoutParams(params);

			// Prefixes the body with an info line such as "C1 | E7 | N", adding " | Demo" for demo
			// users or the lite-version tag otherwise, followed by CRLF.
			String strInfo = myapp.getCorpID() + " | " + myapp.getEmpID()
					+ " | " + myapp.getEmpName();

			if (myapp.isDemoUser()) {
				strInfo += " | Demo";
			} else if (myapp.isLiteVer()) {
				strInfo += " | 조회기능";
			}

			this.mMessage = strInfo + "\r\n" + this.mMessage;

			this.ButtonSend.setText("로그 이메일 전송");
		}

		this.EditTextBody.setText(mMessage);
		this.EditTextEmailTo.setText(mCustEmail);
		this.EditTextTitle.setText(mTitle);
	}

	private void InitSetting() {
		this.myapp = (MyApp) getApplication();
		this.mSharePref = PreferenceManager
				.getDefaultSharedPreferences(SendEmailActivity.this);
		// Initial credentials only; UpdateUI overwrites both from the XPDA_EMAIL_* keys.
		this.mID = this.mSharePref.getString("ID", "");
		this.mPW = this.mSharePref.getString("PSD", "");

		this.mDialog = new ProgressDialog(this);

		Intent intent = getIntent();
		// Any extra that was not supplied yields null here.
		this.mFilePath = intent.getStringExtra("filepath");
		this.mMessage = intent.getStringExtra("bodyText");
		this.mCustEmail = intent.getStringExtra("mTblCustemail");
		this.mTitle = intent.getStringExtra("emailTitle");

		this.mListFilePath = this.myapp.GetLogFilePath();
		// Defaults to false, which selects the normal title and layout in UpdateUI.
		this.mIsErrorLog = intent.getBooleanExtra("Error", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// Both values must be non-empty to be saved; commit writes synchronously, so the next
		// UpdateUI reads them back.
		if (requestCode == INTENT_USERINFO_DIALOG && resultCode == RESULT_OK) {

			this.mID = result.getStringExtra("ID");
			this.mPW = result.getStringExtra("PSD");

			if (!TextUtils.isEmpty(this.mID) && !TextUtils.isEmpty(this.mPW)) {

				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(SendEmailActivity.this);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("XPDA_EMAIL_ID", this.mID);
				edit.putString("XPDA_EMAIL_PW", this.mPW);
				edit.commit();

				this.ButtonEmailFrom.setText(this.mID);
			}
		}
	}

	/**
	 * Shared state, written in InitSetting, UpdateUI and onActivityResult and read by SendMail on
	 * its background thread.
	 */
	private String mID = "";
	private String mPW = "";

	/**
	 * Background Async Task to send email
	 * */
	private class SendMail extends AsyncTask<Void, Void, Integer> {

		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Captures the current field text on the UI thread so that later edits in the form are
			// what gets sent.
			mTitle = EditTextTitle.getText().toString();
			mMessage = EditTextBody.getText().toString();

			mDialog.setMessage("이메일 전송 중 입니다.");
			mDialog.show();

		}

		/**
		 * Sending email in background thread
		 * */
		@Override
		protected Integer doInBackground(Void... params) {
			// 0: 성공, 1: 전송 실패, 2: 인증 실패
			int isFailed = 2;

			// Splits the recipients on newlines into the array passed to setTo.
			String[] toArr = EditTextEmailTo.getText().toString().split("\n");

			// The sender class is chosen by a substring of the ID; an ID that contains neither
			// domain falls through to result 1 without trying to send.
			if (mID.contains("@gmail.com")) {
				GmailSender sender = new GmailSender(mID, mPW);

				sender.setTo(toArr);
				sender.setFrom(mID);
				sender.setSubject(mTitle);
				sender.setBody(mMessage);

				try {
					// An empty mFilePath means every log file path is attached; otherwise only
					// that one file is.
					if (TextUtils.isEmpty(mFilePath)) {
						for (int i = 0; i < mListFilePath.size(); i++) {
							sender.addAttachment(mListFilePath.get(i));
						}
					} else {
						sender.addAttachment(mFilePath);
					}

					// send() returning false maps to 1 and true to 0.
					isFailed = sender.send() ? 0 : 1;
				} catch (Exception e) {
					Log.e("MailApp", "Could not send email", e);

					// Any exception text that contains AuthenticationFailedException gives 2
					// (authentication failure); every other exception gives 1.
					if (e.toString().contains(
							"javax.mail.AuthenticationFailedException:534-5.7.14")
							|| e.toString()
									.contains(
											"javax.mail.AuthenticationFailedException")) {
						isFailed = 2;
					} else {
						isFailed = 1;
					}

				}

			} else if (mID.contains("@naver.com")) {
				NaverSender sender = new NaverSender(mID, mPW);

				sender.setTo(toArr);
				sender.setFrom(mID);
				sender.setSubject(mTitle);
				sender.setBody(mMessage);

				try {
					if (TextUtils.isEmpty(mFilePath)) {
						for (int i = 0; i < mListFilePath.size(); i++) {
							sender.addAttachment(mListFilePath.get(i));
						}
					} else {
						sender.addAttachment(mFilePath);
					}

					isFailed = sender.send() ? 0 : 1;
				} catch (Exception e) {
					Log.e("MailApp", "Could not send email", e);

					// isFailed starts at 2, so only an exception whose text equals this string
					// exactly keeps 2; every other exception becomes 1.
					if (!e.toString().equals(
							"javax.mail.AuthenticationFailedException:534-5.7.14"))
						isFailed = 1;
				}
			} else {
				isFailed = 1;
			}

			return isFailed;
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the toast whether the send succeeded or not.
			if (mDialog != null) {
				mDialog.dismiss();
			}

			// Only 0 closes the screen; 1 and 2 show the same failure toast and leave the form
			// open for another try.
			if (result == 0) {
				MJToast.Show(getApplicationContext(), "메일 전송 성공");
				finish();
			} else {
				MJToast.Show(getApplicationContext(), "메일 전송 실패");
			}
		}

	}
}
