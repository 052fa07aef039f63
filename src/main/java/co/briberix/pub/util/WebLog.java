/*
 * Builds INSERT statements for four log tables (payment_log, receive_log, buy_log and sale_log)
 * from caller strings plus values read from MyApp, and runs each one on an AsyncTask. Each
 * write*Log method packs its parameters into an Object array and starts an anonymous task. The
 * task's doInBackground reads that array by index, builds the SQL text and passes it to
 * WebUtil.getSqlExec; onPostExecute then hands the returned string and the caller's own args array
 * to the optional listener. The part code decides whether logno leads the column list, and MyApp's
 * db version decides whether slip_data_created is appended.
 */
package co.briberix.pub.util;

import android.os.AsyncTask;

import co.briberix.jego3s.MyApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WebLog {
	/**
	 * Part codes are parsed with Integer.parseInt; "0" and "2" insert without a logno column,
	 * while any other value, such as "1", puts logno first.
	 */
	public final static String PART_BEFORE_EDIT = "0";
	public final static String PART_AFTER_EDIT = "1";
	public final static String PART_DELETE = "2";
	
	private MyApp m_myapp;
	/**
	 * Stays null when the one-argument constructor is used; onPostExecute then drops the result.
	 */
	private OnResultListener m_listener;
	
	public interface OnResultListener {
		/**
		 * sql is the getSqlExec return cast to String, or null; args is the array the caller gave
		 * to the write*Log call, passed back untouched.
		 */
		void OnResult(WebLog request, String sql, Object[] args);
	}
	
	public WebLog(MyApp myapp, OnResultListener listener) {
		m_myapp = myapp;
		m_listener = listener;
	}
	
	public WebLog(MyApp myapp) {
		m_myapp = myapp;
	}
	
	/**
	 * Writes one payment_log row; the named parameters are copied into args2 by the fixed index
	 * layout below, and the insert runs off the calling thread.
	 */
	public void writePaymentLog(String part, int nidx, String ccode, String amount, String dc, String fee, 
			String dealType, String subCode, String dealIdx, String dealDate, String expireDate, String subMemo, 
			String savePoint, String usePoint, String remarks, String total, String pc_name, String pc_mac, 
			String pc_ip, String logno, String slip_data_created, final Object[] args)
	{
		// init returns this, so the anonymous task can be given the WebLog reference in the same
		// expression that creates it.
		AsyncTask<Object, Void, Object[]> task = new AsyncTask<Object, Void, Object[]>() {
			private WebLog m_webLog;
			public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
				m_webLog = webLog;
				return this;
			}
			
			@Override
			protected Object[] doInBackground(Object... args) {
				String sql="";
				// A null or non-numeric part throws NumberFormatException here, inside the
				// background step.
				if(Integer.parseInt((String)args[0]) == 0 || Integer.parseInt((String)args[0]) == 2){
					sql = "INSERT INTO payment_log";
					sql += " (part, nidx, ";
					sql += " ocode, dealdate, ccode, dealtype, amount, dc, total, fee,  ";
					sql += " `savepoint`, usepoint, subcode, submemo,  ";
					sql += " card_code, bankbook_code, expiredate, charge_code, remarks,  ";
					sql += " dealidx, gcode, input_type,  ";
					sql += " pc_mac, pc_ip, pc_name, app_ver, app_code,  ";
					sql += " data_created, data_creator ";
				} else {
					sql = "INSERT INTO payment_log";
					sql += " (logno, part, nidx, ";
					sql += " ocode, dealdate, ccode, dealtype, amount, dc, total, fee,  ";
					sql += " `savepoint`, usepoint, subcode, submemo,  ";
					sql += " card_code, bankbook_code, expiredate, charge_code, remarks,  ";
					sql += " dealidx, gcode, input_type,  ";
					sql += " pc_mac, pc_ip, pc_name, app_ver, app_code,  ";
					sql += " data_created, data_creator ";  
				}
				// The column is added only when getDbVersion() exceeds 67; the matching value
				// further down uses the same test, so the column and value counts stay equal.
				if (m_myapp.getDbVersion() > 67) 
					sql += ", slip_data_created"; 
				sql += ") VALUES (";
				// only parts other than 0 and 2 carry a logno
				if (Integer.parseInt((String)args[0]) == 0 || Integer.parseInt((String)args[0]) == 2)
					sql += args[0];
				else
					sql += args[23] + ", "+args[0];
				// nidx and ocode (args[2], the office code turned into text) are appended bare,
				// without quotes.
				sql += ", "+args[1];
				sql += ", "+args[2];
				// An empty dealDate becomes SQL null; any other value is quoted, and a null
				// dealDate becomes the quoted text 'null' because escapeSqlString goes through
				// String.valueOf.
				sql += ( "".equals(args[10]) )?", null":", '"+escapeSqlString(args[10])+"'"; 
				// Values are written in column-list order, not args order: ccode here, then
				// dealtype from args[7] unquoted, then amount, dc, total from args[16], fee,
				// savepoint and usepoint.
				sql += ", "+sqlValue(args[3]); 
				sql += ", "+args[7];
				sql += ", "+sqlValue(args[4]);
				sql += ", "+sqlValue(args[5]);
				sql += ", "+sqlValue(args[16]);
				sql += ", "+sqlValue(args[6]);
				sql += ", "+sqlValue(args[13]);
				sql += ", "+sqlValue(args[14]);
				// subcode and submemo are always quoted, even when empty.
				sql += ", '"+escapeSqlString(args[8])+"'";
				sql += ", '"+escapeSqlString(args[12])+"'";
				// dealType picks where subCode goes as well: "1" writes it bare into card_code and
				// null into bankbook_code, "2" does the reverse, and any other type leaves both
				// null.
				if (Integer.parseInt((String)args[7]) == 1)
					sql += ", "+args[8];	
				else
					sql += ", null";
				if (Integer.parseInt((String)args[7]) == 2)
					sql += ", "+args[8];	
				else
					sql += ", null";
				sql += ( "".equals(args[11]) )?", null":", '"+escapeSqlString(args[11])+"'";
				// charge_code receives args[20], the employee code, which is also written as
				// data_creator below.
				sql += ", "+args[20];
				sql += ", '"+escapeSqlString(args[15])+"'";
				// An empty dealIdx gives SQL null; otherwise it is appended bare.
				sql += ( (String)args[9]=="" || ((String)args[9]).equals("") )?", null": ", "+args[9];
				// gcode is always 0 and input_type always 61, written as numeric literals.
				sql += ", 0";
				sql += ", 61";
				// The values follow the column order pc_mac, pc_ip, pc_name, so they come from
				// args[18], args[19] and args[17].
				sql += ", '"+escapeSqlString(args[18])+"'";
				sql += ", '"+escapeSqlString(args[19])+"'"; // IP
				sql += ", '"+escapeSqlString(args[17])+"'"; // PC명
				sql += ", '"+escapeSqlString(args[22])+"'"; // App 버전
				// app_code is the fixed text "090" appended without quotes, so SQL reads it as a
				// number.
				sql += ", "+args[21];
				// data_created takes the database server's clock, not the device's.
				sql += ", now() ";
				sql += ", "+args[20];
				// slip_data_created comes from the enclosing method's parameter, not from args.
				if (m_myapp.getDbVersion() > 67)
					sql += ", '"+escapeSqlString(slip_data_created)+"'"; 
				sql += " )";
				
				// Slot 0 holds the execution result and slot 1 holds the caller's args, which
				// onPostExecute unpacks.
				return new Object[] { WebUtil.getSqlExec(sql), args[24] };
			}
			
			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if(m_listener!=null) {
					Object[] result_args = null;
					// A null result is replaced with a pair of nulls, so the listener still gets
					// called, with null sql and null args.
					if(result==null)
						result = new Object[] { null, result_args };
					String sql = result[0]!=null?(String)result[0]:null;
					result_args = result[1]!=null?(Object[])result[1]:result_args;
					m_listener.OnResult(m_webLog, sql, result_args);
				}
			}
		}.init(this);
		
		// Layout: 0 part, 1 nidx, 2 office code, 3 to 19 caller fields, 20 employee code, 21 app
		// code, 22 app version, 23 logno, 24 caller args; doInBackground depends on these exact
		// slots.
		Object[] args2 = new Object[25];
		args2[0] = part;
		args2[1] = nidx;
		args2[2] = Integer.toString(m_myapp.getOfcCode());
		args2[3] = ccode;
		args2[4] = amount;
		args2[5] = dc;
		args2[6] = fee;
		args2[7] = dealType;
		args2[8] = subCode;
		args2[9] = dealIdx;
		args2[10] = dealDate;
		args2[11] = expireDate;
		args2[12] = subMemo;
		args2[13] = savePoint;
		args2[14] = usePoint;
		args2[15] = remarks;
		args2[16] = total;
		args2[17] = pc_name;
		args2[18] = pc_mac;
		args2[19] = pc_ip;
		// The employee code is read now, on the calling thread, not when the task runs.
		args2[20] = m_myapp.getEmpCode();
		args2[21] = "090";	
		args2[22] = m_myapp.getAppVer();	
		args2[23] = logno;
		args2[24] = args;
		
		// An AsyncTask can be executed only once, so each call builds a new task.
		task.execute(args2);
	}
	 
	/**
	 * Same index layout and SQL shape as writePaymentLog, but the row goes into receive_log.
	 */
	public void writeReceiveLog(String part, int nidx, String ccode, String amount, String dc, String fee, 
			String dealType, String subCode, String dealIdx, String dealDate, String expireDate, String subMemo, 
			String savePoint, String usePoint, String remarks, String total, String pc_name, String pc_mac, 
			String pc_ip, String logno, String slip_data_created, final Object[] args)
	{
		AsyncTask<Object, Void, Object[]> task = new AsyncTask<Object, Void, Object[]>() {
			private WebLog m_webLog;
			public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
				m_webLog = webLog;
				return this;
			}
			
			@Override
			protected Object[] doInBackground(Object... args) {
				String sql="";
				if(Integer.parseInt((String)args[0]) == 0 || Integer.parseInt((String)args[0]) == 2){
					sql = "INSERT INTO receive_log";
					sql += " (part, nidx, ";
					sql += " ocode, dealdate, ccode, dealtype, amount, dc, total, fee,  ";
					sql += " `savepoint`, usepoint, subcode, submemo,  ";
					sql += " card_code, bankbook_code, expiredate, charge_code, remarks,  ";
					sql += " dealidx, gcode, input_type,  ";
					sql += " pc_mac, pc_ip, pc_name, app_ver, app_code,  ";
					sql += " data_created, data_creator ";
				} else {
					sql = "INSERT INTO receive_log";
					sql += " (logno, part, nidx, ";
					sql += " ocode, dealdate, ccode, dealtype, amount, dc, total, fee,  ";
					sql += " `savepoint`, usepoint, subcode, submemo,  ";
					sql += " card_code, bankbook_code, expiredate, charge_code, remarks,  ";
					sql += " dealidx, gcode, input_type,  ";
					sql += " pc_mac, pc_ip, pc_name, app_ver, app_code,  ";
					sql += " data_created, data_creator ";
				}
				if (m_myapp.getDbVersion()>67) 
					sql += ", slip_data_created"; 
				sql += ") VALUES (";
				// only parts other than 0 and 2 carry a logno
				if (Integer.parseInt((String)args[0]) == 0 || Integer.parseInt((String)args[0]) == 2)
					sql += args[0];
				else
					sql += args[23] + ", "+args[0];
				sql += ", "+args[1];
				sql += ", "+args[2];
				sql += ( "".equals(args[10]) )?", null":", '"+escapeSqlString(args[10])+"'"; 
				sql += ", "+sqlValue(args[3]); 
				sql += ", "+args[7];
				sql += ", "+sqlValue(args[4]);
				sql += ", "+sqlValue(args[5]);
				sql += ", "+sqlValue(args[16]);
				sql += ", "+sqlValue(args[6]);
				sql += ", "+sqlValue(args[13]);
				sql += ", "+sqlValue(args[14]);
				sql += ", '"+escapeSqlString(args[8])+"'";
				sql += ", '"+escapeSqlString(args[12])+"'";
				// dealType is parsed again here; a non-numeric value throws in the background
				// step.
				if (Integer.parseInt((String)args[7]) == 1)
					sql += ", "+args[8];	
				else
					sql += ", null";
				if (Integer.parseInt((String)args[7]) == 2)
					sql += ", "+args[8];	
				else
					sql += ", null";
				sql += ( "".equals(args[11]) )?", null":", '"+escapeSqlString(args[11])+"'";
				sql += ", "+args[20];
				sql += ", '"+escapeSqlString(args[15])+"'";
				// Empty dealIdx becomes null; otherwise it goes in bare.
				sql += ( (String)args[9]=="" || ((String)args[9]).equals("") )?", null": ", "+args[9];
				sql += ", 0";
				sql += ", 61";
				sql += ", '"+escapeSqlString(args[18])+"'";
				sql += ", '"+escapeSqlString(args[19])+"'"; // IP
				sql += ", '"+escapeSqlString(args[17])+"'"; // PC명
				sql += ", '"+escapeSqlString(args[22])+"'"; // App 버전
				sql += ", "+args[21];
				sql += ", now() ";
				sql += ", "+args[20];
				if (m_myapp.getDbVersion()>67)
					sql += ", '"+escapeSqlString(slip_data_created)+"'";
				sql += " )";
				
				// The caller's args come from slot 24 of this layout.
				return new Object[] { WebUtil.getSqlExec(sql), args[24] };
			}
			
			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if(m_listener!=null) {
					Object[] result_args = null;
					if(result==null)
						result = new Object[] { null, result_args };
					String sql = result[0]!=null?(String)result[0]:null;
					result_args = result[1]!=null?(Object[])result[1]:result_args;
					m_listener.OnResult(m_webLog, sql, result_args);
				}
			}
		}.init(this);
		
		Object[] args2 = new Object[25];
		args2[0] = part;
		args2[1] = nidx;
		args2[2] = Integer.toString(m_myapp.getOfcCode());
		args2[3] = ccode;
		args2[4] = amount;
		args2[5] = dc;
		args2[6] = fee;
		args2[7] = dealType;
		args2[8] = subCode;
		args2[9] = dealIdx;
		args2[10] = dealDate;
		args2[11] = expireDate;
		args2[12] = subMemo;
		args2[13] = savePoint;
		args2[14] = usePoint;
		args2[15] = remarks;
		args2[16] = total;
		args2[17] = pc_name;
		args2[18] = pc_mac;
		args2[19] = pc_ip;
		args2[20] = m_myapp.getEmpCode();
		args2[21] = "090";	
		args2[22] = m_myapp.getAppVer();	
		args2[23] = logno;	
		args2[24] = args;
		
		task.execute(args2);
	}

	/**
	 * Writes one buy_log row per item line; the layout is shorter than the payment one, with 22
	 * slots and logno at 20.
	 */
	public void writeBuyLog(String part, String m_idx, String seq, String scode, String ccode, String pcode, String qty,
			String price, String sup_amt, String vat, String dc, String tot_amt, String dealdate, 
			String pc_name, String pc_mac, String pc_ip, String logno, String slip_data_created, final Object[] args){
		AsyncTask<Object, Void, Object[]> task = new AsyncTask<Object, Void, Object[]>() {
			private WebLog m_webLog;
			public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
				m_webLog = webLog;
				return this;
			}
			
			@Override
			protected Object[] doInBackground(Object... args) {
				String sql="";
				if(Integer.parseInt((String)args[0]) == 0 || Integer.parseInt((String)args[0]) == 2){
					sql = "INSERT INTO buy_log (";
					sql += "part, midx, ";
					sql += " seq, dealdate, ocode, scode, ccode, pcode, qty,  ";
					sql += " price, sup_amt, vat, dc, tot_amt, pc_mac, pc_ip, pc_name, app_ver, app_code,";
					sql += " data_created, data_creator ";
				} else {
					sql = "INSERT INTO buy_log (";
					sql += "logno, part, midx, ";
					sql += " seq, dealdate, ocode, scode, ccode, pcode, qty,  ";
					sql += " price, sup_amt, vat, dc, tot_amt, pc_mac, pc_ip, pc_name, app_ver, app_code,";
					sql += " data_created, data_creator ";
				}
				if (m_myapp.getDbVersion()>67) 
					sql += ", slip_data_created"; 
				sql += ") VALUES (";
				// only parts other than 0 and 2 carry a logno
				if (Integer.parseInt((String)args[0]) == 0 || Integer.parseInt((String)args[0]) == 2)
					sql += args[0];
				else 
					sql += args[20] + ", "+args[0];
				// midx and seq go through sqlValue, so a null becomes SQL null and any other value
				// is quoted.
				sql += ", "+sqlValue(args[1]);
				sql += ", "+sqlValue(args[2]);
				// dealdate comes from args[13] and is placed right after seq, matching the column
				// list.
				sql += ( "".equals(args[13]) )?", null":", '"+escapeSqlString(args[13])+"'"; 
				// ocode is the office code, appended bare.
				sql += ", "+args[3]; 
				sql += ", "+sqlValue(args[4]);
				sql += ", "+sqlValue(args[5]);
				sql += ", "+sqlValue(args[6]);
				sql += ", "+sqlValue(args[7]);
				sql += ", "+sqlValue(args[8]);
				sql += ", "+sqlValue(args[9]);
				sql += ", "+sqlValue(args[10]);
				sql += ", "+sqlValue(args[11]);
				sql += ", "+sqlValue(args[12]);
				// pc_mac, pc_ip and pc_name come from args[15], args[16] and args[14], to follow
				// the column order.
				sql += ", '"+escapeSqlString(args[15])+"'";
				sql += ", '"+escapeSqlString(args[16])+"'";
				sql += ", '"+escapeSqlString(args[14])+"'";
				sql += ", '"+escapeSqlString(args[19])+"'"; // App 버전
				// app_code "090" goes in unquoted, and data_creator gets args[17], the employee
				// code.
				sql += ", "+args[18];
				sql += ", now() ";
				sql += ", "+args[17];
				if (m_myapp.getDbVersion()>67)
					sql += ", '"+escapeSqlString(slip_data_created)+"'";
				sql += " )";
				
				// Slot 21 carries the caller's args back to onPostExecute.
				return new Object[] { WebUtil.getSqlExec(sql), args[21] };
			}
			
			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if(m_listener!=null) {
					Object[] result_args = null;
					if(result==null)
						result = new Object[] { null, result_args };
					String sql = result[0]!=null?(String)result[0]:null;
					result_args = result[1]!=null?(Object[])result[1]:result_args;
					m_listener.OnResult(m_webLog, sql, result_args);
				}
			}
		}.init(this);
		// Layout: 0 part, 1 midx, 2 seq, 3 office code, 4 to 16 caller fields, 17 employee code,
		// 18 app code, 19 app version, 20 logno, 21 caller args.
		Object[] args2 = new Object[22];
		args2[0] = part;
		args2[1] = m_idx;
		args2[2] = seq;
		args2[3] = Integer.toString(m_myapp.getOfcCode());
		args2[4] = scode;
		args2[5] = ccode;
		args2[6] = pcode;
		args2[7] = qty;
		args2[8] = price;
		args2[9] = sup_amt;
		args2[10] = vat;
		args2[11] = dc;
		args2[12] = tot_amt;
		args2[13] = dealdate;
		args2[14] = pc_name;
		args2[15] = pc_mac;
		args2[16] = pc_ip;
		args2[17] = m_myapp.getEmpCode();
		args2[18] = "090";	
		args2[19] = m_myapp.getAppVer();	
		args2[20] = logno;
		args2[21] = args;
		
		task.execute(args2);
	}
	
	/**
	 * Same as writeBuyLog, with the same 22-slot layout, but the row goes into sale_log.
	 */
	public void writeSaleLog(String part, String m_idx, String seq, String scode, String ccode, String pcode, String qty,
			String price, String sup_amt, String vat, String dc, String tot_amt, String dealdate, 
			String pc_name, String pc_mac, String pc_ip, String logno, String slip_data_created, final Object[] args){
		AsyncTask<Object, Void, Object[]> task = new AsyncTask<Object, Void, Object[]>() {
			private WebLog m_webLog;
			public AsyncTask<Object, Void, Object[]> init(WebLog webLog) {
				m_webLog = webLog;
				return this;
			}
			
			@Override
			protected Object[] doInBackground(Object... args) {
				String sql="";
				// Parts "0" and "2" leave logno out; other parts put args[20] first.
				if(Integer.parseInt((String)args[0]) == 0 || Integer.parseInt((String)args[0]) == 2){
					sql = "INSERT INTO sale_log (";
					sql += "part, midx, ";
					sql += " seq, dealdate, ocode, scode, ccode, pcode, qty,  ";
					sql += " price, sup_amt, vat, dc, tot_amt, pc_mac, pc_ip, pc_name, app_ver, app_code,";
					sql += " data_created, data_creator ";
				} else {
					sql = "INSERT INTO sale_log (";
					sql += "logno, part, midx, ";
					sql += " seq, dealdate, ocode, scode, ccode, pcode, qty,  ";
					sql += " price, sup_amt, vat, dc, tot_amt, pc_mac, pc_ip, pc_name, app_ver, app_code,";
					sql += " data_created, data_creator ";
				}
				if (m_myapp.getDbVersion()>67) 
					sql += ", slip_data_created"; 
				sql += ") VALUES (";
				// only parts other than 0 and 2 carry a logno
				if (Integer.parseInt((String)args[0]) == 0 || Integer.parseInt((String)args[0]) == 2)
					sql += args[0];
				else 
					sql += args[20] + ", "+args[0];
				sql += ", "+sqlValue(args[1]);
				sql += ", "+sqlValue(args[2]);
				sql += ( "".equals(args[13]) )?", null":", '"+escapeSqlString(args[13])+"'"; 
				// scode through tot_amt (args[4] to args[12]) are each quoted through sqlValue.
				sql += ", "+args[3]; 
				sql += ", "+sqlValue(args[4]);
				sql += ", "+sqlValue(args[5]);
				sql += ", "+sqlValue(args[6]);
				sql += ", "+sqlValue(args[7]);
				sql += ", "+sqlValue(args[8]);
				sql += ", "+sqlValue(args[9]);
				sql += ", "+sqlValue(args[10]);
				sql += ", "+sqlValue(args[11]);
				sql += ", "+sqlValue(args[12]);
				sql += ", '"+escapeSqlString(args[15])+"'";
				sql += ", '"+escapeSqlString(args[16])+"'";
				sql += ", '"+escapeSqlString(args[14])+"'";
				sql += ", '"+escapeSqlString(args[19])+"'"; // App 버전
				sql += ", "+args[18];
				sql += ", now() ";
				sql += ", "+args[17];
				if (m_myapp.getDbVersion()>67)
					sql += ", '"+escapeSqlString(slip_data_created)+"'";
				sql += " )";
				
				return new Object[] { WebUtil.getSqlExec(sql), args[21] };
			}
			
			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if(m_listener!=null) {
					Object[] result_args = null;
					if(result==null)
						result = new Object[] { null, result_args };
					String sql = result[0]!=null?(String)result[0]:null;
					result_args = result[1]!=null?(Object[])result[1]:result_args;
					m_listener.OnResult(m_webLog, sql, result_args);
				}
			}
		}.init(this);
		// This must stay in step with the indices read in doInBackground above.
		Object[] args2 = new Object[22];
		args2[0] = part;
		args2[1] = m_idx;
		args2[2] = seq;
		args2[3] = Integer.toString(m_myapp.getOfcCode());
		args2[4] = scode;
		args2[5] = ccode;
		args2[6] = pcode;
		args2[7] = qty;
		args2[8] = price;
		args2[9] = sup_amt;
		args2[10] = vat;
		args2[11] = dc;
		args2[12] = tot_amt;
		args2[13] = dealdate;
		args2[14] = pc_name;
		args2[15] = pc_mac;
		args2[16] = pc_ip;
		args2[17] = m_myapp.getEmpCode();
		args2[18] = "090";	
		args2[19] = m_myapp.getAppVer();	
		args2[20] = logno;
		args2[21] = args;
		
		task.execute(args2);
	}
	
	
	/**
	 * Doubles backslashes and single quotes so the value can sit inside '...'; for example a'b\c
	 * becomes a''b\\c, and null becomes the text null.
	 */
	private static String escapeSqlString(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Unlike escapeSqlString, a null here yields the bare SQL keyword null, not a quoted string.
	 */
	private static String sqlValue(Object value) {
		return value == null ? "null" : "'" + escapeSqlString(value) + "'";
	}
	
	/**
	 * Returns ten digits, two each for year, month, day, hour and minute, with no seconds; a new
	 * formatter is made on every call.
	 */
	private synchronized String getCurrentTime() {
		long time_value = System.currentTimeMillis();
		Date dayTime = new Date(time_value);
		SimpleDateFormat time_format = new SimpleDateFormat("yyMMddHHmm");
		String currentTimeStr = time_format.format(dayTime);
		
		return currentTimeStr;
	}

	/**
	 * Reads data_created for one row of table_name, keyed by midx or nidx, through
	 * WebUtil.getSqlResultString.
	 */
	private String getSlipdatacreated (String nidx, String table_name){
		String field_name = "";
		String sql = "";
		// Any table name containing "_m", such as sale_m, is keyed by midx; every other name uses
		// nidx.
		if (table_name.contains("_m")){
			field_name = "midx";
			// nidx is placed unquoted after "=", so it must be text that SQL reads as a number.
			sql = "SELECT data_created FROM "+table_name+" WHERE "+field_name+" = "+nidx;
		} else {
			field_name = "nidx";
			sql = "SELECT data_created FROM "+table_name+" WHERE "+field_name+" = "+nidx;
		}
		String data_created = WebUtil.getSqlResultString(sql);
		
		return data_created; 
			
	}
}
