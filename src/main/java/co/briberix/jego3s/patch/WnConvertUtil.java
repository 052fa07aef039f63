package co.briberix.jego3s.patch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * <dl>
 *   <dt>라이브러리:</dt>
 *   <dd>커스텀 패치본</dd>
 *   <dt>클래스 제작목적:</dt>
 *   <dd>자신이 만든 데이터 자료형을 원하는 데이터 유형으로 변환시켜준다.</dd>
 * </dl>
 */
public class WnConvertUtil {

    /**
     * 클래스 TAG 이름
     */
    public static final String TAG = "WnConvertUtil";

    /**
     * Boolean 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static boolean ToBoolean(Boolean v, boolean d) {

        if (null == v) {
            return d;
        }

        return v;
    }

    /**
     * Boolean 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static boolean ToBoolean(String v, boolean d) {

        // null is treated like "", so both return d.
        if (null == v) {
            v = "";
        }

        if (0 == v.length()) {
            return d;
        }

        // Any non-empty text other than "false", in any letter case, returns true. That includes
        // "0", "no" and " false" with a leading space.
        v = v.toLowerCase();
        if (v.equals("false")) {
            return false;
        }

        return true;
    }

    /**
     * Boolean 형식으로 변환해 준다.
     *
     * @param o null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static boolean ToBoolean(Object o, boolean d) {

        if (null == o) {
            return d;
        }

        if (o instanceof Boolean) {
            return (boolean) o;
        }

        // Objects other than Boolean go through their text form. An Integer 0 gives "0" and
        // therefore true, which differs from ToBoolean(int).
        return ToBoolean(ToString(o, null), d);
    }

    /**
     * Byte 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static byte ToByte(Byte v, byte d) {

        if (null == v) {
            return d;
        }

        return v;
    }

    /**
     * Byte 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static byte ToByte(String v, byte d) {

        if (null == v) {
            v = "";
        }

        // The emptiness check runs on the filtered text, so input with nothing left after
        // filtering returns d without reaching the parser.
        v = WnStringUtil.Regx.regx(v, WnStringUtil.Regx.RegxType.DECIMAL, true).toString();
        if (0 == v.length()) {
            return d;
        }

        try {
            // Byte.parseByte accepts only -128 to 127, so "200" throws and returns d. Unlike
            // ToInt, no '.' is cut off first.
            return Byte.parseByte(v);
        } catch (NumberFormatException e) {
            Log.i(TAG, e.getMessage());
        }

        return d;
    }

    /**
     * Byte 형식으로 변환해 준다.
     *
     * @param o null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static byte ToByte(Object o, byte d) {

        if (null == o) {
            return d;
        }

        if (o instanceof Byte) {
            return (byte) o;
        }

        if (o instanceof Double || o instanceof Float) {
            return ToByte(ToString(ToLong(o, d)), d);
        }

        return ToByte(ToString(o, null), d);
    }

    /**
     * Char 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static char ToChar(Character v, char d) {

        if (null == v) {
            return d;
        }

        return v;
    }

    /**
     * Char 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static char ToChar(String v, char d) {

        if (null == v) {
            v = "";
        }

        if (0 == v.length()) {
            return d;
        }

        // Only the first character is kept, so "true" gives 't'.
        return v.charAt(0);
    }

    /**
     * Char 형식으로 변환해 준다.
     *
     * @param o null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static char ToChar(Object o, char d) {

        if (null == o) {
            return d;
        }

        if (o instanceof Character) {
            return (char) o;
        }

        // Objects other than Character are converted through text. An Integer 65 gives '6', the
        // first character of "65", not 'A'.
        return ToChar(ToString(o, null), d);
    }

    /**
     * Short 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static short ToShort(Short v, short d) {

        if (null == v) {
            return d;
        }

        return v;
    }

    /**
     * Short 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static short ToShort(String v, short d) {

        if (null == v) {
            v = "";
        }

        v = WnStringUtil.Regx.regx(v, WnStringUtil.Regx.RegxType.DECIMAL, true).toString();
        if (0 == v.length()) {
            return d;
        }

        try {
            // Short.parseShort accepts only -32768 to 32767. Anything else throws and returns d.
            return Short.parseShort(v);
        } catch (NumberFormatException e) {
            Log.i(TAG, e.getMessage());
        }

        return d;
    }

    /**
     * Short 형식으로 변환해 준다.
     *
     * @param o null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static short ToShort(Object o, short d) {

        if (null == o) {
            return d;
        }

        if (o instanceof Short) {
            return (short) o;
        }

        if (o instanceof Double || o instanceof Float) {
            return ToShort(ToString(ToLong(o, d)), d);
        }

        return ToShort(ToString(o, null), d);
    }

    /**
     * Int 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static int ToInt(Integer v, int d) {

        if (null == v) {
            return d;
        }

        return v;
    }

    /**
     * Int 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static int ToInt(String v, int d) {

        if (null == v) {
            v = "";
        }

        // The emptiness check comes before the filter here. Text that filters down to nothing
        // reaches Integer.parseInt as "", and the NumberFormatException path returns d.
        if (0 == v.length()) {
            return d;
        }

        v = WnStringUtil.Regx.regx(v, WnStringUtil.Regx.RegxType.DECIMAL, true).toString();
        // Only the part before the first '.' is parsed, so "12.9" gives 12 by truncation, not
        // rounding. A '.' at position 0, as in ".5", stays in place, and the failed parse returns
        // d.
        int i = v.indexOf(".");
        if (i >= 1) {
            v = v.substring(0, i);
        }

        try {
            // Text outside the int range, such as "3000000000", throws NumberFormatException and
            // falls back to d.
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            Log.i(TAG, e.getMessage());
        }

        return d;
    }

    /**
     * Int 형식으로 변환해 준다.
     *
     * @param o null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static int ToInt(Object o, int d) {

        if (null == o) {
            return d;
        }

        if (o instanceof Integer) {
            return (int) o;
        }

        // An Integer is unboxed directly. Anything else is rendered as text first: a Double 2.9
        // becomes "2.900000" and then 2 after truncation at the dot, and a Long beyond the int
        // range falls back to d.
        return ToInt(ToString(o, null), d);
    }

    /**
     * Long 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static long ToLong(Long v, long d) {

        if (null == v) {
            return d;
        }

        return v;
    }

    /**
     * Long 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static long ToLong(String v, long d) {

        if (null == v) {
            v = "";
        }

        if (0 == v.length()) {
            return d;
        }

        v = WnStringUtil.Regx.regx(v, WnStringUtil.Regx.RegxType.DECIMAL, true).toString();
        // This truncates at the first '.' like ToInt(String): "12.9" gives 12, and ".5" falls back
        // to d.
        int i = v.indexOf(".");
        if (i >= 1) {
            v = v.substring(0, i);
        }

        try {
            // Text outside the long range throws and falls back to d.
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            Log.i(TAG, e.getMessage());
        }

        return d;
    }

    /**
     * Long 형식으로 변환해 준다.
     *
     * @param o null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static long ToLong(Object o, long d) {

        if (null == o) {
            return d;
        }

        if (o instanceof Long) {
            return (long) o;
        }

        return ToLong(ToString(o, null), d);
    }

    /**
     * Float 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static float ToFloat(Float v, float d) {

        if (null == v) {
            return d;
        }

        return v;
    }

    /**
     * Float 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static float ToFloat(String v, float d) {

        if (null == v) {
            v = "";
        }

        if (0 == v.length()) {
            return d;
        }

        v = WnStringUtil.Regx.regx(v, WnStringUtil.Regx.RegxType.DECIMAL, true).toString();
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            Log.i(TAG, e.getMessage());
        }

        return d;
    }

    /**
     * Float 형식으로 변환해 준다.
     *
     * @param o null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static float ToFloat(Object o, float d) {

        if (null == o) {
            return d;
        }

        if (o instanceof Float) {
            return (float) o;
        }

        // A Double goes through ToString first, so 1.23456789 reaches the parser as "1.234568".
        // Only six decimal places survive.
        return ToFloat(ToString(o, null), d);
    }

    /**
     * Double 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static double ToDouble(Double v, double d) {

        if (null == v) {
            return d;
        }

        return v;
    }

    /**
     * Double 형식으로 변환해 준다.
     *
     * @param v null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static double ToDouble(String v, double d) {

        if (null == v) {
            v = "";
        }

        if (0 == v.length()) {
            return d;
        }

        v = WnStringUtil.Regx.regx(v, WnStringUtil.Regx.RegxType.DECIMAL, true).toString();
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            Log.i(TAG, e.getMessage());
        }

        return d;
    }

    /**
     * Double 형식으로 변환해 준다.
     *
     * @param o null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static double ToDouble(Object o, double d) {

        if (null == o) {
            return d;
        }

        if (o instanceof Double) {
            return (double) o;
        }

        // A Float reaches the parser as six-decimal text, so digits past the sixth decimal are
        // lost before parsing.
        return ToDouble(ToString(o, null), d);
    }

    /**
     * String 형식으로 변환해 준다.
     *
     * @param v 변환할 값
     * @return 변환된 값 반환
     */
    public static String ToString(boolean v) {

        // This appends the literal "true" or "false".
        StringBuilder s = new StringBuilder();
        s.append(v);
        return s.toString();
    }

    /**
     * String 형식으로 변환해 준다.
     *
     * @param v 변환할 값
     * @return 변환된 값 반환
     */
    public static String ToString(byte v) {

        // Locale.KOREA pins the output so it does not follow the device locale. Digits stay ASCII
        // with no grouping, and the float forms keep '.' as the decimal separator, which the
        // string parsers in this class look for.
        return String.format(Locale.KOREA, "%d", v);
    }

    /**
     * String 형식으로 변환해 준다.
     *
     * @param v 변환할 값
     * @return 변환된 값 반환
     */
    public static String ToString(char v) {

        return String.format(Locale.KOREA, "%c", v);
    }

    /**
     * String 형식으로 변환해 준다.
     *
     * @param v 변환할 값
     * @return 변환된 값 반환
     */
    public static String ToString(short v) {

        return String.format(Locale.KOREA, "%d", v);
    }

    /**
     * String 형식으로 변환해 준다.
     *
     * @param v 변환할 값
     * @return 변환된 값 반환
     */
    public static String ToString(int v) {

        return String.format(Locale.KOREA, "%d", v);
    }

    /**
     * String 형식으로 변환해 준다.
     *
     * @param v 변환할 값
     * @return 변환된 값 반환
     */
    public static String ToString(long v) {

        return String.format(Locale.KOREA, "%d", v);
    }

    /**
     * String 형식으로 변환해 준다.
     *
     * @param v 변환할 값
     * @return 변환된 값 반환
     */
    public static String ToString(float v) {

        // Output always has exactly six decimals, rounded: 1.5f gives "1.500000", and 1e-7f gives
        // "0.000000".
        return String.format(Locale.KOREA, "%.6f", v);
    }

    /**
     * String 형식으로 변환해 준다.
     *
     * @param v 변환할 값
     * @return 변환된 값 반환
     */
    public static String ToString(double v) {

        return String.format(Locale.KOREA, "%.6f", v);
    }

    /**
     * String 형식으로 변환해 준다.
     *
     * @param o null 이면 기본값을 반환한다.
     * @param d 기본값
     * @return 변환된 값 반환
     */
    public static String ToString(Object o, String d) {

        if (null == o) {
            return d;
        }

        // 만약 기본 자료형 Wrapper Class 라면
        if (o instanceof Byte) {
            return ToString((byte) o);
        } else if (o instanceof Boolean) {
            return ToString((boolean) o);
        } else if (o instanceof Character) {
            return ToString((char) o);
        } else if (o instanceof Float) {
            // Float and Double use the "%.6f" formatters, so the text here differs from the
            // wrapper's toString(): 1.5 gives "1.500000", not "1.5".
            return ToString((float) o);
        } else if (o instanceof Double) {
            return ToString((double) o);
        } else if (o instanceof Short) {
            return ToString((short) o);
        } else if (o instanceof Integer) {
            return ToString((int) o);
        } else if (o instanceof Long) {
            return ToString((long) o);
        } else if (o instanceof String) {
            return (String) o;
        }

        // 그 밖의 객체는 toString() 결과를 반환
        return o.toString();
    }

    /**
     * String 을 String 형식으로 변환해준다.
     *
     * @param v 변환할 값
     * @param d null 이면 기본값을 반환한다.
     * @return 변환된 값 반환
     */
    public static String ToString(String v, String d) {

        if (null == v) {
            return d;
        }

        return v;
    }

    /**
     * Date 형식으로 변환해 준다.
     *
     * @param date 날짜
     * @param pattern 패턴
     * @return 변환된 값 반환
     */
    public static String ToString(Date date, String pattern) {

        // A new SimpleDateFormat per call avoids sharing one instance, which is not thread-safe.
        // Month and day names follow the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 데이터 자료형을 Character[] 로 변환해 준다.
     *
     * @param n 변환할 배열
     * @return 데이터 자료형을 Character[] 로 반환
     */
    public static Character[] ToWrapperArray(char[] n) {

        int l = n.length;
        Character[] o = new Character[l];
        // Each element is boxed into a new array, so later changes to n are not reflected. An
        // empty array gives an empty array.
        for (int i = 0; i < l; i ++) {
            o[i] = n[i];
        }

        return o;
    }

    /**
     * 데이터 자료형을 Boolean[] 로 변환해 준다.
     *
     * @param n 변환할 배열
     * @return 데이터 자료형을 Boolean[] 로 반환
     */
    public static Boolean[] ToWrapperArray(boolean[] n) {

        int l = n.length;
        Boolean[] o = new Boolean[l];
        for (int i = 0; i < l; i ++) {
            o[i] = n[i];
        }

        return o;
    }

    /**
     * 데이터 자료형을 Short[] 로 변환해 준다.
     *
     * @param n 변환할 배열
     * @return 데이터 자료형을 Short[] 로 반환
     */
    public static Short[] ToWrapperArray(short[] n) {

        int l = n.length;
        Short[] o = new Short[l];
        for (int i = 0; i < l; i ++) {
            o[i] = n[i];
        }

        return o;
    }

    /**
     * 데이터 자료형을 Integer[] 로 변환해 준다.
     *
     * @param n 변환할 배열
     * @return 데이터 자료형을 Integer[] 로 반환
     */
    public static Integer[] ToWrapperArray(int[] n) {

        int l = n.length;
        Integer[] o = new Integer[l];
        for (int i = 0; i < l; i ++) {
            o[i] = n[i];
        }

        return o;
    }

    /**
     * 데이터 자료형을 Long[] 로 변환해 준다.
     *
     * @param n 변환할 배열
     * @return 데이터 자료형을 Long[] 로 반환
     */
    public static Long[] ToWrapperArray(long[] n) {

        int l = n.length;
        Long[] o = new Long[l];
        for (int i = 0; i < l; i ++) {
            o[i] = n[i];
        }

        return o;
    }

    /**
     * 데이터 자료형을 Float[] 로 변환해 준다.
     *
     * @param n 변환할 배열
     * @return 데이터 자료형을 Float[] 로 반환
     */
    public static Float[] ToWrapperArray(float[] n) {

        int l = n.length;
        Float[] o = new Float[l];
        for (int i = 0; i < l; i ++) {
            o[i] = n[i];
        }

        return o;
    }

    /**
     * 데이터 자료형을 Double[] 로 변환해 준다.
     *
     * @param n 변환할 배열
     * @return 데이터 자료형을 Double[] 로 반환
     */
    public static Double[] ToWrapperArray(double[] n) {

        int l = n.length;
        Double[] o = new Double[l];
        for (int i = 0; i < l; i ++) {
            o[i] = n[i];
        }

        return o;
    }

    /**
     * 날짜와 패턴을 포함한 문자열을 날짜 자료형으로 변환해 준다.
     *
     * @param v 변환 날짜
     * @param p 패턴
     * @return 변환된 날짜자료형 반환
     */
    public static Date ToDate(String v, String p) {

        // A new instance per call, for the same thread-safety reason as in ToString(Date, String).
        SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.getDefault());
        try {
            Date d = sdf.parse(v);
            return d;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A failed parse returns the epoch, new Date(0), and never null. Callers cannot tell it
        // apart from input that really parses to that instant.
        return new Date(0);
    }

    /**
     * Instance 객체를 해당 클래스 타입으로 변환해 준다.
     *
     * @param i 객체에 자료형
     * @return 변환된 객체 반환
     */
    @SuppressWarnings("unchecked")
    public static <T> T ToInstance(Object i) {

        if (null == i) {
            return null;
        }

        // The cast is unchecked. A type mismatch is not detected here and surfaces as
        // ClassCastException where the caller uses the result.
        return (T) i;
    }

    /**
     * Integer 값을 가져와 부호가 없는 unsigned int 자료형으로 변환해 준다.
     *
     * @param i 무부호 int 로 변환할 정수값
     * @return 변환된 unsigned int 값
     */
    public static long ToUnsigned(int i) {

        // Masking with a long constant keeps the 32 bits without sign extension: -1 gives
        // 4294967295, and Integer.MIN_VALUE gives 2147483648.
        return ((i & 0xffffffffL));
    }

    /**
     * ArrayList 객체 생성 메서드
     *
     * @param n ArrayList 로 변환할 배열 변수명
     * @return 변환된 ArrayList 객체를 반환하는 메서드
     */
    public static <T> List<T> ToArrayList(T[] n) {

        return ToList(n, 0, n.length, new ArrayList<T>());
    }

    /**
     * ArrayList 객체 생성 메서드
     *
     * @param n ArrayList 로 변환할 배열 변수명
     * @param p 배열 변환하는 시작 오프셋 위치
     * @param l 변환할 최대 길이
     * @return 변환된 ArrayList 객체를 반환하는 메서드
     */
    public static <T> List<T> ToArrayList(T[] n, int p, int l) {

        return ToList(n, p, l, new ArrayList<T>());
    }

    /**
     * LinkedList 객체 생성 메서드
     *
     * @param n LinkedList 로 변환할 배열 변수명
     * @return 변환된 LinkedList 객체를 반환하는 메서드
     */
    public static <T> List<T> ToLinkedList(T[] n) {

        return ToList(n, 0, n.length, new LinkedList<T>());
    }

    /**
     * LinkedList 객체 생성 메서드
     *
     * @param n LinkedList 로 변환할 배열 변수명
     * @param p 배열 변환하는 시작 오프셋 위치
     * @param l 변환할 최대 길이
     * @return 변환된 LinkedList 객체를 반환하는 메서드
     */
    public static <T> List<T> ToLinkedList(T[] n, int p, int l) {

        return ToList(n, p, l, new LinkedList<T>());
    }

    /**
     * List 객체 생성 메서드
     *
     * @param n List 로 변환할 배열 변수명
     * @param p 배열 변환하는 시작 오프셋 위치
     * @param l 변환할 최대 길이
     * @param o 구현한 List 객체
     * @return 변환된 List 객체를 반환하는 메서드
     */
    public static <T> List<T> ToList(T[] n, int p, int l, List<T> o) throws IndexOutOfBoundsException {

        int len = WnMathUtil.LimitMax(l, n.length - p);

        // Earlier content of o is discarded. o itself is filled and returned, not a copy.
        o.clear();
        for (int i = 0; i < len; i ++) {
            // This reads n[p] through n[p + len - 1], with len capped at n.length - p. A negative p
            // still makes ArrayIndexOutOfBoundsException propagate after o has already been cleared.
            o.add(n[i + p]);
        }

        return o;
    }

    /**
     * ArrayList 객체 생성 메서드
     *
     * @param n ArrayList 로 변환할 Collection 객체 변수명
     * @return 변환된 ArrayList 객체를 반환하는 메서드
     */
    public static <T> List<T> ToArrayList(Collection<T> n) {

        return ToList(n, 0, n.size(), new ArrayList<T>());
    }

    /**
     * ArrayList 객체 생성 메서드
     *
     * @param n ArrayList 로 변환할 Collection 객체 변수명
     * @param p Collection 변환하는 시작 오프셋 위치
     * @param l 변환할 최대 길이
     * @return 변환된 ArrayList 객체를 반환하는 메서드
     */
    public static <T> List<T> ToArrayList(Collection<T> n, int p, int l) {

        return ToList(n, p, l, new ArrayList<T>());
    }

    /**
     * LinkedList 객체 생성 메서드
     *
     * @param n LinkedList 로 변환할 Collection 객체 변수명
     * @return 변환된 LinkedList 객체를 반환하는 메서드
     */
    public static <T> List<T> ToLinkedList(Collection<T> n) {

        return ToList(n, 0, n.size(), new LinkedList<T>());
    }

    /**
     * LinkedList 객체 생성 메서드
     *
     * @param n LinkedList 로 변환할 Collection 객체 변수명
     * @param p Collection 변환하는 시작 오프셋 위치
     * @param l 변환할 최대 길이
     * @return 변환된 LinkedList 객체를 반환하는 메서드
     */
    public static <T> List<T> ToLinkedList(Collection<T> n, int p, int l) {

        return ToList(n, p, l, new LinkedList<T>());
    }

    /**
     * List 객체 생성 메서드
     *
     * @param n List 로 변환할 Collection 객체 변수명
     * @param p Collection 변환하는 시작 오프셋 위치
     * @param l 변환할 최대 길이
     * @param o 구현한 List 객체
     * @return 변환된 List 객체를 반환하는 메서드
     */
    public static <T> List<T> ToList(Collection<T> n, int p, int l, List<T> o) {

        int len = WnMathUtil.LimitMax(l, n.size());

        // Earlier content of o is discarded, and the same list is returned.
        o.clear();
        int idx = 0;
        for (T t : n) {
            // idx is compared with p + len, so len is a count as in the array overload: with p = 2
            // and len = 5 it takes five elements when enough remain. Every element is still
            // iterated, and a p at or past the size gives an empty list instead of an exception.
            if (idx >= p && idx < p + len) {
                o.add(t);
            }
            idx ++;
        }

        return o;
    }

    /**
     * Drawable 로 Bitmap 객체를 가져온다.
     *
     * @param drawable Drawable 인스턴스
     * @return Bitmap 인스턴스 반환
     */
    public static Bitmap ToBitmap(Drawable drawable) {

        // drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        return ((BitmapDrawable)drawable).getBitmap();
    }

    /**
     * BitmapDrawable 에 있는 Bitmap 객체를 가져온다.
     *
     * @param drawable Drawable 인스턴스
     * @return Bitmap 인스턴스 반환
     */
    public static Bitmap ToBitmap(BitmapDrawable drawable) {

        return drawable.getBitmap();
    }

    /**
     * Bitmap 을 Drawable 로 변환해 준다.
     *
     * @param context 현재 컨텍스트
     * @param bitmap 비트맵 객체
     * @return Drawable 인스턴스 반환
     */
    public static Drawable ToDrawable(Context context, Bitmap bitmap) {

        // The Resources from context set the drawable's target density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * byte[] 배열에서 4바이트를 int 자료형으로 변환해 준다.
     *
     * @param bytes byte[] 배열
     * @return 변환값 반환
     */
    public static int ToInt(byte[] bytes) {

        int n = 0;
        // Big-endian: bytes[0] is the most significant byte. The & 0xff stops negative bytes from
        // sign-extending, so {0x00, 0x00, 0x01, 0x02} gives 258 and four 0xff bytes give -1. At
        // least four bytes are required, and any bytes beyond the fourth are ignored.
        n |= (bytes[0] & 0xff) << 24;
        n |= (bytes[1] & 0xff) << 16;
        n |= (bytes[2] & 0xff) << 8;
        n |= (bytes[3] & 0xff);

        return n;
    }

    /**
     * 10진 형식 포맷으로 변환해 준다.
     *
     * @param v 포맷할 문자열 {@link String}
     * @return 포맷된 문자열 반환
     */
    public static String ToDecimalFormat(String v) {

        if (null == v) {
            return "";
        }

        v = v.replaceAll(",", "");
        v = WnStringUtil.Regx.regx(v, WnStringUtil.Regx.RegxType.DECIMAL, true).toString();

        return v;
    }

    /**
     * 화폐 형식 포맷으로 변환해 준다.<br>
     * 소수점 이하는 버린다.
     *
     * @param v 포맷할 문자열 {@link String}
     * @return 포맷된 문자열 반환
     */
    public static String ToMoneyFormat(String v) {

        return ToMoneyFormat(v, false);
    }

    /**
     * 화폐 형식 포맷으로 변환해 준다.<br>
     * 소수점을 포함하여 포맷할 수 있다.
     *
     * @param v 포맷할 문자열 {@link String}
     * @param f 소수점 이하도 붙일지 여부
     * @return 포맷된 문자열 반환
     */
    public static String ToMoneyFormat(String v, boolean f) {

        if (null == v) {
            return "";
        }

        v = WnStringUtil.Regx.regx(v, WnStringUtil.Regx.RegxType.DECIMAL, true).toString();
        if (v.length() <= 0) {
            return v;
        }

        String s = "###,###";
        StringBuilder sb = new StringBuilder(s);
        String d = "";

        int i = v.indexOf(".");
        if (i >= 0) {
            d = v.substring(i);
            v = v.substring(0, i);

            // d starts with the dot, so this loop runs once per fractional digit and adds the '.'
            // on its first pass. For ".56" the pattern grows from "###,###" to "###,###.##".
            for (int k = d.length() - 2; k >= 0; k --) {
                if (k == d.length() - 2) {
                    sb.append(".");
                }

                sb.append("#");
            }
        }

        DecimalFormat df = new DecimalFormat(sb.toString());
        // Commas are stripped because Long.parseLong does not accept grouping separators.
        long n = v.length() > 0 ? Long.parseLong(v.replaceAll(",", "")) : 0;
        // The long n has no fraction, so the '#' digits added after '.' never print. When f is
        // true, the fraction text in d, dot included, is appended unrounded: "1234.56" becomes
        // "1,234.56". With f false it becomes "1,234", and the fraction is dropped rather than
        // rounded.
        v = d.length() > 1 && f ? df.format(n) + d : df.format(n);

        return v;
    }

    /**
     * dp 단위로 변환해 준다.
     *
     * @param px 픽셀 값
     */
    public static float ToDpi(float px) {

        // This uses the system display metrics rather than those of any Context. For example, 30
        // px at density 3.0 gives 10.
        double n = px / Resources.getSystem().getDisplayMetrics().density;
        n = WnMathUtil.RoundN(n, 0);

        return (float) n;
    }

    /**
     * sp 단위로 변환해 준다.
     *
     * @param px 픽셀 값
     */
    public static float ToSp(float px) {

        // scaledDensity includes the user's font scale, so the same px gives a smaller sp value
        // when the font size setting is larger.
        double n = px / Resources.getSystem().getDisplayMetrics().scaledDensity;
        n = WnMathUtil.RoundN(n, 0);

        return (float) n;
    }

    /**
     * pixcel 단위로 변환해 준다.
     *
     * @param dp dpi 값
     */
    public static float ToPxFromDpi(float dp) {

        // For example, 10 dp at density 2.75 gives 27.5 before the call to WnMathUtil.RoundN.
        double n = dp * Resources.getSystem().getDisplayMetrics().density;
        n = WnMathUtil.RoundN(n, 0);

        return (float) n;
    }

    /**
     * pixcel 단위로 변환해 준다.
     *
     * @param sp sp 값
     */
    public static float ToPxFromSp(float sp) {

        double n = sp * Resources.getSystem().getDisplayMetrics().scaledDensity;
        n = WnMathUtil.RoundN(n, 0);

        return (float) n;
    }

    /**
     * <p>데이터 형식을 Boolean 자료형으로 변환해 준다. 값이 0이면 false, 그 이외는 true 이다.</p>
     * <p>예 :</p>
     * <p>    byte n = 10;</p>
     * <p>    boolean b = WnConvertUtil.ToBoolean(n);</p>
     * <p>    결과 : true</p>
     *
     * @param v 데이터 값
     * @return 0 이면 false 아니면 true 이다.
     */
    public static boolean ToBoolean(byte v) {

        return v != 0;
    }

    /**
     * <p>데이터 형식을 Boolean 자료형으로 변환해 준다. 값이 0이면 false, 그 이외는 true 이다.</p>
     * <p>예 :</p>
     * <p>    char n = '1';</p>
     * <p>    boolean b = WnConvertUtil.ToBoolean(n);</p>
     * <p>    결과 : true</p>
     *
     * @param v 데이터 값
     * @return 0 이면 false 아니면 true 이다.
     */
    public static boolean ToBoolean(char v) {

        return v != 0;
    }

    /**
     * <p>데이터 형식을 Boolean 자료형으로 변환해 준다. 값이 0이면 false, 그 이외는 true 이다.</p>
     * <p>예 :</p>
     * <p>    double n = 1.00001;</p>
     * <p>    boolean b = WnConvertUtil.ToBoolean(n);</p>
     * <p>    결과 : true</p>
     *
     * @param v 데이터 값
     * @return 0 이면 false 아니면 true 이다.
     */
    public static boolean ToBoolean(double v) {

        // NaN compares unequal to 0 and yields true, while -0.0 equals 0 and yields false.
        return v != 0;
    }

    /**
     * <p>데이터 형식을 Boolean 자료형으로 변환해 준다. 값이 0이면 false, 그 이외는 true 이다.</p>
     * <p>예 :</p>
     * <p>    float n = 1.00001f;</p>
     * <p>    boolean b = WnConvertUtil.ToBoolean(n);</p>
     * <p>    결과 : true</p>
     *
     * @param v 데이터 값
     * @return 0 이면 false 아니면 true 이다.
     */
    public static boolean ToBoolean(float v) {

        return v != 0;
    }

    /**
     * <p>데이터 형식을 Boolean 자료형으로 변환해 준다. 값이 0이면 false, 그 이외는 true 이다.</p>
     * <p>예 :</p>
     * <p>    int n = 1;</p>
     * <p>    boolean b = WnConvertUtil.ToBoolean(n);</p>
     * <p>    결과 : true</p>
     *
     * @param v 데이터 값
     * @return 0 이면 false 아니면 true 이다.
     */
    public static boolean ToBoolean(int v) {

        return v != 0;
    }

    /**
     * <p>데이터 형식을 Boolean 자료형으로 변환해 준다. 값이 0이면 false, 그 이외는 true 이다.</p>
     * <p>예 :</p>
     * <p>    final long n = 1L;</p>
     * <p>    boolean b = WnConvertUtil.ToBoolean(n);</p>
     * <p>    결과 : true</p>
     *
     * @param v 데이터 값
     * @return 0 이면 false 아니면 true 이다.
     */
    public static boolean ToBoolean(long v) {

        return v != 0;
    }

    /**
     * <p>데이터 형식을 Boolean 자료형으로 변환해 준다. 값이 0이면 false, 그 이외는 true 이다.</p>
     * <p>예 :</p>
     * <p>    short n = 1;</p>
     * <p>    boolean b = WnConvertUtil.ToBoolean(n);</p>
     * <p>    결과 : true</p>
     *
     * @param v 데이터 값
     * @return 0 이면 false 아니면 true 이다.
     */
    public static boolean ToBoolean(short v) {

        return v != 0;
    }

    /**
     * <p>Boolean 형식을 Byte 자료형으로 변환해 준다. True 면 1 이고 False 면 0를 반환한다.</p>
     * <p>예 :</p>
     * <p>    boolean b = true;</p>
     * <p>    byte n = WnConvertUtil.ToByte(b);</p>
     * <p>    결과 : 1</p>
     *
     * @param v 데이터 값
     * @return true 면 1 이고 false 면 0 이다.
     */
    public static byte ToByte(boolean v) {

        return (byte) (v ? 1 : 0);
    }

    /**
     * <p>데이터 형식을 Byte 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    char n = '1';</p>
     * <p>    byte b = WnConvertUtil.ToByte(n);</p>
     * <p>    결과 : 49, 1이 아님을 유의할것!!!</p>
     *
     * @param v 데이터 값
     * @return byte 자료형
     */
    public static byte ToByte(char v) {

        return (byte) v;
    }

    /**
     * <p>데이터 형식을 Byte 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    double n = 1.9;</p>
     * <p>    byte b = WnConvertUtil.ToByte(n);</p>
     * <p>    결과 : 1</p>
     *
     * @param v 데이터 값
     * @return byte 자료형
     */
    public static byte ToByte(double v) {

        // Double to byte narrows through int first. 300.0 becomes 300 and then 44, its low 8 bits;
        // -1.9 becomes -1; NaN becomes 0.
        return (byte) v;
    }

    /**
     * <p>데이터 형식을 Byte 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    float n = 1.9f;</p>
     * <p>    byte b = WnConvertUtil.ToByte(n);</p>
     * <p>    결과 : 1</p>
     *
     * @param v 데이터 값
     * @return byte 자료형
     */
    public static byte ToByte(float v) {

        return (byte) v;
    }

    /**
     * <p>데이터 형식을 Byte 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    int n = 1;</p>
     * <p>    byte b = WnConvertUtil.ToByte(n);</p>
     * <p>    결과 : 1</p>
     *
     * @param v 데이터 값
     * @return byte 자료형
     */
    public static byte ToByte(int v) {

        // Only the low 8 bits are kept: 200 gives -56, and 256 gives 0.
        return (byte) v;
    }

    /**
     * <p>데이터 형식을 Byte 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    long n = 1L;</p>
     * <p>    byte b = WnConvertUtil.ToByte(n);</p>
     * <p>    결과 : 1</p>
     *
     * @param v 데이터 값
     * @return byte 자료형
     */
    public static byte ToByte(long v) {

        return (byte) v;
    }

    /**
     * <p>데이터 형식을 Byte 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    short n = 1;</p>
     * <p>    byte b = WnConvertUtil.ToByte(n);</p>
     * <p>    결과 : 1</p>
     *
     * @param v 데이터 값
     * @return byte 자료형
     */
    public static byte ToByte(short v) {

        return (byte) v;
    }

    /**
     * <p>데이터 형식을 4byte 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    int n = 0xff00ff00;</p>
     * <p>    byte[] b = WnConvertUtil.ToBytes32(n);</p>
     * <p>    결과 : {0xff, 0x00, 0xff, 0x00}</p>
     *
     * @param v 데이터 값
     * @return byte 자료형
     */
    public static byte[] ToBytes32(int v) {

        // This is the inverse of ToInt(byte[]), most significant byte first. The byte cast keeps
        // the low 8 bits of each shift, so no masking is needed: 258 gives {0, 0, 1, 2}.
        return new byte[] {
                (byte) (v >> 24),
                (byte) (v >> 16),
                (byte) (v >>  8),
                (byte) v
        };
    }

    /**
     * <p>데이터 형식을 Character 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    byte n = 65;</p>
     * <p>    char b = WnConvertUtil.ToChar(n);</p>
     * <p>    결과 : 'A'</p>
     *
     * @param v 데이터 값
     * @return Character 자료형
     */
    public static char ToChar(byte v) {

        return (char) v;
    }

    /**
     * <p>데이터 형식을 Character 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    double n = 65.9;</p>
     * <p>    char b = WnConvertUtil.ToChar(n);</p>
     * <p>    결과 : 'A'</p>
     *
     * @param v 데이터 값
     * @return Character 자료형
     */
    public static char ToChar(double v) {

        return (char) v;
    }

    /**
     * <p>데이터 형식을 Character 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    float n = 65.9f;</p>
     * <p>    char b = WnConvertUtil.ToChar(n);</p>
     * <p>    결과 : 'A'</p>
     *
     * @param v 데이터 값
     * @return Character 자료형
     */
    public static char ToChar(float v) {

        return (char) v;
    }

    /**
     * <p>데이터 형식을 Character 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    int n = 65;</p>
     * <p>    char b = WnConvertUtil.ToChar(n);</p>
     * <p>    결과 : 'A'</p>
     *
     * @param v 데이터 값
     * @return Character 자료형
     */
    public static char ToChar(int v) {

        return (char) v;
    }

    /**
     * <p>데이터 형식을 Character 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    long n = 65L;</p>
     * <p>    char b = WnConvertUtil.ToChar(n);</p>
     * <p>    결과 : 'A'</p>
     *
     * @param v 데이터 값
     * @return Character 자료형
     */
    public static char ToChar(long v) {

        return (char) v;
    }

    /**
     * <p>데이터 형식을 Character 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    short n = 65;</p>
     * <p>    char b = WnConvertUtil.ToChar(n);</p>
     * <p>    결과 : 'A'</p>
     *
     * @param v 데이터 값
     * @return Character 자료형
     */
    public static char ToChar(short v) {

        return (char) v;
    }

    /**
     * Boolean 형식을 Character 자료형으로 변환해 준다. True 면 1 이고 False 면 0를 반환한다.
     * <p>예 :</p>
     * <p>    boolean b = true;</p>
     * <p>    char n = WnConvertUtil.ToChar(b);</p>
     * <p>    결과 : 1</p>
     *
     * @param v 데이터 값
     * @return true 면 1 이고 false 면 0 이다.
     */
    public static char ToChar(boolean v) {

        // This returns the character with code 1, not the digit '1' (code 49).
        return (char) (v ? 1 : 0);
    }

    /**
     * <p>데이터 형식을 Double 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    byte n = 10;</p>
     * <p>    double b = WnConvertUtil.ToDouble(n);</p>
     * <p>    결과 : 10.0</p>
     *
     * @param v 데이터 값
     * @return double 자료형
     */
    public static double ToDouble(byte v) {

        return (double) v;
    }

    /**
     * <p>데이터 형식을 Double 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    char n = 'a';</p>
     * <p>    double b = WnConvertUtil.ToDouble(n);</p>
     * <p>    결과 : 97.0</p>
     *
     * @param v 데이터 값
     * @return double 자료형
     */
    public static double ToDouble(char v) {

        return (double) v;
    }

    /**
     * <p>데이터 형식을 Double 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    float n = 10.91f;</p>
     * <p>    double b = WnConvertUtil.ToDouble(n);</p>
     * <p>    결과 : 10.91</p>
     *
     * @param v 데이터 값
     * @return double 자료형
     */
    public static double ToDouble(float v) {

        // Widening is exact but exposes the float's binary value: 10.91f gives 10.90999984741211.
        return (double) v;
    }

    /**
     * <p>데이터 형식을 Double 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    final int n = 10;</p>
     * <p>    double b = WnConvertUtil.ToDouble(n);</p>
     * <p>    결과 : 10.0</p>
     *
     * @param v 데이터 값
     * @return double 자료형
     */
    public static double ToDouble(int v) {

        return (double) v;
    }

    /**
     * <p>데이터 형식을 Double 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    long n = 10L;</p>
     * <p>    double b = WnConvertUtil.ToDouble(n);</p>
     * <p>    결과 : 10.0</p>
     *
     * @param v 데이터 값
     * @return double 자료형
     */
    public static double ToDouble(long v) {

        return (double) v;
    }

    /**
     * <p>데이터 형식을 Double 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    short n = 10;</p>
     * <p>    double b = WnConvertUtil.ToDouble(n);</p>
     * <p>    결과 : 10.0</p>
     *
     * @param v 데이터 값
     * @return double 자료형
     */
    public static double ToDouble(short v) {

        return (double) v;
    }

    /**
     * Boolean 형식을 Double 자료형으로 변환해 준다. True 면 1.0 이고 False 면 0.0 을 반환한다.
     *
     * @param v 데이터 값
     * @return true 면 1.0 이고 false 면 0.0 이다.
     */
    public static double ToDouble(boolean v) {

        return v ? 1.0 : 0.0;
    }

    /**
     * <p>데이터 형식을 Float 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    byte n = 10;</p>
     * <p>    float b = WnConvertUtil.ToFloat(n);</p>
     * <p>    결과 : 10.0</p>
     *
     * @param v 데이터 값
     * @return float 자료형
     */
    public static float ToFloat(byte v) {

        return (float) v;
    }

    /**
     * <p>데이터 형식을 Float 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    char n = 'a';</p>
     * <p>    float b = WnConvertUtil.ToFloat(n);</p>
     * <p>    결과 : 97.0</p>
     *
     * @param v 데이터 값
     * @return float 자료형
     */
    public static float ToFloat(char v) {

        return (float) v;
    }

    /**
     * <p>데이터 형식을 Float 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    double n = 10.91;</p>
     * <p>    float b = WnConvertUtil.ToFloat(n);</p>
     * <p>    결과 : 10.91f</p>
     *
     * @param v 데이터 값
     * @return float 자료형
     */
    public static float ToFloat(double v) {

        // Values beyond the float range become infinity, and digits beyond about seven significant
        // ones are rounded off.
        return (float) v;
    }

    /**
     * <p>데이터 형식을 Float 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    final int n = 10;</p>
     * <p>    float b = WnConvertUtil.ToFloat(n);</p>
     * <p>    결과 : 10.0f</p>
     *
     * @param v 데이터 값
     * @return float 자료형
     */
    public static float ToFloat(int v) {

        return (float) v;
    }

    /**
     * <p>데이터 형식을 Float 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    long n = 10L;</p>
     * <p>    float b = WnConvertUtil.ToFloat(n);</p>
     * <p>    결과 : 10.0</p>
     *
     * @param v 데이터 값
     * @return float 자료형
     */
    public static float ToFloat(long v) {

        // float keeps 24 significant bits, so longs above 16777216 may round: 16777217L gives
        // 16777216.0f.
        return (float) v;
    }

    /**
     * <p>데이터 형식을 Float 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    short n = 10;</p>
     * <p>    float b = WnConvertUtil.ToFloat(n);</p>
     * <p>    결과 : 10.0</p>
     *
     * @param v 데이터 값
     * @return float 자료형
     */
    public static float ToFloat(short v) {

        return (float) v;
    }

    /**
     * <p>Boolean 형식을 Float 자료형으로 변환해 준다. True 면 1.0f이고 False 면 0.0f를 반환한다.</p>
     * <p>예 :</p>
     * <p>    boolean b = true;</p>
     * <p>    float n = WnConvertUtil.ToFloat(b);</p>
     * <p>    결과 : 1</p>
     *
     * @param v 데이터 값
     * @return true 면 1.0f 이고 false 면 0.0f 이다.
     */
    public static float ToFloat(boolean v) {

        return v ? 1.0f : 0.0f;
    }

    /**
     * <p>데이터 형식을 Int 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    byte n = 10;</p>
     * <p>    int b = WnConvertUtil.ToInt(n);</p>
     * <p>    결과 : 10</p>
     *
     * @param v 데이터 값
     * @return int 자료형
     */
    public static int ToInt(byte v) {

        return v;
    }

    /**
     * <p>데이터 형식을 Int 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    char n = 'a';</p>
     * <p>    int b = WnConvertUtil.ToInt(n);</p>
     * <p>    결과 : 97</p>
     *
     * @param v 데이터 값
     * @return int 자료형
     */
    public static int ToInt(char v) {

        return v;
    }

    /**
     * <p>데이터 형식을 Int 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    double n = 10.91;</p>
     * <p>    int b = WnConvertUtil.ToInt(n);</p>
     * <p>    결과 : 10</p>
     *
     * @param v 데이터 값
     * @return int 자료형
     */
    public static int ToInt(double v) {

        // NaN gives 0, and values beyond the int range clamp to Integer.MAX_VALUE or
        // Integer.MIN_VALUE instead of wrapping.
        return (int) v;
    }

    /**
     * <p>데이터 형식을 Int 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    float n = 10.91f;</p>
     * <p>    int b = WnConvertUtil.ToInt(n);</p>
     * <p>    결과 : 10</p>
     *
     * @param v 데이터 값
     * @return int 자료형
     */
    public static int ToInt(float v) {

        return (int) v;
    }

    /**
     * <p>데이터 형식을 Int 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    long n = 10L;</p>
     * <p>    int b = WnConvertUtil.ToInt(n);</p>
     * <p>    결과 : 10</p>
     *
     * @param v 데이터 값
     * @return int 자료형
     */
    public static int ToInt(long v) {

        // Only the low 32 bits are kept: 4294967297L gives 1.
        return (int) v;
    }

    /**
     * <p>데이터 형식을 Int 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    short n = 10;</p>
     * <p>    int b = WnConvertUtil.ToInt(n);</p>
     * <p>    결과 : 10</p>
     *
     * @param v 데이터 값
     * @return int 자료형
     */
    public static int ToInt(short v) {

        return (int) v;
    }

    /**
     * Boolean 형식을 Int 자료형으로 변환해 준다. True 면 1 이고 False 면 0를 반환한다.
     *
     * @param v 데이터 값
     * @return true 면 1 이고 false 면 0 이다.
     */
    public static int ToInt(boolean v) {

        return v ? 1 : 0;
    }

    /**
     * <p>데이터 형식을 Long 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    byte n = 10;</p>
     * <p>    long b = WnConvertUtil.ToLong(n);</p>
     * <p>    결과 : 10L</p>
     *
     * @param v 데이터 값
     * @return long 자료형
     */
    public static long ToLong(byte v) {

        return (long) v;
    }

    /**
     * <p>데이터 형식을 Long 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    char n = 'a';</p>
     * <p>    long b = WnConvertUtil.ToLong(n);</p>
     * <p>    결과 : 97L</p>
     *
     * @param v 데이터 값
     * @return long 자료형
     */
    public static long ToLong(char v) {

        return (long) v;
    }

    /**
     * <p>데이터 형식을 Long 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    double n = 10.91;</p>
     * <p>    long b = WnConvertUtil.ToLong(n);</p>
     * <p>    결과 : 10L</p>
     *
     * @param v 데이터 값
     * @return long 자료형
     */
    public static long ToLong(double v) {

        // NaN gives 0, and values beyond the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        return (long) v;
    }

    /**
     * <p>데이터 형식을 Long 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    float n = 10.91f;</p>
     * <p>    long b = WnConvertUtil.ToLong(n);</p>
     * <p>    결과 : 10L</p>
     *
     * @param v 데이터 값
     * @return long 자료형
     */
    public static long ToLong(float v) {

        return (long) v;
    }

    /**
     * <p>데이터 형식을 Long 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    int n = 10;</p>
     * <p>    long b = WnConvertUtil.ToLong(n);</p>
     * <p>    결과 : 10L</p>
     *
     * @param v 데이터 값
     * @return long 자료형
     */
    public static long ToLong(int v) {

        return (long) v;
    }

    /**
     * <p>데이터 형식을 Long 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    short n = 10;</p>
     * <p>    long b = WnConvertUtil.ToLong(n);</p>
     * <p>    결과 : 10L</p>
     *
     * @param v 데이터 값
     * @return long 자료형
     */
    public static long ToLong(short v) {

        return (long) v;
    }

    /**
     * Boolean 형식을 Long 자료형으로 변환해 준다. True 면 1이고 False 면 0를 반환한다.
     *
     * @param v 데이터 값
     * @return true 면 1 이고 false 면 0 이다.
     */
    public static long ToLong(boolean v) {

        return v ? 1L : 0L;
    }

    /**
     * <p>데이터 형식을 Short 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    byte n = 10;</p>
     * <p>    short b = WnConvertUtil.ToShort(n);</p>
     * <p>    결과 : 10</p>
     *
     * @param v 데이터 값
     * @return short 자료형
     */
    public static short ToShort(byte v) {

        return v;
    }

    /**
     * <p>데이터 형식을 Short 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    char n = 'a';</p>
     * <p>    short b = WnConvertUtil.ToShort(n);</p>
     * <p>    결과 : 97</p>
     *
     * @param v 데이터 값
     * @return short 자료형
     */
    public static short ToShort(char v) {

        return (short) v;
    }

    /**
     * <p>데이터 형식을 Short 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    double n = 10.91;</p>
     * <p>    short b = WnConvertUtil.ToShort(n);</p>
     * <p>    결과 : 10</p>
     *
     * @param v 데이터 값
     * @return short 자료형
     */
    public static short ToShort(double v) {

        // This narrows through int, then keeps the low 16 bits: 40000.0 gives -25536.
        return (short) v;
    }

    /**
     * <p>데이터 형식을 Short 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    float n = 10.91f;</p>
     * <p>    short b = WnConvertUtil.ToShort(n);</p>
     * <p>    결과 : 10</p>
     *
     * @param v 데이터 값
     * @return short 자료형
     */
    public static short ToShort(float v) {

        return (short) v;
    }

    /**
     * <p>데이터 형식을 Short 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    int n = 10;</p>
     * <p>    short b = WnConvertUtil.ToShort(n);</p>
     * <p>    결과 : 10</p>
     *
     * @param v 데이터 값
     * @return short 자료형
     */
    public static short ToShort(int v) {

        // Only the low 16 bits are kept: 40000 gives -25536.
        return (short) v;
    }

    /**
     * <p>데이터 형식을 Short 자료형으로 변환해 준다.</p>
     * <p>예 :</p>
     * <p>    long n = 10L;</p>
     * <p>    short b = WnConvertUtil.ToShort(n);</p>
     * <p>    결과 : 10</p>
     *
     * @param v 데이터 값
     * @return short 자료형
     */
    public static short ToShort(long v) {

        return (short) v;
    }

    /**
     * Boolean 형식을 Short 자료형으로 변환해 준다. True 면 1 이고 False 면 0를 반환한다.
     *
     * @param v 데이터 값
     * @return true 면 1 이고 false 면 0 이다.
     */
    public static short ToShort(boolean v) {

        return (short) (v ? 1 : 0);
    }

}
