/*
 * Static helpers for splitting, joining, comparing and trimming strings, plus a nested Regx filter
 * that cleans or validates input text. Regx turns a RegxType into an ordered list of WnTriple
 * steps, each holding a compiled pattern, the operation to apply and an optional handler, and then
 * runs the steps one after another on a single working string. Each step reads the output of the
 * step before it, so the order of steps decides the result. The helpers hold no state and can be
 * called in any order.
 */
package co.briberix.jego3s.patch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WnStringUtil  {

    /**
     * Splits each entry at the first match of the regex brk (the -1 limit keeps trailing empty
     * parts) and maps part 0 to part 1. An entry without brk maps to "", extra parts are dropped,
     * and a later duplicate key overwrites an earlier one; for example "a=1=2" with "=" gives
     * a→"1".
     */
    public static Map<String, String> SplitKeyValueWithMap(String[] splitedKeyValue, String brk) {
    	Map<String, String> mm = new HashMap<>();
    	for (String s : splitedKeyValue) {
    		String[] ss = s.split(brk, -1);
    		if( ss.length >= 2 )
    			mm.put(ss[0], ss[1]);
    		else
				mm.put(ss[0], "");
		}
    	return mm;
    }
    
	/**
	 * Returns an empty list for null input. StringTokenizer treats every character of separator as
	 * a delimiter and skips empty tokens, so "a,,b" with "," gives [a, b].
	 */
	public static List<String> Split(String str, String separator) {
		List<String> lst = new ArrayList<>();
		if( str == null ) return lst;
		StringTokenizer tokenizer = new StringTokenizer(str, separator);
		while (tokenizer.hasMoreElements()) {
			lst.add((String)tokenizer.nextElement());
		}    
		return lst;
	}
	
	/**
	 * Uses the first occurrence of splitKey: "k=v" with "=" gives "k" when isSrcFront is true and
	 * "v" when it is false. A null src, or a src without the key, comes back unchanged.
	 */
	public static String Split(String src, String splitKey, boolean isSrcFront) {
		if( src == null ) return src;
		if( !src.contains(splitKey) ) return src;
		if( isSrcFront )
			return src.substring(0, src.indexOf(splitKey));
		else
			return src.substring(src.indexOf(splitKey) + splitKey.length());
	}
	
	/**
	 * Returns src unchanged when prefix is missing or no postfix follows it; otherwise cuts after
	 * the prefix position and up to the first postfix in the rest, so "[abc]" with "[" and "]"
	 * gives "abc".
	 */
	public static String Split(String src, String prefix, String postfix) {
		if( src == null ) return src;
		if( !src.contains(prefix) ) return src;
		if( src.indexOf(postfix, src.indexOf(prefix) + 1) < 0 ) return src;
		src = src.substring(src.indexOf(prefix) + 1);
		src = src.substring(0, src.indexOf(postfix));
		return src;
	}
	
	public static final int COMPARE_DICTIONARY_FRONT = -1;
	public static final int COMPARE_DICTIONARY_REAR = 1;
	public static final int COMPARE_DICTIONARY_EQUAL = 0;
	
	/**
	 * Reduces compareTo's signed distance to one of the three constants, so "abc" against "abd"
	 * gives COMPARE_DICTIONARY_FRONT; a null lhs throws.
	 */
	public static int Compare(String lhs, String rhs) {
		int diff = lhs.compareTo(rhs);
		if( diff < 0 ) return COMPARE_DICTIONARY_FRONT;
		else if( diff > 0) return COMPARE_DICTIONARY_REAR;
		else return COMPARE_DICTIONARY_EQUAL;
	}
	
	/**
	 * A count of zero or less gives "", and ("ab", 3) gives "ababab".
	 */
	public static String Duplicate(String str, int count) {
		StringBuffer sb = new StringBuffer();
		while(count > 0) {
			sb.append(str);
			count--;
		}
		return sb.toString();
	}
	
	public static String Concat(String ...str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length; i++) {
			sb.append(str[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Puts the separator only between elements, so {"a","b","c"} with "," gives "a,b,c" and an
	 * empty array gives "".
	 */
	public static String Concat(String[] pStrs, String separator) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pStrs.length; i++) {
			sb.append(pStrs[i]);
			if( i < pStrs.length - 1)
				sb.append(separator);
		}
		return sb.toString();
	}
	
	/*======================================================================================
	 *======================================================================================
	 * trim family set
	 */
	
	/*
	 * trimming only space
	 */
	public static String TrimSpaceAll(String str) {
		// \p{Z} matches Unicode separator characters such as spaces, but not tabs or line breaks,
		// so "a\tb c" becomes "a\tbc".
		if( str == null ) return "";
		if( str.length() == 0 ) return "";
		return str.replaceAll("\\p{Z}", "");
	}
	
	/*
	 * trimming only space
	 */
	public static String TrimSpaceFrontBack(String str) {
		if( str == null ) return "";
		if( str.length() == 0 ) return "";
		// Removes separator runs only at the two ends, so " a b " becomes "a b".
		return str.replaceAll("(^\\p{Z}+|\\p{Z}+$)", "");
	}	
	
	/*
	 * trimming null if empty
	 */
	public static String TrimEmpty(String str) {
		return Trim(str, null);
	}
	
	/*
	 * trimming empty string if null or empty
	 */
	public static String TrimNull(String str) {
		return Trim(str, "");
	}
	/**
	 * Only null and empty are replaced by wantStr; any other text, even all spaces, is returned as
	 * it is.
	 */
	public static String Trim(String str, String wantStr) {
		if( str == null ) return wantStr;
		if( str.length() <= 0 ) return wantStr;
		return str;
	}
	
	
	
	
	/*=======================================================================================
	 * return regx set
	 */
	public static class Regx {
		
		/**
		 * Tells the loop in regx what to do with a step's pattern: keep the first or second piece
		 * of a split, delete every match, or require a full match.
		 */
		private enum RegxOperation {
			SPLIT_FRONT,
			SPLIT_BACK,
			REPLACE,
			MATCH
		}

		/**
		 * Gives a step's output when a MATCH step fails; the base version returns "", and steps
		 * override it inline.
		 */
		private static abstract class OnMatchHandler {
			String onHandle(String result) { 
				return ""; 
			} 
		};
		
		/*
		 * return reguler expression string set
		 */
		public enum RegxType {
			NONE,
			EXCLUDE_ALPHABET,
			ALPHABET,
			EXCLUDE_NUMERIC,
			NUMERIC,
			EXCLUDE_DECIMAL,
			DECIMAL,
			EXCLUDE_ALPHABET_NUMERIC,
			ALPHABET_NUMERIC,
			EXCLUDE_KOREAN,
			KOREAN,
			PASSWORD_COMMON,
			PASSWORD_NUMBER,
			PASSWORD_COMMON_SPECIAL,
			EMAIL_TYPING,
			EMAIL,
			IPv4_TYPING,
			IPv4,
			IPv6_TYPING,
			IPv6,
			HEX_TYPING,
			HEX,
			KOREA_PASSWORD_LEGAL_2016_TYPING,	
			KOREA_PASSWORD_LEGAL_2016,
			KOREA_CARD_NUM,
			KOREA_CALL_NUM_NONE_MINUS_TYPING,
			KOREA_CALL_NUM_TYPING,
			KOREA_CALL_NUM,
		}
		
		// 입력된 문자열을 인자의 규칙에 따라 변환하여 필터링 하는 기능을 제공해 줍니다.
		public static CharSequence regx(CharSequence cs, RegxType pRegxstrs, boolean flagPureRegx) {
			
			// NONE returns the input object itself and skips the whitespace stripping as well.
			if( pRegxstrs == RegxType.NONE ) return cs;
			
			String rstr = cs.toString();
			// Each RegxType adds one to three steps here; a null type adds none, so the text is
			// returned as a String, stripped of whitespace when flagPureRegx is set.
			List<WnTriple<Pattern,RegxOperation,OnMatchHandler>> pt_lst = new ArrayList<>();
			if( pRegxstrs == RegxType.EXCLUDE_ALPHABET ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[a-zA-Z]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.ALPHABET ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^a-zA-Z]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.EXCLUDE_NUMERIC ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("([+]|-)?([0-9])"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.NUMERIC ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^\\+\\-0-9]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.EXCLUDE_DECIMAL ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("([+]|-)?(([0-9]+[.]?[0-9]*)|([0-9]*[.]?[0-9]+))"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.DECIMAL ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^\\+\\-0-9.]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.EXCLUDE_ALPHABET_NUMERIC ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[a-zA-Z\\+\\-\\.0-9]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.ALPHABET_NUMERIC ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^a-zA-Z\\+\\-\\.0-9]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.EXCLUDE_KOREAN ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[\u3131-\u314E\uAC00-\uD750\u3131-\u3163\uAC00-\uD7A3\u11A2\u119E]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.KOREAN ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^\u3131-\u314E\uAC00-\uD750\u3131-\u3163\uAC00-\uD7A3\u11A2\u119E]"), RegxOperation.REPLACE, null));				
			else if( pRegxstrs == RegxType.PASSWORD_COMMON ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^a-zA-Z0-9]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.PASSWORD_NUMBER ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^0-9]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.PASSWORD_COMMON_SPECIAL ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[\u3131-\u314E\uAC00-\uD750\u3131-\u3163\uAC00-\uD7A3\u11A2\u119E]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.KOREA_PASSWORD_LEGAL_2016_TYPING ) {
				pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[\u3131-\u314E\uAC00-\uD750\u3131-\u3163\uAC00-\uD7A3\u11A2\u119E]"), RegxOperation.REPLACE, null));	
				// The \G lookbehind splits the text into runs of 16 characters, and SPLIT_BACK
				// keeps the first run, which caps the value at 16 characters.
				pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("(?<=\\G.{16})"), RegxOperation.SPLIT_BACK, new OnMatchHandler() { String onHandle(String toConvert) { return toConvert; } }));
			}
			else if( pRegxstrs == RegxType.KOREA_PASSWORD_LEGAL_2016 ) {
				pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[\u3131-\u314E\uAC00-\uD750\u3131-\u3163\uAC00-\uD7A3\u11A2\u119E]"), RegxOperation.REPLACE, null));
				pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("(?<=\\G.{16})"), RegxOperation.SPLIT_BACK, null));
				// An empty pattern fully matches only "", so the handler sees every non-empty
				// value: after the 16-character cap, "abc12" becomes "" while "abcdefgh" is kept.
				pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile(""), RegxOperation.MATCH, new OnMatchHandler() { String onHandle(String toConvert) { if( toConvert.length() >= 8 ) return toConvert; else return ""; } }));
			}
			else if( pRegxstrs == RegxType.EMAIL_TYPING ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^0-9a-zA-Z\\.\\@]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.EMAIL ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("^[-!#$%&'*+./0-9=?A-Z^_a-z{|}~]+@[-!#$%&'*+/0-9=?A-Z^_a-z{|}~]+\\.[-!#$%&'*+./0-9=?A-Z^_a-z{|}~]+$"), RegxOperation.MATCH, null));
			else if( pRegxstrs == RegxType.IPv4_TYPING ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^0-9\\.]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.IPv4 ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}"), RegxOperation.MATCH, null));
			else if( pRegxstrs == RegxType.IPv6_TYPING ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^0-9a-zA-Z\\:]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.IPv6 ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[0-9a-zA-Z]{0,4}\\:[0-9a-zA-Z]{0,4}\\:[0-9a-zA-Z]{0,4}\\:[0-9a-zA-Z]{0,4}\\:[0-9a-zA-Z]{0,4}\\:[0-9a-zA-Z]{0,4}\\:[0-9a-zA-Z]{0,4}\\:[0-9a-zA-Z]{0,4}"), RegxOperation.MATCH, null));
			else if( pRegxstrs == RegxType.HEX_TYPING ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^#x0-9a-fA-F]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.HEX ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[(#|0x)?0-9a-fA-F]+$"), RegxOperation.MATCH, null));
			else if( pRegxstrs == RegxType.KOREA_CALL_NUM_NONE_MINUS_TYPING ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^0-9]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.KOREA_CALL_NUM_TYPING ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("[^0-9\\-]"), RegxOperation.REPLACE, null));
			else if( pRegxstrs == RegxType.KOREA_CALL_NUM ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("^\\d{2,3}-?\\d{3,4}-?\\d{4}$"), RegxOperation.MATCH, null));
			else if( pRegxstrs == RegxType.KOREA_CARD_NUM ) pt_lst.add(new WnTriple<Pattern,RegxOperation,OnMatchHandler>(Pattern.compile("^\\d{4}-\\d{4}-\\d{4}-\\d{4}$"), RegxOperation.MATCH, null));

			// Stripping runs before any step, and \s also removes tabs and line breaks, so "a
			// b\t1" enters the steps as "ab1".
			if( flagPureRegx ) {
				Pattern pt_trim_ws = Pattern.compile("\\s");
				Matcher mc_trim_ws = pt_trim_ws.matcher(cs);
				rstr = mc_trim_ws.replaceAll("");
			}

			for (int i = 0; i < pt_lst.size(); i++) {
				WnTriple<Pattern,RegxOperation,OnMatchHandler> tp_itr = pt_lst.get(i);
				RegxOperation op_itr = tp_itr.getMiddle();
				if( op_itr == RegxOperation.SPLIT_BACK ) {
					// When the text has no split point the array holds the whole text, so a value
					// shorter than the chunk passes through unchanged.
					String[] regx_rslt = tp_itr.getFront().split(rstr);
					rstr = regx_rslt[0];
				}
				else if( op_itr == RegxOperation.SPLIT_FRONT ) {
					String[] regx_rslt = tp_itr.getFront().split(rstr);
					rstr = regx_rslt[1];
				}
				else if( op_itr == RegxOperation.REPLACE ) {
					// Deletes every match, so a negated class keeps only the allowed characters:
					// NUMERIC turns "a-12b" into "-12".
					Matcher mc = tp_itr.getFront().matcher(rstr);
					rstr = mc.replaceAll(""); 					
				}
				else {
					// matches() must cover the whole string, so unanchored patterns such as IPv4
					// still reject extra text; on failure the handler's result, or "" without one,
					// replaces the text.
					Matcher mc = tp_itr.getFront().matcher(rstr);
					if( !mc.matches() ) {
						if( tp_itr.getBack() != null )
							rstr = tp_itr.getBack().onHandle(rstr);
						else
							rstr = "";
					}
				}
			}
			return rstr;
		}

	}
}
