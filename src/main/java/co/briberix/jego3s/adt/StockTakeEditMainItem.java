/*
 * Parcelable row model for stock-take editing that holds a code, product code, name, norm, current
 * stock and quantity. Its parcel read and write follow the same field order.
 */
package co.briberix.jego3s.adt;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.jego3s.biz.BizRule;

public class StockTakeEditMainItem implements Parcelable { // 재고실사 수정 아이템
	public int    code = 0;               // 아이템 PK
	public String pcode = null;
	public String prodName = null;
	public String prodNorm = null;
	public double curStock = 0;	 		// 현재 재고 수량
	public double qnt = 0;

	public StockTakeEditMainItem(int code, String pcode, 
			String prodName, String prodNorm, double curStock, double qnt)
	{
		this.code = code;
		this.pcode = pcode;	
		this.prodName = prodName;
		this.prodNorm = prodNorm;		
		this.curStock = curStock;
		this.qnt = qnt;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Required by Android to rebuild items from a Parcel.
	 */
	public static final Parcelable.Creator<StockTakeEditMainItem> CREATOR = new Parcelable.Creator<StockTakeEditMainItem>() {
		@Override
		public StockTakeEditMainItem createFromParcel(Parcel in) {
			return new StockTakeEditMainItem(in);
		}

		public StockTakeEditMainItem[] newArray(int size) {
			return new StockTakeEditMainItem[size];
		}
	};

	/**
	 * Reads must mirror writeToParcel: an int, three strings, then two doubles. Changing one side
	 * without the other shifts every later field.
	 */
	private StockTakeEditMainItem(Parcel in) {
		code = in.readInt();
		pcode = in.readString();
		prodName = in.readString();
		prodNorm = in.readString();
		curStock = in.readDouble();
		qnt = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(pcode);
		dest.writeString(prodName);
		dest.writeString(prodNorm);
		dest.writeDouble(curStock);
		dest.writeDouble(qnt);
	}

	/**
	 * Gives the same combined name-and-norm text that the adapter builds.
	 */
	public String getJoinPNameNorm() {
		return BizRule.joinPNameNorm(prodName, prodNorm);
	}
}
