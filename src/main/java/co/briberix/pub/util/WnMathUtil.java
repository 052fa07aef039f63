package co.briberix.pub.util;

import java.util.Collection;

public class WnMathUtil{
	/**
	 * True only when the given bit is set; bit 3 gives mask 8, so 12 returns true and 4 false.
	 */
	public static boolean isExistBit (short value, int bit){
		int mask = Double.valueOf(Pow(2d, bit)).intValue ();
		return ((long)(value&mask)) == mask;
	}

	public static boolean isExistBit (int value, int bit){
		int mask = 1 << bit;
		return ((long)(value&mask)) == mask;
	}

	public static boolean isExistBit (long value, int bit){
		long mask = 1L << bit;
		return ((value&mask)) == mask;
	}

	public static String toBinary(short value){
		StringBuilder result = new StringBuilder();
		short i = 15;
		short b = value;
		while(i >= 0){
			// Walks from the highest bit down, so the string is always 16 characters with leading
			// zeros kept, and a negative value starts with 1.
			result.append(b>>i&1);
			i--;
		}
		return result.toString();
	}

	public static String toBinary(int value){
		StringBuilder result = new StringBuilder();
		int i = 31;
		int b = value;
		while(i >= 0){
			result.append(b>>i&1);
			i--;
		}
		return result.toString();
	}

	public static String toBinary(long value){
		StringBuilder result = new StringBuilder();
		long i = 63;
		long b = value;
		while(i >= 0){
			result.append(b>>i&1);
			i--;
		}
		return result.toString();
	}

	public static double[] Ratio(short original_width, short original_height, short ratio_width, short ratio_height){
		return Ratio((long)original_width, (long)original_height, (long)ratio_width, (long)ratio_height);
	}

	public static double[] Ratio(int original_width, int original_height, int ratio_width, int ratio_height){
		return Ratio((long)original_width, (long)original_height, (long)ratio_width, (long)ratio_height);
	}

	/**
	 * Gives the scale factor per axis; 1920x1080 to 1280x720 gives about 0.667 for both. Division
	 * is done in double, so a zero original yields Infinity or NaN instead of throwing.
	 */
	public static double[] Ratio(long original_width, long original_height, long ratio_width, long ratio_height){
		return new double[]{(double) ratio_width / original_width, (double) ratio_height / original_height};
	}

	public static double[] Ratio(float original_width, float original_height, float ratio_width, float ratio_height){
		return Ratio((double)original_width, (double)original_height, (double)ratio_width, (double)ratio_height);
	}

	public static double[] Ratio(double original_width, double original_height, double ratio_width, double ratio_height){
		return new double[]{ratio_width / original_width, ratio_height / original_height};
	}

	public static int Fluctuate(short current, short target, short velocity){
		return (short) Fluctuate((long)current, (long)target, (long)velocity);
	}

	public static int Fluctuate(int current, int target, int velocity){
		return (int) Fluctuate((long)current, (long)target, (long)velocity);
	}

	/**
	 * Moves current one step of velocity toward target without passing it; current 10, target 3,
	 * velocity 4 gives 6, then 3, then stays at 3. Equal values come back unchanged.
	 */
	public static long Fluctuate(long current, long target, long velocity){
		if(current > target){
			current -= velocity;
			current = LimitMin(current, target);
		}
		else if(current < target){
			current += velocity;
			current = LimitMax(current, target);
		}
		return current;
	}

	public static float Fluctuate(float current, float target, float velocity){
		return (float) Fluctuate((double)current, (double)target, (double)velocity);
	}

	public static double Fluctuate(double current, double target, double velocity){
		if(current > target){
			current -= velocity;
			current = LimitMin(current, target);
		}
		else if(current < target){
			current += velocity;
			current = LimitMax(current, target);
		}
		return current;
	}

	public static int CutWithCipher(int value, int cipher){
		return CutWithCipher(value, cipher, false);
	}

	/**
	 * CipherI(cipher) is 10 to the power |cipher|; for 12345 with cipher 2 this keeps the low
	 * digits, 45, or with accumulate the high digits, 123. A cipher of 0 yields 0 or value.
	 */
	public static int CutWithCipher(int value, int cipher, boolean accumulate){
		if (accumulate){
			return value / CipherI(cipher);
		}
		return value % CipherI(cipher);
	}

	public static byte LimitMinMax(byte value, byte min, byte max){
		// Narrow overloads widen to long so clamping lives in one place; the result is value, min
		// or max, so the cast back cannot overflow.
		return (byte) LimitMinMax((long)value, (long)min, (long)max);
	}

	public static short LimitMinMax(short value, short min, short max){
		return (short) LimitMinMax((long)value, (long)min, (long)max);
	}

	public static int LimitMinMax(int value, int min, int max){
		return (int) LimitMinMax((long)value, (long)min, (long)max);
	}

	/**
	 * min is applied before max, so when min exceeds max the result is max.
	 */
	public static long LimitMinMax(long value, long min, long max){
		if (value < min){
			value = min;
		}
		if (value > max){
			value = max;
		}
		return value;
	}

	public static float LimitMinMax(float value, float min, float max){
		return (float) LimitMinMax((double)value, (double)min, (double)max);
	}

	public static double LimitMinMax(double value, double min, double max){
		if (value < min){
			value = min;
		}
		if (value > max){
			value = max;
		}
		return value;
	}

	// 제한 최솟값
	public static byte LimitMin(byte value, byte min){
		return (byte) LimitMin((long)value, (long)min);
	}
	// 제한 최솟값
	public static short LimitMin(short value, short min){
		return (short) LimitMin((long)value, (long)min);
	}
	// 제한 최솟값
	public static int LimitMin(int value, int min){
		return (int) LimitMin((long)value, (long)min);
	}
	// 제한 최솟값
	public static long LimitMin(long value, long min){
		if (value < min){
			value = min;
		}
		return value;
	}
	// 제한 최솟값
	public static float LimitMin(float value, float min){
		return (float) LimitMin((double)value, (double)min);
	}
	// 제한 최솟값
	public static double LimitMin(double value, double min){
		if (value < min){
			value = min;
		}
		return value;
	}

	// 제한 최대값
	public static byte LimitMax(byte value, byte max){
		return (byte) LimitMax((long)value, (long)max);
	}
	// 제한 최대값
	public static short LimitMax(short value, short max){
		return (short) LimitMax((long)value, (long)max);
	}
	// 제한 최대값
	public static int LimitMax(int value, int max){
		return (int) LimitMax((long)value, (long)max);
	}
	// 제한 최대값
	public static long LimitMax(long value, long max){
		if (value > max){
			value = max;
		}
		return value;
	}
	// 제한 최대값
	public static float LimitMax(float value, float max){
		return (float) LimitMax((double)value, (double)max);
	}
	// 제한 최대값
	public static double LimitMax(double value, double max){
		if (value > max){
			value = max;
		}
		return value;
	}

	// 자리수에 해당하는 10의 거듭제곱 (음수 자리수는 부호 반전)
	public static byte CipherB(int cipher){
		return (byte) CipherL(cipher);
	}
	// 자리수에 해당하는 10의 거듭제곱 (음수 자리수는 부호 반전)
	public static short CipherS(int cipher){
		return (short) CipherL(cipher);
	}
	// 자리수에 해당하는 10의 거듭제곱 (음수 자리수는 부호 반전)
	public static int CipherI(int cipher){
		return (int) CipherL(cipher);
	}
	// 자리수에 해당하는 10의 거듭제곱 (음수 자리수는 부호 반전)
	public static long CipherL(int cipher){
		long result = Pow(10l, Math.abs(cipher));
		if (cipher < 0){
			result = -result;
		}
		return result;
	}
	// 자리수에 해당하는 0.1의 거듭제곱 (음수 자리수는 부호 반전)
	public static float CipherF(int cipher){
		return (float) CipherD(cipher);
	}
	// 자리수에 해당하는 0.1의 거듭제곱 (음수 자리수는 부호 반전)
	public static double CipherD(int cipher){
		double result = Pow(0.1d, Math.abs(cipher));
		if (cipher < 0){
			result = -result;
		}
		return result;
	}
	// 자리수별 올림
	public static short Ceil(short value, int cipher){
		return (short) Ceil((long)value, cipher);
	}
	// 자리수별 올림
	public static int Ceil(int value, int cipher){
		return (int) Ceil((long)value, cipher);
	}
	// 자리수별 올림
	public static long Ceil(long value, int cipher){
		double mul_val = CipherI(cipher == 0 ? 1 : cipher);
		return (long)(Math.ceil(value / mul_val) * mul_val);
	}
	// 자리수별 올림
	public static float Ceil(float value, int cipher){
		return (float) Ceil((double)value, cipher);
	}
	// 자리수별 올림
	public static double Ceil(double value, int cipher){
		double mul_val = CipherI((cipher == 0 ? 1 : cipher) - 1);
		return Math.ceil(value * mul_val) / mul_val;
	}
	// 자리수별 올림
	public static double CeilN(double value, int cipher){
		if (cipher == 0){ cipher = 0; }
		double mul_val;
		if (cipher < 0){
			cipher = cipher + 1;
			mul_val = Math.abs(CipherI(cipher));
		}else{
			mul_val = CipherD(cipher);
		}
		return Math.ceil(value * mul_val) / mul_val;
	}
	// 자리수별 버림
	public static short Floor(short value, int cipher){
		return (short) Floor((long)value, cipher);
	}
	// 자리수별 버림
	public static int Floor(int value, int cipher){
		return (int) Floor((long)value, cipher);
	}
	// 자리수별 버림
	public static long Floor(long value, int cipher){
		double mul_val = CipherI(cipher == 0 ? 1 : cipher);
		return (long)(Math.floor(value / mul_val) * mul_val);
	}
	// 자리수별 버림
	public static float Floor(float value, int cipher){
		return (float) Floor((double)value, cipher);
	}
	// 자리수별 버림
	public static double Floor(double value, int cipher){
		double mul_val = CipherI((cipher == 0 ? 1 : cipher) - 1);
		return Math.floor(value * mul_val) / mul_val;
	}
	// 자리수별 버림
	public static double FloorN(double value, int cipher){
		if (cipher == 0){ cipher = 0; }
		double mul_val;
		if (cipher < 0){
			cipher = cipher + 1;
			mul_val = Math.abs(CipherI(cipher));
		}else{
			mul_val = CipherD(cipher);
		}
		return Math.floor(value * mul_val) / mul_val;
	}
	// 자리수별 반올림
	public static short Round(short value, int cipher){
		return (short) Round((long)value, cipher);
	}
	// 자리수별 반올림
	public static int Round(int value, int cipher){
		return (int) Round((long)value, cipher);
	}
	// 자리수별 반올림
	public static long Round(long value, int cipher){
		double mul_val = CipherI(cipher == 0 ? 1 : cipher);
		return (long)(Math.round(value / mul_val) * mul_val);
	}
	// 자리수별 반올림
	public static float Round(float value, int cipher){
		return (float) Round((double)value, cipher);
	}
	// 자리수별 반올림
	public static double Round(double value, int cipher){
		double mul_val = CipherI((cipher == 0 ? 1 : cipher) - 1);
		return Math.round(value * mul_val) / mul_val;
	}
	// 자리수별 반올림
	public static double RoundN(double value, int cipher){
		if (cipher == 0){ cipher = 0; }
		double mul_val;
		if (cipher < 0){
			cipher = cipher + 1;
			mul_val = Math.abs(CipherI(cipher));
		}else{
			mul_val = CipherD(cipher);
		}
		return Math.round(value * mul_val) / mul_val;
	}

	// 거듭제곱
	public static short Pow(short value, int ord){
		return (short) Pow((double)value, ord);
	}

	// 거듭제곱
	public static int Pow(int value, int ord){
		return (int) Pow((double)value, ord);
	}

	// 거듭제곱
	public static long Pow(long value, int ord){
		return (long) Pow((double)value, ord);
	}

	// 거듭제곱
	public static float Pow(float value, int ord){
		return (float) Pow((double)value, ord);
	}

	// 거듭제곱 (결과는 소수점 ord 자리에서 버림)
	public static double Pow(double value, int ord){
		double result = 1d;
		for (int i = 0; i < ord; i++){
			result *= value;
		}
		double fpi = 1;
		for (int i = 0; i < ord; i++){
			fpi *= 10;
		}
		double fp = fpi;
		result = Math.floor(result * fp) / fp;
		return result;
	}

	// arr_s 와 arr_e 의 합집합을 result 에 넣는다.
	public static <T> void Union(Collection<T> arr_s, Collection<T> arr_e, Collection<T> result){
		Union(arr_s, arr_e, result, true);
	}
	// arr_s 와 arr_e 의 합집합을 result 에 넣는다.
	public static <T> void Union(Collection<T> arr_s, Collection<T> arr_e, Collection<T> result, boolean clear){
		if(clear)
			result.clear();
		result.addAll(arr_s);
		result.addAll(arr_e);
	}
	// arr_s 와 arr_e 의 교집합을 result 에 넣는다.
	public static <T> void Intersection(Collection<T> arr_s, Collection<T> arr_e, Collection<T> result){
		Intersection(arr_s, arr_e, result, true);
	}
	// arr_s 와 arr_e 의 교집합을 result 에 넣는다.
	public static <T> void Intersection(Collection<T> arr_s, Collection<T> arr_e, Collection<T> result, boolean clear){
		T[] c_s = (T[]) arr_s.toArray();
		T[] c_e = (T[]) arr_e.toArray();
		if(clear)
			result.clear();
		T owe;
		// Runs to the longer size and checks each index against both bounds, so inputs of
		// different lengths are fully scanned; an element found on both sides is put in once.
		for(int i=0; i<arr_s.size() || i<arr_e.size(); i++){
			if(i<arr_s.size() && arr_e.contains((owe = c_s[i])) && !result.contains(owe))
				result.add(owe);
			if(i<arr_e.size() && arr_s.contains((owe = c_e[i])) && !result.contains(owe))
				result.add(owe);
		}
	}
	// arr_s 와 arr_e 의 arr_s 에만 있는 내용을 result 에 넣는다. ( arr_s - arr_e )
	public static <T> void DifferenceLeft(Collection<T> arr_s, Collection<T> arr_e, Collection<T> result){
		DifferenceLeft(arr_s, arr_e, result, true);
	}
	// arr_s 와 arr_e 의 arr_s 에만 있는 내용을 result 에 넣는다. ( arr_s - arr_e )
	public static <T> void DifferenceLeft(Collection<T> arr_s, Collection<T> arr_e, Collection<T> result, boolean clear){
		// Keeps the order of arr_s, and a repeated element missing from arr_e is added once per
		// occurrence.
		T[] c_s = (T[]) arr_s.toArray();
		if(clear)
			result.clear();
		T owe;
		for(int i=0; i<arr_s.size(); i++){
			if(!arr_e.contains(owe = c_s[i]))
				result.add(owe);
		}
	}
	// arr_s 와 arr_e 의 arr_e 에만 있는 내용을 result 에 넣는다. ( arr_e - arr_s )
	public static <T> void DifferenceRight(Collection<T> arr_s, Collection<T> arr_e, Collection<T> result){
		DifferenceRight(arr_s, arr_e, result, true);
	}
	// arr_s 와 arr_e 의 arr_e 에만 있는 내용을 result 에 넣는다. ( arr_e - arr_s )
	public static <T> void DifferenceRight(Collection<T> arr_s, Collection<T> arr_e, Collection<T> result, boolean clear){
		T[] c_e = (T[]) arr_e.toArray();
		if(clear)
			result.clear();
		T owe;
		for(int i=0; i<arr_e.size(); i++){
			if(!arr_s.contains(owe = c_e[i]))
				result.add(owe);
		}
	}
	// arr_s 와 arr_e 의 차집합을 result 에 넣는다. ( arr_s U arr_e - arr_s ∩ arr_e )
	public static <T> void Difference(Collection<T> arr_s, Collection<T> arr_e, Collection<T> result){
		Difference(arr_s, arr_e, result, true);
	}
	// arr_s 와 arr_e 의 차집합을 result 에 넣는다. ( arr_s U arr_e - arr_s ∩ arr_e )
	public static <T> void Difference(Collection<T> arr_s, Collection<T> arr_e, Collection<T> result, boolean clear){
		T[] c_s = (T[]) arr_s.toArray();
		T[] c_e = (T[]) arr_e.toArray();
		if(clear)
			result.clear();
		T owe;
		// Elements found in only one input are added from that side, giving the symmetric
		// difference.
		for(int i=0; i<arr_s.size() || i<arr_e.size(); i++){
			if(i<arr_s.size() && !arr_e.contains((owe = c_s[i])))
				result.add(owe);
			if(i<arr_e.size() && !arr_s.contains((owe = c_e[i])))
				result.add(owe);
		}
	}
}
