/*
 * Row model for stock-move editing, made Parcelable so items can pass through Android Intents and
 * Bundles. The two public constructors differ only in whether a sale price and amount are
 * supplied. The private Parcel constructor reads fields back in exactly the order writeToParcel
 * writes them.
 */
package co.briberix.jego3s.adt;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.jego3s.biz.BizRule;

public class StockMoveEditMainItem implements Parcelable {
	public int    code = 0;               // 아이템 PK
	public String pcode = null;
	public String prodName = null;
	public String prodNorm = null;
	public double qnt = 0;
	public double boxqnt = 0;
	public double piceqnt = 0;
    /**
     * Not written to the parcel, so an unparcelled item always comes back unselected; both
     * constructors also reset it to false.
     */
    public boolean isSelected = false; 		// 체크되었는지 표시
   
    public double saleprice = 0;
    public double saleamount = 0;
	
    /**
     * Starts at -1 unless a constructor supplies a value.
     */
    public int dataCreator = -1;
    public double price = 0;
    public String bigo = "";
    
    public int udimidx = 0;
    
	public StockMoveEditMainItem(
			int code, 
			String pcode,			
			String prodName,
			String prodNorm,
			double qnt,
			double boxqnt,
			double piceqnt,
			double saleprice,
			double saleamount,
			int dataCreator,
			double price,
			String bigo,
			int udimidx)
	{
		this.code = code;
		this.pcode = pcode;
		this.prodName = prodName;
		this.prodNorm = prodNorm;
		this.qnt = qnt;
		this.boxqnt = boxqnt;
		this.piceqnt = piceqnt;
		this.isSelected = false;
		this.saleprice = saleprice;
		this.saleamount = saleamount;
		this.dataCreator = dataCreator;
		this.price = price;
		this.bigo = bigo;
		this.udimidx = udimidx;
	}
	
	/**
	 * Leaves saleprice and saleamount at 0.
	 */
	public StockMoveEditMainItem(
			int code, 
			String pcode,			
			String prodName,
			String prodNorm,
			double qnt,
			double boxqnt,
			double piceqnt,
			int dataCreator,
			double price,
			String bigo,
			int udimidx) {
		this.code = code;
		this.pcode = pcode;	
		this.prodName = prodName;
		this.prodNorm = prodNorm;
		this.qnt = qnt;
		this.boxqnt = boxqnt;
		this.piceqnt = piceqnt;
		this.isSelected = false;
		this.dataCreator = dataCreator;
		this.price = price;
		this.bigo = bigo;
		this.udimidx = udimidx;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this static CREATOR to rebuild items and arrays from a Parcel; without it,
	 * unparcelling fails.
	 */
	public static final Parcelable.Creator<StockMoveEditMainItem> CREATOR = new Parcelable.Creator<StockMoveEditMainItem>() {
		@Override
		public StockMoveEditMainItem createFromParcel(Parcel in) {
			return new StockMoveEditMainItem(in);
		}

		public StockMoveEditMainItem[] newArray(int size) {
			return new StockMoveEditMainItem[size];
		}
	};

	/**
	 * Reads must match writeToParcel in order and type: an int, three strings, five doubles, an
	 * int, a double, a string, then an int. Any field added to one side must be added to the other
	 * at the same point.
	 */
	private StockMoveEditMainItem(Parcel in) {
		code = in.readInt();
		pcode = in.readString();
		prodName = in.readString();
		prodNorm = in.readString();
		qnt = in.readDouble();
		boxqnt = in.readDouble();
		piceqnt = in.readDouble();
		saleprice = in.readDouble();
		saleamount = in.readDouble();
		dataCreator = in.readInt();
		price = in.readDouble();
		bigo = in.readString();
		udimidx = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(pcode);
		dest.writeString(prodName);
		dest.writeString(prodNorm);		
		dest.writeDouble(qnt);
		dest.writeDouble(boxqnt);
		dest.writeDouble(piceqnt);
		dest.writeDouble(saleprice);
		dest.writeDouble(saleamount);
		dest.writeInt(dataCreator);
		dest.writeDouble(price);
		dest.writeString(bigo);
		dest.writeInt(udimidx);
	}

	/**
	 * Produces the same name-and-norm text that the list adapter shows.
	 */
	public String getJoinPNameNorm() {
		return BizRule.joinPNameNorm(prodName, prodNorm);
	}
}
