/*
 * Holds one box-pack record: lot, date, product codes and names, box and pack quantities, box
 * state, and the o/s code and name pairs. It is a Parcelable: writeToParcel writes all fourteen
 * fields in a fixed sequence, and the private constructor reads them back in that same sequence.
 * CREATOR is how Android rebuilds items and arrays from a Parcel.
 */
package co.briberix.jego3s.CST.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class MESMenu4Item implements Parcelable {

	public int midx = 0;
	public String boxpacklot = null;
	public String boxpackdate = null;
	public int pcode = 0;
	public String pcode1 = null;
	public String pname = null;
	public String pnorm = null;
	public double boxpackqty = 0;
	public double packqty = 0;
	/**
	 * Defaults to "비포장", the value MESMenu4Adt shows in red. The public constructor always
	 * replaces it with its argument.
	 */
	public String boxpackbox_state = "비포장";
	/**
	 * ocode and scode default to 1 until the constructor or a Parcel sets them.
	 */
	public int ocode = 1;
	public int scode = 1;
	public String oname = null;
	public String sname = null;
    /**
     * Assigns all fourteen arguments to fields by position.
     */
    public MESMenu4Item(int amidx,
    					String aboxpacklot,
						String aboxpackdate,
						int apcode,
						String apcode1 ,
						String apname ,
						String apnorm ,
						double aboxpackqty ,
						double apackqty,
						String aboxpackbox_state ,
						int aocode,
						int ascode ,
						String aoname,
						String asname) {
    	midx = amidx;
    	boxpacklot  = aboxpacklot;
    	boxpackdate = aboxpackdate;
    	pcode       = apcode;
    	pcode1      = apcode1 ;
    	pname       = apname ;
    	pnorm       = apnorm ;
    	boxpackqty  = aboxpackqty ;
    	packqty     = apackqty;
    	boxpackbox_state= aboxpackbox_state ;
    	ocode        = aocode;
    	scode       = ascode ;
    	oname       = aoname;
    	sname       = asname;
    }
    

    

 
    /**
     * Reads the fields in exactly the order and types of writeToParcel; boxpackqty and packqty are
     * doubles between the strings.
     */
    private MESMenu4Item(Parcel in) {
    	midx        = in.readInt();
    	boxpacklot  =in.readString();
    	boxpackdate = in.readString();
        pcode       = in.readInt();
        pcode1      = in.readString();
        pname       = in.readString();
        pnorm       = in.readString();
        boxpackqty  = in.readDouble();
        packqty     = in.readDouble();
        boxpackbox_state=    in.readString();
        ocode=in.readInt();
        scode=in.readInt();
        oname= in.readString();
        sname= in.readString();
    }
 
    @Override
    public int describeContents() {
        // Returns 0 because the contents hold no file descriptors.
        return 0;
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Writes the fields in the order the Parcel constructor reads them. A change to one list
    	// must be mirrored in the other.
    	dest.writeInt(midx);
    	dest.writeString(boxpacklot);
        dest.writeString(boxpackdate);
        dest.writeInt(pcode);
	    dest.writeString(pcode1);
	    dest.writeString(pname);
	    dest.writeString(pnorm);
	    dest.writeDouble(boxpackqty);
	    dest.writeDouble(packqty);
        dest.writeString(boxpackbox_state);
        dest.writeInt(ocode);
        dest.writeInt(scode);
        dest.writeString(oname);
        dest.writeString(sname);
    }
    
 
    /**
     * Android needs this static CREATOR; createFromParcel uses the private constructor, and
     * newArray returns an array of nulls.
     */
    public static final Creator<MESMenu4Item> CREATOR = new Creator<MESMenu4Item>() {
        public MESMenu4Item createFromParcel(Parcel in) {
            return new MESMenu4Item(in);
        }
 
        public MESMenu4Item[] newArray(int size) {
            return new MESMenu4Item[size];
        }
    };
 
}
