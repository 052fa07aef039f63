package co.briberix.jego3s;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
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

public class SaleEditAct extends Jego3SAppCompatActivity {

    TblCust mTblCust;

    private MyApp myapp;
    private SharedPreferences mSharePref;
    private int mBizMode = 1;
    private ArrayList<SaleEditMainItem> mArrList;

    private LinkedHashMap<String, String> mListItem;

    private String mDealListNo;

    private String mTopEmptySpace;
    private String[] mPrintHeader;

    private String mDeviceKind;
    private Printer mPM500Print;
    private ReceiptPrint mPM500Receipt;

    // 출력용 변수들
    private int mPrintMemoLastIndex;
    private String[] mPrintMemos;
    private String[][] mPrintFields;
    private int[][] mPrintFieldSizes;

    /**
     * Builds one receipt for the PM500 path. Fields are read as they stand when printPM500 runs.
     * isEmptyList has no initial value, so it must be set before printing, or the "isEmptyList ==
     * false" tests unbox null and throw.
     */
    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        private String mTradeDateTime;
        private double recvTot;
        private double recvCash, recvCard, recvEtc, recvBankBook, recvDc;
        Boolean useBaln=true, useRecvList=true, isEmptyList;
        double curBalnAmt;
        String printDateTime;
        boolean isSeparateMinus;

        /**
         * Fills mListItem top to bottom in print order, then passes it to PM500PrintUtill with the
         * page count. In mode 1 the own office is labelled 공급자 and the customer 공급받는자; every other
         * mode swaps the two labels. Returns true even when the final print step fails, because
         * that failure is caught below.
         */
        private boolean printPM500() {
            double tot_amt = 0, tot_tax = 0, tot_total = 0, tot_dc = 0, tot_qnt = 0;
            double tot_boxqnt = 0, tot_piceqnt = 0, tot_taxationProdTotal=0, tot_taxFreeProdTotal=0;
            double pgm_sales_total = 0, pgm_return_total = 0, pass_total = 0;

            // 타이틀
            String title = mSharePref.getString("receiptset_title", "영 수 증");

            // Rebuilt on every call. Each key is a type prefix plus the current size(), and size()
            // grows by one per put, so no key repeats. A repeated key would overwrite the earlier
            // entry and keep its old position instead of adding a line.
            mListItem = new LinkedHashMap<>();

            // This is parsed outside any try, so a non-numeric value throws out of the method. A
            // value of 0 or 1 adds no blank lines; 3 adds three.
            if(Integer.parseInt(mTopEmptySpace) > 1){
                for(int i=0; i< Integer.parseInt(mTopEmptySpace); i++)
                {
                    mListItem.put("Empty" + mListItem.size(), " ");
                }
            }

            mListItem.put("Title" + mListItem.size(), title);
            mListItem.put("Empty" + mListItem.size(), " ");

            //거래일시, 발행일시
            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                String dealdate = null;
                if (mTradeDateTime != null) {
                    dealdate = "거래일시: " + mTradeDateTime;
                    mListItem.put("DealDate" + mListItem.size(), dealdate );
                }
                String publishdate = "발행일시: " + printDateTime;
                mListItem.put("PrintDate" + mListItem.size(), publishdate );
            }

            // The section label follows the mode: 공급받는자 in mode 0, 공급자 otherwise. Each label has
            // its own on/off key.
            if(mSharePref.getBoolean("receiptset_supplierinfo", true)){
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                        mListItem.put("From" + mListItem.size(), "공급받는자");
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Line"+mListItem.size(), "--------------------------------");
                        mListItem.put("From" + mListItem.size(), "공급자");
                    }
                }
            }

            String str = "";
            // The widths here add up to the 32-dash rule line. Without a label the name gets 21+11
            // = 32. Paired fields get 16 each (21-5), so 16+16 = 32. With a label, 11+21 and 7+25
            // also make 32, if each Korean character takes two columns.
            int strSize = 21;

            if(mSharePref.getBoolean("receiptset_supplierinfo", true))
            {
                mListItem.put("Line"+mListItem.size(), "--------------------------------");
                if (mBizMode == 0) {
                    if (!mSharePref.getBoolean("receiptset_header_support2", true)) {
                        // The inline label is used only when the separate label line above was
                        // left out.
                        str = "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()), strSize) + "\n";
                    } else {
                        str =  PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()), strSize+11) + "\n";
                    }
                    if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
                        str += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), strSize+11) + "\n";
                    }
                    if (mSharePref.getBoolean("print_business_number_Cust", true)) {
                        // The business number and phone share one row as two 16-wide halves. No
                        // line break is added after them.
                        str += PrintUtil.KorRPad(myapp.getOfcSn(), strSize-5);
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        str += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), strSize-5);
                    }
                } else {
                    if (!mSharePref.getBoolean("receiptset_header_support", true)) {
                        str = "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()), strSize+4) + "\n";
                    } else {
                        str =  PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()), strSize+11) + "\n";
                    }
                    if(mSharePref.getBoolean("print_ceoName_sup", true)){
                        str += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), strSize+11) + "\n";
                    }
                    if(mSharePref.getBoolean("print_business_number_sup", true)){
                        str += PrintUtil.KorRPad(myapp.getOfcSn(), strSize-5);
                    }
                    if(mSharePref.getBoolean("print_telphone_sup", true)){
                        str += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), strSize-5);
                    }
                }
                mListItem.put("Body" + mListItem.size(), str);

                // Default of ten null entries. If anything in the try throws before the
                // reassignment, the print loops below skip every entry, because isEmpty(null) is
                // true.
                String[] ofcAddr = new String[10];
                try{
                    // This division is done in int before it is widened, so Math.ceil has nothing
                    // to round. For example, a 40-character address gives 40/16 = 2, needCount 2,
                    // and arrayCount 3. An empty address gives one "" slot, so nothing is printed.
                    double needCountDiv = myapp.getOfcAddr().length() / (strSize-5);
                    int needCount = (int) Math.ceil(needCountDiv);
                    int arrayCount = needCount+1;

                    // Every slot starts as "" so that the += below does not produce the text
                    // "null".
                    ofcAddr = new String[arrayCount];
                    for(int i=0; i< arrayCount; i++){
                        ofcAddr[i] = "";
                    }

                    int temp_index = 0;

                    // The address is split one character at a time. A new slot begins whenever
                    // CheckKorean returns false for the current slot and the next character.
                    for (int i=0; i< myapp.getOfcAddr().length(); i++)
                    {
                        String temp_str = myapp.getOfcAddr().substring(i,i+1);

                        // 배열에 글자가 없으면 바로 들어감
                        if (TextUtils.isEmpty(ofcAddr[temp_index]))
                        {
                            ofcAddr[temp_index] += temp_str;
                        }
                        else
                        {
                            // 한글이냐 아니냐를 판단. 아니면 temp_index++그대로 넣음.
                            if (myapp.CheckKorean(ofcAddr[temp_index], temp_str))
                            {
                                ofcAddr[temp_index] += temp_str;
                            }
                            else
                            { // 다음 라인으로 넘긴다.
                                // If the address needs more slots than arrayCount, this index runs
                                // past the array. The catch then prints the whole address as a
                                // single 32-wide line.
                                temp_index++;
                                ofcAddr[temp_index] += temp_str;
                            }
                        }
                    }
                }catch(Exception e){
                    // Fallback output for any failure while splitting. The line break is added
                    // only when padding produced text.
                    String temp_addr_print = PrintUtil.KorLeft(myapp.getOfcAddr(), strSize + 11);
                    if (TextUtils.isEmpty(temp_addr_print) == false)
                    {
                        temp_addr_print += "\n";
                    }

                    mListItem.put("Body" + mListItem.size(), temp_addr_print);
                }

                // Address lines follow the same per-mode preference pair as the name block above.
                // Empty slots are skipped.
                if(mBizMode == 0){
                    if(mSharePref.getBoolean("print_address_Cust", true)){
                        // 주소 배열 돌면서 출력하자
                        for(int j=0; j<ofcAddr.length; j++){
                            if(!TextUtils.isEmpty(ofcAddr[j])){
                                // 주소 정렬하고 출력
                                String temp_addr_print = PrintUtil.KorLeft(ofcAddr[j], strSize+11);
                                mListItem.put("Body" + mListItem.size(), temp_addr_print);
                            }
                        }
                    }
                }else{
                    if(mSharePref.getBoolean("print_address_sup", true)){
                        // 주소 배열 돌면서 출력하자
                        for(int j=0; j<ofcAddr.length; j++){
                            if(!TextUtils.isEmpty(ofcAddr[j])){
                                // 주소 정렬하고 출력
                                String temp_addr_print = PrintUtil.KorLeft(ofcAddr[j], strSize+11);
                                mListItem.put("Body" + mListItem.size(), temp_addr_print);
                            }
                        }
                    }
                }

                // The staff name and mobile number form one row from two 16-wide halves.
                if(mBizMode == 0){
                    if(mSharePref.getBoolean("print_chargeInfo_Cust", true) ){
                        String chargeLine = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), strSize-5);
                        chargeLine += PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), strSize-5);
                        mListItem.put("Body" + mListItem.size(), chargeLine);
                    }
                }else{
                    if(mSharePref.getBoolean("print_chargeInfo_sup", true) ){
                        String chargeLine = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), strSize-5);
                        chargeLine += PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), strSize-5);
                        mListItem.put("Body" + mListItem.size(), chargeLine);
                    }
                }
            }

            // 거래처 정보
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                mListItem.put("Line"+mListItem.size(), "--------------------------------");

                // The customer section gets the opposite label to the office section: 공급받는자 in
                // mode 1, 공급자 otherwise.
                if (mBizMode == 1) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("To" + mListItem.size(), "공급받는자");
                        mListItem.put("Line"+mListItem.size(), "--------------------------------");
                    }
                }
                else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Sender" + mListItem.size(), "공  급  자");
                        mListItem.put("Line"+mListItem.size(), "--------------------------------");
                    }
                }

                String mobile;
                // A missing mobile number becomes "" so that the " M:" field does not print the
                // text "null".
                if(mTblCust.mobile==null) {mobile="";} else {mobile=mTblCust.mobile;}
                // The regex "\\\\" matches one backslash, which is replaced by the full-width won
                // sign. compname must not be null here; this code is outside any try.
                String compname = mTblCust.compname.replaceAll("\\\\", "￦");
                compname = myapp.ChangeCharBixolon(mDeviceKind,compname);

                // In mode 0 the inline label choice follows receiptset_header_support; otherwise
                // it follows receiptset_header_support2. This matches the keys that control the
                // section label above.
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        str = PrintUtil.KorLeft(compname, strSize+11) + "\n";
                    }
                    else {
                        if (mBizMode == 1) {
                            str = "공급받는자:" + PrintUtil.KorLeft(compname, strSize) + "\n";
                        }
                        else {
                            str = "공급자:" + PrintUtil.KorLeft(compname, strSize+4) + "\n";
                        }
                    }
                }
                else {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        str = PrintUtil.KorLeft(compname, strSize+11) + "\n";
                    }
                    else {
                        if (mBizMode == 1) {
                            str = "공급받는자:" + PrintUtil.KorLeft(compname, strSize) + "\n";
                        }
                        else {
                            str = "공급자:" + PrintUtil.KorLeft(compname, strSize + 4) + "\n";
                        }
                    }
                }

                // Four 16-wide fields make two 32-column rows. The only line break comes after the
                // mobile field, and both phone fields use the same telephone preference.
                if(mBizMode == 1){
                    if(mSharePref.getBoolean("print_ceoName_Cust", true)){
                        str += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_telphone_Cust", true)){
                        str += PrintUtil.KorLPad(" T:" + mTblCust.telno, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_business_number_Cust", true)){
                        str += PrintUtil.KorRPad(mTblCust.compsn, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_telphone_Cust", true)){
                        str += PrintUtil.KorLeft(" M:" + mobile, strSize-5) + "\n";
                    }
                }else{
                    if(mSharePref.getBoolean("print_ceoName_sup", true)){
                        str += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_telphone_sup", true)){
                        str += PrintUtil.KorLPad(" T:" + mTblCust.telno, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_business_number_sup", true)){
                        str += PrintUtil.KorRPad(mTblCust.compsn, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_telphone_sup", true)){
                        str += PrintUtil.KorLeft(" M:" + mobile, strSize-5) + "\n";
                    }
                }

                mListItem.put("Body" + mListItem.size(), str);

                String[] custAddr = new String[10];
                try{
                    // Same splitting as the office address: int division, then one extra slot. A
                    // customer address of 40 characters gets 3 slots.
                    double needCountDiv = mTblCust.getFullAddr().length() / (strSize-5);
                    int needCount = (int) Math.ceil(needCountDiv);
                    int arrayCount = needCount+1;

                    custAddr = new String[arrayCount];
                    for(int i=0; i< arrayCount; i++){
                        custAddr[i] = "";
                    }

                    int temp_index = 0;

                    for (int i=0; i< mTblCust.getFullAddr().length(); i++)
                    {
                        String temp_str = mTblCust.getFullAddr().substring(i,i+1);

                        // 배열에 글자가 없으면 바로 들어감
                        if (TextUtils.isEmpty(custAddr[temp_index]))
                        {
                            custAddr[temp_index] += temp_str;
                        }
                        else
                        {
                            // 한글이냐 아니냐를 판단. 아니면 temp_index++그대로 넣음.
                            if (myapp.CheckKorean(custAddr[temp_index], temp_str))
                            {
                                custAddr[temp_index] += temp_str;
                            }
                            else
                            { // 다음 라인으로 넘긴다.
                                temp_index++;
                                custAddr[temp_index] += temp_str;
                            }
                        }
                    }
                }catch(Exception e){
                    String temp_addr_print = PrintUtil.KorLeft(mTblCust.getFullAddr(), strSize + 11);
                    if (TextUtils.isEmpty(temp_addr_print) == false)
                    {
                        temp_addr_print += "\n";
                    }

                    mListItem.put("Body" + mListItem.size(), temp_addr_print);
                }

                if(mBizMode == 1){
                    if(mSharePref.getBoolean("print_address_Cust", true)){
                        // 주소 배열 돌면서 출력하자
                        for(int j=0; j<custAddr.length; j++){
                            if(!TextUtils.isEmpty(custAddr[j])){
                                // 주소 정렬하고 출력
                                String temp_addr_print = PrintUtil.KorLeft(custAddr[j], strSize + 11);
                                mListItem.put("Body" + mListItem.size(), temp_addr_print);
                            }
                        }
                    }
                }else{
                    if(mSharePref.getBoolean("print_address_sup", true)){
                        // 주소 배열 돌면서 출력하자
                        for(int j=0; j<custAddr.length; j++){
                            if(!TextUtils.isEmpty(custAddr[j])){
                                // 주소 정렬하고 출력
                                String temp_addr_print = PrintUtil.KorLeft(custAddr[j], strSize + 11);
                                mListItem.put("Body" + mListItem.size(), temp_addr_print);
                            }
                        }
                    }
                }
            }

            // Item lines, totals and the bottom barcode are printed only when the list is not
            // empty.
            if (isEmptyList == false) {
                // 영수증, 거래명세표에서 상품내역 테이블 라인넣기
                mListItem.put("Line" + mListItem.size(), "--------------------------------");

                //품목 안내
                String barcodestr ="";

                if (mSharePref.getBoolean("receiptset_header", true)) {
                    // Blank header entries are skipped, so an unused header row leaves no empty
                    // line.
                    for(int i=0; i<mPrintHeader.length; i++){
                        if(!TextUtils.isEmpty(mPrintHeader[i]))
                        {
                            mListItem.put("GridHeader" + mListItem.size(), mPrintHeader[i]);
                        }
                    }

                    if (mSharePref.getBoolean("receiptset_code2", false))
                    {
                        mListItem.put("GridHeader" + mListItem.size(), "관리코드");
                    }

                    mListItem.put("Line" + mListItem.size(), "--------------------------------");
                }

                // Counts rows treated as returns: slip_type 10 or a negative quantity. It is
                // counted only when isSeparateMinus is on, so otherwise everything prints in one
                // pass.
                int isHaveReprice=0;
                // 반품내역 있나 점검하자
                if (isSeparateMinus) {
                    for (int k=0; k <mArrList.size(); k++) {
                        if (mArrList.get(k).slip_type == 10 || mArrList.get(k).qnt < 0) {
                            isHaveReprice++;
                        }
                    }
                }

                //품목리스트
                int seq = 0;

                // i_mod 1 adds a second pass. Pass 0 skips return rows; pass 1 skips rows with a
                // positive quantity.
                int i_mod = 0;
                if(isHaveReprice != 0){
                    i_mod = 1;
                }

                for (int i=0; i<=i_mod; i++)
                {
                    for (int j=0; j < mArrList.size(); j++)
                    {
                        if(isHaveReprice != 0)
                        {
                            if(i==0){
                                if(mArrList.get(j).slip_type == 10 || mArrList.get(j).qnt < 0) continue;
                            }else if(i==1){
                                if(mArrList.get(j).qnt > 0) continue;
                            }
                        }

                        // The running number restarts at 1 in the return pass, because seq is
                        // reset after pass 0.
                        seq++;

                        // The tot_* sums run across both passes, so tot_total is the net of sales
                        // and returns. pass_total holds only the current pass.
                        tot_amt = tot_amt + mArrList.get(j).amt;
                        tot_tax = tot_tax + mArrList.get(j).tax;
                        tot_total = tot_total + mArrList.get(j).total;
                        tot_dc = tot_dc + mArrList.get(j).dc;
                        tot_qnt = tot_qnt + mArrList.get(j).qnt;
                        tot_boxqnt = tot_boxqnt + mArrList.get(j).boxqnt;
                        tot_piceqnt = tot_piceqnt + mArrList.get(j).piceqnt;

                        // tax_type 0 and 2 are summed separately for the taxation summary. Other
                        // tax types go only into the overall sums.
                        if(mArrList.get(j).tax_type == 0){
                            tot_taxationProdTotal += mArrList.get(j).total;
                        }else if(mArrList.get(j).tax_type == 2){
                            tot_taxFreeProdTotal += mArrList.get(j).total;
                        }

                        // 현재 구간(판매/반품)의 합계
                        pass_total += mArrList.get(j).total;

                        // Each k is one configured output row per item. Its on/off key is numbered
                        // from 1, so k = 0 reads receiptset_line1_use.
                        for (int k=0; k<mPrintFields.length;k++)
                        {
                            if (mSharePref.getBoolean("receiptset_line" + (k+1) + "_use", true) == false)
                                continue;

                            String oneLine = "";
                            // mPrintFieldSizes[k][kk] is the width for mPrintFields[k][kk]. Null
                            // and "none" fields add nothing.
                            for (int kk=0; kk<mPrintFields[k].length;kk++)
                            {
                                if (mPrintFields[k][kk] == null)
                                    continue;

                                if (mPrintFields[k][kk].equals("none") == true)
                                    continue;

                                if (kk > 0)
                                {
                                    oneLine += " ";
                                }

                                if (mPrintFields[k][kk].equals("seq"))
                                {
                                    // Zero-pads the running number to the field width. For
                                    // example, width 3 and seq 7 give "007".
                                    oneLine += String.format("%0" + String.valueOf(mPrintFieldSizes[k][kk]) + "d", seq);
                                }
                                else if (mPrintFields[k][kk].equals("pnamepnorm"))
                                {
                                    // The marker is added to prodName only for this field and is
                                    // removed again after the join. The same item object is reused
                                    // for the other fields and for later receipts. "*" and "@"
                                    // match the "(*)" and "(@)" lines in the summary.
                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false) == true)
                                    {
                                        if(mArrList.get(j).tax_type == 0){
                                            mArrList.get(j).prodName = "*" + mArrList.get(j).prodName;
                                        }else if(mArrList.get(j).tax_type == 2){
                                            mArrList.get(j).prodName = "@" + mArrList.get(j).prodName;
                                        }
                                    }

                                    String prod = BizRule.joinPNameNorm(mArrList.get(j).prodName, mArrList.get(j).prodNorm);
                                    // A backslash becomes the full-width won sign before padding,
                                    // as with the customer name.
                                    prod = ((PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind,prod.replaceAll("\\\\", "￦")), mPrintFieldSizes[k][kk])));

                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false) == true)
                                    {
                                        if(mArrList.get(j).tax_type == 0){
                                            // Strips the one marker character added above, so
                                            // prodName goes back to its value before this field.
                                            mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
                                        }else if(mArrList.get(j).tax_type == 2){
                                            mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
                                        }
                                    }

                                    oneLine += prod;
                                }
                                else if (mPrintFields[k][kk].equals("price"))
                                {
                                    oneLine += PrintUtil.NumPad(mArrList.get(j).price, mPrintFieldSizes[k][kk], myapp.getPriDecNum());
                                }
                                else if (mPrintFields[k][kk].equals("pce_bcode1"))
                                {
                                    oneLine += PrintUtil.KorRPad(mArrList.get(j).barCode , mPrintFieldSizes[k][kk]);
                                }
                                else if (mPrintFields[k][kk].equals("qnt"))
                                {
                                    oneLine += PrintUtil.NumPad(mArrList.get(j).qnt, mPrintFieldSizes[k][kk], myapp.getQntDecNum());
                                }
                                else if (mPrintFields[k][kk].equals("total"))
                                {
                                    oneLine += PrintUtil.NumPad(mArrList.get(j).total, mPrintFieldSizes[k][kk], myapp.getWonDecNum());
                                }
                                else if (mPrintFields[k][kk].equals("box"))
                                {
                                    oneLine += PrintUtil.NumPad(mArrList.get(j).boxqnt, mPrintFieldSizes[k][kk], 0);
                                }
                                else if (mPrintFields[k][kk].equals("dc"))
                                {
                                    oneLine += PrintUtil.NumPad(mArrList.get(j).dc, mPrintFieldSizes[k][kk], 0);
                                }
                                else if (mPrintFields[k][kk].equals("prnbigo"))
                                {
                                    oneLine += PrintUtil.KorRPad(mArrList.get(j).bigo, mPrintFieldSizes[k][kk]);
                                }
                                else if (mPrintFields[k][kk].equals("pname"))
                                {
                                    oneLine += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind,mArrList.get(j).prodName), mPrintFieldSizes[k][kk]);
                                }
                                else if (mPrintFields[k][kk].equals("pnorm"))
                                {
                                    oneLine += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind,mArrList.get(j).prodNorm), mPrintFieldSizes[k][kk]);
                                }
                                else if (mPrintFields[k][kk].equals("boxpieceqnt"))
                                {
                                    oneLine += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(mArrList.get(j).boxqnt, mArrList.get(j).piceqnt, mArrList.get(j).qnt), mPrintFieldSizes[k][kk]);
                                }
                            } // for (int kk=0; kk<mPrintFields[k].length;kk++)

                            // A row whose fields were all skipped adds no blank line.
                            if (oneLine.equals("") == false)
                                mListItem.put("Goods" + mListItem.size(), oneLine);
                        } // for (int k=0; k<mPrintFields.length;k++)

                        // 관리코드
                        if (mSharePref.getBoolean("receiptset_code2", false) == true)
                        {
                            // The management code is printed on its own line, and only when it is
                            // non-empty.
                            if (mArrList.get(j).code2 != null && !mArrList.get(j).code2.equals(""))
                                mListItem.put("Goods" + mListItem.size(), mArrList.get(j).code2);
                        }

                        // 상품 바코드 출력
                        if (isEmptyList == false)
                        {
                            if (mSharePref.getBoolean("receiptset_product_barcode", true))
                            {
                                if(TextUtils.isEmpty(mArrList.get(j).barCode) == false)
                                {
                                    if (mArrList.get(j).barCode.equals("") == false)
                                    {
                                        mListItem.put("BarCode_Left" + mListItem.size(), mArrList.get(j).barCode);
                                    }
                                }
                            }
                        }

                        // The last index of the list gets no separator, so the closing rule line
                        // is not doubled there.
                        if(mSharePref.getBoolean("receiptset_separate_line", false)) {
                            // 리스트 구분점이 필요하면 중간에 강제 줄을 넣는다.
                            // 배열의 최대값이 아닌 경우에만 개행을 한다.
                            if (j != mArrList.size() - 1) {
                                mListItem.put("Line" + mListItem.size(), "--------------------------------");
                            }
                        }
                    } // for (int j=0; j < mArrList.size(); j++)

                    // After pass 0 this holds the sales total. Without a split it is the total of
                    // the whole list.
                    if (i == 0) {
                        pgm_sales_total = pass_total;
                    }

                    if (isHaveReprice != 0)
                    {
                        // The return pass total, kept for the 반품액 line.
                        if (i == 1) {
                            pgm_return_total = pass_total;
                        }

                        // After the sales pass, a double rule and a 반품내역 title open the return
                        // section.
                        if(i == 0)
                        {
                            mListItem.put("Line" + mListItem.size(), "--------------------------------");
                            mListItem.put("Line" + mListItem.size(), "--------------------------------");
                            mListItem.put("Title" + mListItem.size(), "반품내역");
                            mListItem.put("Empty" + mListItem.size(), " ");
                        }

                        // Resets numbering and the per-pass total so that the return pass starts
                        // fresh.
                        seq = 0;
                        pass_total = 0;
                    }
                }

                if (barcodestr.equals("") == false)
                    mListItem.put("Line" + mListItem.size(), "--------------------------------");

                if(isSeparateMinus){
                    // With receiptset_sales_return off, the three-line sales, returns and net
                    // summary always prints. With it on, the summary prints only when at least one
                    // return row was counted.
                    if(mSharePref.getBoolean("receiptset_sales_return", false) == false) {
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                        // Net sales is tot_total, the sum of both passes, not sales minus returns
                        // recomputed.
                        str = "총매출액: " + PrintUtil.NumPad(pgm_sales_total, 22, 0) + "\n";
                        str+= "반 품 액: " + PrintUtil.NumPad(pgm_return_total, 22, 0) + "\n";
                        str+= "순매출액: " + PrintUtil.NumPad(tot_total, 22, 0);
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    else if(isHaveReprice > 0){
                        // 반품내역이 있을 경우
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                        str = "총매출액: " + PrintUtil.NumPad(pgm_sales_total, 22, 0) + "\n";
                        str+= "반 품 액: " + PrintUtil.NumPad(pgm_return_total, 22, 0) + "\n";
                        str+= "순매출액: " + PrintUtil.NumPad(tot_total, 22, 0);
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    // The rule line is left out here when the quantity block follows, since that
                    // block ends with its own rule line.
                    if(mSharePref.getBoolean("receiptset_qnt", false) == false){
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                    }
                }else {
                    mListItem.put("Line" + mListItem.size(), "--------------------------------");
                }

                // 총 수량 출력
                if(mSharePref.getBoolean("receiptset_qnt", false)) {
                    if(myapp.getManageMentBox()){
                        // Shown as box/piece/(total quantity) when box management is on.
                        str =  "총 수 량: " + myapp.getQntFormat(tot_boxqnt) + "/" + myapp.getQntFormat(tot_piceqnt) +"/("+ myapp.getQntFormat(tot_qnt) + ")";
                        String temp_line = PrintUtil.KorLeft(str, strSize+11) + "\n";
                        mListItem.put("Body" + mListItem.size(), temp_line);
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                    }else{
                        str =  "총 수 량: " + PrintUtil.NumPad(tot_qnt, 22, 0);
                        mListItem.put("Body" + mListItem.size(), str);
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                    }
                }

                if(mSharePref.getBoolean("receiptset_separate_taxation", false))
                {
                    if (tot_taxationProdTotal != 0)
                    {
                        str = "(*)면세물품: "+PrintUtil.NumPad(tot_taxationProdTotal, 19, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if (tot_taxFreeProdTotal != 0)
                    {
                        str = "(@)영세물품: "+PrintUtil.NumPad(tot_taxFreeProdTotal, 19, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(mSharePref.getBoolean("receiptset_supplyprice_taxation", false))
                    {
                        // The remaining amount subtracts the two marked totals from tot_amt. For
                        // example, 10000 - 3000 - 2000 = 5000.
                        str = "과세물품: "+PrintUtil.NumPad(tot_amt - tot_taxationProdTotal - tot_taxFreeProdTotal, 19, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                        str = "부 가 세: "+PrintUtil.NumPad(tot_tax, 19, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if (tot_dc != 0) {
                        if(mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false)){
                            str = "할인금액: "+PrintUtil.NumPad(tot_dc, 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }else{
                            str = "할인금액: "+PrintUtil.NumPad(tot_dc, 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                }
                else
                {
                    if(mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                        str = "공급가액: "+PrintUtil.NumPad(tot_amt, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);

                        str = "부 가 세: "+PrintUtil.NumPad(tot_tax, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    if (tot_dc != 0) {
                        if(mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false)){
                            str = "할인금액: "+PrintUtil.NumPad(tot_dc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }else{
                            str = "할인금액: "+PrintUtil.NumPad(tot_dc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                }

                //내역합계
                if(mSharePref.getBoolean("receiptset_print_font_size1", true)){
                    // The big-font total gets a width of 11 and the normal total 24. They go under
                    // different key prefixes, TTotal_Big and TTotal.
                    str = "합계:"+PrintUtil.NumPad(tot_total, 11, myapp.getWonDecNum());
                    mListItem.put("TTotal_Big"+ mListItem.size(), str);
                }else{
                    str = "합계:"+PrintUtil.NumPad(tot_total, 24, myapp.getWonDecNum());
                    mListItem.put("TTotal"+ mListItem.size(), str);
                }
            }

            mListItem.put("Line" + mListItem.size(), "--------------------------------");

            //입출금합계
            if(useRecvList){
                // Mode 1 labels the payment lines as 입금 and other modes as 출금. The total line
                // always prints; each breakdown line prints only when its amount is above zero.
                if(mBizMode == 1){
                    if(recvDc > 0)
                    {
                        str = "입금할인: "+PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    str = "입금총액: "+PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                    mListItem.put("Body" + mListItem.size(), str);

                    if(recvCash > 0)
                    {
                        str = "현금입금: "+PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvCard > 0)
                    {
                        str = "카드입금: "+PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvBankBook > 0)
                    {
                        str = "통장입금: "+PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvEtc > 0)
                    {
                        str = "기타입금: "+PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                }else{

                    if(recvDc > 0)
                    {
                        str = "출금할인: "+PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    str = "출금총액: "+PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                    mListItem.put("Body" + mListItem.size(), str);

                    if(recvCash > 0)
                    {
                        str = "현금출금: "+PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvCard > 0)
                    {
                        str = "카드출금: "+PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvBankBook > 0)
                    {
                        str = "통장출금: "+PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvEtc > 0)
                    {
                        str = "기타출금: "+PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                }
            }

            if(useBaln){
                // Works the previous balance back from the current one by undoing this deal. For
                // example, 50000 + 20000 + 1000 - 30000 = 41000.
                double mikensu = curBalnAmt + recvTot + recvDc - tot_total;

                if(mBizMode == 1){
                    // 전미수금액
                    if(mSharePref.getBoolean("receiptset_print_font_size2", false)){
                        str = "전미수: ";
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                        str = PrintUtil.NumPad(mikensu, 16, myapp.getWonDecNum());
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                    }else{
                        str = "전미수: "+PrintUtil.NumPad(mikensu, 24, myapp.getWonDecNum());
                        mListItem.put("Body"+ mListItem.size(), str);
                    }

                    // 미수금액
                    if(mSharePref.getBoolean("receiptset_print_font_size3", false)){
                        str = "현미수: ";
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                        str = PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum());
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                    }else{
                        str = "현미수: "+PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                        mListItem.put("Body"+ mListItem.size(), str);
                    }
                }else{
                    // 전미불금액
                    if(mSharePref.getBoolean("receiptset_print_font_size2", false)){
                        str = "전미불: ";
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                        str = PrintUtil.NumPad(mikensu, 16, myapp.getWonDecNum());
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                    }else{
                        str = "전미불: "+PrintUtil.NumPad(mikensu, 24, myapp.getWonDecNum());
                        mListItem.put("Body"+ mListItem.size(), str);
                    }

                    // 미불금액
                    if(mSharePref.getBoolean("receiptset_print_font_size3", false)){
                        str = "현미불: ";
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                        str = PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum());
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                    }else{
                        str = "현미불: "+PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                        mListItem.put("Body"+ mListItem.size(), str);
                    }
                }
                mListItem.put("Line" + mListItem.size(), "--------------------------------");
            }

            // 카드 단말기 사용 시 카드 거래 정보 조회
            if (mSharePref.getBoolean("is_use_card_device", false) && mBizMode == 1) {
                // getCardTradeInfo runs only in mode 1 with the card device preference on.
                getCardTradeInfo();
            }

            String str_Memo = "";
            // A negative last index means there is no memo. Entries 0 through mPrintMemoLastIndex
            // are read, so mPrintMemos must have at least that many slots. Empty memos still add a
            // line break so that later memos keep their position.
            if (mPrintMemoLastIndex >= 0) // 메모가 있다면 넣자
            {
                for (int i=0; i<=mPrintMemoLastIndex; i++) {
                    if(TextUtils.isEmpty(mPrintMemos[i]))
                        str_Memo += "\n";
                    else{
                        str_Memo += mPrintMemos[i] + "\n";
                    }
                }

                // memo_print_font_size4 chooses the Body_Memo prefix instead of Body for the memo
                // block.
                if(mSharePref.getBoolean("memo_print_font_size4", false)){
                    mListItem.put("Body_Memo" + mListItem.size(), str_Memo);
                }else{
                    mListItem.put("Body" + mListItem.size(), str_Memo);
                }

                mListItem.put("Line" + mListItem.size(), "--------------------------------");
            }

            // 거래명세표와 영수증 사인란 출력여부 설정에 따라서 서명칸 별도 삽입
            if(mSharePref.getBoolean("receiptset_sign", true))
            {
                // The signature area is a label between two blank sign lines, closed by a rule
                // line.
                mListItem.put("Empty_Sign" + mListItem.size(), " ");
                mListItem.put("Sign_Small" + mListItem.size(), "서명:");
                mListItem.put("Empty_Sign" + mListItem.size(), " ");
                mListItem.put("Line" + mListItem.size(), "--------------------------------");
            }

            // 영수증, 거래명세표에서 하단 바코드 넣기
            if (isEmptyList == false)
            {
                if (mSharePref.getBoolean("receiptset_barcode", true))
                {
                    if(TextUtils.isEmpty(mDealListNo)==false)
                    {
                        // The literal text "null" is treated as no deal number, as is an empty
                        // string.
                        if(mDealListNo.equals("null") == false)
                        {
                            mListItem.put("BarCode_Number_Bottom" + mListItem.size(), mDealListNo);
                        }
                    }
                }
            }

            // Every receipt ends with two blank entries.
            mListItem.put("Empty"+ mListItem.size(), " ");
            mListItem.put("Empty"+ mListItem.size(), " ");

            try
            {
                PM500PrintUtill pm500util = new PM500PrintUtill();
                // The page count comes from receiptset_pages, default "1". A non-numeric value
                // throws here and is caught along with print failures, so nothing is printed and
                // true is still returned.
                String ss = mSharePref.getString("receiptset_pages", "1");
                int ssi = Integer.parseInt(ss);
                pm500util.StartPrint(mListItem, mPM500Receipt, mPM500Print, ssi);
            }
            catch(Exception e) { }
            return true;
        }

    }
}
