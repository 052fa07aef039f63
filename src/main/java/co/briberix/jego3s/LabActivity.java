/*
 * Shows an experimental-settings list. Its first row wipes the app's private data and restarts it,
 * and its checkable rows toggle boolean preferences, with the log-mode toggle starting or stopping
 * logging through MyApp. onCreate builds the row list and wires the views. UpdateUI then loads
 * stored check states, sizes the list to its full content height and attaches the adapter.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Data.SettingData;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.LabAdapter;

import java.io.File;
import java.util.ArrayList;

public class LabActivity extends Jego3SAppCompatActivity {

	private SharedPreferences mPreferences;

	private TextView TextViewTitle;

	private ListView ListViewLab;
	/**
	 * Row positions map directly to indexes here. Index 0 is the data-clearing row that the click
	 * handler treats specially, index 1 is the log-mode toggle, and 20 numbered filler rows
	 * follow.
	 */
	private ArrayList<SettingData> mListSettingData = new ArrayList<SettingData>();

	private LabAdapter mAdapter = null;

	private Button ButtonBack;

	private TextView TextViewMessage;

	private MyApp myapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lablayout);

		myapp = (MyApp) getApplication();

		// 셋팅 및 초기화
		InitSetting();

		InitView();

		UpdateUI();
	}

	private void InitSetting() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mListSettingData.clear();

		SettingData data;
		data = InitData();
		// An empty key means UpdateUI reads no preference for this row.
		data.key = "";
		data.Header = "데이터 및 캐시 삭제";
		data.Body = "천년3s의 데이터 및 캐시를 삭제합니다.\n삭제 후에는 어플이 재시작하며 설치 초기상태로 돌아갑니다.";
		data.Location = "실험실";
		data.isUsedChecked = false;
		mListSettingData.add(data);

		data = InitData();
		// This key names the boolean preference that stores the toggle.
		data.key = "LogMode_3S";
		data.Header = "로그모드";
		data.Body = "로그모드를 활성화 합니다.";
		data.Location = "실험실";
		data.isUsedChecked = true;
		mListSettingData.add(data);
		
		InitDummyData();
	}

	private void InitDummyData() {
		SettingData data;
		// Adds rows labelled 1 to 20 after the real settings, with no key set here.
		for (int i = 0; i < 20; i++) {
			data = InitData();
			data.Header = Integer.toString(i + 1);
			mListSettingData.add(data);
		}
	}

	private SettingData InitData() {
		SettingData SetData = new SettingData();
		return SetData;
	}

	private void InitView() {
		ButtonBack = (Button) findViewById(R.id.ButtonBack);
		TextViewTitle = (TextView) findViewById(R.id.TextViewTitle);
		TextViewMessage = (TextView) findViewById(R.id.TextViewMessage);
		ListViewLab = (ListView) findViewById(R.id.ListViewLab);

		ButtonBack.setOnClickListener(ClickBack);
		TextViewTitle.setOnClickListener(ClickBack);
		ListViewLab.setOnItemClickListener(mItemClick);
	}

	private void UpdateUI() {

		int convertDp = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
						getResources().getDisplayMetrics());

		SpannableString ss1 = new SpannableString(
				"고객님들의 의견을 반영, 신규로 등록되는\n 설정들을 테스트 하실 수 있도록\n마련된 기능 입니다.\n\n*버그 및 화면 깜빡임(강제종료) 현상이 나타날 수 있습니다*"); //53~89
		// Characters 53 up to, but not including, 89 are drawn red at 14dp. The offsets are fixed,
		// so editing the message means recounting them.
		ss1.setSpan(new ForegroundColorSpan(Color.RED), 53, 89,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new AbsoluteSizeSpan(convertDp), 53, 89,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextViewMessage.setText(ss1);

		mAdapter = new LabAdapter(mListSettingData, this);

		// Every row is measured to give the list its full content height. For 22 rows, that is the
		// sum of 22 row heights plus 21 divider heights.
		int totalHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View listItem = mAdapter.getView(i, null, ListViewLab);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = ListViewLab.getLayoutParams();
		params.height = totalHeight
				+ (ListViewLab.getDividerHeight() * (mAdapter.getCount() - 1));
		ListViewLab.setLayoutParams(params);

		// 체크 된값 불러와서 삽입
		for (int i = 0; i < mListSettingData.size(); i++) {
			// Saved check states are copied into the row data before the adapter is attached, so
			// rows first appear with stored values. Rows with an empty key keep their default.
			if (!TextUtils.isEmpty(mListSettingData.get(i).key)) {
				boolean isCheck = mPreferences.getBoolean(
						mListSettingData.get(i).key, false);
				mListSettingData.get(i).isCheckValue = isCheck;
			}
		}

		ListViewLab.setAdapter(mAdapter);
	}
	
	AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			if (position == 0) { // 데이터 초기화
				AlertDialog.Builder adb = new AlertDialog.Builder(LabActivity.this);
				adb.setTitle("데이터, 캐시 삭제");
				adb.setMessage("데이터 및 캐시를 삭제할 경우 어플 재시작 및 초기설치상태로 돌아갑니다\n진행하시겠습니까?");
				adb.setCancelable(true);
				adb.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearApplicationData(LabActivity.this);
						
						// After the wipe, the launcher component is started as a fresh task and
						// the process exits, so the app starts over from its entry screen.
						Intent i = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
						startActivity(i);
						Runtime.getRuntime().exit(0);
					}
				}).setNegativeButton("취소", null).show();
			} else { // 그 나머지
				// Rows not marked checkable ignore clicks. getChildAt counts laid-out child views
				// from the top, so it matches position only while the first row is child 0.
				if (mListSettingData.get(position).isUsedChecked) {
					CheckBox state = (CheckBox) (ListViewLab
							.getChildAt(position)
							.findViewById(R.id.CheckBoxState));

					Editor edit = mPreferences.edit();

					if( state.isChecked() ) state.setChecked(false);
					else state.setChecked(true);

					// The new checkbox state is saved under the row's key, then passed to
					// LogState, which toasts and starts or stops logging.
					edit.putBoolean(mListSettingData.get(position).key,
							state.isChecked());
					edit.commit();
					
						if(state.isChecked()){
							LogState(true);	
						} else {
							LogState(false);
						}
				}
			}

		}
	};

	OnClickListener ClickBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	public void LogState(boolean enabled) {
		if (enabled) {
			MJToast.Show(getApplicationContext(), "로그 모드가 활성화 되었습니다.");
			myapp.StartLog();
		} else {
			MJToast.Show(getApplicationContext(), "로그 모드가 비활성화 되었습니다.");
			myapp.StopLog();
		}

	}
	
	public static void clearApplicationData(Context context) {
	    File cache = context.getCacheDir();
	    File appDir = new File(cache.getParent());
	    // The cache directory's parent is the app's data directory. Each entry in it is logged and
	    // deleted recursively.
	    if(appDir.exists()) {
	        String[] children = appDir.list();
	        for(String s : children) {
	            Log.d("캐시삭제 ",s);
	                deleteDir(new File(appDir, s));
	            
	        }
	    }
	}

	private static boolean deleteDir(File dir) {
	    // Contents are deleted depth-first before the directory itself. The first child that fails
	    // to delete stops the walk and returns false, leaving the rest in place.
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
