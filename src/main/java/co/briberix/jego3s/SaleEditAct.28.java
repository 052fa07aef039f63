package co.briberix.jego3s;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import co.briberix.jego3s.Dialog.PrintPreviewAct;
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

/*
 * JEGO3S - 판매입력
 */

public class SaleEditAct extends Jego3SAppCompatActivity {

	private MyApp myapp;
	private SharedPreferences mSharePref;

	private int mBizMode = 1;

	TblCust mTblCust;

	private ArrayList<SaleEditMainItem> mArrList;

	private String mDealListNo; // 판매번호

	private XPDAPrint mXPDAPrint;

	private String[] mPrintMemos;
	private int mPrintMemoLastIndex;

	/**
	 * The default-locale Collator orders names by that locale's rules rather than by raw character
	 * codes.
	 */
	private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(SaleEditMainItem object1, SaleEditMainItem object2) {
			return collator.compare(object1.getJoinPNameNorm(), object2.getJoinPNameNorm());
		}
	};

	private String mDeviceKind;

	// 프린트 출력을 위한 변수
	private LinkedHashMap<String, String> mListItem; // 프린트 데이터
	private String[] mPrintHeader; // 상품목록 헤더

	private String mTopEmptySpace;
	private String mBottomEmptySpace;

	private String[][] mPrintFields;
	private int[][] mPrintFieldSizes;

	private boolean mIsPrintSortTax;

	/**
	 * Builds the receipt as an ordered key/value map on a background thread and opens the preview
	 * with it. isEmptyList and the other fields must be set before execute, because isEmptyList is
	 * unboxed.
	 */
	private class PrintTask extends AsyncTask<String, Void, Boolean> {

		private double recvCash; // 현금
		private double recvCard; // 카드
		private double recvBankBook; // 통장
		private double recvEtc; // 기타
		private double recvDc; // 할인
		private double recvTot; // 총액
		private String mTradeDateTime;
		String printDateTime;
		boolean isSeparateMinus;
		double curBalnAmt;

		Boolean isEmptyList;
		Boolean useBaln = true;
		Boolean useRecvList = true;

		@Override
		protected Boolean doInBackground(String... strings) {
			return printPreView();
		}

		private boolean printPreView() {
			// The sum slots are: 0 amt, 1 tax, 2 total, 3 dc, 4 qnt, 5 면세 total, 6 영세 total.
			double[] sum = new double[7];

			String printTitle = mSharePref.getString("receiptset_title", "영 수 증");
			mListItem = new LinkedHashMap<String, String>();

			// Only values of 2 or more add blank rows, so 0 and 1 both add none. A value that is
			// not a number throws NumberFormatException from parseInt.
			if (Integer.parseInt(mTopEmptySpace) > 1) {
				for (int e = 0; e < Integer.parseInt(mTopEmptySpace); e++)
					mListItem.put("Empty" + mListItem.size(), " ");
			}
			// Each key is a type prefix plus the current map size. The size grows by one on every
			// put, so keys never collide, and the LinkedHashMap keeps print order. The prefix
			// tells the preview how to render the value.
			mListItem.put("Title" + mListItem.size(), printTitle);
			mListItem.put("Empty" + mListItem.size(), "\n");

			if (mSharePref.getBoolean("receiptset_header_Date", true)) {
				if (mTradeDateTime != null)
					mListItem.put("DealDate" + mListItem.size(), "거래일시: " + mTradeDateTime);
				mListItem.put("PrintDate" + mListItem.size(), "발행일시: " + printDateTime);
			}

			if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {

				if (mBizMode == 0) { // 매입

					if (mSharePref.getBoolean("receiptset_header_support2", true)) {
						mListItem.put("Line" + mListItem.size(), AddLine());
						mListItem.put("From" + mListItem.size(), "공급받는자");
					}
				} else { // 매출

					if (mSharePref.getBoolean("receiptset_header_support", true)) {
						mListItem.put("Line" + mListItem.size(), AddLine());
						mListItem.put("From" + mListItem.size(), "공급자");
					}
				}
			}

			if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
				mListItem.put("Line" + mListItem.size(), AddLine());

				String str_body = "";
				if (mBizMode == 0) {
					if (!mSharePref.getBoolean("receiptset_header_support2", true))
						str_body = "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
					else
						str_body = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";

					if (mSharePref.getBoolean("print_ceoName_Cust", true))
						str_body += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";

					if (mSharePref.getBoolean("print_business_number_Cust", true))// 사업자번호
						str_body += PrintUtil.KorRPad(myapp.getOfcSn(), 16);

					if (mSharePref.getBoolean("print_telphone_Cust", true))// 전화번호
						str_body += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
				} else {

					if (!mSharePref.getBoolean("receiptset_header_support", true))
						str_body = "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";
					else
						str_body = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";

					if (mSharePref.getBoolean("print_ceoName_sup", true))
						str_body += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";

					if (mSharePref.getBoolean("print_business_number_sup", true))
						str_body += PrintUtil.KorRPad(myapp.getOfcSn(), 16);

					if (mSharePref.getBoolean("print_telphone_sup", true))// 전화번호
						str_body += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
				}
				mListItem.put("Body" + mListItem.size(), str_body);

				String tmpStr = "";
				String tmpV = "";
				String[] addrLines = new String[10];

				// 주소를 여러 줄로 나눈다
				try {
					// The array is sized from length / 16 + 1; for example, a 40-character address
					// gets 3 slots. If the split needs more slots than that, the index exception
					// is caught below.
					int loopCnt = (int) Math.ceil(myapp.getOfcAddr().length() / 16) + 1;
					addrLines = new String[loopCnt];
					for (int y = 0; y < loopCnt; y++)
						addrLines[y] = "";

					int idx = 0;
					for (int y = 0; y < myapp.getOfcAddr().length(); y++) {
						tmpStr = myapp.getOfcAddr().substring(y, y + 1);

						// A new chunk starts only when the current one is not empty and
						// CheckKorean rejects adding the next character to it.
						if (!TextUtils.isEmpty(addrLines[idx]) && !myapp.CheckKorean(addrLines[idx], tmpStr)) {
							idx++;
						}
						addrLines[idx] += tmpStr;
					}
				} catch (Exception e) {
					// If anything in the split fails, the whole address is added as one 32-wide
					// line instead.
					tmpStr = myapp.getOfcAddr();
					tmpStr = PrintUtil.KorLeft(tmpStr, 32);
					tmpV = !TextUtils.isEmpty(tmpStr) ? tmpStr + "\n" : tmpStr;

					mListItem.put("Body" + mListItem.size(), tmpV);
				}

				if (mBizMode == 0) {
					if (mSharePref.getBoolean("print_address_Cust", true)) {
						for (int z = 0; z < addrLines.length; z++) {
							if (!TextUtils.isEmpty(addrLines[z])) {
								str_body = PrintUtil.KorLeft(addrLines[z], 32);
								mListItem.put("Body" + mListItem.size(), str_body);
							}
						}
					}
				} else {
					if (mSharePref.getBoolean("print_address_sup", true)) {
						for (int z = 0; z < addrLines.length; z++) {
							if (!TextUtils.isEmpty(addrLines[z])) {
								str_body = PrintUtil.KorLeft(addrLines[z], 32);
								mListItem.put("Body" + mListItem.size(), str_body);
							}
						}
					}
				}
				if (mBizMode == 0) {
					if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
						str_body = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
						mListItem.put("Body" + mListItem.size(), str_body);
					}
				} else {
					if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
						str_body = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
						mListItem.put("Body" + mListItem.size(), str_body);
					}
				}
			}

			if (mSharePref.getBoolean("receiptset_custinfo", true)) { // 거래처 정보 출력 유무

				mListItem.put("Line" + mListItem.size(), AddLine());

				// In sales mode (1) the counterpart is labelled 공급받는자; in purchase mode it is
				// labelled 공급자.
				if (mBizMode == 1) {
					if (mSharePref.getBoolean("receiptset_header_support2", true)) {
						mListItem.put("To" + mListItem.size(), "공급받는자");
						mListItem.put("Line" + mListItem.size(), AddLine());
					}
				} else {
					if (mSharePref.getBoolean("receiptset_header_support", true)) {
						mListItem.put("Sender" + mListItem.size(), "공  급  자");
						mListItem.put("Line" + mListItem.size(), AddLine());
					}
				}

				String str_body = "";
				// A missing mobile number prints as empty rather than as the text "null".
				String mMobile = mTblCust.mobile == null ? "" : mTblCust.mobile;
				// The regex matches one literal backslash, which is replaced by the full-width "￦"
				// before the device-specific character conversion.
				String compname = mTblCust.compname.replaceAll("\\\\", "￦");
				String custName = myapp.ChangeCharBixolon(mDeviceKind, compname);

				if (mBizMode == 0) {
					if (mSharePref.getBoolean("receiptset_header_support", true))
						str_body = PrintUtil.KorLeft(custName, 32) + "\n";
					else {
						if (mBizMode == 1)
							str_body = "공급받는자:" + PrintUtil.KorLeft(custName, 21) + "\n";
						else
							str_body = "공급자:" + PrintUtil.KorLeft(custName, 25) + "\n";
					}

				} else {

					if (mSharePref.getBoolean("receiptset_header_support2", true))
						str_body = PrintUtil.KorLeft(custName, 32) + "\n";
					else {
						if (mBizMode == 1)
							str_body = "공급받는자:" + PrintUtil.KorLeft(custName, 21) + "\n";
						else
							str_body = "공급자:" + PrintUtil.KorLeft(custName, 25) + "\n";
					}
				}

				if (mBizMode == 1) {
					if (mSharePref.getBoolean("print_ceoName_Cust", true))
						str_body = str_body + PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);

					// print_telphone_* controls both the T: and M: fields of the counterpart.
					if (mSharePref.getBoolean("print_telphone_Cust", true))
						str_body = str_body + PrintUtil.KorLPad(" T:" + mTblCust.telno, 16); // 전화번호

					if (mSharePref.getBoolean("print_business_number_Cust", true))
						str_body = str_body + PrintUtil.KorRPad(mTblCust.compsn, 16);

					if (mSharePref.getBoolean("print_telphone_Cust", true))
						str_body = str_body + PrintUtil.KorLeft(" M:" + mMobile, 16) + "\n";

				} else {

					if (mSharePref.getBoolean("print_ceoName_sup", true))
						str_body = str_body + PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);

					if (mSharePref.getBoolean("print_telphone_sup", true))
						str_body = str_body + PrintUtil.KorLPad(" T:" + mTblCust.telno, 16); // 전화번호

					if (mSharePref.getBoolean("print_business_number_sup", true))
						str_body = str_body + PrintUtil.KorRPad(mTblCust.compsn, 16);

					if (mSharePref.getBoolean("print_telphone_sup", true))
						str_body = str_body + PrintUtil.KorLeft(" M:" + mMobile, 16) + "\n"; // 휴대폰번호
				}

				mListItem.put("Body" + mListItem.size(), str_body);

				String tmpStr = "";
				String tmpV = "";
				String[] addrLines = new String[10];

				// 주소를 여러 줄로 나눈다
				try {

					int loopCnt = (int) Math.ceil(mTblCust.getFullAddr().length() / 16) + 1;
					addrLines = new String[loopCnt];
					for (int i = 0; i < loopCnt; i++)
						addrLines[i] = "";

					int idx = 0;
					for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
						tmpStr = mTblCust.getFullAddr().substring(i, i + 1);
						if (!TextUtils.isEmpty(addrLines[idx]) && !myapp.CheckKorean(addrLines[idx], tmpStr)) {
							idx++;
						}
						addrLines[idx] += tmpStr;
					}

				} catch (Exception e) {
					tmpStr = mTblCust.getFullAddr();
					tmpStr = PrintUtil.KorLeft(tmpStr, 32);
					tmpV = !TextUtils.isEmpty(tmpStr) ? tmpStr + "\n" : tmpStr;

					mListItem.put("Body" + mListItem.size(), tmpV);
				}

				if (mBizMode == 1) {
					if (mSharePref.getBoolean("print_address_Cust", true)) {
						for (int z = 0; z < addrLines.length; z++) {
							if (!TextUtils.isEmpty(addrLines[z])) {
								str_body = PrintUtil.KorLeft(addrLines[z], 32);
								mListItem.put("Body" + mListItem.size(), str_body);
							}
						}
					}
				} else {
					if (mSharePref.getBoolean("print_address_sup", true)) {
						for (int z = 0; z < addrLines.length; z++) {
							if (!TextUtils.isEmpty(addrLines[z])) {
								str_body = PrintUtil.KorLeft(addrLines[z], 32);
								mListItem.put("Body" + mListItem.size(), str_body);
							}
						}
					}
				}
			}

			if (!isEmptyList) {
				String str_body = "";

				// 상품 목록 헤더
				mListItem.put("Line" + mListItem.size(), AddLine());

				if (mSharePref.getBoolean("receiptset_header", true)) {
					int k = 0;

					for (k = 0; k < mPrintHeader.length; k++) {
						if (!TextUtils.isEmpty(mPrintHeader[k])) {

							// In buy mode without the price authority, the column words are
							// replaced by two spaces. This changes mPrintHeader itself, so the
							// blanked header stays for later prints in this activity.
							if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
								if (mPrintHeader[k].contains("단가"))
									mPrintHeader[k] = mPrintHeader[k].replaceAll("단가", "  ");
								if (mPrintHeader[k].contains("할인"))
									mPrintHeader[k] = mPrintHeader[k].replaceAll("할인", "  ");
								if (mPrintHeader[k].contains("금액"))
									mPrintHeader[k] = mPrintHeader[k].replaceAll("금액", "  ");
							}
							mListItem.put("GridHeader" + mListItem.size(), mPrintHeader[k]);
						}
					}

					// 관리코드 헤더
					if (mSharePref.getBoolean("receiptset_code2", false)) {
						mListItem.put("GridHeader" + mListItem.size(), "관리코드");
					}

					mListItem.put("Line" + mListItem.size(), AddLine());
				}

				// totWeight adds up box counts and totSale adds up piece counts. They are printed
				// as box/piece in the quantity summary.
				double totSale = 0;
				double totWeight = 0;

				int countMinus = 0;
				int loopCount = 0;

				// loopCount becomes 1 only when splitting is on and at least one row is a return
				// (slip_type 10 or negative qnt). It then makes the pass loop below run twice
				// instead of once.
				if (isSeparateMinus) {
					for (int t = 0; t < mArrList.size(); t++) {
						if ((mArrList.get(t).slip_type == 10) || (mArrList.get(t).qnt < 0)) {
							countMinus++;
							loopCount = 1;
						}
					}
				}

				ArrayList<SaleEditMainItem> arrListTmp = new ArrayList<>();
				ArrayList<SaleEditMainItem> arrListTmp2 = new ArrayList<>();

				ArrayList<SaleEditMainItem> arrReturnList;

				int dataCnt = 0;
				double tot = 0;
				double returnTot = 0;
				double normalTot = 0;

				// Rows with tax_type 1 go to the taxed list. Every other tax_type, 0 and 2 alike,
				// goes to the second list.
				for (int t = 0; t < mArrList.size(); t++) {
					if (mArrList.get(t).tax_type == 1)
						arrListTmp.add(mArrList.get(t));
					else
						arrListTmp2.add(mArrList.get(t));
				}

				// 반품이 있으면 첫 회차는 매출, 두 번째 회차는 반품을 출력한다
				for (int r = 0; r <= loopCount; r++) {

					// 과세, 면세분리
					if (mIsPrintSortTax && r == 0) // 첫 회차만
					{
						// Grouped printing runs only on pass 0. On a second pass the returns come
						// from mArrList through the plain branch below, ungrouped and unsorted.
						for (int p = 0; p < 2; p++) {
							if (p == 0) { // 과세

								if (mSharePref.getBoolean("receiptset_sort_pname", false))
									arrListTmp = sortMainList_Tax(myComparator_pname, false, arrListTmp); // 오름차순 정렬
							} else
								if (p == 1) { // 면세

								if (mSharePref.getBoolean("receiptset_sort_pname", false))
									arrListTmp2 = sortMainList_Tax(myComparator_pname, false, arrListTmp2); // 오름차순 정렬
							}

							arrReturnList = (p == 0) ? arrListTmp : arrListTmp2;
							if (p == 0) {
								mListItem.put("From" + mListItem.size(), "과세상품");
								mListItem.put("Line" + mListItem.size(), AddLine());
							} else {
								mListItem.put("Line" + mListItem.size(), AddLine());
								mListItem.put("From" + mListItem.size(), "면세상품");
								mListItem.put("Line" + mListItem.size(), AddLine());
							}

							// Line numbers restart for each tax group, so both the taxed and
							// tax-free groups begin at 1.
							dataCnt = 0;

							double taxTot = 0; // 과세 합계
							for (int i = 0; i < arrReturnList.size(); i++) {
								final SaleEditMainItem row = arrReturnList.get(i);
								if (loopCount == 1) {
									if (r == 0) {
										// Pass 0 leaves out slip_type 10 rows and
										// negative-quantity rows. Pass 1 leaves out only
										// positive-quantity rows.
										if ((row.slip_type == 10) || (row.qnt < 0))
											continue;
									} else
										if (r == 1) {
										if (row.qnt > 0)
											continue;
									}
								}

								dataCnt = dataCnt + 1;

								// 합계 ...
								sum[0] += row.amt;
								sum[1] += row.tax;
								sum[2] += row.total;
								sum[3] += row.dc;
								sum[4] += row.qnt;
								totWeight += row.boxqnt; // box
								totSale += row.piceqnt; // pcs
								if (row.tax_type == 0) // 면세
									sum[5] += row.total;
								else
									if (row.tax_type == 2) // 영세
									sum[6] += row.total;
								else
									if (row.tax_type == 1) // 과세
									taxTot += row.total;

								returnTot += row.total;

								for (int j = 0; j < mPrintFields.length; j++) {

									// The line toggles are 1-based preference keys,
									// receiptset_line1_use and up, matching row j of mPrintFields.
									if (mSharePref.getBoolean("receiptset_line" + (j + 1) + "_use", true)) {
										str_body = "";
										for (int k = 0; k < mPrintFields[j].length; k++) {

											// A null or "none" slot prints nothing. Every slot
											// after the first still gets a leading space once it
											// prints.
											if ((mPrintFields[j][k] != null) && ((mPrintFields[j][k]).equals("none") == false)) {
												if (k > 0)
													str_body += (" "); // 공백 한칸 넣어주기

												if (mPrintFields[j][k].equals("seq")) {
													// seq is zero-padded to the field width. For
													// example, width 3 and row 7 print "007".
													str_body += String.format("%0" + String.valueOf(mPrintFieldSizes[j][k]) + "d", dataCnt); // 줄번호.. 앞에 0을 붙인다...
												} else
													if (mPrintFields[j][k].equals("pnamepnorm")) {

													// 상품명 앞에 면세/영세 구분자를 붙인다
													if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
														// The marker is written into the shared row object
														// only for this one render and stripped again below,
														// so the stored product name stays unchanged. If the
														// strip step is dropped, every print adds another
														// "*" or "@" to the name.
														if (row.tax_type == 0) // 면세
															row.prodName = "*" + row.prodName;
														else
															if (row.tax_type == 2) // 영세
															row.prodName = "@" + row.prodName;
													}

													str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(row.prodName, row.prodNorm).replaceAll("\\\\", "￦")), mPrintFieldSizes[j][k]);

													// 붙인 구분자를 다시 뗀다
													if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
														// substring(1) removes exactly the one character
														// added above, so this check must stay the same as
														// the one that added the marker.
														if (row.tax_type == 0) // 면세
															row.prodName = row.prodName.substring(1);
														else
															if (row.tax_type == 2) // 영세
															row.prodName = row.prodName.substring(1);
													}
												} else
													if (mPrintFields[j][k].equals("price")) {

													// 매입일경우 권한체크
													if ((mBizMode == 0) && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

														for (int t = 0; t < mPrintFieldSizes[j][k]; t++) {
															str_body += " ";
														}
													}
													else
														str_body += PrintUtil.NumPad(row.price, mPrintFieldSizes[j][k], myapp.getPriDecNum());

												} else
													if (mPrintFields[j][k].equals("pce_bcode1"))
													str_body += PrintUtil.KorRPad(row.barCode, mPrintFieldSizes[j][k]);
												else
													if (mPrintFields[j][k].equals("qnt"))
													str_body += PrintUtil.NumPad(row.qnt, mPrintFieldSizes[j][k], myapp.getQntDecNum());
												else
													if (mPrintFields[j][k].equals("total")) {

													// 매입일경우 권한체크
													if ((mBizMode == 0) && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

														for (int t = 0; t < mPrintFieldSizes[j][k]; t++)
															str_body += " ";
													}
													else
														str_body += PrintUtil.NumPad(row.total, mPrintFieldSizes[j][k], myapp.getWonDecNum());

												} else
													if (mPrintFields[j][k].equals("box"))
													str_body += PrintUtil.NumPad(row.boxqnt, mPrintFieldSizes[j][k], 0);
												else
													if (mPrintFields[j][k].equals("dc"))
													str_body += PrintUtil.NumPad(row.dc, mPrintFieldSizes[j][k], 0);
												else
													if (mPrintFields[j][k].equals("prnbigo"))
													str_body += PrintUtil.KorRPad(row.bigo, mPrintFieldSizes[j][k]);
												else
													if (mPrintFields[j][k].equals("pname")) {
													// 상품명 앞에 면세/영세 구분자를 붙인다
													if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
														if (row.tax_type == 0) // 면세
															row.prodName = "*" + row.prodName;
														else
															if (row.tax_type == 2) // 영세
															row.prodName = "@" + row.prodName;
													}

													str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, row.prodName), mPrintFieldSizes[j][k]);

													// 붙인 구분자를 다시 뗀다
													if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
														if (row.tax_type == 0) // 면세
															row.prodName = row.prodName.substring(1);
														else
															if (row.tax_type == 2) // 영세
															row.prodName = row.prodName.substring(1);
													}
												} else
													if (mPrintFields[j][k].equals("pnorm"))
													str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, row.prodNorm), mPrintFieldSizes[j][k]);
												else
													if (mPrintFields[j][k].equals("boxpieceqnt"))
													str_body += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(row.boxqnt, row.piceqnt, row.qnt), mPrintFieldSizes[j][k]);
											}
										}

										// A layout line that produced no text is not added, so no
										// blank row appears.
										if (!str_body.equals(""))
											mListItem.put("Goods" + mListItem.size(), str_body);
									}
								}

								// 관리코드
								if (mSharePref.getBoolean("receiptset_code2", false) && (row.code2 != null) && !(row.code2.equals(""))) {
									str_body = row.code2;
									mListItem.put("Goods" + mListItem.size(), str_body);
								}

								// 상품 바코드 출력
								if (!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode", true) && !TextUtils.isEmpty(row.barCode) && !TextUtils.isEmpty(row.barCode)) {

									Bitmap bitmap = null;

									try {
										// If encoding throws a WriterException, bitmap stays null
										// and this row simply gets no barcode.
										bitmap = mXPDAPrint.encodeAsBitmap(row.barCode, BarcodeFormat.CODE_128, 350, 50);
									} catch (WriterException e) {
										e.printStackTrace();
									}
									if (bitmap != null) {
										mListItem.put("Empty_small" + mListItem.size(), " ");
										// The map value is a file path relative to the app's
										// external files directory, where the image is saved
										// first.
										String filePath = "/Barcode_" + i + ".jpg";

										SaveBitmapToFileCache(bitmap, getExternalFilesDir(null).toString(), filePath);

										mListItem.put("BarCode_Left" + mListItem.size(), filePath);

										mListItem.put("Empty_small" + mListItem.size(), " ");
									}
								}

								if ((mSharePref.getBoolean("receiptset_separate_line", false)) && (i < mArrList.size() - 1)) {
									str_body = "";
									mListItem.put("Line" + mListItem.size(), AddLine());
								}

							}

							// 면세합계, 과세합계...
							if (p == 0) { // 과세
								String strTypN = "";
								strTypN = "과세합계: " + PrintUtil.NumPad(taxTot, 22, myapp.getWonDecNum());
								mListItem.put("Line" + mListItem.size(), AddLine());

								mListItem.put("body" + mListItem.size(), strTypN);
								strTypN = "";
							} else { // 면세
								String strTypn = "";
								strTypn = "면세합계: " + PrintUtil.NumPad(sum[5], 22, myapp.getWonDecNum());
								mListItem.put("Line" + mListItem.size(), AddLine());

								mListItem.put("body" + mListItem.size(), strTypn);
								strTypn = "";
							}
						} // for
					} // if ..mIsPrintSortTax.....
					else {
						for (int i = 0; i < mArrList.size(); i++) {
							final SaleEditMainItem row = mArrList.get(i);
							if (loopCount == 1) { // 반품이 있다면
								if (r == 0) { // 첫 회차는 반품을 건너뛴다
									if ((row.slip_type == 10) || (row.qnt < 0))
										continue;
								} else
									if (r == 1)
									if (row.qnt > 0)
										continue; // 두 번째 회차는 정상 매출을 건너뛴다
							}

							dataCnt = dataCnt + 1;

							// 합계 ...
							sum[0] += row.amt;
							sum[1] += row.tax;
							sum[2] += row.total;
							sum[3] += row.dc;
							sum[4] += row.qnt;
							totWeight += row.boxqnt; // box
							totSale += row.piceqnt; // pcs
							if (row.tax_type == 0) // 면세
								sum[5] += row.total;
							else
								if (row.tax_type == 2) // 영세
								sum[6] += row.total;

							returnTot += row.total;

							for (int j = 0; j < mPrintFields.length; j++) {

								if (mSharePref.getBoolean("receiptset_line" + (j + 1) + "_use", true)) {
									str_body = "";
									for (int k = 0; k < mPrintFields[j].length; k++) {

										if ((mPrintFields[j][k] != null) && ((mPrintFields[j][k]).equals("none") == false)) {
											if (k > 0)
												str_body += (" "); // 공백 한칸 넣어주기

											if (mPrintFields[j][k].equals("seq")) {
												str_body += String.format("%0" + String.valueOf(mPrintFieldSizes[j][k]) + "d", dataCnt); // 줄번호.. 앞에 0을 붙인다...
											} else
												if (mPrintFields[j][k].equals("pnamepnorm")) {

												// 상품명 앞에 면세/영세 구분자를 붙인다
												if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
													if (row.tax_type == 0) // 면세
														row.prodName = "*" + row.prodName;
													else
														if (row.tax_type == 2) // 영세
														row.prodName = "@" + row.prodName;
												}

												str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(row.prodName, row.prodNorm).replaceAll("\\\\", "￦")),
														mPrintFieldSizes[j][k]);
												// 붙인 구분자를 다시 뗀다
												if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
													if (row.tax_type == 0) // 면세
														row.prodName = row.prodName.substring(1);
													else
														if (row.tax_type == 2) // 영세
														row.prodName = row.prodName.substring(1);
												}
											} else
												if (mPrintFields[j][k].equals("price")) {

												// 매입일경우 권한체크
												if ((mBizMode == 0) && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

													for (int t = 0; t < mPrintFieldSizes[j][k]; t++)
														str_body += " ";
												}
												else
													str_body += PrintUtil.NumPad(row.price, mPrintFieldSizes[j][k], myapp.getPriDecNum());

											} else
												if (mPrintFields[j][k].equals("pce_bcode1"))
												str_body += PrintUtil.KorRPad(row.barCode, mPrintFieldSizes[j][k]);
											else
												if (mPrintFields[j][k].equals("qnt"))
												str_body += PrintUtil.NumPad(row.qnt, mPrintFieldSizes[j][k], myapp.getQntDecNum());
											else
												if (mPrintFields[j][k].equals("total")) {

												// 매입일경우 권한체크
												if ((mBizMode == 0) && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

													for (int t = 0; t < mPrintFieldSizes[j][k]; t++)
														str_body += " ";
												}
												else
													str_body += PrintUtil.NumPad(row.total, mPrintFieldSizes[j][k], myapp.getWonDecNum());

											} else
												if (mPrintFields[j][k].equals("box"))
												str_body += PrintUtil.NumPad(row.boxqnt, mPrintFieldSizes[j][k], 0);
											else
												if (mPrintFields[j][k].equals("dc"))
												str_body += PrintUtil.NumPad(row.dc, mPrintFieldSizes[j][k], 0);
											else
												if (mPrintFields[j][k].equals("prnbigo"))
												str_body += PrintUtil.KorRPad(row.bigo, mPrintFieldSizes[j][k]);
											else
												if (mPrintFields[j][k].equals("pname")) {
												// 상품명 앞에 면세/영세 구분자를 붙인다
												if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
													if (row.tax_type == 0) // 면세
														row.prodName = "*" + row.prodName;
													else
														if (row.tax_type == 2) // 영세
														row.prodName = "@" + row.prodName;
												}

												str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, row.prodName), mPrintFieldSizes[j][k]);

												// 붙인 구분자를 다시 뗀다
												if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
													if (row.tax_type == 0) // 면세
														row.prodName = row.prodName.substring(1);
													else
														if (row.tax_type == 2) // 영세
														row.prodName = row.prodName.substring(1);
												}
											} else
												if (mPrintFields[j][k].equals("pnorm"))
												str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, row.prodNorm), mPrintFieldSizes[j][k]);
											else
												if (mPrintFields[j][k].equals("boxpieceqnt"))
												str_body += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(row.boxqnt, row.piceqnt, row.qnt), mPrintFieldSizes[j][k]);
										}
									}

									if (!str_body.equals(""))
										mListItem.put("Goods" + mListItem.size(), str_body);
								}
							}

							// 관리코드
							if (mSharePref.getBoolean("receiptset_code2", false) && (row.code2 != null) && !(row.code2.equals(""))) {
								str_body = row.code2;
								mListItem.put("Goods" + mListItem.size(), str_body);
							}

							// 상품 바코드 출력
							if (!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode", true) && !TextUtils.isEmpty(row.barCode)) {
								// Unlike the tax-grouped branch, this passes the barcode text
								// itself rather than an image path.
								mListItem.put("BarCode_Left" + mListItem.size(), row.barCode);
								mListItem.put("Empty_small" + mListItem.size(), " ");
							}

							// There is no separator after the last row, so it does not double the
							// line that closes the list.
							if ((mSharePref.getBoolean("receiptset_separate_line", false)) && (i < mArrList.size() - 1)) {
								str_body = "";
								mListItem.put("Line" + mListItem.size(), AddLine());
							}

						} // for
					} // else

					// tot keeps the pass-0 subtotal. When returns are split this is sales only;
					// otherwise it is every row.
					if (r == 0)
						tot = returnTot;

					if (loopCount == 1) {
						// The subtotal is printed only when returns are split and the pass has a
						// nonzero total.
						if (returnTot != 0) {
							str_body = "";
							str_body = "소    계: " + PrintUtil.NumPad(returnTot, 22, myapp.getWonDecNum());
							mListItem.put("Line" + mListItem.size(), AddLine());
							mListItem.put("Body" + mListItem.size(), str_body);
							str_body = "";

							mListItem.put("Line" + mListItem.size(), AddLine());
						}

						// normalTot keeps the pass-1 subtotal, which is the return rows, and it is
						// printed as 반품액 below.
						if ((r == 1))
							normalTot = returnTot;

						// After the sales pass, a 반품내역 title opens the return section.
						if (r == 0) {
							mListItem.put("Line" + mListItem.size(), AddLine());
							mListItem.put("Line" + mListItem.size(), AddLine());
							mListItem.put("Title" + mListItem.size(), "반품내역");
							mListItem.put("Empty" + mListItem.size(), " ");
						}
						// returnTot and dataCnt are reset only when there are two passes, so the
						// second pass starts its subtotal and line numbers from zero.
						returnTot = 0; // 소계 초기화
						dataCnt = 0; // dataCnt 초기화
					}
				} // for
				String strTyp = "";
				if (!strTyp.equals(""))
					mListItem.put("Line" + mListItem.size(), AddLine());

				if (isSeparateMinus) {
					// 반품이 없으면 합계를 생략하는 설정
					if (!mSharePref.getBoolean("receiptset_sales_return", false)) {
						mListItem.put("Line" + mListItem.size(), AddLine());
						// sum[2] adds up the totals from both passes, so 순매출액 equals tot +
						// normalTot. For example, with sales of 10,000 and return totals of
						// -2,000, it prints 8,000.
						str_body = "총매출액: " + PrintUtil.NumPad(tot, 22, 0) + "\n";
						str_body += "반 품 액: " + PrintUtil.NumPad(normalTot, 22, 0) + "\n";
						str_body += "순매출액: " + PrintUtil.NumPad(sum[2], 22, 0);
						mListItem.put("Body" + mListItem.size(), str_body);
					} else {
						if (countMinus > 0) { // 반품이 있다면
							mListItem.put("Line" + mListItem.size(), AddLine());
							str_body = "총매출액: " + PrintUtil.NumPad(tot, 22, 0) + "\n";
							str_body += "반 품 액: " + PrintUtil.NumPad(normalTot, 22, 0) + "\n";
							str_body += "순매출액: " + PrintUtil.NumPad(sum[2], 22, 0);
							mListItem.put("Body" + mListItem.size(), str_body);
						}
					}
					// When the quantity summary follows, it adds its own closing line, so one is
					// skipped here to avoid two in a row.
					if (!mSharePref.getBoolean("receiptset_qnt", false))
						mListItem.put("Line" + mListItem.size(), AddLine());
				} else
					mListItem.put("Line" + mListItem.size(), AddLine());

				if (mSharePref.getBoolean("receiptset_qnt", false)) {

					// 수량 출력시 Box/Piece/Qnt 처리
					if (myapp.getManageMentBox()) { // box , pce, ea

						String totQnt = myapp.getQntFormat(totWeight) + "/" + myapp.getQntFormat(totSale) + "/(" + myapp.getQntFormat(sum[4]) + ")";
						str_body = "총 수 량: " + totQnt;
						str_body = PrintUtil.KorLeft(str_body, 32) + "\n";

						mListItem.put("Body" + mListItem.size(), str_body);
						mListItem.put("Line" + mListItem.size(), AddLine());
					} else {

						str_body = "총 수 량: " + PrintUtil.NumPad(sum[4], 22, 0);
						mListItem.put("Body" + mListItem.size(), str_body);
						mListItem.put("Line" + mListItem.size(), AddLine());
					}
				}

				// 매입일경우 권한이 없으면 금액을 출력하지 않는다
				if ((mBizMode == 0) && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

				}
				else {
					if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
						if (sum[5] != 0)
							mListItem.put("Body" + mListItem.size(), "(*)면세물품: " + PrintUtil.NumPad(sum[5], 19, myapp.getWonDecNum()));

						if (sum[6] != 0)
							mListItem.put("Body" + mListItem.size(), "(@)영세물품: " + PrintUtil.NumPad(sum[6], 19, myapp.getWonDecNum()));

						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) { // 공급가액
							// 과세
							mListItem.put("Body" + mListItem.size(), "과세물품: " + PrintUtil.NumPad(sum[0] - sum[5] - sum[6], 19, myapp.getWonDecNum()));
							// 부가세
							mListItem.put("Body" + mListItem.size(), "부 가 세: " + PrintUtil.NumPad(sum[1], 19, myapp.getWonDecNum()));
						}

						if (sum[3] != 0) { // 할인금액

							if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false))
								mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(sum[3], 19, myapp.getWonDecNum()));
							else
								mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(sum[3], 19, myapp.getWonDecNum()));
						}
					} else {
						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) { // 공급가액

							mListItem.put("Body" + mListItem.size(), "공급가액: " + PrintUtil.NumPad(sum[0], 22, myapp.getWonDecNum()));
							mListItem.put("Body" + mListItem.size(), "부 가 세: " + PrintUtil.NumPad(sum[1], 22, myapp.getWonDecNum()));
						}

						if (sum[3] != 0) { // 할인금액
							if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false))
								mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(sum[3], 22, myapp.getWonDecNum()));
							else
								mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(sum[3], 22, myapp.getWonDecNum()));
						}

					}
					// The large-font total uses width 11 and the normal one uses width 24.
					if (mSharePref.getBoolean("receiptset_print_font_size1", true))
						mListItem.put("TTotal_Big" + mListItem.size(), "합계:" + PrintUtil.NumPad(sum[2], 11, myapp.getWonDecNum()));
					else
						mListItem.put("TTotal" + mListItem.size(), "합계:" + PrintUtil.NumPad(sum[2], 24, myapp.getWonDecNum()));

				}
			}
			mListItem.put("Line" + mListItem.size(), AddLine());

			// 결제수금
			if (useRecvList) {

				if (mBizMode == 1) { // 매출 수금 ....

					// 입금할인
					if (recvDc > 0) {
						// With the large-font option, the label and the amount go in as two
						// separate Body_Big entries at width 16.
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "입금할인: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
					}

					// 입금총액
					if (mSharePref.getBoolean("money_print_font_size5", false)) {
						mListItem.put("Body_Big" + mListItem.size(), "입금총액: ");
						mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum()));

					// 현금입금
					if (recvCash > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "현금입금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum()));
					}

					// 카드입금
					if (recvCard > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "카드입금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum()));
					}

					// 통장입금
					if (recvBankBook > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "통장입금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "통장입금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum()));
					}

					// 기타입금
					if (recvEtc > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "기타입금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum()));
					}

				} else { // 매입 수금 ....

					// 출금할인
					if (recvDc > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "출금할인: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
					}

					// 출금총액
					if (mSharePref.getBoolean("money_print_font_size5", false)) {
						mListItem.put("Body_Big" + mListItem.size(), "출금총액: ");
						mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum()));

					// 현금출금
					if (recvCash > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "현금출금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum()));
					}

					// 카드출금
					if (recvCard > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "카드출금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum()));
					}

					// 통장출금
					if (recvBankBook > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "통장출금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "통장출금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum()));
					}

					// 기타출금
					if (recvEtc > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "기타출금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum()));
					}
				}

			}

			if (useBaln) {
				double balAmt = 0;

				// 매출
				if (mBizMode == 1) {
					// Worked example: a current balance of 50,000, received 20,000, discount 0 and
					// this slip 30,000 give a previous balance of 40,000.
					balAmt = curBalnAmt + recvTot + recvDc - sum[2]; // 전미수 = 현미수 + 수금 + 할인 - 이번 합계
					if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
						mListItem.put("TTotal_Big" + mListItem.size(), "전미수: ");
						mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(balAmt, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "전미수: " + PrintUtil.NumPad(balAmt, 24, myapp.getWonDecNum()));
					// 현미수금액...
					if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
						mListItem.put("TTotal_Big" + mListItem.size(), "현미수: ");
						mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
				} else { // 매입
					// This is the same formula as for sales, applied to the unpaid purchase
					// balance.
					balAmt = curBalnAmt + recvTot + recvDc - sum[2];
					if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
						mListItem.put("TTotal_Big" + mListItem.size(), "전미불: ");
						mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(balAmt, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "전미불: " + PrintUtil.NumPad(balAmt, 24, myapp.getWonDecNum()));
					// 현미불금액...
					if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
						mListItem.put("TTotal_Big" + mListItem.size(), "현미불: ");
						mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
				}
				mListItem.put("Line" + mListItem.size(), AddLine());
			}

			// Card transaction details are added only for sales and only when a card device is
			// enabled.
			if (mSharePref.getBoolean("is_use_card_device", false) && (mBizMode == 1))
				getCardTradeInfo(); // 거래내역

			// 출력 메모
			String memoMsg = "";
			// Memos 0 through mPrintMemoLastIndex are printed inclusively. An empty memo still
			// adds a newline so later memos keep their row, and an index below 0 skips the whole
			// block.
			if (mPrintMemoLastIndex >= 0) {
				for (int m = 0; m <= mPrintMemoLastIndex; m++) {
					if (TextUtils.isEmpty(mPrintMemos[m]))
						memoMsg = memoMsg += "\n";
					else
						memoMsg += mPrintMemos[m] + "\n";
				}

				if (mSharePref.getBoolean("memo_print_font_size4", false))
					mListItem.put("Body_Memo" + mListItem.size(), memoMsg);
				else
					mListItem.put("Body" + mListItem.size(), memoMsg);

				mListItem.put("Line" + mListItem.size(), AddLine());
			}

			// 전자서명
			if (myapp.getUseElectronicSign() && mSharePref.getBoolean("electronic_sign_use", false)) {
				mListItem.put("Sign_Small" + mListItem.size(), "전자서명됨");
				mListItem.put("Empty_Sign" + mListItem.size(), "\n");

				mListItem.put("Line" + mListItem.size(), AddLine());
			} else {
				if (mSharePref.getBoolean("receiptset_sign", true)) {

					mListItem.put("Sign_Small" + mListItem.size(), "서명:");
					mListItem.put("Empty_Sign" + mListItem.size(), "\n");

					mListItem.put("Line" + mListItem.size(), AddLine());
				}
			}

			// 판매번호 바코드 출력
			if (!isEmptyList && mSharePref.getBoolean("receiptset_barcode", true) && !TextUtils.isEmpty(mDealListNo) && !mDealListNo.equals("null")) {

				mListItem.put("Empty" + mListItem.size(), "\n\n");
				mListItem.put("BarCodeNumber" + mListItem.size(), mDealListNo);
			}

			// Five fixed blank entries always come before the configurable bottom space.
			mListItem.put("Empty" + mListItem.size(), "\n");
			mListItem.put("Empty" + mListItem.size(), "\n");
			mListItem.put("Empty" + mListItem.size(), "\n");
			mListItem.put("Empty" + mListItem.size(), "\n");
			mListItem.put("Empty" + mListItem.size(), "\n");

			// This follows the same rule as the top space: 2 or more adds that many rows.
			if (Integer.parseInt(mBottomEmptySpace) > 1) {
				for (int e = 0; e < Integer.parseInt(mBottomEmptySpace); e++)
					mListItem.put("Empty" + mListItem.size(), " ");
			}

			// The ordered map is turned into two parallel arrays, key[i] and value[i], because the
			// preview receives them as Intent extras and the order must survive.
			String[] keyResult = new String[mListItem.size()];
			String[] valueResult = new String[mListItem.size()];

			int m = 0;
			for (String key : mListItem.keySet()) {
				String value = mListItem.get(key);
				keyResult[m] = key;
				valueResult[m] = value;
				m++;
			}

			String key = keyResult[0];
			String value = valueResult[0];

			Intent intent_preview = new Intent(SaleEditAct.this, PrintPreviewAct.class);
			intent_preview.putExtra("keyArr", keyResult);
			intent_preview.putExtra("valueArr", valueResult);

			// The preview is opened with request code 12, and this method always reports success.
			startActivityForResult(intent_preview, 12);

			return true;
		}

	} // PrintTask

}
