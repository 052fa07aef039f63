/*
 * Carries one buy-order header with per-order counters as a Parcelable, and offers a static filter
 * that picks headers by midx. The Parcel constructor and writeToParcel move the twelve fields in
 * the same order, and CREATOR rebuilds instances through that constructor.
 */
package co.briberix.jego3s.wms.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WMS_Buy_ord_m implements Parcelable {
    public int midx;
    public String orddate,deliverydate;
    public int ccode;
    public String customerName,pname;
    public int check_state;
    public double check_qty;
    public int total,count_load,count_check,count_noCheck;

    public WMS_Buy_ord_m() {
    }

    /**
     * The read order must match writeToParcel field for field, because Parcel values are
     * positional and carry no names.
     */
    public WMS_Buy_ord_m(Parcel in) {
        midx = in.readInt();
        orddate = in.readString();
        deliverydate = in.readString();
        ccode = in.readInt();
        customerName = in.readString();
        pname = in.readString();
        check_state = in.readInt();
        check_qty = in.readDouble();
        total = in.readInt();
        count_load = in.readInt();
        count_check = in.readInt();
        count_noCheck = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(midx);
        dest.writeString(orddate);
        dest.writeString(deliverydate);
        dest.writeInt(ccode);
        dest.writeString(customerName);
        dest.writeString(pname);
        dest.writeInt(check_state);
        dest.writeDouble(check_qty);
        dest.writeInt(total);
        dest.writeInt(count_load);
        dest.writeInt(count_check);
        dest.writeInt(count_noCheck);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WMS_Buy_ord_m> CREATOR = new Creator<WMS_Buy_ord_m>() {
        @Override
        public WMS_Buy_ord_m createFromParcel(Parcel in) {
            return new WMS_Buy_ord_m(in);
        }

        @Override
        public WMS_Buy_ord_m[] newArray(int size) {
            return new WMS_Buy_ord_m[size];
        }
    };

    /**
     * Despite the name, this keeps only the items whose midx equals max, in input order. With midx
     * values 5, 7, 5 and max 5 it returns the two 5 entries. An empty input gives an empty list,
     * and a null list throws NullPointerException.
     */
    public static ArrayList<WMS_Buy_ord_m> groupByMidx(ArrayList<WMS_Buy_ord_m> data, int max) {
        ArrayList<WMS_Buy_ord_m> result = new ArrayList<>();
        for (WMS_Buy_ord_m item : data) {
            if (item.midx == max) {
                result.add(item);
            }
        }
        return result;
    }

}
