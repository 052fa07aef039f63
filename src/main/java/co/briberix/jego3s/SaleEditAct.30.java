package co.briberix.jego3s;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.PrintUtil;
import com.woosim.printer.WoosimBarcode;
import com.woosim.printer.WoosimCmd;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class SaleEditAct extends Jego3SAppCompatActivity {
    private int mBizMode = 1;

    private String mDealListNo;
    private SharedPreferences mSharePref;

    private ArrayList<SaleEditMainItem> mArrList; // 출력할 품목 리스트

    /**
     * Orders items by the joined name/norm text with the default locale's collator.
     */
    private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SaleEditMainItem o1, SaleEditMainItem o2) {
            return collator.compare(o1.getJoinPNameNorm(), o2.getJoinPNameNorm());
        }
    };
    /**
     * Parallel to mPrintFields: the width of each field on each print line.
     */
    private int[][] mPrintFieldSizes;
    /**
     * Field keys per print line and position. null or "none" leaves the slot empty.
     */
    private String[][] mPrintFields;
    private String[] mPrintHeader;
    private String[] mPrintMemos;
    /**
     * Index of the last memo to print. Negative means no memo block.
     */
    private int mPrintMemoLastIndex;
    private boolean mIsPrintSortTax; // 과세,면세 구분 출력 여부

    private IDevice m_device;

    private MyApp myapp;
    TblCust mTblCust;

    // 리스트 프린트
    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        private StringBuffer m_stringBuffer;
        /**
         * Balance and payment sections default to printed.
         */
        Boolean useBaln = true;
        Boolean useRecvList = true;
        Boolean isEmptyList;
        double curBalnAmt;
        /**
         * When null, the trade time line is left out and only the issue time is printed.
         */
        private String mTradeDateTime;
        private double recvCash, recvCard, recvBankBook, recvEtc;
        private double recvDc, recvTot; // 할인금, 입금 또는 출금총액
        /**
         * When set, returns are printed in a second pass under their own heading.
         */
        boolean isSeparateMinus; // 반품을 하단에 따로 구분하여 출력

        /**
         * Builds and prints the whole receipt in a fixed order. It returns false only when a send
         * on the 15-item path fails, and true otherwise.
         */
        private boolean printCont() {
            String printedData = "";
            // Running totals for all printed items across both passes, indexed as the trailing
            // comment lists. Index 2 is the net total used for the grand total and the balance.
            double[] listSumArray = new double[7]; //공급가액,부가세액,합계액,할인금액,수량,면세,영세

            String strTitle = mSharePref.getString("receiptset_title", "영 수 증");

            m_device.setFontStyle(true, false, false, 2, 2, 20);
            m_device.print(strTitle + "\n");
            m_device.resetFontStyle();
            mSharePref.getBoolean("receiptset_header_Date", true);
            // The date block is printed only when enabled. The issue time is always the current
            // clock in Korean locale.
            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                // 거래일시
                if (mTradeDateTime != null) {
                    m_stringBuffer.append("거래 일시 : ");
                    m_stringBuffer.append(mTradeDateTime + "\n");
                }
                // 발행 일시
                SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",
                        Locale.KOREA);
                String strDateTime = df.format(new Date());
                m_stringBuffer.append("발행 일시 : ");
                m_stringBuffer.append(strDateTime);
                m_device.print(m_stringBuffer.toString());
            }
            m_device.printLine(1);

            // Clears the date text. When the date section was printed, its text is still in the
            // buffer and would otherwise be printed again with the next block.
            m_stringBuffer.delete(0, m_stringBuffer.length());
            // 공급자정보 출력
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                // In mode 0 the own office is labelled the receiver. The customer block below is
                // labelled accordingly: receiver in mode 1, supplier otherwise.
                if (mBizMode == 0) {
                    m_device.setFontStyle(true, false, false, 2, 1, 20);
                    m_device.print("공급받는자");
                    m_device.resetFontStyle();
                    m_device.printLine(1);
                }
                m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcName(), 32) + "\n");
                m_stringBuffer.append("대표자 : " + myapp.getOfcCeo() + "\n");
                m_stringBuffer.append(PrintUtil.KorRPad(myapp.getOfcSn(), 16)
                        + PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16)
                        + "\n");
                m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcAddr(), 32) + "\n");
                m_stringBuffer.append(PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16)
                        + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16));
                m_device.print(m_stringBuffer.toString());
                m_device.printLine(1);
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                m_device.setFontStyle(true, false, false, 2, 1, 20);
                if (mBizMode == 1) {
                    printedData = "공급받는자";
                } else {
                    printedData = "공  급  자";
                }
                m_device.print(printedData);

                m_device.resetFontStyle();
                m_device.printLine(1);
                // The regex "\\\\" matches a single backslash, which is replaced by the full-width
                // won sign.
                m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32) + "\n");
                m_stringBuffer.append(PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16));
                m_stringBuffer.append(PrintUtil.KorRPad(" T:" + mTblCust.telno, 16));
                m_stringBuffer.append(PrintUtil.KorRPad(mTblCust.compsn, 16) + PrintUtil.KorLeft(" M:" + mTblCust.mobile, 16) + "\n");
                m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.getFullAddr(), 32));
                m_device.print(m_stringBuffer.toString());
                m_device.printLine(1);
                m_stringBuffer.delete(0, m_stringBuffer.length());
            } else
                printedData = "";
            // Header and barcode are only printed when the list has items.
            if (!isEmptyList) {
                // 헤더정보 출력

                if (mSharePref.getBoolean("receiptset_header", true)) {

                    // Each non-empty header entry is padded to the 32-column receipt width, the
                    // same width as the item separator line.
                    for (int i = 0; i < mPrintHeader.length; i++) {
                        if (!TextUtils.isEmpty(mPrintHeader[i])) {
                            m_stringBuffer.append(PrintUtil.KorRPad(mPrintHeader[i], 32));
                        }
                    }
                    m_device.print(m_stringBuffer.toString());
                    if (mSharePref.getBoolean("receiptset_code2", false)) {
                        m_stringBuffer.delete(0, m_stringBuffer.length());
                        m_stringBuffer.append(PrintUtil.KorRPad("관리코드", 32));
                        m_device.print(m_stringBuffer.toString());
                    }

                }
                m_device.printLine(1);
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }

            int plusCnt = 0, minusCnt = 0;
            // Also used to spot the first pass's last sale for the separator.
            int idx; // 반품 건수(구분하여 출력하지 않으면 -1)
            boolean isMinus;
            // A line counts as a return when its slip type is 10 or its quantity is negative.
            // isMinus turns on the second pass only if at least one such line exists, and idx
            // keeps how many there are.
            if (isSeparateMinus) {
                idx = 0;
                isMinus = false;
                for (int i = 0; i < mArrList.size(); i++) {
                    if (mArrList.get(i).slip_type == 10
                            || mArrList.get(i).qnt < 0) // 반품인 경우 다른 로직을 타도록 , - 건수가 있으면 반품타입으로 2번 루프 실행
                    {
                        idx++;
                        isMinus = true;
                    }
                }
            } else {
                // -1 marks that returns are not split out. The separator checks depend on this
                // value never matching a real count.
                idx = -1;
                isMinus = false;
            }

            int seq = 0;

            double intBoxTot = 0, intPieceTot = 0;
            double salesSum = 0, returnSum = 0; // 총매출액, 반품액
            // tax_type 1 goes to the taxable list. Every other type (non-taxed and zero-rated)
            // goes to the second list.
            ArrayList<SaleEditMainItem> arrListTax = new ArrayList<SaleEditMainItem>();
            ArrayList<SaleEditMainItem> arrListOutTax = new ArrayList<SaleEditMainItem>();
            // 과세,면세 분리

            for (int i = 0; i < mArrList.size(); i++) {
                if (mArrList.get(i).tax_type == 1) {
                    arrListTax.add(mArrList.get(i));
                } else {
                    arrListOutTax.add(mArrList.get(i));
                }
            }

            // Pass 0 prints sales and pass 1 prints returns. The second pass only runs when
            // isMinus is set.
            for (int lc = 0; lc <= (isMinus ? 1 : 0); lc++) {
                seq = 0;
                double MinusSum = 0;
                // Tax grouping applies only to the sales pass. The return pass always walks
                // mArrList in its stored order.
                if (lc == 0 && mIsPrintSortTax) { // 과세,면세 구분 출력

                    for (int outortax = 0; outortax < 2; outortax++) { // 2회 루프, 과세,면세

                        ArrayList<SaleEditMainItem> tmpArr = new ArrayList<SaleEditMainItem>();
                        if (outortax == 0) {// 과세
                            // With name sorting on, the group is taken from sortMainList_Tax with
                            // the name comparator; otherwise the stored order is kept.
                            if (mSharePref.getBoolean("receiptset_sort_pname",
                                    false)) {
                                tmpArr = sortMainList_Tax(myComparator_pname,
                                        false, arrListTax);

                            } else
                                tmpArr = arrListTax;

                            m_device.setFontStyle(true, false, false, 2, 1, 20);
                            m_stringBuffer.append("과세상품");
                            m_device.print(m_stringBuffer.toString());
                            m_device.resetFontStyle();
                            m_device.printLine(1);

                            m_stringBuffer.delete(0, m_stringBuffer.length());
                        } else if (outortax == 1) {
                            if (mSharePref.getBoolean("receiptset_sort_pname",
                                    false)) {
                                tmpArr = sortMainList_Tax(myComparator_pname,
                                        false, arrListOutTax);
                            } else
                                tmpArr = arrListOutTax;
                            // An extra blank line sets the non-taxable heading apart from the
                            // taxable total above.
                            m_device.printLine(1);
                            m_device.setFontStyle(true, false, false, 2, 1, 20);
                            m_stringBuffer.append("면세상품");
                            m_device.print(m_stringBuffer.toString());
                            m_device.resetFontStyle();
                            m_device.printLine(1);

                            m_stringBuffer.delete(0, m_stringBuffer.length());
                        }
                        double sum_tax = 0;
                        for (int i = 0; i < tmpArr.size(); i++) {
                            SaleEditMainItem sItem = tmpArr.get(i);
                            // The sales pass skips anything of slip type 10 or with negative
                            // quantity. The return pass skips only positive quantities, so it
                            // prints items whose quantity is not positive.
                            if (isMinus == true) {
                                if (lc == 0
                                        && (sItem.slip_type == 10 || sItem.qnt < 0))
                                    continue;
                                else if (lc == 1 && sItem.qnt > 0)
                                    continue;
                            }
                            // Only the sign of the quantity is counted here. Slip type is not
                            // checked, unlike the idx count.
                            if (isSeparateMinus == true) {
                                if (sItem.qnt < 0)
                                    minusCnt++;
                                else
                                    plusCnt++;
                            }
                            // seq restarts for each pass but runs on across the taxable and
                            // non-taxable groups, because it is not reset per outortax.
                            seq++;

                            // 합계 계산
                            // -----------------------------------------------------
                            listSumArray[0] += sItem.amt;// 공급가액 합계
                            listSumArray[1] += sItem.tax;// 부가세 합계
                            listSumArray[2] += sItem.total;// 합계 합계
                            listSumArray[3] += sItem.dc;// 할인금액 합계
                            listSumArray[4] += sItem.qnt;// 수량 합계

                            intBoxTot += sItem.boxqnt;
                            intPieceTot += sItem.piceqnt;
                            // Only the tax-grouped branch also builds sum_tax for the taxable
                            // group total.
                            if (sItem.tax_type == 0) {
                                listSumArray[5] += sItem.total;// 면세 합계
                            } else if (sItem.tax_type == 2) {
                                listSumArray[6] += sItem.total;// 영세 합계
                            } else if (sItem.tax_type == 1) {
                                sum_tax += sItem.total;// 과세 합계
                            }
                            // The pass total, named MinusSum but also used for the sales pass.
                            MinusSum += sItem.total;

                            // -----------------------------------------------------

                            // 각 라인별 사용 유무
                            for (int line_index = 0; line_index < mPrintFields.length; line_index++) {
                                // 라인 사용여부는 옵션에서 체크하여 출력함
                                if (mSharePref.getBoolean("receiptset_line"
                                        + (line_index + 1) + "_use", true)) {

                                    // 각 라인별 필드값 조합하여 출력
                                    for (int field_index = 0; field_index < mPrintFields[line_index].length; field_index++) {
                                        if (mPrintFields[line_index][field_index] == null
                                                || mPrintFields[line_index][field_index]
                                                .equals("none"))
                                            continue;

                                        // The separating space depends on field_index, not on
                                        // whether anything was appended before. So a skipped first
                                        // field still leaves a leading space.
                                        if (field_index > 0)
                                            m_stringBuffer.append(" ");
                                        if (mPrintFields[line_index][field_index]
                                                .equals("seq")) {
                                            // Zero-padded to the configured width. For example,
                                            // width 3 and seq 7 print "007".
                                            m_stringBuffer.append(String
                                                    .format("%0"
                                                                    + String.valueOf(mPrintFieldSizes[line_index][field_index])
                                                                    + "d",
                                                            seq));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("pnamepnorm")) {
                                            if (mSharePref.getBoolean(
                                                    "receiptset_separate_taxation",
                                                    false)) {
                                                // The "*" (non-taxed) or "@" (zero-rated) marker is
                                                // prefixed to the shared item only for this one
                                                // append. It is stripped again right after, so both
                                                // checks must test the same preference and tax
                                                // types. Otherwise the name keeps the marker, or
                                                // loses its first real character.
                                                if (sItem.tax_type == 0)
                                                    sItem.prodName = "*"
                                                            + sItem.prodName;
                                                else if (sItem.tax_type == 2)
                                                    sItem.prodName = "@"
                                                            + sItem.prodName;
                                            }

                                            m_stringBuffer.append(PrintUtil.KorRPad(
                                                    BizRule.joinPNameNorm(
                                                            sItem.prodName,
                                                            sItem.prodNorm),
                                                    mPrintFieldSizes[line_index][field_index]));

                                            if (mSharePref.getBoolean(
                                                    "receiptset_separate_taxation",
                                                    false)) {
                                                // Undoes the marker added above. For example, "*사과"
                                                // goes back to "사과", so the item in mArrList is left
                                                // unchanged for later lines and passes.
                                                if (sItem.tax_type == 0)
                                                    sItem.prodName = sItem.prodName
                                                            .substring(1);
                                                else if (sItem.tax_type == 2)
                                                    sItem.prodName = sItem.prodName
                                                            .substring(1);
                                            }
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("price")) {
                                            // Price, quantity and amount use the decimal counts
                                            // from app settings. Box and discount always use 0.
                                            m_stringBuffer.append(PrintUtil.NumPad(
                                                    sItem.price,
                                                    mPrintFieldSizes[line_index][field_index],
                                                    myapp.getPriDecNum()));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("pce_bcode1")) {
                                            m_stringBuffer
                                                    .append(PrintUtil.KorRPad(
                                                            sItem.barCode,
                                                            mPrintFieldSizes[line_index][field_index]));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("qnt")) {
                                            m_stringBuffer.append(PrintUtil.NumPad(
                                                    sItem.qnt,
                                                    mPrintFieldSizes[line_index][field_index],
                                                    myapp.getQntDecNum()));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("total")) {
                                            m_stringBuffer.append(PrintUtil.NumPad(
                                                    sItem.total,
                                                    mPrintFieldSizes[line_index][field_index],
                                                    myapp.getWonDecNum()));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("box")) {
                                            m_stringBuffer.append(PrintUtil.NumPad(
                                                    sItem.boxqnt,
                                                    mPrintFieldSizes[line_index][field_index],
                                                    0));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("dc")) {
                                            m_stringBuffer.append(PrintUtil.NumPad(
                                                    sItem.dc,
                                                    mPrintFieldSizes[line_index][field_index],
                                                    0));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("prnbigo")) {
                                            m_stringBuffer
                                                    .append(PrintUtil.KorRPad(
                                                            sItem.bigo,
                                                            mPrintFieldSizes[line_index][field_index]));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("pname")) {
                                            m_stringBuffer
                                                    .append(PrintUtil.KorRPad(
                                                            sItem.prodName,
                                                            mPrintFieldSizes[line_index][field_index]));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("pnorm")) {
                                            m_stringBuffer
                                                    .append(PrintUtil.KorRPad(
                                                            sItem.prodNorm,
                                                            mPrintFieldSizes[line_index][field_index]));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("boxpieceqnt")) {
                                            m_stringBuffer
                                                    .append(PrintUtil.KorRPad(
                                                            BizRule.joinBoxPieceQnt(
                                                                    sItem.boxqnt, sItem.piceqnt, sItem.qnt),
                                                            mPrintFieldSizes[line_index][field_index]));
                                        }
                                    }

                                    // Each enabled line goes out as its own print once it has
                                    // content, and the buffer is emptied for the next line.
                                    if (m_stringBuffer.length() > 0) {
                                        m_device.print(m_stringBuffer.toString());
                                        m_stringBuffer.delete(0, m_stringBuffer.length());
                                    }
                                }// end if
                            }// end for
                            // Leaves the buffer empty before the separator and the management code
                            // are added.
                            m_stringBuffer.delete(0, m_stringBuffer.length());

                            // 한품목당 구분선 출력여부
                            if (mSharePref.getBoolean(
                                    "receiptset_separate_line", false)) {
                                boolean isLiner = true;
                                if (i == (mArrList.size() - 1)) { // 마지막
                                    if (isMinus == true) { // 반품있으면, 반품 건수를 모두 출력한 경우 출력안함
                                        if (idx == minusCnt)
                                            isLiner = false;
                                    } else
                                        // 반품 없는 경우 출력안함
                                        isLiner = false;
                                }
                                // 첫 루프에서 마지막 판매 건이면 출력안함
                                if (lc == 0
                                        && mArrList.size() - idx == plusCnt)
                                    isLiner = false;
                                if (isLiner) {
                                    m_stringBuffer
                                            .append("--------------------------------");
                                }
                            }
                            // 관리코드
                            if (mSharePref.getBoolean("receiptset_code2", false)) {
                                // The management code goes after the separator in the same buffer,
                                // and only when it is not empty.
                                if (sItem.code2 != null
                                        && !sItem.code2.equals(""))
                                    m_stringBuffer.append(sItem.code2
                                            + "\n");
                            }

                            // On this path, every 15th item (i = 14, 29, ...) sends printedData
                            // through myapp.mPrinter and then waits a second. A failed send ends
                            // printing with false before flush.
                            if (m_device.equals("kis2000")) {
                                if (i % 15 == 14) {
                                    try {

                                        // Backslashes become spaces before the text is sent.
                                        printedData = printedData.replace("\\",
                                                " ");

                                        boolean rst = myapp.mPrinter
                                                .printText(printedData,
                                                        SaleEditAct.this);
                                        if (!rst) {
                                            return false;
                                        }
                                        Thread.sleep(1000);
                                        printedData = "";
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // -----------------------------------------------------
                            if (m_stringBuffer.length() > 0) {
                                m_device.print(m_stringBuffer.toString());
                                m_stringBuffer.delete(0, m_stringBuffer.length());
                            }

                        }


                        // The taxable total uses sum_tax, which only adds tax_type 1. The other
                        // group prints listSumArray[5], which holds tax_type 0 totals only, so
                        // zero-rated items are not in that figure.
                        if (outortax == 0) {
                            m_stringBuffer.append("과세합계: " + PrintUtil.NumPad(sum_tax, 22, myapp.getWonDecNum()));
                        } else {
                            m_stringBuffer.append("면세합계: " + PrintUtil.NumPad(listSumArray[5], 22, myapp.getWonDecNum()));
                        }
                        m_device.printLine(1);
                        m_device.print(m_stringBuffer.toString());

                        m_stringBuffer.delete(0, m_stringBuffer.length());
                    }

                } else {
                    for (int i = 0; i < mArrList.size(); i++) {
                        SaleEditMainItem sItem = mArrList.get(i);
                        if (isMinus == true) {
                            // Same pass filter as the tax-grouped branch. Pass 0 drops returns,
                            // and pass 1 drops items with positive quantity.
                            if (lc == 0
                                    && (sItem.slip_type == 10 || sItem.qnt < 0))
                                continue;
                            else if (lc == 1 && sItem.qnt > 0)
                                continue;
                        }
                        if (isSeparateMinus == true) {
                            if (sItem.qnt < 0)
                                minusCnt++;
                            else
                                plusCnt++;
                        }
                        seq++;

                        // 합계 계산
                        // -----------------------------------------------------
                        listSumArray[0] += sItem.amt;// 공급가액 합계
                        listSumArray[1] += sItem.tax;// 부가세 합계
                        listSumArray[2] += sItem.total;// 합계 합계
                        listSumArray[3] += sItem.dc;// 할인금액 합계
                        listSumArray[4] += sItem.qnt;// 수량 합계

                        intBoxTot += sItem.boxqnt;
                        intPieceTot += sItem.piceqnt;
                        if (sItem.tax_type == 0) {
                            listSumArray[5] += sItem.total;// 면세 합계
                        } else if (sItem.tax_type == 2) {
                            listSumArray[6] += sItem.total;// 영세 합계
                        }
                        MinusSum += sItem.total;

                        // -----------------------------------------------------

                        // 각 라인별 사용 유무
                        for (int line_index = 0; line_index < mPrintFields.length; line_index++) {
                            // 라인 사용여부는 옵션에서 체크하여 출력함
                            if (mSharePref.getBoolean("receiptset_line"
                                    + (line_index + 1) + "_use", true)) {

                                // 각 라인별 필드값 조합하여 출력
                                for (int field_index = 0; field_index < mPrintFields[line_index].length; field_index++) {
                                    if (mPrintFields[line_index][field_index] == null
                                            || mPrintFields[line_index][field_index]
                                            .equals("none"))
                                        continue;

                                    if (field_index > 0)
                                        m_stringBuffer.append(" ");
                                    if (mPrintFields[line_index][field_index]
                                            .equals("seq")) {
                                        m_stringBuffer.append(String
                                                .format("%0"
                                                                + String.valueOf(mPrintFieldSizes[line_index][field_index])
                                                                + "d",
                                                        seq));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("pnamepnorm")) {
                                        if (mSharePref.getBoolean(
                                                "receiptset_separate_taxation",
                                                false)) {
                                            // Same temporary marker as in the tax-grouped branch.
                                            // It is added here and removed after the append, and
                                            // the two checks must stay paired.
                                            if (sItem.tax_type == 0)
                                                sItem.prodName = "*"
                                                        + sItem.prodName;
                                            else if (sItem.tax_type == 2)
                                                sItem.prodName = "@"
                                                        + sItem.prodName;
                                        }

                                        m_stringBuffer
                                                .append(PrintUtil.KorRPad(
                                                        BizRule.joinPNameNorm(
                                                                sItem.prodName,
                                                                sItem.prodNorm),
                                                        mPrintFieldSizes[line_index][field_index]));

                                        if (mSharePref.getBoolean(
                                                "receiptset_separate_taxation",
                                                false)) {
                                            if (sItem.tax_type == 0)
                                                sItem.prodName = sItem.prodName
                                                        .substring(1);
                                            else if (sItem.tax_type == 2)
                                                sItem.prodName = sItem.prodName
                                                        .substring(1);
                                        }
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("price")) {
                                        m_stringBuffer.append(PrintUtil.NumPad(sItem.price,
                                                mPrintFieldSizes[line_index][field_index],
                                                myapp.getPriDecNum()));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("pce_bcode1")) {
                                        m_stringBuffer.append(PrintUtil.KorRPad(
                                                sItem.barCode,
                                                mPrintFieldSizes[line_index][field_index]));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("qnt")) {
                                        m_stringBuffer.append(PrintUtil.NumPad(sItem.qnt,
                                                mPrintFieldSizes[line_index][field_index],
                                                myapp.getQntDecNum()));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("total")) {
                                        m_stringBuffer.append(PrintUtil.NumPad(
                                                sItem.total,
                                                mPrintFieldSizes[line_index][field_index],
                                                myapp.getWonDecNum()));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("box")) {
                                        m_stringBuffer
                                                .append(PrintUtil.NumPad(sItem.boxqnt,
                                                        mPrintFieldSizes[line_index][field_index],
                                                        0));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("dc")) {
                                        m_stringBuffer
                                                .append(PrintUtil.NumPad(sItem.dc,
                                                        mPrintFieldSizes[line_index][field_index],
                                                        0));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("prnbigo")) {
                                        m_stringBuffer.append(PrintUtil.KorRPad(
                                                sItem.bigo,
                                                mPrintFieldSizes[line_index][field_index]));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("pname")) {
                                        m_stringBuffer
                                                .append(PrintUtil.KorRPad(
                                                        sItem.prodName,
                                                        mPrintFieldSizes[line_index][field_index]));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("pnorm")) {
                                        m_stringBuffer
                                                .append(PrintUtil.KorRPad(
                                                        sItem.prodNorm,
                                                        mPrintFieldSizes[line_index][field_index]));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("boxpieceqnt")) {
                                        m_stringBuffer
                                                .append(PrintUtil.KorRPad(
                                                        BizRule.joinBoxPieceQnt(
                                                                sItem.boxqnt, sItem.piceqnt, sItem.qnt),
                                                        mPrintFieldSizes[line_index][field_index]));
                                    }
                                }

                                if (m_stringBuffer.length() > 0) {
                                    m_device.print(m_stringBuffer.toString());
                                    m_stringBuffer.delete(0, m_stringBuffer.length());
                                }
                            }// end if
                        }// end for
                        m_stringBuffer.delete(0, m_stringBuffer.length());

                        // 한품목당 구분선 출력여부
                        if (mSharePref
                                .getBoolean("receiptset_separate_line", false)) {
                            boolean isLiner = true;
                            // No separator after the last item of mArrList. With returns split
                            // out, it is also suppressed once every counted return (minusCnt ==
                            // idx) has been printed.
                            if (i == (mArrList.size() - 1)) { // 마지막
                                if (isMinus == true) { // 반품있으면, 반품 건수를 모두 출력한 경우 출력안함
                                    if (idx == minusCnt)
                                        isLiner = false;
                                } else
                                    // 반품 없는 경우 출력안함
                                    isLiner = false;
                            }
                            // In the first pass, no separator goes after the last sale. For
                            // example, with 5 items of which 2 are returns, idx is 2, and the 3rd
                            // sale makes plusCnt 3 = 5 - 2. When returns are not separated, idx is
                            // -1 and plusCnt stays 0, so this never matches.
                            if (lc == 0 && mArrList.size() - idx == plusCnt)
                                isLiner = false; // 첫 루프에서 마지막 판매 건이면 출력안함
                            if (isLiner) {
                                m_stringBuffer
                                        .append("--------------------------------");
                            }
                        }
                        // 관리코드
                        if (mSharePref.getBoolean("receiptset_code2", false)) {
                            if (sItem.code2 != null && !sItem.code2.equals(""))
                                m_stringBuffer.append(sItem.code2 + "\n");
                        }

                        if (m_device.equals("kis2000")) {
                            if (i % 15 == 14) {
                                try {

                                    printedData = printedData.replace("\\", " ");

                                    boolean rst = myapp.mPrinter.printText(
                                            printedData, SaleEditAct.this);
                                    if (!rst) {
                                        return false;
                                    }
                                    Thread.sleep(1000);
                                    printedData = "";
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // -----------------------------------------------------
                        if (m_stringBuffer.length() > 0) {
                            m_device.print(m_stringBuffer.toString());
                            m_stringBuffer.delete(0, m_stringBuffer.length());
                        }

                    }
                }
                // salesSum takes the first pass's total. Returns are read after the second pass,
                // while listSumArray[2] accumulates both passes and serves as the net figure.
                if (lc == 0)
                    salesSum = MinusSum;
                if (isMinus == true) {
                    // The subtotal is printed only when returns are split out and the pass total
                    // is not zero.
                    if (MinusSum != 0) {
                        m_stringBuffer.delete(0, m_stringBuffer.length());
                        m_stringBuffer.append("소    계: "
                                + PrintUtil.NumPad(MinusSum, 22, myapp.getWonDecNum())
                                + "\n");
                        m_device.printLine(1);
                        m_device.print(m_stringBuffer.toString());

                        m_stringBuffer.delete(0, m_stringBuffer.length());
                    }
                    if (lc == 1)
                        returnSum = MinusSum;
                    // The return heading comes after the sales subtotal and before pass 1 starts
                    // printing.
                    if (lc == 0) {
                        m_device.printLine(1);
                        m_device.printLine(1);
                        m_device.setFontStyle(true, false, false, 2, 1, 20);
                        printedData = "반품내역\n";
                        m_device.print(printedData);
                        m_device.resetFontStyle();
                    }
                }
            }
            m_device.printLine(1);

            if (isSeparateMinus) {
                if (mSharePref.getBoolean("receiptset_sales_return", false)) {
                    // With the sales/return option on, the three-line summary is printed only when
                    // there is at least one return. With it off, the summary is always printed
                    // while returns are split out.
                    if (idx > 0) {
                        m_stringBuffer.append("총매출액: " + PrintUtil.NumPad(salesSum, 22, 0) + "\n");
                        m_stringBuffer.append("반 품 액: " + PrintUtil.NumPad(returnSum, 22, 0) + "\n");
                        m_stringBuffer.append("순매출액: " + PrintUtil.NumPad(listSumArray[2], 22, 0));

                        m_device.print(m_stringBuffer.toString());
                        m_device.printLine(1);

                        m_stringBuffer.delete(0, m_stringBuffer.length());
                    }
                } else {
                    m_stringBuffer.append("총매출액: " + PrintUtil.NumPad(salesSum, 22, 0) + "\n");
                    m_stringBuffer.append("반 품 액: " + PrintUtil.NumPad(returnSum, 22, 0) + "\n");
                    m_stringBuffer.append("순매출액: " + PrintUtil.NumPad(listSumArray[2], 22, 0));

                    m_device.print(m_stringBuffer.toString());
                    m_device.printLine(1);

                    m_stringBuffer.delete(0, m_stringBuffer.length());
                }
            }

            // 수량
            if (mSharePref.getBoolean("receiptset_qnt", false)) {
                // Box-managed quantities print as box/piece/(total), from the box and piece sums
                // and the overall quantity sum.
                if (myapp.getManageMentBox()) {
                    String strQnt = myapp.getQntFormat(intBoxTot)
                            + "/" + myapp.getQntFormat(intPieceTot)
                            + "/(" + myapp.getQntFormat(listSumArray[4]) + ")";
                    String s = PrintUtil.KorLeft("총 수 량: " + strQnt, 32) + "\n";
                    // The quantity text stays in the buffer and is printed together with the tax
                    // lines below, after the blank line.
                    m_stringBuffer.append(s + "\n");
                    m_device.printLine(1);

                } else {
                    m_stringBuffer.append("총 수 량: " + PrintUtil.NumPad(listSumArray[4], 22, 0) + "\n");
                    m_device.printLine(1);
                }
            }
            // 부가세 금액처리
            if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                // Footer lines explaining the "*" and "@" name markers. Each appears only when its
                // total is not zero.
                if (listSumArray[5] != 0)
                    m_stringBuffer.append("(*)면세물품: " + PrintUtil.NumPad(listSumArray[5], 19, myapp.getWonDecNum()) + "\n");
                if (listSumArray[6] != 0)
                    m_stringBuffer.append("(@)영세물품: " + PrintUtil.NumPad(listSumArray[6], 19, myapp.getWonDecNum()) + "\n");
                if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                    // The taxable figure is derived, not summed. It is the supply total minus the
                    // non-taxed and zero-rated totals. For example, 50,000 - 10,000 - 5,000 prints
                    // 35,000.
                    m_stringBuffer.append("   과세물품: " + PrintUtil.NumPad(listSumArray[0] - listSumArray[5] - listSumArray[6], 19, myapp.getWonDecNum()) + "\n");
                    m_stringBuffer.append("   부 가 세: " + PrintUtil.NumPad(listSumArray[1], 19, myapp.getWonDecNum()));
                }
                if (listSumArray[3] != 0
                        && mSharePref.getBoolean("receiptset_dc", false))
                    m_stringBuffer.append("\n   할인금액: " + PrintUtil.NumPad(listSumArray[3], 19, myapp.getWonDecNum()));
            } else {
                if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                    m_stringBuffer.append("공급가액: " + PrintUtil.NumPad(listSumArray[0], 22, myapp.getWonDecNum()) + "\n");
                    m_stringBuffer.append("부 가 세: " + PrintUtil.NumPad(listSumArray[1], 22, myapp.getWonDecNum()));
                }
                if (listSumArray[3] != 0
                        && mSharePref.getBoolean("receiptset_dc", false))
                    m_stringBuffer.append("\n할인금액: " + PrintUtil.NumPad(listSumArray[3], 22, myapp.getWonDecNum()));
            }

            m_device.print(m_stringBuffer.toString());
            m_stringBuffer.delete(0, m_stringBuffer.length());

            // 합계금액
            m_device.setFontStyle(false, false, false, 2, 1, 19);
            // The grand total is printed in the enlarged font at width 11.
            m_device.print("합계:" + PrintUtil.NumPad(listSumArray[2], 11, 0));
            m_device.resetFontStyle();
            m_device.printLine(1);
            // 매출금입금처리
            if (useRecvList) {
                if (mBizMode == 1) {
                    // Each amount is padded so that label plus number fills one 32-column line,
                    // counting each Hangul character as two columns. "입금할인: " is 10 columns + 22,
                    // and " 현금입금: " is 11 + 21. That is why no "\n" is appended between entries.
                    if (recvDc > 0)
                        m_stringBuffer.append("입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
                    m_stringBuffer.append("입금총액: " + PrintUtil.NumPad(recvTot, 22, 0));
                    if (recvCash > 0)
                        m_stringBuffer.append(" 현금입금: " + PrintUtil.NumPad(recvCash, 21, 0));
                    if (recvCard > 0)
                        m_stringBuffer.append(" 카드입금: " + PrintUtil.NumPad(recvCard, 21, 0));
                    if (recvBankBook > 0)
                        m_stringBuffer.append(" 통장입금: " + PrintUtil.NumPad(recvBankBook, 21, 0));
                    if (recvEtc > 0)
                        m_stringBuffer.append(" 기타입금: " + PrintUtil.NumPad(recvEtc, 21, 0));
                } else {
                    if (recvDc > 0)
                        m_stringBuffer.append("출금할인: " + PrintUtil.NumPad(recvDc, 22, 0));
                    // Payment side (mBizMode other than 1). It uses the same 32-column layout as
                    // the receipt side, and only positive components are listed under the total.
                    m_stringBuffer.append("출금총액: " + PrintUtil.NumPad(recvTot, 22, 0));

                    if (recvCash > 0)
                        m_stringBuffer.append(" 현금출금: " + PrintUtil.NumPad(recvCash, 21, 0));
                    if (recvCard > 0)
                        m_stringBuffer.append(" 카드출금: " + PrintUtil.NumPad(recvCard, 21, 0));
                    if (recvBankBook > 0)
                        m_stringBuffer.append(" 통장출금: " + PrintUtil.NumPad(recvBankBook, 21, 0));
                    if (recvEtc > 0)
                        m_stringBuffer.append(" 기타출금: " + PrintUtil.NumPad(recvEtc, 21, 0));
                }
            }

            m_device.print(m_stringBuffer.toString());

            m_stringBuffer.delete(0, m_stringBuffer.length());
            // 미수금액
            if (useBaln) {
                // 전미수 계산
                double endBaln = curBalnAmt + recvTot + recvDc
                        - listSumArray[2];
                if (mBizMode == 1) {
                    m_stringBuffer
                            .append("전미수: " + PrintUtil.NumPad(endBaln, 24, myapp.getWonDecNum()) + "\n");
                    m_stringBuffer
                            .append("현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                } else {
                    m_stringBuffer
                            .append("전미불: " + PrintUtil.NumPad(endBaln, 24, myapp.getWonDecNum()) + "\n");
                    m_stringBuffer
                            .append("현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                }

            }
            m_device.print(m_stringBuffer.toString());

            m_stringBuffer.delete(0, m_stringBuffer.length());

            m_device.printLine(1);
            // 메모처리
            if (mPrintMemoLastIndex >= 0) {
                for (int i = 0; i <= mPrintMemoLastIndex; i++) {
                    if (TextUtils.isEmpty(mPrintMemos[i])) {
                        m_stringBuffer.append("\n");
                    } else {
                        m_stringBuffer.append(mPrintMemos[i] + "\n");
                    }

                }
                m_device.print(m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());
                m_device.printLine(1);
            }

            // 카드리더기 사용
            if (mSharePref.getBoolean("is_use_card_device", false)) {
                // 카드거래일시 등
                getCardTradeInfo();
            }

            if (mSharePref.getBoolean("receiptset_sign", true)) {

                m_device.setFontStyle(true, false, false, 2, 1, 19);
                m_stringBuffer.append("\n" + "서명" + " :  \n\n");
                m_device.print(m_stringBuffer.toString());
                m_device.resetFontStyle();
                m_device.printLine(1);
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }
            // 바코드 출력처리
            if (!isEmptyList) {
                // The barcode is built from mDealListNo's bytes in the platform default charset.
                if (mSharePref.getBoolean("receiptset_barcode", true)) {
                    byte[] temp = WoosimBarcode.createBarcode(
                            73,
                            3,
                            120, true,
                            mDealListNo
                                    .getBytes());
                    ByteArrayBuffer message = new ByteArrayBuffer(1024);
                    message.append(temp, 0, temp.length);
                    message.append(WoosimCmd.printData(), 0,
                            WoosimCmd.printData().length);
                    m_device.print(WoosimCmd.initPrinter()
                            .toString());
                    m_device.print(message.toString());
                }
            }
            m_device.print("\n\n");
            m_stringBuffer.delete(0, m_stringBuffer.length());

            // Flush comes last; the early false return skips it.
            m_device.flush();
            return true;
        }
    }
}
