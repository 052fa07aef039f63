/*
 * Holds one sales list row: deal code and date, partner code, alias and representative, product
 * name, spec and barcode, price, quantity, amounts, and two price identifiers. It passes between
 * components as a Parcelable. writeToParcel and the Parcel constructor keep one fixed field order,
 * and getJoinPNameNorm joins the product name and spec through BizRule.
 */
package co.briberix.jego3s.Data;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.jego3s.biz.BizRule;

public class SaleList1Item implements Parcelable {

	public String code = null; // 거래내역 코드
	public String dealDate = null; // 거래일
	public String ccode = null; // 거래처 코드
	public String compAlias = null; // 거래처 명
	public String ceoname = null; // 거래처 대표자명
	public String prodName = null; // 품명
	public String prodNorm = null; // 규격
	public String barCode = null; // 바코드
	public double price = 0; // 단가
	public double qnt = 0; // 수량
	public double amt = 0; // 공급가
	public double tax = 0; // 세액
	public double total = 0; // 합계
	public int buypriceNo = 0; // 매입단가 식별자
	public int salepriceNo = 0; // 매출단가 식별자


	/**
	 * The last two arguments take the sale price number first and the buy price number second, the
	 * reverse of the field and parcel order, so callers must pass them in this order.
	 */
	public SaleList1Item(String a_code, String a_dealDate, String a_ccode, String a_compAlias, String a_ceoname,
						 String a_prodName, String a_prodNorm, String a_barCode, double a_price, double a_qnt,
						 double a_amt, double a_tax, double a_total, int a_salepriceNo, int a_buypriceNo){
		code = a_code;
		dealDate = a_dealDate;
		ccode = a_ccode;
		compAlias = a_compAlias;
		ceoname = a_ceoname;
		prodName = a_prodName;
		prodNorm =a_prodNorm;
		barCode = a_barCode;
		price = a_price;
		qnt = a_qnt;
		amt = a_amt;
		tax = a_tax;
		total = a_total;
		salepriceNo = a_salepriceNo;
		buypriceNo = a_buypriceNo;
	}

	public SaleList1Item (Parcel in) {
		code = in.readString();
		dealDate = in.readString();
		ccode = in.readString();
		compAlias = in.readString();
		ceoname = in.readString();
		prodName = in.readString();
		prodNorm = in.readString();
		barCode = in.readString();
		price = in.readDouble();
		qnt = in.readDouble();
		amt = in.readDouble();
		tax = in.readDouble();
		total = in.readDouble();
		// buypriceNo is read before salepriceNo, matching writeToParcel. Both are ints, so
		// swapping one side would silently exchange the two identifiers.
		buypriceNo = in.readInt();
		salepriceNo = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ){
		dest.writeString( code );
		dest.writeString( dealDate );
		dest.writeString( ccode );
		dest.writeString( compAlias );
		dest.writeString( ceoname );
		dest.writeString( prodName );
		dest.writeString( prodNorm );
		dest.writeString( barCode );
		dest.writeDouble( price );
		dest.writeDouble( qnt);
		dest.writeDouble( amt );
		dest.writeDouble( tax );
		dest.writeDouble( total );
		dest.writeInt( buypriceNo );
		dest.writeInt( salepriceNo );
	}

	/**
	 * Rebuilds single items and arrays for the Parcel framework through the public Parcel
	 * constructor.
	 */
	public static final Creator< SaleList1Item > CREATOR = (Creator<SaleList1Item> )( new Creator<SaleList1Item>() {

		@Override
		public SaleList1Item createFromParcel(Parcel p1 ){
			return new SaleList1Item( p1 );
		}

		@Override
		public SaleList1Item[] newArray( int p1 ){
			return ( new SaleList1Item[ p1 ] );
		}

	} );

	/**
	 * Hands the joining of name and spec to BizRule.joinPNameNorm, so any change there changes
	 * this text too.
	 */
	public String getJoinPNameNorm() {
		return BizRule.joinPNameNorm( prodName, prodNorm);
	}
}
