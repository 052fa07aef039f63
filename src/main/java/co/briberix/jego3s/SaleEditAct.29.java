package co.briberix.jego3s;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.PrintUtil;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

import org.apache.http.util.ByteArrayBuffer;

public class SaleEditAct extends Jego3SAppCompatActivity {
    private ArrayList<SaleEditMainItem> mArrList;
    TblCust mTblCust;
    private MyApp myapp;
    private SharedPreferences mSharePref;
    /**
     * Memos 0 through this index are printed. A negative value prints no memo block, and
     * mPrintMemos must hold at least index + 1 entries.
     */
    private int mPrintMemoLastIndex;

    /**
     * mPrintFields and mPrintFieldSizes run in parallel: sizes[x][y] is the width of fields[x][y].
     * Every field row needs a size row at least as long.
     */
    private String[] mPrintHeader;
    private String[][] mPrintFields;
    private int[][] mPrintFieldSizes;
    private String[] mPrintMemos;
    private String mDealListNo;
    private boolean mIsPrintSortTax;
    /**
     * Only 0 and 1 are tested. In mode 1 the office is printed as supplier with 입금 and 미수 labels;
     * in mode 0 as receiver with 출금 and 미불 labels.
     */
    private int mBizMode = 1;
    private String mDeviceKind;

    /**
     * Collator.getInstance() takes the default locale once, when the class loads, so names sort by
     * that locale's collation rather than by char code. The key is the joined name and norm.
     */
    private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SaleEditMainItem obj1, SaleEditMainItem obj2) {
            return collator.compare(obj1.getJoinPNameNorm(),
                    obj2.getJoinPNameNorm());
        }
    };

    private class PrintTask extends AsyncTask<String, Void, Boolean> {

        /**
         * useRecvList and useBaln default to true. isCardList and isEmptyList are boxed and start
         * null. Comparing them with == false or == true unboxes them and throws
         * NullPointerException, so isEmptyList must be set before printing, and isCardList must be
         * set whenever mCardPaymentByte is non-null.
         */
        Boolean useRecvList = true;
        Boolean useBaln = true;
        Boolean isCardList;
        Boolean isEmptyList;
        String printDateTime;
        double curBalnAmt;
        boolean isSeparateMinus;
        private String mTradeDateTime;

        private double recvTot;
        private double recvCash;
        private double recvCard;
        private double recvBankBook;
        private double recvDc;
        private double recvEtc;

        private ByteArrayBuffer mCardPaymentByte;

        /**
         * Builds the receipt top to bottom: title, dates, office block, customer block, item
         * lines, totals, collections, balances, card data, memos, signature, and slip barcode.
         * Only the two address-wrapping blocks catch exceptions, and the method always returns
         * true when it finishes.
         */
        private boolean printContWooSim() {
            String stemp = "", stemp2, stemp3;

            double totAmt = 0.0, totTax = 0.0, totAll = 0.0, totDc = 0.0, saleAmt = 0.0, recvRtnAmt = 0.0;
            double taxationAmt = 0.0, untaxationAmt = 0.0;
            double totQnt = 0.0;
            double subAmt = 0.0;
            int cnt = 0, plusCnt = 0, minusCnt = 0, minusPrintCnt = 0;

            double boxcnt = 0.0;
            double piecnt = 0.0;

            stemp = "";
            printWoosimMsgLine(true, false, false, 2, 2, 2, mSharePref.getString(
                    "receiptset_title", "영 수 증") + "\n");

            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                if (mTradeDateTime != null)
                    printWoosimMsgLine(false, false, false, 1, 1, 1, "거래일시: "
                            + mTradeDateTime);
                printWoosimMsgLine(false, false, false, 1, 1, 1, "발행일시: "
                        + printDateTime);
            }
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                if (mBizMode == 0
                        && mSharePref.getBoolean(
                        "receiptset_header_support2", true)) {
                    printWoosimMsgLine(false, false, false, 1, 1, 1,
                            "--------------------------------");
                    printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
                }
                printWoosimMsgLine(false, false, false, 1, 1, 1,
                        "--------------------------------");
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support2",
                            true)) {
                        // With the heading printed on its own line, the name gets the full 32
                        // columns. Otherwise it shares the line with the 공급받는자: prefix, and the
                        // widths assume Hangul takes two columns: 11 + 21 = 32. For 공급자: the split
                        // is 7 + 25 = 32.
                        stemp2 = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
                    } else {
                        stemp2 = "공급받는자:"
                                + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
                    }
                    if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
                        stemp2 += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(),
                                32) + "\n";
                    }
                    if (mSharePref.getBoolean(
                            "print_business_number_Cust", true)) {
                        // Business number and phone share one line: 16 + 16 = 32 columns.
                        stemp2 += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        stemp2 += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(),
                                16);
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support",
                            true)) {
                        stemp2 = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
                    } else {
                        stemp2 = "공급자:"
                                + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25)
                                + "\n";
                    }
                    if (mSharePref.getBoolean("print_ceoName_sup", true)) {
                        stemp2 += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(),
                                32) + "\n";
                    }
                    if (mSharePref.getBoolean(
                            "print_business_number_sup", true)) {
                        stemp2 += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        stemp2 += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(),
                                16);
                    }
                }
                printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);

                // This array is used only if the try block fails before linecount is computed.
                String[] addressbuf = new String[10];
                try {
                    // Integer division runs before Math.ceil, so linecount is length / 16 + 1. A
                    // 40-character address gives 40 / 16 = 2, plus 1, so 3 slots. A 16-character
                    // address gives 2 slots.
                    int linecount = (int) Math.ceil(myapp.getOfcAddr().length() / 16) + 1;
                    addressbuf = new String[linecount];
                    for (int i = 0; i < linecount; i++) {
                        addressbuf[i] = "";
                    }

                    String buf;
                    int linenum = 0;
                    for (int i = 0; i < myapp.getOfcAddr().length(); i++) {
                        buf = myapp.getOfcAddr().substring(i, i + 1);

                        // The first character of a line is always taken without checking. After
                        // that, CheckKorean decides whether the next character still fits on the
                        // current line or starts the next slot.
                        if (TextUtils.isEmpty(addressbuf[linenum])) {
                            addressbuf[linenum] += buf;
                            continue;
                        } else {
                            // 한글이 짤리는지 체크
                            if (myapp.CheckKorean(addressbuf[linenum], buf)) {
                                addressbuf[linenum] += buf;
                            } else {
                                linenum++;
                                addressbuf[linenum] += buf;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < addressbuf.length; i++) {
                            if (!TextUtils.isEmpty(addressbuf[i]))
                                printWoosimMsgLine(false, false, false, 1, 1, 1,
                                        PrintUtil.KorLeft(addressbuf[i], 32));
                        }
                    }
                    if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
                        stemp2 = PrintUtil.KorRPad(
                                "담당자:" + myapp.getEmpName(), 16)
                                + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                    }
                } else {
                    if (mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < addressbuf.length; i++) {
                            if (!TextUtils.isEmpty(addressbuf[i]))
                                printWoosimMsgLine(false, false, false, 1, 1, 1,
                                        PrintUtil.KorLeft(addressbuf[i], 32));
                        }
                    }
                    if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                        stemp2 = PrintUtil.KorRPad(
                                "담당자:" + myapp.getEmpName(), 16)
                                + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                    }
                }
            }
            // 거래처 정보
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                stemp2 = "";
                stemp2 += printLine();

                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support",
                            true)) {
                        if (mBizMode == 1) {
                            printWoosimMsgLine(false, false, false, 2, 1, 2,
                                    "공급받는자");
                        } else
                            printWoosimMsgLine(false, false, false, 2, 1, 2,
                                    "공  급  자");
                        stemp2 += printLine();
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support2",
                            true)) {
                        if (mBizMode == 1) {
                            printWoosimMsgLine(false, false, false, 2, 1, 2,
                                    "공급받는자");
                        } else
                            printWoosimMsgLine(false, false, false, 2, 1, 2,
                                    "공  급  자");
                        stemp2 += printLine();
                    }
                }

                // A missing mobile prints as an empty value after M: instead of the text null.
                String mobile = mTblCust.mobile;
                if (mTblCust.mobile == null) {
                    mobile = "";
                }

                // compname must be non-null because replaceAll is called on it directly.
                // Backslashes become the fullwidth ￦, as in the product names.
                String custName = mTblCust.compname;
                custName = custName.replaceAll("\\\\", "￦");
                custName = myapp.ChangeCharBixolon(mDeviceKind, custName);

                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support",
                            true)) {
                        stemp2 += PrintUtil.KorLeft(custName, 32) + "\n";
                    } else {
                        if (mBizMode == 0) {
                            stemp2 += "공급자:" + PrintUtil.KorLeft(custName, 25)
                                    + "\n";
                        } else
                            stemp2 += "공급받는자:"
                                    + PrintUtil.KorLeft(custName, 21) + "\n";
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support2",
                            true)) {
                        stemp2 += PrintUtil.KorLeft(custName, 32) + "\n";
                    } else {
                        if (mBizMode == 0) {
                            stemp2 += "공급자:" + PrintUtil.KorLeft(custName, 25)
                                    + "\n";
                        } else
                            stemp2 += "공급받는자:"
                                    + PrintUtil.KorLeft(custName, 21) + "\n";
                    }
                }
                if (!TextUtils.isEmpty(stemp2)) {
                    printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                    stemp2 = "";
                }

                // Preference suffixes follow the role, not the party. In mode 0 the office block
                // above used the _Cust keys under the 공급받는자 heading, and here the customer uses
                // the _sup keys. Mode 1 swaps both.
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("print_ceoName_sup", true)) {
                        stemp2 += PrintUtil.KorRPad(
                                "대표자:" + mTblCust.ceoname, 15);
                    }
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        // Customer details print two to a line: 15 left-aligned plus 17
                        // right-aligned = 32 columns.
                        stemp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
                    }
                    if (mSharePref.getBoolean("print_business_number_sup",
                            true)) {
                        stemp2 += PrintUtil.KorRPad(mTblCust.compsn, 15);
                    }
                    // The mobile number is gated by the same telephone preference as T:.
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        stemp2 += PrintUtil.KorLPad(" M:" + mobile, 17);
                    }
                } else {
                    if (mSharePref
                            .getBoolean("print_ceoName_Cust", true)) {
                        stemp2 += PrintUtil.KorRPad(
                                "대표자:" + mTblCust.ceoname, 15);
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        stemp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
                    }
                    if (mSharePref.getBoolean("print_business_number_Cust",
                            true)) {
                        stemp2 += PrintUtil.KorRPad(mTblCust.compsn, 15);
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        stemp2 += PrintUtil.KorLPad(" M:" + mobile, 17);
                    }
                }
                if (!TextUtils.isEmpty(stemp2)) {
                    printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                    stemp2 = "";
                }

                // Same wrapping as the office address, applied to the customer's full address.
                String[] addressbuf = new String[10];
                try {
                    int linecount = (int) Math.ceil(mTblCust.getFullAddr().length() / 16) + 1;
                    addressbuf = new String[linecount];
                    for (int i = 0; i < linecount; i++) {
                        addressbuf[i] = "";
                    }

                    String buf;
                    int linenum = 0;
                    for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
                        buf = mTblCust.getFullAddr().substring(i, i + 1);

                        if (TextUtils.isEmpty(addressbuf[linenum])) {
                            addressbuf[linenum] += buf;
                            continue;
                        } else {
                            // 한글이 짤리는지 체크
                            if (myapp.CheckKorean(addressbuf[linenum], buf)) {
                                addressbuf[linenum] += buf;
                            } else {
                                linenum++;
                                addressbuf[linenum] += buf;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                        for (int i = 0; i < addressbuf.length; i++) {
                            if (!TextUtils.isEmpty(addressbuf[i]))
                                printWoosimMsgLine(false, false, false, 1, 1, 1,
                                        PrintUtil.KorLeft(addressbuf[i], 32));
                        }
                    }
                } else {
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        for (int i = 0; i < addressbuf.length; i++) {
                            if (!TextUtils.isEmpty(addressbuf[i]))
                                printWoosimMsgLine(false, false, false, 1, 1, 1,
                                        PrintUtil.KorLeft(addressbuf[i], 32));
                        }
                    }
                }
            }

            // An empty item list skips the whole item and total section. Every accumulator then
            // stays 0 for the balance line.
            if (isEmptyList == false) {
                // 상품 리스트 헤더
                stemp2 = stemp;
                int linecnt = 0;

                stemp2 += printLine();

                if (mSharePref.getBoolean("receiptset_header", true)) {
                    // Blank header lines are skipped.
                    linecnt = mPrintHeader.length;
                    for (int i = 0; i < linecnt; i++) {
                        if (!TextUtils.isEmpty(mPrintHeader[i])) {
                            // The same permission test as the price and total columns. The header
                            // words are overwritten with two spaces each so the headings line up
                            // with the blanked columns. The change is made in mPrintHeader itself
                            // and lasts for later prints.
                            if (mBizMode == 0
                                    && !(myapp.newAuthz.GetValue(
                                    "(GV)BuyPriceShow", 0))) {
                                if (mPrintHeader[i].contains("단가"))
                                    mPrintHeader[i] = mPrintHeader[i]
                                            .replaceAll("단가", "  ");
                                if (mPrintHeader[i].contains("할인"))
                                    mPrintHeader[i] = mPrintHeader[i]
                                            .replaceAll("할인", "  ");
                                if (mPrintHeader[i].contains("금액"))
                                    mPrintHeader[i] = mPrintHeader[i]
                                            .replaceAll("금액", "  ");
                            }

                            printWoosimMsgLine(true, false, false, 1, 1, 1,
                                    mPrintHeader[i]);
                        }
                    }

                    // The 관리코드 heading prints only with the list header, while each item's code2
                    // line below depends only on receiptset_code2.
                    if (mSharePref.getBoolean("receiptset_code2", false)) {
                        printWoosimMsgLine(true, false, false, 1, 1, 1, "관리코드");
                    }
                }

                stemp2 += printLine();

                // 상품 리스트
                int startidx = 0, endidx = 0;
                // Split mode makes two passes over the items: pass 0 prints sales, and pass 1
                // prints returns under a 반품내역 heading. A row counts as a return when slip_type is
                // 10 or qnt is negative. endidx becomes 1 only if at least one such row exists, so
                // a slip with no returns still makes a single pass.
                if (isSeparateMinus) {
                    for (int s = 0; s < mArrList.size(); s++) {
                        if (mArrList.get(s).slip_type == 10
                                || mArrList.get(s).qnt < 0) {
                            minusCnt++;
                            endidx = 1;
                        }
                    }
                } else {
                    // -1 is a sentinel. The separator test uses mArrList.size() - minusCnt ==
                    // plusCnt, and plusCnt stays 0 outside split mode. That makes the left side
                    // size + 1, which can never equal 0, so the test stays false.
                    minusCnt = -1;
                }

                ArrayList<SaleEditMainItem> taxationList = new ArrayList<SaleEditMainItem>();
                ArrayList<SaleEditMainItem> untaxationList = new ArrayList<SaleEditMainItem>();
                // tax_type 1 rows go under 과세상품 and every other tax_type under 면세상품. The totals
                // printed with the * and @ markers come from tax_type 0 and tax_type 2 rows.
                for (int i = 0; i < mArrList.size(); i++) {
                    if (mArrList.get(i).tax_type == 1)
                        taxationList.add(mArrList.get(i));
                    else
                        untaxationList.add(mArrList.get(i));
                }

                for (int i = startidx; i <= endidx; i++) {
                    // Grouping by tax class applies only to pass 0. The returns pass always uses
                    // the plain mArrList order.
                    if (i == 0 && mIsPrintSortTax) {
                        for (int j = 0; j < 2; j++) {
                            ArrayList<SaleEditMainItem> arrList = new ArrayList<SaleEditMainItem>();

                            if (j == 0) {
                                if (mSharePref.getBoolean(
                                        "receiptset_sort_pname", false))
                                    arrList = sortMainList_Tax(
                                            myComparator_pname, false,
                                            taxationList);
                                else
                                    arrList = taxationList;
                            } else if (j == 1) {
                                if (mSharePref.getBoolean(
                                        "receiptset_sort_pname", false))
                                    arrList = sortMainList_Tax(
                                            myComparator_pname, false,
                                            untaxationList);
                                else
                                    arrList = untaxationList;
                            }
                            if (arrList.size() > 0) {
                                if (j == 0) {
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 2, "과세상품");
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, "--------------------------------");
                                } else {
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, "--------------------------------");
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 2, "면세상품");
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, "--------------------------------");
                                }

                                // Reset per group, and fed only by tax_type 1 rows, so only group
                                // 0 adds to it.
                                double taxationSub = 0.0;
                                cnt = 0;
                                for (int k = 0; k < arrList.size(); k++) {
                                    SaleEditMainItem item = arrList.get(k);
                                    // Pass 0 skips return rows and pass 1 skips rows with positive
                                    // qnt. A qnt of 0 with slip_type other than 10 is printed in
                                    // pass 0 only.
                                    if (endidx == 1) {
                                        if (i == 0
                                                && (item.slip_type == 10 || item.qnt < 0)) {
                                            continue;
                                        } else if (i == 1 && item.qnt > 0) {
                                            continue;
                                        }
                                    }

                                    if (isSeparateMinus) {
                                        if (item.qnt < 0)
                                            minusPrintCnt++;
                                        else
                                            plusCnt++;
                                    }
                                    cnt++;

                                    totAmt += item.amt;
                                    totTax += item.tax;
                                    totAll += item.total;
                                    totDc += item.dc;
                                    totQnt += item.qnt;
                                    boxcnt += item.boxqnt;
                                    piecnt += item.piceqnt;

                                    if (item.tax_type == 0) {
                                        taxationAmt += item.total;
                                    } else if (item.tax_type == 2) {
                                        untaxationAmt += item.total;
                                    } else if (item.tax_type == 1) {
                                        taxationSub += item.total;
                                    }
                                    subAmt += item.total;
                                    // Each field row becomes one printed line per item, switched
                                    // by receiptset_line{x+1}_use (row 0 uses
                                    // receiptset_line1_use). Null and none columns are skipped. A
                                    // space precedes every shown column after slot 0, even when
                                    // earlier slots were skipped.
                                    for (int x = 0; x < mPrintFields.length; x++) {
                                        if (mSharePref.getBoolean(
                                                "receiptset_line" + (x + 1) + "_use",
                                                true)) {
                                            stemp = "";
                                            for (int y = 0; y < mPrintFields[x].length; y++) {
                                                if (mPrintFields[x][y] != null
                                                        && !mPrintFields[x][y]
                                                        .equals("none")) {

                                                    if (y > 0)
                                                        stemp += " ";

                                                    // seq is zero-padded to the column width. With width
                                                    // 3, item 7 prints as 007. cnt restarts per tax
                                                    // group and per pass.
                                                    if (mPrintFields[x][y]
                                                            .equals("seq"))
                                                        stemp += String
                                                                .format("%0"
                                                                                + String.valueOf(mPrintFieldSizes[x][y])
                                                                                + "d",
                                                                        cnt);
                                                    else if (mPrintFields[x][y]
                                                            .equals("pnamepnorm")) {
                                                        if (mSharePref
                                                                .getBoolean(
                                                                        "receiptset_separate_taxation",
                                                                        false)) {
                                                            // The * or @ marker is put on prodName only while
                                                            // the column is padded. It is removed by
                                                            // substring(1) below under the same preference and
                                                            // tax_type test. The items live in mArrList, so if
                                                            // only the prefix remained, the name would grow by
                                                            // one marker on every reprint.
                                                            if (item.tax_type == 0) {
                                                                item.prodName = "*"
                                                                        + item.prodName;
                                                            } else if (item.tax_type == 2) {
                                                                item.prodName = "@"
                                                                        + item.prodName;
                                                            }
                                                        }
                                                        // Each backslash becomes the fullwidth ￦ before
                                                        // padding. In Java source the regex "\\\\" matches a
                                                        // single backslash.
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        myapp.ChangeCharBixolon(mDeviceKind,
                                                                                BizRule.joinPNameNorm(
                                                                                        item.prodName,
                                                                                        item.prodNorm)
                                                                                        .replaceAll(
                                                                                                "\\\\",
                                                                                                "￦")),
                                                                        mPrintFieldSizes[x][y]);
                                                        if (mSharePref
                                                                .getBoolean(
                                                                        "receiptset_separate_taxation",
                                                                        false)) {
                                                            if (item.tax_type == 0) {
                                                                item.prodName = item.prodName
                                                                        .substring(1);
                                                            } else if (item.tax_type == 2) {
                                                                item.prodName = item.prodName
                                                                        .substring(1);
                                                            }
                                                        }
                                                    } else if (mPrintFields[x][y]
                                                            .equals("price")) {
                                                        // With mode 0 and no (GV)BuyPriceShow permission,
                                                        // price and total are replaced by as many spaces as
                                                        // the column width. The row keeps its layout while
                                                        // the amounts stay hidden.
                                                        if (mBizMode == 0
                                                                && !(myapp.newAuthz
                                                                .GetValue(
                                                                        "(GV)BuyPriceShow",
                                                                        0))) {
                                                            for (int z = 0; z < mPrintFieldSizes[x][y]; z++) {
                                                                stemp += " ";
                                                            }
                                                        } else
                                                            stemp += PrintUtil
                                                                    .NumPad(
                                                                            item.price,
                                                                            mPrintFieldSizes[x][y],
                                                                            myapp.getPriDecNum());
                                                    } else if (mPrintFields[x][y]
                                                            .equals("pce_bcode1")) {
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        item.barCode,
                                                                        mPrintFieldSizes[x][y]);
                                                    } else if (mPrintFields[x][y]
                                                            .equals("qnt"))
                                                        stemp += PrintUtil
                                                                .NumPad(item.qnt,
                                                                        mPrintFieldSizes[x][y],
                                                                        myapp.getQntDecNum());
                                                    else if (mPrintFields[x][y]
                                                            .equals("total")) {
                                                        if (mBizMode == 0
                                                                && !(myapp.newAuthz
                                                                .GetValue(
                                                                        "(GV)BuyPriceShow",
                                                                        0))) {
                                                            for (int z = 0; z < mPrintFieldSizes[x][y]; z++) {
                                                                stemp += " ";
                                                            }
                                                        } else
                                                            stemp += PrintUtil
                                                                    .NumPad(item.total,
                                                                            mPrintFieldSizes[x][y],
                                                                            myapp.getWonDecNum());
                                                    } else if (mPrintFields[x][y]
                                                            .equals("box"))
                                                        stemp += PrintUtil
                                                                .NumPad(item.boxqnt,
                                                                        mPrintFieldSizes[x][y],
                                                                        0);
                                                    else if (mPrintFields[x][y]
                                                            .equals("dc"))
                                                        stemp += PrintUtil
                                                                .NumPad(item.dc,
                                                                        mPrintFieldSizes[x][y],
                                                                        0);
                                                    else if (mPrintFields[x][y]
                                                            .equals("prnbigo"))
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        item.bigo,
                                                                        mPrintFieldSizes[x][y]);
                                                    else if (mPrintFields[x][y]
                                                            .equals("pname")) {
                                                        if (mSharePref
                                                                .getBoolean(
                                                                        "receiptset_separate_taxation",
                                                                        false)) {
                                                            if (item.tax_type == 0) {
                                                                item.prodName = "*"
                                                                        + item.prodName;
                                                            } else if (item.tax_type == 2) {
                                                                item.prodName = "@"
                                                                        + item.prodName;
                                                            }
                                                        }
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        myapp.ChangeCharBixolon(mDeviceKind,
                                                                                item.prodName),
                                                                        mPrintFieldSizes[x][y]);
                                                        if (mSharePref
                                                                .getBoolean(
                                                                        "receiptset_separate_taxation",
                                                                        false)) {
                                                            if (item.tax_type == 0) {
                                                                item.prodName = item.prodName
                                                                        .substring(1);
                                                            } else if (item.tax_type == 2) {
                                                                item.prodName = item.prodName
                                                                        .substring(1);
                                                            }
                                                        }
                                                    } else if (mPrintFields[x][y]
                                                            .equals("pnorm"))
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        myapp.ChangeCharBixolon(mDeviceKind,
                                                                                item.prodNorm),
                                                                        mPrintFieldSizes[x][y]);
                                                    else if (mPrintFields[x][y]
                                                            .equals("boxpieceqnt"))
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        BizRule.joinBoxPieceQnt(
                                                                                item.boxqnt,
                                                                                item.piceqnt,
                                                                                item.qnt),
                                                                        mPrintFieldSizes[x][y]);
                                                }
                                            }
                                            // A row whose columns were all skipped is not printed
                                            // at all.
                                            if (!stemp.equals(""))
                                                printWoosimMsgLine(false,
                                                        false, false, 1, 1, 1,
                                                        stemp);
                                        }
                                    }
                                    if (mSharePref.getBoolean(
                                            "receiptset_code2", false)) {
                                        if (item.code2 != null
                                                && !item.code2.equals("")) {
                                            printWoosimMsgLine(false, false,
                                                    false, 1, 1, 1, item.code2);
                                        }
                                    }
                                    if (isEmptyList == false
                                            && mSharePref
                                            .getBoolean(
                                                    "receiptset_product_barcode",
                                                    true)) {
                                        // The per-item barcode is printed only when the item has
                                        // one.
                                        if (!TextUtils.isEmpty(item.barCode))
                                            woosimPrintBarcode2(item.barCode);
                                    }
                                    if (mSharePref
                                            .getBoolean(
                                                    "receiptset_separate_line",
                                                    false)) {
                                        boolean linebool = true;
                                        if (k == mArrList.size() - 1
                                                && (endidx != 1 || minusCnt == minusPrintCnt))
                                            linebool = false;
                                        // In pass 0, once plusCnt reaches mArrList.size() -
                                        // minusCnt, every sale row has been printed, so no
                                        // separator follows the last sale.
                                        if ((i == 0)
                                                && (mArrList.size() - minusCnt == plusCnt))
                                            linebool = false;

                                        if (linebool)
                                            stemp2 = "--------------------------------";
                                        // stemp2 still holds the header printLine() text appended
                                        // before the items. The first item printed with separate
                                        // lines on therefore flushes that text even when linebool
                                        // is false. With the preference off, the text is printed
                                        // after the loop instead.
                                        if (!stemp2.equals("")) {
                                            printWoosimMsgLine(false, false,
                                                    false, 1, 1, 1, stemp2);
                                            stemp2 = "";
                                        }
                                    }
                                }
                                // 과세합계 shows taxationSub for this group only. 면세합계 shows
                                // taxationAmt, which sums tax_type 0 rows only.
                                if (j == 0) {
                                    stemp3 = "과세합계: "
                                            + PrintUtil.NumPad(taxationSub,
                                            22, myapp.getWonDecNum());
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, "--------------------------------");
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, stemp3);
                                } else {
                                    stemp3 = "면세합계: "
                                            + PrintUtil.NumPad(taxationAmt,
                                            22, myapp.getWonDecNum());
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, "--------------------------------");
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, stemp3);
                                }
                            }
                        }
                    } else {
                        for (int j = 0; j < mArrList.size(); j++) {
                            SaleEditMainItem item = mArrList.get(j);
                            if (endidx == 1) {
                                if (i == 0
                                        && (item.slip_type == 10 || item.qnt < 0)) {
                                    continue;
                                } else if (i == 1 && item.qnt > 0) {
                                    continue;
                                }
                            }

                            if (isSeparateMinus) {
                                if (item.qnt < 0)
                                    minusPrintCnt++;
                                else
                                    plusCnt++;
                            }
                            cnt++;

                            totAmt += item.amt;
                            totTax += item.tax;
                            totAll += item.total;
                            totDc += item.dc;
                            totQnt += item.qnt;
                            boxcnt += item.boxqnt;
                            piecnt += item.piceqnt;

                            if (item.tax_type == 0) {
                                taxationAmt += item.total;
                            } else if (item.tax_type == 2) {
                                untaxationAmt += item.total;
                            }
                            subAmt += item.total;
                            for (int x = 0; x < mPrintFields.length; x++) {

                                if (mSharePref.getBoolean(
                                        "receiptset_line" + (x + 1) + "_use", true)) {
                                    stemp = "";
                                    for (int y = 0; y < mPrintFields[x].length; y++) {
                                        if (mPrintFields[x][y] != null
                                                && !mPrintFields[x][y]
                                                .equals("none")) {
                                            if (y > 0)
                                                stemp += " ";

                                            if (mPrintFields[x][y]
                                                    .equals("seq"))
                                                stemp += String
                                                        .format("%0"
                                                                        + String.valueOf(mPrintFieldSizes[x][y])
                                                                        + "d",
                                                                cnt);
                                            else if (mPrintFields[x][y]
                                                    .equals("pnamepnorm")) {
                                                if (mSharePref
                                                        .getBoolean(
                                                                "receiptset_separate_taxation",
                                                                false)) {
                                                    if (item.tax_type == 0) {
                                                        item.prodName = "*"
                                                                + item.prodName;
                                                    } else if (item.tax_type == 2) {
                                                        item.prodName = "@"
                                                                + item.prodName;
                                                    }
                                                }
                                                stemp += PrintUtil
                                                        .KorRPad(
                                                                myapp.ChangeCharBixolon(mDeviceKind,
                                                                        BizRule.joinPNameNorm(
                                                                                item.prodName,
                                                                                item.prodNorm)
                                                                                .replaceAll(
                                                                                        "\\\\",
                                                                                        "￦")),
                                                                mPrintFieldSizes[x][y]);
                                                if (mSharePref
                                                        .getBoolean(
                                                                "receiptset_separate_taxation",
                                                                false)) {
                                                    if (item.tax_type == 0) {
                                                        item.prodName = item.prodName
                                                                .substring(1);
                                                    } else if (item.tax_type == 2) {
                                                        item.prodName = item.prodName
                                                                .substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[x][y]
                                                    .equals("price")) {
                                                if (mBizMode == 0
                                                        && !(myapp.newAuthz
                                                        .GetValue(
                                                                "(GV)BuyPriceShow",
                                                                0))) {
                                                    for (int z = 0; z < mPrintFieldSizes[x][y]; z++) {
                                                        stemp += " ";
                                                    }
                                                } else
                                                    stemp += PrintUtil
                                                            .NumPad(item.price,
                                                                    mPrintFieldSizes[x][y],
                                                                    myapp.getPriDecNum());
                                            } else if (mPrintFields[x][y]
                                                    .equals("pce_bcode1")) {
                                                stemp += PrintUtil.KorRPad(
                                                        item.barCode,
                                                        mPrintFieldSizes[x][y]);
                                            } else if (mPrintFields[x][y]
                                                    .equals("qnt"))
                                                stemp += PrintUtil
                                                        .NumPad(item.qnt,
                                                                mPrintFieldSizes[x][y],
                                                                myapp.getQntDecNum());
                                            else if (mPrintFields[x][y]
                                                    .equals("total")) {
                                                if (mBizMode == 0
                                                        && !(myapp.newAuthz
                                                        .GetValue(
                                                                "(GV)BuyPriceShow",
                                                                0))) {
                                                    for (int z = 0; z < mPrintFieldSizes[x][y]; z++) {
                                                        stemp += " ";
                                                    }
                                                } else
                                                    stemp += PrintUtil
                                                            .NumPad(item.total,
                                                                    mPrintFieldSizes[x][y],
                                                                    myapp.getWonDecNum());
                                            } else if (mPrintFields[x][y]
                                                    .equals("box"))
                                                stemp += PrintUtil.NumPad(
                                                        item.boxqnt,
                                                        mPrintFieldSizes[x][y], 0);
                                            else if (mPrintFields[x][y]
                                                    .equals("dc"))
                                                stemp += PrintUtil.NumPad(
                                                        item.dc,
                                                        mPrintFieldSizes[x][y], 0);
                                            else if (mPrintFields[x][y]
                                                    .equals("prnbigo"))
                                                stemp += PrintUtil.KorRPad(
                                                        item.bigo,
                                                        mPrintFieldSizes[x][y]);
                                            else if (mPrintFields[x][y]
                                                    .equals("pname")) {
                                                if (mSharePref
                                                        .getBoolean(
                                                                "receiptset_separate_taxation",
                                                                false)) {
                                                    if (item.tax_type == 0) {
                                                        item.prodName = "*"
                                                                + item.prodName;
                                                    } else if (item.tax_type == 2) {
                                                        item.prodName = "@"
                                                                + item.prodName;
                                                    }
                                                }
                                                stemp += PrintUtil
                                                        .KorRPad(
                                                                myapp.ChangeCharBixolon(mDeviceKind,
                                                                        item.prodName),
                                                                mPrintFieldSizes[x][y]);
                                                if (mSharePref
                                                        .getBoolean(
                                                                "receiptset_separate_taxation",
                                                                false)) {
                                                    if (item.tax_type == 0) {
                                                        item.prodName = item.prodName
                                                                .substring(1);
                                                    } else if (item.tax_type == 2) {
                                                        item.prodName = item.prodName
                                                                .substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[x][y]
                                                    .equals("pnorm"))
                                                stemp += PrintUtil
                                                        .KorRPad(
                                                                myapp.ChangeCharBixolon(mDeviceKind,
                                                                        item.prodNorm),
                                                                mPrintFieldSizes[x][y]);
                                            else if (mPrintFields[x][y]
                                                    .equals("boxpieceqnt"))
                                                stemp += PrintUtil
                                                        .KorRPad(
                                                                BizRule.joinBoxPieceQnt(
                                                                        item.boxqnt,
                                                                        item.piceqnt,
                                                                        item.qnt),
                                                                mPrintFieldSizes[x][y]);
                                        }
                                    }
                                    if (!stemp.equals(""))
                                        printWoosimMsgLine(false, false, false,
                                                1, 1, 1, stemp);
                                }
                            }
                            if (mSharePref.getBoolean("receiptset_code2",
                                    false)) {
                                if (item.code2 != null
                                        && !item.code2.equals("")) {

                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, item.code2);
                                }
                            }
                            if (isEmptyList == false
                                    && mSharePref
                                    .getBoolean(
                                            "receiptset_product_barcode",
                                            true)) {
                                if (!TextUtils.isEmpty(item.barCode))
                                    woosimPrintBarcode2(item.barCode);
                            }
                            if (mSharePref.getBoolean(
                                    "receiptset_separate_line", false)) {
                                boolean linebool = true;
                                // No separator after the last list entry, unless split mode still
                                // has return rows left to print in pass 1.
                                if (j == mArrList.size() - 1
                                        && (endidx != 1 || minusCnt == minusPrintCnt))
                                    linebool = false;
                                if ((i == 0)
                                        && (mArrList.size() - minusCnt == plusCnt))
                                    linebool = false;

                                if (linebool)
                                    stemp2 = "--------------------------------";
                                if (!stemp2.equals("")) {
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, stemp2);
                                    stemp2 = "";
                                }
                            }
                        }
                    }
                    // saleAmt takes the pass-0 subtotal: sales only in split mode, or every row
                    // otherwise.
                    if (i == 0)
                        saleAmt = subAmt;
                    if (endidx == 1) {
                        // A zero subtotal prints no 소계 line.
                        if (subAmt != 0) {
                            stemp2 += printLine();
                            printWoosimMsgLine(false, false, false, 1, 1, 1,
                                    "소    계: "
                                            + PrintUtil.NumPad(subAmt, 22,
                                            myapp.getWonDecNum()));
                        }
                        if (i == 1) {
                            // The pass-1 subtotal is printed as 반 품 액 in the summary.
                            recvRtnAmt = subAmt;
                        }
                        // The return heading goes after the sales subtotal and before any pass-1
                        // row.
                        if (i == 0) {
                            stemp2 += printLine();
                            printWoosimMsgLine(false, false, false, 2, 1, 2,
                                    "반품내역\n");
                        }
                        // Subtotal and sequence counter restart between passes, so each 소계 and
                        // each seq numbering covers one pass. Outside split mode they are never
                        // reset here.
                        subAmt = 0;
                        cnt = 0;
                    }
                }

                if (!stemp2.equals("")) {
                    printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                }

                // 합계
                if (isSeparateMinus) {
                    // With receiptset_sales_return off, the three-line summary prints in every
                    // split-mode slip, even with no returns. With it on, the summary needs at
                    // least one return row.
                    if (!mSharePref.getBoolean(
                            "receiptset_sales_return", false)) {
                        // Unlike the stemp2 += printLine() uses above, the return value is
                        // discarded here.
                        printLine();
                        stemp = "총매출액: "
                                + PrintUtil.NumPad(saleAmt, 22, 0) + "\n";
                        stemp += "반 품 액: "
                                + PrintUtil.NumPad(recvRtnAmt, 22, 0) + "\n";
                        stemp += "순매출액: "
                                + PrintUtil.NumPad(totAll, 22, 0);
                        printWoosimMsgLine(false, false, false, 1, 1, 1, stemp);
                        stemp = "";
                    } else {
                        if (minusCnt > 0) {
                            printLine();
                            stemp = "총매출액: "
                                    + PrintUtil.NumPad(saleAmt, 22, 0) + "\n";
                            stemp += "반 품 액: "
                                    + PrintUtil.NumPad(recvRtnAmt, 22, 0)
                                    + "\n";
                            stemp += "순매출액: "
                                    + PrintUtil.NumPad(totAll, 22, 0);
                            printWoosimMsgLine(false, false, false, 1, 1, 1,
                                    stemp);
                            stemp = "";
                        }
                    }
                    // The quantity block below appends its own printLine(), so the closing line is
                    // drawn here only when that block is off.
                    if (!mSharePref.getBoolean("receiptset_qnt", false)) {
                        printLine();
                    }
                } else {
                    printLine();
                }

                // With box management on, the format is box/piece/(total quantity). Otherwise only
                // the total quantity is printed.
                if (mSharePref.getBoolean("receiptset_qnt", false)) {
                    if (myapp.getManageMentBox()) {
                        stemp = PrintUtil.KorLeft(
                                "총 수 량: "
                                        + myapp.getQntFormat(boxcnt) + "/" +
                                        myapp.getQntFormat(piecnt) + "/("
                                        + myapp.getQntFormat(totQnt)
                                        + ")", 32) + "\n";

                    } else {
                        stemp = "총 수 량: "
                                + PrintUtil.NumPad(totQnt, 22, 0) + "\n";
                    }
                    stemp += printLine();
                } else {
                    stemp = "";
                }

                // Under the price-hiding condition, every money total is skipped. stemp is not
                // cleared on this path (see the carry-over after this block).
                if (mBizMode == 0
                        && !(myapp.newAuthz.GetValue("(GV)BuyPriceShow",
                        0)))
                    ;
                else {
                    if (mSharePref.getBoolean(
                            "receiptset_separate_taxation", false)) {
                        if (taxationAmt != 0) {
                            // The label is three characters longer than 공급가액: (the marker, or
                            // three spaces for 과세물품), so the number width drops from 22 to 19 and
                            // the lines stay the same length.
                            stemp += "(*)면세물품: "
                                    + PrintUtil.NumPad(taxationAmt, 19,
                                    myapp.getWonDecNum()) + "\n";
                        }
                        if (untaxationAmt != 0) {
                            stemp += "(@)영세물품: "
                                    + PrintUtil.NumPad(untaxationAmt, 19,
                                    myapp.getWonDecNum()) + "\n";
                        }
                        if (mSharePref.getBoolean(
                                "receiptset_supplyprice_taxation", false)) {
                            // 과세물품 is the supply amount minus the totals of tax_type 0 and
                            // tax_type 2 rows. For example, 100,000 - 20,000 - 5,000 = 75,000.
                            stemp += "   과세물품: "
                                    + PrintUtil.NumPad(totAmt - taxationAmt
                                            - untaxationAmt, 19,
                                    myapp.getWonDecNum()) + "\n";
                            stemp += "   부 가 세: "
                                    + PrintUtil.NumPad(totTax, 19,
                                    myapp.getWonDecNum());
                        }
                        if (totDc != 0) {
                            // The 부 가 세 line above ends without a newline, so the discount line
                            // needs a leading one when that line was written.
                            if (mSharePref.getBoolean(
                                    "receiptset_dc", false)
                                    && mSharePref
                                    .getBoolean(
                                            "receiptset_supplyprice_taxation",
                                            false))
                                stemp += "\n   할인금액: "
                                        + PrintUtil.NumPad(totDc, 19,
                                        myapp.getWonDecNum());
                            else
                                stemp += "   할인금액: "
                                        + PrintUtil.NumPad(totDc, 19,
                                        myapp.getWonDecNum());
                        }
                    } else {
                        if (mSharePref.getBoolean(
                                "receiptset_supplyprice_taxation", false)) {
                            stemp += "공급가액: "
                                    + PrintUtil.NumPad(totAmt, 22,
                                    myapp.getWonDecNum()) + "\n";
                            stemp += "부 가 세: "
                                    + PrintUtil.NumPad(totTax, 22,
                                    myapp.getWonDecNum());
                        }
                        if (totDc != 0) {
                            if (mSharePref.getBoolean(
                                    "receiptset_dc", false)
                                    && mSharePref
                                    .getBoolean(
                                            "receiptset_supplyprice_taxation",
                                            false))
                                stemp += "\n할인금액: "
                                        + PrintUtil.NumPad(totDc, 22,
                                        myapp.getWonDecNum());
                            else
                                stemp += "할인금액: "
                                        + PrintUtil.NumPad(totDc, 22,
                                        myapp.getWonDecNum());

                        }
                    }
                    // Exactly one path prints 합계. When receiptset_print_font_size1 is on, it is
                    // left out of this block and printed on its own line with other size
                    // arguments.
                    if (!mSharePref.getBoolean("receiptset_print_font_size1",
                            true)) {
                        stemp += "\n합    계: "
                                + PrintUtil.NumPad(totAll, 22,
                                myapp.getWonDecNum());
                    }
                    printWoosimMsgLine(false, false, false, 1, 1, 1, stemp);
                    if (mSharePref.getBoolean(
                            "receiptset_print_font_size1", true)) {
                        printWoosimMsgLine(false, false, false, 2, 1, 1, "합계:"
                                + PrintUtil.NumPad(totAll, 11,
                                myapp.getWonDecNum()));
                    }
                    stemp = "";
                }
            }

            // When the price-hiding branch above skipped the totals, stemp still holds the
            // quantity block. It is carried into stemp2 here and printed with the collection
            // block, or later with the memos. When isEmptyList is true, stemp is still the empty
            // string from the top of the method.
            stemp2 = stemp;

            stemp2 += printLine();

            // 수금 내역
            if (useRecvList) {
                if (mBizMode == 1) {
                    if (recvDc > 0) {
                        stemp2 += "입금할인: "
                                + PrintUtil.NumPad(recvDc, 22,
                                myapp.getWonDecNum());
                    }
                    // The total is always printed, but each part only when positive. Parts carry a
                    // leading space and a width of 21 instead of 22, so every segment has the same
                    // length. No newline separates them.
                    stemp2 += "입금총액: "
                            + PrintUtil.NumPad(recvTot, 22,
                            myapp.getWonDecNum());

                    if (recvCash > 0)
                        stemp2 += " 현금입금: "
                                + PrintUtil.NumPad(recvCash, 21,
                                myapp.getWonDecNum());
                    if (recvCard > 0)
                        stemp2 += " 카드입금: "
                                + PrintUtil.NumPad(recvCard, 21,
                                myapp.getWonDecNum());
                    if (recvBankBook > 0)
                        stemp2 += " 통장입금: "
                                + PrintUtil.NumPad(recvBankBook, 21,
                                myapp.getWonDecNum());
                    if (recvEtc > 0)
                        stemp2 += " 기타입금: "
                                + PrintUtil.NumPad(recvEtc, 21,
                                myapp.getWonDecNum());
                } else {
                    if (recvDc > 0) {
                        stemp2 += "출금할인: "
                                + PrintUtil.NumPad(recvDc, 22,
                                myapp.getWonDecNum());
                    }
                    stemp2 += "출금총액: "
                            + PrintUtil.NumPad(recvTot, 22,
                            myapp.getWonDecNum());

                    if (recvCash > 0)
                        stemp2 += " 현금출금: "
                                + PrintUtil.NumPad(recvCash, 21,
                                myapp.getWonDecNum());
                    if (recvCard > 0)
                        stemp2 += " 카드출금: "
                                + PrintUtil.NumPad(recvCard, 21,
                                myapp.getWonDecNum());
                    if (recvBankBook > 0)
                        stemp2 += " 통장출금: "
                                + PrintUtil.NumPad(recvBankBook, 21,
                                myapp.getWonDecNum());
                    if (recvEtc > 0)
                        stemp2 += " 기타출금: "
                                + PrintUtil.NumPad(recvEtc, 21,
                                myapp.getWonDecNum());
                }
                printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                stemp2 = "";
            }

            if (useBaln) {
                if (mBizMode == 1) {
                    double realidx;
                    // Previous balance is rebuilt by undoing this slip from the current one:
                    // current balance plus the amount collected and the collection discount, minus
                    // the slip total. For example, 50,000 + 20,000 + 1,000 - 30,000 = 41,000. When
                    // isEmptyList is true, totAll stays 0 and the slip adds nothing.
                    realidx = curBalnAmt + recvTot + recvDc - totAll;

                    // With receiptset_print_font_size2 on, the label and the 16-wide number go on
                    // separate lines with other size arguments. Otherwise they share one line with
                    // width 24.
                    if (mSharePref.getBoolean(
                            "receiptset_print_font_size2", false)) {
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                "전미수: ");
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                PrintUtil.NumPad(realidx, 16,
                                        myapp.getWonDecNum()));
                    } else {
                        printWoosimMsgLine(
                                false,
                                false,
                                false,
                                1,
                                1,
                                1,
                                "전미수: "
                                        + PrintUtil.NumPad(realidx, 24,
                                        myapp.getWonDecNum()));
                    }
                    if (mSharePref.getBoolean(
                            "receiptset_print_font_size3", false)) {
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                "현미수: ");
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                PrintUtil.NumPad(curBalnAmt, 16,
                                        myapp.getWonDecNum()));
                    } else {
                        printWoosimMsgLine(
                                false,
                                false,
                                false,
                                1,
                                1,
                                1,
                                "현미수: "
                                        + PrintUtil.NumPad(curBalnAmt, 24,
                                        myapp.getWonDecNum()));
                    }
                } else {
                    // Same rebuild as mode 1: current balance plus collected amount and discount,
                    // minus the slip total. Only the labels differ.
                    double realidx;
                    realidx = curBalnAmt + recvTot + recvDc - totAll;
                    if (mSharePref.getBoolean(
                            "receiptset_print_font_size2", false)) {
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                "전미불: ");
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                PrintUtil.NumPad(realidx, 16,
                                        myapp.getWonDecNum()));
                    } else {
                        printWoosimMsgLine(
                                false,
                                false,
                                false,
                                1,
                                1,
                                1,
                                "전미불: "
                                        + PrintUtil.NumPad(realidx, 24,
                                        myapp.getWonDecNum()));
                    }
                    if (mSharePref.getBoolean(
                            "receiptset_print_font_size3", false)) {
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                "현미불: ");
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                PrintUtil.NumPad(curBalnAmt, 16,
                                        myapp.getWonDecNum()));
                    } else {
                        printWoosimMsgLine(
                                false,
                                false,
                                false,
                                1,
                                1,
                                1,
                                "현미불: "
                                        + PrintUtil.NumPad(curBalnAmt, 24,
                                        myapp.getWonDecNum()));
                    }
                }

                // This replaces any earlier stemp2 content, so the memo block starts from the
                // printLine() text.
                stemp2 = "" + printLine();
            }

            // 카드 거래내역
            if (mSharePref.getBoolean("is_use_card_device", false)
                    && mBizMode == 1) {
                getCardTradeInfo();
            }

            // Raw card data is sent only when it has been prepared and isCardList is true.
            if (mCardPaymentByte != null && isCardList == true) {
                woosimSendData(mCardPaymentByte.toByteArray());
                printLine();
            }

            if (mPrintMemoLastIndex >= 0) {
                for (int a = 0; a <= mPrintMemoLastIndex; a++) {
                    // Empty memo slots still produce a blank line, so later memos keep their line
                    // positions.
                    if (TextUtils.isEmpty(mPrintMemos[a])) {
                        stemp2 += "\n";
                    } else {
                        stemp2 += mPrintMemos[a] + "\n";
                    }
                }
                if (mSharePref.getBoolean("memo_print_font_size4", false)) {
                    printWoosimMsgLine(false, false, false, 2, 1, 1, stemp2);
                } else {
                    printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                }
                printLine();
            }

            if (myapp.getUseElectronicSign()
                    && mSharePref.getBoolean(
                    "electronic_sign_use", false)) {
                printWoosimMsgLine(true, false, false, 2, 1, 1,
                        "\n전자서명됨\n");
                printLine();
            }

            if (mSharePref.getBoolean("receiptset_sign", true)) {
                printWoosimMsgLine(true, false, false, 2, 1, 1, "\n서명:\n");
                printLine();
            }

            // 바코드출력
            if (isEmptyList == false
                    && mSharePref.getBoolean("receiptset_barcode", true)) {
                // The slip-number barcode needs items on the slip and a non-empty deal number.
                if (!TextUtils.isEmpty(mDealListNo))
                    woosimPrintBarcode(mDealListNo);
            }

            printWoosimMsgLine(false, false, false, 1, 1, 1, "\n\n");
            return true;
        }
    }

}
