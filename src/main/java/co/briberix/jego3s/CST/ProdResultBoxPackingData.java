/*
 * Holds one box-packing lookup record and lets Android pass it between components as a Parcelable.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them. The two
 * lists must be changed together, or every later field is read from the wrong position.
 */
package co.briberix.jego3s.CST;

import android.os.Parcel;
import android.os.Parcelable;

// 박스포장 조회
public class ProdResultBoxPackingData implements Parcelable {

    public int midx = 0;                  // 박스포장 ID
    public String boxpacklot = "";  // lot
    public String boxpackdate = ""; // 포장일자
    public int pcode = 0;                 // 제품id
    public String pcode1 = "";      // 제품품번
    public String pname = "";       // 제품명
    public String pnorm = "";       // 규격
    public double boxpackqty = 0.0; // 포장실적 수량
    public int boxpackbox_state = 0;      // 포장상태
    public int boxpackplace = 0;          // 포장장소
    public int boxpackemp = 0;            // 포장작업자
    public int nightyn = 0;               // 주야

    public double cst_pack_qty = 0.0;     // 포장형태 PB 묶음수
    public double cst_pack_box_qty = 0.0; // 포장형태 XB 박스당 수량
    public double packsumqty = 0.0;       // 포장실적 합계 수량

    public ProdResultBoxPackingData() {

    }

    /**
     * Restores a record from a parcel by reading six ints, five strings and four doubles in the
     * same sequence writeToParcel uses. A string written as null comes back as null, not as the
     * empty default.
     */
    protected ProdResultBoxPackingData(Parcel in) {
        midx = in.readInt();
        boxpacklot = in.readString();
        boxpackdate = in.readString();
        pcode = in.readInt();
        pcode1 = in.readString();
        pname = in.readString();
        pnorm = in.readString();
        boxpackqty = in.readDouble();
        boxpackbox_state = in.readInt();
        boxpackplace = in.readInt();
        boxpackemp = in.readInt();
        nightyn = in.readInt();
        cst_pack_qty = in.readDouble();
        cst_pack_box_qty = in.readDouble();
        packsumqty = in.readDouble();
    }

    /**
     * Android uses CREATOR to rebuild instances when the record is unparcelled. newArray returns
     * an array of the requested size whose slots are all null.
     */
    public static final Creator<ProdResultBoxPackingData> CREATOR = new Creator<ProdResultBoxPackingData>() {
        @Override
        public ProdResultBoxPackingData createFromParcel(Parcel in) {
            return new ProdResultBoxPackingData(in);
        }

        @Override
        public ProdResultBoxPackingData[] newArray(int size) {
            return new ProdResultBoxPackingData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field. Reordering or adding a field here without the same change in the parcel
     * constructor shifts all the values that follow it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(midx);
        dest.writeString(boxpacklot);
        dest.writeString(boxpackdate);
        dest.writeInt(pcode);
        dest.writeString(pcode1);
        dest.writeString(pname);
        dest.writeString(pnorm);
        dest.writeDouble(boxpackqty);
        dest.writeInt(boxpackbox_state);
        dest.writeInt(boxpackplace);
        dest.writeInt(boxpackemp);
        dest.writeInt(nightyn);
        dest.writeDouble(cst_pack_qty);
        dest.writeDouble(cst_pack_box_qty);
        dest.writeDouble(packsumqty);
    }
}
