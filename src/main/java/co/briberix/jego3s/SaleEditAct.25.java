package co.briberix.jego3s;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends Jego3SAppCompatActivity {

    /**
     * Sorts by the joined name and spec using the default locale's Collator, so Hangul orders by
     * collation rules rather than by code point.
     */
    private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SaleEditMainItem item1, SaleEditMainItem item2) {
            return collator.compare(item1.getJoinPNameNorm(), item2.getJoinPNameNorm());
        }
    };

    private BluetoothAdapter mBluetoothAdapter;
    private String mDealListNo, mDeviceKind;
    private String[] mPrintHeader, mBixolonCardResult, mPrintMemos;
    /**
     * Parallel to mPrintFields: mPrintFieldSizes[i][j] is the column width for field
     * mPrintFields[i][j], so both arrays must share the same shape.
     */
    private int[][] mPrintFieldSizes;
    private String[][] mPrintFields;
    /**
     * mBizMode 0 and 1 select different labels and preference keys throughout the receipt. The
     * default is 1.
     */
    private int mPrintMemoLastIndex, mBizMode = 1;
    private boolean mIsPrintSortTax;
    TblCust mTblCust;
    private SharedPreferences mSharePref;
    private MyApp myapp;
    private ArrayList<SaleEditMainItem> mArrList;


    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        private double recvTot, recvCash, recvCard, recvEtc, recvBankBook, recvDc;
        private String mTradeDateTime;
        boolean isSeparateMinus;
        String printDateTime;
        Boolean useRecvList = true, useBaln = true;
        Boolean isEmptyList;
        double curBalnAmt;

        private void printBixolon() {

            // Running totals: [0] amt, [1] tax, [2] total, [3] dc, [4] qnt, [5] total of tax_type
            // 0, [6] total of tax_type 2. They accumulate across both passes and both tax groups.
            double[] dAllPot = new double[7];
            double poRqnt = 0;
            double poPqnt = 0;
            boolean bFound = false;

            String strReceiptTitle = mSharePref.getString("receiptset_title", "영 수 증");

            JSONObject json = new JSONObject();
            JSONObject Attributes = new JSONObject();


            try {

                JSONObject config = new JSONObject();
                String printerMacAddress = mSharePref.getString("bx_mac_address", "");

                // Only bonded devices whose lowercased name contains "spp-r215" are considered.
                // BluetoothDevice.toString() yields the hardware address, which is compared with
                // the saved one.
                Set<BluetoothDevice> pariedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : pariedDevices) {

                    try {
                        // getName() can return null. The resulting exception is caught below and
                        // that device is skipped.
                        String name = device.getName().toLowerCase();

                        String address = device.toString();

                        if (!name.contains("spp-r215")) {
                            continue;
                        }

                        if(address.equals(printerMacAddress)) {
                            bFound = true;
                        }

                    } catch (Exception e) { }

                }


                if(!bFound){

                    // Fall back to the last paired spp-r215 printer and remember its address
                    for (BluetoothDevice device : pariedDevices) {

                        try {
                            String name = device.getName().toLowerCase();

                            String address = device.toString();

                            if (!name.contains("spp-r215")) {
                                continue;
                            }

                            printerMacAddress = address;

                            try{
                                SharedPreferences.Editor prefEdi = mSharePref.edit();
                                prefEdi.putString("bx_mac_address", address);
                                // commit() writes synchronously, so the address is stored before
                                // the print request is built.
                                prefEdi.commit();
                            }catch (Exception e){

                            }
                        } catch (Exception e) { }

                    }


                }

                // The dotted names are single flat keys of one JSONObject, not nested objects. The
                // receiving app reads these exact key strings.
                config.put("Attributes.printerMacAddress", printerMacAddress);
                json.put("Contents.config", config);

                JSONObject resultContents = new JSONObject();
                String resultForUTI = "Payment_Result_3s://";
                String resultForPakageName = "co.briberix.jego3";
                resultContents.put("Attributes.resultForUTI", resultForUTI);
                resultContents.put("Attributes.resultForPakageName", resultForPakageName);
                json.put("Contents.resultContents", resultContents);

                JSONObject saleInfo = new JSONObject();
                saleInfo.put("Attributes.terminalID", mSharePref.getString("card_device_id", ""));
                saleInfo.put("Attributes.businessNumber", mSharePref.getString("business_registration_number", ""));
                saleInfo.put("Attributes.digitalSign","YES");
                String yesnoCardStr = "NO";
                saleInfo.put("Attribute.Info.displayCardString", yesnoCardStr);
                json.put("Contents.Info", saleInfo);

                int nSize = 1;
                boolean isUnderLighitng = true;
                int nEmphasis = 2;

                JSONObject printText = createTextContext(strReceiptTitle + "\n", nSize, isUnderLighitng, false, nEmphasis, 0);

                int printTextCount=1;
                // Every entry key carries a running index starting at 1. Text entries and barcode
                // entries share printTextCount, so keys stay unique and keep print order across
                // both kinds. The counter must be incremented after every put.
                json.put("Contents.printText("+printTextCount+")", printText);

                printTextCount++;

                // The trade time line appears only when mTradeDateTime is set. The issue time line
                // always appears while the date flag is on.
                if(mSharePref.getBoolean("receiptset_header_Date", true)) {
                    if (mTradeDateTime != null) {
                        String dt = "거래일시: " + mTradeDateTime;
                        printText = createTextContext("\n" + dt, 0, false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }

                    String dt = "발행일시: " + printDateTime;
                    printText = createTextContext(dt, 0, false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;
                }

                printText = createTextContext("--------------------------------", 0, false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;

                if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                    String strPValues1 = "";

                    // In mode 0 the office is printed under the "_Cust" keys and
                    // "receiptset_header_support2". Other modes use the "_sup" keys and
                    // "receiptset_header_support". The customer block below uses the opposite set.
                    if (mBizMode == 0) {
                        if (mSharePref.getBoolean("receiptset_header_support2", true) == false) {
                            // Label plus name fill the 32-column line used by the separators.
                            // Counting each Hangul syllable as two columns, the label takes 11
                            // columns, leaving 21.
                            strPValues1 += "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
                        }else{
                            strPValues1 += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
                        }

                        if(mSharePref.getBoolean("print_ceoName_Cust", true)) {
                            strPValues1 += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
                        }

                        if(mSharePref.getBoolean("print_business_number_Cust", true)) {
                            // The business number has no newline of its own. It shares one
                            // 32-column line with the phone field (16 + 16).
                            strPValues1 += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
                        }
                        if(mSharePref.getBoolean("print_telphone_Cust", true)) {
                            strPValues1 += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
                        }


                    } else {
                        if (mSharePref.getBoolean("receiptset_header_support", true) == false) {
                            // The shorter label takes 7 columns, so the name gets 25 to fill 32.
                            strPValues1 += "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";
                        }else{
                            strPValues1 += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
                        }
                        if(mSharePref.getBoolean("print_ceoName_sup", true)) {
                            strPValues1 += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
                        }
                        if(mSharePref.getBoolean("print_business_number_sup", true)) {
                            strPValues1 += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
                        }
                        if(mSharePref.getBoolean("print_telphone_sup", true)) {
                            strPValues1 += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
                        }
                    }

                    printText = createTextContext(strPValues1, 0, false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;

                    String[] strPValues2 = new String[10];

                    try {

                        int nLineCnt;

                        // Integer division runs before ceil, so a 40-character address gives 40/16
                        // = 2, plus 1 = 3 line slots.
                        nLineCnt = (int)Math.ceil(myapp.getOfcAddr().length()/16) + 1;
                        strPValues2 = new String[nLineCnt];

                        for(int i=0;i<nLineCnt;i++) strPValues2[i] = "";

                        int nLineNo = 0;

                        for(int i=0;i<myapp.getOfcAddr().length();i++) {
                            String strTmp = myapp.getOfcAddr().substring(i,i+1);

                            // A new slot starts whenever the current slot is non-empty and
                            // CheckKorean rejects the next character for it.
                            if(!TextUtils.isEmpty(strPValues2[nLineNo]) && !myapp.CheckKorean(strPValues2[nLineNo], strTmp)) {
                                nLineNo++;
                            }

                            strPValues2[nLineNo] += strTmp;
                        }
                    } catch (Exception e) {
                        String val2 = PrintUtil.KorLeft(myapp.getOfcAddr(), 32);
                        if (!TextUtils.isEmpty(val2)) {
                            val2 += "\n";
                        }
                        printText = createTextContext(val2, 0, false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }


                    if(mBizMode == 0) {
                        if(mSharePref.getBoolean("print_address_Cust", true)) {
                            for(int i=0;i<strPValues2.length;i++) {
                                // Slots left empty by the split are skipped.
                                if(TextUtils.isEmpty(strPValues2[i])) continue;

                                String val2 = PrintUtil.KorLeft(strPValues2[i], 32);


                                printText = createTextContext(val2, 0, false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                        }
                        if(mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
                            String val2 = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                                    PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                            printText = createTextContext(val2, 0, false, false, 1, 0);

                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                    }else{
                        if(mSharePref.getBoolean("print_address_sup", true)) {
                            for(int i=0;i<strPValues2.length;i++) {
                                if(TextUtils.isEmpty(strPValues2[i])) continue;

                                String val2 = PrintUtil.KorLeft(strPValues2[i], 32);


                                printText = createTextContext(val2, 0, false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                        }
                        if(mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                            String val2 = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                                    PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                            printText = createTextContext(val2, 0, false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                    }
                    printText = createTextContext("--------------------------------", 0, false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;


                }

                if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                    String strPValues1 = "";

                    // When the header flag is on, mode 0 heads this block with "공급자" and other
                    // modes with "공급받는자". The separator then goes in front of the name.
                    if (mBizMode == 0) {
                        if(mSharePref.getBoolean("receiptset_header_support", true) == false)
                            strPValues1 ="";
                        else{
                            if (mBizMode == 0) {
                                printText = createTextContext("공급자", 1, true, false, 1, 0);
                            } else {
                                printText = createTextContext("공급받는자", 1, true, false, 1, 0);
                            }

                            json.put("Contents.printText("+printTextCount+")", printText);

                            printTextCount++;
                            strPValues1 = "--------------------------------";
                        }
                    } else {
                        if(mSharePref.getBoolean("receiptset_header_support2", true) == false)
                            strPValues1 ="";
                        else{
                            if (mBizMode == 0) {
                                printText = createTextContext("공급자", 1, true, false, 1, 0);
                            } else {
                                printText = createTextContext("공급받는자", 1, true, false, 1, 0);
                            }

                            json.put("Contents.printText("+printTextCount+")", printText);

                            printTextCount++;
                            strPValues1 = "--------------------------------";
                        }
                    }

                    // A null mobile becomes "" so the " M:" field pads an empty value.
                    String strCustMobile = (mTblCust.mobile==null) ? "" : mTblCust.mobile;
                    // The pattern is a regular expression: four source backslashes match one
                    // literal backslash, which becomes the fullwidth ￦ character.
                    String strCustCompName = mTblCust.compname.replaceAll("\\\\", "￦");

                    String val1 = myapp.ChangeCharBixolon(mDeviceKind, strCustCompName);
                    if (mBizMode == 0) {
                        if(mSharePref.getBoolean("receiptset_header_support", true))
                            strPValues1 += PrintUtil.KorLeft(val1, 32) + "\n";
                        else {
                            if (mBizMode == 0)
                                strPValues1 += "공급자:" + PrintUtil.KorLeft(val1, 25) + "\n";
                            else
                                strPValues1 += "공급받는자:" + PrintUtil.KorLeft(val1, 21) + "\n";
                        }
                    } else {
                        if(mSharePref.getBoolean("receiptset_header_support2", true))
                            strPValues1 += PrintUtil.KorLeft(val1, 32) + "\n";
                        else {
                            if (mBizMode == 0)
                                strPValues1 += "공급자:" + PrintUtil.KorLeft(val1, 25) + "\n";
                            else
                                strPValues1 += "공급받는자:" + PrintUtil.KorLeft(val1, 21) + "\n";
                        }
                    }

                    printText = createTextContext(strPValues1, 0,  true, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;


                    strPValues1 = "";
                    // Each pair of fields is 15 + 17 = 32 columns, one printed line. The mobile
                    // field uses the same phone flag as " T:".
                    if(mBizMode == 0) {
                        if(mSharePref.getBoolean("print_ceoName_sup", true))
                            strPValues1 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
                        if(mSharePref.getBoolean("print_telphone_sup", true))
                            strPValues1 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
                        if(mSharePref.getBoolean("print_business_number_sup", true))
                            strPValues1 += PrintUtil.KorRPad(mTblCust.compsn, 15);
                        if(mSharePref.getBoolean("print_telphone_sup", true))
                            strPValues1 += PrintUtil.KorLPad(" M:" + strCustMobile, 17);
                    } else {
                        if(mSharePref.getBoolean("print_ceoName_Cust", true))
                            strPValues1 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
                        if(mSharePref.getBoolean("print_telphone_Cust", true))
                            strPValues1 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
                        if(mSharePref.getBoolean("print_business_number_Cust", true))
                            strPValues1 += PrintUtil.KorRPad(mTblCust.compsn, 15);
                        if(mSharePref.getBoolean("print_telphone_Cust", true))
                            strPValues1 += PrintUtil.KorLPad(" M:" + strCustMobile, 17);
                    }

                    if(!TextUtils.isEmpty(strPValues1)) {
                        printText = createTextContext(strPValues1, 0, false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }
                    String[] strPValues2 = new String[10];


                    try {

                        int nLineCnt;

                        nLineCnt = (int)Math.ceil(mTblCust.getFullAddr().length()/16) + 1;
                        strPValues2 = new String[nLineCnt];

                        for(int i=0;i<nLineCnt;i++) strPValues2[i] = "";

                        int nLineNo = 0;

                        for(int i=0;i<mTblCust.getFullAddr().length();i++) {
                            String strTmp = mTblCust.getFullAddr().substring(i,i+1);

                            // Same split as the office address: a new slot whenever CheckKorean
                            // rejects the next character.
                            if(!TextUtils.isEmpty(strPValues2[nLineNo]) && !myapp.CheckKorean(strPValues2[nLineNo], strTmp)) {
                                nLineNo++;
                            }

                            strPValues2[nLineNo] += strTmp;
                        }
                    } catch (Exception e) {
                        String val2 = PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
                        if (!TextUtils.isEmpty(val2)) {
                            val2 += "\n";
                        }

                        printText = createTextContext(val2, 0, false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }

                    if(mBizMode == 0) {
                        if(mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                            for(int i=0;i<strPValues2.length;i++) {
                                if(TextUtils.isEmpty(strPValues2[i])) continue;

                                String val2 = PrintUtil.KorLeft(strPValues2[i], 32);


                                printText = createTextContext(val2, 0, false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                        }
                    }else{
                        if(mSharePref.getBoolean("print_telphone_Cust", true)) {
                            for(int i=0;i<strPValues2.length;i++) {
                                if(TextUtils.isEmpty(strPValues2[i])) continue;

                                String val2 = PrintUtil.KorLeft(strPValues2[i], 32);


                                printText = createTextContext(val2, 0, false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                        }
                    }


                    printText = createTextContext("--------------------------------", 0, false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;
                }
                String strPData;


                if (!isEmptyList && mSharePref.getBoolean("receiptset_header", true)) {
                    strPData = "";
                    for (int i = 0; i < mPrintHeader.length; i++) {
                        if (TextUtils.isEmpty(mPrintHeader[i])) continue;

                        // In mode 0 without the permission, price-related header words are
                        // blanked. The change is written back into mPrintHeader, so it persists
                        // for later receipts from this activity.
                        if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
                            if(mPrintHeader[i].contains("단가"))
                                mPrintHeader[i] = mPrintHeader[i].replaceAll("단가", "  ");
                            if(mPrintHeader[i].contains("할인"))
                                mPrintHeader[i] = mPrintHeader[i].replaceAll("할인", "  ");
                            if(mPrintHeader[i].contains("금액"))
                                mPrintHeader[i] = mPrintHeader[i].replaceAll("금액", "  ");
                        }

                        // Each header row is padded to a full 32-column line. Rows are
                        // concatenated without newlines.
                        strPData += PrintUtil.KorRPad(mPrintHeader[i], 32);
                    }


                    if (mSharePref.getBoolean("receiptset_code2", false)) {
                        strPData += PrintUtil.KorRPad("관리코드", 32);
                    }

                    strPData += "--------------------------------";


                } else {
                    strPData = "";
                }

                // Added even when strPData is empty, so an empty text entry is emitted when the
                // header is off.
                printText = createTextContext(strPData, 0, true, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;

                strPData = "";

                double dsum = 0.0;
                int nSNo = 0;

                double dSellTot  = 0;
                double dReturnTot = 0;
                int nPlusCnt = 0;
                int nMinusCnt = 0;
                int nReturnQntCnt = 0;

                int nPosCnt = 0;

                // nPosCnt becomes 1 only when returns are printed separately and at least one item
                // has slip_type 10 or a negative quantity. nReturnQntCnt counts those items.
                if(isSeparateMinus) {
                    for (int k = 0; k < mArrList.size(); k++) {
                        if ((mArrList.get(k).slip_type == 10) || mArrList.get(k).qnt < 0) {
                            nReturnQntCnt++;
                            nPosCnt=1;
                        }
                    }
                }


                ArrayList<SaleEditMainItem> listTaxData = new ArrayList<>();
                ArrayList<SaleEditMainItem> MomsList = new ArrayList<>();

                // tax_type 1 goes to the first group. Every other tax_type, including 0 and 2,
                // goes to the second group.
                for(int i=0;i<mArrList.size();i++){
                    if(mArrList.get(i).tax_type==1){
                        listTaxData.add(mArrList.get(i));
                    }else{
                        MomsList.add(mArrList.get(i));
                    }
                }


                // Runs once when nPosCnt is 0. When it is 1, the loop runs twice: pass 0 prints
                // sale lines and pass 1 prints return lines under their own heading.
                for(int j=0;j<=nPosCnt;j++){

                    String strForpack = "";

                    // Tax grouping applies only to pass 0. The return pass always walks mArrList
                    // in its own order.
                    if(mIsPrintSortTax && j==0){

                        ArrayList<SaleEditMainItem> MomsList1 = new ArrayList<>();
                        for(int i =0;i<2;i++){
                            double dtotal1 = 0;
                            // Sequence numbers restart at 1 for each tax group.
                            nSNo = 0;
                            if(i==0) {

                                if (mSharePref.getBoolean("receiptset_sort_pname", false)){

                                    MomsList1 = sortMainList_Tax(myComparator_pname, false, listTaxData);

                                }else{

                                    MomsList1 = listTaxData;

                                }

                                printText = createTextContext("과세상품", 1,  false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;

                                printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                            else{

                                if (mSharePref.getBoolean("receiptset_sort_pname", false)){

                                    MomsList1 = sortMainList_Tax(myComparator_pname, false, MomsList);

                                }else{

                                    MomsList1 = MomsList;

                                }

                                strPData = "--------------------------------";
                                printText = createTextContext(strPData, 0,  false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                                strPData = "면세상품";
                                printText = createTextContext(strPData, 1,  false,  false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                                strPData = "--------------------------------";
                                printText = createTextContext(strPData, 0,  false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                            for (int k = 0; k < MomsList1.size(); k++) {
                                // In two-pass mode, pass 0 skips return items (slip_type 10 or
                                // negative qnt) and pass 1 skips items with positive qnt.
                                if (nPosCnt == 1 && ((j==0)?((MomsList1.get(k).slip_type==10)||MomsList1.get(k).qnt<0):((j==1)&&MomsList1.get(k).qnt>0)))	continue;

                                if (isSeparateMinus) {
                                    if(MomsList1.get(k).qnt<0){
                                        nMinusCnt++;
                                    }else{
                                        nPlusCnt++;
                                    }
                                }

                                nSNo++;

                                dAllPot[0] += MomsList1.get(k).amt;
                                dAllPot[1] += MomsList1.get(k).tax;
                                dAllPot[2] += MomsList1.get(k).total;
                                dAllPot[3] += MomsList1.get(k).dc;
                                dAllPot[4] += MomsList1.get(k).qnt;
                                poRqnt += MomsList1.get(k).boxqnt;
                                poPqnt += MomsList1.get(k).piceqnt;
                                // dtotal1 only collects tax_type 1 items and is reset for each tax
                                // group.
                                if(MomsList1.get(k).tax_type == 0){
                                    dAllPot[5] += MomsList1.get(k).total;
                                }else if(MomsList1.get(k).tax_type == 2){
                                    dAllPot[6] += MomsList1.get(k).total;
                                }else if(MomsList1.get(k).tax_type == 1){
                                    dtotal1 += MomsList1.get(k).total;
                                }

                                dsum += MomsList1.get(k).total;

                                for (int i1 = 0; i1 <mPrintFields.length ; i1++) {

                                    // Each field row can be switched off by
                                    // "receiptset_line<N>_use", where N counts rows from 1.
                                    if (!mSharePref.getBoolean("receiptset_line" + (i1 + 1) + "_use", true)) continue;

                                    for (int j1 = 0; j1 < mPrintFields[i1].length; j1++) {
                                        if (mPrintFields[i1][j1] != null && !mPrintFields[i1][j1].equals("none")) {
                                            if (j1 > 0) strForpack += " ";

                                            if(mPrintFields[i1][j1].equals("seq")) {
                                                // Zero-pads the sequence number to the field width.
                                                // For example, width 3 and nSNo 7 give "007".
                                                strForpack += String.format("%0" + String.valueOf(mPrintFieldSizes[i1][j1]) + "d", nSNo);
                                            }else if(mPrintFields[i1][j1].equals("pnamepnorm")) {

                                                if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                    if (MomsList1.get(k).tax_type == 0) {
                                                        // The marker is written into the shared item's
                                                        // prodName only for formatting. It is stripped again
                                                        // right after, so the prefix never accumulates when
                                                        // both "pname" and "pnamepnorm" fields appear on one
                                                        // line.
                                                        MomsList1.get(k).prodName = "*" + MomsList1.get(k).prodName;
                                                    } else if (MomsList1.get(k).tax_type == 2) {
                                                        MomsList1.get(k).prodName = "@" + MomsList1.get(k).prodName;
                                                    }

                                                }
                                                strForpack += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(MomsList1.get(k).prodName, MomsList1.get(k).prodNorm)), mPrintFieldSizes[i1][j1]);

                                                if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                    if (MomsList1.get(k).tax_type == 0) {
                                                        // substring(1) removes exactly the one-character
                                                        // marker added above. Both steps must test the same
                                                        // tax_type values.
                                                        MomsList1.get(k).prodName = MomsList1.get(k).prodName.substring(1);
                                                    } else if (MomsList1.get(k).tax_type == 2) {
                                                        MomsList1.get(k).prodName = MomsList1.get(k).prodName.substring(1);
                                                    }

                                                }

                                            } else if(mPrintFields[i1][j1].equals("price")) {
                                                // Without the permission, the price is replaced by
                                                // spaces of the full field width so later columns
                                                // keep their position.
                                                if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))
                                                    for(int i2=0;i2<mPrintFieldSizes[i1][j1];i2++) strForpack += " ";
                                                else
                                                    strForpack += PrintUtil.NumPad(MomsList1.get(k).price, mPrintFieldSizes[i1][j1], myapp.getPriDecNum());

                                            } else if(mPrintFields[i1][j1].equals("pce_bcode1")) {
                                                strForpack += PrintUtil.KorRPad(MomsList1.get(k).barCode, mPrintFieldSizes[i1][j1]);

                                            } else if(mPrintFields[i1][j1].equals("qnt")) {
                                                strForpack += PrintUtil.NumPad(MomsList1.get(k).qnt, mPrintFieldSizes[i1][j1], myapp.getQntDecNum());

                                            } else if(mPrintFields[i1][j1].equals("total")) {
                                                // The total field is blanked the same way as the
                                                // price field.
                                                if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))
                                                    for(int i2=0;i2<mPrintFieldSizes[i1][j1];i2++) strForpack += " ";
                                                else
                                                    strForpack += PrintUtil.NumPad(MomsList1.get(k).total, mPrintFieldSizes[i1][j1], myapp.getWonDecNum());

                                            } else if(mPrintFields[i1][j1].equals("box")) {
                                                strForpack += PrintUtil.NumPad(MomsList1.get(k).boxqnt, mPrintFieldSizes[i1][j1], 0);

                                            } else if(mPrintFields[i1][j1].equals("dc")) {
                                                strForpack += PrintUtil.NumPad(MomsList1.get(k).dc, mPrintFieldSizes[i1][j1], 0);

                                            } else if(mPrintFields[i1][j1].equals("prnbigo")) {
                                                strForpack += PrintUtil.KorRPad(MomsList1.get(k).bigo,mPrintFieldSizes[i1][j1]);

                                            } else if(mPrintFields[i1][j1].equals("pname")) {
                                                if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                    if (MomsList1.get(k).tax_type == 0) {
                                                        MomsList1.get(k).prodName = "*" + MomsList1.get(k).prodName;
                                                    } else if (MomsList1.get(k).tax_type == 2) {
                                                        MomsList1.get(k).prodName = "@" + MomsList1.get(k).prodName;
                                                    }

                                                }
                                                strForpack += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, MomsList1.get(k).prodName), mPrintFieldSizes[i1][j1]);

                                                if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                    if (MomsList1.get(k).tax_type == 0) {
                                                        MomsList1.get(k).prodName = MomsList1.get(k).prodName.substring(1);
                                                    } else if (MomsList1.get(k).tax_type == 2) {
                                                        MomsList1.get(k).prodName = MomsList1.get(k).prodName.substring(1);
                                                    }

                                                }

                                            } else if(mPrintFields[i1][j1].equals("pnorm")) {
                                                strForpack += PrintUtil.KorRPad(MomsList1.get(k).prodNorm,mPrintFieldSizes[i1][j1]);

                                            } else if(mPrintFields[i1][j1].equals("boxpieceqnt")) {
                                                strForpack += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(MomsList1.get(k).boxqnt, MomsList1.get(k).piceqnt, MomsList1.get(k).qnt), mPrintFieldSizes[i1][j1]);
                                            }

                                        }
                                    }
                                    // Each field row is emitted as its own text entry. strForpack
                                    // is cleared so the next row starts empty.
                                    if (strForpack.length() > 0) {
                                        printText = createTextContext(strForpack, 0,  false,  false, 1, 0);
                                        json.put("Contents.printText("+printTextCount+")", printText);
                                        printTextCount++;
                                        strForpack = "";
                                    }
                                }

                                if (mSharePref.getBoolean("receiptset_code2", false)) {
                                    if (MomsList1.get(k).code2 != null && !MomsList1.get(k).code2.equals("")) {
                                        strForpack += MomsList1.get(k).code2;
                                        printText = createTextContext(strForpack, 0,  false,  false, 1, 0);
                                        json.put("Contents.printText("+printTextCount+")", printText);
                                        printTextCount++;
                                        strForpack = "";
                                    }
                                }

                                if(!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode", true)) {
                                    if (!TextUtils.isEmpty(MomsList1.get(k).barCode)) {

                                        JSONObject barcode = createBarcodeContext(MomsList1.get(k).barCode, "Code128", "2", "30", "none", 0);

                                        // Barcode entries use the same counter as text entries.
                                        // This keeps their index in sequence with the surrounding
                                        // text lines.
                                        json.put("Contents.printBarcode("+printTextCount+")", barcode);
                                        printTextCount++;

                                    }
                                }

                                // A separator follows each item by default. On the last index it
                                // appears only when a return pass exists and not all returns have
                                // been counted yet.
                                if(mSharePref.getBoolean("receiptset_separate_line", false)) {
                                    boolean isSepLine = true;
                                    if (k==mArrList.size()-1) {

                                        isSepLine = (nPosCnt == 1 && nReturnQntCnt != nMinusCnt) ? true : false;
                                    }

                                    // In pass 0, once nPlusCnt reaches the number of non-return
                                    // items, no separator is drawn. For example, with 5 items and
                                    // 2 returns, none is drawn after the third sale line.
                                    if(j == 0 && ((mArrList.size() - nReturnQntCnt) == nPlusCnt)) isSepLine = false;

                                    if(isSepLine) strForpack += "--------------------------------";
                                }

                                if(strForpack.length() > 0) {
                                    printText = createTextContext(strForpack, 0,  false,  false, 1, 0);
                                    json.put("Contents.printText("+printTextCount+")", printText);
                                    printTextCount++;
                                    strForpack = "";
                                }

                            }
                            // The first group's footer shows dtotal1. The second shows dAllPot[5],
                            // which holds only tax_type 0 totals accumulated so far.
                            strPData = i==0?"과세합계: "+ PrintUtil.NumPad(dtotal1, 22, myapp.getWonDecNum()):"면세합계: "+ PrintUtil.NumPad(dAllPot[5], 22, myapp.getWonDecNum());
                            printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                            printText = createTextContext(strPData, 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }

                    }else{
                        for (int k = 0; k < mArrList.size(); k++) {

                            // Same pass filter as the tax-grouped branch: in two-pass mode, pass 0
                            // drops returns and pass 1 drops positive quantities.
                            if (nPosCnt == 1 && ((j==0)?((mArrList.get(k).slip_type==10)||mArrList.get(k).qnt<0):((j==1)&&mArrList.get(k).qnt>0)))	continue;

                            if (isSeparateMinus) {
                                if(mArrList.get(k).qnt<0){
                                    nMinusCnt++;
                                }else{
                                    nPlusCnt++;
                                }
                            }


                            nSNo++;

                            dAllPot[0] += mArrList.get(k).amt;
                            dAllPot[1] += mArrList.get(k).tax;
                            dAllPot[2] += mArrList.get(k).total;
                            dAllPot[3] += mArrList.get(k).dc;
                            dAllPot[4] += mArrList.get(k).qnt;
                            poRqnt += mArrList.get(k).boxqnt;
                            poPqnt += mArrList.get(k).piceqnt;
                            if(mArrList.get(k).tax_type == 0){
                                dAllPot[5] += mArrList.get(k).total;
                            }else if(mArrList.get(k).tax_type == 2){
                                dAllPot[6] += mArrList.get(k).total;
                            }

                            dsum += mArrList.get(k).total;

                            for (int i1 = 0; i1 <mPrintFields.length ; i1++) {

                                if (!mSharePref.getBoolean("receiptset_line" + (i1 + 1) + "_use", true)) continue;

                                for (int j1 = 0; j1 < mPrintFields[i1].length; j1++) {
                                    if (mPrintFields[i1][j1] != null && !mPrintFields[i1][j1].equals("none")) {
                                        if (j1 > 0) strForpack += " ";

                                        if(mPrintFields[i1][j1].equals("seq")) {
                                            strForpack += String.format("%0" + String.valueOf(mPrintFieldSizes[i1][j1]) + "d", nSNo);
                                        }else if(mPrintFields[i1][j1].equals("pnamepnorm")) {

                                            if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                if (mArrList.get(k).tax_type == 0) {
                                                    // Temporary marker on the shared item, removed after
                                                    // formatting below. Keep the add and strip
                                                    // conditions identical.
                                                    mArrList.get(k).prodName = "*" + mArrList.get(k).prodName;
                                                } else if (mArrList.get(k).tax_type == 2) {
                                                    mArrList.get(k).prodName = "@" + mArrList.get(k).prodName;
                                                }

                                            }
                                            strForpack += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(mArrList.get(k).prodName, mArrList.get(k).prodNorm)), mPrintFieldSizes[i1][j1]);

                                            if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                if (mArrList.get(k).tax_type == 0) {
                                                    mArrList.get(k).prodName = mArrList.get(k).prodName.substring(1);
                                                } else if (mArrList.get(k).tax_type == 2) {
                                                    mArrList.get(k).prodName = mArrList.get(k).prodName.substring(1);
                                                }

                                            }


                                        } else if(mPrintFields[i1][j1].equals("price")) {
                                            if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))
                                                for(int i2=0;i2<mPrintFieldSizes[i1][j1];i2++) strForpack += " ";
                                            else
                                                strForpack += PrintUtil.NumPad(mArrList.get(k).price, mPrintFieldSizes[i1][j1], myapp.getPriDecNum());

                                        } else if(mPrintFields[i1][j1].equals("pce_bcode1")) {
                                            strForpack += PrintUtil.KorRPad(mArrList.get(k).barCode, mPrintFieldSizes[i1][j1]);

                                        } else if(mPrintFields[i1][j1].equals("qnt")) {
                                            strForpack += PrintUtil.NumPad(mArrList.get(k).qnt, mPrintFieldSizes[i1][j1], myapp.getQntDecNum());

                                        } else if(mPrintFields[i1][j1].equals("total")) {
                                            if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))
                                                for(int i2=0;i2<mPrintFieldSizes[i1][j1];i2++) strForpack += " ";
                                            else
                                                strForpack += PrintUtil.NumPad(mArrList.get(k).total, mPrintFieldSizes[i1][j1], myapp.getWonDecNum());

                                        } else if(mPrintFields[i1][j1].equals("box")) {
                                            strForpack += PrintUtil.NumPad(mArrList.get(k).boxqnt, mPrintFieldSizes[i1][j1], 0);

                                        } else if(mPrintFields[i1][j1].equals("dc")) {
                                            strForpack += PrintUtil.NumPad(mArrList.get(k).dc, mPrintFieldSizes[i1][j1], 0);

                                        } else if(mPrintFields[i1][j1].equals("prnbigo")) {
                                            strForpack += PrintUtil.KorRPad(mArrList.get(k).bigo,mPrintFieldSizes[i1][j1]);

                                        } else if(mPrintFields[i1][j1].equals("pname")) {

                                            if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                if (mArrList.get(k).tax_type == 0) {
                                                    mArrList.get(k).prodName = "*" + mArrList.get(k).prodName;
                                                } else if (mArrList.get(k).tax_type == 2) {
                                                    mArrList.get(k).prodName = "@" + mArrList.get(k).prodName;
                                                }

                                            }

                                            strForpack += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mArrList.get(k).prodName), mPrintFieldSizes[i1][j1]);

                                            if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                if (mArrList.get(k).tax_type == 0) {
                                                    // Strips the one-character marker added above for
                                                    // tax_type 0 and 2 only.
                                                    mArrList.get(k).prodName = mArrList.get(k).prodName.substring(1);
                                                } else if (mArrList.get(k).tax_type == 2) {
                                                    mArrList.get(k).prodName = mArrList.get(k).prodName.substring(1);
                                                }

                                            }

                                        } else if(mPrintFields[i1][j1].equals("pnorm")) {
                                            strForpack += PrintUtil.KorRPad(mArrList.get(k).prodNorm,mPrintFieldSizes[i1][j1]);

                                        } else if(mPrintFields[i1][j1].equals("boxpieceqnt")) {
                                            strForpack += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(mArrList.get(k).boxqnt, mArrList.get(k).piceqnt, mArrList.get(k).qnt), mPrintFieldSizes[i1][j1]);
                                        }

                                    }
                                }
                                if (strForpack.length() > 0) {
                                    printText = createTextContext(strForpack, 0,  false, false, 1, 0);

                                    json.put("Contents.printText("+printTextCount+")", printText);
                                    printTextCount++;


                                    strForpack = "";
                                }
                            }

                            if (mSharePref.getBoolean("receiptset_code2", false)) {
                                if (mArrList.get(k).code2 != null && !mArrList.get(k).code2.equals("")) {
                                    strForpack += mArrList.get(k).code2;
                                    printText = createTextContext(strForpack, 0,  false, false, 1, 0);
                                    json.put("Contents.printText("+printTextCount+")", printText);
                                    printTextCount++;
                                    strForpack = "";
                                }
                            }

                            if(!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode", true)) {
                                if (!TextUtils.isEmpty(mArrList.get(k).barCode)) {

                                    JSONObject barcode = createBarcodeContext(mArrList.get(k).barCode, "Code128", "2", "30", "none", 0);

                                    json.put("Contents.printBarcode("+printTextCount+")", barcode);
                                    printTextCount++;


                                }
                            }

                            if(mSharePref.getBoolean("receiptset_separate_line", false)) {
                                boolean isSepLine = true;
                                if (k==mArrList.size()-1) {

                                    isSepLine = (nPosCnt == 1 && nReturnQntCnt != nMinusCnt) ? true : false;
                                }

                                if(j == 0 && ((mArrList.size() - nReturnQntCnt) == nPlusCnt)) isSepLine = false;

                                if(isSepLine) strForpack += "--------------------------------";
                            }

                            if(strForpack.length() > 0) {

                                printText = createTextContext(strForpack, 0,  false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;


                                strForpack = "";
                            }
                        }
                    }

                    // After pass 0, dsum holds the sale total. With a single pass it holds the
                    // whole receipt total.
                    if(j==0) {
                        dSellTot = dsum;
                    }

                    if(nPosCnt == 1) {

                        // The subtotal is printed only in two-pass mode and only when the pass sum
                        // is nonzero.
                        if(dsum !=0){

                            printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;

                            strPData = "소    계: " + PrintUtil.NumPad(dsum, 22, myapp.getWonDecNum())+"\n";

                            printText = createTextContext(strPData, 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                            strForpack = "";
                        }

                        // The return total is the sum from pass 1 only.
                        if(j == 1) dReturnTot = dsum;

                        // The return heading is printed after the sale pass, directly before the
                        // return lines.
                        if(j == 0) {
                            printText = createTextContext("--------------------------------", 1,  false, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                            printText = createTextContext("반품내역\n", 1,  true, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                            strForpack = "";
                        }
                        dsum = 0.0;
                        // The sequence number and subtotal restart for the return pass.
                        nSNo = 0;
                    }
                }

                strPData = "--------------------------------";

                if(isSeparateMinus) {
                    // With "receiptset_sales_return" off the breakdown is always printed. With it
                    // on, it is printed only when returns exist.
                    if(!mSharePref.getBoolean("receiptset_sales_return", false)){
                        printLine();
                        strPData += "총매출액: " + PrintUtil.NumPad(dSellTot, 22, 0)+"\n";
                        strPData += "반 품 액: " + PrintUtil.NumPad(dReturnTot, 22, 0)+"\n";
                        // dAllPot[2] sums both passes, so it equals dSellTot + dReturnTot. If
                        // return totals are negative, 30000 sold and -5000 returned give 25000.
                        strPData += "순매출액: " + PrintUtil.NumPad(dAllPot[2], 22, 0);
                        strPData += "--------------------------------";
                    }else if(nReturnQntCnt > 0){
                        printLine();
                        strPData += "총매출액: " + PrintUtil.NumPad(dSellTot, 22, 0)+"\n";
                        strPData += "반 품 액: " + PrintUtil.NumPad(dReturnTot, 22, 0)+"\n";
                        strPData += "순매출액: " + PrintUtil.NumPad(dAllPot[2], 22, 0);
                        strPData += "--------------------------------";
                    }
                }

                if (mSharePref.getBoolean("receiptset_qnt", false)) {

                    if(myapp.getManageMentBox()) {
                        String strQnt = myapp.getQntFormat(poRqnt) + "/" + myapp.getQntFormat(poPqnt) + "/(" + myapp.getQntFormat(dAllPot[4]) + ")";

                        strPData += PrintUtil.KorLeft("총 수 량: " + strQnt, 32)+"\n";
                        strPData += "--------------------------------";
                    }else{
                        strPData += "총 수 량: " + PrintUtil.NumPad(dAllPot[4], 22, 0)+"\n";
                        strPData += "--------------------------------";
                    }

                }

                // The empty branch covers mode 0 without the "(GV)BuyPriceShow" permission. In
                // that case strPData is never emitted, so the sales/return totals and quantity
                // lines built above are not printed either.
                if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
                } else {
                    if(mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                        if(dAllPot[5] != 0) strPData += "(*)면세물품: " + PrintUtil.NumPad(dAllPot[5], 19, myapp.getWonDecNum())+"\n";
                        if(dAllPot[6] != 0) strPData += "(@)영세물품: " + PrintUtil.NumPad(dAllPot[6], 19, myapp.getWonDecNum())+"\n";
                        if(mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                            // Taxed amount is amt minus the tax-free and zero-rated totals held in
                            // [5] and [6].
                            strPData += "   과세물품: " + PrintUtil.NumPad(dAllPot[0] - dAllPot[5] - dAllPot[6], 19, myapp.getWonDecNum())+"\n";
                            strPData += "   부 가 세: " + PrintUtil.NumPad(dAllPot[1], 19, myapp.getWonDecNum());
                        }
                        if(dAllPot[3] == 0);
                        else{
                            if(mSharePref.getBoolean("receiptset_dc", false)) strPData += "\n   할인금액: " + PrintUtil.NumPad(dAllPot[3], 19, myapp.getWonDecNum());
                        }
                    } else {
                        if(mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                            strPData += "공급가액: " + PrintUtil.NumPad(dAllPot[0], 22, myapp.getWonDecNum())+"\n";
                            strPData += "부 가 세: " + PrintUtil.NumPad(dAllPot[1], 22, myapp.getWonDecNum());
                        }
                        if(dAllPot[3] == 0);
                        else {
                            if(mSharePref.getBoolean("receiptset_dc", false)) strPData += "\n할인금액: " + PrintUtil.NumPad(dAllPot[3], 22, myapp.getWonDecNum());
                        }
                    }

                    // With "receiptset_print_font_size1" on, the grand total is not added here. It
                    // is printed below as a separate entry in the larger style.
                    if(!mSharePref.getBoolean("receiptset_print_font_size1", true))
                        strPData += "\n합    계: " + PrintUtil.NumPad(dAllPot[2], 22, myapp.getWonDecNum());

                    printText = createTextContext(strPData, 0,  false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;
                }

                // The empty statement skips when the flag is off. When it is on, the total line
                // uses style 2 and a narrower pad width of 11.
                if(mSharePref.getBoolean("receiptset_print_font_size1", true) == false);
                else{
                    printText = createTextContext("합계:" + PrintUtil.NumPad(dAllPot[2], 11, 0), 0,  false, false, 2, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;
                }

                printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;

                String strForpack1 = "";

                // Mode 1 uses the deposit labels and other modes the withdrawal labels. Only
                // positive component amounts are listed.
                if (useRecvList) {
                    if(mBizMode == 1) {
                        strForpack1 = "";
                        if(recvDc > 0) strForpack1 += "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                        strForpack1 +="입금총액: " + PrintUtil.NumPad(recvTot, 22, 0);
                        if(recvCash > 0) strForpack1 += " 현금입금: " + PrintUtil.NumPad(recvCash, 21, 0);
                        if(recvCard > 0) strForpack1 += " 카드입금: " + PrintUtil.NumPad(recvCard, 21, 0);
                        if(recvBankBook > 0) strForpack1 += " 통장입금: " + PrintUtil.NumPad(recvBankBook, 21, 0);
                        if(recvEtc > 0) strForpack1 += " 기타입금: " + PrintUtil.NumPad(recvEtc, 21, 0);

                    } else {
                        strForpack1 = "";
                        if(recvDc > 0) strForpack1 += "출금할인: " + PrintUtil.NumPad(recvDc, 22, 0);
                        strForpack1 += "출금총액: " + PrintUtil.NumPad(recvTot, 22, 0);
                        if(recvCash > 0) strForpack1 += " 현금출금: " + PrintUtil.NumPad(recvCash, 21, 0);
                        if(recvCard > 0) strForpack1 += " 카드출금: " + PrintUtil.NumPad(recvCard, 21, 0);
                        if(recvBankBook > 0) strForpack1 += " 통장출금: " + PrintUtil.NumPad(recvBankBook, 21, 0);
                        if(recvEtc > 0) strForpack1 += " 기타출금: " + PrintUtil.NumPad(recvEtc, 21, 0);
                    }
                }

                // Emitted even when useRecvList is false, producing an empty entry.
                printText = createTextContext(strForpack1, 0,  false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;

                strForpack1 = "";

                if (useBaln) {
                    // The earlier balance is derived as current balance plus payments plus payment
                    // discount minus this receipt's total. For example, 100000 + 30000 + 0 - 50000
                    // = 80000.
                    double balance =  curBalnAmt+recvTot + recvDc - dAllPot[2];
                    if(mBizMode == 1) {
                        if(mSharePref.getBoolean("receiptset_print_font_size2", false))
                        {
                            printText = createTextContext("전미수: " +PrintUtil.NumPad(balance, 24, myapp.getWonDecNum()), 0,  false, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                         else
                        {
                            printText = createTextContext("전미수: " +PrintUtil.NumPad(balance, 24, myapp.getWonDecNum()), 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }


                        if(mSharePref.getBoolean("receiptset_print_font_size3", false))
                        {
                            printText = createTextContext("현미수: " +PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0,  false, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                        else
                        {
                            printText = createTextContext("현미수: " +PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                    } else {
                        if(mSharePref.getBoolean("receiptset_print_font_size2", false))
                        {
                            printText = createTextContext("전미불: " +PrintUtil.NumPad(balance, 24, myapp.getWonDecNum()), 0,  false, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                        else
                        {
                            printText = createTextContext("전미불: " +PrintUtil.NumPad(balance, 24, myapp.getWonDecNum()), 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                        if(mSharePref.getBoolean("receiptset_print_font_size3", false))
                        {
                            printText = createTextContext("현미불: " +PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0,  false, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                        else
                        {
                            printText = createTextContext("현미불: " +PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                    }

                }

                printText = createTextContext("", 0,  false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;



                printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;

                if(mPrintMemoLastIndex>=0) {

                    strForpack1 = "";
                    for(int i=0;i<=mPrintMemoLastIndex;i++) {
                        if(TextUtils.isEmpty(mPrintMemos[i])) strForpack1 += "\n";
                        else strForpack1 += mPrintMemos[i] + "\n";
                    }

                    if (mSharePref.getBoolean("memo_print_font_size4", false))
                    {
                        printText = createTextContext(strForpack1, 0,  false, false, 2, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }
                    else
                    {
                        printText = createTextContext(strForpack1, 0,  false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }

                    printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;

                }


                if (mSharePref.getBoolean("is_use_card_device", false)) {
                    // Only index 0 is tested. Entries 1 to 4 are printed, with 1 in the larger
                    // style.
                    if (mBixolonCardResult[0] != null) {
                        printText = createTextContext(mBixolonCardResult[1], 1,  false, false, 2, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                        printText = createTextContext(mBixolonCardResult[2], 0,  false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                        printText = createTextContext(mBixolonCardResult[3], 0,  false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                        printText = createTextContext(mBixolonCardResult[4], 0,  false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }
                }

                // The electronic-sign notice takes precedence over the manual signature line.
                if (myapp.getUseElectronicSign() && mSharePref.getBoolean("electronic_sign_use", false)) {
                    strPData = "\n전자서명됨  \n\n";
                    printText = createTextContext(strPData, 0,  true, false, 2, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;



                    printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;

                } else if (mSharePref.getBoolean("receiptset_sign", true)) {
                    strPData = "\n서명 :  \n\n";
                    printText = createTextContext(strPData, 0,  true, false, 2, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;



                    printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;

                }

                if(!isEmptyList && mSharePref.getBoolean("receiptset_barcode", true)) {


                    // The deal number is printed as a Code128 barcode with its text below.
                    JSONObject barcode = createBarcodeContext(mDealListNo, "Code128", "2", "120", "below", 1);

                    json.put("Contents.printBarcode("+printTextCount+")", barcode);
                    printTextCount++;


                }

                // This is the last entry, so the counter is not advanced.
                printText = createTextContext("\n\n", 0,  false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);


                JSONObject doPrintTwoCopies = new JSONObject();

                // Both preferences must hold decimal integers. A NumberFormatException is not
                // caught by the JSONException handler below.
                int nCopies = Integer.parseInt(mSharePref.getString("receiptset_pages", "1"));
                doPrintTwoCopies.put("Attributes.doPrintTwoCopies", nCopies);

                int nPrintDelay = Integer.parseInt(mSharePref.getString("receiptset_print_delay2", "5"));
                doPrintTwoCopies.put("Attributes.DelayTimesForNextCopies", nPrintDelay);

                json.put("Contents.doInclude", doPrintTwoCopies);

                // Hand the receipt to the Bixolon payment app
                String uriString = "paymentApp://?" + json.toString();
                // Percent signs are escaped before '#', so the "%23" produced on the next line is
                // not escaped again. For example, "50%#" becomes "50%25%23". An unescaped '#'
                // would start a URI fragment and cut the JSON short when the receiving app parses
                // the data URI.
                uriString = uriString.replace("%", "%25");
                uriString = uriString.replace("#", "%23");
                Intent intent;

                PackageManager pm = getPackageManager();
                String strName = "com.bixolon.icpayksn";
                // The package must be installed: getLaunchIntentForPackage returns null otherwise.
                intent = pm.getLaunchIntentForPackage(strName);

                intent.setData(Uri.parse(uriString));
                // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity off the back stack once the
                // user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // The result comes back with request code 100, which the result handler must
                // match.
                startActivityForResult(intent, 100);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
