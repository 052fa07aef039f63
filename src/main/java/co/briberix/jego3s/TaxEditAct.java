/*
 * Issues or reprints tax invoices for one sale or purchase document. The screen loads the
 * document's lines from the server and groups the lines that have no invoice yet into invoice
 * rows: one row per tax type in summary mode, one per line in detail mode. It shows these rows in
 * a list. Every issue first writes internal tax master and detail rows and links the sale lines to
 * them. The e-mail path then adds a bill_publish record. The electronic path runs a login activity
 * and a certificate and service-window check, then posts a SOAP document and records point use.
 * AsyncTasks share mTaxList, mErrMsg, mToday and mServerTime with the activity.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.adt.TaxEditAdt;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblTax;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The activity holds the invoice state that every inner task reads and writes. Each task clears
 * mErrMsg in onPreExecute, fills it on the background thread and shows it in onPostExecute, so
 * only one task should run at a time.
 */
public class TaxEditAct extends Jego3SAppCompatActivity {

	private MyApp mMyApp;
	
	/**
	 * Rows of the one sale or purchase document, filled by TaskSelectSaleList. A row with an empty
	 * taxlistno has not been invoiced yet; a non-empty one points to an existing tax master.
	 */
	private ArrayList<SaleEditMainItem> mSaleList;
	/**
	 * Backing list of mTaxEditAdt, cleared and refilled in place by totalTaxData. TaskIssueTax
	 * later writes code, etaxpubcode and etaxsrvcno into these same row objects.
	 */
	private ArrayList<TblTax> mTaxList;
	
	/**
	 * 0 selects the buy_* tables and any other value selects the sale_* tables. The value is also
	 * copied into each TblTax.part.
	 */
	private int mBizMode;
	private String mTableName_Mast;
	private String mTableName_Det;
	private String mTableName_TaxMast;
	private String mTableName_TaxDet;
	private String mDealDate;
	private String mDealListNo;
	private TblCust mTblCust;
	private int mScode;
	/**
	 * Master id that the sale query filters on, so only one document's lines are ever loaded. It
	 * defaults to -1 when the intent has no midx.
	 */
	private int mMidx = -1;
	private boolean mUseBowlFlag;
	/**
	 * Server date as yyyy-MM-dd, first taken from the sale query and later replaced by
	 * getPointInfo. It is cut by substring for the e-mail year, month and day fields and for the
	 * tax list number.
	 */
	private String mToday;
	
	private ListView mLvTax;
	private TaxEditAdt mTaxEditAdt;
	
	private RadioGroup mRgrpPrintType;
	private RadioGroup mRgrpTotalType;
	private RadioGroup mRgrpTaxType;
	private TextView mTxtDate;
	private TextView mTxtCust;
	private TextView mTxtOffice;
	private TextView mTxtCharge;
	
	private SharedPreferences mSharedPrefs;
	private ProgressDialog mProgressDialog;

	/**
	 * Dialog ids. 0, 1 and 2 equal ISSUE_TAX, ISSUE_TAX_EMAIL and ISSUE_ETAX, which matters
	 * because the dialog callbacks pass the DLG_ value into TaskIssueTax and that task switches on
	 * the ISSUE_ constants.
	 */
	private final int DLG_TAX       = 0;
	private final int DLG_TAX_EMAIL = 1;
	private final int DLG_ETAX      = 2;
	private final int DLG_DEL       = 3;

	/**
	 * Issue kinds that issueTax and TaskIssueTax switch on. Their numbers must stay equal to the
	 * matching DLG_ ids.
	 */
	private final int ISSUE_TAX       = 0;
	private final int ISSUE_TAX_EMAIL = 1;
	private final int ISSUE_ETAX      = 2;

	/**
	 * use_type codes for cash_use rows. The electronic issue path passes MJCASH_USE_TYPE_ETAX to
	 * updatePoint.
	 */
	private final int MJCASH_USE_TYPE_ETAX              = 1;
	private final int MJCASH_USE_TYPE_EMAIL_DOC         = 2;
	private final int MJCASH_USE_TYPE_SMS_CHARGE        = 3;
	private final int MJCASH_USE_TYPE_EMAIL_PAY         = 4;
	private final int MJCASH_USE_TYPE_EMAIL_TAX         = 5;
	
	//전자세금계산서 로그인 정보
	private String mEtaxID;
	private String mEtaxPW;
	/**
	 * Sent in the PassWord element of the command request built by openNetCommand.
	 */
	private String mCertifiNo;
	/**
	 * Business number returned by the login activity. openNetCommand strips its dashes, while
	 * getCreateSummitID embeds it unchanged.
	 */
	private String mSaUpNo;
	private String mCertifiDate;
	/**
	 * Points charged per issued electronic document. getPointInfo multiplies this by the number of
	 * documents in one submission.
	 */
	private double mEtaxFee;
	private double mEtaxSms;
	private double mBizID;
	private double mEbillVersion;
	
	private String mMyDeviceName;				// 내 스마트폰 IMEI
	private String mMyMAC;						// 내 스마트폰 MAC주소
	
	/**
	 * Holds two formats, depending on the last writer: getServiceStop stores yyyy-MM-dd HH:mm:ss
	 * and getPointInfo stores yyyyMMddHHmmss. getEtaxpubcode and the XML IssueDateTime rely on the
	 * second format, so getPointInfo must run before them.
	 */
	private String mServerTime;
	/**
	 * Error or warning text shared by all tasks. A non-empty value on a successful result is a
	 * warning that onPostExecute appends to the message.
	 */
	private String mErrMsg;
	
	/**
	 * Request code for the electronic invoice login activity, matched in onActivityResult.
	 */
	private final int ACT_ETAX_LOGIN = 0;
	
	private final int ETAX_VERSION = 1;
	/**
	 * The publication sequence kept in preferences counts 1..99 and wraps back to 1 once it
	 * reaches 100.
	 */
	private final int ETAX_MAX_PUBCODE_SEQ = 99;
	/**
	 * Marks the current point balance as not yet read, so isVaildPoint can tell a failed lookup
	 * apart from a real balance.
	 */
	private final double ETAX_INIT_POINT = -999999;
	/**
	 * Base address that service names are appended to. The posts pass it through
	 * WebUtil.returnRealAddress, while the SOAP header's wsa:To element uses it unchanged.
	 */
	private final String ENDPOINT_URL = "http://203.0.113.10:7000/axis2/services/";

	private String mScannerKind = "";
	private SharedPreferences mSharePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tax_edit);

		// initVariable must run before initView, because initView prints mDealDate, mTblCust and
		// the office and employee from mMyApp.
		initVariable();
		initView();

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mScannerKind = mSharePref.getString("scaner_kind","none");

		// A scanner is initialised only when the device name and the configured scanner kind
		// agree, for example a pm500 device with scanner kind PM500. Any other combination skips
		// initialisation.
		if (mMyApp.isUseScanner()) {
			if (mMyApp.getDeviceName().toLowerCase().contains("xpda")) {
				if (mMyApp.getScannerKind().equals("XPDA")) {
					MyApp.mXPDAScanner.InitObject();
				}
			} else if (mMyApp.getDeviceName().toLowerCase().contains("pm500")) {
				if (mMyApp.getScannerKind().equals("PM500")) {
					PM500ScannerUtill.InitObject();
				}
			} else if (mMyApp.getDeviceName().toLowerCase().contains("pm90")) {
				if (mMyApp.getScannerKind().equals("PM90")) {
					PM90ScannerUtill.InitObject();
				}
			}
		}

		// start workers
		new TaskSelectSaleList().execute();
	}

	/**
	 * Reads the intent extras and picks the table set. The tblcust parcelable is required, because
	 * initView and the sale query dereference mTblCust without a null check.
	 */
	private void initVariable() {
		mMyApp = (MyApp)getApplication();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		Intent intent = getIntent();
		
		//매출 : 1, 매입 : 0
		mBizMode = intent.getIntExtra("bizmode", 1);
		// Master/detail and tax master/detail table names are chosen once here. Every SQL
		// statement below builds on them, so the same code serves both sales and purchases.
		if (mBizMode == 0) {
			mTableName_Mast = "buy_m";
			mTableName_Det = "buy_d";
			mTableName_TaxMast = "buy_tax_m";
			mTableName_TaxDet = "buy_tax_d";
		} else {
			mTableName_Mast = "sale_m";
			mTableName_Det = "sale_d";
			mTableName_TaxMast = "sale_tax_m";
			mTableName_TaxDet = "sale_tax_d";
		}
		
		mDealDate = intent.getStringExtra("dealdate");
		mTblCust = intent.getExtras().getParcelable("tblcust");
		mScode 	= intent.getIntExtra("scode", 1);
		mMidx   = intent.getIntExtra("midx", -1);
		
		mSaleList = new ArrayList<SaleEditMainItem>();
		mTaxList = new ArrayList<TblTax>();
		
		// get my device name
		try {
			// getDeviceId can throw, for example when the phone permission is missing. The catch
			// then falls back to the other identifiers in the order the comment above gives.
			TelephonyManager tman = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			mMyDeviceName = tman.getDeviceId();
		} catch (Exception e) {
			mMyDeviceName = "";
			// IMEI를 가져올 수 없으면 ADID, WIFI MAC, UUID 순으로 사용
			if (TextUtils.isEmpty(mMyApp.mAdId)) {
				if (TextUtils.isEmpty(mMyApp.getWifiMac())) {
					mMyDeviceName = mMyApp.getDeviceUuID();
				} else {
					mMyDeviceName = mMyApp.getWifiMac();
				}
			} else {
				mMyDeviceName = mMyApp.getAdid();
			}
		}
		// An empty MAC is sent as PC_MAC in insertMJData.
		mMyMAC = "";
	}

	private void initView() {
		setTitle("세금계산서 발행");
		mProgressDialog = ViewUtil.getProgDialog(this);

		mTxtDate = (TextView)findViewById(R.id.txt_date);
		mTxtDate.setText(mDealDate);
		mTxtCust = (TextView)findViewById(R.id.txt_cust);
		mTxtCust.setText("(" + mTblCust.code + ") " + mTblCust.compalias);
		mTxtOffice = (TextView)findViewById(R.id.txt_office);
		mTxtOffice.setText("(" + mMyApp.getOfcCode() + ") " + mMyApp.getOfcName());
		mTxtCharge = (TextView)findViewById(R.id.txt_charge);
		mTxtCharge.setText("(" + mMyApp.getEmpCode() + ") " + mMyApp.getEmpName());

		//출력옵션
		mRgrpPrintType = (RadioGroup)findViewById(R.id.rgrp_print_type);
		//합계 / 상세옵션
		mRgrpTotalType = (RadioGroup)findViewById(R.id.rgrp_total_type);
		//과세구분
		mRgrpTaxType = (RadioGroup)findViewById(R.id.rgrp_tax_type);
		
		// The adapter is given mTaxList itself. Later code only clears or adds to that list and
		// calls notifyDataSetChanged, and never replaces the reference.
		mTaxEditAdt = new TaxEditAdt(this, R.layout.tax_edit_row, mTaxList, mMyApp);
		mLvTax = (ListView)findViewById(R.id.lv_main);
		mLvTax.setAdapter(mTaxEditAdt);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results return early. The failure message below therefore appears only when
		// the login comes back with another code or with no data.
		if (resultCode == RESULT_CANCELED)	return ;

		switch (requestCode) {
			case ACT_ETAX_LOGIN        : if (resultCode == RESULT_OK && data != null) {
				// Login results are kept in fields, because TaskCertifiDate and TaskIssueTax read
				// them later on background threads.
				mEtaxID         = data.getStringExtra("etax_id");
				mEtaxPW         = data.getStringExtra("etax_pw");
				mCertifiNo      = data.getStringExtra("etax_certifino");
				mSaUpNo         = data.getStringExtra("etax_saupno");
				mBizID          = data.getDoubleExtra("etax_bizid", 0);
				mEbillVersion   = data.getDoubleExtra("ebill_version", 0);
				mEtaxFee        = data.getDoubleExtra("etax_fee", 0);
				mEtaxSms        = data.getDoubleExtra("etax_sms", 0);

				//인증서 만료일자 확인
				new TaskCertifiDate().execute();
			}else{
				ViewUtil.msgBox(this, "전자 세금계산서 로그인에 실패하였습니다.");
			}
				break;
		}
	}

	/**
	 * Issue buttons go through issueTax validation. Every radio change rebuilds the invoice list
	 * with totalTaxData, since print, total and tax-type choices all change which rows appear.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_tax       :	issueTax(ISSUE_TAX);        break;
			case R.id.btn_etax      :	issueTax(ISSUE_ETAX);       break;

			case R.id.rbtn_tax      :
			case R.id.rbtn_tax_all  :
			case R.id.rbtn_tax_free :
			case R.id.rbtn_tax_zero :
			case R.id.rbtn_print    :
			case R.id.rbtn_reprint  :   totalTaxData();             break;

			case R.id.rbtn_total    :
			case R.id.rbtn_detail   :
				totalTaxData();
				break;
			case R.id.btn_tax_del   :	delTax();                   break;

			case R.id.btn_tax_email : 	issueTax(ISSUE_TAX_EMAIL);  break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;

		switch (id) {
			case DLG_TAX :
				alert = new AlertDialog.Builder(this)
						.setTitle("알림")
						.setMessage("세금계산서 내부 발행을 하시겠습니까?")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// DLG_TAX (0) arrives in TaskIssueTax as mTaskIndex and matches
								// ISSUE_TAX there.
								new TaskIssueTax().execute(DLG_TAX);
							}
						})
						.setNegativeButton("아니오", 
								null)
						.create();
				break;

			case DLG_ETAX :
				alert = new AlertDialog.Builder(this)
						.setTitle("알림")
						.setMessage("전자 세금계산서를 발행 하시겠습니까?")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new TaskIssueTax().execute(DLG_ETAX);
							}
						})
						.setNegativeButton("아니오", 
								null)
						.create();
				break;

			case DLG_TAX_EMAIL :
				alert = new AlertDialog.Builder(this)
						.setTitle("알림")
						.setMessage("세금계산서 이메일을 발행 하시겠습니까?")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new TaskIssueTax().execute(DLG_TAX_EMAIL);
							}
						})
						.setNegativeButton("아니오", 
								null)
						.create();
				break;

			case DLG_DEL :
				alert = new AlertDialog.Builder(this)
						.setTitle("알림")
						.setMessage("현재 발행된 세금계산서 내역을 삭제 하시겠습니까?")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// TaskDelTax deletes the invoices of the rows currently listed,
								// whose code fields hold tax master ids.
								new TaskDelTax().execute();
							}
						})
						.setNegativeButton("아니오", 
								null)
						.create();
				break;
		}

		return alert;
	}

	/**
	 * Issue mode shows the issue buttons and enables the summary and detail choice. Reprint mode
	 * shows only delete and locks that choice, because reloaded invoices are shown as stored. The
	 * permission checks run afterwards and can disable buttons that were just made visible.
	 */
	private void setVisibilities(boolean isIssue) {
		Button btnTax = (Button)findViewById(R.id.btn_tax);
		Button btnTaxEmail = (Button)findViewById(R.id.btn_tax_email);
		Button btnEtax = (Button)findViewById(R.id.btn_etax);
		Button btnTaxDel = (Button)findViewById(R.id.btn_tax_del);
		RadioButton rbtnTotal = (RadioButton)findViewById(R.id.rbtn_total);
		RadioButton rbtnDetail = (RadioButton)findViewById(R.id.rbtn_detail);

		if (isIssue) {
			btnTax.setVisibility(View.VISIBLE);
			btnEtax.setVisibility(View.VISIBLE);
			btnTaxDel.setVisibility(View.GONE);
			rbtnTotal.setEnabled(true);
			rbtnDetail.setEnabled(true);
		} else {
			btnTax.setVisibility(View.GONE);
			btnEtax.setVisibility(View.GONE);
			btnTaxDel.setVisibility(View.VISIBLE);
			rbtnTotal.setEnabled(false);
			rbtnDetail.setEnabled(false);
		}

		//발행 권한
		if (!mMyApp.newAuthz.GetValue("SaleTaxManageUC", 1)) {
			btnTax.setEnabled(false);
			btnEtax.setEnabled(false);
		}
		
		//삭제 권한
		if (!mMyApp.newAuthz.GetValue("SaleTaxManageUC", 3)) {
			btnTaxDel.setEnabled(false);
		}
	}

	/**
	 * Rebuilds mTaxList from the radio choices. The list is cleared first, so an early return
	 * leaves it empty. In reprint mode it is filled later, by TaskSelectTaxData on completion.
	 */
	private void totalTaxData() {
		mTaxList.clear();
		mTaxEditAdt.notifyDataSetChanged();

		// Index of the checked child within the group. Index 0 is issue mode and anything else is
		// reprint.
		int printTypeIndex = mRgrpPrintType.indexOfChild(findViewById(mRgrpPrintType.getCheckedRadioButtonId()));
		setVisibilities(printTypeIndex == 0);	//발행(기본)

		if (printTypeIndex == 0) {	//발행
			if (!isTaxListNo(false)) {
				MJToast.Show(getApplicationContext(), "발행 대기건이 존재하지 않습니다.");
				return;
			}

			int totalTypeIndex = mRgrpTotalType.indexOfChild(findViewById(mRgrpTotalType.getCheckedRadioButtonId()));
			if (totalTypeIndex == 0) {
				totalTaxDataSum();
			} else {
				totalTaxDataDetail();
			}
		} else {	//재출력
			if (!isTaxListNo(true)) {
				MJToast.Show(getApplicationContext(), "발행건이 존재하지 않습니다.");
				mTaxEditAdt.notifyDataSetChanged();
				return;
			}

			String midxTax = "";
			String midxTaxFree = "";
			String midxTaxZero = "";
			int taxTypeIndex = mRgrpTaxType.indexOfChild(findViewById(mRgrpTaxType.getCheckedRadioButtonId()));
			// Reprint collects one invoice number per tax type; when several lines of a type carry
			// numbers, the last line wins. Radio index 1 maps to tax_type 1, index 2 to tax_type 0
			// and index 3 to tax_type 2, while index 0 takes all three.
			for (int i = 0; i < mSaleList.size(); i++) {
				SaleEditMainItem sei = mSaleList.get(i);
				switch (taxTypeIndex) {
					case 0 : 
						if (sei.tax_type == 0) {			//전체
							midxTaxFree = sei.taxlistno;
						} else if (sei.tax_type == 1) {
							midxTax = sei.taxlistno;
						} else if (sei.tax_type == 2) {
							midxTaxZero  = sei.taxlistno;
						}
						break;
						
					case 1 :
						if (sei.tax_type == 1) {				//과세
							midxTax = sei.taxlistno;
						}
						break;
						
					case 2 :
						if (sei.tax_type == 0) {				//면세
							midxTaxFree = sei.taxlistno;
						}
						break;
						
					case 3 :
						if (sei.tax_type == 2) {				//영세
							midxTaxZero = sei.taxlistno;
						}
						break;
				}
			}
			new TaskSelectTaxData().execute(midxTax, midxTaxFree, midxTaxZero);
		}//end of if(printTypeIndex)...
	}

	/**
	 * With isExist false, this is true when at least one line still lacks an invoice number; with
	 * isExist true, when at least one line has one. For example, lines with numbers "", "12" give
	 * true for both. An empty mSaleList gives false for both.
	 */
	private boolean isTaxListNo(boolean isExist) {
		int cNotExist = 0;
		int cExist = 0;
		boolean isOK = true;
		
		for (int i = 0; i < mSaleList.size(); i++) {
			SaleEditMainItem sei = mSaleList.get(i);
			if (!isExist) {
				if (TextUtils.isEmpty(sei.taxlistno)) {
					cNotExist++;
				}
			}
			
			if (isExist) {
				if (!TextUtils.isEmpty(sei.taxlistno)) {
					cExist++;
				}
			}
		}
		
		if (!isExist && cNotExist == 0) isOK = false;
		if (isExist && cExist == 0) isOK = false;

		return isOK;
	}

	//합계
	private void totalTaxDataSum() {
		// Summary mode: one accumulator per tax type (exempt 0, taxable 1, zero-rated 2) sums
		// amount, tax and total over the uninvoiced lines that pass the tax-type filter. Only
		// types that received at least one line are added.
		int taxTypeIndex = mRgrpTaxType.indexOfChild(findViewById(mRgrpTaxType.getCheckedRadioButtonId()));

		TblTax tTaxFree = new TblTax();
		tTaxFree.ocode = mMyApp.getOfcCode();
		tTaxFree.part = mBizMode;
		tTaxFree.immd = 0;		//일반
		tTaxFree.taxtype = 0;	//면세
		// Integer.valueOf throws NumberFormatException if the stored tax_charge_type is not
		// numeric. The default "0" parses to 0.
		tTaxFree.recved = Integer.valueOf(mSharedPrefs.getString("tax_charge_type","0"));	//세금계산서 청구분 선택값 가져오기(0:현금, 1:청구)
		tTaxFree.iscard = 0;
		tTaxFree.unit = "";
		tTaxFree.qnt = 0.0;
		tTaxFree.price = 0.0;

		TblTax tTax = new TblTax();
		tTax.ocode = mMyApp.getOfcCode();
		tTax.part = mBizMode;
		tTax.immd = 0;			//일반
		tTax.taxtype = 1;		//과세
		tTax.recved = Integer.valueOf(mSharedPrefs.getString("tax_charge_type","0"));	//세금계산서 청구분 선택값 가져오기(0:현금, 1:청구)
		tTax.iscard = 0;
		tTax.unit = "";
		tTax.qnt = 0.0;
		tTax.price = 0.0;

		TblTax tTaxZero = new TblTax();
		tTaxZero.ocode = mMyApp.getOfcCode();
		tTaxZero.part = mBizMode;
		tTaxZero.immd = 0;		//일반
		tTaxZero.taxtype = 2;	//영세
		tTaxZero.recved = Integer.valueOf(mSharedPrefs.getString("tax_charge_type","0"));	//세금계산서 청구분 선택값 가져오기(0:현금, 1:청구)
		tTaxZero.iscard = 0;
		tTaxZero.unit = "";
		tTaxZero.qnt = 0.0;
		tTaxZero.price = 0.0;
		
		SaleEditMainItem sei;
		String pname;

		//과세
		int cTax = 0;
		//면세
		int cFree = 0;
		//영세
		int cZero = 0;
		// Lines that already have an invoice number are skipped, so issuing twice never sums the
		// same line again.
		for (int i = 0; i < mSaleList.size(); i++) {
			sei = mSaleList.get(i);
			if (!TextUtils.isEmpty(sei.taxlistno)) {
				continue;
			}

			if (taxTypeIndex == 1 && sei.tax_type != 1) {
				continue;
			}
			if (taxTypeIndex == 2 && sei.tax_type != 0) {
				continue;
			}
			if (taxTypeIndex == 3 && sei.tax_type != 2) {
				continue;
			}

			// The first line of each type supplies the item name and the sale code. updateSale
			// later uses that code as the sale master id for the whole type.
			if (sei.tax_type == 0) {		//면세
				if (cFree == 0) {
					tTaxFree.pname = sei.getJoinPNameNorm();
					tTaxFree.saleCode = sei.code;
					tTaxFree.taxtype = sei.tax_type;
				}

				tTaxFree.amount += sei.amt;
				tTaxFree.tax += sei.tax;
				tTaxFree.total += sei.total;

				cFree++;
			} else if (sei.tax_type == 1) {		//과세
				if (cTax == 0) {
					tTax.pname = sei.getJoinPNameNorm();
					tTax.saleCode = sei.code;
					tTax.taxtype = sei.tax_type;
				}

				tTax.amount += sei.amt;
				tTax.tax += sei.tax;
				tTax.total += sei.total;

				cTax++;
			} else if (sei.tax_type == 2) {		//영세
				if (cZero == 0) {
					tTaxZero.pname = sei.getJoinPNameNorm();
					tTaxZero.saleCode = sei.code;
					tTaxZero.taxtype = sei.tax_type;
				}

				tTaxZero.amount += sei.amt;
				tTaxZero.tax += sei.tax;
				tTaxZero.total += sei.total;
				
				cZero++;
			}
		}//end of for(int i=0...

		// Names of later lines are not kept. Three exempt lines whose first name is A become "A외
		// 2건", meaning A plus 2 more.
		if (cFree > 1) {
			pname = tTaxFree.pname;
			tTaxFree.pname = pname + "외 " + (cFree - 1) + "건";
		}

		if (cTax > 1) {
			pname = tTax.pname;
			tTax.pname = pname + "외 " + (cTax - 1) + "건";
		}

		if (cZero > 1) {
			pname = tTaxZero.pname;
			tTaxZero.pname = pname + "외 " + (cZero - 1) + "건";
		}

		// Rows are added in the order taxable, exempt, zero-rated. TaskIssueTax writes masters per
		// type regardless of this order.
		switch (taxTypeIndex) {
			case 0 :
				if (cTax > 0) {
					mTaxList.add(tTax);
				}
				if (cFree > 0) {
					mTaxList.add(tTaxFree);
				}
				if (cZero > 0) {
					mTaxList.add(tTaxZero);
				}
				break;

			case 1 :
				if (cTax > 0) {
					mTaxList.add(tTax);
				}
				break;

			case 2 :
				if (cFree > 0) {
					mTaxList.add(tTaxFree);
				}
				break;

			case 3 :
				if (cZero > 0) {
					mTaxList.add(tTaxZero);
				}
				break;
		}

		mTaxEditAdt.notifyDataSetChanged();
	}//end of totalTaxDataSum()...

	private void totalTaxDataDetail() {
		SaleEditMainItem sei;
		TblTax tb;
		// Detail mode: one TblTax per uninvoiced line, with that line's quantity, price and unit.
		// saleCode and saleSeq let updateSale link exactly that line.
		int taxTypeIndex = mRgrpTaxType.indexOfChild(findViewById(mRgrpTaxType.getCheckedRadioButtonId()));

		for (int i = 0; i < mSaleList.size(); i++) {
			sei = mSaleList.get(i);
			if (!TextUtils.isEmpty(sei.taxlistno)) {
				continue;
			}

			if (taxTypeIndex == 1 && sei.tax_type != 1) {
				continue;
			}
			if (taxTypeIndex == 2 && sei.tax_type != 0) {
				continue;
			}
			if (taxTypeIndex == 3 && sei.tax_type != 2) {
				continue;
			}

			tb = new TblTax();
			tb.ocode = mMyApp.getOfcCode();
			tb.part = mBizMode;
			tb.immd = 0;
			// taxtype is set to 0 here as a default and replaced with the line's own type further
			// down.
			tb.taxtype = 0;
			tb.recved = Integer.valueOf(mSharedPrefs.getString("tax_charge_type","0"));	//세금계산서 청구분 선택값 가져오기(0:현금, 1:청구)
			tb.iscard = 0;
			tb.unit = sei.unit;
			tb.qnt = sei.qnt;
			tb.price = sei.price;
			tb.pname = sei.getJoinPNameNorm();
			tb.amount = sei.amt;
			tb.tax = sei.tax;
			tb.total = sei.total;
			//품목별 생성을 위해 과세구분값, 내부문서번호, 시퀀스 추가
			tb.taxtype = sei.tax_type;
			tb.saleCode = sei.code;
			tb.saleSeq  = sei.seq;
			
			mTaxList.add(tb);
		}

		mTaxEditAdt.notifyDataSetChanged();
	}//end of totalTaxDataDetail()...

	private boolean delTaxlistTable() {
		// Undoes invoices by the tax master ids in mTaxList row codes. Those ids come from
		// TaskSelectTaxData in reprint mode and from insertTaxlistDetail after an issue. Per type,
		// the last row's code is taken, under the same radio mapping as totalTaxData.
		int taxTypeIndex = mRgrpTaxType.indexOfChild(findViewById(mRgrpTaxType.getCheckedRadioButtonId()));

		TblTax tax;
		String midx = "";
		String midxFree = "";
		String midxZero = "";

		for (int i = 0; i < mTaxList.size(); i++) {
			tax = mTaxList.get(i);
			switch (taxTypeIndex) {
				case 0 :
					if (tax.taxtype == 0) {		//전체
						midxFree = tax.code;
					} else if (tax.taxtype == 1) {
						midx = tax.code;
					} else if (tax.taxtype == 2) {
						midxZero  = tax.code;
					}
					break;
					
				case 1 :
					if (tax.taxtype == 1) {		//과세
						midx = tax.code;
					}
					break;
					
				case 2 :
					if (tax.taxtype == 0) {		//면세
						midxFree = tax.code;
					}
					break;
					
				case 3 :
					if (tax.taxtype == 2) {		//영세
						midxZero = tax.code;
					}
					break;
			}
		}

		String sql;
		if (!TextUtils.isEmpty(midx)) {
			// Sale lines are unlinked first and the master is deleted second. The function stops
			// at the first response that does not start with [ok], so any later types stay in
			// place.
			sql = "UPDATE " + mTableName_Det + " SET taxno = null WHERE taxno = " + midx;
			String rs = WebUtil.getSqlExec(sql);
			if (!rs.startsWith("[ok]"))	return false;

			sql = "DELETE FROM " + mTableName_TaxMast + " WHERE midx = " + midx;
			rs = WebUtil.getSqlExec(sql);
			if (!rs.startsWith("[ok]"))	return false;
		}

		if (!TextUtils.isEmpty(midxFree)) {
			sql = "UPDATE " + mTableName_Det + " SET taxno = null WHERE taxno = " + midxFree;
			String rs = WebUtil.getSqlExec(sql);
			if (!rs.startsWith("[ok]"))	return false;

			sql = "DELETE FROM " + mTableName_TaxMast + " WHERE midx = " + midxFree;
			rs = WebUtil.getSqlExec(sql);
			if (!rs.startsWith("[ok]"))	return false;
		}
		
		if (!TextUtils.isEmpty(midxZero)) {
			sql = "UPDATE " + mTableName_Det + " SET taxno = null WHERE taxno = " + midxZero;
			String rs = WebUtil.getSqlExec(sql);
			if (!rs.startsWith("[ok]"))	return false;

			sql = "DELETE FROM " + mTableName_TaxMast + " WHERE midx = " + midxZero;
			rs = WebUtil.getSqlExec(sql);
			if (!rs.startsWith("[ok]"))	return false;
		}

		return true;
	}//end of delTaxlistTable()...

	private void issueTax(int issueType) {
		// Nothing is shown unless isValidTaxIssue passes. Internal and e-mail issues go straight
		// to a confirmation dialog, while the electronic path first requires a login.
		if (!isValidTaxIssue(issueType))	return ;

		switch (issueType) {
			case ISSUE_TAX :
				showDialog(DLG_TAX);
				break;

			case ISSUE_TAX_EMAIL :
				showDialog(DLG_TAX_EMAIL);
				break;

			case ISSUE_ETAX :
				// mToday is the server date taken from the sale query. A document dated on another
				// day cannot be issued electronically, and the message shows both dates.
				if (!mToday.equals(mDealDate)) {
					ViewUtil.msgBox(this,
							"천s 전자세금계산서 발행은 거래일자와 발행일자가 같을때 가능합니다.\n거래일자 : " + mDealDate + "\n발행일자 : " + mToday);
					break;
				}

				// The login result returns through onActivityResult, which starts TaskCertifiDate.
				// Issuing continues from that task.
				startActivityForResult(new Intent(this, EtaxLoginAct.class), ACT_ETAX_LOGIN);
				break;
		}
	}

	private boolean isValidTaxIssue(int issueType) {
		// An empty list blocks every issue type. Internal issue needs no further checks.
		if (mTaxList.size() == 0) {
			ViewUtil.msgBox(this, "발행할 내역이 없습니다");
			return false;
		}

		if (issueType == ISSUE_TAX_EMAIL || issueType == ISSUE_ETAX) {
			//세금계산서 이메일, 전자세금계산서 발행시 합계 / 상세옵션 선택 구분
			int totalTypeIndex = mRgrpTotalType.indexOfChild(findViewById(mRgrpTotalType.getCheckedRadioButtonId()));
			// The limit matches the four item slots that insertTaxEmailDetail fills in a single
			// bill_publish row. For example, 5 detail rows are rejected, while the same lines
			// issued as a summary become at most three rows.
			if (totalTypeIndex == 1 && mTaxList.size() > 4) {	//상세에서 4건이 넘는다면 발행불가
				ViewUtil.msgBox(this, "상세 발행내역이 4건이 넘습니다.\n4건 이하 또는 집계 방식으로 발행해주십시오.");
				return false;
			}

			if (TextUtils.isEmpty(mTblCust.ceoname)) {
				ViewUtil.msgBox(this, "거래처 대표자가 설정되지 않았습니다.\n설정 후 다시 시도해주십시오.");
				return false;
			}

			if (TextUtils.isEmpty(mTblCust.compsn)) {
				ViewUtil.msgBox(this, "거래처 사업자번호가 설정되지 않았습니다.\n설정 후 다시 시도해주십시오.");
				return false;
			}

			//세금계산서 이메일 발행 예외처리
			if (issueType == ISSUE_TAX_EMAIL && TextUtils.isEmpty(mTblCust.email)) {
				ViewUtil.msgBox(this, "거래처 이메일(e메일계산서)가 설정되지 않았습니다.\n설정 후 다시 시도해주십시오.");
				return false;
			}

			//전자세금계산서 발행 예외처리
			if (issueType == ISSUE_ETAX && TextUtils.isEmpty(mTblCust.taxChargeEmail)) {
				ViewUtil.msgBox(this, "거래처 국세청 담당자 이메일이 설정되지 않았습니다.\n설정 후 다시 시도해주십시오.");
				return false;
			}
		}

		return true;
	}//end of validTaxIssue()...

	/**
	 * Builds a CommandService request with the given request code. TaskCertifiDate sends code 09
	 * and reads the certificate expiry from the reply. The business number goes in without dashes.
	 */
	private String openNetCommand(String cmd) {
		String requestString = getPrivSoapHeader("CommandService");
		requestString += "<SOAP-ENV:Body>";
		requestString += "<RequestMessage>";
		requestString += "<UserId>" + mEtaxID + "</UserId>";
		requestString += "<PassWord>" + mCertifiNo + "</PassWord>";
		requestString += "<SubmitID>" + getCreateSummitID() + "</SubmitID>";
		requestString += "<kec:RequestCode>" + cmd + "</kec:RequestCode>";
		requestString += "<kec:RequestMsg>" + mSaUpNo.replace("-","") + "</kec:RequestMsg>";
		requestString += "</RequestMessage>";
		requestString += "</SOAP-ENV:Body>";
		requestString += "</SOAP-ENV:Envelope>";
		return requestString;
	}

	/**
	 * Returns the envelope start and header only. Callers append a Body and close the envelope
	 * themselves. Each call creates a fresh message id.
	 */
	private String getPrivSoapHeader(String url) {
		String ret = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		ret += "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" ";
		ret += "xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" ";
		ret += "xmlns:kec=\"http://www.kec.or.kr/standard/Tax/\" ";
		ret += "xmlns:wsa=\"http://www.w3.org/2005/08/addressing\" ";
		ret += "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
		ret += "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
		ret += "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"> ";
		ret += "<SOAP-ENV:Header>";
		ret += "<wsa:MessageID>" + getCreateMessageID() + "</wsa:MessageID>";
		ret += "<wsa:To>" + ENDPOINT_URL + url + "</wsa:To>";
		ret += "<wsa:Action>http://soap.openet.com</wsa:Action>";
		ret += "<MessageHeader>";
		ret += "<Version>3.0</Version>";
		ret += "<From>";
		ret += "<PartyID>0000000000</PartyID>";
		ret += "<PartyName>예시소프트</PartyName>";
		ret += "</From>";
		ret += "<To>";
		ret += "<PartyID>1234567890</PartyID>";
		ret += "<PartyName>TestBed</PartyName>";
		ret += "</To>";
		ret += "<ReplyTo>http://203.0.113.20:7000/axis2/services/TaxService</ReplyTo>";
		ret += "<OperationType>01</OperationType>";
		ret += "<MessageType>01</MessageType>";
		
		// Both formatters use UTC, so the TimeStamp element reads as UTC with a fixed .000Z
		// suffix.
		Date today = new Date(System.currentTimeMillis());
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String day 	= dayFormat.format(today);
		String time = timeFormat.format(today);
		ret += "<TimeStamp>" + day + "T" + time + ".000Z</TimeStamp>";
		ret += "</MessageHeader>";
		ret += "</SOAP-ENV:Header>";
		return ret;
	}

	/**
	 * Submission id: today's date as yyyyMMdd (8 characters), then mSaUpNo exactly as stored, then
	 * 23 random hex digits. Math.random()*16 truncated gives 0..15, and toHexString turns 10..15
	 * into lowercase a..f.
	 */
	private String getCreateSummitID() {
		String timeStamp, saup;
		String rets = "";
		int randomNumber = 0;

		Date today = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");
		timeStamp = simpleDate.format(today);
		saup = mSaUpNo;

		for (int i = 0; i < 23; i++) {
			randomNumber = (int) (Math.random() * 16);

			if (randomNumber >= 10) {
				rets += Integer.toHexString(randomNumber);
			} else {
				rets += String.valueOf(randomNumber);
			}
		}

		return timeStamp + saup + rets;
	}

	/**
	 * Message id: a 14-digit local timestamp, the text "000-", and 32 random lowercase hex digits,
	 * for 50 characters in all.
	 */
	private String getCreateMessageID() {
		String timeStamp;
		String rets = "";
		int randomNumber = 0;

		Date today = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
		timeStamp = simpleDate.format(today);

		for (int i = 0; i < 32; i++) {
			randomNumber = (int) (Math.random() * 16);

			if (randomNumber >= 10) {
				rets += Integer.toHexString(randomNumber);
			} else {
				rets += String.valueOf(randomNumber);
			}
		}

		return timeStamp + "000-" + rets;
	}
	
	/**
	 * Returns the text of the first element with the given name. A missing element and any parse
	 * error both return "", so callers comparing against "01" treat both as failure.
	 */
	private String getXmlElement(String xml, String search) {
	    try {
	    	InputSource is = new InputSource(new StringReader(xml));
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	        	//외부 엔티티를 처리하지 않도록 DOCTYPE 선언을 막는다(지원하지 않는 파서는 그대로 진행)
	        	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (Exception ignored) {
	        }
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document doc = db.parse(is);
	        // The factory is not namespace-aware by default, so getElementsByTagName matches the
	        // literal prefixed name, such as kec:ReturnCode.
	        NodeList nodes = doc.getElementsByTagName(search);
	        if (nodes.getLength() == 0) {
				return "";
			} else {
				return nodes.item(0).getTextContent();
			}
	    } catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Doubles backslashes and single quotes for use inside a quoted SQL literal; for example a'b
	 * becomes a''b. A null argument becomes the text "null".
	 */
	private static String escapeSqlLiteral(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	
	//전자세금계산서 인증서 만료일자 확인
	private class TaskCertifiDate extends AsyncTask<Void, Void, Boolean> {

		/**
		 * TaskCertifiDate: after login, checks the service stop window and then the certificate
		 * expiry. A hard failure shows an error. A near expiry asks for confirmation before
		 * issuing, and otherwise the normal confirmation dialog opens.
		 */
		@Override
		protected void onPreExecute() {
			mErrMsg = "";
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setMessage("인증서 만료일자를 가져오는 중입니다.");
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				//서비스 중지, 서버 점검 시간 체크
				if (!getServiceStop())	{
					return false;
				}

				String requestString = "";
				// Code 09 asks the command service for the certificate expiry of the business
				// number.
				requestString += openNetCommand("09");
				
				HttpPost post = new HttpPost(WebUtil.returnRealAddress(ENDPOINT_URL + "CommandService"));
				post.setHeader("Content-Type", "text/xml;charset=UTF-8");
				StringEntity entity = new StringEntity(requestString, HTTP.UTF_8);
				post.setEntity(entity);
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(post);
				
				// Both the reason phrase and the status code must indicate success, and the
				// connection manager is shut down on either branch.
				if (!response.getStatusLine().getReasonPhrase().equals("OK") || 
					response.getStatusLine().getStatusCode() != 200) {
					mErrMsg = "전자 세금계산서 만료일 전송 및 응답에 실패하였습니다.";
					httpClient.getConnectionManager().shutdown();
					return false;
				} else {
					String xml = EntityUtils.toString(response.getEntity());
					httpClient.getConnectionManager().shutdown();
					// Only return code "01" counts as success. A missing element gives "" and
					// lands here too.
					if (!getXmlElement(xml, "kec:ReturnCode").equals("01")) {
						mErrMsg = "전자 세금계산서 만료일 파싱 오류가 발생하였습니다.";
						return false;
					}
					
					mCertifiDate = getXmlElement(xml, "kec:ResponseMsg");
					
					SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					
					// The pattern reads only the date part of yyyy-MM-dd HH:mm:ss;
					// SimpleDateFormat.parse ignores the trailing time.
					Date dt1 = simpleDate.parse(mServerTime);
					// The service returns the expiry as eight digits. Characters 0-3, 4-5 and 6-7
					// are rejoined with dashes so the same pattern can parse them. Empty means no
					// certificate is registered, checked below.
					Date dt2 = TextUtils.isEmpty(mCertifiDate) ? null : simpleDate.parse(mCertifiDate.substring(0, 4) + "-" +
												mCertifiDate.substring(4, 6) + "-" + 
												mCertifiDate.substring(6, 8));
					
					//만료 10일 전에 미리 알려주도록 한다.
					GregorianCalendar gcal = (GregorianCalendar)Calendar.getInstance();
					// dt3 is the server date plus 10 days. For example, a certificate expiring 5
					// days after the server date is before dt3, which triggers the warning.
					gcal.setTime(dt1);
					gcal.add(Calendar.DAY_OF_MONTH, 10);
					Date dt3 = gcal.getTime();
					
					if (TextUtils.isEmpty(mCertifiDate)) {
						mErrMsg =  "공인인증서가 등록되지 않았습니다.\n";
						mErrMsg += "먼저 공인인증서를 등록바랍니다.\n";
						mErrMsg += "사업자번호 : " + mSaUpNo + "\n";
						mErrMsg += "사업자번호 변경은 고객센터 : 1500-0000 으로 문의바랍니다.";
						return false;
					}

					// Expiry on or before the server date is a hard stop. The 10-day check below
					// only sets mErrMsg and still returns true.
					if (dt2.compareTo(dt1) <= 0) {
						mErrMsg =  "공인인증서가 유효기간이 지났습니다.\n";
						mErrMsg += "갱신된 공인인증서를 등록바랍니다.\n";
						mErrMsg += "만료일자 : " + mCertifiDate + "\n";
						mErrMsg += "고객센터 : 1500-0000";
						return false;
					}
					
					//만료가 10일 이내이면 경고 메세지만 설정하고 계속 진행
					if (dt2.before(dt3)) {
						mErrMsg =  "공인인증서가 유효기간이 얼마남지 않았습니다.\n";
						mErrMsg += "만료일자 : " + mCertifiDate + "\n";
						mErrMsg += "공인인증서 갱신후 발행바랍니다.\n";
						mErrMsg += "금일 발행한 전자 세금계산서가 있다면, 갱신전에 반드시 수동으로 [국세청 전송]을 하셔야 정상접수가 됩니다.\n";
						mErrMsg += "고객센터 : 1500-0000";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mErrMsg = "전자 세금계산서 만료일 계산 중 오류가 발생하였습니다.";
				return false;
			}

			return true;
		}//end of doInBackground()...
		
		/**
		 * Reads one mj_config row. data1 holds a "start~end" period in yyyy-MM-dd HH:mm:ss, data2
		 * holds the message to show inside it, and sNow is the server clock. A null array, an
		 * empty array (getJSONObject throws) or a missing key all block issuing.
		 */
		private boolean getServiceStop() {
			try {
				//관리자페이지에 등록된 서비스 중지 정보를 읽어서 발행 가능 여부를 확인한다.
				String qry = "SELECT data1, data2, now() As sNow FROM mj_config WHERE cde = 'SvcStop'";

				JSONArray jsArray = WebUtil.getJSArraySQLEbill(qry);
				if (jsArray == null)	return false;

				JSONObject jObject = jsArray.getJSONObject(0);

				if ( !jObject.has("data1") || !jObject.has("data2") || !jObject.has("sNow")) {
					return false;
				}

				//현재 서버시간
				mServerTime = jObject.getString("sNow");

				//서비스 중지기간(시작~종료)
				String data1 = jObject.getString("data1");

				SimpleDateFormat simpleDateLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				//현재 서버 일자
				Date dt1 = simpleDateLong.parse(mServerTime);

				//서비스 중지 시작 일자
				Date dt2 = simpleDateLong.parse(data1.substring(0,data1.indexOf("~")));
				//서비스 중지 종료 일자
				Date dt3 = simpleDateLong.parse(data1.substring(data1.indexOf("~")+1, data1.length()));

				//현재 서버시간이 서비스 중지기간 내라면 메세지 출력
				if ((dt1.compareTo(dt2) >= 0) && (dt1.compareTo(dt3) <= 0)) {
					mErrMsg = jObject.getString("data2");

					return false;
				}

				//정기점검은 매일이므로 시간만 체크하도록 한다.
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");
				//현재 서버 시간
				dt1 = simpleDateFormat2.parse(mServerTime.substring(11, mServerTime.length()));
				//정기점검 시작 시간
				dt2 = simpleDateFormat2.parse("01:58:00");
				//정기점검 종료 시간
				dt3 = simpleDateFormat2.parse("05:00:00");

				if ((dt1.compareTo(dt2) >= 0) && (dt1.compareTo(dt3) <= 0)) {
					mErrMsg = "매일 새벽 2시부터 5시까지는 서버 정기점검 시간이므로 전자 세금계산서 발행이 불가합니다.";

					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mErrMsg = "전자 세금계산서 발행 시간 확인 중 오류가 발생하였습니다.";

				return false;
			}

			return true;
		}//end of getServiceStop()...

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The warning branch skips DLG_ETAX and starts the issue directly from its own Yes
			// button, so the user confirms only once.
			if (!result) {
				ViewUtil.msgBox(TaxEditAct.this, mErrMsg);
				return;
			} else if (!TextUtils.isEmpty(mErrMsg)) {
				AlertDialog ad = new AlertDialog.Builder(TaxEditAct.this)
						.setTitle("알림")
						.setMessage(mErrMsg + "\n그래도 전자 세금계산서를 발행하시겠습니까?")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new TaskIssueTax().execute(DLG_ETAX);
							}
						})
						.setNegativeButton("아니오",
								null)
						.create();

				ad.show();
				return;
			}
				
			//전자세금계산서 발행
			showDialog(DLG_ETAX);
		}
	}

	/**
	 * Loads the lines of the one document for this customer, office, deal date, master id and
	 * store code. On success it builds the invoice list; on failure the screen closes.
	 */
	private class TaskSelectSaleList extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mErrMsg = "";
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setMessage("거래 내역을 불러오는 중입니다.");
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Cleared before the query so a rerun never duplicates lines. Note this runs on the
			// background thread.
			mSaleList.clear();
			
			try {
				String sql = "";
				sql += "SELECT CURRENT_DATE() AS today,";
				sql += " s.midx, d.seq, d.pcode, d.tax_type, d.pname, d.pnorm, d.qty, d.box_qty, d.pce_qty, d.price,";
				sql += " d.sup_amt, d.vat, d.dc, d.tot_amt, s.remarks as bigo_m, d.remarks as bigo_d, ifnull(d.taxno,'') as taxno, p.pce_bcode1, p.code1, p.code2, p.unit, s.receipt_yn,";
				sql += " d.slip_type, d.origin_midx, d.origin_seq, '' as slip_type_name, p.set_yn";	//set_yn:묶음상품
				// The bowl and medical-device columns are always selected, with constant
				// placeholders when not in use, because the SaleEditMainItem constructor below
				// reads every key and getString throws on a missing one.
				if (mUseBowlFlag) {
					sql += ",d.bowl_qty";
				} else {
					sql += ",0 as bowl_qty";
				}
		
				//의료기기 특수코드
				if(mMyApp.addonMdeq){
					sql += ", us.udi, '' AS suplytypecode, '' AS isdiffdvyfg, '' AS dvyfgplacebcnccode";
				}else{
					sql += ",'' AS udi, '' AS suplytypecode, '' AS isdiffdvyfg, '' AS dvyfgplacebcnccode";
				}
				
				sql += " FROM " + mTableName_Mast + " as s";
				sql += " INNER join " + mTableName_Det + " as d on s.midx = d.midx";
				sql += " INNER JOIN product_m as p ON d.pcode = p.code";
		
				if(mMyApp.addonMdeq){
					sql += " LEFT JOIN udi_stock AS us ON us.pcode = p.code";
				}

				sql += " WHERE s.ccode = " + mTblCust.code;
				sql += " AND s.ocode =  " + mMyApp.getOfcCode();
				// The date comes from the on-screen text, which initView set to mDealDate, and is
				// escaped because it sits inside quotes.
				sql += " AND s.dealdate = '" + escapeSqlLiteral(mTxtDate.getText().toString()) + "'";
				sql += " AND s.midx = " + mMidx;
				sql += " AND d.scode = " + mScode;
				sql += " ORDER BY s.midx, d.seq";
				
				JSONArray jsArray = WebUtil.getJSArraySQL(sql);
				if (jsArray == null)	return false;
				
				// get product list
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject jObject = jsArray.getJSONObject(i);

					// Every row carries the same CURRENT_DATE, so mToday is simply the server
					// date. With no rows it keeps its earlier value.
					mToday = jObject.getString("today");
					
					SaleEditMainItem sei = new SaleEditMainItem(
							jObject.getString("midx"), jObject.getString("pcode"), jObject.getString("pname"),
							jObject.getString("pnorm"), jObject.getString("pce_bcode1"), jObject.getDouble("price"),
							jObject.getDouble("qty"), jObject.getDouble("box_qty"), jObject.getDouble("pce_qty"),
							jObject.getDouble("sup_amt"), jObject.getDouble("vat"), jObject.getDouble("dc"),
							jObject.getDouble("tot_amt"), jObject.getString("bigo_d"), jObject.getString("code2"),
							jObject.getString("unit"), jObject.getString("taxno"), jObject.getInt("tax_type"),
							jObject.getInt("seq"),
							jObject.getInt("receipt_yn"),
							jObject.getInt("slip_type"),
							jObject.getString("slip_type_name"),
							jObject.getInt("origin_midx"),
							jObject.getInt("origin_seq"), mBizMode, jObject.getInt("set_yn"), jObject.getDouble("bowl_qty"),
							jObject.getString("udi"), jObject.getString("suplytypecode"), jObject.getString("isdiffdvyfg"), jObject.getString("dvyfgplacebcnccode")
					);

					mSaleList.add(sei);
				}//end of for loop		
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} 
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (!result) {
				MJToast.Show(getApplicationContext(), "거래 내역을 가져오는데 실패하였습니다.");
				finish();
			} else {
				totalTaxData();
			}
		}
	}

	private class TaskSelectTaxData extends AsyncTask<String, Void, Boolean> {
		/**
		 * Filled on the background thread and copied into mTaxList in onPostExecute, so the
		 * adapter's list changes only on the UI thread.
		 */
		private ArrayList<TblTax> mLoadedTaxList = new ArrayList<TblTax>();
		@Override
		protected void onPreExecute() {

			mErrMsg = "";
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setMessage("세금 계산서 내역을 불러오는 중입니다.");
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String midx = params[0];
			String midxFree = params[1];
			String midxZero = params[2];

			try {
				String sql = "SELECT a.*, b.*";
				sql += " FROM " + mTableName_TaxMast + " as a ";
				sql += " INNER JOIN " + mTableName_TaxDet + " as b ON a.midx = b.midx ";
				// Non-empty invoice ids are joined with OR. For example, taxable 12 and zero-rated
				// 15 give WHERE a.midx = 12 OR a.midx = 15. Rows are ordered by master and then by
				// detail seq.
				String where = "";
				if (!TextUtils.isEmpty(midx)) {
					where = " WHERE a.midx = " + midx;
				}
				if (!TextUtils.isEmpty(midxFree)) {
					if (!TextUtils.isEmpty(where)) {
						where += " OR a.midx = " + midxFree;
					} else {
						where = " WHERE a.midx = " + midxFree;
					}
				}
				if (!TextUtils.isEmpty(midxZero)) {
					if (!TextUtils.isEmpty(where)) {
						where += " OR a.midx = " + midxZero;
					} else {
						where = " WHERE a.midx = " + midxZero;
					}
				}

				sql += where;
				sql += " ORDER BY a.midx, b.seq";
				JSONArray jsArray = WebUtil.getJSArraySQL(sql);
				if (jsArray == null)	return false;
				
				TblTax tax;
				JSONObject jObject;
				for (int i = 0; i < jsArray.length(); i++) {
					jObject = jsArray.getJSONObject(i);
					
					tax = new TblTax();
					tax.code = jObject.getString("midx");
					tax.taxsn = jObject.getInt("taxsn");
					tax.bookno = jObject.getInt("bookno1");
					tax.issueno = jObject.getInt("bookno2");
					tax.ocode = jObject.getInt("ocode");
					tax.immd = jObject.getInt("immd_yn");
					tax.taxtype = jObject.getInt("tax_type");
					tax.issudate = jObject.getString("writedate");
					tax.blank = jObject.getInt("blank");
					tax.bigo = jObject.getString("remarks");
					tax.recved = jObject.getInt("recved_yn");
					tax.iscard = jObject.getInt("card_yn");				
					tax.etaxpubcode = jObject.getString("etax_appv_no");
					tax.etaxsrvcno = jObject.getString("etax_srvc_no");
					
					tax.cng_reason = jObject.getString("cng_reason");
					
					tax.dealdate = jObject.getString("dealdate");
					tax.pname = jObject.getString("pname");
					tax.pnorm = jObject.getString("pnorm");
					tax.unit = jObject.getString("unit");
					
					tax.qnt = jObject.getDouble("qty");
					tax.price = jObject.getDouble("price");
					tax.amount = jObject.getDouble("sup_amt");
					tax.tax = jObject.getDouble("vat");
					// Total is recomputed as supply amount plus VAT instead of being read from the
					// row.
					tax.total = tax.amount + tax.tax;
					tax.pbigo = jObject.getString("remarks");
					
					mLoadedTaxList.add(tax);
				}//end of for loop...		
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} 

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (!result) {
				MJToast.Show(getApplicationContext(), "발행 내역을 가져오는데 실패하였습니다.");
				finish();
			}

			mTaxList.addAll(mLoadedTaxList);
			mTaxEditAdt.notifyDataSetChanged();
		}
	}//end of TaskSelectTaxData...

	private class TaskIssueTax extends AsyncTask<Integer, Void, Boolean> {
		/**
		 * TaskIssueTax: writes the internal invoice, then for e-mail or electronic issue sends it
		 * out. If the send fails, it removes the internal rows again. A new instance is created
		 * per issue, so these totals and flags start at zero each time.
		 */
		private boolean mIsTax = false;     // 과세
		private boolean mIsFreeTax = false; // 면세
		private boolean mIsZeroTax = false; // 영세
		
		/**
		 * Per-type sums filled by getEtaxListInfo. They feed both isValidateEachEtax and the
		 * monetary summation in the XML.
		 */
		private double mTaxAmountTotal = 0;
		private double mTaxVatTotal = 0;
		private double mTaxTotal = 0;
		
		private double mFreeTaxAmountTotal = 0;
		private double mFreeTaxTotal = 0;
		
		private double mZeroTaxAmountTotal = 0;
		private double mZeroTaxTotal = 0;
		
		/**
		 * Id of the tax master most recently inserted. insertTaxlistDetail and updateSale read it,
		 * so master, detail and sale update for one type must run back to back.
		 */
		private String mTaxlistNo;
		
		private String mTaxMidx;
		private String mFreeTaxMidx;
		private String mZeroTaxMidx;
		
		//공급자 정보
		private String mFromCompsn;
		private String mFromStatus;
		private String mFromCompName;
		private String mFromItem;
		private String mFromSubCompSn;
		private String mFromCeoName;
		private String mFromAddr;
		private String mFromEtaxCharge;
		private String mFromEtaxHp;
		private String mFromEtaxEmail;
		
		private String mExpireDate;
		private double mCurPoint;

		/**
		 * Number of tax types present (1 to 3), not the number of rows. It sets TotalCount, the
		 * point charge and how many approval numbers are read back.
		 */
		private int mEtaxIssueCount;		// 전자발행시 총발행 건수
		
		private double mNeedEtaxPoint;
		private double mNeedSmsPoint;
		/**
		 * True while a flat-rate period covers issuing. Points are then neither required nor
		 * charged (0 per document).
		 */
		private boolean mFixedPoint = false;

		private int mTaskIndex;
		private int mTotalIndex;

		@Override
		protected void onPreExecute() {
			mErrMsg = "";

			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setMessage("세금 계산서 내부 발행중입니다.");
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Receives the dialog id, which equals the matching ISSUE_ constant.
			mTaskIndex = params[0];
			int totalTypeIndex = mRgrpTotalType.indexOfChild(findViewById(mRgrpTotalType.getCheckedRadioButtonId()));
		
			mTotalIndex = totalTypeIndex;
			
			// The internal rows are written for every issue type. For e-mail and electronic issue,
			// a later failure calls delTaxlistTable to remove them again and appends a notice if
			// that removal fails too.
			if (!insertTaxlistTable())	return false;
			//내부발행이라면 DB insert만하고 빠져나간다.
			if (mTaskIndex == ISSUE_TAX) {
				return true;
			} else {
				//전자세금계산서 또는 이메일 발행에 필요한 사업장 정보를 미리 불러온다.
				if (!getOfficeInfo())	return false;
				// loadData(true) fills the extra customer fields (address, contacts, e-mail) that
				// the e-mail and XML builders read.
				if (!mTblCust.loadData(true)) {
					mErrMsg = "거래처 추가 정보를 불러 올 수 없습니다.";

					return false;
				}

				//발행에 실패하면 삽입된 내부 발행 내역을 삭제한다.
				switch (mTaskIndex) {
					case ISSUE_TAX_EMAIL :
						//이메일 계산서 발행
						if (!issueTaxEmail()) {
							if (!delTaxlistTable()) {
								mErrMsg += "내부 발행 내역이 삭제되지 않았습니다.\nCS버전을 통하여 삭제해주십시오.";
							}

							return false;
						}
						
						break;

					case ISSUE_ETAX :
						//전자 세금계산서 발행
						if (!issueEtax()) {
							if (!delTaxlistTable()) {
								mErrMsg += "내부 발행 내역이 삭제되지 않았습니다.\nCS버전을 통하여 삭제해주십시오.";
							}

							return false;
						}
						
						break;
				}
			}
			
			return true;
		}//end of doInBackground...
		
		/**
		 * Finds which tax types occur in mTaxList and writes master, detail and sale link for
		 * each, in the order exempt, taxable, zero-rated. Summary and detail run the same steps;
		 * the difference lies inside updateSale.
		 */
		private boolean insertTaxlistTable() {
			boolean isFree = false;
			boolean isTax = false;
			boolean isZero = false;
			TblTax tb;
			
			for (int i = 0; i < mTaxList.size(); i++) {
				tb = mTaxList.get(i);
				
				if (tb.taxtype == 0) {			//면세
					isFree = true;
				} else if (tb.taxtype == 1) {	//과세
					isTax = true;
				} else if (tb.taxtype == 2) {	//영세
					isZero = true;
				}
			}
			
			if (mTotalIndex == 0) {		//합계
				if (isFree) {
					if (!insertTaxlistMaster(0))	return false;
					if (!insertTaxlistDetail(0))	return false;
					if (!updateSale(0))				return false;
				}
				
				if (isTax) {
					if (!insertTaxlistMaster(1))	return false;
					if (!insertTaxlistDetail(1))	return false;
					if (!updateSale(1))				return false;
				}
				
				if (isZero) {
					if (!insertTaxlistMaster(2))	return false;
					if (!insertTaxlistDetail(2))	return false;
					if (!updateSale(2))				return false;
				}
				
			} else {					//상세
				if (isFree) {
					if (!insertTaxlistMaster(0))	return false;
					if (!insertTaxlistDetail(0))	return false;
					if (!updateSale(0))				return false;
				}
					
				if (isTax) {
					if (!insertTaxlistMaster(1))	return false;
					if (!insertTaxlistDetail(1))	return false;
					if (!updateSale(1))				return false;
				}
				
				if (isZero) {
					if (!insertTaxlistMaster(2))	return false;
					if (!insertTaxlistDetail(2))	return false;
					if (!updateSale(2))				return false;
				}
			}
			
			return true;
		}

		/**
		 * Next internal number: yyMMdd from mToday plus a 4-digit counter, then the employee code.
		 * With no row today it starts at 0001. Otherwise, if the highest code today has 0041 at
		 * characters 6-9, the next is that 6-character prefix plus 0042.
		 */
		private String getTaxlistNo() {
			try {
				String sql = "SELECT MAX(a.code) maxno "
						+ " FROM taxlist_m a "
						+ " WHERE a.issuedate = '"  + escapeSqlLiteral(mToday) + "'";
				
				JSONObject jObject = WebUtil.getJSObjectSQL(sql);
				
				String ret = "";
				
				if  (jObject == null || jObject.isNull("maxno")) {
					ret = mToday.replace("-", "").substring(2, 8) + "0001";
				} else {
					String maxno = jObject.getString("maxno");
					
					String number 	= maxno.substring(0, 6);
					int n 			= Integer.valueOf(maxno.substring(6, 10));
	
					ret = number + String.format("%04d", (n + 1));	//0001부터 시작
				}
			
				return ret +  mMyApp.getEmpCode();
			} catch (JSONException e) {
				e.printStackTrace();
				mErrMsg = "통신오류!\n" + e.getMessage();
				return "";
			}
		}

		/**
		 * Inserts one tax master for the given type with blank book numbers and approval fields.
		 * The id that the server returns after ";id=" becomes mTaxlistNo.
		 */
		private boolean insertTaxlistMaster(int taxType) {
			int ocode 		= mMyApp.getOfcCode();
			int taxsn 		= 0;
			int bookno1 	= 0;
			int bookno2 	= 0;
			int immd_yn 	= 0;
			int tax_type 	= taxType;
			String ccode 	= mTblCust.code;
			String writedate = mToday;
			// NOW() is inserted unquoted, so the database stamps the issue time. ccode, regId and
			// updId are likewise written as bare numbers.
			String issue_dttime = "NOW()";
			int blank = 0;
			String remarks = "";
			int recved_yn = Integer.valueOf(mSharedPrefs.getString("tax_charge_type","0"));	//세금계산서 청구분 선택값 가져오기(0:현금, 1:청구)
			int card_yn = 0;
			String etax_appv_no = "";
			String etax_srvc_no = "";
			String cng_reason = "";
			String regId = mMyApp.getEmpCode();
			String updId = mMyApp.getEmpCode();
			
			String sql = "INSERT INTO " + mTableName_TaxMast;
			sql += " ( ocode, taxsn, bookno1, bookno2, immd_yn, ";
			sql += " tax_type, ccode, writedate, ";
			sql += " issue_dttime, blank, remarks, recved_yn, card_yn, ";
			sql += " etax_appv_no, etax_srvc_no, cng_reason, ";
			sql += " data_created, data_creator,data_updater) VALUES (";
			sql += " " + ocode;
			sql += ", " + taxsn;
			sql += ", " + bookno1;
			sql += ", " + bookno2;
			sql += ", " + immd_yn;
			sql += ", " + tax_type;
			sql += ", " + ccode;
			sql += ", '" + escapeSqlLiteral(writedate) + "'";
			sql += ", " + issue_dttime;
			sql += ", " + blank;
			sql += ", '" + escapeSqlLiteral(remarks) + "'";
			sql += ", " + recved_yn;
			sql += ", " + card_yn;
			sql += ", '" + escapeSqlLiteral(etax_appv_no) + "'";
			sql += ", '" + escapeSqlLiteral(etax_srvc_no) + "'";
			sql += ", '" + escapeSqlLiteral(cng_reason) + "'";
			sql += ", NOW()";
			sql += ", " + regId;
			sql += ", " + updId;
			sql += " )";
			
			String rs = WebUtil.getSqlExec(sql);
			if (!rs.startsWith("[ok]")) {
				mErrMsg = "마스터 정보 생성에 실패하였습니다.";
				return false;
			}
			
			mTaxlistNo = WebUtil.parseData(rs, ";id=", TaxEditAct.this);
			
			return true;
		}

		/**
		 * Inserts one detail per mTaxList row of this type under mTaxlistNo, numbered from seq 1.
		 * After each successful insert, the row's code is set to that master id, which the e-mail,
		 * electronic and delete paths later use to find the master.
		 */
		private boolean insertTaxlistDetail(int taxType) {
			String updId = mMyApp.getEmpCode();
			
			String pname;
			String pnorm;
			String unit;
			
			double qty;
			double price;
			double sup_amt;
			double vat;
			
			int seq = 1;
			
			String sql;
			TblTax tb;
			for (int i = 0; i < mTaxList.size(); i++) {
				tb = mTaxList.get(i);
				if (tb.taxtype != taxType) {
					continue;
				}
				
				pname = tb.pname;
				pnorm = tb.pnorm;
				unit 	= tb.unit;
				
				qty 	= tb.qnt;
				price 	= tb.price;
				sup_amt = tb.amount;
				vat 	= tb.tax;

				sql = "INSERT INTO " + mTableName_TaxDet;
				sql += " ( midx, seq, dealdate, pname, pnorm, unit, ";
				sql += " qty, price, sup_amt, vat, remarks, ";
				sql += " data_created, data_creator,data_updater) ";
				sql += " VALUES (";
				sql += " " + mTaxlistNo;
				sql += ", " + seq;
				sql += ", '" + escapeSqlLiteral(mToday) + "'";
				sql += ", '" + escapeSqlLiteral(pname) + "'";
				sql += ", '" + escapeSqlLiteral(pnorm) + "'";
				sql += ", '" + escapeSqlLiteral(unit) + "'";
				sql += ", " + qty;
				sql += ", " + price;
				sql += ", " + sup_amt;
				sql += ", " + vat;
				sql += ", '" + "" + "'";	//remarks
				sql += ", NOW()";
				sql += ", " + updId;
				sql += ", " + updId;
				sql += " )";
				
				seq++;
				String rs = WebUtil.getSqlExec(sql);
				if (!rs.startsWith("[ok]")) {
					mErrMsg = "디테일 정보 생성에 실패하였습니다.";
					return false;
				}

				//링크되는 매출정보에 mTaxList 순번을 연결하기 위해 추가
				tb.code   = mTaxlistNo;
			}

			return true;
		}

		/**
		 * Sets taxno on the sale detail lines. Summary mode updates every uninvoiced line of this
		 * type on the row's sale master for this customer, office and deal date. Detail mode
		 * updates exactly the line given by saleCode and saleSeq.
		 */
		private boolean updateSale(int taxType) {
			String where = " where b.taxno is null " + " and a.dealdate = '" + escapeSqlLiteral(mDealDate) + "'";
			
			where += " and a.ocode = " + mMyApp.getOfcCode();
			
			String rs;

			String sql;
			TblTax tb;
			for (int i = 0; i < mTaxList.size(); i++) {
				tb = mTaxList.get(i);
				if (tb.taxtype != taxType) {
					continue;
				}
				// The b.taxno is null filter keeps lines that were invoiced earlier from being
				// moved to the new master.
				if (mTotalIndex == 0) {
					sql = " update " + mTableName_Mast + " as a " +
							" inner join " + mTableName_Det + " as b on a.midx = b.midx set " +
							" b.taxno = " + mTaxlistNo;
					sql += where;
					sql += " and a.ccode = " + mTblCust.code;
					sql += " and b.tax_type = " + taxType;
					sql += " and a.midx = " + tb.saleCode;
				} else {
					sql = " update " + mTableName_Mast + " as a " +
							" inner join " + mTableName_Det + " as b on a.midx = b.midx set " +
							" b.taxno = " + mTaxlistNo +
							" where" +
							"     b.midx = " + tb.saleCode +
							" and b.seq = " + tb.saleSeq;
				}

				rs = WebUtil.getSqlExec(sql);
				if (!rs.startsWith("[ok]")) {
					mErrMsg = "매출 정보 업데이트에 실패하였습니다.";
					return false;
				}				
			}

			return true;
		}

		private int getAppCode() {
			return 53;
		}
		
		private String getCurrentIP() {
			return "";
		}
    	
    	/**
    	 * Loads the supplier's company, contact and address fields for the e-mail and electronic
    	 * documents. The address is addr_m, plus a space and addr_d when addr_d is not blank.
    	 */
    	private boolean getOfficeInfo(){
    		try {
        		String sql = "SELECT * FROM offices WHERE code = " + mMyApp.getOfcCode();
        		
        		JSONObject jObject = WebUtil.getJSObjectSQL(sql);
        		
        		if (jObject == null) {
        			mErrMsg = "사업장 추가 정보를 불러 올 수 없습니다.";
            		return false;
        		}

        		String addr_m	=	jObject.getString("addr_m");
        		String addr_d	=	jObject.getString("addr_d");
        		mFromCompsn 	= 	jObject.getString("comp_sn");
        		mFromStatus 	=	jObject.getString("biz_status");
        		mFromCompName 	= 	jObject.getString("comp_name");
        		mFromItem 		= 	jObject.getString("biz_item");
        		mFromSubCompSn 	= 	jObject.getString("sub_comp_sn");
        		mFromCeoName 	= 	jObject.getString("ceo_name");
        		mFromEtaxCharge = 	jObject.getString("tax_charge_name");
        		mFromEtaxHp		= 	jObject.getString("tax_charge_hpno");
        		mFromEtaxEmail	= 	jObject.getString("tax_charge_email");
        		mFromAddr 		= 	addr_m;
        		if (!TextUtils.isEmpty(addr_d.trim()))
        			mFromAddr += " " + addr_d;
        	} catch(JSONException e) {
            	e.printStackTrace();
            	mErrMsg = "사업장 정보 파싱 오류!";
            	return false;
            }
    		
    		return true;
    	}
    	
    	private boolean issueTaxEmail() {
    		// Summary mode sends one e-mail bill per tax row; detail mode sends a single bill with
    		// up to four item lines.
    		switch (mTotalIndex) {
    			case 0 : // summary 
    				if (!insertTaxEmailSum())	return false;
    				break;
    				
    			default : // detail 
    				if (!insertTaxEmailDetail())	return false;
    				break;
    		}
    		
    		return true;
    	}

		private boolean insertTaxEmailSum() {
			// mToday is yyyy-MM-dd, so characters 0-3, 5-6 and 8-9 are year, month and day.
			String year 		= mToday.substring(0, 4);
			String month 		= mToday.substring(5, 7);
			String day 			= mToday.substring(8, 10);
			String recved_yn 	= mSharedPrefs.getString("tax_charge_type","0");

			// One bill_publish row per mTaxList row, that is one per tax type in summary mode. The
			// returned id is then stored in that row's tax master.
			for(int i = 0; i < mTaxList.size(); i++) {
				TblTax tb = mTaxList.get(i);

				String sql;

				//0.초기값
				sql =
						" INSERT INTO bill_publish " +
								" (from_companynum, volume, pageName, serialNum " +
								" , companyNum, companyName, chiefName, companyAddr, opt_1, opt_2 " +
								" , year, month, day, blankNum, offerPrice, billPrice " +
								" , month_1, day_1, item_1, offerPrice_1, billPrice_1 " +
								" , totalPrice, irecved, receive_mail " +
								" ) VALUES ( ";

				//1.공급자
				sql += "  '" + escapeSqlLiteral(mFromCompsn) + "'";		//from_companynum(공급자 사업자번호)
				sql += ", ''";			//volume
				sql += ", ''";			//pageName
				sql += ", ''";			//serialNum

				//2.공급받는자(필수)
				sql += ", '" + escapeSqlLiteral(mTblCust.compsn) + "'";					//companyNum
				sql += ", '" + escapeSqlLiteral(mTblCust.compname) + "'";				//companyName
				sql += ", '" + escapeSqlLiteral(mTblCust.ceoname) + "'";				//chiefName
				sql += ", '" + escapeSqlLiteral(mTblCust.addr1 + " " + mTblCust.addr2) + "'";//companyAddr
				sql += ", '" + escapeSqlLiteral(mTblCust.status) + "'";					//opt_1
				sql += ", '" + escapeSqlLiteral(mTblCust.item) + "'";					//opt_2

				//3.날자
				sql += ", '" + year + "'"; 							//year
				sql += ", '" + month + "'"; 							//month
				sql += ", '" + day + "'"; 							//day
				sql += ", ''";				//blankNum

				//4.합계관련(필수)
				sql += ", '" + tb.amount + "'"; 				//offerPrice
				sql += ", '" + tb.tax + "'"; 					//billPrice

				//5.명세내역
				sql += ", '" + month + "'";			//month
				sql += ", '" + day + "'"; 			//day
				sql += ", '" + escapeSqlLiteral(tb.pname) + "'"; 				//item
				sql += ", '" + tb.amount + "'"; 		//offerPrice
				sql += ", '" + tb.tax + "'"; 			//billPrice

				//6.합계부분
				sql += ", '" + tb.total + "'"; 				//totalPrice
				sql += ", '" + escapeSqlLiteral(recved_yn) + "'";				//irecved
				sql += ", '" + escapeSqlLiteral(mTblCust.email) + "'";			//email

				sql += " )";

				String ret = WebUtil.getSqlExecTaxEmail(sql);

				// On failure, masters written for earlier rows of this loop keep their etax value.
				// The caller's delTaxlistTable then removes those masters.
				if (!ret.startsWith("[ok]")) {
					mErrMsg = "이메일 발행 집계 웹서버 추가에 실패하였습니다.";
					return false;
				}

				//마스터테이블에 bill_publish 키값 업데이트
				sql = " UPDATE " + mTableName_TaxMast + " AS a " +
						" SET a.etax = " + WebUtil.parseData(ret, ";id=", TaxEditAct.this) +
						" WHERE a.midx = " + tb.code;

				ret = WebUtil.getSqlExec(sql);
				if (!ret.startsWith("[ok]")) {
					mErrMsg = "이메일 발행 번호 업데이트에 실패하였습니다.";
					return false;
				}
			}

			return true;
		}

    	private boolean insertTaxEmailDetail() {
    		String year = mToday.substring(0, 4);
    		String month = mToday.substring(5, 7);
    		String day = mToday.substring(8, 10);
    		String recved_yn = mSharedPrefs.getString("tax_charge_type","0");
    		
			double tax_amt = 0;
			double tax_vat = 0;
			double tax_sum = 0;
			TblTax tb;
			
			String lastTaxlistM = "";
			// Sums every row, whatever its tax type, into one bill. For example, rows of 1000/100
			// and 2000/200 give offerPrice 3000.0 and billPrice 300.0, since doubles print with a
			// decimal. lastTaxlistM ends as the last row's master id.
			for (int i = 0; i < mTaxList.size(); i++) {
				tb = mTaxList.get(i);
				lastTaxlistM = tb.code;	
				
				tax_amt = tax_amt + tb.amount;
				tax_vat = tax_vat + tb.tax;
				tax_sum = tax_sum + tb.total;
			}
			
			String sql, ret;
            
			//0.초기값
			sql =
			" INSERT INTO bill_publish " +
			" (from_companynum, volume, pageName, serialNum " +
			" , companyNum, companyName, chiefName, companyAddr, opt_1, opt_2 " +
			" , year, month, day, blankNum, offerPrice, billPrice " +
			" , month_1, day_1, item_1, standard_1, cnt_1, unitPrice_1, offerPrice_1, billPrice_1 " +
			" , month_2, day_2, item_2, standard_2, cnt_2, unitPrice_2, offerPrice_2, billPrice_2 " +
			" , month_3, day_3, item_3, standard_3, cnt_3, unitPrice_3, offerPrice_3, billPrice_3 " +
			" , month_4, day_4, item_4, standard_4, cnt_4, unitPrice_4, offerPrice_4, billPrice_4 " +
			" , totalPrice, irecved, receive_mail " +
			" ) VALUES ( ";

			//1.공급자
			sql += "  '" + escapeSqlLiteral(mFromCompsn) + "'";		//from_companynum(공급자 사업자번호)
			sql += ", ''";			//volume
			sql += ", ''";			//pageName
			sql += ", ''";			//serialNum
			
			//2.공급받는자(필수)
			sql += ", '" + escapeSqlLiteral(mTblCust.compsn) + "'";					//companyNum
			sql += ", '" + escapeSqlLiteral(mTblCust.compname) + "'";				//companyName
			sql += ", '" + escapeSqlLiteral(mTblCust.ceoname) + "'";				//chiefName
			sql += ", '" + escapeSqlLiteral(mTblCust.addr1 + " " + mTblCust.addr2) + "'";//companyAddr
			sql += ", '" + escapeSqlLiteral(mTblCust.status) + "'";					//opt_1
			sql += ", '" + escapeSqlLiteral(mTblCust.item) + "'";					//opt_2
			
			//3.날자
			sql += ", '" + year + "'"; 							//year
			sql += ", '" + month + "'"; 							//month
			sql += ", '" + day + "'"; 							//day
			sql += ", ''";				//blankNum
			
			//4.합계관련(필수)
			sql += ", '" + tax_amt + "'"; 				//offerPrice
			sql += ", '" + tax_vat + "'"; 					//billPrice
	
			//5.명세내역
			for (int i = 0; i < mTaxList.size(); i++) {
				tb = mTaxList.get(i);
    			
				sql += ", '" + month + "'"; 		//month
				sql += ", '" + day + "'"; 			//day
				sql += ", '" + escapeSqlLiteral(tb.pname) + "'"; 				//item
				sql += ", '" + escapeSqlLiteral(tb.unit) + "'";					//standard
				sql += ", '" + tb.qnt + "'"; 			//cnt
				sql += ", '" + tb.price + "'"; 				//unitPrice
				sql += ", '" + tb.amount + "'"; 		//offerPrice
				sql += ", '" + tb.tax + "'"; 			//billPrice
	    	}    		

			// Unused slots get eight empty strings each so the value count matches the 32 slot
			// columns. For example, two rows leave two padded slots.
			for (int i = mTaxList.size(); i < 4; i++) {
				sql += ", '', '', '', '', '', '', '', ''";
			}

			//6.합계부분
			sql += ", '" + tax_sum + "'"; 						//totalPrice
			sql += ", '" + escapeSqlLiteral(recved_yn) + "'";				//irecved
			sql += ", '" + escapeSqlLiteral(mTblCust.email) + "'";			//email
			
			sql += " )";
			
			ret = WebUtil.getSqlExecTaxEmail(sql);
			
			if (!ret.startsWith("[ok]")) {
				mErrMsg = "이메일 발행 상세 추가에 실패하였습니다.";
				return false;
			}
			
			//마스터테이블에 bill_publish 키값 업데이트
			sql = " UPDATE " + mTableName_TaxMast + " AS a " +
				  " SET a.etax = " + WebUtil.parseData(ret, ";id=", TaxEditAct.this) +
				  " WHERE a.midx = " + lastTaxlistM;
			
			// Only the master of the last row receives the bill id, even when rows of several tax
			// types point to different masters.
			ret = WebUtil.getSqlExec(sql);
			if (!ret.startsWith("[ok]")) {
				mErrMsg = "이메일 발행 번호 업데이트에 실패하였습니다.";
				return false;
			}
			
			return true;
    	}

	    /**
	     * Order matters. Totals come first, then the supplier and customer checks and per-type
	     * checks, then the point lookup, which also replaces mToday and mServerTime. The XML is
	     * built after that, posted, and only a "01" reply leads to matching approval numbers,
	     * recording point use, logging and writing the numbers to the masters.
	     */
	    private boolean issueEtax(){
	    	getEtaxListInfo();
	    	
	    	if (!isValidateEtax()) return false;
	    	
	    	if (mIsFreeTax) if (!isValidateEachEtax(0)) return false;
	    	
	    	if (mIsTax) if (!isValidateEachEtax(1)) return false;
	    	
	    	if (mIsZeroTax) if (!isValidateEachEtax(2)) return false;
	    	
	    	if (!getPointInfo())	return false;
	    	if (!isVaildPoint())	return false;
	    	
	    	try {
	    		String ret = "";
				ret += getEtaxIssueXml();
	            if (TextUtils.isEmpty(ret)) {
	    			mErrMsg = "전자세금계산서 xml 생성에 실패하였습니다.";
	    			return false;
	            }
	            
				HttpPost post = new HttpPost(WebUtil.returnRealAddress(ENDPOINT_URL + "DocumentService"));
				post.setHeader("Content-Type", "text/xml;charset=UTF-8");
				StringEntity entity = new StringEntity(ret, HTTP.UTF_8);
				post.setEntity(entity);
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(post);

				if (!response.getStatusLine().getReasonPhrase().equals("OK") ||
					response.getStatusLine().getStatusCode() != 200) {
					mErrMsg = "전자 세금계산서 전송 및 응답에 실패하였습니다.";
					httpClient.getConnectionManager().shutdown();
	    			return false;
				} else {
					String xml = EntityUtils.toString(response.getEntity());
					httpClient.getConnectionManager().shutdown();
					// On a non-"01" reply, the service's ResponseMsg text is shown after the
					// failure label.
					if (!getXmlElement(xml, "kec:ReturnCode").equals("01")) {
						mErrMsg = "발행실패 :\n" + getXmlElement(xml, "kec:ResponseMsg");
						return false;
					} else {
						String appNo = getXmlElement(xml, "kec:ResponseMsg");
						
						// ResponseMsg holds the approval numbers, one per submitted document,
						// separated by "|".
						if (!isValidateAppNo(appNo))	return false;
						
						if (!updatePoint(MJCASH_USE_TYPE_ETAX))	return false;
						
						insertMJData(appNo);
						
						if(!updateTaxlistEtaxpubCode() )	return false;
					}
				}
				
				return true;
	        } catch(Exception ex) {
	        	ex.printStackTrace();
	            mErrMsg = "전자 세금계산서 발행 도중 오류가 발생하였습니다.";
				return false;
	        }        
		}
	    
	    /**
	     * Checks supplier and customer fields against the limits used for the XML. isValidateText
	     * accepts empty values, so only the two business numbers are strictly required here, while
	     * the e-mails must also match regExpEmail.
	     */
	    private boolean isValidateEtax() {
    		if (TextUtils.isEmpty(mFromCompsn)) {
				mErrMsg = "공급자의 사업자번호.주민등록번호가 입력되지 않았습니다.";
				return false;
			}
			
			// The supplier's sub-business number is optional but, when given, must parse as a
			// number and be exactly 4 characters long.
			if (!TextUtils.isEmpty(mFromSubCompSn)) {
				if (!isStringDouble(mFromSubCompSn)) {
					mErrMsg = "공급자 종사업장번호 형식이 잘못되었습니다. 숫자로 입력해주십시오.";
					return false;
				}
				
				if (mFromSubCompSn.length() != 4) {
					mErrMsg = "공급자 종사업장번호 형식이 잘못되었습니다. 4자리로만 입력해주십시오.";
					return false;
				}
			}

    		if (!isValidateText(mFromCompName, "공급자 상호", 70))		return false;
    		if (!isValidateText(mFromCeoName, "공급자 대표자명", 30))	return false;
    		if (!isValidateText(mFromAddr, "공급자 주소", 150))			return false;
    		if (!isValidateText(mFromStatus, "공급자 업태", 40))		return false;
    		if (!isValidateText(mFromItem, "공급자 업종", 40))			return false;
    		
			if (!isValidateText(mFromEtaxCharge, "공급자 담당자명", 30))		return false;
			if (!isValidateText(mFromEtaxHp, "공급자 담당자 연락처", 20))		return false;
			
			if (!isValidateText(mFromEtaxEmail, "공급자 담당자 이메일", 40))		return false;
			
			//E-mail 정규식 확인
			if (!regExpEmail(mFromEtaxEmail)) {
				mErrMsg =  "공급자 담당자 이메일 형식이 맞지 않습니다.\n";
				mErrMsg += "입력된 이메일 형식 : " + mFromEtaxEmail;
				
				return false;
			}

    		if (TextUtils.isEmpty(mTblCust.compsn)) {
    			mErrMsg = "공급받는자의 사업자번호.주민등록번호가 입력되지 않았습니다.";
				return false;
    		}
    		
    		if (!isValidateText(mTblCust.compname, "공급받는자 상호", 70))		return false;
    		if (!isValidateText(mTblCust.ceoname, "공급받는자 대표자명", 30))	return false;
    		if (!isValidateText(mTblCust.getFullAddr(), "공급받는자 주소", 150))return false;
    		if (!isValidateText(mTblCust.status, "공급받는자 업태", 40))		return false;
    		if (!isValidateText(mTblCust.item, "공급받는자 업종", 40))			return false;
    		
			if (!isValidateText(mTblCust.etaxcharge, "공급받는자 담당자명", 30))	return false;
			if (!isValidateText(mTblCust.etaxhp, "공급받는자 담당자 연락처", 20))	return false;
			
			if (!isValidateText(mTblCust.taxChargeEmail, "공급받는자 담당자 이메일", 40))	return false;
			
			//E-mail 정규식 확인
			if (!regExpEmail(mTblCust.taxChargeEmail)) {
				mErrMsg =  "공급받는자 담당자 이메일 형식이 맞지 않습니다.\n";
				mErrMsg += "입력된 이메일 형식 : " + mTblCust.taxChargeEmail;
				
				return false;
			}
	    	
	    	return true;
	    }
	    
	    /**
	     * Checks one tax type's totals, then each of its rows. Exempt and zero-rated keep taxValue
	     * 0, so their sum is the supply amount alone. For example, supply 10000, tax 1000 and
	     * total 11000 pass, while tax 12000 on supply 10000 fails the size check.
	     */
	    private boolean isValidateEachEtax(int taxType) {
	    	double totalValue = 0;		//합계금액
	    	double supplyValue = 0;		//공급가액
	    	double taxValue = 0;		//세액
	    	
	    	switch (taxType) {
	    		case 0 :	//면세
	    			totalValue = mFreeTaxTotal;
	    			supplyValue = mFreeTaxAmountTotal;
	    			break;

	    		case 1 :	//과세
	    			totalValue = mTaxTotal;
	    			taxValue = mTaxVatTotal;
	    			supplyValue = mTaxAmountTotal;
	    			break;

	    		case 2 :	//영세
	    			totalValue = mZeroTaxTotal;
	    			supplyValue = mZeroTaxAmountTotal;
	    			break;
	    	}
	    	
	    	double amountTotal = supplyValue + taxValue;
	    	
	    	// 합계금액 체크
	    	if (amountTotal == 0) {
	    		mErrMsg = "공급가액과 세액이 모두 0원입니다.";
	    		return false;
	    	}
	    	
	    	// A zero on either side passes; only opposite non-zero signs fail.
	    	if ((supplyValue < 0 && taxValue > 0) ||
	        	(supplyValue > 0 && taxValue < 0)) {
	    		mErrMsg =  "공급가액과 세액의 부호가 다릅니다.";
	    		return false;
	    	}
	    	
	    	// 세액과 공급가액의 금액 체크
	    	if (Math.abs(taxValue) > Math.abs(supplyValue)) {
	    		mErrMsg = "세액이 공급가액보다 크거나 같습니다.";
	    		return false;
	    	}

	    	// 공급가액 + 세액과 합계금액 동일여부 체크
	    	if (totalValue != amountTotal) {
	    		mErrMsg = "공급가액 + 세액의 계산결과가 합계금액과 다릅니다.";
	    		return false;
	    	}
	    	
	    	TblTax tax;
	    	double subAmountTotal;
	    	double subTotalValue;
			for (int i = 0; i < mTaxList.size(); i++) {
				tax = mTaxList.get(i);
				if (tax.taxtype != taxType)	continue;

				// 문자열 예외처리
				if (!isValidateText(tax.pname, "상품명(규격)", 160))	return false;
				if (!isValidateText(tax.pbigo, "상품 비고", 70))		return false;

	    		// 각각의 라인 소수점 체크
	    		int tax1 = (int)tax.amount;
	    		int tax2 = (int)tax.tax;
	    		int total = (int)tax.total;
	    		
	    		amountTotal = (tax.amount - tax1);
	    		subAmountTotal = (tax.tax - tax2);
	    		subTotalValue = (tax.total - total);
	    		
	    		if (amountTotal > 0) {
					mErrMsg =  (i + 1) + ". " + tax.pname + "의 공급가액의 소수점이 포함되어 있습니다.";
	    			return false;
	    		}
	    		
	    		if (subAmountTotal > 0) {
					mErrMsg = (i + 1) + ". " + tax.pname + "의 부가세에 소수점이 포함되어 있습니다.";
	    			return false;
	    		}
	    		
	    		if (subTotalValue > 0) {
					mErrMsg = (i + 1) + ". " + tax.pname + "의 합계에 소수점이 포함되어 있습니다.";
	    			return false;
	    		}
	    		
	    		// 0 체크
	    		amountTotal = tax.amount + tax.tax;
	    		if (amountTotal == 0) {
					mErrMsg =  (i + 1) + ". " + tax.pname + "의 공급가액과 세액이 모두 0원입니다.";
	    			return false;
	    		}

	    		if ((tax.amount < 0 && tax.tax > 0) || (tax.amount > 0 && tax.tax < 0)) {
					mErrMsg =  (i + 1) + ". " + tax.pname + "의 공급가액과 세액의 부호가 다릅니다.";
	    			return false;
	    		}
	    		
				if (Math.abs(tax.tax) > Math.abs(tax.amount)) {
					mErrMsg = (i + 1) + ". " + tax.pname + "의 세액이 공급가액보다 크거나 같습니다.";
					return false;
				}
	    		
	    		// 합계금액 체크
	    		if (tax.total != amountTotal) {
					mErrMsg =  (i + 1) + ". " + tax.pname + "의 공급가액 + 세액의 계산결과가 합계금액과 다릅니다.";
	    			return false;
	    		}
			}
			
			return true;
	    }
	    
	    private void getEtaxListInfo() {
	    	TblTax tax;
	    	
	    	mFreeTaxMidx = "";
	    	mTaxMidx = "";
	    	mZeroTaxMidx = "";
	    	
	    	mEtaxIssueCount = 0;
	    	
	    	int n1 = 0;
			int n2 = 0;
			int n3 = 0;
			
			// Sums each tax type's rows and remembers the last master id per type. Each type
			// present adds 1 to the issue count, so three taxable rows count as one document.
			for (int i = 0; i < mTaxList.size(); i++) {
				tax = mTaxList.get(i);
				if (tax.taxtype == 0) {
					mIsFreeTax = true;
					mFreeTaxAmountTotal    += tax.amount;
					mFreeTaxTotal          += tax.total;
					mFreeTaxMidx            = tax.code;
					
					n1 = 1;
				} else if (tax.taxtype == 1) {
					mIsTax = true;
					mTaxAmountTotal    += tax.amount;
					mTaxVatTotal       += tax.tax;
					mTaxTotal          += tax.total;
					mTaxMidx            = tax.code;

					n2 = 1;
				} else if (tax.taxtype == 2) {
					mIsZeroTax = true;
					mZeroTaxAmountTotal    += tax.amount;
					mZeroTaxTotal          += tax.total;
					mZeroTaxMidx            = tax.code;
					
					n3 = 1;
				}
			}
			
			//과세구분별로 한 건씩 발행
			mEtaxIssueCount = n1 + n2 + n3;
	    }
	    
	    /**
	     * Any text Double.parseDouble accepts passes, such as 1.5 or 1e3; the 4-character length
	     * check that follows narrows this.
	     */
	    private boolean isStringDouble(String s) { 
			try { 
				Double.parseDouble(s);
				return true; 
			} catch(NumberFormatException e) { 
				return false; 
			} 
		}
	    
	    /**
	     * Empty or null text passes. Otherwise <, > and & are refused, because the values go into
	     * the XML unescaped, and the length must not exceed max.
	     */
	    private boolean isValidateText(String val, String caption, int max) {
	    	if (TextUtils.isEmpty(val)) {
	    		return true;
	    	}

	    	if (val.contains("<")) {
	    		mErrMsg =  caption + " - " + val + "에 제한된 특수문자 (<)가 발견되었습니다.";
	    		return false;
	    	}
	    	
	    	if (val.contains(">")) {
	    		mErrMsg =  caption + " - " + val + "에 제한된 특수문자 (>)가 발견되었습니다.";
	    		return false;
	    	}
	    	
	    	if (val.contains("&")) {
	    		mErrMsg =  caption + " - " + val + "에 제한된 특수문자 (&)가 발견되었습니다.";
	    		return false;
	    	}

	    	if (val.length() > max) {
				mErrMsg =  caption + "의 글자수가 너무깁니다.\n";
				mErrMsg += "글자수를 줄인 후 발행하셔야 합니다.";
				mErrMsg += "데이터 : " + val+"\n";
				mErrMsg += "현재 글자수 : " + val.length() + ", 최대 글자수 : " + max;

	    		return false;
	    	}
	    	
	    	return true;
	    }
	    
	    private boolean regExpEmail(String m) {
			String strRegex = "^[0-9a-zA-Z]([-_\\.]?[0-9a-zA-Z])*@[0-9a-zA-Z]([-_\\.]?[0-9a-zA-Z])*\\.[a-zA-Z]{2,3}$";
			if (Pattern.matches(strRegex, m)) {
				return true;
			}
			
			return false;
		}

	    private boolean getPointInfo() {
	    	try {
	    		// Points needed equal the fee times the number of documents. For example, a fee of
	    		// 150 with taxable and exempt rows needs 300.
	    		mNeedEtaxPoint = mEtaxFee * mEtaxIssueCount;
	    		mNeedSmsPoint = mEtaxSms * mEtaxIssueCount;

	    		mCurPoint = ETAX_INIT_POINT;

	    		//로그인한 아이디의 포인트 정보
				String sql = "SELECT curpoint, expire_date, CURRENT_DATE() AS today, DATE_FORMAT(now(), '%Y%m%d%H%i%s') AS sNow "+
						" FROM cust_cash " +
						"WHERE id = '" + escapeSqlLiteral(mEtaxID) + "'";

				JSONArray jsArray = WebUtil.getJSArraySQLMjCash(sql);
				if (jsArray == null) {
	    			mErrMsg = "포인트 정보 호출 결과를 가져올 수 없습니다.";
					return false;
				}

				// An empty result makes getJSONObject throw, which the catch turns into an error
				// message.
				JSONObject jObject = jsArray.getJSONObject(0);

				if ( (!jObject.has("curpoint")) ||
					 (!jObject.has("expire_date")) ||
					 (!jObject.has("today"))) {
					mErrMsg = "포인트 정보 호출 결과가 부족합니다.";
					return false;
				}

				mCurPoint = jObject.getDouble("curpoint");
				mExpireDate = jObject.getString("expire_date");

				// Replaces the sale-query date and the stop-check time with this server's values.
				// From here mServerTime is a 14-digit yyyyMMddHHmmss string, which getEtaxpubcode
				// cuts by position.
				mToday = jObject.getString("today");
				mServerTime = jObject.getString("sNow");

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				mErrMsg =  "포인트 정보를 가져오는 중 오류가 발생하였습니다.";
			}

	       	return false;
	    }

	    /**
	     * Decides whether issuing is covered by the flat-rate period or by points. An expiry of
	     * 1900-01-01 skips the period logic and leaves mFixedPoint false. Messages set here on the
	     * true path are only notices.
	     */
	    private boolean isVaildPoint() {
	    	try {
	    		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	    		Date dt1 = simpleDate.parse(mToday);
	    		Date dt2 = simpleDate.parse(mExpireDate);
	    		if (!mExpireDate.equals("1900-01-01")) {
	    			GregorianCalendar gcal = (GregorianCalendar)Calendar.getInstance();
	    			gcal.setTime(dt2);
	    			gcal.add(Calendar.DAY_OF_MONTH, 7);
	    			Date dt3 = gcal.getTime();
	    			gcal.setTime(dt2);
	    			gcal.add(Calendar.DAY_OF_MONTH, 31);
	    			Date dt4 = gcal.getTime();

					// With expiry E: on E+3, issuing is free with a notice; on E+10, points are
					// charged with a notice, because that is before E+31; on E+40, points are
					// charged with no notice.
					if (dt1.after(dt2)) {
						if (dt1.after(dt3)) {
							//만기 7일 경과 후에는 포인트 차감
							mFixedPoint = false;
							if (dt1.before(dt4)) {
								mErrMsg = "1년 정액기간이 " + mExpireDate + "로 만기되었습니다." + 
										"통합포인트가 있을 경우 포인트로 사용가능 하십니다." + 
										"문의전화 : 1500-0000 (고객센터)";
							}						
						} else {
							//만기 후 7일간은 무료
							mFixedPoint = true;
							
							mErrMsg = "1년 정액기간이 " + mExpireDate + "로 만기되었습니다." + 
									"만기일 이후 7일간 무료로 사용가능 합니다. " + 
									"7일간의 무료 사용이 지나면 자동으로 정액제로 변경됩니다." + 
									"문의전화 : 1500-0000 (고객센터)";
						}
					} else {
						// On or before expiry, issuing is free. A renewal notice is added when E
						// is less than 7 days ahead of today.
						mFixedPoint = true;
						
						gcal.setTime(dt1);
						gcal.add(Calendar.DAY_OF_MONTH, 7);
						Date dt5 = gcal.getTime();
						
						//만기일이 7일 이내라면 갱신 안내
						if(dt2.before(dt5)){
							mErrMsg = "1년 정액기간이 " + mExpireDate + " 입니다." +
									"만기일이 되기 전에 갱신하시길 바랍니다." +
									"문의전화 : 1500-0000 (고객센터)";
						}
					}
	    		}
	    		
	    		// Point checks apply only outside the flat-rate period. The sentinel means
	    		// getPointInfo never stored a balance.
	    		if (!mFixedPoint) {
	    			if (mCurPoint == ETAX_INIT_POINT) {
	    				mErrMsg = "잔여 포인트 조회중 오류가 발생하여, 전자계산서를 발행 할 수 없습니다.";
	    				return false;
	    			}
	    			
	    			if (mCurPoint < mNeedEtaxPoint) {
	    				mErrMsg = "잔여 포인트가 부족하여 전자계산서를 발행 할 수 없습니다.\n";
	    				mErrMsg += "잔여포인트 : " + mCurPoint + "\n";
	    				mErrMsg += "필요포인트 : " + mNeedEtaxPoint;

	    				return false;
	    			}
	    		}
	    	} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
	    	
	    	return true;
	    }

	    /**
	     * Wraps one TaxInvoice per tax type in a single DocumentService request. Documents go in
	     * the order exempt, taxable, zero-rated, and TotalCount is mEtaxIssueCount.
	     */
	    private String getEtaxIssueXml() {
	        try {
	        	String ret = getPrivSoapHeader("DocumentService");
	            ret += "<SOAP-ENV:Body>";
	            ret += "<RequestMessage>";
	            ret += "<SubmitID>" + getCreateSummitID() + "</SubmitID>";
	            ret += "<TotalCount>" + mEtaxIssueCount + "</TotalCount>";
	            ret += "<Document>";

	            if (mIsFreeTax) ret += getPrivSoapDocument(0);
	        	if (mIsTax) ret += getPrivSoapDocument(1);
				if (mIsZeroTax) ret += getPrivSoapDocument(2);

	            ret += "</Document>";
	            ret += "</RequestMessage>";
	            ret += "</SOAP-ENV:Body>";
	            ret += "</SOAP-ENV:Envelope>";
	            
	            return ret;
	        } catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	    
	    /**
	     * Builds one TaxInvoice for a tax type. Calling getEtaxpubcode here advances the stored
	     * sequence and stamps the code on that type's rows.
	     */
	    private String getPrivSoapDocument(int taxType) {
	    	//자료전송 전문의 HEADER부
	        String ret = "<TaxInvoice>";
	        //ExchangedDocument Start
	        ret += "<ExchangedDocument>";
	        ret += "<ID>" + getEtaxpubcode(taxType) + "</ID>";
	        ret += "<IssueDateTime>" + mServerTime + "</IssueDateTime>";
	        ret += "<ReferencedDocument>";
	        
	        switch (taxType) {
	    		case 0 :
	    			// The referenced id is the type's tax master id followed by F.
	    			ret += "<ID>" + mFreeTaxMidx + "F</ID>";
	    			break;
	    			
	    		case 1 :
	    			ret += "<ID>" + mTaxMidx + "F</ID>";
	    			break;
	    			
	    		case 2 :
	    			ret += "<ID>" + mZeroTaxMidx + "F</ID>";
	    			break;
	        }

	        ret += "</ReferencedDocument>";
	        ret += "<IssueStatus>S</IssueStatus>";
	        ret += "<SendStatus>I</SendStatus>";
	        ret += "<SendEmail>N</SendEmail>";
	        ret += "</ExchangedDocument>";
	        //ExchangedDocument End
	        
	        // 전자세금계산서 정보 부분 Start
	        ret += "<TaxInvoiceDocument>";
	        ret += "<IssueID></IssueID>";
	        
	        // Exempt sends 0301, taxable 0101 and zero-rated 0102. Only taxable sends a non-zero
	        // TaxTotalAmount below.
	        switch (taxType) {
	    		case 0 :
	    			//면세
	    			ret += "<TypeCode>0301</TypeCode>";
	    			break;
	    			
	    		case 1 :
	    			//과세
	    			ret += "<TypeCode>0101</TypeCode>";
	    			break;
	    			
				case 2 :
					//영세
					ret += "<TypeCode>0102</TypeCode>";
					break;
	        }

	        ret += "<IssueDateTime>" + mToday.replace("-", "") + "</IssueDateTime>";

			int recved = Integer.valueOf(mSharedPrefs.getString("tax_charge_type","0"));	//청구분 옵션 1이면 01(영수), 이외의 값은 02(청구)로 입력
	        ret += "<PurposeCode>" + (recved == 1 ? "01" : "02") + "</PurposeCode>";
	        ret += "</TaxInvoiceDocument>";
	        
	        //세금계산서 거래 정보 부분 Start
	        ret += "<TaxInvoiceTradeSettlement>";
	        
	        //공급자 정보 Start
	        ret += "<InvoicerParty>";
	        ret += "<ID>" + mFromCompsn.replace("-", "") + "</ID>";
	        ret += "<TypeCode>" + mFromStatus + "</TypeCode>";
	        ret += "<NameText>" + mFromCompName + "</NameText>";
	        ret += "<ClassificationCode>" + mFromItem + "</ClassificationCode>";
	        ret += "<SpecifiedOrganization>";
	        ret += "<TaxRegistrationID>" + mFromSubCompSn + "</TaxRegistrationID>";
	        ret += "</SpecifiedOrganization>";
	        ret += "<SpecifiedPerson>";
	        ret += "<NameText>" + mFromCeoName + "</NameText>";
	        ret += "</SpecifiedPerson>";

	        ret += "<DefinedContact>";
	        ret += "<PersonNameText>" + mFromEtaxCharge + "</PersonNameText>";
	        ret += "<TelephoneCommunication>" + mFromEtaxHp + "</TelephoneCommunication>";
	        ret += "<URICommunication>" + mFromEtaxEmail + "</URICommunication>";
	        ret += "</DefinedContact>";
	        
	        ret += "<SpecifiedAddress>";
	        ret += "<LineOneText>" + mFromAddr + "</LineOneText>";
	        ret += "</SpecifiedAddress>";
	        ret += "</InvoicerParty>";
	        // 공급자 정보 End
	        
	        //공급받는자 정보 시작
	        ret += "<InvoiceeParty>";
	        // Dashes are removed before the length test. Thirteen digits select 02, the all-nines
	        // value selects 03, and any other length selects 01.
	        String compsn = mTblCust.compsn.replace("-", "");
	        ret += "<ID>" + compsn + "</ID>";
	        ret += "<TypeCode>" + mTblCust.status + "</TypeCode>";
	        ret += "<NameText>" + mTblCust.compname + "</NameText>";
	        ret += "<ClassificationCode>" + mTblCust.item + "</ClassificationCode>";
	        ret += "<SpecifiedOrganization>";
	        ret += "<TaxRegistrationID></TaxRegistrationID>";
	        ret += "<BusinessTypeCode>";
	        if(compsn.equals("9999999999999")){
	        	ret += "03";
	        }else{
	        	if(compsn.length() == 13){
	        		ret += "02";	//주민등록번호
	        	}else{
	        		ret += "01";	//사업자등록번호
	        	}
	        }
	        ret += "</BusinessTypeCode>";
	        ret += "</SpecifiedOrganization>";
	        ret += "<SpecifiedPerson>";
	        ret += "<NameText>" + mTblCust.ceoname + "</NameText>";
	        ret += "</SpecifiedPerson>";

	        ret += "<PrimaryDefinedContact>";
	        ret += "<PersonNameText>" + mTblCust.etaxcharge + "</PersonNameText>";
	        ret += "<TelephoneCommunication>" + mTblCust.etaxhp + "</TelephoneCommunication>";
	        ret += "<URICommunication>" + mTblCust.taxChargeEmail + "</URICommunication>";
	        ret += "</PrimaryDefinedContact>";

	        ret += "<SpecifiedAddress>";
	        ret += "<LineOneText>" + mTblCust.getFullAddr() + "</LineOneText>";
	        ret += "</SpecifiedAddress>";
	        ret += "</InvoiceeParty>";
	        // 공급받는자 정보 End
	        
	        ret += "<SpecifiedMonetarySummation>";
	        switch (taxType) {
	        	case 0 :
	        		// Totals are cast to int, which drops any fraction; isValidateEachEtax already
	        		// rejected positive fractional rows.
	        		ret += "<ChargeTotalAmount>" + (int)mFreeTaxAmountTotal + "</ChargeTotalAmount>";
	        		ret += "<TaxTotalAmount>0</TaxTotalAmount>";
	        		ret += "<GrandTotalAmount>" + (int)mFreeTaxTotal + "</GrandTotalAmount>";
	        		break;
	        		
	        	case 1 :
	        		ret += "<ChargeTotalAmount>" + (int)mTaxAmountTotal + "</ChargeTotalAmount>";
	        		ret += "<TaxTotalAmount>" + (int)mTaxVatTotal + "</TaxTotalAmount>";
	        		ret += "<GrandTotalAmount>" + (int)mTaxTotal + "</GrandTotalAmount>";
	        		break;
	        		
	        	case 2 :
	        		ret += "<ChargeTotalAmount>" + (int)mZeroTaxAmountTotal + "</ChargeTotalAmount>";
	        		ret += "<TaxTotalAmount>0</TaxTotalAmount>";
	        		ret += "<GrandTotalAmount>" + (int)mZeroTaxTotal + "</GrandTotalAmount>";
	        		break;
	        }

	        ret += "</SpecifiedMonetarySummation>";
	        ret += "</TaxInvoiceTradeSettlement>";
	        //세금계산서 거래 정보 부분 End
	        
	        //세금계산서 상품리스트
	        ret += getEtaxProdListXml(taxType);

	        //전문 끝
	        ret += "</TaxInvoice>";
	        
	    	return ret;
	    }
	    
	    /**
	     * One line item per row of this type, numbered from 1. Quantity, unit price, amount and
	     * tax are cast to int. DescriptionText is added only when the row's bigo is non-empty.
	     */
	    private String getEtaxProdListXml(int taxType) {
	    	TblTax tax;
	    	String pname, unit, bigo;
	    	
	    	int quantity;
	    	int sup_price;
	    	int amount;
	    	int tax_amount;
	    	
	    	int line = 1;
	        String ret = "";
	        for (int i = 0;i < mTaxList.size(); i++) {
	        	tax = mTaxList.get(i);
	        	if (tax.taxtype != taxType)	continue;

	            pname = tax.pname;
	            unit = tax.unit;
	            quantity = (int)tax.qnt;
	            sup_price = (int)(tax.price);
	            amount = (int)tax.amount;
	            tax_amount = (int)tax.tax;
	            bigo = tax.bigo;
	            
	            ret += "<TaxInvoiceTradeLineItem>";
	            ret += "<SequenceNumeric>" + line+ "</SequenceNumeric>";
	            ret += "<InvoiceAmount>" + amount + "</InvoiceAmount>";
	            ret += "<ChargeableUnitQuantity>" + quantity + "</ChargeableUnitQuantity>";
	            ret += "<NameText>" + pname + "</NameText>";
	            ret += "<InformationText>" + unit + "</InformationText>";
	            ret += "<PurchaseExpiryDateTime>" + mToday.replace("-", "") + "</PurchaseExpiryDateTime>";
	            if (!TextUtils.isEmpty(bigo)) {
	            	ret += "<DescriptionText>" + bigo + "</DescriptionText>";
	            }
	            ret += "<TotalTax>";
	            ret += "<CalculatedAmount>" + tax_amount + "</CalculatedAmount>";
	            ret += "</TotalTax>";
	            ret += "<UnitPrice>";
	            ret += "<UnitAmount>" + sup_price + "</UnitAmount>";
	            ret += "</UnitPrice>";
	            ret += "</TaxInvoiceTradeLineItem>";

	            line++;
	        }
	        
	        return ret;
	    }
	    
	    private String getEtaxpubcode(int taxType) {
			// The sequence defaults to 1 and a stored 100 wraps to 1. For example, a stored 99 is
			// used and 100 is saved; the next call reads 100, uses 1 and saves 2.
			int seqno = mSharedPrefs.getInt("etax_pubcode_idx", 1);
			if (seqno == (ETAX_MAX_PUBCODE_SEQ + 1)) {
				seqno = 1;
			}
			
			// Code layout: characters 2..11 of the 14-digit server time, giving 10 digits, then
			// the supplier number without dashes, the employee code padded to at least 2 digits (7
			// becomes 07), and the sequence padded to 2. parseInt throws if the employee code is
			// not numeric.
			int empCode = Integer.parseInt(mMyApp.getEmpCode());
			
			//서버시간(yyMMddHHmm) + 공급자 사업자번호 + 사번(2자리) + 전송순번(2자리)
			String ret = (mServerTime.substring(2, mServerTime.length()-2)) + mFromCompsn.replace("-", "");
			ret += String.format("%02d", empCode);
			ret += String.format("%02d", seqno);

			TblTax tax;
			// Every row of this type gets the same code, which isValidateAppNo later uses to match
			// the returned approval numbers.
			for (int i = 0; i < mTaxList.size(); i++) {
				tax = mTaxList.get(i);
				if (tax.taxtype == taxType) {
					mTaxList.get(i).etaxpubcode = ret;
				}
			}
			
			// commit writes synchronously so the next document in the same submission reads the
			// advanced sequence.
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putInt("etax_pubcode_idx", seqno+1);
			editor.commit();
			
			return ret;
	    }
	    
	    /**
	     * Splits the reply on "|" and takes one part per document. A row whose publication code is
	     * the start of a part stores the rest of that part as its service number. Too few parts
	     * throw, and the catch returns false.
	     */
	    private boolean isValidateAppNo(String appNos) {
			try {
				String pubCode, appNo;
				for (int i = 0; i < mEtaxIssueCount; i++) {
					appNo = appNos.split("\\|")[i];
					for (int j = 0; j < mTaxList.size(); j++) {
						pubCode = mTaxList.get(j).etaxpubcode;
						if (pubCode.equals(appNo.substring(0, pubCode.length()))) {
							mTaxList.get(j).etaxsrvcno = appNo.substring(pubCode.length(), appNo.length());
						}
					}
				}
	    	} catch (Exception e) {
				e.printStackTrace();
				mErrMsg = "예시 정보 업데이트에 실패하였습니다.";
				return false;
			}
			
			return true;
	    }
	    
	    private boolean updatePoint(int cashUseType) {
	    	String memo = mTblCust.compname;
	    	String appNo = "";
	    	// Each document records 0 points during a flat-rate period and otherwise the fee. Two
	    	// documents at a fee of 150 give two rows of 150.
	    	double point = mFixedPoint ? 0 : mEtaxFee;

	    	for (int i = 0; i < mEtaxIssueCount; i++) {
	    		// Row i's publication code is used as use_fkey for document i. This indexes
	    		// mTaxList directly, not by tax type.
	    		appNo = mTaxList.get(i).etaxpubcode;
	    		String sql = "INSERT INTO cash_use " +
						     " (cust_id, usepoint, use_type, use_fkey, bigo) VALUES ( " +
						     " '" + escapeSqlLiteral(mEtaxID) + "'";
	    		sql += ", " + point;
	    		sql += ", " + cashUseType;
	    		sql += ", '" + escapeSqlLiteral(appNo) + "'";
			    sql += ", '" + escapeSqlLiteral(memo) + "'" + ")";

		        String rs = WebUtil.getSqlExecMJCash(sql);
		        if (!rs.startsWith("[ok]"))	{
		        	mErrMsg = "세금계산서 포인트 업데이트에 실패하였습니다.";
		        	return false;
		        }
			}
	    	
	    	return true;
	    }

		private boolean insertMJData(String appNos) {
			try {
				String appNo;
				for (int i = 0; i < mEtaxIssueCount; i++) {
					// Logs one row per approval number, storing the part after its first 24
					// characters with the device name, the empty MAC and the app version.
					appNo = appNos.split("\\|")[i];
					String sql = "INSERT INTO tn_eaaa_mjdata " +
							" (ETAXBIL_APPV_NO, PC_IP, PC_MAC, PC_NAME, APP_CODE, APP_VER) VALUES ( " +
							" '" + escapeSqlLiteral(appNo.substring(24, appNo.length())) + "'";
					sql += ", '" + escapeSqlLiteral(getCurrentIP()) + "'";
					sql += ", '" + escapeSqlLiteral(mMyMAC) + "'";
					sql += ", '" + escapeSqlLiteral(mMyDeviceName) + "'";
					sql += ", 090";
					sql += ", '" + escapeSqlLiteral(mMyApp.getAppVer()) + "'" + ")";
					String rs = WebUtil.getSqlExecEbill(sql);
					if (!rs.startsWith("[ok]"))	{
						mErrMsg =  "예시 정보 업데이트에 실패하였습니다.";
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		/**
		 * Writes each row's publication code and service number to its tax master. In detail mode,
		 * rows of one type share a master and write the same values.
		 */
		private boolean updateTaxlistEtaxpubCode() {
			String sql, rs;
	    	for (int i = 0; i < mTaxList.size(); i++) {
	    		if (mTaxList.get(i).etaxpubcode != "") {
	    			sql = "UPDATE " + mTableName_TaxMast + " SET ";
	    			sql += " etax_appv_no = '" + escapeSqlLiteral(mTaxList.get(i).etaxpubcode) + "'";
	    			sql += " , etax_srvc_no = '" + escapeSqlLiteral(mTaxList.get(i).etaxsrvcno) + "'";
	    			sql += " WHERE midx = " + mTaxList.get(i).code;
	    			
	    			rs = WebUtil.getSqlExec(sql);
	    			if (!rs.startsWith("[ok]")) {
	    				mErrMsg = "세금계산서 디테일 발행번호 업데이트에 실패하였습니다.";
	    				return false;
	    			}
	    		}
	    	}
	    	
	    	return true;
	    }
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			String msg = "";
			// mTaskIndex holds the DLG_ value, which matches ISSUE_TAX, ISSUE_TAX_EMAIL or
			// ISSUE_ETAX by number.
			switch (mTaskIndex) {
				case ISSUE_TAX :
					if (!result) {
						msg = "세금계산서 내부 발행에 실패하였습니다.";
					} else {
						msg = "세금계산서 내부 발행을 완료하였습니다.";
					}
					break;

				case ISSUE_TAX_EMAIL :
					if (!result) {
						msg = "세금계산서 이메일 발행에 실패하였습니다.";
					} else {
						msg = "세금계산서 이메일 발행을 완료하였습니다.";
					}
					break;

				case ISSUE_ETAX :
					if (!result) {
						msg = "전자 세금계산서 발행에 실패하였습니다.";
					} else {
						msg = "전자 세금계산서 발행을 완료하였습니다.";
					}
					break;
			}

			// Appended even on success, so point or expiry notices set during issuing reach the
			// user.
			if (!TextUtils.isEmpty(mErrMsg))
				msg += "\n" + mErrMsg;

			// Failure keeps the screen open with RESULT_CANCELED. Success closes it with RESULT_OK
			// so the calling list can refresh.
			if (!result) {
				ViewUtil.msgBox(TaxEditAct.this, msg);
				setResult(RESULT_CANCELED);
			} else {
				MJToast.Show(getApplicationContext(), msg);
				//관련된 매출 리스트 화면에 갱신처리 정보를 전달한다.
				setResult(RESULT_OK);
				finish();
			}
		}
	}//end of TaskIssueTax...

    private void delTax() {
		int notExist = 0;
		TblTax tax;
		// Counts rows that carry a publication code, meaning they were issued electronically. Any
		// such row blocks deletion.
		for (int i = 0; i < mTaxList.size(); i++) {
			tax = mTaxList.get(i);
			if (!TextUtils.isEmpty(tax.etaxpubcode)) {
				notExist++;
			}
		}

		//전자계산서 발행건이 하나라도 있다면 삭제 불가능..
		if (notExist > 0) {
			new AlertDialog.Builder(this)
					.setTitle("알림")
					.setMessage("전자계산서는 삭제가 불가능합니다.\n[국세청내역]에서 [전송취소]처리후 삭제가 가능합니다.")
					.setPositiveButton("예", null)
					.show();
		} else {
			showDialog(DLG_DEL);
		}
	}

    private class TaskDelTax extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mErrMsg = "";
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setMessage("세금 계산서 내역을 삭제하는 중입니다.");
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// delTaxlistTable runs off the UI thread and reads the radio choice and mTaxList as
			// they stand.
			if (!delTaxlistTable())	return false;

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			String msg = "";
			if (!TextUtils.isEmpty(mErrMsg))
				msg = "\n" + mErrMsg;

			// The screen closes on both outcomes. Only the result code tells the caller whether
			// the invoices were removed.
			if (!result) {
				MJToast.Show(getApplicationContext(), "발행 내역을 삭제하는데 실패하였습니다." + msg);

				setResult(RESULT_CANCELED);
				finish();
			} else {
				MJToast.Show(getApplicationContext(), "발행 내역을 삭제하였습니다." + msg);
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
