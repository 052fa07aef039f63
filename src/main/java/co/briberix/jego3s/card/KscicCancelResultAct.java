/*
 * Shows the result of a card or cash-receipt cancellation that arrives in the launching Intent,
 * and lets the user print a receipt for it. onCreate first lays out the screen and binds the eight
 * result views in initViews. It then reads the "result" map to fill those views and keeps the
 * "receipt_data" map for printing. Tapping print passes through a Bluetooth check and a
 * confirmation dialog, then hands the receipt map's fields to Receipt. When the app is set to use
 * a scanner, the scanner matching the device is initialised during creation.
 */
package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SActivity;
import co.briberix.pub.util.Receipt;

import java.text.DecimalFormat;
import java.util.HashMap;

public class KscicCancelResultAct extends Jego3SActivity {

	
	/**
	 * Response map from the "result" extra, whose keys fill the on-screen fields; onCreate
	 * dereferences it directly, so the extra must be present.
	 */
	private HashMap<String, String> mHm_ReciveData;
	/**
	 * Print data from the "receipt_data" extra; it is read only after the user confirms printing.
	 */
	private HashMap<String, String> mHm_receiptData;

	String mPayType,mCancelType,mAuthDate,mReceiptNo,mSign;
	
	
	TextView et_Response1;
	TextView et_Response2;
	TextView et_Response3;
	TextView et_Response4;
	TextView et_Response5;
	TextView et_Response6;
	TextView et_Response7;
	TextView et_Response8;

	String prevAuthNum = "";
	String prevAuthDate = "";
	String prevClassfication = "";

	/**
	 * Request code sent with the system's enable-Bluetooth intent.
	 */
	private final int REQUEST_ENABLE_BT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kscic_cancel_result);
		// Must run before any setText below, because it assigns the et_Response views and they are
		// null until then.
		initViews();

		mHm_ReciveData = (HashMap<String, String>) getIntent().getSerializableExtra("result"); // 승인 결과
		mHm_receiptData = (HashMap<String, String>) getIntent()	.getSerializableExtra("receipt_data"); // 보내진 정보

		// Authdate must hold at least 12 characters in yyMMddHHmmss order; shorter input throws
		// StringIndexOutOfBoundsException.
		String strDate = mHm_ReciveData.get("Authdate").trim();

		// Rebuilds the compact stamp as "20yy-MM-dd HH:mm:ss" by slicing fixed two-character pairs
		// and adding the century prefix.
		strDate = "20" + strDate.substring(0, 2) // 연
				+ "-" + strDate.substring(2, 4) // 월
				+ "-" + strDate.substring(4, 6) // 일
				+ " " + strDate.substring(6, 8) // 시
				+ ":" + strDate.substring(8, 10) // 분
				+ ":" + strDate.substring(10, 12); // 초

		mAuthDate = strDate;

		et_Response1.setText(strDate);
		et_Response2.setText(mHm_ReciveData.get("BranchNM"));
		et_Response3.setText(mHm_ReciveData.get("BIZNO"));
		et_Response4.setText(getIntent().getStringExtra("trade_number"));
		et_Response5.setText(mHm_ReciveData.get("CardNo"));
		et_Response6.setText(mHm_ReciveData.get("PayType"));
		et_Response7.setText(mHm_ReciveData.get("AuthNum"));
		// Parsing drops leading zeros before "원" is appended, so "0015000" shows as "15000원";
		// non-numeric or missing text throws NumberFormatException.
		String as = mHm_ReciveData.get("Amount");
		as = (Integer.parseInt(as))+"원";
		et_Response8.setText(as);

		//발행 인식기 ON
		MyApp app = (MyApp) getApplication();
		// A scanner is initialised only if the device name contains the model (case-insensitive)
		// and the configured scanner kind matches it exactly; otherwise nothing is initialised.
		if(app.isUseScanner()){
			
		if(app.getDeviceName().toLowerCase().contains("xpda")){
			if(app.getScannerKind().equals("XPDA")){
				MyApp.mXPDAScanner.InitObject();
			}
		}else if(app.getDeviceName().toLowerCase().contains("pm500")){
			if(app.getScannerKind().equals("PM500")){
				PM500ScannerUtill.InitObject();
			}
		}else if(app.getDeviceName().toLowerCase().contains("pm90")){
			if(app.getScannerKind().equals("PM90")){
				PM90ScannerUtill.InitObject();
			}
		}
		
		}
	}

	/**
	 * Routes the print and close buttons by view id; other ids do nothing.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.approval_result_print:
			printReciptOnBluetooth();
			break;
		case R.id.approval_result_close:
			finish();
		}
	}

	private void printReciptOnBluetooth() {
		
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			bluetoothAdapter.getName();
		}

		if (bluetoothAdapter == null) {
			MJToast.Show(getApplicationContext(), "블루투스를 사용할 수 없습니다.");

		} else {
			// When Bluetooth is off, this branch only asks the system to turn it on and does not
			// print.
			if (!bluetoothAdapter.isEnabled()) {

				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

				} else {
				printReceipt();
			}
		}
	}


	private void printReceipt() {
		// Printing starts only on "예"; "아니오" has no listener, so it just dismisses the dialog.
		new AlertDialog.Builder(this)
				.setTitle("알림")
				.setMessage("영수증을 출력 하시겠습니까?")
				.setPositiveButton("예",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

                                Receipt receipt = new Receipt(KscicCancelResultAct.this);
                                    // Boolean.valueOf yields true for "reissue" only when it reads
                                    // "true" in any case. The sum goes through Integer.valueOf and
                                    // then comma formatting, so "15000" prints as "15,000".
                                    // taxMode must be integer text or the call throws before
                                    // anything prints.
                                    receipt.setReceiptItem(mHm_receiptData.get("tradeType"),                            //거래 구분 (P),
                                            Boolean.valueOf(mHm_receiptData.get("reissue")),                    //인쇄 형태
                                            mHm_receiptData.get("tradeNumber"),                                 //거래 번호
                                            mHm_receiptData.get("licenseeName"),                                //가맹점 이름
                                            mHm_receiptData.get("licenseeNumber"),                              //가맹점 사업자 번호
                                            mHm_receiptData.get("licenseeOwner"),                               //가맹점 대표자 명
                                            mHm_receiptData.get("licenseeAddress"),                             //가맹점 주소
                                            mHm_receiptData.get("licenseePhone"),                               //가맹점 전화번호
                                            mHm_receiptData.get("cardName"),                                    //발행사 명
                                            mHm_receiptData.get("cardNumber"),                                  //카드 번호
                                            mHm_receiptData.get("installment"),                                 //할부
                                            mHm_receiptData.get("authNumber"),                                  //승인번호
                                            mHm_receiptData.get("authDate"),                                    //승인 날짜
                                            mHm_receiptData.get("compName"),                                    //단말기 명
                                            makeStringComma(String.valueOf(Integer.valueOf(mHm_receiptData.get("sum")))),            //총액
                                            mHm_receiptData.get("franchiseNum"),                                //가맹점 일련 번호
                                            Integer.valueOf(mHm_receiptData.get("taxMode")));                   //표준, 영세율, 면세

                                    receipt.print();

							}


                        }).setNegativeButton("아니오", null).show();
	}




	/**
	 * Removes any existing commas before regrouping, so "1,234567" becomes "1234567" and then
	 * "1,234,567". An empty result returns "", and other non-digits throw NumberFormatException.
	 */
	private String makeStringComma(String str) {
		str = str.replaceAll(",", "");
		if (str.length() == 0)
			return "";
		long value = Long.parseLong(str);
		DecimalFormat format = new DecimalFormat("###,###");
		return format.format(value);
	}

	private void initViews() {

		mPayType = getIntent().getStringExtra("pay_type");

		LinearLayout ll = (LinearLayout) findViewById(R.id.kscic_cancel_result);
		// A missing pay_type throws NullPointerException here. "cash" selects the cash-receipt
		// cancel background and any other value selects the card background. The cancel button is
		// hidden in every case.
		if (mPayType.equals("cash")) {
			ll.setBackgroundResource(R.drawable.bk_title_cash_receipt_cancel);
			findViewById(R.id.approval_result_cancel).setVisibility(View.GONE);
		} else {
			ll.setBackgroundResource(R.drawable.bk_title_card_withdrawal);
			findViewById(R.id.approval_result_cancel).setVisibility(View.GONE);
		}
		findViewById(R.id.approval_result_cancel).setVisibility(View.GONE);
		et_Response1 = (TextView) findViewById(R.id.approval_result_auth_date);
		et_Response2 = (TextView) findViewById(R.id.approval_result_licensee_name);
		et_Response3 = (TextView) findViewById(R.id.approval_result_licensee_number);
		et_Response4 = (TextView) findViewById(R.id.approval_result_trade_number);
		et_Response5 = (TextView) findViewById(R.id.approval_result_card_number);
		et_Response6 = (TextView) findViewById(R.id.approval_result_installment);
		et_Response7 = (TextView) findViewById(R.id.approval_result_auth_number);
		et_Response8 = (TextView) findViewById(R.id.approval_result_sum);

	}
}
