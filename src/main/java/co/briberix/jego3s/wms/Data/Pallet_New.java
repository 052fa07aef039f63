/*
 * Holds one pallet entry, including its quantity, codes, names and deal date, and carries it
 * across components as a Parcel. It also owns a TextWatcher that an input field can attach, so
 * typing into that field updates pallet_qty directly. Fields are written and read in one fixed
 * order: code, name, pallet_code, pallet_qty, pallet_name, dealdate, ocode.
 */
package co.briberix.jego3s.wms.Data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

public class Pallet_New implements Parcelable {
    public static final Creator<Pallet_New> CREATOR = new Creator<Pallet_New>() {
        @Override
        public Pallet_New createFromParcel(Parcel in) {
            return new Pallet_New(in);
        }

        @Override
        public Pallet_New[] newArray(int size) {
            return new Pallet_New[size];
        }
    };
    public int code;
    public String dealdate;
    public String name;
    public double pallet_qty;
    public int pallet_code;
    public String pallet_name;
    public int ocode;
    public Pallet_New() {

    }

    /**
     * Each instance gets its own watcher from this initializer, including instances rebuilt from a
     * Parcel. Commas are stripped before parsing, so "1,250" sets pallet_qty to 1250.0. Empty text
     * sets 0, and text that fails to parse is logged and leaves the old value.
     */
    public TextWatcher watcherQty = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,int count)  {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                if(!TextUtils.isEmpty(editable.toString())) {
                    pallet_qty = Double.parseDouble(editable.toString().replaceAll(",", ""));
                }
                else {
                    pallet_qty = 0;
                }

            }
            catch (Exception e)
            {
                Log.e("watcher", e.getMessage());
            }
        }
    };

    /**
     * Field order here must match writeToParcel exactly; the watcher is not part of the Parcel.
     */
    protected Pallet_New(Parcel in) {
        this.code = in.readInt();
        this.name = in.readString();
        this.pallet_code = in.readInt();
        this.pallet_qty = in.readDouble();
        this.pallet_name = in.readString();
        this.dealdate = in.readString();
        this.ocode = in.readInt();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.code);
        parcel.writeString(this.name);
        parcel.writeInt(this.pallet_code);
        parcel.writeDouble(this.pallet_qty);
        parcel.writeString(this.pallet_name);
        parcel.writeString(this.dealdate);
        parcel.writeInt(this.ocode);
    }

    public int describeContents() {
        return 0;
    }
}
