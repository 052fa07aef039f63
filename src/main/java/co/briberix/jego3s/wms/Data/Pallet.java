/*
 * Carries a pallet's int code and name between Android components by writing them to a Parcel and
 * reading them back in the same order.
 */
package co.briberix.jego3s.wms.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class Pallet implements Parcelable {
    public static final Creator<Pallet> CREATOR = new Creator<Pallet>() {
        @Override
       public Pallet createFromParcel(Parcel in) {
            return new Pallet(in);
        }

        @Override
        public Pallet[] newArray(int size) {
            return new Pallet[size];
        }
    };
    public int code;
    public String name;

    public Pallet() {
    }

    /**
     * Reads in the order writeToParcel writes: code first, then name.
     */
    protected Pallet(Parcel in) {
        this.code = in.readInt();
        this.name = in.readString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.code);
        parcel.writeString(this.name);
    }

    public int describeContents() {
        return 0;
    }
}
