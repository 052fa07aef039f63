/*
 * Dialog that lets the user pick one of three servers and, through the radio group, whether to
 * reach it by domain name or by IP address. Every checkbox, label or radio change goes through
 * ChangeServer. It writes the three root URLs into static MyApp fields and hands them to WebUtil,
 * so the choice takes effect across the app at once. MyApp.mCheckPosition, also static, remembers
 * the last picked position between calls. OK saves the position to preferences and returns the
 * domain or ip type to the caller.
 */
package co.briberix.jego3s.Dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

public class ServerListDialogActivity extends Jego3SAppCompatActivity {
	
	private Button ButtonOK; 
	private TextView TextViewMessageServerType;
		 
	private CheckBox CheckBoxServer1;
	private CheckBox CheckBoxServer2;
	private CheckBox CheckBoxServer3;
		 
	private TextView TextViewServer1;
	private TextView TextViewServer2;
	private TextView TextViewServer3;
		 
	private TextView TextViewState1;
	private TextView TextViewState2;
	private TextView TextViewState3;
	private RadioButton RadioServer;
	private RadioButton RadioIP;
	private RadioGroup RadioGroupServerType;
	
	private MyApp myapp;
	/**
	 * Set when a server label or state text is tapped instead of its checkbox; ChangeServer reads
	 * it once and clears it.
	 */
	private boolean mTouchOther = false;
	private ArrayList<String> mArrayListServer = new ArrayList<>();
	/**
	 * Currently selected server, 1 to 3; it starts at 1 to match the first checkbox that UpdateUI
	 * checks.
	 */
	private int mPosition = 1;
		
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serverlistdialoglayout);
		
		InitView();
		UpdateUI();
	}
	
	private void InitView(){
		CheckBoxServer1 = (CheckBox) findViewById(R.id.CheckBoxServer1);
		CheckBoxServer2 = (CheckBox) findViewById(R.id.CheckBoxServer2);
		CheckBoxServer3 = (CheckBox) findViewById(R.id.CheckBoxServer3);
		TextViewServer1 = (TextView) findViewById(R.id.TextViewServer1);
		TextViewServer2 = (TextView) findViewById(R.id.TextViewServer2);
		TextViewServer3 = (TextView) findViewById(R.id.TextViewServer3);
		TextViewState1 = (TextView) findViewById(R.id.TextViewState1);
		TextViewState2 = (TextView) findViewById(R.id.TextViewState2);
		TextViewState3 = (TextView) findViewById(R.id.TextViewState3);
		ButtonOK = (Button) findViewById(R.id.ButtonOK);
		TextViewMessageServerType = (TextView) findViewById(R.id.TextViewMessageServerType);
		RadioServer = (RadioButton) findViewById(R.id.RadioServer);
		RadioIP = (RadioButton) findViewById(R.id.RadioIP);
		RadioGroupServerType = (RadioGroup) findViewById(R.id.RadioGroupServerType);
		
		// This is checked before the radio listener is attached further down, so it does not
		// trigger ChangeServer.
		RadioServer.setChecked(true);
		
		myapp = (MyApp) getApplication();
		
		ButtonOK.setOnClickListener(mOnClick);
		CheckBoxServer1.setOnClickListener(mOnClick);
		CheckBoxServer2.setOnClickListener(mOnClick);
		CheckBoxServer3.setOnClickListener(mOnClick);
		TextViewServer1.setOnClickListener(mOnClick);
		TextViewServer2.setOnClickListener(mOnClick);
		TextViewServer3.setOnClickListener(mOnClick);
		TextViewState1.setOnClickListener(mOnClick);
		TextViewState2.setOnClickListener(mOnClick);
		TextViewState3.setOnClickListener(mOnClick);
		RadioGroupServerType.setOnCheckedChangeListener(RadioGroupClick);
	}
	
	/**
	 * Sets the starting state: server 1 is checked, its domain roots are applied and the state
	 * texts are hidden.
	 */
	private void UpdateUI(){
		TextViewServer1.setText("1번서버");
		TextViewServer2.setText("2번서버");
		TextViewServer3.setText("3번서버");

		mArrayListServer.clear();
		mArrayListServer.add("203.0.113.10"); // 1번 서버
		mArrayListServer.add("203.0.113.20"); // 2번 서버
		mArrayListServer.add("203.0.113.20"); // 3번 서버
		
		TextViewState1.setVisibility(View.INVISIBLE);
		TextViewState2.setVisibility(View.INVISIBLE);
		TextViewState3.setVisibility(View.INVISIBLE);
		
		CheckBoxServer1.setChecked(true);
		
		if(RadioServer.isChecked()){
			MyApp.URL_ROOT_REAL = "http://srv1.example/jego3s_server/";
			MyApp.URL_ROOT_COMMON_REAL = "http://srv1.example/android_login/";
			MyApp.URL_LOGIN_REAL = "http://srv1.example/jego3s_server/";
		}
		else{
			MyApp.URL_ROOT_REAL = "http://203.0.113.10/jego3s_server/";
			MyApp.URL_ROOT_COMMON_REAL = "http://203.0.113.10/android_login/";
			MyApp.URL_LOGIN_REAL = "http://203.0.113.10/jego3s_server/";
		}
		
		// Setting the MyApp fields does not reach WebUtil by itself; these calls hand it the new
		// roots.
		WebUtil.setUrlRoot(MyApp.URL_ROOT_REAL);
		WebUtil.setCommonUrlRoot(MyApp.URL_ROOT_COMMON_REAL);
		WebUtil.setLoginUrlRoot(MyApp.URL_LOGIN_REAL);
	}
	
	/**
	 * Makes the given position the only checked server and applies its roots, choosing the domain
	 * or IP form from the radio group. Positions outside 1 to 3 match no case and only update
	 * MyApp.mCheckPosition.
	 */
	private void ChangeServer(int mPosition){
		switch(mPosition){
		case 1:{
			CheckBoxServer2.setChecked(false);
			CheckBoxServer3.setChecked(false);
			if(RadioServer.isChecked()){
				MyApp.URL_ROOT_REAL = "http://srv1.example/jego3s_server/";
				MyApp.URL_ROOT_COMMON_REAL = "http://srv1.example/android_login/";
				MyApp.URL_LOGIN_REAL = "http://srv1.example/jego3s_server/";
			}
			else{
				MyApp.URL_ROOT_REAL = "http://203.0.113.10/jego3s_server/";
				MyApp.URL_ROOT_COMMON_REAL = "http://203.0.113.10/android_login/";
				MyApp.URL_LOGIN_REAL = "http://203.0.113.10/jego3s_server/";
			}
			WebUtil.setUrlRoot(MyApp.URL_ROOT_REAL);
			WebUtil.setCommonUrlRoot(MyApp.URL_ROOT_COMMON_REAL);
			WebUtil.setLoginUrlRoot(MyApp.URL_LOGIN_REAL);
			
			// A label tap leaves the checkbox untouched, so the box is checked here by hand.
			if(mTouchOther){
				mTouchOther = false;
				CheckBoxServer1.setChecked(true);
				MyApp.mCheckPosition = mPosition;
			}else{
				// A direct click on the already selected box has just unchecked it. Because the
				// stored position equals this one, the box is checked again, so the selection
				// cannot be cleared. Example: server 2 is selected and box 2 is clicked; the
				// stored 2 equals 2, so box 2 ends checked.
				if(MyApp.mCheckPosition == mPosition){
					CheckBoxServer1.setChecked(true);
					MyApp.mCheckPosition = mPosition;
				}
			}
		}
		break;
		case 2:{
			CheckBoxServer1.setChecked(false);
			CheckBoxServer3.setChecked(false);
			if(RadioServer.isChecked()){
				MyApp.URL_ROOT_REAL = "http://srv2.example/jego3s_server/";
				MyApp.URL_ROOT_COMMON_REAL = "http://srv2.example/android_login/";
				MyApp.URL_LOGIN_REAL = "http://srv2.example/jego3s_server/";
			}
			else{
				MyApp.URL_ROOT_REAL = "http://203.0.113.20/jego3s_server/";
				MyApp.URL_ROOT_COMMON_REAL = "http://203.0.113.20/android_login/";
				MyApp.URL_LOGIN_REAL = "http://203.0.113.20/jego3s_server/";
			}
			WebUtil.setUrlRoot(MyApp.URL_ROOT_REAL);
			WebUtil.setCommonUrlRoot(MyApp.URL_ROOT_COMMON_REAL);
			WebUtil.setLoginUrlRoot(MyApp.URL_LOGIN_REAL);
			
			if(mTouchOther){
				mTouchOther = false;
				CheckBoxServer2.setChecked(true);
				MyApp.mCheckPosition = mPosition;
			}else{
				if(MyApp.mCheckPosition == mPosition){
					CheckBoxServer2.setChecked(true);
					MyApp.mCheckPosition = mPosition;
				}
			}
		}
		break;
		case 3:{
				CheckBoxServer1.setChecked(false);
				CheckBoxServer2.setChecked(false);
				if(RadioServer.isChecked()){
					MyApp.URL_ROOT_REAL = "http://srv4.example/jego3s_server/";
					MyApp.URL_ROOT_COMMON_REAL = "http://srv4.example/android_login/";
					MyApp.URL_LOGIN_REAL = "http://srv4.example/jego3s_server/";
				}
				else{
					MyApp.URL_ROOT_REAL = "http://srv4.example/jego3s_server/";
					MyApp.URL_ROOT_COMMON_REAL = "http://srv4.example/android_login/";
					MyApp.URL_LOGIN_REAL = "http://srv4.example/jego3s_server/";
				}
				WebUtil.setUrlRoot(MyApp.URL_ROOT_REAL);
				WebUtil.setCommonUrlRoot(MyApp.URL_ROOT_COMMON_REAL);
				WebUtil.setLoginUrlRoot(MyApp.URL_LOGIN_REAL);
				
				if(mTouchOther){
					mTouchOther = false;
					CheckBoxServer3.setChecked(true);
					MyApp.mCheckPosition = mPosition;
				}else{
					if(MyApp.mCheckPosition == mPosition){
						MyApp.mCheckPosition = mPosition;
						CheckBoxServer3.setChecked(true);
					}
				}
		}
		break;
		}
		// Stored after the switch so the next call can tell whether the same server was clicked
		// again.
		MyApp.mCheckPosition = mPosition; // 자신의 위치 기억
	}
	
	
	/**
	 * Switching between domain and IP reapplies the current position, so the roots change form
	 * without a new server pick.
	 */
	RadioGroup.OnCheckedChangeListener RadioGroupClick = new RadioGroup.OnCheckedChangeListener() {	
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			ChangeServer(mPosition);
		}
	};
	
	View.OnClickListener mOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ButtonOK:{
				// All three boxes can still end up unchecked, for example when
				// MyApp.mCheckPosition held a different value on entry and the first checkbox was
				// clicked off. Only a toast is shown then.
				if(!CheckBoxServer1.isChecked() && !CheckBoxServer2.isChecked() && !CheckBoxServer3.isChecked()){
					MJToast.Show(getApplicationContext(), "서버를 선택해주세요.");
				}else{
					// commit writes the preference synchronously before the dialog closes.
					MyApp.editor.putInt("j3_serverPosition", mPosition); 
					MyApp.editor.commit();
					
					Intent intent = new Intent();
					
					// The caller gets only the type; the chosen roots are already in MyApp and
					// WebUtil.
					intent.putExtra("type", RadioServer.isChecked() ? "domain" : "ip"); // 서버와 아이피버전
					
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
			case R.id.CheckBoxServer1:{
				mPosition = 1;
				ChangeServer(mPosition);
			}
			break;
			case R.id.CheckBoxServer2:{
				mPosition = 2;
				ChangeServer(mPosition);
			}
			break;
			case R.id.CheckBoxServer3:{
				mPosition = 3;
				ChangeServer(mPosition);
			}
			break;
			// A label and its state text act the same and flag the tap as coming from off the
			// checkbox.
			case R.id.TextViewServer1:
			case R.id.TextViewState1:{
				mTouchOther = true;
				mPosition = 1;
				ChangeServer(mPosition);
			}
			break;
			case R.id.TextViewServer2:
			case R.id.TextViewState2:{
				mTouchOther = true;
				mPosition = 2;
				ChangeServer(mPosition);
			}
			break;
			case R.id.TextViewServer3:
			case R.id.TextViewState3:{
				mTouchOther = true;
				mPosition = 3;
				ChangeServer(mPosition);
			}
			break;
			}
		}
	};
}
