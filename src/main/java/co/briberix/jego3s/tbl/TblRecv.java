/*
 * Holds one deal record as public fields: identifiers, date, customer code, amount, discount, fee,
 * total, saved and used points, deal type and card, bankbook and memo values. It can be sent
 * through a Parcel, copied with clone and compared field by field with equals. The Parcel
 * constructor and writeToParcel must keep the same field order and types.
 */
package co.briberix.jego3s.tbl;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.pub.util.EqualsUtil;

public class TblRecv implements Cloneable, Parcelable {
	public int nidx;
	public String dealidx;
	public String dealdate;
	public String ccode;
	public double amount;
	public double dc;
	public double fee;
	public double total;
	public double savepoint;
	public double usepoint;
	public int dealtype;
	public String subcode;
	public String submemo;
	public int card_code;
	public int bankbook_code;
	public String bigo;

	public TblRecv() {
	}

	/**
	 * Reads in the same order as writeToParcel; a mismatch on either side shifts every later
	 * field.
	 */
	public TblRecv(Parcel src) {
		nidx = src.readInt();
		dealidx = src.readString();
		dealdate = src.readString();
		ccode = src.readString();
		amount = src.readDouble();
		dc = src.readDouble();
		fee = src.readDouble();
		total = src.readDouble();
		savepoint = src.readDouble();
		usepoint = src.readDouble();
		dealtype = src.readInt();
		subcode = src.readString();
		submemo = src.readString();
		card_code = src.readInt();
		bankbook_code = src.readInt();
		bigo = src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nidx);
		dest.writeString(dealidx);
		dest.writeString(dealdate);
		dest.writeString(ccode);
		dest.writeDouble(amount);
		dest.writeDouble(dc);
		dest.writeDouble(fee);
		dest.writeDouble(total);
		dest.writeDouble(savepoint);
		dest.writeDouble(usepoint);
		dest.writeInt(dealtype);
		dest.writeString(subcode);
		dest.writeString(submemo);
		dest.writeInt(card_code);
		dest.writeInt(bankbook_code);
		dest.writeString(bigo);
	}

	public static final Parcelable.Creator<TblRecv> CREATOR = new Parcelable.Creator<TblRecv>() {

		public TblRecv createFromParcel(Parcel source) {
			return new TblRecv(source);
		}

		public TblRecv[] newArray(int size) {
			return new TblRecv[size];
		}
	};

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return o;
	}

	@Override
	public boolean equals(Object otherObject) {
		if (this == otherObject) return true;
		if (!(otherObject instanceof TblRecv)) return false;
		final TblRecv other = (TblRecv) otherObject;
		return !(!EqualsUtil.areEqual(nidx, other.nidx) ||
				 !EqualsUtil.areEqual(dealidx, other.dealidx) ||
				 !EqualsUtil.areEqual(dealdate, other.dealdate) ||
				 !EqualsUtil.areEqual(ccode, other.ccode) ||
				 !EqualsUtil.areEqual(amount, other.amount) ||
				 !EqualsUtil.areEqual(dc, other.dc) ||
				 !EqualsUtil.areEqual(fee, other.fee) ||
				 !EqualsUtil.areEqual(total, other.total) ||
				 !EqualsUtil.areEqual(savepoint, other.savepoint) ||
				 !EqualsUtil.areEqual(usepoint, other.usepoint) ||
				 !EqualsUtil.areEqual(dealtype, other.dealtype) ||
				 !EqualsUtil.areEqual(subcode, other.subcode) ||
				 !EqualsUtil.areEqual(submemo, other.submemo) ||
				 !EqualsUtil.areEqual(card_code, other.card_code) ||
				 !EqualsUtil.areEqual(bankbook_code, other.bankbook_code) ||
				 !EqualsUtil.areEqual(bigo, other.bigo) ||
				 false);
	}
}
