package co.briberix.jego3s.patch;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * @class WnMathUtil
 *
 * 연산, 비트 처리, 수학식, 이진수(2진수) 처리 관련 메소드를 가진 클래스
 */
public class WnMathUtil
{
    /// 비트 연산자

    /**
     * 비트 존재 확인
     */
    public static boolean isExistBit(short bitstack, int bitindex)
    {
        // Bitindex 3 gives mask 8, and the test is true only when that bit is set in bitstack.
        int bit = Double.valueOf(Pow(2.0, bitindex)).intValue();
        return (bitstack & bit) == bit;
    }

    /**
     * 비트 존재 확인
     */
    public static boolean isExistBit(int bitstack, int bitindex)
    {
        int bit = 1 << bitindex;
        return (bitstack & bit) == bit;
    }

    /**
     * 비트 존재 확인
     */
    public static boolean isExistBit(long bitstack, int bitindex)
    {
        long bit = 1L << bitindex;
        return (bitstack & bit) == bit;
    }

    public static String toBinary(short binary)
    {
        StringBuilder builder = new StringBuilder();
        // Fixed width, most significant bit first, with leading zeros kept: 5 gives
        // "0000000000000101". Only the low 16 bits are written, so a negative short shows its
        // two's-complement pattern.
        for ( int i = 15; i >= 0 ; i-- )
            builder.append( (binary>>i) & 1 );
        return builder.toString();
    }

    public static String toBinary(int binary)
    {
        StringBuilder builder = new StringBuilder();
        for ( int i = 31; i >= 0 ; i-- )
            builder.append( (binary>>i) & 1 );
        return builder.toString();
    }

    public static String toBinary(long binary)
    {
        StringBuilder builder = new StringBuilder();
        for ( int i = 63; i >= 0 ; i-- )
            builder.append( (binary>>i) & 1 );
        return builder.toString();
    }


    /**
     * 비율
     *
     * @param inWidth 대상 비율 너비
     * @param inHeight 대상 비율 높이
     * @param toWidth 대상 상위 비율 너비
     * @param toHeight 대상 상위 비율 높이
     *
     * @return 분석된 비율
     */
    public static double[] Ratio(short inWidth, short inHeight, short toWidth, short toHeight)
    {
        return Ratio((long) inWidth, (long) inHeight, (long) toWidth, (long) toHeight);
    }

    /**
     * 비율
     *
     * @param inWidth 대상 비율 너비
     * @param inHeight 대상 비율 높이
     * @param toWidth 대상 상위 비율 너비
     * @param toHeight 대상 상위 비율 높이
     *
     * @return 분석된 비율
     *
     */
    public static double[] Ratio(int inWidth, int inHeight, int toWidth, int toHeight)
    {
        return Ratio((long) inWidth, (long) inHeight, (long) toWidth, (long) toHeight);
    }

    /**
     * 비율
     *
     * @param inWidth 대상 비율 너비
     * @param inHeight 대상 비율 높이
     * @param toWidth 대상 상위 비율 너비
     * @param toHeight 대상 상위 비율 높이
     *
     * @return 분석된 비율
     *
     */
    public static double[] Ratio(long inWidth, long inHeight, long toWidth, long toHeight)
    {
        double[] result = new double[2];
        // The cast makes this a double division. Integer division would cut 1 / 2 to 0, and a zero
        // inWidth gives Infinity or NaN instead of throwing. In 100x50 to 200x25 the result is
        // {2.0, 0.5}.
        result[0] = (double) toWidth / inWidth;
        result[1] = (double) toHeight / inHeight;

        return result;
    }

    /**
     * 비율
     */
    public static double[] Ratio(float inWidth, float inHeight, float toWidth, float toHeight)
    {
        return Ratio((double) inWidth, (double) inHeight, (double) toWidth, (double) toHeight);
    }

    /**
     * 현재 값을 목표 값 쪽으로 fluc 만큼 이동시킨다.
     */
    public static int Fluctuate(short current, short goal, short fluc)
    {
        // For non-negative fluc the result lies between current and goal, so the narrowing cast
        // keeps the value.
        return (short) Fluctuate((long) current, (long) goal, (long) fluc);
    }

    /**
     * 현재 값을 목표 값 쪽으로 fluc 만큼 이동시킨다.
     */
    public static int Fluctuate(int current, int goal, int fluc)
    {
        return (int) Fluctuate((long) current, (long) goal, (long) fluc);
    }

    /**
     * 현재 값을 목표 값 쪽으로 fluc 만큼 이동시킨다.
     */
    public static long Fluctuate(long current, long goal, long fluc)
    {
        // The step is clamped at goal so it never overshoots: 10 toward 3 by 5 gives 5, then 3,
        // then stays 3. When current equals goal it is returned unchanged.
        if ( current > goal )
        {
            current -= fluc;
            current = LimitMin(current, goal);
        }
        else if ( current < goal )
        {
            current += fluc;
            current = LimitMax(current, goal);
        }

        return current;
    }

    /**
     * 현재 값을 목표 값 쪽으로 fluc 만큼 이동시킨다.
     */
    public static float Fluctuate(float current, float goal, float fluc)
    {
        return (float) Fluctuate((double) current, (double) goal, (double) fluc);
    }

    /**
     * 현재 값을 목표 값 쪽으로 fluc 만큼 이동시킨다.
     */
    public static double Fluctuate(double current, double goal, double fluc)
    {
        if ( current > goal )
        {
            current -= fluc;
            current = LimitMin(current, goal);
        }
        else if ( current < goal )
        {
            current += fluc;
            current = LimitMax(current, goal);
        }

        return current;
    }


    /**
     * 자릿 수를 정리
     *
     * @param number 자리 수를 정리할 정수
     * @param cipher 자리 수
     * @return 자리 수가 정리 된 정수
     */
    public static int CutWithCipher(int number, int cipher)
    {
        return CutWithCipher(number, cipher, false);
    }

    /**
     * 자릿 수를 정리
     *
     * @param number 자리 수를 정리할 정수
     * @param cipher 자리 수
     * @return 자리 수가 정리 된 정수
     */
    public static int CutWithCipher(int number, int cipher, boolean isUnder)
    {
        int cipherValue = CipherI(cipher);

        // With 12345 and cipher 2, the under path drops the low digits (123) and the other keeps
        // them (45). Java's % keeps the sign of number, so -12345 gives -45. Cipher 0 makes
        // cipherValue 1, so % always returns 0.
        if ( isUnder )
            return number / cipherValue;
        else
            return number % cipherValue;
    }

    /** 대상의 수치가 최하, 최대 한계치를 넘어가지 못하도록 처리한다. */
    public static byte LimitMinMax(byte var, byte varMin, byte varMax) {
        // Each clamp returns one of its own arguments, so narrowing back never changes the value.
        return (byte) LimitMinMax((long) var, (long) varMin, (long) varMax);
    }

    /** 대상의 수치가 최하, 최대 한계치를 넘어가지 못하도록 처리한다. */
    public static short LimitMinMax(short var, short varMin, short varMax) {
        return (short) LimitMinMax((long) var, (long) varMin, (long) varMax);
    }

    /** 대상의 수치가 최하, 최대 한계치를 넘어가지 못하도록 처리한다. */
    public static int LimitMinMax(int var, int varMin, int varMax) {
        return (int) LimitMinMax((long) var, (long) varMin, (long) varMax);
    }

    /** 대상의 수치가 최하, 최대 한계치를 넘어가지 못하도록 처리한다. */
    public static float LimitMinMax(float var, float varMin, float varMax) {
        return (float) LimitMinMax((double) var, (double) varMin, (double) varMax);
    }

    /** 대상의 수치가 한계치를 넘어가지 못하도록 처리한다. */
    public static byte LimitMin(byte var, byte varMin) {
        return (byte) LimitMin((long) var, (long) varMin);
    }

    /** 대상의 수치가 한계치를 넘어가지 못하도록 처리한다. */
    public static short LimitMin(short var, short varMin) {
        return (short) LimitMin((long) var, (long) varMin);
    }

    /** 대상의 수치가 한계치를 넘어가지 못하도록 처리한다. */
    public static int LimitMin(int var, int varMin) {
        return (int) LimitMin((long) var, (long) varMin);
    }

    /** 대상의 수치가 한계치를 넘어가지 못하도록 처리한다. */
    public static float LimitMin(float var, float varMin) {
        return (float) LimitMin((double) var, (double) varMin);
    }

    /** 대상의 수치가 한계치를 넘어가지 못하도록 처리한다. */
    public static byte LimitMax(byte var, byte varMax) {
        return (byte) LimitMax((long) var, (long) varMax);
    }

    /** 대상의 수치가 한계치를 넘어가지 못하도록 처리한다. */
    public static short LimitMax(short var, short varMax) {
        return (short) LimitMax((long) var, (long) varMax);
    }

    /** 대상의 수치가 한계치를 넘어가지 못하도록 처리한다. */
    public static int LimitMax(int var, int varMax) {
        return (int) LimitMax((long) var, (long) varMax);
    }

    /** 대상의 수치가 한계치를 넘어가지 못하도록 처리한다. */
    public static float LimitMax(float var, float varMax) {
        return (float) LimitMax((double) var, (double) varMax);
    }

    /** 자리수를 반환한다. */
    public static byte CipherB(int cipher) {
        return (byte) CipherL(cipher);
    }

    /** 자리수를 반환한다. */
    public static short CipherS(int cipher) {
        return (short) CipherL(cipher);
    }

    /** 자리수를 반환한다. */
    public static int CipherI(int cipher) {
        return (int) CipherL(cipher);
    }

    /** 자리수를 반환한다. */
    public static long CipherL(int cipher) {
        // The magnitude is 10^|cipher| and the sign follows cipher: 3 gives 1000, -2 gives -100.
        long result = Pow(10L, Math.abs(cipher));
        return cipher < 0 ? -result : result;
    }

    /** 자리수를 반환한다. */
    public static float CipherF(int cipher) {
        return (float) CipherD(cipher);
    }

    /** 자리수를 반환한다. */
    public static double CipherD(int cipher) {
        // The fractional form: 2 gives 0.01 and -2 gives -0.01. Cipher 0 gives 1.
        double result = Pow(0.1, Math.abs(cipher));
        return cipher < 0 ? -result : result;
    }

    /** 올림 */
    public static short Ceil(short var, int cipher) {
        return (short) Ceil((long) var, cipher);
    }

    /** 올림 */
    public static int Ceil(int var, int cipher) {
        return (int) Ceil((long) var, cipher);
    }

    /** 올림 */
    public static long Ceil(long var, int cipher) {
        // Cipher 0 is treated as 1, so the value always lands on a multiple of at least 10.
        // Ceil(1234, 2) gives ceil(12.34) * 100 = 1300.
        double cipherValue = CipherI( ( cipher == 0 ) ? 1 : cipher );
        return (long) (Math.ceil( (double) var / cipherValue ) * cipherValue );
    }

    /** 올림 */
    public static float Ceil(float var, int cipher) {
        return (float) Ceil( (double) var, cipher );
    }

    /** 올림 */
    public static double Ceil(double var, int cipher) {
        // The multiplier is 10^(cipher - 1), and cipher 0 is treated as 1, so both keep no
        // decimals. Ceil(3.14159, 3) uses 100 and gives ceil(314.159) / 100 = 3.15.
        double cipherValue = CipherI( ( ( cipher == 0 ) ? 1 : cipher ) - 1 );
        return Math.ceil( var * cipherValue ) / cipherValue;
    }

    /** 올림 ( 자리 수 기준은 RoundN 과 같다 ) */
    public static double CeilN(double var, int percent) {
        double percentValue;

        if ( percent == 0 ) percent = 0;

        if ( percent < 0 ) {
            percentValue = Math.abs( CipherI(percent + 1) );
        } else {
            // Percent maps to a multiplier exactly as in RoundN, and only the rounding direction
            // differs.
            percentValue = CipherD(percent);
        }

        return Math.ceil( var * percentValue ) / percentValue;
    }

    /** 내림 */
    public static short Floor(short var, int cipher) {
        return (short) Floor((long) var, cipher);
    }

    /** 내림 */
    public static int Floor(int var, int cipher) {
        return (int) Floor((long) var, cipher);
    }

    /** 내림 */
    public static long Floor(long var, int cipher) {
        double cipherValue = CipherI( ( cipher == 0 ) ? 1 : cipher );
        return (long) (Math.floor( (double) var / cipherValue ) * cipherValue );
    }

    /** 내림 */
    public static float Floor(float var, int cipher) {
        return (float) Floor( (double) var, cipher );
    }

    /** 내림 */
    public static double Floor(double var, int cipher) {
        double cipherValue = CipherI( ( ( cipher == 0 ) ? 1 : cipher ) - 1 );
        return Math.floor( var * cipherValue ) / cipherValue;
    }

    /** 내림 ( 자리 수 기준은 RoundN 과 같다 ) */
    public static double FloorN(double var, int percent) {
        double percentValue;

        if ( percent == 0 ) percent = 0;

        if ( percent < 0 ) {
            percentValue = Math.abs( CipherI(percent + 1) );
        } else {
            percentValue = CipherD(percent);
        }

        return Math.floor( var * percentValue ) / percentValue;
    }

    /** 반올림 */
    public static short Round(short var, int cipher) {
        return (short) Round((long) var, cipher);
    }

    /** 반올림 */
    public static int Round(int var, int cipher) {
        return (int) Round((long) var, cipher);
    }

    /** 반올림 */
    public static long Round(long var, int cipher) {
        double cipherValue = CipherI( ( cipher == 0 ) ? 1 : cipher );
        // Math.round goes half up, so 1250 with cipher 2 gives 1300, but -1250 gives -1200.
        return (long) (Math.round( (double) var / cipherValue ) * cipherValue );
    }

    /** 반올림 */
    public static float Round(float var, int cipher) {
        return (float) Round( (double) var, cipher );
    }

    /**
     * 반올림
     *
     * @param var 정리할 소숫점 수
     * @param cipher 자리 수
     * @return 반올림 된 소숫점 수
     */
    public static double Round(double var, int cipher) {
        double cipherValue = CipherI( ( ( cipher == 0 ) ? 1 : cipher ) - 1 );
        // Round(2.345, 2) uses 10: round(23.45) is 23, giving 2.3.
        var = (double)Math.round( var * cipherValue );
        return var / cipherValue;
    }

    /**
     * 반올림
     *
     * @param var 정리할 소숫점 수
     * @param percent 자리 수 ( 0~n = 일, 십, 백, ... / -1~-n = 일, 소수점 첫째, 둘째, ... )
     * @return 반올림 된 소숫점 수
     */
    public static double RoundN(double var, int percent) {
        double percentValue;

        if ( percent == 0 ) percent = 0;

        // 음수이면 10^n 으로, 양수이면 0.1^n 으로 곱해서 반올림할 자리를 맞춘다.
        if ( percent < 0 ) {
            // For a negative percent the multiplier is 10^(|percent| - 1), so -1 keeps the ones
            // place. With -3, CipherI(-2) is -100, which becomes 100, and 3.14159 gives
            // round(314.159) / 100 = 3.14.
            percentValue = Math.abs( CipherI(percent + 1) );
        } else {
            // For percent 0 or above the multiplier is 0.1^percent, so 2 rounds to hundreds: 1234
            // * 0.01 is 12.34, which rounds to 12 and divides back to about 1200.
            percentValue = CipherD(percent);
        }

        return Math.round( var * percentValue ) / percentValue;
    }

    /** 제곱 */
    public static short Pow(short a, int b) {
        return (short) Pow((double) a, b);
    }

    /** 제곱 */
    public static int Pow(int a, int b) {
        return (int) Pow((double) a, b);
    }

    /** 제곱 */
    public static long Pow(long a, int b) {
        return (long) Pow((double) a, b);
    }

    /** 제곱 */
    public static float Pow(float a, int b) {
        return (float) Pow((double) a, b);
    }

    /**
     * 제곱
     *
     * @param a 제곱수를 구할 대상
     * @param b 제곱 수
     * @return a의 제곱수
     */
    public static double Pow(double a, int b)
    {
        double result = 1;
        // For b of zero or below, neither loop runs and the result is always 1.
        for( int i = 0; i < b; i++ )
        {
            result *= a;
        }

        // 모듈하면서 실수형 소숫점이 안깔끔하게 나오는 것을 방지한다.
        if ( b <= 0 || Double.isNaN(result) || Double.isInfinite(result) )
        {
            return result;
        }

        // The b-step product picks up binary error (0.1 * 0.1 comes out as 0.010000000000000002),
        // so a is raised again in exact decimal form and converted back once. Pow(0.1, 2) gives
        // 0.01 and Pow(1.25, 2) gives 1.5625.
        return BigDecimal.valueOf(a).pow(b).doubleValue();
    }

    /**
     * 집합 합집합
     */
    public static <T> void Union(Collection<T> set1, Collection<T> set2, Collection<T> nowSet) {
        Union( set1, set2, nowSet, true );
    }

    /**
     * 집합 합집합
     */
    public static <T> void Union(Collection<T> set1, Collection<T> set2, Collection<T> nowSet, boolean isClear) {
        // With isClear false, both inputs are appended to what nowSet already holds. Whether
        // duplicates survive depends on nowSet's own type.
        if ( isClear ) nowSet.clear();
        nowSet.addAll(set1);
        nowSet.addAll(set2);
    }

    /**
     * 집합 교집합
     */
    public static <T> void Intersection(Collection<T> set1, Collection<T> set2, Collection<T> nowSet) {
        Intersection( set1, set2, nowSet, true );
    }

    /**
     * 집합 교집합
     */
    public static <T> void Intersection(Collection<T> set1, Collection<T> set2, Collection<T> nowSet, boolean isClear) {
        // Both inputs are copied to arrays before nowSet is cleared.
        Object[] it1 = set1.toArray();
        Object[] it2 = set2.toArray();
        if ( isClear ) nowSet.clear();
        // Both sides are walked by index in a single loop; an element found on both sides is added
        // once.
        for ( int i = 0; i < set1.size() || i < set2.size(); i++ )
        {
            if ( i < set1.size() )
            {
                T t1 = (T) it1[i];
                if (set2.contains(t1) && !nowSet.contains(t1))
                {
                    nowSet.add(t1);
                }
            }

            if ( i < set2.size() )
            {
                T t2 = (T) it2[i];
                if (set1.contains(t2) && !nowSet.contains(t2))
                {
                    nowSet.add(t2);
                }
            }
        }
    }

    /**
     * 집합 왼쪽 차집합
     */
    public static <T> void DifferenceLeft(Collection<T> set1, Collection<T> set2, Collection<T> nowSet) {
        DifferenceLeft(set1, set2, nowSet, true);
    }

    /**
     * 집합 왼쪽 차집합
     */
    public static <T> void DifferenceLeft(Collection<T> set1, Collection<T> set2, Collection<T> nowSet, boolean isClear) {
        Object[] it1 = set1.toArray();
        if ( isClear ) nowSet.clear();
        // Keeps elements of set1 that set2 does not contain.
        for (int i = 0; i < set1.size(); i++) {
            T t1 = (T) it1[i];
            if (!set2.contains(t1)) {
                nowSet.add(t1);
            }
        }
    }

    /**
     * 집합 오른쪽 차집합
     */
    public static <T> void DifferenceRight(Collection<T> set1, Collection<T> set2, Collection<T> nowSet) {
        DifferenceRight(set1, set2, nowSet, true);
    }

    /**
     * 집합 오른쪽 차집합
     */
    public static <T> void DifferenceRight(Collection<T> set1, Collection<T> set2, Collection<T> nowSet, boolean isClear) {
        Object[] it2 = set2.toArray();
        if ( isClear ) nowSet.clear();
        // Keeps elements of set2 that set1 does not contain.
        for (int i = 0; i < set2.size(); i++) {
            T t2 = (T) it2[i];
            if (!set1.contains(t2)) {
                nowSet.add(t2);
            }
        }
    }

    /**
     * 집합 차집합
     */
    public static <T> void Difference(Collection<T> set1, Collection<T> set2, Collection<T> nowSet) {
        Difference(set1, set2, nowSet, true);
    }

    /**
     * 집합 차집합
     */
    public static <T> void Difference(Collection<T> set1, Collection<T> set2, Collection<T> nowSet, boolean isClear) {
        Object[] it1 = set1.toArray();
        Object[] it2 = set2.toArray();
        if ( isClear ) nowSet.clear();

        // Collects elements found in only one of the two inputs, from both sides. Membership uses
        // each collection's contains.
        for (int i = 0; i < set1.size() || i < set2.size(); i++) {
            if ( i < set1.size() )
            {
                T t1 = (T) it1[i];
                if (!set2.contains(t1))
                {
                    nowSet.add(t1);
                }
            }

            if ( i < set2.size() )
            {
                T t2 = (T) it2[i];
                if (!set1.contains(t2))
                {
                    nowSet.add(t2);
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    //   이하 실제 구현
    // -----------------------------------------------------------------------

    public static double LimitMax(double var, double varMax) {
        // A NaN var compares false and is returned as is; a NaN varMax leaves var unchanged.
        return var > varMax ? varMax : var;
    }

    public static long LimitMax(long var, long varMax) {
        return var > varMax ? varMax : var;
    }

    public static double LimitMin(double var, double varMin) {
        return var < varMin ? varMin : var;
    }

    public static long LimitMin(long var, long varMin) {
        return var < varMin ? varMin : var;
    }

    public static double LimitMinMax(double var, double varMin, double varMax) {
        // The minimum is applied first, so when varMin exceeds varMax the result is always varMax.
        if (var < varMin) {
            var = varMin;
        }
        return var > varMax ? varMax : var;
    }

    public static long LimitMinMax(long var, long varMin, long varMax) {
        if (var < varMin) {
            var = varMin;
        }
        return var > varMax ? varMax : var;
    }

    public static double[] Ratio(double inWidth, double inHeight, double toWidth, double toHeight) {
        var result = new double[2];

        result[0] = toWidth / inWidth;
        result[1] = toHeight / inHeight;

        return result;
    }
}
