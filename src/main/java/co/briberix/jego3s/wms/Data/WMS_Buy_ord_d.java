/*
 * Holds one line of a buy order as public mutable fields and lets it travel between Android
 * components as a Parcelable. Three TextWatcher fields copy what the user types into checkqty,
 * check_boxqty and palletNumber, so an input view bound to a watcher updates this object directly.
 * writeToParcel and the Parcel constructor move the same fields in one fixed order, and CREATOR
 * calls that constructor to rebuild the object on the receiving side.
 */
package co.briberix.jego3s.wms.Data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;

public class WMS_Buy_ord_d implements Parcelable {
    public int number,midx,seq;
    public String pcode,pname,pnorm;
    public double qty;
    public int check_state,rcode,scode;
    public double countqty;
    /**
     * These initializers make the barcode and pallet strings start as "" rather than null. Only
     * pce_bcode1 and palletNumber go through the parcel, so a rebuilt copy holds "" for
     * pce_bcode2, pce_bcode3 and the three box barcodes.
     */
    public String pce_bcode1 = "";
    public String pce_bcode2 = "";
    public String pce_bcode3 = "";
    public String box_bcode1 = "";
    public String box_bcode2 = "";
    public String box_bcode3 = "";
    public double checkqty;
    public double check_boxqty;
    public int check_midx;
    public double box_qty,pce_qty;
    public String palletNumber = "" ;
    public int palletCode = 0;
    public double vat,dc,price,sup_amt,tot_amt;
    public int tax_type,set_yn;
    public double pack_qty,bowl_qty;
    public int sd_midx,sd_seq,sd_subseq,sd_dest_midx,sd_dest_seq;

    /**
     * Each watcher is an anonymous class bound to this instance's fields. Watchers are not
     * parceled, so a rebuilt copy gets fresh watchers that write into the copy.
     */
    public TextWatcher watcherQty = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                checkqty = Double.parseDouble(s.toString());
            } catch (Exception e) {
                checkqty = 0.0;
            }
        }
    };
    public TextWatcher watcherBoxQty = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                check_boxqty = Double.parseDouble(s.toString());
            } catch (Exception e) {
                check_boxqty = 0.0;
            }
        }
    };
    public TextWatcher watcherPallet = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                palletNumber = s.toString();
            } catch (Exception e) {
                palletNumber = "";
            }
        }
    };


    public WMS_Buy_ord_d() {
    }

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them. A Parcel carries no
     * field names, so adding, removing or reordering a field on one side alone shifts every later
     * value.
     */
    public WMS_Buy_ord_d(Parcel in) {
        number = in.readInt();
        midx = in.readInt();
        seq = in.readInt();
        pcode = in.readString();
        pname = in.readString();
        pnorm = in.readString();
        qty = in.readDouble();
        checkqty = in.readDouble();
        check_boxqty = in.readDouble();
        check_state = in.readInt();
        pce_bcode1 = in.readString();
        box_qty = in.readDouble();
        pce_qty = in.readDouble();
        palletCode = in.readInt();
        palletNumber = in.readString();
        check_midx = in.readInt();
        rcode = in.readInt();
        scode = in.readInt();
        countqty = in.readDouble();
        price = in.readDouble();
        sup_amt = in.readDouble();
        vat = in.readDouble();
        dc = in.readDouble();
        tot_amt = in.readDouble();
        tax_type = in.readInt();
        set_yn = in.readInt();
        pack_qty = in.readDouble();
        bowl_qty = in.readDouble();
        sd_midx = in.readInt();
        sd_seq = in.readInt();
        sd_subseq = in.readInt();
        sd_dest_midx = in.readInt();
        sd_dest_seq = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeInt(midx);
        dest.writeInt(seq);
        dest.writeString(pcode);
        dest.writeString(pname);
        dest.writeString(pnorm);
        dest.writeDouble(qty);
        dest.writeDouble(checkqty);
        dest.writeDouble(check_boxqty);
        dest.writeInt(check_state);
        dest.writeString(pce_bcode1);
        dest.writeDouble(box_qty);
        dest.writeDouble(pce_qty);
        dest.writeInt(palletCode);
        dest.writeString(palletNumber);
        dest.writeInt(check_midx);
        dest.writeInt(rcode);
        dest.writeInt(scode);
        dest.writeDouble(countqty);
        dest.writeDouble(price);
        dest.writeDouble(sup_amt);
        dest.writeDouble(vat);
        dest.writeDouble(dc);
        dest.writeDouble(tot_amt);
        dest.writeInt(tax_type);
        dest.writeInt(set_yn);
        dest.writeDouble(pack_qty);
        dest.writeDouble(bowl_qty);
        dest.writeInt(sd_midx);
        dest.writeInt(sd_seq);
        dest.writeInt(sd_subseq);
        dest.writeInt(sd_dest_midx);
        dest.writeInt(sd_dest_seq);
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework calls createFromParcel to rebuild an instance and newArray to size arrays for
     * typed array reads.
     */
    public static final Creator<WMS_Buy_ord_d> CREATOR = new Creator<WMS_Buy_ord_d>() {
        @Override
        public WMS_Buy_ord_d createFromParcel(Parcel in) {
            return new WMS_Buy_ord_d(in);
        }

        @Override
        public WMS_Buy_ord_d[] newArray(int size) {
            return new WMS_Buy_ord_d[size];
        }
    };
}
