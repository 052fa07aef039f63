package co.briberix.jego3s;

import android.os.AsyncTask;
import co.briberix.jego3s.Data.StateMentData;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.device.WoosimManager;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.WebUtil;
import com.woosim.printer.WoosimBarcode;
import com.woosim.printer.WoosimCmd;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RePrintActivity extends Jego3SAppCompatActivity {

    private String mDeviceKind;
    private WoosimManager mPrintService;
    private TblCust mTblCust;
    private IDevice m_device;
    private MyApp myapp;
    private StateMentData mPrintData = null;
    private String[] mBixolonCardResult = new String[10];
    private LinkedHashMap<String, String> mListItem = new LinkedHashMap<String, String>();

    private class PrintTask extends AsyncTask<String, Void, Boolean> {
        private StringBuffer m_stringBuffer;
        private ByteArrayBuffer mCardPaymentByte;
        private String mCardPaymentString;
        Boolean isCardList;

        private JSONObject createTextContext(String str, int align, boolean isBold, boolean isUnderLine, int size, int delayPrint) {
            String[] alignStr = { "left", "center", "right", null };
            if (align > 2)
                align = 2;

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Attributes.contents", str);
                jsonObject.put("Attributes.alignment", alignStr[align]);
                jsonObject.put("Attributes.isBold", isBold ? "YES" : "NO");
                jsonObject.put("Attributes.isUnderline", isUnderLine ? "YES" : "NO");
                jsonObject.put("Attributes.fontSize", Integer.toString(size));
                if ( delayPrint >= 0 )
                    jsonObject.put("Attributes.delayPrint", Integer.toString( delayPrint) );
                else
                    jsonObject.put("Attributes.delayPrint", "-"+Integer.toString( delayPrint) );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        private JSONObject createBarcodeContext(String str, String type, String width, String height, String hri, int align) {
            String[] alignStr = { "left", "center", "right", null };
            if (align > 2)
                align = 2;

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Attributes.contents", str);
                jsonObject.put("Attributes.barcodeType", type);
                jsonObject.put("Attributes.alignment", alignStr[align]);
                jsonObject.put("Attributes.barWidth", width);
                jsonObject.put("Attributes.barHeight", height);
                jsonObject.put("Attributes.hri", hri);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        private String printLine() {
            String retMsg = "";
            if ( mDeviceKind.equals("kis2000") )
                retMsg = myapp.mPrinter.LINE1();
            else if ( mDeviceKind.equals("woosim") )
                printWoosimMsgLine(false, false, false, 1, 1, 1, "--------------------------------");
            else {
                retMsg = "--------------------------------";
            }
            return retMsg;
        }

        private void woosimSendData(byte[] data) {
            // 3 : connected
            if(mPrintService.getState() == 3  &&  data.length != 0) {
                try {
                    mPrintService.write( WoosimCmd.initPrinter() );
                    mPrintService.write(data);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * @brief 		barcode를 출력한다.
         * @param		msg : 출력할 텍스트
         *
         */
        private void woosimPrintBarcode(String msg) {
            // Barcode
            ByteArrayBuffer byteBuf = new ByteArrayBuffer(1024);
            byte[] cmd = WoosimBarcode.createBarcode(73, 3, 120, true, msg.getBytes());
            byteBuf.append(cmd, 0, cmd.length);
            // Print
            cmd = WoosimCmd.printData();
            byteBuf.append(cmd, 0, cmd.length);
            woosimSendData(byteBuf.toByteArray());
        }

        private void woosimPrintBarcode2(String msg) {
            // create barcode
            ByteArrayBuffer byteBuf = new ByteArrayBuffer(1024);
            byte[] cmd = WoosimBarcode.createBarcode(73, 2, 30, false, msg.getBytes());
            byteBuf.append(cmd, 0, cmd.length);
            // print
            cmd = WoosimCmd.printData();
            byteBuf.append(cmd, 0, cmd.length);
            woosimSendData(byteBuf.toByteArray());

        }
        
        private void printWoosimMsgLine(boolean isBold, boolean isUnderLine, boolean isInverse, int font, int width, int align, String msg) {
            ByteArrayBuffer byteBuf = new ByteArrayBuffer(1024);
            byte[] cmd = WoosimCmd.setTextStyle(isBold, isUnderLine, isInverse, font, width);
            byte[] cmdAlign = WoosimCmd.printData();

            //	Text align
            // ALGIN_LEFT : 1, ALGIN_MID : 2, ALIGN_RIGHT :3
            switch (align) {
                case 1:
                    cmdAlign = WoosimCmd.setTextAlign(0);
                    break;
                case 2:
                    cmdAlign = WoosimCmd.setTextAlign(1);
                    break;
                case 3:
                    cmdAlign = WoosimCmd.setTextAlign(2);
                    break;
                default:
                    cmdAlign = WoosimCmd.setTextAlign(0);
                    break;
            }
            byteBuf.append(cmd, 0, cmd.length);
            byteBuf.append(cmdAlign, 0, cmdAlign.length);

            try {
                byteBuf.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Print
            cmd = WoosimCmd.printData();
            byteBuf.append(cmd, 0, cmd.length);

            woosimSendData(byteBuf.toByteArray());
        }

        private String makeStringComma(String str) {
            str = str.replace(",", "");
            if(str.length() == 0)
                return "";
            DecimalFormat formatter = new DecimalFormat("###,###");
            return formatter.format(Long.parseLong(str));
        }

        private void getCardTradeInfo() {
            String sql = "";
            if (mPrintData.midx == -1) {
                sql += "SELECT A.remarks_key, A.memcom, B.cardno, B.allot, B.price, B.agreedate FROM ( SELECT aa.remarks_key, b.agreeweek, b.memcom, b.agreedate FROM ( SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ( SELECT remarks FROM receive WHERE dealtype = 1 AND remarks IS NOT NULL AND remarks != \"\" AND ccode = '" + mTblCust.code + "') a ";
            }
            else {
                sql += "SELECT A.remarks_key, A.memcom, B.cardno, B.allot, B.price, B.agreedate FROM ( SELECT aa.remarks_key, b.agreeweek, b.memcom, b.agreedate FROM ( SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ( SELECT remarks FROM receive WHERE dealtype = 1 AND remarks IS NOT NULL AND remarks != \"\" AND dealidx = " + mPrintData.midx + " ) a ";
            }

            sql += ")aa LEFT JOIN vanoutdata b ON aa.remarks_key = b.agreeno"
                    + ")A LEFT JOIN vanindata B ON A.agreeweek = B.code order by data_created desc limit 1";

            JSONArray data = WebUtil.getJSArraySQL(sql);
            if( data == null )
                return;
            try {
                String tmp = "";
                if (mDeviceKind.contains("spp-r215")) {
                    int addPrice = 0;
                    mBixolonCardResult[0] = "--------------------------------";
                    mBixolonCardResult[1] = "신용카드 내역";
                    for (int i = 0; i < data.length(); i++) {
                        mBixolonCardResult[2] = "--------------------------------";
                        String price = data.getJSONObject(i).getString("price");
                        addPrice += Integer.parseInt(price);
                        tmp = "승인날짜: " + data.getJSONObject(i).getString("agreedate") + "\n";
                        tmp += "승인금액: " + makeStringComma(String.valueOf(price)) + "\n";
                        tmp += "승인번호: " + data.getJSONObject(i).getString("remarks_key") + "\n";
                        tmp += "카드사  : " + data.getJSONObject(i).getString("memcom") + "\n";
                        tmp += "카드번호: " + data.getJSONObject(i).getString("cardno")+ "\n";
                        String tmpAllot;
                        if (data.getJSONObject(i).getString("allot").equals("0")) {
                            tmpAllot = "일시불";
                        } else {
                            tmpAllot = data.getJSONObject(i).getString("allot") + "개월";
                        }
                        tmp += "할부개월: " + tmpAllot + "\n";
                        mBixolonCardResult[3] = tmp;
                    }

                    tmp = "";
                    tmp += "--------------------------------";
                    tmp += "카드합계: " + PrintUtil.NumPad(addPrice, 22, myapp.getWonDecNum());
                    tmp += "--------------------------------";
                    mBixolonCardResult[3] += tmp;
                    if (addPrice >= 50000) {
                        mBixolonCardResult[4] = "전자서명됨\n";
                        mBixolonCardResult[4] += "--------------------------------";
                    } else {
                        mBixolonCardResult[4] = "5만원이하 무서명\n";
                        mBixolonCardResult[4] += "--------------------------------";
                    }
                }
                else if ( mDeviceKind.toLowerCase().contains("xpda")) {
                    int addPrice = 0;
                    mListItem.put("Title"+mListItem.size(), "신용카드 내역");
                    mListItem.put("Body"+mListItem.size(), "--------------------------------");
                    for (int i = 0; i < data.length(); i++) {
                        mBixolonCardResult[2] = "--------------------------------";
                        String price = data.getJSONObject(i).getString("price");
                        addPrice += Integer.parseInt(price);
                        tmp = "승인날짜: " + data.getJSONObject(i).getString("agreedate") + "\n";
                        tmp += "승인금액: " + makeStringComma(String.valueOf(price)) + "\n";
                        tmp += "승인번호: " + data.getJSONObject(i).getString("remarks_key") + "\n";
                        tmp += "카드사  : " + data.getJSONObject(i).getString("memcom") + "\n";
                        tmp += "카드번호: " + data.getJSONObject(i).getString("cardno") + "\n";
                        String tmpAllot;
                        if (data.getJSONObject(i).getString("allot").equals("0")) {
                            tmpAllot = "일시불";
                        } else {
                            tmpAllot = data.getJSONObject(i).getString("allot") + "개월";
                        }
                        tmp += "할부개월: " + tmpAllot + "\n";
                        mListItem.put("Body"+mListItem.size(), tmp);
                        mBixolonCardResult[3] = tmp;
                    }
                    tmp = "";
                    mListItem.put("Body"+mListItem.size(), "--------------------------------");
                    tmp += "카드합계: " + PrintUtil.NumPad(addPrice, 22, myapp.getWonDecNum());
                    mListItem.put("Body"+mListItem.size(), tmp);
                    mListItem.put("Body"+mListItem.size(), "--------------------------------");

                    if (addPrice >= 50000) {
                        mListItem.put("Body"+mListItem.size(), "전자서명됨");
                        mListItem.put("Body"+mListItem.size(), "--------------------------------");
                    } else {
                        mListItem.put("Body"+mListItem.size(), "5만원이하 무서명");
                        mListItem.put("Body"+mListItem.size(), "--------------------------------");
                    }
                }
                else {
                    if (m_device != null) {
                        int addPrice = 0;
                        m_device.setFontStyle(true, false, false, 2, 1, 20);
                        m_device.print("신용카드 내역");
                        m_device.resetFontStyle();
                        for (int i = 0; i < data.length(); i++) {
                            m_device.printLine(1);
                            String price = data.getJSONObject(i).getString("price");
                            addPrice += Integer.parseInt(price);
                            m_stringBuffer.append("승인날짜: " + data.getJSONObject(i).getString("agreedate") + "\n");
                            m_stringBuffer.append("승인금액: " + makeStringComma(String.valueOf(price)) + "\n");
                            m_stringBuffer.append("승인번호: " + data.getJSONObject(i).getString("remarks_key") + "\n");
                            m_stringBuffer.append("카드사  : " + data.getJSONObject(i).getString("memcom") + "\n");
                            m_stringBuffer.append("카드번호: " + data.getJSONObject(i).getString("cardno") + "\n");
                            String tmpAllot;
                            if (data.getJSONObject(i).getString("allot").equals("0")) {
                                tmpAllot = "일시불";
                            } else {
                                tmpAllot = data.getJSONObject(i).getString("allot") + "개월";
                            }
                            m_stringBuffer.append("할부개월: " + tmpAllot);
                            m_device.print(m_stringBuffer.toString());
                            m_stringBuffer.delete(0, m_stringBuffer.length());
                        }
                        m_device.printLine(1);
                        m_stringBuffer.append("카드합계: " + PrintUtil.NumPad(addPrice, 22, myapp.getWonDecNum()));
                        m_device.print(m_stringBuffer.toString());
                        m_stringBuffer.delete(0, m_stringBuffer.length());
                        m_device.printLine(1);
                        if (addPrice >= 50000) {
                            m_device.setFontStyle(true, false, false, 2, 1, 20);
                            m_device.print("전자서명됨\n");
                            m_device.resetFontStyle();
                        } else {
                            m_device.setFontStyle(true, false, false, 2, 1, 20);
                            m_device.print("5만원이하 무서명");
                            m_device.resetFontStyle();
                            m_stringBuffer.delete(0, m_stringBuffer.length());
                        }
                        m_device.printLine(1);
                        m_device.print("\n");
                    } else {
                        // woosim: 출력 데이터를 mCardPaymentByte에 모은다.
                        int addPrice = 0;
                        makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                        makeWoosimCardMsg(false, false, false, 2, 1, 2, "신용카드 내역");
                        for (int i = 0; i < data.length(); i++) {
                            makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                            String price = data.getJSONObject(i).getString("price");
                            addPrice += Integer.parseInt(price);
                            String baljuValue = "";
                            baljuValue += "승인금액: " + price + "원\n";
                            baljuValue += "승인번호: " + data.getJSONObject(i).getString("remarks_key") + "\n";
                            baljuValue += "카드사  : " + data.getJSONObject(i).getString("memcom") + "\n";
                            String cardmemcom = data.getJSONObject(i).getString("cardno");
                            if (!cardmemcom.equals("")) {
                                StringBuilder str = new StringBuilder(data.getJSONObject(i).getString("cardno"));
                                if (str.toString().length() > 6) {
                                    str.replace(8, 12, "****");
                                }
                                baljuValue += "카드번호: " + str.toString() + "\n";
                            }
                            String tmpAllot;
                            if (data.getJSONObject(i).getString("allot").equals("0")) {
                                tmpAllot = "일시불";
                            } else {
                                tmpAllot = data.getJSONObject(i).getString("allot") + "개월";
                            }
                            baljuValue += "할부개월: " + tmpAllot;
                            makeWoosimCardMsg(false, false, false, 1, 1, 1, baljuValue);
                        }
                        makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                        makeWoosimCardMsg(false, false, false, 1, 1, 1, "카드합계: " + makeStringComma(Integer.toString(addPrice)) + "원");
                        makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
                        makeWoosimCardMsg(false, false, false, 2, 1, 1, "전자서명됨");
                        isCardList = true;
                    }
                }
            } catch (JSONException e) {
                mCardPaymentString = "";
                mCardPaymentByte = null;
                e.printStackTrace();
            }
        }

        private void makeWoosimCardMsg(boolean isBold, boolean isUnderLine, boolean isInverse, int font, int width, int align, String msg) {
            byte[] cmd = WoosimCmd.setTextStyle(isBold, isUnderLine, isInverse, font, width);
            byte[] cmdAlign = WoosimCmd.printData();

            //	Text align
            // ALGIN_LEFT : 1, ALGIN_MID : 2, ALIGN_RIGHT :3
            switch (align) {
                case 1:
                    cmdAlign = WoosimCmd.setTextAlign(0);
                    break;
                case 2:
                    cmdAlign = WoosimCmd.setTextAlign(1);
                    break;
                case 3:
                    cmdAlign = WoosimCmd.setTextAlign(2);
                    break;
                default:
                    cmdAlign = WoosimCmd.setTextAlign(0);
                    break;
            }
            mCardPaymentByte.append(cmd, 0, cmd.length);
            mCardPaymentByte.append(cmdAlign, 0, cmdAlign.length);

            try {
                mCardPaymentByte.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Print
            cmd = WoosimCmd.printData();
            mCardPaymentByte.append(cmd, 0, cmd.length);
        }
    }
}
