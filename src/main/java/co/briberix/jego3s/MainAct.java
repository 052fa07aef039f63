/*
 * Main menu screen for the app. It builds a grid of feature icons, shows only the entries the
 * user's license, permissions and preferences allow, and opens the matching screen when one is
 * tapped. It also sets up the Bluetooth or built-in barcode scanner and rebroadcasts scanned data,
 * and checks with a web service whether card payment may be used. Background tasks move local card
 * approval rows to the server, load warehouse (rack, pallet, storehouse) lists into the
 * application object, poll a board counter every 30 minutes, and run an emergency APK download
 * that is installed only if its signature matches. The activity and its tasks share the
 * application object, the default preferences, mCardDeviceAuthResult and the btnEnables/mArrList
 * pair. initActivityCommon must run first in onCreate because it assigns myapp and mSharePref.
 * MakeIconList runs again on each onResume and after each card check so the grid reflects the
 * latest state.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import co.briberix.jego3s.CST.Activity.MESMenu4Act;
import co.briberix.jego3s.CST.Activity.MESProdResultReportActivity;
import co.briberix.jego3s.CST.Activity.MESSubMenuAct;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.card.CardMainAct;
import co.briberix.jego3s.card.XPDACardPaymentAct;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.jego3s.patch.Emergency;
import co.briberix.jego3s.weblink.DeliveryCheckAct;
import co.briberix.jego3s.wms.Activity.WMSListActivity;
import co.briberix.jego3s.wms.Data.Pallet;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.jego3s.wms.Data.RackCase;
import co.briberix.jego3s.wms.Data.StoreHouse;
import co.briberix.jego3s.wms.renewal.Activity.WMSFindProdActivity;
import co.briberix.jego3s.wms.renewal.Activity.WMSFindRackActivity;
import co.briberix.pub.device.BluetoothScanerService;
import co.briberix.pub.mjview.ImageAdapter;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import com.SynoLor.PMSyncService.BluetoothChatService;
import com.SynoLor.PMSyncService.SendCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import ksnetlib.android.KSNetMain;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Each IDX_ constant is both an index into the name and icon arrays of MakeIconList and the
 * btnIndex stored in each grid item, which gridListener switches on. The values run 0..34 without
 * gaps because the arrays hold 35 entries and are indexed directly, so a new entry needs an index,
 * a name and both icon slots.
 */
public class MainAct extends Jego3SAppCompatActivity {
	private final int	IDX_WMS_PROD 			= 0;
	private final int	IDX_WMS_RACK 			= 1;

	/**
	 * The sale entries (2..6) and buy entries (7..11) mirror each other; gridListener opens the
	 * same screens for both and passes bizmode 1 for the sale side and 0 for the buy side.
	 */
	private final int	IDX_SALE_INPUT			= 2;
	private final int	IDX_SALE_LIST			= 3;
	private final int	IDX_S_BALN				= 4;
	private final int	IDX_S_ORD_INPUT			= 5;
	private final int	IDX_S_ORD_LIST			= 6;

	private final int	IDX_BUY_INPUT			= 7;
	private final int	IDX_BUY_LIST			= 8;
	private final int	IDX_B_BALN				= 9;
	private final int	IDX_B_ORD_INPUT			= 10;
	private final int	IDX_B_ORD_LIST			= 11;

	private final int	IDX_STOK_MOVE			= 12;
	private final int	IDX_STOK_TAKE			= 13;
	private final int	IDX_STOK_LIST			= 14;

	private final int	IDX_PROD 				= 15;
	private final int	IDX_CUST 				= 16;
	private final int 	IDX_ESTIMATE            = 17;

	private final int	IDX_DAILY_SUM 			= 18;
	private final int	IDX_GRAPH 				= 19;
	private final int	IDX_HOMEPAGE 			= 20;
	private final int	IDX_FAVORITE 			= 21;
	private final int	IDX_OPTION 				= 22;
	private final int	IDX_CARD 				= 23;

	private final int	IDX_SGLIST = 24;
	private final int	IDX_SGFAGENCY = 25;

	private final int 	IDX_SCHEDULE = 26;
	private final int 	IDX_WEBLINK = 27;
	private final int 	IDX_CHECKING_ORDER = 28;
	private final int 	IDX_WMS = 29;

	/**
	 * Manufacturing process entries; gridListener passes routseq 1, 2 and 3 for the first three
	 * and opens separate screens for packing and the result report.
	 */
	private final int 	IDX_MES_DEEP = 30;
	private final int 	IDX_MES_CUT = 31;
	private final int 	IDX_MES_TEST = 32;
	private final int 	IDX_MES_MAKEPACK = 33;
	private final int 	IDX_MES_RESULT = 34;

	/**
	 * Assigned in initActivityCommon; every other method reads the application state through it,
	 * so it must not be used before that call.
	 */
	private MyApp 					myapp;
	/**
	 * Holds only the enabled items, in index order. A grid position therefore maps to this list,
	 * not to an IDX value, and gridListener reads btnIndex from it.
	 */
	ArrayList<ImageAdapter.MainActItem>	mArrList;
	/**
	 * Rebuilt by MakeIconList with one flag per icon name (35). AuthzApply and the later checks
	 * set the flags, and only true entries reach mArrList.
	 */
	boolean[]						btnEnables;
	private String					mUserinfo = "";
	private DownloadManager			downManager;
	public DownloadManager			MJDownManager;
	private long					DownLoadID = 0;
	/**
	 * Base address for both the server version page and the newest.apk download in the emergency
	 * update.
	 */
	public String					RootUri = "http://203.0.113.10/android_login/_emergency";
	public File						FileDownload = null;
	/**
	 * Counts taps on the user-info text; the tenth tap toggles log mode and resets the count to 0.
	 */
	private int						LogCheckCount = 0;
	/**
	 * Null until ValidityCheckCardDeviceGennuineCertification finishes. Afterwards the value "2"
	 * is what enables the card menu and passes isValidityCardUser; any other value disables card
	 * use.
	 */
	private String					mCardDeviceAuthResult;
	/**
	 * Points at the same default preferences file as mSharePref; AuthzApply reads its flags, and a
	 * true value hides the matching menu entry.
	 */
	private SharedPreferences		mFavoriteItem;
	private SharedPreferences		mSharePref;
	private String					mScannerKind;
	private TextView				TextViewUserInfo;
	private Toolbar 				mTopToolbar;
	/**
	 * Request code for the XPDA payment screen. Its value, 999, lies outside the 0..34 IDX range,
	 * so onActivityResult can tell it apart from the IDX_OPTION request.
	 */
	private final int				CARD_DEVICE_KIND_XPDA = 999;
	/**
	 * downloadReceiver hides and dismisses this dialog only when it is non-null. The card check
	 * task declares its own dialog field of the same name, which shadows this one inside that
	 * task.
	 */
	private ProgressDialog			mProgressDialog;
	/**
	 * Set by AppovalListMove before it runs its local select.
	 */
	private String					mQuery;
	/**
	 * The timer and its task exist only for the board-polling feature; onDestroy cancels the timer
	 * so no poll starts after the screen is gone.
	 */
	private Timer					mTimer;
	private TimerTask				mTask;
	/**
	 * Board count read from myapp just before each poll; SgBoardTask compares the new server count
	 * against it.
	 */
	private int 					iLastBoardCnt = 0;
	/**
	 * Counts taps handled by mOnClick; the count resets once the layout flag is toggled.
	 */
	private int			mClickCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout flag is read only here, so a toggle made through mOnClick takes effect the
		// next time this activity is created.
		if(((MyApp)getApplication()).isUseNewLayOut){
			setContentView(R.layout.main_new);
		}else{
			setContentView(R.layout.main);
		}

		mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mTopToolbar);

		// Must come before the card and scanner setup below, which read myapp and mSharePref
		// assigned here.
		initActivityCommon();

		//카드 결제 관련 초기화
		initCardDeviceStatus();
		//바코드 스캐너 초기화
		setBarcodeScanner();

		// The approval move only applies to database versions above 19; AppovalListMove checks the
		// version again in the background before it inserts anything.
		if(myapp.getDbVersion() > 19) {
			new AppovalListMove().execute();
		}

		if(myapp.getCorpID().equals("corp1001") || myapp.getCorpID().equals("corp1002") || myapp.getCorpID().equals("corp1003")){
			myapp.isUseStockMoveSaleamount = true;
		}

		if(myapp.getbSgfAgencyYn() == true) {
			mTask = new TimerTask() {
				@Override
				public void run() {
					new SgBoardTask().execute();
				}
			};
			mTimer = new Timer();
			// First run is immediate (delay 0), then every 1000*60*30 = 1,800,000 ms, which is 30
			// minutes. Each tick starts a new SgBoardTask from the timer thread.
			mTimer.schedule(mTask, 0, 1000 * 60 * 30);
		}
		
		// Restores log mode after a restart when the stored flag is on; the user-info label gets
		// the log-mode suffix and logging starts.
		if(mSharePref.getBoolean("LogMode_3S", false)){
			TextViewUserInfo.setText(mUserinfo + " | (로그모드)");
			MJToast.Show(getApplicationContext(), "로그 모드가 활성화 되었습니다.");
			myapp.StartLog();
		}

		// A positive count means card payment records are waiting. The button labelled no is the
		// positive one and deletes the stored keys. The button labelled yes is the negative one
		// and opens the XPDA payment screen with XPDACardResult 1, whose result returns under
		// request code 999.
		if(myapp.FinduKeyForXPDA() > 0){
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("XPDA 카드 결제 확인");
			alertDialogBuilder.setMessage("카드결제는 정상처리 되었으나, 기록이 누락된 내역이 확인 되었습니다.\n데이터를 자동 생성할까요?");

			alertDialogBuilder.setPositiveButton("아니오",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							myapp.DeleteuKeyForXPDA();
							dialog.dismiss();
						}
					});

			alertDialogBuilder.setNegativeButton("예",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent i = new Intent(MainAct.this, XPDACardPaymentAct.class);
							i.putExtra("XPDACardResult", 1);
							startActivityForResult(i, CARD_DEVICE_KIND_XPDA);
						}
					});
			// The dialog cannot be dismissed with back, so one of the two buttons must be chosen.
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.show();
		}

		if(myapp.getAddonWMS()){
			// Starts a chain in which each task launches the next when it finishes: racks, then
			// pallets, then storehouses, then rack cases.
			new GetRackData().execute();
		}

		// When this permission holds, the fixed default storehouse is turned off.
		if(myapp.newAuthz.GetValue("(3S)Change_StoreHouse", 0)){
			myapp.setUseFixDefaultSCode(false);
		}
		
		//판매 미수일 경우 입금액 자동계산 설정
		try{
			// One-time migration of recv_input_amt_empty from a boolean to a string: an old value
			// of true becomes "2" and false becomes "1". The _Change flag stops it from running
			// again. If the key already holds a string, getBoolean throws ClassCastException, and
			// the catch block writes "1" and the flag.
			if(!mSharePref.getBoolean("recv_input_amt_empty_Change", false)){//설정 변경 되지 않았다면..
				if(mSharePref.getBoolean("recv_input_amt_empty", false)){//예전 설정이 켜져 있다면..
					SharedPreferences.Editor editor = mSharePref.edit();
					editor.putString("recv_input_amt_empty", "2");
					editor.putBoolean("recv_input_amt_empty_Change", true);//변경 설정
					editor.commit();
				}else{//예전 설정이 꺼져 있다면
					SharedPreferences.Editor editor = mSharePref.edit();
					editor.putString("recv_input_amt_empty", "1");
					editor.putBoolean("recv_input_amt_empty_Change", true);//변경 설정
					editor.commit();
				}
			}
		}catch (Exception ee){
			SharedPreferences.Editor editor = mSharePref.edit();
			editor.putString("recv_input_amt_empty", "1");
			editor.putBoolean("recv_input_amt_empty_Change", true);//변경 설정
			editor.commit();
		}

		//사용자 권한 그룹의 제한 여부를 프로그램 시작시 가져옴
		if(myapp.getCorpID().equals("corp1007") || myapp.getCorpID().equals("corp1006")){
			try{
				int returnVal = new WebLink_authority_limit_yn().execute().get();
				if(returnVal == 1) {
					MyApp.Weblink_authority_limit_yn = true;
				}else{
					MyApp.Weblink_authority_limit_yn = false;
				}
			}catch (Exception ee){
				Log.e("MainAct","MainAct : " +ee.getMessage());
			}
		}
	}

	/**
	 * Opens the board as a popup under request code 1, and only while the view flag is false.
	 */
	private void GetSgBoardMessage() {
		if(myapp.getbSgfAgencyViewYn() == false) {
			Intent i = new Intent(this, SgBoardAct.class);
			i.putExtra("activityType", "Popup");
			startActivityForResult(i, 1);
		}
	}

	/**
	 * Active for a single corporation ID. The counter must exceed 3, so the fourth tap toggles the
	 * layout flag and resets the counter: taps 1, 2 and 3 give counts 1, 2 and 3, and tap 4 gives
	 * 4, which toggles.
	 */
	public void mOnClick(View v) {
		if(myapp.getCorpID().equals("corp1004") == false) return;
		mClickCnt += 1;
		if(mClickCnt > 3) {
			mClickCnt = 0;
			boolean chk = (myapp.isUseNewLayOut == true)? false : true;
			myapp.isUseNewLayOut = chk;
			if(myapp.isUseNewLayOut){
				MJToast.Show(getApplicationContext(), "신규 레이아웃");
			}else{
				MJToast.Show(getApplicationContext(), "원 레이아웃");
			}
		}
	}

	/**
	 * The name array, icon and disable_icon are parallel arrays indexed by IDX value, as the
	 * trailing index comments show. Editing one slot without the others shifts the icons of every
	 * later entry.
	 */
	private void MakeIconList(){
		// Length 35 is the highest IDX value (34) plus one; btnEnables takes its size from this
		// array.
		String iconName[] = new String[35];
		int icon[] = {
				R.drawable.ic_prod, 				//0
				R.drawable.ic_stock_list, 			//1
				R.drawable.ic_sale1,  				//2
				R.drawable.ic_sale_list2,  			//3
				R.drawable.ic_misu3,  				//4
				R.drawable.ic_ord_sale4,  			//5
				R.drawable.ic_ord_sale_list5,  		//6
				R.drawable.ic_buy6,  				//7
				R.drawable.ic_buy_list7,  			//8
				R.drawable.ic_mibul8,  				//9
				R.drawable.ic_ord_buy9,  			//10
				R.drawable.ic_ord_buy_list10,  		//11
				R.drawable.ic_stock_move11,  		//12
				R.drawable.ic_stock_taking12,		//13
				R.drawable.ic_stock_list13,			//14
				R.drawable.ic_prod14,				//15
				R.drawable.ic_cust15,				//16
				R.drawable.ic_estimate16,			//17
				R.drawable.ic_dailysum17,			//18
				R.drawable.ic_graph18,				//19
				R.drawable.ic_website_on19,			//20
				R.drawable.ic_favorite_on20,		//21
				R.drawable.ic_setting21,			//22
				R.drawable.ic_card22,				//23
				R.drawable.ic_sgkim23,				//24
				R.drawable.ic_sgkim23,				//25
				R.drawable.ic_schedule,				//26
				R.drawable.ic_schedule,				//27
				R.drawable.ic_check_product,		//28
				R.drawable.ic_wms,					//29
				R.drawable.ic_mold,					//30
				R.drawable.ic_shape,					//31
				R.drawable.ic_test,					//32
				R.drawable.ic_pack,					//33
				R.drawable.ic_prod14,			    //34
		};
		int disable_icon[] = {
				R.drawable.ic_prod, 				//0
				R.drawable.ic_stock_list, 			//1
				R.drawable.ic_sale1_dis,  			//2
				R.drawable.ic_sale_list2_dis,  		//3
				R.drawable.ic_misu3_dis,  			//4
				R.drawable.ic_ord_sale4,  			//5
				R.drawable.ic_ord_sale_list5_dis,  	//6
				R.drawable.ic_buy6_dis,  			//7
				R.drawable.ic_buy_list7_dis,  		//8
				R.drawable.ic_mibul8,  				//9
				R.drawable.ic_ord_buy9_dis,  		//10
				R.drawable.ic_ord_buy_list10_dis,  	//11
				R.drawable.ic_stock_move11_dis,  	//12
				R.drawable.ic_stock_taking12,		//13
				R.drawable.ic_stock_list13_dis,		//14
				R.drawable.ic_prod14_dis,			//15
				R.drawable.ic_cust15_dis,	   		//16
				R.drawable.ic_estimate16,			//17
				R.drawable.ic_dailysum17_dis,		//18
				R.drawable.ic_graph18_dis,			//19
				R.drawable.ic_website_on19_dis,		//20
				R.drawable.ic_favorite_on20,		//21
				R.drawable.ic_setting21,			//22
				R.drawable.ic_card22_dis,			//23
				R.drawable.ic_sgkim23_dis,			//24
				R.drawable.ic_sgkim23_dis,			//25
				R.drawable.ic_schedule_dis,			//26
				R.drawable.ic_schedule_dis,			//27
				R.drawable.ic_check_product,		//28
				R.drawable.ic_wms_dis,				//29
				R.drawable.ic_mold_dis,			    //30
				R.drawable.ic_shape_dis,			//31
				R.drawable.ic_test_dis,			    //32
				R.drawable.ic_pack_dis,			    //33
				R.drawable.ic_prod14_dis,			//34
		};

		iconName[IDX_WMS_PROD] = "품목검색";
		iconName[IDX_WMS_RACK] = "렉검색";
		iconName[IDX_SALE_INPUT] = "매출등록";
		iconName[IDX_SALE_LIST] = "매출조회";
		iconName[IDX_S_BALN] = "미수조회";
		iconName[IDX_S_ORD_INPUT] = "수주등록";
		iconName[IDX_S_ORD_LIST] = "수주조회";
		iconName[IDX_BUY_INPUT] = "매입등록";
		iconName[IDX_BUY_LIST] = "매입조회";
		iconName[IDX_B_BALN] = "미불조회";
		iconName[IDX_B_ORD_INPUT] = "발주등록";
		iconName[IDX_B_ORD_LIST] = "발주조회";
		iconName[IDX_STOK_MOVE] = "재고이동";
		iconName[IDX_STOK_TAKE] = "재고실사";
		iconName[IDX_STOK_LIST] = "재고조회";
		iconName[IDX_PROD] = "상품조회";
		iconName[IDX_CUST] = "업체등록";
		iconName[IDX_ESTIMATE] = "견적서";
		iconName[IDX_DAILY_SUM] = "일계표";
		iconName[IDX_GRAPH] = "그래프";
		iconName[IDX_HOMEPAGE] = "홈페이지";
		iconName[IDX_FAVORITE] = "즐겨찾기";
		iconName[IDX_OPTION] = "환경설정";
		iconName[IDX_CARD] = "카드결제";
		iconName[IDX_SGLIST] = "성경\n실적조회";
		iconName[IDX_SGFAGENCY] = "성경\n와글와글";
		iconName[IDX_SCHEDULE] = "스케쥴";
		iconName[IDX_WEBLINK] = "배송검수";
		iconName[IDX_CHECKING_ORDER] = "상품검수";
		iconName[IDX_WMS] = "WMS";
		iconName[IDX_MES_DEEP] = "딥핑";
		iconName[IDX_MES_CUT] = "컷팅";
		iconName[IDX_MES_TEST] = "검사";
		iconName[IDX_MES_MAKEPACK] = "포장";
		iconName[IDX_MES_RESULT] = "공정별\n진행현황";

		// Lite users see the customer entry renamed to a lookup label.
		if(((MyApp)getApplication()).isLiteVer()) {
			iconName[IDX_CUST] = "업체조회";
		}


		// A fresh all-false array. AuthzApply, called next, first sets every flag to true, so the
		// three assignments just below are overwritten; their final values come from AuthzApply
		// and the checks after it.
		btnEnables = new boolean[iconName.length];
		btnEnables[IDX_FAVORITE] = true;
		btnEnables[IDX_HOMEPAGE] = true;
		btnEnables[IDX_SCHEDULE] = true;

		AuthzApply();

		// The card entry appears only when the last card check returned "2" and the user holds the
		// card payment permission. In every other case the card flag in myapp is cleared as well.
		if((mCardDeviceAuthResult != null) && mCardDeviceAuthResult.equals("2")) {
			myapp.setCardCheck(true);

			boolean bCardPayment = myapp.newAuthz.GetValue("(3S)Pament_Card",0,true);
			if(bCardPayment){
				btnEnables[IDX_CARD] = true;
			}else{
				btnEnables[IDX_CARD] = false;
			}

		}else{
			btnEnables[IDX_CARD] = false;
			myapp.setCardCheck(false);
		}

		if(myapp.getbSgfAgencyYn() == true) {
			btnEnables[IDX_SGFAGENCY] = true;
		}
		else {
			btnEnables[IDX_SGFAGENCY] = false;
		}

		// In this mode the result-list entry is shown and every index below IDX_FAVORITE (0..20),
		// including the homepage, is hidden. Favorites, settings and the entries from 22 onward
		// keep the values set above.
		if(myapp.getbSgDreamYn() == true) {
			btnEnables[IDX_SGLIST] = true;
			for(int x=0; x<IDX_FAVORITE; x++) {
				//메뉴 사라짐
				btnEnables[x] = false;
			}
		}
		else {
			btnEnables[IDX_SGLIST] = false;
		}

		// The delivery check entry needs one of three corporation IDs plus either order-save
		// permission slot 0 or slot 2.
		if(myapp.getCorpID().equals("corp1005") || myapp.getCorpID().equals("corp1006") || myapp.getCorpID().equals("corp1007")) {
			if(myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 0) || myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 2)){
				btnEnables[IDX_WEBLINK] = true;
			}else{
				btnEnables[IDX_WEBLINK] = false;
			}

		}else{
			btnEnables[IDX_WEBLINK] = false;
		}

		// The device name is filled in lazily because the checks below lowercase it and search it
		// for "xpda".
		if(TextUtils.isEmpty(myapp.getDeviceName())) {
			myapp.setDeviceName();
		}
		// All five manufacturing entries are switched together: they are on for the addonDaeil
		// flag on an XPDA device or for two corporation IDs, and off otherwise.
		if((myapp.addonDaeil && myapp.getDeviceName().toLowerCase().contains("xpda")) || (myapp.getCorpID().equals("corp1008")) || (myapp.getCorpID().equals("corp1009"))) {
			btnEnables[IDX_MES_DEEP] = true;
			btnEnables[IDX_MES_CUT] = true;
			btnEnables[IDX_MES_TEST] = true;
			btnEnables[IDX_MES_MAKEPACK] = true;
			btnEnables[IDX_MES_RESULT] = true;
		}
		else {
			btnEnables[IDX_MES_DEEP] = false;
			btnEnables[IDX_MES_CUT] = false;
			btnEnables[IDX_MES_TEST] = false;
			btnEnables[IDX_MES_MAKEPACK] = false;
			btnEnables[IDX_MES_RESULT] = false;
		}

		mArrList = new ArrayList<>();

		// Both branches turn the two WMS search entries off. The WMS menu entry itself is decided
		// by AuthzApply from the add-on flag.
		if(!myapp.addonWMS){
			btnEnables[IDX_WMS_PROD] = false;
			btnEnables[IDX_WMS_RACK] = false;
		}else{
			btnEnables[IDX_WMS_PROD] = false;
			btnEnables[IDX_WMS_RACK] = false;
		}

		// Only enabled entries are appended, in ascending index order. Each item still carries
		// both icons and its flag, which is always true here.
		for(int x=0; x<iconName.length; x++) {
			if(btnEnables[x]) mArrList.add(mArrList.size(), new ImageAdapter.MainActItem(x, iconName[x], icon[x], disable_icon[x], btnEnables[x]));
		}

		GridView gridview = (GridView) findViewById(R.id.grid_main);
		// A new adapter is attached on every call, so each onResume redraws the grid from the
		// latest flags.
		gridview.setAdapter(new ImageAdapter(this, R.layout.icon, mArrList));
		gridview.setOnItemClickListener(gridListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			if(TextUtils.isEmpty(myapp.getDeviceName())) {
				myapp.setDeviceName();
			}

			if(myapp.isUseScanner()){
				if(myapp.getDeviceName().toLowerCase().contains("xpda")){
					if (myapp.getScannerKind().equals("XPDA")) {
						MyApp.mXPDAScanner.InitObject();
					}
				}else if(myapp.getDeviceName().toLowerCase().contains("pm90")){
                    if (myapp.getScannerKind().equals("PM90")) {
						PM90ScannerUtill.InitObject();
                    }
                }
			}
		}catch (Exception e){

		}

		// Runs on every resume so permission, favorite and card changes made on other screens show
		// up when the user returns.
		MakeIconList();
		// With no employee code the session is treated as lost: the intro screen starts and this
		// activity finishes.
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			MJToast.Show(getApplicationContext(), "천년경영3S를 다시 시작합니다.");
			startActivity(new Intent(this, Intro1Act.class));
			finish();
		}

		if(mSharePref.getBoolean("LogMode_3S", false)){
			TextViewUserInfo.setText(mUserinfo + " | (로그모드)");
		}else{
			TextViewUserInfo.setText(mUserinfo);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer stops further board polls after destruction.
		if(mTimer != null) {
			mTimer.cancel();
		}
		// Each scanner kind has its own shutdown call; exceptions while closing the XPDA scanner
		// are ignored so destruction continues.
		if(myapp.isUseScanner()) {
			if(myapp.getScannerKind().startsWith("BI-300_")) {
				myapp.scannerBI300.stop();
			}
			else if(myapp.getScannerKind().equals("PM3")) {
				myapp.scannerPM3.stop();
			}
			else if(myapp.getScannerKind().toLowerCase().contains("xpda")) {
				try {
					MyApp.mXPDAScanner.close();
				}
				catch(Exception ex) {
				}
			}

		}
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// A stored preference can skip the exit confirmation and go straight to the default back
		// behaviour.
		if( mSharePref.getBoolean("destoryQuestSkip", false) ) {
			super.onBackPressed();
			return;
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("종료");
		alertDialogBuilder.setMessage("정말 종료하시겠습니까?" + "\n\n\n" + "(이 메시지는 환경설정에서 제거 가능합니다)");
		alertDialogBuilder.setPositiveButton("예",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						if(myapp.isUseScanner()) {
							try {
								if(TextUtils.isEmpty(myapp.getDeviceName())) {
									myapp.setDeviceName();
								}
								if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
									if (myapp.getScannerKind().equals("PM90")) {
										// On a PM90 device with the PM90 scanner selected, this
										// broadcast sends 0 to switch the built-in scanner off
										// before the app exits.
										Intent intent = new Intent("device.common.ENABLED_SCANNER");
										intent.putExtra("EXTRA_ENABLED_SCANNER", 0);    //0:꺼야함
										sendBroadcast(intent);
									}
								}
							}
							catch(Exception ex) {

							}
						}

						// LOLLIPOP_MR1 is API 22, so on API 23 and later the process is also ended
						// with System.exit(0); on older versions only this activity finishes.
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
							finish();
							System.exit(0);
						}else{
							finish();
						}
					}
				});

		alertDialogBuilder.setNegativeButton("아니오", null);
		alertDialogBuilder.show();
	}


	/**
	 * Sets the shared fields used by the rest of onCreate and formats the user-info label. The
	 * label is built as corp ID | employee ID | employee name, then a Demo or lookup-only suffix,
	 * then a server number for positions 1 to 3 and nothing for any other position. For example,
	 * corp1001 on server 2 gives "corp1001 | emp01 | name(2번서버)".
	 */
	private void initActivityCommon(){

		myapp = (MyApp)getApplication();
		mFavoriteItem = PreferenceManager.getDefaultSharedPreferences(this);

		if(myapp.isUseNewLayOut){
			mTopToolbar.setTitle("  ver" + myapp.getAppVer() + " - 메인메뉴");
			setTitle("  ver" + myapp.getAppVer() + " - 메인메뉴");

			Drawable drawableOverflowMenu = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
			mTopToolbar.setOverflowIcon(drawableOverflowMenu);
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);

		}else{
			setTitle(getTitle() + "  ver" + myapp.getAppVer() + " - 메인메뉴");
		}

		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Any later change to scaner_kind reaches preferenceChangeListener, which restarts the
		// scanner setup.
		mSharePref.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

		mUserinfo = myapp.getCorpID() + " | " + myapp.getEmpID() + " | " + myapp.getEmpName();

		if(myapp.isDemoUser()){
			mUserinfo = mUserinfo + " | Demo";
		}else if(myapp.isLiteVer()){
			mUserinfo = mUserinfo + " | 조회기능";
		}

		switch(MyApp.mCheckPosition){
			case 1:
				mUserinfo = mUserinfo + "(1번서버)";
				break;
			case 2:
				mUserinfo = mUserinfo + "(2번서버)";
				break;
			case 3:
				mUserinfo = mUserinfo + "(3번서버)";
				break;
		}

		TextViewUserInfo = (TextView)findViewById(R.id.login_userinfo);
		TextViewUserInfo.setText(mUserinfo);
		// Tenth tap flips the LogMode_3S preference, updates the label and starts or stops
		// logging. Taps 1..9 only count, and the count returns to 0 at 10.
		TextViewUserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.login_userinfo:
						LogCheckCount ++;
						if( LogCheckCount == 10){
							LogCheckCount = 0;
							String tmp;
							if(mSharePref.getBoolean("LogMode_3S", false)){
								SharedPreferences.Editor editor = mSharePref.edit();
								editor.putBoolean("LogMode_3S", false);
								editor.commit();
								TextViewUserInfo.setText(mUserinfo);
								MJToast.Show(getApplicationContext(), "로그 모드가 비활성화 되었습니다.");
								myapp.StopLog();
							}else{
								SharedPreferences.Editor editor = mSharePref.edit();
								editor.putBoolean("LogMode_3S", true);
								editor.commit();
								tmp = mUserinfo + " | (로그모드)";
								TextViewUserInfo.setText(tmp);
								MJToast.Show(getApplicationContext(), "로그 모드가 활성화 되었습니다.");
								myapp.StartLog();
							}
						}
						break;
				}
			}
		});

		SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// One-time migration guarded by is_updated_stock_take_opt. A stored stock_take_accrue
		// value is inverted, and a missing one is written as false. The demo and non-demo branches
		// do the same thing.
		if(defaultPref.contains("is_updated_stock_take_opt") == false) {
			SharedPreferences.Editor editor = defaultPref.edit();
			if(myapp.isDemoUser()) {
				if(defaultPref.contains("stock_take_accrue") == false) {
					editor.putBoolean("stock_take_accrue", false);
				} else {
					boolean prevValue = defaultPref.getBoolean("stock_take_accrue", false);
					editor.putBoolean("stock_take_accrue", !prevValue);
				}
			} else {
				if(defaultPref.contains("stock_take_accrue") == false) {
					editor.putBoolean("stock_take_accrue", false);
				} else {
					boolean prevValue = defaultPref.getBoolean("stock_take_accrue", false);
					editor.putBoolean("stock_take_accrue", !prevValue);
				}
			}
			editor.putBoolean("is_updated_stock_take_opt", true);
			editor.commit();
		}
	}

	/**
	 * Starts with every entry enabled, then clears entries for lite mode, for missing permissions
	 * (newAuthz.GetValue with a key and slot number) or when the matching preference flag is true.
	 * The product, customer, balance and stock-move checks assign both true and false after the
	 * lite-mode block, so they decide the final value even when lite mode cleared the entry.
	 */
	private void AuthzApply(){
		for(int x=0; x < btnEnables.length; x++) {
			btnEnables[x] = true;
		}

		//조회기능 권한이면 입력 메뉴 제외
		if(myapp.isLiteVer()) {
			btnEnables[IDX_SALE_INPUT] = false;
			btnEnables[IDX_BUY_INPUT] = false;
			btnEnables[IDX_S_ORD_INPUT] = false;
			btnEnables[IDX_B_ORD_INPUT] = false;
			btnEnables[IDX_STOK_MOVE] = false;
			btnEnables[IDX_STOK_TAKE] = false;
		}

		//권한 및 즐겨찾기 처리
		if(myapp.newAuthz.GetValue("SaleSaveUC_SALE", 0) == false || mFavoriteItem.getBoolean("sale_manage", false)){
			btnEnables[IDX_SALE_INPUT] = false;
		}

		if(myapp.newAuthz.GetValue("SaleSaveUC_BUY", 0) == false || mFavoriteItem.getBoolean("buy_manage", false)){
			btnEnables[IDX_BUY_INPUT] = false;
		}

		// Sales list stays visible if either the sales-type report or the receive/pay report
		// permission is held, unless its preference flag is set.
		if(
				(myapp.newAuthz.GetValue("BuySaleTypeReportUC_SALE", 0) == false && myapp.newAuthz.GetValue("RecvPayReportUC_SALE", 0) == false)
						|| mFavoriteItem.getBoolean("sale_report", false)
				){
			btnEnables[IDX_SALE_LIST] = false;
		}

		if(myapp.newAuthz.GetValue("BuySaleTypeReportUC_BUY", 0) == false || mFavoriteItem.getBoolean("buy_report", false)){
			btnEnables[IDX_BUY_LIST] = false;
		}

		if(myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 1) == false || mFavoriteItem.getBoolean("obt_manage", false)){
			btnEnables[IDX_S_ORD_INPUT] = false;
		}

		if(myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1) == false || mFavoriteItem.getBoolean("ord_mange", false)){
			btnEnables[IDX_B_ORD_INPUT] = false;
		}

		if(myapp.newAuthz.GetValue("OrderDailyReportUC_SALE", 0) == false || mFavoriteItem.getBoolean("obt_report", false)){
			btnEnables[IDX_S_ORD_LIST] = false;
		}

		if(myapp.newAuthz.GetValue("OrderDailyReportUC_BUY", 0) == false || mFavoriteItem.getBoolean("ord_report", false)){
			btnEnables[IDX_B_ORD_LIST] = false;
		}

		if(myapp.newAuthz.GetValue("StockFinalReportUC", 0) == false || mFavoriteItem.getBoolean("stock_report", false)){
			btnEnables[IDX_STOK_LIST] = false;
		}

		// The stock-take entry is tied to slot 1 of the stock move permission and to the
		// stock_move preference flag.
		if(myapp.newAuthz.GetValue("StockMoveManageUC", 1) == false || mFavoriteItem.getBoolean("stock_move", false)){
			btnEnables[IDX_STOK_TAKE] = false;
		}
			
		if(myapp.newAuthz.GetValue("DealAnalysisGraphUC_BUY", 0) == false || mFavoriteItem.getBoolean("graph", false)){
			btnEnables[IDX_GRAPH] = false;
		}

		// The product checking entry depends on the app's checking-order setting, not on a
		// permission.
		if(myapp.IsUseCheckingOrder() == false) {
			btnEnables[IDX_CHECKING_ORDER] = false;
		}

		if(myapp.newAuthz.GetValue("DailySumReportUC", 0) == false || mFavoriteItem.getBoolean("dailysum", false)){
			btnEnables[IDX_DAILY_SUM] = false;
		}

		if(myapp.newAuthz.GetValue("EstimateSaveUC", 1) == false || mFavoriteItem.getBoolean("estimate", false)){
			btnEnables[IDX_ESTIMATE] = false;
		}

		if(myapp.newAuthz.GetValue("ProductManageUC", 1) == true || myapp.newAuthz.GetValue("ProductManageUC", 0) == true){
			btnEnables[IDX_PROD] = true;
		}else{
			btnEnables[IDX_PROD] = false;
		}

		if(myapp.newAuthz.GetValue("CustomersManageUC", 0) == true){
			btnEnables[IDX_CUST] = true;
		}else{
			btnEnables[IDX_CUST] = false;
		}

		if(myapp.newAuthz.GetValue("CustomerBalanceReportUC_SALE", 0) == true || myapp.newAuthz.GetValue("CustomerLedgerReportUC_SALE", 0) == true){
			btnEnables[IDX_S_BALN] = true;
		}else{
			btnEnables[IDX_S_BALN] = false;
		}

		if(myapp.newAuthz.GetValue("CustomerBalanceReportUC_BUY", 0) == true || myapp.newAuthz.GetValue("CustomerLedgerReportUC_BUY", 0) == true){
			btnEnables[IDX_B_BALN] = true;
		}else{
			btnEnables[IDX_B_BALN] = false;
		}


		// Stock move is shown when its preference flag is false and either the stock move or the
		// stock move plan permission (slot 1) is held. This overrides the lite-mode clearing
		// above.
		if(!mFavoriteItem.getBoolean("stock_move", false) && (myapp.newAuthz.GetValue("StockMoveManageUC", 1) == true || myapp.newAuthz.GetValue("StockMovePlanManageUC", 1) == true)){
			btnEnables[IDX_STOK_MOVE] = true;
		}else {
			btnEnables[IDX_STOK_MOVE] = false;
		}

		// The WMS entry follows the add-on flag alone.
		if(myapp.getAddonWMS() == false) {
			btnEnables[IDX_WMS] = false;
		}
		else {
			btnEnables[IDX_WMS] = true;
		}
	}


	/**
	 * Deletes test.apk from the external storage root; any failure is ignored.
	 */
	private void RemoveFile() {
		try{
			String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.apk";
			File file = new File(file_path);

			file.delete();
		} catch (Exception ex) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, "장치ID").setIcon(R.mipmap.ic_launcher);
		menu.add(0, 2, 0, "어플버전").setIcon(R.mipmap.ic_launcher);
		menu.add(0, 3, 0, "기기 기초정보 전송").setIcon(R.mipmap.ic_launcher);
		menu.add(0, 5, 0, "다른 회사ID 로그인").setIcon(R.mipmap.ic_launcher);
		menu.add(0, 6, 0, "다른 직원ID 로그인").setIcon(R.mipmap.ic_launcher);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				// Shows the device identifiers that the registration tasks send: ad ID, Wi-Fi MAC,
				// device UUID and the other IDs.
				ViewUtil.msgBox(
						this,
						"광고 ID: " + myapp.getAdid() + "\n\n" +
								"Wi-Fi Mac: " + myapp.getWifiMac() + "\n\n" +
								"장치 ID:" + "\n" +
								myapp.getDeviceUuID() +
								"\n\n" +
								"추가정보\n" +
								"디바이스 ID: " + myapp.getDeviceID() + "\n" +
								"심카드 번호: " + myapp.getSimSerial() +
								"\n안드로이드 ID: " + myapp.getAndroidId()
				);

				return true;

			case 2:
				ViewUtil.msgBox(this, "어플버전: " + myapp.getAppVer());
				return true;

			case 3: {
				new AlertDialog.Builder(this)
						.setTitle("알림")
						.setMessage("기기 기초정보를 전송하시겠습니까?\n\n정품인증을 위한 단순정보만 전송되며\n개인정보는 전송 및 저장되지 않습니다.")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int	which) {
										// Parameter 2 makes deviceInfoRegist send app code "088"
										// and, on completion, clear the first_start flags instead
										// of the card registration flags.
										new deviceInfoRegist().execute(2);
									}
								}
						)
						.setNegativeButton("취소",null)
						.show();
				return true;
			}

			case 4: {
				new AlertDialog.Builder(this)
						.setTitle("알림")
						.setMessage("카드 기초정보를 전송하시겠습니까?\n\n정품인증을 위한 단순정보만 전송되며\n개인정보는 전송 및 저장되지 않습니다.")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int	which) {
										// Parameter 3 sends app code "090" and clears the card
										// registration flags, as parameter 1 does, but without
										// chaining a second registration.
										new deviceInfoRegist().execute(3);
									}
								}
						)
						.setNegativeButton("취소",null)
						.show();
				return true;
			}

			case 5:
				new AlertDialog.Builder(this)
						.setTitle("알림")
						.setMessage("다른 회사ID로 로그인 하시겠습니까?\n현재 사용자 정보는 로그아웃됩니다.")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int	which) {
										// The login screens are started with relogin set, and this
										// activity finishes so the current session is left.
										startLoin1Act();// 회사코드 입력창
									}
								}
						)
						.setNegativeButton("취소",null)
						.show();
				return true;

			case 6:
				new AlertDialog.Builder(this)
						.setTitle("알림")
						.setMessage("다른 직원ID로 로그인 하시겠습니까?\n현재 사용자 정보는 로그아웃됩니다.")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int	which) {
										startLoin2Act();// 아이디 입력창
									}
								}
						)
						.setNegativeButton("취소",null)
						.show();
				return true;

			case 7:
				UpdateAPK();
				return true;
		}

		return false;
	}


	/**
	 * Fetches the version page with a Jsoup GET and returns its text. Any exception yields an
	 * empty string, which then shows as a blank server version.
	 */
	public class GetServerAPKVersion extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String rtnValue="";
			try {		  
				Connection.Response res = Jsoup.connect(RootUri + "/jego3s/version.html").method(Connection.Method.GET).execute();
				Document doc = res.parse();					
				rtnValue = doc.text();
			} catch (Exception e) {
			}
		  return rtnValue;
		}
	}
	
	/**
	 * get() waits for the version fetch before the dialog is built. The message pairs a fixed
	 * current-version text with the server text, and confirming clears the app's external files
	 * directory before starting the download.
	 */
	private void UpdateAPK(){
		
		String sVer = "";

		try{
			sVer = new GetServerAPKVersion().execute().get();		
		}catch (Exception e) {
			e.printStackTrace();
		}			

		String sTxt = "현재버전 : 23.07.12\n";
		sTxt += "서버버전 : " + sVer + "\n";
		
		sTxt += "직접 프로그램 다운 및 설치를 진행하시겠습니까?";
		
		new AlertDialog.Builder(this)				    
		.setTitle("긴급업데이트")
		.setMessage(sTxt)					
        .setPositiveButton("확인",
        		new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int	which) {
						setDirEmpty("");
						DownloadAPK();
					}
        		}
        )
        .setNegativeButton("취소",null)
        .show();
	}

	/**
	 * Empties the app's external files directory recursively. dirName is a path relative to that
	 * root, and "" means the root itself. Subdirectories are emptied and removed, but the root is
	 * kept because a directory is deleted only when dirName is non-empty. Example: setDirEmpty("")
	 * with a folder a holding b.txt calls setDirEmpty("/a"), which deletes b.txt and then a.
	 */
	public void setDirEmpty(String dirName){
		final String TAG_DIR = dirName;
		String dirPath = getExternalFilesDir(null)+ TAG_DIR ;
		File dir = new File(dirPath);
		File[] childFileList = dir.listFiles();
		if(dir.exists()){
			for(File childFile : childFileList){
				if(childFile.isDirectory()) {
					setDirEmpty(TAG_DIR + File.separator + childFile.getName());  //하위 디렉토리
				}
				else {
					childFile.delete();    //하위 파일
				}
			}
			if(!TextUtils.isEmpty(TAG_DIR)) {
				dir.delete();    //폴더삭제
			}
		}
	}

	private void DownloadAPK() {
		// The APK lands as jego3s.apk in the app's external files directory; downloadReceiver
		// later reads it from this same File object.
		FileDownload = new File(getExternalFilesDir(null),"jego3s.apk");
		MJDownManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		Uri uri = Uri.parse(RootUri + "/jego3s/newest.apk");
		DownloadManager.Request req = new DownloadManager.Request(uri)
				.setTitle("천년경영3S")
				.setDescription("긴급패치 다운로드 중 입니다")
				.setNotificationVisibility(	DownloadManager.Request.VISIBILITY_VISIBLE)
				.setDestinationUri(Uri.fromFile(FileDownload));

		// The returned ID is what downloadReceiver filters on, so it must be stored before the
		// completion broadcast can arrive.
		DownLoadID = MJDownManager.enqueue(req);

		IntentFilter intentFileter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The receiver listens for every download-complete broadcast; it acts only on the row
		// matching DownLoadID.
		registerReceiver(downloadReceiver, intentFileter);

		new Emergency(this).requestVersionUp();
	}

	/**
	 * Returns true only when the archive can be parsed, has signatures, carries this app's package
	 * name, and its signature set equals that of the installed package. Sets are compared, so
	 * order does not matter. Any exception gives false.
	 */
	private boolean hasSameSignature(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	private void startLoin2Act() {
		Intent intent = new Intent(this, Login2Act.class);
		intent.putExtra("relogin", true);
		startActivity(intent);
		finish();
	}

	private void startLoin1Act() {
		Intent intent = new Intent(this, Login1Act.class);
		intent.putExtra("relogin", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Scanner data may arrive in pieces, so text is buffered in recvbuf across messages until a
	 * chunk contains CR or LF. The whole code is then broadcast without line breaks and the buffer
	 * is cleared. Example: chunks "123" and "45\r\n" produce one broadcast of "12345". State
	 * changes are forwarded as they are, and message 5 shows the toast text from its bundle.
	 */
	private final Handler mBI300Handler = new Handler() {
		private String recvbuf = "";

		@Override
		public void handleMessage(android.os.Message msg) {
			Intent unionintent = new Intent();
			unionintent.setAction("kr.co.mijinsoft.jego1.scanner");
			switch ( msg.what ) {
				case MyApp.SCANNER_STATE_CHANGE:
					unionintent.putExtra("msgwhat", MyApp.SCANNER_STATE_CHANGE);
					unionintent.putExtra("msgarg1", msg.arg1);
					sendBroadcast(unionintent);
					break;

				case MyApp.SCANNER_BARCODE_READ:
					byte[] writeBuf = (byte[]) msg.obj;
					// arg1 holds the number of valid bytes, so only that prefix of the buffer is
					// decoded.
					String text = new String(writeBuf, 0, msg.arg1);
					recvbuf += text;
					if ( text.contains("\n") || text.contains("\r") ) {
						recvbuf = recvbuf.replace("\n", "").trim();
						recvbuf = recvbuf.replace("\r", "").trim();

						unionintent.putExtra("msgwhat", MyApp.SCANNER_BARCODE_READ);
						unionintent.putExtra("msgdata", recvbuf);
						sendBroadcast(unionintent);

						recvbuf = "";
					}
					break;

				case 5:
					MJToast.Show(getApplicationContext(), msg.getData().getString("toast") );
					break;
			}
		}
	};

	/**
	 * Each PM3 read is treated as a complete barcode and is not buffered. The PM3 state code is
	 * resent as SCANNER_STATE_CHANGE, so receivers handle one set of codes for both scanner types.
	 * Empty reads are dropped.
	 */
	private final Handler mPM3BarcodeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Intent unionintent = new Intent();
			unionintent.setAction("kr.co.mijinsoft.jego1.scanner");
			switch ( msg.what ) {
				case MyApp.PM3_STATE_CHANGE:
					unionintent.putExtra("msgwhat", MyApp.SCANNER_STATE_CHANGE);
					unionintent.putExtra("msgarg1", msg.arg1);
					sendBroadcast(unionintent);
					break;

				case MyApp.PM3_BARCODE_READ:
					byte[] readBuf = (byte[]) msg.obj;
					String text = new String(readBuf, 0, msg.arg1);
					if ( !TextUtils.isEmpty(text) ) {
						unionintent.putExtra("msgwhat", MyApp.SCANNER_BARCODE_READ);
						unionintent.putExtra("msgdata", text);
						sendBroadcast(unionintent);
					}
					break;
			}
		}
	};

	/**
	 * Looks up the row for DownLoadID and acts only when its status is successful. It closes the
	 * progress dialog, refuses to install when the signature check fails, and otherwise opens the
	 * package installer.
	 */
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(DownLoadID);
			Cursor c = MJDownManager.query(query);

			if(c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);
				if(status == DownloadManager.STATUS_SUCCESSFUL) {
					if(mProgressDialog != null) {
						mProgressDialog.hide();
						mProgressDialog.dismiss();
					}

					// On a mismatch the file is left in place and no installer is opened; the user
					// sees only the toast.
					if(!hasSameSignature(FileDownload)) {
						MJToast.Show(getApplicationContext(), "다운로드한 설치 파일의 서명이 현재 프로그램과 일치하지 않습니다.");
						return;
					}

					Intent i = new Intent(Intent.ACTION_VIEW);

					// API 22 and below accept a plain file URI for the installer.
					if (Build.VERSION.SDK_INT <= 22) {
						i.setDataAndType(Uri.fromFile(FileDownload), "application/vnd.android.package-archive");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						startActivity(i);
					} else {
						// XPDA devices also receive the file URI on newer APIs. Other devices get
						// a content URI from the FileProvider authority package name +
						// ".provider", shown through a chooser.
						if (Build.DEVICE.toLowerCase().contains("xpda")) {
							Intent xpda_new_int_install = new Intent(Intent.ACTION_VIEW);
							xpda_new_int_install.setDataAndType(Uri.fromFile(FileDownload),"application/vnd.android.package-archive");
							xpda_new_int_install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							xpda_new_int_install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							startActivity(xpda_new_int_install);
						}else {
							// 매니페스트에 선언된 provider의 content URI로 설치 화면을 연다
							i.setDataAndType(FileProvider.getUriForFile(MainAct.this, getApplicationContext().getPackageName() + ".provider", FileDownload), "application/vnd.android.package-archive");
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							startActivity(Intent.createChooser(i,"천년경영3s 설치"));
						}
					}
				}
			}
		}
	};



	/**
	 * Maps the tapped grid position to its item's btnIndex and builds the target intent. Input
	 * screens also receive NewStart from the start_first_Edit_Clear preference.
	 */
	private AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String url = "";
			Intent intent = null;

			boolean bChkControl = mSharePref.getBoolean("start_first_Edit_Clear", false);
			switch(mArrList.get(position).btnIndex) {
				case IDX_WMS:
					intent = new Intent(getApplicationContext(), WMSListActivity.class);
					break;
				case IDX_WMS_PROD:
					intent = new Intent(getApplicationContext(), WMSFindProdActivity.class);
					break;
				case IDX_WMS_RACK:
					intent = new Intent(getApplicationContext(), WMSFindRackActivity.class);
					break;
				case IDX_BUY_INPUT:
					intent = new Intent(getApplicationContext(), SaleEditAct.class);
					intent.putExtra("bizmode", 0);
					intent.putExtra("NewStart", bChkControl);
					break;
				case IDX_B_BALN:
					intent = new Intent(getApplicationContext(), CustBalnSubMenuAct.class);
					intent.putExtra("bizmode", 0);
					break;
				case IDX_BUY_LIST:
					intent = new Intent(getApplicationContext(), SaleListSubMenuAct.class);
					intent.putExtra("bizmode", 0);
					break;
				case IDX_SALE_INPUT:
					intent = new Intent(getApplicationContext(), SaleEditAct.class);
					intent.putExtra("bizmode", 1);
					intent.putExtra("NewStart", bChkControl);
					break;
				case IDX_S_ORD_INPUT:
					intent = new Intent(getApplicationContext(), OrdEditAct.class);
					intent.putExtra("bizmode", 1);
					break;
				case IDX_SALE_LIST:
					intent = new Intent(getApplicationContext(), SaleListSubMenuAct.class);
					intent.putExtra("bizmode", 1);
					break;
				case IDX_S_BALN:
					intent = new Intent(getApplicationContext(), CustBalnSubMenuAct.class);
					intent.putExtra("bizmode", 1);
					break;
				case IDX_S_ORD_LIST:
					intent = new Intent(getApplicationContext(), OrdListSubMenuAct.class);
					intent.putExtra("bizmode", 1);
					break;
				case IDX_B_ORD_INPUT:
					intent = new Intent(getApplicationContext(), OrdEditAct.class);
					intent.putExtra("bizmode", 0);
					break;
				case IDX_B_ORD_LIST:
					intent = new Intent(getApplicationContext(), OrdListSubMenuAct.class);
					intent.putExtra("bizmode", 0);
					break;
				case IDX_STOK_LIST:
					intent = new Intent(getApplicationContext(), StockListSubMenuAct.class);
					break;
				case IDX_STOK_TAKE:
					intent = new Intent(getApplicationContext(), StockTakeEditAct.class);
					break;
				case IDX_STOK_MOVE:
					intent = new Intent(getApplicationContext(), StockMoveSubMenuAct.class);
					break;
				case IDX_PROD:
					intent = new Intent(getApplicationContext(), ProdListAct.class);
					break;
				case IDX_CUST:
					intent = new Intent(getApplicationContext(), CustListAct.class);
					break;
				case IDX_ESTIMATE:
					intent = new Intent(getApplicationContext(), EstimateSubMenuAct.class);
					break;
				case IDX_DAILY_SUM:
					intent = new Intent(getApplicationContext(), DailySumAct.class);
					break;
				case IDX_GRAPH:
					intent = new Intent(getApplicationContext(), GraphMenuAct.class);
					break;
				case IDX_HOMEPAGE:
					url = "http://www.vendor.example/html/m/index.php";
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					break;
				// Favorites and settings both record the same activity name before opening.
				case IDX_FAVORITE:
					intent = new Intent(getApplicationContext(), FavoriteManuAct.class);
					intent.putExtra("bizmode", 1);
					SetActName("Setting");
					break;
				case IDX_OPTION:
					intent = new Intent(getApplicationContext(), Setting.class);
					intent.putExtra("card_device_auth_result", mCardDeviceAuthResult);
					SetActName("Setting");
					break;
				case IDX_CARD:
					// The preference defaults to "van". Both payment methods open the same card
					// screen and differ only in the toast shown.
					String payMethod = mSharePref.getString("payment_method", "van");
					// 카드 결제 유저 유효성 검사
					if(!isValidityCardUser(payMethod)) {
						return;
					}
					if(payMethod.equals("van")) {
						// VAN 결제
						MJToast.Show(getApplicationContext(), "VAN 결제를 사용합니다.");
						intent = new Intent(getApplicationContext(), CardMainAct.class);
					} else {
						// PG 결제
						MJToast.Show(getApplicationContext(), "PG 결제를 사용합니다.");
						intent = new Intent(getApplicationContext(), CardMainAct.class);
					}
					break;

				case IDX_SGLIST:
					intent = new Intent(getApplicationContext(), SgListSubMenuAct.class);
					break;
				case IDX_SGFAGENCY:
					intent = new Intent(getApplicationContext(), SgBoardAct.class);
					break;
				case IDX_SCHEDULE:
					intent = new Intent(getApplicationContext(), ScheduleAct.class);
					break;
				case IDX_WEBLINK:
					intent = new Intent(getApplicationContext(), DeliveryCheckAct.class);
					break;
				case IDX_CHECKING_ORDER:
					intent = new Intent(getApplicationContext(), ProdCheckingSubMenuAct.class);
					break;
				case IDX_MES_DEEP: {
					intent = new Intent(getApplicationContext(), MESSubMenuAct.class);
					intent.putExtra("routseq", 1);
					break;
				}
				case IDX_MES_CUT: {
					intent = new Intent(getApplicationContext(), MESSubMenuAct.class);
					intent.putExtra("routseq", 2);
					break;
				}
				case IDX_MES_TEST: {
					intent = new Intent(getApplicationContext(), MESSubMenuAct.class);
					intent.putExtra("routseq", 3);
					break;
				}
				case IDX_MES_MAKEPACK: {
					intent = new Intent(getApplicationContext(), MESMenu4Act.class);
					break;
				}
				case IDX_MES_RESULT: {
					intent = new Intent(getApplicationContext(), MESProdResultReportActivity.class);
					break;
				}
				// Unknown indices show a placeholder toast and return, so a null intent is never
				// started.
				default:
					MJToast.Show(getApplicationContext(), "개발예정...");
					return;
			}

			// Only settings is started for a result, with request code IDX_OPTION (22);
			// onActivityResult handles its result codes 85 and 88.
			if (mArrList.get(position).btnIndex != IDX_OPTION) startActivity(intent);
			else startActivityForResult(intent, IDX_OPTION);
		}
	};


	/**
	 * Only scaner_kind changes matter. Both possible Bluetooth scanner services are stopped before
	 * setBarcodeScanner builds the new one, so the old connection does not stay open.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if(TextUtils.isEmpty(key) == false) {
				if(key.equals("scaner_kind")) {
					if(myapp.scannerBI300 != null) {
						myapp.scannerBI300.stop();
					}
					if(myapp.scannerPM3 != null) {
						myapp.scannerPM3.stop();
					}
					setBarcodeScanner();
				}
			}
		}
	};

	/**
	 * Reads scaner_kind and stores it in myapp. "none" or an empty value turns scanning off.
	 * BI-300 kinds create a Bluetooth scanner service, and PM3 connects to the device address
	 * stored in pm3_device_address. Other non-empty kinds skip both blocks. The scanner is marked
	 * in use only when every step succeeds; each early return leaves the previous flag.
	 */
	private void setBarcodeScanner() {

		String scanerKind = mSharePref.getString("scaner_kind", "none");
		myapp.setScanerKind(scanerKind);

		if(TextUtils.isEmpty(scanerKind) || scanerKind.equals("none")) {
			myapp.setUseScanner(false);
		}
		else {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if(bluetoothAdapter == null) {
				MJToast.Show(getApplicationContext(), "블루투스를 지원하지 않습니다.\n확인 후 사용해 주십시오.");
				return;
			}

			mScannerKind = mSharePref.getString("scaner_kind", "none");

			// Bluetooth must be on unless the kind names the built-in XPDA scanner, which does not
			// use Bluetooth.
			if (bluetoothAdapter.isEnabled() || mScannerKind.toLowerCase().contains("xpda")) {
				if(myapp.getScannerKind().startsWith("BI-300_")) {
					myapp.scannerBI300 = new BluetoothScanerService(mBI300Handler);
					if(myapp.scannerBI300.mBluetoothAdapter == null) {
						MJToast.Show(getApplicationContext(), "BI-300(바코드 스캐너) 연결을 할 수 없습니다.");
						return;
					}
				}

				if(myapp.getScannerKind().equals("PM3")) {
					myapp.scannerPM3 = new BluetoothChatService(getApplicationContext(), mPM3BarcodeHandler);
					// The command helper is bound to the same service and handler before
					// connecting, so replies go to mPM3BarcodeHandler.
					SendCommand.SendCommandInit(myapp.scannerPM3, mPM3BarcodeHandler);
					String strValue = mSharePref.getString("pm3_device_address", "");
					if(TextUtils.isEmpty(strValue)) {
						MJToast.Show(getApplicationContext(), "PM3(바코드 스캐너)의 장치 주소를 불러올 수 없습니다.");
						return;
					}

					BluetoothDevice device = bluetoothAdapter.getRemoteDevice(strValue);
					if( device == null ) {
						MJToast.Show(getApplicationContext(), "블루투스 연결 상태를 확인해주십시오.");
						return;
					} else {
						myapp.scannerPM3.connect(device);
					}
				}

				myapp.setUseScanner(true);
			}
			else {
				MJToast.Show(getApplicationContext(), "바코드 스캐너를 사용하실려면 블루투스 사용 체크를 해주십시오.");
				return;
			}
		}
	}

	/**
	 * resultCode 0 is RESULT_CANCELED. A cancelled XPDA payment with payment state 1 deletes the
	 * stored keys. A settings screen returning 85 or 88 opens registration for the matching app
	 * code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if(resultCode == 0) {
			// 취소
			if(requestCode == CARD_DEVICE_KIND_XPDA) {
				if(MyApp.xpdaCardPaymentState == 1) {		//캔슬 발생
					myapp.DeleteuKeyForXPDA();
				}
			}


		} else {

			if(requestCode == IDX_OPTION) {
				if(resultCode == 85) {
					this.startRegistAct(85);
				} else if(resultCode == 88) {
					this.startRegistAct(88);
				}
			}
		}
	}

	/**
	 * Maps 85 to app code "090" and 88 to "088"; any other value starts registration without a
	 * code. This activity finishes afterwards.
	 */
	private void startRegistAct(int nIdx) {
		Intent intent = new Intent(this, AppRegistAct.class);
		if(nIdx == 85) {
			intent.putExtra("app_code", "090");
		} else if(nIdx == 88) {
			intent.putExtra("app_code", "088");
		}
		startActivity(intent);
		finish();
	}

	// 카드 결제 관련
	// 카드 단말기 초기화하는 부분
	private void initCardDeviceStatus() {
		if(mSharePref.getBoolean("is_card_device_info_regist", true)) {
			new deviceInfoRegist().execute(1);
		} else {
			if(mSharePref.getBoolean("is_card_device_info_regist_mac", true)) {
				new deviceInfoRegist().execute(1);
			}
			new ValidityCheckCardDeviceGennuineCertification().execute();
		}
	}

	// 로컬 승인내역을 서버의 approval_details로 옮김
	private class AppovalListMove extends AsyncTask<Void, Void, Integer> {
		private Cursor cursor;
		private Integer iCnt;
		private DBManager mDbManager;

		@Override
		protected void onPreExecute() {
			iCnt = 0;
			mQuery = "SELECT * FROM approval_list";
			mDbManager = new DBManager(MainAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
			mDbManager.open();
			cursor = mDbManager.selectQuery(mQuery);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if(cursor.getCount() > 0 && myapp.getDbVersion() > 19) {
				while(cursor.moveToNext()) {
					String sql = "insert into approval_details ( old_code, trade_number, licensee_name, licensee_number, licensee_owner, licensee_address, licensee_phone, trade_type, ";
					sql += " card_name, card_number, installment, auth_number, auth_date, card_comp, cancel_flag,  franchise_number, tax_mode, auth_sum, ";
					sql += " remarks, data_created, data_creator, data_updated, data_updater ) ";
					sql += "VALUES (";
					// code, tax_mode and auth_sum are inserted without quotes as numbers. The text
					// columns are trimmed, escaped and quoted. remarks is empty, and both the
					// created and updated fields use NOW() and the current employee code.
					sql += cursor.getString(cursor.getColumnIndex("code")) + ",";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("trade_number")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("licensee_name")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("licensee_number")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("licensee_owner")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("licensee_address")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("licensee_phone")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("trade_type")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("card_name")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("card_number")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("installment")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("auth_number")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("auth_date")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("card_comp")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("cancel_flag")).trim()) + "',";
					sql += "'" + escapeSql(cursor.getString(cursor.getColumnIndex("franchise_number")).trim()) + "',";
					sql += cursor.getString(cursor.getColumnIndex("tax_mode")).trim() + ",";
					sql += cursor.getString(cursor.getColumnIndex("auth_sum")).trim() + ",";
					sql += "'', NOW(), " + myapp.getEmpCode() + " , NOW(), " + myapp.getEmpCode() + " ) ";

					if(WebUtil.getSqlExec(sql).startsWith("[ok]")) {
						mDbManager.deleteQuery("approval_list", "code = '" + cursor.getString(cursor.getColumnIndex("code")) + "'");
						iCnt = iCnt + 1;
					}
				}
			}
			return iCnt;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(mDbManager != null) {
				mDbManager.close();
			}
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		// SQL 문자열 값 안의 역슬래시와 따옴표를 이스케이프
		private String escapeSql(String value) {
			// Backslashes are doubled first, then single quotes, so the doubled quotes are not
			// touched again. Example: a'b\c becomes a''b\\c.
			return value.replace("\\", "\\\\").replace("'", "''");
		}
	}

	// 카드 단말기 등록 서버에 보내는 부분
	private class deviceInfoRegist extends AsyncTask<Integer, Void, String> {
		private int m_Param = 0;
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... params) {
			m_Param = params[0];
			ArrayList<NameValuePair> list = new ArrayList<>();

			String accode = "090";

			if(m_Param == 2)
				accode = "088";

			// The identifier string is built before the ad ID refresh below, so it holds whatever
			// getAdid returned at this point.
			String etc = "["+myapp.getDeviceID()+"]["+myapp.getSimSerial()+"]["+myapp.getAndroidId()+"]["+myapp.getAdid()+"]";
			if(myapp.mAdId == null || myapp.mAdId.equals(""))
				myapp.getAdvertisingIdInfo();

			// 우선순위: 광고ID, 와이파이 MAC, 장치ID
			if(TextUtils.isEmpty(myapp.mAdId)) {
				if(TextUtils.isEmpty(myapp.getWifiMac())) {
					list.add(new BasicNameValuePair("parm_user_mac", myapp.getDeviceUuID()));
				}else {
					list.add(new BasicNameValuePair("parm_user_mac", myapp.getWifiMac()));
				}
			}else{
				list.add(new BasicNameValuePair("parm_user_mac", myapp.mAdId));
			}

			list.add(new BasicNameValuePair("parm_app_code", accode));
			list.add(new BasicNameValuePair("parm_app_ver", myapp.getAppVer()));

			list.add(new BasicNameValuePair("parm_bigo", etc));

			return WebUtil.getResposeToString("http://www.vendor.example/html/ProgramState/install.php", list);
		}

		@Override
		protected void onPostExecute(String response) {
			SharedPreferences.Editor editor = mSharePref.edit();

			if(m_Param == 1 || m_Param == 3) {
				// 카드단말기 등록
				editor.putBoolean("is_card_device_info_regist", false);
				editor.putBoolean("is_card_device_info_regist_mac", false);

			} else {
				editor.putBoolean("first_start", false);
				editor.putBoolean("first_wifi_mac", false);
			}

			editor.commit();
			//백업
			MyApp.requestBackup(MainAct.this.getApplicationContext());

			new ValidityCheckCardDeviceGennuineCertification().execute();

			MakeIconList();

			if(m_Param == 1){
				//executeOnExecutor 를 사용하면 멀티쓰레드로 구성할 수 있음
				new deviceInfoRegist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
			}
		}
	}

	/**
	 * Sends the device UUID, Wi-Fi MAC and a stored or advertising ID, together with the fixed app
	 * codes and the version code, to the activation check. It stores the "ret=" value from the
	 * reply in mCardDeviceAuthResult and rebuilds the menu. A non-cancelable dialog blocks the
	 * screen meanwhile.
	 */
	private class ValidityCheckCardDeviceGennuineCertification
			extends AsyncTask<Void, Void, String> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(MainAct.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setTitle("조회중");
			mProgressDialog.setMessage("카드결제 사용여부 조회중입니다.\n잠시만 기다려 주십시오.");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			ArrayList<NameValuePair>	arrlist = new ArrayList<NameValuePair>();
			String mMac;

			mMac = myapp.getDeviceUuID();

			arrlist.add(new BasicNameValuePair("parm_user_mac", mMac));

			// The Wi-Fi MAC is read from the wlan0 interface only when none is stored yet.
			if(TextUtils.isEmpty(myapp.getWifiMac())) {
				myapp.setWifiMac(myapp.getMACAddress("wlan0"));
			}

			String mMac2 = myapp.getWifiMac();
			arrlist.add(new BasicNameValuePair("parm_user_mac2", mMac2));

			String savemac = mSharePref.getString("savemac", "");

			if(TextUtils.isEmpty(savemac)) {
				savemac = myapp.getAdid();
				arrlist.add(new BasicNameValuePair("parm_user_mac3", savemac));
			}
			else {
				arrlist.add(new BasicNameValuePair("parm_user_mac3", savemac));
			}

			// 카드단말기의 자식앱코드를 넘겨줘야 합니다.
			// 자식 카드단말기 코드 = 088
			arrlist.add(new BasicNameValuePair("parm_app_code", "088"));

			// 부모 앱코드를 넘겨줘야 합니다.
			// 부모 앱코드 : 090 -> 3s
			arrlist.add(new BasicNameValuePair("parm_parent_app_code", "090"));

			// 프로그램 버전을 등록해야 합니다.
			String appVersion = myapp.getAppVerCode();
			arrlist.add(new BasicNameValuePair("parm_app_ver", appVersion));



			return WebUtil.getResposeToString(WebUtil.getCommonUrlRoot() + "activation/check_act.php", arrlist);
		}

		@Override
		protected void onPostExecute(String response) {
			mProgressDialog.dismiss();

			// A null response is treated as "2", so card use stays enabled when no reply arrives.
			if(response == null) {
				mCardDeviceAuthResult = "2";
			} else {
				mCardDeviceAuthResult = WebUtil.parseData(response, "ret=");
			}

			// Any result other than "2" turns off the card-device preference and triggers a
			// backup.
			if(!mCardDeviceAuthResult.equals("2")) {
				SharedPreferences.Editor editor = mSharePref.edit();
				editor.putBoolean("is_use_card_device", false);
				editor.commit();
				//백업
				MyApp.requestBackup(MainAct.this.getApplicationContext());
			} else {
				// The business info refresh is offered only when a card device ID and business
				// number are stored and the set2 flag is still false. TaskOfficeInfoReset sets
				// that flag on success, so the prompt does not return afterwards.
				if( !TextUtils.isEmpty(mSharePref.getString("card_device_id", "")) &&
						!TextUtils.isEmpty(mSharePref.getString("business_registration_number", "")) &&
						!mSharePref.getBoolean("business_registration_set2", false) ) {
					new AlertDialog.Builder(MainAct.this).setTitle("알림")
							.setCancelable(false)
							.setMessage("카드 사업자 정보를\n카드밴사 최신 정보로 업데이트합니다.")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new TaskOfficeInfoReset().execute();
								}
							})
							.show();
				}
			}

			MakeIconList();
		}
	}

	/**
	 * Asks the card network for the franchise data of the stored device ID and business number,
	 * and stores name, representative, address and office phone in preferences on success. mErrNum
	 * distinguishes a failed request (1, using the library's error text) from a mismatch (0).
	 */
	private class TaskOfficeInfoReset extends
			AsyncTask<Void, Void, Boolean> {

		private SharedPreferences mPreferences;
		private ProgressDialog mProgressDialog;
		private String mCardDeviceID;
		private String mBusinessRegistrationNumber;
		private String mBusinessRegistrationName;
		private String mBusinessRegistrationCeo;
		private String mBusinessRegistrationAddr;
		private KSNetMain ksNetMain;
		private int mErrNum;

		@Override
		protected void onPreExecute() {
			ksNetMain = new KSNetMain();

			mProgressDialog = new ProgressDialog(MainAct.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setTitle("조회중");
			mProgressDialog.setMessage("카드밴사에 등록된 사업자 정보를 불러오는 중입니다.\n잠시만 기다려 주십시오.");
			mProgressDialog.show();

			mPreferences = PreferenceManager.getDefaultSharedPreferences(MainAct.this);
			mCardDeviceID = mPreferences.getString("card_device_id", "");
			mBusinessRegistrationNumber = mPreferences.getString("business_registration_number", "");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Hashtable<String, String> hash = new Hashtable<>();
			// A null table means the request itself failed. Otherwise the keys are copied to an
			// array and parsed.
			hash = ksNetMain.requestAuthentication("210.181.28.137", 9531, mCardDeviceID, mBusinessRegistrationNumber);

			if(hash == null) {
				mErrNum = 1;
				return false;
			}
			else {
				String[] keys = hash.keySet().toArray(new String[hash.size()]);
				return parsingResultString(keys, hash);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();

			if(!result) {
				if(mErrNum == 1) {
					MJToast.Show(getApplicationContext(), ksNetMain.getErrorMessage());
				} else {
					MJToast.Show(getApplicationContext(),
							"단말기 번호와 사업자 번호가 일치하지 않습니다.\n다시 입력해주십시오.");
				}
			}
			else {
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("business_registration_Name", mBusinessRegistrationName);
				editor.putString("business_registration_Ceo", mBusinessRegistrationCeo);
				editor.putString("business_registration_Address", mBusinessRegistrationAddr);
				editor.putString("business_registration_Tel", myapp.getOfcTel());
				editor.putBoolean("business_registration_set2", true);
				editor.commit();
			}
		}

		/**
		 * Keys are handled one by one, so the table's iteration order does not matter. Only Status
		 * "O" gives true. The address, franchise ID and representative fields are saved whether or
		 * not Status matches.
		 */
		private boolean parsingResultString(String[] keys, Hashtable<String, String> hash) {
			boolean flag = false;

			for(int x=0; x<keys.length; x++) {
				if(keys[x].equals("Status")) {
					if(hash.get(keys[x]).trim().equals("O")) {
						flag = true; // 적합
					}
				} else if(keys[x].equals("FranchiseAddress")) {
					mBusinessRegistrationAddr = hash.get(keys[x]).trim();
				} else if(keys[x].equals("FranchiseID")) {
					mBusinessRegistrationName = hash.get(keys[x]).trim();
				} else if(keys[x].equals("Representative")) {
					mBusinessRegistrationCeo = hash.get(keys[x]).trim();
				}
			}

			return flag;
		}
	}


	/**
	 * Requires a card check result of "2". The "van" method also needs the is_use_card_device
	 * preference and shows a hint dialog otherwise. "pg_payat" passes directly, and any other
	 * method returns false without a dialog. Without "2", a dialog offers registration through
	 * startRegistAct(88) and false is returned.
	 */
	private boolean isValidityCardUser(String strValue) {
		boolean flag = false;

		if(mCardDeviceAuthResult.equals("2")) {
			if(strValue.equals("van")) {
				if(mSharePref.getBoolean("is_use_card_device", false)) {
					flag = true;
				} else {
					new AlertDialog.Builder(MainAct.this).setTitle("알림")
							.setMessage("환경설정의 카드단말기 설정에서\n단말기사용 체크를 해주세요.")
							.setPositiveButton("확인", null)
							.show();
				}
			} else if(strValue.equals("pg_payat")) {
				flag = true;
			}
		}
		else {
			new AlertDialog.Builder(MainAct.this).setTitle("알림")
					.setMessage("카드 단말기를 사용하시겠습니까?\n사용을 위해서 정품등록이 필요합니다.\n도입문의:(02)000-0000\n계속하시면 '확인'을 눌러주십시오.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startRegistAct(88);
						}
					})
					.setNegativeButton("취소", null)
					.show();

			return false;
		}

		return flag;
	}

	//성경와글와글 관련 ----------------------------------------------
	private class SgBoardTask extends AsyncTask<String, Void, String> {
		int iNewBoardCnt;
		boolean bIsTasking = false;

		@Override
		protected void onPreExecute() {
			if(bIsTasking == true) return;		//중복실행시 건너뜀
			iLastBoardCnt = myapp.getSgBoardCnt();
			if(bIsTasking == false)
				bIsTasking = true;
		}

		@Override
		protected String doInBackground(String... param) {
			ArrayList<NameValuePair>	list = new ArrayList<NameValuePair>();
			String url = WebUtil.returnRealAddress("http://shop2.vendor.example/sk/board_cnt.php");

			return WebUtil.getResposeToString(url, list);
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				if(response != null && !TextUtils.isEmpty(response)) {
					// A non-numeric reply throws NumberFormatException, which is logged; the
					// stored count then stays unchanged and iNewBoardCnt stays 0.
					iNewBoardCnt = Integer.parseInt(response);
					if(myapp.getbSgfAgencyViewYn()  == true && iLastBoardCnt < iNewBoardCnt) {
						myapp.setbSgfAgencyRefreshYn("true");
					}
					myapp.setSgBoardCnt(iNewBoardCnt);
				}
			}
			catch (NumberFormatException e) {
				Log.e("MainAct", "SgBoardTask : " + e.getMessage());
			}
			finally {
				if(iLastBoardCnt < iNewBoardCnt) {
					// onPostExecute already runs on the UI thread, so this Runnable runs right
					// away.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GetSgBoardMessage();
						}
					});
				}

				bIsTasking = false;
			}

		}
	}

	/**
	 * Counts tables named xpdacardlog in the current database schema through the SQL helper, so
	 * the result is 0 or 1 when the query succeeds.
	 */
	public class GetCount extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			String url;

			url = "SELECT COUNT(*) FROM information_schema.TABLES WHERE table_schema = '" + myapp.getDbName() + "' AND";
			url += " TABLE_NAME='xpdacardlog'";

			int cnt = WebUtil.getSqlResultInt(url);
			return cnt;
		}
	}

	/**
	 * Last task in the WMS load chain. Each row becomes a RackCase, and its label is
	 * "[code][name]". If any field is missing, the exception stops the loop before the setters
	 * run, so myapp keeps its earlier lists.
	 */
	public class GetRackCase extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(Void... unused) {
			JSONArray row = null;
			String sql;

			sql = "SELECT * FROM wms_rack_case";
			row = WebUtil.getJSArraySQL(sql);
			return row;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if(result != null) {
				try {
					ArrayList<RackCase> list = new ArrayList<>();
					RackCase rc;
					JSONObject jo;

					String[] itemNames = new String[result.length()];

					for(int i=0; i<result.length(); i++) {
						jo = result.getJSONObject(i);
						rc = new RackCase();
						rc.code = jo.getInt("code");
						rc.rcode = jo.getInt("rcode");
						rc.name = jo.getString("name");
						rc.rc_bcode = jo.getString("rc_bcode");
						rc.hidden = jo.getInt("hidden");
						rc.remarks = jo.getString("remarks");
						list.add(rc);

						itemNames[i] = "[" + rc.code + "][" + rc.name + "]";
					}

					myapp.setRackCase(list);
					myapp.setRackCaseName(itemNames);
				} catch (Exception ex) {

				}
			}
		}
	} // end of GetRackCase

	/**
	 * Loads visible storehouses with their office codes. The list is cleared and handed to myapp
	 * even when the result is null, so a failed query leaves an empty list. GetRackCase starts
	 * regardless of the outcome.
	 */
	public class GetStoreHouseAll extends AsyncTask<Void, Void, JSONArray> {
		ArrayList<StoreHouse> list;
		ProgressDialog LoadProgress;

		GetStoreHouseAll() {
			list = new ArrayList<>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(LoadProgress == null) {
				LoadProgress = new ProgressDialog(MainAct.this);
				LoadProgress.setCancelable(false);
				LoadProgress.setTitle("조회중");
				LoadProgress.setMessage("전체 창고 가져오는 중...");
				LoadProgress.show();
			}
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray row = null;

			String sql = "select s.code as scode, s.name, os.ocode from storehouses s inner join office_x_storehouse os on (os.scode=s.code) where s.hidden=0 order by s.code";
			row = WebUtil.getJSArraySQL(sql);

			return row;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			list.clear();
			if(result != null) {
				StoreHouse sh;
				try {

					for(int i=0; i<result.length(); i++) {
						sh = new StoreHouse();
						sh.ocode = result.getJSONObject(i).getInt("ocode");
						sh.scode = result.getJSONObject(i).getInt("scode");
						sh.name = result.getJSONObject(i).getString("name");
						list.add(sh);
					}
				} catch (Exception e) {

				}
			}

			myapp.setStoreHouseAll(list);
			if(LoadProgress != null)	LoadProgress.dismiss();

			new GetRackCase().execute();		//창고 끝나면 렉케이스
 		} // end of onPostExcute
	} // end of GetStoreHouseAll

	/**
	 * The SQL already formats each name as "[code] name". A null result leaves myapp's pallet list
	 * unchanged. GetStoreHouseAll starts regardless of the outcome.
	 */
	public class GetPallet extends AsyncTask<Void, Void, JSONArray> {
		ProgressDialog LoadProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(LoadProgress == null) {
				LoadProgress = new ProgressDialog(MainAct.this);
				LoadProgress.setCancelable(false);
				LoadProgress.setTitle("조회중");
				LoadProgress.setMessage("팔렛트정보 가져오는 중...");
				LoadProgress.show();
			}
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray row = null;

			String sql = "SELECT code, CONCAT('[', code, '] ', name) AS name FROM pallet ORDER BY code";
			row = WebUtil.getJSArraySQL(sql);

			return row;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if(result != null) {
				try {

					ArrayList<Pallet> list = new ArrayList<>();
					Pallet pt;

					for(int i=0; i<result.length(); i++) {
						pt = new Pallet();
						pt.code = result.getJSONObject(i).getInt("code");
						pt.name = result.getJSONObject(i).getString("name");
						list.add(pt);
					}

					myapp.setPallet(list);

				} catch (Exception e) {

				}
			}

			if(LoadProgress != null)	LoadProgress.dismiss();
			new GetStoreHouseAll().execute();	//팔레트 다음 창고
		}
	}

	/**
	 * First task of the WMS load chain started in onCreate. Each rack is stored with its category
	 * and storehouse names, and labels are "[rcode][name]". Rack lists are set only after every
	 * row parses, and GetPallet starts regardless of the result.
	 */
	public class GetRackData extends AsyncTask<Void, Void, JSONArray> {
		ProgressDialog LoadProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(LoadProgress == null) {
				LoadProgress = new ProgressDialog(MainAct.this);
				LoadProgress.setCancelable(false);
				LoadProgress.setTitle("조회중");
				LoadProgress.setMessage("렉정보 가져오는 중...");
				LoadProgress.show();
			}
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray row = null;
			String sql = "";

			sql = "SELECT a.scode, a.code AS rcode, a.name, a.r_bcode1, a.r_bcode2, a.r_bcode3, a.rack_cate1_code, a.rack_cate2_code, a.rack_cate3_code, a.hidden, a.remarks, a.data_created, a.data_creator, a.data_updated, a.data_updater, c1.name AS rack_cate1_name, c2.name AS rack_cate2_name, c3.name AS rack_cate3_name, s.name AS sname FROM wms_rack AS a";
			sql += " INNER JOIN wms_rack_category1 AS c1 ON a.rack_cate1_code = c1.code";
			sql += " INNER JOIN wms_rack_category2 AS c2 ON a.rack_cate2_code = c2.code";
			sql += " INNER JOIN wms_rack_category3 AS c3 ON a.rack_cate3_code = c3.code";
			sql += " INNER JOIN storehouses AS s ON a.scode = s.code";
			// UNION ALL puts racks with code 0 first and all others after, so a code-0 rack, when
			// present, takes index 0 of the name and rack lists.
			sql += " WHERE a.code = 0 ";
			sql += " UNION ALL";
			sql += " SELECT a.scode, a.code AS rcode, a.name, a.r_bcode1, a.r_bcode2, a.r_bcode3, a.rack_cate1_code, a.rack_cate2_code, a.rack_cate3_code, a.hidden, a.remarks, a.data_created, a.data_creator, a.data_updated, a.data_updater, c1.name AS rack_cate1_name, c2.name AS rack_cate2_name, c3.name AS rack_cate3_name, s.name AS sname";
			sql += " FROM wms_rack AS a";
			sql += " INNER JOIN wms_rack_category1 AS c1 ON a.rack_cate1_code = c1.code";
			sql += " INNER JOIN wms_rack_category2 AS c2 ON a.rack_cate2_code = c2.code";
			sql += " INNER JOIN wms_rack_category3 AS c3 ON a.rack_cate3_code = c3.code";
			sql += " INNER JOIN storehouses AS s ON a.scode = s.code";
			sql += " WHERE";
			sql += " a.code <> 0";

			row = WebUtil.getJSArraySQL(sql);

			return row;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			ArrayList<Rack> list = new ArrayList<Rack>();
			JSONObject jo;
			Rack r;

			if(result != null) {
				String[] itemNames = new String[result.length()];

				try {
					for(int i=0; i<result.length(); i++) {
						jo = result.getJSONObject(i);
						r = new Rack();
						r.scode	= jo.getInt("scode");
						r.rcode	= jo.getInt("rcode");
						r.rack_cate1_code = jo.getInt("rack_cate1_code");
						r.rack_cate2_code = jo.getInt("rack_cate2_code");
						r.rack_cate3_code = jo.getInt("rack_cate3_code");
						r.hidden = jo.getInt("hidden");
						r.data_creator = jo.getInt("data_creator");
						r.data_updater = jo.getInt("data_updater");
						r.name = jo.getString("name");
						r.r_bcode1 = jo.getString("r_bcode1");
						r.r_bcode2 = jo.getString("r_bcode2");
						r.r_bcode3 = jo.getString("r_bcode3");
						r.remarks = jo.getString("remarks");
						r.data_created = jo.getString("data_created");
						r.data_updated = jo.getString("data_updated");
						r.rack_cate1_name = jo.getString("rack_cate1_name");
						r.rack_cate2_name = jo.getString("rack_cate2_name");
						r.rack_cate3_name = jo.getString("rack_cate3_name");
						r.sname = jo.getString("sname");

						list.add(r);
						itemNames[i] = "[" + r.rcode + "][" + r.name + "]";
					}

					myapp.setRackName(itemNames);
					myapp.setRack(list);
				}catch (Exception e) {

				}
			}
			if(LoadProgress != null)	LoadProgress.dismiss();
			new GetPallet().execute();		//렉 끝나면 팔렛트
		}

	}

	// 사용자 권한 그룹의 제한 여부 조회
	public class WebLink_authority_limit_yn extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			String sql = "";
			String empCode = myapp.getEmpCode();

			sql = "SELECT g.authority_limit_yn FROM employees AS a";
			sql += " INNER JOIN authority_user_group AS g ON a.auth_group_code = g.code";
			sql += " WHERE";
			sql += " a.code = " + empCode;

			int returnVal = WebUtil.getSqlResultInt(sql);
			return returnVal;
		}
	}

}
