/*
 * Builds and prints a card or cash-receipt slip on one of two printers chosen from shared
 * preferences: a kis2000 unit that takes one formatted string per copy, or a Woosim Bluetooth
 * printer fed styled byte commands block by block. Callers fill the slip with setReceiptItem and
 * then call print. For KIS, print opens the port and starts TaskPrint at once. For Woosim, print
 * only starts the connection, and TaskPrint starts when mWoosimHandler receives message 1.
 * TaskPrint prints one copy per enabled copy-type preference, pauses between copies, then closes
 * or stops the device.
 */
package co.briberix.pub.util;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.device.Kis2000Command;
import co.briberix.pub.device.WoosimManager;

import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;

public class Receipt {
	private String mTradeType;
	private boolean mIsReissue;
	private boolean mIsCreditCard;
	private String mTradeNumber;
	private String mLicenseeName;
	private String mLicenseeNumber;
	private String mLicenseeOwner;
	private String mLicenseeAddress;
	private String mLicenseePhone;
	private String mCardName;
	private String mCardNumber;
	private String mInstallment;
	private String mAuthNumber;
	private String mAuthDate;
	private String mCompName;
	private String mSum;
	private String mFranchiseNum; //가맹점번호
	/**
	 * Holds -1 after initVariable; only 0 and 1 produce supply and tax lines. Being an Integer, a
	 * null value makes the == comparisons in both slip builders throw NullPointerException on
	 * unboxing.
	 */
	private Integer mTaxMode; //과세/면세 비과세(0), 과세(1)
	private final String LINE_SINGLE = "--------------------------------";
	private final String LINE_DOUBLE = "================================";
	private final int ALIGNMENT_LEFT = 1;
	private final int ALIGNMENT_CENTER = 2;
	private final int ALIGNMENT_RIGHT = 3;

	private Context mContext;
	private SharedPreferences mPreferences;
	private Kis2000Manager mKis;

	private String mDeviceKind;
	/**
	 * Stays empty unless card_device_kind holds the reader value tested in the constructor; only
	 * then does the signature line depend on the amount.
	 */
	private String mCardDeviceKind = "";

	/**
	 * Set once in the constructor to USE_NO_DEVICE, USE_KIS or USE_WOOSIM; print, doInBackground
	 * and onPostExecute all branch on it.
	 */
	private int mDevice;
	private final int USE_NO_DEVICE = -1;
	private final int USE_KIS = 1;
	private final int USE_WOOSIM = 2;

	private BluetoothAdapter mBluetoothAdapter;
	private WoosimManager mPrintService;
	private WoosimService mWoosim;

	/**
	 * Picks the printer in one of two ways. When card_device_kind holds the reader value, that
	 * value is kept in mCardDeviceKind and the printer kind is read from printer_kind. Otherwise
	 * card_device_kind itself is compared with "kis2000" and "woosim". Any other value, including
	 * the default "none", leaves mDevice at USE_NO_DEVICE.
	 */
	public Receipt(Context ctx) {
		mContext = ctx;
		initVariable();
		mKis = new Kis2000Manager();

		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		mDeviceKind = mPreferences.getString("card_device_kind", "none");
		if (mDeviceKind.equals("ksnet_btic0")) {
			mCardDeviceKind = mPreferences.getString("card_device_kind", "none"); // KSNET
													      // BT-IC
													      // Reader
			mDeviceKind = mPreferences.getString("printer_kind", "none");

			if (mDeviceKind.equals("kis2000")) {
				mDevice = USE_KIS;
				mKis = new Kis2000Manager();
			} else if (mDeviceKind.equals("woosim")) {
				mDevice = USE_WOOSIM;
				// mWoosimHandler is a field initializer, so it already exists when the constructor
				// body hands it to both Woosim objects. mDeviceKind holds "woosim" here, and
				// startWoosim later matches bonded device names against it.
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
				mWoosim = new WoosimService(mWoosimHandler);
			} else {
				mDevice = USE_NO_DEVICE;
			}
		} else {
			if (mDeviceKind.equals("kis2000")) {
				mDevice = USE_KIS;
				mKis = new Kis2000Manager();
			} else if (mDeviceKind.equals("woosim")) {
				mDevice = USE_WOOSIM;
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
				mWoosim = new WoosimService(mWoosimHandler);
			} else {
				mDevice = USE_NO_DEVICE;
			}
		}
	}
	
	/**
	 * Sets every text field to an empty string so the equals("") checks in the builders hold
	 * before setReceiptItem runs; the trade type defaults to the credit payment label.
	 */
	private void initVariable() {
		mTradeType = "신용카드결제";
		mIsReissue = false;
		mIsCreditCard = false;
		mTradeNumber = "";
		mLicenseeName = "";
		mLicenseeNumber = "";
		mLicenseeOwner = "";
		mLicenseeAddress = "";
		mLicenseePhone = "";
		mCardName = "";
		mCardNumber = "";
		mInstallment = "";
		mAuthNumber = "";
		mAuthDate = "";
		mCompName = "";
		mSum = "";
		mFranchiseNum = "";
		mTaxMode = -1;
	}

	/**
	 * Copies all slip values. The String arguments must not be null, because the builders call
	 * equals and length on them. On card slips, sum must parse as an int once its commas are
	 * removed.
	 */
	public void setReceiptItem(String tradetype, boolean isreissue, String tradenumber, String licenseename, String licensenumber,  String licenseeowner, 
									String licenseeaddress, String licensephone, String cardname, String cardnumber, String installment,
									String aprnumber, String aprdate, String compname, String sum, String franchiseNum /*가맹점번호*/, Integer taxMode /*과세/면세*/) {
		mTradeType = tradetype;
		mIsReissue = isreissue;
		mTradeNumber = tradenumber;
		mLicenseeName = licenseename;
		mLicenseeNumber = licensenumber;
		mLicenseeOwner = licenseeowner;
		mLicenseeAddress = licenseeaddress;
		mLicenseePhone = licensephone;
		mCardName = cardname;
		mCardNumber = cardnumber;
		mInstallment = installment;
		mAuthNumber = aprnumber;
		mAuthDate = aprdate;
		mCompName = compname;
		mSum = sum;
		mFranchiseNum = franchiseNum; //가맹점번호
		mTaxMode = taxMode; //과세/면세

		// Only the credit payment and credit cancel labels mark the slip as a card slip; any other
		// trade type prints as a cash receipt.
		if (mTradeType.equals("신용카드결제") || mTradeType.equals("신용카드취소"))
			mIsCreditCard = true;
	}
	
	/**
	 * Branches on mDevice. For KIS, printing starts only if openPort succeeds. For Woosim, this
	 * call only starts the connection and the handler starts printing later. With no device, a
	 * toast asks the user to choose a receipt printer.
	 */
	public void print()
	{
		switch(mDevice)
		{
		case USE_KIS:
			if (mKis.openPort(mContext))
				checkPrintType();
			break;
		case USE_WOOSIM:
			startWoosim();
			break;
		default:
			MJToast.Show(mContext, "영수증 출력 장비를 선택해주십시오.");
			break;
		}
	}

	/**
	 * Starts a fresh TaskPrint on every call, since an AsyncTask instance can be executed only
	 * once.
	 */
	private void checkPrintType() {
		if(mIsReissue)
			new TaskPrint().execute();
		else
			new TaskPrint().execute(3);
	}
	
	/**
	 * Scans the bonded Bluetooth devices for any whose lowercased name contains mDeviceKind. It
	 * connects to a match only when the print service reports state 0, and it repeats that state
	 * check for each match.
	 */
	private void startWoosim()
	{
		Set<BluetoothDevice> prDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : prDevices)
		{
			if (device.getName() != null && device.getName().toLowerCase().contains(mDeviceKind))
			{
				// connect only while the print service is idle
				if (mPrintService.getState() == 0)
				{
					// BT Device connect
					mPrintService.start();
					mPrintService.connect(mBluetoothAdapter.getRemoteDevice(device.getAddress()), false);
				}
			}
		}
	}

	/**
	 * Runs the print job off the UI thread behind a non-cancelable progress dialog. onPreExecute
	 * reads the three copy flags and the slip builders share them, clearing one flag per copy. The
	 * copies therefore come out in the order customer, merchant, card company.
	 */
	private class TaskPrint extends AsyncTask<Integer, Void, Boolean> {
		ProgressDialog dialog;
		boolean bClient = false;
		boolean bUser = false;
		boolean bCardComp = false ;
		int iCnt = 0;
		
		@Override
		protected void onPreExecute() {
			bClient = mPreferences.getBoolean("receiptset_print_type_client", false);
			bUser = mPreferences.getBoolean("receiptset_print_type_user", false);
			bCardComp = mPreferences.getBoolean("receiptset_separate_cardcomp", false);
			
			// iCnt counts the enabled copy types; with none set, one customer copy is printed. For
			// example, client plus card-company gives iCnt 2: the first copy is labeled customer
			// and the second card company.
			if(bClient)
				iCnt++;
			
			if(bUser)
				iCnt++;
			
			if(bCardComp)
				iCnt++;
			
			if(!bClient && !bUser && !bCardComp)
			{
				bClient = true;
				iCnt = 1;
			}
			
			dialog = new ProgressDialog(mContext);
			dialog.setCancelable(false);
			dialog.setTitle("인쇄중");
			dialog.setMessage("영수중 인쇄중입니다.\n잠시만 기다려 주십시오.");
			dialog.show();
		}

		/**
		 * Calls the builder for mDevice once per copy, iCnt times, sleeping between copies but not
		 * after the last. The delay preference is in seconds with a default of 5, giving 5000 ms.
		 * A non-numeric delay throws NumberFormatException out of the task. An interrupt ends the
		 * loop and returns false, which onPostExecute reports.
		 */
		@Override
		protected Boolean doInBackground(Integer... params) {
			int targetValue = iCnt; // 출력할 갯수
			int sequence = 0;
			try
			{
				do {
					switch(mDevice)
					{
						case USE_KIS:
							mKis.printText(mContext, makeKisMsg(sequence));
							sequence++;
							break;
						case USE_WOOSIM:
							printWoosimMsg(sequence);
							sequence++;
							break;
					}
					if(sequence < targetValue)
						Thread.sleep(Integer.valueOf(mPreferences.getString("receiptset_print_delay", "5")) * 1000);
				} while (sequence < targetValue);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		/**
		 * Runs on the UI thread once the loop ends. It dismisses the dialog, then closes the KIS
		 * port if it is open or stops the Woosim service when its state is 3. The failure toast
		 * appears only when doInBackground returned false.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			dialog.dismiss();

			switch(mDevice)
			{
				case USE_KIS:
					if (mKis.isOpen())
						mKis.closePort();
					break;
				case USE_WOOSIM:
					if (mPrintService.getState() == 3)
						mPrintService.stop();
					break;
			}

			if (!success) {
				MJToast.Show(mContext, "영수증 출력 작업을 정상적으로 수행하지 못하였습니다.");
			}
		}
		
		/**
		 * Formats the current time as year.month.day and 24-hour hours:minutes:seconds. It is
		 * called again for each copy, so copies printed seconds apart can show different issue
		 * times.
		 */
		private String getNowDate() {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
			Date date = new Date();
			String dateStr = sdf.format(date);

			return dateStr;
		}
		
		/**
		 * Assembles one whole copy as a single string of KIS command prefixes and text, which
		 * doInBackground sends with one printText call. The closing copy label comes from the
		 * first flag still set, and that flag is then cleared. Successive calls therefore yield
		 * the customer, merchant and card-company copies in turn.
		 */
		private String makeKisMsg(int iSequence) {
			String ret = "";

			ret += makeKisMsgLine(true, false, true, true, ALIGNMENT_CENTER, "영  수  증\n\n");
			ret += makeKisMsgLine("발행일시: " + getNowDate() + "\n");
			ret += makeKisMsgLine(LINE_DOUBLE+"\n");
			
			//공급자
			ret += makeKisMsgLine(false, false, true, false, ALIGNMENT_CENTER, "공 급 자\n");
			ret += makeKisMsgLine(LINE_SINGLE+"\n");
			ret += makeKisMsgLine(false, false, false, false, ALIGNMENT_LEFT, "거래번호: " + mTradeNumber + "\n");
			// These lines add no format prefix of their own and follow directly after the
			// left-aligned normal command set for the trade number line.
			ret += "공 급 자: " + mLicenseeName + "\n";
			ret += "사업자NO: " + mLicenseeNumber + "\n";
			ret += (mLicenseeOwner.equals("")) ? "" : "대 표 자: " + mLicenseeOwner + "\n";
			ret += (mLicenseeAddress.equals("")) ? "" : "주    소: " + mLicenseeAddress + "\n";
			ret += (mLicenseePhone.equals("")) ? "" : "연 락 처: " + mLicenseePhone + "\n";
			ret += makeKisMsgLine(LINE_DOUBLE+"\n");
			
			//구분
			ret += mIsCreditCard ? makeKisMsgLine(true, false, false, false, ALIGNMENT_CENTER, "CREDIT CARD SLIP\n") : makeKisMsgLine(true, false, false, false, ALIGNMENT_CENTER, "CASH RECEIPT SLIP\n");
			ret += makeKisMsgLine(LINE_SINGLE+"\n");
			
			//카드 정보
			ret += mIsReissue ? "구    분: " + mTradeType + "재발행\n" : "구    분: " + mTradeType + "\n";
			ret += (mCardName.equals("")) ? "" : "카드종류: " + mCardName + "\n";

			//카드번호를 제한적으로 보여준다
			String tempCardNumber = "";
			String tempCardNumber2 = "";
			String cardInfo	= "";
			if(mIsCreditCard) {
				tempCardNumber = mCardNumber;
				StringBuilder temp = new StringBuilder(mCardNumber);

				if(tempCardNumber.length() == 16){
					tempCardNumber2 = temp.replace(8, 12, "****").toString();
				}else{
					tempCardNumber2 = temp.replace(4, 10, "******").toString();
				}
				cardInfo = tempCardNumber2;
			}else{
				tempCardNumber = mCardNumber;
				StringBuilder temp = new StringBuilder(mCardNumber);

				if(tempCardNumber.length() >= 12){
					tempCardNumber2 = temp.replace(8, 12, "****").toString();
				}else{
					tempCardNumber2 = temp.replace(tempCardNumber.length() - 4, tempCardNumber.length(), "****").toString();
				}
				cardInfo = tempCardNumber2;
			}
			// The masked form appears only while bClient is still true, which is the customer
			// copy; merchant and card-company copies show the full number.
			ret += (mIsCreditCard) ? 
					(bClient) ? "카드번호: " + cardInfo + "\n" : "카드번호: " + mCardNumber + "\n"
				: (bClient) ? "사용자NO: " + cardInfo + "\n" : "사용자NO: " + mCardNumber + "\n";
			
			// Installment "00" prints as lump sum, and any other value gets the months suffix, so
			// "03" prints as 03 months. On cash slips the same field is printed as the receipt
			// type.
			ret += mIsCreditCard ? "할부개월: " + (mInstallment.equals("00") ? "일시불" : mInstallment + "개월") + "\n" : "유    형: " + mInstallment + "\n";
			ret += "승인번호: " + mAuthNumber + "\n";
			ret += "승인일시: " + mAuthDate + "\n";
			ret += (mCompName.equals("")) ? "" : "매 입 사: " + mCompName + "\n";
			//가맹점번호
			ret += (mFranchiseNum.equals("")) ? "" : "가맹점번호: " + mFranchiseNum + "\n";
			ret += makeKisMsgLine(LINE_DOUBLE+"\n");
			
			// Right-aligns the amount by padding it to 11 characters after the label. For example,
			// "10,000" has 6 characters, so 5 spaces are added. Amounts longer than 11 characters
			// print unpadded.
			if (mSum.length() > 11)
				ret += makeKisMsgLine(false, false, true, false, ALIGNMENT_LEFT, "합계:") + mSum + "\n";
			else
			{
				int len = 11 - mSum.length();
				String str = "";
				for (int i = 0; i < len; i++)
					str += " ";

				ret += makeKisMsgLine(false, false, true, false, ALIGNMENT_LEFT, "합계:") + str + mSum + "\n";
			}

			//과면세사업자 출력
			//sum에서 콤마(,)를 제거하고 integer형식으로 변환하여 변수에 담는다.
			//10%과세라면 결제금액을 1.1로 나눠 공급가액을 산출하고, 부가세를 산출한다.
			//비과세라면 합계금액과 상관없이 부가세는 0원으로 고정하고 공급가액에는 sum값을 그대로 넣어준다
			if (mIsCreditCard){
				ret += makeKisMsgLine(LINE_SINGLE+"\n");
				
				int sum = 0;
				// In taxed mode, supply is the sum divided by 1.1 and truncated, and VAT takes the
				// remainder so the two add up exactly. For example, 10000/1.1 = 9090.9, giving
				// supply 9090 and VAT 910. Tax-free mode prints the whole sum as supply with zero
				// VAT. Any other mode prints neither line.
				sum = Integer.valueOf(mSum.replace(",",""));
				int supplyValue = 0;
				int taxValue = 0;
				if(mTaxMode == 0){//비과세
					supplyValue = sum;
					taxValue= 0;
					ret += "공급가액:" + PrintUtil.NumPad(supplyValue, 22, 0) + "\n";
					ret += "부 가 세:" + PrintUtil.NumPad(taxValue, 22, 0) + "\n"; 
				}else if(mTaxMode == 1){//과세
					double tempSupplyValue = Integer.valueOf(mSum.replace(",", ""))/1.1;
					supplyValue = (int)tempSupplyValue;
					taxValue = ((Integer.valueOf(mSum.replace(",",""))) - (supplyValue));
					ret += "공급가액:" + PrintUtil.NumPad(supplyValue, 22, 0) + "\n";
					ret += "부 가 세:" + PrintUtil.NumPad(taxValue, 22, 0) + "\n"; 
				}
				ret += makeKisMsgLine(LINE_DOUBLE+"\n");
			} 
			else{
				ret += makeKisMsgLine(LINE_DOUBLE+"\n");
			}
			
			//서명
			if (mIsCreditCard){
				// With the reader setting, amounts of 50,000 or more print the
				// electronic-signature line and smaller ones print the no-signature line. Without
				// it, every card slip prints the signature line.
				if(mCardDeviceKind.equals("ksnet_btic0")){ // KSNET BT-IC Reader
					if(Integer.parseInt(mSum.replaceAll(",", "")) >= 50000){
						ret += "전자서명함\n";
					}else{
						ret += "5만원이하 무서명\n";	
					}
				}else{
					ret += "전자서명함\n";
				}
				ret += makeKisMsgLine(LINE_DOUBLE+"\n");
			} 
			else {
				ret += makeKisMsgLine(false, false, false, false, ALIGNMENT_CENTER, "현금영수증문의사항\n");
				ret += makeKisMsgLine(LINE_SINGLE+"\n");
				ret += "상담전화 : 1544-2020\n" +
					   "인 터 넷 : http://현금영수증.kr\n";
				ret += makeKisMsgLine(LINE_DOUBLE+"\n");
			}
			
			if(bClient){
				ret += makeKisMsgLine(false, false, false, false, ALIGNMENT_RIGHT, "(고객용)\n\n\n\n\n");
				bClient = false;
			}else if(bUser){
				ret += makeKisMsgLine(false, false, false, false, ALIGNMENT_RIGHT, "(가맹점용)\n\n\n\n\n");
				bUser = false;
			}else if(bCardComp){
				ret += makeKisMsgLine(false, false, false, false, ALIGNMENT_RIGHT, "(카드사용)\n\n\n\n\n");
				bCardComp = false;
			}

			return ret;
		}
		
		/**
		 * Puts the normal-print command before the text so the line starts from normal style.
		 */
		private String makeKisMsgLine(String msg) {
			return new String(Kis2000Command.PRINT_NORMAL) + msg;
		}
		
		/**
		 * Builds a KIS prefix in a fixed order: bold, then underline, then one size command, then
		 * alignment. Both size flags give double width and height, isHLarge alone gives double
		 * height, and isVLarge alone gives double width. An alignment outside the three constants
		 * adds no alignment command.
		 */
		private String makeKisMsgLine(boolean isBold, boolean isUnderline, boolean isVLarge, boolean isHLarge, int alignment, String msg) {
			String ret = "";
			
			if(isBold)
				ret += new String(Kis2000Command.PRINT_BOLD);
			if(isUnderline)
				ret += new String(Kis2000Command.PRINT_UNDERLINE);
			if(isVLarge && isHLarge)
				ret += new String(Kis2000Command.PRINT_DOUBLE_WIDTH_HEIGHT);
			else if(isHLarge)
				ret += new String(Kis2000Command.PRINT_DOUBLE_HEIGHT);
			else if(isVLarge)
				ret += new String(Kis2000Command.PRINT_DOUBLE_WIDTH);
			
			switch (alignment) {
			case ALIGNMENT_LEFT:
				ret += new String(Kis2000Command.PRINT_ALIGNMENT_LEFT);
				break;
			case ALIGNMENT_CENTER:
				ret += new String(Kis2000Command.PRINT_ALIGNMENT_CENTER);
				break;
			case ALIGNMENT_RIGHT:
				ret += new String(Kis2000Command.PRINT_ALIGNMENT_RIGHT);
				break;
			}
			
			ret += msg;
			return ret;
		}
		
		/**
		 * Woosim counterpart of makeKisMsg. Instead of returning a string, it sends each block as
		 * its own styled command through printWoosimMsgLine. It clears the copy flags the same
		 * way, so the masking and copy-label rules match the KIS slip.
		 */
		private void printWoosimMsg(int iSequence) {
			// init
			String msg = "";

			// The 2, 2 doubles the title in both directions. Elsewhere, the ALIGNMENT_ constants
			// passed in the two magnification slots act only as the numbers 1 and 2.
			printWoosimMsgLine(true, false, false, 2, 2, ALIGNMENT_CENTER, "영 수 증\n");
			printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_LEFT, "발행일시: " + getNowDate());
			printWoosimMsgLine(LINE_DOUBLE);
			
			//공급자
			printWoosimMsgLine(false, false, false, ALIGNMENT_CENTER, ALIGNMENT_LEFT, ALIGNMENT_CENTER, "공 급 자");
			printWoosimMsgLine(LINE_SINGLE);
			printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_LEFT, 
					"거래번호: " + mTradeNumber + "\n" +
					"공 급 자: " + mLicenseeName + "\n" +
					"사업자NO: " + mLicenseeNumber +
					((mLicenseeOwner.equals("")) ? "" : "\n대 표 자: " + mLicenseeOwner) +
					((mLicenseeAddress.equals("")) ? "" : "\n주    소: " + mLicenseeAddress) +
					((mLicenseePhone.equals("")) ? "" : "\n연 락 처: " + mLicenseePhone) );
			printWoosimMsgLine(LINE_DOUBLE);
			
			//구분
			printWoosimMsgLine(true, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_CENTER, 
					mIsCreditCard ? "CREDIT CARD SLIP" : "CASH RECEIPT SLIP");
			printWoosimMsgLine(LINE_SINGLE);
			
			//카드 정보
			msg = mIsReissue ? "구    분: " + mTradeType + "재발행\n" : "구    분: " + mTradeType + "\n";
			msg += (mCardName.equals("")) ? "" : "카드종류: " + mCardName + "\n";

			//카드번호를 제한적으로 보여준다
			String tempCardNumber = "";
			String tempCardNumber2 = "";
			String cardInfo = "";
			if(mIsCreditCard) {
				tempCardNumber = mCardNumber;
				StringBuilder temp = new StringBuilder(mCardNumber);

				if(tempCardNumber.length() == 16){
					tempCardNumber2 = temp.replace(8, 12, "****").toString();
				}else{
					tempCardNumber2 = temp.replace(4, 10, "******").toString();
				}
				cardInfo = tempCardNumber2;
				msg += (bClient) ? "카드번호: " + cardInfo + "\n" : "카드번호: " + mCardNumber + "\n" ;
			}else{
				tempCardNumber = mCardNumber;
				StringBuilder temp = new StringBuilder(mCardNumber);

				if(tempCardNumber.length() >= 12){
					tempCardNumber2 = temp.replace(8, 12, "****").toString();
				}else{
					tempCardNumber2 = temp.replace(tempCardNumber.length() - 4, tempCardNumber.length(), "****").toString();
				}
				cardInfo = tempCardNumber2;
				msg += (bClient) ? "사용자NO: " + cardInfo + "\n" : "사용자NO: " + mCardNumber + "\n" ;
			}
			msg += mIsCreditCard ? "할부개월: " + (mInstallment.equals("00") ? "일시불" : mInstallment + "개월") + "\n" : "유    형: " + mInstallment + "\n";
			msg += "승인번호: " + mAuthNumber + "\n";
			msg += "승인일시: " + mAuthDate;
			msg += (mCompName.equals("")) ? "" : "\n매 입 사: " + mCompName;
			//가맹점번호
			msg += (mFranchiseNum.equals("")) ? "" : "\n가맹점번호: " + mFranchiseNum;
			printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_LEFT, msg);
			printWoosimMsgLine(LINE_DOUBLE);
			
			// Uses the same 11-character padding as the KIS slip, but an over-long amount goes on
			// its own right-aligned line under the label.
			if (mSum.length() > 11)
			{
				printWoosimMsgLine(false, false, false, 2, ALIGNMENT_LEFT, ALIGNMENT_LEFT, "합계:");
				printWoosimMsgLine(false, false, false, 2, ALIGNMENT_LEFT, ALIGNMENT_RIGHT, mSum);
			}
			else
			{
				int len = 11 - mSum.length();
				String str = "합계:";
				for (int i = 0; i < len; i++)
					str += " ";

				printWoosimMsgLine(false, false, false, 2, ALIGNMENT_LEFT, ALIGNMENT_LEFT, str + mSum);
			}
			
			//과면세사업자 출력
			//sum에서 콤마(,)를 제거하고 integer형식으로 변환하여 변수에 담는다.
			//10%과세라면 결제금액을 1.1로 나눠 공급가액을 산출하고, 부가세를 산출한다.
			//비과세라면 합계금액과 상관없이 부가세는 0원으로 고정하고 공급가액에는 sum값을 그대로 넣어준다
			if (mIsCreditCard){
				printWoosimMsgLine(LINE_SINGLE);
				
				int sum = 0;
				sum = Integer.valueOf(mSum.replace(",",""));
				int supplyValue = 0;
				int taxValue = 0;
				if(mTaxMode == 0){//비과세
					supplyValue = sum;
					taxValue= 0;
					printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_LEFT, "공급가액:" + PrintUtil.NumPad(supplyValue, 22, 0));
					printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_LEFT, "부 가 세:" + PrintUtil.NumPad(taxValue, 22, 0)); 
				}else if(mTaxMode == 1){//과세
					double tempSupplyValue = Integer.valueOf(mSum.replace(",", ""))/1.1;
					supplyValue = (int)tempSupplyValue;
					taxValue = ((Integer.valueOf(mSum.replace(",",""))) - (supplyValue));
					printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_LEFT, "공급가액:" + PrintUtil.NumPad(supplyValue, 22, 0));
					printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_LEFT, "부 가 세:" + PrintUtil.NumPad(taxValue, 22, 0)); 
				}
				printWoosimMsgLine(LINE_DOUBLE);
			}else{
				printWoosimMsgLine(LINE_DOUBLE);
			}
			
			//서명
			if (mIsCreditCard){
				if(mCardDeviceKind.equals("ksnet_btic0")){ // KSNET BT-IC Reader
					if (Integer.parseInt(mSum.replaceAll(",", "")) >= 50000){
						printWoosimMsgLine(false, false, false, 2, ALIGNMENT_LEFT, ALIGNMENT_LEFT, "전자서명함");
					}else {
						printWoosimMsgLine(false, false, false, 2, ALIGNMENT_LEFT, ALIGNMENT_LEFT, "5만원이하 무서명");
					}
				}else{
					printWoosimMsgLine(false, false, false, 2, ALIGNMENT_LEFT, ALIGNMENT_LEFT, "전자서명함");
				}
			} else {
				printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_CENTER, "현금영수증문의사항\n" + LINE_DOUBLE + "\n상담전화 : 1544-2020\n인 터 넷 : http://현금영수증.kr");
			}
			
			printWoosimMsgLine(LINE_DOUBLE);
			
			//출력유형(고객용/사용자용)
			if(bClient){
				printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_RIGHT, "(고객용)\n\n\n");
				bClient = false;
			}else if(bUser){
				printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_RIGHT, "(가맹점용)\n\n\n");
				bUser = false;
			}else if(bCardComp){
				printWoosimMsgLine(false, false, false, ALIGNMENT_LEFT, ALIGNMENT_LEFT, ALIGNMENT_RIGHT, "(카드사)\n\n\n");
				bCardComp = false;
			}
		}
		
		/**
		 * Prints with default style and left alignment. Every call passes one of the ASCII divider
		 * constants, so msg.length() equals the byte count from getBytes().
		 */
		private void printWoosimMsgLine(String msg) {
			ByteArrayBuffer bab = new ByteArrayBuffer(1024);

			//font		
			byte[] font = WoosimCmd.setTextStyle(false, false, false, 1, 1);
			//align
			byte[] align = WoosimCmd.setTextAlign(0);
			byte[] print = WoosimCmd.printData();

			bab.append(font, 0, font.length);
			bab.append(align, 0, align.length);
			bab.append(msg.getBytes(), 0, msg.length());
			bab.append(print, 0, print.length);

			woosimSendData(bab.toByteArray());
		}
		
		/**
		 * Packs style, alignment, EUC-KR text and the print command into one buffer. align values
		 * 1, 2 and 3 map to Woosim alignments 0, 1 and 2, and any other value falls back to 0. If
		 * EUC-KR is unsupported, the text is dropped and only the style, alignment and print
		 * commands go out.
		 */
		private void printWoosimMsgLine(boolean isBold, boolean isUnderline, boolean isInvert, int vMagnify, int hMagnify, int align, String msg) {
			ByteArrayBuffer bab = new ByteArrayBuffer(1024);

			//font		
			byte[] font = WoosimCmd.setTextStyle(isBold, isUnderline, isInvert, vMagnify, hMagnify);
			//align
			byte[] align2 = null;
			switch (align) {
			case ALIGNMENT_LEFT:
				align2 = WoosimCmd.setTextAlign(0);
				break;
			case ALIGNMENT_CENTER:
				align2 = WoosimCmd.setTextAlign(1);
				break;
			case ALIGNMENT_RIGHT:
				align2 = WoosimCmd.setTextAlign(2);
				break;
			default : 
				align2 = WoosimCmd.setTextAlign(0);
				break;
			}
			
			bab.append(font, 0, font.length);
			bab.append(align2, 0, align2.length);
			try{
				bab.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			bab.append(WoosimCmd.printData(), 0, WoosimCmd.printData().length);

			woosimSendData(bab.toByteArray());
		}
		
		/**
		 * Sends only when the print service state is 3 and the buffer is non-empty; otherwise the
		 * block is dropped without notice. Each block is preceded by initPrinter, so no style
		 * carries over from the previous block. The 200 ms pause spaces the writes apart; an
		 * interrupt during it is logged and printing continues.
		 */
		private void woosimSendData(byte[] msg) {
			if (mPrintService.getState() == 3)
				if (msg.length != 0)
				{
					try {
						mPrintService.write(WoosimCmd.initPrinter());
						mPrintService.write(msg);
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		}
	}

	/**
	 * Handles Woosim events on the looper of the thread that built this Receipt. Message 1 starts
	 * the print task, message 4 passes arg1 bytes of received data to WoosimService, and message 2
	 * shows a connection-failure toast. Other codes are ignored.
	 */
	private Handler mWoosimHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				checkPrintType();
				break;
			case 4:
				mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
				break;
			case 2:
				MJToast.Show(mContext, "우심 단말기 연결에 실패하였습니다.");
				break;
			}
		}
	};
}
