/*
 * Holds one line of a partner balance listing: deal date, item name and spec, remark, unit price,
 * quantity, supply amount, tax, total and creation stamp. Making it Parcelable lets the line pass
 * between components. writeToParcel and the Parcel constructor handle the twelve fields in one
 * fixed order, and CREATOR rebuilds instances through that constructor.
 */
package co.briberix.jego3s.Data;

import android.os.Parcel;
import android.os.Parcelable;

import co.briberix.jego3s.biz.BizRule;

public class CustBaln2Item implements Parcelable {

		public int rec = 0; // 순번
		public String code = null; // 거래처코드
		public String dealDate = null; // 거래일자
		public String prodName = null; // 품명
		public String prodNorm = null; // 규격
		public String bigo = null; // 적요
		public double price = 0; // 단가
		public double qnt = 0; // 수량
		public double amt = 0; // 공급가액
		public double tax = 0; // 부가세
		public double total = 0; // 합계금액
		/**
		 * Unlike the other string fields it starts as an empty string, so it is non-null unless a
		 * constructor argument sets it to null.
		 */
		public String data_created = ""; //시스템등록일자

		public CustBaln2Item(int a_rec, String a_code, String a_dealDate, String a_prodName, String a_prodNorm, String a_bigo,
							  double a_price, double a_qnt, double a_amt, double a_tax, double a_total,
							 String a_data_created){
			rec = a_rec;
			code = a_code;
			dealDate = a_dealDate;
			prodName = a_prodName;
			prodNorm = a_prodNorm;
			bigo = a_bigo;
			price = a_price;
			qnt = a_qnt;
			amt = a_amt;
			tax = a_tax;
			total = a_total;
			data_created = a_data_created;
		}

		/**
		 * The field order here must match writeToParcel exactly, with rec first and data_created
		 * last on both sides.
		 */
		protected CustBaln2Item (Parcel in) {
			rec = in.readInt();
			code = in.readString();
			dealDate = in.readString();
			prodName = in.readString();
			prodNorm = in.readString();
			bigo = in.readString();
			price = in.readDouble();
			qnt = in.readDouble();
			amt = in.readDouble();
			tax = in.readDouble();
			total = in.readDouble();
			data_created = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel( Parcel dest, int flags ){
			dest.writeInt( rec );
			dest.writeString( code );
			dest.writeString( dealDate );
			dest.writeString( prodName );
			dest.writeString( prodNorm );
			dest.writeString( bigo );
			dest.writeDouble( price );
			dest.writeDouble( qnt);
			dest.writeDouble( amt );
			dest.writeDouble( tax );
			dest.writeDouble( total );
			dest.writeString(data_created);
		}

		public static final Creator< CustBaln2Item > CREATOR = ( new Creator< CustBaln2Item >(){

			@Override
			public CustBaln2Item createFromParcel( Parcel p1 ){
				return new CustBaln2Item( p1 );
			}

			@Override
			public CustBaln2Item[] newArray( int p1 ){
				return ( new CustBaln2Item[ p1 ] );
			}

		} );

		/**
		 * Passes data_created as the first part and an empty string as the second to the same
		 * joining rule that SaleList1Item uses for name and spec.
		 */
		public String getJoinCode2() {
			return BizRule.joinPNameNorm(this.data_created, "");
		}
	}
