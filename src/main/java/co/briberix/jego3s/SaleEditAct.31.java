package co.briberix.jego3s;
import android.os.AsyncTask;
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

public class SaleEditAct extends Jego3SAppCompatActivity {
	private MyApp myapp;

	TblCust mTblCust;

	private int mMidx;

	private String mDeviceKind;

	private WoosimManager mPrintService;

	private IDevice m_device;

	private String[] mBixolonCardResult;

	private LinkedHashMap<String, String> mListItem;

	private class PrintTask extends AsyncTask<String, Void, Boolean> {
		private StringBuffer m_stringBuffer;
		private String mDealdate;
		Boolean isCardList;
		private String mCardPaymentString;
		private ByteArrayBuffer mCardPaymentByte;

		private JSONObject createTextContext(final String content, final int alignment, final boolean isBold,
											 final boolean isUnderline, final int fontSize, final int scalePrint) {
			final String[] alignString = new String[]{"left", "center", "right", null};
			final int alignIndex = alignment > 2 ? 2 : alignment;
			final JSONObject objCondition = new JSONObject();

			try {
				objCondition.put("Attributes.contents", content);
				objCondition.put("Attributes.alignment", alignString[alignIndex]);
				objCondition.put("Attributes.isBold", isBold ? "YES" : "NO");
				objCondition.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");
				objCondition.put("Attributes.fontSize", Integer.toString(fontSize));

				if(scalePrint >= 0){
					objCondition.put("Attributes.delayPrint", Integer.toString(scalePrint));
				} else {
					objCondition.put("Attributes.delayPrint", "-" + Integer.toString(scalePrint));
				}
			} catch (JSONException ex){
				ex.printStackTrace();
			}

			return objCondition;
		}
		private JSONObject createBarcodeContext(final String content, final String barcodeType, final String widthFlat,
												final String heightFlat, final String hri, final int alignment) {
			final String[] alignString = new String[]{"left", "center", "right", null};
			final int alignIndex = alignment > 2 ? 2 : alignment;
			final JSONObject objCondition = new JSONObject();
			try {
				objCondition.put("Attributes.contents", content);
				objCondition.put("Attributes.barcodeType", barcodeType);
				objCondition.put("Attributes.alignment", alignString[alignIndex]);
				objCondition.put("Attributes.barWidth", widthFlat);
				objCondition.put("Attributes.barHeight", heightFlat);
				objCondition.put("Attributes.hri", hri);

			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return objCondition;
		}
		private String printLine(){
			String printLineStr = "";
			if(mDeviceKind.equals("kis2000")){
				printLineStr = myapp.mPrinter.LINE1();
			}else if (mDeviceKind.equals("woosim")){
				printWoosimMsgLine(false, false, false, 1, 1, 1, "--------------------------------");
			} else {
				printLineStr =  "--------------------------------";
			}
			return printLineStr;
		}

		private void printWoosimMsgLine(boolean isBold, boolean isItalicise, boolean isUnderLine, int width,
										int height, int alignment, String msg) {
			ByteArrayBuffer bData = new ByteArrayBuffer(1024);
			byte[] tBuf = null;
			byte[] alignBuf = null;
			byte[] prExcute = null;
			tBuf = WoosimCmd.setTextStyle(isBold, isItalicise, isUnderLine, width, height); // bold, italic, underline, size
			prExcute = WoosimCmd.printData(); // Execute print

			switch (alignment) { // our AlignList = {'Left','Center','Right'}
				case 1:
					alignBuf = WoosimCmd.setTextAlign(0);
					break;
				case 2:
					alignBuf = WoosimCmd.setTextAlign(1);
					break;
				case 3:
					alignBuf = WoosimCmd.setTextAlign(2);
					break;
				default:
					alignBuf = WoosimCmd.setTextAlign(0);
					break;
			}

			bData.append(tBuf, 0, tBuf.length);
			bData.append(alignBuf, 0, alignBuf.length);

			try {
				bData.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			bData.append(prExcute, 0, prExcute.length);
			byte[] buff = bData.toByteArray();

			woosimSendData(buff);
		}
		private void woosimPrintBarcode(String barcodeData) {
			ByteArrayBuffer bData = new ByteArrayBuffer(1024);
			// 73: Code 128
			byte[] tBuf = WoosimBarcode.createBarcode(73, 3, 120, true,
					barcodeData.getBytes());
			bData.append(tBuf, 0, tBuf.length);
			tBuf = WoosimCmd.printData(); // Execute print
			bData.append(tBuf, 0, tBuf.length);
			byte[] buff = bData.toByteArray();

			woosimSendData(buff);
		}
		private void woosimPrintBarcode2(String barcodeData) {
			ByteArrayBuffer bData = new ByteArrayBuffer(1024);
			// 73: Code 128
			byte[] tBuf = WoosimBarcode.createBarcode(73, 2, 30, false,
					barcodeData.getBytes());
			bData.append(tBuf, 0, tBuf.length);
			tBuf = WoosimCmd.printData(); // Execute print
			bData.append(tBuf, 0, tBuf.length);
			byte[] buff = bData.toByteArray();

			woosimSendData(buff);
		}
		private void woosimSendData(byte[] barcodeData) {

			// 3: connected
			if (mPrintService.getState() == 3) {
				if (barcodeData.length != 0) {
					try {
						mPrintService.write(WoosimCmd.initPrinter());
						mPrintService.write(barcodeData);
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		private String makeStringComma(String str) {
			String plain = str.replace(",", "");
			if (plain.length() == 0)
				return "";
			long value = Long.parseLong(plain);
			DecimalFormat format = new DecimalFormat("###,###");
			return format.format(value);
		}

		private void getCardTradeInfo(){

			String strUrl = mMidx == -1 ? "SELECT A.remarks_key, A.memcom, B.cardno, B.allot, B.price, B.agreedate FROM ( SELECT aa.remarks_key, b.agreeweek, b.memcom, b.agreedate " +
					"FROM ( SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ( SELECT remarks FROM receive " +
					"WHERE dealtype = 1 AND remarks IS NOT NULL AND remarks != \"\" AND ccode = \'" + mTblCust.code + "\' AND dealdate = \'" + mDealdate + "\')" +
					" a " :
					"SELECT A.remarks_key, A.memcom, B.cardno, B.allot, B.price, B.agreedate FROM ( SELECT aa.remarks_key, b.agreeweek, b.memcom, b.agreedate " +
							"FROM ( SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ( SELECT remarks FROM receive " +
							"WHERE dealtype = 1 AND remarks IS NOT NULL AND remarks != \"\" AND dealidx = " + mMidx + " ) a ";
			strUrl += ")aa " +
					"LEFT JOIN vanoutdata b ON aa.remarks_key = b.agreeno" +
					")A LEFT JOIN vanindata B ON A.agreeweek = B.code order by data_created desc limit 1";

			JSONArray jaLedger = WebUtil.getJSArraySQL(strUrl);
			if (jaLedger != null) {

				try {
					if (mDeviceKind.contains("spp-r215")) {

						mBixolonCardResult[0] = printLine();
						mBixolonCardResult[1] = "신용카드 내역";
						int total = 0;

						for (int i = 0; i < jaLedger.length(); i++) {
							mBixolonCardResult[2] = printLine();
							String price = jaLedger.getJSONObject(i).getString("price");
							total += Integer.parseInt(price);
							String TempStr ="승인날짜: " +jaLedger.getJSONObject(i).getString("agreedate") + "\n";
							TempStr += "승인금액: " + makeStringComma(String.valueOf(price)) + "\n";
							TempStr += "승인번호: " + jaLedger.getJSONObject(i).getString("remarks_key") + "\n";
							TempStr += "카드사  : " + jaLedger.getJSONObject(i).getString("memcom") + "\n";
							TempStr += "카드번호: " + jaLedger.getJSONObject(i).getString("cardno") + "\n";
							TempStr += "할부개월: " + (jaLedger.getJSONObject(i).getString("allot").equals("0") ? "일시불" : jaLedger.getJSONObject(i).getString("allot") + "개월") + "\n";

							mBixolonCardResult[3] = TempStr;
						}

						String TempStr = printLine();
						TempStr += "카드합계: " + PrintUtil.NumPad(total, 22, myapp.getWonDecNum());
						TempStr += printLine();

						mBixolonCardResult[3] += TempStr;

						if (total >= 50000){
							mBixolonCardResult[4] = "전자서명됨" + "\n";
							mBixolonCardResult[4] += printLine();
						}else{
							mBixolonCardResult[4] = "5만원이하 무서명" + "\n";
							mBixolonCardResult[4] += printLine();
						}

					} else if(mDeviceKind.toLowerCase().contains("xpda")) {
						mListItem.put("Title" + mListItem.size(), "신용카드 내역");
						mListItem.put("Body" + mListItem.size(), printLine());

						int total = 0;

						for (int i = 0; i < jaLedger.length(); i++) {
							mBixolonCardResult[2] = printLine();
							String price = jaLedger.getJSONObject(i).getString("price");
							total += Integer.parseInt(price);
							String TempStr = "" + "승인날짜: "+ jaLedger.getJSONObject(i).getString("agreedate") + "\n" + "승인금액: " + makeStringComma(String.valueOf(price))+ "\n" + "승인번호: "
									+ jaLedger.getJSONObject(i).getString("remarks_key")+ "\n" + "카드사  : "
									+ jaLedger.getJSONObject(i).getString("memcom")+ "\n" + "카드번호: "
									+ jaLedger.getJSONObject(i).getString("cardno")+ "\n" + "할부개월: "
									+ (jaLedger.getJSONObject(i).getString("allot").equals("0") ? "일시불" : jaLedger.getJSONObject(i).getString("allot") + "개월") + "\n";
							mListItem.put("Body" + mListItem.size(), TempStr);
							mBixolonCardResult[3] = TempStr;
						}
						mListItem.put("Body" + mListItem.size(), printLine());
						mListItem.put("Body" + mListItem.size(), "카드합계: " + PrintUtil.NumPad(total, 22, myapp.getWonDecNum()));
						mListItem.put("Body" + mListItem.size(), printLine());

						if (total >= 50000){
							mListItem.put("Body" + mListItem.size(), "전자서명됨");
							mListItem.put("Body" + mListItem.size(), printLine());
						}else{
							mListItem.put("Body" + mListItem.size(), "5만원이하 무서명");
							mListItem.put("Body" + mListItem.size(), printLine());
						}
					} else {
						if(m_device != null){
							m_device.setFontStyle(true, false, false, 2, 1, 20);
							m_device.print("신용카드 내역");
							m_device.resetFontStyle();

							int total = 0;

							for (int i = 0; i < jaLedger.length(); i++) {

								m_device.printLine(1);

								String price = jaLedger.getJSONObject(i).getString("price");
								total += Integer.parseInt(price);
								m_stringBuffer.append("승인날짜: " + jaLedger.getJSONObject(i).getString("agreedate") + "\n");
								m_stringBuffer.append("승인금액: " + makeStringComma(String.valueOf(price)) + "\n");
								m_stringBuffer.append("승인번호: " + jaLedger.getJSONObject(i).getString("remarks_key") + "\n");
								m_stringBuffer.append("카드사  : " + jaLedger.getJSONObject(i).getString("memcom") + "\n");
								m_stringBuffer.append("카드번호: " + jaLedger.getJSONObject(i).getString("cardno") + "\n");
								String TempStr =(jaLedger.getJSONObject(i).getString("allot").equals("0") ? "일시불" : jaLedger.getJSONObject(i).getString("allot") + "개월");
								m_stringBuffer.append("할부개월: " + TempStr);
								m_device.print(m_stringBuffer.toString());
								m_stringBuffer.delete(0, m_stringBuffer.length());
							}

							m_device.printLine(1);
							m_stringBuffer.append("카드합계: " + PrintUtil.NumPad(total, 22, myapp.getWonDecNum()));

							m_device.print(m_stringBuffer.toString());
							m_stringBuffer.delete(0, m_stringBuffer.length());

							m_device.printLine(1);

							if (total >= 50000) {
								m_device.setFontStyle(true, false, false, 2, 1, 20);
								m_device.print("전자서명됨" + "\n");
								m_device.resetFontStyle();
							} else {
								m_device.setFontStyle(true, false, false, 2, 1, 20);
								m_device.print("5만원이하 무서명");
								m_device.resetFontStyle();
								m_stringBuffer.delete(0, m_stringBuffer.length());
							}

							m_device.printLine(1);
							m_device.print("\n");
						}else{
							makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");

							makeWoosimCardMsg(false, false, false, 2, 1, 2, "신용카드 내역");

							int total = 0;

							for (int i = 0; i < jaLedger.length(); i++) {

								makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");

								String price = jaLedger.getJSONObject(i).getString("price");
								total += Integer.parseInt(price);

								String TempStr = "승인금액: " + price + "원" + "\n";
								TempStr += "승인번호: " + jaLedger.getJSONObject(i).getString("remarks_key")+ "\n";
								TempStr += "카드사  : " + jaLedger.getJSONObject(i).getString("memcom")+ "\n";

								if (!jaLedger.getJSONObject(i).getString("cardno").equals("")) {
									// Mask the middle digits of the card number
									StringBuilder sb = new StringBuilder(jaLedger.getJSONObject(i).getString("cardno"));
									String maskingStr = sb.toString().length() > 6 ? sb.replace(8, 12, "****").toString() : sb.toString();
									TempStr += "카드번호: " + maskingStr + "\n";
								}

								TempStr += (jaLedger.getJSONObject(i).getString("allot").equals("0") ? "할부개월: 일시불" : "할부개월: " + jaLedger.getJSONObject(i).getString("allot") + "개월");
								makeWoosimCardMsg(false, false, false, 1, 1, 1, TempStr);
							}

							makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
							makeWoosimCardMsg(false, false, false, 1, 1, 1, "카드합계: " + makeStringComma(Integer.toString(total)) + "원");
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
		}
		private void makeWoosimCardMsg(boolean isBold, boolean isItalicise, boolean isUnderLine, int width, int height, int alignment, String msg){
			byte[] tBuf = null;
			byte[] alignBuf = null;

			tBuf = WoosimCmd.setTextStyle(isBold, isItalicise, isUnderLine, width, height); // bold, italic, underline, size

			switch (alignment) { // our AlignList = {'Left','Center','Right'}
				case 1:
					alignBuf = WoosimCmd.setTextAlign(0);
					break;
				case 2:
					alignBuf = WoosimCmd.setTextAlign(1);
					break;
				case 3:
					alignBuf = WoosimCmd.setTextAlign(2);
					break;
				default:
					alignBuf = WoosimCmd.setTextAlign(0);
					break;
			}

			mCardPaymentByte.append(tBuf, 0, tBuf.length);
			mCardPaymentByte.append(alignBuf, 0, alignBuf.length);

			try {
				mCardPaymentByte.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			mCardPaymentByte.append(WoosimCmd.printData(), 0, WoosimCmd.printData().length);
		}
	}
}
