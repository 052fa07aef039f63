/*
 * Wraps a ScannerManager barcode reader and passes each scan to whichever screen is currently
 * registered. The constructor clears every shared screen reference, stores the context, and opens
 * a reader whose events come back through mHandler. A data event with arg1 7 and arg2 0 goes to
 * processReadData. That method strips CR, LF and 'ÿ' characters, then calls ReadBarCodeData on the
 * static field whose name equals mActivityName. Reader state events set bReaderConnect, and state
 * 0 shuts the reader down. Screen references, the reader and the routing name are static, so every
 * instance and every screen shares them.
 */
package co.briberix.jego3s.xpda;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import co.briberix.jego3s.AgencyReportAct;
import co.briberix.jego3s.CST.Activity.MESMenu1Act;
import co.briberix.jego3s.CST.Activity.MESMenu2Act;
import co.briberix.jego3s.CST.Activity.MESMenu2_2Act;
import co.briberix.jego3s.CST.Activity.MESMenu2_3Act;
import co.briberix.jego3s.CST.Activity.MESMenu4Act;
import co.briberix.jego3s.CST.Activity.MESProdResultReportActivity;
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
import co.briberix.jego3s.wms.Activity.CheckBuyOrdActivity;
import co.briberix.jego3s.wms.Activity.CheckSaleOrdActivity;

import kr.co.renrono.scannerapi.ScannerManager;

public class XPDAScannerProcess {

    public Setting mSetting;

    /**
     * Only one reader is open at a time: Init closes any existing one before replacing it, and
     * close() sets this to null so repeated calls do nothing.
     */
    public static ScannerManager XPDAScanner;

	/**
	 * This is the routing key for processReadData's switch. It must equal one of the case strings
	 * exactly, including case. An empty or unmatched value, or "setting", means a scan is read and
	 * then discarded.
	 */
	public  static String mActivityName = "";

	/**
	 * Each of these is called only when mActivityName holds its exact field name. A screen must
	 * therefore assign its field before setting the name, because a matched case calls the field
	 * directly with no null check.
	 */
	public static SaleEditAct		mSaleEditAct;
	public static SaleListAct      	mSaleListAct;
	public static SaleList2Act      mSaleList2Act;
	public static SaleList3Act      mSaleList3Act;
	public static CustBalnAct      	mCustBalnAct;
	public static CustBaln2Act     	mCustBaln2Act;
	public static OrdEditAct		mOrdEditAct;
	public static OrdListAct		mOrdListAct;
	public static OrdList2Act		mOrdList2Act;
	public static CustListAct 		mCustListAct;
	public static StockListAct		mStockListAct;
	public static StockList2Act		mStockList2Act;
	public static StockList3Act		mStockList3Act;
	public static StockMoveEditAct	mStockMoveEditAct;
	public static StockTakeEditAct	mStockTakeEditAct;
	public static EstimateEditAct	mEstimateEditAct;
	public static EstimateListAct	mEstimateListAct;
	public static ProdListAct		mProdListAct;
	public static ProdFindAct		mProdFindAct;
	public static SaleFindAct		mSaleFindAct;
	public static ProdCheckingAct   mProdCheckingAct;
	public static ProdDetailAct     mProdDetailAct;
	public static ProductReportAct 	mProductReportAct;
	public static DataInputAct      mDataInputAct;
	public static StockFinalReportAct   mStockFinalReportAct;
	public static MisuReportAct     mMisuReportAct;
	public static SoleReportAct     mSoleReportAct;
	public static CustReportAct     mCustReportAct;
	public static CustFindAct       mCustFindAct;
	public static DailySumAct       mDailySumAct;
	public static AgencyReportAct   mAgencyReportAct;
	public static MainAct           mMainAct;
	public static CheckBuyOrdActivity   mCheckBuyOrdActivity;
	public static CheckSaleOrdActivity  mCheckSaleOrdActivity;
    public static MESMenu1Act       mMESMenu1Act;
	public static MESMenu2Act       mMESMenu2Act;
	public static MESMenu2_2Act     mMESMenu2_2Act;
	public static MESMenu2_3Act     mMESMenu2_3Act;
	public static MESMenu4Act       mMESMenu4Act;
	public static MESProdResultReportActivity   mMESProdResultReportActivity;
	public static ProdDetailUDIAct   mProdDetailUDIAct;
	public static TaxListAct   		mTaxListAct;
    public static EstimateSubMenuAct mEstimateSubMenuAct;

	private String TAG = "XPDAScanner";
    /**
     * This is set true on reader state 1 and false on state 0, on any state other than 1 to 3, and
     * in close().
     */
    private boolean bReaderConnect = false;
    private boolean bRepeatTrigger = false;
    private int mNumTriggers = 1;

	public Context mContext;
	public Thread ThreadScanner;

	public enum SCANNER_TYPE {
		DM30, SE965HP, EM3396
	}
	public SCANNER_TYPE ScannerType = SCANNER_TYPE.DM30;



	    /**
	     * InitObject runs first, so a new instance starts with no screen registered. mContext must
	     * be set before Init because getReader receives it.
	     */
	    public XPDAScannerProcess( Context context ) {
			InitObject();
			mContext = context;
			Init();
		}
	
	/**
	 * The fields are static, so this also unregisters any screen another instance or an earlier
	 * setup had registered. The empty name then makes incoming scans fall through the switch.
	 */
	public	 void InitObject() {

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
			 mMESProdResultReportActivity = null;
			 mProdDetailUDIAct = null;
			 mActivityName = "";
		}


    /**
     * Closing first avoids two readers holding the device. Passing mHandler is what routes every
     * later reader event into handleMessage.
     */
    public void Init() {

		bRepeatTrigger = true;

		if(XPDAScanner != null) {
			XPDAScanner.Close();
			XPDAScanner = null;
		}
		XPDAScanner = ScannerManager.getReader(mContext, mHandler);
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread creating this object.
	 * All reader events, and the screen calls they trigger, therefore run on that thread.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			int what = msg.what;
			int arg1 = msg.arg1;
			int arg2 = msg.arg2;
			// The cast assumes obj is a String or null. A null is logged as "null" and would reach
			// processReadData only on a data event.
			String lMessage = (String)msg.obj;

			Log.d(TAG,"handler what = " + what);
			Log.d(TAG,"handler arg1 = " + arg1);
			Log.d(TAG,"handler arg2 = " + arg2);
			Log.d(TAG,"handler obj = " + lMessage);


			// Only scan events with arg2 0 are passed on. Other arg2 values on a scan and every
			// command response are logged and dropped.
			switch(what) {
				case 0 :
					if( arg1 == 7 ) { //읽은 데이터
						if( arg2 == 0 ) {
							processReadData( lMessage );
						}
					} else if( arg1 == 20 && arg2 == 0 ) { // command response
						Log.d(TAG, "Command Response OK:" + lMessage);
					}
					break;
				case 1 : //리더기 상태
					// State 1 marks the reader connected and 2 or 3 leave the flag unchanged.
					// State 0 powers off and closes the reader, and any other state only clears
					// the flag without closing.
					switch(arg1) {
						case 1:
							bReaderConnect = true;
							break;

						case 2:
						case 3:
							break;

						case 0:
							close();
							bReaderConnect = false;
							break;

						default:
							bReaderConnect = false;
							break;
					}
					break;
			}
		}
	};

	/**
	 * This runs on the handler's thread, so the 500 ms sleep holds up that thread and any screen
	 * work queued there. For example, "ABC123\r\n" becomes "ABC123" before dispatch.
	 */
	private void processReadData(String data) {
		delay(500);

		Log.d("BribeRix", "Before : "+data);

		String tempStr = data.replace("\r","");    /* carriage return 삭제 */
		data = tempStr.replace("\n","");        /* line feed 삭제 */

		Log.d("BribeRix", "After : "+data);

		String ReadMessage = data;
		if (TextUtils.isEmpty(ReadMessage)) {
			//데이터 없을 때..
		}
		Log.d("", "ReadMessage" + " : " + ReadMessage);


		// replaceAll treats "ÿ" as a one-character regex with no special meaning, so every
		// occurrence is removed. For example, "ÿ8801234ÿ" becomes "8801234".
		String p_code = data.replaceAll("ÿ", "");

		// There is no default branch, so a name with no matching case silently drops the scan. A
		// matching case passes the cleaned code straight to that screen's ReadBarCodeData.
		switch (mActivityName) {
			case "mSaleEditAct": // 영업11
				mSaleEditAct.ReadBarCodeData(p_code);
				break;
			case "mSaleListAct": // 영업11 - 2
				mSaleListAct.ReadBarCodeData(p_code);
				break;
			case "mSaleList2Act": // 영업12
				mSaleList2Act.ReadBarCodeData(p_code);
				break;
			case "mSaleList3Act": // 영업13
				mSaleList3Act.ReadBarCodeData(p_code);
				break;
			case "mCustBalnAct": // 미수금1
				mCustBalnAct.ReadBarCodeData(p_code);
				break;
			case "mCustBaln2Act": // 미수금2
				mCustBaln2Act.ReadBarCodeData(p_code);
				break;
			case "mOrdEditAct": // 구매11
				mOrdEditAct.ReadBarCodeData(p_code);
				break;
			case "mOrdListAct": // 구매11-2
				mOrdListAct.ReadBarCodeData(p_code);
				break;
			case "mOrdList2Act": // 구매 12
				mOrdList2Act.ReadBarCodeData(p_code);
				break;
			case "mCustListAct": // 거래처 등록
				mCustListAct.ReadBarCodeData(p_code);
				break;
			case "mStockListAct": // 재고 현황  1
				mStockListAct.ReadBarCodeData(p_code);
				break;
			case "mStockMoveEditAct": // 재고관리11
				mStockMoveEditAct.ReadBarCodeData(p_code);
				break;
			case "mStockTakeEditAct": // 재고관리12
				mStockTakeEditAct.ReadBarCodeData(p_code);
				break;
			case "mEstimateEditAct": // 견적11
				mEstimateEditAct.ReadBarCodeData(p_code);
				break;
			case "mEstimateListAct": // 견적 12
				mEstimateListAct.ReadBarCodeData(p_code);
				break;
			case "mProdListAct": // 품목등록 1
				mProdListAct.ReadBarCodeData(p_code);
				break;
			case "mProdFindAct": // 품목등록 11
				mProdFindAct.ReadBarCodeData(p_code);
				break;
			case "mProdCheckingAct": // 기초재고
				mProdCheckingAct.ReadBarCodeData(p_code);
				break;
			case "mSaleFindAct":  // 영업11-3(세부보기)
				mSaleFindAct.ReadBarCodeData(p_code);
				break;
			case "mProductReportAct":  // 월별제품
				mProductReportAct.ReadBarCodeData(p_code);
				break;
			case "mDataInputAct":  // 데이터 입력
				mDataInputAct.ReadBarCodeData(p_code);
				break;
			case "mProdDetailAct":  // 품목상세
				mProdDetailAct.ReadBarCodeData(p_code);
				break;
			case "mStockFinalReportAct":  // 재고 현황
				mStockFinalReportAct.ReadBarCodeData(p_code);
				break;
			case "mMisuReportAct":  // 미수금 현황
				mMisuReportAct.ReadBarCodeData(p_code);
				break;
			case "mSoleReportAct":
				mSoleReportAct.ReadBarCodeData(p_code);
				break;
			case "mCustReportAct":  // 코드별현황 - 건설구분
				mCustReportAct.ReadBarCodeData(p_code);
				break;
			case "mCustFindAct":  // 거래처검색 - 거래처체크
				mCustFindAct.ReadBarCodeData(p_code);
				break;
			case "mDailySumAct":  // 일일마감- 마감체크
				mDailySumAct.ReadBarCodeData(p_code);
				break;
			case "mAgencyReportAct":  // 사내공지 공지사항 리스트
				mAgencyReportAct.ReadBarCodeData(p_code);
				break;
			case "mStockList2Act":  // 재고 현황  2
				mStockList2Act.ReadBarCodeData(p_code);
				break;
			case "mStockList3Act":  // 재고 현황  세부보기
				mStockList3Act.ReadBarCodeData(p_code);
				break;
			case "mCheckBuyOrdActivity":  // 구매입고검수
				mCheckBuyOrdActivity.ReadBarCodeData(p_code);
				break;
			case "mCheckSaleOrdActivity":  // 출고검수
				mCheckSaleOrdActivity.ReadBarCodeData(p_code);
				break;
			case "mMESMenu1Act":  // MES입고등록
				mMESMenu1Act.ReadBarCodeData(p_code);
				break;
            case "mMESMenu2Act":  // MES 재고확인 1
                mMESMenu2Act.ReadBarCodeData(p_code);
                break;
            case "mMESMenu2_2Act":  // MES 재고확인 2
                mMESMenu2_2Act.ReadBarCodeData(p_code);
                break;
            case "mMESMenu2_3Act":  // MES 재고확인 3
                mMESMenu2_3Act.ReadBarCodeData(p_code);
                break;
            case "mMESMenu4Act":  // MES 자동 작업 지시 1
                mMESMenu4Act.ReadBarCodeData(p_code);
                break;
            case "mMESProdResultReportActivity":
                mMESProdResultReportActivity.ReadBarCodeData(p_code);
                break;
			// This matches explicitly but does nothing, so scans are consumed without reaching any
			// screen.
			case "setting":
				break;
		}
	}

	/**
	 * PowerOff is called before Close on the same reader. Clearing the reference afterwards lets
	 * Init create a new reader and makes a second close() do nothing.
	 */
	public void close() {
		if (XPDAScanner != null) {
			XPDAScanner.PowerOff();
			XPDAScanner.Close();
			XPDAScanner = null;
			bReaderConnect = false;
		}
	}
	
    /**
     * An interrupt only ends the wait early; the exception is swallowed and processing continues.
     */
    private void delay( int time ) {
        try { Thread.sleep(time); } catch (InterruptedException ignored) {}
    }
	
	/**
	 * Each pair of characters becomes one byte, with the first as the high nibble. For example,
	 * "0aFF" gives {10, -1}, because 0xFF wraps to -1 as a signed byte. An odd-length string
	 * throws StringIndexOutOfBoundsException on its last character. A non-hex character gives
	 * digit -1, producing a wrong byte rather than an error.
	 */
	public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
}
