package co.briberix.jego3s.biz;

import android.text.TextUtils;

import co.briberix.pub.util.PrintUtil;

/**
 * 업무관련해서 사용자 임의의 규정이 필요할 때 여기에 기록한다.
 */
public final class BizRule {

    /**
     * @param pname    상품명
     * @param pnameseq 상품명순번
     * @return 상품명(상품명순번)
     */
    public static String joinPNameNorm(String pname, String pnameseq) {
        if (TextUtils.isEmpty(pnameseq)) {
            return pname;
        }
        return pname + "(" + pnameseq + ")";
    }

    public static String joinBoxPieceQnt(double box, double piece, double qnt) {

        String r = "";

        r = PrintUtil.NumPad(box, 5, 0) + "/" +
                PrintUtil.NumPad(piece, 5, 0) + "/" +
                PrintUtil.NumPad(qnt, 5, 0);

        return r;
    }
}
