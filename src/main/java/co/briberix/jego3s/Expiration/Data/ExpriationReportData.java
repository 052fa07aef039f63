package co.briberix.jego3s.Expiration.Data;

/**
 * Report row for the expiration screen. pcode is a String here, though it is an int in
 * ExpriationInData and expriation_stock, so matching across them needs a conversion.
 */
public class ExpriationReportData {
    public int prod_cate_code = 0;
    public String category_name = "";
    public String pcode = "";
    public String pcode1 = "";
    public String pcode2 = "";
    public String pce_bcode1 = "";
    public String pname = "";
    public String pnorm = "";
    public String unit = "";
    public int ocode = 0;
    public String officename = "";
    public String storehouse = "";
    public int scode = 0;
    public double packqty = 0.0;
    public double bowlpackqty = 0.0;
    public double cur_qty = 0.0; //상품 기본 정보 재고 수량
    public double buyprice = 0.00;
    public String code2 = "";//상품코드2
    public String barcode = "";//상품 바코드
    public double saleprice = 0.0;//판매가 1
    public double baseprice = 0.0;//기준가
    public int stock_mng_yn = 0; //재고관리 여부
    public double buy_stockprice = 0.0;//재고 매입 총액
    public double sale_stockprice = 0.0;//재고 판매 총액
    /**
     * Box and piece quantities are held as text, unlike the numeric qty fields.
     */
    public String box_qty = "";//박스수량
    public String piece_qty = "";//낱개수량
    public String loadplace = "";//원산지
    public String prod_maker = "";//제조사
    public String remarks = "";//비고
    public int rcode = 0;//유통기한 거래처 코드
    public String rname = "";//거래처명
    public int rccode = 0;//유통 담당 직원
    public String rcname = "";//직원명
    public String expriation_date = "";//유통기한
    public int in_type = 0;//입고 유형
    public String grouptype = ""; //만료, 임박
    public String remainday = "";

    /**
     * This is a double, not a boolean, even though the name reads like a flag.
     */
    public double is30day = 0.0; //제품 유통기한 임박, 만료

}
