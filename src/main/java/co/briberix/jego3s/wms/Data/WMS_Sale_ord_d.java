/*
 * Holds one line of a sale order as public fields and makes it Parcelable; the fields cover
 * quantities, dates, several code fields, barcodes, prices and tax. watcherQty writes the user's
 * typed number into state_qty, so an input view bound to it changes this object as the user edits.
 * Every declared field goes through the parcel, with writeToParcel and the Parcel constructor
 * handling them in the same order, and CREATOR rebuilds instances with that constructor.
 */
package co.briberix.jego3s.wms.Data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;

public class WMS_Sale_ord_d implements Parcelable {
    public int midx,so_midx,seq,pcode;
    public String pname,pnorm;
    public double qty,box_qty,bowl_qty,pce_qty,out_tot_qty,delivery_qty,cancel_qty;
    public int check_state;
    public double state_qty;
    /**
     * These strings and the barcode strings below have no initializer, so they are null until
     * assigned. Parcel.writeString and readString carry null through unchanged.
     */
    public String outdate,packingDate,releaseDate;
    public int ocode,scode,rcode,ocode_in,scode_in,rcode_in;
    public String pce_bcode1,pce_bcode2,pce_bcode3;
    public String box_bcode1,box_bcode2,box_bcode3;
    public double price,sup_amt,vat,dc,tot_amt;
    public int tax_type,set_yn;
    public int ccode;

    /**
     * This is an anonymous watcher bound to this instance. It is not parceled, so a rebuilt copy
     * has its own watcher writing to the copy.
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
                state_qty = Double.parseDouble(s.toString());
            } catch (Exception e) {
                state_qty = 0.0;
            }
        }
    };

    public WMS_Sale_ord_d() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, ending with ccode. The parcel has
     * no names, so changing one side alone shifts every later value.
     */
    protected WMS_Sale_ord_d(Parcel in) {
        midx = in.readInt();
        so_midx = in.readInt();
        seq = in.readInt();
        pcode = in.readInt();
        pname = in.readString();
        pnorm = in.readString();
        qty = in.readDouble();
        box_qty = in.readDouble();
        bowl_qty = in.readDouble();
        pce_qty = in.readDouble();
        out_tot_qty = in.readDouble();
        delivery_qty = in.readDouble();
        cancel_qty = in.readDouble();
        check_state = in.readInt();
        state_qty = in.readDouble();
        outdate = in.readString();
        packingDate = in.readString();
        releaseDate = in.readString();
        ocode = in.readInt();
        scode = in.readInt();
        rcode = in.readInt();
        ocode_in = in.readInt();
        scode_in = in.readInt();
        rcode_in = in.readInt();
        pce_bcode1 = in.readString();
        pce_bcode2 = in.readString();
        pce_bcode3 = in.readString();
        box_bcode1 = in.readString();
        box_bcode2 = in.readString();
        box_bcode3 = in.readString();
        price = in.readDouble();
        sup_amt = in.readDouble();
        vat = in.readDouble();
        dc = in.readDouble();
        tot_amt = in.readDouble();
        tax_type = in.readInt();
        set_yn = in.readInt();
        ccode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(midx);
        parcel.writeInt(so_midx);
        parcel.writeInt(seq);
        parcel.writeInt(pcode);
        parcel.writeString(pname);
        parcel.writeString(pnorm);
        parcel.writeDouble(qty);
        parcel.writeDouble(box_qty);
        parcel.writeDouble(bowl_qty);
        parcel.writeDouble(pce_qty);
        parcel.writeDouble(out_tot_qty);
        parcel.writeDouble(delivery_qty);
        parcel.writeDouble(cancel_qty);
        parcel.writeInt(check_state);
        parcel.writeDouble(state_qty);
        parcel.writeString(outdate);
        parcel.writeString(packingDate);
        parcel.writeString(releaseDate);
        parcel.writeInt(ocode);
        parcel.writeInt(scode);
        parcel.writeInt(rcode);
        parcel.writeInt(ocode_in);
        parcel.writeInt(scode_in);
        parcel.writeInt(rcode_in);
        parcel.writeString(pce_bcode1);
        parcel.writeString(pce_bcode2);
        parcel.writeString(pce_bcode3);
        parcel.writeString(box_bcode1);
        parcel.writeString(box_bcode2);
        parcel.writeString(box_bcode3);
        parcel.writeDouble(price);
        parcel.writeDouble(sup_amt);
        parcel.writeDouble(vat);
        parcel.writeDouble(dc);
        parcel.writeDouble(tot_amt);
        parcel.writeInt(tax_type);
        parcel.writeInt(set_yn);
        parcel.writeInt(ccode);
    }

    /**
     * Returning 0 declares that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WMS_Sale_ord_d> CREATOR = new Creator<WMS_Sale_ord_d>() {
        @Override
        public WMS_Sale_ord_d createFromParcel(Parcel source) {
            return new WMS_Sale_ord_d(source);
        }

        @Override
        public WMS_Sale_ord_d[] newArray(int size) {
            return new WMS_Sale_ord_d[size];
        }
    };
}
