/*
 * Bridges a calling Android app and a separate payment app by packing payment requests into
 * fixed-width byte packets, launching the payment app with them, and unpacking the byte result
 * that comes back. A caller gets the shared instance and calls startRequestPayment, which
 * validates the request bean, frames the body with padField, prefixLength and toPacketBytes or
 * buildPacket, then starts the payment app's activity and finishes the caller. startReturnPayment
 * sends a result byte array back to a named package and class the same way. The relaunched side
 * reads that array with getPaymentReturnData and decodes it with parseReturnPayment into a
 * ReturnDataBean. The instance keeps the last Context and request bean between calls, and the
 * vendor field selects the target package and class.
 */
package com.dranerio.call.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dranerio.call.bean.PaymentInfoBean;
import com.dranerio.call.bean.ReturnDataBean;

import java.util.List;

public class McPaymentAPI {
	
	// ******* 결제요청/응답 파라미터 이름(변경금지) *********
	public static final String REQUEST_PARAM_NAME = "param";
	public static final String RETURN_PARAM_NAME = "param";
	// ************************************************
	
	// 공통
	private String vendor = "KSNET";
	private int lastError = 0;
	/**
	 * Evaluated once per instance, so it embeds whatever vendor value the field holds at
	 * construction.
	 */
	private String libVersion = "2.0.0_201803271" + "(" + vendor + ")";	// 라이브러리 버전(지우지 말것!)
	/**
	 * Assigned by both public launch methods before isAppInstalled runs, because isAppInstalled
	 * reads it; on the shared instance it holds the most recent context passed in.
	 */
	private Context context;
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
	 * other threads.
	 */
	private static volatile McPaymentAPI instance;
	
	// 결제
	private PaymentInfoBean paymentInfo = null;
	private int pendingCode = 0;
	
	// PG VAN ID
	public final String VANID_SELECT = "";				// VAN 선택
	public final String VANID_KCP = "V12";		// KCP VAN
	public final String VANID_KSNET = "V01";	// KSNET VAN
	public final String VANID_KICC = "V02";	// KICC VAN
	
	// 생성자
	public McPaymentAPI() {}
	
	/*********************************************************************************************
	 * (이하메소드)
	 ********************************************************************************************/
	
	// 패키지명 반환
	private String getAppPackageName() {
		// Maps vendor to the payment app's package name; any other vendor value leaves the empty
		// string, which no installed package matches.
		String result = "";
		if (vendor.equals("KCP")) {
			result = "com.dranerio.icpayon";
		} else if (vendor.equals("KICC")) {
			result = "com.dranerio.kicc.icpayon";
		} else if (vendor.equals("KSNET")) {
			result = "com.dranerio.ksnet.icpayon";
		}
		return result;
	}
	
	// 필드 기본전문 생성(0: 좌측정렬/ 1: 우측정렬)
	private static String padField(String data, int pos, int len, char ch) {
		// Fits data into exactly len bytes as measured by String.getBytes in the platform charset.
		// pos 0 left-aligns and pads on the right with ch; any other pos right-aligns and pads on
		// the left. Null or empty data becomes a single space first, so a field is never all pad
		// characters. Example: ("123", 1, 10, '0') gives "0000000123" and ("AB", 0, 5, ' ') gives
		// "AB   ".
		int datalen;
		if(data == null)
			data = "";
		if(data.length() == 0)
			data = " ";
		String data2;
		data2 = data;		
		datalen = data2.getBytes().length;
		if (datalen <= len) {
			if (pos == 0) {
				StringBuffer sb = new StringBuffer(data2);
				while (datalen < len) {
					sb.append(ch);
					datalen++;
				}
				return sb.toString();
			} else {
				StringBuffer sb = new StringBuffer();
				while (datalen < len) {
					sb.append(ch);
					datalen++;
				}
				return sb.append(data2).toString();
			}
		} else {
			// Too long: left-aligned fields keep the first len bytes and right-aligned ones keep
			// the last len bytes, so a 12-byte value in a right-aligned 10-byte field loses its
			// first two bytes.
			if (pos == 0) {
				String result = new String(data2.getBytes(), 0, len);
				if (result.equals("")) {
					StringBuilder sB = new StringBuilder(new String(data.getBytes(), 0, len - 1));
					sB.append(" ");
					return sB.toString();
				}
				return result;
			} else {
				int offset = datalen - len;
				String result = new String(data2.getBytes(), offset, len);
				if (result.equals("")) {
					StringBuilder sB = new StringBuilder(new String(data.getBytes(), ++offset, len));
					sB.append(" ");
					return sB.toString();
				}
				return result;
			}
		}
	}
	
	// 패키지 검증(설치유무)
	private boolean isAppInstalled(String packageName) {
	    // Scans every installed application and compares package names exactly; an empty name
	    // matches nothing and gives false. context must already be set by the public caller.
	    PackageManager pm = context.getPackageManager();
	    List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_META_DATA);
	    for (ApplicationInfo info : list) {
	        if(info.packageName.equals(packageName)) {
	            return true;
	        }
	    }    
	    return false;
	}
	
	// 3단헤더 전문 생성
	private byte[] buildPacket(String header, byte[] data) {
		// Frames a text header plus raw bytes as "-N", a 4-digit zero-padded length, the header,
		// then the data; the length counts header and data bytes but not the 6 framing bytes.
		// Example: a 133-byte header and 504 data bytes give "-N0637". Used only for P02, whose
		// body is binary; any exception returns null, which startRequestPayment reports as -1.
		try {
			byte[] result;
			int jsonLen = header.getBytes().length;
			// The total must fit four digits; the P02 limit of 9850 print bytes plus the 4-byte
			// inner length and 133-byte header reaches at most 9987.
			String totalLen = padField(Integer.toString(data.length + jsonLen), 1, 4, '0');
			header = "-N" + totalLen + header;
			byte[] headerByte = header.getBytes();
			result = new byte[headerByte.length + data.length];
			int offset = 0;
			System.arraycopy(headerByte, 0, result, offset, headerByte.length);
			offset = offset + headerByte.length;
			System.arraycopy(data, 0, result, offset, data.length);
			return result;
		} catch (Exception e) {
			return null;
		}
	}
	
	// 데이터 길이 생성
	private static String prefixLength(String data) {
		// Prefixes data with its byte length as at least three digits: "ABCDE" becomes "005ABCDE",
		// a 120-byte value gets "120", and a value over 999 bytes gets four or more digits with no
		// padding. data must be non-null, since getBytes is called on it.
		StringBuilder stringBui = new StringBuilder("");
		int len = data.getBytes().length;
		if (len > 99)
			stringBui.append("");
		else if (len > 9)
			stringBui.append("0");
		else
			stringBui.append("00");
		stringBui.append(Integer.toString(len)).append(data);
		return stringBui.toString();
	}
	
	// 바이트별 길이와 데이터 합치기
	private static byte[] toPacketBytes(String data) {
		// Wraps a whole text body as "-N" plus a 4-digit zero-padded byte length plus the body,
		// then encodes it in the platform charset. Example: a 300-byte body starts "-N0300";
		// bodies over 9999 bytes get a longer length field. Any exception returns null, which the
		// caller reports as -1.
		try {
			String len;
			int dataLen = data.getBytes().length;
			if (dataLen > 999)
				len = Integer.toString(dataLen);
			else if (dataLen > 99)
				len = new StringBuilder("0").append(Integer.toString(dataLen)).toString();
			else if (dataLen > 9)
				len = new StringBuilder("00").append(Integer.toString(dataLen)).toString();
			else
				len = new StringBuilder("000").append(Integer.toString(dataLen)).toString();
			return new StringBuilder("-N").append(len).append(data).toString().getBytes();
		} catch (Exception e) {
			return null;
		}
	}
	
	// 하이픈 제거
	private static String stripDashes(String data) {
		// Drops every '-' and keeps all other characters in order; used before masking card
		// numbers such as "1111-2222-3333-4444".
		int len = data.length();
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < len; i++) {
			char ch = data.charAt(i);
			if (ch != '-') buff.append(ch);
		}
		return buff.toString();
	}
		
	/*********************************************************************************************
	 * (이하메소드)
	 ********************************************************************************************/
	
	// 싱글톤객체 반환(멀티 스레드)
	public static McPaymentAPI getInstance() {
		// The unsynchronized read skips the lock once the instance exists; the second check inside
		// the lock stops two threads that both saw null from each creating one.
		if(instance == null) {
			synchronized (McPaymentAPI.class) {
				if (instance == null) instance = new McPaymentAPI();
			}
		}
		return instance;
	}
	
	// 라이브러리 버전 반환
	public String getLibVersion() {
		return libVersion;
	}
	
	// 결제결과 데이터 바이트 추출
	public byte[] getPaymentReturnData(Context context) {
		// context must be the Activity launched with the result; the array comes from its
		// launching Intent under RETURN_PARAM_NAME. A missing key yields null, while an Intent
		// with no extras makes getExtras return null and this call throw.
		Intent intent = ((Activity) context).getIntent();
		byte[] data = intent.getExtras().getByteArray(RETURN_PARAM_NAME);
		return data;
	}
	
	// 결제결과 파싱(성공: resultCode[0000])
	public ReturnDataBean parseReturnPayment(byte[] data) {
		// Decodes a fixed-layout result: bytes 0-5 are skipped, the size of the "-N" plus 4-digit
		// length frame these packets carry, bytes 6-8 hold the work code and 9-12 the result code.
		// Fields given EUC-KR decode with that charset, the rest with the platform default, and
		// every text field is trimmed.
		ReturnDataBean result = new ReturnDataBean();
		try {
			// 공통
			result.setTradePaymentCode((new String(data, 6, 3)).trim());
			result.setTradeResultCode((new String(data, 9, 4)).trim());
			// "0000" means success and the body layout then depends on the work code; a success
			// whose code starts with neither N nor equals T02 sets only the two codes.
			if (result.getTradeResultCode().equals("0000")) {
				// All N codes share one cursor-driven layout; N05 omits the verification code,
				// approval number, read mode and card or cash fields, so idx advances only past
				// fields present. For N01 the TID starts at 28, amount 40, tax 50, service charge
				// 59 and approval date 68.
				if (result.getTradePaymentCode().substring(0, 1).equals("N")) {	// 일반
					int idx = 13;
					// 인증코드
					if (!result.getTradePaymentCode().equals("N05")) {
						result.setVerificationCode((new String(data, 13, 15)).trim());
						idx = 28;
					}
					// TID
					result.setTradePaymentTid((new String(data, idx, 12)).trim());
					idx = idx + 12;
					// 결제총금액
					result.setTradeTotalAmount((new String(data, idx, 10)).trim());
					idx = idx + 10;
					// 부가세
					result.setTradeTax((new String(data, idx, 9)).trim());
					idx = idx + 9;
					// 봉사료
					result.setTradeSvc((new String(data, idx, 9)).trim());
					idx = idx + 9;
					// 승인일시(YYYYMMDDhhmmss)
					result.setTradeApprovalDate((new String(data, idx, 14)).trim());
					idx = idx + 14;
					// 승인번호
					if (!result.getTradePaymentCode().equals("N05")) {
						result.setTradeApprovalNo((new String(data, idx, 12)).trim());
						idx = idx + 12;
					}
					// 카드명(EUC-KR), 카드번호 / 현금영수증 거래정보
					if (result.getTradePaymentCode().equals("N01") || result.getTradePaymentCode().equals("N02")) {
						result.setTradeCardName((new String(data, idx, 20, "EUC-KR")).trim());
						idx = idx + 20;
						String cardNo = (new String(data, idx, 20)).trim();
						// Values of 15 or more characters are masked: dashes are removed, the
						// first six characters stay and each remaining one becomes '*'. Example:
						// "1111-2222-3333-4444" becomes "111122" followed by ten stars; shorter
						// values are stored as read.
						if (cardNo.length() >= 15) {
							cardNo = stripDashes(cardNo);
							int len = cardNo.length() - 6;
							cardNo = cardNo.substring(0, 6);
							for (int i = 0; i < len; i++) {
								cardNo = cardNo + "*";
							}
						}
						result.setTradeCardNo(cardNo);
						idx = idx + 20;
					} else if (result.getTradePaymentCode().equals("N03") || result.getTradePaymentCode().equals("N04")) {
						result.setTradeCashInfo((new String(data, idx, 20)).trim());
						idx = idx + 20;
					}
					// 카드읽기모드
					if (!result.getTradePaymentCode().equals("N05")) {
						result.setTradeReadMode((new String(data, idx, 1)).trim());
						idx = idx + 1;
					}
					// 매입사명(EUC-KR), 가맹번호
					if (result.getTradePaymentCode().equals("N01") || result.getTradePaymentCode().equals("N02")) {
						result.setTradePurchaseName((new String(data, idx, 20, "EUC-KR")).trim());
						idx = idx + 20;
						result.setTradeShopNo((new String(data, idx, 15)).trim());
						idx = idx + 15;
						// 안내메세지
						result.setTradeNoti((new String(data, idx, 20)).trim());
						idx = idx + 20;
					}
					// 가맹점명(EUC-KR), 대표자명(EUC-KR), 전화번호, 주소(EUC-KR), VAN사명
					result.setTradeShopName((new String(data, idx, 30, "EUC-KR")).trim());
					result.setTradeCeoName((new String(data, idx + 30, 20, "EUC-KR")).trim());
					result.setTradeShopTelNo((new String(data, idx + 30 + 20, 12)).trim());
					result.setTradeShopAddress((new String(data, idx + 30 + 20 + 12, 50, "EUC-KR")).trim());
					result.setTradeVanName((new String(data, idx + 30 + 20 + 12 + 50, 10)).trim());
					// 서명정보
					idx = idx + 30 + 20 + 12 + 50 + 10;
					// Card codes carry a 4-digit signature length and then that many raw bytes;
					// with length 0 no signature is stored and only the length field is skipped.
					if (result.getTradePaymentCode().equals("N01") || result.getTradePaymentCode().equals("N02")) {
						result.setTradeSignLen(Integer.parseInt((new String(data, idx, 4)).trim()));
						idx = idx + 4;
						if (result.getTradeSignLen() > 0) {
							byte[] dataSign = new byte[result.getTradeSignLen()];
							System.arraycopy(data, idx, dataSign, 0, dataSign.length);
							result.setTradeSignData(dataSign);
							idx = idx + result.getTradeSignLen();
						}
					}
					// 예약필드
					int len = Integer.parseInt((new String(data, idx, 3)).trim());
					if (len > 0)
						result.setReserveField((new String(data, idx + 3, len)).trim());
				} else if (result.getTradePaymentCode().equals("T02")) { // 계좌이체
					// 인증코드
					result.setVerificationCode((new String(data, 13, 15)).trim());
					// TID
					result.setTradePaymentTid((new String(data, 28, 12)).trim());
					// 구분(NN, D1, D2)
					result.setTradeType((new String(data, 40, 2)).trim());
					// 결제총금액
					result.setTradeTotalAmount((new String(data, 42, 10)).trim());
					// 부가세
					result.setTradeTax((new String(data, 52, 9)).trim());
					// 봉사료
					result.setTradeSvc((new String(data, 61, 9)).trim());
					// 승인일시(YYYYMMDDhhmmss)
					result.setTradeApprovalDate((new String(data, 70, 14)).trim());
					// 승인번호
					result.setTradeApprovalNo((new String(data, 84, 12)).trim());
					// 카드명(EUC-KR), 카드번호 / 현금영수증 거래정보
					result.setTradeCardName((new String(data, 96, 20, "EUC-KR")).trim());
					// T02 uses absolute offsets: a 2-byte type at 40 shifts later fields two bytes
					// past their N01 places, and with no read-mode byte the shop block starts at
					// 191. Type D1 or D2 makes the 20 bytes at 116 a masked card number; any other
					// type stores them as cash info.
					if (result.getTradeType().equals("D1") || result.getTradeType().equals("D2")) {
						String cardNo = (new String(data, 116, 20)).trim();
						if (cardNo.length() >= 15) {
							cardNo = stripDashes(cardNo);
							int len = cardNo.length() - 6;
							cardNo = cardNo.substring(0, 6);
							for (int i = 0; i < len; i++) {
								cardNo = cardNo + "*";
							}
						}
						result.setTradeCardNo(cardNo);
					} else {
						result.setTradeCashInfo((new String(data, 116, 20)).trim());
					}
					// 매입사명(EUC-KR), 가맹번호
					result.setTradePurchaseName((new String(data, 136, 20, "EUC-KR")).trim());
					result.setTradeShopNo((new String(data, 156, 15)).trim());
					// 안내메세지
					result.setTradeNoti((new String(data, 171, 20)).trim());
					// 가맹점명(EUC-KR), 대표자명(EUC-KR), 전화번호, 주소(EUC-KR), VAN사명
					int idx = 171 + 20;
					// Same 122-byte shop block as the N branch, here starting at 191, so the
					// signature length sits at 313.
					result.setTradeShopName((new String(data, idx, 30, "EUC-KR")).trim());
					result.setTradeCeoName((new String(data, idx + 30, 20, "EUC-KR")).trim());
					result.setTradeShopTelNo((new String(data, idx + 30 + 20, 12)).trim());
					result.setTradeShopAddress((new String(data, idx + 30 + 20 + 12, 50, "EUC-KR")).trim());
					result.setTradeVanName((new String(data, idx + 30 + 20 + 12 + 50, 10)).trim());
					// 서명정보
					idx = idx + 30 + 20 + 12 + 50 + 10;
					// T02 always reads a signature length, unlike N05; signature bytes start at
					// 317 when present, and idx lands just after them either way.
					result.setTradeSignLen(Integer.parseInt((new String(data, idx, 4)).trim()));
					if (result.getTradeSignLen() > 0) {
						byte[] dataSign = new byte[result.getTradeSignLen()];
						System.arraycopy(data, idx + 4, dataSign, 0, dataSign.length);
						result.setTradeSignData(dataSign);
						idx = idx + 4 + result.getTradeSignLen();
					} else {
						idx = idx + 4;
					}
					// 예약필드
					int len = Integer.parseInt((new String(data, idx, 3)).trim());
					if (len > 0)
						result.setReserveField((new String(data, idx + 3, len)).trim());
				}
			} else {
				// OL00 is not the success code yet still carries a full body, decoded at exactly
				// the same positions as T02.
				if (result.getTradeResultCode().equals("OL00")) {
					// 인증코드
					result.setVerificationCode((new String(data, 13, 15)).trim());
					// TID
					result.setTradePaymentTid((new String(data, 28, 12)).trim());
					// 구분(NN, D1, D2)
					result.setTradeType((new String(data, 40, 2)).trim());
					// 결제총금액
					result.setTradeTotalAmount((new String(data, 42, 10)).trim());
					// 부가세
					result.setTradeTax((new String(data, 52, 9)).trim());
					// 봉사료
					result.setTradeSvc((new String(data, 61, 9)).trim());
					// 승인일시(YYYYMMDDhhmmss)
					result.setTradeApprovalDate((new String(data, 70, 14)).trim());
					// 승인번호
					result.setTradeApprovalNo((new String(data, 84, 12)).trim());
					// 카드명(EUC-KR), 카드번호 / 현금영수증 거래정보
					result.setTradeCardName((new String(data, 96, 20, "EUC-KR")).trim());
					if (result.getTradeType().equals("D1") || result.getTradeType().equals("D2")) {
						String cardNo = (new String(data, 116, 20)).trim();
						if (cardNo.length() >= 15) {
							cardNo = stripDashes(cardNo);
							int len = cardNo.length() - 6;
							cardNo = cardNo.substring(0, 6);
							for (int i = 0; i < len; i++) {
								cardNo = cardNo + "*";
							}
						}
						result.setTradeCardNo(cardNo);
					} else {
						result.setTradeCashInfo((new String(data, 116, 20)).trim());
					}
					// 매입사명(EUC-KR), 가맹번호
					result.setTradePurchaseName((new String(data, 136, 20, "EUC-KR")).trim());
					result.setTradeShopNo((new String(data, 156, 15)).trim());
					// 안내메세지
					result.setTradeNoti((new String(data, 171, 20)).trim());
					// 가맹점명(EUC-KR), 대표자명(EUC-KR), 전화번호, 주소(EUC-KR), VAN사명
					int idx = 171 + 20;
					result.setTradeShopName((new String(data, idx, 30, "EUC-KR")).trim());
					result.setTradeCeoName((new String(data, idx + 30, 20, "EUC-KR")).trim());
					result.setTradeShopTelNo((new String(data, idx + 30 + 20, 12)).trim());
					result.setTradeShopAddress((new String(data, idx + 30 + 20 + 12, 50, "EUC-KR")).trim());
					result.setTradeVanName((new String(data, idx + 30 + 20 + 12 + 50, 10)).trim());
					// 서명정보
					idx = idx + 30 + 20 + 12 + 50 + 10;
					result.setTradeSignLen(Integer.parseInt((new String(data, idx, 4)).trim()));
					if (result.getTradeSignLen() > 0) {
						byte[] dataSign = new byte[result.getTradeSignLen()];
						System.arraycopy(data, idx + 4, dataSign, 0, dataSign.length);
						result.setTradeSignData(dataSign);
						idx = idx + 4 + result.getTradeSignLen();
					} else {
						idx = idx + 4;
					}
					// 예약필드
					int len = Integer.parseInt((new String(data, idx, 3)).trim());
					if (len > 0)
						result.setReserveField((new String(data, idx + 3, len)).trim());
				} else {
					// Any other result code carries only a 3-digit message length at 13 and an
					// EUC-KR message from 16; a zero length leaves the message unset.
					int len = Integer.parseInt((new String(data, 13, 3)).trim());
					if (len > 0) {
						result.setTradeResultMsg((new String(data, 16, len, "EUC-KR")).trim());
					}
				}
			}
		} catch (Exception e) {
			// Any parse error, such as an index past the end of a short array, a non-numeric
			// length or a null array, replaces the bean with one holding only result code MC40 and
			// a fixed message.
			result = new ReturnDataBean();
			result.setTradeResultCode("MC40");
			result.setTradeResultMsg("데이터 파싱 중 문제가 발생 되었습니다.");
		}
		return result;
	}
	
	// 결제요청하기
	public int startRequestPayment(Context context, PaymentInfoBean paymentInfo) {
		// Returns 0 after launching the payment app, -2 for a null context, -3 for a null request,
		// 1 to 20 for the first failed field check, -4 when the payment app is missing and -1 when
		// no packet was built. Checks run in order and stop at the first failure.
		if (context == null) return -2;
		// Stored before anything else because isAppInstalled reads this field.
		this.context = context;
		if (paymentInfo == null) return -3;
		this.paymentInfo = paymentInfo;
		/************************************************************************************
		 * 공통
		 ***********************************************************************************/
		// 업무코드 체크
		if (this.paymentInfo.getPaymentCode() == null || this.paymentInfo.getPaymentCode().length() != 3)
			return 1;
		// 사업자번호 체크
		if (this.paymentInfo.getPaymentBussNo() == null) {
			// A null business number returns 2, as does one that is not ten digits after cleanup
			// or fails the checksum.
			return 2;
		} else {
			// Non-digits such as dashes are dropped before the length and checksum tests, so
			// "123-45-67890" is checked as ten digits.
			String bussNo = this.paymentInfo.getPaymentBussNo().replaceAll("[^0-9]", "");
			boolean checkPass = true;
			if (bussNo.length() != 10) {
				checkPass = false;
			} else {
				// 사업자등록번호 검증번호 계산
				int irCheck = Integer.parseInt(bussNo.substring(8, 9)) * 5;
				int irCheckSum = irCheck / 10 + irCheck % 10;
				int ir = irCheckSum + Integer.parseInt(bussNo.substring(0, 1))
						+ Integer.parseInt(bussNo.substring(1, 2)) * 3 % 10
						+ Integer.parseInt(bussNo.substring(2, 3)) * 7 % 10
						+ Integer.parseInt(bussNo.substring(3, 4)) % 10
						+ Integer.parseInt(bussNo.substring(4, 5)) * 3 % 10
						+ Integer.parseInt(bussNo.substring(5, 6)) * 7 % 10
						+ Integer.parseInt(bussNo.substring(6, 7)) % 10
						+ Integer.parseInt(bussNo.substring(7, 8)) * 3 % 10;
				int lastNum = Integer.parseInt(bussNo.substring(9, 10));
				if ((ir + lastNum) % 10 != 0)
					checkPass = false;
			}
			if (!checkPass) return 2;
		}
		// 패키지명 체크
		if (this.paymentInfo.getPackageName() == null || this.paymentInfo.getPackageName().length() == 0 || this.paymentInfo.getPackageName().length() > 50)
			return 3;
		// 클래스명 체크
		if (this.paymentInfo.getClassName() == null || this.paymentInfo.getClassName().length() == 0 || this.paymentInfo.getClassName().length() > 50)
			return 4;
		/************************************************************************************
		 * 일반
		 ***********************************************************************************/
		if (this.paymentInfo.getPaymentCode().substring(0, 1).equals("N")) {
			// 영수증 출력 여부 체크
			if (this.paymentInfo.getPaymentReceiptYn() > 1 || this.paymentInfo.getPaymentReceiptYn() < 0) return 5;
			// 총 결제금액 체크
			if (this.paymentInfo.getPaymentTotalPrice() == 0 || this.paymentInfo.getPaymentTotalPrice() < 0) return 6;
			// 부가세 체크
			if (this.paymentInfo.getPaymentTax() < 0) return 7;
			// 봉사료 체크
			if (this.paymentInfo.getPaymentSvc() < 0) return 8;
			// 부가세 자동계산
			if (this.paymentInfo.getPaymentTax() == 0) {
				// With tax 0 the tax becomes the part of total minus service charge above that
				// amount divided by 1.1, rounded. Example: total 11000 with service 0 gives 11000
				// - round(10000.0) = 1000; the total is rewritten to the value it already had.
				long tax;
				long supply = this.paymentInfo.getPaymentTotalPrice() - this.paymentInfo.getPaymentSvc();
				tax = supply - Math.round(supply / 1.1);
				this.paymentInfo.setPaymentTax(tax);
				this.paymentInfo.setPaymentTotalPrice(supply + this.paymentInfo.getPaymentSvc());
			}
			// 할부개월 체크
			if (this.paymentInfo.getPaymentCode().equals("N01") || this.paymentInfo.getPaymentCode().equals("N02")) {
				// Installment months must be 0 to 99: a negative value or one with three or more
				// digits returns 9.
				if (this.paymentInfo.getPaymentInst() < 0 || Integer.toString(this.paymentInfo.getPaymentInst()).length() > 2) return 9;
			}
			// 전자영수증 출력데이터 체크
			if (this.paymentInfo.getPaymentPrintData() == null || this.paymentInfo.getPaymentPrintData().getBytes().length > 800) return 12;
			// Cancel codes N02 and N04 need an original approval date of at least 6 characters and
			// an approval number of 1 to 12 characters.
			if (this.paymentInfo.getPaymentCode().equals("N02") || this.paymentInfo.getPaymentCode().equals("N04")) {
				// 원승인일자 체크
				if (this.paymentInfo.getVoidApprovalDate() == null || this.paymentInfo.getVoidApprovalDate().length() < 6) return 13;
				// 원승인번호 체크
				if (this.paymentInfo.getVoidApprovalNo() == null || this.paymentInfo.getVoidApprovalNo().length() == 0 || this.paymentInfo.getVoidApprovalNo().length() > 12) return 14;
			}
			// Cash codes need trade type 0 or 1 and trade info of at most 20 characters; an empty
			// string passes.
			if (this.paymentInfo.getPaymentCode().equals("N03") || this.paymentInfo.getPaymentCode().equals("N04")) {
				// 현금영수증 거래타입 체크
				if (this.paymentInfo.getCashTradeType() < 0 || this.paymentInfo.getCashTradeType() > 1) return 15;
				// 현금영수증 거래정보 체크
				if (this.paymentInfo.getCashTradeInfo() == null || this.paymentInfo.getCashTradeInfo().length() > 20) return 16;
			}
			// Only cancel reasons 1, 2 and 3 are accepted.
			if (this.paymentInfo.getPaymentCode().equals("N04")) {
				// 현금영수증 취소사유 체크
				if (this.paymentInfo.getVoidCashReason() <= 0 || this.paymentInfo.getVoidCashReason() > 3) return 17;
			}
			// 인증코드 체크(N05 제외)
			if (!this.paymentInfo.getPaymentCode().equals("N05"))
				if (this.paymentInfo.getVerificationCode() == null || this.paymentInfo.getVerificationCode().length() == 0) return 18;
			// VANID 설정
			this.paymentInfo.setPaymentVanId(VANID_KSNET);
		/************************************************************************************
		 * 조회/실행(계좌이체)
		 ***********************************************************************************/
		} else if (this.paymentInfo.getPaymentCode().equals("T02")) {
			// 인증코드 체크
			if (this.paymentInfo.getVerificationCode() == null || this.paymentInfo.getVerificationCode().length() == 0) return 18;
			// VANID 설정
			this.paymentInfo.setPaymentVanId(VANID_KSNET);
		/************************************************************************************
		 * 금융공동망(계좌이체) 취소
		 ***********************************************************************************/
		} else if (this.paymentInfo.getPaymentCode().equals("P01")) {
			// 이전거래일자 체크
			if (this.paymentInfo.getVoidApprovalDate() == null || this.paymentInfo.getVoidApprovalDate().length() != 14) return 13;
			// 이전거래번호 체크
			if (this.paymentInfo.getVoidApprovalNo() == null || this.paymentInfo.getVoidApprovalNo().length() == 0 || this.paymentInfo.getVoidApprovalNo().length() > 12) return 14;
			// 구분값 체크
			if (this.paymentInfo.getPaymentType() == null || this.paymentInfo.getPaymentType().length() != 2) return 19;
			// P01 also needs a 14-character previous trade date and a 1 to 12 character trade
			// number, and its type must be one of these four two-letter values.
			String[] codes = new String[] { "D1", "D2", "K1", "K2" };
			boolean isFound = false;
			for (int i = 0; i < codes.length; i++) {
				String ca = codes[i];
				if (ca.equals(this.paymentInfo.getPaymentType())) {
					isFound = true;
					break;
				}
			}
			if (!isFound) return 19;
			// VANID 설정
			this.paymentInfo.setPaymentVanId(VANID_KSNET);
		/************************************************************************************
		 * 금융공동망(계좌이체)
		 ***********************************************************************************/
		} else if (this.paymentInfo.getPaymentCode().equals("P02")) {
			// 인쇄데이터 체크
			if (this.paymentInfo.getPrintData() == null || this.paymentInfo.getPrintData().length == 0 || this.paymentInfo.getPrintData().length > 9850) return 20;
			// VANID 설정
			this.paymentInfo.setPaymentVanId(VANID_KSNET);
		} else {
			// VANID 설정
			this.paymentInfo.setPaymentVanId(VANID_KSNET);
		}
		
		// 결제앱 패키지명
		String packageName = getAppPackageName();
		// Follows the same vendor mapping as getAppPackageName; both must describe one app, since
		// the Intent names package and class explicitly.
		String className = "";
		if (vendor.equals("KCP")) {
			className = "com.dranerio.icpayon.call.CallDraneRioOn";
		} else if (vendor.equals("KICC")) {
			className = "com.dranerio.kicc.icpayon.call.CallDraneRioOn";
		} else if (vendor.equals("KSNET")) {
			className = "com.dranerio.ksnet.icpayon.call.CallDraneRioOn";
		}
		
		// 결제앱 설치유무 검증
		if(isAppInstalled(getAppPackageName())) {
			// A code that passed the checks but matches no builder below, for example "A01",
			// leaves this null and returns -1.
			byte[] sendDataFinal = null;
			
			// 해당앱 매니페스트(메인)로 연결
			ComponentName cn = new ComponentName(packageName, className);
			// MAIN with LAUNCHER plus an explicit component targets the payment app's entry
			// activity directly.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(cn);
			
			/************************************************************************************
			* 공통
			***********************************************************************************/
			String sendData = null;
			// 구분(1) + 업무코드   (3)
			sendData = Integer.toString(0);
			sendData = sendData + paymentInfo.getPaymentCode();
			// 서비스코드
			sendData = sendData + padField("MTTG", 1, 4, ' ');
			
			// 인증코드             (15)
			sendData = sendData + padField(paymentInfo.getVerificationCode(), 0, 15, ' ');
			// 사업자번호           (10)
			sendData = sendData + padField(paymentInfo.getPaymentBussNo(), 0, 10, ' ');
			// 패키지명             (50)
			sendData = sendData + padField(paymentInfo.getPackageName(), 0, 50, ' ');
			// 클래스명             (50)
			sendData = sendData + padField(paymentInfo.getClassName(), 0, 50, ' ');
			/************************************************************************************
			 * 일반
			 ***********************************************************************************/
			if (paymentInfo.getPaymentCode().equals("N01")) {
				// 영수증인쇄여부       (1)
				sendData = sendData + padField(Integer.toString(paymentInfo.getPaymentReceiptYn()), 1, 1, '0');
				// 결제금액             (10)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentTotalPrice()), 1, 10, '0');
				// 부가세금액           (9)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentTax()), 1, 9, '0');
				// 봉사료금액           (9)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentSvc()), 1, 9, '0');
				// 할부개월수           (2)
				sendData = sendData + padField(Integer.toString(paymentInfo.getPaymentInst()), 1, 2, '0');
				// 전자영수증 출력데이타
				sendData = sendData + prefixLength(paymentInfo.getPaymentPrintData());
				// 송연결부 요청 데이터
				sendData = sendData + prefixLength(paymentInfo.getRequestVanFormat());
				// 예약Field
				sendData = sendData + prefixLength(paymentInfo.getReserveField());
				// The N01 body ends with three length-prefixed text fields, each needing a
				// non-null value for prefixLength; the whole string then gets the "-N" length
				// frame.
				sendDataFinal = toPacketBytes(sendData);
			} else if (paymentInfo.getPaymentCode().equals("N02")) {
				// 영수증인쇄여부       (1)
				sendData = sendData + padField(Integer.toString(paymentInfo.getPaymentReceiptYn()), 1, 1, '0');
				// 원승인일자           (6)
				sendData = sendData + padField(paymentInfo.getVoidApprovalDate(), 0, 6, ' ');
				// 원승인번호           (12)
				sendData = sendData + padField(paymentInfo.getVoidApprovalNo(), 0, 12, ' ');
				// 결제금액             (10)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentTotalPrice()), 1, 10, '0');
				// 부가세금액           (9)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentTax()), 1, 9, '0');
				// 봉사료금액           (9)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentSvc()), 1, 9, '0');
				// 할부개월수           (2)
				sendData = sendData + padField(Integer.toString(paymentInfo.getPaymentInst()), 1, 2, '0');
				// 전자영수증 출력데이타
				sendData = sendData + prefixLength(paymentInfo.getPaymentPrintData());
				// 송연결부 요청 데이터
				sendData = sendData + prefixLength(paymentInfo.getRequestVanFormat());
				// 예약Field
				sendData = sendData + prefixLength(paymentInfo.getReserveField());
				// N02 inserts the original approval date (6) and number (12) after the receipt
				// flag; the date was only checked to be at least 6 characters, so a longer one
				// keeps its first 6 bytes.
				sendDataFinal = toPacketBytes(sendData);
			} else if (paymentInfo.getPaymentCode().equals("N03")) {
				// 영수증인쇄여부       (1)
				sendData = sendData + padField(Integer.toString(paymentInfo.getPaymentReceiptYn()), 1, 1, '0');
				// 거래타입             (2)
				sendData = sendData + padField(Integer.toString(paymentInfo.getCashTradeType()), 1, 2, '0');
				// 거래정보             (20)
				sendData = sendData + padField(paymentInfo.getCashTradeInfo(), 0, 20, ' ');
				// 결제금액             (10)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentTotalPrice()), 1, 10, '0');
				// 부가세금액           (9)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentTax()), 1, 9, '0');
				// 봉사료금액           (9)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentSvc()), 1, 9, '0');
				// 전자영수증 출력데이타
				sendData = sendData + prefixLength(paymentInfo.getPaymentPrintData());
				// 송연결부 요청 데이터
				sendData = sendData + prefixLength(paymentInfo.getRequestVanFormat());
				// 예약Field
				sendData = sendData + prefixLength(paymentInfo.getReserveField());
				// N03 writes the trade type as two zero-padded digits, so type 1 is sent as "01",
				// followed by the 20-byte trade info.
				sendDataFinal = toPacketBytes(sendData);
			} else if (paymentInfo.getPaymentCode().equals("N04")) {
				// 영수증인쇄여부       (1)
				sendData = sendData + padField(Integer.toString(paymentInfo.getPaymentReceiptYn()), 1, 1, '0');
				// 거래타입             (2)
				sendData = sendData + padField(Integer.toString(paymentInfo.getCashTradeType()), 1, 2, '0');
				// 거래정보             (20)
				sendData = sendData + padField(paymentInfo.getCashTradeInfo(), 0, 20, ' ');
				// 원승인일자           (6)
				sendData = sendData + padField(paymentInfo.getVoidApprovalDate(), 0, 6, ' ');
				// 원승인번호           (12)
				sendData = sendData + padField(paymentInfo.getVoidApprovalNo(), 0, 12, ' ');
				// 취소사유코드         (1)
				sendData = sendData + padField(Integer.toString(paymentInfo.getVoidCashReason()), 1, 1, '0');
				// 결제금액             (10)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentTotalPrice()), 1, 10, '0');
				// 부가세금액           (9)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentTax()), 1, 9, '0');
				// 봉사료금액           (9)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentSvc()), 1, 9, '0');
				// 전자영수증 출력데이타
				sendData = sendData + prefixLength(paymentInfo.getPaymentPrintData());
				// 송연결부 요청 데이터
				sendData = sendData + prefixLength(paymentInfo.getRequestVanFormat());
				// 예약Field
				sendData = sendData + prefixLength(paymentInfo.getReserveField());
				// N04 combines the cash fields, the original approval fields and a one-digit
				// cancel reason before the amounts.
				sendDataFinal = toPacketBytes(sendData);
			} else if (paymentInfo.getPaymentCode().equals("N05")) {
				// 영수증인쇄여부       (1)
				sendData = sendData + padField(Integer.toString(paymentInfo.getPaymentReceiptYn()), 1, 1, '0');
				// 결제금액             (10)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentTotalPrice()), 1, 10, '0');
				// 부가세금액           (9)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentTax()), 1, 9, '0');
				// 봉사료금액           (9)
				sendData = sendData + padField(Long.toString(paymentInfo.getPaymentSvc()), 1, 9, '0');
				// 전자영수증 출력데이타
				sendData = sendData + prefixLength(paymentInfo.getPaymentPrintData());
				// N05 has no installments, VAN request data or reserve field; a missing
				// verification code was turned into 15 spaces in the header.
				sendDataFinal = toPacketBytes(sendData);
			}
			/************************************************************************************
			 * 조회/실행(계좌이체)
			 ***********************************************************************************/
			else if (paymentInfo.getPaymentCode().equals("T01")) { // 공통업무
				// T01 and T02 send the 133-byte common header alone.
				sendDataFinal = toPacketBytes(sendData);
			} else if (paymentInfo.getPaymentCode().equals("T02")) { // 계좌이체
				sendDataFinal = toPacketBytes(sendData);
			}
			/************************************************************************************
			 * 금융공동망(계좌이체) 취소
			 ***********************************************************************************/
			else if (paymentInfo.getPaymentCode().equals("P01")) { // 계좌이체
				// 구분값             (2)
				sendData = sendData + padField(paymentInfo.getPaymentType(), 0, 2, ' ');
				// 이전거래일자        (14)
				sendData = sendData + padField(paymentInfo.getVoidApprovalDate(), 0, 14, ' ');
				// 이전거래번호        (12)
				sendData = sendData + padField(paymentInfo.getVoidApprovalNo(), 0, 12, ' ');
				// P01 appends type (2), previous trade date (14) and trade number (12) to the
				// header.
				sendDataFinal = toPacketBytes(sendData);
			}
			/************************************************************************************
			 * 금융공동망(계좌이체)
			 ***********************************************************************************/
			else if (paymentInfo.getPaymentCode().equals("P02")) { // 계좌이체
				// P02 is the only binary request: the print bytes get their own 4-digit length,
				// and buildPacket joins them to the text header. Example: 500 print bytes become
				// "0500" plus the bytes, 504 in all.
				byte[] printMessage = paymentInfo.getPrintData();
				byte[] innerHeader = new byte[4];
				byte[] sendData2 = new byte[printMessage.length + innerHeader.length];
				String headerStr = padField(Integer.toString(printMessage.length), 1, 4, '0');
				byte[] headerBytes = headerStr.getBytes();
				// Copies exactly 4 bytes; the 9850-byte limit keeps the length at four digits or
				// fewer, and padField widens shorter ones to four.
				System.arraycopy(headerBytes, 0, sendData2, 0, innerHeader.length);
				System.arraycopy(printMessage, 0, sendData2, innerHeader.length, printMessage.length);
				sendDataFinal = buildPacket(sendData, sendData2);
			}
			
			// Null means no builder matched the code or framing threw an exception.
			if (sendDataFinal == null) {
				return -1;
			} else {
				// 결제앱으로 자동연결(해당 액티비티만 종료)
				intent.putExtra(REQUEST_PARAM_NAME, sendDataFinal);
				// NEW_TASK lets the start work from any Context; SINGLE_TOP with CLEAR_TOP reuses
				// a running instance of the target activity in its task instead of stacking
				// another.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The caller must be an Activity: right after this start it is cast and finished,
				// closing the requesting screen, and 0 is returned.
				context.startActivity(intent);
				
				((Activity)context).finish();
				return 0;
			}
			
		} else {
			// The payment app package was not found, which also happens when vendor maps to no
			// package.
			return -4;
		}
	}
	
	// 결제결과 반환하기
	public int startReturnPayment(Context context, String packageName, String className, byte[] returnData) {
		// Sends returnData to the given package and class with the same Intent setup as a request,
		// then finishes context, which must be an Activity. Returns 0 on launch, -2 for a null
		// context and -4 when packageName is not installed; the class name and data are passed on
		// unchecked.
		if (context == null) return -2;
		this.context = context;
		
		// 검증
		if(isAppInstalled(packageName)) {
			// 요청한 앱에 데이터반환(해당 액티비티만 종료!)
			ComponentName cn = new ComponentName(packageName, className);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(cn);
			// The receiving activity reads this array with getPaymentReturnData and can decode it
			// with parseReturnPayment.
			intent.putExtra(RETURN_PARAM_NAME, returnData);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			
			((Activity)context).finish();
			return 0;
		} else {
			return -4;
		}
	}
}
