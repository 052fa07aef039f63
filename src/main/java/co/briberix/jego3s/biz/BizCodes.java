package co.briberix.jego3s.biz;

/**
 * 업무 코드의 화면 표시 이름
 */
public final class BizCodes {

    /**
     * @param type 결제종류 (receive.dealtype: 0 현금, 1 카드, 2 통장)
     * @return 결제종류 이름, 모르는 코드는 빈 문자열
     */
    public static String getNameRecvType(int type) {
        switch (type) {
            case 0: return "현금";
            case 1: return "카드";
            case 2: return "통장";
            default: return "";
        }
    }

    /**
     * @param bizmode 0 매입(출금), 1 매출(입금)
     * @return "출금" 또는 "입금"
     */
    public static String getNameRecvPay(int bizmode) {
        return bizmode == 0 ? "출금" : "입금";
    }
}
