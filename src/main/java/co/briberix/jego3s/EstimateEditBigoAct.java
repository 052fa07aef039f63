/*
 * Edits the estimate fields passed in as the extras derive_date, refer, validate, title, paytype,
 * bigo, extra1, extra2 and vat_type, and returns them to the caller. initGetIntent copies each
 * extra into its view and also into the view's tag, so the tags keep the original values. On save,
 * isValidate compares each view against its tag, and saveBigo returns RESULT_OK only when
 * something differs. onResume prepares the configured hardware scanner and closes the screen if no
 * employee code is set.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.DrawableClickListener;

public class EstimateEditBigoAct extends Jego3SAppCompatActivity {

	private TextView mTxtDeriveDate;
	private EditText mEtxtRefer;
	private EditText mEtxtValidate;		//유효기간
	private EditText mEtxtTitle;
	private EditText mEtxtPayType;
	private EditText mEtxtBigo;
	private EditText mEtxtExtra1;
	private EditText mEtxtExtra2;
	private Spinner mSpinVatType;

	// ---------------------------------------------------------------------------
	// 스캐너 관련 변수
	// ---------------------------------------------------------------------------
	private String mScannerKind = "";

	// ---------------------------------------------------------------------------
	// 전역 변수
	// ---------------------------------------------------------------------------
	private MyApp myapp;
	private SharedPreferences mSharePref;
	private Toolbar mTopToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both layouts must provide the same view ids, because initViews looks them up without
		// checking which layout is in use.
		if (((MyApp) getApplication()).isUseNewLayOut) {
			setContentView(R.layout.estimate_edit_bigo_new);
		} else {
			setContentView(R.layout.estimate_edit_bigo);
		}

		// initViews must run first because initGetIntent writes into the views it finds.
		// mSharePref is set here and read later in onResume.
		initViews();
		initGetIntent();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		// Tapping the right drawable of the validity field opens the period dialog instead of
		// typing.
		mEtxtValidate.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtValidate) {

			@Override
			public boolean onDrawableClick() {
				showInputDialog();
				return true;
			}
		});
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));


	}

	// ---------------------------------------------------------------------------
	// 입력 다이얼로그
	// ---------------------------------------------------------------------------
	private void showInputDialog() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View ll_view = mInflater.inflate(R.layout.input_estimate_date, null);
		final RadioButton rbtn1 = (RadioButton) ll_view.findViewById(R.id.rbtn_date_1);
		final RadioButton rbtn2 = (RadioButton) ll_view.findViewById(R.id.rbtn_date_2);
		final RadioButton rbtn3 = (RadioButton) ll_view.findViewById(R.id.rbtn_date_3);

		View currentView = getCurrentFocus();
		if (currentView != null) {
			currentView.clearFocus();
		}

		// Not cancelable, so the dialog closes only through its two buttons.
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this).setCancelable(false).setView(ll_view)
				.setTitle("유효 기간 입력")

				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {


						// If no radio button is checked, the field keeps its current text.
						if (rbtn1.isChecked()) {
							mEtxtValidate.setText("1 개월");
						} else if (rbtn2.isChecked()) {
							mEtxtValidate.setText("2 개월");
						} else if (rbtn3.isChecked()) {
							mEtxtValidate.setText("3 개월");
						}

					}
				})

				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					// Cancel leaves the validity text unchanged.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		Dialog dialog = mDialog.create();
		dialog.show();
	}

	// ---------------------------------------------------------------------------
	// 라이프 사이클 함수
	// ---------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();

		// 전역 변수
		myapp = (MyApp) this.getApplication();

		// 스캐너 관련
		mScannerKind = mSharePref.getString("scaner_kind", "none");

		// A scanner is set up only when the device name (lower-cased) and the configured scanner
		// kind agree. For example, a name containing pm500 needs the kind exactly "PM500". This
		// runs on every resume, so the scanner is set up again each time the screen comes back to
		// the front.
		if (myapp.isUseScanner()) {
			if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
				if (myapp.getScannerKind().equals("XPDA")) {
					MyApp.mXPDAScanner.InitObject();
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (myapp.getScannerKind().equals("PM500")) {
					PM500ScannerUtill.InitObject();
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (myapp.getScannerKind().equals("PM90")) {
					PM90ScannerUtill.InitObject();
				}
			}
		}

		// 직원 코드 체크
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
			finish();
	}

	// ---------------------------------------------------------------------------
	// View 초기화 함수
	// ---------------------------------------------------------------------------
	private void initViews() {
		mTxtDeriveDate = (TextView) findViewById(R.id.txt_date);
		mTxtDeriveDate.setOnClickListener(dateClick);
		mEtxtRefer = (EditText) findViewById(R.id.txt_refer);
		mEtxtValidate = (EditText) findViewById(R.id.txt_validate);
		mEtxtTitle = (EditText) findViewById(R.id.txt_title);
		mEtxtPayType = (EditText) findViewById(R.id.txt_paytype);
		mEtxtBigo = (EditText) findViewById(R.id.txt_bigo);
		mEtxtExtra1 = (EditText) findViewById(R.id.txt_extra1);
		mEtxtExtra2 = (EditText) findViewById(R.id.txt_extra2);
		mSpinVatType = (Spinner) findViewById(R.id.spin_vat);

		// 전역 변수
		myapp = (MyApp) getApplication();
		// Only the new layout gets an adapter for the VAT spinner and a styled toolbar here; with
		// the old layout neither is set up in this method.
		if (myapp.isUseNewLayOut) {
			String[] sArry = getResources().getStringArray(R.array.esti_vat_type);
			ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item_new, sArry);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			mSpinVatType.setAdapter(adapter);

			mTopToolbar = (Toolbar) findViewById(R.id.toolbar);

			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));

			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);

			mTopToolbar.setTitle(" - 견적서 상세내용");
		}
	}

	// ---------------------------------------------------------------------------
	// Intent 값 받는 함수
	// ---------------------------------------------------------------------------
	private void initGetIntent() {

		// Text and tag come from the same extra, so the tag is the baseline isValidate checks for
		// changes.
		mTxtDeriveDate.setText(getIntent().getStringExtra("derive_date"));
		mTxtDeriveDate.setTag(getIntent().getStringExtra("derive_date"));

		mEtxtRefer.setText(getIntent().getStringExtra("refer"));
		mEtxtRefer.setTag(getIntent().getStringExtra("refer"));

		mEtxtValidate.setText(getIntent().getStringExtra("validate"));
		mEtxtValidate.setTag(getIntent().getStringExtra("validate"));

		mEtxtTitle.setText(getIntent().getStringExtra("title"));
		mEtxtTitle.setTag(getIntent().getStringExtra("title"));

		mEtxtPayType.setText(getIntent().getStringExtra("paytype"));
		mEtxtPayType.setTag(getIntent().getStringExtra("paytype"));

		mEtxtBigo.setText(getIntent().getStringExtra("bigo"));
		mEtxtBigo.setTag(getIntent().getStringExtra("bigo"));

		mEtxtExtra1.setText(getIntent().getStringExtra("extra1"));
		mEtxtExtra1.setTag(getIntent().getStringExtra("extra1"));

		mEtxtExtra2.setText(getIntent().getStringExtra("extra2"));
		mEtxtExtra2.setTag(getIntent().getStringExtra("extra2"));

		// A missing vat_type selects position 0. The tag stores it as an Integer, which isValidate
		// reads back through toString and Integer.valueOf.
		mSpinVatType.setSelection(getIntent().getIntExtra("vat_type", 0));
		mSpinVatType.setTag(getIntent().getIntExtra("vat_type", 0));

	}

	// ---------------------------------------------------------------------------
	// Touch Event 처리 함수
	// ---------------------------------------------------------------------------

	public void mOnClick(View v) {
		switch (v.getId()) {

			// Only the save button is handled, and it saves only when something changed.
			case R.id.btn_save :

				if (isValidate()) {
					saveBigo();
				}
				break;
		}
	}

	private boolean isValidate() {
		// Save is refused only when all nine values still equal their tags. For example, editing
		// just the title makes that comparison false, so the method returns true.
		if (mTxtDeriveDate.getText().toString().equals(mTxtDeriveDate.getTag().toString())
				&& mEtxtRefer.getText().toString().equals(mEtxtRefer.getTag().toString())
				&& mEtxtValidate.getText().toString().equals(mEtxtValidate.getTag().toString())
				&& mEtxtTitle.getText().toString().equals(mEtxtTitle.getTag().toString())
				&& mEtxtPayType.getText().toString().equals(mEtxtPayType.getTag().toString())
				&& mEtxtBigo.getText().toString().equals(mEtxtBigo.getTag().toString())
				&& mEtxtExtra1.getText().toString().equals(mEtxtExtra1.getTag().toString())
				&& mEtxtExtra2.getText().toString().equals(mEtxtExtra2.getTag().toString())
				&& mSpinVatType.getSelectedItemPosition() == Integer.valueOf(mSpinVatType.getTag().toString()))
		{
			MJToast.Show(getApplicationContext(), "변경된 내용이 없습니다.");
			return false;
		}
		else
			return true;
	}
	private void saveBigo() {

		Intent mIntent = new Intent();
		mIntent.putExtra("derive_date", mTxtDeriveDate.getText().toString());
		mIntent.putExtra("refer", mEtxtRefer.getText().toString());
		mIntent.putExtra("validate", mEtxtValidate.getText().toString());
		mIntent.putExtra("title", mEtxtTitle.getText().toString());
		mIntent.putExtra("paytype", mEtxtPayType.getText().toString());
		mIntent.putExtra("bigo", mEtxtBigo.getText().toString());
		mIntent.putExtra("extra1", mEtxtExtra1.getText().toString());
		mIntent.putExtra("extra2", mEtxtExtra2.getText().toString());
		mIntent.putExtra("vat_type", mSpinVatType.getSelectedItemPosition());

		// saveFlag marks the result as an actual save.
		mIntent.putExtra("saveFlag", true);
		
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}


	// ---------------------------------------------------------------------------
	// 날짜 컨트롤 함수
	// ---------------------------------------------------------------------------
	private View.OnClickListener dateClick  = new View.OnClickListener() {
		public void onClick(View v) {
			// The date text must follow yyyy-MM-dd: characters 0 to 3 are the year, 5 to 6 the
			// month and 8 to 9 the day. One is subtracted from the month because DatePickerDialog
			// counts months from 0.
			int datePicker_startYear = Integer.parseInt(mTxtDeriveDate.getText().toString().substring(0, 4));
			int datePicker_startMonth = Integer.parseInt(mTxtDeriveDate.getText().toString().substring(5, 7)) -1;
			int datePicker_startDay = Integer.parseInt(mTxtDeriveDate.getText().toString().substring(8, 10));


			new DatePickerDialog(EstimateEditBigoAct.this
					, setToCalendar
					, datePicker_startYear
					, datePicker_startMonth
					, datePicker_startDay).show();
		}
	};

	private DatePickerDialog.OnDateSetListener setToCalendar = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// Adds 1 back to the month and zero-pads each part, so the text matches the layout
			// that dateClick parses. Only the text changes and the tag keeps the original, so a
			// new date counts as a change.
			String sDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth).toString();

			mTxtDeriveDate.setText(sDate);
		}
	};



}
