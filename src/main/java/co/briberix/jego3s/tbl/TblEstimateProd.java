/*
 * Holds one estimate line: product identity, quantity, unit price and the amount, VAT and total
 * figures. It crosses component boundaries through Parcel, with the Parcel constructor reading in
 * the same order and types that writeToParcel writes. clone makes a field-by-field copy. Because
 * every field is a primitive or an immutable String, the copy can be edited without affecting the
 * original. equals decides sameness from the identity and input fields and leaves out the computed
 * amount, vat and total.
 */
package co.briberix.jego3s.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblEstimateProd implements Parcelable, Cloneable{
	public String mcode;
	public int seq;
	public String pcode;
	public String pname;
	public String pnorm;
	public String unit;
	
	public double qnt;
	public double price;
	public double amount;
	public double vat;
	public double total;
	public String code2;
	public String bigo;
	public double box_price;
	
	public TblEstimateProd(){
		
	}
	/** 크리에이터 - 외부에서 Parcel 을 통해 Parcelable 클래스를 생성할때 사용된다. */
	public static final Parcelable.Creator<TblEstimateProd> CREATOR = new Parcelable.Creator<TblEstimateProd>() {
	    // Parcel 로부터 class  생성한다.
	    @Override
	    public TblEstimateProd createFromParcel(Parcel in) {
	        return new TblEstimateProd(in);
	    }

	    // 사이즈가 n인 class  배열을 생성한다.
	    @Override
	    public TblEstimateProd[] newArray(int size) {
	        return new TblEstimateProd[size];
	    }
	};
	
	/**
	 * Read order must match writeToParcel exactly; a Parcel holds only a sequence of values, not
	 * names.
	 */
	public TblEstimateProd(Parcel in){
		mcode = in.readString();
		seq = in.readInt();
		pcode = in.readString();
		pname = in.readString();
		pnorm = in.readString();
		unit = in.readString();

		qnt = in.readDouble();
		price = in.readDouble();
		amount = in.readDouble();
		vat = in.readDouble();
		total = in.readDouble();
		
		code2 = in.readString();
		bigo = in.readString();
		box_price = in.readDouble();
	}//----- TblEstimateProd(Parcel in)

	@Override
	public int describeContents() {
		return 0;
	}

	/** Parcel 에 필드를 기록한다. */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(mcode);
		dest.writeInt(seq);
		dest.writeString(pcode);
		dest.writeString(pname);
		dest.writeString(pnorm);
		dest.writeString(unit);
		
		dest.writeDouble(qnt);
		dest.writeDouble(price);
		dest.writeDouble(amount);
		dest.writeDouble(vat);
		dest.writeDouble(total);
		
		dest.writeString(code2);
		dest.writeString(bigo);
		dest.writeDouble(box_price);
		
	}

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
	 * Leaves amount, vat and total out of the comparison, so two lines with the same inputs but
	 * different computed figures compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(!(o instanceof TblEstimateProd)) return false;
		
		TblEstimateProd item = (TblEstimateProd)o;
		
		if(!EqualsUtil.areEqual(mcode, item.mcode)
				|| !EqualsUtil.areEqual(seq, item.seq)
				|| !EqualsUtil.areEqual(pcode, item.pcode)
				|| !EqualsUtil.areEqual(pname, item.pname)
				|| !EqualsUtil.areEqual(unit, item.unit)
				|| !EqualsUtil.areEqual(pnorm, item.pnorm)
				|| !EqualsUtil.areEqual(price, item.price)
				|| !EqualsUtil.areEqual(qnt, item.qnt)
				|| !EqualsUtil.areEqual(code2, item.code2)
				|| !EqualsUtil.areEqual(bigo, item.bigo)
				|| !EqualsUtil.areEqual(box_price, item.box_price)){
			return false;
		}
		return true;
	}
	
}
