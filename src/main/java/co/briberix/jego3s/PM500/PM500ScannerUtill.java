/*
 * Routes scanned barcodes to whichever screen is current and switches the scanner trigger on or
 * off. Screens store themselves in the static fields and set mActivityName to the matching field
 * name. ScanResultReceiver reads each decode through the shared static ScanManager, and
 * processReadData strips line breaks and char 255 before calling ReadBarCodeData on the screen
 * chosen by that name. InitScanner must run first, since the receiver ignores broadcasts while
 * mScanner is null; it schedules initScanner one second later on the UI thread to register the
 * decode callback and set the result type. StartScanner and StopScanner toggle the trigger by
 * broadcast.
 */
package co.briberix.jego3s.PM500;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.jego3s.AgencyReportAct;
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
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

import device.common.DecodeResult;
import device.common.DecodeStateCallback;
import device.sdk.ScanManager;

public class PM500ScannerUtill {
    private static final String TAG = "PM500Scanner";
    /**
     * Holds the field name of the screen that receives scans, e.g. "mSaleEditAct"; an empty or
     * unmatched name makes processReadData do nothing.
     */
    public static String mActivityName = "";
    /**
     * Used to reach the UI thread and to send the trigger broadcasts.
     */
    public AppCompatActivity activity ;

    public PM500ScannerUtill(Jego3SAppCompatActivity activity){
        this.activity = activity;
    }

    public Setting mSetting;

    /**
     * These references are static and shared by all instances; processReadData dereferences one
     * only when mActivityName names it, so a screen must assign its field before the name points
     * to it, or the call throws inside the receiver's catch.
     */
    public static CustFindAct mCustFindAct;
    public static CustBalnAct mCustBalnAct;
    public static CustBaln2Act mCustBaln2Act;

    public static SaleEditAct mSaleEditAct;
    public static SaleListAct mSaleListAct;
    public static SaleList2Act mSaleList2Act;
    public static SaleList3Act mSaleList3Act;
    public static SaleFindAct mSaleFindAct;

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
    public static ProductReportAct mProductReportAct;
    public static DataInputAct mDataInputAct;
    public static ProdDetailAct mProdDetailAct;
    public static StockFinalReportAct mStockFinalReportAct;
    public static MisuReportAct mMisuReportAct;
    public static SoleReportAct mSoleReportAct;
    public static CustReportAct mCustReportAct;
    public static DailySumAct mDailySumAct;
    public static AgencyReportAct mAgencyReportAct;

    public static EstimateSubMenuAct mEstimateSubMenuAct;

    public static StockList2Act mStockList2Act;

    public static StockList3Act mStockList3Act;

    public static ProdDetailUDIAct mProdDetailUDIAct;

    public static MainAct mMainAct;
    public static TaxListAct mTaxListAct;
    /**
     * Clears the screen references and the target name, so scans are dropped until a screen sets
     * them again; mMainAct, mTaxListAct and mEstimateSubMenuAct are left as they are.
     */
    public static void InitObject(){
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
        mProdDetailUDIAct = null;
        mActivityName = "";
    }

    /**
     * Static so the static receiver can reach them; both are set only by InitScanner.
     */
    public static ScanManager mScanner;
    public static DecodeResult mDecodeResult;
    /**
     * Keeps the scanner's result type as read in initScanner before it is set to 0; it stays 2
     * until then.
     */
    public int mBackupResultType = 2;

    /**
     * Bound to the constructing thread's looper. It is declared before mStateCallback because
     * field initializers run in order and the callback is built with this handler.
     */
    private final Handler mHandler = new Handler();

    /**
     * Static, so whichever instance runs initScanner next can unregister the callback left by an
     * earlier instance, keeping a single registration.
     */
    private static DecodeStateCallback sRegisteredCallback;

    /**
     * Gives the scanner a decode state callback to register; state changes are ignored.
     */
    private DecodeStateCallback mStateCallback = new DecodeStateCallback(mHandler) {
        public void onChangedState(int state) {
        }
    };

    @SuppressWarnings("deprecation")
    public void InitScanner() {
        mScanner = ScanManager.getInstance();
        mDecodeResult = new DecodeResult();
        // The delay means the scanner is configured after this call returns; until then mScanner
        // is set but the callback and result type are not.
        mHandler.postDelayed(mStartOnResume, 1000);
    }

    public Runnable mStartOnResume = new Runnable() {
        public void run() {
            // runOnUiThread makes initScanner run on the activity's UI thread whichever looper
            // delivered the post.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    initScanner();
                }
            });
        }
    };


    @SuppressWarnings("deprecation")
    private void initScanner() {
        if (mScanner != null) {
            // Unregistering first means repeated InitScanner calls from several screens do not
            // stack registrations.
            if (sRegisteredCallback != null) {
                mScanner.aUnregisterDecodeStateCallback(sRegisteredCallback);
            }
            mScanner.aRegisterDecodeStateCallback(mStateCallback);
            sRegisteredCallback = mStateCallback;
            // The prior type is saved before this instance forces it to 0.
            mBackupResultType = mScanner.aDecodeGetResultType();
            mScanner.aDecodeSetResultType(0);
        }
    }


    /**
     * Being static, it holds no instance and works only through the static scanner and screen
     * fields.
     */
    public static class ScanResultReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (mScanner == null) {
                return;
            }
            try {
                // mDecodeResult.recycle() is passed to aDecodeGetResult, and the string form of
                // mDecodeResult is what gets dispatched.
                if ("device.common.USERMSG".equals(intent.getAction())) {
                    String str = "";
                    mScanner.aDecodeGetResult(mDecodeResult.recycle());
                    str = mDecodeResult.toString();

                    processReadData(str);

                } else if ("device.scanner.EVENT".equals(intent.getAction())) {
                    // This branch only logs the decode details carried in the extras; it never
                    // calls processReadData.
                    boolean decodeResult = intent.getBooleanExtra("EXTRA_EVENT_DECODE_RESULT", false);
                    int bytesLength = intent.getIntExtra("EXTRA_EVENT_DECODE_LENGTH", 0);
                    byte[] bytes = intent.getByteArrayExtra("EXTRA_EVENT_DECODE_VALUE");
                    // Only the first bytesLength bytes are decoded, with the platform default
                    // charset; a missing value array throws here and lands in the catch below.
                    String decodingString = new String(bytes, 0, bytesLength);
                    int decLength = decodingString.length();

                    String symbolName = intent.getStringExtra("EXTRA_EVENT_SYMBOL_NAME");
                    // Byte and int extras fall back to 0 when the sender omits them.
                    byte symbolId = intent.getByteExtra("EXTRA_EVENT_SYMBOL_ID", (byte) 0x0);
                    int symbolType = intent.getIntExtra("EXTRA_EVENT_SYMBOL_TYPE", 0);
                    byte decodingLetter = intent.getByteExtra("EXTRA_EVENT_DECODE_LETTER", (byte) 0x0);
                    byte decodingModifier = intent.getByteExtra("EXTRA_EVENT_DECODE_MODIFIER", (byte) 0x0);
                    int decodingTime = intent.getIntExtra("EXTRA_EVENT_DECODE_TIME", 0);

                    Log.d(TAG, "1. result: " + decodeResult);            // decoding result flag
                    Log.d(TAG, "2. bytes length: " + bytesLength);        // bytes value length
                    Log.d(TAG, "3. bytes value: " + bytes);                // bytes value
                    Log.d(TAG, "4. decoding length: " + decLength);    // decoding value length
                    Log.d(TAG, "5. decoding value: " + decodingString);    // decoding value
                    Log.d(TAG, "6. symbol name: " + symbolName);        // barcode name
                    Log.d(TAG, "7. symbol id: " + symbolId);        // AIM id
                    Log.d(TAG, "8. symbol type: " + symbolType);        // barcode type
                    Log.d(TAG, "9. decoding letter: " + decodingLetter); // barcode digit
                    Log.d(TAG, "10.decoding modifier: " + decodingModifier); // barcode type modifier
                    Log.d(TAG, "11.decoding time: " + decodingTime);    // time consumed to decode barcode
                }
            } catch (Exception e) {
                // Any failure, including a NullPointerException from processReadData when the
                // named screen field is null, is printed and the broadcast is otherwise dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Normalises the scanned text and hands it to the current screen; for example "ABC123\r\n"
     * becomes "ABC123" before dispatch.
     */
    public static void processReadData(String vBarcode) {
        Log.d("BribeRix", "Before : " + vBarcode);
        // Removes every carriage return and line feed wherever it appears, not only at the end.
        vBarcode = vBarcode.replace("\r","");
        vBarcode = vBarcode.replace("\n","");
        Log.d("BribeRix", "After : " + vBarcode);

        TextUtils.isEmpty(vBarcode);

        Log.d("", "ReadMessage : " + vBarcode);

        // Alt+255 문자 제거
        String vBarcodeTrim = vBarcode.replaceAll(""+ (char) 255, "");


        // Each case matches a field name exactly. "setting", an empty name and any other name drop
        // the scan, including mProdDetailUDIAct, mMainAct, mTaxListAct and mEstimateSubMenuAct,
        // which have no case.
        switch (mActivityName) {
            case "mSaleEditAct":
                mSaleEditAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mSaleListAct":
                mSaleListAct.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mSaleList2Act":
                mSaleList2Act.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mSaleList3Act":
                mSaleList3Act.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mCustBalnAct":
                mCustBalnAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mCustBaln2Act":
                mCustBaln2Act.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mOrdEditAct":
                mOrdEditAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mOrdListAct":
                mOrdListAct.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mOrdList2Act":
                mOrdList2Act.ReadBarCodeData(vBarcodeTrim);
                break;


            case "mCustListAct":
                mCustListAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mStockListAct":
                mStockListAct.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mStockMoveEditAct":
                mStockMoveEditAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mStockTakeEditAct":
                mStockTakeEditAct.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mEstimateEditAct":
                mEstimateEditAct.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mEstimateListAct":
                mEstimateListAct.ReadBarCodeData(vBarcodeTrim);
                break;



            case "mProdListAct":
                mProdListAct.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mProdFindAct":
                mProdFindAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mProdCheckingAct":
                mProdCheckingAct.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mSaleFindAct":
                mSaleFindAct.ReadBarCodeData(vBarcodeTrim);
                break;

            case "mProductReportAct":
                mProductReportAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mDataInputAct":
                mDataInputAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mProdDetailAct":
                mProdDetailAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mStockFinalReportAct":
                mStockFinalReportAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mMisuReportAct":
                mMisuReportAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mSoleReportAct":
                mSoleReportAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mCustReportAct":
                mCustReportAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mCustFindAct":
                mCustFindAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mDailySumAct":
                mDailySumAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mAgencyReportAct":
                mAgencyReportAct.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mStockList2Act":
                mStockList2Act.ReadBarCodeData(vBarcodeTrim);
                break;
            case "mStockList3Act":
                mStockList3Act.ReadBarCodeData(vBarcodeTrim);
                break;
            case "setting":
                break;
            default:
                break;
        }
    }

    /**
     * Broadcasts EXTRA_ENABLED_TRIGGER 0 to disable the trigger; StartScanner sends 1 with the
     * same action. Neither touches ScanManager or the registered callback.
     */
    public void StopScanner(){
        Intent stopIntent = new Intent("device.common.ENABLED_TRIGGER");
        stopIntent.putExtra("EXTRA_ENABLED_TRIGGER", 0);
        activity.sendBroadcast(stopIntent);
    }
    public void StartScanner(){
        Intent stopIntent = new Intent("device.common.ENABLED_TRIGGER");
        stopIntent.putExtra("EXTRA_ENABLED_TRIGGER", 1);
        activity.sendBroadcast(stopIntent);
    }

}
