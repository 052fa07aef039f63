/*
 * Carries one production-result row as public fields and makes it a Parcelable so it can travel in
 * Intents or Bundles. Besides the order header (number, state, dates, lot, equipment, product and
 * quantities), it keeps three blocks of the same shape, marked by the suffixes 1, 2 and 3. The
 * parcel constructor and writeToParcel must list the fields in the same sequence and with matching
 * read and write types. A Parcel is positional and carries no field names.
 */
package co.briberix.jego3s.CST;

import android.os.Parcel;
import android.os.Parcelable;

public class ProdResultData implements Parcelable {

    /**
     * Starts at -1, while the other ints in this record default to 0.
     */
    public int midx = -1;             // ID
    public String order_no = "";      // 오더번호
    /**
     * Fields without an initializer take Java's defaults, 0 for ints and 0.0 for doubles, so only
     * the strings start as empty text.
     */
    public int order_state;           // 오더상태
    public String orderdate = ""; // 오더일자
    public int coloryn;               // 착색여부
    public String colorname = ""; // 착색거래선
    public String order_lot = ""; // lot
    public String plan_hour_s = "";
    public String plan_hour_e = "";
    public String equip_name = ""; // 설비명
    public String pcode1 = "";     // 품번
    public String pname = "";      // 품명
    public String pnorm = "";      // 규격
    public double order_qty;          // 지시수량
    public double mkqty;              // 작업물량
    public String order_state_name = "";

    /**
     * First of three blocks with the same layout: two strings, three doubles and one int. Each
     * block is parcelled in that order.
     */
    public String start_dtm_1 = "";
    public String end_dtm_1 = "";
    public double order_qty_1;
    public double prod_qty_1;
    public double bad_qty_1;
    public int work_state_1;

    public String start_dtm_2 = "";
    public String end_dtm_2 = "";
    public double order_qty_2;
    public double prod_qty_2;
    public double bad_qty_2;
    public int work_state_2;

    public String start_dtm_3 = "";
    public String end_dtm_3 = "";
    public double order_qty_3;
    public double prod_qty_3;
    public double bad_qty_3;
    public int work_state_3;

    public ProdResultData() {

    }

    /**
     * Rebuilds a record by reading in writeToParcel's order. For example, if a new double were
     * written after mkqty but not read here, order_state_name would be read from that double's
     * bytes and every later field would be misaligned.
     */
    protected ProdResultData(Parcel in) {
        midx = in.readInt();
        order_no = in.readString();
        order_state = in.readInt();
        orderdate = in.readString();
        coloryn = in.readInt();
        colorname = in.readString();
        order_lot = in.readString();
        plan_hour_s = in.readString();
        plan_hour_e = in.readString();
        equip_name = in.readString();
        pcode1 = in.readString();
        pname = in.readString();
        pnorm = in.readString();
        order_qty = in.readDouble();
        mkqty = in.readDouble();
        order_state_name = in.readString();

        start_dtm_1 = in.readString();
        end_dtm_1 = in.readString();
        order_qty_1 = in.readDouble();
        prod_qty_1 = in.readDouble();
        bad_qty_1 = in.readDouble();
        work_state_1 = in.readInt();

        start_dtm_2 = in.readString();
        end_dtm_2 = in.readString();
        order_qty_2 = in.readDouble();
        prod_qty_2 = in.readDouble();
        bad_qty_2 = in.readDouble();
        work_state_2 = in.readInt();

        start_dtm_3 = in.readString();
        end_dtm_3 = in.readString();
        order_qty_3 = in.readDouble();
        prod_qty_3 = in.readDouble();
        bad_qty_3 = in.readDouble();
        work_state_3 = in.readInt();
    }

    /**
     * Lets Android recreate single records and arrays of them from a parcel. newArray only
     * allocates the array and leaves every slot null.
     */
    public static final Creator<ProdResultData> CREATOR = new Creator<ProdResultData>() {
        @Override
        public ProdResultData createFromParcel(Parcel in) {
            return new ProdResultData(in);
        }

        @Override
        public ProdResultData[] newArray(int size) {
            return new ProdResultData[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 34 fields: the 16 header values first, then blocks 1, 2 and 3 in turn. The flags
     * argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(midx);
        dest.writeString(order_no);
        dest.writeInt(order_state);
        dest.writeString(orderdate);
        dest.writeInt(coloryn);
        dest.writeString(colorname);
        dest.writeString(order_lot);
        dest.writeString(plan_hour_s);
        dest.writeString(plan_hour_e);
        dest.writeString(equip_name);
        dest.writeString(pcode1);
        dest.writeString(pname);
        dest.writeString(pnorm);
        dest.writeDouble(order_qty);
        dest.writeDouble(mkqty);
        dest.writeString(order_state_name);

        dest.writeString(start_dtm_1);
        dest.writeString(end_dtm_1);
        dest.writeDouble(order_qty_1);
        dest.writeDouble(prod_qty_1);
        dest.writeDouble(bad_qty_1);
        dest.writeInt(work_state_1);

        dest.writeString(start_dtm_2);
        dest.writeString(end_dtm_2);
        dest.writeDouble(order_qty_2);
        dest.writeDouble(prod_qty_2);
        dest.writeDouble(bad_qty_2);
        dest.writeInt(work_state_2);

        dest.writeString(start_dtm_3);
        dest.writeString(end_dtm_3);
        dest.writeDouble(order_qty_3);
        dest.writeDouble(prod_qty_3);
        dest.writeDouble(bad_qty_3);
        dest.writeInt(work_state_3);
    }
}
