/*
 * Holds one defect record for a work order, with codes, quantities and index values, and lets it
 * pass between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor handle the ten fields in one fixed order. CREATOR is the only route to that
 * constructor.
 */
package co.briberix.jego3s.CST.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class MESMenuPoorItem implements Parcelable {
	public String code = null; // 코드
	public int order_num = 0; // 작업번호
	public int orderLOT_seq = 0; // 작업중 idx
	public String poorname = null; // 불량명
	public int poorcode = 0; // 불량코드
	public double qty = 0; // 실적수량
	public double badqty = 0; // 불량수량
	public int midx = 0; // MIDX
	public int seq = 0; // SEQ
	public int updateorinsert = 0; // 업데이트 OR 인서트 유지변수

		/**
		 * Reads the fields in exactly the order writeToParcel writes them. The strings, ints and
		 * doubles must stay in step, or every later field is misread.
		 */
		private MESMenuPoorItem(Parcel in){
			code = in.readString();
			order_num = in.readInt();
			orderLOT_seq = in.readInt();
			poorname = in.readString();
			poorcode = in.readInt();
			qty = in.readDouble();
			badqty = in.readDouble();
			midx = in.readInt();
			seq = in.readInt();
			updateorinsert = in.readInt();
		}

		public MESMenuPoorItem(String acode, int aorder_num, int aorderLOT_seq, String apoorname, int apoorcode, double aqty, double abadqty
							   , int amidx, int aseq, int aupdateorinsert){
			code = acode;
			order_num = aorder_num;
			orderLOT_seq =aorderLOT_seq;
			poorname = apoorname;
			poorcode = apoorcode;
			qty = aqty;
			badqty = abadqty;
			midx =amidx;
			seq = aseq;
			updateorinsert = aupdateorinsert;
		}

		@Override
		public int describeContents() {
			// None of the fields is a file descriptor, so no special content flags are reported.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeInt(order_num);
			dest.writeInt(orderLOT_seq);
			dest.writeString(poorname);
			dest.writeInt(poorcode);
			dest.writeDouble(qty);
			dest.writeDouble(badqty);
			dest.writeInt(midx);
			dest.writeInt(seq);
			dest.writeInt(updateorinsert);
		}

		public static final Parcelable.Creator<MESMenuPoorItem> CREATOR = new Parcelable.Creator<MESMenuPoorItem>() {
			public MESMenuPoorItem createFromParcel(Parcel in) {
				return new MESMenuPoorItem(in);
			}

			public MESMenuPoorItem[] newArray(int size) {
				return new MESMenuPoorItem[size];
			}
		};
}
