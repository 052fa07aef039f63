/*
 * Dialog-style activity that lets the user pick a bank account and toggle barcode display, then
 * returns both choices to the caller. InitSetting runs first and sizes the window to 90% of the
 * screen width. InitView then wires the buttons, and UpdateUI fills the spinner from the app's
 * account list and restores the checkbox from default shared preferences. OK saves the checkbox
 * back to those preferences and returns both choices, while Cancel returns nothing.
 */
package co.briberix.jego3s.Dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class SelectAccountDialogActivity extends Jego3SAppCompatActivity {
	private RelativeLayout RelativeLayoutSelectParent;
	private Spinner SpinnerAccount;
	private CheckBox CheckBoxShowBarcode;

	private Button ButtonCancel, ButtonOK;

	private MyApp myapp;
	private SharedPreferences mSharePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectaccountdialoglayout);

		InitSetting();
		InitView();
		UpdateUI();
	}

	private void InitSetting() {
		myapp = (MyApp) getApplication();

		mSharePref = PreferenceManager.getDefaultSharedPreferences(this);

		WindowManager mWindowManager;
		Display mDisplay;

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
        int width = mDisplay.getWidth(); //디바이스 폭 얻기

        // Changes the window's current attributes to 90% of the display width in pixels; for
        // example, a width of 1080 gives 972.
        getWindow().getAttributes().width = (int) (width *.9);
	}

	private void InitView() {
		RelativeLayoutSelectParent = (RelativeLayout)findViewById(R.id.RelativeLayoutSelectParent);
		SpinnerAccount = (Spinner)findViewById(R.id.SpinnerAccount);
		
		ButtonCancel = (Button)findViewById(R.id.ButtonCancel);
		ButtonOK = (Button)findViewById(R.id.ButtonOK);
		
		CheckBoxShowBarcode = (CheckBox)findViewById(R.id.CheckBoxShowBarcode);
		
		ButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		ButtonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = mSharePref.edit();
				// Saved under the same key that UpdateUI reads, so the checkbox keeps its state
				// the next time the dialog opens.
				editor.putBoolean("CheckBoxShowBarcode", CheckBoxShowBarcode.isChecked()).commit();

				 Intent intent = new Intent();
				 if(SpinnerAccount.getAdapter() != null){
					if(SpinnerAccount.getAdapter().getCount() > 0){
						// Spinner labels come from getBankBooks2 but the returned value comes from
						// getBankBooks at the same position, so both arrays must stay
						// index-aligned. No account extra is sent when the spinner has no adapter
						// or no rows.
						intent.putExtra("Select_Account", myapp.getBankBooks()[SpinnerAccount.getSelectedItemPosition()]);
					}
				 }
				 intent.putExtra("CheckBoxShowBarcode", CheckBoxShowBarcode.isChecked());
				 setResult(RESULT_OK, intent);
				 finish();
			}
		});
	}

	private void UpdateUI() {
		// The account row is hidden unless print_accountNumber is set, yet OK still sends the
		// selected account whenever the spinner was filled.
		if (mSharePref.getBoolean("print_accountNumber", false)) {
			RelativeLayoutSelectParent.setVisibility(View.VISIBLE);
		} else {
			RelativeLayoutSelectParent.setVisibility(View.GONE);
		}
		
		try{ 
			String[] mCodeArr = myapp.getBankBooks2();
			
			// The adapter is set only for a non-empty list; otherwise getAdapter stays null, which
			// the OK handler checks.
			if (mCodeArr.length > 0){
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_new, mCodeArr);	
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				SpinnerAccount.setAdapter(adapter);
			}
		}catch(Exception e){
			Log.e("", e.getMessage().toString());
		}
		
		if(mSharePref.getBoolean("CheckBoxShowBarcode", false)){
			CheckBoxShowBarcode.setChecked(true);
		}else{
			CheckBoxShowBarcode.setChecked(false);
		}
	}
}
