package co.briberix.pub.util;

/**
 * 객채간 비교를 예외처리 해주는 유틸
 * 
 */
public final class EqualsUtil {

	/**
	 * float 형 비교
	 * 
	 * @param aThis
	 * @param aThat
	 * @return boolean
	 */
	static public boolean areEqual(float aThis, float aThat) {
		// Comparing bit patterns makes NaN equal to NaN and keeps 0.0f and -0.0f apart, unlike ==.
		return Float.floatToIntBits(aThis) == Float.floatToIntBits(aThat);
	}

	/**
	 * double 형 비교
	 * 
	 * @param aThis
	 * @param aThat
	 * @return boolean
	 */
	static public boolean areEqual(double aThis, double aThat) {
		// Same rule as the float overload: NaN matches NaN, and 0.0 differs from -0.0.
		return Double.doubleToLongBits(aThis) == Double.doubleToLongBits(aThat);
	}

	/**
	 * Object 형 비교
	 * 
	 * @param aThis
	 * @param aThat
	 * @return boolean
	 */
	static public boolean areEqual(Object aThis, Object aThat) {
		// Two nulls are equal, a null never equals a non-null, and equals() runs only on a
		// non-null first argument.
		return aThis == null ? aThat == null : aThis.equals(aThat);
	}

	/**
	 * char 형 비교
	 * 
	 * @param aThis
	 * @param aThat
	 * @return boolean
	 */
	static public boolean areEqual(char aThis, char aThat) {
		return aThis == aThat;
	}

	/**
	 * long 형 비교
	 * 
	 * @param aThis
	 * @param aThat
	 * @return boolean
	 */
	static public boolean areEqual(long aThis, long aThat) {
		return aThis == aThat;
	}

	/**
	 * boolean 형 비교
	 * 
	 * @param aThis
	 * @param aThat
	 * @return boolean
	 */
	static public boolean areEqual(boolean aThis, boolean aThat) {
		return aThis == aThat;
	}
}
