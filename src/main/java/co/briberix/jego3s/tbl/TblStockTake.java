/*
 * Holds one stock count entry, including curStock and qnt, and carries it through Android Parcel
 * with a shallow clone and a field-based equals. Parcel read and write orders match one for one,
 * and every field is parcelled.
 */
package co.briberix.jego3s.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblStockTake implements Parcelable, Cloneable {
	public int code;
	public String dealdate;
	public int scode;
	public String pcode;
	public String pname;
	public String pnorm;
	public double curStock;
	public double qnt;
	public double boxqnt;
	public double piceqnt;
	public String bigo;
	
	public static final Creator<TblStockTake> CREATOR = new Creator<TblStockTake>() {  
		@Override
		public TblStockTake createFromParcel(Parcel in) {  
			return new  TblStockTake(in);  
		}  
		@Override
		public TblStockTake[] newArray(int size) {  
			return new TblStockTake[size];
		}  
	};

	public TblStockTake() {
											
	}
	// Parcelling part
	public TblStockTake(Parcel in) {  
		// Reads in the same order and types that writeToParcel writes; inserting a field on only
		// one side would misalign every field after it.
		code = in.readInt();
		dealdate = in.readString();	
		scode = in.readInt();
		pcode = in.readString();
		pname = in.readString();
		pnorm = in.readString();		
		curStock = in.readDouble();
		qnt = in.readDouble();
		boxqnt = in.readDouble();
		piceqnt = in.readDouble();
		bigo = in.readString();
	}
	
	public int describeContents() {  
		return 0;  
	}
		  
	public void writeToParcel(Parcel dest, int flags) { 
		dest.writeInt(code);
		dest.writeString(dealdate);	
		dest.writeInt(scode);
		dest.writeString(pcode);
		dest.writeString(pname);
		dest.writeString(pnorm);
		dest.writeDouble(curStock);
		dest.writeDouble(qnt);
		dest.writeDouble(boxqnt);
		dest.writeDouble(piceqnt);
		dest.writeString(bigo);		
	}
	/**
	 * Returns a shallow copy via Object.clone, or null if that throws.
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
		if (!(o instanceof TblStockTake))
			return false;
		TblStockTake v = (TblStockTake) o;
		// pname and pnorm are not compared, so entries that differ only in those two fields are
		// equal; the chain stops at the first mismatch.
		return 		EqualsUtil.areEqual(code, v.code) 
				&& EqualsUtil.areEqual(dealdate, v.dealdate)
				&& EqualsUtil.areEqual(scode, v.scode)
				&& EqualsUtil.areEqual(pcode, v.pcode)
				&& EqualsUtil.areEqual(curStock, v.curStock)
				&& EqualsUtil.areEqual(qnt, v.qnt)
				&& EqualsUtil.areEqual(boxqnt, v.boxqnt)
				&& EqualsUtil.areEqual(piceqnt, v.piceqnt)
				&& EqualsUtil.areEqual(bigo, v.bigo);		
	}
}
