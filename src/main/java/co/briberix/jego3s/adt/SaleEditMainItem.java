/*
 * Holds one editable sale line as a mutable record of public fields: product identity, box, piece
 * and total quantities, amounts, tax, receipt and slip codes, and links to an original line. It
 * moves between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * sequence, and the private Parcel constructor reads them back in that same sequence. CREATOR
 * builds items from a Parcel through that constructor. clone returns a field-by-field copy, and
 * the two getters build display text through BizRule.joinPNameNorm.
 */
package co.briberix.jego3s.adt;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.jego3s.biz.BizRule;

/**
 * Implementing Cloneable is what lets super.clone() in clone() succeed instead of throwing
 * CloneNotSupportedException.
 */
public class SaleEditMainItem implements Parcelable, Cloneable {
	// 코드
	public String code = null;
	// 정렬순서
	public String pcode = null;
	// 품목명
	public String prodName = null;
	// 규격명
	public String prodNorm = null;
	// 바코드
	public String barCode = null;
	// 영수증 여부 (0:세금계산서, 2:현금영수증, 3:신용카드)
	public int receipt_yn = 0;
	// 가격
	public double price = 0d;
	// 덤
	public double bowl = 0d;
	// 수량 (qnt = boxqnt + piceqnt)
	public double qnt = 0d;
	// 박스수량
	public double boxqnt = 0d;
	// 낱개수량
	public double piceqnt = 0d;
	// 공급가액
	public double amt = 0d;
	// 부가세
	public double tax = 0d;
	// 할인금액
	public double dc = 0d;
	// 합계액
	public double total = 0d;
	// 비고
	public String bigo = null;
	// 코드2
	public String code2 = null;
	// 단위
	public String unit = null;
	// 식별코드(목록번호)
	public String taxlistno = null;
	// 부가세 타입(1:별도, 2:포함, 3:면세, ..13:영세율)
	public int tax_type = 0;
	// 순번
	public int seq = 0;
	
	// 출고구분(1:출고, 8:무상출고, 9:샘플출고)
	public int slip_type = 0;
	
	// 과세구분 이름
	public String slip_type_name = null;
	
	// 원품목의 mid값
	public int origin_midx = 0;
	// 원품목의 seq값
	public int origin_seq = 0;
	
	// 즉석판매 업무형식
	public int biz_type = 0;
	
	// 업무형식 시즌2
	public int set_type = 0;
	
	// 선택여부
	public boolean isSelected = false;
	
	// udi
	public String udi = null;
	
	public String suplytypecode = null; // 공급유형코드 1=유상 / 2=무상 / 3=영세 / 9-과세
	public String isdiffdvyfg = null;		// 직납구분
	public String dvyfgplacebcnccode = null; // 중계창고
	
	// 생성자
	@Deprecated
	public SaleEditMainItem(String code, String pcode, String prodName, String prodNorm, String barCode,
							double price, double qnt, double boxqnt, double piceqnt, double amt, double tax, double dc,
							double total, String bigo, String code2, String unit, String taxlistno, int tax_type, int seq, double bowl) {

		// This shorter constructor leaves receipt_yn, slip_type, slip_type_name, origin_midx,
		// origin_seq, biz_type, set_type, udi and the three supply fields at their defaults of 0
		// or null.
		this.code = code;
		this.pcode = pcode;
		this.prodName = prodName;
		this.prodNorm = prodNorm;
		this.barCode = barCode;
		this.price = price;
		this.qnt = qnt;
		this.boxqnt = boxqnt;
		this.piceqnt = piceqnt;
		this.amt = amt;
		this.tax = tax;
		this.dc = dc;
		this.total = total;
		this.bigo = bigo;
		this.code2 = code2;
		this.unit = unit;
		this.taxlistno = taxlistno;
		this.tax_type = tax_type;
		this.seq = seq;
		this.bowl = bowl;
		this.isSelected = false;
	}
	
	/**
	 * Takes the same arguments as the first constructor plus receipt_yn, which it also assigns.
	 * The later fields keep their 0 or null defaults.
	 */
	@Deprecated
	public SaleEditMainItem(String code, String pcode, String prodName, String prodNorm, String barCode,
			double price, double qnt, double boxqnt, double piceqnt, double amt, double tax, double dc,
			double total, String bigo, String code2, String unit, String taxlistno, int tax_type, int seq, int receipt_yn, double bowl) {

		this.code = code;
		this.pcode = pcode;
		this.prodName = prodName;
		this.prodNorm = prodNorm;
		this.barCode = barCode;
		this.price = price;
		this.qnt = qnt;
		this.boxqnt = boxqnt;
		this.piceqnt = piceqnt;
		this.amt = amt;
		this.tax = tax;
		this.dc = dc;
		this.total = total;
		this.bigo = bigo;
		this.code2 = code2;
		this.unit = unit;
		this.taxlistno = taxlistno;
		this.tax_type = tax_type;
		this.seq = seq;
		this.receipt_yn = receipt_yn;
		this.bowl = bowl;
		this.isSelected = false;
	}	
	
	/**
	 * Assigns every declared field from its arguments, except isSelected, which always starts
	 * false.
	 */
	public SaleEditMainItem(String code, String pcode, String prodName, String prodNorm, String barCode,
			double price, double qnt, double boxqnt, double piceqnt, double amt, double tax, double dc,
			double total, String bigo, String code2, String unit, String taxlistno, int tax_type,
			int seq, int receipt_yn, int slip_type, String slip_type_name, int origin_midx, int origin_seq, int biz_type, int set_type, double bowl, String udi, 
			String suplytypecode, String isdiffdvyfg, String dvyfgplacebcnccode) {

		this.code = code;
		this.pcode = pcode;
		this.prodName = prodName;
		this.prodNorm = prodNorm;
		this.barCode = barCode;
		this.price = price;
		this.qnt = qnt;
		this.boxqnt = boxqnt;
		this.piceqnt = piceqnt;
		this.amt = amt;
		this.tax = tax;
		this.dc = dc;
		this.total = total;
		this.bigo = bigo;
		this.code2 = code2;
		this.unit = unit;
		this.taxlistno = taxlistno;
		this.tax_type = tax_type;
		this.seq = seq;
		this.receipt_yn = receipt_yn;
		this.slip_type = slip_type;
		this.slip_type_name = slip_type_name;
		this.origin_midx = origin_midx;
		this.origin_seq = origin_seq;
		this.biz_type = biz_type;
		this.set_type = set_type;
		this.bowl = bowl;
		this.isSelected = false;
		
		this.udi = udi;
		
		this.suplytypecode = suplytypecode;
		this.isdiffdvyfg = isdiffdvyfg;
		this.dvyfgplacebcnccode = dvyfgplacebcnccode;
	}	
	
	// 생성자
	@Deprecated
	public SaleEditMainItem(String code, String pcode, String prodName, String prodNorm, String barCode,
			double price, double qnt, double boxqnt, double piceqnt, double amt, double tax, double dc,
			double total, String bigo, String code2, String unit, String taxlistno, Double bowl) {

		// This variant never assigns tax_type or seq, so both stay 0.
		this.code = code;
		this.pcode = pcode;
		this.prodName = prodName;
		this.prodNorm = prodNorm;
		this.barCode = barCode;
		this.price = price;
		this.qnt = qnt;
		this.boxqnt = boxqnt;
		this.piceqnt = piceqnt;
		this.amt = amt;
		this.tax = tax;
		this.dc = dc;
		this.total = total;
		this.bigo = bigo;
		this.code2 = code2;
		this.unit = unit;
		this.taxlistno = taxlistno;
		// bowl arrives as a boxed Double and is unboxed into the primitive field, so passing null
		// throws a NullPointerException here.
		this.bowl = bowl;
		this.isSelected = false;
	}

	// 파셀 생성자
	private SaleEditMainItem(Parcel in) {

		// string read
		this.code = in.readString();
		// Each read must match the position of its write in writeToParcel, not the field
		// declaration order. For example, tax_type, receipt_yn and seq are read in that order
		// because they were written in that order. A single swapped or missing read shifts every
		// later value into the wrong field.
		this.pcode = in.readString();
		this.prodName = in.readString();
		this.prodNorm = in.readString();
		this.barCode = in.readString();
		this.price = in.readDouble();
		this.qnt = in.readDouble();
		this.boxqnt = in.readDouble();
		this.piceqnt = in.readDouble();
		this.amt = in.readDouble();
		this.tax = in.readDouble();
		this.dc = in.readDouble();
		this.total = in.readDouble();
		this.bigo = in.readString();
		this.code2 = in.readString();
		this.unit = in.readString();

		this.taxlistno = in.readString();
		this.tax_type = in.readInt();
		this.receipt_yn = in.readInt();
		this.seq = in.readInt();
		this.slip_type = in.readInt();
		this.slip_type_name = in.readString();
		
		this.origin_midx = in.readInt();
		this.origin_seq = in.readInt();
		this.biz_type = in.readInt();
		this.set_type = in.readInt();
		
		this.bowl = in.readDouble();
		// isSelected is not part of the parcel, so a rebuilt item always starts unselected
		// whatever the sender held.
		this.isSelected = false;
		
		this.udi = in.readString();
		
		this.suplytypecode = in.readString();
		this.isdiffdvyfg = in.readString();
		this.dvyfgplacebcnccode = in.readString();
		
	}

	@Override
	public int describeContents() {
		// Returning 0 marks the parcel as holding no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// string write
		dest.writeString(this.code);
		// Writes strings, doubles and ints in the exact sequence the Parcel constructor reads
		// them. Adding a field means adding it at the same position in both methods.
		dest.writeString(this.pcode);
		dest.writeString(this.prodName);
		dest.writeString(this.prodNorm);
		dest.writeString(this.barCode);
		dest.writeDouble(this.price);
		dest.writeDouble(this.qnt);
		dest.writeDouble(this.boxqnt);
		dest.writeDouble(this.piceqnt);
		dest.writeDouble(this.amt);
		dest.writeDouble(this.tax);
		dest.writeDouble(this.dc);

		dest.writeDouble(this.total);
		dest.writeString(this.bigo);
		dest.writeString(this.code2);
		dest.writeString(this.unit);
		dest.writeString(this.taxlistno);
		dest.writeInt(this.tax_type);
		dest.writeInt(this.receipt_yn);
		dest.writeInt(this.seq);
		dest.writeInt(this.slip_type);
		dest.writeString(this.slip_type_name);
		
		dest.writeInt(this.origin_midx);
		dest.writeInt(this.origin_seq);
		dest.writeInt(this.biz_type);
		dest.writeInt(this.set_type);
		
		// bowl goes after set_type and before udi, matching the reads in the Parcel constructor.
		dest.writeDouble(bowl);
		dest.writeString(udi);
		
		dest.writeString(suplytypecode);
		dest.writeString(isdiffdvyfg);
		dest.writeString(dvyfgplacebcnccode);
	}
	
	/**
	 * Android requires this public static CREATOR to rebuild SaleEditMainItem objects, and arrays
	 * of them, from a Parcel.
	 */
	public static final Creator<SaleEditMainItem> CREATOR = new Creator<SaleEditMainItem>() {
		public SaleEditMainItem createFromParcel(Parcel in) {
			return new SaleEditMainItem(in);
		}

		public SaleEditMainItem[] newArray(int size) {
			return new SaleEditMainItem[size];
		}
	};

	public Object clone() {
		
		try {
			// Object.clone copies each field value. Primitives are duplicated, while the String
			// fields of the copy refer to the same immutable String objects.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
	    // Reached only when super.clone() threw, so callers casting the result receive null in
	    // that case.
	    return null;
	}
	
	
	public String getJoinPNameNorm()
	{
		// Display text for the product, built from prodName and prodNorm by BizRule.joinPNameNorm.
		return BizRule.joinPNameNorm(this.prodName, this.prodNorm);
	}
	
	public String getJoinCode2()
	{
		// Reuses the same joining rule with an empty second part, so only code2 feeds the result.
		return BizRule.joinPNameNorm(this.code2, "");
	}

}
