package co.briberix.pub.util;

public final class MjHelper {
/**
 * 주어진 문자열을 주어진 개수만큼 추가하며 복사한다.
 * @param cnt
 * @param str
 * @return
 */
public static String strDup(int cnt, String str) {
	// A cnt of zero or less returns the empty string.
	String retv = "";
	for(int i = 0; i < cnt; i++) {
		retv += str;
	}
	return retv;
}

/**
 * 자음인가 아닌가?
 * @param str
 * @return
 */
public static boolean isJaUm(String str) {
	String[] jamo = {"ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ",
					"ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ",
					 "ㅋ", "ㅌ", "ㅍ", "ㅎ"};
	int im = jamo.length;
	boolean isJaUm = false;
	for(int i = 0; i < im; i++) {
		// Matches only the 14 basic consonants, as a whole string. A null str throws.
		if(str.equals(jamo[i])) {
			isJaUm = true;
			break;
		}
	}
	return isJaUm;
}

/**
 * 자음을 SQL In = 에서 사용할 String 으로 리턴
 * 
 * @param str			초성
 * @param colName		컬럼명
 * @return
 */
public static String SqlJaUm(String str, String colName) {
	
	String[] jamo = {"ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ",
					"ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ",
					 "ㅋ", "ㅌ", "ㅍ", "ㅎ"};
	String[] sIn = {"가", "나", "다", "라", "마",
					"바", "사", "아", "자", "차",
					"카", "타", "파", "하"};
	
	String sWhere = "";
	int im = jamo.length;
	for(int i = 0; i < im; i++) {
		if(str.equals(jamo[i])) {
			// Bounds the range by this consonant's first syllable and the next one's. "ㄴ" gives
			// col >= '나' and col < '다'. "ㅎ" has no upper bound, and other input returns "".
			sWhere = colName + " >= '" + sIn[i] + "'";
			if(i+1 < im) {
				sWhere += " and " + colName + " < '" + sIn[i+1] + "'";
			}
			break;
		}
	}
	return sWhere;
}
}
