/*
 * Holds one product row that is filled either from a Parcel or from a one-row JSON result of a SQL
 * select. The four-argument loadData builds that select from its flags and the current code, then
 * hands it to the String overload, which runs it through WebUtil and copies back only the keys
 * present in the result. Fields not selected therefore keep whatever value they already had. The
 * Parcel constructor and writeToParcel must list the fields in the same order and with the same
 * types.
 */
package co.briberix.jego3s.tbl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TblProd implements Parcelable {
	/**
	 * Key for the four-argument loadData, which filters on m.code with this value, so set it
	 * before calling.
	 */
	public String code;
	public String code1;
	public String pclass;
	public String code2;
	public String bcode; // pce_bcode1
	public String bcode2; //pce_bcode2
	public String bcode3; // pce_ bcode3
	public String bcode4; // box_bcode1
	public String bcode5; // box_bcode2
	public String bcode6; // box_bcode3
	public double bowlQty; // bowlpackqty
	public String bowlBcode1;
	public String bowlBcode2;
	public String bowlBcode3;
	public String name;
	public String norm;
	public String remarks;
	public int taxmode;
	public double packqnt;
	public String unit;
	public double buyprice;
	public double saleprice;
	public double baseprice;
	public String loadplace;
	public double amount;
	public double curQnt;
	public int bmanage;
	public int sale_scode;
	public double sale_qty;
	public double sale_rqty;
	public double sale_bqty;
	public double sale_pqty;
	public double sale_supamt;
	public double sale_vat;
	public double sale_dc;
	public int sale_taxtype;
	public double sale_price;
	public double sale_tot;
	public String sale_midx;
	public String sale_seq;
	public String maker;
	public double pointrate;
	public String udi;// udiidentifier
	public double udiqty; // udiidentifiercnt

	/**
	 * Width handed to SqlFunc.getNextSEQPart when createNewCode generates code1.
	 */
	private final int CODE_LEN = 6;

	// Find Mode
	public static final int FIND_ALL = 0;
	public static final int FIND_NAME = 1;
	public static final int FIND_SPEC = 2;
	public static final int FIND_CODE = 3;
	public static final int FIND_BCODE = 4;
    public static final int FIND_CODE2 = 5;
    public static final int FIND_GROUP1 = 6;
    public static final int FIND_GROUP2 = 7;
    public static final int FIND_DEALNUM = 8;
    public static final int FIND_MDEQBCODE = 9;

	/**
	 * Fields stay null or zero until they are assigned directly, loaded by loadData or read from a
	 * Parcel.
	 */
	public TblProd() {
	}

	/**
	 * Reads in exactly the order and types that writeToParcel writes. Adding, removing or
	 * reordering a field on only one side shifts every later value into the wrong field.
	 */
	public TblProd(Parcel src) {
		code = src.readString();
		code1 = src.readString();
		pclass = src.readString();
		code2 = src.readString();
		bcode = src.readString();
		bcode2 = src.readString();
		bcode3 = src.readString();
		bcode4 = src.readString();
		bcode5 = src.readString();
		bcode6 = src.readString();
		bowlQty = src.readDouble();
		bowlBcode1 = src.readString();
		bowlBcode2 = src.readString();
		bowlBcode3 = src.readString();
		name = src.readString();
		norm = src.readString();
		remarks = src.readString();
		taxmode = src.readInt();
		packqnt = src.readDouble();
		unit = src.readString();
		buyprice = src.readDouble();
		saleprice = src.readDouble();
		baseprice = src.readDouble();
		loadplace = src.readString();
		amount = src.readDouble();
		curQnt = src.readDouble();
		bmanage = src.readInt();
		sale_scode = src.readInt();
		sale_qty = src.readDouble();
		sale_rqty = src.readDouble();
		sale_bqty = src.readDouble();
		sale_pqty = src.readDouble();
		sale_supamt = src.readDouble();
		sale_vat = src.readDouble();
		sale_dc = src.readDouble();
		sale_taxtype = src.readInt();
		sale_price = src.readDouble();
		sale_tot = src.readDouble();
		sale_midx = src.readString();
		sale_seq = src.readString();
		maker = src.readString();
		pointrate = src.readDouble();
		udi = src.readString();
		udiqty = src.readDouble();
	}

	/**
	 * Ignores flags and writes every field as a string, int or double, in the order the Parcel
	 * constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(code1);
		dest.writeString(pclass);
		dest.writeString(code2);
		dest.writeString(bcode);
		dest.writeString(bcode2);
		dest.writeString(bcode3);
		dest.writeString(bcode4);
		dest.writeString(bcode5);
		dest.writeString(bcode6);
		dest.writeDouble(bowlQty);
		dest.writeString(bowlBcode1);
		dest.writeString(bowlBcode2);
		dest.writeString(bowlBcode3);
		dest.writeString(name);
		dest.writeString(norm);
		dest.writeString(remarks);
		dest.writeInt(taxmode);
		dest.writeDouble(packqnt);
		dest.writeString(unit);
		dest.writeDouble(buyprice);
		dest.writeDouble(saleprice);
		dest.writeDouble(baseprice);
		dest.writeString(loadplace);
		dest.writeDouble(amount);
		dest.writeDouble(curQnt);
		dest.writeInt(bmanage);
		dest.writeInt(sale_scode);
		dest.writeDouble(sale_qty);
		dest.writeDouble(sale_rqty);
		dest.writeDouble(sale_bqty);
		dest.writeDouble(sale_pqty);
		dest.writeDouble(sale_supamt);
		dest.writeDouble(sale_vat);
		dest.writeDouble(sale_dc);
		dest.writeInt(sale_taxtype);
		dest.writeDouble(sale_price);
		dest.writeDouble(sale_tot);
		dest.writeString(sale_midx);
		dest.writeString(sale_seq);
		dest.writeString(maker);
		dest.writeDouble(pointrate);
		dest.writeString(udi);
		dest.writeDouble(udiqty);
	}

	/**
	 * 현재 상품코드(code)로 상품 정보를 조회한다.
	 *
	 * @param detailinfo true면 상품명, 규격, 매입가, 판매가, 비고까지 조회
	 * @param ocode
	 * @param scode 0이 아니면 해당 창고의 현재고(cur_baln)도 조회
	 * @param getbowlqty true면 bowl 포장수량과 bowl 바코드도 조회
	 * @return 조회 성공 여부
	 */
	public boolean loadData(boolean detailinfo, int ocode, int scode, boolean getbowlqty) {
        // Columns selected on every call; baseprice and loadplace come from product_d joined on
        // pcode.
        String query =
                "select m.code,m.code1,m.code2"
                + ", m.pce_bcode1"
                + ", m.pce_bcode2"
                + ", m.pce_bcode3"
                + ", m.box_bcode1"
                + ", m.box_bcode2"
                + ", m.box_bcode3"
                + ", m.tax_yn"
                + ", m.packqty"
                + ",d.baseprice"
                + ",m.unit"
                + ",m.set_yn"
                + ",d.loadplace";
        // Read back into pclass.
        query += ",m.prod_cate_code";

        // Without this flag the result has no bowl keys, so bowlQty and the bowl barcodes keep
        // their previous values.
        if (getbowlqty) {
            query += ",m.bowlpackqty" +
                    ",m.bowl_bcode1" +
                    ",m.bowl_bcode2" +
                    ",m.bowl_bcode3";
        }

        // Adds name, norm, buyprice, saleprice and remarks, which otherwise are left untouched by
        // the load.
        if (detailinfo) {
            query +=",m.name,m.norm"
                    + ",d.buyprice,d.saleprice"
                    + ",m.remarks";
        }
        // IFNULL turns a missing stock row into 0. The alias exists only together with the left
        // join below, and both use the same scode != 0 test, so change them together.
        if (scode != 0) {
            query += ", IFNULL(i.qty,0) AS cur_baln";
        }
        query +=
                " from product_m m " +
                        " inner join product_d d on m.code=d.pcode";
        // A left join keeps the product row even when stock_current has no matching row.
        if (scode != 0) {
            query +=
                    " left join stock_current i on (m.code= i.pcode and i.ocode = '" + ocode
                            + "' and i.scode = '" + scode + "')";
        }
        // The code goes through sqlLiteral; for example, O'K becomes 'O''K', and a null code
        // becomes NULL, which an equality test never matches, so no row comes back.
        query +=" where m.code=" + sqlLiteral(code);
        query +=" and d.ocode=" + ocode;

        return loadData(query);
    }

    /**
     * Wraps the value in single quotes after doubling each backslash and each single quote; a\b'c
     * becomes 'a\\b''c'.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Returns false when WebUtil gives back null or a value cannot be converted to the field's
     * type. Every key is optional, so the same method serves selects with any subset of these
     * columns.
     */
    public boolean loadData(String query) {
        JSONObject job = WebUtil.getJSObjectSQL(query);
        if (job == null) {
            Log.e("loadQuery", "상품 정보 쿼리실패!");
            return false;
        }

        // Fields assigned before a JSONException stay changed, so a false result can leave the
        // object partly updated.
        try {
            if (job.has("prod_cate_code"))
                pclass = job.getString("prod_cate_code");
            if (job.has("code"))
                code = job.getString("code");
            if (job.has("code1"))
                code1 = job.getString("code1");
            if (job.has("code2"))
                code2 = job.getString("code2");
            if (job.has("pce_bcode1"))
                bcode = job.getString("pce_bcode1");
            if (job.has("pce_bcode2"))
                bcode2 = job.getString("pce_bcode2");
            if (job.has("pce_bcode3"))
                bcode3 = job.getString("pce_bcode3");
            if (job.has("box_bcode1"))
                bcode4 = job.getString("box_bcode1");
            if (job.has("box_bcode2"))
                bcode5 = job.getString("box_bcode2");
            if (job.has("box_bcode3"))
                bcode6 = job.getString("box_bcode3");
            if (job.has("bowlpackqty"))
                bowlQty = job.getDouble("bowlpackqty");
            if (job.has("bowl_bcode1"))
                bowlBcode1 = job.getString("bowl_bcode1");
            if (job.has("bowl_bcode2"))
                bowlBcode2 = job.getString("bowl_bcode2");
            if (job.has("bowl_bcode3"))
                bowlBcode3 = job.getString("bowl_bcode3");
            if (job.has("name"))
                name = job.getString("name");
            if (job.has("norm"))
                norm = job.getString("norm");
            if (job.has("remarks"))
                remarks = job.getString("remarks");
            // getInt throws JSONException on a non-numeric value, which makes the whole load
            // return false.
            if (job.has("tax_yn"))
                taxmode = job.getInt("tax_yn");
            if (job.has("packqty"))
                packqnt = job.getDouble("packqty");
            if (job.has("unit"))
                unit = job.getString("unit");
            if (job.has("buyprice"))
                buyprice = job.getDouble("buyprice");
            if (job.has("saleprice"))
                saleprice = job.getDouble("saleprice");
            if (job.has("baseprice"))
                baseprice = job.getDouble("baseprice");
            if (job.has("loadplace"))
                loadplace = job.getString("loadplace");
            // Present only when the select was built with a non-zero scode.
            if (job.has("cur_baln"))
                curQnt = job.getDouble("cur_baln");
            // Stored in bmanage as an int.
            if (job.has("set_yn"))
                bmanage = job.getInt("set_yn");

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * Passes the query text through to SqlFunc.getNextSEQPart with CODE_LEN. code1 is replaced
	 * only when the result is non-empty, and false means code1 keeps its old value.
	 */
	public boolean createNewCode(String query) {
		String tmp = SqlFunc.getNextSEQPart("product_m", "code1", CODE_LEN, query, "");
		if (TextUtils.isEmpty(tmp)) {
			return false;
		}
		this.code1 = tmp;
		return true;
	}

	/**
	 * Name with the norm in parentheses, for example "Milk" and "1L" give "Milk(1L)". A null or
	 * empty norm gives the name alone, which may itself be null.
	 */
	public String getPNameNorm() {
		if (TextUtils.isEmpty(norm)) {
			return name;
		} else {
			return name + "(" + norm + ")";
		}
	}

	/**
	 * Rebuilds instances through the Parcel constructor, so it relies on the same field order.
	 */
	public static final Creator<TblProd> CREATOR = new Creator<TblProd>() {

		@Override
		public TblProd createFromParcel(Parcel source) {
			return new TblProd(source);
		}

		@Override
		public TblProd[] newArray(int size) {
			return new TblProd[size];
		}
	};

	/**
	 * Returns 0 because the parcel carries only plain values and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
