package co.briberix.jego3s;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import co.briberix.jego3s.Data.StateMentData;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.util.PrintUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Activity that rebuilds a receipt from the loaded slip data and sends it to the XPDA printer
 * again.
 */
public class RePrintActivity extends Jego3SAppCompatActivity {

    //region Private Field declare

    private MyApp myapp;

    private String total = "";
    private XPDAPrint mXPDAPrint;
    private StateMentData mPrintData = null;
    private ArrayList<SaleEditMainItem> mArrList = new ArrayList<SaleEditMainItem>();
    private int mBizMode;
    private TblCust mTblCust;
    /**
     * Up to three header rows for the item grid. Empty rows are skipped when printing.
     */
    private String[] mPrintHeader = new String[3];
    private String mDeviceKind;
    /**
     * Column widths for three item lines of up to four fields each. They are indexed in step with
     * mPrintFields.
     */
    private int[][] mPrintFieldSizes = new int[3][4];
    /**
     * Field names per item line. Null or "none" entries print nothing.
     */
    private String[][] mPrintFields = new String[3][4];
    private SharedPreferences mSharePref;
    /**
     * -1 means no memo. Otherwise memo rows 0 through this index are printed.
     */
    private int mPrintMemoLastIndex = -1;
    private String[] mPrintMemos = new String[9];
    private LinkedHashMap<String, String> mListItem = new LinkedHashMap<String, String>();
    /**
     * Counts of extra blank lines are kept as strings and parsed when printing.
     */
    private String mTopEmptySpace = "1";
    private String mBottomEmptySpace = "1";
    //endregion

    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        /**
         * isEmptyList has no initializer. It must be set before printXPDA runs, because it is
         * unboxed where it is first tested.
         */
        Boolean useRecvList = true, useBaln = true, isEmptyList;
        /**
         * Received or paid amounts. Mode 1 prints them as 입금 and other modes as 출금.
         */
        private double recvTot, recvCash, recvCard, recvBankBook, recvEtc, recvDc;
        double curBalnAmt;
        private String mTradeDateTime;
        String printDateTime;
        boolean isSeparateMinus;

        // Builds the receipt line list and sends it to the XPDA printer
        private boolean printXPDA() {

            // dvalueArr holds sums in this order: 0 = amt, 1 = tax, 2 = total, 3 = dc, 4 = qnt, 5
            // = total of tax_type 0, 6 = total of tax_type 2.
            double dvalueArr[] = new double[7];
            String printHeader;

            // Set Print Header
            printHeader = mSharePref.getString("receiptset_title", "영 수 증");

            // Every key is a kind prefix plus the current map size, so keys stay unique and
            // LinkedHashMap keeps insertion order as print order. The prefix ("Line", "Body",
            // "TTotal_Big", "BarCode" and so on) selects how XPDAPrint renders the value, so it
            // must match a kind the printer handles.
            mListItem = new LinkedHashMap<String, String>();
            // Only values above 1 add blank lines, so the default "1" adds none and "3" adds
            // three. A non-numeric preference makes parseInt throw.
            if (Integer.parseInt(mTopEmptySpace) > 1) {
                for (int i = 0; i < Integer.parseInt(mTopEmptySpace); i++) mListItem.put("Empty" + mListItem.size(), " ");
            }

            // Head Title
            mListItem.put("Title" + mListItem.size(), printHeader);

            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));

            // Print Date Time
            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                // The trade time is printed only when it is known. The print time always prints
                // under this preference.
                if (mTradeDateTime != null) {
                    mListItem.put("DealDate" + mListItem.size(), "거래일시: " + mTradeDateTime);
                }
                mListItem.put("PrintDate" + mListItem.size(), "발행일시: " + printDateTime);
            }

            // Mode 0 labels this block "공급받는자" and other modes "공급자", each under its own header
            // preference.
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        mListItem.put("From" + mListItem.size(), "공급받는자");
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        mListItem.put("From" + mListItem.size(), "공급자");
                    }
                }
            }

            // Supplier Info
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {

                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

                // Build supplier info
                String supplierInfo = "";
                // 공급자 / 공급받는자
                if (mBizMode == 0) {
                    // Without the header row, the label goes in front of the name and the name
                    // width drops to 21 (25 for "공급자:"). This leaves room for the prefix.
                    if (!mSharePref.getBoolean("receiptset_header_support2", true))
                        supplierInfo += "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
                    else
                        supplierInfo += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";

                    // CEO Name
                    if (mSharePref.getBoolean("print_ceoName_Cust", true))
                        supplierInfo += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";

                    // Business Number
                    if (mSharePref.getBoolean("print_business_number_Cust", true))
                        supplierInfo += PrintUtil.KorRPad(myapp.getOfcSn(), 16);

                    // Telephone
                    if (mSharePref.getBoolean("print_telphone_Cust", true))
                        supplierInfo += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
                } else {
                    if (!mSharePref.getBoolean("receiptset_header_support", true))
                        supplierInfo += "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";
                    else
                        supplierInfo += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";

                    // CEO Name
                    if (mSharePref.getBoolean("print_ceoName_sup", true))
                        supplierInfo += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";

                    // Business Number
                    if (mSharePref.getBoolean("print_business_number_sup", true))
                        supplierInfo += PrintUtil.KorRPad(myapp.getOfcSn(), 16);

                    // Telephone
                    if (mSharePref.getBoolean("print_telphone_sup", true))
                        supplierInfo += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
                }

                // Add Address Info
                mListItem.put("Body" + mListItem.size(), supplierInfo);
                String[] ofcAddrs = new String[10];

                try {
                    // The division is done in int before Math.ceil, so ceil has no effect. For
                    // example, a 40-character address gives 40 / 16 = 2 and arrstep 3, and a
                    // 47-character address also gives 3.
                    int beforearrstep = (int) Math.ceil(myapp.getOfcAddr().length() / 16);
                    int arrstep=beforearrstep+1;
                    ofcAddrs=new String[arrstep];
                    for(int fnums=0;fnums<arrstep;fnums++){
                        ofcAddrs[fnums] = "";
                    }
                    int cows = 0;
                    // Split address into lines
                    for (int i = 0; i < myapp.getOfcAddr().length(); i++) {
                        String start = myapp.getOfcAddr().substring(i, i + 1);
                        // The first character of a line is always appended. After that, a
                        // character starts the next line only when CheckKorean returns false for
                        // the current line plus that character.
                        if (!TextUtils.isEmpty(ofcAddrs[cows])) {
                            if (!myapp.CheckKorean(ofcAddrs[cows], start)) {
                                cows++;
                            }
                        }
                        String line = ofcAddrs[cows];
                        line += start;
                        ofcAddrs[cows] = line;
                    }
                } catch (Exception e) {
                    String address = PrintUtil.KorLeft(myapp.getOfcAddr(), 32);
                    if (TextUtils.isEmpty(address) == false) {
                        address += "\n";
                    }
                    mListItem.put("Body" + mListItem.size(), address);
                }

                if (mBizMode == 0) {
                    // Address
                    if (mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < ofcAddrs.length; i++) {
                            if (TextUtils.isEmpty(ofcAddrs[i]) == false) {
                                String address = PrintUtil.KorLeft(ofcAddrs[i], 32);
                                mListItem.put("Body" + mListItem.size(), address);
                            }
                        }
                    }
                } else {
                    // Address
                    if (mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < ofcAddrs.length; i++) {
                            if (TextUtils.isEmpty(ofcAddrs[i]) == false) {
                                String address = PrintUtil.KorLeft(ofcAddrs[i], 32);
                                mListItem.put("Body" + mListItem.size(), address);
                            }
                        }
                    }
                }

                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
                        String chargeInfo = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), chargeInfo);
                    }
                } else {
                    if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                        String chargeInfo = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), chargeInfo);
                    }
                }
            }


            // The customer block uses the opposite label from the supplier block for the same
            // mode.
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {

                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                // Supply Receiver
                if (mBizMode == 1) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("To" + mListItem.size(), "공급받는자");
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Sender" + mListItem.size(), "공  급  자");
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                }

                // Cust mobile telephone number
                String mobile = "";
                // A null mobile number becomes "" so the " M:" field never shows the text "null".
                if (mTblCust.mobile == null) {
                    mobile = "";
                } else {
                    mobile = mTblCust.mobile;
                }

                // The regex "\\\\" matches a single backslash, which is replaced by "￦" before the
                // device character conversion.
                String company = mTblCust.compname.replaceAll("\\\\", "￦");
                company = myapp.ChangeCharBixolon(mDeviceKind, company);
                String custInfo = "";
                if (mBizMode == 0) {
                    // The header preference checked here is the same one that decided at 211/216
                    // whether the label row was printed.
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        custInfo += PrintUtil.KorLeft(company, 32) + "\n";
                    } else {
                        if (mBizMode == 1)
                            custInfo += "공급받는자:" + PrintUtil.KorLeft(company, 21) + "\n";
                        else
                            custInfo += "공급자:" + PrintUtil.KorLeft(company, 25) + "\n";
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        custInfo += PrintUtil.KorLeft(company, 32) + "\n";
                    } else {
                        if (mBizMode == 1)
                            custInfo += "공급받는자:" + PrintUtil.KorLeft(company, 21) + "\n";
                        else
                            custInfo += "공급자:" + PrintUtil.KorLeft(company, 25) + "\n";
                    }
                }

                // Customer details use the _Cust preference keys in mode 1 and the _sup keys
                // otherwise. This is the reverse of the supplier block, which uses _Cust in mode
                // 0.
                if (mBizMode == 1) {
                    // CEO Name
                    if (mSharePref.getBoolean("print_ceoName_Cust", true))
                        custInfo += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);

                    // Telephone Number
                    if (mSharePref.getBoolean("print_telphone_Cust", true))
                        custInfo += PrintUtil.KorLPad(" T:" + mTblCust.telno, 16);

                    // Business Number
                    if (mSharePref.getBoolean("print_business_number_Cust", true))
                        custInfo += PrintUtil.KorRPad(mTblCust.compsn, 16);

                    // Mobile Number
                    if (mSharePref.getBoolean("print_telphone_Cust", true))
                        custInfo += PrintUtil.KorLeft(" M:" + mobile, 16) + "\n";
                } else {
                    // CEO Name
                    if (mSharePref.getBoolean("print_ceoName_sup", true))
                        custInfo += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);

                    // Telephone Number
                    if (mSharePref.getBoolean("print_telphone_sup", true))
                        custInfo += PrintUtil.KorLPad(" T:" + mTblCust.telno, 16);

                    // Business Number
                    if (mSharePref.getBoolean("print_business_number_sup", true))
                        custInfo += PrintUtil.KorRPad(mTblCust.compsn, 16);

                    // Mobile Number
                    if (mSharePref.getBoolean("print_telphone_sup", true))
                        custInfo += PrintUtil.KorLeft(" M:" + mobile, 16) + "\n";
                }

                // Add Address Info
                mListItem.put("Body" + mListItem.size(), custInfo);
                // This has the same splitting and fallback as the supplier address, applied to the
                // customer's full address.
                String[] ofcAddrs = new String[10];
                try {
                    int beforearrstep = (int) Math.ceil(mTblCust.getFullAddr().length() / 16);
                    int arrstep=beforearrstep+1;
                    ofcAddrs=new String[arrstep];
                    for(int fnums=0;fnums<arrstep;fnums++){
                        ofcAddrs[fnums] = "";
                    }
                    int cows2 = 0;
                    // Split address into lines
                    for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
                        String start = mTblCust.getFullAddr().substring(i, i + 1);
                        if (!TextUtils.isEmpty(ofcAddrs[cows2])) {
                            if (!myapp.CheckKorean(ofcAddrs[cows2], start)) {
                                cows2++;
                            }
                        }
                        String line = ofcAddrs[cows2];
                        line += start;
                        ofcAddrs[cows2] = line;
                    }
                } catch (Exception e) {
                    String address = PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
                    if (TextUtils.isEmpty(address) == false) {
                        address += "\n";
                    }
                    mListItem.put("Body" + mListItem.size(), address);
                }

                if (mBizMode == 1) {
                    // Address
                    if (mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < ofcAddrs.length; i++) {
                            if (TextUtils.isEmpty(ofcAddrs[i]) == false) {
                                String address = PrintUtil.KorLeft(ofcAddrs[i], 32);
                                mListItem.put("Body" + mListItem.size(), address);
                            }
                        }
                    }
                } else {
                    // Address
                    if (mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < ofcAddrs.length; i++) {
                            if (TextUtils.isEmpty(ofcAddrs[i]) == false) {
                                String address = PrintUtil.KorLeft(ofcAddrs[i], 32);
                                mListItem.put("Body" + mListItem.size(), address);
                            }
                        }
                    }
                }
            }

            // With an empty list, the item header, item lines, sums and totals are all skipped.
            // The received amounts, balance, memo and sign still print.
            if (isEmptyList == false) {
                // Print Header List
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

                if (mSharePref.getBoolean("receiptset_header", true)) {
                    for (int i = 0; i < mPrintHeader.length; i++) {
                        if (!TextUtils.isEmpty(mPrintHeader[i])) {

                            // 환경설정에 매입단가표시 체크가 활성화 되어있지 않으면
                            // 단가/할인/금액 항목명을 공백으로 가림
                            if (mBizMode == 0 && myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0) == false) {
                                // Each two-character label is replaced by two spaces, keeping the
                                // header text the same length.
                                if (mPrintHeader[i].contains("단가"))
                                    mPrintHeader[i] = mPrintHeader[i].replaceAll("단가", "  ");
                                if (mPrintHeader[i].contains("할인"))
                                    mPrintHeader[i] = mPrintHeader[i].replaceAll("할인", "  ");
                                if (mPrintHeader[i].contains("금액"))
                                    mPrintHeader[i] = mPrintHeader[i].replaceAll("금액", "  ");
                            }

                            mListItem.put("GridHeader" + mListItem.size(), mPrintHeader[i]);
                        }
                    }

                    // The header for the management code row printed under each item.
                    if (mSharePref.getBoolean("receiptset_code2", false)) {
                        mListItem.put("GridHeader" + mListItem.size(), "관리코드");
                    }

                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }

                // Print Product List (상품 구매 리스트)
                String curLine = "";
                int seq;
                int hasReturn;
                int returnCount;
                int i;
                double tot_sales = 0;
                double tot_return = 0;
                double tot_box = 0;
                double tot_piece = 0;
                double totsum = 0;

                // Separating returns: returnCount counts lines with slip_type 10 or a negative
                // quantity. hasReturn = 1 turns on the second pass of the loop below.
                if (isSeparateMinus) {
                    returnCount = 0;
                    hasReturn = 0;
                    for (i = 0; i < mArrList.size(); i++) {
                        if (mArrList.get(i).slip_type == 10 || mArrList.get(i).qnt < 0) {
                            returnCount++;
                            hasReturn = 1;
                        }
                    }
                } else {
                    // A returnCount of -1 never satisfies the returnCount > 0 check below. With
                    // hasReturn 0, every line prints in a single pass.
                    returnCount = -1;
                    hasReturn = 0;
                }

                seq = 0;
                int saleSlip = 0;
                int returnSlip = 1;
                // Pass 0 prints the sales lines, pass 1 the returns (only when returns are printed separately)
                for (i = saleSlip; i <= hasReturn; i++) {
                    for (int j = 0; j < mArrList.size(); j++) {
                        curLine = "";
                        SaleEditMainItem data = mArrList.get(j);
                        if (hasReturn == 1) {
                            if (i == saleSlip) {
                                // On pass 0, lines with slip_type 10 or a negative quantity are
                                // held back for the return pass.
                                if (data.slip_type == 10 || data.qnt < 0) continue;
                            } else if (i == returnSlip) {
                                // Pass 1 filters only on quantity, not on slip_type.
                                if (data.qnt > 0) continue;
                            }
                        }

                        if (isSeparateMinus) {
                            double qnt = data.qnt;
                        }
                        seq++;
                        // dvalueArr is never reset between passes, so it totals every printed line
                        // across sales and returns. totsum is the per-pass total.
                        dvalueArr[0] += data.amt;
                        dvalueArr[1] += data.tax;
                        dvalueArr[2] += data.total;
                        dvalueArr[3] += data.dc;
                        dvalueArr[4] += data.qnt;
                        tot_box += data.boxqnt;
                        tot_piece += data.piceqnt;
                        if (data.tax_type == 0) {
                            dvalueArr[5] += data.total;
                        } else if (data.tax_type == 2) {
                            dvalueArr[6] += data.total;
                        }
                        totsum += data.total;
                        for (int line = 0; line < mPrintFields.length; line++) {
                            // The preference keys are receiptset_line1_use through
                            // receiptset_line3_use, one per item line.
                            if (mSharePref.getBoolean("receiptset_line" + (line + 1) + "_use", true)) {
                                curLine = "";
                                // Print Field Index
                                for (int subidx = 0; subidx < mPrintFields[line].length; subidx++) {
                                    // Print Data Check
                                    if (mPrintFields[line][subidx] != null) {
                                        if (!mPrintFields[line][subidx].equals("none")) {
                                            // Prefix Space
                                            if (subidx > 0) {
                                                // A single space goes before every printed field
                                                // except the first. A row is therefore the sum of
                                                // its field sizes plus one space per extra field.
                                                curLine += " ";
                                            }

                                            // The width comes from the field size. For example,
                                            // size 3 and seq 7 print "007".
                                            if (mPrintFields[line][subidx].equals("seq")) {
                                                // Zero-padded sequence number
                                                curLine += String.format("%0" + String.valueOf(mPrintFieldSizes[line][subidx]) + "d", seq);
                                            } else if (mPrintFields[line][subidx].equals("pnamepnorm")) {
                                                // Separate Taxation
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (data.tax_type == 0) {
                                                        // The marker is written into the shared
                                                        // SaleEditMainItem only long enough to build this
                                                        // column. It is stripped again right after, so later
                                                        // columns, passes and prints see the original name.
                                                        // For example, "Apple" becomes "*Apple" for printing
                                                        // and then "Apple" again.
                                                        data.prodName = "*" + data.prodName;
                                                    } else if (data.tax_type == 2) {
                                                        data.prodName = "@" + data.prodName;
                                                    }
                                                }

                                                curLine += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(data.prodName, data.prodNorm).replaceAll("\\\\", "￦")), mPrintFieldSizes[line][subidx]);

                                                // Separate Taxation ( Set Original Prodname )
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (data.tax_type == 0) {
                                                        // substring(1) removes exactly the one marker
                                                        // character added above. It must stay paired with
                                                        // that prefix, or names lose their first character
                                                        // on each print.
                                                        data.prodName = data.prodName.substring(1);
                                                    } else if (data.tax_type == 2) {
                                                        data.prodName = data.prodName.substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[line][subidx].equals("price")) {
                                                if (mBizMode == 0 && myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0) == false) {
                                                    // Hidden prices are replaced by spaces of the full
                                                    // field width, so the columns after it stay aligned.
                                                    for (int z = 0; z < mPrintFieldSizes[line][subidx]; z++) {
                                                        curLine += " ";
                                                    }
                                                } else {
                                                    curLine += PrintUtil.NumPad(data.price, mPrintFieldSizes[line][subidx], myapp.getPriDecNum());
                                                }
                                            } else if (mPrintFields[line][subidx].equals("pce_bcode1")) {
                                                curLine += PrintUtil.KorRPad(data.barCode, mPrintFieldSizes[line][subidx]);
                                            } else if (mPrintFields[line][subidx].equals("qnt")) {
                                                curLine += PrintUtil.NumPad(data.qnt, mPrintFieldSizes[line][subidx], myapp.getQntDecNum());
                                            } else if (mPrintFields[line][subidx].equals("total")) {
                                                if (mBizMode == 0 && myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0) == false) {
                                                    for (int z = 0; z < mPrintFieldSizes[line][subidx]; z++) {
                                                        curLine += " ";
                                                    }
                                                } else {
                                                    curLine += PrintUtil.NumPad(data.total, mPrintFieldSizes[line][subidx], myapp.getWonDecNum());
                                                }
                                            } else if (mPrintFields[line][subidx].equals("box")) {
                                                curLine += PrintUtil.NumPad(data.boxqnt, mPrintFieldSizes[line][subidx], 0);
                                            } else if (mPrintFields[line][subidx].equals("dc")) {
                                                curLine += PrintUtil.NumPad(data.dc, mPrintFieldSizes[line][subidx], 0);
                                            } else if (mPrintFields[line][subidx].equals("prnbigo")) {
                                                curLine += PrintUtil.KorRPad(data.bigo, mPrintFieldSizes[line][subidx]);
                                            } else if (mPrintFields[line][subidx].equals("pname")) {

                                                // Separate Taxation
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (data.tax_type == 0) {
                                                        data.prodName = "*" + data.prodName;
                                                    } else if (data.tax_type == 2) {
                                                        data.prodName = "@" + data.prodName;
                                                    }
                                                }

                                                curLine += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, data.prodName), mPrintFieldSizes[line][subidx]);

                                                // Separate Taxation ( Set Original Prodname )
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (data.tax_type == 0) {
                                                        data.prodName = data.prodName.substring(1);
                                                    } else if (data.tax_type == 2) {
                                                        data.prodName = data.prodName.substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[line][subidx].equals("pnorm")) {
                                                curLine += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, data.prodNorm), mPrintFieldSizes[line][subidx]);
                                            } else if (mPrintFields[line][subidx].equals("boxpieceqnt")) {
                                                curLine += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(data.boxqnt, data.piceqnt, data.qnt), mPrintFieldSizes[line][subidx]);
                                            }
                                        }
                                    }
                                }
                                // Lines with every field set to "none" or null are not added.
                                if (curLine.equals("") == false) {
                                    mListItem.put("Goods" + mListItem.size(), curLine);
                                }
                            }
                        }

                        // Management code (code2)
                        if (mSharePref.getBoolean("receiptset_code2", false)) {
                            // A null or empty code2 adds no row.
                            if (data.code2 != null && data.code2.equals("") == false) {
                                mListItem.put("Goods" + mListItem.size(), data.code2);
                            }
                        }

                        // 바코드 이미지 출력
                        if (isEmptyList == false && mSharePref.getBoolean("receiptset_product_barcode", true) && TextUtils.isEmpty(data.barCode) == false) {
                            if (TextUtils.isEmpty(data.barCode) == false) {

                                Bitmap bitmap_b = null;
                                try {
                                    // If encoding throws, the exception is only logged and this
                                    // item gets no barcode image.
                                    bitmap_b = mXPDAPrint.encodeAsBitmap(data.barCode, BarcodeFormat.CODE_128, 400, 50);
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }

                                if (bitmap_b != null) {
                                    mListItem.put("Empty_small" + mListItem.size(), " ");
                                    // The file name is keyed by the item index j. Items with the
                                    // same index overwrite each other's file on every print, and
                                    // StartPrint reads the file named in the map.
                                    String filename = "/Barcode_" + j + ".jpg";
                                    SaveBitmapToFileCache(bitmap_b, getExternalFilesDir(null).toString(), filename);
                                    mListItem.put("BarCode_Left" + mListItem.size(), filename);
                                    mListItem.put("Empty_small" + mListItem.size(), " ");
                                }

                            }
                        }

                        // Separate Product Line
                        if (mSharePref.getBoolean("receiptset_separate_line", false)) {
                            // No separator is added after the last index of the list.
                            if (j < mArrList.size() - 1) {
                                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            }
                        }
                    }

                    // tot_sales is taken after pass 0. If there is no return pass, totsum is never
                    // reset, so tot_sales is the total of every line.
                    if (i == saleSlip) {
                        tot_sales = totsum;
                    }
                    if (hasReturn == 1) {
                        if (i == returnSlip) {
                            tot_return = totsum;
                        }
                        if (i == saleSlip) {
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            mListItem.put("Title" + mListItem.size(), "반품내역");
                            mListItem.put("Empty" + mListItem.size(), " ");
                        }
                        // Resetting totsum and seq makes the return section number its lines from
                        // 1 and total only returns, which gives tot_return.
                        totsum = 0;
                        seq = 0;
                    }
                }

                String strDeadLine = "";
                if (strDeadLine.equals("") == false) {
                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }

                // When receiptset_sales_return is off, the three-line summary prints even with no
                // returns. When it is on, the summary prints only if at least one return line was
                // counted. Net sales are the grand total dvalueArr[2].
                if (isSeparateMinus) {
                    if (mSharePref.getBoolean("receiptset_sales_return", false) == false) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

                        String str = "";
                        str += "총매출액: " + PrintUtil.NumPad(tot_sales, 22, 0) + "\n";
                        str += "반 품 액: " + PrintUtil.NumPad(tot_return, 22, 0) + "\n";
                        str += "순매출액: " + PrintUtil.NumPad(dvalueArr[2], 22, 0);

                        mListItem.put("Body" + mListItem.size(), str);

                    } else if (returnCount > 0) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

                        String str = "";
                        str += "총매출액: " + PrintUtil.NumPad(tot_sales, 22, 0) + "\n";
                        str += "반 품 액: " + PrintUtil.NumPad(tot_return, 22, 0) + "\n";
                        str += "순매출액: " + PrintUtil.NumPad(dvalueArr[2], 22, 0);

                        mListItem.put("Body" + mListItem.size(), str);
                    }


                    // When quantity printing is on, the quantity block adds its own separator
                    // after the count, so none is added here.
                    if (mSharePref.getBoolean("receiptset_qnt", false) == false) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                } else {
                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }

                // Print Quantity
                if (mSharePref.getBoolean("receiptset_qnt", false)) {
                    if (myapp.getManageMentBox()) {
                        // The line prints as tot_box/tot_piece/(total quantity), each formatted by
                        // getQntFormat.
                        String strQnt = myapp.getQntFormat(tot_box) + "/" + myapp.getQntFormat(tot_piece) + "/(" + myapp.getQntFormat(dvalueArr[4]) + ")";
                        String bodyText = PrintUtil.KorLeft("총 수 량: " + strQnt, 32) + "\n";
                        mListItem.put("Body" + mListItem.size(), bodyText);
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    } else {
                        mListItem.put("Body" + mListItem.size(), "총 수 량: " + PrintUtil.NumPad(dvalueArr[4], 22, 0));
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                }

                // In mode 0 without BuyPriceShow, the whole total block is skipped, matching the
                // blanked price and total columns.
                if (mBizMode != 0 || myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
                    // Separate Taxation
                    if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                        if (dvalueArr[5] != 0) {
                            String str = "(*)면세물품: " + PrintUtil.NumPad(dvalueArr[5], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }

                        if (dvalueArr[6] != 0) {
                            String str = "(@)영세물품: " + PrintUtil.NumPad(dvalueArr[6], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }

                        if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                            // Taxable amount = amt sum − tax-free total − zero-rated total. For
                            // example, 100000 − 20000 − 10000 = 70000.
                            double se = dvalueArr[0] - dvalueArr[5] - dvalueArr[6];
                            mListItem.put("Body" + mListItem.size(), "과세물품: " + PrintUtil.NumPad(se, 19, myapp.getWonDecNum()));
                            mListItem.put("Body" + mListItem.size(), "부 가 세: " + PrintUtil.NumPad(dvalueArr[1], 19, myapp.getWonDecNum()));
                        }

                        if (dvalueArr[3] != 0) {
                            if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                                String str = "할인금액: " + PrintUtil.NumPad(dvalueArr[3], 19, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), str);
                            } else {
                                String str = "할인금액: " + PrintUtil.NumPad(dvalueArr[3], 19, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), str);
                            }
                        }
                    } else {
                        if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                            String str = "공급가액: " + PrintUtil.NumPad(dvalueArr[0], 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                            str = "부 가 세: " + PrintUtil.NumPad(dvalueArr[1], 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }

                        if (dvalueArr[3] != 0) {
                            if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                                String str = "할인금액: " + PrintUtil.NumPad(dvalueArr[3], 22, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), str);
                            } else {
                                String str = "할인금액: " + PrintUtil.NumPad(dvalueArr[3], 22, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), str);
                            }
                        }
                    }

                    if (mSharePref.getBoolean("receiptset_print_font_size1", true)) {
                        // The large-font total uses width 11 instead of 24.
                        mListItem.put("TTotal_Big" + mListItem.size(), "합계:" + PrintUtil.NumPad(dvalueArr[2], 11, myapp.getWonDecNum()));
                    } else {
                        mListItem.put("TTotal" + mListItem.size(), "합계:" + PrintUtil.NumPad(dvalueArr[2], 24, myapp.getWonDecNum()));
                    }
                }
            }
            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            // Print Received Amounts
            if (useRecvList) {
                // 입금 / 출금 내역
                if (mBizMode == 1) {
                    // Discount and each payment method print only when positive. The total prints
                    // even when it is zero.
                    if (recvDc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "입금할인: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (mSharePref.getBoolean("money_print_font_size5", false)) {
                        mListItem.put("Body_Big" + mListItem.size(), "입금총액: ");
                        mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
                    } else {
                        String str = "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    if (recvCash > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "현금입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                    if (recvCard > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "카드입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                    if (recvBankBook > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "통장입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "통장입금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (recvEtc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "기타입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                } else {
                    if (recvDc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "출금할인: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (mSharePref.getBoolean("money_print_font_size5", false)) {
                        mListItem.put("Body_Big" + mListItem.size(), "출금총액: ");
                        mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
                    } else {
                        String str = "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    if (recvCash > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "현금출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (recvCard > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "카드출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (recvBankBook > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "통장출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "통장출금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }

                    if (recvEtc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)) {
                            mListItem.put("Body_Big" + mListItem.size(), "기타출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
                        } else {
                            String str = "기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                }
            }
            // Print Balance
            if (useBaln) {
                // The previous balance is worked back from the current one. For example,
                // curBalnAmt 150000 + recvTot 30000 + recvDc 0 − total 80000 = 100000. With an
                // empty list, dvalueArr[2] stays 0.
                double balBor = curBalnAmt + recvTot + recvDc - dvalueArr[2];
                if (mBizMode == 1) {
                    if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(balBor, 16, myapp.getWonDecNum()));
                    } else {
                        mListItem.put("Body" + mListItem.size(), "전미수: " + PrintUtil.NumPad(balBor, 24, myapp.getWonDecNum()));
                    }

                    if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    } else {
                        mListItem.put("Body" + mListItem.size(), "현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(balBor, 16, myapp.getWonDecNum()));
                    } else {
                        mListItem.put("Body" + mListItem.size(), "전미불: " + PrintUtil.NumPad(balBor, 24, myapp.getWonDecNum()));
                    }

                    if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    } else {
                        mListItem.put("Body" + mListItem.size(), "현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                    }
                }
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            }

            // Card trade information is added only in mode 1.
            if (mSharePref.getBoolean("is_use_card_device", false)) {
                if (mBizMode == 1) {
                    getCardTradeInfo();
                }
            }

            // 출력 추가 메모가 있는 경우에만 출력
            if (mPrintMemoLastIndex >= 0) {
                String str = "";
                for (int i = 0; i <= mPrintMemoLastIndex; i++) {
                    // An empty memo row inside the range still adds a line break, so later memos
                    // keep their row position.
                    if (TextUtils.isEmpty(mPrintMemos[i])) {
                        str += "\n";
                    } else {
                        str += mPrintMemos[i] + "\n";
                    }
                }
                if (mSharePref.getBoolean("memo_print_font_size4", false)) {
                    mListItem.put("Body_Memo" + mListItem.size(), str);
                } else {
                    mListItem.put("Body" + mListItem.size(), str);
                }
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            }

            // Electronic Signature (전자서명)
            if (myapp.getUseElectronicSign() && mSharePref.getBoolean("electronic_sign_use", false)) {
                mListItem.put("Sign_Small" + mListItem.size(), "전자서명됨");
                mListItem.put("Empty_Sign" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            } else {
                if (mSharePref.getBoolean("receiptset_sign", true)) {
                    mListItem.put("Sign_Small" + mListItem.size(), "서명:");
                    mListItem.put("Empty_Sign" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }
            }


            // Barcode Image
            if (isEmptyList == false && mSharePref.getBoolean("receiptset_barcode", true) && !TextUtils.isEmpty(mPrintData.dealnum) && !mPrintData.dealnum.equals("null")) {
                Bitmap bitmap = null;
                try {
                    bitmap = mXPDAPrint.encodeAsBitmap(mPrintData.dealnum, BarcodeFormat.CODE_128, 250, 100);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    // This fixed file is overwritten on every print with the current deal number's
                    // barcode.
                    String filename = "/Barcode.jpg";
                    SaveBitmapToFileCache(bitmap, getExternalFilesDir(null).toString(), filename);
                }

                // Back Blank
                mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA("\n\n"));
                mListItem.put("BarCode" + mListItem.size(), "/Barcode.jpg");

                // Barcode Number
                mListItem.put("BarCode_Number" + mListItem.size(), mXPDAPrint.AddEnterInXPDA("\n" + mPrintData.dealnum));
            }

            // Five blank feed lines always end the receipt before any configured bottom space.
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));

            // This follows the same rule as the top space: only counts above 1 add lines, after
            // the five fixed feeds above.
            if (Integer.parseInt(mBottomEmptySpace) > 1) {
                for (int i = 0; i < Integer.parseInt(mBottomEmptySpace); i++) mListItem.put("Empty" + mListItem.size(), " ");
            }

            // Start XPDA Specialty Printing
            mXPDAPrint.StartPrint(mListItem);

            // True is returned whenever building finishes. Exceptions that are not caught leave
            // the method before this line.
            return true;
        }
    }
}
