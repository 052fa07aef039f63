package co.briberix.pub.util;

import android.util.Log;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

/*
 * 반올림/내림
 */
public final class MathUtil {
	/**
	 * 소수점 작업 지정형으로 반올림
	 * 
	 * @param value
	 * @param decimalPlace
	 * @return 
	 */
	static public double roundDouble(double value, int decimalPlace) {	
		Double val = null;
		
		// 0.5-0.99는 1로 처리하기 위해...
		if(decimalPlace == 0 && value >= 0) {
			// Only non-negative values use Math.round. Negatives take the branch below, so -2.5
			// gives -3, not Math.round's -2.
			val = (double)Math.round(value);
			return val.doubleValue();
		}
		
		// value times 10^decimalPlace must fit in a long. Example: roundDouble(1.25, 1) gives 12.5
		// + 0.5 = 13, so 1.3.
		double power_of_ten = Math.pow(10, decimalPlace);
		long tmp = 0;
		
		if(value < 0) {
			// The long cast truncates toward zero, so subtracting 0.5 rounds negative halves away
			// from zero: -1.25 gives -1.3.
			tmp = (long)(value * power_of_ten - 0.5);
			val = tmp / power_of_ten;
		}else {
			tmp = (long)(value * power_of_ten + 0.5);
			val = tmp / power_of_ten;
		}
		
		return val.doubleValue();
	}
	

	/** 소수점 작업 지정형으로 반올림 2	 */
	static public double roundDouble(TextView tv, int decimalPlace) {
		double value = parseDouble(tv);
		return roundDouble(value, decimalPlace);
	}

	/**
	 * 입력객체의 텍스트로 double을 리턴한다.
	 * @param tv
	 * @return
	 */
	private static double parseDouble(TextView tv) {
		double value = 0;
		NumberFormat numberFormat = NumberFormat.getInstance();
		Number pParsed = null;
		
		try {
			// Parsed with the device locale's separators. Unparsable text gives 0.
			pParsed = numberFormat.parse(tv.getText().toString());
		} catch (ParseException e) {
			Log.e("mijin", e.toString());
			return 0;
		}
		
		value = pParsed.doubleValue();
		return value;
	}

	/**
	 * 소수점 작업 지정형으로 올림
	 * 
	 * @param value
	 * @param decimalPlace
	 * @return 
	 */
	static public double ceilDouble(double value, int decimalPlace) {
		Double val = null;

		// 0.5-0.99는 1로 처리하기 위해...
		if(decimalPlace == 0 && value >= 0) {
			val = Math.ceil(value);
			return val.doubleValue();
		}
		
		double power_of_ten = Math.pow(10, decimalPlace);
		long tmp = 0;
		
		if(value < 0) {
			// Adding 0.99 before truncating raises any fraction over 0.01 of the last place.
			// ceilDouble(1.21, 1) gives 13.09, so 1.3. Negatives move away from zero, so -1.21
			// gives -1.3.
			tmp = (long)(value * power_of_ten - 0.99);
			val = tmp / power_of_ten;
		}else {
			tmp = (long)(value * power_of_ten + 0.99);
			val = tmp / power_of_ten;
		}
		
		return val.doubleValue();
	}
	
	/** 소수점 작업 지정형으로 올림 2 */
	static public double ceilDouble(TextView tv, int decimalPlace) {
		double value = parseDouble(tv);
		return ceilDouble(value, decimalPlace);
	}

	/**
	 * 소수점 작업 지정형으로 내림
	 * 
	 * @param value
	 * @param decimalPlace
	 * @return 
	 */
	static public double floorDouble(double value, int decimalPlace) {
		Double val = null;
		
		if(decimalPlace == 0 && value >= 0) {
			val = Math.floor(value);
			return val.doubleValue();
		}
		
		double power_of_ten = Math.pow(10, decimalPlace);

		// Truncation goes toward zero, so floorDouble(-1.29, 1) gives -12, so -1.2.
		long tmp = (long)(value * power_of_ten);
		val = tmp / power_of_ten;

		return val.doubleValue();
	}
	
	/** 소수점 작업 지정형으로 내림 2 */
	static public double floorDouble(TextView tv, int decimalPlace) {
		double value = parseDouble(tv);
		return floorDouble(value, decimalPlace);
	}
}
