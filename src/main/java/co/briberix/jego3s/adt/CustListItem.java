/*
 * Carries one customer record of seven string fields between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two lists must always change
 * together.
 */
package co.briberix.jego3s.adt;

import android.os.Parcel;
import android.os.Parcelable;

public class CustListItem implements Parcelable {
	public String custCode = null;
	public String custCode1 = null;
	public String custName = null;
	public String custAlias = null;
	public String ceoName = null;
	public String tel = null;
	public String charge = null;

	public CustListItem(String code, String code1, String name, String alias, String ceo, String tel, String charge) {
		this.custCode = code;
		this.custCode1 = code1;
		this.custName = name;
		this.custAlias = alias;
		this.ceoName = ceo;
		this.tel = tel;
		this.charge = charge;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a reordered or missing read
	 * shifts every later value into the wrong field.
	 */
	private CustListItem(Parcel src) {
		custCode = src.readString();
		custCode1 = src.readString();
		custName = src.readString();
		custAlias = src.readString();
		ceoName = src.readString();
		tel = src.readString();
		charge = src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int flags) {
		pc.writeString(custCode);
		pc.writeString(custCode1);
		pc.writeString(custName);
		pc.writeString(custAlias);
		pc.writeString(ceoName);
		pc.writeString(tel);
		pc.writeString(charge);
	}

	public static final Parcelable.Creator<CustListItem> CREATOR = new Parcelable.Creator<CustListItem>() {
		public CustListItem createFromParcel(Parcel pc) {
			return new CustListItem(pc);
		}

		public CustListItem[] newArray(int size) {
			return (new CustListItem[size]);
		}
	};
}
