/*
 * Builds SQL INSERT text for card approval records from a ContentValues map and hands it to
 * WebUtil.getSqlExec rather than to the local SQLite database. Text values pass through escape and
 * numeric ones through number before concatenation. insertQuery also keeps the map and employee
 * code in fields that the inner AsyncTask reads, so that task has data only after insertQuery has
 * run.
 */
package co.briberix.jego3s.db;

import android.content.ContentValues;
import android.os.AsyncTask;

import java.math.BigDecimal;

import co.briberix.pub.util.WebUtil;

public class ApprovalListDB {

    /**
     * Set by insertQuery and read by AppovalListMove.doInBackground on a background thread.
     */
    private ContentValues contentValues;
    private String iEmpCode;

    // SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프한다
    private static String escape(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    // SQL 숫자 리터럴에 넣을 값을 숫자 형식으로 변환한다
    private static String number(Object value) {
        // Example: " 1500 " becomes 1500 after trim; a missing value becomes the SQL keyword NULL,
        // and non-numeric text makes BigDecimal throw NumberFormatException, so no statement is
        // sent.
        if (value == null) {
            return "NULL";
        }
        return new BigDecimal(String.valueOf(value).trim()).toPlainString();
    }

    public void insertQuery(ContentValues contentValues, String iEmpCode) {
        this.contentValues = contentValues;
        this.iEmpCode = iEmpCode;

        // The VALUES list below must follow this column order one for one: 18 map-derived values,
        // then the creation and update stamps.
        String sQuery = "insert into approval_details  ( " +
                "trade_number, licensee_name, licensee_number, licensee_owner, licensee_address, " +
                "licensee_phone, trade_type, " +
                " card_name, card_number, installment, auth_number, " +
                "auth_date, card_comp, cancel_flag,  " +
                "franchise_number, tax_mode, auth_sum, " +
                " remarks, data_created, data_creator, data_updated, data_updater ) ";

        sQuery += "VALUES (";
        sQuery += "'" + escape(this.contentValues.get("trade_number")) + "',";
        sQuery += "'" + escape(this.contentValues.get("licensee_name")) + "',";
        sQuery += "'" + escape(this.contentValues.get("licensee_number")) + "',";
        sQuery += "'" + escape(this.contentValues.get("licensee_owner")) + "',";
        sQuery += "'" + escape(this.contentValues.get("licensee_address")) + "',";
        sQuery += "'" + escape(this.contentValues.get("licensee_phone")) + "',";
        sQuery += "'" + escape(this.contentValues.get("trade_type")) + "',";
        sQuery += "'" + escape(this.contentValues.get("card_name")) + "',";
        sQuery += "'" + escape(this.contentValues.get("card_number")) + "',";
        sQuery += "'" + escape(this.contentValues.get("installment")) + "',";
        sQuery += "'" + escape(this.contentValues.get("auth_number")) + "',";
        sQuery += "'" + escape(this.contentValues.get("auth_date")) + "',";

        sQuery += "'" + escape(this.contentValues.get("card_comp")) + "',";
        sQuery += "'" + escape(this.contentValues.get("cancel_flag")) + "',";
        sQuery += "'" + escape(this.contentValues.get("franchise_number")) + "',";
        // tax_mode and auth_sum are written unquoted, so the map must hold numbers or numeric text
        // for them.
        sQuery += number(this.contentValues.get("tax_mode")) + ",";
        sQuery += number(this.contentValues.get("auth_sum")) + ",";
        sQuery += "'" + escape(this.contentValues.get("remarks")) + "',";

        // NOW() is evaluated by whichever database runs the statement, and iEmpCode must be
        // numeric text because it is written as a number for both creator and updater.
        sQuery += "NOW(), " + number(this.iEmpCode) + " , NOW(), " + number(this.iEmpCode) + " ) ";

        WebUtil.getSqlExec(sQuery).startsWith("[ok]");
    }

    public void selectQuery(String sQuery) {

    }

    /**
     * Reads the outer contentValues and iEmpCode, so it must run only after insertQuery has set
     * them; its result is iCnt, reset to 0 in onPreExecute on the UI thread.
     */
    private class AppovalListMove extends AsyncTask<Void, Void, Integer>
    {
        private Integer iCnt;

        @Override
        protected void onPreExecute() {
            iCnt = 0;
        }

        @Override
        protected Integer doInBackground(Void... empty_param) {
            String sQuery = "insert into approval_list ( " +
                    "trade_number, licensee_name, licensee_number, licensee_owner, licensee_address, " +
                    "licensee_phone, trade_type, " +
                    " card_name, card_number, installment, auth_number, " +
                    "auth_date, card_comp, cancel_flag,  " +
                    "franchise_number, tax_mode, auth_sum, " +
                    " remarks, data_created, data_creator, data_updated, data_updater ) ";

            sQuery += "VALUES (";
            sQuery += "'" + escape(contentValues.get("trade_number")) + "',";
            sQuery += "'" + escape(contentValues.get("licensee_name")) + "',";
            sQuery += "'" + escape(contentValues.get("licensee_owner")) + "',";
            sQuery += "'" + escape(contentValues.get("licensee_address")) + "',";
            sQuery += "'" + escape(contentValues.get("licensee_phone")) + "',";
            sQuery += "'" + escape(contentValues.get("trade_type")) + "',";
            sQuery += "'" + escape(contentValues.get("card_name")) + "',";
            sQuery += "'" + escape(contentValues.get("card_number")) + "',";
            sQuery += "'" + escape(contentValues.get("installment")) + "',";
            sQuery += "'" + escape(contentValues.get("auth_number")) + "',";
            sQuery += "'" + escape(contentValues.get("auth_date")) + "',";
            sQuery += "'" + escape(contentValues.get("card_comp")) + "',";
            sQuery += "'" + escape(contentValues.get("cancel_flag")) + "',";
            sQuery += "'" + escape(contentValues.get("franchise_number")) + "',";
            sQuery += number(contentValues.get("tax_mode")) + ",";
            sQuery += number(contentValues.get("auth_sum")) + ",";
            sQuery += number(contentValues.get("auth_sum")) + ",";
            sQuery += "'', ";

            sQuery += "NOW(), " + number(iEmpCode) + " , NOW(), " + number(iEmpCode) + " ) ";

            WebUtil.getSqlExec(sQuery).startsWith("[ok]");

            return iCnt;
        }

        @Override
        protected void onPostExecute(Integer Result) {

        }
    }
}
