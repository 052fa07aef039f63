/*
 * Holds one rack record: its codes, up to three barcodes, three category codes with their names, a
 * hidden flag, a remark, creator and updater data, and the storehouse code and name. It moves
 * between components as a Parcel. All ints are written first and all strings after, and the Parcel
 * constructor reads them back in that same sequence.
 */
package co.briberix.jego3s.wms.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class Rack implements Parcelable {
    public static final Creator<Rack> CREATOR = new Creator<Rack>() {
        @Override
        public Rack createFromParcel(Parcel in) {
            return new Rack(in);
        }

        @Override
        public Rack[] newArray(int size) {
            return new Rack[size];
        }
    };
    public String data_created;
    public int data_creator;
    public String data_updated;
    public int data_updater;
    public int hidden;
    public String name;
    public int rcode;
    public String r_bcode1;
    public String r_bcode2;
    public String r_bcode3;
    public int rack_cate1_code;
    public int rack_cate2_code;
    public int rack_cate3_code;
    public String rack_cate1_name;
    public String rack_cate2_name;
    public String rack_cate3_name;
    public String remarks;
    public int scode;
    public String sname;

    public Rack() {

    }
    /**
     * Reads eight ints, scode through data_updater, then eleven strings, name through sname. A new
     * field must go at the same position here and in writeToParcel, or every later value shifts
     * into the wrong field.
     */
    public Rack(Parcel parcel) {

        this.scode = parcel.readInt();
        this.rcode = parcel.readInt();
        this.rack_cate1_code = parcel.readInt();
        this.rack_cate2_code = parcel.readInt();
        this.rack_cate3_code = parcel.readInt();
        this.hidden = parcel.readInt();
        this.data_creator = parcel.readInt();
        this.data_updater = parcel.readInt();
        this.name = parcel.readString();
        this.r_bcode1 = parcel.readString();
        this.r_bcode2 = parcel.readString();
        this.r_bcode3 = parcel.readString();
        this.remarks = parcel.readString();
        this.data_created = parcel.readString();
        this.data_updated = parcel.readString();
        this.rack_cate1_name = parcel.readString();
        this.rack_cate2_name = parcel.readString();
        this.rack_cate3_name = parcel.readString();
        this.sname = parcel.readString();
    }

    /**
     * Writes in the exact order the Parcel constructor reads. String fields may be null, since
     * Parcel.writeString accepts null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.scode);
        dest.writeInt(this.rcode);
        dest.writeInt(this.rack_cate1_code);
        dest.writeInt(this.rack_cate2_code);
        dest.writeInt(this.rack_cate3_code);
        dest.writeInt(this.hidden);
        dest.writeInt(this.data_creator);
        dest.writeInt(this.data_updater);
        dest.writeString(this.name);
        dest.writeString(this.r_bcode1);
        dest.writeString(this.r_bcode2);
        dest.writeString(this.r_bcode3);
        dest.writeString(this.remarks);
        dest.writeString(this.data_created);
        dest.writeString(this.data_updated);
        dest.writeString(this.rack_cate1_name);
        dest.writeString(this.rack_cate2_name);
        dest.writeString(this.rack_cate3_name);
        dest.writeString(this.sname);
    }

    public int describeContents() {
        return 0;
    }
}
