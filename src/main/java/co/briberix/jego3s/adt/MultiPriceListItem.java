/*
 * Holds one price entry: a sequence string, a price, an integer price type, a bigo text and an
 * applied price. The constructor sets all five, and getters and setters read or change each one
 * afterwards.
 */
package co.briberix.jego3s.adt;

public class MultiPriceListItem {
	private String mSeq;
	private double mPrice;
	private int mPriceType;
	private String mBigo;
	private double mApplyPrice;
	
	public MultiPriceListItem(String seq, double price, int priceType, String bigo, double applyPrice)
	{		
		
		// The constructor assigns each value through its setter rather than writing the field
		// directly.
		this.setSeq(seq);
		this.setPrice(price);
		this.setPriceType(priceType);
		this.setBigo(bigo);
		this.setApplyPrice(applyPrice);
	}

	public String getSeq() {
		return mSeq;
	}

	public void setSeq(String mSeq) {
		this.mSeq = mSeq;
	}

	public double getPrice() {
		return mPrice;
	}

	public void setPrice(double mPrice) {
		this.mPrice = mPrice;
	}

	/**
	 * MultiPriceListAdt reads only seq, applyPrice and bigo, so neither this type nor the price
	 * appears in its rows.
	 */
	public int getmPriceType() {
		return mPriceType;
	}

	public void setPriceType(int mPriceType) {
		this.mPriceType = mPriceType;
	}

	public String getBigo() {
		return mBigo;
	}

	public void setBigo(String mBigo) {
		this.mBigo = mBigo;
	}

	public double getApplyPrice() {
		return mApplyPrice;
	}

	public void setApplyPrice(double mApplyPrice) {
		this.mApplyPrice = mApplyPrice;
	}
	
}
