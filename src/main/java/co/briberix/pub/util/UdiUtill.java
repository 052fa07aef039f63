/*
 * Parses a scanned device identifier string into a device part, a production part and the separate
 * lot, serial, manufacture and expiry fields, then checks them against product and stock tables.
 * ReadUdi first picks the coding scheme from the leading characters, splits the string, and for
 * most schemes looks up which fields the product requires before pulling them out at fixed offsets
 * or by markers. All results go into static fields shared by every caller. CheckUDI reads those
 * fields, so it gives a meaningful answer only after a ReadUdi call. CheckUdiStock works on its
 * own.
 */
package co.briberix.pub.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one parse result is visible process-wide and a second ReadUdi call
 * overwrites the first.
 */
public class UdiUtill {
	
	/**
	 * Scheme detected by ReadUdi: "GS1", "HIBCC", "ISBT_128", or empty when no prefix matched.
	 */
	public static String m_UDIType;
	public static String m_UDI_Di;
	/**
	 * Production part; for GS1 ReadUdi later replaces it with the rebuilt bracketed form.
	 */
	public static String m_UDI_Pi;
	
	/**
	 * Extracted lot, serial, manufacture date and expiry; empty when not present or not required.
	 */
	public static String m_lotno,
						 m_itemseq,
						 m_manufym,
						 m_timelimit;
	/**
	 * Normalized output string; GS1 rebuilds it from the fields, while HIBCC and ISBT_128 copy the
	 * raw input.
	 */
	public static String m_result;
	public static String m_UDI;

	/**
	 * Returns false for input shorter than 18 characters, before any field is cleared, so the
	 * previous parse results stay in place.
	 */
	public static boolean ReadUdi(String udi) throws JSONException {
		if (udi.length() < 18)
			return false;
		m_UDIType = "";
		m_UDI_Di = "";
		m_UDI_Pi = "";
		m_lotno = "";
		m_itemseq = "";
		m_manufym = "";
		m_timelimit = "";
		m_result = "";
		m_UDI = "";
		m_UDI = udi;
		JSONObject joRc;
		// Two-character slice, so contains("01") is an exact prefix test; an input starting "(01)"
		// fails here and every other prefix test, so its type stays empty.
		if (udi.substring(0,2).contains("01")) {
			m_UDIType = "GS1";
			m_UDI_Di = udi.substring(2,16);
			m_UDI_Pi = udi.substring(16);
		} else if (udi.substring(0,1).contains("+")) {
			m_UDIType = "HIBCC";
			if (udi.contains("/")) {
				m_UDI_Di = udi.split("/")[0];
				for( int n=1; n < udi.split("/").length; n++ ) {
					m_UDI_Pi += (n > 1 ? "/" : "") + udi.split("/")[n];
				}
			}
			else {
				m_UDI_Di = udi;
			}
		} else if (udi.substring(0,2).contains("=/")) {
			m_UDIType = "ISBT_128";
			m_UDI_Di = udi.substring(2,18);
			m_UDI_Pi = udi.substring(18);
		}
		
		// Bracketed GS1 form is handled without a database query: the part after each "(" is
		// matched by its identifier. For "(01)…(17)251231(10)ABC", the pieces "17)251231" and
		// "10)ABC" give expiry 251231 and lot ABC.
		if (udi.substring(0,4).contains("(01)")) {
			m_UDI_Di = udi.substring(4,18);
			m_UDI_Pi = udi.substring(18);
			m_result = "(01)" + m_UDI_Di + m_UDI_Pi;
			String[] arr = m_UDI_Pi.split("\\(");
			for( int n=0; n<arr.length; n++ ) {
				if (arr[n].contains("10)")) m_lotno = arr[n].replace("10)", "");
				else if (arr[n].contains("11)")) m_manufym =  arr[n].replace("11)", "");
				else if (arr[n].contains("17)")) m_timelimit =  arr[n].replace("17)", "");
				else if (arr[n].contains("21)")) m_itemseq =  arr[n].replace("21)", "");
			}
			// Succeeds only when CheckUDI reports no required field left empty.
			if (CheckUDI(m_UDI_Di).equals(""))
				return true;
			else
				return false;
		} else {
			// With no production part there is nothing to extract, so it returns early; an
			// unrecognized prefix also lands here with an empty result.
			if (m_UDI_Pi.equals("")) {
				if (m_UDIType.equals("GS1"))
					m_result = "(01)"+ m_UDI_Di;
				else
					m_result = m_UDI_Di;
				return true;
			}
		}
		
		
		// Per-product flags ("1" = required) decide which fields the unbracketed GS1 string holds;
		// single quotes in the key are doubled before it goes into the literal.
		joRc = WebUtil.getJSObjectSQL(
				"SELECT uselotno, useitemseq, usemanufym, usetimelimit " + 
				" FROM product_m " + 
				" WHERE udi_di = '"+ m_UDI_Di.replace("'", "''") +"'" 
		);
		// Unknown device part fails the parse.
		if (joRc == null) {
			return false;
		}
		if (m_UDIType == "GS1") {
			// Expiry and manufacture each take 8 characters (2-digit identifier plus yymmdd). A
			// field comes from offset 2 if its identifier leads, otherwise from offset 10, after
			// the other date.
			if (joRc.getString("usetimelimit").equals("1")) {
				if (m_UDI_Pi.substring(0,2).equals("17"))
					m_timelimit = m_UDI_Pi.substring(2,8);
				else 
					m_timelimit = m_UDI_Pi.substring(10,16);
			}
			if (joRc.getString("usemanufym").equals("1")) {
				if (m_UDI_Pi.substring(0,2).equals("11"))
					m_manufym = m_UDI_Pi.substring(2,8);
				else
					m_manufym = m_UDI_Pi.substring(10,16);
			}
			// The lot start depends on how many date elements come first: 16 with both, 0 with
			// neither, 8 with one. For Pi "1725123110ABC" with only expiry required, chars 8–10
			// are "10", so the lot is "ABC". With "<GS>" the lot either ends at the separator or,
			// if not at that offset, follows it.
			if (joRc.getString("uselotno").equals("1")) {
				if (m_UDI_Pi.contains("<GS>")) {
					if (joRc.getString("usemanufym").equals("1") && joRc.getString("usetimelimit").equals("1")) {
						if (m_UDI_Pi.substring(16, 18).equals("10"))
							m_lotno = m_UDI_Pi.substring(18, m_UDI_Pi.indexOf("<GS>"));
						else 
							m_lotno = m_UDI_Pi.substring(m_UDI_Pi.indexOf("<GS>")+4);
					} else if (!joRc.getString("usemanufym").equals("1") && !joRc.getString("usetimelimit").equals("1")) {
						if (m_UDI_Pi.substring(0, 2).equals("10"))
							m_lotno = m_UDI_Pi.substring(2, m_UDI_Pi.indexOf("<GS>"));
						else
							m_lotno = m_UDI_Pi.substring(m_UDI_Pi.indexOf("<GS>")+4);
					} else {
						if (m_UDI_Pi.substring(8, 10).equals("10"))
							m_lotno = m_UDI_Pi.substring(10, m_UDI_Pi.indexOf("<GS>"));
						else
							m_lotno = m_UDI_Pi.substring(m_UDI_Pi.indexOf("<GS>")+4);
					}
				} else {
					if (joRc.getString("usemanufym").equals("1") && joRc.getString("usetimelimit").equals("1")) {
						if (m_UDI_Pi.substring(16, 18).equals("10"))
							m_lotno = m_UDI_Pi.substring(18);
					} else if (!joRc.getString("usemanufym").equals("1") && !joRc.getString("usetimelimit").equals("1")) {
						if (m_UDI_Pi.substring(0, 2).equals("10"))
							m_lotno = m_UDI_Pi.substring(2);
					} else {
						if (m_UDI_Pi.substring(8, 10).equals("10"))
							m_lotno = m_UDI_Pi.substring(10);
					}
				}
			}
			// Serial uses the same offset rules as the lot, keyed on identifier "21".
			if (joRc.getString("useitemseq").equals("1")) {
				if (m_UDI_Pi.contains("<GS>")) {
					if (joRc.getString("usemanufym").equals("1") && joRc.get("usetimelimit").equals("1")) {
						if (m_UDI_Pi.substring(16, 18).equals("21"))
							m_itemseq = m_UDI_Pi.substring(18, m_UDI_Pi.indexOf("<GS>"));
						else
							m_itemseq = m_UDI_Pi.substring(m_UDI_Pi.indexOf("<GS>")+4);
					} else if (!joRc.getString("usemanufym").equals("1") && !joRc.getString("usetimelimit").equals("1")) {
						if (m_UDI_Pi.substring(0, 2).equals("21"))
							m_itemseq = m_UDI_Pi.substring(2, m_UDI_Pi.indexOf("<GS>"));
						else
							m_itemseq = m_UDI_Pi.substring(m_UDI_Pi.indexOf("<GS>")+4);
					} else {
						if (m_UDI_Pi.substring(8,10).equals("21"))
							m_itemseq = m_UDI_Pi.substring(10, m_UDI_Pi.indexOf("<GS>"));
						else
							m_itemseq = m_UDI_Pi.substring(m_UDI_Pi.indexOf("<GS>")+4);
					}
				}
				else {
					if (joRc.getString("usemanufym").equals("1") && joRc.getString("usetimelimit").equals("1")) {
						if (m_UDI_Pi.substring(16, 18).equals("21"))
							m_itemseq = m_UDI_Pi.substring(18);
					} else if (!joRc.getString("usemanufym").equals("1") && !joRc.getString("usetimelimit").equals("1")) {
						if (m_UDI_Pi.substring(0, 2).equals("21"))
							m_itemseq = m_UDI_Pi.substring(2);
					} else {
						if (m_UDI_Pi.substring(8,10).equals("21"))
							m_itemseq = m_UDI_Pi.substring(10);
					}
				}
			}
			// Rebuilds the production part in the fixed order 17, 11, 10, 21 with bracketed
			// identifiers. m_result is still empty here, so the example gives
			// "(01)"+Di+"(17)251231(10)ABC".
			if (m_timelimit != "") m_result += "(17)" + m_timelimit;
			if (m_manufym != "") m_result += "(11)" + m_manufym;
			if (m_lotno != "") m_result += "(10)" + m_lotno;
			if (m_itemseq != "") m_result += "(21)" + m_itemseq;
			m_UDI_Pi = m_result;
			m_result = "(01)"+ m_UDI_Di + m_UDI_Pi;
		} else if (m_UDIType == "HIBCC") {
			// Without "$" the production data starts with a two-digit year and three-digit day of
			// year. "25032" → Jan 1 of the current century's year 25, plus 31 days → "250201".
			if (!m_UDI_Pi.contains("$") ) {
				// day count taken from start of encoded year
				m_UDI_Pi.substring(0,2);
				Date date = new Date();
				SimpleDateFormat form = new SimpleDateFormat("yyMMdd");
				Calendar cal= Calendar.getInstance();
				cal.setTime(date); 
				cal.set(cal.get(Calendar.YEAR) / 100 * 100 + Integer.parseInt(m_UDI_Pi.substring(0,2)), Calendar.JANUARY, 1);
				cal.add(Calendar.DATE, Integer.parseInt(m_UDI_Pi.substring(2,5))-1); 
				m_timelimit = form.format(cal.getTime());
			} else {
				// A single "$" marks either a serial ("$+") or a lot. "$$" is followed by a format
				// digit that fixes where the date sits and where the lot or serial begins.
				if (!m_UDI_Pi.contains("$$") ) {
					if (m_UDI_Pi.contains("$+")) m_itemseq = m_UDI_Pi.substring(2);
					else m_lotno = m_UDI_Pi.substring(1);
				} else {
					if (m_UDI_Pi.contains("$$0")) { 
						// Date stored as month then year; swapping the pair gives year-first
						// output.
						m_timelimit = m_UDI_Pi.substring(4,6) + m_UDI_Pi.substring(2,4);
						m_lotno = m_UDI_Pi.substring(6);
					} else if (m_UDI_Pi.contains("$$1")) { 
						m_timelimit = m_UDI_Pi.substring(4,6) + m_UDI_Pi.substring(2,4);
						m_lotno = m_UDI_Pi.substring(6);
					} else if (m_UDI_Pi.contains("$$8")) { 
						m_timelimit = m_UDI_Pi.substring(4,6) + m_UDI_Pi.substring(2,4);
						m_lotno = m_UDI_Pi.substring(6);
					} else if (m_UDI_Pi.contains("$$9")) { 
						m_timelimit = m_UDI_Pi.substring(4,6) + m_UDI_Pi.substring(2,4);
						m_lotno = m_UDI_Pi.substring(6);
					} else if (m_UDI_Pi.contains("$$2")) { 
						// Date given as month, day, year and reordered to year, month, day.
						m_timelimit = m_UDI_Pi.substring(7,9) + m_UDI_Pi.substring(3,5) + m_UDI_Pi.substring(5,7);
						m_lotno = m_UDI_Pi.substring(9);
					} else if (m_UDI_Pi.contains("$$3")) { 
						m_timelimit = m_UDI_Pi.substring(3,5) + m_UDI_Pi.substring(5,7) + m_UDI_Pi.substring(7,9);
						m_lotno = m_UDI_Pi.substring(9);
					} else if (m_UDI_Pi.contains("$$4")) { 
						m_timelimit = m_UDI_Pi.substring(3,5) + m_UDI_Pi.substring(5,7) + m_UDI_Pi.substring(7,9);
						m_lotno = m_UDI_Pi.substring(11);
					} else if (m_UDI_Pi.contains("$$5")) { 
						m_UDI_Pi.substring(3,5);
						Date date = new Date();
						SimpleDateFormat form = new SimpleDateFormat("yyMMdd");
						Calendar cal= Calendar.getInstance();
						cal.setTime(date); 
						// Year plus day-of-year, converted the same way as the no-"$" case but
						// read from offset 3.
						cal.set(cal.get(Calendar.YEAR) / 100 * 100 + Integer.parseInt(m_UDI_Pi.substring(3,5)), Calendar.JANUARY, 1);
						cal.add(Calendar.DATE, Integer.parseInt(m_UDI_Pi.substring(5,8))-1); 
						m_timelimit = form.format(cal.getTime());
						m_lotno = m_UDI_Pi.substring(8);
					} else if (m_UDI_Pi.contains("$$6")) { 
						m_UDI_Pi.substring(3,5);
						Date date = new Date();
						SimpleDateFormat form = new SimpleDateFormat("yyMMdd");
						Calendar cal= Calendar.getInstance();
						cal.setTime(date); 
						cal.set(cal.get(Calendar.YEAR) / 100 * 100 + Integer.parseInt(m_UDI_Pi.substring(3,5)), Calendar.JANUARY, 1);
						cal.add(Calendar.DATE, Integer.parseInt(m_UDI_Pi.substring(5,8))-1); 
						m_timelimit = form.format(cal.getTime());
						m_lotno = m_UDI_Pi.substring(10);
					} else if (m_UDI_Pi.contains("$$7")) { 
						m_lotno = m_UDI_Pi.substring(3);
					} else if (m_UDI_Pi.contains("$$+0")) { 
						m_timelimit = m_UDI_Pi.substring(5,7) + m_UDI_Pi.substring(3,5);
						m_itemseq = m_UDI_Pi.substring(7);
					} else if (m_UDI_Pi.contains("$$+1")) { 
						m_timelimit = m_UDI_Pi.substring(5,7) + m_UDI_Pi.substring(3,5);
						m_itemseq = m_UDI_Pi.substring(7);
					} else if (m_UDI_Pi.contains("$$+8")) { 
						m_timelimit = m_UDI_Pi.substring(5,7) + m_UDI_Pi.substring(3,5);
						m_itemseq = m_UDI_Pi.substring(7);
					} else if (m_UDI_Pi.contains("$$+9")) { 
						m_timelimit = m_UDI_Pi.substring(5,7) + m_UDI_Pi.substring(3,5);
						m_itemseq = m_UDI_Pi.substring(7);
					} else if (m_UDI_Pi.contains("$$+2")) { 
						m_timelimit = m_UDI_Pi.substring(8,10) + m_UDI_Pi.substring(4,6) + m_UDI_Pi.substring(6,8);
						m_itemseq = m_UDI_Pi.substring(10);
					} else if (m_UDI_Pi.contains("$$+3")) { 
						m_timelimit = m_UDI_Pi.substring(4,6) + m_UDI_Pi.substring(6,8) + m_UDI_Pi.substring(8,10);
						m_itemseq = m_UDI_Pi.substring(10);
					} else if (m_UDI_Pi.contains("$$+4")) { 
						m_timelimit = m_UDI_Pi.substring(4,6) + m_UDI_Pi.substring(6,8) + m_UDI_Pi.substring(8,10);
						m_itemseq = m_UDI_Pi.substring(12);
					} else if (m_UDI_Pi.contains("$$+5")) { 
						m_UDI_Pi.substring(4,6);
						Date date = new Date();
						SimpleDateFormat form = new SimpleDateFormat("yyMMdd");
						Calendar cal= Calendar.getInstance();
						cal.setTime(date); 
						cal.set(cal.get(Calendar.YEAR) / 100 * 100 + Integer.parseInt(m_UDI_Pi.substring(4,6)), Calendar.JANUARY, 1);
						cal.add(Calendar.DATE, Integer.parseInt(m_UDI_Pi.substring(6,9))-1); 
						m_timelimit = form.format(cal.getTime());
						m_itemseq = m_UDI_Pi.substring(9);
					} else if (m_UDI_Pi.contains("$$+6")) { 
						m_UDI_Pi.substring(4,6);
						Date date = new Date();
						SimpleDateFormat form = new SimpleDateFormat("yyMMdd");
						Calendar cal= Calendar.getInstance();
						cal.setTime(date); 
						cal.set(cal.get(Calendar.YEAR) / 100 * 100 + Integer.parseInt(m_UDI_Pi.substring(4,6)), Calendar.JANUARY, 1);
						cal.add(Calendar.DATE, Integer.parseInt(m_UDI_Pi.substring(6,9))-1); 
						m_timelimit = form.format(cal.getTime());
						m_itemseq = m_UDI_Pi.substring(11);
					} else if (m_UDI_Pi.contains("$$+7")) { 
						m_itemseq = m_UDI_Pi.substring(4);
					}
				}
			}
			// Segments after the first "/" in the production part may override the fields: "S"
			// serial, "16D" manufacture, "14D" expiry.
			String[] arr = m_UDI_Pi.split("/");
			for( int n=1; n<arr.length; n++ ) {
				if(arr[n].startsWith("S")) {
					m_itemseq = arr[n].substring(1);
				} else if (arr[n].startsWith("16D")) { 
					m_manufym = arr[n].substring(3);
				} else if (arr[n].startsWith("14D")) { 
					// 유효기간
					m_timelimit = arr[n].substring(3);
				}
			}
			m_result = m_UDI;
		} else if (m_UDIType == "ISBT_128") {
			// Segments after the first "/" are read by their first character. The lot check runs
			// inside the loop, so it only happens when a "/" exists.
			String[] arr = m_UDI_Pi.split("/");
			for( int n=1; n<arr.length; n++ ) {
				if(arr[n].substring(0,1).equals(",")) {
					m_itemseq = arr[n].substring(1);
				} else if (arr[n].substring(0,1).equals(">")) {
					m_timelimit = arr[n].substring(3,9);
				} else if (arr[n].substring(0,1).equals("}")) { 
					m_manufym = arr[n].substring(3,9);
				}
				if( m_UDI_Pi.contains("&,1"))
					m_lotno = m_UDI_Pi.substring(m_UDI_Pi.indexOf("&,1")+2);
			}
			m_result = m_UDI;
		}
		return true;
	}
	
	/**
	 * Returns true when no stock row exists, when a field can't be read, or when f_qty minus c_qty
	 * is exactly zero (5 and 5 → true). It returns false when cur_qty_created is "1" or the
	 * difference is non-zero (5 and 3 → false).
	 */
	public static boolean CheckUdiStock(String linkKeyMast, String linkKeyDet) {
		JSONObject joRc = WebUtil.getJSObjectSQL("SELECT cur_qty_created, f_qty, c_qty "+
												 "  FROM udi_stock "+
												 " WHERE link_key_mast = '" + linkKeyMast.replace("'", "''") + "'" + 
												 " AND link_key_det = '" + linkKeyDet.replace("'", "''") + "'");
		if (joRc == null) return true;
		try {
			if (joRc.getString("cur_qty_created").equals("1")) 
				return false;
			if (joRc.getDouble("f_qty")-joRc.getDouble("c_qty") == 0) 
				return true;
			return false;
		} catch (JSONException e) {}
		return true;
	}
	
	/**
	 * Lists the labels of required fields that the last ReadUdi left empty, comma-separated. It
	 * returns "" when nothing is missing, when the product row is absent, or when a read fails
	 * early.
	 */
	public static String CheckUDI(String udi_di) {
		JSONObject joRc = WebUtil.getJSObjectSQL(
				"SELECT p.uselotno, p.useitemseq, p.usemanufym, p.usetimelimit " +
				" FROM product_m AS p WHERE udi_di = '"+ udi_di.replace("'", "''") +"'"
		);
		String result = "";
		if (joRc == null) {
			return "";
		}
		try {
			if (joRc.getString("uselotno").equals("1") && m_lotno.equals(""))
				result += "로트번호";
			if (joRc.getString("useitemseq").equals("1") && m_itemseq.equals(""))
				result += ", 일련번호";
			if (joRc.getString("usemanufym").equals("1") && m_manufym.equals(""))
				result += ", 제조연월";
			if (joRc.getString("usetimelimit").equals("1") && m_timelimit.equals(""))
				result += ", 사용기한";
			// Every label after the first carries a leading ", ". If the lot label is absent the
			// string starts with ", ", which is removed, so the serial and expiry labels become
			// "label, label".
			if (result.length() > 2 && result.substring(0, 2).equals(", "))
				result = result.substring(2);
		} catch (Exception e) {
		
		}
		return result;
	}
}
