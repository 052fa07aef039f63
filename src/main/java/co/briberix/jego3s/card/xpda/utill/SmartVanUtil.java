/*
 * Stateless helpers that turn raw terminal strings into display text and back: dates, installment
 * months, comma-grouped amounts, business numbers and Base64 images. calcReceiptAmt splits a
 * tax-inclusive total into supply amount and tax through the private taxInclude and returns the
 * parts keyed by KEYS. The formatting helpers call methods on their argument directly, so a null
 * input throws NullPointerException.
 */
package co.briberix.jego3s.card.xpda.utill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.text.DecimalFormat;
import java.util.Hashtable;

public class SmartVanUtil {
    public static String makeUIDateFormat(String date) {
        String ret = null;

        /* 날짜 포멧 변환 YYMMDDHHMISS(12/13자리) 또는 YYYYMMDDHHMISS(14자리) */
        if(date.length() == 12 || date.length() == 13) {
            // Example: "231005143012" becomes "2023-10-05 14:30:12"; a 13-character input has its
            // last character ignored, and any other length returns null.
            ret = "20"+date.substring(0,2)+"-"+date.substring(2,4)+"-"+date.substring(4, 6)+" "+date.substring(6,8)+":"+date.substring(8,10)+":"+date.substring(10,12);

        } else if(date.length() == 14) {
            ret = date.substring(0,4) +"-"+ date.substring(4,6) +"-"+ date.substring(6,8) +" "+ date.substring(8,10)+":"+date.substring(10,12)+":"+date.substring(12,14);
        }

        return ret;
    }

    public static String makeUIMonthlyInstFormat(String data) {
        String ret = "";

        /*
         * 일시불은 00 -> 일시불
         * 한자리는 앞의 0을 뗌
         * */

        if(data.equals("00")) {
            ret = "일시불";
        } else {
            // Only a leading zero is stripped: "03" gives "3 개월", "12" gives "12 개월".
            if(data.indexOf("0") == 0) {
                ret = data.substring(1,2) + " 개월";
            } else {
                ret = data + " 개월";
            }
        }

        return ret;
    }

    /* 콤마 형식 변경 */
    public static String makeStringComma(String str) {
        // Any other non-digit text makes Long.parseLong throw NumberFormatException; "1234567"
        // gives "1,234,567".
        if (str.length() == 0 || str.equals("null")) {
            return "";
        }

        long val = 0;
        val = Long.parseLong(str);

        DecimalFormat df = new DecimalFormat("###,###");

        return df.format(val);
    }

    /* 사업자번호 형식 변경 */
    public static String makeUIBusinessNoFormat(String data) {
        String ret = "";
        // Splits as 3-2-rest, so "1234567890" gives "123-45-67890"; input shorter than 5
        // characters throws StringIndexOutOfBoundsException.
        ret = data.substring(0, 3) + "-" + data.substring(3, 5) + "-" + data.substring(5);
        return ret;
    }

    public static boolean isNull(String value) {
        // The text "null" in any letter case counts the same as a real null or an empty string.
        if(value == null || value.length() == 0 || value.equalsIgnoreCase("null")) {
            return true;
        }
        else {
            return false;
        }
    }

    public static Bitmap StringToBitMap(String base64String) {
        try {
            // Flag 0 is Base64.DEFAULT; malformed Base64 throws and is mapped to null, and
            // BitmapFactory also returns null when the bytes are not a decodable image.
            byte [] encodeByte = Base64.decode(base64String, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch(Exception e) {
            e.getMessage();
            return null;
        }
    }

    public interface KEYS {
        String TOT_AMT = "tot_amt";
        String ORG_AMT = "org_amt";
        String DUTY_AMT = "duty_amt";
        String TAX_AMT = "tax_amt";
    }

    /**
     * Example totAmt "11000", dtyAmt "500", tax_rate "10": taxAmt 1000 and originAmt 10000, so
     * TOT_AMT is 11500 because the duty-free amount is added on top of the tax-inclusive total.
     * tax_rate must be an integer string; null or empty makes Long.parseLong throw.
     */
    public static Hashtable<String, String> calcReceiptAmt(
            String totAmt, String dtyAmt, String tax_rate) {

        long totalAmt = 0;
        long originAmt = 0;
        long dutyFreeAmt = 0;
        long taxAmt = 0;

        /* tot_amt */
        if (null != totAmt && totAmt.length() > 0) {
            totalAmt = Long.parseLong(totAmt);
        }

        /* duty */
        if (null != dtyAmt && dtyAmt.length() > 0) {
            dutyFreeAmt = Long.parseLong(dtyAmt);
        }

        /* tax_amt 계산 */
        taxAmt = SmartVanUtil.taxInclude(totalAmt, Long.parseLong(tax_rate),
                true);

        /* org_amt 계산 */
        originAmt = totalAmt - taxAmt;

        Hashtable<String, String> map = new Hashtable<String, String>();

        map.put(KEYS.TOT_AMT, String.valueOf(originAmt + dutyFreeAmt + taxAmt));
        map.put(KEYS.ORG_AMT, String.valueOf(originAmt));
        map.put(KEYS.DUTY_AMT, String.valueOf(dutyFreeAmt));
        map.put(KEYS.TAX_AMT, String.valueOf(taxAmt));

        System.out.println("totAmt: " + (originAmt + dutyFreeAmt + taxAmt));
        System.out.println("finalSupplyAmt: " + originAmt);
        System.out.println("dutyAmt: " + dutyFreeAmt);
        System.out.println("taxAmt: " + taxAmt);

        return map;
    }

    /*
     * add_ser_tax 가 참이면 입력된 금액에 세금이 포함된 경우로, 세액은 price / (100 + tax_rate) * tax_rate 이다.
     * add_ser_tax 가 거짓이면 입력된 금액은 원금액이며, 세액은 price / 100 * tax_rate 이다.
     * 세액은 소수 첫째 자리까지 남긴 뒤 올림한다.
     *
     * parameters : price : 세금을 계산할 대상 금액, tax_rate : 세율(%), add_ser_tax : 세금 포함 여부
     *
     * return : 세액
     */
    private static long taxInclude(long price, double tax_rate,
                                   boolean add_ser_tax) {

        long tax_price;
        if (add_ser_tax) {
            // The factor 10 and the truncating cast keep one decimal digit for the ceil below:
            // price 1000 at rate 10 gives 1000 / 110.0 * 10 * 10 = 909.09, cast to 909, then
            // ceil(90.9) = 91.
            tax_price = (long) (price / (100.0 + tax_rate) * (tax_rate) * 10);
        } else {
            tax_price = (long) (price / 100.0 * (tax_rate) * 10);
        }

        tax_price = (long) Math.ceil(tax_price / 10.0);
        return tax_price;
    }

    public static String makeMonthlyInstData(String data) {
        String ret = "";
        if(data.equals("일시불")) {
            ret = "00";
        } else {
            // Expects a bare number such as "3", which gives "03"; the display form "3 개월" would
            // make Integer.parseInt throw.
            if(Integer.parseInt(data) < 10) {
                ret = "0" + data;
            } else {
                ret = data;
            }
        }
        return ret;
    }

}
