/*
 * Card payment menu: three buttons open the payment, cash receipt and approval list screens, and
 * the payment and cash receipt targets are chosen from the card_device_kind preference read once
 * in onCreate. Before most payment screens the Bx values held on MyApp are reset, and each payment
 * screen is started for a result whose request code tells onActivityResult which device path
 * returned. onCreate also initialises a scanner when MyApp reports one in use and the device name
 * matches the configured scanner kind.
 */
package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SActivity;
import co.briberix.jego3s.card.pm500.PM500CardPaymentActivity;
import co.briberix.jego3s.card.xpda.XPDACashCardAct;

public class CardMainAct extends Jego3SActivity {
	private SharedPreferences m_sharedPref;
	private String m_deviceKind;
	private MyApp myapp;
	
	private final int CARD_DEVICE_KIND_R215 = 0;
	private final int CARD_DEVICE_KIND_KSR03 = 1;
	private final int CARD_DEVICE_KIND_XPDA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_main);

		m_sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Read only here, so a kind changed elsewhere takes effect the next time this activity is
		// created; "none" when unset, which sends payments and cash receipts to the Bixolon
		// screens.
		m_deviceKind = m_sharedPref.getString("card_device_kind", "none");
		
		myapp = (MyApp)getApplication();

		// activity 초기화
		initActivity();

		MyApp app = (MyApp) getApplication();
		if(app.isUseScanner()){
			try {
				// Fills in the device name when it is empty so the contains checks have text to
				// match; any exception during set-up is swallowed and the menu still opens.
				if (TextUtils.isEmpty(app.getDeviceName())) {
					app.setDeviceName();
				}
				
				if(app.getDeviceName().toLowerCase().contains("xpda")){
					if(app.getScannerKind().equals("XPDA")){
						MyApp.mXPDAScanner.InitObject();
					}
				}
				else if(app.getDeviceName().toLowerCase().contains("pm500")){
					if(app.getScannerKind().equals("PM500")){
						PM500ScannerUtill.InitObject();
					}
				}
				else if (app.getDeviceName().toLowerCase().contains("pm90")) {
					if (app.getScannerKind().equals("PM90")) {
						PM90ScannerUtill.InitObject();
					}
				}
			} catch (Exception e) {
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Back leaves at once, with no confirmation and no result set.
		finish();
	}

	/**
	 * activity 기본 초기화
	 */
	private void initActivity() {
		ImageButton paymentButton = (ImageButton) findViewById(R.id.main_button_payment);
		ImageButton cashReceiptButton = (ImageButton) findViewById(R.id.main_button_cash_receipt_issue);
		ImageButton listButton = (ImageButton) findViewById(R.id.main_button_list);

		paymentButton.setOnClickListener(paymentClick);
		cashReceiptButton.setOnClickListener(cashReceiptIssueClick);
		listButton.setOnClickListener(listClick);
	}

	/**
	 * #1 뒤로 버튼 클릭
	 */
	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CardMainAct.this);
			builder.setTitle("알림")
					.setMessage("결제시스템을 종료하고 이전으로 돌아하시겠습니까?")
					.setPositiveButton("예",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									CardMainAct.this.finish();
								}
							}).setNegativeButton("아니오", null).show();
		}
	};

	/**
	 * #2 신용카드 결제 버튼 클릭
	 */
	private View.OnClickListener paymentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			SetActName("Setting");

			// Branches are tried in order and the first match wins; any kind left unmatched,
			// "none" included, falls to BixolonCardPaymentAct. Request codes are 1 here, 2 for
			// xpda, and 0 for pm500 and the fallback.
			if (m_deviceKind.equals("ksnet_btic0")) {
				Intent intent = new Intent(CardMainAct.this, KscicCardPaymentAct.class);
				intent.putExtra("process_state", 22);
				startActivityForResult(intent, 1);
			}
			else if (m_deviceKind.contains("xpda")) {
				// Bx 파라미터 초기화
				myapp.setBxBizmode("");
				// Every Bx value on MyApp is set to an empty string before the screen starts; the
				// ksnet_btic0 branch leaves them as they are.
				myapp.setBxDealDate("");
				myapp.setBxDeallistNo("");
				myapp.setBxCcode("");
				myapp.setBxType("");
				myapp.setBxSubCode("");
				myapp.setBxSubMemo("");
				myapp.setBxAmount("");
				myapp.setBxDc("");
				myapp.setBxSavePoint("");
				myapp.setBxUsePoint("");
				myapp.setBxBigo("");
				
				Intent intent = new Intent(CardMainAct.this, XPDACardPaymentAct.class);
				intent.putExtra("process_state", 22);
				// Request code 2 is the only one onActivityResult acts on.
				startActivityForResult(intent, 2);
			}
			else if (m_deviceKind.toLowerCase().contains("pm500")) {
				// Bx 파라미터 초기화
				myapp.setBxBizmode("");
				myapp.setBxDealDate("");
				myapp.setBxDeallistNo("");
				myapp.setBxCcode("");
				myapp.setBxType("");
				myapp.setBxSubCode("");
				myapp.setBxSubMemo("");
				myapp.setBxAmount("");
				myapp.setBxDc("");
				myapp.setBxSavePoint("");
				myapp.setBxUsePoint("");
				myapp.setBxBigo("");
				
				Intent intent = new Intent(CardMainAct.this, PM500CardPaymentActivity.class);
				intent.putExtra("process_state", 22);
				// Shares request code 0 with the fallback branch, so onActivityResult cannot tell
				// the two apart.
				startActivityForResult(intent, 0);
			}
			else {
				// Bx 파라미터 초기화
				myapp.setBxBizmode("");
				myapp.setBxDealDate("");
				myapp.setBxDeallistNo("");
				myapp.setBxCcode("");
				myapp.setBxType("");
				myapp.setBxSubCode("");
				myapp.setBxSubMemo("");
				myapp.setBxAmount("");
				myapp.setBxDc("");
				myapp.setBxSavePoint("");
				myapp.setBxUsePoint("");
				myapp.setBxBigo("");
				
				Intent intent = new Intent(CardMainAct.this, BixolonCardPaymentAct.class);
				intent.putExtra("process_state", 22);
				startActivityForResult(intent, 0);
			}
		}
	};

	/**
	 * #3 현금영수증발급 버튼 클릭
	 */
	private View.OnClickListener cashReceiptIssueClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			if (m_deviceKind.toLowerCase().contains("xpda")) {				
				intent = new Intent(CardMainAct.this, XPDACashCardAct.class);
				// Cash receipt screens are started without a result, so onActivityResult is not
				// called when they return.
				startActivity(intent);
			}
			else {
				if (m_deviceKind.equals("ksnet_btic0")) {
					intent = new Intent(CardMainAct.this, KscicCashCardAct.class);
				}
				else {
					intent = new Intent(CardMainAct.this, BixolonCashCardAct.class);
				}
				startActivity(intent);
			}
		}
	};

	/**
	 * #4 목록 버튼 클릭
	 */
	private View.OnClickListener listClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CardMainAct.this, ApprovalListAct.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After an xpda payment returns, the uKey is deleted only when MyApp.xpdaCardPaymentState
		// is 1; resultCode and data are not examined.
		if (requestCode == 2 && MyApp.xpdaCardPaymentState == 1) {
			myapp.DeleteuKeyForXPDA();
		}
	}
}
