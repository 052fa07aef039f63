package co.briberix.jego3s;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import co.briberix.jego3s.Data.StateMentData;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.PrintUtil;
import java.util.ArrayList;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds receipt print requests for the Bixolon payment app from one slip's items, customer data
 * and receipt settings.
 */
public class RePrintActivity extends Jego3SAppCompatActivity{
	private BluetoothAdapter mBluetoothAdapter; 
	private TblCust mTblCust;
	private MyApp myapp;	
	private int mBizMode;
	private SharedPreferences mSharePref;
	private String mDeviceKind;
	private String total = "";
	private StateMentData mPrintData = null; 
	private ArrayList<SaleEditMainItem> mArrList = new ArrayList<>();
	private String[] mBixolonCardResult = new String[10];
	
	private String[] mPrintHeader = new String[3];
	/**
	 * Each item has up to three print lines of four fields each. mPrintFields holds the field
	 * keys, where "none" or null skips a slot, and mPrintFieldSizes holds the matching column
	 * widths.
	 */
	private int[][] mPrintFieldSizes = new int[3][4];
	private String[][] mPrintFields = new String[3][4];

	/**
	 * This is the index of the last memo to print, and -1 means none; mPrintMemos has 9 slots.
	 */
	private int mPrintMemoLastIndex = -1;
	private String[] mPrintMemos = new String[9];

	/**
	 * Holds the per-print state read by printBixolon: list flags, dates, payment amounts and the
	 * current balance.
	 */
	private class PrintTask extends AsyncTask<String, Void, Boolean> {
		Boolean isEmptyList, useRecvList = true, useBaln = true;
		private String mTradeDateTime;
		String printDateTime;
		boolean isSeparateMinus;
		private double recvEtc, recvCash, recvCard, recvBankBook, recvDc, recvTot;
		double curBalnAmt;
		
			// Builds the receipt as a JSON request for the Bixolon payment app and launches it
			private void printBixolon(){
			
			String s;
			String buff;
			boolean isPrinted = false;
			double dTotal[] = new double[7];
			//dTotal[0]:supplymoney(공급가액) //dTotal[1]:vat //dTotal[2]:total //dTotal[3]:dc.(할인) //dTotal[4]:qnt //dTotal[5]:명세비과세 금액 //dTotal[6]:영세율 금액
			int i, j, k, m, n, seq;
			int cnt_plus, cnt_minus, cnt_return, printMinusStart;
			String prtTitle = mSharePref.getString("receiptset_title", "영 수 증");
			String totalTemp = null;
			// 32 dashes; the other receipt lines are padded to the same 32 columns.
			String bixDivLine = "--------------------------------";
			
			JSONObject jsonRequest = new JSONObject();
			JSONObject rtnItem = new JSONObject();
			

			try {

				//config
				JSONObject subContent = new JSONObject();
				s = mSharePref.getString("bx_mac_address", "");
				// The saved printer address is kept only if it belongs to a paired device whose
				// name contains "spp-r215"; isPrinted here only marks that match. A device whose
				// name cannot be read is skipped by the catch.
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				for (BluetoothDevice bd : pairedDevices) {
					try{
						String bdName = bd.getName().toLowerCase();
						String bdAddr = bd.toString();
						if(bdName.contains("spp-r215")){
							if(bd.toString().equals(s)) {
								isPrinted = true;
							}
						}
					}
					catch(Exception e){
						continue;
					}
				}
				if(!isPrinted) {
					// With no match, every paired "spp-r215" device overwrites the stored address,
					// so the last one in iteration order is saved and used. With none paired, s
					// keeps the stored value, which may be empty.
					for (BluetoothDevice bd : pairedDevices) {
						try {
							String bdName = bd.getName().toLowerCase();
							String bdAddr = bd.toString();
							if (bdName.contains("spp-r215")) {
								try {
									SharedPreferences.Editor editor = mSharePref.edit();
									editor.putString("bx_mac_address", bdAddr);
									editor.commit();
								} catch (Exception ex) {
								}
								s = bdAddr;
							}
						} catch (Exception ee) {
							continue;
						}
					}
				}
				subContent.put("Attributes.printerMacAddress", s);
				jsonRequest.put("Contents.config", subContent);


				//resultContents
				subContent = new JSONObject();
				subContent.put("Attributes.resultForUTI", "Payment_Result_3s://");
				subContent.put("Attributes.resultForPakageName", "co.briberix.jego3");
				jsonRequest.put("Contents.resultContents", subContent);
				
				
				//Info
				subContent = new JSONObject();
				subContent.put("Attributes.terminalID", mSharePref.getString("card_device_id", ""));
				subContent.put("Attributes.businessNumber", mSharePref.getString("business_registration_number", ""));
				subContent.put("Attributes.digitalSign", "YES");
				subContent.put("Attribute.Info.displayCardString", "NO");
				
				jsonRequest.put("Contents.Info", subContent);
				
				
				//printText
				String mTitle = prtTitle + "\n";
				// The title is the first entry, so the indices start at 1.
				JSONObject mText = createTextContext(mTitle, 1, true, false, 2, 0);
				i = 1;
				// Every entry needs its own key. i is shared by the printText and printBarcode
				// keys and increases after each put, so the two kinds never share an index and the
				// numbers follow the order of the code below.
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;


				if (mSharePref.getBoolean("receiptset_header_Date", true)) {
					if (mTradeDateTime != null) {
						mTitle = "\n거래일시: "+ mTradeDateTime;
						mText = createTextContext(mTitle, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}
					mTitle = "발행일시: "+ printDateTime;
					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;

				}


				mTitle = bixDivLine;
				mText = createTextContext(mTitle, 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
					// In mBizMode 0 the own office is labelled 공급받는자 and the customer 공급자; mode 1
					// reverses both. That is why the office block reads the "_Cust" keys in mode 0
					// and the customer block reads the "_sup" keys.
					if(mBizMode == 0) {
						if (!mSharePref.getBoolean("receiptset_header_support2", true)) {
							buff = "공급받는자:";
							buff += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
						} else {
							buff = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
						}
						if (mSharePref.getBoolean("print_ceoName_Cust", true))	 {
							buff += PrintUtil.KorLeft("대표자" + ":" + myapp.getOfcCeo(), 32) + "\n";
						}
						if (mSharePref.getBoolean("print_business_number_Cust", true))
							buff += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
						if (mSharePref.getBoolean("print_telphone_Cust", true))
							buff += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
					} else {
						if (!mSharePref.getBoolean("receiptset_header_support", true)) {
							buff = "공급자:";
							buff += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";
						} else {
							buff = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
						}
						if (mSharePref.getBoolean("print_ceoName_sup", true))	 {
							buff += PrintUtil.KorLeft("대표자" + ":" + myapp.getOfcCeo(), 32) + "\n";
						}
						if (mSharePref.getBoolean("print_business_number_sup", true))
							buff += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
						if (mSharePref.getBoolean("print_telphone_sup", true))
							buff += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
					}

					mText = createTextContext(buff, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;

					String[] ofcAddrArr = new String[10];
					try {
						// The slot count is length/16 in integer division plus one, so a
						// 40-character address gives 2 + 1 = 3 slots. Characters go into the
						// current slot, and CheckKorean decides when a new slot starts. An index
						// past the array throws into the catch, which adds the whole address
						// through KorLeft at width 32.
						int ofcAddLineCnt = (int)Math.ceil(myapp.getOfcAddr().length()/16) + 1;
						ofcAddrArr = new String[ofcAddLineCnt];
						for(j = 0; j < ofcAddLineCnt; j ++)
							ofcAddrArr[j] = "";

						int idx = 0;
						String temp;
						for(j = 0; j < myapp.getOfcAddr().length(); j ++)
						{
							temp = myapp.getOfcAddr().substring(j, j + 1);
							if(!TextUtils.isEmpty(ofcAddrArr[idx]) && !myapp.CheckKorean(ofcAddrArr[idx], temp) ) idx ++;
							ofcAddrArr[idx] += temp;
						}
					} catch(Exception e) {
						buff = PrintUtil.KorLeft(myapp.getOfcAddr(), 32);
						if (!TextUtils.isEmpty(buff)) buff += "\n";
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}
					if(mBizMode == 0) {
						if (mSharePref.getBoolean("print_address_Cust", true)) {
							for (j = 0; j < ofcAddrArr.length; j++) {
								if(!TextUtils.isEmpty(ofcAddrArr[j])) {
									mText = createTextContext(PrintUtil.KorLeft(ofcAddrArr[j], 32), 0, false, false, 1, 0);
									jsonRequest.put("Contents.printText(" + i + ")", mText);
									i++;
								}
							}
						}


						if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
							//담당자
							buff = PrintUtil.KorRPad("담당자" + ":" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
							mText = createTextContext(buff, 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}

					} else {
						if (mSharePref.getBoolean("print_address_sup", true)) {
							for (j = 0; j < ofcAddrArr.length; j++) {
								if(!TextUtils.isEmpty(ofcAddrArr[j])) {
									mText = createTextContext(PrintUtil.KorLeft(ofcAddrArr[j], 32), 0, false, false, 1, 0);
									jsonRequest.put("Contents.printText(" + i + ")", mText);
									i++;
								}
							}
						}

						if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {

							//담당자
							buff = PrintUtil.KorRPad("담당자" + ":" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
							mText = createTextContext(buff, 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}
					}

					mTitle = bixDivLine;
					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				}



				if (mSharePref.getBoolean("receiptset_custinfo", true)) {
					if(mBizMode == 0) {
						if (mSharePref.getBoolean("receiptset_header_support", true)) {
							if(mBizMode == 0) {
								mText = createTextContext("공급자", 1, true, false, 1, 0);
							} else {
								mText = createTextContext("공급받는자", 1, true, false, 1, 0);
							}
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
							buff = bixDivLine;
						} else {
							buff = "";
						}
					} else {
						if (mSharePref.getBoolean("receiptset_header_support2", true)) {
							if(mBizMode == 0) {
								mText = createTextContext("공급자", 1, true, false, 1, 0);
							} else {
								mText = createTextContext("공급받는자", 1, true, false, 1, 0);
							}
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
							buff = bixDivLine;
						} else {
							buff = "";
						}
					}

					//customer
					String custPhone = mTblCust.mobile == null ? "" : mTblCust.mobile;
					String tempCompName = mTblCust.compname.replaceAll("\\\\", "\uffe6");	// backslash is printed as the full-width won sign
					String tempCompName2 = myapp.ChangeCharBixolon(mDeviceKind, tempCompName);
					if(mBizMode == 0)	{
						if (mSharePref.getBoolean("receiptset_header_support", true)) {
							buff += PrintUtil.KorLeft(tempCompName2, 32) + "\n";
						} else {
							if(mBizMode == 0) {
								buff += "공급자:" + PrintUtil.KorLeft(tempCompName2, 25) + "\n";
							} else {
								buff += "공급받는자:" + PrintUtil.KorLeft(tempCompName2, 21) + "\n";
							}
						}
					} else {
						if (mSharePref.getBoolean("receiptset_header_support2", true)) {
							buff += PrintUtil.KorLeft(tempCompName2, 32) + "\n";
						} else {
							if(mBizMode == 0) {
								buff += "공급자:" + PrintUtil.KorLeft(tempCompName2, 25) + "\n";
							} else {
								buff += "공급받는자:" + PrintUtil.KorLeft(tempCompName2, 21) + "\n";
							}
						}
					}

					mText = createTextContext(buff, 0, true, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;

					buff = "";
					if(mBizMode == 0){
						if (mSharePref.getBoolean("print_ceoName_sup", true))
							buff += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
						if (mSharePref.getBoolean("print_telphone_sup", true))
							buff += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
						if (mSharePref.getBoolean("print_business_number_sup", true))
							buff += PrintUtil.KorRPad(mTblCust.compsn, 15);
						if (mSharePref.getBoolean("print_telphone_sup", true))
							buff += PrintUtil.KorLPad(" M:" + custPhone, 17);
					} else{
						if (mSharePref.getBoolean("print_ceoName_Cust", true))
							buff += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
						if (mSharePref.getBoolean("print_telphone_Cust", true))
							buff += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
						if (mSharePref.getBoolean("print_business_number_Cust", true))
							buff += PrintUtil.KorRPad(mTblCust.compsn, 15);
						if (mSharePref.getBoolean("print_telphone_Cust", true))
							buff += PrintUtil.KorLPad(" M:" + custPhone, 17);
					}

					if(!TextUtils.isEmpty(buff))
					{
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}

					String[] custAddrArr = new String[10];
					try {
						// This is the same slot split as for the office address, applied to the
						// customer's full address.
						int custAddlineCnt = (int)Math.ceil(mTblCust.getFullAddr().length()/16) + 1;
						custAddrArr = new String[custAddlineCnt];
						for(j = 0; j < custAddlineCnt; j ++)
							custAddrArr[j] = "";

						int idx = 0;
						String temp;
						for(j = 0; j < mTblCust.getFullAddr().length(); j ++)
						{
							temp = mTblCust.getFullAddr().substring(j, j + 1);
							if(!TextUtils.isEmpty(custAddrArr[idx]) && !myapp.CheckKorean(custAddrArr[idx], temp) ) idx ++;
							custAddrArr[idx] += temp;
						}
					} catch(Exception e) {
						buff = PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
						if (!TextUtils.isEmpty(buff)) buff += "\n";
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}

					if(mBizMode == 0) {
						if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
							for (j = 0; j < custAddrArr.length; j++) {
								if(!TextUtils.isEmpty(custAddrArr[j])) {
									buff = PrintUtil.KorLeft(custAddrArr[j], 32);
									mText = createTextContext(buff, 0, false, false, 1, 0);
									jsonRequest.put("Contents.printText(" + i + ")", mText);
									i++;
								}
							}
						}
					} else {
						if (mSharePref.getBoolean("print_telphone_Cust", true)) {
							for (j = 0; j < custAddrArr.length; j++) {
								if(!TextUtils.isEmpty(custAddrArr[j])) {
									buff = PrintUtil.KorLeft(custAddrArr[j], 32);
									mText = createTextContext(buff, 0, false, false, 1, 0);
									jsonRequest.put("Contents.printText(" + i + ")", mText);
									i++;
								}
							}
						}
					}

					//line
					mTitle = bixDivLine;
					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				}

				//Header
				if ((!isEmptyList) && mSharePref.getBoolean("receiptset_header", true)) {
					totalTemp = "";
					for(j = 0; j < mPrintHeader.length; j ++)
					{
						if(!TextUtils.isEmpty(mPrintHeader[j])) {
							// In mBizMode 0 without the (GV)BuyPriceShow right, the price,
							// discount and amount labels are overwritten by two spaces each.
							// mPrintHeader is changed in place, so the blanked labels stay for
							// later prints from this activity.
							if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
								if (mPrintHeader[j].contains("단가")) {
									mPrintHeader[j] = mPrintHeader[j].replaceAll("단가", "  ");
								}
								if (mPrintHeader[j].contains("할인")) {
									mPrintHeader[j] = mPrintHeader[j].replaceAll("할인", "  ");
								}
								if (mPrintHeader[j].contains("금액")) {
									mPrintHeader[j] = mPrintHeader[j].replaceAll("금액", "  ");
								}
							}
							totalTemp += PrintUtil.KorRPad(mPrintHeader[j], 32);
						}
					}

					if(mSharePref.getBoolean("receiptset_code2", false))
						totalTemp += PrintUtil.KorRPad("관리코드", 32);
					buff = totalTemp;
					buff += bixDivLine;
				} else {
					buff = "";
				}
				// This entry is added even when buff is empty (empty list or header off), so it
				// always takes one index.
				mText = createTextContext(buff, 0, true, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				

				cnt_plus = cnt_minus = 0;
				if (isSeparateMinus) {
					printMinusStart = 0;
					cnt_return = 0;
					// An item with slip_type 10 or a negative quantity counts as a return. One
					// such item is enough to switch on the second pass.
					for(n = 0; n < mArrList.size(); n ++) {
						SaleEditMainItem tempItem = mArrList.get(n);
						if(tempItem.slip_type == 10 || tempItem.qnt < 0) {
							cnt_return += 1;
							printMinusStart = 1;
						}
					}
				} else {
					printMinusStart = 0;
					// Without separation cnt_plus stays 0. With cnt_return = -1, mArrList.size() -
					// cnt_return can never equal it, so the pass-0 rule in the divider test never
					// fires.
					cnt_return = -1;
				}
				totalTemp = "";
				double tempTotalPart = 0;
				double tempSalesTotalPart = 0;
				double tempReturnTotalPart = 0;
				seq = 0;
				double qnt = 0;
				double piceqnt = 0;
				// When printMinusStart is 1 there are two passes over the same list. Pass 0 skips
				// returns, and pass 1 skips items whose qnt is positive. When it is 0, everything
				// prints in one pass in list order.
				for(j = 0; j <= printMinusStart; j ++) {
					for(n = 0; n < mArrList.size(); n ++) {
						SaleEditMainItem mItem = mArrList.get(n);
						if(printMinusStart == 1) {
							if(j == 0 && (mItem.slip_type == 10 || mItem.qnt < 0)) {
								continue;
							} else if(j == 1 && mItem.qnt > 0) {
								continue;
							}
						}

						if(isSeparateMinus) {
							if(mItem.qnt < 0)
								cnt_minus ++;
							else
								cnt_plus ++;
						}

						seq++;
						dTotal[0] += (double) mItem.amt;
						dTotal[1] += (double) mItem.tax;
						dTotal[2] += (double) mItem.total;
						dTotal[3] += (double) mItem.dc;
						dTotal[4] += (double) mItem.qnt;
						qnt += (double) mItem.boxqnt;
						piceqnt += (double) mItem.piceqnt;
						if(mItem.tax_type == 0)
							dTotal[5] += (double) mItem.total;
						else if (mItem.tax_type == 2)
							dTotal[6] += (double) mItem.total;

						tempTotalPart += (double) mItem.total;


						for(m = 0; m < mPrintFields.length; m ++) {
							if(mSharePref.getBoolean("receiptset_line" + (m + 1) + "_use", true)){
								for(k = 0; k < mPrintFields[m].length; k ++) {
									if(mPrintFields[m][k] == null || (mPrintFields[m][k].equals("none"))) continue;

									if(k > 0) {
										totalTemp += " ";
									}

									if(mPrintFields[m][k].equals("seq")) {
										// The sequence number is zero-padded to the field width;
										// width 3 and seq 7 give "007". seq restarts at 1 in the
										// return pass.
										totalTemp += String.format("%0" + String.valueOf(mPrintFieldSizes[m][k]) + "d", seq);
									} else if(mPrintFields[m][k].equals("pnamepnorm")) { // 상품명 상품규격
										if(mSharePref.getBoolean("receiptset_separate_taxation", false)) {
											// The "*" (tax_type 0) or "@" (tax_type 2) marker is
											// put on the item's own prodName only for this field
											// and stripped with substring(1) right after. Keep the
											// two steps paired, or every print would stack another
											// marker on the list item. The markers match the "(*)"
											// and "(@)" legends in the summary.
											if(mItem.tax_type == 0) {
												mItem.prodName = "*" + mItem.prodName;	// 면세
											} else if (mItem.tax_type == 2) {
												mItem.prodName = "@" + mItem.prodName;	// 영세
											} // else Taxation
										}

										totalTemp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(mItem.prodName, mItem.prodNorm)), mPrintFieldSizes[m][k]);

										if(mSharePref.getBoolean("receiptset_separate_taxation", false)) {
											if (mItem.tax_type == 0) {
												mItem.prodName = mItem.prodName.substring(1);
											} else if (mItem.tax_type == 2) {
												mItem.prodName = mItem.prodName.substring(1);
											}
										}
									} else if(mPrintFields[m][k].equals("price")) { // 단가
										// A hidden price still fills its full field width with
										// spaces, so the later columns stay aligned.
										if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
											int l2;
											for(l2 = 0; l2 < mPrintFieldSizes[m][k]; l2 ++) {
												totalTemp += " ";
											}
										} else {
											totalTemp += PrintUtil.NumPad((double) mItem.price, mPrintFieldSizes[m][k], myapp.getPriDecNum());
										}
									} else if(mPrintFields[m][k].equals("pce_bcode1")) { // 바코드
										totalTemp += PrintUtil.KorRPad(mItem.barCode, mPrintFieldSizes[m][k]);
									} else if(mPrintFields[m][k].equals("qnt")) { // 수량
										totalTemp += PrintUtil.NumPad((double)mItem.qnt, mPrintFieldSizes[m][k], myapp.getQntDecNum());
									} else if(mPrintFields[m][k].equals("total")) { // 금액
										if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
											int l2;
											for(l2 = 0; l2 < mPrintFieldSizes[m][k]; l2 ++) {
												totalTemp += " ";
											}
										} else {
											totalTemp += PrintUtil.NumPad((double) mItem.total, mPrintFieldSizes[m][k], myapp.getWonDecNum());
										}
									} else if(mPrintFields[m][k].equals("box")) { // box
										totalTemp += PrintUtil.NumPad((double)mItem.boxqnt, mPrintFieldSizes[m][k], 0);
									} else if(mPrintFields[m][k].equals("dc")) { // 할인
										totalTemp += PrintUtil.NumPad((double)mItem.dc, mPrintFieldSizes[m][k], 0);
									} else if(mPrintFields[m][k].equals("prnbigo")) { // 비고
										totalTemp += PrintUtil.KorRPad(mItem.bigo, mPrintFieldSizes[m][k]);
									} else if(mPrintFields[m][k].equals("pname")) { // 상품명
										if(mSharePref.getBoolean("receiptset_separate_taxation", false)) {
											// This is the same temporary marker as for
											// "pnamepnorm"; keep the prefix and the strip in step.
											if(mItem.tax_type == 0) {
												mItem.prodName = "*" + mItem.prodName;	// 면세
											} else if (mItem.tax_type == 2) {
												mItem.prodName = "@" + mItem.prodName;	// 영세
											} // else Taxation
										}

										totalTemp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mItem.prodName), mPrintFieldSizes[m][k]);

										if(mSharePref.getBoolean("receiptset_separate_taxation", false)) {
											if (mItem.tax_type == 0) {
												mItem.prodName = mItem.prodName.substring(1);
											} else if (mItem.tax_type == 2) {
												mItem.prodName = mItem.prodName.substring(1);
											}
										}
									} else if(mPrintFields[m][k].equals("pnorm")) { // 규격
										totalTemp += PrintUtil.KorRPad(mItem.prodNorm, mPrintFieldSizes[m][k]);
									} else if(mPrintFields[m][k].equals("boxpieceqnt")) { // 수량 박스/낱개/총개
										totalTemp += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(mItem.boxqnt, mItem.piceqnt, mItem.qnt), mPrintFieldSizes[m][k]);
									}
								}

								if(totalTemp.length() > 0) {
									mText = createTextContext(totalTemp, 0, false, false, 1, 0);
									jsonRequest.put("Contents.printText(" + i + ")", mText);
									i++;
									totalTemp = "";
								}
							}
						}

						//이동관리코드
						if(mSharePref.getBoolean("receiptset_code2", false)) {
							if (mItem.code2 != null && !mItem.code2.equals("")) {
								buff = totalTemp;
								buff += mItem.code2;
								mText = createTextContext(buff, 0, false, false, 1, 0);
								jsonRequest.put("Contents.printText(" + i + ")", mText);
								i++;
								totalTemp = "";
							}
						}

						// Each item's barcode gets its own printBarcode entry after its text
						// lines.
						if ((!isEmptyList) && mSharePref.getBoolean("receiptset_product_barcode", true)) {
							if (!TextUtils.isEmpty(mItem.barCode)) {
								s = mItem.barCode;
								mText = createBarcodeContext(s, "Code128", "2", "30", "none", 0);
								jsonRequest.put("Contents.printBarcode(" + i + ")", mText);
								i++;
							}
						}

						//라인
						if (mSharePref.getBoolean("receiptset_separate_line", false)) {
							// A divider follows each item with two exceptions. The first is the
							// last item of the list when no return section is still to come. The
							// second is the last sales item of pass 0, because the return heading
							// printed after pass 0 brings its own divider. cnt_plus counts the
							// sales items seen so far, so it equals size - cnt_return exactly at
							// that last sales item.
							if(!(n == mArrList.size() - 1 && !(printMinusStart == 1 && cnt_return != cnt_minus)) &&
									!(j == 0 && mArrList.size() - cnt_return == cnt_plus)) {
								totalTemp += bixDivLine;
							}
						}

						if(totalTemp.length() > 0) {
							mText = createTextContext(totalTemp, 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
							totalTemp = "";
						}
					}

					// tempTotalPart collects the current pass. After pass 0 it is the sales total,
					// after pass 1 the return total, and it is reset between passes. In a single
					// pass the sales total is the whole slip.
					if(j == 0) {
						tempSalesTotalPart = tempTotalPart;
					}
					if(printMinusStart == 1) {
						if (j == 1) {
							tempReturnTotalPart = tempTotalPart;
						}
						// After pass 0, the return section opens with the pending divider text (or
						// a plain divider) and the "반품내역" heading.
						if (j == 0) {
							//반품구분 넣기
							if (totalTemp.length() == 0)
								totalTemp = bixDivLine;
							mText = createTextContext(totalTemp, 1, false, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;

							mTitle = "반품내역\n";
							mText = createTextContext(mTitle, 1, true, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;

							totalTemp = "";
						}
						tempTotalPart = 0;
						seq = 0;
					}
				}

				// This divider opens the summary block, which is printed only when prices are
				// shown.
				totalTemp += bixDivLine;

				//반품 미표시시 항목
				if (isSeparateMinus) {
					//반품 미표시시 반품금액과 순매출로 표시하기
					if (!mSharePref.getBoolean("receiptset_sales_return", false)) {
						printLine();
						s = "총매출액: " + PrintUtil.NumPad(tempSalesTotalPart, 22, 0) + "\n";
						s += "반 품 액: " + PrintUtil.NumPad(tempReturnTotalPart, 22, 0) + "\n";
						s += "순매출액: " + PrintUtil.NumPad(dTotal[2], 22, 0);
						totalTemp += s;
						totalTemp += bixDivLine;
					} else {
						//반품표시시 새구분자로 표시하기
						if (cnt_return > 0) {
							printLine();
							s = "총매출액: " + PrintUtil.NumPad(tempSalesTotalPart, 22, 0) + "\n";
							s += "반 품 액: " + PrintUtil.NumPad(tempReturnTotalPart, 22, 0) + "\n";
							s += "순매출액: " + PrintUtil.NumPad(dTotal[2], 22, 0);
							totalTemp += s;
							totalTemp += bixDivLine;
						}
					}
				}


				if (mSharePref.getBoolean("receiptset_qnt", false)) {
					if(myapp.getManageMentBox()) {
						// With box management, the quantity reads boxes/pieces/(total quantity).
						s = myapp.getQntFormat(qnt) + "/" + myapp.getQntFormat(piceqnt) + "/" + "(" + myapp.getQntFormat(dTotal[4]) + ")";
						totalTemp += PrintUtil.KorLeft("총 수 량: " + s, 32) + "\n";
						totalTemp += bixDivLine;
					} else {
						totalTemp += "총 수 량: " + PrintUtil.NumPad((double) dTotal[4], 22, 0) + "\n";
						totalTemp += bixDivLine;
					}
				}

				// When prices are hidden in mBizMode 0 the summary is skipped. The total then
				// appears only through the separate line below, and only if
				// receiptset_print_font_size1 is set.
				if(!(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))) {
					if (mSharePref.getBoolean("receiptset_separate_taxation", false)) { //면세물품
						if (dTotal[5] != 0) {
							totalTemp += "(*)면세물품: " + PrintUtil.NumPad((double) dTotal[5], 19, myapp.getWonDecNum()) + "\n";
						}
						//영세율물품
						if (dTotal[6] != 0) {
							totalTemp += "(@)영세물품: " + PrintUtil.NumPad((double) dTotal[6], 19, myapp.getWonDecNum()) + "\n";
						}

						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
							// The taxable amount is dTotal[0] minus the tax-free and zero-rate
							// totals, e.g. 100,000 - 20,000 - 10,000 = 70,000.
							totalTemp += "   과세물품: " + PrintUtil.NumPad((double) dTotal[0] - dTotal[5] - dTotal[6], 19, myapp.getWonDecNum()) + "\n";
							totalTemp += "   부 가 세: " + PrintUtil.NumPad((double) dTotal[1], 19, myapp.getWonDecNum());
						}

						if (dTotal[3] != 0 && mSharePref.getBoolean("receiptset_dc", false)) {
							totalTemp += "\n   할인금액: " + PrintUtil.NumPad((double) dTotal[3], 19, myapp.getWonDecNum());
						}
					} else {
						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
							totalTemp += "공급가액: " + PrintUtil.NumPad((double) dTotal[0], 22, myapp.getWonDecNum()) + "\n";
							totalTemp += "부 가 세: " + PrintUtil.NumPad((double) dTotal[1], 22, myapp.getWonDecNum());
						}
						if (dTotal[3] != 0 && mSharePref.getBoolean("receiptset_dc", false)) {
							totalTemp += "\n할인금액: " + PrintUtil.NumPad((double) dTotal[3], 22, myapp.getWonDecNum());
						}
					}

					mTitle = totalTemp;
					// With receiptset_print_font_size1 off, the total joins the summary at width
					// 22. With it on, the total is printed on its own line below instead, so it
					// never appears twice.
					if (!mSharePref.getBoolean("receiptset_print_font_size1", true)) {
						mTitle += "\n합    계: " + PrintUtil.NumPad((double) dTotal[2], 22, myapp.getWonDecNum());
					}

					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				}

				if (mSharePref.getBoolean("receiptset_print_font_size1", true)) {
					mText = createTextContext("합계:" + PrintUtil.NumPad((double) dTotal[2], 11, 0), 0, false, false, 2, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				}

				mTitle = bixDivLine;
				mText = createTextContext(mTitle, 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				if (useRecvList) {
					// mBizMode 1 labels payments 입금, and any other mode labels them 출금. The parts
					// are joined without newlines; only the discount part uses the won decimal
					// setting.
					if(mBizMode != 1) {
						if (recvDc > 0) {
							buff = "출금할인: " + PrintUtil.NumPad((double) recvDc, 22, 0);
						} else {
							buff = "";
						}
						buff += "출금총액: " + PrintUtil.NumPad((double) recvTot, 22, 0);
						if (recvCash > 0) {
							buff += " 현금출금: " + PrintUtil.NumPad((double) recvCash, 21, 0);
						}
						if (recvCard > 0) {
							buff += " 카드출금: " + PrintUtil.NumPad((double) recvCard, 21, 0);
						}
						if (recvBankBook > 0) {
							buff += " 통장출금: " + PrintUtil.NumPad((double) recvBankBook, 21, 0);
						}
						if (recvEtc > 0) {
							buff += " 기타출금: " + PrintUtil.NumPad((double) recvEtc, 21, 0);
						}
					} else {
						if (recvDc > 0) {
							buff = "입금할인: " + PrintUtil.NumPad((double) recvDc, 22, myapp.getWonDecNum());
						} else {
							buff = "";
						}
						buff += "입금총액: " + PrintUtil.NumPad((double) recvTot, 22, 0);
						if (recvCash > 0) {
							buff += " 현금입금: " + PrintUtil.NumPad((double) recvCash, 21, 0);
						}
						if (recvCard > 0) {
							buff += " 카드입금: " + PrintUtil.NumPad((double) recvCard, 21, 0);
						}
						if (recvBankBook > 0) {
							buff += " 통장입금: " + PrintUtil.NumPad((double) recvBankBook, 21, 0);
						}
						if (recvEtc > 0) {
							buff += " 기타입금: " + PrintUtil.NumPad((double) recvEtc, 21, 0);
						}
					}
				} else {
					buff = "";
				}

				mText = createTextContext(buff, 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				if (useBaln) {
					//전미납//현미납
					double pastBalanPrint = curBalnAmt + recvTot + recvDc - dTotal[2];
					if(mBizMode == 1) {
						if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
							mText = createTextContext("전미수: " + PrintUtil.NumPad((double) pastBalanPrint, 24, myapp.getWonDecNum()), 0, false, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						} else {
							mText = createTextContext("전미수: " + PrintUtil.NumPad((double) pastBalanPrint, 24, myapp.getWonDecNum()), 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}

						if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
							mText = createTextContext("현미수: " + PrintUtil.NumPad((double) curBalnAmt, 24, myapp.getWonDecNum()), 0, false, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						} else {
							mText = createTextContext("현미수: " + PrintUtil.NumPad((double) curBalnAmt, 24, myapp.getWonDecNum()), 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}
					} else {
						if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
							mText = createTextContext("전미불: " + PrintUtil.NumPad((double) pastBalanPrint, 24, myapp.getWonDecNum()), 0, false, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						} else {
							mText = createTextContext("전미불: " + PrintUtil.NumPad((double) pastBalanPrint, 24, myapp.getWonDecNum()), 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}

						if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
							mText = createTextContext("현미불: " + PrintUtil.NumPad((double) curBalnAmt, 24, myapp.getWonDecNum()), 0, false, false, 2, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						} else {
							mText = createTextContext("현미불: " + PrintUtil.NumPad((double) curBalnAmt, 24, myapp.getWonDecNum()), 0, false, false, 1, 0);
							jsonRequest.put("Contents.printText(" + i + ")", mText);
							i++;
						}
					}
				}

				mText = createTextContext("", 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				mTitle = bixDivLine;
				mText = createTextContext(mTitle, 0, false, false, 1, 0);
				jsonRequest.put("Contents.printText(" + i + ")", mText);
				i++;

				// An index of -1 means no memos. Entries up to the last used index are joined, and
				// empty ones become blank lines so later memos keep their line position.
				if (mPrintMemoLastIndex >= 0) {
					String allMemo = "";
					for(j = 0; j <= mPrintMemoLastIndex; j ++)
						if(TextUtils.isEmpty(mPrintMemos[j]))
							allMemo += "\n";
						else
							allMemo += mPrintMemos[j] + "\n";

					if (mSharePref.getBoolean("memo_print_font_size4", false)) {
						mText = createTextContext(allMemo, 0, false, false, 2, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					} else {
						mText = createTextContext(allMemo, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}

					mTitle = bixDivLine;
					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				}


				//CardPrint
				if (mSharePref.getBoolean("is_use_card_device", false)) {
					// Slot 0 only marks that a card result exists; slots 1 to 4 are printed.
					if(mBixolonCardResult[0] != null) {
						buff = mBixolonCardResult[1];
						mText = createTextContext(buff, 1, false, false, 2, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;

						buff = mBixolonCardResult[2];
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;

						buff = mBixolonCardResult[3];
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;

						buff = mBixolonCardResult[4];
						mText = createTextContext(buff, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}
				}

				// The electronic-sign notice replaces the signature line; only one of the two is
				// printed.
				if(myapp.getUseElectronicSign() && mSharePref.getBoolean("electronic_sign_use", false)) {
					mText = createTextContext("\n" + "전자서명됨" + "  \n\n", 0, true, false, 2, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
					mTitle = bixDivLine;
					mText = createTextContext(mTitle, 0, false, false, 1, 0);
					jsonRequest.put("Contents.printText(" + i + ")", mText);
					i++;
				} else {
					if ((mSharePref.getBoolean("receiptset_sign", true))) {
						mText = createTextContext("\n" + "서명" + " : " + " \n\n", 0, true, false, 2, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;

						mTitle = bixDivLine;
						mText = createTextContext(mTitle, 0, false, false, 1, 0);
						jsonRequest.put("Contents.printText(" + i + ")", mText);
						i++;
					}
				}
				if ((!isEmptyList) && mSharePref.getBoolean("receiptset_barcode", true)) {
					// The slip number is printed as the closing barcode.
					mText = createBarcodeContext(mPrintData.dealnum, "Code128", "2", "120", "below", 1);
					jsonRequest.put("Contents.printBarcode(" + i + ")", mText);
					i++;
				}

				mTitle = "\n\n";
				mText = createTextContext(mTitle, 0, false, false, 1, 0);
				// This last entry does not advance i because nothing is added after it.
				jsonRequest.put("Contents.printText(" + i + ")", mText);


				//insert special Option
				JSONObject addOptions = new JSONObject();
				// These preferences are stored as strings and must hold integers. parseInt and
				// valueOf throw NumberFormatException, which the JSONException handler does not
				// catch.
				addOptions.put("Attributes.doPrintTwoCopies", Integer.parseInt(mSharePref.getString("receiptset_pages", "1")));
				addOptions.put("Attributes.DelayTimesForNextCopies", Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5")));
				jsonRequest.put("Contents.doInclude", addOptions);

				s = "paymentApp://?" + jsonRequest.toString();
				// '%' must be escaped before '#'. Done the other way round, the "%23" just
				// produced would turn into "%2523". Only these two characters are escaped; an
				// unescaped '#' would otherwise be read as the start of the URI fragment.
				s = s.replace("%", "%25");
				s= s.replace("#", "%23");


				Intent it = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
				it.setData(Uri.parse(s));
				// FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the back stack once
				// the user leaves it.
				it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				// The result comes back to onActivityResult with request code 100.
				startActivityForResult(it, 100);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
