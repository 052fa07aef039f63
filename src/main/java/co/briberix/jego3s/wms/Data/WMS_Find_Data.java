/*
 * Describes one product search result as a Parcelable: codes, names, pack and bowl quantities,
 * three prices, several code and name pairs, a current quantity, and a selection flag with a
 * chosen quantity. The no-argument constructor fills every field with "" or 0. The Parcel
 * constructor and writeToParcel must handle the fields in one shared order.
 */
package co.briberix.jego3s.wms.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class WMS_Find_Data implements Parcelable {
    public int pcode;
    public String pcode1,pname,pnorm;
    public int bmanage;
    public double packQnt,bowlQnt,salePrice,buyPrice,basePrice;
    public int prod_cate_code;
    public int scode;
    public String sname;
    public int rcode;
    public String rname;
    public int rccode;
    public String rcname;
    public double cur_qnt;
        //선택여부
    public int isSelect,tax_yn;
    public double selectQnt;

    /**
     * Gives a known blank state, so strings start as "" rather than null on an instance made here;
     * a rebuilt copy holds whatever strings the sender wrote.
     */
    public WMS_Find_Data() {
        pcode = 0;
        pcode1 = "";
        pname = "";
        pnorm = "";
        bmanage = 0;
        packQnt = 0;
        bowlQnt = 0;
        salePrice= 0;
        buyPrice= 0;
        basePrice= 0;
        prod_cate_code = 0;
        scode = 0;
        sname = "";
        rcode = 0;
        rname = "";
        rccode = 0;
        rcname = "";
        cur_qnt = 0;
        isSelect = 0;
        selectQnt = 0;
        tax_yn = 0;
    }

    /**
     * The parcel order here differs from the declaration order: sname comes before scode, and the
     * prices come last with buyPrice before salePrice. It only has to mirror writeToParcel
     * exactly, so edit both methods together.
     */
    protected WMS_Find_Data(Parcel in) {
        pcode = in.readInt();
        pcode1 = in.readString();
        pname = in.readString();
        pnorm = in.readString();
        bmanage = in.readInt();
        packQnt = in.readDouble();
        bowlQnt = in.readDouble();
        sname = in.readString();
        scode = in.readInt();
        rcode = in.readInt();
        rname = in.readString();
        rccode = in.readInt();
        rcname = in.readString();
        cur_qnt = in.readDouble();
        isSelect = in.readInt();
        selectQnt = in.readDouble();
        tax_yn = in.readInt();
        prod_cate_code = in.readInt();
        buyPrice = in.readDouble();
        salePrice = in.readDouble();
        basePrice = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pcode);
        dest.writeString(pcode1);
        dest.writeString(pname);
        dest.writeString(pnorm);
        dest.writeInt(bmanage);
        dest.writeDouble(packQnt);
        dest.writeDouble(bowlQnt);
        dest.writeString(sname);
        dest.writeInt(scode);
        dest.writeInt(rcode);
        dest.writeString(rname);
        dest.writeInt(rccode);
        dest.writeString(rcname);
        dest.writeDouble(cur_qnt);
        dest.writeInt(isSelect);
        dest.writeDouble(selectQnt);
        dest.writeInt(tax_yn);
        dest.writeInt(prod_cate_code);
        dest.writeDouble(buyPrice);
        dest.writeDouble(salePrice);
        dest.writeDouble(basePrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework looks up this static field by the name CREATOR. It rebuilds
     * instances through the protected Parcel constructor, and newArray sizes typed arrays.
     */
    public static final Creator<WMS_Find_Data> CREATOR = new Creator<WMS_Find_Data>() {
        @Override
        public WMS_Find_Data createFromParcel(Parcel in) {
            return new WMS_Find_Data(in);
        }

        @Override
        public WMS_Find_Data[] newArray(int size) {
            return new WMS_Find_Data[size];
        }
    };
}
