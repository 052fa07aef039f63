/*
 * Collects an ID and password for the electronic tax invoice service, checks them against remote
 * databases on a background task, and hands the gathered account data back to the calling
 * activity. initAct pre-fills both fields from values saved in default shared preferences. Either
 * the OK button or a keyboard action on the password field runs doLogin, which rejects empty input
 * before starting TaskLogin. TaskLogin runs four queries in order and stops at the first that
 * fails: app version, credential count, fee points and the user's company details. Each query
 * fills activity fields that exitActivity packs into the result intent, so a success result is
 * sent only after all four pass.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class EtaxLoginAct extends Jego3SAppCompatActivity {
    private MyApp mMyApp;
    private SharedPreferences mSharePref;
    private String mScannerKind = "";
    private EditText mEtxtID, mEtxtPW;
    private String mID, mPW;
    /**
     * These fields are written only by TaskLogin's background queries and read by exitActivity, so
     * they hold meaningful values only after every query has succeeded.
     */
    private String mCertifiNo;
    private String mSaUpNo;
    private double mBizID;
    private double mAppVersion;
    private double mPoint1;
    private double mPoint2;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etax_login);
        initAct();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        // Scanner set-up needs both a device name containing the model token, compared in lower
        // case, and an exact, case-sensitive scanner kind; for example a device named "PM500-X"
        // with kind "pm500" initializes nothing.
        if (mMyApp.isUseScanner()) {
            if (mMyApp.getDeviceName().toLowerCase().contains("xpda")) {
                if (mMyApp.getScannerKind().equals("XPDA")) MyApp.mXPDAScanner.InitObject();
            } else if (mMyApp.getDeviceName().toLowerCase().contains("pm500")) {
                if (mMyApp.getScannerKind().equals("PM500")) PM500ScannerUtill.InitObject();
            } else if (mMyApp.getDeviceName().toLowerCase().contains("pm90")) {
                if (mMyApp.getScannerKind().equals("PM90")) PM90ScannerUtill.InitObject();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only below API 23 (Build.VERSION_CODES.M) is a missing device ID fatal; the activity
        // then closes itself on every resume while MyApp reports a null or empty ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mMyApp.getDeviceID() == null || TextUtils.isEmpty(mMyApp.getDeviceID())) finish();
        }
    }

    private void initAct() {
        setTitle("전자세금계산서(국세청) - 로그인");
        mMyApp = (MyApp) getApplication();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Credentials saved by a previous successful login; an empty string means none, and the
        // matching field is then left as the layout defines it.
        mID = sp.getString("etax_id", "");
        mPW = sp.getString("etax_pw", "");
        mProgressDialog = ViewUtil.getProgDialog(this);
        // Not cancellable, so the dialog stays up until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);

        mEtxtID = (EditText) findViewById(R.id.user_id);
        if (!TextUtils.isEmpty(mID)) mEtxtID.setText(mID);
        mEtxtPW = (EditText) findViewById(R.id.user_pwd);
        if (!TextUtils.isEmpty(mPW)) mEtxtPW.setText(mPW);
        mEtxtPW.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // EditorInfo.IME_ACTION_UNSPECIFIED is 0, so any specific keyboard action such as
                // Done or Go starts a login; returning false still lets the default action
                // handling run.
                if (actionId > 0) {
                    doLogin();
                }
                return false;
            }
        });
    }

    private void doLogin() {
        // The ID is checked before the password is read, so with both fields empty only the ID
        // prompt appears and mPW keeps its previous value.
        mID = mEtxtID.getText().toString();
        if (TextUtils.isEmpty(mID)) {
            MJToast.Show(getApplicationContext(), "아이디를 입력해 주십시요.");
            return;
        }
        mPW = mEtxtPW.getText().toString();
        if (TextUtils.isEmpty(mPW)) {
            MJToast.Show(getApplicationContext(), "비밀번호를 입력해 주십시요.");
            return;
        }
        // A new TaskLogin is created on each call because an AsyncTask instance can be executed
        // only once.
        new TaskLogin().execute();
    }

    /**
     * Dispatches clicks by view ID; only btn_ok does anything, and any other ID falls through the
     * switch with no effect.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                doLogin();
                break;
        }
    }

    // Escapes single quotes so user input stays inside an SQL string literal
    private static String sqlLiteral(String value) {
        // Each quote is doubled, so O'Neil becomes O''Neil; a null input stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private class TaskLogin extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set by whichever step fails; loginCheck may already have set it in its catch block,
         * which is why doInBackground adds the wrong-credentials text only when it is still null.
         */
        private String mErrMsg;

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The steps short-circuit, so after a failure the later fields keep whatever they held
            // before.
            if (!getEBillVersion()) {
                mErrMsg = "전자계산서 버전을 알 수 없습니다.";
                return false;
            }
            if (!loginCheck()) {
                if (mErrMsg == null) mErrMsg = "ID 또는 비밀번호가 맞지 않습니다.\n확인 후 다시 시도하여 주시기 바랍니다.";
                return false;
            }
            if (!getMjCashPrice()) {
                mErrMsg = "전자계산서 요금 정보를 구할 수 없습니다.";
                return false;
            }
            if (!getUserInfo()) {
                mErrMsg = "전자계산서에 가입되어 있지 않습니다.";
                return false;
            }
            return true;
        }

        private boolean getEBillVersion() {
            boolean found = false;
            try {
                String sql = "SELECT data1 FROM mj_config WHERE cde = 'AppVersion'";
                JSONArray ja = WebUtil.getJSArraySQLEbill(sql);
                if (ja == null) return false;
                // An empty array makes getJSONObject(0) throw, which the catch turns into false;
                // only the first row is read.
                JSONObject jo = ja.getJSONObject(0);
                if (!jo.has("data1")) return false;
                mAppVersion = jo.getDouble("data1");
                found = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return found;
        }

        private boolean loginCheck() {
            boolean found = false;
            try {
                String qry1 = "SELECT COUNT(*) count ";
                String qry2 = " FROM member ";
                String qry3 = " WHERE Mid = '" + sqlLiteral(mID) + "'";
                String sql = qry1 + qry2 + qry3 + " AND Mpassword = '" + sqlLiteral(mPW) + "'";
                JSONArray ja = WebUtil.getJSArraySQLEtax(sql);
                // Throwing instead of returning false routes a missing reply to the catch, so the
                // user sees the communication-error message rather than the wrong-credentials one.
                if (ja == null) throw new Exception("no reply from etax_sql_select");
                JSONObject jo = ja.getJSONObject(0);
                if (!jo.has("count")) return false;
                int count = jo.getInt("count");
                // Any positive count passes, e.g. 1 or 2 matching rows; a reply without the count
                // column returns false and falls back to the wrong-credentials message.
                found = count > 0;
            } catch (Exception e) {
                e.printStackTrace();
                mErrMsg = "서버와 통신 중 오류가 발생하였습니다.\n잠시 후 다시 시도하여 주시기 바랍니다.";
            }
            return found;
        }

        private boolean getMjCashPrice() {
            boolean found = false;
            try {
                String qry1 = "SELECT usepoint1, usepoint2 ";
                String qry2 = " FROM cash_price ";
                // Fee points come from the first row with type code 1; usepoint1 and usepoint2
                // reach the caller as etax_fee and etax_sms.
                String qry3 = " WHERE use_type_cde = 1";
                String sql = qry1 + qry2 + qry3;
                JSONArray ja = WebUtil.getJSArraySQLMjCash(sql);
                if (ja == null) return false;
                JSONObject jo = ja.getJSONObject(0);
                if (!jo.has("usepoint1")) return false;
                if (!jo.has("usepoint2")) return false;
                mPoint1 = jo.getDouble("usepoint1");
                mPoint2 = jo.getDouble("usepoint2");
                found = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return found;
        }

        private boolean getUserInfo() {
            boolean found = false;
            try {
                String qry1 = "SELECT m.pwd, m.companyNum, a.BUSNID_ID ";
                String qry2 = " FROM members m ";
                // The LEFT JOIN keeps the member row even with no matching tn_aaaa row, but all
                // three columns must still be present, and a BUSNID_ID that cannot be read as a
                // number throws into the catch and fails the step.
                String qry3 = " LEFT JOIN tn_aaaa a ON m.companyNum=a.BUSNID ";
                // Only the ID is matched here; the pwd column is read out as mCertifiNo rather
                // than compared with the entered password.
                String qry4 = " WHERE userid = '" + sqlLiteral(mID) + "'";
                String sql = qry1 + qry2 + qry3 + qry4;
                JSONArray ja = WebUtil.getJSArraySQLEbill(sql);
                if (ja == null) return false;
                JSONObject jo = ja.getJSONObject(0);
                if (!jo.has("pwd")) return false;
                if (!jo.has("companyNum")) return false;
                if (!jo.has("BUSNID_ID")) return false;
                mCertifiNo = jo.getString("pwd");
                mSaUpNo = jo.getString("companyNum");
                mBizID = jo.getDouble("BUSNID_ID");
                found = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return found;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is dismissed on both paths before any alert or exit.
            if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
            if (!success) {
                new AlertDialog.Builder(EtaxLoginAct.this).setTitle("알림")
                        .setMessage("전자세금계산서 로그인에 실패하였습니다.\n\n" + mErrMsg)
                        .setPositiveButton("확인", null).show();
            } else {
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences
                        (EtaxLoginAct.this).edit();
                edit.putString("etax_id", mID);
                edit.putString("etax_pw", mPW);
                // commit writes synchronously, so the ID and password are stored before the
                // activity finishes; initAct reads them back to pre-fill the fields next time.
                edit.commit();
                exitActivity();
            }
        }

        private void exitActivity() {
            // Returns the entered credentials plus everything the four queries gathered, with
            // RESULT_OK; the numeric values are put as doubles, so the caller must read them with
            // getDoubleExtra.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("etax_id", mID);
            resultIntent.putExtra("etax_pw", mPW);
            resultIntent.putExtra("etax_certifino", mCertifiNo);
            resultIntent.putExtra("etax_saupno", mSaUpNo);
            resultIntent.putExtra("etax_bizid", mBizID);
            resultIntent.putExtra("ebill_version", mAppVersion);
            resultIntent.putExtra("etax_fee", mPoint1);
            resultIntent.putExtra("etax_sms", mPoint2);
            setResult(Activity.RESULT_OK, resultIntent);
            EtaxLoginAct.this.finish();
        }
    }
}
