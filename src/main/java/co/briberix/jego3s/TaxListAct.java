/*
 * Lists tax-invoice data for a chosen date range and shows supply, VAT and total sums, reading
 * either the purchase or the sales tables depending on the "bizmode" intent extra. onCreate runs
 * initVariable, which picks the table names, and then initView, which binds the widgets. Under the
 * new layout, initView replaces the three spinners with EditTexts that open single-choice dialogs.
 * The query button and the radio buttons all call totalTaxData, which clears the list and starts
 * TaskSelectTaxData. Its doInBackground builds one of three SQL strings from the print type, total
 * type, tax type, the two date buttons and the optional customer, and onPostExecute turns the
 * returned JSON rows into TblTax entries and totals. The chosen customer is held in mTblCust, and
 * its code is kept as the tag of the customer EditText, which the SQL builders check to decide
 * whether to filter by customer.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widgets for both layouts are held side by side: the Spinner fields serve the old layout and the
 * *_new EditText fields serve the new one. Every reader checks mMyApp.isUseNewLayOut to decide
 * which set to consult.
 */
public class TaxListAct extends Jego3SAppCompatActivity {

	private MyApp mMyApp;
	private ProgressDialog mProgressDialog;

	private ListView mLvTax;

	private Button mBtnDate1;
	private Button mBtnDate2;

	private TextView mTvSupAmt;
	private TextView mTvVat;
	private TextView mTvTotAmt;

	private Spinner mSpinPrintType;
	private Spinner mSpinTaxType;
	private Spinner mSpinTotalType;

	private EditText mEdtCName;

	/**
	 * Customer returned by CustFindAct. The SQL builders read its code only while mEdtCName
	 * carries a non-null tag, and onActivityResult sets that tag just after assigning this field.
	 */
	private TblCust mTblCust;

	/**
	 * Request code passed to startActivityForResult in startActOnFindCust and matched again in
	 * onActivityResult.
	 */
	private final int ACT_FIND_CUST = 0;

	private ArrayList<SaleEditMainItem> mSaleList;
	/**
	 * Backing list shared with mTaxEditAdt. totalTaxData empties it and onPostExecute fills it,
	 * and each change is followed by notifyDataSetChanged so the ListView matches the list.
	 */
	private ArrayList<TblTax> mTaxList;
	private TaxEditAdt mTaxEditAdt;

	private TextView mTvWriteDate;
	/**
	 * Remembers which date button opened the picker, so that the shared mDateSetListener writes
	 * the picked date back to that same button.
	 */
	private Button mBtnClickedDate = null;

	private SharedPreferences mSharedPrefs;
	private int mBizMode;
	/**
	 * The four table names are spliced directly into the SQL text, so initVariable must set them
	 * before any query is built.
	 */
	private String mTableName_Mast;
	private String mTableName_Det;
	private String mTableName_TaxMast;
	private String mTableName_TaxDet;
    private Toolbar mTopToolbar;

    private boolean mUseBowlFlag;



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Chooses between the two layouts. Every widget lookup later depends on this flag matching
        // the layout inflated here.
        if(((MyApp)getApplication()).isUseNewLayOut == true)
        {
            setContentView(R.layout.tax_list_view_new);
        }
        else
        {
            setContentView(R.layout.tax_list_view);
        }
		// initVariable must run first because initView reads mMyApp.isUseNewLayOut, and the code
		// below reads mSharedPrefs. Both fields are assigned only in initVariable.
		initVariable();
		initView();

        this.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Read from preferences with "none" as the default when the key has never been stored.
        mScannerKind = mSharedPrefs.getString("scaner_kind", "none");
        // A scanner helper is initialised only when scanning is enabled, the device name contains
        // the matching model text and the configured scanner kind names the same model. Any other
        // combination skips initialisation.
        if(mMyApp.isUseScanner() == true)
        {
            if(mMyApp.getDeviceName().toLowerCase().contains("xpda") == true)
            {
                if(mMyApp.getScannerKind().equals("XPDA"))
                {
                    MyApp.mXPDAScanner.InitObject();
                }
            }
            else if(mMyApp.getDeviceName().toLowerCase().contains("pm500") == true)
            {
                if(mMyApp.getScannerKind().equals("PM500"))
                {
                    PM500ScannerUtill.InitObject();
                }
            }
            else if(mMyApp.getDeviceName().toLowerCase().contains("pm90") == true)
            {
                if(mMyApp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                }
            }

        }

        // Registered after initView because mEdtCName is only bound there. A tap on the right-hand
        // drawable opens the customer search without barcode mode.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });

	}

	private void initVariable() {
		mMyApp = (MyApp) getApplication();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		Intent i = getIntent();
		// A missing extra defaults to 1, which selects the sales tables. Only the value 0 selects
		// the purchase tables.
		mBizMode = i.getIntExtra("bizmode", 1);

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
		// Both lists start empty, so the adapter created in initView can be bound before any query
		// has run.
		mSaleList = new ArrayList<SaleEditMainItem>();
		mTaxList = new ArrayList<TblTax>();
	}

	private void initView() {
		setTitle("세금계산서 발행");

        // The toolbar is customised only in the new layout. The old layout relies on the setTitle
        // call above.
        if(mMyApp.isUseNewLayOut == true)
        {
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setTitle(" - 세금계산서 발행");
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }

		mProgressDialog = ViewUtil.getProgDialog(this);

		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		// Both range ends start at today. callDatePicker later parses this text by fixed character
		// positions, so it must stay in yyyy-MM-dd form.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		mBtnDate2.setText(DateTimeUtil.getToDay());

		mSpinPrintType = (Spinner) findViewById(R.id.spin_tax_invc);
		mSpinTaxType = (Spinner) findViewById(R.id.spin_tax_txtn_kind);
		mSpinTotalType = (Spinner) findViewById(R.id.spin_tax_query_kind);

        if(mMyApp.isUseNewLayOut == true)
        {
            // Each new-layout selector starts at entry 0 of its string array, which matches the
            // spinner defaults of the old layout and means "no filter" for the tax type.
            mSpinPrintType_new = (EditText)findViewById(R.id.spin_tax_invc_new);
            ViewUtil.setEditTextStringByIndex( mMyApp, mSpinPrintType_new, getResources().getStringArray(R.array.tax_invc_name), 0 );
            mSpinPrintType_new.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog pre-checks the entry returned by getEditTextCodeIndex for the
                    // current text, so reopening the dialog shows the current choice.
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(TaxListAct.this, R.style.Theme_Holo_Dialog_Alert);
                    alert_confirm.setTitle("발행구분을 선택하세요.").setSingleChoiceItems(R.array.tax_invc_name,
                            ViewUtil.getEditTextCodeIndex(mMyApp, mSpinPrintType_new, getResources().getStringArray(R.array.tax_invc_name)),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    AlertDialog alert = (AlertDialog) dialog;

                                    ListView lvItem = alert.getListView();
                                    // The chosen label is read from the list's checked position
                                    // and written back as the EditText text. That text is the only
                                    // place the selection is stored.
                                    Object item = lvItem.getAdapter().getItem(lvItem.getCheckedItemPosition());

                                    mSpinPrintType_new.setText(item.toString());
                                    // Print type 0 selects the not-yet-issued queries, where the
                                    // total type matters, so the total selector stays usable. Any
                                    // other print type runs the issued-invoice query, which
                                    // ignores the total type.
                                    if(which == 0)
                                    {
                                        mTvWriteDate.setText("거래처");
                                        mSpinTotalType_new.setEnabled(true);
                                    }
                                    else
                                    {
                                        mTvWriteDate.setText("발행일자");
                                        // Resets the total type to entry 0 before disabling it, so
                                        // a detail choice left over from earlier cannot stay
                                        // visible while it has no effect.
                                        ViewUtil.setEditTextStringByIndex( mMyApp, mSpinTotalType_new, getResources().getStringArray(R.array.tax_invc_query_kind_name), 0 );
                                        mSpinTotalType_new.setEnabled(false);

                                    }
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert_dlg = alert_confirm.create();
                    alert_dlg.show();

                }
            });


            mSpinTaxType_new = (EditText)findViewById(R.id.spin_tax_txtn_kind_new);
            ViewUtil.setEditTextStringByIndex( mMyApp, mSpinTaxType_new, getResources().getStringArray(R.array.tax_invc_txtn_kind_name), 0 );
            mSpinTaxType_new.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(TaxListAct.this, R.style.Theme_Holo_Dialog_Alert);
                    alert_confirm.setTitle("세금구분을 선택하세요.").setSingleChoiceItems(R.array.tax_invc_txtn_kind_name,
                            ViewUtil.getEditTextCodeIndex(mMyApp, mSpinTaxType_new, getResources().getStringArray(R.array.tax_invc_txtn_kind_name)),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    AlertDialog alert = (AlertDialog) dialog;

                                    ListView lvItem = alert.getListView();
                                    Object item = lvItem.getAdapter().getItem(lvItem.getCheckedItemPosition());

                                    // Only the text changes here. The three SQL builders map it
                                    // back to an index when the query runs.
                                    mSpinTaxType_new.setText(item.toString());
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert_dlg = alert_confirm.create();
                    alert_dlg.show();

                }
            });


            mSpinTotalType_new = (EditText)findViewById(R.id.spin_tax_query_kind_new);
            ViewUtil.setEditTextStringByIndex( mMyApp, mSpinTotalType_new, getResources().getStringArray(R.array.tax_invc_query_kind_name), 0 );
            mSpinTotalType_new.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(TaxListAct.this, R.style.Theme_Holo_Dialog_Alert);
                    alert_confirm.setTitle("집계구분을 선택하세요.").setSingleChoiceItems(R.array.tax_invc_query_kind_name,
                            ViewUtil.getEditTextCodeIndex(mMyApp, mSpinTotalType_new, getResources().getStringArray(R.array.tax_invc_query_kind_name)),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    AlertDialog alert = (AlertDialog) dialog;

                                    ListView lvItem = alert.getListView();
                                    Object item = lvItem.getAdapter().getItem(lvItem.getCheckedItemPosition());

                                    ListView lv = ((AlertDialog)dialog).getListView();
                                    // Re-reads the print type so the caption and enabled state
                                    // stay consistent with it, whichever dialog was used last.
                                    int checkedItem = ViewUtil.getEditTextCodeIndex(mMyApp, mSpinPrintType_new, getResources().getStringArray(R.array.tax_invc_name));
                                    if(checkedItem == 0)
                                    {
                                        mTvWriteDate.setText("거래처");
                                        mSpinTotalType_new.setEnabled(true);

                                    }
                                    else
                                    {
                                        mTvWriteDate.setText("발행일자");
										mSpinTotalType_new.setSelection(0);
										mSpinTotalType_new.setEnabled(false);
                                    }

                                    // The total-type label is stored as text. doInBackground and
                                    // onPostExecute both map it back to an index.
                                    mSpinTotalType_new.setText(item.toString());
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert_dlg = alert_confirm.create();
                    alert_dlg.show();

                }
            });

        }
        else
        {
            // In the old layout, the same print-type rules are applied through
            // findTypeSelectedListener.
            mSpinPrintType.setOnItemSelectedListener(findTypeSelectedListener);
        }

        boolean isNewlayout = mMyApp.isUseNewLayOut;
        if(mMyApp.isUseNewLayOut == true)
        {
            mTaxEditAdt = new TaxEditAdt(this, R.layout.tax_list_view_row, mTaxList, mMyApp);
        }
        else
        {
            mTaxEditAdt = new TaxEditAdt(this, R.layout.tax_list_view_row, mTaxList, mMyApp);
        }


		mLvTax = (ListView) findViewById(R.id.list_main);
		// The adapter wraps mTaxList itself, so onPostExecute only needs to add rows and call
		// notifyDataSetChanged.
		mLvTax.setAdapter(mTaxEditAdt);

		mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
		// The watcher clears the customer tag on any edit, and the editor action starts a customer
		// search when the keyboard action key is pressed.
		mEdtCName.addTextChangedListener(txtCNameWatcher);
		mEdtCName.setOnEditorActionListener(mEditorActionListener);

		mTvWriteDate = (TextView) findViewById(R.id.tv_writedate);

		mTvSupAmt = (TextView) findViewById(R.id.lbl_supamt);
		mTvVat = (TextView) findViewById(R.id.lbl_vat);
		mTvTotAmt = (TextView) findViewById(R.id.lbl_totamt);
	}
	private EditText mSpinPrintType_new;

	private EditText mSpinTaxType_new;
	private EditText mSpinTotalType_new;

	private String mScannerKind = "";

	/**
	 * Passes the current text as the search input together with the business mode. The result
	 * comes back in onActivityResult under ACT_FIND_CUST.
	 */
	private void startActOnFindCust(Boolean useBarcode) {
		Intent intent = new Intent(this, CustFindAct.class);
		intent.putExtra("bizmode", mBizMode);
        intent.putExtra("use_barcode", useBarcode);
        intent.putExtra("input_str", mEdtCName.getText().toString());
		intent.putExtra("get_fulldata", true);

		startActivityForResult(intent, ACT_FIND_CUST);
	}

	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_date1:
			callDatePicker(mBtnDate1);
			break;
		case R.id.btn_date2:
			callDatePicker(mBtnDate2);
			break;
		// The query button and every listed radio button run the same full reload. Changing any of
		// these options therefore re-queries at once with the current selections.
		case R.id.btn_query:
		case R.id.rbtn_tax_all:
		case R.id.rbtn_total:
		case R.id.rbtn_tax:
		case R.id.rbtn_tax_zero:
		case R.id.rbtn_tax_free:
		case R.id.rbtn_print:
		case R.id.rbtn_reprint:
		case R.id.rbtn_detail:
			totalTaxData();
			break;
		}
	}

	private void callDatePicker(Button btn) {

		String strDate = btn.getText().toString();
		// Expects yyyy-MM-dd text. The year comes from characters 0–3 and the day from 8–9. The
		// month comes from 5–6 minus one because DatePickerDialog months are zero-based, so month
		// text "03" becomes 2.
		int year = Integer.parseInt(strDate.substring(0, 4));
		int month = Integer.parseInt(strDate.substring(5, 7)) - 1;
		int day = Integer.parseInt(strDate.substring(8, 10));

		// Must be stored before the dialog shows, because the shared listener has no other way to
		// know which button it serves.
		mBtnClickedDate = btn;
		new DatePickerDialog(mBtnClickedDate.getContext(), mDateSetListener, year, month, day).show();
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Adds one to return to a one-based month, and zero-pads so the fixed-position parsing
			// in callDatePicker keeps working on the next open.
			String strDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
			mBtnClickedDate.setText(strDate);
		}
	};

	private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Same rule as the new-layout dialog: only print type 0 keeps the total-type spinner
			// enabled. Otherwise it is forced back to position 0 and disabled.
			if (pos == 0) {
				mTvWriteDate.setText("거래처");
				mSpinTotalType.setEnabled(true);
			} else {
				mTvWriteDate.setText("발행일자");

				mSpinTotalType.setSelection(0);
				mSpinTotalType.setEnabled(false);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// An actionId of 0 or less is ignored, so only a real keyboard action starts the
			// search. Returning false lets the default editor handling continue.
			if (actionId <= 0) {
				return false;
			}
			switch (v.getId()) {
			case R.id.txt_cust_name:
				startActOnFindCust(false);
				return false;
			default:
				return false;
			}
		}
	};

	private TextWatcher txtCNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit after a customer was chosen drops the stored code. The query then stops
			// filtering by customer until a customer is picked again.
			if (mEdtCName.getTag() == null)
				return;

			mEdtCName.setTag(null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled search leaves the previous customer and text unchanged.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case ACT_FIND_CUST:
				mTblCust = (TblCust) intent.getExtras().getParcelable("tblcust");
				// The tag is cleared before setText and set again afterwards. If the code were
				// tagged first, the watcher would fire during setText and erase it at once.
				mEdtCName.setTag(null);
				// The preference decides whether the company name or the alias is shown. Either
				// way, the stored tag is the customer code.
				if (mSharedPrefs.getBoolean("save_check_cust_name", false)) {
					mEdtCName.setText(mTblCust.compname);
				} else {
					mEdtCName.setText(mTblCust.compalias);
				}
				mEdtCName.setTag(mTblCust.code);

				break;

			}
		}
	}

	private void totalTaxData() {
        // Clears the rows and resets the three totals before the task starts, so a query that
        // returns nothing or fails leaves an empty list with zero totals instead of stale data.
        mTaxList.clear();
        mTaxEditAdt.notifyDataSetChanged();
        mTvSupAmt.setText("0");
        mTvVat.setText("0");
        mTvTotAmt.setText("0");
        new TaskSelectTaxData().execute();
    }

	private void setVisibilities(boolean visible) {}

	/**
	 * Runs the chosen SQL through WebUtil off the UI thread and fills the list and totals in
	 * onPostExecute.
	 */
	private class TaskSelectTaxData extends AsyncTask<String, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			// Shows the progress dialog only if it is not already visible, so quick repeated
			// queries do not stack it.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setMessage("세금 계산서 내역을 불러오는 중입니다.");
				mProgressDialog.show();
			}

		}

		private String getSqlSelectNonTakeSum() {

			// The outer query collapses each customer and tax type into one row. Columns without
			// meaning in this view return blank text or 0, so every row has the keys that
			// onPostExecute reads.
			String strSql = "SELECT comp_name as writedate,"
								+ "CASE b.cnt WHEN 0 THEN a.pname ELSE CONCAT(a.pname,' 외 ',b.cnt,'건') END AS pname,"
								+ " '' AS unit, 0 AS qty, 0 AS price, SUM(a.sup_amt) AS sup_amt, SUM(a.vat) AS vat, SUM(a.tot_amt) AS tot_amt,'' as remarks";

			// Subquery a lists every detail line that has no tax number, within the office and the
			// chosen deal-date range.
			strSql += "  FROM ( SELECT a.midx, a.dealdate, a.ccode, c.code1, c.comp_sn, c.comp_name, a.ocode, CASE b.pnorm WHEN '' THEN b.pname ELSE CONCAT(b.pname,'(',b.pnorm,')') END AS pname, b.pnorm AS pnorm, b.qty, b.price, b.sup_amt, b.vat, b.dc, b.tot_amt, b.tax_type AS tax_yn";
			strSql += "           FROM " + mTableName_Mast + " a";
			strSql += "          INNER JOIN " + mTableName_Det + " b ON a.midx = b.midx";
			strSql += "          INNER JOIN customers c ON a.ccode = c.code";
			strSql += "          WHERE b.taxno IS NULL AND a.ocode = " + mMyApp.getOfcCode() + " AND a.dealdate BETWEEN ' " + mBtnDate1.getText().toString() + "' AND '" + mBtnDate2.getText().toString() + "'";

			// Unless the authorisation value "(GV)OtherCustCharge" is true, results are limited to
			// customers whose charge_code equals the current employee code.
			if(mMyApp.newAuthz.GetValue("(GV)OtherCustCharge", 0) == false)
			{
				strSql += " and c.charge_code='" + mMyApp.getEmpCode() + "'";
			}

			if(mMyApp.isUseNewLayOut == true)
			{
				// Maps the tax-type choice to a stored tax_type: index 1 becomes 0, 2 becomes 1
				// and 3 becomes 2. Index 0 adds no condition, so all types are listed.
				Integer selecteditem = ViewUtil.getEditTextCodeIndex(mMyApp, mSpinTaxType_new, getResources().getStringArray(R.array.tax_invc_txtn_kind_name));
				if(selecteditem == 1)
				{
					strSql += " and b.tax_type = 0";
				}
				else if(selecteditem == 2)
				{
					strSql += " and b.tax_type = 1";
				}
				else if(selecteditem == 3)
				{
					strSql += " and b.tax_type = 2";
				}
			}
			else
			{
				if(mSpinTaxType.getSelectedItemPosition() == 1)
				{
					strSql += " and b.tax_type = 0";
				}
				else if(mSpinTaxType.getSelectedItemPosition() == 2)
				{
					strSql += " and b.tax_type = 1";
				}
				else if(mSpinTaxType.getSelectedItemPosition() == 3)
				{
					strSql += " and b.tax_type = 2";
				}
			}

			strSql += ") a,";
			// Subquery b counts lines per customer and tax type, minus one. For example, three
			// lines give cnt 2, so the product name is concatenated with 2. A single line gives
			// cnt 0 and shows only its own name.
			strSql += "(SELECT a.ccode, b.tax_type AS tax_yn, DATE_FORMAT(MAX(a.dealdate), '%Y-%m') AS dealdate, COUNT(*) - 1 AS cnt";
			strSql += "   FROM " + mTableName_Mast + " a";
			strSql += "  INNER JOIN " + mTableName_Det + " b ON a.midx = b.midx";
			strSql += "  INNER JOIN customers c ON a.ccode = c.code";
			strSql += "  WHERE b.taxno IS NULL AND a.ocode = " + mMyApp.getOfcCode() + " AND a.dealdate BETWEEN ' " + mBtnDate1.getText().toString() + "' AND '" + mBtnDate2.getText().toString() + "'";
			strSql += "  GROUP BY a.ccode, b.tax_type" + ") b";
			// Joining on both customer code and tax type keeps each count paired with the matching
			// line group.
			strSql += " WHERE a.ccode = b.ccode AND a.tax_yn = b.tax_yn";

			// The customer filter applies only while the EditText carries a tag, that is, while a
			// picked customer has not been edited away.
			if (mEdtCName.getTag() != null)
				strSql += " and a.ccode='" + mTblCust.code + "'";

			strSql += " GROUP BY a.ccode, a.code1, a.comp_sn, a.comp_name, a.tax_yn, b.cnt, a.ocode";

			return strSql;
		}

		private String getSqlSelectNonTakeDetail() {
			String sqlSelect = "";
			// Detail mode. Rows with a row number show the customer name, product and price.
			// Rollup rows, where mkey is null, show the subtotal marker as writedate, a blank
			// pname and price 0.
			sqlSelect += "SELECT mkey,code,comp_name as writedate,unit,IF(IFNULL(mkey,'') != '',comp_name,'[소계]') as writedate, IF(IFNULL(mkey,'') != '',pname,'') as pname ,"
					  +  "       sum(qty) as qty,IF(IFNULL(mkey,'') != '',price,'0') as price,sum(sup_amt) as sup_amt,sum(vat) as vat,sum(tot_amt) as tot_amt, '' as remarks";
			// @RNUM numbers every line so that mkey is unique and each line survives the grouping
			// as its own row.
			sqlSelect += "  FROM (SELECT @RNUM:=@RNUM + 1 AS mkey, code,unit,pname,qty,price,sup_amt,vat,tot_amt,comp_name";
			sqlSelect += "          FROM (SELECT a.ocode, a.ccode AS code, c.code1, c.comp_sn, c.comp_name, b.tax_type AS tax_yn,"
					   + "                       CASE IFNULL(b.tax_type,0) WHEN 0 THEN '면세' WHEN 1 THEN '과세' ELSE '영세' END AS tax_name,"
					   + " DATE_FORMAT(a.dealdate, '%Y-%m-%d') AS dealdate,"
					   + "                       CASE b.pnorm WHEN '' THEN b.pname ELSE CONCAT(b.pname,'(',b.pnorm,')') END AS pname, b.pnorm AS pnorm, d.unit, b.qty, b.price, b.sup_amt AS sup_amt,"
					   + "                       b.vat AS vat, b.tot_amt AS tot_amt, b.midx, b.seq, b.sup_amt AS sup_amt_back, b.vat AS vat_back, b.tot_amt AS tot_amt_back, '' AS gcode, '' AS const_name, '' AS remarks, '' AS remarks_det";
			sqlSelect += "                  FROM " + mTableName_Mast + " a"
					  + "                 INNER JOIN " + mTableName_Det + " b ON a.midx = b.midx"
					  + "                 INNER JOIN customers c ON a.ccode = c.code"
					  + "                 INNER JOIN product_m d ON b.pcode = d.code"
					  + "                 WHERE b.taxno IS NULL";
			sqlSelect += "                   AND a.ocode = " + mMyApp.getOfcCode();
			sqlSelect += "                   AND a.dealdate between '" + mBtnDate1.getText().toString() + "' AND '" + mBtnDate2.getText().toString() + "'";

			if(mMyApp.newAuthz.GetValue("(GV)OtherCustCharge", 0) == false)
			{
				sqlSelect += " and c.charge_code='" + mMyApp.getEmpCode() + "'";
			}

			if (mEdtCName.getTag() != null)
				sqlSelect += " AND c.code='" + mTblCust.code + "'";

			if(mMyApp.isUseNewLayOut == true)
			{
				Integer selecteditem = ViewUtil.getEditTextCodeIndex(mMyApp, mSpinTaxType_new, getResources().getStringArray(R.array.tax_invc_txtn_kind_name));
				if(selecteditem == 1)
				{
					sqlSelect += " and b.tax_type = 0";
				}
				else if(selecteditem == 2)
				{
					sqlSelect += " and b.tax_type = 1";
				}
				else if(selecteditem == 3)
				{
					sqlSelect += " and b.tax_type = 2";
				}
			}
			else
			{
				if(mSpinTaxType.getSelectedItemPosition() == 1)
				{
					sqlSelect += " and b.tax_type = 0";
				}
				else if(mSpinTaxType.getSelectedItemPosition() == 2)
				{
					sqlSelect += " and b.tax_type = 1";
				}
				else if(mSpinTaxType.getSelectedItemPosition() == 3)
				{
					sqlSelect += " and b.tax_type = 2";
				}
			}
			sqlSelect += ") AS a, (";
			// The cross join with this one-row derived table resets @RNUM to 0 before the
			// numbering starts.
			sqlSelect += "SELECT @RNUM:=0) AS b) o";


			// rollup adds a subtotal row per customer
			sqlSelect += " group by code,mkey asc with rollup";
			// WITH ROLLUP also emits a grand-total row whose code is null. This HAVING removes it,
			// so only the per-customer subtotal rows remain alongside the lines.
			sqlSelect += " having code is not null";

			return sqlSelect;
		}

		private String getSqlSelectTake()
		{
			String strSql = "";
			// Issued-invoice query. It reads the tax master and detail tables and returns
			// writedate as the write date joined with the company name, so the first column shows
			// both.
			strSql =  "SELECT a.midx,a.taxsn,a.bookno1,a.bookno2,a.ocode,a.immd_yn,";
			strSql += "       a.tax_type,concat(a.writedate, ' ',comp_name) as writedate,a.blank,a.remarks,a.recved_yn,";
			strSql += "       a.card_yn,a.etax_appv_no,a.etax_srvc_no,a.cng_reason,b.dealdate,";
			strSql += "       b.pname,b.pnorm,b.unit,b.qty,b.price,b.sup_amt,b.vat,b.remarks as premarks";

			strSql += "  FROM " + mTableName_TaxMast + " a";
			strSql += " INNER JOIN " + mTableName_TaxDet + " b ON a.midx = b.midx";
			strSql += " INNER JOIN customers c ON a.ccode = c.code";

			strSql += " WHERE a.ocode = " + mMyApp.getOfcCode();
			// Issued invoices are filtered by their write date, while the two non-issued queries
			// filter by deal date.
			strSql += "   AND a.writedate between '" + mBtnDate1.getText().toString() + "' AND '" + mBtnDate2.getText().toString() + "'";
			strSql += "   ";
			if(mMyApp.newAuthz.GetValue("(GV)OtherCustCharge", 0) == false)
			{
				strSql += " and c.charge_code='" + mMyApp.getEmpCode() + "'";
			}
			if (mEdtCName.getTag() != null)
				strSql += " and c.code='" + mTblCust.code + "'";
			// Same index-to-tax_type mapping as the other builders, applied here to the master
			// table's tax_type.
			if(mMyApp.isUseNewLayOut == true)
			{
				Integer selecteditem = ViewUtil.getEditTextCodeIndex(mMyApp, mSpinTaxType_new, getResources().getStringArray(R.array.tax_invc_txtn_kind_name));
				if(selecteditem == 1)
				{
					strSql += " and a.tax_type = 0";
				}
				else if(selecteditem == 2)
				{
					strSql += " and a.tax_type = 1";
				}
				else if(selecteditem == 3)
				{
					strSql += " and a.tax_type = 2";
				}

			}
			else
			{
				if(mSpinTaxType.getSelectedItemPosition() == 1)
					strSql += " and a.tax_type = 0";
				else if(mSpinTaxType.getSelectedItemPosition() == 2)
					strSql += " and a.tax_type = 1";
				else if(mSpinTaxType.getSelectedItemPosition() == 3)
					strSql += " and a.tax_type = 2";
			}
			return strSql;
		}


        @Override
		protected JSONArray doInBackground(String... params) {
			int selectIndex = 0;
            if(mMyApp.isUseNewLayOut == true)
            {
                // Print-type index 0 selects the non-issued queries. Any other index falls to the
                // default branch and runs getSqlSelectTake.
                selectIndex = ViewUtil.getEditTextCodeIndex(mMyApp, mSpinPrintType_new, getResources().getStringArray(R.array.tax_invc_name));
            }
            else
            {
                selectIndex = mSpinPrintType.getSelectedItemPosition();
            }
			String sql = "";

			switch (selectIndex) {
				case 0:
					int totalIndex;
					if (mMyApp.isUseNewLayOut == true) {
						totalIndex = ViewUtil.getEditTextCodeIndex(mMyApp, mSpinTotalType_new, getResources().getStringArray(R.array.tax_invc_query_kind_name));
					} else {
						totalIndex = mSpinTotalType.getSelectedItemPosition();
					}
					// index 1 lists the items with subtotal rows
					if (totalIndex != 1) {
						sql = getSqlSelectNonTakeSum();
					} else {
						sql = getSqlSelectNonTakeDetail();
					}
					break;
				default:
					sql = getSqlSelectTake();
					break;
			}
			// A null return is handled in onPostExecute as "no results".
			return WebUtil.getJSArraySQL(sql);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // The list and totals were already cleared by totalTaxData, so returning here leaves
            // them empty and at zero.
            if (result == null) {
                MJToast.Show(getApplicationContext(), "조회된 결과가 없습니다.");
                return;
            }

            try
            {
				// Running sums for the three total labels. They are set only after every row has
				// parsed.
				Integer selectedIndex = 1;
				Double dSupAmt = 0.0;
				Double dVat = 0.0;
				Double dTotAmt= 0.0;

				for(int i = 0; i < result.length(); i++)
				{
					JSONObject jsonData = result.getJSONObject(i);
					TblTax tblTax = new TblTax();
					tblTax.issudate = jsonData.getString("writedate");
					tblTax.pname = jsonData.getString("pname");
					tblTax.unit = jsonData.getString("unit");
					tblTax.qnt = jsonData.getDouble("qty");
					tblTax.price = jsonData.getDouble("price");
					tblTax.amount = jsonData.getDouble("sup_amt");
					tblTax.tax = jsonData.getDouble("vat");
					// The total is recomputed from supply plus VAT rather than read from the row,
					// because getSqlSelectTake returns no tot_amt column.
					tblTax.total = tblTax.amount + tblTax.tax;

					if(mMyApp.isUseNewLayOut == true)
					{
						// Reads the total type for each row. In the issued query it stays disabled
						// at entry 0, so every row is summed there.
						selectedIndex = ViewUtil.getEditTextCodeIndex(mMyApp, mSpinTotalType_new, getResources().getStringArray(R.array.tax_invc_query_kind_name));
					}
					else
					{
						selectedIndex = mSpinTotalType.getSelectedItemPosition();
					}

					// in subtotal mode only the subtotal rows are summed
					if (selectedIndex == 1)
					{
						// For example, lines of 100 and 200 plus their subtotal row of 300 give a
						// supply sum of 300. Summing every row would give 600.
						if (tblTax.issudate.equals("[소계]"))
						{
							dSupAmt = dSupAmt + tblTax.amount;
							dVat = dVat + tblTax.tax;
							dTotAmt = dTotAmt + tblTax.total;
						}
					}
					else
					{
						dSupAmt = dSupAmt + tblTax.amount;
						dVat = dVat + tblTax.tax;
						dTotAmt = dTotAmt + tblTax.total;
					}

					// Every row is listed, subtotal rows included, even when only some rows feed
					// the sums.
					mTaxList.add(tblTax);
				}

				// Formatted through getWonFormat for display. These labels are reached only when
				// the whole loop finishes without a JSON error.
				mTvSupAmt.setText(mMyApp.getWonFormat(dSupAmt));
				mTvVat.setText(mMyApp.getWonFormat(dVat));
				mTvTotAmt.setText(mMyApp.getWonFormat(dTotAmt));

            }catch(JSONException e)
			{
					// On a parse error, the rows added so far stay in the list and the totals keep
					// the "0" set by totalTaxData.
					e.printStackTrace();
			}

            // Called outside the try so the ListView shows whatever rows were added, even after a
            // parse error.
            mTaxEditAdt.notifyDataSetChanged();
        }
    }
}
