/*
 * Collects the options for a sales graph (analysis condition, business type, two data choices, an
 * optional customer and product, and a date range) and launches GraphNewAct with them as intent
 * extras. The isUseNewLayOut flag picks the layout and decides whether the condition is a Spinner
 * or an EditText that opens a single-choice dialog. The customer and product fields each hold
 * typed text plus a tag with the code of the last picked record. Picking happens through
 * CustFindAct or ProdFindAct and returns in onActivityResult, and any later typing clears the tag.
 * Dates are kept as strings, shown on two buttons and edited through a DatePickerDialog.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;

public class GraphMenuAct extends Jego3SAppCompatActivity {

    /**
     * Request codes that tell onActivityResult which find activity has returned.
     */
    private final int REQUEST_FIND_CUST_ACT = 0;
    private final int REQUEST_FIND_PROD_ACT = 1;

    /**
     * In modifySlipDate, DATE_FROM_CLICK selects the setFromDate listener and any other value
     * selects setToDate.
     */
    private final int DATE_FROM_CLICK = 0;
    private final int DATE_TO_CLICK = 1;

    private MyApp mMyApp;
    private SharedPreferences mSharedPrefs;

    /**
     * Kept so that an open picker can be dismissed before a new one is shown.
     */
    private DatePickerDialog mDateDialog;
    private Spinner mSpinCondition;
    /**
     * Assigned only with the new layout and null otherwise, so code must check isUseNewLayOut
     * before touching it.
     */
    private EditText mSpinCondition_new;
    private RadioGroup mRgrpBiztype;
    private RadioGroup mRgrpData1;
    private RadioGroup mRgrpData2;
    private EditText mEtxtCust;
    private EditText mEtxtProd;
    private Button mBtnFrom;
    private Button mBtnTo;
    private Toolbar mTopToolbar;

    /**
     * Both strings serve as button text and as extras, and modifySlipDate parses the button text
     * at fixed positions, so they must keep the dddd-dd-dd shape.
     */
    private String mFromDate;
    private String mToDate;

    /**
     * Last picked customer, used by startProdFindAct to pass its code. It is not reset when the
     * field is edited, so that method also checks that the field is non-empty.
     */
    private TblCust mTblCust;
    private TblProd mTblProd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initLayout, because every findViewById looks in the
        // inflated layout.
        if (((MyApp) getApplication()).isUseNewLayOut)
            setContentView(R.layout.graph_menu_new);
        else
            setContentView(R.layout.graph_menu);

        // initVariables must run first, since initLayout reads mMyApp and the initial dates.
        initVariables();
        initLayout();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Tapping the right-hand drawable opens the customer search; returning true consumes the
        // touch.
        mEtxtCust.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtCust) {
            @Override
            public boolean onDrawableClick() {
                startCustFindAct();
                return true;
            }
        });

        mEtxtProd.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtProd) {
            @Override
            public boolean onDrawableClick() {
                startProdFindAct();
                return true;
            }
        });
    }

    /**
     * Re-read on every onResume so a scanner setting changed elsewhere takes effect on return.
     */
    private String mScannerKind = "";
    private SharedPreferences mSharePref;

    @Override
    public void onResume() {
        super.onResume();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default "none" matches no branch below, so no scanner is initialised.
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // Each scanner is initialised only when the lower-cased device name contains the same
        // model text as the setting, so a mismatched setting does nothing.
        if (mMyApp.isUseScanner()) {

            if (mScannerKind.equals("XPDA")) { //엑스페다
                if (mMyApp.getDeviceName().toLowerCase().contains("xpda"))
                    MyApp.mXPDAScanner.InitObject();
            } else if (mScannerKind.equals("PM500")) { //피엠오 PM500
                if (mMyApp.getDeviceName().toLowerCase().contains("pm500"))
                    PM500ScannerUtill.InitObject();
            } else if (mScannerKind.equals("PM90")) { //피엠오 PM90
                if (mMyApp.getDeviceName().toLowerCase().contains("pm90"))
                    PM90ScannerUtill.InitObject();
            }
        }

        // Without an employee code the screen closes as soon as it resumes.
        if (mMyApp.getEmpCode() == null || TextUtils.isEmpty(mMyApp.getEmpCode())) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled search leaves both fields and their tags unchanged; any other result is
        // expected to carry extras.
        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
            case REQUEST_FIND_CUST_ACT:
                mTblCust = intent.getExtras().getParcelable("tblcust");

                // The preference decides whether the full name or the alias is shown. Calling
                // setText fires etxtCustWatcher, which clears the old tag, so the new code must be
                // tagged after the text is set, as below.
                if (mSharedPrefs.getBoolean("save_check_cust_name", false))
                    mEtxtCust.setText(mTblCust.compname);
                else
                    mEtxtCust.setText(mTblCust.compalias);

                mEtxtCust.setTag(mTblCust.code);
                break;

            case REQUEST_FIND_PROD_ACT:
                // Same pattern as for the customer: text first, then tag, because the watcher
                // clears the tag on every text change.
                mTblProd = intent.getExtras().getParcelable("tblprod");
                mEtxtProd.setText(mTblProd.name);
                mEtxtProd.setTag(mTblProd.code);
                break;
        }
    }

    private void initVariables() {
        mMyApp = (MyApp) getApplication();

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Both ends of the range start at today.
        mFromDate = mToDate = DateTimeUtil.getToDay();

        mTblCust = null;
        mTblProd = null;
    }

    private void initLayout() {
        this.setTitle(getTitle() + " - 그래프");

        mSpinCondition = (Spinner) findViewById(R.id.rgrp_condition);

        if (mMyApp.isUseNewLayOut) {
            mSpinCondition_new = (EditText) findViewById(R.id.rgrp_condition_new);
            // The EditText starts with entry 0 of graph_condition_type.
            ViewUtil.setEditTextStringByIndex(mMyApp, mSpinCondition_new, getResources().getStringArray(R.array.graph_condition_type), 0);
            mSpinCondition_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GraphMenuAct.this, R.style.Theme_Holo_Dialog_Alert);
                    // The dialog preselects the index matching the current text; the chosen
                    // entry's text is written back, and startGraphViewAct turns that text into an
                    // index again.
                    builder.setTitle("분석기준을 선택하세요.").setSingleChoiceItems(R.array.graph_condition_type, ViewUtil.getEditTextCodeIndex(mMyApp, mSpinCondition_new, getResources().getStringArray(R.array.graph_condition_type)),
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final ListView lw = ((AlertDialog) dialog).getListView();
                                    final Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                    mSpinCondition_new.setText(checkedItem.toString());
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } else {
            String[] arrCondition = getResources().getStringArray(R.array.graph_condition_type);
            final ArrayAdapter<String> spinnerArrayAdapter;
            spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrCondition);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinCondition.setAdapter(spinnerArrayAdapter);
            mSpinCondition = (Spinner) findViewById(R.id.rgrp_condition);
        }


        mRgrpBiztype = (RadioGroup) findViewById(R.id.rgrp_biztype);
        mRgrpData1 = (RadioGroup) findViewById(R.id.rgrp_data_1);
        mRgrpData2 = (RadioGroup) findViewById(R.id.rgrp_data_2);

        // A tag means the shown text came from a pick; the watchers drop it on the first edit so a
        // code is never paired with hand-typed text.
        mEtxtCust = (EditText) findViewById(R.id.etxt_cust);
        mEtxtCust.addTextChangedListener(etxtCustWatcher);
        mEtxtCust.setOnEditorActionListener(mEditorActionListener);
        mEtxtProd = (EditText) findViewById(R.id.etxt_prod);
        mEtxtProd.addTextChangedListener(etxtProdWatcher);
        mEtxtProd.setOnEditorActionListener(mEditorActionListener);

        mBtnFrom = (Button) findViewById(R.id.btn_from);
        mBtnFrom.setText(mFromDate);
        mBtnTo = (Button) findViewById(R.id.btn_to);
        mBtnTo.setText(mToDate);

        // Only the new layout gets the custom toolbar styling.
        if (mMyApp.isUseNewLayOut) {
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setTitle(" - 그래프");
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }

    }

    private void startCustFindAct() {
        Intent intent = new Intent(this, CustFindAct.class);
        // bizmode is the position of the checked button among the group's children, e.g. the
        // second button gives 1.
        intent.putExtra("bizmode", mRgrpBiztype.indexOfChild(findViewById(mRgrpBiztype.getCheckedRadioButtonId())));
        intent.putExtra("use_barcode", mSharedPrefs.getBoolean("scaner_custfind", false));
        // Typed text seeds the search only while no record is tagged; after a pick the search
        // starts empty.
        intent.putExtra("input_str", mEtxtCust.getTag() == null ? mEtxtCust.getText().toString() : "");
        intent.putExtra("get_fulldata", true);
        startActivityForResult(intent, REQUEST_FIND_CUST_ACT);
    }

    private void startProdFindAct() {
        Intent intent = new Intent(this, ProdFindAct.class);
        intent.putExtra("bizmode", mRgrpBiztype.indexOfChild(findViewById(mRgrpBiztype.getCheckedRadioButtonId())));
        // The product search is narrowed to the customer only when one was picked and the field
        // still shows text.
        if (mTblCust != null && !TextUtils.isEmpty(mEtxtCust.getText()))
            intent.putExtra("ccode", mTblCust.code);
        intent.putExtra("multi_select", false);
        intent.putExtra("input_str", mEtxtProd.getTag() == null ? mEtxtProd.getText().toString() : "");
        intent.putExtra("find_type", 0);
        intent.putExtra("get_fulldata", false);
        // With clear_search_word set, both fields are emptied before the search starts, which also
        // drops their tags through the watchers; mTblCust is kept.
        if (mSharedPrefs.getBoolean("clear_search_word", false)) {
            mEtxtProd.setText("");
            mEtxtCust.setText("");
        }
        startActivityForResult(intent, REQUEST_FIND_PROD_ACT);
    }

    private TextWatcher etxtCustWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the first change after a pick clears the tag; later changes return early.
            if (mEtxtCust.getTag() == null) return;
            else mEtxtCust.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher etxtProdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as for the customer field: the first edit after a pick drops the product
            // code.
            if (mEtxtProd.getTag() == null) return;
            else mEtxtProd.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // A positive actionId is an IME action such as Done or Search, and it opens the
            // matching search. Returning false lets the default handling continue.
            if (actionId > 0) {
                switch (view.getId()) {
                    case R.id.etxt_cust:
                        startCustFindAct();
                        break;
                    case R.id.etxt_prod:
                        startProdFindAct();
                        break;
                }
            }
            return false;
        }
    };

    public void onButtonClicked(View view) {
        // Dispatches on the clicked view's id: the date buttons open a picker and btn_ok launches
        // the graph.
        switch (view.getId()) {
            case R.id.btn_from:
                modifySlipDate(view, DATE_FROM_CLICK);
                break;
            case R.id.btn_to:
                modifySlipDate(view, DATE_TO_CLICK);
                break;
            case R.id.btn_ok:
                startGraphViewAct();
                break;
        }
    }

    private void modifySlipDate(View view, int clickType) {
        TextView tv = (TextView) view;
        // Reads year, month and day from characters 0-4, 5-7 and 8-10. Month text "03" becomes 2
        // because DatePickerDialog counts months from zero.
        int year = Integer.parseInt(tv.getText().toString().substring(0, 4));
        int month = Integer.parseInt(tv.getText().toString().substring(5, 7)) - 1;
        int day = Integer.parseInt(tv.getText().toString().substring(8, 10));

        // Closes any picker still open so only one is shown at a time.
        if (mDateDialog != null)
            mDateDialog.dismiss();

        mDateDialog = new DatePickerDialog(
                this,
                clickType == DATE_FROM_CLICK ? setFromDate : setToDate,
                year,
                month,
                day
        );
        mDateDialog.show();

    }

    private DatePickerDialog.OnDateSetListener setFromDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The zero-based month is shifted back and zero-padded, e.g. month 0, day 5 gives
            // "-01-05", keeping the shape modifySlipDate parses.
            mFromDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mBtnFrom.setText(mFromDate);
        }
    };

    private DatePickerDialog.OnDateSetListener setToDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Same format as the from date; the code does not compare the two dates.
            mToDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mBtnTo.setText(mToDate);
        }
    };

    private void startGraphViewAct() {
        Intent intent = new Intent(this, GraphNewAct.class);

        // The condition is always sent as an index, taken from the EditText's text or from the
        // spinner position.
        if (mMyApp.isUseNewLayOut)
            intent.putExtra("condition", ViewUtil.getEditTextCodeIndex(mMyApp, mSpinCondition_new, getResources().getStringArray(R.array.graph_condition_type)));
        else
            intent.putExtra("condition", mSpinCondition.getSelectedItemPosition());

        // Each group is sent as the index of its checked child, as in startCustFindAct.
        intent.putExtra("biztype", mRgrpBiztype.indexOfChild(findViewById(mRgrpBiztype.getCheckedRadioButtonId())));
        intent.putExtra("data1", mRgrpData1.indexOfChild(findViewById(mRgrpData1.getCheckedRadioButtonId())));
        intent.putExtra("data2", mRgrpData2.indexOfChild(findViewById(mRgrpData2.getCheckedRadioButtonId())));

        String custCode = "";
        String custName = "";
        // An empty field sends an empty name and code. Typed text without a pick sends the name
        // with an empty code, and a picked customer sends both.
        if (!TextUtils.isEmpty(mEtxtCust.getText().toString())) {
            custName = mEtxtCust.getText().toString();
            if (mEtxtCust.getTag() != null)
                custCode = mEtxtCust.getTag().toString();
        }
        intent.putExtra("cust_code", custCode);
        intent.putExtra("cust_name", custName);

        String prodCode = "";
        String prodName = "";
        // The product follows the same rule: a name is sent whenever text is shown, a code only
        // when tagged.
        if (!TextUtils.isEmpty(mEtxtProd.getText().toString())) {
            prodName = mEtxtProd.getText().toString();
            if (mEtxtProd.getTag() != null)
                prodCode = mEtxtProd.getTag().toString();
        }
        intent.putExtra("prod_code", prodCode);
        intent.putExtra("prod_name", prodName);

        // Dates go out as the same strings shown on the buttons.
        intent.putExtra("from_date", mFromDate);
        intent.putExtra("to_date", mToDate);
        startActivity(intent);
    }

}
