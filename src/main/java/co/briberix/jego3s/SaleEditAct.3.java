package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import java.util.ArrayList;

public class SaleEditAct extends Jego3SAppCompatActivity {

    private MyApp myapp;
    private ArrayList<SaleEditMainItem> mArrList;
    private SharedPreferences mSharePref;
    private ProgressDialog mProgDiag;
    private Vibrator mVibrator;
    private ListView mLstvMain;
    private View mLayoutListHead;
    private EditText mEdtCName, mEdtPName, mEdtPNorm, mEdtBoxQnt, mEdtBowlQty, mEdtPiceQnt, mEdtQnt, mEdtPrice;

    TblCust mTblCust;
    /**
     * Defaults to 1. 0 selects purchase mode.
     */
    private int mBizMode = 1;
    private int mListCurPos;
    private int mMidx;
    private int mSeq;
    private boolean mNewData;
    /**
     * Boxed Boolean. It is unboxed in ReadBarCodeData.
     */
    private Boolean mUseCustBarcode;
    private String mDeviceKind;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mIsShowStock;
    private boolean m_ReceiptYn;
    private EditText mSpinFindPType_new;
    private Spinner mSpinFindPType;
    private TextView mTxtPriceName;
    private int FindtypeIndex;
    private String mScannerKind;
    private String mTopEmptySpace;
    private String mBottomEmptySpace;
    private boolean mUseNubmerKeyboard_CUSTOMER;
    private boolean mUseNubmerKeyboard_PRODUCT;
    private boolean mIsBarcode;
    private String mBoxpacklot;
    private boolean mIsScannerAct;
    private boolean mIsPrintSortTax;

    // 스캐너 브로드케스트 으로 값을 읽는 역활을 한다
    private BroadcastReceiver mScannerReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lite build closes this screen straight away.
        if (((MyApp) getApplication()).isLiteVer()) {
            MJToast.Show(getApplicationContext(), "조회용 버전은 이 메뉴를 사용할 수 없습니다.");
            finish();
        } else {
            // Lets blocking disk or network calls run on the UI thread without StrictMode flagging
            // them.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

            if (((MyApp) getApplication()).isUseNewLayOut) {
                setContentView(R.layout.sale_edit_main_new);
            } else {
                setContentView(R.layout.sale_edit_main);
            }

            initActivityCommon(savedInstanceState);
            // When intent setup fails the activity closes. Returning here skips all the setup that
            // depends on that state.
            if (!initGetIntent(savedInstanceState)) {
                finish();
                return;
            }

            // mBizMode 0 is purchase, and the list header switches to the purchase style. With the
            // new layout the header text is also set to black.
            if (mBizMode == 0) { // 매입
                mLayoutListHead.setBackgroundResource(R.drawable.layout_list_header_buy);

                if (myapp.isUseNewLayOut) {
                    ((TextView) findViewById(R.id.list_head_1)).setTextColor(Color.BLACK);
                    ((TextView) findViewById(R.id.list_head_2)).setTextColor(Color.BLACK);
                    ((TextView) findViewById(R.id.list_head_3)).setTextColor(Color.BLACK);
                    ((TextView) findViewById(R.id.list_head_4)).setTextColor(Color.BLACK);
                    ((TextView) findViewById(R.id.list_head_5)).setTextColor(Color.BLACK);
                }
            }

            mIsShowStock = mSharePref.getBoolean("sale_show_stock", false);
            mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);
            mScannerKind = mSharePref.getString("scaner_kind", "none");

            try {
                if (myapp.isUseScanner()) {
                    boolean isPermitted = CheckPermissionBluetoothConnect();
                    // On Android 12 (API 31) and above, BLUETOOTH_CONNECT is a runtime permission.
                    // Without it the scanner is not set up this time. Dismissing the dialog opens
                    // this app's settings page, and onResume checks again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isPermitted) { // 안드로이드 12 이상이고 권한이 없는 경우
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("블루투스에 대한 액세스가 필요합니다");
                        builder.setMessage("바코드 리더기에 연결할 수 있도록 근처기기 권한을 추가해주세요.");
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        });
                        builder.show();
                    } else {
                        if (TextUtils.isEmpty(myapp.getDeviceName())) { //디바이스명이 Null 혹은 Empty인 경우 다시 세팅해준다
                            myapp.setDeviceName();
                        }

                        // The scanner kind chosen in preferences must also appear in the device
                        // name (compared in lower case). If they differ, nothing is initialised
                        // and the broadcast or Bluetooth fallback is not used either.
                        if (mScannerKind.equals("XPDA")) {
                            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                                MyApp.mXPDAScanner.InitObject();
                                // The static fields point the scanner helper at this activity. The
                                // name string is set together with it, so both must change
                                // together.
                                XPDAScannerProcess.mSaleEditAct = SaleEditAct.this;
                                XPDAScannerProcess.mActivityName = "mSaleEditAct";
                            }
                        } else if (mScannerKind.equals("PM500")) {
                            if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                                PM500ScannerUtill.InitObject();
                                PM500ScannerUtill.mSaleEditAct = SaleEditAct.this;
                                PM500ScannerUtill.mActivityName = "mSaleEditAct";
                            }
                        } else if (mScannerKind.equals("PM90")) {
                            if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                                PM90ScannerUtill.InitObject();
                                PM90ScannerUtill.mSaleEditAct = SaleEditAct.this;
                                PM90ScannerUtill.mActivityName = "mSaleEditAct";
                            }
                        } else {
                            // Scanner kinds other than XPDA, PM500 and PM90 connect through the
                            // app.
                            myapp.scannerConnect(true);
                        }
                    }
                }
            } catch (Exception e) {
            }

            mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            SharedPreferences.Editor edit = mSharePref.edit();

            // Top and bottom blank space are read only for xpda printers. For any other kind they
            // stay null.
            mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind", "none");
            if (mDeviceKind.contains("xpda")) {
                mTopEmptySpace = PreferenceManager.getDefaultSharedPreferences(this).getString("top_EmptySpace", "1");
                mBottomEmptySpace = PreferenceManager.getDefaultSharedPreferences(this).getString("bottom_EmptySpace", "1");
            }

            // Tapping the right-hand icon opens the customer search.
            mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
                public boolean onDrawableClick() {

                    startActOnFindCust(false);

                    return true;
                }
            });

            mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
                public boolean onDrawableClick() {
                    // A product search needs a customer first. Returning false leaves the touch
                    // unconsumed.
                    if (mTblCust == null) {
                        MJToast.Show(getApplicationContext(), "거래처를 먼저 검색 해 주세요");
                        return false;
                    } else {
                        // Same confirmation as for a scan. Editing issued data resets the
                        // statement to unissued.
                        if (m_ReceiptYn) {
                            AlertDialog.Builder alt_bld = new AlertDialog.Builder(SaleEditAct.this);
                            alt_bld.setTitle("명세서 발행분 수정/삭제");
                            alt_bld.setMessage("명세서 발행 된 자료를 수정/삭제하면 [미발행]상태로 변경됩니다.\n정말 변경하시겠습니까?")
                                    .setCancelable(false)
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // In quick mode, mIsScannerAct blocks a second product
                                            // search while one is pending. It is set here and
                                            // never cleared in this method, so later taps only
                                            // show the toast.
                                            if (mSharePref.getBoolean("scaner_autosaveProd_QuickMode", false)) { // 스캐너 자동입력 빠른모드

                                                if (mIsScannerAct == false) {
                                                    mIsScannerAct = true;
                                                    startActOnFindProd();
                                                } else {
                                                    MJToast.Show(getApplicationContext(), "이전 스캔 동작이 진행 중 입니다.\n잠시 후 다시 시도해주세요.");
                                                }
                                            } else {
                                                startActOnFindProd();
                                            }
                                        }
                                    })
                                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = alt_bld.create();
                            alert.show();
                        } else {
                            if (mSharePref.getBoolean("scaner_autosaveProd_QuickMode", false)) { // 스캐너 자동입력 빠른모드
                                if (mIsScannerAct == false) {
                                    mIsScannerAct = true;
                                    startActOnFindProd();
                                } else {
                                    MJToast.Show(getApplicationContext(), "이전 스캔 동작이 진행 중 입니다.\n잠시 후 다시 시도해주세요.");
                                }
                            } else {
                                startActOnFindProd();
                            }
                        }
                    }

                    return true;
                }
            });

            // Resets the stored e-tax issue code index to 1 every time the screen opens. commit()
            // writes synchronously.
            edit.putInt("etax_pubcode_idx", 1);
            edit.commit();

            // Keeps the keyboard open when the preference asks for it. Otherwise the window
            // resizes around the keyboard.
            if (mSharePref.getBoolean("show_open_keyboard", false)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // 키보드 자동팝업
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            mUseNubmerKeyboard_CUSTOMER = mSharePref.getBoolean("MENU_USE_NUMBER_KEYBOARD_CUSTOMER", false);
            if (mUseNubmerKeyboard_CUSTOMER) {
                mEdtCName.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            mUseNubmerKeyboard_PRODUCT = mSharePref.getBoolean("MENU_USE_NUMBER_KEYBOARD_PRODUCT", false);
            if (mUseNubmerKeyboard_PRODUCT) {
                mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            LinearLayout layoutParent = (LinearLayout) findViewById(R.id.LinearLayoutParent);

            mIsPrintSortTax = mSharePref.getBoolean("receiptset_sort_Tax", false);

            // Fresh views are assigned to these fields here, and this method does not add them to
            // any layout.
            mEdtQnt = new EditText(SaleEditAct.this);
            mEdtPrice = new EditText(SaleEditAct.this);
            mEdtBoxQnt = new EditText(SaleEditAct.this);
            mEdtBowlQty = new EditText(SaleEditAct.this);
            mEdtPiceQnt = new EditText(SaleEditAct.this);
            mEdtPNorm = new EditText(SaleEditAct.this);
            mTxtPriceName = new TextView(SaleEditAct.this);

        }

    }

    /**
     * An emulator always counts as ready. A Bluetooth adapter that is still turning on also counts
     * as on.
     */
    private Boolean checkBluetoothAdapter() {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (myapp.isAndroidEmulator() || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON ||
                mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restores what onSaveInstanceState wrote, using the same keys. The input layout is enabled
     * only when a customer came back with it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState == null)
            return;

        mTblCust = savedInstanceState.getParcelable("TblCust");
        // If the key is absent, the current position is kept.
        mListCurPos = savedInstanceState.getInt("ListCurPos", mListCurPos);
        mMidx = savedInstanceState.getInt("Midx");
        mSeq = savedInstanceState.getInt("Seq");
        mNewData = savedInstanceState.getBoolean("NewData");

        if (mTblCust != null)
            enableLayout(true);
    }

    /**
     * Every key written here must match the one read in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("ArrList", mArrList);  // 입력된 데이터들 리스트
        outState.putParcelable("TblCust", mTblCust);
        outState.putInt("ListCurPos", mListCurPos);
        outState.putInt("Midx", mMidx);
        outState.putInt("Seq", mSeq);
        outState.putBoolean("NewData", mNewData);

        super.onSaveInstanceState(outState);
    }

    /**
     * finish() does not end this method, so the steps below still run for a session with no
     * employee code. TextUtils.isEmpty already covers null, so either check alone would be enough.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }

        // 화면 복귀 직후 잠시 인쇄 버튼을 비활성화한다
        Button btn_print = (Button) findViewById(R.id.btn_print);
        // The print button stays disabled for 500 ms after the screen resumes. The delayed task
        // looks the button up again by id.
        btn_print.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Button) findViewById(R.id.btn_print)).setEnabled(true);
            }
        }, 500);

        //거래처 잔액이 있다면 영수출력시 전잔금 표시를 위해 잔액을 업데이트해준다
        if ((mTblCust != null) && (mDeviceKind.startsWith("spp-r215") || mDeviceKind.contains("xpda"))) {
            new TaskCurnBalnUpdate().execute();
        }

        if (myapp.isUseScanner()) {
            try {
                if (TextUtils.isEmpty(myapp.getDeviceName())) { //디바이스명이 Null 혹은 Empty인 경우 다시 세팅해준다
                    myapp.setDeviceName();
                }

                boolean isPermitted = CheckPermissionBluetoothConnect();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isPermitted) { // 안드로이드 12 이상이고 권한이 없는 경우
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("블루투스에 대한 액세스가 필요합니다");
                    builder.setMessage("바코드 리더기에 연결할 수 있도록 근처기기 권한을 추가해주세요.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    });
                    builder.show();
                } else {
                    if (mScannerKind.equals("XPDA")) {
                        if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                            MyApp.mXPDAScanner.InitObject();
                            XPDAScannerProcess.mSaleEditAct = SaleEditAct.this;
                            XPDAScannerProcess.mActivityName = "mSaleEditAct";
                        }
                    } else if (mScannerKind.equals("PM500")) {
                        if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                            // pm500 스캐너
                            PM500ScannerUtill.InitObject();
                            PM500ScannerUtill.mSaleEditAct = SaleEditAct.this;
                            PM500ScannerUtill.mActivityName = "mSaleEditAct";
                        }
                    } else if (mScannerKind.equals("PM90")) {
                        if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                            // pm90 스캐너
                            PM90ScannerUtill.InitObject();
                            PM90ScannerUtill.mSaleEditAct = SaleEditAct.this;
                            PM90ScannerUtill.mActivityName = "mSaleEditAct";
                        }
                    } else {
                        // 스캐너 브로드케스트 으로 값을 읽는다
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("kr.co.mijinsoft.jego1.scanner");
                        registerReceiver(mScannerReceiver, filter);
                    }
                }
            } catch (Exception e) {
            }
        }

        // An empty entry list triggers a fetch of the server date.
        if (mArrList.size() <= 0) {
            // 목록이 비어 있으면 서버의 날짜를 가져온다
            new TaskServerDate(null).execute();
        }

        // Print state is checked only after a customer is chosen and the list exists.
        if (mLstvMain != null && mTblCust != null) {
            // 출력 상태를 확인한다
            new CheckPrintState().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the broadcast-based scanner path registers mScannerReceiver, so the XPDA, PM500 and
        // PM90 kinds are excluded here.
        if (myapp.isUseScanner() && !myapp.getScannerKind().equals("XPDA") &&
                !myapp.getScannerKind().contains("PM500") && !myapp.getScannerKind().contains("PM90")) {
            unregisterReceiver(mScannerReceiver);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Scans are routed by focus. The product field always wins, and the customer field takes a
     * scan only when scaner_custfind is on. Otherwise the scan is dropped, as is null input.
     */
    public void ReadBarCodeData(String sBarCodeData) {
        if (sBarCodeData == null) {
            return;
        }
        if (mEdtPName.isFocused()) {
            mIsBarcode = true;

            // Outside quick mode the guard is reset on every scan, so each scan starts a search.
            if (!mSharePref.getBoolean("scaner_autosaveProd_QuickMode", false)) { // 바코드 빠른모드 사용 안할때는 항상 false로 바코드 입력 받을 수 있게
                mIsScannerAct = false;
            }

            if (mIsScannerAct == false) { // 스캐너 자동입력 빠른모드에서 하나의 이벤트가 끝난 후에 스캐너로 값을 받을수 있게
                mIsScannerAct = true;
                if (myapp.isUseNewLayOut) {
                    // Forces the search type to index 4 of find_type_prod before the search. Index
                    // 0 is left unchanged in both layouts.
                    if (mSharePref.getInt("saleedit_prodtype_index", 0) != 0) {
                        ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), 4);
                        FindtypeIndex = 4;
                    }
                } else {
                    if (mSpinFindPType.getSelectedItemPosition() != 4 && mSpinFindPType.getSelectedItemPosition() != 0) {
                        mSpinFindPType.setSelection(4);
                    }
                }
                mEdtPName.setText(sBarCodeData);
                // Keeps the raw scanned text apart from the product field, whose text the search
                // may change.
                mBoxpacklot = sBarCodeData;

                // For a screen whose statement has already been issued, the user must confirm
                // first, because editing resets it to unissued.
                if (m_ReceiptYn) {
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(SaleEditAct.this);
                    alt_bld.setTitle("명세서 발행분 수정/삭제");
                    alt_bld.setMessage("명세서 발행 된 자료를 수정/삭제하면 [미발행]상태로 변경됩니다.\n정말 변경하시겠습니까?")
                            .setCancelable(false)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActOnFindProd();
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = alt_bld.create();
                    alert.show();
                } else {
                    startActOnFindProd();
                }
            } else {
                MJToast.Show(getApplicationContext(), "이전 스캔 동작이 진행 중 입니다.\n잠시 후 다시 시도해주세요.");
            }


        } else if (mUseCustBarcode && mEdtCName.isFocused()) {
            mEdtCName.setText(sBarCodeData);
            startActOnFindCust(true);
        }
    }

    /**
     * Order matters here. myapp and mSharePref must be set before initViews and before onCreate
     * reads any preference.
     */
    private void initActivityCommon(Bundle savedInstanceState) {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        mProgDiag = ViewUtil.getProgDialog(this);

        getCurrentIP();

        initViews(savedInstanceState);
    }
}
