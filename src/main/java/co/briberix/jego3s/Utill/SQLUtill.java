/*
 * Inserts one account_cust row for a sales account and returns the result string from
 * WebUtil.getSqlExec, or an exception message on failure. The biztype is first read from customers
 * using the numeric employee code, and the sales number is used both in the padded code and as
 * card_code.
 */
package co.briberix.jego3s.Utill;

import org.json.JSONArray;
import org.json.JSONObject;

import co.briberix.pub.util.WebUtil;

public class SQLUtill {

    public static String AccountCUST(String mSalesANo, String mSalesUserName,String mEmpNo, int mBizType){
        String rtn = "";

        try{
            // Parsing to long means only a number reaches the query; non-numeric input throws
            // NumberFormatException, whose message is returned below.
            long empCode = Long.parseLong(mEmpNo.trim());
            String sql_bizType = "SELECT c.biztype as biztype FROM customers AS c WHERE c.code = " + empCode;
            JSONArray arr = WebUtil.getJSArraySQL(sql_bizType);
            // If no customer row exists, this throws and the exception message is returned.
            JSONObject jsonObject_bizType = arr.getJSONObject(0);
            int bizType = jsonObject_bizType.getInt("biztype");


            int code = Integer.parseInt(mSalesANo);

            // single quotes are doubled so the name stays inside its SQL literal
            String safeUserName = mSalesUserName == null ? null : mSalesUserName.replace("'", "''");

            String sql = "INSERT INTO account_cust (code, ocode, co_name, biztype, hidden, ccode_type, card_code) VALUES (";
            // Zero-padded to four digits: 7 becomes 'XC0007', and 12345 stays 'XC12345'.
            sql += String.format("'XC%04d', ",code);           // code
            sql += String.format("%d, ",mBizType );                          // ocode
            // A null name is concatenated as the text 'null'.
            sql += "'" + safeUserName + "', ";                      // cname. co_name
            sql += String.format("%d, ",bizType); // biztype
            sql += "0, ";                                       // hidden
            sql += "3, ";                                       // cccode_type
            // Unpadded number, e.g. 7.
            sql += String.format("%d",code);                                          //card_code
            sql += ")";
            rtn = WebUtil.getSqlExec(sql);
        }catch(Exception e){
            // Any failure returns its message instead of the result, and that message can be null.
            rtn = e.getMessage();
        }
        return rtn;
    }
}
