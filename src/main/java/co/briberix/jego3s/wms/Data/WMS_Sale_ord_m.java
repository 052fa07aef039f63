/*
 * Carries one sale-order header as a Parcelable, with customer names, a product, a check state and
 * several counters, plus a static filter that selects headers by midx. The fifteen fields go
 * through the parcel in the same order in both directions, and CREATOR rebuilds instances through
 * the protected Parcel constructor.
 */
package co.briberix.jego3s.wms.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WMS_Sale_ord_m implements Parcelable {
    public int midx;
    public String ordDate,deliveryDate;
    public int ccode;
    public String comp_name,comp_alias,pname;
    public int check_state,pcode;
    public String pnorm;
    public int total,count_check,count_load,count_nocheck,count_release;

    public WMS_Sale_ord_m() {
    }

    /**
     * The field order must stay identical to writeToParcel. Here count_check is read before
     * count_load, the reverse of the buy-order header, so parcel code for one class cannot be
     * copied to the other without reordering.
     */
    protected WMS_Sale_ord_m(Parcel in) {
        midx = in.readInt();
        ordDate = in.readString();
        deliveryDate = in.readString();
        ccode = in.readInt();
        comp_name = in.readString();
        comp_alias = in.readString();
        pname = in.readString();
        check_state = in.readInt();
        pcode = in.readInt();
        pnorm = in.readString();
        total = in.readInt();
        count_check = in.readInt();
        count_load = in.readInt();
        count_nocheck = in.readInt();
        count_release = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(midx);
        parcel.writeString(ordDate);
        parcel.writeString(deliveryDate);
        parcel.writeInt(ccode);
        parcel.writeString(comp_name);
        parcel.writeString(comp_alias);
        parcel.writeString(pname);
        parcel.writeInt(check_state);
        parcel.writeInt(pcode);
        parcel.writeString(pnorm);
        parcel.writeInt(total);
        parcel.writeInt(count_check);
        parcel.writeInt(count_load);
        parcel.writeInt(count_nocheck);
        parcel.writeInt(count_release);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WMS_Sale_ord_m> CREATOR = new Parcelable.Creator<WMS_Sale_ord_m>() {
        @Override
        public WMS_Sale_ord_m createFromParcel(Parcel source) {
            return new WMS_Sale_ord_m(source);
        }

        @Override
        public WMS_Sale_ord_m[] newArray(int size) {
            return new WMS_Sale_ord_m[size];
        }
    };

    /**
     * This filters rather than groups: it returns the items whose midx equals max, keeping input
     * order. For midx values 3, 4, 3 and max 3, the result holds the first and third items. An
     * empty list gives an empty result, and a null list throws NullPointerException.
     */
    public static ArrayList<WMS_Sale_ord_m> groupByMidx(ArrayList<WMS_Sale_ord_m> data, int max) {
        ArrayList<WMS_Sale_ord_m> result = new ArrayList<>();
        for (WMS_Sale_ord_m item : data) {
            if (item.midx == max) {
                result.add(item);
            }
        }
        return result;
    }
}
