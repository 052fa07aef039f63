/*
 * Loads one user's per-item permissions from the employee and authority tables into a map keyed by
 * item code, then answers view, input, edit and delete checks against it. loadingAuthz must run
 * before GetValue, because GetValue reads the group code that loadingAuthz sets. Group codes 1 and
 * 2 skip the query, and every check for them returns true. Each row's four flags are true only
 * when the column equals 1, and a missing item falls back to a default.
 */
package co.briberix.jego3s.biz;

import co.briberix.pub.util.WebUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Authority {
    /**
     * Values passed as authz_type. Values 0 to 3 select AllowView, AllowInput, AllowEdit and
     * AllowDel, and any other value makes GetValue return false.
     */
    public static final int AUTH_VIEW_OR_USE = 0; //조회 및 사용
    public static final int AUTH_INPUT = 1; //입력
    public static final int AUTH_EDIT = 2; //수정
    public static final int AUTH_DEL = 3; //삭제
    /**
     * Maps item code to its flags. The map is never cleared, so another loadingAuthz call adds to
     * or overwrites earlier entries, and a later row with the same code replaces an earlier one.
     */
    private HashMap<String, AuthoritySetting> opts = new HashMap<String, AuthoritySetting>();
    private AuthoritySetting item;
    private String mGcode;
    private String mUcode="";
    private boolean mbSgDreamYn;

    public Authority() {
    }

    /**
     * The two-argument overload reuses whatever report flag an earlier call left, which is false
     * on a new object.
     */
    public boolean loadingAuthz(String ucode, int gCode, boolean bSgDreamYn) {
        mbSgDreamYn = bSgDreamYn;
        return loadingAuthz(ucode, gCode);
    }

    public boolean loadingAuthz(String ucode, int gCode) {
        String sql;
        JSONObject jsobj;

        mGcode = String.valueOf(gCode);

        // Groups 1 and 2 leave opts untouched and return true. In the query, single quotes in
        // ucode are doubled to stay inside the SQL literal, and a null ucode becomes the text
        // "null". With the report flag set, eight listed report items are added to the use_android
        // = 1 rows.
        if (!(mGcode.equals("1") || mGcode.equals("2"))) {
            mUcode = ucode;
            // 일반 사용자
            if(mbSgDreamYn == true) {
                //드림팩 사용 시 보고서 권한 항목을 추가로 조회한다.
                sql = "SELECT auth_item_code" +
                        "    , view_auth_allow" +
                        "    , input_auth_allow" +
                        "    , edit_auth_allow" +
                        "    , del_auth_allow" +
                        "     , a.auth_group_code" +
                        " FROM employees a" +
                        " INNER JOIN authority_user_group b ON a.auth_group_code = b.code" +
                        " INNER JOIN authority_set c on b.code = c.auth_group_code" +
                        " INNER JOIN authority_item d on c.auth_item_code = d.code" +
                        " WHERE a.code = '" + String.valueOf(ucode).replace("'", "''") + "'" +
                        "  AND (d.use_android = 1 OR d.code IN ('StockDailyEditListReportUC'," +
                        "  'SaleSaveUC_PastDay_SALE','SoleReportUC','AgencyReportUC','CustReportUC','ProdReportUC','MisuReportUC','StockFinalReportUC'))";

            }else{
                // Without the report flag, only two extra items are added to the use_android = 1
                // rows.
                sql = "SELECT auth_item_code" +
                        "    , view_auth_allow" +
                        "    , input_auth_allow" +
                        "    , edit_auth_allow" +
                        "    , del_auth_allow" +
                        "     , a.auth_group_code" +
                        " FROM employees a" +
                        " INNER JOIN authority_user_group b ON a.auth_group_code = b.code" +
                        " INNER JOIN authority_set c on b.code = c.auth_group_code" +
                        " INNER JOIN authority_item d on c.auth_item_code = d.code" +
                        " WHERE a.code = '" + String.valueOf(ucode).replace("'", "''") + "'" +
                        "  AND (d.use_android = 1 OR d.code='StockDailyEditListReportUC' OR d.code='SaleSaveUC_PastDay_SALE')";
            }


            JSONArray jSAuthz = WebUtil.getJSArraySQL(sql);
            // A null result still returns true, and checks then fall back to their defaults.
            if (jSAuthz != null) {
                for (int idx = 0; idx < jSAuthz.length(); idx++) {
                    item = new AuthoritySetting();

                    try {
                        jsobj = jSAuthz.getJSONObject(idx);

                        // For example, view_auth_allow 1 and input_auth_allow 0 give AllowView
                        // true and AllowInput false; any value other than 1 counts as denied.
                        item.AllowView = jsobj.getInt("view_auth_allow") == 1;
                        item.AllowInput = jsobj.getInt("input_auth_allow") == 1;
                        item.AllowEdit = jsobj.getInt("edit_auth_allow") == 1;
                        item.AllowDel = jsobj.getInt("del_auth_allow") == 1;

                        opts.put(jsobj.getString("auth_item_code"), item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows stored before the failing one remain in opts.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean GetValue(String authz_item_code, int authz_type) {
        // Throws NullPointerException if called before loadingAuthz, since mGcode is set only
        // there.
        if (mGcode.equals("1") || mGcode.equals("2")) {
            return true; // super user
        } else {
            switch (authz_type) {
                case AUTH_VIEW_OR_USE:  //접근권한(조회)
                    // The two-argument form denies any item code with no loaded row.
                    return getOptions(opts, authz_item_code, authz_type, false);
                case AUTH_INPUT:  //입력권한
                    return getOptions(opts, authz_item_code, authz_type, false);
                case AUTH_EDIT:  //수정권한
                    return getOptions(opts, authz_item_code, authz_type, false);
                case AUTH_DEL:  //삭제권한
                    return getOptions(opts, authz_item_code, authz_type, false);
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Same as the two-argument form, but an unloaded item returns defaultValue. For example,
     * GetValue("SoleReportUC", AUTH_INPUT, true) is true when that item has no row.
     */
    public boolean GetValue(String authz_item_code, int authz_type, boolean defaultValue) {
        if (mGcode.equals("1") || mGcode.equals("2")) {
            return true; // super user
        } else {
            switch (authz_type) {
                case AUTH_VIEW_OR_USE:  //접근권한(조회)
                    return getOptions(opts, authz_item_code, authz_type, defaultValue);
                case AUTH_INPUT:  //입력권한
                    return getOptions(opts, authz_item_code, authz_type, defaultValue);
                case AUTH_EDIT:  //수정권한
                    return getOptions(opts, authz_item_code, authz_type, defaultValue);
                case AUTH_DEL:  //삭제권한
                    return getOptions(opts, authz_item_code, authz_type, defaultValue);
                default:
                    break;
            }
        }
        return false;
    }

    private boolean getOptions(HashMap<String, AuthoritySetting> opts2, String opt, int authz_type, boolean defaultValue) {
        if (opts2.containsKey(opt)) {
            AuthoritySetting setting = opts2.get(opt);
            item = setting;
            switch (authz_type) {
                case AUTH_VIEW_OR_USE:  //접근권한(조회)
                    return setting.AllowView;
                case AUTH_INPUT:  //입력권한
                    return setting.AllowInput;
                case AUTH_EDIT:  //수정권한
                    return setting.AllowEdit;
                case AUTH_DEL:  //삭제권한
                    return setting.AllowDel;
                default:
                    break;
            }
            // Reached only for an authz_type outside 0 to 3, which GetValue never passes.
            return defaultValue;
        } else {
            if (defaultValue) {
                return true;
            } else {
                return false;
            }
        }
    }

    class AuthoritySetting {
        public Boolean AllowView;
        public Boolean AllowInput;
        public Boolean AllowEdit;
        public Boolean AllowDel;
        public int AuthGroupCode;

        public AuthoritySetting() {
        }
    }
}
