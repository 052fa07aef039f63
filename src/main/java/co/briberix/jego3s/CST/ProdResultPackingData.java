/*
 * Represents one packing-result record with names, codes, IDs and quantities as public fields,
 * serialised through Android's Parcelable mechanism. Status, mode and type each have both a name
 * string and an int code, and both are carried. Reading and writing follow one fixed field
 * sequence, so the constructor and writeToParcel work as a pair that must be edited together.
 */
package co.briberix.jego3s.CST;

import android.os.Parcel;
import android.os.Parcelable;

// 포장실적 데이터 클래스
public class ProdResultPackingData implements Parcelable {
    public String pack_packlot = "";  // 포장LOT
    public String pack_packdate = ""; // 포장일자
    public String pack_oname = "";    // 발주처
    public String pack_sname = "";    // 공급처
    public String pack_pcode1 = "";   // 제품코드
    public String pack_pcode2 = "";   // 바코드 시스템 코드
    public String pack_pname = "";    // 품명
    public String pack_pname_total = ""; // 바코드 시스템 제품명
    public String pack_pnorm = "";    // 규격
    public double pack_packqty = 0.0; // 실제 포장 수량(PC 환산)
    public int pack_makeno = 0;       // 생산담당자
    /**
     * Each name travels separately from its code, so a sender must fill both. Nothing in this
     * record derives one from the other.
     */
    public String pack_packbox_state_name = "";     // 포장상태명
    public int pack_packbox_state = 0;          // 포장상태 코드
    public String pack_packmode_name = ""; // 포장모드
    public int pack_packmode = 0;       // 포장모드 코드
    public String pack_packtype_name = ""; // 포장형태
    public int pack_packtype = 0;       // 포장형태
    public int pack_midx = 0;           // 포장ID
    public int pack_ocode = 0;          // 발주처 ID
    public int pack_scode = 0;          // 공급처 ID
    public int pack_pcode = 0;          // 제품 ID
    public int pack_packemp = 0;        // 작업자 ID
    public double pack_cst_pack_qty = 0.0;// 포장형태 묶음수
    public int pack_boxpackno = 0;      // 박스포장 번호
    /**
     * Parcelled last in both directions. A field added after it must be appended at the end of
     * both the constructor and writeToParcel.
     */
    public int pack_nightyn = 0;

    public ProdResultPackingData() {

    }

    /**
     * Reads all 25 fields in writeToParcel's sequence. The sequence is not grouped by type, so
     * each read must match the type of its write; for example, the double pack_packqty is followed
     * by the int pack_makeno.
     */
    protected ProdResultPackingData(Parcel in) {
        pack_packlot = in.readString();
        pack_packdate = in.readString();
        pack_oname = in.readString();
        pack_sname = in.readString();
        pack_pcode1 = in.readString();
        pack_pcode2 = in.readString();
        pack_pname = in.readString();
        pack_pname_total = in.readString();
        pack_pnorm = in.readString();
        pack_packqty = in.readDouble();
        pack_makeno = in.readInt();
        pack_packbox_state_name = in.readString();
        pack_packbox_state = in.readInt();
        pack_packmode_name = in.readString();
        pack_packmode = in.readInt();
        pack_packtype_name = in.readString();
        pack_packtype = in.readInt();
        pack_midx = in.readInt();
        pack_ocode = in.readInt();
        pack_scode = in.readInt();
        pack_pcode = in.readInt();
        pack_packemp = in.readInt();
        pack_cst_pack_qty = in.readDouble();
        pack_boxpackno = in.readInt();
        pack_nightyn = in.readInt();
    }

    /**
     * Lets Android rebuild records and arrays from a parcel. newArray returns an array whose slots
     * are all null.
     */
    public static final Creator<ProdResultPackingData> CREATOR = new Creator<ProdResultPackingData>() {
        @Override
        public ProdResultPackingData createFromParcel(Parcel in) {
            return new ProdResultPackingData(in);
        }

        @Override
        public ProdResultPackingData[] newArray(int size) {
            return new ProdResultPackingData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes the nine descriptive strings first, then the quantity and the state, mode and type
     * pairs, then the IDs. The flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pack_packlot);
        dest.writeString(pack_packdate);
        dest.writeString(pack_oname);
        dest.writeString(pack_sname);
        dest.writeString(pack_pcode1);
        dest.writeString(pack_pcode2);
        dest.writeString(pack_pname);
        dest.writeString(pack_pname_total);
        dest.writeString(pack_pnorm);
        dest.writeDouble(pack_packqty);
        dest.writeInt(pack_makeno);
        dest.writeString(pack_packbox_state_name);
        dest.writeInt(pack_packbox_state);
        dest.writeString(pack_packmode_name);
        dest.writeInt(pack_packmode);
        dest.writeString(pack_packtype_name);
        dest.writeInt(pack_packtype);
        dest.writeInt(pack_midx);
        dest.writeInt(pack_ocode);
        dest.writeInt(pack_scode);
        dest.writeInt(pack_pcode);
        dest.writeInt(pack_packemp);
        dest.writeDouble(pack_cst_pack_qty);
        dest.writeInt(pack_boxpackno);
        dest.writeInt(pack_nightyn);
    }
}
