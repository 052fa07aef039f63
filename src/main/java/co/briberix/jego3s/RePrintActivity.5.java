package co.briberix.jego3s;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import co.briberix.jego3s.Data.StateMentData;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.PrintUtil;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class RePrintActivity extends Jego3SAppCompatActivity {

	private MyApp myapp;
	private String mDeviceKind;
	private String total = "";
	private StateMentData mPrintData = null;

	// ======================================================================================
	//
	// Print
	//
	// ======================================================================================

	private SharedPreferences mSharePref;

	private int mBizMode;

	private TblCust mTblCust;
	private ArrayList<SaleEditMainItem> mArrList = new ArrayList<SaleEditMainItem>();
	
	/**
	 * Column layout for up to three item lines of four cells each. mPrintFields names what each
	 * cell shows and mPrintFieldSizes gives its width.
	 */
	private String[] mPrintHeader = new String[3];
	private int[][] mPrintFieldSizes = new int[3][4];
	private String[][] mPrintFields = new String[3][4];
	private int mPrintMemoLastIndex = -1;
	/**
	 * Up to nine memo lines. mPrintMemoLastIndex is the last one to print, and -1 means none.
	 */
	private String[] mPrintMemos = new String[9];

	/**
	 * Builds and sends one reprinted statement.
	 */
	private class PrintTask extends AsyncTask<String, Void, Boolean> {

		Boolean isEmptyList;
		Boolean isCardList;
		private ByteArrayBuffer mCardPaymentByte;

		double curBalnAmt;
		
		String printDateTime;

		private double recvTot;
		private double recvCash;
		private double recvCard;
		private double recvEtc;
		private double recvBankBook;
		private double recvDc;
		
		private String mTradeDateTime;
		
		Boolean useBaln = true;
		Boolean useRecvList = true;
		
		boolean isSeparateMinus;

		// Prints the statement on a Woosim printer according to the receipt settings.
		private boolean printContWooSim() {
			
			// Running sums over every printed row, never reset between the sale and return passes:
			// 0 amt, 1 tax, 2 total, 3 dc, 4 qnt, 5 total of tax_type 0 rows, 6 total of tax_type
			// 2 rows. Index 2 therefore ends as the net of sales and returns.
			double[] temp = new double[7];
			int seq = 0;
			
			String prnMsg = "";
			int tempMinusQnt = 0;//마이너스 행 개수
			int temMinusCnt = 0;//마이너스 출력행 개수
			int plusQntCnt = 0;//플러스 행 개수

			prnMsg += mSharePref.getString("receiptset_title", "영 수 증") + "\n";
			printWoosimMsgLine(true, false, false, 2, 2, 2, prnMsg);

			prnMsg = "";

			if (mSharePref.getBoolean("receiptset_header_Date", true)) {
				
				if (mTradeDateTime != null) {
					prnMsg = "거래일시: " + mTradeDateTime;
					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
				}
				
				prnMsg = "";
				prnMsg += "발행일시: " + printDateTime;
				printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
				prnMsg = "";
			}

			//// Excuted Print Header ////
			if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
				prnMsg = "";

				if (mBizMode == 0
						&& mSharePref.getBoolean("receiptset_header_support2", true)) {
					printWoosimMsgLine(false, false, false, 1, 1, 1, "--------------------------------");
					printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
				}
				
				printWoosimMsgLine(false, false, false, 1, 1, 1, "--------------------------------");

				//// Header_leftname ////
				if (mBizMode == 0) {
					// 출하 문구설정 인쇄
					if (mSharePref.getBoolean("receiptset_header_support2", true)) {
						prnMsg += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
					} else {
						prnMsg += "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
					}
					// 출하 문구설정 인쇄

					// 대표자이름 출하자 정보
					if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
						prnMsg += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
					}
					// 대표자이름 출하자 정보

					// 사업자번호 출하자 정보
					if (mSharePref.getBoolean("print_business_number_Cust", true)) {
						// The two 16-column halves share one 32-column line, matching the 32-dash
						// rule lines.
						prnMsg += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
					}
					// 사업자번호 출하자 정보

					// 전화번호 출하자 정보
					if (mSharePref.getBoolean("print_telphone_Cust", true)) {
						prnMsg += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
					}
					// 전화번호 출하자 정보

				} else {
					// 공급자 문구설정 인쇄
					if (mSharePref.getBoolean("receiptset_header_support", true)) {
						prnMsg += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
					} else {
						prnMsg += "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";
					}
					// 공급자 문구설정 인쇄

					// 대표자이름 공급자 정보
					if (mSharePref.getBoolean("print_ceoName_sup", true)) {
						prnMsg += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
					}
					// 대표자이름 공급자 정보

					// 사업자번호 공급자 정보
					if (mSharePref.getBoolean("print_business_number_sup", true)) {
						prnMsg += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
					}
					// 사업자번호 공급자 정보

					// 전화번호 공급자 정보
					if (mSharePref.getBoolean("print_telphone_sup", true)) {
						prnMsg += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
					}
					// 전화번호 공급자 정보
				}
				//// Header_leftname ////
				printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
				prnMsg = "";

				//// print_address ////
				String[] str = new String[10];
				// If the address needs more slots than were allocated, or is null, the exception
				// is swallowed. Slots filled so far still print, and a null address leaves the ten
				// null entries, which print nothing.
				try {
					// Integer division happens before Math.ceil, so ceil changes nothing: a
					// 40-character address gives 40/16 = 2, plus 1, so 3 slots. A new slot starts
					// whenever CheckKorean rejects adding the next character to the current slot.
					int len = (int) Math.ceil(myapp.getOfcAddr().length() / 16) + 1;
					str = new String[len];

					for (int i = 0; i < str.length; i++) {
						str[i] = "";
					}
					int index = 0;
					for (int i = 0; i < myapp.getOfcAddr().length(); i++) {
						String addTemp = myapp.getOfcAddr().substring(i, i + 1);
						if (!TextUtils.isEmpty(str[index])) {
							if (!myapp.CheckKorean(str[index], addTemp)) {
								index++;
							}
						}
						str[index] += addTemp;
					}
				} catch (Exception e) {
				}

				if (mBizMode == 0) {
					if (mSharePref.getBoolean("print_address_Cust", true)) {
						for (int i = 0; i < str.length; i++) {
							if (!TextUtils.isEmpty(str[i])) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.KorLeft(str[i], 32));
							}
						}
					}
					//// print_address ////

					//// print_chargeInfo ////
					if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
						prnMsg = "";
						prnMsg += PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16);
						prnMsg += PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
						printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
						prnMsg = "";
					}
					//// print_chargeInfo ////
				} else {
					if (mSharePref.getBoolean("print_address_sup", true)) {
						for (int i = 0; i < str.length; i++) {
							if (!TextUtils.isEmpty(str[i])) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.KorLeft(str[i], 32));
							}
						}
					}
					//// print_address ////

					//// print_chargeInfo ////
					if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
						prnMsg = "";
						prnMsg += PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16);
						prnMsg += PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
						printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
						prnMsg = "";
					}
					//// print_chargeInfo ////
				}
			}
			//// Excuted Print Header ////

			
			//// Excuted Print Customer Info //// receiptset_custinfo
			if (mSharePref.getBoolean("receiptset_custinfo", true)) {
				String strTemp2 = "" + printLine();

				if (mBizMode == 0) {
					if (mSharePref.getBoolean("receiptset_header_support", true)) {
						if (mBizMode == 1) {
							printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
						} else {
							printWoosimMsgLine(false, false, false, 2, 1, 2, "공  급  자");
						}

						strTemp2 += printLine();
					}
				} else {
					if (mSharePref.getBoolean("receiptset_header_support2", true)) {
						if (mBizMode == 1) {
							printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
						} else {
							printWoosimMsgLine(false, false, false, 2, 1, 2, "공  급  자");
						}

						strTemp2 += printLine();
					}
				}

				String strTel = "";
				// A null mobile becomes empty so the " M:" cell never shows "null".
				if (mTblCust.mobile == null) {
					strTel = "";
				} else {
					strTel = mTblCust.mobile;
				}

				// Backslashes in the customer name print as the full-width ￦ sign and are replaced
				// before ChangeCharBixolon sees the text. Product names get the same treatment.
				String strCompName = mTblCust.compname.replaceAll("\\\\", "￦");
				String strCompanyName = myapp.ChangeCharBixolon(mDeviceKind, strCompName);

				if (mBizMode == 0) {
					if (mSharePref.getBoolean("receiptset_header_support", true)) {
						strTemp2 += PrintUtil.KorLeft(strCompanyName, 32) + "\n";
					} else {
						if (mBizMode == 0) {
							strTemp2 += "공급자:" + PrintUtil.KorLeft(strCompanyName, 25) + "\n";
						} else {
							strTemp2 += "공급받는자:" + PrintUtil.KorLeft(strCompanyName, 21) + "\n";
						}
					}
				} else {
					if (mSharePref.getBoolean("receiptset_header_support2", true)) {
						strTemp2 += PrintUtil.KorLeft(strCompanyName, 32) + "\n";
					} else {
						if (mBizMode == 0) {
							strTemp2 += "공급자:" + PrintUtil.KorLeft(strCompanyName, 25) + "\n";
						} else {
							strTemp2 += "공급받는자:" + PrintUtil.KorLeft(strCompanyName, 21) + "\n";
						}
					}
				}

				if (!TextUtils.isEmpty(strTemp2)) {
					printWoosimMsgLine(false, false, false, 1, 1, 1, strTemp2);
					strTemp2 = "";
				}

				if (mBizMode == 0) {
					//// 공급자 Info
					if (mSharePref.getBoolean("print_ceoName_sup", true)) {
						// Cells are 15 + 17 columns, so each pair fills one 32-column line: ceo
						// and tel form the first pair, business number and mobile the second. No
						// newline is placed between the pairs.
						strTemp2 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
					}

					if (mSharePref.getBoolean("print_telphone_sup", true)) {
						strTemp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
					}

					if (mSharePref.getBoolean("print_business_number_sup", true)) {
						strTemp2 += PrintUtil.KorRPad(mTblCust.compsn, 15);
					}

					if (mSharePref.getBoolean("print_telphone_sup", true)) {
						strTemp2 += PrintUtil.KorLPad(" M:" + strTel, 17);
					}
				} else {
					//// 공급받는자 Info
					if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
						strTemp2 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
					}

					if (mSharePref.getBoolean("print_telphone_Cust", true)) {
						strTemp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
					}

					if (mSharePref.getBoolean("print_business_number_Cust", true)) {
						strTemp2 += PrintUtil.KorRPad(mTblCust.compsn, 15);
					}

					if (mSharePref.getBoolean("print_telphone_Cust", true)) {
						strTemp2 += PrintUtil.KorLPad(" M:" + strTel, 17);
					}
				}

				if (!TextUtils.isEmpty(strTemp2)) {
					printWoosimMsgLine(false, false, false, 1, 1, 1, strTemp2);
					strTemp2 = "";
				}

				String[] str = new String[10];
				try {
					// Same split into slots as the supplier address, applied to the customer's
					// full address.
					int len = (int) Math.ceil(mTblCust.getFullAddr().length() / 16) + 1;
					str = new String[len];

					for (int i = 0; i < str.length; i++) {
						str[i] = "";
					}
					int index = 0;
					for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
						String addTemp = mTblCust.getFullAddr().substring(i, i + 1);
						if (!TextUtils.isEmpty(str[index])) {
							if (!myapp.CheckKorean(str[index], addTemp)) {
								index++;
							}
						}
						str[index] += addTemp;
					}
				} catch (Exception e) {
				}

				if (mBizMode == 0) {
					if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
						for (int i = 0; i < str.length; i++) {
							if (!TextUtils.isEmpty(str[i])) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.KorLeft(str[i], 32));
							}
						}
					}
				} else {
					if (mSharePref.getBoolean("print_telphone_Cust", true)) {
						for (int i = 0; i < str.length; i++) {
							if (!TextUtils.isEmpty(str[i])) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, PrintUtil.KorLeft(str[i], 32));
							}
						}
					}
				}
			}
			//// Excuted Print Customer Info ////

			//// Excuted Print Production Info ////
			if (!isEmptyList) {
				prnMsg += printLine();
				if (mSharePref.getBoolean("receiptset_header", true)) {
					for (int i = 0; i < mPrintHeader.length; i++) {
						if (!TextUtils.isEmpty(mPrintHeader[i])) {
							if (mBizMode == 0) {
								// Blanks the price column titles in mode 0 when prices are hidden.
								// The replacement is written back into mPrintHeader, so the titles
								// stay blanked for later prints from this activity.
								if (!myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
									if (mPrintHeader[i].contains("단가")) {
										mPrintHeader[i] = mPrintHeader[i].replaceAll("단가", "  ");
									}
									if (mPrintHeader[i].contains("할인")) {
										mPrintHeader[i] = mPrintHeader[i].replaceAll("할인", "  ");
									}
									if (mPrintHeader[i].contains("금액")) {
										mPrintHeader[i] = mPrintHeader[i].replaceAll("금액", "  ");
									}
								}
							}
							printWoosimMsgLine(true, false, false, 1, 1, 1, mPrintHeader[i]);
						}
					}

					//// 관리코드 출력 ////
					if (mSharePref.getBoolean("receiptset_code2", false)) {
						printWoosimMsgLine(true, false, false, 1, 1, 1, "관리코드");
					}
					//// 관리코드 출력 ////
				}

				prnMsg += printLine();

				///// Excuted Print Items Info List ////
				boolean isLastMinusInList = false;
				
				// if: sales details+ returns 
				// => separate 2 parts to the voucher
				
				if (isSeparateMinus) { 
					// Rows with slip_type 10 count as returns even when their quantity is
					// positive.
					for (int i = 0; i < mArrList.size(); i++) {
						if (mArrList.get(i).slip_type == 10
								|| mArrList.get(i).qnt < 0) {
							tempMinusQnt++;
							isLastMinusInList = true;
						}
					}
				}

				double boxCnt = 0;
				double pieceCnt = 0;
				double totPrice = 0;

				double pormPositivePriceTot = 0;
				double pormNegativePriceTot = 0;
				
				String layout_line = "";
				// Runs twice only when returns are split out. Pass 0 prints rows that are neither
				// slip_type 10 nor negative in quantity, and pass 1 prints rows whose quantity is
				// not positive. Without the split every row prints in a single pass.
				for (int i = 0; i <= (isLastMinusInList ? 1 : 0); i++) {
					totPrice = 0;
					seq = 0;
					
					for (int j = 0; j < mArrList.size(); j++) {
						if (isLastMinusInList) {
							if (i == 0) {
								if (mArrList.get(j).slip_type == 10 || mArrList.get(j).qnt < 0) {
									continue;
								}
							} else if (i == 1) {
								if(mArrList.get(j).qnt > 0){
									continue;
								}
							}
						}
						
						// Counted only in split mode; these counters drive the separator decision
						// below.
						if (isSeparateMinus) {
							if(mArrList.get(j).qnt < 0){
								temMinusCnt++;
							} else {
								plusQntCnt++;
							}
						}

						seq++;
						temp[0] += mArrList.get(j).amt;
						temp[1] += mArrList.get(j).tax;
						temp[2] += mArrList.get(j).total;
						temp[3] += mArrList.get(j).dc;
						temp[4] += mArrList.get(j).qnt;
						boxCnt += mArrList.get(j).boxqnt;
						pieceCnt += mArrList.get(j).piceqnt;

						if (mArrList.get(j).tax_type == 0) {
							temp[5] += mArrList.get(j).total;
						} else if (mArrList.get(j).tax_type == 2) {
							temp[6] += mArrList.get(j).total;
						}

						totPrice += mArrList.get(j).total;

						for (int k = 0; k < mPrintFields.length; k++) {
							// Each of the three layout lines is switched by its own key,
							// receiptset_line1_use to receiptset_line3_use.
							if (mSharePref.getBoolean("receiptset_line" + (k + 1) + "_use", true)) {
								layout_line = "";
								for (int l = 0; l < mPrintFields[k].length; l++) {
									
									// Null or "none" cells are skipped, but the joining space
									// depends only on the cell index, so a line whose first cell
									// is skipped starts with a space.
									if (mPrintFields[k][l] != null && !mPrintFields[k][l].equals("none")) {
										if (l > 0) {
											layout_line += " ";
										}

										if (mPrintFields[k][l].equals("seq")) {
											// Zero-padded to the field width, so width 3 and seq 7
											// print "007". seq restarts at 1 in each pass.
											String temp1 = String.format("%0" + String.valueOf(mPrintFieldSizes[k][l]) + "d", seq);
											layout_line += temp1;
										} else if (mPrintFields[k][l].equals("pnamepnorm")) {
											if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
												if (mArrList.get(j).tax_type == 0) {
													// The marker is put on prodName only for printing
													// and is stripped again right after, so the list
													// item keeps its name; the prefix and the
													// substring(1) must stay paired. The markers match
													// the (*) and (@) legend lines in the totals.
													mArrList.get(j).prodName = "*" + mArrList.get(j).prodName;
												} else if (mArrList.get(j).tax_type == 2) {
													mArrList.get(j).prodName = "@" + mArrList.get(j).prodName;
												}
											}

											layout_line += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(mArrList.get(j).prodName, mArrList.get(j).prodNorm).replaceAll("\\\\", "￦")), mPrintFieldSizes[k][l]);

											if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
												if (mArrList.get(j).tax_type == 0) {
													mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
												} else if (mArrList.get(j).tax_type == 2) {
													mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
												}
											}
										} else if (mPrintFields[k][l].equals("price")) {
											if (mBizMode == 0) {
												if (!myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
													// With prices hidden, the cell is filled with spaces
													// to the field width so the following cells stay in
													// their columns.
													for (int m = 0; m < mPrintFieldSizes[k][l]; m++) {
														layout_line += " ";
													}
												} else {
													layout_line += PrintUtil.NumPad(mArrList.get(j).price, mPrintFieldSizes[k][l], myapp.getPriDecNum());
												}
											} else {
												layout_line += PrintUtil.NumPad(mArrList.get(j).price, mPrintFieldSizes[k][l], myapp.getPriDecNum());
											}
										} else if (mPrintFields[k][l].equals("pce_bcode1")) {
											layout_line += PrintUtil.KorRPad(mArrList.get(j).barCode, mPrintFieldSizes[k][l]);
										} else if (mPrintFields[k][l].equals("qnt")) {
											layout_line += PrintUtil.NumPad(mArrList.get(j).qnt, mPrintFieldSizes[k][l], myapp.getQntDecNum());
										} else if (mPrintFields[k][l].equals("total")) {
											if (mBizMode == 0) {
												if (!myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
													for (int m = 0; m < mPrintFieldSizes[k][l]; m++) {
														layout_line += " ";
													}
												} else {
													layout_line += PrintUtil.NumPad(mArrList.get(j).total, mPrintFieldSizes[k][l], myapp.getWonDecNum());
												}
											} else {
												layout_line += PrintUtil.NumPad(mArrList.get(j).total, mPrintFieldSizes[k][l], myapp.getWonDecNum());
											}
										} else if (mPrintFields[k][l].equals("box")) {
											layout_line += PrintUtil.NumPad(mArrList.get(j).boxqnt, mPrintFieldSizes[k][l], 0);
										} else if (mPrintFields[k][l].equals("dc")) {
											layout_line += PrintUtil.NumPad(mArrList.get(j).dc, mPrintFieldSizes[k][l], 0);
										} else if (mPrintFields[k][l].equals("prnbigo")) {
											layout_line += PrintUtil.KorRPad(mArrList.get(j).bigo, mPrintFieldSizes[k][l]);
										} else if (mPrintFields[k][l].equals("pname")) {
											if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
												if (mArrList.get(j).tax_type == 0) {
													mArrList.get(j).prodName = "*" + mArrList.get(j).prodName;
												} else if (mArrList.get(j).tax_type == 2) {
													mArrList.get(j).prodName = "@" + mArrList.get(j).prodName;
												}
											}

											layout_line += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mArrList.get(j).prodName), mPrintFieldSizes[k][l]);

											if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
												if (mArrList.get(j).tax_type == 0) {
													mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
												} else if (mArrList.get(j).tax_type == 2) {
													mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
												}
											}
										} else if (mPrintFields[k][l].equals("pnorm")) {
											layout_line += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mArrList.get(j).prodNorm), mPrintFieldSizes[k][l]);
										} else if (mPrintFields[k][l].equals("boxpieceqnt")) {
											layout_line += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(mArrList.get(j).boxqnt,mArrList.get(j).piceqnt, mArrList.get(j).qnt), mPrintFieldSizes[k][l]);
										}
									}
								}
								if (!layout_line.equals("")) {
									printWoosimMsgLine(false, false, false, 1, 1, 1, layout_line);
								}
							}
						}

						//// 관리코드 출력 ////
						if (mSharePref.getBoolean("receiptset_code2", false)) {
							if (mArrList.get(j).code2 != null && !mArrList.get(j).code2.equals("")) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, mArrList.get(j).code2);
							}
						}
						//// 관리코드 출력 ////

						//// 품목바코드 인쇄 ////
						if (!isEmptyList) {
							if (mSharePref.getBoolean("receiptset_product_barcode", true)) {
								if (!TextUtils.isEmpty(mArrList.get(j).barCode)) {
									woosimPrintBarcode2(mArrList.get(j).barCode);
								}
							}
						}
						//// 품목바코드 인쇄 ////

						//// ==== print separator line ==== ////
						if (mSharePref.getBoolean("receiptset_separate_line", false)) {
							// true when a separator follows this row
							boolean current_isLastPos = j != mArrList.size() - 1
									|| isLastMinusInList && tempMinusQnt != temMinusCnt;
							
							// A rule line follows every row except the last in the list, and also
							// follows the last row while split returns are still to come. Without
							// the split both counters stay 0, so this override never fires inside
							// the loop. With the split, the rule after the final sale row of pass
							// 0 is dropped, because the returns section that follows starts with
							// printLine().
							if (i == 0 && mArrList.size() - tempMinusQnt == plusQntCnt) {
								current_isLastPos = false;
							}
							
							if (current_isLastPos) {
								prnMsg = "--------------------------------";
							}

							// prnMsg may still hold the printLine() text gathered before the list,
							// so it is flushed here with the first row even when no separator is
							// added.
							if (!prnMsg.equals("")) {
								printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
								prnMsg = "";
							}
						}
						//// ==== print separator line ==== ////
					}

					// The pass 0 total becomes the gross sales figure and the pass 1 total the
					// returns figure. With no split the single pass holds all rows, so returns
					// stay 0. Example: rows of 50,000 and -8,000 give 50,000, -8,000 and a net
					// temp[2] of 42,000.
					if (i == 0) {
						pormPositivePriceTot = totPrice;
					}

					if (isLastMinusInList) {
						if (i == 1) {
							pormNegativePriceTot = totPrice;
						}

						// After pass 0, a rule line and the returns heading come before pass 1.
						if (i == 0) {
							prnMsg += printLine();
							printWoosimMsgLine(false, false, false, 2, 1, 2, "반품내역\n");
						}

						totPrice = 0;
						seq = 0;
					}
				}

				if (!prnMsg.equals("")) {
					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
				}
				///// Excuted Print Items Info List ////

				prnMsg = "";
				// With returns split, receiptset_sales_return on limits the gross, returns and net
				// summary to statements that actually contain returns. When it is off, the summary
				// prints every time, with returns 0 if there are none.
				if (isSeparateMinus) {
					if (mSharePref.getBoolean("receiptset_sales_return", false)) {
						if (isLastMinusInList) {
							if (tempMinusQnt > 0) {
								//============ Print Line ============//
								
								printLine();
								
								//============ Print Line ============//
								
								prnMsg += "총매출액: " + PrintUtil.NumPad(pormPositivePriceTot, 22, 0) + "\n";
								prnMsg += "반 품 액: " + PrintUtil.NumPad(pormNegativePriceTot, 22, 0) + "\n";
								prnMsg += "순매출액: " + PrintUtil.NumPad(temp[2], 22, 0);
								printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
								prnMsg = "";
								
							}
						}
					} else {
						//============ Print Line ============//
						
						printLine();
						
						//============ Print Line ============//
						
						prnMsg += "총매출액: " + PrintUtil.NumPad(pormPositivePriceTot, 22, 0) + "\n";
						prnMsg += "반 품 액: " + PrintUtil.NumPad(pormNegativePriceTot, 22, 0) + "\n";
						prnMsg += "순매출액: " + PrintUtil.NumPad(temp[2], 22, 0);
						
						printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
						prnMsg = "";
					}

					if (!mSharePref.getBoolean("receiptset_qnt", false)) {
						//============ Print Line ============//
						printLine();
						//============ Print Line ============//
					}
				} else {
					//============ Print Line ============//
					printLine();
					//============ Print Line ============//
				}
					
				if (mSharePref.getBoolean("receiptset_qnt", false)) {
					if (myapp.getManageMentBox()) {
						prnMsg += PrintUtil.KorLeft("총 수 량: " + myapp.getQntFormat(boxCnt) + "/" + myapp.getQntFormat(pieceCnt) + "/(" + myapp.getQntFormat(temp[4]) + ")",
											   		32) + "\n";

						//============ Print Line ============//
						prnMsg += printLine();
						//============ Print Line ============//	
					} else {
						// The label plus the padded number come to 32 columns when each Hangul
						// counts as two, like the other total lines here.
						prnMsg += "총 수 량: " + PrintUtil.NumPad(temp[4], 22, 0) + "\n";
						//============ Print Line ============//
						prnMsg += printLine();
						//============ Print Line ============//
					}
					
				}

				if (mBizMode != 0 || myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
					if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
						if (temp[5] != 0) {
							prnMsg += "(*)면세물품: " + PrintUtil.NumPad(temp[5], 19, myapp.getWonDecNum()) + "\n";
						}

						if (temp[6] != 0) {
							prnMsg += "(@)영세물품: " + PrintUtil.NumPad(temp[6], 19, myapp.getWonDecNum()) + "\n";
						}

						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
							// Taxable goods are the supply-price sum less the exempt and
							// zero-rated totals, so 100,000 - 30,000 - 10,000 gives 60,000.
							prnMsg += "   과세물품: " + PrintUtil.NumPad(temp[0] - temp[5] - temp[6], 19, myapp.getWonDecNum()) + "\n";
							prnMsg += "   부 가 세: " + PrintUtil.NumPad(temp[1], 19, myapp.getWonDecNum());
						}

						if (temp[3] != 0) {
							if (mSharePref.getBoolean("receiptset_dc", false)) {
								if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
									// The leading newline is needed only when the VAT line above
									// was printed, since that line ends without one.
									prnMsg += "\n   할인금액: " + PrintUtil.NumPad(temp[3], 19, myapp.getWonDecNum());
								} else {
									prnMsg += "   할인금액: " + PrintUtil.NumPad(temp[3], 19, myapp.getWonDecNum());
								}
							} else {
								prnMsg += "   할인금액: " + PrintUtil.NumPad(temp[3], 19, myapp.getWonDecNum());
							}
						}
					} else {
						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
							prnMsg += "공급가액: " + PrintUtil.NumPad(temp[0], 22, myapp.getWonDecNum()) + "\n";
							prnMsg += "부 가 세: " + PrintUtil.NumPad(temp[1], 22, myapp.getWonDecNum());
						}

						if (temp[3] != 0) {
							if (mSharePref.getBoolean("receiptset_dc", false)) {
								if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
									prnMsg += "\n할인금액: " + PrintUtil.NumPad(temp[3], 22, myapp.getWonDecNum());
								} else {
									prnMsg += "할인금액: " + PrintUtil.NumPad(temp[3], 22, myapp.getWonDecNum());
								}
							} else {
								prnMsg += "할인금액: " + PrintUtil.NumPad(temp[3], 22, myapp.getWonDecNum());
							}
						}
					}

					// The grand total goes either into this block at normal size or, with
					// receiptset_print_font_size1 on, onto its own enlarged line after it; never
					// both.
					if (!mSharePref.getBoolean("receiptset_print_font_size1", true)) {
						prnMsg += "\n합    계: " + PrintUtil.NumPad(temp[2], 22, myapp.getWonDecNum());
					}

					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);

					if (mSharePref.getBoolean("receiptset_print_font_size1", true)) {
						printWoosimMsgLine(false, false, false, 2, 1, 1,
								"합계:" + 
										   PrintUtil.NumPad(temp[2], 11, myapp.getWonDecNum()));
					}
					
					prnMsg = "";
				}
			}
			//// Excuted Print Production Info ////

			prnMsg += printLine();

			if (useRecvList) {
				if (mBizMode == 1) {
					if (recvDc > 0) {
						prnMsg += "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
					}

					// Amounts are joined without newlines. Each label plus padded number fills 32
					// columns, so every amount lands on its own printed line. The total always
					// prints, and the other parts print only when positive.
					prnMsg += "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());

					if (recvCash > 0) {
						prnMsg += " 현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
					}

					if (recvCard > 0) {
						prnMsg += " 카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
					}

					if (recvBankBook > 0) {
						prnMsg += " 통장입금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
					}

					if (recvEtc > 0) {
						prnMsg += " 기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
					}

					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);

					prnMsg = "";
				} else {
					if (recvDc > 0) {
						prnMsg += "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
					}

					prnMsg += "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());

					if (recvCash > 0) {
						prnMsg += " 현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
					}

					if (recvCard > 0) {
						prnMsg += " 카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
					}

					if (recvBankBook > 0) {
						prnMsg += " 통장출금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
					}

					if (recvEtc > 0) {
						prnMsg += " 기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
					}

					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);

					prnMsg = "";
				}
			}

			if (useBaln) {
				double afterBaln = 0;
				// Rebuilds the balance before this statement from the current one by undoing it:
				// the amount received and the receipt discount are added back and the net total is
				// taken off. Example: current 120,000, received 30,000, discount 0 and net 50,000
				// give 100,000.
				afterBaln = curBalnAmt + recvTot + recvDc - temp[2];

				if (mBizMode == 1) {
					if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
						printWoosimMsgLine(false, false, false, 2, 1, 1, "전미수: ");
						printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(afterBaln, 16, myapp.getWonDecNum()));
					} else {
						printWoosimMsgLine(false, false, false, 1, 1, 1, "전미수: " + PrintUtil.NumPad(afterBaln, 24, myapp.getWonDecNum()));
					}

					if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
						printWoosimMsgLine(false, false, false, 2, 1, 1, "현미수: ");
						printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
					} else {
						printWoosimMsgLine(false, false, false, 1, 1, 1, "현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
					}
				} else {
					if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
						printWoosimMsgLine(false, false, false, 2, 1, 1, "전미불: ");
						printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(afterBaln, 16, myapp.getWonDecNum()));
					} else {
						printWoosimMsgLine(false, false, false, 1, 1, 1, "전미불: " + PrintUtil.NumPad(afterBaln, 24, myapp.getWonDecNum()));
					}

					if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
						printWoosimMsgLine(false, false, false, 2, 1, 1, "현미불: ");
						printWoosimMsgLine(false, false, false, 2, 1, 1, PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
					} else {
						printWoosimMsgLine(false, false, false, 1, 1, 1, "현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
					}
				}

				//============ Print Line ============//	
				prnMsg = printLine();
				//============ Print Line ============//
			}

			if (mSharePref.getBoolean("is_use_card_device", false)) {
				if (mBizMode == 1) {
					getCardTradeInfo();
				}
			}

			// The card slip bytes are sent to the printer as they are, and only when isCardList is
			// set.
			if (mCardPaymentByte != null) {
				if (isCardList) {
					woosimSendData(mCardPaymentByte.toByteArray());
					
					//============ Print Line ============//	
					printLine();
					//============ Print Line ============//
				}
			}

			// 메모출력
			if (mPrintMemoLastIndex >= 0) {
				// Memo slots 0 through mPrintMemoLastIndex print in order. An empty slot still
				// gives a blank line so later memos keep their positions. The array holds nine
				// slots, so the index must stay below 9.
				for (int i = 0; i <= mPrintMemoLastIndex; i++) {
					if (TextUtils.isEmpty(mPrintMemos[i])) {
						prnMsg = prnMsg + "\n";
					} else {
						prnMsg = prnMsg + mPrintMemos[i] + "\n";
					}
				}

				if (mSharePref.getBoolean("memo_print_font_size4", false)) {
					printWoosimMsgLine(false, false, false, 2, 1, 1, prnMsg);
				} else {
					printWoosimMsgLine(false, false, false, 1, 1, 1, prnMsg);
				}
				
				prnMsg = printLine();
			}
			// 메모출력

			// 전자서명문구
			if (myapp.getUseElectronicSign()) {
				if (mSharePref.getBoolean("electronic_sign_use", false)) {
					prnMsg = "\n전자서명됨\n";
					printWoosimMsgLine(true, false, false, 2, 1, 1, prnMsg);
					prnMsg = printLine();
				}
			}

			// 서명
			if (mSharePref.getBoolean("receiptset_sign", true)) {
				prnMsg = "\n서명:\n";
				printWoosimMsgLine(true, false, false, 2, 1, 1, prnMsg);
				prnMsg = printLine();
			}

			// The deal-number barcode prints only when the statement has item rows.
			if (!isEmptyList) {
				if (mSharePref.getBoolean("receiptset_barcode", true)) {
					if (!TextUtils.isEmpty(mPrintData.dealnum)) {
						woosimPrintBarcode(mPrintData.dealnum.toString());
					}
				}
			}

			printWoosimMsgLine(false, false, false, 1, 1, 1, "\n\n");
			
			return true;
		}
		
	}
}
