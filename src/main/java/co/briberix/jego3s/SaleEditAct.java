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

/**
 * Holds the state of one slip edit screen. The mode defaults to sale and the master/detail table
 * names default to the sale tables.
 */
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
    private TextView mTxtBalance, mTxtDate;
    private TextView mTxtClickedDate;
    private boolean m_ReceiptYn;
    private boolean m_TaxYn;
    private TextView mTxtPriceName;
    private String mCardDeviceKind;
    private String mDeviceKind;

    private ReceiptPrint mPM500Receipt;
    private Printer mPM500Print;

    private IDevice m_device;
    private boolean m_bPassLimitbaln;
    private int FindtypeIndex;
    public SpeechRecognizer mRecognizer;

    private double mPclsdc;
    private double mSpecialdc;
    private String[][] mPrintFields;
    private int[][] mPrintFieldSizes;
    private String[] mPrintHeader;
    private String[] mPrintMemos;
    private int mPrintMemoLastIndex;
    private WoosimService mWoosim;
    private int mListCurPos;
    private MyApp myapp;
    private XPDAPrint mXPDAPrint;
    private String mMyMAC;
    private String mMyIP;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mUseBowlFlag;
    private boolean mDealNumYN;

    private boolean mExistReceive;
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

    TblCust mTblCust;
    private TblProd mTblProd;

    private View mLayoutFindProd;
    private View mLayoutListHead;
    private EditText mEdtCName;

    private View mLayoutTot;

    private EditText mEdtPName, mEdtPNorm, mEdtTax, mEdtDc, mEdtBoxQnt, mEdtPiceQnt, mEdtQnt, mEdtPrice, mEdtAmt, mEdtBowlQty;
    private double mPrice;
    private int mPriceKind;
    private boolean mPriceChanged;
    private SaleEditAdt mListAdapt;
    private ArrayList<SaleEditMainItem> mArrList;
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

    private boolean mIsShowStock;
    private boolean mmFindPType;

    private boolean mm_ReceiptYn;
    /**
     * Boolean wrapper fields start as null, not false. Unboxing one before it is assigned throws a
     * NullPointerException.
     */
    private Boolean mIsSameExisted;
    /**
     * Same null-until-assigned rule as mIsSameExisted.
     */
    private Boolean mUseCustBarcode;

    /**
     * These fields are written and read as a group. Reset or set them together so values from one
     * line never mix with another.
     */
    private String mSameExistedCode;
    private int mSameExistedSeq;
    private double mSameExistedQnt;
    private double mSameExistedBowl;
    private double mSameExistedBox;
    private double mSameExistedPice;
    private double mSameExistedAmt;
    private double mSameExistedTax;
    private double mSameExistedDc;
    private double mSameExistedTotal;
    private String mSameExistedBigo;
    private String mSameExistedCode2;
    private TblSale mTblSaleNew;
    private int mSeq;

    private String mDealListNo;
    private int mMidx;

    private String mStoHouseCode;

    private boolean mDcChanged;

    private int mPDChangedType;

    private LinearLayout mLayoutHeader;
    private int mListPosition;

    private String mBankName;
    private boolean mIsBarcode;
    private boolean mIsWMS;
    private boolean mIsSaleList;
    private boolean mIsMyTrade;
    private boolean mIsNewStart;

    private boolean m_isFromSaleListAct;
    private boolean isSaveTaskRunning;

    private ProgressDialog mProgDiag;

    private String mBoxpacklot;
    private boolean IsEnter;

    private String mScannerKind;
    private boolean mIsScannerAct;

    private String mTopEmptySpace; //인쇄 용지에 따라 인쇄 시작 위치 조정
    private String mBottomEmptySpace;//인쇄할때 하단 여백 조절

    private BroadcastReceiver mScannerReceiver;

    private WoosimManager mPrintService;

    private boolean mUseNubmerKeyboard_CUSTOMER;
    private boolean mUseNubmerKeyboard_PRODUCT;

    private boolean mPrintPreview;

    private double mDelSavePoint;
    private boolean mIsPrintSortTax;

    /**
     * These finals have no initializer here, so Java requires every constructor to assign each one
     * exactly once. Menu ids must differ from each other to be told apart in the selection
     * handler.
     */
    private final int MENU_SALE_LIST;
    private final int MENU_CUST_INFO;
    private final int MENU_PROD_FIND;
    private final int MENU_SORT;
    private final int MENU_SORT_SUB;
    private final int MENU_SORT_PNAME;
    private final int MENU_SORT_CODE2;
    private final int MENU_OFFICE_RELEASE;
    private final int MENU_SCANNER;
    private final int MENU_RECEIPT;
    private final int MENU_TAX;
    private final int MENU_BT_PRINT;
    private final int MENU_MULTI_DELETE;
    private final int MENU_USE_NUMBER_KEYBOARD_CUSTOMER;
    private final int MENU_USE_NUMBER_KEYBOARD_PRODUCT;

    /**
     * Dialog ids need distinct values for the same reason.
     */
    private final int DLG_PRINT;
    private final int DLG_NEWSALE;
    private final int DLG_DEL_ITEM;
    private final int DLG_OFFICE_RELEASE;
    private final int DLG_DONT_PRINT;
    private final int DLG_RECEIPT_EMAIL;
    private final int DLG_DEL_ITEM_TAX;
    private final int DLG_DEL_ITEM_MULTI;

    /**
     * Request codes must be distinct so each result can be routed back to its caller.
     */
    private final int ACT_PROD_ADD;
    private final int ACT_PROD_EDIT;
    private final int ACT_FIND_CUST;
    private final int ACT_FIND_PROD;
    private final int ACT_FIND_SALE;
    private final int REQUEST_ENABLE_BT;
    private final int ACT_ELECTRONIC_SIGN;

    private final int ACT_RECVLIST;

    private final int ACT_CUST_VOICE;
    private final int ACT_PROD_VOICE;
    private final int ACT_TAXLIST;
    private final int ACT_SELECT_ACCOUNT;
    private final int ACT_PRINTPREVIEW;

    /**
     * Alignment values, final for the same reason as the ids above.
     */
    private final int ALIGNMENT_LEFT;
    private final int ALIGNMENT_CENTER;
    private final int ALIGNMENT_RIGHT;

    private String[] mBixolonCardResult;

    private boolean mPrintMsg;
    private long m_diff;
    private LinkedHashMap<String, String> mListItem;
    private boolean mIsShowBarCode;
    private SoftKeyboard softKeyboard;

    private boolean mIsDeleteMode;//삭제모드 확인
    private boolean mIsDeleteFinishPosition;//삭제모드 종료 후 스크롤 위치조절용

    private List<TblSale> mListTblSale;

    /**
     * Null until assigned. Check it before unboxing, the same as mIsSameExisted.
     */
    private Boolean mIsUseExpriation;
    private ArrayList<sale_d_expriation> mList_sale_d_expriation;
    private ArrayList<String> mListPcodeInExpriation;

    private int mMultiIndex;

    private TextView.OnEditorActionListener mEditorActionListener;
    private AdapterView.OnItemSelectedListener findTypeSelectedListener;
    private TextWatcher txtCNameWatcher;
    AdapterView.OnItemClickListener mItemClickListener;
    private Handler mWoosimHandler;
    private RecognitionListener listener;
    private DatePickerDialog.OnDateSetListener setOfficeReleaseDate;
    DatePickerDialog.OnDateSetListener mDateSetListener;
}
