/*
 * Aggregates sales per person in charge over a date range, optionally for a single product. The
 * activity builds a grouped SQL query from its filter widgets, runs it off the main thread through
 * WebUtil, and appends the JSON rows to mList, which backs SaleList3Adt, then shows the summed
 * total. The filters are a from/to date pair, a charge criterion (the customer's charge code, the
 * line's charge code or the line's data creator), office and all-slips checkboxes, and a product
 * picked in ProdFindAct whose code is kept as the product field's tag. Results come in blocks of
 * 500 through LIMIT offsets: scrolling to the bottom while idle fetches the next block, and
 * iniTotAmt must run before any fresh search. Scanned barcodes reach ReadBarCodeData either
 * through device scanner helpers that hold a static reference to this activity or through a
 * broadcast receiver registered in onResume and unregistered in onPause.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleList3Adt;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleList3Act extends Jego3SAppCompatActivity {
    private MyApp myapp;
    private ProgressDialog mProgressDialog;
    /**
     * Request code for ProdFindAct; onActivityResult matches it before reading the returned
     * product.
     */
    private final int ACT_FIND_PROD = 0;

    private TextView mTextViewTotal;
    private ListView mListView;
    private Button mBtnDateFrom, mBtnDateTo;
    private CheckBox mChkAllOffice;
    private Spinner mSpinFindPType;
    private EditText mEdtPName;
    private Spinner mSpinCharge;
    private TextView mTitle;
    private SaleList3Adt mSaleList3Adt;

    private int mBizMode;

    private EditText mSpinFindPType_new;
    private EditText mSpinCharge_new;

    /**
     * Cleared while a page request is in flight and set again in onPostExecute, so a scroll cannot
     * start a second overlapping page request.
     */
    private boolean mOnScrollFlag;
    /**
     * True when the last visible row reaches the end of the list; onScrollStateChanged reads it to
     * decide whether to load the next page.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back past the end of the loaded rows; while set, onPreExecute skips
     * the progress dialog and the scroll lock.
     */
    private boolean searchEndFlag = false;
    /**
     * False only during a fling; mOnClick ignores date and query taps while it is false.
     */
    private boolean searchEnable = true;
    private String mScannerKind;

    /**
     * Row offset used in the LIMIT clause; it grows by mItemCount after every response and is
     * reset to 0 by iniTotAmt.
     */
    private int mLimitStart = 0;
    /**
     * Page size used both as the LIMIT row count and as the step added to mLimitStart.
     */
    private int mItemCount = 500;
    private CheckBox CheckBoxAll;
    private LinearLayout LinearlayoutCheckAllOffice;
    /**
     * The same list instance is handed to SaleList3Adt, so rows added here appear after
     * notifyDataSetChanged without rebuilding the adapter.
     */
    private ArrayList<SaleList3Adt.SaleList3Item> mList;
    private SharedPreferences mSharePref;
    private ImageView mBluetoothStatus;
    private Toolbar mTopToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((MyApp) getApplication()).isUseNewLayOut) {
            setContentView(R.layout.sale_list3_new);
        } else {
            setContentView(R.layout.sale_list3);
        }

        // initActivity must run before isAllow, because isAllow reads myapp, which initActivity
        // assigns.
        initActivity();

        // finish() only schedules closing, so the rest of onCreate still runs against the views
        // initActivity set up.
        if (!isAllow()) finish();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

// 특정 업체 권한 제한 시 실적기준 고정
        if ((myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix")) && MyApp.Weblink_authority_limit_yn) {
            if (myapp.isUseNewLayOut) {
                mSpinCharge_new.setSelection(1);
                mSpinCharge_new.setEnabled(false);
            } else {
                // Index 1 of the charge_type array is the criterion that TaskSearchList groups by
                // d.charge_code and the only one that allows row detail.
                mSpinCharge.setSelection(1);
                mSpinCharge.setEnabled(false);
            }
            LinearlayoutCheckAllOffice.setVisibility(View.INVISIBLE);  //체크박스 숨김
            mChkAllOffice.setVisibility(View.INVISIBLE);              //체크박스 숨김
            // Unchecking before hiding matters because TaskSearchList still reads this checkbox,
            // and for these IDs the restriction flag already limits rows to d.charge_code.
            CheckBoxAll.setChecked(false);
            CheckBoxAll.setVisibility(View.INVISIBLE);                //체크박스 숨김
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty employee code closes the screen, since the query filters and row detail use it.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) finish();

        if (myapp.isUseScanner()) {
            try {
                if (TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();

                // The device-name check picks the scanner path; when the name is empty it is
                // filled first, so contains() works on a real name.
                if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                    if (myapp.getScannerKind().equals("XPDA")) {
                        // Vendor scanner helpers deliver barcodes by calling back into the
                        // activity stored in these static fields, so registering again on each
                        // resume points them at the live instance.
                        MyApp.mXPDAScanner.InitObject();

                        XPDAScannerProcess.mSaleList3Act = this;
                        XPDAScannerProcess.mActivityName = "mSaleList3Act";
                    } else {

                        // In this branch and the last one, barcodes arrive as broadcasts; onPause
                        // unregisters under exactly the same device-name and scanner-kind
                        // conditions.
                        final IntentFilter mIntentFilter = new IntentFilter();
                        mIntentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                        registerReceiver(mScannerReceiver, mIntentFilter);
                        barcodeStatusImageChange();
                    }
                } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                    if (myapp.getScannerKind().equals("PM500")) {
                        PM500ScannerUtill.InitObject();

                        PM500ScannerUtill.mSaleList3Act = this;
                        PM500ScannerUtill.mActivityName = "mSaleList3Act";
                    }
                } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                    if (myapp.getScannerKind().equals("PM90")) {
                        PM90ScannerUtill.InitObject();

                        PM90ScannerUtill.mSaleList3Act = this;
                        PM90ScannerUtill.mActivityName = "mSaleList3Act";
                    }
                } else {
                    final IntentFilter mIntentFilter = new IntentFilter();
                    mIntentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, mIntentFilter);
                    barcodeStatusImageChange();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myapp.isUseScanner()) {
            String devName = myapp.getDeviceName().toLowerCase();
            // Mirrors onResume: an xpda device whose kind is not XPDA, or a device that is none of
            // xpda, pm500 or pm90, is the only case where the receiver was registered.
            if (devName.contains("xpda") ? !myapp.getScannerKind().equals("XPDA")
                    : !devName.contains("pm500") && !devName.contains("pm90"))
                unregisterReceiver(mScannerReceiver);
        }
    }

    /**
     * Resets paging state so the next TaskSearchList starts at offset 0 with an empty list; if it
     * is skipped, new results are appended to old ones.
     */
    private void iniTotAmt() {
        mList.clear();
        searchEndFlag = false;
        mLimitStart = 0;
    }

    /**
     * Shows the connected or disabled icon according to whether scannerConnect reports a
     * connection; the new layout uses its own drawable set.
     */
    private void barcodeStatusImageChange() {
        if (myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                if (myapp.isUseNewLayOut) {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
                } else {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
                }
            } else {
                if (myapp.isUseNewLayOut) {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
                } else {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
                }
            }
        }
    }

    /**
     * Builds every view and listener the rest of the class relies on; onCreate calls it before any
     * other method here touches a field.
     */
    public void initActivity() {
        mOnScrollFlag = true;
        // The bizmode extra defaults to 1 and is only passed on to ProdFindAct and SaleList2Act.
        mBizMode = getIntent().getIntExtra("bizmode", 1);

        myapp = ((MyApp) getApplication());
        mProgressDialog = ViewUtil.getProgDialog(this);
        mBtnDateFrom = findViewById(R.id.btn_date1);
        mBtnDateTo = findViewById(R.id.btn_date2);
        mListView = findViewById(R.id.sale_list3_listview);
        mTextViewTotal = findViewById(R.id.sale_list3_total);
        LinearlayoutCheckAllOffice = findViewById(R.id.LinearlayoutCheckAllOffice);

        // Both date buttons start at today in the yyyy-MM-dd text form that callDatePicker and the
        // SQL both parse.
        mBtnDateFrom.setText(DateTimeUtil.getToDay());
        mBtnDateTo.setText(mBtnDateFrom.getText().toString());

        mList = new ArrayList<SaleList3Adt.SaleList3Item>();
        if (myapp.isUseNewLayOut) {
            mSaleList3Adt = new SaleList3Adt(this, R.layout.sale_list3_row_new, mList, myapp);
        } else {
            mSaleList3Adt = new SaleList3Adt(this, R.layout.sale_list3_row, mList, myapp);
        }
        mListView.setAdapter(mSaleList3Adt);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(onScroll);

        mChkAllOffice = findViewById(R.id.chk_all_office);
        // Without this permission the all-offices box stays unchecked and disabled, so the query
        // is always limited to the user's own office.
        if (!myapp.newAuthz.GetValue("CustomersManageUC", 0))
            mChkAllOffice.setEnabled(false);

        mSpinCharge = findViewById(R.id.spin_charge);
        if (myapp.isUseNewLayOut) {
            mSpinCharge_new = findViewById(R.id.spin_charge_new);
            // In the new layout the charge choice lives only as the EditText's text; later code
            // recovers the index by looking that text up in charge_type.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinCharge_new, getResources().getStringArray(R.array.charge_type), 1);

            mSpinCharge_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleList3Act.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle("담당자 구분을 선택하세요.")
                            .setSingleChoiceItems(R.array.charge_type, ViewUtil.getEditTextCodeIndex(myapp, mSpinCharge_new, getResources().getStringArray(R.array.charge_type)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // The checked position is read back from the dialog's
                                    // ListView, and its label becomes the EditText text that
                                    // getEditTextCodeIndex later maps back to an index.
                                    ListView lv = ((AlertDialog) dialog).getListView();
                                    Object checkedItem = lv.getAdapter().getItem(lv.getCheckedItemPosition());
                                    mSpinCharge_new.setText(checkedItem.toString());
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
        } else {
            String[] items = getResources().getStringArray(R.array.charge_type);
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinCharge.setAdapter(adapter);
            mSpinCharge.setSelection(1);
        }

        setTitle(getTitle() + " - " + "담당별/상품별 매출 집계");

        if (myapp.isUseNewLayOut) {
            mTopToolbar = findViewById(R.id.toolbar);
            mTopToolbar.setTitle(" - 담당별/상품별 매출 집계");
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        mEdtPName = findViewById(R.id.txt_prod_name);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);
        mEdtPName.addTextChangedListener(txtPNameWatcher);
        try {
            if (mScannerKind.equals("XPDA")) {
                mEdtPName.setFocusable(true);
            } else if (mScannerKind.equals("PM500")) {
                mEdtPName.setFocusable(true);
            }
        } catch (Exception ignored) {
        }

        mSpinFindPType = findViewById(R.id.spin_find_type);
        if (myapp.isUseNewLayOut) {
            mSpinFindPType_new = findViewById(R.id.spin_find_type_new);
            // The new-layout find type starts from the saved preference index, and each choice
            // made in the dialog writes its array index back to the same key.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), mSharePref.getInt("salelist3_prodtype_index", 0));

            mSpinFindPType_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleList3Act.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_find_type)
                            .setSingleChoiceItems(R.array.find_type_prod, ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    ListView lv = ((AlertDialog) dialog).getListView();
                                    Object checkedItem = lv.getAdapter().getItem(lv.getCheckedItemPosition());
                                    mSpinFindPType_new.setText(checkedItem.toString());
                                    SharedPreferences.Editor editor = mSharePref.edit();
                                    // indexOf on the label array turns the chosen text back into
                                    // the stored index; a label not in the array would store -1.
                                    editor.putInt("salelist3_prodtype_index", Arrays.asList(getResources().getStringArray(R.array.find_type_prod)).indexOf(checkedItem.toString()));
                                    editor.commit();
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
        } else {
            int findType = mSharePref.getInt("salelist3_prodtype_index", 0);
            // The saved index is applied before the listener is attached, and the listener then
            // saves any later change.
            mSpinFindPType.setSelection(findType);
            mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);
        }

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        if (myapp.isUseNewLayOut) mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);

        // Tapping the field's right-hand drawable opens the product finder, the same as an editor
        // action or a scan.
        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });

        if (myapp.isUseScanner()) {
            try {
                if (TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();

                if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                    if (myapp.getScannerKind().equals("XPDA")) {
                        MyApp.mXPDAScanner.InitObject();

                        XPDAScannerProcess.mSaleList3Act = this;
                        XPDAScannerProcess.mActivityName = "mSaleList3Act";
                    } else {
                        // Here only the connection is started; the broadcast receiver itself is
                        // registered in onResume.
                        myapp.scannerConnect(true);
                    }
                } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                    if (myapp.getScannerKind().equals("PM500")) {
                        PM500ScannerUtill.InitObject();

                        PM500ScannerUtill.mSaleList3Act = this;
                        PM500ScannerUtill.mActivityName = "mSaleList3Act";
                    }
                } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                    if (myapp.getScannerKind().equals("PM90")) {
                        PM90ScannerUtill.InitObject();

                        PM90ScannerUtill.mSaleList3Act = this;
                        PM90ScannerUtill.mActivityName = "mSaleList3Act";
                    }
                } else {
                    myapp.scannerConnect(true);
                }
            } catch (Exception ignored) {
            }
        }

        /*
        전체 전표 조회 여부 (해제 시 본인 등록 전표만 조회)
         */
        CheckBoxAll = (CheckBox) findViewById(R.id.check_all);
        // The choice is saved on user clicks; the setChecked call below runs after the listener is
        // attached, but programmatic setChecked does not fire an OnClickListener, so restoring the
        // box does not write the preference again.
        CheckBoxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = mSharePref.edit();
                editor.putBoolean("search_all_saleList3", CheckBoxAll.isChecked());
                editor.commit();
            }
        });
        // Defaults to checked, meaning every slip is included and no data_creator filter is added
        // to the query.
        CheckBoxAll.setChecked(mSharePref.getBoolean("search_all_saleList3", true));
    }

    /**
     * Returns false and shows a no-permission toast unless the user has the sale report permission
     * or belongs to one of the two special corporation IDs with the restriction flag set.
     */
    private boolean isAllow() {
        boolean allow = true;
        if (!myapp.newAuthz.GetValue("BuySaleTypeReportUC_SALE", 0)) {
            if (myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix")) {
                if (!MyApp.Weblink_authority_limit_yn) {
                    MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
                    allow = false;
                }
            } else {
                MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
                allow = false;
            }
        }

        return allow;
    }

    /**
     * 바코드 리더 장착 화면에서 사용
     *
     * @param pbarcodedata 스캔된 바코드 값
     */
    public void ReadBarCodeData(String pbarcodedata) {
        // A null scan does nothing; a scan also does nothing unless the product field has focus.
        if (pbarcodedata == null) return;
        if (mEdtPName.isFocused()) {
            if (myapp.isUseNewLayOut) {
                // A stored find-type index other than 0 switches the displayed find type to index
                // 4; the stored preference itself is left unchanged.
                if (mSharePref.getInt("salelist3_prodtype_index", 0) != 0) {
                    ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), 4);
                }
            } else {
                // Indices 0 and 4 are kept as they are; any other selection is moved to 4 before
                // the scanned value is searched.
                if (mSpinFindPType.getSelectedItemPosition() != 4 && mSpinFindPType.getSelectedItemPosition() != 0)
                    mSpinFindPType.setSelection(4);
            }
            // setText triggers txtPNameWatcher, which drops any previously picked product code, so
            // the scan starts a fresh lookup.
            mEdtPName.setText(pbarcodedata);
            startActOnFindProd();
        }
    }

    public void mOnClick(View v) {
        // Taps are ignored while the list is flinging, because onScrollStateChanged clears
        // searchEnable then.
        if (searchEnable) {
            switch (v.getId()) {
                case R.id.btn_date1:
                    callDatePicker(mBtnDateFrom);
                    break;
                case R.id.btn_date2:
                    callDatePicker(mBtnDateTo);
                    break;
                case R.id.btn_query:
                    if (isTerm()) {
                        // A new query resets paging first, so results start from row 0 rather than
                        // after the last loaded page.
                        iniTotAmt();
                        new TaskSearchList().execute();
                    }
                    break;
            }
        }
    }

    private boolean isTerm() {
        // from date ~ to date 기간이 1년이 넘으면 조회 불가
        if (DateTimeUtil.DateDiffDays(mBtnDateFrom.getText().toString(), mBtnDateTo.getText().toString()) > 366) {
            ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return false;
        }
        return true;
    }

    private void callDatePicker(Button clickedBtn) {
        // The clicked button is remembered so the shared mDateSetListener knows which button to
        // update.
        mBtnClickedDate = clickedBtn;
        String strDate = clickedBtn.getText().toString();
        // The text is parsed by fixed positions (year 0-3, month 5-6, day 8-9), so it must stay in
        // zero-padded yyyy-MM-dd form; month text "03" becomes 2 because DatePickerDialog months
        // count from zero.
        int year = Integer.parseInt(strDate.substring(0, 4));
        int month = Integer.parseInt(strDate.substring(5, 7)) - 1;
        int day = Integer.parseInt(strDate.substring(8, 10));

        new DatePickerDialog(this, mDateSetListener, year, month, day).show();
    }

    /**
     * Sums mTotal over every loaded row, all pages so far, so the total grows as more pages load.
     */
    private void displayTotal() {
        double total = 0;
        for (int i = 0; i < mList.size(); i++) total += mList.get(i).mTotal;
        mTextViewTotal.setText(myapp.getWonFormat(total));
    }

    private Button mBtnClickedDate;
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The zero-based month is shifted back and zero-padded, so month 0 and day 5 give
            // "-01-05", matching what callDatePicker parses.
            String selectedDate = String.format("%04d-%02d-%02d", year, month + 1, day);
            mBtnClickedDate.setText(selectedDate);
        }
    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (myapp.isUseNewLayOut) {
                // Row detail is allowed only when the charge criterion is index 1, the one whose
                // user_code comes from d.charge_code.
                if (ViewUtil.getEditTextCodeIndex(myapp, mSpinCharge_new, getResources().getStringArray(R.array.charge_type)) != 1) {
                    MJToast.Show(getApplicationContext(), "상세 조회 기능은 실적기준에만 적용됩니다.");
                    return;
                }
            } else {
                if (mSpinCharge.getSelectedItemPosition() != 1) {
                    MJToast.Show(getApplicationContext(), "상세 조회 기능은 실적기준에만 적용됩니다.");
                    return;
                }
            }

            Intent intent = new Intent(SaleList3Act.this, SaleList2Act.class);
            // SaleList2Act gets the row's person code, name and office plus the current date
            // range, so its detail matches this aggregate row.
            intent.putExtra("sale_list3", true);
            intent.putExtra("bizmode", mBizMode);
            intent.putExtra("user_code", mList.get(position).mUserCode);
            intent.putExtra("user_name", mList.get(position).mUserName);
            intent.putExtra("date_from", mBtnDateFrom.getText().toString());
            intent.putExtra("date_to", mBtnDateTo.getText().toString());
            intent.putExtra("ocode", mList.get(position).mOcode);

            // The product filter is passed on only when a product was picked, meaning the field
            // still carries its code as a tag.
            if (mEdtPName.getTag() != null) {
                intent.putExtra("pcode", mEdtPName.getTag().toString());
                intent.putExtra("pname", mEdtPName.getText().toString());
            }
            startActivity(intent);
        }
    };

    /**
     * Builds the grouped query on the UI thread in onPreExecute from the current widget state,
     * fetches it in doInBackground, and appends the rows in onPostExecute.
     */
    private class TaskSearchList extends AsyncTask<Void, Void, JSONArray> {
        private String sSQL;

        @Override
        protected void onPreExecute() {
            // While the end has not been reached, the progress dialog is shown and mOnScrollFlag
            // is cleared so scroll paging waits for this request to finish.
            if (!searchEndFlag) {
                mProgressDialog.show();
                mOnScrollFlag = false;
            }

            String dateFrom = mBtnDateFrom.getText().toString();
            String dateTo = mBtnDateTo.getText().toString();

            // Rows with an empty employee name show a fixed placeholder label instead.
            sSQL = "SELECT IF(u.name = '', '미지정', u.name) user_name ";
            if (myapp.isUseNewLayOut) {
                // The charge index picks the user_code expression, and the second switch below
                // picks the matching joins; the two switches must stay in step, and an index
                // outside 0 to 2 adds neither.
                switch (ViewUtil.getEditTextCodeIndex(myapp, mSpinCharge_new, getResources().getStringArray(R.array.charge_type))) {
                    case 0: // 거래처 담당별
                        // An empty charge code is reported as '00', so those lines still group
                        // together under one code.
                        sSQL += ", IF(c.charge_code = '', '00', c.charge_code) user_code ";
                        break;
                    case 1: // 실적기준
                        sSQL += ", IF(d.charge_code = '', '00', d.charge_code) user_code ";
                        break;
                    case 2: // 등록자별
                        sSQL += ", IF(d.data_creator = '', 00, d.data_creator) user_code ";
                        break;
                }
            } else {
                switch (mSpinCharge.getSelectedItemPosition()) {
                    case 0: // 거래처 담당별
                        sSQL += ", IF(c.charge_code = '', '00', c.charge_code) user_code ";
                        break;
                    case 1: // 실적기준
                        sSQL += ", IF(d.charge_code = '', '00', d.charge_code) user_code ";
                        break;
                    case 2: // 등록자별
                        sSQL += ", IF(d.data_creator = '', 00, d.data_creator) user_code ";
                        break;
                }
            }

            sSQL += ", SUM(d.tot_amt) AS total ";

            // 담당자의 ocode 가져오기
            sSQL += ", u.ocode ";

            sSQL += " FROM sale_m as s ";
            if (myapp.isUseNewLayOut) {
                switch (ViewUtil.getEditTextCodeIndex(myapp, mSpinCharge_new, getResources().getStringArray(R.array.charge_type))) {
                    case 0: // 거래처 담당별
                        sSQL += " INNER JOIN sale_d as d on s.midx = d.midx ";
                        sSQL += " LEFT JOIN customers c ON c.code = s.ccode ";
                        // In the customer-charge mode the person comes from the customer's charge
                        // code, so every line of a slip goes to the customer's manager.
                        sSQL += " LEFT JOIN employees u ON c.charge_code = u.code ";
                        break;
                    case 1: // 실적기준
                        sSQL += " INNER JOIN sale_d as d on s.midx = d.midx ";
                        sSQL += " LEFT JOIN employees u on d.charge_code = u.code ";
                        break;
                    case 2: // 등록자별
                        sSQL += " INNER JOIN sale_d as d on s.midx = d.midx";
                        sSQL += " LEFT JOIN employees u on d.data_creator = u.code ";
                        break;
                }
            } else {
                switch (mSpinCharge.getSelectedItemPosition()) {
                    case 0: // 거래처 담당별
                        sSQL += " INNER JOIN sale_d as d on s.midx = d.midx ";
                        sSQL += " LEFT JOIN customers c ON c.code = s.ccode ";
                        sSQL += " LEFT JOIN employees u ON c.charge_code = u.code ";
                        break;
                    case 1: // 실적기준
                        sSQL += " INNER JOIN sale_d as d on s.midx = d.midx ";
                        sSQL += " LEFT JOIN employees u on d.charge_code = u.code ";
                        break;
                    case 2: // 등록자별
                        sSQL += " INNER JOIN sale_d as d on s.midx = d.midx";
                        sSQL += " LEFT JOIN employees u on d.data_creator = u.code ";
                        break;
                }
            }

            // Both dates are inclusive, because BETWEEN includes its end points.
            sSQL += " WHERE    s.dealdate BETWEEN '" + dateFrom + "' AND '" + dateTo + "' ";

            if (!mChkAllOffice.isChecked()) sSQL += " AND s.ocode = " + myapp.getOfcCode();

            // Without this permission only rows whose person is the current employee are returned.
            if (!myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0)) sSQL += " AND u.code = " + myapp.getEmpCode();

            // The product code is escaped for backslash and single quote before being placed
            // inside the quoted literal.
            if (mEdtPName.getTag() != null) sSQL += " AND d.pcode = '" + mEdtPName.getTag().toString().replace("\\", "\\\\").replace("'", "''") + "'";

            if (myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix")) {
                // With the restriction flag on, rows are limited to lines charged to the current
                // employee, whatever the all-slips box says.
                if (MyApp.Weblink_authority_limit_yn)
                    sSQL += " AND d.charge_code = " + myapp.getEmpCode();
                else {
                    // With the all-slips box unchecked, only slips the current employee created
                    // are counted.
                    if (!CheckBoxAll.isChecked()) sSQL += " AND s.data_creator = " + myapp.getEmpCode();
                }
            } else {
                if (!CheckBoxAll.isChecked()) sSQL += " AND s.data_creator = " + myapp.getEmpCode();
            }
            // Grouping by user_code yields one row per person; ORDER BY keeps the page boundaries
            // stable between requests, and the LIMIT offset and count take mLimitStart and
            // mItemCount.
            sSQL += " GROUP BY user_code  ORDER BY user_code  LIMIT " + mLimitStart + "," + mItemCount;
        }

        @Override
        protected JSONArray doInBackground(Void... unused) {
            return WebUtil.getJSArraySQL(sSQL);
        }

        @Override
        protected void onPostExecute(JSONArray jsarr) {
            int ocode;
            // With no response and an empty list, this is reported as no results at all.
            if (jsarr == null && mList.size() == 0) {
                MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
            } else if (mLimitStart > mList.size()) {
                MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
                searchEndFlag = true;
            } else if (jsarr != null) {
                for (int i = 0; i < jsarr.length(); i++) {
                    try {
                        JSONObject job = jsarr.getJSONObject(i);

                        // With the all-offices box unchecked every row gets the user's own office;
                        // otherwise the employee's ocode from the row is used.
                        ocode = !mChkAllOffice.isChecked() ? myapp.getOfcCode() : job.getInt("ocode");
                        SaleList3Adt.SaleList3Item item = mSaleList3Adt.new SaleList3Item(
                                job.getString("user_code"),
                                job.getString("user_name"),
                                job.getDouble("total"),
                                ocode);
                        mList.add(item);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    }
                }
            }
            mSaleList3Adt.notifyDataSetChanged();
            displayTotal();

            // The offset always advances, even on an empty or final response, which is what makes
            // the mLimitStart > mList.size() check detect the end on the next call.
            mLimitStart += mItemCount;
            mOnScrollFlag = true;

            if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        }
    }

    /**
     * 상품 조회를 위한 액티비티 호출
     */
    private void startActOnFindProd() {
        // Opens ProdFindAct for a single product; its result comes back through onActivityResult
        // under ACT_FIND_PROD.
        Intent intent = new Intent(this, ProdFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("multi_select", false);
        // Typed text is passed as the search input only when no product is picked yet.
        if (mEdtPName.getTag() == null)
            intent.putExtra("input_str", mEdtPName.getText().toString());
        if (myapp.isUseNewLayOut) {
            intent.putExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod)));
        } else {
            intent.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
        }
        intent.putExtra("call_act", 0);
        startActivityForResult(intent, ACT_FIND_PROD);

        // When the clear_search_word preference is on, the field is emptied, which through
        // txtPNameWatcher also drops a picked product code.
        if (mSharePref.getBoolean("clear_search_word", false)) {
            mEdtPName.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel triggers a search below, even for request codes other than
        // ACT_FIND_PROD, in which case the paging state is not reset.
        if (resultCode == RESULT_CANCELED) return;

        if (requestCode == ACT_FIND_PROD) {
            iniTotAmt();
            Bundle bundle = data.getExtras();
            TblProd tblprod = bundle.getParcelable("tblprod");
            // The tag is cleared before setText and set again after it, because the text watcher
            // drops the tag on every change and would otherwise wipe the new product code.
            mEdtPName.setTag(null);
            mEdtPName.setText(tblprod.getPNameNorm());
            mEdtPName.setTag(tblprod.code);
        }
        new TaskSearchList().execute();
    }

    // 스캐너 상태 및 바코드 수신 처리
    BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts carry a message kind in msgwhat; state changes refresh the icon, and
            // barcode reads pass msgdata to ReadBarCodeData.
            final int what = intent.getIntExtra("msgwhat", 0);
            switch (what) {
                case MyApp.SCANNER_STATE_CHANGE:
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStatusImageChange();
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    ReadBarCodeData(intent.getStringExtra("msgdata"));
                    break;
                default:
                    break;
            }
        }
    };

    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // An empty list never counts as scrolled to the end, so paging waits for the first
            // search.
            isLoading = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The next page is requested only when the list has stopped at the bottom and no page
            // request is in flight.
            if (isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag) {
                searchEnable = true;
                setRequestData();
            } else {
                // A fling blocks the screen's buttons through searchEnable; any other scroll state
                // enables them again.
                if (scrollState == SCROLL_STATE_FLING) {
                    searchEnable = false;
                } else {
                    searchEnable = true;
                }
            }
        }

        private void setRequestData() {
            new TaskSearchList().execute();
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any IME action ID above 0 opens the product finder; returning false still lets the
            // platform handle the action.
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.txt_prod_name:
                        startActOnFindProd();
                        break;
                }
            }
            return false;
        }
    };

    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Saves the old-layout find type under the same key that the new-layout dialog and
            // ReadBarCodeData use.
            SharedPreferences.Editor editor = mSharePref.edit();
            editor.putInt("salelist3_prodtype_index", position);
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit to the product text drops the picked product code, so a stale code cannot
            // filter the query or be passed to SaleList2Act.
            if (mEdtPName.getTag() == null) return;
            mEdtPName.setTag(null);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
