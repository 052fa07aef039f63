/*
 * Writes audit rows for payment, receive, buy and sale records to server-side log tables through
 * WebUtil SQL calls. Each write method starts its own AsyncTask: the numbering query and insert
 * run in the background, then the listener, if set, gets the insert result and the caller's extra
 * array on the UI thread. The office and employee codes are read from MyApp at call time. part
 * goes straight into the part column, and the PART_ constants give its codes.
 */
package co.briberix.jego3s.log;

import android.os.AsyncTask;

import co.briberix.jego3s.MyApp;
import co.briberix.pub.util.WebUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WebLog {
	public static final String PART_BEFORE_EDIT = "0";
	public static final String PART_AFTER_EDIT = "1";
	public static final String PART_DELETE = "2";
	private MyApp m_myapp;
	
	/**
	 * Stays null with the one-argument constructor, in which case results are dropped.
	 */
	private OnResultListener m_listener;
	public interface OnResultListener {
		/**
		 * result is the string from WebUtil.getSqlExec, or null; resultData is the extra array
		 * handed to the write call, or null.
		 */
		public void OnResult(WebLog webLog, String result, Object[] resultData);
	}
	
	public WebLog(MyApp myapp, OnResultListener listener) {
		this.m_myapp = myapp;
		this.m_listener = listener;
	}
	
	public WebLog(MyApp myapp) {
		this.m_myapp = myapp;
	}
	
	/**
	 * Arguments reach execute in column order, so p[0] is part, p[2] the office code as a string,
	 * p[12] the employee code and p[13] extra; reordering the execute list or the columns shifts
	 * every value.
	 */
	public void writePaymentLog(String part, String paymentNo, String ccode, String amount, String dc, String fee, String type, String subcode, String dealListNo, String dealDate, String expireDate, Object[] extra) {
		new AsyncTask<Object, Void, Object[]>() {
			private WebLog m_webLog;
			// Anonymous classes cannot take constructor arguments, so init stores the outer WebLog
			// and returns the task for chaining into execute.
			public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
				this.m_webLog = webLog;
				return this;
			}
			
			@Override
			protected Object[] doInBackground(Object... p) {
				// The next number is the largest existing logno plus one, or 1 on an empty table
				// through IFNULL; with 41 as the current maximum the row gets 42.
				int logNo = WebUtil.getSqlResultInt("SELECT IFNULL(max(logno), 0)+1 logno FROM payment_log");
				// Thirteen placeholders take logNo and p[0] to p[11]; logtime is set by the server
				// as yymmdd then unpadded hour, minutes and seconds, so 9:05:07 ends in 90507; the
				// last placeholder takes p[12].
				String result = WebUtil.getSqlExec("INSERT INTO payment_log (logno, part, paymentno, ocode, ccode, amount, dc, fee, type, subcode, deallistno, dealdate, expiredate, logtime, regucode) VALUES("
					+ "?,?,?,?,?,?,?,?,?,?,?,?,?"
					+ ",DATE_FORMAT(now(), '%y%m%d%k%i%s')"
					+ ",?)",
					logNo, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11], p[12]);
				
				// extra is returned beside the result so the listener can match the reply to its
				// call.
				return new Object[] {result, p[13]};
			}
			
			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				
				if(m_listener != null) {
					// A null result becomes two nulls so the listener is still called.
					if (result == null) {
						result = new Object[] {null, null};
					}
					
					String param1 = (result[0] != null ? (String) result[0] : null);
					// A non-null extra must be an Object[] or this cast throws.
					Object[] param2 = (result[1] != null ? (Object[]) result[1] : null);
					m_listener.OnResult(m_webLog, param1, param2);
				}
			}
		}.init(this).execute(part, paymentNo, Integer.toString(m_myapp.getOfcCode()), ccode, amount, dc, fee, type, subcode, dealListNo, dealDate, expireDate, m_myapp.getEmpCode(), extra);
	}
	
	/**
	 * Same flow and parameter order as writePaymentLog, writing receiveNo to the receiveno column
	 * of receive_log.
	 */
	public void writeReceiveLog(String part, String receiveNo, String ccode, String amount, String dc, String fee, String type, String subcode, String dealListNo, String dealDate, String expireDate, Object[] extra) {
		new AsyncTask<Object, Void, Object[]>() {
			private WebLog m_webLog;
			public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
				this.m_webLog = webLog;
				return this;
			}
			
			@Override
			protected Object[] doInBackground(Object... p) {
				// Numbering is per table, so receive logs count independently of payment logs.
				int logNo = WebUtil.getSqlResultInt("SELECT IFNULL(max(logno), 0)+1 logno FROM receive_log");
				String result = WebUtil.getSqlExec("INSERT INTO receive_log (logno, part, receiveno, ocode, ccode, amount, dc, fee, type, subcode, deallistno, dealdate, expiredate, logtime, regucode) VALUES("
					+ "?,?,?,?,?,?,?,?,?,?,?,?,?"
					+ ",DATE_FORMAT(now(), '%y%m%d%k%i%s')"
					+ ",?)",
					logNo, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11], p[12]);
				
				return new Object[] {result, p[13]};
			}
			
			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				
				if(m_listener != null) {
					if (result == null) {
						result = new Object[] {null, null};
					}
					
					String param1 = (result[0] != null ? (String) result[0] : null);
					Object[] param2 = (result[1] != null ? (Object[]) result[1] : null);
					m_listener.OnResult(m_webLog, param1, param2);
				}
			}
		}.init(this).execute(part, receiveNo, Integer.toString(m_myapp.getOfcCode()), ccode, amount, dc, fee, type, subcode, dealListNo, dealDate, expireDate, m_myapp.getEmpCode(), extra);
	}

	/**
	 * Buy rows take one more value before extra: p[3] is subcode, stored in scode, p[13] the
	 * employee code and p[14] extra.
	 */
	public void writeBuyLog(String part, String buyNo, String subcode, String ccode, String pcode, String qnt, String price, String amount, String tax, String dc, String total, String dealdate, Object[] extra) {
		new AsyncTask<Object, Void, Object[]>() {
			private WebLog m_webLog;
			public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
				this.m_webLog = webLog;
				return this;
			}
			
			@Override
			protected Object[] doInBackground(Object... p) {
				int logNo = WebUtil.getSqlResultInt("SELECT IFNULL(max(logno), 0)+1 logno FROM buy_log");
				// Fourteen placeholders take logNo and p[0] to p[12], then regucode takes p[13].
				String result = WebUtil.getSqlExec("INSERT INTO buy_log (logno, part, buyno, ocode, scode, ccode, pcode, qnt, price, amount, tax, dc, total, dealdate, logtime, regucode) VALUES("
					+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?"
					+ ",DATE_FORMAT(now(), '%y%m%d%k%i%s')"
					+ ",?)",
					logNo, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11], p[12], p[13]);
				
				// Index 14 here, not 13, because of the extra scode column.
				return new Object[] {result, p[14]};
			}
			
			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				
				if(m_listener != null) {
					if (result == null) {
						result = new Object[] {null, null};
					}
					
					String param1 = (result[0] != null ? (String) result[0] : null);
					Object[] param2 = (result[1] != null ? (Object[]) result[1] : null);
					m_listener.OnResult(m_webLog, param1, param2);
				}
			}
		}.init(this).execute(part, buyNo, Integer.toString(m_myapp.getOfcCode()), subcode, ccode, pcode, qnt, price, amount, tax, dc, total, dealdate, m_myapp.getEmpCode(), extra);
	}
	
	/**
	 * Same layout as writeBuyLog, writing saleNo to the saleno column of sale_log.
	 */
	public void writeSaleLog(String part, String saleNo, String subcode, String ccode, String pcode, String qnt, String price, String amount, String tax, String dc, String total, String dealdate, Object[] extra) {
		new AsyncTask<Object, Void, Object[]>() {
			private WebLog m_webLog;
			public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
				this.m_webLog = webLog;
				return this;
			}
			
			@Override
			protected Object[] doInBackground(Object... p) {
				// sale_log keeps its own numbering, separate from buy_log.
				int logNo = WebUtil.getSqlResultInt("SELECT IFNULL(max(logno), 0)+1 logno FROM sale_log");
				String result = WebUtil.getSqlExec("INSERT INTO sale_log (logno, part, saleno, ocode, scode, ccode, pcode, qnt, price, amount, tax, dc, total, dealdate, logtime, regucode) VALUES("
					+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?"
					+ ",DATE_FORMAT(now(), '%y%m%d%k%i%s')"
					+ ",?)",
					logNo, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11], p[12], p[13]);
				
				return new Object[] {result, p[14]};
			}
			
			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				
				if(m_listener != null) {
					if (result == null) {
						result = new Object[] {null, null};
					}
					
					String param1 = (result[0] != null ? (String) result[0] : null);
					Object[] param2 = (result[1] != null ? (Object[]) result[1] : null);
					m_listener.OnResult(m_webLog, param1, param2);
				}
			}
		}.init(this).execute(part, saleNo, Integer.toString(m_myapp.getOfcCode()), subcode, ccode, pcode, qnt, price, amount, tax, dc, total, dealdate, m_myapp.getEmpCode(), extra);
	}
	
	/**
	 * Formats the device clock as yyMMddHHmm, so unlike the server-side logtime it has a
	 * zero-padded hour and no seconds.
	 */
	private synchronized String getCurrentTime() {
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyMMddHHmm");
		return sdfNow.format(date);
	}
}
