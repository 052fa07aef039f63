/*
 * Shows a screen whose only button, OK, finishes with RESULT_OK, so a caller that started it for a
 * result learns the user confirmed it.
 */
package co.briberix.jego3s;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class PermissionCheckActivity extends Jego3SAppCompatActivity {

    private Button ButtonOK;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissioncheckactivitylayout);

        InitView();
    }

    private void InitView() {
        ButtonOK = (Button) findViewById(R.id.ButtonOK);
        ButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data intent is attached; the caller sees only the result code.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
