/*
 * Holds one output row: code, lot sequence, product, equipment, quantity, plan hours and customer.
 * Unlike MESMenu2Item, pcode, ecode and outqty are ints here. It is a Parcelable: writeToParcel
 * writes the fields in a fixed sequence with fixed types, and the private constructor reads them
 * back in that sequence. CREATOR is how Android rebuilds items and arrays from a Parcel.
 */
package co.briberix.jego3s.CST.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class MESMenu2_outItem implements Parcelable {
	public String code =null;//작업지시번호
	public int order_num=0;
	public int orderLOT_seq=0;
	public int pcode     = 0;
    public String prodName  = null;
    public String prodNorm  = null;
    public int ecode     = 0;
    public String equip_name = null;
	public double qty=0;
	public int outqty=0;
	
	public int plan_midx   =0;
	public String plan_hour_s = null;
	public String plan_hour_e = null;
	public int midx =0;
	public String customer=null;

 
    /**
     * Reads the fields in the same order and with the same types as writeToParcel. pcode and ecode
     * are read as ints, not strings.
     */
    private MESMenu2_outItem(Parcel in) {
    	code     = in.readString();
    	order_num = in.readInt();
    	orderLOT_seq =in.readInt();
	    pcode     = in.readInt();
	    prodName  = in.readString();
	    prodNorm  = in.readString();
	    ecode     = in.readInt();
	    equip_name = in.readString();
    	qty		=	in.readDouble();
    	// outqty is an int while qty is a double, so the reads must keep readDouble and then
    	// readInt in this order.
    	outqty = in.readInt();
    	
    	plan_midx       = in.readInt();
        plan_hour_s = in.readString();
        plan_hour_e = in.readString();
        midx=in.readInt();
        customer= in.readString();
    }
    
    /**
     * Assigns each argument by position; the argument aout_qty is stored in outqty.
     */
    public MESMenu2_outItem(String acode,
    		int aorder_num,
    		int aorderLOT_seq,
			int apcode,
			String apName,
			String apnorm ,
			int aecode ,
			String aeName ,
			double aqty,
			int aout_qty, 
            int aplan_midx ,
            String aplan_hour_s,
            String aplan_hour_e ,
            int amidx,
            String acustomer) {
    	code     = acode;
    	order_num = aorder_num;
    	orderLOT_seq =aorderLOT_seq;
	    pcode     = apcode;
	    prodName  = apName;
	    prodNorm  = apnorm;
	    ecode     = aecode;
	    equip_name = aeName;
    	qty		= aqty;
    	outqty = aout_qty;
    	plan_midx       = aplan_midx;
        plan_hour_s = aplan_hour_s;
        plan_hour_e = aplan_hour_e;
        midx=amidx;
        customer = acustomer;
    }
    

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold no file descriptors.
        return 0;
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(code);
    	dest.writeInt(order_num);
    	dest.writeInt(orderLOT_seq);
        dest.writeInt(pcode);
        dest.writeString(prodName);
        dest.writeString(prodNorm);
	    dest.writeInt(ecode);
	    dest.writeString(equip_name);
	    
        dest.writeDouble(qty);
        dest.writeInt(outqty);
        dest.writeInt(plan_midx);
        dest.writeString(plan_hour_s);
        dest.writeString(plan_hour_e);
        dest.writeInt(midx);
        dest.writeString(customer);
    }
    
 
    /**
     * Android needs this static CREATOR; createFromParcel uses the private constructor, and
     * newArray returns an array of nulls.
     */
    public static final Creator<MESMenu2_outItem> CREATOR = new Creator<MESMenu2_outItem>() {
        public MESMenu2_outItem createFromParcel(Parcel in) {
            return new MESMenu2_outItem(in);
        }
 
        public MESMenu2_outItem[] newArray(int size) {
            return new MESMenu2_outItem[size];
        }
    };
 
}
