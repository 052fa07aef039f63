/*
 * Holds one customer record as public fields, carries it between Android components through
 * Parcel, and reads or refreshes it from the customers table. It reads by building SQL strings and
 * passing them to WebUtil. The Parcel constructor and writeToParcel must handle the fields in the
 * same order and with the same types. Balances live in curn_baln_buy and curn_baln_sale: loadData
 * and refreshBaln overwrite them, getBaln reads them, and getPreBaln computes a dated balance
 * without touching any field. Each query built from a code value runs it through escapeSql before
 * quoting it into the SQL.
 */
package co.briberix.jego3s.tbl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import co.briberix.jego3s.MyApp;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TblCust implements Parcelable{
	
	/**
	 * Key used in the WHERE clause of loadData(boolean), refreshBaln and getPreBaln, so it must be
	 * set before any of them is called; loadData fills it from the result only while it is still
	 * null.
	 */
	public String code;
	/**
	 * Filled by createNewCode from the sequence helper, or by loadData when still null.
	 */
	public String code1;
	public String code2;
	public int part;
	public String compname;
	public String compalias;
	public String ceoname;
	public String status;//업태
	public String item;//종목
	public String email;
	
	public String compsn;
	public String addr1;
	public String addr2;
	public String telno;
	public int taxmode;
	public int salePriceNo;//기본판매가
	public int buyPriceNo;//기본매입가
	public double curn_baln_buy;
	public double curn_baln_sale;
	public double sale_dc;//매출에누리
	public String charge;//담당자
	public String mobile;
	public String bigo;
	public String note;
	public int salestop;
	public String fax;
	public String taxChargeEmail;
	public String taxChargeName;
	public String taxChargeHpno;
	public double limitbaln;// 매출한도
	public String etaxcharge;//전자세금계산서 메일
	public double saleDcrate;
	public double buyDcrate;
	public double pt_card;
	public double pt_cash;
	public int pt_index;
	public double cur_pt;	
	public String bcnccode;// 구매자-전자세금계산서 사용자Id
	public String etaxhp;
	 
	private MyApp myapp;

	/**
	 * Length argument handed to SqlFunc.getNextSEQPart when createNewCode generates code1.
	 */
	private final int CODE_LEN = 6;
	
	//********* List 등에서 거래처를 찾을 때 사용
	public static final int FIND_ALIAS = 0;//별명
	public static final int FIND_CODE = 1;//시스템코드(6자리)
	public static final int FIND_CODE2 = 2;//사용자 정의코드
	public static final int FIND_CEO = 3;//대표자
	public static final int FIND_TEL = 4;//전화번호
	public static final int FIND_SALESTOP = 6;
	public static final int FIND_GROUP = 5;
	public static final int FIND_NAME = 6;
	
	public TblCust() {
		
	}
	
	/** 크리에이터 - 외부에서 Parcel 을 통해 Parcelable 클래스를 생성할때 사용된다. */
	public static final Parcelable.Creator<TblCust> CREATOR = new Parcelable.Creator<TblCust>() {
	    // Parcel 로부터 TblCust  생성한다.
	    @Override
	    public TblCust createFromParcel(Parcel in) {
	    	// Delegates to the Parcel constructor, so the read order there decides how a parcelled
	    	// customer is rebuilt.
	    	TblCust entity = new TblCust(in);
	        return entity;
	    }

	    // 사이즈가 n인 TblCust  배열을 생성한다.
	    @Override
	    public TblCust[] newArray(int size) {
	        return new TblCust[size];
	    }
	};
	
	/**
	 * Reads values in exactly the order and types writeToParcel writes them; a Parcel carries no
	 * field names, so a field added to only one side, or moved, shifts every later value into the
	 * wrong field.
	 */
	public TblCust(Parcel in){
		this();
		
		code = in.readString();
		code1 = in.readString();
		code2 = in.readString();
		part = in.readInt();
		compname = in.readString();
		compalias = in.readString();
		
		ceoname = in.readString();
		status = in.readString() ;
		item = in.readString();
		email = in.readString();
		compsn = in.readString();
		addr1 = in.readString();
		addr2 = in.readString();
		telno = in.readString() ;
		taxmode = in.readInt();
		salePriceNo = in.readInt();
		buyPriceNo = in.readInt();
		
		curn_baln_buy = in.readDouble();
		curn_baln_sale = in.readDouble();
		sale_dc = in.readDouble();
		charge = in.readString();
		mobile = in.readString();
		bigo = in.readString();
		note = in.readString();
		salestop = in.readInt();
		fax = in.readString();
		taxChargeEmail = in.readString();
		
		taxChargeName = in.readString();
		taxChargeHpno = in.readString();
		limitbaln = in.readDouble();
		etaxcharge = in.readString();
		saleDcrate = in.readDouble();
		buyDcrate = in.readDouble();
		pt_card = in.readDouble();
		pt_cash = in.readDouble();
		pt_index = in.readInt();
		
		cur_pt = in.readDouble();
		bcnccode = in.readString();
		etaxhp = in.readString();
	}//---- TblCust(Parcel in)
	

	@Override
	public int describeContents() {
		return 0;
	}

	/** Parcel 에 필드를 기록한다. 순서는 TblCust(Parcel) 과 같아야 한다. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Write order must match the reads in TblCust(Parcel) one for one, including the
		// int/double/String type of each slot.
		dest.writeString(code);
		dest.writeString(code1);
		dest.writeString(code2);
		
		dest.writeInt(part);
		dest.writeString(compname);
		dest.writeString(compalias);
		dest.writeString(ceoname);

		dest.writeString(status);
		dest.writeString(item);
		dest.writeString(email);
		dest.writeString(compsn);
		dest.writeString(addr1);
		dest.writeString(addr2);
		
		dest.writeString(telno);
		dest.writeInt(taxmode);
		dest.writeInt(salePriceNo);
		dest.writeInt(buyPriceNo);
		dest.writeDouble(curn_baln_buy);
		dest.writeDouble(curn_baln_sale);
		
		dest.writeDouble(sale_dc);
		dest.writeString(charge);
		dest.writeString(mobile);
		dest.writeString(bigo);
		dest.writeString(note);
		dest.writeInt(salestop);
		
		dest.writeString(fax);
		dest.writeString(taxChargeEmail);
		dest.writeString(taxChargeName);
		dest.writeString(taxChargeHpno);
		dest.writeDouble(limitbaln);
		dest.writeString(etaxcharge);
		

		dest.writeDouble(saleDcrate);
		dest.writeDouble(buyDcrate);
		dest.writeDouble(pt_card);
		dest.writeDouble(pt_cash);
		dest.writeInt(pt_index);
		
		dest.writeDouble(cur_pt);		
		dest.writeString(bcnccode);
		dest.writeString(etaxhp);
		
	}

	/**
	 * Appends addr2 after a single space only when it has non-blank text, e.g. "Main St" + "  "
	 * gives "Main St" and "Main St" + "101" gives "Main St 101"; addr2 must be non-null because
	 * trim is called on it.
	 */
	public String getFullAddr() {
		String rtn;
		
		rtn = addr1;
		if(!TextUtils.isEmpty(addr2.trim())) rtn = rtn + " " + addr2;
		return rtn;
	}

	/**
	 * @param inout 0=매입 잔액, 1=매출 잔액, 2=매출-매입
	 */
	public double getBaln(int inout) {
		double rtn;
		
		// Starts at 0 so an inout outside 0 to 2 returns 0; e.g. buy 300 and sale 1000 give 300,
		// 1000 and 700 for inout 0, 1 and 2.
		rtn = 0;
		switch(inout){
		case 0:
			rtn = curn_baln_buy;
			break;
		case 1:
			rtn = curn_baln_sale;
			break;
		case 2:
			rtn = curn_baln_sale - curn_baln_buy;
			break;
		}		
		return rtn;
	}

	/**
	 * 현재 미수금을 webDB 로 부터 읽어서 설정
	 * @param inout
	 */
	public boolean refreshBaln(int inout) {
		String where;
		JSONObject rtnjob;
		String str_field;
		
		// Default selects both columns, so any inout other than 0 or 1 refreshes both balances.
		str_field = "select cur_arrear,cur_recvbl";
		switch (inout) {
		case 0:
			str_field = "select cur_arrear";
			break;
		case 1:
			str_field = "select cur_recvbl";
			break;
		}		
		where = str_field + " from customers where code='" + escapeSql(code) + "'";
		rtnjob = WebUtil.getJSObjectSQL(where);
		// A null result means the query failed; both balance fields keep their previous values.
		if(rtnjob == null){
			Log.e("applog", "refreshBaln(): 미수금 정보 쿼리실패!");
			return false;
		}
		
		try {
			// inout 1 skips the buy side and inout 0 skips the sale side; a column absent from the
			// result also leaves its field as it was, so a false return can follow a partial
			// update.
			if(inout != 1 && rtnjob.has("cur_arrear")){
				curn_baln_buy = rtnjob.getDouble("cur_arrear");
			}
			if(inout != 0 && rtnjob.has("cur_recvbl")){
				curn_baln_sale = rtnjob.getDouble("cur_recvbl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	/**
	 * 거래처코드(code1) 신규 번호를 생성하여 설정
	 * @param prefix
	 * @return 생성 성공 여부
	 */
	public boolean createNewCode(String prefix) {
		String rtn=""; 
		
		// An empty or null result means no code was produced; code1 is then left untouched and
		// false is returned.
		rtn = SqlFunc.getNextSEQPart("customers", "code1", CODE_LEN, prefix, ""); 
		if(TextUtils.isEmpty(rtn)){
			return false;
		}
		
		code1 = rtn;
		return true;
	}


	/**
	 * Selects a base column list, and with isSetCode adds alias, business type, status, item,
	 * email and tax-contact columns; tradestop_yn is aliased to salestop because loadData(String)
	 * reads that key.
	 */
	public boolean loadData(boolean isSetCode) {//코드가 지정되어 있어야 한다
		String where;
		
		where="SELECT code1,"
			+ "comp_name, ceo_name, comp_sn, vattype, addr_m, addr_d, telno, sale_price_no,"
			+ "buy_price_no, cur_arrear, cur_recvbl, sale_dcrate, buy_dcrate, charge_code, hpno,"
			+ " remarks, `memo`, tradestop_yn salestop, faxno, limit_amt, limit_amt_off_yn, tax_charge_email ";
		if(isSetCode){
			where += ", comp_alias, biztype, biz_status, biz_item, email";
			where += ", tax_charge_name, tax_charge_hpno ,tax_charge_email";
		}
		where += " FROM customers WHERE code='" + escapeSql(code) + "'";
		
		return loadData(where);
	}
	/**
	 * Runs any given query and copies only the keys present in the result, so fields not selected
	 * keep their old values; a JSONException stops partway with earlier fields already changed and
	 * returns false.
	 */
	public boolean loadData(String query) {
		JSONObject jso=null;
		
		jso = WebUtil.getJSObjectSQL(query);
		if(jso == null){
			Log.e("applog", "loadData(): 거래처 정보 쿼리실패!");
			return false;
		}
		
		try {
			// The biztype column lands in part.
			if(jso.has("biztype")) part = jso.getInt("biztype");
			if(jso.has("comp_name")) compname = jso.getString("comp_name");
			if(jso.has("comp_alias")) compalias = jso.getString("comp_alias");
			if(jso.has("ceo_name")) ceoname = jso.getString("ceo_name");
			if(jso.has("biz_status")) status = jso.getString("biz_status");
			if(jso.has("biz_item")) item = jso.getString("biz_item");
			if(jso.has("email")) email = jso.getString("email");
			if(jso.has("comp_sn")) compsn = jso.getString("comp_sn");
			if(jso.has("addr_m")) addr1 = jso.getString("addr_m");
			if(jso.has("addr_d")) addr2 = jso.getString("addr_d");
			if(jso.has("telno")) telno = jso.getString("telno");
			if(jso.has("vattype")) taxmode = jso.getInt("vattype");
			
			if(jso.has("buy_price_no")) buyPriceNo = jso.getInt("buy_price_no");
			if(jso.has("sale_price_no")) salePriceNo = jso.getInt("sale_price_no");
			if(jso.has("cur_arrear")) curn_baln_buy = jso.getDouble("cur_arrear");
			if(jso.has("cur_recvbl")) curn_baln_sale = jso.getDouble("cur_recvbl");
			
			if(jso.has("charge_code")) charge = jso.getString("charge_code");
			if(jso.has("hpno")) mobile = jso.getString("hpno");
			if(jso.has("remarks")) bigo = jso.getString("remarks");
			if(jso.has("memo")) note = jso.getString("memo");
			if(jso.has("salestop")) salestop = jso.getInt("salestop");
			
			if(jso.has("faxno")) fax = jso.getString("faxno");
			if(jso.has("tax_charge_name")) taxChargeName = jso.getString("tax_charge_name");
			if(jso.has("tax_charge_email")) taxChargeEmail = jso.getString("tax_charge_email");
			if(jso.has("tax_charge_hpno")) taxChargeHpno = jso.getString("tax_charge_hpno");
			if(jso.has("limit_amt")) limitbaln = jso.getDouble("limit_amt");

			if(jso.has("biz_status")) status = jso.getString("biz_status");
			if(jso.has("biz_item")) item = jso.getString("biz_item");
			
			if (jso.has("etaxcharge")) etaxcharge = jso.getString("etaxcharge");
			if (jso.has("etaxhp")) etaxhp = jso.getString("etaxhp");
			
			// Key fields are taken from the result only while still null, so an existing code,
			// code1 or code2 is never overwritten.
			if(jso.has("code") && code == null) code = jso.getString("code");
			if(jso.has("code1") && code1 == null) code1 = jso.getString("code1");
			if(jso.has("code2") && code2 == null) code2 = jso.getString("code2");

			if(jso.has("buy_dcrate")) buyDcrate = jso.getDouble("buy_dcrate");
			if(jso.has("sale_dcrate")) saleDcrate = jso.getDouble("sale_dcrate");
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * Sums three rows: the opening balance from customer_begin_balance, tot_amt of the
	 * master/detail join, and minus (amount+dc+usepoint) from the payment table, the last two only
	 * for dealdate strictly before date; e.g. 500 + 1200 - 900 gives 800.
	 */
	public double getPreBaln(int inout, String date) {
		String where;
		String [] a_sql;
		JSONObject job;
		double rtn;
		String safeDate;
		
		a_sql = getBalnSql(inout);
		if(a_sql == null){
			// getBalnSql yields null for any inout other than 0 or 1, which makes the balance 0
			// without a query.
			return 0;
		}
		
		safeDate = escapeSql(date);
		String quotedCode = "'" + escapeSql(code) + "'";
		where = "select sum(a) s from (";
		where += "select " + a_sql[0] + " a from customer_begin_balance where ccode=" + quotedCode;//이월미수금
		where += " union all select sum(tot_amt) a from " + a_sql[1] + " m inner join " + a_sql[2] + " d on m.midx = d.midx "; 
		where += " where ccode=" + quotedCode + " and dealdate<'" + safeDate + "'";
		where += " union all select sum(amount+dc+usepoint)*-1 as a from " + a_sql[3] +  " where ccode=" + quotedCode +  " and dealdate<'" + safeDate + "'"; //입/출금액
		
		where += ") t"; 
		
		job = WebUtil.getJSObjectSQL(where);
		// A failed query and an unreadable s both give 0, so a real zero balance cannot be told
		// apart from a failure.
		if(job == null){
			Log.e("applog", "getPreBaln(): 전미수 구하기 쿼리실패!");
			return 0;
		}else{
			try {
				rtn = job.getDouble("s");
			} catch (JSONException e) {
				e.printStackTrace();
				rtn = 0;
			}
			return rtn;
		}
	}
	
	/**
	 * Index 0 is the opening-balance column and indexes 1 to 3 are the master, detail and payment
	 * table names; 0 selects the buy side and 1 the sale side.
	 */
	private String [] getBalnSql(int inout){
		String [] result = {"", "", "", ""};//전미수금(이월금), 주문마스터, 주문디테일, 입/출금테이블
		switch(inout){
		case 0:
			result[0] = "begin_arrear";
			result[1] = "buy_m";
			result[2] = "buy_d";
			result[3] = "payment";
			break;
		case 1:
			result[0] = "begin_recvbl";
			result[1] = "sale_m";
			result[2] = "sale_d";
			result[3] = "receive";
			break;
		default:
			return null;
		}		
		return result;
	}

	// SQL 문자열 리터럴 안에 넣을 값의 따옴표/역슬래시를 이스케이프
	private static String escapeSql(String value) {
		if(value == null) return null;
		// Doubles backslashes, then doubles single quotes, e.g. O'Neil becomes O''Neil and a\b
		// becomes a\\b, so the value stays inside its quoted literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Checks the argument, not the code field, and reports a duplicate when at least one customers
	 * row already has that code.
	 */
	public boolean isDuplicationCode(String code) {
		String where;
		int count;
		
		where = "SELECT count(*)";
		where += " FROM customers";
		where += " WHERE code='" + escapeSql(code) + "'";
				
		count = WebUtil.getSqlResultInt(where);
		
		if(count>0) return true; //코드중복
		else return false; //코드 사용 가능
	}

}//---class TblCust
