/*
 * Holds an order header made of an order number, a deal date string and ccode. It crosses
 * component boundaries through Parcel, and the constructor reads back the three values in the
 * order writeToParcel writes them. clone copies the fields shallowly, and equals compares all
 * three fields.
 */
package co.briberix.jego3s.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblOrdM implements Parcelable, Cloneable{
	
	public int ordno;
	public String dealdate;
	public String ccode;
	
	public TblOrdM() {
		
	}

	/** 크리에이터 - 외부에서 Parcel 을 통해 Parcelable 클래스를 생성할때 사용된다. */
	public static final Parcelable.Creator<TblOrdM> CREATOR = new Parcelable.Creator<TblOrdM>() {
	    // Parcel 로부터 class  생성한다.
	    @Override
	    public TblOrdM createFromParcel(Parcel in) {
	        return new TblOrdM(in);
	    }

	    // 사이즈가 n인 class  배열을 생성한다.
	    @Override
	    public TblOrdM[] newArray(int size) {
	        return new TblOrdM[size];
	    }
	};
	
	/**
	 * Read order matches writeToParcel: int, then the two strings.
	 */
	public TblOrdM(Parcel in){
		ordno = in.readInt();
		dealdate = in.readString();
		ccode = in.readString();
	}//----- TblOrdM(Parcel in)

	@Override
	public int describeContents() {
		return 0;
	}

	/** Parcel 에 필드를 기록한다. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordno);
		dest.writeString(dealdate);
		dest.writeString(ccode);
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
	 * Equal only when ordno, dealdate and ccode all match.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(!(o instanceof TblOrdM)) return false;
		
		TblOrdM item = (TblOrdM)o;
		
		if(!EqualsUtil.areEqual(ordno, item.ordno)
				|| !EqualsUtil.areEqual(dealdate, item.dealdate)
				|| !EqualsUtil.areEqual(ccode, item.ccode)){
			return false;
		}
		return true;
	}

}
