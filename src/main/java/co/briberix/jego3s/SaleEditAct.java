package co.briberix.jego3s;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import co.briberix.jego3s.Expiration.Data.sale_d_expriation;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.Utill.SoftKeyboard;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.jego3s.wms.Data.WMS_Find_Data;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.device.WoosimManager;
import com.woosim.printer.WoosimService;

import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.DatePicker;
import co.briberix.jego3s.Custom.MJToast;
import android.app.Service;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.WindowManager;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import android.Manifest;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import androidx.core.app.ActivityCompat;
import java.util.Arrays;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.MenuItem;
import co.briberix.jego3s.Dialog.SelectAccountDialogActivity;
import co.briberix.jego3s.Expiration.ExpirationOutActivity;
import co.briberix.pub.util.UdiUtill;
import co.briberix.pub.util.WebUtil;
import org.json.JSONArray;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.SubMenu;
import java.util.Iterator;
import android.app.Activity;
import android.speech.RecognizerIntent;
import android.util.Log;
import co.briberix.pub.util.WebLog;
import android.bluetooth.BluetoothDevice;
import java.util.Locale;
import java.util.Set;
import android.media.ToneGenerator;
import co.briberix.jego3s.sql.ProdFind;
import co.briberix.jego3s.device.IDeviceListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import androidx.core.content.FileProvider;
import co.briberix.jego3s.sign.ElectronicSignature;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.text.ParseException;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.pub.util.MathUtil;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.pub.util.DateTimeUtil;
import org.apache.http.util.ByteArrayBuffer;
import android.content.pm.PackageManager;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.pub.util.PrintUtil;
import co.briberix.jego3s.PM500.PM500PrintUtill;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import co.briberix.jego3s.Dialog.PrintPreviewAct;
import com.woosim.printer.WoosimBarcode;
import com.woosim.printer.WoosimCmd;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * Holds the state of one slip edit screen. The mode defaults to sale and the master/detail table
 * names default to the sale tables.
 */
@SuppressWarnings("ALL")
public class SaleEditAct extends Jego3SAppCompatActivity{

    /**
     * Values for mBizMode. Nothing else in this class restricts it to these two.
     */
    public static final int BIZ_MODE_BUY = 0;
    public static final int BIZ_MODE_SALE = 1;

    private Toolbar mTopToolbar;
    private View mLayoutBtns;
    private TextView mTitle;
    private ListView mLstvMain;
    private TextView mTxtSaleTot;
    private LinearLayout LinearLayoutStoreHouseParent;
    private Spinner mSpinSHouse, mSpinFindPType;
    private EditText mSpinSHouse_new, mSpinFindPType_new;
    private EditText mEdtTot;
	// 날짜 표시용
    private TextView mTxtBalance, mTxtDate;
    private TextView mTxtClickedDate;
    private boolean m_ReceiptYn;
    private boolean m_TaxYn;
    private TextView mTxtPriceName;
    private String mCardDeviceKind;
    private String mDeviceKind;

    private ReceiptPrint mPM500Receipt;
    private Printer mPM500Print;

    private IDevice m_device = null;
    private int FindtypeIndex;
    public SpeechRecognizer mRecognizer;

    private double mPclsdc;
    private double mSpecialdc;
    private WoosimService mWoosim;
    private MyApp myapp;
    private XPDAPrint mXPDAPrint;
    private String mMyMAC;
    private String mMyIP;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mUseBowlFlag = false;     // 공병제 사용여부
    private Vibrator mVibrator;
    private SharedPreferences mSharePref;

    /**
     * Sorts lines by the collation of the default locale as it stood when the class loaded, not by
     * raw char codes. Both comparators are static, so all instances share their Collator objects.
     */
    private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(SaleEditMainItem object1, SaleEditMainItem object2) {
            // Passes the joined getter values straight to the collator. This expects them
            // non-null; Collator.compare throws on a null string.
            return collator.compare(object1.getJoinPNameNorm(), object2.getJoinPNameNorm());
        }
    };
    /**
     * Compares code strings as text, not as numbers. For example, "10" sorts before "9" because
     * '1' comes before '9'.
     */
    private static final Comparator<SaleEditMainItem> myComparator_code2 = new Comparator<SaleEditMainItem>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(SaleEditMainItem object1, SaleEditMainItem object2) {
            return collator.compare(object1.getJoinCode2(), object2.getJoinCode2());
        }
    };

    /**
     * compname and getFullAddr are read without checks whenever the customer block prints.
     */
    TblCust mTblCust;
    private TblProd mTblProd;

    private View mLayoutFindProd;
    private View mLayoutListHead;
    private EditText mEdtCName;

    private View mLayoutTot;

    private EditText mEdtPName, mEdtPNorm, mEdtTax, mEdtDc, mEdtBoxQnt, mEdtPiceQnt, mEdtQnt, mEdtPrice, mEdtAmt, mEdtBowlQty;
    private boolean mPriceChanged;
    private SaleEditAdt mListAdapt;
    private ArrayList<SaleEditMainItem> mArrList;
    /**
     * Holds the line values that are logged as the before-state, with action "0" or "2", when a
     * line is changed or deleted in case 1.
     */
    private SaleEditMainItem mPreItem;

    private Parcelable[] mSelectedProds;
    private boolean mNewData;
    private WMS_Find_Data dataTest;
    private ArrayList<WMS_Find_Data> mListWMSData;
    private Spinner mSpinSlip;
    private EditText mSpinSlip_new;

    /**
     * Starts in sale mode unless something assigns it later.
     */
    private int mBizMode = BIZ_MODE_SALE;
    private double mBalance = 0;
    private Dialog mDialog;
    private Button ButtonDeleteList;
    private Button ButtonPrint;
    private TextView TextViewPriceHeader;
    private TextView TextViewTotalPriceHeader;
    private EditText EditTextBoxPrice;

    /**
     * Not final, so the master and detail table names can be switched at run time. Keep the pair
     * in step, since both default to the sale tables.
     */
    private String mTblName_Mast = "sale_m";
    private String mTblName_Det = "sale_d";

    private LinearLayout mSlipLayout;
    /**
     * Same null-until-assigned rule as mIsSameExisted.
     */
    private Boolean mUseCustBarcode;

    private boolean mDcChanged;

    private int mPDChangedType;

    private LinearLayout mLayoutHeader;
    private int mListPosition;

    private boolean m_isFromSaleListAct;

    private ProgressDialog mProgDiag;

    private WoosimManager mPrintService;
    private long m_diff;
    private SoftKeyboard softKeyboard;
    private boolean				mIsShowStock = false;
    /**
     * mPrintFields[z][t] names the field in slot t of item line z. mPrintFieldSizes must have the
     * same shape, because each field reads its width at the same indices.
     */
    private String[][]		mPrintFields			= new String[3][4];
    /**
     * Same 3x4 shape as mPrintFields, so [i][j] here pairs with the field at [i][j].
     */
    private int 				mPrintFieldSizes[][] 	= new int[3][4];
	// 영수증 환경설정 변수.
    private String[] 		mPrintHeader			= new String[3];
    private String[] 		mPrintMemos				= new String[9];
    /**
     * Starts at -1, below 0, the first valid index of the 9 memo slots.
     */
    private int 				mPrintMemoLastIndex		= -1;
    /**
     * -1 sits outside any valid index, unlike mListPosition below, which has no initializer and
     * starts at 0.
     */
    private int					mMultiIndex				= -1;
    /**
     * Row being changed or deleted in case 1. -1 means no row is selected, and case 1 then stops
     * with a toast.
     */
    private int					mListCurPos				= -1;
    private int 				mMidx					= -1;
    private int 				mSeq					= 0;
    private String				mDealListNo				= "";

//endregion
//region VARS constant
    private final int	MENU_SALE_LIST				= 0;
    private final int	MENU_CUST_INFO				= 1;
    private final int	MENU_PROD_FIND				= 2;
    private final int	MENU_SORT					= 3;
    /**
     * MENU_SORT_PNAME and MENU_SORT_CODE2 reuse 0 and 1, the same values as MENU_SALE_LIST and
     * MENU_CUST_INFO. Compare them only within the sort submenu, never against the top-level menu
     * ids.
     */
    private final int	MENU_SORT_SUB				= 12;
    private final int	MENU_SORT_PNAME				= 0;
    private final int	MENU_SORT_CODE2				= 1;
//endregion

//region VARS constant
    private final int	MENU_OFFICE_RELEASE			= 4;
    private final int	MENU_SCANNER				= 5;
    private final int	MENU_RECEIPT				= 6;
    private final int	MENU_TAX					= 7;
    private final int	MENU_BT_PRINT				= 8;
    private final int	MENU_MULTI_DELETE			= 9;
    private final int	MENU_USE_NUMBER_KEYBOARD_CUSTOMER	= 10;
    private final int	MENU_USE_NUMBER_KEYBOARD_PRODUCT	= 11;
    /**
     * DLG_ ids start again at 0 and overlap the MENU_ and ACT_ values, so each group is matched
     * only in its own callback.
     */
    private final int	DLG_PRINT					= 0;
    private final int	DLG_NEWSALE					= 1;
    private final int	DLG_DEL_ITEM				= 2;
    private final int	DLG_OFFICE_RELEASE			= 3;
    private final int	DLG_DONT_PRINT				= 4;		// 명세서 발행 불가 DIALOG
    private final int	DLG_RECEIPT_EMAIL			= 5;		// Email version DIALOG
    private final int	DLG_DEL_ITEM_TAX			= 6;		// Delete alert 다이얼로그
    private final int	DLG_DEL_ITEM_MULTI			= 7;		// Multi check delete alert 다이얼로그
    /**
     * Request codes must be distinct so each result can be routed back to its caller.
     */
    private final int	ACT_PROD_ADD				= 0;		// 상품 입력창
    private final int	ACT_PROD_EDIT				= 1;		// 상품 수정창
    private final int	ACT_FIND_CUST				= 2;		// 거래처 검색
    private final int	ACT_FIND_PROD				= 3;		// 상품 검색
    private final int	ACT_FIND_SALE				= 4;		// 거래명세서 검색
    /**
     * Request codes share one space with the ACT_ values. This 5 fills the gap between 4 and 6, so
     * every activity result code stays distinct.
     */
    private final int	REQUEST_ENABLE_BT			= 5;
    private final int	ACT_ELECTRONIC_SIGN			= 6;
    private final int	ACT_RECVLIST				= 7;		// 입금내역
    private final int	ACT_TAXLIST					= 8;		// 발행listAct
    private final int	ACT_CUST_VOICE				= 9;		// 거래처 음성검색
    private final int	ACT_PROD_VOICE				= 10;		// 상품 음성검색
    private final int	ACT_SELECT_ACCOUNT			= 11;		// 송금선택화면
    private final int	ACT_PRINTPREVIEW			= 12;
    private final int	ALIGNMENT_LEFT				= 1;
    private final int	ALIGNMENT_CENTER			= 2;
    private final int	ALIGNMENT_RIGHT				= 3;
//endregion

//region VARS member
    private boolean				mExistReceive = false;
    private String[]			mBixolonCardResult = new String[10];

    private boolean				m_bPassLimitbaln = false;
    private boolean mDealNumYN = false;

    private boolean mPrintMsg = true;	// 출력 메시지 표시 여부
    /**
     * A LinkedHashMap, so iteration follows insertion order.
     */
    private LinkedHashMap<String, String> mListItem 	= new LinkedHashMap<String, String>();

    private String mScannerKind = "";
    private boolean mScannerRegistered = false;
    private boolean mIsNewStart = false;
    private boolean mIsMyTrade = false;	// 본인소유 업체인지 여부
    private String mStoHouseCode = "";	// 창고코드
    private boolean mIsDeleteMode = false;
    private boolean mIsDeleteFinishPosition = false;
    /**
     * Kept as Strings ("1"), not numbers, so any arithmetic on them needs parsing first.
     */
    private String mTopEmptySpace = "1";
    private String mBottomEmptySpace = "1";
    private boolean mUseNubmerKeyboard_CUSTOMER = false;
    private boolean mUseNubmerKeyboard_PRODUCT = false;

    private boolean mmFindPType = false;
    private boolean mm_ReceiptYn = false;
//endregion

//region Same Product Add
    private Boolean mIsSameExisted = false;
    /**
     * These fields are written and read as a group. Reset or set them together so values from one
     * line never mix with another.
     */
    private String mSameExistedCode = null;
    private int mSameExistedSeq = 0;
    private double mSameExistedQnt = 0;
    private double mSameExistedBowl = 0;
    private double mSameExistedBox = 0;
    private double mSameExistedPice = 0;
    private double mSameExistedAmt = 0;
    private double mSameExistedTax = 0;
    private double mSameExistedDc = 0;
    private double mSameExistedTotal = 0;
    private String mSameExistedBigo = "";
    private String mSameExistedCode2 = "";
    private TblSale mTblSaleNew = new TblSale();
//endregion

//region "saleeditFindif"
    private double mPrice = 0;
    private int mPriceKind = 0;
    private boolean isSaveTaskRunning = false;
    private boolean	IsEnter = false;
    private double mDelSavePoint = 0;
    private boolean		mIsBarcode	= false;
    private String mBankName = "";
    private boolean mIsShowBarCode = false;		// 상품리스트에서 바코드 표시 여부
    private boolean					mIsSaleList = false;
    private String mBoxpacklot = "";
    private List<TblSale> mListTblSale = new ArrayList<TblSale>();
    private boolean mIsScannerAct = false;		// Scanner QuickMode 시 Scanner 사용 중 플래그

    private boolean mIsPrintSortTax = false;	// 인쇄 시 과세-면세 구분 기능
    private boolean mIsWMS = false;
    /**
     * Boxed like mIsSameExisted. It must stay non-null wherever it is tested as a boolean.
     */
    private Boolean mIsUseExpriation = false;
    private ArrayList<sale_d_expriation> mList_sale_d_expriation = new ArrayList<sale_d_expriation>();
    private ArrayList<String> mListPcodeInExpriation = new ArrayList<String>();
    private boolean mPrintPreview = false;
//endregion

//region "saleeditFind"
    /*
    BarCodedata 수신기능
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "msgwhat" extra reads as 0 and is ignored, like any value other than 1 or
            // 2.
            switch (intent.getIntExtra("msgwhat", 0)) {
                case MyApp.SCANNER_BARCODE_READ:
                    // Only msgwhat 2 carries a barcode, taken from the "msgdata" extra.
                    ReadBarCodeData(intent.getStringExtra("msgdata"));
                    break;
                case MyApp.SCANNER_STATE_CHANGE:
                    // The value is read and discarded, so a msgwhat of 1 has no effect.
                    intent.getIntExtra("msgarg1", 0);
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean isEnterKey = false;
            if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                isEnterKey = true;
            } else {
                isEnterKey = false;
            }

            if (isEnterKey) {
                event.getAction();
            }
            if (isEnterKey) {
                event.getAction();
            }

            // Only IME actions with a positive id get past this point. A hardware Enter arrives
            // with actionId 0 (IME_NULL) and falls through to return false, so isEnterKey never
            // decides whether a search starts.
            if (actionId > 0) {
                switch (view.getId()) {
                    // The radio dialog always opens with position 0, not the index saved in
                    // "saleedit_prodtype_index".
                    case R.id.spin_find_type:
                        FragmentManager fragmentManager = getFragmentManager();
                        AlertDialogRadio alertDialogRadio = new AlertDialogRadio();
                        android.os.Bundle args = new android.os.Bundle();
                        args.putInt("position", 0);
                        alertDialogRadio.setArguments(args);
                        alertDialogRadio.show(fragmentManager, "alert_dialog_radio");
                        break;
                    case R.id.txt_cust_name:
                        startActOnFindCust(false);
                        break;
                    case R.id.txt_prod_name:
                        // Quick mode adds a re-entry guard. The two branches below otherwise
                        // repeat the same issued-statement check.
                        if (mSharePref.getBoolean("scaner_autosaveProd_QuickMode", false) == true) {
                            if(mIsScannerAct == true){
                                MJToast.Show(getApplicationContext(), "이전 스캔 동작이 진행 중 입니다.\n잠시 후 다시 시도해주세요.");
                            }
                            else {
                                // Set before either branch, so a second Enter while this one is
                                // pending shows the "in progress" toast instead of opening a
                                // second search.
                                mIsScannerAct = true;
                                if (m_ReceiptYn == true) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleEditAct.this);

                                    // 제목셋팅
                                    alertDialog.setTitle("명세서 발행분 수정/삭제");

                                    // AlertDialog 셋팅
                                    alertDialog
                                            .setMessage("명세서 발행 된 자료를 수정/삭제하면 [미발행]상태로 변경됩니다.\n정말 변경하시겠습니까?")
                                            .setCancelable(false)
                                            .setPositiveButton("확인",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            startActOnFindProd();
                                                        }
                                                    })
                                            .setNegativeButton("취소",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });

                                    // 다이얼로그 생성
                                    AlertDialog alertDialogue = alertDialog.create();

                                    // 다이얼로그 보여주기
                                    alertDialogue.show();
                                } else {
                                    startActOnFindProd();
                                }
                            }
                        } else {
                            // An already-issued statement needs confirmation, because editing it
                            // reverts it to unissued. Only "확인" proceeds; setCancelable(false)
                            // means back or outside taps cannot dismiss it.
                            if (m_ReceiptYn == true) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleEditAct.this);

                                // 제목셋팅
                                alertDialog.setTitle("명세서 발행분 수정/삭제");

                                // AlertDialog 셋팅
                                alertDialog
                                        .setMessage("명세서 발행 된 자료를 수정/삭제하면 [미발행]상태로 변경됩니다.\n정말 변경하시겠습니까?")
                                        .setCancelable(false)
                                        .setPositiveButton("확인",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        startActOnFindProd();
                                                    }
                                                })
                                        .setNegativeButton("취소",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });

                                // 다이얼로그 생성
                                AlertDialog alertDialogue = alertDialog.create();

                                // 다이얼로그 보여주기
                                alertDialogue.show();
                            } else {
                                startActOnFindProd();
                            }
                        }
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the framework still runs its default
            // handling for the action.
            return false;
        }
    };

    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SharedPreferences.Editor editor = mSharePref.edit();
            // commit() writes synchronously, so the index is stored before this callback returns.
            editor.putInt("saleedit_prodtype_index", position);
            editor.commit();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private TextWatcher txtCNameWatcher = new TextWatcher() {

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        // A non-null tag is cleared here on the first change after it is set. The reset below runs
        // once per tag, and later keystrokes return early.
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (mEdtCName.getTag() == null) {
                return;
            }
            mEdtCName.setTag(null);
            // Typed text no longer matches a picked customer, so the customer is dropped and the
            // layout re-enabled.
            mTblCust = null;
            enableLayout(true);
        }
    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Stored before branching because the confirm callback reads mListPosition rather than
            // the local position, which it cannot reach once the dialog is shown.
            setPosition(position);

            // Same issued-statement confirmation as in the product search. Cancelling leaves the
            // list item unedited.
            if(m_ReceiptYn == true){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleEditAct.this);

                // 제목셋팅
                alertDialog.setTitle("명세서 발행분 수정/삭제");

                // AlertDialog 셋팅
                alertDialog
                        .setMessage("명세서 발행 된 자료를 수정/삭제하면 [미발행]상태로 변경됩니다.\n정말 변경하시겠습니까?")
                        .setCancelable(false)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startActOnEdit(mListPosition);
                                    }
                                })
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // 다이얼로그 생성
                AlertDialog alertDialogue = alertDialog.create();

                // 다이얼로그 보여주기
                alertDialogue.show();
            }
            else {
                startActOnEdit(position);
            }
        }
    };

    private Handler mWoosimHandler = new Handler(){
        public void handleMessage(Message message){
            // 1 starts the electronic signature, 2 reports a failed Woosim connection, and 4
            // forwards received bytes. Other codes are ignored.
            switch (message.what){
                default: 	break;
                case 1:		startActElectronicSign();									break;
                case 2:		MJToast.Show(getApplicationContext(), "우심 단말기 연결에 실패하였습니다.");				break;
                // For what 4, message.obj must be a byte[] or the cast throws ClassCastException.
                // arg1 is passed along with it.
                case 4:		mWoosim.processRcvData((byte[])message.obj ,message.arg1);break;
            }
        }

    };

    private RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(int error) {
            String message = "";
            switch (error) {

                case SpeechRecognizer.ERROR_AUDIO:
                    message = "오디오 에러";
                    break;

                case SpeechRecognizer.ERROR_CLIENT:
                    message = "클라이언트 에러";
                    break;

                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    message = "퍼미션 없음";
                    break;

                case SpeechRecognizer.ERROR_NETWORK:
                    message = "네트워크 에러";
                    break;

                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    message = "네트워크 타임아웃";
                    break;

                case SpeechRecognizer.ERROR_NO_MATCH:
                    message = "찾을 수 없음";
                    break;

                // Busy, server and speech-timeout errors leave message empty. The isEmpty check
                // below then shows no toast for them.
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                case SpeechRecognizer.ERROR_SERVER:
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    break;

                default:
                    message = "알 수 없는 오류";
                    break;
            }

            if (!TextUtils.isEmpty(message))
                MJToast.Show(getApplicationContext(), "에러가 발생하였습니다. : " + message);

        }

        @Override
        public void onResults(Bundle results) {

        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    };

    private DatePickerDialog.OnDateSetListener setOfficeReleaseDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, so month 0 is written as "01". The %04d/%02d
            // padding gives a fixed yyyy-MM-dd layout.
            String _strDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth).toString();
            new OfficeReleaseTask().execute(_strDate);
        }
    };

    /* 선택한 일자 표시 후 목록 갱신 */
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
            // Same zero-based month shift as the office release date.
            String clickedDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
            mTxtClickedDate.setText(clickedDate);
            // Without a selected customer only the label changes and the list is not re-queried.
            if (mTblCust != null) {
                queryList("");
            }
        }
    };
//endregion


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
                        mScannerRegistered = true;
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

        // Only the broadcast-based scanner path in onResume registers mScannerReceiver.
        if (mScannerRegistered) {
            mScannerRegistered = false;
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


    private class ViewHolder {
        private TextView mTextView;
        private CheckBox mCheckBox;
    }

    /**
     * Listener fields such as txtCNameWatcher, mEditorActionListener, findTypeSelectedListener and
     * mItemClickListener are passed by their current value. They must be set before this runs,
     * because a later assignment attaches nothing.
     */
    private void initViews(Bundle savedInstanceState) {

        TextViewPriceHeader = findViewById(R.id.list_head_3);
        TextViewTotalPriceHeader = findViewById(R.id.list_head_5);

        ButtonPrint = findViewById(R.id.btn_print);

        // The new layout uses a read-only EditText that opens a single-choice dialog. The old
        // Spinner is still looked up but hidden.
        if (myapp.isUseNewLayOut) {
            mSpinSlip_new = findViewById(R.id.spin_slip_new);
            mSpinSlip = findViewById(R.id.spin_slip);
            mSpinSlip.setVisibility(View.GONE);

            // initGetIntent sets mBizMode only later, so the first label takes the mode from the intent.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinSlip_new, myapp.getSlipTypes(getIntent().getIntExtra("bizmode", 1)), 0);
            mSpinSlip_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_slip_type)
                            .setSingleChoiceItems(myapp.getSlipTypes(mBizMode), ViewUtil.getEditTextCodeIndex(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode)),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ListView listView = ((AlertDialog) dialogInterface).getListView();
                                            // The chosen row's text is stored, not its index.
                                            // Later lookups rebuild the index by matching that
                                            // text through getEditTextCodeIndex.
                                            String selectedValue =
                                                    listView.getAdapter().getItem(listView.getCheckedItemPosition()).toString();
                                            mSpinSlip_new.setText(selectedValue);
                                            dialogInterface.dismiss();
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } else {
            mSpinSlip = findViewById(R.id.spin_slip);
            myapp.setAdaptSlipTypesSecond(mSpinSlip, this);
            ViewUtil.setSpinSelectByCode(mSpinSlip, "0");
        }
        mSlipLayout = findViewById(R.id.slip_layout);

        ButtonDeleteList = findViewById(R.id.btn_Delete_List);
        ButtonDeleteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion goes ahead only if at least one row is selected. With none selected,
                // only a toast is shown.
                int checkCount = 0;
                boolean send = true;
                for (SaleEditMainItem s : mArrList) {
                    if (s.isSelected) {//선택이 되어있는 항목만.
                        checkCount++;
                    }
                }
                if(checkCount > 0){
                    boolean bDelete = false, bClosed = false;
                    // Purchases check only the delete right. bClosed stays false for them, but it
                    // is read only on the sales path.
                    if (mBizMode == 0) {
                        bDelete = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 3); // 삭제
                    } else {
                        bDelete = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 3); // 삭제
                        bClosed = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0); // 수정된경우 마감,확정이라도.
                    }

                    if (bDelete) {
                        // A tax invoice blocks deletion even when the delete right is granted.
                        if (m_TaxYn) {
                            send = false;
                            ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 삭제를 할 수 없습니다.");
                        }
                        // The receipt rule applies only to sales and only when the user lacks the
                        // closed-edit right. Checking send first means at most one message is
                        // shown.
                        if (send && mBizMode == 1 && m_ReceiptYn && !bClosed) {
                            // 매출 자료이며 거래명세서가 발행된 자료일경우
                            send = false;
                            ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 삭제할 권한이 없습니다.");
                        }

                        // Dialog id 7 asks for confirmation of the deletion of the selected rows.
                        if (send) showDialog(DLG_DEL_ITEM_MULTI);
                    } else {
                        ViewUtil.msgBox(SaleEditAct.this, "전표 삭제 권한이 없습니다.");
                    }
                }else {
                    MJToast.Show(getApplicationContext(), "삭제할 내용이 없습니다.");
                }
            }
        });

        mTxtDate = findViewById(R.id.txt_date);

        if (myapp.isUseNewLayOut) {
            mSpinSHouse_new = findViewById(R.id.spin_stohouses_new);
            mSpinSHouse_new.setText(myapp.getFirstStoHouses());

            // When the default storehouse is fixed, the picker is disabled and no click listener
            // is attached, so the first storehouse set above stays.
            if (myapp.getUseFixDefaultSCode()) { //원창고에서만 사용 할 수 있게.
                mSpinSHouse_new.setEnabled(false);
            } else {
                mSpinSHouse_new.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditAct.this, R.style.Theme_Holo_Dialog_Alert);
                        builder.setTitle(R.string.prompt_stohouse)
                                .setSingleChoiceItems(myapp.getStoHouses(), ViewUtil.getEditTextCodeIndex(myapp, mSpinSHouse_new, myapp.getStoHouses()),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                ListView listView = ((AlertDialog) dialogInterface).getListView();
                                                String selectedValue =
                                                        listView.getAdapter().getItem(listView.getCheckedItemPosition()).toString();
                                                mSpinSHouse_new.setText(selectedValue);
                                                dialogInterface.dismiss();
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }

        } else {
            mSpinSHouse = findViewById(R.id.spin_stohouses);
            myapp.setAdaptStoHouse(mSpinSHouse, this);
            ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());

            // This keeps the same rule for the old Spinner layout: the employee's storehouse
            // selected above cannot be changed.
            if (myapp.getUseFixDefaultSCode()) {
                mSpinSHouse.setEnabled(false);
            }
        }

        mEdtCName = findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);

        mTxtBalance = findViewById(R.id.txt_cust_balance);
        mTxtBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mTxtBalance.getText().equals("")) {
                    String str = mTxtBalance.getText() + " 원";
                    MJToast.Show(getApplicationContext(), str);
                }
            }
        });

        if (myapp.isUseNewLayOut) {
            mSpinFindPType_new = findViewById(R.id.spin_find_type_new);
            // The last chosen search type is restored, using index 0 when none has been saved.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), mSharePref.getInt("saleedit_prodtype_index", 0));
            mSpinFindPType_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_find_type)
                            .setSingleChoiceItems(R.array.find_type_prod, ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod)),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ListView listView = ((AlertDialog) dialogInterface).getListView();
                                            String selectedValue =
                                                    listView.getAdapter().getItem(listView.getCheckedItemPosition()).toString();
                                            mSpinFindPType_new.setText(selectedValue);

                                            SharedPreferences.Editor editor = mSharePref.edit();
                                            // The index is found by matching the chosen text
                                            // against the array. If the text is not in the array,
                                            // -1 is stored and assigned.
                                            List list = Arrays.asList(getResources().getStringArray(R.array.find_type_prod));
                                            int ind = list.indexOf(selectedValue);
                                            editor.putInt("saleedit_prodtype_index", ind);
                                            // commit writes synchronously, so the saved index is
                                            // already stored when the dialog closes.
                                            editor.commit();
                                            dialogInterface.dismiss();

                                            UpdateFindProductKeyboardState();

                                            FindtypeIndex = ind;
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } else {
            mSpinFindPType = findViewById(R.id.spin_find_type);
            int ind = mSharePref.getInt("saleedit_prodtype_index", 0);
            mSpinFindPType.setSelection(ind);
            mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);
        }

        mEdtPName = findViewById(R.id.txt_prod_name);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);
        mEdtPName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UpdateFindProductKeyboardState();
                }
            }
        });

        // List Init
        if (savedInstanceState != null && savedInstanceState.containsKey("ArrList")) {
            mArrList = savedInstanceState.getParcelableArrayList("ArrList");
        } else {
            mArrList = new ArrayList<SaleEditMainItem>();
        }
        if (myapp.isUseNewLayOut) {
            mListAdapt = new SaleEditAdt(this, R.layout.sale_edit_main_row_new, mArrList, myapp);
        } else {
            mListAdapt = new SaleEditAdt(this, R.layout.sale_edit_main_row, mArrList, myapp);
        }


        mLstvMain = findViewById(R.id.list_main);

        // Auto-scroll to the newest row is on unless the preference turns it off.
        if(mSharePref.getBoolean("sale_listViwe_always_Scroll_Down", true)){
            mLstvMain.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);//listview always scroll down
        }

        mLstvMain.setAdapter(mListAdapt);

        mLstvMain.setOnItemClickListener(mItemClickListener);
        registerForContextMenu(mLstvMain);

        mLayoutTot = findViewById(R.id.layout_tot);
        mTxtSaleTot = findViewById(R.id.lbl_saletot);

        mLayoutFindProd = findViewById(R.id.layout_find_prod);
        mLayoutListHead = findViewById(R.id.layout_listhead);
        mLayoutBtns = findViewById(R.id.layout_btns);

        if (mSharePref.getBoolean("voice_search", false)) {
            findViewById(R.id.cust_voice).setVisibility(View.VISIBLE);
            findViewById(R.id.prod_voice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cust_voice).setVisibility(View.GONE);
            findViewById(R.id.prod_voice).setVisibility(View.GONE);
        }

        mUseBowlFlag = myapp.getBowlMgtFlag();

        if (myapp.isUseNewLayOut)
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);

        mPrintMsg = mSharePref.getBoolean("dailysumset_print_msg", false);

        LinearLayoutStoreHouseParent = findViewById(R.id.LinearLayoutStoreHouseParent);

        // These EditTexts are created in code and not added to any layout here. They hold amount,
        // tax, discount, total and box price values without being shown.
        mEdtAmt = new EditText(SaleEditAct.this);
        mEdtTax = new EditText(SaleEditAct.this);
        mEdtDc = new EditText(SaleEditAct.this);
        mEdtTot = new EditText(SaleEditAct.this);
        EditTextBoxPrice =  new EditText(SaleEditAct.this);
    }

    /**
     * This builds a spinner row with a checkbox. The ViewHolder is kept in the view's tag so a
     * recycled convertView skips inflating and findViewById.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder mViewHolder = null;

        // Spinner에서 보일 View
        if(convertView == null)
        {
            LayoutInflater mInflater = LayoutInflater.from(SaleEditAct.this);
            convertView = mInflater.inflate(R.layout.spinner_item2, null);

            mViewHolder = new ViewHolder();
            mViewHolder.mTextView = convertView.findViewById(R.id.text);
            mViewHolder.mCheckBox = convertView.findViewById(R.id.checkbox);

            convertView.setTag(mViewHolder);
        }
        else
        {
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        // 첫 항목은 체크박스를 숨긴다.
        if(position == 0)
        {
            mViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
        }
        else
        {
            mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
        }

        // The position is kept on the checkbox so a click handler can tell which row it belongs
        // to.
        mViewHolder.mCheckBox.setTag(Integer.valueOf(position));

        return convertView;
    }

    /**
     * This sends a test print job to the Bixolon payment app, launched by package name, as a JSON
     * payload with printText entries numbered from 1.
     */
    private void printBixolonTEST() {
        String strMessage = mSharePref.getString("receiptset_title", "영 수 증");
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            JSONObject config = new JSONObject();
            config.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));
            object.put("Contents.config", config);

            JSONObject resultContents = new JSONObject();
            resultContents.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
            object.put("Contents.resultContents", resultContents);

            JSONObject info = new JSONObject();
            // 어플리케이션 정보 (빅솔론 단말에서 전달)
            info.put("Attributes.terminalID", mSharePref.getString("card_device_id", ""));
            info.put("Attributes.businessNumber", mSharePref.getString("business_registration_number", ""));

            // 필요한 경우 설정
            info.put("Attributes.digitalSign", "YES");
            info.put("Attribute.Info.displayCardString", "NO");
            object.put("Contents.Info", info);


            int index = 1;
            jsonObj = createTextContextTEST("프린터 테스트", 0, false, false, 1, 0);
            object.put("Contents.printText(" + index + ")", jsonObj);
            index++;
            jsonObj = createTextContextTEST("\n" + "\n", 0, false, false, 1, 0);
            object.put("Contents.printText(" + index + ")", jsonObj);
            index++;
            // Entry 3 reuses the blank-line object from entry 2.
            object.put("Contents.printText(" + index + ")", jsonObj);

            JSONObject jsonObject = new JSONObject();
            // A non-numeric value in these preferences throws NumberFormatException, which the
            // JSONException catch does not handle.
            jsonObject.put("Attributes.doPrintTwoCopies", Integer.parseInt(mSharePref.getString("receiptset_pages", "1")));
            jsonObject.put("Attributes.DelayTimesForNextCopies", Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5")));
            object.put("Contents.doInclude", jsonObject);

            // The whole JSON travels as the query part of a custom-scheme URI. A raw '%' would be
            // read as an escape start and a raw '#' would cut off the rest as a fragment.
            String strParam = "paymentApp://?" + object.toString();
            // '%' is escaped before '#' so the "%23" made for '#' is not escaped again. For
            // example, "50%#" becomes "50%25%23", not "50%2523%23".
            strParam = strParam.replace("%", "%25");
            strParam = strParam.replace("#", "%23");

            Intent intent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
            intent.setData(Uri.parse(strParam));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An align value above 2 is clamped to "right". The result is an empty object for any key
     * whose put failed.
     */
    private JSONObject createTextContextTEST(String contents, int align/*0:left, 1:center, 2:right*/, boolean bold, boolean underline, int fontSize, int delayPrint) {
        JSONObject objList = new JSONObject();

        String[] alignText = {"left", "center", "right", null};

        if (align > 2) {
            align = 2;
        }

        try {
            objList.put("Attributes.contents", contents);
            objList.put("Attributes.alignment", alignText[align]);
            objList.put("Attributes.isBold", bold ? "YES" : "NO");
            objList.put("Attributes.isUnderline", underline ? "YES" : "NO");
            objList.put("Attributes.fontSize", Integer.toString(fontSize));
            if (delayPrint >= 0) objList.put("Attributes.delayPrint", Integer.toString(delayPrint));
            else objList.put("Attributes.delayPrint", "-" + Integer.toString(delayPrint));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objList;
    }

    /**
     * mMyIP and mMyMAC always end up empty, whatever the service and permission lookups above
     * return.
     */
    private void getCurrentIP() {

        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
        }
        mMyIP = "";
        mMyMAC = "";
    }

    /**
     * This reads the launch extras into the slip state and returns false when the user lacks the
     * buy or sale right, or when resultSaleList rejects the intent. initViews must run first,
     * because this uses mSlipLayout, LinearLayoutStoreHouseParent, the price headers and, with the
     * new layout, mTopToolbar.
     */
    private boolean initGetIntent(Bundle savedInstanceState) {
        // 0:매입, 1:매출
        Intent it = getIntent();

        mIsNewStart = it.getBooleanExtra("NewStart", false);
        mIsMyTrade = mSharePref.getBoolean("search_My_Trade", false);

        m_isFromSaleListAct = it.getBooleanExtra("is_from_sale_list_act", false);

        // The slip status flags are reset here so that resultSaleList starts from a known state.
        // m_diff is -1 until set.
        m_diff = -1;
        m_TaxYn = false;
        m_ReceiptYn = false;
        m_bPassLimitbaln = false;

        // When the extra is missing, the mode defaults to 1 (sale). The right checked next depends
        // on this mode.
        mBizMode = it.getIntExtra("bizmode", 1);
        // 매입(0), 매출(1) 권한 체크하여 해당 권한이 없을 경우 전표 수정불가
        if ((mBizMode == 0 && !myapp.newAuthz.GetValue("SaleSaveUC_BUY", 0))
                || (mBizMode == 1 && !myapp.newAuthz.GetValue("SaleSaveUC_SALE", 0))) {
            MJToast.Show(getApplicationContext(),"해당 메뉴 사용권한이 없습니다.");
            return false;
        }

        // The mode picks the master and detail tables, the pay button label and whether the
        // slip-type row is shown. Purchases hide it.
        if (mBizMode == 0) {
            setTitle( getTitle() + " - 매입등록" );
            mTblName_Mast = "buy_m";
            mTblName_Det = "buy_d";
            mSlipLayout.setVisibility(View.GONE);
            ((Button) findViewById(R.id.btn_pay)).setText("출금");
            // mTopToolbar is assigned only with the new layout, so it is touched only under that
            // flag.
            if (myapp.isUseNewLayOut)   mTopToolbar.setTitle( " - 매입등록" );
        } else {
            setTitle( getTitle() + " - 매출등록" );
            mTblName_Mast = "sale_m";
            mTblName_Det = "sale_d";
            mSlipLayout.setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btn_pay)).setText("입금");
            if (myapp.isUseNewLayOut)   mTopToolbar.setTitle( " - 매출등록" );

        }

        if (myapp.isUseNewLayOut) {
            ((Toolbar) findViewById(R.id.toolbar)).setOverflowIcon(getResources().getDrawable(R.drawable.img_menu_overflowbutton));


            Drawable dr = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
            mTopToolbar.setOverflowIcon(dr);
            Drawable toolbar_logo_dr = getResources().getDrawable(R.drawable.ic_top_log);
            mTopToolbar.setLogo(toolbar_logo_dr);
            mTopToolbar.setTitleTextColor(Color.BLACK);

            mTopToolbar.setTitleMarginStart(50);

        }

        // The slip is loaded from the intent only on a fresh start. After recreation the rows come
        // from the saved "ArrList" instead, so edits made before rotation are kept.
        if (savedInstanceState == null) {
            if (!resultSaleList(it))
                return false;
        }

        mDealNumYN = it.getBooleanExtra("dealnum", false);

        if (mSharePref.getBoolean("ChangeStoreHouseSetting", false)) {
            LinearLayoutStoreHouseParent.setVisibility(View.GONE);
        }

        // Without the buy price right, the price headers are hidden with INVISIBLE, which keeps
        // their space so the columns stay aligned with the rows.
        if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) { // 매입단가 표시 권한
            TextViewPriceHeader.setVisibility(View.INVISIBLE);
            TextViewTotalPriceHeader.setVisibility(View.INVISIBLE);
        }

        // The assignment inside the condition stores the WMSSave extra in mIsWMS. The WMS list is
        // read only when that extra is true, otherwise mListWMSData keeps its earlier value.
        if (mIsWMS = it.getBooleanExtra("WMSSave", false)) {
            mListWMSData = (ArrayList<WMS_Find_Data>) it.getSerializableExtra("data");
        }

        mPrintPreview = mSharePref.getBoolean("print_preview", false);

        return true;
    }
    public void setPosition(int pos) {
        mListPosition = pos;
    }

    private boolean resultSaleList(Intent data) {
        mIsSaleList = data.getBooleanExtra("IsSaleList", false);
        m_isFromSaleListAct = data.getBooleanExtra("is_from_sale_list_act", true);
        mDealNumYN = data.getBooleanExtra("dealnum", false);
        String salecode = data.getStringExtra("salecode");
        String dealdate;
        if (salecode == null) {
            return true;
        }
        dealdate = data.getStringExtra("dealdate");
        if (dealdate == null) {
            MJToast.Show(this.getApplicationContext(), "거래일자 값이 넘어오지 않았습니다.");
            return false;
        }

        ((Button) findViewById(R.id.btn_new)).setVisibility(View.GONE);
        mEdtCName.setEnabled(false);

        mIsMyTrade = false;

        mTxtDate.setText(dealdate);

        String cname = data.getStringExtra("cname");
        if (cname == null) {
            MJToast.Show(this.getApplicationContext(), "거래처명 값이 넘어오지 않았습니다.");
            return false;
        }
        if (mTblCust == null)
            mTblCust = new TblCust();
        mTblCust.compalias = cname;
        mEdtCName.setTag(null);
        mEdtCName.setText(cname);

        String ccode = data.getStringExtra("ccode");
        if (ccode == null) {
            MJToast.Show(this.getApplicationContext(), "거래처코드 값이 넘어오지 않았습니다.");
            return false;
        }
        mTblCust.code = ccode;

        mEdtCName.setTag(ccode);

        String ceoname = data.getStringExtra("ceoname");
        if (ceoname != null)
            mTblCust.ceoname = ceoname;
        int saleko = data.getIntExtra("salepriceNo", 0);
        int buyko = data.getIntExtra("buypriceNo", 0);
        mTblCust.salePriceNo = saleko;
        mTblCust.buyPriceNo = buyko;

        queryList(salecode);
        new TaskCurnBalnUpdate().execute();
        return true;
    }

    private class CheckConnection extends AsyncTask<SaleEditMainItem, Void, Boolean> {

        @Override
        protected Boolean doInBackground(SaleEditMainItem... params) {

            String sql = "SELECT midx, seq FROM sale_d WHERE origin_midx = " + params[0].code
                    + " AND origin_seq = " + params[0].seq;

            JSONArray arr = null;
            try {

                arr = WebUtil.getJSArraySQL(sql);

            } catch (Exception e) {

            }

            if (arr == null) {
                return false;
            } else {
                return true;
            }
        }
    }
    private class CheckExpriationReturn extends AsyncTask<SaleEditMainItem, Void, Boolean> {

        @Override
        protected Boolean doInBackground(SaleEditMainItem... params) {
            boolean result = false;
            try {
                String sql = "SELECT * FROM expriation_stock AS s WHERE s.link_key_mast = " + params[0].code + " AND";
                sql += " s.link_key_det = " + params[0].seq;

                JSONArray arr = WebUtil.getJSArraySQL(sql);

                if (arr != null) {
                    double c = arr.getJSONObject(0).getDouble("c_qty");
                    // true when part of the returned stock has been shipped out again
                    if (arr.getJSONObject(0).getDouble("f_qty") != c) {
                        result = true;
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }
    }
    private class GetCheckExpriation extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String select = "SELECT expriation_yn FROM product_m WHERE code = ";
            String pcode = params[0];
            int result = 0;

            result = WebUtil.getSqlResultInt(select + pcode);
            if (result == 1) {
                return true;

            } else {

                return false;

            }

        }
    }

    /** Work to run once the server date has been fetched. */
    public abstract class SubRoutine {

        /**
         * Runs onInit with the given parameters and returns this, so the subroutine can be built,
         * filled and handed over in one expression.
         */
        public final SubRoutine init(Object... params) {
            onInit(params);
            return this;
        }

        /**
         * onDestory always follows onRoutine, including when onRoutine returns early. If onRoutine
         * throws, onDestory is skipped.
         */
        public final void routine(Object... params) {
            onRoutine(params);
            onDestory();
        }

        // 종료 및 해제
        public abstract void onDestory();

        // 초기화
        public abstract void onInit(Object... params);

        // 실행문
        public abstract void onRoutine(Object... params);
		public SubRoutine() {}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int menuIndex = info.position;

        String pcode = mArrList.get(menuIndex).pcode;
        if (pcode.equals("1")) {
            ViewUtil.msgBox(this, "임의 등록 상품은 천년경영3CS(PC)에서만 삭제 및 상품정보 보기가 가능합니다.");
            return;
        }

        if (v == mLstvMain) {

            menu.setHeaderTitle(mArrList.get(menuIndex).getJoinPNameNorm());
            menu.add(0, 1, 0, "삭제");
            menu.add(0, 2, 0, "상품정보");
            if ((myapp.getAddonExpriation() && mBizMode == 1)) {

                AsyncTask<String, Void, Boolean> task = null;

                try {
                    String pcode2 = mArrList.get(menuIndex).pcode;
                    task = new GetCheckExpriation().execute(pcode2);
                    if (task.get()) {
                        menu.add(0, 3, 0, "소비기한 등록/보기");
                    }
                } catch (Exception e){

                }
            }
            if (myapp.addonMdeq) {
                menu.add(0, 4, 0, "UDI정보");
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        mListCurPos = info.position;

        switch (item.getItemId()) {

            case 1:
                getServerToday(new SubRoutine() {
                    @Override
                    public void onInit(Object... params) {

                    }

                    @Override
                    public void onRoutine(Object... params) {
                        boolean isOK = false;
                        boolean auth_edit_closed = false;
                        if (mBizMode == 0) {
                            isOK = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 3);

                        } else {
                            isOK = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 3);
                            auth_edit_closed = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                        }

                        if (isOK) {
                            if (m_TaxYn) {
                                ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 삭제를 할 수 없습니다.");
                                isOK = false;
                            }

                            if (isOK && mBizMode == 1 && m_ReceiptYn && !auth_edit_closed) {
                                ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 삭제할 권한이 없습니다.");
                                isOK = false;
                            }
                        } else {
                            ViewUtil.msgBox(SaleEditAct.this, "전표 삭제 권한이 없습니다.");
                            isOK = false;
                        }

                        if (isOK)
                            showDialog(DLG_DEL_ITEM);
                    }

                    @Override
                    public void onDestory() {

                    }
                });

                break;

            case 2:
                startActOnProdDetail(mListCurPos);
                break;

            case 3:
                AddExpiration(mListCurPos);
                return super.onContextItemSelected(item);
            case 4: {
                startActOnProdDetail_UDI(mListCurPos);
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private void AddExpiration(int pos) {
        Intent i = new Intent(this, ExpirationOutActivity.class);
        i.putExtra("midx", mArrList.get(pos).code);
        i.putExtra("seq", mArrList.get(pos).seq);
        i.putExtra("pcode", mArrList.get(pos).pcode);
        i.putExtra("ccode", mTblCust.code);
        i.putExtra("cname", mTblCust.compname);
        i.putExtra("qty", mArrList.get(pos).qnt);
        i.putExtra("in_type", 1);
        if (mArrList.get(pos).slip_type == 10) {
            i.putExtra("returnYn", true);
        } else {
            i.putExtra("returnYn", false);
        }

        this.startActivity(i);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DLG_PRINT:
            if (mPrintPreview) {
                PrintPreViewStart();
            } else {
                PrintStart();
            }
            break;

        case DLG_NEWSALE:
            return new AlertDialog.Builder(this).setTitle("새전표")
                    .setMessage("정말 새전표를 입력하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            clearScreen(true);
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();

        case DLG_DEL_ITEM:
            if (myapp.addonMdeq && mBizMode == 0) {
                if (!UdiUtill.CheckUdiStock(mTblSaleNew.code, String.valueOf(mTblSaleNew.seq))) {
                    ViewUtil.msgBox(this, "의료기기 재고가 사용된 내역은 수정/삭제할 수 없습니다");
                    return null;
                }
            }
            return new AlertDialog.Builder(this).setTitle("삭제")
                    .setMessage("정말 삭제하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (myapp.getAddonExpriation()) {
                                try {
                                    if (mBizMode == 0) {
                                        String midx = mArrList.get(mListCurPos).code;
                                        String seq = Integer.toString(mArrList.get(mListCurPos).seq);
                                        AsyncTask<String, Void, Boolean> task = new CheckExpriation().execute(midx, seq);
                                        if (!task.get()) {
                                            mIsScannerAct = false;
                                            new DelTask().execute(mArrList.get(mListCurPos));
                                        } else {
                                            ViewUtil.msgBox(SaleEditAct.this, "소비기한 출고내역이 있는 상품은 삭제에서 제외됩니다.");
                                        }
                                    } else if (mBizMode == 1) {
                                        if (mArrList.get(mListCurPos).slip_type == 10) {
                                            AsyncTask<SaleEditMainItem, Void, Boolean> task = new CheckExpriationReturn().execute(mArrList.get(mListCurPos));
                                            boolean result = task.get();

                                            if (result) {
                                                ViewUtil.msgBox(SaleEditAct.this, "[반품매출]내역 중 반품된 [소비기한]상품이 다시 출고된 내역이 있는 상품은 삭제에서 제외됩니다.");
                                                return;
                                            }
                                            mIsScannerAct = false;
                                            new DelTask().execute(mArrList.get(mListCurPos));

                                        } else {
                                            mIsScannerAct = false;
                                            new DelTask().execute(mArrList.get(mListCurPos));
                                        }
                                    } else {
                                        mIsScannerAct = false;
                                        new DelTask().execute(mArrList.get(mListCurPos));
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                mIsScannerAct = false;
                                new DelTask().execute(mArrList.get(mListCurPos));
                            }
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();

        case DLG_OFFICE_RELEASE:
            setOfficeReleaseDate();
            return null;

        case DLG_DONT_PRINT:
            return new AlertDialog.Builder(this).setTitle("영수증")
                    .setMessage("거래 내역과 입금 내역이 없습니다.")
                    .setPositiveButton("확인", null)
                    .create();
        case DLG_RECEIPT_EMAIL:
            startActivityForResult(new Intent(this, SelectAccountDialogActivity.class), ACT_SELECT_ACCOUNT);
            return null;

        case DLG_DEL_ITEM_TAX:
            return new AlertDialog.Builder(this).setTitle("삭제")
                    .setMessage("선택된 전표자료는 계산서가 발행되었습니다.\n계산서는 따로 삭제하셔야 합니다.\n전표만 삭제 하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            new DelTask().execute(mArrList.get(mListCurPos));
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();
        case DLG_DEL_ITEM_MULTI:
            return new AlertDialog.Builder(this).setTitle("삭제")
                    .setMessage("정말 선택한 항목을 삭제하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mIsDeleteFinishPosition = false;
                            for (int i = 0; i < mArrList.size(); i++) {
                                if (mArrList.get(i).isSelected) {
                                    if (myapp.getAddonExpriation()) {
                                        try {
                                            if (mBizMode == 0) {
                                                String midx = mArrList.get(i).code;
                                                String seq = Integer.toString(mArrList.get(i).seq);
                                                AsyncTask<String, Void, Boolean> task = new CheckExpriation().execute(midx, seq);
                                                if (!task.get()) {
                                                    new DelTask().execute(mArrList.get(i));

                                                } else {
                                                    mArrList.get(i).isSelected = false;
                                                    ViewUtil.msgBox(SaleEditAct.this, "소비기한 출고내역이 있는 상품은 삭제에서 제외됩니다.");
                                                }
                                            } else if (mBizMode == 1) {
                                                AsyncTask<SaleEditMainItem, Void, Boolean> task = new CheckConnection().execute(mArrList.get(i));
                                                boolean result = task.get();
                                                if (!result) {
                                                    new DelTask().execute(mArrList.get(i));

                                                } else {
                                                    mArrList.get(i).isSelected = false;
                                                    MJToast.Show(getApplicationContext(), "반품과 연결된 자료는 [삭제]에서 제외됩니다.");
                                                }
                                            } else {
                                                new DelTask().execute(mArrList.get(i));

                                            }
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        new DelTask().execute(mArrList.get(i));
                                    }
                                }

                                if (i == mArrList.size() - 1) {
                                    mIsDeleteFinishPosition = true;
                                }
                            }
                        }
                    })
                    .setNegativeButton("아니오", null)
                    .create();
        }

        return null;
    }

    private void PrintPreViewStart() {
        mDeviceKind = "PreView";
        new PrintTask().execute();
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			removeDialog(0);
		}
	}

    /**
     * Every branch clears mNewData before printing. "woosim" devices go through
     * initBluetoothConnection, all others straight to startPrint.
     */
    private void PrintStart(){
        if(mPrintMsg){
            if(mArrList.size() > 0){
                // 블루투스 연결권한 부여 (근처기기 권한허용) 받기
                if (Build.VERSION.SDK_INT >= 31) {
                    if(CheckPermissionBluetoothConnect()){
                        mNewData = false;
                        if(mDeviceKind.equals("woosim")){
                            initBluetoothConnection();
                        }else{
                            startPrint();
                        }
                    }else{
                        MJToast.Show(getApplicationContext(), "근처기기 권한을 허용 해주시기 바랍니다.");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }
                else {
                    mNewData = false;
                    if(mDeviceKind.equals("woosim")){
                        initBluetoothConnection();
                    }else{
                        startPrint();
                    }
                }
            } else{
                // With no rows the user is asked whether to print the deposit record alone.
                AlertDialog.Builder dialog1 = new AlertDialog.Builder(SaleEditAct.this);
                dialog1.setTitle("영수증");
                dialog1.setMessage("인쇄 할 거래내역이 없습니다. "+ "입금내역만 인쇄하시겠습니까?");
                dialog1.setPositiveButton("예", new OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mNewData = false;
                        if(mDeviceKind.equals("woosim")){
                            initBluetoothConnection();
                        }else{
                            startPrint();
                        }
                    }
                });
                dialog1.setNegativeButton("아니오", null);
                dialog1.show();
            }
        }else{
            // With preview on there is no confirmation dialog; the permission check runs at once.
            boolean isPrintPreview = mSharePref.getBoolean("print_preview", false);
            if(isPrintPreview){
                boolean permisionConnect = CheckPermissionBluetoothConnect();
                if(Build.VERSION.SDK_INT >= 31) {
                    if (!permisionConnect) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle("블루투스에 대한 액세스가 필요합니다");
                        alertDialog.setMessage("영수증 프린터에 연결할 수 있도록 근처기기 권한을 추가해주세요.");
                        alertDialog.setPositiveButton(android.R.string.ok, null);
                        // The settings screen opens when the alert is dismissed, whether by OK or
                        // by backing out.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        });
                        alertDialog.show();
                    } else {
                        mNewData = false;
                        if(mDeviceKind.equals("woosim")){
                            initBluetoothConnection();
                        }else{
                            startPrint();
                        }
                    }
                }else{
                    mNewData = false;
                    if(mDeviceKind.equals("woosim")){
                        initBluetoothConnection();
                    }else{
                        startPrint();
                    }
                }
            }else{
                String _message = "정말 영수증을 인쇄하시겠습니까?";
                // An empty list changes only the wording; "예" still prints.
                if(mArrList.size()==0)
                    _message = "인쇄 할 거래내역이 없습니다. 입금내역만 인쇄하시겠습니까?";

                AlertDialog.Builder dialog1 = new AlertDialog.Builder(SaleEditAct.this);
                dialog1.setTitle("영수증");
                dialog1.setMessage(_message);
                dialog1.setPositiveButton("예", new OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Here the permission is checked only after the user confirms.
                        boolean permisionConnect = CheckPermissionBluetoothConnect();
                        if(Build.VERSION.SDK_INT >= 31) {
                            if (!permisionConnect) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleEditAct.this);
                                alertDialog.setTitle("블루투스에 대한 액세스가 필요합니다");
                                alertDialog.setMessage("영수증 프린터에 연결할 수 있도록 근처기기 권한을 추가해주세요.");
                                alertDialog.setPositiveButton(android.R.string.ok, null);
                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                    }
                                });
                                alertDialog.show();
                            } else {
                                mNewData = false;
                                if(mDeviceKind.equals("woosim")){
                                    initBluetoothConnection();
                                }else{
                                    startPrint();
                                }
                            }
                        }else{
                            mNewData = false;
                            if(mDeviceKind.equals("woosim")){
                                initBluetoothConnection();
                            }else{
                                startPrint();
                            }
                        }
                    }
                });
                dialog1.setNegativeButton("아니오", null);
                dialog1.show();
            }
        }
    }

	/**
	 * Scales the resource to exactly newWidth x newHeight, so the aspect ratio is not kept: a
	 * 100x50 image asked for 50x50 gets factors 0.5 and 1.0.
	 */
	private Drawable resizeImage(int id, int newWidth, int newHeight) {
		Bitmap BitmapOrg = BitmapFactory.decodeResource(getResources(), id);
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);
		// 변경된 크기에 따라 새로운 비트맵 만들기
		Bitmap resizedItem = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);
		// drawable 객체 반환하기
		Drawable newIcon = new BitmapDrawable(resizedItem);
		return newIcon;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group and item id are raised together, so each top-level item has groupId == itemId;
		// onOptionsItemSelected switches on the group and onPrepareOptionsMenu looks items up by
		// id, so both must stay in step.
		int orders = Menu.NONE;
		int group = 0;
		int menuId = 0;
		menu.add(group++, menuId++, orders, "거래내역").setIcon(R.drawable.title_logo);
		menu.add(group++, menuId++, orders, "업체정보").setIcon(R.drawable.ic_cust);
		menu.add(group++, menuId++, orders, "상품조회").setIcon(R.drawable.ic_prod);
		SubMenu sortMenu = menu.addSubMenu(group++, menuId++, orders, "정렬").setIcon(R.drawable.btn_sort);
		// The sort entries reuse group 3 (the "정렬" group) so they land in case 3; the next line
		// restores group to 4, matching menuId again.
		group--;
		// sort items are numbered separately; the sort group passes this id to sortMainListNew
		int sortId = 0;
		sortMenu.add(group, sortId++, orders, "상품명");
		sortMenu.add(group, sortId++, orders, "관리코드");
		group++;
		menu.add(group++, menuId++, orders, "사업장 출고");
		menu.add(group++, menuId++, orders, "바코드 스캐너 연결");
		// Only the label differs on xpda models; the item keeps id 6 and the same handler.
		if (Build.MODEL.toLowerCase().contains("xpda"))
			menu.add(group++, menuId++, orders, "거래명세표 이메일 발행");
		else
			menu.add(group++, menuId++, orders, "거래명세표 발행");
		menu.add(group++, menuId++, orders, "세금계산서 발행");
		menu.add(group++, menuId++, orders, "프린터 연결");
		menu.add(group++, menuId++, orders, "다중삭제");

		menu.add(group++, menuId++, orders, "거래처검색 숫자키보드 사용");
		// getItem takes a position, not an id: this is the 11th top-level item (the sort submenu
		// counts as one). Inserting an item above shifts it.
		menu.getItem(10).setCheckable(true);
		// The check state is restored from the same key that case 10 of onOptionsItemSelected
		// writes.
		menu.getItem(10).setChecked(mSharePref.getBoolean("MENU_USE_NUMBER_KEYBOARD_CUSTOMER", false));

		menu.add(group++, menuId++, orders, "상품검색 숫자키보드 사용");
		// Position 11, the last item; same position rule as above.
		menu.getItem(11).setCheckable(true);
		menu.getItem(11).setChecked(mSharePref.getBoolean("MENU_USE_NUMBER_KEYBOARD_PRODUCT", false));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Office release is offered only in mode 0, when enabled in the app, and when the list has
		// rows.
		if (mBizMode == 0 && myapp.getUseOfficeRelease() && mArrList.size() > 0) {
			menu.findItem(MENU_OFFICE_RELEASE).setVisible(true);
		} else {
			menu.findItem(MENU_OFFICE_RELEASE).setVisible(false);
		}
		// 바코드 스캐너 연결
		if (myapp.isUseScanner()) {
			menu.findItem(MENU_SCANNER).setVisible(true);
		} else {
			menu.findItem(MENU_SCANNER).setVisible(false);
		}
		// 거래명세 이메일 발행
		if (mBizMode == 1 && mArrList.size() > 0) {
			menu.findItem(MENU_RECEIPT).setVisible(true);
		} else {
			menu.findItem(MENU_RECEIPT).setVisible(false);
		}
		// 세금계산서 발행
		if (mBizMode == 1 && mArrList.size() > 0) {
			menu.findItem(MENU_TAX).setVisible(true);
		} else {
			menu.findItem(MENU_TAX).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Dispatch is by group, not item id, because the sort entries share ids 0 and 1 with the
		// first top-level items.
		switch (item.getGroupId()) {
		case MENU_SALE_LIST:
			startActOnFindSale();
			break;
		case MENU_CUST_INFO:
			startActOnCustDetail();
			break;
		case MENU_PROD_FIND:
			startActOnProdList();
			break;
		case MENU_SORT:
			/* 정렬 */
			sortMainListNew(item.getItemId());
			break;
		case MENU_OFFICE_RELEASE:
			/* 사업장 출고 */
			showDialog(DLG_OFFICE_RELEASE);
			break;
		case MENU_SCANNER:
			/* 바코드 스캐너 연결 */
			if (myapp.isUseScanner()) {
				// XPDA and PM500 scanners need no connect step; other kinds re-read "scaner_kind"
				// before connecting.
				if (mScannerKind.equals("XPDA") || mScannerKind.equals("PM500")) {
				} else {
					mScannerKind = mSharePref.getString("scaner_kind", "none");
					myapp.scannerConnect(false);
				}
			}
			break;
		case MENU_RECEIPT:
			/* 거래명세표 이메일 발행 */
			showDialog(DLG_RECEIPT_EMAIL);
			break;
		case MENU_TAX:
			/* 세금계산서 발행 */

			startTaxListAct();
			break;
		case MENU_BT_PRINT:
			/* 프린터 연결 */
			startPrintConnect();
			break;
		case MENU_MULTI_DELETE:
			// Delete mode can only be toggled while the adapter holds rows.
			if (mListAdapt.getCount() > 0) {
				/* 다중 삭제 */
				if (mListAdapt.GetDeleteMode()) {
					mIsDeleteMode = false;
				} else {
					mIsDeleteMode = true;
				}

				// The UI must switch before the adapter is told the mode and refreshed.
				UpdateUIDeleteMode();

				mListAdapt.SetDelete(mIsDeleteMode);
				mListAdapt.notifyDataSetChanged();
			} else
				MJToast.Show(getApplicationContext(), "삭제할 데이터가 없습니다.");
			break;
		case MENU_USE_NUMBER_KEYBOARD_CUSTOMER: {
			/* 거래처 검색 숫자키보드 사용 */
			// Check if already checked
			if (item.isChecked()) {
				item.setChecked(false);
				mEdtCName.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				item.setChecked(true);
				mEdtCName.setInputType(InputType.TYPE_CLASS_NUMBER);
			}

			SharedPreferences.Editor spEdit = mSharePref.edit();
			spEdit.putBoolean("MENU_USE_NUMBER_KEYBOARD_CUSTOMER", item.isChecked());
			// commit writes synchronously, so the choice is stored before the menu is built again.
			spEdit.commit();
			break;
		}
		case MENU_USE_NUMBER_KEYBOARD_PRODUCT: {
			/* 상품 검색 숫자키보드 사용 */
			// Check if already checked
			if (item.isChecked()) {
				item.setChecked(false);
				mEdtPName.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				item.setChecked(true);
				mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
			}

			SharedPreferences.Editor spEdit = mSharePref.edit();
			spEdit.putBoolean("MENU_USE_NUMBER_KEYBOARD_PRODUCT", item.isChecked());
			spEdit.commit();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	private void UpdateUIDeleteMode() {
		// Selections are cleared on every toggle so none carry into a new delete round or survive
		// leaving it.
		Iterator<SaleEditMainItem> _iter = mArrList.iterator();

		while (_iter.hasNext()) {
			SaleEditMainItem item = _iter.next();
			item.isSelected = false;
		}

		// In delete mode, search inputs are disabled and the new/pay/print buttons and totals are
		// hidden so only the delete button acts on the list.
		if (mIsDeleteMode) {
			mTxtDate.setEnabled(false);
			mEdtCName.setEnabled(false);
			mSpinSlip_new.setEnabled(false);
			mEdtPName.setEnabled(false);
			ButtonDeleteList.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_new)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_pay)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_print)).setVisibility(View.GONE);
			mLayoutTot.setVisibility(View.GONE);
		} else {
			mTxtDate.setEnabled(true);
			mEdtCName.setEnabled(true);
			mSpinSlip_new.setEnabled(true);
			mEdtPName.setEnabled(true);
			ButtonDeleteList.setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_new)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_pay)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_print)).setVisibility(View.VISIBLE);
			mLayoutTot.setVisibility(View.VISIBLE);
		}
	}

    // Handles the results of the screens started from the sale editor: adding or changing sale lines,
    // customer and product selection, speech input and printing.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // This runs for every result, cancelled ones too, so the search word and on-screen
            // keyboard are reset whichever screen returned. A failure here is only logged, so the
            // result below is still handled.
            if (mSharePref.getBoolean("clear_search_word", false)) mEdtPName.setText("");
            myapp.TargetKeyBoardHide(mEdtPName);
            myapp.TargetKeyBoardHide(mEdtCName);
            myapp.ScreenKeyBoardHide(this);
        } catch (Exception ee) {
            Log.d("", ee.toString());
        }

        // The switch below reads data without a null check. Cancelled results are handled here and
        // never reach it. A cancel does not reset mMultiIndex or mSelectedProds, so a multi
        // selection stays where it stopped.
        if (resultCode == Activity.RESULT_CANCELED) {
            // While the card payment state is 1, a cancelled screen also drops the key through
            // DeleteuKeyForXPDA.
            if (MyApp.xpdaCardPaymentState == 1)myapp.DeleteuKeyForXPDA();
            if (mIsScannerAct) mIsScannerAct=false;
        } else {
            switch (requestCode) {
                case ACT_PROD_ADD : {  // sale line added
                    TblSale tblsale = (TblSale)data.getExtras().getParcelable("tblsale");
                    m_ReceiptYn = data.getBooleanExtra("receiptyn", false);
                    final boolean isSameExisted = data.getBooleanExtra("is_same_existed", false);
                    final int scode = data.getIntExtra("scode", -1);
                    // With ChangeStoreHouseSetting on, the storehouse comes from the returned
                    // scode. A missing extra gives the text "-1". Otherwise it is read back from
                    // whichever storehouse control the current layout uses.
                    if (mSharePref.getBoolean("ChangeStoreHouseSetting", false)) {
                        mStoHouseCode =  Integer.toString(scode);
                    } else {
                        if (myapp.isUseNewLayOut) {
                            mStoHouseCode =  ViewUtil.getEditTextCodeString(myapp,mSpinSHouse_new,myapp.getStoHouses());
                        } else {
                            mStoHouseCode =  ViewUtil.getSpinTextCode(myapp,mSpinSHouse);
                        }
                    }

                    // code is parsed as an int. A non-numeric code throws NumberFormatException,
                    // which is not caught here.
                    mMidx = Integer.parseInt(tblsale.code);
                    mSeq = tblsale.seq;
                    // On the first line of the slip, the storehouse control is locked so all lines
                    // share one storehouse. In sale mode the deal list number is taken from that
                    // first line only.
                    if (mArrList.size() == 0) {
                        if (mBizMode == 1) {
                            mDealListNo = tblsale.deallistno;
                        }
                        if (myapp.isUseNewLayOut) {
                            mSpinSHouse_new.setEnabled(false);
                        } else {
                            mSpinSHouse.setEnabled(false);
                        }
                    }

                    // The generic slip type name is replaced by the purchase or sale name that
                    // matches mBizMode. slip_type_name must be non-null here.
                    if (mBizMode == 0 && tblsale.slip_type_name.equals("일반")) {
                        tblsale.slip_type_name = "매입";
                    } else if (mBizMode == 1 && tblsale.slip_type_name.equals("일반")) {
                        tblsale.slip_type_name = "매출";
                    }

                    // A line counts as the same one when both code and seq match. Only quantities
                    // and amounts are overwritten, and product, price and barcode stay. If no line
                    // matches, the list is left unchanged.
                    if (isSameExisted) {
                        // update the line that already holds this sale item
                        for (int i = 0; i < mArrList.size(); i++) {
                            SaleEditMainItem item = mArrList.get(i);
                            if (item.code.equals(tblsale.code) && item.seq == tblsale.seq) {
                                item.qnt = tblsale.qnt;
                                item.boxqnt = tblsale.boxqnt;
                                item.piceqnt = tblsale.piceqnt;
                                item.amt = tblsale.amount;
                                item.tax = tblsale.tax;
                                item.dc = tblsale.dc;
                                item.total = tblsale.total;
                                item.bigo = tblsale.bigo;
                                mListAdapt.notifyDataSetChanged();
                                mLstvMain.setSelection(i);
                                break;
                            }
                        }
                    } else {
                        SaleEditMainItem item = new SaleEditMainItem(tblsale.code, tblsale.pcode,
                                tblsale.pname, tblsale.pnorm, data.getStringExtra("barcode"), tblsale.price,
                                tblsale.qnt, tblsale.boxqnt, tblsale.piceqnt, tblsale.amount,
                                tblsale.tax, tblsale.dc, tblsale.total, tblsale.bigo, tblsale.code2,
                                tblsale.unit, tblsale.taxlistno, tblsale.tax_type, tblsale.seq,
                                tblsale.receipt_yn, tblsale.slip_type, tblsale.slip_type_name,
                                tblsale.origin_midx, tblsale.origin_seq, mBizMode, tblsale.set_type,
                                tblsale.bowlQty, tblsale.udi, tblsale.suplytypecode, tblsale.isdiffdvyfg,
                                tblsale.dvyfgplacebcnccode);
                        mArrList.add(item);
                        mListAdapt.notifyDataSetChanged();
                        mLstvMain.setSelection(mArrList.size() - 1);
                    }
                    // Adds the whole returned total, in the update branch as well as the add
                    // branch. Case 1 adds only the difference.
                    mBalance += tblsale.total;
                    dispTotal(true);

                    // continue with the next product of a multi selection
                    if (mMultiIndex != -1) {
                        mMultiIndex++;
                        if (mMultiIndex < mSelectedProds.length) {
                            startActOnAdd((TblProd)mSelectedProds[mMultiIndex], 0, true);
                        } else {
                            mMultiIndex = -1;
                            mSelectedProds = null;
                            myapp.mIsMultiSelectProdChangePrice = false;
                        }
                    } else if (mSharePref.getBoolean("show_open_keyboard", false)) {
                        mEdtPName.requestFocus();
                    }
                    mIsScannerAct = false;
                }
                break;
                case ACT_PROD_EDIT : {  // sale line changed or deleted
                    // Without a valid row, mArrList.get below would throw, so the result is
                    // dropped with a toast.
                    if (mListCurPos == -1) {
                        MJToast.Show(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos));
                        return;
                    }

                    final int scode = data.getIntExtra("scode", -1);
                    if (mSharePref.getBoolean("ChangeStoreHouseSetting", false)) {
                        mStoHouseCode =  Integer.toString(scode);
                    } else {
                        if (myapp.isUseNewLayOut) {
                            mStoHouseCode =  ViewUtil.getEditTextCodeString(myapp,mSpinSHouse_new,myapp.getStoHouses());
                        } else {
                            mStoHouseCode =  ViewUtil.getSpinTextCode(myapp,mSpinSHouse);
                        }
                    }

                    // For this request, RESULT_OK means the line was changed and the custom result
                    // code 1 means it was deleted. Any other code only updates mStoHouseCode.
                    if (resultCode == Activity.RESULT_OK) {
                        TblSale tblsale = (TblSale)data.getExtras().getParcelable("tblsale");
                        m_ReceiptYn = data.getBooleanExtra("receiptyn", false);

                        SaleEditMainItem item = mArrList.get(mListCurPos);
                        // The difference must be taken before item.total is overwritten. With an
                        // old total of 5000 and a new one of 7000, the balance rises by 2000, and
                        // with a new total of 3000 it falls by 2000.
                        double balndiff = tblsale.total - item.total;
                        item.pcode = tblsale.pcode;
                        item.prodName = tblsale.pname;
                        item.prodNorm = tblsale.pnorm;
                        item.barCode = data.getStringExtra("barcode");
                        item.price = tblsale.price;
                        item.qnt = tblsale.qnt;
                        item.boxqnt = tblsale.boxqnt;
                        item.piceqnt = tblsale.piceqnt;
                        item.amt = tblsale.amount;
                        item.tax = tblsale.tax;
                        item.total = tblsale.total;
                        item.bigo = tblsale.bigo;
                        item.dc = tblsale.dc;
                        mListAdapt.notifyDataSetChanged();
                        mBalance += balndiff;
                        dispTotal(true);

                        // Logging is two steps. First the before-state from mPreItem is written
                        // with action "0". When the server answers "[ok]", the listener writes the
                        // after-state with action "1" and the key the server returned. That links
                        // both records.
                        final String slip_data_created = data.getExtras().getString("slip_data_created");
                        if (this.myapp.getUseSlipLog()) {
                            // 로그 기록 webservice
                            WebLog.OnResultListener listner = new WebLog.OnResultListener() {
                                @Override
                                public void OnResult(WebLog webService, String data, Object[] arrObj) {
                                    // arrObj is the Object array passed with the first write. It
                                    // carries the list item and the slip date as they were when
                                    // the request was made. The second write therefore logs that
                                    // item even if mListCurPos has moved since then.
                                    if (arrObj == null) return;
                                    SaleEditMainItem item = (SaleEditMainItem)arrObj[0];
                                    String sliptno = (String)arrObj[1];

                                    if (data.startsWith("[ok]")) {
                                        // The key is the text after the first '=' in the second
                                        // ';'-separated field. For "[ok];key=42" that gives "42".
                                        // An answer with no ';' or no '=' in that field throws
                                        // ArrayIndexOutOfBoundsException.
                                        String returnedKey = data.split(";")[1].toString().split("=")[1].toString();
                                        if (mBizMode == 0) {
                                            if (myapp.isUseNewLayOut) {
                                                // The after-state record uses the date that came
                                                // back in arrObj as its slip number argument. The
                                                // first write passes mTxtDate text in that position.
                                                webService.writeBuyLog("1",item.code,String.valueOf(item.seq),
                                                        mStoHouseCode,
                                                        mTblCust.code,
                                                        item.pcode,
                                                        Double.toString(item.qnt),
                                                        Double.toString(item.price),
                                                        Double.toString(item.amt),
                                                        Double.toString(item.tax),
                                                        Double.toString(item.dc),
                                                        Double.toString(item.total),
                                                        sliptno,
                                                        myapp.getDeviceName(),
                                                        mMyMAC,    // mac
                                                        mMyIP,
                                                        returnedKey, // Key
                                                        slip_data_created,
                                                        null);
                                            } else {
                                                webService.writeBuyLog("1",item.code,String.valueOf(item.seq),
                                                        mStoHouseCode,
                                                        mTblCust.code,
                                                        item.pcode,
                                                        Double.toString(item.qnt),
                                                        Double.toString(item.price),
                                                        Double.toString(item.amt),
                                                        Double.toString(item.tax),
                                                        Double.toString(item.dc),
                                                        Double.toString(item.total),
                                                        sliptno,
                                                        myapp.getDeviceName(),
                                                        mMyMAC,    // mac
                                                        mMyIP,
                                                        returnedKey, // Key
                                                        slip_data_created,
                                                        null);
                                            }
                                        } else {
                                            if (myapp.isUseNewLayOut) {
                                                webService.writeSaleLog("1",item.code,String.valueOf(item.seq),
                                                        mStoHouseCode,
                                                        mTblCust.code,
                                                        item.pcode,
                                                        Double.toString(item.qnt),
                                                        Double.toString(item.price),
                                                        Double.toString(item.amt),
                                                        Double.toString(item.tax),
                                                        Double.toString(item.dc),
                                                        Double.toString(item.total),
                                                        sliptno,
                                                        myapp.getDeviceName(),
                                                        mMyMAC,    // mac
                                                        mMyIP,
                                                        returnedKey, // Key
                                                        slip_data_created,
                                                        null);
                                            } else {
                                                webService.writeSaleLog("1",item.code,String.valueOf(item.seq),
                                                        mStoHouseCode,
                                                        mTblCust.code,
                                                        item.pcode,
                                                        Double.toString(item.qnt),
                                                        Double.toString(item.price),
                                                        Double.toString(item.amt),
                                                        Double.toString(item.tax),
                                                        Double.toString(item.dc),
                                                        Double.toString(item.total),
                                                        sliptno,
                                                        myapp.getDeviceName(),
                                                        mMyMAC,    // mac
                                                        mMyIP,
                                                        returnedKey, // Key
                                                        slip_data_created,
                                                        null);
                                            }

                                        }
                                    }
                                }
                            };

                            // mTblCust.code is read for every log write. A customer must therefore
                            // be selected before lines are changed while the slip log is on.
                            final WebLog extwebLog = new WebLog(myapp, listner);
                            if (mBizMode == 0) {
                                if (myapp.isUseNewLayOut) {
                                    extwebLog.writeBuyLog("0", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                } else {
                                    extwebLog.writeBuyLog("0", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                }
                            } else {
                                if (myapp.isUseNewLayOut) {
                                    extwebLog.writeSaleLog("0", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                } else {
                                    extwebLog.writeSaleLog("0", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                }
                            }
                        }

                    } else if (resultCode == 1) {
                        // With the slip log on, the line is removed only after the server answers
                        // "[ok]" to the deletion record. Any other answer shows an alert, and the
                        // line and balance stay as they are.
                        WebLog.OnResultListener listner2 = new WebLog.OnResultListener() {
                            @Override
                            public void OnResult(WebLog webService, String data, Object[] arrObj) {
                                if (data.startsWith("[ok]")) {
                                    succedDel();
                                } else {
                                    new AlertDialog.Builder(SaleEditAct.this)
                                            .setTitle("알림")
                                            .setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
                                            .setPositiveButton("확인", null)
                                            .show();
                                }

                            }
                        };
                        WebLog extwebLog2 = new WebLog(myapp,listner2);
                        String slip_data_created = data.getExtras().getString("slip_data_created");
                        // With the slip log off, the line is deleted at once with no server round
                        // trip.
                        if (this.myapp.getUseSlipLog()) {
                            if (mBizMode == 0) {
                                if (myapp.isUseNewLayOut) {
                                    // Action "2" marks a deletion. The key is empty because no
                                    // second record follows.
                                    extwebLog2.writeBuyLog("2", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                } else {
                                    extwebLog2.writeBuyLog("2", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                }
                            } else {
                                if (myapp.isUseNewLayOut) {
                                    extwebLog2.writeSaleLog("2", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});

                                } else {
                                    extwebLog2.writeSaleLog("2", mPreItem.code,String.valueOf(mPreItem.seq),
                                            mStoHouseCode,
                                            mTblCust.code,
                                            mPreItem.pcode,
                                            Double.toString(mPreItem.qnt),
                                            Double.toString(mPreItem.price),
                                            Double.toString(mPreItem.amt),
                                            Double.toString(mPreItem.tax),
                                            Double.toString(mPreItem.dc),
                                            Double.toString(mPreItem.total),
                                            mTxtDate.getText().toString(),
                                            myapp.getDeviceName(),
                                            mMyMAC,    // mac
                                            mMyIP,
                                            "",          // Key
                                            slip_data_created,
                                            new Object[] {mArrList.get(mListCurPos), mTxtDate.getText().toString()});
                                }
                            }
                        } else {
                            succedDel();
                        }
                    }
                }
                break;
                // The tag is cleared while the name text is replaced and set to the customer code
                // afterward. It holds the code only once the name shown matches the chosen
                // customer.
                case ACT_FIND_CUST :  // customer selected
                    mTblCust = (TblCust)data.getExtras().getParcelable("tblcust");
                    mEdtCName.setTag(null);
                    // save_check_cust_name chooses between the full company name and the alias for
                    // display. The code stored in the tag is the same either way.
                    if (mSharePref.getBoolean("save_check_cust_name", false)) {
                        mEdtCName.setText(mTblCust.compname);
                    } else {
                        mEdtCName.setText(mTblCust.compalias);
                    }
                    mEdtCName.setTag(mTblCust.code);
                    // The balance is replaced, not added to, with the new customer's balance for
                    // the current mode. Lines added before this no longer count toward it.
                    mBalance = mTblCust.getBaln(mBizMode);
                    // In WMS mode the slip is saved automatically at once. Otherwise the list is
                    // reloaded for the new customer.
                    if (mIsWMS) {
                        SaveAutoWMS();
                    } else {
                        queryList("");
                    }
                    break;
                case ACT_FIND_PROD :  // product selected
                    try {
                        // The chosen product search type is restored from the result, falling back
                        // to the current control value. It is stored under saleedit_prodtype_index
                        // so it survives the next start. Any failure here is ignored so the
                        // product below is still handled.
                        int n=-1;
                        if (myapp.isUseNewLayOut) {
                            n = data.getIntExtra("find_type",  ViewUtil.getEditTextCodeIndex(myapp,mSpinFindPType_new,getResources().getStringArray(R.array.find_type_prod)));
                        } else {
                            n = data.getIntExtra("find_type", mSpinFindPType.getSelectedItemPosition());
                        }

                        if (myapp.isUseNewLayOut) {
                            mSharePref.getInt("saleedit_prodtype_index", 0);
                            ViewUtil.setEditTextStringByIndex(myapp,mSpinFindPType_new,getResources().getStringArray(R.array.find_type_prod), n);
                        } else {
                            mSpinFindPType.setSelection(n);
                        }

                        SharedPreferences.Editor sp =  mSharePref.edit();
                        sp.putInt("saleedit_prodtype_index", n);
                        sp.commit();
                    } catch (Exception e) {
                    }
                    // A multi selection starts the chain at index 0, and the rest continues in
                    // case 0 as each line comes back.
                    if (data.getBooleanExtra("multi_selected", false)) {
                        mSelectedProds = data.getExtras().getParcelableArray("tblprod_multi");
                        mMultiIndex = 0;
                        startActOnAdd((TblProd)mSelectedProds[0], data.getIntExtra("barcodetype", 0), true);
                    } else {
                        mSelectedProds = null;
                        mMultiIndex = -1;
                        TblProd tblprod = (TblProd)data.getExtras().getParcelable("tblprod");
                        final boolean isNewBox = data.getBooleanExtra("OptionNewBox", false);
                        // When no single product was returned, the first product of the multi
                        // array is used.
                        if (tblprod == null) {
                            tblprod = (TblProd)(mSelectedProds = data.getExtras().getParcelableArray("tblprod_multi"))[0];
                        }
                        final int barcode_type = data.getIntExtra("barcodetype", 0);
                        // With the Daeil add-on, the normal add path and the scanner auto-save
                        // below are bypassed.
                        if (myapp.addonDaeil) {
                            // 대일전용 예외처리
                            DaeilActOnAdd(tblprod, barcode_type, isNewBox);
                        } else {
                            // Auto-save applies only to a product found by barcode. mIsBarcode is
                            // a one-shot flag and is cleared before use, so the next product goes
                            // through the add screen unless a new scan sets it again.
                            if (mSharePref.getBoolean("scaner_autosaveProd_sale", false)) {
                                if (this.mIsBarcode) {
                                    this.mIsBarcode = false;
                                    TestActOnAdd2(tblprod, barcode_type, isNewBox);
                                } else {
                                    startActOnAdd(tblprod, barcode_type, isNewBox);
                                }
                            } else {
                                startActOnAdd(tblprod, barcode_type, isNewBox);
                            }
                        }
                    }
                    break;
                case ACT_FIND_SALE :
                    // The flag is cleared before the returned sale list is applied.
                    mIsNewStart = false;
                    resultSaleList(data);
                    break;
                case REQUEST_ENABLE_BT :
                    // Print settings are set up only after the Bluetooth connection screen returns
                    // RESULT_OK.
                    if (resultCode == Activity.RESULT_OK) {
                        initPrintSetting();
                    } else {
                        MJToast.Show(getApplicationContext(), "블루투스 장치에 연결할 수 없습니다.");
                    }
                    break;
                case ACT_ELECTRONIC_SIGN :
                    // The receipt is printed only when the preview or confirm screen returns
                    // RESULT_OK. Otherwise the user is told printing was cancelled.
                    if (resultCode == Activity.RESULT_OK) {
                        new PrintTask().execute(new String[0]);
                    } else {
                        MJToast.Show(getApplicationContext(), "영수증 출력이 취소되었습니다.");
                    }
                    break;
                case ACT_RECVLIST :
                    // The customer's current balance is refreshed in the background whatever this
                    // screen returned.
                    new TaskCurnBalnUpdate().execute(new Void[0]);	// 거래처정보 갱신
                    break;
                case ACT_TAXLIST :
                    // The list is reloaded only when the screen reports a change.
                    if (resultCode == Activity.RESULT_OK) {
                        queryList("");
                    }
                    break;
                case ACT_CUST_VOICE : {  // speech input for the customer name
                    // The top recognition result is used. An empty result list would throw at
                    // results[0].
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String[] results = new String[matches.size()];
                    matches.toArray(results);

                    // The recognised text becomes the customer search word, and the customer
                    // search starts right away.
                    mEdtCName.setText("" + results[0]);
                    startActOnFindCust(false);
                }
                break;
                case ACT_PROD_VOICE : {  // speech input for the product name
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String[] results = new String[matches.size()];
                    matches.toArray(results);

                    mEdtPName.setText("" + results[0]);
                    // When the slip has an issued statement, changing or deleting its data puts it
                    // back to unissued. The user must therefore confirm before the product search
                    // starts. Cancel leaves the recognised text in the field and does nothing
                    // else.
                    if (m_ReceiptYn) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("명세서 발행분 수정/삭제");
                        builder.setMessage("명세서 발행 된 자료를 수정/삭제하면 [미발행]상태로 변경됩니다.\n정말 변경하시겠습니까?")
                                .setCancelable(false)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActOnFindProd();
                                    }
                                })
                                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        startActOnFindProd();
                    }
                }
                break;
                case ACT_SELECT_ACCOUNT :
                    // The chosen account and the barcode option must be stored before
                    // sendReceiptEmail reads them.
                    mBankName = data.getStringExtra("Select_Account");
                    mIsShowBarCode = data.getBooleanExtra("CheckBoxShowBarcode", false);

                    sendReceiptEmail();
                    break;
                case ACT_PRINTPREVIEW :
                    // Preview is switched off and the printer kind is read again from the default
                    // preferences, with "none" if unset. Printing then uses the current setting.
                    mPrintPreview = false;
                    mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind", "none");
                    PrintStart();
                    break;
                default: break;
            }
        }
    }

    /**
     * A null adapter means the device has no Bluetooth. A disabled adapter triggers an enable
     * request with request code 5, so printer setup is not started here in that case. Only an
     * enabled adapter goes straight to initPrintSetting.
     */
    private void initBluetoothConnection() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            MJToast.Show(getApplicationContext(), "블루투스를 사용할 수 없습니다.");
            return;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else initPrintSetting();
        }
    }

    /**
     * Nothing is set up unless printReadSetting returns true. "kis2000" and "woosim" must match
     * printer_kind exactly, while "spp-r215" and "xpda" only need to appear in it. The default
     * "none" falls through to the no-printer message.
     */
    private void initPrintSetting() {
        if (!printReadSetting()) return;
        mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind",
                "none");
        mCardDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString(
                "card_device_kind", "none");
        if (mDeviceKind.equals("kis2000")) {
            startKisService();
        } else if (mDeviceKind.equals("woosim")) {
            startWoosimService();
        } else if (mDeviceKind.contains("spp-r215")) {
            // The spp-r215 path needs the BIXOLON app installed. Without it, the user is offered a
            // store page instead of starting the print task.
            if (getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn") == null) {
                MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
                mDialog = createDialog();
                mDialog.show();
                return;
            } else {
                new PrintTask().execute();
            }
        } else if (mDeviceKind.contains("xpda")) {
            // xpda는 별도 서비스 시작 없음
        } else {
            MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
        }
    }

    private AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle("알림").setMessage("BIXOLON앱을 설치하시겠습니까?").setCancelable(true);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + "com.bixolon.icpayksn")));
                // Dismisses through the mDialog field rather than the callback's dialog argument.
                // This works because mDialog holds the dialog that was shown.
                setDismiss(mDialog);
            }
        });
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setDismiss(mDialog);
            }
        });
        return builder.create();
    }

    /**
     * Does nothing for a null dialog or one that is already closed, so it can be called twice.
     */
    private void setDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Needs mBluetoothAdapter from initBluetoothConnection. A bonded device matches when its
     * lower-cased name contains printer_kind. A connection is only started while getState()
     * returns 0.
     */
    private void startWoosimService() {
        mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
        mWoosim = new WoosimService(mWoosimHandler);
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice btDeviceToConnect : devices) {
            if (btDeviceToConnect != null && !TextUtils.isEmpty(btDeviceToConnect.getName()))
                if (btDeviceToConnect.getName().toLowerCase().contains(mDeviceKind))
                    if (mPrintService.getState() == 0) {
                        mPrintService.start();
                        mPrintService.connect(
                                mBluetoothAdapter.getRemoteDevice(btDeviceToConnect.getAddress()),
                                false);
                    }

        }
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new:
                // A non-empty slip asks for confirmation through dialog 1 before clearing. An
                // empty slip is cleared directly.
                if (mArrList.size() != 0) {
                    showDialog(DLG_NEWSALE);
                } else {
                    MJToast.Show(getApplicationContext(), "이미 새전표 상태입니다.");
                    clearScreen(true);
                }
                break;
            case R.id.btn_print:
                Log.e("SALEEDITACT", "PRINT BUTTON CLICK");
                // In biz mode 1, printing first runs TaskExistReceive. Other modes choose dialog 4
                // for an empty list and dialog 0 otherwise.
                if (mBizMode == 1) new TaskExistReceive().execute();
                else {
                    if (mArrList.size() == 0) showDialog(DLG_DONT_PRINT);
                    else showDialog(DLG_PRINT);
                }
                break;
            case R.id.btn_pay:
                startActOnRecv();
                break;
            case R.id.txt_date:
                // 일자변경 권한 체크
                if (!myapp.newAuthz.GetValue("(3S)BuySaleChangeDate", 0)) {
                    MJToast.Show(getApplicationContext(), "일자변경 권한이 없습니다.");
                } else {
                    callDatePicker(mTxtDate);
                }
                break;
            case R.id.prod_voice:
                voice("PROD");
                break;
            case R.id.cust_voice:
                voice("CUST");
                break;
            default:
                break;
        }
    }

    private void voice(String type) {
        try {
            String voice_text = type == "CUST" ? "거래처 검색 조건을 말해주세요" : "상품 검색 조건을 말해주세요";
            // Request code 9 is used for customer voice search and 10 for product voice search.
            int request = type == "CUST" ? ACT_CUST_VOICE : ACT_PROD_VOICE;

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, voice_text);
            // Asks the recognizer for up to 20 candidate phrases.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());

            mRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            mRecognizer.setRecognitionListener(listener);
            mRecognizer.startListening(intent);

            startActivityForResult(intent, request);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The add screen opens only after getServerToday runs the subroutine. salePriceClickedRow is
     * forwarded as "barcodetype".
     */
    private void startActOnAdd(final TblProd tbl_prod, final int salePriceClickedRow,
                               final boolean isAutoSave) {
        getServerToday(new SubRoutine() {
            private int mm_barcodetype;
            private TblProd mm_tprod;
            private boolean mm_isAutoSave;

            @Override
            public void onInit(Object... params) {
                mm_tprod = (TblProd) params[0];
                // The casts depend on the init order (TblProd, int, boolean). A different order or
                // a null for the int or boolean throws here.
                mm_barcodetype = (int) params[1];
                mm_isAutoSave = (boolean) params[2];
            }

            @Override
            public void onRoutine(Object... params) {
                int slip_cur = myapp.isUseNewLayOut
                        ? ViewUtil.getEditTextCode(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode))
                        : Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                // 전표구분 코드가 0일 때만 같은 상품 합산 대상
                boolean slip_sum = slip_cur == 0;
                boolean allow;
                boolean closedEdit = false;
                boolean slip_ok = false;

                // 거래구분(매출/매입)에 따른 사용자 권한 처리
                if (mBizMode == 0) {
                    // The second argument 1 checks the add right. The edit path uses 2 for the
                    // edit right.
                    allow = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 1);
                } else {
                    allow = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 1);
                    // closedEdit stays false in buy mode, because only sale mode reads it.
                    closedEdit = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }

                if (!allow) {
                    ViewUtil.msgBox(SaleEditAct.this, "전표 추가 권한이 없습니다.");
                } else {
                    // 세금계산서가 발행된 전표인지 체크
                    if (slip_ok = !m_TaxYn) {
                    } else {
                        ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 추가를 할 수 없습니다.");
                    }

                    // 명세서 발행 전표에 대한 사용자 권한 체크
                    if (slip_ok && (mBizMode == 1) && m_ReceiptYn && !closedEdit) {
                        ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 추가할 권한이 없습니다.");
                        slip_ok = false;
                    }
                }

                // Every denial has already shown its message, so returning here opens nothing.
                if (!slip_ok) return;

                boolean exist = false;
                String ecod = null, ebal = null, ecode2 = null;
                int eseq = 0;
                double eqnt = 0, eamt = 0, etax = 0, edc = 0, etl = 0;
                double ebox = 0, epice = 0, ebowl = 0;

                // An empty list means a new slip. mMidx is set to -1 and forwarded as "midx".
                if (mArrList.size() == 0) mMidx = -1;
                else if (slip_sum
                        && mSharePref.getBoolean("sale_samepcode_sum", false))
                    for (int i = 0; i < mArrList.size(); i++) {
                        SaleEditMainItem it = mArrList.get(i);
                        if (it.pcode.equals(mm_tprod.code)) {
                            exist = true;
                            ecod = it.code;
                            eseq = it.seq;
                            eqnt = it.qnt;
                            ebox = it.boxqnt;
                            epice = it.piceqnt;
                            eamt = it.amt;
                            etax = it.tax;
                            edc = it.dc;
                            etl = it.total;
                            ebal = it.bigo;
                            ecode2 = it.code2;
                            ebowl = it.bowl;
                            break;
                        }
                    }

                Intent intent = new Intent(SaleEditAct.this, SaleEditProdAct.class);
                intent.putExtra("bizmode", mBizMode);
                intent.putExtra("saveMode", 'A');
                intent.putExtra("is_same_existed", exist);
                if (myapp.isUseNewLayOut) {
                    if (mSpinFindPType_new.getText().toString().equals("바코드")) {
                        intent.putExtra("mFindPType", true);
                        mmFindPType = true;
                    }
                } else {
                    if (mSpinFindPType.getSelectedItem().toString().equals("바코드")) {
                        intent.putExtra("mFindPType", true);
                        mmFindPType = true;
                    }
                }

                if (exist) {
                    intent.putExtra("existed_code", ecod);
                    intent.putExtra("existed_seq", eseq);
                    intent.putExtra("existed_qnt", eqnt);
                    intent.putExtra("existed_bowl", ebowl);
                    intent.putExtra("existed_box", ebox);
                    intent.putExtra("existed_pice", epice);
                    intent.putExtra("existed_amt", eamt);
                    intent.putExtra("existed_tax", etax);
                    intent.putExtra("existed_dc", edc);
                    intent.putExtra("existed_total", etl);
                    intent.putExtra("existed_bigo", ebal);
                    intent.putExtra("existed_code2", ecode2);
                }

                intent.putExtra("dealdate", mTxtDate.getText().toString());
                intent.putExtra("scode", myapp.isUseNewLayOut
                        ? ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses())
                        : ViewUtil.getSpinTextCode(myapp, mSpinSHouse)); // 출고창고
                intent.putExtra("tblcust", mTblCust);
                intent.putExtra("tblprod", mm_tprod);
                intent.putExtra("barcodetype", mm_barcodetype);
                intent.putExtra("is_autosave", mm_isAutoSave);
                intent.putExtra("midx", mMidx);
                intent.putExtra("seq", mSeq);

                // Customer price numbers are sent only when opened from the sale list.
                if (mIsSaleList) {
                    intent.putExtra("salepriceNo", mTblCust.salePriceNo);
                    intent.putExtra("buypriceNo", mTblCust.buyPriceNo);
                    intent.putExtra("IsSaleList", mIsSaleList);
                }

                intent.putExtra("balance", mBalance);
                if (myapp.isUseNewLayOut) {
                    intent.putExtra("slip_type", ViewUtil.getEditTextCodeString(myapp,
                            mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
                    intent.putExtra("slip_type_name", ViewUtil.getEditTextName(mSpinSlip_new));
                } else {
                    intent.putExtra("slip_type", ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                    intent.putExtra("slip_type_name", ViewUtil.getSpinTextName(mSpinSlip));
                }

                intent.putExtra("receiptyn", m_ReceiptYn); // 명세서 발행 여부
                intent.putExtra("passlimitYn", m_bPassLimitbaln); // 거래처 여신한도를 초과 하여도 전표작성가능 여부

                if (myapp.addonMdeq) {
                    intent.putExtra("suplytypecode", m_ReceiptYn);
                    intent.putExtra("isdiffdvyfg", m_ReceiptYn);
                    intent.putExtra("dvyfgplacebcnccode", m_ReceiptYn);
                }

                // Request code 0 marks an add result and 1 marks an edit result.
                startActivityForResult(intent, ACT_PROD_ADD);
            }

            @Override
            public void onDestory() {
            }
        }.init(tbl_prod, salePriceClickedRow, isAutoSave));
    }

    private void startActOnEdit(final int position) {
        getServerToday(new SubRoutine() {
            private int mm_position;

            @Override
            public void onInit(Object... params) {
                mm_position = (int) params[0];
            }

            @Override
            public void onRoutine(Object... params) {
                // Everything starts denied, so every path must grant each permission explicitly.
                boolean allow = false, slip_ok = false, closedEdit = false;

                // 거래구분(매출/매입)에 따른 사용자 권한 처리
                if (mBizMode == 0) {
                    allow = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 2); // {1:추가, 2:수정}
                } else {
                    allow = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 2);
                    closedEdit = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }

                if (!allow) {
                    ViewUtil.msgBox(SaleEditAct.this, "전표 수정 권한이 없습니다.");
                } else {
                    // 세금계산서가 발행된 전표인지 체크
                    if (slip_ok = !m_TaxYn) {
                    } else {
                        ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 수정을 할 수 없습니다.");
                    }

                    // 명세서 발행 전표에 대한 사용자 권한 체크
                    if (slip_ok && mBizMode == 1) {
                        // slip_ok stays true only if no statement was issued or the user holds the
                        // closed-edit right.
                        if (slip_ok = !m_ReceiptYn || closedEdit) {
                        } else {
                            ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 수정할 권한이 없습니다.");
                        }

                        // A slip counts as past-day only when m_diff is above 0 and the user lacks
                        // the past-day right. The block applies only to data that is not new.
                        boolean pastday = !myapp.newAuthz.GetValue("SaleSaveUC_PastDay_SALE", 0)
                                && m_diff > 0;

                        if (!mNewData && pastday) {
                            ViewUtil.msgBox(SaleEditAct.this, "과거일자 매출전표 수정삭제 권한이 없습니다.");
                            slip_ok = false;
                        }
                    }
                }

                // m_diff is reset after every check, allowed or not. A later call sees it as not
                // past unless it is set above 0 again before then.
                m_diff = -1;
                if (!slip_ok) return;

                // Rows with pcode "1" are freely entered products and cannot be edited on this
                // screen.
                if (mArrList.get(mm_position).pcode.equals("1")) {
                    ViewUtil.msgBox(SaleEditAct.this, "임의 등록 상품은 천년경영3CS(PC)에서만 수정이 가능합니다.");
                    return;
                }

                // Remembers which row is being edited.
                mListCurPos = mm_position; // 수정할 원본 리스트 위치 기억
                SaleEditMainItem item = mArrList.get(mm_position);

                // 전표로그 기록
                if (myapp.getUseSlipLog()) mPreItem = (SaleEditMainItem) item.clone();

                Intent intent = new Intent(SaleEditAct.this, SaleEditProdAct.class);
                intent.putExtra("bizmode", mBizMode);
                intent.putExtra("saveMode", 'E');
                intent.putExtra("salecode", item.code);
                intent.putExtra("seq", item.seq);
                intent.putExtra("dealdate", mTxtDate.getText().toString());
                intent.putExtra("tblcust", mTblCust);
                intent.putExtra("balance", mBalance);
                intent.putExtra("taxyn", m_TaxYn);
                intent.putExtra("receiptyn", m_ReceiptYn);

                // The add-on fields are sent only when addonMdeq is on, taken from the edited row.
                if (myapp.addonMdeq) {
                    intent.putExtra("udi", item.udi);
                    intent.putExtra("suplytypecode", item.suplytypecode);
                    intent.putExtra("isdiffdvyfg", item.isdiffdvyfg);
                    intent.putExtra("dvyfgplacebcnccode", item.dvyfgplacebcnccode);
                }

                startActivityForResult(intent, ACT_PROD_EDIT);
            }

            @Override
            public void onDestory() {
            }
        }.init(position));
    }

    //금액 등록
    private void startActOnRecv() {
        // Admins skip both the menu permission check and the server-date check below.
        if(myapp.isAdmin() || myapp.isAdminOrOfficeAdmin()){
            callRecvList();
        }else{
            // && binds tighter than ||, so each mode is checked only against its own permission
            // key.
            if( mBizMode==1 && !myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 0) ||
                    mBizMode==0 && !myapp.newAuthz.GetValue("RecvPayManageUC_BUY", 0)) {
                MJToast.Show(getApplicationContext(),"해당 메뉴의 사용권한이 없습니다");
                return;

            }
            // 서버 기준 오늘 날짜 조회
            this.m_diff=-1;
            getServerToday(new SubRoutine() {
                @Override
                public void onRoutine(final Object... args) {
                    boolean bResult = false;
                    // 과거입력 가능 여부 확인
                    if (SaleEditAct.this.mBizMode == 0) {
                        bResult = myapp.newAuthz.GetValue("RecvPayPastDay_BUY", 0);
                    } else {
                        bResult = myapp.newAuthz.GetValue("RecvPayPastDay_SALE", 0);
                    }

                    // With past-entry permission the date difference is ignored. Without it, only
                    // a positive m_diff blocks the screen.
                    if (bResult) {

                        callRecvList();

                    } else {
                        if( m_diff>0){
                            // 해당 메뉴의 사용권한이 없습니다
                            MJToast.Show(getApplicationContext(),"해당 메뉴의 사용권한이 없습니다");
                        }else{
                            callRecvList();
                        }

                    }

                }

                @Override
                public void onInit(final Object... args) {

                }

                @Override
                public void onDestory() {

                }
            });
        }

    }

    private void callRecvList(){
        // With no lines entered, the user confirms first. Then saletot is sent as 0 and the taxtot
        // and saletotNoTax extras are left out.
        if(mArrList.size() == 0){
            new AlertDialog.Builder( this ).setTitle("입금" ).setMessage("거래내역이 입력되지 않았습니다. 미수금 입금을 등록하시겠습니까?")
                    .setPositiveButton( "예",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            checkDate(new SubRoutine() {
                                @Override
                                public void onRoutine(Object... args) {
                                    Intent intent = new Intent(SaleEditAct.this, RecvListAct.class);
                                    intent.putExtra("tblcust", mTblCust);
                                    intent.putExtra("bizmode", mBizMode);
                                    intent.putExtra("dealdate",mTxtDate.getText().toString()); //거래일자
                                    intent.putExtra("ccode",mTblCust.code);
                                    intent.putExtra("midx",mMidx);
                                    intent.putExtra("saletot",0);
                                    // Mode 0 sends the purchase balance. Any other mode sends the
                                    // sales balance.
                                    intent.putExtra("curbaln", (mBizMode == 0) ? mTblCust.curn_baln_buy : mTblCust.curn_baln_sale);
                                    intent.putExtra("screenType","sale");
                                    // Request code 7 tells this result apart from the customer
                                    // search, which uses 2.
                                    startActivityForResult(intent, ACT_RECVLIST);


                                }

                                @Override
                                public void onInit(final Object... args) {

                                }

                                @Override
                                public void onDestory() {

                                }
                            });
                        }
                    }).setNegativeButton( "아니오", null ).show();

        }else{

            checkDate(new SubRoutine() {
                @Override
                public void onRoutine(Object... args) {
                    Intent intent = new Intent(SaleEditAct.this, RecvListAct.class);
                    intent.putExtra("tblcust", mTblCust);
                    intent.putExtra("bizmode", mBizMode);
                    intent.putExtra("dealdate",mTxtDate.getText().toString()); //거래일자
                    intent.putExtra("ccode",mTblCust.code);
                    intent.putExtra("midx",mMidx);
                    intent.putExtra("saletot",getTotalAmount());
                    intent.putExtra("taxtot",getTaxAmount());
                    intent.putExtra("saletotNoTax",getTotalAmountNoTax());
                    intent.putExtra("curbaln", (mBizMode == 0) ? mTblCust.curn_baln_buy : mTblCust.curn_baln_sale);
                    intent.putExtra("screenType","sale");
                    startActivityForResult(intent, ACT_RECVLIST);


                }

                @Override
                public void onInit(final Object... args) {

                }

                @Override
                public void onDestory() {

                }
            });

        }

    }
    private void startActOnFindCust(Boolean barcodeYN){
        Intent intent = new Intent(SaleEditAct.this,CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("use_barcode", barcodeYN);
        // When the name field carries a tag, its text is not passed as search input.
        if (mEdtCName.getTag() == null)
            intent.putExtra("input_str", mEdtCName.getText().toString());
        intent.putExtra("get_fulldata", true);
        startActivityForResult(intent, ACT_FIND_CUST);
    }

    private class SaveTaskUpdate_Quick extends
            AsyncTask<String[], Void, String> {
        @Override
        protected String doInBackground(String[]... contents) {
            String retval = WebUtil.getSqlFunc("sql_sale_d_edit.php", contents[0]);
            return retval;
        }
    }

    private class SaveTaskInsert_Quick extends
            AsyncTask<String[], Void, String> {
        @Override
        protected String doInBackground(String[]... contents) {
            String retval = WebUtil.getSqlFunc("sql_sale_ins.php", contents[0]);

            return retval;
        }
    }


    private void startActOnFindProd() {
        getServerToday(new SubRoutine() {
            @Override
            public void onInit(Object... parameters) {
            }

            @Override
            public void onRoutine(Object... parameters) {

                boolean boolSaveYn = true;
                boolean boolTaxYn = m_TaxYn;
                boolean boolRecyn = m_ReceiptYn;
                boolean boolClosed_ok = false;

                if (mBizMode == 0) {
                    boolSaveYn = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 1);
                } else {
                    boolSaveYn = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 1);
                    boolClosed_ok = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }
                if (boolSaveYn) {
                    if (boolTaxYn) {
                        boolSaveYn = false;
                        ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 추가를 할 수 없습니다.");
                    } else {
                        boolSaveYn = true;
                    }
                    if (boolSaveYn) {
                        if (mBizMode == 1) {
                            // 거래명세서가 발행된 전표 점검
                            if (boolRecyn && !boolClosed_ok) {
                                boolSaveYn = false;
                                ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 추가할 권한이 없습니다.");
                            } else {
                                boolSaveYn = true;
                            }

                        }

                        // 과거 일자 체크
                        if (!myapp.newAuthz.GetValue("SaleSaveUC_PastDay_SALE", 0) && m_diff > 0) {
                            if (!mNewData) {
                                boolSaveYn = false;
                                ViewUtil.msgBox(SaleEditAct.this, "과거일자 매출전표 수정삭제 권한이 없습니다.");
                            }
                        }
                    }
                } else {
                    boolSaveYn = false;
                    ViewUtil.msgBox(SaleEditAct.this, "전표 추가 권한이 없습니다.");
                }

                if (mTblCust == null) {
                    MJToast.Show(getApplicationContext(), "거래처를 먼저 검색 해 주세요");
                    boolSaveYn = false;
                }
                m_diff = -1;

                if (!boolSaveYn) {
                    return;
                }

                Integer selectedSlipTypeCode;
                if (myapp.isUseNewLayOut) {
                    selectedSlipTypeCode = ViewUtil.getEditTextCode(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode));
                } else {
                    selectedSlipTypeCode = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                }

                final boolean isSale = (selectedSlipTypeCode != 10 && selectedSlipTypeCode != 11);

                // 박스 포장 로트에 해당하는 상품이 있으면 그 코드로 상품 검색
                if (myapp.addonDaeil) {
                    String prodCode = "";
                    try {
                        prodCode = WebUtil.getSqlResultString("SELECT c.code1 FROM makepacklist AS a " +
                                "INNER JOIN makeboxpacklist AS b ON a.boxpackno = b.midx " +
                                "INNER JOIN product_m AS c ON a.pcode = c.code " +
                                "WHERE b.boxpacklot = '" + String.valueOf(mBoxpacklot).replace("'", "''") + "'");
                    } catch (Exception e) {
                    }
                    if (!prodCode.equals("")) {
                        startActDaeil(prodCode);
                        return;
                    }
                }

                if (isSale) {
                    if (mTblCust.salestop != 2) {
                        // 거래처 한도 체크
                        if (mTblCust.limitbaln == 0 || mBalance <= mTblCust.limitbaln) {
                            startAct(isSale);
                        } else {
                            if (myapp.isAdminOrOfficeAdmin() || myapp.newAuthz.GetValue("OverCreditLimitSaleInput", 0, false)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditAct.this);
                                builder.setTitle("한도초과");
                                builder.setMessage(mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되었습니다. 그래도, 처리하시겠습니까?\n(관리자 또는 권한이 있는 직원만 처리가능)");
                                builder.setNegativeButton("아니오",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                builder.setPositiveButton(
                                        "예",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                m_bPassLimitbaln = true;
                                                startAct(true);
                                            }
                                        });

                                builder.show();
                            } else {
                                ViewUtil.msgBox(SaleEditAct.this, mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되어 더 이상 자료를 입력할 수 없습니다.");
                                return;
                            }
                        }
                    } else {
                        startAct(isSale);
                    }
                } else {
                    startAct(isSale);
                }
            }

            private void startAct(boolean isSale) {
                if (isSale) {
                    if (mSharePref.getBoolean("scaner_autosaveProd_QuickMode", false) == true) {

                        ProdFind prodFind = new ProdFind();
                        prodFind.mBizMode = mBizMode;
                        prodFind.mCustCode = mTblCust.code;
                        prodFind.mUseMultiSelect = false;
                        prodFind.mSearchProdColor = "1";
                        prodFind.mFindProdName = mEdtPName.getText().toString();
                        if (myapp.isUseNewLayOut) {
                            String[] items = getResources().getStringArray(R.array.find_type_prod);
                            prodFind.find_type = ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, items);
                            prodFind.find_type_index = FindtypeIndex; //선택한 항목 인덱스
                        } else {
                            prodFind.find_type = mSpinFindPType.getSelectedItemPosition();
                        }
                        prodFind.mIsFullData = true;
                        prodFind.mIsShowStock = mIsShowStock;
                        if (myapp.isUseNewLayOut) {
                            prodFind.mStHouse = ViewUtil.getEditTextCode(myapp, mSpinSHouse_new, myapp.getStoHouses());
                        } else {
                            prodFind.mStHouse = Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
                        }
                        prodFind.mCallAct = 1; //SaleEditAct
                        prodFind.m_ReceiptYn = m_ReceiptYn;
                        prodFind.mSharePref = mSharePref;
                        prodFind.myapp = myapp;
                        String _sql = prodFind.StartFindProd();

                        int stoHouseCode = 0;
                        if (myapp.isUseNewLayOut) {
                            stoHouseCode = ViewUtil.getEditTextCode(myapp, mSpinSHouse_new, myapp.getStoHouses());
                        } else {
                            stoHouseCode = Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
                        }

                        TblProd[] arrProd = null;
                        try {
                            arrProd = new GetProductQuick().execute(_sql).get();


                            if (arrProd == null) {
                                MJToast.Show(getApplicationContext(), "검색하신 상품을 찾을 수 없습니다.");
                                mIsScannerAct = false;
                            } else if (arrProd.length == 0) {
                                MJToast.Show(getApplicationContext(), "검색하신 상품을 찾을 수 없습니다.");
                                mIsScannerAct = false;
                            } else if (arrProd.length == 1) {
                                if (((arrProd[0].bmanage == 1) && (mBizMode == 0)) || ((arrProd[0].bmanage == 1) && (mBizMode == 1) && (myapp.getProdSetType() == 0))) {
                                    arrProd = new GetChildProduct().execute(arrProd[0].code, Integer.toString(arrProd[0].bmanage)).get();
                                } else if (arrProd[0].bmanage == 2 && myapp.getUseNewProdSetMulti() && !myapp.getUseNewProdSetType()) {
                                    arrProd = new GetChildProduct().execute(arrProd[0].code, Integer.toString(arrProd[0].bmanage)).get();
                                } else {
                                    arrProd[0].loadData(false, myapp.getOfcCode(), stoHouseCode, mUseBowlFlag);
                                }

                                mListTblSale.clear();
                                if (mArrList.size() == 0 && mBizMode == 1) {
                                    mMidx = -1;
                                }

                                for (int k = 0; k < arrProd.length; k++) {
                                    TblSale sale = new TblSale();
                                    sale.dealdate = mTxtDate.getText().toString();
                                    sale.ccode = mTblCust.code;
                                    sale.scode = stoHouseCode;
                                    sale.code = Integer.toString(mMidx);

                                    if (myapp.isUseNewLayOut) {
                                        sale.slip_type = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
                                        sale.slip_type_name = ViewUtil.getEditTextName(mSpinSlip_new);
                                    } else {
                                        sale.slip_type = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                                        sale.slip_type_name = ViewUtil.getSpinTextName(mSpinSlip);
                                    }

                                    sale.biz_type = mBizMode;
                                    sale.tax_type = arrProd[k].taxmode;
                                    sale.taxlistno = "";
                                    sale.set_type = arrProd[k].bmanage;
                                    sale.pcode = arrProd[k].code;
                                    sale.pname = arrProd[k].name;
                                    sale.pnorm = arrProd[k].norm;
                                    switch (arrProd[k].bmanage) {
                                        case 0:
                                        case 1:
                                            sale.piceqnt = 1;
                                            sale.qnt = 1;
                                            break;
                                        case 2:
                                            // 입수
                                            if (arrProd[k].packqnt > 0) {
                                                sale.boxqnt = 1;
                                                sale.bowlQty = 0;
                                                sale.qnt = 1;
                                            }
                                            // 수량
                                            if (arrProd[k].bowlQty > 0) {
                                                sale.boxqnt = 0;
                                                sale.bowlQty = 1;
                                                sale.qnt = 1;
                                            }
                                            break;
                                    }

                                    sale.isExisted = false;

                                    mListTblSale.add(sale);
                                }

                                // 계산
                                int k = 0;
                                for (k = 0; k < mListTblSale.size(); k++)
                                    GetPrice_Quick(arrProd[k], mListTblSale.get(k));

                                if (myapp.isUseNewLayOut) {
                                    ViewUtil.getEditTextCode(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode));
                                } else {
                                    Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                                }
                                // 같은 상품 있으면 합치기
                                if (mSharePref.getBoolean("sale_samepcode_sum", false) == true) {
                                    if (mSharePref
                                            .getBoolean("sale_samepcode_sum",
                                                    false) == true) {
                                        ArrayList<SaleEditMainItem> _tmpArr = mArrList;
                                        for (int i = 0; i < _tmpArr.size(); i++) {
                                            SaleEditMainItem dto = _tmpArr.get(i);
                                            for (int j = 0; j < arrProd.length; j++) {
                                                if (dto.pcode
                                                        .equals(arrProd[j].code)) {
                                                    // 기존 항목에 데이터 덧붙인다.
                                                    String code = dto.code;

                                                    int seq = dto.seq;

                                                    double qnt = dto.qnt;

                                                    double boxqnt = dto.boxqnt;

                                                    double piceqnt = dto.piceqnt;

                                                    double amt = dto.amt;

                                                    double tax = dto.tax;

                                                    double dc = dto.dc;

                                                    double total = dto.total;

                                                    String bigo = dto.bigo;

                                                    String code2 = dto.code2;

                                                    double bowl = dto.bowl;

                                                    mListTblSale.get(j).code = code;
                                                    mListTblSale.get(j).seq = seq;
                                                    mListTblSale.get(j).qnt = mListTblSale
                                                            .get(j).qnt + qnt;
                                                    mListTblSale.get(j).boxqnt = mListTblSale
                                                            .get(j).boxqnt
                                                            + boxqnt;
                                                    mListTblSale.get(j).piceqnt = mListTblSale
                                                            .get(j).piceqnt
                                                            + piceqnt;
                                                    mListTblSale.get(j).amount = mListTblSale
                                                            .get(j).amount + amt;
                                                    mListTblSale.get(j).tax = mListTblSale
                                                            .get(j).tax + tax;
                                                    mListTblSale.get(j).dc = mListTblSale
                                                            .get(j).dc + dc;
                                                    mListTblSale.get(j).total = mListTblSale
                                                            .get(j).total + total;
                                                    mListTblSale.get(j).bigo = bigo;
                                                    mListTblSale.get(j).code2 = code2;
                                                    mListTblSale.get(j).bowlQty = mListTblSale
                                                            .get(j).bowlQty
                                                            + bowl;
                                                    mListTblSale.get(j).isExisted = true;
                                                    break;
                                                }
                                            }

                                        }

                                    }
                                }

                                for (k = 0; k < mListTblSale.size(); k++) {

                                    String[] arrParam = {
                                            String.valueOf(mBizMode),
                                            mListTblSale.get(k).dealdate,
                                            mListTblSale.get(k).ccode,
                                            (((mListTblSale.get(k).qnt < 0) && (myapp.isAutoDiscardStorehouse() && mBizMode == 1)) ? String.valueOf(myapp.getDiscardStorehouseCode()) : String.valueOf(mListTblSale.get(k).scode)),
                                            myapp.getOfcCodeStr(),
                                            "",
                                            arrProd[k].code, arrProd[k].name,
                                            arrProd[k].norm,

                                            String.valueOf(mListTblSale.get(k).qnt),
                                            String.valueOf(mListTblSale.get(k).price),
                                            String.valueOf(mListTblSale.get(k).amount),
                                            String.valueOf(mListTblSale.get(k).tax),
                                            String.valueOf(mListTblSale.get(k).dc),
                                            String.valueOf(mListTblSale.get(k).total),
                                            myapp.getEmpCode(), String.valueOf(mListTblSale.get(k).boxqnt),
                                            String.valueOf(mListTblSale.get(k).piceqnt), mListTblSale.get(k).bigo,
                                            "0",
                                            (mBizMode == 1 ? new StringBuilder().append("pset_type=").append(myapp.getUseProdSet() ? String.valueOf(myapp.getProdSetType()) : "-1").append(";use_automake=").append(myapp.getUseSaleAutoMake() ? "1" : "0").toString() : ""),
                                            (mTblCust.taxmode == 3) ? ((String.valueOf(mListTblSale.get(k).tax_type).equals("1") ? "2" : String.valueOf(mListTblSale.get(k).tax_type))) : String.valueOf(mListTblSale.get(k).tax_type),
                                            String.valueOf(mListTblSale.get(k).slip_type),
                                            String.valueOf(mListTblSale.get(k).origin_midx),
                                            String.valueOf(mListTblSale.get(k).origin_seq),
                                            String.valueOf(mListTblSale.get(k).set_type),
                                            String.valueOf(mListTblSale.get(k).bowlQty),
                                            null,
                                    };

                                    myapp.getAddonWMS();

                                    String retval = "";
                                    if (!mListTblSale.get(k).isExisted) {
                                        arrParam[5] = mListTblSale.get(k).code;
                                        retval = new SaveTaskInsert_Quick().execute(arrParam).get();

                                    } else {
                                        arrParam[5] = mListTblSale.get(k).code
                                                + "," + mListTblSale.get(k).seq;
                                        retval = new SaveTaskUpdate_Quick().execute(arrParam).get();
                                    }

                                    String retMidx = "";
                                    String retSeq = "";

                                    if (!retval.startsWith("[ok]")) {
                                        mListAdapt.notifyDataSetChanged();
                                        continue;
                                    }

                                    if (!mListTblSale.get(k).isExisted) {
                                        retMidx = WebUtil.parseData(retval,
                                                ";midx=", SaleEditAct.this);
                                        retSeq = WebUtil.parseData(retval, ";seq=",
                                                SaleEditAct.this);

                                        mMidx = Integer.parseInt(retMidx);

                                        for (int l = 0; l < mListTblSale.size(); l++)
                                            mListTblSale.get(l).code = retMidx;

                                        mListTblSale.get(k).seq = Integer
                                                .parseInt(retSeq);

                                    } else {
                                        retMidx = mListTblSale.get(k).code;
                                        retSeq = Integer
                                                .toString(mListTblSale.get(k).seq);
                                    }

                                    myapp.getAddonWMS();

                                    if (m_ReceiptYn) { // 명세서 출력 후 자동 저장을
                                        // 하면 명세서는
                                        // 사라진다.
                                        String query = "";
                                        query += "UPDATE " + mTblName_Mast;
                                        query += "   SET receipt_yn = 0";
                                        query += "     , receipt_date = null";
                                        if (!mListTblSale.get(k).isExisted) {
                                            query += " WHERE midx = " + retMidx;
                                        } else {
                                            query += " WHERE midx = "
                                                    + mListTblSale.get(k).code;
                                        }

                                        WebUtil.getSqlExec(query);
                                    }

                                    // 기존 항목에 데이터 덧붙인다.
                                    if (mListTblSale.get(k).isExisted) {
                                        for (int i = 0; i < mArrList.size(); i++)
                                            if (mArrList.get(i).code
                                                    .equals(mListTblSale.get(k).code)
                                                    && mArrList.get(i).seq == mListTblSale
                                                    .get(k).seq) {
                                                mArrList.get(i).price = mListTblSale
                                                        .get(k).price;

                                                mArrList.get(i).qnt = mListTblSale
                                                        .get(k).qnt;

                                                mArrList.get(i).boxqnt = mListTblSale
                                                        .get(k).boxqnt;

                                                mArrList.get(i).piceqnt = mListTblSale
                                                        .get(k).piceqnt;

                                                mArrList.get(i).amt = mListTblSale
                                                        .get(k).amount;

                                                mArrList.get(i).tax = mListTblSale
                                                        .get(k).tax;

                                                mArrList.get(i).dc = mListTblSale
                                                        .get(k).dc;

                                                mArrList.get(i).total = mListTblSale
                                                        .get(k).total;

                                                mArrList.get(i).bigo = mListTblSale
                                                        .get(k).bigo;

                                                mArrList.get(i).code2 = mListTblSale
                                                        .get(k).code2;

                                                mArrList.get(i).unit = mListTblSale
                                                        .get(k).unit;

                                                mArrList.get(i).taxlistno = mListTblSale
                                                        .get(k).taxlistno;

                                                mArrList.get(i).tax_type = mListTblSale
                                                        .get(k).tax_type;
                                            }
                                    } else {
                                        final String code = mListTblSale.get(k).code;
                                        final String pcode = mListTblSale.get(k).pcode;
                                        final String pname = mListTblSale.get(k).pname;
                                        final String pnorm = mListTblSale.get(k).pnorm;
                                        final String bcode = arrProd[k].bcode;
                                        final double price = mListTblSale.get(k).price;
                                        final double qnt = mListTblSale.get(k).qnt;
                                        final double boxqnt = mListTblSale.get(k).boxqnt;
                                        final double piceqnt = mListTblSale.get(k).piceqnt;
                                        final double amt = mListTblSale.get(k).amount;
                                        final double tax = mListTblSale.get(k).tax;
                                        final double dc = mListTblSale.get(k).dc;
                                        final double total = mListTblSale.get(k).total;
                                        final String bigo = mListTblSale.get(k).bigo;
                                        final String code2 = mListTblSale.get(k).code2;
                                        final String unit = mListTblSale.get(k).unit;
                                        final String taxlistno = mListTblSale.get(k).taxlistno;
                                        final int tax_type = mListTblSale.get(k).tax_type;
                                        final int seq = mListTblSale.get(k).seq;
                                        final int receipt_yn = mListTblSale.get(k).receipt_yn;
                                        final int slip_type = mListTblSale.get(k).slip_type;
                                        final String slip_type_name = mListTblSale.get(k).slip_type_name;
                                        final int origin_midx = mListTblSale.get(k).origin_midx;
                                        final int origin_seq = mListTblSale.get(k).origin_seq;
                                        final int link_status = mBizMode;
                                        final int set_type = mListTblSale.get(k).set_type;
                                        final double bowl = mListTblSale.get(k).bowlQty;
                                        final String udi = mListTblSale.get(k).udi;
                                        final String suplytypecode = mListTblSale.get(k).suplytypecode;
                                        final String isdiffdvyfg = mListTblSale.get(k).isdiffdvyfg;
                                        final String dvyfgplacebcnccode = mListTblSale.get(k).dvyfgplacebcnccode;
                                        final SaleEditMainItem dto = new SaleEditMainItem(
                                                code, pcode, pname, pnorm, bcode, price,
                                                qnt, boxqnt, piceqnt, amt, tax, dc, total,
                                                bigo, code2, unit, taxlistno, tax_type, seq,
                                                receipt_yn, slip_type, slip_type_name,
                                                origin_midx, origin_seq, link_status,
                                                set_type, bowl, udi, suplytypecode, isdiffdvyfg, dvyfgplacebcnccode
                                        );

                                        mArrList.add(dto);
                                    }

                                    mListAdapt.notifyDataSetChanged();
                                }

                                // 잔액 업데이트
                                (new TaskCurnBalnUpdate()).execute();

                                MJToast.Show(getApplicationContext(), "(저장완료)");
                                mIsScannerAct = false;

                                if (mSharePref.getBoolean("scaner_autosaveProd_QuickMode_Sound", false) == true) {
                                    // 신호음
                                    ToneGenerator toneGenerator = new ToneGenerator(3, 100);
                                    toneGenerator.startTone(53, 300);
                                    // 진동
                                    mVibrator.vibrate(500);
                                }
                            } else {
                                //종합검색 액티비티로..
                                StartActivityProdFind();
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        StartActivityProdFind();
                    }

                } else {
                    Intent intent = new Intent(SaleEditAct.this,
                            SaleFindAct.class);
                    intent.putExtra("ccode", mTblCust.code);
                    intent.putExtra("cname", mTblCust.compalias);
                    intent.putExtra("midx", String.valueOf(mMidx));
                    if (mEdtPName.getTag() == null) {
                        intent.putExtra("input_str", mEdtPName.getText()
                                .toString());
                    }
                    if (myapp.isUseNewLayOut) {
                        String[] items = getResources().getStringArray(R.array.find_type_prod);
                        intent.putExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, items));
                    } else {
                        intent.putExtra("find_type",
                                mSpinFindPType.getSelectedItemPosition());
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, ACT_FIND_PROD);
                }

                // 검색 후 코드 or 명을 클리어 한다.
                if (mSharePref.getBoolean("clear_search_word", false) == true) {
                    mEdtPName.setText("");
                }
            }

            private void StartActivityProdFind() {
                Intent intent = new Intent(SaleEditAct.this, ProdFindAct.class);
                intent.putExtra("bizmode", mBizMode);
                intent.putExtra("ccode", mTblCust.code);
                intent.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));
                intent.putExtra("searchProdColor", "1");
                if (mEdtPName.getTag() == null) {
                    intent.putExtra("input_str", mEdtPName.getText()
                            .toString());
                }
                if (myapp.isUseNewLayOut) {
                    String[] items = getResources().getStringArray(R.array.find_type_prod);
                    intent.putExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, items));
                    intent.putExtra("find_type_index", FindtypeIndex);
                } else {
                    intent.putExtra("find_type",
                            mSpinFindPType.getSelectedItemPosition());
                }
                intent.putExtra("get_fulldata", true);
                intent.putExtra("showstock", mIsShowStock);
                if (myapp.isUseNewLayOut) {
                    intent.putExtra("sthouse", ViewUtil.getEditTextCode(myapp, mSpinSHouse_new, myapp.getStoHouses()));
                } else {
                    intent.putExtra("sthouse", Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)));
                }
                intent.putExtra("call_act", 1);
                intent.putExtra("receiptyn", m_ReceiptYn);

                if (myapp.addonMdeq) {
                    if (mTblCust.bcnccode == null)
                        intent.putExtra("bcnccode", "");
                    else
                        intent.putExtra("bcnccode", mTblCust.bcnccode);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, ACT_FIND_PROD);
            }

            private void startActDaeil(String prodCode) {
                Intent intent = new Intent(SaleEditAct.this, ProdFindAct.class);
                intent.putExtra("bizmode", mBizMode);
                intent.putExtra("ccode", mTblCust.code);
                intent.putExtra("multi_select", false);
                intent.putExtra("searchProdColor", "1");
                if (mEdtPName.getTag() == null) {
                    intent.putExtra("input_str", prodCode);
                }
                if (myapp.isUseNewLayOut) {
                    String[] items = getResources().getStringArray(R.array.find_type_prod);
                    intent.putExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, items));
                    intent.putExtra("find_type_index", FindtypeIndex);
                } else {
                    intent.putExtra("find_type",
                            mSpinFindPType.getSelectedItemPosition());
                }
                intent.putExtra("get_fulldata", true);
                intent.putExtra("showstock", mIsShowStock);
                if (myapp.isUseNewLayOut) {
                    intent.putExtra("sthouse", ViewUtil.getEditTextCode(myapp, mSpinSHouse_new, myapp.getStoHouses()));
                } else {
                    intent.putExtra("sthouse", Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse)));
                }

                intent.putExtra("call_act", 1);
                intent.putExtra("receiptyn", m_ReceiptYn);

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, ACT_FIND_PROD);

                // 검색 후 코드 or 명을 클리어 한다.
                if (mSharePref.getBoolean("clear_search_word", false) == true) {
                    mEdtPName.setText("");
                }
            }

            @Override
            public void onDestory() {
            }
        });
    }

	private void startActOnFindSale() {
		Intent intent = new Intent(this, SaleListAct.class);
		intent.putExtra("tblcust", mTblCust);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("useResult", true);
		startActivityForResult(intent, ACT_FIND_SALE);
	}

	private void startActOnCustDetail() {
		if (mTblCust == null) {
			ViewUtil.msgBox(SaleEditAct.this, "먼저 거래처 입력후 정보조회가 가능합니다.");
			return;
		}
		Intent intent = new Intent(this, CustDetailAct.class);
		intent.putExtra("ccode", mTblCust.code);
		intent.putExtra("saveMode", 'V');
		startActivity(intent);
	}

	private void startActOnProdDetail(int position) {
		Intent intent = new Intent(this, ProdDetailAct.class);
		intent.putExtra("pcode", mArrList.get(position).pcode);
		intent.putExtra("saveMode", 'V');
		startActivity(intent);
	}

	private void startActOnProdDetail_UDI(int position) {
		if(mArrList.get(position).udi.toString().equals("null") || mArrList.get(position).udi.toString().equals("")){
			MJToast.Show(getApplicationContext(), "UDI정보가 없는 내역입니다.");
			return;
		}

		Intent intent = new Intent(this, ProdDetailUDIAct.class);
		intent.putExtra("pcode", mArrList.get(position).pcode);
		intent.putExtra("pname", mArrList.get(position).prodName);
		intent.putExtra("pnorm", mArrList.get(position).prodNorm);
		if(mArrList.get(position).udi.toString().equals("null")) {
			intent.putExtra("udi", "");
		}else
		{
			intent.putExtra("udi", mArrList.get(position).udi);
		}
		intent.putExtra("saveMode", 'V');
		startActivity(intent);
	}


	
	private void startActOnProdList() {
		Intent intent = new Intent(this, ProdListAct.class);
		intent.putExtra("call_act", 1);
		intent.putExtra("mIsOtherActivity", true);
		startActivity(intent);
	}

	// 거래처 포인트를 업데이트한다.
	private class UpdateCustomerPoint extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			String sql = "UPDATE customers AS c SET c.cur_pt = c.cur_pt - "
					+ mDelSavePoint
					+ " WHERE c.code = " + mTblCust.code;
			return WebUtil.getSqlExec(sql);
		}
	}

	private void enableLayout(boolean bEnbl) {
		int nVisib = (bEnbl == true) ? View.VISIBLE : View.INVISIBLE;

		if (mBizMode == 1) {
			mTxtBalance.setVisibility(nVisib);
		}
		mLayoutFindProd.setVisibility(nVisib);
		mLayoutListHead.setVisibility(nVisib);
		mLayoutTot.setVisibility(nVisib);
		mLayoutBtns.setVisibility(nVisib);
		mLstvMain.setVisibility(nVisib);
	}

	private void clearScreen(boolean prevSetCustomer) {

		mMidx = -1;				// 초기화(마스터 index -1)
		mNewData = true;		// 신규 거래
		mBalance = 0;			// 잔액 초기화
		m_TaxYn = false;		// 과세정보 초기화
		m_ReceiptYn = false;	// 영수 초기화

		new TaskCurnBalnUpdate().execute();	// 잔액갱신
        mBalance = mTblCust.getBaln(mBizMode);

        // 창고 선택박스 사용하도록.
		if(myapp.isAdmin() || !myapp.getUseFixDefaultSCode()) {
			if(myapp.isUseNewLayOut){
				mSpinSHouse_new.setEnabled(true);
			}
			else{
				mSpinSHouse.setEnabled(true);
			}
		}

		// 내역: 내역비우기
		if (prevSetCustomer == false) {
			mEdtCName.setText("");	// 거래처 명 비우기
			enableLayout(false);
		}
		if (mArrList.size() != 0) {
			mListCurPos = -1;
			mArrList.clear();
			mListAdapt.notifyDataSetChanged();
		}
		ButtonPrint.setText("영수증\n재출력");
		dispTotal(true);
		new CheckPrintState().execute();
	}

	private double getTotalAmountNoTax(){
		double dSumTotal = 0.0;

		for (int i = 0; i < mArrList.size(); i++) {
			int _tax_type = mArrList.get(i).tax_type;
			if(_tax_type == 0)
				dSumTotal += mArrList.get(i).total;
		}
		return dSumTotal;
	}

	private double getTotalAmount(){
		double dSumTotal = 0;
		for (int i = 0; i < mArrList.size(); i++) {
			dSumTotal += mArrList.get(i).total;
		}
		return dSumTotal;
	}

	private double getTaxAmount(){
		double dTaxSumTotal = 0;
		for (int i = 0; i < mArrList.size(); i++) {
			dTaxSumTotal += mArrList.get(i).tax;
		}
		return Math.round(dTaxSumTotal);
	}

	private void queryList(String sQuery) {
		enableLayout(true);
		mEdtPName.requestFocus();
		if (mIsNewStart) {
			// 새로 시작하는 경우 조회 없이 목록만 비운다.
			if (mArrList != null) {
				mArrList.clear();
			}
			mListAdapt.notifyDataSetChanged();
		} else {
			new LoadTask().execute(sQuery);
		}
	}

	private void startKisService() {
		if (myapp.PrinterOpen()) {
			startActElectronicSign();
		}
	}

	private boolean printReadSetting() {

		for(int line=0; line < mPrintFields.length; line++) {
			if(!mSharePref.getBoolean("receiptset_line"+(line+1)+"_use", true)) {

				continue;	// 미사용 라인이면 넘김.
			}
			final String strLine = String.valueOf(line+1);
			mPrintHeader[line] = mSharePref.getString("receiptset_line"+strLine+"_head", null);

			int nTotLen = 0;
			for(int f = 0; f < mPrintFields[line].length; f++) {
				final String strField = String.valueOf(f+1);
				mPrintFields[line][f] = mSharePref.getString("receiptset_line"+strLine+"_f"+strField, "none");
				mPrintFieldSizes[line][f]
				= Integer.parseInt(mSharePref.getString("receiptset_line"+strLine+"_f"+strField+"_size", "0"));

				if(!mPrintFields[line][f].equals("none")) {
					if(mPrintFieldSizes[line][f] == 0) {
						ViewUtil.msgBox(SaleEditAct.this, "<영수증 환경설정 오류>\n"+strLine+"라인 항목" + strField
								+ "의 글자수가 입력되지 않았습니다.");
						return false;
					}
					nTotLen += mPrintFieldSizes[line][f];
					if(f > 0) {
						nTotLen++;
					}
				}
			}
			if(nTotLen > 32) {
				// 영수증 한 라인이 32자를 넘으면 안된다.
				ViewUtil.msgBox(SaleEditAct.this,
						"<영수증 환경설정 오류>\n"+strLine+"라인의 글자수 설정이 최대길이(32)를 넘었습니다."
								+ "("+String.valueOf(nTotLen)+")"
								+ "\n※각 항목 사이에 빈칸 1칸씩 추가됨을 감안해야 합니다.");
				return false;
			}
		}

		mPrintMemoLastIndex = -1;
		for(int memo = 0; memo < mPrintMemos.length; memo++) {
			String strMemo = String.valueOf(memo+1);
			mPrintMemos[memo] = mSharePref.getString("receiptset_memo"+strMemo, null);
			if(!TextUtils.isEmpty(mPrintMemos[memo])) {
				mPrintMemoLastIndex = memo;
			}
		}

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();

		if(!checkBluetoothAdapter()) {
			return;
		}
		if(!printReadSetting()) {
			return;
		}

		if(m_device == null) {

			String printerName = mSharePref.getString("printer_kind", "none");
			if(mDeviceKind.equals("woosim")) {
				return;
			}
			m_device = IDevice.CreateInstance(this, printerName, IDevice.DEVICE_MODE_PRINTER, new IDeviceListener() {
				@Override
				public void onReadCard(String cardInfo) {
				}

				@Override
				public void onChangedState(int state) {
					switch( state ) {
						case 0:
							break;

						case 1:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "영수증 출력 준비가 완료되었습니다.");
								}
							});
							break;

						case 4:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
								}
							});
							break;

						case 5:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "프린터가 감지되지 않습니다.");
								}
							});
							break;

						case 6:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "프린터가 응답하지 않아 출력이 되지 않습니다.");
								}
							});
							break;

						default:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.");
								}
							});
							break;
					}
				}

				@Override
				public Activity onRequestActivity() {
					return null;
				}
			});


		}

		if(m_device != null) {
			m_device.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if(m_device != null) {
			m_device.stop();
		}
	}

	private void startPrint(){

		if(mDeviceKind.contains("spp-r215")) {
			boolean printerExist = false;
			if(getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn") == null) {
				MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
				mDialog = createDialog();
				mDialog.show();
			}else{
				printerExist = true;
			}
			if(printerExist){
				startActElectronicSign();

				MJToast.Show(getApplicationContext(), "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");
			}
		} else if(mDeviceKind.contains("xpda")) {
			initPrintSetting();
			startPrintXPDA();
		} else if(mDeviceKind.toLowerCase().contains("pm500")) {
            mPM500Receipt = ((MyApp)getApplication()).getReceiptPrint();
			mPM500Print = ((MyApp)getApplication()).getPrinter();
			if(mPM500Print != null) {
				PrintTask task = new PrintTask();
				task.execute();
			}
			else {
				MJToast.Show(getApplicationContext(), "프린터 사용을 할 수 없습니다.");
			}
		}else {
			if(m_device != null) {
				if(m_device.getState() == 1) {
					MJToast.Show(getApplicationContext(), "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");
					PrintTask task = new PrintTask();
					task.execute();
				}else {
					MJToast.Show(getApplicationContext(), "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.");
					m_device.start();
				}
			} else {
				MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
			}
		}
	}


	private void startPrintXPDA() {
		mXPDAPrint = new XPDAPrint();
		if (mXPDAPrint.Init(getApplicationContext())){
            startActElectronicSign();
		}else{
			// Printer OPEN Error
			AlertDialog.Builder PrintErrDlg = new AlertDialog.Builder(SaleEditAct.this);
			PrintErrDlg.setTitle(R.string.no_printer);
			PrintErrDlg.setMessage(R.string.no_printer_summary);
			PrintErrDlg.setCancelable(false);//버튼 선택전에는 대화상자가 닫히지 않도록 한다.
			PrintErrDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SaleEditAct.this.finish();
				}
			});
			PrintErrDlg.show();
		}
	}

    private String getMonetaryUnit(Double value){
		return String.format("%,d", Math.round(value));
    }
	/**
	 * 자산에 있는 파일을 지정된 위치로 복사 시킨다..
	 *
	 * @param context
	 * @param fileName 복사 시킬 파일 이름
	 * @param targetPath 복사 할 위치
	 * @param targetFileName 복사 할 파일 이름
	 */
	public static void copyFileToSD(Context context, String fileName, String targetPath, String targetFileName) throws IOException {
		createFile(targetPath, targetFileName);

		OutputStream out = new FileOutputStream(targetPath + targetFileName);
		InputStream in = context.getAssets().open(fileName);
		int size = 0;
		byte[] buffer = new byte[1024];
		while ((size = in.read(buffer)) > 0) {
			out.write(buffer, 0, size);
		}
		out.flush();
		in.close();
		out.close();
	}

	public static void createFile(String targetPath, String targetFileName) throws IOException {
		createPath(targetPath);

		String filename = targetPath + targetFileName;
		File file = new File(filename);
		if(!file.exists()) {
			file.createNewFile();
		}
	}

	public static void createPath(String path) {
		File tempPath = new File(path);
		if(!tempPath.exists()) {
			tempPath.mkdirs();
		}
	}

	private void succedDel(){
		MJToast.Show(getApplicationContext(), getString(R.string.succ_del));

		if(mArrList != null ) {
			if(mIsDeleteMode){
				List<SaleEditMainItem> item_for_delete = new ArrayList<SaleEditMainItem>();

				for (int i = 0; i < mArrList.size(); i++){
					if(mArrList.get(i).isSelected){
						mBalance -= mArrList.get(i).total;
						item_for_delete.add(mArrList.get(i));
					}
				}

				for(int j = 0; j < item_for_delete.size(); j++){
					mArrList.remove(item_for_delete.get(j));
				}
				mListAdapt.notifyDataSetChanged();
			}
			else {
				if (mListCurPos != -1) {
					mBalance -= mArrList.get(mListCurPos).total;
					mArrList.remove(mListCurPos); // 선택된 Item 삭제
					mListAdapt.notifyDataSetChanged();
				}
			}

			// 포인트 사용시, 삭제분 적립포인트를 거래처에서 차감
			if(myapp.getUsePointOption()
					&& mBizMode == 1
					&& mTblCust.pt_index == 2) {
				try {
					AsyncTask<Void, Void, String> task = new UpdateCustomerPoint().execute();
					String resultPoint  = task.get();
				} catch (Exception e) {
                }
			}
			dispTotal(true);
		}
		new CheckPrintState().execute();

	}

	private void dispTotal(boolean dispBaln) {
		double arrTot[] = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};

		if((mBizMode == 1) && dispBaln) {
				mTxtBalance.setText("총미수:" + myapp.getWonFormat(mBalance));
		}else if((mBizMode == 0) && dispBaln){
			mTxtBalance.setText("총미불:" + myapp.getWonFormat(mBalance));
		}

		for (int i = 0; i < mArrList.size(); i++) {
			SaleEditMainItem item =  mArrList.get(i);
			arrTot[2] += item.total;
			arrTot[3] += item.qnt;
			arrTot[4] += item.boxqnt;
			arrTot[5] += item.bowl;
		}
		final String prefix = "총수량: ";
		final String prefix_box = " 박스)";
		final String prefix_bowl = " (";
		final String suffix = "    ";
		String msg = prefix
				+ myapp.getQntFormat(arrTot[3]);


		if (arrTot[5] > 0)
			msg += prefix_bowl +  myapp.getDecFormat(arrTot[5]) + " 볼,";
		else
			msg += prefix_bowl;

		if (arrTot[4] > 0)
			msg += " " + myapp.getDecFormat(arrTot[4]) + prefix_box;

		msg += suffix + myapp.getWonFormat(arrTot[2]);

		msg += " )";

		mTxtSaleTot.setText(msg);

	}

	private void sortMainList(Comparator<SaleEditMainItem> comp, boolean bShowToast, int sortPref) {

		if (mArrList.size() == 0) {
			ViewUtil.msgBox(SaleEditAct.this, "정렬 할 거래내역이 없습니다.");
			return;
		}

		Collections.sort(mArrList, comp);
		mListAdapt.notifyDataSetChanged();

		if (bShowToast) {
            if(sortPref == 0) {
                MJToast.Show(getApplicationContext(), "(상품명 순 정렬완료)");
            } else {
                MJToast.Show(getApplicationContext(), "(관리코드순 순 정렬완료)");
            }
		}
	}

	private void sortMainListNew(int position) {
		// Positions other than 0 and 1 leave the list unsorted.
		switch (position) {
			case MENU_SORT_PNAME:
				sortMainList(myComparator_pname, true, position);
				break;
            case MENU_SORT_CODE2:
                sortMainList(myComparator_code2, true, position);
                break;
		}
	}


	private void setOfficeReleaseDate() {
		String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());
		int year = Integer.parseInt(dateString.substring(0, 4));
		// DatePickerDialog months start at zero, so "03" becomes 2.
		int month = Integer.parseInt(dateString.substring(5, 7)) - 1;
		int day = Integer.parseInt(dateString.substring(8, 10));

		DatePickerDialog datePickerDialog = new DatePickerDialog(this, setOfficeReleaseDate, year, month, day);
		datePickerDialog.show();
	}

	private void startActElectronicSign() {
		// Only mode 1 can require a signature; other modes print at once.
		if(this.mBizMode != 1) {
			new PrintTask().execute();
		} else if(this.myapp.getUseElectronicSign() && this.mSharePref.getBoolean("electronic_sign_use", false)) {
			this.checkDate(new SubRoutine() {
				public void onInit(Object... body) {
				}

				public void onRoutine(Object... body) {
					int signExist = 0;

					try {
						// get() blocks until the lookup finishes, and any failure leaves signExist
						// at 0, so an error is treated as "no signature" and asks for one.
						signExist = (new CheckSignImageData()).execute(new Void[0]).get().intValue();
					} catch (Exception e) {
					}

					// No stored signature yet: ask for one before printing
					if(signExist == 0) {
						Intent i = new Intent(SaleEditAct.this, ElectronicSignature.class);
						// Status 0 means items but no receipt, 1 means a receipt but no items, and
						// 2 covers both or neither.
						if(SaleEditAct.this.mArrList.size() != 0 && !SaleEditAct.this.mExistReceive) {
							i.putExtra("electronic_sign_status", 0);
						} else if(SaleEditAct.this.mArrList.size() == 0 && SaleEditAct.this.mExistReceive) {
							i.putExtra("electronic_sign_status", 1);
						} else {
							i.putExtra("electronic_sign_status", 2);
						}

						i.putExtra("receive_dealdate", SaleEditAct.this.mTxtDate.getText().toString());
						i.putExtra("deallist_number", SaleEditAct.this.mDealListNo);
						i.putExtra("cust_code", SaleEditAct.this.mTblCust.code);
						SaleEditAct.this.startActivityForResult(i, ACT_ELECTRONIC_SIGN);
					} else {
						new PrintTask().execute();
					}

				}

				public void onDestory() {
				}
			});
		} else {
			new PrintTask().execute();
		}

	}


	private void sendReceiptEmail() {
		if(!this.isValidReceiptEmail()) {
			return;
		}

		String pDate = "";
		// Only a 12-character deal number yields a date: characters 0-1 get a "20" prefix as the
		// year, 2-3 are the month, 4-5 the day, then 6-9 and 10-11 are joined by a hyphen. Any
		// other length leaves the date blank.
		if(!TextUtils.isEmpty(this.mDealListNo) && mDealListNo.length() == 12) {
			pDate = "20" + mDealListNo.substring(0, 2) + "년 " + this.mDealListNo.substring(2, 4) + "월 "+ this.mDealListNo.substring(4, 6) + "일 "
				+ this.mDealListNo.substring(6, 10) + "-" + this.mDealListNo.substring(10, 12);
		}

		String message = "발행일자 : " + pDate + "\n";
		message = message + "공급자 : " + this.myapp.getOfcName() + "\n";
		message = message + "사업자번호 : " + this.myapp.getOfcSn() + "\n";
		message = message + "대표자 : " + this.myapp.getOfcCeo() + "\n";
		message = message + "연락처 : " + this.myapp.getOfcTel() + "\n";
		if(!this.saveHtmlFile(this.getHtmlTypeReceipt())) {
			MJToast.Show(this.getApplicationContext(), "거래명세표 첨부파일 생성에 실패하였습니다.");
			return;
		}

		String path = new File(new File(this.getFilesDir(), "Documents/BribeRix"), "/receipt.html").getPath();

		Uri filePathUri;
		// Newer versions need a content URI from FileProvider, and the authority must match the
		// provider declared for this package.
		if(Build.VERSION.SDK_INT <= 21) {
			filePathUri = Uri.fromFile(new File(path));
		} else {
			File newFile = new File(path);
			filePathUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", newFile);
		}
		// These devices get the raw file path for the in-app sender instead of the shared URI.
		if(this.myapp.getDeviceName().toLowerCase().contains("xpda")) {
			Intent i = new Intent(this, SendEmailActivity.class);
			i.putExtra("filepath", path);
			i.putExtra("bodyText", message);
			i.putExtra("emailTitle", "거래명세표");
			i.putExtra("mTblCustemail", this.mTblCust.email);
			this.startActivity(i);
		} else {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.putExtra("android.intent.extra.SUBJECT", "거래명세표");
			intent.putExtra("android.intent.extra.TEXT", message);
			intent.putExtra("android.intent.extra.STREAM", filePathUri);
			if(!TextUtils.isEmpty(this.mTblCust.email)) {
				intent.putExtra("android.intent.extra.EMAIL", new String[]{this.mTblCust.email});
			}

			intent.setType("application/*");
			if(Build.VERSION.SDK_INT < 21) {
				this.startActivity(intent);
			} else {
				Intent emailChooser = Intent.createChooser(intent, "메일 전송");
				this.startActivity(emailChooser);
			}
		}

	}

	private boolean isValidReceiptEmail() {
        // An empty item list stops the email with a toast whose wording depends on the device
        // model.
        if (mArrList.size() == 0) {
            if (!Build.MODEL.toLowerCase().contains("xpda"))
                MJToast.Show(getApplicationContext(), "거래명세표 발행할 내역이 없습니다.");
            else
                MJToast.Show(getApplicationContext(), "거래명세표 이메일 발행할 내역이 없습니다.");
            return false;
        }
		return true;
	}

	public class CheckSignImageData extends AsyncTask<Void, Void, Integer> {
		protected Integer doInBackground(Void... dummy) {
			// Quote characters are doubled so the deal number cannot break out of the SQL literal
			String dealListNo = String.valueOf(SaleEditAct.this.mDealListNo).replace("'", "''");
			// A result of 0 is read by the caller as "no stored signature".
			int signExist = WebUtil.getSqlResultInt("SELECT s.sign_nidx FROM sale_m AS s WHERE s.dealnum = \'" + dealListNo + "\'");
			return Integer.valueOf(signExist);
		}
	}


    private ArrayList<SaleEditMainItem> sortMainList_Tax(Comparator<SaleEditMainItem> comparator, boolean isAscending, ArrayList<SaleEditMainItem> listData) {
        ArrayList<SaleEditMainItem> arrList = listData;
        // Sorts the passed list in place and returns the same instance.
        Collections.sort(arrList, comparator);
        return arrList;
    }


    private String getHtmlTypeReceipt() {
        String htmlCode = "";

        String today = mTxtDate.getText().toString().replace("-", "");
        String toDate = mTxtDate.getText().toString();

        //Tax Info
        String txtCompSn = myapp.getOfcSn();  //사업자 등록번호
        String txtCompName = myapp.getOfcName();  //사업자 상호
        String txtCompCeo = myapp.getOfcCeo();  //사업자 대표자
        String txtCompAddr = myapp.getOfcAddr();  //사업자 주소
        String txtCompStatus = myapp.getOfcStatus();  //사업자 업태
        String txtCompItem = myapp.getOfcItem();  //사업자 종목

        //Buyer Info
        String txtBuyerCompSn = mTblCust.compsn;
        String txtBuyerCompName = mTblCust.compname;
        String txtBuyerCeoName = mTblCust.ceoname;
        String txtBuyerCompAddr = mTblCust.addr1;
        if (!TextUtils.isEmpty(mTblCust.addr2.trim()))
            txtBuyerCompAddr += " " + mTblCust.addr2;
        String txtBuyerCompStatus = mTblCust.status;
        String txtBuyerCompItem = mTblCust.item;

        //UI
        htmlCode += "";
        htmlCode += "";
        htmlCode += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
        htmlCode += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
        htmlCode += "<head>";
        htmlCode += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        htmlCode += "<title>Untitled Document</title>";
        htmlCode += "<style type=\"text/css\">";
        //reset
        htmlCode += "html, body, div, ul, ol, li, dl, dt, dd, h1, h2, h3, h4, h5, h6, pre, form, p, blockquote, table, fieldset, th, td, input { margin: 0; padding: 0; }";
        htmlCode += "h1, h2, h3, h4, h5, h6, pre, code, address, caption, cite, code, em, th { font-size: 12px; font-weight: normal; font-style: normal; }";
        htmlCode += "dl, ul, ol, li { list-style: none }";
        htmlCode += "img, fieldset { border: none }";
        htmlCode += "legend, hr { display: none }";
        htmlCode += "table { border-collapse: collapse;line-height:1em; }";
        //common
        htmlCode += "td { font-size:12px;text-align:center }";
        htmlCode += ".taxContainer table { border-collapse: collapse;line-height:1em; }";
        htmlCode += ".taxContainer caption, .taxContainer th, .taxContainer td, .taxContainer span { font-size:12px;text-align:center;font-family:\"굴림\", Gulim !important; }";
        htmlCode += ".taxWarp { display:block;margin:0 auto;width:600px;border: 3px solid #5294e0 }";
        htmlCode += ".taxContainer { position: relative;width:600px; }";
        htmlCode += ".taxContainer table th { color:#434343;background:#d5e4ff }";
        htmlCode += ".taxContainer table td { color:#000 }";
        htmlCode += ".taxContainer table th,";
        htmlCode += ".taxContainer table td { border-right: 1px solid #5294e0; border-bottom: 1px solid #5294e0 }";
        htmlCode += ".taxContainer table th.bL,";
        htmlCode += ".taxContainer table td.bL { border-left: 1px solid #5294e0 }";
        htmlCode += ".taxContainer table th.Nb,";
        htmlCode += ".taxContainer table td.Nb { border-bottom: 0 none }";
        htmlCode += ".taxContainer table th.Nr,";
        htmlCode += ".taxContainer table td.Nr { border-right: 0 none }";
        htmlCode += ".taxContainer table td.alignR { padding:3px 3px 0 0;text-align:right }";
        htmlCode += ".taxContainer table td.alignL { padding:3px 0 0 3px;text-align:left }";
        //section
        htmlCode += ".topSection { width:100%; }";
        htmlCode += ".topSection th,";
        htmlCode += ".topSection td { height:15px;line-height:15px; }";
        htmlCode += ".topSection td.title { font-size:14px }";
        htmlCode += ".topSection td.title span { color:#434343;font-size:12px }";
        htmlCode += ".midSection { width:100%;border-top: 2px solid #5294e0 }";
        htmlCode += ".midSectionL,";
        htmlCode += ".midSectionR { height:165px; }";
        htmlCode += ".midSectionL th,";
        htmlCode += ".midSectionL td,";
        htmlCode += ".midSectionR th,";
        htmlCode += ".midSectionR td { padding:3px 0 0; }";
        htmlCode += ".midSection th span,";
        htmlCode += ".midSection td span { height:24px;line-height:12px; }";
        htmlCode += ".midSection td .midSectionL { position:relative; }";
        htmlCode += ".midSection td .signature { position:absolute;top:46px;left:123px;width:35px;height:35px }";
        htmlCode += ".midSection td .signature_paper { position:absolute;top:33px;left:263px;width:35px;height:35px }";
        htmlCode += ".midSection th span.Lh15 { line-height:15px }";
        htmlCode += ".midSection td span.smallTxt { font-size:11px;vertical-align:middle }";

        htmlCode += ".itemSection { width:100%;border-top:2px solid #5294e0 }";
        htmlCode += ".itemSection th,";
        htmlCode += ".itemSection td { padding:3px 0 0;height:29px;line-height:29px }";
        htmlCode += ".itemSection th { background:#faf9ff }";
        htmlCode += ".totalSection { width:100%;border-top:1px solid #5294e0 }";
        htmlCode += ".totalSection th,";
        htmlCode += ".totalSection td { padding:3px 0 0;height:16px }";
        htmlCode += ".totalSection th { background:#faf9ff }";
        htmlCode += ".totalSection td { font-weight:600; }";
        htmlCode += ".footerWarp { position:relative;margin:0 3px;padding:5px 0;width:100%;height:13px;font-weight:600 }";
        htmlCode += ".footerWarp span { color:#5294e0;font-size:12px; }";
        htmlCode += ".footerWarp .Product { position:absolute;left:0; }";
        htmlCode += ".footerWarp .Tel { position:absolute;right:0; }";
        htmlCode += "</style>";
        htmlCode += "</head>";
        htmlCode += "<body>";
        htmlCode += "<div class=\"taxWarp\" style=\"margin:20px 0 0;\">";
        htmlCode += "<table class=\"taxContainer\">";
        htmlCode += "<tr>";
        htmlCode += "<td>";
        htmlCode += "<table class=\"topSection\">";
        htmlCode += "<tr>";
        htmlCode += "<th style=\"width: 17px; height:40px;\" class=\"Nb\">일자</th>";
        htmlCode += "<td style=\"width: 153px;\" class=\"Nb\">" + toDate + "</td>";
        htmlCode += "<td style=\"width: 414px;\" class=\"Nb Nr title\"><strong>거 래 명 세 표</strong></td>";
        htmlCode += "</tr>";
        htmlCode += "</table>";
        htmlCode += "</td>";
        htmlCode += "</tr>";
        //공급자
        htmlCode += "<tr>";
        htmlCode += "<td>";
        htmlCode += "<table class=\"midSection\">";
        htmlCode += "<tr>";
        htmlCode += "<td class=\"Nb\">";
        htmlCode += "<table class=\"midSectionL\" style=\"width: 300px;height:130px;\">";
        htmlCode += "<tr>";
        htmlCode += "<th rowspan=\"4\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br><br>급<br><br>자</span></th>";
        htmlCode += "<th style=\"width: 43px;\">등록<br>번호</th>";
        htmlCode += "<td colspan=\"4\" class=\"Nr\"><strong>" + txtCompSn + "</strong></td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th style=\"width: 43px;\">상호</th>";
        htmlCode += "<td style=\"width: 94px;\">" + txtCompName + "</td>";
        htmlCode += "<th style=\"width: 43px;\">성명</th>";
        htmlCode += "<td style=\"width: 94px;\">" + txtCompCeo + "</td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th>주소</th>";
        htmlCode += "<td colspan=\"3\" class=\"Nr\">" + txtCompAddr + "</td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th class=\"Nb\">업태</th>";
        htmlCode += "<td class=\"Nb\"><span class=\"smallTxt\">" + txtCompStatus + "</span></td>";
        htmlCode += "<th class=\"Nb\">종목</th>";
        htmlCode += "<td class=\"Nb Nr\"><span class=\"smallTxt\">" + txtCompItem + "</span></td>";
        htmlCode += "</tr>";
        htmlCode += "</table>";
        htmlCode += "</td>";
        //공급받는자
        htmlCode += "<td class=\"Nb Nr\">";
        htmlCode += "<table class=\"midSectionR\" style=\"width: 299px;height:130px;\">";
        htmlCode += "<tr>";
        htmlCode += "<th rowspan=\"4\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br>급<br>받<br>는<br>자</span></th>";
        htmlCode += "<th style=\"width: 43px;\">등록<br>번호</th>";
        htmlCode += "<td colspan=\"4\" class=\"Nr\"><strong>" + txtBuyerCompSn + "</strong></td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th style=\"width: 43px;\">상호</th>";
        htmlCode += "<td style=\"width: 94px;\">" + txtBuyerCompName + "</td>";
        htmlCode += "<th style=\"width: 43px;\">성명</th>";
        htmlCode += "<td style=\"width: 94px;\">" + txtBuyerCeoName + "</td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th>주소</th>";
        htmlCode += "<td colspan=\"3\" class=\"Nr\">" + txtBuyerCompAddr + "</td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th class=\"Nb\">업태</th>";
        htmlCode += "<td class=\"Nb\"><span class=\"smallTxt\">" + txtBuyerCompStatus + "</span></td>";
        htmlCode += "<th class=\"Nb\">종목</th>";
        htmlCode += "<td class=\"Nb Nr\"><span class=\"smallTxt\">" + txtBuyerCompItem + "</span></td>";
        htmlCode += "</tr>";
        htmlCode += "</table>";
        htmlCode += "</td>";
        htmlCode += "</tr>";
        htmlCode += "</table>";
        htmlCode += "</td>";
        htmlCode += "</tr>";
        //아이템
        htmlCode += "<tr>";
        htmlCode += "<td>";
        htmlCode += "<table class=\"itemSection\">";
        htmlCode += "<tr>";
        htmlCode += "<th style=\"width:23px\">No</th>";
        htmlCode += "<th style=\"width:242px\">품목/규격</th>";
        htmlCode += "<th style=\"width:32px\">단위</th>";
        htmlCode += "<th style=\"width:46px\">수량</td>";
        htmlCode += "<th style=\"width:83px\">단가</th>";
        htmlCode += "<th style=\"width:83px\">금액</th>";
        htmlCode += "<th style=\"width:83px\" class=\"Nr\">세액</th>";
        htmlCode += "</tr>";

        double amt = 0, tax = 0;
        double sum_amt = 0, sum_tax = 0, sum_total = 0;
        String item = "";

        for (int i = 0; i < mArrList.size(); i++) {
            SaleEditMainItem it = mArrList.get(i);
            htmlCode += "<tr>";
            htmlCode += "<td>" + String.format("%01d", i + 1) + "</td>";

            if (mIsShowBarCode && !TextUtils.isEmpty(it.barCode))
                item = it.barCode + " ";
            else
                item = "";

            item += it.prodName;

            if (!TextUtils.isEmpty(it.prodNorm))
                item += "/" + it.prodNorm;

            htmlCode += "<td class=\"alignL\">" + item + "</td>";
            htmlCode += "<td>" + it.unit + "</td>";

            item = "";
            if (it.qnt != 0)
                item = myapp.getQntFormat(it.qnt);
            htmlCode += "<td>" + item + "</td>";

            item = "";
            if (it.price != 0)
                item = myapp.getPriFormat(it.price);

            htmlCode += "<td class=\"alignR\">" + item + "</td>";

            amt = it.amt;
            tax = it.tax;
            // 할인이 있으면 합계에서 공급가액/세액을 다시 나눔
            if (it.dc > 0) {
                if (tax == 0) {
                    amt = it.total;
                } else {
                    amt = it.total * 100 / 110;
                    tax = it.total * 10 / 110;
                }
            }

            item = "";
            if (amt != 0)
                item = myapp.getWonFormat(amt);
            htmlCode += "<td class=\"alignR\">" + item + "</td>";

            item = "";
            if (tax != 0)
                item = myapp.getWonFormat(tax);
            htmlCode += "<td class=\"Nr alignR\">" + item + "</td>";
            htmlCode += "</tr>";

            sum_total += it.total;
            sum_amt += amt;
            sum_tax += tax;


        }


        if (mArrList.size() < 10) {
            int blank_idx = 10 - mArrList.size();

            for (int i = 0; i < blank_idx; i++) {
                htmlCode += "<tr>";
                htmlCode += "<td></td>";
                htmlCode += "<td class=\"alignL\"></td>";
                htmlCode += "<td></td>";
                htmlCode += "<td></td>";
                htmlCode += "<td class=\"alignR\"></td>";
                htmlCode += "<td class=\"alignR\"></td>";
                htmlCode += "<td class=\"Nr alignR\"></td>";
                htmlCode += "</tr>";
            }
        }

        htmlCode += "<tr>";
        htmlCode += "<td colspan=\"7\">";
        htmlCode += "<table class=\"totalSection\">";
        htmlCode += "<tr>";

        htmlCode += "<th style=\"width:39px;height:90px;\">비<br>고</th>";
        htmlCode += "<td class=\"Nr alignL\" colspan=\"9\">";

        for (int i = 0; i < mArrList.size(); i++) {
            SaleEditMainItem it = mArrList.get(i);
            if (!TextUtils.isEmpty(it.bigo)) {
                htmlCode += it.bigo;
                if (i < mArrList.size())
                    htmlCode += "<br>";

            }
        }
        htmlCode += "</td>";

        htmlCode += "</tr>";

        htmlCode += "<tr>";
        htmlCode += "<th class=\"Nb\" style=\"width:39px\">공급<br>가액</th>";
        htmlCode += "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(sum_amt) + "</td>";
        htmlCode += "<th class=\"Nb\" style=\"width:39px\">세액</th>";
        htmlCode += "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(sum_tax) + "</td>";
        htmlCode += "<th class=\"Nb\" style=\"width:39px\">합계</th>";
        htmlCode += "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(sum_total) + "</td>";
        htmlCode += "<th class=\"Nb\" style=\"width:39px\">미수금</th>";
        htmlCode += "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(mBalance) + "</td>";
        htmlCode += "<th class=\"Nb\"  style=\"width:39px\">인수자</th>";
        htmlCode += "<td class=\"Nr Nb\" style=\"width:80px\"></td>";
        htmlCode += "</tr>";

        htmlCode += "</table>";
        htmlCode += "</td>";
        htmlCode += "</tr>";

        htmlCode += "</table>";
        htmlCode += "</div>";
        htmlCode += "<div class=\"footerWarp\">";
        htmlCode += "<span class=\"Product\">천년경영3CS</span>";
        htmlCode += "<span class=\"Tel\">프로그램/용지문의: 예시회사(0000-0000)</span>";
        htmlCode += "</div>";


        if (mSharePref.getBoolean("print_accountNumber", false) && !TextUtils.isEmpty(mBankName)) {
            htmlCode += "<div class=\"footerWarp\">";
            htmlCode += "<span class=\"Product\">계좌번호 : " + mBankName;
            htmlCode += "</div>";
        }


        htmlCode += "</body></html>";


        return htmlCode;
    }

    private boolean saveHtmlFile(String somethings) {

        boolean Result = true;

        try {

            File path = new File(this.getFilesDir(), "Documents/" + "BribeRix");
            if (!path.exists())
                path.mkdirs();


            File file = new File(path, "/receipt.html");


            if (Build.VERSION.SDK_INT >= 26) {
                Path path_api26;


                path_api26 = Paths.get(path.getPath().toString());

                Set<PosixFilePermission> perms = Files.readAttributes(path_api26, PosixFileAttributes.class).permissions();
                perms.add(PosixFilePermission.OWNER_WRITE);
                perms.add(PosixFilePermission.OWNER_READ);
                perms.add(PosixFilePermission.OWNER_EXECUTE);

                Files.setPosixFilePermissions(path_api26, perms);

            }

            FileOutputStream file_out = new FileOutputStream(file);
            file_out.write(somethings.getBytes());
            file_out.flush();
            file_out.close();


        } catch (IOException exception) {
            exception.printStackTrace();
            Result = false;
        }

        return Result;
    }

    private void startTaxListAct() {
        if (mBizMode == 1
                && !myapp.newAuthz.GetValue("SaleTaxManageUC", 0)) {
            MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
            return;
        }

        if (mMidx == -1) {
            ViewUtil.msgBox(this, "현재 내역은 천s 외에서 등록된 자료이거나\n정상적으로 거래번호가 부여되지 않았습니다.");
        } else {
            Intent intent = new Intent(this, TaxEditAct.class);
            intent.putExtra("bizmode", mBizMode);  //부모창의 bizmode 를 전달
            intent.putExtra("dealdate", mTxtDate.getText().toString());
            intent.putExtra("tblcust", mTblCust);
            int scode = myapp.isUseNewLayOut
                    ? ViewUtil.getEditTextCode(myapp, mSpinSHouse_new, myapp.getStoHouses())
                    : Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
            intent.putExtra("scode", scode);
            intent.putExtra("midx", mMidx);
            startActivityForResult(intent, ACT_TAXLIST);
        }
    }

	public boolean GetClosedEdit()
	{
		boolean m_close=false;
		if(mMidx==-1) return m_close;
		String m_str = "SELECT receipt_yn FROM sale_m where midx = " + mMidx ;
		JSONObject m_jobjData = WebUtil.getJSObjectSQL(m_str);
		if(m_jobjData == null)
			return m_close;
		try
		{
			if(m_jobjData.getBoolean("receipt_yn") == true) return true;
			return false;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	public void checkDate(SubRoutine _result){
		if(mTxtDate.getText().toString().equals("0000-00-00")){
			new TaskServerDate(_result).execute();
		}else{
			_result.routine();
		}
	}
	public void getServerToday(SubRoutine _result) {
		// 최초실행시만 get하므로 한번받으면 재사용함.
		if (m_diff == -1) {
			var mAsyncTask = new AsyncTask<Void, Void, String>() {
				private SubRoutine mm_subRoutine;
				public AsyncTask<Void, Void, String> init(SubRoutine _m_subRoutine) {
					mm_subRoutine = _m_subRoutine;
					return this;
				}

				protected String doInBackground(Void... params) {
					String today = WebUtil.getSqlResultString("SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');");
					return today;
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result == null || result.length() != 10) {
						co.briberix.jego3s.Custom.MJToast.Show(getApplicationContext(), "서버에서 현재 날짜를 가져올 수 없습니다. 다시 실행해주십시오.");
						finish();
						return;
					}
					// yyyy-MM-dd 패턴으로 파싱합니다.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					try {
						Date serDate = sdf.parse(result);
						Date lDate = sdf.parse(mTxtDate.getText().toString());
						// 서버날짜와 입력된 날짜 비교 (일 단위)
						long diff = serDate.getTime() - lDate.getTime();
						m_diff = diff;
						m_diff /= (24 * 60 * 60 * 1000);

						mm_subRoutine.routine();
					}catch (ParseException e) {
						e.printStackTrace();
						mm_subRoutine.routine(1);
					}
				}
			};
			mAsyncTask.init(_result).execute();
		} else {
			_result.routine(m_diff);
		}
	}

	// 되돌아가기 물리버튼 처리
	@Override
	public void onBackPressed() {
		if (mIsDeleteMode) {
			mIsDeleteMode = false;
			// 삭제 모드 해제.
			UpdateUIDeleteMode();
			mListAdapt.SetDelete(mIsDeleteMode);
			mListAdapt.notifyDataSetChanged();
		} else {
			finish();
		}
	}

	private void UpdateFindProductKeyboardState() {
		// 숫자 키보드 고정 설정이면.
		if (mUseNubmerKeyboard_PRODUCT) {
			mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
			return;
		}
		if(myapp.isUseNewLayOut) {
			if(mSpinFindPType_new.getText().toString().equals("상품코드")){
				mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				mEdtPName.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else {
			if (mSpinFindPType.getSelectedItem().toString().equals("상품코드")) {
				mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				mEdtPName.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
	}

	private class GetProdDetail extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			mTblProd.loadData(false, myapp.getOfcCode(), mTblSaleNew.scode, mUseBowlFlag);
			return "";
		}

	}
	
	private void TestActOnAdd2(TblProd _test_prod, int mode, boolean isMulti) {
		mTblProd = _test_prod;
		try {
			String strResult = new GetProdDetail().execute().get();
		} catch (Exception e) {
		}

		// 날짜
		mTblSaleNew.dealdate = mTxtDate.getText().toString(); 
		// 거래처 코드
		mTblSaleNew.ccode = mTblCust.code;
		// 창고
		if(myapp.isUseNewLayOut)
			mTblSaleNew.scode = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()));
		else
			mTblSaleNew.scode = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
		// 전표구분 코드, 전표구분 명
		if(myapp.isUseNewLayOut) {
			mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
			mTblSaleNew.slip_type_name = ViewUtil.getEditTextName(mSpinSlip_new);
		} else {
			mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
			mTblSaleNew.slip_type_name = ViewUtil.getSpinTextName(mSpinSlip);
		}
		// 매출/매입
		mTblSaleNew.biz_type = mBizMode;
		// 기본 수량
		if(mTblProd.packqnt > 0){
			mTblSaleNew.boxqnt  = 1;		// boxQnt 1로 고정
			mTblSaleNew.piceqnt = 0;
			mTblSaleNew.qnt	    = mTblProd.packqnt;
		}else if(mTblProd.bowlQty > 0){
			mTblSaleNew.bowlQty =  1;		// bowlQty 1로 고정
			mTblSaleNew.piceqnt =  0;
			mTblSaleNew.qnt	    =  mTblProd.bowlQty;
		}else{
			mTblSaleNew.piceqnt = 1;		// piceQnt 1로 고정
			mTblSaleNew.qnt	    = 1;
		}
		// 코드
		mTblSaleNew.code = Integer.toString(mMidx);
		// 순번
		mTblSaleNew.seq = mSeq;
		// 상품코드, 상품규격, 상품명
		mTblSaleNew.pcode = mTblProd.code;
		mTblSaleNew.pnorm = mTblProd.norm;
		mTblSaleNew.pname = mTblProd.name;
		
		// 단가 조회
		new GetPriceTask().execute();
	}

	private void callDatePicker(TextView _view) {
		String strDate = _view.getText().toString();
		int year = Integer.parseInt(strDate.substring(0, 4));
		int month = Integer.parseInt(strDate.substring(5, 7)) - 1;
		int date = Integer.parseInt(strDate.substring(8, 10));

		mTxtClickedDate = _view;
		DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, year, month, date);
		dialog.show();
	}

	private void startPrintConnect(){
		if(!checkBluetoothAdapter()){
			MJToast.Show(this.getApplicationContext(), "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
			return;
		}
		// 프린터 정보를 읽어온다.
		if(printReadSetting() == false)
			return;

		if(m_device == null){
			// 프린터정보 가져오기
			String	devcName = mSharePref.getString("printer_kind", "none");
			if(	mDeviceKind.equals("woosim") ){
				return;		// 우심 프린터는 여기서 연결하지 않습니다.
			} else{
				m_device  = IDevice.CreateInstance(this, devcName, IDevice.DEVICE_MODE_PRINTER, new IDeviceListener(){
					@Override
					public void onChangedState(int state) {
						switch(state){
						case 0:
							break;
						case 1:
							runOnUiThread(new Runnable(){
								public void run(){
									MJToast.Show(getApplicationContext(), "영수증 출력 준비가 완료되었습니다.");
								}
							});
							break;
						case 4:
							runOnUiThread(new Runnable(){
								public void run(){
									MJToast.Show(getApplicationContext(), "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
								}
							});
							break;
						case 5:
							runOnUiThread(new Runnable(){
								public void run(){
									MJToast.Show(getApplicationContext(), "프린터가 감지되지 않습니다.");
								}
							});
							break;
						case 6:
							runOnUiThread(new Runnable(){
								public void run(){
									MJToast.Show(getApplicationContext(), "프린터가 응답하지 않아 출력이 되지 않습니다.");
								}
							});
							break;
						default:
							runOnUiThread(new Runnable(){
								public void run(){
									MJToast.Show(getApplicationContext(), "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.");
								}
							});
							break;
						}
					}

					@Override
					public void onReadCard(String _cardData) {
					}

					@Override
					public Activity onRequestActivity() {
						return null;
					}
				});
			}
		}
		if(m_device!=null) m_device.stop();
		if(m_device!=null) m_device.start();
	}

	private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, 
			String filename) {

		File fileCacheItem = new File(strFilePath + filename);
		OutputStream out = null;

		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void TestActOnAdd(TblProd _test_prod, int mode, boolean isMulti) {
		// 박스수량 칸에 포커스를 줄지 여부
		boolean focusBox = false;

		mIsSameExisted = false;
		mSameExistedCode = null;
		mSameExistedSeq = 0;
		mSameExistedQnt = 0;
		mSameExistedBowl = 0;
		mSameExistedBox = 0;
		mSameExistedPice = 0;
		mSameExistedAmt = 0;
		mSameExistedTax = 0;
		mSameExistedDc = 0;
		mSameExistedTotal = 0;
		mSameExistedBigo = null;
		mSameExistedCode2 = null;
		
		// 날짜
		mTblSaleNew.dealdate = mTxtDate.getText().toString(); 
		// 거래처 코드
		mTblSaleNew.ccode = mTblCust.code;
		// 창고
		if(myapp.isUseNewLayOut)
			mTblSaleNew.scode = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()));
		else
			mTblSaleNew.scode = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
		
		// 전표번호
		mTblSaleNew.code = Integer.toString(mMidx);
		// 순번
		mTblSaleNew.seq = mSeq;

		// 전표구분 코드, 전표구분 명
		if(myapp.isUseNewLayOut) {
			mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
			mTblSaleNew.slip_type_name = ViewUtil.getEditTextName(mSpinSlip_new);
		} else {
			mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
			mTblSaleNew.slip_type_name = ViewUtil.getSpinTextName(mSpinSlip);
		}
		// 매출/매입
		mTblSaleNew.biz_type = mBizMode;
		// 상품
		mTblProd = _test_prod;
		mTblSaleNew.tax_type = mTblProd.taxmode;
		mTblSaleNew.taxlistno = "";
		mTblSaleNew.set_type = mTblProd.bmanage;

		// 상품명, 규격 표시 (태그에는 상품코드)
		mEdtPName.setTag(null);
		mEdtPName.setText(mTblProd.name);
		mEdtPName.setTag(mTblProd.code);
		mEdtPNorm.setText(mTblProd.norm);

		// 박스수량, 낱개수량 기본값
		boolean isQntEmpty = mSharePref.getBoolean("sale_qnt_empty", false);
		double boxQnt = 1.0;
		double piceQnt;
		if (isQntEmpty) {
			piceQnt = 0.0;
		} else {
			piceQnt = 1.0;
		}
		if (mSharePref.getBoolean("sale_multiprod_input", false)) {
			piceQnt = mTblProd.amount;
		}
		if (mTblProd.packqnt >= 1.0) {
			if (mode == 1) {
				piceQnt = 1.0;
				boxQnt = 0.0;
			} else if (mode == 2) {
				focusBox = true;
				piceQnt = 0.0;
			} else if (mSharePref.getBoolean("sale_pice_focus", false)) {
				boxQnt = 0.0;
			} else {
				focusBox = true;
				boxQnt = piceQnt;
				piceQnt = 0.0;
			}
		} else {
			ViewUtil.setEnabled(mEdtBoxQnt, false);
			ViewUtil.setEnabled(mEdtBowlQty, false);
			boxQnt = 0.0;
		}

		if (boxQnt == 0.0) {
			mEdtBoxQnt.setText("");
			mEdtBowlQty.setText("");
		} else {
			mEdtBoxQnt.setText(myapp.getQntFormat(boxQnt));
			mEdtBowlQty.setText(myapp.getQntFormat(0.0));
		}

		if (piceQnt == 0.0) {
			mEdtPiceQnt.setText("");
		} else {
			mEdtPiceQnt.setText(myapp.getQntFormat(piceQnt));
			// 세트상품은 상품에 설정된 수량으로 표시
			if (mTblProd.bmanage == 1 && mBizMode == 0
					|| mTblProd.bmanage == 1 && mBizMode == 1 && myapp.getProdSetType() == 0) {
				if (mTblProd.amount != 0.0) {
					mEdtPiceQnt.setText(myapp.getQntFormat(mTblProd.amount));
				}
			} else if (mTblProd.bmanage == 2 && myapp.getUseNewProdSetMulti()
					&& !myapp.getUseNewProdSetType() && mTblProd.amount != 0.0) {
				mEdtPiceQnt.setText(myapp.getQntFormat(mTblProd.amount));
			}
		}

		// 합계수량
		double totalQnt = boxQnt * mTblProd.packqnt + piceQnt;
		mEdtQnt.setText(myapp.getQntFormat(totalQnt));
		if (mTblProd.bmanage == 1 && mBizMode == 0
				|| mTblProd.bmanage == 1 && mBizMode == 1 && myapp.getProdSetType() == 0) {
			if (mTblProd.amount != 0.0) {
				mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
			}
		} else if (mTblProd.bmanage == 2 && myapp.getUseNewProdSetMulti()
				&& !myapp.getUseNewProdSetType() && mTblProd.amount != 0.0) {
			mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
		}

		// 포커스 설정
		if (focusBox) {
			mEdtBoxQnt.selectAll();
			mEdtBoxQnt.requestFocus();
		} else {
			mEdtPiceQnt.selectAll();
			mEdtPiceQnt.requestFocus();
		}
		exePriceTask();
	}
	private void exePriceTask(){
		if(mTblProd == null)
			return;
		// 상품코드 "1" 은 단가 조회 제외
		if(mTblProd.code.equals("1"))
			return;

		new PriceTask().execute();
	}
	private void setPclsDc(){
		String ccode    = mTblCust.code;
		String pcode    = mTblProd.code;
		int pclass      = mTblProd.pclass != null?Integer.parseInt(mTblProd.pclass):0;
		String sql      = "";
		mPclsdc = 0;
		if(pclass > 0)
		    sql = "SELECT dc FROM product_category_dc WHERE ccode = " + ccode + " AND prod_cate_code = " + pclass ;
		else
		    sql = "SELECT dc from product_category_dc WHERE ccode = " + ccode + " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " + pcode + ")";
		mPclsdc = WebUtil.getSqlResultDouble(sql);
	}

    private void setSpecialDc() {
        String ccode = mTblCust.code;
        String pcode = mTblProd.code;
        String dealdate = mTblSaleNew.dealdate;
        mSpecialdc = 0;
        if (myapp.getSvrOptions("특별DC사용", "1").equals("0")) {
            return;
        }

        String sQuery = "SELECT dc, start_date, end_date FROM special_dc WHERE ccode = " + ccode;
        sQuery += " AND pcode = " + pcode;
        sQuery += " AND biztype = " + mBizMode;
        sQuery += " ORDER BY start_date desc";

        JSONArray jsArray = WebUtil.getJSArraySQL(sQuery);
        if (jsArray == null) {
            return;
        }
        try {

            String start_date = jsArray.getJSONObject(0).getString("start_date");
            String end_date = jsArray.getJSONObject(0).getString("end_date");

            if (start_date.equals("null"))
                start_date = "00010101";
            if (end_date.equals("null"))
                end_date = "99991231";

            start_date = start_date.replaceAll("-", "");
            end_date = end_date.replaceAll("-", "");
            dealdate = dealdate.replaceAll("-", "");

            if (Integer.parseInt(dealdate) >= Integer.parseInt(start_date) && Integer.parseInt(dealdate) <= Integer.parseInt(end_date)) {
                mSpecialdc = jsArray.getJSONObject(0).getDouble("dc");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*  중복입력 방지 start */
    private void saveDb() {
        if(isSaveTaskRunning) {
            String menur = "";
            if(mBizMode == 1) {
                menur = "매출";
            }
            else {
                menur = "매입";
            }
            MJToast.Show(getApplicationContext(), menur + "처리 시 중복 시도가 발생하였습니다.\n"+menur+"내역을 확인해주십시오.");
            IsEnter = false;
            return;
        }

        calcTotal();


        if (!isValidate()) {
            IsEnter = false;
            return;
        }
        if(this.mTblCust.salestop != 2) {
            if (this.mTblCust.limitbaln != 0) {
                if (this.mBalance + this.mTblSaleNew.total > this.mTblCust.limitbaln && !m_bPassLimitbaln) {
                    if (myapp.isAdminOrOfficeAdmin() || myapp.newAuthz.GetValue("OverCreditLimitSaleInput", 0, false)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("한도초과");
                        builder.setMessage("" + this.mTblCust.compname + "의 한도(" + this.mTblCust.limitbaln + ")가 초과되었습니다. 그래도, 처리하시겠습니까?\n(관리자만 처리가능)");
                        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IsEnter = false;
                            }
                        });
                        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stockZeroNotice();
                            }
                        });
                        builder.show();
                    } else {
                        ViewUtil.msgBox(this,  "" + this.mTblCust.compname + "의 한도(" + this.mTblCust.limitbaln + ")가 초과되어 더 이상 자료를 입력할 수 없습니다.");
                        IsEnter = false;
                        return;
                    }
                } else {
                    stockZeroNotice();
                }
            } else {
                stockZeroNotice();
            }
        }
        else {
            stockZeroNotice();
        }


    }

    private void stockZeroNotice() {    //재고부족 NOTICE
        IsEnter = false;
        if(this.mTblSaleNew.set_type == 0) {
            if (mBizMode == 1 && mSharePref.getBoolean("stock_zero_notice", false)) {
                if (mTblProd.curQnt < mTblSaleNew.qnt) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("알림");
                    builder.setMessage("["+mTblProd.name+"]의 재고가 부족합니다.\n현재 재고량 : " + mTblProd.curQnt + "\n\n계속 등록 하시겠습니까?");
                    builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new SaveTask().execute(String.valueOf(mPDChangedType));
                        }
                    });
                    builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                } else {
                    new SaveTask().execute(String.valueOf(mPDChangedType));
                }
            } else {
                new SaveTask().execute(String.valueOf(mPDChangedType));
            }
        }
        else {
            new SaveTask().execute(String.valueOf(mPDChangedType));
        }


    }

    private void priceCompareSaleNotice() {
        if (mBizMode == 1 && mSharePref.getBoolean("sale_price_low_notice", false)) {
            if (mTblProd.saleprice > mTblSaleNew.price) {
                if (mPrice == 0) {
                    ShowMissSalePrice();
                }else{
                    if (mPrice != mTblSaleNew.price) {
                        ShowMissSalePrice();
                    }else{
                        priceCompareBuyNotice();
                    }
                }
            } else {
                priceCompareBuyNotice();
            }
        } else {
            priceCompareBuyNotice();
        }
    }

    private void ShowMissSalePrice(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("알림");
        builder.setMessage("입력하신 상품의 단가는 등록된 매출가보다 낮습니다.\n\n계속 등록 하시겠습니까?");
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                priceCompareBuyNotice();
            }
        });
        builder.setNegativeButton("아니오", null);
        builder.show();
    }

    private void priceCompareBuyNotice() {
        if (mBizMode == 1 && mSharePref.getBoolean("sale_purchase_low_notice", false)) {
            if (mTblProd.buyprice > mTblSaleNew.price) {
                if (myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("알림");
                    builder.setMessage("입력하신 상품의 단가는 등록된 매입가보다 낮습니다.\n\n계속 등록 하시겠습니까?");
                    builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            specialPriceNotice();
                        }
                    });
                    builder.setNegativeButton("아니오", null);
                    builder.show();
                } else {
                    specialPriceNotice();
                }
            } else {
                specialPriceNotice();
            }
        } else {
            specialPriceNotice();
        }
    }

    private void specialPriceNotice(){

        mPDChangedType = 0;
        if(mPrice == 0) {
            if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
                specialDcNotice();
            } else {
                if (mTblProd.saleprice != this.mTblSaleNew.price) {
                    if (mPriceChanged && myapp.getSvrOptions("특별단가사용", "1").equals("1"))
                        specialDcNotice();
                    else
                        specialDcNotice();
                } else {
                    specialDcNotice();
                }
            }
        }else{
            if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
                specialDcNotice();
            } else {
                if (mPrice != this.mTblSaleNew.price) {
                    specialDcNotice();
                } else {
                    specialDcNotice();
                }
            }
        }
    }

    private void UpdateSpecialPrice(){
        if (!myapp.getSvrOptions("기능제한_특별단가지정", "0").equals("0") && !myapp.getEmpID().toLowerCase().equals("admin")) {
            if(mPriceKind == 1)
                SetChangeNoPrice();
            specialDcNotice();
        } else {
            if (myapp.getSvrOptions("특별단가사용", "1").equals("1")&& myapp.getSvrOptions("기능제한_특별단가지정", "0").equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("특별단가");
                builder.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?\n\n(일괄DC표기법이 DC란 적용일 경우\n설정에 따라 할인값이 변경 될 수\n있습니다.)");
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPDChangedType += 1;
                        SetChangeSpecialPrice();
                        specialDcNotice();
                    }
                });
                builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mPriceKind == 1)
                            SetChangeNoPrice();
                        specialDcNotice();
                    }
                });
                builder.show();
            }else{
                if(mPriceKind == 1)
                    SetChangeNoPrice();
                specialDcNotice();
            }
        }
    }

    private void SetChangeSpecialPrice(){
        double quantity = ViewUtil.parseDouble(mEdtQnt,myapp.getQntDecNum());
        double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
        double total = quantity * price;
        double total1 = 0;
        double dc_dr_rate = 0;
        double dc_dr = 0;
        double pcode_sp_rate = 0;

        dc_dr_rate = mBizMode == 0 ? mTblCust.buyDcrate : mTblCust.saleDcrate;
        pcode_sp_rate = mSpecialdc;
        if(!myapp.isSpecialDcInputType())
            pcode_sp_rate = MathUtil.roundDouble(pcode_sp_rate / 100.0 * total, 0);
        else
            pcode_sp_rate = mSpecialdc;


        if(pcode_sp_rate != 0)
            dc_dr = 0;
        else {
            if(myapp.isUseSpecialPriceCustDc()) {
                if (dc_dr_rate != 0) {
                    dc_dr = dc_dr_rate * total / 100.0;
                    dc_dr = MathUtil.roundDouble(dc_dr, 0);
                } else {
                    if (mPclsdc != 0) {
                        dc_dr = mPclsdc * total / 100.0;
                        dc_dr = MathUtil.roundDouble(dc_dr, 0);
                    } else {
                        dc_dr = 0.0;
                    }
                }
            }
        }
        // recalculated only when no special discount applies
        if(pcode_sp_rate == 0 && myapp.isUseCustDcToPrice()) {

            //출고 계산 로직-------start------------------
            int nCalcPoint =  Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0"));
            double dDecimalPoint = Math.pow(10,nCalcPoint);  //getMultiplier set

            total1 = Math.round((total - dc_dr) * dDecimalPoint) / dDecimalPoint;

            BizAmtVatTot bs_tot = new BizAmtVatTot(total1, mTblCust.taxmode, mTblProd.taxmode);
            double tot_amt = bs_tot.getAmt();
            double tot_tax = bs_tot.getTax();
            double tot_tot = bs_tot.getTot();

            this.mTblSaleNew.amount = tot_amt;
            this.mTblSaleNew.tax = tot_tax;
            this.mTblSaleNew.dc = dc_dr;
            this.mTblSaleNew.total = tot_tot;
            this.mDcChanged = false;
        }
    }

    private void SetChangeNoPrice(){
        double quantity = ViewUtil.parseDouble(mEdtQnt,myapp.getQntDecNum());
        double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());
        double total = quantity * price;
        double total1 = 0;
        double dc_dr_rate = 0;
        double dc_dr = 0;
        double pcode_sp_rate = 0;

        dc_dr_rate = mBizMode == 0 ? mTblCust.buyDcrate : mTblCust.saleDcrate;
        pcode_sp_rate = mSpecialdc;
        if(!myapp.isSpecialDcInputType())
            pcode_sp_rate = MathUtil.roundDouble(pcode_sp_rate / 100.0 * total, 0);
        else
            pcode_sp_rate = mSpecialdc;


        if(pcode_sp_rate != 0)
            dc_dr = 0;
        else {
            if (dc_dr_rate != 0) {
                dc_dr = dc_dr_rate * total / 100.0;
                dc_dr = MathUtil.roundDouble(dc_dr, 0);
            } else {
                if (mPclsdc != 0) {
                    dc_dr = mPclsdc * total / 100.0;
                    dc_dr = MathUtil.roundDouble(dc_dr, 0);
                } else {
                    dc_dr = 0.0;
                }
            }
        }

        // recalculated only when no special discount applies
        if(pcode_sp_rate == 0 && myapp.isUseCustDcToPrice()) {

            //출고 계산 로직-------start------------------
            int nCalcPoint =  Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0"));
            double dDecimalPoint = Math.pow(10,nCalcPoint);  //getMultiplier set

            total1 = Math.round((total - dc_dr) * dDecimalPoint) / dDecimalPoint;

            BizAmtVatTot bs_tot = new BizAmtVatTot(total1, mTblCust.taxmode, mTblProd.taxmode);
            double tot_amt = bs_tot.getAmt();
            double tot_tax = bs_tot.getTax();
            double tot_tot = bs_tot.getTot();

            this.mTblSaleNew.amount = tot_amt;
            this.mTblSaleNew.tax = tot_tax;
            this.mTblSaleNew.dc = dc_dr;
            this.mTblSaleNew.total = tot_tot;
            this.mDcChanged = false;
        }
    }

    private void specialDcNotice() {    //특별할인 설정 NOTICE

        if(myapp.isSpecialDcInputType()) {
            if (mDcChanged && myapp.getSvrOptions("특별DC사용", "1").equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("특별할인");
                builder.setMessage("입력한 할인을 특별할인으로 지정하시겠습니까?");
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPDChangedType += 2;
                        new SaveTask().execute(String.valueOf(mPDChangedType));
                    }
                });
                builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SaveTask().execute(String.valueOf(mPDChangedType));
                    }
                });
                builder.show();
            } else {
                new SaveTask().execute(String.valueOf(mPDChangedType));
            }
        }else{
            new SaveTask().execute(String.valueOf(mPDChangedType));
        }
    }
    /*  중복입력 방지 end */

    private boolean isValidate() {
        if (ViewUtil.isEditEmpty("상품명", mEdtPName, this))
            return false;
        if (ViewUtil.isEditEmpty("수량", mEdtQnt, this))
            return false;
        if (ViewUtil.isEditEmpty("단가", mEdtPrice, this))
            return false;
        if (mEdtPName.getTag() == null) {
            ViewUtil.msgBox(this, "상품코드를 알 수 없습니다.\n상품명 입력 후 [검색]을 클릭해야 합니다.");
            return false;
        }

        double qntBox = ViewUtil.parseDouble(mEdtBoxQnt, this, "수량(박스)", 0), qntBowl = ViewUtil.parseDouble(mEdtBowlQty, this, "수량(볼)", 0), qntPice = ViewUtil.parseDouble(mEdtPiceQnt, this, "수량(낱개)", myapp.getQntDecNum()), qntTot = ViewUtil.parseDouble(mEdtQnt, this, "수량", myapp.getQntDecNum());
        if (qntTot != qntBox * this.mTblProd.packqnt + qntBowl * this.mTblProd.bowlQty + qntPice) {
            ViewUtil.msgBox(this, "총수량 계산이 잘못되었습니다.(박스수 + 낱개수)");
            return false;
        }

        if(this.mTblSaleNew.slip_type == 20 || this.mTblSaleNew.slip_type == 21 || this.mTblSaleNew.slip_type == 22) {
            mEdtAmt.setText(myapp.getWonFormat(0.0));
            mEdtTax.setText(myapp.getWonFormat(0.0));
            mEdtDc.setText(myapp.getWonFormat(0.0));
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(0.0));
        }

        mTblSaleNew.price = ViewUtil.parseDouble(mEdtPrice, this, "단가", myapp.getPriDecNum());
        mTblSaleNew.bowlQty = qntBowl;
        mTblSaleNew.boxqnt = qntBox;
        mTblSaleNew.piceqnt = qntPice;
        mTblSaleNew.qnt = qntTot;
        mTblSaleNew.amount = ViewUtil.parseDouble(mEdtAmt, this, "공급가", myapp.getWonDecNum());
        mTblSaleNew.tax = ViewUtil.parseDouble(mEdtTax, this, "부가세", myapp.getWonDecNum());
        mTblSaleNew.dc = ViewUtil.parseDouble(mEdtDc, this, "할인액", myapp.getWonDecNum());
        mTblSaleNew.total = ViewUtil.parseDouble(mEdtTot, this, "합계금액", myapp.getWonDecNum());
        mTblSaleNew.pcode = mEdtPName.getTag().toString();
        mTblSaleNew.pname = mEdtPName.getText().toString();
        mTblSaleNew.pnorm = mEdtPNorm.getText().toString();
        mTblSaleNew.bigo = "";
        mTblSaleNew.code2 = mTblProd.code2;
        mTblSaleNew.unit = mTblProd.unit;
        return true;
    }


    private void calcTotal(){

        if(mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22){
            //금액 0으로 표시하고 그대로 끝냄.
            mEdtAmt.setText(myapp.getWonFormat(0.0));
            mEdtTax.setText(myapp.getWonFormat(0.0));
            mEdtDc.setText(myapp.getWonFormat(0.0));
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(0.0));

            return;
        }
        double qnt2 = 0;
        double piceqnt = 0;

        //세트타입
        if(mTblProd.bmanage == 2) {

            if(!myapp.getUseNewProdSetType()){	//이전
                if(mTblProd.packqnt > 0)
                {
                    double packQnt	= ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum());
                    qnt2 = packQnt;		//세트수
                }

                double priceQnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
                piceqnt = priceQnt;

            }else{									//신규
                double priceQnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
                piceqnt = priceQnt;

                if(mTblProd.packqnt > 0){

                    double packQnt	= ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum());
                    qnt2 = packQnt;		//세트수
                }
            }
        }else{
            double inputPriceQnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
            piceqnt = inputPriceQnt;
        }


        double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());

        double amt = 0;
        double tax = 0;
        double tot = 0;
        double dc = 0;
        double moneyDc = 0;
        double amt2 = 0;

        // 신규 감면 계산법
        if(myapp.getAddonBoxPrice() && mTblProd.packqnt > 0)
        {
            // 원가격 매번계산하기 위해서
            double price2 = ViewUtil.parseDouble(mEdtPrice, myapp.getWonDecNum());

            // 세트가격
            double boxprice = mTblProd.packqnt*price2;
            EditTextBoxPrice.setText(myapp.getWonFormat(boxprice));

            // 총가격
            amt2 = (price2 + ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum()) * ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()));
        }
        else
        {
            amt2 = price*(qnt2+piceqnt);
        }

        double dcRate = 0;
        if(mBizMode == 0)
        {
            dcRate = mTblCust.buyDcrate;
        }
        else
        {
            dcRate = mTblCust.saleDcrate;
        }

        // 특별감면
        double calcspecialDc = mSpecialdc;
        if(!myapp.isSpecialDcInputType())
        {
            calcspecialDc = mSpecialdc / 100.0 * amt2;
            calcspecialDc = MathUtil.roundDouble(calcspecialDc, 0);
        }

        BizAmtVatTot tot2 = new BizAmtVatTot(amt2, mTblCust.taxmode, mTblProd.taxmode);
        tot = tot2.getTot();

        if(calcspecialDc != 0){
            double specialDc = calcspecialDc*piceqnt;

            if(specialDc != 0){
                double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                double priceAmt2 = Math.round((amt2-specialDc) * fProductCurncyUnit)/fProductCurncyUnit;


                tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                amt = tot2.getAmt();
                tax = tot2.getTax();
                amt2 = tot2.getTot();

            }else if(amt2 == 0){
                amt = 0;
                tax = 0;

            }else{
                double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                double priceAmt2 = Math.round(amt2 * fProductCurncyUnit)/fProductCurncyUnit;

                tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                amt = tot2.getAmt();
                tax = tot2.getTax();
                amt2 = tot2.getTot();
            }

        }else{

            if(mPriceKind == 1){

                double autoDC = 0;
                if(myapp.isUseSpecialPriceCustDc()){

                        if(dcRate != 0){
                            dc = MathUtil.roundDouble(tot*dcRate/100.0, 0);
                            autoDC = MathUtil.roundDouble(amt2*(dcRate)/100.0, 0);
                        }else if(mPclsdc != 0){
                            dc = MathUtil.roundDouble(tot*mPclsdc/100.0, 0);
                            autoDC = MathUtil.roundDouble(amt2*(mPclsdc)/100.0, 0);
                        }

                }

                if(autoDC != 0){

                    if(myapp.isUseCustDcToPrice()){
                        double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double priceAmt2 = Math.round((amt2-autoDC) * fProductCurncyUnit)/fProductCurncyUnit;

                        tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                        amt = tot2.getAmt();
                        tax = tot2.getTax();
                        amt2 = tot2.getTot();

                    }else {

                        double newPrice = price;

                        if(piceqnt > 1){
                            autoDC = autoDC/piceqnt;
                        }

                        newPrice = newPrice-autoDC;
                        double newAmt2 = piceqnt*newPrice;

                        double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double priceAmt2 = Math.round((newAmt2) * fProductCurncyUnit)/fProductCurncyUnit;

                        tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                        amt = tot2.getAmt();
                        tax = tot2.getTax();
                        amt2 = tot2.getTot();

                        mEdtPrice.setText(myapp.getWonFormat(newPrice));
                    }
                }else{

                    if(amt2 != 0){
                        double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double priceAmt2 = Math.round(amt2 * fProductCurncyUnit)/fProductCurncyUnit;

                        tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                        amt = tot2.getAmt();
                        tax = tot2.getTax();
                        amt2 = tot2.getTot();
                    }
                }


            }else{
                if(dcRate != 0){

                    dc = MathUtil.roundDouble(tot*dcRate/100.0, 0);
                    moneyDc = MathUtil.roundDouble(amt2*(dcRate)/100.0, 0);
                }else if(mPclsdc != 0){

                    dc = MathUtil.roundDouble(tot*mPclsdc/100.0, 0);
                    moneyDc = MathUtil.roundDouble(amt2*(mPclsdc)/100.0, 0);
                }

                if(moneyDc != 0){
                    if(myapp.isUseCustDcToPrice()){
                        double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double priceAmt2 = Math.round((amt2-moneyDc) * fProductCurncyUnit)/fProductCurncyUnit;

                        tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                        amt = tot2.getAmt();
                        tax = tot2.getTax();
                        amt2 = tot2.getTot();

                    }else {

                        double newPrice = price;

                            if(piceqnt > 1){
                                moneyDc = moneyDc/piceqnt;
                            }

                            newPrice = newPrice-moneyDc;
                            double newAmt2 = piceqnt*newPrice;

                            double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            double priceAmt2 = Math.round((newAmt2) * fProductCurncyUnit)/fProductCurncyUnit;

                            tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                            amt = tot2.getAmt();
                            tax = tot2.getTax();
                            amt2 = tot2.getTot();

                            mEdtPrice.setText(myapp.getWonFormat(newPrice));

                    }
                }else{

                    if(amt2 != 0){
                        double fProductCurncyUnit = Math.pow(10.0, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double priceAmt2 = Math.round(amt2 * fProductCurncyUnit)/fProductCurncyUnit;

                        tot2 = new BizAmtVatTot(priceAmt2, mTblCust.taxmode, mTblProd.taxmode);
                        amt = tot2.getAmt();
                        tax = tot2.getTax();
                        amt2 = tot2.getTot();
                    }
                }

            }

        }

		mEdtAmt.setText(myapp.getWonFormat(amt));
		mEdtTax.setText(myapp.getWonFormat(tax));
		mEdtDc.setText(myapp.getWonFormat(dc));
		mDcChanged = false;
		mEdtTot.setText(myapp.getWonFormat(amt2));
	}


    private void succedSave(){
        SaleEditMainItem item = new SaleEditMainItem(mTblSaleNew.code, mTblSaleNew.pcode,
                mTblSaleNew.pname, mTblSaleNew.pnorm,
                mTblProd.bcode, mTblSaleNew.price,
                mTblSaleNew.qnt,
                mTblSaleNew.boxqnt, mTblSaleNew.piceqnt,
                mTblSaleNew.amount, mTblSaleNew.tax,
                mTblSaleNew.dc, mTblSaleNew.total,
                mTblSaleNew.bigo, mTblSaleNew.code2,
                mTblSaleNew.unit, mTblSaleNew.taxlistno,
                mTblSaleNew.tax_type, mTblSaleNew.seq,
                mTblSaleNew.receipt_yn, mTblSaleNew.slip_type,
                mTblSaleNew.slip_type_name, mTblSaleNew.origin_midx,
                mTblSaleNew.origin_seq, mBizMode,
                mTblSaleNew.set_type, mTblSaleNew.bowlQty,
                mTblSaleNew.udi, mTblSaleNew.suplytypecode,
                mTblSaleNew.isdiffdvyfg, mTblSaleNew.dvyfgplacebcnccode);


        mArrList.add(item);
        mListAdapt.notifyDataSetChanged();
        mLstvMain.setSelection(mArrList.size() - 1);

        mEdtPName.setTag(null);
        new TaskCurnBalnUpdate().execute();
    }

    private void DaeilActOnAdd(TblProd prod, int dcRate, boolean isSameExisted)
    {
        mIsSameExisted = false;
        mSameExistedCode = null;
        mSameExistedSeq = 0;
        mSameExistedQnt = mSameExistedBowl = mSameExistedBox = mSameExistedPice = 0;

        mSameExistedAmt = mSameExistedTax = mSameExistedDc = mSameExistedTotal = 0;
        mSameExistedBigo= null;
        mSameExistedCode2 = null;

        mTblSaleNew.dealdate = mTxtDate.getText().toString();
        mTblSaleNew.ccode = mTblCust.code;
        if(myapp.isUseNewLayOut){
            mTblSaleNew.scode = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()));
        }else{
            mTblSaleNew.scode = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
        }
        mTblSaleNew.code = Integer.toString(mMidx);
        mTblSaleNew.seq = mSeq;

        if(myapp.isUseNewLayOut){
            mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
            mTblSaleNew.slip_type_name = ViewUtil.getEditTextName(mSpinSlip_new);
        }else{
            mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
            mTblSaleNew.slip_type_name = ViewUtil.getSpinTextName(mSpinSlip);
        }


        mTblSaleNew.biz_type = mBizMode;

        mTblProd = prod;
        mTblSaleNew.tax_type = prod.taxmode;

        mTblSaleNew.taxlistno = "";

        mTblSaleNew.set_type = mTblProd.bmanage;


        mEdtPName.setTag(null);
        mEdtPName.setText(mTblProd.name);
        mEdtPName.setTag(mTblProd.code);

        mEdtPNorm.setText(mTblProd.norm);

        ViewUtil.setEnabled(mEdtBoxQnt, false);
        ViewUtil.setEnabled(mEdtBowlQty, false);

        // 따옴표 이스케이프 처리
        String boxpacklot = mBoxpacklot == null ? null : mBoxpacklot.replace("'", "''");
        String boxpacklot_qty = "SELECT b.boxpackqty FROM makepacklist AS a INNER JOIN makeboxpacklist AS b ON a.boxpackno = b.midx " +
                "WHERE b.boxpacklot = '" + boxpacklot + "'";
        String boxpacklot_qty_ = WebUtil.getSqlResultString(boxpacklot_qty);
        mEdtPiceQnt.setText(boxpacklot_qty_);

        double tempboxqty = Double.valueOf(boxpacklot_qty_);

        double d_result = (mTblProd.packqnt * (0)) + (tempboxqty);
        mEdtQnt.setText(myapp.getQntFormat(d_result));

        if( (mTblProd.bmanage == 1 && mBizMode == 0)
                || (mTblProd.bmanage == 1 && mBizMode == 1 && myapp.getProdSetType() == 0) ) {
            if(mTblProd.amount != 0) {	// 특정수량취급이 있는경우
                mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
            }
        }
        else if( mTblProd.bmanage == 2  && myapp.getUseNewProdSetMulti() ){ //세트입력
            if(!myapp.getUseNewProdSetType()){
                if(mTblProd.amount != 0) {	// 특정수량취급이 있는경우
                    mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
                }
            }
        }


        if( mIsSameExisted ) {
            mEdtBoxQnt.selectAll();
            mEdtBoxQnt.requestFocus();
        }else {
            mEdtPiceQnt.selectAll();
            mEdtPiceQnt.requestFocus();
        }

        exePriceTask();
    }

    private void GetPrice_Quick(TblProd tblProd, TblSale tblSale){

        int priceNo = 0;
        double price = 0d;

        if(mBizMode == 0){	//매입
            price = tblProd.buyprice;
            priceNo = mTblCust.buyPriceNo;
        }else{
            price = tblProd.saleprice;
            priceNo = mTblCust.salePriceNo;
        }

        double[] priceInfo = null;
        try {

            priceInfo = new GetPriceTask_Quick().execute(tblProd, tblSale).get();

            if(priceInfo!=null){
                tblSale.price = priceInfo[0];
            }

        } catch (Exception e) {  }
        calcTotal(tblProd, tblSale, priceInfo);
    }


    // Recomputes amount, tax, discount and total of a sale line
    private void calcTotal(TblProd tblProd, TblSale tblSale, double[] data) {
        double edtPiceQnt;
        double edtBoxQnt;

        if ((tblSale.slip_type == 20)
                || (tblSale.slip_type == 21)
                || (tblSale.slip_type == 22)) {
            mDcChanged = false;
            tblSale.amount = 0;
            tblSale.tax 	= 0;
            tblSale.dc 		= 0;
            tblSale.total	= 0;
            tblSale.price	= 0;
            return;
        }

        double price;
        double amt;
        double taxAmt;
        double tot = 0;
        double dcAmt;
        if (tblProd.bmanage == 2) {
            if(!myapp.getUseNewProdSetType()){
                edtPiceQnt = (tblProd.packqnt > 0)
                        ? ViewUtil.parseDouble(Double.toString(tblSale.boxqnt),this,"박스수량",myapp.getQntDecNum())
                        : 0;
                edtBoxQnt = ViewUtil.parseDouble(Double.toString(tblSale.piceqnt), this,"낱개수량", myapp.getQntDecNum());
            }else{
                edtBoxQnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
                if(tblProd.packqnt > 0){
                    if(tblProd.bmanage ==2){
                        edtPiceQnt = ViewUtil.parseDouble(Double.toString(tblSale.boxqnt), this,"박스수량", myapp.getQntDecNum());
                    }else{
                        edtPiceQnt = ViewUtil.parseDouble(Double.toString(tblSale.boxqnt), this,"박스수량", myapp.getQntDecNum());
                    }
                }else{
                    edtPiceQnt = 0;
                }
            }
        } else {
            edtBoxQnt = ViewUtil.parseDouble(Double.toString(tblSale.qnt), this, "낱개수량", myapp.getQntDecNum());
            edtPiceQnt = 0;
        }

        price = ViewUtil.parseDouble(Double.toString(tblSale.price), this, "낱개수량", myapp.getQntDecNum());

        if (myapp.getAddonBoxPrice() && tblProd.packqnt > 0) {
            double cal_price = ViewUtil.parseDouble(Double.toString(tblSale.price), this, "단가", myapp.getQntDecNum());
            double cal_pack = tblProd.packqnt;
            double cal_box_price = ViewUtil.parseDouble(Double.toString(tblSale.boxqnt), this, "박스수량", myapp.getQntDecNum());
            double cal_box_qnt = ViewUtil.parseDouble(Double.toString(tblSale.boxqnt * tblSale.box_price), this, "박스수량", myapp.getQntDecNum());
            amt = cal_price + (cal_box_price * cal_box_qnt);
        } else {
            amt = price * (edtBoxQnt + edtPiceQnt);
        }

        double dc = (mBizMode == 0) ? mTblCust.buyDcrate : mTblCust.saleDcrate;
        double real_dc = amt;
        double real_dc_tot = mSpecialdc;

        if (!myapp.isSpecialDcInputType()) {
            real_dc_tot = MathUtil.roundDouble(real_dc * (real_dc_tot / 100.0), 0);
        }
        BizAmtVatTot vatTot = new BizAmtVatTot(amt, mTblCust.taxmode, tblProd.taxmode);
        taxAmt = 0;
        double real_dc_rate = 0.0;
        if (real_dc_tot == 0) {
            if (mPriceKind == 1) {
                if (myapp.isUseSpecialPriceCustDc()) {
                    if (dc != 0) {
                        dcAmt = MathUtil.roundDouble((vatTot.getTot() * dc) / 100.0, 0);
                        real_dc = MathUtil.roundDouble((real_dc * dc) / 100.0, 0);
                    } else if (mPclsdc != 0) {
                        dcAmt = MathUtil.roundDouble((vatTot.getTot() * mPclsdc) / 100.0, 0);
                        real_dc = MathUtil.roundDouble((real_dc * mPclsdc) / 100.0, 0);
                    } else {
                        dcAmt = 0;
                        real_dc = 0;
                    }
                } else {
                    dcAmt = 0;
                    real_dc = 0;
                }
            } else {
                if (dc != 0) {
                    dcAmt = MathUtil.roundDouble((vatTot.getTot() * dc) / 100.0, 0);
                    real_dc = MathUtil.roundDouble((real_dc * dc) / 100.0, 0);
                } else if (mPclsdc != 0) {
                    dcAmt = MathUtil.roundDouble((vatTot.getTot() * mPclsdc) / 100.0, 0);
                    real_dc = MathUtil.roundDouble((real_dc * mPclsdc) / 100.0, 0);
                } else {
                    dcAmt = 0;
                    real_dc = 0;
                }
            }

            int nFracLen = 0;
            double realPrice = 0;
            if (real_dc != 0) {
                if (myapp.isUseCustDcToPrice()) {
                    String svrNumber = myapp.getSvrOptions("금액소수점수", "0");
                    nFracLen = Integer.valueOf(svrNumber);
                    double dPow = Math.pow(10, nFracLen);
                    double dVal = amt - real_dc;
                    amt = Math.round(dVal * dPow / dPow);
                    BizAmtVatTot vatTot2 = new BizAmtVatTot(amt, mTblCust.taxmode, tblProd.taxmode);
                    amt = vatTot2.getAmt();
                    taxAmt = vatTot2.getTax();
                    tot = vatTot2.getTot();
                } else {
                    if (edtBoxQnt > 1)
                        real_dc_rate = real_dc / edtBoxQnt;
                    else
                        real_dc_rate = real_dc;
                    realPrice = price - real_dc_rate;
                    if (tblProd.packqnt > 0) {
                        tot = realPrice * (edtBoxQnt + edtPiceQnt);
                    } else {
                        tot = realPrice * edtBoxQnt;
                    }
                    String svrNumber = myapp.getSvrOptions("금액소수점수", "0");
                    nFracLen = Integer.valueOf(svrNumber);
                    double dPow = Math.pow(10, nFracLen);
                    tot = Math.round(tot * dPow / dPow);
                    BizAmtVatTot vatTot2 = new BizAmtVatTot(tot, mTblCust.taxmode, tblProd.taxmode);
                    amt = vatTot2.getAmt();
                    taxAmt = vatTot2.getTax();
                    tot = vatTot2.getTot();
                    tblSale.price = realPrice;
                }
            } else {
                if (amt == 0) {
                    amt = 0;
                    taxAmt = 0;
                } else {
                    String svrNumber = myapp.getSvrOptions("금액소수점수", "0");
                    nFracLen = Integer.valueOf(svrNumber);
                    double dPow = Math.pow(10, nFracLen);
                    tot = Math.round(amt * dPow / dPow);
                    BizAmtVatTot vatTot2 = new BizAmtVatTot(tot, mTblCust.taxmode, tblProd.taxmode);
                    amt = vatTot2.getAmt();
                    taxAmt = vatTot2.getTax();
                    tot = vatTot2.getTot();
                }
            }
        } else {
            real_dc = real_dc_tot * edtBoxQnt;
            if (real_dc != 0) {
                if ((mTblCust.taxmode == 2) && (tblProd.taxmode == 1)) {
                    amt = amt;
                } else {
                    amt = amt - real_dc;
                }
                int nFracLen = 0;
                String svrNumber = myapp.getSvrOptions("금액소수점수", "0");
                nFracLen = Integer.valueOf(svrNumber);
                double dPow = Math.pow(10, nFracLen);
                amt = Math.round(amt * dPow / dPow);
                BizAmtVatTot vatTot2 = new BizAmtVatTot(amt, mTblCust.taxmode, tblProd.taxmode);
                amt = vatTot2.getAmt();
                taxAmt = vatTot2.getTax();
                tot = vatTot2.getTot();
                if ((mTblCust.taxmode == 2) && (tblProd.taxmode == 1)) {
                    tot = amt + taxAmt - real_dc;
                    amt = CalcSupply(tot);
                    taxAmt = tot - amt;
                }
            } else {
                if (amt == 0) {
                    amt = 0;
                    taxAmt = 0;
                } else {
                    int nFracLen = 0;
                    String svrNumber = myapp.getSvrOptions("금액소수점수", "0");
                    nFracLen = Integer.valueOf(svrNumber);
                    double dPow = Math.pow(10, nFracLen);
                    amt = Math.round(amt * dPow / dPow);
                    BizAmtVatTot vatTot2 = new BizAmtVatTot(amt, mTblCust.taxmode, tblProd.taxmode);
                    amt = vatTot2.getAmt();
                    taxAmt = vatTot2.getTax();
                    tot = vatTot2.getTot();
                }
            }
            dcAmt = real_dc;
        }

        tblSale.amount	= amt;
        tblSale.tax 	= taxAmt;
        tblSale.dc		= dcAmt;
        tblSale.total	= tot;
        mDcChanged = false;
        if ((real_dc_tot == 0) && (!myapp.isUseCustDcToPrice())) {
            mEdtDc.setText("0");
            tblSale.dc = 0;
        }
    }

    private double CalcSupply(double nSupply) {
        float dVat	= 0.1f;
        double dRate	= 0;
        double dResult = 0;
        int nModify = BizAmtVatTot.getTaxRoundType();


        dRate = nSupply / (1.0f + dVat);
        dRate = Math.round(dRate);

        switch(nModify) {
            case 0 :
                dResult = MathUtil.floorDouble(dRate, 0);
                break;
            case 1:
                dResult = MathUtil.roundDouble(dRate, 1);
                break;
            case 2:
                dResult = MathUtil.ceilDouble(dRate, 0);
                break;
        }
        nSupply = dResult;

        return nSupply;
    }

    private class getSpecialDC extends AsyncTask<String, Void, Double> {
        @Override
        protected Double doInBackground(String... params) {
            String pcode = params[0];
            String strSQL = "SELECT s.dc FROM special_dc AS s WHERE s.ccode = " + mTblCust.code;

            strSQL += " AND ";
            strSQL += " s.pcode = " + pcode ;

            strSQL += " AND ";
            strSQL += " s.biztype = " + mBizMode ;

            return WebUtil.getSqlResultDouble(strSQL);
        }
    }

    private class getCategoryDC extends AsyncTask<String, Void, Double> {
        @Override
        protected Double doInBackground(String... params) {
            String prodCode = params[0];
            int cateCode =Integer.parseInt(params[1]);

            String strSQL = (cateCode <= 0)
                    ? "SELECT dc from product_category_dc WHERE ccode = " + mTblCust.code + " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " + prodCode + ")"
                    : "SELECT dc FROM product_category_dc WHERE ccode = " + mTblCust.code + " AND prod_cate_code = " + params[1];
            return WebUtil.getSqlResultDouble(strSQL);
        }
    }

    private class UpdateOtherData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String midx 	= params[0];
            String seq 	    = params[1];
            String rcode 	= params[2];
            String rccode 	    = params[3];
            String table;

            if (mBizMode == 1) {
                table = "sale_d";
            } else {
                table = "buy_d";
            }

            String strSQL = myapp.getAddonBoxPrice() ?
                    "UPDATE " + table + " AS s SET s.rcode = " + rcode + ", " +
                            "s.rccode = " + rccode + ", " +
                            "s.box_price = " + params[4] + " " +
                            "WHERE s.midx = " + midx + " AND s.seq = " + seq :
                    "UPDATE " + table + " AS s SET s.rcode = " + rcode + ", " +
                            "s.rccode = " + rccode + " " +
                            "WHERE s.midx = " + midx + " AND s.seq = " + seq;

            return WebUtil.getSqlExec(strSQL);
        }
    }

    private class SaveTaskWMS extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String url = "sql_sale_ins.php";
            return WebUtil.getSqlFunc(url, params);
        }
    }


    private void WMSInsertData(WMS_Find_Data wmsFindData) {
        mTblSaleNew.code = Integer.toString(mMidx);
        mTblSaleNew.seq = mSeq;

        if (myapp.isUseNewLayOut)
            mTblSaleNew.scode = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp,mSpinSHouse_new, myapp.getStoHouses()));
        else
            mTblSaleNew.scode = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));

        mTblSaleNew.dealdate = mTxtDate.getText().toString();
        mTblSaleNew.ccode = mTblCust.code;
        if (myapp.isUseNewLayOut) {
            mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp,mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
            mTblSaleNew.slip_type_name = ViewUtil.getEditTextName(mSpinSlip_new);
        } else {
            mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
            mTblSaleNew.slip_type_name = ViewUtil.getSpinTextName(mSpinSlip);
        }
    }

    private void SaveAutoWMS()
    {
        try{

            for(int i=0;i<mListWMSData.size();i++){
                WMS_Find_Data data = mListWMSData.get(i);
                int iPriceNo = (mBizMode == 0) ? mTblCust.buyPriceNo : mTblCust.salePriceNo;

                double dPrice = BizPrice.getCustPrice(Integer.toString(data.pcode), mTblCust.code, mBizMode,
                        myapp.getOfcCode(), mTxtDate.getText().toString(), iPriceNo,
                        data.buyPrice, data.salePrice, data.basePrice, myapp);

                double dQnt = data.selectQnt;
                double dEditPiceQnt = 0;
                double dEditBoxQnt = 0;

                if (data.bmanage == 0) { dEditBoxQnt = dQnt; }
                else { dEditPiceQnt = dQnt; }


                String[] param = { Integer.toString(data.pcode), Integer.toString(data.prod_cate_code) };
                double dSpecialDC  = new getCategoryDC().execute(param).get();
                double dCustSpecialDC = new getSpecialDC().execute(param).get();
                double dCustDC  = mTblCust.sale_dc;
                double dSum      = dQnt * dPrice;
                double dDC2 = dCustSpecialDC;
                if (dCustSpecialDC == 0) {
                    // Without a special discount the rate comes from the customer, else from the category
                    double dDC3 = (dCustDC != 0) ? dCustDC : dSpecialDC;
                    dDC2 = dDC3 * dSum / 100.0;
                }

                BizAmtVatTot bizAmtVatTot = new BizAmtVatTot( dSum  - (dDC2), mTblCust.taxmode, data.tax_yn);
                double dAmt = bizAmtVatTot.getAmt();
                double dTax = bizAmtVatTot.getTax();
                double dTot = bizAmtVatTot.getTot();

                String[] strParams = new String[28];
                strParams[0] = String.valueOf(mBizMode);
                strParams[1] = mTxtDate.getText().toString();
                strParams[2] = mTblCust.code;
                strParams[3] = (dQnt < 0 && myapp.isAutoDiscardStorehouse() && mBizMode==1) ? String.valueOf(myapp.getDiscardStorehouseCode()) : Integer.toString(data.scode);
                strParams[4] = myapp.getOfcCodeStr();
                strParams[5] = "-1";
                strParams[6] = Integer.toString(data.pcode);
                strParams[7] = data.pname;
                strParams[8] = data.pnorm;
                strParams[9] = String.valueOf(dQnt);
                strParams[10] = String.valueOf(dPrice);
                strParams[11] = String.valueOf(dAmt);
                strParams[12] = String.valueOf(dTax);
                strParams[13] = myapp.getWonFormat(dDC2);
                strParams[14] = myapp.getWonFormat(dTot);
                strParams[15] = myapp.getEmpCode();
                strParams[16] = myapp.getQntFormat(dEditPiceQnt);
                strParams[17] = myapp.getQntFormat(dEditBoxQnt);
                strParams[18] = "wms테스트";
                strParams[19] = "0";
                if (mBizMode == 1) {
                    strParams[20] = (myapp.getUseProdSet() ? "pset_type=" + myapp.getProdSetType() : "pset_type=" + "-1")
                            + ";use_automake=" + (myapp.getUseSaleAutoMake() ? "1" : "0");
                }
                else { strParams[20] = ""; }
                if (mTblCust.taxmode == 3)
                    strParams[21] = String.valueOf(data.tax_yn).equals("1")? "2" : String.valueOf(data.tax_yn);
                else
                    strParams[21] = String.valueOf(data.tax_yn);
                strParams[22] = "0";
                strParams[23] = String.valueOf("0");
                strParams[24] = String.valueOf("0");
                strParams[25] = String.valueOf(data.bmanage);
                strParams[26] = String.valueOf(data.bowlQnt);
                if (myapp.getAddonWMS())
                    strParams[27] = Integer.toString(data.rcode);
                String Results = new SaveTaskWMS().execute(strParams).get();

                if (Results.startsWith("[ok]")) {
                    String midx 	= WebUtil.parseData(Results, ";midx=", this);
                    String seq 	= WebUtil.parseData(Results, ";seq=", this);

                    String[] params2 = myapp.getAddonBoxPrice() ? new String[]{ midx, seq, Integer.toString(data.rcode), Integer.toString(data.rccode) , myapp.getWonFormat(data.packQnt * dPrice) } : new String[]{ midx, seq, Integer.toString(data.rcode), Integer.toString(data.rccode) };
                    new UpdateOtherData().execute(params2).get();
                }else{
                    MJToast.Show(getApplicationContext(), "저장중에 문제가 발생하였습니다.");
                    return;
                }
            }
        }catch (Exception e){
            Log.e("", "SAVEAUTOWMS ERROR: " + e.getMessage());
        }
    }

    private void UpdateUdiStock(String midx, double qnt){
        String sql = "";
        if(mBizMode == 1){
            sql = "UPDATE udi_stock SET c_qty = c_qty + " + qnt + " WHERE midx = " + midx;
        }
        WebUtil.getSqlExec(sql);
    }

    private void DeleteUdiStock(int master, int detail){
        String sql = "SELECT midx FROM udi_stock WHERE link_key_mast = " + master + " AND link_key_det = " + detail;
        String deleteKey = WebUtil.getSqlResultString(sql);
        if( deleteKey == null) {
            return;
        }
        String deleteSql = sql ;
        if(mBizMode == 0){
            deleteSql = "DELETE FROM udi_stock WHERE midx = " + deleteKey;
        }
        WebUtil.getSqlExec(deleteSql);
    }


    public String AddLine() {
        String sLine = "--------------------------------\n";
        return sLine;
    }

    public String AddTwoLine() {
        String sLine = "================================\n";
        return sLine;
    }

    // 유통기한 재고의 f_qty 와 c_qty 가 다르면 true
    private class CheckExpriation extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... param) {
            boolean ret = false;
            try {
                String query = "SELECT e.midx, e.f_qty, e.c_qty FROM expriation_stock AS e INNER JOIN (";
                query += " SELECT IFNULL(s.expriation_midx, '') AS expriation_midx FROM buy_d AS s";
                query += " WHERE";
                query += " s.midx = " + param[0];
                query += " AND";
                query += " s.seq = " + param[1];
                query += " ) AS a ON e.midx = a.expriation_midx";
                JSONArray ja = WebUtil.getJSArraySQL(query);
                if (ja != null) {
                    // midx 가 없으면 예외로 false 처리
                    ja.getJSONObject(0).getString("midx");
                    String fQty = ja.getJSONObject(0).getString("f_qty");
                    String cQty = ja.getJSONObject(0).getString("c_qty");
                    double f = TextUtils.isEmpty(fQty) ? 0.0 : Double.parseDouble(fQty);
                    double c = TextUtils.isEmpty(cQty) ? 0.0 : Double.parseDouble(cQty);
                    if (f != c) {
                        ret = true;
                    }
                }
            } catch (Exception e) {
            }
            return ret;
        }
    }

    private class getPrice extends AsyncTask<Integer, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(Integer... pcode) {
            String query = "";

            query = "SELECT c.code, c.comp_name, c.sale_price_no, sp.price AS spPrice, IFNULL(mp.price, 0) AS mpPrice, pd.saleprice, pd.buyprice, pd.baseprice FROM customers AS c";
            query += " INNER JOIN special_price AS sp ON sp.ccode = c.code";
            query += " INNER JOIN product_m AS p ON sp.pcode = p.code";
            query += " INNER JOIN product_d AS pd ON pd.pcode = p.code";
            query += " LEFT JOIN multi_price AS mp ON c.sale_price_no = mp.seq AND p.code = mp.pcode";
            query += " WHERE";
            query += " c.code = " + mTblCust.code;
            query += " AND p.code = " + pcode[0];
            query += " AND pd.ocode = " + myapp.getOfcCode();
            return WebUtil.getJSArraySQL(query);
        }

    }

    private class getEventPrice extends AsyncTask<Integer, Void, Double> {
        @Override
        protected Double doInBackground(Integer... pcode) {
            String query = "";

            query = "SELECT c.code, c.code1, ep.pcode, IFNULL(ep.price, 0) AS price FROM customers AS c";
            query += " INNER JOIN event_price AS p ON c.ocode = p.ocode";
            query += " INNER JOIN event_x_product AS ep ON p.nidx = ep.nidx";
            query += " INNER JOIN event_x_customer AS ec ON c.code = ec.ccode AND p.nidx = ec.nidx";
            query += " WHERE";
            query += " ep.pcode = " + pcode[0];
            query += " AND p.hidden <> 1";
            query += " AND (p.start_date < '" + mTxtDate.getText().toString() + "'";
            query += " AND p.end_date > '" + mTxtDate.getText().toString() + "')";
            query += " OR (p.start_date IS NULL OR p.end_date IS NULL)";
            query += " LIMIT 1";
            return WebUtil.getSqlResultDouble(query);
        }

    }


    private class GetPriceTask_Quick extends AsyncTask<Object, Void, double[]> {

        @Override
        protected double[] doInBackground(Object... param) {

            double[] out = new double[5];
            TblProd tp = (TblProd) param[0];
            TblSale tpt = (TblSale) param[1];
            int pricenum = (mBizMode == 0) ? mTblCust.buyPriceNo : mTblCust.salePriceNo;

            if (tpt.slip_type == 10 || tpt.slip_type == 11) {
                out[0] = tp.sale_price;
            } else if (mBizMode == 0) {
                out[0] = tp.buyprice;
            } else {
                out[0] = tp.saleprice;
            }

            try {
                String line = "";
                line = "SELECT a.name, a.start_date, a.end_date, c.price ";
                line += " FROM event_price AS a ";
                line += " INNER JOIN event_x_customer AS b ON a.nidx = b.nidx ";
                line += " INNER JOIN event_x_product AS c ON a.nidx = c.nidx ";
                line += " WHERE ";
                line += " a.hidden = 0 ";
                line += " AND b.ccode = " + mTblCust.code;
                line += " AND c.pcode = " + tp.code;
                line += " AND a.ocode = " + myapp.getOfcCode();
                line += " AND start_date <= DATE_FORMAT('" + tpt.dealdate + "', '%Y-%m-%d')";
                line += " AND end_date >= DATE_FORMAT('" + tpt.dealdate + "', '%Y-%m-%d')";
                line += " ORDER BY a.nidx DESC";

                JSONArray ja = WebUtil.getJSArraySQL(line);
                if (ja != null) out[0] = ja.getJSONObject(0).getDouble("price");
                if(myapp.mIsMultiSelectProdChangePrice == true) {
                    return out;
                }
                out[0] = BizPrice.getCustPrice(tp.code, mTblCust.code, mBizMode
                        , myapp.getOfcCode(), tpt.dealdate, pricenum, tp.buyprice, tp.saleprice, tp.baseprice, myapp);


                int class_code = tp.pclass == null ? 0 : Integer.parseInt(tp.pclass);


                String url = "";

                if (class_code <= 0) {
                    url = "SELECT dc from product_category_dc";
                    url += " WHERE ccode = " + mTblCust.code;
                    url += " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " + tp.code + ")";
                } else {
                    url = "SELECT dc FROM product_category_dc";
                    url += " WHERE ccode = " + mTblCust.code;
                    url += " AND prod_cate_code = " + class_code;
                }


                out[1] = WebUtil.getSqlResultDouble(url);

                out[2] = setSpecialDc(tp, tpt);
            } catch (Exception e) {

            }
            return out;
        }

        private double setSpecialDc(TblProd tp, TblSale tpt) {
            String ccode = mTblCust.code;
            String pcode = tp.code;
            String deal_date = tpt.dealdate;


            double ret = 0;
            mSpecialdc = 0;
            //특별DC 사용 옵션이 꺼져 있으면 적용하지 않음
            if (myapp.getSvrOptions("특별DC사용", "1").equals("0")) {
                return ret;
            }
            String query = "SELECT dc, start_date, end_date FROM special_dc WHERE ccode = " + ccode;
            query += " AND pcode = " + pcode;
            query += " AND biztype = " + mBizMode;
            query += " ORDER BY start_date desc";
            JSONArray ja = WebUtil.getJSArraySQL(query);
            if (ja == null) return 0;

            try {
                // 기간별 특별dc 적용
                String startDate = ja.getJSONObject(0).getString("start_date");
                String endDate = ja.getJSONObject(0).getString("end_date");

                if (startDate.equals("null")) {
                    startDate = "00010101";
                } else {
                    startDate = startDate.replaceAll("-", "");
                }
                if (endDate.equals("null")) {
                    endDate = "99991231";
                } else {
                    endDate = endDate.replaceAll("-", "");
                }

                deal_date = deal_date.replaceAll("-", "");

                if (Integer.parseInt(deal_date) >= Integer.parseInt(startDate)
                        && Integer.parseInt(deal_date) <= Integer.parseInt(endDate)) {
                    mSpecialdc = ja.getJSONObject(0).getDouble("dc");
                }
                return mSpecialdc;

            } catch (JSONException e) {
                e.printStackTrace();
                return ret;
            }

        }

    }
    private class GetChildProduct extends AsyncTask<String, Void, TblProd[]> {
        @Override
        protected TblProd[] doInBackground(String... param) //param[0]==부모 pcode
        {
            JSONArray ja = WebUtil.getJSArraySQL(
                    "SELECT pm.name,pm.norm,pd.buyprice,pd.saleprice,pd.baseprice,pm.tax_yn,pm.box_qty,pm.prod_cate_code,ps.child_pcode,ps.child_qty,pm.pce_bcode1, pd.pointrate"
                            + " FROM product_set ps "
                            + " INNER JOIN product_m pm ON ps.child_pcode = pm.code"
                            + " INNER JOIN product_d pd ON pm.CODE = pd.pcode"
                            + " WHERE pd.ocode = " + myapp.getOfcCode()
                            + " AND ps.parent_pcode = " + param[0]
                            + " ORDER BY ps.child_seq");

            TblProd[] arr = new TblProd[ja.length()];
            int costCenCode = myapp.isUseNewLayOut ? ViewUtil.getEditTextCode(myapp,mSpinSHouse_new,myapp.getStoHouses()) : Integer.valueOf(ViewUtil.getSpinTextCode(myapp,mSpinSHouse)) ;

            try {
                for (int i = 0; i < ja.length(); ++i) {
                    JSONObject jo = ja.getJSONObject(i);
                    TblProd tp = new TblProd();
                    arr[i] = tp;
                    tp.code = jo.getString("child_pcode");
                    tp.name = jo.getString("name");
                    tp.norm = jo.getString("norm");
                    tp.saleprice = jo.getDouble("saleprice");
                    tp.buyprice = jo.getDouble("buyprice");
                    tp.amount = jo.getDouble("child_qty");
                    tp.taxmode = jo.getInt("tax_yn");
                    tp.bmanage = 1;
                    tp.bcode =jo.getString("pce_bcode1");
                    tp.pointrate = jo.getDouble("pointrate");

                    if (param[1].equals("2")) {
                        boolean ret = tp.loadData(false, myapp.getOfcCode(), costCenCode, mUseBowlFlag);
                        if (ret == false) return null;
                        tp.packqnt = 0;
                        tp.bmanage = 2;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return arr;
        }
    }
    private class GetProductQuick extends AsyncTask<String, Void, TblProd[]> {
        @Override
        protected TblProd[] doInBackground(String... param) {
            //param[0]=조회 쿼리
            JSONArray ja = null;
            TblProd[] arr = null;
            try {
                ja = WebUtil.getJSArraySQL(param[0]);
                if (ja == null) return null;
                arr = new TblProd[ja.length()];
                for (int i = 0; i < ja.length(); ++i) {
                    JSONObject jo = ja.getJSONObject(i);
                    TblProd tp = new TblProd();
                    tp.code = jo.getString("code");
                    tp.code1 = jo.getString("code1");
                    tp.code2 = jo.getString("code2");
                    tp.bcode = jo.getString("pce_bcode1");
                    tp.name = jo.getString("name");
                    tp.norm = jo.getString("norm");

                    tp.saleprice = jo.getDouble("saleprice");
                    tp.buyprice = jo.getDouble("buyprice");
                    tp.bmanage = jo.getInt("set_yn");
                    arr[i] = tp;

                }

            } catch (Exception e) {
            }
            return arr;
        }

    }

	private class SaveTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			isSaveTaskRunning = true;
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... docnos) {
			if (mIsSameExisted) {
				mTblSaleNew.code = mSameExistedCode;
				mTblSaleNew.seq = mSameExistedSeq;
				mTblSaleNew.qnt = mTblSaleNew.qnt + mSameExistedQnt;
				mTblSaleNew.bowlQty = mTblSaleNew.bowlQty + mSameExistedBowl;
				mTblSaleNew.boxqnt = mTblSaleNew.boxqnt + mSameExistedBox;
				mTblSaleNew.piceqnt = mTblSaleNew.piceqnt + mSameExistedPice;
				mTblSaleNew.amount = mTblSaleNew.amount + mSameExistedAmt;
				mTblSaleNew.tax = mTblSaleNew.tax + mSameExistedTax;
				mTblSaleNew.dc = mTblSaleNew.dc + mSameExistedDc;
				mTblSaleNew.total = mTblSaleNew.total + mSameExistedTotal;
				mTblSaleNew.bigo = mSameExistedBigo;
				mTblSaleNew.code2 = mSameExistedCode2;
			}

			String[] arrNVP = new String[27];
			arrNVP[0] = String.valueOf(mBizMode);
			arrNVP[1] = mTblSaleNew.dealdate;
			arrNVP[2] = mTblSaleNew.ccode;
			// 반품시 출고창고 설정되었다면 빼서 쓰도록 한다.
			if (mTblSaleNew.qnt < 0 && myapp.isAutoDiscardStorehouse() && mBizMode == 1) {
				arrNVP[3] = String.valueOf(myapp.getDiscardStorehouseCode());
			} else {
				arrNVP[3] = String.valueOf(mTblSaleNew.scode);
			}
			arrNVP[4] = myapp.getOfcCodeStr();
			arrNVP[6] = mTblSaleNew.pcode;
			arrNVP[7] = mTblSaleNew.pname;
			arrNVP[8] = mTblSaleNew.pnorm;
			arrNVP[9] = String.valueOf(mTblSaleNew.qnt);
			arrNVP[10] = String.valueOf(mTblSaleNew.price);
			arrNVP[11] = String.valueOf(mTblSaleNew.amount);
			arrNVP[12] = String.valueOf(mTblSaleNew.tax);
			arrNVP[13] = String.valueOf(mTblSaleNew.dc);
			arrNVP[14] = String.valueOf(mTblSaleNew.total);
			arrNVP[15] = myapp.getEmpCode();
			arrNVP[16] = String.valueOf(mTblSaleNew.boxqnt);
			arrNVP[17] = String.valueOf(mTblSaleNew.piceqnt);
			arrNVP[18] = mTblSaleNew.bigo;
			arrNVP[19] = docnos[0];
			//판매로 사용시 세트상품 반영여부
			if(mBizMode == 1)
				arrNVP[20] = "pset_type=" + (myapp.getUseProdSet()?String.valueOf(myapp.getProdSetType()):"-1") + ";use_automake=" + (myapp.getUseSaleAutoMake()?"1":"0");
			else
				arrNVP[20] = "";			
			if (mTblCust.taxmode == 3) {
				// 계산서 발행거래처이면 세금유형 1은 2로 보낸다.
				if(String.valueOf(mTblSaleNew.tax_type).equals("1")) {
					arrNVP[21] = "2";
				} else {
					arrNVP[21] = String.valueOf(mTblSaleNew.tax_type);
				}
			} else {
				arrNVP[21] = String.valueOf(mTblSaleNew.tax_type);
			}
			arrNVP[22] = String.valueOf(mTblSaleNew.slip_type);
			arrNVP[23] = String.valueOf(mTblSaleNew.origin_midx);
			arrNVP[24] = String.valueOf(mTblSaleNew.origin_seq);
			arrNVP[25] = String.valueOf(mTblSaleNew.set_type);

			arrNVP[5] = mTblSaleNew.code;
			arrNVP[26] = String.valueOf(mTblSaleNew.bowlQty);

			String sReturn = WebUtil
					.getSqlFunc("sql_sale_ins.php", arrNVP);

			if (!sReturn.startsWith("[ok]"))
				return sReturn;

			if (m_ReceiptYn) {
				String sSql = "UPDATE " + mTblName_Mast;
				sSql += "   SET receipt_yn = 0";
				sSql += "     , receipt_date = null";
				sSql += " WHERE midx = " + WebUtil.parseData(sReturn, ";midx=", SaleEditAct.this);
				if (WebUtil.getSqlExec(sSql).startsWith("[ok]")) {
					m_ReceiptYn = false;
				}
			}
			// 기본가격 변경이면
			if (mPriceChanged) {
				// 가격이 입력되었고
				if (mTblSaleNew.price != 0) {
					// 사용기기설정 - 판매화면 : 기준가격 바꾸기 처리
					if (mBizMode == 0 ? myapp.getBasePriceChangeBuy() : myapp
							.getBasePriceChangeSale()) {
						boolean bOfficeShare = (WebUtil
								.getSqlResultInt("SELECT count(*) as cnt FROM offices") > 1) && !myapp.isDemoUser() ? myapp.getPriceOfficeShare()
								: false;
						String sSql = mBizMode == 0 ? " UPDATE product_d SET  buyprice = " : " UPDATE product_d SET  saleprice = ";
						sSql += String.valueOf(mTblSaleNew.price);
						sSql += " ,data_updater = " + myapp.getEmpCode();
						sSql += " WHERE pcode = " + mTblSaleNew.pcode;
						// 오피스 전체 공유로 되어 있으면 업데이트
						// 체크해제되어 있으면 현 사원의 오피스만 업데이트
						if (!bOfficeShare) {
							sSql += " AND ocode = " + myapp.getOfcCode();
						}
						WebUtil.getSqlExec(sSql);
					}
				}
			}
			return sReturn;
		}

		@Override
		protected void onPostExecute(String sReturn) {
			try {
				myapp.TargetKeyBoardHide(mEdtPiceQnt);
				(SaleEditAct.this).myapp
						.ScreenKeyBoardHide(SaleEditAct.this);
			} catch (Exception ignored) {
			}

			try {
				isSaveTaskRunning = false;
				if (!sReturn.startsWith("[ok]")) {
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(SaleEditAct.this);
					alert_confirm.setTitle("처리실패")
							.setMessage(sReturn)
							.setPositiveButton("확인", null).show();
					return;
				}

				if (!mIsSameExisted) {
					String sRtn;

					sRtn = WebUtil.parseData(sReturn, ";midx=", SaleEditAct.this);
					if (sRtn == null)
						return;
					else
						mTblSaleNew.code = sRtn;

					sRtn = WebUtil.parseData(sReturn, ";seq=", SaleEditAct.this);
					if (sRtn == null)
						return;
					else
						mTblSaleNew.seq = Integer.parseInt(sRtn);

					sRtn = WebUtil.parseData(sReturn, ";dealnum=", SaleEditAct.this);
					if (sRtn == null)
						return;
					else
						mTblSaleNew.deallistno = String.valueOf(sRtn);
				}

				succedSave();

			} finally {
				if (mProgDiag != null) {
					if (mProgDiag.isShowing()) {
						mProgDiag.dismiss();
					}
				}
			}
		}
	}

	private class PriceTask extends AsyncTask<Void, Void, Boolean> {

		JSONArray jArray;
		String priceName;
        List<String> ListItems = new ArrayList<String>();
        CharSequence[] items;
        int cnt = 1;

		@Override
        protected void onPreExecute() {
            mProgDiag.show();
        }
  		
		protected Boolean doInBackground(Void... arg0) {
			int BASE_PRICE_NO;
			if (mBizMode == 0) {
				BASE_PRICE_NO = WebUtil.getSqlResultInt("SELECT c.buy_price_no FROM customers AS c WHERE c.code = " + mTblCust.code);
			} else {
				BASE_PRICE_NO = WebUtil.getSqlResultInt("SELECT c.sale_price_no FROM customers AS c WHERE c.code = " + mTblCust.code);
			}

			mPrice = 0;
			if ((mTblSaleNew.slip_type == 10) || (mTblSaleNew.slip_type == 11)) {
				// 전표유형 10, 11이면 sale_price 를 사용함.
				mPrice = mTblProd.sale_price;
			} else {
				if (mBizMode == 0) {
					mPrice = mTblProd.buyprice;
				} else {
					mPrice = mTblProd.saleprice;
				}
			}

			// check event price
			try	{
				String sql = "SELECT a.name, a.start_date, a.end_date, c.price  FROM event_price AS a ";
				sql += " INNER JOIN event_x_customer AS b ON a.nidx = b.nidx ";
				sql += " INNER JOIN event_x_product AS c ON a.nidx = c.nidx ";
				sql += " WHERE ";
				sql += " a.hidden = 0 ";
				sql += " AND b.ccode = " + mTblCust.code;
				sql += " AND c.pcode = " + mTblProd.code;
				sql += " AND a.ocode = " + myapp.getOfcCode();
				sql += " AND start_date <= DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y-%m-%d')";
				sql += " AND end_date >= DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y-%m-%d')";
				sql += " ORDER BY a.nidx DESC";
				jArray = WebUtil.getJSArraySQL(sql);
				if (jArray != null) {
					if (jArray.length() == 1) {
						mPrice = jArray.getJSONObject(0).getDouble("price");
					} else {
						for(int i = 0; i < jArray.length(); i++) {
							ListItems.add(cnt + ". " + jArray.getJSONObject(i).getString("name") + ": [" + myapp.getWonFormat(jArray.getJSONObject(i).getDouble("price")) + "]");
							cnt++;
						}
						items = ListItems.toArray(new String[ListItems.size()]);
					}
					priceName = "행사";

					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!myapp.mIsMultiSelectProdChangePrice) {
				mPrice = BizPrice.getCustPrice(mTblProd.code, mTblCust.code,
						mBizMode, myapp.getOfcCode(),
						mTblSaleNew.dealdate, BASE_PRICE_NO,
						mTblProd.buyprice, mPrice,
						mTblProd.baseprice, myapp);
				priceName = "(" + BizPrice.getPriceName() + ")";
				mPriceKind = BizPrice.getPriceKind();

				mTblSaleNew.price = mPrice;
				setPclsDc();
				setSpecialDc();
			} else {
				if (mBizMode == 0) {
					mTblSaleNew.price = mTblProd.buyprice;
				} else {
					mTblSaleNew.price = mTblProd.saleprice;
				}
			}
			return true;
		}

		protected void onPostExecute(Boolean rslt) {
            if (mProgDiag != null) {
                if (mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }

            if (!rslt) {
				finish();
				return;
			}

			if (jArray != null && jArray.length() > 1 && mTblSaleNew.slip_type == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditAct.this);
				builder.setTitle("행사단가를 선택하세요");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						try {
							mPrice = jArray.getJSONObject(item).getDouble("price");
							mEdtPrice.setText(myapp.getPriFormat(mPrice));
							mPriceChanged = false;
							if (priceName != null) {
								mTxtPriceName.setVisibility(View.VISIBLE);
								mTxtPriceName.setText(priceName);
							}
							saveDb();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MJToast.Show(getApplicationContext(), items[item] + " 선택했습니다.");
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else{
				// 전표유형 20, 21, 22이면 단가를 0으로 표시함.
				if ((mTblSaleNew.slip_type == 20) || (mTblSaleNew.slip_type == 21) || (mTblSaleNew.slip_type == 22)) {
					mEdtPrice.setText(myapp.getPriFormat(0));
					mPriceChanged = false;
				} else {
					mEdtPrice.setText(myapp.getPriFormat(mPrice));
					mPriceChanged = false;
					if (priceName != null) {
						mTxtPriceName.setVisibility(View.VISIBLE);
						mTxtPriceName.setText(priceName);
					}
				}
				saveDb();
			}
		}
	}

    private class SaveTask_New extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            int iSlip;
            // The new layout reads the slip code from the edit text; the old one parses the
            // spinner's code, which must be numeric.
            if (myapp.isUseNewLayOut){
                iSlip = ViewUtil.getEditTextCode(myapp,mSpinSlip_new,myapp.getSlipTypes(mBizMode));
            }else {
                iSlip = Integer.parseInt(ViewUtil.getSpinTextCode(myapp,mSpinSlip));
            }
            // Reset on every run; onPostExecute reads this flag to choose between parsing the
            // server reply and reusing the existing code and seq.
            mIsSameExisted = false;

            // 같은 품목 합산은 전표구분 코드가 0일 때만
            if (iSlip == 0) {
                // 같은 품목은 무조건 하나로 표시.
                if (mSharePref.getBoolean("sale_samepcode_sum", false)) {

                    // Only the first row with the same product code is merged (break). The new
                    // line takes that row's slip code and seq, and each quantity and amount
                    // becomes the sum of old and new.
                    for (int i = 0; i < mArrList.size(); i++) {
                        SaleEditMainItem old = mArrList.get(i);
                        if (old.pcode.equals(mTblProd.code)) {
                            mIsSameExisted = true;
                            mTblSaleNew.code = old.code; // 신규번호 무시하고 기존 전표번호 사용
                            mTblSaleNew.seq = old.seq; // 기존 순번
                            // For example, a new qnt of 2 on a row holding 5 is saved as 7, and
                            // the list row then shows 7.
                            mTblSaleNew.qnt = mTblSaleNew.qnt + old.qnt;
                            mTblSaleNew.bowlQty = mTblSaleNew.bowlQty + old.bowl;
                            mTblSaleNew.boxqnt = mTblSaleNew.boxqnt + old.boxqnt;
                            mTblSaleNew.piceqnt = mTblSaleNew.piceqnt + old.piceqnt;
                            mTblSaleNew.amount = mTblSaleNew.amount + old.amt;
                            mTblSaleNew.tax = mTblSaleNew.tax + old.tax;
                            mTblSaleNew.dc = mTblSaleNew.dc + old.dc;
                            mTblSaleNew.total = mTblSaleNew.total + old.total;
                            mTblSaleNew.bigo = old.bigo; // 기존걸로
                            mTblSaleNew.code2 = old.code2; // 기존걸로
                            break;
                        }
                    }
                }
            }

            String sParams[] = new String[28];
            sParams[0] = String.valueOf(mBizMode); // biz_mode
            sParams[1] = mTblSaleNew.dealdate;
            sParams[2] = mTblSaleNew.ccode;
            // In biz mode 1, a negative quantity with auto discard on is sent to the discard
            // storehouse instead of the line's own storehouse.
            if ((mTblSaleNew.qnt < 0) && (myapp.isAutoDiscardStorehouse()) && (mBizMode == 1)) {
                sParams[3] = String.valueOf(myapp.getDiscardStorehouseCode());
            } else {
                sParams[3] = String.valueOf(mTblSaleNew.scode);
            }
            sParams[4] = myapp.getOfcCodeStr();

            sParams[6] = mTblSaleNew.pcode;
            sParams[7] = mTblSaleNew.pname;
            sParams[8] = mTblSaleNew.pnorm;
            sParams[9] = String.valueOf(mTblSaleNew.qnt);
            sParams[10] = String.valueOf(mTblSaleNew.price);
            sParams[11] = String.valueOf(mTblSaleNew.amount);
            sParams[12] = String.valueOf(mTblSaleNew.tax);
            sParams[13] = String.valueOf(mTblSaleNew.dc);
            sParams[14] = String.valueOf(mTblSaleNew.total);
            sParams[15] = myapp.getEmpCode();
            sParams[16] = String.valueOf(mTblSaleNew.boxqnt);
            sParams[17] = String.valueOf(mTblSaleNew.piceqnt);
            sParams[18] = mTblSaleNew.bigo;
            sParams[19] = "0";
            if (mBizMode == 1) {
                // With product sets on this gives e.g. "pset_type=2;use_automake=1"; with them
                // off, pset_type is -1.
                sParams[20] = "pset_type=" + (myapp.getUseProdSet() == true ? String.valueOf(myapp.getProdSetType()) : "-1")
                        + ";use_automake=" + (myapp.getUseSaleAutoMake() == true ? "1" : "0");
            } else {
                sParams[20] = "";
            }
            // For customers with taxmode 3, tax_type 1 is sent as 2; every other value is sent
            // unchanged.
            if (mTblCust.taxmode == 3) {
                if (String.valueOf(mTblSaleNew.tax_type).equals("1")) {
                    sParams[21] = "2";
                } else {
                    sParams[21] = String.valueOf(mTblSaleNew.tax_type);
                }
            } else {
                sParams[21] = String.valueOf(mTblSaleNew.tax_type);
            }
            sParams[22] = String.valueOf(mTblSaleNew.slip_type);

            sParams[23] = String.valueOf(mTblSaleNew.origin_midx);
            sParams[24] = String.valueOf(mTblSaleNew.origin_seq);
            sParams[25] = String.valueOf(mTblSaleNew.set_type);

            String sScriptName;

            if (mBizMode == 1) {
                sParams[5] = mTblSaleNew.code;
            } else {
                sParams[5] = mTblSaleNew.code;
            }


            // A new line goes to the insert script with the slip code only. A merged line goes to
            // the edit script with "code,seq", e.g. code A1 and seq 3 give "A1,3".
            if (mIsSameExisted == false) {
                sParams[5] = mTblSaleNew.code;
                sScriptName = "sql_sale_ins.php";
            } else {
                sParams[5] = mTblSaleNew.code + "," + String.valueOf(mTblSaleNew.seq);
                sScriptName = "sql_sale_d_edit.php";
            }

            sParams[26] = String.valueOf(mTblSaleNew.bowlQty);

            myapp.getAddonWMS();

            String sResult = WebUtil.getSqlFunc(sScriptName, sParams);

            return sResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            SaleEditMainItem adtNew;
            String sMidx = "";
            String sSeq = "";
            // A new line gets its midx and seq from the server reply. A merged line keeps the code
            // and seq it took from the existing row.
            if (mIsSameExisted == false) {
                sMidx = WebUtil.parseData(result, ";midx=", SaleEditAct.this);
                sSeq = WebUtil.parseData(result, ";seq=", SaleEditAct.this);
            } else {
                sMidx = mTblSaleNew.code;
                sSeq = Integer.toString(mTblSaleNew.seq);
            }


            // A merged line updates the existing list item in place, so the list does not grow.
            if (mIsSameExisted == true) {
                for (int i = 0; i < mArrList.size(); i++) {
                    SaleEditMainItem old = mArrList.get(i);
                    if (old.code == mTblSaleNew.code && old.seq == mTblSaleNew.seq) {
                        old.qnt = mTblSaleNew.qnt;
                        old.bowl = mTblSaleNew.bowlQty;
                        old.boxqnt = mTblSaleNew.boxqnt;
                        old.piceqnt = mTblSaleNew.piceqnt;
                        old.amt = mTblSaleNew.amount;
                        old.tax = mTblSaleNew.tax;
                        old.dc = mTblSaleNew.dc;
                        old.total = mTblSaleNew.total;
                        old.bigo = mTblSaleNew.bigo;
                        old.code2 = mTblSaleNew.code2;
                        old.total = mTblSaleNew.total;
                        break;
                    }
                }
            } else {
                // The reply must carry a numeric seq, or parseInt throws here.
                mTblSaleNew.seq = Integer.parseInt(sSeq);
                adtNew = new SaleEditMainItem(mTblSaleNew.code, mTblSaleNew.pcode, mTblSaleNew.pname, mTblSaleNew.pnorm,
                        mTblProd.bcode, mTblSaleNew.price, mTblSaleNew.qnt, mTblSaleNew.boxqnt, mTblSaleNew.piceqnt,
                        mTblSaleNew.amount, mTblSaleNew.tax, mTblSaleNew.dc, mTblSaleNew.total, mTblSaleNew.bigo, mTblSaleNew.code2,
                        mTblSaleNew.unit, mTblSaleNew.taxlistno, mTblSaleNew.tax_type, mTblSaleNew.seq, mTblSaleNew.receipt_yn,
                        mTblSaleNew.slip_type, mTblSaleNew.slip_type_name, mTblSaleNew.origin_midx, mTblSaleNew.origin_seq, mBizMode, mTblSaleNew.set_type, mTblSaleNew.bowlQty
                        ,mTblSaleNew.udi,mTblSaleNew.suplytypecode,mTblSaleNew.isdiffdvyfg,mTblSaleNew.dvyfgplacebcnccode);
                mArrList.add(adtNew); // 리스트에 추가
            }
            mListAdapt.notifyDataSetChanged();
            // Scrolls to the last row, which after a merge may not be the row that changed.
            mLstvMain.setSelection(mArrList.size() - 1);
        }
    }

    private class GetDC extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return null;
        }
    }

    private class CheckPrintState extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            checkDate(new SubRoutine() {
                @Override
                public void onInit(Object... param) {
                }
                @Override
                public void onRoutine(Object... param) {
                    mDealdate=getOuterAct().mTxtDate.getText().toString();
                }
                @Override
                public void onDestory() {
                }
            });
        }
        private String mDealdate;
        @Override
        protected Boolean doInBackground(Void... arg0) {
            int cnt = WebUtil.getSqlResultInt(getSelectQuery());
            mExistReceive = (cnt > 0);
            return Boolean.valueOf(mExistReceive);
        }

        private String getSelectQuery() {
            String sql = "SELECT count(*) cnt " +
                    " FROM receive " +
                    " WHERE ccode = '" + mTblCust.code + "'"+
                    " AND dealdate = '" + mDealdate + "'"
                    ;
            if (mArrList.size() > 0) sql += " AND dealidx = " + mMidx;
            return sql;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result.booleanValue() == false) {
                if (mArrList.size() == 0) {
                    ButtonPrint.setText("영수증\n재출력");
                }
                else {
                    ButtonPrint.setText("영수증");
                }
            }
            else {
                ButtonPrint.setText("영수증");
            }
        }

        final SaleEditAct getOuterAct() {
            return SaleEditAct.this;
        }
    }

    private class TaskExistReceive extends AsyncTask<Void, Void, Boolean> {

        private String mDealdate;
        @Override
        protected void onPreExecute() {
            checkDate(new SubRoutine() {
                @Override
                public void onInit(Object... param) {
                }
                @Override
                public void onRoutine(Object... param) {
                    mDealdate=getOuterAct().mTxtDate.getText().toString();
                }
                @Override
                public void onDestory() {
                }
            });
        }


        @Override
        protected Boolean doInBackground(Void... arg0) {
            int cnt = WebUtil.getSqlResultInt(getSelectQuery());
            mExistReceive = (cnt > 0);
            return Boolean.valueOf(mExistReceive);
        }

        private String getSelectQuery() {
            String sql = "SELECT count(*) cnt " +
                    " FROM receive " +
                    " WHERE ccode = '" + mTblCust.code + "'"+
                    " AND dealdate = '" + mDealdate + "'"
                    ;
            if (mArrList.size() > 0) sql += " AND dealidx = " + mMidx;
            return sql;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result.booleanValue() == false) {
                if (mArrList.size() == 0) {
                    new AlertDialog.Builder(SaleEditAct.this)
                            .setCancelable(false)
                            .setTitle("영수증 재출력")
                            .setMessage("해당거래처의 다른 영수증을 출력하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(SaleEditAct.this, RePrintActivity.class);
                                    intent.putExtra("customer", mTblCust);
                                    intent.putExtra("DateTime", mTxtDate.getText().toString());
                                    intent.putExtra("mBizMode", mBizMode);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("취소", null)
                            .show();
                }
                else {
                    showDialog(DLG_PRINT);
                }
            }
            else {
                showDialog(DLG_PRINT);
            }
        }

        final SaleEditAct getOuterAct() {
            return SaleEditAct.this;
        }
    }

    private class TaskServerDate extends AsyncTask<Void, Void, String>{
        public SubRoutine m_subRoutine;

        public TaskServerDate(SubRoutine subroutine) {
            this.m_subRoutine = subroutine;
        }

        @Override
        protected void onPreExecute() {
            if(!mProgDiag.isShowing()){
                mProgDiag.setMessage("서버에서 현재 날짜을 가져오는 중입니다.");
                mProgDiag.show();
            }
        }
        @Override
        protected String doInBackground(Void... params) {

            String sql = "SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');";

            return WebUtil.getSqlResultString(sql);
        }
        @Override
        protected void onPostExecute(String result) {
            mProgDiag.dismiss();
            if(!mTxtDate.getText().toString().equals("0000-00-00")){
                return;
            }

            if(result!=null && result.length() == 10){
                mTxtDate.setText(result);
            }else{
                MJToast.Show(getApplicationContext(), "서버에서 현재 날짜를 가져올 수 없습니다. 다시 실행해주십시오.");
                finish();
                return;
            }

            if(!result.equals(DateTimeUtil.getToDay())){
                new AlertDialog.Builder(SaleEditAct.this)
                .setCancelable(false)
                .setTitle("알림")
                .setMessage("기기와 서버의 날짜가 달라 서버기준으로 변경됩니다.")
                .setPositiveButton("확인", null)
                .show();
            }else{
                if(m_subRoutine!=null){
                    m_subRoutine.routine();
                    m_subRoutine = null;
                }
            }
        }
    }

    private class TaskCurnBalnUpdate extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if(!mProgDiag.isShowing()){
                mProgDiag.setMessage("미수금 업데이트 중입니다.");
                mProgDiag.show();
            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            return mTblCust.refreshBaln(mBizMode);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                mBalance = mTblCust.getBaln(mBizMode);
                if (mBizMode == 1) {
                    mTxtBalance.setText("총미수:" + myapp.getWonFormat(mBalance));
                }
                else if (mBizMode == 0) {
                    mTxtBalance.setText("총미불:" + myapp.getWonFormat(mBalance));
                }
            }
            mProgDiag.dismiss();
        }
    }

    private class GetPriceTask extends AsyncTask<Void, Void, String>
    {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... params) {
            if ((mTblSaleNew.slip_type == 20) || (mTblSaleNew.slip_type == 21) || (mTblSaleNew.slip_type == 22)) {
                // 이 전표유형은 단가와 금액을 모두 0으로 둔다.
                mPrice = 0;
                mTblSaleNew.total = 0;
                mTblSaleNew.price = 0;
                mTblSaleNew.amount =0;
                mTblSaleNew.tax =0;
                mTblSaleNew.dc = 0;
            }
            else {
                int prcno = 0;
                ArrayList<Double> arrPrice = new ArrayList<Double>();
                if (mBizMode == 0) {
                    mPrice = mTblProd.buyprice;
                } else {
                    mPrice = mTblProd.saleprice;
                }

                if (mBizMode == 0) {
                    prcno = WebUtil.getSqlResultInt("SELECT c.buy_price_no FROM customers AS c " +
                            "WHERE c.code = " + mTblCust.code);
                } else {
                    prcno = WebUtil.getSqlResultInt("SELECT c.sale_price_no FROM customers AS c " +
                            "WHERE c.code = " + mTblCust.code);
                }
                try {
                    String sql = "SELECT a.name, a.start_date, a.end_date, c.price " +
                            " FROM event_price AS a ";
                    sql += " INNER JOIN event_x_customer AS b ON a.nidx = b.nidx ";
                    sql += " INNER JOIN event_x_product AS c ON a.nidx = c.nidx ";
                    sql += " WHERE ";
                    sql += " a.hidden = 0 ";
                    sql += " AND b.ccode = " + mTblCust.code;
                    sql += " AND c.pcode = " + mTblProd.code;
                    sql += " AND a.ocode = " + myapp.getOfcCode();
                    sql += " AND start_date <= DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y-%m-%d')";
                    sql += " AND end_date >= DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y-%m-%d')";
                    sql += " ORDER BY a.nidx DESC";

                    JSONArray rec = WebUtil.getJSArraySQL(sql);
                    if (rec != null) {
                        mPrice = rec.getJSONObject(0).getDouble("price");
                    }

                    mTblSaleNew.price = mPrice;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(!myapp.mIsMultiSelectProdChangePrice) {
                    mPrice = BizPrice.getCustPrice(mTblProd.code, mTblCust.code, mBizMode, myapp.getOfcCode(), mTblSaleNew.dealdate, prcno, mTblProd.buyprice, mPrice, mTblProd.baseprice, myapp);
                    mTblSaleNew.price = mPrice;

                    setPclsDc();
                    setSpecialDc();
                } else {
                    if(mBizMode == 0) {
                        mTblSaleNew.price = mTblProd.buyprice;
                    } else {
                        mTblSaleNew.price = mTblProd.saleprice;
                    }
                }

                mTblSaleNew.total = mTblSaleNew.qnt * mTblSaleNew.price;

                double cs = 0;
                double qnt = 0;
                if (mTblProd.bmanage == 2) {   // 박스+낱개 형태
                    if (myapp.getUseNewProdSetType()) {
                        // 새로운 세팅방식
                        qnt = mTblSaleNew.piceqnt;
                        if (mTblProd.packqnt > 0) {
                            cs = mTblSaleNew.boxqnt;
                        } else {
                            cs = 0;
                        }
                    } else {
                        // 기존의 세팅방식
                        if (mTblProd.packqnt > 0) {
                            cs = mTblSaleNew.boxqnt;
                        } else {
                            cs = 0;
                        }
                        qnt = mTblSaleNew.piceqnt;
                    }
                } else {
                    qnt = mTblSaleNew.qnt;
                }

                double tot = mTblSaleNew.price * (cs + qnt);

                double dcrate = 0;
                if (mBizMode == 0) {
                    dcrate = mTblCust.buyDcrate;
                } else {
                    dcrate = mTblCust.saleDcrate;
                }

                double dcprc = mSpecialdc;
                if (!myapp.isSpecialDcInputType()) dcprc = MathUtil.roundDouble(((dcprc / 100) * tot), 0);

                // 부가세 포함 합계 (할인금액 계산용)
                double vatTot = new BizAmtVatTot(tot, mTblCust.taxmode, mTblProd.taxmode).getTot();

                double amt1 = 0;
                double vat1 = 0;
                double tot1 = 0;

                double dc = 0;

                if (dcprc == 0) {
                    if (mPriceKind == 1) {    // 가격표구분이 특판가인 경우
                        if (myapp.isUseSpecialPriceCustDc() == false) {
                            dc = 0;
                        } else if (dcrate != 0) {
                            dc = MathUtil.roundDouble(((vatTot * dcrate) / 100), 0);    // 거래처 할인율
                            dcprc = MathUtil.roundDouble(((tot * dcrate) / 100), 0);
                        } else if (mPclsdc != 0) {
                            dc = MathUtil.roundDouble(((vatTot * mPclsdc) / 100), 0);    //  품목구분 할인율
                            dcprc = MathUtil.roundDouble(((tot * mPclsdc) / 100), 0);
                        } else {
                            dc = 0;
                        }
                    } else {
                        if (dcrate != 0) {
                            dc = MathUtil.roundDouble(((vatTot * dcrate) / 100), 0);    // 거래처 할인율
                            dcprc = MathUtil.roundDouble(((tot * dcrate) / 100), 0);
                        } else if (mPclsdc != 0) {
                            dc = MathUtil.roundDouble(((vatTot * mPclsdc) / 100), 0);    // 품목구분 할인율
                            dcprc = MathUtil.roundDouble(((tot * mPclsdc) / 100), 0);
                        } else {
                            dc = 0;
                        }
                    }

                    if (dcprc != 0) {
                        if(myapp.isUseCustDcToPrice()){
                            //금액소수점사용자리
                            double pow = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            double totPrc = Math.round((tot - dcprc) * pow) / pow;
                            BizAmtVatTot amtvat1 = new BizAmtVatTot(totPrc, mTblCust.taxmode, mTblProd.taxmode);
                            amt1 = amtvat1.getAmt();
                            vat1 = amtvat1.getTax();
                            tot1 = amtvat1.getTot();
                        }else{
                            //금액소수점사용자리
                            double pow = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            // 할인액은 각각 따로 계산
                            double prices = mTblSaleNew.price - (qnt > 1 ? dcprc / qnt : dcprc),
                                    totPrc = Math.round((prices * qnt) * pow) / pow;

                            BizAmtVatTot amtvat1 = new BizAmtVatTot(totPrc, mTblCust.taxmode, mTblProd.taxmode);
                            amt1 = amtvat1.getAmt();
                            vat1 = amtvat1.getTax();
                            tot1 = amtvat1.getTot();
                            mTblSaleNew.price = prices;
                        }
                    } else {
                        if(tot==0){
                            tot1 = amt1 = vat1 = 0;
                        }else{
                            //금액소수점사용자리
                            double pow = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            double totPrc = Math.round(tot * pow) / pow;
                            BizAmtVatTot amtvat1 = new BizAmtVatTot(totPrc, mTblCust.taxmode, mTblProd.taxmode);

                            amt1 = amtvat1.getAmt();
                            vat1 = amtvat1.getTax();
                            tot1 = amtvat1.getTot();
                        }
                    }
                } else {
                    double dc_tot = dcprc * qnt;
                    if (dc_tot != 0) {
                        //금액소수점사용자리
                        double pow = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                        double totPrc = Math.round((tot - dc_tot) * pow) / pow;
                        BizAmtVatTot amtvat1 = new BizAmtVatTot(totPrc, mTblCust.taxmode, mTblProd.taxmode);

                        amt1 = amtvat1.getAmt();
                        vat1 = amtvat1.getTax();
                        tot1 = amtvat1.getTot();
                    } else {
                        if(tot==0){
                            tot1 = amt1 = vat1 = 0;
                        }else{
                            //금액소수점사용자리
                            double pow = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            double totPrc = Math.round(tot * pow) / pow;
                            BizAmtVatTot amtvat1 = new BizAmtVatTot(totPrc, mTblCust.taxmode, mTblProd.taxmode);
                            amt1 = amtvat1.getAmt();
                            vat1 = amtvat1.getTax();
                            tot1 = amtvat1.getTot();
                        }
                    }
                }

                mTblSaleNew.amount = amt1;
                mTblSaleNew.tax = vat1;
                mTblSaleNew.dc = dc;

                mTblSaleNew.total = tot1;
            }
            return null;
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);
            new GetDC().execute();

            new SaveTask_New().execute();
        }
    }


    /***************************************************************************
     * 사업장 출고 작업
     * */

    private class OfficeReleaseTask extends AsyncTask<String, Void, Boolean> {
        String mBuyCustomerCode;
        String mLoginCustomerCode;
        String mDealDate;
        int    mBuyOfficeCode;
        int    mBuyStorehouse;
        int    mLoginOfficeCode;
        String mErrMsg;

        @Override
        protected void onPreExecute() {
            mErrMsg = "오류! 사업장 출고를 완료하지 못하였습니다.";
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            mDealDate = param[0];  // 출고일자
            mBuyCustomerCode = mTblCust.code;   // 거래처
            mLoginOfficeCode = myapp.getOfcCode(); // 로그인한 내 회사


            if (!getBuyOfficeCode())      return false;      // 구매한 사업자의 매장
            if (!getLoginCustomerCode())  return false;        // 로그인한 사람의 거래처정보
            if (!insertSale())            return false;     // 출고작업시작
            if (!updateBuy())             return false;      // 구매현황 업데이트

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing())
                mProgDiag.dismiss();

            if (!result) {
                MJToast.Show(getApplicationContext(), mErrMsg);
            }else{
                if(mArrList.size() != 0){
                    mListCurPos = -1;
                    mArrList.clear();
                    mListAdapt.notifyDataSetChanged();
                }

                queryList("");
                MJToast.Show(getApplicationContext(), "사업장 출고 작업을 완료하였습니다.");
            }
        }

        /************************************
         * @다른 사업장 정보 관련 함수시작
         ***********************************/

        // 거래처 정보로 사업장정보
        private boolean getBuyOfficeCode() {
            String sql  = " SELECT a.ocode_to, a.scode  ";
            sql += " FROM ocustlink a, customer b ";
            sql += " WHERE a.ccode = b.code ";
            sql += " AND ocode_from = " + mLoginOfficeCode;
            sql += " AND ccode = '" + mBuyCustomerCode + "'";
            sql += " AND (b.part = 2 OR b.part = 0)" ;

            JSONArray jArr = WebUtil.getJSArraySQL(sql);

            if (jArr == null) {
                mErrMsg = "오류! 해당 거래처는 사업장 연결이 되어 있지 않습니다.";
                return false;
            } else if (jArr.length() > 1) {
                mErrMsg = "오류! 해당 거래처에 두 개 이상의 사업장이 연결되었습니다.";
                return false;
            }

            try {
                mBuyOfficeCode = jArr.getJSONObject(0).getInt("ocode_to");
                mBuyStorehouse  = jArr.getJSONObject(0).getInt("scode");

            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }

            return true;
        }

        // 판매자정보 가져오기
        private boolean getLoginCustomerCode() {
            String sql  = " SELECT a.ccode  ";
            sql += " FROM ocustlink a, customer b ";
            sql += " WHERE a.ccode = b.code ";
            sql += " AND ocode_from = " + mBuyOfficeCode;
            sql += " AND ocode_to = " + mLoginOfficeCode;
            sql += " AND (b.part = 2 OR b.part = 1)" ;

            JSONArray jArr = WebUtil.getJSArraySQL(sql);

            if (jArr == null) {
                mErrMsg = "오류! 현재 로그인 사업장이 해당 거래처의 사업장 입/출고에 연결이 되어 있지 않습니다.";
                return false;
            } else if (jArr.length() > 1) {
                mErrMsg = "오류! 해당 거래처의 사업장 입/출고 연결이 다중으로 되어 있습니다.";
                return false;
            }

            try {
                mLoginCustomerCode = jArr.getJSONObject(0).getString("ccode");
            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }
            return true;
        }

        private boolean insertSale(){
            for (int i = 0; i < mArrList.size(); i++) {
                String sql = "";
                sql += " INSERT INTO sale ";
                sql += " (code,        ocode,           ccode,           scode,     pcode,                       ";
                sql += "  pname,       pnorm,           qnt,             price,     amount,                      ";
                sql += "  tax,         dc,              total,           dealdate,      charge,                  ";
                sql += "  regucode,    boxqnt,          piceqnt,         gcode,     dealtime,                    ";
                sql += "  prnbigo,     input_type                                                                 ";
                sql += " ) VALUES(                                                                                ";

                sql += " (SELECT *                                                                                ";
                sql += "   FROM (SELECT CONCAT(IFNULL(LEFT(MAX(code), 10)+1, CONCAT(DATE_FORMAT('" + mDealDate + "', '%y%m%d'), '0001')), '" + myapp.getEmpCode() + "') code  ";
                sql += "          FROM sale WHERE dealdate = '" + mDealDate + "') AS T),   ";
                sql += " " + mBuyOfficeCode + ",     '" + mLoginCustomerCode + "',     " + mBuyStorehouse + ",     ";

                sql += "  '" + mArrList.get(i).pcode    + "',  '" + mArrList.get(i).prodName   + "',     ";
                sql += "  '" + mArrList.get(i).prodNorm + "',   " + mArrList.get(i).qnt         + " ,     ";

                sql += "   " + mArrList.get(i).price + " ,      " + mArrList.get(i).amt        + " ,     ";
                sql += "   " + mArrList.get(i).tax   + " ,      " + mArrList.get(i).dc         + " ,     ";
                sql += "   " + mArrList.get(i).total + " ,     '" + mDealDate      + "',                     ";
                sql += " (SELECT charge FROM customer WHERE code = '" + mBuyCustomerCode       + "'),     ";
                sql += " '" + myapp.getEmpCode() + "',          " + mArrList.get(i).boxqnt     + ",     ";
                sql += "  " + mArrList.get(i).piceqnt  + "  ,  (SELECT gcode FROM buy WHERE code = '" + mArrList.get(i).code + "'),    DATE_FORMAT(NOW(), '%H%i'),";
                sql += " (SELECT prnbigo FROM buy WHERE code='" + mArrList.get(i).code + "'), 40 )";

                if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) {
                    mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                    return false;
                }
                updateCurnBaln(mLoginCustomerCode, mArrList.get(i).total);               // /회사C/P
                updateCurnInvnQnt(mArrList.get(i).pcode, mArrList.get(i).qnt, mBuyStorehouse,mBuyOfficeCode);             // /회사+상품 재고
            }
            return true;
        }

        /************************************
         * @거래처 잔액 + 현재 재고 수정
         ***********************************/
        // 캐쉬 거래처 잔액 업데이트
        private boolean updateCurnBaln(String custCode, double qnt) {
            if (qnt == 0)
                return true;

            String sql  = "";
            sql += " UPDATE customer SET  curn_baln_sale = ROUND(curn_baln_sale + " + qnt + ", 6)";
            sql += ", lastmodify = now() ";
            sql += " WHERE code = '" + custCode + "'";

            if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) {
                mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                return false;
            }
            return true;
        }

        // 현재 재고 업데이트
        private boolean updateCurnInvnQnt(String pCode, double qnt, int storeHouse, int OfficeCode) {
            if (pCode.equals("000000") || qnt == 0)
                return true;

            String sql  = "";
            sql  = "UPDATE invn_real SET  qnt = ROUND(qnt - " + qnt + ", 6)";
            sql += " , lastmodify = now()";
            sql += " WHERE pcode = '" + pCode + "'";
            sql += " AND ocode = " + OfficeCode ;
            sql += " AND scode = " + storeHouse ;

            if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) {
                mErrMsg = "해당 사업장의 출고 작업을 실패하였습니다.";
                return false;
            }
            return true;
        }

        private boolean updateBuy(){
            for (int i = 0; i < mArrList.size(); i++) {
                String sql = "";

                sql = " UPDATE buy  "
                    + " SET code = ( SELECT code FROM  "
                    + " (SELECT CONCAT(IFNULL(LEFT(MAX(code), 10)+1, CONCAT(DATE_FORMAT('" + mDealDate + "', '%y%m%d'), '0001')), '" + myapp.getEmpCode() + "')"
                    + " code FROM buy WHERE dealdate = '" + mDealDate + "') T), "
                    + " dealdate = '" + mDealDate + "', "
                    + " dealtime = (SELECT DATE_FORMAT(NOW(), '%H%i')) WHERE code = '" + mArrList.get(i).code + "' ";

                if (!WebUtil.getSqlExec(sql).startsWith("[ok]")) {
                    mErrMsg = "현재 매입 정보를 업데이트 하는데 실패하였습니다.";
                    return false;}
            }
            return true;
        }
    }

    /*************************************** 출고등록 작업 END ***************************************/

    private class DelExpriation_stock_Sale extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < mList_sale_d_expriation.size(); i++) {
                sale_d_expriation vo = mList_sale_d_expriation.get(i);

                if (!TextUtils.isEmpty(vo.expriation_midx)) {
                    /** 유통기간 마스터 복원 **/
                    String strSQL = "UPDATE expriation_stock AS s SET s.c_qty = s.c_qty + " + vo.qty +
                                    " WHERE"+
                                    " s.midx = "+vo.expriation_midx;
                    WebUtil.getSqlExec(strSQL);
                }
            }
            return "";
        }

    }

    /**
     * @실시간 유통기간재고 복원처리
     ***********************************/

    private class DelExpriation_stock_Buy extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            /** 유통기간 재고 삭제 **/
            String strSQL = "";
            strSQL = "DELETE FROM expriation_stock " +
                     "WHERE  link_key_mast = "+url[0]+" AND link_key_det = "+url[1];
            return WebUtil.getSqlExec(strSQL);
        }
    }

	//===============================
	// 백그라운드 태스크
	//-------------------------------
	private class DelTask extends AsyncTask<Object, Void, Object[]> {
		int mDetCount;
		String slip_data_created = null;

		@Override
		protected void onPreExecute() {
			if (mIsDeleteMode) {
				if (!mProgDiag.isShowing()) {
					mProgDiag.setMessage("상품내역을 삭제중입니다.");
					mProgDiag.show();
				}
			} else {
				mProgDiag.setMessage("상품내역을 삭제중입니다.");
				mProgDiag.show();
			}
			mProgDiag.setMessage("상품내역을 삭제중입니다.");
			mProgDiag.show();
		}

		@Override
		protected Object[] doInBackground(Object...params) {
			SaleEditMainItem valItem = (SaleEditMainItem) params[0];

			// UDI 재고 변경을 위한 부분
			String _udi_midx = "";
			double _qnt = 0;

			String strProdSet = "";
			if( mBizMode == 1) {
				strProdSet = "pset_type=" + (myapp.getUseProdSet() ? String.valueOf(myapp.getProdSetType()) : "-1");
				strProdSet += ";use_automake=" + (myapp.getUseSaleAutoMake() ? "1" : "0");
			}
			//.. wms 추가기능 입력되어 있으면 서버에서 처리하도록 옵션을 넣는다.
			String rcode = "";
			if (myapp.getAddonWMS()) {
				String strSQL = "";
				if( mBizMode == 1) strSQL = "SELECT s.rcode FROM sale_d as s WHERE s.midx = " + valItem.code;
				else strSQL = "SELECT s.rcode FROM buy_d as s WHERE s.midx = " + valItem.code;
				strSQL += " AND s.seq = " + valItem.seq;


				rcode = WebUtil.getSqlResultString(strSQL);
			}


			String[] postFields = { String.valueOf(mBizMode),	//물품입출고 구분값
									valItem.code +","+ String.valueOf( valItem.seq ),	//판매번호와 항목번호
									strProdSet,	//품목 세트구성 정보
									String.valueOf(valItem.slip_type),	//전표상태정보
									String.valueOf(valItem.set_type),	//입고건일 경우 세트상품인지 아닌지에 대한 정보
									rcode	// WMS rcode
								  };

			//.. 판매취소 적립금 예외처리
			if( myapp.getUsePointOption() && mBizMode == 1 && mTblCust.pt_index == 2 ){
				String strSQL= "SELECT sd.savepoint";
				strSQL+= " FROM sale_d AS sd";
				strSQL+= " WHERE sd.midx = "+ valItem.code;
				strSQL+= " AND";
				strSQL+= " sd.seq = "+ valItem.seq;

				mDelSavePoint = WebUtil.getSqlResultDouble(strSQL);
			}


			//Slip Data Create 가져오기.....
			slip_data_created = !(mBizMode == 1) ?
					WebUtil.getSqlResultString("SELECT data_created FROM buy_m WHERE midx = " + valItem.code) :
					WebUtil.getSqlResultString("SELECT data_created FROM sale_m WHERE midx = " + valItem.code);

			// 유통기한 사용시
			if (myapp.getAddonExpriation()) {
				try {
					// 관련 폼목정보 초기화
					mListPcodeInExpriation.clear();

					// 만일 세트 상품인 경우
					String sSQL = "SELECT s.child_pcode FROM product_set AS s WHERE s.parent_pcode = " + valItem.pcode;
					JSONArray jsArray = WebUtil.getJSArraySQL(sSQL);

					if (jsArray != null) {
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject obj = jsArray.getJSONObject(i);

							String pcode = obj.getString("child_pcode");
							mListPcodeInExpriation.add(pcode);
						}
					}
					// 세트 상품이 아닌 경우.
					else {
						mListPcodeInExpriation.add(valItem.pcode);
					}
				} catch (Exception e) {
				}

				//----------------------------------
				// 유통기한 조작관련 테이블을 조작한다.
				//----------------------------------
				// 데이터 정보를 확보한다.
				mList_sale_d_expriation.clear();

				for (int i = 0; i < mListPcodeInExpriation.size(); i++) {
					String stSQL = "SELECT * FROM sale_d_expriation AS s WHERE s.midx = " + valItem.code;
					stSQL += " AND";
					stSQL += " s.seq = " + valItem.seq;
					stSQL += " AND";
					stSQL += " s.pcode = " + mListPcodeInExpriation.get(i);
					stSQL += " ORDER BY s.expriation_seq DESC";

					JSONArray jsArray = WebUtil.getJSArraySQL(stSQL);

					if (jsArray != null) {
						try {
							for (int j = 0; j < jsArray.length(); j++) {
								sale_d_expriation objData = new sale_d_expriation();

								JSONObject obj = jsArray.getJSONObject(j);

								objData.midx = obj.getInt("midx");
								objData.seq = obj.getString("seq");
								objData.pcode = obj.getInt("pcode");
								objData.expriation_seq = obj.getInt("expriation_seq");
								objData.expriation_date = obj.getString("expriation_date");
								objData.qty = obj.getDouble("qty");
								objData.expriation_midx = obj.getString("expriation_midx");
								objData.data_created = obj.getString("data_created");

								mList_sale_d_expriation.add(objData);
							}
						} catch (Exception e) {
						}
					}
				}
			}

			if( myapp.addonMdeq ){
				try {
					if( mBizMode == 1 ){
						String stSQL = "SELECT * FROM sale_d_udi WHERE midx = "+ valItem.code+" AND seq = "+ valItem.seq;
						JSONArray obj = WebUtil.getJSArraySQL(stSQL);

						for( int i=0; i<obj.length(); i++ ) {
							try {
								JSONObject jsonObj = obj.getJSONObject(i);
								_udi_midx = jsonObj.getString("udi_midx");
								_qnt = jsonObj.getDouble("qty");

								UpdateUdiStock(_udi_midx	, _qnt);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}else{
						// 입고건일 경우 선 검증
						if( !UdiUtill.CheckUdiStock(valItem.code, String.valueOf(valItem.seq)) )	return new Object[] { "해당 입고건에 대해 UDI재고가 출고되서 수정 또는 삭제를 진행할 수 없습니다.", valItem };

						// UDI에 입고건 삭제
						DeleteUdiStock( Integer.parseInt(valItem.code), valItem.seq);
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

			return new Object[] { WebUtil.getSqlFunc("sql_sale_d_del.php", postFields), valItem };
		}

		@Override
		protected void onPostExecute(Object[] results){
			String rsStr = (String) results[0];
			SaleEditMainItem valData = (SaleEditMainItem) results[1];

			try{
				if (rsStr.startsWith("[ok]")) {
					// 유통기한 사용시
					if (myapp.getAddonExpriation()) {
						int slip_type = mBizMode;

						try {
							if (slip_type == 0) {
								//----------------------------------
								// 유통기한 조작관련 테이블을 조작한다.
								//----------------------------------
								String[] params = {valData.code, Integer.toString(valData.seq)};

								DelExpriation_stock_Buy taskBuy = new DelExpriation_stock_Buy();
								taskBuy.execute(params).get();
							} else {
								//----------------------------------
								// 유통기한 조작관련 테이블을 조작한다.
								//----------------------------------
								String[] params = {valData.code, Integer.toString(valData.seq), valData.pcode};

								DelExpriation_stock_Sale taskBuy = new DelExpriation_stock_Sale();
								taskBuy.execute(params).get();

								if ((valData.slip_type == 10)) {
									DelExpriation_stock_Buy taskBuy2 = new DelExpriation_stock_Buy();
									taskBuy2.execute(params).get();
								}
							}
						} catch (Exception e) {
						}
					}

					if( myapp.getUseSlipLog() ){
						WebLog webLog = new WebLog(myapp, new WebLog.OnResultListener() {
							@Override
							public void OnResult(WebLog caller, String rsStr, Object... param) {

								if (rsStr.startsWith("[ok]")) {
									succedDel();
								}else{
									new AlertDialog.Builder(SaleEditAct.this).setTitle("알림").setMessage("오류!!! 로그기록을 남기지 못하였습니다.").setPositiveButton("확인", null).show();
								}
							}
						});

						if( mBizMode == 0 ){
							myapp.getDeviceUuID();



							if( myapp.isUseNewLayOut ) {
								webLog.writeBuyLog("2", String.valueOf(mMidx), String.valueOf(valData.seq),
										ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()),
										mTblCust.code, valData.pcode, Double.toString(valData.qnt), Double.toString(valData.price),
										Double.toString(valData.amt), Double.toString(valData.tax), Double.toString(valData.dc),
										Double.toString(valData.total), mTxtDate.getText().toString(), myapp.getDeviceName(), mMyMAC, mMyIP, "",
										slip_data_created, new Object[]{valData, mTxtDate.getText().toString()});
							}else{
								webLog.writeBuyLog("2", String.valueOf(mMidx), String.valueOf(valData.seq),
										ViewUtil.getSpinTextCode(myapp, mSpinSHouse),
										mTblCust.code, valData.pcode, Double.toString(valData.qnt), Double.toString(valData.price),
										Double.toString(valData.amt), Double.toString(valData.tax), Double.toString(valData.dc),
										Double.toString(valData.total), mTxtDate.getText().toString(), myapp.getDeviceName(), mMyMAC, mMyIP, "",
										slip_data_created, new Object[]{valData, mTxtDate.getText().toString()});
							}
						}
						else{
							if( myapp.isUseNewLayOut ) {
								webLog.writeSaleLog("2", String.valueOf(mMidx), String.valueOf(valData.seq),
										ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()),
										mTblCust.code, valData.pcode, Double.toString(valData.qnt), Double.toString(valData.price),
										Double.toString(valData.amt), Double.toString(valData.tax), Double.toString(valData.dc),
										Double.toString(valData.total), mTxtDate.getText().toString(), myapp.getDeviceName(), mMyMAC, mMyIP, "",
										slip_data_created, new Object[]{valData, mTxtDate.getText().toString()});
							}else{
								webLog.writeSaleLog("2", String.valueOf(mMidx), String.valueOf(valData.seq),
										ViewUtil.getSpinTextCode(myapp, mSpinSHouse),
										mTblCust.code, valData.pcode, Double.toString(valData.qnt), Double.toString(valData.price),
										Double.toString(valData.amt), Double.toString(valData.tax), Double.toString(valData.dc),
										Double.toString(valData.total), mTxtDate.getText().toString(), myapp.getDeviceName(), mMyMAC, mMyIP, "",
										slip_data_created, new Object[]{valData, mTxtDate.getText().toString()});
							}
						}
					}else{
						succedDel();
					}
				} else {
					new AlertDialog.Builder(SaleEditAct.this).setTitle( "처리실패" )
					.setMessage(rsStr).setPositiveButton("확인", null)
					.show();

					// 삭제 실패 시 UDI 재고 원복
					try {
						if( myapp.addonMdeq ){
							String stSQL = "SELECT * FROM sale_d_udi WHERE midx = "+ mTblSaleNew.code +" AND seq = "+ mTblSaleNew.seq;
							JSONArray obj = WebUtil.getJSArraySQL(stSQL);
							
							for( int i=0; i<obj.length(); i++ ) {
								try {
									JSONObject jsonObj = obj.getJSONObject(i);
									String _udi_midx = jsonObj.getString("udi_midx");
									double _qnt = jsonObj.getDouble("qty");

									UpdateUdiStock(_udi_midx	, -_qnt);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			} finally {
				if (mIsDeleteMode) { // 삭제
					if (mIsDeleteFinishPosition) { // 삭제 후 dismiss 처리
						if ((mProgDiag != null) && (mProgDiag.isShowing())) {
							mProgDiag.dismiss();
						}
					}

				} else {
					if ((mProgDiag != null) && (mProgDiag.isShowing())) {
						mProgDiag.dismiss();
					}
				}

				// 매스터 자동 삭제체크
				new DelTask_Mask().execute();
			}
		}
	}

	private class DelTask_Mask extends AsyncTask<Void, Void, Boolean> {
		int mDetCount;
		String mErrMsg;

		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void...params) {
			// 디테일이 없으면 마스터 전표를 삭제한다.
			boolean result = SearchDet();
			if (!result) return false;

			if (mDetCount == 0) {
				result = DeleteMast();
				if (!result) return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean results) {
			if ((mProgDiag != null) && (mProgDiag.isShowing())) {
				mProgDiag.dismiss();
			}

			if (!results) { // 실패일 경우
				MJToast.Show(getApplicationContext(), mErrMsg);
			}
		}

		private boolean SearchDet() {
			String strSQL = "select count(*) as cnt from " + mTblName_Det
					+ " as a where a.midx = " + mMidx;
			JSONArray jsArray = WebUtil.getJSArraySQL(strSQL);

			if (jsArray == null) {
				mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
				return false;
			}

			try {
				// 디테일 자료갯수
				JSONObject obj = jsArray.getJSONObject(0);
				mDetCount = obj.getInt("cnt");
			} catch (JSONException e) {
				e.printStackTrace();
				mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
				return false;
			}

			return true;
		}

		private boolean DeleteMast() {
			String strSQL = "DELETE FROM  " + mTblName_Mast + " where midx = " + mMidx;
			String rsStr = WebUtil.getSqlExec(strSQL);

			if (!rsStr.startsWith("[ok]")) // 실패일 경우
				return false;

			return true;
		}

	}


	private class PrintTask extends AsyncTask<String, Void, Boolean> {
		private StringBuffer m_stringBuffer;
		private String mCardPaymentString;
		private ByteArrayBuffer mCardPaymentByte;
        /**
         * Balance and payment sections default to printed.
         */
		Boolean useRecvList  = true, useBaln = true, isEmptyList = false;
        /**
         * When set, returns are printed in a second pass under their own heading.
         */
		boolean isSeparateMinus = false;
		double curBalnAmt = 0.0;
		private String mDealdate;

		String printDateTime = null;
		Boolean isCardList = false;

		/* 금액 */
		private double recvTot=0.0;
		private double recvCash=0.0;
		private double recvCard = 0.0;
		private double recvEtc=0.0;
		private double recvBankBook = 0.0;	//무통장
		private double recvDc = 0.0;
		private String mTradeDateTime = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_stringBuffer = new  StringBuffer();
			mCardPaymentString = "";
			mCardPaymentByte = new ByteArrayBuffer(1024);

			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 발행중입니다.");
			mProgDiag.show();

			//리스트가 비었으면 true 아니면 false
			if (mArrList.size() == 0 ) isEmptyList = true;
			else isEmptyList = false;

			/* 금액 및 상품리스트 초기화 설정 값 저장 */
			useRecvList	= mSharePref.getBoolean("receiptset_recv", true);
			useBaln		= mSharePref.getBoolean("receiptset_baln", true);
			isSeparateMinus	= mSharePref.getBoolean("receiptset_separate_minus", false);

			if (!isEmptyList && mSharePref.getBoolean("receiptset_sort_pname", false)) {
				sortMainList( myComparator_pname, false, 0);
			}

			mDealdate = mTxtDate.getText().toString().trim();

			mBixolonCardResult = new String[10];

		}
        @Override
        protected Boolean doInBackground(String... dealDate) {
            boolean rst = true;

            JSONArray jsAry;
            String sqlSelect, tbl_baln;   // 테이블에 따라서
            String tbl_mast;
            if (mBizMode == 0) { // 구매
                tbl_baln = "payment";
            } else {
                // 판매
                tbl_baln = "receive";
            }

            if (useRecvList) { // 입금내역 사용
                sqlSelect = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + tbl_baln + " WHERE dealdate = '" + mDealdate + "' AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";
                if(mMidx != -1){
                    sqlSelect = "SELECT dealtype, SUM(amount) tot, SUM(dc) dc FROM " + tbl_baln + " WHERE dealidx = " + mMidx + " AND ccode = '" + mTblCust.code + "' GROUP BY dealtype";
                }
                jsAry = WebUtil.getJSArraySQL(sqlSelect);
                if (jsAry != null) {
                    try {
                        for (int i = 0; i < jsAry.length(); i++) {
                            String type = jsAry.getJSONObject(i).getString("dealtype");
                            if (type.equals("0")) {
                                recvCash = jsAry.getJSONObject(i).getLong("tot");     // 현금
                            } else if (type.equals("1")) {
                                recvCard = jsAry.getJSONObject(i).getDouble("tot");   // 카드
                            } else if (type.equals("2")) {
                                recvBankBook = jsAry.getJSONObject(i).getDouble("tot"); // 통장
                            } else {
                                recvEtc += jsAry.getJSONObject(i).getDouble("tot");   // 기타
                            }
                            recvDc += jsAry.getJSONObject(i).getDouble("dc");     // DC
                        }
                        recvTot = recvCash + recvCard + recvBankBook + recvEtc; // 입금합계
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

            if (useBaln) {
                // 기초잔액
                String basicMonth = myapp.getLastBasicMonth(); // 최종기초월
                String tbl, col;
                if (mBizMode == 1) { // 판매
                    tbl = "sale_d";
                    tbl_mast = "sale_m";
                    col = "begin_recvbl";
                } else { // 구매
                    tbl_mast = "buy_m";
                    col = "begin_arrear";
                    tbl_baln = "payment";
                    tbl = "buy_d";
                }

                curBalnAmt = WebUtil.getSqlResultDouble("SELECT " + col + " FROM customer_begin_balance WHERE ccode = " + mTblCust.code + " AND yyyymm = " + basicMonth);
                String startDate;
                if (!basicMonth.equals("000000")) {
                    startDate = basicMonth.substring(0, 4) + "-" + basicMonth.substring(4, 6) + "-" + "01";
                } else {
                    startDate = "0000-01-01";
                }

                if(mMidx != -1){    // midx 가 있을 경우
                    String misuType = mSharePref.getString("print_misu_type", "");
                    switch (misuType){
                        default: // 오늘거래 미수금 표시 (미수금표시방법)
                            sqlSelect = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM " + tbl + " d INNER JOIN " + tbl_mast + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code + " AND (m.midx <= " + mMidx + " OR m.dealnum <= '" + mDealListNo + "') AND m.dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate  BETWEEN '" + startDate + "' AND DATE_ADD('" + mDealdate + "', interval -1 day)";

                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate = '" + mDealdate + "' AND dealidx <= " + mMidx;

                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate = '" + mDealdate + "' AND dealidx is null AND data_created <= (SELECT data_created FROM " + tbl_mast + " WHERE midx = " + mMidx + ")";
                            try {
                                JSONArray jsArraySQL = WebUtil.getJSArraySQL(sqlSelect);
                                for (int i = 0; i < jsArraySQL.length(); i++) {
                                    JSONObject obj = jsArraySQL.getJSONObject(i);
                                    if (i == 0) {   // 매출합계
                                        curBalnAmt += obj.getDouble("tot");
                                    } else { // 입금합계 (미수금 - 수금액)
                                        curBalnAmt -= obj.getDouble("tot");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case "1": // 어제까지 미수금 표시 호출
                            sqlSelect = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM " + tbl + " d INNER JOIN " + tbl_mast + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code + " AND m.dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate <= '" + mDealdate + "'";

                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate = '" + mDealdate + "' AND dealidx is null AND data_created <= '" + mDealdate + "'";
                            try {
                                JSONArray jsArraySQL = WebUtil.getJSArraySQL(sqlSelect);
                                for (int i = 0; i < jsArraySQL.length(); i++) {
                                    JSONObject obj = jsArraySQL.getJSONObject(i);
                                    if (i == 0) {   // 매출합계
                                        curBalnAmt += obj.getDouble("tot");
                                    } else { // 입금합계 (미수금 - 수금액)
                                        curBalnAmt -= obj.getDouble("tot");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case "2": // 전체미수금 표시
                            sqlSelect = "SELECT IFNULL(SUM(d.tot_amt), 0) tot FROM " + tbl + " d INNER JOIN " + tbl_mast + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code;
                            sqlSelect += " UNION ALL ";
                            sqlSelect += "SELECT IFNULL(SUM(amount + dc + usepoint), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code;
                            try {
                                JSONArray jsArraySQL = WebUtil.getJSArraySQL(sqlSelect);
                                for (int i = 0; i < jsArraySQL.length(); i++) {
                                    JSONObject obj = jsArraySQL.getJSONObject(i);
                                    if (i == 0) {   // 매출합계
                                        curBalnAmt += obj.getDouble("tot");
                                    } else { // 입금합계 (미수금 - 수금액)
                                        curBalnAmt -= obj.getDouble("tot");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            break;
                    }

                }else{      // midx 가 없으면
                    sqlSelect = "SELECT IFNULL(SUM(d.tot_amt), 0) AS tot FROM " + tbl + " d INNER JOIN " + tbl_mast + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code + " AND m.dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                    sqlSelect += " UNION ALL ";
                    sqlSelect += "SELECT IFNULL(SUM(total), 0) AS tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                    try {
                        JSONArray jsArraySQL = WebUtil.getJSArraySQL(sqlSelect);
                        for (int i = 0; i < jsArraySQL.length(); i++) {
                            JSONObject obj = jsArraySQL.getJSONObject(i);
                            if (i == 0) {   // 매출합계
                                curBalnAmt += obj.getDouble("tot");
                            } else { // 입금합계 (미수금 - 수금액)
                                curBalnAmt -= obj.getDouble("tot");
                            }
                        }
                    } catch (Exception e) {
                        sqlSelect = "SELECT SUM(d.tot_amt) tot FROM " + tbl + " d INNER JOIN " + tbl_mast + " m ON m.midx = d.midx WHERE m.ccode = " + mTblCust.code + " AND m.dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                        curBalnAmt += WebUtil.getSqlResultDouble(sqlSelect);

                        // 현재 입금내역 차감
                        sqlSelect = "SELECT SUM(total) tot FROM " + tbl_baln + " WHERE ccode = " + mTblCust.code + " AND dealdate BETWEEN '" + startDate + "' AND '" + mDealdate + "'";
                        curBalnAmt -= WebUtil.getSqlResultDouble(sqlSelect);
                    }

                }
            }

            printDateTime = DateTimeUtil.getNowDateTime(); // 전송시각과 거래시각이 틀림
            if (!mDealdate.toString().equals(printDateTime.subSequence(0, 10))) {
                mTradeDateTime = mDealdate;
                sqlSelect = "SELECT data_created AS dealtime FROM " + mTblName_Mast + " WHERE dealdate = '" + mTradeDateTime + "' AND midx= " + mMidx;
                JSONObject jsObAry = WebUtil.getJSObjectSQL(sqlSelect);
                if (jsObAry != null) {
                    try {
                        String dealtime = jsObAry.getString("dealtime");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = format.parse(dealtime);
                            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
                            String strTime = sdfTime.format(date);
                            mTradeDateTime = mTradeDateTime + " " + strTime;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 프린트한 영수증의 상태를 업데이트한다.
            try {
                if (mMidx > 0 && mSharePref.getBoolean("publish_print_receipt", false)) {
                    sqlSelect = "UPDATE sale_m AS s SET s.receipt_yn = 1, s.receipt_date = NOW() WHERE s.midx = " + mMidx;
                    WebUtil.getSqlExec(sqlSelect);
                    m_ReceiptYn = true;
                }

                String tempNum = mSharePref.getString("receiptset_pages", "1");
                int repeatcnt = Integer.parseInt(tempNum);
                int delayPrint = Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5"));

                if (mDeviceKind.contains("spp-r215")) { // 빅솔론
                    if (mSharePref.getBoolean("is_use_card_device", false)) {
                        getCardTradeInfo();
                    }
                    printBixolon();
                } else if (mDeviceKind.contains("xpda")) {
                    for (int i = 0; i < repeatcnt; i++) {
                        if (i > 0) {
                            Thread.sleep(1000 * delayPrint);
                        }
                        rst = printXPDA();
                    }
                } else if (mDeviceKind.toLowerCase().contains("pm500")) { // PM500 영수증프린터
                    rst = printPM500();
                } else if (mDeviceKind.contains("PreView")) { // 미리보기
                    rst = printPreView();
                } else { // 우심 및 기타
                    int Cnt = 1;
                    while (Cnt <= repeatcnt) {
                        if(mDeviceKind.equals("woosim")){
                            rst = printContWooSim();
                        }else{
                            rst = printCont();
                        }
                        if (rst) {
                            if (repeatcnt > 1) {
                                Thread.sleep(1000 * delayPrint);
                            }
                        } else {
                            return false;
                        }
                        Cnt += 1;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            if(mDeviceKind.equals("woosim")){ mPrintService.stop();}
            isCardList = false;
        }

        private void printBixolon() {

            // Running totals: [0] amt, [1] tax, [2] total, [3] dc, [4] qnt, [5] total of tax_type
            // 0, [6] total of tax_type 2. They accumulate across both passes and both tax groups.
            double[] dAllPot = new double[7];
            double poRqnt = 0;
            double poPqnt = 0;
            boolean bFound = false;

            String strReceiptTitle = mSharePref.getString("receiptset_title", "영 수 증");

            JSONObject json = new JSONObject();
            JSONObject Attributes = new JSONObject();


            try {

                JSONObject config = new JSONObject();
                String printerMacAddress = mSharePref.getString("bx_mac_address", "");

                // Only bonded devices whose lowercased name contains "spp-r215" are considered.
                // BluetoothDevice.toString() yields the hardware address, which is compared with
                // the saved one.
                Set<BluetoothDevice> pariedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : pariedDevices) {

                    try {
                        // getName() can return null. The resulting exception is caught below and
                        // that device is skipped.
                        String name = device.getName().toLowerCase();

                        String address = device.toString();

                        if (!name.contains("spp-r215")) {
                            continue;
                        }

                        if(address.equals(printerMacAddress)) {
                            bFound = true;
                        }

                    } catch (Exception e) { }

                }


                if(!bFound){

                    // Fall back to the last paired spp-r215 printer and remember its address
                    for (BluetoothDevice device : pariedDevices) {

                        try {
                            String name = device.getName().toLowerCase();

                            String address = device.toString();

                            if (!name.contains("spp-r215")) {
                                continue;
                            }

                            printerMacAddress = address;

                            try{
                                SharedPreferences.Editor prefEdi = mSharePref.edit();
                                prefEdi.putString("bx_mac_address", address);
                                // commit() writes synchronously, so the address is stored before
                                // the print request is built.
                                prefEdi.commit();
                            }catch (Exception e){

                            }
                        } catch (Exception e) { }

                    }


                }

                // The dotted names are single flat keys of one JSONObject, not nested objects. The
                // receiving app reads these exact key strings.
                config.put("Attributes.printerMacAddress", printerMacAddress);
                json.put("Contents.config", config);

                JSONObject resultContents = new JSONObject();
                String resultForUTI = "Payment_Result_3s://";
                String resultForPakageName = "co.briberix.jego3";
                resultContents.put("Attributes.resultForUTI", resultForUTI);
                resultContents.put("Attributes.resultForPakageName", resultForPakageName);
                json.put("Contents.resultContents", resultContents);

                JSONObject saleInfo = new JSONObject();
                saleInfo.put("Attributes.terminalID", mSharePref.getString("card_device_id", ""));
                saleInfo.put("Attributes.businessNumber", mSharePref.getString("business_registration_number", ""));
                saleInfo.put("Attributes.digitalSign","YES");
                String yesnoCardStr = "NO";
                saleInfo.put("Attribute.Info.displayCardString", yesnoCardStr);
                json.put("Contents.Info", saleInfo);

                int nSize = 1;
                boolean isUnderLighitng = true;
                int nEmphasis = 2;

                JSONObject printText = createTextContext(strReceiptTitle + "\n", nSize, isUnderLighitng, false, nEmphasis, 0);

                int printTextCount=1;
                // Every entry key carries a running index starting at 1. Text entries and barcode
                // entries share printTextCount, so keys stay unique and keep print order across
                // both kinds. The counter must be incremented after every put.
                json.put("Contents.printText("+printTextCount+")", printText);

                printTextCount++;

                // The trade time line appears only when mTradeDateTime is set. The issue time line
                // always appears while the date flag is on.
                if(mSharePref.getBoolean("receiptset_header_Date", true)) {
                    if (mTradeDateTime != null) {
                        String dt = "거래일시: " + mTradeDateTime;
                        printText = createTextContext("\n" + dt, 0, false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }

                    String dt = "발행일시: " + printDateTime;
                    printText = createTextContext(dt, 0, false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;
                }

                printText = createTextContext("--------------------------------", 0, false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;

                if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                    String strPValues1 = "";

                    // In mode 0 the office is printed under the "_Cust" keys and
                    // "receiptset_header_support2". Other modes use the "_sup" keys and
                    // "receiptset_header_support". The customer block below uses the opposite set.
                    if (mBizMode == 0) {
                        if (mSharePref.getBoolean("receiptset_header_support2", true) == false) {
                            // Label plus name fill the 32-column line used by the separators.
                            // Counting each Hangul syllable as two columns, the label takes 11
                            // columns, leaving 21.
                            strPValues1 += "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
                        }else{
                            strPValues1 += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
                        }

                        if(mSharePref.getBoolean("print_ceoName_Cust", true)) {
                            strPValues1 += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
                        }

                        if(mSharePref.getBoolean("print_business_number_Cust", true)) {
                            // The business number has no newline of its own. It shares one
                            // 32-column line with the phone field (16 + 16).
                            strPValues1 += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
                        }
                        if(mSharePref.getBoolean("print_telphone_Cust", true)) {
                            strPValues1 += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
                        }


                    } else {
                        if (mSharePref.getBoolean("receiptset_header_support", true) == false) {
                            // The shorter label takes 7 columns, so the name gets 25 to fill 32.
                            strPValues1 += "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";
                        }else{
                            strPValues1 += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
                        }
                        if(mSharePref.getBoolean("print_ceoName_sup", true)) {
                            strPValues1 += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
                        }
                        if(mSharePref.getBoolean("print_business_number_sup", true)) {
                            strPValues1 += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
                        }
                        if(mSharePref.getBoolean("print_telphone_sup", true)) {
                            strPValues1 += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
                        }
                    }

                    printText = createTextContext(strPValues1, 0, false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;

                    String[] strPValues2 = new String[10];

                    try {

                        int nLineCnt;

                        // Integer division runs before ceil, so a 40-character address gives 40/16
                        // = 2, plus 1 = 3 line slots.
                        nLineCnt = (int)Math.ceil(myapp.getOfcAddr().length()/16) + 1;
                        strPValues2 = new String[nLineCnt];

                        for(int i=0;i<nLineCnt;i++) strPValues2[i] = "";

                        int nLineNo = 0;

                        for(int i=0;i<myapp.getOfcAddr().length();i++) {
                            String strTmp = myapp.getOfcAddr().substring(i,i+1);

                            // A new slot starts whenever the current slot is non-empty and
                            // CheckKorean rejects the next character for it.
                            if(!TextUtils.isEmpty(strPValues2[nLineNo]) && !myapp.CheckKorean(strPValues2[nLineNo], strTmp)) {
                                nLineNo++;
                            }

                            strPValues2[nLineNo] += strTmp;
                        }
                    } catch (Exception e) {
                        String val2 = PrintUtil.KorLeft(myapp.getOfcAddr(), 32);
                        if (!TextUtils.isEmpty(val2)) {
                            val2 += "\n";
                        }
                        printText = createTextContext(val2, 0, false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }


                    if(mBizMode == 0) {
                        if(mSharePref.getBoolean("print_address_Cust", true)) {
                            for(int i=0;i<strPValues2.length;i++) {
                                // Slots left empty by the split are skipped.
                                if(TextUtils.isEmpty(strPValues2[i])) continue;

                                String val2 = PrintUtil.KorLeft(strPValues2[i], 32);


                                printText = createTextContext(val2, 0, false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                        }
                        if(mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
                            String val2 = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                                    PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                            printText = createTextContext(val2, 0, false, false, 1, 0);

                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                    }else{
                        if(mSharePref.getBoolean("print_address_sup", true)) {
                            for(int i=0;i<strPValues2.length;i++) {
                                if(TextUtils.isEmpty(strPValues2[i])) continue;

                                String val2 = PrintUtil.KorLeft(strPValues2[i], 32);


                                printText = createTextContext(val2, 0, false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                        }
                        if(mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                            String val2 = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                                    PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                            printText = createTextContext(val2, 0, false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                    }
                    printText = createTextContext("--------------------------------", 0, false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;


                }

                if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                    String strPValues1 = "";

                    // When the header flag is on, mode 0 heads this block with "공급자" and other
                    // modes with "공급받는자". The separator then goes in front of the name.
                    if (mBizMode == 0) {
                        if(mSharePref.getBoolean("receiptset_header_support", true) == false)
                            strPValues1 ="";
                        else{
                            if (mBizMode == 0) {
                                printText = createTextContext("공급자", 1, true, false, 1, 0);
                            } else {
                                printText = createTextContext("공급받는자", 1, true, false, 1, 0);
                            }

                            json.put("Contents.printText("+printTextCount+")", printText);

                            printTextCount++;
                            strPValues1 = "--------------------------------";
                        }
                    } else {
                        if(mSharePref.getBoolean("receiptset_header_support2", true) == false)
                            strPValues1 ="";
                        else{
                            if (mBizMode == 0) {
                                printText = createTextContext("공급자", 1, true, false, 1, 0);
                            } else {
                                printText = createTextContext("공급받는자", 1, true, false, 1, 0);
                            }

                            json.put("Contents.printText("+printTextCount+")", printText);

                            printTextCount++;
                            strPValues1 = "--------------------------------";
                        }
                    }

                    // A null mobile becomes "" so the " M:" field pads an empty value.
                    String strCustMobile = (mTblCust.mobile==null) ? "" : mTblCust.mobile;
                    // The pattern is a regular expression: four source backslashes match one
                    // literal backslash, which becomes the fullwidth ￦ character.
                    String strCustCompName = mTblCust.compname.replaceAll("\\\\", "￦");

                    String val1 = myapp.ChangeCharBixolon(mDeviceKind, strCustCompName);
                    if (mBizMode == 0) {
                        if(mSharePref.getBoolean("receiptset_header_support", true))
                            strPValues1 += PrintUtil.KorLeft(val1, 32) + "\n";
                        else {
                            if (mBizMode == 0)
                                strPValues1 += "공급자:" + PrintUtil.KorLeft(val1, 25) + "\n";
                            else
                                strPValues1 += "공급받는자:" + PrintUtil.KorLeft(val1, 21) + "\n";
                        }
                    } else {
                        if(mSharePref.getBoolean("receiptset_header_support2", true))
                            strPValues1 += PrintUtil.KorLeft(val1, 32) + "\n";
                        else {
                            if (mBizMode == 0)
                                strPValues1 += "공급자:" + PrintUtil.KorLeft(val1, 25) + "\n";
                            else
                                strPValues1 += "공급받는자:" + PrintUtil.KorLeft(val1, 21) + "\n";
                        }
                    }

                    printText = createTextContext(strPValues1, 0,  true, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;


                    strPValues1 = "";
                    // Each pair of fields is 15 + 17 = 32 columns, one printed line. The mobile
                    // field uses the same phone flag as " T:".
                    if(mBizMode == 0) {
                        if(mSharePref.getBoolean("print_ceoName_sup", true))
                            strPValues1 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
                        if(mSharePref.getBoolean("print_telphone_sup", true))
                            strPValues1 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
                        if(mSharePref.getBoolean("print_business_number_sup", true))
                            strPValues1 += PrintUtil.KorRPad(mTblCust.compsn, 15);
                        if(mSharePref.getBoolean("print_telphone_sup", true))
                            strPValues1 += PrintUtil.KorLPad(" M:" + strCustMobile, 17);
                    } else {
                        if(mSharePref.getBoolean("print_ceoName_Cust", true))
                            strPValues1 += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);
                        if(mSharePref.getBoolean("print_telphone_Cust", true))
                            strPValues1 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
                        if(mSharePref.getBoolean("print_business_number_Cust", true))
                            strPValues1 += PrintUtil.KorRPad(mTblCust.compsn, 15);
                        if(mSharePref.getBoolean("print_telphone_Cust", true))
                            strPValues1 += PrintUtil.KorLPad(" M:" + strCustMobile, 17);
                    }

                    if(!TextUtils.isEmpty(strPValues1)) {
                        printText = createTextContext(strPValues1, 0, false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }
                    String[] strPValues2 = new String[10];


                    try {

                        int nLineCnt;

                        nLineCnt = (int)Math.ceil(mTblCust.getFullAddr().length()/16) + 1;
                        strPValues2 = new String[nLineCnt];

                        for(int i=0;i<nLineCnt;i++) strPValues2[i] = "";

                        int nLineNo = 0;

                        for(int i=0;i<mTblCust.getFullAddr().length();i++) {
                            String strTmp = mTblCust.getFullAddr().substring(i,i+1);

                            // Same split as the office address: a new slot whenever CheckKorean
                            // rejects the next character.
                            if(!TextUtils.isEmpty(strPValues2[nLineNo]) && !myapp.CheckKorean(strPValues2[nLineNo], strTmp)) {
                                nLineNo++;
                            }

                            strPValues2[nLineNo] += strTmp;
                        }
                    } catch (Exception e) {
                        String val2 = PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
                        if (!TextUtils.isEmpty(val2)) {
                            val2 += "\n";
                        }

                        printText = createTextContext(val2, 0, false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }

                    if(mBizMode == 0) {
                        if(mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                            for(int i=0;i<strPValues2.length;i++) {
                                if(TextUtils.isEmpty(strPValues2[i])) continue;

                                String val2 = PrintUtil.KorLeft(strPValues2[i], 32);


                                printText = createTextContext(val2, 0, false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                        }
                    }else{
                        if(mSharePref.getBoolean("print_telphone_Cust", true)) {
                            for(int i=0;i<strPValues2.length;i++) {
                                if(TextUtils.isEmpty(strPValues2[i])) continue;

                                String val2 = PrintUtil.KorLeft(strPValues2[i], 32);


                                printText = createTextContext(val2, 0, false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                        }
                    }


                    printText = createTextContext("--------------------------------", 0, false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;
                }
                String strPData;


                if (!isEmptyList && mSharePref.getBoolean("receiptset_header", true)) {
                    strPData = "";
                    for (int i = 0; i < mPrintHeader.length; i++) {
                        if (TextUtils.isEmpty(mPrintHeader[i])) continue;

                        // In mode 0 without the permission, price-related header words are
                        // blanked. The change is written back into mPrintHeader, so it persists
                        // for later receipts from this activity.
                        if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
                            if(mPrintHeader[i].contains("단가"))
                                mPrintHeader[i] = mPrintHeader[i].replaceAll("단가", "  ");
                            if(mPrintHeader[i].contains("할인"))
                                mPrintHeader[i] = mPrintHeader[i].replaceAll("할인", "  ");
                            if(mPrintHeader[i].contains("금액"))
                                mPrintHeader[i] = mPrintHeader[i].replaceAll("금액", "  ");
                        }

                        // Each header row is padded to a full 32-column line. Rows are
                        // concatenated without newlines.
                        strPData += PrintUtil.KorRPad(mPrintHeader[i], 32);
                    }


                    if (mSharePref.getBoolean("receiptset_code2", false)) {
                        strPData += PrintUtil.KorRPad("관리코드", 32);
                    }

                    strPData += "--------------------------------";


                } else {
                    strPData = "";
                }

                // Added even when strPData is empty, so an empty text entry is emitted when the
                // header is off.
                printText = createTextContext(strPData, 0, true, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;

                strPData = "";

                double dsum = 0.0;
                int nSNo = 0;

                double dSellTot  = 0;
                double dReturnTot = 0;
                int nPlusCnt = 0;
                int nMinusCnt = 0;
                int nReturnQntCnt = 0;

                int nPosCnt = 0;

                // nPosCnt becomes 1 only when returns are printed separately and at least one item
                // has slip_type 10 or a negative quantity. nReturnQntCnt counts those items.
                if(isSeparateMinus) {
                    for (int k = 0; k < mArrList.size(); k++) {
                        if ((mArrList.get(k).slip_type == 10) || mArrList.get(k).qnt < 0) {
                            nReturnQntCnt++;
                            nPosCnt=1;
                        }
                    }
                }


                ArrayList<SaleEditMainItem> listTaxData = new ArrayList<>();
                ArrayList<SaleEditMainItem> MomsList = new ArrayList<>();

                // tax_type 1 goes to the first group. Every other tax_type, including 0 and 2,
                // goes to the second group.
                for(int i=0;i<mArrList.size();i++){
                    if(mArrList.get(i).tax_type==1){
                        listTaxData.add(mArrList.get(i));
                    }else{
                        MomsList.add(mArrList.get(i));
                    }
                }


                // Runs once when nPosCnt is 0. When it is 1, the loop runs twice: pass 0 prints
                // sale lines and pass 1 prints return lines under their own heading.
                for(int j=0;j<=nPosCnt;j++){

                    String strForpack = "";

                    // Tax grouping applies only to pass 0. The return pass always walks mArrList
                    // in its own order.
                    if(mIsPrintSortTax && j==0){

                        ArrayList<SaleEditMainItem> MomsList1 = new ArrayList<>();
                        for(int i =0;i<2;i++){
                            double dtotal1 = 0;
                            // Sequence numbers restart at 1 for each tax group.
                            nSNo = 0;
                            if(i==0) {

                                if (mSharePref.getBoolean("receiptset_sort_pname", false)){

                                    MomsList1 = sortMainList_Tax(myComparator_pname, false, listTaxData);

                                }else{

                                    MomsList1 = listTaxData;

                                }

                                printText = createTextContext("과세상품", 1,  false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;

                                printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                            else{

                                if (mSharePref.getBoolean("receiptset_sort_pname", false)){

                                    MomsList1 = sortMainList_Tax(myComparator_pname, false, MomsList);

                                }else{

                                    MomsList1 = MomsList;

                                }

                                strPData = "--------------------------------";
                                printText = createTextContext(strPData, 0,  false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                                strPData = "면세상품";
                                printText = createTextContext(strPData, 1,  false,  false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                                strPData = "--------------------------------";
                                printText = createTextContext(strPData, 0,  false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;
                            }
                            for (int k = 0; k < MomsList1.size(); k++) {
                                // In two-pass mode, pass 0 skips return items (slip_type 10 or
                                // negative qnt) and pass 1 skips items with positive qnt.
                                if (nPosCnt == 1 && ((j==0)?((MomsList1.get(k).slip_type==10)||MomsList1.get(k).qnt<0):((j==1)&&MomsList1.get(k).qnt>0)))	continue;

                                if (isSeparateMinus) {
                                    if(MomsList1.get(k).qnt<0){
                                        nMinusCnt++;
                                    }else{
                                        nPlusCnt++;
                                    }
                                }

                                nSNo++;

                                dAllPot[0] += MomsList1.get(k).amt;
                                dAllPot[1] += MomsList1.get(k).tax;
                                dAllPot[2] += MomsList1.get(k).total;
                                dAllPot[3] += MomsList1.get(k).dc;
                                dAllPot[4] += MomsList1.get(k).qnt;
                                poRqnt += MomsList1.get(k).boxqnt;
                                poPqnt += MomsList1.get(k).piceqnt;
                                // dtotal1 only collects tax_type 1 items and is reset for each tax
                                // group.
                                if(MomsList1.get(k).tax_type == 0){
                                    dAllPot[5] += MomsList1.get(k).total;
                                }else if(MomsList1.get(k).tax_type == 2){
                                    dAllPot[6] += MomsList1.get(k).total;
                                }else if(MomsList1.get(k).tax_type == 1){
                                    dtotal1 += MomsList1.get(k).total;
                                }

                                dsum += MomsList1.get(k).total;

                                for (int i1 = 0; i1 <mPrintFields.length ; i1++) {

                                    // Each field row can be switched off by
                                    // "receiptset_line<N>_use", where N counts rows from 1.
                                    if (!mSharePref.getBoolean("receiptset_line" + (i1 + 1) + "_use", true)) continue;

                                    for (int j1 = 0; j1 < mPrintFields[i1].length; j1++) {
                                        if (mPrintFields[i1][j1] != null && !mPrintFields[i1][j1].equals("none")) {
                                            if (j1 > 0) strForpack += " ";

                                            if(mPrintFields[i1][j1].equals("seq")) {
                                                // Zero-pads the sequence number to the field width.
                                                // For example, width 3 and nSNo 7 give "007".
                                                strForpack += String.format("%0" + String.valueOf(mPrintFieldSizes[i1][j1]) + "d", nSNo);
                                            }else if(mPrintFields[i1][j1].equals("pnamepnorm")) {

                                                if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                    if (MomsList1.get(k).tax_type == 0) {
                                                        // The marker is written into the shared item's
                                                        // prodName only for formatting. It is stripped again
                                                        // right after, so the prefix never accumulates when
                                                        // both "pname" and "pnamepnorm" fields appear on one
                                                        // line.
                                                        MomsList1.get(k).prodName = "*" + MomsList1.get(k).prodName;
                                                    } else if (MomsList1.get(k).tax_type == 2) {
                                                        MomsList1.get(k).prodName = "@" + MomsList1.get(k).prodName;
                                                    }

                                                }
                                                strForpack += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(MomsList1.get(k).prodName, MomsList1.get(k).prodNorm)), mPrintFieldSizes[i1][j1]);

                                                if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                    if (MomsList1.get(k).tax_type == 0) {
                                                        // substring(1) removes exactly the one-character
                                                        // marker added above. Both steps must test the same
                                                        // tax_type values.
                                                        MomsList1.get(k).prodName = MomsList1.get(k).prodName.substring(1);
                                                    } else if (MomsList1.get(k).tax_type == 2) {
                                                        MomsList1.get(k).prodName = MomsList1.get(k).prodName.substring(1);
                                                    }

                                                }

                                            } else if(mPrintFields[i1][j1].equals("price")) {
                                                // Without the permission, the price is replaced by
                                                // spaces of the full field width so later columns
                                                // keep their position.
                                                if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))
                                                    for(int i2=0;i2<mPrintFieldSizes[i1][j1];i2++) strForpack += " ";
                                                else
                                                    strForpack += PrintUtil.NumPad(MomsList1.get(k).price, mPrintFieldSizes[i1][j1], myapp.getPriDecNum());

                                            } else if(mPrintFields[i1][j1].equals("pce_bcode1")) {
                                                strForpack += PrintUtil.KorRPad(MomsList1.get(k).barCode, mPrintFieldSizes[i1][j1]);

                                            } else if(mPrintFields[i1][j1].equals("qnt")) {
                                                strForpack += PrintUtil.NumPad(MomsList1.get(k).qnt, mPrintFieldSizes[i1][j1], myapp.getQntDecNum());

                                            } else if(mPrintFields[i1][j1].equals("total")) {
                                                // The total field is blanked the same way as the
                                                // price field.
                                                if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))
                                                    for(int i2=0;i2<mPrintFieldSizes[i1][j1];i2++) strForpack += " ";
                                                else
                                                    strForpack += PrintUtil.NumPad(MomsList1.get(k).total, mPrintFieldSizes[i1][j1], myapp.getWonDecNum());

                                            } else if(mPrintFields[i1][j1].equals("box")) {
                                                strForpack += PrintUtil.NumPad(MomsList1.get(k).boxqnt, mPrintFieldSizes[i1][j1], 0);

                                            } else if(mPrintFields[i1][j1].equals("dc")) {
                                                strForpack += PrintUtil.NumPad(MomsList1.get(k).dc, mPrintFieldSizes[i1][j1], 0);

                                            } else if(mPrintFields[i1][j1].equals("prnbigo")) {
                                                strForpack += PrintUtil.KorRPad(MomsList1.get(k).bigo,mPrintFieldSizes[i1][j1]);

                                            } else if(mPrintFields[i1][j1].equals("pname")) {
                                                if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                    if (MomsList1.get(k).tax_type == 0) {
                                                        MomsList1.get(k).prodName = "*" + MomsList1.get(k).prodName;
                                                    } else if (MomsList1.get(k).tax_type == 2) {
                                                        MomsList1.get(k).prodName = "@" + MomsList1.get(k).prodName;
                                                    }

                                                }
                                                strForpack += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, MomsList1.get(k).prodName), mPrintFieldSizes[i1][j1]);

                                                if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                    if (MomsList1.get(k).tax_type == 0) {
                                                        MomsList1.get(k).prodName = MomsList1.get(k).prodName.substring(1);
                                                    } else if (MomsList1.get(k).tax_type == 2) {
                                                        MomsList1.get(k).prodName = MomsList1.get(k).prodName.substring(1);
                                                    }

                                                }

                                            } else if(mPrintFields[i1][j1].equals("pnorm")) {
                                                strForpack += PrintUtil.KorRPad(MomsList1.get(k).prodNorm,mPrintFieldSizes[i1][j1]);

                                            } else if(mPrintFields[i1][j1].equals("boxpieceqnt")) {
                                                strForpack += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(MomsList1.get(k).boxqnt, MomsList1.get(k).piceqnt, MomsList1.get(k).qnt), mPrintFieldSizes[i1][j1]);
                                            }

                                        }
                                    }
                                    // Each field row is emitted as its own text entry. strForpack
                                    // is cleared so the next row starts empty.
                                    if (strForpack.length() > 0) {
                                        printText = createTextContext(strForpack, 0,  false,  false, 1, 0);
                                        json.put("Contents.printText("+printTextCount+")", printText);
                                        printTextCount++;
                                        strForpack = "";
                                    }
                                }

                                if (mSharePref.getBoolean("receiptset_code2", false)) {
                                    if (MomsList1.get(k).code2 != null && !MomsList1.get(k).code2.equals("")) {
                                        strForpack += MomsList1.get(k).code2;
                                        printText = createTextContext(strForpack, 0,  false,  false, 1, 0);
                                        json.put("Contents.printText("+printTextCount+")", printText);
                                        printTextCount++;
                                        strForpack = "";
                                    }
                                }

                                if(!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode", true)) {
                                    if (!TextUtils.isEmpty(MomsList1.get(k).barCode)) {

                                        JSONObject barcode = createBarcodeContext(MomsList1.get(k).barCode, "Code128", "2", "30", "none", 0);

                                        // Barcode entries use the same counter as text entries.
                                        // This keeps their index in sequence with the surrounding
                                        // text lines.
                                        json.put("Contents.printBarcode("+printTextCount+")", barcode);
                                        printTextCount++;

                                    }
                                }

                                // A separator follows each item by default. On the last index it
                                // appears only when a return pass exists and not all returns have
                                // been counted yet.
                                if(mSharePref.getBoolean("receiptset_separate_line", false)) {
                                    boolean isSepLine = true;
                                    if (k==mArrList.size()-1) {

                                        isSepLine = (nPosCnt == 1 && nReturnQntCnt != nMinusCnt) ? true : false;
                                    }

                                    // In pass 0, once nPlusCnt reaches the number of non-return
                                    // items, no separator is drawn. For example, with 5 items and
                                    // 2 returns, none is drawn after the third sale line.
                                    if(j == 0 && ((mArrList.size() - nReturnQntCnt) == nPlusCnt)) isSepLine = false;

                                    if(isSepLine) strForpack += "--------------------------------";
                                }

                                if(strForpack.length() > 0) {
                                    printText = createTextContext(strForpack, 0,  false,  false, 1, 0);
                                    json.put("Contents.printText("+printTextCount+")", printText);
                                    printTextCount++;
                                    strForpack = "";
                                }

                            }
                            // The first group's footer shows dtotal1. The second shows dAllPot[5],
                            // which holds only tax_type 0 totals accumulated so far.
                            strPData = i==0?"과세합계: "+ PrintUtil.NumPad(dtotal1, 22, myapp.getWonDecNum()):"면세합계: "+ PrintUtil.NumPad(dAllPot[5], 22, myapp.getWonDecNum());
                            printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                            printText = createTextContext(strPData, 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }

                    }else{
                        for (int k = 0; k < mArrList.size(); k++) {

                            // Same pass filter as the tax-grouped branch: in two-pass mode, pass 0
                            // drops returns and pass 1 drops positive quantities.
                            if (nPosCnt == 1 && ((j==0)?((mArrList.get(k).slip_type==10)||mArrList.get(k).qnt<0):((j==1)&&mArrList.get(k).qnt>0)))	continue;

                            if (isSeparateMinus) {
                                if(mArrList.get(k).qnt<0){
                                    nMinusCnt++;
                                }else{
                                    nPlusCnt++;
                                }
                            }


                            nSNo++;

                            dAllPot[0] += mArrList.get(k).amt;
                            dAllPot[1] += mArrList.get(k).tax;
                            dAllPot[2] += mArrList.get(k).total;
                            dAllPot[3] += mArrList.get(k).dc;
                            dAllPot[4] += mArrList.get(k).qnt;
                            poRqnt += mArrList.get(k).boxqnt;
                            poPqnt += mArrList.get(k).piceqnt;
                            if(mArrList.get(k).tax_type == 0){
                                dAllPot[5] += mArrList.get(k).total;
                            }else if(mArrList.get(k).tax_type == 2){
                                dAllPot[6] += mArrList.get(k).total;
                            }

                            dsum += mArrList.get(k).total;

                            for (int i1 = 0; i1 <mPrintFields.length ; i1++) {

                                if (!mSharePref.getBoolean("receiptset_line" + (i1 + 1) + "_use", true)) continue;

                                for (int j1 = 0; j1 < mPrintFields[i1].length; j1++) {
                                    if (mPrintFields[i1][j1] != null && !mPrintFields[i1][j1].equals("none")) {
                                        if (j1 > 0) strForpack += " ";

                                        if(mPrintFields[i1][j1].equals("seq")) {
                                            strForpack += String.format("%0" + String.valueOf(mPrintFieldSizes[i1][j1]) + "d", nSNo);
                                        }else if(mPrintFields[i1][j1].equals("pnamepnorm")) {

                                            if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                if (mArrList.get(k).tax_type == 0) {
                                                    // Temporary marker on the shared item, removed after
                                                    // formatting below. Keep the add and strip
                                                    // conditions identical.
                                                    mArrList.get(k).prodName = "*" + mArrList.get(k).prodName;
                                                } else if (mArrList.get(k).tax_type == 2) {
                                                    mArrList.get(k).prodName = "@" + mArrList.get(k).prodName;
                                                }

                                            }
                                            strForpack += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(mArrList.get(k).prodName, mArrList.get(k).prodNorm)), mPrintFieldSizes[i1][j1]);

                                            if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                if (mArrList.get(k).tax_type == 0) {
                                                    mArrList.get(k).prodName = mArrList.get(k).prodName.substring(1);
                                                } else if (mArrList.get(k).tax_type == 2) {
                                                    mArrList.get(k).prodName = mArrList.get(k).prodName.substring(1);
                                                }

                                            }


                                        } else if(mPrintFields[i1][j1].equals("price")) {
                                            if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))
                                                for(int i2=0;i2<mPrintFieldSizes[i1][j1];i2++) strForpack += " ";
                                            else
                                                strForpack += PrintUtil.NumPad(mArrList.get(k).price, mPrintFieldSizes[i1][j1], myapp.getPriDecNum());

                                        } else if(mPrintFields[i1][j1].equals("pce_bcode1")) {
                                            strForpack += PrintUtil.KorRPad(mArrList.get(k).barCode, mPrintFieldSizes[i1][j1]);

                                        } else if(mPrintFields[i1][j1].equals("qnt")) {
                                            strForpack += PrintUtil.NumPad(mArrList.get(k).qnt, mPrintFieldSizes[i1][j1], myapp.getQntDecNum());

                                        } else if(mPrintFields[i1][j1].equals("total")) {
                                            if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))
                                                for(int i2=0;i2<mPrintFieldSizes[i1][j1];i2++) strForpack += " ";
                                            else
                                                strForpack += PrintUtil.NumPad(mArrList.get(k).total, mPrintFieldSizes[i1][j1], myapp.getWonDecNum());

                                        } else if(mPrintFields[i1][j1].equals("box")) {
                                            strForpack += PrintUtil.NumPad(mArrList.get(k).boxqnt, mPrintFieldSizes[i1][j1], 0);

                                        } else if(mPrintFields[i1][j1].equals("dc")) {
                                            strForpack += PrintUtil.NumPad(mArrList.get(k).dc, mPrintFieldSizes[i1][j1], 0);

                                        } else if(mPrintFields[i1][j1].equals("prnbigo")) {
                                            strForpack += PrintUtil.KorRPad(mArrList.get(k).bigo,mPrintFieldSizes[i1][j1]);

                                        } else if(mPrintFields[i1][j1].equals("pname")) {

                                            if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                if (mArrList.get(k).tax_type == 0) {
                                                    mArrList.get(k).prodName = "*" + mArrList.get(k).prodName;
                                                } else if (mArrList.get(k).tax_type == 2) {
                                                    mArrList.get(k).prodName = "@" + mArrList.get(k).prodName;
                                                }

                                            }

                                            strForpack += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mArrList.get(k).prodName), mPrintFieldSizes[i1][j1]);

                                            if(mSharePref.getBoolean("receiptset_separate_taxation",false)) {

                                                if (mArrList.get(k).tax_type == 0) {
                                                    // Strips the one-character marker added above for
                                                    // tax_type 0 and 2 only.
                                                    mArrList.get(k).prodName = mArrList.get(k).prodName.substring(1);
                                                } else if (mArrList.get(k).tax_type == 2) {
                                                    mArrList.get(k).prodName = mArrList.get(k).prodName.substring(1);
                                                }

                                            }

                                        } else if(mPrintFields[i1][j1].equals("pnorm")) {
                                            strForpack += PrintUtil.KorRPad(mArrList.get(k).prodNorm,mPrintFieldSizes[i1][j1]);

                                        } else if(mPrintFields[i1][j1].equals("boxpieceqnt")) {
                                            strForpack += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(mArrList.get(k).boxqnt, mArrList.get(k).piceqnt, mArrList.get(k).qnt), mPrintFieldSizes[i1][j1]);
                                        }

                                    }
                                }
                                if (strForpack.length() > 0) {
                                    printText = createTextContext(strForpack, 0,  false, false, 1, 0);

                                    json.put("Contents.printText("+printTextCount+")", printText);
                                    printTextCount++;


                                    strForpack = "";
                                }
                            }

                            if (mSharePref.getBoolean("receiptset_code2", false)) {
                                if (mArrList.get(k).code2 != null && !mArrList.get(k).code2.equals("")) {
                                    strForpack += mArrList.get(k).code2;
                                    printText = createTextContext(strForpack, 0,  false, false, 1, 0);
                                    json.put("Contents.printText("+printTextCount+")", printText);
                                    printTextCount++;
                                    strForpack = "";
                                }
                            }

                            if(!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode", true)) {
                                if (!TextUtils.isEmpty(mArrList.get(k).barCode)) {

                                    JSONObject barcode = createBarcodeContext(mArrList.get(k).barCode, "Code128", "2", "30", "none", 0);

                                    json.put("Contents.printBarcode("+printTextCount+")", barcode);
                                    printTextCount++;


                                }
                            }

                            if(mSharePref.getBoolean("receiptset_separate_line", false)) {
                                boolean isSepLine = true;
                                if (k==mArrList.size()-1) {

                                    isSepLine = (nPosCnt == 1 && nReturnQntCnt != nMinusCnt) ? true : false;
                                }

                                if(j == 0 && ((mArrList.size() - nReturnQntCnt) == nPlusCnt)) isSepLine = false;

                                if(isSepLine) strForpack += "--------------------------------";
                            }

                            if(strForpack.length() > 0) {

                                printText = createTextContext(strForpack, 0,  false, false, 1, 0);
                                json.put("Contents.printText("+printTextCount+")", printText);
                                printTextCount++;


                                strForpack = "";
                            }
                        }
                    }

                    // After pass 0, dsum holds the sale total. With a single pass it holds the
                    // whole receipt total.
                    if(j==0) {
                        dSellTot = dsum;
                    }

                    if(nPosCnt == 1) {

                        // The subtotal is printed only in two-pass mode and only when the pass sum
                        // is nonzero.
                        if(dsum !=0){

                            printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;

                            strPData = "소    계: " + PrintUtil.NumPad(dsum, 22, myapp.getWonDecNum())+"\n";

                            printText = createTextContext(strPData, 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                            strForpack = "";
                        }

                        // The return total is the sum from pass 1 only.
                        if(j == 1) dReturnTot = dsum;

                        // The return heading is printed after the sale pass, directly before the
                        // return lines.
                        if(j == 0) {
                            printText = createTextContext("--------------------------------", 1,  false, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                            printText = createTextContext("반품내역\n", 1,  true, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                            strForpack = "";
                        }
                        dsum = 0.0;
                        // The sequence number and subtotal restart for the return pass.
                        nSNo = 0;
                    }
                }

                strPData = "--------------------------------";

                if(isSeparateMinus) {
                    // With "receiptset_sales_return" off the breakdown is always printed. With it
                    // on, it is printed only when returns exist.
                    if(!mSharePref.getBoolean("receiptset_sales_return", false)){
                        printLine();
                        strPData += "총매출액: " + PrintUtil.NumPad(dSellTot, 22, 0)+"\n";
                        strPData += "반 품 액: " + PrintUtil.NumPad(dReturnTot, 22, 0)+"\n";
                        // dAllPot[2] sums both passes, so it equals dSellTot + dReturnTot. If
                        // return totals are negative, 30000 sold and -5000 returned give 25000.
                        strPData += "순매출액: " + PrintUtil.NumPad(dAllPot[2], 22, 0);
                        strPData += "--------------------------------";
                    }else if(nReturnQntCnt > 0){
                        printLine();
                        strPData += "총매출액: " + PrintUtil.NumPad(dSellTot, 22, 0)+"\n";
                        strPData += "반 품 액: " + PrintUtil.NumPad(dReturnTot, 22, 0)+"\n";
                        strPData += "순매출액: " + PrintUtil.NumPad(dAllPot[2], 22, 0);
                        strPData += "--------------------------------";
                    }
                }

                if (mSharePref.getBoolean("receiptset_qnt", false)) {

                    if(myapp.getManageMentBox()) {
                        String strQnt = myapp.getQntFormat(poRqnt) + "/" + myapp.getQntFormat(poPqnt) + "/(" + myapp.getQntFormat(dAllPot[4]) + ")";

                        strPData += PrintUtil.KorLeft("총 수 량: " + strQnt, 32)+"\n";
                        strPData += "--------------------------------";
                    }else{
                        strPData += "총 수 량: " + PrintUtil.NumPad(dAllPot[4], 22, 0)+"\n";
                        strPData += "--------------------------------";
                    }

                }

                // The empty branch covers mode 0 without the "(GV)BuyPriceShow" permission. In
                // that case strPData is never emitted, so the sales/return totals and quantity
                // lines built above are not printed either.
                if(mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
                } else {
                    if(mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                        if(dAllPot[5] != 0) strPData += "(*)면세물품: " + PrintUtil.NumPad(dAllPot[5], 19, myapp.getWonDecNum())+"\n";
                        if(dAllPot[6] != 0) strPData += "(@)영세물품: " + PrintUtil.NumPad(dAllPot[6], 19, myapp.getWonDecNum())+"\n";
                        if(mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                            // Taxed amount is amt minus the tax-free and zero-rated totals held in
                            // [5] and [6].
                            strPData += "   과세물품: " + PrintUtil.NumPad(dAllPot[0] - dAllPot[5] - dAllPot[6], 19, myapp.getWonDecNum())+"\n";
                            strPData += "   부 가 세: " + PrintUtil.NumPad(dAllPot[1], 19, myapp.getWonDecNum());
                        }
                        if(dAllPot[3] == 0);
                        else{
                            if(mSharePref.getBoolean("receiptset_dc", false)) strPData += "\n   할인금액: " + PrintUtil.NumPad(dAllPot[3], 19, myapp.getWonDecNum());
                        }
                    } else {
                        if(mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                            strPData += "공급가액: " + PrintUtil.NumPad(dAllPot[0], 22, myapp.getWonDecNum())+"\n";
                            strPData += "부 가 세: " + PrintUtil.NumPad(dAllPot[1], 22, myapp.getWonDecNum());
                        }
                        if(dAllPot[3] == 0);
                        else {
                            if(mSharePref.getBoolean("receiptset_dc", false)) strPData += "\n할인금액: " + PrintUtil.NumPad(dAllPot[3], 22, myapp.getWonDecNum());
                        }
                    }

                    // With "receiptset_print_font_size1" on, the grand total is not added here. It
                    // is printed below as a separate entry in the larger style.
                    if(!mSharePref.getBoolean("receiptset_print_font_size1", true))
                        strPData += "\n합    계: " + PrintUtil.NumPad(dAllPot[2], 22, myapp.getWonDecNum());

                    printText = createTextContext(strPData, 0,  false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;
                }

                // The empty statement skips when the flag is off. When it is on, the total line
                // uses style 2 and a narrower pad width of 11.
                if(mSharePref.getBoolean("receiptset_print_font_size1", true) == false);
                else{
                    printText = createTextContext("합계:" + PrintUtil.NumPad(dAllPot[2], 11, 0), 0,  false, false, 2, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;
                }

                printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;

                String strForpack1 = "";

                // Mode 1 uses the deposit labels and other modes the withdrawal labels. Only
                // positive component amounts are listed.
                if (useRecvList) {
                    if(mBizMode == 1) {
                        strForpack1 = "";
                        if(recvDc > 0) strForpack1 += "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                        strForpack1 +="입금총액: " + PrintUtil.NumPad(recvTot, 22, 0);
                        if(recvCash > 0) strForpack1 += " 현금입금: " + PrintUtil.NumPad(recvCash, 21, 0);
                        if(recvCard > 0) strForpack1 += " 카드입금: " + PrintUtil.NumPad(recvCard, 21, 0);
                        if(recvBankBook > 0) strForpack1 += " 통장입금: " + PrintUtil.NumPad(recvBankBook, 21, 0);
                        if(recvEtc > 0) strForpack1 += " 기타입금: " + PrintUtil.NumPad(recvEtc, 21, 0);

                    } else {
                        strForpack1 = "";
                        if(recvDc > 0) strForpack1 += "출금할인: " + PrintUtil.NumPad(recvDc, 22, 0);
                        strForpack1 += "출금총액: " + PrintUtil.NumPad(recvTot, 22, 0);
                        if(recvCash > 0) strForpack1 += " 현금출금: " + PrintUtil.NumPad(recvCash, 21, 0);
                        if(recvCard > 0) strForpack1 += " 카드출금: " + PrintUtil.NumPad(recvCard, 21, 0);
                        if(recvBankBook > 0) strForpack1 += " 통장출금: " + PrintUtil.NumPad(recvBankBook, 21, 0);
                        if(recvEtc > 0) strForpack1 += " 기타출금: " + PrintUtil.NumPad(recvEtc, 21, 0);
                    }
                }

                // Emitted even when useRecvList is false, producing an empty entry.
                printText = createTextContext(strForpack1, 0,  false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;

                strForpack1 = "";

                if (useBaln) {
                    // The earlier balance is derived as current balance plus payments plus payment
                    // discount minus this receipt's total. For example, 100000 + 30000 + 0 - 50000
                    // = 80000.
                    double balance =  curBalnAmt+recvTot + recvDc - dAllPot[2];
                    if(mBizMode == 1) {
                        if(mSharePref.getBoolean("receiptset_print_font_size2", false))
                        {
                            printText = createTextContext("전미수: " +PrintUtil.NumPad(balance, 24, myapp.getWonDecNum()), 0,  false, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                         else
                        {
                            printText = createTextContext("전미수: " +PrintUtil.NumPad(balance, 24, myapp.getWonDecNum()), 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }


                        if(mSharePref.getBoolean("receiptset_print_font_size3", false))
                        {
                            printText = createTextContext("현미수: " +PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0,  false, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                        else
                        {
                            printText = createTextContext("현미수: " +PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                    } else {
                        if(mSharePref.getBoolean("receiptset_print_font_size2", false))
                        {
                            printText = createTextContext("전미불: " +PrintUtil.NumPad(balance, 24, myapp.getWonDecNum()), 0,  false, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                        else
                        {
                            printText = createTextContext("전미불: " +PrintUtil.NumPad(balance, 24, myapp.getWonDecNum()), 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                        if(mSharePref.getBoolean("receiptset_print_font_size3", false))
                        {
                            printText = createTextContext("현미불: " +PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0,  false, false, 2, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                        else
                        {
                            printText = createTextContext("현미불: " +PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()), 0,  false, false, 1, 0);
                            json.put("Contents.printText("+printTextCount+")", printText);
                            printTextCount++;
                        }
                    }

                }

                printText = createTextContext("", 0,  false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;



                printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);
                printTextCount++;

                if(mPrintMemoLastIndex>=0) {

                    strForpack1 = "";
                    for(int i=0;i<=mPrintMemoLastIndex;i++) {
                        if(TextUtils.isEmpty(mPrintMemos[i])) strForpack1 += "\n";
                        else strForpack1 += mPrintMemos[i] + "\n";
                    }

                    if (mSharePref.getBoolean("memo_print_font_size4", false))
                    {
                        printText = createTextContext(strForpack1, 0,  false, false, 2, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }
                    else
                    {
                        printText = createTextContext(strForpack1, 0,  false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }

                    printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;

                }


                if (mSharePref.getBoolean("is_use_card_device", false)) {
                    // Only index 0 is tested. Entries 1 to 4 are printed, with 1 in the larger
                    // style.
                    if (mBixolonCardResult[0] != null) {
                        printText = createTextContext(mBixolonCardResult[1], 1,  false, false, 2, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                        printText = createTextContext(mBixolonCardResult[2], 0,  false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                        printText = createTextContext(mBixolonCardResult[3], 0,  false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                        printText = createTextContext(mBixolonCardResult[4], 0,  false, false, 1, 0);
                        json.put("Contents.printText("+printTextCount+")", printText);
                        printTextCount++;
                    }
                }

                // The electronic-sign notice takes precedence over the manual signature line.
                if (myapp.getUseElectronicSign() && mSharePref.getBoolean("electronic_sign_use", false)) {
                    strPData = "\n전자서명됨  \n\n";
                    printText = createTextContext(strPData, 0,  true, false, 2, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;



                    printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;

                } else if (mSharePref.getBoolean("receiptset_sign", true)) {
                    strPData = "\n서명 :  \n\n";
                    printText = createTextContext(strPData, 0,  true, false, 2, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;



                    printText = createTextContext("--------------------------------", 0,  false, false, 1, 0);
                    json.put("Contents.printText("+printTextCount+")", printText);
                    printTextCount++;

                }

                if(!isEmptyList && mSharePref.getBoolean("receiptset_barcode", true)) {


                    // The deal number is printed as a Code128 barcode with its text below.
                    JSONObject barcode = createBarcodeContext(mDealListNo, "Code128", "2", "120", "below", 1);

                    json.put("Contents.printBarcode("+printTextCount+")", barcode);
                    printTextCount++;


                }

                // This is the last entry, so the counter is not advanced.
                printText = createTextContext("\n\n", 0,  false, false, 1, 0);
                json.put("Contents.printText("+printTextCount+")", printText);


                JSONObject doPrintTwoCopies = new JSONObject();

                // Both preferences must hold decimal integers. A NumberFormatException is not
                // caught by the JSONException handler below.
                int nCopies = Integer.parseInt(mSharePref.getString("receiptset_pages", "1"));
                doPrintTwoCopies.put("Attributes.doPrintTwoCopies", nCopies);

                int nPrintDelay = Integer.parseInt(mSharePref.getString("receiptset_print_delay2", "5"));
                doPrintTwoCopies.put("Attributes.DelayTimesForNextCopies", nPrintDelay);

                json.put("Contents.doInclude", doPrintTwoCopies);

                // Hand the receipt to the Bixolon payment app
                String uriString = "paymentApp://?" + json.toString();
                // Percent signs are escaped before '#', so the "%23" produced on the next line is
                // not escaped again. For example, "50%#" becomes "50%25%23". An unescaped '#'
                // would start a URI fragment and cut the JSON short when the receiving app parses
                // the data URI.
                uriString = uriString.replace("%", "%25");
                uriString = uriString.replace("#", "%23");
                Intent intent;

                PackageManager pm = getPackageManager();
                String strName = "com.bixolon.icpayksn";
                // The package must be installed: getLaunchIntentForPackage returns null otherwise.
                intent = pm.getLaunchIntentForPackage(strName);

                intent.setData(Uri.parse(uriString));
                // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity off the back stack once the
                // user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // The result comes back with request code 100, which the result handler must
                // match.
                startActivityForResult(intent, 100);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Fills mListItem top to bottom in print order, then passes it to PM500PrintUtill with the
         * page count. In mode 1 the own office is labelled 공급자 and the customer 공급받는자; every other
         * mode swaps the two labels. Returns true even when the final print step fails, because
         * that failure is caught below.
         */
        private boolean printPM500() {
            double tot_amt = 0, tot_tax = 0, tot_total = 0, tot_dc = 0, tot_qnt = 0;
            double tot_boxqnt = 0, tot_piceqnt = 0, tot_taxationProdTotal=0, tot_taxFreeProdTotal=0;
            double pgm_sales_total = 0, pgm_return_total = 0, pass_total = 0;

            // 타이틀
            String title = mSharePref.getString("receiptset_title", "영 수 증");

            // Rebuilt on every call. Each key is a type prefix plus the current size(), and size()
            // grows by one per put, so no key repeats. A repeated key would overwrite the earlier
            // entry and keep its old position instead of adding a line.
            mListItem = new LinkedHashMap<>();

            // This is parsed outside any try, so a non-numeric value throws out of the method. A
            // value of 0 or 1 adds no blank lines; 3 adds three.
            if(Integer.parseInt(mTopEmptySpace) > 1){
                for(int i=0; i< Integer.parseInt(mTopEmptySpace); i++)
                {
                    mListItem.put("Empty" + mListItem.size(), " ");
                }
            }

            mListItem.put("Title" + mListItem.size(), title);
            mListItem.put("Empty" + mListItem.size(), " ");

            //거래일시, 발행일시
            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                String dealdate = null;
                if (mTradeDateTime != null) {
                    dealdate = "거래일시: " + mTradeDateTime;
                    mListItem.put("DealDate" + mListItem.size(), dealdate );
                }
                String publishdate = "발행일시: " + printDateTime;
                mListItem.put("PrintDate" + mListItem.size(), publishdate );
            }

            // The section label follows the mode: 공급받는자 in mode 0, 공급자 otherwise. Each label has
            // its own on/off key.
            if(mSharePref.getBoolean("receiptset_supplierinfo", true)){
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                        mListItem.put("From" + mListItem.size(), "공급받는자");
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Line"+mListItem.size(), "--------------------------------");
                        mListItem.put("From" + mListItem.size(), "공급자");
                    }
                }
            }

            String str = "";
            // The widths here add up to the 32-dash rule line. Without a label the name gets 21+11
            // = 32. Paired fields get 16 each (21-5), so 16+16 = 32. With a label, 11+21 and 7+25
            // also make 32, if each Korean character takes two columns.
            int strSize = 21;

            if(mSharePref.getBoolean("receiptset_supplierinfo", true))
            {
                mListItem.put("Line"+mListItem.size(), "--------------------------------");
                if (mBizMode == 0) {
                    if (!mSharePref.getBoolean("receiptset_header_support2", true)) {
                        // The inline label is used only when the separate label line above was
                        // left out.
                        str = "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()), strSize) + "\n";
                    } else {
                        str =  PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()), strSize+11) + "\n";
                    }
                    if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
                        str += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), strSize+11) + "\n";
                    }
                    if (mSharePref.getBoolean("print_business_number_Cust", true)) {
                        // The business number and phone share one row as two 16-wide halves. No
                        // line break is added after them.
                        str += PrintUtil.KorRPad(myapp.getOfcSn(), strSize-5);
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        str += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), strSize-5);
                    }
                } else {
                    if (!mSharePref.getBoolean("receiptset_header_support", true)) {
                        str = "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()), strSize+4) + "\n";
                    } else {
                        str =  PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind,myapp.getOfcName()), strSize+11) + "\n";
                    }
                    if(mSharePref.getBoolean("print_ceoName_sup", true)){
                        str += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), strSize+11) + "\n";
                    }
                    if(mSharePref.getBoolean("print_business_number_sup", true)){
                        str += PrintUtil.KorRPad(myapp.getOfcSn(), strSize-5);
                    }
                    if(mSharePref.getBoolean("print_telphone_sup", true)){
                        str += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), strSize-5);
                    }
                }
                mListItem.put("Body" + mListItem.size(), str);

                // Default of ten null entries. If anything in the try throws before the
                // reassignment, the print loops below skip every entry, because isEmpty(null) is
                // true.
                String[] ofcAddr = new String[10];
                try{
                    // This division is done in int before it is widened, so Math.ceil has nothing
                    // to round. For example, a 40-character address gives 40/16 = 2, needCount 2,
                    // and arrayCount 3. An empty address gives one "" slot, so nothing is printed.
                    double needCountDiv = myapp.getOfcAddr().length() / (strSize-5);
                    int needCount = (int) Math.ceil(needCountDiv);
                    int arrayCount = needCount+1;

                    // Every slot starts as "" so that the += below does not produce the text
                    // "null".
                    ofcAddr = new String[arrayCount];
                    for(int i=0; i< arrayCount; i++){
                        ofcAddr[i] = "";
                    }

                    int temp_index = 0;

                    // The address is split one character at a time. A new slot begins whenever
                    // CheckKorean returns false for the current slot and the next character.
                    for (int i=0; i< myapp.getOfcAddr().length(); i++)
                    {
                        String temp_str = myapp.getOfcAddr().substring(i,i+1);

                        // 배열에 글자가 없으면 바로 들어감
                        if (TextUtils.isEmpty(ofcAddr[temp_index]))
                        {
                            ofcAddr[temp_index] += temp_str;
                        }
                        else
                        {
                            // 한글이냐 아니냐를 판단. 아니면 temp_index++그대로 넣음.
                            if (myapp.CheckKorean(ofcAddr[temp_index], temp_str))
                            {
                                ofcAddr[temp_index] += temp_str;
                            }
                            else
                            { // 다음 라인으로 넘긴다.
                                // If the address needs more slots than arrayCount, this index runs
                                // past the array. The catch then prints the whole address as a
                                // single 32-wide line.
                                temp_index++;
                                ofcAddr[temp_index] += temp_str;
                            }
                        }
                    }
                }catch(Exception e){
                    // Fallback output for any failure while splitting. The line break is added
                    // only when padding produced text.
                    String temp_addr_print = PrintUtil.KorLeft(myapp.getOfcAddr(), strSize + 11);
                    if (TextUtils.isEmpty(temp_addr_print) == false)
                    {
                        temp_addr_print += "\n";
                    }

                    mListItem.put("Body" + mListItem.size(), temp_addr_print);
                }

                // Address lines follow the same per-mode preference pair as the name block above.
                // Empty slots are skipped.
                if(mBizMode == 0){
                    if(mSharePref.getBoolean("print_address_Cust", true)){
                        // 주소 배열 돌면서 출력하자
                        for(int j=0; j<ofcAddr.length; j++){
                            if(!TextUtils.isEmpty(ofcAddr[j])){
                                // 주소 정렬하고 출력
                                String temp_addr_print = PrintUtil.KorLeft(ofcAddr[j], strSize+11);
                                mListItem.put("Body" + mListItem.size(), temp_addr_print);
                            }
                        }
                    }
                }else{
                    if(mSharePref.getBoolean("print_address_sup", true)){
                        // 주소 배열 돌면서 출력하자
                        for(int j=0; j<ofcAddr.length; j++){
                            if(!TextUtils.isEmpty(ofcAddr[j])){
                                // 주소 정렬하고 출력
                                String temp_addr_print = PrintUtil.KorLeft(ofcAddr[j], strSize+11);
                                mListItem.put("Body" + mListItem.size(), temp_addr_print);
                            }
                        }
                    }
                }

                // The staff name and mobile number form one row from two 16-wide halves.
                if(mBizMode == 0){
                    if(mSharePref.getBoolean("print_chargeInfo_Cust", true) ){
                        String chargeLine = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), strSize-5);
                        chargeLine += PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), strSize-5);
                        mListItem.put("Body" + mListItem.size(), chargeLine);
                    }
                }else{
                    if(mSharePref.getBoolean("print_chargeInfo_sup", true) ){
                        String chargeLine = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), strSize-5);
                        chargeLine += PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), strSize-5);
                        mListItem.put("Body" + mListItem.size(), chargeLine);
                    }
                }
            }

            // 거래처 정보
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                mListItem.put("Line"+mListItem.size(), "--------------------------------");

                // The customer section gets the opposite label to the office section: 공급받는자 in
                // mode 1, 공급자 otherwise.
                if (mBizMode == 1) {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("To" + mListItem.size(), "공급받는자");
                        mListItem.put("Line"+mListItem.size(), "--------------------------------");
                    }
                }
                else {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Sender" + mListItem.size(), "공  급  자");
                        mListItem.put("Line"+mListItem.size(), "--------------------------------");
                    }
                }

                String mobile;
                // A missing mobile number becomes "" so that the " M:" field does not print the
                // text "null".
                if(mTblCust.mobile==null) {mobile="";} else {mobile=mTblCust.mobile;}
                // The regex "\\\\" matches one backslash, which is replaced by the full-width won
                // sign. compname must not be null here; this code is outside any try.
                String compname = mTblCust.compname.replaceAll("\\\\", "￦");
                compname = myapp.ChangeCharBixolon(mDeviceKind,compname);

                // In mode 0 the inline label choice follows receiptset_header_support; otherwise
                // it follows receiptset_header_support2. This matches the keys that control the
                // section label above.
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        str = PrintUtil.KorLeft(compname, strSize+11) + "\n";
                    }
                    else {
                        if (mBizMode == 1) {
                            str = "공급받는자:" + PrintUtil.KorLeft(compname, strSize) + "\n";
                        }
                        else {
                            str = "공급자:" + PrintUtil.KorLeft(compname, strSize+4) + "\n";
                        }
                    }
                }
                else {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        str = PrintUtil.KorLeft(compname, strSize+11) + "\n";
                    }
                    else {
                        if (mBizMode == 1) {
                            str = "공급받는자:" + PrintUtil.KorLeft(compname, strSize) + "\n";
                        }
                        else {
                            str = "공급자:" + PrintUtil.KorLeft(compname, strSize + 4) + "\n";
                        }
                    }
                }

                // Four 16-wide fields make two 32-column rows. The only line break comes after the
                // mobile field, and both phone fields use the same telephone preference.
                if(mBizMode == 1){
                    if(mSharePref.getBoolean("print_ceoName_Cust", true)){
                        str += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_telphone_Cust", true)){
                        str += PrintUtil.KorLPad(" T:" + mTblCust.telno, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_business_number_Cust", true)){
                        str += PrintUtil.KorRPad(mTblCust.compsn, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_telphone_Cust", true)){
                        str += PrintUtil.KorLeft(" M:" + mobile, strSize-5) + "\n";
                    }
                }else{
                    if(mSharePref.getBoolean("print_ceoName_sup", true)){
                        str += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_telphone_sup", true)){
                        str += PrintUtil.KorLPad(" T:" + mTblCust.telno, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_business_number_sup", true)){
                        str += PrintUtil.KorRPad(mTblCust.compsn, strSize-5);
                    }
                    if(mSharePref.getBoolean("print_telphone_sup", true)){
                        str += PrintUtil.KorLeft(" M:" + mobile, strSize-5) + "\n";
                    }
                }

                mListItem.put("Body" + mListItem.size(), str);

                String[] custAddr = new String[10];
                try{
                    // Same splitting as the office address: int division, then one extra slot. A
                    // customer address of 40 characters gets 3 slots.
                    double needCountDiv = mTblCust.getFullAddr().length() / (strSize-5);
                    int needCount = (int) Math.ceil(needCountDiv);
                    int arrayCount = needCount+1;

                    custAddr = new String[arrayCount];
                    for(int i=0; i< arrayCount; i++){
                        custAddr[i] = "";
                    }

                    int temp_index = 0;

                    for (int i=0; i< mTblCust.getFullAddr().length(); i++)
                    {
                        String temp_str = mTblCust.getFullAddr().substring(i,i+1);

                        // 배열에 글자가 없으면 바로 들어감
                        if (TextUtils.isEmpty(custAddr[temp_index]))
                        {
                            custAddr[temp_index] += temp_str;
                        }
                        else
                        {
                            // 한글이냐 아니냐를 판단. 아니면 temp_index++그대로 넣음.
                            if (myapp.CheckKorean(custAddr[temp_index], temp_str))
                            {
                                custAddr[temp_index] += temp_str;
                            }
                            else
                            { // 다음 라인으로 넘긴다.
                                temp_index++;
                                custAddr[temp_index] += temp_str;
                            }
                        }
                    }
                }catch(Exception e){
                    String temp_addr_print = PrintUtil.KorLeft(mTblCust.getFullAddr(), strSize + 11);
                    if (TextUtils.isEmpty(temp_addr_print) == false)
                    {
                        temp_addr_print += "\n";
                    }

                    mListItem.put("Body" + mListItem.size(), temp_addr_print);
                }

                if(mBizMode == 1){
                    if(mSharePref.getBoolean("print_address_Cust", true)){
                        // 주소 배열 돌면서 출력하자
                        for(int j=0; j<custAddr.length; j++){
                            if(!TextUtils.isEmpty(custAddr[j])){
                                // 주소 정렬하고 출력
                                String temp_addr_print = PrintUtil.KorLeft(custAddr[j], strSize + 11);
                                mListItem.put("Body" + mListItem.size(), temp_addr_print);
                            }
                        }
                    }
                }else{
                    if(mSharePref.getBoolean("print_address_sup", true)){
                        // 주소 배열 돌면서 출력하자
                        for(int j=0; j<custAddr.length; j++){
                            if(!TextUtils.isEmpty(custAddr[j])){
                                // 주소 정렬하고 출력
                                String temp_addr_print = PrintUtil.KorLeft(custAddr[j], strSize + 11);
                                mListItem.put("Body" + mListItem.size(), temp_addr_print);
                            }
                        }
                    }
                }
            }

            // Item lines, totals and the bottom barcode are printed only when the list is not
            // empty.
            if (isEmptyList == false) {
                // 영수증, 거래명세표에서 상품내역 테이블 라인넣기
                mListItem.put("Line" + mListItem.size(), "--------------------------------");

                //품목 안내
                String barcodestr ="";

                if (mSharePref.getBoolean("receiptset_header", true)) {
                    // Blank header entries are skipped, so an unused header row leaves no empty
                    // line.
                    for(int i=0; i<mPrintHeader.length; i++){
                        if(!TextUtils.isEmpty(mPrintHeader[i]))
                        {
                            mListItem.put("GridHeader" + mListItem.size(), mPrintHeader[i]);
                        }
                    }

                    if (mSharePref.getBoolean("receiptset_code2", false))
                    {
                        mListItem.put("GridHeader" + mListItem.size(), "관리코드");
                    }

                    mListItem.put("Line" + mListItem.size(), "--------------------------------");
                }

                // Counts rows treated as returns: slip_type 10 or a negative quantity. It is
                // counted only when isSeparateMinus is on, so otherwise everything prints in one
                // pass.
                int isHaveReprice=0;
                // 반품내역 있나 점검하자
                if (isSeparateMinus) {
                    for (int k=0; k <mArrList.size(); k++) {
                        if (mArrList.get(k).slip_type == 10 || mArrList.get(k).qnt < 0) {
                            isHaveReprice++;
                        }
                    }
                }

                //품목리스트
                int seq = 0;

                // i_mod 1 adds a second pass. Pass 0 skips return rows; pass 1 prints only them.
                int i_mod = 0;
                if(isHaveReprice != 0){
                    i_mod = 1;
                }

                for (int i=0; i<=i_mod; i++)
                {
                    for (int j=0; j < mArrList.size(); j++)
                    {
                        if(isHaveReprice != 0)
                        {
                            if(i==0){
                                if(mArrList.get(j).slip_type == 10 || mArrList.get(j).qnt < 0) continue;
                            }else if(i==1){
                                if(!(mArrList.get(j).slip_type == 10 || mArrList.get(j).qnt < 0)) continue;
                            }
                        }

                        // The running number restarts at 1 in the return pass, because seq is
                        // reset after pass 0.
                        seq++;

                        // The tot_* sums run across both passes, so tot_total is the net of sales
                        // and returns. pass_total holds only the current pass.
                        tot_amt = tot_amt + mArrList.get(j).amt;
                        tot_tax = tot_tax + mArrList.get(j).tax;
                        tot_total = tot_total + mArrList.get(j).total;
                        tot_dc = tot_dc + mArrList.get(j).dc;
                        tot_qnt = tot_qnt + mArrList.get(j).qnt;
                        tot_boxqnt = tot_boxqnt + mArrList.get(j).boxqnt;
                        tot_piceqnt = tot_piceqnt + mArrList.get(j).piceqnt;

                        // tax_type 0 and 2 are summed separately for the taxation summary. Other
                        // tax types go only into the overall sums.
                        if(mArrList.get(j).tax_type == 0){
                            tot_taxationProdTotal += mArrList.get(j).total;
                        }else if(mArrList.get(j).tax_type == 2){
                            tot_taxFreeProdTotal += mArrList.get(j).total;
                        }

                        // 현재 구간(판매/반품)의 합계
                        pass_total += mArrList.get(j).total;

                        // Each k is one configured output row per item. Its on/off key is numbered
                        // from 1, so k = 0 reads receiptset_line1_use.
                        for (int k=0; k<mPrintFields.length;k++)
                        {
                            if (mSharePref.getBoolean("receiptset_line" + (k+1) + "_use", true) == false)
                                continue;

                            String oneLine = "";
                            // mPrintFieldSizes[k][kk] is the width for mPrintFields[k][kk]. Null
                            // and "none" fields add nothing.
                            for (int kk=0; kk<mPrintFields[k].length;kk++)
                            {
                                if (mPrintFields[k][kk] == null)
                                    continue;

                                if (mPrintFields[k][kk].equals("none") == true)
                                    continue;

                                if (kk > 0)
                                {
                                    oneLine += " ";
                                }

                                if (mPrintFields[k][kk].equals("seq"))
                                {
                                    // Zero-pads the running number to the field width. For
                                    // example, width 3 and seq 7 give "007".
                                    oneLine += String.format("%0" + String.valueOf(mPrintFieldSizes[k][kk]) + "d", seq);
                                }
                                else if (mPrintFields[k][kk].equals("pnamepnorm"))
                                {
                                    // The marker is added to prodName only for this field and is
                                    // removed again after the join. The same item object is reused
                                    // for the other fields and for later receipts. "*" and "@"
                                    // match the "(*)" and "(@)" lines in the summary.
                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false) == true)
                                    {
                                        if(mArrList.get(j).tax_type == 0){
                                            mArrList.get(j).prodName = "*" + mArrList.get(j).prodName;
                                        }else if(mArrList.get(j).tax_type == 2){
                                            mArrList.get(j).prodName = "@" + mArrList.get(j).prodName;
                                        }
                                    }

                                    String prod = BizRule.joinPNameNorm(mArrList.get(j).prodName, mArrList.get(j).prodNorm);
                                    // A backslash becomes the full-width won sign before padding,
                                    // as with the customer name.
                                    prod = ((PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind,prod.replaceAll("\\\\", "￦")), mPrintFieldSizes[k][kk])));

                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false) == true)
                                    {
                                        if(mArrList.get(j).tax_type == 0){
                                            // Strips the one marker character added above, so
                                            // prodName goes back to its value before this field.
                                            mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
                                        }else if(mArrList.get(j).tax_type == 2){
                                            mArrList.get(j).prodName = mArrList.get(j).prodName.substring(1);
                                        }
                                    }

                                    oneLine += prod;
                                }
                                else if (mPrintFields[k][kk].equals("price"))
                                {
                                    oneLine += PrintUtil.NumPad(mArrList.get(j).price, mPrintFieldSizes[k][kk], myapp.getPriDecNum());
                                }
                                else if (mPrintFields[k][kk].equals("pce_bcode1"))
                                {
                                    oneLine += PrintUtil.KorRPad(mArrList.get(j).barCode , mPrintFieldSizes[k][kk]);
                                }
                                else if (mPrintFields[k][kk].equals("qnt"))
                                {
                                    oneLine += PrintUtil.NumPad(mArrList.get(j).qnt, mPrintFieldSizes[k][kk], myapp.getQntDecNum());
                                }
                                else if (mPrintFields[k][kk].equals("total"))
                                {
                                    oneLine += PrintUtil.NumPad(mArrList.get(j).total, mPrintFieldSizes[k][kk], myapp.getWonDecNum());
                                }
                                else if (mPrintFields[k][kk].equals("box"))
                                {
                                    oneLine += PrintUtil.NumPad(mArrList.get(j).boxqnt, mPrintFieldSizes[k][kk], 0);
                                }
                                else if (mPrintFields[k][kk].equals("dc"))
                                {
                                    oneLine += PrintUtil.NumPad(mArrList.get(j).dc, mPrintFieldSizes[k][kk], 0);
                                }
                                else if (mPrintFields[k][kk].equals("prnbigo"))
                                {
                                    oneLine += PrintUtil.KorRPad(mArrList.get(j).bigo, mPrintFieldSizes[k][kk]);
                                }
                                else if (mPrintFields[k][kk].equals("pname"))
                                {
                                    oneLine += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind,mArrList.get(j).prodName), mPrintFieldSizes[k][kk]);
                                }
                                else if (mPrintFields[k][kk].equals("pnorm"))
                                {
                                    oneLine += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind,mArrList.get(j).prodNorm), mPrintFieldSizes[k][kk]);
                                }
                                else if (mPrintFields[k][kk].equals("boxpieceqnt"))
                                {
                                    oneLine += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(mArrList.get(j).boxqnt, mArrList.get(j).piceqnt, mArrList.get(j).qnt), mPrintFieldSizes[k][kk]);
                                }
                            } // for (int kk=0; kk<mPrintFields[k].length;kk++)

                            // A row whose fields were all skipped adds no blank line.
                            if (oneLine.equals("") == false)
                                mListItem.put("Goods" + mListItem.size(), oneLine);
                        } // for (int k=0; k<mPrintFields.length;k++)

                        // 관리코드
                        if (mSharePref.getBoolean("receiptset_code2", false) == true)
                        {
                            // The management code is printed on its own line, and only when it is
                            // non-empty.
                            if (mArrList.get(j).code2 != null && !mArrList.get(j).code2.equals(""))
                                mListItem.put("Goods" + mListItem.size(), mArrList.get(j).code2);
                        }

                        // 상품 바코드 출력
                        if (isEmptyList == false)
                        {
                            if (mSharePref.getBoolean("receiptset_product_barcode", true))
                            {
                                if(TextUtils.isEmpty(mArrList.get(j).barCode) == false)
                                {
                                    if (mArrList.get(j).barCode.equals("") == false)
                                    {
                                        mListItem.put("BarCode_Left" + mListItem.size(), mArrList.get(j).barCode);
                                    }
                                }
                            }
                        }

                        // The last index of the list gets no separator, so the closing rule line
                        // is not doubled there.
                        if(mSharePref.getBoolean("receiptset_separate_line", false)) {
                            // 리스트 구분점이 필요하면 중간에 강제 줄을 넣는다.
                            // 배열의 최대값이 아닌 경우에만 개행을 한다.
                            if (j != mArrList.size() - 1) {
                                mListItem.put("Line" + mListItem.size(), "--------------------------------");
                            }
                        }
                    } // for (int j=0; j < mArrList.size(); j++)

                    // After pass 0 this holds the sales total. Without a split it is the total of
                    // the whole list.
                    if (i == 0) {
                        pgm_sales_total = pass_total;
                    }

                    if (isHaveReprice != 0)
                    {
                        // The return pass total, kept for the 반품액 line.
                        if (i == 1) {
                            pgm_return_total = pass_total;
                        }

                        // After the sales pass, a double rule and a 반품내역 title open the return
                        // section.
                        if(i == 0)
                        {
                            mListItem.put("Line" + mListItem.size(), "--------------------------------");
                            mListItem.put("Line" + mListItem.size(), "--------------------------------");
                            mListItem.put("Title" + mListItem.size(), "반품내역");
                            mListItem.put("Empty" + mListItem.size(), " ");
                        }

                        // Resets numbering and the per-pass total so that the return pass starts
                        // fresh.
                        seq = 0;
                        pass_total = 0;
                    }
                }

                if (barcodestr.equals("") == false)
                    mListItem.put("Line" + mListItem.size(), "--------------------------------");

                if(isSeparateMinus){
                    // With receiptset_sales_return off, the three-line sales, returns and net
                    // summary always prints. With it on, the summary prints only when at least one
                    // return row was counted.
                    if(mSharePref.getBoolean("receiptset_sales_return", false) == false) {
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                        // Net sales is tot_total, the sum of both passes, not sales minus returns
                        // recomputed.
                        str = "총매출액: " + PrintUtil.NumPad(pgm_sales_total, 22, 0) + "\n";
                        str+= "반 품 액: " + PrintUtil.NumPad(pgm_return_total, 22, 0) + "\n";
                        str+= "순매출액: " + PrintUtil.NumPad(tot_total, 22, 0);
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    else if(isHaveReprice > 0){
                        // 반품내역이 있을 경우
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                        str = "총매출액: " + PrintUtil.NumPad(pgm_sales_total, 22, 0) + "\n";
                        str+= "반 품 액: " + PrintUtil.NumPad(pgm_return_total, 22, 0) + "\n";
                        str+= "순매출액: " + PrintUtil.NumPad(tot_total, 22, 0);
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    // The rule line is left out here when the quantity block follows, since that
                    // block ends with its own rule line.
                    if(mSharePref.getBoolean("receiptset_qnt", false) == false){
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                    }
                }else {
                    mListItem.put("Line" + mListItem.size(), "--------------------------------");
                }

                // 총 수량 출력
                if(mSharePref.getBoolean("receiptset_qnt", false)) {
                    if(myapp.getManageMentBox()){
                        // Shown as box/piece/(total quantity) when box management is on.
                        str =  "총 수 량: " + myapp.getQntFormat(tot_boxqnt) + "/" + myapp.getQntFormat(tot_piceqnt) +"/("+ myapp.getQntFormat(tot_qnt) + ")";
                        String temp_line = PrintUtil.KorLeft(str, strSize+11) + "\n";
                        mListItem.put("Body" + mListItem.size(), temp_line);
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                    }else{
                        str =  "총 수 량: " + PrintUtil.NumPad(tot_qnt, 22, 0);
                        mListItem.put("Body" + mListItem.size(), str);
                        mListItem.put("Line" + mListItem.size(), "--------------------------------");
                    }
                }

                if(mSharePref.getBoolean("receiptset_separate_taxation", false))
                {
                    if (tot_taxationProdTotal != 0)
                    {
                        str = "(*)면세물품: "+PrintUtil.NumPad(tot_taxationProdTotal, 19, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if (tot_taxFreeProdTotal != 0)
                    {
                        str = "(@)영세물품: "+PrintUtil.NumPad(tot_taxFreeProdTotal, 19, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(mSharePref.getBoolean("receiptset_supplyprice_taxation", false))
                    {
                        // The remaining amount subtracts the two marked totals from tot_amt. For
                        // example, 10000 - 3000 - 2000 = 5000.
                        str = "과세물품: "+PrintUtil.NumPad(tot_amt - tot_taxationProdTotal - tot_taxFreeProdTotal, 19, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                        str = "부 가 세: "+PrintUtil.NumPad(tot_tax, 19, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if (tot_dc != 0) {
                        if(mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false)){
                            str = "할인금액: "+PrintUtil.NumPad(tot_dc, 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }else{
                            str = "할인금액: "+PrintUtil.NumPad(tot_dc, 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                }
                else
                {
                    if(mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                        str = "공급가액: "+PrintUtil.NumPad(tot_amt, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);

                        str = "부 가 세: "+PrintUtil.NumPad(tot_tax, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    if (tot_dc != 0) {
                        if(mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false)){
                            str = "할인금액: "+PrintUtil.NumPad(tot_dc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }else{
                            str = "할인금액: "+PrintUtil.NumPad(tot_dc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), str);
                        }
                    }
                }

                //내역합계
                if(mSharePref.getBoolean("receiptset_print_font_size1", true)){
                    // The big-font total gets a width of 11 and the normal total 24. They go under
                    // different key prefixes, TTotal_Big and TTotal.
                    str = "합계:"+PrintUtil.NumPad(tot_total, 11, myapp.getWonDecNum());
                    mListItem.put("TTotal_Big"+ mListItem.size(), str);
                }else{
                    str = "합계:"+PrintUtil.NumPad(tot_total, 24, myapp.getWonDecNum());
                    mListItem.put("TTotal"+ mListItem.size(), str);
                }
            }

            mListItem.put("Line" + mListItem.size(), "--------------------------------");

            //입출금합계
            if(useRecvList){
                // Mode 1 labels the payment lines as 입금 and other modes as 출금. The total line
                // always prints; each breakdown line prints only when its amount is above zero.
                if(mBizMode == 1){
                    if(recvDc > 0)
                    {
                        str = "입금할인: "+PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    str = "입금총액: "+PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                    mListItem.put("Body" + mListItem.size(), str);

                    if(recvCash > 0)
                    {
                        str = "현금입금: "+PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvCard > 0)
                    {
                        str = "카드입금: "+PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvBankBook > 0)
                    {
                        str = "통장입금: "+PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvEtc > 0)
                    {
                        str = "기타입금: "+PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                }else{

                    if(recvDc > 0)
                    {
                        str = "출금할인: "+PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }

                    str = "출금총액: "+PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                    mListItem.put("Body" + mListItem.size(), str);

                    if(recvCash > 0)
                    {
                        str = "현금출금: "+PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvCard > 0)
                    {
                        str = "카드출금: "+PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvBankBook > 0)
                    {
                        str = "통장출금: "+PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                    if(recvEtc > 0)
                    {
                        str = "기타출금: "+PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), str);
                    }
                }
            }

            if(useBaln){
                // Works the previous balance back from the current one by undoing this deal. For
                // example, 50000 + 20000 + 1000 - 30000 = 41000.
                double mikensu = curBalnAmt + recvTot + recvDc - tot_total;

                if(mBizMode == 1){
                    // 전미수금액
                    if(mSharePref.getBoolean("receiptset_print_font_size2", false)){
                        str = "전미수: ";
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                        str = PrintUtil.NumPad(mikensu, 16, myapp.getWonDecNum());
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                    }else{
                        str = "전미수: "+PrintUtil.NumPad(mikensu, 24, myapp.getWonDecNum());
                        mListItem.put("Body"+ mListItem.size(), str);
                    }

                    // 미수금액
                    if(mSharePref.getBoolean("receiptset_print_font_size3", false)){
                        str = "현미수: ";
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                        str = PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum());
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                    }else{
                        str = "현미수: "+PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                        mListItem.put("Body"+ mListItem.size(), str);
                    }
                }else{
                    // 전미불금액
                    if(mSharePref.getBoolean("receiptset_print_font_size2", false)){
                        str = "전미불: ";
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                        str = PrintUtil.NumPad(mikensu, 16, myapp.getWonDecNum());
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                    }else{
                        str = "전미불: "+PrintUtil.NumPad(mikensu, 24, myapp.getWonDecNum());
                        mListItem.put("Body"+ mListItem.size(), str);
                    }

                    // 미불금액
                    if(mSharePref.getBoolean("receiptset_print_font_size3", false)){
                        str = "현미불: ";
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                        str = PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum());
                        mListItem.put("TTotal_Big"+ mListItem.size(), str);
                    }else{
                        str = "현미불: "+PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                        mListItem.put("Body"+ mListItem.size(), str);
                    }
                }
                mListItem.put("Line" + mListItem.size(), "--------------------------------");
            }

            // 카드 단말기 사용 시 카드 거래 정보 조회
            if (mSharePref.getBoolean("is_use_card_device", false) && mBizMode == 1) {
                // getCardTradeInfo runs only in mode 1 with the card device preference on.
                getCardTradeInfo();
            }

            String str_Memo = "";
            // A negative last index means there is no memo. Entries 0 through mPrintMemoLastIndex
            // are read, so mPrintMemos must have at least that many slots. Empty memos still add a
            // line break so that later memos keep their position.
            if (mPrintMemoLastIndex >= 0) // 메모가 있다면 넣자
            {
                for (int i=0; i<=mPrintMemoLastIndex; i++) {
                    if(TextUtils.isEmpty(mPrintMemos[i]))
                        str_Memo += "\n";
                    else{
                        str_Memo += mPrintMemos[i] + "\n";
                    }
                }

                // memo_print_font_size4 chooses the Body_Memo prefix instead of Body for the memo
                // block.
                if(mSharePref.getBoolean("memo_print_font_size4", false)){
                    mListItem.put("Body_Memo" + mListItem.size(), str_Memo);
                }else{
                    mListItem.put("Body" + mListItem.size(), str_Memo);
                }

                mListItem.put("Line" + mListItem.size(), "--------------------------------");
            }

            // 거래명세표와 영수증 사인란 출력여부 설정에 따라서 서명칸 별도 삽입
            if(mSharePref.getBoolean("receiptset_sign", true))
            {
                // The signature area is a label between two blank sign lines, closed by a rule
                // line.
                mListItem.put("Empty_Sign" + mListItem.size(), " ");
                mListItem.put("Sign_Small" + mListItem.size(), "서명:");
                mListItem.put("Empty_Sign" + mListItem.size(), " ");
                mListItem.put("Line" + mListItem.size(), "--------------------------------");
            }

            // 영수증, 거래명세표에서 하단 바코드 넣기
            if (isEmptyList == false)
            {
                if (mSharePref.getBoolean("receiptset_barcode", true))
                {
                    if(TextUtils.isEmpty(mDealListNo)==false)
                    {
                        // The literal text "null" is treated as no deal number, as is an empty
                        // string.
                        if(mDealListNo.equals("null") == false)
                        {
                            mListItem.put("BarCode_Number_Bottom" + mListItem.size(), mDealListNo);
                        }
                    }
                }
            }

            // Every receipt ends with two blank entries.
            mListItem.put("Empty"+ mListItem.size(), " ");
            mListItem.put("Empty"+ mListItem.size(), " ");

            try
            {
                PM500PrintUtill pm500util = new PM500PrintUtill();
                // The page count comes from receiptset_pages, default "1". A non-numeric value
                // throws here and is caught along with print failures, so nothing is printed and
                // true is still returned.
                pm500util.StartPrint(mListItem, mPM500Receipt, mPM500Print, Integer.parseInt(mSharePref.getString("receiptset_pages", "1")));
            }
            catch(Exception e) { }
            return true;
        }
        /**
         * Builds the receipt as an ordered map of style-prefixed rows and sends it to the XPDA
         * printer. Sections follow a fixed order: top space, title, dates, own block, customer
         * block, items and totals, payments, balances, card info, memo, signature, deal barcode,
         * bottom space.
         */
        private boolean printXPDA() {
            // These sums run across both tax groups and both passes. sum[2] therefore ends as the
            // net total including returns, and it feeds the net sales line and the earlier
            // balance.
            double[] sum={0,0,0,0,0,0,0};     // 공급금액 [0], 총세액[1],합계[2],할인[3],매출수량[4],면세[5],영세[6]

            int rowSeq = 0;
            double boxqnt=0, piceqnt=0;
            String title = mSharePref.getString("receiptset_title", "영 수 증");
            // Every row is stored under its style prefix plus the current map size. Each put adds
            // one new key, so the suffix grows by one per row and no two rows can share a key. The
            // LinkedHashMap's insertion order is therefore the printed order. A put that reused an
            // existing key would replace that row and shift the numbering of every later row.
            mListItem = new LinkedHashMap<>();

            // 상단 여백
            if (Integer.parseInt(mTopEmptySpace) > 1) {
                // The top-space setting must parse as an int. Only values above 1 add blank rows,
                // so "3" gives three and "1" gives none. A non-numeric value throws
                // NumberFormatException and stops the print.
                for (int i = 0; i < Integer.parseInt(mTopEmptySpace); i++)
                    mListItem.put("Empty" + mListItem.size(), " ");
            }
            mListItem.put("Title" + mListItem.size(), title);          //타이틀 (영수증)
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));   //빈칸

            // 날짜관련 프린트설정
            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                // The trade time is omitted when null; the print time always follows under the
                // same date flag.
                if(mTradeDateTime!=null) mListItem.put("DealDate" + mListItem.size(), "거래일시: " + mTradeDateTime); // 거래일시
                mListItem.put("PrintDate" + mListItem.size(), "발행일시: " + printDateTime);   // 발행일시
            }
            //공급받는자 설정
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                // In purchase mode this device's owner is the receiving party, so its block is
                // headed as receiver; in sales it is the supplier. The same heading flags decide
                // whether the role shows as a heading row here or as a label on the name line
                // below, so the role appears once either way.
                if (mBizMode == 0) {                                                     // 매입 (내 정보가 공급받는자)
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        mListItem.put("From" + mListItem.size(), "공급받는자");
                    }
                } else {                                                                             // 매출
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        mListItem.put("From" + mListItem.size(), "공급자");
                    }
                }
            }
            // 내 정보
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                // This uses the same flag as the heading above, so the heading and the own details
                // show or hide together.
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                String mInfo = "";
                if (mBizMode == 0) {                     // 매입일때 (공급받는자)
                    if (!mSharePref.getBoolean("receiptset_header_support2", true)) {
                        // With the heading row off, the role label moves onto the name line. The
                        // name width shrinks from 32 to 21 here, and to 25 for the shorter
                        // supplier label, so label and name share one line.
                        mInfo += "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n"; //상호
                    } else {
                        mInfo += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n"; //상호
                    }
                    if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
                        mInfo += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";//대표자
                    }
                    if (mSharePref.getBoolean("print_business_number_Cust", true)) {
                        // Business number and phone are padded to 16 each so they share one
                        // 32-column line.
                        mInfo += PrintUtil.KorRPad(myapp.getOfcSn(), 16);//사업자번호
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        mInfo += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
                    }
                } else {                                                                 // 매출
                    if (!mSharePref.getBoolean("receiptset_header_support", true)) {
                        mInfo += "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";//상호
                    } else {
                        mInfo += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";//상호
                    }
                    if (mSharePref.getBoolean("print_ceoName_sup", true)) {
                        mInfo += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";//대표자
                    }
                    if (mSharePref.getBoolean("print_business_number_sup", true)) {
                        mInfo += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        mInfo += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
                    }
                }
                mListItem.put("Body" + mListItem.size(), mInfo);
                // This 10-slot array of nulls only survives when the exception comes before the
                // reassignment below. The isEmpty test skips null slots, so no split rows print in
                // that case.
                String[] mAddress = new String[10];
                try {
                    //자동으로 줄넘겨주는 기능 한글 자르기.
                    int mRow = (int) Math.ceil(myapp.getOfcAddr().length() / 16) + 1;
                    // Gives one row per full 16 characters plus one more. A 40-character address
                    // gets 40/16 = 2 in integer arithmetic, plus 1, so 3 rows.
                    mAddress = new String[mRow];
                    for (int i = 0; i < mAddress.length; i++) {// 초기화
                        mAddress[i] = "";
                    }

                    int mStartRow = 0;
                    for (int i = 0; i < myapp.getOfcAddr().length(); i++) {
                        String mC = myapp.getOfcAddr().substring(i, i + 1);
                        // A character joins the current row while that row is empty or CheckKorean
                        // accepts it; otherwise it opens the next row. If that runs past the last
                        // row, the exception drops into the catch below.
                        if (TextUtils.isEmpty(mAddress[mStartRow]) || myapp.CheckKorean(mAddress[mStartRow], mC))
                            mAddress[mStartRow] += mC;
                        else {

                            mStartRow++;
                            mAddress[mStartRow] += mC;
                        }
                    }
                } catch (Exception e) {
                    // Fallback for any failure while splitting: the whole address is printed as
                    // one row padded to 32.
                    String mAddr = PrintUtil.KorLeft(myapp.getOfcAddr(), 32);
                    if (!TextUtils.isEmpty(mAddr))
                        mAddr = mAddr + "\n";
                    mListItem.put("Body" + mListItem.size(), mAddr);
                }
                if (mBizMode == 0) { //매입일때 (공급받는자)
                    // Own address rows print under the address flag of the role this device has:
                    // receiver for purchases, supplier for sales.
                    if (mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < mAddress.length; i++) {
                            if (!TextUtils.isEmpty(mAddress[i])) {
                                String mAddr = PrintUtil.KorLeft(mAddress[i], 32);
                                mListItem.put("Body" + mListItem.size(), mAddr);
                            }
                        }
                    }
                } else {                                    // 매출
                    if (mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < mAddress.length; i++) {
                            if (!TextUtils.isEmpty(mAddress[i])) {
                                String mAddr = PrintUtil.KorLeft(mAddress[i], 32);
                                mListItem.put("Body" + mListItem.size(), mAddr);
                            }
                        }
                    }
                }
                if (mBizMode == 0) {                           // 매입일때 (공급받는자)
                    if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
                        // The staff name and mobile each take 16 columns of one 32-column row.
                        String prtChargeInfo = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                                PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), prtChargeInfo);
                    }
                } else {                                    // 매출
                    if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                        String prtChargeInfo = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +
                                PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        mListItem.put("Body" + mListItem.size(), prtChargeInfo);
                    }
                }
            }

            //거래처 정보
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                // Here the roles swap: in sales the customer receives, and in purchases the
                // customer supplies.
                if (mBizMode == 1) {   // 매출 (거래처가 공급받는자)
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mListItem.put("To" + mListItem.size(), "공급받는자");
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                } else {                                     // 매입
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mListItem.put("Sender" + mListItem.size(), "공  급  자");
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                }
                String mInfo;
                String mMobile;
                // A missing mobile becomes an empty string, so the M: field prints blank instead
                // of the text "null".
                if (mTblCust.mobile == null) {
                    mMobile = "";
                } else {
                    mMobile = mTblCust.mobile;
                }
                // compname is used without a null check, so the customer record must carry a name
                // when this block prints. The four-backslash literal is the regex for one
                // backslash.
                String mCompName = mTblCust.compname.replaceAll("\\\\", "￦"); //역슬래시를 ￦로 바꿈
                mCompName = myapp.ChangeCharBixolon(mDeviceKind, mCompName);
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support", true)) {
                        mInfo = PrintUtil.KorLeft(mCompName, 32) + "\n";
                    } else {
                        if (mBizMode == 1) {
                            mInfo = "공급받는자:" + PrintUtil.KorLeft(mCompName, 21) + "\n";
                        } else {
                            mInfo = "공급자:" + PrintUtil.KorLeft(mCompName, 25) + "\n";
                        }
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support2", true)) {
                        mInfo = PrintUtil.KorLeft(mCompName, 32) + "\n";
                    } else {
                        if (mBizMode == 1) {
                            mInfo = "공급받는자:" + PrintUtil.KorLeft(mCompName, 21) + "\n";
                        } else {
                            mInfo = "공급자:" + PrintUtil.KorLeft(mCompName, 25) + "\n";
                        }
                    }
                }
                if (mBizMode == 1) {
                    if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
                        mInfo += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);
                    }
                    // The same telephone preference controls both the T: field here and the M:
                    // field below. Chief name with phone, and business number with mobile, each
                    // pair up as 16 plus 16 columns on one line.
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        mInfo += PrintUtil.KorLPad(" T:" + mTblCust.telno, 16);
                    }
                    if (mSharePref.getBoolean("print_business_number_Cust", true)) {
                        mInfo += PrintUtil.KorRPad(mTblCust.compsn, 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        mInfo += PrintUtil.KorLeft(" M:" + mMobile, 16) + "\n";
                    }
                } else {
                    if (mSharePref.getBoolean("print_ceoName_sup", true)) {
                        mInfo += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        mInfo += PrintUtil.KorLPad(" T:" + mTblCust.telno, 16);
                    }
                    if (mSharePref.getBoolean("print_business_number_sup", true)) {
                        mInfo += PrintUtil.KorRPad(mTblCust.compsn, 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        mInfo += PrintUtil.KorLeft(" M:" + mMobile, 16) + "\n";
                    }
                }
                mListItem.put("Body" + mListItem.size(), mInfo);

                // The customer address is split the same way as the own address, with the same
                // single-row fallback.
                String[] mAddress = new String[10];
                try {
                    //자동으로 줄넘겨주는 기능 한글 자르기.
                    int mRow = (int) Math.ceil(mTblCust.getFullAddr().length() / 16) + 1;
                    mAddress = new String[mRow];
                    for (int i = 0; i < mAddress.length; i++) {// 초기화
                        mAddress[i] = "";
                    }

                    int mStartRow = 0;
                    for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
                        String mC = mTblCust.getFullAddr().substring(i, i + 1);
                        if (TextUtils.isEmpty(mAddress[mStartRow]) || myapp.CheckKorean(mAddress[mStartRow], mC))
                            mAddress[mStartRow] += mC;
                        else {

                            mStartRow++;
                            mAddress[mStartRow] += mC;
                        }
                    }
                } catch (Exception e) {
                    String mAddr = PrintUtil.KorLeft(mTblCust.getFullAddr(), 32);
                    if (!TextUtils.isEmpty(mAddr))
                        mAddr = mAddr + "\n";
                    mListItem.put("Body" + mListItem.size(), mAddr);
                }
                // Customer address rows print under the address flag of the customer's role:
                // receiver in sales, supplier in purchases.
                if (mBizMode == 1) { //매출일때 (공급받는자)
                    if (mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < mAddress.length; i++) {
                            if (!TextUtils.isEmpty(mAddress[i])) {
                                String mAddr = PrintUtil.KorLeft(mAddress[i], 32);
                                mListItem.put("Body" + mListItem.size(), mAddr);
                            }
                        }
                    }
                } else {                                    // 매입
                    if (mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < mAddress.length; i++) {
                            if (!TextUtils.isEmpty(mAddress[i])) {
                                String mAddr = PrintUtil.KorLeft(mAddress[i], 32);
                                mListItem.put("Body" + mListItem.size(), mAddr);
                            }
                        }
                    }
                }
            }
            // 메인 품목 내역리스트
            if(!isEmptyList) {
                // For an empty list the whole items, totals and summary section is skipped,
                // leaving every sum at zero.
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                if (mSharePref.getBoolean("receiptset_header", true)) {
                    for(int i = 0; i < mPrintHeader.length; i++) {
                        if (!TextUtils.isEmpty(mPrintHeader[i])) {
                            // In purchase mode without the (GV)BuyPriceShow right, the price,
                            // discount and amount column titles are blanked. This rewrites
                            // mPrintHeader itself, so the blanked titles stay for any later print
                            // from the same activity.
                            if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow",0)) {
                                if (mPrintHeader[i].contains("단가")) mPrintHeader[i] = mPrintHeader[i].replaceAll("단가", "  ");
                                if (mPrintHeader[i].contains("할인")) mPrintHeader[i] = mPrintHeader[i].replaceAll("할인", "  ");
                                if (mPrintHeader[i].contains("금액")) mPrintHeader[i] = mPrintHeader[i].replaceAll("금액", "  ");
                            }
                            mListItem.put("GridHeader" + mListItem.size(), mPrintHeader[i]);
                        }
                    }
                    // This heading matches the extra code2 row printed under each item when the
                    // same preference is on.
                    if (mSharePref.getBoolean("receiptset_code2", false)) { mListItem.put("GridHeader"+ mListItem.size(), "관리코드");}
                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }
                // 매출반품 체크 (마이너스데이터와 플러스데이터 인쇄)
                int separateCount = 0;
                // separateCount counts return lines, meaning those with slip_type 10 or a negative
                // quantity. A value of -1 means the minus split is off. useSeparate turns on only
                // when at least one such line exists, and that is what adds the second pass of the
                // loop below.
                boolean useSeparate = false;
                if (isSeparateMinus){
                    for (int i = 0; i < mArrList.size(); i++) {
                        if (mArrList.get(i).slip_type == 10 || mArrList.get(i).qnt < 0) {
                            separateCount++;
                            useSeparate=true;
                        }
                    }
                } else {
                    separateCount = -1;
                }
                // tax_type 1 goes to the taxable group. Every other type, tax-free 0 and
                // zero-rated 2 alike, lands in the second group, which is printed under the
                // tax-free heading.
                ArrayList<SaleEditMainItem> mListFirstTax =new ArrayList<>();
                ArrayList<SaleEditMainItem> mListSecondTax =new ArrayList<>();
                //과세 품목과 그 외 품목으로 분류
                for(int i=0;i<mArrList.size();i++){
                    if(mArrList.get(i).tax_type==1) mListFirstTax.add(mArrList.get(i));
                    else mListSecondTax.add(mArrList.get(i));
                }
                double keepSaleTot=0,keepRtnTot=0,mSaleTot=0;
                // Runs once when there are no return lines and twice when there are. Pass 0 prints
                // the normal lines and pass 1 prints the return lines under their own heading.
                for (int k = 0; k <= (useSeparate ? 1 : 0); k++) {              //첫 번째는 일반 품목, 그다음은 반품 품목
                    // The taxable and tax-free grouping is applied only in the first pass. The
                    // returns pass always goes through the ungrouped branch below.
                    if(mIsPrintSortTax &&k==0){                         //과세/면세 구분 인쇄
                        for(int p=0;p<2;p++){
                            ArrayList<SaleEditMainItem> mList;
                            if(p==0){
                                // Items keep slip order unless sorting by name is on.
                                if(mSharePref.getBoolean("receiptset_sort_pname", false)==false){
                                    mList=mListFirstTax;
                                }else
                                    mList=sortMainList_Tax(SaleEditAct.myComparator_pname,false,mListFirstTax);
                            }else{
                                if(mSharePref.getBoolean("receiptset_sort_pname", false)==true) {    //품명 정렬이면 정렬된 목록, 아니면 기존 목록
                                    mList=sortMainList_Tax(SaleEditAct.myComparator_pname,false,mListSecondTax);
                                }else
                                    mList=mListSecondTax;
                            }
                            // Group headings: taxable first, then a rule and the tax-free heading
                            // before the second group.
                            if(p==0) mListItem.put("From" + mListItem.size(), "과세상품");
                            else mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            if(p==0) mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            if(p==1){
                                mListItem.put("From" + mListItem.size(), "면세상품");
                                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            }
                            double mTmpSum4=0;
                            // Numbering restarts at 1 in each tax group.
                            rowSeq = 0;
                            for (int i = 0; i < mList.size(); i++) {
                                if (useSeparate) {
                                    if (k == 0) {
                                        if (mList.get(i).slip_type == 10 || mList.get(i).qnt < 0) continue;
                                    } else if (k == 1) {
                                        if (!(mList.get(i).slip_type == 10 || mList.get(i).qnt < 0)) continue;
                                    }
                                }
                                if(isSeparateMinus) {
                                    double itemQnt = mList.get(i).qnt;
                                }
                                rowSeq++;
                                sum[0] += mList.get(i).amt;
                                sum[1] += mList.get(i).tax;
                                sum[2] += mList.get(i).total;
                                sum[3] += mList.get(i).dc;
                                sum[4] += mList.get(i).qnt;
                                boxqnt+=mList.get(i).boxqnt;
                                piceqnt+=mList.get(i).piceqnt;
                                if(mList.get(i).tax_type==0)sum[5]+=mList.get(i).total;
                                else if(mList.get(i).tax_type==2)sum[6]+=mList.get(i).total;
                                // mTmpSum4 sums the taxable totals of this group only and feeds
                                // the taxable subtotal. The tax-free subtotal prints the running
                                // sum[5] instead, which holds tax_type 0 totals only.
                                if(mList.get(i).tax_type==1) mTmpSum4+= mList.get(i).total;
                                mSaleTot+=mList.get(i).total;

                                for (int z = 0; z < mPrintFields.length; z++) {
                                    // Each print line z has its own on/off key; for z 0 the key is
                                    // "receiptset_line1_use".
                                    if (mSharePref.getBoolean("receiptset_line" + (z + 1) + "_use", true)) {
                                        String mTmp = "";
                                        for (int t = 0; t < mPrintFields[z].length; t++) {
                                            // A null or "none" slot is skipped. Every slot after
                                            // the first is preceded by one space as a column gap.
                                            if (mPrintFields[z][t] != null && !mPrintFields[z][t].equals("none")) {
                                                if (t > 0)
                                                    mTmp += " ";
                                                if (mPrintFields[z][t].equals("seq")) {
                                                    // The sequence number is zero-padded to the field
                                                    // width, so width 3 and row 7 print "007".
                                                    mTmp += String.format("%0" + String.valueOf(mPrintFieldSizes[z][t]) + "d", rowSeq);
                                                } else if (mPrintFields[z][t].equals("pnamepnorm")) {
                                                    // The tax marker is written onto the shared item
                                                    // itself: "*" for tax_type 0 and "@" for tax_type 2.
                                                    // It is stripped again with substring(1) right after
                                                    // the cell is formatted. The add and the strip must
                                                    // stay paired under the same preference and tax_type
                                                    // tests, or the marker piles up on prodName across
                                                    // fields, rows and later prints. For example,
                                                    // "Apple" becomes "*Apple" for this cell only and is
                                                    // "Apple" again afterwards.
                                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false)){
                                                        if (mList.get(i).tax_type == 0) {
                                                            mList.get(i).prodName = "*" + mList.get(i).prodName;
                                                        } else if (mList.get(i).tax_type == 2) {
                                                            mList.get(i).prodName = "@" + mList.get(i).prodName;
                                                        }
                                                    }
                                                    String value = BizRule.joinPNameNorm(mList.get(i).prodName, mList.get(i).prodNorm);
                                                    value=value.replaceAll("\\\\","￦");
                                                    mTmp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, value), mPrintFieldSizes[z][t]);
                                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                        if (mList.get(i).tax_type == 0) {
                                                            mList.get(i).prodName = mList.get(i).prodName.substring(1);
                                                        } else if (mList.get(i).tax_type == 2) {
                                                            mList.get(i).prodName = mList.get(i).prodName.substring(1);
                                                        }
                                                    }
                                                } else if (mPrintFields[z][t].equals("price")) {
                                                    if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)){
                                                        // A hidden price is replaced by as many spaces as
                                                        // the field width, so the columns after it stay
                                                        // aligned.
                                                        for(int sp=0;sp<mPrintFieldSizes[z][t];sp++) mTmp+=" ";
                                                    } else
                                                    mTmp += PrintUtil.NumPad(mList.get(i).price, mPrintFieldSizes[z][t], myapp.getPriDecNum());
                                                } else if (mPrintFields[z][t].equals("pce_bcode1")) {
                                                    mTmp += PrintUtil.KorRPad(mList.get(i).barCode, mPrintFieldSizes[z][t]);
                                                } else if (mPrintFields[z][t].equals("qnt")) {
                                                    mTmp += PrintUtil.NumPad(mList.get(i).qnt, mPrintFieldSizes[z][t], myapp.getQntDecNum());
                                                } else if (mPrintFields[z][t].equals("total")) {
                                                    if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)){
                                                        for(int sp=0;sp<mPrintFieldSizes[z][t];sp++) mTmp+=" ";
                                                    } else
                                                    mTmp += PrintUtil.NumPad(mList.get(i).total, mPrintFieldSizes[z][t], myapp.getWonDecNum());
                                                } else if (mPrintFields[z][t].equals("box")) {
                                                    // Box count and discount always print with zero
                                                    // decimals. Quantity, price and amount use the app's
                                                    // own decimal settings.
                                                    mTmp += PrintUtil.NumPad(mList.get(i).boxqnt, mPrintFieldSizes[z][t], 0);
                                                } else if (mPrintFields[z][t].equals("dc")) {
                                                    mTmp += PrintUtil.NumPad(mList.get(i).dc, mPrintFieldSizes[z][t], 0);
                                                } else if (mPrintFields[z][t].equals("prnbigo")) {
                                                    mTmp += PrintUtil.KorRPad(mList.get(i).bigo, mPrintFieldSizes[z][t]);
                                                } else if (mPrintFields[z][t].equals("pname")) {
                                                    // Same paired add and strip of the tax marker as in
                                                    // the name-and-spec field above.
                                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false)){
                                                        if (mList.get(i).tax_type == 0) {
                                                            mList.get(i).prodName = "*" + mList.get(i).prodName;
                                                        }else if (mList.get(i).tax_type == 2) {
                                                            mList.get(i).prodName = "@" + mList.get(i).prodName;
                                                        }
                                                    }
                                                    mTmp+=PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mList.get(i).prodName), mPrintFieldSizes[z][t]);
                                                    if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                        if (mList.get(i).tax_type == 0)
                                                            mList.get(i).prodName = mList.get(i).prodName.substring(1);
                                                        else if (mList.get(i).tax_type == 2)
                                                            mList.get(i).prodName = mList.get(i).prodName.substring(1);
                                                    }
                                                } else if (mPrintFields[z][t].equals("pnorm")) {
                                                    mTmp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mList.get(i).prodNorm), mPrintFieldSizes[z][t]);
                                                } else if (mPrintFields[z][t].equals("boxpieceqnt")) {
                                                    String value = BizRule.joinBoxPieceQnt(mList.get(i).boxqnt, mList.get(i).piceqnt, mList.get(i).qnt);
                                                    mTmp += PrintUtil.KorRPad(value, mPrintFieldSizes[z][t]);
                                                }
                                            }
                                        }
                                        // A print line whose slots were all skipped adds no row.
                                        if (!mTmp.equals(""))
                                            mListItem.put("Goods" + mListItem.size(), mTmp);
                                    }
                                }

                                // code2 gets its own row only when it is non-empty.
                                if (mSharePref.getBoolean("receiptset_code2", false) && mList.get(i).code2 != null && !mList.get(i).code2.equals(""))
                                    mListItem.put("Goods" + mListItem.size(), mList.get(i).code2);
                                // 상품 바코드
                                if (!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode",true)&&!TextUtils.isEmpty(mList.get(i).barCode)) {
                                    if(!TextUtils.isEmpty(mList.get(i).barCode)) {
                                        Bitmap mBarCode = null;
                                        try {
                                            // The item barcode is drawn at 350 by 50. When
                                            // encoding throws, the bitmap stays null and neither
                                            // the image nor its spacing rows are added.
                                            mBarCode = mXPDAPrint.encodeAsBitmap(mList.get(i).barCode, BarcodeFormat.CODE_128, 350, 50);
                                        } catch (WriterException e) {
                                            e.printStackTrace();
                                        }
                                        if (mBarCode != null) {
                                            mListItem.put("Empty_small" + mListItem.size(), " ");

                                            // The image is written to the app's external files
                                            // directory. The map holds only the file name,
                                            // starting with "/", and that name carries the item's
                                            // index in the list being printed.
                                            String value="/Barcode_"+i+".jpg";
                                            SaveBitmapToFileCache(mBarCode, getExternalFilesDir(null).toString(), value);
                                            mListItem.put("BarCode_Left" +   mListItem.size(), value);
                                            mListItem.put("Empty_small" + mListItem.size(), " ");
                                        }
                                    }
                                }
                                if (mSharePref.getBoolean("receiptset_separate_line", false)) {
                                    // No separator follows the item at the last index of mArrList.
                                    if (i < mArrList.size() - 1)
                                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                                }
                            } //루프 아이템수만큼 ...과세 면세 나눠서
                            if(p==0) {
                                String value = "과세합계: " + PrintUtil.NumPad(mTmpSum4, 22, myapp.getWonDecNum());
                                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                                mListItem.put("body" + mListItem.size(), value);
                            }else{
                                String value = "면세합계: " + PrintUtil.NumPad(sum[5], 22, myapp.getWonDecNum());
                                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                                mListItem.put("body" + mListItem.size(), value);
                            }
                        }
                        }else {                           //과세 면세 구분 없이 인쇄
                        for (int i = 0; i < mArrList.size(); i++) {
                            if (useSeparate) {
                                if (k == 0) {
                                    if (mArrList.get(i).slip_type == 10 || mArrList.get(i).qnt < 0) continue;
                                } else if (k == 1) {
                                    if (!(mArrList.get(i).slip_type == 10 || mArrList.get(i).qnt < 0)) continue;
                                }
                            }
                            if(isSeparateMinus) {
                                double itemQnt = mArrList.get(i).qnt;
                            }

                            rowSeq++;
                            sum[0] += mArrList.get(i).amt;
                            sum[1] += mArrList.get(i).tax;
                            sum[2] += mArrList.get(i).total;
                            sum[3] += mArrList.get(i).dc;
                            sum[4] += mArrList.get(i).qnt;
                            boxqnt+=mArrList.get(i).boxqnt;
                            piceqnt+=mArrList.get(i).piceqnt;
                            if(mArrList.get(i).tax_type==0)sum[5]+=mArrList.get(i).total;
                            else if(mArrList.get(i).tax_type==2)sum[6]+=mArrList.get(i).total;
                            mSaleTot+=mArrList.get(i).total;

                            for (int z = 0; z < mPrintFields.length; z++) {
                                if (mSharePref.getBoolean("receiptset_line" + (z + 1) + "_use", true)) {
                                    String mTmp = "";
                                    for (int t = 0; t < mPrintFields[z].length; t++) {
                                        if (mPrintFields[z][t] != null && !mPrintFields[z][t].equals("none")) {
                                            if (t > 0)
                                                mTmp += " ";
                                            if (mPrintFields[z][t].equals("seq")) {
                                                mTmp += String.format("%0" + String.valueOf(mPrintFieldSizes[z][t]) + "d", rowSeq);
                                            } else if (mPrintFields[z][t].equals("pnamepnorm")) {
                                                // Same paired add and strip of the tax marker as in
                                                // the grouped branch; the item in mArrList is
                                                // modified in place.
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)){
                                                    if (mArrList.get(i).tax_type == 0) {
                                                        mArrList.get(i).prodName = "*" + mArrList.get(i).prodName;
                                                    } else if (mArrList.get(i).tax_type == 2) {
                                                        mArrList.get(i).prodName = "@" + mArrList.get(i).prodName;
                                                    }
                                                }
                                                String value = BizRule.joinPNameNorm(mArrList.get(i).prodName, mArrList.get(i).prodNorm);
                                                value=value.replaceAll("\\\\","￦");
                                                mTmp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, value), mPrintFieldSizes[z][t]);
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (mArrList.get(i).tax_type == 0) {
                                                        mArrList.get(i).prodName = mArrList.get(i).prodName.substring(1);
                                                    } else if (mArrList.get(i).tax_type == 2) {
                                                        mArrList.get(i).prodName = mArrList.get(i).prodName.substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[z][t].equals("price")) {
                                                if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)){
                                                       for(int p=0;p<mPrintFieldSizes[z][t];p++)  mTmp+=" ";
                                                } else
                                                    mTmp += PrintUtil.NumPad(mArrList.get(i).price, mPrintFieldSizes[z][t], myapp.getPriDecNum());
                                            } else if (mPrintFields[z][t].equals("pce_bcode1")) {
                                                mTmp += PrintUtil.KorRPad(mArrList.get(i).barCode, mPrintFieldSizes[z][t]);
                                            } else if (mPrintFields[z][t].equals("qnt")) {
                                                mTmp += PrintUtil.NumPad(mArrList.get(i).qnt, mPrintFieldSizes[z][t], myapp.getQntDecNum());
                                            } else if (mPrintFields[z][t].equals("total")) {
                                                if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)){
                                                    for(int p=0;p<mPrintFieldSizes[z][t];p++) mTmp+=" ";
                                                } else
                                                    mTmp += PrintUtil.NumPad(mArrList.get(i).total, mPrintFieldSizes[z][t], myapp.getWonDecNum());
                                            } else if (mPrintFields[z][t].equals("box")) {
                                                mTmp += PrintUtil.NumPad(mArrList.get(i).boxqnt, mPrintFieldSizes[z][t], 0);
                                            } else if (mPrintFields[z][t].equals("dc")) {
                                                mTmp += PrintUtil.NumPad(mArrList.get(i).dc, mPrintFieldSizes[z][t], 0);
                                            } else if (mPrintFields[z][t].equals("prnbigo")) {
                                                mTmp += PrintUtil.KorRPad(mArrList.get(i).bigo, mPrintFieldSizes[z][t]);
                                            } else if (mPrintFields[z][t].equals("pname")) {
                                                // Same paired add and strip of the tax marker; the
                                                // prefix must not outlive this cell.
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (mArrList.get(i).tax_type == 0) {
                                                        mArrList.get(i).prodName = "*" + mArrList.get(i).prodName;
                                                    } else if (mArrList.get(i).tax_type == 2) {
                                                        mArrList.get(i).prodName = "@" + mArrList.get(i).prodName;
                                                    }
                                                }
                                                mTmp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mArrList.get(i).prodName), mPrintFieldSizes[z][t]);
                                                if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                                                    if (mArrList.get(i).tax_type == 0) {
                                                        mArrList.get(i).prodName = mArrList.get(i).prodName.substring(1);
                                                    } else if (mArrList.get(i).tax_type == 2) {
                                                        mArrList.get(i).prodName = mArrList.get(i).prodName.substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[z][t].equals("pnorm")) {
                                                mTmp += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, mArrList.get(i).prodNorm), mPrintFieldSizes[z][t]);
                                            } else if (mPrintFields[z][t].equals("boxpieceqnt")) {
                                                String value = BizRule.joinBoxPieceQnt(mArrList.get(i).boxqnt, mArrList.get(i).piceqnt, mArrList.get(i).qnt);
                                                mTmp += PrintUtil.KorRPad(value, mPrintFieldSizes[z][t]);
                                            }
                                        }
                                    }
                                    if (!mTmp.equals(""))
                                        mListItem.put("Goods" + mListItem.size(), mTmp);
                                }
                            }

                            if (mSharePref.getBoolean("receiptset_code2", false) && mArrList.get(i).code2 != null && !mArrList.get(i).code2.equals(""))
                                mListItem.put("Goods" + mListItem.size(), mArrList.get(i).code2);
                            // 상품 바코드
                            if (!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode",true)&&!TextUtils.isEmpty(mArrList.get(i).barCode)) {
                                if(!TextUtils.isEmpty(mArrList.get(i).barCode)) {
                                    Bitmap mBarCode = null;
                                    try {
                                        mBarCode = mXPDAPrint.encodeAsBitmap(mArrList.get(i).barCode, BarcodeFormat.CODE_128, 350, 50);
                                    } catch (WriterException e) {
                                        e.printStackTrace();
                                    }
                                    if (mBarCode != null) {
                                        mListItem.put("Empty_small" + mListItem.size(), " ");

                                        String value="/Barcode_"+i+".jpg";

                                        SaveBitmapToFileCache(mBarCode, getExternalFilesDir(null).toString(), value);
                                        mListItem.put("BarCode_Left" +   mListItem.size(), value);
                                        mListItem.put("Empty_small" + mListItem.size(), " ");
                                    }
                                }
                            }
                            if (mSharePref.getBoolean("receiptset_separate_line", false)) {
                                if (i < mArrList.size() - 1)
                                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            }
                        }
                    }

                    // 일반/반품 구간별 소계
                    if(k==0) keepSaleTot=mSaleTot;
                    // keepSaleTot has just been taken from the first pass in every case. Example:
                    // lines of 10,000 and 5,000 plus a return of -3,000 give 15,000 sold, -3,000
                    // returned, and a sum[2] of 12,000 as net sales.
                    if(useSeparate){
                        // A pass whose totals net to zero prints no subtotal block.
                        if(mSaleTot!=0){
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            mListItem.put("Body" + mListItem.size(), mXPDAPrint.AddEnterInXPDA("소    계: " + PrintUtil.NumPad(mSaleTot, 22, myapp.getWonDecNum())));
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        }
                        // keepRtnTot is only set when a second, returns-only pass runs; otherwise
                        // it stays 0 on the summary.
                        if(k==1) keepRtnTot=mSaleTot;
                        // After the normal lines, two rules and a returns title open the returns
                        // section. This is only reached when useSeparate is on, so the second pass
                        // always follows.
                        if(k==0){
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            mListItem.put("Title" + mListItem.size(), "반품내역");
                            mListItem.put("Empty" + mListItem.size(), " ");
                        }
                        // Resetting here makes mSaleTot the subtotal of this pass alone and
                        // restarts numbering for the returns list. Without separation nothing is
                        // reset, because only one pass runs.
                        mSaleTot=0;
                        rowSeq=0;
                    }
                }
                if(!"".equals("")) mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

                if(isSeparateMinus){
                    // With receiptset_sales_return off, the sold, returned and net summary prints
                    // whenever the minus split is on. With it on, the summary prints only when
                    // return lines were found.
                    if(mSharePref.getBoolean("receiptset_sales_return", false)== false) {
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                        // Summary amounts print with zero decimals, unlike the won-decimal totals
                        // further down.
                        String value1 = "총매출액: " + PrintUtil.NumPad(keepSaleTot, 22,0) + "\n";
                        value1 += "반 품 액: " + PrintUtil.NumPad(keepRtnTot, 22,0) + "\n";
                        value1+="순매출액: "+PrintUtil.NumPad(sum[2],22,0);
                        mListItem.put("Body" + mListItem.size(), value1);
                    }else{
                        if(separateCount > 0){
                            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                            String value1 = "총매출액: " + PrintUtil.NumPad(keepSaleTot, 22,0) + "\n";
                            value1 += "반 품 액: " + PrintUtil.NumPad(keepRtnTot, 22,0) + "\n";
                            value1+="순매출액: "+PrintUtil.NumPad(sum[2],22,0);
                            mListItem.put("Body" + mListItem.size(), value1);
                        }
                    }
                    // A rule closes the summary only when the quantity block is off, because that
                    // block draws its own closing rule.
                    if(mSharePref.getBoolean("receiptset_qnt", false)== false) mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }else  mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                if(mSharePref.getBoolean("receiptset_qnt",false)){
                    if(myapp.getManageMentBox()){
                        //수량에 BOX,PCS,낱개 붙임
                        String value = myapp.getQntFormat(boxqnt)+"/"+myapp.getQntFormat(piceqnt)+"/("+myapp.getQntFormat(sum[4])+")";
                        String value2 = "총 수 량: "+value;
                        String value3 = PrintUtil.KorLeft(value2, 32)+"\n";
                        mListItem.put("Body" + mListItem.size(), value3);
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }else{
                        String value = "총 수 량: " + PrintUtil.NumPad(sum[4], 22, 0);
                        mListItem.put("Body" + mListItem.size(), value);
                        mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                    }
                }
                // Totals are hidden for purchases unless the user may see buy prices, matching the
                // blanked price columns above.
                if(mBizMode != 0 || myapp.newAuthz.GetValue("(GV)BuyPriceShow",0)) {
                    if (mSharePref.getBoolean("receiptset_separate_taxation",false)) { //과세 면세 구분
                        if (sum[5] != 0) {
                            String value = "(*)면세물품: " + PrintUtil.NumPad(sum[5], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                        if (sum[6] != 0) {
                            String value = "(@)영세물품: " + PrintUtil.NumPad(sum[6], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                        if (mSharePref.getBoolean("receiptset_supplyprice_taxation",false)) {
                            // Taxable goods are the supply total less the tax-free and zero-rated
                            // totals. A supply of 30,000 with 10,000 tax-free and nothing
                            // zero-rated prints 20,000.
                            String value = "과세물품: " + PrintUtil.NumPad(sum[0]-sum[5]-sum[6], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                            String value1 = "부 가 세: " + PrintUtil.NumPad(sum[1], 19, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value1);
                        }
                        if (sum[3] != 0) {
                            if (mSharePref.getBoolean("receiptset_dc",false)&& mSharePref.getBoolean("receiptset_supplyprice_taxation",false)) {
                                String value3 = "할인금액: " + PrintUtil.NumPad(sum[3], 19, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), value3);
                            } else {
                                String value = "할인금액: " + PrintUtil.NumPad(sum[3], 19, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), value);
                            }
                        }
                    }else{  //설정에 따라 공급가, 부가세, 할인 표시
                        if(mSharePref.getBoolean("receiptset_supplyprice_taxation",false)) {
                            String value = "공급가액: " + PrintUtil.NumPad(sum[0], 22, myapp.getWonDecNum());
                           mListItem.put("Body" + mListItem.size(), value);
                            String value1 = "부 가 세: " + PrintUtil.NumPad(sum[1], 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value1);
                        }
                        if (sum[3] != 0) {
                            if (mSharePref.getBoolean("receiptset_dc",false)&& mSharePref.getBoolean("receiptset_supplyprice_taxation",false)) {
                                String value3 = "할인금액: " + PrintUtil.NumPad(sum[3], 22, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), value3);
                            } else {
                                String value = "할인금액: " + PrintUtil.NumPad(sum[3], 22, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), value);
                            }
                        }
                    }
                        // The large-font total pads to 11 instead of 24. The large-font rows below
                        // likewise use 16 where the normal rows use 21 to 24.
                        if (mSharePref.getBoolean("receiptset_print_font_size1",true)) {
                            String mVValue1 = "합계:" + PrintUtil.NumPad(sum[2], 11, myapp.getWonDecNum());
                            mListItem.put("TTotal_Big" + mListItem.size(), mVValue1); //합계글자
                        } else {
                            String mVValue1 = "합계:" + PrintUtil.NumPad(sum[2], 24, myapp.getWonDecNum());
                            mListItem.put("TTotal" + mListItem.size(), mVValue1); //합계글자
                        }
                }
            }
            mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());

            if (useRecvList) {
                if (mBizMode == 1)
                {//매출  결제수단 in
                    // The discount and each payment method print only when positive, while the
                    // total prints even when it is 0. Sales use the incoming-payment labels and
                    // purchases the outgoing ones.
                    if (recvDc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "입금할인: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
                        }else{
                            String value = "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    // In large font the label and the amount go on separate rows.
                    if (mSharePref.getBoolean("money_print_font_size5", false)){
                        mListItem.put("Body_Big" + mListItem.size(), "입금총액: ");
                        mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
                    }else {
                        //입금총액 추가
                        String value = "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), value);
                    }
                    if (recvCash > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "현금입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (recvCard > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "카드입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (recvBankBook > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "통장입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "통장입금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (recvEtc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "기타입금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                } else {  //매입  결제수단 out
                    if (recvDc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "출금할인: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (mSharePref.getBoolean("money_print_font_size5", false)){
                        mListItem.put("Body_Big" + mListItem.size(), "출금총액: ");
                        mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
                    }else {
                        String value = "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), value);
                    }
                    if (recvCash > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "현금출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
                        }else{
                            String value = "현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum());
                                mListItem.put("Body" + mListItem.size(), value);
                            }
                        }
                    if (recvCard > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "카드출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (recvBankBook > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "통장출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "통장출금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                    if (recvEtc > 0) {
                        if (mSharePref.getBoolean("money_print_font_size5", false)){
                            mListItem.put("Body_Big" + mListItem.size(), "기타출금: ");
                            mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
                        }else {
                            String value = "기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum());
                            mListItem.put("Body" + mListItem.size(), value);
                        }
                    }
                }
            }
            // 전 잔액 = 현 잔액 + 입출금총액 + 할인 - 합계
            if (useBaln) {
                // Works the earlier balance back from the current one: the receipt total was added
                // to it, and the payment and its discount were taken off. Example: a current
                // balance of 50,000, a payment of 30,000, no discount and a receipt total of
                // 20,000 give an earlier balance of 60,000. With an empty item list sum[2] stays
                // 0, so only the payment is undone.
                double oldBaln = curBalnAmt + recvTot + recvDc - sum[2];
                if(mBizMode==1){
                    if(mSharePref.getBoolean("receiptset_print_font_size2",false)){
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(oldBaln, 16, myapp.getWonDecNum()));
                    }else {
                        String mStrData = "전미수: " + PrintUtil.NumPad(oldBaln, 24, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), mStrData);
                    }
                    if(mSharePref.getBoolean("receiptset_print_font_size3",false)){
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미수: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    }else {
                        String mStrData = "현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), mStrData);
                    }
                } else {
                    if(mSharePref.getBoolean("receiptset_print_font_size2",false)){
                        mListItem.put("TTotal_Big" + mListItem.size(), "전미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(oldBaln, 16, myapp.getWonDecNum()));
                    }else {
                        String mStrData = "전미불: " + PrintUtil.NumPad(oldBaln, 24, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), mStrData);
                    }
                    if(mSharePref.getBoolean("receiptset_print_font_size3",false)){
                        mListItem.put("TTotal_Big" + mListItem.size(), "현미불: ");
                        mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
                    }else {
                        String mStrData = "현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum());
                        mListItem.put("Body" + mListItem.size(), mStrData);
                    }
                }
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            }
            // 카드옵션
            if(mSharePref.getBoolean("is_use_card_device",false)){
                // Card transaction details are added only for sales.
                if(mBizMode ==1)     // 매출
                getCardTradeInfo();
            }
            // 메모추가
            if (mPrintMemoLastIndex >= 0) {
                String mMemoData = "";
                // Memo slots 0 through mPrintMemoLastIndex print in order. An empty slot still
                // gives a blank line so later memos keep their position. An index at or past
                // mPrintMemos.length throws.
                for (int i = 0; i <= mPrintMemoLastIndex; i++) {
                    if (TextUtils.isEmpty(mPrintMemos[i])) { mMemoData += "\n"; }
                    else { mMemoData += mPrintMemos[i] + "\n"; }
                }
                if(mSharePref.getBoolean("memo_print_font_size4",false)) {
                    mListItem.put("Body_Memo" + mListItem.size(), mMemoData);
                }else
                    mListItem.put("Body" + mListItem.size(), mMemoData);
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            }
            // 전자 or 일반 서명
            if(myapp.getUseElectronicSign() && mSharePref.getBoolean("electronic_sign_use",false)){
                // An electronic signature, when both the app and the preference allow it, replaces
                // the blank signature area.
                mListItem.put("Sign_Small"+mListItem.size(),"전자서명됨");
                mListItem.put("Empty_Sign"+mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
                mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
            }else {
                if (mSharePref.getBoolean("receiptset_sign", true)) {    //서명표시 보여주기
                    mListItem.put("Sign_Small" + mListItem.size(), "서명:");
                    mListItem.put("Empty_Sign" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));    //서명빈칸추가
                    mListItem.put("Line" + mListItem.size(), mXPDAPrint.AddLineXPDA());
                }
            }
            //거래번호 바코드 인쇄
            if (!isEmptyList && mSharePref.getBoolean("receiptset_barcode", true) && !TextUtils.isEmpty(mDealListNo) && !mDealListNo.equals("null")) {
                // The deal-number barcode is skipped for an empty list, an empty number, or the
                // literal text "null". It is drawn at 250 by 100 and stored as /Barcode.jpg.
                Bitmap mBarCode = null;
                try {
                    mBarCode = mXPDAPrint.encodeAsBitmap(mDealListNo, BarcodeFormat.CODE_128, 250, 100);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                if (mBarCode != null) {
                    SaveBitmapToFileCache(mBarCode, getExternalFilesDir(null).toString(), "/Barcode.jpg");
                }
                mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA("\n\n"));
                mListItem.put("BarCode" + mListItem.size(), "/Barcode.jpg");
                mListItem.put("BarCode_Number" + mListItem.size(), mXPDAPrint.AddEnterInXPDA("\n" + mDealListNo));
            }

            // 마지막 빈 여백 5줄
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            // Five fixed blank rows end every receipt before the user's bottom space.
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));
            mListItem.put("Empty" + mListItem.size(), mXPDAPrint.AddEnterInXPDA(" "));

            // As with the top space, only values above 1 add rows, and a non-numeric setting
            // throws before anything is sent.
            if (Integer.parseInt(mBottomEmptySpace) > 1) {
                for (int i = 0; i < Integer.parseInt(mBottomEmptySpace); i++) {
                    mListItem.put("Empty" + mListItem.size(), " ");
                }
            }
            // The whole receipt goes to the printer as one map. The method returns true once this
            // call returns; any exception above ends it without printing.
            mXPDAPrint.StartPrint(mListItem);
            return true;
        }

		private boolean printPreView() {
			// The sum slots are: 0 amt, 1 tax, 2 total, 3 dc, 4 qnt, 5 면세 total, 6 영세 total.
			double[] sum = new double[7];

			String printTitle = mSharePref.getString("receiptset_title", "영 수 증");
			mListItem = new LinkedHashMap<String, String>();

			// Only values of 2 or more add blank rows, so 0 and 1 both add none. A value that is
			// not a number throws NumberFormatException from parseInt.
			if (Integer.parseInt(mTopEmptySpace) > 1) {
				for (int e = 0; e < Integer.parseInt(mTopEmptySpace); e++)
					mListItem.put("Empty" + mListItem.size(), " ");
			}
			// Each key is a type prefix plus the current map size. The size grows by one on every
			// put, so keys never collide, and the LinkedHashMap keeps print order. The prefix
			// tells the preview how to render the value.
			mListItem.put("Title" + mListItem.size(), printTitle);
			mListItem.put("Empty" + mListItem.size(), "\n");

			if (mSharePref.getBoolean("receiptset_header_Date", true)) {
				if (mTradeDateTime != null)
					mListItem.put("DealDate" + mListItem.size(), "거래일시: " + mTradeDateTime);
				mListItem.put("PrintDate" + mListItem.size(), "발행일시: " + printDateTime);
			}

			if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {

				if (mBizMode == 0) { // 매입

					if (mSharePref.getBoolean("receiptset_header_support2", true)) {
						mListItem.put("Line" + mListItem.size(), AddLine());
						mListItem.put("From" + mListItem.size(), "공급받는자");
					}
				} else { // 매출

					if (mSharePref.getBoolean("receiptset_header_support", true)) {
						mListItem.put("Line" + mListItem.size(), AddLine());
						mListItem.put("From" + mListItem.size(), "공급자");
					}
				}
			}

			if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
				mListItem.put("Line" + mListItem.size(), AddLine());

				String str_body = "";
				if (mBizMode == 0) {
					if (!mSharePref.getBoolean("receiptset_header_support2", true))
						str_body = "공급받는자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
					else
						str_body = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";

					if (mSharePref.getBoolean("print_ceoName_Cust", true))
						str_body += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";

					if (mSharePref.getBoolean("print_business_number_Cust", true))// 사업자번호
						str_body += PrintUtil.KorRPad(myapp.getOfcSn(), 16);

					if (mSharePref.getBoolean("print_telphone_Cust", true))// 전화번호
						str_body += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
				} else {

					if (!mSharePref.getBoolean("receiptset_header_support", true))
						str_body = "공급자:" + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25) + "\n";
					else
						str_body = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";

					if (mSharePref.getBoolean("print_ceoName_sup", true))
						str_body += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";

					if (mSharePref.getBoolean("print_business_number_sup", true))
						str_body += PrintUtil.KorRPad(myapp.getOfcSn(), 16);

					if (mSharePref.getBoolean("print_telphone_sup", true))// 전화번호
						str_body += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16);
				}
				mListItem.put("Body" + mListItem.size(), str_body);

				String tmpStr = "";
				String tmpV = "";
				String[] addrLines = new String[10];

				// 주소를 여러 줄로 나눈다
				try {
					// The array is sized from length / 16 + 1; for example, a 40-character address
					// gets 3 slots. If the split needs more slots than that, the index exception
					// is caught below.
					int loopCnt = (int) Math.ceil(myapp.getOfcAddr().length() / 16) + 1;
					addrLines = new String[loopCnt];
					for (int y = 0; y < loopCnt; y++)
						addrLines[y] = "";

					int idx = 0;
					for (int y = 0; y < myapp.getOfcAddr().length(); y++) {
						tmpStr = myapp.getOfcAddr().substring(y, y + 1);

						// A new chunk starts only when the current one is not empty and
						// CheckKorean rejects adding the next character to it.
						if (!TextUtils.isEmpty(addrLines[idx]) && !myapp.CheckKorean(addrLines[idx], tmpStr)) {
							idx++;
						}
						addrLines[idx] += tmpStr;
					}
				} catch (Exception e) {
					// If anything in the split fails, the whole address is added as one 32-wide
					// line instead.
					tmpStr = myapp.getOfcAddr();
					tmpStr = PrintUtil.KorLeft(tmpStr, 32);
					tmpV = !TextUtils.isEmpty(tmpStr) ? tmpStr + "\n" : tmpStr;

					mListItem.put("Body" + mListItem.size(), tmpV);
				}

				if (mBizMode == 0) {
					if (mSharePref.getBoolean("print_address_Cust", true)) {
						for (int z = 0; z < addrLines.length; z++) {
							if (!TextUtils.isEmpty(addrLines[z])) {
								str_body = PrintUtil.KorLeft(addrLines[z], 32);
								mListItem.put("Body" + mListItem.size(), str_body);
							}
						}
					}
				} else {
					if (mSharePref.getBoolean("print_address_sup", true)) {
						for (int z = 0; z < addrLines.length; z++) {
							if (!TextUtils.isEmpty(addrLines[z])) {
								str_body = PrintUtil.KorLeft(addrLines[z], 32);
								mListItem.put("Body" + mListItem.size(), str_body);
							}
						}
					}
				}
				if (mBizMode == 0) {
					if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
						str_body = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
						mListItem.put("Body" + mListItem.size(), str_body);
					}
				} else {
					if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
						str_body = PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
						mListItem.put("Body" + mListItem.size(), str_body);
					}
				}
			}

			if (mSharePref.getBoolean("receiptset_custinfo", true)) { // 거래처 정보 출력 유무

				mListItem.put("Line" + mListItem.size(), AddLine());

				// In sales mode (1) the counterpart is labelled 공급받는자; in purchase mode it is
				// labelled 공급자.
				if (mBizMode == 1) {
					if (mSharePref.getBoolean("receiptset_header_support2", true)) {
						mListItem.put("To" + mListItem.size(), "공급받는자");
						mListItem.put("Line" + mListItem.size(), AddLine());
					}
				} else {
					if (mSharePref.getBoolean("receiptset_header_support", true)) {
						mListItem.put("Sender" + mListItem.size(), "공  급  자");
						mListItem.put("Line" + mListItem.size(), AddLine());
					}
				}

				String str_body = "";
				// A missing mobile number prints as empty rather than as the text "null".
				String mMobile = mTblCust.mobile == null ? "" : mTblCust.mobile;
				// The regex matches one literal backslash, which is replaced by the full-width "￦"
				// before the device-specific character conversion.
				String compname = mTblCust.compname.replaceAll("\\\\", "￦");
				String custName = myapp.ChangeCharBixolon(mDeviceKind, compname);

				if (mBizMode == 0) {
					if (mSharePref.getBoolean("receiptset_header_support", true))
						str_body = PrintUtil.KorLeft(custName, 32) + "\n";
					else {
						if (mBizMode == 1)
							str_body = "공급받는자:" + PrintUtil.KorLeft(custName, 21) + "\n";
						else
							str_body = "공급자:" + PrintUtil.KorLeft(custName, 25) + "\n";
					}

				} else {

					if (mSharePref.getBoolean("receiptset_header_support2", true))
						str_body = PrintUtil.KorLeft(custName, 32) + "\n";
					else {
						if (mBizMode == 1)
							str_body = "공급받는자:" + PrintUtil.KorLeft(custName, 21) + "\n";
						else
							str_body = "공급자:" + PrintUtil.KorLeft(custName, 25) + "\n";
					}
				}

				if (mBizMode == 1) {
					if (mSharePref.getBoolean("print_ceoName_Cust", true))
						str_body = str_body + PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);

					// print_telphone_* controls both the T: and M: fields of the counterpart.
					if (mSharePref.getBoolean("print_telphone_Cust", true))
						str_body = str_body + PrintUtil.KorLPad(" T:" + mTblCust.telno, 16); // 전화번호

					if (mSharePref.getBoolean("print_business_number_Cust", true))
						str_body = str_body + PrintUtil.KorRPad(mTblCust.compsn, 16);

					if (mSharePref.getBoolean("print_telphone_Cust", true))
						str_body = str_body + PrintUtil.KorLeft(" M:" + mMobile, 16) + "\n";

				} else {

					if (mSharePref.getBoolean("print_ceoName_sup", true))
						str_body = str_body + PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16);

					if (mSharePref.getBoolean("print_telphone_sup", true))
						str_body = str_body + PrintUtil.KorLPad(" T:" + mTblCust.telno, 16); // 전화번호

					if (mSharePref.getBoolean("print_business_number_sup", true))
						str_body = str_body + PrintUtil.KorRPad(mTblCust.compsn, 16);

					if (mSharePref.getBoolean("print_telphone_sup", true))
						str_body = str_body + PrintUtil.KorLeft(" M:" + mMobile, 16) + "\n"; // 휴대폰번호
				}

				mListItem.put("Body" + mListItem.size(), str_body);

				String tmpStr = "";
				String tmpV = "";
				String[] addrLines = new String[10];

				// 주소를 여러 줄로 나눈다
				try {

					int loopCnt = (int) Math.ceil(mTblCust.getFullAddr().length() / 16) + 1;
					addrLines = new String[loopCnt];
					for (int i = 0; i < loopCnt; i++)
						addrLines[i] = "";

					int idx = 0;
					for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
						tmpStr = mTblCust.getFullAddr().substring(i, i + 1);
						if (!TextUtils.isEmpty(addrLines[idx]) && !myapp.CheckKorean(addrLines[idx], tmpStr)) {
							idx++;
						}
						addrLines[idx] += tmpStr;
					}

				} catch (Exception e) {
					tmpStr = mTblCust.getFullAddr();
					tmpStr = PrintUtil.KorLeft(tmpStr, 32);
					tmpV = !TextUtils.isEmpty(tmpStr) ? tmpStr + "\n" : tmpStr;

					mListItem.put("Body" + mListItem.size(), tmpV);
				}

				if (mBizMode == 1) {
					if (mSharePref.getBoolean("print_address_Cust", true)) {
						for (int z = 0; z < addrLines.length; z++) {
							if (!TextUtils.isEmpty(addrLines[z])) {
								str_body = PrintUtil.KorLeft(addrLines[z], 32);
								mListItem.put("Body" + mListItem.size(), str_body);
							}
						}
					}
				} else {
					if (mSharePref.getBoolean("print_address_sup", true)) {
						for (int z = 0; z < addrLines.length; z++) {
							if (!TextUtils.isEmpty(addrLines[z])) {
								str_body = PrintUtil.KorLeft(addrLines[z], 32);
								mListItem.put("Body" + mListItem.size(), str_body);
							}
						}
					}
				}
			}

			if (!isEmptyList) {
				String str_body = "";

				// 상품 목록 헤더
				mListItem.put("Line" + mListItem.size(), AddLine());

				if (mSharePref.getBoolean("receiptset_header", true)) {
					int k = 0;

					for (k = 0; k < mPrintHeader.length; k++) {
						if (!TextUtils.isEmpty(mPrintHeader[k])) {

							// In buy mode without the price authority, the column words are
							// replaced by two spaces. This changes mPrintHeader itself, so the
							// blanked header stays for later prints in this activity.
							if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
								if (mPrintHeader[k].contains("단가"))
									mPrintHeader[k] = mPrintHeader[k].replaceAll("단가", "  ");
								if (mPrintHeader[k].contains("할인"))
									mPrintHeader[k] = mPrintHeader[k].replaceAll("할인", "  ");
								if (mPrintHeader[k].contains("금액"))
									mPrintHeader[k] = mPrintHeader[k].replaceAll("금액", "  ");
							}
							mListItem.put("GridHeader" + mListItem.size(), mPrintHeader[k]);
						}
					}

					// 관리코드 헤더
					if (mSharePref.getBoolean("receiptset_code2", false)) {
						mListItem.put("GridHeader" + mListItem.size(), "관리코드");
					}

					mListItem.put("Line" + mListItem.size(), AddLine());
				}

				// totWeight adds up box counts and totSale adds up piece counts. They are printed
				// as box/piece in the quantity summary.
				double totSale = 0;
				double totWeight = 0;

				int countMinus = 0;
				int loopCount = 0;

				// loopCount becomes 1 only when splitting is on and at least one row is a return
				// (slip_type 10 or negative qnt). It then makes the pass loop below run twice
				// instead of once.
				if (isSeparateMinus) {
					for (int t = 0; t < mArrList.size(); t++) {
						if ((mArrList.get(t).slip_type == 10) || (mArrList.get(t).qnt < 0)) {
							countMinus++;
							loopCount = 1;
						}
					}
				}

				ArrayList<SaleEditMainItem> arrListTmp = new ArrayList<>();
				ArrayList<SaleEditMainItem> arrListTmp2 = new ArrayList<>();

				ArrayList<SaleEditMainItem> arrReturnList;

				int dataCnt = 0;
				double tot = 0;
				double returnTot = 0;
				double normalTot = 0;

				// Rows with tax_type 1 go to the taxed list. Every other tax_type, 0 and 2 alike,
				// goes to the second list.
				for (int t = 0; t < mArrList.size(); t++) {
					if (mArrList.get(t).tax_type == 1)
						arrListTmp.add(mArrList.get(t));
					else
						arrListTmp2.add(mArrList.get(t));
				}

				// 반품이 있으면 첫 회차는 매출, 두 번째 회차는 반품을 출력한다
				for (int r = 0; r <= loopCount; r++) {

					// 과세, 면세분리
					if (mIsPrintSortTax && r == 0) // 첫 회차만
					{
						// Grouped printing runs only on pass 0. On a second pass the returns come
						// from mArrList through the plain branch below, ungrouped and unsorted.
						for (int p = 0; p < 2; p++) {
							if (p == 0) { // 과세

								if (mSharePref.getBoolean("receiptset_sort_pname", false))
									arrListTmp = sortMainList_Tax(myComparator_pname, false, arrListTmp); // 오름차순 정렬
							} else
								if (p == 1) { // 면세

								if (mSharePref.getBoolean("receiptset_sort_pname", false))
									arrListTmp2 = sortMainList_Tax(myComparator_pname, false, arrListTmp2); // 오름차순 정렬
							}

							arrReturnList = (p == 0) ? arrListTmp : arrListTmp2;
							if (p == 0) {
								mListItem.put("From" + mListItem.size(), "과세상품");
								mListItem.put("Line" + mListItem.size(), AddLine());
							} else {
								mListItem.put("Line" + mListItem.size(), AddLine());
								mListItem.put("From" + mListItem.size(), "면세상품");
								mListItem.put("Line" + mListItem.size(), AddLine());
							}

							// Line numbers restart for each tax group, so both the taxed and
							// tax-free groups begin at 1.
							dataCnt = 0;

							double taxTot = 0; // 과세 합계
							for (int i = 0; i < arrReturnList.size(); i++) {
								final SaleEditMainItem row = arrReturnList.get(i);
								if (loopCount == 1) {
									if (r == 0) {
										// Pass 0 leaves out slip_type 10 rows and
										// negative-quantity rows. Pass 1 leaves out only
										// positive-quantity rows.
										if ((row.slip_type == 10) || (row.qnt < 0))
											continue;
									} else
										if (r == 1) {
										if (row.qnt > 0)
											continue;
									}
								}

								dataCnt = dataCnt + 1;

								// 합계 ...
								sum[0] += row.amt;
								sum[1] += row.tax;
								sum[2] += row.total;
								sum[3] += row.dc;
								sum[4] += row.qnt;
								totWeight += row.boxqnt; // box
								totSale += row.piceqnt; // pcs
								if (row.tax_type == 0) // 면세
									sum[5] += row.total;
								else
									if (row.tax_type == 2) // 영세
									sum[6] += row.total;
								else
									if (row.tax_type == 1) // 과세
									taxTot += row.total;

								returnTot += row.total;

								for (int j = 0; j < mPrintFields.length; j++) {

									// The line toggles are 1-based preference keys,
									// receiptset_line1_use and up, matching row j of mPrintFields.
									if (mSharePref.getBoolean("receiptset_line" + (j + 1) + "_use", true)) {
										str_body = "";
										for (int k = 0; k < mPrintFields[j].length; k++) {

											// A null or "none" slot prints nothing. Every slot
											// after the first still gets a leading space once it
											// prints.
											if ((mPrintFields[j][k] != null) && ((mPrintFields[j][k]).equals("none") == false)) {
												if (k > 0)
													str_body += (" "); // 공백 한칸 넣어주기

												if (mPrintFields[j][k].equals("seq")) {
													// seq is zero-padded to the field width. For
													// example, width 3 and row 7 print "007".
													str_body += String.format("%0" + String.valueOf(mPrintFieldSizes[j][k]) + "d", dataCnt); // 줄번호.. 앞에 0을 붙인다...
												} else
													if (mPrintFields[j][k].equals("pnamepnorm")) {

													// 상품명 앞에 면세/영세 구분자를 붙인다
													if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
														// The marker is written into the shared row object
														// only for this one render and stripped again below,
														// so the stored product name stays unchanged. If the
														// strip step is dropped, every print adds another
														// "*" or "@" to the name.
														if (row.tax_type == 0) // 면세
															row.prodName = "*" + row.prodName;
														else
															if (row.tax_type == 2) // 영세
															row.prodName = "@" + row.prodName;
													}

													str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(row.prodName, row.prodNorm).replaceAll("\\\\", "￦")), mPrintFieldSizes[j][k]);

													// 붙인 구분자를 다시 뗀다
													if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
														// substring(1) removes exactly the one character
														// added above, so this check must stay the same as
														// the one that added the marker.
														if (row.tax_type == 0) // 면세
															row.prodName = row.prodName.substring(1);
														else
															if (row.tax_type == 2) // 영세
															row.prodName = row.prodName.substring(1);
													}
												} else
													if (mPrintFields[j][k].equals("price")) {

													// 매입일경우 권한체크
													if ((mBizMode == 0) && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

														for (int t = 0; t < mPrintFieldSizes[j][k]; t++) {
															str_body += " ";
														}
													}
													else
														str_body += PrintUtil.NumPad(row.price, mPrintFieldSizes[j][k], myapp.getPriDecNum());

												} else
													if (mPrintFields[j][k].equals("pce_bcode1"))
													str_body += PrintUtil.KorRPad(row.barCode, mPrintFieldSizes[j][k]);
												else
													if (mPrintFields[j][k].equals("qnt"))
													str_body += PrintUtil.NumPad(row.qnt, mPrintFieldSizes[j][k], myapp.getQntDecNum());
												else
													if (mPrintFields[j][k].equals("total")) {

													// 매입일경우 권한체크
													if ((mBizMode == 0) && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

														for (int t = 0; t < mPrintFieldSizes[j][k]; t++)
															str_body += " ";
													}
													else
														str_body += PrintUtil.NumPad(row.total, mPrintFieldSizes[j][k], myapp.getWonDecNum());

												} else
													if (mPrintFields[j][k].equals("box"))
													str_body += PrintUtil.NumPad(row.boxqnt, mPrintFieldSizes[j][k], 0);
												else
													if (mPrintFields[j][k].equals("dc"))
													str_body += PrintUtil.NumPad(row.dc, mPrintFieldSizes[j][k], 0);
												else
													if (mPrintFields[j][k].equals("prnbigo"))
													str_body += PrintUtil.KorRPad(row.bigo, mPrintFieldSizes[j][k]);
												else
													if (mPrintFields[j][k].equals("pname")) {
													// 상품명 앞에 면세/영세 구분자를 붙인다
													if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
														if (row.tax_type == 0) // 면세
															row.prodName = "*" + row.prodName;
														else
															if (row.tax_type == 2) // 영세
															row.prodName = "@" + row.prodName;
													}

													str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, row.prodName), mPrintFieldSizes[j][k]);

													// 붙인 구분자를 다시 뗀다
													if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
														if (row.tax_type == 0) // 면세
															row.prodName = row.prodName.substring(1);
														else
															if (row.tax_type == 2) // 영세
															row.prodName = row.prodName.substring(1);
													}
												} else
													if (mPrintFields[j][k].equals("pnorm"))
													str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, row.prodNorm), mPrintFieldSizes[j][k]);
												else
													if (mPrintFields[j][k].equals("boxpieceqnt"))
													str_body += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(row.boxqnt, row.piceqnt, row.qnt), mPrintFieldSizes[j][k]);
											}
										}

										// A layout line that produced no text is not added, so no
										// blank row appears.
										if (!str_body.equals(""))
											mListItem.put("Goods" + mListItem.size(), str_body);
									}
								}

								// 관리코드
								if (mSharePref.getBoolean("receiptset_code2", false) && (row.code2 != null) && !(row.code2.equals(""))) {
									str_body = row.code2;
									mListItem.put("Goods" + mListItem.size(), str_body);
								}

								// 상품 바코드 출력
								if (!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode", true) && !TextUtils.isEmpty(row.barCode) && !TextUtils.isEmpty(row.barCode)) {

									Bitmap bitmap = null;

									try {
										// If encoding throws a WriterException, bitmap stays null
										// and this row simply gets no barcode.
										bitmap = mXPDAPrint.encodeAsBitmap(row.barCode, BarcodeFormat.CODE_128, 350, 50);
									} catch (WriterException e) {
										e.printStackTrace();
									}
									if (bitmap != null) {
										mListItem.put("Empty_small" + mListItem.size(), " ");
										// The map value is a file path relative to the app's
										// external files directory, where the image is saved
										// first.
										String filePath = "/Barcode_" + i + ".jpg";

										SaveBitmapToFileCache(bitmap, getExternalFilesDir(null).toString(), filePath);

										mListItem.put("BarCode_Left" + mListItem.size(), filePath);

										mListItem.put("Empty_small" + mListItem.size(), " ");
									}
								}

								if ((mSharePref.getBoolean("receiptset_separate_line", false)) && (i < mArrList.size() - 1)) {
									str_body = "";
									mListItem.put("Line" + mListItem.size(), AddLine());
								}

							}

							// 면세합계, 과세합계...
							if (p == 0) { // 과세
								String strTypN = "";
								strTypN = "과세합계: " + PrintUtil.NumPad(taxTot, 22, myapp.getWonDecNum());
								mListItem.put("Line" + mListItem.size(), AddLine());

								mListItem.put("body" + mListItem.size(), strTypN);
								strTypN = "";
							} else { // 면세
								String strTypn = "";
								strTypn = "면세합계: " + PrintUtil.NumPad(sum[5], 22, myapp.getWonDecNum());
								mListItem.put("Line" + mListItem.size(), AddLine());

								mListItem.put("body" + mListItem.size(), strTypn);
								strTypn = "";
							}
						} // for
					} // if ..mIsPrintSortTax.....
					else {
						for (int i = 0; i < mArrList.size(); i++) {
							final SaleEditMainItem row = mArrList.get(i);
							if (loopCount == 1) { // 반품이 있다면
								if (r == 0) { // 첫 회차는 반품을 건너뛴다
									if ((row.slip_type == 10) || (row.qnt < 0))
										continue;
								} else
									if (r == 1)
									if (row.qnt > 0)
										continue; // 두 번째 회차는 정상 매출을 건너뛴다
							}

							dataCnt = dataCnt + 1;

							// 합계 ...
							sum[0] += row.amt;
							sum[1] += row.tax;
							sum[2] += row.total;
							sum[3] += row.dc;
							sum[4] += row.qnt;
							totWeight += row.boxqnt; // box
							totSale += row.piceqnt; // pcs
							if (row.tax_type == 0) // 면세
								sum[5] += row.total;
							else
								if (row.tax_type == 2) // 영세
								sum[6] += row.total;

							returnTot += row.total;

							for (int j = 0; j < mPrintFields.length; j++) {

								if (mSharePref.getBoolean("receiptset_line" + (j + 1) + "_use", true)) {
									str_body = "";
									for (int k = 0; k < mPrintFields[j].length; k++) {

										if ((mPrintFields[j][k] != null) && ((mPrintFields[j][k]).equals("none") == false)) {
											if (k > 0)
												str_body += (" "); // 공백 한칸 넣어주기

											if (mPrintFields[j][k].equals("seq")) {
												str_body += String.format("%0" + String.valueOf(mPrintFieldSizes[j][k]) + "d", dataCnt); // 줄번호.. 앞에 0을 붙인다...
											} else
												if (mPrintFields[j][k].equals("pnamepnorm")) {

												// 상품명 앞에 면세/영세 구분자를 붙인다
												if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
													if (row.tax_type == 0) // 면세
														row.prodName = "*" + row.prodName;
													else
														if (row.tax_type == 2) // 영세
														row.prodName = "@" + row.prodName;
												}

												str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(row.prodName, row.prodNorm).replaceAll("\\\\", "￦")),
														mPrintFieldSizes[j][k]);
												// 붙인 구분자를 다시 뗀다
												if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
													if (row.tax_type == 0) // 면세
														row.prodName = row.prodName.substring(1);
													else
														if (row.tax_type == 2) // 영세
														row.prodName = row.prodName.substring(1);
												}
											} else
												if (mPrintFields[j][k].equals("price")) {

												// 매입일경우 권한체크
												if ((mBizMode == 0) && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

													for (int t = 0; t < mPrintFieldSizes[j][k]; t++)
														str_body += " ";
												}
												else
													str_body += PrintUtil.NumPad(row.price, mPrintFieldSizes[j][k], myapp.getPriDecNum());

											} else
												if (mPrintFields[j][k].equals("pce_bcode1"))
												str_body += PrintUtil.KorRPad(row.barCode, mPrintFieldSizes[j][k]);
											else
												if (mPrintFields[j][k].equals("qnt"))
												str_body += PrintUtil.NumPad(row.qnt, mPrintFieldSizes[j][k], myapp.getQntDecNum());
											else
												if (mPrintFields[j][k].equals("total")) {

												// 매입일경우 권한체크
												if ((mBizMode == 0) && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

													for (int t = 0; t < mPrintFieldSizes[j][k]; t++)
														str_body += " ";
												}
												else
													str_body += PrintUtil.NumPad(row.total, mPrintFieldSizes[j][k], myapp.getWonDecNum());

											} else
												if (mPrintFields[j][k].equals("box"))
												str_body += PrintUtil.NumPad(row.boxqnt, mPrintFieldSizes[j][k], 0);
											else
												if (mPrintFields[j][k].equals("dc"))
												str_body += PrintUtil.NumPad(row.dc, mPrintFieldSizes[j][k], 0);
											else
												if (mPrintFields[j][k].equals("prnbigo"))
												str_body += PrintUtil.KorRPad(row.bigo, mPrintFieldSizes[j][k]);
											else
												if (mPrintFields[j][k].equals("pname")) {
												// 상품명 앞에 면세/영세 구분자를 붙인다
												if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
													if (row.tax_type == 0) // 면세
														row.prodName = "*" + row.prodName;
													else
														if (row.tax_type == 2) // 영세
														row.prodName = "@" + row.prodName;
												}

												str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, row.prodName), mPrintFieldSizes[j][k]);

												// 붙인 구분자를 다시 뗀다
												if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
													if (row.tax_type == 0) // 면세
														row.prodName = row.prodName.substring(1);
													else
														if (row.tax_type == 2) // 영세
														row.prodName = row.prodName.substring(1);
												}
											} else
												if (mPrintFields[j][k].equals("pnorm"))
												str_body += PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, row.prodNorm), mPrintFieldSizes[j][k]);
											else
												if (mPrintFields[j][k].equals("boxpieceqnt"))
												str_body += PrintUtil.KorRPad(BizRule.joinBoxPieceQnt(row.boxqnt, row.piceqnt, row.qnt), mPrintFieldSizes[j][k]);
										}
									}

									if (!str_body.equals(""))
										mListItem.put("Goods" + mListItem.size(), str_body);
								}
							}

							// 관리코드
							if (mSharePref.getBoolean("receiptset_code2", false) && (row.code2 != null) && !(row.code2.equals(""))) {
								str_body = row.code2;
								mListItem.put("Goods" + mListItem.size(), str_body);
							}

							// 상품 바코드 출력
							if (!isEmptyList && mSharePref.getBoolean("receiptset_product_barcode", true) && !TextUtils.isEmpty(row.barCode)) {
								// Unlike the tax-grouped branch, this passes the barcode text
								// itself rather than an image path.
								mListItem.put("BarCode_Left" + mListItem.size(), row.barCode);
								mListItem.put("Empty_small" + mListItem.size(), " ");
							}

							// There is no separator after the last row, so it does not double the
							// line that closes the list.
							if ((mSharePref.getBoolean("receiptset_separate_line", false)) && (i < mArrList.size() - 1)) {
								str_body = "";
								mListItem.put("Line" + mListItem.size(), AddLine());
							}

						} // for
					} // else

					// tot keeps the pass-0 subtotal. When returns are split this is sales only;
					// otherwise it is every row.
					if (r == 0)
						tot = returnTot;

					if (loopCount == 1) {
						// The subtotal is printed only when returns are split and the pass has a
						// nonzero total.
						if (returnTot != 0) {
							str_body = "";
							str_body = "소    계: " + PrintUtil.NumPad(returnTot, 22, myapp.getWonDecNum());
							mListItem.put("Line" + mListItem.size(), AddLine());
							mListItem.put("Body" + mListItem.size(), str_body);
							str_body = "";

							mListItem.put("Line" + mListItem.size(), AddLine());
						}

						// normalTot keeps the pass-1 subtotal, which is the return rows, and it is
						// printed as 반품액 below.
						if ((r == 1))
							normalTot = returnTot;

						// After the sales pass, a 반품내역 title opens the return section.
						if (r == 0) {
							mListItem.put("Line" + mListItem.size(), AddLine());
							mListItem.put("Line" + mListItem.size(), AddLine());
							mListItem.put("Title" + mListItem.size(), "반품내역");
							mListItem.put("Empty" + mListItem.size(), " ");
						}
						// returnTot and dataCnt are reset only when there are two passes, so the
						// second pass starts its subtotal and line numbers from zero.
						returnTot = 0; // 소계 초기화
						dataCnt = 0; // dataCnt 초기화
					}
				} // for
				String strTyp = "";
				if (!strTyp.equals(""))
					mListItem.put("Line" + mListItem.size(), AddLine());

				if (isSeparateMinus) {
					// 반품이 없으면 합계를 생략하는 설정
					if (!mSharePref.getBoolean("receiptset_sales_return", false)) {
						mListItem.put("Line" + mListItem.size(), AddLine());
						// sum[2] adds up the totals from both passes, so 순매출액 equals tot +
						// normalTot. For example, with sales of 10,000 and return totals of
						// -2,000, it prints 8,000.
						str_body = "총매출액: " + PrintUtil.NumPad(tot, 22, 0) + "\n";
						str_body += "반 품 액: " + PrintUtil.NumPad(normalTot, 22, 0) + "\n";
						str_body += "순매출액: " + PrintUtil.NumPad(sum[2], 22, 0);
						mListItem.put("Body" + mListItem.size(), str_body);
					} else {
						if (countMinus > 0) { // 반품이 있다면
							mListItem.put("Line" + mListItem.size(), AddLine());
							str_body = "총매출액: " + PrintUtil.NumPad(tot, 22, 0) + "\n";
							str_body += "반 품 액: " + PrintUtil.NumPad(normalTot, 22, 0) + "\n";
							str_body += "순매출액: " + PrintUtil.NumPad(sum[2], 22, 0);
							mListItem.put("Body" + mListItem.size(), str_body);
						}
					}
					// When the quantity summary follows, it adds its own closing line, so one is
					// skipped here to avoid two in a row.
					if (!mSharePref.getBoolean("receiptset_qnt", false))
						mListItem.put("Line" + mListItem.size(), AddLine());
				} else
					mListItem.put("Line" + mListItem.size(), AddLine());

				if (mSharePref.getBoolean("receiptset_qnt", false)) {

					// 수량 출력시 Box/Piece/Qnt 처리
					if (myapp.getManageMentBox()) { // box , pce, ea

						String totQnt = myapp.getQntFormat(totWeight) + "/" + myapp.getQntFormat(totSale) + "/(" + myapp.getQntFormat(sum[4]) + ")";
						str_body = "총 수 량: " + totQnt;
						str_body = PrintUtil.KorLeft(str_body, 32) + "\n";

						mListItem.put("Body" + mListItem.size(), str_body);
						mListItem.put("Line" + mListItem.size(), AddLine());
					} else {

						str_body = "총 수 량: " + PrintUtil.NumPad(sum[4], 22, 0);
						mListItem.put("Body" + mListItem.size(), str_body);
						mListItem.put("Line" + mListItem.size(), AddLine());
					}
				}

				// 매입일경우 권한이 없으면 금액을 출력하지 않는다
				if ((mBizMode == 0) && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

				}
				else {
					if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
						if (sum[5] != 0)
							mListItem.put("Body" + mListItem.size(), "(*)면세물품: " + PrintUtil.NumPad(sum[5], 19, myapp.getWonDecNum()));

						if (sum[6] != 0)
							mListItem.put("Body" + mListItem.size(), "(@)영세물품: " + PrintUtil.NumPad(sum[6], 19, myapp.getWonDecNum()));

						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) { // 공급가액
							// 과세
							mListItem.put("Body" + mListItem.size(), "과세물품: " + PrintUtil.NumPad(sum[0] - sum[5] - sum[6], 19, myapp.getWonDecNum()));
							// 부가세
							mListItem.put("Body" + mListItem.size(), "부 가 세: " + PrintUtil.NumPad(sum[1], 19, myapp.getWonDecNum()));
						}

						if (sum[3] != 0) { // 할인금액

							if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false))
								mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(sum[3], 19, myapp.getWonDecNum()));
							else
								mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(sum[3], 19, myapp.getWonDecNum()));
						}
					} else {
						if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) { // 공급가액

							mListItem.put("Body" + mListItem.size(), "공급가액: " + PrintUtil.NumPad(sum[0], 22, myapp.getWonDecNum()));
							mListItem.put("Body" + mListItem.size(), "부 가 세: " + PrintUtil.NumPad(sum[1], 22, myapp.getWonDecNum()));
						}

						if (sum[3] != 0) { // 할인금액
							if (mSharePref.getBoolean("receiptset_dc", false) && mSharePref.getBoolean("receiptset_supplyprice_taxation", false))
								mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(sum[3], 22, myapp.getWonDecNum()));
							else
								mListItem.put("Body" + mListItem.size(), "할인금액: " + PrintUtil.NumPad(sum[3], 22, myapp.getWonDecNum()));
						}

					}
					// The large-font total uses width 11 and the normal one uses width 24.
					if (mSharePref.getBoolean("receiptset_print_font_size1", true))
						mListItem.put("TTotal_Big" + mListItem.size(), "합계:" + PrintUtil.NumPad(sum[2], 11, myapp.getWonDecNum()));
					else
						mListItem.put("TTotal" + mListItem.size(), "합계:" + PrintUtil.NumPad(sum[2], 24, myapp.getWonDecNum()));

				}
			}
			mListItem.put("Line" + mListItem.size(), AddLine());

			// 결제수금
			if (useRecvList) {

				if (mBizMode == 1) { // 매출 수금 ....

					// 입금할인
					if (recvDc > 0) {
						// With the large-font option, the label and the amount go in as two
						// separate Body_Big entries at width 16.
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "입금할인: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
					}

					// 입금총액
					if (mSharePref.getBoolean("money_print_font_size5", false)) {
						mListItem.put("Body_Big" + mListItem.size(), "입금총액: ");
						mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "입금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum()));

					// 현금입금
					if (recvCash > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "현금입금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "현금입금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum()));
					}

					// 카드입금
					if (recvCard > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "카드입금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "카드입금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum()));
					}

					// 통장입금
					if (recvBankBook > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "통장입금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "통장입금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum()));
					}

					// 기타입금
					if (recvEtc > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "기타입금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "기타입금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum()));
					}

				} else { // 매입 수금 ....

					// 출금할인
					if (recvDc > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "출금할인: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvDc, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "출금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
					}

					// 출금총액
					if (mSharePref.getBoolean("money_print_font_size5", false)) {
						mListItem.put("Body_Big" + mListItem.size(), "출금총액: ");
						mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvTot, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "출금총액: " + PrintUtil.NumPad(recvTot, 22, myapp.getWonDecNum()));

					// 현금출금
					if (recvCash > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "현금출금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCash, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "현금출금: " + PrintUtil.NumPad(recvCash, 21, myapp.getWonDecNum()));
					}

					// 카드출금
					if (recvCard > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "카드출금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvCard, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "카드출금: " + PrintUtil.NumPad(recvCard, 21, myapp.getWonDecNum()));
					}

					// 통장출금
					if (recvBankBook > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "통장출금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvBankBook, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "통장출금: " + PrintUtil.NumPad(recvBankBook, 21, myapp.getWonDecNum()));
					}

					// 기타출금
					if (recvEtc > 0) {
						if (mSharePref.getBoolean("money_print_font_size5", false)) {
							mListItem.put("Body_Big" + mListItem.size(), "기타출금: ");
							mListItem.put("Body_Big" + mListItem.size(), PrintUtil.NumPad(recvEtc, 16, myapp.getWonDecNum()));
						} else
							mListItem.put("Body" + mListItem.size(), "기타출금: " + PrintUtil.NumPad(recvEtc, 21, myapp.getWonDecNum()));
					}
				}

			}

			if (useBaln) {
				double balAmt = 0;

				// 매출
				if (mBizMode == 1) {
					// Worked example: a current balance of 50,000, received 20,000, discount 0 and
					// this slip 30,000 give a previous balance of 40,000.
					balAmt = curBalnAmt + recvTot + recvDc - sum[2]; // 전미수 = 현미수 + 수금 + 할인 - 이번 합계
					if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
						mListItem.put("TTotal_Big" + mListItem.size(), "전미수: ");
						mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(balAmt, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "전미수: " + PrintUtil.NumPad(balAmt, 24, myapp.getWonDecNum()));
					// 현미수금액...
					if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
						mListItem.put("TTotal_Big" + mListItem.size(), "현미수: ");
						mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
				} else { // 매입
					// This is the same formula as for sales, applied to the unpaid purchase
					// balance.
					balAmt = curBalnAmt + recvTot + recvDc - sum[2];
					if (mSharePref.getBoolean("receiptset_print_font_size2", false)) {
						mListItem.put("TTotal_Big" + mListItem.size(), "전미불: ");
						mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(balAmt, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "전미불: " + PrintUtil.NumPad(balAmt, 24, myapp.getWonDecNum()));
					// 현미불금액...
					if (mSharePref.getBoolean("receiptset_print_font_size3", false)) {
						mListItem.put("TTotal_Big" + mListItem.size(), "현미불: ");
						mListItem.put("TTotal_Big" + mListItem.size(), PrintUtil.NumPad(curBalnAmt, 16, myapp.getWonDecNum()));
					} else
						mListItem.put("Body" + mListItem.size(), "현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
				}
				mListItem.put("Line" + mListItem.size(), AddLine());
			}

			// Card transaction details are added only for sales and only when a card device is
			// enabled.
			if (mSharePref.getBoolean("is_use_card_device", false) && (mBizMode == 1))
				getCardTradeInfo(); // 거래내역

			// 출력 메모
			String memoMsg = "";
			// Memos 0 through mPrintMemoLastIndex are printed inclusively. An empty memo still
			// adds a newline so later memos keep their row, and an index below 0 skips the whole
			// block.
			if (mPrintMemoLastIndex >= 0) {
				for (int m = 0; m <= mPrintMemoLastIndex; m++) {
					if (TextUtils.isEmpty(mPrintMemos[m]))
						memoMsg = memoMsg += "\n";
					else
						memoMsg += mPrintMemos[m] + "\n";
				}

				if (mSharePref.getBoolean("memo_print_font_size4", false))
					mListItem.put("Body_Memo" + mListItem.size(), memoMsg);
				else
					mListItem.put("Body" + mListItem.size(), memoMsg);

				mListItem.put("Line" + mListItem.size(), AddLine());
			}

			// 전자서명
			if (myapp.getUseElectronicSign() && mSharePref.getBoolean("electronic_sign_use", false)) {
				mListItem.put("Sign_Small" + mListItem.size(), "전자서명됨");
				mListItem.put("Empty_Sign" + mListItem.size(), "\n");

				mListItem.put("Line" + mListItem.size(), AddLine());
			} else {
				if (mSharePref.getBoolean("receiptset_sign", true)) {

					mListItem.put("Sign_Small" + mListItem.size(), "서명:");
					mListItem.put("Empty_Sign" + mListItem.size(), "\n");

					mListItem.put("Line" + mListItem.size(), AddLine());
				}
			}

			// 판매번호 바코드 출력
			if (!isEmptyList && mSharePref.getBoolean("receiptset_barcode", true) && !TextUtils.isEmpty(mDealListNo) && !mDealListNo.equals("null")) {

				mListItem.put("Empty" + mListItem.size(), "\n\n");
				mListItem.put("BarCodeNumber" + mListItem.size(), mDealListNo);
			}

			// Five fixed blank entries always come before the configurable bottom space.
			mListItem.put("Empty" + mListItem.size(), "\n");
			mListItem.put("Empty" + mListItem.size(), "\n");
			mListItem.put("Empty" + mListItem.size(), "\n");
			mListItem.put("Empty" + mListItem.size(), "\n");
			mListItem.put("Empty" + mListItem.size(), "\n");

			// This follows the same rule as the top space: 2 or more adds that many rows.
			if (Integer.parseInt(mBottomEmptySpace) > 1) {
				for (int e = 0; e < Integer.parseInt(mBottomEmptySpace); e++)
					mListItem.put("Empty" + mListItem.size(), " ");
			}

			// The ordered map is turned into two parallel arrays, key[i] and value[i], because the
			// preview receives them as Intent extras and the order must survive.
			String[] keyResult = new String[mListItem.size()];
			String[] valueResult = new String[mListItem.size()];

			int m = 0;
			for (String key : mListItem.keySet()) {
				String value = mListItem.get(key);
				keyResult[m] = key;
				valueResult[m] = value;
				m++;
			}

			String key = keyResult[0];
			String value = valueResult[0];

			Intent intent_preview = new Intent(SaleEditAct.this, PrintPreviewAct.class);
			intent_preview.putExtra("keyArr", keyResult);
			intent_preview.putExtra("valueArr", valueResult);

			// The preview is opened with request code 12, and this method always reports success.
			startActivityForResult(intent_preview, ACT_PRINTPREVIEW);

			return true;
		}

        /**
         * Builds the receipt top to bottom: title, dates, office block, customer block, item
         * lines, totals, collections, balances, card data, memos, signature, and slip barcode.
         * Only the two address-wrapping blocks catch exceptions, and the method always returns
         * true when it finishes.
         */
        private boolean printContWooSim() {
            String stemp = "", stemp2, stemp3;

            double totAmt = 0.0, totTax = 0.0, totAll = 0.0, totDc = 0.0, saleAmt = 0.0, recvRtnAmt = 0.0;
            double taxationAmt = 0.0, untaxationAmt = 0.0;
            double totQnt = 0.0;
            double subAmt = 0.0;
            int cnt = 0, plusCnt = 0, minusCnt = 0, minusPrintCnt = 0;

            double boxcnt = 0.0;
            double piecnt = 0.0;

            stemp = "";
            printWoosimMsgLine(true, false, false, 2, 2, 2, mSharePref.getString(
                    "receiptset_title", "영 수 증") + "\n");

            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                if (mTradeDateTime != null)
                    printWoosimMsgLine(false, false, false, 1, 1, 1, "거래일시: "
                            + mTradeDateTime);
                printWoosimMsgLine(false, false, false, 1, 1, 1, "발행일시: "
                        + printDateTime);
            }
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                if (mBizMode == 0
                        && mSharePref.getBoolean(
                        "receiptset_header_support2", true)) {
                    printWoosimMsgLine(false, false, false, 1, 1, 1,
                            "--------------------------------");
                    printWoosimMsgLine(false, false, false, 2, 1, 2, "공급받는자");
                }
                printWoosimMsgLine(false, false, false, 1, 1, 1,
                        "--------------------------------");
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support2",
                            true)) {
                        // With the heading printed on its own line, the name gets the full 32
                        // columns. Otherwise it shares the line with the 공급받는자: prefix, and the
                        // widths assume Hangul takes two columns: 11 + 21 = 32. For 공급자: the split
                        // is 7 + 25 = 32.
                        stemp2 = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
                    } else {
                        stemp2 = "공급받는자:"
                                + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 21) + "\n";
                    }
                    if (mSharePref.getBoolean("print_ceoName_Cust", true)) {
                        stemp2 += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(),
                                32) + "\n";
                    }
                    if (mSharePref.getBoolean(
                            "print_business_number_Cust", true)) {
                        // Business number and phone share one line: 16 + 16 = 32 columns.
                        stemp2 += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        stemp2 += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(),
                                16);
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support",
                            true)) {
                        stemp2 = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
                    } else {
                        stemp2 = "공급자:"
                                + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 25)
                                + "\n";
                    }
                    if (mSharePref.getBoolean("print_ceoName_sup", true)) {
                        stemp2 += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(),
                                32) + "\n";
                    }
                    if (mSharePref.getBoolean(
                            "print_business_number_sup", true)) {
                        stemp2 += PrintUtil.KorRPad(myapp.getOfcSn(), 16);
                    }
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        stemp2 += PrintUtil.KorLeft(" T:" + myapp.getOfcTel(),
                                16);
                    }
                }
                printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);

                // This array is used only if the try block fails before linecount is computed.
                String[] addressbuf = new String[10];
                try {
                    // Integer division runs before Math.ceil, so linecount is length / 16 + 1. A
                    // 40-character address gives 40 / 16 = 2, plus 1, so 3 slots. A 16-character
                    // address gives 2 slots.
                    int linecount = (int) Math.ceil(myapp.getOfcAddr().length() / 16) + 1;
                    addressbuf = new String[linecount];
                    for (int i = 0; i < linecount; i++) {
                        addressbuf[i] = "";
                    }

                    String buf;
                    int linenum = 0;
                    for (int i = 0; i < myapp.getOfcAddr().length(); i++) {
                        buf = myapp.getOfcAddr().substring(i, i + 1);

                        // The first character of a line is always taken without checking. After
                        // that, CheckKorean decides whether the next character still fits on the
                        // current line or starts the next slot.
                        if (TextUtils.isEmpty(addressbuf[linenum])) {
                            addressbuf[linenum] += buf;
                            continue;
                        } else {
                            // 한글이 짤리는지 체크
                            if (myapp.CheckKorean(addressbuf[linenum], buf)) {
                                addressbuf[linenum] += buf;
                            } else {
                                linenum++;
                                addressbuf[linenum] += buf;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("print_address_Cust", true)) {
                        for (int i = 0; i < addressbuf.length; i++) {
                            if (!TextUtils.isEmpty(addressbuf[i]))
                                printWoosimMsgLine(false, false, false, 1, 1, 1,
                                        PrintUtil.KorLeft(addressbuf[i], 32));
                        }
                    }
                    if (mSharePref.getBoolean("print_chargeInfo_Cust", true)) {
                        stemp2 = PrintUtil.KorRPad(
                                "담당자:" + myapp.getEmpName(), 16)
                                + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                    }
                } else {
                    if (mSharePref.getBoolean("print_address_sup", true)) {
                        for (int i = 0; i < addressbuf.length; i++) {
                            if (!TextUtils.isEmpty(addressbuf[i]))
                                printWoosimMsgLine(false, false, false, 1, 1, 1,
                                        PrintUtil.KorLeft(addressbuf[i], 32));
                        }
                    }
                    if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                        stemp2 = PrintUtil.KorRPad(
                                "담당자:" + myapp.getEmpName(), 16)
                                + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
                        printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                    }
                }
            }
            // 거래처 정보
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                stemp2 = "";
                stemp2 += printLine();

                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support",
                            true)) {
                        if (mBizMode == 1) {
                            printWoosimMsgLine(false, false, false, 2, 1, 2,
                                    "공급받는자");
                        } else
                            printWoosimMsgLine(false, false, false, 2, 1, 2,
                                    "공  급  자");
                        stemp2 += printLine();
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support2",
                            true)) {
                        if (mBizMode == 1) {
                            printWoosimMsgLine(false, false, false, 2, 1, 2,
                                    "공급받는자");
                        } else
                            printWoosimMsgLine(false, false, false, 2, 1, 2,
                                    "공  급  자");
                        stemp2 += printLine();
                    }
                }

                // A missing mobile prints as an empty value after M: instead of the text null.
                String mobile = mTblCust.mobile;
                if (mTblCust.mobile == null) {
                    mobile = "";
                }

                // compname must be non-null because replaceAll is called on it directly.
                // Backslashes become the fullwidth ￦, as in the product names.
                String custName = mTblCust.compname;
                custName = custName.replaceAll("\\\\", "￦");
                custName = myapp.ChangeCharBixolon(mDeviceKind, custName);

                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("receiptset_header_support",
                            true)) {
                        stemp2 += PrintUtil.KorLeft(custName, 32) + "\n";
                    } else {
                        if (mBizMode == 0) {
                            stemp2 += "공급자:" + PrintUtil.KorLeft(custName, 25)
                                    + "\n";
                        } else
                            stemp2 += "공급받는자:"
                                    + PrintUtil.KorLeft(custName, 21) + "\n";
                    }
                } else {
                    if (mSharePref.getBoolean("receiptset_header_support2",
                            true)) {
                        stemp2 += PrintUtil.KorLeft(custName, 32) + "\n";
                    } else {
                        if (mBizMode == 0) {
                            stemp2 += "공급자:" + PrintUtil.KorLeft(custName, 25)
                                    + "\n";
                        } else
                            stemp2 += "공급받는자:"
                                    + PrintUtil.KorLeft(custName, 21) + "\n";
                    }
                }
                if (!TextUtils.isEmpty(stemp2)) {
                    printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                    stemp2 = "";
                }

                // Preference suffixes follow the role, not the party. In mode 0 the office block
                // above used the _Cust keys under the 공급받는자 heading, and here the customer uses
                // the _sup keys. Mode 1 swaps both.
                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("print_ceoName_sup", true)) {
                        stemp2 += PrintUtil.KorRPad(
                                "대표자:" + mTblCust.ceoname, 15);
                    }
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        // Customer details print two to a line: 15 left-aligned plus 17
                        // right-aligned = 32 columns.
                        stemp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
                    }
                    if (mSharePref.getBoolean("print_business_number_sup",
                            true)) {
                        stemp2 += PrintUtil.KorRPad(mTblCust.compsn, 15);
                    }
                    // The mobile number is gated by the same telephone preference as T:.
                    if (mSharePref.getBoolean("print_telphone_sup", true)) {
                        stemp2 += PrintUtil.KorLPad(" M:" + mobile, 17);
                    }
                } else {
                    if (mSharePref
                            .getBoolean("print_ceoName_Cust", true)) {
                        stemp2 += PrintUtil.KorRPad(
                                "대표자:" + mTblCust.ceoname, 15);
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        stemp2 += PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);
                    }
                    if (mSharePref.getBoolean("print_business_number_Cust",
                            true)) {
                        stemp2 += PrintUtil.KorRPad(mTblCust.compsn, 15);
                    }
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        stemp2 += PrintUtil.KorLPad(" M:" + mobile, 17);
                    }
                }
                if (!TextUtils.isEmpty(stemp2)) {
                    printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                    stemp2 = "";
                }

                // Same wrapping as the office address, applied to the customer's full address.
                String[] addressbuf = new String[10];
                try {
                    int linecount = (int) Math.ceil(mTblCust.getFullAddr().length() / 16) + 1;
                    addressbuf = new String[linecount];
                    for (int i = 0; i < linecount; i++) {
                        addressbuf[i] = "";
                    }

                    String buf;
                    int linenum = 0;
                    for (int i = 0; i < mTblCust.getFullAddr().length(); i++) {
                        buf = mTblCust.getFullAddr().substring(i, i + 1);

                        if (TextUtils.isEmpty(addressbuf[linenum])) {
                            addressbuf[linenum] += buf;
                            continue;
                        } else {
                            // 한글이 짤리는지 체크
                            if (myapp.CheckKorean(addressbuf[linenum], buf)) {
                                addressbuf[linenum] += buf;
                            } else {
                                linenum++;
                                addressbuf[linenum] += buf;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                if (mBizMode == 0) {
                    if (mSharePref.getBoolean("print_chargeInfo_sup", true)) {
                        for (int i = 0; i < addressbuf.length; i++) {
                            if (!TextUtils.isEmpty(addressbuf[i]))
                                printWoosimMsgLine(false, false, false, 1, 1, 1,
                                        PrintUtil.KorLeft(addressbuf[i], 32));
                        }
                    }
                } else {
                    if (mSharePref.getBoolean("print_telphone_Cust", true)) {
                        for (int i = 0; i < addressbuf.length; i++) {
                            if (!TextUtils.isEmpty(addressbuf[i]))
                                printWoosimMsgLine(false, false, false, 1, 1, 1,
                                        PrintUtil.KorLeft(addressbuf[i], 32));
                        }
                    }
                }
            }

            // An empty item list skips the whole item and total section. Every accumulator then
            // stays 0 for the balance line.
            if (isEmptyList == false) {
                // 상품 리스트 헤더
                stemp2 = stemp;
                int linecnt = 0;

                stemp2 += printLine();

                if (mSharePref.getBoolean("receiptset_header", true)) {
                    // Blank header lines are skipped.
                    linecnt = mPrintHeader.length;
                    for (int i = 0; i < linecnt; i++) {
                        if (!TextUtils.isEmpty(mPrintHeader[i])) {
                            // The same permission test as the price and total columns. The header
                            // words are overwritten with two spaces each so the headings line up
                            // with the blanked columns. The change is made in mPrintHeader itself
                            // and lasts for later prints.
                            if (mBizMode == 0
                                    && !(myapp.newAuthz.GetValue(
                                    "(GV)BuyPriceShow", 0))) {
                                if (mPrintHeader[i].contains("단가"))
                                    mPrintHeader[i] = mPrintHeader[i]
                                            .replaceAll("단가", "  ");
                                if (mPrintHeader[i].contains("할인"))
                                    mPrintHeader[i] = mPrintHeader[i]
                                            .replaceAll("할인", "  ");
                                if (mPrintHeader[i].contains("금액"))
                                    mPrintHeader[i] = mPrintHeader[i]
                                            .replaceAll("금액", "  ");
                            }

                            printWoosimMsgLine(true, false, false, 1, 1, 1,
                                    mPrintHeader[i]);
                        }
                    }

                    // The 관리코드 heading prints only with the list header, while each item's code2
                    // line below depends only on receiptset_code2.
                    if (mSharePref.getBoolean("receiptset_code2", false)) {
                        printWoosimMsgLine(true, false, false, 1, 1, 1, "관리코드");
                    }
                }

                stemp2 += printLine();

                // 상품 리스트
                int startidx = 0, endidx = 0;
                // Split mode makes two passes over the items: pass 0 prints sales, and pass 1
                // prints returns under a 반품내역 heading. A row counts as a return when slip_type is
                // 10 or qnt is negative. endidx becomes 1 only if at least one such row exists, so
                // a slip with no returns still makes a single pass.
                if (isSeparateMinus) {
                    for (int s = 0; s < mArrList.size(); s++) {
                        if (mArrList.get(s).slip_type == 10
                                || mArrList.get(s).qnt < 0) {
                            minusCnt++;
                            endidx = 1;
                        }
                    }
                } else {
                    // -1 is a sentinel. The separator test uses mArrList.size() - minusCnt ==
                    // plusCnt, and plusCnt stays 0 outside split mode. That makes the left side
                    // size + 1, which can never equal 0, so the test stays false.
                    minusCnt = -1;
                }

                ArrayList<SaleEditMainItem> taxationList = new ArrayList<SaleEditMainItem>();
                ArrayList<SaleEditMainItem> untaxationList = new ArrayList<SaleEditMainItem>();
                // tax_type 1 rows go under 과세상품 and every other tax_type under 면세상품. The totals
                // printed with the * and @ markers come from tax_type 0 and tax_type 2 rows.
                for (int i = 0; i < mArrList.size(); i++) {
                    if (mArrList.get(i).tax_type == 1)
                        taxationList.add(mArrList.get(i));
                    else
                        untaxationList.add(mArrList.get(i));
                }

                for (int i = startidx; i <= endidx; i++) {
                    // Grouping by tax class applies only to pass 0. The returns pass always uses
                    // the plain mArrList order.
                    if (i == 0 && mIsPrintSortTax) {
                        for (int j = 0; j < 2; j++) {
                            ArrayList<SaleEditMainItem> arrList = new ArrayList<SaleEditMainItem>();

                            if (j == 0) {
                                if (mSharePref.getBoolean(
                                        "receiptset_sort_pname", false))
                                    arrList = sortMainList_Tax(
                                            myComparator_pname, false,
                                            taxationList);
                                else
                                    arrList = taxationList;
                            } else if (j == 1) {
                                if (mSharePref.getBoolean(
                                        "receiptset_sort_pname", false))
                                    arrList = sortMainList_Tax(
                                            myComparator_pname, false,
                                            untaxationList);
                                else
                                    arrList = untaxationList;
                            }
                            if (arrList.size() > 0) {
                                if (j == 0) {
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 2, "과세상품");
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, "--------------------------------");
                                } else {
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, "--------------------------------");
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 2, "면세상품");
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, "--------------------------------");
                                }

                                // Reset per group, and fed only by tax_type 1 rows, so only group
                                // 0 adds to it.
                                double taxationSub = 0.0;
                                cnt = 0;
                                for (int k = 0; k < arrList.size(); k++) {
                                    SaleEditMainItem item = arrList.get(k);
                                    // Pass 0 skips return rows and pass 1 prints only them. A qnt of
                                    // 0 with slip_type other than 10 is printed in pass 0 only.
                                    if (endidx == 1) {
                                        if (i == 0
                                                && (item.slip_type == 10 || item.qnt < 0)) {
                                            continue;
                                        } else if (i == 1 && !(item.slip_type == 10 || item.qnt < 0)) {
                                            continue;
                                        }
                                    }

                                    if (isSeparateMinus) {
                                        if (item.qnt < 0)
                                            minusPrintCnt++;
                                        else
                                            plusCnt++;
                                    }
                                    cnt++;

                                    totAmt += item.amt;
                                    totTax += item.tax;
                                    totAll += item.total;
                                    totDc += item.dc;
                                    totQnt += item.qnt;
                                    boxcnt += item.boxqnt;
                                    piecnt += item.piceqnt;

                                    if (item.tax_type == 0) {
                                        taxationAmt += item.total;
                                    } else if (item.tax_type == 2) {
                                        untaxationAmt += item.total;
                                    } else if (item.tax_type == 1) {
                                        taxationSub += item.total;
                                    }
                                    subAmt += item.total;
                                    // Each field row becomes one printed line per item, switched
                                    // by receiptset_line{x+1}_use (row 0 uses
                                    // receiptset_line1_use). Null and none columns are skipped. A
                                    // space precedes every shown column after slot 0, even when
                                    // earlier slots were skipped.
                                    for (int x = 0; x < mPrintFields.length; x++) {
                                        if (mSharePref.getBoolean(
                                                "receiptset_line" + (x + 1) + "_use",
                                                true)) {
                                            stemp = "";
                                            for (int y = 0; y < mPrintFields[x].length; y++) {
                                                if (mPrintFields[x][y] != null
                                                        && !mPrintFields[x][y]
                                                        .equals("none")) {

                                                    if (y > 0)
                                                        stemp += " ";

                                                    // seq is zero-padded to the column width. With width
                                                    // 3, item 7 prints as 007. cnt restarts per tax
                                                    // group and per pass.
                                                    if (mPrintFields[x][y]
                                                            .equals("seq"))
                                                        stemp += String
                                                                .format("%0"
                                                                                + String.valueOf(mPrintFieldSizes[x][y])
                                                                                + "d",
                                                                        cnt);
                                                    else if (mPrintFields[x][y]
                                                            .equals("pnamepnorm")) {
                                                        if (mSharePref
                                                                .getBoolean(
                                                                        "receiptset_separate_taxation",
                                                                        false)) {
                                                            // The * or @ marker is put on prodName only while
                                                            // the column is padded. It is removed by
                                                            // substring(1) below under the same preference and
                                                            // tax_type test. The items live in mArrList, so if
                                                            // only the prefix remained, the name would grow by
                                                            // one marker on every reprint.
                                                            if (item.tax_type == 0) {
                                                                item.prodName = "*"
                                                                        + item.prodName;
                                                            } else if (item.tax_type == 2) {
                                                                item.prodName = "@"
                                                                        + item.prodName;
                                                            }
                                                        }
                                                        // Each backslash becomes the fullwidth ￦ before
                                                        // padding. In Java source the regex "\\\\" matches a
                                                        // single backslash.
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        myapp.ChangeCharBixolon(mDeviceKind,
                                                                                BizRule.joinPNameNorm(
                                                                                        item.prodName,
                                                                                        item.prodNorm)
                                                                                        .replaceAll(
                                                                                                "\\\\",
                                                                                                "￦")),
                                                                        mPrintFieldSizes[x][y]);
                                                        if (mSharePref
                                                                .getBoolean(
                                                                        "receiptset_separate_taxation",
                                                                        false)) {
                                                            if (item.tax_type == 0) {
                                                                item.prodName = item.prodName
                                                                        .substring(1);
                                                            } else if (item.tax_type == 2) {
                                                                item.prodName = item.prodName
                                                                        .substring(1);
                                                            }
                                                        }
                                                    } else if (mPrintFields[x][y]
                                                            .equals("price")) {
                                                        // With mode 0 and no (GV)BuyPriceShow permission,
                                                        // price and total are replaced by as many spaces as
                                                        // the column width. The row keeps its layout while
                                                        // the amounts stay hidden.
                                                        if (mBizMode == 0
                                                                && !(myapp.newAuthz
                                                                .GetValue(
                                                                        "(GV)BuyPriceShow",
                                                                        0))) {
                                                            for (int z = 0; z < mPrintFieldSizes[x][y]; z++) {
                                                                stemp += " ";
                                                            }
                                                        } else
                                                            stemp += PrintUtil
                                                                    .NumPad(
                                                                            item.price,
                                                                            mPrintFieldSizes[x][y],
                                                                            myapp.getPriDecNum());
                                                    } else if (mPrintFields[x][y]
                                                            .equals("pce_bcode1")) {
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        item.barCode,
                                                                        mPrintFieldSizes[x][y]);
                                                    } else if (mPrintFields[x][y]
                                                            .equals("qnt"))
                                                        stemp += PrintUtil
                                                                .NumPad(item.qnt,
                                                                        mPrintFieldSizes[x][y],
                                                                        myapp.getQntDecNum());
                                                    else if (mPrintFields[x][y]
                                                            .equals("total")) {
                                                        if (mBizMode == 0
                                                                && !(myapp.newAuthz
                                                                .GetValue(
                                                                        "(GV)BuyPriceShow",
                                                                        0))) {
                                                            for (int z = 0; z < mPrintFieldSizes[x][y]; z++) {
                                                                stemp += " ";
                                                            }
                                                        } else
                                                            stemp += PrintUtil
                                                                    .NumPad(item.total,
                                                                            mPrintFieldSizes[x][y],
                                                                            myapp.getWonDecNum());
                                                    } else if (mPrintFields[x][y]
                                                            .equals("box"))
                                                        stemp += PrintUtil
                                                                .NumPad(item.boxqnt,
                                                                        mPrintFieldSizes[x][y],
                                                                        0);
                                                    else if (mPrintFields[x][y]
                                                            .equals("dc"))
                                                        stemp += PrintUtil
                                                                .NumPad(item.dc,
                                                                        mPrintFieldSizes[x][y],
                                                                        0);
                                                    else if (mPrintFields[x][y]
                                                            .equals("prnbigo"))
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        item.bigo,
                                                                        mPrintFieldSizes[x][y]);
                                                    else if (mPrintFields[x][y]
                                                            .equals("pname")) {
                                                        if (mSharePref
                                                                .getBoolean(
                                                                        "receiptset_separate_taxation",
                                                                        false)) {
                                                            if (item.tax_type == 0) {
                                                                item.prodName = "*"
                                                                        + item.prodName;
                                                            } else if (item.tax_type == 2) {
                                                                item.prodName = "@"
                                                                        + item.prodName;
                                                            }
                                                        }
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        myapp.ChangeCharBixolon(mDeviceKind,
                                                                                item.prodName),
                                                                        mPrintFieldSizes[x][y]);
                                                        if (mSharePref
                                                                .getBoolean(
                                                                        "receiptset_separate_taxation",
                                                                        false)) {
                                                            if (item.tax_type == 0) {
                                                                item.prodName = item.prodName
                                                                        .substring(1);
                                                            } else if (item.tax_type == 2) {
                                                                item.prodName = item.prodName
                                                                        .substring(1);
                                                            }
                                                        }
                                                    } else if (mPrintFields[x][y]
                                                            .equals("pnorm"))
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        myapp.ChangeCharBixolon(mDeviceKind,
                                                                                item.prodNorm),
                                                                        mPrintFieldSizes[x][y]);
                                                    else if (mPrintFields[x][y]
                                                            .equals("boxpieceqnt"))
                                                        stemp += PrintUtil
                                                                .KorRPad(
                                                                        BizRule.joinBoxPieceQnt(
                                                                                item.boxqnt,
                                                                                item.piceqnt,
                                                                                item.qnt),
                                                                        mPrintFieldSizes[x][y]);
                                                }
                                            }
                                            // A row whose columns were all skipped is not printed
                                            // at all.
                                            if (!stemp.equals(""))
                                                printWoosimMsgLine(false,
                                                        false, false, 1, 1, 1,
                                                        stemp);
                                        }
                                    }
                                    if (mSharePref.getBoolean(
                                            "receiptset_code2", false)) {
                                        if (item.code2 != null
                                                && !item.code2.equals("")) {
                                            printWoosimMsgLine(false, false,
                                                    false, 1, 1, 1, item.code2);
                                        }
                                    }
                                    if (isEmptyList == false
                                            && mSharePref
                                            .getBoolean(
                                                    "receiptset_product_barcode",
                                                    true)) {
                                        // The per-item barcode is printed only when the item has
                                        // one.
                                        if (!TextUtils.isEmpty(item.barCode))
                                            woosimPrintBarcode2(item.barCode);
                                    }
                                    if (mSharePref
                                            .getBoolean(
                                                    "receiptset_separate_line",
                                                    false)) {
                                        boolean linebool = true;
                                        if (k == mArrList.size() - 1
                                                && (endidx != 1 || minusCnt == minusPrintCnt))
                                            linebool = false;
                                        // In pass 0, once plusCnt reaches mArrList.size() -
                                        // minusCnt, every sale row has been printed, so no
                                        // separator follows the last sale.
                                        if ((i == 0)
                                                && (mArrList.size() - minusCnt == plusCnt))
                                            linebool = false;

                                        if (linebool)
                                            stemp2 = "--------------------------------";
                                        // stemp2 still holds the header printLine() text appended
                                        // before the items. The first item printed with separate
                                        // lines on therefore flushes that text even when linebool
                                        // is false. With the preference off, the text is printed
                                        // after the loop instead.
                                        if (!stemp2.equals("")) {
                                            printWoosimMsgLine(false, false,
                                                    false, 1, 1, 1, stemp2);
                                            stemp2 = "";
                                        }
                                    }
                                }
                                // 과세합계 shows taxationSub for this group only. 면세합계 shows
                                // taxationAmt, which sums tax_type 0 rows only.
                                if (j == 0) {
                                    stemp3 = "과세합계: "
                                            + PrintUtil.NumPad(taxationSub,
                                            22, myapp.getWonDecNum());
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, "--------------------------------");
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, stemp3);
                                } else {
                                    stemp3 = "면세합계: "
                                            + PrintUtil.NumPad(taxationAmt,
                                            22, myapp.getWonDecNum());
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, "--------------------------------");
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, stemp3);
                                }
                            }
                        }
                    } else {
                        for (int j = 0; j < mArrList.size(); j++) {
                            SaleEditMainItem item = mArrList.get(j);
                            if (endidx == 1) {
                                if (i == 0
                                        && (item.slip_type == 10 || item.qnt < 0)) {
                                    continue;
                                } else if (i == 1 && !(item.slip_type == 10 || item.qnt < 0)) {
                                    continue;
                                }
                            }

                            if (isSeparateMinus) {
                                if (item.qnt < 0)
                                    minusPrintCnt++;
                                else
                                    plusCnt++;
                            }
                            cnt++;

                            totAmt += item.amt;
                            totTax += item.tax;
                            totAll += item.total;
                            totDc += item.dc;
                            totQnt += item.qnt;
                            boxcnt += item.boxqnt;
                            piecnt += item.piceqnt;

                            if (item.tax_type == 0) {
                                taxationAmt += item.total;
                            } else if (item.tax_type == 2) {
                                untaxationAmt += item.total;
                            }
                            subAmt += item.total;
                            for (int x = 0; x < mPrintFields.length; x++) {

                                if (mSharePref.getBoolean(
                                        "receiptset_line" + (x + 1) + "_use", true)) {
                                    stemp = "";
                                    for (int y = 0; y < mPrintFields[x].length; y++) {
                                        if (mPrintFields[x][y] != null
                                                && !mPrintFields[x][y]
                                                .equals("none")) {
                                            if (y > 0)
                                                stemp += " ";

                                            if (mPrintFields[x][y]
                                                    .equals("seq"))
                                                stemp += String
                                                        .format("%0"
                                                                        + String.valueOf(mPrintFieldSizes[x][y])
                                                                        + "d",
                                                                cnt);
                                            else if (mPrintFields[x][y]
                                                    .equals("pnamepnorm")) {
                                                if (mSharePref
                                                        .getBoolean(
                                                                "receiptset_separate_taxation",
                                                                false)) {
                                                    if (item.tax_type == 0) {
                                                        item.prodName = "*"
                                                                + item.prodName;
                                                    } else if (item.tax_type == 2) {
                                                        item.prodName = "@"
                                                                + item.prodName;
                                                    }
                                                }
                                                stemp += PrintUtil
                                                        .KorRPad(
                                                                myapp.ChangeCharBixolon(mDeviceKind,
                                                                        BizRule.joinPNameNorm(
                                                                                item.prodName,
                                                                                item.prodNorm)
                                                                                .replaceAll(
                                                                                        "\\\\",
                                                                                        "￦")),
                                                                mPrintFieldSizes[x][y]);
                                                if (mSharePref
                                                        .getBoolean(
                                                                "receiptset_separate_taxation",
                                                                false)) {
                                                    if (item.tax_type == 0) {
                                                        item.prodName = item.prodName
                                                                .substring(1);
                                                    } else if (item.tax_type == 2) {
                                                        item.prodName = item.prodName
                                                                .substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[x][y]
                                                    .equals("price")) {
                                                if (mBizMode == 0
                                                        && !(myapp.newAuthz
                                                        .GetValue(
                                                                "(GV)BuyPriceShow",
                                                                0))) {
                                                    for (int z = 0; z < mPrintFieldSizes[x][y]; z++) {
                                                        stemp += " ";
                                                    }
                                                } else
                                                    stemp += PrintUtil
                                                            .NumPad(item.price,
                                                                    mPrintFieldSizes[x][y],
                                                                    myapp.getPriDecNum());
                                            } else if (mPrintFields[x][y]
                                                    .equals("pce_bcode1")) {
                                                stemp += PrintUtil.KorRPad(
                                                        item.barCode,
                                                        mPrintFieldSizes[x][y]);
                                            } else if (mPrintFields[x][y]
                                                    .equals("qnt"))
                                                stemp += PrintUtil
                                                        .NumPad(item.qnt,
                                                                mPrintFieldSizes[x][y],
                                                                myapp.getQntDecNum());
                                            else if (mPrintFields[x][y]
                                                    .equals("total")) {
                                                if (mBizMode == 0
                                                        && !(myapp.newAuthz
                                                        .GetValue(
                                                                "(GV)BuyPriceShow",
                                                                0))) {
                                                    for (int z = 0; z < mPrintFieldSizes[x][y]; z++) {
                                                        stemp += " ";
                                                    }
                                                } else
                                                    stemp += PrintUtil
                                                            .NumPad(item.total,
                                                                    mPrintFieldSizes[x][y],
                                                                    myapp.getWonDecNum());
                                            } else if (mPrintFields[x][y]
                                                    .equals("box"))
                                                stemp += PrintUtil.NumPad(
                                                        item.boxqnt,
                                                        mPrintFieldSizes[x][y], 0);
                                            else if (mPrintFields[x][y]
                                                    .equals("dc"))
                                                stemp += PrintUtil.NumPad(
                                                        item.dc,
                                                        mPrintFieldSizes[x][y], 0);
                                            else if (mPrintFields[x][y]
                                                    .equals("prnbigo"))
                                                stemp += PrintUtil.KorRPad(
                                                        item.bigo,
                                                        mPrintFieldSizes[x][y]);
                                            else if (mPrintFields[x][y]
                                                    .equals("pname")) {
                                                if (mSharePref
                                                        .getBoolean(
                                                                "receiptset_separate_taxation",
                                                                false)) {
                                                    if (item.tax_type == 0) {
                                                        item.prodName = "*"
                                                                + item.prodName;
                                                    } else if (item.tax_type == 2) {
                                                        item.prodName = "@"
                                                                + item.prodName;
                                                    }
                                                }
                                                stemp += PrintUtil
                                                        .KorRPad(
                                                                myapp.ChangeCharBixolon(mDeviceKind,
                                                                        item.prodName),
                                                                mPrintFieldSizes[x][y]);
                                                if (mSharePref
                                                        .getBoolean(
                                                                "receiptset_separate_taxation",
                                                                false)) {
                                                    if (item.tax_type == 0) {
                                                        item.prodName = item.prodName
                                                                .substring(1);
                                                    } else if (item.tax_type == 2) {
                                                        item.prodName = item.prodName
                                                                .substring(1);
                                                    }
                                                }
                                            } else if (mPrintFields[x][y]
                                                    .equals("pnorm"))
                                                stemp += PrintUtil
                                                        .KorRPad(
                                                                myapp.ChangeCharBixolon(mDeviceKind,
                                                                        item.prodNorm),
                                                                mPrintFieldSizes[x][y]);
                                            else if (mPrintFields[x][y]
                                                    .equals("boxpieceqnt"))
                                                stemp += PrintUtil
                                                        .KorRPad(
                                                                BizRule.joinBoxPieceQnt(
                                                                        item.boxqnt,
                                                                        item.piceqnt,
                                                                        item.qnt),
                                                                mPrintFieldSizes[x][y]);
                                        }
                                    }
                                    if (!stemp.equals(""))
                                        printWoosimMsgLine(false, false, false,
                                                1, 1, 1, stemp);
                                }
                            }
                            if (mSharePref.getBoolean("receiptset_code2",
                                    false)) {
                                if (item.code2 != null
                                        && !item.code2.equals("")) {

                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, item.code2);
                                }
                            }
                            if (isEmptyList == false
                                    && mSharePref
                                    .getBoolean(
                                            "receiptset_product_barcode",
                                            true)) {
                                if (!TextUtils.isEmpty(item.barCode))
                                    woosimPrintBarcode2(item.barCode);
                            }
                            if (mSharePref.getBoolean(
                                    "receiptset_separate_line", false)) {
                                boolean linebool = true;
                                // No separator after the last list entry, unless split mode still
                                // has return rows left to print in pass 1.
                                if (j == mArrList.size() - 1
                                        && (endidx != 1 || minusCnt == minusPrintCnt))
                                    linebool = false;
                                if ((i == 0)
                                        && (mArrList.size() - minusCnt == plusCnt))
                                    linebool = false;

                                if (linebool)
                                    stemp2 = "--------------------------------";
                                if (!stemp2.equals("")) {
                                    printWoosimMsgLine(false, false, false, 1,
                                            1, 1, stemp2);
                                    stemp2 = "";
                                }
                            }
                        }
                    }
                    // saleAmt takes the pass-0 subtotal: sales only in split mode, or every row
                    // otherwise.
                    if (i == 0)
                        saleAmt = subAmt;
                    if (endidx == 1) {
                        // A zero subtotal prints no 소계 line.
                        if (subAmt != 0) {
                            stemp2 += printLine();
                            printWoosimMsgLine(false, false, false, 1, 1, 1,
                                    "소    계: "
                                            + PrintUtil.NumPad(subAmt, 22,
                                            myapp.getWonDecNum()));
                        }
                        if (i == 1) {
                            // The pass-1 subtotal is printed as 반 품 액 in the summary.
                            recvRtnAmt = subAmt;
                        }
                        // The return heading goes after the sales subtotal and before any pass-1
                        // row.
                        if (i == 0) {
                            stemp2 += printLine();
                            printWoosimMsgLine(false, false, false, 2, 1, 2,
                                    "반품내역\n");
                        }
                        // Subtotal and sequence counter restart between passes, so each 소계 and
                        // each seq numbering covers one pass. Outside split mode they are never
                        // reset here.
                        subAmt = 0;
                        cnt = 0;
                    }
                }

                if (!stemp2.equals("")) {
                    printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                }

                // 합계
                if (isSeparateMinus) {
                    // With receiptset_sales_return off, the three-line summary prints in every
                    // split-mode slip, even with no returns. With it on, the summary needs at
                    // least one return row.
                    if (!mSharePref.getBoolean(
                            "receiptset_sales_return", false)) {
                        // Unlike the stemp2 += printLine() uses above, the return value is
                        // discarded here.
                        printLine();
                        stemp = "총매출액: "
                                + PrintUtil.NumPad(saleAmt, 22, 0) + "\n";
                        stemp += "반 품 액: "
                                + PrintUtil.NumPad(recvRtnAmt, 22, 0) + "\n";
                        stemp += "순매출액: "
                                + PrintUtil.NumPad(totAll, 22, 0);
                        printWoosimMsgLine(false, false, false, 1, 1, 1, stemp);
                        stemp = "";
                    } else {
                        if (minusCnt > 0) {
                            printLine();
                            stemp = "총매출액: "
                                    + PrintUtil.NumPad(saleAmt, 22, 0) + "\n";
                            stemp += "반 품 액: "
                                    + PrintUtil.NumPad(recvRtnAmt, 22, 0)
                                    + "\n";
                            stemp += "순매출액: "
                                    + PrintUtil.NumPad(totAll, 22, 0);
                            printWoosimMsgLine(false, false, false, 1, 1, 1,
                                    stemp);
                            stemp = "";
                        }
                    }
                    // The quantity block below appends its own printLine(), so the closing line is
                    // drawn here only when that block is off.
                    if (!mSharePref.getBoolean("receiptset_qnt", false)) {
                        printLine();
                    }
                } else {
                    printLine();
                }

                // With box management on, the format is box/piece/(total quantity). Otherwise only
                // the total quantity is printed.
                if (mSharePref.getBoolean("receiptset_qnt", false)) {
                    if (myapp.getManageMentBox()) {
                        stemp = PrintUtil.KorLeft(
                                "총 수 량: "
                                        + myapp.getQntFormat(boxcnt) + "/" +
                                        myapp.getQntFormat(piecnt) + "/("
                                        + myapp.getQntFormat(totQnt)
                                        + ")", 32) + "\n";

                    } else {
                        stemp = "총 수 량: "
                                + PrintUtil.NumPad(totQnt, 22, 0) + "\n";
                    }
                    stemp += printLine();
                } else {
                    stemp = "";
                }

                // Under the price-hiding condition, every money total is skipped. stemp is not
                // cleared on this path (see the carry-over after this block).
                if (mBizMode == 0
                        && !(myapp.newAuthz.GetValue("(GV)BuyPriceShow",
                        0)))
                    ;
                else {
                    if (mSharePref.getBoolean(
                            "receiptset_separate_taxation", false)) {
                        if (taxationAmt != 0) {
                            // The label is three characters longer than 공급가액: (the marker, or
                            // three spaces for 과세물품), so the number width drops from 22 to 19 and
                            // the lines stay the same length.
                            stemp += "(*)면세물품: "
                                    + PrintUtil.NumPad(taxationAmt, 19,
                                    myapp.getWonDecNum()) + "\n";
                        }
                        if (untaxationAmt != 0) {
                            stemp += "(@)영세물품: "
                                    + PrintUtil.NumPad(untaxationAmt, 19,
                                    myapp.getWonDecNum()) + "\n";
                        }
                        if (mSharePref.getBoolean(
                                "receiptset_supplyprice_taxation", false)) {
                            // 과세물품 is the supply amount minus the totals of tax_type 0 and
                            // tax_type 2 rows. For example, 100,000 - 20,000 - 5,000 = 75,000.
                            stemp += "   과세물품: "
                                    + PrintUtil.NumPad(totAmt - taxationAmt
                                            - untaxationAmt, 19,
                                    myapp.getWonDecNum()) + "\n";
                            stemp += "   부 가 세: "
                                    + PrintUtil.NumPad(totTax, 19,
                                    myapp.getWonDecNum());
                        }
                        if (totDc != 0) {
                            // The 부 가 세 line above ends without a newline, so the discount line
                            // needs a leading one when that line was written.
                            if (mSharePref.getBoolean(
                                    "receiptset_dc", false)
                                    && mSharePref
                                    .getBoolean(
                                            "receiptset_supplyprice_taxation",
                                            false))
                                stemp += "\n   할인금액: "
                                        + PrintUtil.NumPad(totDc, 19,
                                        myapp.getWonDecNum());
                            else
                                stemp += "   할인금액: "
                                        + PrintUtil.NumPad(totDc, 19,
                                        myapp.getWonDecNum());
                        }
                    } else {
                        if (mSharePref.getBoolean(
                                "receiptset_supplyprice_taxation", false)) {
                            stemp += "공급가액: "
                                    + PrintUtil.NumPad(totAmt, 22,
                                    myapp.getWonDecNum()) + "\n";
                            stemp += "부 가 세: "
                                    + PrintUtil.NumPad(totTax, 22,
                                    myapp.getWonDecNum());
                        }
                        if (totDc != 0) {
                            if (mSharePref.getBoolean(
                                    "receiptset_dc", false)
                                    && mSharePref
                                    .getBoolean(
                                            "receiptset_supplyprice_taxation",
                                            false))
                                stemp += "\n할인금액: "
                                        + PrintUtil.NumPad(totDc, 22,
                                        myapp.getWonDecNum());
                            else
                                stemp += "할인금액: "
                                        + PrintUtil.NumPad(totDc, 22,
                                        myapp.getWonDecNum());

                        }
                    }
                    // Exactly one path prints 합계. When receiptset_print_font_size1 is on, it is
                    // left out of this block and printed on its own line with other size
                    // arguments.
                    if (!mSharePref.getBoolean("receiptset_print_font_size1",
                            true)) {
                        stemp += "\n합    계: "
                                + PrintUtil.NumPad(totAll, 22,
                                myapp.getWonDecNum());
                    }
                    printWoosimMsgLine(false, false, false, 1, 1, 1, stemp);
                    if (mSharePref.getBoolean(
                            "receiptset_print_font_size1", true)) {
                        printWoosimMsgLine(false, false, false, 2, 1, 1, "합계:"
                                + PrintUtil.NumPad(totAll, 11,
                                myapp.getWonDecNum()));
                    }
                    stemp = "";
                }
            }

            // When the price-hiding branch above skipped the totals, stemp still holds the
            // quantity block. It is carried into stemp2 here and printed with the collection
            // block, or later with the memos. When isEmptyList is true, stemp is still the empty
            // string from the top of the method.
            stemp2 = stemp;

            stemp2 += printLine();

            // 수금 내역
            if (useRecvList) {
                if (mBizMode == 1) {
                    if (recvDc > 0) {
                        stemp2 += "입금할인: "
                                + PrintUtil.NumPad(recvDc, 22,
                                myapp.getWonDecNum());
                    }
                    // The total is always printed, but each part only when positive. Parts carry a
                    // leading space and a width of 21 instead of 22, so every segment has the same
                    // length. No newline separates them.
                    stemp2 += "입금총액: "
                            + PrintUtil.NumPad(recvTot, 22,
                            myapp.getWonDecNum());

                    if (recvCash > 0)
                        stemp2 += " 현금입금: "
                                + PrintUtil.NumPad(recvCash, 21,
                                myapp.getWonDecNum());
                    if (recvCard > 0)
                        stemp2 += " 카드입금: "
                                + PrintUtil.NumPad(recvCard, 21,
                                myapp.getWonDecNum());
                    if (recvBankBook > 0)
                        stemp2 += " 통장입금: "
                                + PrintUtil.NumPad(recvBankBook, 21,
                                myapp.getWonDecNum());
                    if (recvEtc > 0)
                        stemp2 += " 기타입금: "
                                + PrintUtil.NumPad(recvEtc, 21,
                                myapp.getWonDecNum());
                } else {
                    if (recvDc > 0) {
                        stemp2 += "출금할인: "
                                + PrintUtil.NumPad(recvDc, 22,
                                myapp.getWonDecNum());
                    }
                    stemp2 += "출금총액: "
                            + PrintUtil.NumPad(recvTot, 22,
                            myapp.getWonDecNum());

                    if (recvCash > 0)
                        stemp2 += " 현금출금: "
                                + PrintUtil.NumPad(recvCash, 21,
                                myapp.getWonDecNum());
                    if (recvCard > 0)
                        stemp2 += " 카드출금: "
                                + PrintUtil.NumPad(recvCard, 21,
                                myapp.getWonDecNum());
                    if (recvBankBook > 0)
                        stemp2 += " 통장출금: "
                                + PrintUtil.NumPad(recvBankBook, 21,
                                myapp.getWonDecNum());
                    if (recvEtc > 0)
                        stemp2 += " 기타출금: "
                                + PrintUtil.NumPad(recvEtc, 21,
                                myapp.getWonDecNum());
                }
                printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                stemp2 = "";
            }

            if (useBaln) {
                if (mBizMode == 1) {
                    double realidx;
                    // Previous balance is rebuilt by undoing this slip from the current one:
                    // current balance plus the amount collected and the collection discount, minus
                    // the slip total. For example, 50,000 + 20,000 + 1,000 - 30,000 = 41,000. When
                    // isEmptyList is true, totAll stays 0 and the slip adds nothing.
                    realidx = curBalnAmt + recvTot + recvDc - totAll;

                    // With receiptset_print_font_size2 on, the label and the 16-wide number go on
                    // separate lines with other size arguments. Otherwise they share one line with
                    // width 24.
                    if (mSharePref.getBoolean(
                            "receiptset_print_font_size2", false)) {
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                "전미수: ");
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                PrintUtil.NumPad(realidx, 16,
                                        myapp.getWonDecNum()));
                    } else {
                        printWoosimMsgLine(
                                false,
                                false,
                                false,
                                1,
                                1,
                                1,
                                "전미수: "
                                        + PrintUtil.NumPad(realidx, 24,
                                        myapp.getWonDecNum()));
                    }
                    if (mSharePref.getBoolean(
                            "receiptset_print_font_size3", false)) {
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                "현미수: ");
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                PrintUtil.NumPad(curBalnAmt, 16,
                                        myapp.getWonDecNum()));
                    } else {
                        printWoosimMsgLine(
                                false,
                                false,
                                false,
                                1,
                                1,
                                1,
                                "현미수: "
                                        + PrintUtil.NumPad(curBalnAmt, 24,
                                        myapp.getWonDecNum()));
                    }
                } else {
                    // Same rebuild as mode 1: current balance plus collected amount and discount,
                    // minus the slip total. Only the labels differ.
                    double realidx;
                    realidx = curBalnAmt + recvTot + recvDc - totAll;
                    if (mSharePref.getBoolean(
                            "receiptset_print_font_size2", false)) {
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                "전미불: ");
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                PrintUtil.NumPad(realidx, 16,
                                        myapp.getWonDecNum()));
                    } else {
                        printWoosimMsgLine(
                                false,
                                false,
                                false,
                                1,
                                1,
                                1,
                                "전미불: "
                                        + PrintUtil.NumPad(realidx, 24,
                                        myapp.getWonDecNum()));
                    }
                    if (mSharePref.getBoolean(
                            "receiptset_print_font_size3", false)) {
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                "현미불: ");
                        printWoosimMsgLine(false, false, false, 2, 1, 1,
                                PrintUtil.NumPad(curBalnAmt, 16,
                                        myapp.getWonDecNum()));
                    } else {
                        printWoosimMsgLine(
                                false,
                                false,
                                false,
                                1,
                                1,
                                1,
                                "현미불: "
                                        + PrintUtil.NumPad(curBalnAmt, 24,
                                        myapp.getWonDecNum()));
                    }
                }

                // This replaces any earlier stemp2 content, so the memo block starts from the
                // printLine() text.
                stemp2 = "" + printLine();
            }

            // 카드 거래내역
            if (mSharePref.getBoolean("is_use_card_device", false)
                    && mBizMode == 1) {
                getCardTradeInfo();
            }

            // Raw card data is sent only when it has been prepared and isCardList is true.
            if (mCardPaymentByte != null && isCardList == true) {
                woosimSendData(mCardPaymentByte.toByteArray());
                printLine();
            }

            if (mPrintMemoLastIndex >= 0) {
                for (int a = 0; a <= mPrintMemoLastIndex; a++) {
                    // Empty memo slots still produce a blank line, so later memos keep their line
                    // positions.
                    if (TextUtils.isEmpty(mPrintMemos[a])) {
                        stemp2 += "\n";
                    } else {
                        stemp2 += mPrintMemos[a] + "\n";
                    }
                }
                if (mSharePref.getBoolean("memo_print_font_size4", false)) {
                    printWoosimMsgLine(false, false, false, 2, 1, 1, stemp2);
                } else {
                    printWoosimMsgLine(false, false, false, 1, 1, 1, stemp2);
                }
                printLine();
            }

            if (myapp.getUseElectronicSign()
                    && mSharePref.getBoolean(
                    "electronic_sign_use", false)) {
                printWoosimMsgLine(true, false, false, 2, 1, 1,
                        "\n전자서명됨\n");
                printLine();
            }

            if (mSharePref.getBoolean("receiptset_sign", true)) {
                printWoosimMsgLine(true, false, false, 2, 1, 1, "\n서명:\n");
                printLine();
            }

            // 바코드출력
            if (isEmptyList == false
                    && mSharePref.getBoolean("receiptset_barcode", true)) {
                // The slip-number barcode needs items on the slip and a non-empty deal number.
                if (!TextUtils.isEmpty(mDealListNo))
                    woosimPrintBarcode(mDealListNo);
            }

            printWoosimMsgLine(false, false, false, 1, 1, 1, "\n\n");
            return true;
        }

        /**
         * Builds and prints the whole receipt in a fixed order. It returns false only when a send
         * on the 15-item path fails, and true otherwise.
         */
        private boolean printCont() {
            String printedData = "";
            // Running totals for all printed items across both passes, indexed as the trailing
            // comment lists. Index 2 is the net total used for the grand total and the balance.
            double[] listSumArray = new double[7]; //공급가액,부가세액,합계액,할인금액,수량,면세,영세

            String strTitle = mSharePref.getString("receiptset_title", "영 수 증");

            m_device.setFontStyle(true, false, false, 2, 2, 20);
            m_device.print(strTitle + "\n");
            m_device.resetFontStyle();
            mSharePref.getBoolean("receiptset_header_Date", true);
            // The date block is printed only when enabled. The issue time is always the current
            // clock in Korean locale.
            if (mSharePref.getBoolean("receiptset_header_Date", true)) {
                // 거래일시
                if (mTradeDateTime != null) {
                    m_stringBuffer.append("거래 일시 : ");
                    m_stringBuffer.append(mTradeDateTime + "\n");
                }
                // 발행 일시
                SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",
                        Locale.KOREA);
                String strDateTime = df.format(new Date());
                m_stringBuffer.append("발행 일시 : ");
                m_stringBuffer.append(strDateTime);
                m_device.print(m_stringBuffer.toString());
            }
            m_device.printLine(1);

            // Clears the date text. When the date section was printed, its text is still in the
            // buffer and would otherwise be printed again with the next block.
            m_stringBuffer.delete(0, m_stringBuffer.length());
            // 공급자정보 출력
            if (mSharePref.getBoolean("receiptset_supplierinfo", true)) {
                // In mode 0 the own office is labelled the receiver. The customer block below is
                // labelled accordingly: receiver in mode 1, supplier otherwise.
                if (mBizMode == 0) {
                    m_device.setFontStyle(true, false, false, 2, 1, 20);
                    m_device.print("공급받는자");
                    m_device.resetFontStyle();
                    m_device.printLine(1);
                }
                m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcName(), 32) + "\n");
                m_stringBuffer.append("대표자 : " + myapp.getOfcCeo() + "\n");
                m_stringBuffer.append(PrintUtil.KorRPad(myapp.getOfcSn(), 16)
                        + PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16)
                        + "\n");
                m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcAddr(), 32) + "\n");
                m_stringBuffer.append(PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16)
                        + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16));
                m_device.print(m_stringBuffer.toString());
                m_device.printLine(1);
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }
            if (mSharePref.getBoolean("receiptset_custinfo", true)) {
                m_device.setFontStyle(true, false, false, 2, 1, 20);
                if (mBizMode == 1) {
                    printedData = "공급받는자";
                } else {
                    printedData = "공  급  자";
                }
                m_device.print(printedData);

                m_device.resetFontStyle();
                m_device.printLine(1);
                // The regex "\\\\" matches a single backslash, which is replaced by the full-width
                // won sign.
                m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\", "￦"), 32) + "\n");
                m_stringBuffer.append(PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16));
                m_stringBuffer.append(PrintUtil.KorRPad(" T:" + mTblCust.telno, 16));
                m_stringBuffer.append(PrintUtil.KorRPad(mTblCust.compsn, 16) + PrintUtil.KorLeft(" M:" + (mTblCust.mobile == null ? "" : mTblCust.mobile), 16) + "\n");
                m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.getFullAddr(), 32));
                m_device.print(m_stringBuffer.toString());
                m_device.printLine(1);
                m_stringBuffer.delete(0, m_stringBuffer.length());
            } else
                printedData = "";
            // Header and barcode are only printed when the list has items.
            if (!isEmptyList) {
                // 헤더정보 출력

                if (mSharePref.getBoolean("receiptset_header", true)) {

                    // Each non-empty header entry is padded to the 32-column receipt width, the
                    // same width as the item separator line.
                    for (int i = 0; i < mPrintHeader.length; i++) {
                        if (!TextUtils.isEmpty(mPrintHeader[i])) {
                            m_stringBuffer.append(PrintUtil.KorRPad(mPrintHeader[i], 32));
                        }
                    }
                    m_device.print(m_stringBuffer.toString());
                    if (mSharePref.getBoolean("receiptset_code2", false)) {
                        m_stringBuffer.delete(0, m_stringBuffer.length());
                        m_stringBuffer.append(PrintUtil.KorRPad("관리코드", 32));
                        m_device.print(m_stringBuffer.toString());
                    }

                }
                m_device.printLine(1);
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }

            int plusCnt = 0, minusCnt = 0;
            // Also used to spot the first pass's last sale for the separator.
            int idx; // 반품 건수(구분하여 출력하지 않으면 -1)
            boolean isMinus;
            // A line counts as a return when its slip type is 10 or its quantity is negative.
            // isMinus turns on the second pass only if at least one such line exists, and idx
            // keeps how many there are.
            if (isSeparateMinus) {
                idx = 0;
                isMinus = false;
                for (int i = 0; i < mArrList.size(); i++) {
                    if (mArrList.get(i).slip_type == 10
                            || mArrList.get(i).qnt < 0) // 반품인 경우 다른 로직을 타도록 , - 건수가 있으면 반품타입으로 2번 루프 실행
                    {
                        idx++;
                        isMinus = true;
                    }
                }
            } else {
                // -1 marks that returns are not split out. The separator checks depend on this
                // value never matching a real count.
                idx = -1;
                isMinus = false;
            }

            int seq = 0;

            double intBoxTot = 0, intPieceTot = 0;
            double salesSum = 0, returnSum = 0; // 총매출액, 반품액
            // tax_type 1 goes to the taxable list. Every other type (non-taxed and zero-rated)
            // goes to the second list.
            ArrayList<SaleEditMainItem> arrListTax = new ArrayList<SaleEditMainItem>();
            ArrayList<SaleEditMainItem> arrListOutTax = new ArrayList<SaleEditMainItem>();
            // 과세,면세 분리

            for (int i = 0; i < mArrList.size(); i++) {
                if (mArrList.get(i).tax_type == 1) {
                    arrListTax.add(mArrList.get(i));
                } else {
                    arrListOutTax.add(mArrList.get(i));
                }
            }

            // Pass 0 prints sales and pass 1 prints returns. The second pass only runs when
            // isMinus is set.
            for (int lc = 0; lc <= (isMinus ? 1 : 0); lc++) {
                seq = 0;
                double MinusSum = 0;
                // Tax grouping applies only to the sales pass. The return pass always walks
                // mArrList in its stored order.
                if (lc == 0 && mIsPrintSortTax) { // 과세,면세 구분 출력

                    for (int outortax = 0; outortax < 2; outortax++) { // 2회 루프, 과세,면세

                        ArrayList<SaleEditMainItem> tmpArr = new ArrayList<SaleEditMainItem>();
                        if (outortax == 0) {// 과세
                            // With name sorting on, the group is taken from sortMainList_Tax with
                            // the name comparator; otherwise the stored order is kept.
                            if (mSharePref.getBoolean("receiptset_sort_pname",
                                    false)) {
                                tmpArr = sortMainList_Tax(myComparator_pname,
                                        false, arrListTax);

                            } else
                                tmpArr = arrListTax;

                            m_device.setFontStyle(true, false, false, 2, 1, 20);
                            m_stringBuffer.append("과세상품");
                            m_device.print(m_stringBuffer.toString());
                            m_device.resetFontStyle();
                            m_device.printLine(1);

                            m_stringBuffer.delete(0, m_stringBuffer.length());
                        } else if (outortax == 1) {
                            if (mSharePref.getBoolean("receiptset_sort_pname",
                                    false)) {
                                tmpArr = sortMainList_Tax(myComparator_pname,
                                        false, arrListOutTax);
                            } else
                                tmpArr = arrListOutTax;
                            // An extra blank line sets the non-taxable heading apart from the
                            // taxable total above.
                            m_device.printLine(1);
                            m_device.setFontStyle(true, false, false, 2, 1, 20);
                            m_stringBuffer.append("면세상품");
                            m_device.print(m_stringBuffer.toString());
                            m_device.resetFontStyle();
                            m_device.printLine(1);

                            m_stringBuffer.delete(0, m_stringBuffer.length());
                        }
                        double sum_tax = 0;
                        for (int i = 0; i < tmpArr.size(); i++) {
                            SaleEditMainItem sItem = tmpArr.get(i);
                            // The sales pass skips anything of slip type 10 or with negative
                            // quantity. The return pass prints only those items.
                            if (isMinus == true) {
                                if (lc == 0
                                        && (sItem.slip_type == 10 || sItem.qnt < 0))
                                    continue;
                                else if (lc == 1 && !(sItem.slip_type == 10 || sItem.qnt < 0))
                                    continue;
                            }
                            // Only the sign of the quantity is counted here. Slip type is not
                            // checked, unlike the idx count.
                            if (isSeparateMinus == true) {
                                if (sItem.qnt < 0)
                                    minusCnt++;
                                else
                                    plusCnt++;
                            }
                            // seq restarts for each pass but runs on across the taxable and
                            // non-taxable groups, because it is not reset per outortax.
                            seq++;

                            // 합계 계산
                            // -----------------------------------------------------
                            listSumArray[0] += sItem.amt;// 공급가액 합계
                            listSumArray[1] += sItem.tax;// 부가세 합계
                            listSumArray[2] += sItem.total;// 합계 합계
                            listSumArray[3] += sItem.dc;// 할인금액 합계
                            listSumArray[4] += sItem.qnt;// 수량 합계

                            intBoxTot += sItem.boxqnt;
                            intPieceTot += sItem.piceqnt;
                            // Only the tax-grouped branch also builds sum_tax for the taxable
                            // group total.
                            if (sItem.tax_type == 0) {
                                listSumArray[5] += sItem.total;// 면세 합계
                            } else if (sItem.tax_type == 2) {
                                listSumArray[6] += sItem.total;// 영세 합계
                            } else if (sItem.tax_type == 1) {
                                sum_tax += sItem.total;// 과세 합계
                            }
                            // The pass total, named MinusSum but also used for the sales pass.
                            MinusSum += sItem.total;

                            // -----------------------------------------------------

                            // 각 라인별 사용 유무
                            for (int line_index = 0; line_index < mPrintFields.length; line_index++) {
                                // 라인 사용여부는 옵션에서 체크하여 출력함
                                if (mSharePref.getBoolean("receiptset_line"
                                        + (line_index + 1) + "_use", true)) {

                                    // 각 라인별 필드값 조합하여 출력
                                    for (int field_index = 0; field_index < mPrintFields[line_index].length; field_index++) {
                                        if (mPrintFields[line_index][field_index] == null
                                                || mPrintFields[line_index][field_index]
                                                .equals("none"))
                                            continue;

                                        // The separating space depends on field_index, not on
                                        // whether anything was appended before. So a skipped first
                                        // field still leaves a leading space.
                                        if (field_index > 0)
                                            m_stringBuffer.append(" ");
                                        if (mPrintFields[line_index][field_index]
                                                .equals("seq")) {
                                            // Zero-padded to the configured width. For example,
                                            // width 3 and seq 7 print "007".
                                            m_stringBuffer.append(String
                                                    .format("%0"
                                                                    + String.valueOf(mPrintFieldSizes[line_index][field_index])
                                                                    + "d",
                                                            seq));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("pnamepnorm")) {
                                            if (mSharePref.getBoolean(
                                                    "receiptset_separate_taxation",
                                                    false)) {
                                                // The "*" (non-taxed) or "@" (zero-rated) marker is
                                                // prefixed to the shared item only for this one
                                                // append. It is stripped again right after, so both
                                                // checks must test the same preference and tax
                                                // types. Otherwise the name keeps the marker, or
                                                // loses its first real character.
                                                if (sItem.tax_type == 0)
                                                    sItem.prodName = "*"
                                                            + sItem.prodName;
                                                else if (sItem.tax_type == 2)
                                                    sItem.prodName = "@"
                                                            + sItem.prodName;
                                            }

                                            m_stringBuffer.append(PrintUtil.KorRPad(
                                                    BizRule.joinPNameNorm(
                                                            sItem.prodName,
                                                            sItem.prodNorm),
                                                    mPrintFieldSizes[line_index][field_index]));

                                            if (mSharePref.getBoolean(
                                                    "receiptset_separate_taxation",
                                                    false)) {
                                                // Undoes the marker added above. For example, "*사과"
                                                // goes back to "사과", so the item in mArrList is left
                                                // unchanged for later lines and passes.
                                                if (sItem.tax_type == 0)
                                                    sItem.prodName = sItem.prodName
                                                            .substring(1);
                                                else if (sItem.tax_type == 2)
                                                    sItem.prodName = sItem.prodName
                                                            .substring(1);
                                            }
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("price")) {
                                            // Price, quantity and amount use the decimal counts
                                            // from app settings. Box and discount always use 0.
                                            m_stringBuffer.append(PrintUtil.NumPad(
                                                    sItem.price,
                                                    mPrintFieldSizes[line_index][field_index],
                                                    myapp.getPriDecNum()));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("pce_bcode1")) {
                                            m_stringBuffer
                                                    .append(PrintUtil.KorRPad(
                                                            sItem.barCode,
                                                            mPrintFieldSizes[line_index][field_index]));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("qnt")) {
                                            m_stringBuffer.append(PrintUtil.NumPad(
                                                    sItem.qnt,
                                                    mPrintFieldSizes[line_index][field_index],
                                                    myapp.getQntDecNum()));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("total")) {
                                            m_stringBuffer.append(PrintUtil.NumPad(
                                                    sItem.total,
                                                    mPrintFieldSizes[line_index][field_index],
                                                    myapp.getWonDecNum()));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("box")) {
                                            m_stringBuffer.append(PrintUtil.NumPad(
                                                    sItem.boxqnt,
                                                    mPrintFieldSizes[line_index][field_index],
                                                    0));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("dc")) {
                                            m_stringBuffer.append(PrintUtil.NumPad(
                                                    sItem.dc,
                                                    mPrintFieldSizes[line_index][field_index],
                                                    0));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("prnbigo")) {
                                            m_stringBuffer
                                                    .append(PrintUtil.KorRPad(
                                                            sItem.bigo,
                                                            mPrintFieldSizes[line_index][field_index]));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("pname")) {
                                            m_stringBuffer
                                                    .append(PrintUtil.KorRPad(
                                                            sItem.prodName,
                                                            mPrintFieldSizes[line_index][field_index]));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("pnorm")) {
                                            m_stringBuffer
                                                    .append(PrintUtil.KorRPad(
                                                            sItem.prodNorm,
                                                            mPrintFieldSizes[line_index][field_index]));
                                        } else if (mPrintFields[line_index][field_index]
                                                .equals("boxpieceqnt")) {
                                            m_stringBuffer
                                                    .append(PrintUtil.KorRPad(
                                                            BizRule.joinBoxPieceQnt(
                                                                    sItem.boxqnt, sItem.piceqnt, sItem.qnt),
                                                            mPrintFieldSizes[line_index][field_index]));
                                        }
                                    }

                                    // Each enabled line goes out as its own print once it has
                                    // content, and the buffer is emptied for the next line.
                                    if (m_stringBuffer.length() > 0) {
                                        m_device.print(m_stringBuffer.toString());
                                        m_stringBuffer.delete(0, m_stringBuffer.length());
                                    }
                                }// end if
                            }// end for
                            // Leaves the buffer empty before the separator and the management code
                            // are added.
                            m_stringBuffer.delete(0, m_stringBuffer.length());

                            // 한품목당 구분선 출력여부
                            if (mSharePref.getBoolean(
                                    "receiptset_separate_line", false)) {
                                boolean isLiner = true;
                                if (i == (mArrList.size() - 1)) { // 마지막
                                    if (isMinus == true) { // 반품있으면, 반품 건수를 모두 출력한 경우 출력안함
                                        if (idx == minusCnt)
                                            isLiner = false;
                                    } else
                                        // 반품 없는 경우 출력안함
                                        isLiner = false;
                                }
                                // 첫 루프에서 마지막 판매 건이면 출력안함
                                if (lc == 0
                                        && mArrList.size() - idx == plusCnt)
                                    isLiner = false;
                                if (isLiner) {
                                    m_stringBuffer
                                            .append("--------------------------------");
                                }
                            }
                            // 관리코드
                            if (mSharePref.getBoolean("receiptset_code2", false)) {
                                // The management code goes after the separator in the same buffer,
                                // and only when it is not empty.
                                if (sItem.code2 != null
                                        && !sItem.code2.equals(""))
                                    m_stringBuffer.append(sItem.code2
                                            + "\n");
                            }

                            // On this path, every 15th item (i = 14, 29, ...) sends printedData
                            // through myapp.mPrinter and then waits a second. A failed send ends
                            // printing with false before flush.
                            if (m_device.equals("kis2000")) {
                                if (i % 15 == 14) {
                                    try {

                                        // Backslashes become spaces before the text is sent.
                                        printedData = printedData.replace("\\",
                                                " ");

                                        boolean rst = myapp.mPrinter
                                                .printText(printedData,
                                                        SaleEditAct.this);
                                        if (!rst) {
                                            return false;
                                        }
                                        Thread.sleep(1000);
                                        printedData = "";
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // -----------------------------------------------------
                            if (m_stringBuffer.length() > 0) {
                                m_device.print(m_stringBuffer.toString());
                                m_stringBuffer.delete(0, m_stringBuffer.length());
                            }

                        }


                        // The taxable total uses sum_tax, which only adds tax_type 1. The other
                        // group prints listSumArray[5], which holds tax_type 0 totals only, so
                        // zero-rated items are not in that figure.
                        if (outortax == 0) {
                            m_stringBuffer.append("과세합계: " + PrintUtil.NumPad(sum_tax, 22, myapp.getWonDecNum()));
                        } else {
                            m_stringBuffer.append("면세합계: " + PrintUtil.NumPad(listSumArray[5], 22, myapp.getWonDecNum()));
                        }
                        m_device.printLine(1);
                        m_device.print(m_stringBuffer.toString());

                        m_stringBuffer.delete(0, m_stringBuffer.length());
                    }

                } else {
                    for (int i = 0; i < mArrList.size(); i++) {
                        SaleEditMainItem sItem = mArrList.get(i);
                        if (isMinus == true) {
                            // Same pass filter as the tax-grouped branch. Pass 0 drops returns,
                            // and pass 1 keeps only them.
                            if (lc == 0
                                    && (sItem.slip_type == 10 || sItem.qnt < 0))
                                continue;
                            else if (lc == 1 && !(sItem.slip_type == 10 || sItem.qnt < 0))
                                continue;
                        }
                        if (isSeparateMinus == true) {
                            if (sItem.qnt < 0)
                                minusCnt++;
                            else
                                plusCnt++;
                        }
                        seq++;

                        // 합계 계산
                        // -----------------------------------------------------
                        listSumArray[0] += sItem.amt;// 공급가액 합계
                        listSumArray[1] += sItem.tax;// 부가세 합계
                        listSumArray[2] += sItem.total;// 합계 합계
                        listSumArray[3] += sItem.dc;// 할인금액 합계
                        listSumArray[4] += sItem.qnt;// 수량 합계

                        intBoxTot += sItem.boxqnt;
                        intPieceTot += sItem.piceqnt;
                        if (sItem.tax_type == 0) {
                            listSumArray[5] += sItem.total;// 면세 합계
                        } else if (sItem.tax_type == 2) {
                            listSumArray[6] += sItem.total;// 영세 합계
                        }
                        MinusSum += sItem.total;

                        // -----------------------------------------------------

                        // 각 라인별 사용 유무
                        for (int line_index = 0; line_index < mPrintFields.length; line_index++) {
                            // 라인 사용여부는 옵션에서 체크하여 출력함
                            if (mSharePref.getBoolean("receiptset_line"
                                    + (line_index + 1) + "_use", true)) {

                                // 각 라인별 필드값 조합하여 출력
                                for (int field_index = 0; field_index < mPrintFields[line_index].length; field_index++) {
                                    if (mPrintFields[line_index][field_index] == null
                                            || mPrintFields[line_index][field_index]
                                            .equals("none"))
                                        continue;

                                    if (field_index > 0)
                                        m_stringBuffer.append(" ");
                                    if (mPrintFields[line_index][field_index]
                                            .equals("seq")) {
                                        m_stringBuffer.append(String
                                                .format("%0"
                                                                + String.valueOf(mPrintFieldSizes[line_index][field_index])
                                                                + "d",
                                                        seq));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("pnamepnorm")) {
                                        if (mSharePref.getBoolean(
                                                "receiptset_separate_taxation",
                                                false)) {
                                            // Same temporary marker as in the tax-grouped branch.
                                            // It is added here and removed after the append, and
                                            // the two checks must stay paired.
                                            if (sItem.tax_type == 0)
                                                sItem.prodName = "*"
                                                        + sItem.prodName;
                                            else if (sItem.tax_type == 2)
                                                sItem.prodName = "@"
                                                        + sItem.prodName;
                                        }

                                        m_stringBuffer
                                                .append(PrintUtil.KorRPad(
                                                        BizRule.joinPNameNorm(
                                                                sItem.prodName,
                                                                sItem.prodNorm),
                                                        mPrintFieldSizes[line_index][field_index]));

                                        if (mSharePref.getBoolean(
                                                "receiptset_separate_taxation",
                                                false)) {
                                            if (sItem.tax_type == 0)
                                                sItem.prodName = sItem.prodName
                                                        .substring(1);
                                            else if (sItem.tax_type == 2)
                                                sItem.prodName = sItem.prodName
                                                        .substring(1);
                                        }
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("price")) {
                                        m_stringBuffer.append(PrintUtil.NumPad(sItem.price,
                                                mPrintFieldSizes[line_index][field_index],
                                                myapp.getPriDecNum()));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("pce_bcode1")) {
                                        m_stringBuffer.append(PrintUtil.KorRPad(
                                                sItem.barCode,
                                                mPrintFieldSizes[line_index][field_index]));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("qnt")) {
                                        m_stringBuffer.append(PrintUtil.NumPad(sItem.qnt,
                                                mPrintFieldSizes[line_index][field_index],
                                                myapp.getQntDecNum()));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("total")) {
                                        m_stringBuffer.append(PrintUtil.NumPad(
                                                sItem.total,
                                                mPrintFieldSizes[line_index][field_index],
                                                myapp.getWonDecNum()));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("box")) {
                                        m_stringBuffer
                                                .append(PrintUtil.NumPad(sItem.boxqnt,
                                                        mPrintFieldSizes[line_index][field_index],
                                                        0));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("dc")) {
                                        m_stringBuffer
                                                .append(PrintUtil.NumPad(sItem.dc,
                                                        mPrintFieldSizes[line_index][field_index],
                                                        0));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("prnbigo")) {
                                        m_stringBuffer.append(PrintUtil.KorRPad(
                                                sItem.bigo,
                                                mPrintFieldSizes[line_index][field_index]));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("pname")) {
                                        m_stringBuffer
                                                .append(PrintUtil.KorRPad(
                                                        sItem.prodName,
                                                        mPrintFieldSizes[line_index][field_index]));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("pnorm")) {
                                        m_stringBuffer
                                                .append(PrintUtil.KorRPad(
                                                        sItem.prodNorm,
                                                        mPrintFieldSizes[line_index][field_index]));
                                    } else if (mPrintFields[line_index][field_index]
                                            .equals("boxpieceqnt")) {
                                        m_stringBuffer
                                                .append(PrintUtil.KorRPad(
                                                        BizRule.joinBoxPieceQnt(
                                                                sItem.boxqnt, sItem.piceqnt, sItem.qnt),
                                                        mPrintFieldSizes[line_index][field_index]));
                                    }
                                }

                                if (m_stringBuffer.length() > 0) {
                                    m_device.print(m_stringBuffer.toString());
                                    m_stringBuffer.delete(0, m_stringBuffer.length());
                                }
                            }// end if
                        }// end for
                        m_stringBuffer.delete(0, m_stringBuffer.length());

                        // 한품목당 구분선 출력여부
                        if (mSharePref
                                .getBoolean("receiptset_separate_line", false)) {
                            boolean isLiner = true;
                            // No separator after the last item of mArrList. With returns split
                            // out, it is also suppressed once every counted return (minusCnt ==
                            // idx) has been printed.
                            if (i == (mArrList.size() - 1)) { // 마지막
                                if (isMinus == true) { // 반품있으면, 반품 건수를 모두 출력한 경우 출력안함
                                    if (idx == minusCnt)
                                        isLiner = false;
                                } else
                                    // 반품 없는 경우 출력안함
                                    isLiner = false;
                            }
                            // In the first pass, no separator goes after the last sale. For
                            // example, with 5 items of which 2 are returns, idx is 2, and the 3rd
                            // sale makes plusCnt 3 = 5 - 2. When returns are not separated, idx is
                            // -1 and plusCnt stays 0, so this never matches.
                            if (lc == 0 && mArrList.size() - idx == plusCnt)
                                isLiner = false; // 첫 루프에서 마지막 판매 건이면 출력안함
                            if (isLiner) {
                                m_stringBuffer
                                        .append("--------------------------------");
                            }
                        }
                        // 관리코드
                        if (mSharePref.getBoolean("receiptset_code2", false)) {
                            if (sItem.code2 != null && !sItem.code2.equals(""))
                                m_stringBuffer.append(sItem.code2 + "\n");
                        }

                        if (m_device.equals("kis2000")) {
                            if (i % 15 == 14) {
                                try {

                                    printedData = printedData.replace("\\", " ");

                                    boolean rst = myapp.mPrinter.printText(
                                            printedData, SaleEditAct.this);
                                    if (!rst) {
                                        return false;
                                    }
                                    Thread.sleep(1000);
                                    printedData = "";
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // -----------------------------------------------------
                        if (m_stringBuffer.length() > 0) {
                            m_device.print(m_stringBuffer.toString());
                            m_stringBuffer.delete(0, m_stringBuffer.length());
                        }

                    }
                }
                // salesSum takes the first pass's total. Returns are read after the second pass,
                // while listSumArray[2] accumulates both passes and serves as the net figure.
                if (lc == 0)
                    salesSum = MinusSum;
                if (isMinus == true) {
                    // The subtotal is printed only when returns are split out and the pass total
                    // is not zero.
                    if (MinusSum != 0) {
                        m_stringBuffer.delete(0, m_stringBuffer.length());
                        m_stringBuffer.append("소    계: "
                                + PrintUtil.NumPad(MinusSum, 22, myapp.getWonDecNum())
                                + "\n");
                        m_device.printLine(1);
                        m_device.print(m_stringBuffer.toString());

                        m_stringBuffer.delete(0, m_stringBuffer.length());
                    }
                    if (lc == 1)
                        returnSum = MinusSum;
                    // The return heading comes after the sales subtotal and before pass 1 starts
                    // printing.
                    if (lc == 0) {
                        m_device.printLine(1);
                        m_device.printLine(1);
                        m_device.setFontStyle(true, false, false, 2, 1, 20);
                        printedData = "반품내역\n";
                        m_device.print(printedData);
                        m_device.resetFontStyle();
                    }
                }
            }
            m_device.printLine(1);

            if (isSeparateMinus) {
                if (mSharePref.getBoolean("receiptset_sales_return", false)) {
                    // With the sales/return option on, the three-line summary is printed only when
                    // there is at least one return. With it off, the summary is always printed
                    // while returns are split out.
                    if (idx > 0) {
                        m_stringBuffer.append("총매출액: " + PrintUtil.NumPad(salesSum, 22, 0) + "\n");
                        m_stringBuffer.append("반 품 액: " + PrintUtil.NumPad(returnSum, 22, 0) + "\n");
                        m_stringBuffer.append("순매출액: " + PrintUtil.NumPad(listSumArray[2], 22, 0));

                        m_device.print(m_stringBuffer.toString());
                        m_device.printLine(1);

                        m_stringBuffer.delete(0, m_stringBuffer.length());
                    }
                } else {
                    m_stringBuffer.append("총매출액: " + PrintUtil.NumPad(salesSum, 22, 0) + "\n");
                    m_stringBuffer.append("반 품 액: " + PrintUtil.NumPad(returnSum, 22, 0) + "\n");
                    m_stringBuffer.append("순매출액: " + PrintUtil.NumPad(listSumArray[2], 22, 0));

                    m_device.print(m_stringBuffer.toString());
                    m_device.printLine(1);

                    m_stringBuffer.delete(0, m_stringBuffer.length());
                }
            }

            // 수량
            if (mSharePref.getBoolean("receiptset_qnt", false)) {
                // Box-managed quantities print as box/piece/(total), from the box and piece sums
                // and the overall quantity sum.
                if (myapp.getManageMentBox()) {
                    String strQnt = myapp.getQntFormat(intBoxTot)
                            + "/" + myapp.getQntFormat(intPieceTot)
                            + "/(" + myapp.getQntFormat(listSumArray[4]) + ")";
                    String s = PrintUtil.KorLeft("총 수 량: " + strQnt, 32) + "\n";
                    // The quantity text stays in the buffer and is printed together with the tax
                    // lines below, after the blank line.
                    m_stringBuffer.append(s + "\n");
                    m_device.printLine(1);

                } else {
                    m_stringBuffer.append("총 수 량: " + PrintUtil.NumPad(listSumArray[4], 22, 0) + "\n");
                    m_device.printLine(1);
                }
            }
            // 부가세 금액처리
            if (mSharePref.getBoolean("receiptset_separate_taxation", false)) {
                // Footer lines explaining the "*" and "@" name markers. Each appears only when its
                // total is not zero.
                if (listSumArray[5] != 0)
                    m_stringBuffer.append("(*)면세물품: " + PrintUtil.NumPad(listSumArray[5], 19, myapp.getWonDecNum()) + "\n");
                if (listSumArray[6] != 0)
                    m_stringBuffer.append("(@)영세물품: " + PrintUtil.NumPad(listSumArray[6], 19, myapp.getWonDecNum()) + "\n");
                if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                    // The taxable figure is derived, not summed. It is the supply total minus the
                    // non-taxed and zero-rated totals. For example, 50,000 - 10,000 - 5,000 prints
                    // 35,000.
                    m_stringBuffer.append("   과세물품: " + PrintUtil.NumPad(listSumArray[0] - listSumArray[5] - listSumArray[6], 19, myapp.getWonDecNum()) + "\n");
                    m_stringBuffer.append("   부 가 세: " + PrintUtil.NumPad(listSumArray[1], 19, myapp.getWonDecNum()));
                }
                if (listSumArray[3] != 0
                        && mSharePref.getBoolean("receiptset_dc", false))
                    m_stringBuffer.append("\n   할인금액: " + PrintUtil.NumPad(listSumArray[3], 19, myapp.getWonDecNum()));
            } else {
                if (mSharePref.getBoolean("receiptset_supplyprice_taxation", false)) {
                    m_stringBuffer.append("공급가액: " + PrintUtil.NumPad(listSumArray[0], 22, myapp.getWonDecNum()) + "\n");
                    m_stringBuffer.append("부 가 세: " + PrintUtil.NumPad(listSumArray[1], 22, myapp.getWonDecNum()));
                }
                if (listSumArray[3] != 0
                        && mSharePref.getBoolean("receiptset_dc", false))
                    m_stringBuffer.append("\n할인금액: " + PrintUtil.NumPad(listSumArray[3], 22, myapp.getWonDecNum()));
            }

            m_device.print(m_stringBuffer.toString());
            m_stringBuffer.delete(0, m_stringBuffer.length());

            // 합계금액
            m_device.setFontStyle(false, false, false, 2, 1, 19);
            // The grand total is printed in the enlarged font at width 11.
            m_device.print("합계:" + PrintUtil.NumPad(listSumArray[2], 11, 0));
            m_device.resetFontStyle();
            m_device.printLine(1);
            // 매출금입금처리
            if (useRecvList) {
                if (mBizMode == 1) {
                    // Each amount is padded so that label plus number fills one 32-column line,
                    // counting each Hangul character as two columns. "입금할인: " is 10 columns + 22,
                    // and " 현금입금: " is 11 + 21. That is why no "\n" is appended between entries.
                    if (recvDc > 0)
                        m_stringBuffer.append("입금할인: " + PrintUtil.NumPad(recvDc, 22, myapp.getWonDecNum()));
                    m_stringBuffer.append("입금총액: " + PrintUtil.NumPad(recvTot, 22, 0));
                    if (recvCash > 0)
                        m_stringBuffer.append(" 현금입금: " + PrintUtil.NumPad(recvCash, 21, 0));
                    if (recvCard > 0)
                        m_stringBuffer.append(" 카드입금: " + PrintUtil.NumPad(recvCard, 21, 0));
                    if (recvBankBook > 0)
                        m_stringBuffer.append(" 통장입금: " + PrintUtil.NumPad(recvBankBook, 21, 0));
                    if (recvEtc > 0)
                        m_stringBuffer.append(" 기타입금: " + PrintUtil.NumPad(recvEtc, 21, 0));
                } else {
                    if (recvDc > 0)
                        m_stringBuffer.append("출금할인: " + PrintUtil.NumPad(recvDc, 22, 0));
                    // Payment side (mBizMode other than 1). It uses the same 32-column layout as
                    // the receipt side, and only positive components are listed under the total.
                    m_stringBuffer.append("출금총액: " + PrintUtil.NumPad(recvTot, 22, 0));

                    if (recvCash > 0)
                        m_stringBuffer.append(" 현금출금: " + PrintUtil.NumPad(recvCash, 21, 0));
                    if (recvCard > 0)
                        m_stringBuffer.append(" 카드출금: " + PrintUtil.NumPad(recvCard, 21, 0));
                    if (recvBankBook > 0)
                        m_stringBuffer.append(" 통장출금: " + PrintUtil.NumPad(recvBankBook, 21, 0));
                    if (recvEtc > 0)
                        m_stringBuffer.append(" 기타출금: " + PrintUtil.NumPad(recvEtc, 21, 0));
                }
            }

            m_device.print(m_stringBuffer.toString());

            m_stringBuffer.delete(0, m_stringBuffer.length());
            // 미수금액
            if (useBaln) {
                // 전미수 계산
                double endBaln = curBalnAmt + recvTot + recvDc
                        - listSumArray[2];
                if (mBizMode == 1) {
                    m_stringBuffer
                            .append("전미수: " + PrintUtil.NumPad(endBaln, 24, myapp.getWonDecNum()) + "\n");
                    m_stringBuffer
                            .append("현미수: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                } else {
                    m_stringBuffer
                            .append("전미불: " + PrintUtil.NumPad(endBaln, 24, myapp.getWonDecNum()) + "\n");
                    m_stringBuffer
                            .append("현미불: " + PrintUtil.NumPad(curBalnAmt, 24, myapp.getWonDecNum()));
                }

            }
            m_device.print(m_stringBuffer.toString());

            m_stringBuffer.delete(0, m_stringBuffer.length());

            m_device.printLine(1);
            // 메모처리
            if (mPrintMemoLastIndex >= 0) {
                for (int i = 0; i <= mPrintMemoLastIndex; i++) {
                    if (TextUtils.isEmpty(mPrintMemos[i])) {
                        m_stringBuffer.append("\n");
                    } else {
                        m_stringBuffer.append(mPrintMemos[i] + "\n");
                    }

                }
                m_device.print(m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());
                m_device.printLine(1);
            }

            // 카드리더기 사용
            if (mSharePref.getBoolean("is_use_card_device", false)) {
                // 카드거래일시 등
                getCardTradeInfo();
            }

            if (mSharePref.getBoolean("receiptset_sign", true)) {

                m_device.setFontStyle(true, false, false, 2, 1, 19);
                m_stringBuffer.append("\n" + "서명" + " :  \n\n");
                m_device.print(m_stringBuffer.toString());
                m_device.resetFontStyle();
                m_device.printLine(1);
                m_stringBuffer.delete(0, m_stringBuffer.length());
            }
            // 바코드 출력처리
            if (!isEmptyList) {
                // The barcode is built from mDealListNo's bytes in the platform default charset.
                if (mSharePref.getBoolean("receiptset_barcode", true)) {
                    byte[] temp = WoosimBarcode.createBarcode(
                            73,
                            3,
                            120, true,
                            mDealListNo
                                    .getBytes());
                    ByteArrayBuffer message = new ByteArrayBuffer(1024);
                    message.append(temp, 0, temp.length);
                    message.append(WoosimCmd.printData(), 0,
                            WoosimCmd.printData().length);
                    m_device.print(new String(WoosimCmd.initPrinter()));
                    m_device.print(new String(message.toByteArray()));
                }
            }
            m_device.print("\n\n");
            m_stringBuffer.delete(0, m_stringBuffer.length());

            // Flush comes last; the early false return skips it.
            m_device.flush();
            return true;
        }

		private JSONObject createTextContext(final String content, final int alignment, final boolean isBold,
											 final boolean isUnderline, final int fontSize, final int scalePrint) {
			final String[] alignString = new String[]{"left", "center", "right", null};
			final int alignIndex = alignment > 2 ? 2 : alignment;
			final JSONObject objCondition = new JSONObject();

			try {
				objCondition.put("Attributes.contents", content);
				objCondition.put("Attributes.alignment", alignString[alignIndex]);
				objCondition.put("Attributes.isBold", isBold ? "YES" : "NO");
				objCondition.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");
				objCondition.put("Attributes.fontSize", Integer.toString(fontSize));

				if(scalePrint >= 0){
					objCondition.put("Attributes.delayPrint", Integer.toString(scalePrint));
				} else {
					objCondition.put("Attributes.delayPrint", "-" + Integer.toString(scalePrint));
				}
			} catch (JSONException ex){
				ex.printStackTrace();
			}

			return objCondition;
		}
		private JSONObject createBarcodeContext(final String content, final String barcodeType, final String widthFlat,
												final String heightFlat, final String hri, final int alignment) {
			final String[] alignString = new String[]{"left", "center", "right", null};
			final int alignIndex = alignment > 2 ? 2 : alignment;
			final JSONObject objCondition = new JSONObject();
			try {
				objCondition.put("Attributes.contents", content);
				objCondition.put("Attributes.barcodeType", barcodeType);
				objCondition.put("Attributes.alignment", alignString[alignIndex]);
				objCondition.put("Attributes.barWidth", widthFlat);
				objCondition.put("Attributes.barHeight", heightFlat);
				objCondition.put("Attributes.hri", hri);

			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return objCondition;
		}
		private String printLine(){
			String printLineStr = "";
			if(mDeviceKind.equals("kis2000")){
				printLineStr = myapp.mPrinter.LINE1();
			}else if (mDeviceKind.equals("woosim")){
				printWoosimMsgLine(false, false, false, 1, 1, 1, "--------------------------------");
			} else {
				printLineStr =  "--------------------------------";
			}
			return printLineStr;
		}

		private void printWoosimMsgLine(boolean isBold, boolean isItalicise, boolean isUnderLine, int width,
										int height, int alignment, String msg) {
			ByteArrayBuffer bData = new ByteArrayBuffer(1024);
			byte[] tBuf = null;
			byte[] alignBuf = null;
			byte[] prExcute = null;
			tBuf = WoosimCmd.setTextStyle(isBold, isItalicise, isUnderLine, width, height); // bold, italic, underline, size
			prExcute = WoosimCmd.printData(); // Execute print

			switch (alignment) { // our AlignList = {'Left','Center','Right'}
				case 1:
					alignBuf = WoosimCmd.setTextAlign(0);
					break;
				case 2:
					alignBuf = WoosimCmd.setTextAlign(1);
					break;
				case 3:
					alignBuf = WoosimCmd.setTextAlign(2);
					break;
				default:
					alignBuf = WoosimCmd.setTextAlign(0);
					break;
			}

			bData.append(tBuf, 0, tBuf.length);
			bData.append(alignBuf, 0, alignBuf.length);

			try {
				bData.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			bData.append(prExcute, 0, prExcute.length);
			byte[] buff = bData.toByteArray();

			woosimSendData(buff);
		}
		private void woosimPrintBarcode(String barcodeData) {
			ByteArrayBuffer bData = new ByteArrayBuffer(1024);
			// 73: Code 128
			byte[] tBuf = WoosimBarcode.createBarcode(73, 3, 120, true,
					barcodeData.getBytes());
			bData.append(tBuf, 0, tBuf.length);
			tBuf = WoosimCmd.printData(); // Execute print
			bData.append(tBuf, 0, tBuf.length);
			byte[] buff = bData.toByteArray();

			woosimSendData(buff);
		}
		private void woosimPrintBarcode2(String barcodeData) {
			ByteArrayBuffer bData = new ByteArrayBuffer(1024);
			// 73: Code 128
			byte[] tBuf = WoosimBarcode.createBarcode(73, 2, 30, false,
					barcodeData.getBytes());
			bData.append(tBuf, 0, tBuf.length);
			tBuf = WoosimCmd.printData(); // Execute print
			bData.append(tBuf, 0, tBuf.length);
			byte[] buff = bData.toByteArray();

			woosimSendData(buff);
		}
		private void woosimSendData(byte[] barcodeData) {

			// 3: connected
			if (mPrintService.getState() == 3) {
				if (barcodeData.length != 0) {
					try {
						mPrintService.write(WoosimCmd.initPrinter());
						mPrintService.write(barcodeData);
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		private String makeStringComma(String str) {
			String plain = str.replace(",", "");
			if (plain.length() == 0)
				return "";
			long value = Long.parseLong(plain);
			DecimalFormat format = new DecimalFormat("###,###");
			return format.format(value);
		}

		private void getCardTradeInfo(){

			String strUrl = mMidx == -1 ? "SELECT A.remarks_key, A.memcom, B.cardno, B.allot, B.price, B.agreedate FROM ( SELECT aa.remarks_key, b.agreeweek, b.memcom, b.agreedate " +
					"FROM ( SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ( SELECT remarks FROM receive " +
					"WHERE dealtype = 1 AND remarks IS NOT NULL AND remarks != \"\" AND ccode = \'" + mTblCust.code + "\' AND dealdate = \'" + mDealdate + "\')" +
					" a " :
					"SELECT A.remarks_key, A.memcom, B.cardno, B.allot, B.price, B.agreedate FROM ( SELECT aa.remarks_key, b.agreeweek, b.memcom, b.agreedate " +
							"FROM ( SELECT SUBSTRING_INDEX(a.remarks, \",\", 1) as remarks_key FROM ( SELECT remarks FROM receive " +
							"WHERE dealtype = 1 AND remarks IS NOT NULL AND remarks != \"\" AND dealidx = " + mMidx + " ) a ";
			strUrl += ")aa " +
					"LEFT JOIN vanoutdata b ON aa.remarks_key = b.agreeno" +
					")A LEFT JOIN vanindata B ON A.agreeweek = B.code order by data_created desc limit 1";

			JSONArray jaLedger = WebUtil.getJSArraySQL(strUrl);
			if (jaLedger != null) {

				try {
					if (mDeviceKind.contains("spp-r215")) {

						mBixolonCardResult[0] = printLine();
						mBixolonCardResult[1] = "신용카드 내역";
						int total = 0;

						for (int i = 0; i < jaLedger.length(); i++) {
							mBixolonCardResult[2] = printLine();
							String price = jaLedger.getJSONObject(i).getString("price");
							total += Integer.parseInt(price);
							String TempStr ="승인날짜: " +jaLedger.getJSONObject(i).getString("agreedate") + "\n";
							TempStr += "승인금액: " + makeStringComma(String.valueOf(price)) + "\n";
							TempStr += "승인번호: " + jaLedger.getJSONObject(i).getString("remarks_key") + "\n";
							TempStr += "카드사  : " + jaLedger.getJSONObject(i).getString("memcom") + "\n";
							TempStr += "카드번호: " + jaLedger.getJSONObject(i).getString("cardno") + "\n";
							TempStr += "할부개월: " + (jaLedger.getJSONObject(i).getString("allot").equals("0") ? "일시불" : jaLedger.getJSONObject(i).getString("allot") + "개월") + "\n";

							mBixolonCardResult[3] = TempStr;
						}

						String TempStr = printLine();
						TempStr += "카드합계: " + PrintUtil.NumPad(total, 22, myapp.getWonDecNum());
						TempStr += printLine();

						mBixolonCardResult[3] += TempStr;

						if (total >= 50000){
							mBixolonCardResult[4] = "전자서명됨" + "\n";
							mBixolonCardResult[4] += printLine();
						}else{
							mBixolonCardResult[4] = "5만원이하 무서명" + "\n";
							mBixolonCardResult[4] += printLine();
						}

					} else if(mDeviceKind.toLowerCase().contains("xpda")) {
						mListItem.put("Title" + mListItem.size(), "신용카드 내역");
						mListItem.put("Body" + mListItem.size(), printLine());

						int total = 0;

						for (int i = 0; i < jaLedger.length(); i++) {
							mBixolonCardResult[2] = printLine();
							String price = jaLedger.getJSONObject(i).getString("price");
							total += Integer.parseInt(price);
							String TempStr = "" + "승인날짜: "+ jaLedger.getJSONObject(i).getString("agreedate") + "\n" + "승인금액: " + makeStringComma(String.valueOf(price))+ "\n" + "승인번호: "
									+ jaLedger.getJSONObject(i).getString("remarks_key")+ "\n" + "카드사  : "
									+ jaLedger.getJSONObject(i).getString("memcom")+ "\n" + "카드번호: "
									+ jaLedger.getJSONObject(i).getString("cardno")+ "\n" + "할부개월: "
									+ (jaLedger.getJSONObject(i).getString("allot").equals("0") ? "일시불" : jaLedger.getJSONObject(i).getString("allot") + "개월") + "\n";
							mListItem.put("Body" + mListItem.size(), TempStr);
							mBixolonCardResult[3] = TempStr;
						}
						mListItem.put("Body" + mListItem.size(), printLine());
						mListItem.put("Body" + mListItem.size(), "카드합계: " + PrintUtil.NumPad(total, 22, myapp.getWonDecNum()));
						mListItem.put("Body" + mListItem.size(), printLine());

						if (total >= 50000){
							mListItem.put("Body" + mListItem.size(), "전자서명됨");
							mListItem.put("Body" + mListItem.size(), printLine());
						}else{
							mListItem.put("Body" + mListItem.size(), "5만원이하 무서명");
							mListItem.put("Body" + mListItem.size(), printLine());
						}
					} else {
						if(m_device != null){
							m_device.setFontStyle(true, false, false, 2, 1, 20);
							m_device.print("신용카드 내역");
							m_device.resetFontStyle();

							int total = 0;

							for (int i = 0; i < jaLedger.length(); i++) {

								m_device.printLine(1);

								String price = jaLedger.getJSONObject(i).getString("price");
								total += Integer.parseInt(price);
								m_stringBuffer.append("승인날짜: " + jaLedger.getJSONObject(i).getString("agreedate") + "\n");
								m_stringBuffer.append("승인금액: " + makeStringComma(String.valueOf(price)) + "\n");
								m_stringBuffer.append("승인번호: " + jaLedger.getJSONObject(i).getString("remarks_key") + "\n");
								m_stringBuffer.append("카드사  : " + jaLedger.getJSONObject(i).getString("memcom") + "\n");
								m_stringBuffer.append("카드번호: " + jaLedger.getJSONObject(i).getString("cardno") + "\n");
								String TempStr =(jaLedger.getJSONObject(i).getString("allot").equals("0") ? "일시불" : jaLedger.getJSONObject(i).getString("allot") + "개월");
								m_stringBuffer.append("할부개월: " + TempStr);
								m_device.print(m_stringBuffer.toString());
								m_stringBuffer.delete(0, m_stringBuffer.length());
							}

							m_device.printLine(1);
							m_stringBuffer.append("카드합계: " + PrintUtil.NumPad(total, 22, myapp.getWonDecNum()));

							m_device.print(m_stringBuffer.toString());
							m_stringBuffer.delete(0, m_stringBuffer.length());

							m_device.printLine(1);

							if (total >= 50000) {
								m_device.setFontStyle(true, false, false, 2, 1, 20);
								m_device.print("전자서명됨" + "\n");
								m_device.resetFontStyle();
							} else {
								m_device.setFontStyle(true, false, false, 2, 1, 20);
								m_device.print("5만원이하 무서명");
								m_device.resetFontStyle();
								m_stringBuffer.delete(0, m_stringBuffer.length());
							}

							m_device.printLine(1);
							m_device.print("\n");
						}else{
							makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");

							makeWoosimCardMsg(false, false, false, 2, 1, 2, "신용카드 내역");

							int total = 0;

							for (int i = 0; i < jaLedger.length(); i++) {

								makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");

								String price = jaLedger.getJSONObject(i).getString("price");
								total += Integer.parseInt(price);

								String TempStr = "승인금액: " + price + "원" + "\n";
								TempStr += "승인번호: " + jaLedger.getJSONObject(i).getString("remarks_key")+ "\n";
								TempStr += "카드사  : " + jaLedger.getJSONObject(i).getString("memcom")+ "\n";

								if (!jaLedger.getJSONObject(i).getString("cardno").equals("")) {
									// Mask the middle digits of the card number
									StringBuilder sb = new StringBuilder(jaLedger.getJSONObject(i).getString("cardno"));
									String maskingStr = sb.toString().length() > 6 ? sb.replace(8, 12, "****").toString() : sb.toString();
									TempStr += "카드번호: " + maskingStr + "\n";
								}

								TempStr += (jaLedger.getJSONObject(i).getString("allot").equals("0") ? "할부개월: 일시불" : "할부개월: " + jaLedger.getJSONObject(i).getString("allot") + "개월");
								makeWoosimCardMsg(false, false, false, 1, 1, 1, TempStr);
							}

							makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
							makeWoosimCardMsg(false, false, false, 1, 1, 1, "카드합계: " + makeStringComma(Integer.toString(total)) + "원");
							makeWoosimCardMsg(false, false, false, 1, 1, 1, "--------------------------------");
							makeWoosimCardMsg(false, false, false, 2, 1, 1, "전자서명됨");

							isCardList = true;
						}
					}

				} catch (JSONException e) {
					mCardPaymentString = "";
					mCardPaymentByte = null;

					e.printStackTrace();
				}
			}
		}
		private void makeWoosimCardMsg(boolean isBold, boolean isItalicise, boolean isUnderLine, int width, int height, int alignment, String msg){
			byte[] tBuf = null;
			byte[] alignBuf = null;

			tBuf = WoosimCmd.setTextStyle(isBold, isItalicise, isUnderLine, width, height); // bold, italic, underline, size

			switch (alignment) { // our AlignList = {'Left','Center','Right'}
				case 1:
					alignBuf = WoosimCmd.setTextAlign(0);
					break;
				case 2:
					alignBuf = WoosimCmd.setTextAlign(1);
					break;
				case 3:
					alignBuf = WoosimCmd.setTextAlign(2);
					break;
				default:
					alignBuf = WoosimCmd.setTextAlign(0);
					break;
			}

			mCardPaymentByte.append(tBuf, 0, tBuf.length);
			mCardPaymentByte.append(alignBuf, 0, alignBuf.length);

			try {
				mCardPaymentByte.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			mCardPaymentByte.append(WoosimCmd.printData(), 0, WoosimCmd.printData().length);
		}


	}

    private class LoadTask extends AsyncTask<String,Void,Boolean> {
        private String mDealdate;
        int ret_scode = -1;
        private final ArrayList<SaleEditMainItem> mNewList = new ArrayList<SaleEditMainItem>();
        @Override
        protected void onPreExecute () {
            mProgDiag.show();
            mListCurPos = -1;
            mArrList.clear();
            mListAdapt.notifyDataSetChanged();

            mMidx = -1;
            mDealdate = mTxtDate.getText().toString();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean ret = false;
            String sql ="";

            // 세부코드값이 넘어왔으면.... code값이 있어야만 동작함!! 안그럼, 에러발생
            boolean bYes = !TextUtils.isEmpty(params[0]);

            if (bYes) {
                if (!mTblCust.loadData(true)) {
                    MJToast.Show(getApplicationContext(), "거래처 정보 쿼리실패");
                    return ret;
                }

                sql = "select midx, seq, scode from " + mTblName_Det;
                sql += " where ";
                sql += " (midx, seq) in ( ";
                sql += " select midx, max(seq) as seq ";
                sql += " from " + mTblName_Det;
                sql += " where";
                sql += " midx=" + params[0];
                sql += " group by midx)";

                sql += " AND midx = " + params[0];


                JSONObject jobj =  WebUtil.getJSObjectSQL(sql);
                if (jobj == null) {
                    MJToast.Show( getApplicationContext(), "전표코드 쿼리실패");
                    return ret;
                }
                try {
                    ret_scode = jobj.getInt("scode");
                    mMidx = jobj.getInt("midx");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return ret;
                }
            }

            JSONObject jobj;
            String sqlWhere = " where s.ccode = " + mTblCust.code + " and s.ocode = " + myapp.getOfcCode();
            sqlWhere += " and s.dealdate = '" + mDealdate +"'";
            // 거래번호 가져오기위한 필요쿼리!
            if (!bYes) {
                String sqlMidx = "SELECT IFNULL(max(s.midx), -1) AS maxno, MAX(s.dealnum) as dealnum FROM ";
                sqlMidx += " " + mTblName_Mast + " as s";
                sqlMidx += " INNER JOIN ";
                sqlMidx += " " + mTblName_Det + " as d on s.midx = d.midx";
                sqlMidx += sqlWhere;

                jobj =  WebUtil.getJSObjectSQL(sqlMidx);
                if (jobj == null) return ret;
                try {
                    mMidx =  jobj.getInt("maxno");
                    mDealListNo = jobj.getString("dealnum");

                    if (mMidx == -1) return ret;    //mDealNo값 못가져온경우 종료!
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show( getApplicationContext(), "통신오류!\n" + e.getMessage());
                    return ret;
                }
            }

            // SELECT 쿼리스트링
            sql = "SELECT s.midx, d.pcode, d.pname, d.pnorm, d.qty,";
            sql += " d.box_qty, d.pce_qty, d.price, d.sup_amt,";
            sql += " d.vat, d.dc, d.tot_amt, d.remarks, d.seq,";
            sql += " d.tax_type, p.pce_bcode1, p.code1, p.code2, p.unit, IFNULL(d.taxno,'') AS taxno, s.receipt_yn, ";
            sql += " d.slip_type, d.origin_midx, d.origin_seq, c.name as slip_type_name, p.set_yn";
            if (mUseBowlFlag) {
                sql += ",d.bowl_qty";
            } else {
                sql += ",0 as bowl_qty";
            }

            if (myapp.addonMdeq) {
                if( mBizMode == 1 ) {
                    sql += ", sdu.udi, sdu.suplytypecode, sdu.isdiffdvyfg, sdu.dvyfgplacebcnccode";
                } else {
                    sql += ", us.udi, \'\' AS suplytypecode, \'\' AS isdiffdvyfg, \'\' AS dvyfgplacebcnccode";
                }
            } else {
                sql += ", '' AS udi, '' AS suplytypecode, '' AS isdiffdvyfg, '' AS dvyfgplacebcnccode";
            }

            sql += " FROM ";
            sql += mTblName_Mast + " as s";
            sql += " INNER JOIN ";
            sql += mTblName_Det + " as d on s.midx = d.midx";
            sql += " INNER JOIN ";
            sql += "product_m as p on d.pcode = p.code";

            if (myapp.addonMdeq) {
                if( mBizMode == 1 ) {
                    sql += " LEFT JOIN sale_d_udi AS sdu ON sdu.midx = d.midx AND sdu.seq = d.seq";
                } else {
                    sql += " LEFT JOIN udi_stock AS us ON us.link_key_mast = d.midx AND us.link_key_det = d.seq";
                }
            }

            sql += " INNER JOIN ";
            sql += "code_dictionary as c on d.slip_type = c.code and c.cate_code = 23 ";
            if (mMidx == -1) {
                // 조회해온 midx값이 없을경우 순수한 summary값으로 쿼리조회
                sql += sqlWhere;
            }
            else {
                // 조회해온 midx값이 있을경우 조회된 Master를 가져오기위해 and 연산자로 조건을 추가 함.
                sql += " and s.midx = " + mMidx;
            }

            // weblink는 권한 제한여부 사용시 담당자가 아닌경우 데이터를 가져올수 없도록처리
            if (myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix")) {
                if (MyApp.Weblink_authority_limit_yn) {
                    sql += " and d.charge_code = " + myapp.getEmpCode();
                } else {
                    if (mIsMyTrade) sql += " and s.data_creator = " + myapp.getEmpCode();
                }

            } else {
                if (mIsMyTrade) sql += " and s.data_creator = " + myapp.getEmpCode();
            }

            // 의료기기모듈 UDI정보 표시
            if (myapp.addonMdeq) {
                if( mBizMode == 1) {
                    sql += " GROUP BY sdu.udi, d.midx, d.seq";
                } else {
                    sql += " GROUP BY us.udi, d.midx, d.seq";
                }
            }

            sql += " order by s.midx, d.seq";
            JSONArray jsonArray = WebUtil.getJSArraySQL(sql);
            if (jsonArray == null) return ret;
            for (int i = 0 ; i < jsonArray.length() ; i++) {

                try {
                    JSONObject j = jsonArray.getJSONObject(i);

                    // 경영모드 구분에 따라서 전표구분값 뱉어내줌!
                    String slip_type_name = "";
                    if(mBizMode == 0 && j.getString("slip_type_name").equals("일반")){
                        slip_type_name = "매입";
                    } else if (mBizMode == 1 && j.getString("slip_type_name").equals("일반")) {
                        slip_type_name = "매출";
                    } else {
                        slip_type_name = j.getString("slip_type_name");
                    }

                    SaleEditMainItem item = new SaleEditMainItem(j.getString("midx"),j.getString("pcode"),j.getString("pname"),j.getString("pnorm"),
                            j.getString("pce_bcode1"),j.getDouble("price"),j.getDouble("qty"),j.getDouble("box_qty"),j.getDouble("pce_qty"),j.getDouble("sup_amt"),j.getDouble("vat"),
                            j.getDouble("dc"),j.getDouble("tot_amt"),j.getString("remarks"),j.getString("code2"),j.getString("unit"),j.getString("taxno"),
                            j.getInt("tax_type"),j.getInt("seq"),j.getInt("receipt_yn"),j.getInt("slip_type"),slip_type_name,j.getInt("origin_midx")
                            ,j.getInt("origin_seq"), mBizMode, j.getInt("set_yn"), j.getDouble("bowl_qty"),
                            j.getString("udi"), j.getString("suplytypecode"), j.getString("isdiffdvyfg"), j.getString("dvyfgplacebcnccode"));
                    mNewList.add(item);

                    // 현재 화면에 표시된 거래명세서의 세금계산서 발행여부 확인용
                    if (i == 0) {
                        if (!TextUtils.isEmpty(j.getString("taxno"))) {
                            m_TaxYn = true;
                        } else {
                            m_TaxYn = false;
                        }

                        if (j.getInt("receipt_yn") != 0) {
                            m_ReceiptYn = true;
                        } else m_ReceiptYn = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show( getApplicationContext(), "통신오류!\n" + e.getMessage());
                    break; // 읽어온 항목까지만 표시
                }
            }

            if (mDealNumYN && mMidx != -1) {
                String strQuery = "SELECT dealnum FROM sale_m WHERE midx=" + mMidx;
                mDealListNo = WebUtil.getSqlResultString(strQuery);
            }

            ret = true;
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            if (!res) {
                mNewData = true;
                MJToast.Show( getApplicationContext(), "금일 거래내역이 한건도 없습니다.");
            } else {
                mNewData = false;
                if (ret_scode != -1) {
                    if(myapp.isUseNewLayOut) {
                        ViewUtil.setEditTextStringByCode(myapp, mSpinSHouse_new, myapp.getStoHouses(), ret_scode);
                    } else {
                        ViewUtil.setSpinSelectByCode(mSpinSHouse, String.valueOf(ret_scode));
                    }
                }


                if(myapp.isUseNewLayOut) {
                    mSpinSHouse_new.setEnabled(false);
                } else {
                    mSpinSHouse.setEnabled(false);
                }
            }
            mArrList.clear();
            mArrList.addAll(mNewList);
            mListAdapt.notifyDataSetChanged();
            mLstvMain.setSelection(0);
            dispTotal(true);
            if(mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
        }
    }
}
