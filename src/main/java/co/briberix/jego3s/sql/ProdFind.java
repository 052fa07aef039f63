/*
 * Builds the SQL text for a product search from the public fields a caller sets and from
 * SharedPreferences flags. StartFindProd runs three background lookups and waits for each, so the
 * customer product count and the category flags are filled in before MakeFindProdSql reads them.
 * MakeFindProdSql has two paths chosen by mSearchProdColor. With "1" the query can tag each
 * product's color from the customer's trades in the last year. Any other value gives a plain query
 * with an empty color. myapp and mSharePref must be set before either method is called.
 */
package co.briberix.jego3s.sql;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.adt.ProdFindAdt;
import co.briberix.pub.util.MjHelper;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 검색시 사용되는 SQL을 모아둔 클래스
 */
public class ProdFind {

	/**
	 * Values for mCallAct; only CALL_SALE_EDIT_ACT is compared in this class, where it enables the
	 * in-stock filter and, on the color path, set products.
	 */
	public static final int CALL_DEFAULT_ACT = 0;
	public static final int CALL_SALE_EDIT_ACT = 1;
	public static final int CALL_STOCK_TAKE_ACT = 2;

	/**
	 * Supplies the office code that every query puts into office filters, and the product type
	 * value used on the plain path.
	 */
	public MyApp myapp;
	/**
	 * Read for many option keys during SQL building; a null reference here throws on the first
	 * getBoolean call.
	 */
	public SharedPreferences mSharePref;

	public int find_type = 0; // 검색 필드 1(바코드)/2(품명)/3(품번)선택
	public boolean mIsShowStock = false;
	/**
	 * Becomes stock_current.scode in the stock join, picking which storehouse's quantity is shown.
	 */
	public int mStHouse = 1;
	public boolean mUseMultiSelect = false;
	public boolean mUseLastProd = false;

	/**
	 * Spliced into the SQL: quoted in the special_price join, unquoted in the customer, category
	 * and trade-history joins.
	 */
	public String mCustCode = "";
	/**
	 * Only ever set to true, in StartFindProd, so once a search runs with no customer it stays
	 * true for this instance.
	 */
	public boolean mIsEmptyCustCode = false;
	public int mCallAct = CALL_DEFAULT_ACT; //호출한 액티비티 구분(재고조사,판매입력(장바구니))
	/**
	 * 0 makes the trade subquery read buy_m/buy_d and the product type lookup use 0; any other
	 * value uses sale_m/sale_d and 1.
	 */
	public int mBizMode = 1; 		//판매매입구분(0:매입 1:판매 -1:최근1달상품)
	public boolean mIsViewSpecialPrice = false;
	/**
	 * Filled by QueryCountTask; on the color path the customer_x_product join is added only when
	 * this is above zero.
	 */
	public int mChoiceProdCnt = 0; // 선택된 거래처별상품건수
	public int find_type_index = 0; // 검색 필드 0(품명)/1(품번)/2(바코드)/3(Like검색)선택	
	public boolean mIsFullData = false; // 판매입력시 신규상품등록 유무
	public String mScannerKind = "none";
	/**
	 * Appended verbatim after the conditions, so it must be a full clause such as an ORDER BY;
	 * replaced from preferences when save_orderby_state is on.
	 */
	public String mSortString = "";
	public boolean mChkInStock = false; // 판매등록시 재고 1이상 유무

	// 판매전송 허용되지 않는 상품 보기 옵션
	public boolean m_bOfficeProdView = false;  // 판매전송 허용 여부에 따라 상품 보여주기 유무

	/**
	 * "1" selects the trade-history path in MakeFindProdSql; every other value takes the plain
	 * path.
	 */
	public String mSearchProdColor = "0";	// LightDgrey = 0
	public ArrayList<ProdFindAdt.ProdFindItem> mArrList;
	
	public boolean m_ReceiptYn = false;
	// 관리번호 FIND 사용유무 설정
	public boolean mFindByCCode = false;
	
	
	/**
	 * When true, StartFindProd runs the customer category lookup that may set m_bIsCustProdCateYN.
	 */
	public boolean m_bCustPCategoryView = false; //거래처 카테고리 설정에 따른 상품 리스트 필터.
	
	/**
	 * When true, StartFindProd runs the office category lookup that may set
	 * m_bIsGetOfficeXProudctCateogryYN.
	 */
	public boolean m_bOfficePCategoryView = false; 	//사업소 카테고리 설정에 따른 상품 리스트 필터
	/**
	 * Used only on the plain path: false adds m.set_yn <> 1.
	 */
	public boolean m_isShowSetData = true;
	/**
	 * Used only on the plain path: false adds m.set_yn <> 2.
	 */
	public boolean m_isShowBoxData = true;
	/**
	 * Set by QuerySvTaskCustPCategoryView when the customer has category rows; it adds the c and g
	 * inner joins.
	 */
	public boolean m_bIsCustProdCateYN = false;  //거래처 카테고리 설정 가능 여부
	/**
	 * Set by QuerySvTaskOfficePCategoryView when the office has category rows; it adds the u inner
	 * join.
	 */
	public boolean m_bIsGetOfficeXProudctCateogryYN = false;  //사업소 카테고리 설정 가능 여부


	// 상품검색 항목 지정
	public int iFindTypePosition = 0;			// 콤보 검색항목 코드
	/**
	 * Empty means no text condition; it is read with length(), so it must not be null.
	 */
	public String mFindProdName = "";			// 검색할 상품명


	/**
	 * Order matters: the customer flag, the special-price option, the count and the category flags
	 * are all read by MakeFindProdSql, so they are settled first.
	 */
	public String StartFindProd() {

		if (mCustCode == null || mCustCode.equals("")){
			mIsEmptyCustCode = true;
		}

		if( mBizMode == 1 ){
			// Special prices are shown only in sale mode, and only when the sale_show_specialprice
			// preference is on.
			mIsViewSpecialPrice = mSharePref.getBoolean("sale_show_specialprice", false);
		}else{
			mIsViewSpecialPrice = false;
		}
		try{
			QueryCountTask svcnt = new QueryCountTask ();
			// execute().get() blocks the calling thread until the count query returns; on any
			// exception mChoiceProdCnt keeps its previous value.
			mChoiceProdCnt = svcnt.execute().get();
		}catch(Exception e){}

		// 거래처/사업소 카테고리 설정 (검색 SQL을 만들기 전에 설정 여부를 구한다)
		try{
			// Each lookup is awaited with get() before the next step, because its flag decides
			// which joins MakeFindProdSql writes.
			if(m_bCustPCategoryView) new QuerySvTaskCustPCategoryView().execute().get();
			if(m_bOfficePCategoryView) new QuerySvTaskOfficePCategoryView().execute().get();
		}catch(Exception e){}

		return MakeFindProdSql();
		
	}// end StartFindProd

	/**
	 * 검색 sql 생성
	 * @return sql
	 */
	public String MakeFindProdSql() {
		String sql = "";

		// These tables feed the trade-history subquery on the color path; the plain path does not
		// use them.
		String masterTable = "";
		String detailTable = "";
		if( mBizMode == 0 ){
			masterTable = "buy_m";
			detailTable = "buy_d";
		}else{
			masterTable = "sale_m";
			detailTable = "sale_d";
		}
		//LightDgrey = 0
		if( mSearchProdColor.equals("1") == true ) {	// BLACK = 1

			// from 이하 조건절 (거래내역 서브쿼리에서 재사용)
			String fromSql = "";

			// Wraps the whole query so the closing part can keep only rows whose color is not
			// BASIC.
			if( mSharePref.getBoolean("chk_prod_only_trade", false) == true ) { sql += "select a.* from ("; }

			// With neither trade preference on, no history join is made and color is an empty
			// string.
			if (!mSharePref.getBoolean("prod_pre_trade", false) && !mSharePref.getBoolean("prod_trade", false) && mSearchProdColor.equals("1") ) {
				sql += "select m.code,m.code1,m.code2,m.pce_bcode1,m.name,m.norm,d.saleprice,d.buyprice, '' as color, m.set_yn ";

			} else {
				// With both trade preferences, an outer query takes the inner rows as a and sets
				// color to RED where the joined row b exists; otherwise it keeps a's BASIC/BLUE.
				if( mSharePref.getBoolean("prod_pre_trade", false) && mSharePref.getBoolean("prod_trade", false) && mSearchProdColor.equals("1") ) {
					sql += "SELECT a.code,a.code1,a.code2,a.pce_bcode1,a.name,a.norm,a.saleprice,a.buyprice, IF(b.color IS NOT NULL, 'RED', a.color) AS color, a.set_yn, a.pointrate ";
					if( mIsShowStock || ( mCallAct == CALL_SALE_EDIT_ACT && mChkInStock ) ) sql += ",a.qty";
						sql += " from (";
				} else if( mSharePref.getBoolean("prod_pre_trade", false) && mSearchProdColor.equals("1") ) {
					sql += "select a.code,a.code1,a.code2,a.pce_bcode1,a.name,a.norm,a.saleprice,a.buyprice,if(b.color is not null, 'RED', 'BASIC') as color, a.set_yn, a.pointrate  ";
					if( mIsShowStock || ( mCallAct == CALL_SALE_EDIT_ACT && mChkInStock ) ) sql += ",a.qty";
						sql += " from (";
				}
				// Inner select: s.dealdate is non-null when the product appears in a trade for
				// this customer in the last year, so such a product gets BLUE and the others
				// BASIC.
				sql += "SELECT m.code,m.code1,m.code2,m.pce_bcode1,m.name,m.norm,d.saleprice,d.buyprice,s.dealdate, IF(s.dealdate IS NULL,'BASIC','BLUE') AS color, m.set_yn " ;
			}
				
			if( mSearchProdColor.equals("0")  == true ){
				sql += "select m.code,m.code2,m.pce_bcode1,m.name,m.norm,d.saleprice,d.buyprice, '' as color, m.set_yn ";
			}
			// This condition is the same one that adds the stock_current join below, so i.qty is
			// always joined when selected.
			if( mIsShowStock || ( mCallAct == CALL_SALE_EDIT_ACT && mChkInStock ) ) sql += ",ifnull(i.qty,0) as qty";
			if( mIsViewSpecialPrice && !mIsEmptyCustCode){
				sql += ",sp.price,sp.end_date,sp.start_date";
			}	
			sql += ", d.pointrate";
			
			// The FROM/WHERE part is kept separate because it is reused for the b subquery after
			// the main select.
			fromSql += "" +
					" from product_m m inner join product_d d on m.code=d.pcode";

			if( mIsShowStock || (mCallAct == CALL_SALE_EDIT_ACT && mChkInStock ) ) fromSql +=
					" left join stock_current i on (m.code=i.pcode  and i.ocode="+myapp.getOfcCode()+" and i.scode="+mStHouse+")";
			// Joins each product to its trade rows for this customer from the past year; the
			// subquery's closing part is added by the next statement.
			if( ( mSharePref.getBoolean("prod_pre_trade", false) || mSharePref.getBoolean("prod_trade", false) ) && mSearchProdColor.equals("1")) fromSql +=
					" LEFT JOIN ( SELECT a.dealdate,b.pcode FROM "+ masterTable + " a " +
							"INNER JOIN " + detailTable + " b ON a.midx = b.midx ";
			if( ( mSharePref.getBoolean("prod_pre_trade", false) || mSharePref.getBoolean("prod_trade", false) ) && mSearchProdColor.equals("1") ) fromSql +=
					"  AND a.dealdate >= DATE_ADD(CURDATE(), INTERVAL -1 YEAR) AND a.ccode = "+mCustCode+") s on m.code = s.pcode ";


			if( mIsViewSpecialPrice  && !mIsEmptyCustCode){
				fromSql += " left join special_price sp on (sp.pcode = m.code  and sp.ccode='"+ mCustCode + "' and sp.biztype="+ mBizMode +")";
			}
			
			
			// Limits results to the customer's own product list, but only when the customer has
			// such rows, mFindByCCode is on and a customer is given.
			if (mChoiceProdCnt > 0 && mFindByCCode && !mIsEmptyCustCode) {
				fromSql += " inner join customer_x_product cp on (cp.pcode = m.code  and cp.ccode="+ mCustCode + " and cp.biztype="+ mBizMode +")";
			}		
			
			// 거래처 상품 카테고리 필터
			if(m_bIsCustProdCateYN)
			{
			   fromSql += " INNER JOIN product_category as c on m.prod_cate_code = c.code ";
			   fromSql += " INNER JOIN customer_x_product_category as g on c.code = g.prod_cate_code and c.lv = 2 and g.ccode ="+ mCustCode+" and g.biztype = "+ mBizMode;
			}

			// 사업소 상품 카테고리 필터
			if(m_bIsGetOfficeXProudctCateogryYN)
			{	
				// The c alias is already joined when the customer category block ran; this adds it
				// otherwise so u can join on c.code.
				if(m_bCustPCategoryView == false || m_bIsCustProdCateYN == false)
				{
					fromSql += " INNER JOIN product_category as c on m.prod_cate_code = c.code ";
				}
				
				fromSql += " INNER JOIN office_x_product_category as u on c.code = u.prod_cate_code and u.ocode = "+ myapp.getOfcCode();
			}

			fromSql += " LEFT JOIN product_category AS pc ON (m.prod_cate_code = pc.code)";

			// 그룹상품 필터
			if( !TextUtils.isEmpty( mFindProdName ) ) {

				switch( iFindTypePosition ) {
					case 0:
						fromSql += " LEFT JOIN product_category2 p2 ON m.prod_cate_code2=p2.code";
						fromSql += " LEFT JOIN product_category3 p3 ON m.prod_cate_code2=p3.code";
						break;
					case 6:
						fromSql += " INNER JOIN product_category2 p2 ON m.prod_cate_code2=p2.code";
						break;
					case 7:
						fromSql += " INNER JOIN product_category3 p3 ON m.prod_cate_code2=p3.code";
						break;
				}
			}

			fromSql += " where m.hidden=0 and d.ocode="+myapp.getOfcCode();

			// With chk_prod_only_trade on, only products traded with the customer in the last year
			// remain.
			if( (mSharePref.getBoolean("prod_pre_trade", false) || mSharePref.getBoolean("prod_trade", false) )&& mSearchProdColor.equals("1") && mSharePref.getBoolean("chk_prod_only_trade", false) ) {
				fromSql += " and s.dealdate is not null";
			}
				
			if (m_bOfficeProdView)
			{
				fromSql += " AND d.hidden = 0";	  // 수불받기 허용상품 체크 여부에 D.HIDDEN = 0
			}

			// In sale entry with the in-stock option, products with a stock quantity of zero, or
			// with no stock row, are removed.
			if( mCallAct == CALL_SALE_EDIT_ACT && mChkInStock ) fromSql += " AND ifnull(i.qty,0) <> 0";

			// 세트상품 보기 설정
			if (mCallAct == CALL_SALE_EDIT_ACT) {
				fromSql += "";
			} else {
				fromSql += " and m.set_yn = 0";
			}

			if( mFindProdName.length() > 0 ) {

				// The text is escaped before it is spliced into the LIKE and equality literals
				// below.
				String findProdName = WebUtil.addSlashes( mFindProdName );
				boolean isJaUmMoUme = MjHelper.isJaUm( findProdName );
				fromSql += " and";

				// Position 0 ORs name, norm, code1, barcodes, code2 and both category names; 1 to
				// 7 each test one of these alone.
				switch( iFindTypePosition ) {

					case 0:

						fromSql += "(";

						// When MjHelper.isJaUm reports true, the condition comes from
						// MjHelper.SqlJaUm for the column instead of a plain LIKE.
						if( isJaUmMoUme == true ) {
							fromSql += " " + MjHelper.SqlJaUm( findProdName, "m.name" );

						} else {
							fromSql += " m.name like '%"+ findProdName +"%'";
						}

						fromSql += " OR ";

						if( isJaUmMoUme == true ) {
							fromSql += " " + MjHelper.SqlJaUm( findProdName, "m.norm" );

						} else {
							fromSql += " m.norm like '%"+ findProdName +"%'";
						}

						fromSql += " OR ";

						fromSql += " m.code1 like '%" + findProdName + "%'";

						fromSql += " OR ";

						// scaner_prodfind_like chooses substring matching over the six piece and
						// box barcodes; otherwise each must equal the text.
						if( mSharePref.getBoolean( "scaner_prodfind_like", false ) == true ) {
							fromSql += " (m.pce_bcode1 LIKE '%" + findProdName + "%'" +
									" or m.pce_bcode2 LIKE '%" + findProdName + "%'" +
									" or m.pce_bcode3 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode1 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode2 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode3 LIKE '%" + findProdName + "%')";
						} else {
							fromSql += " (m.pce_bcode1 = '"+ findProdName +"'" +
									" or m.pce_bcode2 = '"+ findProdName +"'" +
									" or m.pce_bcode3 = '"+ findProdName +"'" +
									" or m.box_bcode1 = '"+ findProdName +"'" +
									" or m.box_bcode2 = '"+ findProdName +"'" +
									" or m.box_bcode3 = '"+ findProdName +"')";
						}
						fromSql += " OR ";

						fromSql += " m.code2 like '%" + findProdName + "%'";
						fromSql += " OR ";

						fromSql += " p2.name LIKE '%" + findProdName + "%'";
						fromSql += " OR ";

						fromSql += " p3.name LIKE '%" + findProdName + "%'";

						fromSql += ")";
						break;
					case 1:
						if( isJaUmMoUme == true ) {
							fromSql += " " + MjHelper.SqlJaUm( findProdName, "m.name" );

						} else {
							fromSql += " m.name like '%"+ findProdName +"%'";
						}
						break;
					case 2:
						if( isJaUmMoUme == true ) {
							fromSql += " " + MjHelper.SqlJaUm( findProdName, "m.norm" );

						} else {
							fromSql += " m.norm like '%"+ findProdName +"%'";
						}
						break;
					case 3:
						fromSql += " m.code1 like '%"+ findProdName +"%'";
						break;
					case 4:
						if( mSharePref.getBoolean( "scaner_prodfind_like", false ) == true ) {
							fromSql += " (m.pce_bcode1 LIKE '%" + findProdName + "%'" +
									" or m.pce_bcode2 LIKE '%" + findProdName + "%'" +
									" or m.pce_bcode3 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode1 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode2 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode3 LIKE '%" + findProdName + "%')";
						} else {
							fromSql += " (m.pce_bcode1 = '"+ findProdName +"'" +
									" or m.pce_bcode2 = '"+ findProdName +"'" +
									" or m.pce_bcode3 = '"+ findProdName +"'" +
									" or m.box_bcode1 = '"+ findProdName +"'" +
									" or m.box_bcode2 = '"+ findProdName +"'" +
									" or m.box_bcode3 = '"+ findProdName +"')";
						}
						break;
					case 5:
						fromSql += " m.code2 like '%"+ findProdName +"%'";
						break;
					case 6:
						fromSql += " p2.name LIKE '%"+ findProdName +"%'";
						break;
					case 7:
						fromSql += " p3.name LIKE '%"+ findProdName +"%'";
						break;
				}
			}

			if( ( mSharePref.getBoolean("prod_pre_trade", false) || mSharePref.getBoolean("prod_trade", false) ) && mSearchProdColor.equals("1") ) {
				// The trade join gives one row per matching trade, so grouping by code returns
				// each product once.
				fromSql += " GROUP BY code ";
			}

			if (mSharePref.getBoolean("save_orderby_state", false) == true){
				// The saved sort overrides any sort the caller set.
				mSortString = mSharePref.getString("save_orderby_string_prodfind", "");

			}
			sql += fromSql + mSortString;

			// The b subquery reuses the same FROM/WHERE without GROUP BY, orders by latest deal
			// and keeps one row; only that single most recent product is marked RED.
			if( mSharePref.getBoolean("prod_pre_trade", false) && mSearchProdColor.equals("1") ) {
				sql += ") as a LEFT JOIN ( SELECT m.code,m.code2,m.pce_bcode1,m.name,m.norm,d.saleprice,d.buyprice, IF(s.dealdate IS NULL, NULL,'RED') AS color ";
				sql += fromSql.replace(" GROUP BY code ", " ");
				sql += " order by s.dealdate desc , s.pcode desc limit 1) as b on a.code = b.code ";
			}

			// Closes the wrapper opened at the start of this path; rows still BASIC are dropped.
			if( mSharePref.getBoolean("chk_prod_only_trade", false) == true ) { sql += ") a where a.color <> 'BASIC'"; }
				
		}else{			


			// Plain path: no trade history, color is always empty, and the special price defaults
			// to 0 when no row matches.
			sql = "select m.code,m.code1,m.code2,m.pce_bcode1,m.name,m.norm,d.saleprice,d.buyprice,''as color, m.set_yn ";
			if( mIsShowStock || ( mCallAct == CALL_SALE_EDIT_ACT && mChkInStock ) ) sql += ",IFNULL(i.qty,0) AS qty";
			if( mIsViewSpecialPrice && !mIsEmptyCustCode){
				sql += ",IFNULL(sp.price,0) AS price,sp.end_date,sp.start_date";
			}			
			
			sql += ", d.pointrate";			
			
			sql += "" +
					" from product_m m inner join product_d d on m.code=d.pcode";

			if( mIsShowStock || ( mCallAct == CALL_SALE_EDIT_ACT && mChkInStock ) ){
				sql += " left join stock_current i on (m.code=i.pcode  and i.ocode="+myapp.getOfcCode()+" and i.scode="+mStHouse+")";
			}

			// Unlike the color path, the customer product join does not depend on mChoiceProdCnt.
			if (mFindByCCode && !mIsEmptyCustCode) {
				sql += " inner join customer_x_product cp on (cp.pcode = m.code  and cp.ccode="+mCustCode+" and cp.biztype="+ mBizMode +")";
			}	
	
			// 거래처 상품 카테고리 필터
			if(m_bIsCustProdCateYN)
			{
			   sql += " INNER JOIN product_category as c on m.prod_cate_code = c.code ";
			   sql += " INNER JOIN customer_x_product_category as g on c.code = g.prod_cate_code and c.lv = 2 and g.ccode ="+ mCustCode+" and g.biztype = "+ mBizMode;
			}	
			
			// 사업소 상품 카테고리 필터
			if(m_bIsGetOfficeXProudctCateogryYN)
			{	
				if(m_bCustPCategoryView == false || m_bIsCustProdCateYN == false)
				{
					sql += " INNER JOIN product_category as c on m.prod_cate_code = c.code ";
				}
				
				sql += " INNER JOIN office_x_product_category as u on c.code = u.prod_cate_code and u.ocode = "+ myapp.getOfcCode();
			}					

			if( mIsViewSpecialPrice  && !mIsEmptyCustCode){
				sql += " left join special_price sp on (sp.pcode = m.code  and sp.ccode='"+ mCustCode + "' and sp.biztype="+ mBizMode +")";
			}

			if( mFindProdName.length() > 0 ) {
				// Same rule as the color path: category name joins are added only when there is
				// search text, as positions 0, 6 and 7 need p2 or p3.
				WebUtil.addSlashes( mFindProdName );

				if( !TextUtils.isEmpty( mFindProdName ) ) {
					
					switch( iFindTypePosition ) {

						case 0:
							sql += " LEFT JOIN product_category2 p2 ON m.prod_cate_code2=p2.code";
							sql += " LEFT JOIN product_category3 p3 ON m.prod_cate_code2=p3.code";
							break;
						case 6:
							sql += " INNER JOIN product_category2 p2 ON m.prod_cate_code2=p2.code";
							break;
						case 7:
							sql += " INNER JOIN product_category3 p3 ON m.prod_cate_code2=p3.code";
							break;
					}
				}
			}

			sql += " LEFT JOIN product_category AS pc ON (m.prod_cate_code = pc.code)";
			sql += " where m.hidden=0 and d.ocode="+myapp.getOfcCode();
			
			if (m_bOfficeProdView)
				sql += " AND d.hidden = 0";  // 수불받기 허용상품 체크 여부에 D.HIDDEN = 0
			
			// Here a missing stock row gives NULL, which fails the test, so only products with
			// positive stock remain.
			if( mCallAct == CALL_SALE_EDIT_ACT && mChkInStock ) sql += " AND i.qty > 0";

			if (!m_isShowSetData) {
				sql += " and m.set_yn <> 1"; // 세트상품 감추기
			}

			if (!m_isShowBoxData) {
				sql += " and m.set_yn <> 2";
			}

			if( mFindProdName.length() > 0 ) {

				String findProdName = WebUtil.addSlashes( mFindProdName );
				boolean isJaUmMoUme = MjHelper.isJaUm( findProdName );

				sql += " and";

				switch( iFindTypePosition ) {

					case 0:

						sql += " (";

						if( isJaUmMoUme == true ) {
							sql += " " + MjHelper.SqlJaUm( findProdName, "m.name" );

						} else {
							// Spaces are removed on both sides before matching, so "red pen" finds
							// a name stored as "redpen".
							sql += " REPLACE(m.name,' ','') like CONCAT ('%', REPLACE('"+ findProdName +"',' ',''),'%') ";
						}
						sql += " OR ";

						if( isJaUmMoUme == true ) {
							sql += " " + MjHelper.SqlJaUm( findProdName, "m.norm" );

						} else {
							sql += " m.norm like '%"+ findProdName +"%'";
						}

						sql += " OR ";

						// Without wildcards this LIKE matches only code1 equal to the text, apart
						// from any % or _ typed in it.
						sql += " m.code1 like '"+ findProdName +"'";

						sql += " OR ";

						if( mSharePref.getBoolean( "scaner_prodfind_like", false ) == true ) {
							sql += " (m.pce_bcode1 LIKE '%" + findProdName + "%'" +
									" or m.pce_bcode2 LIKE '%" + findProdName + "%'" +
									" or m.pce_bcode3 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode1 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode2 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode3 LIKE '%" + findProdName + "%')";
						} else {
							sql += " (m.pce_bcode1 = '"+ findProdName +"'" +
									" or m.pce_bcode2 = '"+ findProdName +"'" +
									" or m.pce_bcode3 = '"+ findProdName +"'" +
									" or m.box_bcode1 = '"+ findProdName +"'" +
									" or m.box_bcode2 = '"+ findProdName +"'" +
									" or m.box_bcode3 = '"+ findProdName +"')";
						}
						sql += " OR ";

						sql += " m.code2 like '%" + findProdName + "%'";
						sql += " OR ";

						sql += " p2.name LIKE '%" + findProdName + "%'";
						sql += " OR ";

						sql += " p3.name LIKE '%" + findProdName + "%'";

						sql += ")";
						break;
					case 1:
						if( isJaUmMoUme == true ) {
							sql += " " + MjHelper.SqlJaUm( findProdName, "m.name" );

						} else {
							sql += " REPLACE(m.name,' ','') like CONCAT ('%', REPLACE('"+ findProdName +"',' ',''),'%') ";
						}
						break;
					case 2:
						if( isJaUmMoUme == true ) {
							sql += " " + MjHelper.SqlJaUm( findProdName, "m.norm" );

						} else {
							sql += " m.norm like '%"+ findProdName +"%'";
						}
						break;
					case 3:
						// Position 3 on this path needs an exact code1 match, while the color path
						// matches code1 as a substring.
						sql += " m.code1 = '"+ findProdName +"'";
						break;
					case 4:
						if( mSharePref.getBoolean( "scaner_prodfind_like", false ) == true ) {
							sql += " (m.pce_bcode1 LIKE '%" + findProdName + "%'" +
									" or m.pce_bcode2 LIKE '%" + findProdName + "%'" +
									" or m.pce_bcode3 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode1 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode2 LIKE '%" + findProdName + "%'" +
									" or m.box_bcode3 LIKE '%" + findProdName + "%')";
						} else {
							sql += " (m.pce_bcode1 = '"+ findProdName +"'" +
									" or m.pce_bcode2 = '"+ findProdName +"'" +
									" or m.pce_bcode3 = '"+ findProdName +"'" +
									" or m.box_bcode1 = '"+ findProdName +"'" +
									" or m.box_bcode2 = '"+ findProdName +"'" +
									" or m.box_bcode3 = '"+ findProdName +"')";
						}
						break;
					case 5:
						sql += " m.code2 like '%"+ findProdName +"%'";
						break;
					case 6:
						sql += " p2.name LIKE '%"+ findProdName +"%'";
						break;
					case 7:
						sql += " p3.name LIKE '%"+ findProdName +"%'";
						break;
				}
			}			
			
			// 상품타입에 따른 거래별 상품검색
			if(mSharePref.getInt("prod_idx", 0)!=0) {

				int type = myapp.getProductTypeValue( mBizMode == 0 ? 0 : 1 );
				// The type works as a bit set over ptype values: 1 gives ptype 0, 2 gives 1, 4
				// gives 2, and sums combine them, for example 5 = 1 + 4 gives ptype 0 or 2; any
				// other value adds no filter.
				switch(type) {
					case 1:
						sql += " and m.ptype=0"; break;
					case 2:
						sql += " and m.ptype=1"; break;
					case 3:
						sql += " and (m.ptype=1 or m.ptype=0)"; break;
					case 4:
						sql += " and m.ptype=2"; break;
					case 5:
						sql += " and (m.ptype=2 or m.ptype=0)"; break;
					case 6:
						sql += " and (m.ptype=2 or m.ptype=1)"; break;
				}
			}

			if (mSharePref.getBoolean("save_orderby_state", false) == true){
				mSortString = mSharePref.getString("save_orderby_string_prodfind", "");
			}
			
			// The sort is appended last, after every WHERE condition.
			sql +=  mSortString ;
				
		}

		return sql;
		
	}//end MakeFindProdSql

	
	
	// 사업소별 상품 카테고리 설정 값 여부 구하기
	private class QuerySvTaskOfficePCategoryView  extends AsyncTask<String, Void, JSONArray> {

		private int jobID;
		JSONObject jsdata;
		private String sSQL;

		@Override
		protected void onPreExecute() {
			
			// onPreExecute runs on the calling thread before doInBackground, so the SQL is fixed
			// with the office code current at execute time.
			sSQL  = "select * from office_x_product_category where ocode = "+ myapp.getOfcCode(); // 사업소 상품 카테고리 설정 정보 가져오기
		
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray result = WebUtil.getJSArraySQL(sSQL);
			// The flag is only set to true, when the office has at least one category row; an
			// empty or null result leaves its earlier value.
			if(result!=null && result.length()>0) m_bIsGetOfficeXProudctCateogryYN = true;
			return result;
		}
		//END QuerySvTaskOfficePCategoryView
	}
	
	
	
	
	// 거래처별 상품 카테고리 설정 값 여부 구하기
	private class QuerySvTaskCustPCategoryView  extends AsyncTask<String, Void, JSONArray> {

		private int jobID;
		JSONObject jsdata;
		private String sSQL;

		@Override
		protected void onPreExecute() {
			
			// Uses mCustCode unquoted; when it is empty the statement ends in "ccode = ", and the
			// flag below then depends on how the query helper handles it.
			sSQL  = "select nidx from customer_x_product_category where ccode = "+mCustCode; // 거래처 상품 카테고리 설정 정보 가져오기
		
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray result = WebUtil.getJSArraySQL(sSQL);
			// Set to true only when the customer has category rows; this instance never resets it
			// to false.
			if(result!=null && result.length()>0) m_bIsCustProdCateYN = true;
			return result;
		}
		//END QuerySvTaskCustPCategoryView
	}
	
	/**
	 * Counts the customer's product list rows for the current mBizMode, which StartFindProd waits
	 * for before building SQL.
	 */
	private class QueryCountTask extends AsyncTask<Void,Void,Integer> {
		@Override
	        protected Integer doInBackground(Void... params) {
			int result = 0;
			String sql = "";
			try {
				// With an empty customer code no query is sent and 0 is returned; a null code
				// throws inside the try, so it also yields 0.
				if (mCustCode.equals("") == false) {
					sql = "SELECT COUNT(*) FROM customer_x_product AS c " +
							"WHERE c.ccode = "+mCustCode;
					sql += " AND";
					sql += " c.biztype = "+mBizMode;

					// Any failure of the query lands in the catch below, leaving the result at 0.
					result = WebUtil.getSqlResultInt(sql);
				}
			} catch (Exception e) {}
			return result;
		}
	}

}
