package co.briberix.jego3s.PM90;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import co.briberix.jego3s.AgencyReportAct;
import co.briberix.jego3s.CST.Activity.MESMenu1Act;
import co.briberix.jego3s.CST.Activity.MESMenu2Act;
import co.briberix.jego3s.CST.Activity.MESMenu2_2Act;
import co.briberix.jego3s.CST.Activity.MESMenu2_3Act;
import co.briberix.jego3s.CST.Activity.MESMenu4Act;
import co.briberix.jego3s.CustBaln2Act;
import co.briberix.jego3s.CustBalnAct;
import co.briberix.jego3s.CustFindAct;
import co.briberix.jego3s.CustListAct;
import co.briberix.jego3s.CustReportAct;
import co.briberix.jego3s.DailySumAct;
import co.briberix.jego3s.DataInputAct;
import co.briberix.jego3s.EstimateEditAct;
import co.briberix.jego3s.EstimateListAct;
import co.briberix.jego3s.EstimateSubMenuAct;
import co.briberix.jego3s.MainAct;
import co.briberix.jego3s.MisuReportAct;
import co.briberix.jego3s.OrdEditAct;
import co.briberix.jego3s.OrdList2Act;
import co.briberix.jego3s.OrdListAct;
import co.briberix.jego3s.ProdCheckingAct;
import co.briberix.jego3s.ProdDetailAct;
import co.briberix.jego3s.ProdDetailUDIAct;
import co.briberix.jego3s.ProdFindAct;
import co.briberix.jego3s.ProdListAct;
import co.briberix.jego3s.ProductReportAct;
import co.briberix.jego3s.SaleEditAct;
import co.briberix.jego3s.SaleFindAct;
import co.briberix.jego3s.SaleList2Act;
import co.briberix.jego3s.SaleList3Act;
import co.briberix.jego3s.SaleListAct;
import co.briberix.jego3s.Setting;
import co.briberix.jego3s.SoleReportAct;
import co.briberix.jego3s.StockFinalReportAct;
import co.briberix.jego3s.StockList2Act;
import co.briberix.jego3s.StockList3Act;
import co.briberix.jego3s.StockListAct;
import co.briberix.jego3s.StockMoveEditAct;
import co.briberix.jego3s.StockTakeEditAct;
import co.briberix.jego3s.TaxListAct;
import co.briberix.jego3s.Utill.Jego3SActivity;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.wms.Activity.CheckBuyOrdActivity;
import co.briberix.jego3s.wms.Activity.CheckSaleOrdActivity;

import device.common.DecodeResult;
import device.common.DecodeStateCallback;
import device.sdk.ScanManager;

/**
 * This class shares one ScanManager and one broadcast receiver across all instances through static
 * fields. It routes each decoded barcode to the single screen named in mActivityName.
 */
public class PM90ScannerUtill {
    public Context mContext;
    public Setting mSetting;

    /**
     * This field is static, so every screen that creates a PM90ScannerUtill uses the same scanner
     * instance.
     */
    public static ScanManager mScanner;
    private DecodeStateCallback mStateCallback;
    private int mBackupResultType = 2;
    private final Handler mHandler = new Handler();
    /**
     * The value must equal one of the case labels in processReadData, which are the field names
     * written as strings, for example "mSaleEditAct".
     */
    public static String mActivityName = "";


    // 스캔한 바코드 값을 받을 화면 객체 (mActivityName으로 선택)
    public static MainAct mMainAct;
    public static SaleEditAct mSaleEditAct;
    public static SaleListAct mSaleListAct;
    public static SaleList2Act mSaleList2Act;
    public static SaleList3Act mSaleList3Act;
    public static CustBalnAct mCustBalnAct;
    public static CustBaln2Act mCustBaln2Act;
    public static OrdEditAct mOrdEditAct;
    public static OrdListAct mOrdListAct;
    public static OrdList2Act mOrdList2Act;
    public static CustListAct mCustListAct;
    public static StockListAct mStockListAct;
    public static StockMoveEditAct mStockMoveEditAct;
    public static StockTakeEditAct mStockTakeEditAct;
    public static EstimateEditAct mEstimateEditAct;
    public static EstimateListAct mEstimateListAct;
    public static ProdListAct mProdListAct;
    public static ProdFindAct mProdFindAct;
    public static ProdCheckingAct mProdCheckingAct;
    public static SaleFindAct mSaleFindAct;
    public static ProductReportAct mProductReportAct;
    public static DataInputAct mDataInputAct;
    public static TaxListAct mTaxListAct;
    public static ProdDetailAct mProdDetailAct;
    public static ProdDetailUDIAct mProdDetailUDIAct;
    public static CustReportAct mCustReportAct;
    public static StockFinalReportAct mStockFinalReportAct;
    public static MisuReportAct mMisuReportAct;
    public static SoleReportAct mSoleReportAct;
    public static CustFindAct mCustFindAct;
    public static DailySumAct mDailySumAct;
    public static AgencyReportAct mAgencyReportAct;
    public static StockList2Act mStockList2Act;
    public static StockList3Act mStockList3Act;
    public static EstimateSubMenuAct mEstimateSubMenuAct;
    public static CheckBuyOrdActivity mCheckBuyOrdActivity;
    public static CheckSaleOrdActivity mCheckSaleOrdActivity;

    public static MESMenu1Act mMESMenu1Act;
    public static MESMenu2Act mMESMenu2Act;
    public static MESMenu2_2Act mMESMenu2_2Act;
    public static MESMenu2_3Act mMESMenu2_3Act;
    public static MESMenu4Act mMESMenu4Act;

    private static ScanResultReceiver mScanResultReceiver;
    public static DecodeResult mDecodeResult;
    private static final String TAG = "PM90Scanner";

    /**
     * This clears the stored screens and resets mActivityName to the empty string. processReadData
     * then drops every scan until a screen stores itself and its name again.
     */
    public static void InitObject(){
        mMainAct = null;
        mTaxListAct = null;
        mProdDetailUDIAct = null;
        mEstimateSubMenuAct = null;
        mSaleEditAct = null;
        mSaleListAct = null;
        mSaleList2Act = null;
        mSaleList3Act = null;

        mCustBalnAct = null;
        mCustBaln2Act = null;

        mOrdEditAct = null;
        mOrdListAct = null;
        mOrdList2Act = null;

        mCustListAct = null;

        mStockListAct = null;
        mStockMoveEditAct = null;
        mStockTakeEditAct = null;

        mEstimateEditAct = null;
        mEstimateListAct = null;

        mProdListAct = null;
        mProdFindAct = null;
        mProdCheckingAct = null;

        mSaleFindAct = null;
        mProductReportAct = null;
        mDataInputAct = null;
        mProdDetailAct = null;

        mStockFinalReportAct = null;
        mMisuReportAct = null;
        mSoleReportAct = null;
        mCustReportAct = null;
        mCustFindAct = null;
        mDailySumAct = null;
        mAgencyReportAct = null;
        mStockList2Act = null;
        mStockList3Act = null;
        mCheckBuyOrdActivity = null;
        mCheckSaleOrdActivity = null;
        mMESMenu1Act = null;
        mMESMenu2Act = null;
        mMESMenu2_2Act = null;
        mMESMenu2_3Act = null;
        mMESMenu4Act = null;

        mActivityName = "";
    }

    // 전달받은 Activity의 애플리케이션 Context를 보관
    public PM90ScannerUtill(Jego3SActivity activity) {
        // The application context is kept instead of the activity, so registrations made through
        // it do not hold the activity itself.
        mContext = activity.getApplicationContext();


    }

    public PM90ScannerUtill(Jego3SAppCompatActivity activity){
        mContext = activity.getApplicationContext();

    }

    // 바코드 스캐너 초기 구동을 위한 인스턴스 생성
    public void InitScanner() {
        // mScanner is static, so only the first InitScanner call in the process gets past this
        // check. Later instances skip the callback registration, the result-type backup and the
        // receiver registration, and keep the default mBackupResultType of 2.
        if(mScanner == null) { // 생성된 인스턴스가 없으면
            mScanner = ScanManager.getInstance(); // 인스턴스 생성
            mDecodeResult = new DecodeResult();
            mScanner.aRegisterDecodeStateCallback(mStateCallback); //ScanManager SDK 콜백을 등록
            mBackupResultType = mScanner.aDecodeGetResultType(); //기존 디코드 결과 타입 백업

            mScanner.aDecodeSetResultType(0); //디코드 결과 타입 설정
            initScanner(); //Scanner 초기화

            mScanResultReceiver = new ScanResultReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("device.common.USERMSG");
            filter.addAction("device.scanner.EVENT");
            // The receiver is registered on the application context, so it outlives the activity
            // that created this object. It is removed only by PauseScanner on the same mContext.
            mContext.registerReceiver(mScanResultReceiver, filter);
        }
    }

    // 디코드 콜백 등록 및 결과 타입 설정 등 스캐너 세부 초기화
    private void initScanner() {

        if (mScanner != null) {
            mScanner.aRegisterDecodeStateCallback(mStateCallback); //지정된 디코드콜백리스너 등록
            int currentResultType = mScanner.aDecodeGetResultType();
            if (currentResultType != 0) {
                mBackupResultType = currentResultType;
            }
            mScanner.aDecodeSetResultType(0);
            int triggerMode = mScanner.aDecodeGetTriggerMode(); //트리거 모드 획득

            boolean isBeepEnabled = mScanner.aDecodeGetBeepEnable(); //비프음 사용 여부 획득

            return;
        }
    }

    // 바코드 스캐너 이벤트에 따른 결과값 처리
    public static void processReadData(String ReadMessage)
    {
        // ReadMessage must not be null, because replace below is called on it directly.
        Log.d("BribeRix", "Before : "+ReadMessage);
        // Line breaks the scanner appends are removed, so "8801234567890\r\n" becomes
        // "8801234567890" before any check or dispatch.
        ReadMessage = ReadMessage.replace("\r", "").replace("\n", "");
        Log.d("BribeRix", "After : "+ReadMessage);

        TextUtils.isEmpty(ReadMessage); // 결과는 사용하지 않음 (빈 값도 그대로 전달)

        Log.d("", "ReadMessage : " + ReadMessage);

        // Every U+00FF character is removed before the READ_FAIL check. The check and all screens
        // therefore see the stripped text.
        String  readStr1 = ReadMessage.replaceAll("\u00FF","");

        // Any message containing READ_FAIL anywhere is dropped, not only an exact match, so
        // screens never receive a failed read.
        if(readStr1.contains("READ_FAIL")) // 읽어들인 스캔 결과값에 READ_FAIL이 포함되어 있으면
            return; // 종료

        // mActivityName must not be null, since a switch on a null String throws
        // NullPointerException. A name with no matching case, the empty string or "setting" drops
        // the barcode without notice.
        switch (mActivityName){
            case "mSaleEditAct" :
                // Before a screen sets mActivityName to one of these labels, the matching static
                // field must already hold that screen, because the call is made on it directly.
                mSaleEditAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mSaleListAct" :
                mSaleListAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mSaleList2Act" :
                mSaleList2Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mSaleList3Act" :
                mSaleList3Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mCustBalnAct" :
                mCustBalnAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mCustBaln2Act" :
                mCustBaln2Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mOrdEditAct" :
                mOrdEditAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mOrdListAct" :
                mOrdListAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mOrdList2Act" :
                mOrdList2Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mCustListAct" :
                mCustListAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mStockListAct" :
                mStockListAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mStockMoveEditAct" :
                mStockMoveEditAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mStockTakeEditAct" :
                mStockTakeEditAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mEstimateEditAct" :
                mEstimateEditAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mEstimateListAct" :
                mEstimateListAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mProdListAct" :
                mProdListAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mProdFindAct" :
                mProdFindAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mProdCheckingAct" :
                mProdCheckingAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mSaleFindAct" :
                mSaleFindAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mProductReportAct" :
                mProductReportAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mDataInputAct" :
                mDataInputAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mProdDetailAct" :
                mProdDetailAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mStockFinalReportAct" :
                mStockFinalReportAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mMisuReportAct" :
                mMisuReportAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mSoleReportAct" :
                mSoleReportAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mCustReportAct" :
                mCustReportAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mCustFindAct" :
                mCustFindAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mDailySumAct" :
                mDailySumAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mAgencyReportAct" :
                mAgencyReportAct.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mStockList2Act" :
                mStockList2Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mStockList3Act" :
                mStockList3Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;

            case "setting":
                break;

            case "mCheckBuyOrdActivity":
                mCheckBuyOrdActivity.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mCheckSaleOrdActivity":
                mCheckSaleOrdActivity.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mMESMenu1Act":
                mMESMenu1Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mMESMenu2Act":
                mMESMenu2Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mMESMenu2_2Act":
                mMESMenu2_2Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mMESMenu2_3Act":
                mMESMenu2_3Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;
            case "mMESMenu4Act":
                mMESMenu4Act.ReadBarCodeData(readStr1); //READ_FAIL까지 전처리가 모두 끝난 바코드 값을 넘김.
                break;

        }

    }
    // 바코드 스캐너 종료 시 디코드 결과 타입 복원
    public void StopScanner() {

        if (mScanner != null) { // 생성된 인스턴스가 있으면
            // Only the result type is restored here. The decode callback and the broadcast
            // receiver stay registered.
            mScanner.aDecodeSetResultType(mBackupResultType); // 디코드 결과 타입 설정
        }
    }

    // Activity가 포그라운드로 전환되거나 다시 시작되면, BroadcastReceiver 재등록
    public void ResumeScanner() {

        initScanner();

        IntentFilter filter = new IntentFilter();
        filter.addAction("device.common.USERMSG");
        filter.addAction("device.scanner.EVENT");
        // This registers the static receiver created by the first InitScanner. Before that call
        // mScanResultReceiver is still null.
        mContext.registerReceiver(mScanResultReceiver, filter);

    }

    // Activity(context)가 백그라운드에 있으면, 디코드 결과 타입 복원 및 콜백, BroadcastReceiver 등록 해제
    public void PauseScanner() {

        if(mScanner != null) {
            mScanner.aDecodeSetResultType(mBackupResultType);
            // ResumeScanner registers this callback and the broadcast receiver again. This decode
            // callback is registered only inside InitScanner and initScanner.
            mScanner.aUnregisterDecodeStateCallback(mStateCallback);
        }

        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered on this context. Each pause must follow a successful InitScanner or
        // ResumeScanner on the same mContext.
        mContext.unregisterReceiver(mScanResultReceiver);
    }

    //바코드 스캐너 켜기
    public void ScannerPowerOn(){
        final String ENABLE_SCANNER = "device.common.ENABLED_SCANNER";
        Intent intent = new Intent(ENABLE_SCANNER);

        // The value 1 turns the scanner on. ScannerPowerOFF sends 0 with the same action and extra
        // key.
        intent.putExtra("EXTRA_ENABLED_SCANNER", 1);
        mContext.sendBroadcast(intent);
    }

    //바코드 스캐너 끄기
    public void ScannerPowerOFF(){
        final String ENABLE_SCANNER = "device.common.ENABLED_SCANNER";
        Intent intent = new Intent(ENABLE_SCANNER);

        intent.putExtra("EXTRA_ENABLED_SCANNER", 0);
        mContext.sendBroadcast(intent);
    }

    //바코드 결과 받았을 시, 관련 데이터를 파싱하여 관련 값을 가져오고 로그를 출력
    public class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before InitScanner has created mScanner are ignored.
            if(mScanner != null) {
                try {
                    if ("device.common.USERMSG".equals(intent.getAction())) {
                        // The one static mDecodeResult is recycled and refilled on every USERMSG
                        // broadcast, so its text holds only until the next scan.
                        mScanner.aDecodeGetResult(mDecodeResult.recycle());
                        // Only the USERMSG broadcast passes a barcode on to a screen. The EVENT
                        // branch below only writes to the log.
                        processReadData(mDecodeResult.toString());

                    } else if ("device.scanner.EVENT".equals(intent.getAction())) {
                        /*
                            BroadCast : device.scanner.EVENT
                            EXTRA_EVENT_DECODE_RESULT : false(fail), true(sucess) - Boolean
                            EXTRA_EVENT_DECODE_LENGTH : length of bytes(decoding) - int
                            EXTRA_EVENT_DECODE_VALUE : bytes data - byte[]
                            EXTRA_EVENT_SYMBOL_NAME : symbol name - String
                            EXTRA_EVENT_SYMBOL_ID : symbol id - byte
                            EXTRA_EVENT_SYMBOL_TYPE : symbol type - int
                            EXTRA_EVENT_DECODE_LETTER : decoding letter - byte
                        */
                        boolean result = intent.getBooleanExtra("EXTRA_EVENT_DECODE_RESULT", false);
                        int   bytelen = intent.getIntExtra("EXTRA_EVENT_DECODE_LENGTH", 0);
                        byte[] bytes  = intent.getByteArrayExtra("EXTRA_EVENT_DECODE_VALUE");
                        // A missing value extra gives a null array, and a bytelen larger than the
                        // array makes the String constructor throw. Both exceptions end in the
                        // catch below. The bytes are decoded with the platform default charset.
                        String value  = new String(bytes, 0, bytelen);       // decoding value
                        // This counts characters, not bytes. Under UTF-8, one three-byte character
                        // gives bytelen 3 but length 1.
                        int    length = value.length();         // decoding length
                        String name   = intent.getStringExtra("EXTRA_EVENT_SYMBOL_NAME");
                        byte   id     = intent.getByteExtra("EXTRA_EVENT_SYMBOL_ID", (byte) 0);
                        int    type   = intent.getIntExtra("EXTRA_EVENT_SYMBOL_TYPE", 0);
                        byte   letter = intent.getByteExtra("EXTRA_EVENT_DECODE_LETTER", (byte) 0);
                        byte   modiff = intent.getByteExtra("EXTRA_EVENT_DECODE_MODIFIER", (byte) 0);
                        int    time   = intent.getIntExtra("EXTRA_EVENT_DECODE_TIME", 0);

                        Log.d(TAG, "1. result: " + result);
                        Log.d(TAG, "2. bytes length: " + bytelen);
                        Log.d(TAG, "3. bytes value: " + bytes);
                        Log.d(TAG, "4. decoding length: " + length);
                        Log.d(TAG, "5. decoding value: " + value);
                        Log.d(TAG, "6. symbol name: " + name);
                        Log.d(TAG, "7. symbol id: " + id);
                        Log.d(TAG, "8. symbol type: " + type);
                        Log.d(TAG, "9. decoding letter: " + letter);
                        Log.d(TAG, "10.decoding modifier: " + modiff);
                        Log.d(TAG, "11.decoding time: " + time);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
}
