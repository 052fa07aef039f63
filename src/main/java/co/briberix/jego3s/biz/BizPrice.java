package co.briberix.jego3s.biz;

import android.text.TextUtils;

import co.briberix.jego3s.MyApp;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 고객의 판매단가를 구한다. <br>
 * 사용순서 <br>
 * 1.useSpecialPrice 변수가 1이면 특별단가를 먼저 구하고, 0이면 패스한다. <br>
 * 2.특별단가가 없다면 다중단가를 구한다.useRoundIgnore 가 1이면 그대로 사용하는 다중단가는 절사하지 않는다. <br>
 * 3.다중단가가 없다면 기본단가를 구한다. <br>
 */
public final class BizPrice {

    private MyApp myApp;

    private static int useSpecialPrice; //특별단가 사용여부
    private static int specialPriceType; //특별단가 종류
    private static Integer multyPriceBaseType; //다중단가 기준단가
    private static Integer multyPriceBuy; //다중단가 기준단가가 매입단가일 경우
    private static Integer multyPriceSale; //다중단가 기준단가가 매출단가일 경우
    private static int priceDecNum; //다중단가  퍼센트 계산시 표시 소수점 개수
    private static int useRoundIgnore; //다중단가 절사 여부
    private static int roundType; //다중단가 절사 종류
    private static int roundDec; //다중단가 절사 소수점 자리
    private static boolean mUseEventPrice; //단가가 없을 경우 이벤트 단가 적용

    private static String priceName; //구해진 단가 종류
    private static int priceKind; //구해진 단가번호 0:일반, 1:특별, 2:다중


    public BizPrice() {
        super();
    }


    /**
     * 고객의 판매 단가를 구한다. 기본단가는 파라미터를 사용한다.
     *
     * @param ccode      고객코드
     * @param pcode      상품코드
     * @param biztype    0:매입 1:매출
     * @param saledt     판매일
     * @param ocode      창고코드
     * @param buy_price  기준매입단가
     * @param sale_price 기준매출단가
     * @param base_price 기준일반단가
     */
    public static double getCustPrice(String pcode,
                                      String ccode, int biztype, int ocode, String saledt,
                                      int priceNo, double buy_price, double sale_price,
                                      double base_price, MyApp myApp) {
		/*
         * 제품코드 완벽체크
		 * 
		 */
        double r = 0;

        priceName = "기본";
        priceKind = 0;

        if (pcode.equals("1") || TextUtils.isEmpty(pcode)) {
            return r;
        }

        //특별단가 구하기
        if (useSpecialPrice == 1) {
            r = getSpecialPrice(ccode, pcode, saledt, biztype);

            if (r != -1) {
                priceName = "특별";
                priceKind = 1;
                return r;
            }
        }

        //다중단가 구하기
        r = getMultyPrice(pcode, ccode, biztype, ocode, priceNo, buy_price, sale_price, base_price, myApp);

        if (r != -1) {
            priceName = "다중";
            priceKind = 2;
            return r;
        }

        String field = null;

        if (biztype == 0) {
            field = "buyprice";
            r = buy_price;
        }
        else if (biztype == 1) {
            field = "saleprice";
            r = sale_price;
        }

        //일반(제품단가)
        if (r == -1) {
            r = getProdPrice(pcode, field, ocode);
        }


        return r;
    }

    private static double getEventPrice(int ocode, String ccode, String pcode, String saledt, int biztype) {

        double r = -1;

        String q = "SELECT price " +
                " FROM event_price " +
                " WHERE code = ";

        //우선수위 : 고객, 일자
        q += " (SELECT max(code) from event_price ";

        String where = " WHERE ocode = " + ocode + "  AND ccode =  '" + ccode + "' AND pcode =  '" + pcode + "'";


        JSONObject jo = WebUtil.getJSObjectSQL(q + where + " AND sdate <= '" + saledt + "' AND edate >= '" + saledt + "')");

        if (jo == null) {
            //우선수위 : 일자
            where = " WHERE ocode = " + ocode + "  AND ccode =  '' AND pcode =  '" + pcode + "'";

            jo = WebUtil.getJSObjectSQL(q + where + " AND sdate <= '" + saledt + "' AND edate >= '" + saledt + "')");
        }


        try {
            if (jo != null) {
                r = jo.getDouble("price");

                if (r == 0) {
                    r = -1;
                }
            }

            return r;


        }
        catch (JSONException e) {
            e.printStackTrace();

            return -1;
        }
    }


    private static double getSpecialPrice(String ccode, String pcode, String saledt, int biztype) {

        double r = 0;

        String q = "";

        if (useSpecialPrice == 0)
            return -1;

        q += "select price, end_date from special_price where ccode = " + ccode + " and pcode = " + pcode + " and biztype = " + String.valueOf(biztype);

        try {

            JSONObject jo = WebUtil.getJSObjectSQL(q);

            if (jo == null) {
                return -1;
            }
            if (specialPriceType == 2) {
                String end_date = jo.getString("end_date");

                if (TextUtils.isEmpty(end_date)) {
                    r = jo.getDouble("price");
                }
                else {
                    if (end_date.compareTo(saledt) < 0) {
                        return -1;
                    }
                    else {
                        r = jo.getDouble("price");
                    }
                }


            }
            else {
                r = jo.getDouble("price");
            }

            return r;


        }
        catch (JSONException e) {
            e.printStackTrace();

            return -1;
        }
    }

    private static double getMultyPrice(String pcode,
                                        String ccode, int biztype, int ocode, int priceNo, double buy_price, double sale_price, double base_price, MyApp myApp) {
        //다중단가 구하기


        String q = "";
        double r;

        if (priceNo == -1) {
            if (biztype == 0) {
                q = "select buy_price_no from customers where code = " + ccode;
            }
            else {
                q = "select sale_price_no from customers where code = " + ccode;
            }

            priceNo = WebUtil.getSqlResultInt(q);
        }

        if (priceNo == 0) {
            return -1;
        }

        q = "select price, price_type from multi_price where pcode = " + pcode + " and seq = " + String.valueOf(priceNo) + " and biztype = " + String.valueOf(biztype) + " and ocode = " + ocode;

        JSONObject jo = WebUtil.getJSObjectSQL(q);

        if (jo == null) {
            return -1;
        }

        double price = 0;
        int price_type = 0;

        try {
            price = jo.getDouble("price");
            price_type = jo.getInt("price_type");

        }
        catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }

        if (biztype == 0) {
            multyPriceBaseType = multyPriceBuy;
        }
        else {
            multyPriceBaseType = multyPriceSale;
        }

        String field = null;
        switch (multyPriceBaseType) {
            case 0: //매입단가
                r = buy_price;
                field = "buyprice";
                break;
            case 1: //매출단가
                r = sale_price;
                field = "saleprice";
                break;
            case 2: //기본단가
                r = base_price;
                field = "baseprice";
                break;
            default:
                r = -1;
        }
        //만약 기본단가(판매,매출,등록단가)가 -1 이면 해당 단가 구하러 가기(없으면 0)
        if (r == -1) {
            r = getProdPrice(pcode, field, ocode);
        }


        switch (price_type) {
            case 0: //단가 그대로 사용
                r = price;
                break;
            case 1: //다중단가만큼 + 해준다.
                r += price;
                break;
            case 2: //기본단가 대비 %
                r = r * (price / 100);
                r = MathUtil.roundDouble(r, priceDecNum);
                break;
            default: //정의된 범위 밖일때 단가를 -1로 리턴
                r = -1;
        }

        //만약 기존단가 그대로 일때는 절사하지 않는다.
        if (price_type != 0 || useRoundIgnore != 1) {
            //절사수행
            double u = Math.pow(10, Math.abs(roundDec) + 1);

            double uu = 0;
            switch (roundType) {
                case 2: //올림
                    uu = Math.ceil(r / u);
                    break;
                case 1: //반올림
                    uu = Math.round(r / u);
                    break;
                case 3: //절사
                    uu = Math.floor(r / u);

                    break;
                default: //안함
                    return r;

            }

            r = uu * u;

        }


        return r;

    }

    private static double getProdPrice(String pcode, String field, int ocode) {
        String q = "";

        q += "select " + field + " from product_d where pcode = " + pcode + " and ocode = " + ocode;

        return WebUtil.getSqlResultDouble(q);
    }

    /**
     * @return the useSpecialPrice
     */
    public static int getUseSpecialPrice() {
        return useSpecialPrice;
    }

    /**
     * @param useSpecialPrice the useSpecialPrice to set
     */
    public static void setUseSpecialPrice(int useSpecialPrice) {
        BizPrice.useSpecialPrice = useSpecialPrice;
    }

    /**
     * @return the specialPriceType
     */
    public static int getSpecialPriceType() {
        return specialPriceType;
    }

    /**
     * @param specialPriceType the specialPriceType to set
     */
    public static void setSpecialPriceType(int specialPriceType) {
        BizPrice.specialPriceType = specialPriceType;
    }


    /**
     * 다중단가에서 기준단가를 매입('0'),매출('1'),기본('2')단가로 할지 결정해준다.
     *
     * @param multyPriceBaseType the multyPriceBaseType to set
     */
    public static void setMultyPriceBaseType(int multyPriceBaseType) {
        BizPrice.multyPriceBaseType = multyPriceBaseType;
    }


    /**
     * 다중단가에서 기준단가를 매입('0'),매출('1'),기본('2')단가로 할지 결정해준다.
     *
     * @return multyPriceBaseType
     */
    public static int getMultiPriceBaseType() {
        return multyPriceBaseType;
    }

    public static void setMultyPriceBuy(Integer multyPriceBuy) {
        BizPrice.multyPriceBuy = multyPriceBuy;
    }

    public static Integer getMultiPriceBuy() {
        return multyPriceBuy;
    }


    public static void setMultyPriceSale(Integer multyPriceSale) {
        BizPrice.multyPriceSale = multyPriceSale;
    }

    public static Integer getMultiPriceSale() {
        return multyPriceSale;
    }


    /**
     * 다중단가 퍼센트 계산시 표시 소수점 수 설정
     *
     * @param priceDecNum the priceDecNum to set
     */
    public static void setPriceDecNum(int priceDecNum) {
        BizPrice.priceDecNum = priceDecNum;
    }

    /**
     * 다중단가 퍼센트 계산시 표시 소수점 수
     */
    public static Integer getPriceDecNum() {
        return priceDecNum;
    }

    /**
     * 다중단가 절사 수행할지 결정
     *
     * @param useRoundIgnore the useRoundIgnore to set
     */
    public static void setUseRoundIgnore(int useRoundIgnore) {
        BizPrice.useRoundIgnore = useRoundIgnore;
    }

    /**
     * 다중단가 절사 방법 1 반올림 2 올림 3 버림
     *
     * @param roundType the roundType to set
     */
    public static void setRoundType(int roundType) {
        BizPrice.roundType = roundType;
    }

    /**
     * 다중단가 절사 자리
     *
     * @param roundDec the roundDec to set
     */
    public static void setRoundDec(int roundDec) {
        BizPrice.roundDec = roundDec;
    }

    /**
     * @return the priceName
     */
    public static String getPriceName() {
        return priceName;
    }

    /**
     * @return the priceKind
     */
    public static int getPriceKind() {
        return priceKind;
    }

    /**
     * 단가가 없을 경우 이벤트 단가 적용
     */
    public static void setUseEventPrice(boolean useEventPrice) {
        mUseEventPrice = useEventPrice;
    }

}
