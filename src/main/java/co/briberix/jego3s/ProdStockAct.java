/*
 * Lists the stock of one product per storehouse, with a total. onCreate runs initActivity, which
 * picks the layout, reads the prod_code and prod_name extras and writes "name (code)" into the
 * header. Each onResume initialises the scanner for the device, closes the screen if no employee
 * is logged in, and starts TaskGetList. TaskGetList queries stock_current for the product and
 * office, fills the list adapter, and sums the quantities into the total label. Because the query
 * runs on every resume, the list is reloaded whenever the screen returns to the foreground.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.ProdStockAdt;
import co.briberix.jego3s.adt.ProdStockItem;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only stock view for the product code passed in the intent.
 */
public class ProdStockAct extends Jego3SAppCompatActivity {
	//SharedPreferences
	private SharedPreferences mSharePref;
	private MyApp myapp;
	private ListView mListView;
	private String mProdCode;
	private String mProdName;
	
	/**
	 * Rebuilt from scratch on each successful load.
	 */
	private List<ProdStockItem> mList;
	
	// 새로운 툴바
	private Toolbar mTopToolbar;
	
	// 바코드스캐너타입
	private String mScannerKind = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.initActivity();
		
		// 새로운 툴바
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
	}
	
	@Override
	protected void onResume() {
		// Only the scanner of the matching kind is initialised. No receiver is registered here, so
		// scans are not handled on this screen.
		MyApp myapp = (MyApp)getApplication();
		
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	mScannerKind = mSharePref.getString("scaner_kind", "none");
		
    	// 스캐너연결
    	if(myapp.isUseScanner()) {
    		if(myapp.getDeviceName().toLowerCase().contains("xpda"))
    		{
    			if(myapp.getScannerKind().equals("XPDA"))
    			{
    				//xPDA 스캐너 초기화
    	    		MyApp.mXPDAScanner.InitObject();
    			}
    		}
    		else if(myapp.getDeviceName().toLowerCase().contains("pm500"))
    		{
    			if(myapp.getScannerKind().equals("PM500"))
    			{
    				//pm500 스캐너 초기화
    	    		PM500ScannerUtill.InitObject();
    			}
    		}
    		else if(myapp.getDeviceName().toLowerCase().contains("pm90"))
    		{
    			if(myapp.getScannerKind().equals("PM90"))
    			{
    				//pm90 스캐너 초기화
    	    		PM90ScannerUtill.InitObject();
    			}
    		}
    	}
		
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}
		
		// Reloads the list on every resume, not only on first creation.
		new TaskGetList().execute();
		super.onResume();
	}
	
	
	private void initActivity() {
		if(((MyApp)getApplication()).isUseNewLayOut)
		{
			setContentView(R.layout.prod_stock_new);
		}
		else
		{
			setContentView(R.layout.prod_stock);
		}
		// The code is used both in the header and as the WHERE filter in TaskGetList.
		mProdCode = getIntent().getStringExtra("prod_code");
		mProdName = getIntent().getStringExtra("prod_name");
	  	((TextView)this.findViewById(R.id.prod_stock_name)).setText(mProdName + " (" + mProdCode + ")");
	  	mListView = (ListView)this.findViewById(R.id.prod_stock_listview);
	  	
		myapp = (MyApp) this.getApplication();
		
		if(myapp.isUseNewLayOut)
		{
			this.mTopToolbar = (Toolbar) this.findViewById(R.id.toolbar);
			
			this.mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			this.mTopToolbar.setTitleTextColor(Color.BLACK);
			this.mTopToolbar.setTitleMarginStart(50); //좌측 마진
			this.mTopToolbar.setTitle(" - 재고 보기");
		}
	}
	
	// SQL 문자열 리터럴에 넣을 값의 따옴표/백슬래시 이스케이프
	private static String escapeSql(String value) {
		if(value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	private class TaskGetList extends AsyncTask<Void, Void, JSONArray>  {
		private ProgressDialog mProgressDialog;
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(ProdStockAct.this);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setTitle("조회중");
			mProgressDialog.setMessage("잠시만 기다려주십시오.");
			mProgressDialog.show();
		};
		@Override
		protected JSONArray doInBackground(Void... arg0) {
			MyApp mymod = (MyApp)ProdStockAct.this.getApplication();
			// Each row's label is the storehouse code in brackets followed by its name, for
			// example code S1 and name Main give "[S1] Main". The LEFT JOIN keeps stock rows that
			// have no storehouse match.
			String sql = "SELECT CONCAT( '[', A.scode, '] ', B.name ) AS storehouse_name "
					+ ", A.qty AS qnt FROM stock_current AS A "
					+ "LEFT JOIN storehouses B ON B.code = A.scode "
					+ "WHERE A.pcode = '"+ escapeSql(mProdCode) +"' AND A.ocode = '"+ escapeSql(mymod.getOfcCodeStr()) +"' ";
			return WebUtil.getJSArraySQL(sql);
		}
		
		protected void onPostExecute(JSONArray result){
	    	// A null result shows a "no results" alert and clears the list.
	    	if(result == null) {
	    		mProgressDialog.dismiss();
	    		new AlertDialog.Builder(ProdStockAct.this).setTitle("알림").setMessage("검색 결과가 없습니다.")
                .setPositiveButton("확인", null).show();
	    		mListView.setAdapter(null);
	    	} else {
	    		try {
	    			double qnt = 0;
	    			mList = new ArrayList<ProdStockItem>();
	    			JSONObject jo;
					for(int i =0; i < result.length(); i++){
						jo = result.getJSONObject(i);
						// The total adds up every row's quantity, for example 3 and 2.5 give 5.5,
						// and it is formatted with getQntFormat.
						qnt += jo.getDouble("qnt");
		        		mList.add(new ProdStockItem(jo.getString("storehouse_name"), jo.getString("qnt")));
					}
		        	ProdStockAdt adt = new ProdStockAdt(ProdStockAct.this, R.layout.prod_stock_row, mList);
		        	mListView.setAdapter(adt);
		        	((TextView)findViewById(R.id.prod_stock_total)).setText(myapp.getQntFormat(qnt));
				} catch (JSONException e) {
					// On a JSON error the adapter and total are not updated, but the dialog below
					// is still dismissed.
					e.printStackTrace();
				}
	    		mProgressDialog.dismiss();
	    	}
		}
	}
}
