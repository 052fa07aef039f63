/*
 * Runs the company-ID login screen. It restores a saved ID and password, and can log in on its own
 * if auto-login was turned on. Each login attempt goes through doLogin, which checks the fields
 * and starts LoginSvTask. That task posts the credentials to the server, copies the reply's fields
 * into the shared MyApp object, checks the expiry date, and then opens Login2Act. The mIsWorking
 * flag and the OK button's enabled state keep attempts from overlapping. onDestroy writes the ID
 * back to the default preferences, and the password too when auto-login is checked.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.adt.PagerAdt;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login1Act extends AppCompatActivity {
    private EditText mEdtID;
    private EditText mEdtPwd;
    private Button mBtnOk;
    private ProgressDialog mProgDiag;

    private MyApp myapp;
    /**
     * Set true in LoginSvTask.onPreExecute and set back to false on each failure path of
     * onPostExecute; doLogin returns at once while it is true, so only one request is in flight.
     */
    private boolean mIsWorking;
    private ViewPager pager;

    /**
     * Runs on every edit of the ID field: it resets the password border, then re-enables the
     * password field and clears its hint unless the ID is exactly "mj".
     */
    private TextWatcher txtIdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Login1Act.this.mEdtPwd.setBackgroundResource(R.drawable.layout_border_nomal);
            // The match is case-sensitive. "MJ", as set by the trial dialogs, does not match and
            // falls through to re-enable the password field.
            if(Login1Act.this.mEdtID.getText().toString().equals("mj")){
                return;
            }

            if(!Login1Act.this.mEdtPwd.isEnabled()){
                ViewUtil.setEnabled(Login1Act.this.mEdtPwd, true,false);
                Login1Act.this.mEdtPwd.setHint(null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login1_new);
        // Must run before the lines below, because it sets myapp and the two EditText fields they
        // read.
        initActivityCommon();

        // The activity-private store is checked first. "mj" is both its default and the value
        // onDestroy writes back, so only a different stored value overrides the default store.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        String corpid = prefs.getString("corp_id", "mj");//사용자id
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(this.myapp.getApplicationContext());
        if(!corpid.equals("mj")) {
            mEdtID.setText(corpid);
            mEdtPwd.setText(prefs.getString("corp_pwd", ""));//패스워드
        } else {
            mEdtID.setText(sh_Pref.getString("corp_id", "mj"));
            mEdtPwd.setText(sh_Pref.getString("corp_pwd", ""));//패스워드
        }
        // A caller passing relogin=true suppresses auto-login even when Login1Skip is set, so the
        // user sees the form.
        boolean boolExtra = getIntent().getBooleanExtra("relogin",false);

        boolean autologin = sh_Pref.getBoolean("Login1Skip", false);

        if (autologin &&!boolExtra) {
            //자동 로그인
                CheckBox chkAutoLogin = this.findViewById(R.id.chk_auto_login);
                chkAutoLogin.setChecked(true);
                doLogin();
        } else if(!this.mEdtID.getText().toString().equals("mj") ){
            this.mEdtPwd.requestFocus();
        }



        //배너
        pager = findViewById(R.id.bannerViewPager);
        PagerAdt adt = new PagerAdt(getLayoutInflater());
        pager.setAdapter(adt);

        // Scale is 0.8 + |position|/2 and rotation is position*80 degrees. The centred page
        // (position 0) is drawn at 0.8 with no rotation; at position 0.5 it is 1.05 and 40
        // degrees; a neighbour at -1 is 1.3 and -80 degrees.
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float scalePos = Math.abs(position);
                float scaleSize = 0.8F + scalePos/2;

                page.setScaleX(scaleSize);
                page.setScaleY(scaleSize);
                page.setRotation(position * 80);
            }
        });

        if(this.mEdtID.getText().toString().toLowerCase().equals("mj")) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only below API 23 (M): with no device ID from myapp the activity closes itself on each
        // resume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String adid = this.myapp.getDeviceID();
            if (adid == null || TextUtils.isEmpty(adid))
                finish();
        }
    }

    private void initActivityCommon() {
        this.myapp = (MyApp) getApplication();
        // Appends the screen's suffix to the title taken from the manifest or label.
        String title = getTitle() + " - 회사ID 로그인";
        setTitle(title);
        this.mProgDiag = ViewUtil.getProgDialog(this);
        initViews();
    }

    private void initViews() {
        this.mEdtID = (EditText) findViewById(R.id.user_id);
        this.mEdtID.addTextChangedListener(txtIdWatcher);

        this.mEdtPwd = (EditText) findViewById(R.id.user_pwd);
        // Any actionId above 0 starts a login, for example IME_ACTION_DONE (6) or IME_ACTION_GO
        // (2). A hardware Enter key reports 0 (IME_ACTION_UNSPECIFIED) and does nothing. Returning
        // false lets the keyboard's default handling go on as well.
        this.mEdtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId > 0) {
                    Login1Act.this.doLogin();
                }
                return false;
            }
        });
        this.mBtnOk = (Button) findViewById(R.id.btn_ok);
    }

    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences shprf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = shprf.edit();
        // Stored lowercased with the default locale, so "MJ" is saved as "mj".
        String corpid = this.mEdtID.getText().toString().toLowerCase(Locale.getDefault());
        // Only writes when the ID differs from the stored one; putString is deferred until commit
        // anyway.
        if(!corpid.equals(shprf.getString("corp_id", ""))) {
            editor.putString("corp_id", corpid);
        }
        CheckBox chkAutoLogin = (CheckBox) findViewById(R.id.chk_auto_login);
        // The password survives only when auto-login is checked; otherwise the stored one is
        // blanked, so a later launch fills an empty password.
        if (chkAutoLogin.isChecked()) {
            String pwd = this.mEdtPwd.getText().toString();
            if(!pwd.equals(shprf.getString("corp_pwd", "")))
                editor.putString("corp_pwd", pwd);
        } else
            editor.putString("corp_pwd", "");
        // commit writes synchronously, so the values are on disk before the activity goes away.
        editor.commit();

        // Resets the activity-private store to its defaults, so the next onCreate falls back to
        // the default store.
        SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
        ed.putString("corp_id", "mj");
        ed.putString("corp_pwd", "");
        ed.putInt("prod_idx", 0);
        ed.commit();

        MyApp.requestBackup(getApplicationContext());
    }

    /**
     * Finishing after starting Login2Act takes this screen off the back stack.
     */
    private void startActOnNext() {
        Intent mainIntent = new Intent(Login1Act.this, Login2Act.class);
        Login1Act.this.startActivity(mainIntent);
        Login1Act.this.finish();
    }

    /**
     * Called from the OK button, the keyboard action, auto-login, the trial dialogs and the
     * developer dialog; the mIsWorking check makes repeated calls while a request runs do nothing.
     */
    private void doLogin() {
        if (this.mIsWorking) return;
        String[] products = getResources().getStringArray(R.array.mj_productidx);
        // An empty ID only shows a toast asking for the ID; no request is sent.
        if (TextUtils.isEmpty(this.mEdtID.getText())) {
            MJToast.Show(getApplicationContext(),"ID를 입력해 주십시오.");
            return;
        } else if (!this.mEdtID.getText().toString().equals("mj")) {
            if (TextUtils.isEmpty(this.mEdtPwd.getText())) {
                MJToast.Show(getApplicationContext(),"암호를 입력해 주십시오.");
                return;
            }
        } else
            this.mEdtPwd.setText("1111");
        // Parameter order is ID, password, product code; the product code is always the first
        // entry of R.array.mj_productidx.
        new LoginSvTask().execute(new String[]{this.mEdtID.getText().toString().toLowerCase(), this.mEdtPwd.getText().toString(),products[0]});
    }

    public void mOnClick(View target) {
        switch (target.getId()) {
            case R.id.btn_ok:
                // An empty ID gets a dialog pointing the user to the trial login button instead of
                // a toast.
                if (TextUtils.isEmpty(this.mEdtID.getText().toString())) {
                    new AlertDialog.Builder(this)
                            .setMessage("회원 id를 입력하세요.\n체험판 사용자는 [체험판 로그인]을 누르세요.")
                            .setPositiveButton("예", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    return;
                } else {
                    doLogin();

                    return;
                }
            // An empty ID or any casing of "mj" gets a confirm dialog that fills in the trial
            // credentials and logs in. Any other ID only gets a dialog telling the user to clear
            // it or use the normal login button.
            case R.id.btn_ok_MJ:
                if (TextUtils.isEmpty(this.mEdtID.getText().toString())) {
                    new AlertDialog.Builder(this)
                            .setMessage("잠깐!\n\n체험판은 공용 데이터를 사용하여 로그인 합니다.\n개별 데이터로 테스트를 원하시면 [회원 id] 입력 후\n[로그인]을 누르세요.\n\n[공용 id]로 로그인 하여 테스트 하겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Login1Act.this.mEdtID.setText("MJ");
                                    Login1Act.this.mEdtPwd.setText("1111");
                                    Login1Act.this.doLogin();
                                }
                            }).setNegativeButton("취소", null).show();
                } else if (this.mEdtID.getText().toString().toLowerCase().equals("mj")) {
                    new AlertDialog.Builder(this)
                            .setMessage("잠깐!\n\n체험판은 공용 데이터를 사용하여 로그인 합니다.\n개별 데이터로 테스트를 원하시면 [회원 id] 입력 후\n[로그인]을 누르세요.\n\n[공용 id]로 로그인 하여 테스트 하겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Login1Act.this.mEdtID.setText("MJ");
                                    Login1Act.this.mEdtPwd.setText("1111");
                                    Login1Act.this.doLogin();
                                }
                            }).setNegativeButton("취소", null).show();
                } else
                    new AlertDialog.Builder(this)
                            .setMessage("[체험판 로그인]은 회원 id를 삭제 후 클릭하세요.\n회원 id를 입력한 경우 [로그인]을 클릭해 주세요.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                return;
            // Saves the auto-login choice at once; onCreate reads Login1Skip on the next launch.
            case R.id.chk_auto_login:
                SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor saveEditor = sh_Pref.edit();
                saveEditor.putBoolean("Login1Skip", ((CheckBox) target).isChecked());
                saveEditor.commit();
                MyApp.requestBackup(getApplicationContext());
                return;
            default:
                return;
        }
    }

    /**
     * On confirm, get() waits for GetLoginPassWord's reply before going on. Only a reply starting
     * with "[ok]" and carrying a non-empty pwd field fills the password and logs in; any exception
     * is dropped silently.
     */
    private void ShowDialogDebug() {
        new AlertDialog.Builder(this).setTitle("개발자로그인").
                setMessage("개발자모드로 로그인하시겠습니까?")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String rtn = new GetLoginPassWord().execute(new Void[0]).get();
                            String outdt;
                            if(!TextUtils.isEmpty(rtn)&&rtn.startsWith("[ok]")){
                                if(!TextUtils.isEmpty(outdt=WebUtil.parseData(rtn, ";pwd=", Login1Act.this))){
                                    Login1Act.this.mEdtPwd.setText(outdt);
                                    doLogin();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }).setNegativeButton("취소", null).show();
    }

    /**
     * Posts only the current ID as uid to login_debug.php under the login URL root.
     */
    private class GetLoginPassWord extends AsyncTask<Void, Void, String> {
        private GetLoginPassWord() {
        }

        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> alist = new ArrayList<>();
            alist.add(new BasicNameValuePair("uid", Login1Act.this.mEdtID.getText().toString()));
            return WebUtil.getResposeToString("" + WebUtil.getLoginUrlRoot() + "login_debug.php", alist);
        }
    }

    /**
     * Expects params as [0] lowercased ID, [1] password, [2] product code, as built by doLogin.
     */
    private class LoginSvTask extends AsyncTask<String, Void, String> {
        private LoginSvTask() {
        }

        /**
         * Runs on the UI thread before the request, so the button and flag are locked before any
         * second tap can reach doLogin.
         */
        protected void onPreExecute() {
            Login1Act.this.mBtnOk.setEnabled(false);
            Login1Act.this.mIsWorking = true;
            Login1Act.this.mProgDiag.show();
        }

        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> alist = new ArrayList<>();
            alist.add(new BasicNameValuePair("dvid", Login1Act.this.myapp.getAdid()));
            alist.add(new BasicNameValuePair("uid", params[0]));
            alist.add(new BasicNameValuePair("passwd", params[1]));
            // The ID "sgdream" always sends appcode "7" in place of the product code.
            if (params[0].equals("sgdream")) alist.add(new BasicNameValuePair("appcode", "7"));
            else alist.add(new BasicNameValuePair("appcode", params[2]));

            return WebUtil.getResposeToString(WebUtil.getLoginUrlRoot() + "login_corp.php", alist);
        }

        /**
         * Each reply field is read with WebUtil.parseData and a key such as ";id=". The id,
         * dbname, dbip and edate fields are required. If one is missing, the UI unlocks and
         * returns with no dialog, and values parsed before it stay stored in myapp.
         */
        protected void onPostExecute(String rtn) {
            String fntxt;
            try {
                if (Login1Act.this.mProgDiag != null && Login1Act.this.mProgDiag.isShowing())
                    Login1Act.this.mProgDiag.dismiss();
                // A null reply shows the failure dialog with an empty message.
                if (rtn == null) {
                    Login1Act.this.mBtnOk.setEnabled(true);
                    Login1Act.this.mIsWorking = false;
                    new AlertDialog.Builder(Login1Act.this).setTitle("로그인 실패")
                            .setMessage(rtn).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }

                // Any reply without the "[ok]" prefix is shown to the user as-is, as the failure
                // message.
                if (!rtn.startsWith("[ok]")) {
                    Login1Act.this.mBtnOk.setEnabled(true);
                    Login1Act.this.mIsWorking = false;
                    new AlertDialog.Builder(Login1Act.this).setTitle("로그인 실패")
                            .setMessage(rtn).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }

                if ((fntxt = WebUtil.parseData(rtn, ";id=", Login1Act.this)) == null) {
                    Login1Act.this.mBtnOk.setEnabled(true);
                    Login1Act.this.mIsWorking = false;
                    return;
                }
                Login1Act.this.myapp.setCorpID(fntxt);

                if ((fntxt = WebUtil.parseData(rtn, ";dbname=", Login1Act.this)) == null) {
                    Login1Act.this.mBtnOk.setEnabled(true);
                    Login1Act.this.mIsWorking = false;
                    return;
                }
                Login1Act.this.myapp.setDbName(fntxt);

                if ((fntxt = WebUtil.parseData(rtn, ";dbip=", Login1Act.this)) == null) {
                    Login1Act.this.mBtnOk.setEnabled(true);
                    Login1Act.this.mIsWorking = false;
                    return;
                }
                Login1Act.this.myapp.setDbIp(fntxt);


                if ((fntxt = WebUtil.parseData(rtn, ";edate=", Login1Act.this)) == null) {
                    Login1Act.this.mBtnOk.setEnabled(true);
                    Login1Act.this.mIsWorking = false;
                    return;
                }
                // If hide_emsg is missing, parseData's null makes equals throw; the catch block
                // below then shows the failure dialog. Only the value "1" hides the expiry
                // warning.
                boolean hideEmsg = WebUtil.parseData(rtn, ";hide_emsg=", Login1Act.this).equals("1");

                // Runs only after the corp ID, DB name and DB IP are stored in myapp.
                WebUtil.setDefPostParms(Login1Act.this.myapp.getPostParms());

                // A false result means a dialog is open whose OK button continues to LoginSucced,
                // so the button stays disabled and mIsWorking stays true meanwhile.
                if (!CheckEndDate(fntxt, hideEmsg))
                    return;

                //GRP_ID 있다면 true값으로 저장
                fntxt = WebUtil.parseData(rtn, ";grp_id=", Login1Act.this);
                // When a group ID comes back, it is stored as the image register ID and the agency
                // flag is set.
                if ((fntxt != null) && (fntxt != ""))
                {
                    Login1Act.this.myapp.setRegisterID_Image(fntxt);
                    Login1Act.this.myapp.setbSgfAgencyYn("true");
                }


                // Fixed corp IDs force the flags: "sgdream" and "aej1234567" set both, "aej123456"
                // only the agency flag. The flags are stored as the string "true".
                if(Login1Act.this.myapp.getCorpID().equals("sgdream"))
                {
                    Login1Act.this.myapp.setbSgfAgencyYn("true");
                    Login1Act.this.myapp.setbSgDreamYn("true");
                }

                if(Login1Act.this.myapp.getCorpID().equals("aej123456") )
                {
                    Login1Act.this.myapp.setbSgfAgencyYn("true");
                }

                if(Login1Act.this.myapp.getCorpID().equals("aej1234567") )
                {
                    Login1Act.this.myapp.setbSgDreamYn("true");
                    Login1Act.this.myapp.setbSgfAgencyYn("true");
                }


                LoginSucced();
            } catch (Exception e) {
                // Any exception while parsing or storing unlocks the UI and shows the exception's
                // message.
                Login1Act.this.mBtnOk.setEnabled(true);
                if (Login1Act.this.mProgDiag != null && Login1Act.this.mProgDiag.isShowing())
                    Login1Act.this.mProgDiag.dismiss();
                Login1Act.this.mIsWorking = false;
                new AlertDialog.Builder(Login1Act.this).setTitle("로그인 실패")
                        .setMessage(e.getMessage()).setPositiveButton("확인", null).show();
            }
        }

        /**
         * The single exit to the next screen, also called from both CheckEndDate dialogs.
         */
        private void LoginSucced() {
            Login1Act.this.startActOnNext();
        }

        /**
         * Returns true only when no dialog was shown. Both dialogs still continue to LoginSucced
         * on OK, so neither a bad date nor a near expiry blocks login.
         */
        private boolean CheckEndDate(String edate, boolean hideEmsg) {
            Date rtn = null;
            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
            // instead of throwing.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                rtn = dateFormat.parse(edate);
            } catch (ParseException e) {
                e.printStackTrace();
                AlertDialog.Builder builder = new AlertDialog.Builder(Login1Act.this);
                builder.setMessage("[통신실패] 사용기한 형식이 잘못되었습니다.\n사용기한: " + edate);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginSvTask.this.LoginSucced();
                    }
                });
                builder.show();
                return false;
            }

            if (rtn != null) {
                GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
                calendar.setTime(new Date());
                // The threshold is now plus 3 days, keeping the current time of day. A parsed date
                // means midnight of that day, so a date 3 days ahead still falls before the
                // threshold and warns. A date 4 days ahead does not warn. Past dates warn in the
                // same way.
                calendar.add(Calendar.DATE, 3);
                if (rtn.before(calendar.getTime()) && !hideEmsg) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Login1Act.this);
                    builder.setMessage("제품 사용기한이 얼마남지 않았습니다.\n사용기한: " + edate);
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginSvTask.this.LoginSucced();
                        }
                    });
                    builder.show();
                    return false;
                }
            }

            return true;
        }
    }
}
