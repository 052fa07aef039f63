/*
 * Carries one price entry for a product code, with its sequence, price type, names and a
 * calculated price, as a Parcelable. The no-argument constructor leaves every field at its default
 * for callers to fill. The Parcel constructor and writeToParcel handle the ten fields in one fixed
 * order.
 */
package co.briberix.jego3s.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiPrice implements Parcelable {
    public int nidx;
    public int ocode;
    public int biztype;
    public int pcode;
    public int seq;
    public double price;
    public int priceType;
    public String priceTypeName;
    public String priceName;
    public double priceCal;

    /**
     * Strings stay null and numbers stay zero until the caller assigns them.
     */
    public MultiPrice(){
    }

    /**
     * Reads in the same order writeToParcel writes. The two strings come back null if they were
     * null when written.
     */
    public MultiPrice(Parcel in) {
        nidx = in.readInt();
        ocode = in.readInt();
        biztype = in.readInt();
        pcode = in.readInt();
        seq = in.readInt();
        price = in.readDouble();
        priceType = in.readInt();
        priceTypeName = in.readString();
        priceName = in.readString();
        priceCal = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nidx);
        dest.writeInt(ocode);
        dest.writeInt(biztype);
        dest.writeInt(pcode);
        dest.writeInt(seq);
        dest.writeDouble(price);
        dest.writeInt(priceType);
        dest.writeString(priceTypeName);
        dest.writeString(priceName);
        dest.writeDouble(priceCal);
    }

    public static final Parcelable.Creator<MultiPrice> CREATOR = new Parcelable.Creator<MultiPrice>() {
        @Override
        public MultiPrice createFromParcel(Parcel in) {
            return new MultiPrice(in);
        }

        @Override
        public MultiPrice[] newArray(int size) {
            return new MultiPrice[size];
        }
    };
}
