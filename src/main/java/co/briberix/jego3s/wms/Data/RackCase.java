package co.briberix.jego3s.wms.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a rack case record with fixed starting values and writes it to a Parcel as code, rcode,
 * name, rc_bcode, hidden and remarks, in that order.
 */
public class RackCase implements Parcelable {
    public static final Creator<RackCase> CREATOR = new Creator<RackCase>() {

        public RackCase createFromParcel(Parcel in) {
            return new RackCase(in);
        }

        public RackCase[] newArray(int size) {
            return new RackCase[size];
        }
    };
    /**
     * New instances start with code -1, rcode and hidden 0, and empty strings rather than nulls.
     */
    public int code = -1;
    public String name = "";
    public String rc_bcode = "";
    public int rcode = 0;
    public int hidden = 0;
    public String remarks = "";

    protected RackCase(Parcel in) {
    }

    public RackCase() {
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.code);
        parcel.writeInt(this.rcode);
        parcel.writeString(this.name);
        parcel.writeString(this.rc_bcode);
        parcel.writeInt(this.hidden);
        parcel.writeString(this.remarks);
    }

    public int describeContents() {
        return 0;
    }
}
