/*
 * Lets the user search employees of the current office and hands one chosen employee back to the
 * calling screen. onCreate reads the intent extras and the saved sort order, builds the views and
 * runs FindEmp once with mIsFirst set, so that first query follows the caller's SearchType instead
 * of the spinner. Each later search (a keyboard action, a tap on the edit box's right drawable, or
 * a sort choice) runs a new FindEmp. Its doInBackground builds SQL from mTargetText, the spinner
 * position and mOrderBy, and onPostExecute refills mListEmp in place for the adapter. Tapping a
 * row returns its code and name with RESULT_OK and closes the screen.
 */
package co.briberix.jego3s;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class EmpFindAct extends Jego3SAppCompatActivity {

	private EditText EditTextFind;
	
	private Spinner SpinnerType;
	private ArrayAdapter mArrayAdapterType;

	private ListView ListViewMain;
	/**
	 * Passed by reference to EmpfindAdt and only ever cleared and refilled, never reassigned, so
	 * the adapter shows the current rows after notifyDataSetChanged.
	 */
	private ArrayList<empdata> mListEmp = new ArrayList<empdata>();
	private EmpfindAdt mEmpfindAdt;

	private String mGetEditTextFindValue = "";
	/**
	 * Text used by the next query. It starts as the EmpText extra and is overwritten from the edit
	 * box before each user-started search.
	 */
	private String mTargetText = "";
	/**
	 * True only for the query started in onCreate; doInBackground clears it, so every later query
	 * filters by the spinner instead of mSearchType.
	 */
	private boolean mIsFirst = false;
	/**
	 * Only the value "code" is tested; any other value makes the first query match either code or
	 * name.
	 */
	private String mSearchType = "";

	// 전역 변수
	MyApp myapp;
	private SharedPreferences mSharePref;
	private Toolbar mTopToolbar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empfindactlayout);

		InitData();

		InitView();

		UpdateUI();

		// Must be set before execute so the background run sees it.
		mIsFirst = true;
		new FindEmp().execute();

	}


	// ---------------------------------------------------------------------------
	// Option Menu (메뉴)
	// ---------------------------------------------------------------------------

	private final int OPTION_MENU_GROUP_ID = 0;
	/**
	 * Item and group ids share the value Menu.FIRST (1). onOptionsItemSelected branches on the
	 * group id, so the sort entries 0 to 3 are told apart by item id alone.
	 */
	private final int SORT_ITEM_ID = Menu.FIRST;
	private final int SORT_GROUP_ID = Menu.FIRST;
	private final int SORT_CODE_ASC_ITEM_ID = 0;
	private final int SORT_CODE_DESC_ITEM_ID = 1;
	private final int SORT_NAME_ASC_ITEM_ID = 2;
	private final int SORT_NAME_DESC_ITEM_ID = 3;
	private final int SORT_OWNER_ASC_ITEM_ID = 4;
	private final int SORT_OWNER_DESC_ITEM_ID = 5;

	/* 메뉴 생성 함수 */
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu smenu = menu.addSubMenu(OPTION_MENU_GROUP_ID, SORT_ITEM_ID, Menu.NONE, "정렬");
		smenu.setIcon(R.drawable.btn_sort);
		smenu.add(SORT_GROUP_ID, SORT_CODE_ASC_ITEM_ID, Menu.NONE, "코드 (오름차순)");
		smenu.add(SORT_GROUP_ID, SORT_CODE_DESC_ITEM_ID, Menu.NONE, "코드 (내림차순)");
		smenu.add(SORT_GROUP_ID, SORT_NAME_ASC_ITEM_ID, Menu.NONE, "이름 (오름차순)");
		smenu.add(SORT_GROUP_ID, SORT_NAME_DESC_ITEM_ID, Menu.NONE, "이름 (내림차순)");

		return true;
	}

	/* 메뉴 선택 함수 */


	public boolean onOptionsItemSelected(MenuItem item) {
		// The submenu header sits in group 0, so only entries of the sort group start a new query;
		// anything else goes straight to the superclass.
		switch (item.getGroupId()) {
		case SORT_GROUP_ID: //정렬 메뉴
			// The order must be updated before the query runs, because doInBackground appends
			// mOrderBy as it is at that moment.
			setListSort(item.getItemId());
			new FindEmp().execute();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private String mOrderBy = "";
	/**
	 * Maps a sort entry to an ORDER BY clause that is appended verbatim to the query. An id
	 * outside 0 to 3 leaves mOrderBy unchanged but still saves it. The value is stored under
	 * OrderbyEmp so InitData restores the same order on the next launch.
	 */
	private void setListSort(int id) {

		switch (id) {
		case SORT_CODE_ASC_ITEM_ID: //코드 오름차순 정렬 선택
			mOrderBy = " order by e.code ASC ";
			break;
		case SORT_CODE_DESC_ITEM_ID: //코드 내림차순 정렬 선택
			mOrderBy = " order by e.code DESC ";
			break;
		case SORT_NAME_ASC_ITEM_ID: //명칭 오름차순 정렬 선택
			mOrderBy = " order by e.name ASC ";
			break;
		case SORT_NAME_DESC_ITEM_ID: //명칭 내림차순 정렬 선택
			mOrderBy = " order by e.name DESC ";
			break;
		}

		SharedPreferences.Editor editor = mSharePref.edit();
		editor.putString("OrderbyEmp", mOrderBy);
		editor.commit();
	}

	// ---------------------------------------------------------------------------
	// Data 초기화 함수
	// ---------------------------------------------------------------------------
	private void InitData() {
		Intent mIntent = getIntent();
		// If EmpText is absent the first query has no text filter and lists every employee of the
		// office.
		mTargetText = mIntent.getStringExtra("EmpText");
		mSearchType = mIntent.getStringExtra("SearchType");
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// An empty default means no ORDER BY clause until the user picks a sort.
		mOrderBy = mSharePref.getString("OrderbyEmp", "");
	}


	// ---------------------------------------------------------------------------
	// View 초기화 함수
	// ---------------------------------------------------------------------------
	private void InitView() {
		
		SpinnerType = (Spinner) findViewById(R.id.SpinnerType);
		
		EditTextFind = (EditText) findViewById(R.id.txt_find);
		ListViewMain = (ListView) findViewById(R.id.list_main);

		mTopToolbar = (Toolbar) findViewById(R.id.toolbar);

		// 전역 변수 
		myapp = (MyApp)getApplicationContext();

		// top메뉴바 아이콘
		Drawable image=getResources().getDrawable(R.drawable.img_menu_overflowbutton);
		mTopToolbar.setOverflowIcon(image);
		mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));

		mTopToolbar.setTitleTextColor(Color.BLACK);
		mTopToolbar.setTitleMarginStart(50);
		mTopToolbar.setTitle(" - 직원 검색");

		// Registers the toolbar as the action bar after it is styled, so the sort menu from
		// onCreateOptionsMenu appears on it.
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}


	// ---------------------------------------------------------------------------
	// View Update 및 Touch Event 처리함수
	// ---------------------------------------------------------------------------

	private void UpdateUI() {
		
		// Spinner positions map to search fields in doInBackground: 0 is an exact code match and 1
		// is a partial name match.
		mArrayAdapterType = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.find_employees));
		SpinnerType.setAdapter(mArrayAdapterType);
		
		EditTextFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any IME action with a positive id, such as search or done, starts a query. An
				// unspecified action (0) is ignored. Returning false lets the editor still apply
				// its default handling.
				if (actionId > 0) {
		               mTargetText = EditTextFind.getText().toString();
		               new FindEmp().execute();
					}
				return false;
			}
		});
		
		// Tapping the right-hand drawable of the edit box runs the same search as the keyboard
		// action.
		EditTextFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextFind) {
			
			@Override
			public boolean onDrawableClick() {
				mTargetText = EditTextFind.getText().toString();
				new FindEmp().execute();
				return true;
			}
		});

		//spin position 저장
		int pos = mSharePref.getInt("find_emp_search_position", 0);
		// Restores the last chosen search field. The listener below saves each new choice under
		// the same key.
		SpinnerType.setSelection(pos);
		SpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				SharedPreferences.Editor editor = mSharePref.edit();
				editor.putInt("find_emp_search_position", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mEmpfindAdt = new EmpfindAdt(this, mListEmp);
		ListViewMain.setAdapter(mEmpfindAdt);
		ListViewMain.setOnItemClickListener(mItemClick);
	}
	

	/**
	 * Returns the chosen row as the extras "code" and "Name" (capital N), which the caller must
	 * read with those exact keys.
	 */
	AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Intent mIntent = new Intent();
			mIntent.putExtra("code", mListEmp.get(position).code);
			mIntent.putExtra("Name", mListEmp.get(position).name);
			
			setResult(RESULT_OK, mIntent);
			finish();
		}
	};


	/**
	 * One result row, filled from the code and name columns of the query result.
	 */
	public class empdata {
		public String code = "";
		public String name = "";
	}

	/**
	 * Runs the query off the main thread and applies the result on the main thread. Every search
	 * starts a new instance, and nothing cancels an earlier one.
	 */
	private class FindEmp extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			String whereSQL = "" ;

			// Every query is limited to the office code held in MyApp.
			whereSQL = "SELECT e.code, e.name, e.ocode FROM employees AS e " +
					"WHERE e.ocode = " + myapp.getOfcCode();

			// With empty or null text only the office filter applies. Otherwise single quotes are
			// doubled so the text stays inside its quoted literal, e.g. O'Neil becomes O''Neil.
			if (!TextUtils.isEmpty(mTargetText)) {
				// 검색어의 작은따옴표 이스케이프
				String targetText = mTargetText.replace("'", "''");
	            if (mIsFirst) {
	                mIsFirst = false;
	                // On the first query, "code" gives an exact code match. Any other type matches
	                // either, e.g. kim gives e.code = 'kim' or e.name like '%kim%'.
	                if (mSearchType.equals("code")) {
	                    whereSQL+=" AND e.code = '" + targetText + "'";
	                } else {
	                    whereSQL+=" AND (e.code = '" + targetText + "'" ;
	                    whereSQL+=" or e.name like '%" + targetText + "%')";
	                }
	            } else {
		            // Later queries follow the spinner: position 0 is an exact code match and 1 is
		            // a name containing the text. Any other position adds no filter.
		            int selectedItem = SpinnerType.getSelectedItemPosition();

		            switch (selectedItem) {
						case 0:
				            whereSQL+=" AND e.code = '" + targetText + "'";
							break;
						case 1:
				            whereSQL+=" AND e.name like '%" + targetText + "%'";
							break;

					}
				}
			} else {
                // Cleared even without text, so the next search uses the spinner.
                if (mIsFirst) {
                    mIsFirst = false;
                }
            }
			
			// Each clause begins with a space, so it can be appended directly after the WHERE
			// part.
			whereSQL+=mOrderBy;

			JSONArray mJSArray = null;
			// A null return is treated by onPostExecute as no results.
			mJSArray = WebUtil.getJSArraySQL(whereSQL);

			return mJSArray;
		}

		@Override
		protected void onPostExecute(JSONArray jsArray) {
			super.onPostExecute(jsArray);

			// Cleared before the null check, so a failed query leaves an empty list rather than
			// the old rows.
			mListEmp.clear();

			if (jsArray != null ) {
				try {
					// If reading a row throws, the rows added so far stay and the rest are dropped
					// without a message.
					for (int i = 0; i < jsArray.length(); i++) {
						empdata newData = new empdata();
						newData.code = jsArray.getJSONObject(i).getString("code");
						newData.name = jsArray.getJSONObject(i).getString("name");
						mListEmp.add(newData);
					}
				} catch (Exception e) {
				}
			} else {
				// The toast appears only for a null result; an empty array just shows an empty
				// list.
				MJToast.Show(getApplicationContext(), "검색 결과가 없습니다.");
			}
			mEmpfindAdt.notifyDataSetChanged();
		}
	}
}
