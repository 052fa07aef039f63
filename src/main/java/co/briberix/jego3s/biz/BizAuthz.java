/*
 * Turns a user's menu privileges into a fixed set of boolean flags and exposes them through
 * getters. loadingAuthz first resets every flag to a default. It then queries app_menu for a fixed
 * list of menu names, left-joined with the user's priv_menu rows, and records 1 where the user has
 * a row and 0 where not. Each flag is then set from its menu name; a name missing from app_menu
 * falls back to a value built from the reset default, for most flags its negation. Getters return
 * the flags as they stand, so before loadingAuthz they are uninitialised false.
 */
package co.briberix.jego3s.biz;

import co.briberix.pub.util.WebUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizAuthz {
    /**
     * Here true means hiding the purchase price, unlike the allow flags. It is reset to false, and
     * becomes true when BUYPRICEHIDE is granted or has no app_menu row.
     */
    private boolean buyPriceHide;
    //제품관리 입력
    private boolean allowProdInput;
    ///거래관리 입력
    private boolean allowCustInput;
    /**
     * Filled from CUSTCHARGE2. It keeps the reset value true when that menu has no app_menu row.
     */
    private boolean custFindAll;
    ///일일장사입력
    private boolean allowSaleInput;
    ///기존장사입력 수정
    private boolean allowSaleEdit;
    ///매입장사입력
    private boolean allowBuyInput;
    ///일매출/매입 현황
    private boolean allowSaleView;
    /**
     * Filled from FRMRPT_SALE_DATE_B.
     */
    private boolean allowBuyView;
    ///일일장사 주문 입력
    private boolean allowSOrdInput;
    ///매입 주문 입력
    private boolean allowBOrdInput;
    ///판매 주문 현황
    private boolean allowSOrdView;
    ///매입 주문 현황
    private boolean allowBOrdView;
    ///판매 매출 채권 현황
    private boolean allowSBalnView;
    ///매입 매출 채권 현황
    private boolean allowBBalnView;
    ///재고 신속 소분류 별 조회
    private boolean allowStockView;
    ///재고 관리 재고 이동
    private boolean allowStockMove;
    ///재고 관리 재고 이동(기획)
    private boolean allowStockMovePlan;
    ///재고 조사
    private boolean allowStockTake;
    ///장사 입력 단가 수정
    private boolean allowSalePriceEdit;
    ///입금등록
    private boolean allowDepositReg;
    //출금등록
    private boolean allowWithdrawReg;
    //기존입금등록
    private boolean allowOldDepositReg;
    ///판매 주문 현황
    private boolean allowOrdSSearch;
    ///입금등록 입금현황
    private boolean allowDepositView;
    ///출금등록 출금현황
    private boolean allowWithdrawView;
    ///통행관문 사용여부
    private boolean allowPdaCashUse;
    ///분석그래프
    private boolean allowGraph;
    ///타사거래처 거래현황
    private boolean allowOtherOfficeTradeSearch;
    ///시세변동내역프린트
    private boolean allowEsti;
    ///거래처원장(판매)
    private boolean allowLedgerSale;
    ///거래처원장(매입)
    private boolean allowLedgerBuy;
    ///비가동창고 이동 수정 가능 여부
    private boolean allowInvnMoveOstoreFix;
    ///판매장사 오늘날짜꺼만 수정 가능한 여부
    private boolean allowSaleUpdateToday;
    ///입금 수정 가능 여부
    private boolean allowDepositEdit;
    ///출금 수정 가능 여부
    private boolean allowWithdrawEdit;

    public BizAuthz() {
    }
    /**
     * loadingAuthz reads these values back as fallbacks, so reset must come before its getOptions
     * calls.
     */
    public void resetAuthz() {
        buyPriceHide = false;              //매입단가 안보이기 여부
        allowProdInput = true;
        allowCustInput = true;
        custFindAll = true;
        allowSaleInput = true;
        allowSaleEdit = true;
        allowBuyInput = true;
        allowSaleView = true;
        allowBuyView = true;
        allowSOrdInput = true;
        allowBOrdInput = true;
        allowSOrdView = true;
        allowBOrdView = true;
        allowSBalnView = true;
        allowBBalnView = true;
        allowStockView = true;
        allowStockMove = true;
        allowStockMovePlan = true;
        allowStockTake = true;
        allowSalePriceEdit = true;
        allowDepositReg = true;
        allowWithdrawReg = true;
        allowOldDepositReg = true;
        // allowOrdSSearch, allowInvnMoveOstoreFix and allowSaleUpdateToday start false; the other
        // allow flags start true.
        allowOrdSSearch = false;
        allowDepositView = true;
        allowWithdrawView = true;
        allowPdaCashUse = true;
        allowGraph = true;
        allowOtherOfficeTradeSearch = true;
        allowEsti = true;
        allowLedgerSale = true;
        allowLedgerBuy = true;
        allowInvnMoveOstoreFix = false;
        allowSaleUpdateToday = false;
        allowDepositEdit = true;
        allowWithdrawEdit = true;
    }

    /**
     * Returns false only on a JSONException while reading rows. The flags then keep their reset
     * defaults, because the assignments below are skipped. A null result sets every flag from its
     * fallback.
     */
    public boolean loadingAuthz(String ucode) {
        resetAuthz();
        // Built fresh on each call, so nothing carries over from an earlier load.
        HashMap<String, Integer> opts = new HashMap<String, Integer>();

        String sql;
        JSONObject jsobj;

        // 일반 사용자
        sql = "select m.menuname,p.menuid from app_menu m left join priv_menu p on (m.menuid=p.menuid and p.ucode='" + String.valueOf(ucode).replace("'", "''") + "') " +
                "where m.menuname in ('BUYPRICEHIDE','PROD_SAVE',"+
                "'CUST_SAVE','FRMSLIP_SALE_S','FRMSLIP_SALE_B','FRMSLIP_SALE_S_ED'," +
                "'FRMRPT_SALE_DATE_S','FRMRPT_SALE_DATE_B','FRMSLIP_ORD_S','FRMSLIP_ORD_B','FRMRPT_ORD_DATE_S','FRMRPT_ORD_DATE_B','FRMRPT_BALN_S','FRMRPT_BALN_B'," +
                "'FRMRPT_INVNFAST','FRMSLIP_INVNMOVE','FRMSLIP_INVNMOVE_PLAN','FRMRPT_INVNCHK','CUSTCHARGE2','PDA_TRADE_PRICE_EDIT','FRMSLIP_RECV_S','FRMSLIP_RECV_B','FRMSLIP_ORD_S_SEARCH',"+
                " 'PDA_CASH_USE', 'FRMRPT_GRAPH', 'OTHER_OFFICE_TRADE_SEARCH', 'FRMSLIP_ESTI', 'FRMRPT_LEDGER_S', 'FRMRPT_LEDGER_B'," +
                " 'PDA_INVN_MOVE_OSTORE_FIX', 'FRMRPT_RECV_CUST_S', 'FRMRPT_RECV_CUST_B', 'FRMSLIP_SALE_S_ED3', 'FRMSLIP_SALE_S_ED_DAY'," +
                " 'FRMSLIP_EDIT_S', 'FRMSLIP_EDIT_B')";
        // The left join yields at least one row for each listed name present in app_menu, with
        // menuid null when priv_menu has no row for this ucode. Names absent from app_menu return
        // no row. Quotes in ucode are doubled to stay inside the literal.
        JSONArray jSAuthz = WebUtil.getJSArraySQL(sql);
        if (jSAuthz != null) {
            for (int idx = 0; idx < jSAuthz.length(); idx++) {
                try {
                    jsobj = jSAuthz.getJSONObject(idx);
                    // A null menuid means the menu is listed but not granted, stored as 0; a
                    // granted menu is stored as 1. With repeated names, the last row wins.
                    if(jsobj.isNull("menuid")){
                        opts.put(jsobj.getString("menuname"), 0);
                    }else{
                        opts.put(jsobj.getString("menuname"), 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    return false;
                }
            }
        }

        // Each name has three outcomes, for example PROD_SAVE. Granted gives true, listed but not
        // granted gives false, and absent from app_menu gives !true, which is also false. Flags
        // passed without negation instead keep their reset value when absent.
        buyPriceHide = getOptions(opts, "BUYPRICEHIDE", !buyPriceHide);  //매입단가 안보이게 할지 여부
        allowProdInput = getOptions(opts, "PROD_SAVE", !allowProdInput);  //제품등록사용
        allowCustInput = getOptions(opts, "CUST_SAVE", !allowCustInput);  //거래처등록사용
        custFindAll = getOptions(opts, "CUSTCHARGE2", custFindAll);   //거래처전체출력
        allowSaleInput = getOptions(opts, "FRMSLIP_SALE_S", !allowSaleInput);   //일일장사입력
        allowSaleEdit = getOptions(opts, "FRMSLIP_SALE_S_ED", !allowSaleEdit);  //기존장사입력수정
        allowBuyInput = getOptions(opts, "FRMSLIP_SALE_B", !allowBuyInput);  //매입장사입력
        allowSaleView = getOptions(opts, "FRMRPT_SALE_DATE_S", !allowSaleView);  //일일판매 매출현황
        allowBuyView = getOptions(opts, "FRMRPT_SALE_DATE_B", !allowBuyView);  //일일매입 매입현황
        allowSOrdInput = getOptions(opts, "FRMSLIP_ORD_S", !allowSOrdInput);  //판매주문입력
        allowBOrdInput = getOptions(opts, "FRMSLIP_ORD_B", !allowBOrdInput);  //매입주문입력
        allowSOrdView = getOptions(opts, "FRMRPT_ORD_DATE_S", !allowSOrdView);  //판매주문현황
        allowBOrdView = getOptions(opts, "FRMRPT_ORD_DATE_B", !allowBOrdView);  //매입주문현황
        allowSBalnView = getOptions(opts, "FRMRPT_BALN_S", !allowSBalnView);  //판매잔고현황
        allowBBalnView = getOptions(opts, "FRMRPT_BALN_B", !allowBBalnView);  //구매잔고현황
        allowStockView = getOptions(opts, "FRMRPT_INVNFAST", !allowStockView);  //재고신속조회
        allowStockMove = getOptions(opts, "FRMSLIP_INVNMOVE", !allowStockMove);  //창고 재고이동 전표
        allowStockMovePlan = getOptions(opts, "FRMSLIP_INVNMOVE_PLAN", !allowStockMovePlan);  //창고 재고이동(기획) 전표
        allowStockTake = getOptions(opts, "FRMRPT_INVNCHK", !allowStockTake);  //재고 실사 리스트 관리.
        allowSalePriceEdit = getOptions(opts, "PDA_TRADE_PRICE_EDIT", !allowSalePriceEdit);  //판매장사입력 수정시 , 자동적용 단가 이외 단가 조정 가능 여부
        allowDepositReg = getOptions(opts, "FRMSLIP_RECV_S", !allowDepositReg);  //입금등록
        // Not negated, so the reset value true is kept when FRMSLIP_SALE_S_ED3 has no app_menu
        // row.
        allowOldDepositReg = getOptions(opts, "FRMSLIP_SALE_S_ED3", allowOldDepositReg);  //기존입금등록
        allowWithdrawReg = getOptions(opts, "FRMSLIP_RECV_B", !allowWithdrawReg);  //출금등록
        // Reset to false and not negated, so this flag is true only when FRMSLIP_ORD_S_SEARCH is
        // granted.
        allowOrdSSearch = getOptions(opts, "FRMSLIP_ORD_S_SEARCH", allowOrdSSearch);  //판매 주문 현황
        // The deposit and withdrawal views are not negated, so both stay true when their menus are
        // absent from app_menu.
        allowDepositView = getOptions(opts, "FRMRPT_RECV_CUST_S", allowDepositView);  //입금현황
        allowWithdrawView = getOptions(opts, "FRMRPT_RECV_CUST_B", allowWithdrawView);  //출금현황
        allowPdaCashUse = getOptions(opts, "PDA_CASH_USE", !allowPdaCashUse);  //통행관문 사용여부
        allowGraph = getOptions(opts, "FRMRPT_GRAPH", !allowPdaCashUse);  //분석그래프
        allowOtherOfficeTradeSearch = getOptions(opts, "OTHER_OFFICE_TRADE_SEARCH", !allowOtherOfficeTradeSearch);  //타사거래처 거래현황 허용여부
        allowEsti = getOptions(opts, "FRMSLIP_ESTI", !allowEsti);  //시세변동내역 프린트
        allowLedgerSale = getOptions(opts, "FRMRPT_LEDGER_S", !allowLedgerSale);  //판매거래처원장
        allowLedgerBuy = getOptions(opts, "FRMRPT_LEDGER_B", !allowLedgerBuy);  //구매거래처원장
        // These two stay false unless their menus are granted. The two edit flags after them stay
        // true unless their menus are listed but not granted.
        allowInvnMoveOstoreFix = getOptions(opts, "PDA_INVN_MOVE_OSTORE_FIX", allowInvnMoveOstoreFix);  //비가동창고 이동가능 여부
        allowSaleUpdateToday = getOptions(opts, "FRMSLIP_SALE_S_ED_DAY", allowSaleUpdateToday);  //판매장사 오늘날짜 수정 가능보기
        allowDepositEdit = getOptions(opts, "FRMSLIP_EDIT_S", allowDepositEdit);  //입금수정 권한.
        allowWithdrawEdit = getOptions(opts, "FRMSLIP_EDIT_B", allowWithdrawEdit);  //출금수정 권한.

        return true;
    }

    /**
     * Returns true only for a stored 1 and false for a stored 0. A name with no row returns
     * defaultValue.
     */
    private boolean getOptions(HashMap<String, Integer> opts, String opt, boolean defaultValue) {
        if (opts.containsKey(opt)) {
            if (opts.get(opt) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return defaultValue;
        }
    }

    public boolean isBuyPriceHide() {
        return buyPriceHide;
    }

    public boolean isAllowProdInput() {
        return allowProdInput;
    }

    public boolean isAllowCustInput() {
        return allowCustInput;
    }

    public boolean isCustFindAll() {
        return custFindAll;
    }

    public boolean isAllowSaleInput() {
        return allowSaleInput;
    }

    public boolean isAllowSaleEdit() {
        return allowSaleEdit;
    }

    /**
     * Backed by allowSaleUpdateToday, which is loaded from FRMSLIP_SALE_S_ED_DAY.
     */
    public boolean isAllowSaleEditToday() {
        return allowSaleUpdateToday;
    }

    public boolean isAllowBuyInput() {
        return allowBuyInput;
    }

    public boolean isAllowSaleView() {
        return allowSaleView;
    }

    public boolean isAllowBuyView() {
        return allowBuyView;
    }

    public boolean isAllowSOrdInput() {
        return allowSOrdInput;
    }

    public boolean isAllowBOrdInput() {
        return allowBOrdInput;
    }

    public boolean isAllowSOrdView() {
        return allowSOrdView;
    }

    public boolean isAllowBOrdView() {
        return allowBOrdView;
    }

    public boolean isAllowSBalnView() {
        return allowSBalnView;
    }

    public boolean isAllowBBalnView() {
        return allowBBalnView;
    }

    public boolean isAllowStockView() {
        return allowStockView;
    }

    public boolean isAllowStockMove() {
        return allowStockMove;
    }

    public boolean isAllowStockMovePlan() {
        return allowStockMovePlan;
    }

    public boolean isAllowStockTake() {
        return allowStockTake;
    }

    public boolean isAllowSalePriceEdit() {
        return allowSalePriceEdit;
    }

    public boolean isAllowDepositReg() {
        return allowDepositReg;
    }

    public boolean isAllowWithdrawReg() {
        return allowWithdrawReg;
    }

    public boolean isAllowOldDepositReg() {
        return allowOldDepositReg;
    }

    public boolean isAllowOrdSSearch() {
        return allowOrdSSearch;
    }

    public boolean isAllowDepositView() {
        return allowDepositView;
    }

    public boolean isAllowWithdrawView() {
        return allowWithdrawView;
    }

    /**
     * Backed by allowPdaCashUse, which is loaded from PDA_CASH_USE.
     */
    public boolean isAllowCashReceiptUse() {
        return allowPdaCashUse;
    }

    public boolean isAllowGraph() {
        return allowGraph;
    }

    public boolean isAllowOtherOfficeTradeSearch() {
        return allowOtherOfficeTradeSearch;
    }

    public boolean isAllowEsti() {
        return allowEsti;
    }

    public boolean isAllowLedgerSale() {
        return allowLedgerSale;
    }

    public boolean isAllowLedgerBuy() {
        return allowLedgerBuy;
    }

    public boolean isAllowInvnMoveOstoreFix() {
        return allowInvnMoveOstoreFix;
    }

    public boolean isAllowDepositEdit() {
        return allowDepositEdit;
    }

    public boolean isAllowWithdrawEdit() {
        return allowWithdrawEdit;
    }
}
