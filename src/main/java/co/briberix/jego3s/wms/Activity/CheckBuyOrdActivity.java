/*
 * Runs one purchase order's detail lines through an inspection pass ("check") or a later loading
 * pass ("load"), counting scanned barcodes and writing the results to the server through WebUtil
 * SQL calls. onCreate reads the order header and mode from the intent, builds the views, and
 * starts GetCustomerInfo, which always chains into GetBuy_M_Data to fill mListordDetail, the list
 * the adapter displays. Scans reach ReadBarCodeData through a broadcast receiver or a device
 * scanner helper. When a line's counted total equals its ordered quantity, UpdateOrderState
 * persists it, and after the last line reaches the required state the screen finishes. New
 * products go through ProdFindAct, then OrdEditProdAct, then SaveTask, which appends the saved
 * line; mIsUpdate records any change and is returned to the caller on exit.
 */
package co.briberix.jego3s.wms.Activity;

import android.app.Activity;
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.OrdEditProdAct;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.ProdFindAct;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblOrdD;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.wms.Adapter.CheckBuyOrdAdapter;
import co.briberix.jego3s.wms.Data.Pallet;
import co.briberix.jego3s.wms.Data.WMS_Buy_ord_d;
import co.briberix.jego3s.wms.Data.WMS_Buy_ord_m;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckBuyOrdActivity extends Jego3SAppCompatActivity {

    /**
     * Default preferences holding the scanner kind, the saved scan-mode radio position, the
     * product search type index and the product search options read in StartProdAct.
     */
    private SharedPreferences mSharePref;
    private ImageView mBluetoothStatus;

    /**
     * Order header taken from the "BuyOrd_M" intent extra; its midx keys every detail query and
     * update, so it must be present when the screen opens.
     */
    private WMS_Buy_ord_m BuyOrd_M;
    /**
     * Backing list shared by reference with mAdapter: GetBuy_M_Data clears and refills it,
     * SaveTask appends to it, and scanning mutates its items in place, so each change must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<WMS_Buy_ord_d> mListordDetail = new ArrayList<>();
    /**
     * Collects the lines that SaveTask added during this screen's life; InitSetting empties it at
     * start.
     */
    private ArrayList<WMS_Buy_ord_d> mListordDetailNew = new ArrayList<>();

    private TextView TextViewDealNumber; //거래번호
    private TextView TextViewCustomer; //거래처명
    private TextView TextViewOrdDate; //주문일자
    private TextView TextViewDeliverydate; //납기일자
    private Button ButtonDeliverydate; //납기일자선택버튼
    private ListView ListViewMain; //주문상세Listview
    private TextView TextViewBarcode; //바코드 입력
    private Button ButtonCheck; //검수완료 버튼

    private EditText EditTextSearchProdType;
    private EditText EditTextProdName;
    private LinearLayout LinearLayoutProdParent;

    private Button ButtonAddPallet;
    private RelativeLayout RelativeLayoutRadioParent;

    private RadioButton RadioButtonQnt;
    private RadioButton RadioButtonStoreHouse;
    private RadioButton RadioButtonRack;

    private ProgressDialog loadDialog;

    private CheckBuyOrdAdapter mAdapter;

    /**
     * Scanner type read from the "scaner_kind" preference (default "none"); it decides in onResume
     * and onPause whether a device helper or the broadcast receiver delivers barcodes.
     */
    private String mScannerKind = "";
    private Toolbar mTopToolbar;

    /**
     * Storehouse passed to product search when "sale_show_first_stock_ordbook" is set; stays 1
     * until GetOfficeStoreCode delivers the office's first storehouse.
     */
    private int mOfficeScode = 1;

    private MyApp myapp;

    /**
     * Position within mSelectedProds: -1 for a single-product result, 0 when a multi-select result
     * starts with its first product.
     */
    private int mMultiIndex = -1;
    private final int ACT_FIND_PROD = 0;
    private final int ACT_PROD_ADD = 1;
    private Parcelable[] mSelectedProds;
    /**
     * Customer of the order, null until GetCustomerInfo finishes; FindProd refuses to open product
     * search while it is null, and UpdateOrderState reads its code and tax mode.
     */
    private TblCust mTblCust;

    /**
     * Set to true once an administrator confirms entry past the credit limit and passed on to
     * OrdEditProdAct; nothing in this class sets it back to false.
     */
    private boolean m_bPassLimitbaln = false; // 한도 체크여부

    /**
     * Screen mode from the "type" extra: "check" for inspection, "load" for loading; the views
     * treat anything other than "check" as loading, while UpdateOrderState writes nothing for an
     * unknown value.
     */
    private String ActivityType = "check";

    /**
     * Becomes true on any scan save, manual finish or product addition and is returned as
     * "isUpdate" by onBackPressed.
     */
    private boolean mIsUpdate = false; //변경 여부

    private Pallet mPallet = null; //현재 팔레트 정보

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkbuyordactivitylayout);

        myapp = (MyApp) getApplication();

        // InitSetting must run before InitView, because InitView reads ActivityType for the title,
        // the radio group and the adapter.
        InitSetting();
        InitView();

        // execute() uses AsyncTask's serial executor, so this storehouse lookup and
        // GetCustomerInfo run one after the other in the background; mOfficeScode keeps its
        // default 1 until this one completes.
        try {
            new GetOfficeStoreCode().execute();
        } catch (Exception e) {
        }

        // Puts the current date on the delivery button so callDatePicker has parsable text;
        // GetBuy_M_Data later replaces it with the header's delivery date.
        UpdateUI();
        // Detail lines load only after the customer query returns, because GetCustomerInfo starts
        // GetBuy_M_Data from its onPostExecute, whether or not a customer was found.
        new GetCustomerInfo().execute();
    }

    private void InitSetting() {
        Intent intent = getIntent();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);

        BuyOrd_M = intent.getParcelableExtra("BuyOrd_M");

        //바코드 스캐너 종류 선별
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // A missing or empty "type" extra falls back to inspection mode.
        ActivityType = intent.getStringExtra("type");
        if (TextUtils.isEmpty(ActivityType))
            ActivityType = "check";

        mListordDetailNew.clear();
    }

    private void InitView() {

        mBluetoothStatus = findViewById(R.id.bluetooth_status);

        mTopToolbar = findViewById(R.id.toolbar);

        Drawable imgDrawable = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
        mTopToolbar.setOverflowIcon(imgDrawable);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);

        // Inspection and loading share this layout; only the toolbar title tells them apart.
        if (ActivityType.equals("check")) {
            mTopToolbar.setTitle(" - 발주검수");
        } else {
            mTopToolbar.setTitle(" - 발주적재");
        }

        TextViewDealNumber = findViewById(R.id.TextViewDealNumber);
        TextViewCustomer = findViewById(R.id.TextViewCustomer);
        TextViewOrdDate = findViewById(R.id.TextViewOrdDate);
        TextViewDeliverydate = findViewById(R.id.TextViewDeliverydate);
        ButtonDeliverydate = findViewById(R.id.ButtonDeliverydate);
        ListViewMain = findViewById(R.id.ListViewMain);
        TextViewBarcode = findViewById(R.id.TextViewBarcode);
        ButtonCheck = findViewById(R.id.ButtonCheck);

        EditTextSearchProdType = findViewById(R.id.spin_find_type_new);
        EditTextProdName = findViewById(R.id.txt_prod_name);
        LinearLayoutProdParent = findViewById(R.id.layout_find_prod);

        ButtonAddPallet = findViewById(R.id.ButtonAddPallet);

        RelativeLayoutRadioParent = findViewById(R.id.RelativeLayoutRadioParent);
        RadioButtonQnt = findViewById(R.id.RadioButtonQnt);
        RadioButtonStoreHouse = findViewById(R.id.RadioButtonStoreHouse);
        RadioButtonRack = findViewById(R.id.RadioButtonRack);

        // The scan-mode radio group (quantity, storehouse, rack) is shown only outside inspection
        // mode; inspection keeps whatever radio position InitView restores.
        if (ActivityType.equals("check")) {
            RelativeLayoutRadioParent.setVisibility(View.GONE);
        } else {
            RelativeLayoutRadioParent.setVisibility(View.VISIBLE);
        }

        RadioButtonQnt.setOnClickListener(RadioClick);
        RadioButtonStoreHouse.setOnClickListener(RadioClick);
        RadioButtonRack.setOnClickListener(RadioClick);

        // The adapter receives the same list object, so the activity changes the data and the
        // adapter only has to be notified; ActivityType lets it render each mode.
        mAdapter = new CheckBuyOrdAdapter(CheckBuyOrdActivity.this, myapp, mListordDetail, ActivityType);
        ListViewMain.setAdapter(mAdapter);

        //발주적재인 경우 제품추가가 금지
        if (ActivityType.equals("load"))
            LinearLayoutProdParent.setVisibility(View.GONE);
        else
            LinearLayoutProdParent.setVisibility(View.VISIBLE);

        ButtonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Both the keyboard action and a tap on the field's right drawable start FindProd with the
        // typed text.
        EditTextProdName.setOnEditorActionListener(mEditorActionListener);
        EditTextProdName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextProdName) {
            @Override
            public boolean onDrawableClick() {
                FindProd();
                return true;
            }
        });

        // Restores the last chosen search type from "saleedit_prodtype_index" (default 0, the
        // first entry of find_type_prod).
        ViewUtil.setEditTextStringByIndex(myapp, EditTextSearchProdType, getResources().getStringArray(R.array.find_type_prod)
                , mSharePref.getInt("saleedit_prodtype_index", 0));
        EditTextSearchProdType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(CheckBuyOrdActivity.this, R.style.Theme_Holo_Dialog_Alert);
                alert.setTitle(R.string.prompt_find_type)
                        .setSingleChoiceItems(R.array.find_type_prod, ViewUtil.getEditTextCodeIndex(myapp, EditTextSearchProdType, getResources().getStringArray(R.array.find_type_prod))
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Takes the label at the checked position, shows it in the
                                        // field and stores its index within find_type_prod, so the
                                        // next InitView restores the same choice.
                                        ListView lw = ((AlertDialog) dialog).getListView();
                                        Object _obj = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                                        EditTextSearchProdType.setText(_obj.toString());
                                        SharedPreferences.Editor _editor = mSharePref.edit();
                                        _editor.putInt("saleedit_prodtype_index", Arrays.asList(getResources().getStringArray(R.array.find_type_prod)).indexOf(_obj.toString()));
                                        _editor.commit();

                                        dialog.dismiss();
                                    }
                                });

                AlertDialog alertdlg = alert.create();
                alertdlg.show();
            }
        });

        ButtonDeliverydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDatePicker();
            }
        });

        // Opens the pallet input screen with the customer, bizMode 0 and the office code; it is
        // started without a result request, so nothing comes back to this activity.
        ButtonAddPallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckBuyOrdActivity.this, InputPalletDialogActivity.class);

                intent.putExtra("mTblCust", mTblCust);
                intent.putExtra("bizMode", 0);          // 주문
                intent.putExtra("ocode", myapp.getOfcCode());
                startActivity(intent);
            }
        });

        // Restores the scan mode saved by RadioClick: 1 quantity (the default), 2 storehouse, 3
        // rack; any other stored value leaves all three unchecked, and ReadBarCodeData then
        // changes nothing.
        int radioIndex = mSharePref.getInt("wmsBuyOrdActRadioPosition", 1);
        switch (radioIndex) {
            case 1:
                RadioButtonQnt.setChecked(true);
                break;
            case 2:
                RadioButtonStoreHouse.setChecked(true);
                break;
            case 3:
                RadioButtonRack.setChecked(true);
                break;
        }

    }

    private void UpdateUI() {
        // Pallet entry is hidden in loading mode; in other modes the button stays visible.
        if (ActivityType.equals("load"))
            ButtonAddPallet.setVisibility(View.GONE);

        ButtonDeliverydate.setText(DateTimeUtil.getNowDateTimeShort());

    }

    //region DatePicker
    private void callDatePicker() {
        // Parsing assumes the button text starts with a yyyy-MM-dd date, as written by onDateSet
        // and expected from the header and DateTimeUtil; any other shape makes substring or
        // parseInt throw.
        String date = ButtonDeliverydate.getText().toString();
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));
        // DatePickerDialog counts months from 0, so the digits 03 become month index 2.
        month = month - 1; // 1 ~ 12 month -> 0 ~ 11 month */
        DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, year, month, day);
        dialog.show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Converts the picker's 0-based month back with +1 and zero-pads, so index 2 on day 5
            // becomes "-03-05" after the year.
            String tmpTxt = String.format("%04d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth);
            ButtonDeliverydate.setText(tmpTxt);
            // UpdateDeliveryDate reads the button text, so setText has to come first; the
            // thread-pool executor lets the update run without queuing behind serial AsyncTasks.
            new UpdateDeliveryDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };
    //endregion

    //스캐너 바코드 수신
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        // Receives barcodes from the generic scanner broadcast registered in onResume; only
        // SCANNER_BARCODE_READ messages carry data into ReadBarCodeData.
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgWhat = intent.getIntExtra("msgwhat", 0);
            switch (msgWhat) {
                case MyApp.SCANNER_STATE_CHANGE:
                    intent.getIntExtra("msgarg1", 0);
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    ReadBarCodeData(intent.getStringExtra("msgdata"));
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // 스캐너 설정
        if (mScannerKind.equals("XPDA")) {
            // Device scanner helpers are wired only when the device name also contains the scanner
            // kind, ignoring case; they get this activity and a name through static fields instead
            // of a broadcast.
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                MyApp.mXPDAScanner.InitObject();
                XPDAScannerProcess.mCheckBuyOrdActivity = this;
                XPDAScannerProcess.mActivityName = "mCheckBuyOrdActivity";
            }
        } else if (mScannerKind.equals("PM90")) {
            if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                PM90ScannerUtill.InitObject();
                PM90ScannerUtill.mCheckBuyOrdActivity = this;
                PM90ScannerUtill.mActivityName = "mCheckBuyOrdActivity";
            }
        } else {
            // Every scanner kind other than XPDA and PM90, including the "none" default, uses the
            // broadcast receiver for this action.
            IntentFilter filter = new IntentFilter();
            filter.addAction("kr.co.mijinsoft.jego1.scanner");
            registerReceiver(mScannerReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistration uses the same kind test as onResume, so the receiver is removed only for
        // kinds that registered it; a device-name mismatch registers nothing and unregisters
        // nothing.
        if (!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM90")) unregisterReceiver(mScannerReceiver);
    }

    /**
     * Stores the chosen scan mode as 1, 2 or 3 under "wmsBuyOrdActRadioPosition", which InitView
     * reads back on the next start.
     */
    View.OnClickListener RadioClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SharedPreferences.Editor editor = mSharePref.edit();

            switch (v.getId()) {

                case R.id.RadioButtonQnt:

                    editor.putInt("wmsBuyOrdActRadioPosition", 1);
                    editor.commit();

                    break;

                case R.id.RadioButtonStoreHouse:

                    editor.putInt("wmsBuyOrdActRadioPosition", 2);
                    editor.commit();
                    break;

                case R.id.RadioButtonRack:
                    editor.putInt("wmsBuyOrdActRadioPosition", 3);
                    editor.commit();
                    break;
            }
        }
    };

    //바코드 읽은 정보 처리
    public void ReadBarCodeData(String data) {

        // Null or empty scans are ignored, and only quantity mode changes any data.
        if (!TextUtils.isEmpty(data)) {

            if (RadioButtonQnt.isChecked()) {
                //수량체크
                if (mListordDetail != null) {

                    // Every line in state 0 or 1 whose piece barcodes match gets one more piece
                    // and whose box barcodes match gets one more box; a barcode shared by several
                    // lines updates all of them in the same scan.
                    WMS_Buy_ord_d newData = null;
                    for (WMS_Buy_ord_d tmp : mListordDetail) {
                        if (tmp.check_state == 0) {
                            //0: 미검수 1: 검수중 2: 검수완료
                            if (tmp.pce_bcode1.equals(data) || tmp.pce_bcode2.equals(data) || tmp.pce_bcode3.equals(data)) {
                                //낱개
                                tmp.countqty += 1d;
                            } else if (tmp.box_bcode1.equals(data) || tmp.box_bcode2.equals(data) || tmp.box_bcode3.equals(data)) {
                                //박스
                                tmp.check_boxqty += 1d;
                            }

                            // Completion test in units: 2 boxes of pack_qty 12 plus 2 pieces give
                            // 24 + 2 = 26, which completes a line with qty 26. The test runs even
                            // when the scan did not match this line, so a line with qty 0 and no
                            // counts advances on any scan.
                            if (tmp.qty == (tmp.check_boxqty * tmp.pack_qty) + tmp.countqty) {
                                tmp.check_state = 1;
                                newData = tmp;
                            }

                        } else if (tmp.check_state == 1) {
                            // State 1 lines keep counting toward state 2; in loading mode both
                            // counts start at zero after loading, so a checked line is recounted
                            // from zero up to qty.
                            if (tmp.pce_bcode1.equals(data) || tmp.pce_bcode2.equals(data) || tmp.pce_bcode3.equals(data)) {
                                //낱개
                                tmp.countqty += 1d;
                            } else if (tmp.box_bcode1.equals(data) || tmp.box_bcode2.equals(data) || tmp.box_bcode3.equals(data)) {
                                //박스
                                tmp.check_boxqty += 1d;
                            }

                            if (tmp.qty == (tmp.check_boxqty * tmp.pack_qty) + tmp.countqty) {
                                tmp.check_state = 2;
                                newData = tmp;
                            }
                        }
                    }

                    // Only the last line whose state changed during this scan is saved, even when
                    // one barcode advanced several lines.
                    if (newData != null) {
                        mIsUpdate = true;
                        new UpdateOrderState().execute(newData);
                    }
                }

                mAdapter.notifyDataSetChanged();
            } else if (RadioButtonStoreHouse.isChecked()) {

            } else if (RadioButtonRack.isChecked()) {

            }
        }
    }

    /**
     * Manual advance of one line by list position: state 0 goes to 1, 1 goes to 2, and a line
     * already in state 2 keeps its state but is saved again with its current counts.
     */
    public void FinishCheckItem(int index) {

        mIsUpdate = true;

        //0: 미검수 1: 검수중 2: 검수완료
        if (mListordDetail.get(index).check_state == 0) {
            mListordDetail.get(index).check_state = 1;
        } else if (mListordDetail.get(index).check_state == 1) {
            mListordDetail.get(index).check_state = 2;
        }

        new UpdateOrderState().execute(mListordDetail.get(index));
        mAdapter.notifyDataSetChanged();
    }

    //검수취소
    public void CancelCheck(int index) {
        // Resets the state and all three counts on the UI thread, then CancelChecked deletes the
        // server-side check record for the same position.
        mListordDetail.get(index).check_state = 0;
        mListordDetail.get(index).checkqty = 0;
        mListordDetail.get(index).check_boxqty = 0;
        mListordDetail.get(index).countqty = 0;

        new CancelChecked().execute(index);
        mAdapter.notifyDataSetChanged();
    }

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action other than IME_NULL (0) on the product name field starts a search;
            // returning false leaves the default keyboard handling in place.
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.txt_prod_name:
                        FindProd();
                        break;

                }
            }

            return false;
        }
    };

    //상품추가
    private void FindProd() {
        // Adding products requires the "SaleOrderSaveUC_BUY" ACL flag; startActOnAdd checks the
        // same flag again before opening the edit screen.
        boolean IsAclAuth = myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1);
        if (!IsAclAuth) {
            ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
            return;
        }

        if (mTblCust == null) {
            ViewUtil.msgBox(this, "거래처 정보를 불러오지 못했습니다.");
            return;
        }

        // 한도 초과 체크여부
        double baln = mTblCust.getBaln(0);
        // Limit check applies only when salestop is not 2 and a limit is set: with limitbaln 1000
        // and balance 1200 the limit counts as exceeded, while limitbaln 0 skips the check
        // entirely.
        if (mTblCust.salestop != 2
                && mTblCust.limitbaln != 0
                && baln > mTblCust.limitbaln) {
            // 한도 초과
            if (myapp.isAdminOrOfficeAdmin()) {
                // Administrators may confirm and go on, which sets m_bPassLimitbaln for the edit
                // screen; other users only see a message and cannot add products.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("한도초과");
                alert.setMessage(mTblCust.compname + "의 한도("
                        + mTblCust.limitbaln + ")가 초과되었습니다. "
                        + "그래도, 처리하시겠습니까?\n"
                        + "(관리자만 처리가능)");
                alert.setNegativeButton("아니오",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // 아니오
                            }
                        });
                alert.setPositiveButton("예",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // 예
                                m_bPassLimitbaln = true;
                                StartProdAct();
                            }
                        });
                alert.show();
            } else {
                ViewUtil.msgBox(this, mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되어 더 이상 자료를 입력할 수 없습니다.");
            }
        } else {
            StartProdAct();
        }
    }

    //발주상품 추가 액티비티 실행
    private void StartProdAct() {
        // Product search in purchase mode (bizmode 0) for this customer; the typed text is passed
        // only when the name field has no tag.
        Intent intent = new Intent(this, ProdFindAct.class);

        intent.putExtra("bizmode", 0);
        if (mTblCust != null)
            intent.putExtra("ccode", mTblCust.code);
        intent.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));

        if (EditTextProdName.getTag() == null)
            intent.putExtra("input_str", EditTextProdName.getText().toString());

        // Passes the search type as its index in find_type_prod, the same list the type dialog
        // uses.
        intent.putExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, EditTextSearchProdType, getResources().getStringArray(R.array.find_type_prod)));
        intent.putExtra("get_fulldata", true);

        intent.putExtra("showstock", mSharePref.getBoolean("sale_show_stock", false));
        intent.putExtra("searchProdColor", "1");

        // Uses the office's first visible storehouse when the preference is set, otherwise the
        // employee's storehouse.
        if (mSharePref.getBoolean("sale_show_first_stock_ordbook", false)) {
            //사무실 첫번째 창고 사용
            intent.putExtra("sthouse", mOfficeScode);
        } else {
            intent.putExtra("sthouse", Integer.valueOf(myapp.getEmpStoHouse()));
        }

        // REORDER_TO_FRONT brings an existing search screen forward instead of creating another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, ACT_FIND_PROD);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACT_FIND_PROD:
                if (resultCode == RESULT_OK) {
                    // For a multi-select result the whole array is kept and editing starts with
                    // its first product, flagged for autosave; a single result clears the array
                    // and the index.
                    if (data.getBooleanExtra("multi_selected", false)) {
                        mSelectedProds = data.getExtras().getParcelableArray("tblprod_multi");
                        mMultiIndex = 0;
                        startActOnAdd((TblProd) mSelectedProds[mMultiIndex], data.getIntExtra("barcodetype", 0), true);
                    } else {
                        mSelectedProds = null;
                        mMultiIndex = -1;
                        startActOnAdd((TblProd) data.getExtras().getParcelable("tblprod"), data.getIntExtra("barcodetype", 0), false);
                    }
                }

                break;

            case ACT_PROD_ADD:
                if (resultCode == RESULT_OK) {
                    // The edit screen returns the order line and the product; the line supplies
                    // quantities and amounts, the product supplies the barcodes that scanning
                    // matches later.
                    TblOrdD result_tblordd = data.getExtras().getParcelable("tblordd");
                    TblProd tblprod = data.getExtras().getParcelable("tblprod");
                    if (result_tblordd != null) {

                        WMS_Buy_ord_d newBuy_Ord_D = new WMS_Buy_ord_d();

                        newBuy_Ord_D.midx = this.BuyOrd_M.midx;
                        // Sequence and display number follow the last loaded line, so at least one
                        // line must be in the list (get(-1) throws on an empty list); SaveTask
                        // later replaces seq with the value the server assigns.
                        newBuy_Ord_D.seq = mListordDetail.get(mListordDetail.size() - 1).seq + 1;

                        newBuy_Ord_D.pcode = result_tblordd.pcode;
                        newBuy_Ord_D.pname = result_tblordd.pname;
                        newBuy_Ord_D.pnorm = result_tblordd.pnorm;
                        newBuy_Ord_D.qty = result_tblordd.qnt;

                        newBuy_Ord_D.box_qty = result_tblordd.box_qty;
                        newBuy_Ord_D.pce_qty = result_tblordd.pce_qty;

                        newBuy_Ord_D.checkqty = 0;
                        // A new line starts unchecked with no counts, so it must be scanned like
                        // the loaded lines.
                        newBuy_Ord_D.check_state = 0; //신규등록

                        newBuy_Ord_D.number = mListordDetail.get(mListordDetail.size() - 1).number + 1;
                        newBuy_Ord_D.price = result_tblordd.price;

                        newBuy_Ord_D.sup_amt = result_tblordd.sup_amt;
                        newBuy_Ord_D.vat = result_tblordd.vat;
                        newBuy_Ord_D.dc = result_tblordd.dc;
                        newBuy_Ord_D.tot_amt = result_tblordd.tot_amt;

                        newBuy_Ord_D.tax_type = result_tblordd.tax_type;

                        newBuy_Ord_D.box_qty = result_tblordd.box_qty;
                        newBuy_Ord_D.pce_qty = result_tblordd.pce_qty;

                        // Product barcodes 1 to 3 count as pieces and 4 to 6 as boxes, the same
                        // split ReadBarCodeData uses.
                        newBuy_Ord_D.pce_bcode1 = tblprod.bcode; //낱개
                        newBuy_Ord_D.pce_bcode2 = tblprod.bcode2; //낱개
                        newBuy_Ord_D.pce_bcode3 = tblprod.bcode3; //낱개

                        newBuy_Ord_D.box_bcode1 = tblprod.bcode4; //박스
                        newBuy_Ord_D.box_bcode2 = tblprod.bcode5;  //박스
                        newBuy_Ord_D.box_bcode3 = tblprod.bcode6; //박스

                        // The line joins mListordDetail only after the server insert succeeds in
                        // SaveTask.
                        new SaveTask().execute(newBuy_Ord_D);
                    }
                }

                break;
        }
    }

    private void startActOnAdd(TblProd tblprod, int bcodetype, boolean isMultiSelected) {
        boolean IsAclAuth = myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1);
        if (!IsAclAuth) {
            ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
            return;
        }

        //기존중복선택여부
        Boolean is_same_existed = false;

        //전표내상품추가(제품저장)액티비티 실행
        Intent intent = new Intent(this, OrdEditProdAct.class);

        // Opens the order-line editor in add mode ('A', passed as a char extra) for a purchase
        // order, with the header's dates, the customer and the chosen product.
        intent.putExtra("bizmode", 0);		//발주
        intent.putExtra("saveMode", 'A'); 	//ADD
        intent.putExtra("is_same_existed", is_same_existed);

        if (is_same_existed) {
            intent.putExtra("existed_seq", 0);
            intent.putExtra("existed_qnt", 0d);
            intent.putExtra("existed_box", 0d);
            intent.putExtra("existed_pice", 0d);
            intent.putExtra("existed_amt", 0d);
            intent.putExtra("existed_tax", 0d);
            intent.putExtra("existed_dc", 0d);
            intent.putExtra("existed_total", 0d);
            intent.putExtra("existed_bigo", (String) null);
        }

        intent.putExtra("orddate", BuyOrd_M.orddate);
        intent.putExtra("deldate", BuyOrd_M.deliverydate);

        intent.putExtra("tblcust", mTblCust);
        intent.putExtra("tblprod", tblprod);
        intent.putExtra("barcodetype", bcodetype);

        // Multi-selected products are flagged for autosave in the editor.
        intent.putExtra("is_autosave", isMultiSelected);

        // The order number passed is the header midx, which SaveTask also uses as the insert
        // target.
        intent.putExtra("ordno", BuyOrd_M.midx);

        intent.putExtra("m_bPassLimitbaln", m_bPassLimitbaln);

        intent.putExtra("Extra", true);

        startActivityForResult(intent, ACT_PROD_ADD);
        // The search text is cleared right after launch, so the next search starts empty.
        EditTextProdName.setText("");
    }

    //뒤로가기 버튼을 눌렀을 때
    @Override
    public void onBackPressed() {

        // Always returns RESULT_OK; the caller learns from "isUpdate" whether anything was saved
        // here.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isUpdate", mIsUpdate);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Loads the order's customer by header ccode into mTblCust, then starts the detail query in
     * every case.
     */
    public class GetCustomerInfo extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            String sql = "SELECT * FROM customers WHERE code = " + BuyOrd_M.ccode;
            JSONArray result = WebUtil.getJSArraySQL(sql);
            return result;
        }

        @Override
        protected void onPostExecute(JSONArray array) {
            super.onPostExecute(array);
            // mTblCust is created before parsing, so an empty result or a missing column leaves it
            // non-null but only partly filled, and FindProd then no longer blocks on it.
            if (array != null) {
                try {
                    mTblCust = new TblCust();
                    mTblCust.code = array.getJSONObject(0).getString("code");
                    mTblCust.compname = array.getJSONObject(0).getString("comp_name");
                    mTblCust.compalias = array.getJSONObject(0).getString("comp_alias");
                    mTblCust.salestop = array.getJSONObject(0).getInt("tradestop_yn");
                    mTblCust.limitbaln = array.getJSONObject(0).getDouble("limit_amt");
                    // vattype is optional and becomes 0 when absent; UpdateOrderState compares
                    // this value with 3 for its tax mapping.
                    mTblCust.taxmode = array.getJSONObject(0).optInt("vattype");
                    mTblCust.curn_baln_sale = array.getJSONObject(0).getDouble("bef_recvbl");
                    mTblCust.curn_baln_buy = array.getJSONObject(0).getDouble("bef_arrear");

                } catch (Exception e) {
                }
            }

            new GetBuy_M_Data().execute();
        }
    }

    public class GetBuy_M_Data extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable progress dialog blocks the screen until the detail query returns.
            loadDialog = new ProgressDialog(CheckBuyOrdActivity.this);
            loadDialog.setCancelable(false);
            loadDialog.setTitle("조회중");
            loadDialog.setMessage("발주 정보를 조회 중 입니다.");
            loadDialog.show();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            String sql = "";

            // Each detail row is joined with its product for barcodes and pack size and, through
            // left joins, with its check record, its stock link row and the linked buy row; rows
            // without them get state 0, no pallet, storehouse 1 and rack 0. countqty is always 0,
            // so piece counts start at zero on every load.
            sql = "SELECT s.*, IFNULL(ck.qty, 0) AS check_qty, IFNULL(ck.box_qty, 0) as check_boxqty, IFNULL(ck.check_state, 0) AS check_state, IFNULL(ck.pallet_code, 0) AS pallet_code, IFNULL(ck.pallet_num, '') AS pallet_num, IFNULL(ck.midx, 0) as check_midx";
            sql += ",p.pce_bcode1, p.pce_bcode2, p.pce_bcode3";
            sql += ",p.box_bcode1, p.box_bcode2, p.box_bcode3";
            sql += ",p.code AS pcode, p.set_yn";
            sql += ", 0 AS countqty, p.packqty AS packqty";
            sql += ", IFNULL(sd.midx, 0) as sd_midx";
            sql += ", IFNULL(sd.seq, 0) as sd_seq";
            sql += ", IFNULL(sd.subseq, 0) as sd_subseq";
            sql += ", IFNULL(sd.dest_midx, 0) as sd_dest_midx";
            sql += ", IFNULL(sd.dest_seq, 0) as sd_dest_seq";
            sql += ", IFNULL(bd.scode, 1) AS scode, IFNULL(bd.rcode, 0) AS rcode";
            sql += " FROM buy_ord_d AS s";
            sql += " INNER JOIN product_m AS p ON s.pcode = p.code";
            sql += " LEFT JOIN buy_ord_check AS ck ON s.check_code = ck.midx";
            // A line with several buy_ord_sd rows matches once per row, so it appears more than
            // once in the result.
            sql += " LEFT JOIN buy_ord_sd AS sd ON s.midx = sd.midx AND sd.seq = s.seq";
            sql += " LEFT JOIN buy_d AS bd ON sd.dest_midx = bd.midx AND sd.dest_seq = bd.seq";
            sql += " WHERE s.midx = " + BuyOrd_M.midx;

            JSONArray result = WebUtil.getJSArraySQL(sql);

            return result;
        }

        @Override
        protected void onPostExecute(JSONArray _array) {
            super.onPostExecute(_array);

            if (loadDialog != null)
                loadDialog.dismiss();

            // The list is cleared even when the query failed; a null result returns early, before
            // the header texts are set.
            mListordDetail.clear();

            if (_array == null)
                return;

            try {

                // A parse error ends the loop but keeps the rows read so far, and because the
                // catch falls through, the header still fills in.
                for (int i = 0; i < _array.length(); i++) {
                    JSONObject json = _array.getJSONObject(i);
                    WMS_Buy_ord_d tmpData = new WMS_Buy_ord_d();

                    tmpData.midx = json.getInt("midx");
                    tmpData.seq = json.getInt("seq");
                    tmpData.pcode = json.getString("pcode");
                    tmpData.pname = json.getString("pname");
                    tmpData.pnorm = json.getString("pnorm");
                    tmpData.qty = json.optDouble("qty", 0);
                    tmpData.pce_bcode1 = json.getString("pce_bcode1");
                    tmpData.pce_bcode2 = json.getString("pce_bcode2");
                    tmpData.pce_bcode3 = json.getString("pce_bcode3");
                    tmpData.box_bcode1 = json.getString("box_bcode1");
                    tmpData.box_bcode2 = json.getString("box_bcode2");
                    tmpData.box_bcode3 = json.getString("box_bcode3");
                    tmpData.box_qty = json.optDouble("box_qty", 0);
                    tmpData.pce_qty = json.optDouble("pce_qty", 0);

                    // Display numbers follow result order starting at 1; onActivityResult adds 1
                    // to the last one for new lines.
                    tmpData.number = i + 1;
                    tmpData.palletCode = json.getInt("pallet_code");
                    tmpData.palletNumber = json.getString("pallet_num");
                    tmpData.check_state = json.getInt("check_state");
                    tmpData.check_midx = json.getInt("check_midx");

                    // Inspection keeps the stored box count, while loading starts boxes at zero so
                    // the whole quantity is rescanned.
                    if (ActivityType.equals("check")) {
                        tmpData.check_boxqty = json.getDouble("check_boxqty");
                    } else {
                        tmpData.check_boxqty = 0;
                    }

                    tmpData.checkqty = json.getDouble("check_qty");
                    tmpData.rcode = json.getInt("rcode");
                    tmpData.scode = json.getInt("scode");
                    tmpData.countqty = json.getDouble("countqty");

                    tmpData.price = json.optDouble("price", 0);
                    tmpData.sup_amt = json.optDouble("sup_amt", 0);
                    tmpData.vat = json.optDouble("vat", 0);
                    tmpData.dc = json.optDouble("dc", 0);
                    tmpData.tot_amt = json.optDouble("tot_amt", 0);
                    tmpData.tax_type = json.optInt("tax_type");

                    tmpData.set_yn = json.optInt("set_yn"); //세트여부
                    tmpData.pack_qty = json.optDouble("packqty", 0);
                    tmpData.bowl_qty = json.optDouble("bowl_qty", 0);

                    tmpData.sd_midx = json.getInt("sd_midx");
                    tmpData.sd_seq = json.getInt("sd_seq");
                    tmpData.sd_subseq = json.getInt("sd_subseq");

                    tmpData.sd_dest_midx = json.getInt("sd_dest_midx");
                    tmpData.sd_dest_seq = json.getInt("sd_dest_seq");

                    mListordDetail.add(tmpData);
                }
            } catch (Exception e) {
            }

            // The header's delivery date replaces the placeholder date set in UpdateUI.
            TextViewDealNumber.setText("거래번호: " + Integer.toString(BuyOrd_M.midx));
            TextViewCustomer.setText("거래처명:" + BuyOrd_M.customerName);
            TextViewOrdDate.setText("주문일자: " + BuyOrd_M.orddate);
            ButtonDeliverydate.setText(BuyOrd_M.deliverydate);
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Removes the server check record of the line at the given position, clears the line's
     * check_code and zeroes check_midx locally; a line that never had a check record is left
     * alone.
     */
    public class CancelChecked extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... index) {

            String result = "";

            if (mListordDetail.get(index[0]).check_midx != 0) {
                String sql = "DELETE FROM buy_ord_check WHERE midx = " + mListordDetail.get(index[0]).check_midx;
                WebUtil.getSqlExec(sql);

                //검수코드 초기화
                sql = "UPDATE buy_ord_d AS s SET s.check_code = NULL WHERE s.midx = " + mListordDetail.get(index[0]).midx;
                // The buy_ord_d row is identified by order midx plus line seq, the same key used
                // in UpdateOrderState.
                sql += " AND";
                sql += " s.seq = " + mListordDetail.get(index[0]).seq;
                WebUtil.getSqlExec(sql);
                mListordDetail.get(index[0]).check_midx = 0;
            }

            return result;
        }
    }

    /**
     * Persists one line's scan result: inspection writes only the check record, loading also
     * records stock and links it back to the order line.
     */
    public class UpdateOrderState extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... data) {

            WMS_Buy_ord_d target = (WMS_Buy_ord_d) data[0];
            String result = "";

            try {
                String sql = "";

                // In inspection mode an existing check record (check_midx not 0) is updated in
                // place; otherwise a new one is inserted.
                if (ActivityType.equals("check")) {

                    if (target.check_midx != 0) {
                        // Pieces go into both qty and pce_qty and boxes into box_qty, with the
                        // server check state written as 1.
                        sql = "UPDATE buy_ord_check AS s SET s.check_state = 1,";
                        sql += " qty = " + target.countqty;
                        sql += ", pce_qty = " + target.countqty;
                        sql += ", box_qty = " + target.check_boxqty;
                        sql += ", check_state = 1";
                        sql += ", checkdate = '" + DateTimeUtil.getNowDateTimeShort() + "'";
                        sql += " where";
                        sql += " s.midx = " + target.check_midx;
                    } else {
                        // A new check record stores the office, customer and product with the
                        // current counts; timestamps come from DateTimeUtil and the creator from
                        // the employee code.
                        sql = "INSERT INTO `buy_ord_check` (`checkdate`, `ocode`, `ccode`, `pcode`, `pname`, `pnorm`, `qty`, `box_qty`, `pce_qty`, `bowl_qty`, `check_state`, `input_type`, `data_created`, `data_creator`, `data_updated`, `data_updater`) VALUES(";
                        sql += "'" + DateTimeUtil.getNowDateTimeShort() + "',";
                        sql += myapp.getOfcCodeStr() + ",";
                        sql += mTblCust.code + ",";
                        sql += target.pcode + ",";
                        // Single quotes in the product name and spec are doubled so they stay
                        // inside the SQL string literals.
                        sql += "'" + String.valueOf(target.pname).replace("'", "''") + "',";
                        sql += "'" + String.valueOf(target.pnorm).replace("'", "''") + "',";
                        sql += target.countqty + ",";
                        sql += target.check_boxqty + ",";
                        sql += target.countqty + ",";
                        sql += "0,";
                        sql += "1,";
                        sql += "090" + ",";
                        sql += "'" + DateTimeUtil.getNowDateTime() + "',";
                        sql += myapp.getEmpCode() + ",";
                        sql += "'" + DateTimeUtil.getNowDateTime() + "',";
                        sql += myapp.getEmpCode() + ")";
                    }
                    result = WebUtil.getSqlExec(sql);
                    // The new record id is parsed from the ";id=" part of an "[ok]" reply.
                    if (result.startsWith("[ok]")) {
                        String id = WebUtil.parseData(result, ";id=", CheckBuyOrdActivity.this);
                        if (!TextUtils.isEmpty(id)) {
                            // Keeping check_midx locally makes the next scan of this line update
                            // the record instead of inserting another one.
                            target.check_midx = Integer.parseInt(id);
                            //검수코드 등록
                            sql = "UPDATE buy_ord_d AS s SET s.check_code = " + id + ", s.check_state = 1";
                            sql += " WHERE";
                            sql += "  s.midx = " + target.midx;
                            sql += " AND s.seq = " + target.seq;
                            WebUtil.getSqlExec(sql);
                        }
                    }
                    // Inspection ends here, so the order-quantity update and the stock steps below
                    // run only in loading mode.
                    return result;

                } else if (ActivityType.equals("load")) {
                    // Loading marks the check record as state 2 with a load date.
                    sql = "UPDATE buy_ord_check AS s SET s.check_state = 2, s.loaddate = '" + DateTimeUtil.getNowDateTimeShort() + "' WHERE s.midx = " + target.check_midx;
                    result = WebUtil.getSqlExec(sql);
                } else {
                    return result;
                }

                //주문 데이터 검수완료 업데이트
                sql = "UPDATE buy_ord_d AS s SET";
                // Both out_tot_qty and delivery_qty get the total units: 2 boxes × 12 + 3 pieces =
                // 27.
                sql += " s.out_tot_qty = " + ((target.check_boxqty * target.pack_qty) + target.countqty) + ",";
                sql += " s.delivery_qty = " + ((target.check_boxqty * target.pack_qty) + target.countqty);
                sql += " WHERE";
                sql += " s.midx = " + target.midx;
                sql += " AND";
                sql += " s.seq = " + target.seq;
                result = WebUtil.getSqlExec(sql);

            } catch (Exception e) {
                return result;
            }

            //재고처리
            int dest_midx = -1;
            // Fallbacks for the link lookup: the IFNULL defaults give dest_midx -1 and subseq 0
            // when no link exists, and these initial values are used only when the query returns
            // nothing.
            int subseq = 1;
            String midx;
            String seq;
            try {
                JSONArray childdata = WebUtil.getJSArraySQL("SELECT IFNULL(MAX(dest_midx), -1) AS dest_midx, IFNULL(MAX(subseq), 0) AS subseq FROM buy_ord_sd WHERE midx = " + target.midx);
                if (childdata != null) {
                    dest_midx = childdata.getJSONObject(0).getInt("dest_midx");
                    subseq = childdata.getJSONObject(0).getInt("subseq");
                }

                // Positional arguments for sql_sale_ins.php; slots 0 to 26 are filled below.
                String[] arg = new String[28];
                arg[0] = "0";
                arg[1] = DateTimeUtil.getNowDateTimeShort();
                arg[2] = mTblCust.code; // ccode
                arg[3] = String.valueOf(target.scode); // buy_d.scode
                arg[4] = myapp.getOfcCodeStr(); // buy_d.ocode
                // An existing buy-record id is reused as the destination; 0 is sent as -1.
                if (dest_midx != 0)
                    arg[5] = String.valueOf(dest_midx);         // buy_d.dest_midx
                else
                    arg[5] = "-1";
                arg[6] = target.pcode;           // seq2prod.code
                arg[7] = target.pname;          // seq2prod.name
                arg[8] = target.pnorm;             // seq2prod.norm
                arg[9] = String.valueOf((target.check_boxqty * target.pack_qty) + target.countqty);           // buy_d.qty
                arg[10] = String.valueOf(target.price);          //buy_d.price
                arg[11] = String.valueOf(target.sup_amt);           // buy_d.sup_amt
                arg[12] = String.valueOf(target.vat);          // buy_d.vat
                arg[13] = String.valueOf(target.dc);           // buy_d.dc
                arg[14] = String.valueOf(target.tot_amt);          // buy_d.tot_amt
                arg[15] = myapp.getEmpCode();           // buy_d.emp_code
                arg[16] = String.valueOf(target.check_boxqty);          // buy_d.box_qty
                arg[17] = String.valueOf(target.countqty); // buy_d.pice_qty
                arg[18] = ""; // buy_d.exp_date 유통기한
                arg[19] = String.valueOf(0); // buy_d.ret_qty
                arg[20] = ""; // buy_d.remarks 비고

                //부가세/면세구분 1.영세 2.과세 3.면세
                if (mTblCust.taxmode == 3) {
                    // 1.영세는 2.과세 통일
                    if (String.valueOf(target.tax_type).equals("1"))
                        arg[21] = "2"; // buy_d.tax 영세이지만 과세로 구분해야함
                    else
                        arg[21] = String.valueOf(target.tax_type);
                } else {
                    // For customers with tax mode 3, a line tax_type 1 is sent as 2; every other
                    // tax type, and every other customer, passes tax_type unchanged.
                    arg[21] = String.valueOf(target.tax_type); // buy_d.tax
                }

                arg[22] = "0"; // buy_d.bowl 원이
                arg[23] = "0"; // buy_d.bowl_qty 원이수량
                arg[24] = "0"; // buy_d.biz 스케줄번호(아무것도 연결 안하므로 무조건 0)

                arg[25] = String.valueOf(target.set_yn);
                arg[26] = String.valueOf(target.bowl_qty);

                // A reply without "[ok]" stops here and returns the result of the earlier
                // buy_ord_d update.
                String insResult = WebUtil.getSqlFunc("sql_sale_ins.php", arg);
                if (!insResult.startsWith("[ok]"))
                    return result;

                //디비에 추가한 주문 데이터 midx seq 가져와서 사용
                midx = WebUtil.parseData(insResult, ";midx=", CheckBuyOrdActivity.this);
                // The buy row created by the insert is identified by the returned midx and seq,
                // and those keys are used for the rack update and for the link row.
                seq = WebUtil.parseData(insResult, ";seq=", CheckBuyOrdActivity.this);

                //랙번호 업데이트
                result = WebUtil.getSqlExec("UPDATE buy_d AS s SET s.rcode = " + target.rcode + " WHERE s.midx = " + midx + " AND s.seq = " + seq);
            } catch (Exception e) {
                return result;
            }

            try {
                //재고처리를 한경우 buy_ord_sd 데이터 저장
                String sql = "INSERT INTO `buy_ord_sd` (`midx`, `seq`, `subseq`, `dealdate`, `dealtype`, `dealqty`, `dest_midx`, `dest_seq`, `remarks`, `data_created`, `data_creator`, `data_updated`, `data_updater`) VALUES(";
                sql += target.midx + ", ";
                sql += target.seq + ", ";
                sql += (subseq + 1) + ", ";
                sql += "'" + DateTimeUtil.getNowDateTimeShort() + "', ";
                sql += "0, ";
                sql += ((target.check_boxqty * target.pack_qty) + target.countqty) + ", ";
                sql += midx + ", ";
                sql += seq + ", ";
                sql += "'', ";
                sql += "'" + DateTimeUtil.getNowDateTime() + "', ";
                sql += myapp.getEmpCode() + ", ";
                sql += "'" + DateTimeUtil.getNowDateTime() + "', ";
                sql += myapp.getEmpCode() + ")";
                result = WebUtil.getSqlExec(sql);
            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs after every save. Inspection finishes once every line has a state above 0,
            // loading once every line is in state 2; an empty list also matches, because 0 equals
            // the size 0.
            if (ActivityType.equals("check")) {
                int finish_count = 0;
                for (WMS_Buy_ord_d tmp : mListordDetail) {
                    if (tmp.check_state > 0)
                        finish_count += 1;
                }

                if (finish_count == mListordDetail.size()) {
                    MJToast.Show(getApplicationContext(), "검수가 완료되었습니다.");
                    // Finishing here reports isUpdate true regardless of mIsUpdate.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("isUpdate", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            } else if (ActivityType.equals("load")) {
                int finish_count = 0;
                for (WMS_Buy_ord_d tmp : mListordDetail) {
                    if (tmp.check_state == 2)
                        finish_count += 1;
                }

                if (finish_count == mListordDetail.size()) {
                    MJToast.Show(getApplicationContext(), "수량체크가 완료되었습니다.");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("isUpdate", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }

        }
    }

    /**
     * Inserts a new detail line into the current order through sql_ordd_ins.php and adds it to the
     * lists only when the server answers "[ok]".
     */
    private class SaveTask extends AsyncTask<Object, Void, String> {
        WMS_Buy_ord_d target;
        String m_Table_m = "buy_ord_m";
        String m_Table_d = "buy_ord_d";
        String uri = "sql_ordd_ins.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... data) {

            target = (WMS_Buy_ord_d) data[0];

            // Positional arguments for sql_ordd_ins.php; the line's box_qty fills both the box and
            // return-box slots, and the header midx and ccode tie the line to this order.
            String[] arg = {
                    "0",                                     //seq
                    String.valueOf(BuyOrd_M.midx),           //nomidx
                    target.pcode,                        //pcode
                    target.pname,                        //pname
                    target.pnorm,                        //pnorm
                    String.valueOf(target.qty),          //qty
                    String.valueOf(target.price),        //price
                    "",                                  //remarks
                    "0",                                 //outqty
                    String.valueOf(target.sup_amt),      //supamt
                    String.valueOf(target.vat),          //tax
                    String.valueOf(target.dc),           //dc
                    String.valueOf(target.tot_amt),      //totamt
                    String.valueOf(target.tax_type),     //tax_type
                    String.valueOf(target.box_qty),      //box_qty
                    String.valueOf(target.box_qty),      //ret_box_qty
                    String.valueOf(target.pce_qty),      //pce_qty
                    myapp.getEmpCode(),                  // emp_code
                    BuyOrd_M.orddate,                    // deldate
                    String.valueOf(BuyOrd_M.ccode),      // ccode
            };

            String result = WebUtil.getSqlFunc(uri, arg);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s.startsWith("[ok]")) {

                // The server-assigned seq replaces the provisional seq set in onActivityResult
                // before the line is added.
                String seq = WebUtil.parseData(s, ";seq=", CheckBuyOrdActivity.this);
                target.seq = Integer.parseInt(seq);

                // Appending changes the adapter's data directly, so the notify call below
                // refreshes the list.
                mListordDetail.add(target);
                mListordDetailNew.add(target);

                mAdapter.notifyDataSetChanged();
                mIsUpdate = true;

            } else {
                // On failure the line is not kept, and the product has to be added again.
                MJToast.Show(getApplicationContext(), "상품 저장에 실패하였습니다.\n다시 시도해주세요.");
            }
        }
    }

    /**
     * Looks up the office's lowest-code non-hidden storehouse; an exception leaves the default 1.
     */
    public class GetOfficeStoreCode extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... str) {
            int result = 1;
            String sql = "";
            try {
                // Storehouses are limited to those linked to the current office through
                // office_x_storehouse.
                sql = "SELECT s.code FROM storehouses s INNER JOIN office_x_storehouse os ON (os.scode = s.code AND os.ocode = " + myapp.getOfcCodeStr() + ") ";
                sql += "WHERE s.hidden = 0 ";
                sql += "ORDER BY s.code ";
                sql += "LIMIT 0, 1 ";
                result = WebUtil.getSqlResultInt(sql);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so StartProdAct sees either the default or the looked-up
            // storehouse.
            mOfficeScode = result;
        }
    }

    //발주 납기일자 업데이트
    private class UpdateDeliveryDate extends AsyncTask<Void, Void, String> {

        /**
         * Writes the date shown on the delivery button to the order header row identified by
         * BuyOrd_M.midx; onPostExecute ignores the result.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String sql = "";

            sql = "update buy_ord_m as s set";
            sql += " s.deliverydate = '" + ButtonDeliverydate.getText().toString() + "'";
            sql += " WHERE";
            sql += " s.midx = " + BuyOrd_M.midx;
            String result = WebUtil.getSqlExec(sql);

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
