/*
 * Issues a cash receipt by handing the entered amount to an external payment app and recording the
 * approval it sends back. Typing into the amount field reformats it with thousands commas and
 * recomputes the VAT split, which fills the tax field and the cached totals. The approve button
 * packs these amounts, the receipt option and the identifying number into a CashAuthData, attaches
 * the VAN data and opens the resulting URI as a view intent. The app's reply arrives through
 * onNewIntent as a query string; on result code 1 the trade counter in shared preferences is
 * advanced and an approval row is stored, either directly or through a background task that then
 * opens XPDACashResultAct.
 */
package co.briberix.jego3s.card.xpda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.card.xpda.data.auth.CashAuthData;
import co.briberix.jego3s.card.xpda.data.auth.IAuthData;
import co.briberix.jego3s.card.xpda.data.service.VanData;
import co.briberix.jego3s.card.xpda.utill.SmartVanUtil;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class XPDACashCardAct extends Jego3SAppCompatActivity
{

	private EditText mEdtAmt;
	private EditText mEdtTax;
	private EditText mEdtUserNumber;
	private ImageButton mBtnCredit;
	private CheckBox mChkDutyFree;
	private String mTax = "";
	private String mSign = "N";
	private String mAmount = "";
	/**
	 * Total written by calTax (net plus VAT); the approve button refuses to start while it is
	 * empty or "0".
	 */
	private String mTotAmount = "";
	private Boolean mIsDutyFree = false;
	private Dialog mDialog;
	private String mLicenseeName;
	private String mLicenseeNumber;
	private String mLicenseeOwner;
	private String mLicenseeAddress;
	private String mLicenseePhone;
	private String mTradeNumber;
	private SharedPreferences mPreferences;
	private String mCardDeviceId = "";
	private MyApp mMyapp;
	private String TOP_LOGO_IMAGE_PATH = "";
	private String BOTTOM_LOGO_IMAGE_PATH = "";
	private String strPathBackground = "";
	private String isBuis = "NO";
	private Uri resultUri;
	/**
	 * Values of the reply's '&'-separated pieces in arrival order; indexes 3, 6 and 8 are read
	 * when saving, so they depend on the reply's parameter order.
	 */
	private ArrayList<String> mArrayResult;
	private boolean mIsIndividual;
	private String[] mBxResult;
	/**
	 * Kept as a field, so it carries over between pieces of one reply and between replies.
	 */
	private int ResultCode = 0;
	private String sVanInCode = "";
	private int ActivityMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bixolon_cash_card);
		initViews();
		initVariable();
	}


	private void initVariable()
	{
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mTax="0";
		mMyapp = (MyApp)getApplication();
		// Defaults to 1 when no receipt has been approved yet; onNewIntent increments the stored
		// value after each success.
		mTradeNumber = Integer.toString(mPreferences.getInt("card_trade_number", 1));
		mLicenseeName = mPreferences.getString("business_registration_Name", "");
		mLicenseeOwner = mPreferences.getString("business_registration_Ceo", "");
		mLicenseeAddress = mPreferences.getString("business_registration_Address", "");
		mLicenseePhone = mPreferences.getString("business_registration_Tel", "");
		mLicenseeNumber = mPreferences.getString("business_registration_number", "");
		mCardDeviceId = mPreferences.getString("card_device_id", "");
		mIsIndividual = true;
	}

	private void initViews()
	{
		mEdtAmt = (EditText) findViewById(R.id.etxt_sum);
		mEdtAmt.addTextChangedListener(txtPriceWatcher);

		mEdtTax = (EditText) findViewById(R.id.etxt_tax);
		mEdtUserNumber = (EditText) findViewById(R.id.etxt_user_number);
		mBtnCredit = (ImageButton) findViewById(R.id.btn_approval);
		mBtnCredit.setOnClickListener(bClickListener);
		((TextView)findViewById(R.id.txt_subtitle)).setText("XPDA 현금영수증 발행");
	}

	/**
	 * Strips existing commas and regroups the digits, e.g. "1234567" or "1,234,567" gives
	 * "1,234,567"; an empty string stays empty, and any non-digit makes parseLong throw.
	 */
	private String makeStringComma(String str)
	{
		String digits = str.replace(",", "");
		if (digits.length() == 0)
			return "";
		long value = Long.parseLong(digits);
		DecimalFormat format = new DecimalFormat("###,###");
		return format.format(value);
	}

	private TextWatcher txtPriceWatcher = new TextWatcher()
	{
		String sum = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// setText below fires this watcher again; the second call sees text equal to sum and
			// skips, which stops the recursion.
			if (!s.toString().equals(sum))
			{
				sum = makeStringComma(s.toString());
				mEdtAmt.setText(sum);
				// Moves the cursor to the end, since replacing the text would otherwise reset it.
				Selection.setSelection(mEdtAmt.getText(), sum.length());
			}

			calTax();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			mEdtAmt.setSelection(mEdtAmt.getText().length());
		}
	};

	View.OnClickListener bClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// calTax keeps mTotAmount current, so an empty or zero amount stops here before
			// anything is sent.
			if (mTotAmount.trim().equals("") || mTotAmount.equals("0"))
			{
				MJToast.Show(getApplicationContext(), "금액을 입력해주세요.");
				return;
			}



			String sOrginAmt="";
			// Taxed sales send the VAT shown in the tax field as TAX_AMT with tax mode 1;
			// duty-free sales send "0" with tax mode 0.
			if (!mIsDutyFree)
			{
				mMyapp.setBxTaxMode(1);
				sOrginAmt = mEdtTax.getText().toString().replace(",","");

			}
			else
			{
				mMyapp.setBxTaxMode(0);
				sOrginAmt="0";
			}
			mMyapp.setXPDAVat(mTax);

			String sAmt= mEdtAmt.getText().toString();
			String sTaxAmt = mEdtTax.getText().toString();

			// Both fields must hold plain numbers once commas are removed; an empty field makes
			// parseDouble throw.
			double nSour=Double.parseDouble(mEdtAmt.getText().toString().replace(",",""));
			double nTax=Double.parseDouble(mEdtTax.getText().toString().replace(",",""));

			// 0: individual, 1: licensee, 2: self-issued (number field disabled)
			String sOption = "0";
			if(mEdtUserNumber.isEnabled())
			{
				sOption = (mIsIndividual) ? "0"  : "1";
			}
			else
			{
				sOption = "2";
			}

			// Keys put afterwards replace any same-named entries returned by the helper, so the
			// totals below are the ones sent.
			Map map = SmartVanUtil.calcReceiptAmt(mEdtAmt.getText().toString().replace(",", ""), "0", "10");
			map.put(IAuthData.KEYS.TOT_AMT.name(), mEdtAmt.getText().toString().replace(",", ""));
			// Net amount is total minus VAT, e.g. 11000 - 1000 gives "10000.0" from
			// Double.toString before CutDot.
			map.put(IAuthData.KEYS.ORG_AMT.name(), PrintUtil.CutDot(Double.toString(nSour-nTax)));
			map.put(IAuthData.KEYS.DUTY_AMT.name(), "0");
			map.put(IAuthData.KEYS.TAX_AMT.name(), sOrginAmt);
			map.put(IAuthData.KEYS.TRADE_OPTION.name(), sOption);
			map.put(IAuthData.KEYS.MS_DATA.name(), mEdtUserNumber.getText().toString());
			// First 18 characters of a random UUID, which is its first three groups with their
			// hyphens.
			final String uniqueKey = UUID.randomUUID().toString().substring(0, 18);
			map.put(IAuthData.KEYS.UNIQUE_KEY.name(), uniqueKey);

			IAuthData data = new CashAuthData(map, 0);
			data = setServiceDivInfo(data);
			// A null result from setServiceDivInfo shows a toast instead of launching the app.
			if(data!=null)
			{
				Uri resultUri = data.getUri();

				startActivity(getUriIntent(resultUri));
			}
			else
				MJToast.Show(getApplicationContext(), "앱을 호출 할 수 없습니다. 데이터를 확인해주세요.");

		}
	};



	public void onRadioButtonClicked(View v)
	{
		switch (v.getId())
		{
			case R.id.rbtn_self:
			{
				// The fixed number and the disabled field select option "2" in the approve
				// handler; mIsIndividual keeps its previous value.
				mEdtUserNumber.setText("0100001234");
				mEdtUserNumber.setEnabled(false);
				isBuis = "NO";
				break;
			}
			case R.id.rbtn_licensee:
			{
				mIsIndividual = false;
				mEdtUserNumber.setText("");
				mEdtUserNumber.setEnabled(true);
				isBuis = "YSE";
				break;
			}
			case R.id.rbtn_individual:
			{
				mIsIndividual = true;
				mEdtUserNumber.setText("");
				mEdtUserNumber.setEnabled(true);
				isBuis = "NO";
				break;
			}
			case R.id.rbtn_duty:
			{
				// Switching between taxed and duty-free recomputes at once so the tax field and
				// mTotAmount match the new mode.
				mIsDutyFree = false;
				calTax();
				break;
			}
			case R.id.rbtn_duty_free:
			{
				mIsDutyFree = true;
				calTax();
				break;
			}
		}
	}

	/**
	 * Taxed amounts are treated as VAT-inclusive at 10%: 11000 gives net round(11000/1.1) = 10000
	 * and tax 1000, and 1000 gives net 909 and tax 91. Duty-free keeps the whole amount as net
	 * with tax 0.
	 */
	private void calTax()
	{
		Double amount = ViewUtil.parseDouble(mEdtAmt, mMyapp.getPriDecNum());
		if (!mIsDutyFree)
		{
			mAmount = String.valueOf((int)Math.round(amount / 1.1));
			mTax = String.valueOf((int)Math.round(amount) - Integer.parseInt(mAmount));
		} else
		{
			mAmount = String.valueOf((int)Math.round(amount));
			mTax = "0";
		}
		mTotAmount = String.valueOf(Integer.parseInt(mAmount) + Integer.parseInt(mTax));
		mEdtTax.setText(mMyapp.getWonFormat(Double.parseDouble(mTax)));
	}


	/**
	 * Only a URI carrying a "result" query parameter is kept; anything else leaves resultUri null,
	 * so onNewIntent ignores the intent.
	 */
	private void setResultUri(final Uri uri) {
		resultUri = null;
		if(uri != null && uri.getQueryParameter("result") != null){
			resultUri = uri;
		}
	}

	private IAuthData setServiceDivInfo(IAuthData data){
		final String van = mCardDeviceId;
		final String bizNum = mLicenseeNumber;

		return data.setVANData(new VanData(van, bizNum));
	}

	public Intent getUriIntent(Uri u) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(u);
		return intent;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setResultUri(intent.getData());

		if (resultUri != null) {
			try {
				mArrayResult = new ArrayList<>();
				// The whole URI string is split, so the first piece also contains the scheme and
				// path; each non-empty piece contributes the text after its first '='.
				mBxResult = resultUri.toString().split("\\&");
				for(String str : mBxResult){
					if (!TextUtils.isEmpty(str)) {
						String sValue = str.substring(str.indexOf("=") + 1,  str.length());
						mArrayResult.add(sValue);
					}
					if (str.contains("result="))
						ResultCode = Integer.parseInt(str.replaceAll("result=", ""));

					if (str.contains("message"))	{
						// Uses whatever ResultCode holds when the message piece is reached, so the
						// failure dialog depends on "result" coming before "message".
						if(ResultCode!=1){
							String message = str.replaceAll("message=", "");
							if (!TextUtils.isEmpty(message))	{
								AlertDialog.Builder dlg = new AlertDialog.Builder(this);
								dlg.setTitle("결제 실패 알림");
								dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										dialog.dismiss();
									}
								});
								dlg.setMessage(message);
								dlg.show();
							}
						}
					}
				}

				if (ResultCode == 1)	{
					SharedPreferences.Editor ed = mPreferences.edit();
					// The counter is saved before the row is written, so the stored approval
					// carries the incremented number, e.g. 5 becomes 6.
					int nTradeNumber = Integer.parseInt(mTradeNumber.toString());
					nTradeNumber += 1;
					ed.putInt("card_trade_number", nTradeNumber);
					ed.commit();
					mTradeNumber = String.valueOf(mPreferences.getInt("card_trade_number", 1));
					// Newer database versions go through ApprovalListDB on a background task;
					// older ones write straight to the local SQLite database.
					if (mMyapp.getDbVersion()> 19)	{
						new saveVanInfoSqlDB().execute();
					}	else
						saveVanInfoSqlite();
				}

			} catch (Exception e) {
				MJToast.Show(getApplicationContext(), "결제 결과 처리 중 오류가 발생했습니다.");
			}
		}
	}

	private void saveVanInfoSqlite()
	{
		ContentValues values = new ContentValues();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
		// This path stamps the row with the device's current time, while the background path uses
		// the date from the app's reply.
		String dateTime = format.format(new Date());
		DBManager dbManager = new DBManager(this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
		dbManager.open();
		try {

		values.put("trade_number", mTradeNumber);
		values.put("licensee_name", mLicenseeName);
		values.put("licensee_number", mLicenseeNumber);
		values.put("licensee_owner", mLicenseeOwner);
		values.put("licensee_address", mLicenseeAddress);
		values.put("licensee_phone", mLicenseePhone);
		values.put("trade_type", "현금영수증발행");
		values.put("card_name", "");
		// An empty number field falls back to the fourth value of the reply.
		values.put("card_number", (mEdtUserNumber.getText().toString().equals(""))? mArrayResult.get(3):mEdtUserNumber.getText().toString()) ;
		// "00" marks an individual receipt and "01" any other.
		values.put("installment", (mIsIndividual) ? "00" : "01");
		values.put("auth_number", mArrayResult.get(8));
		values.put("auth_date", dateTime);
		values.put("card_comp", "");
		values.put("cancel_flag", "");
		values.put("auth_sum", mTotAmount);
		values.put("franchise_number", "");
		values.put("tax_mode", (!mIsDutyFree) ? 1 : 0);

		dbManager.insertQuery("approval_list", values);
		} finally {
		dbManager.close();
		}
	}

	/**
	 * Builds the same approval row as saveVanInfoSqlite, stores it with the employee code, then
	 * opens the result screen and closes this one.
	 */
	private class saveVanInfoSqlDB extends AsyncTask<Void, Void, Integer> {
		private ContentValues values;
		private ApprovalListDB mSQLDBManger;
		String dateTime;
		@Override
		protected void onPreExecute() {
			mSQLDBManger = new ApprovalListDB();
			values = new ContentValues();
			// Converts the seventh value of the reply into the display date format; this runs on
			// the UI thread before the background work.
			dateTime = SmartVanUtil.makeUIDateFormat(mArrayResult.get(6));
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			values.put("trade_number", mTradeNumber);
			values.put("licensee_name", mLicenseeName);
			values.put("licensee_number", mLicenseeNumber);
			values.put("licensee_owner", mLicenseeOwner);
			values.put("licensee_address", mLicenseeAddress);
			values.put("licensee_phone", mLicenseePhone);
			values.put("trade_type", "현금영수증발행");
			values.put("card_name", "");
			values.put("card_number", (mEdtUserNumber.getText().toString().equals("")) ? mArrayResult.get(3) : mEdtUserNumber.getText().toString());
			values.put("installment", (mIsIndividual)? "00" : "01");
			values.put("auth_number", mArrayResult.get(8));
			values.put("auth_date", dateTime);
			values.put("card_comp", "");
			values.put("cancel_flag", "");
			values.put("auth_sum", mTotAmount);
			values.put("franchise_number", "");
			values.put("tax_mode", (!mIsDutyFree) ? 1 : 0);
			mSQLDBManger.insertQuery(values,mMyapp.getEmpCode());
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mSQLDBManger= null;

			Intent i = new Intent(XPDACashCardAct.this, XPDACashResultAct.class);
			// The full reply URI is forwarded so the result screen can read the remaining fields
			// itself.
			i.putExtra("ResultCode", resultUri.toString());
			i.putExtra("totAMT", mEdtAmt.getText().toString());
			// The orgAMT extra carries the tax field's text.
			i.putExtra("orgAMT", mEdtTax.getText().toString());
			i.putExtra("ActivityMode", 0);
			i.putExtra("list", false);
			i.putExtra("CardNumber", mEdtUserNumber.getText().toString());
			i.putExtra("AuthNumber", mArrayResult.get(8));
			i.putExtra("DutyFree", mIsDutyFree);
			startActivity(i);
			// Finishing removes this screen so returning from the result screen does not land back
			// on a completed receipt.
			finish();

		}
	}
}
