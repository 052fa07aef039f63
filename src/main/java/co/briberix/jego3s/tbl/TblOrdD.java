/*
 * Holds one order detail line: product, price, quantity, box and piece counts, supply, VAT,
 * discount and total amounts, tax type, and cancelled and shipped quantities. Like the other row
 * classes, it is rebuilt from a Parcel by reading the values in the order writeToParcel writes
 * them. clone gives a shallow copy whose fields are all primitives or Strings. equals compares
 * every field. getTotal derives price times quantity on its own, without reading the stored
 * sup_amt or tot_amt.
 */
package co.briberix.jego3s.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblOrdD implements Parcelable, Cloneable{
	
	public int ordno;
	public int seq;
	public String pcode;
	public String pname;
	public String pnorm;
	
	public double price;
	public double qnt;
	public String bigo;
	public double box_qty;
	public double pce_qty;
	
	public double sup_amt;
	public double vat;
	public double dc;
	public double tot_amt;
	public int tax_type;
	
	public double cancel_qty;
	public double out_tot_qty;
	public double box_price;
	
	public TblOrdD() {
		
	}
	
	/**
	 * Multiplies the current price and qnt, e.g. 1500 × 4 gives 6000; dc, vat and the stored
	 * amount fields play no part.
	 */
	public double getTotal(){
		return price * qnt;
	}

	/** 크리에이터 - 외부에서 Parcel 을 통해 Parcelable 클래스를 생성할때 사용된다. */
	public static final Parcelable.Creator<TblOrdD> CREATOR = new Parcelable.Creator<TblOrdD>() {
	    // Parcel 로부터 class  생성한다.
	    @Override
	    public TblOrdD createFromParcel(Parcel in) {
	        return new TblOrdD(in);
	    }

	    // 사이즈가 n인 class  배열을 생성한다.
	    @Override
	    public TblOrdD[] newArray(int size) {
	        return new TblOrdD[size];
	    }
	};
	
	/**
	 * Each read must pair with the write at the same position in writeToParcel, ints with ints and
	 * doubles with doubles.
	 */
	public TblOrdD(Parcel in){
		ordno = in.readInt();
		seq = in.readInt();
		pcode = in.readString();
		pname = in.readString();
		pnorm = in.readString();
		
		price = in.readDouble();
		qnt = in.readDouble();
		bigo = in.readString();
		
		box_qty = in.readDouble();
		pce_qty = in.readDouble();
		sup_amt = in.readDouble();
		vat  = in.readDouble();
		dc = in.readDouble();
		tot_amt = in.readDouble();
		tax_type = in.readInt();
		
		cancel_qty = in.readDouble();
		out_tot_qty = in.readDouble();
		box_price = in.readDouble();
	}//----- TblOrdD(Parcel in)

	@Override
	public int describeContents() {
		return 0;
	}

	/** Parcel 에 필드를 기록한다. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordno);
		dest.writeInt(seq);
		dest.writeString(pcode);
		dest.writeString(pname);
		dest.writeString(pnorm);
		
		dest.writeDouble(price);
		dest.writeDouble(qnt);
		dest.writeString(bigo);
		dest.writeDouble(box_qty);
		dest.writeDouble(pce_qty);
		
		dest.writeDouble(sup_amt);
		dest.writeDouble(vat);
		dest.writeDouble(dc);
		dest.writeDouble(tot_amt);
		dest.writeInt(tax_type);

		dest.writeDouble(cancel_qty);
		dest.writeDouble(out_tot_qty);
		dest.writeDouble(box_price);
	}

	/**
	 * A shallow Object.clone copy; every field is a primitive or an immutable String, so editing
	 * the copy leaves the original unchanged.
	 */
	@Override
	public Object clone(){
		Object obj = null;
		
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}


	/**
	 * Compares all 18 fields, so any change to a stored amount or quantity makes two lines
	 * unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(!(o instanceof TblOrdD)) return false;
		
		TblOrdD item = (TblOrdD)o;
		
		if(!EqualsUtil.areEqual(ordno, item.ordno)
				|| !EqualsUtil.areEqual(seq, item.seq)
				|| !EqualsUtil.areEqual(pcode, item.pcode)
				|| !EqualsUtil.areEqual(pname, item.pname)
				|| !EqualsUtil.areEqual(pnorm, item.pnorm)
				|| !EqualsUtil.areEqual(price, item.price)
				|| !EqualsUtil.areEqual(qnt, item.qnt)
				|| !EqualsUtil.areEqual(bigo, item.bigo)
				|| !EqualsUtil.areEqual(box_qty, item.box_qty)
				|| !EqualsUtil.areEqual(pce_qty, item.pce_qty)
				|| !EqualsUtil.areEqual(sup_amt, item.sup_amt)
				|| !EqualsUtil.areEqual(vat, item.vat)
				|| !EqualsUtil.areEqual(dc, item.dc)
				|| !EqualsUtil.areEqual(tot_amt, item.tot_amt)
				|| !EqualsUtil.areEqual(tax_type, item.tax_type)
				|| !EqualsUtil.areEqual(cancel_qty, item.cancel_qty)
				|| !EqualsUtil.areEqual(out_tot_qty, item.out_tot_qty)
				|| !EqualsUtil.areEqual(box_price, item.box_price)){
			return false;
		}
		return true;
	}
	
}
