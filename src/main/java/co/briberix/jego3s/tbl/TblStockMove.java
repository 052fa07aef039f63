/*
 * Holds one stock movement record and carries it through Android Parcel, with a shallow clone and
 * a field-by-field equals. The Parcel constructor reads fields in the order writeToParcel writes
 * them; dataCreator is neither parcelled nor compared, and equals also ignores pname and pnorm.
 */
package co.briberix.jego3s.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblStockMove implements Parcelable, Cloneable {
	public int code;
	public String dealdate;
	public int scode_o;
	public int scode_i;
	public String pcode;
	public String pname;
	public String pnorm;
	public double qnt;
	public double price;	
	public double boxqnt;
	public double piceqnt;
	public String bigo;
	public double saleprice = 0.0; 		// 원단위 
	public double saleamount = 0.0; 		// 원단위 	
	/**
	 * Starts at -1 and is not parcelled, so a TblStockMove rebuilt from a Parcel has -1 here
	 * because the initializer runs before the constructor body.
	 */
	public int dataCreator = -1;
	public int udimidx = 0;
	/**
	 * Lets Android rebuild instances from a Parcel.
	 */
	public static final Creator<TblStockMove> CREATOR = new Creator<TblStockMove>() {  
		@Override
		public TblStockMove createFromParcel(Parcel in) {  
			return new  TblStockMove(in);  
		}  
		@Override
		public TblStockMove[] newArray(int size) {  
			return new TblStockMove[size];
		}  
	};

	public TblStockMove() {
											
	}
	// Parcelling part
	public TblStockMove(Parcel in) {  
		// Order and types must match writeToParcel one for one; udimidx is last on both sides.
		code = in.readInt();
		dealdate = in.readString();	
		scode_o = in.readInt();
		scode_i = in.readInt();
		pcode = in.readString();
		pname = in.readString();
		pnorm = in.readString();		
		qnt = in.readDouble();
		price = in.readDouble();
		boxqnt = in.readDouble();
		piceqnt = in.readDouble();
		bigo = in.readString();
		saleprice = in.readDouble(); 		
		saleamount = in.readDouble();
		udimidx = in.readInt();
	}	
	public int describeContents() {  
		return 0;  
	}
		  
	public void writeToParcel(Parcel dest, int flags) { 
		dest.writeInt(code);
		dest.writeString(dealdate);	
		dest.writeInt(scode_o);
		dest.writeInt(scode_i);
		dest.writeString(pcode);
		dest.writeString(pname);
		dest.writeString(pnorm);
		dest.writeDouble(qnt);
		dest.writeDouble(price);
		dest.writeDouble(boxqnt);
		dest.writeDouble(piceqnt);
		dest.writeString(bigo);		
		dest.writeDouble(saleprice); 		
		dest.writeDouble(saleamount);
		dest.writeInt(udimidx);
	}
	/**
	 * super.clone copies every field; the catch prints the trace and returns null.
	 */
	public Object clone() {
		try	{
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TblStockMove))
			return false;
		TblStockMove v = (TblStockMove) o;
		// Compares code, both scode fields, pcode, quantities, prices, bigo and udimidx; two moves
		// that differ only in pname, pnorm or dataCreator are equal.
		return 		EqualsUtil.areEqual(code, v.code) 
				&& EqualsUtil.areEqual(dealdate, v.dealdate)
				&& EqualsUtil.areEqual(scode_o, v.scode_o)
				&& EqualsUtil.areEqual(scode_i, v.scode_i)
				&& EqualsUtil.areEqual(pcode, v.pcode) 
				&& EqualsUtil.areEqual(qnt, v.qnt)
				&& EqualsUtil.areEqual(price, v.price)
				&& EqualsUtil.areEqual(boxqnt, v.boxqnt)
				&& EqualsUtil.areEqual(piceqnt, v.piceqnt)
				&& EqualsUtil.areEqual(saleprice, v.saleprice)
				&& EqualsUtil.areEqual(saleamount, v.saleamount)
				&& EqualsUtil.areEqual(bigo, v.bigo)
				&& EqualsUtil.areEqual(udimidx, v.udimidx);		
	}
}
