package co.briberix.jego3s.tbl;

import android.text.TextUtils;
import android.util.Log;

import co.briberix.pub.util.WebUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class SqlFunc {
    /**
     * @param count	count는 얼마나 곱할 것인지
     * @param str	str는 어떤 문자열을 곱할 것인지
     * @return		str 을 count 번 이어 붙인 문자열
     */
    private static String strDup(int count, String str) {
        String strBuff = "";
        int i = 0;

        for (i = 0; i < count; i++) {
            strBuff += str;
        }

        return strBuff;
    }

    /**
     * DB에 저장되어 있는 최대값을 구한 후 1을 더하고 순번 파트의 길이대로 0을 채워 next sequence를 생성하여 반환
     *
     * @param table_name	테이블 명
     * @param field			조사할 필드명
     * @param field_size	접두사를 포함한 전체 코드 길이
     * @param prefix_code	파트앞의 접두사
     * @param where			찾을 대상 범위
     * @return				DB 파트의 최대값 파트의 다음값, 실패 시 ""
     */
    public static String getNextSEQPart(
            String table_name,
            String field,
            int field_size,
            String prefix_code,
            String where)
    {
        String strSQL = "";
        JSONObject jsObject = null;
        String strBuff = "";
        int seq_value = 0;
        int prefix_len = prefix_code.length();

        if (field_size <= prefix_len)
        {
            // field_size 가 prefix_code 길이 이하이면 prefix_code 를 그대로 반환한다.
            strBuff = prefix_code;
            return strBuff;
        }

        seq_value = field_size - prefix_len; // 파트의 순번 부분

        // DB에 저장되어 있는 최대값을 조사
        strSQL += "SELECT MAX(" + field + ") f1 FROM " + table_name;

        if (prefix_len == 0) // 접두어(접두 문자열)가 없을 때
        {
            // 범위에서 필드파트를 0으로 채운길이만큼 채워 비교
            strSQL +=  " WHERE " + field + " BETWEEN '" + strDup(seq_value, "0") + "'";

            // 순번 부분을 9로 채워서 비교
            strSQL += " AND '" + strDup(seq_value, "9") + "'";

            // 순번 길이와 같은 자릿수를 가진 필드만 비교.
            strSQL += " AND LENGTH(" + field + ") = " + seq_value;

            // 영문 대문자, '-', '_' 가 들어간 필드는 제외한다.
            strSQL += " AND " + field + " NOT REGEXP '[A-Z]|-|_'";
        } else // 접두어가 있을 때
        {
            // 접두어가 다른 필드는 제외해야 한다.
            strSQL += " WHERE " + field + " LIKE '" + prefix_code + "%'";

            // 접두어가 아니라 번호체계를 가지고 있는 파트만 모두 구한다.
            strSQL += " AND RIGHT(" + field + "," + seq_value + ")";

            // 뒷자리 순번이 0...0 ~ 9...9 범위에 있는 필드만 대상으로 한다.
            strSQL += " BETWEEN '" + strDup(seq_value, "0") + "' AND '" + strDup(seq_value, "9") + "'";
        }

        if (!TextUtils.isEmpty(where))
            strSQL +=" AND " + where;

        jsObject = WebUtil.getJSObjectSQL(strSQL);
        if (jsObject == null)
        {
            Log.e("SqlFunc", "getNextSEQPart(): 새 코드 생성 쿼리실패!");

            return "";
        }

        try {
            if (jsObject.isNull("f1")) {
                // 값이 없으면 순번을 1로 하여 seq_value 자리수만큼 0으로 채운다.
                // * prefix_code가 "" 일때
                // 0000001 의 형태가 된다.
                // * prefix_code가 "S" 일때
                // S00001 의 형태가 된다.
                strBuff = prefix_code + strDup(seq_value - 1, "0") + "1";
            } else {
                strBuff = jsObject.getString("f1");

                // 구한 필드파트의 최대값 부분을 이용하여 파트 순번이 자리수에 맞춰 다음값을 생성한다.
                strBuff = strBuff.substring(prefix_len);
                strBuff = prefix_code + String.format("%0" + seq_value + "d",(Integer.parseInt(strBuff) + 1));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();

            return "";
        }

        if (strBuff.length() > field_size)
        {
            // 생성된 코드가 field_size 를 초과함.
            Log.e("SqlFunc", "getNextSEQPart(): 새 코드 생성 최대값 초과!");

            return "";
        }

        return strBuff;
    }
}
