/*
 * Shows the card approvals recorded between two dates, filtered by trade type, and lets the user
 * reopen or delete one record. The shared SQL string mQuery is rebuilt by the refresh button and
 * the spinner, then read by setListView. When the app's DB version is above 19, setListView runs
 * the query on the server through two AsyncTasks. Otherwise it reads the local approval_list table
 * through DBManager. mList holds the rows in the same order as the adapter, so the tap and
 * long-press handlers use the list position to find the record.
 */
package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SActivity;
import co.briberix.jego3s.card.pm500.PM500OnlyPaymentResult;
import co.briberix.jego3s.card.xpda.XPDACashResultAct;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.pub.util.ApprovalListAdapter;
import co.briberix.pub.util.ApprovalListItem;
import co.briberix.pub.util.WebUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalListAct extends Jego3SActivity
{
	/**
	 * Rebuilt on every load and always replaced as a whole, so a list position taken from the
	 * ListView indexes the matching record here.
	 */
	private List<ApprovalListItem> mList;
	private SharedPreferences m_sharedPref;
	/**
	 * Read once in onCreate and used again in the item-click handler to pick the result screen
	 * that matches the card terminal.
	 */
	private String m_deviceKind;

	private TextView mTextViewFrom;
	private TextView mTextViewTo;
	
	private int INIT_SEARCH_TERM = 3;	// 초기 조회기간(일수)
	private Spinner mSpinnerTradeType;

	private ListView mListView;

	/**
	 * Holds the SQL for the current date range and trade type; it starts with the local table name
	 * approval_list, and the server path rewrites it before use.
	 */
	private String mQuery;
	private MyApp mMyapp;
	
	/**
	 * Set by the first Back press and cleared by mExitHandler two seconds later; a second Back
	 * press while it is set closes the screen.
	 */
	private boolean mIsExitFlag;
	private Handler mExitHandler; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.card_approval_list);

		// 카드단말기 Type 가져오기
		m_sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The "none" default means no terminal was ever chosen; in that case the only way out of
		// the dialog below is finish(), and nothing else is set up.
		m_deviceKind = m_sharedPref.getString("card_device_kind", "none");
		
		//Check card machine select
    	if(m_deviceKind.contains("none"))
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("카드단말기");
    		builder.setMessage("카드 단말기가 선택되어있지 않습니다.\n" +
	    			"카드 단말기 선택 후 다시 시도해주세요.");
    		builder.setCancelable(false);
    		builder.setPositiveButton("확인", new DialogInterface.OnClickListener()
    		{		
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				finish();
    			}
    		});
    		
    		builder.show();
    	}
		else
		{
			// Wires the views and builds the first query; it must run before startExitHandler and
			// before any load, because setListView reads mListView and mQuery.
			initActivity();
			
			mMyapp = (MyApp)getApplication();
			// Only the scanner whose kind matches the device name is initialised; any other pair
			// of device and scanner skips initialisation.
			if(mMyapp.isUseScanner())
			{
				if(mMyapp.getDeviceName().toLowerCase().contains("xpda"))
				{
					if(mMyapp.getScannerKind().equals("XPDA"))
					{
						MyApp.mXPDAScanner.InitObject();						
					}			
				}
				else if(mMyapp.getDeviceName().toLowerCase().contains("pm500"))
				{
					if(mMyapp.getScannerKind().equals("PM500"))
					{
						PM500ScannerUtill.InitObject();						
					}			
				}
				else if(mMyapp.getDeviceName().toLowerCase().contains("pm90"))
				{
					if(mMyapp.getScannerKind().equals("PM90"))
					{
						PM90ScannerUtill.InitObject();						
					}
				}
			}

			startExitHandler();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// mMyapp is set only when a terminal was configured, so this reloads the list after
		// returning from a result screen and skips the case where the screen is just closing.
		if(mMyapp != null)
		{
			setListView();
		}
	}

	/************************************************************************
	 * CLICK EVENT LISTENER
	 */
	private OnClickListener homeClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			new AlertDialog.Builder(ApprovalListAct.this)
				.setTitle("알림")
				.setMessage("현재 검색중인 화면을 종료하고 메인화면으로 돌아가시겠습니까?")
				.setPositiveButton("예", new DialogInterface.OnClickListener()
				{				
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				})
				.setNegativeButton("아니오", null)
				.show();	
		}
	};
	
	private OnClickListener refreshClick = new OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			// Builds the same query as updateListView, so the current dates and spinner choice are
			// reapplied. For example, a "from" of the 7th and a "to" of the 10th cover from
			// 00:00:00 on the 7th to 23:59:59 on the 10th.
			String selectedItem = mSpinnerTradeType.getSelectedItem().toString();
			
			if (selectedItem.equals("거래전체")) {
				mQuery = "SELECT * FROM approval_list WHERE auth_date BETWEEN '" + mTextViewFrom.getText().toString() + " 00:00:00' AND '" + mTextViewTo.getText().toString() + " 23:59:59'";
			} else {
				mQuery = "SELECT * FROM approval_list WHERE (auth_date BETWEEN '" + mTextViewFrom.getText().toString() + " 00:00:00' AND '" + mTextViewTo.getText().toString() + " 23:59:59') AND (trade_type = '" + selectedItem + "')";
			}
			
			setListView();
			
			MJToast.Show(getApplicationContext(), "새로고침");
		}
	};
	
	private OnClickListener fromClick = new OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			// Expects the text in yyyy-MM-dd form, which initActivity and onDateSet keep. The
			// month is reduced by one because DatePickerDialog months are zero-based.
			int nYear = Integer.parseInt((mTextViewFrom.getText().toString()).substring(0, 4));
			int nMonth = Integer.parseInt((mTextViewFrom.getText().toString()).substring(5, 7))-1;
			int nDate = Integer.parseInt((mTextViewFrom.getText().toString()).substring(8, 10));	
			new DatePickerDialog(ApprovalListAct.this,setFromCalendar,nYear,nMonth,nDate).show();
		}
	};
	
	private DatePickerDialog.OnDateSetListener setFromCalendar = new DatePickerDialog.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			// Turns the zero-based month back to one-based and zero-pads it, so the fixed
			// substring offsets used in fromClick and toClick stay valid.
			String sDate = String.format("%04d-%02d-%02d",year, (monthOfYear+1),dayOfMonth).toString();
			mTextViewFrom.setText(sDate);
		}
	};
	
	private OnClickListener toClick = new OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			int nYear = Integer.parseInt((mTextViewTo.getText().toString()).substring(0, 4));
			int nMonth = Integer.parseInt((mTextViewTo.getText().toString()).substring(5, 7))-1;
			int nDate = Integer.parseInt((mTextViewTo.getText().toString()).substring(8, 10));
			new DatePickerDialog(ApprovalListAct.this,setToCalendar,nYear,nMonth,nDate).show();
		}
	};
	
	private DatePickerDialog.OnDateSetListener setToCalendar = new DatePickerDialog.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			String sDate = String.format("%04d-%02d-%02d",year, (monthOfYear+1),dayOfMonth).toString();
			mTextViewTo.setText(sDate);
		}
	};
	
	private	OnItemClickListener	listViewClick = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, 
								View view,
								int pos, 
								long id)
		{	
			HashMap<String,String> item = new HashMap<String, String>();
			// KscicResultAct is the default target; a branch below replaces it only when the
			// terminal kind and trade type match.
			Intent intent = new Intent(ApprovalListAct.this, KscicResultAct.class);
			// This is an exact match; the other terminal kinds below are matched by substring, and
			// the xpda and pm500 checks also ignore case.
			if(m_deviceKind.equals("ksnet_btic0"))
			{
				if(mList.get(pos).getTradeType().equals("현금영수증발행"))
				{
					intent.putExtra("pay_type", "cash");
				}
				else if(mList.get(pos).getTradeType().equals("현금영수증취소"))
				{
					intent.putExtra("pay_type", "cash_cancel");
				}
				else if(mList.get(pos).getTradeType().equals("신용카드결제"))
				{
					intent.putExtra("pay_type", "card");
				}
				else if(mList.get(pos).getTradeType().equals("신용카드취소"))
				{
					intent.putExtra("pay_type", "card_cancel");
				}
			}
			else if(m_deviceKind.contains("spp-r215"))
			{
				// If the trade type matches none of the four known values, this default Bixolon
				// payment screen is opened with no pay_type.
				intent = new Intent(ApprovalListAct.this, BixolonOnlyPaymentResult.class);
				if(mList.get(pos).getTradeType().equals("현금영수증발행"))
				{
					intent = new Intent(ApprovalListAct.this, BixolonCashCardResultAct.class);
					intent.putExtra("pay_type", "cash");
				}
				else if(mList.get(pos).getTradeType().equals("현금영수증취소"))
				{
					intent = new Intent(ApprovalListAct.this, BixolonCashCardResultAct.class);
					intent.putExtra("pay_type", "cash_cancel");
				}
				else if(mList.get(pos).getTradeType().equals("신용카드결제"))
				{
					intent = new Intent(ApprovalListAct.this, BixolonOnlyPaymentResult.class);
					intent.putExtra("pay_type", "card");
				}
				else if(mList.get(pos).getTradeType().equals("신용카드취소"))
				{
					intent = new Intent(ApprovalListAct.this, BixolonOnlyPaymentResult.class);
					intent.putExtra("pay_type", "card_cancel");
				}
				intent.putExtra("list", true);
			}
			else if(m_deviceKind.toLowerCase().contains("xpda"))
			{
				if(mList.get(pos).getTradeType().equals("현금영수증발행"))
				{
					intent = new Intent(ApprovalListAct.this, XPDACashResultAct.class);
					intent.putExtra("pay_type", "cash");
					// ActivityMode is 0 when a receipt is issued and 1 when it is cancelled; only
					// the cash receipt screen gets this extra.
					intent.putExtra("ActivityMode", 0);	
				}
				else if(mList.get(pos).getTradeType().equals("현금영수증취소"))
				{
					intent = new Intent(ApprovalListAct.this, XPDACashResultAct.class);
					intent.putExtra("pay_type", "cash_cancel");
					intent.putExtra("ActivityMode", 1);	
				}
				else if(mList.get(pos).getTradeType().equals("신용카드결제"))
				{
					intent = new Intent(ApprovalListAct.this, XPDAOnlyPaymentResult.class);
					intent.putExtra("pay_type", "card");
				}
				else if(mList.get(pos).getTradeType().equals("신용카드취소"))
				{
					intent = new Intent(ApprovalListAct.this, XPDAOnlyPaymentResult.class);
					intent.putExtra("pay_type", "card_cancel");
				}
				intent.putExtra("list", true);
			}
			else if(m_deviceKind.toLowerCase().contains("pm500"))
			{
				// For the two cash receipt types no branch sets a target, so the intent stays the
				// default KscicResultAct with no pay_type.
				if(mList.get(pos).getTradeType().equals("현금영수증발행"))
				{
				}
				else if(mList.get(pos).getTradeType().equals("현금영수증취소"))
				{
				}
				else if(mList.get(pos).getTradeType().equals("신용카드결제"))
				{
					intent = new Intent(ApprovalListAct.this, PM500OnlyPaymentResult.class);
					intent.putExtra("pay_type", "card");
				}
				else if(mList.get(pos).getTradeType().equals("신용카드취소"))
				{
					intent = new Intent(ApprovalListAct.this, PM500OnlyPaymentResult.class);
					intent.putExtra("pay_type", "card_cancel");
				}
				intent.putExtra("list", true);
			}
			
			// These extras are added for every terminal kind. The record is identified by its
			// trade number and auth number, and reissue marks the request as reopening a stored
			// result.
			intent.putExtra("list", true);
			intent.putExtra("recv_cancel", "no");
			intent.putExtra("trade_number", mList.get(pos).getTradeNumber());
			intent.putExtra("auth_number", mList.get(pos).getAuthNumber());
			intent.putExtra("reissue", true);
			
			startActivity(intent);

		}
	};
	
	private	OnItemLongClickListener	listViewItemLongClick = new OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(	AdapterView<?> parent, 
										View view,
										final int iSelectedIndex, 
										long id)
		{
			new AlertDialog.Builder(ApprovalListAct.this)
				.setTitle("알림")
				.setMessage("선택된 거래 정보를 삭제하시겠습니까?\n" +
						"주의! 삭제한 정보는 복구되지 않습니다.")
				.setPositiveButton("예", new DialogInterface.OnClickListener()
				{				
					@Override
					public void onClick(DialogInterface dialog, int which)
					{	
						DBManager manager;
						String str;
						
						// Uses the same DB-version split as setListView. Server rows are deleted
						// by their code; local rows are deleted by trade number, because local
						// items are built without a code.
						if(mMyapp.getDbVersion() > 19)
						{
							// The list reloads only after the server confirms the delete, inside
							// AppovalDetailDel.onPostExecute.
							new AppovalDetailDel().execute(mList.get(iSelectedIndex).getCode());
						}
						else
						{
							manager = new DBManager(ApprovalListAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
							manager.open();
							
							str = "trade_number = '"+mList.get(iSelectedIndex).getTradeNumber()+"'";
							manager.deleteQuery("approval_list", str );
									
							manager.close();
							
							setListView();
						}
					}
				})
				.setNegativeButton("아니오", null)
				.show();	
						
			// Returning true consumes the long press, so the normal item click does not also open
			// the record.
			return true;
		}
	};

	// Deletes an approval record on the server, then reloads the list
	private class AppovalDetailDel extends AsyncTask<String, Void, Boolean>
	{
		String query;
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			// Runs off the UI thread; params[0] is the record code taken from the tapped
			// ApprovalListItem.
			query = "DELETE FROM approval_details WHERE code = "+params[0];
			
			String str = WebUtil.getSqlExec(query);
					
			// Only a response starting with "[ok]" counts as success; any other reply leaves the
			// list as it is.
			return str.startsWith("[ok]");
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if(result == true)
			{
				new AppovalDetailRef().execute();
			}
		}
		
		@Override
		protected void onPreExecute() 
		{
		}
	}

	// Loads the approval list from the server and updates the list view
	private class AppovalDetailRef extends AsyncTask<Void, Void, JSONArray>
	{
		@Override
		protected void onPreExecute() 
		{
			// The query is edited in place, so from then on mQuery holds the server table name and
			// the creator filter.
			if(!mQuery.equals(""))
			{
				// Points the query at the server table and limits it to records created by the
				// current employee code.
				mQuery = mQuery.replace("approval_list", "approval_details");
				mQuery += " AND data_creator = "+mMyapp.getEmpCode();				
			}
		}
		
		@Override
		protected JSONArray doInBackground(Void... paramVoid)
		{	
			return WebUtil.getJSArraySQL(mQuery);
		}
		
		@Override
		protected void onPostExecute(JSONArray result) 
		{
			JSONObject jsobj;
			
			// A fresh list is created and the adapter removed before the rows are parsed; if the
			// server returns null, the screen is left empty.
			mList = new ArrayList<ApprovalListItem>();
			
			mListView.setAdapter(null);
			if(result != null)
			{				
				for(int i=0; i<result.length(); i++)
				{
					try
					{
						jsobj = result.getJSONObject(i);
						
						// Rows are numbered from 1 in the order the server returns them. The code
						// is kept so that a long press can delete the record on the server.
						ApprovalListItem item = new ApprovalListItem(Integer.toString(i+1),
								jsobj.getString("trade_number"),
								jsobj.getString("auth_date"),
								jsobj.getString("auth_number"),
								jsobj.getString("auth_sum"),
								jsobj.getString("trade_type"),
								jsobj.getString("code"));
						
						mList.add(item);
						
					}catch (JSONException e){
						 // A row missing any of these keys is skipped after a toast, and the rows
						 // after it are still loaded.
						 e.printStackTrace();
						 MJToast.Show(ApprovalListAct.this.getApplicationContext(), "통신오류!\n"+e.getMessage());
					}
				}
				
				ApprovalListAdapter adapter = new ApprovalListAdapter(ApprovalListAct.this, R.layout.card_approval_list_item, mList);
				mListView.setAdapter(adapter);
			}
		}
	}

	
	/************************************************************************
	 * PRIVATE METHOD
	 */
	
	// method initActivity
	private void initActivity()
	{
		ImageButton imageBtn;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA );
		Date date = new Date();
		String strToday = sdf.format( date );
		
		// Reads the day of the month from the yyyy-MM-dd string to set the default start of the
		// search range.
		int nDate = Integer.parseInt(strToday.substring(8,10));
		String fromDate;
		
		// The start date never moves into the previous month. For example, on the 2nd the range
		// starts on the 1st, while on the 10th it starts on the 7th, three days earlier.
		if(nDate <= INIT_SEARCH_TERM)
		{
			fromDate = strToday.substring(0,8)+"01";
		}
		else
		{
			fromDate = strToday.substring(0,8) + String.format("%02d", (nDate - INIT_SEARCH_TERM)).toString();
		}
		
		mTextViewFrom = (TextView)findViewById(R.id.approval_list_from);
		mTextViewFrom.setOnClickListener(fromClick);
		mTextViewFrom.setText(fromDate);
		
		mTextViewTo = (TextView)findViewById(R.id.approval_list_to);
		mTextViewTo.setOnClickListener(toClick);
		mTextViewTo.setText(strToday);
		
		imageBtn = (ImageButton)findViewById(R.id.approval_list_home);
		imageBtn.setOnClickListener(homeClick);
		
		imageBtn = (ImageButton)findViewById(R.id.approval_list_refresh);
		imageBtn.setOnClickListener(refreshClick);
		
		mSpinnerTradeType = (Spinner)findViewById(R.id.approval_list_spinner);
		// The adapter is set before the listener. No other step in onCreate loads the list; it is
		// filled through this callback, which also runs for the spinner's first selection.
		setSpinnerItem();
		mSpinnerTradeType.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				String selectedItem = mSpinnerTradeType.getItemAtPosition(position).toString();
				
				updateListView(selectedItem);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mListView = (ListView)findViewById(R.id.approval_list);
		mListView.setOnItemClickListener(listViewClick);
		mListView.setOnItemLongClickListener(listViewItemLongClick);
		
		// This is the first query, matching the default dates and all trade types; it must be set
		// before the spinner callback triggers setListView.
		mQuery = "SELECT * FROM approval_list WHERE auth_date BETWEEN '"+fromDate+" 00:00:00' AND '"+strToday+" 23:59:59'";
	}
			
	// method setSpinnerItem
	private void setSpinnerItem()
	{
		// Spinner Drop down elements
				List<String> categories = new ArrayList<String>();
				categories.add("거래전체");
				categories.add("신용카드결제");
				categories.add("신용카드취소");
				categories.add("현금영수증발행");
				categories.add("현금영수증취소");
				
				// Creating adapter for spinner
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
				
				// Drop down layout style - list view with radio button
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				// attaching data adapter to spinner
				mSpinnerTradeType.setPrompt("거래 유형");
				mSpinnerTradeType.setAdapter(adapter);
	}
	
	// method updateListView
	private void updateListView(String _selectedItem)
	{
		
		// The first spinner entry means no trade-type filter; any other entry is matched exactly
		// against trade_type.
		if (_selectedItem.equals("거래전체")) {
			mQuery = "SELECT * FROM approval_list WHERE auth_date BETWEEN '" + mTextViewFrom.getText().toString() + " 00:00:00' AND '" + mTextViewTo.getText().toString() + " 23:59:59'";
		}else{
			mQuery = "SELECT * FROM approval_list WHERE (auth_date BETWEEN '" + mTextViewFrom.getText().toString() + " 00:00:00' AND '" + mTextViewTo.getText().toString() + " 23:59:59') AND (trade_type = '"+_selectedItem+"')";
		}
		
		setListView();
	}
	
	// method setListView
	private void setListView()
	{
		DBManager manager;
		
		// Above version 19 the list comes from the server and is filled later by AppovalDetailRef;
		// otherwise it is read at once from the local database on the UI thread.
		if(mMyapp.getDbVersion() > 19)
		{
			new AppovalDetailRef().execute();
		}
		else
		{
			manager = new DBManager(ApprovalListAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
			manager.open();
			
			// Local rows are numbered from 1 in cursor order and are built without a code, unlike
			// server rows.
			mList = new ArrayList<ApprovalListItem>();
			
			int i = 1;
			Cursor cursor = manager.selectQuery(mQuery);
			if(cursor.getCount() > 0)
			{		
				while( cursor.moveToNext())
				{					
					ApprovalListItem item1 = new ApprovalListItem(Integer.toString(i),
							cursor.getString(cursor.getColumnIndex("trade_number")),
							cursor.getString(cursor.getColumnIndex("auth_date")),
							cursor.getString(cursor.getColumnIndex("auth_number")),
							cursor.getString(cursor.getColumnIndex("auth_sum")),
							cursor.getString(cursor.getColumnIndex("trade_type")));
					
					mList.add(item1);
					
					i++;
				}
				
				ApprovalListAdapter adapter = new ApprovalListAdapter(this, R.layout.card_approval_list_item, mList);
				mListView.setAdapter(adapter);
			}
			else
			{
				// When there are no rows, the adapter is removed so earlier results are not shown,
				// and mList is left as an empty list.
				mListView.setAdapter(null);
			}
			cursor.close();
			manager.close();
		}
	}

	private void startExitHandler()
	{
		// The handler is created on the UI thread in onCreate, so the delayed message from
		// onKeyDown clears the flag on that same thread.
		mExitHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if(msg.what==0)
				{
					ApprovalListAct.this.mIsExitFlag=false;
				}
			}
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
				{
					if(!mIsExitFlag)
					{
						MJToast.Show(getApplicationContext(),"'뒤로'버튼을 한번 더 누르면 메인화면으로 돌아갑니다.");
						mIsExitFlag=true;
						// Message 0 arrives after 2000 ms and clears the flag, so the second Back
						// press must come within two seconds.
						mExitHandler.sendEmptyMessageDelayed(0, 2000);

						// Returning false here skips the superclass call, so the first Back press
						// does not close the screen.
						return false;
					}
					else 
					{
						finish();
					}
					
				}break;
			}
		}
		
		// The second Back press has already called finish(), and other keys and key actions fall
		// through to the normal handling.
		return super.onKeyDown(keyCode,event);		
	}
}
