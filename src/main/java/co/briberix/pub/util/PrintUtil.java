package co.briberix.pub.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public final class PrintUtil {

/**
 * 한글이 포함된 문자열의 바이트 길이를 반환한다.
 * int len = KorLen("홍hong");를 호출하면 len은 6이 된다.
 *
 * @param str The string to check the length
 *
 * @return the length
 */
public static int KorLen(String str) {
	try {
		if(str==null) {
			return 0;
		}
		
		// Counts EUC-KR bytes: a Hangul syllable is two bytes and ASCII is one.
		return str.getBytes("EUC-KR").length;
		
	} catch (UnsupportedEncodingException ex) {
		ex.printStackTrace();
		// If EUC-KR is unavailable, the character count is returned instead.
		return str.length();
	}
}

	/**
	 * 문자열을 Left() 하되 문자열 끝에서 한글이 잘리면 그 글자를 뺀다.
	 *
	 * @param str
	 * @param size the number of character to make it left
	 *
	 * @return
	 */
public static String KorLeft(String str, int size) {
	if(TextUtils.isEmpty(str)) {
		return "";
	}

	if(size==0) {
		return "";
	}
	
	byte[] bstr;
	try {
		bstr = str.getBytes("EUC-KR");
	} catch (UnsupportedEncodingException ex) {
		ex.printStackTrace();
		return null;
	}
	
	// size is a byte count, not a character count.
	if(bstr.length <= size) {
		return str;
	}
	
	int nCount = 0;
	int lastPos = size - 1;
	// An odd run of high-bit bytes ending at size-1 means the cut splits a two-byte character, so
	// its first byte is dropped. "가나" with size 3 has a run of 3, so it keeps 2 bytes and gives
	// "가".
	for(int i = lastPos; i >= 0; i--) {
		if( (bstr[i] & 0x80) != 0 )
			nCount++;
		else
			break;
	}

	if(nCount % 2 == 1) {
		lastPos = size - 1;
	} else {
		lastPos = size;
	}
	
	String temp = null;
	
	try {
		temp = new String(bstr, 0, lastPos, "EUC-KR");
	} catch (UnsupportedEncodingException ex) {
		ex.printStackTrace();
		return null;
	}

	return temp;
}

/**
 * 문자열을 요구하는 모든 길이만큼 왼쪽에 space 채움.
 * @return 생성된 문자열
 */
public static String KorLPad(String str, int size) {
	return KorPad(str, size, true);
}

/**
 * 문자열을 요구하는 모든 길이만큼 오른쪽에 space 채움.
 * @return 생성된 문자열
 */
public static String KorRPad(String str, int size) {
	return KorPad(str, size, false);
}

private static String KorPad(String str, int size, boolean left) {

	if(size==0) {
		return "";
	}

	// The result is always exactly size bytes, with spaces where the text does not reach. A null
	// str gives all spaces.
	byte[] outb = new byte[size];

	for(int i = 0; i < size; i++) {
		outb[i] = 0x20;
	}

	if(str==null) {
		return new String(outb);
	}

	byte[] tempb;
	try {
		tempb = str.getBytes("EUC-KR");
	} catch (UnsupportedEncodingException ex) {
		ex.printStackTrace();
		return null;
	}

	if(tempb.length <= size) {
		if(left) {
			// left=true right-aligns the text, padding on the left.
			System.arraycopy(tempb, 0, outb, size-tempb.length, tempb.length);
		} else {
			System.arraycopy(tempb, 0, outb, 0, tempb.length);
		}
	} else {
		int nCount = 0;
		int lastPos = size - 1;
		for(int i = lastPos; i >= 0; i--) {
			if( (tempb[i] & 0x80) != 0 )
				nCount++;
			else
				break;
		}
		
		int i, nSize = size;
		
		// When the cut would split a two-byte character, only size-1 bytes are copied and the last
		// output byte stays a space.
		if(nCount % 2 == 1) {
			nSize = size - 1;
			lastPos = size - 1;
			tempb[lastPos] = 0x20;
		}
		
		i = 0;
		System.arraycopy(tempb, i, outb, 0, nSize);
	}
	
	String temp = null;
	try {
		temp = new String(outb, 0, size, "EUC-KR");
	} catch (UnsupportedEncodingException ex) {
		ex.printStackTrace();
		return null;
	}
	
	return temp;
}

/**
 * String.format("%20.2f", 어쩌구)에서 왼쪽이 잘리는 현상을 해결한 함수
 *
 * @param dVal The double value to convert to #,##0.00 group of number
 * @param len
 * @param decipnt
 * @return
 */
public static String NumPad(double dVal, int len, int decipnt) {

	if(len == 0) {
		return "";
	}
	
	DecimalFormat decimalFormat = null;
	
	if(decipnt > 0) {
		// decipnt fixes the digits after the point: 2 gives "#,##0.00", so 1234.5 becomes
		// "1,234.50".
		decimalFormat = new DecimalFormat("#,##0." + MjHelper.strDup(decipnt, "0"));
	} else {
		decimalFormat = new DecimalFormat("#,##0");
	}

	String retv = decimalFormat.format(dVal);
	
	int tempLen = retv.length();
	
	// When the text is wider than len, the decimals are dropped if the integer part fits,
	// otherwise len '?' characters are returned. 1234.5 with len 6 and decipnt 2 gives " 1,234".
	if(tempLen > len) {
		if(decipnt > 0) {
			int iLen = retv.length() - decipnt - 1;
			if(iLen <= len) {
				int fixCnt = retv.indexOf(".");
				String cutTemp = retv.substring(0, fixCnt);
				retv = String.format("%" + String.valueOf(len) + "s", cutTemp);
				return retv;
			}
		}
		
		byte[] buf = new byte[len];
		for(int j = 0; j < len; j++) {
			buf[j] = (byte)0x3F;
		}
		retv = new String(buf);
		return retv;
	}
	
	if(decipnt > 0) {
		// Right-aligns to len and drops an all-zero fraction.
		retv = PrintUtil.CutDot(retv, len);
	} else {
		retv = String.format("%" + String.valueOf(len) + "s", retv);
	}

	return retv;
}

/**
 * The text after the '.' must be digits only, or parseInt throws NumberFormatException. "1,234.00"
 * with len 8 gives "   1,234", and a non-zero fraction is kept.
 */
public static String CutDot(String temp, int len) {
	String retv = temp;
	String objTemp = String.format("%" + String.valueOf(len) + "s", retv);

	int fixCnt = objTemp.indexOf(".");
	String cutFixCnt = objTemp.substring(fixCnt + 1, objTemp.length());

	int iCutFixCnt = Integer.parseInt(cutFixCnt);

	if(iCutFixCnt == 0) {
		String fixTemp = String.format("%" + String.valueOf(len) + "s", temp);
		int idx = fixTemp.indexOf(".");
		String cutTemp = fixTemp.substring(0, idx);

		retv = String.format("%" + String.valueOf(len) + "s", cutTemp);
	}

	return retv;
}

/**
 * Same rule without padding: "12.00" gives "12", and "12.50" is returned unchanged.
 */
public static String CutDot(String temp) {
	
	String retv = temp;
	
	int fixCnt = temp.indexOf(".");
	String cutFixCnt = temp.substring(fixCnt + 1, temp.length());

	int iCutFixCnt = Integer.parseInt(cutFixCnt);

	if(iCutFixCnt == 0) {
		retv = temp.substring(0, fixCnt);
	}

	return retv;
	
}
	
}
