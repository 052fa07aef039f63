/*
 * Holds process-wide state for the app: the logged-in employee and office, server option maps,
 * lookup arrays for warehouses, product classes, slip types and agencies, number formats, device
 * identifiers, scanner and printer handles, and scratch values for a card or receipt transaction.
 * Screens read and write this state through getters and setters, and the many setAdapt methods
 * turn its arrays into Spinner adapters. onCreate sets up the shared preferences editor and
 * installs an uncaught exception handler that closes the scanner and resets the stored server
 * position before handing off. Many getters assume their backing array, map or format was set
 * first, so lookups and formatting work only after the matching setters have run.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.backup.BackupManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Data.PClass;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.Authority;
import co.briberix.jego3s.biz.BizAuthz;
import co.briberix.jego3s.wms.Data.Pallet;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.jego3s.wms.Data.RackCase;
import co.briberix.jego3s.wms.Data.StoreHouse;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.device.BluetoothScanerService;
import co.briberix.pub.device.PrintKis2000;
import co.briberix.pub.util.AgencyParams;
import co.briberix.pub.util.MjHelper;
import co.briberix.pub.util.WebUtil;

import com.SynoLor.PMSyncService.BluetoothChatService;
import com.basewin.services.ServiceManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import device.sdk.ScanManager;
import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;
import device.sdk.print.wrapper.IPrint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kr.co.renrono.scannerapi.ScannerManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vpos.apipackage.Print;

public class MyApp extends Application {
    /**
     * Holds the handler that was installed before onCreate replaced it; UncaughtExceptionHandler
     * forwards to it, so the platform's normal crash handling still runs after the app's own
     * cleanup.
     */
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    /**
     * Kept so getUncaughtExceptionHandler can hand out the installed instance; it stays null until
     * onCreate runs.
     */
    private UncaughtExceptionHandler uncaughtExceptionHandler;

    /**
     * Both perf and editor are static and stay null until InitPerper runs, which onCreate does
     * before installing the crash handler that writes through editor.
     */
    public static SharedPreferences perf;
    public static String screenType = "";//NEW로 했을때 구형화면인지 신형 화면인지 판단
    public static SharedPreferences.Editor editor;
    public Process Logprocess;
    public static ScannerManager XPDAScanner;
    public static int IsPauseCheckXPDAScanner = 0;//조건에 따라서 사용 할지 안할지
    public static boolean IsRestart = false;//버전검사 및 서버 검사 후 재시작인지
    public static boolean IsPreferenceBack = false;//프리페어런스 화면에서 들어왓는지 체크
    public static boolean DebugSavePoint = false;//디버깅용 포인트 중복제거 사용 유무

    public static final int CASH_RECEIPT_USER_NUMBER_MIN = 13;	// 현금영수증 최소 사용자 등록 수
    public static final String CASH_RECEIPT_TYPE_LICENSEE = "지출증빙";		// 현금영수증 유/무 구분 : 지출증빙
    public static final String CASH_RECEIPT_TYPE_INDIVIDUAL = "소득공제";		// 현금영수증 유/무 구분 : 소득공제

    public static final String PAYMENT_INSTALLMENT_DEFAULT = "00"; // 결제 할부 기본값

    public static final String CARD_DEVICE_REGIST_CODE = "088";
    public static final int AUTH_REGIST_CARD_DEVICE_USER = 88;
    public static final int AUTH_REGIST_SMART_JEGO_USER = 85;
    public static final int PROCESS_CARD_PAYMENT = 11;
    public static final int PROCESS_CARD_WITHDRAWAL = 12;
    public static final int PROCESS_CASH_RECEIPT_ISSUE = 13;
    public static final int PROCESS_CASH_RECEIPT_CANCEL = 14;

    public static final String TRADE_TYPE_ALL_TYPE = "거래전체";
    public static final String TRADE_TYPE_WITHDRAWAL = "신용카드취소";
    public static final String TRADE_TYPE_PAYMENT = "신용카드결제";
    public static final String TRADE_TYPE_CASH_RECEIPT_ISSUE = "현금영수증발행";
    public static final String TRADE_TYPE_CASH_RECEIPT_CANCEL = "현금영수증취소";

    /** KSNET Server 설정값*/
    public static final String KSNET_SERVER_IP = "210.181.28.137";
    public static final int KSNET_SERVER_PORT = 9562;
    public static final int KSNET_SERVER_PORT_AUTH = 9531;

    public static final int CHECKING_ORDER_USE_NUM = 785599;
    public static final int SLIP_LOG_USE_NUM = 0;
    public static final int OFFICE_RELEASE_USE_NUM = 4276;
    public static final int OFFICE_BUY_USE_NUM = 1615;
    public static final int ELECTRONIC_SIGN_USE_NUM = 231857;
    public static final int STOCK_TAKE_ACCRUE_USE_NUM = 7010;

    public static final int USE_LOW_SALE_PRICE_NOTICE = 1;
    public static final int USE_SPECIAL_PRICE_CUST_DC = 1;
    public static final int USE_BOX_BARCODE = 1;
    public static final int USE_AUTO_DISCARD_STOREHOUSE = 1;

    public final static int PAYMENT_CALL_TO_RECEIVE = 21;	// 결제요청 화면에서 진입
    public final static int PAYMENT_CALL_TO_CARD_MAIN = 22;	// 결제 메인화면에서 진입
    public final static int WITHDRAWAL_CALL_TO_RECEIVE_CANCEL = 31;	// 취소요청 > 취소 메인화면에서 진입
    public final static int WITHDRAWAL_CALL_TO_CARD_MAIN = 32;	// 결제 메인화면에서 진입
    public final static int SIGN_CALL_TO_RECEIVE = 41;	// 전자서명 화면에서 진입
    public final static int SIGN_CALL_TO_RECEIVE_CANCEL = 42;	// 전자서명 화면에서 진입
    public final static int SIGN_CALL_TO_PAYMENT = 43;	// 전자서명 화면에서 진입
    public final static int SIGN_CALL_TO_WITHDRAWAL = 44;	// 전자서명 화면에서 진입
    public final static int PAYMENT_CALL_TO_RECEIVE_PM500 = 45;	// 결제요청 화면에서 진입

    public static final int BIZ_MODE_BUY = 0; // 구매 관리
    public static final int BIZ_MODE_SALE = 1; // 판매 관리



    public static final boolean XPDA_CARD_RE = true; // XPDA에서만 사용중인 카드결제 구분

    public Context mContext;
    public boolean isUseStockMoveSaleamount;

    private String corpID;

    private String empID; // 사원 아이디(전화번호)
    private String empPasswd; // 사원 패스워드
    private String empCode; // 담당자 코드
    private String empName; // 담당자 이름
    private String empHp; // 담당자 핸드폰(전화번호)
    private String empStoHouse; // 담당자 담당창고
    private int empGroupCode; // 담당자 그룹코드

    private String stoFirstHouses; // 기본 창고명(담당)
    private String[] stoHouses; // 전체 창고명
    private String[] stoHousesCode; // 전체 창고코드
    /**
     * Full warehouse list that getFindStoreHouse filters by office code; setStoreHouseAll replaces
     * the reference rather than copying the list.
     */
    public ArrayList<StoreHouse> listStoreHouseAll = new ArrayList<>();

    private String[] customerCategory; // 전체 거래처 분류
    private String[] customerCategory_sg; // 전체 거래처 분류

    private String[] offices; // 전체 사무실명
    private String[] officeCategory; // 전체 사무실 분류

    private String[] agency; // 담당 대행사 코드
    private ArrayList<AgencyParams> agencyList; // 전체 대행사 코드

    private List<PClass> pClassBig; // 상품분류 대분류
    private List<PClass> pClassMid; // 상품분류 중분류
    private List<PClass> pClassBottom; // 상품분류 소분류
    private String[] pClass; // 전체 상품분류
    private String[] creditCards; // 신용카드사명
    private String[] bankBooks; // 입출금통장명
    private String[] bankBooks2; // 입출금통장명
    private String[] slipTypes; // 전표이름

    /**
     * Starts true, so a user counts as a demo user until setDemoUser is called with false.
     */
    private boolean demoUser = true; // 사용자 분류(일반, 데모)

    /**
     * Both version fields keep these placeholder values until setAppVer and setAppVerCode run.
     */
    private String appVer = "0.0"; // 앱 버전
    private String appVerCode = "0"; // 앱 버전코드
    private int mDbVersion; // DB 버전

    private String dbName; // 사용 DB명
    private String dbName_SG; // 사용 DB명
    private String dbIp; // 사용 DB IP
    private String dbIp_SG; // 사용 DB IP

    public String mMyMAC;
    public String mMyDeviceName="";
    public String mMyIP="";

    /**
     * Rebuilt on every getPostParms or getPostParms_SG call, so the field only ever holds the most
     * recently built list.
     */
    private ArrayList<NameValuePair> postParameters;

    /**
     * The qnt, pri, won and card formats stay null until their setXxxDecNum setter runs, and the
     * matching getXxxFormat methods need that setter to have been called first.
     */
    private DecimalFormat qntDecFormat; // 실수형 수량 3자리콤마 포맷
    private DecimalFormat priDecFormat; // 실수형 금액 3자리콤마 포맷
    private DecimalFormat wonDecFormat; // 실수형 금액 3자리콤마 포맷 : 뒷자리 0이면 소수점 아래 없게 함
    private DecimalFormat wonDecFormatCard; // 실수형 금액 3자리콤마 포맷 : 뒷자리 0이면 소수점 아래 없게 함
    /**
     * The only format built at construction, so getDecFormat works with no setup.
     */
    private DecimalFormat decFormat = new DecimalFormat("#,##0");
    /**
     * getSvrOptions writes defaults back into this map, so after a lookup it also holds every
     * default that was asked for.
     */
    private HashMap<String, String> svrOptions; // 서버의 시스템 옵션
    private HashMap<String, String> svrUserConfig; // 서버의 사용자 옵션
    private HashMap<String, Integer> mProductType; // 상품타입

    private String mWifiMac = "";
    private String mDeviceID; // 폰 IMEI번호
    private String mSimSerial; // 유심 시리얼번호
    private String mAndroidId;
    private String mDeviceName;
    /**
     * Holds this placeholder until setDeviceUuID or UpdateUUID replaces it; getPostParms sends
     * whatever value is current as dvid.
     */
    private String deviceUuID = "(none)";
    private String deviceUuID_SG = "(none)";
    public Printer printer;

    private boolean liteVer = false; // 사용자 분류(정품, 라이트 버전)

    private int ofcCode; // 사무실 코드
    private String ofcName; // 사무실명
    private String ofcSn; // 사무실 일련번호
    private String ofcCeo;
    private String ofcTel;
    private String ofcAddr;
    private String ofcItem;
    private String ofcStatus;
    private String ofcFax;
    private String empID_SG;
    private String empPasswd_SG;

    public BizAuthz authz = new BizAuthz(); // 권한관리
    public Authority newAuthz = new Authority(); // 권한관리,신형화면 권한테스트

    /**
     * Decimal place counts stored by setQntDecNum, setPriDecNum, setWonDecNum and setWonDecNumCard
     * alongside the formats they build.
     */
    private int qntDecNum = 0; // 수량 소수점자리
    private int priDecNum = 0; // 금액 소수점자리
    private int wonDecNum = 0; // 원화 소수점자리
    private int wonDecNumCard = 0; // 카드승인 금액 소수점자리
    private boolean useProdSet = false; // 세트상품기능 사용여부
    private boolean useNewProdSet = false; //신규 세트상품기능 사용여부
    private String LastBeginMonth=""; //사용자가 설정한 시작월
    private boolean useNewProdSetMulti = false; //멀티신규 세트상품기능 사용여부
    private boolean useNewProdSetType = false; //타입에 따서 세트 개수 자동으로 변경

    private int prodSetType = 0;
    private boolean useSaleAutoMake = false;
    public int wonType;
    public int wonFormat;
    private boolean useFixDefaultSCode = false;

    public String[] mChargeNameList;
    public String[] mChargeCodeList;

    private String lastBasicMonth=""; //신규세트 업데이트 기준일

    private int mDiscardStorehouseCode;

    public final String APP_CODE = "090"; // 해당 앱 코드

    public final static String URL_MAC_CONFIRM = "http://www.vendor.example/mac_confirm/login_total.php"; // 기기인증 URL
    public final static String URL_HOMEPAGE = "http://vendor.example/html/m/index.php";
    public final static String URL_HOMEPAGE_PRODUCT_PDA = "http://vendor.example/html/m/product_pda.php";
    public final static String URL_HOMEPAGE_EBIZMALL = "http://www.shop.example";
 	public final static String URL_HOMEPAGE_FREETALK = "https://talk.example";
    public final static String URL_EMERGENCY = "http://203.0.113.10/android_login/_emergency/index.php";
    public final static String URL_EMERGENCY_PATH = "jego3s";

    public static String URL_ROOT_TEST = "http://test.vendor.example/jego3s_server/"; // 테스트 URL
    public static String URL_ROOT_REAL = "http://203.0.113.10/jego3s_server/"; // 실제 URL
    private final String URL_ROOT_LOCAL = "http://10.0.2.2/d/android1/"; // 로컬 URL

    public static String URL_ROOT_COMMON_TEST = "http://test.vendor.example/android_login/";
    public static String URL_ROOT_COMMON_REAL = "http://203.0.113.10/android_login/";

    public static String URL_LOGIN_TEST = "http://test.vendor.example/jego3s_server/"; // 테스트 URL
    public static String URL_LOGIN_REAL = "http://203.0.113.10/jego3s_server/"; // 실제 URL

    public static int mCheckPosition = 1;
    private Boolean mBowlMgtFlag, mlimitAgency; // 이통사 체크, 대행사 제한
    public boolean IsManageMentBox = false; // 공병관리 사용여부

    private boolean mIsAutoDiscardStorehouse; // 자동폐기창고 사용여부
    private boolean mIsSpecialDcInputType; // 특별 DC 입력타입
    private boolean mIsSpecialPriceCustDc; // 특별거래처 사용여부(창고별 거래처 지정 DB추가된 버전)
    private boolean mIsUseCustDcToPrice; // 특별거래처 사용여부(선택한 거래저의 DC를 해당 상품의 할인금액 적용)
    private boolean mIsPermitAdminSalestop; // 관리자 판매중지상품 판매 허용구분
    private boolean mIsUseBoxBarcode; // 박스바코드 사용여부

    /* 출고 관리 등 사용여부 */
    private boolean mUseOfficeRelease;
    private boolean mUseElectronicSign;
    private boolean mUseSlipLog;
    private boolean mUseOfficeBuy;
    private boolean mLowSalePriceNotice;
    private boolean mLowBuyPriceNotice;
    private boolean mIsBasePriceChangeBuy;
    private boolean mIsBasePriceChangeSale;
    private boolean mIsBasePriceChangeOrdBuy;
    private boolean mIsBasePriceChangeOrdSale;
    private boolean mIsPriceOfficeShare;
    private boolean mCustomerAppointProduct;
    private boolean ismCustomerAppointCategory;
    private boolean ismOfficeAppointProduct;
    private boolean ismOfficeAppointCategory;
    /*************************************************************/

    /*추가 옵션 */
    private boolean ordChargecodeEquelRegucode = true; //발주담당자 고정 여부.

    /**
     * 발주 전표 담당자를 요청자 코드와 동일하게 할것인지 여부
     */

    public boolean isOrdChargecodeEquelRegucode() {
        return ordChargecodeEquelRegucode;
    }

    public void setOrdChargecodeEquelRegucode(boolean ordChargecodeEquelRegucode) {
        this.ordChargecodeEquelRegucode = ordChargecodeEquelRegucode;
    }

    /*************************************************************/
    public boolean mIsUseAddonBoxPrice = false;
    public int OptDcRateType = 0;
    public boolean addonWMS = false;

    public boolean AddonExpriation = false;
    public boolean IsUseAutoExpriation = false;

    public boolean addonDaeil = false;
    public boolean addonMdeq = false;

    public boolean mUsUdiEasy = false;
    public boolean mIsUdiNoStock = false;
    private boolean mIsUseStockTakeAccrue; // 재고조정 누적기능
    private boolean mIsCheckingOrder; // 입고 체크기능
    private boolean mShowMultiPriceWindow; // 매입시 다중 단가 창 호출
    public boolean mIsMultiPriceDC; // 다중창고 단가 다중 할인

    /**
     * Rack case, rack and pallet lists searched by the getRackCase, getRack and getSelectPallet
     * lookups; the setters replace the references.
     */
    public ArrayList<RackCase> listRackCase = new ArrayList<RackCase>();
    public ArrayList<Rack> listRack = new ArrayList<Rack>();
    public ArrayList<Pallet> listPallet = new ArrayList<Pallet>();



    /**
     * mUseScanner and mScannerKind select the Bluetooth scanner path in displayScannerState and
     * scannerConnect; mScannerKind must be set before those methods run, because they call methods
     * on it.
     */
    private boolean mUseScanner = false;
    private String mScannerKind = null;
    public BluetoothChatService scannerPM3 = null;
    public BluetoothScanerService scannerBI300 = null;
    public BluetoothScanerService scannerXPDA = null;

    /**
     * -1 marks the tax mode as not yet set; the string fields below start empty.
     */
    private int mBxTaxMode = -1;
    private String mBxBizmode = "";
    private String mBxDealDate = "";
    private String mBxCcode = "";
    /**
     * Transaction scratch values kept as strings, each with a plain getter and setter pair, so one
     * screen can fill them and another can read them.
     */
    private String mBxDeallistNo = "", mBxType = "", mBxSubCode = "", mBxSubMemo = "", mBxAmount = "", mBxAmountNoTax = "", mBxDc = "", mBxSavePoint = "", mBxUsePoint = "",
            mBxBigo = "", mBxRecvCode = "", mBxCashReceipt = "";
    public String mDutyFree="";
    public String mSumXPDA = "";
    public double mSaleTotNoTax = 0;
    /**
     * -1 marks the tax mode as not yet set, the same convention as mBxTaxMode.
     */
    public int mXPDATaxMode = -1;


    public String getSumInXPDA(){
        return mSumXPDA;
    }

    public void SetSumInXPDA(String sum)
    {
        mSumXPDA = sum;
    }

    public void SetSaleNoTax(double taxless)
    {
        mSaleTotNoTax = taxless;
    }

    public double GetSaleNoTax()
    {
        return mSaleTotNoTax;
    }

    public int getTaxMode(){
        return mXPDATaxMode;
    }

    public void SetTaxmodeInXPDA(int taxmode)
    {
        mXPDATaxMode = taxmode;
    }

    public String getXPDAVat() {
        return mXPDAVat;
    }

    public void setXPDAVat(String vat) {
        mXPDAVat = vat;
    }

    private String TAG = "XPDAScanner"; // LOGCAT TAG
    private static boolean bReaderConnect = false; //리더기 연결
    /**
     * Static, so one scanner process object is shared by every instance; InitXPDAScanner creates
     * it once, and the crash handler closes it.
     */
    public static XPDAScannerProcess mXPDAScanner;
    private String mXPDAVat = "0";

    public boolean isUseNewLayOut = true;

    public static ScanManager pm90Scanner;

    public static int xpdaCardPaymentState = 0;

    public boolean mIsCheckCard = true;

    /**
     * The PM3 constants reuse the same two values as the SCANNER pair, so a message code of 2
     * means a barcode read and 1 a state change under either name.
     */
    public static final int SCANNER_STATE_CHANGE = 1;
    public static final int SCANNER_BARCODE_READ = 2;
    public static final int PM3_BARCODE_READ = 2;
    public static final int PM3_STATE_CHANGE = 1;

    public static final int PERMIT_ADMIN_SALESTOP = 1;

    public boolean mIsMultiSelectProdChangePrice = false;

    /**
     * 포인트 관련 변수들
     */
    public double NewPoint = 0;
    public double OldPoint = 0;
    public boolean USE_POINT_OPTION = false;
    public boolean USE_POINT_OPTION_3s = false;

    /**
     * 카드결제 거래요청번호 (날짜 + 요청)
     */
    public String mDealListNo = "";
    public String mDealDate = "";

    public int XPDAFontSize = 24;

    public void SetVaninCode(int code)
    {
        VaninCode = code;
    }

    public int GetVaninCode()
    {
        return VaninCode;
    }
    public int VaninCode = -1;

    /**
     * Reads printer_kind from the default preferences. An empty value or "none" shows a toast and
     * returns false; any other value creates the PrintKis2000 on first use and returns the result
     * of openPrinter.
     */
    public Boolean PrinterOpen()
    {
        SharedPreferences sheard = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String printer_kind = sheard.getString("printer_kind", "none");
        if(TextUtils.isEmpty(printer_kind) || printer_kind.equals("none"))
        {
            MJToast.Show(getApplicationContext(), "먼저, 환경설정에서 프린터 종류를 선택해 주십시요.\n(환경설정 > 영수증 및 프린터 설정 > 프린터 종류)");
            return false;
        }
        else
        {
            // Reuses the existing printer object, so repeated PrinterOpen and PrinterClose cycles
            // share one instance.
            if(mPrinter == null)
            {
                mPrinter = new PrintKis2000();
            }

            return mPrinter.openPrinter(getApplicationContext());
        }
    }

    /**
     * Does nothing if PrinterOpen never created a printer.
     */
    public void PrinterClose()
    {
        if(mPrinter != null)
            mPrinter.closePrinter();
    }

    public  PrintKis2000 mPrinter;

    public static boolean Weblink_authority_limit_yn = false;

    public boolean IsCheckXPDAPrintState = false;

    public void SetXPDAPrintState(boolean state)
    {
        IsCheckXPDAPrintState = state;
    }

    public boolean GetXPDAPrintState(){
        return IsCheckXPDAPrintState;
    }

    public boolean IsEmptyCheckCName = false;

    /**
     * TextUtils.isEmpty treats null and "" alike, so either sets the flag to true; GetIsCName
     * returns this same flag, so true means the name was empty.
     */
    public void SetIsEmptyCName(String str) {
        if(TextUtils.isEmpty(str))
            IsEmptyCheckCName = true;
        else
            IsEmptyCheckCName = false;
    }

    public boolean GetIsCName(){
        return IsEmptyCheckCName;
    }

    /**
     * Runs on any thread that dies from an uncaught exception. It logs the error, closes the
     * shared scanner while ignoring any failure, stores -1 under j3_serverPosition, then defers to
     * the previous handler, or exits with status 1 if there was none.
     */
    public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Log.e("", e.toString(), e);

            // Closing is wrapped on its own so a failing scanner cannot stop the preference reset
            // and the hand-off below.
            try {
                if (mXPDAScanner != null)
                    mXPDAScanner.close();
            }catch (Exception e1){}
            // commit writes synchronously, unlike apply, which matters here because the process is
            // about to end and an asynchronous write could be lost; editor must already exist,
            // which InitPerper in onCreate ensures.
            editor.putInt("j3_serverPosition", -1);
            editor.commit();
            if (androidDefaultUEH != null)
                androidDefaultUEH.uncaughtException(t, e);
            else
                System.exit(1);
        }
    }

    public String mAdId = ""; // 광고 적용
    public int subcode;
    public int typecode;//Bixolon Data
    public String ccode = ""; //CPI Data(사업장코드)
    public double cardAmount,cardFee; //CPI Data
    public double cardTotal;
    public double cardDc;

    public static double bixolonNoTax;

    public String submemo = "",bigo = ""; //CPI Data

    /**
     * Points the main, common and login roots of WebUtil at the real-server constants when the
     * object is constructed, so every WebUtil request starts from them until setUrlRoot changes
     * the main root.
     */
    public MyApp() {
        WebUtil.setUrlRoot(URL_ROOT_REAL);
        WebUtil.setCommonUrlRoot(URL_ROOT_COMMON_REAL); //UI 서버에 마스터 업데이트 파일 주소.
        WebUtil.setLoginUrlRoot(URL_LOGIN_REAL); //실제 서버의 로그인 url

    }

    /**
     * Chooses the main WebUtil root: null or empty goes back to the real root, the literal "local"
     * selects the local constant, and any other string is used as given; the common and login
     * roots are not touched.
     */
    public void setUrlRoot(String root) {
        if (TextUtils.isEmpty(root)) {
            WebUtil.setUrlRoot(URL_ROOT_REAL);
        } else if (root.equals("local")) {
            WebUtil.setUrlRoot(URL_ROOT_LOCAL);
        } else {
            WebUtil.setUrlRoot(root);
        }
    }

    public String getCorpID() {
        return corpID;
    }

    public void setCorpID(String corpID) {
        this.corpID = corpID;
    }

    /**
     * Group code 1 passes isAdmin, isOfficeAdmin checks for 2, and isAdminOrOfficeAdmin accepts
     * either; any other code fails all three.
     */
    public boolean isAdmin() {
        return (empGroupCode == 1);
    }

    public boolean isOfficeAdmin() {
        return (getEmpGroupCode() == 2);
    }

    public boolean isAdminOrOfficeAdmin() {
        return (getEmpGroupCode() == 1 || getEmpGroupCode() == 2);
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public int getEmpGroupCode() {
        return empGroupCode;
    }

    public void setEmpGroupCode(int empGroupCode) {
        this.empGroupCode = empGroupCode;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpID() {
        return empID;
    }

    public String getEmpID_SG() {
        return empID_SG;
    }

    /**
     * Stores a second credential and database set that only getPostParms_SG reads; the primary
     * fields are left alone.
     */
    public void set_SG(String empID,String empPasswd,String dbName, String dbIp)
    {
        this.empID_SG = empID;
        this.empPasswd_SG = empPasswd;
        this.dbName_SG = dbName;
        this.dbIp_SG = dbIp;
    }

    public void setEmpID(String empID) {
        this.empID = empID;
    }

    public String getEmpPasswd() {
        return empPasswd;
    }

    public String getEmpPasswd_SG() {
        return empPasswd_SG;
    }

    public void setEmpPasswd(String empPasswd) {
        this.empPasswd = empPasswd;
    }

    public void setSvrOptions(HashMap<String, String> svrOptions) {
        this.svrOptions = svrOptions;
    }

    /**
     * Returns the stored value only when the key exists with a non-empty value; otherwise it
     * stores def under the key and returns it. For example, getSvrOptions("k","1") on a missing
     * key stores "1", so a later getSvrOptions("k","0") returns "1". setSvrOptions must have
     * supplied the map first.
     */
    public String getSvrOptions(String key, String def) {
        if (svrOptions.containsKey(key) && !svrOptions.get(key).equals("")) {
            return svrOptions.get(key);
        }
        svrOptions.put(key, def);
        return def;
    }

    public void setSvrUserConfig(HashMap<String, String> svrUserConfig) {
        this.svrUserConfig = svrUserConfig;
    }

    /**
     * Same lookup-or-store-default rule as getSvrOptions, applied to the user config map.
     */
    public String getSvrUserConfig(String key, String def) {
        if (svrUserConfig.containsKey(key) && !svrUserConfig.get(key).equals("")) {
            return svrUserConfig.get(key);
        }
        svrUserConfig.put(key, def);
        return def;
    }

    public void setBowlMgtFlag(Boolean bowlMgtFlag) {
        this.mBowlMgtFlag = bowlMgtFlag;
    }

    public Boolean getBowlMgtFlag() {
        return mBowlMgtFlag;
    }

    public void setLimitAgency(Boolean limitAgency) {
        this.mlimitAgency = limitAgency;
    }

    public Boolean getLimitAgency() {
        return mlimitAgency;
    }

    public void setManageMentBox(boolean IsManageMentBox) { this.IsManageMentBox = IsManageMentBox; }

    public boolean getManageMentBox() { return IsManageMentBox; }

    /**
     * Uses the platform's simple spinner layouts; setAdaptSpinSecond and setAdaptSpin_new differ
     * only in the closed-item layout, and all three share the same dropdown resource.
     */
    private void setAdaptSpin(Spinner spinner, Context context, String[] arr) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public String[] getStoHouses() {
        return stoHouses;
    }

    public void setStoHouses(String[] stoHouses) {
        this.stoHouses = stoHouses;
    }

    public void setStoHouseCode(String[] stoHouses) {
        this.stoHousesCode = stoHouses;
    }

    public String[] getStoHouseCode() {
        return stoHousesCode;
    }

    public void setStoreHouseAll(ArrayList<StoreHouse> list)
    {
        listStoreHouseAll = list;
    }

    public ArrayList<StoreHouse> getStoreHouseAll() { return listStoreHouseAll; }

    /**
     * Returns a new list of warehouses whose ocode equals Code, which is empty when none match;
     * the stored list is not changed.
     */
    public ArrayList<StoreHouse> getFindStoreHouse(int Code)
    {
        ArrayList<StoreHouse> list = new ArrayList<>();
        for(StoreHouse sh : listStoreHouseAll)
        {
            if(sh.ocode == Code)
                list.add(sh);
        }
        return list;
    }

    /**
     * Prepends an "all warehouses" entry, so stoHouses[i] moves to index i+1; for example, three
     * warehouses give four entries. setStoHouses must have run first.
     */
    public String[] getAllStoHouses() {
        String[] arr = getStoHouses();
        String[] arrReturn = new String[arr.length + 1];
        arrReturn[0] = "[0] 창고 전체";

        for (int i = 0; i < arr.length; i++) {
            arrReturn[i + 1] = arr[i];
        }
        return arrReturn;
    }

    public String getFirstStoHouses() {
        return stoFirstHouses;
    }

    public void setFirstStoHouses(String firstStoHouses) {
        this.stoFirstHouses = firstStoHouses;
    }

    public void setAdaptStoHouse(Spinner spinner, Context context) {
        setAdaptSpin(spinner, context, stoHouses);
    }

    /**
     * Same shift as getAllStoHouses, but with a caller-chosen first entry, so spinner position 0
     * is firstWord and position i+1 is stoHouses[i].
     */
    public void setAdaptStoHouse(Spinner spinner, Context context, String firstWord) {
        String[] stoHouseNameList = new String[stoHouses.length + 1];
        stoHouseNameList[0] = firstWord;
        for (int i = 0; i < stoHouses.length; i++) {
            stoHouseNameList[i + 1] = stoHouses[i];
        }
        setAdaptSpin(spinner, context, stoHouseNameList);
    }

    /**
     * Builds the same firstWord-prefixed list as setAdaptStoHouse but shows it with the
     * spinner_item layout.
     */
    public void setAdaptStoHouseSecond(Spinner spinner, Context context, String firstWord) {
        String[] stoHouseNameList = new String[stoHouses.length + 1];
        stoHouseNameList[0] = firstWord;
        for (int i = 0; i < stoHouses.length; i++) {
            stoHouseNameList[i + 1] = stoHouses[i];
        }
        setAdaptSpinSecond(spinner,context,stoHouseNameList);
    }

    public void setAdaptStoHouseSecond(Spinner spinner, Context context) {
        setAdaptSpinSecond(spinner, context, stoHouses);
    }

    /**
     * Fills the spinner from a fixed string-array resource instead of state held here, so it needs
     * no prior setter.
     */
    public void setAdaptFindPType(Spinner spinner, Context context){
        String[] list = getResources().getStringArray(R.array.find_type_prod);
        setAdaptSpinSecond(spinner,context,list);
    }

    public void setAdaptFindCType(Spinner spinner, Context context){
        String[] list = getResources().getStringArray(R.array.find_type_cust);
        setAdaptSpinSecond(spinner,context,list);
    }


    public String[] getCustomerCategory() {
        return customerCategory;
    }

    public void setCustomerCategory(String[] customerCategory) {
        this.customerCategory = customerCategory;
    }

    public String[] getOffices() {
        return offices;
    }

    public void setOffices(String[] offices) {
        this.offices = offices;
    }

    public String[] getOfficeCategory() {
        return officeCategory;
    }

    public void setOfficeCategory(String[] officeCategory) {
        this.officeCategory = officeCategory;
    }

    public String[] getAgency() {
        return agency;
    }

    public void setAgency(String[] agency) {
        this.agency = agency;
    }

    public void setAgencyList(ArrayList<AgencyParams> list){agencyList = list;}

    /**
     * With ocode 0, list points at the full agencyList itself; the loop then adds nothing, because
     * its add runs only for a non-zero ocode. Otherwise it collects the agencies whose ocode
     * matches. The result starts with "[전체]" followed by "[code] name" entries, so agencies
     * A(ocode 1) and B(ocode 2) with ocode 2 give two entries: "[전체]" and B's.
     */
    public String[] getAgencyList(int ocode) {
        ArrayList<AgencyParams> list = new ArrayList<>();
        if(ocode == 0)
            list = agencyList;

        for(int i = 0; i < agencyList.size(); i++)
        {
            AgencyParams params = agencyList.get(i);
            if(ocode != 0)
                if(params.ocode == ocode)
                    list.add(params);
        }
        String[] arrReturn = new String[list.size() + 1];
        arrReturn[0] = "[전체]";

        for (int i = 0; i < list.size(); i++) {
            AgencyParams params = list.get(i);
            arrReturn[i + 1] = "[" + params.code + "] " + params.name;
        }
        return arrReturn;
    }

    public String[] getCustomerCategory_sg() {
        return customerCategory_sg;
    }

    public void setCustomerCategory_sg(String[] customerCategory_sg) {
        this.customerCategory_sg = customerCategory_sg;
    }

    public void setAdaptCustomerCategory(Spinner spinner, Context context) {
        setAdaptSpin(spinner, context, customerCategory);
    }

    public void setAdaptCustomerCategory_NEW(Spinner spinner, Context context) {
        setAdaptSpinSecond(spinner, context, customerCategory);
    }

    /**
     * Prepends "전체분류" ahead of every class name, shifting pClass[i] to index i+1; setPClass must
     * have run first.
     */
    public String[] getAllPClass() {
        String[] arr = getPClass();
        String[] arrReturn = new String[arr.length + 1];
        arrReturn[0] = "전체분류";

        for (int i = 0; i < arr.length; i++) {
            arrReturn[i + 1] = arr[i];
        }
        return arrReturn;
    }

    public String[] getPClass() {
        return pClass;
    }

    public List<PClass> getPClassBig() {return  pClassBig;}

    public List<PClass> getPClassMid(){return pClassMid;}

    public List<PClass> getPClassBottom(){return pClassBottom;}

    /**
     * Level 0, 1 and 2 fill the big, middle and bottom class lists; any other level is ignored.
     */
    public void setPClassFull(List<PClass> list, int level) {
        if(level == 0)
        {
            this.pClassBig = list;
        }
        else if(level == 1){
            this.pClassMid = list;
        }
        else if(level == 2){
            this.pClassBottom = list;
        }
    }

    public void setPClass(String[] pClass) {
        this.pClass = pClass;
    }

    /**
     * With isAllClass true, the whole pClass array is shown; otherwise the first entry is dropped
     * by copying from index 1, so five names become four starting at pClass[1]. The false branch
     * needs at least one entry.
     */
    public void setAdaptPClass(Spinner spinner, Context context, boolean isAllClass) {
        String[] pClassNameList = new String[pClass.length];

        if (isAllClass) {
            setAdaptSpin(spinner, context, pClass);
        } else {
            pClassNameList = new String[pClass.length - 1];
            System.arraycopy(pClass, 1, pClassNameList, 0, pClassNameList.length);
            setAdaptSpin(spinner, context, pClassNameList);
        }
    }

    /**
     * Same drop-first-entry rule as setAdaptPClass, shown with the spinner_item layout.
     */
    public void setAdaptPClass_NEW(Spinner spinner, Context context, boolean isAllClass) {
        String[] pClassNameList = new String[pClass.length];

        if (isAllClass) {
            setAdaptSpinSecond(spinner, context, pClass);
        } else {
            pClassNameList = new String[pClass.length - 1];
            System.arraycopy(pClass, 1, pClassNameList, 0, pClassNameList.length);
            setAdaptSpinSecond(spinner, context,pClassNameList);
        }
    }


    public String[] getCreditCards() {
        return creditCards;
    }

    public void setCreditCards(String[] creditCards) {
        this.creditCards = creditCards;
    }

    public void setAdaptCreditCards(Spinner spinner, Context context) {
        // A null list returns early, so the spinner keeps whatever adapter it already had.
        if (creditCards == null) return;
        setAdaptSpin(spinner, context, creditCards);
    }

    public void setAdaptCreditCards_new(Spinner spinner, Context context) {
        if (creditCards == null) return;
        setAdaptSpin_new(spinner, context, creditCards);
    }

    public String[] getBankBooks2() {
        return bankBooks2;
    }

    public void setBankBooks2(String[] bankBooks2) {
        this.bankBooks2 = bankBooks2;
    }

    public String[] getBankBooks() {
        return bankBooks;
    }

    public void setBankBooks(String[] bankBooks) {
        this.bankBooks = bankBooks;
    }

    public void setAdaptBankBooks(Spinner spinner, Context context) {
        if (bankBooks == null) return;
        setAdaptSpin(spinner, context, bankBooks);
    }

    public void setAdaptBankBooks_new(Spinner spinner, Context context) {
        if (bankBooks == null) return;
        setAdaptSpin_new(spinner, context, bankBooks);
    }

    /**
     * For balanceFlag 1, returns a clone with its first entry replaced, so the stored array stays
     * unchanged; any other flag returns the stored array itself, and callers that edit it change
     * shared state.
     */
    public String[] getSlipTypes(int balanceFlag) {
        if (balanceFlag == 1) {
            String[] types = slipTypes.clone();
            types[0] = "[0] 매출";
            return types;
        }
        return slipTypes;
    }

    public void setSlipTypes(String[] slipTypes) {
        this.slipTypes = slipTypes;
    }

    public void setAdaptSlipTypes(Spinner spinner, Context context) {
        setAdaptSpin(spinner, context, slipTypes);
    }

    public void setAdaptSlipTypesSecond(Spinner spinner, Context context) {
        setAdaptSpinSecond(spinner, context, slipTypes);
    }

    /**
     * Public variant of setAdaptSpin that uses the app's spinner_item layout for the closed
     * spinner.
     */
    public void setAdaptSpinSecond(Spinner spinner, Context context, String[] arr) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setAdaptSpin_new(Spinner spinner, Context context, String[] arr) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_new, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }



    /**
     * Puts firstWord at position 0 and shifts every slip type down by one before handing the list
     * to the platform-layout adapter.
     */
    public void setAdaptSlipTypes(Spinner spinner, Context context, String firstWord) {
        String[] slipTypeList = new String[slipTypes.length + 1];
        slipTypeList[0] = firstWord;
        for (int i = 0; i < slipTypes.length; i++) {
            slipTypeList[i + 1] = slipTypes[i];
        }
        setAdaptSpin(spinner, context, slipTypeList);
    }

    public boolean isEmulator() {
        return isEmulator;
    }

    /**
     * 기기(IMEI)고유번호 반환
     */
    public String getDeviceID() {
        return mDeviceID;
    }

    /**
     * 유심(IMSI) 시리얼번호 반환
     */
    public String getSimSerial() {return mSimSerial;}

    public String getAndroidId(){return mAndroidId;}

    public String getDeviceUuID() {
        return deviceUuID;
    }

    public String getDeviceUuID_SG() {
        return deviceUuID_SG;
    }

    public String getWifiMac(){
        return mWifiMac;
    };

    public void setWifiMac(String wifiMac){ mWifiMac = wifiMac;}

    public String getDeviceName()
    {
        return mDeviceName;
    }

    public void setDeviceName()
    {
        mDeviceName = android.os.Build.MANUFACTURER + " " +android.os.Build.MODEL;
    }

    /**
     * Below API 23 it asks WifiManager for the address. From API 23 on it walks the network
     * interfaces, skipping those whose name differs (ignoring case) unless interfaceName is null.
     * It then formats the first match's hardware address. Any exception, or no matching interface,
     * returns "".
     */
    public String getMACAddress(String interfaceName) {
        String noData = "";
        try {

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

                return wifiManager.getConnectionInfo().getMacAddress();
            }
            else {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (interfaceName != null) {
                        if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                    }
                    byte[] mac = intf.getHardwareAddress();
                    // Stops at the first matching interface even when it has no hardware address,
                    // returning "" without trying the others.
                    if (mac == null) return noData;
                    StringBuilder buf = new StringBuilder();
                    for (int idx = 0; idx < mac.length; idx++)
                        buf.append(String.format("%02X:", mac[idx]));
                    // Drops the final colon; an empty address array leaves an empty buffer and
                    // returns "".
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        return noData;
    }

    /**
     * 기기고유번호 셋팅 하기
     */
    public void setDeviceUuID(Context context) {
        TelephonyManager tmTelephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Concatenating "" turns a null id into the text "null", so the hash step below never
            // sees a null.
            mDeviceID = tmTelephony.getDeviceId() + "";
            mWifiMac = getMACAddress("wlan0");
            if(tmTelephony.getSimSerialNumber() == null)
                mSimSerial = "";
            else
                mSimSerial = tmTelephony.getSimSerialNumber().toString();
        } catch (Exception e) {
            mDeviceID = "";
            mWifiMac = "";
            mSimSerial = "";
        }

        try {
            mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";

            // ANDROID_ID's hash forms the high 64 bits; the low 64 bits put the device id's hash
            // in the upper half, combined by OR with the SIM serial's hash.
            UUID uuid = new UUID(mAndroidId.hashCode(), ((long)mDeviceID.hashCode() << 32) | mSimSerial.hashCode());
            deviceUuID = uuid.toString();
            mDeviceName = android.os.Build.MANUFACTURER + " " +android.os.Build.MODEL;
        } catch (Exception e) {
            mDeviceName = "";
            deviceUuID = "";
            mAndroidId = "";
        }
    }

    /**
     * 기기고유번호 셋팅 하기 (유심 시리얼번호를 직접 받는다.)
     */
    public void setDeviceUuID(Context context, String strSim) {
        TelephonyManager tmTelephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            mDeviceID = tmTelephony.getDeviceId() + "";
            mWifiMac = getMACAddress("wlan0");
            mSimSerial = strSim;

            mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
            UUID uuid = new UUID(mAndroidId.hashCode(), ((long)mDeviceID.hashCode() << 32) | mSimSerial.hashCode());
            deviceUuID = uuid.toString();
            mDeviceName = android.os.Build.MANUFACTURER + " " +android.os.Build.MODEL;
        } catch (Exception e) {
            mDeviceID = "";
            deviceUuID = "";
        }
    }



    public String getOfcCodeStr() {
        return String.valueOf(ofcCode);
    }

    public int getOfcCode() {
        return ofcCode;
    }
    public void setOfcCode(int ofcCode) {
        this.ofcCode = ofcCode;
    }
    public String getOfcName() {
        return ofcName;
    }
    public void setOfcName(String ofcName) {
        this.ofcName = ofcName;
    }
    public String getOfcSn() {
        return ofcSn;
    }
    public void setOfcSn(String ofcSn) {
        this.ofcSn = ofcSn;
    }
    public String getOfcCeo() {
        return ofcCeo;
    }
    public void setOfcCeo(String ofcCeo) {
        this.ofcCeo = ofcCeo;
    }
    public String getOfcTel() {
        return ofcTel;
    }
    public void setOfcTel(String ofcTel) {
        this.ofcTel = ofcTel;
    }
    public String getOfcAddr() {
        return ofcAddr;
    }
    public void setOfcAddr(String ofcAddr) {
        this.ofcAddr = ofcAddr;
    }
    public void setOfcStatus(String ofcStatus) {
        this.ofcStatus = ofcStatus;
    }
    public String getOfcStatus() {
        return ofcStatus;
    }
    public void setOfcItem(String ofcItem) {
        this.ofcItem = ofcItem;
    }
    public String getOfcItem() {
        return ofcItem;
    }
    public void setOfcFax(String ofcFax) {
        this.ofcFax = ofcFax;
    }
    public String getOfcFax() {
        return ofcFax;
    }

    public String getEmpHp() {
        return empHp;
    }

    public void setEmpHp(String empHp) {
        this.empHp = empHp;
    }

    public String getEmpStoHouse() {
        return empStoHouse;
    }

    public void setEmpStoHouse(String empStoHouse) {
        this.empStoHouse = empStoHouse;
    }

    public boolean isDemoUser() {
        return demoUser;
    }

    public void setDemoUser(boolean demoUser) {
        this.demoUser = demoUser;
    }

    public String getAppVer() {
        return appVer;
    }

    /**
     * Takes versionName from the installed package; if the package lookup fails, the previous
     * value, "0.0" at first, is kept.
     */
    public void setAppVer(Context con) {
        try {
            PackageInfo packageInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
            this.appVer = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public String getAppVerCode() {
        return appVerCode;
    }

    /**
     * Stores the fixed value 415 as text, whatever the installed package's version code is.
     */
    public void setAppVerCode() {
        this.appVerCode = String.valueOf(415);
    }

    public String getDbName() {
        return dbName;
    }

    public String getDbName_SG() {
        return dbName_SG;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbIp() {
        return dbIp;
    }

    public String getDbIp_SG() {
        return dbIp_SG;
    }

    public void setDbIp(String dbIp) {
        this.dbIp = dbIp;
    }

    /**
     * Builds a new list on each call with dvid, uid, passwd, db_name and db_ip taken from the
     * current fields, so a list returned earlier is not changed by later calls.
     */
    public ArrayList<NameValuePair> getPostParms() {
        this.postParameters = new ArrayList<NameValuePair>();
        this.postParameters.add(new BasicNameValuePair("dvid", getDeviceUuID()));
        this.postParameters.add(new BasicNameValuePair("uid", getEmpID()));
        this.postParameters.add(new BasicNameValuePair("passwd", getEmpPasswd()));
        this.postParameters.add(new BasicNameValuePair("db_name", getDbName()));
        this.postParameters.add(new BasicNameValuePair("db_ip", getDbIp()));
        return postParameters;
    }

    /**
     * Same five keys as getPostParms, but uid, passwd, db_name and db_ip come from the values set
     * by set_SG; dvid is still the shared device UUID.
     */
    public ArrayList<NameValuePair> getPostParms_SG() {
        this.postParameters = new ArrayList<NameValuePair>();
        this.postParameters.add(new BasicNameValuePair("dvid", getDeviceUuID()));
        this.postParameters.add(new BasicNameValuePair("uid", getEmpID_SG()));
        this.postParameters.add(new BasicNameValuePair("passwd", getEmpPasswd_SG()));
        this.postParameters.add(new BasicNameValuePair("db_name", getDbName_SG()));
        this.postParameters.add(new BasicNameValuePair("db_ip", getDbIp_SG()));
        return postParameters;
    }

    public boolean isLiteVer() {
        return this.liteVer;
    }

    public void setLiteVer(boolean liteVer) {
        this.liteVer = liteVer;
    }

    public int getQntDecNum() {
        return qntDecNum;
    }

    /**
     * A positive count adds a fractional part built by MjHelper.strDup; zero or a negative count
     * gives "#,##0". Under that whole-number pattern, DecimalFormat rounds half-even, so 1234.56
     * prints "1,235" and 2.5 prints "2".
     */
    public void setQntDecNum(int qntDecNum) {
        if (qntDecNum > 0)
            qntDecFormat = new DecimalFormat("#,##0." + MjHelper.strDup(qntDecNum, "#"));
        else
            qntDecFormat = new DecimalFormat("#,##0");
        this.qntDecNum = qntDecNum;
    }

    /**
     * Returns "" only when isZeroBlank is set and the value compares equal to zero, which also
     * holds for -0.0; otherwise it formats normally.
     */
    public String getQntFormat(double qnt, boolean isZeroBlank) {
        return (isZeroBlank&&qnt==0) ? "" : getQntFormat(qnt);
    }

    public String getQntFormat(double qnt) {
        return qntDecFormat.format(qnt);
    }

    public int getPriDecNum() {
        return priDecNum;
    }

    /**
     * Same pattern rule as setQntDecNum, applied to the price format used by getPriFormat.
     */
    public void setPriDecNum(int priDecNum) {
        if (priDecNum > 0)
            priDecFormat = new DecimalFormat("#,##0." + MjHelper.strDup(priDecNum, "#"));
        else
            priDecFormat = new DecimalFormat("#,##0");
        this.priDecNum = priDecNum;
    }

    public String getPriFormat(double pri) {
        return priDecFormat.format(pri);
    }

    public int getWonDecNum() {
        return wonDecNum;
    }

    /**
     * Same pattern rule again, for the format that getWonFormat uses.
     */
    public void setWonDecNum(int wonDecNum) {
        if (wonDecNum > 0)
            wonDecFormat = new DecimalFormat("#,##0." + MjHelper.strDup(wonDecNum, "#"));
        else
            wonDecFormat = new DecimalFormat("#,##0");
        this.wonDecNum = wonDecNum;
    }

    public String getWonFormat(double pri) {
        return wonDecFormat.format(pri);
    }

    /**
     * The format always shows whole numbers no matter the argument; the argument is only stored in
     * wonDecNumCard.
     */
    public void setWonDecNumCard(int wonDecNumCard) {
        wonDecFormatCard = new DecimalFormat("#,##0");
        this.wonDecNumCard = wonDecNumCard;
    }

    public String getWonFormatCard(double pri) {
        return wonDecFormatCard.format(pri);
    }

    public String getDecFormat(double pri) {
        return decFormat.format(pri);
    }

    public boolean getUseProdSet() {
        return useProdSet;
    }

    public void setUseProdSet(boolean useProdSet) {
        this.useProdSet = useProdSet;
    }

    public int getProdSetType() {
        return prodSetType;
    }

    public void setProdSetType(int prodSetType){
        this.prodSetType = prodSetType;
    }

    public boolean getUseSaleAutoMake() {
        return useSaleAutoMake;
    }

    public void setUseSaleAutoMake(boolean useSaleAutoMake) {
        this.useSaleAutoMake = useSaleAutoMake;
    }

    public void setWonType(int Type){ this.wonType = Type; }

    public int getWonType(){ return wonType; }

    public void setWonFormat(int pri){ this.wonFormat = pri; }

    public int getWonFormat(){ return wonFormat; }


    public boolean getUseFixDefaultSCode() { return useFixDefaultSCode; }
    public void setUseFixDefaultSCode(boolean useFixDefaultSCode) { this.useFixDefaultSCode = useFixDefaultSCode; }

    /**
     * 구입요청 담당자 리스트 셋팅
     * */
    public void setChargeList(String[] sName,String[] sCode){
        mChargeNameList = sName;
        mChargeCodeList = sCode;
    }

    /**
     * Linear search by code that returns the name at the same index, or "" when the code is
     * absent; setChargeList must have run first.
     */
    public String getChargeName(String scode){

        for(int i = 0; i < mChargeCodeList.length; i++){
            if(mChargeCodeList[i].equals(scode))
                return mChargeNameList[i].toString();
        }
        return "";
    }

    public String[] getChargeNameList(){
        return mChargeNameList;
    }

    /**
     * No bounds check, so sindex must be a valid index into the code array.
     */
    public String getChargeCode(int sindex){ return mChargeCodeList[sindex]; }

    /**
     * Returns the index of the first matching code, or 0 when none match, so a missing code
     * selects the first spinner entry.
     */
    public int getUserSpinnerIndex(String suser){

        for(int i = 0; i < mChargeCodeList.length; i++){
            if(mChargeCodeList[i].equals(suser))
                return i;
        }
        return 0;
    }


    /**
     * dataChanged only asks the backup service to schedule a backup; any failure is logged and
     * swallowed.
     */
    public static void requestBackup(Context context) {
        try {
            BackupManager bMgr = new BackupManager(context);
            bMgr.dataChanged();
        }catch (Exception e){
            Log.e("vendor.jego1.MyApp", "직접 백업을 실행하지 못하였습니다.");
        }
    }

    public void setProductTypeList(HashMap<String, Integer> svrUserConfig) {
        this.mProductType = svrUserConfig;
    }

    /**
     * Flag 0 looks up the purchase product filter key and any other flag the sales filter key; a
     * missing key yields 7. setProductTypeList must have supplied the map.
     */
    public int getProductTypeValue(int flag) {
        String key = "";
        if(flag == 0) {
            key = "매입상품검색필터";
        }
        else {
            key = "매출상품검색필터";
        }
        if (mProductType.containsKey(key)) {
            return mProductType.get(key);
        }
        return 7;
    }

    public boolean getUseOfficeRelease() {
        return mUseOfficeRelease;
    }
    public void setUseOfficeRelease(boolean useOfficeRelease) {
        this.mUseOfficeRelease = useOfficeRelease;
    }

    public boolean getUseElectronicSign() {
        return mUseElectronicSign;
    }
    public void setUseElectronicSign(boolean useElectronicSign) {
        this.mUseElectronicSign = useElectronicSign;
    }

    public boolean getUseSlipLog() {
        return mUseSlipLog;
    }
    public void setUseSlipLog(boolean useSlipLog) {
        this.mUseSlipLog = useSlipLog;
    }

    public boolean getUseOfficeBuy() {
        return mUseOfficeBuy;
    }
    public void setUseOfficeBuy(boolean useOfficeBuy) {
        this.mUseOfficeBuy = useOfficeBuy;
    }

    public boolean getLowSalePriceNotice() {
        return mLowSalePriceNotice;
    }
    public void setLowSalePricenotice(boolean LowSalePriceNotice) {
        this.mLowSalePriceNotice = LowSalePriceNotice;
    }

    public boolean getLowBuyPriceNotice() {
        return mLowBuyPriceNotice;
    }
    public void setLowBuyPricenotice(boolean LowBuyPricenotice) {
        this.mLowBuyPriceNotice = LowBuyPricenotice;
    }

    public boolean getBasePriceChangeBuy() {
        return mIsBasePriceChangeBuy;
    }
    public void setBasePriceChangeBuy(boolean BasePriceChangeBuy) {
        this.mIsBasePriceChangeBuy = BasePriceChangeBuy;
    }

    public boolean getBasePriceChangeSale() {
        return mIsBasePriceChangeSale;
    }
    public void setBasePriceChangeSale(boolean BasePriceChangeSale) {
        this.mIsBasePriceChangeSale = BasePriceChangeSale;
    }

    public boolean getBasePriceChangeOrdBuy() {
        return mIsBasePriceChangeOrdBuy;
    }
    public void setBasePriceChangeOrdBuy(boolean BasePriceChangeOrdBuy) {
        this.mIsBasePriceChangeOrdBuy = BasePriceChangeOrdBuy;
    }

    public boolean getBasePriceChangeOrdSale() {
        return mIsBasePriceChangeOrdSale;
    }
    public void setBasePriceChangeOrdSale(boolean BasePriceChangeOrdSale) {
        this.mIsBasePriceChangeOrdSale = BasePriceChangeOrdSale;
    }

    public boolean getPriceOfficeShare() {
        return mIsPriceOfficeShare;
    }
    public void setPriceOfficeShare(boolean PriceOfficeShare) {
        this.mIsPriceOfficeShare = PriceOfficeShare;
    }

    public boolean getCustomerAppointProduct() {
        return mCustomerAppointProduct;
    }
    public void setCustomerAppointProduct(boolean CustomerAppointProduct) {
        this.mCustomerAppointProduct = CustomerAppointProduct;
    }

    public void setCustomerAppointCategory(boolean value)
    {
        this.ismCustomerAppointCategory = value;
    }

    public boolean getCustomerAppointCategory() {return ismCustomerAppointCategory;}

    public void setOfficeAppointProduct(boolean value)
    {
        this.ismOfficeAppointProduct = value;
    }

    public boolean getOfficeAppointProduct() {return ismOfficeAppointProduct; }

    public void setOfficeAppointCategory(boolean value)
    {
        this.ismOfficeAppointCategory = value;
    }

    public boolean getOfficeAppointCategory() {return ismOfficeAppointCategory;}

    public boolean getUseNewProdSet() {
        return useNewProdSet;
    }
    public void setUseNewProdSet(boolean useNewProdSet) {
        this.useNewProdSet = useNewProdSet;
    }
    public String getLastBeginMonth(){
        return this.LastBeginMonth;
    }
    public void setLastBeginMonth(String LastBeginMonth) {
        this.LastBeginMonth = LastBeginMonth;
    }

    public boolean getUseNewProdSetMulti() {
        return useNewProdSetMulti;
    }
    public void setUseNewProdSetMulti(boolean useNewProdSetMulti) {
        this.useNewProdSetMulti = useNewProdSetMulti;
    }

    public boolean getUseNewProdSetType() {
        return useNewProdSetType;
    }
    public void setUseNewProdSetType(boolean useNewProdSetType) {
        this.useNewProdSetType = useNewProdSetType;
    }

    public String getLastBasicMonth(){
        return this.lastBasicMonth;
    }
    public void setLastBasicMonth(String lastBasicMonth) {
        this.lastBasicMonth = lastBasicMonth;
    }

    /**
     * True only when the argument equals this one fixed code; any other value, including 0, turns
     * the add-on off.
     */
    public void setAddonBoxPrice(int date)
    {
        if(date == 210825 )
            mIsUseAddonBoxPrice = true;
        else
            mIsUseAddonBoxPrice = false;
    }
    public void SetOptDcRateType(int type)
    {
        OptDcRateType = type;
    }

    public int GetOptDcRateType()
    {
        return OptDcRateType;
    }

    public boolean getAddonBoxPrice()
    {
        return mIsUseAddonBoxPrice;
    }

    /**
     * Same single-code switch as setAddonBoxPrice, with its own code.
     */
    public void setAddonWMS(int date)
    {
        if(date == 202201 )
            addonWMS = true;
        else
            addonWMS = false;
    }
    public boolean getAddonWMS()
    {
        return addonWMS;
    }

    /**
     * Same single-code switch pattern, with its own code.
     */
    public void setAddonExpriation(int date)
    {
        if(date == 202301)
            AddonExpriation = true;
        else
            AddonExpriation = false;
    }

    public boolean getAddonExpriation()
    {
        return AddonExpriation;
    }

    /**
     * Unlike the add-on switches, this one turns on for the value 1 only.
     */
    public void setAutoExpriation(int date)
    {
        if(date == 1)
            IsUseAutoExpriation = true;
        else
            IsUseAutoExpriation = false;
    }

    public boolean getAutoExpriation()
    {
        return IsUseAutoExpriation;
    }

    /**
     * Same single-code switch pattern, with its own code.
     */
    public void setAddonDaeil(int date)
    {
        if(date == 200622 )
            addonDaeil = true;
        else
            addonDaeil = false;
    }
    public boolean getAddonDaeil()
    {
        return addonDaeil;
    }

    /**
     * Same single-code switch pattern; no getter for addonMdeq appears here, so readers use the
     * public field.
     */
    public void setAddonMdeq(int date)
    {
        if(date == 510475 )
            addonMdeq = true;
        else
            addonMdeq = false;
    }

    public void setmUsUdiEasy(boolean flag) { mUsUdiEasy = flag; }

    public void setmIsUdiNoStock(boolean flag) { mIsUdiNoStock = flag; }

    public void setRackCase(ArrayList<RackCase> list) { listRackCase = list;}

    public ArrayList<RackCase> getRackCase() { return  listRackCase; }

    public void setRackCaseName(String[] str) { listRackCaseName = str;}

    public String[] getRackCaseName() { return listRackCaseName; }

    public String[] listRackCaseName;

    /**
     * Collects the cases whose rcode equals code plus every case with rcode 0, so rcode-0 entries
     * appear for any code; rcodes [5,0,3] with code 5 give the first two.
     */
    public ArrayList<RackCase> getRackCase(int code)
    {
        ArrayList<RackCase> list = new ArrayList<RackCase>();
        for(RackCase rc : listRackCase)
        {
            if(rc.rcode == code)
                list.add(rc);
            else if(rc.rcode == 0)
                list.add(rc);
        }

        return list;
    }

    /**
     * Matches name against the "[code][name]" label form, so a case with code 12 and name A
     * matches "[12][A]". It has no break, so the last match wins, and -1 means no match.
     */
    public int FindRackCaseCode(ArrayList<RackCase> list, String name)
    {
        int rcCode = -1;
        for(RackCase rc : list)
        {
            String strRc = "[" + rc.code + "][" + rc.name + "]";
            if(strRc.equals(name))
                rcCode = rc.code;
        }

        return rcCode;
    }

    public void setRack(ArrayList<Rack> list) { listRack = list;}

    public ArrayList<Rack> getRack() { return  listRack; }

    public void setRackName(String[] gockName) { this.listRackName = gockName;}

    public String[] getRackName() { return listRackName; }

    public String[] listRackName;

    /**
     * Filters on scode, but also keeps every rack with rcode 0, which makes those racks appear for
     * any scode.
     */
    public ArrayList<Rack> getRack(int scode)
    {
        ArrayList<Rack> list = new ArrayList<Rack>();
        for(Rack rack : listRack)
        {
            if(rack.scode == scode)
                list.add(rack);
            else if(rack.rcode == 0)
                list.add(rack);
        }

        return list;
    }

    public void setPallet(ArrayList<Pallet> list) { listPallet = list;}

    public ArrayList<Pallet> getPallet() { return  listPallet; }

    /**
     * Returns the first pallet with the given code, or null when none match.
     */
    public Pallet getSelectPallet(int code)
    {
        Pallet pallet = null;
        for(Pallet p : listPallet)
        {
            if(p.code == code) {
                pallet = p;
                break;
            }
        }
        return pallet;
    }

    /**
     * Exact name match that returns the rack's rcode; the last match wins and -1 means not found.
     */
    public int FindRackCode(ArrayList<Rack> list,String name)
    {
        int rcCode = -1;
        for(Rack rack : list)
        {
            String strRc = rack.name;
            if(strRc.equals(name))
                rcCode = rack.rcode;
        }

        return rcCode;
    }


    public int getDbVersion() {
        return mDbVersion;
    }

    public void setDbVersion(int dbVersion) {
        this.mDbVersion = dbVersion;
    }

    public boolean isUseStockTakeAccrue() { return mIsUseStockTakeAccrue; }

    public void setUseStockTakeAccrue(boolean isAccrue) { this.mIsUseStockTakeAccrue = isAccrue; }

    public boolean isPermitAdminSalestop() {
        return mIsPermitAdminSalestop;
    }

    public void setPermitAdminSalestop(boolean premitAdmin){
        this.mIsPermitAdminSalestop = premitAdmin;
    }

    public void setCheckingOrder(boolean isUse){ this.mIsCheckingOrder = isUse;}

    public boolean IsUseCheckingOrder() { return mIsCheckingOrder; }

    public void setSpecialPriceCustDc(boolean isSpecial) {
        this.mIsSpecialPriceCustDc = isSpecial;
    }

    public void setMultiPriceDC(boolean isMulti) {this.mIsMultiPriceDC = false;}

    public boolean getMultiPriceDC() {return this.mIsMultiPriceDC;}

    public boolean isUseSpecialPriceCustDc() {
        return mIsSpecialPriceCustDc;
    }

    public void setSpecialDcInputType(boolean isPercent) {this.mIsSpecialDcInputType = isPercent;}

    public boolean isSpecialDcInputType() {return mIsSpecialDcInputType;}

    public void setUseCustDcToPrice(boolean isDC){this.mIsUseCustDcToPrice = isDC;}

    public boolean isUseCustDcToPrice() {return mIsUseCustDcToPrice;}

    public void setUseBoxBarcode(boolean isUse) { this.mIsUseBoxBarcode = isUse; }

    public boolean isUseBoxBarcode() { return mIsUseBoxBarcode; }

    public void setAutoDiscardStorehouse(boolean isUse) { this.mIsAutoDiscardStorehouse = isUse; }

    public boolean isAutoDiscardStorehouse() { return mIsAutoDiscardStorehouse; }

    public void setDiscardStorehouseCode(int code) { this.mDiscardStorehouseCode = code; }

    public int getDiscardStorehouseCode() {
        return mDiscardStorehouseCode;
    }

    public boolean isUseScanner(){return mUseScanner;}

    public void setUseScanner(boolean isUse){mUseScanner = isUse;}

    public String getScannerKind(){return mScannerKind;}

    public void setScanerKind(String sKind){mScannerKind = sKind;}

    public void setBxDutyFree(String Duty){mDutyFree = Duty;}
    public String getBxDutyFree(){return mDutyFree;}

    public String getBxBizmode() {
        return mBxBizmode;
    }
    public void setBxBizmode(String bizMode) {
        this.mBxBizmode = bizMode;
    }

    public String getBxDealDate() {
        return mBxDealDate;
    }
    public void setBxDealDate(String date) {
        this.mBxDealDate = date;
    }

    public String getBxCcode() {
        return mBxCcode;
    }
    public void setBxCcode(String ccode) {
        this.mBxCcode = ccode;
    }

    public String getBxDeallistNo() {
        return mBxDeallistNo;
    }
    public void setBxDeallistNo(String listno) {
        this.mBxDeallistNo = listno;
    }

    public String getBxType() {
        return mBxType;
    }
    public void setBxType(String type) {
        this.mBxType = type;
    }

    public String getBxSubCode() {
        return mBxSubCode;
    }
    public void setBxSubCode(String subcode) {
        this.mBxSubCode = subcode;
    }

    public String getBxSubMemo() {
        return mBxSubMemo;
    }
    public void setBxSubMemo(String submemo) {
        this.mBxSubMemo = submemo;
    }

    public String getBxAmount() {
        return mBxAmount;
    }
    public void setBxAmount(String amount) {
        this.mBxAmount = amount;
    }

    public String getBxAmountNoTax() {
        return mBxAmountNoTax;
    }
    public void setBxAmountNoTax(String taxless) {
        this.mBxAmountNoTax = taxless;
    }

    public String getBxDc() {
        return mBxDc;
    }
    public void setBxDc(String dc) {
        this.mBxDc = dc;
    }

    public String getBxSavePoint() {
        return mBxSavePoint;
    }
    public void setBxSavePoint(String point) {
        this.mBxSavePoint = point;
    }

    public String getBxUsePoint() {
        return mBxUsePoint;
    }
    public void setBxUsePoint(String point) {
        this.mBxUsePoint = point;
    }

    public String getBxBigo() {
        return mBxBigo;
    }
    public void setBxBigo(String bigo) {
        this.mBxBigo = bigo;
    }

    public String getBxRecvCode() {
        return mBxRecvCode;
    }
    public void setBxRecvCode(String recvCode) {
        this.mBxRecvCode = recvCode;
    }

    public String getBxCashReceiptType() {
        return mBxCashReceipt;
    }
    public void setBxCashReceiptType(String cashReceipt) {
        this.mBxCashReceipt = cashReceipt;
    }

    public int getBxTaxMode() {
        return mBxTaxMode;
    }
    public void setBxTaxMode(int taxmode) {
        this.mBxTaxMode = taxmode;
    }


    /**
     * 장치설정 초기화
     * */

    public void InitPerper(Context context)
    {
        // Opens the private "j3_serverSelecter" preferences file and keeps one shared editor for
        // it, which the crash handler later writes through.
        perf = getSharedPreferences("j3_serverSelecter", MODE_PRIVATE);
        editor =  perf.edit();
    }

    /**
     * XPDA 스캐너 오픈
     * */
    public void InitXPDAScanner(Context context)
    {
        // The first call creates the shared scanner process and opens its static scanner, showing
        // a dialog on failure. Later calls power the scanner on if it exists, or re-initialise and
        // reopen it. The context must be able to show an AlertDialog, such as an Activity.
        if(mXPDAScanner == null) {
            mXPDAScanner = new XPDAScannerProcess(context);
            if (!XPDAScannerProcess.XPDAScanner.Open()) {
                AlertDialog.Builder dig = new AlertDialog.Builder(context);
                dig.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dig.setMessage("Scanner 오픈하지 못했습니다. 재연결 시도 하십시요");
                dig.show();
            }
        }
        else {
            // A scanner that already exists only gets powered on, with no new open attempt.
            if(XPDAScannerProcess.XPDAScanner != null)
                XPDAScannerProcess.XPDAScanner.PowerOn();
            else {
                if(XPDAScannerProcess.XPDAScanner == null) {
                    mXPDAScanner.Init();
                }
                if (!XPDAScannerProcess.XPDAScanner.Open()) {
                    AlertDialog.Builder dig = new AlertDialog.Builder(context);
                    dig.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dig.setMessage("Scanner 오픈하지 못했습니다. 재연결 시도 하십시요");
                    dig.show();
                }
            }
        }
    }

    /**
     * 블루투스 스캐너 상태 문자열로 출력
     *
     * @param tv TextView
     * */
    public void displayScannerState(TextView tv)
    {
        // Picks the scanner object from mScannerKind: a "BI-300_" prefix or the exact value "PM3";
        // any other kind leaves the view untouched.
        if(mScannerKind.startsWith("BI-300_"))
        {
            displayScannerState(scannerBI300.getState(), tv);
        }
        else if(mScannerKind.equals("PM3"))
        {
            displayScannerState(scannerPM3.getState(), tv);
        }
    }

    /**
     * Maps states 0, 2 and 3 to off, connecting and on text in both branches; any other state
     * leaves the TextView's current text unchanged.
     */
    public void displayScannerState(int state,TextView tv){

        if (tv != null) {
            if(mScannerKind.startsWith("BI-300_"))
            {
                switch (state){
                    case 0: tv.setText("BT:OFF"); break;
                    case 2: tv.setText("BT..."); break;
                    case 3: tv.setText("BT:ON"); break;
                }
            }
            else
            if(mScannerKind.equals("PM3"))
            {
                switch (state){
                    case 0: tv.setText("BT:OFF"); break;
                    case 2: tv.setText("BT..."); break;
                    case 3: tv.setText("BT:ON"); break;
                }
            }
        }
    }

    /**
     * Returns at once if the chosen scanner already reports state 3. If scanner use is off, the
     * hint toast appears only when isShowMsg is false. BI-300 connects by its kind name; PM3 goes
     * through the adapter, enabled, stored-address and device checks in order, each ending with a
     * toast.
     */
    public void scannerConnect(boolean isShowMsg)
    {
        if(mScannerKind.startsWith("BI-300_"))
        {
            if(scannerBI300.getState() == 3) return;
            if(!mUseScanner)
            {
                if (!isShowMsg)
                    MJToast.Show(getApplicationContext(), "먼저, 환경설정에서 바코드 스캐너 종류를 선택해 주십시요.\n(환경설정 > 바코드 스캐너 설정 > 바코드 스캐너 종류)");
                return;
            }
            scannerBI300.connectByName(mScannerKind);
        }
        else
        if(mScannerKind.equals("PM3"))
        {
            if(scannerPM3.getState() == 3) return;
            if(!mUseScanner)
            {
                if (!isShowMsg)
                    MJToast.Show(getApplicationContext(), "먼저, 환경설정에서 바코드 스캐너 종류를 선택해 주십시요.\n(환경설정 > 바코드 스캐너 설정 > 바코드 스캐너 종류)");
                return;
            }

            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            if(bluetooth == null)
            {
                MJToast.Show(getApplicationContext(), "블루투스를 지원하지 않습니다.\n확인 후 사용해 주십시오.");
                return;
            }

            if (!bluetooth.isEnabled()) {
                MJToast.Show(getApplicationContext(), "바코드 스캐너를 사용하실려면 블루투스 사용 체크를 해주십시오.");
                return;
            }

            // The PM3 address comes from the default preferences under pm3_device_address; an
            // empty value stops before any Bluetooth lookup.
            SharedPreferences sheard = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String pm3ID = sheard.getString("pm3_device_address", "");
            if(TextUtils.isEmpty(pm3ID))
            {
                MJToast.Show(getApplicationContext(), "PM3(바코드 스캐너)의 장치 주소를 불러올 수 없습니다.");
                return;
            }

            BluetoothDevice device = bluetooth.getRemoteDevice(pm3ID);
            if(device ==null)
            {
                MJToast.Show(getApplicationContext(), "블루투스 연결 상태를 확인해주십시오.");
                return;
            }

            scannerPM3.connect(device);
        }
    }

    /**
     * Returns true only when the chosen scanner already reports state 3; every other path,
     * including the one that starts a BI-300 connection, returns false.
     */
    public Boolean scannerConnect(boolean isShowMsg, String model)
    {
        Boolean result = false;
        if(mScannerKind.startsWith("BI-300_"))
        {
            if(scannerBI300.getState() == 3){
                result = true;
                return result;}
            if(!mUseScanner)
            {
                if (!isShowMsg)
                    MJToast.Show(getApplicationContext(), "먼저, 환경설정에서 바코드 스캐너 종류를 선택해 주십시요.\n(환경설정 > 바코드 스캐너 설정 > 바코드 스캐너 종류)");
                return result;
            }
            scannerBI300.connectByName(mScannerKind);
        }
        else
        if(mScannerKind.equals("PM3"))
        {
            if(scannerPM3.getState() == 3){
                result = true;
                return result;}
            if(!mUseScanner)
            {
                if (!isShowMsg)
                    MJToast.Show(getApplicationContext(), "먼저, 환경설정에서 바코드 스캐너 종류를 선택해 주십시요.\n(환경설정 > 바코드 스캐너 설정 > 바코드 스캐너 종류)");
                return result;
            }
        }
        return result;
    }

    /**
     * The pattern reduces to "contains sdk", since the underscores are optional; for example
     * "sdk_gphone_x86" gives true, and a null PRODUCT gives false.
     */
    public boolean isAndroidEmulator() {

        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.matches(".*_?sdk_?.*");
        }
        return isEmulator;
    }

    /**
     * 빅솔론 프린터를 구분하여 글자를 변환해주는 코드
     *
     * @param value 변환할 글자 내용
     * @param printerKind 프린터 종류
     * */
    public String ChangeCharBixolon(String printerKind, String value)
    {
        if(printerKind.contains("spp-r215"))
        {
            value = value.replace("\uCFFD", "\uCEE5");}
        else if(printerKind.contains("woosim"))
        {
            value = value.replace("\uCFFD", "\uCEE5");
        }
        return value;
    }

    private boolean isEmulator;

    private boolean mbSgDreamYn;
    /**
     * Boolean.valueOf(String) is true only for "true" in any letter case; null or any other text
     * gives false.
     */
    public void setbSgDreamYn(String bSgDreamYn) { this.mbSgDreamYn  = Boolean.valueOf(bSgDreamYn); }
    public boolean getbSgDreamYn() { return mbSgDreamYn; }

    @Override
    public void onCreate() {
        super.onCreate();

        String deviceModel = Build.MANUFACTURER +" "+ Build.MODEL;
        // Lowercasing lets a model name with "XPDA" in any case trigger the service init.
        if(!TextUtils.isEmpty(deviceModel) && deviceModel.toLowerCase().contains("xpda"))
            ServiceManager.getInstence().init(this);

        InitPerper(this);

        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        uncaughtExceptionHandler = new UncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    public void TargetKeyBoardHide(EditText et)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * getCurrentFocus is null when nothing has focus, and then there is no window token to hide
     * the keyboard from.
     */
    public void ScreenKeyBoardHide(Activity actv)
    {
        View v = actv.getCurrentFocus();
        if(v!=null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Same body as the Activity overload; a call with an AppCompatActivity argument binds to this
     * more specific one at compile time.
     */
    public void ScreenKeyBoardHide(AppCompatActivity actv)
    {
        View v = actv.getCurrentFocus();
        if(v!=null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void UpdateUUID(String uuid)
    {
        deviceUuID = uuid;
    }

    public void UpdateMac(String mac)
    {
        mWifiMac = mac;
    }

    public void UpdateAdid(String adid)
    {
        mAdId = adid;
    }

    /**
     * Counts display width, with each Hangul jamo or syllable as 2 and any other character as 1.
     * The result is false at 32 or more, or at exactly 31 when addStr holds Hangul; otherwise
     * true. For example "가나다abc" counts 9 and passes, while 31 units plus a Hangul addStr fails.
     */
    public boolean CheckKorean(String str, String addStr)
    {
        boolean cpi = false;
        int max = 0;

        for(int i = 0; i < str.length(); i++)
        {
            // Tests one character at a time, so each Hangul character adds 2 to the count.
            if(str.substring(i,i+1).matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*"))
                max += 2;
            else
                max += 1;
        }

        if(max >= 32)
            cpi = false;
        else
        if(max == 31 && addStr.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*"))
            cpi = false;
        else
            cpi = true;

        return cpi;
    }

    /**
     * Splits on "-", shortens a four-digit first part to its last two digits and joins the parts
     * with dots, so YYYY-MM-DD becomes YY.MM.DD. Fewer than three parts or a null input throws
     * inside the try and yields "".
     */
    public String ConvertDate(String strDate)
    {
        String date = "";
        try {
            String[] str = strDate.split("-");
            if(!TextUtils.isEmpty(str[0]))
            {
                if(str[0].length() == 4)
                    str[0] = str[0].substring(2,4);
            }

            date = str[0] + "." + str[1] + "." + str[2];
        }catch (Exception e){ date = "";}
        return date;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("JEGO3S","--------LowMemory--------");
    }

    /**
     * On devices whose name contains "xpda", the scan directory is the external files path with
     * every "files" removed, which is the parent folder StartLog writes into; otherwise it is the
     * internal DeviceLog folder. It returns the paths of files whose names contain "logcat_", or
     * an empty list if the folder cannot be listed. mDeviceName must be set.
     */
    public ArrayList<String> GetLogFilePath()
    {
        String path = "";

        if(getDeviceName().toLowerCase().contains("xpda"))
            path = getExternalFilesDir(null).toString().replaceAll("files","");
        else
            path = getFilesDir() +"/Documents/MJSoft/Jego3S/DeviceLog";
        File sdCord = new File(path);
        ArrayList<String> listPath = new ArrayList<>();
        if(sdCord.listFiles() != null) {
            for (int i = 0; i < sdCord.listFiles().length; i++) {
                if (sdCord.listFiles()[i].getName().contains("logcat_")) {
                    listPath.add(sdCord.listFiles()[i].getPath());
                }
            }
        }

        return listPath;
    }

    /**
     * Runs only when external storage is mounted. It picks the file location by device name, stops
     * any earlier logcat process, clears the log buffer and starts a new logcat writing to a
     * timestamped file.
     */
    public void StartLog()
    {
        Log.d("JEGOS","------Start------");
        if (isExternalStorageWritable()) {
            String path = "";
            if(getDeviceName().toLowerCase().contains("xpda"))
                path = getExternalFilesDir(null) +"logcat_"+ System.currentTimeMillis()+".txt";
            else {
                File dirFile = new File(this.getFilesDir(), "/Documents/MJSoft/Jego3S/DeviceLog");

                if(!dirFile.exists()){
                    dirFile.mkdirs();
                }
                path = dirFile.getPath() + "/logcat_" + System.currentTimeMillis() + ".txt";
            }
            File file = new File(path);

            try {
                // Destroying the earlier process keeps a single logcat writer per app.
                if(Logprocess!=null) {
                    Logprocess.destroy();
                }
                // Clearing first makes the new file start from this point instead of repeating
                // older buffered log lines.
                Logprocess = Runtime.getRuntime().exec("logcat -c");
                Logprocess = Runtime.getRuntime().exec("logcat -f "+file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isExternalStorageReadable();
        }
    }

    /**
     * Ends the logcat process started by StartLog; a missing process or a failure is ignored.
     */
    public void StopLog()
    {
        try{
            if(Logprocess!=null)
                Logprocess.destroy();
        }catch (Exception e){}
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public void setCardCheck(boolean check)
    {
        mIsCheckCard = check;
    }

    public boolean getCardCheck()
    {
        return mIsCheckCard;
    }

    /**
     * Code 0 is a receive log, 1 a cancel log and anything else a general card log; CurParam 0 or
     * 1 picks input or output. Files are timestamped, opened in append mode and placed in the
     * external files folder. It always returns false.
     */
    public boolean makeXPDACardLog(int Code, int CurParam,String value)
    {
        Log.d("XPDACARD_RESULT", value);
        String path = "";
        // If Code is 0 or 1 but CurParam is neither 0 nor 1, path stays "" and opening the stream
        // fails inside the try, so only the stack trace is printed.
        if(Code == 0) {
            if (CurParam == 0) {
                path = getExternalFilesDir(null) + "/Card_Receive_" + System.currentTimeMillis() + "_Input.txt";
            } else if(CurParam == 1){
                path = getExternalFilesDir(null) + "/Card_Receive_"+ System.currentTimeMillis() +"_Output.txt";
            }
        }
        else if(Code == 1)
        {
            if(CurParam == 0)
                path = getExternalFilesDir(null) + "/Card_Receive_Cancel"+ System.currentTimeMillis() +"_Input.txt";
            else if(CurParam == 1)
                path = getExternalFilesDir(null) + "/Card_Receive_Cancel"+ System.currentTimeMillis() +"_Output.txt";
        }
        else
        {
            path = getExternalFilesDir(null) + "/Card_Log_"+ System.currentTimeMillis() +".txt";
        }

        File saveFile = new File(path);

        try {
            FileOutputStream fos;
            fos = new FileOutputStream(path,true);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
            bufferedWriter.write(value);
            bufferedWriter.flush();
            bufferedWriter.close();

            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * PM500 스캐너 사용을 위한 스캐너 담당 클래스
     */
    private PM500ScannerUtill mPm500Scanner;
    /**
     * PM500 스캐너 사용을 위한 스캐너 담당 클래스
     */
    public void PM500ScannerInit(Jego3SAppCompatActivity context)
    {
        mPm500Scanner = new PM500ScannerUtill(context);
        mPm500Scanner.InitScanner();
    }

    /**
     * 아래부터는 Okpos의 프린터를 관리하기 위한 메서드들이다.
     */
    public ReceiptPrint getReceiptPrint(){
        // Creates a new receipt printer on every call; unlike getPrinter, nothing is cached.
        ReceiptPrint print = new ReceiptPrint(this.getApplicationContext());
        return print;
    }

    /**
     * Built once and cached: the IPrint adapter forwards init, print, status and gray-level calls
     * to static Print methods, and bitmaps to one Print instance captured when the printer is
     * created.
     */
    public Printer getPrinter(){
        if(printer == null) {
            final Print print = new Print();
            printer = Printer.open(new IPrint() {

                @Override
                public int init() {
                    return Print.Lib_PrnInit();
                }

                @Override
                public int print() {
                    return Print.Lib_PrnStart();
                }

                @Override
                public int checkStatus() {
                    return Print.Lib_PrnCheckStatus();
                }

                @Override
                public int setGray(byte level) {
                    return Print.Lib_PrnSetGray(level);
                }

                @Override
                public int addBitmap(Bitmap bitmap) {
                    return print.Lib_PrnBmp(bitmap);
                }
            });
        }
        return printer;
    }

    /**
     * Code 0 and 1 pick one of two file names in the xpda folder under external storage, creating
     * the folder if needed, and write the Base64 form of uKey, replacing any earlier content. Any
     * other code leaves the name empty, so the write targets the folder itself, fails and is only
     * printed.
     */
    public void SaveuKeyForXPDA(String uKey,int Code)
    {

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard,"Documents/BribeRix/xpda");
        String strFileName = "";
        switch (Code)
        {
            case 0:
                strFileName = "/XPDA_CARD.txt";
                break;
            case 1:
                strFileName = "/XPDA_CARD_info.txt";
                break;

        }
        if(!dir.exists())
            dir.mkdirs();

        try {
            File writeFile = new File(dir, strFileName);
            FileOutputStream fos = new FileOutputStream(writeFile);
            // strFileName is reused to hold the encoded text once the file object exists.
            strFileName =Base64Encode(uKey);
            fos.write(strFileName.getBytes());
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file chosen by Code line by line, adding a newline after each line, and decodes
     * the result with DEFAULT flags, which ignore those newlines. For example, a file holding
     * "YWI=" decodes to "ab". A missing file is an IOException and returns "".
     */
    public String ReadTextFile(int Code) {
        InputStream inputStream = null;
        String textWord = "";

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard,"Documents/BribeRix/xpda");
        String strFileName = "";
        switch (Code)
        {
            case 0:
                strFileName = "XPDA_CARD.txt";
                break;
            case 1:
                strFileName = "XPDA_CARD_info.txt";
                break;

        }

        File readFile = new File(dir, "/"+strFileName);


        StringBuffer strBuffer = new StringBuffer();

        try {
            inputStream = new FileInputStream(readFile.getPath());
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line = null;

            while ((line = reader.readLine()) != null) {
                strBuffer.append(line + "\n");
            }

            reader.close();
            inputStream.close();

        } catch (IOException e) {

            e.printStackTrace();
            return "";
        }
        textWord = strBuffer.toString();

        return Base64Decode(textWord);
    }

    /**
     * Deletes every regular file in the xpda folder, not only the two key files, and leaves
     * subfolders in place.
     */
    public void DeleteuKeyForXPDA()
    {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard,"Documents/BribeRix/xpda");
        if(dir.exists()) {
            for (File file : dir.listFiles()) {
                if (!file.isDirectory()) {
                    file.delete(); // 파일삭제
                }
            }
        }
    }

    /**
     * Counts the regular files in the xpda folder; 0 when the folder is missing.
     */
    public int FinduKeyForXPDA()
    {
        int returnCount = 0;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard,"Documents/BribeRix/xpda");
        if(dir.exists()) {
            // 디렉터리가 아닌 파일 수를 센다
            for (File file : dir.listFiles()) {
                if (!file.isDirectory()) {
                    returnCount++;
                }
            }
        }

        return returnCount;
    }

    /**
     * Uses the platform default charset and NO_WRAP, so the result is one line with no line
     * breaks, which ReadTextFile reads back as a single line.
     */
    public String Base64Encode(String str) {
        byte[] data = str.getBytes();
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Base64-decode a string.
     * @param str The base64-encoded string to decode.
     * @return The decoded string.
     */
    public String Base64Decode(String str) {
        // Input that is not valid Base64 makes the platform decoder throw
        // IllegalArgumentException; the bytes become text in the default charset.
        byte[] decode = Base64.decode(str, Base64.DEFAULT);

        return new String(decode);
    }

    /**
     * On only for one fixed code; getUsePointOption also needs the _3s flag, which turns on only
     * for 1.
     */
    public void setUsePointOption(int version)
    {
        if(version == 931745 )
            USE_POINT_OPTION = true;
        else
            USE_POINT_OPTION = false;
    }

    public void setUsePointOption_3s(int version)
    {
        if(version == 1 )
            USE_POINT_OPTION_3s = true;
        else
            USE_POINT_OPTION_3s = false;
    }

    public boolean getUsePointOption()
    {
        return USE_POINT_OPTION && USE_POINT_OPTION_3s;
    }

    public void SetNewPoint(double value)
    {
        NewPoint = value;
    }

    public double GetNewPoint()
    {
        return NewPoint;
    }

    public void SetOldPoint(double value)
    {
        OldPoint = value;
    }

    public double GetOldPoint()
    {
        return OldPoint;
    }

    /**
     * 포인트 할인금액 정산하기
     * @param mode 동작 모드
     * @param code 거래번호
     * @param ccode 사업장코드
     * @param OldPoint 최초 사용한 포인트
     * @param NewPoint 신규 적용할 포인트
     * @return 실행할 SQL문
     */
    public static String UpdateCustomerPoint(String mode, int code,String ccode, double OldPoint,double NewPoint)
    {
        // 코드값은 이스케이프한 문자열 리터럴로 넣는다
        String safeCcode = ccode == null ? "null" : "'" + ccode.replace("\\", "\\\\").replace("'", "''") + "'";
        // Any mode other than ADD or EDIT leaves the statement empty, and that empty string is
        // what gets passed to WebUtil.getSqlExec.
        String strSQL = "";
        switch (mode)
        {
            // Java formats the double into the SQL text, so adding 150 points emits "150.0".
            case "ADD":
                strSQL = "UPDATE customers AS c SET c.cur_pt = c.cur_pt + "+ NewPoint +" WHERE c.code = "+ safeCcode;
                break;
            case "EDIT":
                // Reverses the first amount and applies the new one in one statement; with
                // OldPoint 100 and NewPoint 150 the balance rises by 50.
                strSQL = "UPDATE customers AS c SET c.cur_pt = c.cur_pt - "+ OldPoint +" + "+ NewPoint +" WHERE c.code = "+ safeCcode;
                break;
        }
        return WebUtil.getSqlExec(strSQL);
    }

    public void SetXPDAFontSize(int fontSize)
    {
        XPDAFontSize = fontSize;
    }

    public int GetXPDAFontSize()
    {
        return XPDAFontSize;
    }

    /**
     * 기기 IP를 불러오는 함수
     * @return 기기 IP
     */
    public String getLocalIpAddress() {
        // Returns the first non-loopback IPv4 address in interface enumeration order, or null when
        // none exists or the enumeration throws.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkinterface = en.nextElement();
                Enumeration<InetAddress> inetAddresses = networkinterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public void setDealListNo(String value)
    {
        this.mDealListNo = value;
    }

    public void setDealDate(String value)
    {
        this.mDealDate = value;
    }

    public void setSubMemo(String value){this.submemo = value;}

    public void setBigo(String value){this.bigo = value;}

    public void setMyMAC(String mac){this.mMyMAC = mac;}

    public void setmMyDeviceName(String name){this.mMyDeviceName = name;}

    public void setIP(String IP){this.mMyIP = IP;}

    public void setTypeCode(int typeCode){this.typecode = typeCode;}

    public void setSubCode(int subCode){this.subcode = subCode;}

    public void setCCode(String ccode){this.ccode = ccode;}

    public void setCardAmount(double amount) { this.cardAmount = amount; }

    public void setCardFee(double fee) { this.cardFee = fee; }

    public void setCardTotal(double total) { this.cardTotal = total; }

    public void setCardDC(double dc) { this.cardDc = dc; }

    public String getDealListNo()
    {
        return mDealListNo;
    }

    public String getDealDate()
    {
        return mDealDate;
    }

    public String getSubMemo(){ return submemo;}

    public String getBigo(){ return  bigo;}

    public String getMyMAC(){return  mMyMAC;}

    public String getmDeviceName(){ return mDeviceName; }

    public String getIP(){return  mMyIP;}

    public int getTypeCode(){return typecode;}

    public int getSubCode(){return subcode;}

    public String getCCode(){return ccode;}

    public double getCardAmount(){return cardAmount;}

    public double getCardFee(){return cardFee;}

    public double getCardTotal(){return cardTotal;}

    public double getCardDC(){ return  cardDc; }

    public void GetDeviceName(){
        String devicemodel = Build.MODEL;


    }

    /**
     * Starts from null and asks Google Play services for the advertising id. That call throws
     * IllegalStateException on the main thread, which is caught here along with the other
     * failures. If the device name lacks "xpda" and the id is empty or equals the fixed zero
     * string it is compared with, ANDROID_ID is used instead, so on xpda devices mAdId can stay
     * null.
     */
    public void getAdvertisingIdInfo() {
        mAdId = null;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            mAdId = adInfo.getId();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        if(!Build.DEVICE.toLowerCase().contains("xpda") && (TextUtils.isEmpty(mAdId) ||
                mAdId.equals("00000000-0000-0000-0000-000000000000"))) {
            mAdId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * False when no database name is set; otherwise true only from database version 32 upward.
     */
    public boolean isSettingsServerSave()
    {
        boolean result = false;
        if(dbName == null || dbName.isEmpty())
        {
            getDbName();
            if(dbName == null || dbName.isEmpty())
                return result;
        }

        if(getDbVersion() >= 32)
            result = true;

        return result;
    }


    /**
     * Lists the class names the settings stream may resolve; resolveClass below rejects any other
     * class before its object is built.
     */
    private static final List<String> SETTINGS_VALUE_CLASSES = Arrays.asList(
            "java.util.HashMap", "java.util.LinkedHashMap", "java.util.HashSet", "java.util.LinkedHashSet",
            "java.lang.String", "java.lang.Boolean", "java.lang.Integer", "java.lang.Long",
            "java.lang.Float", "java.lang.Double", "java.lang.Number");

    @SuppressWarnings("unchecked")
    public void MysqlSettingsToSharedPreferences(String strSettings,String View) {
        boolean resultBool = false;
        ObjectInput objectInput = null;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(HexStringToByteArray(strSettings));
            objectInput = new ObjectInputStream(byteArrayInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Rejection throws InvalidClassException, a kind of IOException, so it ends in
                    // the IOException catch and the failure toast.
                    if (!SETTINGS_VALUE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in settings data");
                    }
                    return super.resolveClass(desc);
                }
            };

            Object objSavedSettings = objectInput.readObject();
            byteArrayInputStream.close();
            objectInput.close();

            Map<String, ?> mapSavedSettings = (Map<String, ?>)objSavedSettings;
            SharedPreferences shaPreferManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // These values are read before clear() so they can be written back afterwards.
            String strDvid = shaPreferManager.getString("device_uuid", "");
            String strSimSerial = shaPreferManager.getString("sim_serial", "");
            String strCorpId = shaPreferManager.getString("corp_id", "mj");
            String strCorpPwd = shaPreferManager.getString("corp_pwd", "");
            String strUserId = shaPreferManager.getString("user_id", "ADMIN");
            String strUserPwd = shaPreferManager.getString("user_pwd", "");
            boolean boolServerSettingSave = shaPreferManager.getBoolean("Login1Skip", false);
            boolean boolUidPwdSave = shaPreferManager.getBoolean("Login2Skip", false);

            String strServerIdTmp = shaPreferManager.getString("CorpID_tmp", "");
            String strDBnametmp = shaPreferManager.getString("dbname_tmp", "");
            int nDBVertmp = shaPreferManager.getInt("DbVer_tmp", 0);
            String strsavemac = shaPreferManager.getString("savemac", "");
            String strsaveAdid = shaPreferManager.getString("saveAdid", "");

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

            // Within one Editor, clear() is applied before the puts at commit time regardless of
            // call order, so the values written below survive.
            editor.clear();
            editor.putString("device_uuid", strDvid);
            editor.putString("sim_serial", strSimSerial);
            editor.putString("corp_id", strCorpId);
            editor.putString("corp_pwd", strCorpPwd);
            editor.putString("user_id", strUserId);
            editor.putString("user_pwd", strUserPwd);
            editor.putBoolean("Login1Skip", boolServerSettingSave);
            editor.putBoolean("Login2Skip", boolUidPwdSave);

            // "adid" is seeded from the saved saveAdid value; since "adid" is not in the skip list
            // below, an "adid" entry in the incoming map overrides it.
            editor.putString("adid", strsaveAdid);
            editor.putString("CorpID_tmp", strServerIdTmp);
            editor.putString("dbname_tmp", strDBnametmp);
            editor.putInt("DbVer_tmp", nDBVertmp);
            editor.putString("savemac", strsavemac);
            editor.putString("saveAdid", strsaveAdid);

            for (Iterator<?> iter = mapSavedSettings.entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, ?> entry = (Map.Entry<String, ?>)iter.next();
                Object obj = entry.getValue();
                String strPrefKey = entry.getKey();

                // Skipped keys keep the local values written above instead of the imported ones.
                if (strPrefKey.equals("device_uuid") || strPrefKey.equals("sim_serial") || strPrefKey.equals("corp_id") || strPrefKey.equals("corp_pwd") || strPrefKey.equals("user_id")
                        || strPrefKey.equals("user_pwd") || strPrefKey.equals("Login1Skip") || strPrefKey.equals("Login2Skip") || strPrefKey.equals("CorpID_tmp")
                        || strPrefKey.equals("dbname_tmp") || strPrefKey.equals("DbVer_tmp") || strPrefKey.equals("savemac") || strPrefKey.equals("saveAdid")) {
                    continue;
                }

                if (obj instanceof Boolean) {
                    editor.putBoolean(strPrefKey, ((Boolean)obj).booleanValue());
                }
                else if (obj instanceof Float) {
                    editor.putFloat(strPrefKey, ((Float)obj).floatValue());
                }
                else if (obj instanceof Integer) {
                    editor.putInt(strPrefKey, ((Integer)obj).intValue());
                }
                else if (obj instanceof Long) {
                    editor.putLong(strPrefKey, ((Long)obj).longValue());
                }
                else if (obj instanceof String) {
                    editor.putString(strPrefKey, (String)obj);
                }
            }
            // commit writes synchronously, so the preferences are on disk before any toast
            // appears.
            editor.commit();
            resultBool = true;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (resultBool) {
            if (!View.equals("Login")) {
                MJToast.Show(getApplicationContext(), "설정값 가져오기에 성공했습니다.");
            }
        }
        else {
            MJToast.Show(getApplicationContext(), "설정값 가져오기에 실패하셨습니다.");
        }
    }

    /**
     * Reads two characters per byte, high nibble first, so "0A1f" gives 0x0A and 0x1F. An
     * odd-length string throws StringIndexOutOfBoundsException on its last character.
     */
    public static byte[] HexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte)(( Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Writes two uppercase hex digits per byte, masking to 0 to 255 first, so 0x0A and (byte)0xFF
     * give "0AFF"; for even-length hex input this undoes HexStringToByteArray.
     */
    public static String BytesToHexString(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for(byte b : bytes){
            sb.append(String.format("%02X", b&0xff));
        }

        return sb.toString();
    }

    public boolean getbSgfAgencyYn() {
        return mbSgfAgencyYn;
    }

    /**
     * Parses with Boolean.valueOf, so only "true" in any letter case sets the flag; the two
     * setters below follow the same rule.
     */
    public void setbSgfAgencyYn(String bSgfAgencyYn) {
        this.mbSgfAgencyYn = Boolean.valueOf(bSgfAgencyYn);
    }

    public String getRegisterID_Image() {
        return mRegisterID_Image;
    }

    public void setRegisterID_Image(String sRegisterID_Image) { mRegisterID_Image = sRegisterID_Image; }

    public int getSgBoardCnt() {
        return miSgBoardCnt;
    }

    public void setSgBoardCnt(int value) {
        miSgBoardCnt = value;
    }

    public boolean getbSgfAgencyViewYn() {
        return mbSgfAgencyViewYn;
    }

    public void setbSgfAgencyViewYn(String bSgfAgencyViewYn) {
        this.mbSgfAgencyViewYn = Boolean.valueOf(bSgfAgencyViewYn);
    }

    public boolean getbSgfAgencyRefreshYn() {
        return mbSgfAgencyRefreshYn;
    }

    public void setbSgfAgencyRefreshYn(String bSgfAgencyRefreshYn) {
        this.mbSgfAgencyRefreshYn = Boolean.valueOf(bSgfAgencyRefreshYn);
    }

    public String getAdid() {
        return mAdId;
    };

    private boolean mbSgfAgencyYn, mbSgfAgencyViewYn, mbSgfAgencyRefreshYn;
    private String mRegisterID_Image;
    private int miSgBoardCnt;

    /**
     * Returns null before onCreate has installed the handler.
     */
    public UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return uncaughtExceptionHandler;
    }

    public boolean ShowMultiPriceWindow()
    {
        return mShowMultiPriceWindow;
    }

    public void setShowMultiPriceWindow(boolean value)
    {
        mShowMultiPriceWindow = value;
    }



}
