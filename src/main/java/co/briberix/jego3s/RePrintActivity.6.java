package co.briberix.jego3s;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import co.briberix.jego3s.Data.StateMentData;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.PrintUtil;
import com.woosim.printer.WoosimBarcode;
import com.woosim.printer.WoosimCmd;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class RePrintActivity extends Jego3SAppCompatActivity {

	private TblCust mTblCust;

	private MyApp myapp;
	private IDevice m_device;

	private String total = "";

	private SharedPreferences mSharePref;

	private int mBizMode;

	private StateMentData mPrintData = null;

	private ArrayList<SaleEditMainItem> mArrList = new ArrayList<SaleEditMainItem>();
	private String[] mPrintHeader = new String[3];
	private int[][] mPrintFieldSizes = new int[3][4];
	private String[][] mPrintFields = new String[3][4];
	private int mPrintMemoLastIndex = -1;
	private String[] mPrintMemos = new String[9];

	/**
	 * Background task that reprints a stored slip. It builds each receipt section in
	 * m_stringBuffer and sends it to m_device. Fields read by printCont must be set before it
	 * runs.
	 */
	private class PrintTask extends AsyncTask<String, Void, Boolean> {

		private StringBuffer m_stringBuffer;
		private String mTradeDateTime;
		Boolean useBaln = true;
		Boolean useRecvList = true;
		Boolean isEmptyList;
		boolean isSeparateMinus;
		double curBalnAmt;
		private double recvCash, recvCard, recvBankBook, recvEtc, recvDc, recvTot;

		/**
		 * Prints the whole receipt top to bottom. It returns false only when printText fails in
		 * the kis2000 branch, and true otherwise.
		 */
		private boolean printCont() {

			//////////////////////
			double box1 = 0;// 박스수량
			double box2 = 0;// 낱개수량

			int total_count1 = 0;
			int minus_count = 0;
			int plus_count = 0;

			double total_total2 = 0;

			SaleEditMainItem so;
			//////////////////////

			m_device.setFontStyle(true, false, false, 2, 2, 20);
			String title = mSharePref.getString("receiptset_title", "영 수 증");
			m_device.print(title + "\n");
			m_device.resetFontStyle();

			// 거래(회전)일시 또는 발행 일시 출력 설정일 경우
			if (mSharePref.getBoolean("receiptset_header_Date", true)) {
				// 거래(회전)일시가 존재하면 =조회기능
				if (mTradeDateTime != null) {
					m_stringBuffer.append("거래 일시 : ");
					m_stringBuffer.append(mTradeDateTime + "\n");
				}
				// 발행 일시 출력
				String pdate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",
						Locale.KOREA).format(new Date());
				m_stringBuffer.append("발행 일시 : ");
				m_stringBuffer.append(pdate);
				m_device.print(m_stringBuffer.toString());
			}
			m_device.printLine(1);
			m_stringBuffer.delete(0, m_stringBuffer.length());

			String supplier = "공급받는자";

			// 공급자 정보 출력
			if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {

				if(mBizMode == 0) {
					m_device.setFontStyle(true, false, false, 2, 1, 20);
					m_device.print("공급받는자");
					m_device.resetFontStyle();
					m_device.printLine(1);
				}
				m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcName(), 32)+ "\n");
				m_stringBuffer.append("대표자 : " + myapp.getOfcCeo() + "\n");
				m_stringBuffer.append(PrintUtil.KorRPad(myapp.getOfcSn(), 16)
								+ PrintUtil.KorLeft(" T:"+myapp.getOfcTel(), 16)+"\n");
				m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcAddr(), 32) + "\n");
				m_stringBuffer.append(PrintUtil.KorRPad("담당자:"+myapp.getEmpName(), 16)
						+ PrintUtil.KorLeft(" M:"+myapp.getEmpHp(), 16));
				m_device.print(m_stringBuffer.toString());
				m_device.printLine(1);
				m_stringBuffer.delete(0, m_stringBuffer.length());
			}

			// 공급받는 자 정보 출력
			if (mSharePref.getBoolean("receiptset_custinfo", true)) {
				m_device.setFontStyle(true, false, false, 2, 1, 20);
				// In every mode except 1 the customer block is titled "공  급  자". The title stays
				// in supplier for the page break below.
				if(mBizMode != 1) {
					supplier = "공  급  자";
				}
				m_device.print(supplier);
				m_device.resetFontStyle();
				m_device.printLine(1);
				// The regex "\\\\" matches one literal backslash, so every backslash in the name
				// is printed as the full-width won sign.
				m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32)+ "\n");
				m_stringBuffer.append(PrintUtil.KorRPad("대표자:"+mTblCust.ceoname, 16));
				m_stringBuffer.append(PrintUtil.KorRPad(" T:"+mTblCust.telno, 16));
				m_stringBuffer.append(PrintUtil.KorRPad(mTblCust.compsn, 16)
						+ PrintUtil.KorLeft(" M:"+mTblCust.mobile, 16) + "\n");
				m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.getFullAddr(), 32));
				m_device.print(m_stringBuffer.toString());
				m_device.printLine(1);
				m_stringBuffer.delete(0, m_stringBuffer.length());
			} else {
				supplier = "";
			}

			// isEmptyList is a Boolean, so comparing it to false unboxes it and it must not be
			// null here. An empty list skips the column header and the barcode.
			if(isEmptyList == false) {
				// 헤더 항목 출력
				if (mSharePref.getBoolean("receiptset_header", true)) {
					for (int i = 0; i < mPrintHeader.length; i++) {
						if (!TextUtils.isEmpty(mPrintHeader[i])) {
							// Each header is padded to 32 columns and they are joined without
							// newlines, so every header fills exactly one printed line.
							m_stringBuffer.append(PrintUtil.KorRPad(mPrintHeader[i], 32));
						}
					}
					m_device.print(m_stringBuffer.toString());
					if (mSharePref.getBoolean("receiptset_code2", false)) {
						m_stringBuffer.delete(0, m_stringBuffer.length());
						m_stringBuffer.append(PrintUtil.KorRPad("관리코드", 32));
						m_device.print(m_stringBuffer.toString());
					}
				}
				m_device.printLine(1);
				m_stringBuffer.delete(0, m_stringBuffer.length());
			}

			int minus_title = 0;
			int title_type = 0;
			double curListPrice = 0;
			double retListPrice = 0;

			// 반품 항목이 있으면 일반 내역과 반품 내역을 나누어 출력
			if(isSeparateMinus) {
				for (int mi = 0; mi < mArrList.size(); mi++) {
					// A line counts as a return when slip_type is 10 or its quantity is negative.
					// Any return switches to two passes.
					if (mArrList.get(mi).slip_type == 10 || mArrList.get(mi).qnt < 0) {
						minus_title++;
						title_type = 1;
					}
				}
			} else {
				// -1 marks "not separated", so the separator test on line 294 can never match it.
				minus_title = -1;
			}
			double ttl_prices[] = new double[7];
			// Pass 0 prints non-return lines and pass 1 prints lines whose quantity is not
			// positive. ttl_prices is never reset, so it ends with the net of both passes.
			for(int ti = 0;ti <= title_type;ti++) {
				for (int i = 0; i < mArrList.size(); i++) {
					so = mArrList.get(i);

					if (title_type == 1) {
						if (ti == 0) {
							if (so.slip_type == 10 || so.qnt < 0) {
								continue;
							}
						} else if (ti == 1) {
							if (so.qnt > 0) {
								continue;
							}
						}
					}
					if (isSeparateMinus) {
						if (so.qnt < 0) {
							minus_count++;
						} else {
							plus_count++;
						}
					}
					total_count1++;

					ttl_prices[0] += so.amt;//amt 공급가액 합계
					ttl_prices[1] += so.tax;//tax 부가가치세 합계
					ttl_prices[2] += so.total;//ttlprice
					ttl_prices[3] += so.dc;//dc
					ttl_prices[4] += so.qnt;
					box1 += so.boxqnt;
					box2 += so.piceqnt;

					if (so.tax_type == 0) {// 면세
						ttl_prices[5] += so.total;
					} else if (so.tax_type == 2) {// 영세
						ttl_prices[6] += so.total;
					}

					total_total2 += so.total;

					for (int lineNum = 0; lineNum < mPrintFields.length; ++lineNum) {
						// 판매 사용자 설정 출력 항목의 모든 필드를 처리
						if (mSharePref.getBoolean("receiptset_line" + (lineNum+1) + "_use", true)) {
							for (int j = 0; j < mPrintFields[lineNum].length; j++) {
								if (mPrintFields[lineNum][j] == null	|| mPrintFields[lineNum][j].equals("none")) {
									continue;
								}
								// The space goes before every field after the first, even when
								// earlier fields were skipped.
								if (j > 0) {
									m_stringBuffer.append(" ");
								}
								if (mPrintFields[lineNum][j].equals("seq")) {
									// Zero-padded running number with the configured width, e.g.
									// width 3 and count 7 give "007". It restarts at 1 in the
									// return pass.
									m_stringBuffer.append(String.format("%0"+ String.valueOf(mPrintFieldSizes[lineNum][j])+ "d", total_count1));
								} else if (mPrintFields[lineNum][j].equals("pnamepnorm")) {
									if (mSharePref.getBoolean("receiptset_separate_taxation", false))
									{
										if (so.tax_type == 0) {// 면세항목
											// The name is changed on the shared item only for this
											// print. The matching substring(1) below must run
											// under the same preference, or the marker stays on
											// the item. "*" and "@" match the legend printed near
											// the totals.
											so.prodName = "*" + so.prodName;
										} else if (so.tax_type == 2) {
											so.prodName = "@" + so.prodName; // 영세
										}
									}

									m_stringBuffer.append(PrintUtil.KorRPad(BizRule.joinPNameNorm(so.prodName, so.prodNorm),mPrintFieldSizes[lineNum][j]));

									// 출력전 가공이 있었다면 복원시킨다.
									if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
										if (so.tax_type == 0) {// 면세항목
											so.prodName = so.prodName.substring(1);
										} else if (so.tax_type == 2) {
											so.prodName = so.prodName.substring(1);
										}
									}
								} else if (mPrintFields[lineNum][j].equals("price")) {
									m_stringBuffer.append(PrintUtil.NumPad(
											so.price, mPrintFieldSizes[lineNum][j],
											myapp.getPriDecNum()));
								} else if (mPrintFields[lineNum][j].equals("pce_bcode1")) {
									m_stringBuffer.append(PrintUtil.KorRPad(so.barCode, mPrintFieldSizes[lineNum][j]));
								} else if (mPrintFields[lineNum][j].equals("qnt")) {
									m_stringBuffer.append(PrintUtil.NumPad(so.qnt,
											mPrintFieldSizes[lineNum][j],
											myapp.getQntDecNum()));
								} else if (mPrintFields[lineNum][j].equals("total")) {
									m_stringBuffer.append(PrintUtil.NumPad(so.total,
											mPrintFieldSizes[lineNum][j],
											myapp.getWonDecNum()));
								} else if (mPrintFields[lineNum][j].equals("box")) {
									m_stringBuffer.append(PrintUtil.NumPad(so.boxqnt,
											mPrintFieldSizes[lineNum][j], 0));
								} else if (mPrintFields[lineNum][j].equals("dc")) {
									m_stringBuffer.append(PrintUtil.NumPad(so.dc,
											mPrintFieldSizes[lineNum][j], 0));
								} else if (mPrintFields[lineNum][j]
										.equals("prnbigo")) {
									m_stringBuffer.append(PrintUtil.KorRPad(
											so.bigo, mPrintFieldSizes[lineNum][j]));
								} else if (mPrintFields[lineNum][j]
										.equals("pname")) {
									m_stringBuffer.append(PrintUtil.KorRPad(
											so.prodName, mPrintFieldSizes[lineNum][j]));
								} else if (mPrintFields[lineNum][j]
										.equals("pnorm")) {
									m_stringBuffer.append(PrintUtil.KorRPad(
											so.prodNorm, mPrintFieldSizes[lineNum][j]));
								} else if (mPrintFields[lineNum][j]
										.equals("boxpieceqnt")) {
									m_stringBuffer.append(PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(so.boxqnt, so.piceqnt, so.qnt),
											mPrintFieldSizes[lineNum][j]));
								}
							}
							if (m_stringBuffer.length() > 0) {
								m_device.print(m_stringBuffer.toString());
								m_stringBuffer.delete(0, m_stringBuffer.length());
							}
						}
					}
					m_stringBuffer.delete(0, m_stringBuffer.length());

					if (mSharePref.getBoolean("receiptset_separate_line", false)) {
						int isUseLine = 1;
						// No dashes after the last item of the final section.
						if (i == mArrList.size()-1 && (title_type != 1 || minus_title == minus_count)) isUseLine = 0;
						// No dashes after the last normal item when returns follow. Example: 5
						// items with 2 returns gives no dashes once plus_count reaches 3.
						if(ti == 0 && (mArrList.size()-minus_title == plus_count)) isUseLine = 0;

						if (isUseLine == 1)
							m_stringBuffer.append("--------------------------------");
					}

					if (mSharePref.getBoolean("receiptset_code2", false)
							&& so.code2 != null && !so.code2.equals("")) {
						m_stringBuffer.append(so.code2 + "\n");
					}

					if (m_device.equals("kis2000")) {
						if (i % 15 == 14) {
							try {
								supplier = supplier.replace("\\", " ");
								if(!myapp.mPrinter.printText(supplier, RePrintActivity.this))
								{
									return false;
								}
								Thread.sleep(1000);
								supplier = "";
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					if (m_stringBuffer.length() > 0) {
						m_device.print(m_stringBuffer.toString());
						m_stringBuffer.delete(0, m_stringBuffer.length());
					}
				}

				if(ti == 0) {
					curListPrice = total_total2;
				}
				// Subtotals are printed per section only when returns are separated. The count and
				// sum are reset so that pass 1 holds only returns.
				if(title_type == 1) {
					if (ti == 1) {
						retListPrice = total_total2;
					}
					if(total_total2 != 0) {
						m_stringBuffer.delete(0, m_stringBuffer.length());
						m_stringBuffer.append("소    계: "
								+ PrintUtil.NumPad(total_total2, 22, myapp.getWonDecNum())
								+ "\n");
						m_device.printLine(1);
						m_device.print(m_stringBuffer.toString());
						m_stringBuffer.delete(0, m_stringBuffer.length());
					}
					if(ti == 0) {
						m_device.printLine(1);
						m_device.printLine(1);
						m_device.setFontStyle(true, false, false, 2, 1, 20);
						supplier = "반품내역\n";
						m_device.print("반품내역\n");
						m_device.resetFontStyle();
					}
					total_count1 = 0;
					total_total2 =0;
				}
			}
			m_device.printLine(1);

			// Sales, return and net lines, e.g. sales 10,000 and returns -3,000 give a net of
			// 7,000. With receiptset_sales_return on, they are printed only when returns exist.
			if (isSeparateMinus) {
				if (!mSharePref.getBoolean("receiptset_sales_return", false)) {
					m_stringBuffer.append("총매출액: "+PrintUtil.NumPad(curListPrice, 22, 0)+"\n");
					m_stringBuffer.append("반 품 액: "+PrintUtil.NumPad(retListPrice , 22, 0)+"\n");
					m_stringBuffer.append("순매출액: " + PrintUtil.NumPad(ttl_prices[2], 22, 0));
					m_device.print(m_stringBuffer.toString());
					m_device.printLine(1);
					m_stringBuffer.delete(0, m_stringBuffer.length());
				} else if (minus_title > 0) {
					m_stringBuffer.append("총매출액: "+PrintUtil.NumPad(curListPrice, 22, 0)+"\n");
					m_stringBuffer.append("반 품 액: "+PrintUtil.NumPad(retListPrice , 22, 0)+"\n");
					m_stringBuffer.append("순매출액: " + PrintUtil.NumPad(ttl_prices[2], 22, 0));
					m_device.print(m_stringBuffer.toString());
					m_device.printLine(1);
					m_stringBuffer.delete(0, m_stringBuffer.length());
				}
			}

			if (mSharePref.getBoolean("receiptset_qnt", false)) {
				// 박스단위/낱개 사용시 표시
				if(myapp.getManageMentBox()) {
					// Box total / piece total / (overall quantity).
					String sqnt = myapp.getQntFormat(box1) + "/" + myapp.getQntFormat(box2)+"/("+myapp.getQntFormat(ttl_prices[4])+")";
	       			String totqnt = PrintUtil.KorLeft("총 수 량: "+sqnt, 32)+ "\n";
					m_stringBuffer.append(totqnt + "\n");
					// printLine runs now, while the text waits in the buffer until the print
					// below, so the blank line comes out before the quantity.
					m_device.printLine(1);
				} else { // 박스단위/낱개 거래 사용하지 않는 경우
					m_stringBuffer.append("총 수 량: "+PrintUtil.NumPad(ttl_prices[4], 22, 0)+ "\n");
					m_device.printLine(1);
				}
			}

			if (mSharePref.getBoolean("receiptset_separate_taxation", false)) { // 구분과세
				// 사용설정시 표시
				if (ttl_prices[5] != 0) {
					m_stringBuffer.append("(*)면세물품: "
							+ PrintUtil.NumPad(ttl_prices[5], 19,
							myapp.getWonDecNum()) + "\n");
				}
				if (ttl_prices[6] != 0) {
					m_stringBuffer.append("(@)영세물품: "
							+ PrintUtil.NumPad(ttl_prices[6], 19,
							myapp.getWonDecNum()) + "\n");
				}
				if (mSharePref.getBoolean(
						"receiptset_supplyprice_taxation", false)) {
					// 공급가액을 산출 - > 공급가액 - ( 면세품 + 영세품 )
					double cost = ttl_prices[0] - ttl_prices[5] - ttl_prices[6];
					m_stringBuffer.append("   과세물품: "
							+ PrintUtil.NumPad(cost, 19, myapp.getWonDecNum())
							+ "\n");
					// 가격합계중 부가세를 출력한다.
					m_stringBuffer.append("   부 가 세: "
							+ PrintUtil.NumPad(ttl_prices[1], 19,
							myapp.getWonDecNum()));
				}
				if (ttl_prices[3] != 0
						&& mSharePref.getBoolean("receiptset_dc", false)) {
					m_stringBuffer.append("\n   할인금액: "
							+ PrintUtil.NumPad(ttl_prices[3], 19,
							myapp.getWonDecNum()));
				}
			} else { // 구분 과세가 아닌 경우
				if (mSharePref.getBoolean(
						"receiptset_supplyprice_taxation", false)) {
					double cost = ttl_prices[0];
					m_stringBuffer.append("공급가액: "
							+ PrintUtil.NumPad(cost, 22, myapp.getWonDecNum())
							+ "\n");
					// 가격합계중 부가세를 출력한다.
					m_stringBuffer.append("부 가 세: "
							+ PrintUtil.NumPad(ttl_prices[1], 22,
							myapp.getWonDecNum()));
				}
				if (ttl_prices[3] != 0
						&& mSharePref.getBoolean("receiptset_dc", false)) {
					m_stringBuffer.append("\n할인금액: "
							+ PrintUtil.NumPad(ttl_prices[3], 22,
							myapp.getWonDecNum()));
				}
			}
			////////////////////////////////////

			m_device.print(m_stringBuffer.toString());
			m_stringBuffer.delete(0, m_stringBuffer.length());

			m_device.setFontStyle(false, false, false, 2, 1, 19);

			m_device.print("합계:"+PrintUtil.NumPad(ttl_prices[2], 11, 0));

			m_device.resetFontStyle();
			m_device.printLine(1);

			// Each label plus padded number spans 32 columns, with Korean characters counting two.
			// Entries therefore land on separate lines without newlines.
			if(useRecvList) {
				if(mBizMode == 1) {
					if(recvDc > 0) {
						m_stringBuffer.append("입금할인: "+PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
					}
					m_stringBuffer.append("입금총액: "+PrintUtil.NumPad(recvTot, 22, 0));
					if(recvCash > 0) {
						m_stringBuffer.append(" 현금입금: "+PrintUtil.NumPad(recvCash, 21, 0));
					}
					if(recvCard > 0) {
						m_stringBuffer.append(" 카드입금: "+PrintUtil.NumPad(recvCard, 21, 0));
					}
					if(recvBankBook > 0) {
						m_stringBuffer.append(" 통장입금: "+PrintUtil.NumPad(recvBankBook, 21, 0));
					}
					if(recvEtc > 0) {
						m_stringBuffer.append(" 기타입금: "+PrintUtil.NumPad(recvEtc, 21, 0));
					}
				} else {
					if(recvDc > 0) {
						m_stringBuffer.append("출금할인: "+PrintUtil.NumPad(recvDc, 22, 0));
					}
					m_stringBuffer.append("출금총액: "+PrintUtil.NumPad(recvTot, 22, 0));
					if(recvCash > 0) {
						m_stringBuffer.append(" 현금출금: "+PrintUtil.NumPad(recvCash, 21, 0));
					}
					if(recvCard > 0) {
						m_stringBuffer.append(" 카드출금: "+PrintUtil.NumPad(recvCard, 21, 0));
					}
					if(recvBankBook > 0) {
						m_stringBuffer.append(" 통장출금: "+PrintUtil.NumPad(recvBankBook, 21, 0));
					}
					if(recvEtc > 0) {
						m_stringBuffer.append(" 기타출금: "+PrintUtil.NumPad(recvEtc, 21, 0));
					}
				}
			}
			m_device.print(m_stringBuffer.toString());
			m_stringBuffer.delete(0, m_stringBuffer.length());

			if (useBaln) {
				// The balance before this slip is the current balance plus what was paid, minus
				// the net total. Example: 50,000 + 20,000 + 0 - 30,000 = 40,000.
				double beforeBaln = (curBalnAmt + recvTot + recvDc) - ttl_prices[2];
				if(mBizMode == 1) {// 입금
					m_stringBuffer.append("전미수: "+PrintUtil.NumPad(beforeBaln, 24, myapp.getWonDecNum())+"\n");
					m_stringBuffer.append("현미수: "+PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
				} else {
					m_stringBuffer.append("전미불: "+PrintUtil.NumPad(beforeBaln, 24, myapp.getWonDecNum())+"\n");
					m_stringBuffer.append("현미불: "+PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
				}
			}
			m_device.print(m_stringBuffer.toString());
			m_stringBuffer.delete(0, m_stringBuffer.length());

			m_device.printLine(1);
			// 안내 문구 메모 출력 //
			if(mPrintMemoLastIndex >= 0) {
				// Slots from 0 through the last index are printed. Empty slots print blank lines
				// so the spacing is kept, and -1 prints no memo block. The last index must stay
				// below 9.
				for(int idx = 0; idx <= mPrintMemoLastIndex; ++idx) {
					if (TextUtils.isEmpty(mPrintMemos[idx])) {
						m_stringBuffer.append("\n");
					} else {
						m_stringBuffer.append(mPrintMemos[idx] + "\n");
					}
				}
				m_device.print(m_stringBuffer.toString());
				m_stringBuffer.delete(0, m_stringBuffer.length());
				m_device.printLine(1);
			}

			//카드 디바이스를 설정할 경우 카드정보 출력
			if (mSharePref.getBoolean("is_use_card_device", false)) {
				getCardTradeInfo();
			}

			if(mSharePref.getBoolean("receiptset_sign", true)) {
				m_device.setFontStyle(true, false, false, 2, 1, 19);
				m_stringBuffer.append("\n서명 : "+" "+ "\n" + "\n");
				m_device.print(m_stringBuffer.toString());
				m_device.resetFontStyle();
				m_device.printLine(1);
				m_stringBuffer.delete(0, m_stringBuffer.length());
			}

			if (isEmptyList == false) {
				// 바코드 출력 설정일 경우
				if (mSharePref.getBoolean("receiptset_barcode", true)) {
					// 거래번호 바코드
					byte[] Code = WoosimBarcode.createBarcode(
							73, 3, 120, true,
							mPrintData.dealnum.getBytes());
					ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
					buffer.append(Code, 0, Code.length);
					buffer.append(WoosimCmd.printData(), 0,
							WoosimCmd.printData().length);
					m_device.print(WoosimCmd.initPrinter().toString());
					m_device.print(buffer.toString());
				}
			}

			m_device.print("\n\n");
			m_stringBuffer.delete(0, m_stringBuffer.length());

			m_device.flush();

			return true;
		}
	}  // PrintTask

}
