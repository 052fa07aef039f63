/*
 * Immutable holder of one approval row's strings, set once in a constructor and read through
 * getters.
 */
package co.briberix.pub.util;

/**
 * 카드 승인내역 한 건 (ApprovalListAct 목록의 한 줄)
 */
public class ApprovalListItem {
	private String mNo;
	private String mTradeNumber;
	private String mAuthDate;
	private String mAuthNumber;
	private String mAuthSum;
	private String mTradeType;
	/**
	 * Stays the empty string unless the seven-argument constructor supplies a value.
	 */
	private String mCode;

	public ApprovalListItem(String no, String tradeNumber, String authDate, String authNumber, String authSum, String tradeType) {
		// Items built without a code get the empty string, so getCode() never returns null for
		// items made by this constructor.
		this(no, tradeNumber, authDate, authNumber, authSum, tradeType, "");
	}

	public ApprovalListItem(String no, String tradeNumber, String authDate, String authNumber, String authSum, String tradeType, String code) {
		mNo = no;
		mTradeNumber = tradeNumber;
		mAuthDate = authDate;
		mAuthNumber = authNumber;
		mAuthSum = authSum;
		mTradeType = tradeType;
		mCode = code;
	}

	public String getNo() {
		return mNo;
	}

	public String getTradeNumber() {
		return mTradeNumber;
	}

	public String getAuthDate() {
		return mAuthDate;
	}

	public String getAuthNumber() {
		return mAuthNumber;
	}

	public String getAuthSum() {
		return mAuthSum;
	}

	public String getTradeType() {
		return mTradeType;
	}

	public String getCode() {
		return mCode;
	}
}
