/*
 * Holds one sale line as public fields and moves it between Android components through Parcel. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order and
 * type, so a field added to one has to be added to the other at the same place. clone gives a
 * shallow field copy, and equals compares every field except isExisted through EqualsUtil.
 */
package co.briberix.jego3s.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

/**
 * Implements Cloneable so that clone below, via Object.clone, copies all fields instead of
 * throwing.
 */
public class TblSale implements Parcelable, Cloneable {
	public String code;
	public String deallistno;	
	public String dealdate;
	public int scode;
	public String ccode;
	public String pcode;
	public String pname;
	public String pnorm;
	public double price; 		// 원단위 
	public double qnt;
	public double amount; 		// 원단위 
	public double tax;
	public double dc;
	public double total;
	public double boxqnt;
	public double piceqnt;
	public String bigo;
	public String code2;
	public boolean isExisted;
	public String unit; 		// 단위		
	public String taxlistno;	// -1:면세, 일반거래처:null, 정상:1
	public int tax_type;
	public int seq;
	public int receipt_yn;
	/**
	 * Flags combine by OR, so a value of 6 (2 | 4) has both the 1 << 1 and 1 << 2 bits set.
	 */
	public int slip_type;		// bit flag
								// 	발주 : 1 
								//	일반판매(+) : 1 << 1 , 소유권변경(-) : 1 << 2
								//	행사출고(-) : 1 << 5  기타 (-) : 1 << 6
								// 반품 : 1 << 10
	public String slip_type_name;
	public int origin_midx;
	public int origin_seq;
	public int biz_type;
	public int set_type;
	public double	bowlQty;
	public double	box_price;
	public String 	udi;
	
	public String 	suplytypecode;		// 공급유형코드
	public String 	isdiffdvyfg;		// 계산서와 건별납부 차이유무
	public String 	dvyfgplacebcnccode;	// 납품자 소재지 코드
	
	/**
	 * Android calls createFromParcel to rebuild a TblSale from data written by writeToParcel;
	 * newArray returns an array whose slots are all null.
	 */
	public static final Parcelable.Creator<TblSale> CREATOR = new Parcelable.Creator<TblSale>() {  
		@Override
		public TblSale createFromParcel(Parcel in) {  
			return new  TblSale(in);  
		}  
		@Override
		public TblSale[] newArray(int size) {  
			return new TblSale[size];
		}  
	};

	/**
	 * Leaves every field at its Java default: null strings, zero numbers and isExisted false.
	 */
	public TblSale() {
											
	}
	// Parcelling part (isExisted is not parcelled)
	public TblSale(Parcel in) {  
		// Each read must match the type and position of the matching write in writeToParcel; one
		// mismatch shifts every later field.
		code = in.readString();
		deallistno = in.readString();
		dealdate = in.readString();	
		scode = in.readInt();
		ccode = in.readString();
		pcode = in.readString();
		pname = in.readString();
		pnorm = in.readString();
		price = in.readDouble(); 		
		qnt = in.readDouble();
		amount = in.readDouble(); 		
		tax = in.readDouble();
		dc = in.readDouble();
		total = in.readDouble();
		boxqnt = in.readDouble();
		piceqnt = in.readDouble();
		bigo = in.readString();
		code2 = in.readString();	
				
		// isExisted is skipped here, so after unparcelling it is always false.
		unit = in.readString();        
		taxlistno = in.readString();
		tax_type = in.readInt();
		seq = in.readInt();
		receipt_yn = in.readInt();
		slip_type = in.readInt();
		slip_type_name = in.readString();
		origin_midx = in.readInt();
		origin_seq = in.readInt();		
		biz_type = in.readInt();
		set_type = in.readInt();
		bowlQty = in.readDouble();
		box_price = in.readDouble();
		udi = in.readString();
		
		suplytypecode = in.readString();
		isdiffdvyfg = in.readString();
		dvyfgplacebcnccode = in.readString();
	}	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	public int describeContents() {  
		return 0;  
	}
		  
	/**
	 * Writes fields in exactly the order the Parcel constructor reads them; flags is not used.
	 */
	public void writeToParcel(Parcel dest, int flags) { 
		dest.writeString(code);
		dest.writeString(deallistno);
		dest.writeString(dealdate);	
		dest.writeInt(scode);
		dest.writeString(ccode);
		dest.writeString(pcode);
		dest.writeString(pname);
		dest.writeString(pnorm);
		dest.writeDouble(price); 		
		dest.writeDouble(qnt);
		dest.writeDouble(amount); 		
		dest.writeDouble(tax);
		dest.writeDouble(dc);
		dest.writeDouble(total);
		dest.writeDouble(boxqnt);
		dest.writeDouble(piceqnt);
		dest.writeString(bigo);
		dest.writeString(code2);	
				
		dest.writeString(unit);
		dest.writeString(taxlistno);
		dest.writeInt(tax_type);
		dest.writeInt(seq);
		dest.writeInt(receipt_yn);
		dest.writeInt(slip_type);
		dest.writeString(slip_type_name);
		dest.writeInt(origin_midx);
		dest.writeInt(origin_seq);		
		dest.writeInt(biz_type);
		dest.writeInt(set_type);
		dest.writeDouble(bowlQty);
		dest.writeDouble(box_price);
		dest.writeString(udi);
		
		dest.writeString(suplytypecode);
		dest.writeString(isdiffdvyfg);
		dest.writeString(dvyfgplacebcnccode);
	}
	/**
	 * Since the class implements Cloneable, super.clone copies every field and shares String
	 * references; the null return in the catch is reached only if that exception is thrown.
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
	/**
	 * Identity is checked first, then type; null or any non-TblSale is unequal because instanceof
	 * is false for them.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TblSale))
			return false;
		TblSale v = (TblSale) o;
		// The && chain stops at the first differing field; isExisted is left out, so two records
		// that differ only in that flag are equal.
		return 		     EqualsUtil.areEqual(code, v.code) 
				&& EqualsUtil.areEqual(deallistno, v.deallistno) 
				&& EqualsUtil.areEqual(dealdate, v.dealdate)
				&& EqualsUtil.areEqual(scode, v.scode)
				&& EqualsUtil.areEqual(ccode, v.ccode) 
				&& EqualsUtil.areEqual(pcode, v.pcode)
				&& EqualsUtil.areEqual(pname, v.pname) 
				&& EqualsUtil.areEqual(pnorm, v.pnorm)
				&& EqualsUtil.areEqual(price, v.price)
				&& EqualsUtil.areEqual(qnt, v.qnt)
				&& EqualsUtil.areEqual(amount, v.amount)
				&& EqualsUtil.areEqual(tax, v.tax)
				&& EqualsUtil.areEqual(dc, v.dc)
				&& EqualsUtil.areEqual(total, v.total)
				&& EqualsUtil.areEqual(boxqnt, v.boxqnt)
				&& EqualsUtil.areEqual(piceqnt, v.piceqnt)
				&& EqualsUtil.areEqual(bigo, v.bigo) 
				&& EqualsUtil.areEqual(code2, v.code2)
				&& EqualsUtil.areEqual(unit, v.unit)        
				&& EqualsUtil.areEqual(taxlistno, v.taxlistno)
				&& EqualsUtil.areEqual(tax_type, v.tax_type)
				&& EqualsUtil.areEqual(seq, v.seq)
				&& EqualsUtil.areEqual(receipt_yn, v.receipt_yn)
				&& EqualsUtil.areEqual(slip_type, v.slip_type)
				&& EqualsUtil.areEqual(slip_type_name, v.slip_type_name)
				&& EqualsUtil.areEqual(origin_midx, v.origin_midx)
				&& EqualsUtil.areEqual(origin_seq, v.origin_seq)	
				&& EqualsUtil.areEqual(biz_type, v.biz_type)		
				&& EqualsUtil.areEqual(set_type, v.set_type)
				&& EqualsUtil.areEqual(bowlQty, v.bowlQty)	
				&& EqualsUtil.areEqual(box_price, v.box_price)
				&& EqualsUtil.areEqual(udi, v.udi)
				
				&& EqualsUtil.areEqual(suplytypecode, v.suplytypecode)
				&& EqualsUtil.areEqual(isdiffdvyfg, v.isdiffdvyfg)
				&& EqualsUtil.areEqual(dvyfgplacebcnccode, v.dvyfgplacebcnccode);
	}
}
