/*
 * Screen for building and editing a sales estimate: the user picks a date, a customer and
 * products, and this activity keeps the visible line list, the running total and the estimate's
 * memo fields. Customer search, product search, line entry, line editing and memo editing run as
 * child activities. Their replies come back through onActivityResult, keyed by the ACT_ request
 * codes, and a multi-product selection is walked one item per reply. Server reads and writes are
 * SQL strings sent through WebUtil from AsyncTask subclasses, which load lines, update the master
 * row, delete a line and fetch the server date. Barcode scans arrive through a broadcast receiver
 * registered in onResume and removed in onPause, or through device scanner helpers, and go to
 * whichever search field has focus; the estimate can also be written as an HTML file and attached
 * to an email.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.EstimateEditAdt;
import co.briberix.jego3s.adt.EstimateEditItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblEstimateProd;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the editing state for one estimate: mEstiNo is the server key, mArrList the lines shown in
 * mLvMain, mTblCust the chosen customer, and the memo fields are the master-row values exchanged
 * with EstimateEditBigoAct and the server.
 */
public class EstimateEditAct extends Jego3SAppCompatActivity {
    /**
     * Both preference fields read the default shared preferences; mSharePref is set in onCreate
     * from the application context, mSharedPrefs in initActivityCommon from the activity, and the
     * code reads different keys through each.
     */
    private SharedPreferences mSharePref;
    private SharedPreferences mSharedPrefs;
    private ProgressDialog mProgDialog;
    private MyApp mMyApp;
    /**
     * Set from the scaner_custfind preference; when true, scans can fill the customer field and
     * the scanner status icon is refreshed.
     */
    private Boolean mUseCustBarcode;
    private EditText mEtxtPname;
    private EditText mEtxtCompName, mSpinVat_new;
    private ImageView mBluetoothStatus;
    private TextView mTxtDate, mTxtTot, mTxtTitle;
    private CheckBox mChkVat;
    private Spinner mSpinFindPType, mSpinVat;
    private View mLayoutFindProd, mLayoutTot, mLayoutBtns;
    private LinearLayout mLayoutListHeader;
    private Button mDetailView;
    private ListView mLvMain;
    private EstimateEditAdt mListAdapter;
    private ArrayList<EstimateEditItem> mArrList;
    private String mEstiNo = "";
    private TblCust mTblCust;
    /**
     * mListCurPos is the row a dialog or child screen acts on, -1 meaning none; mBizMode is passed
     * unchanged to both finder screens; mMultiIndex is the position inside mSelectedProds during a
     * multi-product add, -1 when no such walk is running.
     */
    private int mListCurPos = -1, mBizMode = 1, mMultiIndex = -1;
    /**
     * Products returned by a multi-selection search, consumed one per ACT_PROD_ADD reply.
     */
    private Parcelable[] mSelectedProds;
    // 비고항목데이타
    private String mDeriveDate, mRefer, mValidate, mTitle, mPayType, mBigo, mExtra1, mExtra2;
    /**
     * 0, 1 or any other value, printed in the HTML as VAT included, VAT separate or tax exempt.
     */
    private int mVatType;
    /**
     * DLG_ values are ids for showDialog and onCreateDialog, ACT_ values are request codes for
     * startActivityForResult; the two sets reuse the same numbers without clashing because they
     * reach different callbacks.
     */
    private final int
            // 다이얼로그
            DLG_NOT_USE_VAT = 0,
            DLG_BIGO = 1,
            DLG_NEW_ESTI = 2,
            DLG_SEND_EMAIL = 3,
            DLG_DEL_ITEM = 4,
            // 액티비티구분
            ACT_ESTI_BIGO = 0,
            ACT_PROD_ADD = 1,
            ACT_PROD_EDIT = 2,
            ACT_FIND_CUST = 3,
            ACT_FIND_PROD = 4;
    // 바코드스캐너
    private String mScannerKind = "";
    /**
     * Records whether mScannerReceiver is registered, so onPause only unregisters a receiver
     * onResume actually registered; unregistering one that is not registered throws
     * IllegalArgumentException.
     */
    private boolean mScannerRegistered = false;
    // 뉴레이아웃용
    private Toolbar mTopToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 유료버전 검사
        if (((MyApp) getApplication()).isLiteVer()) {
            MJToast.Show(getApplicationContext(), "조회용 버전은 이 메뉴를 사용할 수 없습니다.");
            finish();
        } else {
            // Two layouts are supported; many later steps check isUseNewLayOut because the VAT
            // control is a Spinner in one and an EditText opening a choice dialog in the other.
            if (((MyApp) getApplication()).isUseNewLayOut)
                setContentView(R.layout.estimate_edit_new);
            else
                setContentView(R.layout.estimate_edit);
            // Has to run before anything below touches mMyApp or a view field, since it assigns
            // mMyApp and finds the views.
            initActivityCommon(savedInstanceState);
            mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            mScannerKind = mSharePref.getString("scaner_kind","none");
            // On devices whose name contains xpda the email button is hidden, when the layout has
            // one.
            if (mMyApp.getDeviceName().toLowerCase().contains("xpda")) {
                Button btnPushEmail = (Button) findViewById(R.id.btn_email);
                if (btnPushEmail != null)
                    btnPushEmail.setVisibility(View.GONE);
            }
            // initGetIntent loads an existing estimate or prepares a new one and starts the server
            // date request; false means required extras were missing, and the screen closes. The
            // scanner connection is opened here only for non-xpda devices.
            if (!initGetIntent(savedInstanceState))
                finish();
            else if (mMyApp.isUseScanner() && !mMyApp.getDeviceName().toLowerCase().contains("xpda")) {
                mMyApp.scannerConnect(true);
            }

            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

            // Tapping the right-hand drawable of the customer field opens the customer search
            // without barcode mode; returning true consumes the touch.
            mEtxtCompName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtCompName) {
                @Override
                public boolean onDrawableClick() {
                    startActOnFindCust(false);
                    return true;
                }
            });
            // The same drawable tap on the product field opens the product search.
            mEtxtPname.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtPname) {
                @Override
                public boolean onDrawableClick() {
                    startActOnFindProd();
                    return true;
                }
            });
        }

    }


    /**
     * 스캐너 연결 스테이터스 이미지 설정
     */
    private void barcodeStausImageChange(){
        // Acts only when customer barcodes are enabled and a scanner is in use; the boolean from
        // scannerConnect(true, "") picks the connected or disabled icon, and the layout picks the
        // _new variant of each.
        if (mUseCustBarcode && mMyApp.isUseScanner()) {
            if (((MyApp) getApplication()).scannerConnect(true,"")) {
                if (((MyApp) getApplication()).isUseNewLayOut)
                {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
                } else
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                if (((MyApp) getApplication()).isUseNewLayOut)
                {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
                } else
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without an employee code the screen closes; finish does not return, so the scanner setup
        // below still runs in this pass.
        if (mMyApp.getEmpCode() == null || TextUtils.isEmpty(mMyApp.getEmpCode()))
        {
            finish();
        }
        // Scanner hookup depends on the device name and configured kind. An xpda device with the
        // XPDA kind, or a pm500 or pm90 device with the matching kind, hands this activity to that
        // device's scanner helper; an xpda device with another kind, and any other device, listen
        // for the scanner broadcast. A pm500 or pm90 device with a non-matching kind gets neither.
        if (mMyApp.isUseScanner()) {
            if (mMyApp.getDeviceName().toLowerCase().contains("xpda")) {
                if (mMyApp.getScannerKind().equals("XPDA")) {
                    // The helper is reset, then given this activity and a name string through
                    // which it can deliver scans here.
                    mMyApp.mXPDAScanner.InitObject();
                    mMyApp.mXPDAScanner.mEstimateEditAct = EstimateEditAct.this;
                    mMyApp.mXPDAScanner.mActivityName = "mEstimateEditAct";
                } else {
                    // Broadcast path: the flag is set so onPause knows to unregister, and the
                    // status icon is refreshed right away.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, filter);
                    mScannerRegistered = true;
                    barcodeStausImageChange();
                }
            } else if (mMyApp.getDeviceName().toLowerCase().contains("pm500")) {
                if (mMyApp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mEstimateEditAct = EstimateEditAct.this;
                    PM500ScannerUtill.mActivityName = "mEstimateEditAct";
                }
            } else if (mMyApp.getDeviceName().toLowerCase().contains("pm90")) {
                if (mMyApp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mEstimateEditAct = EstimateEditAct.this;
                    PM90ScannerUtill.mActivityName = "mEstimateEditAct";
                }
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction("kr.co.mijinsoft.jego1.scanner");
                registerReceiver(mScannerReceiver, filter);
                mScannerRegistered = true;
                barcodeStausImageChange();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag before unregistering keeps a later onPause from unregistering a second
        // time.
        if (mScannerRegistered) {
            mScannerRegistered = false;
            unregisterReceiver(mScannerReceiver);
        }
    }

    /**
     * Entry point for one scanned barcode, routed to whichever qualifying field has focus; when
     * neither qualifies the scan is dropped.
     */
    public void ReadBarCodeData(final String strBarcode) {
        if (mEtxtPname.isFocused()) {
            // Unless the product search type is at position 0 or 4, it is moved to position 4
            // before the barcode is searched; positions 0 and 4 are left unchanged.
            if (mSpinFindPType.getSelectedItemPosition() != 4 && mSpinFindPType.getSelectedItemPosition() != 0)
                mSpinFindPType.setSelection(4);
            mEtxtPname.setText(strBarcode);
            startActOnFindProd();
        } else if (mUseCustBarcode && mEtxtCompName.isFocused()) {
            mEtxtCompName.setText(strBarcode);
            startActOnFindCust(true);
        }
    }

    /**
     * Receives the scanner broadcast registered in onResume; the msgwhat extra selects between a
     * connection state change and a barcode read.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int what = intent.getIntExtra("msgwhat", 0);
            switch (what) {
                case MyApp.SCANNER_STATE_CHANGE: // 스캐너 상태
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStausImageChange();
                    break;
                case MyApp.SCANNER_BARCODE_READ: // 바코드 데이타
                    String barcode = intent.getStringExtra("msgdata");
                    // A read broadcast without msgdata is ignored.
                    if(barcode == null){
                        return;
                    }
                    ReadBarCodeData(barcode);
                    break;
            }
        }
    };

    private void initActivityCommon(Bundle savedInstanceState) {
        // Gets the progress dialog and preferences and resets every memo field to an empty string
        // and the VAT type to 0, then builds the views; initViews comes last because it uses
        // mMyApp and mSharedPrefs.
        mProgDialog = ViewUtil.getProgDialog(this);
        mMyApp = (MyApp) getApplication();

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mUseCustBarcode = mSharedPrefs.getBoolean("scaner_custfind", false);
        // 비고항목데이타
        mDeriveDate = "";
        mRefer = "";
        mValidate = "";
        mTitle = "";
        mPayType = "";
        mBigo = "";
        mExtra1 = "";
        mExtra2 = "";
        mVatType = 0;
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        // Finds every view, attaches its listeners and builds the list adapter over mArrList.
        setTitle(getTitle() + "- 견적서");

        // 일자
        mTxtDate = (TextView) findViewById(R.id.txt_date);
        mTxtDate.setOnClickListener(dateClick);
        // 거래처
        mEtxtCompName = (EditText) findViewById(R.id.txt_cust_name);
        mEtxtCompName.addTextChangedListener(txtCompNameWatcher);
        mEtxtCompName.setOnEditorActionListener(mEditorActionListener);
        // 상품검색 부분
        mLayoutFindProd = findViewById(R.id.layout_find_prod);
        mSpinFindPType = (Spinner) findViewById(R.id.spin_find_type);
        // In the new layout the find-type spinner is filled through MyApp.
        if (((MyApp) getApplication()).isUseNewLayOut)
            mMyApp.setAdaptFindPType(mSpinFindPType, this);

        // New layout: the VAT choice is an EditText showing one entry of cust_vat_type, and
        // tapping it opens a single-choice dialog; the chosen index is stored under
        // eistmateedit_prodtype_index and restored from that key here.
        if (((MyApp) getApplication()).isUseNewLayOut) {
            mSpinVat_new = (EditText) findViewById(R.id.spin_vat_new);
            ViewUtil.setEditTextStringByIndex(mMyApp, mSpinVat_new, getResources().getStringArray(R.array.cust_vat_type), mSharedPrefs.getInt("eistmateedit_prodtype_index", 0));
            mSpinVat_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(EstimateEditAct.this, R.style.Theme_Holo_Dialog_Alert);
                    ad.setTitle("분석기준을 선택하세요.")
                            .setSingleChoiceItems(R.array.cust_vat_type, ViewUtil.getEditTextCodeIndex(mMyApp, mSpinVat_new, getResources().getStringArray(R.array.cust_vat_type)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The checked position is read back from the dialog's list;
                                    // its label goes into the field and its index is committed
                                    // before the dialog closes.
                                    ListView vi = ((AlertDialog) dialog).getListView();
                                    Object item = vi.getAdapter().getItem(vi.getCheckedItemPosition());
                                    mSpinVat_new.setText(item.toString());
                                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                                    editor.putInt("eistmateedit_prodtype_index", vi.getCheckedItemPosition());
                                    editor.commit();
                                    dialog.dismiss();
                                }
                            });
                    ad.create().show();
                }
            });
        } else {

            // Old layout: the same preference key restores and stores the product find-type
            // spinner position, and the VAT spinner gets no initial selection here.
            mSpinVat = (Spinner) findViewById(R.id.spin_vat);
            int estiProdIndex = mSharedPrefs.getInt("eistmateedit_prodtype_index", 0);
            mSpinFindPType.setSelection(estiProdIndex);
            mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);

        }
        mEtxtPname = (EditText) findViewById(R.id.txt_prod_name);
        mEtxtPname.setOnEditorActionListener(mEditorActionListener);
        // 블루투스 바코드 상태
        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        if (((MyApp) getApplication()).isUseNewLayOut)
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);

        // 리스트
        mLayoutListHeader = (LinearLayout) findViewById(R.id.layout_list_header);
        // A list saved under ArrList in the state bundle is reused; otherwise an empty list
        // starts. The adapter is built over this list object, so later code changes its contents
        // rather than assigning a new list to the field.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("ArrList")) {
            mArrList = savedInstanceState
                    .<EstimateEditItem>getParcelableArrayList("ArrList");
        } else {
            mArrList = new ArrayList<EstimateEditItem>();
        }
        mListAdapter = new EstimateEditAdt(this, R.layout.estimate_edit_row,
                mArrList, mMyApp);
        mLvMain = (ListView) findViewById(R.id.list_main);
        mLvMain.setAdapter(mListAdapter);
        mLvMain.setOnItemClickListener(mItemClickListener);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(mLvMain);
        // 합계임시뷰
        mLayoutTot = findViewById(R.id.layout_tot);
        mTxtTot = (TextView) findViewById(R.id.lbl_tot);
        // 버튼들
        mLayoutBtns = findViewById(R.id.layout_btns);
        // [비 고] 버튼
        mDetailView = (Button) findViewById(R.id.btn_bigo);

        if (((MyApp) getApplication()).isUseNewLayOut)
        {
            // New layout: the toolbar gets a logo, a black title with a start margin, and the
            // estimate title text.
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - 견적서");
        }
    }

    /**
     * The customer field's tag holds the code of the selected customer. Any edit to its text drops
     * the tag and hides product search, list header, total, buttons and list, so no lines can be
     * added until a customer is picked again.
     */
    private TextWatcher txtCompNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Only the first change after a selection does this; once the tag is null, further
            // typing changes nothing here.
            if (mEtxtCompName.getTag() != null) {
                mEtxtCompName.setTag(null);
                enableLayout(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Old layout only: each find-type choice is committed to preferences so the next opening
     * starts with it.
     */
    private Spinner.OnItemSelectedListener findTypeSelectedListener = new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putInt("eistmateedit_prodtype_index", position);
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int action, KeyEvent event) {
            // Any IME action above EditorInfo.IME_NULL (0) on the customer or product field starts
            // the matching search; returning false lets the editor continue its default handling.
            if (action > 0) {
                switch (v.getId()) {
                    case R.id.txt_cust_name:
                        startActOnFindCust(false);
                        break;
                    case R.id.txt_prod_name:
                        startActOnFindProd();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DatePickerDialog dpd = null;
            // Opens a date picker set to the shown date; the text is read at fixed positions, year
            // at 0-4, month at 5-7 and day at 8-10, so it has to be in yyyy-MM-dd form or
            // substring or parseInt throws.
            int year = Integer.parseInt(mTxtDate.getText().toString().substring(0, 4));
            int month = Integer.parseInt(mTxtDate.getText().toString().substring(5, 7));
            int day = Integer.parseInt(mTxtDate.getText().toString().substring(8, 10));
            // DatePickerDialog counts months from 0, so month 03 in the text opens the picker at
            // month index 2.
            dpd = new DatePickerDialog(EstimateEditAct.this, setToCalendar, year, month - 1, day);
            dpd.show();

        }
    };
    /**
     * // 지정한 날짜로 Date Picker를 셋팅한다.
     */
    private DatePickerDialog.OnDateSetListener setToCalendar = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's 0-based month is turned back with +1 and zero-padded, so month index 2
            // and day 5 print as -03-05.
            String msg = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mTxtDate.setText(msg);
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // Tapping a line stores its row in mListCurPos and opens EstimateEditProdAct in mode
            // 'E' with the estimate number, the line's seq, the customer and the current VAT
            // index; the reply arrives under ACT_PROD_EDIT.
            mListCurPos = position;
            Intent intentM = new Intent(getApplicationContext(), EstimateEditProdAct.class);
            intentM.putExtra("saveMode", 'E');
            intentM.putExtra("estidate", mTxtDate.getText().toString());
            intentM.putExtra("estino", mArrList.get(position).estino);
            intentM.putExtra("seq", mArrList.get(position).seq);
            intentM.putExtra("tblcust", mTblCust);
            if (((MyApp) getApplication()).isUseNewLayOut)
                intentM.putExtra("not_use_vat", ViewUtil.getEditTextCodeIndex(mMyApp, mSpinVat_new, getResources().getStringArray(R.array.cust_vat_type)));
            else
                intentM.putExtra("not_use_vat", mSpinVat.getSelectedItemPosition());
            startActivityForResult(intentM, ACT_PROD_EDIT);
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the main list gets this menu: the header shows the line's joined name and standard,
        // item id 1 deletes and id 2 shows product details.
        if (v == mLvMain) {
            AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(mArrList.get(acmi.position).getJoinPNameNorm());
            menu.add(0, 1, 0, "삭제");
            menu.add(0, 2, 0, "상품정보");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        // The row is stored in mListCurPos because the delete dialog's button reads it later.
        mListCurPos = info.position;
        switch (item.getItemId()) {
            case 1:
                // showDialog builds a dialog once per id and then reuses it; the delete handler
                // reads mListCurPos at click time, so a reused dialog still acts on the row chosen
                // now.
                showDialog(DLG_DEL_ITEM);
                return true;
            case 2:
                // Product details open in mode 'V' with only the product code, and no result is
                // awaited.
                Intent intent = new Intent(getApplicationContext(), ProdDetailAct.class);
                intent.putExtra("pcode", mArrList.get(mListCurPos).pcode);
                intent.putExtra("saveMode", 'V');
                startActivity(intent);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private boolean initGetIntent(Bundle savedInstanceState) {
        Intent intentM = getIntent();
        // Only a fresh start reads the launching intent; after recreation the list comes from the
        // state bundle. The server date task runs in both cases and later overwrites the date
        // field, including a date set from the intent.
        if (savedInstanceState == null && intentM != null) {
            if (!resultEstimateList(intentM)) {
                return false;
            }
        }
        (new TaskServerDate()).execute();
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds a dialog the first time its id is shown; Activity keeps it and hands it back on
        // later showDialog calls with the same id.
        switch (id) {
            case DLG_NOT_USE_VAT:
                return new AlertDialog.Builder(this)
                        .setTitle("부가세 사용안함")
                        .setMessage("이미 입력된 부가세는 직접 지우셔야 제대로 처리됩니다.")
                        .setPositiveButton("확인", null)
                        .create();
            // An empty list gives an information dialog; otherwise a yes/no question opens the
            // memo screen on yes.
            case DLG_BIGO:
                // 상세내용 입력 다이얼로그 생성하여 실행 메소드로 간다
                if (mArrList.isEmpty())
                    return new AlertDialog.Builder(this)
                            .setTitle("상세내용")
                            .setMessage("등록된 견적서가 없습니다.")
                            .setPositiveButton("확인", null)
                            .create();
                else
                    return new AlertDialog.Builder(this)
                            .setTitle("상세내용")
                            .setMessage("해당 견적서의 상세내용을 입력하시겠습니까?")
                            .setPositiveButton("예",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            startEstimateBigoAct();
                                        }
                                    }
                            )
                            .setNegativeButton("아니오", null)
                            .create();
            case DLG_NEW_ESTI:
                // 새견적서 입력 다이얼로그 생성하여 실행 메소드로 간다
                return new AlertDialog.Builder(this)
                        .setTitle("새전표")
                        .setMessage("새견적서를 입력하시겠습니까?")
                        .setPositiveButton("예",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // true keeps the customer and its visible layouts and
                                        // clears only the estimate number, memo fields and lines.
                                        clearScreen(true);
                                    }
                                })
                        .setNegativeButton("아니오", null).create();
            case DLG_SEND_EMAIL: {
                // The email dialog inflates a layout with a checkbox and a spinner selecting a
                // code to print before each product name; the spinner stays disabled until the box
                // is checked.
                LayoutInflater inflater = getLayoutInflater();
                final View layout = inflater.inflate(R.layout.estimate_edit_email, null);
                CheckBox cbEnable = (CheckBox) layout.findViewById(R.id.chk_email_barcode_enable);
                final Spinner cspinner = (Spinner) layout.findViewById(R.id.spin_email_barcode_opt);
                cbEnable.setChecked(false);
                cspinner.setEnabled(false);

                // The anonymous listener gets the spinner through init, which stores it and
                // returns the listener itself so it can be passed straight to
                // setOnCheckedChangeListener.
                cbEnable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    private Spinner mmSpinner;

                    public OnCheckedChangeListener init(Spinner spinner) {
                        mmSpinner = spinner;
                        return this;
                    }

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mmSpinner.setEnabled(isChecked);
                    }
                }.init(cspinner));

                return new AlertDialog.Builder(this)
                        .setTitle("견적서")
                        .setMessage("다음 설정이 적용된 견적서 이메일을 전송하시겠습니까?")
                        .setPositiveButton("예",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The views are looked up again on the dialog so their
                                        // state at click time is read.
                                        CheckBox cbEnable = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.chk_email_barcode_enable);
                                        Spinner spinBarcodeType = (Spinner) ((AlertDialog) dialog).findViewById(R.id.spin_email_barcode_opt);
                                        // At most one entry becomes true: spinner position 0, 1 or
                                        // 2 picks barcode, code2 or product code as the prefix,
                                        // and an unchecked box leaves all three false, giving no
                                        // prefix.
                                        boolean[] sendOption = new boolean[]{
                                                false,
                                                false,
                                                false,
                                        };
                                        if (cbEnable.isChecked()) {
                                            switch (spinBarcodeType.getSelectedItemPosition()) {
                                                case 0: sendOption[0] = true; break;
                                                case 1: sendOption[1] = true; break;
                                                case 2: sendOption[2] = true; break;
                                            }
                                        }
                                        sendEstimateEmail(sendOption);
                                    }
                                })
                        .setNegativeButton("아니오", null).setView(layout).create();
            }
            case DLG_DEL_ITEM:
                return new AlertDialog.Builder(this)
                        .setTitle("삭제")
                        .setMessage("선택하신 상품을 삭제하시겠습니까?")
                        .setPositiveButton("예",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        (new TaskDelListItem()).execute(
                                                String.valueOf(mArrList.get(mListCurPos).estino),
                                                String.valueOf(mArrList.get(mListCurPos).seq),
                                                String.valueOf(mArrList.get(mListCurPos).total)
                                        );
                                    }
                                })
                        .setNegativeButton("아니오", null).create();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int reqeustCode, int resultCode, Intent intentM) {
        // Handles every child screen's reply by request code. A cancelled reply is dropped here,
        // so nothing below runs and a multi-product walk goes no further.
        if (resultCode == RESULT_CANCELED)
            return;
        // 데이타 입력 성공하면
        if (intentM.getExtras().getBoolean("saveFlag") && !(mArrList.size() == 0)) {
            mDetailView.setEnabled(true);
            if (((MyApp) getApplication()).isUseNewLayOut)
                mSpinVat_new.setEnabled(false);
            else
                mSpinVat.setEnabled(false);
        } else if (!(mArrList.size() == 0)) { // 입력 아닌데 리스트에 데이타 있을때
            mDetailView.setEnabled(false);
        } else { // 그외
            mDetailView.setEnabled(true);
        }
        switch (reqeustCode) {
            case ACT_ESTI_BIGO:
                // 비고항목데이타
                mDeriveDate = intentM.getStringExtra("derive_date");
                mRefer = intentM.getStringExtra("refer");
                mValidate = intentM.getStringExtra("validate");
                mTitle = intentM.getStringExtra("title");
                mPayType = intentM.getStringExtra("paytype");
                mBigo = intentM.getStringExtra("bigo");
                mExtra1 = intentM.getStringExtra("extra1");
                mExtra2 = intentM.getStringExtra("extra2");
                mVatType = intentM.getIntExtra("vat_type", 0);
                if (mArrList.size() > 0)
                    (new TaskMasterUpdate()).execute();
                break;
            case ACT_PROD_ADD:
                // The child returns the saved line as tblesti; when it is the first line, its
                // mcode becomes this screen's estimate number.
                TblEstimateProd tblEST = (TblEstimateProd) intentM.getExtras().getParcelable("tblesti");
                Boolean isSameExisted = intentM.getBooleanExtra("is_same_existed", false);
                if (mArrList.size() == 0)
                    mEstiNo = tblEST.mcode;
                // When the child merged into an existing line, the row with the same seq takes the
                // new quantity and adds the returned total: an existing 2000 plus a returned 1000
                // shows 3000. Otherwise the line is appended and scrolled into view.
                if (isSameExisted) {
                    for (int i = 0; i < mArrList.size(); ++i) {
                        if (mArrList.get(i).seq == tblEST.seq) {
                            mArrList.get(i).qnt = tblEST.qnt;
                            mArrList.get(i).total += tblEST.total;
                            mListAdapter.notifyDataSetChanged();
                            mLvMain.setSelection(i);
                            break;
                        }
                    }
                } else {
                    mArrList.add(new EstimateEditItem(tblEST.mcode, tblEST.seq,
                            tblEST.pcode, tblEST.pname, tblEST.pnorm,
                            intentM.getStringExtra("barcode"), tblEST.price, tblEST.qnt, tblEST.code2));
                    mListAdapter.notifyDataSetChanged();
                    mLvMain.setSelection(mArrList.size() - 1);
                }
                displayTotal();
                if (mArrList.size() == 0)
                    (new TaskMasterUpdate()).execute();

                // Multi-selection walk: each add reply moves to the next selected product and
                // opens its add screen in autosave mode. With three products the index goes 0, 1,
                // 2 and then 3, which ends the walk and clears the array. Products after the first
                // are sent with barcode type 0.
                if (mMultiIndex != -1) { // 다중선택 처리
                    mMultiIndex++;
                    if (mMultiIndex < mSelectedProds.length)
                        startActOnAdd((TblProd) mSelectedProds[mMultiIndex], 0, true);
                    else {
                        mMultiIndex = -1;
                        mSelectedProds = null;
                    }
                }
                break;
            case ACT_PROD_EDIT:
                // Needs the row recorded by the item click; -1 means none was recorded.
                if (mListCurPos == -1) {
                    MJToast.Show(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos));
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        TblEstimateProd tbl = (TblEstimateProd) intentM.getExtras().getParcelable("tblesti");
                        EstimateEditItem item = mArrList.get(mListCurPos);
                        item.prodName = tbl.pname;
                        item.prodNorm = tbl.pnorm;
                        item.barCode = intentM.getStringExtra("barcode");
                        item.price = tbl.price;
                        item.qnt = tbl.qnt;
                        // The row total is recomputed from price and quantity: price 1500 at
                        // quantity 4 gives 6000.
                        item.total = tbl.price * tbl.qnt;
                        mListAdapter.notifyDataSetChanged();
                        displayTotal();
                    } else if (resultCode == 1) { // 리스트 아이템 삭제
                        mArrList.remove(mListCurPos);
                        mListAdapter.notifyDataSetChanged();
                        displayTotal();
                    }
                }
                break;
            case ACT_FIND_CUST:
                mTblCust = (TblCust) intentM.getExtras().getParcelable("tblcust");
                // The tag is cleared before setText so the text watcher finds no tag and leaves
                // the layouts alone; the new code is set afterwards. In the other order setText
                // would drop the new tag and hide the layouts.
                mEtxtCompName.setTag(null);
                // save_check_cust_name chooses the full company name over the alias for display.
                if (mSharePref.getBoolean("save_check_cust_name",false)) {
                    mEtxtCompName.setText(mTblCust.compname);
                } else {
                    mEtxtCompName.setText(mTblCust.compalias);
                }
                mEtxtCompName.setTag(mTblCust.code);
                // The customer's taxmode becomes the VAT selection.
                if (((MyApp) getApplication()).isUseNewLayOut)
                    ViewUtil.setEditTextStringByIndex(mMyApp, mSpinVat_new, getResources().getStringArray(R.array.cust_vat_type), mTblCust.taxmode);
                else
                    mSpinVat.setSelection(mTblCust.taxmode);
                // An empty estimate number makes TaskSelectList look up this customer's highest
                // estimate for the shown date.
                queryList("");
                break;
            case ACT_FIND_PROD:
                // A multi-select reply starts the walk at index 0; a single reply clears any walk
                // state and adds one product without autosave.
                if (intentM.getBooleanExtra("multi_selected", false)) {
                    mSelectedProds = intentM.getExtras().getParcelableArray("tblprod_multi");
                    mMultiIndex = 0;
                    startActOnAdd((TblProd) mSelectedProds[0], intentM.getIntExtra("barcodetype", 0), true);
                } else { // 단일선택 처리
                    mSelectedProds = null;
                    mMultiIndex = -1;
                    startActOnAdd((TblProd) intentM.getExtras().getParcelable("tblprod"), intentM.getIntExtra("barcodetype", 0), false);
                }
                break;
        }
    }

    // 클릭 이벤트
    public void mOnClick(View v) {
        // Button clicks by view id; the detail, new and email buttons each refuse when the list is
        // empty, and the status-label tap re-checks the scanner connection.
        switch (v.getId()) {
            case R.id.title_right_text:
                if (mMyApp.isUseScanner())
                    barcodeStausImageChange();
                break;
            case R.id.btn_bigo:
                if (mArrList.isEmpty()) {
                    MJToast.Show(getApplicationContext(), "등록된 견적서가 없습니다.");
                } else {
                    AlertDialog.Builder ad = new AlertDialog.Builder(EstimateEditAct.this);
                    ad.setTitle("해당 견적서의 상세내용을 입력하시겠습니까?");
                    ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startEstimateBigoAct();
                        }
                    });

                    ad.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    ad.show();
                }
                break;
            case R.id.btn_new:
                if (mArrList.size() == 0)
                    MJToast.Show(getApplicationContext(), "이미 새견적서 상태입니다.");
                else
                    showDialog(DLG_NEW_ESTI);
                break;
            case R.id.btn_find_prod:
                startActOnFindProd();
                break;
            case R.id.btn_email:
                if (mArrList.size() == 0) {
                    ViewUtil.msgBox(this, "인쇄 할 견적서 내역이 없습니다.");
                } else {
                    showDialog(DLG_SEND_EMAIL);
                }
                break;
        }
    }

    /**
     * 입력된 견적서리스트를 처리하는 곳
     *
     * @param intentM
     * @return 성공여부
     */
    private boolean resultEstimateList(Intent intentM) {
        // 견적서번호 읽기
        mEstiNo = intentM.getStringExtra("estino");
        // No estimate number means a new estimate, so no customer or list is read yet.
        if (TextUtils.isEmpty(mEstiNo)) // 신규 견적서
            return true;
        // 견적서일자 읽기
        String estiDate = intentM.getStringExtra("estidate");
        // For an existing estimate the date, customer, customer code and alias are each required;
        // a missing one shows a message and returns false, which closes the screen.
        if (estiDate == null) {
            MJToast.Show(getApplicationContext(), "견적서 일자 값이 넘어오지 않았습니다.");
            return false;
        }
        // 일자 설정
        mTxtDate.setText(estiDate);
        // 거래처정보 읽기
        mTblCust = (TblCust) intentM.getExtras().getParcelable("tblcust");
        if (mTblCust == null) {
            MJToast.Show(getApplicationContext(), "거래처정보가 넘어오지 않았습니다.");
            return false;
        }
        String compCode = mTblCust.code;
        if ((compCode == null) || (TextUtils.isEmpty(compCode))) {
            MJToast.Show(getApplicationContext(), "거래처코드 값이 넘어오지 않았습니다.");
            return false;
        }
        mEtxtCompName.setTag(compCode);
        String compName = mTblCust.compalias;
        if ((compName == null) || (TextUtils.isEmpty(compName))) {

            MJToast.Show(getApplicationContext(), "거래처명 값이 넘어오지 않았습니다.");
            return false;
        }
        mEtxtCompName.setText(compName);
        // 견적물건리스트 시작
        queryList(mEstiNo);
        return true;
    }

    /**
     * 거래처 찾기 액티비티로 전환
     *
     * @param useBarcode barcode사용여부
     */
    private void startActOnFindCust(Boolean useBarcode) {
        Intent intentM = new Intent(this, CustFindAct.class);
        intentM.putExtra("bizmode", mBizMode);
        intentM.putExtra("use_barcode", useBarcode);
        // The typed text is passed as a search string only while no customer is selected, that is
        // while the tag is null.
        if (null == mEtxtCompName.getTag()) // not found
            intentM.putExtra("input_str", mEtxtCompName.getText().toString());
        intentM.putExtra("get_fulldata", true);
        startActivityForResult(intentM, ACT_FIND_CUST);
    }

    /**
     * 상품찾기 액티비티로 전환
     */
    private void startActOnFindProd() {
        Intent intentM = new Intent(this, ProdFindAct.class);
        intentM.putExtra("searchProdColor", "1");
        intentM.putExtra("bizmode", mBizMode);
        // Reads mTblCust.code, so a customer has to be set before this runs. Multi-select and
        // stock display come from preferences, and REORDER_TO_FRONT brings an existing search
        // screen forward instead of stacking another.
        intentM.putExtra("ccode", mTblCust.code);
        intentM.putExtra("multi_select", mSharedPrefs.getBoolean("sale_multiprod", false));
        if (null == mEtxtPname.getTag()) // not found
            intentM.putExtra("input_str", mEtxtPname.getText().toString());
        intentM.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
        intentM.putExtra("get_fulldata", true);
        intentM.putExtra("showstock", mSharedPrefs.getBoolean("sale_show_stock", false));
        intentM.putExtra("sthouse", Integer.valueOf(mMyApp.getEmpStoHouse()));
        intentM.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intentM, ACT_FIND_PROD);
    }

    /**
     * 물건입력 액티비티로 전환
     *
     * @param tblProd     선택된 상품
     * @param barcodeType 바코드 종류
     * @param autoSave    자동저장 여부
     */
    private void startActOnAdd(TblProd tblProd, int barcodeType, boolean autoSave) {
        boolean isSameExisted = false;
        int existedSeq = 0;
        double existedQnt = 0.0;

        // An empty list sends an empty estimate number. With sale_samepcode_sum on, the first row
        // with the same product code supplies its seq and quantity so the child can merge into
        // that line.
        if (mArrList.size() == 0)
            mEstiNo = "";
        else if (mSharedPrefs.getBoolean("sale_samepcode_sum", false)) {
            for (int i = 0; i < mArrList.size(); ++i) {
                if ((mArrList.get(i).pcode).equals(tblProd.code)) {
                    isSameExisted = true;
                    existedSeq = mArrList.get(i).seq;
                    existedQnt = mArrList.get(i).qnt;
                    break;
                }
            }
        }

        Intent intentM = new Intent(this, EstimateEditProdAct.class);
        intentM.putExtra("saveMode", 'A');
        intentM.putExtra("estino", mEstiNo);
        intentM.putExtra("estidate", mTxtDate.getText().toString());
        intentM.putExtra("tblcust", mTblCust);
        intentM.putExtra("tblprod", tblProd);
        intentM.putExtra("barcodetype", barcodeType);
        intentM.putExtra("is_autosave", autoSave);
        intentM.putExtra("is_same_existed", isSameExisted);
        // The VAT index comes from whichever control the current layout uses.
        if (((MyApp) getApplication()).isUseNewLayOut)
            intentM.putExtra("not_use_vat", ViewUtil.getEditTextCodeIndex(mMyApp, mSpinVat_new, getResources().getStringArray(R.array.cust_vat_type)));
        else
            intentM.putExtra("not_use_vat", mSpinVat.getSelectedItemPosition());

        if (isSameExisted) {
            intentM.putExtra("existed_seq", existedSeq);
            intentM.putExtra("existed_qnt", existedQnt);
        }
        startActivityForResult(intentM, ACT_PROD_ADD);
    }

    /**
     * 회면에 영향을 미치는 부분을 처리한다.
     *
     * @param visibility 화면상태
     */
    private void enableLayout(boolean visibility) {
        // INVISIBLE hides the views but keeps their space in the layout, unlike GONE.
        int visibleFlag = View.INVISIBLE;
        if (visibility)
            visibleFlag = View.VISIBLE;
        mLayoutFindProd.setVisibility(visibleFlag);
        mLayoutListHeader.setVisibility(visibleFlag);
        mLayoutTot.setVisibility(visibleFlag);
        mLayoutBtns.setVisibility(visibleFlag);
        mLvMain.setVisibility(visibleFlag);
    }

    /**
     * 입력관련 변수와 회면을 초기화 한다.
     *
     * @param boolClearCust 거래처 유지 여부 (false면 거래처까지 초기화)
     */
    private void clearScreen(boolean boolClearCust) {
        mEstiNo = "";
        // mDeriveDate restarts at the shown date, while the other memo fields go back to empty and
        // the VAT type to 0.
        mDeriveDate = mTxtDate.getText().toString();
        mRefer = "";
        mValidate = "";
        mTitle = "";
        mPayType = "";
        mBigo = "";
        mExtra1 = "";
        mExtra2 = "";
        mVatType = 0;
        // Only a false argument clears the customer name and hides the layouts; DLG_NEW_ESTI
        // passes true.
        if (!boolClearCust) {
            mEtxtCompName.setText("");
            enableLayout(boolClearCust);
        }
        // Clearing lines also unlocks the VAT control and disables the detail button; with no
        // lines these controls stay as they were.
        if (!(mArrList.size() == 0)) {
            mListCurPos = -1;
            mArrList.clear();
            mListAdapter.notifyDataSetChanged();
            mDetailView.setEnabled(false);
            if (((MyApp) getApplication()).isUseNewLayOut)
                mSpinVat_new.setEnabled(true);
            else
                mSpinVat.setEnabled(true);
        }
        displayTotal();
    }

    /**
     * 견적 아이템 리스트를 가져온다.
     *
     * @param estiCode 견적서번호
     */
    private void queryList(String estiCode) {
        // Shows the entry area and focuses the product field before the lines load in the
        // background.
        enableLayout(true);
        mEtxtPname.requestFocus();
        (new TaskSelectList()).execute(estiCode);
    }

    private void displayTotal() {
        // Sums each line's total: lines of 1000 and 2500 show 3500 in won format, and an empty
        // list shows a formatted 0.
        double total = 0;
        // 합계 표시
        for (int i = 0; i < mArrList.size(); ++i) {
            total += mArrList.get(i).total;
        }
        mTxtTot.setText(mMyApp.getWonFormat(total));
    }

    /**
     * 상세내용입력(EstimateEditBigoAct) 액티비티로 전환
     */
    private void startEstimateBigoAct() {
        // Every memo field and the VAT type go to the memo screen, which returns them under the
        // same keys to onActivityResult.
        Intent intentM = new Intent(this, EstimateEditBigoAct.class);
        intentM.putExtra("derive_date", mDeriveDate);
        intentM.putExtra("refer", mRefer);
        intentM.putExtra("validate", mValidate);
        intentM.putExtra("title", mTitle);
        intentM.putExtra("paytype", mPayType);
        intentM.putExtra("bigo", mBigo);
        intentM.putExtra("extra1", mExtra1);
        intentM.putExtra("extra2", mExtra2);
        intentM.putExtra("vat_type", mVatType);
        startActivityForResult(intentM, ACT_ESTI_BIGO);
    }

    /**
     * 이메일같은 외부 인텐트를 사용할때 패키지이름에서 특정한 문자를 포함한 인텐트를 찾는다.
     *
     * @param value       검색문자열
     * @param subject     메일제목
     * @param contentText 메일본문
     * @param uri         첨부파일이 있는 URI
     * @return 찾은 인텐트
     */
    private Intent getShareIntent(String value, String subject, String contentText, Uri uri) {
        // create the send intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Picks the first app that handles text/html ACTION_SEND and whose package or activity
        // name, lowercased, contains value, then aims the intent at it. Only the candidate names
        // are lowercased, so a value with capitals never matches. Returns null when no app handles
        // the type or none matches.
        shareIntent.setType("text/html");

        // find the app package
        PackageManager packManager = getPackageManager();
        List<ResolveInfo> resInfo = packManager.queryIntentActivities(shareIntent, 0);

        System.out.println("resinfo: " + resInfo);

        if (!resInfo.isEmpty()) {

            boolean found = false;

            // look through all apps
            for (ResolveInfo resolveInfo : resInfo) {

                String packageName = resolveInfo.activityInfo.packageName;

                // check if the package or activity name contains the search word
                if ((packageName.toLowerCase().contains(value)
                        || resolveInfo.activityInfo.name.toLowerCase().contains(value))) {

                    // set the share intent parameters
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, contentText);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The customer's email is set as recipient only when it is non-empty.
                    if (!TextUtils.isEmpty(mTblCust.email)) {
                        String[] to = new String[]{mTblCust.email}; // 받는 사람 주소
                        shareIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    }

                    shareIntent.setPackage(packageName);

                    found = true;
                    break;
                }
            }
            // return null if not found
            if (!found) {
                return null;
            }

            return shareIntent;
        }

        return null;
    }

    /**
     * 견적서를 전송하는 이메일인텐트 처리부
     */
    private void sendEstimateEmail(boolean[] useBarcode) {
        // The body lists the issuing office's details; the estimate itself goes as an HTML
        // attachment.
        String sendText = "";
        sendText += "발행일자 : " + mTxtDate.getText().toString() + "\n";
        sendText += "공급자 : " + mMyApp.getOfcName() + "\n";
        sendText += "사업자번호 : " + mMyApp.getOfcSn() + "\n";
        sendText += "대표자 : " + mMyApp.getOfcCeo() + "\n";
        sendText += "연락처 : " + mMyApp.getOfcTel() + "\n";

        String htmlTable = getHtmlTypeEstimate(useBarcode);

        // email attachment is a html file
        if (saveHtmlFile(htmlTable)) {

            String filename = "estimate.html";
            // location of the attached file
            File attachedFile = new File(new File(getFilesDir(), "Documents/BribeRix/excelFiles"), "/" + filename);
            Uri uri;
            // Up to API 22 a plain file URI is attached; later versions get a content URI from
            // FileProvider under the package name plus .provider, which has to be declared for
            // this folder or getUriForFile throws IllegalArgumentException.
            if (Build.VERSION.SDK_INT <= 22) {
                uri = Uri.fromFile(attachedFile);
            } else {
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", attachedFile);
            }
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "견적서"); // 제목 입력
            emailIntent.putExtra(Intent.EXTRA_TEXT, sendText); // 본문 입력
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

            if (!TextUtils.isEmpty(mTblCust.email)) {
                String[] to = new String[]{mTblCust.email}; // 받는 사람 주소
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            }

            emailIntent.setType("vnd.android.cursor.dir/email");

            // Later versions go through a chooser titled for sending mail instead of starting the
            // intent directly.
            if (Build.VERSION.SDK_INT <= 22) {
                startActivity(emailIntent);
            } else {
                Intent shareIntent = Intent.createChooser(emailIntent, "메일 전송");
                startActivity(shareIntent);
            }
        } else {
            MJToast.Show(getApplicationContext(), "견적서 첨부파일 생성에 실패하였습니다.");
        }

    }

    /**
     * 견적서의 HTML Table 만들기
     *
     * @param useBarcode 상품명 앞에 붙일 코드 종류 (바코드, 코드2, 상품코드)
     * @return HTML 문자열
     */
    private String getHtmlTypeEstimate(boolean[] useBarcode) {

        // Builds the document as one string: header with number, customer and supplier blocks, a
        // total box, the item table padded to ten rows with a totals row, and a memo box. Values
        // are inserted as they are, so a null field prints as null.
        String estNo, amount;
        String oname = mMyApp.getOfcName();
        String ceo = mMyApp.getOfcCeo();
        String ltel = mMyApp.getOfcTel();
        String fax = mMyApp.getOfcFax();
        String lsno = mMyApp.getOfcSn();
        String laddr = mMyApp.getOfcAddr();
        String status = mMyApp.getOfcStatus();
        String item = mMyApp.getOfcItem();
        double qntSum = 0;
        double totSum = 0;

        String htmlText = "";
        String tblCustTel = mTblCust.telno;
        String tblCustFax = mTblCust.fax;
        String custName = mTblCust.compname;
        String textVat;
        // mVatType 0 labels the total as VAT included, 1 as VAT separate, any other value as tax
        // exempt.
        if (mVatType == 0) {
            textVat = "부가세 포함";
        } else if (mVatType == 1) {
            textVat = "부가세 별도";
        } else {
            textVat = "면세";
        }


        estNo = mEstiNo;
        String deriveDate = mDeriveDate;
        String refer = mRefer;
        String validate = mValidate;
        String title = mTitle;

        String payType = mPayType;
        String bigo = mBigo;

        // Quantity and amount sums are taken first because the total box is written above the item
        // table.
        for (int i = 0; i < mArrList.size(); i++) {
            EstimateEditItem tblCompute = mArrList.get(i);
            qntSum += tblCompute.qnt;
            totSum += tblCompute.total;
        }
        amount = mMyApp.getWonFormat(totSum);


        htmlText += "";

        // An XHTML doctype and inline stylesheet, so the attachment renders without outside files.
        htmlText += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
        htmlText += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
        htmlText += "<head>";
        htmlText += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        htmlText += "<title>Untitled Document</title>";
        htmlText += "<style type=\"text/css\">";
        htmlText += "html, body, div, ul, ol, li, dl, dt, dd, h1, h2, h3, h4, h5, h6, pre, form, p, blockquote, table, fieldset, th, td, input { margin: 0; padding: 0; }";
        htmlText += "h1, h2, h3, h4, h5, h6, pre, code, address, caption, cite, code, em, th { font-size: 12px; font-weight: normal; font-style: normal; }";
        htmlText += "dl, ul, ol, li { list-style: none }";
        htmlText += "img, fieldset { border: none }";
        htmlText += "legend, hr { display: none }";
        htmlText += "table { border-collapse: collapse;line-height:1em; }";
        htmlText += "td { font-size:12px;text-align:center }";
        htmlText += ".taxContainer table {border-collapse: collapse;line-height:1em;}";
        htmlText += ".taxContainer caption, .taxContainer th, .taxContainer td, .taxContainer span {font-size:12px;text-align:center;font-family:\"굴림\", Gulim !important;}";
        htmlText += ".taxWarp { display:block;margin:0 auto;width:600px;border: 3px solid #5294e0 }";
        htmlText += ".taxContainer { position: relative;width:600px; }";
        htmlText += ".taxContainer table th { color:#434343;background:#d5e4ff }";
        htmlText += ".taxContainer table td { color:#000 }";
        htmlText += ".taxContainer table th,";
        htmlText += ".taxContainer table td { border-right: 1px solid #5294e0; border-bottom: 1px solid #5294e0 }";
        htmlText += ".taxContainer table th.bL,";
        htmlText += ".taxContainer table td.bL { border-left: 1px solid #5294e0 }";
        htmlText += ".taxContainer table th.Nb,";
        htmlText += ".taxContainer table td.Nb { border-bottom: 0 none }";
        htmlText += ".taxContainer table th.Nr,";
        htmlText += ".taxContainer table td.Nr { border-right: 0 none }";
        htmlText += ".taxContainer table td.alignR { padding:3px 3px 0 0;text-align:right }";
        htmlText += ".taxContainer table td.alignL { padding:3px 0 0 3px;text-align:left }";
        htmlText += ".topSection {position:relative;width:100%;height:40px;line-height:40px;}";
        htmlText += ".topSection .title {font-size:18px}";
        htmlText += ".topSection .number {position:absolute;top:10px;left:10px;color:#434343;font-size:12px}";
        htmlText += ".midSection { width:100%;border-top: 2px solid #5294e0 }";
        htmlText += ".midSectionL p,";
        htmlText += ".midSectionR th,";
        htmlText += ".midSectionR td {padding:3px 0 0;}";
        htmlText += ".midSection th span,";
        htmlText += ".midSection td span {height:24px;line-height:12px;}";
        htmlText += ".midSection td .midSectionL {position:relative;}";
        htmlText += ".midSection td .signature {position:absolute;top:46px;left:123px;width:35px;height:35px}";
        htmlText += ".midSection td .signature_paper {position:absolute;top:33px;left:263px;width:35px;height:35px}";
        htmlText += ".midSection th span.Lh15 {line-height:15px}";
        htmlText += ".midSection td span.smallTxt {font-size:11px;vertical-align:middle}";
        htmlText += ".midSectionL {text-align:left;padding:0 10px;}";
        htmlText += ".midSectionL .receiver {margin:0 0 5px;height:15px;text-align:right;border-bottom:1px solid #5294e0}";
        htmlText += ".midSectionL .receiver span {font-size:16px;}";
        htmlText += ".midSectionL .text {height:14px;margin:5px 0;}";
        htmlText += ".itemSection {width:100%;border-top:2px solid #5294e0}";
        htmlText += ".itemSection th,";
        htmlText += ".itemSection td {padding:3px 0 0;height:29px;line-height:29px}";
        htmlText += ".itemSection th {background:#faf9ff}";
        htmlText += ".totalSection { width:100%;border-top:1px solid #5294e0 }";
        htmlText += ".totalSection th,";
        htmlText += ".totalSection td { padding:3px 0 0;height:16px }";
        htmlText += ".totalSection th { background:#faf9ff }";
        htmlText += ".totalSection td { font-weight:600; }";
        htmlText += ".footerWarp { position:relative;margin:0 3px;padding:5px 0;width:600px;height:13px;font-weight:600 }";
        htmlText += ".footerWarp span { color:#5294e0;font-size:12px; }";
        htmlText += ".footerWarp .Product { position:absolute;left:0; }";
        htmlText += ".footerWarp .Tel { position:absolute;right:0; }";
        htmlText += "</style>";
        htmlText += "</head>";
        htmlText += "<body>";
        htmlText += "<div class=\"taxWarp\" style=\"margin:20px 0 0;\">";
        htmlText += "<table class=\"taxContainer\">";

        htmlText += "<tr>";
        htmlText += "<td>";
        htmlText += "<div class=\"topSection\">";
        htmlText += "<p class=\"title\"><strong>견&nbsp;&nbsp;&nbsp;적&nbsp;&nbsp;&nbsp;서</strong></p>";
        // The estimate number follows No.; for a new estimate with no number yet it is empty.
        htmlText += "<span class=\"number\">No." + estNo + "</span>";
        htmlText += "</div>";
        htmlText += "</td>";
        htmlText += "</tr>";

        htmlText += "<tr>";
        htmlText += "<td>";
        htmlText += "<table class=\"midSection\">";
        htmlText += "<tr>";
        htmlText += "<td class=\"Nb\">";
        htmlText += "<div class=\"midSectionL\" style=\"width: 280px;height:130px;\">";
        htmlText += "<p></p>";
        // Customer name, phone and fax, followed by the memo fields title, reference, payment
        // terms, validity and delivery date.
        htmlText += "<p class=\"receiver\"><span>" + custName + "</span> 귀하</p>";
        htmlText += "<p>";
        htmlText += "<span>전화 : " + tblCustTel + "</span>";
        htmlText += "<span>&nbsp;팩스 : " + tblCustFax + "</span>";
        htmlText += "</p>";
        htmlText += "<p>제목 : " + title + "</p>";
        htmlText += "<p>참조 : " + refer + "</p>";
        htmlText += "<p>지불조건 : " + payType + "</p>";
        htmlText += "<p>";
        htmlText += "<span>유효기간 : " + validate + "</span>";
        htmlText += "<span>&nbsp;납품예정일 : " + deriveDate + "</span>";
        htmlText += "</p>";
        htmlText += "<p class=\"text\">아래와 같이 견적합니다.</p>";
        htmlText += "</div>";
        htmlText += "</td>";
        htmlText += "<td class=\"Nb Nr\">";
        htmlText += "<table class=\"midSectionR\" style=\"width: 299px;height:150px;\">";
        htmlText += "<tr>";
        htmlText += "<th rowspan=\"5\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br><br>급<br><br>자</span></th>";
        htmlText += "<th style=\"width: 43px;\">등록<br>번호</th>";
        htmlText += "<td colspan=\"4\" class=\"Nr\"><strong>" + lsno + "</strong></td>";
        htmlText += "</tr>";
        htmlText += "<tr>";
        htmlText += "<th style=\"width: 43px;\">상호</th>";
        htmlText += "<td style=\"width: 94px;\">" + oname + "</td>";
        htmlText += "<th style=\"width: 43px;\">성명</th>";
        htmlText += "<td style=\"width: 94px;\" class=\"Nr\">" + ceo + "</td>";
        htmlText += "</tr>";
        htmlText += "<tr>";
        htmlText += "<th>주소</th>";
        htmlText += "<td colspan=\"3\" class=\"Nr alignL\">";
        htmlText += "<p>" + laddr + "</p>";
        htmlText += "</td>";
        htmlText += "</tr>";
        htmlText += "<tr>";
        htmlText += "<th>업태</th>";
        htmlText += "<td><span class=\"smallTxt\">" + status + "</span></td>";
        htmlText += "<th>종목</th>";
        htmlText += "<td><span class=\"smallTxt\" class=\"Nr\">" + item + "</span></td>";
        htmlText += "</tr>";
        htmlText += "<tr>";
        htmlText += "<th class=\"Nb\">전화</th>";
        htmlText += "<td class=\"Nb\">" + ltel + "</td>";
        htmlText += "<th class=\"Nb\">팩스</th>";
        htmlText += "<td class=\"Nb Nr\">" + fax + "</td>";
        htmlText += "</tr>";
        htmlText += "</table>";
        htmlText += "</td>";
        htmlText += "</tr>";
        htmlText += "</table>";
        htmlText += "</td>";
        htmlText += "</tr>";

        htmlText += "<tr>";
        htmlText += "<td>";
        htmlText += "<table class=\"totalSection\">";
        htmlText += "<tr>";
        // The total box carries the VAT label chosen above.
        htmlText += "<th class=\"Nb\" style=\"width:119px;height: 32px;\">합계금액<br>(" + textVat + ")</th>";
        htmlText += "<td class=\"Nb Nr\">￦ " + amount + "</td>";
        htmlText += "</tr>";
        htmlText += "</table>";
        htmlText += "</td>";
        htmlText += "</tr>";

        htmlText += "<tr>";
        htmlText += "<td>";
        htmlText += "<table class=\"itemSection\">";
        htmlText += "<tr>";
        htmlText += "<th style=\"width:23px\">No</th>";
        htmlText += "<th style=\"width:195px\">상품명</th>";
        htmlText += "<th style=\"width:46px\">규격</th>";
        htmlText += "<th style=\"width:32px\">단위</td>";
        htmlText += "<th style=\"width:46px\">수량</th>";
        htmlText += "<th style=\"width:83px\">단가</th>";
        htmlText += "<th style=\"width:83px\">금액</th>";
        htmlText += "<th style=\"width:83px\" class=\"Nr\">비고</th>";
        htmlText += "</tr>";

        // A short option array is copied into a three-entry array padded with false, so the index
        // checks below never run past its end. A full-length array is used as is and reduced to
        // one choice in the order barcode, code2, product code: true, true, false becomes true,
        // false, false.
        boolean[] barcodeTypes = useBarcode;
        if (useBarcode.length < 3) {
            barcodeTypes = new boolean[3];
            barcodeTypes[0] = false;
            barcodeTypes[1] = false;
            barcodeTypes[2] = false;
            for (int idx = 0; idx < useBarcode.length; idx++) {
                barcodeTypes[idx] = useBarcode[idx];
            }
        } else {
            if (useBarcode[1] && useBarcode[0]) useBarcode[1] = false;
            if (useBarcode[2] && (useBarcode[0] || useBarcode[1])) useBarcode[2] = false;
        }

        for (int i = 0; i < mArrList.size(); i++) {
            EstimateEditItem tblCompute = mArrList.get(i);

            htmlText += "<tr>";
            // Rows are numbered from 1; %01d adds no padding.
            htmlText += "<td>" + String.format("%01d", i + 1) + "</td>";
            htmlText += "<td style='white-space:nowrap; text-overflow:ellipsis; -o-text-overflow:ellipsis; overflow:hidden; -moz-binding: url('ellipsis.xml#ellipsis');'>";
            // Only the first enabled code type is printed before the name, followed by a space.
            if (barcodeTypes[0]) {
                htmlText += tblCompute.barCode + " ";
            } else if (barcodeTypes[1]) {
                htmlText += tblCompute.code2 + " ";
            } else if (barcodeTypes[2]) {
                htmlText += tblCompute.pcode + " ";
            }
            htmlText += tblCompute.prodName + "</td>";
            htmlText += "<td>" + tblCompute.prodNorm + "</td>";
            htmlText += "<td>단위</td>";
            htmlText += "<td>";
            // A zero quantity, price or amount leaves its cell empty rather than printing 0.
            if (tblCompute.qnt != 0) {
                htmlText += mMyApp.getQntFormat(tblCompute.qnt);
            }
            htmlText += "</td>";
            htmlText += "<td class=\"alignR\">";
            if (tblCompute.price != 0) {
                htmlText += mMyApp.getPriFormat(tblCompute.price);
            }
            htmlText += "</td>";
            htmlText += "<td class=\"alignR\">";
            if (tblCompute.total != 0) {
                htmlText += mMyApp.getWonFormat(tblCompute.total);
            }
            htmlText += "</td>";
            htmlText += "<td class=\"Nr alignR\">";

            htmlText += "</td>";
            htmlText += "</tr>";
        }

        // Short estimates are padded with blank rows up to ten: three lines get seven empty rows,
        // and ten or more get none.
        if (mArrList.size() < 10) {
            int rowCount = 10 - mArrList.size();
            for (int i = 0; i < rowCount; i++) {
                htmlText += "<tr>";
                htmlText += "<td></td>";
                htmlText += "<td></td>";
                htmlText += "<td></td>";
                htmlText += "<td></td>";
                htmlText += "<td></td>";
                htmlText += "<td class=\"alignR\"></td>";
                htmlText += "<td class=\"alignR\"></td>";
                htmlText += "<td class=\"Nr alignR\"></td>";
                htmlText += "</tr>";

            }
        }

        htmlText += "<tr>";
        htmlText += "<th style=\"width:119px;height: 32px;\" colspan=\"4\" >합계</th>";
        // The totals row repeats the sums gathered before the table.
        htmlText += "<td>" + mMyApp.getQntFormat(qntSum) + "</td>"; // 수량합계
        htmlText += "<td colspan=\"2\" class=\"alignR\">" + mMyApp.getWonFormat(totSum) + "</td>";
        htmlText += "<td class=\"Nr\"></td>";
        htmlText += "</tr>";

        htmlText += "</table>";
        htmlText += "</td>";
        htmlText += "</tr>";

        htmlText += "<tr>";
        htmlText += "<td>";
        htmlText += "<table class=\"totalSection\">";
        htmlText += "<tr>";
        htmlText += "<th class=\"Nb\" style=\"width:39px;height:90px;\">메<br>모</th>";
        htmlText += "<td class=\"Nr Nb alignL\" colspan=\"9\">";
        // The memo box shows the remarks field.
        htmlText += "<p>" + bigo + "</p>";
        htmlText += "</td>";
        htmlText += "</tr>";
        htmlText += "</table>";
        htmlText += "</td>";
        htmlText += "</tr>";

        htmlText += "</table>";
        htmlText += "</div>";
        htmlText += "<div class=\"footerWarp\">";
        htmlText += "<span class=\"Product\">천년경영3CS</span>";
        htmlText += "<span class=\"Tel\">프로그램/용지문의: 샘플회사(0000-0000)</span>";
        htmlText += "</div>";
        htmlText += "</body>";
        htmlText += "</html>";
        return htmlText;
    }

    /**
     * 견적서를 HTML 파일로 저장하는 함수
     *
     * @param htmlText 문자열
     * @return 성공여부
     */
    private boolean saveHtmlFile(String htmlText) {
        // Writes to a fixed name in the app's files folder, creating the folder first, so each
        // send overwrites the previous file.
        String filename = "estimate.html";
        File mFile = new File(getFilesDir(), "Documents/BribeRix/excelFiles");
        if (!mFile.exists()) {
            mFile.mkdirs();
        }

        FileOutputStream stream = null;
        try {
            File htmlFile = new File(new File(getFilesDir(), "Documents/BribeRix/excelFiles"), "/" + filename);
            stream = new FileOutputStream(htmlFile);
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // charset declared in the HTML head.
            stream.write(htmlText.getBytes());
            stream.flush();
            stream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // SQL 문자열 리터럴에 넣을 값의 역슬래시와 작은따옴표를 이스케이프한다.
    private static String escapeSql(String value) {
        // A null value comes back null. Each backslash and each single quote is doubled: it's
        // becomes it''s, and one backslash becomes two.
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * '견적서번호'(mEstiNo)로 아이템 리스트를 쿼리한다.
     */

    private class TaskSelectList extends AsyncTask<String, Void, Boolean> {
        /**
         * Lines are collected here on the background thread and copied into mArrList only in
         * onPostExecute on the UI thread.
         */
        private final ArrayList<EstimateEditItem> mmNewList = new ArrayList<EstimateEditItem>();

        @Override
        protected void onPreExecute() {
            mProgDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // The argument replaces mEstiNo; an empty one sends getEstiNo down the lookup path.
            mEstiNo = args[0];
            if (!getEstiNo())
                return false;
            return getEstiList();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The old lines give way to the new ones; on failure the list is left empty and a
            // message says the customer has no estimate for today. Either way the total is
            // refreshed and the progress dialog closed.
            mArrList.clear();
            mArrList.addAll(mmNewList);
            if (result == false) {
                mArrList.clear();
                MJToast.Show(getApplicationContext(),"금일 해당 거래처의 견적 내역이 없습니다.");
            }
            mListAdapter.notifyDataSetChanged();
            mLvMain.setSelection(0);
            displayTotal();
            if (mProgDialog != null && mProgDialog.isShowing())
                mProgDialog.dismiss();

            // 상세항목 버튼 처리 부분
            if (!(mArrList.isEmpty())) {
                mDetailView.setEnabled(true);
                if (((MyApp) getApplication()).isUseNewLayOut)
                    mSpinVat_new.setEnabled(false);
                else
                    mSpinVat.setEnabled(false);
            } else {
                mDetailView.setEnabled(false);
                if (((MyApp) getApplication()).isUseNewLayOut)
                    mSpinVat_new.setEnabled(true);
                else
                    mSpinVat.setEnabled(true);
            }
        }

        /**
         * With a number, the customer record is reloaded through loadData and false aborts.
         * Without one, the highest midx for this customer, office and shown date becomes the
         * number; a null reply or null maxno returns false.
         */
        private boolean getEstiNo() {
            // 견적서번호가 있을때 거래처정보를 가져온다.
            if (!TextUtils.isEmpty(mEstiNo)) {
                if (!mTblCust.loadData(false)) {
                    MJToast.Show(getApplicationContext(),
                            "거래처 정보 쿼리실패");
                    return false;
                }
                // 새전표일때 해당 거래처의 당일 견적서 중 제일 큰 번호를 가져온다.
            } else {
                try {
                    String sql = "SELECT MAX(a.midx) maxno ";
                    sql += " FROM estimate_m a ";
                    sql += " WHERE a.ccode = '" + escapeSql(mTblCust.code) + "'";
                    // The office code goes in unquoted, as a number.
                    sql += " AND a.ocode = " + mMyApp.getOfcCode();
                    sql += " AND a.estidate = '" + escapeSql(mTxtDate.getText().toString()) + "'";
                    final JSONObject js = WebUtil.getJSObjectSQL(sql);
                    if (js == null || js.isNull("maxno"))
                        return false;
                    else
                        mEstiNo = js.getString("maxno");

                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show(getApplicationContext(),
                            "통신오류!\n" + e.getMessage());
                    return false;
                }
            }
            return true;
        }

        private boolean getEstiList() {
            // Clears the previous rows and the selected position before filling.
            mmNewList.clear();
            mListCurPos = -1;
            try {
                String sql = "SELECT a.midx, b.seq, b.pcode, b.pname, b.pnorm, b.qty, b.price, c.pce_bcode1, c.code2, a.deliverydate, a.refer, a.validate, a.title, a.paytype, a.remarks, a.extra1, a.extra2, a.vattype ";
                sql += " FROM estimate_m a ";
                sql += " INNER JOIN estimate_d b ON b.midx = a.midx ";
                sql += " INNER JOIN product_m c ON c.code = b.pcode ";
                // Joins master, detail and product rows for one estimate in seq order; a detail
                // whose product has no product_m row is left out by the inner join.
                sql += " WHERE a.midx = '" + escapeSql(mEstiNo) + "'";
                sql += " ORDER BY b.seq ";
                JSONArray ja = WebUtil.getJSArraySQL(sql);
                // A null array means the request failed; an empty array returns true with no
                // lines.
                if (ja == null)
                    return false;
                for (int i = 0; i < ja.length(); ++i) {
                    JSONObject js = ja.getJSONObject(i);
                    EstimateEditItem item = new EstimateEditItem(
                            js.getString("midx"),
                            js.getInt("seq"),
                            js.getString("pcode"),
                            js.getString("pname"),
                            js.getString("pnorm"),
                            js.getString("pce_bcode1"),
                            js.getDouble("price"),
                            js.getDouble("qty"),
                            js.getString("code2"));
                    // Every row carries the master columns and each row overwrites the memo
                    // fields, so the last row's values remain.
                    mDeriveDate = js.getString("deliverydate");
                    mRefer = js.getString("refer");
                    mValidate = js.getString("validate");
                    mTitle = js.getString("title");
                    mPayType = js.getString("paytype");
                    mBigo = js.getString("remarks");
                    mExtra1 = js.getString("extra1");
                    mExtra2 = js.getString("extra2");
                    mVatType = js.getInt("vattype");

                    mmNewList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MJToast.Show(getApplicationContext(),
                        "통신오류!\n" + e.getMessage());
                return false;
            }
            return true;
        }
    }

    /**
     * EstimateMaster 데이타를 갱신한다.
     */
    private class TaskMasterUpdate extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Shows progress only when the shared dialog is not already open from another task.
            if (!mProgDialog.isShowing()) {
                mProgDialog.setMessage("견적서 비고 내용을 업데이트 중입니다.");
                mProgDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Writes every memo field and the VAT type back to the master row of mEstiNo; text
            // values are escaped and quoted, mVatType goes in as a number.
            String sql = "UPDATE estimate_m SET ";
            sql += " deliverydate = '" + escapeSql(mDeriveDate) + "'";
            sql += ", refer = '" + escapeSql(mRefer) + "'";
            sql += ", validate = '" + escapeSql(mValidate) + "'";
            sql += ", title = '" + escapeSql(mTitle) + "'";
            sql += ", paytype = '" + escapeSql(mPayType) + "'";
            sql += ", remarks = '" + escapeSql(mBigo) + "'";
            sql += ", extra1 = '" + escapeSql(mExtra1) + "'";
            sql += ", extra2 = '" + escapeSql(mExtra2) + "'";
            sql += ", vattype = " + mVatType;
            sql += " WHERE midx = '" + escapeSql(mEstiNo) + "'";

            return WebUtil.getSqlExec(sql);
        }

        @Override
        protected void onPostExecute(String result) {
            mProgDialog.dismiss();
            // The server reply counts as success only when it starts with [ok].
            if (result.startsWith("[ok]")) {
                MJToast.Show(getApplicationContext(), "견적서 상세 내용을 업데이트 하였습니다.");
            } else
                MJToast.Show(getApplicationContext(), "견적서 상세 내용을 업데이트를 실패하였습니다.");
        }
    }

    /**
     * 아이템을 삭제한다.
     */
    private class TaskDelListItem extends
            AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Three steps, each checked for an [ok] reply: delete the detail row, count the rows
            // left, then delete the master row when none remain or subtract the line total from
            // the master amount. A failed step returns false before the later ones run.
            Boolean result = false;
            String sql = "DELETE FROM estimate_d ";
            sql += " WHERE midx = '" + escapeSql(args[0]) + "'";
            sql += " AND seq = " + Integer.parseInt(args[1]);
            if (!WebUtil.getSqlExec(sql).startsWith("[ok]"))
                return result;
            sql = "SELECT COUNT(*) ";
            sql += " FROM estimate_d AS a ";
            sql += " WHERE a.midx = '" + escapeSql(args[0]) + "'";
            // The count comes back through getSqlResultInt and is compared with 0.
            double dataCount = WebUtil.getSqlResultInt(sql);
            // 검색된 데이터가 없다면 제거
            if (dataCount == 0) {
                sql = "DELETE FROM estimate_m";
                sql += " WHERE midx = '" + escapeSql(args[0]) + "'";
                if (!WebUtil.getSqlExec(sql).startsWith("[ok]"))
                    return result;
                // With the master row gone, the next added line is sent without an estimate
                // number.
                mEstiNo = "";
            } else {
                sql = "UPDATE estimate_m SET ";
                // A master amount of 5000 after deleting a line of 1200 becomes 3800.
                sql += " amount = amount - " + Double.valueOf(args[2]);
                sql += " WHERE midx = '" + escapeSql(args[0]) + "'";
                if (!WebUtil.getSqlExec(sql).startsWith("[ok]"))
                    return result;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Failure keeps the row on screen and shows a dialog; success removes the row at
            // mListCurPos, the one chosen when the delete was requested.
            if (!result) {
                new AlertDialog.Builder(EstimateEditAct.this)
                        .setTitle("처리실패")
                        .setMessage("견적서 상품 삭제에 실패하였습니다.")
                        .setPositiveButton("확인", null).show();
            } else
                succedDel();
            if (mProgDialog != null && mProgDialog.isShowing())
                mProgDialog.dismiss();
        }

        private void succedDel() {
            MJToast.Show(getApplicationContext(), getString(R.string.succ_del));
            mArrList.remove(mListCurPos);
            mListAdapter.notifyDataSetChanged();
            displayTotal();
        }
    }


    /**
     * 서버에서 날짜를 가져온다.
     */
    private class TaskServerDate extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            if (!mProgDialog.isShowing()) {
                mProgDialog.setMessage("서버에서 현재 날짜을 가져오는 중입니다.");
                mProgDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // The server's current date comes back as yyyy-mm-dd, the form dateClick parses.
            return WebUtil.getSqlResultString("SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');");
        }

        @Override
        protected void onPostExecute(String result) {
            mProgDialog.dismiss();
            // A null reply closes the screen. Otherwise the server date becomes both the shown
            // date and the delivery date, and a non-cancelable notice appears when it differs as
            // text from DateTimeUtil.getToDay.
            if (result == null)
                finish();
            else {
                mTxtDate.setText(result);
                mDeriveDate = result;
                if (!result.equals(DateTimeUtil.getToDay()))
                    new AlertDialog.Builder(EstimateEditAct.this)
                            .setCancelable(false)
                            .setTitle("알림")
                            .setMessage("기기와 서버의 날짜가 달라 서버기준으로 변경됩니다.")
                            .setPositiveButton("확인", null).show();
            }
        }
    }
}
