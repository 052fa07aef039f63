package co.briberix.jego3s;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.util.PrintUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Activity for a sale slip. It holds the slip lines, the receipt layout loaded for them and the
 * customer, and prints them through XPDAPrint.
 */
public class SaleEditAct extends Jego3SAppCompatActivity {
    /**
     * Orders items by joined name and spec using a Collator for the default locale, rather than by
     * raw char values. The one Collator is shared by every comparison.
     */
    private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(SaleEditMainItem object1, SaleEditMainItem object2) {
            // 품명_규격을 합친 문자열로 정렬
            return collator.compare(object1.getJoinPNameNorm(),
                    object2.getJoinPNameNorm());
        }
    };
    private MyApp myapp;
    /**
     * 1 means sales and 0 means purchase in every test below; sales is the default.
     */
    private int mBizMode = 1;
    private ArrayList<SaleEditMainItem> mArrList;
    private String[] mPrintMemos;
    /**
     * mPrintFields[z][t] names the field in slot t of item line z. mPrintFieldSizes must have the
     * same shape, because each field reads its width at the same indices.
     */
    private String[][] mPrintFields;
    private int[][] mPrintFieldSizes;
    private String[] mPrintHeader;
    /**
     * Index of the last memo to print; -1 prints none.
     */
    private int mPrintMemoLastIndex;
    private String mDeviceKind;
    private String mDealListNo;
    private LinkedHashMap<String, String> mListItem;
    /**
     * Blank-line counts are kept as text and parsed with Integer.parseInt at print time.
     */
    private String mTopEmptySpace, mBottomEmptySpace;
    private boolean mIsPrintSortTax;
    private SharedPreferences mSharePref;
    private XPDAPrint mXPDAPrint;
    /**
     * compname and getFullAddr are read without checks whenever the customer block prints.
     */
    TblCust mTblCust;
    /**
     * Holds the payment, balance and option values that printXPDA reads.
     */
    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        private double recvTot, recvCash, recvCard, recvBankBook, recvEtc, recvDc;
        double curBalnAmt;
        /**
         * isEmptyList has no initial value and is unboxed in several tests, so it must be set
         * before printXPDA runs.
         */
        Boolean useBaln = true, useRecvList = true, isEmptyList;
        boolean isSeparateMinus;
        String printDateTime;
        private String mTradeDateTime;
        /**
         * Builds the receipt as an ordered map of style-prefixed rows and sends it to the XPDA
         * printer. Sections follow a fixed order: top space, title, dates, own block, customer
         * block, items and totals, payments, balances, card info, memo, signature, deal barcode,
         * bottom space.
         */
        private boolean printXPDA() {
            // These sums run across both tax groups and both passes. sum[2] therefore ends as the
            // net total including returns, and it feeds the net sales line and the earlier
            // balance.
            double[] sum={0,0,0,0,0,0,0};     // 공급금액 [0], 총세액[1],합계[2],할인[3],매출수량[4],면세[5],영세[6]

            int rowSeq = 0;
            double boxqnt=0, piceqnt=0;
            String title = mSharePref.getString("receiptset_title", "영 수 증");
            // Every row is stored under its style prefix plus the current map size. Each put adds
            // one new key, so the suffix grows by one per row and no two rows can share a key. The
            // LinkedHashMap's insertion order is therefore the printed order. A put that reused an
            // existing key would replace that row and shift the numbering of every later row.
            mListItem = new LinkedHashMap<>();

            // 상단 여백
            if (Integer.parseInt(mTopEmptySpace) > 1) {
                // The top-space setting must parse as an int. Only values above 1 add blank rows,
                // so "3" gives three and "1" gives none. A non-numeric value throws
                // NumberFormatException and stops the print.
                for (int i = 0; i < Integer.parseInt(mTopEmptySpace); i++)
                    mListItem.put("Empty" + mListItem.size(), " ");
            }
            mListItem.put("Title" + mListItem.size(), title);          //타이틀 (영수증)
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));   //빈칸

            // 날짜관련 프린트설정
            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                // The trade time is omitted when null; the print time always follows under the
                // same date flag.
                if(mTradeDateTime!=null) mListItem.put("DealDate" + mListItem.size(), "거래일시: " + mTradeDateTime); // 거래일시
                mListItem.put("PrintDate" + mListItem.size(), "발행일시: " + printDateTime);   // 발행일시
            }
            //공급받는자 설정
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                // In purchase mode this device's owner is the receiving party, so its block is
                // headed as receiver; in sales it is the supplier. The same heading flags decide
                // whether the role shows as a heading row here or as a label on the name line
                // below, so the role appears once either way.
                if (mBizMode == 0) {                                                     // 매입 (내 정보가 공급받는자)
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        mListItem.put("From" + mListItem.size(), "공급받는자");
                    }
                } else {                                                                             // 매출
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        mListItem.put("From" + mListItem.size(), "공급자");
                    }
                }
            }
            // 내 정보
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                // This uses the same flag as the heading above, so the heading and the own details
                // show or hide together.
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                String mInfo = "";
                if (mBizMode == 0) {                     // 매입일때 (공급받는자)
                    if (!mSharePref.getBoolean("receiptset_header_support2", true)) {
                        // With the heading row off, the role label moves onto the name line. The
                        // name width shrinks from 32 to 21 here, and to 25 for the shorter
                        // supplier label, so label and name share one line.
                        mInfo += "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n"; //상호
                    } else {
                        mInfo += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n"; //상호
                    }
                    if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
                        mInfo += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";//대표자
                    }
                    if (mSharePref.getBoolean("print_business_number_Cust", true)) {
                        // Business number and phone are padded to 16 each so they share one
                        // 32-column line.
                        mInfo += PrintUtil.KorRPad(myapp.getOfcSn(), 16);//사업자번호
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        mInfo += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
                    }
                } else {                                                                 // 매출
                    if (!mSharePref.getBoolean("receiptset_header_support", true)) {
                        mInfo += "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";//상호
                    } else {
                        mInfo += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";//상호
                    }
                    if (mSharePref.getBoolean("print_ceoName_sup", true)) {
                        mInfo += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";//대표자
                    }
                    if (mSharePref.getBoolean("print_business_number_sup", true)) {
                        mInfo += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        mInfo += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
                    }
                }
                mListItem.put("Body" + mListItem.size(), mInfo);
                // This 10-slot array of nulls only survives when the exception comes before the
                // reassignment below. The isEmpty test skips null slots, so no split rows print in
                // that case.
                String[] mAddress = new String[10];
                try {
                    //자동으로 줄넘겨주는 기능 한글 자르기.
                    int mRow = (int) Math.ceil(myapp.getOfcAddr().length() / 16) + 1;
                    // Gives one row per full 16 characters plus one more. A 40-character address
                    // gets 40/16 = 2 in integer arithmetic, plus 1, so 3 rows.
                    mAddress = new String[mRow];
                    for (int i = 0; i < mAddress.length; i++) {// 초기화
                        mAddress[i] = "";
                    }

                    int mStartRow = 0;
                    for (int i = 0; i < myapp.getOfcAddr().length(); i++) {
                        String mC = myapp.getOfcAddr().substring(i, i + 1);
                        // A character joins the current row while that row is empty or CheckKorean
                        // accepts it; otherwise it opens the next row. If that runs past the last
                        // row, the exception drops into the catch below.
                        if (TextUtils.isEmpty(mAddress[mStartRow]) || myapp.CheckKorean(mAddress[mStartRow], mC))
                            mAddress[mStartRow] += mC;
                        else {

                            mStartRow++;
                            mAddress[mStartRow] += mC;
                        }
                    }
                } catch (Exception e) {
                    // Fallback for any failure while splitting: the whole address is printed as
                    // one row padded to 32.
                    String mAddr = PrintUtil.KorLeft(myapp.getOfcAddr(), 32);
                    if (!TextUtils.isEmpty(mAddr))
                        mAddr = mAddr + "\n";
                    mListItem.put("Body" + mListItem.size(), mAddr);
                }
                if (mBizMode == 0) { //매입일때 (공급받는자)
                    // Own address rows print under the address flag of the role this device has:
                    // receiver for purchases, supplier for sales.
                    if (mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < mAddress.length; i++) {
                            if (!TextUtils.isEmpty(mAddress[i])) {
                                String mAddr = PrintUtil.KorLeft(mAddress[i], 32);
                                mListItem.put("Body" + mListItem.size(), mAddr);
                            }
                        }
                    }
                } else {                                    // 매출
                    if (mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < mAddress.length; i++) {
                            if (!TextUtils.isEmpty(mAddress[i])) {
                                String mAddr = PrintUtil.KorLeft(mAddress[i], 32);
                                mListItem.put("Body" + mListItem.size(), mAddr);
                            }
                        }
                    }
                }
                if (mBizMode == 0) {                           // 매입일때 (공급받는자)
                    if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
                        // The staff name and mobile each take 16 columns of one 32-column row.
                        String prtChargeInfo = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                                PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), prtChargeInfo);
                    }
                } else {                                    // 매출
                    if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                        String prtChargeInfo = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                                PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), prtChargeInfo);
                    }
                }
            }

            //거래처 정보
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                // Here the roles swap: in sales the customer receives, and in purchases the
                // customer supplies.
                if (mBizMode == 1) {   // 매출 (거래처가 공급받는자)
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("To" + mListItem.size(), "공급받는자");
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                } else {                                     // 매입
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Sender" + mListItem.size(), "공  급  자");
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                }
                String mInfo;
                String mMobile;
                // A missing mobile becomes an empty string, so the M: field prints blank instead
                // of the text "null".
                if (mTblCust.mobile == null) {
                    mMobile = "";
                } else {
                    mMobile = mTblCust.mobile;
                }
                // compname is used without a null check, so the customer record must carry a name
                // when this block prints. The four-backslash literal is the regex for one
                // backslash.
                String mCompName = mTblCust.compname.replaceAll("\\\\", "￦"); //역슬래시를 ￦로 바꿈
                mCompName = myapp.ChangeCharBixolon(mDeviceKind, mCompName);
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mInfo = PrintUtil.KorLeft(mCompName, 32) + "\n";
                    } else {
                        if (mBizMode == 1) {
                            mInfo = "공급받는자:" + PrintUtil.KorLeft(mCompName, 21) + "\n";
                        } else {
                            mInfo = "공급자:" + PrintUtil.KorLeft(mCompName, 25) + "\n";
                        }
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mInfo = PrintUtil.KorLeft(mCompName, 32) + "\n";
                    } else {
                        if (mBizMode == 1) {
                            mInfo = "공급받는자:" + PrintUtil.KorLeft(mCompName, 21) + "\n";
                        } else {
                            mInfo = "공급자:" + PrintUtil.KorLeft(mCompName, 25) + "\n";
                        }
                    }
                }
                if (mBizMode == 1) {
                    if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
                        mInfo += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);
                    }
                    // The same telephone preference controls both the T: field here and the M:
                    // field below. Chief name with phone, and business number with mobile, each
                    // pair up as 16 plus 16 columns on one line.
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        mInfo += PrintUtil.KorLPad(" T:" + mTblCust.telno, 16);
                    }
                    if (mSharePref.getBoolean("print_business_number_Cust", true)) {
                        mInfo += PrintUtil.KorRPad(mTblCust.compsn, 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        mInfo += PrintUtil.KorLeft(" M:" + mMobile, 16) + "\n";
                    }
                } else {
                    if (mSharePref.getBoolean("print_ceoName_sup", true)) {
                        mInfo += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        mInfo += PrintUtil.KorLPad(" T:" + mTblCust.telno, 16);
                    }
                    if (mSharePref.getBoolean("print_business_number_sup", true)) {
                        mInfo += PrintUtil.KorRPad(mTblCust.compsn, 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        mInfo += PrintUtil.KorLeft(" M:" + mMobile, 16) + "\n";
                    }
                }
                mListItem.put("Body" + mListItem.size(), mInfo);

                // The customer address is split the same way as the own address, with the same
                // single-row fallback.
                String[] mAddress = new String[10];
                try {
                    //자동으로 줄넘겨주는 기능 한글 자르기.
                    int mRow = (int) Math.ceil(mTblCust.getFullAddr().length() / 16) + 1;
                    mAddress = new String[mRow];
                    for (int i = 0; i < mAddress.length; i++) {// 초기화
                        mAddress[i] = "";
                    }

                    int mStartRow = 0;
                    for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
                        String mC = mTblCust.getFullAddr().substring(i, i + 1);
                        if (TextUtils.isEmpty(mAddress[mStartRow]) || myapp.CheckKorean(mAddress[mStartRow], mC))
                            mAddress[mStartRow] += mC;
                        else {

                            mStartRow++;
                            mAddress[mStartRow] += mC;
                        }
                    }
                } catch (Exception e) {
                    String mAddr = PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
                    if (!TextUtils.isEmpty(mAddr))
                        mAddr = mAddr + "\n";
                    mListItem.put("Body" + mListItem.size(), mAddr);
                }
                // Customer address rows print under the address flag of the customer's role:
                // receiver in sales, supplier in purchases.
                if (mBizMode == 1) { //매출일때 (공급받는자)
                    if (mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < mAddress.length; i++) {
                            if (!TextUtils.isEmpty(mAddress[i])) {
                                String mAddr = PrintUtil.KorLeft(mAddress[i], 32);
                                mListItem.put("Body" + mListItem.size(), mAddr);
                            }
                        }
                    }
                } else {                                    // 매입
                    if (mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < mAddress.length; i++) {
                            if (!TextUtils.isEmpty(mAddress[i])) {
                                String mAddr = PrintUtil.KorLeft(mAddress[i], 32);
                                mListItem.put("Body" + mListItem.size(), mAddr);
                            }
                        }
                    }
                }
            }
            // 메인 품목 내역리스트
            if(!isEmptyList) {
                // For an empty list the whole items, totals and summary section is skipped,
                // leaving every sum at zero.
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                if (mSharePref.getBoolean("receiptset_header", true)) {
                    for(int i = 0; i < mPrintHeader.length; i++) {
                        if (!TextUtils.isEmpty(mPrintHeader[i])) {
                            // In purchase mode without the (GV)BuyPriceShow right, the price,
                            // discount and amount column titles are blanked. This rewrites
                            // mPrintHeader itself, so the blanked titles stay for any later print
                            // from the same activity.
                            if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow",0)) {
                                if (mPrintHeader[i].contains("단가")) mPrintHeader[i] = mPrintHeader[i].replaceAll("단가", "  ");
                                if (mPrintHeader[i].contains("할인")) mPrintHeader[i] = mPrintHeader[i].replaceAll("할인", "  ");
                                if (mPrintHeader[i].contains("금액")) mPrintHeader[i] = mPrintHeader[i].replaceAll("금액", "  ");
                            }
                            mListItem.put("GridHeader" + mListItem.size(), mPrintHeader[i]);
                        }
                    }
                    // This heading matches the extra code2 row printed under each item when the
                    // same preference is on.
                    if (mSharePref.getBoolean("receiptset_code2", false)) { mListItem.put("GridHeader"+ mListItem.size(), "관리코드");}
                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }
                // 매출반품 체크 (마이너스데이터와 플러스데이터 인쇄)
                int separateCount = 0;
                // separateCount counts return lines, meaning those with slip_type 10 or a negative
                // quantity. A value of -1 means the minus split is off. useSeparate turns on only
                // when at least one such line exists, and that is what adds the second pass of the
                // loop below.
                boolean useSeparate = false;
                if (isSeparateMinus){
                    for (int i = 0; i < mArrList.size(); i++) {
                        if (mArrList.get(i).slip_type == 10 || mArrList.get(i).qnt < 0) {
                            separateCount++;
                            useSeparate=true;
                        }
                    }
                } else {
                    separateCount = -1;
                }
                // tax_type 1 goes to the taxable group. Every other type, tax-free 0 and
                // zero-rated 2 alike, lands in the second group, which is printed under the
                // tax-free heading.
                ArrayList<SaleEditMainItem> mListFirstTax =new ArrayList<>();
                ArrayList<SaleEditMainItem> mListSecondTax =new ArrayList<>();
                //과세 품목과 그 외 품목으로 분류
                for(int i=0;i<mArrList.size();i++){
                    if(mArrList.get(i).tax_type==1) mListFirstTax.add(mArrList.get(i));
                    else mListSecondTax.add(mArrList.get(i));
                }
                double keepSaleTot=0,keepRtnTot=0,mSaleTot=0;
                // Runs once when there are no return lines and twice when there are. Pass 0 prints
                // the normal lines and pass 1 prints the return lines under their own heading.
                for (int k = 0; k <= (useSeparate ? 1 : 0); k++) {              //첫 번째는 일반 품목, 그다음은 반품 품목
                    // The taxable and tax-free grouping is applied only in the first pass. The
                    // returns pass always goes through the ungrouped branch below.
                    if(mIsPrintSortTax &&k==0){                         //과세/면세 구분 인쇄
                        for(int p=0;p<2;p++){
                            ArrayList<SaleEditMainItem> mList;
                            if(p==0){
                                // Items keep slip order unless sorting by name is on.
                                if(mSharePref.getBoolean("receiptset_sort_pname", false)==false){
                                    mList=mListFirstTax;
                                }else
                                    mList=sortMainList_Tax(SaleEditAct.myComparator_pname,false,mListFirstTax);
                            }else{
                                if(mSharePref.getBoolean("receiptset_sort_pname", false)==true) {    //품명 정렬이면 정렬된 목록, 아니면 기존 목록
                                    mList=sortMainList_Tax(SaleEditAct.myComparator_pname,false,mListSecondTax);
                                }else
                                    mList=mListSecondTax;
                            }
                            // Group headings: taxable first, then a rule and the tax-free heading
                            // before the second group.
                            if(p==0) mListItem.put("From" + mListItem.size(), "과세상품");
                            else mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            if(p==0) mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            if(p==1){
                                mListItem.put("From" + mListItem.size(), "면세상품");
                                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            }
                            double mTmpSum4=0;
                            // Numbering restarts at 1 in each tax group.
                            rowSeq = 0;
                            for (int i = 0; i < mList.size(); i++) {
                                if (useSeparate) {
                                    if (k == 0) {
                                        if (mList.get(i).slip_type == 10 || mList.get(i).qnt < 0) continue;
                                    } else if (k == 1) {
                                        if (mList.get(i).qnt > 0) continue;
                                    }
                                }
                                if(isSeparateMinus) {
                                    double itemQnt = mList.get(i).qnt;
                                }
                                rowSeq++;
                                sum[0] += mList.get(i).amt;
                                sum[1] += mList.get(i).tax;
                                sum[2] += mList.get(i).total;
                                sum[3] += mList.get(i).dc;
                                sum[4] += mList.get(i).qnt;
                                boxqnt+=mList.get(i).boxqnt;
                                piceqnt+=mList.get(i).piceqnt;
                                if(mList.get(i).tax_type==0)sum[5]+=mList.get(i).total;
                                else if(mList.get(i).tax_type==2)sum[6]+=mList.get(i).total;
                                // mTmpSum4 sums the taxable totals of this group only and feeds
                                // the taxable subtotal. The tax-free subtotal prints the running
                                // sum[5] instead, which holds tax_type 0 totals only.
                                if(mList.get(i).tax_type==1) mTmpSum4+= mList.get(i).total;
                                mSaleTot+=mList.get(i).total;

                                for (int z = 0; z < mPrintFields.length; z++) {
                                    // Each print line z has its own on/off key; for z 0 the key is
                                    // "receiptset_line1_use".
                                    if (mSharePref.getBoolean("receiptset_line" + (z + 1) + "_use", true)) {
                                        String mTmp = "";
                                        for (int t = 0; t < mPrintFields[z].length; t++) {
                                            // A null or "none" slot is skipped. Every slot after
                                            // the first is preceded by one space as a column gap.
                                            if (mPrintFields[z][t] != null && !mPrintFields[z][t].equals("none")) {
                                                if (t > 0)
                                                    mTmp += " ";
                                                if (mPrintFields[z][t].equals("seq")) {
                                                    // The sequence number is zero-padded to the field
                                                    // width, so width 3 and row 7 print "007".
                                                    mTmp += String.format("%0" + String.valueOf(mPrintFieldSizes[z][t]) + "d", rowSeq);
                                                } else if (mPrintFields[z][t].equals("pnamepnorm")) {
                                                    // The tax marker is written onto the shared item
                                                    // itself: "*" for tax_type 0 and "@" for tax_type 2.
                                                    // It is stripped again with substring(1) right after
                                                    // the cell is formatted. The add and the strip must
                                                    // stay paired under the same preference and tax_type
                                                    // tests, or the marker piles up on prodName across
                                                    // fields, rows and later prints. For example,
                                                    // "Apple" becomes "*Apple" for this cell only and is
                                                    // "Apple" again afterwards.
                                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false)){
                                                        if (mList.get(i).tax_type == 0) {
                                                            mList.get(i).prodName = "*" + mList.get(i).prodName;
                                                        } else if (mList.get(i).tax_type == 2) {
                                                            mList.get(i).prodName = "@" + mList.get(i).prodName;
                                                        }
                                                    }
                                                    String value = BizRule.joinPNameNorm(mList.get(i).prodName, mList.get(i).prodNorm);
                                                    value=value.replaceAll("\\\\","￦");
                                                    mTmp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, value), mPrintFieldSizes[z][t]);
                                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                        if (mList.get(i).tax_type == 0) {
                                                            mList.get(i).prodName = mList.get(i).prodName.substring(1);
                                                        } else if (mList.get(i).tax_type == 2) {
                                                            mList.get(i).prodName = mList.get(i).prodName.substring(1);
                                                        }
                                                    }
                                                } else if (mPrintFields[z][t].equals("price")) {
                                                    if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)){
                                                        // A hidden price is replaced by as many spaces as
                                                        // the field width, so the columns after it stay
                                                        // aligned.
                                                        for(int sp=0;sp<mPrintFieldSizes[z][t];sp++) mTmp+=" ";
                                                    } else
                                                    mTmp += PrintUtil.NumPad(mList.get(i).price, mPrintFieldSizes[z][t], myapp.getPriDecNum());
                                                } else if (mPrintFields[z][t].equals("pce_bcode1")) {
                                                    mTmp += PrintUtil.KorRPad(mList.get(i).barCode, mPrintFieldSizes[z][t]);
                                                } else if (mPrintFields[z][t].equals("qnt")) {
                                                    mTmp += PrintUtil.NumPad(mList.get(i).qnt, mPrintFieldSizes[z][t], myapp.getQntDecNum());
                                                } else if (mPrintFields[z][t].equals("total")) {
                                                    if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)){
                                                        for(int sp=0;sp<mPrintFieldSizes[z][t];sp++) mTmp+=" ";
                                                    } else
                                                    mTmp += PrintUtil.NumPad(mList.get(i).total, mPrintFieldSizes[z][t], myapp.getWonDecNum());
                                                } else if (mPrintFields[z][t].equals("box")) {
                                                    // Box count and discount always print with zero
                                                    // decimals. Quantity, price and amount use the app's
                                                    // own decimal settings.
                                                    mTmp += PrintUtil.NumPad(mList.get(i).boxqnt, mPrintFieldSizes[z][t], 0);
                                                } else if (mPrintFields[z][t].equals("dc")) {
                                                    mTmp += PrintUtil.NumPad(mList.get(i).dc, mPrintFieldSizes[z][t], 0);
                                                } else if (mPrintFields[z][t].equals("prnbigo")) {
                                                    mTmp += PrintUtil.KorRPad(mList.get(i).bigo, mPrintFieldSizes[z][t]);
                                                } else if (mPrintFields[z][t].equals("pname")) {
                                                    // Same paired add and strip of the tax marker as in
                                                    // the name-and-spec field above.
                                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false)){
                                                        if (mList.get(i).tax_type == 0) {
                                                            mList.get(i).prodName = "*" + mList.get(i).prodName;
                                                        }else if (mList.get(i).tax_type == 2) {
                                                            mList.get(i).prodName = "@" + mList.get(i).prodName;
                                                        }
                                                    }
                                                    mTmp+=PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mList.get(i).prodName), mPrintFieldSizes[z][t]);
                                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                        if (mList.get(i).tax_type == 0)
                                                            mList.get(i).prodName = mList.get(i).prodName.substring(1);
                                                        else if (mList.get(i).tax_type == 2)
                                                            mList.get(i).prodName = mList.get(i).prodName.substring(1);
                                                    }
                                                } else if (mPrintFields[z][t].equals("pnorm")) {
                                                    mTmp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mList.get(i).prodNorm), mPrintFieldSizes[z][t]);
                                                } else if (mPrintFields[z][t].equals("boxpieceqnt")) {
                                                    String value = BizRule.joinBoxPieceQnt(mList.get(i).boxqnt, mList.get(i).piceqnt, mList.get(i).qnt);
                                                    mTmp += PrintUtil.KorRPad(value, mPrintFieldSizes[z][t]);
                                                }
                                            }
                                        }
                                        // A print line whose slots were all skipped adds no row.
                                        if (!mTmp.equals(""))
                                            mListItem.put("Goods" + mListItem.size(), mTmp);
                                    }
                                }

                                // code2 gets its own row only when it is non-empty.
                                if (mSharePref.getBoolean("receiptset_code2", false) && mList.get(i).code2 != null && !mList.get(i).code2.equals(""))
                                    mListItem.put("Goods" + mListItem.size(), mList.get(i).code2);
                                // 상품 바코드
                                if (!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode",true)&&!TextUtils.isEmpty(mList.get(i).barCode)) {
                                    if(!TextUtils.isEmpty(mList.get(i).barCode)) {
                                        Bitmap mBarCode = null;
                                        try {
                                            // The item barcode is drawn at 350 by 50. When
                                            // encoding throws, the bitmap stays null and neither
                                            // the image nor its spacing rows are added.
                                            mBarCode = mXPDAPrint.encodeAsBitmap(mList.get(i).barCode, BarcodeFormat.CODE_128, 350, 50);
                                        } catch (WriterException e) {
                                            e.printStackTrace();
                                        }
                                        if (mBarCode != null) {
                                            mListItem.put("Empty_small" + mListItem.size(), " ");

                                            // The image is written to the app's external files
                                            // directory. The map holds only the file name,
                                            // starting with "/", and that name carries the item's
                                            // index in the list being printed.
                                            String value="/Barcode_"+i+".jpg";
                                            SaveBitmapToFileCache(mBarCode, getExternalFilesDir(null).toString(), value);
                                            mListItem.put("BarCode_Left" +   mListItem.size(), value);
                                            mListItem.put("Empty_small" + mListItem.size(), " ");
                                        }
                                    }
                                }
                                if (mSharePref.getBoolean("receiptset_separate_line", false)) {
                                    // No separator follows the item at the last index of mArrList.
                                    if (i < mArrList.size() - 1)
                                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                                }
                            } //루프 아이템수만큼 ...과세 면세 나눠서
                            if(p==0) {
                                String value = "과세합계: " + PrintUtil.NumPad(mTmpSum4, 22, myapp.getWonDecNum());
                                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                                mListItem.put("body" + mListItem.size(), value);
                            }else{
                                String value = "면세합계: " + PrintUtil.NumPad(sum[5], 22, myapp.getWonDecNum());
                                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                                mListItem.put("body" + mListItem.size(), value);
                            }
                        }
                        }else {                           //과세 면세 구분 없이 인쇄
                        for (int i = 0; i < mArrList.size(); i++) {
                            if (useSeparate) {
                                if (k == 0) {
                                    if (mArrList.get(i).slip_type == 10 || mArrList.get(i).qnt < 0) continue;
                                } else if (k == 1) {
                                    if (mArrList.get(i).qnt > 0) continue;
                                }
                            }
                            if(isSeparateMinus) {
                                double itemQnt = mArrList.get(i).qnt;
                            }

                            rowSeq++;
                            sum[0] += mArrList.get(i).amt;
                            sum[1] += mArrList.get(i).tax;
                            sum[2] += mArrList.get(i).total;
                            sum[3] += mArrList.get(i).dc;
                            sum[4] += mArrList.get(i).qnt;
                            boxqnt+=mArrList.get(i).boxqnt;
                            piceqnt+=mArrList.get(i).piceqnt;
                            if(mArrList.get(i).tax_type==0)sum[5]+=mArrList.get(i).total;
                            else if(mArrList.get(i).tax_type==2)sum[6]+=mArrList.get(i).total;
                            mSaleTot+=mArrList.get(i).total;

                            for (int z = 0; z < mPrintFields.length; z++) {
                                if (mSharePref.getBoolean("receiptset_line" + (z + 1) + "_use", true)) {
                                    String mTmp = "";
                                    for (int t = 0; t < mPrintFields[z].length; t++) {
                                        if (mPrintFields[z][t] != null && !mPrintFields[z][t].equals("none")) {
                                            if (t > 0)
                                                mTmp += " ";
                                            if (mPrintFields[z][t].equals("seq")) {
                                                mTmp += String.format("%0" + String.valueOf(mPrintFieldSizes[z][t]) + "d", rowSeq);
                                            } else if (mPrintFields[z][t].equals("pnamepnorm")) {
                                                // Same paired add and strip of the tax marker as in
                                                // the grouped branch; the item in mArrList is
                                                // modified in place.
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)){
                                                    if (mArrList.get(i).tax_type == 0) {
                                                        mArrList.get(i).prodName = "*" + mArrList.get(i).prodName;
                                                    } else if (mArrList.get(i).tax_type == 2) {
                                                        mArrList.get(i).prodName = "@" + mArrList.get(i).prodName;
                                                    }
                                                }
                                                String value = BizRule.joinPNameNorm(mArrList.get(i).prodName, mArrList.get(i).prodNorm);
                                                value=value.replaceAll("\\\\","￦");
                                                mTmp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, value), mPrintFieldSizes[z][t]);
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (mArrList.get(i).tax_type == 0) {
                                                        mArrList.get(i).prodName = mArrList.get(i).prodName.substring(1);
                                                    } else if (mArrList.get(i).tax_type == 2) {
                                                        mArrList.get(i).prodName = mArrList.get(i).prodName.substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[z][t].equals("price")) {
                                                if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)){
                                                       for(int p=0;p<mPrintFieldSizes[z][t];p++)  mTmp+=" ";
                                                } else
                                                    mTmp += PrintUtil.NumPad(mArrList.get(i).price, mPrintFieldSizes[z][t], myapp.getPriDecNum());
                                            } else if (mPrintFields[z][t].equals("pce_bcode1")) {
                                                mTmp += PrintUtil.KorRPad(mArrList.get(i).barCode, mPrintFieldSizes[z][t]);
                                            } else if (mPrintFields[z][t].equals("qnt")) {
                                                mTmp += PrintUtil.NumPad(mArrList.get(i).qnt, mPrintFieldSizes[z][t], myapp.getQntDecNum());
                                            } else if (mPrintFields[z][t].equals("total")) {
                                                if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)){
                                                    for(int p=0;p<mPrintFieldSizes[z][t];p++) mTmp+=" ";
                                                } else
                                                    mTmp += PrintUtil.NumPad(mArrList.get(i).total, mPrintFieldSizes[z][t], myapp.getWonDecNum());
                                            } else if (mPrintFields[z][t].equals("box")) {
                                                mTmp += PrintUtil.NumPad(mArrList.get(i).boxqnt, mPrintFieldSizes[z][t], 0);
                                            } else if (mPrintFields[z][t].equals("dc")) {
                                                mTmp += PrintUtil.NumPad(mArrList.get(i).dc, mPrintFieldSizes[z][t], 0);
                                            } else if (mPrintFields[z][t].equals("prnbigo")) {
                                                mTmp += PrintUtil.KorRPad(mArrList.get(i).bigo, mPrintFieldSizes[z][t]);
                                            } else if (mPrintFields[z][t].equals("pname")) {
                                                // Same paired add and strip of the tax marker; the
                                                // prefix must not outlive this cell.
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (mArrList.get(i).tax_type == 0) {
                                                        mArrList.get(i).prodName = "*" + mArrList.get(i).prodName;
                                                    } else if (mArrList.get(i).tax_type == 2) {
                                                        mArrList.get(i).prodName = "@" + mArrList.get(i).prodName;
                                                    }
                                                }
                                                mTmp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mArrList.get(i).prodName), mPrintFieldSizes[z][t]);
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (mArrList.get(i).tax_type == 0) {
                                                        mArrList.get(i).prodName = mArrList.get(i).prodName.substring(1);
                                                    } else if (mArrList.get(i).tax_type == 2) {
                                                        mArrList.get(i).prodName = mArrList.get(i).prodName.substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[z][t].equals("pnorm")) {
                                                mTmp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mArrList.get(i).prodNorm), mPrintFieldSizes[z][t]);
                                            } else if (mPrintFields[z][t].equals("boxpieceqnt")) {
                                                String value = BizRule.joinBoxPieceQnt(mArrList.get(i).boxqnt, mArrList.get(i).piceqnt, mArrList.get(i).qnt);
                                                mTmp += PrintUtil.KorRPad(value, mPrintFieldSizes[z][t]);
                                            }
                                        }
                                    }
                                    if (!mTmp.equals(""))
                                        mListItem.put("Goods" + mListItem.size(), mTmp);
                                }
                            }

                            if (mSharePref.getBoolean("receiptset_code2", false) && mArrList.get(i).code2 != null && !mArrList.get(i).code2.equals(""))
                                mListItem.put("Goods" + mListItem.size(), mArrList.get(i).code2);
                            // 상품 바코드
                            if (!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode",true)&&!TextUtils.isEmpty(mArrList.get(i).barCode)) {
                                if(!TextUtils.isEmpty(mArrList.get(i).barCode)) {
                                    Bitmap mBarCode = null;
                                    try {
                                        mBarCode = mXPDAPrint.encodeAsBitmap(mArrList.get(i).barCode, BarcodeFormat.CODE_128, 350, 50);
                                    } catch (WriterException e) {
                                        e.printStackTrace();
                                    }
                                    if (mBarCode != null) {
                                        mListItem.put("Empty_small" + mListItem.size(), " ");

                                        String value="/Barcode_"+i+".jpg";

                                        SaveBitmapToFileCache(mBarCode, getExternalFilesDir(null).toString(), value);
                                        mListItem.put("BarCode_Left" +   mListItem.size(), value);
                                        mListItem.put("Empty_small" + mListItem.size(), " ");
                                    }
                                }
                            }
                            if (mSharePref.getBoolean("receiptset_separate_line", false)) {
                                if (i < mArrList.size() - 1)
                                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            }
                        }
                    }

                    // 일반/반품 구간별 소계
                    if(k==0) keepSaleTot=mSaleTot;
                    // keepSaleTot has just been taken from the first pass in every case. Example:
                    // lines of 10,000 and 5,000 plus a return of -3,000 give 15,000 sold, -3,000
                    // returned, and a sum[2] of 12,000 as net sales.
                    if(useSeparate){
                        // A pass whose totals net to zero prints no subtotal block.
                        if(mSaleTot!=0){
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            mListItem.put("Body" + mListItem.size(), mXPDAPrint.AddEnterInXPDA("소    계: " + PrintUtil.NumPad(mSaleTot, 22, myapp.getWonDecNum())));
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        }
                        // keepRtnTot is only set when a second, returns-only pass runs; otherwise
                        // it stays 0 on the summary.
                        if(k==1) keepRtnTot=mSaleTot;
                        // After the normal lines, two rules and a returns title open the returns
                        // section. This is only reached when useSeparate is on, so the second pass
                        // always follows.
                        if(k==0){
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            mListItem.put("Title" + mListItem.size(), "반품내역");
                            mListItem.put("Empty" + mListItem.size(), " ");
                        }
                        // Resetting here makes mSaleTot the subtotal of this pass alone and
                        // restarts numbering for the returns list. Without separation nothing is
                        // reset, because only one pass runs.
                        mSaleTot=0;
                        rowSeq=0;
                    }
                }
                if(!"".equals("")) mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

                if(isSeparateMinus){
                    // With receiptset_sales_return off, the sold, returned and net summary prints
                    // whenever the minus split is on. With it on, the summary prints only when
                    // return lines were found.
                    if(mSharePref.getBoolean("receiptset_sales_return", false)== false) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        // Summary amounts print with zero decimals, unlike the won-decimal totals
                        // further down.
                        String value1 = "총매출액: " + PrintUtil.NumPad(keepSaleTot, 22,0) + "\n";
                        value1 += "반 품 액: " + PrintUtil.NumPad(keepRtnTot, 22,0) + "\n";
                        value1+="순매출액: "+PrintUtil.NumPad(sum[2],22,0);
                        mListItem.put("Body" + mListItem.size(), value1);
                    }else{
                        if(separateCount > 0){
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            String value1 = "총매출액: " + PrintUtil.NumPad(keepSaleTot, 22,0) + "\n";
                            value1 += "반 품 액: " + PrintUtil.NumPad(keepRtnTot, 22,0) + "\n";
                            value1+="순매출액: "+PrintUtil.NumPad(sum[2],22,0);
                            mListItem.put("Body" + mListItem.size(), value1);
                        }
                    }
                    // A rule closes the summary only when the quantity block is off, because that
                    // block draws its own closing rule.
                    if(mSharePref.getBoolean("receiptset_qnt", false)== false) mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }else  mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                if(mSharePref.getBoolean("receiptset_qnt",false)){
                    if(myapp.getManageMentBox()){
                        //수량에 BOX,PCS,낱개 붙임
                        String value = myapp.getQntFormat(boxqnt)+"/"+myapp.getQntFormat(piceqnt)+"/("+myapp.getQntFormat(sum[4])+")";
                        String value2 = "총 수 량: "+value;
                        String value3 = PrintUtil.KorLeft(value2, 32)+"\n";
                        mListItem.put("Body" + mListItem.size(), value3);
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }else{
                        String value = "총 수 량: " + PrintUtil.NumPad(sum[4], 22, 0);
                        mListItem.put("Body" + mListItem.size(), value);
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                }
                // Totals are hidden for purchases unless the user may see buy prices, matching the
                // blanked price columns above.
                if(mBizMode != 0 || myapp.newAuthz.GetValue("(GV)BuyPriceShow",0)) {
                    if (mSharePref.getBoolean("receiptset_separate_taxation",false)) { //과세 면세 구분
                        if (sum[5] != 0) {
                            String value = "(*)면세물품: " + PrintUtil.NumPad(sum[5], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                        if (sum[6] != 0) {
                            String value = "(@)영세물품: " + PrintUtil.NumPad(sum[6], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                        if (mSharePref.getBoolean("receiptset_supplyprice_taxation",false)) {
                            // Taxable goods are the supply total less the tax-free and zero-rated
                            // totals. A supply of 30,000 with 10,000 tax-free and nothing
                            // zero-rated prints 20,000.
                            String value = "과세물품: " + PrintUtil.NumPad(sum[0]-sum[5]-sum[6], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                            String value1 = "부 가 세: " + PrintUtil.NumPad(sum[1], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value1);
                        }
                        if (sum[3] != 0) {
                            if (mSharePref.getBoolean("receiptset_dc",false)&& mSharePref.getBoolean("receiptset_supplyprice_taxation",false)) {
                                String value3 = "할인금액: " + PrintUtil.NumPad(sum[3], 19, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), value3);
                            } else {
                                String value = "할인금액: " + PrintUtil.NumPad(sum[3], 19, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), value);
                            }
                        }
                    }else{  //설정에 따라 공급가, 부가세, 할인 표시
                        if(mSharePref.getBoolean("receiptset_supplyprice_taxation",false)) {
                            String value = "공급가액: " + PrintUtil.NumPad(sum[0], 22, myapp.getWonDecNum());
                           mListItem.put("Body" + mListItem.size(), value);
                            String value1 = "부 가 세: " + PrintUtil.NumPad(sum[1], 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value1);
                        }
                        if (sum[3] != 0) {
                            if (mSharePref.getBoolean("receiptset_dc",false)&& mSharePref.getBoolean("receiptset_supplyprice_taxation",false)) {
                                String value3 = "할인금액: " + PrintUtil.NumPad(sum[3], 22, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), value3);
                            } else {
                                String value = "할인금액: " + PrintUtil.NumPad(sum[3], 22, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), value);
                            }
                        }
                    }
                        // The large-font total pads to 11 instead of 24. The large-font rows below
                        // likewise use 16 where the normal rows use 21 to 24.
                        if (mSharePref.getBoolean("receiptset_print_font_size1",true)) {
                            String mVValue1 = "합계:" + PrintUtil.NumPad(sum[2], 11, myapp.getWonDecNum());
                            mListItem.put("TTotal_Big" + mListItem.size(), mVValue1); //합계글자
                        } else {
                            String mVValue1 = "합계:" + PrintUtil.NumPad(sum[2], 24, myapp.getWonDecNum());
                            mListItem.put("TTotal" + mListItem.size(), mVValue1); //합계글자
                        }
                }
            }
            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

            if (useRecvList) {
                if (mBizMode == 1)
                {//매출  결제수단 in
                    // The discount and each payment method print only when positive, while the
                    // total prints even when it is 0. Sales use the incoming-payment labels and
                    // purchases the outgoing ones.
                    if (recvDc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "입금할인: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
                        }else{
                            String value = "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    // In large font the label and the amount go on separate rows.
                    if (mSharePref.getBoolean("money_print_font_size5", false)){
                        mListItem.put("Body_Big" + mListItem.size(), "입금총액: ");
                        mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
                    }else {
                        //입금총액 추가
                        String value = "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), value);
                    }
                    if (recvCash > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "현금입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (recvCard > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "카드입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (recvBankBook > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "통장입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "통장입금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (recvEtc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "기타입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                } else {  //매입  결제수단 out
                    if (recvDc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "출금할인: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (mSharePref.getBoolean("money_print_font_size5", false)){
                        mListItem.put("Body_Big" + mListItem.size(), "출금총액: ");
                        mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
                    }else {
                        String value = "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), value);
                    }
                    if (recvCash > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "현금출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
                        }else{
                            String value = "현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), value);
                            }
                        }
                    if (recvCard > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "카드출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (recvBankBook > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "통장출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "통장출금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (recvEtc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "기타출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                }
            }
            // 전 잔액 = 현 잔액 + 입출금총액 + 할인 - 합계
            if (useBaln) {
                // Works the earlier balance back from the current one: the receipt total was added
                // to it, and the payment and its discount were taken off. Example: a current
                // balance of 50,000, a payment of 30,000, no discount and a receipt total of
                // 20,000 give an earlier balance of 60,000. With an empty item list sum[2] stays
                // 0, so only the payment is undone.
                double oldBaln = curBalnAmt + recvTot + recvDc - sum[2];
                if(mBizMode==1){
                    if(mSharePref.getBoolean("receiptset_print_font_size2",false)){
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(oldBaln, 16, myapp.getWonDecNum()));
                    }else {
                        String mStrData = "전미수: " + PrintUtil.NumPad(oldBaln, 24, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), mStrData);
                    }
                    if(mSharePref.getBoolean("receiptset_print_font_size3",false)){
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    }else {
                        String mStrData = "현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), mStrData);
                    }
                } else {
                    if(mSharePref.getBoolean("receiptset_print_font_size2",false)){
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(oldBaln, 16, myapp.getWonDecNum()));
                    }else {
                        String mStrData = "전미불: " + PrintUtil.NumPad(oldBaln, 24, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), mStrData);
                    }
                    if(mSharePref.getBoolean("receiptset_print_font_size3",false)){
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    }else {
                        String mStrData = "현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), mStrData);
                    }
                }
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            }
            // 카드옵션
            if(mSharePref.getBoolean("is_use_card_device",false)){
                // Card transaction details are added only for sales.
                if(mBizMode ==1)     // 매출
                getCardTradeInfo();
            }
            // 메모추가
            if (mPrintMemoLastIndex >= 0) {
                String mMemoData = "";
                // Memo slots 0 through mPrintMemoLastIndex print in order. An empty slot still
                // gives a blank line so later memos keep their position. An index at or past
                // mPrintMemos.length throws.
                for (int i = 0; i <= mPrintMemoLastIndex; i++) {
                    if (TextUtils.isEmpty(mPrintMemos[i])) { mMemoData += "\n"; }
                    else { mMemoData += mPrintMemos[i] + "\n"; }
                }
                if(mSharePref.getBoolean("memo_print_font_size4",false)) {
                    mListItem.put("Body_Memo" + mListItem.size(), mMemoData);
                }else
                    mListItem.put("Body" + mListItem.size(), mMemoData);
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            }
            // 전자 or 일반 서명
            if(myapp.getUseElectronicSign() && mSharePref.getBoolean("electronic_sign_use",false)){
                // An electronic signature, when both the app and the preference allow it, replaces
                // the blank signature area.
                mListItem.put("Sign_Small"+mListItem.size(),"전자서명됨");
                mListItem.put("Empty_Sign"+mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            }else {
                if (mSharePref.getBoolean("receiptset_sign", true)) {    //서명표시 보여주기
                    mListItem.put("Sign_Small" + mListItem.size(), "서명:");
                    mListItem.put("Empty_Sign" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));    //서명빈칸추가
                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }
            }
            //거래번호 바코드 인쇄
            if (!isEmptyList && mSharePref.getBoolean("receiptset_barcode", true) && !TextUtils.isEmpty(mDealListNo) && !mDealListNo.equals("null")) {
                // The deal-number barcode is skipped for an empty list, an empty number, or the
                // literal text "null". It is drawn at 250 by 100 and stored as /Barcode.jpg.
                Bitmap mBarCode = null;
                try {
                    mBarCode = mXPDAPrint.encodeAsBitmap(mDealListNo, BarcodeFormat.CODE_128, 250, 100);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                if (mBarCode != null) {
                    SaveBitmapToFileCache(mBarCode, getExternalFilesDir(null).toString(), "/Barcode.jpg");
                }
                mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA("\n\n"));
                mListItem.put("BarCode" + mListItem.size(), "/Barcode.jpg");
                mListItem.put("BarCode_Number" + mListItem.size(), mXPDAPrint.AddEnterInXPDA("\n" + mDealListNo));
            }

            // 마지막 빈 여백 5줄
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            // Five fixed blank rows end every receipt before the user's bottom space.
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));

            // As with the top space, only values above 1 add rows, and a non-numeric setting
            // throws before anything is sent.
            if (Integer.parseInt(mBottomEmptySpace) > 1) {
                for (int i = 0; i < Integer.parseInt(mBottomEmptySpace); i++) {
                    mListItem.put("Empty" + mListItem.size(), " ");
                }
            }
            // The whole receipt goes to the printer as one map. The method returns true once this
            // call returns; any exception above ends it without printing.
            mXPDAPrint.StartPrint(mListItem);
            return true;
        }
    }
}
