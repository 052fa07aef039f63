/*
 * Lists head-office sales orders for one customer over a date range, fetched by sending SQL text
 * to a server, and lets the user open an order in an editor or hand it back to the caller.
 * onCreate builds the views, then reads intent extras: start date, a parcelable customer and an
 * optional order number. If no customer arrives, SetSupRecvInfoTask loads it in the background and
 * closes the screen on failure. The query button runs queryList, whose QuerySvTask refills
 * mArrList on the UI thread and updates the adapter and total. Tapping a row asks for
 * confirmation, then startActOnOrdEdit either opens OrdEditOfcAct or returns the order as a
 * result.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.OrdOfcListAdt;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdOfcListAct extends Jego3SAppCompatActivity {
	private MyApp myapp;
	private SharedPreferences mSharePref;
	private TextView mTitle;

	private int mBizMode = 1;
	private int mOrdNo = 0; //수신된 발주번호가 있으면 검색기간을 무시하고 해당 발주만 한번 조회한다

	private ProgressDialog mProgDiag;
	private Button mBtnDate1, mBtnDate2, mBtnClickedDate;
	TblCust mTblCust;
	/**
	 * Set to 1 in both the field and the task's onPreExecute; used as the source office in the
	 * customer link query and as m.ocode in the list query.
	 */
	private int mBuyOfficeCode = 1;
	/**
	 * True when the caller passes "useResult"; a chosen order is then returned with setResult
	 * instead of opening the editor.
	 */
	private boolean mCallerResult;
	
	
	private ArrayList<OrdOfcListAdt.OrdOfcListItem> mArrList;
	private OrdOfcListAdt mListAdapt;
	private ListView mLstvMain;
	private TextView mTxtSaleTot;

	//스캐너 종류를 별도로 변수에 담아둠.
	private String mScannerKind = ""; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ord_ofc_list);

		// Must run before initGetIntent, which writes the intent's date into the buttons created
		// here.
		initActivityCommon();
		if (!initGetIntent()) {
			finish();
			return;
		}

	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		setTitle(getTitle() + " - 본사 수주 조회");

		mSharePref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		mProgDiag = ViewUtil.getProgDialog(this);

		initViews();
	}

	private void initViews() {

		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		// callDatePicker parses characters 0-4, 5-7 and 8-10 of this text as year, month and day,
		// so the text must keep a yyyy-MM-dd layout.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());

		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<OrdOfcListAdt.OrdOfcListItem>();

		mListAdapt = new OrdOfcListAdt(this, R.layout.ord_ofc_list_row,
				mArrList,myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);

		mTxtSaleTot = (TextView) findViewById(R.id.lbl_ordtot);
	}

	
	private boolean initGetIntent() {
		Intent intent = getIntent();
		mBizMode = intent.getIntExtra("bizmode", 1);
		mCallerResult = intent.getBooleanExtra("useResult", false);
		
		// 조회시작일
		String dealDate = intent.getStringExtra("dealdate");
		// When a deal date is given, both ends of the range are set to it, making a single-day
		// search.
		if (dealDate != null) {
			mBtnDate1.setText(dealDate);
			mBtnDate2.setText(dealDate);
		}

		mTblCust = intent.getExtras().getParcelable("tblcust");
		mOrdNo = intent.getIntExtra("ordno", 0);
		
		// Without a customer from the intent, loading runs asynchronously; queryList refuses to
		// run while mTblCust is still null.
		if(mTblCust == null)
		{
			new SetSupRecvInfoTask().execute();
		}

		
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		mScannerKind = mSharePref.getString("scaner_kind", "none");
		
		if(myapp.isUseScanner())
		{
			if(myapp.getDeviceName().toLowerCase().contains("xpda"))
			{
				if(myapp.getScannerKind().equals("XPDA"))
				{
					MyApp.mXPDAScanner.InitObject(); 
				}
			}
			else if(myapp.getDeviceName().toLowerCase().contains("pm500"))
			{
				if(myapp.getScannerKind().equals("PM500"))
				{
					// The PM500 device is set up through the same XPDA scanner object.
					MyApp.mXPDAScanner.InitObject(); 
				}
			}
			else if(myapp.getDeviceName().toLowerCase().contains("pm90"))
			{
				if(myapp.getScannerKind().equals("PM90"))
				{
					PM90ScannerUtill.InitObject(); 
				}
			}
		}

		// 로그인 사원정보가 없으면 화면을 닫는다.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			this.finish();
			return;
		}

	}

	// --------------------------------------------------------------------------------
	// onClick
	// --------------------------------------------------------------------------------
	public void mOnClick(View v) {

		switch (v.getId()) {
		case R.id.btn_date1:
			callDatePicker(mBtnDate1);
			break;

		case R.id.btn_date2:
			callDatePicker(mBtnDate2);
			break;

		case R.id.btn_query:
			queryList();
			break;



		}
	}

	


	/**
	 * idx is a list position taken from the tapped row and indexes mArrList directly.
	 */
	private void startActOnOrdEdit(int idx) {
		if(myapp.isLiteVer())
		{
			MJToast.Show(getApplicationContext(), "조회용 버전은 이 기능을 사용할 수 없습니다.");
			return;
		}
		
		OrdOfcListAdt.OrdOfcListItem ordItem = mArrList.get(idx);
		Intent intent;
		
		// In result mode an empty intent is enough, because it only carries extras back to the
		// caller.
		if(mCallerResult)
		{
			intent = new Intent();			
		}
		else
		{
			intent = new Intent(this, OrdEditOfcAct.class);						
		}

		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("ordno", ordItem.ordno);
		intent.putExtra("orddate", ordItem.ordDate);
		// Customer code and names come from mTblCust, not from the row, so every returned order
		// carries the same customer.
		intent.putExtra("ccode", mTblCust.code);
		intent.putExtra("cname", mTblCust.compalias);
		intent.putExtra("ceoname", mTblCust.ceoname);
		intent.putExtra("deldate", ordItem.delDate);
		if(mCallerResult == true)
		{
			setResult(RESULT_OK, intent);			
			finish();
		}
		else
		{
			startActivity(intent);
		}
	}

	// --------------------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------------------
	private void queryList() {
		
		if (mTblCust == null ) {
			ViewUtil.msgBox(this, "본사 거래처 정보가 입력되지 않았습니다\n\n화면을 다시 실행해주세요.");
			return;
		}

		String date1 = mBtnDate1.getText().toString();
		String date2 = mBtnDate2.getText().toString();
		// A range over 366 days is rejected; for example, 367 days between the two dates shows the
		// message and nothing is queried.
		if (DateTimeUtil.DateDiffDays(date2, date1) > 366) {
			ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}

		// Groups detail lines per order, counting only lines whose seq equals parentseq or whose
		// parentseq is 0, and totals ordqnt times price as tot_amt.
		String sql = "SELECT m.ordno, m.orddate, m.ordstate, m.deldate, "
				+ "COUNT(*) AS seqcount, "	
				+ "SUM(d.ordqnt * d.price) AS tot_amt "
				+ "FROM ordbook_m AS m "
				+ "INNER JOIN ordbook_d AS d ON (m.ordno = d.ordno) "
				+ "WHERE (d.seq=d.parentseq or d.parentseq=0) and m.part=" + String.valueOf(mBizMode );

		// A received order number overrides the customer and date filters for one query only;
		// resetting it to 0 makes the next query use the date range.
		if (mOrdNo > 0) {
			sql += " AND m.ordno=" + String.valueOf(mOrdNo);
			mOrdNo = 0;
		} else {
			// Non-admin users see only orders whose m.ucode equals their own employee code.
			sql += " AND m.ccode='" + mTblCust.code + "'"
					+ " AND m.ocode=" + mBuyOfficeCode
					+ " AND m.orddate between '" + date1 + "' AND '" + date2 + "'" 
					+ (myapp.isAdmin() ? "" : " and m.ucode='" + myapp.getEmpCode() +"'") 
					;
		}
		
		// add group by
		sql += " GROUP BY m.ordno";

		// add order by
		sql += " ORDER BY d.ordno, d.seq";
		// At most 500 orders come back, so a long range may show a partial list and total.
		sql += " limit 500";
		new QuerySvTask().execute(sql);
	}

	private void callDatePicker(Button dateBtn) {
		String sDt = dateBtn.getText().toString();
		// DatePickerDialog months are zero-based, so for a button reading 2000-03-15 this gives
		// month 2.
		int curYr = Integer.parseInt(sDt.substring(0, 4));
		int curMn = Integer.parseInt(sDt.substring(5, 7)) - 1;
		int curDay = Integer.parseInt(sDt.substring(8, 10));
		// Remembered so mDateSetListener knows which of the two buttons to update.
		mBtnClickedDate = dateBtn;

		new DatePickerDialog(this, mDateSetListener, curYr, curMn, curDay)
				.show();
	}

	/**
	 * The total shown is the sum of tot_amt over the rows currently listed, formatted as won.
	 */
	private void dispTotal() {
		double total = 0;

		for (int i = 0; i < mArrList.size(); i++) {
			total += mArrList.get(i).total;
		}
		mTxtSaleTot.setText((myapp.getWonFormat(total)));
	}

	// --------------------------------------------------------------------------------
	//
	// EventListener
	//
	// --------------------------------------------------------------------------------

	private int mLastPosition;

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Kept in a field because the dialog's Yes callback runs after this method has
			// returned.
			mLastPosition = position;

			AlertDialog.Builder ad = new AlertDialog.Builder(
					OrdOfcListAct.this);
			ad.setTitle("전표이동");
			ad.setMessage("선택한 자료의 전표등록창으로 이동하시겠습니까?");
			ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					startActOnOrdEdit(mLastPosition);
				}
			});
			ad.setNegativeButton("아니오", null);
			ad.show();
		}
	};

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// 사용자가 DatePickers 에서 날짜를 설정한후 "확인" 버튼을 눌렀을때 호출됩니다.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Adds the month back to one-based and zero-pads, so year 2000, monthOfYear 0, day 7
			// becomes 2000-01-07, which callDatePicker can parse again.
			String strDate = String.format("%04d-%02d-%02d", year,
					monthOfYear + 1, dayOfMonth);
			mBtnClickedDate.setText(strDate);
		}
	};

	// --------------------------------------------------------------------------------
	//
	// Inner class
	//
	// --------------------------------------------------------------------------------
	private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			mProgDiag.setMessage("자료조회 중...");
			mProgDiag.show();
		}

		@Override
		protected JSONArray doInBackground(String... urls) {
			return WebUtil.getJSArraySQL(urls[0]);
		}

		@Override
		protected void onPostExecute(JSONArray arrJsn) {
			// Clearing first means a null result leaves an empty list and a zero total.
			mArrList.clear();

			//----------------------------------------------------------------
			// 반드시 org.json.* 임포트할것. gson.* 임포트 금지
			//----------------------------------------------------------------
			if (arrJsn == null) {
				MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
			} else {
					for (int i = 0; i < arrJsn.length(); i++) {
	
						// Each row is parsed on its own; a row with a missing or mistyped field is
						// skipped with a toast while the others are still added.
						try {
							JSONObject jsnObj = arrJsn.getJSONObject(i);
							// OrdOfcListItem is an inner class of the adapter, so it is created
							// through the adapter instance.
							OrdOfcListAdt.OrdOfcListItem sri = mListAdapt.new OrdOfcListItem(
									jsnObj.getInt("ordno"), 
									jsnObj.getString("orddate"), 
									jsnObj.getInt("ordstate"),
									GetOrdStateName(jsnObj.getInt("ordstate")),
									jsnObj.getString("deldate"), 
									jsnObj.getInt("seqcount"), 
									jsnObj.getDouble("tot_amt")
									);
							mArrList.add(sri);
	
						} catch (JSONException e) {
							e.printStackTrace();
							MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
						}
					}
				
			}
			mListAdapt.notifyDataSetChanged();
			dispTotal();

			// The dialog is dismissed only after the list and total are updated.
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}

	/**
	 * Maps states 0 to 4 to their labels; any other value yields an empty string.
	 */
	private String GetOrdStateName(int nOrdState)
	{
		String strState = "";
		switch(nOrdState)
		{
			case 0:
				strState = "작성" ;
				break;
			case 1:
				strState = "신청" ;
				break;
			case 2:
				strState = "접수" ;
				break;
			case 3:
				strState = "배송" ;
				break;
			case 4:
				strState = "도착" ;
				break;
		}
		return strState;
	}
	
	/**
	 * SetSupRecvInfoTask (본사수신 거래처 정보 세팅)<br/>
	 * mTblCust 가 null이면 본사수신 거래처정보를 mTblCust 에 읽어온다. <br/>
	 * (최초 액티비티 가시화시 실행)
	 */
	private class SetSupRecvInfoTask extends AsyncTask<Void, Void, Boolean> {
		String mErrMsg;

		@Override
		protected void onPreExecute() {
			// Default message kept for a failure that does not set its own text.
			mErrMsg = "오류! 본사 수주를 완료하지 못하였습니다.";

			mBuyOfficeCode = 1;	

			mProgDiag.setMessage("사업장-거래처 정보 가져오는 중...");
			mProgDiag.show();
		
			// Creates an empty customer for loadData to fill, so mTblCust is non-null from here on
			// even while loading is still in progress.
			if (mTblCust == null)
				mTblCust = new TblCust();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the main thread, so the blocking lookup does not freeze the screen.
			if (!getLoginCustomerInfo()) {
				mErrMsg = "오류! 내 사업장의 거래처정보 가져오기를 실패했거나 등록되어있지 않습니다.";
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
			
			// Without the customer the screen cannot query, so failure shows the message and
			// closes the activity.
			if (!result) {
				MJToast.Show(getApplicationContext(), mErrMsg);
				finish();
				return;
			}
		}

		// 멤버변수 mTblCust 에 종합본사의 거래처정보를 세팅한다.
		private boolean getLoginCustomerInfo() {
			boolean bRlt = true;
			// Selects customers linked from office mBuyOfficeCode to the logged-in office, limited
			// to part 1 or 2; the result of loadData becomes the task's result.
			String sql = "SELECT b.*  FROM ocustlink a, customer b  "
						+ "WHERE a.ccode = b.code  AND ocode_from = "+ mBuyOfficeCode 
						+ " AND ocode_to = " + myapp.getOfcCode()
						+ " AND (b.part = 2 OR b.part = 1)";
			bRlt = mTblCust.loadData(sql);
			return bRlt;
		}
	}

}
