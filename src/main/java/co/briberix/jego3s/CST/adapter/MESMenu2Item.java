/*
 * Holds one work-order row: code, lot sequence, product, equipment, quantities, plan hours,
 * routing step and work state. It can be passed between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed sequence, and the private Parcel constructor reads
 * them back in the same sequence. A Parcel carries no field names, so the two lists must stay in
 * step, or later values shift into the wrong fields. CREATOR is the hook Android uses to rebuild
 * single items and arrays from a Parcel. All fields are public and mutable, and the adapters read
 * them directly.
 */
package co.briberix.jego3s.CST.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class MESMenu2Item implements Parcelable {

	public String code =null;//작업지시번호
	public int order_num=0;
	public int orderLOT_seq=0;
	public String pcode     = null;
    public String prodName  = null;
    public String prodNorm  = null;
    public String ecode     = null;
    public String equip_name = null;

	
	public double qty=0;
	public double order_qty=0;
	public double out_qty=0;
	public double bad_qty=0;
	public int plan_midx   =0;
	public String plan_hour_s = null;
	public String plan_hour_e = null;
	public int midx =0;
	public int orderseq =0;
	public int result_midx  =0;
	
	public String data_created=null;
	public int cst_cutting_yn = 1;
	public int out_ccode=0;
	public String comp_name = null;
	public String start_dtm="";
	
	/**
	 * -1 marks an unset state; MESMenu2Adt shows a label only for 0, 1 and 2.
	 */
	public int work_state = -1;
	/**
	 * -1 marks an unset routing step; MESMenu2Adt compares this value with its own routing step to
	 * pick the label.
	 */
	public int rout_code = -1;
	public double  los_weight = -1;

 
    /**
     * Reads the fields in exactly the sequence writeToParcel writes them. A field added to one
     * method must be added to the other at the same position and with the same type.
     */
    private MESMenu2Item(Parcel in) {
    	code     = in.readString();
    	order_num = in.readInt();
    	orderLOT_seq =in.readInt();
	    pcode     = in.readString();
	    prodName  = in.readString();
	    prodNorm  = in.readString();
	    ecode     = in.readString();
	    equip_name = in.readString();
    	// These four doubles must be read with readDouble. Reading one as an int would misalign
    	// every field after it.
    	qty		=		in.readDouble();
    	order_qty       =in.readDouble();
    	out_qty      	=in.readDouble();
    	bad_qty= in.readDouble();
    	
    	plan_midx       = in.readInt();
        plan_hour_s = in.readString();
        plan_hour_e = in.readString();
        
        midx=in.readInt();
        orderseq= in.readInt();
        result_midx = in.readInt();
        
        // From here the reads follow writeToParcel, not the public constructor, which assigns
        // data_created before midx. Only the parcel sequence matters.
        data_created=in.readString();
        cst_cutting_yn=in.readInt();
        out_ccode=in.readInt();
        comp_name=in.readString();
        start_dtm=in.readString();
        work_state=in.readInt();
        rout_code=in.readInt();
        los_weight=in.readDouble();
        
        
    }
    
    /**
     * Assigns each argument to its field by position. The order of these assignments has no
     * effect, unlike the reads in the Parcel constructor. The argument aplan_yn is stored in
     * cst_cutting_yn.
     */
    public MESMenu2Item(String acode,
    		int aorder_num,
    		int aorderLOT_seq,
			String apcode,
			String apName,
			String apnorm ,
			String aecode ,
			String aeName ,
			double aqty,
			double aorder_qty,
			double aout_qty ,
			double abad_qty,
            int aplan_midx ,
            String aplan_hour_s,
            String aplan_hour_e ,
            int amidx,
            int aorderseq,
            int aresult_midx,
            String adata_created,
            int aplan_yn ,
            int aout_ccode ,
            String acomp_name ,
            String astart_dtm,
            int awork_state,
            int arout_code,
            double alos_weight) {
    	code     = acode;
    	order_num = aorder_num;
    	orderLOT_seq =aorderLOT_seq;
	    pcode     = apcode;
	    prodName  = apName;
	    prodNorm  = apnorm;
	    ecode     = aecode;
	    equip_name = aeName;
    	qty		=		aqty;
    	order_qty       =aorder_qty;
    	out_qty=aout_qty;
    	bad_qty=abad_qty;
    	
    	plan_midx       = aplan_midx;
        plan_hour_s = aplan_hour_s;
        plan_hour_e = aplan_hour_e;
        
        data_created=adata_created;
        midx=amidx;
        orderseq= aorderseq;
        result_midx = aresult_midx;
        cst_cutting_yn=aplan_yn;
        out_ccode=aout_ccode;
        comp_name=acomp_name;
        start_dtm=astart_dtm;
        work_state= awork_state;
        rout_code=arout_code;
        los_weight=alos_weight;

    }
    

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold no file descriptors or other special objects.
        return 0;
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(code);
    	dest.writeInt(order_num);
    	dest.writeInt(orderLOT_seq);
        dest.writeString(pcode);
        dest.writeString(prodName);
        dest.writeString(prodNorm);
	    dest.writeString(ecode);
	    dest.writeString(equip_name);
	    
        dest.writeDouble(qty);
        dest.writeDouble(order_qty);
        dest.writeDouble(out_qty);
        dest.writeDouble(bad_qty);
        dest.writeInt(plan_midx);
        dest.writeString(plan_hour_s);
        dest.writeString(plan_hour_e);
        
        dest.writeInt(midx);
        dest.writeInt(orderseq);
        dest.writeInt(result_midx);
        
        dest.writeString(data_created);
        dest.writeInt(cst_cutting_yn);
        dest.writeInt(out_ccode);
        dest.writeString(comp_name);
        
        dest.writeString(start_dtm);
        dest.writeInt(work_state);
        dest.writeInt(rout_code);
        dest.writeDouble(los_weight);
    }
    
 
    /**
     * Android needs this static CREATOR field to rebuild the class. createFromParcel uses the
     * private constructor, and newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<MESMenu2Item> CREATOR = new Creator<MESMenu2Item>() {
        public MESMenu2Item createFromParcel(Parcel in) {
            return new MESMenu2Item(in);
        }
 
        public MESMenu2Item[] newArray(int size) {
            return new MESMenu2Item[size];
        }
    };
 
}
