/*
 * Shows a company login screen, then signs in through two server requests and opens a web view on
 * success. onCreate builds the views through initActivityCommon, prefills the company fields from
 * default shared preferences, fixes the user ID, and animates a banner pager. A tap on the OK
 * button reaches doLogin, which checks the company fields and starts LoginSvTask. The task posts
 * the company login, reads the database name and IP from its reply, and posts the user login with
 * them. The mIsWorking flag and the disabled button keep a second login from starting while one is
 * running.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.adt.PagerAdt;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login3Act extends AppCompatActivity {

    private MyApp myapp;

    private EditText mEdtCpID, mEdtCpPwd, mEdtID, mEdtPwd;
    private Button mBtnOk;

    private ProgressDialog mProgDiag;

    /**
     * Set in onPreExecute and cleared in the finally block of onPostExecute, so it is true for the
     * whole time the background requests run.
     */
    private boolean mIsWorking;

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login3_new);
        initActivityCommon();

        // A missing key reads as an empty string, and the focus choice below depends on that.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(myapp.getApplicationContext());
        String corpId = pref.getString("corp_id", "");
        String corpPwd = pref.getString("corp_pwd", "");

        mEdtCpID.setText(corpId);
        mEdtCpPwd.setText(corpPwd);
        // The user ID is always the fixed text "ADMIN"; initViews disables the field, so the user
        // types only the password.
        mEdtID.setText("ADMIN");

        // Focus goes to the first empty field: company ID, then company password, then the user
        // password.
        if(corpId.isEmpty()) mEdtCpID.requestFocus();
        else if(corpPwd.isEmpty()) mEdtCpPwd.requestFocus();
        else mEdtPwd.requestFocus();

        pager = (ViewPager) findViewById(R.id.bannerViewPager);
        PagerAdt mAdapter = new PagerAdt(getLayoutInflater());

        pager.setAdapter(mAdapter);

        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Scale is 0.8 plus half the absolute offset and rotation is 80 degrees per page
                // offset; a centred page (position 0) is 0.8 size with no tilt, and a page half
                // off-screen (0.5) is 1.05 size and turned 40 degrees.
                page.setScaleX(0.8f + Math.abs(position)/2);
                page.setScaleY(0.8f + Math.abs(position)/2);
                page.setRotation(80*position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The device ID check runs only below API level M; when the ID is null or empty the screen
        // closes itself on every resume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(myapp.getDeviceID() == null || TextUtils.isEmpty(myapp.getDeviceID())){
                finish();
            }
        }
    }

    // / 공통 부분 초기화
    private void initActivityCommon() {
        myapp = ((MyApp) getApplication());
        setTitle(getTitle() + " - 장치인증 관리 로그인");

        mProgDiag = ViewUtil.getProgDialog(Login3Act.this);
        initViews();
    }

    // / 화면 부분 초기화
    private void initViews() {
        mEdtCpID = (EditText) findViewById(R.id.company_id);
        mEdtCpPwd = (EditText) findViewById(R.id.company_pwd);

        mEdtID = (EditText) findViewById(R.id.user_id);
        // The user ID stays disabled and gets a gray border drawable, so the text set in onCreate
        // cannot be edited.
        ViewUtil.setEnabled(mEdtID, false, false);
        mEdtID.setBackgroundResource(R.drawable.layout_border_gray);
        mEdtPwd = (EditText) findViewById(R.id.user_pwd);

        mBtnOk = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void doLogin() {
        // A login is already in flight, so the tap is ignored.
        if (mIsWorking)
            return;

        // Only the first entry of this array is used, and it is sent as the appcode of the company
        // login.
        String[] products = getResources().getStringArray(
                R.array.mj_productidx);

        if (TextUtils.isEmpty(mEdtCpID.getText())) {
            MJToast.Show(getApplicationContext(), "회사 ID를 입력해 주십시요.");
            return;
        }

        if (TextUtils.isEmpty(mEdtCpPwd.getText())) {
            MJToast.Show(getApplicationContext(), "회사 암호를 입력해 주십시요.");
            return;
        }

        String dpcode = products[0];
        // Argument order is fixed and read by index in doInBackground: 0 company ID (lowercased),
        // 1 company password, 2 app code, 3 user ID (lowercased), 4 user password. Passwords keep
        // their case.
        new LoginSvTask().execute(mEdtCpID.getText().toString().toLowerCase(),
                mEdtCpPwd.getText().toString(), dpcode, mEdtID.getText().toString().toLowerCase(),
                mEdtPwd.getText().toString());
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok: {
                doLogin();
            }
            break;
        }
    }

    private class LoginSvTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            mBtnOk.setEnabled(false);
            mIsWorking = true;
            mProgDiag.show();
        }

        /**
         * Runs both requests one after the other and returns either the company error text or the
         * user login reply; onPostExecute decides success only from the "[ok]" prefix.
         */
        protected String doInBackground(String... args) {
            String scode= args[0];
            String url = WebUtil.getLoginUrlRoot() + "login_corp.php";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("dvid", myapp.getDeviceUuID()));
            nameValuePairs.add(new BasicNameValuePair("uid", scode));
            nameValuePairs.add(new BasicNameValuePair("passwd", args[1]));
            nameValuePairs.add(new BasicNameValuePair("appcode", args[2]));
            String corpRespose = WebUtil.getResposeToString(url, nameValuePairs);

            // A company reply without the "[ok]" prefix is returned whole, so the dialog in
            // onPostExecute shows the server's text as the failure message and the user login is
            // never sent.
            if (!corpRespose.startsWith("[ok]"))
                return corpRespose;

            // The id and edate values are parsed but not kept; only dbname and dbip go on to the
            // second request.
            WebUtil.parseData(corpRespose, ";id=", Login3Act.this);
            String dbname = WebUtil.parseData(corpRespose, ";dbname=", Login3Act.this);
            String dbip = WebUtil.parseData(corpRespose, ";dbip=", Login3Act.this);
            WebUtil.parseData(corpRespose, ";edate=", Login3Act.this);

            // The user login goes to the getUrlRoot base, not getLoginUrlRoot, and carries the
            // database name and IP taken from the company reply.
            url = WebUtil.getUrlRoot() + "login_user.php";
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("dvid", myapp.getDeviceUuID()));
            nameValuePairs.add(new BasicNameValuePair("uid", args[3]));
            nameValuePairs.add(new BasicNameValuePair("passwd", args[4]));
            nameValuePairs.add(new BasicNameValuePair("db_name", dbname));
            nameValuePairs.add(new BasicNameValuePair("db_ip", dbip));
            String userRespose = WebUtil.getResposeToString(url, nameValuePairs);

            return userRespose;
        }

        protected void onPostExecute(String result) {
            // the button stays disabled once the login has succeeded
            boolean succeeded = false;
            try {
                if (!result.startsWith("[ok]")) {
                    new AlertDialog.Builder(Login3Act.this)
                            .setTitle("로그인 실패")
                            .setMessage(result)
                            .setPositiveButton("확인", null)
                            .show();
                } else {
                    LoginSucced();
                    succeeded = true;
                }
            } finally {
                // The finally block restores the dialog and flag even if LoginSucced throws, so
                // the screen is not left with a spinner.
                if (!succeeded)
                    mBtnOk.setEnabled(true);
                if (mProgDiag != null && mProgDiag.isShowing())
                    mProgDiag.dismiss();
                mIsWorking = false;
            }
        }

        private void LoginSucced() {
            Intent myIntent = new Intent(Login3Act.this, WebViewActivity.class);
            // The extra named "url" holds a javascript: string that builds a form in the page and
            // submits it by POST, so WebViewActivity opens with a form post rather than a plain
            // address.
            myIntent.putExtra("url", "javascript:var to = 'http://www.portal.example/mac_confirm/login_do.php';var myForm = document.createElement('form');var p_name = {pram:'mjapp'};var p_value = {pram:'Y'};myForm.method='post' ;myForm.action = to;for (var k in p_value) {var myInput = document.createElement('input') ;myInput.setAttribute('type', 'text');myInput.setAttribute('name', p_name[k]) ;myInput.setAttribute('value', p_value[k]);}myForm.appendChild(myInput) ;document.body.appendChild(myForm) ;myForm.submit() ;document.body.removeChild(myForm) ;");
            startActivity(myIntent);

            // Finishing takes the login screen off the back stack, so Back from the web view does
            // not come back here.
            finish();
        }
    }
}
