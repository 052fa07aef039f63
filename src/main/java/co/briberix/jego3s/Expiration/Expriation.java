/*
 * Builds a query on expriation_stock for rows matching pcode, ocode and scode that still have
 * c_qty above zero. It orders them by expiration date, then in_type, then midx, and returns
 * whatever WebUtil.getJSArraySQL yields for that SQL.
 */
package co.briberix.jego3s.Expiration;

import co.briberix.pub.util.WebUtil;

import org.json.JSONArray;

public class Expriation {


    public static JSONArray GetExpriationStock(String pcode, String ocode, int scode, int rcode, int rccode){

        String sql = "SELECT a.*";
        sql += " FROM expriation_stock AS a";
        sql += " WHERE";
        sql += " a.pcode = " + pcode;
        sql += " AND a.ocode = " + ocode;
        sql += " AND a.scode = " + scode;
        // An rcode of -1 drops both the rcode and the rccode conditions, so rccode has no effect
        // in that case.
        if(rcode != -1) {
            sql += " AND a.rcode = " + rcode;
            sql += " AND a.rccode = " + rccode;
        }
        sql += " AND a.c_qty > 0";
        sql += " ORDER BY a.expriation_date, a.in_type, a.midx";

        return WebUtil.getJSArraySQL(sql);
    }


}
