/*
 * Holds one estimate line and passes it between Android components as a Parcelable. The public
 * constructor derives total as price times qnt, while the parcel constructor reads total back as
 * it was written. writeToParcel and the private constructor must keep the same field order and
 * types.
 */
package co.briberix.jego3s.adt;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.jego3s.biz.BizRule;

/**
 * 견적서 상세내역 아이템 정보
 */
public class EstimateEditItem implements Parcelable {
    public String estino = null;
    public int seq = 0;
    public String pcode = null;
    public String prodName = null;
    public String prodNorm = null;
    public String barCode = null;
    public double price = 0;
    public double qnt = 0;
    public double total = 0;
    public String code2 = null;

    public EstimateEditItem(String estino, int seq, String pcode,
                            String prodName, String prodNorm, String barCode,
                            double price, double qnt, String code2) {
        this.estino = estino;
        this.seq = seq;
        this.pcode = pcode;
        this.prodName = prodName;
        this.prodNorm = prodNorm;
        this.barCode = barCode;
        this.price = price;
        this.qnt = qnt;
        // Derived once here; for example, price 1200 and qnt 3 give 3600. Later changes to price
        // or qnt leave total unchanged unless the caller updates it.
        this.total = price * qnt;
        this.code2 = code2;
    }

    private EstimateEditItem(Parcel src) {
        estino = src.readString();
        seq = src.readInt();
        pcode = src.readString();
        prodName = src.readString();
        prodNorm = src.readString();
        barCode = src.readString();
        price = src.readDouble();
        qnt = src.readDouble();
        // total is read rather than recomputed, so the copy keeps whatever total the sender held,
        // even if it no longer matches price times qnt.
        total = src.readDouble();
        code2 = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        pc.writeString(estino);
        pc.writeInt(seq);
        pc.writeString(pcode);
        pc.writeString(prodName);
        pc.writeString(prodNorm);
        pc.writeString(barCode);
        pc.writeDouble(price);
        pc.writeDouble(qnt);
        pc.writeDouble(total);
        pc.writeString(code2);
    }

    public static final Parcelable.Creator<EstimateEditItem> CREATOR = new Parcelable.Creator<EstimateEditItem>() {
        public EstimateEditItem createFromParcel(Parcel pc) {
            return new EstimateEditItem(pc);
        }

        public EstimateEditItem[] newArray(int size) {
            return (new EstimateEditItem[size]);
        }
    };

    /** 상품명과 규격을 결합한다. */
    public String getJoinPNameNorm() {
        return BizRule.joinPNameNorm(prodName, prodNorm);
    }

}
