/*
 * Holds the details and quantity for one udi entry, filled either from a Parcel or from a JSON
 * object that loadData fetches through WebUtil. The Parcel constructor and writeToParcel use the
 * same field order. loadData returns true only when the query result is non-null and every
 * expected key reads without error.
 */
package co.briberix.jego3s.tbl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TblUDI implements Parcelable {
	public String udi;  // 	유니크한 디아이
	/**
	 * Boxed Double: writeToParcel unboxes it, so it must be non-null before writing.
	 */
	public Double udiqty;   // 	수량
	public String itemname;  
	public String typename;
	public String brandname;
	public String permitno;
	public String meaclassno;
	public String grade;
	public String packquantity;
	public String rcpersalarycode;
	public String lotno;
	public String itemseq;
	public String manufym;
	public String timelimit;
	
	public static final Parcelable.Creator<TblUDI> CREATOR = new Parcelable.Creator<TblUDI>() {
	    @Override
	    public TblUDI createFromParcel(Parcel in) {
	      return new TblUDI(in);
	    }
	 
	    @Override
	    public TblUDI[] newArray(int size) {
	      return new TblUDI[size];
	    }
	  };

	// 기본 생성자
	public TblUDI() {
		/* nothing */	
	}

	/**
	 * Reads fields in the order writeToParcel writes them; readDouble yields a primitive that is
	 * boxed into udiqty.
	 */
	public TblUDI(Parcel in) {
		udi = in.readString();
		udiqty = in.readDouble();
		itemname = in.readString();
		typename = in.readString();
		brandname = in.readString();
		permitno = in.readString();
		meaclassno = in.readString();
		grade = in.readString();
		packquantity = in.readString();
		rcpersalarycode = in.readString();
		lotno = in.readString();
		itemseq = in.readString();
		manufym = in.readString();
		timelimit = in.readString();
	}
	@Override
	public int describeContents() {		
		return 0;
	}
	
	@Override 
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(udi);
		out.writeDouble(udiqty);
		out.writeString(itemname);
		out.writeString(typename);
		out.writeString(brandname);
		out.writeString(permitno);
		out.writeString(meaclassno);
		out.writeString(grade);
		out.writeString(packquantity);
		out.writeString(rcpersalarycode);
		out.writeString(lotno);
		out.writeString(itemseq);
		out.writeString(manufym);
		out.writeString(timelimit);		
	}    
	
	/**
	 * A null result from WebUtil.getJSObjectSQL is logged and reported as false with no field
	 * changed.
	 */
	public boolean loadData(String sql) {		
		JSONObject js = null;
		js = WebUtil.getJSObjectSQL(sql);
		if(js == null) {
			Log.e("loadQuery","UDI 정보 쿼리실패!");
			return false;
		}
		
		try {
			// Fields are assigned one by one, so if a later key is missing and a getter throws
			// JSONException, the earlier fields keep their new values while the rest keep their
			// old ones.
			udi				= js.getString("udi");
			// The quantity comes from the stock_current key, not a key named udiqty.
			udiqty			= js.getDouble("stock_current");
			itemname		= js.getString("itemname");
			typename		= js.getString("typename");
			brandname		= js.getString("brandname");
			permitno		= js.getString("permitno");
			meaclassno		= js.getString("meaclassno");
			grade			= js.getString("grade");
			packquantity	= js.getString("packquantity");
			rcpersalarycode	= js.getString("rcpersalarycode");
			lotno			= js.getString("lotno");
			itemseq			= js.getString("itemseq");
			manufym			= js.getString("manufym");
			timelimit		= js.getString("timelimit");
			return true;			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
