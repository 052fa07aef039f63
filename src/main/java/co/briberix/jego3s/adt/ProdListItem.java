/*
 * Carries one product's codes, name, spec, maker and sale and buy prices, and lets it pass between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the nine fields in the same order and with the same types, because a Parcel is read back by
 * position. CREATOR is what the platform calls to rebuild single items and arrays.
 */
package co.briberix.jego3s.adt;

import android.os.Parcel;
import android.os.Parcelable;

public class ProdListItem implements Parcelable 
{
	public String prodCode = null ;
	public String prodCode1 = null ;
	public String prodCode2 = null ;
	public String prodBCode = null ;
	public String prodName = null ;
	public String prodNorm = null ;
	public double salePrice = 0.0 ;
	public double buyPrice = 0.0 ;
	public String maker = null ;
	

	
	
	public final static Parcelable.Creator<ProdListItem> CREATOR = new Parcelable.Creator<ProdListItem>() 
	{  

		@Override  
		public ProdListItem createFromParcel(Parcel in) 
		{       
			return new ProdListItem(in);   
		}  

		@Override  
		public ProdListItem[] newArray(int size) 
		{     
			return new ProdListItem[size]; 
		}
		
	}; 
	
	
	@Override
	public int describeContents() 
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg) 
	{
	
		dest.writeString(prodCode);
		dest.writeString(prodCode1);
		dest.writeString(prodCode2);
		dest.writeString(prodBCode);
		dest.writeString(prodName);
		dest.writeString(prodNorm);
		dest.writeDouble(salePrice);
		dest.writeDouble(buyPrice);
		dest.writeString(maker);

	}
	
	 /**
	  * Reads the fields in exactly the order writeToParcel wrote them; a new field has to be added
	  * at the same spot in both.
	  */
	 private ProdListItem(Parcel src)
	 {  
		    prodCode = src.readString();
		    prodCode1 = src.readString();
		    prodCode2 = src.readString();
		    prodBCode = src.readString();
		    prodName = src.readString();
		    prodNorm = src.readString();
		    salePrice = src.readDouble();
		    buyPrice = src.readDouble();
		    maker = src.readString();
	 }  

	    
		public ProdListItem ( 
				String pcode, String pcode1, String pcode2, String pbcode, String pname, String p_norm, double sale_pri, double buy_pri, String Maker ) {
		
			this.prodCode = pcode ;
			this.prodCode1 = pcode1 ;
			this.prodCode2 = pcode2 ;
			this.prodBCode = pbcode ;
			this.prodName = pname ;
			this.prodNorm = p_norm ;
			this.salePrice = sale_pri ;
			this.buyPrice = buy_pri ;
			this.maker = Maker ;
		
		}

	
	
}
