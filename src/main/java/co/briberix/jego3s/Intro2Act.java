/*
 * Shows an intro screen that moves on to the login screen when confirmed, optionally storing an
 * IntroSkip flag first.
 */
package co.briberix.jego3s;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class Intro2Act extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro2);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp application = (MyApp) getApplication();
        // Below API level 23, the screen closes when the application has no device ID.
        if( Build.VERSION.SDK_INT < 23 )
            if( application.getDeviceID() == null || TextUtils.isEmpty(application.getDeviceID()) ) {
                finish();
                return;
            }
    }

    private void startActOnNext() {

        Intent intent = new Intent(this, Login1Act.class);
        startActivity(intent);

        // Finishing removes the intro from the back stack, so back from the login screen does not
        // return here.
        finish();
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok :
                startActOnNext();
                break;
            case R.id.chk_skip :
                // The flag is saved synchronously with commit, so it is stored before the backup
                // request and the screen change.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("IntroSkip", true);
                edit.commit();
                MyApp.requestBackup(getApplicationContext());
                startActOnNext();
                break;
        }
    }
}
