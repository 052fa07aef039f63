/*
 * Shows one month's schedule entries in a list, fetched by sending a SQL string through
 * WebUtil.getJSArraySQL on a background task. The user picks a month with a year-month picker and
 * a usage scope with a dialog, and the query button builds a SELECT from those two choices. When
 * the result arrives, onPostExecute reads the shared mQueryType to decide how to parse it: 1
 * appends employees, and 2 rebuilds the schedule list and scrolls to today's row. On creation it
 * also initializes one scanner helper, chosen by the stored "scaner_kind" preference, when MyApp
 * reports that a scanner is used.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Custom.YearMonthPickerDialog;
import co.briberix.jego3s.Data.EmployeesData;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.ScheduleData;
import co.briberix.jego3s.adt.ScheduleListAdt;
import co.briberix.pub.util.WebUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAct extends Jego3SAppCompatActivity {

	private ScheduleListAdt mScheduleListAdt;
	private EditText EditTextUseType;
	private Button ButtonQuery,ButtonStartDate;
	private EditText EditTextScheduleType;
	private ListView ListViewSchedule;
	private Toolbar ScheduleTitleToolBar;
	private MyApp myapp;
	private LinearLayout LineareLayoutSelectUserParent;
	private EditText EditTextUser;
	private ArrayList<EmployeesData> ListEmployeesData;
	/**
	 * mQueryType is read by onPostExecute only when a result arrives, so it must still hold the
	 * kind of the query that is running. mUseTypeIndex stays -1 until a scope is picked, and the
	 * query builder treats -1 like scope 0.
	 */
	private int mQueryType = -1, mUseTypeIndex= -1;

	private ArrayList<ScheduleData> ListScheduleData;
	private int mMonth = 0, mYear = 0;
	private String mScannerKind = "";
	private SharedPreferences mSharePref;
	/**
	 * Runs the SQL string off the UI thread and applies the parsed JSON rows on the UI thread.
	 */
	private class SendQureyTask extends AsyncTask<String, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONArray doInBackground(String... sql) {
			// Only the first argument is used, and SendQuery always passes exactly one.
			return WebUtil.getJSArraySQL(sql[0]);
		}

		@Override
		protected void onPostExecute(final JSONArray result) {
			if(result!=null){
				switch(mQueryType){
					case 1:{
						// A row missing a key throws JSONException, is logged and skipped, and the
						// remaining rows still load. Rows are appended to the existing employee
						// list rather than replacing it.
						for(int i = 0;i<result.length();i++){
							try{
								EmployeesData  temp = new EmployeesData();
								JSONObject now = result.getJSONObject(i);
								temp.Name = now.getString("name");
								temp.EmployeesCode = now.getInt("code");
								temp.OCode = now.getInt("ocode");
								if(!temp.Name.contains("미지정"))
									ListEmployeesData.add(temp);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					}
					case 2:{
						// A fresh list per query, so the adapter that SetList builds never mixes
						// rows from an earlier query.
						ListScheduleData = new ArrayList<>();
						int count = result.length();
						for(int i = 0;i<count;i++){

							try {
								ScheduleData temp = new ScheduleData();
								JSONObject now = result.getJSONObject(i);
								temp.StartDate = now.getString("start_date");
								temp.StartTime = now.getString("start_time");
								temp.Subject = now.getString("subject");
								temp.Note = now.getString("note");
								ListScheduleData.add(temp);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						SetList();
						break;
					}
				}
			}
			else{
				// A null result means no rows. Both fields stay null until the first successful
				// schedule query, hence the null checks before clearing the list and refreshing
				// the adapter.
				if(ListScheduleData!=null)
					ListScheduleData.clear();
				if(mScheduleListAdt!=null)
				mScheduleListAdt.notifyDataSetChanged();
				MJToast.Show(getApplicationContext(), "조회결과가 없습니다");
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		// InitSetting must run first because the scanner check below reads myapp.
		InitSetting();
		InitView();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mScannerKind = mSharePref.getString("scaner_kind", "none");
		if (myapp.isUseScanner()) {
			if (mScannerKind.equals("XPDA")) {
				MyApp.mXPDAScanner.InitObject();
			} else if (mScannerKind.equals("PM500")) {
				PM500ScannerUtill.InitObject();
			} else if( mScannerKind.equals("PM90")){
				PM90ScannerUtill.InitObject();
			}
		}
	}
	private void InitSetting() {
		myapp = (MyApp)getApplicationContext();
	}
	private void InitView(){
		ListViewSchedule = (ListView)findViewById(R.id.ListViewSchedule);
		ButtonStartDate = (Button)findViewById(R.id.ButtonStartDate);
		EditTextUseType = (EditText)findViewById(R.id.EditTextUseType);
		EditTextScheduleType = (EditText)findViewById(R.id.EditTextScheduleType);
		ButtonQuery = (Button)findViewById(R.id.ButtonQuery);
		ScheduleTitleToolBar = (Toolbar)findViewById(R.id.ScheduleTitleToolBar);
		LineareLayoutSelectUserParent = (LinearLayout)findViewById(R.id.LineareLayoutSelectUserParent);
		EditTextUser = (EditText)findViewById(R.id.EditTextUser);
		UpdateUI();
	}
	/**
	 * Starts the month button on the current month as "yyyy-MM" and hides the user-selection row,
	 * matching the default scope 0.
	 */
	private void UpdateUI() {
		ScheduleTitleToolBar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
		ScheduleTitleToolBar.setTitleTextColor(Color.BLACK);
		ScheduleTitleToolBar.setTitleMarginStart(50);
		ScheduleTitleToolBar.setTitle(" - 스케쥴");
		ButtonStartDate.setText(GetDate(0));
		UpdateUserType(0);
	}
	/**
	 * Formats the current time. Type 0 gives year-month, type 1 gives year-month-day, and any
	 * other value uses an empty pattern, which formats to an empty string.
	 */
	private String GetDate(int Type){

		long mNow = System.currentTimeMillis();
		Date mReDate= new Date(mNow);
		SimpleDateFormat mFormat;
		switch(Type){
			case 0:
				mFormat = new SimpleDateFormat("yyyy-MM") ;
				break;
			case 1:
				mFormat = new SimpleDateFormat("yyyy-MM-dd") ;
				break;
			default:
				mFormat = new SimpleDateFormat("") ;
				break;
		}

		return mFormat.format(mReDate);
	}
	/**
	 * Day count of the current month (28 to 31), taken from the calendar's actual maximum and
	 * returned as text.
	 */
	private String GetFinishDay(){
		Calendar cal = new GregorianCalendar();
		
		return String.valueOf(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
	/**
	 * Dispatches on the clicked view's id; ids that are not listed do nothing.
	 */
	public void mOnClick(View v){

		switch(v.getId()){
			case R.id.ButtonStartDate:{
				// The chosen year and month come back through mDateSetListener, which rewrites the
				// button text.
				YearMonthPickerDialog pd = new YearMonthPickerDialog();
				pd.setListener(mDateSetListener);
				pd.show(getSupportFragmentManager(), "YearMonthPickerTest");
				break;
			}
			case R.id.EditTextUseType:{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle("용도를 선택하세요")
						.setItems(R.array.userType, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Maps the list position to the scope text and index. A position
								// outside 0..2 changes neither, but UpdateUserType is still called
								// with it.
								switch(which){
									case 0:{
										EditTextUseType.setText("전체공용");
										mUseTypeIndex = 0;

										break;
									}
									case 1:{
										EditTextUseType.setText("사업장용");
										mUseTypeIndex = 1;
										break;
									}
									case 2:{
										EditTextUseType.setText("개인용");

										mUseTypeIndex = 2;
										break;
									}
								}
								UpdateUserType(which);
								dialog.dismiss();
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}
			case R.id.EditTextUser:{

				// Names are copied in list order, so the dialog's which indexes straight back into
				// ListEmployeesData.
				String[] UserArrStr = new String[ListEmployeesData.size()];
				int i = 0;
				for(EmployeesData now:ListEmployeesData){
					UserArrStr[i++] = now.Name;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle("사용자를 선택하세요")
						.setItems(UserArrStr, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditTextUser.setText(ListEmployeesData.get(which).Name);
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}
			case R.id.ButtonQuery:{
				// Marks the pending result as schedule rows for onPostExecute.
				mQueryType = 2;
				String ForUser = "";
				// Scope 1 filters by the office code, and scope 2 by the logged-in employee's
				// code. Any other value, including the unset -1, matches charge_code 0.
				switch(mUseTypeIndex){
					case 1:{
						ForUser = "s.ocode = " + myapp.getOfcCodeStr() + " AND ";
						break;
					}
					case 2:{
						ForUser = "s.charge_code = " + myapp.getEmpCode() + " AND ";
						break;
					}
					default:{
						ForUser = "s.charge_code = 0 AND ";
						break;
					}
				}
				// Each scope clause ends with " AND ", so the next condition can be appended
				// directly.
				String Query = "SELECT * FROM schedules AS s WHERE " + ForUser;
				Query += "s.hidden = 0 AND ";
				// Uses the button's "yyyy-MM" text with day 01 and day 31 as string bounds, so
				// each day of that month falls between them.
				Query += "s.start_date BETWEEN '" + ButtonStartDate.getText() + "-01' AND '" + ButtonStartDate.getText() + "-31'";
				Query += " ORDER BY s.start_date";
				SendQuery(Query);
				break;
			}
		}
	}
	/**
	 * Hides the user row only for scopes 0 and 1; for any other value its visibility is left
	 * unchanged.
	 */
	private void UpdateUserType(final int Type){
		switch(Type){
			case 0:
			case 1:{
				LineareLayoutSelectUserParent.setVisibility(View.GONE);
				break;
			}
		}
	}
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is formatted exactly as the picker supplies it, zero-padded to two
			// digits; for example year 1, month 7 gives "0001-07".
			String StartDate= String.format("%04d-%02d", year, monthOfYear);
			mMonth = monthOfYear;
			mYear = year;
			ButtonStartDate.setText(StartDate);
		}
	};
	private void SendQuery(String Query){
		// A new task is created on each call because an AsyncTask instance can execute only once.
		new SendQureyTask().execute(Query);
	}

	/**
	 * Replaces the adapter with one over the new rows, then scrolls to the first row whose start
	 * date equals today's "yyyy-MM-dd".
	 */
	private void SetList(){
		mScheduleListAdt = new ScheduleListAdt(this, ListScheduleData);
		ListViewSchedule.setAdapter(mScheduleListAdt);
		mScheduleListAdt.notifyDataSetChanged();
		int focus = 0;
		String nowDate = GetDate(1);
		// Example: with rows dated A, B and today, focus stops at 2. If no row matches, focus ends
		// up equal to the list size.
		for(ScheduleData item : ListScheduleData) {
			if(item.StartDate.equals(nowDate))
				break;
			focus++;
		}

		ListViewSchedule.setSelection(focus);
	}
}
