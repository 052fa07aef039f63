/*
 * Shows a small form where the user enters a sending mail account ID and password, prefilled from
 * default shared preferences, and returns the values to the calling activity. onCreate loads
 * preferences, binds views and listeners, then fills the fields. That order matters because
 * UpdateUI uses both the preferences object and the EditText fields. On confirm, the input is
 * checked in stages; on success the activity finishes with RESULT_OK and an Intent holding the ID
 * and password. Cancel finishes with no result set, and the activity never writes the stored
 * values back.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoDialogActivity extends Jego3SAppCompatActivity {
    private Button ButtonQ;
    private EditText EditTextID;
    private EditText EditTextPSD;
    private Button ButtonCancel;
    private Button ButtonOK;
    private SharedPreferences mSharePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useinfodialogactivitylayout);

        InitSetting();
        InitView();
        UpdateUI();
    }

    private void InitSetting() {
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void InitView() {
        ButtonQ = (Button) findViewById(R.id.ButtonQ);
        EditTextID = (EditText) findViewById(R.id.EditTextID);
        EditTextPSD = (EditText) findViewById(R.id.EditTextPSD);

        ButtonCancel = (Button) findViewById(R.id.ButtonCancel);
        ButtonOK = (Button) findViewById(R.id.ButtonOK);
        ButtonCancel.setOnClickListener(btnListener);
        ButtonOK.setOnClickListener(btnListener);

        // The help button only shows an explanatory dialog and leaves the form untouched.
        ButtonQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoDialogActivity.this);
                builder.setTitle("도움말")
                        .setMessage("[Gmail], [네이버 메일]만 사용 가능합니다.\n비밀번호가 다를 경우 전송되지 않습니다.\n\n"
                                + "*2단계 인증 사용 시 메일이 전송되지 않습니다.");
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    /**
     * Missing keys fall back to empty strings, so on first use both fields start empty.
     */
    private void UpdateUI() {
        String XPDA_EMAIL_ID = mSharePref.getString("XPDA_EMAIL_ID", "");
        String XPDA_EMAIL_PW = mSharePref.getString("XPDA_EMAIL_PW", "");

        EditTextID.setText(XPDA_EMAIL_ID);
        EditTextPSD.setText(XPDA_EMAIL_PW);
    }

    /**
     * Shared by the OK and Cancel buttons and dispatched on view ID. As a field initializer, it
     * already exists when InitView attaches it.
     */
    View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ButtonOK:
                    // 입력값을 검증한 뒤 유저 정보를 결과 인텐트로 돌려준다

                    if (TextUtils.isEmpty(EditTextID.getText().toString())) {
                        // Checks run in order: empty ID, empty password, an allowed domain
                        // substring, then the regex. Only the first failing check shows a toast,
                        // and the form stays open.
                        MJToast.Show(getApplicationContext(), "보내는 사람 ID를 넣어주세요");
                    } else if (TextUtils.isEmpty(EditTextPSD.getText().toString())) {
                        MJToast.Show(getApplicationContext(), "비밀번호를 넣어주세요.");
                    } else if (EditTextID.getText().toString().contains("@gmail.com") || EditTextID.getText().toString().contains("@naver.com")) {
                        // 이메일 형식을 체크하고 정확한 이메일 형식일 경우에만 전송하도록 한다.
                        if (CheckEmail(EditTextID.getText().toString())) {
                            Intent Result = new Intent();

                            Result.putExtra("ID", EditTextID.getText().toString());
                            Result.putExtra("PSD", EditTextPSD.getText().toString());
                            // The caller reads the values from the extras "ID" and "PSD". Calling
                            // finish() right after setResult delivers them.
                            setResult(RESULT_OK, Result);
                            finish();
                        } else {
                            MJToast.Show(getApplicationContext(), "보내는 주소를 이메일 형식으로 입력해주세요.");
                        }
                    } else {
                        MJToast.Show(getApplicationContext(), "Gmail과 네이버 메일만 사용 가능합니다.");
                    }
                    break;
                case R.id.ButtonCancel:
                    // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                    finish();
                    break;
            }
        }
    };

    private boolean CheckEmail(String email) {
        String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
