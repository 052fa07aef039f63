package device.sdk.print.utils;

import java.util.Formatter;

/**
 * 설명 : EUC-KR 바이트 단위로 폭을 계산하는 format() 함수 지원
 */
public class ExFormat {
	/**
	 * 문자열 인자를 EUC-KR 바이트 단위로 변환하여 format
	 * @param format 포맷 문자열
	 * @param args 포맷 인자
	 * @return 포맷된 문자열
	 */
	public static String format(String format, Object... args) {
        // Each char of the mapped strings stands for one EUC-KR byte, so Formatter widths such as
        // %-10s count bytes. A two-byte Hangul syllable takes two columns.
        String encodingStr = base1Byte(format) ;
        Object[] encodingObj = new Object[args.length] ;
        for(int i = 0 ; i<args.length ; i++){
        	// Only exact String arguments are mapped. Numbers and other types are formatted
        	// unchanged.
        	Class<?> classObj =args[i].getClass();
            if(classObj==String.class){
            	encodingObj[i] = base1Byte((String) args[i]);
            }else{
            	encodingObj[i] = args[i];
            }
        }
        StringBuilder sb = new StringBuilder() ;
        Formatter formatter = new Formatter(sb) ;
		formatter.format(encodingStr, encodingObj).toString();
        return base3Byte(sb.toString());
	}

	/**
	 * EUC-KR 바이트 하나를 문자 하나로 옮긴 문자열로 변환
	 */
	public static String base1Byte(String str) {
        try {
            byte[] b = str.getBytes("EUC-KR");
			char[] c = new char[b.length];
            for (int i = 0; i < b.length; i++) {
                // The cast sign-extends, so bytes above 0x7F become chars 0xFF80 to 0xFFFF. The
                // (byte) cast in base3Byte keeps the low 8 bits back.
                c[i] = (char) b[i];
            }
			String s = new String(c);
			return s;
        } catch (Exception e) {
        }
		// An empty string comes back if encoding throws.
		return "";
    }

	/**
	 * base1Byte 로 변환된 문자열을 원래 문자열로 복원
	 */
	public static String base3Byte(String str) {
        try {
            char[] values = str.toCharArray();
			byte[] b = new byte[values.length];
            for(int i=0; i<values.length; i++) {
                b[i] = (byte) values[i];
            }
			String s = new String(b, "EUC-KR") ;
			String result = new String(s.getBytes(), "UTF-8") ;
            return result;
        } catch (Exception e) {
        }
		return "";
    }

	/**
	 * 이름 축약
	 *
	 * @param name 축약할 문자열
	 * @param maxByte 최대 바이트 수
	 * @return 축약된 문자열
	 */
	public static String abb(String name, int maxByte) {
		// Strings of two chars or fewer, or a maxByte of zero or less, are returned as given.
		if (name.length() <= 2 || maxByte <= 0) {
			return name;
		}
		name = base1Byte(name);
		if (name.length() <= maxByte) {
			return base3Byte(name);
		}
		// Cuts at maxByte mapped bytes, then swaps the last two chars for "..".
		String abb = base3Byte(name.substring(0, maxByte));
		abb = abb.substring(0, Math.max(0, abb.length() - 2)) + "..";
		return abb;
	}
}
