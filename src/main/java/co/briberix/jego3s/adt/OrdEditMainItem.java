/*
 * Holds one order line (order and sequence numbers, product texts, unit price, quantities and
 * amounts) and lets it pass between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor write and read all seventeen fields in one fixed order. CREATOR is
 * what the platform calls to rebuild items, or arrays of them, from a Parcel.
 */
package co.briberix.jego3s.adt;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.jego3s.biz.BizRule;

public class OrdEditMainItem implements Parcelable {
	public int ordno = 0;
	public int seq = 0;
	public String pcode = null;
	public String prodName = null;
	public String prodNorm = null;
	public String barCode = null;
	public double price = 0;
	public double qnt = 0;
	public double total = 0;
	public double box_qty = 0;
	public double pce_qty = 0;
	public double sup_amt = 0;
	public double vat = 0;
	public double dc = 0;
	public String remarks;
	public double cancel_qty = 0;
	public double out_tot_qty = 0;

	/**
	 * Parameter order differs from field order: _total comes after _remarks, not after _qnt, so
	 * callers must follow this signature rather than the field list.
	 */
	public OrdEditMainItem(int _ordno, int _seq, String _pcode, String _prodName, String _prodNorm, String _barcode, double _price, double _qnt, double _box_qty, double _pce_qty, double _sup_amt, double _vat, double _dc, String _remarks, double _total , double _cancel_qty, double _out_tot_qty)
	{
		ordno = _ordno;
		seq = _seq;
		pcode = _pcode;
		prodName = _prodName;
		prodNorm = _prodNorm;
		barCode = _barcode;
		price = _price;
		qnt = _qnt;
		box_qty = _box_qty;
		pce_qty = _pce_qty;
		sup_amt = _sup_amt;
		vat = _vat;
		dc = _dc;
		remarks = _remarks;
		total = _total;
		cancel_qty = _cancel_qty;
		out_tot_qty = _out_tot_qty;
	}
	
	/**
	 * Overwrites total with price times quantity. For example, price 1500 and qnt 3 give 4500. It
	 * does not use dc, vat, sup_amt or cancel_qty, and the constructor does not call it, so total
	 * keeps whatever was passed in until this runs.
	 */
	public void calcTotal() {
		total = price * qnt;
	}	
	
	public String getJoinPNameNorm() {
		return BizRule.joinPNameNorm(prodName, prodNorm);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor exactly. A field
	 * added in one place but not at the same spot in the other shifts every later value into the
	 * wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordno);
		dest.writeInt(seq);
		dest.writeString(pcode);
		dest.writeString(prodName);
		dest.writeString(prodNorm);
		dest.writeString(barCode);
		dest.writeDouble(price);
		dest.writeDouble(qnt);
		dest.writeDouble(total);
		dest.writeDouble(box_qty);
		dest.writeDouble(pce_qty);
		dest.writeDouble(sup_amt);
		dest.writeDouble(vat);
		dest.writeDouble(dc);
		dest.writeString(remarks);
		dest.writeDouble(cancel_qty);
		dest.writeDouble(out_tot_qty);
	}
	
	private OrdEditMainItem(Parcel parcel) {
		ordno = parcel.readInt();
		seq = parcel.readInt();
		pcode = parcel.readString();
		prodName = parcel.readString();
		prodNorm = parcel.readString();
		barCode = parcel.readString();
		price = parcel.readDouble();
		qnt = parcel.readDouble();
		total = parcel.readDouble();
		box_qty = parcel.readDouble();
		pce_qty = parcel.readDouble();
		sup_amt = parcel.readDouble();
		vat = parcel.readDouble();
		dc = parcel.readDouble();
		remarks = parcel.readString();
		cancel_qty = parcel.readDouble();
		out_tot_qty = parcel.readDouble();
	}
	
	/**
	 * Parcelable requires a static field with this name. newArray lets the platform build typed
	 * arrays when unparceling several items at once.
	 */
	public static final Parcelable.Creator<OrdEditMainItem> CREATOR = new Parcelable.Creator<OrdEditMainItem>() {

		@Override
		public OrdEditMainItem createFromParcel(Parcel source) {
			return new OrdEditMainItem(source);
		}

		@Override
		public OrdEditMainItem[] newArray(int size) {
			return new OrdEditMainItem[size];
		}
	};	
}
