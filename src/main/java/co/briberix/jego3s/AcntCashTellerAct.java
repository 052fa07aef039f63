/*
 * Shows a cash book for account code 10100 of the current office between two dates chosen on
 * buttons. Both date buttons start at today, and tapping one opens a date picker that writes back
 * to that button through mBtnClickedDate. The query button rejects ranges over 366 days.
 * QuerySvTask then builds one SQL statement on the UI thread, fetches the result as a JSON array
 * in the background, and rebuilds mArrList with a running balance before refreshing the adapter.
 */
package co.briberix.jego3s;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.AcntCashTellerAdt;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcntCashTellerAct extends Jego3SAppCompatActivity {
	private ListView mLstvMain;
	private AcntCashTellerAdt mListAdapt;
	/**
	 * Backing list that the adapter shares; onPostExecute clears and refills it, and the adapter
	 * is then notified.
	 */
	private ArrayList<AcntCashTellerAdt.AcntCashTellerItem> mArrList;
	/**
	 * mBtnClickedDate holds the button that the open date picker writes to; callDatePicker sets it
	 * before showing the dialog.
	 */
	private Button mBtnClickedDate,mBtnDate1,mBtnDate2;
	
	private MyApp myapp;
	private SharedPreferences mSharePref;

	/**
	 * Shown in onPreExecute and dismissed at the end of onPostExecute.
	 */
	private ProgressDialog mProgDiag;
	private final int ACT_FIND_EMP=0;
	private String mScannerKind="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acnt_cash_teller_list);
		
		initActivityCommon();
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(getTitle()+" - 현금출납장(회계)");
		
		mScannerKind=mSharePref.getString("scaner_kind", "none");
		// A scanner is initialised only when the device name contains the matching model and the
		// configured scanner kind equals it; the first matching device name wins.
		if (myapp.isUseScanner()){
			if (myapp.getDeviceName().toLowerCase().contains("xpda")) { //XPDA단말기이고 XPDA스캐너를 사용하는경우에는..
				if (myapp.getScannerKind().equals("XPDA"))
					MyApp.mXPDAScanner.InitObject();
			}else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (myapp.getScannerKind().equals("PM500"))
					PM500ScannerUtill.InitObject();
			}else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (myapp.getScannerKind().equals("PM90"))
					PM90ScannerUtill.InitObject();
			}
		}
	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		this.initViews();
	}
	private void initViews() {
		mBtnDate1 = findViewById(R.id.btn_date1);
		mBtnDate2 = findViewById(R.id.btn_date2);
		// Both buttons start on today's date, so the first query covers a single day.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());

		mLstvMain = findViewById(R.id.list_main);
		mArrList = new ArrayList<AcntCashTellerAdt.AcntCashTellerItem>();
		mListAdapt = new AcntCashTellerAdt(this, R.layout.acnt_cash_teller_list_row, mArrList,myapp);
		mLstvMain.setAdapter(mListAdapt);		
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so a value of 0 is written as month "01", in the same
			// yyyy-MM-dd layout that callDatePicker parses.
			String dayF = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
			mBtnClickedDate.setText(dayF);
		}
	};

	private void callDatePicker(Button btnDate){
	    String kdate = btnDate.getText().toString();
		// The button text is cut at fixed positions, so it must be in yyyy-MM-dd form; the month
		// is reduced by 1 because DatePickerDialog expects zero-based months.
		int nYear = Integer.parseInt(kdate.substring(0, 4));
		int nMonth = Integer.parseInt(kdate.substring(5, 7)) - 1;
		int nDay = Integer.parseInt(kdate.substring(8, 10));
		mBtnClickedDate =btnDate;
		DatePickerDialog dpdMag = new DatePickerDialog(AcntCashTellerAct.this, mDateSetListener, nYear, nMonth, nDay);
		dpdMag.show();
	}

	/**
	 * Dispatches clicks by view id: the two date buttons open the picker, and the query button
	 * runs the search.
	 */
	public void mOnClick(View v) { 
        switch (v.getId()) { 
            case R.id.btn_date1 : 
                this.callDatePicker(mBtnDate1);
                break;
            case R.id.btn_date2 :
                this.callDatePicker(mBtnDate2);
                break;
            case R.id.btn_query :
                queryList();
                break;
        }
	}

    private void queryList() {
        String kdate1 = mBtnDate1.getText().toString();
        // The message shown for long ranges says the period is too long and at most one year can
        // be queried.
        int days = DateTimeUtil.DateDiffDays(mBtnDate2.getText().toString(),kdate1);
        if (days > 366){
            ViewUtil.msgBox(AcntCashTellerAct.this,"기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }
        // Run the Task
        new QuerySvTask().execute();
    }

    /**
     * onPreExecute runs on the UI thread, reads the dates and builds sSQL; doInBackground only
     * sends it, and onPostExecute fills the list.
     */
    private class QuerySvTask extends AsyncTask<Void, Void, JSONArray> {
        private String sSQL;
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
            String kdate1 = mBtnDate1.getText().toString();
            String kdate2 = mBtnDate2.getText().toString();
            String kc="";

            // kc is the shared date, office and cash-account filter, reused by the detail, daily
            // and monthly subqueries.
            kc = " WHERE m.dealdate BETWEEN '"+kdate1+"' AND '"+kdate2 +"'" +
                " AND m.ocode = "+myapp.getOfcCode()+
                " AND d.account_code = '10100'";
            // Carry-over rows use the placeholder date 1900-01-01 so that they sort first; the
            // outer select then shows that date as empty.
            sSQL  = "SELECT CASE WHEN dealdate = '1900-01-01' THEN '' ELSE dealdate END as dealdate,brief_cont,IFNULL(dr_amt,0) as dr_amt";
            sSQL += ",IFNULL(cr_amt,0) as cr_amt, IFNULL(co_name,'') as co_name, IFNULL(balance,0) as balance";
            sSQL += "  FROM (";
            sSQL += "SELECT 0 AS no, '1900-01-01' as dealdate, 0 as seq , '[전 기 이 월]' as brief_cont, b.dr_amt AS dr_amt, b.cr_amt AS cr_amt,'' as ac_ccode, '' as co_name, '' as balance";
            sSQL += "  FROM account_yearly_bs b";
            // First carry-over row: the previous year's closing amounts, so a start date in year Y
            // reads the row for year Y-1.
            sSQL += " WHERE b.yyyy = '"+(Integer.parseInt(kdate1.substring(0,4))-1)+"'";
            sSQL += "   AND b.ocode = "+myapp.getOfcCode();
            sSQL += "   AND b.account_code = '10100'";
            sSQL += " UNION ALL ";
            sSQL += "SELECT 0 AS no, '1900-01-01' as dealdate, 0 as seq , '[전 기 이 월]' as brief_cont, SUM(d.dr_amt) AS dr_amt, SUM(d.cr_amt) AS cr_amt,'' as ac_ccode, '' as co_name, '' as balance";
            sSQL += "  FROM accountbook_m m ";
            sSQL += " INNER JOIN accountbook_d d ON m.midx = d.midx ";
            // Second carry-over row: entries from January 1 of the start year up to the day before
            // the start date. substring(0,5) keeps "YYYY-", so appending "01-01" gives the first
            // day of that year.
            sSQL += " WHERE m.dealdate >= '"+kdate1.substring(0,5)+"01-01' AND m.dealdate < '"+kdate1+"' AND m.ocode = "+myapp.getOfcCode() +" AND d.account_code = '10100'";
            sSQL += " UNION ALL ";
            // The first column orders rows within a date: 0 carry-over, 1 detail, 2 daily total, 3
            // monthly total, so ORDER BY dealdate,no,seq puts each day's total after its entries.
            sSQL += "SELECT 1 as no, m.dealdate, d.seq, d.brief_cont, d.dr_amt, d.cr_amt, d.ac_ccode, c.co_name, '' as left_amt";
            sSQL += "  FROM accountbook_m m ";
            sSQL += " INNER JOIN accountbook_d d ON m.midx = d.midx ";
            sSQL += "  LEFT JOIN account_cust c ON d.ac_ccode = c.code ";
            sSQL += kc;
            sSQL += " UNION ALL ";
            sSQL += "SELECT 2, m.dealdate, d.seq, '[일     계]', sum(d.dr_amt), sum(d.cr_amt), d.ac_ccode, c.co_name,''";
            sSQL += "  FROM accountbook_m m";
            sSQL += " INNER JOIN accountbook_d d ON m.midx = d.midx";
            sSQL += "  LEFT JOIN account_cust c ON d.ac_ccode = c.code";
            sSQL += kc;
            sSQL += " GROUP BY m.dealdate";
            sSQL += " UNION ALL ";
            // Monthly totals are dated on the month's last day, so they sort after that month's
            // last daily total.
            sSQL += "SELECT 3, last_day(m.dealdate), d.seq, '[월     계]', sum(d.dr_amt), sum(d.cr_amt), d.ac_ccode, c.co_name,''";
            sSQL += "  FROM accountbook_m m";
            sSQL += " INNER JOIN accountbook_d d ON m.midx = d.midx";
            sSQL += "  LEFT JOIN account_cust c ON d.ac_ccode = c.code";
            sSQL += kc;
            sSQL += " GROUP BY substr(m.dealdate,1,7) ";
            sSQL += ") a ORDER BY dealdate,no,seq";
        }
        @Override
        protected JSONArray doInBackground(final Void... param) {
            return WebUtil.getJSArraySQL(sSQL);
        }

        @Override
        protected void onPostExecute(final JSONArray jarr) {
            // A null result only shows a toast when the list is already empty; otherwise the
            // earlier rows stay on screen.
            if (jarr == null) {
                if (mArrList.size()==0) {
                    MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
                }
            }else {
                mArrList.clear();
                // balance accumulates dr minus cr over carry-over and detail rows, and each list
                // item stores the balance reached at that row.
                double balance=0;

                double dsum2=0;
                double csum2=0;
                for (int ii = 0; ii < jarr.length(); ii++) {
                    try {
                        final JSONObject row = jarr.getJSONObject(ii);
                        double dr = row.getDouble("dr_amt");
                        double cr = row.getDouble("cr_amt");
                        String brief = row.getString("brief_cont");
                        // 일계/월계 행은 잔액에 반영하지 않음
                        if (!brief.equals("[일     계]") && !brief.equals("[월     계]")) {
                            balance += dr - cr;
                        }

                        AcntCashTellerAdt.AcntCashTellerItem mAddData = mListAdapt.new AcntCashTellerItem(row.getString("dealdate"), row.getString("brief_cont")
                                , dr, cr, row.getString("co_name"), balance);
                        mArrList.add(mAddData);

                        // After each monthly total a cumulative row is added; for example, monthly
                        // debits of 100 and then 50 give cumulative rows of 100 and then 150.
                        // Carry-over amounts are not part of these sums.
                        if (brief.equals("[월     계]")) {
                           dsum2 += dr;
                           csum2 += cr;

                           AcntCashTellerAdt.AcntCashTellerItem mAddData2 = mListAdapt.new AcntCashTellerItem("", "[누     계]", dsum2, csum2,"", balance);
                           mArrList.add(mAddData2);

                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    }
                }
            }
            // Runs in both branches, so the progress dialog is always dismissed once the task
            // finishes.
            mListAdapt.notifyDataSetChanged();
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
        }
    }

    private TextWatcher txtEmpWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
	}; 
}
