package co.briberix.jego3s;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import co.briberix.jego3s.Data.StateMentData;
import co.briberix.jego3s.PM500.PM500PrintUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.PrintUtil;

import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Prints a saved slip again on the PM500 receipt printer, using the receipt layout stored in
 * preferences.
 */
public class RePrintActivity extends Jego3SAppCompatActivity {

    private MyApp myapp;

    private SharedPreferences mSharePref;

    /*출력할 전표 데이터*/
    private StateMentData mPrintData = null;

    private ArrayList<SaleEditMainItem> mArrList = new ArrayList<SaleEditMainItem>();

    private String mDeviceKind;  // 프린터 장치 종류

    private int mBizMode;

    private String total = "";  // 합계

    /**
     * Up to three grid header lines, each printed only when it is not empty.
     */
    private String[] mPrintHeader = new String[3];
    /**
     * Three print lines of up to four fields each. Widths and field names share the same indices.
     */
    private int[][] mPrintFieldSizes = new int[3][4];
    private String[][] mPrintFields = new String[3][4];
    /**
     * -1 means there are no memo lines to print.
     */
    private int mPrintMemoLastIndex = -1;
    private String[] mPrintMemos = new String[9];
    private TblCust mTblCust;

    private LinkedHashMap<String, String> mListItem = new LinkedHashMap<>();
    private String mTopEmptySpace = "1"; // 윗공백수
    private String mBottomEmptySpace = "1"; //아래공백수

    private ReceiptPrint mPM500Receipt;  // PM500 영수증용

    private Printer mPM500Print; // PM500 프린터

    /**
     * Builds and prints a receipt for a stored slip. The fields below carry the payment and
     * balance figures that appear at the bottom of the receipt.
     */
    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        /**
         * useRecvList adds the payment lines and useBaln adds the previous and current balance
         * lines.
         */
        Boolean useRecvList = true, useBaln = true;

        Boolean isEmptyList;
        boolean isSeparateMinus;

        //잔액
        double curBalnAmt;

        String printDateTime; // 발행일시 출력용 시간

        private double recvCash, recvCard, recvBankBook, recvEtc, recvDc, recvTot;

        private String mTradeDateTime;

        /**
         * Builds the whole receipt as an ordered map and hands it to PM500PrintUtill. Each key is
         * a line-type prefix (Title, Line, Body, Goods, TTotal_Big, BarCode_Left...) followed by
         * the map size at the moment of insertion. Each put adds one entry, so the suffix grows by
         * one every time and no key repeats. A repeated key would overwrite an earlier line and
         * move nothing, so every new line must keep the "+ mListItem.size()" suffix.
         */
        private boolean printPM500() {
            // 0 supply amount, 1 tax, 2 total, 3 discount, 4 quantity, 5 tax-free, 6 zero-rated.
            double[] slsAmt = new double[7]; // 0:공급가액 1:세액 2:합계 3:할인 4:수량 5:면세 6:영세
            String reqItemStr = "", supplInfoStr = "", bigoStr = "";

            String mRcptTitle = "";
            mRcptTitle = mSharePref.getString("receiptset_title", "영 수 증");

            // Start a fresh map each time so that a second print does not append to the lines of
            // the previous one.
            mListItem = new LinkedHashMap<>();

            mTopEmptySpace = PreferenceManager.getDefaultSharedPreferences(RePrintActivity.this).getString("top_EmptySpace", "1"); // 윗공백수
            mBottomEmptySpace = PreferenceManager.getDefaultSharedPreferences(RePrintActivity.this).getString("bottom_EmptySpace", "1"); //아래공백수

            //윗공백
            if(Integer.parseInt(mTopEmptySpace) > 1) {
                for (int i = 0; i < Integer.parseInt(mTopEmptySpace); i++)
                    mListItem.put("Empty" + mListItem.size(), " ");
            }

            // 타이틀
            mListItem.put("Title" + mListItem.size(), mRcptTitle);
            mListItem.put("Empty" + mListItem.size(), " ");

            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                if (mTradeDateTime != null)
                    mListItem.put("DealDate" + mListItem.size(), "거래일시: " + mTradeDateTime);

                mListItem.put("PrintDate" + mListItem.size(), "발행일시: " + printDateTime);
            }

            // 자사 정보 헤더 타이틀 추가
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                // Mode 0 labels the company block as the receiving party, and every other mode
                // labels it as the supplier. The customer block below uses the opposite labels.
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
                        mListItem.put("From" + mListItem.size(), "공급받는자");  // From= 타입
                    }
                }
                else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
                        mListItem.put("From" + mListItem.size(), "공급자");  // From= 타입
                    }
                }
            }

            // 자사 정보 내용
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인

                if (mBizMode == 0) {
                    supplInfoStr = "";
                    if (!mSharePref.getBoolean("receiptset_header_support2", true))
                        supplInfoStr += "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
                    else
                        supplInfoStr += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";

                    if(mSharePref.getBoolean("print_ceoName_Cust", true))
                        supplInfoStr += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(),32) + "\n";

                    // The registration number is padded to 16 columns and the phone number is cut
                    // to 16, so together they fill one 32-column row.
                    if(mSharePref.getBoolean("print_business_number_Cust", true))
                        supplInfoStr += PrintUtil.KorRPad(myapp.getOfcSn(),16);
                    if(mSharePref.getBoolean("print_telphone_Cust", true))
                        supplInfoStr += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(),16);
                }
                else {
                    supplInfoStr = "";
                    if(!mSharePref.getBoolean("receiptset_header_support", true))
                        supplInfoStr += "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()),25) + "\n";
                    else
                        supplInfoStr += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()),32) + "\n";

                    if(mSharePref.getBoolean("print_ceoName_sup", true))
                        supplInfoStr += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(),32) + "\n";

                    if(mSharePref.getBoolean("print_business_number_sup", true))
                        supplInfoStr += PrintUtil.KorRPad(myapp.getOfcSn(),16);
                    if(mSharePref.getBoolean("print_telphone_sup", true))
                        supplInfoStr += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(),16);
                }

                mListItem.put("Body" + mListItem.size(), supplInfoStr);


                // 주소를 줄 단위로 분할
                String strAddr[] = new String[10];
                try {
                    int maxLength = 16;  // 출력 글짜수
                    // The division is between ints, so it truncates before Math.ceil runs. A
                    // 40-character address gives 40 / 16 = 2, and the array gets 3 slots.
                    int maxRowCount = (int) Math.ceil(myapp.getOfcAddr().length() / maxLength);

                    strAddr = new String[maxRowCount + 1];
                    for (int i = 0; i < maxRowCount + 1; i++)
                        strAddr[i] = "";
                    // Row 0 always takes the first character because of the empty check. After
                    // that, a new row starts whenever CheckKorean returns false for the current
                    // row and the next character. If more rows are needed than there are slots,
                    // the index goes past the array and the catch below runs.
                    int j = 0;
                    for (int i = 0; i < myapp.getOfcAddr().length(); i++) {
                        String strTemp = myapp.getOfcAddr().substring(i, i + 1);

                        if ((!strAddr[j].isEmpty()) && !myapp.CheckKorean(strAddr[j], strTemp))
                            j = j + 1;

                        strAddr[j] = strAddr[j] + strTemp;
                    }
                } catch (Exception e) {
                    // 분할에 실패하면 주소 전체를 출력
                    supplInfoStr = PrintUtil.KorLeft(myapp.getOfcAddr(),32);
                    if (!TextUtils.isEmpty(supplInfoStr))
                        supplInfoStr += "\n";
                    mListItem.put("Body" + mListItem.size(), supplInfoStr);
                }

                // 공급자 정보 내용 출력
                supplInfoStr = "";
                if(mBizMode == 0) {
                    if(mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < strAddr.length; i++) {
                            if (!TextUtils.isEmpty(strAddr[i])) {
                                supplInfoStr = PrintUtil.KorLeft(strAddr[i], 32);
                                mListItem.put("Body" + mListItem.size(), supplInfoStr);
                            }
                        }
                    }
                }
                else {
                    if(mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < strAddr.length; i++) {
                            if (!TextUtils.isEmpty(strAddr[i])) {
                                supplInfoStr = PrintUtil.KorLeft(strAddr[i], 32);
                                mListItem.put("Body" + mListItem.size(), supplInfoStr);
                            }
                        }
                    }
                }

                if(mBizMode == 0) {
                    if(mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
                        supplInfoStr = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(),16)
                                +PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), supplInfoStr);
                    }
                }
                else {
                    if(mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                        supplInfoStr = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(),16)
                                +PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), supplInfoStr);
                    }
                }
            }

            // 실제 거래처 정보
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                //하단 거래처 정보 타이틀 추가
                mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인

                if (mBizMode == 1) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("To" + mListItem.size(), "공급받는자");  // To= 타입, 실제 거래처 정보
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
                    }
                }
                else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Sender" + mListItem.size(), "공  급  자");  // Sender= 타입, 실제 거래처 정보
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
                    }
                }

                // 실제 거래처 정보 출력
                String hp = "";
                if(mTblCust.mobile == null)
                    hp = "";
                else
                    hp = mTblCust.mobile;

                String custNmTemp = "";
                // The regex "\\\\" matches one literal backslash. Every backslash in the customer
                // name becomes U+FFE6 (fullwidth won sign) before ChangeCharBixolon runs. Product
                // names get the same replacement below.
                custNmTemp = mTblCust.compname.replaceAll("\\\\", "\uffe6");
                custNmTemp = myapp.ChangeCharBixolon(mDeviceKind,custNmTemp);

                supplInfoStr = "";
                if(mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support", true))
                        supplInfoStr += PrintUtil.KorLeft(custNmTemp, 32) + "\n";
                    else {
                        if (mBizMode == 1)
                            supplInfoStr += "공급받는자:" + PrintUtil.KorLeft(custNmTemp, 21) + "\n";
                        else
                            supplInfoStr += "공급자:" + PrintUtil.KorLeft(custNmTemp, 25) + "\n";
                    }
                }
                else {
                    if (mSharePref.getBoolean("receiptset_header_support2", true))
                        supplInfoStr += PrintUtil.KorLeft(custNmTemp, 32) + "\n";
                    else {
                        if (mBizMode == 1)
                            supplInfoStr += "공급받는자:" + PrintUtil.KorLeft(custNmTemp, 21) + "\n";
                        else
                            supplInfoStr += "공급자:" + PrintUtil.KorLeft(custNmTemp, 25) + "\n";
                    }
                }

                if(mBizMode == 1) {
                    if(mSharePref.getBoolean("print_ceoName_Cust", true))
                        supplInfoStr += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname,16);
                    if(mSharePref.getBoolean("print_telphone_Cust", true))
                        supplInfoStr += PrintUtil.KorLPad(" T:" + mTblCust.telno,16);
                    if(mSharePref.getBoolean("print_business_number_Cust", true))
                        supplInfoStr += PrintUtil.KorRPad(mTblCust.compsn,16);
                    // The telephone flag also controls the mobile number, so turning it off drops
                    // both T: and M:. A null mobile prints as an empty "M:" field.
                    if(mSharePref.getBoolean("print_telphone_Cust", true))
                        supplInfoStr += PrintUtil.KorLeft(" M:" + hp,16) + "\n";
                }
                else {
                    if(mSharePref.getBoolean("print_ceoName_sup", true))
                        supplInfoStr += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname,16);
                    if(mSharePref.getBoolean("print_telphone_sup", true))
                        supplInfoStr += PrintUtil.KorLPad(" T:" + mTblCust.telno,16);
                    if(mSharePref.getBoolean("print_business_number_sup", true))
                        supplInfoStr += PrintUtil.KorRPad(mTblCust.compsn,16);
                    if(mSharePref.getBoolean("print_telphone_sup", true))
                        supplInfoStr += PrintUtil.KorLeft(" M:" + hp,16) + "\n";
                }

                mListItem.put("Body" + mListItem.size(), supplInfoStr);

                // 주소를 줄 단위로 분할
                String strAddr[] = new String[10];
                try {
                    int maxLength = 16;
                    // Same split as the supplier address: truncating division, maxRowCount + 1
                    // slots, and the catch prints the full address on overflow.
                    int maxRowCount = (int) Math.ceil(mTblCust.getFullAddr().length() / maxLength);

                    strAddr = new String[maxRowCount + 1];
                    for (int i = 0; i < maxRowCount + 1; i++)
                        strAddr[i] = "";
                    int j = 0;
                    for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
                        String strTemp = mTblCust.getFullAddr().substring(i, i + 1);

                        if ((!strAddr[j].isEmpty()) && !myapp.CheckKorean(strAddr[j], strTemp))
                            j = j + 1;

                        strAddr[j] = strAddr[j] + strTemp;
                    }
                } catch (Exception e) {
                    // 분할에 실패하면 주소 전체를 출력
                    supplInfoStr = PrintUtil.KorLeft(mTblCust.getFullAddr(),32);
                    if (!TextUtils.isEmpty(supplInfoStr))
                        supplInfoStr += "\n";
                    mListItem.put("Body" + mListItem.size(), supplInfoStr);
                }

                supplInfoStr = "";

                if(mBizMode == 1) {
                    if(mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < strAddr.length; i++) {
                            if (!TextUtils.isEmpty(strAddr[i])) {
                                supplInfoStr = PrintUtil.KorLeft(strAddr[i],32);
                                mListItem.put("Body" + mListItem.size(), supplInfoStr);
                            }
                        }
                    }
                }
                else {
                    if(mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < strAddr.length; i++) {
                            if (!TextUtils.isEmpty(strAddr[i])) {
                                supplInfoStr = PrintUtil.KorLeft(strAddr[i],32);
                                mListItem.put("Body" + mListItem.size(), supplInfoStr);
                            }
                        }
                    }
                }
            }

            // 거래 품목
            if (!(isEmptyList)) {
                mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인

                if (mSharePref.getBoolean("receiptset_header", true)) {
                    // 영수증 헤더 항목 출력
                    for (int i = 0; i < mPrintHeader.length; i++) {
                        if (!TextUtils.isEmpty(mPrintHeader[i]))
                            mListItem.put("GridHeader" + mListItem.size(), mPrintHeader[i]);
                    }

                    if (mSharePref.getBoolean("receiptset_code2", false))
                        mListItem.put("GridHeader" + mListItem.size(), "관리코드");

                    mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
                }

                // itemRow stays -1 when returns are not separated. When they are separated, it
                // counts lines with slip_type 10 or a negative quantity, and isDivide becomes true
                // only if at least one such line exists.
                int itemRow = 0;
                boolean isDivide = false;
                // 반품 분리일 때 반품 라인 수를 센다.
                if (isSeparateMinus) {
                    for (int i = 0; i < mArrList.size(); i++) {
                        // A line counts as a return when slip_type is 10 or the quantity is
                        // negative.
                        if (mArrList.get(i).slip_type == 10 || mArrList.get(i).qnt < 0.0) {
                            itemRow++;
                            isDivide = true;
                        }
                    }
                } else
                    itemRow = -1;

                int sn = 0;
                double totPrice = 0;	  // 현재 구간의 거래금액
                double salesTot = 0;   // 매출 구간 금액
                double returnTot = 0;

                double boxqnt = 0;  // 합계수량(박스)
                double pieceqnt = 0;  // 합계수량(낱개)

                // Two passes when isDivide is set: pass 0 prints sales lines and pass 1 prints
                // return lines. Otherwise there is one pass over every item in list order.
                for (int h = 0; h <= (isDivide ? 1 : 0); h++) {
                    for (int i = 0; i < mArrList.size(); i++) {
                        SaleEditMainItem saleItem = mArrList.get(i);

                        // 반품 분리일때
                        if (isDivide) {
                            if (h == 0) {
                                // 매출
                                if (saleItem.slip_type == 10 || saleItem.qnt < 0.0) continue;
                            } else if (h == 1) {
                                // 반품
                                if (saleItem.qnt > 0.0) continue;
                            }
                        }

                        // slsAmt keeps accumulating across both passes and is never reset, so
                        // slsAmt[2] is the net total. For example, sales of 10000 and a return
                        // line of -2000 give slsAmt[2] = 8000.
                        sn++;
                        slsAmt[0] += saleItem.amt;
                        slsAmt[1] += saleItem.tax;
                        slsAmt[2] += saleItem.total;
                        slsAmt[3] += saleItem.dc;
                        slsAmt[4] += saleItem.qnt;

                        // 합계수량(박스,낱개)
                        boxqnt += saleItem.boxqnt;
                        pieceqnt += saleItem.piceqnt;

                        // 면세 금액
                        if (saleItem.tax_type == 0)
                            slsAmt[5] += saleItem.total;

                        // 영세 금액
                        else if (saleItem.tax_type == 2)
                            slsAmt[6] += saleItem.total;

                        totPrice += saleItem.total;

                        // Each of the three print lines has up to four fields, with widths taken
                        // from mPrintFieldSizes at the same indices. Null or "none" fields are
                        // skipped, and a line whose fields all produce nothing adds no Goods
                        // entry.
                        for (int j = 0; j < mPrintFields.length; j++) {
                            // 줄 사용 여부
                            if (mSharePref.getBoolean("receiptset_line" + (j + 1) + "_use", true)) {
                                reqItemStr = "";
                                for (int field = 0; field < mPrintFields[j].length; field++) {
                                    if (mPrintFields[j][field] == null || mPrintFields[j][field].equals("none"))
                                        continue;
                                    if (field > 0)
                                        reqItemStr += " ";

                                    if (mPrintFields[j][field].equals("seq")) {
                                        // The field width sets the zero padding. A width of 3
                                        // builds "%03d", so item 7 prints as "007".
                                        String format = "%0" + String.valueOf(mPrintFieldSizes[j][field]) + "d";
                                        reqItemStr += String.format(format, sn);
                                    } else if (mPrintFields[j][field].equals("pnamepnorm")) {
                                        // The tax marker is prefixed to prodName only while this
                                        // cell is formatted and is stripped again with
                                        // substring(1) right after. The item therefore leaves
                                        // unchanged, and markers do not stack when the same field
                                        // appears on several print lines or when the receipt is
                                        // printed again.
                                        if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                            if (saleItem.tax_type == 0) saleItem.prodName = "*" + saleItem.prodName;
                                            else if (saleItem.tax_type == 2) saleItem.prodName = "@" + saleItem.prodName;
                                        }
                                        reqItemStr += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(saleItem.prodName, saleItem.prodNorm).replaceAll("\\\\", "\uffe6")), mPrintFieldSizes[j][field]);
                                        if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                            if (saleItem.tax_type == 0) saleItem.prodName = saleItem.prodName.substring(1);
                                            else if (saleItem.tax_type == 2) saleItem.prodName = saleItem.prodName.substring(1);
                                        }
                                    } else if (mPrintFields[j][field].equals("price")) {
                                        reqItemStr += PrintUtil.NumPad(saleItem.price, mPrintFieldSizes[j][field],myapp.getPriDecNum());
                                    }
                                    else if (mPrintFields[j][field].equals("pce_bcode1")) {
                                        reqItemStr += PrintUtil.KorRPad(saleItem.barCode, mPrintFieldSizes[j][field]);
                                    }
                                    else if (mPrintFields[j][field].equals("qnt")) {
                                        reqItemStr += PrintUtil.NumPad(saleItem.qnt, mPrintFieldSizes[j][field],myapp.getQntDecNum());
                                    } else if (mPrintFields[j][field].equals("total")) {
                                        reqItemStr += PrintUtil.NumPad(saleItem.total, mPrintFieldSizes[j][field],myapp.getWonDecNum());
                                    }
                                    else if (mPrintFields[j][field].equals("box")) {
                                        reqItemStr += PrintUtil.NumPad(saleItem.boxqnt, mPrintFieldSizes[j][field], 0);
                                    } else if (mPrintFields[j][field].equals("dc")) {
                                        reqItemStr += PrintUtil.NumPad(saleItem.dc, mPrintFieldSizes[j][field],0);
                                    }
                                    else if (mPrintFields[j][field].equals("prnbigo")) {
                                        reqItemStr += PrintUtil.KorRPad(saleItem.bigo, mPrintFieldSizes[j][field]);
                                    } else if (mPrintFields[j][field].equals("pname")) {
                                        reqItemStr += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind,saleItem.prodName), mPrintFieldSizes[j][field]);
                                    } else if (mPrintFields[j][field].equals("pnorm")) {
                                        reqItemStr += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind,saleItem.prodNorm), mPrintFieldSizes[j][field]);
                                    } else if (mPrintFields[j][field].equals("boxpieceqnt")) {
                                        reqItemStr += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(saleItem.boxqnt, saleItem.piceqnt, saleItem.qnt), mPrintFieldSizes[j][field]);
                                    }
                                }

                                if (!reqItemStr.equals(""))  // Grid 항목처리
                                    mListItem.put("Goods" + mListItem.size(), reqItemStr);
                            }
                        }

                        if (mSharePref.getBoolean("receiptset_code2", false) && saleItem.code2 != null && !saleItem.code2.equals(""))
                        {
                            reqItemStr = "";
                            reqItemStr = saleItem.code2;
                            mListItem.put("Goods" + mListItem.size(), reqItemStr);
                        }

                        if (!isEmptyList) {
                            //상품바코드 출력 해줌
                            if(mSharePref.getBoolean("receiptset_product_barcode", true) && !TextUtils.isEmpty(saleItem.barCode) && !TextUtils.isEmpty(saleItem.barCode))
                                mListItem.put("BarCode_Left" + mListItem.size(), saleItem.barCode);
                        }

                        if (mSharePref.getBoolean("receiptset_separate_line", false)) {
                            // No divider after the last item of the list, so the closing Line that
                            // follows is not doubled.
                            if (i < mArrList.size() - 1)
                                mListItem.put("Line" + mListItem.size(), "--------------------------------");

                        }
                    }

                    // After pass 0, totPrice holds the sales-only total, or the total of every
                    // item when there is no split.
                    if(h == 0){
                        salesTot = totPrice;
                    }

                    if (isDivide) {
                        if(h == 1){
                            returnTot = totPrice;
                        }

                        if (h == 0){
                            mListItem.put("Line" + mListItem.size(), "--------------------------------");
                            mListItem.put("Line" + mListItem.size(), "--------------------------------");
                            mListItem.put("Title" + mListItem.size(), "반품내역");
                            mListItem.put("Empty" + mListItem.size(), " ");
                        }

                        // The total and the sequence number reset between passes, so returns are
                        // numbered again from 1 and returnTot holds only pass 1. Without a split,
                        // returnTot stays 0.
                        totPrice = 0;
                        sn = 0;
                    }
                }

                if (!bigoStr.equals("")) {
                    mListItem.put("Line" + mListItem.size(), "--------------------------------");
                }


                if (isSeparateMinus) {
                    if(!mSharePref.getBoolean("receiptset_sales_return",false)){
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");

                        supplInfoStr  = "";
                        supplInfoStr += "총매출액: " + PrintUtil.NumPad(salesTot,22,0) + "\n";
                        supplInfoStr += "반 품 액: " + PrintUtil.NumPad(returnTot,22,0) + "\n";
                        supplInfoStr += "순매출액: " + PrintUtil.NumPad(slsAmt[2],22,0);
                        mListItem.put("Body" + mListItem.size(), supplInfoStr);
                    } else {
                        // With the sales-return setting on, the sales/returns/net summary appears
                        // only if at least one return line was counted.
                        if (itemRow > 0){
                            mListItem.put("Line" + mListItem.size(), "--------------------------------");

                            supplInfoStr  = "";
                            supplInfoStr += "총매출액: " + PrintUtil.NumPad(salesTot,22,0) + "\n";
                            supplInfoStr += "반 품 액: " + PrintUtil.NumPad(returnTot,22,0) + "\n";
                            supplInfoStr += "순매출액: " + PrintUtil.NumPad(slsAmt[2],22,0);
                            mListItem.put("Body" + mListItem.size(), supplInfoStr);
                        }
                    }

                    if(!mSharePref.getBoolean("receiptset_qnt", false))
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                } else{
                    mListItem.put("Line" + mListItem.size(), "--------------------------------");
                }

                // 총 수량 출력
                if (mSharePref.getBoolean("receiptset_qnt", false))
                {
                    if(myapp.getManageMentBox()) {
                        // Prints box count, piece count and the total quantity in parentheses,
                        // each formatted by getQntFormat.
                        String boxpieceqnt = "";
                        boxpieceqnt = myapp.getQntFormat(boxqnt) + "/" + myapp.getQntFormat(pieceqnt) + "/(" + myapp.getQntFormat(slsAmt[4]) + ")";
                        supplInfoStr = PrintUtil.KorLeft("총 수 량: "+boxpieceqnt,32) + "\n";
                        mListItem.put("Body" + mListItem.size(), supplInfoStr);
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                    }else {
                        mListItem.put("Body" + mListItem.size(), "총 수 량: " + PrintUtil.NumPad(slsAmt[4], 22,0));
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                    }
                }

                // tax_type 0 lines are summed as tax-free and tax_type 2 lines as zero-rated. The
                // taxable amount is the supply amount minus both. For example, a supply amount of
                // 30000 with 5000 tax-free and 0 zero-rated prints 25000.
                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                    if(slsAmt[5] != 0) mListItem.put("Body" + mListItem.size(), "(*)면세물품: " + PrintUtil.NumPad(slsAmt[5],19,myapp.getWonDecNum()));
                    if(slsAmt[6] != 0) mListItem.put("Body" + mListItem.size(), "(@)영세물품: " + PrintUtil.NumPad(slsAmt[6],19,myapp.getWonDecNum()));
                    if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                        mListItem.put("Body" + mListItem.size(), "과세물품: " + PrintUtil.NumPad(slsAmt[0] - slsAmt[5] - slsAmt[6], 19,myapp.getWonDecNum()));  // 과세액
                        mListItem.put("Body" + mListItem.size(), "부 가 세: " + PrintUtil.NumPad(slsAmt[1], 19,myapp.getWonDecNum()));
                    }

                    if(slsAmt[3] !=0){
                        if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false))
                            mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(slsAmt[3], 19,myapp.getWonDecNum()));
                        else
                            mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(slsAmt[3], 19,myapp.getWonDecNum()));
                    }

                } else {
                    if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                        mListItem.put("Body" + mListItem.size(), "공급가액: " + PrintUtil.NumPad(slsAmt[0], 22,myapp.getWonDecNum()));
                        mListItem.put("Body" + mListItem.size(), "부 가 세: " + PrintUtil.NumPad(slsAmt[1], 22,myapp.getWonDecNum()));
                    }

                    if(slsAmt[3] !=0){
                        if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false))
                            mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(slsAmt[3], 22,myapp.getWonDecNum()));
                        else
                            mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(slsAmt[3], 22,myapp.getWonDecNum()));
                    }
                }

                // With the large font, the total gets width 11 instead of 24, because it prints as
                // a TTotal_Big line.
                if (mSharePref.getBoolean("receiptset_print_font_size1",true) ){
                    mListItem.put("TTotal_Big" + mListItem.size(), "합계:" + PrintUtil.NumPad(slsAmt[2],11,myapp.getWonDecNum()));
                } else
                    mListItem.put("TTotal" + mListItem.size(), "합계:" +  PrintUtil.NumPad(slsAmt[2],24,myapp.getWonDecNum()));
            }
            mListItem.put("Line" + mListItem.size(), "--------------------------------");


            // Mode 1 labels the amounts as payments received and other modes label them as
            // payments made. The discount and the individual methods are printed only when they
            // are above zero, while the total is always printed.
            if(useRecvList) {
                if (mBizMode == 1) {
                    if(recvDc > 0)
                        mListItem.put("Body" + mListItem.size(), "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
                    mListItem.put("Body" + mListItem.size(), "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum()));

                    if (recvCash > 0)
                        mListItem.put("Body" + mListItem.size(), "현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum()));
                    if (recvCard > 0)
                        mListItem.put("Body" + mListItem.size(), "카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum()));
                    if (recvBankBook > 0)
                        mListItem.put("Body" + mListItem.size(), "통장입금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum()));
                    if (recvEtc > 0)
                        mListItem.put("Body" + mListItem.size(), "기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum()));
                } else {
                    if(recvDc > 0)
                        mListItem.put("Body" + mListItem.size(), "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
                    mListItem.put("Body" + mListItem.size(), "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum()));

                    if (recvCash > 0)
                        mListItem.put("Body" + mListItem.size(), "현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum()));
                    if (recvCard > 0)
                        mListItem.put("Body" + mListItem.size(), "카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum()));
                    if (recvBankBook > 0)
                        mListItem.put("Body" + mListItem.size(), "통장출금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum()));
                    if (recvEtc > 0)
                        mListItem.put("Body" + mListItem.size(), "기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum()));
                }
            }


            if(useBaln) {
                // The previous balance is worked back from the current one by undoing this slip.
                // For example, a current balance of 50000, a payment of 20000, a discount of 0 and
                // a slip total of 30000 give a previous balance of 40000.
                double curBalnAmt2 = curBalnAmt + recvTot + recvDc - slsAmt[2];

                if(mBizMode == 1) {
                    if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                        // In large font the label and the amount are two separate TTotal_Big
                        // entries, each holding one line.
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt2, 16,myapp.getWonDecNum()));

                    } else
                        mListItem.put("Body" + mListItem.size(), "전미수: " + PrintUtil.NumPad(curBalnAmt2, 24,myapp.getWonDecNum()));


                    if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16,myapp.getWonDecNum()));
                    } else
                        mListItem.put("Body" + mListItem.size(), "현미수: " + PrintUtil.NumPad(curBalnAmt, 24,myapp.getWonDecNum()));
                }else{
                    if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt2, 16,myapp.getWonDecNum()));
                    } else
                        mListItem.put("Body" + mListItem.size(), "전미불: " + PrintUtil.NumPad(curBalnAmt2, 24,myapp.getWonDecNum()));

                    if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16,myapp.getWonDecNum()));
                    } else
                        mListItem.put("Body" + mListItem.size(), "현미불: " + PrintUtil.NumPad(curBalnAmt, 24,myapp.getWonDecNum()));
                }

                mListItem.put("Line" + mListItem.size(), "--------------------------------");
            }

            // 카드단말기 연동
            if(mSharePref.getBoolean("is_use_card_device", false) && mBizMode == 1){
                getCardTradeInfo();
            }

            // mPrintMemoLastIndex of -1 means there are no memo lines. Otherwise lines 0 through
            // that index, inclusive, are joined, and it must stay below the memo array length of
            // 9.
            if (mPrintMemoLastIndex >= 0) {
                for (int i =0; i <= mPrintMemoLastIndex; i++)   { // 메모 줄 모으기
                    // An empty memo line still adds a newline, so blank lines between memo lines
                    // stay in place.
                    if (TextUtils.isEmpty(mPrintMemos[i]))
                        bigoStr += "\n"; // 엔터
                    else
                        bigoStr += mPrintMemos[i] + "\n";
                }

                if (mSharePref.getBoolean("memo_print_font_size4",false)){
                    mListItem.put("Body_Memo" + mListItem.size(), bigoStr);
                } else
                    mListItem.put("Body" + mListItem.size(), bigoStr);
                mListItem.put("Line" + mListItem.size(), "--------------------------------");    // 라인
            }

            // 서명란 추가
            if(mSharePref.getBoolean("receiptset_sign",true)) {
                // An empty line above and below the signature label leaves space to sign.
                mListItem.put("Empty_Sign" + mListItem.size(), " ");
                mListItem.put("Sign_Small" + mListItem.size(), "서명:");
                mListItem.put("Empty_Sign" + mListItem.size(), " ");
                mListItem.put("Line" + mListItem.size(), "--------------------------------");
            }

            // 전표번호 바코드인쇄
            if(!(isEmptyList)) {
                if (mSharePref.getBoolean("receiptset_barcode", true)) {
                    // The literal string "null" is treated like an empty slip number, and no
                    // barcode is printed for it.
                    if(!TextUtils.isEmpty(mPrintData.dealnum) && !mPrintData.dealnum.equals("null"))
                        mListItem.put("BarCode_Number_Bottom" + mListItem.size(), mPrintData.dealnum);
                }
            }


            //하단 공백
            mListItem.put("Empty" + mListItem.size(), " ");
            mListItem.put("Empty" + mListItem.size(), " ");

            // Any exception from parsing the page count or from printing is caught here, and the
            // method returns true in both cases.
            try {
                PM500PrintUtill pM500PrintUtill = new PM500PrintUtill();

                // The page-count setting must hold an integer string, and its value is passed to
                // StartPrint as the number of copies.
                int printCnt = Integer.parseInt(mSharePref.getString("receiptset_pages", "1")); // 인쇄 페이지

                pM500PrintUtill.StartPrint(mListItem,mPM500Receipt,mPM500Print,printCnt);
            }
            catch (Exception er) {

            }
            return true;
        }

    }

}
